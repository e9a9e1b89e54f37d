package com.ixvano.device.felica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * [First step of handshake protocol].
 */
final class TCAPHandshake1Parser extends TCAPSubProtocolParser {
	/**
	 * Parent state of the handshake.
	 */
	private TCAPHandshakeState parentState = null;

	/**
	 * Device list.
	 */
	private Device[] devices = null;

	/**
	 * Type of CLIENT HELLO message.
	 */
	private static final int TYPE_CLIENT_HELLO = 0x21;

	/**
	 * Type of CLIENT HELLO DONE message.
	 */
	private static final int TYPE_CLIENT_HELLO_DONE = 0x22;

	/**
	 * Type of DEVICES message.
	 */
	private static final int TYPE_DEVICES = 0x25;

	/**
	 * Constructor.
	 * 
	 * @param packet   packet
	 * @param devices  device list
	 * @param parentState Handshake state
	 */
	TCAPHandshake1Parser(TCAPPacket packet, Device[] devices, TCAPHandshakeState parentState) {
		this.parentState = parentState;
		this.devices = devices;
	}

	/**
	 * Create a packet.
	 * 
	 * @return packet created
	 * @throws OnlineException OnlineException
	 */
	TCAPPacket execute() throws OnlineException {
		// Handshake packet.
		TCAPPacket packet = new TCAPPacket(TCAPPacket.SPT_HANDSHAKE);

		// [Initial connection request (CLIENT HELLO / DEVICES / CLIENT HELLO DONE)], for all devices.
		// CLIENT HELLO.
		TCAPMessage message = new TCAPMessage(0, 0,
				TYPE_CLIENT_HELLO);
		// Order inside the packet is CLIENT HELLO, then DEVICES, then CLIENT HELLO DONE.
		packet.addMessage(message);

		// DEVICES.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The device descriptions are concatenated in list order into one DEVICES message
			// body.
			for (int i = 0; i < devices.length; ++i) {
				bos.write(devices[i].getBytes());
			}
			message = new TCAPMessage(0, 0,
					TYPE_DEVICES, bos.toByteArray());
			packet.addMessage(message);
			// A write failure skips adding the DEVICES message, so the packet then holds only the
			// two hello messages.
			bos.close();
		} catch (IOException e) {
			// nop
		}

		// CLIENT HELLO DONE.
		message = new TCAPMessage(0, 0,
				TYPE_CLIENT_HELLO_DONE);
		packet.addMessage(message);

		return packet;
	}

	/**
	 * Nothing to check.
	 */
	void checkPacket() {
	}
}
