package com.ixvano.device.felica;

import com.jblend.doja.io.ConnectionManager;
import com.ixvano.io.ConnectionException;
import com.ixvano.io.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Communication with online system.
 */
final class TCAPHandler {
	/**
	 * Event thread.
	 */
	private TCAPEventThread eventThread = null;

	/**
	 * Listener.
	 */
	private OnlineListener listener = null;

	/**
	 * FeliCa handler.
	 */
	private FelicaHandler felicaHandler = null;

	/**
	 * HTTP receive buffer size.
	 */
	private static final int HTTP_BUF_SIZE = 0xff; //255

	/**
	 * A content-type of HTTP header required for communication of TCAP protocol.
	 */
	private static final String TCAP_CONTENT_TYPE = "application/x-tcap";

	/**
	 * A content-type of HTTP header required for communication of TLAM protocol.
	 */
	private static final String TLAM_CONTENT_TYPE = "application/x-tlam";

	/**
	 * TLAM parameter with COMM URL.
	 */
	private static final String COMM_URL = "COMM"; //$NON-NLS-1$

	/**
	 * TLAM URL.
	 */
	private String tlamUrl = null;

	/**
	 * URL to communicate TCAP protocol.
	 */
	private String commURL = null;

	/**
	 * Device list used for FeliCa One communication.
	 */
	private Device[] devices = null;

	/**
	 * Default retry count.
	 */
	private static final int DEFAULT_RETRY_COUNT = 3;

	/**
	 * Default FeliCa One timeout.
	 */
	private static final int DEFAULT_FELICA_TIMEOUT = 1000;

	/**
	 * Maximum FeliCa One timeout.
	 */
	private static final int MAX_FELICA_TIMEOUT = 60000;

	/**
	 * Maximum retry count.
	 */
	private static final int MAX_RETRY_COUNT = 10;

	/**
	 * Maximum FeliCa One reply message size.
	 */
	private static final int MAX_REPLY_SIZE = 65519;

	/**
	 * Cancellation flag.
	 */
	private volatile int cancelFlag = TYPE_CANCEL_FLAG_CONTINUE;

	/**
	 * "interrupt() was not called."
	 */
	private static final int TYPE_CANCEL_FLAG_CONTINUE = 0;

	/**
	 * "Interrupt transaction with normal procedure:
	 * interrupt() was called with force = false"
	 */
	private static final int TYPE_CANCEL_FLAG_CANCEL_NORMAL = 1;

	/**
	 * "Interrupt transaction without normal procedure:
	 * interrupt() was called with force = true"
	 */
	private static final int TYPE_CANCEL_FLAG_CANCEL_FORCE = 2;

	/**
	 * Current card.
	 */
	private int card = 0;

	/**
	 * HTTP connection.
	 */
	private HttpConnection connection = null;

	/**
	 * Value of the type of online process to end.
	 */
	private int finishType = FINISH_TYPE_SUCCESS;

	/**
	 * Online process failed.
	 */
	private static final int FINISH_TYPE_FAILED = 1;

	/**
	 * Online process finished successfully.
	 */
	private static final int FINISH_TYPE_SUCCESS = 0;

	/**
	 * Return code.
	 */
	private int returnCode;

	/**
	 * Error type.
	 */
	private int errorType;

	/**
	 * Error message.
	 */
	private String errorMessage;

	/**
	 * OnlineFelica object.
	 */
	private OnlineFelica onlineFelica;

	/**
	 * Constructor.
	 * 
	 * @param listener      listener object
	 * @param tlamUrl       TLAM URL
	 * @param devices       device list
	 * @param felicaHandler FeliCa handler
	 * @param onlineFelica  OnlineFelica object
	 */
	TCAPHandler(OnlineListener listener, String tlamUrl, Device[] devices, FelicaHandler felicaHandler,
			OnlineFelica onlineFelica) {
		this.felicaHandler = felicaHandler;
		this.tlamUrl = tlamUrl;
		this.listener = listener;
		this.devices = devices;
		this.onlineFelica = onlineFelica;
	}

