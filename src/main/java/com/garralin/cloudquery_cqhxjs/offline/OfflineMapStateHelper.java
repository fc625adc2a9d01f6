/*
 * Maps offline map state and type codes to merged states, icons, text colours and labels, using
 * the codes set out in the class comment. getCityInfo finds a city's entry of one type and prefers
 * the live download info from OfflineMapUtil. getCityState merges a city's vector and image states
 * through mergeStates. getSetState instead counts a whole set's city states for one type and
 * reduces them with resolveSetState.
 */
package com.garralin.cloudquery_cqhxjs.offline;

import android.util.Log;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 状态值：0 未下载，1 下载中，2 已暂停，3 已下载，4 已暂停；-1 无状态。
 * 类型值：1 影像，2 矢量。
 */
public class OfflineMapStateHelper
{
    
    /**
     * 合并两个状态
     * @param A
     * @param B
     * @return
     */
    public static int mergeStates(int A,int B)
    {
        // -1 stands for a missing layer: a missing side yields the other, so mergeStates(-1, 2) is
        // 2 and mergeStates(-1, -1) is -1. Only two present states go through the priority rules.
        int res = -1;
        if(A!=-1&&B!=-1)
        {
            res = mergeStatesByPriority(A,B);
        }
        else if(A==-1&&B==-1)
        {
            res=-1;
        }
        else if(A!=-1)
        {
            res = A;
        }
        else
        {
            res = B;
        }
        return res;
    }
    /**
     * Returns -1 for a set with no cities or for a type other than 1 or 2. Otherwise it counts
     * each state among the cities that have a map of this type, ignoring cities without one.
     */
    public static int getSetState(SelfMapAdminSet set,int type,OfflineMapUtil mapUtil)
    {
        int state = -1;
        ArrayList<SelfCity> cities = set.getSelfCities();
        if(CollectionUtil.isEmpty(cities))
        {
            return state;
        }
        
        //仅支持影像和矢量
        if(type == 2 || type == 1)
        {
            HashMap<Integer, Integer> statesHolder = new HashMap<Integer, Integer>();
            Integer count = 0;
            for(int i =0;i<cities.size();i++)
            {
                TOfflineMapInfo mapinfo = getCityInfo(cities.get(i).getCity(), type,mapUtil);
                if(mapinfo!=null)
                {
                    // count holds only cities with info of this type, so resolveSetState's "all
                    // done" test is measured against them and not against the whole set.
                    count++;
                    Integer istate = mapinfo.getState();
                    if(statesHolder.containsKey(istate))
                    {
                        statesHolder.put(istate, statesHolder.get(istate)+1);
                    }
                    else
                    {
                        statesHolder.put(istate, 1);
                    }
                }
            }
            state = resolveSetState(statesHolder,count);
           
        }
        return state;
    }
    
