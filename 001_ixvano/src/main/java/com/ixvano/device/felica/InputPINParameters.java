/*
 * Builds input-PIN entries at index 0 whose 16-byte data carries the PIN's low 32 bits big-endian
 * in its first four bytes.
 */
package com.ixvano.device.felica;

public final class InputPINParameters extends PINParameters
{
	public InputPINParameters()
	{
		super( 1 );
	}
	
	public int add( int serviceCode, long pin )
	{
		checkParameter( serviceCode, pin );
		
		byte[] data = new byte[16];
		
		// For pin 100000 (0x186A0) the data starts 00 01 86 A0, followed by twelve zero bytes.
		for( int i = 0; i <= 3; ++i )
		{
			data[ 3-i ] = (byte)pin;
			pin = pin >>> 8;
		}
		
		return super.add( serviceCode, 0, new DirectData(data) );
	}
	
	void checkParameter( int serviceCode, long pin )
	{
		super.checkParameter( serviceCode );
		super.checkPINValue( pin );
	}
	
	int getAccessMode( FelicaData felicaData )
	{
		// Always input-PIN mode, regardless of felicaData.
		return Block.ACCESS_MODE_INPUT_PIN;
	}

	int getType()
	{
		return 1;
	}
}
