package com.ixvano.device.felica;

/**
 * handshake status.
 */
final class TCAPHandshakeState extends TCAPState {
	/**
	 * A phase.
	 */
	private int phase = PHASE_HANDSHAKE1;

	/**
	 * Value of the handshake (1st).
	 */
	private static final int PHASE_HANDSHAKE1 = 0;

	/**
	 * Value of the handshake (second).
	 */
	private static final int PHASE_HANDSHAKE2 = 1;

	/**
	 * Value Handshake (the completion of).
	 */
	private static final int PHASE_FINISHED = 2;

	/**
	 * Error value (the) of the handshake.
	 */
	private static final int PHASE_ERROR = 3;

	/**
	 * Device list.
	 */
	private Device[] devices = null;

	/**
	 * TCAPHandshakeStates constructor.
	 * 
	 * @param handler  TCAP client connection class
	 * @param devices device list
	 */
	TCAPHandshakeState(TCAPHandler handler, Device[] devices) {
		super(handler);
		this.devices = devices;
	}

	/**
	 * Executing the state (create packets).
	 * 
	 * @param packetArray received packet array
	 * @return packet array to be sent to the server
	 */
	public TCAPDataTransferProtocol execute(TCAPDataTransferProtocol packetArray) throws TCAPException, OnlineException {
		// Handshake is two round trips: phase 1 sends the client hello, phase 2 checks the server
		// reply.
		switch (phase) {
		case PHASE_HANDSHAKE1:
			return handshake1();
		case PHASE_HANDSHAKE2:
			return handshake2(packetArray);
		default:
			// After the finished or error phase the run loop should have left this state, so a
			// further call is rejected.
			throw new com.ixvano.lang.IllegalStateException();
		}
	}

	/**
	 * First step in the handshake part.
	 * 
	 * @return packet array to send to the server for the first step of the part of
	 *         the handshake
	 */
	private TCAPDataTransferProtocol handshake1() throws TCAPException, OnlineException {
		TCAPDataTransferProtocol packetArray = new TCAPDataTransferProtocol();
		// The first step has no received packet, so the parser takes null.
		packetArray.addPacket(new TCAPHandshake1Parser(null, devices, this).execute());
		phase = PHASE_HANDSHAKE2;
		return packetArray;
	}

	/**
	 * The second part of the handshake.
	 * 
	 * @param packetArray TCAP packet array
	 * @return packet array obtained
	 * @throws TCAPException   wrong handshake message
	 * @throws OnlineException Canceled by the user
	 */
	private TCAPDataTransferProtocol handshake2(TCAPDataTransferProtocol packetArray) throws TCAPException, OnlineException {
		// Packet size check.
		if (packetArray.getSize() != 1) {
			// The server reply to the client hello must be exactly one packet.
			throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
		}

		TCAPDataTransferProtocol ret = new TCAPDataTransferProtocol();
		TCAPSubProtocolParser parser = null;
		TCAPPacket packet = packetArray.getPacket(0);
		switch (packet.getSubProtocolType()) {
		case TCAPPacket.SPT_HANDSHAKE: // Handshake packet.
			parser = new TCAPHandshake2Parser(packet, this);
			parser.checkPacket();
			ret.addPacket(parser.execute());
			phase = PHASE_FINISHED;
			break;
		case TCAPPacket.SPT_ERROR: // Alert packet.
			// Abort the handshake.
			phase = PHASE_ERROR;
			// No packet is sent back on an alert; check() moves to the error state, where the run
			// loop makes no exchange.
			ret = null;
			break;
		default:
			// A sub protocol other than handshake or alert is reported as type 128.
			throw new TCAPException(TCAPException.TYPE_ILLEGAL_STATE);
		}
		return ret;
	}

	/**
	 * State checker (to check the transition of the state).
	 * 
	 * @return next state number
	 */
	public int check() {
		// Stay in the handshake state.
		int ret = STATE_HANDSHAKE;
		// The handshake1 phase also returns 0, so the run loop sends the hello and runs this state
		// again.
		switch (phase) {
		case PHASE_FINISHED:
			// Neutral state.
			ret = STATE_NEUTRAL;
			break;
		case PHASE_ERROR:
			// Error state.
			ret = STATE_ERROR;
			break;
		}
		return ret;
	}
}
