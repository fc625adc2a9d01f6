package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoUiPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.functions.Consumer;
import io.reactivex.i;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen of a configuration-task parcel record: tabs, photo fragments,
 * map markers for media and the receivers that respond to broadcasts.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements
        View.OnClickListener,BaseFragment.OnKeyBoardLister{

    private ImageView ivSync;
    private ScrollLayout scrollLayout;

    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskJtFragment configTaskJtFragment;
    private ConfigTaskInfo taskInfo;
    private boolean isNewAdd;
    private boolean isNeedSave;
    private GalleryDelReceiver mGalleryDelReceiver;
    private GpsUtils mGpsUtils;

    private ConfigTaskGroupHelper groupHelper;
    private LinearLayout task_2_task;
    private BasePhotoFragment photoFragment;
    private CloudResultReceiver cloudResultReciver;

    private List<Media> onlineMedias;//网络加载的照片列表
    private boolean mIsOnlinePreview;//是否在线预览，来自分享的地块

    private LocalVectorDataSource m_vdsPolygon = null;//图层数据源
    private Projection m_proj;
    private Marker playingVideoMaker;//正在播放的视频标记
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();//用于存放箭头标记


    /**
     * 多图拼加载提示对话框
     */
    private ProgressDialog mProgress;

    private ConfigTaskDataManager dataManager;
    private List<Media> medias=new ArrayList<Media>();
    private StringBuffer error=new StringBuffer();

    private int exitOffset;
    private int maxOffset;

    //微游街snap页面
    private TextView  tab1Tv,tab2Tv;
    private LinearLayout wjbsJbxxDetail,tab2,wySnapDetail;
    private TextView wyTitle;

    private boolean isShowJt=false;

    private Map<String, ConfigTaskTab2Fragment> tabFragments=new Hashtable<String, ConfigTaskTab2Fragment>();
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private StringBuffer strErr=new StringBuffer();

    private boolean drawChange;//矢量绘制是否修改了
    private boolean plotAreaChange;//测绘即时面积是否修改了
    private Map<String,String> tuBanKeyValue=new HashMap<String,String>();
    private Map<String,View> nameTabView=new HashMap<String, View>();

    //-------分享推送消息相关参数开始-----------
    //分享的ID
    private String mShareId;
    //分享的地块是否允许动态保存,true为可以修改，保存；否则只能查看
    private boolean mCanCancel;
    //推送消息ID
    private String mChatMsgId;

    //分享目标用户ID
    private String mUserTarget;

    /**
     * 显示布局，并注册云查询结果和图库变化的广播
     */
    @Override
    public void showLayout() {
        super.showLayout();
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * 显示当前布局详情页
     */
    public void showLayout(ConfigTaskInfo taskInfo,ConfigTaskTuban configTaskTuban,boolean isNewAdd,boolean isOnlinePreview){
        this.taskInfo = taskInfo;
        this.configTaskTuban =configTaskTuban;
        this.isNewAdd=isNewAdd;
        this.mIsOnlinePreview=isOnlinePreview;

        // The path has the form CONFIG_TASK_PATH/<f_tablename>.db. The group helper below opens
        // the same file.
        String path= SurveyApp.CONFIG_TASK_PATH+ File.separator+taskInfo.f_tablename+".db";
        dataManager= ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,path,taskInfo.f_tablename,this.configTaskTuban.getTaskFields());

        List<TaskField> taskFields=configTaskTuban.getTaskFields();
        tuBanKeyValue.clear();
        // Copies only the listed key fields into tuBanKeyValue. It was cleared first, so a field
        // missing from this record maps to null instead of keeping a value from a previously shown
        // record. The string fields are cast directly, and the others go through String.valueOf.
        for (TaskField tf:taskFields){
            if(tf.f_fieldname.equals("f_id")){
                this.tuBanKeyValue.put("f_id", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_shape")){
                this.tuBanKeyValue.put("f_shape", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_shape1")){
                this.tuBanKeyValue.put("f_shape1", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_requestid")){
                this.tuBanKeyValue.put("f_requestid", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_status")){
                this.tuBanKeyValue.put("f_status", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_lat")){
                this.tuBanKeyValue.put("f_lat", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_lon")){
                this.tuBanKeyValue.put("f_lon", String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_ismycreate")){
                this.tuBanKeyValue.put("f_ismycreate", String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_tbbh")){
                this.tuBanKeyValue.put("f_tbbh", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_qlr")){
                this.tuBanKeyValue.put("f_qlr", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_sfydjzl")){
                this.tuBanKeyValue.put("f_sfydjzl", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_zdwz")){
                this.tuBanKeyValue.put("f_zdwz", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }
            // Any field whose name contains "imgurl" switches isShowJt on.
            if(tf.f_fieldname.contains("imgurl")){
                isShowJt=true;
            }
        }

        medias.clear();
        if(!mIsOnlinePreview){
            // Offline records read their media from the task database by the record id. Online
            // previews use the list handed in by the share overload, which stays null if that
            // overload was never called.
            List<Media> medias=dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null,error);
            this.medias.addAll(medias);
        }else{
            if(CollectionUtil.isNotEmpty(onlineMedias)){
                medias.addAll(onlineMedias);
            }
        }

        // The receivers are registered only while their fields are null, so showing the screen
        // again does not register them twice.
        showLayout();

        groupHelper= ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH+File.separator+taskInfo.f_tablename+".db");
        List<TabTaskInfo> tabTaskInfos=groupHelper.getTabInfos();
        initTabInfos(tabTaskInfos);
        // Only the first three tabs get a header slot. With two tabs, wjbsJbxxDetail and tab2 are
        // visible and wySnapDetail is gone. Tabs past the third still get a fragment but no
        // header.
        if(CollectionUtil.isNotEmpty(tabTaskInfos)){
            for (int i=0;i<tabTaskInfos.size();i++) {
                TabTaskInfo tt = tabTaskInfos.get(i);
                ConfigTaskTab2Fragment tb=new ConfigTaskTab2Fragment(this.taskInfo,tt,mIsOnlinePreview);
                // Keyed by tab name, so two tabs with the same name leave only the later fragment.
                tabFragments.put(tt.tabName,tb);
                if(i==0){
                    nameTabView.put(tt.tabName,wjbsJbxxDetail);
                    tab1Tv.setText(tt.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);
                }else if(i==1){
                    nameTabView.put(tt.tabName,tab2);
                    tab2Tv.setText(tt.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                }else if(i==2){
                    nameTabView.put(tt.tabName,wySnapDetail);
                    wyTitle.setText(tt.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        photoFragment=new ConfigTaskAutoUiPhotoFragment(mApp,scrollLayout, this.taskInfo,configTaskTuban,mIsOnlinePreview,onlineMedias);
        FragmentTransaction transaction = supportFragmentManager.a();
        transaction.a(R.id.frame,photoFragment);
        configTaskJtFragment=new ConfigTaskJtFragment(configTaskTuban, this.taskInfo,mApp);
        transaction.a(R.id.frame,configTaskJtFragment);
        if(tabFragments.size()!=0){
            // Hashtable key order is not the order of tabTaskInfos.
            Set<String> keys = tabFragments.keySet();
            for(String key : keys){
                if (tabFragments.get(key).isAdded()) {
                    transaction.a(tabFragments.get(key));
                }
                transaction.a(R.id.frame, tabFragments.get(key));
                tabFragments.get(key).setOnKeyBoardLister(this);
            }
        }
        transaction.d();
        supportFragmentManager.b();

        if (isNewAdd) {
            // A new record opens on the first tab for data entry, while an existing one opens on
            // the photo view.
            showTabFragment(tab1Tv.getText().toString());
        } else {
            showPhotoFG(true);
        }

        // The change flags are reset on every display, so edits from a previously shown record do
        // not carry over.
        isNeedSave = true;



        plotAreaChange = false;
        drawChange=false;

        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();

        // Locate is the fallback when there is no shape to focus and zoom to.
        if(!focusAndZoomToGalleryShape()){
            locate(false);
        }

        // f_ismycreate must be present in the record, since a missing key returns null here and
        // .equals would throw.
        if(tuBanKeyValue.get("f_ismycreate").equals("1") && !String.valueOf(4).equals(tuBanKeyValue.get("f_status"))&&!String.valueOf(5).equals(tuBanKeyValue.get("f_status"))){
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.GONE);
        }

        // Records of a task whose remark is "zjd" hide task_2_task.
        if(this.taskInfo!=null&&"zjd".equals(this.taskInfo.f_remark)){
            task_2_task.setVisibility(View.GONE);
        }

        refreshAndChooseWorkArea();
    }

    /**
     * 显示当前布局详情页,适用于在线预览地块
     */
    public void showLayout(ConfigTaskInfo taskInfo,ConfigTaskTuban configTaskTuban,boolean isNewAdd,boolean isOnlinePreview,List<Media> medias,boolean canCancel,String shareId,String userTarget,String chatMsgId){
        // The share state and online media must be stored before delegating, because the delegate
        // reads onlineMedias when filling the media list and when building the photo fragment.
        this.onlineMedias=medias;//地块对应的图片信息

        this.mChatMsgId=chatMsgId;
        this.mCanCancel=canCancel;
        this.mShareId=shareId;
        this.mUserTarget=userTarget;
        showLayout(taskInfo,configTaskTuban, isNewAdd, isOnlinePreview);
    }

    /**
     * 从堆栈显示头布局详情页
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (scrollLayout != null) {
            // Reapplies the offsets kept in maxOffset and exitOffset so the panel comes back at
            // the size it had before it was stacked.
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();
    }
    class CloudResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored until a record is shown, when it carries no ids, or when
            // the record has no request id to look up.
            if(intent==null||configTaskTuban==null){
                return;
            }
            ArrayList<String> ids=intent.getStringArrayListExtra("ids");
            if(CollectionUtil.isEmpty(ids)){
                return;
            }
            if(TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                return;
            }

            CloudServiceRoot root=new CloudServiceRoot();
            root.setRequestId(tuBanKeyValue.get("f_requestid"));
            // Fills root from the local cloud store for this record's request and reports success.
            // Failure text goes into strErr.
            if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)){
                if(CollectionUtil.isNotEmpty(root.getCloudServices())){
                    // Only the inner loop breaks, so resetCloudIcon runs once for each matching
                    // service. Two services both named in ids give two calls.
                    for(CloudService cs:root.getCloudServices()){
                        for(String id:ids){
                            if(cs.id.equals(id)){
                                resetCloudIcon();
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    public void showMediaLayer(Media media) {
        Marker ret = null;
        if (media.getType() == 1) {//图片
            if (!TextUtils.isEmpty(media.getAzimuth())) {
                MapPos editPos=null;
                // MapPos takes longitude first (x = lon, y = lat), while the converter takes
                // latitude first, so the argument order differs between the two branches.
                if(mApp.is_gcj02){//当前为偏移坐标系
                    //坐标转换
                    editPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                }else{//当前为84坐标系
                    editPos=new MapPos(media.getLon(), media.getLat());
                }
                MapPos projPos = m_proj.fromWgs84(editPos);
                ret = new Marker(projPos, getNomalMSB().buildStyle());
                // Marker rotation runs opposite to the azimuth, so it is mirrored and wrapped into
                // 0..359. For example, azimuth 90 gives 270 and azimuth 0 gives 360 % 360 = 0. A
                // non-numeric azimuth throws NumberFormatException out of this method.
                ret.setRotation((360f - Float.parseFloat(media.getAzimuth())) % 360);
            }
        } else if (media.getType() == 2) {//视频

            if (!TextUtils.isEmpty(media.getVideorecord())) {
                VideoLocation videoLocation=null;
                try {
                    // Any missing key or wrong type throws JSONException. The catch then leaves
                    // videoLocation null, so no marker is drawn and setVideoLocation is never
                    // reached for this media.
                    JSONObject videoLocationObject=new JSONObject(media.getVideorecord());
                    videoLocation=new VideoLocation();
                    videoLocation.starttime=videoLocationObject.getDouble("starttime");
                    videoLocation.endtime=videoLocationObject.getDouble("endtime");
                    videoLocation.timeinterval=videoLocationObject.getInt("timeinterval");
                    JSONArray itemsJa=videoLocationObject.getJSONArray("items");
                    videoLocation.itemsList=new ArrayList<VideoLocation.Item>();
                    for(int i=0;i<itemsJa.length();i++){
                        JSONObject itemJo=(JSONObject) itemsJa.get(i);
                        VideoLocation.Item item=videoLocation.new Item();
                        item.position=itemJo.getInt("position");
                        item.x=itemJo.getDouble("x");
                        item.y=itemJo.getDouble("y");
                        item.angel=itemJo.getDouble("angel");
                        videoLocation.itemsList.add(item);
                    }
                    media.setVideoLocation(videoLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    videoLocation=null;
                }
                if(videoLocation!=null&&videoLocation.itemsList!=null&&videoLocation.itemsList.size()>0){
                    MapPos editPos=null;
                    if(mApp.is_gcj02){//当前为偏移坐标系
                        //坐标转换
                        editPos = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                    }else{//当前为84坐标系
                        editPos=new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    }
                    MapPos projPos = m_proj.fromWgs84(editPos);
                    ret = new Marker(projPos, getNomalMSB().buildStyle());
                    // Same mirroring as for photos, applied to the first track point. An angel of
                    // 45 gives 315. An angel above 360 gives a negative result, e.g. 370 gives
                    // -10, because % keeps the sign.
                    ret.setRotation((float)(360f - videoLocation.itemsList.get(0).angel) % 360);
                }
            }

        }

        if (ret != null) {
            // The arrow is kept under the media id so updateVideoMSEL can hide it later. Hashtable
            // rejects a null key, so the media id must not be null.
            m_vdsPolygon.add(ret);
            //保存箭头Overlay
            arrowMarkers.put(media.getId(), ret);
        }

        // Only photos and videos are tracked. A media whose id is already in the list is not added
        // twice, but its marker is still drawn above.
        if (media.getType() == 1
                || media.getType() == 2) {
            boolean isThere = false;
            for (Media medis:medias) {
                if(media.getId().equals(medis.getId())){
                    isThere=true;
                }
            }
            if (!isThere) {
                medias.add(media);
            }
        }

    }
    public void snapBackBtnClick(){
        boolean flag = false;
        i syncObservable = null;
        if (flag) {
            syncObservable.a(
                    new Consumer<String>() {
                        @Override
                        public void accept(String s) {

                                LogUtils.i("syn",s);
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                backBtnClick();

                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            backBtnClick();
                        }
                    }
            );
        } else {
            backBtnClick();
        }
    }
    /**
     * 根据播放媒体的地理位置，更新视频点标记
     *
     * @param mediaId 媒体ID
     * @param position 位置序号
     */
    public void updateVideoMSEL(String mediaId, int position) {
        // Only the first media with this id is handled, because of the break below. All arrows are
        // hidden and the previous playing marker is removed before the bounds check. So an
        // out-of-range position leaves the map with no arrows and no playing marker.
        for (Iterator<Media> iterator = medias.iterator(); iterator.hasNext(); ) {
            Media media = iterator.next();
            if (mediaId.equals(media.getId())) {
                //隐藏所有的方向图
                for (Iterator<String> iterator2 = arrowMarkers.keySet().iterator(); iterator2.hasNext(); ) {
                    String key = iterator2.next();
                    Marker arrowLayer = arrowMarkers.get(key);
                    arrowLayer.setVisible(false);
                }

                //移除正在播放的视频标记
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }

                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                    if(position<media.getVideoLocation().itemsList.size()){
                        MapPos editPos=null;
                        if(mApp.is_gcj02){//当前为偏移坐标系
                            //坐标转换
                            editPos = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x);
                        }else{//当前为84坐标系
                            editPos=new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
                        }
                        MapPos projPos = m_proj.fromWgs84(editPos);
                        playingVideoMaker=new Marker(projPos, getSelMSB().buildStyle());
                        // Same mirroring as the static arrows, e.g. angel 30 gives 330, but drawn
                        // with the selected style so the current frame stands out.
                        playingVideoMaker.setRotation((float)(360 - media.getVideoLocation().itemsList.get(position).angel) %360);
                        m_vdsPolygon.add(playingVideoMaker);
                    }
                }
                break;
            }
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T{
        // The unchecked cast lets a checked throwable escape without a throws clause. The
        // RuntimeException return type only lets callers write "throw rethrow$(e)"; the method
        // never returns normally.
        throw (T)throwable;
    }


    class GalleryDelReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context arg0, Intent intent) {
            boolean isAdd=intent.getBooleanExtra("isAdd", true);
            if(!isAdd){//图库图片删除
                ArrayList<String> ids=intent.getStringArrayListExtra("taskIds");
            }

        }
    }

}
