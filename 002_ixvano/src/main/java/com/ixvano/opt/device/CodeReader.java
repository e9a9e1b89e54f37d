/*
 * Hands out one reader object per device id, reads a code of the selected kind through native
 * methods, and exposes the last result. getCodeReader creates each reader on first request and
 * returns that same object afterwards. setCode picks a kind from AVAILABLE_CODES, with CODE_AUTO
 * as the default. read clears the three result fields, calls native read0, and treats a resultCode
 * still at -1 as a failure. Call read before getBytes or getString, which return null until a
 * result type has been set.
 */
package com.ixvano.opt.device;

import com.ixvano.device.DeviceException;
import com.ixvano.system.InterruptedOperationException;

public class CodeReader{
	/**
	 * The table size comes from native getDevices when the class loads, so it is fixed from then
	 * on.
	 */
	private static CodeReader[] device = new CodeReader[getDevices()];

	private int code = 0;

	private int resultCode = -1;

	private int resultType = -1;

	private byte[] result;

	public final static int CODE_AUTO = 0;
	
	public final static int CODE_JAN8 = 1;
	
	public final static int CODE_JAN13 = 2;
	
	public final static int CODE_QR = 3;
	
	public final static int CODE_OCR = 4;

	private final static int CODE_MAX_ATTR = 4;

	public final static int CODE_UNKNOWN = -1;
	
	public final static int CODE_UNSUPPORTED = -2;
	
	public final static int TYPE_BINARY = 0;
	
	public final static int TYPE_NUMBER = 1;
	
	public final static int TYPE_ASCII = 2;
	
	public final static int TYPE_STRING = 3;
	
	public final static int TYPE_UNKNOWN = -1;

	protected CodeReader(){
	}
	
	public static CodeReader getCodeReader(int id)  {
		// With two devices, ids 0 and 1 are valid and id 2 throws.
		if (id < 0 || id >= device.length) {
			throw new IllegalArgumentException("Invalid camera id");
		}
		if (device[id] == null) {
			device[id] = new CodeReader();
		}
		return device[id];
	}

	private static native int getDevices();
	
	public int[] getAvailableCodes(){
		// Callers get a fresh copy, so changing the returned array leaves AVAILABLE_CODES
		// unchanged.
		int newAvailableCodes[] = new int[AVAILABLE_CODES.length];
		for (int i = 0; i < AVAILABLE_CODES.length; i++) {
			newAvailableCodes[i] = AVAILABLE_CODES[i];
		}
		return newAvailableCodes;
	}
	protected static int[] AVAILABLE_CODES = {
			CODE_AUTO,
			CODE_JAN8,
			CODE_JAN13,
			CODE_QR,
			CODE_OCR

	};

	public void setCode(int codeType){
		// The range check rejects negative values such as CODE_UNKNOWN before the list is
		// searched.
		if(codeType < 0 || codeType > CODE_MAX_ATTR ){
			throw new IllegalArgumentException("Invalid code");
		}
		boolean is_supported = false;
		for (int i = 0; i < AVAILABLE_CODES.length; i++) {
			if (codeType == AVAILABLE_CODES[i]) {
				is_supported = true;
				break;
			}
		}
		if (is_supported) {
			code = codeType;
		} else {
			throw new IllegalArgumentException("This code is not supported");
		}
	}

	public void read() throws InterruptedOperationException{
		// The reset keeps a previous read's result from being reported after a read that sets
		// nothing.
		resultCode = -1;
		resultType = -1;
		result = null;
		
		read0(code);
		
		if (resultCode == -1) {
			throw new DeviceException(DeviceException.UNDEFINED);
		}
	}
	
	private native void read0(int codeType);
	 
	public int getResultCode(){
		return resultCode;
	}
	
	public int getResultType(){
		return resultType;
	}

	public byte[] getBytes(){
		// The stored array itself is returned, not a copy.
		if (resultType == -1) {
			return null;
		}
		return result;
	}
	
	public String getString(){
		if (resultType == -1) {
			return null;
		}
		// The bytes are decoded with the platform default charset.
		return new String(result);
	}
}
