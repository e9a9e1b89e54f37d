/*
 * Wraps a 16-bit service code, validates it and splits it into a 6-bit type in the low bits and a
 * service number in the bits above. It also carries an order number set by its owner and a running
 * count of blocks attached through add and detached through remove. getBytes emits the code in
 * little-endian order. The TYPE constants list every type value that setServiceCode accepts, and
 * ReadParameters compares against some of them.
 */
package com.ixvano.device.felica;

/**
 * サービス種類等のデータを表すクラス。
 */

final class Service {

    /**
     * エリア。
     */
    static final byte TYPE_AREA = 0x00;
    
    /**
     * サブエリアがないエリア。
     */
    static final byte TYPE_AREA_NO_SUB = 0x01;

    /**
     * ランダムR/W。
     */
    static final byte TYPE_RANDOM_READ_WRITE = 0x08;

    /**
     * ランダムR/Wで、鍵保護なし。
     */
    static final byte TYPE_RANDOM_READ_WRITE_NO_SECURITY = 0x09;

    /**
     * ランダムR/O。
     */
    static final byte TYPE_RANDOM_READ_ONLY = 0x0a;

    /**
     * ランダムR/Oで、鍵保護なし。
     */
    static final byte TYPE_RANDOM_READ_ONLY_NO_SECURITY = 0x0b;

    /**
     * サイクリックR/W。
     */
    static final byte TYPE_CYCLIC_READ_WRITE = 0x0c;

    /**
     * サイクリックR/Wで、鍵保護なし。
     */
    static final byte TYPE_CYCLIC_READ_WRITE_NO_SECURITY = 0x0d;

    /**
     * サイクリックR/O。
     */
    static final byte TYPE_CYCLIC_READ_ONLY = 0x0e;

    /**
     * サイクリックR/Oで、鍵保護なし。
     */
    static final byte TYPE_CYCLIC_READ_ONLY_NO_SECURITY = 0x0f;

    /**
     * Purseサービスで値をダイレクト入力するようなType。
     */
    static final byte TYPE_PURSE_DIRECT = 0x10;
    /**
     * Purseサービスで値をダイレクト入力するようなType（Purseサービスで鍵保護なし）。 
     */
    static final byte TYPE_PURSE_DIRECT_NO_SECURITY = 0x11;
    /**
     * Purseサービスでキャッシュバックで入力するようなType。
     */
    static final byte TYPE_PURSE_CASHBACK_DECREMENT = 0x12;
    /**
     * Purseサービスでキャッシュバックで入力するようなType（Purseサービスで鍵保護なし）。
     */
    static final byte TYPE_PURSE_CASHBACK_DECREMENT_NO_SECURITY = 0x13;
    /**
     * Purseサービスで減算方向のみに操作可能なType。
     */
    static final byte TYPE_PURSE_DECREMENT_ONLY = 0x14;
    /**
     * Purseサービスで減算方向のみに操作可能なType（Purseサービスで鍵保護なし）。
     */
    static final byte TYPE_PURSE_DECREMENT_ONLY_NO_SECURITY = 0x15;
    /**
     * PurseのRead専用Type。
     */
    static final byte TYPE_PURSE_READ_ONLY = 0x16;
    /**
     * PurseのRead専用Type（Purseサービスで鍵保護なし）。
     */
    static final byte TYPE_PURSE_READ_ONLY_NO_SECURITY = 0x17;
    
    /**
     * PINで制御する鍵をもつエリア。
     */
    static final byte TYPE_PIN_AREA = 0x20;
    
    /**
     * サブエリアがないPINで制御する鍵をもつエリア。
     */
    static final byte TYPE_PIN_AREA_NO_SUB = 0x21;
    
    /**
     * ランダムR/W(PINで制御する鍵)
     */
    static final byte TYPE_PIN_RANDOM_READ_WRITE = 0x28;

    /**
     * ランダムR/W(PINで制御する鍵をもつ、鍵保護なし)
     */
    static final byte TYPE_PIN_RANDOM_READ_WRITE_NO_SECURITY = 0x29;

    /**
     * ランダムR/O(PINで制御する鍵)。
     */
    static final byte TYPE_PIN_RANDOM_READ_ONLY = 0x2a;

    /**
     * ランダムR/O(PINで制御する鍵をもつ、鍵保護なし)。
     */
    static final byte TYPE_PIN_RANDOM_READ_ONLY_NO_SECURITY = 0x2b;

