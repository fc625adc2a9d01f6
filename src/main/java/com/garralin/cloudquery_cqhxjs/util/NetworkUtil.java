/*
 * Sends HTTP GET and POST requests through HttpURLConnection and hands results back through
 * caller-supplied holders: a GwBytes buffer or StringBuffer for the body, and a StringBuffer for a
 * user-facing error text. Each request is built from an HttpConfig, which either carries a
 * complete URL or a host, port and path joined with SurveyLogic's protocol and package prefix.
 * Before connecting, a session cookie is looked up in a caller-owned map keyed by getUrlKey; after
 * a successful read, a new "SESSION" Set-Cookie value is stored back under the same key. The
 * string and _Thread overloads all funnel into the two GET workers and the byte-array POST worker,
 * while createFileBytes and generateMultipartBoundary assemble a multipart body for those POSTs to
 * send.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * All methods are static; per-request settings travel in HttpConfig, and the session state lives
 * in the map the caller passes to every call.
 */
public class NetworkUtil {
	/**
	 * Used as Message.what on progress messages; arg1 carries the bytes handled so far and arg2
	 * the expected total.
	 */
	public static final int		MSG_HTTP_WRITE				= 1;
	public static final int		MSG_HTTP_READ				= 2;

	private static final String	LINE_FEED					= "\r\n";
	private static final String	CHARSET_ENCODING			= "UTF-8";
	/**
	 * The 64 characters from which generateMultipartBoundary picks its random suffix.
	 */
	public static char[]		MULTIPART_CHARS				= "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	/**
	 * Per-request settings, read but never modified by the send methods.
	 */
	public static class HttpConfig{
		/**
		 * When true, strUrl is used verbatim and strIp, iPort and the SurveyLogic prefix are
		 * ignored.
		 */
		public boolean				isFullUrl					= false;
		public String				strIp						= "";							// 服务器地址
		/**
		 * -1 leaves the port out of the built URL, so the scheme's default port applies.
		 */
		public int					iPort						= -1;							// 端口
		public String				strUrl						= "";							// URL
		public int					iConnTimeOut				= 10 * 1000;				// 连接超时
		public int					iReadTimeOut				= 10 * 1000;				// 读取超时
		/**
		 * Size of the read buffer and of each write slice, so progress messages arrive once per
		 * chunk rather than once per request.
		 */
		public int					count						= 256 * 1024;				// 分段读取or写入字节数
		public Map<String, String>	header						= new HashMap<String, String>();
		public Handler				handlerRead					= null;
		public Handler				handlerWrite				= null;
		/**
		 * Written between parts by createFileBytes; it has to match the boundary the caller
		 * declares in its own Content-Type header.
		 */
		public String				multipartBoundary			= "";
	}
	
