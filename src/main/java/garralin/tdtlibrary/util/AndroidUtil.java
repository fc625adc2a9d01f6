/*
 * Answers two device questions from static platform state: SDK level below 11 counts as old, and a
 * large or bigger screen counts as a pad; the other two checks negate these.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class AndroidUtil {

	/**
	 * 是否是新版本系统(API 11及以上)
	 * @return
	 */
	public static boolean isNewVersion() {
		return !isOldVersion();
	}

	/**
	 * 是否是旧版本系统(API 11以下)
	 * @return
	 */
	public static boolean isOldVersion() {
		int sdkVersion = Build.VERSION.SDK_INT;
		return sdkVersion < 11;
	}


	/**
	 * 是否是Pad
	 * @param context
	 * @return
	 */
	public static boolean isPad(Context context) {
		// Masking keeps only the size bits, so both large and xlarge screens pass the >= test.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 是否是Phone
	 * @param context
	 * @return
	 */
	public static boolean isPhone(Context context){
		return !isPad(context);
	}

}