    /**
     * サイクリックR/W(PINで制御する鍵)。
     */
    static final byte TYPE_PIN_CYCLIC_READ_WRITE = 0x2c;

    /**
     * サイクリックR/W(PINで制御する鍵をもつ、鍵保護なし)。
     */
    static final byte TYPE_PIN_CYCLIC_READ_WRITE_NO_SECURITY = 0x2d;

    /**
     * サイクリックR/O(PINで制御する鍵)。
     */
    static final byte TYPE_PIN_CYCLIC_READ_ONLY = 0x2e;

    /**
     * サイクリックR/O(PINで制御する鍵をもつ、鍵保護なし)。
     */
    static final byte TYPE_PIN_CYCLIC_READ_ONLY_NO_SECURITY = 0x2f;

    /**
     * Purseサービスで値をダイレクト入力するようなType。
     */
    static final byte TYPE_PIN_PURSE_DIRECT = 0x30;
    
    /**
     * Purseサービスで値をダイレクト入力するようなType（Purseサービスで鍵保護なし）。
     */
    static final byte TYPE_PIN_PURSE_DIRECT_NO_SECURITY = 0x31;
    
    /**
     * Purseサービスでキャッシュバックで入力するようなType。
     */
    static final byte TYPE_PIN_PURSE_CASHBACK_DECREMENT = 0x32;
    
    /**
     * Purseサービスでキャッシュバックで入力するようなType（Purseサービスで鍵保護なし）。
     */
    static final byte TYPE_PIN_PURSE_CASHBACK_DECREMENT_NO_SECURITY = 0x33;
    
    /**
     * Purseサービスで減算方向のみに操作可能なType。
     */
    static final byte TYPE_PIN_PURSE_DECREMENT_ONLY = 0x34;
    
    /**
     * Purseサービスで減算方向のみに操作可能なType（Purseサービスで鍵保護なし）。
     */
    static final byte TYPE_PIN_PURSE_DECREMENT_ONLY_NO_SECURITY = 0x35;
    
    /**
     * PINで制御するPurseのRead専用Type。
     */
    static final byte TYPE_PIN_PURSE_READ_ONLY = 0x36;
    
    /**
     * PINで制御するPurseのRead専用Type（Purseサービスで鍵保護なし）。
     */
    static final byte TYPE_PIN_PURSE_READ_ONLY_NO_SECURITY = 0x37;
    
    /** このサービスのservice code。 */
    private int serviceCode;
    
    /** サービス番号順序。 */
    private int order;

    /** All blocks count in service. */
    private int blockSize = 0;
    
    /**
     * サービスを生成する。
     * @param serviceCode サービスコード
     */
    Service(int serviceCode) {
        // The constructor goes through setServiceCode, so a constructed Service holds a code that
        // passed the range and type checks. A bad code makes the constructor throw
        // IllegalArgumentException.
        setServiceCode(serviceCode);
    }

