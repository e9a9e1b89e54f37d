/*
 * Reads a barcode or text code with the camera through a native call and keeps the last result for
 * the getters. getCodeReader creates one reader per device index, sized by the native device
 * count. setCode picks the format passed to read0. read clears the previous result before each
 * read, and the getters return null while the type is unknown.
 */
package com.ixvano.device;

import com.ixvano.system.InterruptedOperationException;

public class CodeReader {
	/**
	 * Slots stay null until getCodeReader first asks for that position.
	 */
	private static CodeReader[] device = new CodeReader[getDevices()];
	
	/**
	 * Format passed to read0. It starts at CODE_AUTO (0).
	 */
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
	
	public final static int TYPE_ASCII = 2;  /* ASCII */
	public final static int TYPE_BINARY = 0; /* バイナリのバイトデータ */
	public final static int TYPE_NUMBER = 1; /* 数字の文字 */
	public final static int TYPE_STRING = 3; /* 文字列 */
	public final static int TYPE_UNKNOWN = -1;
	
	/**
	 * コンストラクタ
	 */
	protected CodeReader() {
	}
	
	public static CodeReader getCodeReader(int position) {
		if (position < 0 || position >= device.length) {
			throw new IllegalArgumentException("Invalid camera id");
		}
		if (device[position] == null) {
			device[position] = new CodeReader();
		}
		return device[position];
	}
	
	/**
	 * デバイスの個数を取得する。
	 * @return デバイス数
	 */
	private static native int getDevices();
	
	public int[] getAvailableCodes() {
		
		// Returns a copy, so callers cannot change AVAILABLE_CODES through it.
		int[] codes = new int[AVAILABLE_CODES.length];
		for (int i = 0; i < AVAILABLE_CODES.length; i++) {
			codes[i] = AVAILABLE_CODES[i];
		}
		return codes; 
	}
	
	/**
	 * Protected and not final, so the list can change. setCode checks membership here as well as
	 * the 0 to 4 range.
	 */
	protected static int[] AVAILABLE_CODES = {
			CODE_AUTO,
			CODE_JAN8,
			CODE_JAN13,
			CODE_QR,
			CODE_OCR
	};

	/**
	 * 読み取るバーコードの形式を指定する。
	 */
	public void setCode(int code) {
		if (code < CODE_AUTO || code > CODE_MAX_ATTR) {
			throw new IllegalArgumentException("Invalid code");
		}
		for (int i = 0; i < AVAILABLE_CODES.length; i++) {
			if (code == AVAILABLE_CODES[i]) {
				this.code = code;
				return;
			}
		}
		throw new IllegalArgumentException("This code is not supported");
	}
	
	/**
	 * カメラを起動しバーコードを読みとる。
	 * 
	 * @throws InterruptedOperationException 読み取り操作が中止された場合
	 *                                       (例えば、バーコード読取画面でお終いキーが押されて中止された場合など)
	 */
	public void read() throws InterruptedOperationException {
		// The result is reset first so that a value left from an earlier read cannot pass the
		// check after read0.
		resultCode = CODE_UNKNOWN;
		resultType = TYPE_UNKNOWN;
		
		result = null;
		read0(code);
		
		// If read0 returns with the code still CODE_UNKNOWN, this is reported as an UNDEFINED
		// DeviceException.
		if (resultCode == CODE_UNKNOWN) {
			throw new DeviceException(DeviceException.UNDEFINED);
		}
	}
	
	private native void read0(int code);
	
	public int getResultCode() {
		return resultCode;
	}
	
	public int getResultType() {
		return resultType;
	}
	
	public byte[] getBytes() {
		if (resultType == TYPE_UNKNOWN) {
			return null;
		}
		// Returns the stored array itself, not a copy.
		return result;
	}
	
	public String getString() {
		if (resultType == TYPE_UNKNOWN) {
			return null;
		}
		// Decodes with the platform default charset.
		return new String(result);
	}
}
