/*
 * Reads a phone book group from native code, either chosen by the user through selectEntry or
 * looked up by id through getEntry, and registers new groups by name. Both readers decode the
 * native bytes with the default charset, split them on '\n', and need at least two pieces: the id,
 * which becomes 0 when it is not numeric, and the trimmed name. selectEntry returns null for no
 * selection or too little data and calls resume0 on both exits, while getEntry reports those same
 * cases as StoreException NOT_FOUND.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;
import com.ixvano.ui.IApplication;

import java.util.Vector;

public final class PhoneBookGroup {

	// ID
    private int id;

	// グループ名
	private byte name[] = null;
	/**
	 * Filled by the parsers; if still null, getName fills it with a cached empty XString.
	 */
	private XString xName = null;

    // 関数番号
    private static final int GET_PHONE_BOOK_ENTRY = 1;
    private static final int ADD_PHONE_BOOK_ENTRY = 2;

    // 各フィールド定数
    private final  static int PHONE_BOOK_GROUP_ELEMENTS = 2;	//phonebook の項目数 = 2（ID, 名前）

    //------------------------------------------------------------
	// コンストラクタ.
	//------------------------------------------------------------
    private PhoneBookGroup() {}

	//------------------------------------------------------------
   	// 電話帳から選択されたグループを取得する.
   	//------------------------------------------------------------
	public static PhoneBookGroup selectEntry() throws InterruptedOperationException {

		PhoneBookGroup phoneBookGroup = new PhoneBookGroup();

		// 検索画面を表示
		byte[] selectEntry = selectEntry0();

		// 選択されたのがnullの場合はnullを返す
		if (selectEntry == null) {
			// ネイティブメソッド resume0 を実行する
			resume0();
			// resume0 runs on this early return as well as before the final return.
			return null;
		}

		// 選択されたのが存在した場合
		String OneSelectEntry = new String(selectEntry);

		// 分割した1行分の値
		String index;

		// String型OneSelectEntryを改行記号'\n'毎に分割し、選択された情報をVectorに格納する(検索された情報なので1レコードしかない)
		int nindex;
		Vector selectEntryVector = new Vector();
		// Same split as PhoneBook: "3\nFriends" gives two pieces, and a trailing '\n' adds an
		// empty third piece that is ignored.
		while (true) {
			nindex = OneSelectEntry.indexOf('\n');

			if (nindex < 0)
				break;
			index = OneSelectEntry.substring(0, nindex);
			selectEntryVector.addElement(index);
			OneSelectEntry = OneSelectEntry.substring(nindex + 1);
		}
		selectEntryVector.addElement(OneSelectEntry);

		// Fewer than two pieces yields null; pieces after the name are ignored.
		if (selectEntryVector.size() >= PHONE_BOOK_GROUP_ELEMENTS) {
			// 各値をグループクラスにセットする
			int parsedId = 0;
			try {
				parsedId = Integer.parseInt(selectEntryVector.elementAt(0).toString().trim());
			} catch (NumberFormatException e) {
				parsedId = 0;
			}
			phoneBookGroup.id = parsedId;

			// 名前
			phoneBookGroup.xName = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBookGroup.xName,selectEntryVector.elementAt(1).toString().trim());
		} else {
			phoneBookGroup = null;
		}

		// ネイティブメソッド resume0 を実行する
		resume0();

		return phoneBookGroup;
	}

	//------------------------------------------------------------
	// 電話帳登録グループ情報を取得する
	//------------------------------------------------------------
    public static PhoneBookGroup getEntry(int id) throws StoreException {

   		PhoneBookGroup phoneBookGroup = new PhoneBookGroup();

	    // ネイティブメソッド getEntry0 を実行する
		String idString = Integer.toString(id);
		// The id is sent as its decimal text, e.g. 7 as "7".
		byte[] getEntry = getEntry0(idString);

		if (getEntry== null) throw new StoreException(StoreException.NOT_FOUND);

		String OneGetEntry = new String(getEntry);

		String index;
		int nindex;

		Vector getEntryVector = new Vector();
		while (true) {
			nindex = OneGetEntry.indexOf('\n');
			if (nindex < 0)	break;
			index = OneGetEntry.substring(0, nindex);
			getEntryVector.addElement(index);
			OneGetEntry = OneGetEntry.substring(nindex + 1);
		}
		getEntryVector.addElement(OneGetEntry);

		if (getEntryVector.size() >= PHONE_BOOK_GROUP_ELEMENTS) {
			// 各値をグループクラスにセットする

			// ID
			int parsedId = 0;
			try {
				parsedId = Integer.parseInt(getEntryVector.elementAt(0).toString().trim());
			} catch (NumberFormatException e) {
				parsedId = 0;
			}
			phoneBookGroup.id = parsedId;

			// 名前
			phoneBookGroup.xName = SystemPrivateXString.createXString();
   			SystemPrivateXString.saveXStringValue(phoneBookGroup.xName, getEntryVector.elementAt(1).toString().trim());
		} else {
			// A short reply gets the same NOT_FOUND code as a null reply.
			throw new StoreException(StoreException.NOT_FOUND);
		}
   			
		return phoneBookGroup;
    }

	//------------------------------------------------------------
   	// 電話帳グループを登録する.
   	//------------------------------------------------------------
	public static int addEntry(String name) throws InterruptedOperationException {

		//---- 電話帳連携API実行可否チェック ----
   		// アプリ起動タイプが9の場合、IllegalStateException例外をスローする
   		if (IApplication.getCurrentApp().getLaunchType() == IApplication.LAUNCHED_AS_ILET) throw new com.ixvano.lang.IllegalStateException();

		// nameがnullの場合は格納しない

		byte[] nameBytes = null;
		// A null name reaches addEntry0 as a null byte array; any other name is encoded with the
		// platform default charset. The launch-type check runs first, so it throws before any
		// native call.
		if (name != null)
			nameBytes = name.getBytes();

			// ネイティブメソッド addEntry0 を実行する
		return addEntry0(nameBytes);
	}

	//------------------------------------------------------------
	// 保持しているIDを返す.
	//------------------------------------------------------------
	public int getId() {
		return id;
	}

	//------------------------------------------------------------
	// 保持している名前を返す.
	//------------------------------------------------------------
	public XString getName() {
		if (xName == null) {
			// 名前が未設定の時は、空文字を返す
			String strName = "";
			// The empty XString is cached, so repeated calls return the same object.
			xName = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(xName, strName);
        }
		return xName;
	}

	//------------------------------------------------------------
  	// ネイティブメソッド.
  	//------------------------------------------------------------
	private static native void resume0();

	private static native byte[] selectEntry0();

	private static native byte[] getEntry0(String id);

	private static native int addEntry0(byte[] name);
}
