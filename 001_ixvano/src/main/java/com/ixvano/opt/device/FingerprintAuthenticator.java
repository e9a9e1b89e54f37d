/*
 * Wraps a native fingerprint sensor in blocking calls. Each select or authenticate method first
 * checks that a concierge-launched app is active, then starts a native request while holding the
 * sync monitor and waits until the native event listener stores the reply code in result and
 * notifies. The reply code is then mapped: -200 raises SecurityException, -100 raises
 * StoreException for the ID-based calls, and other values are returned or turned into a match
 * flag. The shared instance comes from getFingerprintAuthenticator, so result and sync are common
 * to every caller of it.
 */
package com.ixvano.opt.device;

import com.jblend.doja.app.AppStateManager;
import com.jblend.io.NativeExtEventListener;
import com.jblend.io.NativeExtEventReceiver;
import com.ixvano.system.InterruptedOperationException;
import com.ixvano.system.StoreException;
import com.ixvano.ui.IApplication;

/**
 *指紋認証端末に備えられた指紋センサを用い、ユーザの指紋認証を実現する。
 */
public class FingerprintAuthenticator
{
// フィールド

    /** FingerprintAuthenticator のインスタンス。 */
    private static FingerprintAuthenticator instance;
    
    /** 指紋登録上限数 */
    private static final int MAX_ID_NUM = 10;

// コンストラクタ

    /**
     * コンストラクタ。
     */
    protected FingerprintAuthenticator()
    {
        // sync must exist before the listener is registered, because the listener synchronizes on
        // it to wake the waiting caller.
        sync = new Object();
        NativeExtEventReceiver.setNativeExtEventListener(
                new NativeExtEventListener()
                {
                    public void receiveNativeExtEvent(int [] param, int len)
                    {
                        // The reply code is stored before notifyAll, so the caller woken from wait
                        // reads it once it has the lock again and leaves the synchronized block.
                        result = param[0];
                        synchronized(sync){
                            sync.notifyAll();
                        }
                    }
                }
        );
    }

// メソッド
    
    /**
     * FingerprintAuthenticatorのインスタンスを取得する。
     * @return FingerprintAuthenticatorのインスタンス
     */
    public static FingerprintAuthenticator getFingerprintAuthenticator(){
        // Created on the first call and reused afterwards, so the constructor and its listener
        // registration run once through this path.
        if( instance == null )
            instance = new FingerprintAuthenticator();
        return instance;
    }
    
    /**
     * 指紋認証IDを選択し、その登録情報を取得する。
     * 呼び出し時にのみ成功可否が返却される。
     * メソッドは同期し、本メソッドの呼び出しが終わり、ID情報が取得できるまで処理は返らない。
     * @return 指紋認証ID
     * @throws InterruptedOperationException ユーザ確認待ち状態がキャンセルされた場合
     */
    public int select() throws InterruptedOperationException
    {
        IApplication app = IApplication.getCurrentApp();
        // Only concierge launches are gated on AppStateManager.isActive; apps started any other
        // way skip the check.
        if (app.getLaunchType()==IApplication.LAUNCHED_AS_CONCIERGE 
                && !AppStateManager.isActive())
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
        
        // The native request starts under the lock, so its reply, which takes the lock to notify,
        // cannot arrive before wait() is reached.
        synchronized(sync){
            select0();
            try {
                // Returns when the listener calls notifyAll. Any exception thrown here, such as an
                // interruption, is reported as InterruptedOperationException instead.
                sync.wait();
            } catch (Exception e) {
                e.printStackTrace();
                throw new InterruptedOperationException();
            }
        }
        // Only -200 is mapped to an exception here; every other code, negative ones included, is
        // returned as the selected ID.
        if(result == -200)
            throw new SecurityException();
        return result;
    }

