/*
 * Validates and runs one packet of the application data transfer sub-protocol, in which each
 * FeliCa command message is passed to the parent neutral state and answered with a response or
 * error message. checkPacket requires at least one FeliCa command, allows warnings, and requires
 * the packet to end with exactly one FINISHED message carrying device ID 0 and no data. execute
 * does not repeat those checks. It skips everything except FeliCa commands, collects one reply per
 * command into a new packet and closes that packet with a final message. A failing command calls
 * interrupt(), and execute then stops handling the remaining messages.
 */
package com.ixvano.device.felica;

/**
 * アプリケーションデータ転送プロトコルのパーサ。
 *
 */

final class TCAPApplicationDataTransferParser extends TCAPSubProtocolParser {
    /**
     *  パケットになります。 
     */
    private TCAPPacket packet = null;

    /**
     *  親ステートです 。
     */
    private TCAPNeutralState parentState = null;

    // finished
    private static final int TYPE_FINISHED = 0x00;
    
    // warning
    private static final int TYPE_WARNING = 0x01;
    
    // FeliCa-FeliCaコマンド
    private static final int TYPE_FELICA_FELICA_COMMAND = 0x0101;
    
    // FeliCa-FeliCaレスポンス
    private static final int TYPE_FELICA_FELICA_RESPONSE = 0x0102;
    
    // FeliCa-FeliCaエラー
    private static final int TYPE_FELICA_FELICA_ERROR = 0x0103;
    
    /**
     *  パーサを生成します。
     * @param packet パケット
     * @param parentState 親ステート
     */
    TCAPApplicationDataTransferParser(TCAPPacket packet, TCAPNeutralState parentState) {
        this.packet = packet;
        this.parentState = parentState;
    }
    
    /**
     *  パケット内の全てのメッセージを実行します。 
     * @return メッセージを処理した結果のパケットです
     * @throws OnlineException データ転送に失敗したときに送出されます
     */
    TCAPPacket execute() throws OnlineException {
        TCAPPacket resultPacket = new TCAPPacket(4);

        TCAPMessage[] messages = packet.getMessages();
        // The loop condition tests isInterrupted() before every message, so once
        // handleFelicaCommand has called interrupt(), no further messages are processed. The
        // parent's cancellationCheck runs at the start of each pass.
        for (int i = 0; !isInterrupted() && i < messages.length; i++) {
            parentState.cancellationCheck();
            TCAPMessage message = messages[i];
            //加工処理
            int type = ((message.getExtension() & 0xFF) << 8) | (message.getType() & 0xFF);
            switch (type) {
            case TYPE_FELICA_FELICA_COMMAND:
                resultPacket.addMessage(handleFelicaCommand(message));
                break;
            // FINISHED, WARNING and any other type produce no reply message.
            case TYPE_FINISHED:
            case TYPE_WARNING:
            default:
            }
        }
        // This message is appended even when the loop stopped early, so the result always ends
        // with a message built from zero arguments.
        resultPacket.addMessage(new TCAPMessage(0, 0, 0));
        return resultPacket;
    }
    
    /**
     * FeliCaコマンドを実行します。<br>
     * 実際の処理は親ステートに依頼します。
     * @param message メッセージ
     * @return 処理結果のメッセージです
     */
    private TCAPMessage handleFelicaCommand(TCAPMessage message) {
        TCAPMessage resultMessage = null;
        try {
            byte[] data = message.getData();

            // 先頭バイトは長さ(自身を含む)
            int len = data[0] & 0xFF;

            byte[] cmdData = new byte[len - 1];
            System.arraycopy(data, 1, cmdData, 0, cmdData.length);

            byte[] result = parentState.felicaCommand(cmdData);

            // The reply is framed the same way, so a 10-byte result becomes 11 bytes with 11 in
            // the first byte.
            byte[] resultData = new byte[result.length + 1];
            resultData[0] = (byte) (result.length + 1);
            System.arraycopy(result, 0, resultData, 1, result.length);

            resultMessage = new TCAPMessage(1, 1, TYPE_FELICA_FELICA_RESPONSE, resultData);
        } catch (Exception e) {
            resultMessage = new TCAPMessage(1, 1, TYPE_FELICA_FELICA_ERROR);
            interrupt();
        }
        return resultMessage;
    }
    
