package garralin.tdtlibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 网络相关方法
 * 
 * The web services of the library (Tianditu search, geocoding, routes) are reached through
 * SendToServer_Get_Thread. The setting "tdt.baseUrl" (setBaseUrl, or the system property of that
 * name), when set, sends every request to that scheme, host and port instead of the one the URL
 * names (for example http://127.0.0.1:8080); by default the URLs go where the code names them.
 */
public class NetworkUtil {
	/** TAG */
	private final static String TAG = "NetworkUtil";

	/** 连接和读取超时（毫秒） */
	private final static int TIMEOUT = 15000;

	private static String sBaseUrl = System.getProperty("tdt.baseUrl");

	/**
	 * 请求参数：isFullUrl 为 true 时 strUrl 是完整地址，否则地址由 strIp、iPort 和 strUrl 拼成
	 */
	public static class HttpConfig {
		public String strUrl = "";
		public boolean isFullUrl = false;
		public String strIp = "";
		public int iPort = 80;
	}

	/**
	 * 设置请求的服务地址（scheme://host:port），null 时按代码中的地址请求
	 */
	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	public static String getBaseUrl() {
		return sBaseUrl;
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return 有可用的连接时返回true
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 完整的请求地址
	 */
	public static String getUrl(HttpConfig config) {
		String url;
		if (config.isFullUrl) {
			url = config.strUrl;
		} else {
			String path = config.strUrl == null ? "" : config.strUrl;
			url = "http://" + config.strIp + ":" + config.iPort + (path.startsWith("/") ? "" : "/") + path;
		}
		if (sBaseUrl != null && sBaseUrl.length() > 0 && url != null) {
			int start = url.indexOf("://");
			int end = start < 0 ? -1 : url.indexOf('/', start + 3);
			String rest = end < 0 ? "" : url.substring(end);
			String base = sBaseUrl.endsWith("/") ? sBaseUrl.substring(0, sBaseUrl.length() - 1) : sBaseUrl;
			url = base + rest;
		}
		return url;
	}

	/**
	 * GET 请求，在调用线程中执行（调用者自己开线程）
	 * 
	 * @param config 请求地址
	 * @param content 返回的内容（UTF-8）
	 * @param header 返回的响应头，每行一个 "名称: 值"
	 * @param error 失败时的错误信息
	 * @return 响应码为200时返回true
	 */
	public static boolean SendToServer_Get_Thread(HttpConfig config, StringBuffer content, StringBuffer header, StringBuffer error) {
		HttpURLConnection conn = null;
		try {
			// Spaces, quotes and braces of the JSON postStr parameters are not legal in a URL.
			String url = getUrl(config).replace(" ", "%20").replace("\"", "%22").replace("{", "%7B").replace("}", "%7D");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (e.getKey() != null) {
					for (String v : e.getValue()) {
						header.append(e.getKey()).append(": ").append(v).append("\n");
					}
				}
			}
			if (code != HttpURLConnection.HTTP_OK) {
				error.append("HTTP ").append(code);
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			content.append(new String(out.toByteArray(), "UTF-8"));
			return true;
		} catch (Exception e) {
			error.append(e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
