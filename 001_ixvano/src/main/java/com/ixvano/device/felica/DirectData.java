/*
 * Wraps a fixed 16-byte block payload.
 */
package com.ixvano.device.felica;

public final class DirectData extends FelicaData{
	private byte[] bytes = new byte[16];
	
	public DirectData(byte[] bytes){
		super(0);
		setBytes(bytes);
	}
	
	/**
	 * Zeroing first pads a shorter array with zeros, and a longer one is cut to its first 16
	 * bytes. A null argument throws.
	 */
	public void setBytes(byte[] bytes){
		if(bytes == null)
			throw new NullPointerException();
		for(int i = 0; i < 16; i++){
			this.bytes[i] = 0;
		}
		System.arraycopy(bytes, 0, 
						 this.bytes, 0,
						 (bytes.length < 16) ? bytes.length : 16);
	}
	
	/**
	 * Returns a copy, so callers cannot alter the stored payload.
	 */
	public byte[] getBytes(){
		byte[] result = new byte[bytes.length];
		System.arraycopy(bytes, 0, result, 0, result.length);
		return result;
	}
}
