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
				try{
					if(this.handler == null){
						this.wait();
					}
				}catch(InterruptedException e){
					
				}
			}
			handler = this.handler;
			this.handler.run();
			this.handler = null;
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
	 * This waits until the handler's run() completes and calls notifyAll in its finally block.
	 */
	public void interrupt(boolean forced){
		if(handler != null){
			synchronized(handler) {
				handler.interrupt(forced);
				try{
					handler.wait();
					handler = null;
				}catch(InterruptedException e){
					
				}
			}
		}
	}
}
