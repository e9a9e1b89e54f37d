/*
 * Reads the last outgoing or incoming call from native code and exposes it as a CallRecord.
 * getLastRecord splits the native text into lines, checks the date line with getCalendar, and
 * stores the date, success flag, photo text and phone number. getDateString later parses the
 * stored date again and formats it through DateStringGenerator, while getPhoneBookID looks the
 * number up in PhoneBook on first use. The constructor is private, so records are built only
 * inside this class.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;

import java.util.Calendar;
import java.util.Vector;

/**
 * <p>
 * アプリケーションに対し、発信通話または着信通話に関する最終的な履歴を取得することを許可します。 発信または着信についてはクラスフィールドで指定します。
 * </p>
 */
public final class CallRecord {

  /**
   * 発信
   */
  public static final int CALL_OUT = 1;
  /**
   * 着信
   */
  public static final int CALL_IN = 0;

  private static final int GET_CALL_RECORD = 1;

  /**
   * Minimum number of newline-separated lines the native record must hold: date, success flag,
   * photo and phone number in that order; lines after the fourth are ignored.
   */
  private static final int CALLRECORD_ELEMENTS = 4;
  /**
   * Raw date text as received, in the form yyyy/MM/dd HH:mm; it is parsed again on every
   * getDateString call.
   */
  private XString xDate = null;
  private boolean success = false;
  private XString xPhoto = null;
  private XString xTel = null;
  private int[][] phoneBookIds = null;

  private CallRecord() {
    super();

  }

  /**
   * 最終発信・着信の履歴を取得します。
   * 
   * @param type 発信通話の場合は {@link CallRecord#CALL_OUT}、着信通話の場合は{@link CallRecord#CALL_IN}
   * @return 通話結果。通話情報がない場合は<code>null</code>。
   * @throws IllegalArgumentException<br>
   *           type が{@link CallRecord#CALL_OUT}{@link CallRecord#CALL_IN}以外の値である場合
   */
  public static CallRecord getLastRecord(int type) {
    if (type != CALL_IN && type != CALL_OUT) {
      throw new IllegalArgumentException("Invalid call type");
    }
    // 最終履歴を取得
    byte[] result = getLastRecord0(type);
    CallRecord callRecord = new CallRecord();
    Vector callVector = new Vector();

    String tmp;
    int idx;

    // A null native result means no call is recorded, so no CallRecord is returned.
    if (result == null) return null;

    tmp = new String(result);
    // Splits on every newline and then adds the text after the last one, so "a\nb\nc\nd" gives
    // four entries and a trailing newline adds an empty entry.
    while ((idx = tmp.indexOf('\n')) >= 0) {
      callVector.addElement(tmp.substring(0, idx));
      tmp = tmp.substring(idx + 1);
    }
    callVector.addElement(tmp);

    // 4要素に満たない場合はnullを返す
    if (callVector.size() >= CALLRECORD_ELEMENTS) {
      tmp = callVector.elementAt(0).toString();
      try {
        // Only validates the date line; the parsed Calendar is discarded, and an unparsable date
        // makes the whole record null.
        getCalendar(tmp);
      } catch (IllegalArgumentException e) {
        return null;
      }

      callRecord.xDate = SystemPrivateXString.createXString();
      SystemPrivateXString.saveXStringValue(callRecord.xDate, tmp);
      
      // Any value other than "true" after trimming, including "TRUE", counts as a failed call.
      if (callVector.elementAt(1).toString().trim().equals("true")){
        callRecord.success = true;
      } else {
        callRecord.success = false;
      }
      callRecord.xPhoto = SystemPrivateXString.createXString();
      SystemPrivateXString.saveXStringValue(callRecord.xPhoto, callVector.elementAt(2).toString().trim());

      callRecord.xTel = SystemPrivateXString.createXString();
      SystemPrivateXString.saveXStringValue(callRecord.xTel, callVector.elementAt(3).toString().trim());

    } else {
      callRecord = null;
    }
    return callRecord;

  }

