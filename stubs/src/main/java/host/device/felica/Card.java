/*
 * Host stand-in (stubs/): the FeliCa card inside the phone's chip, emulated in memory. Not part
 * of the program.
 */
package host.device.felica;

import java.util.HashMap;
import java.util.Map;

import host.Host;

/**
 * The FeliCa card, loaded from the settings (felica.* in host.properties) at its first use and
 * held in memory: what is written reads back until the VM ends. {@link #exec} answers one raw
 * command (command code, then its data) with the raw response (code + 1, then its data), or
 * null when no card answers (an unknown system code or IDm), as the chip does for its own
 * commands and for those an online server sends.
 *
 * <p>Commands: 0 polling (system code, FF a wildcard byte), 2 request service (key versions;
 * FFFF for a service the card lacks), 6 read and 8 write without encryption, 160 activate and
 * 162 inactivate card emulation (System 0 IDm and an action flag; status byte 0 done),
 * 168 reset mode (forgets the PINs input).
 *
 * <p>Each system's IDm is felica.idm with the system's number in the high nibble of its first
 * byte. Services of one number (code &gt;&gt;&gt; 6) share their blocks and PIN; the type (code &amp; 3F)
 * decides the access: random 08-0B and cyclic 0C-0F (bit 1 read-only), purse 10-17
 * (10/11 direct, 12/13 cash-back (mode 1) or decrement (mode 0), 14/15 decrement, 16/17 read),
 * bit 0 clear = key-protected (refused without encryption), 20 added = PIN-controlled. A purse
 * block holds the balance (bytes 0-3, little-endian), cash-back data (4-7), user data and the
 * execution ID (14-15); a decrement keeps its amount as the cash-back data, which bounds a later
 * cash-back (which clears it), and both take the execution ID written. A cyclic service's write
 * (block 0) pushes the older blocks down. A write
 * to a PIN-type service with mode 0 inputs the PIN (bytes 0-3, big-endian), mode 1 changes it
 * (old, new), mode 2 sets its attribute (PIN, then byte 8: 80 on); a read with mode 2 gives the
 * attribute (byte 8: 80 on, 40 may not be switched off). While a number's PIN is on and not
 * input, its services refuse access.
 *
 * <p>Errors are status flag 1 (the bit of the failing block's place, of the service's place
 * for E7, FF for a malformed list) and status flag 2: 01 purse balance out of range,
 * 02 cash-back above the purse's cash-back data, 50 wrong PIN, 52 PIN not input, E4 block number
 * past the service's blocks, E6 access the type does not allow, E7 no such service,
 * EA malformed block list, data or count (more than 12 blocks read, 8 written), F0 block data
 * refused (switching off a fixed PIN).
 */
public class Card {

    private static Card card;

    /** Blocks and PIN shared by the services of one number. */
    private static class Data {
        byte[][] blocks = new byte[0][];
        long pin = -1;
        boolean pinOn;
        boolean pinFixed;
        boolean pinInput;
    }

    private final byte[] idm;
    private final byte[] pmm;
    private final int[] systemCodes;
    /** Per system: service code to its key version and data. */
    private final Map<Integer, Integer>[] keyVersions;
    private final Map<Integer, Data>[] services;
    /** Whether card emulation is on (activate). */
    private boolean cardMode;
    /** How many commands outside readers sent. */
    private int served;

    /** The card the settings describe; made at the first call. */
    public static synchronized Card get() {
        if (card == null) {
            card = new Card();
        }
        return card;
    }

