package com.ixvano.device.felica;

class Utilities {

    /**
     * Formats bytes as two-digit uppercase hex separated by single spaces, e.g. {0x0A, 0xFF}
     * becomes "0A FF"; an empty array gives "".
     */
    static String bytesToString(byte[] bytes) {
	StringBuffer buffer = new StringBuffer();
	for (int i = 0; i < bytes.length; i++) {
	    String s = Integer.toString((bytes[i]&0xff), 16);
	    if (s.length() != 1) {
		for (int j = 0; j < 2; j++) {
		    buffer.append(charToUpper(s.charAt(j)));
		}
	    } else {
		buffer.append("0");
		buffer.append(charToUpper(s.charAt(0)));
	    }
	    if (i + 1 != bytes.length) {
		buffer.append(" ");
	    }
	}
	return buffer.toString();
    }

    private static char charToUpper(int c){
	if( 0x61 <= c && c <= 0x66 ){ // a-f
	    // Clearing bit 0x20 turns ASCII a-f into A-F; digits pass through unchanged.
	    c &= ~0x20;
	}
	return (char)c;
    }
}
