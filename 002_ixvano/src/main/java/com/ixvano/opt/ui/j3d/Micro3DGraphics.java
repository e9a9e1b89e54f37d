/*
 * Wraps a set of native 3D rendering calls and passes this object as the Graphics target of each
 * one. Every public method first asks the native side whether the target is disposed and throws
 * UIException with ILLEGAL_STATE if it is. The one exception is the two-argument renderPrimitives,
 * which delegates. After that check, each method validates its arguments in Java and forwards
 * them. View, projection, lighting, shading and clipping setters only configure native state,
 * while drawFigure, renderFigure, renderPrimitives and executeCommandList draw. The
 * textureSelected flag links three calls: setPrimitiveTexture sets it, flush clears it, and
 * renderPrimitives refuses textured triangles or quads while it is clear.
 */
package com.ixvano.opt.ui.j3d;

import com.ixvano.opt.ui.Graphics2;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.UIException;

/**
 * 3Dグラフィックスを扱うためのクラスです。
 */
public class Micro3DGraphics extends Graphics2 implements Graphics3D 
{
	/**
	 * Whether a primitive texture index is currently chosen. Only setPrimitiveTexture(int) sets it
	 * and only flush clears it, so after each flush the index must be picked again before
	 * rendering triangles or quads that carry per-vertex texture coordinates.
	 * setPrimitiveTextureArray does not touch it.
	 */
	private boolean textureSelected = false;

	/**
	 * Native entry points each take this object as the Graphics to act on. The public methods
	 * forward their arguments to them unchanged once the Java-side checks pass.
	 */
	private native static void GraSetViewTrans(Graphics g, int[] matrix);
	private native static void GraSetViewTransArray(Graphics g, AffineTrans[] transArray);
	private native static void GraSetViewTransIndex(Graphics g, int index);
	private native static void GraSetScreenCenter(Graphics g, int x, int y);
	private native static void GraSetOrthographicWH(Graphics g, int w, int h);
	private native static void GraSetScreenScale(Graphics g, int scalex, int scaley);
	private native static void GraSetPerspectiveFov(Graphics g, int znear, int zfar, int angle);
	private native static void GraSetPerspectiveWH(Graphics g, int znear, int zfar, int w, int h);
	private native static void GraDrawFigure(Graphics g, int fig, int textureArray);
	private native static void GraRenderFigure(Graphics g, int fig, int textureArray);
	private native static void GraFlush(Graphics g);
	private native static void GraEnableSphereMap(Graphics g, boolean flg);
	private native static void GraSetSphereTexture(Graphics g, int envTex, boolean forenv);
	private native static void GraEnableLight(Graphics g, boolean flg);
	private native static void GraSetAmbientLight(Graphics g, int intensity);
	private native static void GraSetDirectionLight(Graphics g, int[] dir, int intensity);
	private native static void GraEnableSemiTransparent(Graphics g, boolean flg);
	private native static void GraSetClipRect3D(Graphics g, int x, int y, int w, int h);
	private native static void GraEnableToonShader(Graphics g, boolean flg);
	private native static void GraSetToonParam(Graphics g, int threshold, int high, int low);
	private native static void GraSetTextureArray(Graphics g, Texture[] textureArray);
	private native static void GraSetTextureIndex(Graphics g, int index);
	private native static void GraRenderPrimitives(Graphics g, int type, int param, int[] vertexArray, int[] normalArray, int[] texCoordArray, int[] colorArray, int vertexOffset, int primitiveNum, int renderAttr);
	/**
	 * Returns 0 on success and 1 for a version problem. executeCommandList puts any other value
	 * into its failure message as an index.
	 */
	private native static int GraDrawCommandList(Graphics g, int[] commandList);
	/**
	 * Queried at the start of the public methods; when it reports true they throw UIException with
	 * ILLEGAL_STATE before looking at any argument.
	 */
	private native static boolean GraIsDisposed(Graphics g);
	
	/**
	 * Protected and empty, so instances come only from subclasses or code in this package, and
	 * nothing here sets up native state.
	 */
	protected Micro3DGraphics()
	{
	}

