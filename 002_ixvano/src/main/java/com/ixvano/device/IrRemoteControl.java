/*
 * Sends infrared remote-control frames through native calls, using carrier and pulse settings
 * recorded beforehand. There is one shared instance. setCarrier, setCode0 and setCode1 each
 * validate and store their values under a static lock and set a flag. send checks the application
 * state, the arguments, the three flags, the port and any transfer in progress, in that order,
 * before calling send0, and then prints the parameters. Native error codes -1 to -4 become
 * exceptions in changeNativeErrorToException.
 */
package com.ixvano.device;

public class IrRemoteControl {
    public static final int PATTERN_HL = 0;
    public static final int PATTERN_LH = 1;
    private static final int DEFAULT_TIMEOUT = 10;
    private static final int MIN_TIMEOUT = 1;
    private static final int MAX_TIMEOUT = 60;

	/**
	 * Created when the class loads; getIrRemoteControl always returns this instance.
	 */
	private static IrRemoteControl privateInstance = new IrRemoteControl();
	private static Object lock = new Object();
	
	private int carrier_highDuration = 0;
  private int carrier_lowDuration = 0;
	private int code0_pattern = 0;
  private int code0_highDuration = 0;
  private int code0_lowDuration = 0;
	private int code1_pattern = 0;
  private int code1_highDuration = 0;
  private int code1_lowDuration = 0;
	private int timeout = 0;
	/**
	 * Set by the setters and never cleared, so once all three flags are true, send no longer
	 * rejects the settings.
	 */
	private boolean carrierSet = false;
  private boolean code0Set = false;
  private boolean code1Set = false;

    /**
     * コンストラクタ
     *
     */
	protected IrRemoteControl() {
	}
    /**
     * IrRemoteControl オブジェクトを返す。
     * @return IrRemoteControl オブジェクト
     */
	public static IrRemoteControl getIrRemoteControl() {
		return privateInstance;
	}
    /**
     * DEFAULT_TIMEOUTを元にsendを呼び出す。
     * @see #send(int numFrames, IrRemoteControlFrame[] frames, int timeout)
     * @see #DEFAULT_TIMEOUT
     * 
     */
	public void send(int numFrames, IrRemoteControlFrame[] frames) {
		// Uses a timeout of 10, which is inside the 1 to 60 range that send accepts.
		send(numFrames, frames, DEFAULT_TIMEOUT);
	}
	
