/*
 * Reads the last received mail through a sequence of native calls and sends mail given plain
 * strings, an XString address or a MailDraft. getLastIncoming must call initializeLastMail before
 * the getLast* readers and disposeLastMail after them, and it resolves the sender to phone book
 * IDs before building a Mail. Each send overload first runs the native permission check and the
 * deactivation check. The two string overloads then validate their input through MailCommon, and
 * all three pass byte versions of address, subject, body and the current date string to sendMail.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;

/**
 * 最終着信メールの情報の取得と、メールの送信を行うAPIです。
 * 
 */
public final class MailAgent {
  private MailAgent() {
    super();
  }
  

  /**
   * 最終受信したメールを取得します。
   * 
   * @return 受信したメールの情報。取得できない場合は<code>null</code>
   * @see Mail
   */
  public static Mail getLastIncoming() {
    Mail mail;
    int[][] ids = null;

    String number = null;
    int initResult = 0;

    String from, to, date, subject;
    // パーミッションチェック
    checkPermission(MailCommon.getByteString("getLastIncoming"));

    try {
      // A nonzero result or any exception while loading means no mail is available; the loaded
      // state is released before null is returned.
      initResult = initializeLastMail();
      
      if (initResult != 0) {
        disposeLastMail();
        return null;
      }
    } catch (Exception e) {
      disposeLastMail();
      return null;
    }
    from = MailCommon.byteToString(getLastFrom());
    if (from != null) {
      // When the From header is "iMS" and the mail is a short mail, the sender number is taken
      // from the subject instead: it is the text before the fixed parenthesised marker at the end.
      if (from.trim().equals("iMS") && isShortMail()) {
        // ショートメールの場合は件名から送信元の電話番号を取り出す
        subject = MailCommon.byteToString(getLastSubject());
        if (subject != null && subject.endsWith("(\uff7c\uff6e\uff70\uff84\uff92\uff70\uff99)")) {
          number = subject.substring(0, subject.indexOf("(\uff7c\uff6e\uff70\uff84\uff92\uff70\uff99)"));
        }
      }
      // A number found in the subject is looked up as a phone number, and a blank one leaves ids
      // null; otherwise the trimmed From value is looked up as a mail address.
      if (number != null) {
        if (number.trim().length() != 0) {
          ids = PhoneBook.getIdFromNumber(number.trim());
        }
      } else {
        ids = PhoneBook.getIdFromAddress(from.trim());
      }
    }
    to = MailCommon.byteToString(getLastTo());
    // The subject is read again here because the short-mail branch reads it only for some mails.
    subject = MailCommon.byteToString(getLastSubject());
    date = MailCommon.byteToString(getLastDate());
    mail = new Mail(from, to, subject, date, ids);
    // The loaded mail is released only after every header has been read.
    disposeLastMail();
    return mail;
  }

  /**
   * 題名・宛先・本文を検査し、メールを送信します。<br>
   * 題名は30、本文は500を上限として検査し、題名に制御文字、本文に改行以外の制御文字を含む場合はエラーとします。
   * 
   * @param subject 題名
   * @param addresses 宛先(メールアドレスの配列)
   * @param body 本文
   * @return true : 成功 <br> false : 失敗
   * @throws IllegalArgumentException 引数がiモードメールの仕様に反する場合
   * @throws com.ixvano.lang.IllegalStateException 非活性化状態で呼ばれた場合
   */
  public static boolean send(String subject, String[] addresses, String body)
      throws MailException, InterruptedOperationException,
      StoreException {
    boolean result = false;
    // パーミッションチェック
    checkPermissionSend(MailCommon.getByteString("send"));
    
    // Deactivation is checked before any argument, so it takes precedence over argument errors.
    if (MailAgent.isDeactivated()) {
      throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
    }
    
    if (addresses != null) {
      for (int i = 0; i < addresses.length; i++) {
        // An empty address string is rejected, while a null array skips this loop and goes on to
        // the size and character checks.
        if (addresses[i].length() == 0) {
          throw new IllegalArgumentException("The args violate i-mode mail spec");
        }
      }
    }
    
    // The addresses are collected in a TokenizedVector and sent as the text returned by
    // toAddressString(0).
    TokenizedVector vAddr = new TokenizedVector(50);
    vAddr.setArray(addresses, 5);
          // The checks run in this order and the first failure throws; every failure carries the
          // same message, so the message does not tell which argument was wrong.
          if(!MailCommon.checkSize(subject, 30)) {
            throw new IllegalArgumentException("The args violate i-mode mail spec");
          }
          if(!MailCommon.checkSize(body, 500)) {
            throw new IllegalArgumentException("The args violate i-mode mail spec");
          }
          if(!MailCommon.checkCtlCharacters(subject, null)) {
            throw new IllegalArgumentException("The args violate i-mode mail spec");
          }
          if(!MailCommon.checkCtlCharacters(body, new char[]{'\n', '\r'})) {
            throw new IllegalArgumentException("The args violate i-mode mail spec");
          }
          
          // The send time comes from MailCommon.getNowDateString, so the date passed to sendMail
          // is the time of this call.
          result = sendMail(MailCommon.getByteString(vAddr.toAddressString(0)),
                            MailCommon.getByteString(subject),
                            MailCommon.getByteString(body),
                            MailCommon.getByteString(MailCommon.getNowDateString()));
    return result;
  }

