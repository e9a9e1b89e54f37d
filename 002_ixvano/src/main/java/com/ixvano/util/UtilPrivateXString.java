package com.ixvano.util;

import com.ixvano.lang.XString;

/**
 * Application に非公開/非対応の XString を非公開/非対応の util パッケージの実装で参照する
 */
final class UtilPrivateXString {
    
    /**
     * 非公開/非対応 XString の獲得値を String で返す</br>
     * 設定値が null の場合は null を返す
     * @param str 非公開/非対応 XString
     * @return XString が保持する String 値
     */
    static String loadXStringValue(XString str) {
        // A null XString maps to null instead of reaching the native reader.
        if(str == null) {
            return null;
        }
        return loadXStringValue0(str);
    }

    private static native String loadXStringValue0(XString str);
    private static final int IS_CAPSULED = 1;
}
