/*
 * Holds a 3-row, 4-column integer matrix in twelve public fields named by row then column, and
 * builds, combines and applies it through native routines. Every native call uses a 12-element int
 * array in row-major order, index row*4+column, so m12 sits at index 6; each method copies fields
 * into such an array, calls the routine and copies the result back. The rotation setters write
 * only the left 3x3 block, while setIdentity and lookAt replace all twelve values.
 */
package com.ixvano.opt.ui.j3d;

public class AffineTrans {
    public int m00;
    public int m01;
    public int m02;
    public int m03;
    public int m10;
    public int m11;
    public int m12;
    public int m13;
    public int m20;
    public int m21;
    public int m22;
    public int m23;

    /**
     * Leaves all twelve fields at zero.
     */
    public AffineTrans() {}
    public AffineTrans(int m00, int m01, int m02, int m03,
		       int m10, int m11, int m12, int m13,
		       int m20, int m21, int m22, int m23)
    {
	this.m00 = m00;
	this.m01 = m01;
	this.m02 = m02;
	this.m03 = m03;
	this.m10 = m10;
	this.m11 = m11;
	this.m12 = m12;
	this.m13 = m13;
	this.m20 = m20;
	this.m21 = m21;
	this.m22 = m22;
	this.m23 = m23;
    }

    /**
     * Accepts row 0 to 2 and column 0 to 3 and throws ArrayIndexOutOfBoundsException for anything
     * else; for example setElement(1, 3, v) stores v in m13.
     */
    public void setElement(int row, int column, int element)
    {
	if (row == 0) {
	    if (column == 0) m00 = element;
	    else if (column == 1) m01 = element;
	    else if (column == 2) m02 = element;
	    else if (column == 3) m03 = element;
	    else throw new ArrayIndexOutOfBoundsException();
	} else if (row == 1) {
	    if (column == 0) m10 = element;
	    else if (column == 1) m11 = element;
	    else if (column == 2) m12 = element;
	    else if (column == 3) m13 = element;
	    else throw new ArrayIndexOutOfBoundsException();
	} else if (row == 2) {
	    if (column == 0) m20 = element;
	    else if (column == 1) m21 = element;
	    else if (column == 2) m22 = element;
	    else if (column == 3) m23 = element;
	    else throw new ArrayIndexOutOfBoundsException();
	} else throw new ArrayIndexOutOfBoundsException();
    }
    public void setElement(int m00, int m01, int m02, int m03,
			   int m10, int m11, int m12, int m13,
			   int m20, int m21, int m22, int m23)
    {
	this.m00 = m00;
	this.m01 = m01;
	this.m02 = m02;
	this.m03 = m03;
	this.m10 = m10;
	this.m11 = m11;
	this.m12 = m12;
	this.m13 = m13;
	this.m20 = m20;
	this.m21 = m21;
	this.m22 = m22;
	this.m23 = m23;
    }
    /**
     * Only rows 0 to 2 exist, so row 3 or a negative row throws; the four values fill columns 0 to
     * 3 of that row.
     */
    public void setRow(int row, int element0, int element1, int element2, int element3)
    {
	if(row == 0) {
	    m00 = element0;
	    m01 = element1;
	    m02 = element2;
	    m03 = element3;
	} else if(row == 1) {
	    m10 = element0;
	    m11 = element1;
	    m12 = element2;
	    m13 = element3;
	} else if(row == 2) {
	    m20 = element0;
	    m21 = element1;
	    m22 = element2;
	    m23 = element3;
	} else throw new ArrayIndexOutOfBoundsException();
    }
    /**
     * Takes three values because there are only three rows; columns 0 to 3 are valid, so column 3
     * sets m03, m13 and m23.
     */
    public void setColumn(int column, int element0, int element1, int element2)
    {
	if(column == 0) {
	    m00 = element0;
	    m10 = element1;
	    m20 = element2;
	} else if(column == 1) {
	    m01 = element0;
	    m11 = element1;
	    m21 = element2;
	} else if(column == 2) {
	    m02 = element0;
	    m12 = element1;
	    m22 = element2;
	} else if(column == 3) {
	    m03 = element0;
	    m13 = element1;
	    m23 = element2;
	} else throw new ArrayIndexOutOfBoundsException();
    }

