/*
 * Host stand-in (stubs/): the phone's mail folders, kept as files in the host's data folder, and
 * its mailer, which records what it sends instead of transmitting it. Not part of the program.
 */
package host.system;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Host;

/**
 * Message N of folder F (received, sent, draft) is the file mail/F/N.txt in the data folder, an
 * RFC 822 style text: header lines (From, To, Subject, Date, X-Seen: true|false,
 * X-Recipient-State: 0 addresses as Strings, 1 one XString, 2 XStrings, X-Data: the attached data
 * as its boundary string), a blank line, the body. A message's path is that file name relative to
 * the data folder. Mail arrives by putting files in mail/received. Reading and changing the folders
 * needs "mail" in the settings' permissions, sending needs "mail.send" (a message's send also reads
 * the folder sizes, so it needs both); the mailer's send screen answers from the setting mail.send
 * (ok; cancel: interrupted; error: the mail cannot be made).
 */
public class MessageAgent {

    static final String[] FOLDERS = {"received", "sent", "draft"};
    private static final String[] HEADERS = {"From", "To", "Subject", "Date", "X-Seen",
        "X-Recipient-State", "X-Data"};

    /** The folders as initializeMails read them, and what they looked like then. */
    private static List<Map<String, String>>[] loaded;
    private static String stamp;

    static void checkPermission(byte[] methodName) {
        permit("send".equals(text(methodName)) ? "mail.send" : "mail");
    }

    static synchronized void initializeMails() throws IOException {
        stamp = stamp();
        loaded = load();
    }

    /** 1 while the folders are as initializeMails read them, 0 once they have changed. */
    static synchronized int isInitialized() throws IOException {
        return stamp != null && stamp.equals(stamp()) ? 1 : 0;
    }

    static synchronized void finalizeMails() {
        loaded = null;
    }

    static int getMailNum(int type) throws IOException {
        return folder(type).size();
    }

    static int getMailId(int type, int i) throws IOException {
        return Integer.parseInt(field(type, i, "id"));
    }

    static byte[] getPath(int type, int i) throws IOException {
        return bytes(field(type, i, "path"));
    }

    static byte[] getFrom(int type, int i) throws IOException {
        return bytes(field(type, i, "From"));
    }

    static byte[] getTo(int type, int i) throws IOException {
        return bytes(field(type, i, "To"));
    }

    static byte[] getSubject(int type, int i) throws IOException {
        return bytes(field(type, i, "Subject"));
    }

    static byte[] getDate(int type, int i) throws IOException {
        return bytes(field(type, i, "Date"));
    }

    static byte[] getBody(int type, int i) throws IOException {
        return bytes(field(type, i, "body"));
    }

    /** The attached data's boundary string, null when there is none. */
    static byte[] getMailData(int type, int i) throws IOException {
        return bytes(field(type, i, "X-Data"));
    }

    static int getRecipientState(int type, int i) throws IOException {
        String s = field(type, i, "X-Recipient-State");
        return s == null ? 0 : Integer.parseInt(s.trim());
    }

    /** How many messages the sent and draft folders hold together. */
    static int getMaxSentMailNum() {
        return Host.getInt("mail.sent.max", 20);
    }

    static boolean getState(byte[] path) throws IOException {
        Map<String, String> m = read(file(path));
        return m != null && "true".equals(m.get("X-Seen"));
    }

    static synchronized void setSeen0(byte[] path, int seen) throws IOException {
        File f = file(path);
        Map<String, String> m = read(f);
        if (m != null) {
            m.put("X-Seen", String.valueOf(seen != 0));
            write(f, m);
        }
    }

    static synchronized void deleteMail(byte[] path) {
        File f = file(path);
        if (f != null) {
            f.delete();
        }
    }

    /** Sends (records) a message and files it in the sent folder; a sent draft leaves its folder. */
    static synchronized boolean sendMail0(byte[] recipient, byte[] subject, byte[] body,
            byte[] boundary, byte[] date, byte[] path, int state) throws Exception {
        send(text(recipient), text(subject), text(body), text(boundary), text(date), state);
        deleteMail(path);
        return true;
    }

    // ---- shared with the mail agent's stand-in ----

    static void permit(String name) {
        if (!granted(name)) {
            throw new SecurityException(name + " is not permitted");
        }
    }

    /** Whether the settings' permissions list holds the name. */
    static boolean granted(String name) {
        return Arrays.asList(Host.get("permissions", "").split("\\s*,\\s*")).contains(name);
    }

