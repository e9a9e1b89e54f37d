/*
 * Represents a TCAP protocol failure as one of a fixed set of type codes plus an optional extra
 * code string. Both constructors pass the type through setType, which rejects any value that is
 * not a declared constant. getBytes turns the pair into a short text form for sending or logging.
 */
package com.ixvano.device.felica;

final class TCAPException extends Exception {
	private String extCode = null;
	private int type = 0;

	/**
	 * setType accepts exactly these twelve values: 0 to 2, 64 to 71, and 0x80.
	 */
	static final int TYPE_UNEXPECTED_ERROR = 0;
	static final int TYPE_INTERRUPTED_BY_USER = 1;
	static final int TYPE_OPERATE_DEVICE_FAILED = 2;
	static final int TYPE_UNSUPPORTED_VERSION = 64;
	static final int TYPE_UNSUPPORTED_SUB_PROTOCOL = 65;
	static final int TYPE_PACKET_FORMAT_ERROR = 66;
	static final int TYPE_INVALID_DEVICE_ID = 67;
	static final int TYPE_UNSUPPORTED_MESSAGE = 68;
	static final int TYPE_MESSAGE_FORMAT_ERROR = 69;
	static final int TYPE_MESSAGE_ORDER_ERROR = 70;
	static final int TYPE_DATA_FORMAT_ERROR = 71;
	static final int TYPE_ILLEGAL_STATE = 0x80;

	public TCAPException(int type) {
		setType(type);
	}

	public TCAPException(int type, String extCode) {
		setType(type);
		setExtCode(extCode);
	}

	/**
	 * Whitelist check, so getType always returns a declared constant. For example, new
	 * TCAPException(3) throws IllegalArgumentException instead of building an exception.
	 */
	private void setType(int type) {
		switch (type) {
		case TYPE_UNEXPECTED_ERROR:
		case TYPE_INTERRUPTED_BY_USER:
		case TYPE_OPERATE_DEVICE_FAILED:
		case TYPE_UNSUPPORTED_VERSION:
		case TYPE_UNSUPPORTED_SUB_PROTOCOL:
		case TYPE_PACKET_FORMAT_ERROR:
		case TYPE_INVALID_DEVICE_ID:
		case TYPE_UNSUPPORTED_MESSAGE:
		case TYPE_MESSAGE_FORMAT_ERROR:
		case TYPE_MESSAGE_ORDER_ERROR:
		case TYPE_DATA_FORMAT_ERROR:
		case TYPE_ILLEGAL_STATE:
			this.type = type;
			break;
		default:
			throw new IllegalArgumentException("Unknown error type");
		}
	}

	private void setExtCode(String extCode) {
		this.extCode = extCode;
	}

	public int getType() {
		return type;
	}

	public String getExtCode() {
		return extCode;
	}

	/**
	 * Output is the Utilities.bytesToString text for the type narrowed to one byte (0x80 becomes
	 * byte -128), then a space and extCode when one is set. The result is encoded with the
	 * platform default charset.
	 */
	public byte[] getBytes() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(Utilities.bytesToString(new byte[] {(byte)type}));

		if (extCode != null) {
			buffer.append(" " + extCode);
		}

		return buffer.toString().getBytes();
	}
}
