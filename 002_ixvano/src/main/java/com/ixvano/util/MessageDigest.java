/*
 * Computes MD5 or SHA-1 digests by passing a native state value, param, through every call.
 * getInstance picks the algorithm and resets; each update hands param and the bytes to the native
 * routine and stores the value it returns; digest reads the result from param and then resets.
 * Every public operation branches on the algorithm string, so the name stored in getInstance
 * decides which native family the object uses for its whole life. Partial-array forms copy their
 * slice into a fresh array and delegate to the whole-array forms.
 */
package com.ixvano.util;

/**
 * メッセージダイジェスト.
 */
public class MessageDigest {
    /**
     * メッセージダイジェストのインスタンスを生成する.
     *
     * @param algorithm アルゴリズム
     * @return メッセージダイジェストのインスタンス
     * @throws IllegalArgumentException
     * 未サポートのアルゴリズム
     * @throws NullPointerException
     * algorithmがnull
     */
    public static MessageDigest getInstance(String algorithm) {
        // Null is rejected before instantiate, so no native object is made for it.
        if (algorithm == null) {
            throw new NullPointerException();
        }
        // The object comes from the native side rather than the private constructor, and its
        // algorithm is still unset here, so reset has to wait until one of the two names has been
        // stored.
        MessageDigest md = instantiate();
        // Matching is exact and case-sensitive: "MD5" and "SHA-1" are accepted, while "md5" or
        // "SHA1" reach the exception.
        if (algorithm.equals(ALGORITHM_MD5)) {
            md.algorithm = ALGORITHM_MD5;
        } else if (algorithm.equals(ALGORITHM_SHA1)) {
            md.algorithm = ALGORITHM_SHA1;
        } else {
            throw new IllegalArgumentException("Unsupported algorithm");
        }
        // reset gives param its initial native state, which update and digest rely on.
        md.reset();

        return md;
    }

    /**
     * データ更新.
     *
     * @param data 更新データ
     */
    public void update(byte data) {
        // A single byte is wrapped in a one-element array so that it takes the same path as an
        // array update.
        byte[] dataArray = { data };
        update(dataArray);
    }

