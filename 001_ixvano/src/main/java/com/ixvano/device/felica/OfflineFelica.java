package com.ixvano.device.felica;

import com.ixvano.device.DeviceException;

import java.io.IOException;

/**
 * The OfflineFelica classes provide interfaces for using the FeliCa offline function.
 */
public final class OfflineFelica {
	/**
	 * Card Mode. 
	 */
	public static final int	 CARD_INTERNAL	= 0x0;
	/**
	 * Card Mode.
	 */
	public static final int	 CARD_EXTERNAL	= 0x1;
	
	/** Timeout value(msec) */
	private int timeout;										
	/** Max of the timeout value */
	private static final int	MAX_TIMEOUT		= 60000;	
	/** Min of the timeout value */
	private static final int	MIN_TIMEOUT		= 0;	
	/** Max of the PIN error count */
	private static final int	MAX_COUNT_SETPIN_ERROR	= 4;
	/** PIN error count */
	private static int countSetpinError	= 0;
	/** Service code error count */
	private static int countServiceCodeError = 0;						
	/**
	 * Instance of the Felica class. 
	 */
	private final Felica felica;
	/**
	 * Card Mode.
	 */
	private final int card;
	/**
	 * System code.
	 */
	private final int systemCode;
	/**
	 * Card IDm. 
	 */
	private final byte[] idm;
	/**
	 * Card PMm. 
	 */
	private final byte[] pmm;

	/**
	 * Package-private: only code in this package builds instances, passing the card mode, system
	 * code, IDm, PMm and initial timeout.
	 */
	OfflineFelica(Felica felica, int card, int systemCode, byte[] idm, byte[] pmm, int timeout) {
		this.felica = felica;
		this.card = card;
		this.systemCode = systemCode;
		this.idm = idm;
		this.pmm = pmm;
		// Goes through the public setter, so construction fails with DeviceException unless the
		// device is open and idle, and with IllegalArgumentException for a timeout outside 0 to
		// 60000.
		setTimeout(timeout);
	}

	/**
	 * Operates the PIN settings of the internal FeliCa Card. 
	 * In this method, the "executePIN()" method of the Felica class is called. 
	 * 
	 * @param param The parameters to use. 
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running. 
	 * @throws NullPointerException The argument is null. 
	 * @throws IllegalArgumentException Occurs if the size of param is zero. 
	 * @throws IllegalStateException Occurs when this object refers to an external card. 
	 * @throws IOException If it is failed to transmit or retrieve a command, 
	 * or if setting up the communication route with the reader/writer is failed, 
	 * or a connection with the card once established is closed during communication, 
	 * or otherwise. 
	 * @throws FelicaException If the NFC adapter acquires an error or 
	 * when a command or its response is not legitimate. 
	 */
	public void executePIN(PINParameters param) 
		throws FelicaException, IOException {
		// PIN operations apply only to the internal card; this check runs before the device-state
		// checks, so an external card gets IllegalStateException even when the device is closed.
		if(card != CARD_INTERNAL) {
			throw new com.ixvano.lang.IllegalStateException("OfflineFelica from external card");
		}
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		if(param == null) {
			throw new NullPointerException();
		}
		if(param.getSize() == 0) {
			throw new IllegalArgumentException("Param is empty");
		}
		// The shared Felica object keeps one timeout, so each operation pushes this instance's
		// value before talking to the card.
		felica.setTimeout(timeout);
		try {
			// The parameters are handed to Felica before the command is sent.
			felica.setOffParam(param);
			felica.executePIN(card, idm, param);
		} catch(FelicaException e) {
			// Repeated errors of type 8 terminate the application
			if((8 
				== e.getType())
			   && (MAX_COUNT_SETPIN_ERROR <= ++countSetpinError)) {
				// The counter is static, so errors of type 8 from every instance add up; the
				// fourth one terminates the application. Other error types leave the count
				// unchanged, and nothing here resets it.
				felica.terminateApplication(8);
			}
			// The exception is always rethrown, including after termination has been requested.
			throw e;
		}
	}

