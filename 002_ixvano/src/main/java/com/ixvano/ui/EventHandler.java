/*
 * Reads events from the "events:" connection as three ints each (a type and two arguments) and
 * dispatches them on one low-priority thread. Modal code on other threads pulls events through the
 * same one-event buffer. getNextEvent is the only reader of the stream: each caller passes a mask
 * of the event types it accepts, and an event that no caller wants stays buffered while readers
 * wait on this object. run sends keys to the current frame and sends the other events to their
 * handlers. _getKeyEvent and _waitForInputMethodEvent block until a key or an input-method answer
 * arrives.
 */
package com.ixvano.ui;

import com.ixvano.dojaemu.sys.TimerTable;

import java.io.DataInput;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public class EventHandler implements Runnable {
    /**
     * One bit per held key: bit k of keypadState0 covers codes 0 to 31, and bit k-32 of
     * keypadState1 covers codes 32 to 63. The second group is tracked only while the native group
     * 1 state is on.
     */
    private static int keypadState0;
    private static int keypadState1;
    private static final int AUDIO_MEDIA_TYPE = 0;
    private static final int VISUAL_MEDIA_TYPE = 1;
    private static final int MAPPLI_EVENT_BASE = 9;
    private static final int PARAMETER_PUSH_EVENT = 16;
    /**
     * These tell getNextEvent who is reading. Only FOR_CANVAS may take events while imeOn is set,
     * and FOR_DIALOG_FIRST makes _getKeyEvent skip a leading key release.
     */
    private static final int FOR_OTHER = 0;
    private static final int FOR_CANVAS = 1;
    private static final int FOR_DIALOG_FIRST = 2;
    private static boolean imeOn = false;
    private static EventHandler instance;

    /*package*/ static void start() {
        DataInput stm = null;
        try{
            // If opening fails, the error is printed and no reader thread is started.
            stm = (DataInput) ((InputConnection) Connector.open("events:")).openInputStream();
            eventSource = stm;
            if( instance == null ) instance = new EventHandler();
            instance._start();
        }catch(IOException e) {
            e.printStackTrace();
        }
    }
    protected EventHandler() {
    }

    void _start() {
        Thread thread = new Thread(this);
        // Priority 3, two below the normal 5; the thread is kept in eventThread so that key waits
        // can tell whether they run on it.
        thread.setPriority(Thread.NORM_PRIORITY - 2);
        eventThread = thread;
        thread.start();
    }

    /**
     * A one-event slot. It is filled from the stream only when empty and cleared only when a
     * caller takes the event, so an event that is read but refused stays here for another reader.
     */
    private int eventBuffer[] = new int[3]; // type, a, b
    private boolean hasEventInBuffer = false;
    void getNextEvent(int[] buf, int mask, int forWhere) throws IOException {
        // Marks that a dialog reader wants key and timer events; run and the acceptance test below
        // check this flag before taking such events.
        if(mask == DIALOG_EVENT_MASK) {
            waitingKeyEvent = true;
        }
        try {
            synchronized(this) {
                int type;
                int a;
                int b;
                for (;;) {
                    if (! hasEventInBuffer) {
                        DataInput stm = eventSource;
                        eventBuffer[0] = stm.readInt();
                        eventBuffer[1] = stm.readInt();
                        eventBuffer[2] = stm.readInt();
                        hasEventInBuffer = true;
                    }
                    // The mask test shifts 1 by the type, and Java uses only the low five bits of
                    // an int shift count, so type 7 tests bit 7 and FINGER_MOVED_EVENT (0x41)
                    // tests bit 1. PARAMETER_PUSH_EVENT (16) has no bit in ALL_EVENTS, so it is
                    // let through by name.
                    type = eventBuffer[0];
                    a = eventBuffer[1];
                    b = eventBuffer[2];
                    // key and timer events are left for a waiting dialog, also for one on another thread between two reads; while the IME is on only the canvas gets events
                    if ((((1 << (type & 0xff) & mask) != 0) || type == PARAMETER_PUSH_EVENT)
                            && (mask == DIALOG_EVENT_MASK || (type != 0 && type != 1 && type != 7) || !(waitingKeyEvent || Dialog.state == Dialog.SHOWN && Dialog.thread != eventThread))
                            && (!imeOn || forWhere == FOR_CANVAS)) {
                        break;
                    }
                    // leave the buffered event for another reader and wait until it is taken, or until the dialog it was left for has ended
                    wait(100);
                    // Once no dialog is waiting, a non-dialog reader widens its mask to all
                    // events. This lets the event thread, which entered with the key and timer
                    // bits cleared, take an event the dialog left behind.
                    if (!waitingKeyEvent && mask != DIALOG_EVENT_MASK) {
                        mask = ALL_EVENTS;
                    }
                }
                buf[0] = type;
                buf[1] = a;
                buf[2] = b;
                
                // Emptying the slot and calling notifyAll lets the next waiting reader pull a new
                // event. A dialog reader also clears waitingKeyEvent so that run takes keys again.
                hasEventInBuffer = false;
                if(mask == DIALOG_EVENT_MASK) waitingKeyEvent = false;
                notifyAll();
                return;
            }
        }catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }


    private static final int ALL_EVENTS = 0xffff;
    /**
     * 0x83 sets bits 0, 1 and 7: key pressed, key released and timer expired.
     */
    private static final int DIALOG_EVENT_MASK = 0x83;

    public void run() {
        int t[] = new int[3];
        while (true) {
            try {
                // While a dialog waits, the event thread asks without the key and timer bits.
                // Because 0x41 tests bit 1, finger events are held back too.
                if(waitingKeyEvent) getNextEvent(t, ALL_EVENTS & ~DIALOG_EVENT_MASK, FOR_OTHER);
                else getNextEvent(t, ALL_EVENTS, FOR_OTHER);
                int type = t[0] & 0xff;

                switch (type) {
                case Display.KEY_PRESSED_EVENT:
                case Display.KEY_RELEASED_EVENT:
                   handleKeyEvent(type, t[1]);
                   break;
                case Display.RESUME_VM_EVENT:
                   handleResumeEvent(t[1]);
                   break;
                case Display.MEDIA_EVENT:
                    handleMediaEvent(t[1], t[2]);
                    break;
                case Display.TIMER_EXPIRED_EVENT:
                    int id = t[1];
                    int kind = t[2];
                    if (kind == 0) {
                        TimerTable.fireTimerEvent(id);
                    } else if (kind == 1) {
                        ShortTimer.fireTimerEvent(id);
                    }
                    break;
                case Display.FINGER_MOVED_EVENT:
                    Frame current = Display.getCurrent();
                    if (current != null) {
                        int val = t[1];
                        // Finger movement reaches the frame only when the native sensor flag is
                        // exactly 1.
                        if (getFingerSensorEnabled() == 1) {
                            current.processEvent(type, val);
                        }
                    }
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    // Types 10 to 13 become MApplication system events 1 to 4.
                    handleSystemEvent(type, t[1]);
                    break;
                case PARAMETER_PUSH_EVENT:
                    handleParameterPushEvent(type, t[1]);
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (IApplication.getCurrentApp() != null) {
                    IApplication.exit(-1);
                }
            }
        }
    }

    static int getKeyEvent() {
        return instance._getKeyEvent(FOR_OTHER);
    }

    static int getKeyEventOnDialogFirst() {
        return instance._getKeyEvent(FOR_DIALOG_FIRST);
    }

    private boolean waitingKeyEvent = false;
    int _getKeyEvent(int forWhere) {
        int repeat = 0;
        try {
            int mask;
            // The event thread may take any event. Another thread takes only key and timer events,
            // plus parameter pushes, which this switch ignores.
            if (Thread.currentThread() == eventThread) {
                mask = ALL_EVENTS;
            } else {
                mask = DIALOG_EVENT_MASK;
            }
            int t[] = new int[3];
            for (;;) {
                repeat++;
                getNextEvent(t, mask, FOR_OTHER);
                int type = t[0] & 0xff;
                int k;

                switch (type) {
                case Display.KEY_PRESSED_EVENT:
                case Display.KEY_RELEASED_EVENT:
                    // With FOR_DIALOG_FIRST, a key release that is the very first event read is
                    // skipped.
                    if (type == Display.KEY_RELEASED_EVENT && forWhere == FOR_DIALOG_FIRST && repeat == 1 ) {
                        continue;
                    }
                    k = t[1];
                    // A press returns the code as it is. A tracked release adds 0x100, so
                    // releasing KEY_SELECT (20) returns 0x114. Releases of codes 32 to 63 while
                    // group 1 is off, or of codes 64 and up, come back without the flag.
                    if( k < 32 ) {
                        if( type == Display.KEY_PRESSED_EVENT) {
                            keypadState0 |= 1 << k;
                        } else {
                            keypadState0 &= ~(1 << k);
                            k |= 0x100;
                        }
                    }
                    else if(k >= 32 && k < 64 && getKeypadGroupState(1)) {
                        if(type == Display.KEY_PRESSED_EVENT) {
                            keypadState1 |= 1 << (k-32);
                        } else {
                            keypadState1 &= ~(1 << (k-32));
                            k |= 0x100;
                        }
                    }
                    return k;
                case Display.RESUME_VM_EVENT:
                        handleResumeEvent(t[1]);
                        break;
                case Display.TIMER_EXPIRED_EVENT:
                    int id = t[1];
                    int kind = t[2];
                    // Unlike run, this loop fires only kind 0 timers and drops kind 1.
                    if (kind == 0) {
                        TimerTable.fireTimerEvent(id);
                    }
                    break;
                case Display.MEDIA_EVENT:
                    handleMediaEvent(t[1], t[2]);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    handleSystemEvent(type, t[1]);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Bit k of group 0, or bit k-32 of group 1, is set while that key is held. Groups above 1
     * report 0, and a negative group throws.
     */
    static int getKeypadState(int group) {
        if(group < 0) {
            throw new IllegalArgumentException("Group is negative");
        }

        switch(group) {
        case 0:
            return keypadState0;
        case 1:
            return keypadState1;
        default:
            return 0;
        }
    }

    static int waitForInputMethodEvent() {
        return instance._waitForInputMethodEvent(FOR_OTHER);
    }

    static int waitForInputMethodEventOnCanvas() {
        // While imeOn is set, getNextEvent refuses events to every reader except the canvas one,
        // until this wait returns normally.
        imeOn = true;
        return instance._waitForInputMethodEvent(FOR_CANVAS);
    }

    /**
     * Returns 0 when SOFT1 or SELECT is released or a type 9 event arrives, 1 when SOFT2 is
     * released, and -1 after a failure. Presses and other releases are skipped, and resume, timer,
     * media and system events are handled while the wait goes on.
     */
    int _waitForInputMethodEvent(int forWhere) {
        int result = 0;
        int repeat = 0;
        try {
            int t[] = new int[3];
            for (;;) {
                repeat++;
                getNextEvent(t, ALL_EVENTS, forWhere);
                int type = t[0] & 0xff;
                int k;

                switch (type) {
                case Display.KEY_RELEASED_EVENT:
                    if (type == Display.KEY_RELEASED_EVENT && forWhere == FOR_CANVAS && repeat == 1 ) {
                        continue;
                    }
                    k = t[1];
                    // A release of KEY_SOFT2 (22) fails the first two tests and sets result to 1;
                    // a release of KEY_UP (17) fails all three and is skipped.
                    if (k != Display.KEY_SOFT1 && k != Display.KEY_SELECT) {
                        if (k != Display.KEY_SOFT2) {
                            continue;
                        }
                        result = 1;
                    }
                    break;
                case Display.RESUME_VM_EVENT:
                        handleResumeEvent(t[1]);
                        continue;

                case MAPPLI_EVENT_BASE:
                    if (forWhere == FOR_CANVAS && repeat == 1 ) {
                        continue;
                    }
                    break;
                case Display.TIMER_EXPIRED_EVENT:
                    int id = t[1];
                    int kind = t[2];
                    if (kind == 0) {
                        TimerTable.fireTimerEvent(id);
                    } else if (kind == 1) {
                        if (forWhere == FOR_CANVAS) {
                            ShortTimer.fireTimerEvent(id);
                        }
                    }
                    continue;
                case Display.MEDIA_EVENT:
                    handleMediaEvent(t[1], t[2]);
                    continue;

                case 10:
                case 11:
                case 12:
                case 13:
                    handleSystemEvent(type, t[1]);
                    continue;
                default:
                    continue;
                }

                break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (IApplication.getCurrentApp() != null) {
                IApplication.exit(-1);
            }
            return -1;
        }

        if (imeOn) imeOn = false;

        return result;
    }


    /**
     * Updates the bitmasks the same way as _getKeyEvent, but the frame gets the raw code and tells
     * a release by its type.
     */
    private void handleKeyEvent(int type, int keyCode) {
        int k = keyCode;
        if( k < 32 ) {
            if( type == Display.KEY_PRESSED_EVENT) {
                keypadState0 |= 1 << k;
            } else {
                keypadState0 &= ~(1 << k);
            }
        }
        else if(k >= 32 && k < 64 && getKeypadGroupState(1)) {
            if(type == Display.KEY_PRESSED_EVENT) {
                keypadState1 |= 1 << (k-32);
            } else {
                keypadState1 &= ~(1 << (k-32));
            }
        }
        Frame current = Display.getCurrent();
        if (current != null) {
            current.processEvent(type, keyCode);
        }
    }


    private static void handleMediaEvent(int a, int b) {
        // The high 16 bits pick the presenter and the low 16 bits give the id, so a = 0x00010003
        // means visual media id 3. If the top bit is set, the signed shift gives a negative type
        // that matches no case.
        int mediaType = (a & 0xffff0000) >> 16;
        int id = a & 0xffff;

        switch (mediaType) {
        case AUDIO_MEDIA_TYPE:
            AudioPresenter.fireMediaEvent(id, b);
            break;

        case VISUAL_MEDIA_TYPE:
            VisualPresenter.fireMediaEvent(id, b);
            break;
        }
    }


    private static void handleResumeEvent(int b) {
        // Reads current_frame directly, so a shown dialog's parent is re-shown, not the dialog.
        // Only b == 0 also delivers the resume event and resumes the application.
        Frame current_frame = Display.current_frame;
        if (current_frame != null) {
            current_frame.impl.shown();
        }
        if (b == 0) {
            if (current_frame != null) {
                current_frame.processEvent(Display.RESUME_VM_EVENT, 0);
            }
            IApplication app = IApplication.getCurrentApp();
            if(app != null) app.resume();
        }
    }


    private static void handleSystemEvent(int type, int b) {
        IApplication app = IApplication.getCurrentApp();
        // Only an MApplication receives system events, and type 10 re-shows the current frame
        // first.
        if(app instanceof MApplication) {
            if(type == 10) {
                Frame current_frame = Display.current_frame;
                if (current_frame != null) {
                    current_frame.impl.shown();
                }
            }
            ((MApplication)app).processSystemEvent(type-MAPPLI_EVENT_BASE, b);
        }
    }


    private static void handleParameterPushEvent(int type, int b) {
        ParameterPushListener listener = EventHandler.getParameterPushListener();
        // The push goes on only when b is 1 or the application is inactive. After
        // PushManager.updateParameter, the listener gets the current app's push manager.
        if (b != 1 && IApplication.isActive()) {
            return;
        }
        if (listener != null) {
            IApplication.getCurrentApp().getPushManager();
            PushManager.updateParameter();
            listener.parameterPushed(IApplication.getCurrentApp().getPushManager());
        }
    }

    /*package*/ static void resetKeypadState() {
        keypadState0 = 0;
        keypadState1 = 0;
    }

    private native static boolean getKeypadGroupState(int group);
    private native static ParameterPushListener getParameterPushListener();
    private native static int getFingerSensorEnabled();
    private static Thread eventThread;
    private static DataInput eventSource;

}
