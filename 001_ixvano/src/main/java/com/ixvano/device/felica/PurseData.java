package com.ixvano.device.felica;

/**
 * The abstract PurseData class serves as a super class for classes that 
 * manage purse service block data stored in the FeliCa Card. 
 *
 */
public abstract class PurseData extends FelicaData {
	/**
	 * Purse amount. 
	 */
	private long purseData 	= 0;
	/** 
	 * Cash back amount. 
	 */
	private long cashbackData 	= 0;
	/** 
	 * Purse decrement amount. 
	 */
	private long decrementData 	= 0;
	/**
	 * User area. 
	 */
	private byte[] userData	 	= new byte[6];
	/**
	 * Purse execution ID. 
	 */
	private int execID		= 0;

	/**
	 * Instantiates the PurseData class. 
	 * @param type Purse data type 
	 */
	PurseData(int type) {
		super(type);
	}
  
	/**
	 * Returns the execution ID stored in the purse service block. 
	 * @return Execution ID of the purse service block. Allowed value range is 
	 * represented by: 0x0000 <= value <= 0xFFFF
	 */
	public int getExecID() {
		return execID;
	}

	/**
	 * Sets the execution ID in the purse service block. 
	 * @param id Purse execution ID. Allowed range is represented by:
	 * 0x0000 <= value <= 0xFFFF
	 * @throws IllegalArgumentException When the value specified is illegal.
	 */	
	public void setExecID(int id) {
		if((id < 0) || (0xffff < id)) {
			throw new IllegalArgumentException("Invalid execution ID");
		}
		execID = id;
	}

	/**
	 * Returns the data that corresponds to the purse amount stored in the purse service block. 
	 * @return Purse amount. Allowed range is represented by: 0x00000000 <= value <= 0xFFFFFFFF 
	 */
	long getPurseData() {
		return purseData;
	}

	/**
	 * Sets the data that corresponds to the purse amount. 
	 * @param param Purse amount to be processed. Allowed range is represented by: 
	 * 0x00000000 <= value <= 0xFFFFFFFF  
	 */
	void setPurseData(long param) {
		// The amounts hold unsigned 32-bit values in a long, from 0 to 0xffffffff.
		if((param < 0) || (0xffffffffL < param)) {
			throw new IllegalArgumentException("Invalid purse value");
		}
		purseData = param;
	}

	/**
	 * Sets the data that corresponds to the decrement amount. 
	 * @param param Purse decrement amount to be processed. Allowed range is represented by: 
	 * 0x00000000 <= value <= 0xFFFFFFFF  
	 */	
	void setDecrementData(long param) {
		if((param < 0) || (0xffffffffL < param)) {
			throw new IllegalArgumentException("Invalid decrement value");
		}
		decrementData = param;
	}

	/**
	 * Returns the data that corresponds to the decrement amount stored in the purse service block. 
	 * @return Utilization purse decrement amount. Allowed value range is represented by: 
	 * 0x00000000 <= value <= 0xFFFFFFFF 
	 */
	long getDecrementData() {
		return decrementData;
	}

	/**
	 * Returns the data that corresponds to the cashback amount stored in the purse service block. 
	 * @return Cash back amount. Allowed value range is represented by: 
	 * 0x00000000 <= value <= 0xFFFFFFFF  
	 */
	long getCashbackData() {
		return cashbackData;
	}

	/** 
	 * Sets the data that corresponds to the cashback amount. 
	 * @param param Amount of cashback to be processed. Allowed range is represented by: 
	 * 0x00000000 <= value <= 0xFFFFFFFF  
	 */
	void setCashbackData(long param) {
		if((param < 0) || (0xffffffffL < param)) {
			throw new IllegalArgumentException("Invalid cash back value");
		}
		cashbackData = param;
	}

	/**
	 * Returns the user area stored in the purse service block. 
	 * @return User area data
	 */
	byte[] getUserData() {
		// Returns the internal array itself, so callers can change the stored user area.
		return userData;
	}

	/**
	 * Sets user area. Up to six bytes are stored; the rest is cleared, 
	 * and longer input is truncated. 
	 * @param bytes Bytes to be written to user area. 
	 * @throws NullPointerException Occurs when null is specified for "bytes".
	 */
	void setUserData(byte[] bytes) {
		if(bytes == null) {
			throw new NullPointerException();
		}
		// The area is cleared first so that input shorter than six bytes leaves zeros after it;
		// for example, 2 bytes in gives the 2 bytes followed by 4 zeros.
		for(int i = 0; i < 6; i++) {
			userData[i] = (byte)0x00;
		}
		System.arraycopy(bytes, 0, userData, 0, 
						 (6 <= bytes.length) ? 6 : bytes.length);
	}
}
