/*
 * Base class for an application. It wraps a set of native calls for arguments, parameters,
 * launching, suspend information and schedule slots, and checks some arguments in Java before
 * passing them on. The first instance created becomes the current application, and one PushManager
 * is created on first construction and shared through a static field; both are guarded by lock.
 * launch checks the parameters of the launcher and chat operations before calling launch0.
 * setLaunchTime checks a ScheduleDate and formats its fields into the instance's string fields,
 * and getLaunchTime parses the ';'-separated text returned by the native side back into
 * ScheduleDate objects.
 */
package com.ixvano.ui;

import com.ixvano.system.PhoneBook;
import com.ixvano.util.ScheduleDate;

import java.util.Calendar;
import java.util.Vector;

/**
 * iアプリケーションの基底クラス。
 */
public abstract class IApplication {

	/**
	 * アクティブ状態を表す値。
	 */
	private static final int ACTIVATED = 0;
	
	/**
	 * 非アクティブ状態を表す値。
	 */
	private static final int DEACTIVATED = 1;
	
	/**
	 * スリープ状態を表す値。
	 */
	private static final int SLEEPING = 2;

	/**
	 * メニューから起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_MENU = 0;
	
	/**
	 * ダウンロード後、即起動の場合を表す値。
	 */
	public static final int LAUNCHED_AFTER_DOWNLOAD = 1;
	
	/**
	 * タイマーにより起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_TIMER = 2;
	
	/**
	 * コンシェルジュとして起動した場合を表す値。
	 */
	public static final int LAUNCHED_AS_CONCIERGE = 3;
	
	/**
	 * 外部から起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_EXT = 4;
	
	/**
	 * ブラウザから起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_BROWSER = 5;
	
	/**
	 * メーラから起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_MAILER = 6;
	
	/**
	 * 他のiアプリから起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_IAPPLI = 7;
	
	/**
	 * ランチャから起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_LAUNCHER = 8;
	
	/**
	 * iletとして起動された場合を表す値。
	 */
	public static final int LAUNCHED_AS_ILET = 9;
	
	/**
	 * 受信メッセージから起動した場合を表す値。
	 */
	public static final int LAUNCHED_MSG_RECEIVED = 10;
	
	/**
	 * 送信済みメッセージから起動した場合を表す値。
	 */
	public static final int LAUNCHED_MSG_SENT = 11;
	
	/**
	 * 未送信メッセージから起動した場合を表す値。
	 */
	public static final int LAUNCHED_MSG_UNSENT = 12;
	
	/**
	 * 位置情報から起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_LOCATION_INFO = 13;
	
	/**
	 * 位置情報付きの画像から起動した場合を表す値。
	 */
	public static final int LAUNCHED_FROM_LOCATION_IMAGE = 14;
	
	
	/**
	 * ブラウザを起動する場合を表す値。
	 */
	public static final int LAUNCH_BROWSER = 1;
	
	/**
	 * バージョンアップを起動する場合を表す値。
	 */
	public static final int LAUNCH_VERSIONUP = 2;
	
	/**
	 * iアプリを起動する場合を表す値。
	 */
	public static final int LAUNCH_IAPPLI = 3;
	
	/**
	 * ランチャとして起動する場合を表す値。
	 * このとき、引数のString配列の先頭要素はエントリIDをintの文字列で表したものとなる。
	 */
	public static final int LAUNCH_AS_LAUNCHER = 4;
	
	/**
	 * メールメニューを起動する場合を表す値。
	 */
	public static final int LAUNCH_MAILMENU = 5;
	
	/**
	 * スケジューラを起動する場合を表す値。
	 */
	public static final int LAUNCH_SCHEDULER = 6;
	
	/**
	 * チャットを起動する場合を表す値。
	 */
	public static final int LAUNCH_CHAT = 11;

	/**
	 * 中断要因がネイティブであることを表す値。
	 */
	public static final int SUSPEND_BY_NATIVE = 1;
	
	/** 中断要因がiアプリからの要求であることを表す値。 */
	public static final int SUSPEND_BY_IAPP = 2;
	
