/*
 * Host stand-in (stubs/): the phone's code reader behind com.ixvano.device.CodeReader (and, through
 * host.opt.device.CodeReader, com.ixvano.opt.device.CodeReader). Not part of the program.
 */
package host.device;

import host.Host;

/**
 * The code in front of the camera is the settings': codereader.code (1 JAN8, 2 JAN13, 3 QR,
 * 4 OCR), codereader.type (0 binary, 1 number, 2 ASCII, 3 string) and codereader.data (its text;
 * empty: nothing readable). A read for another kind of code than the one there (other than 0,
 * any) finds nothing, and leaves the reader's result fields as they were.
 */
public class CodeReader {

    public static int getDevices() {
        return Host.getInt("codereader.devices", 0);
    }

    public static void read0(Object reader, int code) {
        String data = Host.get("codereader.data", "");
        int found = Host.getInt("codereader.code", 0);
        if (data.length() == 0 || (code != 0 && code != found)) {
            return;
        }
        Host.setField(reader, "resultCode", found);
        Host.setField(reader, "resultType", Host.getInt("codereader.type", 3));
        Host.setField(reader, "result", data.getBytes());
    }
}