    public void setIdentity()
    {
	int[] mat = new int[12];

	// All twelve entries, including the fourth column, are copied back from the filled array.
	AffSetIdentity(mat);
	m00 = mat[0];
	m01 = mat[1];
	m02 = mat[2];
	m03 = mat[3];
	m10 = mat[4];
	m11 = mat[5];
	m12 = mat[6];
	m13 = mat[7];
	m20 = mat[8];
	m21 = mat[9];
	m22 = mat[10];
	m23 = mat[11];
    }

    /**
     * This matrix goes in as the first operand and the argument as the second; the fields are
     * reloaded from m1 after AffMul, and because both operands are copied into arrays first,
     * passing this itself works on a snapshot.
     */
    public void mul(AffineTrans t1)
    {
	int[] m1 = new int[12];
	int[] m2 = new int[12];

	if (t1 == null) throw new NullPointerException();
	m1[0] = m00;
	m1[1] = m01;
	m1[2] = m02;
	m1[3] = m03;
	m1[4] = m10;
	m1[5] = m11;
	m1[6] = m12;
	m1[7] = m13;
	m1[8] = m20;
	m1[9] = m21;
	m1[10] = m22;
	m1[11] = m23;
	m2[0] = t1.m00;
	m2[1] = t1.m01;
	m2[2] = t1.m02;
	m2[3] = t1.m03;
	m2[4] = t1.m10;
	m2[5] = t1.m11;
	m2[6] = t1.m12;
	m2[7] = t1.m13;
	m2[8] = t1.m20;
	m2[9] = t1.m21;
	m2[10] = t1.m22;
	m2[11] = t1.m23;
	AffMul(m1, m2);
	m00 = m1[0];
	m01 = m1[1];
	m02 = m1[2];
	m03 = m1[3];
	m10 = m1[4];
	m11 = m1[5];
	m12 = m1[6];
	m13 = m1[7];
	m20 = m1[8];
	m21 = m1[9];
	m22 = m1[10];
	m23 = m1[11];
    }

    public void mul(AffineTrans t1, AffineTrans t2)
    {
	int[] m1 = new int[12];
	int[] m2 = new int[12];
	int[] m3 = new int[12];

	// Both operands are copied into m1 and m2 before any field is written, so this may be passed
	// as t1 or t2; the result is read from m3.
	if(t1 == null || t2 == null) throw new NullPointerException();
	m1[0] = t1.m00;
	m1[1] = t1.m01;
	m1[2] = t1.m02;
	m1[3] = t1.m03;
	m1[4] = t1.m10;
	m1[5] = t1.m11;
	m1[6] = t1.m12;
	m1[7] = t1.m13;
	m1[8] = t1.m20;
	m1[9] = t1.m21;
	m1[10] = t1.m22;
	m1[11] = t1.m23;
	m2[0] = t2.m00;
	m2[1] = t2.m01;
	m2[2] = t2.m02;
	m2[3] = t2.m03;
	m2[4] = t2.m10;
	m2[5] = t2.m11;
	m2[6] = t2.m12;
	m2[7] = t2.m13;
	m2[8] = t2.m20;
	m2[9] = t2.m21;
	m2[10] = t2.m22;
	m2[11] = t2.m23;
	AffMul2(m3, m1, m2);
	m00 = m3[0];
	m01 = m3[1];
	m02 = m3[2];
	m03 = m3[3];
	m10 = m3[4];
	m11 = m3[5];
	m12 = m3[6];
	m13 = m3[7];
	m20 = m3[8];
	m21 = m3[9];
	m22 = m3[10];
	m23 = m3[11];
    }

