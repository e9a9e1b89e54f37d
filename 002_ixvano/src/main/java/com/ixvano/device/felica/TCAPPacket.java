package com.ixvano.device.felica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A TCAP packet is a 5-byte header (major version, minor version, sub protocol type, 16-bit
 * big-endian body length) followed by the concatenated bytes of its messages.
 */
final class TCAPPacket {

    static final int MAX_MESSAGE_SIZE = 65535;

    static final int MAJOR_VERSION = 2;
    static final int MINOR_VERSION = 1;

    static final int SPT_INIT = 0;
    static final int SPT_HANDSHAKE = 1;
    static final int SPT_FAREWELL = 2;
    static final int SPT_ERROR = 3;
    static final int SPT_APPLICATION_DATA_TRANSFER = 4;
    static final int SPT_UPDATE_ENTITY = 5;
    static final int SPT_OPERATE_ENTITY = 6;

    private int majorVersion;
    private int minorVersion;
    private int subProtocolType;
    private TCAPMessage[] messages;

    TCAPPacket(int subProtocolType) {
	this.majorVersion = MAJOR_VERSION;
	this.minorVersion = MINOR_VERSION;
	// SPT_INIT is only a placeholder: setSubProtocolType rejects it, so a constructed packet never
	// keeps this value.
	this.subProtocolType = SPT_INIT;
	this.messages = null;

	setSubProtocolType(subProtocolType);
    }

    TCAPPacket(byte[] packet) throws TCAPException {
	this.majorVersion = MAJOR_VERSION;
	this.minorVersion = MINOR_VERSION;
	this.subProtocolType = SPT_INIT;
	this.messages = null;

	// the 5-byte header must be present before it can be read
	if (packet.length < 5) {
	    throw new TCAPException(66);
	}

	// Big-endian body length from header bytes 3 and 4, e.g. 0x01 0x02 gives 258.
	int dataLength = ((packet[3]&0xff)<<8) + (packet[4]&0xff);
	if (0 == dataLength) {
	    throw new TCAPException(66);
	}

	try {
	    setVersion(packet[0]&0xff, packet[1]&0xff);
	} catch (IllegalArgumentException e) {
	    throw new TCAPException(64,
				    Utilities.bytesToString(new byte[] {(byte) ((packet[0]&0xff)), (byte) ((packet[1]&0xff))}));
	}

	try {
	    setSubProtocolType((int) packet[2]&0xff);
	} catch (IllegalArgumentException e) {
	    throw new TCAPException(65,
				    Utilities.bytesToString(new byte[] {(byte) (packet[2]&0xff)}));
	}

	int i = 5;
	// Messages are read until the declared body length is covered; bytes past it are ignored, and
	// a last message may run past it if the array is long enough.
	while (i < dataLength + 5) {
	    // Each message starts with a 6-byte header whose bytes 4 and 5 hold its payload length, so
	    // all six must be present before that length is read.
	    if (i + 6 > packet.length) {
		throw new TCAPException(66);
	    }

	    int len = ((packet[i + 4]&0xff)<<8) + (packet[i + 5]&0xff);
	    if (i + len + 6 > packet.length) {
		throw new TCAPException(66);
	    }
	    byte[] buf = new byte[len + 6];
	    System.arraycopy(packet, i, buf, 0, len + 6);
	    addMessage(new TCAPMessage(buf));
	    // Advances by header plus payload, e.g. a 10-byte payload moves i forward by 16.
	    i += len + 6;
	}
    }

    private void setVersion(int major, int minor) {
	if (major != MAJOR_VERSION || minor != MINOR_VERSION) {
	    throw new IllegalArgumentException("Unsupported version");
	}
	this.majorVersion = major;
	this.minorVersion = minor;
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

    private void setSubProtocolType(int subProtocolType) {
	switch (subProtocolType) {
	case SPT_HANDSHAKE:
	case SPT_FAREWELL:
	case SPT_ERROR:
	case SPT_APPLICATION_DATA_TRANSFER:
	case SPT_UPDATE_ENTITY:
	case SPT_OPERATE_ENTITY:
	    break;
	default:
	    throw new IllegalArgumentException("Unsupported sub protocol");
	}

	this.subProtocolType = subProtocolType;
	return;
    }

    TCAPMessage[] getMessages() {
	return messages;
    }

    /**
     * Copies into a new array one longer on every call, so arrays returned earlier by getMessages
     * are left unchanged.
     */
    void addMessage(TCAPMessage message) {
	TCAPMessage[] newMessages = null;
	if (null == messages) {
	    newMessages = new TCAPMessage[] {message};
	} else {
	    newMessages = new TCAPMessage[messages.length + 1];
	    System.arraycopy(messages, 0, newMessages, 0, messages.length);
	    newMessages[messages.length] = message;
	}
	messages = newMessages;
    }

    byte[] getBytes() throws TCAPException {
	// With no messages there is no packet to send; callers get null rather than a header with a
	// zero length, which the parsing constructor would reject.
	if (null == messages || 0 == messages.length) {
	    return null;
	}

	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	try {
	    int i;
	    int size = 0;
	    for (i = 0; i < messages.length; i++) {
		size += messages[i].getBytes().length;
	    }
	    // The body length must fit the 16-bit header field.
	    if (size > MAX_MESSAGE_SIZE) {
		throw new TCAPException(0);
	    }

	    byteStream.write(majorVersion);
	    byteStream.write(minorVersion);
	    byteStream.write(subProtocolType);
	    // Only the low 8 bits of each write are kept, so these two calls emit the size as
	    // big-endian high and low bytes.
	    byteStream.write(size>>>8);
	    byteStream.write(size);

	    for (i = 0; i < messages.length; i++) {
		byteStream.write(messages[i].getBytes());
	    }
	} catch (IOException e) {
	    return null;
	}

	return byteStream.toByteArray();
    }
}
