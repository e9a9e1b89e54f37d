/*
 * Exposes a native phone call and a lookup of two system properties, turning each property key
 * into a small integer code for the native side.
 */
package com.ixvano.util;

import com.ixvano.lang.XString;

/**
 * 電話ユーティリティ.
 */
public class Phone {
    /**
     * 端末IDプロパティのキー名.
     */
    public static final String TERMINAL_ID = "terminal-id";

    /**
     * 電話をかけるAPI.
     * @param phoneNumber 電話番号
     */
    public static final native void call(String phoneNumber);
    
    /**
     * 電話をかけるAPI.
     * @param phoneNumber 電話番号
     * @throws NullPointerException
     * phoneNumberがnull
     */
    public static final void call(XString phoneNumber) {
        if (phoneNumber == null) {
            throw new NullPointerException();
        }

        // Because of the null check above, UtilPrivateXString gets a non-null value here, and the
        // String form is called with the text the XString holds.
        call(UtilPrivateXString.loadXStringValue(phoneNumber));
    }

    /**
     * システムに関するプロパティの値を返す.
     * @param key プロパティのキー
     * @return プロパティの値
     */
    public static final String getProperty(String key) {
        // Keys become native codes: null gives -2, "" gives -1, "terminal-id" gives 0, "user-id"
        // gives 1 and any other key gives -3. What each code returns is left to getProperty0.
        int param;
        if(key == null) {
            param = -2;
        } else if (key.length() == 0) {
            param = -1;
        } else if (key.equals(TERMINAL_ID)) {
            param = NATIVE_TERMINAL_ID;
        } else if (key.equals(USER_ID)) {
            param = NATIVE_USER_ID;
        } else {
            // unknown key
            param = -3;
        }
        return getProperty0(param);
    }

    /**
     * ユーザ ID プロパティのキー名.
     */
    public static final String USER_ID = "user-id";
    
    private static native String getProperty0(int param);

    private Phone() {
    }

    private static final int NATIVE_TERMINAL_ID = 0;
    private static final int NATIVE_USER_ID = 1;
}
