/*
 * Host stand-in (stubs/): the phone's call log. Not part of the program.
 */
package host.system;

import host.Host;

/**
 * The last incoming (type 0) and outgoing (type 1) call come from the settings call.in.* and
 * call.out.*: date ("yyyy/MM/dd HH:mm"; none: no record), succeeded, photo and number.
 */
public class CallRecord {

    static byte[] getLastRecord0(int type) {
        String k = type == 0 ? "call.in." : "call.out.";
        String date = Host.get(k + "date", "").trim();
        if (date.length() == 0) {
            return null;
        }
        return PhoneBook.bytes(date + "\n" + Host.get(k + "succeeded", "true") + "\n"
                + Host.get(k + "photo", "") + "\n" + Host.get(k + "number", ""));
    }
}