    public void setRotateX(int degree)
    {
	int[] mat = new int[12];

	// Only indices 0 to 2, 4 to 6 and 8 to 10 are read back, so m03, m13 and m23 keep whatever
	// values they had before.
	AffSetRotateX(mat, degree);
	m00 = mat[0];
	m01 = mat[1];
	m02 = mat[2];
	m10 = mat[4];
	m11 = mat[5];
	m12 = mat[6];
	m20 = mat[8];
	m21 = mat[9];
	m22 = mat[10];
    }
    public void setRotateY(int degree)
    {
	int[] mat = new int[12];

	// Same partial copy-back as setRotateX: the fourth column is untouched.
	AffSetRotateY(mat, degree);
	m00 = mat[0];
	m01 = mat[1];
	m02 = mat[2];
	m10 = mat[4];
	m11 = mat[5];
	m12 = mat[6];
	m20 = mat[8];
	m21 = mat[9];
	m22 = mat[10];
    }
    public void setRotateZ(int degree)
    {
	int[] mat = new int[12];

	AffSetRotateZ(mat, degree);
	m00 = mat[0];
	m01 = mat[1];
	m02 = mat[2];
	m10 = mat[4];
	m11 = mat[5];
	m12 = mat[6];
	m20 = mat[8];
	m21 = mat[9];
	m22 = mat[10];
    }
    public void setRotateV(Vector3D axis, int degree)
    {
	int[] mat = new int[12];
	int[] vec = new int[3];

	// The axis is checked for null before its components are copied; the angle is passed on with
	// no range check here.
	if (axis == null) throw new NullPointerException();
	vec[0] = axis.x;
	vec[1] = axis.y;
	vec[2] = axis.z;
	AffSetRotateV(mat, vec, degree);
	m00 = mat[0];
	m01 = mat[1];
	m02 = mat[2];
	m10 = mat[4];
	m11 = mat[5];
	m12 = mat[6];
	m20 = mat[8];
	m21 = mat[9];
	m22 = mat[10];
    }
    public void lookAt(Vector3D eye, Vector3D at, Vector3D rvu)
    {
	int[] veye = new int[3];
	int[] vat = new int[3];
	int[] vrvu = new int[3];
	int[] mat = new int[12];

	// Unlike the rotation setters, all twelve entries, including the fourth column, are
	// overwritten from the native result.
	if (eye == null || at == null || rvu == null) throw new NullPointerException();
	veye[0] = eye.x;
	veye[1] = eye.y;
	veye[2] = eye.z;
	vat[0] = at.x;
	vat[1] = at.y;
	vat[2] = at.z;
	vrvu[0] = rvu.x;
	vrvu[1] = rvu.y;
	vrvu[2] = rvu.z;
	AffLookAt(mat, veye, vat, vrvu);
	m00 = mat[0];
	m01 = mat[1];
	m02 = mat[2];
	m03 = mat[3];
	m10 = mat[4];
	m11 = mat[5];
	m12 = mat[6];
	m13 = mat[7];	
	m20 = mat[8];
	m21 = mat[9];
	m22 = mat[10];
	m23 = mat[11];
    }

    public void transform(Vector3D src, Vector3D dst)
    {
	int[] vf = new int[3];
	int[] vt = new int[3];
	int[] mat = new int[12];

	// Only src's x, y and z are read, all before dst is written, so src and dst may be the same
	// Vector3D; this matrix is left unchanged.
	if (src == null || dst == null) throw new NullPointerException();
	vf[0] = src.x;
	vf[1] = src.y;
	vf[2] = src.z;
	mat[0] = m00;
	mat[1] = m01;
	mat[2] = m02;
	mat[3] = m03;
	mat[4] = m10;
	mat[5] = m11;
	mat[6] = m12;
	mat[7] = m13;
	mat[8] = m20;
	mat[9] = m21;
	mat[10] = m22;
	mat[11] = m23;
	AffTransform(mat, vf, vt);
	dst.x = vt[0];
	dst.y = vt[1];
	dst.z = vt[2];
    }

    /**
     * The Java methods pass matrices as 12-element row-major int arrays and vectors as 3-element
     * x, y, z arrays.
     */
    private static native void AffSetIdentity(int mat[]);
    private static native void AffMul(int mat1[], int mat2[]);
    private static native void AffMul2(int dst[], int mat1[], int mat2[]);
    private static native void AffSetRotateX(int out[], int deg);
    private static native void AffSetRotateY(int out[], int deg);
    private static native void AffSetRotateZ(int out[], int deg);
    private static native void AffSetRotateV(int out[], int vec[], int deg);
    private static native void AffLookAt(int mat[], int pos[], int at[], int rvu[]);
    private static native void AffTransform(int mat[], int fvec[], int tvec[]);
}