	/**
	* ワールド座標系からビュー座標系への変換行列を設定します。
	* 
	* @param aftrans
	* 変換行列を格納したインスタンスを指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws NullPointerException
	* 引数が{@code null}の場合。
	*/
	public void setViewTrans(AffineTrans aftrans)
	{
		// The disposal check runs before the null check, so a null argument on a disposed object
		// yields UIException, not NullPointerException; the other methods keep the same order.
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		if(aftrans == null)
			throw new NullPointerException();
		
		// Flattens the 3x4 affine matrix row by row into 12 ints: indices 0-3 hold m00..m03, 4-7
		// hold m10..m13, and 8-11 hold m20..m23.
		int matrix[] = new int[12];
		matrix[0] = aftrans.m00;
		matrix[1] = aftrans.m01;
		matrix[2] = aftrans.m02;
		matrix[3] = aftrans.m03;
		matrix[4] = aftrans.m10;
		matrix[5] = aftrans.m11;
		matrix[6] = aftrans.m12;
		matrix[7] = aftrans.m13;
		matrix[8] = aftrans.m20;
		matrix[9] = aftrans.m21;
		matrix[10] = aftrans.m22;
		matrix[11] = aftrans.m23;

		GraSetViewTrans(this, matrix);
	}

	/**
	* 配列形式のAffineTrans をビュー座標系の変換行列として設定します。
	*/
	
	public void setViewTransArray(AffineTrans[] aftransArray) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		if(aftransArray == null)
			throw new NullPointerException();
		
		// Every element is checked before the native call. One null anywhere, for example at index
		// 2 of three, rejects the whole array without calling GraSetViewTransArray.
		for (AffineTrans trans: aftransArray) 
		{
			if(trans == null)
				throw new NullPointerException();
		}

