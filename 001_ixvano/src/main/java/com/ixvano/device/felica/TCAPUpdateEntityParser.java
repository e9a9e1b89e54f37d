/*
 * Validates and then applies a packet of update-entity messages for a FeliCa session. Each
 * message's extension byte and type byte are combined into one 16-bit code, and both checkPacket
 * and execute switch on it. checkPacket checks device IDs, payload sizes and order: the packet
 * must end with a finished message, and nothing may follow it. It throws TCAPException on the
 * first rule broken. execute then writes card selection, timeout and retry count into the shared
 * parentState and gathers reply messages into a new response packet. execute reads four payload
 * bytes with no length check, so it relies on checkPacket having accepted the packet.
 */
package com.ixvano.device.felica;

final class TCAPUpdateEntityParser extends TCAPSubProtocolParser {

    /**
     * Request packet whose messages both checkPacket and execute walk; set only by the
     * constructor.
     */
    private TCAPPacket packet = null;
    /**
     * Shared session state that execute polls for cancellation and into which it stores the
     * selected card, the FeliCa timeout and the retry count.
     */
    private TCAPNeutralState parentState = null;


    TCAPUpdateEntityParser(TCAPPacket p, TCAPNeutralState parentState) {
        this.packet = p;
        this.parentState = parentState;
    }

    /**
     * Returns a new update-entity packet with one selected-device reply per select message, in
     * request order, followed by one trailing message; settings messages add no reply.
     */
    TCAPPacket execute() throws OnlineException {
        TCAPPacket resp = new TCAPPacket(TCAPPacket.SPT_UPDATE_ENTITY);

        TCAPMessage[] messages = packet.getMessages();
        // The loop can stop early when interrupted, yet the trailing message below is still
        // appended, so a cut-short reply ends the same way as a full one.
        for (int index = 0; !isInterrupted() && index < messages.length; index++) {
            // Polled before each message so cancellation is noticed between steps; if it throws,
            // no response packet is returned.
            parentState.cancellationCheck();
            TCAPMessage msg = messages[index];
            // Extension becomes the high byte and type the low byte, so extension 0x01 with type
            // 0x81 gives 0x0181, the FeliCa timeout code.
            short msgType = (short)((msg.getExtension() & 0xFF) << 8);
            msgType |= (msg.getType() & 0xFF);

            switch(msgType) {
            case TYPE_SET_NETWORK_TIMEOUT:
                handleSetNetworkTimeout(msg);
                break;
            case TYPE_FELICA_SELECT_INTERNAL_FELICA:
                resp.addMessage(handleSelectInternalFelica(msg));
                break;
            case TYPE_FELICA_SELECT_EXTERNAL_FELICA:
                resp.addMessage(handleSelectExternalFelica(msg));
                break;
            case TYPE_FELICA_SET_FELICA_TIMEOUT:
                handleSetTimeout(msg);
                break;
            case TYPE_FELICA_SET_RETRY_COUNT:
                handleSetRetryCount(msg);
                break;
            // Finished and warning messages land here and produce no reply.
            default:
                // Intentionally do nothing.
                break;
            }
        }

        // Appended after the loop whatever happened inside it, so every returned packet closes
        // with this message built from three zero arguments.
        resp.addMessage(new TCAPMessage(0, 0, 0));
        return resp;
    }

    private void handleSetNetworkTimeout(TCAPMessage message) {
        // The network timeout is accepted but not applied.
        return;
    }

    /**
     * Selects card 0 in the shared state and answers with a selected-device message that echoes
     * the request's device ID and carries payload byte 0x01.
     */
    private TCAPMessage handleSelectInternalFelica(TCAPMessage message) {
        parentState.setCard(0);
        return new TCAPMessage(0x01, message.getDeviceID(),
                                              TYPE_FELICA_SELECTED_FELICA_DEVICE,
                                              new byte[]{0x01});
    }

    /**
     * Same as the internal case, but selects card 1 and answers with payload byte 0x02.
     */
    private TCAPMessage handleSelectExternalFelica(TCAPMessage message) {
        parentState.setCard(1);
        return new TCAPMessage(0x01, message.getDeviceID(),
                                              TYPE_FELICA_SELECTED_FELICA_DEVICE,
                                              new byte[]{0x02});
    }

    /**
     * Decodes the first four payload bytes as a big-endian unsigned value, e.g. 00 00 03 E8 gives
     * 1000. Masking with 0xFF stops sign extension, and the long holds values up to 0xFFFFFFFF
     * without going negative. checkPacket's exact-four-byte rule keeps data[0..3] in range.
     */
    private void handleSetTimeout(TCAPMessage message) {
        byte[] data = message.getData();
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        parentState.setTimeout(value);
    }

    /**
     * Same big-endian four-byte decode as handleSetTimeout, with the result stored as the retry
     * count.
     */
    private void handleSetRetryCount(TCAPMessage message) {
        byte[] data = message.getData();
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        parentState.setRetryCount(value);
    }


