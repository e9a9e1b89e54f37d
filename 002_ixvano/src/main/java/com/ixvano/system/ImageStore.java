package com.ixvano.system;

import com.ixvano.ui.IApplication;
import com.ixvano.ui.MediaImage;
import com.ixvano.ui.MediaManager;
import com.ixvano.ui.UIException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ImageStore {

  static {
    init();
  }

  private MediaImage mi;

  private int id;

  private ImageStore(int id, MediaImage mi) {
    // id
    this.id = id;
    // mediaImage
    this.mi = mi;
  }

  /**
   * 同梱の Image-Store 画面に移行し、ユーザが選択したエントリを取得します。
   * 
   * @return 選択されたエントリに対応するイメージストア。エントリが選択されなかった場合は <code>null</code>
   * @throws InterruptedOperationException
   *           中断されたときの exception
   * @throws IllegalStateException
   *           ilet mode時、もしくは非活性化状態で呼ばれたときの exception
   */
  public static ImageStore selectEntry()
      throws InterruptedOperationException {
    // ilet時、または非活性化状態で呼ばれた場合例外発生
    if (IApplication.getCurrentApp()
        .getLaunchType() == IApplication.LAUNCHED_AS_ILET) {
      throw new com.ixvano.lang.IllegalStateException("Called in ilet mode");
    }
    if (IApplication.getCurrentApp()
        .getLaunchType() == IApplication.LAUNCHED_AS_CONCIERGE) {
      // 非活性化状態をチェック
      if (getMAppState() == 1) {
        throw new com.ixvano.lang.IllegalStateException(
            "Called in deactivation state");
      }
    }
    if (!isAccessUserInfo()) {
      throw new SecurityException("AccessUserInfo key not allowed in ADF");
    }

    // jniより、エントリのイメージid取得
    int id = selectEntry0();
    // Any non-positive id from the native selection is treated as no selection.
    if (id <= 0)
      return null;

    // jniより、イメージデータ取得
    MediaImage mi = MediaManager.getImage(getImageData(id));
    return new ImageStore(id, mi);
  }

  /**
   * エントリIDで選択されたエントリのイメージストアを取得します。
   * 
   * @param id ID
   * @return エントリに対応する ImageStore object
   * @throws StoreException
   *           指定されたIDのイメージデータが取得できない場合
   */
  public static ImageStore getEntry(int id)
      throws StoreException {
    // Unlike selectEntry and addEntry, getEntry does not check the deactivation state.
    if (IApplication.getCurrentApp()
        .getLaunchType() == IApplication.LAUNCHED_AS_ILET) {
      throw new com.ixvano.lang.IllegalStateException("Called in ilet mode");
    }
    if (!isAccessUserInfo()) {
      throw new SecurityException("AccessUserInfo key not allowed in ADF");
    }
    byte[] imageData = getImageData(id);

    // Missing image data is reported as StoreException code 2 rather than as a null return.
    if (imageData == null) {
      throw new StoreException(StoreException.NOT_FOUND, "Illegal image id");
    }

    MediaImage mi = MediaManager.getImage(imageData);
    return new ImageStore(id, mi);
  }

  /**
   * 指定された MediaImage をイメージストアに登録します。
   * 
   * @param image
   *          ImageStore に登録される MediaImage オブジェクト
   * @return 登録されたイメージストア エントリID
   * @throws InterruptedOperationException
   *           中断されたときの例外
   * @throws SecurityException
   *           ADFで AccessUserInfo キーが許可されていない場合
   * @throws UIException
   *           MediaImage オブジェクトが使用できない状態であった場合
   * @throws IllegalStateException
   *           ilet mode時、もしくは非活性化状態で呼ばれた場合
   * @throws NullPointerException
   *           image が null のときの exception
   * @see #addEntry(MediaImage, boolean)
   */
  public static int addEntry(MediaImage image)
      throws InterruptedOperationException {
    int launchType = IApplication.getCurrentApp().getLaunchType();
    if (launchType == 9) {
      throw new com.ixvano.lang.IllegalStateException("Called in ilet mode");
    }
    if (launchType == 3) {
      // 非活性化状態をチェック
      if (getMAppState() == 1) {
        throw new com.ixvano.lang.IllegalStateException(
            "Called in deactivation state");
      }

    }
    // The checks run in a fixed order: launch state, then null, then usability, then permission. A
    // null image with a denied permission therefore throws NullPointerException.
    if (image == null) {
      throw new NullPointerException();
    }
    if (!isUse(image)) {
      throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
    }
    if (!isAccessUserInfo()) {
      throw new SecurityException("AccessUserInfo key not allowed in ADF");
    }
    // The image is not passed to the native registration call; only isUse receives it.
    return addEntry0();
  }

  /**
   * 指定された MediaImage オブジェクトの登録。
   * 
   * @param image
   *          ImageStore に登録される MediaImage オブジェクト
   * @param exclusive
   *          排他登録の指定(標準出力に出力するのみで、登録処理には使用しない)
   * @return 登録されたイメージストア エントリID
   * @throws InterruptedOperationException
   *           中断されたときの例外
   * @see #addEntry(MediaImage)
   */
  public static int addEntry(MediaImage image, boolean exclusive)
      throws InterruptedOperationException {
    // exclusive is only printed and has no effect on registration.
    System.out.println("exclusive:"+exclusive);
    return addEntry(image);
  }

  /**
   * ImageStoreエントリのID。
   * 
   * @return 選択されたエントリの ID
   */
  public int getId() {
    return id;
  }

  /**
   * ストアより選択されたイメージのMediaImageを取得します。
   * 
   * @return MediaImage object
   */
  public MediaImage getImage() {
    return mi;
  }

  /**
   * イメージストアより選択されたイメージ入力ストリームを取得します。
   * 
   * @return イメージ入力ストリーム InputStream
   */
  public InputStream getInputStream() {
    // The image data is fetched again on every call, so each call returns a new stream over the
    // current stored data.
    byte[] imageData = getImageData(this.id);

    return new ByteArrayInputStream(imageData);
  }

  private static native boolean init();

  private static native int getMAppState();

  /**
   * MediaImageオブジェクトがユーザーストアに登録できる状態か否かを調べ、結果をbooleanで返す。
   */
  private static native boolean isUse(MediaImage image);

  /**
   * ADFでAccessUserInfoキーが許可されているかを調べ、boolean値で結果を返す。
   */
  private static native boolean isAccessUserInfo();

  /** mediaImage登録 */
  private static native int addEntry0();

  /** image選択 */
  private static native int selectEntry0();

  private static native byte[] getImageData(int mId);

}
