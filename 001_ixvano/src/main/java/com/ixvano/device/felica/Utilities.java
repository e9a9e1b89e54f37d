/*
 * Formats byte arrays as uppercase hex for error details, two digits per byte, with single spaces
 * between bytes.
 */
package com.ixvano.device.felica;

class Utilities {

    // hex 00, 01, 02, 03, ... 09, 0A, 0B, ... 0F, 10, 11, ...
    static String bytesToString(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int x = 0; x < data.length; x++) {
            String hex = Integer.toString(data[x] & 0xff, 16);

            // Values below 0x10 get a leading zero, e.g. 10 becomes "0A".
            if (hex.length() == 1) {
                buf.append("0");
                buf.append(charToUpper(hex.charAt(0)));
            } else {
                for (int y = 0; y < 2; y++) {
                    buf.append(charToUpper(hex.charAt(y)));
                }
            }

            if ((x + 1) != data.length) {
                buf.append(" ");
            }
        }
        return buf.toString();
    }

    private static char charToUpper(int ch) {
        if (0x61 <= ch && ch <= 0x66) {
            // Clearing bit 0x20 turns 'a'..'f' into 'A'..'F'; digits pass through unchanged.
            ch = ch & (0xFFFFFFDF);
        }
        return (char)ch;
    }

}