	/**
	 * Reads data from the FeliCa Card in offline mode. 
	 * In this method, the "read()" method of the Felica class is called. 
	 * 
	 * @param param The parameters to use 
	 * @return Data array consisting of the data read from the card 
	 * @throws DeviceException Occurs when the FeliCa device is not open
	 * or an online or activation process is running. 
	 * @throws NullPointerException The argument is null. 
	 * @throws IllegalArgumentException Occurs if the size of param is zero 
	 * or no data was read. 
	 * @throws IOException If it is failed to transmit or retrieve a command, 
	 * or if setting up the communication route with the reader/writer is failed, 
	 * or a connection with the card once established is closed during communication, 
	 * or otherwise. 
	 * @throws FelicaException If the NFC adapter acquires an error or 
	 * when a command or its response is not legitimate. 
	 */
	public FelicaData[] read(ReadParameters param) 
		throws FelicaException, IOException {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		if(param == null) {
			throw new NullPointerException();
		}
		if(param.getSize() == 0) {
			throw new IllegalArgumentException("Param is empty");
		}
		felica.setTimeout(timeout);
		try {
			felica.setOffParam(param);
			// The response holds the raw data of every block read, 16 bytes per block, in the
			// order of the block list.
			byte[] res = felica.read(card, idm, param.getBytes());
			return divideResponse(param, res);
		} catch(FelicaException e) {
			throw e;
		}
	}

	/**
	 * Writes data into the FeliCa Card in offline mode. 
	 * In this method, the write() method of the Felica class is called. 
	 * 
	 * @param param The parameters to use 
	 * @throws DeviceException Occurs when the FeliCa device is not open 
	 * or an online or activation process is running. 
	 * @throws NullPointerException The argument is null. 
	 * @throws IllegalArgumentException Occurs if the size of param is zero. 
	 * @throws IOException If it is failed to transmit or retrieve a command, 
	 * or if setting up the communication route with the reader/writer is failed, 
	 * or a connection with the card once established is closed during communication, 
	 * or otherwise. 
	 * @throws FelicaException If the NFC adapter acquires an error 
	 * or when a command or its response is not legitimate. 
	 */
	public void write(WriteParameters param) 
		throws FelicaException, IOException {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		if(param == null) {
			throw new NullPointerException();
		}
		if(param.getSize() == 0) {
			throw new IllegalArgumentException("Param is empty");
		}
		felica.setTimeout(timeout);
		try {
			felica.setOffParam(param);
			felica.write(card, idm, param.getBytes());
		} catch(FelicaException e) {
		throw e;
		}
	}

	/**
	 * Searches keyversion of the FeliCa Card in offline mode. 
	 * In this method, the requestService() method of the Felica class is called. 
	 * 
	 * @param code Service code whose keyversion is retrieved; 0xffff is sent as is. 
	 * @return Byte array consisting of keyversion of the retrieved service. 
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running. 
	 * @throws FelicaException If the card reports the service as not found.
	 * @throws IOException If it is failed to transmit or retrieve a command, 
	 * or if setting up the communication route with the reader/writer is failed, 
	 * or a connection with the card once established is closed during communication, 
	 * or otherwise. 
	 */
	public byte[] getKeyVersion(int code) throws FelicaException, IOException {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		felica.setTimeout(timeout);
		// 0xffff is sent as the two bytes 0xff 0xff rather than being built into a Service.
		byte[] b = (0xffff != code) ? new Service(code).getBytes() 
			: new byte[]{(byte)0xff, (byte)0xff};
		byte[] kv = felica.requestService(card, idm, b);
		// A key version of 0xff 0xff from the card is reported as FelicaException(8, 7) instead of
		// being returned.
		if((kv[0] == (byte)0xff) && (kv[1] == (byte)0xff)) {
			throw new FelicaException(8, 
									  7);
		}
		return kv;
	}
	
