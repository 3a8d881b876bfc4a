/*
 * Formats dates and turns epoch-second timestamps into Chinese relative labels such as minutes
 * ago, today or yesterday. Each method builds its own SimpleDateFormat in the default time zone
 * and reads the clock itself, so the methods share no state.
 */
package com.yt.mianzhuang.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils
{
  public static final String TIME_FORMAT_WITHOUT_HMS = "yyyy-MM-dd";
  public static final String TIME_FORMAT_WITH_HMS = "yyyy-MM-dd HH:mm:ss";
  
  /**
   * Expects epoch milliseconds as a decimal string, and a non-numeric value makes Long.valueOf
   * throw NumberFormatException. Only the date part is produced, with no time of day.
   */
  public static String getDateStringFromTime(String MillionTime)
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(new Date(Long.valueOf(MillionTime).longValue()));
  }
  
  public static String getCurrentDateTime(String format)
  {
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so the boxed
    // current time works here.
    return sdf.format(Long.valueOf(System.currentTimeMillis()));
  }

/**
 * Takes epoch seconds, not milliseconds. Months count as 30 days and years as 360 days: a dif of
 * 7200 gives "2小时前", and a dif of 100 days gives "3个月前".
 */
public static String convertTimeToFormat(long time)
{
  String text = "刚刚";
  long dif = System.currentTimeMillis() / 1000L - time;
  // A timestamp in the future gives a negative dif, which matches no branch and keeps the default
  // label.
  if ((dif < 60L) && (dif >= 0L))
  {
    text = "刚刚";
  }
  else if ((dif >= 60L) && (dif < 3600L))
  {
    text = dif / 60L + "分钟前";
  }
  else if ((dif >= 3600L) && (dif < 86400L))
  {
    text = dif / 3600L + "小时前";
  }
  else if ((dif >= 86400L) && (dif < 2592000L))
  {
    text = dif / 3600L / 24L + "天前";
  }
  else if ((dif >= 2592000L) && (dif < 31104000L))
  {
    text = dif / 3600L / 24L / 30L + "个月前";
  }
  else if (dif >= 31104000L)
  {
    text = dif / 3600L / 24L / 30L / 12L + "年前";
  }
  return text;
}

/**
 * Labels by calendar day rather than by elapsed time, because dif is measured from today's
 * midnight. For a time one hour before midnight, dif is 3600 and the result is "昨天 23:00".
 */
public static String convertTimeToCustomizedFormat(long time)
{
  String text = "刚刚";
  long curtime = System.currentTimeMillis() / 1000L;
  long dif = curtime - time;
  
  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  try
  {
    // MONTH is zero-based (hence +1); this gives today's midnight in the default zone. If parsing
    // fails, dif stays measured from now.
    Date today = format.parse(Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " 00:00:00");
    dif = today.getTime() / 1000L - time;
  }
  catch (Exception e)
  {
    e.printStackTrace();
  }
  // A dif of zero or below means the timestamp is at or after today's midnight, and this includes
  // future times.
  if (dif <= 0L)
  {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    // The time is in seconds, so it is multiplied by 1000 to build a Date.
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = "今天 " + dateString;
  }
  else if ((dif > 0L) && (dif <= 86400L))
  {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = "昨天 " + dateString;
  }
  else if ((dif > 86400L) && (dif <= 172800L))
  {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = "前天 " + dateString;
  }
  else if (dif > 172800L)
  {
    // Timestamps three or more calendar days back show month and day but no year.
    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = dateString;
  }
  return text;
}

/**
 * Days here are rolling 24-hour windows counted back from now, not calendar days. A timestamp 25
 * hours ago is "昨天" even if it falls two calendar days back, and future times keep the default
 * label.
 */
public static String convertTimeToCustomizedFormatTemp(long time)
{
  String text = "刚刚";
  long curtime = System.currentTimeMillis() / 1000L;
  long dif = curtime - time;
  if ((dif >= 0L) && (dif < 86400L))
  {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = "今天 " + dateString;
  }
  else if ((dif >= 86400L) && (dif < 172800L))
  {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = "昨天 " + dateString;
  }
  else if ((dif >= 172800L) && (dif < 259200L))
  {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = "前天 " + dateString;
  }
  else if ((dif >= 259200L) && (dif < 2592000L))
  {
    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = dateString;
  }
  else if (dif >= 2592000L)
  {
    // From 30 days back the year is included as well.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String dateString = formatter.format(new Date(Long.valueOf(time).longValue() * 1000L));
    text = dateString;
  }
  return text;
}
}
