package com.ixvano.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * An HTTP connection: the request is set up, sent by connect, and the response is read after
 * it. Returned by Connector.open for http URLs.
 */
public interface HttpConnection extends StreamConnection {
    /** The HEAD request method. */
    String HEAD = "HEAD";

    /** The GET request method. */
    String GET = "GET";

    /** The POST request method. */
    String POST = "POST";

    /**
     * Sets the request method, one of HEAD, GET and POST.
     * @param method the method
     */
    void setRequestMethod(String method);

    /**
     * Sets a request header.
     * @param key the header name
     * @param value the header value
     * @throws IOException if the value cannot be set
     */
    void setRequestProperty(String key, String value) throws IOException;

    /**
     * Sets the If-Modified-Since header.
     * @param date the time in milliseconds
     */
    void setIfModifiedSince(long date);

    /**
     * Sends the request and receives the response.
     * @throws IOException if the exchange fails
     */
    void connect() throws IOException;

    /**
     * Returns the response status code.
     * @return the status code
     * @throws IOException if it cannot be read
     */
    int getResponseCode() throws IOException;

    /**
     * Returns the response status message.
     * @return the message
     * @throws IOException if it cannot be read
     */
    String getResponseMessage() throws IOException;

    /**
     * Returns the response content type.
     * @return the Content-Type value
     */
    String getType();

    /**
     * Returns the response content encoding.
     * @return the Content-Encoding value
     */
    String getEncoding();

    /**
     * Returns the response content length.
     * @return the length, or -1 if it is unknown
     */
    long getLength();

    /**
     * Returns a response header.
     * @param name the header name
     * @return the value, or null
     */
    String getHeaderField(String name);

    /**
     * Returns the URL of this connection.
     * @return the URL
     */
    String getURL();

    /**
     * Returns the Expires header as a time.
     * @return the time in milliseconds
     */
    long getExpiration();

    /**
     * Returns the Date header as a time.
     * @return the time in milliseconds
     */
    long getDate();

    /**
     * Returns the Last-Modified header as a time.
     * @return the time in milliseconds
     */
    long getLastModified();
}
