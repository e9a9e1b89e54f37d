/*
 * Drives one HTTP or HTTPS request through native routines, and a state field gates every public
 * method. A caller opens the URL, may set the method and headers and buffer a request body through
 * the output stream, then connect() hands the headers and body to the native side. connect() then
 * copies the whole response body into a byte array that the input stream serves. The two nested
 * stream classes read and change this object's state, write flag and stream fields, and every
 * instance synchronizes on the one static lock. close() moves each live state to its CLOSED_ twin,
 * so a stream that is already open keeps working.
 */
package com.ixvano.io.j2me.http;

import com.ixvano.io.ConnectionException;
import com.ixvano.io.HttpConnection;
import com.ixvano.io.NoInteractiveConnection;
import com.sun.cldc.io.ConnectionBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;

public class Protocol extends ConnectionBase implements HttpConnection,NoInteractiveConnection {
	/**
	 * State codes run from 0x00 to 0x0e, and every CLOSED_ variant sits at or above
	 * HTTP_STATE_CLOSED (0x08), which close() relies on. The negative codes -1 to -5 are native
	 * error returns that generateException turns into exceptions. The three size limits are byte
	 * counts: 255 for the URL before '?', 512 for the query, 256 for one header value.
	 */
	private final int
		HTTP_STATE_INIT                      =0x00,
		HTTP_STATE_OPEN                      =0x01,
		HTTP_STATE_WRITABLE                  =0x02,
		HTTP_STATE_WRITE_COMPLETE            =0x03,
		HTTP_STATE_CONNECTING                =0x04,
		HTTP_STATE_CONNECTED                 =0x05,
		HTTP_STATE_READABLE                  =0x06,
		HTTP_STATE_READ_COMPLETE             =0x07,
		HTTP_STATE_CLOSED                    =0x08,
		HTTP_STATE_CLOSED_OPEN               =0x09,
		HTTP_STATE_CLOSED_WRITABLE           =0x0a,
		HTTP_STATE_CLOSED_WRITE_COMPLETE     =0x0b,
		HTTP_STATE_CLOSED_CONNECTING         =0x0c,
		HTTP_STATE_CLOSED_CONNECTED          =0x0d,
		HTTP_STATE_CLOSED_READABLE           =0x0e,
		HTTP_REQ_IO_ERROR_RETCODE            =(0-(0x01)),
		HTTP_REQ_INTR_RETCODE                =(0-(0x02)),
		HTTP_REQ_NODIALOG_RETCODE            =(0-(0x03)),
		HTTP_REQ_SSL_ERROR_RETCODE           =(0-(0x04)),
		HTTP_REQ_ILLEGAL_STATE               =(0-(0x05)),
		DOJA_INET_SIZE_URL_DOCOMO_LIMIT      =0x000000ff,
		DOJA_INET_SIZE_QUERY_DOCOMO_LIMIT    =0x00000200,
		DOJA_INET_SIZE_REQUEST_HEADER_LIMIT  =0x00000100;

	/**
	 * setRequestMethod refuses HEAD when hostName equals this host.
	 */
	private final static String  HOST_DOCOMO  = "carrier-portal.example";

	private static final String
		HTTP_METHOD_HEAD           ="HEAD",
		HTTP_METHOD_GET            ="GET",
		HTTP_METHOD_POST           ="POST";
	private static Protocol establishedProtocol  = null;


	/**
	 * This is a single monitor shared by every Protocol instance and its streams, so stream
	 * operations and state changes of all connections run one at a time. The static block below
	 * runs the native lock setup once, when the class loads.
	 */
	static final Object lock = new Object();
	static {
		initHttpInstanceLock();
	}
	/**
	 * When true, open() prefixes the URL with "https" instead of "http", and connect() passes the
	 * flag to the native setup.
	 */
	protected boolean https;
	private Hashtable httpRequestPropertyTable;
	private int state;
	/**
	 * This is the Connector mode given to open(). READ forbids POST and output, WRITE allows only
	 * POST and forbids input.
	 */
	private int openMode;
	private int responseCode;
	private httpConnectionInternalInputStream internalInputStream;
	private httpConnectionInternalOutputStream internalOutputStream;
	private DataInputStream userInterfaceInputStream;
	private DataOutputStream userInterfaceOutputStream;
	/**
	 * Handle returned by lockHttpConnection() and passed to every native call; 0 means none is
	 * held, and close() resets it to 0.
	 */
	private int	nativeHttpContextBlock = 0;
	/**
	 * Passed to the native setup and submit calls; it is set only through connect(boolean).
	 */
	private boolean quiet;
	private boolean abortedByUser;
	private boolean setContentType;      //FLAG used for new Content-Type value set, false means not set any.
	private boolean setIfModSince;       //FLAG used for If-Modified-Since value set, false means not set any.
	private boolean tcapConnection;      //FLAG used to check if a TCAP connection setting.
	private boolean throwsExceptionWhenBufferOverflow;	//FLAG used to determine  
														// ConnectionException: Buffer overflow
	private boolean writeFlag = false;
	/**
	 * Holds the complete response body, sized from submitHttpRequest's return value.
	 */
	private byte[] httpResponseMessageBuffer;
	private String requestMethod      = null;
	private String urlDef             = null;
	private String hostName           = null;
	private String objUrl             = null;
	private short port;

