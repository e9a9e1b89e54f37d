/*
 * Host stand-in (stubs/): the phone's code reader behind com.ixvano.opt.device.CodeReader. Not
 * part of the program.
 */
package host.opt.device;

/**
 * The same reader as host.device.CodeReader's.
 */
public class CodeReader {

    static int getDevices() {
        return host.device.CodeReader.getDevices();
    }

    static void read0(Object reader, int code) {
        host.device.CodeReader.read0(reader, code);
    }
}
