package com.ixvano.opt.ui.j3d;

/**
* 3Ｄベクトルを保持するクラスです。
* このクラスはｘ、ｙ、ｚ座標の値を整数で保持し、正規化、内積、外積の演算を行うことができます。
*/
public class Vector3D 
{
	/**
	* ベクトルの各成分
	*/
	public int x;
	public int y;
	public int z;

	/**
	 * The natives take int[3] in x, y, z order. VecNormalize and VecCross write their results back
	 * into their first array argument.
	 */
	private native static void VecNormalize(int v[]);
	private native static int VecDot(int v1[], int v2[]);
	private native static void VecCross(int v1[], int v2[]);
	private native static void VecCross2(int v[], int v1[], int v2[]);

	/**
	* Vector3Dオブジェクトを生成します。各要素の値は全て0です。
	*/
	public Vector3D()
	{
	}

	/**
	* Vector3Dオブジェクトを引数値の値の要素で生成します。
	* 各要素の値は、引数の値が直接設定されます。
	* @param x
	* Vector3Dのｘ要素の値を指定します。
	* @param y
	* Vector3Dのｙ要素の値を指定します。
	* @param z
	* Vector3Dのｚ要素の値を指定します。
	*/
	public Vector3D(int x,int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	* 自身の持つベクトルを単位ベクトルにします。
	*/
	public void normalize()
	{
		// The vector is copied out, normalized in place by the native call, and then copied back.
		int val[] = new int[3];

		val[0] = this.x;
		val[1] = this.y;
		val[2] = this.z;

		VecNormalize(val);

		this.x = val[0];
		this.y = val[1];
		this.z = val[2];
	}

	/**
	* 自身のベクトルと引数で指定されたベクトルとの内積を求めます。
	* @param v
	* 内積を求めたい{@link Vector3D}を指定します。
	* @return
	* 内積値
	* @throws NullPointerException
	* 引数{@code v}が{@code null}の場合。
	*/
	public int dot(Vector3D v)
	{
		int val1[] = new int[3];
		int val2[] = new int[3];

		if(v == null)
			throw new NullPointerException();

		val1[0] = this.x;
		val1[1] = this.y;
		val1[2] = this.z;
		val2[0] = v.x;
		val2[1] = v.y;
		val2[2] = v.z;

		return(VecDot(val1, val2));

	}

	/**
	* 引数で指定されたベクトル２つ間の内積を求めます。
	* @param v1
	* 内積を求めたい{@link Vector3D}を指定します。
	* @param v2
	* 内積を求めたい{@link Vector3D}を指定します。
	* @return
	* 内積値
	* @throws NullPointerException
	* 引数{@code v1}又は{@code v2}が{@code null}の場合。
	*/
	static public int dot(Vector3D v1, Vector3D v2)
	{
		int val1[] = new int[3];
		int val2[] = new int[3];

		if(v1 == null || v2 == null)
			throw new NullPointerException();

		val1[0] = v1.x;
		val1[1] = v1.y;
		val1[2] = v1.z;
		val2[0] = v2.x;
		val2[1] = v2.y;
		val2[2] = v2.z;

		return(VecDot(val1, val2));
	}

	/**
	* 自身のベクトルと引数で指定されたベクトルとの外積を求め、自身に設定します。
	* @param v
	* 外積を求めたい{@link Vector3D}を指定します。
	* @throws NullPointerException
	* 引数{@code v}が{@code null}の場合。
	*/
	public void cross(Vector3D v)
	{
		int val1[] = new int[3];
		int val2[] = new int[3];

		if(v == null)
			throw new NullPointerException();

		val1[0] = this.x;
		val1[1] = this.y;
		val1[2] = this.z;
		val2[0] = v.x;
		val2[1] = v.y;
		val2[2] = v.z;

		// VecCross leaves the result in val1, which is then copied into this vector.
		VecCross(val1, val2);

		this.x = val1[0];
		this.y = val1[1];
		this.z = val1[2];
	}

	/**
	* 引数で指定されたベクトル２つの外積を求め、自身に設定します。
	* @param v1
	* 外積を求めたい{@link Vector3D}を指定します。
	* @param v2
	* 外積を求めたい{@link Vector3D}を指定します。
	* @throws NullPointerException
	* 引数{@code v1}又は{@code v2}が{@code null}の場合。
	*/
	public void cross(Vector3D v1, Vector3D v2)
	{
		int val1[] = new int[3];
		int val2[] = new int[3];
		// The result goes to a separate array after both inputs have been copied. This lets this
		// vector also be passed as v1 or v2 without corrupting the inputs.
		int val3[] = new int[3];

		if(v1 == null || v2 == null)
			throw new NullPointerException();

		val1[0] = v1.x;
		val1[1] = v1.y;
		val1[2] = v1.z;
		val2[0] = v2.x;
		val2[1] = v2.y;
		val2[2] = v2.z;

		VecCross2(val3, val1, val2);

		this.x = val3[0];
		this.y = val3[1];
		this.z = val3[2];
	}
}