	/**
	 * Serves the response body from memory, and only while the owner is READABLE or
	 * CLOSED_READABLE. Each method first asks the native side whether the request was aborted and
	 * throws the mapped error if so.
	 */
	static class httpConnectionInternalInputStream extends InputStream 
	{
		private final Protocol owner;
		private final int MAX_DATA_SIZE ;
		private final int NET_IO_ERROR = -1;
		private final int NET_IO_EOF = -2;

		private ByteArrayInputStream readBuffer;
		/**
		 * Counts the bytes returned by read() so far; skip() and reset() leave it unchanged.
		 */
		private int recvSize;
		private byte[] recvBuff;
		private boolean count;
		
	  	/**
	  	 * Wraps the whole array; connect() uses this form when the body length is 0.
	  	 */
	  	public httpConnectionInternalInputStream(Protocol parent, byte[] httpResBody)   
		{
			super();
			owner = parent;
			MAX_DATA_SIZE = 20480;
			recvSize = 0;
			recvBuff = null;
			readBuffer = new ByteArrayInputStream(httpResBody);
		}

		/**
		 * Wraps length bytes starting at offset; connect() passes 0 and the full body length.
		 */
		public httpConnectionInternalInputStream(Protocol parent, byte[] httpResBody, int offset, int length)
		{
			super();
			owner = parent;
			MAX_DATA_SIZE = 20480;
			recvSize = 0;
			recvBuff = null;
			readBuffer = new ByteArrayInputStream(httpResBody, offset, length);
		}

		public  int available() throws IOException 
		{
			int ret = 0;
			// The abort result goes to generateException, which throws only for codes -1 to -5;
			// any other value falls through to the state check.
			if (0 <= (ret = isAbortedHttp(owner.nativeHttpContextBlock, owner.state))) {
				owner.generateException(ret);
			} else {
				owner.generateException(ret);
			}

			if ((owner.state == owner.HTTP_STATE_READABLE) 
			  		|| (owner.state == owner.HTTP_STATE_CLOSED_READABLE)) {
				return readBuffer.available();
			} else {
				throw new IOException("Illegal stream state");
			}
		}

		/**
		 * Returns the next byte and counts it. Once recvSize exceeds MAX_DATA_SIZE (20480), the
		 * read branch is skipped and -1 comes back even if bytes remain. At the end of the buffer,
		 * the overflow exception is thrown only when connect(true) enabled it and the native side
		 * reports an overflow; otherwise -1 marks end of stream.
		 */
		public  int read()  throws IOException 
		{
			int ret = 0;
			int retCode = -1;
			synchronized (lock) 
			{
				if (0 <= (ret = isAbortedHttp(owner.nativeHttpContextBlock, owner.state))) {
					owner.generateException(ret);
				} else {
					owner.generateException(ret);
				}

				if ((owner.state == owner.HTTP_STATE_READABLE) 
						|| (owner.state == owner.HTTP_STATE_CLOSED_READABLE)) {
					if (recvSize <= MAX_DATA_SIZE) {
						if ((retCode = readBuffer.read()) != -1) {
							recvSize++;
							return (retCode &0xff);
						} else  {
							if ((owner.throwsExceptionWhenBufferOverflow) 
									&& isRecvBufferOverFlow()) {
								throw new ConnectionException(2,
										"Buffer overflow");
							} 
						}
					}
				} else {
					throw new IOException("Illegal stream state");
				}
			}
			return retCode;
		}

