/*
 * Validates and answers the first farewell packet for TCAPFarewellState, and checkPacket must run
 * before execute. checkPacket walks the messages and uses lastMessageType to enforce the order
 * server good-bye, return code, server good-bye done; warnings may appear anywhere. execute then
 * copies the four-byte return code into the parent state and builds a farewell reply of client
 * good-bye, client good-bye done and finished. Each message is checked for cancellation during
 * execute.
 */
package com.ixvano.device.felica;

final class TCAPFarewell1Parser extends TCAPSubProtocolParser {
	private TCAPPacket packet = null;
	private TCAPFarewellState parentState = null;
	/**
	 * Ordering cursor shared by the check helpers. It is -1 before server good-bye and otherwise
	 * holds the last ordered message type accepted; warnings never change it.
	 */
	private int lastMessageType = -1;

	private static final int TYPE_FINISHED = 0x00;
	private static final int TYPE_WARNING = 0x01;
	private static final int TYPE_CLIENT_GOOD_BYE = 0x21;
	private static final int TYPE_CLIENT_GOOD_BYE_DONE = 0x22;
	private static final int TYPE_SERVER_GOOD_BYE = 0x23;
	private static final int TYPE_SERVER_GOOD_BYE_DONE = 0x24;
	private static final int TYPE_RETURN_CODE = 0x25;

	TCAPFarewell1Parser(TCAPPacket packet, TCAPFarewellState parent) {
		this.packet = packet;
		parentState = parent;
	}

	TCAPPacket execute() throws OnlineException {
		TCAPPacket returnPacket = new TCAPPacket(TCAPPacket.SPT_FAREWELL);
		TCAPMessage[] messages = packet.getMessages();

		for (int index = 0; index < messages.length; index++) {
			parentState.cancellationCheck();
			TCAPMessage message = messages[index];
			// The key puts the extension in the high byte and the type in the low byte. So
			// extension 0, type 0x25 gives 0x25, while extension 1, type 0x25 gives 0x125, which
			// matches no case.
			int type = ((message.getExtension() & 0xff) << 8) |	(message.getType() & 0xff);

			switch (type) {
			case TYPE_RETURN_CODE:
				handleReturnCode(message);
				break;
			default:
				break;
			}
		}

		// The reply is the same three messages whatever was received; only the return code is
		// taken from the input.
		returnPacket.addMessage(new TCAPMessage(0, 0, TYPE_CLIENT_GOOD_BYE));
		returnPacket.addMessage(new TCAPMessage(0, 0, TYPE_CLIENT_GOOD_BYE_DONE));
		returnPacket.addMessage(new TCAPMessage(0, 0, TYPE_FINISHED));

		return returnPacket;
	}

	/**
	 * Reads the data as a big-endian signed int: 00 00 01 02 gives 258, and ff ff ff ff gives -1.
	 * It relies on checkReturnCode having required exactly four bytes.
	 */
	private void handleReturnCode(TCAPMessage message) {
		byte[] messageData = message.getData();
		int returnCode = 0;

		for (int loop = 0; loop < 4; loop++) {
			returnCode <<= 8;
			returnCode |= (messageData[loop] & 0xff);
		}

		parentState.setReturnCode(returnCode);
	}

	void checkPacket() throws TCAPException {
		TCAPMessage[] messages = packet.getMessages();

		// Reset so that calling checkPacket again on the same parser starts a fresh order check.
		lastMessageType = -1;

		for (int index = 0; index < messages.length; index++) {
			TCAPMessage message = messages[index];
			int type = ((message.getExtension() & 0xff) << 8) |	(message.getType() & 0xff);
			switch (type) {
			case TYPE_SERVER_GOOD_BYE:
				checkServerGoodBye(message);
				break;
			case TYPE_SERVER_GOOD_BYE_DONE:
				checkServerGoodByeDone(message);
				break;
			case TYPE_RETURN_CODE:
				checkReturnCode(message);
				break;
			case TYPE_WARNING:
				checkWarning(message);
				break;
			case TYPE_FINISHED:
				// finished is not accepted in this packet; only TCAPFarewell2Parser accepts it.
				throw new TCAPException(TCAPException.TYPE_ILLEGAL_STATE);
			default:
				// The extra code is five bytes: extension, a fixed 0x02, type, then the device ID
				// high byte and low byte.
				throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
										Utilities.bytesToString(new byte[] {
																(byte)(message.getExtension() & 0xff),
																(byte)0x02,
																(byte)(message.getType() & 0xff),
																(byte)((message.getDeviceID() >> 8) & 0xff),
																(byte)(message.getDeviceID() & 0xff)}));
			}
		}

		// Also rejects an empty packet and one cut short after server good-bye or the return code.
		// After server good-bye done, only warnings can follow without an order error.
		if (lastMessageType != TYPE_SERVER_GOOD_BYE_DONE) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}
	}

	private void checkWarning(TCAPMessage message) throws TCAPException {
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
									Utilities.bytesToString(new byte[] {
															(byte)(message.getExtension() & 0xff),
															(byte)0x02,
															(byte)(message.getType() & 0xff),
															(byte)((message.getDeviceID() >> 8) & 0xff),
															(byte)(message.getDeviceID() & 0xff)}));
		}
	}

	/**
	 * Needs lastMessageType of -1, so it must come first (warnings aside) and can appear only
	 * once. It must carry no data.
	 */
	private void checkServerGoodBye(TCAPMessage message) throws TCAPException {
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE, 
									Utilities.bytesToString(new byte[] {
															(byte)(message.getExtension() & 0xff),
															(byte)0x02,
															(byte)(message.getType() & 0xff),
															(byte)((message.getDeviceID() >> 8) & 0xff),
															(byte)(message.getDeviceID() & 0xff)}));
		}

		if (lastMessageType != -1) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}

		if (message.getData() != null) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		lastMessageType = TYPE_SERVER_GOOD_BYE;
	}

	/**
	 * Needs server good-bye immediately before it in the ordered sequence, which also limits the
	 * return code to one per packet. The data must be exactly four bytes.
	 */
	private void checkReturnCode(TCAPMessage message) throws TCAPException {
		byte[] data = message.getData();

		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
									Utilities.bytesToString(new byte[] {
															(byte)(message.getExtension() & 0xff),
															(byte)0x02,
															(byte)(message.getType() & 0xff),
															(byte)((message.getDeviceID() >> 8) & 0xff),
															(byte)(message.getDeviceID() & 0xff)}));
		}

		if (lastMessageType != TYPE_SERVER_GOOD_BYE) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}

		if ((data == null) || (data.length != 4)) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		lastMessageType = TYPE_RETURN_CODE;
	}

	/**
	 * Closes the sequence. It needs the return code before it and must carry no data.
	 */
	private void checkServerGoodByeDone(TCAPMessage message) throws TCAPException {
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
									Utilities.bytesToString(new byte[] {
															(byte)(message.getExtension() & 0xff),
															(byte)0x02,
															(byte)(message.getType() & 0xff),
															(byte)((message.getDeviceID() >> 8) & 0xff),
															(byte)(message.getDeviceID() & 0xff)}));
		}

		if (lastMessageType != TYPE_RETURN_CODE) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}

		if (message.getData() != null) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		lastMessageType = TYPE_SERVER_GOOD_BYE_DONE;
	}
}
