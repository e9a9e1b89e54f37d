/*
 * Host stand-in (stubs/): the phone's fixed-point matrix math behind
 * com.ixvano.opt.ui.j3d.AffineTrans. Not part of the program.
 */
package host.opt.ui.j3d;

import static host.opt.ui.j3d.Vector3D.ONE;
import static host.opt.ui.j3d.Vector3D.fix;

/**
 * Matrices are int[12], rows 0 to 2 of a 4x4 transform in row-major order (m[row * 4 + col]),
 * column 3 the translation, the fourth row (0 0 0 1) implied. Fixed point: 4096 units for 1.0,
 * and 4096 units for a full turn. Rotations are right-handed about their axis.
 */
public class AffineTrans {

    static void AffSetIdentity(int[] mat) {
        for (int i = 0; i < 12; i++) {
            mat[i] = i % 5 == 0 ? ONE : 0;
        }
    }

    /** mat1 = mat1 x mat2. */
    static void AffMul(int[] mat1, int[] mat2) {
        AffMul2(mat1, mat1.clone(), mat2);
    }

    /** dst = mat1 x mat2: mat2 is applied first. */
    static void AffMul2(int[] dst, int[] mat1, int[] mat2) {
        int[] r = new int[12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                long s = 0;
                for (int k = 0; k < 3; k++) {
                    s += (long) mat1[i * 4 + k] * mat2[k * 4 + j];
                }
                r[i * 4 + j] = fix(s) + (j == 3 ? mat1[i * 4 + 3] : 0);
            }
        }
        System.arraycopy(r, 0, dst, 0, 12);
    }

    static int cos(int deg) {
        return (int) Math.round(ONE * StrictMath.cos(2 * Math.PI * (deg & 4095) / 4096));
    }

    static int sin(int deg) {
        return (int) Math.round(ONE * StrictMath.sin(2 * Math.PI * (deg & 4095) / 4096));
    }

    static void AffSetRotateX(int[] out, int deg) {
        set(out, ONE, 0, 0, 0, cos(deg), -sin(deg), 0, sin(deg), cos(deg));
    }

    static void AffSetRotateY(int[] out, int deg) {
        set(out, cos(deg), 0, sin(deg), 0, ONE, 0, -sin(deg), 0, cos(deg));
    }

    static void AffSetRotateZ(int[] out, int deg) {
        set(out, cos(deg), -sin(deg), 0, sin(deg), cos(deg), 0, 0, 0, ONE);
    }

    /** Rotation by deg about the axis vec, a unit vector (4096 long). */
    static void AffSetRotateV(int[] out, int[] vec, int deg) {
        long c = cos(deg), s = sin(deg), t = ONE - c;
        long x = vec[0], y = vec[1], z = vec[2];
        set(out, (int) (c + fix(fix(x * x) * t)), fix(fix(x * y) * t - z * s), fix(fix(x * z) * t + y * s),
                fix(fix(x * y) * t + z * s), (int) (c + fix(fix(y * y) * t)), fix(fix(y * z) * t - x * s),
                fix(fix(x * z) * t - y * s), fix(fix(y * z) * t + x * s), (int) (c + fix(fix(z * z) * t)));
    }

    /**
     * The view transform of a camera at pos looking at at, with rvu pointing up: in view space the
     * camera is at the origin looking along +z, +x to the right and +y down, as on the screen.
     */
    static void AffLookAt(int[] mat, int[] pos, int[] at, int[] rvu) {
        int[] z = {at[0] - pos[0], at[1] - pos[1], at[2] - pos[2]};
        Vector3D.VecNormalize(z);
        int[] up = rvu.clone();
        Vector3D.VecNormalize(up);
        int[] x = new int[3];
        Vector3D.VecCross2(x, z, up);
        Vector3D.VecNormalize(x);
        int[] y = new int[3];
        Vector3D.VecCross2(y, z, x);
        int[][] rows = {x, y, z};
        for (int i = 0; i < 3; i++) {
            System.arraycopy(rows[i], 0, mat, i * 4, 3);
            mat[i * 4 + 3] = -fix((long) rows[i][0] * pos[0] + (long) rows[i][1] * pos[1]
                    + (long) rows[i][2] * pos[2]);
        }
    }

    /** tvec = mat x fvec, the translation added. */
    static void AffTransform(int[] mat, int[] fvec, int[] tvec) {
        for (int i = 0; i < 3; i++) {
            tvec[i] = fix((long) mat[i * 4] * fvec[0] + (long) mat[i * 4 + 1] * fvec[1]
                    + (long) mat[i * 4 + 2] * fvec[2]) + mat[i * 4 + 3];
        }
    }

    /** Writes the 3x3 rotation part, rows first; the translation becomes 0. */
    private static void set(int[] m, int... r) {
        for (int i = 0; i < 3; i++) {
            System.arraycopy(r, i * 3, m, i * 4, 3);
            m[i * 4 + 3] = 0;
        }
    }
}
