/*
 * Host stand-in (stubs/): the listener for the phone's native extension events. Not part of the
 * program.
 */
package com.jblend.io;

/**
 * Receives the result of a native extension operation.
 */
public interface NativeExtEventListener {

    void receiveNativeExtEvent(int[] param, int len);
}
