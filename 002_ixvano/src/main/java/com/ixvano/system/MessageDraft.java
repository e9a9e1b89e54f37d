/*
 * Holds an editable mail draft with subject, body, binary data and recipients, and checks each
 * value against MailCommon limits as it is set. Recipients are kept in two parallel stores:
 * toHeaders holds address strings and toHeadersXString holds XString objects, and recipientsMode
 * decides which store each getter reads. The part-based constructors pass their arguments through
 * the public setters, so a new draft meets the same checks as one edited later. The Message-based
 * constructor copies an existing sent, draft or received mail, and for received mail it switches
 * the recipients to XString modes so the draft can be used as a reply. Package-private getters
 * expose the To header, id, type, mode and an address list to other package code.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the recipients in one of three modes, tracked by recipientsMode, and the plain string
 * getters and setters refuse to work once an XString mode is active. Subject, body and data are
 * checked against size and character limits on every set.
 */
public final class MessageDraft implements MailConstants {
    /**
     * Address strings read in plain-string and single-XString modes; getToHeader and getXRecipient
     * build their results from it.
     */
    private TokenizedVector toHeaders = new TokenizedVector(50);
    /**
     * Filled only by the Message-based constructor; read by getXRecipients, getToHeader and
     * getAddressVector when the mode is XSTRING_ARRAY.
     */
    private Vector toHeadersXString = new Vector();
    private String subjectHeader = null;
    private byte[] binaryData = new byte[0];
    private String bodyString = null;
    /**
     * Both stay -1 unless the draft was built from an existing Message, whose id and type are then
     * copied.
     */
    private int id = -1;
    private int type = -1;
    // 0: plain string addresses, 1: a single XString address, 2: an array of XString addresses
    private int recipientsMode = MessageSent.NORMAL_STRING;

    public MessageDraft() {
        // The (XString) cast selects the single-recipient constructor, so every setter takes its
        // null branch: no recipients, NORMAL_STRING mode, and null subject, body and data.
        this(null, (XString) null, null, null);
    }

    /**
     * Setters run in this order, and the first one that throws stops construction.
     */
    public MessageDraft(String subject, String[] recipients, String body, byte[] data) {
        try {
            setRecipients(recipients);
            setSubject(subject);
            setBody(body);
            setData(data);
        } catch (IllegalArgumentException e) {
            // An exception with no message and the address-count error pass through unchanged. Any
            // other validation message is replaced by one generic message, so a count overflow is
            // the only case a caller can tell apart.
            if (e.getMessage() == null) {
                throw e;
            } else if (e.getMessage().equals("Too many addresses")) {
                throw e;
            } else {
                throw new IllegalArgumentException("The args violate i-mode mail spec");
            }
        }
    }

    public MessageDraft(String subject, XString recipient, String body, byte[] data) {
        try {
            setRecipient(recipient);
            setSubject(subject);
            setBody(body);
            setData(data);
        } catch (IllegalArgumentException e) {
            // Unlike the string-array constructor, this one rewrites every
            // IllegalArgumentException, including one with no message.
            throw new IllegalArgumentException("The args violate i-mode mail spec");
        }
    }

