/*
 * Tracks offline map packages that are queued, downloading or paused, runs an OfflineMapDownload
 * for each active one, and reports state changes through a MapDownloadListener. Each package is
 * kept as a .dinf record under mDinfPath and its data goes to a temp file under mMapPath, both
 * named with a version-and-underscore prefix; searchMapFiles rebuilds the list from those records.
 * A background thread posts a tick to a Handler every 300 ms. handleMessage then polls each
 * download's state, turns it into listener codes, finalizes finished files and, when enabled,
 * starts a waiting package. Both paths must be set before downloads begin, since the file names
 * here are built from them.
 */
package garralin.tdtlibrary.offline.Downloading;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.Downloading.MapDownloadItem.DownLoadStatus;
import garralin.tdtlibrary.offline.OfflineMapMan;
import garralin.tdtlibrary.util.Constant;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.UtilsFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineMapDownloadMan implements Handler.Callback {
	private static final int MSG_UPDATE_PROGRESS = 1;
	private List<OfflineMapDownload> mThreadList = null;//下载线程列表
	private List<MapDownloadItem> mMapList = null;//待下载和正下载的地图
	private Thread mThreadProgress = null;
	private MapDownloadListener mListener = null;
	private Handler mHandler;
	private Context mContext;
	private String mMapPath;
	private OfflineMapMan offlineMapMan;
	private String mDinfPath;
	private String mMapVersion;
	/**
	 * When false, packages left in STATUS_WAIT are never started by the per-tick check in
	 * downLoadWaitItem.
	 */
	private boolean mEnableWaitStatus = false;
	/**
	 * Limit on items in STATUS_LOADING; it is compared with getDownloadingCount, which counts item
	 * statuses rather than running threads.
	 */
	public static int MAX_DOWNLOAD_SIZE = 5;
	/**
	 * Extra free space required beyond the bytes still to download before a download may start.
	 */
	public static int MIN_FEE_STORAGESIZE = 65536;
	
	/**
	 * The Handler binds to the Looper of the constructing thread, which must therefore have one,
	 * so handleMessage and every listener call it triggers run there; the progress thread starts
	 * first but sleeps 300 ms before its first post.
	 */
	public OfflineMapDownloadMan() {
		mThreadList = Collections.synchronizedList(new ArrayList<OfflineMapDownload>());
		mMapList = Collections.synchronizedList(new ArrayList<MapDownloadItem>());
		mThreadProgress = new Thread(new ProgressUpdateThread());
		mThreadProgress.start();
		mHandler = new Handler(this);
	}
	
	/**
	 * 自动下载待下载的地图任务，要求网络连通，正在下载的任务小于MAX_DOWNLOAD_SIZE
	 * @return 是否启动了一个等待中的任务
	 */
	private boolean downLoadWaitItem()
	{
		if (!mEnableWaitStatus)
		{
			return false;
		}
		if (!NetworkUtil.isNetworkConnected(Constant.CONTEXT))
		{
			return false;
		}
		
		// Starts at most one waiting item per call, the first in list order; with the limit at 5
		// and 5 items loading, nothing starts until one leaves STATUS_LOADING.
		if (getDownloadingCount() < MAX_DOWNLOAD_SIZE)
		{
			for (MapDownloadItem item : mMapList) {
				if (item.getStatus() == DownLoadStatus.STATUS_WAIT)
				{
					startDownLoad(item);
					return true;
				}
			}
		}	
		
		return false;
	}
	
	private MapDownloadItem getMapItem(String url){
		if (url == null){
			return null;
		}
		for (MapDownloadItem item : mMapList) {
	    	if (item.mMapUrl.equals(url)){
	    		return item;
	    	}
	    }
	    	return null;
	}
	  
	/**
	 * 通过url获取对应地图下载线程
	 * */
	private OfflineMapDownload getThread(String url){
		if (url == null)
		{
			return null;
		}
		
		for (OfflineMapDownload download : mThreadList) {
			if (download.mUrl != null && download.mUrl.equals(url))
	    	{
	    		return download;
	    	}
	    }
	    return null;
	}
	  

	private OfflineMapDownload isDownLoadingInThread(MapDownloadItem item){
		if(mThreadList != null){
			for (OfflineMapDownload download : mThreadList) {
				if(download.mUrl.equals(item.mMapUrl)){
					return download;
				}
		  }
		}
		return null;
	}
	
	/**
	 * Drops the .dinf record so searchMapFiles no longer lists the package, renames the
	 * version-prefixed temp file to the final name, then marks the item done and removes it from
	 * the list before reporting 0.
	 */
	private boolean onDownLoadOver(MapDownloadItem item)
	  {
	    String strdinfFile = this.mDinfPath + item.mMapVersion + "_" + item.getDinfFile();
	    File fDinfFile = new File(strdinfFile);
	    fDinfFile.delete();
	    String strTempName = this.mMapPath + item.mMapVersion + "_" + item.getTempFile();
	    File fTempFile = new File(strTempName);
	    File fNewName = new File(this.mMapPath + item.mMapVersion + "_" + item.getFileName());
	    fTempFile.renameTo(fNewName);

	    item.setStatus(DownLoadStatus.STATUS_DONE);
	    this.mMapList.remove(item);
	    if (this.mListener != null)
	    {
	      this.mListener.onDownLoadOver(item.mCityName, item.mMapType, 0);
	    }
	    return true;
	  }
	
	/**
	   * 彻底停止所有下载任务
	   *
	 */
	public int StopAllDownThread()
	  {
	    // Interrupts the progress thread and clears the field; handleMessage ignores ticks while
	    // it is null, and either startDownLoad overload starts a new one.
	    int nRet = stopAll();
	    if (this.mThreadProgress != null)
	    {
	      this.mThreadProgress.interrupt();
	      this.mThreadProgress = null;
	    }
	    return nRet;
	  }
	
	/**
	   *获取正在下载的地图总数
	   *@return 正在下载的地图总数
	 */
	public int getDownloadingCount() {
		int nCount = 0;
		if (this.mMapList != null) {
			for(int i = 0; i < this.mMapList.size(); i++) {
				if (this.mMapList.get(i).getStatus() == DownLoadStatus.STATUS_LOADING) {
					nCount++;
				}
			}
		}
		return nCount;
	}
	
	/**
	   * 处理下载进度更新消息
	   * @param msg 本地接收到的消息
	 */
	public boolean handleMessage(Message msg) {
		if ((this.mThreadProgress != null)
				&& (this.mMapList != null) 
				&& (this.mThreadList != null) 
				&& (msg.arg1 == 1)) {
			// Walking backwards keeps the index valid when the current download is removed, which
			// stopping, pausing and finishing all do.
			for (int i = this.mThreadList.size() - 1; i >= 0; --i) {
				OfflineMapDownload download =this.mThreadList.get(i);
				MapDownloadItem item = getMapItem(download.mUrl);
				if (item != null)
				{
					switch (download.GetState())
					{
					case -1:
						if (this.mListener != null)
						{
							this.mListener.onDownLoadData(item.mCityName, item.mMapType, -4);
						}
						stopDownLoad(item);
						break;
					case -4:
						// 存储空间错误，停止全部下载
						if (mListener != null)
						{
							this.mListener.onDownLoadData(item.mCityName, item.mMapType, -10);
						}
						stopAll();
						// stopAll removes threads from mThreadList, so the index is clamped: with
						// i = 3 and the list shrunk to 0, i becomes 0 and the loop decrement ends
						// it at -1.
						i = Math.min(i, this.mThreadList.size());
						break;
					case -3:
						if (this.mListener != null)
						{
							this.mListener.onDownLoadData(item.mCityName, item.mMapType, -6);
						}
						pauseDownLoad(item);
						break;
					case -2:
						if (this.mListener != null)
						{
							this.mListener.onDownLoadData(item.mCityName, item.mMapType, -3);
						}
						stopDownLoad(item);
						break;
					case 0:
						stopDownLoad(item);
						break;
					case 1:
						item.mDownedSize = download.getReceivedSize();
						download.StopDownload();
						// Removed by index here rather than through stopDownLoad, which would set
						// the item to paused and rewrite the .dinf record that onDownLoadOver
						// deletes.
						mThreadList.remove(i);
						
						onDownLoadOver(item);
						break;
					case 2:
						// Reporting only on change keeps a stalled download from producing a
						// listener call every 300 ms.
						if (item.mDownedSize != download.getReceivedSize()) {
							item.mDownedSize = download.getReceivedSize();
							if (this.mListener != null) {
								this.mListener.onDownLoadData(item.mCityName, item.mMapType, 0);
							}
						}
						break;
					}

				}
			}
			// Runs after the loop so a slot freed by a stop or completion in this tick can be
			// refilled by one waiting item at once.
			downLoadWaitItem();
		}
	   return true;
	 }

	  /**
	   * Returns 0 when the item was already paused or its thread was stopped and its .dinf record
	   * saved with current progress, and -1 when it was active but had no thread; onDownLoadStop
	   * receives the same code.
	   */
	  public int pauseDownLoad(MapDownloadItem item)
	  {
	    int bRet = 0;
	    if (item.getStatus() != DownLoadStatus.STATUS_PAUSE)
	    {
	      item.setStatus(DownLoadStatus.STATUS_PAUSE);
	      OfflineMapDownload download = getThread(item.mMapUrl);
	      if (download != null)
	      {
	        download.StopDownload();
	        this.mThreadList.remove(download);
	        item.saveFile(this.mDinfPath + item.mMapVersion + "_" + item.getDinfFile());
	      }
	      else
	      {
	        bRet = -1;
	      }
	    }
	    item.setStatus(DownLoadStatus.STATUS_PAUSE);
	    if (this.mListener != null)
	    {
	      this.mListener.onDownLoadStop(item.mCityName, item.mMapType, bRet);
	    }
	    return bRet;
	  }
	
	  /**
	   * Matches by substring, so "ab" finds "cab"; the first match in list order wins.
	   */
	  public MapDownloadItem searchMap(String strCityName, int mapType){
		if (mMapList != null){
			for (MapDownloadItem item : mMapList) {
		    	if (item.mCityName.contains(strCityName) 
		    			&&item.mMapType == mapType)
		    	{
		    		return item;
		    	}
		    }
		}
		return null;
	  }
	  
	  /**
	   * Returns an empty list when nothing matches; an empty name matches every item, since every
	   * string contains the empty string.
	   */
	  public ArrayList<MapDownloadItem> searchMap(String strCityName){
		  if (mMapList != null){
			  ArrayList<MapDownloadItem> mapAllDownItem = new ArrayList();
			  for (MapDownloadItem item : mMapList) {
		    	if (item.mCityName.contains(strCityName))
		    	{
		    		mapAllDownItem.add(item);
		    	}
		    }
			  return mapAllDownItem;
		 }
		 return null;
	  }
	  
	  /**
	   * Rebuilds mMapList from the .dinf records in mDinfPath, sorted case-insensitively by file
	   * name, and returns how many were loaded. An exception stops the scan but keeps items added
	   * so far; with no path set it returns 0 without clearing.
	   */
	  public int searchMapFiles() {
		  if (mDinfPath == null)
		  {
			  return 0;
		  }
		  mMapList.clear();
		  try {
			  List<String> listAllMap = UtilsFolder.getListFile(mDinfPath, String.CASE_INSENSITIVE_ORDER);
			  if (listAllMap != null)
			  {
				  for (String strCityName : listAllMap)
				  {
					  if (strCityName.endsWith(".dinf")){
						  MapDownloadItem mapItem = new MapDownloadItem();
						  if (mapItem != null){
							  if (mapItem.parserNewFile(new File(mDinfPath + strCityName))) {
								  String strTemp = mapItem.getTempFile(strCityName);
								  System.out.println("-mMapPath + strTemp-->"+mMapPath + strTemp);
								  // Progress is restored from the temp file's length on disk, or 0
								  // when the file does not exist.
								  File file = new File(mMapPath + strTemp);
								  if (!file.exists()) {
									mapItem.mDownedSize = 0;
									}else{
										mapItem.mDownedSize = file.length();
									}
							  
								  // A record whose URL already has a running thread is marked
								  // loading with the thread's live byte count, so a rescan during
								  // a download keeps it counted by getDownloadingCount.
								  OfflineMapDownload downLoadingInThread = isDownLoadingInThread(mapItem);
								  if (downLoadingInThread != null) {
									  mapItem.setStatus(DownLoadStatus.STATUS_LOADING);
									  mapItem.mDownedSize = downLoadingInThread.getReceivedSize();
								  }
							  
								  System.out.println("--正在下载的item--->"+mapItem);
								  mMapList.add(mapItem);
							  	}
						  	}
						}
				  	}	
				}
		   } catch (Exception e) {
			   Log.e("tianditu", "offline downloading searchMapFiles failed");
				e.printStackTrace();
			 }
		  return mMapList.size();
	  }
	  
	  public void setDinfPath(String path){
		  mDinfPath = path;
	  }
	  
	  public void setEnableWaitStatus(boolean enable){
		  mEnableWaitStatus = enable;
	  }
	  
	  public void setListener(MapDownloadListener listener){
		  mListener = listener;
	  }
	  
	  public void setMapPath(String path){
		  mMapPath = path;
	  }
	  
	   /**
		* 地图下载
		* 
		* @param item  地图下载包数据
		*/
	  public int startDownLoad(MapDownloadItem item) {
		  // Codes returned and passed to onDownLoadStart: 0 started or already loading, -1 start
		  // failure, -9 limit reached, -10 too little storage, -11 no network; a null item returns
		  // -1 with no listener call.
		  int downStatus = -1;
		  if (item != null){
			  downStatus = 0;
			  if (this.mThreadProgress == null){
				  this.mThreadProgress = new Thread(new ProgressUpdateThread());
				  this.mThreadProgress.start();
			  }
			  // An item already loading is left as it is; any other item ends as paused unless its
			  // new thread starts, so an item rejected here never stays in STATUS_WAIT.
			  DownLoadStatus status = item.getStatus() == DownLoadStatus.STATUS_LOADING ? DownLoadStatus.STATUS_LOADING : DownLoadStatus.STATUS_PAUSE;
			  if (item.getStatus() != DownLoadStatus.STATUS_LOADING)
			  {
				  if (getDownloadingCount() >= MAX_DOWNLOAD_SIZE) {
					  status = DownLoadStatus.STATUS_PAUSE;
					  downStatus = -9;
				  }else if (UtilsFolder.getExtStorageFreeSize() <= item.mFileSize - item.mDownedSize + MIN_FEE_STORAGESIZE) {
					  downStatus = -10;
				  }else if (!NetworkUtil.isNetworkConnected(Constant.CONTEXT)) {
					  downStatus = -11;
				  }else {
					  String strTemp = this.mMapPath + item.mMapVersion + "_" + item.getTempFile();
					  OfflineMapDownload download = new OfflineMapDownload(strTemp, item.mMapUrl);
					  if (download.StartDownload(1)) {
						  status = DownLoadStatus.STATUS_LOADING;
						  this.mThreadList.add(download);
					  }else {
						  downStatus = -1;
					  }
				  }
			  }
			  item.setStatus(status);
			  if (this.mListener != null) {
				  this.mListener.onDownLoadStart(item.mCityName, item.mMapType, downStatus);
			  }
		  }
		  return downStatus;
	  }
	   
	  public int startDownLoad(String mapName, MapItem item) {
		  int downStatus = -1;
		  if (item != null){
			 // Stored with a trailing underscore and used as the prefix of the new temp file name
			 // below.
			 mMapVersion = item.mMapVersion + "_";
			 if (this.mThreadProgress == null){
				 this.mThreadProgress = new Thread(new ProgressUpdateThread());
				 this.mThreadProgress.start();
			  }
			  // The full file size is checked here even for a URL already in the list; failing it
			  // returns -10 without a listener call.
			  if (UtilsFolder.getExtStorageFreeSize() <= item.mFileSize + MIN_FEE_STORAGESIZE) {
				  downStatus = -10;
			  }else{
				  // A URL already in the list goes to the item overload, which makes its own
				  // onDownLoadStart call.
				  MapDownloadItem download = getMapItem(item.mMapUrl);
				  if (download != null) {
					  downStatus = startDownLoad(download);
				  }else {
					  downStatus = 0;
					  MapDownloadItem map = new MapDownloadItem(mapName,item);
					  DownLoadStatus status = DownLoadStatus.STATUS_PAUSE;
					  // The item joins the list only after its .dinf record is written; if writing
					  // fails nothing is added and -1 is reported.
					  if (map.saveFile(mDinfPath + map.mMapVersion + "_" + map.getDinfFile())) {
						  this.mMapList.add(map);
						  // Unlike the item overload, a new package over the limit is queued as
						  // STATUS_WAIT, which downLoadWaitItem later starts when
						  // mEnableWaitStatus is set.
						  if (getDownloadingCount() >= MAX_DOWNLOAD_SIZE) {
							  status = DownLoadStatus.STATUS_WAIT;
							  downStatus = -9;
						  }else if (UtilsFolder.getExtStorageFreeSize() <= item.mFileSize + MIN_FEE_STORAGESIZE) {
							  downStatus = -10;
						  }else if (!NetworkUtil.isNetworkConnected(Constant.CONTEXT)) {
							  downStatus = -11;
						  }else{
							  String strTemp = this.mMapPath + mMapVersion + map.getTempFile();
							  System.out.println("===OfflineMapDownloadMan=323行=tempFile=>"+ strTemp);
							  OfflineMapDownload mapdownload = new OfflineMapDownload(strTemp, item.mMapUrl);
							  if (mapdownload.StartDownload(0)) {
								  this.mThreadList.add(mapdownload);
								  status = DownLoadStatus.STATUS_LOADING;
							  }else {
								  downStatus = -1;
							  }
						  }
						  map.setStatus(status);
					  }else {
						  downStatus = -1;
					  }
					  if (this.mListener != null) {
						  this.mListener.onDownLoadStart(mapName, item.mMapType, downStatus);
					  }
					  
				  }
			  }
		  }
		  return downStatus;
	  }
	  
	  /**
	   * Counts items whose stopDownLoad returned 0, which includes items that were already paused.
	   */
	  public int stopAll()
	  {
	    int nStopCount = 0;
	    if ((this.mMapList != null) && (this.mMapList.size() != 0))
	    {
	      for (MapDownloadItem item : this.mMapList)
	      {
	        int bRet = stopDownLoad(item);
	        if (bRet == 0) {
	            nStopCount++;
	        }
	      }
	    }
	    return nStopCount;
	  }
	  
	  /**
	   * 停止某个地图的下载
	   * @param item 地图包
	 */
	  public int stopDownLoad(MapDownloadItem item) {
	    int bRet = 0;
	    // An already paused item returns 0 without touching threads; only an active item lacking a
	    // thread yields -1. Setting the status first means the item no longer counts toward the
	    // limit.
	    if (item.getStatus() != DownLoadStatus.STATUS_PAUSE)
	    {
	      item.setStatus(DownLoadStatus.STATUS_PAUSE);
	      OfflineMapDownload download = getThread(item.mMapUrl);
	      if (download != null)
	      {
	        download.StopDownload();
	        this.mThreadList.remove(download);
	        item.saveFile(this.mDinfPath + item.mMapVersion + "_" + item.getDinfFile());
	      }
	      else
	      {
	        bRet = -1;
	      }
	    }
	    if (this.mListener != null)
	    {
	      this.mListener.onDownLoadStop(item.mCityName, item.mMapType, bRet);
	    }
	    return bRet;
	  }
	  
	  /**
	   * Stops any thread for the URL, deletes the temp and .dinf files and drops the item, without
	   * calling the listener; the result is always true.
	   */
	  public boolean deleteMap(MapDownloadItem item)
	  {
		  OfflineMapDownload download = getThread(item.mMapUrl);
		  if (download != null)
		  {
			  download.StopDownload();
			  this.mThreadList.remove(download);
		  }
	
	    String strTempName = this.mMapPath + item.mMapVersion + "_" + item.getTempFile();
	    File fTempFile = new File(strTempName);
	    fTempFile.delete();
	    String strDInfName = this.mDinfPath + item.mMapVersion + "_" + item.getDinfFile();
	    File fDinfFile = new File(strDInfName);
	    fDinfFile.delete();
	    this.mMapList.remove(item);
	    
	    return true;
	  }
	  
	  public class ProgressUpdateThread extends Thread {	  
		 public ProgressUpdateThread(){
		}	  
		 public void run(){
			 // An interrupt ends the loop. Ticks still queued after StopAllDownThread are
			 // ignored by handleMessage because mThreadProgress is null.
			 while (true) {
				try {
				   Thread.sleep(300L);
			   } catch (InterruptedException e) {
				   e.printStackTrace();
				   return;
			   }
				   // Each tick is posted to mHandler, so the polling in handleMessage runs on the
				   // Handler's thread rather than this one.
				   Message msg = OfflineMapDownloadMan.this.mHandler.obtainMessage();
				   msg.arg1 = 1;
				   OfflineMapDownloadMan.this.mHandler.sendMessage(msg);
			   }
		 }	  
	  }
	  
		/**
		 * Returns the live synchronized list rather than a copy; iterating it from another thread
		 * needs a lock on the list, as Collections.synchronizedList requires.
		 */
		public List<MapDownloadItem> getMapList(){
			return mMapList;
		}
	  
	  /**
	   * mapStatus codes sent by this class: onDownLoadStart gets the startDownLoad codes,
	   * onDownLoadStop 0 or -1, onDownLoadOver 0, and onDownLoadData 0 for progress or -4, -10, -6
	   * or -3 for failed downloads.
	   */
	  public abstract interface MapDownloadListener{
		  void onDownLoadData(String cityName, int mapType, int mapStatus);
		  void onDownLoadOver(String cityName, int mapType, int mapStatus);
		  void onDownLoadStart(String cityName, int mapType, int mapStatus);
		  void onDownLoadStop(String cityName, int mapType, int mapStatus);
	  }
}
