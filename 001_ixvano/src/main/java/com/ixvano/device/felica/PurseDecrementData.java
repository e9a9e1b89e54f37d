package com.ixvano.device.felica;

/**
 * The PurseDecrementData class stores decrement data used for writing purse block data. 
 *
 */

public final class PurseDecrementData extends PurseData {

	/**
	 * Creates a PurseDecrementData object that stores purse decrement data and execution ID.
	 * @param param Purse decrement data. 
	 * Allowed range is represented by: 0x00000000 <= value <= 0xFFFFFFFF
	 * @param id Purse execution ID. 
	 * Allowed range is represented by: 0x0000 <= value <= 0xffff
	 * @throws IllegalArgumentException Occurs when the specified purse decrement data 
	 * or purse execution ID is illegal.
	 */
	public PurseDecrementData(long param, int id) {
		// Type 2 identifies decrement data.
		super(2);
		setDecrementData(param);
		setExecID(id);
	}

	/** 
	 * Sets decrement data.
	 * @param param Purse decrement data to be processed. 
	 * Allowed range is represented by: 0x00000000 <= value <= 0xFFFFFFFF
	 * @throws IllegalArgumentException Occurs when the specified purse decrement data is illegal. 
	 */
	public void setDecrementData(long param) {
		super.setDecrementData(param);
	}

	/**
	 * Returns decrement data. 
	 * @return Purse decrement data. Allowed range is represented by: 
	 * 0x00000000 <= value <= 0xffffffff 
	 */
	public long getDecrementData() {
		return super.getDecrementData();
	}

	/**
	 * Returns the data as a 16-byte block: the amount in bytes 0-3 (least significant 
	 * byte first) and the execution ID in bytes 14-15 (most significant byte first). 
	 * @return Purse decrement data. 
	 */
	byte[] getBytes() {
		byte[] bytes = new byte[16];
		long data = getDecrementData();
		for(int i = 0; i <= 3; i++) {
			// Little-endian amount; for example 1000 (0x3e8) gives the bytes e8 03 00 00.
			bytes[i] = (byte)(data & 0xff);
			data >>>= 8;
		}
		for(int i = 4; i < 14; i++) {
			bytes[i] = 0x00;
		}
		int id = getExecID();
		// The execution ID is written most significant byte first, the opposite order to the
		// amount.
		bytes[14] = (byte)(id >>> 8);
		bytes[15] = (byte)id;
		return bytes;
	}
}