		GraSetViewTransArray(this, aftransArray);
	}

	/**
	*  {@link #setViewTransArray}で設定した配列内のインデックスでビュー座標系の変換行列を選択します。
	*/
	public void setViewTrans(int index) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		// The index is forwarded without a range check here; it picks from the array last passed
		// to setViewTransArray.
		GraSetViewTransIndex(this, index);
	}

	/**
	* スクリーン座標系の中心点を指定します。

	* @param x
	*  中心点のＸ座標をピクセル単位で指定します。
	* @param y
	*  中心点のＹ座標をピクセル単位で指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void setScreenCenter(int x, int y) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		GraSetScreenCenter(this, x, y);
	}

	/**
	* 正射影変換で用いるビュー座標系での視錐台のサイズを指定します。
	* 
	* @param width
	* 視錐台の幅を指定します。
	* @param height
	* 視錐台の高さを指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws IllegalArgumentException
	* 指定された{@code width}または{@code height}が0未満の場合。
	*/
	public void setScreenView(int width, int height) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		// Zero is accepted here, and only negative sizes fail, unlike the width/height form of
		// setPerspective, which also rejects zero.
		if (width < 0 || height < 0) 
			throw new IllegalArgumentException("Width or height is negative");

		GraSetOrthographicWH(this, width, height);
	}

	/**
	* スクリーン座標系へのスケール値を指定します。
	*/
	public void setScreenScale(int scaleX, int scaleY)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		GraSetScreenScale(this, scaleX, scaleY);
	}

	/**
	* 透視射影変換で用いる変換設定を画角で指定します。
	* 
	* @param znear
	* ZNEARを指定します。 
	* @param zfar
	* ZFARを指定します。 
	* @param angle
	* 画角を指定します。 
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws IllegalArgumentException 
	* 引数の値がZNEAR, ZFARの条件：0<ZNEAR<ZFAR<32768、 angleの条件0<angle<2048を
	* 満たさない場合。
	*/
	public void setPerspective(int znear, int zfar, int angle) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		// The depths must increase strictly and stay below 32768. znear 1 with zfar 32767 passes,
		// while znear 0, zfar equal to znear, or zfar 32768 each fail.
		if(!(0 < znear && znear < zfar && zfar < 32768))
			throw new IllegalArgumentException("ZNear or zFar is out of range");

		// angle must lie in 1..2047; both 0 and 2048 are rejected.
		if(!(0 < angle && angle < 2048))
			throw new IllegalArgumentException("Angle is out of range");

		GraSetPerspectiveFov(this, znear, zfar, angle);
	}

	/**
	* 透視射影変換で用いる変換設定を幅と高さで指定します。
	* 
	* @param znear
	* ZNEARを指定します。
	* @param zfar
	* ZFARを指定します。
	* @param width
	* 幅を指定します。
	* @param height
	* 高さを指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws IllegalArgumentException
	* 引数{@code znear}と引数{@code zfar}の値が{@code 0<znear<zfar<32768}を
	*				満たさない場合、または引数height, widthが0以下の場合。
	*/
	public void setPerspective(int znear, int zfar, int width, int height) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		if(!(0 < znear && znear < zfar && zfar < 32768))
			throw new IllegalArgumentException("ZNear or zFar is out of range");

		// Both sizes must be at least 1, so width 0 fails here even though setScreenView would
		// take it.
		if(width <= 0 || height <= 0)
			throw new IllegalArgumentException("Width or height is zero/negative");
	
		GraSetPerspectiveWH(this, znear, zfar, width, height);
	}

	/**
	* ここで指定したＦｉｇｕｒｅデータを描画します。
	* 
	* @param fig
	* 描画したいＦｉｇｕｒｅを指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws NullPointerException
	* 引数が{@code null}の場合。
	*/
	public void drawFigure(Figure fig)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		if(fig == null)
			throw new NullPointerException();

		// Hands the native side the figure's fig and texturearray fields rather than the Figure
		// object itself; renderFigure does the same.
		GraDrawFigure(this, fig.fig, fig.texturearray);
	}

	/**
	* ここで指定したＦｉｇｕｒｅデータをレンダリングします。
	* 
	* @param fig
	* 描画したいＦｉｇｕｒｅを指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws NullPointerException
	* 引数が{@code null}の場合。
	*/
	public void renderFigure(Figure fig) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		if(fig == null)
			throw new NullPointerException();

		GraRenderFigure(this, fig.fig, fig.texturearray);
	}

	/**
	* 3D描画の内容をフラッシュします。テクスチャの選択状態は解除されます。
	* 
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void flush() 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		// The flag is cleared only after the native flush returns; if GraFlush throws, the
		// previous selection stays recorded.
		GraFlush(this);
		textureSelected = false;
	}

	/**
	* 反射画像処理の有効／無効を設定します。
	* 
	* @param enable
	* 反射画像処理を有効にする場合は{@code true}、無効にする場合は{@code false}を
	* 指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void enableSphereMap(boolean enable)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");
		
		GraEnableSphereMap(this, enable);
	}

	/**
	* 反射画像に用いられる{@link Texture}を指定します。
	* 
	* @param texture
	* 反射画像に用いられる{@link Texture}を指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} :
	*               Graphics3Dが既に破棄されている場合。
	* @throws IllegalArgumentException
	* 引数textureが通常のレンダリング用の
	* 				{@link Texture}である場合。
	* @throws NullPointerException
	* 引数が{@code null}の場合。
	*/
	public void setSphereTexture(Texture texture)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");
		
		if(texture == null)
			throw new NullPointerException();

		// Only textures built with forenv true are accepted here, the reverse of
		// setPrimitiveTextureArray. The forenv value passed on is therefore always true.
		if(texture.forenv == false)
			throw new IllegalArgumentException("Invalid texture type");
		
		GraSetSphereTexture(this, texture.tex, texture.forenv);
	}

	/**
	* 光源処理の有効／無効を設定します。

	* @param enable 光源処理を有効にする場合は{@code true}、無効にする場合は{@code false}を指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void enableLight(boolean enable) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		GraEnableLight(this, enable);
	}

	/**
	* 環境光の強さを指定します。

	* @param intensity
	* 環境光の強さ。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void setAmbientLight(int intensity) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		GraSetAmbientLight(this, intensity);
	}

	/**
	* 平行光源を設定します。
	*
	* @param direction 光源方向ベクトル
	* @param intensity 光源強度
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws NullPointerException
	* 引数が{@code null}の場合。
	*/
	public void setDirectionLight(Vector3D direction, int intensity)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");
		
		if(direction == null)
			throw new NullPointerException();
		
		// Copies the components into a fresh 3-int array. The vector is not normalized here, so
		// its length reaches the native side as given.
		int arr[] = new int[3];
		arr[0] = direction.x;
		arr[1] = direction.y;
		arr[2] = direction.z;

		GraSetDirectionLight(this, arr, intensity);
	}

	/**
	* 半透明処理の有効／無効を設定します。

	* @param enable
	* 半透明処理を有効にする場合は{@code true}、無効にする場合は{@code false}を
	* 指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void enableSemiTransparent(boolean enable) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		GraEnableSemiTransparent(this, enable);
	}

	/**
	* 3D描画のクリップ範囲を設定します。
	* 
	* @param x
	* クリップ範囲のＸ座標。
	* @param y
	* クリップ範囲のＹ座標。
	* @param w
	* クリップ範囲の幅。
	* @param h
	* クリップ範囲の高さ。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void setClipRect3D(int x, int y, int w, int h) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		GraSetClipRect3D(this, x, y, w, h);
	}

	/**
	* ３Ｄ描画時にトゥーンシェーダを有効にするかの設定をします。
	* 
	* @param enable
	* ３Ｄ描画時にトゥーンシェーダを利用する場合は{@code true}、利用しない場合は{@code false}を
	* 指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void enableToonShader(boolean enable)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");
		
		GraEnableToonShader(this, enable);
	}

	/**
	* トゥーンシェーダの閾値と、閾値以上・未満の明るさを設定します。
	* 
	* @param threshold 閾値（0～255）
	* @param high 閾値以上の明るさ（0～255）
	* @param low 閾値未満の明るさ（0～255）
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws IllegalArgumentException
	* いずれかの引数が0～255の範囲外の場合。
	*/
	public void setToonParam(int threshold, int high, int low) 
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		// All three bounds are inclusive: 0 and 255 pass, while -1 or 256 in any argument fails.
		if(!(0 <= threshold && threshold <= 255 &&
			 0 <= high && high <= 255 &&
			 0 <= low && low <= 255))
			throw new IllegalArgumentException("Threshold or high or low is out of range");

		GraSetToonParam(this, threshold, high, low);
	}

	/**
	* プリミティブ形状の描画に用いられる{@link Texture}を配列形式で指定します。

	* @param textureArray
	* 描画に用いるテクスチャを配列形式で指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws NullPointerException
	* 引数または配列の要素がnullの場合。
	* @throws IllegalArgumentException
	* 反射画像用の{@link Texture}が含まれている場合。
	*/
	public void setPrimitiveTextureArray(Texture[] textureArray)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		if(textureArray == null)
			throw new NullPointerException();

		// Scans all elements before the native call. A null element fails with
		// NullPointerException and a forenv texture fails with IllegalArgumentException, whichever
		// comes first by index.
		for(int i = 0; i < textureArray.length; i++)
		{
			if(textureArray[i] == null)
				throw new NullPointerException();
			if(textureArray[i].forenv == true)
				throw new IllegalArgumentException("Invalid texture type");
		}

		// Setting the array does not mark a texture as selected; setPrimitiveTexture(int) must
		// still be called before textured rendering.
		GraSetTextureArray(this, textureArray);
	}

	/**
	* プリミティブ形状の描画に用いられる{@link Texture}を、要素数1の配列として指定します。

	* @param texture
	* 描画に用いるテクスチャを指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	* @throws NullPointerException
	* 引数がnullの場合。
	*/
	public void setPrimitiveTextureArray(Texture texture)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		// Wraps the single texture in a one-element array and reuses the array overload. A null
		// texture therefore fails there with NullPointerException and a forenv texture with
		// IllegalArgumentException; the disposal check runs twice on this path.
		Texture[] texArray = new Texture[1];
		texArray[0] = texture;
		setPrimitiveTextureArray(texArray);
	}

	/**
	* {@link #setPrimitiveTextureArray}で指定された配列内のインデックスで、描画に用いる{@link Texture}を選択します。

	* @param index
	* ３Ｄテクスチャ描画時に利用する{@link Texture}のインデックスを指定します。
	* @throws com.ixvano.ui.UIException
	* {@code 1} : 
	*               Graphics3Dが既に破棄されている場合。
	*/
	public void setPrimitiveTexture(int index)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		// The flag is set after the native call returns, and index is not checked against the
		// array size in Java.
		GraSetTextureIndex(this, index);
		textureSelected = true;
	}

	/**
	* {@link PrimitiveArray}内の全プリミティブをレンダリングします。
	*/
	public void renderPrimitives( PrimitiveArray primitiveArray, int renderAttr )
	{
		// Covers primitives 0 to size()-1. size() is called before any check, so a null array
		// throws NullPointerException here, ahead of the disposal test.
		renderPrimitives( primitiveArray, 0, primitiveArray.size(), renderAttr );
	}

	/**
	* 引数で指定されたprimitiveIndex番目のプリミティブからprimitiveNum個のプリミティブに属する頂点情報を基にレンダリングを実行します。
	*  頂点の配列等の設定はあらかじめ{@link PrimitiveArray}に対して設定を行っておきます。

	* @param primitiveIndex
	* 描画を始めるプリミティブのインデックスを指定します。 
	* @param primitiveNum
	* 描画したいプリミティブの数を指定します。
	* 
	* @param renderAttr
	* プリミティブの描画属性を指定します。
	*/
	public void renderPrimitives(PrimitiveArray primitiveArray, int primitiveIndex, int primitiveNum, int renderAttr)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");

		if(primitiveArray == null)
			throw new NullPointerException();

		// Attribute bits are validated before the texture and range checks, so a bad renderAttr is
		// reported even when the index range is also wrong.
		if(checkRenderAttr(renderAttr) == false)
			throw new IllegalArgumentException("Invalid attribute");

		int type = primitiveArray.getType();
		int param = primitiveArray.getParam();
		// maxnum is the capacity fixed when the PrimitiveArray was built, and the range check
		// below measures against it. Point sprites later send getPointSpriteArray in the slot that
		// other types use for texture coordinates, and primitiveIndex goes to the native
		// vertexOffset parameter.
		int maxnum = primitiveArray.size();

		// テクスチャ座標を持つ三角形・四角形はテクスチャの選択が必要
		if((type == PRIMITIVE_TRIANGLES) || (type == PRIMITIVE_QUADS))
		{
			// Triangles or quads whose param contains every TEXTURE_COORD_PER_VERTEX bit need
			// setPrimitiveTexture(int) to have been called since the last flush. Points, lines and
			// sprites skip this check.
			if(((param & TEXTURE_COORD_PER_VERTEX) == TEXTURE_COORD_PER_VERTEX) && (textureSelected == false))
				throw new IllegalArgumentException("The primitives require texture setting");
		}
		
		// Requires 0 <= primitiveIndex, 0 <= primitiveNum and primitiveIndex + primitiveNum <=
		// size(). With size 10, index 8 and count 2 ends at 10 and passes, while count 3 ends at
		// 11 and throws ArrayIndexOutOfBoundsException. A count of 0 passes.
		if((primitiveIndex < 0) || (primitiveNum < 0) || ((maxnum < primitiveIndex) || (maxnum < (primitiveIndex+primitiveNum))))
			throw new ArrayIndexOutOfBoundsException();

		// ポイントスプライトはテクスチャ座標の代わりにスプライト情報を渡す
		if(type != PRIMITIVE_POINT_SPRITES)
			GraRenderPrimitives(this, type, param, primitiveArray.getVertexArray(), primitiveArray.getNormalArray(), primitiveArray.getTextureCoordArray(), primitiveArray.getColorArray(),
							  primitiveIndex, primitiveNum, renderAttr);
		else
			GraRenderPrimitives(this, type, param, primitiveArray.getVertexArray(), primitiveArray.getNormalArray(), primitiveArray.getPointSpriteArray(), primitiveArray.getColorArray(),
							  primitiveIndex, primitiveNum, renderAttr);
	}

	/**
	* コマンドリストを実行します。
	* 
	* @param commandList
	* 描画コマンドの配列
	*/
	public void executeCommandList(int[] commandList)
	{
		if(GraIsDisposed(this))
			throw new UIException(UIException.ILLEGAL_STATE, "Graphics3D already disposed");
		if(commandList == null)
			throw new NullPointerException();
		// An empty list is rejected before element 0 is read, with the same message as a bad
		// version word.
		if(commandList.length == 0)
			throw new IllegalArgumentException("Command list version mismatch");
		// Element 0 must be 0x01 or COMMAND_LIST_VERSION_1; anything else is refused before the
		// native call.
		if(commandList[0] != 0x01 && commandList[0] != COMMAND_LIST_VERSION_1)
			throw new IllegalArgumentException("Command list version mismatch");

		// The native call receives a fresh copy, so whatever it writes into its array never shows
		// up in the caller's commandList.
		int[] command = new int[commandList.length];
		for(int i = 0; i < commandList.length; i++)
			command[i] = commandList[i];
		
		int result = GraDrawCommandList(this, command);
		
		// 0 means success and 1 becomes IllegalArgumentException. Any other value, for example 5,
		// becomes a RuntimeException naming 5 as the failing index.
		if(result != 0)
		{
			if(result == 1)
				throw new IllegalArgumentException("Command list version mismatch");
			else
				throw new RuntimeException("Command list execution failed at index " + result);
		}
	}

	/**
	 * Returns true only if renderAttr uses no bits outside mask 0x73 and its 0x60 field equals one
	 * of the four ATTR_BLEND constants.
	 */
	private boolean checkRenderAttr(int renderAttr)
	{
		int mask = 0x73;

		// Example: 0x04 gives 0x04 & ~0x73 = 0x04, which is non-zero, so it is rejected. 0x13 has
		// no stray bits and goes on to the blend test.
		if((renderAttr & ~mask)!=0)
			return (false);	// 定義外のbitが入っていたらエラー

		// 定義できる値以外が入っていたらエラー
		int alphaAttr = (renderAttr & 0x60);
		// alphaAttr keeps only bits 0x20 and 0x40, so it can take just four values: 0, 0x20, 0x40
		// or 0x60. Bits 0x01, 0x02 and 0x10 are allowed freely.
		if(alphaAttr != ATTR_BLEND_NORMAL && alphaAttr != ATTR_BLEND_HALF && alphaAttr != ATTR_BLEND_ADD && alphaAttr != ATTR_BLEND_SUB)
			return (false);
		return(true);
	}
}
