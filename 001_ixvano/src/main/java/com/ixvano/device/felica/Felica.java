package com.ixvano.device.felica;

import com.jblend.doja.app.AppStateListener;
import com.jblend.doja.app.AppStateManager;
import com.ixvano.device.DeviceException;
import com.ixvano.ui.IApplication;

import java.io.IOException;
import java.util.Vector;

/**
 * FeliCa を操作するためのクラスです．
 * 本クラスのインスタンスを操作することによりFeliCaを扱うことができます．
 */
public final class Felica {
    /** FeliCa のインスタンス. */
    private static Felica felica = new Felica();
    /** a state listener of application. */
    private static AppStateListener listener;
    /** タイムアウト固定値. */
    static final int    DEFAULT_TIMEOUT = 500;
    /** カードモード起動用のシステムコード. */
    private static final int SYSTEM0_SYSTEM_CODE = 0xffff;
    /** System 0 IDm. */
    private byte[] idm = null;
    /** FeliCaHandler. */
    private FelicaHandler felicaHandler = null;
    /** OnlineFelica. */
    private OnlineFelica onlineFelica = null;
    /** フリーエリア. */
    private FreeArea freeArea = null;
    /** カードモード状態. */
    private volatile boolean isCardMode = false;
    /** カードモードアクティベートスレッド. */
    private FelicaActivateThread activateThread = null;
    /** アクティベートパラメータ. */
    private static final int ACTION_FLAG_FELICA_RW          = 0x12;
    /** OfflineParameters. */
    private OfflineParameters offParam = null;
    /** List of offline FeliCa instances. */
    private final Vector offlineFelicaList = new Vector();

    /**
     * デフォルトコンストラクタ.
     */
    Felica() {
        // The handler is fetched first because every later step, including the
        // connection-environment check, goes through it.
        felicaHandler = FelicaHandler.getInstance();

        onlineFelica = new OnlineFelica(this);
        freeArea = new FreeArea(this);

        // In connection environment 0, card mode is run by a dedicated worker thread, which is
        // started once here and reused by every activate().
        if (felicaHandler.getFelicaConnEnv() == 0) {
            activateThread = new FelicaActivateThread();
            activateThread.start();
        }

        // When the application is deactivated, FeliCa is closed. The FelicaException is swallowed
        // because a listener callback cannot propagate it.
        listener = new AppStateListener() {
            public void notifyAppActivated(boolean activated) {
                if (!activated) {
                    try {
                        Felica.close();
                    } catch (FelicaException e) {
                        //なにもしない
                    }
                }
            }
            public void notifyAppStateChanged(int status) {
            }
        };

        AppStateManager.setAppStateListener(listener);
    }


    /**
     * 関連ライブラリ(FelicaHandler)を取得します。
     *
     * @return FelicaHandler
     */
    FelicaHandler getFelicaHandler() {
        return felicaHandler;
    }

    /**
     * OnlineFelica インスタンスを取得します．
     *
     * @return OnlineFelica のインスタンス
     * @throws UnsupportedOperationException
     * FeliCa がサポートされていない場合
     * @throws DeviceException
     * FeliCaが開かれていない場合
     * @see #open()
     * @see #close()
     */
    public static OnlineFelica getOnlineFelica() {
        checkUnsupport();

        Felica me = getInstance();
        me.getFelicaHandler().checkUseFeliCaOnline();

        if (!me.isOpened()) {
            throw new DeviceException(DeviceException.ILLEGAL_STATE,
                    "FeliCa is not opened");
        }

        return me.onlineFelica;
    }

