package com.ixvano.system;

import com.ixvano.ui.IApplication;

/**
 * 同梱の Application-Store 画面を表示し、ユーザーが選択したエントリを保持します。
 */
public class ApplicationStore {
  /**
   * The entry chosen when this instance was built; each instance keeps its own.
   */
  private int entryId;
  private static final int NO_ENTRY = -1;

  private ApplicationStore(int id) {
    init();
    entryId = id;

  }
  
  private ApplicationStore() {
    init();
  }
  
  private void init() {
    entryId = NO_ENTRY;
  }

  /**
   * 同梱のApplicationStoreを起動し、ユーザーにエントリを選択させます。
   * 
   * @return 選択されたエントリ。エントリが選択されなかった場合は<code>null</code>。
   * @throws InterruptedOperationException 途中でユーザーが中断した場合
   * @throws com.ixvano.lang.IllegalStateException ilet mode時、もしくは非活性化状態で呼ばれた場合
   * @throws SecurityException ADFでLaunchAppキーが許可されていない場合
   */
  public static ApplicationStore selectEntry() throws com.ixvano.system.InterruptedOperationException {
    // Launch type 9 is rejected outright, while type 3 is rejected only when the native state
    // check also returns 1.
    int launchType = IApplication.getCurrentApp().getLaunchType();
    // ilet時、または非活性化状態で呼ばれた場合例外発生
    if (launchType == 9) {
      throw new com.ixvano.lang.IllegalStateException("Called in ilet mode");
    }
    if (launchType == 3) {
      // 非活性化状態をチェック
      if (getMAppState() == 1) {
        throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
      }
    }
    // ADFのPermissionをチェック
    if (!isLaunchApp()){
      throw new SecurityException("LaunchApp key not allowed in ADF");
    }
    // The native selection returns NO_ENTRY (-1) when nothing was chosen, and in that case no
    // instance is created.
    int entryId = selectEntry0();
    if (entryId == NO_ENTRY) {
      return null;
    }
    return new ApplicationStore(entryId);
  }
  
  /**
   * エントリIDを取得します。
   * 
   * @return 選択されたエントリのID
   */
  public int getId() {
    return entryId;
  }
  
  private static native int selectEntry0();
  private static native int getMAppState();
  private static native boolean isLaunchApp();
}
