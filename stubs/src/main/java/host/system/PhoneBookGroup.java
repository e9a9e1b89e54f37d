/*
 * Host stand-in (stubs/): the groups of the phone's phone book, kept as files in the host's data
 * folder, and their chooser. Not part of the program.
 */
package host.system;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Group N is the file groups/N.txt in the data folder, holding the record "id\nname". The chooser
 * picks the group that the setting phonebook.group.select names.
 */
public class PhoneBookGroup {

    static void resume0() {
    }

    static byte[] selectEntry0() throws Exception {
        String id = PhoneBook.choice("phonebook.group.select");
        return id == null ? null : getEntry0(id);
    }

    static byte[] getEntry0(String id) throws IOException {
        return PhoneBook.bytes(PhoneBook.load("groups", id));
    }

    /** Stores a new group (a null name as an empty one) and returns its id. */
    static int addEntry0(byte[] name) throws Exception {
        PhoneBook.confirm();
        TreeMap<Integer, String> all = PhoneBook.list("groups");
        int id = all.isEmpty() ? 1 : all.lastKey() + 1;
        PhoneBook.save("groups", id, id + "\n" + PhoneBook.text(name));
        return id;
    }
}
