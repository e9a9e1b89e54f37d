/*
 * Host stand-in (stubs/): the natives of the phone's FeliCa chip driver. Not part of the program.
 */
package host.device.felica;

import host.Host;

/**
 * The chip: its power, open state, timeout and retry count, and native_exec, which unwraps the
 * wired-access frame [210][L][command...] (L counting itself and the command), has the
 * {@link Card} answer the command and wraps the answer as [211][L'][response...]. With no card
 * answering it waits out the timeout and returns -2; with the chip not open it returns -1.
 */
public class FelicaHandler {

    private static boolean powered;
    private static boolean opened;
    private static int timeout;
    private static int retryCount;

    static int native_setPower(boolean isOn) {
        powered = isOn;
        Card.get().power();
        return 0;
    }

    /** Opens the chip: -1 while its power is off or when the settings hold no card. */
    static int native_open() {
        if (!powered || !Card.get().present()) {
            return -1;
        }
        opened = true;
        return 0;
    }

    static int native_close() {
        opened = false;
        return 0;
    }

    static void native_setTimeout(int milliseconds) {
        timeout = milliseconds;
    }

    static void native_setRetryCount(int count) {
        retryCount = count;
    }

    static int native_exec(byte[] cmdFrame, int framelen, byte[] resFrame) {
        if (!opened || !powered) {
            return -1;
        }
        if (framelen < 3 || (cmdFrame[0] & 0xff) != 210 || (cmdFrame[1] & 0xff) != framelen - 1) {
            return 0;
        }
        byte[] command = new byte[framelen - 2];
        System.arraycopy(cmdFrame, 2, command, 0, command.length);
        byte[] response = Card.get().exec(command);
        if (Boolean.getBoolean("host.trace")) {
            System.err.println("felica > " + Card.show(command) + "\nfelica < "
                    + (response == null ? "(none)" : Card.show(response)));
        }
        if (response == null) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                return -5;
            }
            return -2;
        }
        resFrame[0] = (byte) 211;
        resFrame[1] = (byte) (response.length + 1);
        System.arraycopy(response, 0, resFrame, 2, response.length);
        return response.length + 2;
    }

    /** The application's ADF FeliCa CPID key: 32 hex digits from felica.adf.cpid. */
    static String native_getADFFeliCaCPIDKey() {
        return Host.get("felica.adf.cpid", "").trim().toLowerCase();
    }

    /** The application's ADF FeliCa PIN key, from felica.adf.pin. */
    static int native_getADFFeliCaPINKey() {
        return Host.getInt("felica.adf.pin", 0);
    }

    static boolean native_isOpened() {
        return opened;
    }

    static boolean native_isCardMode() {
        return Card.get().isCardMode();
    }

    /** true puts the free area at system code 80CD, false at 804A. */
    static boolean native_isEnvEmulator() {
        return "true".equals(Host.get("felica.emulator", "false").trim());
    }

    /** The phone ends the application after repeated PIN errors. */
    static void native_terminateApplication(int error) {
        System.err.println("host: FeliCa ends the application (error " + error + ")");
        System.exit(1);
    }

    /** The phone's error message screen, shown here on standard error. */
    static void native_displayErrorMessage(int error) {
        System.err.println("host: FeliCa error message " + error);
    }

    /**
     * 0 script (FSS) sessions and card emulation on the host, 1 TCAP (its server, the stand-in
     * {@link TcapServer}, is started), 2 no FeliCa.
     */
    static int native_getFelicaConnEnv() {
        int env = Host.getInt("felica.env", 0);
        if (env == 1) {
            TcapServer.start();
        }
        return env;
    }
}
