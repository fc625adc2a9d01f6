/*
 * Provides HTTP GET and POST helpers over Apache HttpClient, each building a fresh client with its
 * own timeouts and returning null on failure. The helpers record the last status code in
 * mHttpStatus and a failure code in mError: -2 for an encoding error, -3 for a non-200 reply or no
 * network, -4 for other errors, -6 for a socket timeout and -7 for out of memory. Codes are only
 * set on failure; startSearch and cancelSearch reset them. startSearch checks connectivity through
 * the shared Constant.CONTEXT, then starts a BaseProtocolThread that reports begin and posts end
 * to the listener.
 */
package garralin.tdtlibrary.util;

import android.os.Handler;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * 网络协议基类
 * 
 */
public abstract class BaseProtocol {
	/**
	 * Timeouts in milliseconds used by getRequest and postRequest; getRequestByte ignores them and
	 * uses a fixed 30 s.
	 */
	protected int TIME_OUT_CONNECTION = 10 * 1000; // 连接超时
	protected int TIME_OUT_LONG = 10 * 1000; // 响应超时

	/** 协议执行状态 */
	protected int mError = 0;
	/** 网络请求状态 */
	protected int mHttpStatus = 0;

	/** 线程 */
	private BaseProtocolThread mThread = null;
	/** 监听器 */
	private OnBaseProtocolListener mProtocolListener = null;

	/**
	 * A Handler built without a looper binds to the thread that constructs this object, so the end
	 * callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 取消线程
	 */
	public void cancelSearch() {
		// Codes are cleared first so a cancelled run reports no stale failure.
		mError = 0;
		mHttpStatus = 0;

		if (mThread != null) {
			// stopThread only clears mRunning, so the end runnable already posted by the thread
			// skips onProtocolEnd.
			mThread.stopThread();
		}
		mThread = null;
	}

