/*
 * Read-request parameters that queue a service code and a starting block with no data. Only
 * service types without key protection are accepted, and read access is reported for every block.
 */
package com.ixvano.device.felica;

/**
 * オフラインでデータを読み込むときに利用するパラメータです。
 */

public final class ReadParameters extends OfflineParameters {

    /**
     * 読み込み可能な最大ブロック数。
     */
    static final int MAX_READ_BLOCKS = 12;

    /**
     * ブロックデータ追加。
     * @param serviceCode 読み込むサービスコード
     * @param offset 読み込み開始ブロック
     * @return 追加結果
     */
    public int add(int serviceCode, int offset) {
        // The pair is validated before it is queued, and null is passed as the data because a read
        // carries none.
        checkParameter(serviceCode, offset);
        return super.add(serviceCode, offset, null);
    }

    /**
     * 鍵保護なしのサービス種別であることを確認します。
     * @param type サービス種別
     * @throws IllegalArgumentException 読み込み対象外のサービス種別である場合。
     */
    void checkServiceType(int type) {
        // Only the eight types 0x09, 0x0b, 0x0d, 0x0f, 0x11, 0x13, 0x15 and 0x17 pass; any other
        // value, including the key-protected and PIN types, throws.
        switch (type) {
        case Service.TYPE_RANDOM_READ_WRITE_NO_SECURITY:
        case Service.TYPE_RANDOM_READ_ONLY_NO_SECURITY:
        case Service.TYPE_CYCLIC_READ_WRITE_NO_SECURITY:
        case Service.TYPE_CYCLIC_READ_ONLY_NO_SECURITY:
        case Service.TYPE_PURSE_DIRECT_NO_SECURITY:
        case Service.TYPE_PURSE_CASHBACK_DECREMENT_NO_SECURITY:
        case Service.TYPE_PURSE_DECREMENT_ONLY_NO_SECURITY:
        case Service.TYPE_PURSE_READ_ONLY_NO_SECURITY:
            break;
        default:
            throw new IllegalArgumentException("Invalid service code");
        }
    }

    /**
     * アクセスモードを返します。
     * @param data 対象データ
     * @return アクセスモード
     */
    int getAccessMode(FelicaData data) {
        // The data argument is not consulted; every block added here is read access.
        return Block.ACCESS_MODE_READ;
    }
}
