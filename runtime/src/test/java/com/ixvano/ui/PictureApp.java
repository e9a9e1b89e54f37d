package com.ixvano.ui;

/** A test application whose canvas paints nothing, so that tests draw on it themselves. */
public class PictureApp extends IApplication {
    /**
     * Static so tests can draw on it; start() sets it when Launcher runs the application.
     */
    public static Canvas canvas;

    public void start() {
        canvas = new Canvas() {
            public void paint(Graphics g) {
            }
        };
        Display.setCurrent(canvas);
    }

    /** Starts it through Launcher, as the phone does. */
    public static void launch() throws Throwable {
        Launcher.main(new String[] {PictureApp.class.getName()});
    }

    /** Whether two 0xRRGGBB colours differ by at most 24 in each channel (JPEG's loss). */
    public static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare blue, green and red; bits above 23 are ignored. For example,
        // 0x102030 and 0x283030 pass, since red differs by 0x18 = 24.
        for (int s = 0; s <= 16; s += 8) {
            if (Math.abs(((a >> s) & 0xff) - ((b >> s) & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }
}
