package com.ixvano.system;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers shared by the mail and message classes: conversion between strings and the bytes the
 * natives take, the i-mode mail limits (sizes, characters, addresses), mail dates and the
 * attached data. Texts are converted with the platform's default encoding, and sizes are counted
 * in bytes of that encoding. Attached data travels to and from the natives as its "boundary
 * string", the data in Base64, since mailData itself is never handed to the natives.
 */
final class MailCommon {
    /** Error message for a violation of the i-mode mail rules. */
    private static final String SPEC_VIOLATION = "The args violate i-mode mail spec";
    /** Day names of RFC 822 dates, from Sunday. */
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /** Month names of RFC 822 dates. */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /** Base64 alphabet. */
    private static final String BASE64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private MailCommon() {
    }

    /**
     * Converts a string to the bytes handed to the natives.
     * @param s String, or null.
     * @return Its bytes, or null if s is null.
     */
    static byte[] getByteString(String s) {
        if (s == null) {
            return null;
        }
        // Uses the platform's default encoding, the same one the size checks count in.
        return s.getBytes();
    }

    /**
     * Converts bytes from the natives to a string; nothing is returned as null.
     * @param b Bytes, or null.
     * @return The string, or null if b is null or empty.
     */
    static String byteToString(byte[] b) {
        // An empty array from the natives means the field is absent, so it becomes null.
        if (b == null || b.length == 0) {
            return null;
        }
        return new String(b);
    }

    /**
     * Converts bytes from the natives to a string, keeping an empty value as "".
     * @param b Bytes, or null.
     * @return The string, "" if b is empty, or null if b is null.
     */
    static String byteToStringAllowEmpty(byte[] b) {
        if (b == null) {
            return null;
        }
        return new String(b);
    }

    /**
     * Tells whether the application is deactivated, as MailAgent's native of the same name does.
     * @return true in the deactivation state.
     */
    static native boolean isDeactivated();

    /**
     * Checks a byte size limit.
     * @param s String, or null, which always fits.
     * @param max Largest number of bytes.
     * @return true if s fits in max bytes.
     */
    static boolean checkSize(String s, int max) {
        if (s == null) {
            return true;
        }
        // Counts encoded bytes, not chars, so a character of several bytes counts for each of its
        // bytes.
        return s.getBytes().length <= max;
    }

    /**
     * Checks the size of a message: the body together with the attached data.
     * @param body Body, or null.
     * @param boundary Boundary string of the data (see getBoundaryString), or null.
     * @param max Largest total number of bytes.
     * @return true if body and data together fit in max bytes.
     */
    static boolean checkBodySize(String body, String boundary, int max) {
        int size = 0;
        if (body != null) {
            size += body.getBytes().length;
        }
        if (boundary != null) {
            // The data is counted at its decoded size, not its Base64 length: an 8-character
            // boundary "AAAAAA==" adds 4 bytes.
            size += decode(boundary).length;
        }
        return size <= max;
    }

