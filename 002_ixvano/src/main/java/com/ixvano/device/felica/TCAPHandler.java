package com.ixvano.device.felica;

import com.ixvano.io.ConnectionException;
import com.ixvano.io.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * TCAPプロトコルの実行を行うクラスです。
 *
 */
final class TCAPHandler {

	// イベント
	private TCAPEventThread eventThread = null;
	// リスナ
	private OnlineListener listener = null;
	// FeliCaハンドラ
	private FelicaHandler felicaHandler = null;
	// 定数
	private static final int HTTP_BUF_SIZE = 255;
	private static final String TCAP_CONTENT_TYPE = "application/x-tcap";
	private static final String TLAM_CONTENT_TYPE = "application/x-tlam";
	private static final String COMM_URL = "COMM";
	// TLAMアドレス
	private String tlamUrl = null;
	// COMMアドレス
	private String commURL = null;
	// リトライ回数デフォルト値
	private static final int DEFAULT_RETRY_COUNT = 3;
	// FeliCaタイムアウトのデフォルト値
	private static final int DEFAULT_FELICA_TIMEOUT = 1000;
	// FeliCaタイムアウトの最大値
	private static final int MAX_FELICA_TIMEOUT = 60000;
	// リトライ回数の最大値
	private static final int MAX_RETRY_COUNT = 10;
	// 応答データの最大サイズ
	private static final int MAX_REPLY_SIZE = 65519;
	// 実行状態
	private volatile int cancelFlag = TYPE_CANCEL_FLAG_CONTINUE;
	private static final int TYPE_CANCEL_FLAG_CONTINUE = 0;
	private static final int TYPE_CANCEL_FLAG_CANCEL_NORMAL = 1;
	private static final int TYPE_CANCEL_FLAG_CANCEL_FORCE = 2;

	// 現在のカード
	private int card = 0;

	// デバイス一覧
	private Device[] devices = null;
	// アクセスのためのコネクション
	private HttpConnection connection = null;
	// 終了状態
	private int finishType = FINISH_TYPE_SUCCESS;
	private static final int FINISH_TYPE_SUCCESS = 0;
	private static final int FINISH_TYPE_FAILED = 1;
	// 戻り値
	private int returnCode;
	// エラー情報
	private int errorType;
	private String errorMessage;

	// 親インスタンス
	private OnlineFelica onlineFelica;

	/**
	 * コンストラクタ
	 * 
	 * @param listener
	 *            リスナー
	 * @param tlamUrl
	 *            TLAMアドレス
	 * @param devices
	 *            デバイス一覧
	 * @param felicaHandler
	 *            FeliCaハンドラ
	 * @param onlineFelica
	 *            親インスタンス
	 * 
	 */
	TCAPHandler(OnlineListener listener, String tlamUrl, Device[] devices,
			FelicaHandler felicaHandler, OnlineFelica onlineFelica) {
		this.felicaHandler = felicaHandler;
		this.tlamUrl = tlamUrl;
		this.listener = listener;
		this.devices = devices;
		this.onlineFelica = onlineFelica;
	}