    /**
     * 指紋認証を行う。
     * <p>呼び出し時にのみ成功可否が返却される。</p>
     * メソッドは同期し、本メソッドの呼び出しが終わり、ID情報が取得できるまで処理は返らない。
     * @return 指紋認証ID。指紋認証失敗の場合は-1
     * @throws InterruptedOperationException ユーザ確認待ち状態がキャンセルされた場合
     */
    public int authenticate() throws InterruptedOperationException{
        IApplication app = IApplication.getCurrentApp();
        if (app.getLaunchType()==IApplication.LAUNCHED_AS_CONCIERGE 
                && !AppStateManager.isActive())
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
            
        synchronized(sync){
            // Passing null sends no ID list. The reply code is returned unchanged unless it is
            // -200.
            authenticate0(null);
            try {
                sync.wait();
            } catch (Exception e) {
                e.printStackTrace();
                throw new InterruptedOperationException();
            }
        }
        if(result == -200)
            throw new SecurityException();
        return result;
    }

    /**
     * 指紋認証IDを指定して指紋認証を行う。
     * 呼び出し時にのみ成功可否が返却される。
     * メソッドは同期し、本メソッドの呼び出しが終わり、ID情報が取得できるまで処理は返らない。
     * @param id 指紋認証する指紋ID
     * @return 該当するIDの指紋が一致した場合にtrue、一致しなかった場合にfalseを返す
     * @throws StoreException 指定したIDの指紋が未登録である場合
     * @throws InterruptedOperationException ユーザ確認待ち状態がキャンセルされた場合
     */
    public boolean authenticate(int id) throws StoreException, InterruptedOperationException{
        IApplication app = IApplication.getCurrentApp();
        if (app.getLaunchType()==IApplication.LAUNCHED_AS_CONCIERGE 
                && !AppStateManager.isActive())
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
        boolean ret = false;
        byte[] idArray = new byte[1];
        // The cast keeps only the low 8 bits, so an id of 257 is sent as 1.
        idArray[0] = (byte)id;
        synchronized(sync){
            authenticate0(idArray);
            try {
                sync.wait();
            } catch (Exception e) {
                e.printStackTrace();
                throw new InterruptedOperationException();
            }
        }
        // -100 is tested before the other codes; after the exceptions, only -1 yields false, so
        // any other code such as 3 yields true.
        if(result == -100)
            throw new StoreException(2, "Illegal fingerprint id");
        if(result == -200)
            throw new SecurityException();
        if (result == -1)
            ret = false;
        else
            ret = true;
        return ret;
    }

    /**
     * 指定された複数の指紋IDの中から該当する指紋認証を行う。
     * 呼び出し時に成功可否が返却される。
     * メソッドは同期し、本メソッドの呼び出しが終わり、ID情報が取得できるまで処理は返らない。
     * @param   ids     指紋認証する指紋IDの配列。ID指定の順番で指紋認証を行う。
     * @return 該当するIDの指紋が一致した場合、その指紋のID、一致しなかった場合に-1を返す
     * @throws IllegalArgumentException 配列の要素数が0、または上限数を超える場合
     * @throws StoreException 指定したIDの指紋が未登録である場合
     * @throws InterruptedOperationException ユーザ確認待ち状態がキャンセルされた場合
     */
    public int authenticate(int[] ids) throws StoreException, InterruptedOperationException{
        IApplication app = IApplication.getCurrentApp();
        if (app.getLaunchType()==IApplication.LAUNCHED_AS_CONCIERGE 
                && !AppStateManager.isActive())
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");

        // Accepts 1 to MAX_ID_NUM (10) entries; a null array fails here with NullPointerException
        // when length is read.
        if(ids.length==0 || ids.length>MAX_ID_NUM)
            throw new IllegalArgumentException("Array size is out of range");
        byte[] idArray = new byte[ids.length];
        // Keeps the caller's order and truncates each ID to a byte, as in the single-ID call.
        for(int i=0; i<ids.length; i++)
            idArray[i] = (byte)ids[i];
        synchronized(sync){
            authenticate0(idArray);
            try {
                sync.wait();
            } catch (Exception e) {
                e.printStackTrace();
                throw new InterruptedOperationException();
            }
        }
        if(result == -100)
            throw new StoreException(2, "Illegal fingerprint id");
        if(result == -200)
            throw new SecurityException();
        // The code is returned as is, either the matching ID or -1 when nothing matched.
        return result;
    }

    private static native void select0();
    private static native int authenticate0(byte[] ids);

    /**
     * Last reply code written by the native listener and read by whichever call has just woken
     * from wait.
     */
    private int result;
    /**
     * Monitor that orders the request start, the wait and the listener's notification.
     */
    Object sync = null;
}
