package com.ixvano.io.j2me.https;

/**
 * HTTPS connection: the HTTP connection with its https flag set, so that the URL is built with
 * the https scheme and the request goes over SSL.
 */
public class Protocol extends com.ixvano.io.j2me.http.Protocol {

	public Protocol()
	{
		super();
		// The https flag is the only difference from the plain HTTP connection.
		https = true;
	}
}
