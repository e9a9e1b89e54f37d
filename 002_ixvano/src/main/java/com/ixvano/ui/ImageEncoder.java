/*
 * Turns a pixel region of an Image or of the current Canvas into a JPEG EncodedImage through a
 * native encoder. getEncoder is the only way to get an instance, and it accepts only "JPEG".
 * setAttribute may then change the per-instance quality value that later encode calls use. Both
 * encode methods validate their arguments, read the region pixel by pixel through a Graphics into
 * packed RGB bytes with getRGBData and separateRGB, and hand those bytes to encodeJpegImage.
 * Failures during encoding surface as UIException.
 */
package com.ixvano.ui;

/**
 * ImageEncoderクラスは、JPEGエンコーダのアルゴリズムをサポートした静的メソッドを抽象化したクラスです。
 * ImageEncoderのインスタンスを直接生成することはできません。
 */
public class ImageEncoder {
    /** 指定可能な属性値(存在しない場合デフォルトの品質になります。) */
    public static final int QUALITY = 0x00;

    /** 属性値の定義(変換画像として高品質をサポートしていることを意味します。) */
    public static final int ATTR_QUALITY_HIGH = 0x00;

    /** 属性値の定義(変換画像として標準品質をサポートしていることを意味します。) */
    public static final int ATTR_QUALITY_STANDARD = 0x01;

    /** 属性値の定義(変換画像として低品質をサポートしていることを意味します。) */
    public static final int ATTR_QUALITY_LOW = 0x02;

    /**
     * Quality numbers passed to the native encoder for ATTR_QUALITY_HIGH, ATTR_QUALITY_STANDARD
     * and ATTR_QUALITY_LOW; setAttribute copies one of them into qualityValue.
     */
    private final int qualityValueHigh = 90;
    private final int qualityValueStandard = 70;
    private final int qualityValueLow = 50;
    /**
     * Quality for the next encode call. It starts at the standard value 70 and only setAttribute
     * changes it.
     */
    private int qualityValue;

    /**
     * デフォルトコンストラクタ。
     */
    private ImageEncoder() {
        qualityValue = qualityValueStandard;
    }

