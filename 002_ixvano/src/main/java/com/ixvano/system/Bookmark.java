/*
 * Adds a bookmark by encoding the title and URL to bytes and handing them to the native addEntry0,
 * whose result code is returned.
 */
package com.ixvano.system;

/**
 * ブックマークを登録するAPIです。
 */
public final class Bookmark {
  private Bookmark() {};

  /**
   * 指定されたタイトルとURLのエントリを、ブックマークリストに登録します。
   * 
   * @param title 登録するタイトル
   * @param urlStr 登録するブックマークのURL(<code>null</code>の場合は空文字列として扱う)
   * @return 登録処理の結果
   * @throws InterruptedOperationException 登録操作が中断された場合
   */
  public static int addEntry(String title, String urlStr) throws InterruptedOperationException {
    
    byte[] titleBytes = null;
    byte[] urlBytes = null;
    
    if (title != null) {
      titleBytes = title.getBytes();
    }
    // Both strings use the default charset; a null title stays null for the native call, but a
    // null URL becomes an empty byte array.
    if (urlStr != null) {
      urlBytes = urlStr.getBytes();
    } else {
      urlBytes = "".getBytes();
    }
    return addEntry0(titleBytes, urlBytes);
  }
  
  private static native int addEntry0(byte[] title, byte[]url);
}
