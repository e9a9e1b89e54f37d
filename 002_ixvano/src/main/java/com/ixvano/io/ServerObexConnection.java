package com.ixvano.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * The server end of an OBEX connection: accept a client, receive a request, read its body,
 * write the answer and send the response.
 */
public interface ServerObexConnection extends ObexConnection, StreamConnection {
    /**
     * Waits for a client and accepts its connection.
     * @throws IOException if the connection fails
     */
    void accept() throws IOException;

    /**
     * Receives the next request.
     * @throws IOException if the exchange fails
     */
    void receiveRequest() throws IOException;

    /**
     * Returns the operation of the received request.
     * @return ObexConnection.PUT or ObexConnection.GET
     */
    int getOperation();

    /**
     * Sends the response to the received request.
     * @param responseCode the OBEX response code
     * @throws IOException if the exchange fails
     */
    void sendResponse(int responseCode) throws IOException;
}