		/**
		 * From a readable state, this drops the owner's DataInputStream and moves the owner to
		 * READ_COMPLETE, so the next openDataInputStream builds a fresh wrapper. In any other
		 * state only the abort check runs.
		 */
		public  void close()  throws IOException 
		{
			synchronized (lock) 
			{
				int ret = 0;
				if (0 <= (ret = isAbortedHttp(owner.nativeHttpContextBlock, owner.state))) {
					owner.generateException(ret);
				} else {
					owner.generateException(ret);
				}

				if ((owner.state == owner.HTTP_STATE_READABLE) 
						|| (owner.state == owner.HTTP_STATE_CLOSED_READABLE)) {
					// Closing a byte array stream has no effect, so a later openDataInputStream
					// continues from the current position.
					readBuffer.close();
					owner.userInterfaceInputStream = null;
					owner.state = owner.HTTP_STATE_READ_COMPLETE;
				}
			}
		}

		/**
		 * Rewinds to the start of the body, because mark is not overridden here and the byte array
		 * stream's mark stays at its initial offset. recvSize is not rewound.
		 */
		public  void reset() throws IOException 
		{
			synchronized (lock) 
			{
				int ret = 0;
				if (0 <= (ret = isAbortedHttp(owner.nativeHttpContextBlock, owner.state))) { 
					owner.generateException(ret);
				} else {
					owner.generateException(ret);
				}

				if ((owner.state == owner.HTTP_STATE_READABLE) 
						|| (owner.state == owner.HTTP_STATE_CLOSED_READABLE)) {
					readBuffer.reset();
				} else {
					throw new IOException ("Illegal stream state");
				}
			}
		}    //end of reset    

		public  long skip(long n) throws IOException 
		{
			synchronized (lock) 
			{
				int ret = 0;
				if (0 <= (ret = isAbortedHttp(owner.nativeHttpContextBlock, owner.state))) {
					owner.generateException(ret);
				} else {
					owner.generateException(ret);
				}

				if ((owner.state == owner.HTTP_STATE_READABLE) 
						|| (owner.state == owner.HTTP_STATE_CLOSED_READABLE)) {
					// The byte array stream clamps n to the bytes left; skipped bytes are not
					// added to recvSize.
					return readBuffer.skip(n);
				} else {
					throw new IOException("Illegal stream state");
				}
			}
		}   //end of skip
	}    //end of class httpConnectionInternalInputStream

	/**
	 * Buffers the request body in memory, up to MAX_BUFFER_SIZE (10240) bytes; connect() reads it
	 * back through toByteArray() and size().
	 */
	static class httpConnectionInternalOutputStream extends OutputStream 
	{
		private final Protocol owner;
		private final int MAX_BUFFER_SIZE ;
		private ByteArrayOutputStream httpOutput;
		private int numberOfByteWritten;

		public httpConnectionInternalOutputStream(Protocol parent)  
		{
			super();
			owner = parent;
			MAX_BUFFER_SIZE = 10240;
			httpOutput = new ByteArrayOutputStream();
			numberOfByteWritten = 0;
		}

		public void write(int c)  throws IOException 
		{
			// The state and size checks run before the lock is taken.
			if (!((owner.state == owner.HTTP_STATE_WRITABLE) 
					|| (owner.state == owner.HTTP_STATE_CLOSED_WRITABLE))) {
				throw new IOException("Illegal stream state");
			}

			// Example: with 10240 bytes already written, 10240 + 1 = 10241 exceeds the limit and
			// throws, so at most 10240 bytes are accepted.
			if (MAX_BUFFER_SIZE < numberOfByteWritten + 1) {
				throw new IOException("Too much data");
			}

			synchronized (lock) 
			{
				// A write that arrives while another holds writeFlag fails with the same state
				// error instead of interleaving bytes.
				if (!owner.writeFlag) {
					owner.writeFlag = true;
				} else {
					throw new IOException("Illegal stream state");
				}
				httpOutput.write(c);
				numberOfByteWritten++;
			}
			owner.writeFlag = false;
		}   

		public void write(byte[] b, int off, int len) throws IOException 
		{
			if (!((owner.state == owner.HTTP_STATE_WRITABLE) 
				|| (owner.state == owner.HTTP_STATE_CLOSED_WRITABLE))) {
				throw new IOException("Illegal stream state");
			}

			// The whole len is checked before anything is copied, so an oversized array writes
			// nothing. Example: 10000 bytes written plus a len of 300 is 10300, which throws.
			if (MAX_BUFFER_SIZE < numberOfByteWritten + len) {
				throw new IOException("Too much data");
			}

			synchronized (lock) 
			{
				if (!owner.writeFlag) {
					owner.writeFlag = true;
				}
				else {
					throw new IOException("Illegal stream state");
				}

				httpOutput.write(b, off, len);
				numberOfByteWritten += len;
			}
			owner.writeFlag = false;
		}    
		
		public byte[] toByteArray() 
		{
			return httpOutput.toByteArray();
		}

		public int size() 
		{
			return httpOutput.size();
		}

