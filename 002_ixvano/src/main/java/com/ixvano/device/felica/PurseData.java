package com.ixvano.device.felica;

/**
 * 電子マネーデータを保持する抽象クラスです。
 */
public abstract class PurseData extends FelicaData {

	// 金額データ（最大0xFFFFFFFF）
	private long purseData = 0;
	// キャッシュバックデータ（最大0xFFFFFFFF）
	private long cashbackData = 0;
	// 減額データ（最大0xFFFFFFFF）
	private long decrementData = 0;
	// 電子マネーデータ（6バイト）
	private byte[] userData = new byte[6];
	// 実行IDレスポンスデータ
	private int execID = 0;

	/**
	 * 実行IDレスポンスデータを得ます。
	 * 
	 * @return 実行IDレスポンスデータ
	 */
	public int getExecID() {
		return execID;
	}

	/**
	 * 実行ID実行IDレスポンスデータをセットします。
	 * 
	 * @param execID
	 *            実行ID実行IDレスポンスデータ
	 * @throws IllegalArgumentException
	 *             実行IDレスポンスデータが不正な場合
	 */
	public void setExecID(int execID) {
		// Only values 0 through 0xFFFF are accepted, so the ID always fits in two unsigned bytes;
		// 0x10000 or any negative value throws.
		if (execID < 0 || execID > 0xFFFF) {
			throw new IllegalArgumentException("Invalid execution ID");
		}
		this.execID = execID;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param idkind
	 *            IDm またはPMm
	 */
	PurseData(int idkind) {
		super(idkind);
	}

	/**
	 * 金額データを得ます。
	 * 
	 * @return 金額データ
	 */
	protected long getPurseData() {
		return purseData;
	}

	/**
	 * 金額データを設定します。
	 * 
	 * @param purseData
	 *            金額データ
	 * 
	 * @throws IllegalArgumentException
	 *             値が負の場合、または値が0xFFFFFFFFより大きい場合
	 */
	protected void setPurseData(long purseData) {
		// The field is a long, but only the unsigned 32-bit range is allowed: 0xFFFFFFFFL
		// (4294967295) passes and 0x100000000L throws. The same range applies to the decrement and
		// cashback values.
		if (purseData < 0 || purseData > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("Invalid purse value");
		}
		this.purseData = purseData;
	}

	/**
	 * 残高合計額（減額データ）を設定します。
	 * 
	 * @param decrementData
	 *            残高合計額
	 * @throws IllegalArgumentException
	 *             値が負の場合、または値が0xFFFFFFFFより大きい場合
	 */
	protected void setDecrementData(long decrementData) {
		if (decrementData < 0 || decrementData > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("Invalid decrement value");
		}
		this.decrementData = decrementData;
	}

	/**
	 * 減額データを得ます。
	 * 
	 * @return 減額データ
	 */
	protected long getDecrementData() {
		return decrementData;
	}

	/**
	 * キャッシュバック額を得ます。
	 * 
	 * @return キャッシュバック額
	 */
	protected long getCashbackData() {
		return cashbackData;
	}

	/**
	 * 追加発行金額（キャッシュバック額）を設定します。
	 * 
	 * @param cashbackData
	 *            追加発行金額・キャッシュバック額
	 * @throws IllegalArgumentException
	 *             値が負の場合、または値が0xFFFFFFFFより大きい場合
	 */
	protected void setCashbackData(long cashbackData) {
		if (cashbackData < 0 || cashbackData > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("Invalid cash back value");
		}
		this.cashbackData = cashbackData;
	}

	/**
	 * 電子マネーデータを得ます。
	 * 
	 * @return 電子マネーデータ
	 */
	protected byte[] getUserData() {
		// The internal 6-byte array itself is returned, so changes the caller makes to it show up
		// in this object.
		return userData;
	}

	/**
	 * 電子マネーデータを設定します。
	 * 
	 * @param userData
	 *            電子マネーデータ
	 * @throws NullPointerException
	 *             引数がnullの場合
	 */
	protected void setUserData(byte[] userData) {
		if (userData == null) {
			throw new NullPointerException();
		}

		// まずはゼロクリア
		for (int i = 0; i < 6; i++) {
			this.userData[i] = 0;
		}

		// 引数のデータ長が6以上の場合は6バイトだけコピーする
		// 引数のデータ長が6未満の場合は指定されたバイト数だけコピーする
		System.arraycopy(userData, 0, this.userData, 0,
				userData.length < 6 ? userData.length : 6);
	}

}
