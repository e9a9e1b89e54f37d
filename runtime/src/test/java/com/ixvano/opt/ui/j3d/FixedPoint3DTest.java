/*
 * Checks fixed-point 3-D maths in which 4096 means 1.0 and an angle of 4096 is a full turn, so
 * 1024 is a quarter turn and 512 an eighth. Each expected vector is worked out by hand from these
 * scales.
 */
package com.ixvano.opt.ui.j3d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J29: fixed-point AffineTrans and Vector3D at 4096 for 1.0 and for a full turn. */
public class FixedPoint3DTest {

    /**
     * Compares all three components as one string, so a failure shows the whole vector.
     */
    static void assertVector(int x, int y, int z, Vector3D v) {
        assertEquals(x + "," + y + "," + z, v.x + "," + v.y + "," + v.z);
    }

    /**
     * Transforms in place, with the same vector as source and destination.
     */
    static Vector3D moved(AffineTrans t, int x, int y, int z) {
        Vector3D v = new Vector3D(x, y, z);
        t.transform(v, v);
        return v;
    }

    @Test
    public void rotatesMultipliesAndLooks() {
        AffineTrans t = new AffineTrans();
        t.setIdentity();
        t.setColumn(3, 10, 20, 30);
        // A quarter turn about X maps (0,4096,0) to (0,0,4096); the translation (10,20,30) set
        // just before is kept, which gives (10,20,4126).
        t.setRotateX(1024);
        assertVector(10, 20, 4126, moved(t, 0, 4096, 0));
        AffineTrans z = new AffineTrans();
        z.setRotateZ(1024);
        // Multiplying z by itself, with z as both operands and the result, gives a half turn:
        // (4096,100,0) becomes (-4096,-100,0).
        z.mul(z, z);
        assertVector(-4096, -100, 0, moved(z, 4096, 100, 0));
        AffineTrans v = new AffineTrans();
        // A quarter turn about the unit Z axis must match setRotateZ(1024) in m00, m01 and m10.
        v.setRotateV(new Vector3D(0, 0, 4096), 1024);
        AffineTrans r = new AffineTrans();
        r.setRotateZ(1024);
        assertVector(r.m00, r.m01, r.m10, new Vector3D(v.m00, v.m01, v.m10));
        t.setIdentity();
        t.setRow(0, 4096, 0, 0, 5);
        // t times r: r sends (4096,0,0) to (0,4096,0), then row 0 of t adds its translation 5,
        // which gives (5,4096,0).
        t.mul(r);
        assertVector(5, 4096, 0, moved(t, 4096, 0, 0));
        AffineTrans look = new AffineTrans();
        // Looking from z=-1000 at the origin with +Y up maps (100,50,0) to (-100,-50,1000).
        look.lookAt(new Vector3D(0, 0, -1000), new Vector3D(), new Vector3D(0, 4096, 0));
        assertVector(-100, -50, 1000, moved(look, 100, 50, 0));
        // setRotateY replaces the rotation but keeps the translation (m23 stays 1000); m00 is 4096
        // times cos 45 degrees, about 2896.
        look.setRotateY(512);
        assertEquals(2896, look.m00);
        assertEquals(1000, look.m23);
    }

    @Test
    public void vectorMath() {
        Vector3D v = new Vector3D(3, 4, 0);
        // (3,4,0) has length 5, so it becomes 4096 times 0.6 and 0.8, rounded to 2458 and 3277.
        v.normalize();
        assertVector(2458, 3277, 0, v);
        // dot scales its result back by 4096: 4096 times 2048 gives 2048.
        assertEquals(2048, Vector3D.dot(new Vector3D(4096, 0, 0), new Vector3D(2048, 9, 9)));
        Vector3D x = new Vector3D(4096, 0, 0);
        x.cross(new Vector3D(0, 4096, 0));
        assertVector(0, 0, 4096, x);
        // Z cross X gives Y.
        x.cross(x, new Vector3D(4096, 0, 0));
        assertVector(0, 4096, 0, x);
        Vector3D zero = new Vector3D();
        // A zero vector stays zero instead of failing.
        zero.normalize();
        assertVector(0, 0, 0, zero);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void elementOutOfRange() {
        // Index 3 as the first argument is refused.
        new AffineTrans().setElement(3, 0, 1);
    }
}