	/**
	 * 赤外線のフレームを送信する
	 * @param numFrames 送信する IrRemoteControlFrame の数
	 * @param frames 送信する赤外線データ群
	 * @param timeout タイムアウト時間（1-60）
	 * 
	 */
	public void send(int numFrames, IrRemoteControlFrame[] frames, int timeout) {
		int ret = 0;

		// The application state is checked before the arguments, so a state error takes priority
		// over bad input.
		ret = checkAppliState();
		if (ret < 0) {
			changeNativeErrorToException(ret);
		}
		if (frames == null) {
			throw new NullPointerException();
		}
		// Every element is checked, including those beyond numFrames, because printSendParam
		// prints the whole array.
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] == null) {
				throw new NullPointerException();
			}
		}
		// numFrames must be from 1 to frames.length. For example, 0, or 3 with two frames, throws
		// ArrayIndexOutOfBoundsException.
		if (numFrames <= 0 || numFrames > frames.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (MIN_TIMEOUT > timeout || timeout > MAX_TIMEOUT) {
			throw new IllegalArgumentException("Invalid timeout value");
		}
		// setCarrier, setCode0 and setCode1 must all have run first, or send fails here.
		if (carrierSet == false) {
			throw new IllegalArgumentException("Invalid carrier setting");
		}
		if (code0Set == false || code1Set == false) {
			throw new IllegalArgumentException("Invalid pulse setting");
		}
		ret = checkIrPort();
		if (ret < 0) {
			changeNativeErrorToException(ret);
		}
		ret = checkPacketTrans();
		if (ret < 0) {
			changeNativeErrorToException(ret);
		}
		// The parameters are printed only after sending.
		ret = send0(numFrames, frames, timeout);
		// A negative result may throw; a negative value other than -1 to -4 does not, and the
		// parameters are still printed.
		if (ret < 0) {
			changeNativeErrorToException(ret);
		}
		printSendParam(numFrames, frames, timeout);
	}
	/**
	 * 赤外線のフレームの送信をキャンセルする。
	 */
	public void stop() {
		// Calls stop0 directly, without the state checks that send makes.
		stop0();
	}
	
    /**
     * キャリア信号の設定を行う。
     * （sendより先にsetCarrierを完了しておく。）
     * @param carrier_highDuration
     * 　　点灯時間[us]
     * @param carrier_lowDuration
     * 　　消灯時間[us]
     * @exception IllegalArgumentException highDuration や lowDuration が不正な場合
     */
	public void setCarrier(int carrier_highDuration, int carrier_lowDuration) {
		// The static lock keeps the two durations and the flag consistent between setter calls.
		synchronized (lock) {
			// Both durations must be positive; otherwise the old values and the flag stay
			// unchanged.
			if (carrier_highDuration <= 0 || carrier_lowDuration <= 0) {
				throw new IllegalArgumentException("High/lowDuration is zero/negative.");
			}
		    this.carrier_highDuration = carrier_highDuration;
            this.carrier_lowDuration = carrier_lowDuration;
            carrierSet = true;
        }
	}
	
    /**
     * 符号0のパルスを設定する。
     * @param pattern 　点灯消灯または消灯点灯のパターン(マクロ参照)
     * @param highDuration 点灯時間[us]
     * @param lowDuration 消灯時間[us]
     * @exception IllegalArgumentException pattern や highDuration や lowDuration が不正な場合
     */
	public void setCode0(int pattern, int highDuration, int lowDuration) {
		synchronized (lock) {
            // Only PATTERN_HL (0) and PATTERN_LH (1) are accepted.
            if (pattern != PATTERN_LH  &&  pattern != PATTERN_HL) {
                throw new IllegalArgumentException("Invalid pattern value");
            }
            if (highDuration <= 0 || lowDuration <= 0) {
                throw new IllegalArgumentException("High/lowDuration is zero/negative.");
            }
			this.code0_pattern = pattern;
			this.code0_highDuration = highDuration;
			this.code0_lowDuration = lowDuration;
			code0Set = true;
		}
	}
	
    /**
     * 符号1のパルスを設定する。
     * @param pattern 　点灯消灯または消灯点灯のパターン(マクロ参照)
     * @param highDuration 点灯時間[us]
     * @param lowDuration 消灯時間[us]
     * @exception IllegalArgumentException pattern や highDuration や lowDuration が不正な場合
     */
	public void setCode1(int pattern, int highDuration, int lowDuration) {
		synchronized (lock) {
            if (pattern != PATTERN_LH  &&  pattern != PATTERN_HL) {
                throw new IllegalArgumentException("Invalid pattern value");
            }
            if (highDuration <= 0 || lowDuration <= 0) {
                throw new IllegalArgumentException("High/lowDuration is zero/negative.");
            }
			this.code1_pattern = pattern;
			this.code1_highDuration = highDuration;
			this.code1_lowDuration = lowDuration;
			code1Set = true;
		}
	}
	
	private static native int send0(int numFrames, IrRemoteControlFrame[] frames, int timeout);
	private static native int stop0();
	
	/**
	 * Maps native codes: -1 means the port is busy, -2 means a deactivated state, -3 means self
	 * mode, and -4 means a packet transfer is in progress. Other values return without throwing,
	 * so a caller checking only ret < 0 continues.
	 */
	private static void changeNativeErrorToException(int errCode) {
		switch (errCode) {
		case -1: throw new DeviceException(DeviceException.BUSY_RESOURCE, "Ir port is already occupied");
		case -2: throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
		case -3: throw new SecurityException("Called in self mode");
		case -4: throw new DeviceException(DeviceException.RACE_CONDITION, "Now packet transmitting");
		default:
		}
	}

	private static native int checkAppliState();
	private static native int checkIrPort();
	private static native int checkPacketTrans();
	
	/**
	 * Prints every element of frames, not only the first numFrames, together with the stored
	 * carrier and code settings.
	 */
	private void printSendParam(int numFrames, IrRemoteControlFrame[] frames, int timeout) {
		System.out.println("");
    System.out.println("########## IrRemotoContorl - send() Parameter ##########");
		System.out.println("FrameData - ");
		System.out.println("  (numFrames):" + numFrames);
		for (int i = 0; i < frames.length; i++) {
			System.out.println("");
			System.out.println(" frames[" + i + "]");
			frames[i].printIrFrame();
		}
		System.out.println("");
		System.out.println("Carrier - ");
		System.out.println("  (highDuration):" + carrier_highDuration + "  (lowDuration):" + carrier_lowDuration);
		System.out.println("Code0 - ");
		System.out.println("  (pattern):" + code0_pattern + "  (highDuration):" + code0_highDuration + "  (lowDuration): " + code0_lowDuration);
		System.out.println("Code1 - ");
		System.out.println("  (pattern):" + code1_pattern + "  (highDuration):" + code1_highDuration + "  (lowDuration): " + code1_lowDuration);
		System.out.println("");
		System.out.println("TimeOut - ");
		System.out.println("  (timeout):" + timeout);
		System.out.println("########## IrRemotoContorl - End of Parameter ##########");
		System.out.println("");
	}
}