  /**
   * 電話帳のデータベースから該当電話番号の登録データのIDを取得します。
   * 
   * @return 対応する電話帳データのID。対応する電話帳がない場合は<code>null</code>。
   */
  public int[][] getPhoneBookID() {
    // The phone book lookup result is cached in this.phoneBookIds. A lookup that returns null is not cached,
    // so the next call repeats the lookup.
    int[][] ids = null;
    if (this.phoneBookIds == null) {
      String tel;
      tel = SystemPrivateXString.loadXStringValue(xTel);
      if (tel != null) {
        ids = PhoneBook.getIdFromNumber(tel);
        this.phoneBookIds = ids;
      }
    } else {
      ids = this.phoneBookIds;
    }
    return ids;

  }

  /**
   * 電話番号を取得します。
   * 
   * @return 電話番号
   */
  public XString getPhoneNumber() {
    // Returns a new empty XString rather than null when no number is stored.
    if (xTel == null) {
      String tel = "";
      XString t = SystemPrivateXString.createXString();
      SystemPrivateXString.saveXStringValue(t, tel);
      return t;
    }
    return xTel;
  }

  /**
   * 着信・発信時刻を文字列で取得します。
   * 
   * @param strPattern 取得する時間文字列の形式
   * @return パターンにより整形された着信・発信時刻
   * @throws IllegalArgumentException
   *           <ul>
   *           <li>パターンが不正である場合</li>
   *           <li>日付・時刻が取得できなかった場合</li>
   *           </ul>
   * @throws NullPointerException strPattern が null の場合
   */
  public XString getDateString(String strPattern) {
    // The null check comes first, so a null pattern throws even when no date is stored.
    if (strPattern == null) {
      throw new NullPointerException();
    }

    String tmpStr;
    XString xanswer = null;
    Calendar callDate;

    if (xDate == null) {
      return null;
    }

    tmpStr = SystemPrivateXString.loadXStringValue(xDate);

    if (tmpStr == null) {
      return null;
    }

    String answer = null;
    xanswer = SystemPrivateXString.createXString();

    try {
      callDate = getCalendar(tmpStr);
    } catch (IllegalArgumentException e) {
      throw e;
    }

    // DateStringGenerator returns null for an empty pattern, one without an ASCII letter, one with
    // an unknown letter or one with an unclosed backquote; that null becomes
    // IllegalArgumentException here.
    answer = DateStringGenerator.getDateString(callDate, strPattern);

    if (answer == null) {
      throw new IllegalArgumentException();
    } else {
      SystemPrivateXString.saveXStringValue(xanswer, answer);
    }

    return xanswer;
  }

  /**
   * 通話が成功・失敗したかどうか。
   * 
   * @return 成功・失敗通知(true: 成功、false: 失敗)
   */
  public Boolean isSucceeded() {
    return new Boolean(success);
  }
  
  // "yyyy/MM/dd HH:mm" 形式の文字列を Calendar に変換する
  private static Calendar getCalendar(String dateText) {
    // Starts from the current time, so seconds and milliseconds keep their current values; only
    // year, month, day, hour and minute are set.
    Calendar calendar = Calendar.getInstance();
    int idx = 0, idx2 = 0;

    if (dateText == null) {
      throw new IllegalArgumentException();
    }
    // A missing separator makes indexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException; that and a non-numeric field both surface as
    // IllegalArgumentException.
    try {
      // Get year
      idx = dateText.indexOf("/");
      calendar.set(Calendar.YEAR, Integer.parseInt(dateText.substring(
          0, idx)));
      // Get month
      idx2 = idx + 1;
      idx = dateText.indexOf("/", idx2);
      // Calendar months start at 0, so a month field of 3 is stored as 2.
      calendar.set(Calendar.MONTH, Integer.parseInt(dateText.substring(idx2, idx)) - 1);
      // Get day
      idx2 = idx + 1;
      idx = dateText.indexOf(" ", idx2);
      calendar.set(Calendar.DATE, Integer.parseInt(dateText.substring(idx2, idx)));
      // Get hour of day
      idx2 = idx + 1;
      idx = dateText.indexOf(":", idx2);
      calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateText.substring(idx2, idx)));
      // Get minute
      calendar.set(Calendar.MINUTE, Integer.parseInt(dateText.substring(idx + 1).trim()));
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid pattern format");
    } catch (StringIndexOutOfBoundsException e) {
      throw new IllegalArgumentException("Invalid pattern format");
    }
    return calendar;
  }

  private static native byte[] getLastRecord0(int type);

  private static native byte[] getPhoneBookID0(String tel);

}
