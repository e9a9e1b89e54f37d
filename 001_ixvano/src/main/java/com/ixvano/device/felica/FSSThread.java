package com.ixvano.device.felica;

final class FSSThread extends Thread{
	private FSSHandler handler = null;
	
	/**
	 * The handler is cleared before finish(), so isStarted() already reports false while the
	 * listener callbacks are being dispatched.
	 */
	public void run(){
		FSSHandler handler;
		while(true){
			synchronized(this) {
				while(this.handler == null){
					try{
						this.wait();
					}catch(InterruptedException e){
						
					}
				}
				handler = this.handler;
			}
			handler.run();
			// Cleared under the handler's lock, and its waiters in interrupt() are woken again.
			synchronized(handler) {
				this.handler = null;
				handler.notifyAll();
			}
			handler.finish();
		}
	}
	
	public void start(FSSHandler handler){
		synchronized(this) {
			this.handler = handler;
			this.notify();
		}
	}
	
	public boolean isStarted(){
		if(handler != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * This waits until the handler's run() completes and the worker has cleared it.
	 */
	public void interrupt(boolean forced){
		FSSHandler handler;
		synchronized(this) {
			handler = this.handler;
		}
		if(handler != null){
			synchronized(handler) {
				handler.interrupt(forced);
				try{
					while(this.handler == handler){
						handler.wait();
					}
				}catch(InterruptedException e){
					
				}
			}
		}
	}
}
