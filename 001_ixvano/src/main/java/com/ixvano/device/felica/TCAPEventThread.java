/*
 * Delivers OnlineListener events on freshly started threads. onlineFinished and onlineError start
 * one thread per event and return at once, ignoring any Exception the listener throws; because
 * each event gets its own thread, their relative order is not fixed. deviceOperationRequest also
 * runs the listener on a new thread, but it blocks the caller on this object's monitor until the
 * worker notifies. It then returns the listener's result or raises the listener's failure as a
 * TCAPException.
 */
package com.ixvano.device.felica;

/**
 * イベント通知用スレッド。
 * OnlineListenerのonlineFinished、onlineError、deviceOperationRequestを
 * それぞれ別スレッドで呼び出します。
 */
final class TCAPEventThread {
    /**
     * イベント通知先のリスナーです。
     */
    private OnlineListener listener = null;
    
    /**
     * イベント通知部を設定します。
     *
     * @param listener イベント通知先のリスナー
     */
    TCAPEventThread(OnlineListener listener) {
        this.listener = listener;
    }
    
    /**
     * DeviceOperationRequestを実行し、完了まで待ちます。
     *
     * @param deviceID デバイスID 
     * @param command コマンド 
     * @param value 値 
     * @return リスナーの実行結果 
     * @throws TCAPException リスナーで例外が発生した場合に送出されます
     */
    byte[] deviceOperationRequest(int deviceID, String command, byte[] value)
            throws TCAPException {
        String errorMessage = null;
        EventOperateDevice operateDevice = new EventOperateDevice(this, deviceID, command, value);
        try {
            // The thread is started while this monitor is held, and the worker must take the same
            // monitor to notify. It can do so only after wait() has released the monitor, so the
            // notification cannot arrive before the caller is waiting.
            synchronized (this) {
                new Thread(operateDevice).start();
                this.wait();
            }
        } catch (InterruptedException e) {
            // 割り込まれた場合はそのまま結果を参照する
        }
        
        //エラーがあった場合はエラーを送出する
        errorMessage = operateDevice.getErrorMessage();
        // A listener failure arrives as the Throwable's toString text and is rethrown as
        // TYPE_OPERATE_DEVICE_FAILED with that text.
        if (errorMessage != null) {
            throw new TCAPException(TCAPException.TYPE_OPERATE_DEVICE_FAILED,
                errorMessage);
        }
        
        // The result is null when the listener returned null, and can also be null when the wait
        // was interrupted before the worker stored a result.
        return operateDevice.getResult();
    }
    
    /**
     *  OnlineFinishedイベントを送出します。
     *
     * @param status 終了ステータス
     */
    void onlineFinished(int status) {
        EventOnlineFinished onlineFinished = new EventOnlineFinished(this, status);
        // The caller does not wait for this thread, and no reference to it is kept.
        new Thread(onlineFinished).start();
    }
    
    /**
     * OnlineErrorイベントを送出します。
     *
     * @param errorType エラー種別 
     * @param errorMessage エラーメッセージ
     */
    void onlineError(int errorType, String errorMessage) {
        EventOnlineError onlineError = new EventOnlineError(this, errorType, errorMessage);
        new Thread(onlineError).start();
    }
    
    /** onlineError用runnableクラス*/
    final class EventOnlineError implements Runnable {
        /** Parent instance */
        private TCAPEventThread parent = null;
        
        /**
         * エラー種別です。
         */
        private int errorType = 0;
        
        /**
         * エラーメッセージです。 
         */
        private String errorMessage = null;
        
        /**
         * @param parent 親クラス
         * @param errorType エラー種別
         * @param errorMessage エラーメッセージ
         */
        public EventOnlineError(TCAPEventThread parent, int errorType, String errorMessage) {
            this.errorType = errorType;
            this.errorMessage = errorMessage;
            this.parent = parent;
        }
        
        /* (非 Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            try {
                // Any Exception from the listener is swallowed here; Errors are not caught.
                listener.onlineError(errorType, errorMessage);
            } catch (Exception e) {
                // リスナーの例外は無視する
            }
        }
    }
    
    /**
     * onlineFinished用runnableクラス。
     */
    final class EventOnlineFinished implements Runnable {
        /** Parent instance */
        private TCAPEventThread parent = null;
        
        /**
         * 終了ステータスです。
         */
        private int status;
        
        /**
         * @param parent 親クラス
         * @param status 終了ステータス
         */
        public EventOnlineFinished(TCAPEventThread parent, int status) {
            this.status = status;
            this.parent = parent;
        }
        
        /* (非 Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            try {
                listener.onlineFinished(status);
            } catch (Exception e) {
                // リスナーの例外は無視する
            }
        }
    }

    /**
     * deviceOperationRequest用runnableクラスです。
     * 実行後に親インスタンスへ完了を通知します。
     */
    final class EventOperateDevice implements Runnable {
        /** Parent instance */
        private TCAPEventThread parent = null;
        /**
         * デバイスIDです。
         */
        private int deviceID = 0;
        
        /**
         *  command情報です。
         */
        private String command = null;
        
        /**
         * 値です。
         */
        private byte[] value = null;
        
        /**
         * 実行結果です。
         */
        private byte[] result = null;
        
        /**
         * エラーメッセージです。
         */
        private String errorMessage = null;
        
        /**
         * @param parent 親クラス
         * @param deviceID デバイスID
         * @param command コマンド
         * @param value 値
         */
        public EventOperateDevice(TCAPEventThread parent, int deviceID, String command, byte[] value) {
            super();
            this.deviceID = deviceID;
            this.command = command;
            this.value = value;
            this.parent = parent;
        }
        
        /* (非 Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            try {
                // Throwable is caught, not just Exception, so even an Error is reported back as a
                // message instead of escaping the worker.
                this.result = listener.deviceOperationRequest(deviceID, command, value);
            } catch (Throwable e) {
                // リスナーで発生した例外はメッセージとして保持する
                this.errorMessage = e.toString();
            } finally {
                // notify runs in finally on parent's monitor, the object deviceOperationRequest
                // waits on, so the caller wakes after both success and failure.
                synchronized(parent) {
                    parent.notify();
                }
            }
        }
        
        /**
         * エラーメッセージを返します。
         *
         * @return エラーメッセージ。エラーがなければnull
         */
        public String getErrorMessage() {
            return errorMessage;
        }
        
        /**
         * 実行結果を返します。
         *
         * @return 実行結果
         */
        public byte[] getResult() {
            return result;
        }
    }
}