	/**
	 * 同步发送GET请求(下载)
	 */
	public static boolean SendToServer_Get(HttpConfig configInfo, PubDef.GwBytes recvBytes, Map<String, String> cookieMap, StringBuffer strErr) {
		// Starting code at 0 lets the catch block tell a received status from a failure before any
		// response.
		int code = 0;
		HttpURLConnection con = null;
		String strReqUrl = configInfo.strUrl;
		strErr.setLength(0);

		try {
			// strUrl is appended as it stands, so it needs its own leading slash; for example,
			// host "host", port 8080, package "app" and strUrl "/q" give PROTOCAL +
			// "://host:8080/app/q".
			if (!configInfo.isFullUrl) {
				String strUrl = SurveyLogic.PROTOCAL + "://" + configInfo.strIp;
				if (configInfo.iPort != -1)
					strUrl += (":" + configInfo.iPort);
				if (!TextUtils.isEmpty(SurveyLogic.PACKAGENAME))
					strUrl += ("/" + SurveyLogic.PACKAGENAME);

				strUrl += configInfo.strUrl;
				strReqUrl = strUrl;
			}
			URL url = new URL(strReqUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(configInfo.iConnTimeOut);
			con.setReadTimeout(configInfo.iReadTimeOut);
			con.setDoInput(true);

			String session = "";
			// The key comes from the connection's URL, so requests that map to the same key share
			// one session; with no stored cookie, an empty Cookie header is sent.
			if (cookieMap.containsKey(getUrlKey(con)))
				session = cookieMap.get(getUrlKey(con));

			con.setRequestMethod("GET");
			// 设置Cookie
			con.setRequestProperty("Cookie", session.toString());
			// Only whether a session exists is logged; its value is masked.
			Log.i("test", "get url " + strReqUrl + " ,  session: " + (TextUtils.isEmpty(session) ? "" : "***"));
			LogWriter.writeNetLog("get url " + strReqUrl + " ,  session: " + (TextUtils.isEmpty(session) ? "" : "***"), System.currentTimeMillis());
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);

			// 设置自定义
			setHeader(con, configInfo.header);

			con.connect();

			// The status is read before getInputStream, so when a 404 makes the stream call throw,
			// the catch block still sees code 404 and reports maintenance.
			code = con.getResponseCode();

			byte[] buffer = new byte[configInfo.count];
			BufferedInputStream in = new BufferedInputStream(con.getInputStream());
			ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
			int length = 0;
			int readedLength = 0;
			// Each chunk is appended to the in-memory buffer; arg2 is getContentLength, which is
			// -1 when the server gives no length, so handlers cannot rely on it as a total.
			while ((length = in.read(buffer)) >= 0) {
				outputByteStream.write(buffer, 0, length);
				readedLength += length;

				if (configInfo.handlerRead != null) {
					Message message = new Message();
					message.what = MSG_HTTP_READ;
					message.arg1 = readedLength;
					message.arg2 = con.getContentLength();
					configInfo.handlerRead.sendMessage(message);
				}
			}
			in.close();

			recvBytes.buf = outputByteStream.toByteArray();

			outputByteStream.close();

			// A successful but empty body counts as failure, and in that case no cookie is saved.
			if (recvBytes.buf.length <= 0) {
				strErr.append("下载失败");
				return false;
			}

			// 保存Session
			setCookie(con, cookieMap);

		} catch (Exception e) {
			if (con != null)
				con.disconnect();
			LogWriter.writeNetLog("get url " + strReqUrl + ",  error: " + e.getMessage(), System.currentTimeMillis());
			e.printStackTrace();
			// Classification order matters: 404 or refused connections give the maintenance text
			// first, then timeout wording gives the slow-network text, and only otherwise are the
			// status and raw message appended.
			if (code == 404 || e.getMessage() != null && (e.getMessage().equalsIgnoreCase("Connection refused") || e.getMessage().startsWith("failed to connect to") || e.getMessage().startsWith("Failed to connect to"))) {
				strErr.append("系统维护中，部分功能暂停使用");
				return false;
			}
			if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
				strErr.append("网络连接较慢");
				return false;
			}
			// For example, a 500 response that throws on getInputStream produces "500  " followed
			// by the exception message.
			if (code != 0)
				strErr.append(code + "  ");
			if (e.getMessage() != null)
				strErr.append(e.getMessage());
			else
				strErr.append("连接超时");
			return false;
		}