		/**
		 * From either writable state, this moves the owner to WRITE_COMPLETE and drops its
		 * DataOutputStream; in other states it does nothing. connect() rejects WRITABLE, so this
		 * close must happen before connecting. The buffered bytes stay for connect().
		 */
		public void close() throws java.io.IOException 
		{
			synchronized (lock) {
				if ((owner.state == owner.HTTP_STATE_WRITABLE) 
						|| (owner.state == owner.HTTP_STATE_CLOSED_WRITABLE)) {
					httpOutput.flush();
					owner.userInterfaceOutputStream = null;
					owner.state = owner.HTTP_STATE_WRITE_COMPLETE;				
				}
			}
		}      

		/**
		 * Flushing a byte array stream does nothing, so in effect this only checks the state.
		 */
		public void flush() throws java.io.IOException 
		{
			if ((owner.state == owner.HTTP_STATE_WRITABLE) 
					|| (owner.state == owner.HTTP_STATE_CLOSED_WRITABLE)) {
				httpOutput.flush();
			} else {
				throw new IOException("Illegal stream state");
			}
		}
	}


	/**
	 * The object starts in INIT with no native handle and a response code of -1; open() must be
	 * called next.
	 */
	public Protocol() 
	{
		writeFlag = false;
		internalInputStream = null;
		internalOutputStream = null;
		userInterfaceInputStream = null;
		userInterfaceOutputStream = null;
		responseCode = -1;
		requestMethod = null;
		urlDef = null;
		hostName = null;
		objUrl = null;
		quiet = false;
		https = false;  
		abortedByUser = false;
		setContentType = false;
		setIfModSince = false;
		tcapConnection = false;
		throwsExceptionWhenBufferOverflow = false;
		httpRequestPropertyTable = new Hashtable();
		nativeHttpContextBlock = 0; 
		state = HTTP_STATE_INIT;
	}

	/**
	 * Uses the native URL check that takes no connection object, unlike the one open() calls.
	 */
	public static void checkUrl(String url) 
	{
		nativeCheckUrl1(url);
	}    //end of checkUrl
	
	/**
	 * Builds the full URL by prefixing the scheme, measures it in bytes, then validates and
	 * records the mode. It may run only once, from INIT; a second call throws.
	 */
	public void open(String url, int mode, boolean timeouts)   throws IOException 
	{
		int urlDefOctets = 0;
		int queryStringOctets = 0;
		synchronized (lock) 
		{
			if (state != HTTP_STATE_INIT) {
				throw new RuntimeException("Illegal connection object state");
			}

			if (checkHttpResource() == 0) { 
				throw new ConnectionException(2, "No Resource");
			} 
			urlDef = new StringBuffer().append(https ? "https" : "http").append(":")
											.append(url).toString();

			int queryIndex = urlDef.lastIndexOf('?');
			if (queryIndex != -1) {              //need check querystring length
				queryStringOctets =  urlDef.substring(queryIndex+1).getBytes().length ;
				urlDefOctets =  urlDef.substring(0,queryIndex).getBytes().length;
			} else {
				queryStringOctets = 0;
				urlDefOctets = urlDef.getBytes().length;
			}

			if (DOJA_INET_SIZE_URL_DOCOMO_LIMIT < urlDefOctets) {
				throw new IllegalArgumentException("Url is too long");
			}

			if (DOJA_INET_SIZE_QUERY_DOCOMO_LIMIT < queryStringOctets) {
				throw new IllegalArgumentException("Url is too long");
			}

			if (!((mode == Connector.READ) 
					|| (mode == Connector.WRITE) || (mode == Connector.READ_WRITE))) {
				throw new IllegalArgumentException("Invalid read/write mode");
			}
			openMode = mode;
			// The native check sees this object and the full URL. If it throws, state stays INIT,
			// because OPEN is set only afterwards.
			nativeCheckUrl(this , urlDef);
			state = HTTP_STATE_OPEN;
		}  
	}   //end of open
	
