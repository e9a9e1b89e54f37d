/*
 * Runs one native script session and bridges its requests to the OnlineListener. run loops over
 * native_scriptParse, forwarding device operations through FSSEventThread and recording either a
 * return code or an error. finish later reports that outcome on a new thread. interrupt, called
 * from another thread, sets cancelFlag, which the loop checks before each parse, and wakes any
 * blocked device operation.
 */
package com.ixvano.device.felica;

import java.io.IOException;
import java.io.InterruptedIOException;

final class FSSHandler{
	private FSSEventThread eventThread = null;
	private OnlineListener listener = null;
	private FelicaHandler felicaHandler = null;
	/**
	 * Volatile because interrupt writes it on another thread while the script loop reads it.
	 */
	private volatile int cancelFlag = TYPE_CANCEL_FLAG_CONTINUE;
	private static final int TYPE_CANCEL_FLAG_CONTINUE = 0;
	private static final int TYPE_CANCEL_FLAG_CANCEL_NORMAL = 1;
	private static final int TYPE_CANCEL_FLAG_CANCEL_FORCE = 2;
	private Device[] devices = null;
	
	private int finishType = FINISH_TYPE_SUCCESS;
	private static final int FINISH_TYPE_SUCCESS = 0;
	private static final int FINISH_TYPE_FAILED  = 1;
	
	private static final int STATE_STARTED = 0;
	private static final int STATE_FINISHED = 1;
	
	//Request code for native_scriptParse()
	private static final int REQUEST_OPERATE = 1;
	private static final int REQUEST_FINISH = 2;
	private static final int REQUEST_END = 3;
	private static final int REQUEST_ERROR = 4;
	
	//Settings for onlineFinished()
	private int returnCode;
	
	//Settings for onlineError()
	private int errorType;
	private String errorMessage;
	
	private OnlineFelica onlineFelica;
	
	FSSHandler(OnlineListener listener, Device[] devices, OnlineFelica onlineFelica){
		this.listener = listener;
		this.devices = devices;
		this.onlineFelica = onlineFelica;
	}
	
	/**
	 * Exceptions become error types through onError. The finally block always clears the device
	 * list and wakes threads waiting on this handler, such as FSSThread.interrupt.
	 */
	public void run(){
		try{
			fss_execute();
		}catch(InterruptedIOException e){
			onError(32769, e.getMessage());
		}catch(OnlineException e){
			onError(32768, e.getMessage());
		}catch(Throwable t){
			onError(32768, t.toString());
		}finally{
			onlineFelica.internalClearDeviceList();
			synchronized(this) {
				this.notifyAll();
			}
		}
	}

	private void fss_execute()
	throws OnlineException, IOException{
		int requestCode;
		boolean isFinished = false;
		try {
			// A positive start result counts as failure. The catch below rewraps it, and run then
			// records it as error 32768.
			if( 0 < native_scriptStart() ) {
				throw new IOException();
			}
			do{
				cancellationCheck();
				requestCode = native_scriptParse();
				switch ( requestCode ) {
				case REQUEST_OPERATE:
					int deviceID = native_getDeviceID();
					String param = native_getParam();
					
					byte[] dataBuffer = new byte[512];
					// The value returned by native_getData sizes the copy out of the 512-byte
					// buffer.
					byte[] data = new byte[native_getData(dataBuffer)];
					for(int i = 0; i < data.length; i++){
						data[i] = dataBuffer[i];
					}
					
					boolean status = false;
					byte[] result = null;
					try{
						result = operate(deviceID, param, data);
						status = true;
					}catch(Throwable e){
						status = false;
					}finally{
						// The script always gets an answer. On failure status is false and result
						// null; on success result is non-null, because operate substitutes an
						// empty array.
						native_respOperate(status, result);
					}
					break;
				case REQUEST_FINISH:
					setReturnCode(native_getStatus());
					isFinished = true;
					break;
				case REQUEST_END:
					setReturnCode(0);
					isFinished = true;
					break;
				case REQUEST_ERROR:
					onError(native_getErrorType(), native_getErrorMessage());
					isFinished = true;
					break;
				default:
					// An unknown request code ends the session as error 32768 with no message.
					onError(32768, null);
					isFinished = true;
				}
			}while( !isFinished );
		} catch (OnlineException e) {
			throw e;
		} catch (Throwable t) {
			throw new IOException();
		} finally {
			native_scriptFinalize();
		}
	}
	
	void interrupt(boolean forced){
		if(forced){
			cancelFlag = TYPE_CANCEL_FLAG_CANCEL_FORCE;
		}else{
			cancelFlag = TYPE_CANCEL_FLAG_CANCEL_NORMAL;
		}
		
		try{
			// With no operation in progress eventThread is null, so the synchronized statement
			// throws NullPointerException and the catch ignores it. The flag has already been set
			// by then.
			synchronized(eventThread) {
				eventThread.notify();
				eventThread = null;
			}
		}catch(Exception e){
		}
	}
	
	private void onError(int errorType, String errorMessage){
		this.errorType = errorType;
		// An empty message is stored as null.
		if(errorMessage == null || errorMessage.length() == 0){
			this.errorMessage = null;
		}else{
			this.errorMessage = errorMessage;
		}
		finishType = FINISH_TYPE_FAILED;
	}
	
	private void setReturnCode(int returnCode){
		this.returnCode = returnCode;
		finishType = FINISH_TYPE_SUCCESS;
	}
	
	void finish(){
		eventThread = new FSSEventThread(listener);
		if(finishType == FINISH_TYPE_SUCCESS){
			eventThread.onlineFinished(returnCode);
		}else{
			// Whenever cancelFlag is set, the recorded error is replaced by 32769 "Interrupted by
			// user". This includes the 32768 that run records for the cancellation
			// OnlineException.
			if(cancelFlag != TYPE_CANCEL_FLAG_CONTINUE){
				eventThread.onlineError(32769, "Interrupted by user");
			}else{
				eventThread.onlineError(errorType, errorMessage);
			}
		}
		eventThread = null;
	}
	
	private byte[] operate(int deviceID, String param, byte[] data)  
	throws IOException{
		byte[] result = null;
		eventThread = new FSSEventThread(listener);
		result = eventThread.deviceOperationRequest(deviceID, param, data);
		eventThread = null;
		// Substituting an empty array keeps null from reaching native_respOperate on success.
		if (result == null) {
			result = new byte[0];
		}
		return result;
	}
	
	private void cancellationCheck()
	throws OnlineException{
		if(cancelFlag != TYPE_CANCEL_FLAG_CONTINUE){ 
			throw new OnlineException(OnlineException.TYPE_INTERRUPTED_ERROR);
		}
	}
	
	/*========================================*/
	/* FELICA SSS native */
	/*========================================*/
	private native static int native_scriptStart();
	private native static int native_scriptParse();
	private native static int native_getDeviceID();
	private native static String native_getParam();
	private native static int native_getData(byte[] data);
	private native static void native_respOperate(boolean status, byte[] data);
	private native static int native_getStatus();
	private native static int native_getErrorType();
	private native static String native_getErrorMessage();
	private native static void native_scriptFinalize();
}