    /**
     * 获取检查图标
     * @param checkStatus
     * @return
     */
    public static int getCheckIcon(TOfflineMapInfo.CheckStatus checkStatus)
    {
        // The "not enabled" icon is the default, and NOTCHECKABLE falls through to keep it.
        int resId = R.drawable.icon_select_notenable;
        switch(checkStatus)
        {
            case CHECKED:
                resId = R.drawable.icon_select_yes;
                break;
            case NOTCHECK:
                resId = R.drawable.icon_select_no;
                break;
            case NOTCHECKABLE:
            default:
                break;
        }
        return resId;
    }
    /**
     * 根据集合的城市状态汇总得出集合的状态
     * @param statesHolder
     * @param count
     * @return
     */
    private static int resolveSetState(HashMap<Integer, Integer> statesHolder,int count)
    {
        // An empty holder means no city had a map of the type, which gives -1 rather than 0.
        if(statesHolder.isEmpty())
        {
            return -1;
        }
        else
        {
            Integer success = statesHolder.get(3);
            Integer pause = statesHolder.get(2);
            Integer processing = statesHolder.get(1);
            // Priority: every counted city done gives 3, then any in progress gives 1, then any
            // paused (2) gives 2. Otherwise the result is 0. So count 3 with {3:2, 4:1} gives 0,
            // because state 4 is not checked here.
            if(success!=null && success==count)
            {
                return 3;
            }
            else if(processing!=null&&processing>0)
            {
                return 1;
            }
            else if(pause!=null&&pause>0)
            {
                return 2;
            }
            else
            {
                return 0;
            }
        }
    }
    /**
     * 根据状态进行映射得到对应的图标id
     * @param state
     * @return
     */
    public static int getStateIcon(int state)
    {
        // Grey is used for 0, 4, -1 and any other code; only 3, 1 and 2 get their own icon.
        int resId = R.drawable.circle_gray;
        switch(state)
        {
            case 3:
                resId = R.drawable.circle_green;
                break;
            case 1:
                resId = R.drawable.miniicon_offlinemap_downloading;
                break;
            case 2:
                resId = R.drawable.miniicon_offlinemap_pause;
                break;
            case 0:
                break;
        }
        return resId;
    }
    /**
     * 根据状态优先级合并两个状态
     * @param A
     * @param B
     * @return
     */
    private static int mergeStatesByPriority(int A,int B)
    {
        // Checked in this order: both 3, both 0, either 3, then 1 over 2 over 4, otherwise -1.
        // When exactly one is 3 the result is the other one, in either order: (3, 0) and (0, 3)
        // both give 0.
        int res = -1;
        if(A == 3 && B==3)
        {
            res = 3;
        }
        else if(A==0&&B == 0)
        {
            res = 0;
        }
        else if(A == 3 || B == 3)
        {
            // Exactly one side is 3 here, so the other side wins: (3, 1) gives 1, and (3, 4) gives
            // 4.
            res = A == 3 ? B : A;
        }
        else if(A == 1 || B == 1)
        {
            // Two non-3 states not both 0 are ranked 1, then 2, then 4: (0, 2) gives 2, (2, 4)
            // gives 2, (0, 4) gives 4, and (0, 5) gives -1.
            res = 1;
        }
        else if(A == 2 || B == 2)
        {
            res = 2;
        }
        else if(A == 4 || B == 4)
        {
            res = 4;
        }
        else
        {
            res = -1;
        }
        return res;
    }
    /**
     * 获取城市离线地图类型下载列表
     * 从当前列表和正在下载的列表中同时寻找满足要求的
     * @param city
     * @param type
     * @param mapUtil
     * @return
     */
    public static TOfflineMapInfo getCityInfo(TOfflineMapManager.City city,int type,OfflineMapUtil mapUtil)
    {
        ArrayList<TOfflineMapInfo> mapInfos = city.getMaps();
        if(CollectionUtil.isNotEmpty(mapInfos))
        {
            TOfflineMapInfo finalInfo = null;
            for(int i =0;i<mapInfos.size();i++)
            {
                // Only the first listed entry of the type is used. A live entry from mapUtil for
                // the city name and type takes its place, so download progress beats the static
                // list.
                if(mapInfos.get(i).getType() == type)
                {
                    finalInfo = mapInfos.get(i);
                    TOfflineMapInfo downList = mapUtil.getCityDownloadInfo(city.getName(), type);
                    if(downList!=null)
                    {
                        finalInfo = downList;
                    }
                    return finalInfo;
                }
            }
            // No entry of the type, or an empty or absent map list, gives null, which callers read
            // as "city lacks this layer".
            return null;
        }
        return null;
    }
    
    /**
     * 获取矢量地图类型下载列表
     * @return
     */
    public static TOfflineMapInfo getVectorInfo(TOfflineMapManager.City city,OfflineMapUtil mapUtil)
    {
       // Type 2 is the vector code in the class comment.
       return getCityInfo(city,2,mapUtil);
    }
    