	/**
	 * A pending native error is thrown before anything is released. The native close is skipped
	 * only when there is no handle and the state is already a CLOSED one, so a second close does
	 * nothing. Before connect the handle is 0 but the state is below CLOSED, so closeHttp still
	 * runs with 0. States without a CLOSED_ twin become plain CLOSED.
	 */
	public void close() throws IOException 
	{
		int ret ;   
		synchronized (lock) 
		{
			ret = isAbortedHttp(nativeHttpContextBlock, state);
			generateException(ret);
			if (!((nativeHttpContextBlock == 0) && (state >= HTTP_STATE_CLOSED))) {
				closeHttp(nativeHttpContextBlock, state);
				switch (state) {
					case HTTP_STATE_OPEN:
						state = HTTP_STATE_CLOSED_OPEN;
						break;
					case HTTP_STATE_WRITABLE:
						state = HTTP_STATE_CLOSED_WRITABLE;
						break;
					case HTTP_STATE_WRITE_COMPLETE:
						state = HTTP_STATE_CLOSED_WRITE_COMPLETE;
						break;
					case HTTP_STATE_CONNECTING:
						state = HTTP_STATE_CLOSED_CONNECTING;
						break;
					case HTTP_STATE_CONNECTED:
						state = HTTP_STATE_CLOSED_CONNECTED;
						break;
					case HTTP_STATE_READABLE:
						state = HTTP_STATE_CLOSED_READABLE;
						break;
					default:
						state = HTTP_STATE_CLOSED;
						break;
				}
				// Resetting the handle to 0, together with the CLOSED state, is what makes the
				// test above skip a repeated close.
				responseCode = -1;
				nativeHttpContextBlock = 0;    
				writeFlag = false;
			}
		}
	}
	
	/**
	 * Maps the five negative native codes to exceptions. Any other value returns normally,
	 * including every non-negative count or length, which lets callers pass native results
	 * straight through.
	 */
	private void generateException(int errCode)  throws IOException 
	{
		if (errCode == HTTP_REQ_SSL_ERROR_RETCODE) {
			throw new ConnectionException(14);
		}
		else if (errCode == HTTP_REQ_INTR_RETCODE) {
			throw new InterruptedIOException();
		}
		else if (errCode == HTTP_REQ_IO_ERROR_RETCODE) {
			throw new IOException();
		}
		else if (errCode == HTTP_REQ_NODIALOG_RETCODE) {
			throw new com.ixvano.lang.IllegalStateException();
		}
		else if (errCode == HTTP_REQ_ILLEGAL_STATE) { 
			throw new ConnectionException(1);
		}
	}
	
	/**
	 * Quiet mode replaces any method set earlier with GET and turns on the overflow exception in
	 * the input stream's read(). The flag stays on for this object.
	 */
	public void connect(boolean quiet) throws IOException 
	{
			this.quiet = quiet;
			if (quiet) {
				requestMethod = "GET";
			}
			throwsExceptionWhenBufferOverflow = true;
			connect();
	}
	