    /**
     * Checks that a string holds no control characters other than the allowed ones.
     * Control characters are U+0000 to U+001F and U+007F.
     * @param s String, or null, which always passes.
     * @param allowed Control characters that may appear, or null for none.
     * @return true if s holds no other control character.
     */
    static boolean checkCtlCharacters(String s, char[] allowed) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters from U+0080 up are not control characters here and always pass.
            if (c >= 0x20 && c != 0x7f) {
                continue;
            }
            boolean ok = false;
            for (int j = 0; allowed != null && j < allowed.length; j++) {
                if (allowed[j] == c) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks that a string holds only printable ASCII characters, U+0020 to U+007E.
     * @param s String, or null, which always passes.
     * @return true if every character is printable ASCII.
     */
    static boolean checkASCIICharacters(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || 0x7e < c) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks an array of recipient addresses.
     * @param addresses Addresses, or null, which passes.
     * @param maxSize Largest number of bytes of one address.
     * @param maxCount Largest number of addresses.
     * @throws IllegalArgumentException "Too many addresses" if there are more than maxCount,
     * or if an address is empty, too long, not printable ASCII or holds a comma (the addresses
     * are stored joined by commas).
     * @throws NullPointerException If an address is null.
     */
    static void checkAddresses(String[] addresses, int maxSize, int maxCount) {
        if (addresses == null) {
            return;
        }
        // The count is checked before any element, so too many addresses throw this message even
        // when one of them is null.
        if (addresses.length > maxCount) {
            throw new IllegalArgumentException("Too many addresses");
        }
        for (int i = 0; i < addresses.length; i++) {
            String a = addresses[i];
            if (a == null) {
                throw new NullPointerException();
            }
            // A comma would split the address when the list is stored joined by commas.
            if (a.length() == 0 || !checkSize(a, maxSize) || !checkASCIICharacters(a)
                    || a.indexOf(',') >= 0) {
                throw new IllegalArgumentException(SPEC_VIOLATION);
            }
        }
    }

    /**
     * Extracts a part of a mail address. A header of the form "name &lt;address&gt;" gives the
     * address between the angle brackets.
     * @param header Address or address header, or null.
     * @param part 0 the whole address, 1 the part before '@', 2 the part after '@'; an address
     * without '@' is returned whole for every part.
     * @return The part, or null if header is null.
     * @throws IllegalArgumentException If part is not 0, 1 or 2.
     */
    static String getAddressString(String header, int part) {
        // The part is checked before the header, so a bad part throws even for a null header.
        if (part < 0 || 2 < part) {
            throw new IllegalArgumentException("Invalid the specified part");
        }
        if (header == null) {
            return null;
        }
        String address = header.trim();
        int open = address.indexOf('<');
        // A '>' that comes before the '<' is not taken as the closing bracket, and the header is
        // then used whole.
        int close = address.indexOf('>', open + 1);
        if (open >= 0 && close > open) {
            address = address.substring(open + 1, close).trim();
        }
        int at = address.indexOf('@');
        if (part == 0 || at < 0) {
            return address;
        }
        return (part == 1) ? address.substring(0, at) : address.substring(at + 1);
    }

    /**
     * Returns the boundary string that carries attached data to the natives: the data in Base64.
     * @param data Data, or null.
     * @return The boundary string, or null if there is no data.
     */
    static String getBoundaryString(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // Exact output length: 4 characters for each started group of 3 bytes, e.g. 4 bytes give
        // (4+2)/3*4 = 8.
        StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) {
                n |= (data[i + 1] & 0xff) << 8;
            }
            if (i + 2 < data.length) {
                n |= data[i + 2] & 0xff;
            }
            sb.append(BASE64.charAt((n >> 18) & 0x3f));
            sb.append(BASE64.charAt((n >> 12) & 0x3f));
            // One byte left in the last group gives two '=' and two bytes give one, e.g. one byte
            // 0x00 gives "AA==".
            sb.append((i + 1 < data.length) ? BASE64.charAt((n >> 6) & 0x3f) : '=');
            sb.append((i + 2 < data.length) ? BASE64.charAt(n & 0x3f) : '=');
        }
        return sb.toString();
    }

    /**
     * Turns the boundary string read from a stored message back into its data.
     * @param boundary Bytes of the boundary string, or null.
     * @return The data, or null if the message has none.
     */
    static byte[] boundaryToData(byte[] boundary) {
        if (boundary == null || boundary.length == 0) {
            return null;
        }
        return decode(new String(boundary));
    }

    /**
     * Decodes Base64, skipping characters outside the alphabet (such as line breaks) and
     * stopping at the first '='.
     */
    private static byte[] decode(String s) {
        // Upper bound on the output, with slack for input that is not a multiple of 4; the result
        // is trimmed to len below.
        byte[] out = new byte[s.length() * 3 / 4 + 3];
        int len = 0;
        int n = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=') {
                break;
            }
            int v = BASE64.indexOf(c);
            if (v < 0) {
                continue;
            }
            // The mask keeps 16 bits, enough because fewer than 8 bits are pending before 6 more
            // are added.
            n = ((n << 6) | v) & 0xffff;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // Each full byte is the top 8 of the pending bits, and the bits below it stay for
                // the next byte.
                out[len++] = (byte) (n >> bits);
            }
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }

    /**
     * Returns the current time as an RFC 822 date, such as "Tue, 15 Nov 2005 08:12:31 +0900",
     * the form that setDate reads.
     * @return Date string.
     */
    static String getNowDateString() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int millis = ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60
                + c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND);
        // Era 1 is AD.
        int offset = c.getTimeZone().getOffset(1, year, month, day, dow, millis) / 60000;
        char sign = (offset < 0) ? '-' : '+';
        offset = Math.abs(offset);
        return DAYS[dow - Calendar.SUNDAY] + ", " + day + " " + MONTHS[month] + " " + year + " "
                + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE))
                + ":" + twoDigits(c.get(Calendar.SECOND)) + " " + sign
                + twoDigits(offset / 60) + twoDigits(offset % 60);
    }

    /**
     * Sets a calendar from an RFC 822 date header, "[day,] d mon yyyy hh:mm[:ss] [zone]", where
     * the zone is "+hhmm", "-hhmm", "GMT", "UT" or "UTC"; without a zone the time is local.
     * A null or malformed header leaves the calendar unchanged.
     * @param calendar Calendar to set.
     * @param dateHeader Date header, or null.
     */
    static void setDate(Calendar calendar, String dateHeader) {
        if (calendar == null || dateHeader == null) {
            return;
        }
        String s = dateHeader.trim();
        // A leading day name is dropped and is not checked against the date.
        if (s.indexOf(',') >= 0) {
            s = s.substring(s.indexOf(',') + 1);
        }
        String[] t = new String[5];
        int count = 0;
        int i = 0;
        // At most five tokens are read, and any text after the zone is ignored.
        while (i < s.length() && count < t.length) {
            while (i < s.length() && s.charAt(i) == ' ') {
                i++;
            }
            int start = i;
            while (i < s.length() && s.charAt(i) != ' ') {
                i++;
            }
            if (i > start) {
                t[count++] = s.substring(start, i);
            }
        }
        // Day, month, year and time are required, and the zone is optional.
        if (count < 4) {
            return;
        }
        try {
            int day = Integer.parseInt(t[0]);
            int month = -1;
            // The month name matches in any letter case.
            for (int m = 0; m < MONTHS.length; m++) {
                if (MONTHS[m].equalsIgnoreCase(t[1])) {
                    month = m;
                }
            }
            int year = Integer.parseInt(t[2]);
            if (year < 100) {
                // Two-digit years: 49 becomes 2049 and 50 becomes 1950.
                year += (year < 50) ? 2000 : 1900;
            }
            String time = t[3];
            int hour = Integer.parseInt(time.substring(0, time.indexOf(':')));
            time = time.substring(time.indexOf(':') + 1);
            int second = 0;
            if (time.indexOf(':') >= 0) {
                second = Integer.parseInt(time.substring(time.indexOf(':') + 1));
                time = time.substring(0, time.indexOf(':'));
            }
            int minute = Integer.parseInt(time);
            // Second 60 is accepted for a leap second. The day is not checked against the month's
            // length.
            if (month < 0 || day < 1 || 31 < day || 23 < hour || hour < 0
                    || 59 < minute || minute < 0 || 60 < second || second < 0) {
                return;
            }
            TimeZone zone = calendar.getTimeZone();
            int offset = 0;
            if (count == 5) {
                String z = t[4];
                if (z.length() == 5 && (z.charAt(0) == '+' || z.charAt(0) == '-')) {
                    int hhmm = Integer.parseInt(z.substring(1));
                    // "+0900" gives hhmm 900, so (9*60+0)*60000 = 32400000 ms.
                    offset = ((hhmm / 100) * 60 + hhmm % 100) * 60000;
                    offset = (z.charAt(0) == '-') ? -offset : offset;
                    // The fields are set as GMT and the offset subtracted below, e.g. 08:00 +0900
                    // becomes 23:00 GMT of the day before.
                    zone = TimeZone.getTimeZone("GMT");
                } else if (z.equals("GMT") || z.equals("UT") || z.equals("UTC")) {
                    // Any other zone word leaves the calendar's own zone with offset 0, so the
                    // time reads as local.
                    zone = TimeZone.getTimeZone("GMT");
                }
            }
            Calendar c = Calendar.getInstance(zone);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, day);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, second);
            c.set(Calendar.MILLISECOND, 0);
            // The time is built in a separate calendar so that the given one is only changed once
            // every field has parsed.
            calendar.setTime(new Date(c.getTime().getTime() - offset));
        } catch (RuntimeException e) {
            // A malformed number or time leaves the calendar unchanged.
        }
    }

    private static String twoDigits(int n) {
        return (n < 10) ? "0" + n : String.valueOf(n);
    }
}