    @SuppressWarnings("unchecked")
    private Card() {
        idm = hex(Host.get("felica.idm", ""));
        pmm = hex(Host.get("felica.pmm", "0000000000000000"));
        String[] codes = list(Host.get("felica.systems", ""));
        systemCodes = new int[codes.length];
        keyVersions = new Map[codes.length];
        services = new Map[codes.length];
        for (int n = 0; n < codes.length; n++) {
            systemCodes[n] = Integer.parseInt(codes[n], 16);
            keyVersions[n] = new HashMap<Integer, Integer>();
            services[n] = new HashMap<Integer, Data>();
            Map<Integer, Data> numbers = new HashMap<Integer, Data>();
            for (String s : list(Host.get("felica." + n + ".services", ""))) {
                int code = Integer.parseInt(s, 16);
                String key = "felica." + n + "." + s;
                Data d = numbers.get(code >>> 6);
                if (d == null) {
                    d = new Data();
                    numbers.put(code >>> 6, d);
                }
                String[] blocks = list(Host.get(key, ""));
                if (blocks.length > 0) {
                    d.blocks = new byte[blocks.length][];
                    for (int i = 0; i < blocks.length; i++) {
                        d.blocks[i] = new byte[16];
                        byte[] b = hex(blocks[i]);
                        System.arraycopy(b, 0, d.blocks[i], 0, Math.min(16, b.length));
                    }
                }
                if (Host.get(key + ".pin", null) != null) {
                    d.pin = Long.parseLong(Host.get(key + ".pin", "").trim());
                    d.pinOn = !"false".equals(Host.get(key + ".pinon", "true").trim());
                    d.pinFixed = "true".equals(Host.get(key + ".pinfixed", "false").trim());
                }
                keyVersions[n].put(code, Integer.parseInt(Host.get(key + ".keyversion", "0").trim(), 16));
                services[n].put(code, d);
            }
        }
    }

    /** Whether the settings hold a card at all (an IDm and a system). */
    public boolean present() {
        return idm.length == 8 && systemCodes.length > 0;
    }

    public synchronized boolean isCardMode() {
        return cardMode;
    }

    /** The chip's power went off or on: card emulation ends and input PINs are forgotten. */
    public synchronized void power() {
        cardMode = false;
        forgetPins();
        notifyAll();
    }

    /**
     * The card-emulation session an outside reader runs: the reader's commands from the settings
     * (felica.reader, raw commands in hex, comma-separated) go to the card while card emulation
     * is on, and the session lasts until it ends.
     */
    public synchronized void session() throws InterruptedException {
        for (String f : list(Host.get("felica.reader", ""))) {
            if (!cardMode) {
                break;
            }
            served++;
            byte[] r = exec(hex(f));
            System.err.println("felica reader: " + show(hex(f)) + " -> " + (r == null ? "none" : show(r)));
        }
        while (cardMode) {
            wait();
        }
    }

    /** Answers one raw command; null when no card answers. */
    public synchronized byte[] exec(byte[] c) {
        if (c.length == 0) {
            return null;
        }
        int code = c[0] & 0xff;
        if (code == 0) {
            return polling(c);
        } else if (code == 168) {
            forgetPins();
            return new byte[] {(byte) 169};
        }
        int sys = system(c);
        if (sys < 0) {
            return null;
        }
        switch (code) {
        case 2:
            return requestService(sys, c);
        case 6:
        case 8:
            return readWrite(sys, c, code == 8);
        case 160:
        case 162:
            byte[] r = reply(c, 1);
            if (sys == 0 && c.length == 10) {
                cardMode = code == 160;
                notifyAll();
            } else {
                r[9] = 1;
            }
            return r;
        default:
            return null;
        }
    }

    private byte[] polling(byte[] c) {
        if (c.length < 5) {
            return null;
        }
        for (int n = 0; n < systemCodes.length; n++) {
            if (((c[1] & 0xff) == 0xff || (c[1] & 0xff) == systemCodes[n] >>> 8)
                    && ((c[2] & 0xff) == 0xff || (c[2] & 0xff) == (systemCodes[n] & 0xff))) {
                // This stub adds nothing for polling request code 2, unlike a FeliCa card, which
                // adds two bytes of communication performance; only request code 1 (the system
                // code) is answered. The time-slot byte c[4] is also ignored here, while a real
                // card answers in one of the slots it names.
                byte[] r = new byte[c[3] == 1 ? 19 : 17];
                r[0] = 1;
                System.arraycopy(idm(n), 0, r, 1, 8);
                System.arraycopy(pmm, 0, r, 9, 8);
                if (c[3] == 1) {
                    r[17] = (byte) (systemCodes[n] >>> 8);
                    r[18] = (byte) systemCodes[n];
                }
                return r;
            }
        }
        return null;
    }

