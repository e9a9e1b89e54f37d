package com.ixvano.device;

import com.ixvano.system.InterruptedOperationException;
import com.ixvano.ui.MediaImage;

import java.io.InputStream;

/**
 * 本クラスは、camera デバイスの機能をオブジェクトとして表現する。
 *
 */
public class Camera {
	/**
	 * 連続撮影設定
	 */
	public final static int DEV_CONTINUOUS_SHOT = 0;
	
	/**
	 * カメラはシングルショットモード
	 */
	public final static int ATTR_CONTINUOUS_SHOT_OFF = 0;
	
	/**
	 * カメラは連続ショットモード 
	 */
	public final static int ATTR_CONTINUOUS_SHOT_ON = 1;
	
	/**
	 * 撮影時の撮像素子設定
	 */
	public final static int DEV_QUALITY = 1;
	
	/**
	 * 撮影時の撮像素子設定は、高精度で撮影
	 */
	public final static int ATTR_QUALITY_HIGH = 0;
	
	/**
	 *撮影時の撮像素子設定は、標準で撮影 
	 */
	public final static int ATTR_QUALITY_STANDARD = 1;
	
	/**
	 *撮影時の撮像素子設定は、低精度で撮影 
	 */
	public final static int ATTR_QUALITY_LOW = 2;
	
	/**
	 * 撮影時の動画音声設定
	 */
	public final static int DEV_SOUND = 2;
	
	/**
	 *動画音声設定で指定可能な最小値 
	 */
	public final static int ATTR_VOLUME_MIN = 0;
	
	/**
	 * 動画音声設定で指定可能な最大値
	 */
	public final static int ATTR_VOLUME_MAX = 127;
	/**
	 *１度の撮影で撮り貯めることができる静止画像の最大枚数
	 */
	public final static int DEV_CONTINUOUS_IMAGES = 3;
	
	/**
	 * 静止画像の撮影時にフレーム画像合成設定する
	 */
	public final static int DEV_FRAME_SHOT = 4;
	
	/**
	 * 静止画像の撮影時にフレーム画像合成しない
	 */
	public final static int ATTR_FRAME_OFF = 0;
	
	/**
	 * 静止画像の撮影時にフレーム画像合成する
	 */
	public final static int ATTR_FRAME_ON = 1;
	
	/**
	 * コンストラクタ
	 */
	protected Camera() {
	}
	
	/**
	 *カメラデバイスを示す Camera オブジェクトを取得する。
	 *@param index カメラデバイス識別子
	 *@return Camera オブジェクト
	 *@throws IllegalArgumentException index が不正な場合
	 */
	public static Camera getCamera(int index){
		// Every call goes to CameraImpl, which keeps one instance per index, so repeated calls
		// with the same index return the same object.
		return CameraImpl.getCamera(index);
	}
	
	/**
	 *カメラで動画を撮影する。 
	 * @throws InterruptedOperationException	取消された場合
	 *@see #setAttribute(int,int)
	 */
	public void takeMovie()throws InterruptedOperationException {
		// The base class only declares the API; every method here throws, so callers must get an
		// instance through getCamera.
		throw new RuntimeException();
	}
	
	/**
	 * カメラで静止画像を撮影する。
	 * @throws InterruptedOperationException	取消された場合
	 *@see #setImageSize(int,int)
	 */
	public void takePicture()throws InterruptedOperationException {
		// Takes effect only through a subclass override, such as the one in CameraImpl.
		throw new RuntimeException();
	}
	
	/**
	 *静止画像撮影時に重ね合わせるフレーム画像を設定する。 
	 @param image フレーム画像
	 */
	public void setFrameImage(MediaImage image) {
		throw new RuntimeException();
	}
	
	/**
	 * 静止画像情報を取得する。 
	 * @return 静止画像サイズ設定値（幅と高さを示す int の2次元配列）
	 */
	public int[][] getAvailablePictureSizes() {
		// Callers receive width and height pairs; the sizes passed to setImageSize are checked
		// against this list.
		throw new RuntimeException();
	}
	
	/**
	 *フレーム画像情報を取得する。 
	 * @return フレーム画像サイズ 設定値（幅と高さを示す int の2次元配列）
	 */
	public int[][] getAvailableFrameSizes() {
		throw new RuntimeException();
	}
	
	/**
	 * 撮影した静止画像の枚数を取得する。 
	 * @return 撮影した静止画像の枚数 
	 */
	public int getNumberOfImages() {
		throw new RuntimeException();
	}
	
	/**
	 * 動画サイズ情報を取得する。 
	 * @return 動画サイズ情報（幅と高さを示す int の2次元配列）
	 */
	public int[][] getAvailableMovieSizes() {
		throw new RuntimeException();
	}

	/**
	 * 静止画像のバイナリイメージサイズを取得する。 
	 * @param index 静止画像データ記憶領域上の画像ID（takeMovie/takePictureで撮影された順番を示すindex）
	 * @return 静止画像バイナリ部のバイトサイズ
	 */
	public long getImageLength(int index) {
		// The index counts the images of the last shot, in the order they were taken.
		throw new RuntimeException();
	}

	/**
	 * 静止画像サイズを設定する。 
	 * @param width 幅 
	 * @param height 高さ 
	 * @throws IllegalArgumentException 設定可能でないサイズを指定した場合 
	 * @see #getAvailablePictureSizes()
	 */
	public void setImageSize(int width, int height) {
		throw new RuntimeException();
	}
	
	/**
	 * 最大静止画像サイズを取得する。 
	 * @return 最大静止画像サイズ
	 * @see #getAvailablePictureSizes()
	 */
	public long getMaxImageLength() {
		throw new RuntimeException();
	}

	/**
	 * 撮影した静止画像へのアクセスを提供する。 
	 * @param index 画像ID（撮影された順番を示すindex）
	 * @return MediaImage オブジェクト
	 */
	public MediaImage getImage(int index) {
		throw new RuntimeException();
	}
	
	/**
	 * 静止画像データ領域からバイナリデータを読みだすための InputStreamを取得する。
	 * @param index 画像ID（撮影された順番を示すindex）
	 * @return 静止画像の入力ストリーム
	 */
	public InputStream getInputStream(int index) {
		throw new RuntimeException();
	}

	/**
	 * 撮影したすべての静止画像のデータを破棄する。
	 */
	public void disposeImages() {
		throw new RuntimeException();
	}
	
	/**
	 * 指定したデバイス属性が利用可能かを取得する。 
	 * @param attr デバイス属性 
	 * @return 指定されたデバイス属性が用可能な場合は true、そうでない場合はfalse 
	 * @see #setAttribute(int,int)
	 * @see #getAttribute(int)
	 */
	public boolean isAvailable(int attr) {
		throw new RuntimeException();
	}
	
	/**
	 *デバイスの属性を設定する。 
	 *@param key デバイス属性キー 
	 * @param value デバイス属性値 
	 *@throws IllegalArgumentException 指定したkeyが不正の場合やvalueが不正の場合
	 */
	public void setAttribute(int key, int value) {
		// Keys are the DEV_ constants, values the matching ATTR_ constants.
		throw new RuntimeException();
	}
	
	/**
	 * デバイスの属性を取得する。 
	 * @param key デバイス属性キー 
	 * @return デバイス属性値、指定したキーが不正の場合は unsupported である事を示す -1 を返す
	 */
	public int getAttribute(int key) {
		// A key it does not know gives -1 rather than an exception.
		throw new RuntimeException();
	}
}
