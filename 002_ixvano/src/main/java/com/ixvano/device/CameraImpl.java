/*
 * Holds the settings and the list of captured image names for each camera, and hands capture and
 * image reading to native methods. getCamera builds one instance per device index, up to the
 * native device count. setImageSize and setAttribute store the values that takePicture prints, and
 * only the shot mode is passed to the native capture. takePicture fills the name list that
 * getImageLength, getImage and getInputStream read by index. A frame image must match the current
 * picture size, so setImageSize drops it, and disposeImages clears both the frame and the list.
 */
package com.ixvano.device;

import com.ixvano.system.InterruptedOperationException;
import com.ixvano.ui.Image;
import com.ixvano.ui.MediaImage;
import com.ixvano.ui.MediaManager;
import com.ixvano.ui.UIException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

class CameraImpl extends Camera {
	/**
	 * Frame to overlay on still pictures; null means no frame. Reset by setImageSize and
	 * disposeImages.
	 */
	private MediaImage frameImage = null;
	/**
	 * Supported picture sizes as {width, height} pairs. They are also reported as frame sizes, and
	 * the first pair is the default picture size.
	 */
	private static final int[][] AVAILABLE_SIZES = { {  288, 352}, 
    		                                         {  120, 120},
    		                                         {  144, 144}};
	/**
	 * Continuous-shot mode. It is the only setting passed to takePicture0.
	 */
	private int shot;
	private int quality;
	private int sound;
	private int frame;
	/**
	 * Fixed at 5 by the constructor and only reported through getAttribute(DEV_CONTINUOUS_IMAGES).
	 */
	private final int continuousImages;
	/**
	 * Names returned by the last takePicture, in shot order. A position in this Vector is the
	 * image ID used by the index-taking getters.
	 */
	private Vector imageFiles;
	/**
	 * Sized once, at class initialisation, from the native device count. Slots stay null until
	 * getCamera first asks for that index.
	 */
	private static CameraImpl[] device = new CameraImpl[getDevices()];
	private int pictureWidth = AVAILABLE_SIZES[0][0];
	private int pictureHeight = AVAILABLE_SIZES[0][1];
	
