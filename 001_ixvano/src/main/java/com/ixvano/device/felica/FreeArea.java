/*
 * Reads and writes up to four 16-byte blocks of a free area, found by matching its stored CPID
 * against the ADF's CPID key. read and write both require an opened, idle Felica, validate the
 * block indices, set the default timeout and fetch the IDm for FREEAREA_SYSTEM_CODE. findFreeArea
 * scans areas from index 0 and authenticates with the ADF PIN key, falling back to DEFAULT_PIN
 * followed by a PIN change. The area index it returns fixes the service code used for the actual
 * read or write.
 */
package com.ixvano.device.felica;

import com.ixvano.device.DeviceException;

import java.io.IOException;

public final class FreeArea
{
	/**
	 * Chosen once at class initialisation, depending on whether the native layer reports an
	 * emulator environment.
	 */
	static final int FREEAREA_SYSTEM_CODE = 
		FelicaHandler.native_isEnvEmulator()? 0x80CD : 0x804A;
	
	private static final long DEFAULT_PIN = 100000;
	
	private final Felica felica;
	
	FreeArea( Felica felica )
	{
		this.felica = felica;
	}
	
	public byte[] read()
		throws FelicaException, IOException
	{
		// The no-index form covers all four blocks, 0 through 3, in order.
		return read( new int[]{0,1,2,3} );
	}
	
	
	public byte[] read( int[] indexList )
		throws FelicaException, IOException
	{
		if( !felica.isOpened() )
    	{
    		throw new DeviceException( 1, "FeliCa is not opened" );
    	}
    	
    	if( felica.isStarted() || felica.isCardMode() )
		{
    		throw new DeviceException( 1, "Online/Activation process is already started" );
		}
    	
    	checkBlockIndexList( indexList );
    	
    	try
    	{
    		felica.setTimeout( Felica.DEFAULT_TIMEOUT );
    		
    		int location = 0;
    		
    		byte[] currentIdm = felica.getIDm( location, FREEAREA_SYSTEM_CODE );
    		
    		int freeAreaIndex = findFreeArea( location, currentIdm, indexList );
    		
            // Area index 0 gives ((64·1 + 4) << 6) + 9 = 4361, and index 1 gives (132 << 6) + 9 =
            // 8457; write uses the same formula.
            int serviceCode = ((64 * ( freeAreaIndex +1 ) + 4) << 6) + 9;	// ReadBlock
            
            /*
             * ReadBlockを送信する
             */
        	ReadParameters readParam = new ReadParameters();
        	
        	for( int i = 0; i < indexList.length; ++i )
        	{
        		readParam.add( serviceCode, indexList[i] );
        	}
        		
        	felica.setOffParam( readParam );
        	return felica.read( location, currentIdm, readParam.getBytes() );
    	}
    	catch(FelicaException e)
    	{
    		// Any FelicaException from the lookup, the authentication or the read is replaced by
    		// FelicaException(4, 11), which hides its original type; IOException passes through.
    		throw new FelicaException( 4, 11 );
    	}
	}
	
	
	public void write( byte[] wbuf )
		throws FelicaException, IOException
	{
		// Like the one-argument read, this writes blocks 0 through 3 in order.
		write( new int[]{0,1,2,3}, wbuf );
	}
	
	
	public void write( int[] indexList, byte[] wbuf )
		throws FelicaException, IOException
	{
		if( !felica.isOpened() )
    	{
    		throw new DeviceException( 1, "FeliCa is not opened" );
    	}
    	
    	if( felica.isStarted() || felica.isCardMode() )
		{
    		throw new DeviceException( 1, "Online/Activation process is already started" );
		}
    	
    	if( wbuf == null )
    	{
    		throw new NullPointerException();
    	}
    	
    	checkBlockIndexList( indexList );
    	
    	byte[] writeData = wbuf;
    	// A short buffer is zero-padded to 16 bytes per index, and bytes past that are ignored:
    	// two indices with a 20-byte wbuf send 32 bytes, the last 12 of them zero.
    	if( wbuf.length < ( indexList.length * 16 ) )	// 不足する場合は0x00にて補完する
    	{
    		writeData = new byte[ indexList.length * 16 ];
    		System.arraycopy( wbuf, 0, writeData, 0, wbuf.length );
    		
    		for( int i = wbuf.length; i < indexList.length * 16; i++ )
    		{
    			writeData[i] = 0x00;
    		}
    	}
    	
		try
    	{
			felica.setTimeout( Felica.DEFAULT_TIMEOUT );
			
			int location = 0;
			
			byte[] currentIdm = felica.getIDm( location, FREEAREA_SYSTEM_CODE );	
				    		
	        int freeAreaIndex = findFreeArea( location, currentIdm, indexList );
	        
	        int serviceCode = ((64 * ( freeAreaIndex +1 ) + 4) << 6) + 9;	// WriteBlock
        	
        	WriteParameters writeParam = new WriteParameters();
        	
        	int wbuf_offset = 0;
        	
        	// Each index takes the next 16 bytes of writeData in list order, so the first listed
        	// index gets bytes 0–15 whatever its value.
        	for( int i = 0; i < indexList.length; ++i )
        	{
        		byte[] blockData = new byte[16];
        		System.arraycopy( writeData, wbuf_offset, blockData, 0, blockData.length );
        		writeParam.add(serviceCode, indexList[i], new DirectData(blockData));
        		wbuf_offset = wbuf_offset + 16;
        	}
        	
            /*
             * WriteBlockを送信する
             */
        	felica.setOffParam( writeParam );
        		
        	felica.write( location, currentIdm, writeParam.getBytes() );
    	}
    	catch(FelicaException e)
    	{
    		// As in read, any FelicaException is replaced, here by FelicaException(5, 12).
    		throw new FelicaException( 5, 12 );
    	}
	}
	
