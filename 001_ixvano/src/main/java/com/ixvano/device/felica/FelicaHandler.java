/*
 * Wraps a native FeliCa driver behind one shared instance that frames commands and unwraps replies
 * in layers. A command such as polling or readWithoutEncryption hands its payload to the private
 * executeSubCommand, which prepends the sub-command code. executeSubCommand(location, …) then
 * prepends a length byte, and executeCommand prepends the wired-access code before native_exec
 * sends the frame. Replies are peeled in reverse order, each layer checking and stripping its own
 * header, and the command then checks a minimum length and trims the result. open sets the default
 * timeout and issues resetMode, closing the channel again if that fails.
 */
package com.ixvano.device.felica;

import java.io.IOException;
import java.io.InterruptedIOException;

final class FelicaHandler
{
	/**
	 * Each response code is its request code plus one; executeCommand and the private
	 * executeSubCommand reject a reply whose first byte differs from the expected one.
	 */
	private static final int REQUEST_CODE_POLLING                  = 0;
	private static final int RESPONSE_CODE_POLLING                 = 1;
	private static final int REQUEST_CODE_REQUEST_SERVICE          = 2;
	private static final int RESPONSE_CODE_REQUEST_SERVICE         = 3;
	private static final int REQUEST_CODE_READ_WITHOUT_ENCRYPTION  = 6;
	private static final int RESPONSE_CODE_READ_WITHOUT_ENCRYPTION = 7;
	private static final int REQUEST_CODE_WRITE_WITHOUT_ENCRYPTION = 8;
	private static final int RESPONSE_CODE_WRITE_WITHOUT_ENCRYPTION= 9;
	private static final int REQUEST_CODE_ACTIVATE                 = 160;
	private static final int RESPONSE_CODE_ACTIVATE                = 161;
	private static final int REQUEST_CODE_INACTIVATE               = 162;
	private static final int RESPONSE_CODE_INACTIVATE              = 163;
	private static final int REQUEST_CODE_RESET_MODE               = 168;
	private static final int RESPONSE_CODE_RESET_MODE              = 169;
	private static final int REQUEST_CODE_WIRED_ACCESS             = 210;
	private static final int RESPONSE_CODE_WIRED_ACCESS            = 211;
	/**
	 * Size of the buffer native_exec fills; executeCommand masks the returned length with 0xff, so
	 * at most 255 bytes are copied from it.
	 */
	private static final int RESPONSE_BUF_SIZE = 255;
	
	/**
	 * Last timeout passed to the native layer; it starts at -1, so the first call with any
	 * non-negative value is forwarded.
	 */
	private int timeout;
	
	static final int LOC_INTERNAL = 0;
	static final int LOC_EXTERNAL = 1;
	
	/**
	 * Lazily created by getInstance and shared by every caller, so the cached timeout is shared as
	 * well.
	 */
	private static FelicaHandler handler = null;
	
	private FelicaHandler()
	{
		timeout = -1;
	}
	
	
	/**
	 * @effects 
	 *  インスタンスを返す。
	 */
	static FelicaHandler getInstance()
	{
		if( handler == null )
		{
			handler = new FelicaHandler();
		}
		return handler;
	}
	
	
	/**
	 * Skips the native call when the value equals the cached one, so repeated calls with
	 * Felica.DEFAULT_TIMEOUT reach native code only the first time.
	 */
	void setTimeout( int milliseconds )
	{
		if( timeout != milliseconds )
		{
			native_setTimeout( milliseconds );
			timeout = milliseconds;
		}
	}
	
