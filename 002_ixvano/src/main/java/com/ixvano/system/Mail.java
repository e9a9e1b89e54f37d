/*
 * Holds the headers of the most recently received mail, as gathered by MailAgent.getLastIncoming,
 * and returns them as XString values built through SystemPrivateXString. The date header is turned
 * into a Calendar once, in the constructor, so each getDateString call only formats it through
 * DateStringGenerator.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;

import java.util.Calendar;

/**
 * 着信したメールの情報を取得するAPIです。ヘッダ情報等が取得できます。
 * このクラスは最終着信のメールデータの情報を表します。
 */
public final class Mail implements MailConstants {
    private String dateString = null;
    /**
     * Starts as the current time and is then handed to MailCommon.setDate together with the date
     * header.
     */
    private Calendar calendar = Calendar.getInstance();
    private String subjectHeader = null;
    private String fromHeader = null;
    /**
     * Rows of phone book IDs for the sender, or null when none were found; getPhoneBookID hands
     * out only copies.
     */
    private int[][] phoneBookId = null;

    Mail(String fromHeader, String toHeader, String subjectHeader, String dateHeader, int[][] phoneBookID) {
        if (fromHeader != null) {
            this.fromHeader = fromHeader;
        }
        if (subjectHeader != null) {
            this.subjectHeader = subjectHeader;
        }
        MailCommon.setDate(calendar, dateHeader);
        phoneBookId = phoneBookID;
    }
    
    /**
     * 着信時刻を文字列として取得します。
     * 
     * @param strPattern 取得する時間文字列の形式
     * @return パターンにより整形された着信時刻
     * @throws IllegalArgumentException strPattern 引数のパターン形式が不正
     * @throws NullPointerException strPattern が null の場合
     */
    public XString getDateString(String strPattern) {
        XString receiveDate = null;
        String dateStr = null;

        if (strPattern == null) {
            throw new NullPointerException();
        }
        // DateStringGenerator signals any bad pattern by returning null, which is turned into
        // IllegalArgumentException here.
        dateStr = DateStringGenerator.getDateString(calendar, strPattern);
        if (dateStr == null) {
            throw new IllegalArgumentException("Invalid pattern format");
        }
        receiveDate = SystemPrivateXString.createXString();
        SystemPrivateXString.saveXStringValue(receiveDate, dateStr);

        return receiveDate;
    }
    
    /**
     * メールの主題部分の文字列を取得します。
     * 
     * @return 最終着信メール受信ヘッダに記載されている件名
     */
    public XString getSubject() {
        String subject = "";
        XString vSubject = SystemPrivateXString.createXString();
        // A null subject header gives an empty XString rather than null.
        if (subjectHeader != null) {
            subject = subjectHeader;
        }
        SystemPrivateXString.saveXStringValue(vSubject, subject);
        return vSubject;
    }
    
    /**
     * 着信メールの送信元情報を取得します。
     * 
     * @param part 取り出す部分
     * @return メールの送信者を指す文字列
     * @throws IllegalArgumentException 指定された部分が不正
     */
    public XString getFrom(int part) {
        String fromString = "";
        String messageService = "";
        XString vFromString = SystemPrivateXString.createXString();

        // Only part values 0, 1 and 2 are accepted; the value is passed on to
        // MailCommon.getAddressString to choose which part of the From header is returned.
        if (part != 1 && part != 2 && part != 0) {
            throw new IllegalArgumentException("Invalid the specified part");
        }
        if (fromHeader == null) {
            fromString = "";
        } else {
            // messageService is always empty here, so the address is always extracted through
            // MailCommon.
            if (messageService.equals("iMS")) {
                fromString = fromHeader;
            } else {
                fromString = MailCommon.getAddressString(fromHeader, part);
            }
        }

        // A null from MailCommon.getAddressString is replaced by an empty string, so the caller
        // always receives an XString holding text.
        if (fromString == null) {
            fromString = "";
        }
        SystemPrivateXString.saveXStringValue(vFromString, fromString);
        return vFromString;
    }

    /**
     * 電話帳のデータベースから送信者の登録データのIDを取得します。
     * 
     * @return 該当する送信者の登録データID。該当するIDがない場合はnullを返す。
     */
    public int[][] getPhoneBookID() {
        int[][] newIds = null;
        if (phoneBookId == null) {
            return null;
        }
        // Builds a new array with two columns per row and copies each value, so changes made by
        // the caller do not reach the stored IDs.
        newIds = new int[phoneBookId.length][2];
        for (int j = 0; j < newIds.length; j++) {
            for (int k = 0; k < phoneBookId[0].length; k++) {
                newIds[j][k] = phoneBookId[j][k];
            }
        }
        return newIds;
    }

    /**
     * 着信メールの送信先情報を取得します。
     * 
     * @param part 取り出す部分
     * @return 常に<code>null</code>
     * @throws IllegalArgumentException partが不適切な場合
     */
    public XString[] getRecipients(int part) {
        // The part is validated by the same rule as in getFrom, even though no recipients are
        // returned.
        if (part != 1 && part != 2 && part != 0) {
            throw new IllegalArgumentException("Invalid the specified part");
        }
        return null;
    }
}
