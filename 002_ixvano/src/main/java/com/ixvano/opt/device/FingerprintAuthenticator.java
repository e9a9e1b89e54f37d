package com.ixvano.opt.device;

import com.ixvano.system.InterruptedOperationException;
import com.ixvano.system.StoreException;
import com.ixvano.ui.IApplication;

public class FingerprintAuthenticator  {

	private static FingerprintAuthenticator fingure = null;
	
	private final static int MAX_ID_NUM = 10;

	protected FingerprintAuthenticator() {
	}
	
	public static FingerprintAuthenticator getFingerprintAuthenticator(){
		if (null == fingure) {
			fingure = new FingerprintAuthenticator();
		}
		return fingure;
	}

	public int select() throws InterruptedOperationException{

		// Launch type 3 together with native state 1 is treated as the deactivated state; every
		// entry point refuses to run in it.
		if( (IApplication.getCurrentApp().getLaunchType() == 3)
				&& (getMAppState()==1)){
			throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
		}
		return select0();
	}
	public int authenticate() throws InterruptedOperationException{

		if( (IApplication.getCurrentApp().getLaunchType() == 3)
				&& (getMAppState()==1)){
			throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
		}
		// A null id array is passed to the native call for the no-id form of authentication.
		return authenticate0(null);
	}

	public boolean authenticate(int Id) throws StoreException, InterruptedOperationException{


		if( (IApplication.getCurrentApp().getLaunchType() == 3)
				&& (getMAppState()==1)){
			throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
		}

		int[] ids = new int[1];
		ids[0] = Id;
		boolean ret = false;
		int index = authenticate0(ids);
		// The native call returns -1 when no id matched.
		if (-1 != index) {
			ret = true;
		}

		return ret;
	}

	public int authenticate(int[] ids) throws StoreException, InterruptedOperationException{


		if( (IApplication.getCurrentApp().getLaunchType() == 3)
				&& (getMAppState()==1)){
			throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
		}

		// Accepts 1 to MAX_ID_NUM (10) ids; a null array throws NullPointerException here.
		if (MAX_ID_NUM < ids.length || 0 == ids.length) {
			throw new IllegalArgumentException("Array size is out of range");
		}


		return authenticate0(ids);
	}

	private static native int select0();
	private static native int authenticate0(int[] ids);

	private static native int getMAppState();
}
