/*
 * Validates and executes an operate-entity packet, and checkPacket must run before execute.
 * checkPacket enforces message order and each message's device ID and payload, rejecting
 * unsupported messages with a description of extension, sub-protocol, type and device ID. execute
 * then walks the messages, answering device-operation requests through the handler and reader open
 * and close requests with a status byte, and ends the reply with a finished message. A failed
 * reader close interrupts the parser, which stops the rest of this packet and, in the neutral
 * state, any later packets.
 */
package com.ixvano.device.felica;

final class TCAPOperateEntityParser extends TCAPSubProtocolParser {
    private TCAPPacket packet = null;
    private TCAPNeutralState parentState = null;

    /**
     * Type codes 0x01xx carry extension 1 in their high byte so they match the combined key
     * (extension << 8 | type) that the switches use; the standard codes have extension 0 and fit
     * in the low byte.
     */
    private static final int TYPE_FINISHED = 0x0000;
    private static final int TYPE_WARNING = 0x0001;
    private static final int TYPE_UPDATE_VIEW = 0x0021;
    private static final int TYPE_BEGIN_DATA_INPUT = 0x0023;
    private static final int TYPE_OPERATE_DEVICE = 0x0025;
    private static final int TYPE_DEVICE_RESPONSE = 0x0026;
    private static final int TYPE_PLAY_SOUND = 0x0081;
    private static final int TYPE_FELICA_OPEN_RW_REQUEST = 0x0101;
    private static final int TYPE_FELICA_OPEN_RW_STATUS = 0x0102;
    private static final int TYPE_FELICA_CLOSE_RW_REQUEST = 0x0105;
    private static final int TYPE_FELICA_CLOSE_RW_STATUS = 0x0106;

    TCAPOperateEntityParser(TCAPPacket packet, TCAPNeutralState parentState) {
        this.packet = packet;
        this.parentState = parentState;
    }

    /**
     * Relies on checkPacket having passed, so each message's device ID and payload already meet
     * their rules; the reply has the operate-entity sub-protocol.
     */
    TCAPPacket execute() throws TCAPException, OnlineException {
        TCAPPacket resPacket = new TCAPPacket(TCAPPacket.SPT_OPERATE_ENTITY);
        TCAPMessage messages[] = packet.getMessages();
        // Stops at the first interrupt, and cancellationCheck may abort by throwing before each
        // message.
        for (int i = 0; !isInterrupted() && i < messages.length; i++) {
            parentState.cancellationCheck();
            TCAPMessage message = messages[i];
            // The key joins the low bytes of extension and type: extension 1 with type 0x05 gives
            // 0x0105, the close-reader request, and ID_FELICA | 0x0105 is also 0x0105 because the
            // 1 is already inside the type constant. Warnings, the finished marker and play-sound
            // messages add nothing to the reply.
            switch (((message.getExtension() & 0xFF) << 8) | (message.getType() & 0xFF)) {
            case TCAPMessage.ID_STANDARD | TYPE_OPERATE_DEVICE:
                resPacket.addMessage(handleOperateDevice(message));
                break;
            case TCAPMessage.ID_STANDARD | TYPE_PLAY_SOUND:
                handlePlaySound(message);
                break;
            case TCAPMessage.ID_FELICA | TYPE_FELICA_OPEN_RW_REQUEST:
                resPacket.addMessage(handleOpenRWRequest(message));
                break;
            case TCAPMessage.ID_FELICA | TYPE_FELICA_CLOSE_RW_REQUEST:
                resPacket.addMessage(handleCloseRWRequest(message));
                break;
            }
        }

        // Appended even after an interrupt, so each reply that execute returns ends with a
        // finished message for device 0 with no payload.
        resPacket.addMessage(new TCAPMessage(
            TCAPMessage.ID_STANDARD, 0x0000, TYPE_FINISHED));
        return resPacket;
    }

    private void handlePlaySound(TCAPMessage message) {
    }
    
    private TCAPMessage handleOperateDevice(TCAPMessage message) throws TCAPException {
        TCAPMessage res = null;
        byte[] data = null;

        // Exceptions from the handler propagate; a null or empty result gives a response with no
        // payload, and the response echoes the request's device ID.
        data = parentState.notifyDeviceOperationRequest(message.getDeviceID(), message.getData());
        res = new TCAPMessage(TCAPMessage.ID_STANDARD, message.getDeviceID(), TYPE_DEVICE_RESPONSE, data);

        return res;
    }

