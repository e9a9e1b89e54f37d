/*
 * Host stand-in (stubs/): the native of the program's card-emulation worker. Not part of the
 * program.
 */
package host.device.felica;

/**
 * Runs the card-emulation session on the program's worker thread (connection environment 0):
 * an outside reader's commands reach the card, and the call returns when card emulation ends
 * (inactivate, or the chip's power going off).
 */
public class FelicaActivateHandler {

    static int native_startRW(Object handler) {
        try {
            Card.get().session();
        } catch (InterruptedException e) {
            return -1;
        }
        return 0;
    }
}