	/**
	 * Returns the Idm of the FeliCa Card. 
	 * 
	 * @return Copy of the card's Idm
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running. 
	 */
	public byte[] getIDm() {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		// A copy is returned so callers cannot change the stored IDm.
		byte[] res = new byte[this.idm.length];
		System.arraycopy(this.idm, 0, res, 0, res.length);
		return res;
	}

	/**
	 * Returns the version of the FeliCa Card. 
	 * The version to be returned corresponds to the first two bytes of the card's pmm. 
	 * 
	 * @return Byte array consisting of the card version 
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running.
	 */
	public byte[] getCardVersion() {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		// Requires a PMm of at least two bytes; only bytes 0 and 1 are returned.
		return new byte[]{pmm[0], pmm[1]};
	}

	/**
	 * Returns whether the Card is the internal FeliCa Card or an external one. 
	 * 
	 * @return One of the following values. 
	 *           CARD_INTERNAL: The FeliCa Card is internal. 
	 *           CARD_EXTERNAL: The FeliCa Card is external. 
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running. 
	 */
	public int getCard() {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		return card;
	}

	/**
	 * Returns the system code of the FeliCa Card. 
	 * 
	 * @return Value corresponding to the system code specified when creating 
	 * an instance of OfflineFelica. 
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running. 
	 */
	public int getSystemCode() {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		return systemCode;
	}

	/**
	 * Returns the current timeout value.
	 * 
	 * @return Timeout value (msec). 
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running.
	 */
	public int getTimeout() {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		return timeout;
	}

	/**
	 * Specifies the timeout value used by executePIN(), read(), write(), or getKeyVersion(). 
	 * 
	 * @param t Timeout value (msec). Specify a value between 0 and MAX_TIMEOUT.
	 * @throws IllegalArgumentException Occurs when "t" is outside the legal range.
	 * @throws DeviceException Occurs when the FeliCa device is not open, 
	 * or an online or activation process is running.
	 */
	public void setTimeout(int t) {
		if(!felica.isOpened()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "FeliCa is not opened");
		}
		if(felica.isStarted() || felica.isCardMode()) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, 
									  "Online/Activation process is already started");
		}
		// Both ends are inclusive: 0 and 60000 are accepted, -1 and 60001 are rejected.
		if((t < MIN_TIMEOUT) || (MAX_TIMEOUT < t)) {
			throw new java.lang.IllegalArgumentException("Invalid timeout value");
		}
		// The new value takes effect on the next operation, which passes it to Felica.
		timeout = t;
	}

	/**
	 * Divides read data from the FeliCa Card into 16-byte blocks. 
	 * 
	 * @param param Parameters for reading.
	 * @param res Read data.
	 * @return FelicaData array in which read data is divided for each block.
	 */
	private FelicaData[] divideResponse(OfflineParameters param, byte[] res) {
		// Whole 16-byte blocks only; trailing bytes are dropped. For example, 40 bytes gives 2
		// blocks and 15 bytes gives none.
		int len = res.length / 16;
		if(len == 0) {
			// An empty or short response ends up as IllegalArgumentException, not as an empty
			// array.
			throw new IllegalArgumentException("No data");
		}
		FelicaData[] dataArray = new FelicaData[len];
		Block[] blockList = param.getBlockList();
		// Block i of the response is matched with block i of the request list; a response with
		// more blocks than the list would overrun blockList.
		for(int i = 0; i < dataArray.length; i++) {
			byte[] data    = new byte[16];
			System.arraycopy(res, i * 16, data, 0, data.length);
			// The service type picks the data class; any type not listed leaves that array entry
			// null.
			switch(blockList[i].getService().getType()) {
			case 9:
			case 11:
			case 13:
			case 15:
			case 32:
			case 33:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
				dataArray[i] = new DirectData(data);
				break;
			case 17:
			case 19:
			case 21:
			case 23:
				dataArray[i] = new PurseDirectData(data);
				break;
			default:
				break;
			}
		}
		return dataArray;
	}
}