	/**
	 * TCAPの処理を実行し、終了後に待機中のスレッドへ通知します
	 */
	public void run() {

		// The caller's FeliCa timeout is saved before execute() overrides it with the default. The
		// finally block then restores it on every exit path.
		int prevTimeout = felicaHandler.getTimeout();
		try {
			execute();
		} catch (InterruptedIOException e) {

			onError(32769, e.getMessage());
		} catch (ConnectionException e) {

			onError(e.getStatus(), e.getMessage());
		} catch (OnlineException e) {

			onError(32768, e.getMessage());
		} catch (TCAPException e) {

			switch (e.getType()) {
			case 2:
				onError(32768, e.getExtCode());
				break;
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				onError(32768, null);
				break;
			case 128:
				onError(32768, null);
				break;
			default:
				onError(32768, e.getMessage());
				break;
			}
		} catch (Throwable e) {

			onError(32768, e.toString());
		} finally {
			try {

				// The reset runs even after a failure. Its exceptions are ignored so that the
				// timeout and retry restore and the device-list clearing below still happen.
				felicaHandler.reset();
			} catch (Exception ioe) {

			} finally {
				setTimeout(prevTimeout);
				setRetryCount(0);
				onlineFelica.internalClearDeviceList();
			}
			// Threads waiting on this handler are woken only after all cleanup and after
			// returnCode or the error fields have been set.
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/**
	 * TCAPハンドラの処理を実行します。
	 * 
	 * @return 戻り値
	 */
	private int execute() throws TCAPException, OnlineException, IOException {
		int ret = 0;
		setCard(0);
		setTimeout(DEFAULT_FELICA_TIMEOUT);
		setRetryCount(DEFAULT_RETRY_COUNT);
		try {

			// 状態変数の配列
			TCAPState[] state = { 
					new TCAPHandshakeState(this, devices), 
					new TCAPNeutralState(this),
					new TCAPFarewellState(this), 
					new TCAPErrorState(this) };
			TCAPDataTransferProtocol response = null;
			TCAPDataTransferProtocol request = null;
			int i = 0;
			// The COMM address has to be read from the TLAM file before the state loop starts,
			// because every exchange() and notifyClientError posts to it.
			commURL = executeTLAM(tlamUrl);
			while (i != state.length) {

				// 下位プロトコルの実行
				request = state[i].execute(response);

				// 次へ進むかどうか判定
				int ex = state[i].check();
				// check() returns the next state index. No server exchange happens when moving to
				// the error state (3), when finishing (4), or when the neutral state (1) moves to
				// farewell (2). In those cases the current response is passed on unchanged.
				if (ex != 3 && (i != 1 || ex != 2) && ex != 4) {

					// リクエストの送受信処理
					response = exchange(request);
				}
				i = ex;
			}
		} catch (OnlineException e) {

			// A cancel (type 1) is reported to the server with code 35, except on a forced cancel.
			// A forced cancel has already closed the connection, so posting would fail.
			if (e.getType() == 1
					&& cancelFlag != TYPE_CANCEL_FLAG_CANCEL_FORCE) {

				try {

					// エラー通知
					byte[] errorData = { (byte) e.getType() };
					// The notification failure is ignored so that the original OnlineException is
					// the one rethrown.
					notifyClientError(35,
							Utilities.bytesToString(errorData).getBytes());
				} catch (Exception e1) {

				}
			}
			throw e;
		} catch (TCAPException e) {

			// Codes 64 to 71 are reported to the server as 33 and code 128 as 34; anything else is
			// reported as 35. The exception is rethrown afterwards so run() can record it.
			switch (e.getType()) {
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				notifyClientError(33, e.getBytes());
				break;
			case 128:
				notifyClientError(34, e.getBytes());
				break;
			default:
				notifyClientError(35, e.getBytes());
				break;
			}
			throw e;
		}
		ret = returnCode;
		return ret;
	}

	/**
	 * ウェブアプリケーションとの通信を行ってTCAPデータを送受信します。
	 * 
	 * @param request
	 *            送信リクエスト（リクエストがない場合はnull）
	 * 
	 * @return 受信したレスポンス
	 */
	private TCAPDataTransferProtocol exchange(
			TCAPDataTransferProtocol request) throws TCAPException,
			OnlineException, IOException {
		TCAPDataTransferProtocol ret;
	
		// Cancellation is checked both before and after the network round trip, so a cancel that
		// arrives while waiting on the network is seen before the next state runs.
		cancellationCheck();
		ret = getPacketArray(connect(commURL, TCAP_CONTENT_TYPE, getByteArray(request)));
		cancellationCheck();
		return ret;
	}

	/**
	 * TLAMを実行します。
	 * 
	 * @param tlamUrl
	 *            TLAMのアドレス
	 * @return COMMアドレス
	 */
	private String executeTLAM(String tlamUrl) throws IOException,
			OnlineException, TCAPException {

		String ret = null;
		int from = 0;

		cancellationCheck();
		// TLAMファイルの取得
		byte[] response = connect(tlamUrl, TLAM_CONTENT_TYPE, null);

		// TLAMファイルの解析
		for (int i = 0; ret == null && i <= response.length; i++) {

			if (i == response.length || (response[i] & 0x000000FF) == 0x0A) {
				byte[] buf = new byte[i - from];
				System.arraycopy(response, from, buf, 0, i - from);
				String str = new String(buf).trim();
				if (str.startsWith(COMM_URL)) {

					str = str.substring(COMM_URL.length()).trim();
					if (str.length() > 0 && str.charAt(0) == '=') {

						ret = str.substring(1).trim();
					}
				} else {
					// A non-matching line moves the start to the LF itself, so the next line
					// includes a leading LF. trim() removes it.
					from = i;
				}
			}
		}

		if (ret == null || ret.length() == 0) {

			throw new OnlineException(3,
					"Invalid TLAM metadata format");
		}

		OnlineFelica.checkURL(ret);

		return ret;
	}

	/**
	 * エラー通知用のステータスを送ります。
	 * 
	 * @param error
	 *            エラーデバイス
	 * @param result
	 *            戻りデータ
	 */
	private void notifyClientError(int error, byte[] result)
			throws TCAPException, IOException, OnlineException {

		// Before the TLAM step has succeeded there is no COMM address, so errors are not reported
		// to the server at all.
		if (commURL != null) {

			TCAPPacket packet = new TCAPPacket(3);
			packet.addMessage(new TCAPMessage(0, 0, error, result));
			packet.addMessage(new TCAPMessage(0, 0, 0));
			TCAPDataTransferProtocol response = new TCAPDataTransferProtocol();
			response.addPacket(packet);
			connect(commURL, TCAP_CONTENT_TYPE, getByteArray(response));
		}
	}

	/**
	 * TCAPハンドラ内でHTTP接続を行います
	 * 
	 * @param url
	 *            URL
	 * @param contentType
	 *            コンテントタイプ
	 * @param requestData
	 *            送信データ
	 * 
	 * @return レスポンスデータ
	 */
	private byte[] connect(String url, String contentType, byte[] requestData)
			throws IOException, TCAPException, OnlineException {

		byte[] result = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			// リクエスト作成
			connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE, true);

			// An empty or null body sends a GET; any other body sends a POST.
			if (requestData == null || requestData.length == 0) {
				requestData = new byte[0];
				connection.setRequestMethod("GET");
			} else {
				connection.setRequestMethod("POST");
			}

			// コンテントタイプを指定
			connection.setRequestProperty("Content-Type", contentType);

			// リクエストデータの書き込み
			os = connection.openOutputStream();

			try {
				os.write(requestData);
			} catch (IOException e) {
				throw new TCAPException(0, e.toString());
			}
			os.close();
			os = null;

			// 送信
			connection.connect();
			String responseContentType = connection.getType();

			// レスポンスのコンテントタイプを確認
			if (responseContentType == null
					|| !responseContentType.equals(contentType)) {

				throw new OnlineException(2,
						"Invalid content-type");
			}
			is = connection.openInputStream();
			ByteArrayOutputStream os2 = new ByteArrayOutputStream();
			try {

				int len;
				byte[] buf = new byte[HTTP_BUF_SIZE];
				int length = (int) connection.getLength();
				if (length >= 0) {
	
					int size = 0;
					while ((len = is.read(buf)) != -1) {

						// When a length is declared, reading stops at that many bytes. For
						// example, with length 300 and a buffer of 255, the second read is trimmed
						// to 45 bytes.
						if (size + len > length) {

							os2.write(buf, 0, length - size);
							break;
						}

						os2.write(buf, 0, len);
						size += len;
					}
				} else {

					while ((len = is.read(buf)) != -1) {

						os2.write(buf, 0, len);
					}
				}
				result = os2.toByteArray();
				os2.close();
			} catch (IOException e) {

			}
			return result;
		} finally {

			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}
	}