    private TCAPMessage handleCloseRWRequest(TCAPMessage message) {
        TCAPMessage res = null;

        try {
            // The status payload is 0x01 when closing succeeds and 0x00 when any exception is
            // thrown; the failure is not rethrown, and interrupt() stops the messages after this
            // one.
            parentState.closeRWRequest();
            res = new TCAPMessage(TCAPMessage.ID_FELICA, message.getDeviceID(),
                TYPE_FELICA_CLOSE_RW_STATUS, new byte[] {0x01});
        } catch (Exception e) {
            res = new TCAPMessage(TCAPMessage.ID_FELICA, message.getDeviceID(),
                TYPE_FELICA_CLOSE_RW_STATUS, new byte[] {0x00});
            interrupt();
        }

        return res;
    }

    /**
     * Replies with status 0x01 for the request's device without calling the handler.
     */
    private TCAPMessage handleOpenRWRequest(TCAPMessage message) {
        TCAPMessage res = null;

        try {
            res = new TCAPMessage(TCAPMessage.ID_FELICA, message.getDeviceID(),
                TYPE_FELICA_OPEN_RW_STATUS, new byte[] {0x01});
        } catch (Exception e) {
            res = new TCAPMessage(TCAPMessage.ID_FELICA, message.getDeviceID(),
                TYPE_FELICA_OPEN_RW_STATUS, new byte[] {0x00});
            interrupt();
        }

        return res;
    }
    
    void checkPacket() throws TCAPException {
        TCAPMessage messages[] = packet.getMessages();
        // Order rules: at least one message other than a warning must precede the finished
        // message, nothing may follow it, and the packet must end with it. Warnings leave prevType
        // unchanged, so warning then finished fails because prevType is still TYPE_DEFAULT when
        // the finished message arrives.
        int prevType = TCAPMessage.TYPE_DEFAULT;
        for (int i = 0; i < messages.length; i++) {
            // Tested before the message is read, so any message after finished is an order error.
            if (prevType == TYPE_FINISHED) {
                throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
            }
            TCAPMessage message = messages[i];
            switch (((message.getExtension() & 0xFF) << 8) | (message.getType() & 0xFF)) {
            // checkFinished runs before the order test, so a first finished message with a bad
            // device ID reports unsupported instead of an order error.
            case TCAPMessage.ID_STANDARD | TYPE_FINISHED:
                checkFinished(message);
                if (prevType == TCAPMessage.TYPE_DEFAULT) {
                    throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
                }
                prevType = TYPE_FINISHED;
                break;
            case TCAPMessage.ID_STANDARD | TYPE_WARNING:
                checkWarning(message);
                break;
            case TCAPMessage.ID_STANDARD | TYPE_UPDATE_VIEW:
                checkUpdateView(message);
                prevType = TYPE_UPDATE_VIEW;
                break;
            case TCAPMessage.ID_STANDARD | TYPE_BEGIN_DATA_INPUT:
                checkBeginDataInput(message);
                prevType = TYPE_BEGIN_DATA_INPUT;
                break;
            case TCAPMessage.ID_STANDARD | TYPE_OPERATE_DEVICE:
                checkOperateDevice(message);
                prevType = TYPE_OPERATE_DEVICE;
                break;
            case TCAPMessage.ID_STANDARD | TYPE_PLAY_SOUND:
                checkPlaySound(message);
                prevType = TYPE_PLAY_SOUND;
                break;
            case TCAPMessage.ID_FELICA | TYPE_FELICA_OPEN_RW_REQUEST:
                checkOpenRWRequest(message);
                prevType = TYPE_FELICA_OPEN_RW_REQUEST;
                break;
            case TCAPMessage.ID_FELICA | TYPE_FELICA_CLOSE_RW_REQUEST:
                checkCloseRWRequest(message);
                prevType = TYPE_FELICA_CLOSE_RW_REQUEST;
                break;
            default:
                // The description bytes are extension, sub-protocol, type, and device ID high and
                // low byte; every check below builds the same layout.
                byte description[] = {
                    (byte)(message.getExtension() & 0xFF),
                    TCAPPacket.SPT_OPERATE_ENTITY,
                    (byte)(message.getType() & 0xFF),
                    (byte)(message.getDeviceID() >> 8 & 0xFF),
                    (byte)(message.getDeviceID() & 0xFF)};
                throw new TCAPException(
                    TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
            }
        }

        if (prevType != TYPE_FINISHED) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
        }
    }