	int getTimeout()
	{
		return timeout;
	}
	
	
	void setRetryCount( int count )
	{
		native_setRetryCount( count );
	}
	
	
	/**
	 * Permission is checked first, so a denied caller never reaches native_open; only -1 from
	 * native_open counts as failure, and any other result counts as success.
	 */
	void open() throws IOException, FelicaException
	{
        com.jblend.doja.util.SecurityManager.checkPermission(29, "Operation not permitted by ADF/SDF settings");
		
		switch( native_open() )
		{
		case -1:
			throw new IOException();
		default:
			// The timeout is set before resetMode so the reset already runs with the default
			// value.
			setTimeout(Felica.DEFAULT_TIMEOUT);
			try
			{
	    		resetMode();
			}
			catch(FelicaException e)
			{
				// A failed reset leaves the channel open, so it is closed before rethrowing; a
				// FelicaException keeps its type but is re-raised as FelicaException(1, type),
				// while an IOException passes through unchanged.
				close();
	    		throw new FelicaException( 1, e.getType() );
			}
			catch(IOException e)
			{
	    		close();
	    		throw e;
			}
			break;
		}
	}
	
	
	void close() throws IOException
	{
		// Any nonzero result from native_close raises IOException.
		switch( native_close() )
		{
		case 0:
			break;
		default:
			throw new IOException();
		}
	}
	
	
	void reset() throws IOException, FelicaException
	{
		resetMode();
	}
	
	/**
	 * Prepends reqCode to cmdFrame and sends it through executeSubCommand(location, …). The
	 * reply's first byte must equal resCode, and only what follows it is returned; an empty or
	 * mismatched reply raises FelicaException(0, 9).
	 */
	private byte[] executeSubCommand( int reqCode, int resCode, int location, byte[] cmdFrame )
		throws IOException, FelicaException
	{
		byte[] reqFrame = new byte[cmdFrame.length + 1];
		reqFrame[0] = (byte) reqCode;
        System.arraycopy(cmdFrame, 0, reqFrame, 1, reqFrame.length - 1);
        
        byte[] resFrame = executeSubCommand( location, reqFrame );
        if((resFrame.length < 1) || ((resFrame[0] & 0xff) != resCode))
        {
            throw new FelicaException( 0, 9 );
        }
        
        byte[] responseData = new byte[resFrame.length - 1];
        System.arraycopy( resFrame, 1, responseData, 0, responseData.length );
        return responseData;
	}
	
	/**
	 * The prepended length byte counts itself, so a 5-byte frame goes out as 6 bytes starting with
	 * 6. For polling with a 4-byte parameter, [0,p0..p3] becomes [6,0,p0..p3], and executeCommand
	 * sends [210,6,0,p0..p3].
	 */
	byte[] executeSubCommand( int location, byte[] cmdFrame )
		throws IOException, FelicaException
	{
		byte[] response = null;
		// 先頭にフレーム長を付加する
		byte[] reqFrame = new byte[cmdFrame.length +1];
		reqFrame[0] = (byte)reqFrame.length;
		System.arraycopy( cmdFrame, 0, reqFrame, 1, cmdFrame.length );
		// Only location 0 sends anything; location 1 gets no reply, which fails as an empty one.
		switch( location )
		{
		case LOC_INTERNAL:
			response = executeCommand( REQUEST_CODE_WIRED_ACCESS, RESPONSE_CODE_WIRED_ACCESS, reqFrame);
			break;
		case LOC_EXTERNAL:
			break;
		}
        
        // The reply's first byte is its declared length including itself; a null or empty reply,
        // or one shorter than declared, raises FelicaException(0, 9).
        if((response == null) || (response.length < 1) || (response.length < (response[0] & 0xff)))
        {
	        throw new FelicaException( 0, 9 );
        }
        // Copies declared length minus one bytes after the length byte, so trailing bytes are
        // dropped: a reply [4,a,b,c,x] yields [a,b,c].
        byte[] responseData = new byte[(response[0] & 0xff) - 1];
        System.arraycopy( response, 1, responseData, 0, responseData.length );
        return responseData;
	}
	
	
	void setPower(boolean isOn)
		throws IOException
	{
		if( native_setPower(isOn) != 0 )
		{
			throw new IOException();
		}
	}
	
	int getADFFeliCaPINKey()
	{
		return native_getADFFeliCaPINKey();
	}
	
