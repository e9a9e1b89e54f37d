/*
 * Builds change-PIN requests: each add packs an old and a new PIN into one 16-byte block and
 * registers it for the service through the inherited add.
 */
package com.ixvano.device.felica;

public final class ChangePINParameters extends PINParameters{
	
	public ChangePINParameters(){
		super(0);
	}
	
	public int add(int serviceCode, long oldPin, long newPin){
		checkParameter(serviceCode, oldPin, newPin);
		byte[] bytes = new byte[16];
		// Stored big-endian, so oldPin 0x01020304 fills bytes 0 to 3 as 01 02 03 04. Only the low
		// 32 bits are kept.
		for(int i = 0; i <=3; i++){
			bytes[3-i] = (byte)oldPin;
			oldPin >>>= 8;
		}
		for(int i = 0; i <=3; i++){
			bytes[7-i] = (byte)newPin;
			newPin >>>= 8;
		}
		return add(serviceCode, 0, new DirectData(bytes));
	}
	
	void checkParameter(int serviceCode, long oldPin, long newPin){
		super.checkParameter(serviceCode);
		super.checkPINValue(oldPin);
		super.checkPINValue(newPin);
	}
	
	int getAccessMode(FelicaData data){
		return Block.ACCESS_MODE_CHANGE_PIN;
	}
	
	int getType(){
		return 0;
	}
}