	/**
	 * Thread execution.
	 */
	public void run() {
		// Save current settings.
		int timeout = felicaHandler.getTimeout();
		// The FeliCa timeout is read here so the finally block can restore it, since execute()
		// overwrites it with the default.
		try {
			execute();
		} catch (InterruptedIOException e) { // Cancelled by interrupt()
			// An interrupted read or write after a forced cancel is reported with the same code
			// that finish() uses for a user interrupt.
			onError(32769, e.getMessage());
		} catch (ConnectionException e) {
			onError(e.getStatus(), e.getMessage());
		} catch (OnlineException e) {
			onError(32768, e.getMessage());
		} catch (TCAPException e) {
			// Protocol errors in the 64 to 71 range and 128 carry no message to the listener,
			// while type 2 passes its extension code instead.
			switch (e.getType()) {
			case TCAPException.TYPE_OPERATE_DEVICE_FAILED:
				onError(32768, e.getExtCode());
				break;
			case TCAPException.TYPE_UNSUPPORTED_VERSION:
			case TCAPException.TYPE_UNSUPPORTED_SUB_PROTOCOL:
			case TCAPException.TYPE_PACKET_FORMAT_ERROR:
			case TCAPException.TYPE_INVALID_DEVICE_ID:
			case TCAPException.TYPE_UNSUPPORTED_MESSAGE:
			case TCAPException.TYPE_MESSAGE_FORMAT_ERROR:
			case TCAPException.TYPE_MESSAGE_ORDER_ERROR:
			case TCAPException.TYPE_DATA_FORMAT_ERROR:
				onError(32768, null);
				break;
			case TCAPException.TYPE_ILLEGAL_STATE:
				onError(32768, null);
				break;
			default:
				onError(32768, e.getMessage());
				break;
			}
		} catch (Throwable t) {
			onError(32768, t.toString());
		} finally {
			// Cancel settings.
			try {
				// Cancel FeliCa One.
				felicaHandler.reset();
			} catch (Exception e) { // nop
			} finally {
				// Original setting.
				setTimeout(timeout);
				// The retry count is always reset to zero rather than restored, unlike the
				// timeout.
				setRetryCount(0);
				onlineFelica.internalClearDeviceList();
			}

			// Finish.
			synchronized (this) {
				// Wakes any thread waiting on this handler for the online process to end, whether
				// it succeeded or failed.
				notifyAll();
			}
		}
	}

	/**
	 * Stateful TCAP protocol.
	 * 
	 * @return return code
	 * @throws TCAPException        TCAP Exception
	 * @throws OnlineException      OnlineException
	 * @throws IOException          IOException
	 */
	private int execute() throws TCAPException, OnlineException, IOException {
		// Initialization.
		setCard(0);
		// Every run starts from the default timeout and retry count, whatever the caller had set
		// before.
		setTimeout(DEFAULT_FELICA_TIMEOUT);
		setRetryCount(DEFAULT_RETRY_COUNT);
		try {
			// States, indexed by state number; state 4 ends the protocol.
			int state = 0;
			TCAPState[] statusList = { new TCAPHandshakeState(this, devices), new TCAPNeutralState(this),
					new TCAPFarewellState(this), new TCAPErrorState(this) };

			// Execute TLAM part.
			TCAPDataTransferProtocol packetArray = null;
			TCAPDataTransferProtocol newPacketArray = null;
			// The COMM URL must be known before any TCAP exchange, and notifyClientError() sends
			// nothing while it is still null.
			commURL = executeTLAM(tlamUrl);
			// State numbers index statusList: 0 handshake, 1 neutral, 2 farewell, 3 error, and 4
			// ends the loop.
			while (state != 4) {
				// Execute state.
				newPacketArray = statusList[state].execute(packetArray);
				// Get the state to change.
				int executeStatus = statusList[state].check();
				// No exchange when going to the error state, from neutral to farewell, or to the end.
				if (executeStatus != 3 && (state != 1 || executeStatus != 2) && executeStatus != 4) {
					// TCAP message communication.
					packetArray = exchange(newPacketArray);
				}
				// Goes to the next state
				state = executeStatus;
			}
		} catch (OnlineException e) {
			// Cancelled by the user: tell the server unless the cancel was forced.
			if (e.getType() == OnlineException.TYPE_INTERRUPTED_ERROR && cancelFlag != TYPE_CANCEL_FLAG_CANCEL_FORCE) {
				// Failure to notify is ignored.
				try {
					// The cancel reason is sent as the text form of the single byte of the
					// exception type, so a failure to send must not hide the original
					// cancellation.
					notifyClientError(35,
							Utilities.bytesToString(new byte[] { (byte) e.getType() }).getBytes());
				} catch (Exception ex) { // nop
				}
			}
			// The original exception is rethrown so run() still reports the cancellation.
			throw e;
		} catch (TCAPException e) {
			// Report the error to the server before failing.
			switch (e.getType()) {
			case TCAPException.TYPE_UNSUPPORTED_VERSION:
			case TCAPException.TYPE_UNSUPPORTED_SUB_PROTOCOL:
			case TCAPException.TYPE_PACKET_FORMAT_ERROR:
			case TCAPException.TYPE_INVALID_DEVICE_ID:
			case TCAPException.TYPE_UNSUPPORTED_MESSAGE:
			case TCAPException.TYPE_MESSAGE_FORMAT_ERROR:
			case TCAPException.TYPE_MESSAGE_ORDER_ERROR:
			case TCAPException.TYPE_DATA_FORMAT_ERROR:
				// Header, message and data errors map to client error 33, an unexpected sub
				// protocol (128) to 34, anything else to 35.
				notifyClientError(TCAPErrorParser.TYPE_PACKET_FORMAT_ERROR, e.getBytes());
				break;
			case TCAPException.TYPE_ILLEGAL_STATE:
				notifyClientError(TCAPErrorParser.TYPE_ILLEGAL_STATE_ERROR, e.getBytes());
				break;
			default:
				notifyClientError(TCAPErrorParser.TYPE_UNEXPECTED_ERROR, e.getBytes());
				break;
			}
			// A failure inside notifyClientError() replaces this exception, since it propagates
			// out of the catch block.
			throw e;
		}

		return returnCode;
	}