    /**
     * Walks every message and throws on the first rule broken. It returns normally only when the
     * packet ends in one finished message and that message has at least one non-warning message
     * before it.
     */
    void checkPacket() throws TCAPException {
        TCAPMessage[] messages = packet.getMessages();
        // -1 means no order-relevant message seen yet. Warnings leave it unchanged, so a packet
        // holding only warnings and a finished message fails the order check.
        short lastType = -1;
        for (int index = 0; index < messages.length; index++) {
            // Any message after a finished message is an order error.
            if (lastType == TYPE_FINISHED) {
                throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
            }

            TCAPMessage msg = messages[index];
            short type = (short)((msg.getExtension() & 0xFF) << 8);
            type |= (msg.getType() & 0xFF);

            switch (type) {
            case TYPE_FINISHED:
                checkFinished(msg);
                // A finished message with no order-relevant message before it is an order error.
                // checkFinished runs first, so a malformed one reports its own error instead.
                if (lastType == -1) {
                    throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
                }
                lastType = TYPE_FINISHED;
                break;
            case TYPE_WARNING:
                checkWarning(msg);
                break;
            case TYPE_FELICA_SELECT_INTERNAL_FELICA:
                checkSelectInternalFelica(msg);
                lastType = TYPE_FELICA_SELECT_INTERNAL_FELICA;
                break;
            case TYPE_FELICA_SELECT_EXTERNAL_FELICA:
                checkSelectExternalFelica(msg);
                lastType = TYPE_FELICA_SELECT_EXTERNAL_FELICA;
                break;
            case TYPE_SET_PROPERTY:
                checkSetProperty(msg);
                lastType = TYPE_SET_PROPERTY;
                break;
            case TYPE_GET_PROPERTY:
                checkGetProperty(msg);
                lastType = TYPE_GET_PROPERTY;
                break;
            case TYPE_SET_NETWORK_TIMEOUT:
                checkSetNetworkTimeout(msg);
                lastType = TYPE_SET_NETWORK_TIMEOUT;
                break;
            case TYPE_FELICA_SET_FELICA_TIMEOUT:
                checkSetFelicaTimeout(msg);
                lastType = TYPE_FELICA_SET_FELICA_TIMEOUT;
                break;
            case TYPE_FELICA_SET_RETRY_COUNT:
                checkSetRetryCount(msg);
                lastType = TYPE_FELICA_SET_RETRY_COUNT;
                break;
            default:
                // Five-byte error detail: extension, a fixed 0x05, type, then the device ID's high
                // and low bytes. For example, extension 0x02, type 0x10 and device 0x0001 give "02
                // 05 10 00 01".
                byte[] value = new byte[5];
                value[0] = (byte)(msg.getExtension() & 0xFF);
                value[1] = 0x05;
                value[2] = (byte)(msg.getType() & 0xFF);
                value[3] = (byte)((msg.getDeviceID() >> 8) & 0xFF);
                value[4] = (byte)(msg.getDeviceID() & 0xFF);
                throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
            }
        }

        // Rejects an empty packet and any packet whose last message is not finished, e.g. a lone
        // select message.
        if (lastType != TYPE_FINISHED) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
        }
    }


    /**
     * A finished message must target device 0 and carry no payload: a wrong device is reported as
     * unsupported, a payload as a format error.
     */
    private void checkFinished(TCAPMessage message) throws TCAPException {
        if (message.getDeviceID() != 0x0000) {
            byte[] value = new byte[5];
            value[0] = (byte)(message.getExtension() & 0xFF);
            value[1] = 0x05;
            value[2] = (byte)(message.getType() & 0xFF);
            value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
            value[4] = (byte)(message.getDeviceID() & 0xFF);
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
        }
        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }

    /**
     * Warnings are checked only for device 0; their payload is not inspected.
     */
    private void checkWarning(TCAPMessage message) throws TCAPException {
        if (message.getDeviceID() != 0x0000) {
            byte[] value = new byte[5];
            value[0] = (byte)(message.getExtension() & 0xFF);
            value[1] = 0x05;
            value[2] = (byte)(message.getType() & 0xFF);
            value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
            value[4] = (byte)(message.getDeviceID() & 0xFF);
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
        }
    }

    /**
     * Always throws. Device 0 or 1, or another device with at least two payload bytes, gives an
     * unsupported-message error. Any other device with a shorter or null payload gives a format
     * error. So set-property messages never pass checkPacket.
     */
    private void checkSetProperty(TCAPMessage message) throws TCAPException {
        byte[] data = message.getData();
        int deviceID = message.getDeviceID();

        if ((deviceID != 0) && (deviceID != 1)) {
            if (data != null && data.length >= 2) {
                byte[] value = new byte[5];
                value[0] = (byte)(message.getExtension() & 0xFF);
                value[1] = 0x05;
                value[2] = (byte)(message.getType() & 0xFF);
                value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
                value[4] = (byte)(message.getDeviceID() & 0xFF);
                throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
            }
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }

        byte[] value = new byte[5];
        value[0] = (byte)(message.getExtension() & 0xFF);
        value[1] = 0x05;
        value[2] = (byte)(message.getType() & 0xFF);
        value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
        value[4] = (byte)(message.getDeviceID() & 0xFF);
        throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
    }

    /**
     * Same pattern as checkSetProperty but with a one-byte threshold, so get-property messages
     * never pass either.
     */
    private void checkGetProperty(TCAPMessage message) throws TCAPException {
        byte[] data = message.getData();
        int deviceID = message.getDeviceID();

        if ((deviceID != 0) && (deviceID != 1)) {
            if (data != null && data.length >= 1) {
                byte[] value = new byte[5];
                value[0] = (byte)(message.getExtension() & 0xFF);
                value[1] = 0x05;
                value[2] = (byte)(message.getType() & 0xFF);
                value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
                value[4] = (byte)(message.getDeviceID() & 0xFF);
                throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
            }
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }

        byte[] value = new byte[5];
        value[0] = (byte)(message.getExtension() & 0xFF);
        value[1] = 0x05;
        value[2] = (byte)(message.getType() & 0xFF);
        value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
        value[4] = (byte)(message.getDeviceID() & 0xFF);
        throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
    }

    /**
     * Network timeout must target device 0 and carry exactly four payload bytes; the device is
     * checked before the payload.
     */
    private void checkSetNetworkTimeout(TCAPMessage message) throws TCAPException {
        byte[] data = message.getData();
        int deviceID = message.getDeviceID();

        if (deviceID != 0) {
            byte[] value = new byte[5];
            value[0] = (byte)(message.getExtension() & 0xFF);
            value[1] = 0x05;
            value[2] = (byte)(message.getType() & 0xFF);
            value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
            value[4] = (byte)(message.getDeviceID() & 0xFF);
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
        }

        if (data == null || data.length != 4) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }

    /**
     * Both select messages must target device 1 and carry no payload.
     */
    private void checkSelectInternalFelica(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();

        if (deviceID != 1) {
            byte[] value = new byte[5];
            value[0] = (byte)(message.getExtension() & 0xFF);
            value[1] = 0x05;
            value[2] = (byte)(message.getType() & 0xFF);
            value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
            value[4] = (byte)(message.getDeviceID() & 0xFF);
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
        }
        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }

    /**
     * Same rules as checkSelectInternalFelica, reported the same way.
     */
    private void checkSelectExternalFelica(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();

        if (deviceID != 1) {
            byte[] value = new byte[5];
            value[0] = (byte)(message.getExtension() & 0xFF);
            value[1] = 0x05;
            value[2] = (byte)(message.getType() & 0xFF);
            value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
            value[4] = (byte)(message.getDeviceID() & 0xFF);
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
        }
        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }

    /**
     * FeliCa timeout, like retry count below, must target device 1 with exactly four bytes, which
     * execute's decoders index without further checks.
     */
    private void checkSetFelicaTimeout(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        byte[] data = message.getData();

        if (deviceID != 1) {
            byte[] value = new byte[5];
            value[0] = (byte)(message.getExtension() & 0xFF);
            value[1] = 0x05;
            value[2] = (byte)(message.getType() & 0xFF);
            value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
            value[4] = (byte)(message.getDeviceID() & 0xFF);
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
        }
        if (data == null || data.length != 4) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }

    /**
     * Same rules as checkSetFelicaTimeout, guarding handleSetRetryCount's four-byte decode.
     */
    private void checkSetRetryCount(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        byte[] data = message.getData();

        if (deviceID != 1) {
            byte[] value = new byte[5];
            value[0] = (byte)(message.getExtension() & 0xFF);
            value[1] = 0x05;
            value[2] = (byte)(message.getType() & 0xFF);
            value[3] = (byte)((message.getDeviceID() >> 8) & 0xFF);
            value[4] = (byte)(message.getDeviceID() & 0xFF);
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(value));
        }
        if (data == null || data.length != 4) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }


    // message types
    private static final int TYPE_FINISHED          = 0x00;
    private static final int TYPE_WARNING           = 0x01;

    /**
     * Each code is extension shifted left by 8, ORed with type, so the 0x00xx codes have extension
     * 0 and the 0x01xx FeliCa codes have extension 1.
     */
    private static final int TYPE_SET_PROPERTY        = 0x0025;
    private static final int TYPE_GET_PROPERTY        = 0x0027;
    private static final int TYPE_SET_NETWORK_TIMEOUT = 0x0081;

    private static final int TYPE_FELICA_SELECT_INTERNAL_FELICA  = 0x0101;
    private static final int TYPE_FELICA_SELECT_EXTERNAL_FELICA  = 0x0102;
    /**
     * Used only as the type of replies built by execute; checkPacket treats an incoming message
     * with this code as unsupported.
     */
    private static final int TYPE_FELICA_SELECTED_FELICA_DEVICE  = 0x0103;
    private static final int TYPE_FELICA_SET_FELICA_TIMEOUT = 0x0181;
    private static final int TYPE_FELICA_SET_RETRY_COUNT    = 0x0182;

}
