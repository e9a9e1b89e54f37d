/*
 * Host stand-in (stubs/): the phone's fixed-point vector math behind com.ixvano.opt.ui.j3d.Vector3D.
 * Not part of the program.
 */
package host.opt.ui.j3d;

/**
 * Vectors are int[3] (x, y, z) in fixed point, 4096 units for 1.0. Products are scaled back by
 * 4096 and rounded to the nearest unit (halves up).
 */
public class Vector3D {

    /** One in fixed point. */
    static final int ONE = 4096;

    /** A product of two fixed-point values (scale 4096 * 4096) brought back to scale 4096. */
    static int fix(long v) {
        return (int) ((v + ONE / 2) >> 12);
    }

    /** Makes v 4096 long, keeping its direction; the zero vector stays zero. */
    static void VecNormalize(int[] v) {
        double len = Math.sqrt((double) v[0] * v[0] + (double) v[1] * v[1] + (double) v[2] * v[2]);
        if (len == 0) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            v[i] = (int) Math.round(v[i] * ONE / len);
        }
    }

    /** The dot product, in fixed point. */
    static int VecDot(int[] v1, int[] v2) {
        return fix((long) v1[0] * v2[0] + (long) v1[1] * v2[1] + (long) v1[2] * v2[2]);
    }

    /** v1 = v1 x v2. */
    static void VecCross(int[] v1, int[] v2) {
        VecCross2(v1, v1, v2);
    }

    /** v = v1 x v2, in fixed point; v may be v1 or v2. */
    static void VecCross2(int[] v, int[] v1, int[] v2) {
        int x = fix((long) v1[1] * v2[2] - (long) v1[2] * v2[1]);
        int y = fix((long) v1[2] * v2[0] - (long) v1[0] * v2[2]);
        int z = fix((long) v1[0] * v2[1] - (long) v1[1] * v2[0]);
        v[0] = x;
        v[1] = y;
        v[2] = z;
    }
}