    /**
     * FeliCa の利用を開始します．
     *
     * @throws FelicaException
     * デバイス障害など FeliCa ライブラリの障害が発生した場合
     * @throws com.ixvano.lang.IllegalStateException
     * アプリが待受型として起動されている場合、
     * あるいはResume型として非アクティベート状態の場合
     */
    public static void open() throws FelicaException {
        final Felica me = getInstance();
        final FelicaHandler felicaHandler = me.getFelicaHandler();

        IApplication app = IApplication.getCurrentApp();
        // Launch type 9 may never open FeliCa.
        if (app.getLaunchType() == IApplication.LAUNCHED_AS_ILET) {
            throw new com.ixvano.lang.IllegalStateException("Called in ilet mode");
        }

        // Launch type 3 may open only while the application is active.
        if (app.getLaunchType() == IApplication.LAUNCHED_AS_CONCIERGE) {
            if (!AppStateManager.isActive()) {
                throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
            }
        }

        // Repeated open() calls are no-ops, so the cached IDm and card state survive.
        if (me.isOpened()) {
            return;
        }

        // Power must be on before open(). Every failure path below switches power off again, so a
        // failed open never leaves the device powered.
        try {
            felicaHandler.setPower(true);
            felicaHandler.open();
        } catch (IOException e) {
            try {
                felicaHandler.setPower(false);
            } catch (IOException e2) {
                //構わない
            }
            // An I/O failure is reported as a FelicaException of place 1, type 0, like the other
            // open errors.
            throw new FelicaException(1, 0);
        } catch (FelicaException e) {
            try {
                felicaHandler.setPower(false);
            } catch (IOException e2) {
                //構わない
            }
            throw e;
        } catch (RuntimeException e) {
            try {
                felicaHandler.setPower(false);
            } catch (IOException e2) {
                //構わない
            }
            throw e;
        }

        // The System 0 IDm is read only on the first successful open and kept across close/open.
        // activate() and inactivate() rely on it being non-null.
        if (me.getSystem0IDm() == null) {
            try {
                me.setSystem0IDm(me.getIDm(OfflineFelica.CARD_INTERNAL, SYSTEM0_SYSTEM_CODE));
            } catch (FelicaException e) {
                // If the IDm cannot be read, the device is closed again so the caller is not left
                // with a half-opened device.
                Felica.close();
                throw new FelicaException(1, 0);
            } catch (IOException e) {
                Felica.close();
                throw new FelicaException(1, 0);
            }
        }
    }

    /**
     * FeliCa デバイスが有効かを調べます.
     *
     * @return FeliCaデバイスが有効な場合はtrue
     */
    boolean isOpened() {
        return getFelicaHandler().isOpened();
    }

    /**
     * カードモード状態を設定します.
     *
     * @param mode カードモード状態
     */
    private void setCardMode(boolean mode) {
        isCardMode = mode;
    }

    /**
     * カードモード状態を返します.
     *
     * @return trueはカードモード起動中、falseはカードモード非起動中
     */
    boolean isCardMode() {
        if (getFelicaHandler().getFelicaConnEnv() == 0) {
            return getFelicaHandler().isCardMode();
        }

        return isCardMode;
    }

    /**
     * System0 IDm の各バイトを設定します.
     *
     * @param idm IDm
     */
    private void setSystem0IDm(byte[] idm) {
        this.idm = idm;
    }

    /**
     * System0 IDm の各バイトを取得します.
     *
     * @return IDm
     */
    private byte[] getSystem0IDm() {
        return idm;
    }

    /**
     * アプリケーションの強制終了を呼び出します．<br>
     *
     * @param type 強制終了理由のタイプ
     */
    void terminateApplication(int type) {
        getFelicaHandler().terminateApplication(type);
    }

    /**
     * エラーメッセージを表示します．<br>
     *
     * @param type エラーメッセージのタイプ
     */
    void displayErrorMessage(int type) {
        getFelicaHandler().displayErrorMessage(type);
    }

    /**
     * FeliCa の利用を終了します．
     * 本メソッドの呼び出し後は再度 open()を呼び出すまで，カードに対する処理は
     * 行えません．
     *
     * @throws FelicaException
     * デバイスの終了処理でI/Oエラーが発生した場合
     * @see #open()
     */
    public static synchronized void close() throws FelicaException {
        final Felica me = getInstance();

        if (!me.isOpened()) {
            return;
        }

        // Online processing is cancelled before power-off so it does not run against a closed
        // device.
        if (me.isStarted()) {
            me.onlineFelica.cancel(true);
        }

        try {
            FelicaHandler felicaHandler = me.getFelicaHandler();
            felicaHandler.setPower(false);
            felicaHandler.close();

        } catch (IOException e) {
            // If power-off or close fails, card mode stays flagged as set, because the reset below
            // is skipped.
            throw new FelicaException(2, 0);
        }

        me.setCardMode(false);
    }