	protected CameraImpl() {
		continuousImages = 5;
		imageFiles = new Vector();
		shot = ATTR_CONTINUOUS_SHOT_OFF;
		quality = ATTR_QUALITY_STANDARD;
		frame = ATTR_FRAME_ON;
		// Works out to 127 * 100 / 127 = 100. It is only reported, never sent to native code.
		sound = ATTR_VOLUME_MAX * 100 / 127;
	}
	/**
	 * device配列のindex番目（get用）にnullだった場合はnewしている
	 * 
	 * @param index
	 * @return カメラの情報
	 */
	public static Camera getCamera(int index) {
		// Any index outside 0 to device.length - 1 is rejected, which includes every index when
		// the native count is zero.
		if (index < 0 || index >= device.length) {
			throw new IllegalArgumentException("Invalid camera id");
		}
		// Creates the camera lazily, so repeated calls with the same index return the same
		// instance and its settings.
		if (device[index] == null) {
			device[index] = new CameraImpl();
		}
		return device[index];
	}
	/**
	 * カメラで静止画像を撮影する。
	 * 静止画像の大きさはsetImageSizeで指定する
	 * 
	 * 撮影終了まで制御は戻らない
	 * @throws InterruptedOperationException		撮影が途中で中止された場合（例えば、カメラ起動後、お終いキーで取り消された場合）
	 * 												 
	 */
	public void takePicture() throws InterruptedOperationException {
		String[] names;

		// Images from any earlier shot are dropped before capture, so a call that fails or is
		// interrupted leaves the list empty.
		imageFiles.removeAllElements();
		// The frame is checked again here because it was accepted earlier and may no longer be
		// usable.
		if (frameImage != null) {
			try {
				if(isUse(frameImage.getImage())==false) {
					throw new UIException(UIException.ILLEGAL_STATE,
					"Media image is not usable");
				}
			}catch (Exception e) {
				// Any failure while checking, including the UIException thrown just above, is
				// reported as the same ILLEGAL_STATE UIException.
				throw new UIException(UIException.ILLEGAL_STATE,
				"Media image is not usable");
			}
		}
		printAttribute();
		names = takePicture0(shot);
		// A null array leaves zero images, and null entries are skipped, so indices stay
		// contiguous from 0.
		if(names!=null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i] != null) {
					imageFiles.addElement(names[i]);
				}
			}
		}
	}
	
	/**
	 * カメラで動画を撮影する。 録画終了まで制御は帰らない。
	 * 
	 * @throws InterruptedOperationException		撮影が途中で中止された場合（例えば、カメラ起動後、お終いキーで取り消された場合）
	 *
	 */
	public void takeMovie() throws InterruptedOperationException {
		throw new com.ixvano.lang.UnsupportedOperationException();
	}
	
	/**
	 * 現在取り貯めている静止画像の枚数を取得する。
	 * @return 取り貯めている静止画像の枚数
	 */
	public int getNumberOfImages() {
		// Counts the stored names, so it is 0 before the first takePicture and after
		// disposeImages.
		return imageFiles.size();
	}
	
	/**
	 * 静止画像データ領域の画像のサイズを取得する。
	 * @param index 画像ID（撮影された順番を示すindex）
	 * @return 静止画像バイナリ部のバイトサイズ
	 */
	public long getImageLength(int index) {
		// An index outside the stored names makes Vector.elementAt throw before the native call is
		// made.
		return getImageLength0((String) imageFiles.elementAt(index));
	}
	
	/**
	 * 最大静止画サイズを取得する。常に未定義(0)を返す。
	 * 
	 * @see #getAvailablePictureSizes()
	 * @return 最大静止画像サイズ
	 */
	public long getMaxImageLength() {
		return 0L;
	}

	/**
	 * 静止画像をMediaImage形式で取得する。
	 * 
	 * @param index 画像ID（撮影された順番を示すindex）
	 * @return MediaImage オブジェクト
	 */
	public MediaImage getImage(int index) {
		String name = (String) imageFiles.elementAt(index);
		MediaImage mediaImage = null;
		try {
			// The stored name is read through the "camera:" connection scheme.
			DataInputStream in = Connector.openDataInputStream("camera:" + name);
			mediaImage = MediaManager.getImage(in);
		} catch (Exception e) {
			// An open or decode failure is printed, and the method then returns null instead of
			// throwing.
			e.printStackTrace();
		}
		
		return mediaImage;
	}

	/**
	 * フレーム画像を設定する。
	 * 
	 * @param image フレーム画像
	 */
	public void setFrameImage(MediaImage image) {
		// Passing null removes the frame without any checks.
		if (image == null) {
			frameImage = image;
			return;
		}
		try {
			// Any exception here, or a false result from isUse, becomes an ILLEGAL_STATE
			// UIException.
			if(isUse(image.getImage())==false) {
				throw new UIException(UIException.ILLEGAL_STATE,
				"Media image is not usable");
			}
		}
		catch (Exception e) {
			throw new UIException(UIException.ILLEGAL_STATE,
			"Media image is not usable");
		}
		isFrame(image.getImage());
		
		// The frame must exactly match the current picture size. For example, with the default
		// 288x352, a 120x120 frame is rejected with status 4 and the old frame is kept.
		if (image.getWidth() != pictureWidth || image.getHeight() != pictureHeight) {
			throw new UIException(4, "Media image width or height is not fit");
		} else {
			frameImage = image;
		}
	}
	
	/**
	 * 静止画像データ記憶領域上のバイナリデータを読みだすためのInputStreamを取得する。
	 * 
	 * @param index 画像ID（撮影された順番を示すindex）
	 * @return 静止画像の入力ストリーム
	 */
	public InputStream getInputStream(int index) {
		// Reads the whole image into memory through getImageData and wraps the array, so the
		// stream does no further native reads.
		byte[] buf = getImageData((String) imageFiles.elementAt(index));
		return new ByteArrayInputStream(buf);
	}
	
	/**
	 * 撮影した静止画像のデータを破棄する。
	 * 
	 */
	public void disposeImages() {
		// Only the Java-side references are dropped here; the picture size and the attributes are
		// kept.
		frameImage = null;
		imageFiles.removeAllElements();
	}

	/**
	 * 静止画像サイズを設定する。
	 * 
	 * @param width 幅
	 * @param height 高さ
	 * @exception IllegalArgumentException 幅または高さが0以下の場合
	 * @see #getAvailablePictureSizes()
	 */
	public void setImageSize(int width, int height) {
		int beforeIdx = -1;
		boolean found = false;

		// Zero or negative sizes are rejected before any state changes.
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Width or height is zero/negative");
		}

		// Clears the frame because it may no longer match the new picture size required by
		// setFrameImage.
		frameImage = null;

		/* 指定サイズを収められるサイズのうち小さいものを選ぶ */
		for (int i = 0; i < AVAILABLE_SIZES.length; i++) {
			// Only sizes that can hold the request are considered. For 100x100 all three sizes
			// fit; index 0 is taken first, then 120x120 replaces it, and 144x144 does not, giving
			// 120x120. For 130x130 the result is 144x144.
			if (AVAILABLE_SIZES[i][0] >= width && AVAILABLE_SIZES[i][1] >= height) {
				if (!found) {
					beforeIdx = i;
					found = true;
				} else {
					if (AVAILABLE_SIZES[beforeIdx][0] <= AVAILABLE_SIZES[i][0]
							&& AVAILABLE_SIZES[beforeIdx][1] <= AVAILABLE_SIZES[i][0]) {
						continue;
					} else {
						beforeIdx = i;
					}
				}
			}
		}

		// When no size can hold the request, for example a width of 300, the largest area wins:
		// 288x352 (101376) over 144x144 (20736) and 120x120 (14400).
		if (!found) {
			/* 最大の静止画像サイズを設定する */
			long size = 0;
			int idx = 0;
			for (int i = 0; i < AVAILABLE_SIZES.length; i++) {
				if (size < AVAILABLE_SIZES[i][0] * AVAILABLE_SIZES[i][1]) {
					size = AVAILABLE_SIZES[i][0] * AVAILABLE_SIZES[i][1];
					idx = i;
				}
			}
			pictureWidth = AVAILABLE_SIZES[idx][0];
			pictureHeight = AVAILABLE_SIZES[idx][1];
		} else {
			pictureWidth = AVAILABLE_SIZES[beforeIdx][0];
			pictureHeight = AVAILABLE_SIZES[beforeIdx][1];
		}
	}
	
	/**
	 * 静止画像サイズ一覧を取得する。
	 * 
	 * @return 設定可能な静止画像サイズ（幅と高さを示すintの2次元配列）
	 */
	public int[][] getAvailablePictureSizes() {
		// Returns fresh arrays so that callers cannot change AVAILABLE_SIZES.
		int[][] result = new int[AVAILABLE_SIZES.length][];
		for(int i = 0;i <AVAILABLE_SIZES.length; i++) {
			result[i] = new int[2];
			result[i][0] = AVAILABLE_SIZES[i][0];
			result[i][1] = AVAILABLE_SIZES[i][1];
		}
		return result;
	}
	
	/**
	 * フレーム画像サイズ一覧を取得する。
	 * 
	 * @return 設定可能なフレーム画像サイズ（幅と高さを示すintの2次元配列）
	 */
	public int[][] getAvailableFrameSizes() {
		// Frame sizes are the same list as picture sizes, copied in the same way.
		int[][] result = new int[AVAILABLE_SIZES.length][];
		for(int i = 0;i <AVAILABLE_SIZES.length; i++) {
			result[i] = new int[2];
			result[i][0] = AVAILABLE_SIZES[i][0];
			result[i][1] = AVAILABLE_SIZES[i][1];
		}
		return result;
		
	}
	
	/**
	 * 動画サイズ一覧を取得する。動画は未対応のため常にnullを返す。
	 * 
	 * @return 設定可能な動画サイズ（幅と高さを示すintの2次元配列）
	 */
	public int[][] getAvailableMovieSizes() {
		// Callers must handle null rather than an empty array.
		return null;
	}

	/**
	 * 指定したデバイス属性が利用可能かを取得する。
	 * 
	 * @param key デバイス属性
	 * @return 指定されたデバイス属性が用可能な場合はtrue、そうでない場合はfalse
	 * @see #setAttribute(int,int)
	 * @see #getAttribute(int)
	 */
	public boolean isAvailable(int key) {
		
		// Only continuous shot and quality can be set, so only they report true; sound, image
		// count and frame keys are read-only.
		switch (key) {
		case Camera.DEV_CONTINUOUS_SHOT:
		case Camera.DEV_QUALITY:
			return true;
		}
		return false;
	}

	/**
	 * デバイスの属性を設定する。
	 * 
	 * @param key デバイス属性キー
	 * @param value デバイス属性値
	 * @exception IllegalArgumentException 
	 *            連続撮影設定または撮像素子設定で値が不正な場合
	 */
	public void setAttribute(int key, int value) {
		// Keys other than continuous shot and quality fall through and are ignored without an
		// exception.
		switch (key) {
		case Camera.DEV_CONTINUOUS_SHOT:
			if (value == Camera.ATTR_CONTINUOUS_SHOT_ON
					|| value == Camera.ATTR_CONTINUOUS_SHOT_OFF) {
				shot = value;
			} else {
				throw new IllegalArgumentException("Invalid attribute value");
			}
			break;
		case Camera.DEV_QUALITY:
			if (value == Camera.ATTR_QUALITY_LOW
					|| value == Camera.ATTR_QUALITY_HIGH
					|| value == Camera.ATTR_QUALITY_STANDARD) {
				quality = value;
			} else {
				throw new IllegalArgumentException("Invalid attribute value");
			}
			break;
		}
	}
	
	/**
	 * デバイスの属性を読み出す。
	 * 
	 * @param key デバイス属性キー
	 * @return デバイス属性値
	 */
	public int getAttribute(int key) {
		// -1 is returned for any key not listed below.
		int ret = -1;
		switch (key) {
		case Camera.DEV_CONTINUOUS_SHOT:
			ret = shot;
			break;
		case Camera.DEV_QUALITY:
			ret = quality;
			break;
		case Camera.DEV_SOUND:
			ret = sound;
			break;
		case Camera.DEV_CONTINUOUS_IMAGES:
			ret = continuousImages;
			break;
		case Camera.DEV_FRAME_SHOT:
			ret = frame;
			break;
		}
		
		return ret;
	}

	/**
	 * Writes the current settings to standard output before each capture. Any quality value that
	 * is not HIGH or STANDARD is printed as LOW.
	 */
	private void printAttribute() {
		System.out.println("########## Camera - takePicture() Parameter ##########");
		System.out.print("Picture Width         : ");
		System.out.println(pictureWidth);
		System.out.print("Picture Height        : ");
		System.out.println(pictureHeight);
		System.out.print("DEV_CONTINUOUS_SHOT   : ");
		if (shot == Camera.ATTR_CONTINUOUS_SHOT_ON) {
			System.out.println("ATTR_CONTINUOUS_SHOT_ON");
		} else {
			System.out.println("ATTR_CONTINUOUS_SHOT_OFF");
		}
		System.out.print("DEV_QUALITY           : ");
		if (quality == Camera.ATTR_QUALITY_HIGH) {
			System.out.println("ATTR_QUALITY_HIGH");
		} else if(quality == Camera.ATTR_QUALITY_STANDARD) {
			System.out.println("ATTR_QUALITY_STANDARD");
		} else {
			System.out.println("ATTR_QUALITY_LOW");
		}
		System.out.print("DEV_SOUND             : ");
		System.out.println(sound);
		System.out.print("DEV_FRAME_SHOT        : ");
		if (frame == Camera.ATTR_FRAME_ON) {
			System.out.println("ATTR_FRAME_ON");
		} else {
			System.out.println("ATTR_FRAME_OFF");
		}
		System.out.print("DEV_CONTINUOUS_IMAGES : ");
		System.out.println(continuousImages);
		System.out.println("##########     Camera - End of Parameter    ##########");
	}

	private static native int getDevices();

	private native static String[] takePicture0(int shot);

	private native static String takeMovie0();

	/**
	 * Used by takePicture and setFrameImage to check whether the frame image can be used.
	 */
	private native static boolean isUse(Image frame);
	private native static boolean isFrame(Image frame);

	private native static int getImageLength0(String name);

	private native static int getMaxImageLength0();

	/**
	 * Returns the whole image as bytes for getInputStream.
	 */
	private native static byte[] getImageData(String name);

}
