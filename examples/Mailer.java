import com.ixvano.lang.XString;
import com.ixvano.system.Mail;
import com.ixvano.system.MailAgent;
import com.ixvano.system.MailDraft;
import com.ixvano.system.Message;
import com.ixvano.system.MessageAgent;
import com.ixvano.system.MessageDraft;
import com.ixvano.system.MessageReceived;
import com.ixvano.system.MessageSent;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * Mail and the message folders, one job a key, printing what it got (-Dhost.trace=true shows an
 * XString's text): 1 sends a mail to two addresses, 2 a mail from a MailDraft, 3 reads the last
 * incoming mail and answers its sender, 4 lists the folders, 5 sends a message with data, 6 marks
 * the newest unseen message seen, 7 replies to the oldest received message, 8 sends the newest
 * sent message again, 9 deletes it, 0 tries a body that is too long.
 */
public class Mailer extends IApplication {

    static final int RECEIVED = 0;
    static final int SENT = 1;

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.drawString("Mailer: keys 0-9", 10, 20);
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
            System.out.println("sent: " + MailAgent.send("Hello",
                    new String[] {"taro@example.com", "hanako@example.com"}, "Hi both,\nsee you."));
        } else if (key == 2) {
            MailDraft d = new MailDraft("Draft", new String[] {"taro@example.com"}, "From a draft");
            d.addRecipient("jiro@example.com");
            System.out.println("draft to " + d.getRecipients().length + ", sent: "
                    + MailAgent.send(d));
        } else if (key == 3) {
            Mail m = MailAgent.getLastIncoming();
            if (m == null) {
                System.out.println("no incoming mail");
                return;
            }
            int[][] ids = m.getPhoneBookID();
            System.out.println("last mail: subject " + m.getSubject().length() + " chars, from "
                    + m.getFrom(0).length() + " chars (domain " + m.getFrom(2).length()
                    + "), date " + m.getDateString("yyyy/MM/dd HH:mm").length() + " chars, "
                    + (ids == null ? "not in the phone book" : "phone book id " + ids[0][0]));
            System.out.println("answered: " + MailAgent.send("Re", m.getFrom(0), "Thanks."));
        } else if (key == 4) {
            String[] names = {"received", "sent", "draft"};
            for (int t = 0; t < 3; t++) {
                int[] ids = MessageAgent.getIds(t, false);
                System.out.println(names[t] + ": " + MessageAgent.size(t, false) + " ("
                        + MessageAgent.size(t, true) + " unseen)");
                for (int i = 0; i < ids.length; i++) {
                    print(MessageAgent.getMessage(t, ids[i]));
                }
            }
        } else if (key == 5) {
            System.out.println("sent: " + MessageAgent.send("Data", new String[] {"taro@example.com"},
                    "Three bytes attached.", new byte[] {1, 2, 3}));
        } else if (key == 6) {
            int[] ids = MessageAgent.getIds(RECEIVED, true);
            if (ids.length > 0) {
                MessageAgent.setSeen(ids[0], true);
                System.out.println("message " + ids[0] + " seen: " + MessageAgent.isSeen(ids[0]));
            }
        } else if (key == 7) {
            int[] ids = MessageAgent.getIds(RECEIVED, false);
            MessageDraft d = new MessageDraft(MessageAgent.getMessage(RECEIVED, ids[ids.length - 1]),
                    false);
            d.setSubject("Re: " + d.getSubject());
            d.setBody("Got it.");
            System.out.println("reply sent: " + MessageAgent.send(d));
        } else if (key == 8 || key == 9) {
            int[] ids = MessageAgent.getIds(SENT, false);
            if (key == 8) {
                System.out.println("sent again: "
                        + MessageAgent.send((MessageSent) MessageAgent.getMessage(SENT, ids[0])));
            } else {
                MessageAgent.delete(SENT, ids[0]);
                System.out.println("deleted sent message " + ids[0]);
            }
        } else if (key == 0) {
            StringBuffer b = new StringBuffer();
            while (b.length() <= 500) {
                b.append("long body ");
            }
            MessageAgent.send("Long", new String[] {"taro@example.com"}, b.toString(), null);
        }
    }

    static void print(Message m) {
        String who;
        if (m instanceof MessageReceived) {
            XString from = ((MessageReceived) m).getFrom(0);
            who = "from " + from.length() + " chars, seen " + ((MessageReceived) m).isSeen();
        } else {
            String[] to = ((MessageSent) m).getRecipients();
            who = "to " + (to == null ? "XStrings" : to.length + " addresses: " + to[0]);
        }
        byte[] data = m.getData();
        System.out.println("  " + m.getId() + " " + m.getDateString("yyyy/MM/dd HH:mm") + " \""
                + m.getSubject() + "\" " + who + ", body " + m.getBody().length() + " chars, data "
                + (data == null ? "none" : data.length + " bytes"));
    }
}
