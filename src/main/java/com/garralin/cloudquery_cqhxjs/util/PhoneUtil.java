/*
 * Static device and environment queries that share no state except the log tag. It detects root by
 * looking for su binaries or by running a command through su. It also looks up an app's label by
 * package name and works out the display's natural orientation. It reads per-slot device IDs by
 * reflection on TelephonyManager. The remaining methods check location providers, whether this app
 * is in the foreground, and whether an orientation sensor exists.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PhoneUtil {
	private static final String TAG = "PhoneUtil";

	/**
	 * Starts su, writes the command and then "exit" to its input, and reads all of its standard
	 * output into memory. It waits for the process and returns the captured bytes as a new stream.
	 * If su cannot be started, exec throws IOException.
	 */
	private static DataInputStream Terminal(String cmd)
			throws IOException, InterruptedException {
		Process process = Runtime.getRuntime().exec("su");
		OutputStream os = process.getOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		InputStream err = process.getInputStream();
		DataInputStream dis = new DataInputStream(err);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			String command = cmd + "\n";
			dos.writeBytes(command);
			dos.flush();
			// "exit" ends the shell so that the read loop sees end of stream; without it the read
			// would block.
			dos.writeBytes("exit\n");
			dos.flush();
			byte[] buf = new byte[1024];
			int n;
			while ((n = dis.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			process.waitFor();
		} finally {
			// Runs whether the read succeeded or threw, so the process is always destroyed and its
			// streams closed.
			process.destroy();
			dis.close();
			process.getErrorStream().close();
			dos.close();
		}
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	public static boolean isPad(Context context) {
		// The size bits of screenLayout at LARGE or above count as a pad, so both large and xlarge
		// screens qualify.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	/**
	 * 判断手机是都root，不弹出root请求框<br/>
	 */
	public static boolean isRoot() {
		String binPath = "/system/bin/su";
		String xBinPath = "/system/xbin/su";
		String sPath = "/system/sbin/su";
		String vPath = "/vendor/bin/su";

		try {
			// True if any one of the four su paths exists; an exception while checking gives
			// false.
			if (!(new File(binPath).exists()) && !(new File(xBinPath).exists())
					&& !(new File(sPath).exists())
					&& !(new File(vPath).exists())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isRooted() {
		// True only when su runs "ls /data/" and prints at least one line; any exception gives
		// false.
		boolean ret = true;
		try {
			DataInputStream dis = Terminal("ls /data/");
			String line = dis.readLine();
			if (line == null) { // failed
				ret = false;
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	// 根据包名获取应用名称
	public static String getApknameByPkgname(Context context, String pkgname) {
		if (context != null && !TextUtils.isEmpty(pkgname)) {
			PackageManager pm = context.getPackageManager();
			// Scans installed packages in order. It returns null when nothing matches, or when the
			// context is null or the package name is empty.
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			for (PackageInfo packageinfo : packageInfos) {
				String appPkgname = packageinfo.packageName;
				if (appPkgname.equals(pkgname)) {
					return packageinfo.applicationInfo.loadLabel(pm).toString();
				}
			}
		}
		return null;
	}

	// 根据包名获取应用名称
	public static String getApknameByPkgname2(Context context, String pkgname) {
		if (context != null && !TextUtils.isEmpty(pkgname)) {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			for (PackageInfo packageinfo : packageInfos) {
				String appPkgname = packageinfo.packageName;
				if (appPkgname.equals(pkgname)) {
					return packageinfo.applicationInfo.loadLabel(pm).toString();
				}
			}
		}
		return null;
	}

	/**
	 * The values getDefaultOrientation returns.
	 */
	public static final int NATURAL_ORIENTATION_LANDSCAPE = 1;
	public static final int NATURAL_ORIENTATION_PORTRAIT = 2;

	public static int getDefaultOrientation(Activity activity) {
		Display defaultDisplay = activity.getWindow().getWindowManager()
				.getDefaultDisplay();
		int displayWidth = 0;
		int displayHeight = 0;
		// At 90 or 270 the reported width and height are swapped to recover the size at rotation
		// 0. Example: 1920x1080 reported at ROTATION_90 gives width 1080 and height 1920, which is
		// portrait.
		switch (defaultDisplay.getRotation()) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			Log.i(TAG, "Rotation is: 0 or 180");
			displayWidth = defaultDisplay.getWidth();
			displayHeight = defaultDisplay.getHeight();
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			Log.i(TAG, "Rotation is: 90 or 270");
			displayWidth = defaultDisplay.getHeight();
			displayHeight = defaultDisplay.getWidth();
			break;
		default:
			break;
		}

		int defaultOrientation = 0;
		// Equal sides, or an unknown rotation that leaves both values at 0, fall through to
		// portrait.
		if (displayWidth > displayHeight) {
			Log.i(TAG, "Natural Orientation is landscape:" + displayWidth + "x"
					+ displayHeight);
			defaultOrientation = NATURAL_ORIENTATION_LANDSCAPE;
		} else {
			Log.i(TAG, "Natural Orientation is portrait:" + displayWidth + "x"
					+ displayHeight);
			defaultOrientation = NATURAL_ORIENTATION_PORTRAIT;
		}
		return defaultOrientation;
	}

	public static String getDeviceId(Context context) {
		return "";
	}

	public static List<String> getDeviceIds(Context context) {
		List<String> imeis = new ArrayList<String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// 通过反射按卡槽数量读取每个卡槽的设备号
			Method m = tm.getClass().getDeclaredMethod("getPhoneCount");
			Method mx = tm.getClass().getMethod("getDeviceId", int.class);

			int count = (Integer) m.invoke(tm);
			for (int i = 0; i < count; i++) {
				String imei = (String) mx.invoke(tm, i);
				imeis.add(imei);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return imeis;
	}

	public static String getPhoneInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		String IMSI = tm.getSubscriberId();

		// Returns only model and brand joined by '#', for example "M#B".
		return Build.MODEL + "#" + Build.BRAND;
	}

	public static String getMyUUID(Context context) {
		return "";
	}

	/**
	 * 检索手机GPS状态
	 */
	public static final boolean isGPSOpen(Context con) {
		LocationManager locationManager = (LocationManager) con
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		boolean network = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		// True if either the GPS or the network provider is enabled.
		return gps || network;

	}

	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcesses = am
				.getRunningAppProcesses();
		if (CollectionUtil.isNotEmpty(runningAppProcesses)) {
			for (RunningAppProcessInfo appProcess : runningAppProcesses) {
				// Only this app's own process is examined; when it is absent or the list is empty,
				// the result is false.
				if (appProcess.processName.equals(context.getPackageName())) {
					/*
					 * BACKGROUND=400 EMPTY=500 FOREGROUND=100
					 * GONE=1000 PERCEPTIBLE=130 SERVICE=300 ISIBLE=200
					 */
					int status = appProcess.importance;
					// Any importance other than FOREGROUND counts as background, including
					// VISIBLE.
					return status != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static boolean hasOrientationSensor(Context context) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// True when at least one TYPE_ORIENTATION sensor is listed.
		return !CollectionUtil.isEmpty(sensors);
	}

	public static boolean hasGPS(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Returns false when there is no location service or no provider list, and otherwise
		// reports whether GPS is among all providers, enabled or not.
		if (locationManager == null) {
			return false;
		}
		List<String> providerList = locationManager.getAllProviders();
		if (providerList == null) {
			return false;
		}
		return providerList.contains(LocationManager.GPS_PROVIDER);
	}

}
