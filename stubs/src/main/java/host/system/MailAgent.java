/*
 * Host stand-in (stubs/): the phone's last incoming mail and its mailer, over the mail folders of
 * the MessageAgent stand-in. Not part of the program.
 */
package host.system;

import java.util.List;
import java.util.Map;

import host.Host;

/**
 * The last incoming mail is the newest (highest id) message of the received folder; it is a short
 * mail when it comes from "iMS" with no attached data. A mail sent is recorded in the sent folder.
 * Reading needs "mail" in the settings' permissions, sending "mail.send".
 */
public class MailAgent {

    private static Map<String, String> last;

    static void checkPermission(byte[] api) {
        MessageAgent.permit("mail");
    }

    static void checkPermissionSend(byte[] api) {
        MessageAgent.permit("mail.send");
    }

    static boolean isDeactivated() {
        return !Host.active;
    }

    /** 0 when there is a last incoming mail, 1 when the received folder is empty. */
    static synchronized int initializeLastMail() throws Exception {
        List<Map<String, String>> received = MessageAgent.read(0);
        last = received.isEmpty() ? null : received.get(received.size() - 1);
        return last == null ? 1 : 0;
    }

    static synchronized void disposeLastMail() {
        last = null;
    }

    static byte[] getLastFrom() {
        return MessageAgent.bytes(last.get("From"));
    }

    static byte[] getLastTo() {
        return MessageAgent.bytes(last.get("To"));
    }

    static byte[] getLastSubject() {
        return MessageAgent.bytes(last.get("Subject"));
    }

    static byte[] getLastDate() {
        return MessageAgent.bytes(last.get("Date"));
    }

    static boolean isShortMail() {
        String from = last.get("From");
        return from != null && from.trim().equals("iMS") && last.get("X-Data") == null;
    }

    static boolean sendMail(byte[] addresses, byte[] subject, byte[] body, byte[] date)
            throws Exception {
        MessageAgent.send(MessageAgent.text(addresses), MessageAgent.text(subject),
                MessageAgent.text(body), null, MessageAgent.text(date), 0);
        return true;
    }
}