	/**
	 * 受信データからTCAPデータグラムを取り出します。
	 * 
	 * @param bytes
	 *            受信データ
	 * 
	 * @return TCAPデータグラム
	 */
	private TCAPDataTransferProtocol getPacketArray(byte[] bytes)
			throws TCAPException {

		TCAPDataTransferProtocol result = new TCAPDataTransferProtocol();

		if (bytes == null || bytes.length == 0) {
			throw new RuntimeException("Empty request lines");
		}
		// パケット長の処理
		for (int from = 0; from < bytes.length;) {

			// Each packet has a 5-byte header. Bytes 3 and 4 hold the body length, big-endian, so
			// the whole packet is length + 5 bytes. For example, bytes 0x01 0x02 give a 258-byte
			// body and a 263-byte packet.
			if (from + 5 > bytes.length) {

				throw new TCAPException(66);
			}
			int length = ((bytes[from + 3] & 0x000000FF) << 8)
					+ (bytes[from + 4] & 0x000000FF);
			// パケット長が正確かのチェック
			if (from + length
					+ 5 > bytes.length) {

				throw new TCAPException(66);
			}
			byte[] buf = new byte[length + 5];
			System.arraycopy(bytes, from, buf, 0, length
					+ 5);
			from += length + 5;
			TCAPPacket packet = new TCAPPacket(buf);

			// パケットの中身のチェック
			if (packet.getSubProtocolType() == 3
					&& result.getSize() > 0) {

				// ハンドシェイクパケットは先頭以外にあり得ない
				throw new TCAPException(66);
			}
			TCAPMessage[] messages = packet.getMessages();
			for (int i = 0; i < messages.length; i++) {

				// デバイスが存在するかのチェック
				int deviceID = messages[i].getDeviceID();
				// Device ID 0 is always accepted. Any other ID must match one of the registered
				// devices, or TCAPException(67) is thrown with the ID as two bytes.
				switch (deviceID) {
				case 0:
					break;
				default:
					Device target = null;
					for (int j = 0; j < devices.length && target == null; j++) {

						if (devices[j].getID() == deviceID) {

							target = devices[j];
						}
					}
					if (target == null) {

						byte[] data = { (byte) ((deviceID >> 8) & 0x00FF),
								(byte) ((deviceID) & 0x00FF) };
						throw new TCAPException(67,
								Utilities.bytesToString(data));
					}
				}
			}

			result.addPacket(packet);
		}
		return result;
	}

