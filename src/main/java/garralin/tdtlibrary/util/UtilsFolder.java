/*
 * Static helpers that build storage paths from the Android Environment and the app package, report
 * whether external storage is mounted and its free and total size in bytes, and list a directory's
 * entry names in a caller-chosen order. getExernalSDCardPath, getSDCardPath and both size methods
 * branch on the same mounted check. When storage is not mounted they fall back to null, to the
 * app's own files folder, or to 0. No state is kept between calls.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UtilsFolder
{
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		getCachePath()
	 |
	 |	Description:
     |      获取应用程序缓存路径	
	 |
	 *-------------------------------------------------------------------------------------*/
	public static String  getCachePath( Context context )
	{
		// The path is built by hand from the data directory rather than asked of the Context. For
		// a data directory of /data and package a.b, the result is /data/data/a.b/files/, with a
		// trailing slash.
		String rootDataDir		= Environment.getDataDirectory().toString() + "/data/";
		String filePath 		= rootDataDir + context.getPackageName();
		    filePath       		= filePath + "/files/";
		    
		Log.i("Utils", "getCachePath = " + filePath);
		
		return filePath;
	}
	
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		getExernalSDCardPath()
	 |
	 |	Description:
     |      获取外置存储器路径	
	 |
	 *-------------------------------------------------------------------------------------*/
	public static String  getExernalSDCardPath( )
	{
		String sdStatus = Environment.MEDIA_MOUNTED;
        // Stays null unless external storage is mounted, so callers must check for null before
        // building paths on it.
        String filePath = null;
		// 检测sd是否可用
		boolean sdCardExist = sdStatus.equals(Environment
				.getExternalStorageState());
		// 获取跟目录
		if (sdCardExist)
		{
			File sdDir;
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			filePath = sdDir.toString ();
		}
		Log.i("Utils", "getExernalSDCardPath = " + filePath);
		 
		return filePath;
	}


	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		getSDCardPath()
	 |
	 |	Description:
     |      获取存储器路径，动态调整是否外置存储	
	 |
	 *-------------------------------------------------------------------------------------*/
	public static String  getSDCardPath( Context context  )
	{
		// Unlike getCachePath, the fallback path built below has no trailing slash, so callers
		// appending a file name must add the separator themselves.
		String filePath = null;
		
		if( isExernalSDCardExist() )
		{
			File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			filePath = sdDir.toString ();
		}
		else
		{
			String rootDataDir		= Environment.getDataDirectory().toString() + "/data/";
			filePath 				= rootDataDir + context.getPackageName();
			filePath       			= filePath + "/files";
		}
		Log.i("Utils", "getSDCardPath = " + filePath);
		 
		return filePath;
	}
	
	
	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		isExernalSDCardExist()
	 |
	 |	Description:
     |      外置存储卡是否存在	
	 |
	 *-------------------------------------------------------------------------------------*/
	public static boolean  isExernalSDCardExist(  )
	{
		// Only the exact MEDIA_MOUNTED state counts as present, so storage mounted read-only is
		// reported as absent.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/*-------------------------------------------------------------------------------------*
	 |	Function:
	 | 		getExtStorageFreeSize()
	 |
	 |	Description:
     |      获取外置SD卡剩余空间,单位 B
	 |
	 *-------------------------------------------------------------------------------------*/
	public static long getExtStorageFreeSize(  )
	{
		// Stays 0 when storage is not mounted, so a 0 result does not tell a full card from a
		// missing one.
		long freeByteSize = 0;
		if( isExernalSDCardExist() )
		{
			File exDir = Environment.getExternalStorageDirectory();// 获取根目录
			
			StatFs statFs = new StatFs(exDir.getPath());  
			long blocks = statFs.getFreeBlocks();  //获取bolck个数
			long blockSize =statFs.getBlockSize();  //获取block的SIZE
			// Both factors are long, so the product is computed in long. For example, 1000 free
			// blocks of 4096 bytes give 4,096,000 bytes.
			freeByteSize	= blocks*blockSize;
		}

		return freeByteSize;
	}


		/*-------------------------------------------------------------------------------------*
		 |	Function:
		 | 		getExtStorageTotalSize()
		 |
		 |	Description:
		 |      获取外置SD卡存储空间,单位 B
		 |
		 *-------------------------------------------------------------------------------------*/
		public static long getExtStorageTotalSize(  )
		{
			// Stays 0 when storage is not mounted, as in getExtStorageFreeSize.
			long totalByteSize = 0;
			if( isExernalSDCardExist() )
			{
				File exDir = Environment.getExternalStorageDirectory();// 获取根目录

				StatFs statFs = new StatFs(exDir.getPath());
				long blocks = statFs.getBlockCount();  //获取block的个数
				long blockSize =statFs.getBlockSize();  //获取block的SIZE
				// Total size is the block count times the block size. For example, 2,000,000
				// blocks of 4096 bytes give 8,192,000,000 bytes.
				totalByteSize	= blocks*blockSize;
			}

			return totalByteSize;
		}

		
		
		
		/*-------------------------------------------------------------------------------------*
		 |	Function:
		 | 		getListFile()
		 |
		 |	Description:
		 |      指定路径下获取文件列表
		 |	@Param  path：		 文件路径
		 |	@Param  com：		 排序比较器
		 |
		 *-------------------------------------------------------------------------------------*/	
		public static List<String> getListFile( String path, Comparator<String> com )
		{		
			File dir = new File( path );			
			
			if( dir != null && dir.isDirectory() )
			{			
				// File.list returns null on an I/O error even for an existing directory, which is
				// why a second null check follows.
				String[] nameGather = dir.list();
				if( nameGather == null )
				{
					return null;
				}
				
				List<String> nameList = new ArrayList<String>();
								
				for( String item : nameGather) 
			    {
					nameList.add(item);
			    }
				
				// With a null comparator, Collections.sort falls back to natural String order. An
				// empty directory yields an empty list, not null.
				Collections.sort( nameList, com );
				
				return nameList;
			}	
				
			// Null is returned when the path does not exist or is not a directory, so callers must
			// handle both null and an empty list.
			return null;
		}		
}