	/**
	 * TCAP MESSAGE communication.
	 * 
	 * @param packetArray packet array to send
	 * @return received packet array
	 * @throws TCAPException        TCAP Exception
	 * @throws OnlineException      OnlineException
	 * @throws IOException          IOException
	 */
	private TCAPDataTransferProtocol exchange(TCAPDataTransferProtocol packetArray)
			throws TCAPException, OnlineException, IOException {
		// Cancellation check.
		cancellationCheck();

		// Request.
		byte[] bytes = connect(commURL, TCAP_CONTENT_TYPE, getByteArray(packetArray));

		// Receive.
		TCAPDataTransferProtocol ret = getPacketArray(bytes);

		// Cancellation check.
		cancellationCheck();

		return ret;
	}

	/**
	 * TLAM operation.
	 * 
	 * @param tlamUrl TLAM URL
	 * @return URL to communicate COMM meta data
	 * @exception IOException       IOException
	 * @exception OnlineException   OnlineException
	 * @exception TCAPException     TCAPException
	 */
	private String executeTLAM(String tlamUrl) throws IOException, OnlineException, TCAPException {
		// Cancellation check.
		cancellationCheck();

		// Request
		byte[] responseBytes = connect(tlamUrl, TLAM_CONTENT_TYPE, null);

		// Interpretation (find COMM URL).
		String commUrl = null;
		int startIndex = 0;
		// The loop runs to i == length so a last line without a trailing newline is still
		// examined.
		for (int i = 0; commUrl == null && i <= responseBytes.length; ++i) {
			// A line is cut at each 0x0a byte, and a trailing carriage return is removed by
			// trim().
			if (i == responseBytes.length || (responseBytes[i] & 0xff) == 0x0a) {
				byte[] lineBytes = new byte[i - startIndex];
				System.arraycopy(responseBytes, startIndex, lineBytes, 0, i - startIndex);
				String line = new String(lineBytes).trim();
				if (line.startsWith(COMM_URL)) {
					String parameter = line.substring(COMM_URL.length()).trim();
					// A line that is exactly "COMM" leaves an empty parameter and is skipped.
					if (parameter.length() > 0 && parameter.charAt(0) == '=') {
						commUrl = parameter.substring(1).trim();
					}
				}
				// The start index lands on the newline byte, which trim() later removes from
				// the next line.
				startIndex = i;
			}
		}
		// A "COMM=" line with nothing after the equals sign counts as missing metadata.
		if (commUrl == null || commUrl.length() == 0) {
			throw new OnlineException(OnlineException.TYPE_INVALID_TLAM_METADATA, "Invalid TLAM metadata format");
		}

		// Relative COMM URLs are rejected here, before any TCAP message is sent to them.
		ConnectionManager.ensureAbsoluteURI(commUrl);
		OnlineFelica.checkURL(commUrl);
		return commUrl;
	}

