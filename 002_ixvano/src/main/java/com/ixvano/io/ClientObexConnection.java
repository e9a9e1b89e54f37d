package com.ixvano.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * The client end of an OBEX connection: connect, set the operation and headers, write the body,
 * send the request, then read the response.
 */
public interface ClientObexConnection extends ObexConnection, StreamConnection {
    /**
     * Connects to the server.
     * @throws IOException if the connection fails
     */
    void connect() throws IOException;

    /**
     * Sets the operation of the next request.
     * @param operation ObexConnection.PUT or ObexConnection.GET
     */
    void setOperation(int operation);

    /**
     * Sends the request and receives the response.
     * @throws IOException if the exchange fails
     */
    void sendRequest() throws IOException;

    /**
     * Returns the response code of the last request.
     * @return the OBEX response code
     */
    int getResponseCode();
}
