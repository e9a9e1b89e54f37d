/*
 * Holds the date and time of a scheduled alarm of one of five repeat types, backed by a Calendar
 * that starts at the current time. The type chosen in the constructor fixes which Calendar fields
 * get and set accept: ONETIME uses year, month, date, hour and minute; DAILY uses hour and minute;
 * WEEKLY uses weekday, hour and minute; MONTHLY uses date, hour and minute; YEARLY uses month,
 * date, hour and minute. Every set goes through setField, which writes the calendar (or the
 * separate week field for a weekday) and then reloads the cached int fields from the calendar.
 */
package com.ixvano.util;

import java.util.Calendar;

/**
 * スケジュール警報鳴動日.
 */
public class ScheduleDate {
    
    /**
     * 単発の警報起動.
     */
    public static final int ONETIME = 1;
    
    /**
     * 毎日の警報起動.
     */
    public static final int DAILY = 2;
    
    /**
     * 毎週の警報起動.
     */
    public static final int WEEKLY = 4;
    
    /**
     * 毎月の警報起動.
     */
    public static final int MONTHLY = 8;
    
    /**
     * 毎年の警報起動.
     */
    public static final int YEARLY = 16;

    /**
     * スケジュール警報鳴動日を生成する.
     * 指定の警報日付種別(警報鳴動の周期)の鳴動日を設定できる。
     * 警報鳴動日は現在の時刻で初期化される。
     * @param type 警報日付種別(ScheduleDateの定数のいずれか)
     * @throws IllegalArgumentException
     * type指定が不正
     */
    public ScheduleDate(int type) {
        // Calendar.getInstance gives a calendar at the current time, so fields the caller never
        // sets keep today's values.
        cal = Calendar.getInstance();
        // The type constants are single bits, but only one of the five exact values is accepted; a
        // combined value such as DAILY | WEEKLY, which is 6, falls to default and is rejected.
        switch(type) {
            case ONETIME:
            case DAILY:
            case WEEKLY:
            case YEARLY:
                this.type = type;
                break;
            case MONTHLY:
                this.type = type;
                // The month is fixed in the monthly case.
                cal.set(Calendar.MONTH, Calendar.AUGUST);
                break;
            default:
                throw new IllegalArgumentException("Invalid date type");
        }
        // Override default values by System time
        year   = cal.get(Calendar.YEAR);
        // MONTH follows Calendar numbering, which starts at 0 for January, and DAY_OF_WEEK runs
        // from Calendar.SUNDAY to Calendar.SATURDAY.
        month  = cal.get(Calendar.MONTH);
        week   = cal.get(Calendar.DAY_OF_WEEK);
        day    = cal.get(Calendar.DAY_OF_MONTH);
        hour   = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE); 
    }
    
    /**
     * 警報日付種別を取得する.
     * @return 警報日付種別
     */
    public int getType() {
        return type;
    }
    
    /**
     * 指定したフィールド値を取得する.
     * 本メソッドは鳴動日付種別によって特定のフィールドのみを操作する。
     * @param field フィールド名(Calendarのフィールド定数のいずれか)
     * @return フィールドの値
     * @throws IllegalArgumentException
     * 鳴動日付種別毎に不正
     */
    public int get(int field) {
        // Checks are made per type, so asking a DAILY date for Calendar.YEAR throws instead of
        // returning the current year.
        int ret = 0;
        switch(type) {
            case ScheduleDate.ONETIME:
                if (field != Calendar.YEAR &&
                        field != Calendar.MONTH &&
                        field != Calendar.DATE &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                ret = cal.get(field);
                break;
            case ScheduleDate.DAILY:
                if (field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                ret = cal.get(field);
                break;
            case ScheduleDate.WEEKLY:
                if (field != Calendar.DAY_OF_WEEK &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                // The weekday comes from the week field and not from the calendar, because
                // setField stores a set weekday only there.
                if (field == Calendar.DAY_OF_WEEK) {
                    return week;
                }
                ret = cal.get(field);
                break;
            case ScheduleDate.MONTHLY:
                if (field != Calendar.DATE &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                ret = cal.get(field);
                break;
            case ScheduleDate.YEARLY:
                if (field != Calendar.MONTH &&
                        field != Calendar.DATE &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                ret = cal.get(field);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return ret;
    }
        
    /**
     * 指定したフィールドの値を設定する.
     * 本メソッドは鳴動日付種別によって特定のフィールドのみを操作する。
     * @param field フィールド名(Calendarのフィールド定数のいずれか)
     * @param value 設定値
     * @throws IllegalArgumentException
     * 鳴動日付種別判別で不正なフィールド指定、または不正なフィールド値
     */
    public void set(int field, int value) {
        // Each branch rejects fields outside its type before anything changes, so a refused call
        // leaves both the calendar and the cached fields as they were.
        switch(type) {
            case ScheduleDate.ONETIME:
                if (field != Calendar.YEAR &&
                        field != Calendar.MONTH &&
                        field != Calendar.DATE &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                setField(field, value);
                break;
            case ScheduleDate.DAILY:
                if (field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                setField(field, value);
                break;
            case ScheduleDate.WEEKLY:
                if (field != Calendar.DAY_OF_WEEK &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                setField(field, value);
                break;
            case ScheduleDate.MONTHLY:
                if (field != Calendar.DATE &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                }
                if (field == Calendar.DATE) {
                    // Wrap the date value into 1..31.
                    int dateValue = value % 31;
                    if (dateValue == 0) {
                        dateValue = 31;
                    }
                    setField(field, dateValue);
                } else {
                    // Hour and minute pass through unchanged. After either branch the month is set
                    // again, which also reloads the cached month.
                    setField(field, value);
                }
                // Keep the month fixed in the monthly case.
                setField(Calendar.MONTH, Calendar.AUGUST);
                
                break;
            case ScheduleDate.YEARLY:
                if (field != Calendar.MONTH &&
                        field != Calendar.DATE &&
                        field != Calendar.HOUR_OF_DAY &&
                        field != Calendar.MINUTE) {
                    throw new IllegalArgumentException("Invalid datetime field");
                } 
                setField(field, value);
                break;
            default:
                throw new IllegalArgumentException("Invalid datetime field");
        }
    }

    private void setField(int field, int value) {
        // A weekday is checked against the seven Calendar day constants, 1 to 7, so 0 or 8 is
        // refused.
        if (field == Calendar.DAY_OF_WEEK) {
            if (value != Calendar.SUNDAY &&
                value != Calendar.MONDAY &&
                value != Calendar.TUESDAY &&
                value != Calendar.WEDNESDAY &&
                value != Calendar.THURSDAY &&
                value != Calendar.FRIDAY &&
                value != Calendar.SATURDAY) {
                throw new IllegalArgumentException("Invalid datetime value");
            }

            week = value;
        } else {
            // Calendar.set reports a field index outside its table as
            // ArrayIndexOutOfBoundsException, which becomes IllegalArgumentException here. Values
            // of a valid field are not checked by set.
            try {
                cal.set(field, value);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new IllegalArgumentException("Invalid datetime value");
            }
        }

        // Refresh the cached fields from the calendar; each case falls
        // through to the following ones.
        switch(field) {
            // Setting YEAR reloads no other cached field; year itself is reloaded after the switch
            // for every field.
            case Calendar.YEAR:
                break;
            // Each case falls through on purpose, so changing a field reloads it and all later
            // ones; setting MINUTE reloads minute, hour, day and month.
            case Calendar.MINUTE:
                minute = cal.get(Calendar.MINUTE);
            case Calendar.HOUR_OF_DAY:
                hour = cal.get(Calendar.HOUR_OF_DAY);
            case Calendar.DATE:
	            day = cal.get(Calendar.DATE);
            case Calendar.DAY_OF_WEEK:
                // week keeps the weekday that was set; the calendar's date does not follow it.
            case Calendar.MONTH:
                month = cal.get(Calendar.MONTH);
                break;
            default:
                throw new IllegalArgumentException("Invalid datetime value");
        }
        
        // Reading the default lenient calendar after a set makes it recompute, so a value that
        // rolls over, such as hour 25, reaches the cached fields as hour 1 of the next day.
        year = cal.get(Calendar.YEAR);
    }
    
    /**
     * Holds every date field except a set weekday; the int fields below are copies reloaded from
     * it in setField.
     */
    private Calendar cal;
    private int year = 0;
    private int month = 0;
    /**
     * Filled from the calendar in the constructor and afterwards changed only by a weekday set,
     * never reloaded from the calendar.
     */
    private int week = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    private int type;
}
