/*
 * Ordered list of TCAP packets backed by a Vector. It is filled by addPacket and read by index, in
 * insertion order.
 */
package com.ixvano.device.felica;

import java.util.Vector;

/**
 * 送受信されるパケットの並びを保持するクラスです。
 */
final class TCAPDataTransferProtocol {
    /**
     *  パケットの一覧です。 
     */
    private Vector packets = null;
    
    /**
     * 空のデータ転送プロトコルを生成します。
     */
    TCAPDataTransferProtocol() {
        packets = new Vector();
    }
    
    //---------------------------------- dataTransferProtocol ----------------------------------
    
    /**
     *  パケットを追加します。
     *
     * @param data パケット 
     */
    void addPacket(TCAPPacket data) {
        packets.addElement(data);
    }
    
    /**
     * パケットを返します。
     *
     * @param index インデックス 
     * @return パケット 
     */
    TCAPPacket getPacket(int index) {
        // An index at or past the end throws here. A negative index is left to Vector.elementAt,
        // which also throws ArrayIndexOutOfBoundsException.
        if (packets.size() <= index) {
            throw new ArrayIndexOutOfBoundsException(); 
        }
        return (TCAPPacket) packets.elementAt(index);
    }
    
    /**
     * パケット数を返します。
     *
     * @return パケット数 
     */
    int getSize() {
        return packets.size();
    }
    
    /**
     * 全てのパケットを削除します。
     */
    void removeAllElements() {
        packets.removeAllElements();
    }
}