  /**
   * 題名・宛先・本文を検査し、メールを送信します。<br>
   * 題名は30、本文は500、宛先は50を上限として検査し、宛先はASCII文字のみを許可します。
   * 
   * @param subject 題名
   * @param addresses 宛先
   * @param body 本文
   * @return true : 成功 <br> false : 失敗
   * @throws IllegalArgumentException 引数がiモードメールの仕様に反する場合
   * @throws com.ixvano.lang.IllegalStateException 非活性化状態で呼ばれた場合
   */
  public static boolean send(String subject, XString addresses, String body)
      throws MailException, InterruptedOperationException,
      StoreException {
    boolean result = false;
    String addr = null;
    
    // パーミッションチェック
    checkPermissionSend(MailCommon.getByteString("send"));
    
    if (MailAgent.isDeactivated()) {
      throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
    }
    if (addresses != null) {
      // addr stays null when addresses is null, and that null goes through the remaining checks
      // and on to getByteString.
      addr = SystemPrivateXString.loadXStringValue(addresses);
    }
    // The else-if chain stops at the first failing check, and every failure throws the same
    // message.
    if ((addresses != null) && (addr.length() == 0)) {
      throw new IllegalArgumentException("The args violate i-mode mail spec");
    }else if(!MailCommon.checkSize(subject, 30)) {
      throw new IllegalArgumentException("The args violate i-mode mail spec");
    }else if(!MailCommon.checkSize(body, 500)) {
      throw new IllegalArgumentException("The args violate i-mode mail spec");
    }else if(!MailCommon.checkSize(addr, 50)) {
      throw new IllegalArgumentException("The args violate i-mode mail spec");
    }else if(!MailCommon.checkCtlCharacters(subject, null)) {
      throw new IllegalArgumentException("The args violate i-mode mail spec");
    }else if(!MailCommon.checkCtlCharacters(body, new char[]{'\n', '\r'})) {
      throw new IllegalArgumentException("The args violate i-mode mail spec");
    }else if(!MailCommon.checkASCIICharacters(addr)) {
      throw new IllegalArgumentException("The args violate i-mode mail spec");
    }

    result = sendMail(MailCommon.getByteString(addr),
                      MailCommon.getByteString(subject),
                      MailCommon.getByteString(body),
                      MailCommon.getByteString(MailCommon.getNowDateString()));
   
    return result;
  }
  
  /**
   * 下書きの宛先・題名・本文からメールを送信します。
   * 
   * @param draft 送信するメールの下書き
   * @return true : 成功 <br> false : 失敗
   * @throws NullPointerException draft が null の場合
   * @throws com.ixvano.lang.IllegalStateException 非活性化状態で呼ばれた場合
   */
  public static boolean send(MailDraft draft)
      throws MailException, InterruptedOperationException,
      StoreException {
    // パーミッションチェック
    checkPermissionSend(MailCommon.getByteString("send"));
    // Permission is checked before the draft is tested for null, so a null draft still triggers
    // the native permission check.
    boolean result = false;

    if (MailAgent.isDeactivated()) {
      throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
    }
    if (draft == null) {
      throw new NullPointerException();
    }else{
            // The draft's To header, subject and body are passed through without the size and
            // character checks of the string overloads.
            result = sendMail(MailCommon.getByteString(draft.getToHeader()),
                              MailCommon.getByteString(draft.getSubject()),
                              MailCommon.getByteString(draft.getBody()),
                              MailCommon.getByteString(MailCommon.getNowDateString()));
    }

    return result;
  }

  /**
   * 受信したメール情報を取得します。
   * 
   * @return 0:正常 0以外:エラー
   */
  private static native int initializeLastMail();

  /**
   * 受信したメール情報よりFromヘッダを返します。
   * 
   * @return Fromヘッダの値
   */
  private static native byte[] getLastFrom();

  /**
   * 受信したメール情報よりSubjectヘッダを返します。
   * 
   * @return Subjectヘッダの値
   */
  private static native byte[] getLastSubject();

  /**
   * 受信したメール情報よりToヘッダを返します。
   * 
   * @return Toヘッダの値
   */
  private static native byte[] getLastTo();

  /**
   * 受信したメール情報よりDateヘッダを返します。
   * 
   * @return Dateヘッダの値
   */
  private static native byte[] getLastDate();

  /**
   * 宛先・題名・本文・日付からメールを送信します。
   * 
   * @param addresses 宛先
   * @param subject 題名
   * @param body 本文
   * @param date 日付
   * @return true : 成功 <br> false : 失敗
   */
  private static native boolean sendMail(byte[] addresses, byte[] subject, byte[] body, byte[] date);

  /**
   * 非活性化状態かどうかを返します。
   * 
   * @return true : deactivate  false: activate
   */
  private static native boolean isDeactivated();
  
  /**
   * Takes the API name as bytes from MailCommon.getByteString; getLastIncoming passes
   * "getLastIncoming".
   */
  private static native void checkPermission(byte[] api);
  
  /**
   * The permission check used by all three send overloads, with the name "send".
   */
  private static native void checkPermissionSend(byte[] api);

  /**
   * Releases the state loaded by initializeLastMail.
   */
  private static native void disposeLastMail();

  /**
   * getLastIncoming calls this only when the trimmed From header is "iMS".
   */
  static native boolean isShortMail();
}
