/*
 * Base for the protocol states: execute turns a request into a response, check reports which state
 * code comes next, and cancellationCheck lets subclasses and their parsers abort through the
 * handler by exception.
 */
package com.ixvano.device.felica;

abstract class TCAPState {
    static final int STATE_HANDSHAKE = 0x00;
    static final int STATE_NEUTRAL = 0x01;
    static final int STATE_FAREWELL = 0x02;
    static final int STATE_ERROR = 0x03;
    static final int STATE_FINISHED = 0x04;

    private TCAPHandler handler = null;

    TCAPState(TCAPHandler handler) {
        this.handler = handler;
    }

    abstract TCAPDataTransferProtocol execute(TCAPDataTransferProtocol request)
        throws OnlineException, TCAPException;

    abstract int check();

    protected final void cancellationCheck() throws OnlineException {
        handler.cancellationCheck();
    }
}
