package com.ixvano.opt.ui.j3d;

import com.ixvano.ui.UIException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* このクラスはテクスチャの情報の保持や生成に利用します。
* {@link Micro3DGraphics}に対してテクスチャの保持データを渡す為に使用されます。
*/
public class Texture 
{
	/**
	 * tex is the native texture handle, where 0 means initialization failed. Micro3DGraphics reads
	 * forenv to separate environment-map textures from render textures.
	 */
	int tex;
	boolean forenv;
	private Object finalizer;

	private native static int TexInitialize(Texture tex, byte[] imgData, boolean forenv);
	private native static void TexSetNormalShader(int tex);
	private native static void TexSetToonShader(int tex, int threshold, int high, int low);

	/**
	 * 指定したＩｎｐｕｔＳｔｒｅａｍからデータを読み込みます。
	 * <p>
	 * このコンストラクタでは引数で指定したＩｎｐｕｔＳｔｒｅａｍの終端までデータを読み込みます。
	 * 
	 * @param is
	 * 描画に用いるテクスチャのデータが格納された{@link InputStream}
	 * @param forenv
	 * 反射画像用のテクスチャとする場合は{@code true}
	 * @throws IOException
	 * 入出力例外
	 * @throws NullPointerException
	 * 引数{@code is}が{@code null}の場合。
	 * @throws com.ixvano.ui.UIException
	 * {@code 4} : {@code is}の内容がテクスチャとして不正な場合。
	 */
	public Texture(InputStream is, boolean forenv)
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte rdbyte[] = new byte[512];
		int len;
		
		if(is == null)
			throw new NullPointerException();

		// The stream is read to its end in 512-byte chunks and is not closed here.
		while( (len = is.read(rdbyte)) != -1)
			out.write(rdbyte, 0, len);
	
		// forenv is passed explicitly because the field has not been assigned yet when this call
		// runs.
		tex = TexInitialize(this, out.toByteArray(), forenv);

		if(tex == 0)
			throw new UIException(4, "Illegal texture data");

		this.forenv = forenv;
	}


	/**
	* 指定したバイト配列からデータを読み込みます。

	* @param b
	* 有効な画像データが配置されたバイト配列。
	* @param forenv
	* 反射画像用のテクスチャとする場合は{@code true}
	* @throws NullPointerException
	* 引数{@code b}が{@code null}の場合。
	* @throws com.ixvano.ui.UIException
	* {@code 4} : {@code b}の内容がテクスチャとして不正な場合。
	 */
	public Texture(byte[] b, boolean forenv) 
	{
		if(b == null)
			throw new NullPointerException();

		tex = TexInitialize(this, b, forenv);
	
		if(tex == 0)
			throw new UIException(4, "Illegal texture data");

		this.forenv = forenv;
	}

	/**
	* テクスチャに通常のシェーダーを設定します。
	* 
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 反射画像用のテクスチャの場合。
	*/
	public void setNormalShader() 
	{
		// Environment-map textures refuse shader changes.
		if(forenv == true)
			throw new UIException(UIException.ILLEGAL_STATE, "Can't set shader for env mapping");
	
		TexSetNormalShader(tex);
	}

	/**
	* テクスチャにトゥーンシェーダーを設定します。
	* 
	* @param threshold
	* 閾値指定。
	* @param high
	* 閾値以上の明るさ指定。
	* @param low
	* 閾値未満の明るさ指定。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 反射画像用のテクスチャの場合。
	*/
	public void setToonShader(int threshold, int high, int low) 
	{
		if(forenv == true)
			throw new UIException(UIException.ILLEGAL_STATE, "Can't set shader for env mapping");
	
		// Unlike Micro3DGraphics.setToonParam, the values are not range-checked here.
		TexSetToonShader(tex, threshold, high, low);
	}
}