    private void checkFinished(TCAPMessage message) throws TCAPException {
        // The finished message must address device 0 and carry no payload.
        if (message.getDeviceID() != 0x0000) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }
        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }

    /**
     * Warnings need device 0 and may carry any payload.
     */
    private void checkWarning(TCAPMessage message) throws TCAPException {
        if (message.getDeviceID() != 0x0000) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }
    }

    /**
     * Every update-view message is rejected: a wrong device ID or a payload fails first, and a
     * well-formed one still throws as unsupported with the same description.
     */
    private void checkUpdateView(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        if (deviceID != 0x0000) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }
        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
        byte description[] = {
            (byte)(message.getExtension() & 0xFF),
            TCAPPacket.SPT_OPERATE_ENTITY,
            (byte)(message.getType() & 0xFF),
            (byte)(message.getDeviceID() >> 8 & 0xFF),
            (byte)(message.getDeviceID() & 0xFF)};
        throw new TCAPException(
            TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
    }

    /**
     * As in checkUpdateView, every begin-data-input message ends in an exception.
     */
    private void checkBeginDataInput(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        if (deviceID != 0x0000) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }
        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
        byte description[] = {
            (byte)(message.getExtension() & 0xFF),
            TCAPPacket.SPT_OPERATE_ENTITY,
            (byte)(message.getType() & 0xFF),
            (byte)(message.getDeviceID() >> 8 & 0xFF),
            (byte)(message.getDeviceID() & 0xFF)};
        throw new TCAPException(
            TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
    }

    /**
     * Payload layout: a length byte n, n printable ASCII bytes (0x20 to 0x7E), two zero bytes, a
     * 2-byte big-endian option length m and m option bytes, so the total must be exactly 5 + n +
     * m. Example: n = 3 and m = 2 need 10 bytes.
     */
    private void checkOperateDevice(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        // Device IDs 0 and 1 are refused here; 1 is the ID that the reader open and close checks
        // require.
        if (deviceID == 0x0000 || deviceID == 0x0001) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }

        byte data[] = message.getData();
        if (data == null) {
            throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
        }
        if (data.length < 1) {
            throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
        }

        // Read unsigned, so n ranges from 0 to 255.
        int messageLen = data[0] & 0xFF;
        if (data.length < 1 + messageLen) {
            throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
        }
        for (int i = 0; i < messageLen; i++) {
            if ((data[1 + i] & 0xFF) < 0x20 || (data[1 + i] & 0xFF) > 0x7E) {
                throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
            }
        }

        int option = 1 + messageLen;
        // Makes sure the two zero bytes and the 2-byte option length after the text exist before
        // they are read.
        if (data.length < 5 + messageLen) {
            throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
        }
        for (int i = 0; i < 2; i++) {
            if (data[option + i] != 0x00) {
                throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
            }
        }

        option += 2;
        int optionLen = 0;
        for (int i = 0; i < 2; i++) {
            // Big-endian: bytes 0x01 0x2C give an option length of 300.
            optionLen = (optionLen << 8) | (data[option + i] & 0xFF);
        }

        if (data.length != 5 + messageLen + optionLen) {
            throw new TCAPException(TCAPException.TYPE_DATA_FORMAT_ERROR);
        }
    }

    /**
     * Play-sound requests only need device 0; any payload is accepted.
     */
    private void checkPlaySound(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        if (deviceID != 0x0000) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }
    }

    /**
     * Reader open and close requests must both address device 1 and carry no payload.
     */
    private void checkOpenRWRequest(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        if (deviceID != 0x0001) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }

        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }

    private void checkCloseRWRequest(TCAPMessage message) throws TCAPException {
        int deviceID = message.getDeviceID();
        if (deviceID != 0x0001) {
            byte description[] = {
                (byte)(message.getExtension() & 0xFF),
                TCAPPacket.SPT_OPERATE_ENTITY,
                (byte)(message.getType() & 0xFF),
                (byte)(message.getDeviceID() >> 8 & 0xFF),
                (byte)(message.getDeviceID() & 0xFF)};
            throw new TCAPException(
                TCAPException.TYPE_UNSUPPORTED_MESSAGE, Utilities.bytesToString(description));
        }

        if (message.getData() != null) {
            throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
        }
    }
}
