/*
 * Host stand-in (stubs/): the phone's scheduler. Not part of the program.
 */
package host.system;

import host.Host;

/**
 * The scheduler handles the ScheduleDate types in the setting schedule.types (a bit mask). An
 * appointment of such a type that the user confirms is appended to schedule.txt in the data
 * folder; the result is 0, or -1 for a type the scheduler does not handle.
 */
public class Schedule {

    static int getSupportedTypes0() {
        return Host.getInt("schedule.types", 31);
    }

    static int addEntry0(byte[] name, Object date, boolean precedes) throws Exception {
        int type = (Integer) PhoneBook.field(date, "type");
        if ((type & getSupportedTypes0()) == 0) {
            return -1;
        }
        PhoneBook.confirm();
        PhoneBook.append("schedule.txt", String.format("type %d %04d/%02d/%02d %02d:%02d weekday %d %s\t%s",
                type, PhoneBook.field(date, "year"), (Integer) PhoneBook.field(date, "month") + 1,
                PhoneBook.field(date, "day"), PhoneBook.field(date, "hour"),
                PhoneBook.field(date, "minute"), PhoneBook.field(date, "week"),
                precedes ? "before" : "at", PhoneBook.text(name)));
        return 0;
    }
}
