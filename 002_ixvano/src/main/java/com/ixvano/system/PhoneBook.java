/*
 * Reads phone book entries from native code as newline-separated text and turns each one into an
 * object holding names, readings, up to three phone numbers, up to three mail addresses and a
 * group. selectEntry and getEntry parse the same way: they split the reply on '\n', require at
 * least PHONEBOOK_ELEMENTS pieces, fill the fields by fixed position, and make a second native
 * call for the group name when the group id is nonzero. Each addEntry overload calls addEntry0 and
 * then hands a PhoneBookParam to addEntry1. The getters replace unset name, reading and group
 * fields with cached empty XStrings. The package-level getIdFromAddress and getIdFromNumber
 * reshape flat native id lists into pairs.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;

import java.util.Vector;

/**
 * The constructor is private, so instances come only from selectEntry and getEntry; fields stay
 * null until one of those parsers or a getter fills them.
 */
public final class PhoneBook implements PhoneBookConstants, MailConstants {
	
	// ID
    private int phoneBookId;
    
	// 名前
	private XString xName = null;
	
	// 姓
	private XString xFamilyName = null;
	
	// 名
	private XString xGivenName = null;

	// 読み
	private XString xKana = null;

	// 姓読み
	private XString xFamilyKana = null;

	// 名読み
	private XString xGivenKana = null;
	
	// 電話番号
    private XString[] xPhoneNumbers = null;

	// メール
	private XString[] xMailAddresses = null;

	// グループ
    private int groupId;
    /**
     * Stays null when the group id is UNKNOWN_GROUP or when the group lookup returns null;
     * getGroupName then substitutes an empty XString.
     */
    private XString xGroupName = null;

    // 関数番号
 	private static final int GET_PHONE_BOOK_ENTRY = 1;
	private static final int ADD_PHONE_BOOK_ENTRY = 2;

    /**
     * An unparsable group piece is also turned into 0, so such entries skip the group-name lookup
     * just like entries with no group.
     */
    private static final int UNKNOWN_GROUP = 0;	//  所属するためのグループがない

	// 各フィールド定数
    private final static int PHONEBOOK_ELEMENTS = 12;	//phonebookの項目数 = 12（ID, 名前、読み、電話番号, メールアドレス、グループID）
	/**
	 * Piece layout used by both parsers: 0 id, 1 and 2 family and given name, 3 and 4 their
	 * readings, 5 to 7 the phone slots, 8 to 10 the mail slots, 11 group id, which gives the count
	 * of 12.
	 */
	private final static int MAX_PHONE_NUMBERS = 3;
	private final static int MAX_MAIL_ADDRESSES = 3;
    /**
     * Only the mail-address getters compare phoneBookId with this value; the parsers store -1 only
     * when the native id piece itself reads -1.
     */
    private final static int NO_ENTRY = -1;

	//------------------------------------------------------------
	// コンストラクタ.
	//------------------------------------------------------------
    private PhoneBook() {}

	//------------------------------------------------------------
   	// 電話帳から選択されたエントリを取得する.
   	//------------------------------------------------------------
	public static PhoneBook selectEntry() throws InterruptedOperationException {

		// Built before the native call so the parse can fill it; it is dropped and null is
		// returned when nothing is selected or the reply has too few pieces.
		PhoneBook phoneBook = new PhoneBook();

		// 検索画面を表示
		byte[] selectEntry = selectEntry0();

		// 選択されたのがnullの場合はnullを返す
		if (selectEntry == null) {
			// ネイティブメソッド resume0 を実行する
			resume0();
			// Both normal exits after selectEntry0, this early return and the final return, call
			// resume0 first.
			return null;
		}

		// 選択されたのが存在した場合
		String OneSelectEntry = new String(selectEntry);

		// 分割した1行分の値
		String index;

		// 入力値を改行記号に従って分割し、Vectorに格納する(検索された情報なので1レコードしかない)
		int nindex;
		Vector selectEntryVector = new Vector();
		// Each '\n' ends one piece, and the text after the last one is always added as a final
		// piece, so "a\nb\n" gives ["a", "b", ""]: three pieces, and a trailing newline counts
		// toward PHONEBOOK_ELEMENTS.
		while (true) {
			nindex = OneSelectEntry.indexOf('\n');
			if (nindex < 0)
				break;
			index = OneSelectEntry.substring(0, nindex);
			selectEntryVector.addElement(index);
			OneSelectEntry = OneSelectEntry.substring(nindex + 1);
		}
		selectEntryVector.addElement(OneSelectEntry);

		// A reply with fewer than 12 pieces makes the method return null; pieces beyond index 11
		// are ignored.
		if (selectEntryVector.size() >= PHONEBOOK_ELEMENTS) {
			// ----- ID ------
			int id = 0;

			try {
				// An id piece that is not a decimal integer after trimming, for example an empty
				// piece, leaves the id at 0 instead of throwing.
				id = Integer.parseInt(selectEntryVector.elementAt(0).toString().trim());
			} catch (NumberFormatException e) {
				id = 0;
			}
			phoneBook.phoneBookId = id;
			
			// ----- 名前 ------
			// 名前（姓）
			phoneBook.xFamilyName = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xFamilyName, selectEntryVector.elementAt(1).toString().trim());
			// 名前（名）
			phoneBook.xGivenName = SystemPrivateXString.createXString();
	        SystemPrivateXString.saveXStringValue(phoneBook.xGivenName, selectEntryVector.elementAt(2).toString().trim());
			// 名前（フルネーム）
			String strName = selectEntryVector.elementAt(1).toString().trim() + selectEntryVector.elementAt(2).toString().trim();
			// The full name is the trimmed family and given names joined with no separator, e.g.
			// "Yamada" and "Taro" give "YamadaTaro".
			phoneBook.xName = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xName, strName);

