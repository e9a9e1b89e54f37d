/*
 * Formats a Calendar as text from a pattern of repeated letters, for the date strings of
 * CallRecord and Mail. getDateString walks the pattern one character at a time, collects runs of
 * the same letter and hands each finished run, with its length, to getString. Other characters are
 * copied unchanged, and text between backquotes is copied literally. Every failure, from an
 * unknown letter to an unclosed quote, yields null instead of an exception.
 */
package com.ixvano.system;

import java.util.Calendar;

class DateStringGenerator {
  /**
   * Seven entries indexed by DAY_OF_WEEK - 1, in the same order as engWeek, which starts at
   * Sunday; the month tables are likewise indexed by the zero-based MONTH field.
   */
  static String[] week = { "\u65e5", "\u6708", "\u706b", "\u6c34", "\u6728",
      "\u91d1", "\u571f" };

  static String[] engWeek = { "Sunday", "Monday", "Tuesday", "Wednesday",
      "Thursday", "Friday", "Saturday" };

  static String[] engShortWeek = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri",
      "Sat" };

  static String[] engMonth = { "January", "February", "March", "April", "May",
      "June", "July", "August", "September", "October", "November", "December" };

  static String[] engShortMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
      "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

  /**
   * Two-entry tables indexed directly by Calendar.AM_PM, where 0 is AM and 1 is PM.
   */
  static String[] am_pm = { "\u5348\u524d", "\u5348\u5f8c" };

  static String[] engAm_pm = { "AM", "PM" };

  static String getDateString(Calendar callDate, String format) {
    int count = 0;
    String prePattern = "";
    String ret = "";
    boolean isContainMark = false;

    String c;

    // An empty pattern, a null date or a pattern without any ASCII letter gives null before any
    // output is built.
    if (format.length() == 0) {
      return null;
    }

    if (callDate == null) {
      return null;
    }

    if (!checkPatternString(format)) {
      return null;
    }

    // For "yyyy/MM" the four y's form one run with count 4; the '/' flushes that run and is then
    // copied, and the two M's form a run that is flushed after the loop.
    for (int idx = 0; idx < format.length(); idx++) {
      c = format.substring(idx, idx + 1);

      if (prePattern.equals(c)) {
        // 引数で渡された文字列を切り出し、直前の文字と比較する。 直前の文字と同じなら出現回数を加算する
        count++;

      } else {
        // Flushes the run that just ended; when no run is open, prePattern is "" and count is 0,
        // so getString returns "" without reading a character.
        if (getString(callDate, prePattern, count) == null) {
          return null;
        }
        if (count != 0) {
          isContainMark = true;
          ret = new StringBuffer().append(ret).append(
              getString(callDate, prePattern, count)).toString();
        }

        // 直前と同じでないのでCounterを初期化する
        prePattern = "";
        count = 0;
        
        // idx stops on the closing backquote so the for loop steps past it; reaching the end of
        // the pattern without one returns null.
        if ("`".equals(c)) {
          // "`" で囲まれた部分はそのまま出力し、"``" は "`" を出力する
          int start = ++idx;
          while (true) {
            if (idx >= format.length()) {
              return null;
            }
            if (!"`".equals(format.substring(idx, idx + 1))) {
              idx++;
              continue;
            }
            if (start == idx) {
              ret = new StringBuffer().append(ret).append("`").toString();
            } else {
              ret = new StringBuffer().append(ret).append(format.substring(start, idx)).toString();
            }
            break;
          }
        } else if (isPatternChar(c)) {
          if (getString(callDate, prePattern, count) == null) {
            return null;
          }
          if (count != 0) {
            isContainMark = true;
            ret = new StringBuffer().append(ret).append(
                getString(callDate, prePattern, count)).toString();
          }
          prePattern = c;
          count = 1;
        } else {
          if (getString(callDate, prePattern, count) == null) {
            return null;
          }
          if (count != 0) {
            isContainMark = true;
            ret = new StringBuffer().append(ret).append(
                getString(callDate, prePattern, count)).toString();
          }
          // Any non-letter character, such as '/', ':' or a space, is copied unchanged.
          ret = new StringBuffer().append(ret).append(c).toString();
          prePattern = "";
          count = 0;
        }
      }
    }
    // ループが終了した時点で残っているパターンを変換する
    if (count != 0) {

      if (getString(callDate, prePattern, count) == null) {
        return null;
      }
      if (count != 0) {
        isContainMark = true;
        ret = new StringBuffer().append(ret).append(
            getString(callDate, prePattern, count)).toString();
      }
    }

    // パターン文字が一度も変換されなかった場合は不正な文字列なのでnullを返す
    if (!isContainMark) {
      return null;
    }

    return ret;
  }

  // パターンの文字に合わせたストリングを与える
  private static String getString(Calendar callDate,
      String prePattern, int count) {
    String answer = "";

    if (count == 0) {
      return answer;
    }

    // Reached only with a nonzero count, which is set only together with a one-letter prePattern,
    // so there is a character to read here.
    switch (prePattern.charAt(0)) {
    case 'a':
      // 0成分から "AM", "PM"
      answer = engAm_pm[callDate.get(Calendar.AM_PM)];
      break;

    case 'A':
      answer = am_pm[callDate.get(Calendar.AM_PM)];
      break;

    case 'e':
      answer = week[callDate.get(Calendar.DAY_OF_WEEK) - 1];
      break;

    case 'E':
      if (count <= 3) {
        answer = engShortWeek[callDate.get(Calendar.DAY_OF_WEEK) - 1];
      } else {
        answer = engWeek[callDate.get(Calendar.DAY_OF_WEEK) - 1];
      }
      break;

    case 'y':
      // "yy" keeps the last two digits of the four-digit year, so year 7 pads to "0007" and gives
      // "07"; any other count only pads, so a single y prints every digit of the year.
      if (count == 2) {
        // 上位は無視される
        String st;
        st = intToString(callDate.get(Calendar.YEAR), 4);

        answer = st.substring(st.length() - 2, st.length());
      } else {
        answer = intToString(callDate.get(Calendar.YEAR), count);
      }

      break;

    case 'M':
      // One or two M's give the month number padded to that width, three give the short English
      // name, and four or more give the full name.
      if (count <= 2) {
        // 0はJanuary
        answer = intToString(callDate.get(Calendar.MONTH) + 1, count);
      } else if (count == 3) {
        answer = engShortMonth[callDate.get(Calendar.MONTH)];
      } else {
        answer = engMonth[callDate.get(Calendar.MONTH)];
      }
      break;

    case 'd':
      answer = intToString(callDate.get(Calendar.DAY_OF_MONTH), count);
      break;

    case 'H':
      /*
       * 24時間制 0が含まれないパターン(1～24)
       */
      int tmp = callDate.get(Calendar.HOUR_OF_DAY);
      // HOUR_OF_DAY 0 is printed as 24, so midnight shows as 24 and hours 1 to 23 are unchanged.
      if (tmp == 0) {
        tmp = 24;
      }

      answer = intToString(tmp, count);
      break;

    case 'k':
      /**
       * 12時間制 12が含まれないパターン
       */
      tmp = callDate.get(Calendar.HOUR);
      if (tmp >= 12) {
        tmp = 0;
      }
      answer = intToString(tmp, count);
      break;

    case 'h':
      /**
       * 12時間制 12が含まれるパターン
       */
      tmp = callDate.get(Calendar.HOUR);
      // HOUR 0 is printed as 12, giving values from 1 to 12.
      if (tmp == 0) {
        tmp = 12;
      }

      answer = intToString(tmp, count);
      break;

    case 'K':
      /**
       * 24時間制 0が含まれるパターン(0～23)
       */
      tmp = callDate.get(Calendar.HOUR_OF_DAY);
      if (tmp >= 24) {
        tmp = 0;
      }
      answer = intToString(tmp, count);
      break;

    case 'm':
      answer = intToString(callDate.get(Calendar.MINUTE), count);
      break;

    default:
      /*
       * パターン文字として定義されていない文字の場合はnullを返す
       */
      answer = null;

    }

    return answer;
  }

  /**
   * Returns true as soon as one ASCII letter appears; a pattern made only of digits and
   * punctuation is rejected.
   */
  private static boolean checkPatternString(String format) {

    if (format == null) {
      return false;
    }

    boolean isCorrectChar = false;
    char[] dest = format.toCharArray();
    for (int i = 0; i < dest.length; i++) {
      if ((dest[i] >= 'a' && dest[i] <= 'z')
          || (dest[i] >= 'A' && dest[i] <= 'Z')) {
        isCorrectChar = true;
        break;
      }
    }
    return isCorrectChar;
  }

  /**
   * Backquote also counts here, but getDateString tests for it before calling this method.
   */
  private static boolean isPatternChar(String c) {
    boolean isPatternChar = false;

    char mem = '0';

    mem = c.charAt(0);

    if ((mem >= 'a' && mem <= 'z') || (mem >= 'A' && mem <= 'Z') || mem =='`') {
      isPatternChar = true;
    }
    return isPatternChar;
  }

  /**
   * Left-pads with zeros to digit characters and never truncates: intToString(3, 2) gives "03" and
   * intToString(123, 2) gives "123".
   */
  private static String intToString(int num, int digit) {
    String answer = new StringBuffer().append("").append(num).toString();
    if (answer.length() >= digit) {
      return answer;
    }

    String zero = "";
    for (int i = 0; i < digit - answer.length(); i++) {
      zero = zero.concat("0");
    }
    answer = zero.concat(answer);
    return answer;
  }
}
