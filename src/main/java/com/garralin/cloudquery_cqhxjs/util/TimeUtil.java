/*
 * Converts between date strings and epoch-millisecond timestamps, and builds short relative labels
 * for display. A shared static formatter backs dateToStamp(String) and stampToDate(long). It
 * defaults to yyyy-MM-dd HH:mm:ss in the default locale and can be replaced through setSdf. The
 * other methods build their own formatter or take one as an argument. The label methods compare
 * the year and day of year of the timestamp with the current clock, so their output depends on
 * when they are called.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Shared by every caller; setSdf swaps it for all later calls to dateToStamp(String) and
     * stampToDate(long).
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static SimpleDateFormat getSdf() {
        return sdf;
    }

    public static void setSdf(SimpleDateFormat sdf) {
        TimeUtil.sdf = sdf;
    }

    /**
     * Propagates ParseException instead of returning a default, e.g. "2023-05-01 08:30:00" gives
     * that moment's milliseconds in the formatter's time zone.
     */
    public static long dateToStamp(String s) throws ParseException {
        return sdf.parse(s).getTime();
    }

    /**
     * Swallows parse failures and returns 0, so a failed parse looks the same as the epoch itself.
     */
    public static long dateToStamp(SimpleDateFormat sdf, String s) {
        long ms = 0;
        try {
            Date date = sdf.parse(s);
            ms = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ms;
    }

    /**
     * Strings without a dash, e.g. "1700000000000", are taken as timestamps already and returned
     * unchanged, as is null; dashed strings are parsed with the given formatter and returned as
     * decimal milliseconds, or null if parsing fails.
     */
    public static String dateToStamp(String s, SimpleDateFormat sdf) {
        String res = s;
        if (isTimeInDate(s)) {
            try {
                res = sdf.parse(s).getTime() + "";
            } catch (ParseException e) {
                e.printStackTrace();
                res = null;
            }
        }
        return res;
    }

    /**
     * Only the presence of a dash is checked; nothing else in the string is validated.
     */
    private static boolean isTimeInDate(String time) {
        if (time != null) {
            return time.contains("-");
        }
        return false;
    }

    //返回毫秒
    public static long dateToStampLong(String s) throws ParseException {
        // Builds a fresh formatter per call, so it ignores any formatter installed through setSdf.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = format.parse(s);
        return date.getTime();
    }

    /**
     * 将字符串转为时间戳
     */
    public static String dateToStampStr(String user_time, String dateMode) throws ParseException {
        String re_time = null;
        // dateMode is any SimpleDateFormat pattern; an invalid pattern makes the constructor throw
        // IllegalArgumentException before parsing.
        SimpleDateFormat sdf = new SimpleDateFormat(dateMode, Locale.getDefault());
        Date d;
        d = sdf.parse(user_time);
        long l = d.getTime();
        String str = String.valueOf(l);
        re_time = str;
        return re_time;
    }

    /**
     * 将时间戳转为字符串
     */
    public static String stampToDate(String strStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // A non-numeric string makes Long.valueOf throw NumberFormatException.
        long lcc = Long.valueOf(strStamp);
        return sdf.format(new Date(lcc));
    }

    public static String stampToDateYear(String s) {
        SimpleDateFormat todaySdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        long lcc = Long.valueOf(s);
        return todaySdf.format(new Date(lcc));

    }

    /**
     * Uses the shared formatter, so the output follows whatever setSdf installed.
     */
    public static String stampToDate(long s) {
        Date date = new Date(s);
        return sdf.format(date);
    }

    public static String stampToDate(long s, SimpleDateFormat sdf) {
        Date date = new Date(s);
        return sdf.format(date);
    }

    /**
     * Same result as the overload above; only the argument order differs.
     */
    public static String stampToDate(SimpleDateFormat sdf, long s) {
        Date date = new Date(s);
        return sdf.format(date);
    }

    /**
     * 获取当天零点整的时间戳
     *
     * @param timeStamp 当前时间戳
     * @param timeZone  当前所属时区
     * @return 当天零点整的时间戳
     */
    public static long getStartTimeOfDay(long timeStamp, String timeZone) {
        // A null or empty zone falls back to GMT+8; an unrecognised ID makes TimeZone.getTimeZone
        // return GMT.
        if (TextUtils.isEmpty(timeZone)) {
            timeZone = "GMT+8";
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(timeStamp);
        // Fields are cleared in the chosen zone, e.g. 15:30:12.345 becomes 00:00:00.000 of the
        // same calendar day there, independent of the device's default zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Picks the label by year and day of year in the default zone. Today gives a leading space
     * then HH:mm, and yesterday gives 昨天 HH:mm. Other dates this year give MM月dd日 HH:mm, and other
     * years give yyyy年MM月dd日. Future moments fall through to the date formats because the day
     * difference is negative.
     */
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        String todaySdf = "";
        //获取时间的年
        int sdf_year_time = Integer.valueOf(new SimpleDateFormat("yyyy").format(date));
        //一年中的第几天
        int sdf_day_time = Integer.valueOf(new SimpleDateFormat("D").format(date));
        //获取手机当前的年日期
        Date date1 = new Date(System.currentTimeMillis());
        int sdf_year_now = Integer.valueOf(new SimpleDateFormat("yyyy").format(date1));
        int sdf_day_now = Integer.valueOf(new SimpleDateFormat("D").format(date1));
        //两个年份相差一年
        if (sdf_year_now - sdf_year_time == 1) {
            if (sdf_day_now == 1) {//手机天数为第一天
                //时间的天数=去年的总天数
                if (sdf_day_time == ((sdf_year_time % 400 == 0 || sdf_year_time % 4 == 0 && sdf_year_time % 100 != 0) ? 366 : 365)) {
                    todaySdf = "昨天";
                }
            }
        } else if (sdf_year_now == sdf_year_time) {
            //时间在昨天
            if (sdf_day_now - sdf_day_time == 1) {
                todaySdf = "昨天";
            }
            //时间在今天
            if (sdf_day_now - sdf_day_time == 0) {
                todaySdf = "今天";
            }
        }
        String time = "";
        if (TextUtils.isEmpty(todaySdf)) {//超出今天和昨天以外
            String pattern_new = "";
            if (sdf_year_time == sdf_year_now) {//同一年
                pattern_new = "MM月dd日 HH:mm";
            } else {
                pattern_new = "yyyy年MM月dd日";
            }
            time = new SimpleDateFormat(pattern_new).format(date);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            //剥离出来
            todaySdf = todaySdf.replace("今天", "");
            time = todaySdf + " " + sdf.format(date);
        }
        return time;
    }

    /**
     * Uses the same day tests as getDateToString, but yesterday yields only 昨天, today only HH:mm,
     * and other dates in the current year only MM月dd日.
     */
    public static String getDateToString2(long milSecond) {
        Date date = new Date(milSecond);
        String todaySdf = "";
        int sdf_year_time = Integer.valueOf(new SimpleDateFormat("yyyy").format(date));
        int sdf_day_time = Integer.valueOf(new SimpleDateFormat("D").format(date));

        Date date1 = new Date(System.currentTimeMillis());
        int sdf_year_now = Integer.valueOf(new SimpleDateFormat("yyyy").format(date1));
        int sdf_day_now = Integer.valueOf(new SimpleDateFormat("D").format(date1));

        if (sdf_year_now - sdf_year_time == 1) {
            if (sdf_day_now == 1) {
                //时间的天数=去年的总天数
                if (sdf_day_time == ((sdf_year_time % 400 == 0 || sdf_year_time % 4 == 0 && sdf_year_time % 100 != 0) ? 366 : 365)) {
                    todaySdf = "昨天";
                }
            }
        } else if (sdf_year_now == sdf_year_time) {
            //时间在昨天
            if (sdf_day_now - sdf_day_time == 1) {
                todaySdf = "昨天";
            }
            //时间在今天
            if (sdf_day_now - sdf_day_time == 0) {
                todaySdf = "今天";
            }
        }
        String time = "";
        if (TextUtils.isEmpty(todaySdf)) {//超出今天和昨天以外
            String pattern_new = "";
            if (sdf_year_time == sdf_year_now) {//同一年
                pattern_new = "MM月dd日";
            } else {
                pattern_new = "yyyy年MM月dd日";
            }
            time = new SimpleDateFormat(pattern_new).format(date);
        } else {
            if ("昨天".equals(todaySdf)) {
                time = "昨天";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time = sdf.format(date);
            }
        }
        return time;
    }
}