    /**
     * 引き数で指定したシステムコードに対応する OfflineFelica 型のインスタンスを取得します．
     *
     * @param card   FeliCa カードのロケーション
     * @param systemCode   FeliCa カードのシステムコード
     * @return    引き数で指定したシステムコードに対応するOfflineFelica 型のインスタンス．
     *   フリーエリアのシステムコードが返された場合はnull
     * @throws IllegalArgumentException
     * <ul><li>card が不正な値の場合
     * <li>システムコードの値が不正な場合
     * </ul>
     * @throws DeviceException
     * <ul><li>FeliCa が開かれていない場合
     * <li>すでに OnlineFelica が実行中もしくはカードモード起動中の場合
     * </ul>
     * @throws FelicaException
     * Pollingが失敗した場合 (場所 3)
     * @throws IOException
     * I/Oエラーが発生した場合
     * @throws UnsupportedOperationException
     * <ul>
     *   <li>FeliCa がサポートされていない場合
     *   <li>外部カードが指定された場合
     * </ul>
     */
    public static OfflineFelica getOfflineFelica(int card, int systemCode)
            throws FelicaException, IOException {
        checkUnsupport();

        final Felica me = getInstance();
        final FelicaHandler felicaHandler = me.getFelicaHandler();
        felicaHandler.checkUseFeliCaOffline();

        if (!me.isOpened()) {
            throw new DeviceException(DeviceException.ILLEGAL_STATE,
                    "FeliCa is not opened");
        }

        if (me.isStarted() || me.isCardMode()) {
            throw new DeviceException(DeviceException.ILLEGAL_STATE,
                    "Online/Activation process is already started");
        }

        switch (card) {
        case OfflineFelica.CARD_INTERNAL:
            //  システムコードの妥当性を調べる
            if ((systemCode < 0) || (SYSTEM0_SYSTEM_CODE < systemCode)
                    || (FreeArea.FREEAREA_SYSTEM_CODE == systemCode)) {
                throw new IllegalArgumentException("Invalid system code");
            }

            // The timeout is set before polling, since polling uses the handler's current timeout.
            felicaHandler.setTimeout(DEFAULT_TIMEOUT);

            /* 指定されたシステムコードのFeliCaがあるか調べる */
            byte[] result = null;
            try {
                result = me.polling(card, systemCode);
            } catch (FelicaException e) {
                // Polling errors are re-thrown with place 3, keeping the original type.
                throw new FelicaException(3,
                        e.getType());
            }

            // The polling response holds the IDm in bytes 0-7, PMm in bytes 8-15 and the system
            // code in bytes 16-17, high byte first.
            byte[] rIDm = new byte[8];
            byte[] pMM = new byte[8];
            System.arraycopy(result, 0, rIDm, 0, rIDm.length);
            System.arraycopy(result, 8, pMM, 0, pMM.length);

            /* バイト単位で比較する */
            byte[] rSC = new byte[2];
            System.arraycopy(result, 16, rSC, 0, rSC.length);

            // The code is compared byte-wise in the same big-endian order. For example, a code
            // 0xABCD would be {0xAB, 0xCD}.
            if (me.arraysEquals(rSC, new byte[] {
                    (byte) (FreeArea.FREEAREA_SYSTEM_CODE >>> 8),
                    (byte) FreeArea.FREEAREA_SYSTEM_CODE })) {
                /* 取得したシステムコードがフリーエリアシステムコードの場合はnullを返す */
                return null;
            }

            /* 既存のインスタンスを検索する */
            OfflineFelica offlineFelica = me.findOfflineFelica(card, systemCode, rIDm);

            // One instance is kept per (card, system code, IDm) and returned again on later calls.
            // Entries are only ever added to the list.
            if (offlineFelica == null) {
                offlineFelica = new OfflineFelica(
                        me, card, systemCode, rIDm, pMM, DEFAULT_TIMEOUT);
                me.addOfflineFelica(offlineFelica);
            }

            return offlineFelica;

        case OfflineFelica.CARD_EXTERNAL:
            throw new com.ixvano.lang.UnsupportedOperationException("External card is unsupported");
        default:
            throw new IllegalArgumentException("Invalid card value");
        }
    }

