/*
 * Validates and processes one packet of the error sub-protocol. checkPacket enforces this order:
 * optional warnings, exactly one of the three error messages, more optional warnings, then a
 * FINISHED message. All of these need device ID 0, error data must be printable ASCII, and
 * FINISHED must carry no data. Position is tracked in lastMessageType, which the private check
 * methods both read and update and which is never reset, so a second checkPacket on the same
 * instance fails at its first message. execute forwards each error message's data as a string to
 * the parent TCAPErrorState and returns null.
 */
package com.ixvano.device.felica;

/**
 * エラープロトコルのパーサ。
 *
 */

final class TCAPErrorParser extends TCAPSubProtocolParser {
    /**
     * パケットです。
     */
    private TCAPPacket packet = null;
    
    /**
     * 親ステートです。
     */
    private TCAPErrorState parentState = null;
    
    /**
     * 最後のメッセージタイプです。 
     */
    private int lastMessageType = -1;
    
    // finished
    static final int TYPE_FINISHED = 0x00;
    
    // warning
    static final int TYPE_WARNING = 0x01;
    
    // packet_format_error
    static final int TYPE_PACKET_FORMAT_ERROR = 0x21;
    
    // illegal_state_error
    static final int TYPE_ILLEGAL_STATE_ERROR = 0x22;
    
    // unexpected_error
    static final int TYPE_UNEXPECTED_ERROR = 0x23;

    /**
     *  エラーパーサを生成します。 
     *
     * @param packet パケット
     * @param parentState 親ステート
     */
    TCAPErrorParser(TCAPPacket packet, TCAPErrorState parentState) {
        this.packet = packet;
        this.parentState = parentState;
    }
    
    /**
     *  全てのメッセージを処理します。<br> 
     * エラーメッセージを親ステートに通知します。
     *
     * @return 常にnullです。
     * @throws OnlineException TCAP実行に失敗した場合に送出されます。
     */
    TCAPPacket execute() throws OnlineException {
        TCAPMessage[] messages = packet.getMessages();
        
        for (int i = 0; i < messages.length; i++) {
            parentState.cancellationCheck();
            TCAPMessage message = messages[i];
            
            // Uses the same type encoding as the other parsers, extension as the high byte and
            // type as the low byte, so 0x00 and 0x22 give ILLEGAL_STATE_ERROR.
            int type = ((message.getExtension() & 0xFF) << 8) | (message.getType() & 0xFF);
            switch (type) {
                // All three error types are handled identically, and FINISHED, WARNING and unknown
                // types have no effect. execute does not check order itself; TCAPErrorState runs
                // checkPacket first.
                case TYPE_PACKET_FORMAT_ERROR:
                case TYPE_ILLEGAL_STATE_ERROR:
                    handleError(messages[i]);
                    break;
                    
                case TYPE_UNEXPECTED_ERROR:
                    handleError(messages[i]);
                    break;
                    
                case TYPE_FINISHED:
                case TYPE_WARNING:
                default:
                    break;
            }
        }
        return null;
    }
    
    /**
     * メッセージのデータを文字列として親ステートに通知します。
     * @param message エラーメッセージ
     */
    void handleError(TCAPMessage message) {
        // Null data becomes an empty string. Otherwise the bytes are decoded with the platform
        // default charset; after checkPacket they hold only 0x20 to 0x7E, which any
        // ASCII-compatible charset decodes as the same characters.
        String errorString = message.getData() != null ? new String(message.getData()) : ""; 
        parentState.notifyError(errorString);
    }
    
    // ---------------------------------- packet check ----------------------------------

    /**
     *  全てのメッセージをチェックします。<br> 
     * 各メッセージの種類、順序、DeviceID、データをチェックします。<br> 
     * パケットはエラーメッセージの後のFINISHEDメッセージで終わる必要があります。
     *
     * @throws TCAPException TCAPの実行に失敗した場合に送出されます。
     */
    void checkPacket() throws TCAPException {
        TCAPMessage[] messages = packet.getMessages();
        
        for (int i = 0; i < messages.length; i++) {
            
            // Once FINISHED has been accepted, any further message, warnings included, is an order
            // error.
            if (lastMessageType == TYPE_FINISHED) {
                throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
            }
            
            TCAPMessage message = messages[i];
             
            int type = ((message.getExtension() & 0xFF) << 8) | (message.getType() & 0xFF);
            // Each check method raises its own order, device ID or data error and advances
            // lastMessageType. WARNING leaves the state unchanged, so warnings may come before or
            // after the error message.
            switch (type) {
                case TYPE_FINISHED:
                    checkFinished(message);
                    break;
                    
                case TYPE_WARNING:
                    checkWarning(message);
                    break;
                    
                case TYPE_PACKET_FORMAT_ERROR:
                    checkPacketFormatError(message);
                    break;
                    
                case TYPE_ILLEGAL_STATE_ERROR:
                    checkIllegalStateError(message);
                    break;
                    
                case TYPE_UNEXPECTED_ERROR:
                    checkUnexpectedError(message);
                    break;
                    
                default:
                    // Unknown types are rejected with a detail string built from the extension, a
                    // constant, the type and both device ID bytes.
                    throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities
                            .bytesToString(
                                    new byte[] {(byte)(message.getExtension() & 0xFF), 
                                            3, (byte)(message.getType() & 0xFF), 
                                            (byte)((message.getDeviceID() >> 8) & 0xFF),
                                            (byte)(message.getDeviceID() & 0xFF)
                                    }));
            }
        }
        
