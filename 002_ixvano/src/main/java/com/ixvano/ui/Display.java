/*
 * Holds the current top-level frame and the dialog shown over it, and defines the key codes and
 * event type numbers that the event code dispatches. Loading the class runs native display setup
 * and then calls EventHandler.start and ScreenUpdater.start, so the first use of any member starts
 * event delivery. setCurrent and setDialogCurrent swap frames under one lock, disabling the old
 * frame's impl before enabling the new one. getCurrent reads the same two static fields without
 * taking that lock.
 */
package com.ixvano.ui;

import com.ixvano.opt.ui.StereoScreen;

public class Display {

    public static final int FINGER_MOVED_EVENT = 0x41;

    public static final int KEY_0     =   0;
    public static final int KEY_1     =   1;
    public static final int KEY_2     =   2;
    public static final int KEY_3     =   3;
    public static final int KEY_4     =   4;
    public static final int KEY_5     =   5;
    public static final int KEY_6     =   6;
    public static final int KEY_7     =   7;
    public static final int KEY_8     =   8;
    public static final int KEY_9     =   9;
    public static final int KEY_ASTERISK = 10;
    public static final int KEY_CALENDAR = 38;
    public static final int KEY_CAMERA = 56;
    public static final int KEY_CAMERA_LIGHT = 60;
    public static final int KEY_CAMERA_SHOT = 61;
    public static final int KEY_CAMERA_ZOOM_IN = 57;
    public static final int KEY_CAMERA_ZOOM_OUT = 58;
    public static final int KEY_CLEAR = 32;
    public static final int KEY_DRIVE_MODE = 41;
    public static final int KEY_GPS = 42;
    public static final int KEY_I_MODE = 36;
    public static final int KEY_MAIL = 33;
    public static final int KEY_MANNER_MODE = 40;
    public static final int KEY_MEMO = 34;
    public static final int KEY_MENU = 35;
    public static final int KEY_PHONE_BOOK = 37;
    public static final int KEY_ROLL_LEFT = 48;
    public static final int KEY_ROLL_RIGHT = 49;
    public static final int KEY_SUB1 = 50;
    public static final int KEY_SUB2 = 51;
    public static final int KEY_SUB3 = 52;
    public static final int KEY_MY_SELECT = 53;
    public static final int KEY_CAMERA_SELECT = 59;
    public static final int KEY_VOICE = 39;
    public static final int KEY_POUND = 11;
    public static final int KEY_LEFT = 16;
    public static final int KEY_UP    = 17;
    public static final int KEY_RIGHT = 18;
    public static final int KEY_DOWN  = 19;
    public static final int KEY_SELECT = 20;
    public static final int KEY_SOFT1 = 21;
    public static final int KEY_SOFT2 = 22;
    public static final int KEY_IAPP = 24;
    public static final int KEY_UPPER_LEFT = 26;
    public static final int KEY_UPPER_RIGHT = 27;
    public static final int KEY_LOWER_RIGHT = 28;
    public static final int KEY_LOWER_LEFT = 29;
    public static final int KEY_PAGE_UP = 30;
    public static final int KEY_PAGE_DOWN = 31;
    /**
     * Option keys run from 26 (KEY_UPPER_LEFT) to 0x3f, which is 63.
     */
    protected static final int MIN_OPTION_KEY = KEY_UPPER_LEFT;
    protected static final int MAX_OPTION_KEY = 0x3f;


    public static final int KEY_PRESSED_EVENT = 0;
    public static final int KEY_RELEASED_EVENT = 1;
    public static final int MEDIA_EVENT = 8;
    /**
     * Vendor event types span 0x40 to 0x7f, and FINGER_MOVED_EVENT (0x41) lies inside that range.
     * Vendor keys span 0x1a to 0x1f, which is 26 to 31, the codes KEY_UPPER_LEFT through
     * KEY_PAGE_DOWN.
     */
    protected static final int MIN_VENDOR_EVENT = 0x40;
    protected static final int MIN_VENDOR_KEY = 0x1a;
    protected static final int MAX_VENDOR_EVENT = 0x7f;
    protected static final int MAX_VENDOR_KEY = 0x1f;


