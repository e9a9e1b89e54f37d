/*
 * Builds PIN enable/disable requests. add stores each PIN as block data and appends the wanted
 * state to a parallel flags vector, which remove and removeAll keep in step. setPINAttribute
 * merges the PINs and flags into a PIN attribute buffer. getBytesOfBlockList and
 * getBytesOfBlockData then produce the request, and the data stays empty until a non-null buffer
 * has been set.
 */
package com.ixvano.device.felica;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class EnablePINParameters extends PINParameters{
	private Vector flags;
	private byte[] attribute;
	
	public EnablePINParameters(){
		super(2);
		flags = new Vector(getMaxSize());
		attribute = null;
	}
	
	public int add(int serviceCode, long pin, boolean enable){
		checkParameter(serviceCode, pin);
		byte[] bytes = new byte[16];
		for(int i = 0; i < 16; i++){
			// The PIN goes big-endian into bytes 0 to 3. Bytes 8 to 11 are left untouched, which
			// leaves them zero in this fresh array.
			if(i <= 3){
				bytes[3-i] = (byte)pin;				
				pin >>>= 8;
			}else if(i >= 8 && i <= 11){
				
			}else{
				bytes[i] = 0;
			}
		}
		int result = add(serviceCode, 0, new DirectData(bytes));
		flags.addElement(new Boolean(enable));
		return result;
	}
	
	public void remove(int offset){
		super.remove(offset);
		flags.removeElementAt(offset);
	}
	
	public void removeAll(){
		super.removeAll();
		flags.removeAllElements();
	}
	
	void checkParameter(int serviceCode, long pin){
		super.checkParameter(serviceCode);
		super.checkPINValue(pin);
	}
	
	int getAccessMode(FelicaData data){
		return Block.ACCESS_MODE_CHANGE_PIN_ATTRIBUTE;
	}
	
	int getType(){
		return 2;
	}
	
	/**
	 * The buffer needs 16 bytes per entry: for entry 1 the PIN goes to bytes 16 to 19 and the
	 * state bit is 0x80 of byte 24. Disabling throws when bit 0x40 of that byte is set. The
	 * caller's array is stored and later returned itself.
	 */
	void setPINAttribute(byte[] attribute)throws FelicaException{
		if(attribute != null){
			Block[] blocks = getBlockList();
			for(int index = 0; index < getSize(); index++){
				System.arraycopy(((DirectData)blocks[index].getData()).getBytes(),
								 0,
								 attribute,
								 index*16,
								 4);
				if(((Boolean)flags.elementAt(index)).booleanValue())
					attribute[(index*16)+8] |= 0x80;
				else{
					if((attribute[(index*16)+8] & 0x40) != 0){
						/* This PIN cannot be disabled by user. */
						/* The block data cannot be accepted. */
						throw new FelicaException(7,
																 6,
																 index + 1,
																 8);
					}
					
					attribute[(index*16)+8] &= 0x7F;
				}
			}
		}
		this.attribute = attribute;
	}
	
	byte[] getBytesOfBlockList(){
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		int mode = (attribute == null)?Block.ACCESS_MODE_CHANGE_PIN_ATTRIBUTE:Block.ACCESS_MODE_READ_PIN_ATTRIBUTE;
		Block[] blocks = getBlockList();
		for(int index = 0; index < blocks.length; index++){
			blocks[index].setMode(mode);
			byte[] bytes = blocks[index].getBytes();
			byteout.write(bytes, 0, bytes.length);
		}
		return byteout.toByteArray();
	}
	
	byte[] getBytesOfBlockData(){
		return (attribute == null)?new byte[0]:attribute;
	}
}