	/** 中断要因がパケット着信であることを表す値。 */
	public static final int SUSPEND_PACKETIN = 0x100;
	
	/** 中断要因が音声発信であることを表す値。 */
	public static final int SUSPEND_CALL_OUT = 0x200;
	
	/** 中断要因が音声着信であることを表す値。 */
	public static final int SUSPEND_CALL_IN = 0x400;
	
	/** 中断要因がメール送信であることを表す値。 */
	public static final int SUSPEND_MAIL_SEND = 0x800;
	
	/** 中断要因がメール着信であることを表す値。 */
	public static final int SUSPEND_MAIL_RECEIVE = 0x1000;
	
	/** 中断要因がメッセージ着信であることを表す値。 */
	public static final int SUSPEND_MESSAGE_RECEIVE = 0x2000;
	
	/** 中断要因がスケジュール通知であることを表す値。 */
	public static final int SUSPEND_SCHEDULE_NOTIFY = 0x4000;
	
	//スケジュール機能で対応しているYEAR
	private static final int SUPPORTED_YEAR = 1970;
	
	/**
	 * Set by the first IApplication constructor and not replaced by later instances.
	 */
	static IApplication currentApp; 
	static PushManager pushManager; 
	
	/**
	 * Serialises the check-and-set of currentApp and pushManager when instances are constructed on
	 * different threads.
	 */
	static Object lock = new Object();
	
	// Display の初期化
	static { new Display(); }
	
	/** スケジュール設定のための各パラメタ */
	private String year;
	private String month;
	private String week;
	private String day;
	private String	hour;
	private String minute;
	private Calendar cal;
	
	public IApplication() {
		synchronized (lock) {
			
	        // カレントアプリケーションを代入 
	        if (IApplication.currentApp == null) {
	            IApplication.currentApp = this;
	        }
	        
	        if (pushManager == null) {
	        	pushManager = new PushManager();
	        }
	    }
	}

	/**
	 * 起動時の引数を返す。
	 */
	public final String[] getArgs() {
		return getArgs0();
	}

	/**
	 * 指定された名前のパラメータの値を返す。
	 * パラメータが設定されていないときはnullを返す。
	 * @param name パラメータ名
	 */
	public final String getParameter(String name) {
		// The native side returns raw bytes, or null when the parameter is not set; the bytes are
		// decoded with the platform default charset.
		byte[] rec = getParameter0(name);
		//戻り値の文字列がnullの場合はnullを返す
		if (rec != null) {
			return new String(rec);
		} else {
			return null;
		}
	}

	/**
	 * 起動元のURLを返す。
	 */
	public final native String getSourceURL(); 

	/**
	 * 起動種別を返す。
	 */
	public final int getLaunchType() { 
		return Launcher.launchType; 
	}

	/**
	 * 現在のアプリケーションを返す。
	 */
	public static final IApplication getCurrentApp() {
		return IApplication.currentApp;
	}

	/**
	 * アプリケーションの開始のときに呼ばれる。
	 */
	public abstract void start();

	/**
	 * アプリケーションが中断状態から復帰するときに呼ばれる。
	 */
	public void resume() {
	}

	/**
	 * アプリケーションを終了する。
	 */
	public final void terminate() {
		exit(0);
	}