	/**
	 * 将网络流转化成ByteArrayBuffer
	 * 
	 * @param in
	 *            网络流
	 * @return ByteArrayBuffer
	 */
	protected ByteArrayBuffer getByteArrayBuffer(final InputStream in) {
		// A null stream returns null; a read failure returns whatever was appended before it, and
		// the buffer grows past its initial 1024 bytes as needed.
		if (in != null) {
			// 数据缓冲区字节数组
			byte[] temp = null;
			// 数据缓冲区
			ByteArrayBuffer buffer = null;
			try {
				temp = new byte[1024];

				// 一次读取1K,循环读取输入流中的字节，写入输出流中
				int readLen = 0;
				buffer =  new ByteArrayBuffer(1024);
				while ((readLen = in.read(temp)) != -1) {
					buffer.append(temp, 0, readLen);
				}
				temp=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closing sits in its own try so the stream is closed even after a read failure.
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return buffer;
		} else {
			return null;
		}
	}

	/***
	 * 返回http请求状态
	 * 
	 * @return 网络请求状态码
	 */
	public int getHttpStatus() {
		return mHttpStatus;
	}

	/**
	 * GET请求
	 * 
	 * @param url
	 *            请求路径
	 * @return 网络流
	 */
	public InputStream getRequest(String url) {
		InputStream in = null;
		// A null or empty url returns null without touching mError.
		if (url != null && url.length() != 0) {

			// 连接
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					TIME_OUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, TIME_OUT_LONG);

			HttpGet httpGet = new HttpGet();
			HttpClient httpClient = new DefaultHttpClient(params);
			httpGet.setURI(URI.create(url));
			// SocketTimeoutException must be caught before the generic Exception, and
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
			try {
				// The content stream is taken before the status check; on a non-200 reply (for
				// example 404) it is closed and null is returned, while mHttpStatus keeps 404 and
				// mError becomes -3.
				HttpResponse httpResp = httpClient.execute(httpGet);
				in = httpResp.getEntity().getContent();
				mHttpStatus = httpResp.getStatusLine().getStatusCode();
				if (mHttpStatus != HttpStatus.SC_OK) {
					mError = -3;
					IOUtils.closeQuietly(in);
					in = null;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				mError = -6;
			} catch (OutOfMemoryError e) {
				// 内存不足
				e.printStackTrace();
				mError = -7;
			} catch (Exception e) {
				e.printStackTrace();
				mError = -4;
			}
		}

		return in;
	}
	
	/**
	 * GET请求,返回字节数组
	 * 
	 * @param url
	 *            请求路径
	 * @return 字节数组
	 */
	public byte[] getRequestByte(String url) {
		byte[] data = null;
		if (url != null && url.length() != 0) {

			// 连接
			BasicHttpParams params = new BasicHttpParams();
			// This variant uses fixed 30 s timeouts instead of the fields.
			HttpConnectionParams.setConnectionTimeout(params,
					30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			HttpGet httpGet = new HttpGet();
			HttpClient httpClient = new DefaultHttpClient(params);
			httpGet.setURI(URI.create(url));
			try {
				HttpResponse httpResp = httpClient.execute(httpGet);
				mHttpStatus = httpResp.getStatusLine().getStatusCode();
				// On a non-200 reply the entity stream is closed and data stays null.
				if (mHttpStatus != HttpStatus.SC_OK) {
					mError = -3;
					try {
						httpResp.getEntity().getContent().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The whole body is buffered in memory; an OutOfMemoryError here ends in
					// mError -7.
					data = EntityUtils.toByteArray(httpResp.getEntity());
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				mError = -6;
			} catch (OutOfMemoryError e) {
				// 内存不足
				e.printStackTrace();
				mError = -7;
			} catch (Exception e) {
				e.printStackTrace();
				mError = -4;
			}
		}
		return data;
	}
	
	/**
	 * 线程是否运行
	 * 
	 * @return
	 */
	public boolean isRunning() {
		// Stays true until the posted end runnable clears the flag on the handler thread.
		if (mThread != null) {
			return mThread.mRunning;
		} else {
			return false;
		}
	}

	/**
	 * POST请求
	 * 
	 * @param url
	 *            URL
	 * @return 网络流
	 */
	protected InputStream postRequest(final String url) {
		// With null params no entity is attached, so the POST has no body.
		return postRequest(url, null);
	}

	/**
	 * POST请求
	 * 
	 * @param url
	 * @param params
	 *            提交的数据
	 * @return
	 */
	protected InputStream postRequest(final String url,
			List<NameValuePair> params) {
		InputStream in = null;
		if (url != null && url.length() != 0) {

			// 连接
			BasicHttpParams connParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParams,
					TIME_OUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(connParams, TIME_OUT_LONG);

			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient(connParams);

			// 设置参数
			if (params != null) {
				// Parameters are form-encoded as UTF-8; an encoding failure sets -2 and returns
				// null before any request is sent.
				try {
					HttpEntity entity = new UrlEncodedFormEntity(params,
							HTTP.UTF_8);
					httpPost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					mError = -2;
					return in;
				}
			}

			try {
				HttpResponse httpResp = httpClient.execute(httpPost);
				in = httpResp.getEntity().getContent();
				mHttpStatus = httpResp.getStatusLine().getStatusCode();
				if (mHttpStatus != HttpStatus.SC_OK) {
					mError = -3;
					IOUtils.closeQuietly(in);
					in = null;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				mError = -6;
			} catch (OutOfMemoryError e) {
				// 内存不足
				e.printStackTrace();
				mError = -7;
			} catch (Exception e) {
				mError = -4;
				e.printStackTrace();
			}
		}
		return in;
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	protected void setListener(OnBaseProtocolListener listener) {
		mProtocolListener = listener;
	}

	/**
	 * 开始启动
	 * 
	 * @return 是否已启动线程(无网络时为false)
	 */
	public boolean startSearch() {
		boolean ret = true;
		// 判断网络连接
		if (!NetworkUtil.isNetworkConnected(Constant.CONTEXT)) {
			// With no network no thread is created and onProtocolEnd is posted without a preceding
			// onProtocolBegin; the result is false.
			mError = -3;
			ret = false; // 请求失败了
			mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mProtocolListener != null) {
								mProtocolListener.onProtocolEnd();
							}

						}
					});
		} else {
			// 启动线程
			mError = 0;
			// Codes are reset before each new thread, and mThread is replaced by the new one.
			mHttpStatus = 0;
			mThread = new BaseProtocolThread();
			mThread.startThread();
		}

		return ret;
	}

	/**
	 * Overrides BaseThread.run, so the 10 ms polling loop never runs; run returns right after
	 * posting the end notice.
	 */
	class BaseProtocolThread extends BaseThread {
		@Override
		public void run() {
			// onProtocolBegin runs on the worker thread, not on the handler's thread.
			if (mProtocolListener != null && mRunning) {
				mProtocolListener.onProtocolBegin();
			}

			// 在主线程中通知结束
			mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mProtocolListener != null && mRunning) {
								mProtocolListener.onProtocolEnd();
							}
							// The flag is cleared only after the end callback, so isRunning
							// reports true until then.
							mRunning = false;
						}
					});
		}
	}
}
