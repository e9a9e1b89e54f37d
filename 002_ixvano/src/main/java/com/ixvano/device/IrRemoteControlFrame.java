/*
 * Holds the settings of one infrared remote-control frame and prints them to standard output. The
 * payload is given either as two long words with bit counts or as a byte array with a bit count,
 * alongside the repeat count, frame interval and start/stop pulse durations. Each setter throws
 * IllegalArgumentException on out-of-range input. The two flags in checkPrintFrame record which
 * setFrameData overload has been called, so printIrFrame prints only the payload forms that were
 * set, formatting the byte array through byte2HexString.
 */
package com.ixvano.device;

/** 位置づけ：i-αppli。
 */
public class IrRemoteControlFrame{

	/** 	繰り返し回数として無限を示す*/
	public static final int COUNT_INFINITE = 0;

	/** フレームのデータ1の最小ビット数*/
	private static final int FRAME_DATA1_LENGTH_MIN = 1;

	/** フレームのデータ1の最大ビット数*/
	private static final int FRAME_DATA1_LENGTH_MAX = 64;

	/** フレームのデータ2の最小ビット数*/
	private static final int FRAME_DATA2_LENGTH_MIN = 0;

	/** フレームのデータ2の最大ビット数*/
	private static final int FRAME_DATA2_LENGTH_MAX = 64;

	/** データ1*/
	private long data1 = -1;

	/** データ1の有効ビット数*/
	private int bitLength1 = -1;

	/** データ2*/
	private long data2 = -1;

	/** データ2の有効ビット数*/
	private int bitLength2 = -1;

	/** 1フレームの繰り返し送信回数*/
	private int repeatCount = 0;

	/** 赤外線フレームの送信間隔*/
	private int frameDuration =0;

	/** 開始信号High期間*/
	private int startHighDuration = 0;

	/** 開始信号Low期間*/
	private int startLowDuration = 0;

	/** 終了信号High期間*/
	private int stopHighDuration = 0;

	/** フレームのデータ*/
	private byte data[] = null;

	/** 赤外線データの有効ビット数*/
	private int bitLength = -1;

	/** System.out.println(フレーム)に出力するのかのチェックの結果*/
	private boolean[] checkPrintFrame = {false, false};

	public void setFrameData(long data1, int bitLength1, long data2, int bitLength2){
		this.data1 = data1;
		this.bitLength1 = bitLength1;
		this.data2 = data2;
		this.bitLength2 = bitLength2;
		checkPrintFrame[0] = true;
		// bitLength1 must lie in 1..64, so data1 carries at least one bit and fits in a long; for
		// example, 65 throws.
		if (FRAME_DATA1_LENGTH_MIN > bitLength1 || FRAME_DATA1_LENGTH_MAX < bitLength1){
			throw (new IllegalArgumentException("BitLength1/2 is out of range"));
		}
		// bitLength2 may be 0, which allows a frame with no second word; its upper bound is also
		// 64.
		if (FRAME_DATA2_LENGTH_MIN > bitLength2 || FRAME_DATA2_LENGTH_MAX < bitLength2){
			throw (new IllegalArgumentException("BitLength1/2 is out of range"));
		}
	}

	public void setFrameData(byte[] data, int bitLength){
		this.data = data;
		this.bitLength = bitLength;
		checkPrintFrame[1] = true;
		if (data == null){
			throw (new NullPointerException());
		}
		// bitLength must be positive and no larger than the array's bit count, so a 2-byte array
		// accepts 1..16.
		if (0 >= bitLength || (data.length * 8) < bitLength){
			throw (new IllegalArgumentException("BitLength is out of range"));
		}
	}

	public void setRepeatCount(int count){
		repeatCount = count;
		// Zero is accepted and is the same value as COUNT_INFINITE.
		if (count < 0){
			throw (new IllegalArgumentException("Count is negative"));
		}
	}

	public void setFrameDuration(int duration){
		frameDuration = duration;
		// Unlike the three pulse durations below, which accept 0, the frame interval must be
		// strictly positive.
		if (0 >= duration){
			throw (new IllegalArgumentException("Duration is zero/negative"));
		}
	}

	public void setStartHighDuration(int duration){
		startHighDuration = duration;
		if (0 > duration){
			throw (new IllegalArgumentException("Duration is negative"));
		}
	}

	public void setStartLowDuration(int duration){
		startLowDuration = duration;
		if (0 > duration){
			throw (new IllegalArgumentException("Duration is negative"));
		}
	}

	public void setStopHighDuration(int duration){
		stopHighDuration = duration;
		if (0 > duration){
			throw (new IllegalArgumentException("Duration is negative"));
		}
	}

	/**
	 * Print the Ir Frame.
	 */
	void printIrFrame(){
		System.out.println( "  (repeatCount):" + repeatCount);
		System.out.println( "  (frameDuration):" + frameDuration);
		System.out.println( "  (startHighDurataion):" + startHighDuration);
		System.out.println( "  (startLowDurataion):" + startLowDuration);
		// Index 0 is set by the two-long overload and index 1 by the byte-array overload; a frame
		// set both ways prints both lines.
		if (checkPrintFrame[0] == true)
		System.out.println( "  (data1):" + data1 + "  (bitLength1):" + bitLength1 + "  (data2):" + data2 + "  (bitLength2):" + bitLength2);
		if (checkPrintFrame[1] == true)
		System.out.println( "  (data):" + byte2HexString(data) + "  (bitLength):" + bitLength);
		System.out.println( "  (stopHighDurataion):" + stopHighDuration);
	}

    /**
     * Change the byte array to a Hexadecimal string.
     * @return Hexadecimal string
     */
    private String byte2HexString(byte[] bArray)
    {
        String strTemp = "";
        String strInfoTemp = "";
        String strInfo = "";
		if (bArray==null)
			return null;
        for (int i = 0; i < bArray.length; i++)
        {
            // Masking with 0xFF maps a negative byte to 0..255, so -1 becomes "ff" rather than
            // "ffffffff".
            strTemp = Integer.toHexString(0xFF & bArray[i]);
            // Single-digit values get a leading zero, so 0x0A gives "0a" and every byte takes two
            // digits.
            if (strTemp.length() == 1)
            {
                strInfoTemp = strInfo + "0" + strTemp;
            }
            else
            {
                strInfoTemp = strInfo + strTemp;
            }
            // A space follows every byte, so {0x0A, 0xFF} yields "0A FF " with a trailing space,
            // and an empty array yields an empty string.
            strInfo = strInfoTemp + " ";
        }
        return strInfo.toUpperCase();
    }
}
