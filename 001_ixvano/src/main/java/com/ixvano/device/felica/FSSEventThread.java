/*
 * Calls OnlineListener methods on newly started threads. deviceOperationRequest blocks its caller
 * until the listener returns, then hands back the result or raises an IOException. onlineFinished
 * and onlineError return at once and drop any Exception the listener throws.
 */
package com.ixvano.device.felica;

import java.io.IOException;

final class FSSEventThread {
	private OnlineListener listener = null;
	
	FSSEventThread(OnlineListener listener){
		this.listener = listener;
	}

	
	byte[] deviceOperationRequest(
			int deviceID, String param, byte[] data)
			throws IOException{
		EventOperateDevice eventOperateDevice = null;
		
		eventOperateDevice = 
				new EventOperateDevice(this, deviceID, param, data);
		try{
			// The worker is started while this monitor is held, so its notify cannot run until
			// wait has released the monitor, and the wake-up is never lost.
			synchronized(this) {
				Thread t = new Thread(eventOperateDevice);
				t.start();
				// Also woken by FSSHandler.interrupt's notify. If the listener has not finished by
				// then, result and error are both still null, so null is returned. An
				// InterruptedException ends the wait the same way.
				this.wait();
			}
		}catch(InterruptedException e){
		}
		
		// Any Throwable from the listener arrives here only as its toString text.
		String s = eventOperateDevice.getErrorMessage();
		if(s != null){
			throw new IOException(s);
		}
		
		return eventOperateDevice.getResult();
	}
	
	void onlineFinished(int returnCode){
		EventOnlineFinished eventOnlineFinished = null;
		eventOnlineFinished = new EventOnlineFinished(this, returnCode);
		Thread t = new Thread(eventOnlineFinished);
		t.start();
	}
	
	void onlineError(int errorType, String errorMessage){
		EventOnlineError eventOnlineError = null;
		eventOnlineError = new EventOnlineError(this, errorType, errorMessage);
		Thread t = new Thread(eventOnlineError);
		t.start();
	}
	
	final class EventOperateDevice implements Runnable {
		private FSSEventThread parent = null;
		private byte[] result = null;
		private int deviceID;
		private String param;
		private byte[] data;
		private String errorMessage = null;
		
		public EventOperateDevice(
				FSSEventThread parent, int deviceID, 
				String param, byte[] data){
			this.deviceID = deviceID;
			this.param = param;
			this.data = data;
			this.parent = parent;
		}
		
		public void run(){
			try{
				result = listener.deviceOperationRequest(deviceID, param, data);
			}catch(Throwable e){
				// Failures become a message for the waiting caller instead of escaping on this
				// thread. The finally block wakes the caller either way.
				errorMessage = e.toString();
			}finally{
				synchronized(parent) {
					parent.notify();
				}
			}
		}
		
		public String getErrorMessage(){
			return errorMessage;
		}

		public byte[] getResult(){
			return result;
		}
	}
	
	final class EventOnlineFinished implements Runnable {
		private FSSEventThread parent = null;
		private int returnCode;
		
		public EventOnlineFinished(FSSEventThread parent, int returnCode) {
			this.returnCode = returnCode;
			this.parent = parent;
		}
		
		public void run(){
			try{
				listener.onlineFinished(returnCode);
			}catch(Exception e){
				//ユーザアプリケーションから送出されたランタイム例外は無視する。
			}
		}
	}
	
	final class EventOnlineError implements Runnable {
		private FSSEventThread parent = null;
		private int errorType;
		private String errorMessage;
		
		public EventOnlineError(FSSEventThread parent, int errorType, String errorMessage){
			this.errorType = errorType;
			this.errorMessage = errorMessage;
			this.parent = parent;
		}
		
		public void run(){
			try{
				listener.onlineError(errorType, errorMessage);
			}catch(Exception e){
				//ユーザアプリケーションから送出されたランタイム例外は無視する。
			}
		}
	}
}