	public void connect() throws IOException 
	{
		// Accepts OPEN, WRITE_COMPLETE or CONNECTING, so an open output stream must be closed
		// first.
		if ((state != HTTP_STATE_OPEN) 
				&& (state != HTTP_STATE_WRITE_COMPLETE) && (state != HTTP_STATE_CONNECTING)) {
			throw new RuntimeException("Illegal connection object state");
		}

		// Rejects these header and method mixes: GET with a stored Content-Type, HEAD with either
		// Content-Type or If-Modified-Since, and POST with If-Modified-Since. setContentType stays
		// false for the x-tcap and x-tlam types, so those pass even with GET.
		if (requestMethod == null) {
			throw new ConnectionException(1, "Request method is not set");			
   		} else if ((requestMethod.equals(HTTP_METHOD_GET) && setContentType)||
				(requestMethod.equals(HTTP_METHOD_HEAD) && (setIfModSince || setContentType)) ||
				(requestMethod.equals(HTTP_METHOD_POST) && setIfModSince)) {
			throw new ConnectionException(1, "Illegal header");
		}

		// Proceeds only while the native connection lock is free and the state is not CONNECTING.
		// A call made in CONNECTING falls to the else branch and throws "Already connecting". The
		// service-area and GPS checks run before the state changes.
		if(!isLockHttpConnection() && state != HTTP_STATE_CONNECTING) {
			 if (isServiceAreaState()) {
				 throw new ConnectionException(5);
			 } else if (isGpsState()) {
				 throw new ConnectionException(3, "Already connecting");
			 }
			 // The state changes before the native lock is taken, so any failure from here until
			 // CONNECTED leaves the object in CONNECTING.
			 state = HTTP_STATE_CONNECTING;
	   
			// A 0 handle means the native lock could not be taken.
			nativeHttpContextBlock = lockHttpConnection();
			int retCode;
			byte[] responseBody;
			if (nativeHttpContextBlock == 0) {
				throw new ConnectionException(3, "Already connecting");
			} else {
				generateException(initHttpConnection(nativeHttpContextBlock, quiet , https , hostName,
						port, objUrl, requestMethod, tcapConnection));
				// Cleared right after setup, so the TCAP flag covers only this request.
				tcapConnection = false;
				// Each stored property is sent as a "key: value\r\n" line, in Hashtable
				// enumeration order, which is unspecified. The key keeps the case it was stored
				// with. Example: "Content-Type" with "text/plain" is sent as "Content-Type:
				// text/plain\r\n".
				Enumeration  httpRequestPropertyList = httpRequestPropertyTable.keys();
				while (httpRequestPropertyList.hasMoreElements()) {
					String tempKey = (String)httpRequestPropertyList.nextElement();
					String headerLine = new StringBuffer().append(tempKey).append(": ").
						append(httpRequestPropertyTable.get(tempKey)).append("\r\n").toString();
					retCode = this.addHttpHeader(nativeHttpContextBlock , headerLine);
					generateException(retCode);
				}

				// If no output stream was opened, null and a size of 0 are submitted.
				byte[]   requestBody = null;
				int 	 requestBodySize = 0;
				if (internalOutputStream != null) {
					requestBody =  internalOutputStream.toByteArray();
					requestBodySize =  internalOutputStream.size();	
				}
				
				// A non-negative result is the response body length; it sizes the buffer and
				// bounds receiveHttpBody. Example: 512 gives a 512-byte array filled from offset
				// 0, while 0 gives an empty array and an empty stream.
				retCode = submitHttpRequest(nativeHttpContextBlock, 
						quiet, requestBody, requestBodySize);
				generateException(retCode);
				httpResponseMessageBuffer = new byte[retCode];
				responseBody = httpResponseMessageBuffer;
				if (0 < retCode) {
					generateException(receiveHttpBody(nativeHttpContextBlock, responseBody, 
													0, retCode));
					internalInputStream = new Protocol.httpConnectionInternalInputStream(this, 
										responseBody,0,retCode);
				} else {
					internalInputStream =
						new Protocol.httpConnectionInternalInputStream(this, responseBody);
				}
				// Checks once more for an abort after the body has arrived.
				if ((retCode = isAbortedHttp(nativeHttpContextBlock, state)) < 0) {
					generateException(retCode);
				}
				// CONNECTED is set before the response code check, so after a failure outside 200
				// to 299 (for example 404, which throws ConnectionException(10)), the headers,
				// code and body can still be read.
				state = HTTP_STATE_CONNECTED;
				responseCode = getResponseCode();  
				if((responseCode < 200) || (299 < responseCode)) {
					throw new ConnectionException(10);
				}	
			}
		} else {
			 throw new ConnectionException(3, "Already connecting");
		}
	}
	
	/**
	 * Stores only Content-Type and If-Modified-Since, matched case-insensitively, and only with a
	 * non-null value. Any other key, or a null value, is ignored without error, and an empty
	 * Content-Type is ignored too.
	 */
	public void setRequestProperty(String key, String value)  throws IOException 
	{
		if (!((state == HTTP_STATE_OPEN) || (state == HTTP_STATE_WRITABLE) 
				|| (state == HTTP_STATE_WRITE_COMPLETE))) {	
			throw new RuntimeException("Illegal connection object state");
		}

		String lowerKey = key.toLowerCase();
		if ((value != null) && ((lowerKey.equals("content-type")) 
				|| (lowerKey.equals("if-modified-since")))) {
			if (lowerKey.equals("content-type")) { 
				String lowerValue = value.toLowerCase();
				if (lowerValue.length() == 0) {
					return;
				}
				if (lowerValue.equals("application/x-tcap") 
						|| (lowerValue.equals("application/x-tlam"))) {
					setContentType = false;
				} else {
					setContentType = true;
				}
				if (lowerValue.equals("application/x-tcap")) {
					tcapConnection = true;
				} else {
					tcapConnection = false;
				}
			}
			// The length is counted in bytes of the default encoding; a value over 256 bytes
			// throws.
			if (DOJA_INET_SIZE_REQUEST_HEADER_LIMIT  < value.getBytes().length) {				
				throw new IOException("Header value is too long");
			}
			// Stored under the key as passed, so keys that differ only in case become separate
			// entries; setIfModifiedSince stores its key in lower case.
			setHttpRequestProperty( key , value);
		}
	}   //end of setRequestProperty
	