	/**
	 * 指定されたカテゴリのアプリケーションを起動する。
	 * @param operation
	 *            起動させるアプリケーションのカテゴリ
	 * @param params
	 *            起動時のパラメータ
	 * @exception NullPointerException
	 *                ランチャ起動でエントリIDが設定されていないときにスローされる。
	 * @exception NumberFormatException
	 *                IDが整数でないときにスローされる。
	 * @exception IllegalArgumentException
	 *                電話帳のIDまたはメールアドレスのインデックスが不正のときにスローされる。
	 * @exception com.ixvano.lang.IllegalStateException
	 *                iletとして起動されているとき、または非アクティブ状態にて呼び出された場合にスローされる。
	 */
	public final void launch(int operation, String[] params) {
		// operationの値の判定
		if (operation == LAUNCH_AS_LAUNCHER) {
			// Launcher mode is checked in order: ilet launch, inactive state, missing array or
			// first element, then a first element that does not parse as an integer. The parsed
			// value itself is not kept.
			if (getLaunchType() == LAUNCHED_AS_ILET) {
				throw new com.ixvano.lang.IllegalStateException("Called in ilet mode");
			}
			if (getState() == DEACTIVATED) {
				throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
			}
			if (params == null) {
				throw new NullPointerException();
			}
				if (params.length == 0) {
					throw new NullPointerException();
				}
				if (params[0] == null) {
					throw new NullPointerException();
				}
				try {
					Integer.parseInt(params[0]);
				} catch (NumberFormatException ne) {
					throw new NumberFormatException("the entryId is not an integer value");
				}
	
		} else if (operation == LAUNCH_CHAT && getLaunchChatProperties()) {
				// Chat parameters are checked only when getLaunchChatProperties reports true;
				// otherwise launch0 receives them unchecked, as it does for every other operation.
				if(getLaunchType() ==  LAUNCHED_AS_ILET){
					throw new com.ixvano.lang.IllegalStateException("Called in ilet mode");
				}
				if(getState() == DEACTIVATED ) {
					throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
				}
	
				if (params != null) {
					// Parse for valid phonebook id/index combination
					for (int ii = 0; ii < params.length - 1; ii += 2) {
						int id = 0;
						int index = 0;
						try {
							if (params[ii] != null)
								id = Integer.parseInt(params[ii]);
							if (params[ii + 1] != null)
								index = Integer.parseInt(params[ii + 1]);
						} catch (NumberFormatException e) {
							throw new NumberFormatException(e.getMessage());
						}
						if (params[ii] != null && params[ii + 1] != null) {
							try {
								// Any exception from the lookup, such as a missing entry or an
								// index out of range, is turned into IllegalArgumentException.
								PhoneBook.getEntry(id).getMailAddress(index, 0);
							} catch (Exception e) {
								throw new IllegalArgumentException("Illegal phonebook id/mailaddress index");
							}
						}
					}
					
					// Need to check if the last param is integer
					if (params.length % 2 != 0) {
						 try {
							 if (params[params.length - 1] != null)
							 Integer.parseInt(params[params.length - 1]);
						} catch (NumberFormatException e) {
							throw new NumberFormatException(e.getMessage());
						}
				}
			}
		}

		launch0(operation, params);
	}		
	
	/**
	 * アプリケーション中断の要因を返す。
	 */
	public int getSuspendInfo() {
		return getSuspendInfo0(); 	
	}

	// 現在の状態を取得する。
	private static native int getState();

	/**
	 * アプリケーションがアクティブな状態になっているかどうかを返す。
	 */
	static boolean isActive() {
		// Only ACTIVATED counts as active; both DEACTIVATED and SLEEPING return false.
		return (getState() == ACTIVATED) ? true : false;
	}

	/**
	 * スケジューラに起動時間を登録する。
	 * @param i
	 *            スケジューラのインデックス
	 * @param sd
	 *            起動時間の情報
	 */
	
