/*
 * Builds one-line text entries and appends them to log files in directories taken from PubDef.
 * Operation and error logs are named after the stored user id and the current day, while network
 * logs are named by day only. Each public writer formats its entry and hands it to appendToFile,
 * which creates the directory and file as needed and writes at the end. A newly created error log
 * file starts with app version data and the static Build fields, and I/O exceptions are printed
 * and swallowed, so callers never see them.
 */
package com.garralin.cloudquery_cqhxjs.log;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.log.record.ContentRecord;
import com.garralin.cloudquery_cqhxjs.log.record.DetailRecord;
import com.garralin.cloudquery_cqhxjs.log.record.TimedRecord;
import com.garralin.cloudquery_cqhxjs.log.record.VisibleRecord;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
	public static void writeOperateLog(final Context context, TimedRecord record) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The name is the "userId" from the "user" preferences, an underscore, the day as yyyyMMdd
		// and ".cr", so a user's entries for one day share a file; with no stored id the name
		// begins with just "_".
		String saveFileName = mSharedPreferences.getString("userId", "") + "_"
				+ sdf.format(new Date())
				+ ".cr";
		writeOperateLogTo(context, PubDef.OPERATE_LOG_DIR, saveFileName,
				record);
	}

	public static void writeErrorLog(Context context, String str) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String saveFileName = mSharedPreferences.getString("userId", "") + "_"
				+ sdf.format(new Date())
				+ ".cr";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuffer sb = new StringBuffer();
		sb.append("{Error  ");
		String nowtime = sdf1.format(new Date());
		sb.append("time:" + nowtime);
		sb.append(", detail:" + str);
		sb.append("}\n");

		appendToFile(context, PubDef.ERROR_LOG_DIR, saveFileName, sb,
				true);
	}

	public static void writeOperateLogTo(final Context context, String logDir,
			String fileName, TimedRecord record) {
		StringBuffer sb = new StringBuffer();
		sb.append("{Operate");
		sb.append("  type:" + StringUtil.getString(record.getTitle(), ""));
		sb.append(", time:" + StringUtil.getString(record.getTime(), ""));
		sb.append(", isSuccess:" + String.valueOf(record.isEnabled()));
		// Only the first matching subtype adds its extra field: the detail is written as areacode,
		// the content as folderName, and VisibleRecord always adds isOnline. An empty detail or
		// content adds nothing.
		if(record instanceof DetailRecord) {
			DetailRecord dRecord = (DetailRecord) record;
			if(!TextUtils.isEmpty(dRecord.getDetail())) {
				sb.append(", areacode:" + dRecord.getDetail());
			}
		} else if(record instanceof ContentRecord) {
			ContentRecord cRecord = (ContentRecord) record;
			if(!TextUtils.isEmpty(cRecord.getContent())) {
				sb.append(", folderName:" + cRecord.getContent());
			}
		} else if(record instanceof VisibleRecord) {
			VisibleRecord vRecord = (VisibleRecord) record;
			sb.append(", isOnline:" + String.valueOf(vRecord.isVisible()));
		}
		sb.append("}\n");
		appendToFile(context, logDir, fileName, sb, false);
	}

	private static void appendToFile(final Context context, String logDir,
			String fileName, StringBuffer stringBuffer, boolean isError) {
		// isAppend becomes true only when the file had to be created here, and it is what triggers
		// the device header.
		boolean isAppend = false;
		RandomAccessFile raf = null;
		try {
			File file = new File(logDir, fileName);
			if (!file.exists()) {
				isAppend = true;
				File dir = new File(logDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
			}
			raf = new RandomAccessFile(file, "rw");
			// 将写文件指针移到文件尾。
			raf.seek(file.length());
			// 写入文件
			if (isAppend && isError) {
				StringBuffer deviceInfoBuff = new StringBuffer();
				collectDeviceInfo(context, deviceInfoBuff);
				// The header is put at the front of the caller's buffer, so a single write stores
				// it before the entry.
				stringBuffer.insert(0, deviceInfoBuff.toString());
			}
			raf.write(stringBuffer.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void collectDeviceInfo(Context context, StringBuffer stringBuffer) {
		// Clears the buffer first, so it holds only the version data and Build fields.
		stringBuffer.setLength(0);
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo mPackageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (mPackageInfo != null) {
				String versionName = mPackageInfo.versionName == null ? "not set"
						: mPackageInfo.versionName;
				String versionCode = String.valueOf(mPackageInfo.versionCode);
				stringBuffer.append("versionName:" + versionName).append("\n");
				stringBuffer.append("versionCode:" + versionCode).append("\n");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error while collect package info", e);
		}

		// Each declared Build field is read with get(null), which reads static values; a field
		// that cannot be read is logged and skipped without ending the loop.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				stringBuffer.append(field.getName() + ":" + field.get(null)).append("\n");
			} catch (Exception e) {
				Log.e(TAG, "Error while collect crash info", e);
			}
		}
	}

	/**
	 * 网络访问日志
	 * @param url
	 * @param responseTime
	 */
	public static void writeNetLog(String url, long responseTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String saveFileName = "net_" + sdf.format(new Date()) + ".cr";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		// responseTime is treated as epoch milliseconds, and the entry is that time, a tab, then
		// the URL.
		String nowtime = sdf1.format(new Date(responseTime));
		sb.append(nowtime).append("\t");
		sb.append(url).append("\n");

		// The null context is never used, because isError is false and collectDeviceInfo is the
		// only code that reads the context.
		appendToFile(null, PubDef.NET_LOG_DIR, saveFileName, sb,
				false);
	}
}
