package com.ixvano.ui;

import com.ixvano.lang.XString;

/**
 * Application に非公開/非対応の XString を非公開/非対応の ui パッケージの実装で参照する
 */
final class UiPrivateXString {
    private static final int IS_CAPSULED = 1;
    
    /**
     * 非公開/非対応 XString の獲得値を String で返す</br>
     * 設定値が null の場合は null を返す
     * @param str 非公開/非対応 XString
     * @return XString が保持する String 値
     */
    static String loadXStringValue(XString str) {
        // A null XString maps to null instead of reaching the native reader.
        if (str == null) {
            return null;
        }
        return loadXStringValue0(str);
    }

    /**
     * 非公開/非対応 XString に String を設定する<br/>
     * 非公開/非対応 XString と String のいずれかが null の場合は何もしない
     * @param xstr 非公開/非対応 XString
     * @param str String
     */
    static void saveXStringValue(XString xstr, String str) {
        // Either argument being null makes this a silent no-op, not an exception.
        if (xstr == null || str == null) {
            return;
        }
        saveXStringValue0(xstr, str);
    }

    static XString createXString() {
        return instantiate();
    }

    static boolean isCapsuledGraphics(Graphics graphics) {
        if (graphics == null) {
            return false;
        }
        // Only a native result equal to IS_CAPSULED counts as capsuled; any other value, like a
        // null graphics, yields false.
        return isCapsuledGraphics0(graphics) == IS_CAPSULED;
    }

    static boolean isCapsuledImage(Image image) {
        if (image == null) {
            return false;
        }
        // Only a native result equal to IS_CAPSULED counts; a null image is never reported as
        // capsuled.
        return isCapsuledImage0(image) == IS_CAPSULED;
    }

    static void terminateByForce(String stacktrace) {
        // The log is written before termination so the stack trace is recorded while the runtime
        // is still alive.
        writeSecurityLog(stacktrace);
        terminateByForce0();
    }

    static void writeSecurityLog(String message) {
        byte[] logMessage = null;
        // Null and empty messages both reach the native side as a null array, so no zero-length
        // array is ever passed.
        if (message != null && message.length() != 0) {
            logMessage = message.getBytes();
        }
        writeSecurityLog0(logMessage);
    }

    private static native String loadXStringValue0(XString str);
    private static native void saveXStringValue0(XString str, String val);
    private static native XString instantiate();
    private static native int isCapsuledGraphics0(Graphics graphics);
    private static native int isCapsuledImage0(Image image);
    private static native void terminateByForce0();
    private static native void writeSecurityLog0(byte[] message);
}
