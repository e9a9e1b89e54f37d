/*
 * Represents a sent mail or stored draft, with its type given by the creator. Recipients are kept
 * as one tokenized To header together with the mode recording how they were entered. The mode
 * constants defined here are also used by MessageDraft. Each recipient getter answers only in its
 * matching mode and returns null otherwise. The XString getters pass each address through
 * MailCommon.getAddressString with the requested part.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;

public final class MessageSent extends Message {
    static final int NORMAL_STRING = 0;
    static final int XSTRING = 1;
    static final int XSTRING_ARRAY = 2;
    private TokenizedVector toHeaders = new TokenizedVector(50);
    /**
     * The constructor always overwrites this default with the caller's mode.
     */
    private int recipientsMode = XSTRING_ARRAY;

    /**
     * Values are stored without validation. A null To header leaves the address list empty.
     */
    MessageSent(String toHeader, String subjectHeader, String body, byte[] data, String date, int id, String filePath, int recipientsMode, int type) {
        if (toHeader != null) {
            this.toHeaders.setTokenString(toHeader);
        }
        this.subjectHeader = subjectHeader;
        this.body = body;
        this.data = data;
        if (date != null) {
            MailCommon.setDate(this.calendar, date);
        }
        this.id = id;
        this.filePath = filePath;
        this.recipientsMode = recipientsMode;
        this.type = type;
    }

    public String[] getRecipients() {
        String[] recipients = null;
        if (this.recipientsMode != NORMAL_STRING) {
            return recipients;
        }
        if (this.toHeaders.size() == 0) {
            return recipients;
        }
        recipients = new String[this.toHeaders.size()];
        this.toHeaders.copyInto(recipients);
        return recipients;
    }

    /**
     * The part is checked before the mode, so an invalid part throws even when the result would
     * have been null.
     */
    public XString getXRecipient(int part) {
        if (!(part == 1 || part == 2 || part == 0)) {
            throw new IllegalArgumentException("Invalid the specified part");
        } else if (this.recipientsMode != XSTRING) {
            return null;
        } else {
            if (this.toHeaders.size() == 0) {
                return null;
            }
            XString recipient = SystemPrivateXString.createXString();
            String addressString = this.toHeaders.toAddressString(0);
            if (addressString == null) {
                return null;
            }
            SystemPrivateXString.saveXStringValue(recipient, MailCommon.getAddressString(addressString, part));
            return recipient;
        }
    }

    public XString[] getXRecipients(int part) {
        XString[] recipients = null;
        if (!(part == 1 || part == 2 || part == 0)) {
            throw new IllegalArgumentException("Invalid the specified part");
        } else if (this.recipientsMode != XSTRING_ARRAY) {
            return recipients;
        } else {
            if (this.toHeaders.size() == 0) {
                return recipients;
            }
            // Produces one new XString per stored token, each holding the requested part of its
            // address.
            XString[] result = new XString[this.toHeaders.size()];
            int i = 0;
            while (i < this.toHeaders.size()) {
                result[i] = SystemPrivateXString.createXString();
                SystemPrivateXString.saveXStringValue(result[i], MailCommon.getAddressString((String) this.toHeaders.elementAt(i), part));
                i++;
            }
            return result;
        }
    }

    /**
     * Returns null when no addresses are stored, otherwise the first formatted address string from
     * toHeaders.
     */
    String getToHeader() {
        if (this.toHeaders.size() == 0) {
            return null;
        }
        return this.toHeaders.toAddressString(0);
    }

    int getRecipientState() {
        return this.recipientsMode;
    }
}
