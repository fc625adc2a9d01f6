package com.garralin.cloudquery_cqhxjs;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    // 权限切面所需的连接点及注解缓存
    private static final JoinPoint.StaticPart cameraStaticPart = null;
    private static Annotation cameraAnnotation;
    private static final JoinPoint.StaticPart audioStaticPart = null;
    private static Annotation audioAnnotation;

    public static int activeCount;

    public ManagerHub pageManager;

    private io.reactivex.b.a_2 disposables;

    private MapMgr mapMgr;

    public MapMgr getMapMgr() {
        return mapMgr;
    }

    private MapView mapView;			// 地图组件

    private LocationOverlay dataHelper;

    public MapView getMapView() {
        return mapView;
    }

    public Projection getBaseProjection2() {
        if (mapView != null)
            return this.mapView.getOptions().getBaseProjection();
        return null;
    }

    public int getMapType() {
        // Falls back to map type 1 while the map manager does not exist yet.
        return mapMgr != null ? mapMgr.getCurMapType() : 1;
    }


    // 禁止调整系统字体大小
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A fresh Configuration with setToDefaults resets every field, not just the font scale,
        // and it is applied to the shared Resources on every call of getResources.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    public void showOnlineVectorMap() {
        if (mapMgr != null)
            mapMgr.showOnlineMapVec();
    }

    public void showOnlineImageMap() {
        if (mapMgr != null)
            mapMgr.showOnlineMapImg();
    }

    public void showGoogleStreetMap() {
        if (mapMgr != null)
            mapMgr.showGoogleMapStreet();
    }

    public void showTdtOfflineImageMap() {
        if (mapMgr != null)
            mapMgr.showTdtOfflineMapImg();
    }

    public void showDefaultLayers() {
        // The first seven layers are shown and the last three (owner, Mxlz, Cctv) are hidden.
        showMapLayers(true, true, true, true, true, true, true,false,false,false);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }


    //权限列表
    protected String[] permissions;

    private Context context;

    private SurveyApp surveyApp;

    private ViewGroup contentContainer;
    private ViewGroup emptyView;

    // 经权限切面检查相机权限后执行
    @Permission(requestCode = 123, value = "android.permission.CAMERA")
    public void b() throws IllegalAccessException, NoSuchMethodException {
        JoinPoint point = Factory.makeJP(cameraStaticPart, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new CameraPermissionClosure(args).linkClosureAndJoinPoint(69648);
        // The Permission annotation is read by reflection once and kept in a static field.
        // Concurrent first calls may each look it up, and they store the same value.
        Annotation annotation = MainActivity.cameraAnnotation;
        if (annotation == null) {
            // The lookup is by the method name "b", so renaming this method makes
            // getDeclaredMethod throw NoSuchMethodException.
            annotation = MainActivity.class.getDeclaredMethod("b").getAnnotation(Permission.class);
            MainActivity.cameraAnnotation = annotation;
        }
        aspect.aProceedingJoinPoint(proceedingPoint, (Permission) annotation);
    }

    // 经权限切面检查录音权限后执行
    @Permission(requestCode = 122, value = "android.permission.RECORD_AUDIO")
    public void c() throws IllegalAccessException, NoSuchMethodException {
        JoinPoint point = Factory.makeJP(audioStaticPart, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new AudioPermissionClosure(args).linkClosureAndJoinPoint(69648);
        Annotation annotation = MainActivity.audioAnnotation;
        if (annotation == null) {
            // The lookup is by the method name "c", so renaming this method makes
            // getDeclaredMethod throw NoSuchMethodException.
            annotation = MainActivity.class.getDeclaredMethod("c").getAnnotation(Permission.class);
            MainActivity.audioAnnotation = annotation;
        }
        aspect.aProceedingJoinPoint(proceedingPoint, (Permission) annotation);
    }

    // 按业务id及时间获取任务消息，保存后加载
    public void requestTaskMessages(String bizId) {
        ArrayList<PubDef.GwMessage> list = new ArrayList<>();
        long bizTime = getTaskBizTime(bizId);
        // The checks short-circuit in order. Messages are loaded only if the fetch succeeds,
        // returns at least one message, and saving them also succeeds.
        if (surveyApp.getSurveyLogic().getTaskMessageByBizIdAndTime(bizId, bizTime, list, errorBuffer) && CollectionUtil.isNotEmpty(list)
                && UserDbManager.getInstance(context).saveTextMessage(list, errorBuffer)) {
            loadMessages(list);
        }
    }

    /**
     * 显示地图图层
     *
     * @param bLoc			定位图层
     * @param bVec			矢量底图
     * @param bImg			影像底图
     * @param bTerrain		地形底图
     * @param bRegion		行政区
     * @param bCurPos		当前位置数据
     * @param bLabel		标注图层
     * @param bOwner 	    任务范围
     */
    public void showMapLayers(
            boolean bLoc, boolean bVec, boolean bImg, boolean bTerrain, boolean bRegion,
            boolean bCurPos, boolean bLabel,boolean bOwner,boolean bMxlz,boolean bCctv) {
        // The empty view is made visible on every call, even when all flags are false, as
        // hideMapShowTask passes.
        emptyView.setVisibility(View.VISIBLE);
        if(mapMgr != null)
            mapMgr.showMap(bLoc, bVec, bImg, bTerrain, bRegion, bCurPos, bLabel,bOwner,bMxlz,bCctv);
    }

    @Override
    public void hideMapShowCloud() {
        pageManager.getCloudServices().showLayout();
    }

    @Override
    public void hideMapShowIntelligentSurvey() {
        // Every map layer is turned off before the snapshot page is shown.
        showMapLayers(false, false, false, false, false, false, false,false,false,false);
        pageManager.getQuickSnap().showLayout();
    }

    @Override
    public void hideMapShowPlatform() {
        pageManager.getPlatformMgr().showLayout();
    }

    @Override
    public void hideMapShowTask() {
        // Every map layer is turned off before the task list is shown. The last page value is then
        // stored each time.
        showMapLayers(false, false, false, false, false, false, false,false,false,false);
        pageManager.getDailyTaskList().showLayout();
        SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 7);
    }

    @Override
    public void hideMapShowUser() {
        pageManager.getUserMgr().showLayout();
    }


    @Override
    public void initFileData() {
        initUserData();
    }

    /**
     * 隐藏定位按钮
     */
    public void hideLocateButton() {
        if (mapMgr != null) {
            mapMgr.hideLocBtn();
        }
    }

    /**
     * 隐藏定位显示按钮
     */
    public void hideLocAreaButton() {
        if (mapMgr != null)
            mapMgr.hideLocAreaBtn();
    }

    private StringBuffer errorBuffer = new StringBuffer();

    Runnable refreshRunnable;

    Runnable delayedTask;

    Runnable cleanupRunnable;

    Runnable cloudTask;


    // 接收刷新的广播事件
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Offline views are refreshed before the auto-login is attempted.
            refreshOfflineViews();
            MainActivity.this.autoLogin();
        }
    }

    // 接收返回的广播事件
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //需要判断当前是不是在快照，来执行相应的返回
            BaseLayout fl = pageManager.getTopEntry();
            // A snapshot detail page needs its own back handling, so it is not given the generic
            // backBtnClick.
            if(fl instanceof SnapDetailMgr) {
                ((SnapDetailMgr) fl).snapBackBtnClick();
            }else {
                pageManager.getTopEntry().backBtnClick();
            }
        }
    }
    class CloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                // A broadcast without the WKT extra is ignored.
                if(wkt == null)
                    return;
                if(surveyApp != null)
                {
                    if(surveyApp.isOnlineLogin())
                    {
                        // When online, the request is passed on only if the map manager exists;
                        // otherwise it is dropped without a message.
                        if(mapMgr != null)
                            mapMgr.addNewCloudQuery(wkt);
                    }else {
                        // In offline login the request is refused with a toast and never reaches
                        // the map.
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                    }
                }
            }
        }
    }

    // 接收重新拉取消息的广播事件
    class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.pullMessagesIfOnline();
        }
    }
    // 刷新消息视图
    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(MainActivity.this.mapMgr != null)
                MainActivity.this.mapMgr.refreshMsgView();
            // The task list is refreshed only while it is in the page stack, and the user page
            // only while it is visible.
            if (pageManager.getDailyTaskList().isLayoutInStack()) {
                pageManager.getDailyTaskList().refreshMsgView();
            }
            if(pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible())
                pageManager.getUserMgr().refreshMsgView();
        }
    }
    // 刷新任务图层
    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a missing taskTypes list is ignored.
            if(intent == null){
                return;
            }
            ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
            if (taskTypes == null) {
                return;
            }
            // Each entry triggers its own refresh, so a type listed twice is refreshed twice.
            for (String type : taskTypes) {
                MainActivity.this.mapMgr.taskLayerReciverRefresh(type);
            }
        }
    }

}