	/**
	 * 送信データを計算します。
	 * 
	 * @param request
	 *            応答データグラム
	 * 
	 * @return 送信データ
	 */
	private byte[] getByteArray(TCAPDataTransferProtocol request)
			throws TCAPException {

		// 送信データの合成
		byte[] result = null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {

			int size = request.getSize();
			for (int i = 0; i < size; i++) {

				buf.write(request.getPacket(i).getBytes());
			}
			result = buf.toByteArray();
			buf.close();
		} catch (IOException e) {

		}
		return result;
	}

	/**
	 * 内容を中断します
	 * 
	 * @param force
	 *            強制中断の場合true、論理中断の場合false
	 */
	void interrupt(boolean force) {

		if (force) {

			cancelFlag = TYPE_CANCEL_FLAG_CANCEL_FORCE;
			if (connection != null) {

				try {
					connection.close();
				} catch (Exception e) {

				}
			}
		} else {

			// 論理中断
			cancelFlag = TYPE_CANCEL_FLAG_CANCEL_NORMAL;
		}
		try {

			// 待機中のイベントスレッドを起こす
			synchronized (eventThread) {

				eventThread.notify();
				eventThread = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * アプリケーションでのエラーを通知します。
	 */
	void notifyError(String message) {
		if (message != null && message.length() != 0) {
			onError(32768, message);
		} else {
			onError(32768, null);
		}
	}

	/**
	 * エラー通知を記録します
	 * 
	 * @param status
	 *            ステータス
	 * @param message
	 *            詳細メッセージ
	 */
	private void onError(int status, String message) {

		errorType = status;
		if (message != null && message.length() != 0) {
			errorMessage = message;
		} else {
			errorMessage = null;
		}
		finishType = FINISH_TYPE_FAILED;
	}

	/**
	 * 返り値を設定します
	 * 
	 * @param returnCode
	 *            返り値
	 */
	void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
		finishType = FINISH_TYPE_SUCCESS;
	}

	/**
	 * 終了して、イベントリスナーを実行します
	 */
	void finish() {
		eventThread = new TCAPEventThread(listener);
		if (finishType == FINISH_TYPE_SUCCESS) {

			eventThread.onlineFinished(returnCode);
		} else {

			// Any cancel, normal or forced, replaces the recorded error with status 32769 and the
			// message "Interrupted by user".
			if (cancelFlag != TYPE_CANCEL_FLAG_CONTINUE) {
				eventThread.onlineError(32769,
						"Interrupted by user");
			} else {
				eventThread.onlineError(errorType, errorMessage);
			}
		}
		eventThread = null;
	}

	/**
	 * タイムアウトを設定します。
	 * 
	 * @param timeout
	 *            タイムアウト値
	 */
	void setTimeout(long timeout) {

		// Values are capped at the maximum only. Negative values pass through unchanged to the
		// FeliCa handler.
		if (timeout > MAX_FELICA_TIMEOUT) {
			timeout = MAX_FELICA_TIMEOUT;
		}
		felicaHandler.setTimeout((int) timeout);
	}

	/**
	 * リトライ回数を設定します。
	 * 
	 * @param retryCount
	 *            リトライ回数
	 */
	void setRetryCount(long retryCount) {
		if (retryCount > MAX_RETRY_COUNT) {
			retryCount = MAX_RETRY_COUNT;
		}
		felicaHandler.setRetryCount((int) retryCount);
	}

	/**
	 * FeliCaコマンドを送信します。
	 * 
	 * @param command
	 *            サブコマンドの連結データ
	 * 
	 * @return レスポンスデータ
	 */
	byte[] felicaCommand(byte[] command) throws IOException, FelicaException {
		byte[] result = null;
	
		result = felicaHandler.executeSubCommand(card, command);
		return result;
	}

	/**
	 * close
	 */
	void closeRWRequest() throws IOException, FelicaException {
		felicaHandler.reset();
	}

	/**
	 * デバイス操作通知を行います。
	 * 
	 * @param deviceID
	 *            デバイスID
	 * @param data
	 *            操作通知のデータ
	 * 
	 * @return レスポンスデータ
	 */
	byte[] notifyDeviceOperationRequest(int deviceID, byte[] data)
			throws TCAPException {

		String param = null;
		byte[] result_data = null;
		byte[] addData = null;
		byte[] result = null;
		int from = 0;

		// パラメータ文字列の取得
		if (data == null || data.length < 1) {
			throw new TCAPException(66);
		}
		int length = (data[from++] & 0x000000FF);
		// Requires that the parameter string and the 4-byte operation length both fit in the data.
		// For example, with data of length 9, the string length may be at most 4.
		if (length > data.length - from - 4) {
			throw new TCAPException(66);
		}
		if (length > 0) {

			param = new String(data, from, length);
			from += length;
		}

		// デバイスオペレーションバイトの取得
		length = 0;
		for (int i = 0; i < 4; i++) {

			// The 4-byte big-endian length is read into an int. A top bit of 1 makes it negative,
			// and a negative length passes the check below but copies nothing.
			length = ((length << 8) | (data[from + i] & 0x000000FF));
		}
		from += 4;

		if (length > data.length - from) {
			throw new TCAPException(66);
		}

		if (length > 0) {

			addData = new byte[length];
			System.arraycopy(data, from, addData, 0, length);
		}

		eventThread = new TCAPEventThread(listener);
		result_data = eventThread
				.deviceOperationRequest(deviceID, param, addData);
		eventThread = null;

		// データ長部分を作成
		if (result_data == null) {

			result_data = new byte[0];
		}
		// The reply is capped at 65519 bytes and prefixed by its 4-byte big-endian length. For
		// example, 70000 bytes become the prefix 00 00 FF EF followed by 65519 bytes.
		length = (result_data.length > MAX_REPLY_SIZE) ? MAX_REPLY_SIZE
				: result_data.length;

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {

			for (int i = 0; i < 4; i++) {

				buf.write(((length >> (8 * (3 - i))) & 0x000000FF));
			}
			// データ部を追加
			buf.write(result_data, 0, length);

			result = buf.toByteArray();
			buf.close();
		} catch (IOException e) {

		}
		return result;
	}

	/**
	 * 現在のカードの状態を設定します。
	 * 
	 * @param card
	 *            カード
	 */
	void setCard(int card) {
		switch (card) {
		default:
			this.card = card;
			break;
		}
	}
	
	/**
	 * キャンセルの状態をチェックします。
	 */
	void cancellationCheck() throws OnlineException {
		// Both normal and forced cancels stop processing with OnlineException type 1.
		if (cancelFlag != TYPE_CANCEL_FLAG_CONTINUE) {
			throw new OnlineException(1);
		}
	}

}