    /**
     * エンコードアルゴリズムに従った値を指定してImageEncoderクラスのインスタンスを得ます。
     * 本メソッドは常に同じインスタンスを返すことはなく、呼出し毎に新しいインスタンスを生成して返します。
     * @param encoding エンコードアルゴリズムとして“JPEG”を指定します。
     * @return ImageEncoderクラスのインスタンス
     * @throws UIException 指定されたアルゴリズムがサポートされていない場合にスローします。
     * @throws NullPointerException encodingがnullの場合にスローされます。
     */
    public static ImageEncoder getEncoder(String encoding)
            throws UIException, NullPointerException {
        // Only the exact, case-sensitive string "JPEG" is accepted: "jpeg" gets UIException status
        // 4, and null gets a NullPointerException.
        if (encoding != null) {
            if (encoding.equals("JPEG")) {
                return new ImageEncoder();
            } else {
                throw new UIException(4, "Unsupported encoding algorithm");
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * 指定されたImageクラスの指定部分を、指定したアルゴリズムに従ってエンコードします。
     * @param image エンコードするImageのインスタンス
     * @param x 画像の変換領域左端のx座標を指定します。
     * @param y 画像の変換領域上端のy座標を指定します。
     * @param width 画像の変換領域の幅を指定します。
     * @param height 画像の変換領域の高さを指定します。
     * @return EncodeImageインスタンス
     * @throws NullPointerException imageがnullの場合にスローされます。
     * @throws IllegalArgumentException ・x,y, width, または height の値が imageの範囲以外である場合にスローされます。
     *      <br>・imageからGraphicsを取得できない場合にスローされます。
     * @throws UIException エンコードが実行できない場合にスローします。
     */
    public EncodedImage encode(Image image, int x, int y, int width, int height)
            throws IllegalArgumentException, UIException {
        if (image == null) {
            throw new NullPointerException();
        }
        // This is checked before any access to the image, so a zero or negative size is reported
        // as such even for a disposed image. The region test below repeats the check.
        if ((width <= 0) || (height <= 0)) {
            throw new IllegalArgumentException("Width or height is zero/negative");
        }

        // An ILLEGAL_STATE failure from the capsule check is replaced by a UIException carrying
        // the "Image already disposed" message; other statuses are rethrown unchanged.
        try {
            // 完全カプセル化文字列が描画された画像はエンコードさせない
            if (UiPrivateXString.isCapsuledImage(image)) {
                UiPrivateXString.terminateByForce("完全カプセル化文字列が描画されているImageに対してEncodeを施そうとしたので強制終了します");
            }
        } catch (UIException e) {
            if (e.getStatus() == UIException.ILLEGAL_STATE) {
                throw new UIException(UIException.ILLEGAL_STATE, "Image already disposed");
            }
            throw e;
        }

        int imageWidth;
        int imageHeight;
        // The size is read before the region test because the bounds come from the image. A
        // disposed image is reported the same way as in the capsule check.
        try {
            imageWidth  = image.getWidth();
            imageHeight = image.getHeight();
        } catch (UIException e) {
            if (e.getStatus() == UIException.ILLEGAL_STATE) {
                throw new UIException(UIException.ILLEGAL_STATE, "Image already disposed");
            }
            throw e;
        }

        Graphics g;
        try {
            // Any exception from getGraphics, and also a null result, becomes
            // IllegalArgumentException, so callers see one kind of failure for images that cannot
            // supply pixels.
            g = image.getGraphics();
        } catch (Exception e) {
            throw new IllegalArgumentException("The specified image can't invoke getGraphics");
        }
        if (g == null) {
            throw new IllegalArgumentException("The specified image can't invoke getGraphics");
        }

        // The region must lie fully inside the image. For a 100x80 image, x=80 with width=20
        // passes because 80+20 is not above 100, and it covers columns 80 to 99; x=90 with
        // width=20 fails because 110 exceeds 100. This test runs after getGraphics, so an image
        // without Graphics reports that error first.
        if ((x < 0) || (x > imageWidth) || (y < 0) || (y > imageHeight)
                || (width <= 0) || (height <= 0) || ((x + width) > imageWidth) || ((y + height) > imageHeight)) {
            throw new IllegalArgumentException("The region specified is invalid");
        }

        EncodedImage encodedImage = null;
        try {
            // Pixels are gathered into a width*height*3 byte array and encoded at the current
            // qualityValue.
            encodedImage = encodeJpegImage(getRGBData(g, x, y, width, height), width, height, qualityValue);
            // Calling size() on the result makes a null return from the native encoder throw here,
            // so it is reported through the catch below instead of being returned.
            encodedImage.size();
        } catch (Throwable e) {
            // A UIException with status 2 passes through unchanged. Every other UIException, and
            // any other Throwable including errors, becomes UIException status 0.
            if (e instanceof UIException) {
                if (((UIException)e).getStatus() == 2) {
                    throw ((UIException)e);
                } else {
                    throw new UIException(0);
                }
            } else {
                throw new UIException(0);
            }
        }
        return encodedImage;
    }

    /**
     * 指定されたCanvasクラスまたはそのFrameクラスを画像化して、指定したアルゴリズムに従ってエンコードします。
     * この場合、getGraphicsで取得できる画像はCanvasの大きさと同一の大きさを持っています。
     * @param canvas エンコードするCanvasのインスタンス
     * @param x 画像の変換領域左端のx座標を指定します。
     * @param y 画像の変換領域上端のy座標を指定します。
     * @param width 画像の変換領域の幅を指定します。
     * @param height 画像の変換領域の高さを指定します。
     * @return EncodedImageインスタンス
     * @throws NullPointerException canvasがnullの場合にスローされます。
     * @throws IllegalArgumentException x、y、width または height の値が canvasの範囲の大きさ以外である場合にスローされます。
     * @throws com.ixvano.lang.UnsupportedOperationException 指定したCanvasから画像を取得するための処理が行えない場合にスローされます。
     * @throws UIException 指定したCanvasが現在アクティブになっていない場合、またはエンコードが実行できない場合にスローします。
     */
    public EncodedImage encode(Canvas canvas, int x, int y, int width, int height)
            throws IllegalArgumentException, UIException {
        if (canvas == null) {
            throw new NullPointerException();
        }

        Graphics g;
        try {
            // Unlike the Image variant, a failure to get Graphics here is reported as
            // com.ixvano.lang.UnsupportedOperationException.
            g = canvas.getGraphics();
        } catch (Exception e) {
            throw new com.ixvano.lang.UnsupportedOperationException("Type of this canvas is unsupported");
        }
        if (g == null) {
            throw new com.ixvano.lang.UnsupportedOperationException("Type of this canvas is unsupported");
        }

        // 完全カプセル化文字列が描画された画面はエンコードさせない
        if (UiPrivateXString.isCapsuledGraphics(g)) {
            UiPrivateXString.terminateByForce("完全カプセル化文字列が描画されているImageに対してEncodeを施そうとしたので強制終了します");
        }

        int canvasWidth  = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // This uses the same bounds rule as the Image variant, but one test covers both cases. A
        // positive width and height means the position or extent is out of range; otherwise the
        // size itself is reported. For example, width=0 at x=-5 gets the zero/negative message.
        if ((x < 0) || (x > canvasWidth) || (y < 0) || (y > canvasHeight)
                || (width <= 0) || (height <= 0) || ((x + width) > canvasWidth) || ((y + height) > canvasHeight)) {
            if ((width > 0) && (height > 0)) {
                throw new IllegalArgumentException("The region specified is invalid");
            }
            throw new IllegalArgumentException("Width or height is zero/negative");
        }

        // This is checked only after the region test, so a canvas that is not the current display
        // still gets region errors first.
        if (!Display.getCurrent().equals(canvas)) {
            throw new UIException(UIException.ILLEGAL_STATE, "This canvas is not current frame");
        }

        EncodedImage encodedImage = null;
        try {
            encodedImage = encodeJpegImage(getRGBData(g, x, y, width, height), width, height, qualityValue);
            encodedImage.size();
        } catch (Throwable e) {
            // Here any failure, including a UIException with status 2, becomes status 0.
            throw new UIException(0);
        }
        return encodedImage;
    }

    /**
     * 画像のエンコードに使用される属性を設定します。
     *
     * @param type 設定する属性の種類（QUALITY等）
     * @param value typeに対する設定値（ATTR_QUALITY_HIGH等） ほか
     * @throws IllegalArgumentException QUALITYに対して実装されていないvalueを指定した場合にスローされます。
     */
    public void setAttribute(int type, int value) {
        // Types other than QUALITY are ignored without error; values are checked only for QUALITY.
        if (type == QUALITY) {
            switch (value) {
            case ATTR_QUALITY_HIGH:
                qualityValue = qualityValueHigh;
                break;
            case ATTR_QUALITY_STANDARD:
                qualityValue = qualityValueStandard;
                break;
            case ATTR_QUALITY_LOW:
                qualityValue = qualityValueLow;
                break;
            default:
                throw new IllegalArgumentException("Invalid attribute value");
            }
        }
    }

    /**
     * 設定可能なアルゴリズムのうち、アプリケーションからエンコード指定が可能なアルゴリズムであるかを取得します。
     * @param type 対象アルゴリズム
     * @return アプリケーションからの指定が可能かどうか（falseなら指定は不可能）
     */
    public final boolean isAvailable(int type) {
        // Only QUALITY (0) is reported as settable.
        if (type == QUALITY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits a packed 0xRRGGBB int into red, green and blue bytes; the masks drop the bits above
     * the low 24. For 0xFF8040 the result is 0xFF, 0x80 and 0x40, stored as the signed bytes -1,
     * -128 and 64.
     */
    private byte[] separateRGB(int rgb) {
        byte[] ret = new byte[3];

        ret[0] = (byte)(((rgb & 0xFF0000) / 0x10000));
        ret[1] = (byte)(((rgb & 0x00FF00) / 0x100));
        ret[2] = (byte)(((rgb & 0x0000FF) / 0x1));
        return ret;
    }

    /**
     * Reads the region row by row, left to right, with one getRGBPixel call per pixel, writing
     * three bytes per pixel. For width 2 and height 1 the array is 6 bytes long, and the second
     * pixel's red, green and blue sit at indexes 3 to 5.
     */
    private byte[] getRGBData(Graphics g, int x, int y, int width, int height) {
        byte[] ret = new byte[width * height * 3];

        int posWork = 0;
        for (int heightCount = 0; heightCount < height; heightCount++) {
            for (int widthCount = 0; widthCount < width; widthCount++) {
                byte[] rgbData = separateRGB(g.getRGBPixel(x + widthCount, y + heightCount));
                ret[posWork++] = rgbData[0];
                ret[posWork++] = rgbData[1];
                ret[posWork++] = rgbData[2];
            }
        }
        return ret;
    }
    /**
     * Native JPEG encoder that receives the packed RGB bytes, their dimensions and the quality
     * number.
     */
    private native EncodedImage encodeJpegImage(byte[] imageData, int width, int height, int qualityValue);
}