	String getADFFeliCaCPIDKey()
	{
		return native_getADFFeliCaCPIDKey();
	}
	
	
	/**
	 * Sends the activate sub-command at the internal location and returns exactly the first 9
	 * reply bytes.
	 */
	byte[] activate( byte[] reqData )
		throws FelicaException, IOException
	{
		byte[] response;
		
		try
		{
			response = executeSubCommand( REQUEST_CODE_ACTIVATE, RESPONSE_CODE_ACTIVATE, LOC_INTERNAL, reqData );
		}
		catch(FelicaException e)
		{
			// Type 4096 is raised by executeCommand when native_exec returns -4, and here it
			// becomes a plain IOException; other types are re-raised with first argument 6.
			if( e.getType() == 4096 )
			{
				throw new IOException();
			}
			
			throw new FelicaException( 6, e.getType() );
		}
		
		
		// A reply shorter than 9 bytes raises FelicaException(6, 9); longer replies are trimmed to
		// 9.
		if( response.length < 9 )
        {
			throw new FelicaException( 6, 9 );
        }
        
        byte[] responseData = new byte[9];
        System.arraycopy( response, 0, responseData, 0, responseData.length );
        return responseData;
	}
	
	
	byte[] inactivate( byte[] reqData )
		throws FelicaException, IOException
	{
		byte[] response;
		
		try
		{
			response = executeSubCommand( REQUEST_CODE_INACTIVATE, RESPONSE_CODE_INACTIVATE, LOC_INTERNAL, reqData );
		}
		catch(FelicaException e)
		{
			if( e.getType() == 4096 )
			{
				throw new IOException();
			}
			
			throw new FelicaException( 9, e.getType() );
		}
		
		
		if( response.length < 9 )
        {
			throw new FelicaException( 9, 9 );
        }
        
		// resetMode is sent only after a successful inactivate with a long-enough reply. Its
		// FelicaException is re-raised with first argument 9, while its IOException, including the
		// type-4096 case that resetMode converts, passes through.
		try
		{
			resetMode();
		}
		catch(FelicaException e)
		{
			throw new FelicaException( 9, e.getType() );
		}
		
		
        byte[] responseData = new byte[9];
        System.arraycopy( response, 0, responseData, 0, responseData.length );
        return responseData;
	}
	
	
	/**
	 * Polls at the given location and returns exactly 18 reply bytes; shorter replies raise
	 * FelicaException(3, 9).
	 */
	byte[] polling( int location, byte[] pollingParam )
		throws FelicaException, IOException
	{
		byte[] response;
		
		try
		{
			response = executeSubCommand( REQUEST_CODE_POLLING, RESPONSE_CODE_POLLING, location, pollingParam );
		}
		catch(FelicaException e)
		{
			if( e.getType() == 4096 )
			{
				throw new IOException();
			}
			
			throw new FelicaException( 3, e.getType() );
		}
		
		
		if( response.length < 18 )
        {
			throw new FelicaException( 3, 9 );
        }
        
        byte[] responseData = new byte[18];
        System.arraycopy( response, 0, responseData, 0, responseData.length );
        return responseData;
	}
	
	
	/**
	 * Sends the reset-mode sub-command with an empty payload, so native_exec receives [210,2,168].
	 * Type 4096 becomes IOException; other FelicaExceptions are rethrown unchanged, and callers
	 * such as open and inactivate re-wrap them.
	 */
	void resetMode()
		throws IOException, FelicaException
	{
		try
		{
			executeSubCommand( REQUEST_CODE_RESET_MODE, RESPONSE_CODE_RESET_MODE, LOC_INTERNAL, new byte[0] );
		}
		catch(FelicaException e)
		{
			if( e.getType() == 4096 )
			{
				throw new IOException();
			}
			
			throw e;
		}
	}
	
	
	/**
	 * Returns the first 10 reply bytes, plus the block count and block data when byte 8 is zero.
	 */
	byte[] readWithoutEncryption( int location, byte[] readParam )
		throws IOException, FelicaException
	{
		byte[] response;
		
		try
		{
			response = executeSubCommand( REQUEST_CODE_READ_WITHOUT_ENCRYPTION, RESPONSE_CODE_READ_WITHOUT_ENCRYPTION, location, readParam );
		}
		catch(FelicaException e)
		{
			if( e.getType() == 4096 )
			{
				throw new IOException();
			}
			
			throw new FelicaException( 4, e.getType() );
		}
		
		
		if( response.length < 10 )
        {
			throw new FelicaException( 4, 9 );
        }
		
        
        int responseDataLength = 10;
        // When byte 8 is zero, byte 10 must hold a block count of at least 1, followed by 16 bytes
        // per block.
        if( (response[8] & 0xff) == 0x00 )
        {
        	if( response.length < 11 )	// 読み込みブロック数がない場合
    		{
    			throw new FelicaException( 4, 9 );
    		}
    		
    		int blocknum = response[responseDataLength] & 0xff;
    		// A count of 2 needs at least 10 + 1 + 32 = 43 reply bytes and yields a 43-byte
    		// result; a count of 0, or too few data bytes, raises FelicaException(4, 9).
    		if( ( blocknum < 1 ) || ( (response.length - responseDataLength) -1 < blocknum * 16 ) )
    		{
    			throw new FelicaException( 4, 9 );
    		}
    		
    		// ブロック数の長さ=1 + ブロックデータ=blocknum*16
    		responseDataLength = responseDataLength + 1 + (16 * blocknum);
        }
        	
        byte[] responseData = new byte[responseDataLength];
        System.arraycopy( response, 0, responseData, 0, responseData.length );
        return responseData;
	}
	
	
	/**
	 * Returns the first 9 reply bytes plus the 2-byte entries counted by byte 8.
	 */
	byte[] requestService( int location, byte[] requestServiceParam )
		throws FelicaException, IOException
	{
		byte[] response;
		
		try
		{
			response = executeSubCommand( REQUEST_CODE_REQUEST_SERVICE, RESPONSE_CODE_REQUEST_SERVICE, location, requestServiceParam );
		}
		catch(FelicaException e)
		{
			if( e.getType() == 4096 )
			{
				throw new IOException();
			}
			
			throw new FelicaException( 8, e.getType() );
		}
		
		
		if( response.length < 9 )
        {
			throw new FelicaException( 8, 9 );
        }
		
		
		int keyVersionNumMax = response[8] & 0xff;
		// The count n in byte 8 must be at least 1 and must be followed by 2 bytes per entry; n =
		// 3 needs and returns 9 + 6 = 15 bytes.
		if( ( keyVersionNumMax < 1 ) || ( (response.length - 9) < keyVersionNumMax * 2 ) )
		{
			throw new FelicaException( 8, 9 );
		}
		
		byte[] responseData = new byte[9 + (keyVersionNumMax * 2)];
        System.arraycopy( response, 0, responseData, 0, responseData.length );
        return responseData;
	}
	
	
	/**
	 * Returns exactly the first 10 reply bytes; shorter replies raise FelicaException(5, 9), and
	 * type 4096 becomes IOException as in the other commands.
	 */
	byte[] writeWithoutEncryption( int location, byte[] writeParam )
		throws FelicaException, IOException
	{
		byte[] response;
		
		try
		{
			response = executeSubCommand( REQUEST_CODE_WRITE_WITHOUT_ENCRYPTION, RESPONSE_CODE_WRITE_WITHOUT_ENCRYPTION, location, writeParam );
		}
		catch(FelicaException e)
		{
			if( e.getType() == 4096 )
			{
				throw new IOException();
			}
			
			throw new FelicaException( 5, e.getType() );
		}
		
		
		if( response.length < 10 )
        {
			throw new FelicaException( 5, 9 );
        }
        
        byte[] responseData = new byte[10];
        System.arraycopy( response, 0, responseData, 0, responseData.length );
        return responseData;
	}
	
	
	/**
	 * Lowest layer: prepends reqCode, lets native_exec fill a 255-byte buffer, and returns the
	 * reply after checking and stripping its leading resCode byte.
	 */
	private byte[] executeCommand( int reqCode, int resCode, byte[] cmdFrame )
		throws IOException, FelicaException
	{
		int responseLength;
		byte[] response = new byte[RESPONSE_BUF_SIZE];
		byte[] reqFrame = new byte[cmdFrame.length + 1];
		
        reqFrame[0] = (byte) reqCode;
        System.arraycopy(cmdFrame, 0, reqFrame, 1, reqFrame.length - 1);
        
        responseLength = native_exec(reqFrame, reqFrame.length, response);
        if( responseLength <= 0 )
        {
            // Non-positive results map to failures: 0 to FelicaException(0, 9), -1 to IOException,
            // -2, -3 and -4 to FelicaException types 10, 14 and 4096, and -5 to
            // InterruptedIOException.
            switch(responseLength)
            {
            case 0:
                throw new FelicaException( 0, 9 );
            case -1:
                throw new IOException();
            case -2:
                throw new FelicaException( 0, 10 );
            case -3:
                throw new FelicaException( 0, 14 );
            case -4:
                throw new FelicaException( 0, 4096 );
            case -5:
            	throw new InterruptedIOException();
            default:
            	break;
            }
        }
        
        // The length is masked to 0–255 before copying, which keeps it within RESPONSE_BUF_SIZE.
        byte[] responseData = new byte[responseLength & 0xff];
        System.arraycopy( response, 0, responseData, 0, responseLength & 0xff );
        // resCode is cast to byte before comparing, so 211 matches the signed byte value -45.
        if(responseData[0] != (byte) resCode)
        {
            throw new FelicaException( 0, 9 );
        }
        // The second copy reads from the raw buffer at offset 1, so the code byte is dropped.
        responseData = new byte[ responseData.length - 1 ];
        System.arraycopy( response, 1, responseData, 0, responseData.length );
        return responseData;
	}
	