		return true;
	}

	/**
	 * 同步发送GET请求(直接读取)
	 */
	public static boolean SendToServer_Get(HttpConfig configInfo, StringBuffer strBuf, Map<String, String> cookieMap, StringBuffer strErr) {
		int code = 0;
		HttpURLConnection con = null;
		String strReqUrl = configInfo.strUrl;
		strErr.setLength(0);
		// The text result is cleared up front, so a failure part way through can leave only the
		// lines read before the error.
		strBuf.setLength(0);

		try {
			if (!configInfo.isFullUrl) {
				String strUrl = SurveyLogic.PROTOCAL + "://" + configInfo.strIp;
				if (configInfo.iPort != -1)
					strUrl += (":" + configInfo.iPort);
				if (!TextUtils.isEmpty(SurveyLogic.PACKAGENAME))
					strUrl += ("/" + SurveyLogic.PACKAGENAME);

				strUrl += configInfo.strUrl;
				strReqUrl = strUrl;
			}
			URL url = new URL(strReqUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(configInfo.iConnTimeOut);
			con.setReadTimeout(configInfo.iReadTimeOut);
			con.setDoInput(true);
			con.setRequestMethod("POST");

			String session = "";
			if (cookieMap.containsKey(getUrlKey(con)))
				session = cookieMap.get(getUrlKey(con));

			// The method set last, GET, is the one the request is sent with.
			con.setRequestMethod("GET");
			// 设置Cookie
			con.setRequestProperty("Cookie", session.toString());
			Log.i("test", "get url " + strReqUrl + " ,  session: " + (TextUtils.isEmpty(session) ? "" : "***"));
			LogWriter.writeNetLog("get url " + strReqUrl + " ,  session: " + (TextUtils.isEmpty(session) ? "" : "***"), System.currentTimeMillis());
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);

			// Set before setHeader, so a Content-Type in configInfo.header replaces this one.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// 设置自定义
			setHeader(con, configInfo.header);
			con.connect();

			code = con.getResponseCode();

			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			String line = "";
			String strAll = "";
			// readLine drops line terminators, so a multi-line response ends up joined into one
			// line in strBuf.
			while ((line = reader.readLine()) != null) {
				strBuf.append(line);
				strAll += line;
			}

			reader.close();

			// 保存Session
			setCookie(con, cookieMap);
		} catch (Exception e) {
			if (con != null)
				con.disconnect();
			LogWriter.writeNetLog("get url " + strReqUrl + ",  error: " + e.getMessage(), System.currentTimeMillis());
			e.printStackTrace();
			if (code == 404 || e.getMessage() != null && (e.getMessage().equalsIgnoreCase("Connection refused") || e.getMessage().startsWith("failed to connect to") || e.getMessage().startsWith("Failed to connect to"))) {
				strErr.append("系统维护中，部分功能暂停使用");
				return false;
			}
			if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
				strErr.append("网络连接较慢");
				return false;
			}
			if (code != 0)
				strErr.append(code + "  ");
			if (e.getMessage() != null)
				strErr.append(e.getMessage());
			else
				strErr.append("连接超时");
			return false;
		}

		return true;
	}
	
	/**
	 * 在新线程中发送GET请求(下载)并等待结果
	 */
	public static boolean SendToServer_Get_Thread(final HttpConfig configInfo, final PubDef.GwBytes recvBytes, final Map<String, String> cookieMap, StringBuffer strErr) {
		// The request runs on a worker thread while the caller blocks in join until it finishes,
		// so the call is still synchronous from the caller's point of view.
		strErr.setLength(0);

		class GetTask extends Thread {
			public boolean	success	= true;

			@Override
			public void run() {
				// The worker writes strErr, recvBytes and cookieMap; join makes those writes
				// visible to the caller once it returns.
				success = SendToServer_Get(configInfo, recvBytes, cookieMap, strErr);
			}
		}

		GetTask task = new GetTask();
		task.start();

		try {
			task.join();
		} catch (Exception e) {
			e.printStackTrace();
			strErr.append(e.getMessage());
			return false;
		}

		return task.success;
	}

	/**
	 * 在新线程中发送GET请求(直接读取)并等待结果
	 */
	public static boolean SendToServer_Get_Thread(final HttpConfig configInfo, final StringBuffer strBuf, final Map<String, String> cookieMap, StringBuffer strErr) {
		strErr.setLength(0);
		strBuf.setLength(0);

		class GetBufferTask extends Thread {
			public boolean	success	= true;

			@Override
			public void run() {
				// Delegates to the text GET variant; strBuf was cleared by both this method and
				// the worker.
				success = SendToServer_Get(configInfo, strBuf, cookieMap, strErr);
			}
		}

		GetBufferTask task = new GetBufferTask();
		task.start();

		try {
			task.join();
		} catch (Exception e) {
			e.printStackTrace();
			strErr.append(e.getMessage());
			return false;
		}

		return task.success;
	}
	
	/**
	 * 同步发送POST请求(参数以byte[]方式传递，读取并直接存放在byte[]里)
	 */
	public static boolean SendToServer_Post(HttpConfig configInfo, PubDef.GwBytes sendBytes, PubDef.GwBytes recvBytes, Map<String, String> cookieMap, StringBuffer strErr) {
		int code = 0;
		HttpURLConnection con = null;
		String strReqUrl = configInfo.strUrl;
		strErr.setLength(0);

		try {
			if (!configInfo.isFullUrl) {
				String strUrl = SurveyLogic.PROTOCAL + "://" + configInfo.strIp;
				if (configInfo.iPort != -1)
					strUrl += (":" + configInfo.iPort);

				if (!TextUtils.isEmpty(SurveyLogic.PACKAGENAME))
					strUrl += ("/" + SurveyLogic.PACKAGENAME);

				strUrl += configInfo.strUrl;
				strReqUrl = strUrl;
			}
			URL url = new URL(strReqUrl);

			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(configInfo.iConnTimeOut);
			con.setReadTimeout(configInfo.iReadTimeOut);
			// Output must be enabled before getOutputStream is called further down.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");

			String session = "";
			if (cookieMap.containsKey(getUrlKey(con)))
				session = cookieMap.get(getUrlKey(con));
			con.setRequestMethod("POST");
			// 设置Cookie
			con.setRequestProperty("Cookie", session.toString());
			Log.i("test", "post url " + strReqUrl + " ,  session: " + (TextUtils.isEmpty(session) ? "" : "***"));
			// 登录请求只记录第一个参数
			String str = "";
			if (sendBytes != null && sendBytes.buf != null)
			{
				// Only bodies of 1 to 999 bytes are logged; for loginMobile requests only the
				// first parameter is kept, so "user=a&pwd=b" is logged as "user=a".
				if (sendBytes.buf.length > 0 && sendBytes.buf.length < 1000)
				{
					str = new String(sendBytes.buf, "utf-8");
					if(configInfo.strUrl.contains("loginMobile"))
					{
						int index = str.indexOf("&");
						if (index != -1)
							str = str.substring(0, index);	
					}
				}
			}
				
			LogWriter.writeNetLog("post url " + strReqUrl + " , " + str + " ,  session: " + (TextUtils.isEmpty(session) ? "" : "***"), System.currentTimeMillis());
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);

			// Set before setHeader, so a caller's custom Content-Type, such as a multipart one,
			// replaces this form default.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

			// 设置自定义
			setHeader(con, configInfo.header);

			// 写入POST数据
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			int writedLength = 0;
			// The body is written in slices of at most count bytes; a 600 KiB body with 256 KiB
			// slices is written as 256, 256 and 88 KiB, with arg1 reaching 256, 512 and 600 KiB.
			while (writedLength < sendBytes.buf.length) {
				int length = sendBytes.buf.length - writedLength;
				if (length > configInfo.count)
					length = configInfo.count;

				dos.write(sendBytes.buf, writedLength, length);
				writedLength += length;

				if (configInfo.handlerWrite != null) {
					Message message = new Message();
					message.what = MSG_HTTP_WRITE;
					message.arg1 = writedLength;
					message.arg2 = sendBytes.buf.length;
					configInfo.handlerWrite.sendMessage(message);
				}
			}
			dos.flush();
			dos.close();

			byte[] buffer = new byte[configInfo.count];
			// The status is requested only after the body is fully written and the stream closed,
			// since that call completes the request.
			code = con.getResponseCode();
			BufferedInputStream in = new BufferedInputStream(con.getInputStream());
			ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
			int length = 0;
			int readedLength = 0;
			while ((length = in.read(buffer)) >= 0) {
				outputByteStream.write(buffer, 0, length);
				readedLength += length;

				if (configInfo.handlerRead != null) {
					Message message = new Message();
					message.what = MSG_HTTP_READ;
					message.arg1 = readedLength;
					message.arg2 = con.getContentLength();
					configInfo.handlerRead.sendMessage(message);
				}
			}
			in.close();

			// An empty body is accepted here, unlike in the download GET.
			recvBytes.buf = outputByteStream.toByteArray();

			outputByteStream.close();
			
			// 保存Session
			setCookie(con, cookieMap);
		} catch (Exception e) {
			if (con != null)
				con.disconnect();
			LogWriter.writeNetLog("post url " + strReqUrl + ", error: " + e.getMessage(), System.currentTimeMillis());
			e.printStackTrace();
			// Same failure classification as the GET workers, so callers get identical texts for
			// both methods.
			if (code == 404 || e.getMessage() != null && (e.getMessage().equalsIgnoreCase("Connection refused") || e.getMessage().startsWith("failed to connect to") || e.getMessage().startsWith("Failed to connect to"))) {
				strErr.append("系统维护中，部分功能暂停使用");
				return false;
			}

			if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
				strErr.append("网络连接较慢");
				return false;
			}

			if (code != 0 )
				strErr.append(code + "  ");
			if (e.getMessage() != null)
				strErr.append(e.getMessage());
			else
				strErr.append("连接超时");
			return false;
		}

		return true;
	}

	/**
	 * 同步发送POST请求(参数以byte[]方式传递，读取并直接存放在StringBuffer里)
	 */
	public static boolean SendToServer_Post(HttpConfig configInfo, PubDef.GwBytes sendBytes, StringBuffer recvStrBuf, Map<String, String> cookieMap, StringBuffer strErr) {
		strErr.setLength(0);
		recvStrBuf.setLength(0);

		boolean bRet = false;
		// Body bytes land in a private holder and are decoded as UTF-8 only when the POST
		// succeeds, so recvStrBuf stays empty on failure.
		PubDef.GwBytes recvBytes = new PubDef.GwBytes();
		try {
			if (SendToServer_Post(configInfo, sendBytes, recvBytes, cookieMap, strErr)) {
				recvStrBuf.append(new String(recvBytes.buf, "utf-8"));
				bRet = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Catches decoding failures, which are appended after whatever the inner call may
			// already have written to strErr.
			strErr.append(e.getMessage());
		}

		return bRet;
	}

	/**
	 * 同步发送POST请求(参数以String方式传递，读取并直接存放在byte[]里)
	 */
	public static boolean SendToServer_Post(HttpConfig configInfo, String strEX, PubDef.GwBytes recvBytes, Map<String, String> cookieMap, StringBuffer strErr) {
		strErr.setLength(0);

		boolean bRet = false;
		PubDef.GwBytes sendBytes = new PubDef.GwBytes();
		try {
			// The string is sent as UTF-8, which matches the charset declared in the default
			// Content-Type.
			sendBytes.buf = strEX.getBytes("utf-8");
			if (SendToServer_Post(configInfo, sendBytes, recvBytes, cookieMap, strErr)) {
				bRet = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			strErr.append(e.getMessage());
		}

		return bRet;
	}

	/**
	 * 同步发送POST请求(参数以String方式传递，读取并直接存放在StringBuffer里)
	 */
	public static boolean SendToServer_Post(HttpConfig configInfo, String strEX, StringBuffer recvStrBuf, Map<String, String> cookieMap, StringBuffer strErr) {
		strErr.setLength(0);
		recvStrBuf.setLength(0);

		boolean bRet = false;
		PubDef.GwBytes sendBytes = new PubDef.GwBytes();
		PubDef.GwBytes recvBytes = new PubDef.GwBytes();
		try {
			// Combines the two conversions above: a UTF-8 encoded request and a UTF-8 decoded
			// response.
			sendBytes.buf = strEX.getBytes("utf-8");
			if (SendToServer_Post(configInfo, sendBytes, recvBytes, cookieMap, strErr)) {
				recvStrBuf.append(new String(recvBytes.buf, "utf-8"));
				bRet = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			strErr.append(e.getMessage());
		}

		return bRet;
	}
	
	/**
	 * 在新线程中发送POST请求(参数以byte[]方式传递，读取并直接存放在StringBuffer里)并等待结果
	 */
	public static boolean SendToServer_Post_Thread(final HttpConfig configInfo, final PubDef.GwBytes sendBytes, final StringBuffer recvStrBuf, final Map<String, String> cookieMap, StringBuffer strErr) {
		strErr.setLength(0);

		class PostBufferTask extends Thread {
			public boolean	success	= true;

			@Override
			public void run() {
				success = SendToServer_Post(configInfo, sendBytes, recvStrBuf, cookieMap, strErr);
			}
		}

		PostBufferTask task = new PostBufferTask();
		task.start();

		try {
			task.join();
		} catch (Exception e) {
			e.printStackTrace();
			strErr.append(e.getMessage());
			return false;
		}

		return task.success;
	}

	/**
	 * 在新线程中发送POST请求(参数以String方式传递，读取并直接存放在StringBuffer里)并等待结果
	 */
	public static boolean SendToServer_Post_Thread(final HttpConfig configInfo, final String strEX, final StringBuffer recvStrBuf, final Map<String, String> cookieMap, StringBuffer strErr) {
		strErr.setLength(0);
		// Cleared here and again by the worker's call, so an interrupted wait also leaves it
		// empty.
		recvStrBuf.setLength(0);

		class PostStringTask extends Thread {
			public boolean	success	= true;

			@Override
			public void run() {
				success = SendToServer_Post(configInfo, strEX, recvStrBuf, cookieMap, strErr);
			}
		}

		PostStringTask task = new PostStringTask();
		task.start();

		try {
			task.join();
		} catch (Exception e) {
			e.printStackTrace();
			strErr.append(e.getMessage());
			return false;
		}

		return task.success;
	}

	/**
	 * 创建文件流数据
	 * @param inParamMap 非文件参数
	 * @param inFileMap  文件参数
	 */
	public static boolean createFileBytes(Map<String, String> inParamMap, HttpConfig configInfo, Map<String, File> inFileMap, PubDef.GwBytes recvBytes, StringBuffer strErr) {
		// With no files, false is returned without writing anything to strErr or recvBytes.
		if (inFileMap == null || inFileMap.isEmpty())
			return false;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			if (inParamMap != null) {
				Iterator<Map.Entry<String, String>> ps = inParamMap.entrySet().iterator();
				Map.Entry<String, String> kv;
				while (ps.hasNext()) {
					kv = ps.next();
					// Each text field becomes a part: "--boundary", a CRLF, a Content-Disposition
					// line, a blank line, the URL-encoded value and a closing CRLF.
					os.write(("--" + configInfo.multipartBoundary).getBytes());
					os.write(LINE_FEED.getBytes());
					os.write(("Content-Disposition: form-data; name=\"" + kv.getKey() + "\"" + LINE_FEED + LINE_FEED).getBytes());
					// The one-argument URLEncoder.encode uses the platform default charset, and
					// the receiving side has to URL-decode these values.
					os.write(URLEncoder.encode(kv.getValue()).getBytes());
					os.write(LINE_FEED.getBytes());
				}
			}

			Iterator<Map.Entry<String, File>> itFile = inFileMap.entrySet().iterator();
			Map.Entry<String, File> kv;
			while (itFile.hasNext()) {
				kv = itFile.next();
				String fileName = kv.getValue().getName();
				os.write(("--" + configInfo.multipartBoundary).getBytes());
				os.write(LINE_FEED.getBytes());
				// The part name is the map key; the filename sent is only the file's last path
				// element, from File.getName.
				os.write(("Content-Disposition: form-data; name=\"" + kv.getKey() + "\"; filename=\"" + fileName + "\"").getBytes());
				os.write(LINE_FEED.getBytes());
				os.write(("Content-Type: application/octet-stream").getBytes());
				os.write(LINE_FEED.getBytes());
				os.write(LINE_FEED.getBytes());

				// Every file is copied fully into memory, so the result grows with the total file
				// size.
				InputStream fIn = new FileInputStream(kv.getValue());
				try {
					byte buf[] = new byte[256 * 1024];
					int count = 0;
					while ((count = fIn.read(buf)) != -1) {
						os.write(buf, 0, count);
					}
				} finally {
					fIn.close();
				}
				os.write(LINE_FEED.getBytes());
			}
			// The closing delimiter ends the body, with no CRLF after it.
			os.write(("--" + configInfo.multipartBoundary + "--").getBytes());

			recvBytes.buf = os.toByteArray();
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			strErr.append(e.getMessage());
			return false;
		}
	}

	/**
	 * 获取multiparts的boundary
	 */
	public static String generateMultipartBoundary() {
		Random rand = new Random();
		// nextInt(9) returns 0 to 8, so the random suffix is 12 to 20 characters long.
		char[] bc = new char[12 + rand.nextInt(9)];
		for (int i = 0; i < bc.length; i++) {
			bc[i] = MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)];
		}
		return "===GwAndroidBoundary" + new String(bc);
	}

	/**
	 * Builds the cookieMap key for a connection and returns an empty string when it has no URL.
	 */
	private static String getUrlKey(HttpURLConnection con) {
		String strUrlKey = "";
		if (con == null || con.getURL() == null)
			return strUrlKey;

		URL url = con.getURL();
		strUrlKey = url.toString();

		if (strUrlKey != null && SurveyLogic.getUrlPrefix() != null && strUrlKey.contains(SurveyLogic.getUrlPrefix())) {
			strUrlKey = SurveyLogic.getUrlPrefix();
		} else {
			if (url.getPort() == -1)
				strUrlKey = url.getProtocol() + "://" + url.getHost();
			else
				strUrlKey = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort();
		}

		return strUrlKey;
	}

	private static void setCookie(HttpURLConnection con, Map<String, String> cookieMap) {
		// getHeaderField returns only the last Set-Cookie value when the server sends several.
		String header = con.getHeaderField("Set-Cookie");
		String strUrlKey = getUrlKey(con);
		if (header != null && !TextUtils.isEmpty(strUrlKey)) {
			// Only values starting with "SESSION" are kept; the whole header, attributes included,
			// is stored and later sent back verbatim as the Cookie header.
			if(header.startsWith("SESSION"))
			{
				cookieMap.put(strUrlKey, header);
				Log.i("test", con.getURL() + " ,   getCookie: ***");
				LogWriter.writeNetLog(con.getURL() + " ,   getCookie: ***", System.currentTimeMillis());
			}
		}
	}
		
	/**
	 * Applied after the built-in Cookie and Content-Type, so an entry with the same name replaces
	 * them; a null map adds nothing.
	 */
	private static void setHeader(HttpURLConnection con, Map<String, String> headerMap) {
		if (headerMap != null )
		{
			Iterator<String> it = headerMap.keySet().iterator();
			String strKey;
			while(it.hasNext())
			{
				strKey = it.next();
				con.setRequestProperty(strKey, headerMap.get(strKey));
			}
		}
	}
	
}
