/*
 * Downloads one URL into a local file through the inherited BaseProtocol request cycle and reports
 * the outcome to an optional listener. It also offers a static age check for deciding when a
 * cached file should be fetched again. StartDownLoadThread stores the URL, target file and
 * listener, registers this object as its own protocol listener and starts the base request.
 * onProtocolBegin fetches and writes the file; onProtocolEnd hands mError, a field shared with the
 * base class, and the file name to the listener.
 */
package garralin.tdtlibrary.util;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

public class UtilsURLToFile extends BaseProtocol implements OnBaseProtocolListener
{
	private static final String TAG 	= "UtilsURLToFile";
	
	private String m_url				= null;
	private String m_fileName			= null;


	/**
	 *  返回下载完成标识
	 */	
	public interface DownLoadToFileinterface
	{
		public void DownLoadOver( int resCode, String fileName );
	}
	
	private DownLoadToFileinterface m_listener = null;
	
	
    /*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		StartDownLoadThread()
	 |
	 |	Description:
     |      ＵＲＬ协议下载数据
	 |	@Param  urlString：	     下载地址
	 |	@Param  fileName：		 存储文件名称
	 |	@Param  listener：		 下载数据完成响应
	 |
	 *-------------------------------------------------------------------------------------*/	
	public boolean StartDownLoadThread( String urlString, String fileName, DownLoadToFileinterface listener )
	{
		// The inherited connection and long timeouts are both set to 20 s before the request
		// starts, so they apply to this download.
		TIME_OUT_CONNECTION	= 20*1000;
		TIME_OUT_LONG		= 20*1000;
		
		setListener( this );
		
		m_url 				= urlString;
		m_fileName 			= fileName;
		m_listener			= listener;
		
		return super.startSearch();
	}
	
	
	@Override
	public void cancelSearch() 
	{
		super.cancelSearch();		
		// mError is cleared after the base cancel, so a cancelled download does not leave a stale
		// error code behind.
		mError = 0;
	}

	@Override
	public void onProtocolBegin( ) 
	{		
		/*--------------------------------------------------------------------
		|	获取数据
		--------------------------------------------------------------------*/	
		String url = Uri.encode( m_url, "/=&:?");			// 进行url处理
		InputStream ins  = getRequest( url );
		if( ins != null )
		{
			if( UtilsFile.writeToFile(m_fileName, ins) == false )
			{
				// A failed write records -13 in mError, which onProtocolEnd passes to the
				// listener. The stream is still closed below.
				mError			= -13;
			}
				
			try 
			{
				ins.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}				
		}		
	}

	@Override
	public void onProtocolEnd( ) 
	{
		// When the listener is null, as LoadServicesURL passes, the download finishes with no
		// report.
		if( m_listener != null )
		{
			if( mError == 0 )
			{
				m_listener.DownLoadOver( mError, m_fileName );
			}
			else
			{
				m_listener.DownLoadOver( mError, m_fileName );
			}
		}
	}
	
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		isNeedsUpdateFile()
	 |
	 |	Description:
     |      判断文件是否需要更新
	 |	@Param  fileName：		文件本地全路径名称
	 |	@Param  outTime：		过期时间，单位天，0不做过期检测
	 |
	 *-------------------------------------------------------------------------------------*/
	public static boolean isNeedsUpdateFile( String fileName, int outTime )
	{
		File f = new File( fileName );
		// A missing file, or an outTime of 0 or less, always counts as needing an update. This
		// also keeps the division below from dividing by zero.
		if( f.exists() == false || outTime <= 0 ) 
		{
			return true;
		}
		else
		{
			Calendar ca 		= Calendar.getInstance( );
			long fileModDate 	= f.lastModified();		
			long msec = ca.getTime().getTime() - fileModDate;
			// Dividing the file's age by outTime and comparing it with one day marks the file
			// stale once it is older than outTime days. An age of 30 h with outTime 1 gives 30 h >
			// 24 h, so true; with outTime 2 it gives 15 h, so false.
			msec /= outTime;
			
			if( msec > 24L * 60 * 60 * 1000 )
			{
				return true;
			}
			else
			{
				return false;				
			}			
		}
	}	
}
