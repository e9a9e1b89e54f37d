/*
 * Base for per-packet parsers: checkPacket validates, execute builds one reply packet, and the
 * interrupt flag, once set, stays set.
 */
package com.ixvano.device.felica;

abstract class TCAPSubProtocolParser {
    private boolean isInterrupted = false;

    abstract TCAPPacket execute() throws TCAPException, OnlineException;

    abstract void checkPacket() throws TCAPException;

    final boolean isInterrupted() {
        return isInterrupted;
    }

    final void interrupt() {
        isInterrupted = true;
    }
}
