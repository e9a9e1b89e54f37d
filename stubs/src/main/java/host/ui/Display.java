/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.Display, the phone's screen. Not part of
 * the program.
 */
package host.ui;

import host.Host;

public class Display {

    private static final String[] LABELS = {"DIALOG_YES_LABEL", "DIALOG_NO_LABEL",
        "DIALOG_CANCEL_LABEL", "DIALOG_OK_LABEL", "SOFT_BUTTON_LABEL_SELECT",
        "SOFT_BUTTON_LABEL_COMMIT", "SOFT_BUTTON_LABEL_CANCEL"};

    /** Sets the dialog and soft-key label strings from the settings. */
    static void initDisplay() {
        Class<?> display = Host.type("com.ixvano.ui.Display");
        for (int i = 0; i < LABELS.length; i++) {
            Host.setField(display, LABELS[i], Host.get("label." + LABELS[i], ""));
        }
    }

    static int getWidth() {
        return Host.getInt("display.width", 240);
    }

    static int getHeight() {
        return Host.getInt("display.height", 240);
    }

    static int numColors() {
        return Host.getInt("display.colors", 65536);
    }

    static void disableSetKeypadAttribute() {
    }

    static void waitIfObexDialogShow() {
    }

    static void indicateScrollable(boolean enabled) {
    }

    static void setSoftButtonLabels(String left, String center) {
    }

    static void clearDisplay() {
        Graphics.fill(Graphics.screen(), 0, 0, getWidth(), getHeight(), 0xffffff);
    }
}
