package com.ixvano.device.felica;

import java.io.InterruptedIOException;

/** 位置づけ：非公開
 @see OnlineFelica
 */
final class FSSHandler{

	private FSSEventThread eventThread = null;

	private OnlineListener listener = null;

	private FelicaHandler felicaHandler = null;

	private volatile int cancelFlag = TYPE_CANCEL_FLAG_CONTINUE;

	private static final int TYPE_CANCEL_FLAG_CONTINUE = 0;

	private static final int TYPE_CANCEL_FLAG_CANCEL_NORMAL = 1;

	private static final int TYPE_CANCEL_FLAG_CANCEL_FORCE = 2;

	private Device devices[] = null;

	private int finishType = FINISH_TYPE_SUCCESS;

	private static final int FINISH_TYPE_SUCCESS = 0;

	private static final int FINISH_TYPE_FAILED = 1;

	private static final int STATE_STARTED = 0;

	private static final int STATE_FINISHED = 1;

	private static final int REQUEST_OPERATE = 1;

	private static final int REQUEST_FINISH = 2;

	private static final int REQUEST_END = 3;

	private static final int REQUEST_ERROR = 4;

	private int returnCode;

	private int errorType;

	private String errorMessage;

	private OnlineFelica onlineFelica;

	/**
	 * Devices are stored but not read anywhere in this class.
	 */
	FSSHandler(OnlineListener listener, Device devices[], OnlineFelica onlineFelica){
		this.listener = listener;
		this.devices = devices;
		this.onlineFelica = onlineFelica;
	}

	/**
	 * Errors are mapped to codes: 32769 for an interrupted I/O, 32768 for everything else. The
	 * finally block clears the device list and then wakes all threads waiting on this handler,
	 * whatever the outcome.
	 */
	public void run (){
        try
        {
            fss_execute();
			}
        catch (InterruptedIOException e)
        {
            /* 32769：中断*/
            onError(32769, e.getMessage());
        }catch (OnlineException e){
        	/* 32768：致命的エラー*/
        	onError(32768, e.getMessage());
        }catch (Throwable e)
        {
            onError(32768, e.toString());
        }
        finally
        {
            onlineFelica.internalClearDeviceList();
            synchronized (this)
            {
                this.notifyAll();
            }
        }
	}

	/**
	 * A loop that asks the native script for the next request until a finish, end, error or
	 * unknown id. The cancel flag is checked before each parse. The native finalize runs on every
	 * exit path.
	 */
	private void fss_execute() throws OnlineException, java.io.IOException{
		byte[] data = null;
		int api_id = 0;
		int device_id = 0;
		String payload = null;
		int op_result = 0;
		int state = STATE_STARTED;

		try{
			/* ネイティブ側のスクリプト実行初期化*/
			native_scriptStart();

			for (;;)
			{
				if (state == STATE_FINISHED)
					break;
				/* キャンセルチェック*/
				cancellationCheck();

				/* APIのパース*/
				api_id = native_scriptParse();
		        switch (api_id)
		        {
		        case REQUEST_OPERATE:
		            device_id = native_getDeviceID();
		            payload = native_getParam();
		            data = native_getData();
		            byte[] response = null;
		            boolean result = true;
		            try
		            {
		                // A failed operation is reported back to the script as false rather than
		                // aborting the loop. A null response becomes an empty array in operate.
		                response = operate(device_id, payload, data);
		            }
		            catch (Throwable e)
		            {
		                result = false;
		            }
		            finally
		            {
		                native_respOperate(result, response);
		            }
		            break;

		        case REQUEST_FINISH:
		            op_result = native_getStatus();
		            setReturnCode(op_result);
		            state = STATE_FINISHED;
		            break;

		        case REQUEST_END:
		            state = STATE_FINISHED;
		            setReturnCode(0);
		            break;

		        case REQUEST_ERROR:
		            int error_type = native_getErrorType();
		            String error_message = native_getErrorMessage();
		            state = STATE_FINISHED;
		            onError(error_type, error_message);
		            break;

		        // An unknown request id stops the loop as a fatal error with no message.
		        default:
			        state = STATE_FINISHED;
		            onError(32768, null);
		        }
			}

        }
        catch (OnlineException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            // Anything other than an OnlineException, including a cancellation-free runtime
            // failure, comes out as a plain IOException with no message.
            throw new java.io.IOException();
        }
        finally
        {
            native_scriptFinalize();
        }
	}

	/**
	 * Sets the flag first so the next cancellationCheck stops the loop. It then wakes a thread
	 * blocked in deviceOperationRequest. When no operation is in progress, eventThread is null and
	 * the resulting exception is swallowed.
	 */
	void interrupt(boolean force_flg){
        if (force_flg == true)
        {
            cancelFlag = TYPE_CANCEL_FLAG_CANCEL_FORCE;
        }
        else
        {
            cancelFlag = TYPE_CANCEL_FLAG_CANCEL_NORMAL;
        }

        /* 例外的に、キャンセルの可能性がある場合のみ*/
        try{
	        synchronized (eventThread)
	        {
	            eventThread.notify();
	            eventThread = null;
	        }
        }catch(Exception e){

        }
	}

	/**
	 * An empty message is stored as null.
	 */
	private void onError(int error_type, String message){
        errorType = error_type;
        if (message == null || message.length() == 0)
            errorMessage = null;
        else
            errorMessage = message;
        finishType = FINISH_TYPE_FAILED;
	}

	private void setReturnCode(int result){
		returnCode = result;
		finishType = FINISH_TYPE_SUCCESS;
	}

	/**
	 * Success wins over cancellation. A cancelled run that failed is reported as 32769 with a
	 * fixed message instead of the recorded error.
	 */
	void finish(){
        eventThread = new FSSEventThread(listener);
        if (finishType == FINISH_TYPE_SUCCESS)
        {
            eventThread.onlineFinished(returnCode);
        }
        else if (cancelFlag != TYPE_CANCEL_FLAG_CONTINUE)
        {
            eventThread.onlineError(32769, "Interrupted by user");
        }
        else
        {
            eventThread.onlineError(errorType, errorMessage);
        }
        eventThread = null;
    }

	private byte[] operate(int device_id, String payload, byte[] data) throws java.io.IOException{
		// Published in the field so interrupt can find this thread and wake it.
		eventThread = new FSSEventThread(listener);
		data =  eventThread.deviceOperationRequest(device_id, payload, data);
		eventThread = null;
		return (null == data) ? new byte[0] : data;
	}

	private void cancellationCheck() throws OnlineException{
		if (cancelFlag != TYPE_CANCEL_FLAG_CONTINUE)
			{
				// Thrown for both normal and forced cancellation. run reports it with code 32768.
				throw new OnlineException(1);
			}
	}

	/* FSS スクリプトライブラリのネイティブインターフェース*/

	private static native  void native_scriptStart();

	private static native  int native_scriptParse();

	private static native  int native_getDeviceID();

	private static native  String native_getParam();

	private static native  byte[] native_getData();

	private static native void native_respOperate(boolean result, byte data[]);

	private static native int native_getStatus();

	private static native  int native_getErrorType();

	private static native  String native_getErrorMessage();

	private static native  void native_scriptFinalize();
}
