/*
 * Holds a list of address strings built from a comma-separated string, from an array or by single
 * additions, checking them against i-mode mail rules through MailCommon, and joins them back into
 * one comma-separated address string. maxSize is passed to MailCommon.checkAddresses by setArray
 * and caps the byte length of each string added by addStringElement, while setTokenString uses a
 * fixed 50.
 */
package com.ixvano.system;

import java.util.Enumeration;

class TokenizedVector extends java.util.Vector {
    private int maxSize = 0;

    TokenizedVector(final int _maxSize) {
        maxSize = _maxSize;
    }

    TokenizedVector(final java.lang.String tokenString, final int maxElements) {
        // maxElements is stored as maxSize, and a null string leaves the list empty.
        maxSize = maxElements;
        if (tokenString == null) {
            return;
        }
        setTokenString(tokenString);
    }

    void setTokenString(final java.lang.String tokenString) {
        int here = 0;
        int nextDelimiter = 0;

        if (tokenString == null) {
            removeAllElements();
            return;
        }

        // A blank string such as "  " clears the list rather than becoming a token.
        if (tokenString.trim().length() == 0) {
            removeAllElements();
            return;
        }

        // Splits on commas and skips empty pieces, so "a,,b," gives a and b; pieces are not
        // trimmed. The new tokens replace the old ones.
        removeAllElements();
        do {
            nextDelimiter = tokenString.indexOf(",", here);
            if (nextDelimiter < 0) {
                // With no comma left, the piece runs to the end and here becomes length + 1, which
                // stops the loop; for "a,b" the pieces are a (here 2) and b (here 4, past length
                // 3).
                nextDelimiter = tokenString.length();
            }
            String candidate = tokenString.substring(here, nextDelimiter);
            if (candidate.length() != 0) {
                // A bad token throws after earlier tokens are added.
                if (!MailCommon.checkASCIICharacters(candidate)) {
                    throw new IllegalArgumentException("The args violate i-mode mail spec");

                }
                if (!MailCommon.checkSize(candidate, 50)) {
                    throw new IllegalArgumentException("The args violate i-mode mail spec");
                }
                addElement(candidate);
            }
            here = nextDelimiter + 1;
        }
        while (here < tokenString.length() + 1);
    }

    java.lang.String toAddressString(final int addressType) {
        Enumeration e = elements();

        // An empty list gives null; otherwise each element is formatted by
        // MailCommon.getAddressString and joined with commas, with no trailing comma.
        if (size() == 0) {
            return null;
        }
        String s = "";
        s = MailCommon.getAddressString((String) e.nextElement(), addressType);

        while (e.hasMoreElements()) {
            s += ",";
            s += MailCommon.getAddressString((String) e.nextElement(), addressType);
        }

        return s;
    }

    void setArray(final java.lang.String[] a, final int maxCount) {
        if (a == null) {
            removeAllElements();
            return;
        }

        // The check runs before the list is cleared, so the current elements stay if it throws.
        MailCommon.checkAddresses(a, maxSize, maxCount);

        removeAllElements();
        for (int j = 0; j < a.length; j++) {
            addElement(a[j]);
        }
    }

    void addStringElement(final java.lang.String e, final int numMax) {
        // numMax limits the element count, and a full list is rejected before e is examined.
        if (size() >= numMax) {
            throw new com.ixvano.lang.IllegalStateException("Unable to add any more addresses");
        }
        if (!MailCommon.checkASCIICharacters(e)) {
            throw new IllegalArgumentException("The args violate i-mode mail spec");

        }
        if (e == null) {
            throw new NullPointerException();
        }
        int totalLength = 0;
        for (int j = 0; j < size(); j++) {
            String s = (String) elementAt(j);
            byte[] b = s.getBytes();
            totalLength += b.length;
        }
        if (e != null) {
            // Each added element is limited to maxSize bytes and may not be empty.
            if (e.getBytes().length > maxSize) {
                throw new IllegalArgumentException("The args violate i-mode mail spec");
            }
            if (e.length() == 0) {
                throw new IllegalArgumentException("The args violate i-mode mail spec");
            }
        }
        addElement(e);
    }
}
