/*
 * Holds a media source given as a URL, a byte array or an input stream, and loads it on demand.
 * use() turns any source into one byte array and hands it to the use(byte[]) hook, which the image
 * and sound subclasses override to build native objects. The used and disposed flags are the
 * lifecycle state shared with subclasses and are read through ready(). unuse() clears used so
 * use() can load again, and dispose() ends the object.
 */
package com.ixvano.ui;

import com.ixvano.io.ConnectionException;
import com.ixvano.io.NoInteractiveConnection;
import com.ixvano.io.j2me.resource.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

class MediaDataImpl implements MediaData{

	/**
	 * Set only by dispose() and never cleared; once it is true, use() and unuse() throw
	 * ILLEGAL_STATE.
	 */
	boolean disposed;
	private boolean used;
	private String location;
	private byte[] data;
	private InputStream inStr = null;
	MediaDataImpl(String url){
		
		if(url == null){
			throw new NullPointerException();
		}
		location = url;
		used = false;
		disposed = false;
		checkUrl(url);
	}
	/**
	 * The scheme match ignores case, so "HTTP:" is checked as http; URLs with other schemes pass
	 * here unchecked.
	 */
	static void checkUrl(String url){
		String lowerUrl = url.toLowerCase();

		if (lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:")) {
			com.ixvano.io.j2me.http.Protocol.checkUrl(url);

		} else if (lowerUrl.startsWith("resource:")) {
			Protocol.checkUrl(url);

		}
	}

	MediaDataImpl(byte[] buf){
		
		if(buf == null){
			throw new NullPointerException();
		}
		data = buf;
		used = false;
		disposed = false;
	}

	MediaDataImpl(InputStream in){
		
		if(in == null){
			throw new NullPointerException();
		}
		inStr = in;
		used = false;
		disposed = false;
	}

	/**
	 * Receives the loaded bytes; this class does nothing with them, and subclasses override it.
	 */
	void use(byte[] data) throws ConnectionException, UIException{

	}

	@Override
	public void use() throws ConnectionException, UIException {
		
		if (disposed == true) {
			String msg = "Media resource already disposed";
			if (this instanceof MediaImageImpl) {
				msg = "Media image already disposed";
			} else if (this instanceof MediaSoundImpl) {
				msg = "Media sound already disposed";
			}
			throw new UIException(UIException.ILLEGAL_STATE, msg);
		}

		if(used == true)
			return;
		
		InputConnection con = null;
		InputStream is = null;
		try {
			if(data!=null){
				use(data);
				used = true;

			}else{
				if(inStr != null){
					is = inStr;
				}else{
					con = (InputConnection) Connector.open(location, Connector.READ);
					if (con instanceof NoInteractiveConnection) {
						((NoInteractiveConnection) con).connect(true);
					}
					is = con.openInputStream();
				}
				// Reads to the end of the stream in 512-byte chunks; a 1300-byte source takes
				// reads of 512, 512 and 276 before -1.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				int rc;
				while ((rc = is.read(buf)) != -1) {
					bos.write(buf, 0, rc);
				}
				use(bos.toByteArray());
				// used is set only after the hook returns, so a load that throws leaves used
				// false.
				used = true;
			}
		} catch (ConnectionException e) {
			// A ConnectionException with status 2 is replaced by one carrying a fixed message; any
			// other status passes through unchanged.
			if (2 == e.getStatus()) {
				throw new ConnectionException(2, "Too much data");
			}
			throw e;
		} catch (IOException e) {
			throw new ConnectionException(0, "Unexpected I/O exception");
		} finally {
			try {
				// A caller-supplied stream is left open; only the stream and connection opened
				// here are closed.
				if (null == inStr && null != is) {
					is.close();
				}
				if (null != con) {
					con.close();
				}
			} catch (IOException e) {
				// Ignored
			}
		}
	}
	
	@Override	
	public void unuse() {
		if (disposed == true) {
			String msg = "Media resource already disposed";
			if (this instanceof MediaImageImpl) {
				msg = "Media image already disposed";
			} else if (this instanceof MediaSoundImpl) {
				msg = "Media sound already disposed";
			}
			throw new UIException(UIException.ILLEGAL_STATE, msg);
		}
		used = false;

	}

	boolean ready(){

		return used && !disposed;
	}
	
	@Override
	public void dispose() {
		// Releases loaded resources through the subclass unuse() before marking the object
		// disposed; a second dispose() finds ready() false and sets the flag again without
		// throwing.
		if(ready()){
			unuse();
		}
		disposed = true;

	}

}
