/*
 * Manages the province and city list for offline maps, kept in offline.xml under a directory.
 * setPath must come first: it records the directory and seeds the file from assets when it is
 * missing. searchAllCitys parses the file on a worker thread and posts the result to the Handler's
 * thread, then may refresh the file from the server and parse it again. The listener is held in
 * mListener and cleared after one callback. mMapList caches the last loaded list, which
 * searchCitys and searchMap read.
 */
package garralin.tdtlibrary.offline.AllCitys;

import android.content.Context;
import android.os.Handler;

import garralin.tdtlibrary.util.UtilsAssetsFile;
import garralin.tdtlibrary.util.UtilsFile;
import garralin.tdtlibrary.util.UtilsURLToFile;

import java.io.File;
import java.util.ArrayList;

public class OfflineCitys
{
    private static final String OFFLINE_FILE_NAME = "offline.xml";
    private String              mPath = null;           //离线地图文件目录
    private OnGetMapsResult   mListener = null;       //回调接口
    /**
     * With no Looper argument the Handler binds to the thread that constructs this object, so that
     * thread needs a Looper; every callback runs there.
     */
    private Handler              mHandler = new Handler();       //抛到主线程的Handler
    private ArrayList<ProvinceItem> mMapList = null;        //地图列表

    public interface OnGetMapsResult
    {
        /**
         * 加载所有地图列表
         * @param vecList 地图省市列表
         * @param nState 加载状态
         */
        public void onGetResult(ArrayList<ProvinceItem> vecList, int nState);
    }

    public ArrayList<ProvinceItem> getMapList()
    {
        return mMapList;
    }

    /**
     * This is a linear scan by exact name, used to keep name duplicates out of search results.
     */
    private boolean isCityItemExist(ArrayList<CityItem> cityList, String cityName)
    {
        int nSize = cityList.size();
        for(int i = 0; i < nSize; ++i)
        {
            if(cityList.get(i).mCityName.equals(cityName))
                return true;
        }

        return false;
    }

    public ArrayList<ProvinceItem> loadXMLFile(String dirPath)
    {
        // The directory is joined to the file name with no separator, so dirPath must already end
        // with one.
        String filePath = dirPath + OFFLINE_FILE_NAME;
        OfflineCitysParser parser = new OfflineCitysParser();
        ArrayList<ProvinceItem> vecList =  parser.parserXML(filePath);
        // A missing file or a file with no provinces gives null rather than an empty list.
        if(vecList == null || vecList.size() <=0) {
            return null;
        }

        return vecList;
    }

    /**
     * 加载本地的离线地图xml，需要时从服务器更新
     * @param listener 回调函数
     */
    public void searchAllCitys(final OnGetMapsResult listener)
    {
        mListener = listener;

        //在子线程中加载本地文件
        new Thread()
        {
            public void run()
            {
                final ArrayList<ProvinceItem> arrList = loadXMLFile(mPath);
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        // The result from the local file is delivered first, and the listener is
                        // cleared so the later update steps don't report again.
                        if(mListener != null && arrList != null)
                        {
                            mMapList = arrList;
                            mListener.onGetResult(arrList, 0);
                            mListener = null;
                        }

                        String filePath = mPath + OFFLINE_FILE_NAME;
                        // When no refresh is needed, a listener that is still set (because the
                        // local load failed) gets mMapList, which may be null or an earlier list.
                        if(!UtilsURLToFile.isNeedsUpdateFile(filePath, 30))
                        {
                            if(mListener != null)
                            {
                                mListener.onGetResult(mMapList, 0);
                                mListener = null;
                            }
                            return;
                        }
                        // Otherwise the file is downloaded and re-parsed, and only a listener that
                        // is still pending hears the new list.
                        updateXMLFile(filePath);
                    }
                });
            }
        }.start();
    }

    private void updateXMLFile(String path)
    {
        UtilsURLToFile urlToFile = new UtilsURLToFile();
        urlToFile.StartDownLoadThread("", path, new UtilsURLToFile.DownLoadToFileinterface()
        {
            // The file is re-parsed whatever nState reports, so a failed download still reloads
            // the existing file.
            public void DownLoadOver(int nState, String strResult)
            {
                new Thread()
                {
                    public void run()
                    {
                        final ArrayList<ProvinceItem> arrList = loadXMLFile(mPath);
                        mHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                // arrList may be null here, in which case the cached mMapList is
                                // replaced with null.
                                if(mListener != null)
                                {
                                    mMapList = arrList;
                                    mListener.onGetResult(arrList, 0);
                                    mListener = null;
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * 更新离线地图xml并重新加载
     * @param listener 回调函数
     */
    public void updateAllCitys(final OnGetMapsResult listener)
    {
        // Replaces any listener still waiting from an earlier call, so only the newest one is
        // answered.
        mListener = listener;
        updateXMLFile(mPath + OFFLINE_FILE_NAME);
    }

    public ArrayList<CityItem> searchCitys(String key)
    {
        // Returns null before any list is loaded, and an empty list when nothing matches.
        if(mMapList == null || mMapList.size() == 0)
            return null;

        //查询匹配的城市列表(可能有同名城市，所以用列表)
        ArrayList<CityItem> arrayList = new ArrayList<>();
        for(ProvinceItem item : mMapList)
        {
            if(item.mCityList != null)
            {
                for(CityItem city : item.mCityList)
                {
                    // This is a case-sensitive substring match, so "an" matches both "Anshan" and
                    // "Xian". Only the first city with a given name is kept.
                    if(city.mCityName.contains(key))
                    {
                        if(!isCityItemExist(arrayList, city.mCityName))
                            arrayList.add(city);
                    }
                }
            }
        }

        return arrayList;
    }

    public MapItem searchMap(String key, int nMapType)
    {
        if(mMapList == null || mMapList.size() == 0)
            return null;

        //查询匹配的城市Item
        for(ProvinceItem item : mMapList)
        {
            if(item.mCityList != null)
            {
                for(CityItem city : item.mCityList)
                {
                    // Returns the first city whose name matches exactly. The result can be null if
                    // that city has no map of the requested type.
                    if(city.mCityName.equals(key))
                    {
                        return city.getItem(nMapType);
                    }
                }
            }
        }
        return null;
    }
    public void setPath(String path, Context context)
    {
        mPath = path;

        String filePath = path + OFFLINE_FILE_NAME;
        File file = new File(filePath);
        // The asset copy runs only when the file is absent, after the folder is created, so an
        // existing or downloaded file is never overwritten.
        if(!file.exists())
        {
            UtilsFile.createFolder(mPath);

            //copy默认offline.xml到离线地图路径
            UtilsAssetsFile.exportAssetFile(context, OFFLINE_FILE_NAME,
                    filePath, true);

        }
    }
}
