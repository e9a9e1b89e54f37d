/*
 * Host stand-in (stubs/): the phone's text editor behind TextBox editing. Not part of the program.
 */
package host.ui;

/**
 * Natives of com.ixvano.ui.TextBox: the same editor as Canvas.imeOn uses.
 */
public class TextBox {

    static void editText(String text, int mode, int inputMode) {
        Canvas.editText(text, mode, inputMode);
    }

    static byte[] getEditedText() {
        return Canvas.getEditedText();
    }
}