    public MessageDraft(Message message, boolean replyToAll) {
        if (message == null) {
            throw new NullPointerException();
        }
        this.id = message.getId();
        this.type = message.getType();
        // An empty subject is not copied, which leaves subjectHeader null rather than "".
        if (!(message.getSubject() == null || message.getSubject().length() == 0)) {
            setSubject(message.getSubject());
        }
        // An empty body is not copied, so bodyString stays null.
        if (message.getBody().length() != 0) {
            setBody(message.getBody());
        }
        setData(message.getData());
        // Sent mail and drafts are cast to MessageSent: its raw To header is tokenized again and
        // its recipient mode is copied unchanged.
        if (this.type == SENT || this.type == DRAFT) {
            this.toHeaders.setTokenString(((MessageSent) message).getToHeader());
            this.recipientsMode = ((MessageSent) message).getRecipientState();
            // XString copies are kept only in array mode, so that getXRecipients and getToHeader
            // have something to read. Each copy is taken as part 0 of the address.
            if (this.recipientsMode == MessageSent.XSTRING_ARRAY) {
                XString[] xRecipients = ((MessageSent) message).getXRecipients(0);
                if (xRecipients != null) {
                    for (int i = 0; i < xRecipients.length; i++) {
                        this.toHeadersXString.addElement(xRecipients[i]);
                    }
                }
            }
        }
        // A reply to received mail goes back to the sender: the sender XString is stored, and its
        // text becomes the single address string in XSTRING mode.
        if (this.type == RECEIVED) {
            this.toHeaders.removeAllElements();
            XString from = ((MessageReceived) message).getFrom(0);
            if (from != null) {
                this.toHeadersXString.addElement(from);
                String address = SystemPrivateXString.loadXStringValue(from);
                if (address != null) {
                    this.toHeaders.addStringElement(address, 5);
                    this.recipientsMode = MessageSent.XSTRING;
                }
            }
            // Reply-to-all forces XSTRING_ARRAY even when no recipients come back.
            // MessageReceived.getRecipients returns null for every valid part, so here
            // toHeadersXString ends up holding only the sender.
            if (replyToAll) {
                this.recipientsMode = MessageSent.XSTRING_ARRAY;
                XString[] recipients = ((MessageReceived) message).getRecipients(0);
                if (recipients != null) {
                    for (int i = 0; i < recipients.length; i++) {
                        if (recipients[i] != null) {
                            this.toHeadersXString.addElement(recipients[i]);
                            String address = SystemPrivateXString.loadXStringValue(recipients[i]);
                            // The second argument grows by one with each address added: 2 after
                            // the sender, then 3, and so on.
                            this.toHeaders.addStringElement(address, this.toHeaders.size() + 1);
                        }
                    }
                }
            }
        }
    }

    public String getSubject() {
        return this.subjectHeader;
    }

    /**
     * Null clears the subject. Any other value must pass the size check with limit 30, then the
     * control-character check with no allowed characters.
     */
    public void setSubject(String subject) {
        if (subject == null) {
            this.subjectHeader = null;
        } else if (!MailCommon.checkSize(subject, 30)) {
            throw new IllegalArgumentException("Subject violates i-mode mail spec");
        } else if (!MailCommon.checkCtlCharacters(subject, null)) {
            throw new IllegalArgumentException("Subject violates i-mode mail spec");
        } else {
            this.subjectHeader = subject;
        }
    }

