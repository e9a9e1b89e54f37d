/*
 * Host stand-in (stubs/): the phone's phone book, kept as files in the host's data folder, and
 * its chooser and registration screen. Not part of the program.
 */
package host.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import host.Host;

/**
 * Entry N is the file phonebook/N.txt in the data folder, holding the record the program splits:
 * twelve lines (id, family name, given name, family kana, given kana, three numbers, three
 * addresses, group id). A full name is kept as the family name. The chooser picks the entry that
 * the setting phonebook.select names; the setting registration answers the registration screen.
 */
public class PhoneBook {

    static void resume0() {
    }

    static void addEntry0() {
    }

    static byte[] selectEntry0() throws Exception {
        String id = choice("phonebook.select");
        return id == null ? null : getEntry0(id);
    }

    static byte[] getEntry0(String id) throws IOException {
        return bytes(load("phonebook", id));
    }

    static byte[] getPhoneBookGroup0(String id) throws IOException {
        return PhoneBookGroup.getEntry0(id);
    }

    static int[] getIdFromNumber0(byte[] num) throws IOException {
        return find(5, text(num));
    }

    static int[] getIdFromAddress0(byte[] addr) throws IOException {
        return find(8, text(addr));
    }

    /** Stores the entry a PhoneBookParam holds; its id is the one element of the result. */
    static int[] addEntry1(Object param) throws Exception {
        confirm();
        TreeMap<Integer, String> all = list("phonebook");
        if (all.size() >= Host.getInt("phonebook.max", 1000)) {
            throw storeException(1);
        }
        int id = all.isEmpty() ? 1 : all.lastKey() + 1;
        boolean full = field(param, "name") != null;
        boolean fullKana = field(param, "kana") != null;
        StringBuilder r = new StringBuilder().append(id);
        r.append('\n').append(text((byte[]) field(param, full ? "name" : "familyName")));
        r.append('\n').append(full ? "" : text((byte[]) field(param, "givenName")));
        r.append('\n').append(text((byte[]) field(param, fullKana ? "kana" : "familyKana")));
        r.append('\n').append(fullKana ? "" : text((byte[]) field(param, "givenKana")));
        for (String slots : new String[] {"phoneNumbers", "mailAddresses"}) {
            byte[][] values = (byte[][]) field(param, slots);
            for (int i = 0; i < 3; i++) {
                r.append('\n').append(values == null || i >= values.length ? "" : text(values[i]));
            }
        }
        r.append('\n').append(group(param));
        save("phonebook", id, r.toString());
        return new int[] {id};
    }

    /** The group the entry joins: one named by name or id, 0 for none. */
    private static int group(Object param) throws Exception {
        byte[] name = (byte[]) field(param, "groupName");
        int id = (Integer) field(param, "groupId");
        if (name != null) {
            for (String g : list("groups").values()) {
                if (g.substring(g.indexOf('\n') + 1).equals(text(name))) {
                    return Integer.parseInt(g.substring(0, g.indexOf('\n')));
                }
            }
            return 0;
        } else if (id > 0 && load("groups", String.valueOf(id)) == null) {
            throw storeException(2);
        }
        return Math.max(id, 0);
    }

    /** Flat (id, index) pairs of the entries holding value among lines first..first+2. */
    private static int[] find(int first, String value) throws IOException {
        List<Integer> found = new ArrayList<Integer>();
        for (String record : list("phonebook").values()) {
            String[] lines = record.split("\n", -1);
            int index = 0;
            for (int i = first; i < first + 3 && i < lines.length; i++) {
                if (lines[i].length() > 0) {
                    if (lines[i].equals(value)) {
                        found.add(Integer.parseInt(lines[0].trim()));
                        found.add(index);
                    }
                    index++;
                }
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = found.get(i);
        }
        return ids;
    }

    // ---- shared by the phone's data stand-ins of this package ----

    /** The chooser's answer in setting key: an id, null when empty, or cancel (interrupted). */
    static String choice(String key) throws Exception {
        String v = Host.get(key, "").trim();
        if (v.equals("cancel")) {
            throw interrupted();
        }
        return v.length() == 0 ? null : v;
    }

    /** The user's answer on a registration screen: ok, or cancel (interrupted). */
    static void confirm() throws Exception {
        if (Host.get("registration", "ok").trim().equals("cancel")) {
            throw interrupted();
        }
    }

    static Exception interrupted() throws Exception {
        return (Exception) Class.forName("com.ixvano.system.InterruptedOperationException")
                .newInstance();
    }

    static Exception storeException(int status) throws Exception {
        return (Exception) Class.forName("com.ixvano.system.StoreException")
                .getConstructor(int.class).newInstance(status);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Bytes from the program, in the charset the program encodes with; null reads as "". */
    static String text(byte[] b) {
        return b == null ? "" : new String(b);
    }

    static byte[] bytes(String s) {
        return s == null ? null : s.getBytes();
    }

    /** The record folder/ID.txt, or null. */
    static String load(String folder, String id) throws IOException {
        File f = Host.file(folder + "/" + id.trim() + ".txt");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    static void save(String folder, int id, String record) throws IOException {
        Files.write(Host.file(folder + "/" + id + ".txt").toPath(),
                record.getBytes(StandardCharsets.UTF_8));
    }

    /** The records of a folder by id. */
    static TreeMap<Integer, String> list(String folder) throws IOException {
        TreeMap<Integer, String> all = new TreeMap<Integer, String>();
        File[] files = Host.file(folder + "/-").getParentFile().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String n = files[i].getName();
            if (n.matches("\\d+\\.txt")) {
                String id = n.substring(0, n.length() - 4);
                all.put(Integer.valueOf(id), load(folder, id));
            }
        }
        return all;
    }

    /** Appends a line to a log file of the data folder. */
    static void append(String name, String line) throws IOException {
        OutputStream out = new FileOutputStream(Host.file(name), true);
        try {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