    /**
     * 获取影像地图类型下载列表
     * @return
     */
    public static TOfflineMapInfo getImageInfo(TOfflineMapManager.City city,OfflineMapUtil mapUtil)
    {
        // Type 1 is the image code in the class comment.
        return getCityInfo(city,1,mapUtil);
    }
    /**
     * 是否有矢量地图
     * @param city
     * @return
     */
    public static boolean hasVectorMap(TOfflineMapManager.City city)
    {
        return hasMapOfType(city, 2);
    }
    private static boolean hasMapOfType(TOfflineMapManager.City city,int type)
    {
        boolean res = false;
        ArrayList<TOfflineMapInfo> mapInfos = city.getMaps();
        if(CollectionUtil.isNotEmpty(mapInfos))
        {
            for(int i =0;i<mapInfos.size();i++)
            {
                    // Stops at the first entry of the type.
                    if(mapInfos.get(i).getType() == type)
                    {
                        return true;
                    }
            }
            return false;
        }
        return res;
    }
    /**
     * 是否有影像地图
     * @param city
     * @return
     */
    public static boolean hasImageMap(TOfflineMapManager.City city)
    {
        return hasMapOfType(city, 1);
    }
    
    /**
     * 根据状态获取文字颜色
     * @return
     */
    public static int getStateColor(int state)
    {
        // Every branch below sets the colour, so this first value is never returned. Colours are
        // ARGB with full alpha.
        int color = 0xFFFF727B;
        switch(state)
        {
            case 3:
                //灰色
                color = 0xFF999999;
                break;
            case 1:
                //蓝色
                color = 0xFF3186FD;
                break;
            case 2:
            // 2 and 4 are both pause codes in the class comment, so they share a colour.
            case 4:
                //粉色
                color = 0xFFFF727B;
                break;
            default:
                //白色
                color = 0xFFFFFFFF;
                break;
        }
        return color;
    }
    
    /**
     * 获取文字提示符
     * @param state
     * @return
     */
    public static String getStateText(int state)
    {
        // 0, -1 and any unlisted code keep the empty string, so no label is shown.
        String text = "";
        switch(state)
        {
            case 3:
                text = "已下载";
                break;
            case 1:
                text = "下载中";
                break;
            case 2:
            case 4:
                text = "已暂停";
                break;
            case 0:
                break;
        }
        return text;
    }

    /**
     * 获取城市下载状态
     * @param city
     * @return
     */
    public static int  getCityState(TOfflineMapManager.City city,OfflineMapUtil mapUtil)
    {
    	int state = -1;
	    // Both flags come from the static map list. When one is true, getCityInfo finds a matching
	    // entry and returns non-null, so the getState calls below have an object to read.
	    boolean hasVector = OfflineMapStateHelper.hasVectorMap(city);
	    boolean hasImage = OfflineMapStateHelper.hasImageMap(city);
	    int imageState = -1;
	    int vectorState = -1;
	    // With both layers present, a city with vector 3 and image 2 merges to 2, while vector 3
	    // and image 3 gives 3.
	    if(hasImage&&hasVector)
	    {
	    	//城市同时拥有影像和矢量
	    	TOfflineMapInfo vectorInfo = OfflineMapStateHelper.getVectorInfo(city, mapUtil);
	    	TOfflineMapInfo imageInfo = OfflineMapStateHelper.getImageInfo(city, mapUtil);
	    	vectorState = vectorInfo.getState();
	    	imageState = imageInfo.getState();
	    	Log.i("haha",city.getName()+"...矢量："+vectorState+"...影像："+imageState);
	    	// Uses mergeStates, so a -1 from either layer is treated as missing.
	    	state = OfflineMapStateHelper.mergeStates(vectorState, imageState);
	    }
	    else if(!hasVector&&!hasImage)
	    {
	    	//否则返回-1的状态
	    }
	    else if(!hasVector&&hasImage)
	    {
	    	//影像状态
	    	TOfflineMapInfo imageInfo = OfflineMapStateHelper.getImageInfo(city, mapUtil);
	    	// With a single layer, its state is returned unmerged, so a 4 stays 4 here although
	    	// getSetState would fold it into 0.
	    	imageState = imageInfo.getState();
	    	state = imageState;
	    }
	    else if(hasVector&&!hasImage)
	    {
	    	//矢量
	    	TOfflineMapInfo vectorInfo = OfflineMapStateHelper.getVectorInfo(city, mapUtil);
	    	vectorState = vectorInfo.getState();
	    	state = vectorState;
	    }
    	// Stays -1 when the city has neither a vector nor an image map.
    	return state;
    }
}
