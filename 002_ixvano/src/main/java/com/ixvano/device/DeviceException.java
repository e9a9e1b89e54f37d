package com.ixvano.device;

/**
 * デバイスドライバ例外
 *
 */
public class DeviceException extends RuntimeException {
	/**
	 * デバイス不定の例外
	 */
	public final static int UNDEFINED = 0;
	/**
	 * デバイスが許可されていない場合
	 */
	public final static int ILLEGAL_STATE = 1;
	/**
	 * デバイスのドライバがない場合
	 */
	public final static int NO_RESOURCES = 2;
	/**
	 * デバイスが使用中の場合
	 */
	public final static int BUSY_RESOURCE = 3;
	/**
	 * 競合が発生した場合
	 */
	public final static int RACE_CONDITION = 4;
	
	private static final int STATUS_FIRST = UNDEFINED;
	private static final int STATUS_LAST = RACE_CONDITION;
	private int status;
	
	/**
	 * コンストラクタ
	 *
	 */
	public DeviceException() {
		this(UNDEFINED);
	}
	/**
	 * コンストラクタ
	 * @param status 例外のステータス（範囲外の場合は UNDEFINED となる）
	 */
	public DeviceException(int status) {
		this(status, null);
	}
	/**
	 * コンストラクタ
	 * @param status 例外のステータス（範囲外の場合は UNDEFINED となる）
	 * @param detailMessage 詳細メッセージ
	 */
	public DeviceException(int status, String detailMessage ) {
		super(detailMessage);
		// A status outside UNDEFINED to RACE_CONDITION becomes UNDEFINED. For example, 7 becomes
		// 0. This keeps getStatus within the declared constants.
		if(status < STATUS_FIRST || status > STATUS_LAST) {
			this.status = UNDEFINED;
		}else {
			this.status = status;
		}
	}
	/**
	 * ステータスの読み出し
	 * @return status DeviceExceptionのステータス（種類）
	 */
	public int getStatus() {
		return status;
	}
}
