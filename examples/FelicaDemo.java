import com.ixvano.device.felica.*;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * FeliCa from the keypad, each result painted and printed: 1 open, 2 read blocks and the purse,
 * 3 write them, 4 input the PIN, 5 change it and switch it off, 6 the free area, 7 activate
 * card emulation, 8 inactivate, 9 IDm, card and key versions, 0 close. Run it with
 * examples/felica.properties, which grants the FeliCa permissions and holds its card.
 */
public class FelicaDemo extends IApplication {
    private String text = "FeliCa";

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.drawString(text, 2, 20);
            }

            public void processEvent(int type, int key) {
                if (type == Display.KEY_PRESSED_EVENT) {
                    try {
                        text = run(key);
                    } catch (FelicaException e) {
                        text = e + " (" + e.getId() + ", " + e.getType() + ")";
                    } catch (Exception e) {
                        text = e.toString();
                    }
                    System.out.println("key " + key + ": " + text);
                    repaint();
                }
            }
        });
    }

    private static String hex(byte[] b) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            s.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        }
        return s.toString();
    }

    private String run(int key) throws Exception {
        if (key == 1) {
            Felica.open();
            return "opened";
        } else if (key == 0) {
            Felica.close();
            return "closed";
        } else if (key == 6) {
            FreeArea a = Felica.getFreeArea();
            a.write(new int[] {0}, "free area".getBytes());
            return "free area " + hex(a.read(new int[] {0, 1}));
        } else if (key == 7) {
            Felica.activate();
            return "card emulation on";
        } else if (key == 8) {
            Felica.inactivate();
            return "card emulation off";
        }
        OfflineFelica f = Felica.getOfflineFelica(0, 0xFE00);
        if (key == 2) {
            ReadParameters r = new ReadParameters();
            r.add(0x1009, 0);
            r.add(0x1009, 1);
            r.add(0x10D3, 0);
            FelicaData[] d = f.read(r);
            PurseDirectData p = (PurseDirectData) d[2];
            return "read " + hex(((DirectData) d[0]).getBytes()) + " " + hex(((DirectData) d[1]).getBytes())
                    + " purse " + p.getPurseData() + " cash-back " + p.getCashbackData();
        } else if (key == 3) {
            WriteParameters w = new WriteParameters();
            w.add(0x1009, 1, new DirectData("written".getBytes()));
            w.add(0x10D3, 0, new PurseDecrementData(300, 2));
            f.write(w);
            return "written";
        } else if (key == 4 || key == 5) {
            PINParameters p;
            if (key == 4) {
                p = new InputPINParameters();
                ((InputPINParameters) p).add(0x1229, 1234);
            } else {
                ChangePINParameters c = new ChangePINParameters();
                c.add(0x1229, 1234, 5678);
                f.executePIN(c);
                p = new EnablePINParameters();
                ((EnablePINParameters) p).add(0x1229, 5678, false);
            }
            f.executePIN(p);
            ReadParameters r = new ReadParameters();
            r.add(0x1209, 0);
            return "PIN done, guarded block " + hex(((DirectData) f.read(r)[0]).getBytes());
        } else if (key == 9) {
            return "IDm " + hex(f.getIDm()) + " version " + hex(f.getCardVersion())
                    + " key version " + hex(f.getKeyVersion(0x10D3));
        }
        return "keys: 1 open 2 read 3 write 4 PIN 5 PIN off 6 free area 7/8 card emulation 9 IDm 0 close";
    }
}