        // Rejects an empty packet and any packet that stops without FINISHED, such as
        // [UNEXPECTED_ERROR, WARNING].
        if (lastMessageType != TYPE_FINISHED) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
        }
    }
     
    //---------------------------------------------------------
    /**
     *  FINISHEDメッセージの順序およびDeviceID、データをチェックします。
     *
     * @param message メッセージ
     * @throws TCAPException 無効なメッセージです
     */
    private void checkFinished(TCAPMessage message) throws TCAPException {
        // FINISHED is accepted only once an error message has been seen, so [FINISHED] alone or
        // [WARNING, FINISHED] reach the default branch. Order is checked before device ID and
        // data.
        switch (lastMessageType) {
            case TYPE_PACKET_FORMAT_ERROR:
            case TYPE_ILLEGAL_STATE_ERROR:
            case TYPE_UNEXPECTED_ERROR:
                if (message.getDeviceID() != 0x00) {
                    throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, 
                            Utilities.bytesToString(
                                    new byte[] {(byte)(message.getExtension() & 0xFF), 
                                            3, 
                                            (byte)(message.getType() & 0xFF), 
                                            (byte)((message.getDeviceID() >> 8) & 0xFF),
                                            (byte)(message.getDeviceID() & 0xFF)
                                    }));
                }
                
                if (message.getData() != null) {
                    throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
                }
                
                lastMessageType = TYPE_FINISHED;
                break;
                
            default:
                throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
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
                    Utilities.bytesToString(
                            new byte[] {(byte)(message.getExtension() & 0xFF), 
                                    3, 
                                    (byte)(message.getType() & 0xFF), 
                                    (byte)((message.getDeviceID() >> 8) & 0xFF),
                                    (byte)(message.getDeviceID() & 0xFF)
                            })); 
        }
    }
    
    /**
     *  ILLEGAL_STATE_ERRORメッセージのデータをチェックします。
     *
     * @param message メッセージ
     * @throws TCAPException 無効なメッセージです
     */
    private void checkIllegalStateError(TCAPMessage message) throws TCAPException {
        // An error message is allowed only while no significant message has been seen, so a second
        // error message gives an order error.
        if (lastMessageType != -1) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
        }
        
        if (message.getDeviceID() != 0x00) {
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, 
                    Utilities.bytesToString(
                            new byte[] {(byte)(message.getExtension() & 0xFF), 
                                    3, 
                                    (byte)(message.getType() & 0xFF), 
                                    (byte)((message.getDeviceID() >> 8) & 0xFF),
                                    (byte)(message.getDeviceID() & 0xFF)
                            }));
        }

        // Null data passes. Otherwise each byte must lie in 0x20..0x7E, so a newline 0x0A or any
        // byte of 0x7F or above is rejected.
        byte[] data = message.getData();
        if (data != null) {
            for (int i = 0, n = data.length; i < n; i++) {
                if (((data[i] & 0xFF) < 0x20) || ((data[i] & 0xFF) > 0x7E)) {
                    //印字可能なASCII文字以外を使用しています
                    throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
                }
            }
        }
        // The state is recorded only after all checks pass, so a rejected message leaves it
        // unchanged.
        lastMessageType = TYPE_ILLEGAL_STATE_ERROR;
    }
    
    /**
     * PACKET_FORMAT_ERRORメッセージのデータをチェックします。
     *
     * @param message メッセージ
     * @throws TCAPException 無効なメッセージです
     */
    private void checkPacketFormatError(TCAPMessage message) throws TCAPException {
        // Applies the same single-error order rule as the other two error types.
        if (lastMessageType != -1) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
        }
        
        if (message.getDeviceID() != 0x00) {
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, 
                    Utilities.bytesToString(
                            new byte[] {(byte)(message.getExtension() & 0xFF), 
                                    3, 
                                    (byte)(message.getType() & 0xFF), 
                                    (byte)((message.getDeviceID() >> 8) & 0xFF),
                                    (byte)(message.getDeviceID() & 0xFF)
                            }));
        }

        byte[] data = message.getData();
        if (data != null) {
            for (int i = 0, n = data.length; i < n; i++) {
                if (((data[i] & 0xFF) < 0x20) || ((data[i] & 0xFF) > 0x7E)) {
                    //印字可能なASCII文字以外を使用しています
                    throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
                }
            }
        }
        lastMessageType = TYPE_PACKET_FORMAT_ERROR;
    }

    /**
     * UNEXPECTED_ERRORメッセージのデータをチェックします。
     *
     * @param message メッセージ
     * @throws TCAPException 無効なメッセージです
     */
    private void checkUnexpectedError(TCAPMessage message) throws TCAPException {
        // Applies the same order, device ID and printable-ASCII checks as checkIllegalStateError;
        // null data passes.
        if (lastMessageType != -1) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
        }
        
        if (message.getDeviceID() != 0x00) {
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, 
                    Utilities.bytesToString(
                            new byte[] {(byte)(message.getExtension() & 0xFF), 
                                    3, 
                                    (byte)(message.getType() & 0xFF), 
                                    (byte)((message.getDeviceID() >> 8) & 0xFF),
                                    (byte)(message.getDeviceID() & 0xFF)
                            }));
        }

        byte[] data = message.getData();
        if (data != null) {
            for (int i = 0, n = data.length; i < n; i++) {
                if (((data[i] & 0xFF) < 0x20) || ((data[i] & 0xFF) > 0x7E)) {
                    //印字可能なASCII文字以外を使用しています
                    throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
                }
            }
        }
        lastMessageType = TYPE_UNEXPECTED_ERROR;
    }
}