    /**
     * データ更新.
     *
     * @param data   更新データ
     * @param offset データ更新の開始位置
     * @param length 更新するデータ数
     * @throws NullPointerException
     * dataがnull
     * @throws ArrayIndexOutOfBoundsException
     * offsetの値が負
     * @throws ArrayIndexOutOfBoundsException
     * lengthの値が負
     * @throws ArrayIndexOutOfBoundsException
     * offsetとlengthの和がdataの長さより大きい
     */
    public void update(byte[] data, int offset, int length) {
        byte[] dataArray = null;
        if (data == null) {
            throw new NullPointerException();
        }
        if (offset < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Together these checks keep the slice inside data; for a 10-byte array, offset 8 with
        // length 3 sums to 11 and is refused.
        if (offset + length > data.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The slice is copied into its own array; for offset 2 and length 3, dataArray holds
        // data[2], data[3] and data[4]. A length of 0 passes an empty array on.
        dataArray = new byte[length];
        for (int i = 0, j = offset; j < offset + length; i++, j++) {
            dataArray[i] = data[j];
        }
        update(dataArray);
    }

    /**
     * データ更新.
     *
     * @param data 更新データ
     * @throws NullPointerException
     * dataがnull
     */
    public void update(byte[] data) {
        if (data == null) {
            throw new NullPointerException();
        }
        // Kept only so that toString can tell whether data has been added since the last reset.
        lastUpdateData = data;
        if (algorithm.equals(ALGORITHM_MD5)) {
            // The native call takes the current state and returns the state to keep, and storing
            // it back is what lets successive updates accumulate.
            param = updateMD5(param, data, data.length);
        } else if (algorithm.equals(ALGORITHM_SHA1)) {
            param = updateSHA1(param, data, data.length);
        } else {
            throw new IllegalArgumentException("Unsupported algorithm");
        }
    }
   
    /**
     * ダイジェスト値の取得.
     * 取得後にリセットする。
     *
     * @return ダイジェスト値
     */
    public byte[] digest() {
        // The finally block resets the state even when the native call or the algorithm check
        // throws, so the next use starts from an empty message.
        try {
            if (algorithm.equals(ALGORITHM_MD5)) {
                digest = digestMD5(param);
            } else if (algorithm.equals(ALGORITHM_SHA1)) {
                digest = digestSHA1(param);
            } else {
                throw new IllegalArgumentException("Unsupported algorithm");
            }

            // The returned array is the one the digest field refers to; the reset that follows
            // only drops the field, not the caller's reference.
            return digest;
        } finally {
            reset();
        }
    }

    /**
     * 記録先バイト配列のバッファを指定し、ダイジェスト値を得る.
     * 指定のバッファ長がメッセージダイジェストの長さより短い場合は
     * 例外とする。
     * @param data   ダイジェスト値の記録先のバイト配列
     * @param offset dataの書き込み開始位置
     * @param length 前記バイト配列に対して確保されたサイズ
     * @return バッファに記録したデータの長さ
     * @throws NullPointerException
     * dataがnull
     * @throws ArrayIndexOutOfBoundsException
     * offsetの値が負
     * @throws ArrayIndexOutOfBoundsException
     * lengthの値が負
     * @throws ArrayIndexOutOfBoundsException
     * offsetとlengthの和がdataの長さより大きい
     * @throws ArrayIndexOutOfBoundsException
     * lengthがメッセージダイジェストの長さより短い
     */
    public int digest(byte[] data, int offset, int length) {
        byte[] dataArray = null;
        if (data == null) {
            throw new NullPointerException();
        }
        if (offset < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (offset + length > data.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The digest is taken here, which also resets the object, before its length is compared
        // with the room the caller gave.
        dataArray = digest();
        // A null result from the native routine is reported as zero bytes written.
        if (dataArray == null) {
            return 0;
        }
        if (length < dataArray.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Only dataArray.length bytes are written, even when length is larger; an MD5 digest
        // written at offset 4 fills data[4] to data[19] and returns 16.
        int i = 0;
        for (int j = offset; j < offset + dataArray.length; i++, j++) {
            data[j] = dataArray[i];
        }
        return i;
    }

    /**
     * パラメータdataでデータを追加し、ダイジェスト値を得る.
     *
     * @param data 更新データ
     * @return ダイジェスト値
     * @throws NullPointerException
     * dataがnull
     */
    public byte[] digest(byte[] data) {
        // Works as update(data) followed by digest(), so a null array throws before any digest is
        // taken and the state is left as it was.
        update(data);
        return digest();
    }

    /**
     * ダイジェストのリセット.
     */
    public void reset() {
        // Clearing lastUpdateData returns toString to the "<initialized>" text.
        digest = null;
        lastUpdateData = null;
        if (algorithm.equals(ALGORITHM_MD5)) {
            param = resetMD5(param);
        } else if (algorithm.equals(ALGORITHM_SHA1)) {
            param = resetSHA1(param);
        } else {
            throw new IllegalArgumentException("Unsupported algorithm");
        }
    }

    /**
     * プリントのための文字列表示.
     *
     * @return オブジェクト状態の文字列
     */
    public String toString() {
        if (lastUpdateData == null) {
            return new String(getAlgorithm() + " Message Digest, " + "<initialized>");
        } else {
            return new String(getAlgorithm() + " Message Digest, " + "<There is updating data>");
        }
    }

    /**
     * Digest長を取得.
     *
     * @return Digestのオクテット数
     */
    public final int getDigestLength() {
        // Lengths are in bytes: 16 for MD5 and 20 for SHA-1, while any other algorithm string
        // gives 0.
        int len = 0;
        if (algorithm.equals(ALGORITHM_MD5)) {
            len = LENGTH_MD5;
        } else if (algorithm.equals(ALGORITHM_SHA1)) {
            len = LENGTH_SHA1;
        }

        return len;
    }

    /**
     * digestのアルゴリズムを取得.
     *
     * @return digest のアルゴリズム
     */
    public final String getAlgorithm() {
        return algorithm;
    }

    /**
     * Digestの一致検証.
     *
     * @param digestA 比較対象のバイト配列
     * @param digestB 比較対象のバイト配列
     * @return 2つのDigestが一致すれば true、不一致ならfalse
     * @throws NullPointerException
     * digestAがnull
     * @throws NullPointerException
     * digestBがnull
     */
    public static boolean isEqual(byte[] digestA, byte[] digestB) {
        if (digestA == null) {
            throw new NullPointerException();
        }
        if (digestB == null) {
            throw new NullPointerException();
        }
        // The native compare gets both arrays with their lengths; a result of 1 means they differ,
        // and any other result is taken as equal.
        if (isEqual0(digestA.length, digestA, digestB.length, digestB) == 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The reset and update natives take the current state and return the next one to store in
     * param; the digest natives read it and return the digest bytes.
     */
    private static native int resetMD5(int param);
    private static native int resetSHA1(int param);
    private static native int updateMD5(int param, byte[] data, int len);
    private static native int updateSHA1(int param, byte[] data, int len);
    private static native byte[] digestMD5(int param);
    private static native byte[] digestSHA1(int param);
    private static native int isEqual0(int lenA, byte[] digestA, int lenB, byte[] digestB);
    private static native MessageDigest instantiate();

    /**
     * Private, so instances come only from getInstance.
     */
    private MessageDigest() {
    }

    private static final String ALGORITHM_MD5 = "MD5";
    private static final String ALGORITHM_SHA1 = "SHA-1";
    private static final int LENGTH_MD5 = 16;
    private static final int LENGTH_SHA1 = 20;
    private Object finalizer;
    private String algorithm = null;
    /**
     * Native state passed through the MD5 or SHA-1 calls; it stays 0 until the first reset.
     */
    private int param = 0;
    private byte[] digest = null;
    private byte[] lastUpdateData = null;
}