    /**
     * サービスコード設定。
     * @param serviceCode サービスコード
     * @throws IllegalArgumentException サービスコードが0以上65535以下でないとき、または無効なサービス種別のとき。
     */
    void setServiceCode(int serviceCode) {
        // Rejects anything outside 0..0xFFFF, the range that getBytes can represent in two bytes.
        if (serviceCode < 0 || 0xffff < serviceCode) {
            throw new IllegalArgumentException("Invalid service code");
        }
        // The low six bits are the type. For 0x090F this gives 0x0F, a cyclic read-only type
        // without key protection, and the service number is 0x090F >>> 6 = 36.
        byte type = (byte) (serviceCode & 0x3F);

        // Only the 36 listed type values pass. Gaps such as 0x02 to 0x07, 0x18 to 0x1F, 0x22 to
        // 0x27 and 0x38 to 0x3F fall through to the exception.
        switch (type) {
        case TYPE_AREA:
        case TYPE_AREA_NO_SUB:
        case TYPE_RANDOM_READ_WRITE:
        case TYPE_RANDOM_READ_WRITE_NO_SECURITY:
        case TYPE_RANDOM_READ_ONLY:
        case TYPE_RANDOM_READ_ONLY_NO_SECURITY:
        case TYPE_CYCLIC_READ_WRITE:
        case TYPE_CYCLIC_READ_WRITE_NO_SECURITY:
        case TYPE_CYCLIC_READ_ONLY:
        case TYPE_CYCLIC_READ_ONLY_NO_SECURITY:
        case TYPE_PURSE_DIRECT:
        case TYPE_PURSE_DIRECT_NO_SECURITY:
        case TYPE_PURSE_CASHBACK_DECREMENT:
        case TYPE_PURSE_CASHBACK_DECREMENT_NO_SECURITY:
        case TYPE_PURSE_DECREMENT_ONLY:
        case TYPE_PURSE_DECREMENT_ONLY_NO_SECURITY:
        case TYPE_PURSE_READ_ONLY:
        case TYPE_PURSE_READ_ONLY_NO_SECURITY:
        case TYPE_PIN_AREA:
        case TYPE_PIN_AREA_NO_SUB:
        case TYPE_PIN_RANDOM_READ_WRITE:
        case TYPE_PIN_RANDOM_READ_WRITE_NO_SECURITY:
        case TYPE_PIN_RANDOM_READ_ONLY:
        case TYPE_PIN_RANDOM_READ_ONLY_NO_SECURITY:
        case TYPE_PIN_CYCLIC_READ_WRITE:
        case TYPE_PIN_CYCLIC_READ_WRITE_NO_SECURITY:
        case TYPE_PIN_CYCLIC_READ_ONLY:
        case TYPE_PIN_CYCLIC_READ_ONLY_NO_SECURITY:
        case TYPE_PIN_PURSE_DIRECT:
        case TYPE_PIN_PURSE_DIRECT_NO_SECURITY:
        case TYPE_PIN_PURSE_CASHBACK_DECREMENT:
        case TYPE_PIN_PURSE_CASHBACK_DECREMENT_NO_SECURITY:
        case TYPE_PIN_PURSE_DECREMENT_ONLY:
        case TYPE_PIN_PURSE_DECREMENT_ONLY_NO_SECURITY:
        case TYPE_PIN_PURSE_READ_ONLY:
        case TYPE_PIN_PURSE_READ_ONLY_NO_SECURITY:
            break;
        default:
            throw new IllegalArgumentException("Invalid service code");
        }
        
        // The code is assigned only after both checks pass, so a rejected code leaves the previous
        // value in place.
        this.serviceCode = serviceCode;
    }

    /**
     * サービスコードを返す。
     * @return serviceCode サービスコード
     */
    int getServiceCode() {
        return serviceCode;
    }

    /**
     * サービスタイプを返す。
     * @return serviceType サービスタイプ
     */
    int getType() {
        // Uses the same mask as setServiceCode, so the result is always one of the accepted type
        // values.
        return getServiceCode() & 0x3F;
    }

    /**
     * サービス番号を取得する。
     * @return serviceNo サービス番号
     */
    int getNo() {
        // The unsigned shift drops the six type bits; since the code is at most 0xFFFF, the number
        // ranges from 0 to 1023.
        return getServiceCode() >>> 6;
    }

    /**
     * このオブジェクトの順序を示す整数を取得します。
     * @return オブジェクト順序番号
     */
    int getOrder() {
        // order is stored as given and is not interpreted anywhere in this class.
        return order;
    }

    /**
     * このオブジェクトの順序を示す整数を設定します。
     * @param order オブジェクト順序番号
     */
    void setOrder(int order) {
        this.order = order;
    }

    /**
     * このサービスに配下のBlockを追加する。
     * @param block このサービスに追加するBlockインスタンス
     */
    void add(Block block) {
        // Sets the block's back-reference to this service and then counts it, so each add both
        // links and counts.
        block.setService(this);
        blockSize++;
    }

    /**
     * このサービスから配下のBlockを削除する。
     * @param block このサービスから削除するBlockインスタンス
     */
    void remove(Block block) {
        // Decrements the count that add increments; nothing else changes here.
        blockSize--;
    }

    /**
     * 格納されているブロックの全ての数を取得する。
     * @return ブロック数
     */
    int getBlockSize() {
        // The result is the number of add calls minus remove calls, starting from 0.
        return blockSize;
    }

    /**
     * このクラスのバイナリ表現を返す。
     * @return serviceBytes このクラスのバイナリ表現
     */
    byte[] getBytes() {
        byte[] serviceBytes = new byte[2];
        // The code is written little-endian, low byte first, so 0x090F becomes bytes 0F 09.
        serviceBytes[0] = (byte) getServiceCode();
        serviceBytes[1] = (byte) (getServiceCode() >>> 8);

        return serviceBytes;
    }
}