	boolean isOpened()
	{
		return native_isOpened();
	}

	
	boolean isCardMode()
	{
		return native_isCardMode();
	}
	
	
	/**
	 * These only check permission and, unlike open, do not touch the native driver.
	 */
	void checkUseFeliCaOnline()
	{
		com.jblend.doja.util.SecurityManager.checkPermission(27, "USE_ONLINE");
	}
	
	
	void checkUseFeliCaOffline()
	{
		com.jblend.doja.util.SecurityManager.checkPermission(28, "USE_OFFLINE");
	}
	
	
	/**
	 * Maps error code 7 to -2 and 8 to -1 for the native layer; every other code is sent as 0.
	 */
	void terminateApplication( int errorCode )
	{
		int nativeErrCode = 0;
		
		switch( errorCode )
		{
		case 7:
			nativeErrCode = -2;
			break;
		case 8:
			nativeErrCode = -1;
			break;
		default:
			break;
		}
		
		native_terminateApplication( nativeErrCode );
	}
	
	
	/**
	 * Only error code 11 has a native counterpart, -3; all other codes are sent as 0.
	 */
	void displayErrorMessage( int errorCode )
	{
		int nativeErrCode = 0;
		
		switch( errorCode )
		{
		case 11:
			nativeErrCode = -3;
			break;
		default:
			break;
		}
		
		native_displayErrorMessage( nativeErrCode );
	}
	
	
	int getFelicaConnEnv()
	{
		return native_getFelicaConnEnv();
	}
	
	
	/*
	 * native methods
	 */
	private static native int native_setPower(boolean isOn);
	
	private static native int native_open();
	private static native int native_close();
	private static native void native_setTimeout(int milliseconds);
	private static native int native_exec(byte[] cmdFrame, int framelen, byte[] resFrame);
	private static native void native_setRetryCount(int retryCount);
	private static native String native_getADFFeliCaCPIDKey();
	private static native int native_getADFFeliCaPINKey();
	private static native boolean native_isOpened();
	private static native boolean native_isCardMode();
	/**
	 * Package-visible so FreeArea can choose its system code when its class is initialised.
	 */
	static native boolean native_isEnvEmulator();
	
	private static native void native_terminateApplication( int error );
	private static native void native_displayErrorMessage( int error );
	
	private static native int native_getFelicaConnEnv();
}