    public static final int RESUME_VM_EVENT =4;
    public static final int RESET_VM_EVENT = 5;
    public static final int UPDATE_VM_EVENT = 6;
    public static final int TIMER_EXPIRED_EVENT = 7;

    /**
     * The edge flags are distinct powers of two, so they can be OR'ed together; TOP | LEFT gives
     * 0x5.
     */
    static final int TOP = 0x1;
    static final int BOTTOM = 0x2;
    static final int LEFT = 0x4;
    static final int RIGHT = 0x8;


    static String DIALOG_YES_LABEL = null;
    static String DIALOG_NO_LABEL = null;
    static String DIALOG_CANCEL_LABEL = null;
    static String DIALOG_OK_LABEL = null;
    static String SOFT_BUTTON_LABEL_SELECT = null;
    static String SOFT_BUTTON_LABEL_COMMIT = null;
    static String SOFT_BUTTON_LABEL_CANCEL = null;

    static Frame current_frame = null;
    static Dialog current_dialog = null;

    static Object lock = new Object();
    
    static {
        // Any failure here, including an error from the native setup, is stored in
        // Launcher.exception and the process exits with status -1.
        try {
            initDisplay();
            EventHandler.start();
            ScreenUpdater.start();
        } catch (Throwable e) {
            Launcher.exception = e;
            System.exit(-1);
        }
    }
    static native void initDisplay();
    /**
     * Has no body, but calling it still forces the static initializer above to run if it has not
     * run yet.
     */
    static void init() {
    }


    public static final native int getHeight();
    public static final native int getWidth();


    Display() {
    }


    public static final boolean isColor() {
        return true;
    }


    /**
     * The dialog is returned only while Dialog.state is SHOWN and one has been registered.
     * Otherwise the plain frame is returned, which is null before the first frame is set.
     */
    public static final Frame getCurrent() {
        Frame frame;
        if (Dialog.state == Dialog.SHOWN
            && current_dialog != null) {
            frame = current_dialog;
        } else {
            frame = current_frame;
        }
        return frame;
    }


    public static final native int numColors();


    public static final void setCurrent( Frame pFrame ) {
        // The Dialog check comes first, but null is an instance of nothing, so a null argument
        // passes it and then fails on the null check with NullPointerException.
        if (pFrame instanceof Dialog)
            throw new IllegalArgumentException("Dialog can't be set current");
        if (pFrame == null)
            throw new NullPointerException();
        disableSetKeypadAttribute();
        // On the thread running a shown dialog, the switch is handed to Dialog.setNextFrame
        // instead of being done here under lock.
        if (Dialog.state == Dialog.SHOWN
            && Thread.currentThread() == Dialog.thread) {
            Dialog.setNextFrame(pFrame);
        } else {
            synchronized (lock) {
                waitIfObexDialogShow();
                Frame oldFrame = current_frame;
                // Stereo mode is switched off even when the early return below keeps the same
                // frame.
                StereoScreen.setStereoMode(false);
                // Setting the frame that is already current does nothing unless it is a Panel. A
                // Panel is disabled and then enabled again, because oldFrame and pFrame are the
                // same object.
                if (pFrame == oldFrame) {
                    if (! (pFrame instanceof com.ixvano.ui.Panel)) {
                        return;
                    }
                }
                current_frame = pFrame;
                current_dialog = null;
                if (oldFrame != null) {
                    oldFrame.impl.disable();
                }
                pFrame.impl.enable();
            }
        }
    }


    private static native void disableSetKeypadAttribute();


    /**
     * parent must be non-null, because its impl is enabled unconditionally. parent becomes
     * current_frame, and getCurrent returns dialog once Dialog.state is SHOWN.
     */
    static void setDialogCurrent(Dialog dialog, Frame parent) {
        synchronized (lock) {
            Frame old_frame = current_frame;
            current_frame = parent;
            current_dialog = dialog;
            if (old_frame != null) {
                old_frame.impl.disable();
            }
            parent.impl.enable();
        }
    }


    static native void waitIfObexDialogShow();
    static native void indicateScrollable(boolean enabled);
    static native void setSoftButtonLabels(String left, String center);
    static native void clearDisplay();
}
