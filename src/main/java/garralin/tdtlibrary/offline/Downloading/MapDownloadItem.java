/*
 * Describes one downloadable offline map file: its city, size, type, version, URL, bytes received
 * and download status. Its fields are filled from a catalog MapItem, from a key=value info file
 * that saveFile writes and parserFile reads back, or from an already downloaded file matched
 * against the offline city list. The info and temp file names come from the last URL segment with
 * its extension swapped. A successful restore from either source leaves the status at
 * STATUS_PAUSE.
 */
package garralin.tdtlibrary.offline.Downloading;

import android.util.Log;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.MapType;
import garralin.tdtlibrary.offline.TOfflineMapManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MapDownloadItem {
	
	public String mCityName = null;	//城市名
	public long mFileSize = 0;		//文件大小
	public int mMapType = 0;			//文件类型
	public String mMapVersion = null;	//数据版本
	public String mMapUrl = null;		//下载路径
	public long mDownedSize = 0;		//已经下载大小
	
	private DownLoadStatus mStatus;
	
	protected static final String DINF_FILE_SUFFIX = ".dinf";//信息文件后缀
	private static final String TEMP_FILE_SUFFIX = ".tmp";//下载未完成时的文件后缀
	private static final String INFO_FILE_HEAD = "TIANDITU_MAPDOWNLOAD_INFO";
	
	public MapDownloadItem()
	{
		mStatus = DownLoadStatus.STATUS_NONE;
	}
	
	public MapDownloadItem(String city,MapItem mapItem)
	{
		mCityName = city;		//城市名
		mFileSize = mapItem.mFileSize;		//文件大小
		mMapType = mapItem.mMapType;			//文件类型
		mMapVersion = mapItem.mMapVersion;	//数据版本
		mMapUrl = mapItem.mMapUrl;		//下载路径
		mDownedSize = 0;
		
		mStatus = DownLoadStatus.STATUS_NONE;
	}
	
	public enum DownLoadStatus
	{
		STATUS_NONE,	//未下载
		STATUS_LOADING,	//正在下载
		STATUS_PAUSE,	//暂停下载
		STATUS_WAIT,	//等待下载
		STATUS_DONE,	//已下载
	}
	
	//解析下载信息文件
	private boolean parserFile(BufferedReader reader) throws IOException
	{
		String line = reader.readLine();
		// The header must be the first line; otherwise no fields are read and the item is left
		// unchanged.
		if(line == null || !line.trim().equals(INFO_FILE_HEAD))
		{
			return(false);
		}
		
		line = reader.readLine();
		while(line != null)
		{
			// Trimming comes before the prefix checks, so indented lines still match; values after
			// the prefix keep their text as is, except dataversion, which is trimmed again.
			line = line.trim();//去除空格
			// The file name is not stored because getFileName derives it from the url line.
			if(line.startsWith("name="))
			{	
				//filename项，忽略
			}
			else if(line.startsWith("totalsize="))
			{
					// This is parsed as a long, so the stored value must be a plain decimal within
					// long range.
					mFileSize = Long.parseLong(line.substring("totalsize=".length()));//文件大小
			}
			else if(line.startsWith("progress="))
			{
				mDownedSize = Long.parseLong(line.substring("progress=".length()));//已经下载大小
			}
			else if(line.startsWith("type="))
			{
				mMapType = MapType.getMapType(line.substring("type=".length()));//地图类型
			}
			else if(line.startsWith("url="))
			{
				mMapUrl = line.substring("url=".length());//地图url
			}
			else if(line.startsWith("cityname="))
			{
				mCityName = line.substring("cityname=".length());//城市名字
			}
			else if(line.startsWith("dataversion="))
			{
				mMapVersion = line.substring("dataversion=".length()).trim();//地图版本号
			}
			else
			{
				// Unknown lines are logged and skipped, and parsing continues with the next line.
				Log.e("tianditu", "parserFile unknown line:" + line);
			}
			line = reader.readLine();
			 System.out.println("line=====>" + line);
		}
		// Returns true after the header even if no field lines follow; the String overload then
		// also requires mMapUrl.
		return(true);
	}
	//得到下载info文件的文件名
	public String getDinfFile()
	{
		String url = getFileName();
		if(url != null)
		{
			// Only the last dot counts, so "a.b.zip" becomes "a.b.dinf"; a name without a dot
			// yields null.
			int pos = url.lastIndexOf(".");
			if(pos != -1)
			{
				url = url.substring(0, pos) + DINF_FILE_SUFFIX;
			}
			else
			{
				url = null;
			}
		}
		return(url);
	}
	//得到Url的file
	public String getFileName()
	{
		String url = null;
		// mMapUrl must be set before this is called; a URL with no slash yields null, which
		// getDinfFile and getTempFile pass on as null.
		int pos = mMapUrl.lastIndexOf("/");
		if(pos != -1)
		{
			url = mMapUrl.substring(pos + 1);
		}
		return url;
	}
	//得到type
	public String getMapType()
	{
		return(MapType.getMapType(mMapType));
	}
	//得到下载状态:枚举状态
	public DownLoadStatus getStatus()
	{
		return(mStatus);
	}
	
	public String getTempFile()
	{
		String url = getFileName();
		if(url != null)
		{
			int pos = url.lastIndexOf(".");
			if(pos != -1)
			{
				url = url.substring(0, pos) + TEMP_FILE_SUFFIX;
			}
			else
			{
				url = null;
			}
		}
		return(url);
	} 
	
	public String getTempFile(String url)
	{
		String tmp = null;
		if(url != null)
		{
			int pos = url.lastIndexOf(".");
			if(pos != -1)
			{
				tmp = url.substring(0, pos) + TEMP_FILE_SUFFIX;
			}
		}
		return(tmp);
	} 
	//解析下载信息文件
	protected boolean parserFile(String file)
	{
		boolean success = false;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try
			{
				success = parserFile(reader);
			}
			finally
			{
				// The reader is closed in finally, even when parsing throws; the status changes
				// only after a successful parse.
				reader.close();
			}
			if(success)
			{
				mStatus = DownLoadStatus.STATUS_PAUSE;//暂停下载状态
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Success needs both a valid header and a url line, since every derived file name depends
		// on the URL.
		if(success && mMapUrl != null)
		{
			return(true);
		}
		return(false);
	}
	
	/**
	 * 根据已下载的地图文件名匹配城市，恢复下载信息
	 */
	public boolean parserNewFile(File file)
	{
		// The received size is taken from the file's current length on disk.
		mDownedSize = file.length();
		// The checks run in order: a name containing "_w." gives 1, any other dot gives 2, no dot
		// gives 3.
		if (file.getName().contains("_w."))
		{
			mMapType = 1;
		}
		else if (file.getName().contains("."))
		{
			mMapType = 2;
		}
		else
		{
			mMapType = 3;
		}
		
		mCityName = file.getName();
		
		int underscore = file.getName().indexOf("_");
		if (underscore == -1)
		{
			return false;
		}
		// The version is the text before the first underscore; for example, "v2_city_w.map" gives
		// version "v2" and type 1.
		mMapVersion = file.getName().substring(0,underscore); 
		
		for (ProvinceItem province : new OfflineCitys().loadXMLFile(TOfflineMapManager.OFFLINE_PATH))
		{
			for ( CityItem city : province.mCityList)
			{
				// The first city whose English name appears anywhere in the file name wins, and
				// the display name replaces the file name.
				if(mCityName.contains(city.mNameEng))
				{
					mCityName = city.mCityName;
					MapItem map = city.getItem(mMapType);
					if(map == null)
					{
						// If the matched city has no item of this type, the search stops and
						// returns false without trying other cities.
						return false;
					}
					mMapUrl = map.mMapUrl;
					mFileSize = map.mFileSize;
					mStatus = DownLoadStatus.STATUS_PAUSE;
					return true;
				}
			}
		}

		return false;
	}
	
	//保存文件
	protected boolean saveFile(String path)
	{
		try
		{
			File file  = new File(path);
			if(!file.exists())
			{
				file.createNewFile();
			}
			// FileWriter truncates the file, so every save rewrites all fields. Writing the header
			// first is what parserFile checks.
			FileWriter fileWriter = new FileWriter(path);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(INFO_FILE_HEAD);
			writer.newLine();		//info文件头
			writer.write("name=" + getFileName());
			writer.newLine();		//文件路径
			writer.write("totalsize=" + mFileSize);
			writer.newLine();		//文件大小
			writer.write("progress=" + mDownedSize);
			writer.newLine();		//已经下载大小
			// The type is written as the string from getMapType, and parserFile maps it back to
			// the int with MapType.getMapType(String).
			writer.write("type=" + getMapType());
			writer.newLine();		//地图类型
			writer.write("url=" + mMapUrl);
			writer.newLine();		//url路径
			writer.write("cityname=" + mCityName);
			writer.newLine();		//城市名
			writer.write("dataversion=" + mMapVersion);
			writer.newLine();		//地图版本号
			writer.close();
			fileWriter.close();
		} catch(Exception e)
		{
			e.printStackTrace();
			return(false);
		}
		return(true);
	}
	
	public void setStatus(DownLoadStatus status)
	{
		mStatus = status;
	}

	@Override
	public String toString() {
		return "MapDownloadItem{" +
				"mCityName='" + mCityName + '\'' +
				", mFileSize=" + mFileSize +
				", mMapType=" + mMapType +
				", mMapVersion='" + mMapVersion + '\'' +
				", mMapUrl='" + mMapUrl + '\'' +
				", mDownedSize=" + mDownedSize +
				", mStatus=" + mStatus +
				'}';
	}
}
