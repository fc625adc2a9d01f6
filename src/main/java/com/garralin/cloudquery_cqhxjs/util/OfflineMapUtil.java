/*
 * Wraps a single TOfflineMapManager for offline map downloads and keeps a static copy of the
 * online map catalog, which is a list of admin sets, each holding cities. getInstance builds the
 * manager with a result callback and the map path from PubDef. The catalog is stored by
 * setOnLineMapAdminSets or setOnLineSelfMapAdminSets. getCitiesFromInfos and getProvsFromCityInfos
 * then match downloaded map infos to that catalog by city name, so both return null until the
 * catalog has entries. Most instance methods pass straight through to the manager; startDownload
 * first checks the network and online login, and shows a toast on the UI thread when either check
 * fails.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapUtil {
    /**
     * The shared instance; getInstance replaces it whenever it is given a callback.
     */
    private static OfflineMapUtil instance = null;
    /**
     * Public, so callers reach the same manager either through this field or through getMapMgr.
     */
    public TOfflineMapManager offlineMapMgr;
    private Context mContext;
    /**
     * Catalog shared by all instances. It starts empty, and the two setters replace it rather than
     * merge into it.
     */
    private static List<SelfMapAdminSet> onlineSelfMapAdminSets = new ArrayList<>();

    private OfflineMapUtil(Context context, TOfflineMapManager.OnGetMapsResult getMapsResult) {
        this.mContext = context;
        offlineMapMgr = new TOfflineMapManager(this.mContext, getMapsResult);
        // The storage path is set right after construction, before the manager is handed to any
        // caller.
        offlineMapMgr.setMapPath(PubDef.OFFLINE_MAPS);
    }

    //转换为我们自己的类，copy一下
    public static List<SelfMapAdminSet> cloneMapAdminSet(List<TOfflineMapManager.MapAdminSet> onSale) {
        // Null input gives an empty list. Each source set's city list is handed to setCities as it
        // is, so whether the new set shares those cities depends on that setter.
        List<SelfMapAdminSet> newList = new ArrayList<>();
        if (onSale != null) {
            for (int i = 0; i < onSale.size(); i++) {
                SelfMapAdminSet set = new SelfMapAdminSet();
                // A set whose name contains "热门" is stored under the name "直辖市"; every other set
                // keeps its own name.
                if (onSale.get(i).getName().contains("热门")) {
                    set.setName("直辖市");
                } else {
                    set.setName(onSale.get(i).getName());
                }
                set.setType(onSale.get(i).getType());
                set.setCities(onSale.get(i).getCitys());
                newList.add(set);
            }
        }
        return newList;
    }

    //深度copyList
    private static List<SelfMapAdminSet> cloneSelfMapAdminSets(List<SelfMapAdminSet> onSale) {
        List<SelfMapAdminSet> newList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(onSale)) {
            int size = onSale.size();
            for (int i = 0; i < size; i++) {
                SelfMapAdminSet set = new SelfMapAdminSet();
                set.setName(onSale.get(i).getName());
                set.setType(onSale.get(i).getType());
                // New SelfCity objects, each carrying only the city value, so
                // getProvsFromCityInfos can remove entries from these lists without touching the
                // catalog. Each set's city list must be non-null here, since its size is read.
                ArrayList<SelfCity> newCitys = new ArrayList<>();
                ArrayList<SelfCity> cities = onSale.get(i).getSelfCities();
                int citySize = cities.size();
                for (int j = 0; j < citySize; j++) {
                    SelfCity city = new SelfCity();
                    city.setCity(cities.get(j).getCity());
                    newCitys.add(city);
                }
                set.setSelfCities(newCitys);
                newList.add(set);
            }
        }
        return newList;
    }

    public static List<SelfCity> getCitiesFromInfos(List<TOfflineMapInfo> finishedInfos) {
        // Returns null, not an empty list, when either the infos or the catalog is empty.
        List<SelfCity> finishedProvCitys = null;
        if (CollectionUtil.isEmpty(finishedInfos) || CollectionUtil.isEmpty(onlineSelfMapAdminSets)) {
            return finishedProvCitys;
        }
        finishedProvCitys = new ArrayList<>();
        // Each info is compared by city string against every city name in every set, and one entry
        // is added per match. Example: info A with sets {A, B} and {A} gives two entries. The
        // entries are the catalog's own SelfCity objects.
        for (int i = 0; i < finishedInfos.size(); i++) {
            for (int j = 0; j < onlineSelfMapAdminSets.size(); j++) {
                ArrayList<SelfCity> citys = onlineSelfMapAdminSets.get(j).getSelfCities();
                if (CollectionUtil.isNotEmpty(citys)) {
                    for (int k = 0; k < citys.size(); k++) {
                        if (finishedInfos.get(i).getCity().equals(citys.get(k).getCity().getName())) {
                            finishedProvCitys.add(citys.get(k));
                        }
                    }
                }
            }
        }
        return finishedProvCitys;
    }

    /**
     * Keeps the first occurrence of each city name in input order, so cities [X, Y, X] give [X,
     * Y]. Null or empty input gives null.
     */
    public static List<String> getCityNamesFromInfos(List<TOfflineMapInfo> finishedInfos) {
        List<String> finishedProvCitys = null;
        if (CollectionUtil.isEmpty(finishedInfos)) {
            return finishedProvCitys;
        }
        finishedProvCitys = new ArrayList<>();
        for (int i = 0; i < finishedInfos.size(); i++) {
            if (!finishedProvCitys.contains(finishedInfos.get(i).getCity())) {
                finishedProvCitys.add(finishedInfos.get(i).getCity());
            }
        }
        return finishedProvCitys;
    }


    /**
     * The first call builds the instance, and so does a call with a callback (a new offline-map
     * screen loading the list), so the list reaches that screen; other calls return the one there.
     */
    public static OfflineMapUtil getInstance(Context context, TOfflineMapManager.OnGetMapsResult getMapsResult) {
        // Each non-null callback builds a new manager, so callers still holding the older instance
        // keep the older manager.
        if (instance == null || getMapsResult != null) {
            instance = new OfflineMapUtil(context, getMapsResult);
        }
        return instance;
    }

    //在线的数据，即所有离线地图
    public static List<SelfMapAdminSet> getOnLineSelfMapAdminSets() {
        // Returns the live static list, so changes a caller makes to it change the catalog.
        return onlineSelfMapAdminSets;
    }

    //按省份获取已完成且不在下载列表中的城市
    public static List<SelfMapAdminSet> getProvsFromCityInfos(List<TOfflineMapInfo> finishedInfos, List<TOfflineMapInfo> downloadingInfos) {
        List<SelfMapAdminSet> finishedProvCitys = null;
        if (CollectionUtil.isEmpty(finishedInfos) || CollectionUtil.isEmpty(onlineSelfMapAdminSets)) {
            return finishedProvCitys;
        }
        // Works on a deep copy so that the removals below leave the catalog unchanged.
        finishedProvCitys = cloneSelfMapAdminSets(onlineSelfMapAdminSets);              //cloneList
        List<String> finishedInfosStrings = getCityNamesFromInfos(finishedInfos);
        // May be null when downloadingInfos is empty; the check at the inner test allows for this.
        List<String> downloadingInfosStrings = getCityNamesFromInfos(downloadingInfos);
        // Both loops run backward so that remove(i) and remove(j) only shift entries that have
        // already been visited.
        for (int i = finishedProvCitys.size() - 1; i >= 0; i--) {
            ArrayList<SelfCity> citys = finishedProvCitys.get(i).getSelfCities();
            if (CollectionUtil.isNotEmpty(citys)) {
                int cityLength = citys.size() - 1;
                boolean flag = false;
                // valoud counts the cities kept in the current set. flag is set again for every
                // city, so it never carries over from one city to the next.
                int valoud = 0;
                for (int j = cityLength; j >= 0; j--) {
                    // A city is kept only if its name is among the finished names and not among
                    // the downloading names. Example: cities [A, B, C], finished [A, B],
                    // downloading [B] keeps [A] with valoud 1; finished [B] alone removes all
                    // three cities and then the set.
                    if (!finishedInfosStrings.contains(citys.get(j).getCity().getName())) {
                        flag = false;
                    } else {
                        if (CollectionUtil.isNotEmpty(downloadingInfosStrings) && downloadingInfosStrings.contains(citys.get(j).getCity().getName())) {
                            flag = false;
                        } else {
                            valoud++;
                            flag = true;
                        }
                    }

                    if (!flag) {
                        citys.remove(j);
                    }
                }
                // A set whose city list was already empty never enters this block, so it stays in
                // the result.
                if (valoud == 0) {
                    finishedProvCitys.remove(i);
                }
            }
        }
        return finishedProvCitys;
    }

    // 保存在线地图列表
    public static void setOnLineMapAdminSets(List<TOfflineMapManager.MapAdminSet> onLineMapAdminSets) {
        // Converts the manager's sets into SelfMapAdminSet; null gives an empty catalog.
        onlineSelfMapAdminSets = cloneMapAdminSet(onLineMapAdminSets);
    }

    public static void setOnLineSelfMapAdminSets(ArrayList<SelfMapAdminSet> onLineSelfMapAdminSets) {
        // Stores the caller's list itself, so the caller's later edits show up in the catalog.
        onlineSelfMapAdminSets = onLineSelfMapAdminSets;
    }

    public void deleteMap(String city, int cityID) {
        offlineMapMgr.deleteMap(city, cityID);
    }

    public TOfflineMapInfo getCityDownloadInfo(String city, int cityId) {
        return offlineMapMgr.getDownloadInfo(city, cityId);
    }

    public List<TOfflineMapInfo> getDownLoadingMaps() {
        return offlineMapMgr.getDownLoadingMaps();
    }

    public TOfflineMapInfo getDownloadInfo(String cityStr, int cityId) {
        return offlineMapMgr.getDownloadInfo(cityStr, cityId);
    }

    public List<TOfflineMapInfo> getDownloadingList() {
        return offlineMapMgr.getDownLoadingList();
    }

    public List<TOfflineMapInfo> getDownloadingMaps() {
        return offlineMapMgr.getDownLoadingMaps();
    }

    /**
     * Runs the same search as getLocalMaps().
     */
    public ArrayList<TOfflineMapInfo> getFinishedMaps() {
        return offlineMapMgr.searchLocalMaps();
    }

    public ArrayList<TOfflineMapInfo> getLocalMaps() {
        return offlineMapMgr.searchLocalMaps();
    }

    public List<TOfflineMapInfo> getLocalMaps(String localPath) {
        return offlineMapMgr.searchLocalMaps(localPath);
    }

    public String getLocalPath() {
        return offlineMapMgr.getMapPath();
    }

    public TOfflineMapManager getMapMgr() {
        return this.offlineMapMgr;
    }

    public void getOfflineMapList() {  //获取在线地图
        offlineMapMgr.getMapList();
    }

    public List<TOfflineMapInfo> getPausedMaps() {
        return offlineMapMgr.getPausedMaps();
    }

    public List<TOfflineMapInfo> getUnFinishedMaps() {
        List<TOfflineMapInfo> unFinishedList = new ArrayList<>();
        List<TOfflineMapInfo> downLoadingList = offlineMapMgr.getDownLoadingMaps();
        List<TOfflineMapInfo> pausedList = offlineMapMgr.getPausedMaps();
        // Downloading maps come first, then paused ones. addAll throws on null, so both manager
        // calls must return lists.
        unFinishedList.addAll(downLoadingList);
        unFinishedList.addAll(pausedList);
        return unFinishedList;
    }

    public void pauseDownload(String cityStr, int cityId) {
        offlineMapMgr.pauseDownload(cityStr, cityId);
    }

    /**
     * Returns the manager's result only when both checks pass; otherwise it returns false. The
     * network is checked first, so when offline only the network message appears.
     */
    public boolean startDownload(String cityStr, int cityId) {
        boolean isDowning = true;
        if (ConnectUtil.isNetworkConnected(mContext)) {
            // The application context must be a SurveyApp for this cast to succeed.
            if (((SurveyApp) (mContext.getApplicationContext())).isOnlineLogin()) {
                isDowning = offlineMapMgr.startDownload(cityStr, cityId);
            } else {
                isDowning = false;
                showMsg("离线登录状态，不支持使用该功能!");
            }
        } else {
            isDowning = false;
            showMsg("当前网络连接不可用，请打开网络后再重试！");
        }
        return isDowning;
    }

    /**
     * startDownload runs on the callers' plain threads: the toast is shown on the UI thread.
     */
    private void showMsg(final String msg) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showMsg(mContext, msg);
            }
        });
    }
}
