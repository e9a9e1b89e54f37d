/*
 * Holds one protocol message and converts it to and from its wire form: a 6-byte big-endian header
 * of extension (1 byte), device ID (2), type (1) and payload length (2), followed by the payload.
 * The byte constructor parses a received message and getBytes serializes one for sending, while
 * setData stores an absent or empty payload as null.
 */
package com.ixvano.device.felica;

final class TCAPMessage {
    static final int ID_STANDARD = 0x0000;
    static final int ID_FELICA = 0x0001;
    /**
     * Negative, so it never equals a parsed type, which is 0 to 255; checkPacket starts from it to
     * mean that no message has been seen yet.
     */
    static final int TYPE_DEFAULT = -1;

    private int extension;
    private int deviceID;
    private int type;
    private byte[] data;

    TCAPMessage() {
    }

    TCAPMessage(int extension, int deviceID, int type) {
        setExtension(extension);
        setDeviceID(deviceID);
        setType(type);
        setData(null);
    }

    TCAPMessage(int extension, int deviceID, int type, byte[] data) {
        setExtension(extension);
        setDeviceID(deviceID);
        setType(type);
        setData(data);
    }

    TCAPMessage(byte[] messageData) throws TCAPException {
        if (messageData == null) {
            throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
        }

        if (messageData.length < 6) {
            throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
        }

        setExtension(messageData[0] & 0xFF);
        setDeviceID(((messageData[1] & 0xFF) << 8) + (messageData[2] & 0xFF));
        setType(messageData[3] & 0xFF);

        // Example: bytes 01 00 01 05 00 02 AA BB give extension 1, device 1, type 5 and dataLen 2,
        // so the array must be exactly 8 bytes long and any extra or missing byte is rejected.
        int dataLen = ((messageData[4] & 0xFF) << 8) + (messageData[5] & 0xFF); 
        if (messageData.length != dataLen + 6) {
            throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
        }

        byte[] data = null;
        if (dataLen > 0) {
            data = new byte[dataLen];
            System.arraycopy(messageData, 6, data, 0, dataLen);
        }
        setData(data);
    }

    int getExtension() {
        return extension;
    }

    void setExtension(int extension) {
        this.extension = extension;
    }

    int getDeviceID() {
        return deviceID;
    }

    void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        // An empty array becomes null, so validators can test getData() != null to mean there is a
        // payload; a non-empty array is stored itself, not copied.
        if (data == null || data.length == 0) {
            this.data = null;
        } else {
            this.data = data;
        }
    }

    byte[] getBytes() {
        int dataLen = data == null ? 0 : data.length;
        byte messageData[] = new byte[6 + dataLen];

        // Each field is cut to its width, so a type of 0x0106 is written as 0x06.
        messageData[0] = (byte)extension;
        messageData[1] = (byte)(deviceID >>> 8);
        messageData[2] = (byte)deviceID;
        messageData[3] = (byte)type;
        messageData[4] = (byte)(dataLen >>> 8);
        messageData[5] = (byte)dataLen;
        if (dataLen > 0) {
            System.arraycopy(data, 0, messageData, 6, data.length);
        }
        return messageData;
    }
}
