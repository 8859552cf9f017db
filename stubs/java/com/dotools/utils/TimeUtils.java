/* Stand-in for the maker's utility library: date logic on times in seconds, in the local time zone. */
package com.dotools.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
  public static boolean checkSameDay(long sec1, long sec2) {
    return getYearTime(sec1).equals(getYearTime(sec2));
  }

  /** The day as yyyy-MM-dd. */
  public static String getYearTime(long sec) {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(sec * 1000));
  }
}
