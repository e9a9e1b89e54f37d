package com.ixvano.device.felica;

/**
 * TCAPのイベント通知用スレッドです
 */
final class TCAPEventThread {

	private OnlineListener listener = null;

	/**
	 * アプリケーションにデバイス操作イベントを通知します
	 * 
	 * @param deviceID
	 *            デバイスID
	 * @param reserved
	 *            予約値
	 * @param operation
	 *            コマンドコード
	 * @return レスポンスデータ
	 */
	byte[] deviceOperationRequest(int deviceID, String reserved, byte[] operation)
			throws TCAPException {

		byte[] result = null;
		EventOperateDevice runnable = new EventOperateDevice(this, deviceID,
				reserved, operation);
		Thread handler;
		try {
			// The worker is started while this monitor is held, and wait() releases it. The
			// worker's notify() in its finally block therefore cannot run before this thread is
			// waiting, so the wake-up is not lost.
			synchronized (this) {
				handler = new Thread(runnable);
				handler.start();
				wait();
			}
		} catch (InterruptedException e) {

			// どうしようもない？
		}

		// If wait() is interrupted, execution falls through here even though the listener may
		// still be running, so the result read below can still be null.
		String errorMessage = runnable.getErrorMessage();
		if (errorMessage != null) {
			// Any Throwable from the listener is reported as TCAPException type 2 carrying the
			// exception's text. TCAPHandler.run turns this into status 32768 with that text as the
			// message.
			throw new TCAPException(2, errorMessage);
		}
		result = runnable.getResult();
		return result;
	}

	/**
	 * 正常終了イベントを通知します
	 * 
	 * @param returnCode
	 *            返り値
	 */
	void onlineFinished(int returnCode) {
		// Finish and error notifications run on a new thread each time and are not awaited, so the
		// caller returns before the listener does.
		EventOnlineFinished runnable = new EventOnlineFinished(this, returnCode);
		Thread handler = new Thread(runnable);
		handler.start();
	}

	/**
	 * エラーイベントを通知します
	 * 
	 * @param status
	 *            ステータス
	 * @param message
	 *            追加情報
	 */
	void onlineError(int status, String message) {
		EventOnlineError eventError = new EventOnlineError(this, status,
				message);
		Thread handler = new Thread(eventError);
		handler.start();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param listener
	 *            リスナーインスタンス
	 */
	TCAPEventThread(OnlineListener listener) {
		this.listener = listener;
	}

	final class EventOperateDevice implements Runnable {

		private TCAPEventThread parent = null;
		private byte[] result = null;
		private int deviceID;
		private String param;
		private byte[] data;
		private String errorMessage = null;

		public EventOperateDevice(TCAPEventThread parent, int deviceID,
				String param, byte[] data) {
			this.deviceID = deviceID;
			this.param = param;
			this.data = data;
			this.parent = parent;
		}

		public void run() {
			try {
				// Catching Throwable here, not just Exception, means the finally block always
				// notifies the waiting caller, even after an Error.
				result = listener.deviceOperationRequest(deviceID, param, data);
			} catch (Throwable e) {
				errorMessage = e.toString();
			} finally {
				synchronized (parent) {
					parent.notify();
				}
			}
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public byte[] getResult() {
			return result;
		}
	}

	final class EventOnlineFinished implements Runnable {

		private TCAPEventThread parent = null;
		private int status;

		public EventOnlineFinished(TCAPEventThread parent, int status) {
			this.status = status;
			this.parent = parent;
		}

		public void run() {
			try {
				listener.onlineFinished(status);
			} catch (Exception e) {

			}
		}

	}

	final class EventOnlineError implements Runnable {

		private TCAPEventThread parent = null;
		private int type;
		private String message;

		public EventOnlineError(TCAPEventThread parent, int type,
				String message) {
			this.type = type;
			this.message = message;
			this.parent = parent;
		}

		public void run() {
			try {
				listener.onlineError(type, message);
			} catch (Exception e) {

			}
		}

	}
}
