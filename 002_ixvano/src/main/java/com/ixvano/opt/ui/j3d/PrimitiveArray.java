/*
 * Holds the flat int arrays for a batch of 1 to 255 primitives of one type. The arrays are sized
 * once from the type and a param bit field and then handed out by reference through the getters,
 * so callers fill them in place. The constructor first rejects unsupported type/param
 * combinations, then derives each array length and allocates only the arrays whose length is
 * positive; the rest stay null. Micro3DGraphics.renderPrimitives reads type, param, size() and
 * these arrays back to draw.
 */
package com.ixvano.opt.ui.j3d;

/**
 *  このクラスは３Ｄプリミティブ情報の保持に利用します。
 * 本クラスに対して頂点のベクトル情報と色情報の設定を行い、
 * 本インスタンスを {@link Micro3DGraphics#renderPrimitives} メソッドに渡すことによって描画を実行します。 
 */
public class PrimitiveArray 
{
	private int type;
	private int param;
	private int primitiveCount = 0;
	/**
	 * Arrays not needed for the chosen type and param stay null, and the getters return that null.
	 */
	private int[] vertexArray = null;
	private int[] colorArray = null;
	private int[] normalArray = null;
	private int[] pointSpriteArray = null;
	private int[] textureCoordArray = null;

	/**
	* 各種初期化をします。

	* @param primitiveType
	* 描画するプリミティブの種類を指定します。
	* @param primitiveParam
	* 描画するプリミティブの属性を指定します。
	* @param n
	* 描画するプリミティブの個数を指定します。
	* @throws IllegalArgumentException
	*  {@code n}が範囲外、または{@code type}・{@code param}が想定外の値や組みあわせの場合。
	*/
	public PrimitiveArray(int primitiveType, int primitiveParam, int n)
	{
		// n must be 1..255; both 0 and 256 are rejected.
		if(!(0 < n && 256 > n))
			throw new IllegalArgumentException("N is out of range");
		
		// チェック
		if ((primitiveType == Graphics3D.PRIMITIVE_POINTS) || (primitiveType == Graphics3D.PRIMITIVE_LINES))
		{
			// 色指定以外のビットは設定不可
			if ((primitiveParam & ~0xc00) != 0)
				throw new IllegalArgumentException("Invalid param");
		}
		// For triangles and quads, a colour mode (0x400 or 0x800) cannot be combined with the full
		// 0x3000 texture field, and the 0x1000 pattern on its own is refused.
		if((primitiveType == Graphics3D.PRIMITIVE_TRIANGLES) || (primitiveType == Graphics3D.PRIMITIVE_QUADS))
		{
			// 色指定とテクスチャ座標は同時に設定不可
			if(((primitiveParam & 0x400) != 0 || (primitiveParam & 0x800) != 0) && (primitiveParam & 0x3000) == 0x3000)
				throw new IllegalArgumentException("Invalid param");

			if((primitiveParam & 0x3000) == 0x1000)
				throw new IllegalArgumentException("Invalid param");
		}
		// Sprites accept exactly 0x1000 or 0x3000 with no other bits, so normal and colour bits
		// are excluded for them.
		if(primitiveType == Graphics3D.PRIMITIVE_POINT_SPRITES)
		{
			if((primitiveParam != 0x1000) && (primitiveParam != 0x3000))
				throw new IllegalArgumentException("Invalid param");
		}

		// 0x100 alone in the 0x300 normal field is invalid; 0x200 and 0x300 select the normal
		// layouts used below.
		if((primitiveParam & 0x300) == 0x100)
			throw new IllegalArgumentException("Invalid param");

		// 0x400 and 0x800 are alternative colour modes, so setting both fails.
		if((primitiveParam & 0xc00) == 0xc00)
			throw new IllegalArgumentException("Invalid param");

		// Non-sprite types cannot use 0x1000 or 0x2000 in the 0x3000 field, which leaves them 0 or
		// 0x3000.
		if((primitiveType != Graphics3D.PRIMITIVE_POINT_SPRITES) && ((primitiveParam & 0x3000) == 0x1000 || (primitiveParam & 0x3000) == 0x2000))
			throw new IllegalArgumentException("Invalid param");

		type	 = primitiveType;
		param	 = primitiveParam;
		primitiveCount = n;

		// 初期化
		int nVertexNum = 0;
		int nNormalNum = 0;
		int nColorNum = 0;
		int nTexNum = 0;
		int nSpriteNum = 0;

		// 数字を設定
		switch(type)
		{
			case Graphics3D.PRIMITIVE_POINTS:
				// 1頂点
				nVertexNum = primitiveCount*3;

				// 色の設定
				if((param & 0x400) != 0 )
					nColorNum = 1;
				else if((param & 0x800) != 0 )
					nColorNum = primitiveCount;
				break;

			case Graphics3D.PRIMITIVE_LINES:
				// 2頂点
				nVertexNum = primitiveCount*6;

				// 色の設定
				if((param & 0x400) != 0 )
					nColorNum = 1;
				else if((param & 0x800) != 0 )
					nColorNum = primitiveCount;
				break;

			// Example: TRIANGLES with n=2 and param 0x3300 gives 18 vertex ints, 18 normal ints
			// (per vertex, from 0x300), 12 texture ints (2 per vertex) and no colour array. With
			// 0x200 instead, the normals would be 2*3 = 6.
			case Graphics3D.PRIMITIVE_TRIANGLES:
				// 3頂点
				nVertexNum = primitiveCount*9;

				// 法線の設定
				if((param & 0x300) == 0x200 )
					nNormalNum = primitiveCount*3;
				else if((param & 0x300) == 0x300)
					nNormalNum = nVertexNum;

				// 色の設定
				if((param & 0x400) != 0 )
					nColorNum = 1;
				else if((param & 0x800) != 0 )
					nColorNum = primitiveCount;

				// テクスチャ座標の設定
				if((param & 0x3000) == 0x3000)
				{
					nTexNum = primitiveCount*6;
				}
				break;

			case Graphics3D.PRIMITIVE_QUADS:
				// 4頂点
				nVertexNum = primitiveCount*12;

				// 法線の設定
				if((param & 0x300) == 0x200 )
					nNormalNum = primitiveCount*3;
				else if((param & 0x300) == 0x300)
					nNormalNum = nVertexNum;

				// 色の設定
				if((param & 0x400) != 0 )
					nColorNum = 1;
				else if((param & 0x800) != 0 )
					nColorNum = primitiveCount;

				// テクスチャ座標の設定
				if((param & 0x3000) == 0x3000)
				{
					nTexNum = primitiveCount*8;
				}
				break;

			case Graphics3D.PRIMITIVE_POINT_SPRITES:
				// ポイントスプライト
				nVertexNum = primitiveCount*3;
				// 0x1000 keeps one shared block of 8 sprite ints for all primitives, while 0x3000
				// keeps 8 per primitive, for example 40 for n=5.
				if((param & 0x3000) == 0x1000)
					nSpriteNum = 8;
				else if((param & 0x3000) == 0x3000)
					nSpriteNum = primitiveCount*8;
				break;

			// Unknown types reach here only after type, param and primitiveCount were assigned,
			// but the exception leaves no usable instance.
			default:
				throw new IllegalArgumentException("Invalid type");
		}

		// 頂点
		vertexArray = new int[nVertexNum];
		for(int i = 0; i < nVertexNum; i++)
			vertexArray[i] = 0;

		// 法線
		if(nNormalNum > 0)
		{
			normalArray = new int[nNormalNum];
			for(int i = 0; i < nNormalNum; i++)
				normalArray[i] = 0;
		}

		// テクスチャ
		if(nTexNum > 0)
		{
			textureCoordArray = new int[nTexNum];
			for(int i = 0; i < nTexNum; i++)
				textureCoordArray[i] = 0;
		}

		// スプライト
		if(nSpriteNum > 0)
		{
			pointSpriteArray = new int[nSpriteNum];
			for(int i = 0; i < nSpriteNum; i++)
				pointSpriteArray[i] = 0;
		}

		// 色
		if(nColorNum > 0)
		{
			colorArray = new int[nColorNum];
			for(int i = 0; i < nColorNum; i++)
				colorArray[i] = 0;
		}
	}

