package com.ixvano.device.felica;

/**
 * The PurseCashbackData class stores cashback data and an execution ID for a purse block. 
 *
 */
public final class PurseCashbackData extends PurseData {

	/**
	 * Creates a PurseCashbackData object that stores purse cash back data and execution ID.
	 * @param param Purse cash back data. 
	 * Allowed range is represented by: 0x00000000 <= value <= 0xFFFFFFFF
	 * @param id Purse execution ID. 
	 * Allowed value range is represented by: 0x0000 <= value <= 0xffff
	 * @throws IllegalArgumentException Occurs when the specified purse cash back data 
	 * or purse execution ID is illegal.
	 */
	public PurseCashbackData(long param, int id) {
		// Type 1 identifies cashback data, as passed to the FelicaData superclass.
		super(1);
		setCashbackData(param);
		setExecID(id);
	}

	/** 
	 * Sets cashback data that corresponds to the cashback amount. 
	 * @param param Amount of cashback to be processed. 
	 * Allowed range is represented by: 0x00000000 <= value <= 0xFFFFFFFF 
	 * @throws IllegalArgumentException Occurs when the specified amount of purse 
	 * cashback data is illegal. 
	 */
	public void setCashbackData(long param) {
		super.setCashbackData(param);
	}

	/**
	 * Returns cashback data that corresponds to the cashback amount. 
	 * @return Purse cash back data. Allowed value range is represented by: 
	 * 0x00000000 <= value <= 0xffffffff 
	 */
	public long getCashbackData() {
		return super.getCashbackData();
	}

	/**
	 * Returns the data as a 16-byte block: the amount in bytes 0-3 (least significant 
	 * byte first) and the execution ID in bytes 14-15 (most significant byte first). 
	 * @return Purse cash back data. 
	 */
	byte[] getBytes() { 
		byte[] bytes = new byte[16];
		long data = getCashbackData();
		for(int i = 0; i <= 3; i++) {
			// Little-endian amount; for example 0x12345678 gives the bytes 78 56 34 12.
			bytes[i] = (byte)(data & 0xff);
			data >>>= 8;
		}
		for(int i = 4; i < 14; i++) {
			bytes[i] = 0x00;
		}
		int id = getExecID();
		// Big-endian execution ID; for example 0x0102 gives byte 14 = 01 and byte 15 = 02.
		bytes[14] = (byte)(id >>> 8);
		bytes[15] = (byte)id;
		return bytes;
	}
}
