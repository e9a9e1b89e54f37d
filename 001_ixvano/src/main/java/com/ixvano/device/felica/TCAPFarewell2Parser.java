/*
 * Validates the second farewell packet. Only warnings and finished messages are allowed there.
 * checkPacket requires a finished message with device ID 0 and no data, and nothing may follow it,
 * so any warnings come before it. The server farewell types raise an illegal-state error, and
 * other types raise unsupported-message. execute only checks for cancellation and produces no
 * reply packet.
 */
package com.ixvano.device.felica;

final class TCAPFarewell2Parser extends TCAPSubProtocolParser {
	private TCAPPacket packet = null;
	private TCAPFarewellState parentState = null;
	/**
	 * Set by checkFinished; checkPacket resets it at the start of every call.
	 */
	private boolean isFinishedFound = false;

	private static final int TYPE_FINISHED = 0x00;
	private static final int TYPE_WARNING = 0x01;
	private static final int TYPE_SERVER_GOOD_BYE = 0x23;
	private static final int TYPE_SERVER_GOOD_BYE_DONE = 0x24;
	private static final int TYPE_RETURN_CODE = 0x25;

	TCAPFarewell2Parser(TCAPPacket packet, TCAPFarewellState parent) {
		this.packet = packet;
		parentState = parent;
	}

	TCAPPacket execute()throws OnlineException {
		parentState.cancellationCheck();

		// No reply is built for this phase; TCAPFarewellState adds this result to its return list
		// as is.
		return null;
	}

	void checkPacket() throws TCAPException {
		isFinishedFound = false;
		TCAPMessage[] messages = packet.getMessages();

		for (int index = 0; index < messages.length; index++) {
			TCAPMessage message = messages[index];
			// Checked before parsing the next message, so any message after finished fails with an
			// order error, even a warning.
			if (isFinishedFound) {
				throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
			}
			int type = ((message.getExtension() & 0xff) << 8) |	(message.getType() & 0xff);
			switch (type) {
			case TYPE_FINISHED:
				checkFinished(message);
				break;
			case TYPE_WARNING:
				checkWarning(message);
				break;
			case TYPE_SERVER_GOOD_BYE:
			case TYPE_SERVER_GOOD_BYE_DONE:
			case TYPE_RETURN_CODE:
				// These types belong to the first farewell packet, so seeing them here counts as a
				// state error rather than an unknown message.
				throw new TCAPException(TCAPException.TYPE_ILLEGAL_STATE);
			default:
				throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
										Utilities.bytesToString(new byte[] {
																(byte)(message.getExtension() & 0xff),
																(byte)0x02,
																(byte)(message.getType() & 0xff),
																(byte)((message.getDeviceID() >> 8) & 0xff),
																(byte)(message.getDeviceID() & 0xff)}));
			}
		}

		// Catches a packet with no messages or with only warnings.
		if (!isFinishedFound) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_ORDER_ERROR);
		}
	}

	private void checkFinished(TCAPMessage message) throws TCAPException {
		if (message.getDeviceID() != 0) {
			throw new TCAPException(TCAPException.TYPE_UNSUPPORTED_MESSAGE,
									Utilities.bytesToString(new byte[] {
															(byte)(message.getExtension() & 0xff),
															(byte)0x02,
															(byte)(message.getType() & 0xff),
															(byte)((message.getDeviceID() >> 8) & 0xff),
															(byte)(message.getDeviceID() & 0xff)}));
		}

		if (message.getData() != null) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		isFinishedFound = true;
	}

	/**
	 * Warnings are accepted only at device ID 0; their data is not inspected.
	 */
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
}