    //---------------------------------- packet check ----------------------------------

    /**
     *  パケット内の全てのメッセージをチェックします。<br> 
     * 各メッセージの種類、順序、DeviceID、データをチェックします。<br> 
     * パケットはFINISHEDメッセージで終わり、その前にFeliCaコマンドが必要です。
     * 
     * @throws TCAPException 無効なパケットです
     */
    void checkPacket() throws TCAPException {
        TCAPMessage[] messages = packet.getMessages();
        // messageType records the last significant message: -1 before any command, then the
        // command type, then FINISHED. Warnings leave it unchanged.
        int messageType = -1;

        for (int i = 0; i < messages.length; i++) {
            // Any message after FINISHED, even a warning, is an order error.
            if (messageType == TYPE_FINISHED) {
                throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
            }
            TCAPMessage message = messages[i];

            int type = ((message.getExtension() & 0xFF) << 8) | (message.getType() & 0xFF);
            switch (type) {
            case TYPE_FINISHED:
                // Device ID and data are checked before order, so a malformed FINISHED reports
                // that problem rather than an order error. A packet such as [WARNING, FINISHED]
                // fails on the next check because no command came first.
                checkFinished(message);
                if (messageType == -1) {
                     throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
                }
                messageType = TYPE_FINISHED;
                break;
            case TYPE_WARNING:
                checkWarning(message);
                break;
            case TYPE_FELICA_FELICA_COMMAND:
                checkFelicaCommand(message);
                messageType = TYPE_FELICA_FELICA_COMMAND;
                break;
            default:
                // The detail string packs the extension, a constant, the type and both device ID
                // bytes, so the rejected message can be identified.
                throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
                        Utilities.bytesToString(new byte[] { (byte) (message.getExtension() & 0xFF),
                                4, (byte) (message.getType() & 0xFF),
                                (byte) ((message.getDeviceID() >> 8) & 0xFF),
                                (byte) (message.getDeviceID() & 0xFF) }));
            }
        }
        // Rejects an empty packet, and also one whose last significant message is a command, such
        // as [COMMAND] with no FINISHED.
        if (messageType != TYPE_FINISHED) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
        }
    }

    // ---------------------------------------------------------
    /**
     *  FINISHEDメッセージのDeviceID、データをチェックします。
     * 
     * @param message メッセージ
     * @throws TCAPException 無効なメッセージです
     */
    private void checkFinished(TCAPMessage message) throws TCAPException {
        if (message.getDeviceID() != 0x00) {
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
                    Utilities.bytesToString(new byte[] { (byte) (message.getExtension() & 0xFF),
                            4, (byte) (message.getType() & 0xFF),
                            (byte) ((message.getDeviceID() >> 8) & 0xFF),
                            (byte) (message.getDeviceID() & 0xFF) }));
        }
        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }
    /**
     *  WARNINGメッセージのDeviceIDをチェックします。
     * 
     * @param message メッセージ
     * @throws TCAPException 無効なメッセージです
     */
    private void checkWarning(TCAPMessage message) throws TCAPException {
        if (message.getDeviceID() != 0x00) {
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
                    Utilities.bytesToString(new byte[] { (byte) (message.getExtension() & 0xFF),
                            4, (byte) (message.getType() & 0xFF),
                            (byte) ((message.getDeviceID() >> 8) & 0xFF),
                            (byte) (message.getDeviceID() & 0xFF) }));
        }
    }
    /**
     * FeliCaコマンドメッセージのDeviceIDとデータをチェックします。
     * 
     * @param message メッセージ
     * @throws TCAPException 無効なメッセージです
     */
    private void checkFelicaCommand(TCAPMessage message) throws TCAPException {

        int id = message.getDeviceID();
        byte[] data = message.getData();

        // Commands must carry device ID 1, unlike FINISHED and WARNING, which need 0.
        if (id != 1) {
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
                    Utilities.bytesToString(new byte[] { (byte) (message.getExtension() & 0xFF),
                            4, (byte) (message.getType() & 0xFF),
                            (byte) ((message.getDeviceID() >> 8) & 0xFF),
                            (byte) (message.getDeviceID() & 0xFF) }));
        }
        // dataがない場合はエラー
        if (data == null || data.length == 0) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }
}
