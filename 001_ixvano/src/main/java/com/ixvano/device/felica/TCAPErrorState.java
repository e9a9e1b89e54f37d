/*
 * Handles a received error packet. It requires exactly one packet, validates it and runs it
 * through a TCAPErrorParser, and forwards each error text to the handler via notifyError. phase
 * starts at PHASE_ERROR and moves to PHASE_FINISHED only after the parser's checkPacket and
 * execute both complete. check() reports the phase as STATE_ERROR or STATE_FINISHED.
 */
package com.ixvano.device.felica;

/**
 * エラー状態。
 *
 */

class TCAPErrorState extends TCAPState {
    /**
     * TCAPを操作するハンドラ。
     */
    TCAPHandler handler = null;
    
    /**
     * フェーズ。 
     */
    private int phase = 0;
    
    private static final int PHASE_ERROR = 0;
    
    private static final int PHASE_FINISHED = 1;

    // ---------------------------------- status transition ----------------------------------
    /**
     * エラーステートを生成します。
     *
     * @param handler TCAPを操作するtcapHandler
     */
    TCAPErrorState(TCAPHandler handler) {
        super(handler);
        this.handler = handler;
    }

    /**
     * エラーステートの実行です。
     *
     * @param dataTransferProtocol データ転送プロトコル
     * @return 送信すべきデータ転送プロトコルです
     * @throws OnlineException データ転送に失敗した場合に送出されます
     * @throws TCAPException TCAPの実行に失敗した場合に送出されます
     */
    TCAPDataTransferProtocol execute(TCAPDataTransferProtocol dataTransferProtocol)
            throws OnlineException, TCAPException {
        // Zero packets, or more than one, are rejected as a packet format error before any
        // parsing.
        if (dataTransferProtocol.getSize() != 1) {
            throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
        }

        return error(dataTransferProtocol);
    }

    /**
     * エラーの実行です。
     *
     * @param dataTransferProtocol データ転送プロトコル
     * @return 常にnullです
     * @throws OnlineException データ転送に失敗した場合に送出されます
     * @throws TCAPException TCAPの実行に失敗した場合に送出されます
     */
    TCAPDataTransferProtocol error(TCAPDataTransferProtocol dataTransferProtocol)
            throws OnlineException, TCAPException {
        TCAPDataTransferProtocol errorPacket = new TCAPDataTransferProtocol();
        TCAPPacket packet = dataTransferProtocol.getPacket(0);
        
        TCAPSubProtocolParser errorParser = new TCAPErrorParser(packet, this);
        // Validation runs before execute, so notifyError is reached only for a packet whose order,
        // device IDs and data already passed. A TCAPException here leaves phase at PHASE_ERROR.
        errorParser.checkPacket();
        
        TCAPPacket errorResultPacket = errorParser.execute();
        errorPacket.addPacket(errorResultPacket);
        
        // phase is set only when nothing above threw; the method returns null rather than a
        // protocol to send.
        phase = PHASE_FINISHED;
        return null;
    }

    /**
     * 現在のステートの状態を返します。
     * @return エラー処理前は3、処理後は4
     */
    int check() {
        if (phase == PHASE_ERROR) {
            return STATE_ERROR;
        }
        // PHASE_FINISHED
        return STATE_FINISHED;
    }

    /**
     * エラーを通知します。
     * @param errorMessage エラーメッセージ
     */
    void notifyError(String errorMessage) {
        // Called back by TCAPErrorParser.handleError once for each error message.
        handler.notifyError(errorMessage);
    }
}
