package com.ixvano.device.felica;

/**
 * Second part of the handshake.
 */
final class TCAPHandshake2Parser extends TCAPSubProtocolParser {
	/**
	 * Received packet.
	 */
	private TCAPPacket packet = null;

	/**
	 * Parent state of the handshake.
	 */
	private TCAPHandshakeState parentState = null;

	/**
	 * Type of the last message.
	 */
	private int lastMessageType = -1;

	/**
	 * Type of FINISHED message.
	 */
	private static final int TYPE_FINISHED = 0x00;

	/**
	 * Type of WARNING message.
	 */
	private static final int TYPE_WARNING = 0x01;

	/**
	 * Type of SERVER HELLO message.
	 */
	private static final int TYPE_SERVER_HELLO = 0x23;

	/**
	 * Type of SERVER HELLO DONE message.
	 */
	private static final int TYPE_SERVER_HELLO_DONE = 0x24;

	/**
	 * Constructor.
	 * 
	 * @param packet   received packet
	 * @param parentState Handshake state
	 */
	TCAPHandshake2Parser(TCAPPacket packet, TCAPHandshakeState parentState) {
		this.packet = packet;
		this.parentState = parentState;
	}

	/**
	 * Create a packet.
	 * 
	 * @return packet created
	 * @throws OnlineException OnlineException
	 */
	TCAPPacket execute() throws OnlineException {
		// Handshake packet.
		TCAPPacket resultPacket = new TCAPPacket(TCAPPacket.SPT_HANDSHAKE);

		// Cancellation check.
		parentState.cancellationCheck();

		// FINISHED, for all devices.
		TCAPMessage message = new TCAPMessage(0, 0,
				TYPE_FINISHED);
		resultPacket.addMessage(message);

		return resultPacket;
	}

	/**
	 * Check packet.
	 * 
	 * @exception TCAPException Error at packet check.
	 */
	void checkPacket() throws TCAPException {
		TCAPMessage[] messages = packet.getMessages();
		// Expected order is SERVER HELLO, SERVER HELLO DONE, FINISHED, with any number of WARNING
		// messages in between.
		lastMessageType = -1;
		for (int i = 0; i < messages.length; ++i) {
			TCAPMessage message = messages[i];
			// Disabled message after FINISHED.
			if (lastMessageType == TYPE_FINISHED) {
				// Any message at all, even a warning, after FINISHED breaks the order and fails
				// with type 70.
				throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
			}
			// The extension byte forms the high byte of the type, so a message with a nonzero
			// extension never matches a known type.
			int type = (((message.getExtension() & 0xff) << 8) | (message.getType() & 0xff));
			switch (type) {
			case TYPE_FINISHED:
				checkFinished(message);
				break;
			case TYPE_WARNING:
				checkWarning(message);
				break;
			case TYPE_SERVER_HELLO:
				checkServerHello(message);
				break;
			case TYPE_SERVER_HELLO_DONE:
				checkServerHelloDone(message);
				break;
			default: // Unknown message.
				throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
						Utilities.bytesToString(new byte[] {
								(byte) (message.getExtension() & 0xff),
								1,
								(byte) (message.getType() & 0xff),
								(byte) ((message.getDeviceID() >> 8) & 0xff),
								(byte) (message.getDeviceID() & 0xff) }));
			}
		}
		// Check the FINISHED.
		if (lastMessageType != TYPE_FINISHED) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}
	}

	/**
	 * Check FINISHED message.
	 * 
	 * @param message received message
	 * @exception TCAPException Error at packet check.
	 */
	private void checkFinished(TCAPMessage message) throws TCAPException {
		// Handshake messages must address all devices; a per-device ID is reported as an unknown
		// message.
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
					Utilities.bytesToString(new byte[] {
							(byte) (message.getExtension() & 0xff),
							1,
							(byte) (message.getType() & 0xff),
							(byte) ((message.getDeviceID() >> 8) & 0xff),
							(byte) (message.getDeviceID() & 0xff) }));
		}
		if (lastMessageType != TYPE_SERVER_HELLO_DONE) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}
		// FINISHED, SERVER HELLO and SERVER HELLO DONE must carry no data, or the check fails with
		// type 69.
		if (message.getData() != null) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		lastMessageType = TYPE_FINISHED;
	}

	/**
	 * Check WARNING message.
	 * 
	 * @param message received message
	 * @exception TCAPException Error at packet check.
	 */
	private void checkWarning(TCAPMessage message) throws TCAPException {
		// Warnings are accepted anywhere before FINISHED and leave lastMessageType unchanged, so
		// they never break the order.
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
					Utilities.bytesToString(new byte[] {
							(byte) (message.getExtension() & 0xff),
							1,
							(byte) (message.getType() & 0xff),
							(byte) ((message.getDeviceID() >> 8) & 0xff),
							(byte) (message.getDeviceID() & 0xff) }));
		}
	}

	/**
	 * Check SERVER HELLO message.
	 * 
	 * @param message received message
	 * @exception TCAPException Error at packet check.
	 */
	private void checkServerHello(TCAPMessage message) throws TCAPException {
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
					Utilities.bytesToString(new byte[] {
							(byte) (message.getExtension() & 0xff),
							1,
							(byte) (message.getType() & 0xff),
							(byte) ((message.getDeviceID() >> 8) & 0xff),
							(byte) (message.getDeviceID() & 0xff) }));
		}
		// SERVER HELLO must be the first message other than warnings.
		if (lastMessageType != -1) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}
		if (message.getData() != null) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		lastMessageType = TYPE_SERVER_HELLO;
	}

	/**
	 * Check SERVER HELLO DONE message.
	 * 
	 * @param message received message
	 * @exception TCAPException Error at packet check.
	 */
	private void checkServerHelloDone(TCAPMessage message) throws TCAPException {
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
					Utilities.bytesToString(new byte[] {
							(byte) (message.getExtension() & 0xff),
							1,
							(byte) (message.getType() & 0xff),
							(byte) ((message.getDeviceID() >> 8) & 0xff),
							(byte) (message.getDeviceID() & 0xff) }));
		}
		if (lastMessageType != TYPE_SERVER_HELLO) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}
		if (message.getData() != null) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		lastMessageType = TYPE_SERVER_HELLO_DONE;
	}
}
