/*
 * Runs one request while the session is in its neutral phase. Every packet is first turned into a
 * parser for its sub-protocol and validated, and only when all pass are the parsers executed in
 * order, each adding one reply packet. A farewell or error packet ends the request at once with a
 * null response and records the phase that check() reports. The remaining methods forward device
 * and reader calls from the parsers to the handler, whose field in the base class is private.
 */
package com.ixvano.device.felica;

import java.io.IOException;
import java.util.Vector;

final class TCAPNeutralState extends TCAPState {
    private TCAPHandler handler = null;
    private int phase = PHASE_NEUTRAL;

    private static final int PHASE_NEUTRAL = 0;
    private static final int PHASE_FINISHED = 1;
    private static final int PHASE_ERROR = 2;

    TCAPNeutralState(TCAPHandler handler) {
        super(handler);
        this.handler = handler;
    }

    public TCAPDataTransferProtocol execute(TCAPDataTransferProtocol request)
        throws TCAPException, OnlineException
    {
        Vector parsers = new Vector();
        TCAPDataTransferProtocol response = null;
        TCAPSubProtocolParser parser = null;
        // All packets are validated before any executes, so a malformed later packet rejects the
        // request before earlier ones reach the device.
        int size = request.getSize();
        for (int i = 0; i < size; i++) {
            parser = null;
            TCAPPacket requestPacket = request.getPacket(i);
            switch (requestPacket.getSubProtocolType()) {
            case TCAPPacket.SPT_APPLICATION_DATA_TRANSFER:
                parser = new TCAPApplicationDataTransferParser(requestPacket, this);
                break;
            case TCAPPacket.SPT_UPDATE_ENTITY:
                parser = new TCAPUpdateEntityParser(requestPacket, this);
                break;
            case TCAPPacket.SPT_OPERATE_ENTITY:
                parser = new TCAPOperateEntityParser(requestPacket, this);
                break;
            case TCAPPacket.SPT_FAREWELL:
                // Parsers already built for earlier packets are dropped without running, and later
                // packets are not examined.
                phase = PHASE_FINISHED;
                return null;
            case TCAPPacket.SPT_ERROR:
                phase = PHASE_ERROR;
                return null;
            default:
                // Any other sub-protocol, such as a handshake packet, is not allowed in this
                // phase.
                throw new TCAPException(TCAPException.TYPE_ILLEGAL_STATE);
            }
            parser.checkPacket();
            parsers.addElement(parser);
        }

        parser = null;
        response = new TCAPDataTransferProtocol();
        for (int i = 0; i < parsers.size(); i++) {
            parser = (TCAPSubProtocolParser)parsers.elementAt(i);
            response.addPacket(parser.execute());
            // The interrupted parser's reply is still included; only the packets after it are
            // skipped.
            if (parser.isInterrupted()) {
                break;
            }
        }
        return response;
    }

    public int check() {
        switch (phase) {
        case PHASE_FINISHED:
            return STATE_FAREWELL;
        case PHASE_ERROR:
            return STATE_ERROR;
        default:
            return STATE_NEUTRAL;
        }
    }

    byte[] felicaCommand(byte[] command) throws FelicaException, IOException {
        return handler.felicaCommand(command);
    }

    void closeRWRequest() throws FelicaException, IOException {
        handler.closeRWRequest();
    }

    byte[] notifyDeviceOperationRequest(int deviceID, byte[] command) throws TCAPException {
        return handler.notifyDeviceOperationRequest(deviceID, command);
    }

    void setCard(int card) {
        handler.setCard(card);
    }

    void setTimeout(long timeout) {
        handler.setTimeout(timeout);
    }

    void setRetryCount(long retryCount) {
        handler.setRetryCount(retryCount);
    }
}