	/**
	 * ERROR MESSAGE transmission.
	 * 
	 * @param errorCode error code
	 * @param subMessage extension value of the message
	 * @throws TCAPException        TCAP Exception
	 * @throws IOException          IOException
	 * @throws OnlineException      OnlineException
	 */
	private void notifyClientError(int errorCode, byte[] subMessage)
			throws TCAPException, IOException, OnlineException {
		if (commURL == null){
			return;
		}
		// Alert packet: error message followed by FINISHED, for all devices.
		TCAPPacket packet = new TCAPPacket(TCAPPacket.SPT_ERROR);
		TCAPMessage message = new TCAPMessage(0, 0, errorCode, subMessage);
		packet.addMessage(message);
		message = new TCAPMessage(0, 0, 0);
		packet.addMessage(message);
		TCAPDataTransferProtocol packetArray = new TCAPDataTransferProtocol();
		packetArray.addPacket(packet);
		connect(commURL, TCAP_CONTENT_TYPE, getByteArray(packetArray));
	}

	/**
	 * Request to server.
	 * 
	 * @param url         URL
	 * @param contentType content - type
	 * @param request     request byte array
	 * @return received byte array
	 * @exception IOException       IOException
	 * @exception TCAPException     TCAPException
	 * @exception OnlineException   OnlineException
	 */
	private byte[] connect(String url, String contentType, byte[] request)
			throws IOException, TCAPException, OnlineException {
		InputStream is = null;
		OutputStream os = null;
		try {
			// Send HTTP Request.
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);

			// With no body the request is a GET, else a POST; both declare the TCAP or TLAM type.
			if (request == null || request.length == 0) {
				request = new byte[0];
				connection.setRequestMethod(HttpConnection.GET);
			} else {
				connection.setRequestMethod(HttpConnection.POST);
			}
			connection.setRequestProperty("Content-Type", contentType); //$NON-NLS-1$
			// Get output stream.
			os = connection.openOutputStream();
			// Request data output.
			try {
				os.write(request);
			} catch (IOException e) {
				throw new TCAPException(TCAPException.TYPE_UNEXPECTED_ERROR, e.toString());
			}
			os.close();
			os = null;

			// Get and parse HTTP Response.
			connection.connect();

			// Content-type validity check.
			String type = connection.getType();
			// The response type must match the request type exactly, so a type with parameters
			// such as a charset is rejected.
			if (type == null || !type.equals(contentType)) {
				throw new OnlineException(OnlineException.TYPE_INVALID_CONTENT_TYPE, "Invalid content-type"); //$NON-NLS-1$
			}
			// Receive body.
			is = connection.openInputStream();
			byte[] ret = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[HTTP_BUF_SIZE];
				// When the server gives a length, the body is cut at that many bytes even if more
				// arrive; a negative length means read until end of stream.
				int len = (int) connection.getLength();
				if (len >= 0) {
					int total = 0;
					int l = 0;
					while ((l = is.read(buf)) != -1) {
						// Example: len 300 with reads of 255 and 255 keeps 255 and then only 45
						// bytes of the second read.
						if (total + l > len) {
							bos.write(buf, 0, len - total);
							break;
						} else {
							bos.write(buf, 0, l);
							total += l;
						}
					}
				} else {
					int l = 0;
					while ((l = is.read(buf)) != -1) {
						bos.write(buf, 0, l);
					}
				}

				ret = bos.toByteArray();
				bos.close();
			} catch (IOException e) {
				// nop
			}
			// A read error leaves ret null, which getPacketArray() rejects as an empty response.
			return ret;
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			// Clean connection up.
			if (connection != null) {
				connection.close();
				// The field is cleared so interrupt() does not close a connection that is already
				// closed.
				connection = null;
			}
		}
	}

	/**
	 * Create TCAP packet array from received bytes.
	 * 
	 * @param bytes received bytes
	 * @return packet array
	 * @throws TCAPException invalid packet
	 */
	private TCAPDataTransferProtocol getPacketArray(byte[] bytes) throws TCAPException {
		TCAPDataTransferProtocol ret = new TCAPDataTransferProtocol();
		if (bytes == null || bytes.length == 0) {
			throw new RuntimeException("Empty request lines");
		}
		// Each packet: 5-byte header (length in bytes 3 and 4) followed by the data.
		for (int i = 0; i < bytes.length;) {
			// A truncated header or body is reported as type 66, the same as a malformed packet.
			if (i + 5 > bytes.length) {
				throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
			}
			int l = (bytes[i + 3] & 0xff) << 8
					| (bytes[i + 4] & 0xff);
			if (i + l + 5 > bytes.length) {
				throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
			}
			byte[] packetBytes = new byte[l + 5];
			System.arraycopy(bytes, i, packetBytes, 0, l + 5);
			TCAPPacket packet = new TCAPPacket(packetBytes);
			// An alert packet must come first.
			if (packet.getSubProtocolType() == TCAPPacket.SPT_ERROR && ret.getSize() > 0) {
				throw new TCAPException(TCAPException.TYPE_PACKET_FORMAT_ERROR);
			}
			TCAPMessage[] messages = packet.getMessages();
			for (int j = 0; j < messages.length; ++j) {
				switch (messages[j].getDeviceID()) {
				case 0:
					// All devices.
					break;
				default:
					// Check that the device is in the list.
					Device deviceTarget = null;
					// Any message addressed to a device ID outside the device list fails the whole
					// response with type 67.
					for (int k = 0; k < devices.length && deviceTarget == null; ++k) {
						if (devices[k].getID() == messages[j].getDeviceID()) {
							deviceTarget = devices[k];
						}
					}
					if (deviceTarget == null) {
						throw new TCAPException(TCAPException.TYPE_INVALID_DEVICE_ID,
								Utilities.bytesToString(new byte[] {
										(byte) ((messages[j].getDeviceID() >> 8) & 0xff),
										(byte) (messages[j].getDeviceID() & 0xff) }));
					}
					break;
				}
			}
			ret.addPacket(packet);
			i += l + 5;
		}
		return ret;
	}

	/**
	 * Create a byte array from the packet array.
	 * 
	 * @param packetArray packet array
	 * @return byte array
	 * @throws TCAPException        TCAP Exception
	 */
	private byte[] getByteArray(TCAPDataTransferProtocol packetArray)
			throws TCAPException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] ret = null;
		try {
			// Create.
			int size = packetArray.getSize();
			for (int i = 0; i < size; ++i) {
				// The packets are written back to back in list order, with no extra framing
				// between them.
				bos.write(packetArray.getPacket(i).getBytes());
			}
			ret = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			// nop
		}
		return ret;
	}

	/**
	 * Cancel.
	 * 
	 * @param force true = forced - break - off of the online processing / false =
	 *              interrupt as soon as possible
	 */
	void interrupt(boolean force) {
		// A forced cancel closes the live connection so a blocked read or write fails at once
		// instead of waiting.
		if (force) {
			cancelFlag = TYPE_CANCEL_FLAG_CANCEL_FORCE;
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					// nop
				}
			}
		} else {
			cancelFlag = TYPE_CANCEL_FLAG_CANCEL_NORMAL;
		}
		try {
			// If no event thread is running, synchronizing on the null field throws, and the empty
			// catch ignores it.
			synchronized (eventThread) {
				eventThread.notify();
				eventThread = null;
			}
		} catch (Exception e) {
			// nop
		}
	}

	/**
	 * Error notification from the state.
	 * 
	 * @param msg error message
	 */
	void notifyError(String msg) {
		if (msg == null || msg.length() == 0) {
			onError(32768, null);
		} else {
			onError(32768, msg);
		}
	}

	/**
	 * Error notification.
	 * 
	 * @param type error type
	 * @param msg error message
	 */
	private void onError(int type, String msg) {
		errorType = type;
		if (msg == null || msg.length() == 0) {
			errorMessage = null;
		} else {
			errorMessage = msg;
		}
		finishType = FINISH_TYPE_FAILED;
	}

	/**
	 * Set return code.
	 * 
	 * @param returnCode return code
	 */
	void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
		finishType = FINISH_TYPE_SUCCESS;
	}

	/**
	 * Notify Finish.
	 */
	void finish() {
		eventThread = new TCAPEventThread(listener);
		if (finishType == FINISH_TYPE_SUCCESS) {
			eventThread.onlineFinished(returnCode);
		} else {
			// Any cancel, forced or not, is reported as an interrupt by the user, overriding the
			// recorded error.
			if (cancelFlag != TYPE_CANCEL_FLAG_CONTINUE) {
				eventThread.onlineError(32769, "Interrupted by user"); //$NON-NLS-1$
			} else {
				eventThread.onlineError(errorType, errorMessage);
			}
		}
		eventThread = null;
	}

	/**
	 * Set timeout.
	 * 
	 * @param t timeout in ms
	 */
	void setTimeout(long t) {
		// Check.
		if (t > MAX_FELICA_TIMEOUT) {
			t = MAX_FELICA_TIMEOUT;
		}
		// Set.
		felicaHandler.setTimeout((int) t);
	}

	/**
	 * Set retry count.
	 * 
	 * @param count retry count
	 */
	void setRetryCount(long count) {
		// Check.
		if (count > MAX_RETRY_COUNT) {
			count = MAX_RETRY_COUNT;
		}
		// Configure.
		felicaHandler.setRetryCount((int) count);
	}

	/**
	 * Send FeliCa One command.
	 * 
	 * @param subCommand felicaCommand byte array
	 * @return reply byte array
	 * @throws IOException IOException
	 * @throws FelicaException FelicaException
	 */
	byte[] felicaCommand(byte[] subCommand) throws IOException, FelicaException {
		return felicaHandler.executeSubCommand(card, subCommand);
	}

	/**
	 * RwRequest client.
	 * 
	 * @throws FelicaException FelicaException
	 * @throws IOException IOException
	 */
	void closeRWRequest() throws IOException, FelicaException {
		felicaHandler.reset();
	}

	/**
	 * Notify usability of device.
	 * 
	 * @param deviceID device ID
	 * @param args arguments
	 * @return byte array to reply
	 * @throws TCAPException TCAPException
	 */
	byte[] notifyDeviceOperationRequest(int deviceID, byte[] args)
			throws TCAPException {
		String param = null;
		byte[] data = null;
		byte[] buffer = null;
		// Parameter.
		if (args == null || args.length < 1) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		// Argument layout: one byte of param length, the param bytes, a 4 byte big-endian data length,
		// then the data.
		int paramLength = args[0] & 0xff;
		// The 5 covers the length byte and the 4 byte data length, so the length read below stays
		// inside the array.
		if (paramLength + 5 > args.length) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		if (paramLength > 0) {
			param = new String(args, 1, paramLength);
		}
		int index = paramLength + 1;
		// Data.
		int len = 0;
		for (int i = 0; i < 4; ++i) {
			len <<= 8;
			len |= (args[index + i] & 0xff);
		}
		// A length with the top bit set becomes negative and is rejected along with lengths that
		// run past the array.
		if (len < 0 || len > args.length - index - 4) {
			throw new TCAPException(TCAPException.TYPE_MESSAGE_FORMAT_ERROR);
		}
		if (len > 0) {
			data = new byte[len];
			System.arraycopy(args, index + 4, data, 0, len);
		}
		eventThread = new TCAPEventThread(listener);
		buffer = eventThread.deviceOperationRequest(deviceID, param, data);
		eventThread = null;
		if (buffer == null) {
			buffer = new byte[] {};
		}
		// The reply is cut to 65519 bytes and prefixed with its real length in 4 big-endian bytes.
		len = (buffer.length > MAX_REPLY_SIZE) ? MAX_REPLY_SIZE : buffer.length;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] ret = null;
		try {
			for (int i = 0; i < 4; ++i) {
				bos.write((len >> (8 * (3 - i))) & 0xff);
			}
			bos.write(buffer, 0, len);
			ret = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			// nop
		}
		return ret;
	}

	/**
	 * Card to change the processing.
	 * 
	 * @param card card ID
	 */
	void setCard(int card) {
		switch (card) {
		default:
			this.card = card;
			break;
		}
	}

	/**
	 * Cancellation check.
	 * 
	 * @throws OnlineException Exception due to cancellation
	 */
	void cancellationCheck() throws OnlineException {
		// Both normal and forced cancels stop the protocol at the next check.
		if (cancelFlag != TYPE_CANCEL_FLAG_CONTINUE) {
			throw new OnlineException(OnlineException.TYPE_INTERRUPTED_ERROR); // Interrupt
											// by user
		}
	}
}
