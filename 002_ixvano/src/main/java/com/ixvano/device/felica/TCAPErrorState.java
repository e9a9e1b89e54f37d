package com.ixvano.device.felica;

/**
 * TCAPプロトコルのエラー状態を表すクラスです。
 */
public class TCAPErrorState extends TCAPState {

	// コンテキスト
	TCAPHandler handler = null;
	// 状態
	private int phase = PHASE_ERROR;
	private static final int PHASE_ERROR = 0;
	private static final int PHASE_FINISHED = 1;

	/**
	 * コンストラクタ
	 */
	TCAPErrorState(TCAPHandler handler) {
		super(handler);
		this.handler = handler;
	}

	/**
	 * 実行を行います。
	 * 
	 * @param request
	 *            入力パケット
	 */
	TCAPDataTransferProtocol execute(TCAPDataTransferProtocol request)
			throws OnlineException, TCAPException {
		// The error state accepts exactly one packet. Any other count, including zero, throws
		// TCAPException(66) before parsing starts.
		if (request.getSize() != 1) {
			throw new TCAPException(66);
		}
		return error(request);
	}

	/**
	 * Error状態を実行します。
	 * 
	 * @param request
	 *            入力パケット
	 * 
	 * @return 出力パケット
	 */
	TCAPDataTransferProtocol error(TCAPDataTransferProtocol request)
			throws OnlineException, TCAPException {

		TCAPDataTransferProtocol result = new TCAPDataTransferProtocol();
		TCAPPacket packet = request.getPacket(0);
		TCAPSubProtocolParser parser = new TCAPErrorParser(packet, this);
		parser.checkPacket();

		TCAPPacket response = parser.execute();
		result.addPacket(response);
		// Setting the phase here changes what check() returns. The response collected in result is
		// not returned, because this method always returns null.
		phase = PHASE_FINISHED;
		return null;
	}

	/**
	 * TCAPの処理を継続するかどうか判定します。
	 * 
	 * @return 次のサブプロトコルの実行状態マスク
	 */
	int check() {
		// The return value is the index of the next entry in the handler's state array. 3 keeps
		// this error state running, and 4 equals the array length, which ends the loop in
		// TCAPHandler.execute.
		if (phase == PHASE_ERROR) {
			return 3;
		} else {
			return 4;
		}
	}

	void notifyError(String message) {
		handler.notifyError(message);
	}
}