    public void setLaunchTime(int i, ScheduleDate sd) {
    	
    		// slotCount is the number of schedule slots.
    		int slotCount = checkEffectiveRange();
    		String weekStr[] = {"sunday","monday","tuesday","wednesday","thursday","friday","saturday"};
    		
    		//パラメータチェック
    		if (sd == null) {
    					// A null date is treated as a removal and returns before the index is
    					// checked, so no index is rejected in this case.
    					System.err.println("Schedule[" + i + "] is removed.");
    		     return;
    		} else if (sd.getType() == 1 && sd.get(Calendar.YEAR) < SUPPORTED_YEAR) {
    		    throw new IllegalArgumentException("The datetime is not supported");
    		} else if (i > slotCount - 1 || i < 0) {
    		    throw new IllegalArgumentException("Invalid schedule index");
    		}
    		
    		// type 判断 
    		switch (sd.getType()) { 
    			case 1 : // 一回のみ
    				year = Integer.toString(sd.get(Calendar.YEAR));
    				//月は0から始まるので、1~9は01~09に 10以降はそのまま 
    				if (sd.get(Calendar.MONTH) < 9) {
    					month = "0" + Integer.toString(sd.get(Calendar.MONTH) + 1);
    				} else {
    					month = Integer.toString(sd.get(Calendar.MONTH) + 1);
    				}
    				//日付の1~9は01~09に 10以降はそのまま 
    				if (sd.get(Calendar.DAY_OF_MONTH) < 10) {
    					day = "0" + Integer.toString(sd.get(Calendar.DAY_OF_MONTH));
    				} else {
    					day = Integer.toString(sd.get(Calendar.DAY_OF_MONTH));
    				}
    				//01~09の時 
    				if (sd.get(Calendar.HOUR_OF_DAY) < 10) {
    					hour = "0" + Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				} else {
    					hour = Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				}
    				//01~09の分 
    				if (sd.get(Calendar.MINUTE) < 10) {
    					minute = "0" + Integer.toString(sd.get(Calendar.MINUTE));
    				} else {
    					minute = Integer.toString(sd.get(Calendar.MINUTE));
    				}
    				//スケジュール登録結果を出力 
    				System.err.println("Schedule[" + i + "] is set "  + year + "/" + month + "/" + day + " " + hour + ":" + minute);
    				break;
    			case 2 : // 毎日
    				
    				if (sd.get(Calendar.HOUR_OF_DAY) < 10) {
    					hour = "0" + Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				} else {
    					hour = Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				}
    				if (sd.get(Calendar.MINUTE) < 10) {
    					minute = "0" + Integer.toString(sd.get(Calendar.MINUTE));
    				} else {
    					minute = Integer.toString(sd.get(Calendar.MINUTE));
    				}
    				System.err.println("Schedule[" + i + "] is set "  + hour + ":" + minute + " everyday");
    				break;
    			case 4 : // 毎週
    				// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes
    				// weekStr.
    				week = weekStr[sd.get(Calendar.DAY_OF_WEEK) - 1];
    				if (sd.get(Calendar.HOUR_OF_DAY) < 10) {
    					hour = "0" + Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				} else {
    					hour = Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				}
    				if (sd.get(Calendar.MINUTE) < 10) {
    					minute = "0" + Integer.toString(sd.get(Calendar.MINUTE));
    				} else {
    					minute = Integer.toString(sd.get(Calendar.MINUTE));
    				}
    				System.err.println("Schedule[" + i + "] is set "  + hour + ":" + minute + " every " + week);
    				break;
    			case 8 : // 毎月
    				if (sd.get(Calendar.DAY_OF_MONTH) < 10) {
    					day = "0" + Integer.toString(sd.get(Calendar.DAY_OF_MONTH));
    				} else {
    					day = Integer.toString(sd.get(Calendar.DAY_OF_MONTH));
    				}
    				if (sd.get(Calendar.HOUR_OF_DAY) < 10) {
    					hour = "0" + Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				} else {
    					hour = Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				}
    				if (sd.get(Calendar.MINUTE) < 10) {
    					minute = "0" + Integer.toString(sd.get(Calendar.MINUTE));
    				} else {
    					minute = Integer.toString(sd.get(Calendar.MINUTE));
    				}
    				System.err.println("Schedule[" + i + "] is set " + "day:" + day + " " + hour + ":" + minute + " every month");
    				break;
    			case 16 : // 毎年
    				
    				if (sd.get(Calendar.MONTH) < 9) {
    					month = "0" + Integer.toString(sd.get(Calendar.MONTH) + 1);
    				} else {
    					month = Integer.toString(sd.get(Calendar.MONTH) + 1);
    				}
    				if (sd.get(Calendar.DAY_OF_MONTH) < 10) {
    					day = "0" + Integer.toString(sd.get(Calendar.DAY_OF_MONTH));
    				} else {
    					day = Integer.toString(sd.get(Calendar.DAY_OF_MONTH));
    				}
    				if (sd.get(Calendar.HOUR_OF_DAY) < 10) {
    					hour = "0" + Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				} else {
    					hour = Integer.toString(sd.get(Calendar.HOUR_OF_DAY));
    				}
    				if (sd.get(Calendar.MINUTE) < 10) {
    					minute = "0" + Integer.toString(sd.get(Calendar.MINUTE));
    				} else {
    					minute = Integer.toString(sd.get(Calendar.MINUTE));
    				}
    				System.err.println("Schedule[" + i + "] is set " + month + "/" + day + " " + hour + ":" + minute + " every year");
    				break;
    			default :
    				// Any type other than 1, 2, 4, 8 or 16 is rejected with this message.
    				throw new IllegalArgumentException("Invalid schedule index");
    		} 
    }

