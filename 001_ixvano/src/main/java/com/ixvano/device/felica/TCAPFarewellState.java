/*
 * Drives the farewell exchange for a TCAPHandler as a two-step phase machine. The first call
 * parses the server's farewell with TCAPFarewell1Parser, which stores the return code here through
 * setReturnCode, and replies. The second call accepts either a farewell packet, which passes the
 * stored code to the handler and finishes, or an error packet, which moves to the error phase.
 * check reports the phase to the caller as a TCAPState status.
 */
package com.ixvano.device.felica;

final class TCAPFarewellState extends TCAPState {
	private TCAPHandler handler = null;
	private int phase = 0;

	private static final int PHASE_FAREWELL1 = 0;
	private static final int PHASE_FAREWELL2 = 1;
	private static final int PHASE_FINISHED  = 2;
	private static final int PHASE_ERROR     = 3;
	/**
	 * Holds -1 until TCAPFarewell1Parser stores the received code during farewell1.
	 */
	private int returnCode = -1;
	TCAPFarewellState(TCAPHandler parent) {
		super(parent);
		handler = parent;
	}

	public TCAPDataTransferProtocol execute(TCAPDataTransferProtocol packetList)
			throws TCAPException, OnlineException {
		if (packetList.getSize() != 1) {
			throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
		}

		// Once the phase is finished or error, any further call throws.
		switch (phase) {
		case PHASE_FAREWELL1:
			return farewell1(packetList);
		case PHASE_FAREWELL2:
			return farewell2(packetList);
		default:
			throw new com.ixvano.lang.IllegalStateException();
		}
	}

	public TCAPDataTransferProtocol farewell1(TCAPDataTransferProtocol packetList)
			throws TCAPException, OnlineException {
		TCAPDataTransferProtocol returnPacketList = new TCAPDataTransferProtocol();

		TCAPPacket receivedPacket = packetList.getPacket(0);
		TCAPSubProtocolParser subProtocolParser = new TCAPFarewell1Parser(receivedPacket, this);
		// Checking before execute means a rejected packet throws before any return code is stored,
		// and the phase stays at PHASE_FAREWELL1.
		subProtocolParser.checkPacket();
		TCAPPacket transferPacket = subProtocolParser.execute();
		returnPacketList.addPacket(transferPacket);

		phase = PHASE_FAREWELL2;
		return returnPacketList;
	}

	public TCAPDataTransferProtocol farewell2(TCAPDataTransferProtocol packetList)
			throws TCAPException, OnlineException {
		if (packetList.getSize() != 1) {
			throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
		}

		TCAPDataTransferProtocol returnPacketList = new TCAPDataTransferProtocol();

		TCAPPacket receivedPacket = packetList.getPacket(0);

		switch (receivedPacket.getSubProtocolType()) {
		case TCAPPacket.SPT_FAREWELL:
			TCAPSubProtocolParser subProtocolParser = new TCAPFarewell2Parser(receivedPacket, this);
			subProtocolParser.checkPacket();
			TCAPPacket transferPacket = subProtocolParser.execute();
			returnPacketList.addPacket(transferPacket);

			handler.setReturnCode(returnCode);
			phase = PHASE_FINISHED;
			break;
		case TCAPPacket.SPT_ERROR:
			// An error packet yields an empty reply list, and the handler's return code is left
			// unset.
			phase = PHASE_ERROR;
			break;
		default:
			throw new TCAPException(TCAPException.TYPE_ILLEGAL_STATE);
		}

		return returnPacketList;
	}

	/**
	 * Any phase before finished or error is reported as still in farewell.
	 */
	public int check() {
		switch (phase) {
		case PHASE_FINISHED:
			return STATE_FINISHED;
		case PHASE_ERROR:
			return STATE_ERROR;
		default:
			return STATE_FAREWELL;
		}
	}

	final void setReturnCode(int code) {
		returnCode = code;
	}
}
