/*
 * Runs the offline map download screen: it fetches the downloadable map sets, shows them in one of
 * two fragments switched by a segment control, and turns download engine callbacks into handler
 * messages for both fragments. The set list fragment is created in onCreate and the city fragment
 * only on the first switch to segment 1, so callbacks null-check each before sending. Downloads
 * that report code -27 on start are queued in the static pendingDownloads list, and one queued
 * entry is started on each successful stop or finish. Because the queue is static it outlives this
 * activity.
 */
package com.garralin.cloudquery_cqhxjs.offline;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.offline.adapter.AreaExpandableAdapter;
import com.garralin.cloudquery_cqhxjs.regist.PinyinUtil;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.OfflineMapUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;
import garralin.tdtlibrary.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 离线地图下载界面
 */
public class OfflineMapActivity extends Activity {

    /**
     * 上下文
     */
    private Context context = null;
    
    
    /**
     * 返回
     */
    private ImageView back;
    
    /**
     * 切换组件
     */
    private SegmentControl segmentControl;
    
    /**
     * Fragment容器
     */
    private FrameLayout fragmentContainer;
    
    /**
     * 当前Fragment
     */
    private Fragment currentFragment; 
    /**
     * 地图集Fragment
     */
    private OfflineCityListFragment mapSetFragment;
    
    /**
     * 城市Fragment
     */
    private OfflineMapManageFragment cityFragment;

    /**
     * 离线地图工具类
     */
    private OfflineMapUtil mapUtil = null;
    
    /**
     * 下载布局
     */
    private RelativeLayout downloadLayout;
    
    /**
     * 下载/删除布局
     */
    private RelativeLayout downloadDelLayout;
    
    /**
     * 删除布局
     */
    private RelativeLayout delLayout;
    
    /**
     * 等待下载的地图队列（地图名称、类型）
     */
    public static LinkedList<Map<Integer,Object>> pendingDownloads = new LinkedList<Map<Integer,Object>>();
    
    /**
     * 切换Fragment
     * @param targetFragment
     */
    private void switchFragment(Fragment targetFragment)
    {
        // Switching to the fragment already shown does nothing, so repeated taps on the same
        // segment do not open empty transactions.
        if(!targetFragment.equals(currentFragment))
        {
            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // A fragment is added to the container only on its first switch; after that it is only
            // hidden and shown, so its views and state survive between switches.
            if(!targetFragment.isAdded())
            {
                ft.add(R.id.activity_offlinemap_fl, targetFragment);
            }
            ft.hide(currentFragment);
            ft.show(targetFragment);
            ft.commit();
            // currentFragment must track the visible fragment, because the next switch hides
            // whatever this field points to.
            currentFragment = targetFragment;
        }
    }
    
