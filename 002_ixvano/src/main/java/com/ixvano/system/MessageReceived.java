/*
 * Represents a received mail that package code builds from header values already parsed. The
 * constructor recognizes a short mail, meaning a fixed sender value, no data and a subject ending
 * with a fixed suffix. In that case it stores the subject text as the sender and the sender as the
 * subject, each under its own size limit. Any other mail gets the usual size and ASCII checks on
 * sender and subject. getFrom wraps a selected part of the sender into a new XString.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;

public final class MessageReceived extends Message {
    private String fromHeader = null;
    private int[][] phoneBookID = null;
    private boolean isShortMail = false;

    MessageReceived(String fromAddress, String toHeader, int[][] phoneBookID, String subject, String body, byte[] data, String date, int id, String filePath) {
        // The short-mail branch is entered only when the sender equals "iMS", data is null and a
        // subject is present.
        if (!(fromAddress == null || !fromAddress.equals("iMS") || data != null || subject == null)) {
            if (subject.endsWith("(ｼｮｰﾄﾒｰﾙ)")) {
                if (!MailCommon.checkSize(subject, 50)) {
                    throw new IllegalArgumentException("The args violate i-mode mail spec");
                } else if (!MailCommon.checkSize(fromAddress, 30)) {
                    throw new IllegalArgumentException("The args violate i-mode mail spec");
                } else {
                    // The two values are swapped on purpose, and isShortMail makes the later
                    // checks skip both fields.
                    this.fromHeader = subject;
                    this.subjectHeader = fromAddress;
                    this.isShortMail = true;
                }
            }
        }
        // The normal path checks the sender at limit 50 plus the ASCII check, and the subject at
        // limit 30.
        if (!this.isShortMail && fromAddress != null) {
            if (!MailCommon.checkSize(fromAddress, 50)) {
                throw new IllegalArgumentException("The args violate i-mode mail spec");
            } else if (!MailCommon.checkASCIICharacters(fromAddress)) {
                throw new IllegalArgumentException("The args violate i-mode mail spec");
            } else {
                this.fromHeader = fromAddress;
            }
        }
        if (!this.isShortMail && subject != null) {
            if (!MailCommon.checkSize(subject, 30)) {
                throw new IllegalArgumentException("The args violate i-mode mail spec");
            } else {
                this.subjectHeader = subject;
            }
        }
        this.phoneBookID = phoneBookID;
        this.body = body;
        this.data = data;
        if (date != null) {
            MailCommon.setDate(this.calendar, date);
        }
        this.id = id;
        this.type = RECEIVED;
        this.filePath = filePath;
    }

    /**
     * Only parts 0, 1 and 2 are accepted. A missing part yields an XString holding "", never null.
     */
    public XString getFrom(int part) {
        XString xString = null;
        if (!(part == 1 || part == 2 || part == 0)) {
            throw new IllegalArgumentException("Invalid the specified part");
        }
        String addressString = MailCommon.getAddressString(this.fromHeader, part);
        if (addressString == null) {
            addressString = "";
        }
        xString = SystemPrivateXString.createXString();
        SystemPrivateXString.saveXStringValue(xString, addressString);
        return xString;
    }

    /**
     * Copies the IDs into a new array with two columns per row.
     */
    public int[][] getPhoneBookID() {
        if (this.phoneBookID == null) {
            return null;
        }
        int[][] copy = new int[this.phoneBookID.length][2];
        for (int i = 0; i < copy.length; i++) {
            for (int j = 0; j < this.phoneBookID[0].length; j++) {
                copy[i][j] = this.phoneBookID[i][j];
            }
        }
        return copy;
    }

    /**
     * Checks part, then returns null for every accepted value.
     */
    public XString[] getRecipients(int part) {
        if (!(part == 1 || part == 2 || part == 0)) {
            throw new IllegalArgumentException("Invalid the specified part");
        }
        return null;
    }

    /**
     * Seen state is not stored here; it is looked up in MessageAgent by id each time.
     */
    public boolean isSeen() {
        return MessageAgent.isSeen(this.id);
    }
}