			// ----- 読み ------
			// 読み（姓）
			phoneBook.xFamilyKana = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xFamilyKana, selectEntryVector.elementAt(3).toString().trim());
			// 読み（名）
			phoneBook.xGivenKana = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xGivenKana, selectEntryVector.elementAt(4).toString().trim());
			// 読み（フルネーム）
			String strKana = selectEntryVector.elementAt(3).toString().trim() + selectEntryVector.elementAt(4).toString().trim();
			// The full reading is built the same way as the full name, by joining the two trimmed
			// reading pieces directly.
			phoneBook.xKana = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xKana, strKana);

			// ----- 電話番号 ------
			// 検索した結果を各値に格納(3 個)
			XString[] retNumbers = new XString[MAX_PHONE_NUMBERS];
			// All three slots are wrapped even when empty, so the counting loop can call length()
			// on each without a null check.
			retNumbers[0] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retNumbers[0], selectEntryVector.elementAt(5).toString().trim());
	    	retNumbers[1] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retNumbers[1], selectEntryVector.elementAt(6).toString().trim());
        	retNumbers[2] = SystemPrivateXString.createXString();
        	SystemPrivateXString.saveXStringValue(retNumbers[2], selectEntryVector.elementAt(7).toString().trim());

			// 取得されたもののみの数を確認
			int count = 0;
			for (int j = 0; j < MAX_PHONE_NUMBERS; j++) {
	    		if (retNumbers[j].length() > 0) {
	        		count++;
	    		}
	    	}

			// PhoneBookクラスの電話番号に一度elementを削除し再生成
			if (phoneBook.xPhoneNumbers != null) {
				phoneBook.xPhoneNumbers = null;
			}

			// Keeps only the non-empty numbers, in their original order; e.g. pieces "090", "" and
			// "080" give count 2 and xPhoneNumbers ["090", "080"]. With count 0 the field stays
			// null, and getPhoneNumbers returns that null as is.
			if (count > 0) {
				phoneBook.xPhoneNumbers = new XString[count];
				int xindex = 0;
				for (int j = 0 ; j < MAX_PHONE_NUMBERS; j++) {
					if (retNumbers[j].length() > 0) {
						phoneBook.xPhoneNumbers[xindex] = retNumbers[j];
						xindex++;
					}
				}
			}

			// ----- メール ------
			// 検索した結果を各値に格納(3 個)
			XString[] retMails = new XString[MAX_MAIL_ADDRESSES];
			// Mail slots go through the same wrap, count and compact steps as the phone numbers,
			// so an entry with no addresses leaves xMailAddresses null.
			retMails[0] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retMails[0], selectEntryVector.elementAt(8).toString().trim());
	    	retMails[1] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retMails[1], selectEntryVector.elementAt(9).toString().trim());
	    	retMails[2] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retMails[2], selectEntryVector.elementAt(10).toString().trim());
			
			// 取得されたもののみの数を確認
			count = 0;
			for (int j = 0; j < MAX_MAIL_ADDRESSES; j++) {
	    		if (retMails[j].length() > 0) {
					count++;
				}
			}

			// PhoneBook クラスのメールアドレス格納値に一度 elementを削除し再生成
			if (phoneBook.xMailAddresses != null) {
				phoneBook.xMailAddresses = null;
			}

			if (count > 0) {
				phoneBook.xMailAddresses = new XString[count];
				int xindex = 0;
				for (int j = 0 ; j < MAX_MAIL_ADDRESSES; j++) {
					if (retMails[j].length() > 0) {
						phoneBook.xMailAddresses[xindex] = retMails[j];
						xindex++;
					}
				}
			}

			// ----- グループ ------
			// ID
			int parsedGroupId = 0;
			try {
				// Parsed like the entry id, so a blank or non-numeric group piece becomes
				// UNKNOWN_GROUP.
				parsedGroupId = Integer.parseInt(selectEntryVector.elementAt(11).toString().trim());
			} catch (NumberFormatException e) {
				parsedGroupId = 0;
			}
			phoneBook.groupId = parsedGroupId;

			// The group lookup receives the trimmed text of piece 11 rather than the parsed int,
			// so " 7" is sent as "7".
			if (phoneBook.groupId != UNKNOWN_GROUP) {

				// ネイティブメソッド getPhoneBookGroup0 を実行する
				byte[] getPhoneBookGroup = getPhoneBookGroup0(selectEntryVector.elementAt(11).toString().trim());

				if (getPhoneBookGroup != null) {
					String OneGroupEntry = new String(getPhoneBookGroup);
					int gindex;
					String gIndex;

					Vector getPhoneBookGroupVector = new Vector();

					// The group reply is split the same way, and its second piece is taken as the
					// group name, so the reply needs at least one '\n'.
					while (true) {
						gindex = OneGroupEntry.indexOf('\n');
						if (gindex < 0)
							break;
						gIndex = OneGroupEntry.substring(0, gindex);
						getPhoneBookGroupVector.addElement(gIndex);
						OneGroupEntry = OneGroupEntry.substring(gindex + 1);
					}
					getPhoneBookGroupVector.addElement(OneGroupEntry);
					phoneBook.xGroupName = SystemPrivateXString.createXString();
					SystemPrivateXString.saveXStringValue(phoneBook.xGroupName, getPhoneBookGroupVector.elementAt(1).toString().trim());
				}
				else {
					// A nonzero group id whose lookup returns null keeps the id and leaves the
					// name unset.
					phoneBook.xGroupName = null;
				}
			}
		} else {
			// Too few pieces are reported here as a null result; getEntry reports the same case as
			// an exception.
			phoneBook = null;
		}

		// ネイティブメソッド resume0 を実行する
		resume0();

		return phoneBook;

	}

	//------------------------------------------------------------
	// 電話帳登録情報を取得する
	//------------------------------------------------------------
    public static PhoneBook getEntry(int id) throws StoreException {
      	// Looks the entry up by id through getEntry0 and then parses it like selectEntry. Unlike
      	// selectEntry, it reports a null reply and a short reply as StoreException NOT_FOUND, and
      	// it never calls resume0.
      	PhoneBook phoneBook = new PhoneBook();

		// 電話帳IDからのgetEntry0
		String idString = new Integer(id).toString();
		// The id is passed as its decimal text, e.g. 42 as "42".
		byte[] getEntry = getEntry0(idString);

		// A null reply gets the same NOT_FOUND code as a reply with too few pieces.
		if (getEntry== null) throw new StoreException(StoreException.NOT_FOUND);

		String OneGetEntry = new String(getEntry);

		String index;
		int nindex;

		// 入力値を改行記号に従って分割し、Vector にいれる(検索された情報なので 1レコードしかない)
		Vector getEntryVector = new Vector();
		while (true) {
			nindex = OneGetEntry.indexOf('\n');
			if (nindex < 0)	break;
			index = OneGetEntry.substring(0, nindex);
			getEntryVector.addElement(index);
			OneGetEntry = OneGetEntry.substring(nindex + 1);
		}
		getEntryVector.addElement(OneGetEntry);

		if (getEntryVector.size() >= PHONEBOOK_ELEMENTS) {

			// ----- IDを表す行 -----
			int entryId = 0;

			try {
				entryId = Integer.parseInt(getEntryVector.elementAt(0).toString().trim());
			} catch (NumberFormatException e) {
				entryId = 0;
			}

			// The stored id comes from the reply, not from the argument, so an unparsable first
			// piece yields 0 even when a valid id was requested.
			phoneBook.phoneBookId = entryId;
			
			// ----- 名前を表す行 -----
			// 名前（姓）
			phoneBook.xFamilyName = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xFamilyName, getEntryVector.elementAt(1).toString().trim());
			// 名前（名）
			phoneBook.xGivenName = SystemPrivateXString.createXString();
	        SystemPrivateXString.saveXStringValue(phoneBook.xGivenName, getEntryVector.elementAt(2).toString().trim());
			// 名前（フルネーム）
			String name = getEntryVector.elementAt(1).toString().trim() + getEntryVector.elementAt(2).toString().trim();
			phoneBook.xName = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xName, name);

			// ----- 読みを表す行 -----
			// 読み（姓）
			phoneBook.xFamilyKana = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xFamilyKana, getEntryVector.elementAt(3).toString().trim());
			// 読み（名）
			phoneBook.xGivenKana = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xGivenKana, getEntryVector.elementAt(4).toString().trim());
			// 読み（フルネーム）
			String kana = getEntryVector.elementAt(3).toString().trim() + getEntryVector.elementAt(4).toString().trim();
			phoneBook.xKana = SystemPrivateXString.createXString();
			SystemPrivateXString.saveXStringValue(phoneBook.xKana, kana);

			// ----- 電話番号を表す行 -----
			// 検索した結果を各値に格納(3 個)
			XString[] retNumbers = new XString[MAX_PHONE_NUMBERS];
			retNumbers[0] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retNumbers[0], getEntryVector.elementAt(5).toString().trim());
	    	retNumbers[1] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retNumbers[1], getEntryVector.elementAt(6).toString().trim());
        	retNumbers[2] = SystemPrivateXString.createXString();
        	SystemPrivateXString.saveXStringValue(retNumbers[2], getEntryVector.elementAt(7).toString().trim());
			// 取得されたもののみの数を確認
			int count = 0;
			for (int i = 0; i < MAX_PHONE_NUMBERS; i++) {
	    		if (retNumbers[i].length() > 0) {
	        		count++;
	    		}
	    	}
			
			// PhoneBook クラスの電話番号格納値に一度 element を削除し再生成
			if (phoneBook.xPhoneNumbers != null) {
				phoneBook.xPhoneNumbers = null;
			}

			// Same compaction as in selectEntry: empty slots are dropped, and the field stays null
			// when all three are empty.
			if (count > 0) {
				phoneBook.xPhoneNumbers = new XString[count];
				int xindex = 0 ;
				for (int i = 0 ; i < MAX_PHONE_NUMBERS; i++){
					if (retNumbers[i].length() > 0) {
						phoneBook.xPhoneNumbers[xindex] = retNumbers[i];
						xindex++;
					}
				}
			}

			// ----- メールアドレスを表す行 -----
			// 検索した結果を各値に格納(3 個)
			XString[] retMails = new XString[MAX_MAIL_ADDRESSES];
			retMails[0] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retMails[0], getEntryVector.elementAt(8).toString().trim());
	    	retMails[1] = SystemPrivateXString.createXString();
	    	SystemPrivateXString.saveXStringValue(retMails[1], getEntryVector.elementAt(9).toString().trim());
   	    	retMails[2] = SystemPrivateXString.createXString();
   	    	SystemPrivateXString.saveXStringValue(retMails[2], getEntryVector.elementAt(10).toString().trim());

			// 取得されたもののみの数を確認
			count = 0 ;
			for (int i = 0; i < MAX_MAIL_ADDRESSES; i++) {
	    		if (retMails[i].length() > 0) {
	       			count++;
				}
			}

			// PhoneBook クラスのメールアドレス格納値に一度 elementを削除し再生成
			if (phoneBook.xMailAddresses != null) {
				phoneBook.xMailAddresses = null;
			}

			if (count > 0) {
				phoneBook.xMailAddresses = new XString[count];
				int xindex = 0 ;
				for (int i = 0 ; i < MAX_MAIL_ADDRESSES; i++){
					if (retMails[i].length() > 0) {
						phoneBook.xMailAddresses[xindex] = retMails[i];
						xindex++;
					}
				}
			}

			// ----- グループIDを表す行 -----
			int parsedGroupId = 0;
			try {
				parsedGroupId = Integer.parseInt(getEntryVector.elementAt(11).toString().trim());
			} catch (NumberFormatException e) {
				parsedGroupId = 0;
			}
			phoneBook.groupId = parsedGroupId;
			
			// Group handling matches selectEntry: id 0 skips the lookup, and a null lookup reply
			// leaves the name null.
			if (phoneBook.groupId != UNKNOWN_GROUP) {

				// ネイティブメソッド getPhoneBookGroup0 を実行する
				byte[] getPhoneBookGroup = getPhoneBookGroup0(getEntryVector.elementAt(11).toString().trim());

				if (getPhoneBookGroup != null) {
					String OneGroupEntry = new String(getPhoneBookGroup);
					int gindex;
					String gIndex;

					Vector getPhoneBookGroupVector = new Vector();

					while (true) {
						gindex = OneGroupEntry.indexOf('\n');
						if (gindex < 0)
							break;
						gIndex = OneGroupEntry.substring(0, gindex);
						getPhoneBookGroupVector.addElement(gIndex);
						OneGroupEntry = OneGroupEntry.substring(gindex + 1);
					}
					getPhoneBookGroupVector.addElement(OneGroupEntry);
					phoneBook.xGroupName = SystemPrivateXString.createXString();
      				SystemPrivateXString.saveXStringValue(phoneBook.xGroupName, getPhoneBookGroupVector.elementAt(1).toString().trim());
				}
				else {
					phoneBook.xGroupName = null;
				}
			}
		} else {
			 // Reaching here means the reply decoded to fewer than 12 pieces.
			 throw new StoreException(StoreException.NOT_FOUND);
		}
		return phoneBook;
    }

	//------------------------------------------------------------
	// グループ名を指定して電話帳登録を行う
	//------------------------------------------------------------
	public static int[] addEntry(String name, String kana, String[] phoneNumbers,
									  String[] mailAddresses, String groupName)
									  	throws InterruptedOperationException {

		// ネイティブメソッド addEntry0 を実行する
		addEntry0();

		// addEntry0 runs before the parameter object is built, and the array from addEntry1 is
		// returned unchanged.
		return addEntry1(new PhoneBookParam(name, kana, phoneNumbers, mailAddresses, groupName));
	}

	//------------------------------------------------------------
   	// グループIDを指定して電話帳登録を行う.
   	//------------------------------------------------------------
	public static int[] addEntry(String name, String kana, String[] phoneNumbers,
							  String[] mailAddresses, int groupId)
							  throws InterruptedOperationException, StoreException {

	    // ネイティブメソッド addEntry0 を実行する
		addEntry0();

		// Same sequence as the group-name overload; only the PhoneBookParam constructor that
		// receives the group differs.
		return addEntry1(new PhoneBookParam(name, kana, phoneNumbers, mailAddresses, groupId));
	}

	//------------------------------------------------------------
	// PhoneBookParam を指定して電話帳登録を行う.
	//------------------------------------------------------------
	public static int[] addEntry(PhoneBookParam phoneBookParam)
									throws InterruptedOperationException, StoreException {

	    // ネイティブメソッド addEntry0 を実行する
	    addEntry0();

		// This null check comes after addEntry0, so addEntry0 has already run when a null
		// parameter raises NullPointerException.
		if(phoneBookParam == null) throw new NullPointerException();

		return addEntry1(phoneBookParam);
	}

	//------------------------------------------------------------
   	// 電話帳IDを返す.
   	//------------------------------------------------------------
	public int getId() {
		// Returns the id parsed from the reply, 0 when that piece was not numeric.
		return phoneBookId;
	}
	
	//------------------------------------------------------------
	// 保持しているフルネームをそのまま返す.
	//------------------------------------------------------------
	public XString getName() {

		// 名前(フルネーム)が未設定の場合
		if (xName == null) {
			// 名前が未設定の時は、空文字を返す
        	String strName = "";
			// The empty XString is cached in xName, so later calls return that same object instead
			// of creating a new one.
			xName = SystemPrivateXString.createXString();
	        SystemPrivateXString.saveXStringValue(xName, strName);
        }

		return xName;
	}

	//------------------------------------------------------------
	// 姓または名を取得する.
	//------------------------------------------------------------
	public XString getName(int part) {

		// 名前(姓)
		if (part == PART_FAMILY) {
			// A part other than PART_FAMILY or PART_GIVEN throws IllegalArgumentException. An
			// unset value is cached as an empty XString, as getName does.
			if (xFamilyName == null) {
				// 名前（姓）が未設定の時は、空文字を返す
				String strName = "";
				xFamilyName = SystemPrivateXString.createXString();
			    SystemPrivateXString.saveXStringValue(xFamilyName, strName);
			}
			return xFamilyName;
		}

		// 名前（名）
		else if (part == PART_GIVEN) {
			if (xGivenName == null) {
				// 名前（名）が未設定の時は、空文字を返す
				String strName = "";
				xGivenName = SystemPrivateXString.createXString();
				SystemPrivateXString.saveXStringValue(xGivenName, strName);
			}
			return xGivenName;
		}
		else {
			// 引数partが両方でない場合
			throw new IllegalArgumentException("Invalid the specified part");
		}
	}
	
	//------------------------------------------------------------
	// 保持しているフルネームの読みをそのまま返す.
	//------------------------------------------------------------
	public XString getKana() {
		// Same lazy empty-value caching as getName, applied to the joined reading.
		if (xKana == null) {
			// 名前（読み）が未設定の時は、空文字を返す
        	String strKana = "";
			xKana = SystemPrivateXString.createXString();
	        SystemPrivateXString.saveXStringValue(xKana, strKana);
		}

		return xKana;
	}

	//------------------------------------------------------------
	// 姓または名の読みを取得する.
	//------------------------------------------------------------
	public XString getKana(int part) {

		// 名前読み（姓）
		if (part == PART_FAMILY) {
			// The readings follow the same part check and caching as getName(int).
			if (xFamilyKana == null) {
				// 名前（読み）が未設定の時は、空文字を返す
				String strKana = "";
				xFamilyKana = SystemPrivateXString.createXString();
			    SystemPrivateXString.saveXStringValue(xFamilyKana, strKana);
			}

			return xFamilyKana;
		}

		// 名前読み（名）
		else if (part == PART_GIVEN) {
			if (xGivenKana == null) {
				// 名前（読み）が未設定の時は、空文字を返す
				String strKana = "";
				xGivenKana = SystemPrivateXString.createXString();
	   		    SystemPrivateXString.saveXStringValue(xGivenKana, strKana);
			}
			return xGivenKana;
		}
		else {
			// 引数partが両方以外の場合
			throw new IllegalArgumentException("Invalid the specified part");
		}
	}
	
	//------------------------------------------------------------
	// 保持している電話番号のリストをそのまま返す.
	//------------------------------------------------------------
	public XString[] getPhoneNumbers() {

		// nullチェック. 空ならnullを返す
        if (xPhoneNumbers == null) return null;
        // Returns the internal array itself, holding one to three non-empty numbers after a parse,
        // or null when none were present.
        return xPhoneNumbers;

	}

	//------------------------------------------------------------
	// 指定位置に保持している電話番号を返す.
	//------------------------------------------------------------
	public XString getPhoneNumber(int index) {
		// No numbers, a null slot and an empty slot all raise ArrayIndexOutOfBoundsException; an
		// index outside the array raises the same exception from the array access.
		if (xPhoneNumbers == null) throw new ArrayIndexOutOfBoundsException();
    	else if (xPhoneNumbers[index] == null) throw new ArrayIndexOutOfBoundsException();
		else if (xPhoneNumbers[index].length() == 0) throw new ArrayIndexOutOfBoundsException();

		return xPhoneNumbers[index];
	}

	//------------------------------------------------------------
	// 保持しているメールアドレスを、そのまま、または@の前後に分けて配列で返す.
	//------------------------------------------------------------
	public XString[] getMailAddresses(int part) {

		// These three null returns happen before part is checked, so an invalid part goes
		// unreported in those cases.
		if (phoneBookId == NO_ENTRY) return null;
		if (xMailAddresses == null) return null;
		if (xMailAddresses.length == 0) return null;

		String strWork;
		// The result has the same length as xMailAddresses, and slots that are skipped leave null
		// elements at its end.
		XString xWork[] = new XString[xMailAddresses.length];
		int nindex, xindex, xCount;

		// メールアドレスをそのまま返す場合
		if(part == ADDRESS_FULL) {
			// part 0 returns the internal array itself, not a copy.
			return xMailAddresses;
		}
		else if(part == ADDRESS_USER) {
			// @の前を返す
			xindex = 0;
			xCount = 0;
			// xCount is the next write position. A null or empty source slot decrements it, and
			// the shared increment at the bottom restores it, so no gap is left. E.g. sources
			// "a@x", "", "b@y" give ["a", "b", null].
			while (xindex < xMailAddresses.length) {
				if(xMailAddresses[xindex] == null) {
					xCount--;
				}
				else {
					strWork = SystemPrivateXString.loadXStringValue(xMailAddresses[xindex]);
					if (strWork.length() > 0) {
						// indexOf finds the first '@', so "a@b@c" yields "a", and an address with
						// no '@' is copied whole.
						nindex = strWork.indexOf('@');
						xWork[xCount] = SystemPrivateXString.createXString();

						if (nindex >= 0) {
							// @前
							String strBefore = strWork.substring(0, nindex);
		        		    SystemPrivateXString.saveXStringValue(xWork[xCount], strBefore);
						}
						else {
						    SystemPrivateXString.saveXStringValue(xWork[xCount], strWork);
						}
					}
					else {
						xCount--;
					}
				}
				xindex++;
				xCount++;
			}

			// Unlike ADDRESS_FULL, this array is newly built each call, and callers must allow for
			// its null tail.
			return xWork;
		}
		else if(part == ADDRESS_DOMAIN) {
			// @の後ろを返す

			// 初期化
			xindex = 0;
			xCount = 0;

			//最大数回ループ
			while(xindex < xMailAddresses.length) {

				// null/空値確認
				if(xMailAddresses[xindex] == null) {
					xCount--;
				}
				else {
					// 値があるときのみ、メールアドレスを展開
					strWork = SystemPrivateXString.loadXStringValue(xMailAddresses[xindex]);
					if (strWork.length() > 0) {
						// @の位置を取得
						nindex = strWork.indexOf('@');
                     					
						// XString 値生成
						xWork[xCount] = SystemPrivateXString.createXString();
						if (nindex >= 0) {
							// @後
							String strAfter = strWork.substring(nindex + 1);

		            		// XString 値代入
							SystemPrivateXString.saveXStringValue(xWork[xCount], strAfter);
						}
						else {
							SystemPrivateXString.saveXStringValue(xWork[xCount], strWork);
						}
					}
					else {
						xCount--;
					}
				}

				xindex++;
				xCount++;
			}

			return xWork;
		}
		else {
			// 引数partが3つのいずれでもない場合
			throw new IllegalArgumentException("Invalid the specified part");
		}
	}

	//------------------------------------------------------------
	// 保持しているメールアドレスを、そのまま、または@の前後に分けて取得する.
	//------------------------------------------------------------
	public XString getMailAddress(int index, int part) {
		
		// An id of -1 yields null before the index or part is checked.
		if (phoneBookId == NO_ENTRY) return null;

		// MailAddress xMailAddresses nullの場合はindex例外
		if (xMailAddresses == null) throw new ArrayIndexOutOfBoundsException();
		// A null array, a null slot or an empty slot all raise ArrayIndexOutOfBoundsException
		// before part is examined.
		if (xMailAddresses[index] == null) throw new ArrayIndexOutOfBoundsException();
		if (xMailAddresses[index].length() == 0) throw new ArrayIndexOutOfBoundsException();

		// メールアドレスを、そのまま返す
		if(part == ADDRESS_FULL) {
			return xMailAddresses[index];
		}
		// @の前を返す場合
		else if(part == ADDRESS_USER) {
			// 値を1つ分だけ取得
			String strWork = SystemPrivateXString.loadXStringValue(xMailAddresses[index]);
			if(strWork.length() == 0) throw new ArrayIndexOutOfBoundsException();

			// @の位置を取得
			int nindex = strWork.indexOf('@');
			XString xWork;
			// With an '@', a new XString holds the text before it; without one, the stored XString
			// itself is returned.
			if (nindex >= 0) {
				String strBefore = strWork.substring(0, nindex);

        		xWork = SystemPrivateXString.createXString();
        		SystemPrivateXString.saveXStringValue(xWork, strBefore);

				return xWork;
			}
			else {
				// With no '@', ADDRESS_USER and ADDRESS_DOMAIN both return the whole stored
				// address object.
				return xMailAddresses[index];
			}
		}
		else if(part == ADDRESS_DOMAIN) {
			// @の後ろを返す

			// 値を1つ分だけ取得
			String strWork = SystemPrivateXString.loadXStringValue(xMailAddresses[index]);
			if (strWork.length() == 0) throw new ArrayIndexOutOfBoundsException();

			// @の位置を取得
			int nindex = strWork.indexOf('@');
			XString xWork;
			if (nindex >= 0) {
				String strAfter = strWork.substring(nindex + 1);

        		xWork = SystemPrivateXString.createXString();
        		SystemPrivateXString.saveXStringValue(xWork, strAfter);

				return xWork;
			}
			else {
				return xMailAddresses[index];
			}
		}
		else {
			// 引数partが3つのいずれでもない場合
			throw new IllegalArgumentException("Invalid the specified part");
		}
	}

	//------------------------------------------------------------
   	// 所属しているグループのIDを返す.
   	//------------------------------------------------------------
	public int getGroupId() {
		// Returns 0 both for an entry with no group and for an unparsable group piece.
		return groupId;
	}

	//------------------------------------------------------------
	// 所属しているグループの名前を返す.
	//------------------------------------------------------------
	public XString getGroupName() {

		// groupName が未設定の時空文字を返す
		if (xGroupName == null) {
			String strGroup = "";
			xGroupName = SystemPrivateXString.createXString();
	        SystemPrivateXString.saveXStringValue(xGroupName, strGroup);
		}

		// Unset names are cached as an empty XString, so callers never receive null here.
		return xGroupName;
	}

	/**
	 * Package-level lookup of the entries that hold a given mail address. The native result is
	 * read two values at a time into rows; e.g. [5, 1, 9, 2] becomes {{5, 1}, {9, 2}}. A null
	 * result is passed on as null.
	 */
	static int[][] getIdFromAddress(String addr) {

		//指定されたアドレスが null の場合は NullPointerException 例外をスローする
		if( addr == null ){
			throw new NullPointerException();
		}

		/**
	      * 複数のアドレスが登録されている場合は、全ての ID が配列に含まれる
	  	  * 存在しない場合は null を返す
	  	  */
	    int[][] ids;
        // The address is encoded with the platform default charset before being handed to native
        // code.
        int[] phoneBookId = getIdFromAddress0(addr.getBytes());
        if (phoneBookId == null) {
        	/* 存在しない場合、NULLを返す */
			 ids = null;
		}
		else {
			// length/2 rounds down, so a lone final value of an odd-length result is not copied.
			ids = new int[phoneBookId.length/2][2];
			for( int i=0; i < phoneBookId.length/2; i++ ){
				/* 配列に代入する */
		    	ids[i][0] = phoneBookId[i*2];
		    	ids[i][1] = phoneBookId[i*2+1];
			}
		}
		return ids;
	}

	/**
	 * Pairs the native result exactly as getIdFromAddress does, but the lookup key is a phone
	 * number.
	 */
	static int[][] getIdFromNumber(String num) {

		//指定された電話番号が null の場合は NullPointerException 例外をスローする
		if( num == null ){
			throw new NullPointerException();
		}

	    int[][] ids;

	    /* ID を取得する */
        int[] phoneBookId = getIdFromNumber0(num.getBytes());
        if (phoneBookId == null) {
			 /* 存在しない場合、NULLを返す */
			 ids = null;
		}
		else {
			/* 複数の電話番号が登録されている場合は、全ての ID が配列に含まれる */
			ids = new int[phoneBookId.length/2][2];
			for( int i=0; i<phoneBookId.length/2; i++ ){
				/*　指定した番号を持つエントリが複数存在する場合はそれらのすべてが配列に含まれる */
		    	ids[i][0] = phoneBookId[i*2];
		    	ids[i][1] = phoneBookId[i*2+1];
			}
		}

	    return ids;
	}

	//------------------------------------------------------------
  	// ネイティブメソッド.
  	//------------------------------------------------------------
    private static native int[] getIdFromAddress0(byte[] addr);

    private static native int[] getIdFromNumber0(byte[] num);

	private static native void suspend0();

	private static native void resume0();

	/**
	 * Callers treat a null reply as no selection and decode other replies with the default charset
	 * as newline-separated pieces.
	 */
	private static native byte[] selectEntry0();

	private static native byte[] getEntry0(String id);

	private static native byte[] getPhoneBookGroup0(String id);

	private static native void addEntry0();

	private static native int[] addEntry1( PhoneBookParam phoneBookParam);
}
