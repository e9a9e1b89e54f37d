package com.ixvano.device.felica;

/** 位置づけ：非公開
 */
final class FSSEventThread{

	private OnlineListener listener =null;

	FSSEventThread(OnlineListener listener){
		this.listener = listener;
	}

    /**
     * Runs the listener call on a new thread and blocks until that thread notifies. Holding the
     * lock from before start() until wait() releases it makes sure the worker's notify cannot
     * arrive before the wait.
     */
    byte[] deviceOperationRequest(int device_id, String payload, byte[] data) throws java.io.IOException
    {
        EventOperateDevice operate = new EventOperateDevice(this, device_id, payload, data);
        try
        {
            synchronized (this)
            {
                Thread th = new Thread(operate);
                th.start();
                // An interrupt, or a notify from elsewhere, ends the wait early. The error and
                // result read below may then still be null.
                wait();
            }
        }
        catch (InterruptedException e)
        {
        }
        // Any Throwable from the listener comes back as an IOException carrying its toString text.
        String err = operate.getErrorMessage();
        if (null != err)
            throw new java.io.IOException(err);
        return operate.getResult();
    }

    /**
     * Delivered on a separate thread. The caller does not wait for it, and exceptions from the
     * listener are dropped.
     */
    void onlineFinished(int result)
    {
        EventOnlineFinished finished = new EventOnlineFinished(this, result);
        new Thread(finished).start();
    }

    void onlineError(int error_type, String message)
    {
        EventOnlineError error = new EventOnlineError(this, error_type, message);
        new Thread(error).start();
    }

	/** 位置づけ：非公開
	 */
    final class EventOperateDevice implements Runnable{

        public EventOperateDevice(FSSEventThread me, int device_id, String payload, byte[] data)
        {
            device_id_m = device_id;
            payload_m = payload;
            data_m = data;
            myThread_m = me;
        }

        /**
         * The finally block always notifies, even when the listener throws, so the waiting
         * requester is released.
         */
        public void run()
        {
            try
            {
                result_m = listener.deviceOperationRequest(device_id_m, payload_m, data_m);
            }
            catch (Throwable e)
            {
                err_message_m = e.toString();
            }
            finally
            {
                synchronized (myThread_m)
                {
                    myThread_m.notify();
                }
            }
        }

        public String getErrorMessage()
        {
            return err_message_m;
        }

        public byte[] getResult()
        {
            return result_m;
        }

        private int device_id_m;

        private String payload_m;

        private byte[] data_m;

        private FSSEventThread myThread_m = null; // 親への参照

        private String err_message_m = null; // 例外時メッセージ格納用

        private byte[] result_m = null; // 結果格納用
    }

    /** 位置づけ：非公開
     */
    final class EventOnlineFinished implements Runnable{

        public EventOnlineFinished(FSSEventThread me, int result)
        {
            my_m = me;
            result_m = result;
        }

        public void run()
        {
            try
            {
                listener.onlineFinished(result_m);
            }
            catch (Exception e)
            {
            }
        }

        private int result_m;

        private FSSEventThread my_m; // 生成元
    }

    /** 位置づけ：非公開
     */
    final class EventOnlineError implements Runnable{

        public EventOnlineError(FSSEventThread me, int error_type, String message)
        {
            error_type_m = error_type;
            message_m = message;
            my_m = me;
        }

        public void run()
        {
            try
            {
                listener.onlineError(error_type_m, message_m);
            }
            catch (Exception e)
            {
            }
        }

        private int error_type_m;

        private String message_m;

        private FSSEventThread my_m;
    }
}