    /**
     * スケジューラに登録された起動時間を返す。
     * 
     * @param i
     *            スケジューラのインデックス
     * @return 起動時間の情報
     */
    public com.ixvano.util.ScheduleDate getLaunchTime(int i) {
    		
    		byte[] launchTimeData;
    		// 登録された起動時間を格納する
    		Vector scheduleDates = new Vector();
    		String str;
    		String rest;
    		int slotCount;
    		
    		// 有効なインデックス数 
    		slotCount = checkEffectiveRange();
    	    
    		// The native data is read and the trust check runs before the index is validated, so a
    		// failing check throws even for a bad index.
    		launchTimeData = getLaunchTime0();
    		checkTrustedAppli0();
    		
        	if (i > slotCount - 1 || i < 0) {
        		throw new IllegalArgumentException("Invalid schedule index");
        	}
    		if (launchTimeData == null) {
    			return null;
    		// property 文字列から ScheduleDate を生成する 
    		} else {
    			str = new String(launchTimeData);
    			rest = str;
        		// Each record must end with ';'. For example, "2@0/0/0/0/7/30;4@0/0/3/0/8/5;"
        		// yields two dates, and any text after the last ';' is not parsed.
        		int semicolon = str.indexOf(';');
	   			// ';' 区切りの各要素を解析する 		    
	   			do {
	    			// A record that cannot be parsed is stored as null, so asking for its index
	    			// returns null.
	    			ScheduleDate scheduleDate = getScheduleDateFromProperty(str.substring(0, semicolon));
	    			scheduleDates.addElement(scheduleDate);
	    			rest =  str.substring(semicolon + 1);
	    			semicolon = rest.indexOf(';');
	    			str = rest;
	    		} while (semicolon != -1);
	   		// 範囲内のインデックスのみ返す 
	   		if (i <= (scheduleDates.size() - 1) && i >= 0) {
	   			Object tmpObj = scheduleDates.elementAt(i);
	   			 if (tmpObj instanceof ScheduleDate) {
					return (ScheduleDate)tmpObj;
					} else {
						
					return null;
					}
	    	   } else {
	    		   return null;
	       	   }
	    	}
    }

    
    // "種別@年/月/曜日/日/時/分" 形式の文字列から ScheduleDate を生成する
    private ScheduleDate getScheduleDateFromProperty(String property) {
    	ScheduleDate scheduleDateForReturn;
    	int minuteStart;
    	int optionYear = 0;
    	int optionMonth = 0;
    	int optionDayOfWeek = 0;
    	int optionDayOfMonth = 0;
    	int optionHourOfDay = 0;
    	int optionMinute = 0;
    	int indexOfEnd = 0;
    	int indexOfEndSlash = 0;
    	int indexOfStartSlash = 0;
    	
    	int timing = 0;  
    	try { 
    		indexOfEnd= property.indexOf('@');
    		// 繰り返し種別 
        	timing = Integer.parseInt(property.substring(0, indexOfEnd));
    		scheduleDateForReturn = new ScheduleDate(timing);
    		indexOfStartSlash = indexOfEnd + 1;
    		// YEAR
    		indexOfEndSlash = property.indexOf('/', indexOfStartSlash);
    		if (timing == 1) {
    			optionYear = Integer.parseInt(property.substring(indexOfStartSlash,indexOfEndSlash));
    		}
    		indexOfStartSlash = indexOfEndSlash + 1;
    		// MONTH
    		indexOfEndSlash = property.indexOf('/', indexOfStartSlash);
    		if (timing == 1 ||timing == 16) {
    			optionMonth = Integer.parseInt(property.substring(indexOfStartSlash,indexOfEndSlash));
    		} 
    		indexOfStartSlash = indexOfEndSlash + 1;
    		// DAY_OF_WEEK
    		indexOfEndSlash = property.indexOf('/', indexOfStartSlash);
    		if (timing == 4) {
    			optionDayOfWeek = Integer.parseInt(property.substring(indexOfStartSlash,indexOfEndSlash));
    		} 
    		indexOfStartSlash = indexOfEndSlash + 1;
    		// DAY_OF_MONTH
    		indexOfEndSlash = property.indexOf('/', indexOfStartSlash);
    		if (timing == 1 
    			|| timing == 16 
    			|| timing == 8) {
    			optionDayOfMonth = Integer.parseInt(property.substring(indexOfStartSlash,indexOfEndSlash));
    		}
    		indexOfStartSlash = indexOfEndSlash + 1;
    		// HOUR_OF_DAY
    		indexOfEndSlash = property.indexOf('/', indexOfStartSlash);
    		if (timing == 1 
    				|| timing == 16 
    				|| timing == 8
    				|| timing == 4
    				|| timing == 2) {
    			optionHourOfDay = Integer.parseInt(property.substring(indexOfStartSlash,indexOfEndSlash));
    		}
    		// MINUTE
    		minuteStart = indexOfEndSlash + 1;
    		if (timing == 1 
    				|| timing == 16 
    				|| timing == 8
    				|| timing == 4
    				|| timing == 2) {
    			optionMinute = Integer.parseInt(property.substring(minuteStart));
    		}
    	
    	// 種別によって設定する項目が異なる 
    	if (timing == 1 
    		|| timing == 16 
    		|| timing == 8
    		|| timing == 4
    		|| timing == 2) {
    			scheduleDateForReturn.set(Calendar.MINUTE, optionMinute);
    			scheduleDateForReturn.set(Calendar.HOUR_OF_DAY, optionHourOfDay);
    	}
    	if (timing == 1 
    		|| timing == 16 
    		|| timing == 8) {
    			scheduleDateForReturn.set(Calendar.DAY_OF_MONTH, optionDayOfMonth);
    	}
    	if (timing == 4) {
    			scheduleDateForReturn.set(Calendar.DAY_OF_WEEK, optionDayOfWeek);
    	}
    	if (timing == 1 
    		|| timing == 16) {
    			scheduleDateForReturn.set(Calendar.MONTH, optionMonth);
    	}
    	if (timing == 1) {
    			scheduleDateForReturn.set(Calendar.YEAR, optionYear);
    	}
    	return scheduleDateForReturn;
    	
    	} catch (Exception e) {
    		//解析できない場合は null を返す 
    		return null;
    	}
    }
    
	/**
	 * プッシュ・サーバからのメッセージを受信するためのPushManagerクラスのインスタンスを得る。
	 * 
	 */
	public PushManager getPushManager() {
		// RemoteControlキーのチェック
		 if( !isRemoteControl() ) {
	        throw new SecurityException("RemoteControl key not found in ADF");
	    }
	    
	    if (getLaunchType() == LAUNCHED_AS_ILET) {
	    	return null;
	    } else {
	    	return pushManager;
	    }
	}

	static native boolean getObexUseResource();
	static native void exit(int why);
	private static native String[] getArgs0();
	private static native byte[] getParameter0(String name);
	private static native void launch0(int operation, String[] params);
	private static native int getSuspendInfo0();
	private static native void checkTrustedAppli0();
	private static native int checkEffectiveRange();
	private static native byte[] getLaunchTime0();
	private static native boolean getLaunchChatProperties();
	private static native boolean isRemoteControl();
	private ScheduleDate sd = null;
}