    /**
     * 下载地图
     * @param name
     * @param type
     */
    private void startDownload(String name,int type)
    {
        // Copied into final locals so the anonymous Runnable can capture them.
        final String mapName = name;
        final int mapType = type;
        // The engine call runs on a fresh thread for each request rather than on the UI thread;
        // its results come back through downLoadListener.
        new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
                mapUtil.startDownload(mapName, mapType);
            }
        }).start();
    }
    
    /**
     * 下载监听类
     */
    private TOfflineMapManager.OnDownLoadResult downLoadListener = new TOfflineMapManager.OnDownLoadResult()
    {
        // What code 6 means on the fragments' side is decided by their handlers; this callback
        // only forwards it when the engine reports code 0.
        @Override
        public void onDownLoadData(String mapName, int state, int code) 
        {
            Log.i("offlinemap--msg", mapName+ "download data");
            if(code==0)
            {
                // Each fragment gets its own Message, because Android refuses to enqueue one
                // Message instance on two handlers while it is still in use.
                Message msg = Message.obtain();
                msg.what = 6;
                Message msg1 = Message.obtain();
                msg1.what = 6;
                if(mapSetFragment != null)
                {
                    mapSetFragment.getDownloadHandler().sendMessage(msg);
                }
                if(cityFragment != null)
                {
                    cityFragment.getHandler().sendMessage(msg1);
                }
            }
        }

        @Override
        public void onDownLoadDelete(String mapName, int state, int code) 
        {
            Log.i("offlinemap--msg", mapName+ "download delete");
            // After a successful delete, the city with this name is made selectable again in every
            // online set, so it can be chosen for download again.
            if(code == 0)
            {
                List<SelfMapAdminSet> onLineSelfMapAdminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
                for(int i=0;i<onLineSelfMapAdminSets.size();i++)
                {
                    List<SelfCity> cities = onLineSelfMapAdminSets.get(i).getSelfCities();
                    for(int j=0;j<cities.size();j++)
                    {
                        if(cities.get(j).getCity().getName().equals(mapName))
                        {
                            cities.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                            // Only the first city with a matching name in each set is updated, but
                            // the outer loop still visits every set.
                            break;
                        }
                    }
                }
                
                Message msg = Message.obtain();
                msg.what = 5;
                Message msg1 = Message.obtain();
                msg1.what = 5;
                if(mapSetFragment!=null)
                {
                    mapSetFragment.getDownloadHandler().sendMessage(msg);
                }
                if(cityFragment!=null)
                {
                    cityFragment.getHandler().sendMessage(msg1);    
                }
            }
        }

        @Override
        public void onDownLoadOver(String mapName, int state, int code) 
        {
            Log.i("offlinemap--msg", mapName+ "download over");
            if(code == 0)
            {
                List<SelfMapAdminSet> onLineSelfMapAdminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
                for(int i=0;i<onLineSelfMapAdminSets.size();i++)
                {
                    List<SelfCity> cities = onLineSelfMapAdminSets.get(i).getSelfCities();
                    for(int j=0;j<cities.size();j++)
                    {
                        if(cities.get(j).getCity().getName().equals(mapName))
                        {
                            TOfflineMapInfo vectorInfo = OfflineMapStateHelper.getVectorInfo(cities.get(j).getCity(), mapUtil);
                            TOfflineMapInfo imageInfo = OfflineMapStateHelper.getImageInfo(cities.get(j).getCity(), mapUtil);
                            //矢量和影像都已下载
                            if((vectorInfo == null || vectorInfo.getState()==3) && (imageInfo == null || imageInfo.getState()==3))
                            {
                              cities.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);  
                            }
                            else
                            {
                               cities.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                            }
                            break;
                        }
                    }
                }
                
                
                // A finished download frees the engine, so the oldest queued request is started
                // next. At most one queued request is started per finish.
                if(pendingDownloads.size()>0)
                {
                    Map<Integer, Object> map = pendingDownloads.removeFirst();
                    if(null != map)
                    {
                        String mapName1 = (String)map.get(0);
                        Integer type = (Integer)map.get(1);
                        startDownload(mapName1,type);
                    }
                }
                
               
                Message msg = Message.obtain();
                msg.what = 4;
                Message msg1= Message.obtain();
                msg1.what = 4;
                if(mapSetFragment!=null)
                {
                    mapSetFragment.getDownloadHandler().sendMessage(msg);
                }
                if(cityFragment!=null)
                {
                    cityFragment.getHandler().sendMessage(msg1);
                }
               //发送广播，通知离线地图是否可用
                Intent intent = new Intent("offlienmap.change");
                sendBroadcast(intent);
                
            }
        }

        @Override
        public void onDownLoadStart(String mapName, int state, int code) 
        {
            Log.i("offlinemap--msg", mapName+ "download start");
            Message msg = Message.obtain();
            msg.what = 3;
            // The start code goes to the fragments in arg1, including failure codes, so they can
            // react to a start that was refused.
            msg.arg1 = code;
            Message msg1 = Message.obtain();
            msg1.what = 3;
            msg1.arg1 = code;
            if(mapSetFragment!=null)
            {
                mapSetFragment.getDownloadHandler().sendMessage(msg);
            }
            if(cityFragment!=null)
            {
                cityFragment.getHandler().sendMessage(msg1);
            }
            
            //暂时无法开始下载，加入等待队列
            if(code == -27)
            {
        		// Queue entries hold the map name under key 0 and this callback's state argument
        		// under key 1. That value is later passed to startDownload as the type.
        		Map<Integer, Object> map = new HashMap<Integer, Object>();
        		map.put(0, mapName);
        		map.put(1, state);
        		// HashMap equality compares contents, so a second -1-27 start for the same name
        		// and state is not queued twice.
        		if(!pendingDownloads.contains(map))
        		{
        			pendingDownloads.addLast(map);
        		}
            }
        }

        @Override
        public void onDownLoadStop(String mapName, int state, int code) 
        {
            Log.i("offlinemap--msg", "download stop");
            if(code==0)
            {
            	// Same dequeue as in onDownLoadOver: a successful stop also lets one queued
            	// download begin.
            	if(pendingDownloads.size()>0)
            	{
            		Map<Integer, Object> map = pendingDownloads.removeFirst();
            		if(null != map)
            		{
 					String mapName1 = (String)map.get(0);
 					Integer type = (Integer)map.get(1);
 					startDownload(mapName1,type);
            		}
            	}
            	
                Message msg = Message.obtain();
                msg.what = 2;
                Message msg1= Message.obtain();
                msg1.what = 2;
                if(mapSetFragment!=null)
                {
                    mapSetFragment.getDownloadHandler().sendMessage(msg);    
                }
                if(cityFragment!=null)
                {
                    cityFragment.getHandler().sendMessage(msg1);
                }
            }
        }
    };
    
    /**
     * 初始化控件
     */
    private void initViews()
    {
        back = (ImageView)findViewById(R.id.title_iv_back);
        segmentControl = (SegmentControl)findViewById(R.id.title_seg);
        fragmentContainer = (FrameLayout)findViewById(R.id.activity_offlinemap_fl);
        downloadLayout = (RelativeLayout)findViewById(R.id.offlinemap_download_layout);
        downloadDelLayout = (RelativeLayout)findViewById(R.id.offlinemap_download_del_layout);
        delLayout = (RelativeLayout)findViewById(R.id.offlinemap_del_layout);
        
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                OfflineMapActivity.this.finish();
            }
        });
        
        // The segment control starts on the set list and stays unclickable until loadOfflineMaps
        // gets a successful result (or onCreate finds the sets already held).
        segmentControl.setSelectedIndex(0);
        // setClickable(false) keeps the user from opening the city fragment before the set data
        // exists, since it is built from OfflineMapUtil.getOnLineSelfMapAdminSets().
        segmentControl.setClickable(false);
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener(){
            @Override
            public void onSegmentClick(int pos)
            {
                switch(pos)
                {
                    case 0:
                        switchFragment(mapSetFragment);
                        break;
                    case 1:
                        //隐藏键盘：
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
                        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);  
                        if(cityFragment == null)
                        {
                            // Built lazily from the shared online sets, so it sees whatever
                            // loadOfflineMaps stored before the control was enabled.
                            cityFragment = new OfflineMapManageFragment(OfflineMapUtil.getOnLineSelfMapAdminSets());
                        }
                        switchFragment(cityFragment);
                        break;
                }
            }
        });
    }
    
    /**
     * 加载离线地图信息
     */
    private void loadOfflineMaps()
    {
        // The result listener passed here is what fills the shared sets; onCreate later fetches
        // the util again with a null listener only to attach the download listener.
        mapUtil = OfflineMapUtil.getInstance(this, new TOfflineMapManager.OnGetMapsResult(){
            /**
             * 获取数据结果
             * @param adminSets 行政区划集列表
             * @param errcode 错误代码
             */
            @Override
            public void onGetResult(ArrayList<TOfflineMapManager.MapAdminSet> adminSets, int errcode)
            {
                // When errcode is non-zero nothing is stored and the segment control stays
                // disabled for the life of this screen.
                if(errcode == 0)
                {
                	// With this area code all sets are kept; any other code filters the sets by
                	// name.
                	if(Common.AREACODE.equals("000001"))
	                {
	                	OfflineMapUtil.setOnLineMapAdminSets(adminSets);
	                }
                	else
                	{
                		ArrayList<TOfflineMapManager.MapAdminSet> mapAdminSets = new ArrayList<TOfflineMapManager.MapAdminSet>();
                		// Sets are matched by comparing their name with the pinyin of the area
                		// code.
                		String py = PinyinUtil.getPinyin(Common.AREACODE);
                		for(TOfflineMapManager.MapAdminSet adminSet:adminSets)
                		{
                			if(adminSet.getName().equals(py))
                			{
                				mapAdminSets.add(adminSet);
                			}
                		}
	                    // When no set name matches, the first fetched set is kept instead, so a
	                    // non-empty result never becomes empty: sets [A, B] with no match store
	                    // [A]. An empty fetch stays empty.
	                    if(mapAdminSets.size() == 0 && adminSets.size() > 0)
	                    {
	                    	mapAdminSets.add(adminSets.get(0));
	                    }
	                    OfflineMapUtil.setOnLineMapAdminSets(mapAdminSets);
                	}
                    // mapSetFragment already exists here because onCreate calls showMapSets before
                    // loadOfflineMaps.
                    mapSetFragment.loadAdminSets();
                    //切换组件变成可用
                    segmentControl.setClickable(true);
                }
            }
        });
        mapUtil.getOfflineMapList();
    }
    
    /**
    * 显示地图集Fragment
    */
    private void showMapSets(List<SelfMapAdminSet> mapSets)
    {
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // With no sets yet the fragment is built empty and is filled later through loadAdminSets.
        if(CollectionUtil.isEmpty(mapSets))
        {
            mapSetFragment = new OfflineCityListFragment();
        }
        else
        {
            mapSetFragment = new OfflineCityListFragment(mapSets);
        }
        ft.add(R.id.activity_offlinemap_fl, mapSetFragment);
        ft.show(mapSetFragment);
        ft.commit();
        // Sets the initial fragment so switchFragment has something to hide on the first switch.
        currentFragment = mapSetFragment;
    }
    
    public interface SelfCityListener
    {
        public void onSetChanged(SelfMapAdminSet adminSet);
        public void onSelfCityChanged(SelfCity city);
    }

    /**
     * 检查状态
     *
     */
    public enum CheckStatus
    {
        CHECKED,NOTCHECK,NOTCHECKABLE;
    }
    
    public interface MapSelectListener
    {
        public void onSetSelected(SelfMapAdminSet set);
        public void onCitySelected(TOfflineMapManager.City city);
        public void onCityToggled(TOfflineMapManager.City city);
    }
    
    /**
     * 查看地图：主界面地图移到该城市（中心点、等级），回到主界面
     */
    private AreaExpandableAdapter.CityCallback seeMapCallback = new AreaExpandableAdapter.CityCallback()
    {
        @Override
        public void onCityAction(TOfflineMapManager.City mapcity)
        {
            // Every MainActivity still held by ActivityCollector is moved to the city's center (E6
            // longitude and latitude) and zoom level before it is brought forward.
            for (Activity activity : ActivityCollector.activities)
            {
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).getMapMgr().focusArea(mapcity.getCenter().getLongitudeE6(), mapcity.getCenter().getLatitudeE6(), mapcity.getLevel());
                }
            }
            // Started from this activity's context, so MainActivity comes to the front with the
            // map already moved.
            startActivity(new Intent(context, MainActivity.class));
        }
    };

    public AreaExpandableAdapter.CityCallback getSeeMapCallback() {
        return seeMapCallback;
    }

    public RelativeLayout getDownloadLayout() {
        return downloadLayout;
    }

    public RelativeLayout getDelLayout() {
        return delLayout;
    }

    public RelativeLayout getDownloadDelLayout() {
        return downloadDelLayout;
    }

    public OfflineMapUtil getMapUtil()
    {
        // Created lazily with no result listener, so callers that run before onCreate finishes
        // still get a util.
        if(mapUtil==null)
        {
            mapUtil = OfflineMapUtil.getInstance(this, null);    
        }
        return mapUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Registered in ActivityCollector so other screens can find this activity; onDestroy
        // removes it.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_offlinemap);
        context = this;
        // Stores the application context, not the activity, in the shared Constant so it does not
        // hold on to this screen.
        Constant.CONTEXT = this.getApplicationContext();
        // initViews must run first, because the load callback and the branch below use
        // segmentControl.
        initViews();
        // The fetch is skipped when the shared sets are already filled, such as on a later visit
        // to this screen, and the control is enabled at once.
        if(CollectionUtil.isEmpty(OfflineMapUtil.getOnLineSelfMapAdminSets()))
        {
            showMapSets(null);
            loadOfflineMaps();
        }
        else
        {
            showMapSets(OfflineMapUtil.getOnLineSelfMapAdminSets());
            segmentControl.setClickable(true);
        }
        
        mapUtil = OfflineMapUtil.getInstance(this, null);
        // The download listener is attached after the set loading has begun, and on the util
        // fetched here.
        mapUtil.offlineMapMgr.setOnDownLoadListener(downLoadListener);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pendingDownloads is static and is not cleared here, so queued requests remain after this
        // screen is closed.
        ActivityCollector.removeActivity(this);
    }
}