    /**
     * Returns a OfflineFelica instance for specified system code from the list of offline FeliCa
     * instances.
     *
     * @param  card        the location of an FeliCa card
     * @param  systemCode  the system code of an FeliCa card
     * @param  idm         the IDm of an FeliCa card
     * @return OfflineFelica instance for specified system code
     */
    private OfflineFelica findOfflineFelica(int card, int systemCode, byte[] idm) {
        // current instances
        OfflineFelica[] offlineFelicaArray = new OfflineFelica[offlineFelicaList.size()];
        // The lookup iterates over a snapshot, so concurrent additions to the Vector do not
        // disturb the loop.
        offlineFelicaList.copyInto(offlineFelicaArray);

        // find instance
        for (int i = 0; i < offlineFelicaArray.length; ++i) {
            if (offlineFelicaArray[i].getCard() == card
                    && offlineFelicaArray[i].getSystemCode() == systemCode
                    && arraysEquals(idm, offlineFelicaArray[i].getIDm())) {
                return offlineFelicaArray[i];
            }
        }

        return null;
    }

    /**
     * 2つのバイト列の同一性を調べる.
     *
     * @param  array1 first array
     * @param  array2 second array
     * @return true if two arrays are equal, otherwise false
     */
    private boolean arraysEquals(byte[] array1, byte[] array2) {
        // The same reference, including two nulls, counts as equal. One null on its own never
        // does.
        if (array1 == array2) {
            return true;
        } else if ((array1 == null) || (array2 == null)) {
            return false;
        }

        int length = array1.length;
        if (array2.length != length) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds the offline FeliCa instance into the list.
     *
     * @param  felica offline FeliCa instance for specified system code
     */
    private void addOfflineFelica(OfflineFelica felica) {
        offlineFelicaList.addElement(felica);
    }

    /**
     * フリーエリアを取得します．
     *
     * @return FreeArea　のインスタンス
     * @throws DeviceException
     * FeliCa が開かれていない場合
     * @throws SecurityException
     * ADF フェリカ CPID鍵と PIN鍵 を取得できない場合
     * @see #open()
     * @see #close()
     */
    public static FreeArea getFreeArea() {
        // Unlike the other getters, this method does not call checkUnsupport().
        Felica me = getInstance();

        if (!me.isOpened()) {
            throw new DeviceException(DeviceException.ILLEGAL_STATE,
                    "FeliCa is not opened");
        }

        /* フリーエリア利用権限チェック */
        com.jblend.doja.util.SecurityManager.checkPermission(
                25,
                "FeliCaCPID key not found in ADF");
        // Both ADF keys must be present. The first missing key raises SecurityException before the
        // free area is returned.
        com.jblend.doja.util.SecurityManager.checkPermission(
                26,
                "FeliCaPIN key not found in ADF");

        return me.freeArea;
    }

    /**
     * カードモードを起動状態にします．
     *
     * @throws DeviceException
     * FeliCa デバイスが開かれていない場合、あるいは既にオンライン処理または
     * カードモードが起動されている場合(種別 1)
     * @throws FelicaException
     * カードモードの起動に失敗した場合(場所 6)
     * @throws IOException
     * I/Oエラーが発生した場合
     * @see #inactivate()
     */
    public static void activate() throws FelicaException, IOException {
        checkUnsupport();

        Felica me = getInstance();
        FelicaHandler felicaHandler = me.getFelicaHandler();
        felicaHandler.checkUseFeliCaOffline();

        if (!me.isOpened()) {
            throw new DeviceException(DeviceException.ILLEGAL_STATE,
                    "FeliCa is not opened");
        }

        if (me.isStarted() || me.isCardMode()) {
            throw new DeviceException(DeviceException.ILLEGAL_STATE,
                    "Online/Activation process is already started");
        }

        me.setTimeout(DEFAULT_TIMEOUT);

        /* 起動用パラメータの作成 */
        final byte[] system0IDm = me.getSystem0IDm();
        // The 9-byte parameter is the 8-byte System 0 IDm followed by the action flag. Only 8
        // bytes are copied, so the IDm is assumed to be exactly 8 bytes long.
        final byte[] apdu = new byte[system0IDm.length + 1];
        System.arraycopy(system0IDm, 0, apdu, 0, 8);
        apdu[8] = (byte) ACTION_FLAG_FELICA_RW;

        byte[] result = felicaHandler.activate(apdu);

        // Byte 8 of the response is the result status, and any non-zero value fails with place 6.
        // The IDm echoed at bytes 0-7 is then checked.
        if ((result[8] & 0xff) != 0) {
            throw new FelicaException(6, 0);
        }

        /* IDmのチェック */
        me.checkIDm(system0IDm, result, 0, 6);

        /* カードモード起動設定 */
        me.setCardMode(true);

        // Only environment 0 runs card mode on the worker thread. In other environments the flag
        // set above is the only card-mode state.
        if (felicaHandler.getFelicaConnEnv() == 0) {
            // カードモードを実行する
            FelicaActivateHandler handler = new FelicaActivateHandler();
            me.activateThread.start(handler);
        }
    }

    /**
     * カードモードを終了します．
     *
     * @throws DeviceException
     * FeliCa デバイスが開かれていない場合(種別 1)
     * @throws FelicaException
     * カードモードの終了に失敗した場合(場所 9)
     * @throws IOException
     * I/Oエラーが発生した場合
     * @see #activate()
     */
    public static void inactivate() throws FelicaException, IOException {
        checkUnsupport();

        Felica me = getInstance();
        FelicaHandler felicaHandler = me.getFelicaHandler();
        felicaHandler.checkUseFeliCaOffline();

        if (!me.isOpened()) {
            throw new DeviceException(DeviceException.ILLEGAL_STATE,
                    "FeliCa is not opened");
        }

        // Inactivating when not in card mode is a silent no-op.
        if (!me.isCardMode()) {
            return;
        }

        me.setTimeout(DEFAULT_TIMEOUT);

        /* 終了用パラメータの作成 */
        final byte[] system0IDm = me.getSystem0IDm();
        final byte[] apdu = new byte[system0IDm.length + 1];
        System.arraycopy(system0IDm, 0, apdu, 0, 8);
        apdu[8] = (byte) ACTION_FLAG_FELICA_RW;

        /* カードモード終了処理 */
        byte[] result = felicaHandler.inactivate(apdu);

        /* カードモード終了処理結果判定 */
        if ((result[8] & 0xff) != 0) {
            // A failure here leaves card mode set, because the flag is cleared only after both
            // checks pass.
            throw new FelicaException(9, 0);
        }

        /* IDmのチェック */
        me.checkIDm(system0IDm, result, 0, 9);

        /* カードモード設定 */
        me.setCardMode(false);
    }

    /**
     * オンラインルーティングが実行中か否かを確認します．
     *
     * @return OnlineFelicaのルーティングが開始されている場合はtrue<br>
     * 開始されていない場合はfalse．
     */
    boolean isStarted() {
        // isStarted() is called from the constructor's listener path as well, so a null
        // onlineFelica is treated as not started.
        return (onlineFelica == null) ? false : onlineFelica.isStarted();
    }

    /**
     * Pollingコマンドを実行します.
     *
     * @param  card FeliCa card
     * @param  systemCode FeliCa System Code
     * @return Pollingレスポンス
     * @throws FelicaException FeliCa error occurred
     * @throws IOException I/O error occurred
     */
    byte[] polling(int card, int systemCode) throws FelicaException, IOException {
        // The four-byte request is the system code, high byte first, then 0x01 and 0. For example,
        // 0xffff gives FF FF 01 00.
        return felicaHandler.polling(
                card2location(card), new byte[] {
                        (byte) (systemCode >>> 8), (byte) systemCode, (byte) 0x01, (byte) 0 });
    }

    /**
     * Block読み込みコマンドを実行します.
     *
     * @param  card FeliCa card
     * @param  idm IDm
     * @param  blockList BlockList
     * @return Blockデータ
     * @throws FelicaException FeliCa error occurred
     * @throws IOException I/O error occurred
     */
    byte[] read(
            int card,
            byte[] idm,
            byte[] blockList) throws FelicaException, IOException {
        int location = card2location(card);

        // The request body is the IDm followed directly by the block list.
        byte[] param = new byte[idm.length + blockList.length];
        System.arraycopy(idm, 0, param, 0, idm.length);
        System.arraycopy(blockList, 0, param, idm.length, blockList.length);

        byte[] result = felicaHandler.readWithoutEncryption(location, param);

        /* ステータスフラグのチェック */
        checkStatusFlag(result[8], result[9], 4, 12);

        /* idmのチェック S */
        checkIDm(idm, result, 0, 4);
        /* idmのチェック E */

        byte[] blockData = new byte[result.length - 11];
        // Bytes 8 and 9 are the two status flags. The response has an 11-byte header, so block
        // data starts at offset 11.
        System.arraycopy(result, 11, blockData, 0, result.length - 11);

        return blockData;
    }

    /**
     * Block書き込みコマンドを実行します.
     *
     * @param  card FeliCa card
     * @param  idm IDm
     * @param  wData 書き込みデータ
     * @throws FelicaException FeliCa error occurred
     * @throws IOException I/O error occurred
     */
    void write(
            int card,
            byte[] idm,
            byte[] wData) throws FelicaException, IOException {
        int location = card2location(card);

        byte[] param = new byte[idm.length + wData.length];
        System.arraycopy(idm, 0, param, 0, idm.length);
        System.arraycopy(wData, 0, param, idm.length, wData.length);

        byte[] result = felicaHandler.writeWithoutEncryption(location, param);

        /* ステータスフラグのチェック */
        checkStatusFlag(result[8], result[9], 5, 8);

        /* idmのチェック S */
        checkIDm(idm, result, 0, 5);
        /* idmのチェック E */
    }

    /**
     * 暗証有効化/無効化処理.
     *
     * @param  card FeliCa card
     * @param  idm IDm
     * @param  param Parameters to set PIN
     * @throws FelicaException FeliCa error occurred
     * @throws IOException I/O error occurred
     */
    void executePIN(int card, byte[] idm, PINParameters param)
            throws FelicaException, IOException {
        try {
            byte[] wData = null;
            // For type 2, getBytes() is called twice. The first call, with the attribute cleared
            // to null, builds the read request. The second call, after the read result is stored,
            // builds the write data.
            if (param.getType() == 2) {
                EnablePINParameters epp = (EnablePINParameters) param;
                epp.setPINAttribute(null);
                epp.setPINAttribute(read(card, idm, epp.getBytes()));
                wData = epp.getBytes();
            } else {
                wData = param.getBytes();
            }

            write(card, idm, wData);
        } catch (FelicaException e) {
            // Errors from the read or write are re-thrown with place 7, keeping their type and
            // message.
            throw new FelicaException(7, e.getType(), e.getMessage());
        }
    }

    /**
     * Requestサービスコマンドを実行します.
     *
     * @param  card FeliCa card
     * @param  idm IDm
     * @param  serviceCode Service Code to request
     * @return 応答の10バイト目と9バイト目
     * @throws FelicaException FeliCa error occurred
     * @throws IOException I/O error occurred
     */
    byte[] requestService(int card, byte[] idm, byte[] serviceCode)
            throws FelicaException, IOException {
        int location = card2location(card);

        /* パラメータの作成 */
        byte[] param = new byte[idm.length + 1 + 2];
        System.arraycopy(idm, 0, param, 0, idm.length);
        // The request is the IDm, a count of 1, then the 2-byte code taken from serviceCode. For an
        // 8-byte IDm this is 11 bytes in total.
        param[idm.length] = 1;
        System.arraycopy(serviceCode, 0, param, idm.length + 1, 2);

        /* RequestServiceコマンド実行 */
        byte[] recv = felicaHandler.requestService(location, param);

        // An IDm mismatch in the reply is reported with place 8.
        checkIDm(idm, recv, 0, 8);

        byte[] result = new byte[2];
        // The two response bytes are returned swapped, byte 10 first and then byte 9.
        result[0] = recv[10];
        result[1] = recv[9];

        return result;
    }

    /**
     * IDmを取得します.
     *
     * @param  card FeliCa card
     * @param  systemCode FeliCa System Code
     * @return IDm
     * @throws FelicaException FeliCa error occurred
     * @throws IOException I/O error occurred
     */
    byte[] getIDm(int card, int systemCode) throws FelicaException, IOException {
        byte[] result = polling(card, systemCode);
        byte[] idm = new byte[8];
        System.arraycopy(result, 0, idm, 0, idm.length);
        return idm;
    }

    /**
     * 引数で指定されたカードのロケーションを表す値を変換します.
     *
     * @param  card FeliCa card
     * @return FeliCa location for FeliCaHandler
     */
    int card2location(int card) {
        // Any card value other than 0 maps to location 1.
        int location = FelicaHandler.LOC_INTERNAL;
        if (card == OfflineFelica.CARD_INTERNAL) {
            location = FelicaHandler.LOC_INTERNAL;
        } else {
            location = FelicaHandler.LOC_EXTERNAL;
        }
        return location;
    }

    /**
     * タイムアウトを設定します.
     *
     * @param  timeout Timeout value in millsec.
     */
    void setTimeout(int timeout) {
        felicaHandler.setTimeout(timeout);
    }

    /**
     * IDmの取得結果をチェックします.
     *
     * @param src 送信時のIDm
     * @param dest 受信時のIDm
     * @param pos 受信時のIDmの位置
     * @param place エラーの場所ID
     * @throws FelicaException idmが不正の場合(種別9)
     */
    private void checkIDm(  byte[] src,
                            byte[] dest,
                            int    pos,
                            int    place)
                                    throws FelicaException {
        // Exactly 8 bytes are compared, so dest must hold at least pos + 8 bytes. A mismatch
        // throws type 9 with the caller's place.
        for (int i = 0; i < 8; i++) {
            if (dest[pos + i] != src[i]) {
                throw new FelicaException(place, 9);
            }
        }
    }

    /**
     * コマンド実行時のステータスフラグをチェックします．
     *
     * @param statusFlag1 ステータスフラグ1
     * @param statusFlag2 ステータスフラグ2
     * @param cmd   コマンドコード
     * @param pos   パラメータNo
     * @throws FelicaException ステータスフラグ1が0以外の場合にスロー．
     *         ステータスフラグ1の種別が求まらない場合はメッセージなし．
     */
    private void checkStatusFlag(   byte statusFlag1, byte statusFlag2,
                                    int  cmd,         int pos) throws FelicaException {
        int type1 = 0;
        int type2 = 0;

        // Flag 1 is expected to have a single bit set, which maps to 1..8. Any other non-zero
        // value leaves type1 at 0.
        if (statusFlag1 != 0) {
            switch (statusFlag1) {
            case (byte) 0x01:
                type1 = 1;
                break;
            case (byte) 0x02:
                type1 = 2;
                break;
            case (byte) 0x04:
                type1 = 3;
                break;
            case (byte) 0x08:
                type1 = 4;
                break;
            case (byte) 0x10:
                type1 = 5;
                break;
            case (byte) 0x20:
                type1 = 6;
                break;
            case (byte) 0x40:
                type1 = 7;
                break;
            case (byte) 0x80:
                type1 = 8;
                break;
            default:
                break;
            }

            // Status flag 2 values that are not listed leave type2 at 0.
            switch (statusFlag2) {
            case (byte) 0x01:
                type2 = 1;
                break;
            case (byte) 0x02:
                type2 = 2;
                break;
            case (byte) 0x50:
                type2 = 8;
                break;
            case (byte) 0x51:
                type2 = 15;
                break;
            case (byte) 0x52:
                type2 = 13;
                break;
            case (byte) 0xe1:
                type2 = 14;
                break;
            case (byte) 0xe4:
                type2 = 3;
                break;
            case (byte) 0xe6:
                type2 = 4;
                break;
            case (byte) 0xe7:
                type2 = 7;
                break;
            case (byte) 0xea:
                type2 = 5;
                break;
            case (byte) 0xf0:
                type2 = 6;
                break;
            case (byte) 0xfd:
                type2 = 7;
                break;
            default:
                break;
            }

            // A type1 of 0 yields an exception without a message.
            if (type1 == 0) {
                throw new FelicaException(cmd, type2);
            } else {
                throw new FelicaException(cmd, type2, createMsg(cmd, type2, type1, pos));
            }
        }
    }

    /**
     * エラー発生位置を示すメッセージを作成します．
     *
     * @param cmd   コマンド種別
     * @param type2 ステータスフラグ2から求めたエラー種別
     * @param type1 ステータスフラグ1から求めたエラー位置
     * @param pos   パラメータNo
     * @return   FelicaExceptionに指定するメッセージ
     */
    String createMsg(int cmd, int type2, int type1, int pos) {
        final String msg = "Operation failed due to ";
        String tMsg = msg;
        boolean writeFlg = false;
        boolean serviceFlg = false;

        /* エラー位置の判定 */
        switch (type1) {
        case 1:
        case 2:
        case 3:
        case 4:
            writeFlg = true;
            serviceFlg = true;
            break;
        case 5:
        case 6:
        case 7:
        case 8:
            writeFlg = true;
            serviceFlg = false;
            break;
        default:
            writeFlg = false;
            serviceFlg = false;
        }

        // This depends on setOffParam() having been called beforehand, because offParam is
        // dereferenced here.
        int len = offParam.getSize();
        /* エラー種別7の場合はブロック番号を求める */
        if (type2 == 7) {
            final Service[] services = offParam.getServiceList();
            final Block[] blockList = offParam.getBlockList();
            final int serviceCode = services[type1 - 1].getServiceCode();

            int val = 0;
            for (int i = 0; i < blockList.length; i++) {
                if (serviceCode == blockList[i].getService().getServiceCode()) {
                    val = i + 1;
                    break;
                }
            }

            tMsg += val;
            // When there are 9 or more entries, the service eight positions later is also
            // reported, giving a message such as "2/10".
            if (len >= 9 && serviceFlg == true
                    && services.length >= type1 + 8) {
                final int serviceCode2 = services[type1 - 1 + 8].getServiceCode();

                for (int i = 0 + type1 - 1 + 8; i < blockList.length; i++) {
                    if (serviceCode2 == blockList[i].getService().getServiceCode()) {
                        val = i + 1;
                        break;
                    }
                }

                tMsg += "/" + val;
            }

        } else {
            // In practice this branch appends just type1 when len is 9 or more and writeFlg is
            // false. When len >= 9 and serviceFlg is set, it appends "type1/type1+8", for example
            // "3/11". Otherwise it appends type1.
            if (len >= 9 && (len < 9 || writeFlg == false)) {
                tMsg += type1;
            } else if (len >= 9 && serviceFlg == true) {
                tMsg += type1 + "/" + (type1 + 8);
            } else {
                tMsg += type1;
            }
        }
        tMsg += " th parameter";
        return tMsg;
    }


    /**
     * エラーメッセージ作成用のオフラインパラメータを設定します.
     *
     * @param param オフラインパラメータ
     */
    void setOffParam(OfflineParameters param) {
        offParam = param;
    }

    /**
     * Felicaのインスタンスを返す．
     *
     * @return Felicaのインスタンス
     */
    private static Felica getInstance() {
        return felica;
    }

    /**
     * ADFに記載されているFeliCa CPID鍵を取得します.
     *
     * @return  ADFに記載されているFeliCa CPID鍵(String)
     */
    String getADFFeliCaCPIDKey() {
        return getFelicaHandler().getADFFeliCaCPIDKey();
    }

    /**
     * ADFに記載されているFeliCa PIN鍵を取得します.
     *
     * @return  ADFに記載されているFeliCa PIN鍵
     */
    int getADFFeliCaPINKey() {
        return getFelicaHandler().getADFFeliCaPINKey();
    }

    /**
     * FeliCa CPID鍵を16進文字列に変換、取得します.
     *
     * @param  key  FeliCa認証鍵/暗証番号（ADF）
     * @param  keyLen  鍵長
     * @return  FeliCa認証鍵/暗証番号（文字列）
     *          keyLenが16以外はemptyを返す
     */
    String cnvADFFeliCaCPIDKey(byte[] key, int keyLen) {
        String hexKey = "";

        // Only 16-byte keys are converted, producing 32 hex characters. Any other length yields an
        // empty string.
        if(keyLen != 16){
            return hexKey;
        }
        for (int i = 0; i < keyLen; i++) {
            String hex = Integer.toHexString(key[i] & 0xff);
            // Each byte is zero-padded to two digits, so 0x0a becomes "0a" and not "a".
            for (int j = hex.length(); j < 2; j++) {
                hex = "0" + hex;
            }
            hexKey += hex;
        }

        return hexKey;
    }

    /**
     * Unsupport発生させる.
     */
    private static void checkUnsupport() {
        // Connection environment 2 means FeliCa is unsupported, so every public operation that
        // calls this check fails.
        if (getInstance().getFelicaHandler().getFelicaConnEnv() == 2) {
            throw new com.ixvano.lang.UnsupportedOperationException();
        }
    }

}