	/**
	 * 設定した{@code type}の値を返します。
	 * 
	 * @return
	 *  設定された{@code type}を返します。
	 */
	public int getType()
	{
		return(type);
	}
	
	/**
	 * 設定した{@code param}の値を返します。
	 * 
	 * @return
	 *  設定された{@code param}を返します。
	 */
	public int getParam()
	{
		return(param);
	}
	 
	/**
	* 格納可能なプリミティブの数を取得します。

	* @return
	* 生成時に指定したプリミティブの数を返却します。
	*/
	public int size()
	{
		return(primitiveCount);
	}

	/**
	* 頂点の配列を取得します。
	* 
	* @return
	* ３Ｄ描画の頂点の配列
	*/
	public int[] getVertexArray()
	{
		// Returns the stored array itself, so writes by the caller change what renderPrimitives
		// will draw; the other array getters behave the same way.
		return(vertexArray);
	}

	/**
	* 法線の配列を取得します。

	* @return
	* ３Ｄ描画の法線の配列
	*/
	public int[] getNormalArray()
	{
		return(normalArray);
	}

	/**
	* 色の配列を取得します。

	* @return
	* ３Ｄ描画の色の配列
	*/
	public int[] getColorArray()
	{
		return(colorArray);
	}

	/**
	* テクスチャ座標の配列を取得します。

	* @return
	* ３Ｄ描画のテクスチャ座標の配列
	*/
	public int[] getTextureCoordArray()
	{
		return(textureCoordArray);
	}

	/**
	* ポイントスプライトの配列を取得します。

	* @return
	* ３Ｄ描画スプライトの配列
	*/
	public int[] getPointSpriteArray()
	{
		return(pointSpriteArray);
	}
}