    /** The mailer's send screen, then the record of what was sent, in the sent folder. */
    static void send(String to, String subject, String body, String data, String date, int state)
            throws Exception {
        String answer = Host.get("mail.send", "ok").trim();
        if (answer.equals("cancel")) {
            throw PhoneBook.interrupted();
        } else if (answer.equals("error")) {
            throw (Exception) Class.forName("com.ixvano.system.MailException").newInstance();
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("To", to);
        m.put("Subject", subject);
        m.put("Date", date);
        m.put("X-Recipient-State", String.valueOf(state));
        m.put("X-Data", data);
        m.put("body", body);
        List<Map<String, String>> sent = read(1);
        int id = sent.isEmpty() ? 1 : Integer.parseInt(sent.get(sent.size() - 1).get("id")) + 1;
        write(Host.file("mail/sent/" + id + ".txt"), m);
        if (Boolean.getBoolean("host.trace")) {
            System.err.println("mail sent to " + to + ": " + subject);
        }
    }

    /** The messages of a folder, oldest (lowest id) first. */
    static List<Map<String, String>> read(int type) throws IOException {
        List<Map<String, String>> all = new ArrayList<Map<String, String>>();
        for (File f : files(type)) {
            all.add(read(f));
        }
        return all;
    }

    static String text(byte[] b) {
        return b == null ? null : new String(b);
    }

    static byte[] bytes(String s) {
        return s == null ? null : s.getBytes();
    }

    // ---- the files ----

    private static synchronized List<Map<String, String>> folder(int type) throws IOException {
        if (loaded == null) {
            loaded = load();
        }
        return loaded[type];
    }

    private static String field(int type, int i, String name) throws IOException {
        return folder(type).get(i).get(name);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>>[] load() throws IOException {
        List<Map<String, String>>[] all = new List[FOLDERS.length];
        for (int t = 0; t < all.length; t++) {
            all[t] = read(t);
        }
        return all;
    }

    private static File[] files(int type) {
        File[] fs = Host.file("mail/" + FOLDERS[type] + "/-").getParentFile().listFiles();
        List<File> list = new ArrayList<File>();
        for (int i = 0; fs != null && i < fs.length; i++) {
            if (fs[i].getName().matches("\\d+\\.txt")) {
                list.add(fs[i]);
            }
        }
        File[] sorted = list.toArray(new File[list.size()]);
        Arrays.sort(sorted, (a, b) -> Integer.compare(id(a), id(b)));
        return sorted;
    }

    private static int id(File f) {
        String n = f.getName();
        return Integer.parseInt(n.substring(0, n.length() - 4));
    }

    /** What the folders hold: each file's name, size and time. */
    private static String stamp() {
        StringBuilder s = new StringBuilder();
        for (int t = 0; t < FOLDERS.length; t++) {
            for (File f : files(t)) {
                s.append(f.getPath()).append(' ').append(f.length()).append(' ')
                        .append(f.lastModified()).append('\n');
            }
        }
        return s.toString();
    }

    /** The message file a path names, or null for what is not one. */
    private static File file(byte[] path) {
        String p = text(path);
        if (p == null || !p.matches("mail/(received|sent|draft)/\\d+\\.txt")) {
            return null;
        }
        return Host.file(p);
    }

    private static Map<String, String> read(File f) throws IOException {
        if (f == null || !f.isFile()) {
            return null;
        }
        String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        Map<String, String> m = new LinkedHashMap<String, String>();
        int end = s.indexOf("\n\n");
        m.put("body", end < 0 ? null : s.substring(end + 2));
        for (String line : (end < 0 ? s : s.substring(0, end)).split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String v = line.substring(colon + 1);
                m.put(line.substring(0, colon).trim(), v.startsWith(" ") ? v.substring(1) : v);
            }
        }
        m.put("id", String.valueOf(id(f)));
        File root = Host.file("-").getParentFile();
        m.put("path", root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'));
        return m;
    }

    private static void write(File f, Map<String, String> m) throws IOException {
        StringBuilder s = new StringBuilder();
        for (String h : HEADERS) {
            if (m.get(h) != null) {
                s.append(h).append(": ").append(m.get(h)).append('\n');
            }
        }
        s.append('\n').append(m.get("body") == null ? "" : m.get("body"));
        Files.write(f.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
    }
}
