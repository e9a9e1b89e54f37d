import java.util.Calendar;

import com.ixvano.lang.XString;
import com.ixvano.system.Bookmark;
import com.ixvano.system.CallRecord;
import com.ixvano.system.PhoneBook;
import com.ixvano.system.PhoneBookGroup;
import com.ixvano.system.PhoneBookParam;
import com.ixvano.system.Schedule;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;
import com.ixvano.util.ScheduleDate;

/**
 * The phone's own data: each key runs one job and prints what it got (an XString's text is
 * hidden from applications; -Dhost.trace=true shows it). 1 adds a group, 2 an entry by group
 * name, 3 an entry from a PhoneBookParam by group id, 4 picks an entry, 5 reads entry 1, 6 picks a
 * group, 7 reads the last calls, 8 adds a bookmark, 9 an appointment, 0 reads a missing entry.
 */
public class PhoneData extends IApplication {

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.drawString("Phone data: keys 0-9", 10, 20);
            }

            public void processEvent(int type, int param) {
                if (type == Display.KEY_PRESSED_EVENT) {
                    try {
                        run(param);
                    } catch (Exception e) {
                        System.out.println("key " + param + ": " + e);
                    }
                }
            }
        });
    }

    static void run(int key) throws Exception {
        if (key == 1) {
            System.out.println("group added: " + PhoneBookGroup.addEntry("Friends"));
        } else if (key == 2) {
            print("added", PhoneBook.addEntry("Yamada Taro", "yamada taro",
                    new String[] {"0312345678"}, new String[] {"taro@example.com"}, "Friends"));
        } else if (key == 3) {
            PhoneBookParam p = new PhoneBookParam();
            p.setName(PhoneBookParam.PART_FAMILY, "Sato");
            p.setName(PhoneBookParam.PART_GIVEN, "Hanako");
            p.addPhoneNumber("09011112222");
            p.addPhoneNumber("0312345678");
            p.addMailAddress("hanako@example.com");
            p.setGroupId(1);
            print("added", PhoneBook.addEntry(p));
        } else if (key == 4) {
            print(PhoneBook.selectEntry());
        } else if (key == 5 || key == 0) {
            print(PhoneBook.getEntry(key == 5 ? 1 : 999));
        } else if (key == 6) {
            PhoneBookGroup g = PhoneBookGroup.selectEntry();
            System.out.println(g == null ? "no group" : "group " + g.getId() + ", name of "
                    + g.getName().length() + " chars");
        } else if (key == 7) {
            print(CallRecord.getLastRecord(CallRecord.CALL_IN));
            print(CallRecord.getLastRecord(CallRecord.CALL_OUT));
        } else if (key == 8) {
            System.out.println("bookmark: " + Bookmark.addEntry("Example", "http://example.com/"));
        } else if (key == 9) {
            ScheduleDate d = new ScheduleDate(ScheduleDate.ONETIME);
            d.set(Calendar.HOUR_OF_DAY, 9);
            d.set(Calendar.MINUTE, 30);
            System.out.println("types " + Schedule.getSupportedTypes() + ", appointment added: "
                    + Schedule.addEntry("Meeting", d, true));
        }
    }

    static void print(String what, int[] ids) {
        System.out.println(what + ": " + (ids == null ? "null" : "id " + ids[0]));
    }

    static void print(PhoneBook b) {
        if (b == null) {
            System.out.println("no entry");
            return;
        }
        XString[] n = b.getPhoneNumbers();
        XString[] m = b.getMailAddresses(0);
        System.out.println("entry " + b.getId() + ": name " + b.getName().length() + " chars, "
                + (n == null ? 0 : n.length) + " numbers, " + (m == null ? 0 : m.length)
                + " addresses, group " + b.getGroupId() + " (" + b.getGroupName().length()
                + " chars)");
    }

    static void print(CallRecord r) {
        if (r == null) {
            System.out.println("no call");
            return;
        }
        int[][] ids = r.getPhoneBookID();
        System.out.println("call: succeeded " + r.isSucceeded() + ", number "
                + r.getPhoneNumber().length() + " chars, date \"yyyy-MM-dd HH:mm\" "
                + r.getDateString("yyyy-MM-dd HH:mm").length() + " chars, phone book "
                + (ids == null ? "none" : "id " + ids[0][0] + " number " + ids[0][1]));
    }
}
