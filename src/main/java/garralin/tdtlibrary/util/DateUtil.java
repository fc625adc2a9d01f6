/*
 * Formats and parses dates with fixed patterns under Locale.CHINA, and converts a second count
 * into a Chinese hour-minute-second string. Each method builds its own SimpleDateFormat, so no
 * formatter state is shared between calls. A null date or string gives null.
 */
package garralin.tdtlibrary.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * 格式化日期
	 * @param date
	 * @return 返回yyyy-MM-dd格式日期
	 */
	public static String dateToStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		String str = null;
		if(date!=null){
			str = formatter.format(date);
		}
		return str;
	}

	/**
	 * 格式化日期和时间
	 * @param date
	 * @return 返回yyyy-MM-dd HH:mm:ss格式日期
	 */
	public static String dateTimeToStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String str = null;
		if(date!=null){
			str = formatter.format(date);
		}
		return str;
	}

	/**
	 * 返回当前日期 yyyy-MM-dd格式
	 * @return 返回当前日期 yyyy-MM-dd格式
	 */
	public static String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		Date date = new Date();
		return formatter.format(date);
	}

	/**
	 * 返回当前时间 HH:mm:ss 格式
	 * @return 返回当前时间 HH:mm:ss 格式
	 */
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",
				Locale.CHINA);
		Date date = new Date();
		return formatter.format(date);
	}

	/**
	 * 将秒转换成时间
	 * @return 返回时间格式
	 */
	public static String seconds2Duration(int seconds) {
		// 初始化值
		String duration = "";
		// Zero gives an empty string. Example: 3725 gives second 5, hourt 62, hour 1, minute 2, so
		// "1时2分5秒"; 45 gives "45秒".
		if (seconds != 0) {
			int second = seconds % 60;
			int hourt = seconds / 60;
			int hour = hourt / 60;
			int minute = hourt % 60;

			// Once hours are present, minutes always appear even when zero, so 3605 gives
			// "1时0分5秒".
			if (hour > 0) {
				duration += hour + "时";
				duration += minute + "分";
				duration += second + "秒";
			} else if (minute > 0) {
				duration += minute + "分";
				duration += second + "秒";
			} else {
				duration += second + "秒";
			}

		}
		return duration;
	}
	/**
	 * 日期字符串转换成日期
	 * 
	 * @param strDate
	 * @return 返回日期对象
	 */
	public static Date strToDate(String strDate) {
		Date date = null;
		if (strDate != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			// Parsing with a ParsePosition returns null on failure instead of throwing; characters
			// after a matching date are ignored, and the default lenient formatter rolls
			// out-of-range fields over.
			ParsePosition pos = new ParsePosition(0);
			date = formatter.parse(strDate, pos);

		}
		return date;
	}

	/**
	 * 日期字符串转换成带时间的日期
	 * @param strDate
	 * @return 返回日期对象
	 */
	public static Date strToDateTime(String strDate) {
		Date date = null;
		if (strDate != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			ParsePosition pos = new ParsePosition(0);
			// The time part is required, so a date-only string yields null.
			date = formatter.parse(strDate, pos);

		}
		return date;
	}
}
