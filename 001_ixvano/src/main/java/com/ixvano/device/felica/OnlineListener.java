package com.ixvano.device.felica;

/**
 * Listener that the application sets with OnlineFelica.setOnlineListener() to take part in an
 * online FeliCa process. Each method is called on a thread of its own.
 */
public interface OnlineListener {
    /**
     * Called when the server asks the application to operate one of its devices.
     * The online process waits until this method returns.
     * @param deviceID ID of the device added with OnlineFelica.addDevice().
     * @param param Operation parameter sent by the server.
     * @param data Operation data sent by the server.
     * @return Result data returned to the server, or null.
     */
    byte[] deviceOperationRequest(int deviceID, String param, byte[] data);

    /**
     * Called when the online process has finished.
     * @param status Finish status sent by the server.
     */
    void onlineFinished(int status);

    /**
     * Called when the online process has stopped because of an error.
     * @param type Error type, such as 32768 for a server error or 32769 for an interruption.
     * @param message Error message, or null.
     */
    void onlineError(int type, String message);
}
