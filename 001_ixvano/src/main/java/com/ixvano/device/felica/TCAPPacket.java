/*
 * Holds one protocol packet and converts it to and from its wire form: major version, minor
 * version, sub-protocol type, a 2-byte big-endian length of the message bytes, then the messages
 * back to back in TCAPMessage's format. The byte constructor checks the header, accepts only
 * version 2.1 and a known sub-protocol other than init, and splits the body into messages;
 * getBytes rebuilds the same layout. Messages are kept in an array that addMessage grows by one.
 */
package com.ixvano.device.felica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class TCAPPacket {
    /**
     * Largest total size of the message bytes, the most the 2-byte length field can hold.
     */
    static final int MAX_MESSAGE_SIZE = 65535;
    static final int MAJOR_VERSION = 2;
    static final int MINOR_VERSION = 1;
    static final int SPT_INIT = 0x00;
    static final int SPT_HANDSHAKE = 0x01;
    static final int SPT_FAREWELL = 0x02;
    static final int SPT_ERROR = 0x03;
    static final int SPT_APPLICATION_DATA_TRANSFER = 0x04;
    static final int SPT_UPDATE_ENTITY = 0x05;
    static final int SPT_OPERATE_ENTITY = 0x06;

    private int majorVersion = MAJOR_VERSION;
    private int minorVersion = MINOR_VERSION;
    /**
     * SPT_INIT is only the field's initial value; setSubProtocolType refuses it, so a constructed
     * packet never holds it.
     */
    private int subProtocolType = SPT_INIT;
    private TCAPMessage messages[] = null;

    TCAPPacket(int type) {
        setSubProtocolType(type);
    }

    TCAPPacket(byte[] packetData) throws TCAPException {
        if (packetData == null || packetData.length < 5) {
            throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
        }

        int messagesLen = ((packetData[3] & 0xFF) << 8) + (packetData[4] & 0xFF); 
        // An empty body is rejected, so the loop below yields at least one message or throws.
        if (messagesLen == 0) {
            throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
        }

        try {
            int major = packetData[0] & 0xFF;
            int minor = packetData[1] & 0xFF;
            setVersion(major, minor);
        } catch(IllegalArgumentException e) {
            // IllegalArgumentException from the setters becomes a protocol exception whose
            // description is the offending header bytes.
            byte description[] = {
                (byte)(packetData[0] & 0xFF),
                (byte)(packetData[1] & 0xFF)};
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_VERSION, Utilities.bytesToString(description));
        }

        try {
            setSubProtocolType(packetData[2] & 0xFF);
        } catch(IllegalArgumentException e) {
            byte description[] = { (byte)(packetData[2] & 0xFF) };
            throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_SUB_PROTOCOL, Utilities.bytesToString(description));
        }

        // pos steps over each message by its 6-byte header plus the payload length read from that
        // header, with bounds checked against the array end. Example: messagesLen 8 and one
        // message with 2 payload bytes take pos from 5 to 13, which ends the loop.
        for (int pos = 5; pos < messagesLen + 5; pos += 6 + (((packetData[pos + 4] & 0xFF) << 8) + (packetData[pos + 5] & 0xFF))) {
            if (pos + 6 > packetData.length) {
                throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
            }

            int dataLen = ((packetData[pos + 4] & 0xFF) << 8) + (packetData[pos + 5] & 0xFF);
            if (pos + dataLen + 6 > packetData.length) {
                throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
            }

            byte message[] = new byte[6 + dataLen];
            // Each message is copied out and parsed, which checks its own length field again.
            System.arraycopy(packetData, pos, message, 0, 6 + dataLen);
            addMessage(new TCAPMessage(message));
        }
    }

    private void setVersion(int major, int minor) {
        if (!(major == MAJOR_VERSION && minor == MINOR_VERSION)) {
            throw new IllegalArgumentException("Unsupported version");
        }
        majorVersion = major;
        minorVersion = minor;
    }

    int getMajorVersion() {
        return majorVersion;
    }

    int getMinorVersion() {
        return minorVersion;
    }

    int getSubProtocolType() {
        return subProtocolType;
    }

    private void setSubProtocolType(int type) {
        switch (type) {
        case SPT_HANDSHAKE:
        case SPT_FAREWELL:
        case SPT_ERROR:
        case SPT_APPLICATION_DATA_TRANSFER:
        case SPT_UPDATE_ENTITY:
        case SPT_OPERATE_ENTITY:
            subProtocolType = type;
            break;
        default:
            throw new IllegalArgumentException("Unsupported sub protocol");
        }
    }

    TCAPMessage[] getMessages() {
        return messages;
    }

    void addMessage(TCAPMessage message) {
        TCAPMessage tmp[] = null;

        // messages stays null until the first add, so getMessages returns null for a packet built
        // without messages.
        if (messages == null) {
            tmp = new TCAPMessage[] { message };
        } else {
            tmp = new TCAPMessage[messages.length + 1];
            System.arraycopy(messages, 0, tmp, 0, messages.length);
            tmp[messages.length] = message;
        }
        messages = tmp;
    }

    byte[] getBytes() throws TCAPException {
        if (messages == null || messages.length == 0) {
            return null;
        }

        byte[] bytes = null;
        int len = 5;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < messages.length; i++) {
                // This first pass only sizes the messages, so the total can be checked and written
                // ahead of any message bytes.
                len += messages[i].getBytes().length;
            }
            if (len - 5 > MAX_MESSAGE_SIZE) {
                throw new TCAPException(TCAPException.TYPE_UNEXPECTED_ERROR);
            }

            os.write(majorVersion);
            os.write(minorVersion);
            os.write(subProtocolType);
            // write(int) keeps the low 8 bits, so 300 message bytes are written as 0x01 then 0x2C.
            os.write((len - 5) >>> 8);
            os.write(len - 5);
            for (int i = 0; i < messages.length; i++) {
                os.write(messages[i].getBytes());
            }
            bytes = os.toByteArray();
        } catch (IOException e) {}
        return bytes;
    }
}