    /**
     * Returns null unless the mode is NORMAL_STRING and at least one address exists, so callers
     * never get an empty array.
     */
    public String[] getRecipients() {
        String[] recipients = null;
        if (this.recipientsMode != MessageSent.NORMAL_STRING) {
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
     * A null or empty array clears both stores and resets the mode. A non-empty array first drops
     * any XString state, then replaces toHeaders through setArray.
     */
    public void setRecipients(String[] recipients) {
        if (recipients == null) {
            this.toHeaders.removeAllElements();
            this.toHeadersXString.removeAllElements();
            this.recipientsMode = MessageSent.NORMAL_STRING;
        } else if (recipients.length == 0) {
            this.toHeaders.removeAllElements();
            this.toHeadersXString.removeAllElements();
            this.recipientsMode = MessageSent.NORMAL_STRING;
        } else {
            if (this.recipientsMode != MessageSent.NORMAL_STRING) {
                this.toHeaders.removeAllElements();
                this.toHeadersXString.removeAllElements();
                this.recipientsMode = MessageSent.NORMAL_STRING;
            }
            try {
                // If setArray throws after a switch away from an XString mode, the draft is left
                // with no recipients.
                this.toHeaders.setArray(recipients, 5);
                this.recipientsMode = MessageSent.NORMAL_STRING;
            } catch (IllegalArgumentException e) {
                if (e.getMessage() == null) {
                    throw e;
                } else if (e.getMessage().equals("Too many addresses")) {
                    throw e;
                } else {
                    throw new IllegalArgumentException("Recipients' addresses violate i-mode mail spec");
                }
            }
        }
    }

    /**
     * The checks run in order: count, then null, then mode. A full list therefore reports the
     * state error even for a null address. Every exception that carries a message, including the
     * count error, becomes the generic address message.
     */
    public void addRecipient(String address) {
        if (this.toHeaders.size() >= 5) {
            throw new com.ixvano.lang.IllegalStateException("Unable to add any more addresses");
        } else if (address == null) {
            throw new NullPointerException();
        } else if (this.recipientsMode != MessageSent.NORMAL_STRING) {
            throw new com.ixvano.lang.IllegalStateException("XString is already contained as recipient");
        } else {
            try {
                this.toHeaders.addStringElement(address, 5);
            } catch (IllegalArgumentException e) {
                if (e.getMessage() == null) {
                    throw e;
                }
                throw new IllegalArgumentException("Address violates i-mode mail spec");
            }
        }
    }

    /**
     * Builds a new XString from the first stored address on each call. Returns null outside
     * XSTRING mode or when there is no address.
     */
    public XString getXRecipient() {
        if (this.recipientsMode != MessageSent.XSTRING) {
            return null;
        }
        if (this.toHeaders.size() == 0) {
            return null;
        }
        String address = this.toHeaders.toAddressString(0);
        if (address == null) {
            return null;
        }
        XString recipient = SystemPrivateXString.createXString();
        SystemPrivateXString.saveXStringValue(recipient, address);
        return recipient;
    }

    /**
     * Null resets to an empty plain-string draft. Any other value is loaded as text and must pass
     * the size limit of 50, be non-empty and pass the ASCII check.
     */
    public void setRecipient(XString recipient) {
        if (recipient == null) {
            this.toHeaders.removeAllElements();
            this.toHeadersXString.removeAllElements();
            this.recipientsMode = MessageSent.NORMAL_STRING;
            return;
        }
        // Clearing happens before validation, so a rejected XString still erases an earlier plain
        // or array recipient list.
        if (this.recipientsMode != MessageSent.XSTRING) {
            this.toHeaders.removeAllElements();
            this.toHeadersXString.removeAllElements();
            this.recipientsMode = MessageSent.NORMAL_STRING;
        }
        String address = SystemPrivateXString.loadXStringValue(recipient);
        if (!MailCommon.checkSize(address, 50)) {
            throw new IllegalArgumentException("Address violates i-mode mail spec");
        }
        if (address != null && address.length() == 0) {
            throw new IllegalArgumentException("Address violates i-mode mail spec");
        }
        if (!MailCommon.checkASCIICharacters(address)) {
            throw new IllegalArgumentException("Address violates i-mode mail spec");
        }
        // toHeaders ends with exactly one address, whatever it held before.
        this.toHeaders.removeAllElements();
        this.toHeaders.addElement(address);
        this.recipientsMode = MessageSent.XSTRING;
    }

    /**
     * Returns a fresh array of the stored XStrings only in array mode, and null when the mode
     * differs or none are stored.
     */
    public XString[] getXRecipients() {
        XString[] recipients = null;
        if (this.recipientsMode != MessageSent.XSTRING_ARRAY) {
            return recipients;
        }
        if (this.toHeadersXString.size() == 0) {
            return recipients;
        }
        recipients = new XString[this.toHeadersXString.size()];
        this.toHeadersXString.copyInto(recipients);
        return recipients;
    }

    /**
     * Removes only the first element equal to the argument, and only from toHeadersXString. It
     * does nothing outside array mode or for a null argument.
     */
    public void removeXRecipient(XString recipient) {
        int size = this.toHeadersXString.size();
        if (this.recipientsMode != MessageSent.XSTRING_ARRAY) {
            return;
        }
        if (recipient == null) {
            return;
        }
        if (size == 0) {
            return;
        }
        for (int i = 0; i < this.toHeadersXString.size(); i++) {
            XString element = (XString) this.toHeadersXString.elementAt(i);
            if (element != null && element.equals(recipient)) {
                this.toHeadersXString.removeElementAt(i);
                // Stops after one removal, so a duplicate XString stays in the list.
                break;
            }
        }
    }

    public String getBody() {
        return this.bodyString;
    }

    /**
     * Control characters are rejected except '\n' and '\r'. The body is then size-checked with
     * limit 500, with no data part passed in.
     */
    public void setBody(String body) {
        if (body == null) {
            this.bodyString = null;
        } else if (!MailCommon.checkCtlCharacters(body, new char[]{'\n', '\r'})) {
            throw new IllegalArgumentException("Body violates i-mode mail spec");
        } else if (!MailCommon.checkBodySize(body, null, 500)) {
            throw new IllegalArgumentException("Body violates i-mode mail spec");
        } else {
            this.bodyString = body;
        }
    }

    /**
     * Returns null for null data, a new empty array for empty data, and otherwise an
     * element-by-element copy, so callers cannot change the stored bytes.
     */
    public byte[] getData() {
        byte[] data = null;
        if (this.binaryData == null) {
            return data;
        }
        if (this.binaryData.length == 0) {
            data = new byte[0];
        } else {
            byte[] copy = new byte[this.binaryData.length];
            for (int i = 0; i < this.binaryData.length; i++) {
                copy[i] = this.binaryData[i];
            }
            data = copy;
        }
        return data;
    }

    /**
     * The array is stored by reference, not copied. Its size is checked by passing
     * getBoundaryString(data) to checkBodySize with the same limit of 500 as the body.
     */
    public void setData(byte[] data) {
        if (data == null) {
            this.binaryData = null;
        } else if (!MailCommon.checkBodySize(null, MailCommon.getBoundaryString(data), 500)) {
            throw new IllegalArgumentException("Data violates i-mode mail spec");
        } else {
            this.binaryData = data;
        }
    }

    /**
     * In array mode, joins the trimmed non-blank XString addresses with commas. For example,
     * "a@x", "  " and " b@y " give "a@x,b@y", and a list of only blanks gives "" rather than null.
     * Other modes return the first formatted address string of toHeaders, or null if it is empty.
     */
    String getToHeader() {
        String header = "";
        if (this.recipientsMode == MessageSent.XSTRING_ARRAY) {
            if (this.toHeadersXString.size() == 0) {
                return null;
            }
            // Join the non-blank XString addresses with commas
            for (int i = 0; i < this.toHeadersXString.size(); i++) {
                String address = SystemPrivateXString.loadXStringValue((XString) this.toHeadersXString.elementAt(i));
                if (address != null && address.trim().length() != 0) {
                    if (header.length() != 0) {
                        header = header + ",";
                    }
                    header = header + address.trim();
                }
            }
            return header;
        }
        if (this.toHeaders.size() == 0) {
            return null;
        }
        return this.toHeaders.toAddressString(0);
    }

    int getId() {
        return this.id;
    }

    int getType() {
        return this.type;
    }

    int getRecipientState() {
        return this.recipientsMode;
    }

    /**
     * Always returns a new Vector. In array mode it holds the loaded text of each XString;
     * otherwise it holds the elements of toHeaders.
     */
    Vector getAddressVector() {
        Vector vector = new Vector();
        Enumeration elements;
        if (this.recipientsMode == MessageSent.XSTRING_ARRAY) {
            Vector vector2 = new Vector();
            Enumeration elements2 = this.toHeadersXString.elements();
            while (elements2.hasMoreElements()) {
                vector2.addElement(SystemPrivateXString.loadXStringValue((XString) elements2.nextElement()));
            }
            elements = vector2.elements();
        } else {
            elements = this.toHeaders.elements();
        }
        while (elements.hasMoreElements()) {
            vector.addElement(elements.nextElement());
        }
        return vector;
    }
}