	/**
	 * Requires a non-null list of 1 to 4 indices, each from 0 to 3; duplicate indices are not
	 * rejected.
	 */
	private void checkBlockIndexList( int[] indexList )
	{
		if( indexList == null )
    	{
    		throw new NullPointerException();
    	}
    	
    	if( ( indexList.length == 0 ) || ( 4 < indexList.length ) )
    	{
    		throw new IllegalArgumentException( "Block indices' array length is out of range" );
    	}
    	
    	for( int i = 0; i < indexList.length; i++ )
    	{
    		if( ( indexList[i] < 0 ) || ( 3 < indexList[i] ) )
        	{
        		throw new IndexOutOfBoundsException( "One of the block indices specified is invalid" );
        	}
    	}
	}
	
	private int findFreeArea( int location, byte[] currentIdm, int[] indexList )
		throws FelicaException, IOException
	{
		int pinKey = felica.getADFFeliCaPINKey();
		String CPIDKey = felica.getADFFeliCaCPIDKey();
		int freeAreaIndex = -1;
		int i = 0;
		// Reads block 0 of each area from index 0 and stops at the first whose content, converted
		// by cnvADFFeliCaCPIDKey, equals the ADF CPID key; a failed read ends the scan with that
		// exception.
		while( freeAreaIndex < 0 )
		{
			ReadParameters readCpidParam = new ReadParameters();
        	// Multiplication binds before the shift, so area 0 is read through (64 << 6) + 9 =
        	// 4105.
        	readCpidParam.add( ((64 * ( i + 1 ) << 6) + 9), 0 );	// ReadBlock
        	
        	felica.setOffParam( readCpidParam );
        	byte[] resReadCpid = felica.read( location, currentIdm, readCpidParam.getBytes() );
            
            if( felica.cnvADFFeliCaCPIDKey( resReadCpid, resReadCpid.length ).equals( CPIDKey ) )	// CPIDの一致チェック
            {
            	freeAreaIndex = i;
            }
            
            i++;
		}
		
		// フリーエリアのCPIDとADF内のCPIDが一致する場合
    	
    	/*
         * PIN認証
         */
        InputPINParameters inputPINParam = new InputPINParameters();
        // The PIN service code for area 0 is (68 << 6) + 41 = 4393.
        inputPINParam.add(((64*(freeAreaIndex+1)+4) << 6) +41, pinKey);	// InputPIN
        
        try{
	        felica.setOffParam(inputPINParam);
	        felica.executePIN(location, currentIdm, inputPINParam );
        }
        catch(FelicaException e)
        {
        	// Only failure type 8 triggers the fallback, which authenticates with DEFAULT_PIN and
        	// then changes the PIN from DEFAULT_PIN to the ADF PIN key.
        	if( e.getType() == 8 )
    		{
        		try{
        			/*
        	         * 初期PINにて認証
        	         */
        	        InputPINParameters defaultPINParam = new InputPINParameters();
    	        	defaultPINParam.add(((64*(freeAreaIndex+1)+4) << 6) +41, DEFAULT_PIN);	// InputPIN
    	        	felica.setOffParam(defaultPINParam);
        	        felica.executePIN(location, currentIdm, defaultPINParam );
        			
        			/*
        	         * PIN変更(初期→本機が生成したPINに)
        	         */
        	    	ChangePINParameters changePINParam = new ChangePINParameters();
        	    	changePINParam.add(((64*(freeAreaIndex+1)+4) << 6) +41,DEFAULT_PIN,pinKey);	// ChangePIN
        			felica.setOffParam(changePINParam);
        			
                    felica.executePIN( location, currentIdm, changePINParam );
        		}
        		catch(Exception e1)
        		{
        			// If the fallback fails for any reason, an error message is shown and
        			// FelicaException(0, 0) is raised, which read and write in turn replace with
        			// their own types.
        			felica.displayErrorMessage(11);
        			throw new FelicaException( 0, 0 );
        		}
	        }else{
	        	// Other failure types are rethrown unchanged.
	        	throw e;
	        }
        }
        
        return freeAreaIndex;
	}
}