    private byte[] requestService(int sys, byte[] c) {
        int n = c.length > 9 ? c[9] & 0xff : 0;
        if (n < 1 || n > 32 || c.length != 10 + 2 * n) {
            return null;
        }
        byte[] r = reply(c, 1 + 2 * n);
        r[9] = (byte) n;
        for (int i = 0; i < n; i++) {
            Integer kv = keyVersions[sys].get((c[10 + 2 * i] & 0xff) | (c[11 + 2 * i] & 0xff) << 8);
            int v = kv == null ? 0xffff : kv;
            r[10 + 2 * i] = (byte) v;
            r[11 + 2 * i] = (byte) (v >>> 8);
        }
        return r;
    }

    /** Read (6) or write (8) without encryption: IDm, services, block list, (data). */
    private byte[] readWrite(int sys, byte[] c, boolean write) {
        int ns = c.length > 9 ? c[9] & 0xff : 0;
        int p = 10 + 2 * ns;
        if (ns < 1 || ns > 16 || c.length <= p) {
            return status(c, 0xff, 0xea);
        }
        int[] codes = new int[ns];
        for (int i = 0; i < ns; i++) {
            codes[i] = (c[10 + 2 * i] & 0xff) | (c[11 + 2 * i] & 0xff) << 8;
            if (services[sys].get(codes[i]) == null) {
                return status(c, 1 << (i & 7), 0xe7);
            }
        }
        int nb = c[p++] & 0xff;
        int[] mode = new int[nb];
        int[] order = new int[nb];
        int[] num = new int[nb];
        int k = 0;
        for (; k < nb && p + 1 < c.length; k++) {
            boolean two = (c[p] & 0x80) != 0;
            mode[k] = (c[p] >> 4) & 7;
            order[k] = c[p] & 0x0f;
            num[k] = two ? c[p + 1] & 0xff : (c[p + 1] & 0xff) | (p + 2 < c.length ? c[p + 2] & 0xff : 0) << 8;
            p += two ? 2 : 3;
        }
        if (k < nb || nb < 1 || nb > (write ? 8 : 12) || c.length != p + (write ? 16 * nb : 0)) {
            return status(c, 0xff, 0xea);
        }
        byte[] out = new byte[16 * nb];
        for (int pass = 0; pass < (write ? 2 : 1); pass++) {
            for (k = 0; k < nb; k++) {
                if (order[k] >= ns) {
                    return status(c, 1 << (k & 7), 0xea);
                }
                byte[] data = null;
                if (write) {
                    data = new byte[16];
                    System.arraycopy(c, p + 16 * k, data, 0, 16);
                }
                int code = codes[order[k]];
                int s = block(services[sys].get(code), code & 0x3f, mode[k], num[k], data, out, 16 * k,
                        pass == 1 || !write);
                if (s != 0) {
                    return status(c, 1 << (k & 7), s);
                }
            }
        }
        byte[] r = status(c, 0, 0);
        if (!write) {
            byte[] b = new byte[r.length + 1 + out.length];
            System.arraycopy(r, 0, b, 0, r.length);
            b[r.length] = (byte) nb;
            System.arraycopy(out, 0, b, r.length + 1, out.length);
            r = b;
        }
        return r;
    }

