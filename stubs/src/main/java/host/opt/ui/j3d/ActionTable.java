/*
 * Host stand-in (stubs/): the phone's action (animation) tables behind
 * com.ixvano.opt.ui.j3d.ActionTable. Not part of the program.
 */
package host.opt.ui.j3d;

/**
 * Keeps action tables without playing them. Of the data it reads only a header of its own: the
 * bytes 'M' 'T', the number of actions (one unsigned byte), then each action's frame count (two
 * bytes, big-endian); the rest is kept unread. Other data is refused (handle 0).
 */
public class ActionTable {

    static int ActInitialize(Object action, byte[] mtra) {
        if (mtra.length < 3 || mtra[0] != 'M' || mtra[1] != 'T' || mtra.length < 3 + 2 * (mtra[2] & 0xff)) {
            return 0;
        }
        int[] frames = new int[mtra[2] & 0xff];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (mtra[3 + 2 * i] & 0xff) << 8 | mtra[4 + 2 * i] & 0xff;
        }
        return Micro3DGraphics.keep(frames);
    }

    /** The frame count of action actionno; 0 for an action the table does not have. */
    static int ActGetMaxFrame(int act, int actionno) {
        int[] frames = (int[]) Micro3DGraphics.held(act);
        return actionno >= 0 && actionno < frames.length ? frames[actionno] : 0;
    }

    static int ActGetNumAction(int act) {
        return ((int[]) Micro3DGraphics.held(act)).length;
    }
}
