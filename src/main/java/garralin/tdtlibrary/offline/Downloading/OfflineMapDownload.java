package garralin.tdtlibrary.offline.Downloading;

import android.util.Log;

import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.UtilsFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 具体下载的实现(单线程下载)
 */
public class OfflineMapDownload implements Runnable 
{
	//下载状态
	protected static final int DOWNLOAD_NONE 		= 0;		//没下载
	protected static final int DOWNLOAD_SUCCESS 		= 1;		//下载完成
	protected static final int DOWNLOAD_LOADING 		= 2;		//下载中
	protected static final int DOWNLOAD_ERROR 		= -1;		//下载时错误
	protected static final int DOWNLOAD_ERROR_DISCON	= -2;		//下载时中断
	protected static final int DOWNLOAD_ERROR_TIMEOUT = -3;		//下载超时
	protected static final int DOWNLOAD_ERROR_FULL	= -4;		//存储空间不足
	
	private static final int TIME_OUT_CONNECTION = 20000;			//连接网络超时
	private static final int TIME_OUT_LONG = 20000;				//收发数据超时
	
	//下载参数
	protected static final int DOWNLOAD_FLAG_NEW 		= 0;	//重新下载
	protected static final int DOWNLOAD_FLAG_CONTINUE 	= 1;	//继续下载
	
	private String mFileName = null;
	protected String mUrl = null;				//实际下载的url
	private int mState = DOWNLOAD_NONE;		//下载状态
	/**
	 * Bytes already on disk when StartDownload ran; the Range request starts here. A 200 reply
	 * (whole file) sets it back to 0.
	 */
	private long mReceivePos = 0;			//实样地址偏移量
	/**
	 * Bytes received in the current session only.
	 */
	private long mReceivedSize = 0; 			//已经下载的大小
	
	private RandomAccessFile mAccessFile = null;
	private HttpParams mHttpParams = null;
	private HttpGet mHttpGet = null;
	//单线程执行下载
	private Thread mThread = null;
	
	public OfflineMapDownload(String fileName, String url)
	{
		mFileName = fileName;
		mUrl = url;
		
		mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(mHttpParams, TIME_OUT_LONG);
		
		mHttpGet = new HttpGet();
		
		mState = DOWNLOAD_NONE;
		
	}
	//获取url文件的长度
	private long getURLFileLength(String url) throws InterruptedException
	{
		// The request runs on a separate thread that is then joined. This keeps network access off
		// the calling thread, but the caller still blocks until it finishes. A failed request,
		// or a reply other than 200, yields -1.
		class HttpLengthThread extends Thread
		{
			public String url = "";
			public long length = 0;
			//网络连接(httpget):根据连接返回内容长度
			public void run()
			{
				HttpResponse response = null;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try 
				{
					response = httpClient.execute(httpGet);
				}catch(Exception e)
				{
					length = -1;
					return;
				}
				// An error reply's length is that of its error page, not of the file.
				length = response.getStatusLine().getStatusCode() == 200 ? response.getEntity().getContentLength() : -1;
			}
		}
		HttpLengthThread httpLengthThread = new HttpLengthThread();
		httpLengthThread.url = url;
		httpLengthThread.start();
		httpLengthThread.join();
		return(httpLengthThread.length);
	}
	
	protected int GetState()
	{
		return(mState);
	}
	
