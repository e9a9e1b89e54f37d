package com.ixvano.device.felica;

/**
 * Exception used internally by the online FeliCa processing. 
 *
 */
final class OnlineException extends Exception {
	/** Undefined error type */
	static final int TYPE_UNDEFINED_ERROR		= 0;
	/** Server connection cancellation error type */
	static final int TYPE_INTERRUPTED_ERROR		= 1;
	/** Invalid Content-Type error type */
	static final int TYPE_INVALID_CONTENT_TYPE	= 2;
	/** Invalid TLAM content error type */
	static final int TYPE_INVALID_TLAM_METADATA	= 3;
	/** Unexpected error type */
	static final int TYPE_UNEXPECTED_ERROR		= 4;

	/** type */
	private int type	= TYPE_UNDEFINED_ERROR;
	
	/**
	 * Creates the OnlineException exception.
	 * @param t Error type of the OnlineException exception. Specify one of the values 
	 * defined as constant fields. 
	 * @throws IllegalArgumentException If the value of type is illegal 
	 */
	OnlineException(int t) {
		// An unknown type throws IllegalArgumentException, so every instance holds one of the five
		// constants.
		setType(t);
	}

	/**
	 * Creates the OnlineException exception
	 * specifying error type and message.
	 * @param t Error type of the OnlineException exception. Specify one of the values 
	 * defined as constant fields. 
	 * @param s STRING message that explains the error. 
	 * Specify null to omit the error message.
	 * @throws IllegalArgumentException If the value of type is illegal 
	 */
	OnlineException(int t, String s) {
		super(s);
		setType(t);
	}

	/**
	 * Specifies the error type of the OnlineException exception. 
	 * @param t Error type of the OnlineException exception. 
	 * @throws IllegalArgumentException If the specified value is illegal 
	 */
	private void setType(int t) {
		// Only the values 0 to 4 are accepted; adding a constant also needs a case here.
		switch(t) {
		case TYPE_UNDEFINED_ERROR:
		case TYPE_INTERRUPTED_ERROR:
		case TYPE_INVALID_CONTENT_TYPE:
		case TYPE_INVALID_TLAM_METADATA:
		case TYPE_UNEXPECTED_ERROR:
			type = t;
			break;
		default:
			throw new IllegalArgumentException("Invalid error type");
		}
	}
	
	/**
	 * Returns the error type of the OnlineException exception. 
	 * @return One of the constant values defined as constant fields in OnlineException.
	 */
	public int getType(){
		return type;
	}

}
