/*
 * Holds one block reference for a FeliCa block list (access mode, block number and owning service)
 * and encodes it with getBytes as a 2- or 3-byte element. setService must be called before
 * getBytes, because getBytes reads the service's order.
 */
package com.ixvano.device.felica;

final class Block{
	private int mode;
	private int no;
	private FelicaData data;
	private Service service;
	
	final static int ACCESS_MODE_READ = 0x0;
	final static int ACCESS_MODE_WRITE_EXCEPT_CASHBACK = 0x0;
	final static int ACCESS_MODE_WRITE_CASHBACK = 0x1;
	final static int ACCESS_MODE_INPUT_PIN = 0x0;
	final static int ACCESS_MODE_CHANGE_PIN = 0x1;
	final static int ACCESS_MODE_CHANGE_PIN_ATTRIBUTE = 0x2;
	final static int ACCESS_MODE_READ_PIN_ATTRIBUTE = 0x2;
	final static int ACCESS_MODE_WRITE_PIN_SERVICE = 0x0;
	final static int ACCESS_MODE_READ_PIN_SERVICE = 0x0;
	final static int ACCESS_MODE_CHANGE_PIN_SERVICE_KEY = 0x4;
	
	Block(int mode, int no, FelicaData data){
		setMode(mode);
		setNo(no);
		setData(data);
	}
	
	int getMode(){
		return mode;
	}
	
	/**
	 * Several constants share a value, so only 0, 1, 2 and 4 are accepted. Any other value, such
	 * as 3 or 5, throws.
	 */
	void setMode(int mode)throws IllegalArgumentException{
		if(mode == ACCESS_MODE_READ ||
		   mode == ACCESS_MODE_WRITE_EXCEPT_CASHBACK ||
		   mode ==	ACCESS_MODE_WRITE_CASHBACK ||
		   mode == ACCESS_MODE_INPUT_PIN ||
		   mode == ACCESS_MODE_CHANGE_PIN ||
		   mode == ACCESS_MODE_CHANGE_PIN_ATTRIBUTE ||
		   mode ==	ACCESS_MODE_READ_PIN_ATTRIBUTE ||
		   mode == ACCESS_MODE_WRITE_PIN_SERVICE ||
		   mode == ACCESS_MODE_READ_PIN_SERVICE ||
		   mode == ACCESS_MODE_CHANGE_PIN_SERVICE_KEY){
			
		}else{
			throw new IllegalArgumentException("Invalid access mode");
		}
		this.mode = mode;
	}
	
	int getNo(){
		return no;
	}
	
	/**
	 * The upper limit 0xFFFF is the most the 3-byte element's two number bytes can carry.
	 */
	void setNo(int no){
		if((no < 0) || (no > 0xFFFF))
			throw new IllegalArgumentException("Invalid block number");
		this.no = no;
	}
	
	FelicaData getData(){
		return data;
	}
	
	void setData(FelicaData data){
		this.data = data;
	}
	
	Service getService(){
		return service;
	}
	
	void setService(Service service){
		this.service = service;
	}
	
	byte[] getBytes(){
		byte[] bytes = null;
		// Example with mode 1 and service order 2: block 0x12 encodes as 0x92 0x12, and block
		// 0x1234 encodes as 0x12 0x34 0x12, with the low byte first.
		if(no > 0xFF){
			/* 3-byte block list element. */
			bytes = new byte[3];
			bytes[0] = 0x00;
			bytes[0] |= ((mode & 0x7) << 4);
			bytes[0] |= (getService().getOrder() & 0xF);
			bytes[1] = (byte)no;
			bytes[2] = (byte)(no >>> 8);
		}else{
			/* 2-byte block list element. */
			bytes = new byte[2];
			bytes[0] = (byte)0x80;
			bytes[0] |= ((mode & 0x7) << 4);
			bytes[0] |= (getService().getOrder() & 0xF);
			bytes[1] = (byte)no;
		}
		return bytes;
	}
}