	protected boolean StartDownload(int flag)
	{
		File downloadFile = new File(mFileName);
		System.out.println("-OfflineMapDownload---63---file--->" + downloadFile.getName());
		try 
		{
			if(flag == DOWNLOAD_FLAG_NEW)
			{
				//重新下载删除文件
				downloadFile.delete();
			}
			
			//url空格问题 : 某些url带有空格会导致 HttpClient发送的请求出现问题
			// The setting tdt.baseUrl (NetworkUtil) names the host and port that serve the maps.
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = mUrl;
			String url_temp=NetworkUtil.getUrl(config).replaceAll(" ", "%20");
			
			long length = getURLFileLength(url_temp);
			//接受块:实际的文件块
			mReceivePos = downloadFile.length();
			mReceivedSize = 0;
			
			//1 文件存在,文件信息有问题:文件大小不相等,不算是已经下载过的;
			//2 下载完成
			if(length >= 0 && mReceivePos >= length)
			{
				mState = DOWNLOAD_SUCCESS;
				return(true);
			}

			//创建写入的file
			mAccessFile = new RandomAccessFile(downloadFile,"rw");
			// With DOWNLOAD_FLAG_NEW the file was deleted, so the position is 0 anyway. With
			// continue, writes append after the existing bytes (run starts again from 0 on a 200).
			if(flag == DOWNLOAD_FLAG_CONTINUE)
			{
				//实际读写的偏移量
				mAccessFile.seek(mReceivePos);
			}
			//http连接的url设置 : 传入空格链接时
			mHttpGet.setURI(URI.create(url_temp));
			//请求块
			mHttpGet.setHeader("Range", "bytes=" + mReceivePos + "-");
			
			mState = DOWNLOAD_LOADING;
		}catch(Exception e)
		{
			mState = DOWNLOAD_ERROR;
			e.printStackTrace();
			return(false);
		}
		//线程单独开来执行,耗时操作
		mThread = new Thread(this);
		mThread.start();
		return(true);
	}
	
	//stop : thread null interrupt stop是不鼓励使用的。
	protected void StopDownload()
	{
		// Clearing mThread is the stop signal that run checks between chunks. Closing the file
		// makes a pending write fail.
		if(mThread != null)
		{
			mThread.interrupt();
			mThread = null;
		}
		if(mAccessFile != null)
		{
			try 
			{
				mAccessFile.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	//已下载的总大小
	protected long getReceivedSize()
	{
		// Total progress is the bytes on disk at start plus the bytes received since.
		return(mReceivedSize + mReceivePos );//已经下载:写入accessfile大小 + 当前writer的bytes大小
	}
	
	@Override
	public void run() 
	{
		// This catches a stop that happened before the thread got to run.
		if(mThread == null)//stop
		{
			mState = DOWNLOAD_ERROR;//下载出错
			return;
		}
		try {
			//执行http请求
			HttpClient httpClient = new DefaultHttpClient(mHttpParams);
			HttpResponse response = httpClient.execute(mHttpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			// 206 is the normal reply to a Range request. 200 is also accepted: it carries the whole
			// file (the server ignored Range), so the file is written again from its start.
			if(statusCode != 200 && statusCode != 206)
			{
				Log.e("offline","offline down getStatusCode = " + statusCode);
				mState = DOWNLOAD_ERROR_DISCON;
				return;
			}
			if(statusCode == 200)
			{
				mAccessFile.setLength(0);//也把写入位置移回0
				mReceivePos = 0;
			}
			InputStream inputStream = response.getEntity().getContent();//content-file
			byte[] buffer = new byte[1024];
			int offset = 0;
			//读out :写入aceessfile
			while ((offset = inputStream.read(buffer)) != -1) 
			{
				// The stop flag is checked once per buffer of up to 1024 bytes.
				if(mThread == null)//用户停止
				{
					mState = DOWNLOAD_ERROR;
					break;
				}
				mAccessFile.write(buffer, 0, offset);
				//已经下载的大小
				mReceivedSize += offset;
			}
			//close：inputstream
			inputStream.close();
			if(mState == DOWNLOAD_LOADING)
			{
				mState = DOWNLOAD_SUCCESS;
			}
		} catch (SocketTimeoutException e) 
		{
			//网络timeout：offline err
			e.printStackTrace();
			mState = DOWNLOAD_ERROR_TIMEOUT;
		}catch (IOException e)
		{
			e.printStackTrace();
			
			// 在此判断sd卡剩余空间
			if (UtilsFolder.getExtStorageFreeSize() <= (1024 * 1024))
			{
				mState = DOWNLOAD_ERROR_FULL;
				
			}
			else
			{
				mState = DOWNLOAD_ERROR;
			}
			
			
		}catch(Exception e)
		{
			//一些错误(stop)
			e.printStackTrace();
			mState = DOWNLOAD_ERROR;
		}
		// The file is closed on every exit path that reaches here.
		if(mAccessFile != null)
		{
			try {
				mAccessFile.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
