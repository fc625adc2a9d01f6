package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;

public class MainActivity extends AppCompatActivity implements
        ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener
{    private Context context;//上下文对象
    private SurveyApp surveyApp;//实例化application对象
    private MapMgr mapMgr;//地图操作对象
    private MapView mapView;//地图控件
    private LocationOverlay dataHelper;
    public ManagerHub pageManager;//界面管理
    private ViewGroup emptyView;
    private ViewGroup contentContainer;
    private FrameLayout frameLayout;
    private Personal mPersonal;
    private WorkGroup workGroup;
    private GpsReceiver gpsReceiver;
    private io.reactivex.b.a_2 disposables;
    private DataExportDialog detailPanel;
    private TwoButtonDialog loadingDialog;
    private MessageDialog2 changePasswordDialog;

    private int lastSyncCount = 0;
    long lastBackPressMillis = 0L;
    List<ViewGroup> contentViews = new ArrayList<>();
    private StringBuffer errorMsg = new StringBuffer();
    private PubDef.GwLoginInfo loginInfo;
    private ArrayList<String> mMissionIds = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
    private boolean isAutoLogin = false;
    private boolean loginInProgress;
    private StringBuffer errorBuffer = new StringBuffer();
    private int activeCount;
    private boolean busy = false;
    private int lastContentHeight;
    private boolean hasNavBar = false;
    private CloudQueryReceiver cloudCallReceiver;
    private BackPressReceiver backBtnReceiver;
    private ReloadReceiver fileReceiver;
    private boolean autoRefresh = true;

    private int clickCount = 0;
    private GwMessageReceiver hintReceiver;
    private ActivityResultReceiver activityResultReceiver;
    private RefreshReceiver connectivityReceiver;
    private MsgRefreshReceiver chatReceiver;
    private InterestBean interestBean;
    private TaskLayerReceiver interestReceiver;
    private long lastSyncTime = 0L;
    private int dbVersion;
    private int pageIndex;
    private int requestCode;
    private int pageIndex2 = 1;
    private long lastProgressTime;
    private int messageDone;
    private int messageTotal;
    private Thread loginThread;

    private Looper workerLooper;

    private String currentUserId;
    private String currentTaskId;
    private TaskDczfPrj dczfProject;
    private Handler backgroundHandler;
    private Handler uiHandler;
    private Handler delayHandler;

    private String cloudId;
    private Gallery gallery;
    private List<Media> mediaList;
    Runnable refreshRunnable,cloudTask,hideRunnable,delayedTask,cleanupRunnable;

    private ProgressDialog progressDialog;
    private List<TaskBiz> taskBizList;
    private List<TaskPrj> taskPrjList;
    private PubDef.VersionEntity versionEntity;
    private boolean needsRefresh;
    private int chatType;
    private static Annotation cameraAnnotation;
    private static Annotation permissionAnnotation;

    /**
     * These join point parts are always null as declared.
     */
    private static final JoinPoint.StaticPart cameraJoinPoint=null;
    private static Annotation recordAnnotation;
    private static final JoinPoint.StaticPart recordJoinPoint=null;
    private static final JoinPoint.StaticPart locationPoint=null;
    public static int globalState;
    public static boolean interestSynced;
    private boolean fromShare;
    private boolean fromCloudList;
    private boolean fromInterestGroup;

    private final int mPermissionRequestCode;
    protected String[] permissions;
    private List<LandGradeEntity> landGradeList;
    private ConfigTaskInfo configTaskInfo;
    private TaskDczfTb dczfTable;
    private ConfigTaskTuban configTaskTuban;
    private boolean isSyncing;
    private StringBuffer failLog;

    static {
        // This runs once at class load, before any instance exists, and interestSynced starts out
        // as true.
        initJoinPoints();
        interestSynced = true;
    }

    class TaskLayerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // Each type listed in the "taskTypes" extra refreshes its own layer, one call per
                // entry. A missing extra does nothing, but mapMgr is not null-checked here.
                ArrayList<String> taskList = intent.getStringArrayListExtra("taskTypes");
                if(taskList!=null){
                    for(String taskType:taskList){
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }
    class CloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String cloud_shape_wkt = intent.getStringExtra("cloud_shape_wkt");
                if(cloud_shape_wkt!=null){
                    if(surveyApp!=null){
                        // New cloud queries need an online login, and offline the user only sees a
                        // toast. A missing cloud_shape_wkt extra, a null surveyApp or a null
                        // mapMgr drops the request without any message.
                        if(surveyApp.isOnlineLogin()){
                            if(mapMgr!=null)
                                mapMgr.addNewCloudQuery(cloud_shape_wkt);
                        }else{
                            ToastUtil.showMsg(MainActivity.this.context,"离线登录状态，无法新增云查询请求！");
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回按钮，被调用
     */
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This assumes pageManager and a top page both exist, since neither is null-checked. A
            // snap detail page gets its own back handling instead of the generic backBtnClick.
            com.garralin.cloudquery_cqhxjs.BaseMgr backBtnHandler = pageManager.getTopEntry();
            if(backBtnHandler instanceof SnapDetailMgr){
                ((SnapDetailMgr) backBtnHandler).snapBackBtnClick();
            }else{
                pageManager.getTopEntry().backBtnClick();
            }

        }
    }

    /**
     * Any broadcast triggers the message pull, and the intent contents are not read.
     */
    class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pullMessagesIfOnline();
        }
    }

    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            // The daily task list is refreshed only while it is in the page stack, and the user
            // page only while it is visible, so pages that are not shown are skipped.
            if (pageManager.getDailyTaskList().isLayoutInStack()) {
                pageManager.getDailyTaskList().refreshMsgView();
            }

            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Offline views are redrawn first, then autoLogin runs.
            refreshOfflineViews();
            autoLogin();
        }
    }
    class ActivityResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code",-9876);
            int resultCode = intent.getIntExtra("result_code",-9876);
            // -9876 marks a missing extra. Both request_code and result_code must be present,
            // otherwise the broadcast is ignored. The broadcast intent itself is passed on as the
            // result data.
            if(requestCode!=-9876&&resultCode!=-9876){
                onActivityResult(requestCode,resultCode,intent);
            }
        }
    }
}
