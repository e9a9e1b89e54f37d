/*
 * Holds a purse record made of a purse value, a cashback value, six bytes of user data and an exec
 * ID, and converts it to and from a 16-byte block. The byte-array constructor reads bytes 0-3 and
 * 4-7 as little-endian unsigned values, copies bytes 8-13 as user data and reads bytes 14-15 as a
 * big-endian exec ID. getBytes writes the same fields back to the same positions. The accessors
 * pass straight through to PurseData, which stores the values.
 */
package com.ixvano.device.felica;

/**
 * ダイレクトチャージ対応のPaSSモード用のデータを表現する電子マネー情報クラスです。
 */

public final class PurseDirectData extends PurseData {

    /**
     * 初期値を指定して生成します。
     * @param purseData 残金・ポイント代入
     * @param cashbackData 積算ポイント代入
     * @param userData ユーザーデータのbyte配列を指定
     * @param execID Direct charge時に見せるexec ID
     */
    public PurseDirectData(long purseData, long cashbackData, byte[] userData, int execID) {
        super(3);
        setUserData(userData);
        setPurseData(purseData);
        setCashbackData(cashbackData);
        setExecID(execID);
    }

    /**
     * 16バイトのバイナリ表現から生成します。16バイトに満たない部分は0として扱います。
     * @param data バイナリ表現
     * @throws NullPointerException data がnullである場合。
     */
    PurseDirectData(byte[] data) {
        super(3);
        if (data == null) {
            throw new NullPointerException();
        }
        // Decoding works on a zero-filled 16-byte copy, so a short input decodes as if padded with
        // zeros and bytes past index 15 are ignored.
        byte[] bytes = new byte[16];

        if (data.length < 16) {
            System.arraycopy(data, 0, bytes, 0, data.length);
            for (int i = data.length; i < 16; i++) {
                bytes[i] = 0x00;
            }
        } else {
            System.arraycopy(data, 0, bytes, 0, 16);
        }
        // バイト0-3: 残金情報(リトルエンディアン)
        long tmp = 0;
        // Walks from the highest byte down and shifts left at each step. For bytes 10 27 00 00
        // (hex), tmp becomes 0, 0, 0x27 and then 0x2710, which is 10000. The & 0xFF keeps each
        // byte unsigned, so the result lies in 0..4294967295.
        for (int i = 3; i >= 0; i--) {
            tmp = tmp << 8;
            tmp += (bytes[i] & 0xFF);
        }
        setPurseData(tmp);
        // バイト4-7: キャッシュバック情報(リトルエンディアン)
        tmp = 0;
        for (int i = 7; i >= 4; i--) {
            tmp = tmp << 8;
            tmp += (bytes[i] & 0xFF);
        }
        setCashbackData(tmp);

        // Exactly six bytes, 8 through 13, are taken as user data.
        byte userdata[] = new byte[6];
        System.arraycopy(bytes, 8, userdata, 0, 6);
        setUserData(userdata);

        // バイト14-15: exec ID(ビッグエンディアン)
        int e;
        // Byte 14 is the high byte, so bytes 01 02 give 0x0102, which is 258.
        e = ((bytes[14] & 0xFF) << 8);
        e += (bytes[15] & 0xFF);
        setExecID(e);
    }

    /**
     * 残金情報を返します。
     * @return 残金情報
     */
    public long getPurseData() {
        return super.getPurseData();
    }

    /**
     * 残金情報を設定します。
     * @param value 設定する値。
     */
    public void setPurseData(long value) {
        super.setPurseData(value);
    }

    /**
     * キャッシュバック情報を設定します。
     * @param value 設定する値。
     */
    public void setCashbackData(long value) {
        super.setCashbackData(value);
    }

    /**
     * キャッシュバック情報を返します。
     * @return キャッシュバック情報
     */
    public long getCashbackData() {
        return super.getCashbackData();
    }

    /**
     * ユーザーデータを返します。
     * @return ユーザーデータ
     */
    public byte[] getUserData() {
        return super.getUserData();
    }

    /**
     * ユーザーデータを設定します。
     * @param b ユーザーデータ
     */
    public void setUserData(byte[] b) {
        super.setUserData(b);
    }

    /**
     * このFelicaDataのバイナリ表現を返します。
     * @return この値のバイト配列表現。
     */
    byte[] getBytes() {
        byte bytes[] = new byte[16];

        long tmp;

        tmp = getPurseData();
        // Only the low 32 bits of each value are written, least significant byte first, mirroring
        // the decoding loop; any higher bits are dropped.
        for (int i = 0; i <= 3; i++) {
            bytes[i] = (byte) (tmp & 0xFF);
            tmp = tmp >>> 8;
        }
        tmp = getCashbackData();
        for (int i = 4; i <= 7; i++) {
            bytes[i] = (byte) (tmp & 0xFF);
            tmp = tmp >>> 8;
        }
        // getUserData must hold at least six bytes here, or System.arraycopy throws
        // IndexOutOfBoundsException; only the first six bytes are copied.
        System.arraycopy(getUserData(), 0, bytes, 8, 6);
        tmp = getExecID();
        // The exec ID is written big-endian, high byte at 14 and low byte at 15, so only its low
        // 16 bits survive.
        bytes[14] = (byte) (tmp >>> 8);
        bytes[15] = (byte) tmp;

        return bytes;
    }

}