	/**
	 * Formats the time natively; a null result leaves both the header and the flag unchanged.
	 * Setting setIfModSince makes connect() reject HEAD and POST.
	 */
	public void setIfModifiedSince( long  date ) 
	{
		if (!((state == HTTP_STATE_OPEN) || (state == HTTP_STATE_WRITABLE) 
			|| (state == HTTP_STATE_WRITE_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		String httpDate = genHttpTime(date);
		if (httpDate != null) {
			setIfModSince = true;
			setHttpRequestProperty( "if-modified-since" , httpDate );
		}
	}   //end of setIfModifiedSince

	private void setHttpRequestProperty(String key , String value) 
	{
		httpRequestPropertyTable.put(key , value);
	}   //end of setHttpRequestProperty
	private String getHttpRequestProperty(String key) 
	{
		return (String)httpRequestPropertyTable.get(key);
	}   //end of getHttpRequestProperty
	/**
	 * Checks the method against the mode: WRITE allows only POST, READ forbids POST, and
	 * READ_WRITE allows all three. Example: mode READ with POST throws, and so does mode WRITE
	 * with GET.
	 */
	public void setRequestMethod(String method) 
	{
		if (!((state == HTTP_STATE_OPEN) || (state == HTTP_STATE_WRITABLE) 
				|| (state == HTTP_STATE_WRITE_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}  
		if ( method == null ) { 
			throw new NullPointerException();
		}
		if (! ((method.equals(HTTP_METHOD_HEAD)) || (method.equals(HTTP_METHOD_GET)) 
				|| (method.equals(HTTP_METHOD_POST)))) {
			throw new IllegalArgumentException("Method is not supported");
		}
		if ((!method.equals(HTTP_METHOD_POST)) && (openMode == Connector.WRITE)) {
			throw new IllegalArgumentException("Illegal request method for mode "+openMode);
		}
		if ((method.equals(HTTP_METHOD_POST)) && (openMode == Connector.READ)) {
			throw new IllegalArgumentException("Illegal request method for mode "+openMode);
		}

		// hostName is consulted only for HEAD, which is refused for the class's fixed host
		// constant.
		if ((method.equals(HTTP_METHOD_HEAD)) && (hostName.equals(Protocol.HOST_DOCOMO))) {
			throw new IllegalArgumentException("Illegal request method");
		}
		requestMethod = new String(method);
	}   //end of setRequestMethod
	
	public InputStream openInputStream() throws IOException 
	{
		return openDataInputStream();
	}
	
	/**
	 * Allowed once connected, and again after the input stream has been closed, but never in WRITE
	 * mode. While READABLE the existing wrapper is returned. Otherwise a new DataInputStream wraps
	 * the same internal stream, which continues from its current position.
	 */
	public DataInputStream openDataInputStream() throws IOException 
	{
		synchronized (lock) {
			int ret = isAbortedHttp(nativeHttpContextBlock, state);
			generateException(ret);
			
			if ((state != HTTP_STATE_CONNECTED) && (state != HTTP_STATE_READABLE) 
					&& (state != HTTP_STATE_READ_COMPLETE)) {   
				throw new RuntimeException("Illegal connection object state");
			}

			if (openMode == Connector.WRITE) {
				throw new  ConnectionException(1, 
				"Can't input from WRITE conection");
			}

			if ((state == HTTP_STATE_READABLE) 
					&& (userInterfaceInputStream != null)) { 
				return userInterfaceInputStream;
			} else {
				userInterfaceInputStream = new DataInputStream(internalInputStream);
				state = HTTP_STATE_READABLE;
			}
		} 
		return userInterfaceInputStream;
	}   

	public OutputStream openOutputStream() throws IOException 
	{
		return openDataOutputStream();
	}
	
	/**
	 * Allowed from OPEN, WRITABLE or WRITE_COMPLETE, in WRITE or READ_WRITE mode. Reopening after
	 * a close replaces the internal stream, so earlier buffered body bytes are discarded and the
	 * 10240-byte limit counts from zero again.
	 */
	public DataOutputStream openDataOutputStream() throws IOException 
	{
		synchronized (lock) {
			if (!((state == HTTP_STATE_OPEN) || (state == HTTP_STATE_WRITABLE) 
					|| (state == HTTP_STATE_WRITE_COMPLETE))) {

				throw new RuntimeException("Illegal connection object state");
			}

			if (!((openMode == Connector.READ_WRITE) 
					|| (openMode == Connector.WRITE))) {
				throw new ConnectionException(1,
						"Can't output to READ connection");
			}

			if ((state == HTTP_STATE_WRITABLE) && (userInterfaceOutputStream != null)) {
				return userInterfaceOutputStream;
			} else {
				internalOutputStream = new Protocol.httpConnectionInternalOutputStream(this);
				userInterfaceOutputStream = new DataOutputStream(internalOutputStream);
				state = HTTP_STATE_WRITABLE;                               
			}        
		}       
		return userInterfaceOutputStream;
	}
	
	/**
	 * This and the other header getters need CONNECTED, READABLE or READ_COMPLETE and read from
	 * the native context. After close() the state is a CLOSED one, so they throw.
	 */
	public long getLength() 
	{
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) { 
			throw new RuntimeException("Illegal connection object state");
		}
		return queryLength(nativeHttpContextBlock);
	}
	
	public String getType() 
	{
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		return queryType(nativeHttpContextBlock);
	}
	
	public String getEncoding() 
	{
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		return queryEncoding(nativeHttpContextBlock);
	}
	
	public String getHeaderField(String name) 
	{
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		return queryHeaderField(nativeHttpContextBlock , name);
	}
	
	/**
	 * Returns the scheme-prefixed URL built by open(), or null before open().
	 */
	public String getURL() 
	{
		return urlDef;
	}   //end of getURL
	
	/**
	 * Checks for an abort, then reads the code natively; a result from -1 to -5 is thrown as an
	 * exception rather than returned. connect() calls this right after setting CONNECTED.
	 */
	public int getResponseCode() throws IOException 
	{
		int ret = isAbortedHttp(nativeHttpContextBlock, state);
		generateException(ret);
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		ret = queryResponseCode(nativeHttpContextBlock);
		generateException(ret);
		return ret;
	}   //end of getResponseCode
	
	public String getResponseMessage() throws IOException 
	{
		int ret = isAbortedHttp(nativeHttpContextBlock, state);
		generateException(ret);
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		// The native call may throw IOException itself, and it is passed on unchanged.
		try {
			return queryResponseMessage(nativeHttpContextBlock);
		} catch (IOException ex) {
			throw ex;
		}	
	}   //end of getResponseMessage
	
	/**
	 * Shared by the three date getters, which pass their field selector to the native date query.
	 */
	private long getHttpHeaderDate(int field) 
	{
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		return queryDate(nativeHttpContextBlock, field);
	}   //end of getHttpHeaderDate
	
	public long getExpiration() 
	{
		if (!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		return getHttpHeaderDate(1);   //A magic number represents "Expires" field
	}   //end of getExpiration
	
	public long getDate() 
	{
		if(!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		return getHttpHeaderDate(2);   //A magic number represents "Date" field
	}   //end of getDate
	
	public long getLastModified() 
	{
		if(!((state == HTTP_STATE_CONNECTED) || (state == HTTP_STATE_READABLE) 
				|| (state == HTTP_STATE_READ_COMPLETE))) {
			throw new RuntimeException("Illegal connection object state");
		}
		return getHttpHeaderDate(0);   //A magic number represents "Last-Modified" field
	}   
	/**
	 * A zero result makes open() throw "No Resource".
	 */
	private static native int  checkHttpResource();

	
	private static native void  initHttpInstanceLock();


	private static native void  nativeCheckUrl(HttpConnection conn, String url) 
		throws IllegalArgumentException, SecurityException ;


	private static native void  nativeCheckUrl1(String url) 
		throws IllegalArgumentException, SecurityException ;


	/**
	 * Returns the context handle, or 0 when none can be taken, which connect() reports as "Already
	 * connecting".
	 */
	private static native int   lockHttpConnection() throws IOException;

	private static native int   initHttpConnection(int ptr, 
			 boolean quiet, boolean https, String domainName,
			 short port, String requestURI, String requestType, boolean isTcap);

	private static native int   addHttpHeader(int ptr, String tempHeader);

	/**
	 * Returns the response body length, or a negative error code.
	 */
	private static native int  submitHttpRequest(int ptr, boolean quiet, 
					byte[] xmlData,  int size);

	private static native int   receiveHttpBody(int ptr, byte[] buffer, 
										int defaultOffset, int requestSize);

	private static native String   genHttpTime(long date);

	private static native long  queryLength(int ptr);

	private static native String   queryType(int ptr);

	private static native String   queryEncoding(int ptr);

	private static native String   queryHeaderField(int ptr , String name);

	private static native int   queryResponseCode(int ptr);

	private static native String	queryResponseMessage (int ptr) throws IOException;

	private static native long  queryDate(int ptr, int type);

	private static native void closeHttp(int ptr, int status) throws IOException;

	/**
	 * A negative result signals an abort or error; every caller routes the value through
	 * generateException.
	 */
	private static native int  isAbortedHttp(int ptr, int status);

	private static native boolean  isLockHttpConnection();

	private static native boolean  isServiceAreaState();

	private static native boolean  isGpsState();

	/**
	 * Consulted by read() at the end of the buffer, and only when overflow exceptions are enabled.
	 */
	private static native boolean	isRecvBufferOverFlow();


}