    /**
     * Reads (data null, into out at off) or writes one block; returns status flag 2, 0 when done.
     * Nothing changes unless apply is set.
     */
    private int block(Data d, int type, int mode, int num, byte[] data, byte[] out, int off, boolean apply) {
        if (type >= 0x20 && d.pin >= 0 && (data != null || mode == 2)) {
            if (data == null) {
                out[off + 8] = (byte) ((d.pinOn ? 0x80 : 0) | (d.pinFixed ? 0x40 : 0));
                return 0;
            } else if (mode > 2) {
                return 0xe6;
            } else if (be(data, 0) != d.pin) {
                return 0x50;
            } else if (mode == 2 && (data[8] & 0x80) == 0 && d.pinFixed) {
                return 0xf0;
            } else if (apply) {
                if (mode == 0) {
                    d.pinInput = true;
                } else if (mode == 1) {
                    d.pin = be(data, 4);
                } else {
                    d.pinOn = (data[8] & 0x80) != 0;
                }
            }
            return 0;
        }
        int t = type & 0x1f;
        boolean cashback = data != null && mode == 1 && (t == 0x12 || t == 0x13);
        if (d.pin >= 0 && d.pinOn && !d.pinInput) {
            return 0x52;
        } else if ((t & 1) == 0 || t < 0x08 || (mode != 0 && !cashback)) {
            return 0xe6;
        } else if (num >= d.blocks.length) {
            return 0xe4;
        } else if (data == null) {
            System.arraycopy(d.blocks[num], 0, out, off, 16);
            return 0;
        } else if (t < 0x10 && (t & 2) != 0 || t >= 0x16) {
            return 0xe6;
        } else if (t >= 0x0c && t < 0x10 && num != 0) {
            return 0xe4;
        }
        byte[] b = d.blocks[num];
        byte[] n = data;
        if (t >= 0x12) {
            long balance = le(b, 0);
            long amount = le(data, 0);
            long back = le(b, 4);
            if (cashback && amount > back) {
                return 0x02;
            } else if (cashback ? balance + amount > 0xffffffffL : amount > balance) {
                return 0x01;
            }
            n = b.clone();
            putLe(n, 0, cashback ? balance + amount : balance - amount);
            putLe(n, 4, cashback ? 0 : amount);
            n[14] = data[14];
            n[15] = data[15];
        }
        if (apply) {
            if (t >= 0x0c && t < 0x10) {
                System.arraycopy(d.blocks, 0, d.blocks, 1, d.blocks.length - 1);
            }
            d.blocks[num] = n;
        }
        return 0;
    }

    private void forgetPins() {
        for (Map<Integer, Data> m : services) {
            for (Data d : m.values()) {
                d.pinInput = false;
            }
        }
    }

    /** The system whose IDm bytes 1-8 of the command hold, or -1. */
    private int system(byte[] c) {
        for (int n = 0; c.length >= 9 && n < systemCodes.length; n++) {
            byte[] id = idm(n);
            int i = 0;
            while (i < 8 && id[i] == c[1 + i]) {
                i++;
            }
            if (i == 8) {
                return n;
            }
        }
        return -1;
    }

    private byte[] idm(int n) {
        byte[] id = idm.clone();
        id[0] = (byte) ((id[0] & 0x0f) | n << 4);
        return id;
    }

    /** A response of the command's code + 1 and IDm, with room for more bytes. */
    private static byte[] reply(byte[] c, int more) {
        byte[] r = new byte[9 + more];
        r[0] = (byte) (c[0] + 1);
        System.arraycopy(c, 1, r, 1, 8);
        return r;
    }

    private static byte[] status(byte[] c, int flag1, int flag2) {
        byte[] r = reply(c, 2);
        r[9] = (byte) flag1;
        r[10] = (byte) flag2;
        return r;
    }

    private static long be(byte[] b, int off) {
        long v = 0;
        for (int i = 0; i < 4; i++) {
            v = v << 8 | (b[off + i] & 0xff);
        }
        return v;
    }

    private static long le(byte[] b, int off) {
        long v = 0;
        for (int i = 3; i >= 0; i--) {
            v = v << 8 | (b[off + i] & 0xff);
        }
        return v;
    }

    private static void putLe(byte[] b, int off, long v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >>> (8 * i));
        }
    }

    private static String[] list(String s) {
        s = s.trim();
        return s.length() == 0 ? new String[0] : s.split("\\s*,\\s*");
    }

    /** Hex digits (spaces allowed) to bytes. */
    static byte[] hex(String s) {
        s = s.replaceAll("\\s", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String show(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            s.append(i == 0 ? "" : " ").append(String.format("%02X", b[i] & 0xff));
        }
        return s.toString();
    }
}
