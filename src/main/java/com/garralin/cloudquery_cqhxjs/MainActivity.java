/*
 * Runs the app's main map screen and connects the map, the stacked feature pages and background
 * sync with the server. onCreate builds the MapMgr and the ManagerHub page stack and requests
 * location permission through PermissionAspect. If no password dialog is needed and storage
 * permission is granted, it then calls initUserData, which starts the polling runnables and looper
 * threads, loads server configuration and registers the broadcast receivers. Task and system
 * messages arrive from the server or from broadcasts and pass through loadMessages and
 * handleMessages, which download and import task packages on worker threads and report progress to
 * the UI thread through shared counter fields. Back presses, activity results and new intents are
 * routed to whichever page is on top of the stack, and releaseResources stops loopers, handlers
 * and subscriptions when the screen is torn down.
 */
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.hint.ErrorHint;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import java.io.File;
import java.io.IOException;
import android.content.IntentFilter;
import android.view.Window;
import android.widget.Toast;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.transition.ScreenTransitionLayer;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.DataSubmitActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import io.reactivex.disposables.CompositeDisposable;
import android.support.v4.content.ContextCompat;
import io.reactivex.functions.Consumer;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import org.aspectj.runtime.reflect.Factory;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.entity.GwMassageDetail;
import com.garralin.cloudquery_cqhxjs.view.ChangeInfoDialog;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import garralin.tdtlibrary.util.DateUtil;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.util.DialogUtil;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import org.aspectj.lang.ProceedingJoinPoint;
import android.content.res.Configuration;
import android.content.res.Resources;
import com.garralin.mobile.projections.Projection;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import com.garralin.cloudquery_cqhxjs.popup.AuthorizationPopup;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.workmate.PersonalDetailActivity;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import org.json.JSONException;
import org.reactivestreams.Publisher;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import com.garralin.cloudquery_cqhxjs.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.workmate.CloudServiceListActivity;
import java.io.Serializable;

/**
 * Implements OnGlobalLayoutListener so onGlobalLayout can pass content height changes to the top
 * page. It implements MapMgr.OnMapMgrListener so the map's buttons can open the cloud, snapshot,
 * platform, task and user pages through the hideMapShow* callbacks, and can start the user session
 * through initFileData.
 */
public class MainActivity extends AppCompatActivity implements
        ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener
{    private Context context;//上下文对象
    /**
     * Application object shared by every runnable and receiver here. It holds the login state read
     * by isOnlineLogin, the SurveyLogic server client, the user id, the cloud node lists and
     * autoLoadNum.
     */
    private SurveyApp surveyApp;//实例化application对象
    private MapMgr mapMgr;//地图操作对象
    private MapView mapView;//地图控件
    private LocationOverlay dataHelper;
    /**
     * Stack of feature pages laid over the map. getTopEntry is the page that receives back
     * presses, height changes and revoke handling, and getEntries being empty is the signal to
     * bring the map back.
     */
    public ManagerHub pageManager;//界面管理
    /**
     * Map container view (R.id.map). It is made visible again whenever the page stack empties, and
     * it is the anchor for the intro guide and the QR authorization popup.
     */
    private ViewGroup emptyView;
    private ViewGroup contentContainer;
    private FrameLayout frameLayout;
    private Personal mPersonal = null;
    private WorkGroup workGroup = null;
    private GpsReceiver gpsReceiver;
    private CompositeDisposable disposables;
    /**
     * Sync progress panel, created lazily in handleMessages. It is used only when needsRefresh is
     * true, updated by updateProgress, and dismissed 500 ms after the last message of a batch is
     * counted.
     */
    private DataExportDialog detailPanel;
    /**
     * Video-timeout dialog. While it is showing, hideRunnable skips its check, so only one timeout
     * dialog is on screen at a time.
     */
    private TwoButtonDialog loadingDialog;
    /**
     * Shared by showChangePasswordDialog and showIncompleteInfoDialog. Whichever of them ran last
     * owns this reference.
     */
    private MessageDialog2 changePasswordDialog;

    private int lastSyncCount = 0;
    /**
     * Time of the last back press on the bare map. A second press within 1500 ms of it exits the
     * app.
     */
    long lastBackPressMillis = 0L;
    /**
     * Stack of full-screen content views. Index 0 is the map container added in onCreate, and
     * onBackPressed pops entries until only that one remains.
     */
    List<ViewGroup> contentViews = new ArrayList<>();
    private StringBuffer errorMsg = new StringBuffer();
    private PubDef.GwLoginInfo loginInfo;
    private ArrayList<String> mMissionIds = new ArrayList<>();
    /**
     * Filled by getTasks on a worker thread. It is saved to MissionDbManager when handler receives
     * message 4, so that save runs on the main thread.
     */
    private List<Task> taskList = new ArrayList<>();
    private boolean isAutoLogin = false;
    /**
     * Guard that keeps autoLogin from starting a second login while one is still running.
     * handleLoginResult clears it, and so does any early failure inside autoLogin.
     */
    private boolean loginInProgress;
    /**
     * Error text buffer passed to the SurveyLogic, GalleryDao and database calls throughout this
     * class, from the UI thread and from worker threads alike. handleLoginResult reads its whole
     * content as a login result code.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * Set in onCreate to the screen density in dpi.
     */
    public static int activeCount = 0;
    private boolean busy = false;
    /**
     * Last content height seen by onGlobalLayout; the difference from the new height is passed to
     * the top page.
     */
    private int lastContentHeight = 0;
    private boolean hasNavBar = false;
    /**
     * The receiver fields are created in registerReceivers. onDestroy unregisters each non-null
     * one and then nulls it.
     */
    private CloudQueryReceiver cloudCallReceiver;
    private BackPressReceiver backBtnReceiver;
    private ReloadReceiver fileReceiver;
    private boolean autoRefresh = true;

    /**
     * Set in onCreate to the navigation bar height reported by DensityUtil.
     */
    private int clickCount = 0;
    private GwMessageReceiver hintReceiver;
    private ActivityResultReceiver activityResultReceiver;
    private RefreshReceiver connectivityReceiver;
    private MsgRefreshReceiver chatReceiver;
    private InterestBean interestBean;
    private TaskLayerReceiver interestReceiver;
    /**
     * Time at which cloudTask first found the app in the background. It is reset to 0 whenever the
     * app is in the foreground, and it is the basis of the 20-minute shutdown.
     */
    private long lastSyncTime = 0L;
    private int dbVersion;
    /**
     * Flag passed to reportLocation by delayedTask. It starts at 1, becomes 0 after a successful
     * report and goes back to 1 after a failed one.
     */
    private int pageIndex = 1;
    private int requestCode;
    /**
     * Total record count, the sum of message.count, of the batch being loaded. loadMessages sets
     * it; it is the total of the progress panel and is compared with autoLoadNum and 1000.
     */
    private int pageIndex2 = 1;
    /**
     * Time of the last progress refresh for a large download; it limits refreshes to one every 2
     * seconds.
     */
    private long lastProgressTime;
    /**
     * Number of messages in the current batch already counted by updateProgressForMessage.
     */
    private int messageDone;
    /**
     * Size of the current batch, set by handleMessages. updateProgress treats reaching it as the
     * end of the batch.
     */
    private int messageTotal;
    /**
     * Thread running the cloud-result looper. releaseResources interrupts it if it is still alive.
     */
    private Thread loginThread;

    /**
     * Looper of a worker thread; releaseResources quits it.
     */
    private Looper workerLooper;
    private String currentUserId = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private String currentTaskId = null;
    private TaskDczfPrj dczfProject;
    private Handler uiHandler;
    private Handler delayHandler;

    private String cloudId;
    private Gallery gallery;
    private List<Media> mediaList;

    private ProgressDialog progressDialog;
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    /**
     * Region database version and URL filled by getRegionDbInfoFromServer. updateRegionData reads
     * it to decide whether to download.
     */
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();
    /**
     * True when a batch exceeds autoLoadNum. Only then does handleMessages show the progress panel
     * and updateProgress refresh it.
     */
    private boolean needsRefresh = false;
    private int chatType;
    /**
     * Permission annotations are looked up by reflection the first time b(), c() or
     * requestFineLocation runs, then reused from these static fields.
     */
    private static Annotation cameraAnnotation;
    private static Annotation permissionAnnotation;

    private static final JoinPoint.StaticPart cameraJoinPoint=null;
    private static Annotation recordAnnotation;
    private static final JoinPoint.StaticPart recordJoinPoint=null;
    private static final JoinPoint.StaticPart locationPoint=null;
    public static int globalState;
    /**
     * False while syncInterestPoints is fetching. onIntersetClick refuses to open the interest
     * page until it becomes true again.
     */
    public static boolean interestSynced;

    /**
     * Set when onNewIntent opens a detail page for a shared item. onBackPressed then returns to
     * the chat or cloud list the item came from instead of the map.
     */
    private boolean fromShare = false;
    private boolean fromCloudList = false;
    /**
     * Set when onNewIntent shows an interest point. The next back press reopens
     * InterestGroupDetailActivity with interestBean.
     */
    private boolean fromInterestGroup;
    private final int mPermissionRequestCode = 1001;
    protected String[] permissions = new String[] {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    /**
     * Land grade labels fetched on a worker thread and saved when handler receives message 105.
     */
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    private ConfigTaskInfo configTaskInfo;
    private TaskDczfTb dczfTable;
    private ConfigTaskTuban configTaskTuban;

    /**
     * Records that DailyTaskLoad was the top page when a share intent arrived. onResume uses it to
     * restore the user page once the share flow is over.
     */
    private boolean isSyncing = false;
    /**
     * Errors collected while importing one message batch. handleMessages clears it at the start,
     * and recordTaskLoad shows it as one toast and clears it again.
     */
    private StringBuffer failLog = new StringBuffer();

    static {
        // Builds the static join point parts before any instance exists. Interest points start out
        // marked as synced, so the interest page can open when no sync has started yet.
        initJoinPoints();
        interestSynced = true;
    }

    /**
     * Receives task.change broadcasts. Each entry of the taskTypes extra refreshes that task layer
     * on the map, and broadcasts without taskTypes change nothing here.
     */
    class TaskLayerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                ArrayList<String> taskList = intent.getStringArrayListExtra("taskTypes");
                if(taskList!=null){
                    for(String taskType:taskList){
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }
    /**
     * Receives cloud.call broadcasts carrying a WKT shape and starts a new cloud query for it on
     * the map. This only happens while logged in online; offline login just shows a toast.
     */
    class CloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String cloud_shape_wkt = intent.getStringExtra("cloud_shape_wkt");
                if(cloud_shape_wkt!=null){
                    if(surveyApp!=null){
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
        /**
         * SnapDetailMgr uses snapBackBtnClick and every other top page gets backBtnClick. The page
         * stack must not be empty when chat.back arrives.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseLayout backBtnHandler = pageManager.getTopEntry();
            if(backBtnHandler instanceof SnapDetailMgr){
                ((SnapDetailMgr) backBtnHandler).snapBackBtnClick();
            }else{
                pageManager.getTopEntry().backBtnClick();
            }

        }
    }

    /**
     * A new.msg.push broadcast triggers a message pull from the server, which does nothing while
     * offline.
     */
    class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pullMessagesIfOnline();
        }
    }

    /**
     * Refreshes the unread-message views on the map, on the daily task list when it is in the
     * stack, and on the user page when it is visible.
     */
    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            if (pageManager.getDailyTaskList().isLayoutInStack()) {
                pageManager.getDailyTaskList().refreshMsgView();
            }

            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }
    }

    /**
     * On connectivity change it refreshes the offline tips, then tries autoLogin. autoLogin does
     * nothing if the device is still offline or already logged in online.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineViews();
            autoLogin();
        }
    }
    /**
     * Turns com.leader.activity_for_result broadcasts into onActivityResult calls. The value -9876
     * marks a missing extra, so both the request code and the result code must be present.
     */
    class ActivityResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Note that the relayed intent itself becomes the data argument of onActivityResult,
            // so its other extras are read by the branch that matches.
            int requestCode = intent.getIntExtra("request_code",-9876);
            int resultCode = intent.getIntExtra("result_code",-9876);
            if(requestCode!=-9876&&resultCode!=-9876){
                onActivityResult(requestCode,resultCode,intent);
            }
        }
    }


    public static int sState;
    private TaskDczfPrj taskDczfPrj;
    /**
     * Handlers bound to the two worker loopers created in startMessageLooper and
     * startRefreshLooper. Through them refreshRunnable repeats every 2 s and cleanupRunnable every
     * 5 minutes.
     */
    private Handler mCloudPollHandler, backgroundHandler;
    private LocationOverlay location;
    /**
     * Result of the last switchArea call. When it is true, handler message 3 skips the failure
     * toast.
     */
    private boolean autoLogin = false;
    private boolean fromZljd = false;
    /**
     * Polls for finished cloud query results on the worker looper. Results are downloaded,
     * imported or saved as PDFs, reported back to the server and broadcast on new.cloud.result,
     * and then the runnable reschedules itself.
     */
    Runnable refreshRunnable =new Runnable() {
        @Override
        public void run() {
            long lastTime = System.currentTimeMillis();

            // The whole poll is skipped unless CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT is set.
            // The reschedule at the end runs either way.
            if(CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT){
                // The server is only contacted while the local database has a cloud request still
                // being analysed, and only while online and connected.
                boolean hasAnalysingCloud = CloudDbManager.getInstance(MainActivity.this.context).hasAnalysingCloud(errorBuffer);
                if(hasAnalysingCloud){
                    if(surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)){
                        List<CloudService> cloudResults = new ArrayList<CloudService>();
                        // Fetches the finished results from the server. Each result is handled
                        // only if its id already exists in the local cloud database.
                        boolean getOk = surveyApp.getSurveyLogic().getCloudResult(cloudResults, errorBuffer);
                        if(getOk){
                            Log.i("haha","main getCloudResult");
                            if (cloudResults != null && cloudResults.size() > 0) {
                                List<CloudService> dbList = new ArrayList<>();
                                List<CloudService> pdfList = new ArrayList<>();
                                for (CloudService cloudService : cloudResults) {
                                    boolean isExist = CloudDbManager.getInstance(MainActivity.this.context).
                                            isExistCloudId(cloudService.id, errorBuffer);
                                    if (isExist) {
                                        if(ConnectUtil.isNetworkConnected(context)){
                                            // Results with typeMark 1 are PDF reports, downloaded
                                            // into a folder per request and per result id. Every
                                            // other result is a database file, downloaded into
                                            // CLOUD_TEMP_PATH as <id>.db and checked in the loop
                                            // below.
                                            if(cloudService.typeMark == 1){//pdf下载
                                                String pdfPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator +
                                                        "pdf" + File.separator + cloudService.requestId + File.separator + cloudService.id + File.separator;
                                                String pdfName = cloudService.bh;
                                                // Numeric bh values below the last analysed number
                                                // plus 2 get an "NO." prefix. For example, with a
                                                // last number of 5, bh "6" becomes "NO.6" while "7"
                                                // stays "7". The tag and "p.pdf" are appended after
                                                // that.
                                                if(StringUtil.isNumeric(cloudService.bh) && Integer.valueOf(cloudService.bh) < CloudDbManager.getInstance(MainActivity.this.context.getApplicationContext())
                                                        .getLastAnalyseBh(errorBuffer) + 2){
                                                    pdfName = "NO." + cloudService.bh;
                                                }
                                                pdfName += (cloudService.tag + "p.pdf");
                                                boolean downOk = surveyApp.getSurveyLogic().downloadCloudAnalysePdf(pdfPath, pdfName, 1, cloudService.requestId, cloudService.tag, errorBuffer);
                                                // A failed PDF download is noted in errorBuffer and
                                                // the result is left out of pdfList, so it is not
                                                // reported this round.
                                                if(!downOk){
                                                    errorBuffer.append("下载" + cloudService.id + " pdf文件失败").append("\n");
                                                    continue;
                                                }
                                                cloudService.pdfPath = pdfPath + pdfName;
                                                pdfList.add(cloudService);
                                            }else{//数据库下载
                                                boolean downOk = surveyApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, errorBuffer);
                                                if(downOk){
                                                    Log.i("haha","main downloadCloudResult " + cloudService.id);
                                                    dbList.add(cloudService);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Iterates backwards because entries are removed from dbList
                                // inside the loop.
                                for (int i = dbList.size() - 1; i >= 0; i--) {
                                    CloudService cloudService = dbList.get(i);
                                    String fileName = SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db";
                                    boolean isFileExit = FileUtil.isFileExist(fileName);
                                    if (!isFileExit) {
                                        dbList.remove(cloudService);
                                        errorBuffer.append(cloudService.id + ".db not exist!").append("\n");
                                        continue;
                                    } else {
                                        long length = 0;
                                        try {
                                            length = FileUtil.getFileSize(fileName);
                                            // An empty .db file is marked failed (state 3) and
                                            // announced on its own on new.cloud.result. It is not
                                            // imported, but it remains in dbList, so its id is
                                            // also part of the report below.
                                            if(length == 0){
                                                cloudService.state = 3;
                                                Log.e("MainActivity", "run: 获取到的db文件大小为0");
                                                boolean updateOk = CloudDbManager.getInstance(MainActivity.this.context).updateCloudAnalyzeState(cloudService, errorBuffer);
                                                if(!updateOk){
                                                    Log.e("haha","run: " + errorBuffer);
                                                }
                                                Intent intent = new Intent("new.cloud.result");
                                                ArrayList<String> ids = new ArrayList<>();
                                                ids.add(cloudService.id);
                                                intent.putStringArrayListExtra("ids", ids);
                                                sendBroadcast(intent);
                                                continue;
                                            }
                                        } catch (IOException e) {
                                            dbList.remove(cloudService);
                                            errorBuffer.append("获取" + cloudService.id + "db文件大小失败："
                                                    + e.getMessage()).append("\n");
                                            continue;
                                        }
                                    }
                                    // Imports the downloaded database into local storage using the
                                    // cloud node list. A failed import drops the result from the
                                    // report.
                                    boolean importOk = CloudDbManager.getInstance(MainActivity.this.context).importCloudFromDownload(surveyApp.getCloudNodeList(), fileName, errorBuffer);
                                    if (!importOk) {
                                        dbList.remove(cloudService);
                                    }
                                }

                                // Same backward walk for PDFs: a missing file or an unreadable
                                // size drops the entry, and a zero-length file marks the request
                                // failed and announces it alone.
                                for (int i = pdfList.size() - 1; i >= 0; i--) {
                                    CloudService cloudService = pdfList.get(i);
                                    String fileName = cloudService.pdfPath;
                                    boolean isFileExit = FileUtil.isFileExist(fileName);
                                    if (!isFileExit) {
                                        pdfList.remove(cloudService);
                                        errorBuffer.append(cloudService.id).append(" pdf not exist!").append("\n");
                                        continue;
                                    } else {
                                        long length = 0;
                                        try {
                                            length = FileUtil.getFileSize(cloudService.pdfPath);
                                        } catch (IOException e) {
                                            pdfList.remove(cloudService);
                                            errorBuffer.append("获取" + cloudService.id + " pdf文件大小失败：" + e.getMessage()).append("\n");
                                            continue;
                                        }
                                        if(length == 0){
                                            cloudService.state = 3;
                                            Log.e("haha", " 获取到的pdf文件大小为0");
                                            boolean updateOk = CloudDbManager.getInstance(MainActivity.this.context).updateCloudAnalyzeState(cloudService, errorBuffer);
                                            if(!updateOk){
                                                Log.e("haha","run: " + errorBuffer);
                                            }
                                            Intent intent = new Intent("new.cloud.result");
                                            ArrayList<String> ids = new ArrayList<>();
                                            ids.add(cloudService.id);
                                            intent.putStringArrayListExtra("ids", ids);
                                            sendBroadcast(intent);
                                        }else{
                                            // A non-empty pdfPath marks the PDF as ready (state 1)
                                            // and saves the record; if the save fails the entry
                                            // leaves the report. An empty path marks the request
                                            // failed.
                                            boolean hasPdf = !TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", ""));
                                            if(hasPdf){
                                                cloudService.state = 1;//pdf下载完成，更新成功

                                                boolean updateOk = CloudDbManager.getInstance(MainActivity.this.context).updateCloudAnalyze(cloudService, errorBuffer);
                                                if(!updateOk){
                                                    pdfList.remove(cloudService);
                                                }
                                            }else{
                                                cloudService.state = 3;//pdf下载失败，更新失败
                                                boolean updateOk = CloudDbManager.getInstance(MainActivity.this.context).updateCloudAnalyzeState(cloudService, errorBuffer);
                                                if(!updateOk){
                                                    Log.e("haha","run: " + errorBuffer);
                                                }
                                            }
                                        }
                                    }
                                }


                                // The ids of imported databases and saved PDFs are reported to the
                                // server together and then broadcast on new.cloud.result so list
                                // pages can refresh. The broadcast is sent even if the report
                                // fails.
                                ArrayList<String> ids = new ArrayList<>();
                                for (CloudService cloudService : dbList) {
                                    ids.add(cloudService.id);
                                }
                                for (CloudService cloudService : pdfList) {
                                    ids.add(cloudService.id);
                                }

                                if (ids != null && ids.size() > 0) {
                                    if(!ConnectUtil.isNetworkConnected(context)){
                                        errorBuffer.append("当前网络连接不可用，请打开网络后再重试！").append("\n");
                                    }
                                    boolean reported = surveyApp.getSurveyLogic().reportCloud(ids, errorBuffer);
                                    if(!reported){

                                    }

                                    Intent intent = new Intent("new.cloud.result");
                                    intent.putStringArrayListExtra("ids", ids);
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }
            }
            // Keeps a 2-second period measured from the start of the run. A run that took 500 ms
            // is rescheduled after 1500 ms, and one that took more than 2 s is posted again at
            // once.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime > 2000) {
                mCloudPollHandler.post(this);
            } else {
                mCloudPollHandler.postDelayed(this, 2000 - (currentTime - lastTime));
            }
        }
    };


    /**
     * First runs on a plain thread started by startBackgroundThreads, then every minute on
     * handler, which belongs to the main looper. While online it calls isOnLine with the app
     * version on a worker thread, provided the network is up, the app is in the foreground and
     * requests are allowed. When the login is offline it returns without rescheduling, so the loop
     * stops there.
     */
    Runnable cloudTask = new Runnable() {
        @Override
        public void run() {
            if(surveyApp.isOnlineLogin()) {
                if(ConnectUtil.isNetworkConnected(MainActivity.this) && !PhoneUtil.isBackground(MainActivity.this)
                        && surveyApp.isCanContinueSendRequest()) {
                    ThreadUtil.runOnSubThreadC(() -> surveyApp.getSurveyLogic().isOnLine(UpdateApkUtil.getVersionName(MainActivity.this), errorBuffer));
                }
                handler.postDelayed(this, 60 * 1000);//1分钟做一次判断
                // Tracks time spent in the background. After 60 * 20 * 1000 ms (20 minutes) away,
                // it finishes every collected activity, stops location and shuts the application
                // down.
                if(PhoneUtil.isBackground(MainActivity.this)) {
                    //第一次进入后台
                    if(lastSyncTime == 0) {
                        lastSyncTime = System.currentTimeMillis();
                    }
                    //20分钟关闭程序
                    if((System.currentTimeMillis() - lastSyncTime) > 60 * 20 * 1000) {
                        ActivityCollector.finishAll();
                        surveyApp.stopGaodeLocation();
                        surveyApp.onAppDestory();
                    }
                }else {
                    lastSyncTime = 0;
                }
            }
        }
    };

    /**
     * Every minute, checks whether the latest video request is older than one minute and, if so,
     * shows a one-button dialog naming its task and code. Confirming removes the request from
     * VideoDatabase and resets the video icon on the task spot detail page when that page is
     * visible.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules before either early return, so the check keeps running every minute even
            // while the dialog is up or nothing has timed out.
            handler.postDelayed(this, 60 * 1000);//1分钟做一次判断
            if(loadingDialog != null && loadingDialog.isShowing()){
                return;
            }
            //视频超时  true需要显示，false不需要显示
            boolean videoTimeout = false;
            final VideoRequest request = new VideoRequest();
            boolean getVideoOk = VideoDatabase.getInstance(MainActivity.this).queryLatestRequest(request, errorBuffer);
            if(getVideoOk){
                long currentTime = System.currentTimeMillis();
                // requestTime is a millisecond timestamp stored as text, and empty or "null"
                // values never time out. For example, a request stamped 90 s ago exceeds the 60
                // 000 ms limit.
                if (!TextUtils.isEmpty(request.requestTime) && !request.requestTime.equals("null")
                        && currentTime - Long.parseLong(request.requestTime) > 60 * 1000) {
                    videoTimeout = true;
                }
            }
            if(!videoTimeout){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = new TwoButtonDialog(context, "视频请求失败！", "任务：" + request.taskName + "\n编号：" + request.code);
                    loadingDialog.show();
                    WindowManager.LayoutParams params = loadingDialog.getWindow()
                            .getAttributes();
                    params.width = getWindowManager().getDefaultDisplay().getWidth();
                    loadingDialog.getWindow().setAttributes(params);
                    // The left button gets empty text and an empty handler; "知道了" on the right is
                    // the only action.
                    loadingDialog.setLeftButtonText("");
                    loadingDialog.setRightButtonText("知道了");
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);

                    loadingDialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {

                        }

                        @Override
                        public void onRightButtonClick() {
                            loadingDialog.dismiss();
                            VideoDatabase.getInstance(MainActivity.this).removeRequest(request.id, errorBuffer);
                            if(pageManager.getDailyTaskPrjTbDetail().isVisible()){
                                pageManager.getDailyTaskPrjTbDetail().resetVideoIcon();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Every minute, when online, connected and in the foreground, reports the location overlay's
     * last point to the server on a worker thread. Coordinates are E6 integers divided by 1 000
     * 000, so 29562000 becomes 29.562. The outcome of each report sets pageIndex for the next
     * call.
     */
    Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            if(surveyApp.isOnlineLogin()){
                if(ConnectUtil.isNetworkConnected(context)){
                    if(!PhoneUtil.isBackground(context)){
                        if(location != null && location.getGeoPoint() != null){
                            PubDef.GwPoint point = new PubDef.GwPoint();
                            point.dLat = location.getGeoPoint().getLatitudeE6() * 1.0 / 1000000;
                            point.dLon = location.getGeoPoint().getLongitudeE6() * 1.0 / 1000000;
                            ThreadUtil.runOnSubThreadC(() -> {
                                boolean reporOk = surveyApp.getSurveyLogic().reportLocation(surveyApp.getUserID(), point, pageIndex,errorBuffer);
                                if(reporOk){
                                    pageIndex = 0;
                                }else{
                                    pageIndex = 1;
                                }
                            });
                        }
                    }
                }
            }
            handler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * Every 5 minutes on its own looper, compares the local requests still being analysed with the
     * server's result list. markTimedOutServices then fails the stale ones.
     */
    Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            long lastTime = System.currentTimeMillis();

            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT) {
                ArrayList<CloudService> list = new ArrayList<CloudService>();
                boolean getOk = CloudDbManager.getInstance(MainActivity.this.context).getAnalysingCloud(list, errorBuffer);
                if (getOk && CollectionUtil.isNotEmpty(list)) {
                    if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
                        ArrayList<CloudService> wwList = new ArrayList<CloudService>();
                        boolean getCloudOk = surveyApp.getSurveyLogic().getCloudResult(wwList, errorBuffer);
                        if (getCloudOk) {
                            markTimedOutServices(list, wwList);
                        }
                    }
                }

            }

            long currentTime = System.currentTimeMillis();
            // Uses the same fixed-period rescheduling as refreshRunnable, with a period of 300 000
            // ms (5 minutes).
            if (currentTime - lastTime > 300 * 1000) {
                backgroundHandler.post(this);
            } else {
                backgroundHandler.postDelayed(this, 300 * 1000 - (currentTime - lastTime));
            }
        }
    };

    /**
     * Main-thread handler through which worker threads hand back work that must run on the UI
     * thread. Codes: 2 server message action, 3 area switch done, 4 save task layers, 16 start
     * locating, 17 intro guide, 101 login finished, 104 save image sources, 105 save land grade
     * labels.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is an "action#taskcode" string. The action part picks the broadcast, the
            // part after # becomes the taskcode extra, and the whole string is passed to
            // UpdateTaskActivity. An empty string skips all of this.
            if (msg.what == 2) {
                pageManager.getUserMgr().refreshMessage();
                String state = (String) msg.obj;
                if (!state.equals("")) {
                    String action = state.split("#")[0];
                    if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) {
                        Intent intent = new Intent("mission.revoke");
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                        sendBroadcast(new Intent("mission.new"));
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF))) {
                        sendBroadcast(new Intent("mission.state.change"));
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {
                        Intent intent = new Intent("source.mission.del");
                        intent.putExtra("taskcode", state.split("#")[1]);
                        intent.putStringArrayListExtra("missionIds", mMissionIds);
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {
                        Intent intent = new Intent("source.task.del");
                        intent.putExtra("taskcode", state.split("#")[1]);
                        sendBroadcast(intent);
                    }
                    Intent intent = new Intent(MainActivity.this, UpdateTaskActivity.class);
                    intent.putExtra("state", state);
                    startActivity(intent);
                }
                if (errorMsg.toString().length() > 0) {
                    surveyApp.getSurveyLogic().confirmMessage(errorMsg.toString(), errorBuffer);
                }
            } else if (msg.what == 3) {
                // Closes the progress dialog opened by the area switch in onActivityResult. A
                // failure toast is shown only when switchArea returned false.
                progressDialog.dismiss();
                if (!autoLogin) {
                    ToastUtil.showMsg(context, "区域切换失败！---" + errorBuffer.toString());
                }
            } else if (msg.what == 4) {
                // Saves the task layer list fetched by loadServerConfigs or autoLogin. A missing
                // manager counts as a failure.
                if (MissionDbManager.getInstance(context) == null
                        || !MissionDbManager.getInstance(context).saveTaskList(taskList, errorBuffer)) {
                    ErrorHint.show(context, "保存图层信息失败：" + errorBuffer);
                }
            } else if (msg.what == 16) {
                // Posted 1 s after initUserData. Locating starts only if fine location is granted
                // (0 is PERMISSION_GRANTED).
                if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    mapMgr.setLocate(-1);
                }
            } else if (msg.what == 17) {
                showIntroduceGuide(emptyView.getRootView());
            } else if (msg.what == 101) {
                handleLoginResult();
            } else if (msg.what == 104) {
                // Codes 104 and 105 save lists fetched on a worker thread. An error dialog appears
                // only when the manager is missing or the save fails.
                if (UserDbManager.getInstance(context) == null
                        || !UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), errorBuffer)) {
                    ErrorHint.show(context, "保存影像数据源信息失败：" + errorBuffer);
                }
            } else if (msg.what == 105 && (UserDbManager.getInstance(context) == null
                    || !UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorBuffer))) {
                ErrorHint.show(context, "保存耕地等别标注信息失败：" + errorBuffer);
            }
        }
    };

    private boolean pendingSync = false;
    private TaskDczfTb taskDczfTb;
    private ViewGroup rootContainer;
    /**
     * Transition layer over the content while pages switch; hideOverlay hides it.
     */
    private ScreenTransitionLayer screenTransition;
    private boolean loginSucceeded = false;
    private int hintStringID = 0;
    private int displayMode = 1;
    private int unsubmittedCount;

    // 未提交图斑达到10个时提示提交
    private void promptUnsubmittedData() {
        // Only for online, connected users whose stored "man" flag is true. onPositive opens
        // DataSubmitActivity and onNegative just closes the dialog.
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(this)
                && (Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false)) {
            // The count is kept in unsubmittedCount. Exactly 10 already triggers the prompt.
            unsubmittedCount = MissionDbManager.getInstance(this).getUnsubmittedCount(errorBuffer);
            if (unsubmittedCount >= 10) {
                MessageDialog2 submitDialog = new MessageDialog2(this, null, "未提交图斑已达到10个，建议提交！\n(谨防数据丢失)", 4);
                submitDialog.setHighlight("(谨防数据丢失)");
                submitDialog.setListener(new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        submitDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, DataSubmitActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                submitDialog.setButtonTexts("稍后提交", "立即提交");
                submitDialog.show();
                submitDialog.setSize(0.87, 0.25);
            }
        }
    }

    // 向服务器拉取消息
    private void pullMessagesIfOnline() {
        // fetchAndSaveMessages makes blocking server calls, so it is sent to a worker thread.
        // Offline or disconnected, nothing happens.
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    fetchAndSaveMessages();
                }
            });
        }
    }

    /**
     * Collects system, work-group and task messages from the server, saves them all in one call,
     * confirms their ids to the server and then acts on them. It runs on a worker thread.
     */
    private void fetchAndSaveMessages() {
        ArrayList<PubDef.GwMessage> msgList = new ArrayList<>();
        List<PubDef.GwMessage> tempGroupMsgList = new ArrayList<>();
        List<PubDef.GwMessage> msgTaskList = new ArrayList<>();
        List<PubDef.GwMessage> totalMsgList = new ArrayList<>();
        boolean systemMsg = surveyApp.getSurveyLogic().getSystemMessageFromServer(msgList,errorBuffer);
        boolean groupMsg = surveyApp.getSurveyLogic().getWorkGroupMessageFromServer(tempGroupMsgList,errorBuffer);//讨论群消息
        boolean taskMsg = false;
        PubDef.GwMessage msg = new PubDef.GwMessage();
        boolean result = surveyApp.getSurveyLogic().getLastTaskMessage(msg,errorBuffer);
        // Task messages are fetched only when the server names a last task message with a bizId. A
        // task-delete message is used as it is; any other action fetches every message of that
        // business since getTaskBizTime.
        if (result && !TextUtils.isEmpty(msg.bizId)) {
            if(msg.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL){
                msgTaskList.add(msg);
                taskMsg = true;
            }else{
                long lastMsgTime = getTaskBizTime(msg.bizId);
                taskMsg = surveyApp.getSurveyLogic().getTaskMessageByBizIdAndTime(msg.bizId,lastMsgTime,msgTaskList,errorBuffer);
            }
        }
        // Messages are saved only when at least one source succeeded and the combined list is not
        // empty. If the save fails, confirmation, handling and the refresh broadcast are all
        // skipped.
        if (systemMsg|| taskMsg|| groupMsg) {//有新消息-保存到数据库
            totalMsgList.addAll(msgList);
            totalMsgList.addAll(tempGroupMsgList);
            totalMsgList.addAll(msgTaskList);
            if (CollectionUtil.isNotEmpty(totalMsgList)) {
                if (UserDbManager.getInstance(context).saveTextMessage(totalMsgList,errorBuffer)){
                    // Non-empty ids are joined with commas: ids "a", "" and "b" give "a,b".
                    // Nothing is confirmed when no message has an id.
                    StringBuilder msgIds = new StringBuilder();
                    for (PubDef.GwMessage addMsg: totalMsgList) {
                        if(!TextUtils.isEmpty(addMsg.id)) {
                            if(msgIds.length()>0)
                                msgIds.append(",");
                            msgIds.append(addMsg.id);
                        }
                    }
                    if(msgIds.length()>0)
                        surveyApp.getSurveyLogic().confirmMessage(msgIds.toString(),errorBuffer);
                    if(CollectionUtil.isNotEmpty(tempGroupMsgList)){
                        for(PubDef.GwMessage msgtemp:tempGroupMsgList){
                            // Type 7 dismiss messages delete the group's chat data and close its
                            // open chat.
                            if(msgtemp.type == 7 && msgtemp.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS){
                                deleteChatAndNotify(msgtemp);
                            }
                        }
                    }
                    if (CollectionUtil.isNotEmpty(msgTaskList)) {
                        // Task messages are loaded last, after the group messages are handled.
                        // Common.BROADCAST_NEW_MSG then updates the unread counts.
                        loadMessages(msgTaskList);//加载任务消息
                    }
                    sendBroadcast(new Intent(Common.BROADCAST_NEW_MSG));//通知界面刷新消息数
                }
            }
        }
    }

    /**
     * Each runnable's first run happens on a new plain thread. Later runs are scheduled on the
     * main-thread handler by the runnable itself.
     */
    private void startBackgroundThreads() {
        new Thread(cloudTask).start();
        new Thread(delayedTask).start();
        new Thread(hideRunnable).start();
    }

    /**
     * Creates a looper thread for refreshRunnable so its downloads and imports stay off the UI
     * thread. This only happens while logged in online.
     */
    private void startMessageLooper() {
        if (surveyApp.isOnlineLogin()) {
            loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    workerLooper = Looper.myLooper();//获取当前线程的looper对象
                    mCloudPollHandler = new Handler();
                    mCloudPollHandler.post(refreshRunnable);
                    Looper.loop();
                }
            });
            loginThread.start();
        }
    }

    /**
     * Creates a second looper thread for cleanupRunnable, only while logged in online. Its Handler
     * is stored in backgroundHandler for rescheduling and shutdown.
     */
    private void startRefreshLooper() {
        if (surveyApp.isOnlineLogin()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    workerLooper = Looper.myLooper();//获取当前线程的looper对象
                    backgroundHandler = new Handler();
                    backgroundHandler.post(cleanupRunnable);
                    Looper.loop();
                }
            }).start();
        }
    }

    /**
     * Full-width dialog telling the user the server returned no result. markTimedOutServices shows
     * it, and the right button only closes it.
     */
    private void showErrorDialog() {
        TwoButtonDialog timeErrorDialog = new TwoButtonDialog(context, "异常通知", "非常抱歉，服务器出现故障，未能返回结果，稳定后请再次重试！");
        timeErrorDialog.show();
        Window window = timeErrorDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(layoutParams);
        timeErrorDialog.setLeftButtonText("");
        timeErrorDialog.setRightButtonText("知道了");
        timeErrorDialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                return;
            }

            @Override
            public void onRightButtonClick() {
                timeErrorDialog.dismiss();
            }
        });
    }

    /**
     * Registers the in-app receivers through ReceiverUtil. The connectivity receiver is registered
     * directly with registerReceiver, and onDestroy unregisters each one that is still non-null.
     */
    private void registerReceivers() {
        chatReceiver = new MsgRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatActivity.BROADCAST_ACTION);
        ReceiverUtil.registerAppReceiver(this, chatReceiver, intentFilter);
        fileReceiver = new ReloadReceiver();
        IntentFilter fileIntentFilter = new IntentFilter("new.msg.push");
        ReceiverUtil.registerAppReceiver(this, fileReceiver, fileIntentFilter);
        hintReceiver = new GwMessageReceiver();
        IntentFilter intentFilterDown = new IntentFilter("new.msg");
        ReceiverUtil.registerAppReceiver(this, hintReceiver, intentFilterDown);
        // GpsReceiver is bound to revoke.msg.push and handles revoked task messages, not GPS
        // changes.
        gpsReceiver = new GpsReceiver();
        IntentFilter intentFilterConnect = new IntentFilter("revoke.msg.push");
        ReceiverUtil.registerAppReceiver(this, gpsReceiver, intentFilterConnect);
        interestReceiver = new TaskLayerReceiver();
        IntentFilter interestIntentFilter = new IntentFilter("task.change");
        ReceiverUtil.registerAppReceiver(this, interestReceiver, interestIntentFilter);
        //后退按钮
        backBtnReceiver = new BackPressReceiver();
        IntentFilter backBtnIntentFilter = new IntentFilter("chat.back");
        ReceiverUtil.registerAppReceiver(this, backBtnReceiver, backBtnIntentFilter);
        //云查回调
        cloudCallReceiver = new CloudQueryReceiver();
        IntentFilter serviceIntentFilter = new IntentFilter("cloud.call");
        ReceiverUtil.registerAppReceiver(this, cloudCallReceiver,serviceIntentFilter);
        // Connectivity changes drive RefreshReceiver, which refreshes offline tips and retries
        // autoLogin.
        connectivityReceiver=new RefreshReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Registered separately from registerReceivers; onDestroy unregisters it as well.
     */
    private void registerActivityResultReceiver(){
        activityResultReceiver=new ActivityResultReceiver();
        IntentFilter activityResultFilter = new IntentFilter("com.leader.activity_for_result");
        ReceiverUtil.registerAppReceiver(this, activityResultReceiver, activityResultFilter);
    }

    /**
     * Refreshes the offline tips on the map, on the cloud list and quick snap pages when they are
     * in the stack, and on ContactsActivity when it is the top activity.
     */
    private void refreshOfflineViews() {
        if(mapMgr != null)
            mapMgr.refreshOfflineTips();
        if (pageManager.getCloudServices().isLayoutInStack()) {
            pageManager.getCloudServices().refreshOfflineTips();
        }
        if (pageManager.getQuickSnap().isLayoutInStack()) {
            pageManager.getQuickSnap().refreshOfflineTips();
        }
        if (ActivityCollector.getTopActivity() instanceof ContactsActivity)
            ((ContactsActivity)ActivityCollector.getTopActivity()).refreshOfflineTips();
    }

    /**
     * Downloads the first page of up to 100 interest groups and imports them. interestSynced stays
     * false until either callback runs, and the map's interest layer is redrawn only after
     * success.
     */
    private void syncInterestPoints() {
        if (!surveyApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(context))
            return;
        interestSynced = false;
        disposables.add(HttpApiClient.getInstance().getMyInterestGroups(surveyApp.getSurveyLogic().getUrlPrefix(), 1,100)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(String data) {
                InterestBeanNet netGroups = JSONObject.parseObject(data, InterestBeanNet.class);
                if(netGroups != null)
                    InterestDbManager.getInstance(context).importNetGroups(netGroups, errorBuffer);

                interestSynced = true;
                mapMgr.refreshIntpointsOnMapLayer();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                interestSynced = true;

                if (e != null && e.getMessage() != null) {
                    Toast.makeText(context, "同步收藏点出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * Runs on the UI thread through handler message 101 once autoLogin's worker finishes. On
     * failure errorBuffer holds a result code: 1 to 6 and "7-…" return to LoginActivity (1 with
     * userIsExist set, the others with a toast), "0-…" returns silently, an empty code or an
     * expired token clears the saved token first, and an expired password opens the password
     * check.
     */
    private void handleLoginResult() {
        if (!loginSucceeded) {
            if (errorBuffer.toString().equals("1")) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("userIsExist", true);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().equals("2")) {
                ToastUtil.showMsg(context, "用户名或密码错误");
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().equals("3")) {
                ToastUtil.showMsg(context, "数据表中该用户没有simid");
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().equals("4")) {
                ToastUtil.showMsg(context, "登录账户与设备已绑定，请修改账户信息！");
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().equals("5")) {
                ToastUtil.showMsg(context, "该用户已绑定sim卡id");
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().equals("6")) {
                ToastUtil.showMsg(context, "审核中...");
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().startsWith("7")){
                ToastUtil.showMsg(context, errorBuffer.toString().replace("7-",""));
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if(errorBuffer.toString().startsWith("0-")) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if(errorBuffer.toString().equals("验证码不能为空,且长度必须是6位！") ||
                    errorBuffer.toString().equals("token已过期")){
                //清理登录凭证
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                //跳转登录界面
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if(errorBuffer.toString().contains("密码已过期")){
                checkPasswordState();
            }
        } else {
            // On success the app is marked as logged in online, the NIM service is logged into,
            // the account row is updated, and gallery deletions recorded offline are sent to the
            // server.
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            String userName = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
            surveyApp.setUserName(userName);
            loginNimService();
            if (!UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(),errorBuffer)){
            }
            syncDeletedGallery();
        }

        // Offline tips are refreshed and the login guard released in both outcomes, so a later
        // connectivity change can try again.
        refreshOfflineViews();

        loginInProgress = false;
    }

    /**
     * Logs into the NetEase IM SDK with the account's accid and token. The callback only reports
     * failure and exceptions as long toasts; success does nothing further.
     */
    private void loginNimService() {

        String accid = surveyApp.getMyAccount().accid;
        String nimToken = surveyApp.getMyAccount().token;
        // 登录
        LoginInfo info = new LoginInfo(accid, nimToken);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        handleLoginInfo(param);
                    }

                    @Override
                    public void onFailed(int code) {
                        //登录失败
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！code_"+code, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        //异常
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！exception_"+exception.toString(), Toast.LENGTH_LONG).show();
                    }

                    public void handleLoginInfo(LoginInfo param) {
                    }
                };
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(info);
        future.setCallback(callback);
    }
    // AspectJ 方法执行切点的静态信息
    private static JoinPoint.StaticPart locationExecutionPart = null;
    private static JoinPoint.StaticPart secondExecutionPart = null;
    private static JoinPoint.StaticPart thirdExecutionPart = null;
    private String selectedKey;
    private int selectedIndex;
    private int pageSize;
    private int serverDbVersion;
    Runnable startTask;
    Runnable refreshTask;
    Runnable checkTask;
    Runnable syncTask;
    private Handler mainHandler;
    private List<TaskBiz> bizList = new ArrayList<>();
    private List<TaskPrj> prjEntityList = new ArrayList<>();

    /**
     * 在线时从服务器拉取业务、影像源、地类标签、角色、区划及云查询等配置，完成后回到主线程继续
     */
    private void loadServerConfigs() {
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            ThreadUtil.runOnSubThreadC(() -> {
                // The local business table is replaced: it is cleared and then saved, and each
                // business's last load record time is copied into its load time.
                if (surveyApp.getSurveyLogic().getTaskBizList(bizList, errorBuffer)) {
                    if (!GalleryDao.getInstance(context).clearTaskBizTable(errorBuffer)) {
                        Log.e("haha",
                                "\u6e05\u7a7a\u4e1a\u52a1\u8868\u6570\u636e\u5931\u8d25: " + errorBuffer);
                    }
                    if (CollectionUtil.isNotEmpty(bizList)) {
                        GalleryDao.getInstance(context).saveTaskBizList(bizList, errorBuffer);
                        for (TaskBiz biz : bizList) {
                            TaskLoadRecord record = GalleryDao.getInstance(context)
                                    .getBizLastLoadRecord(biz.getId(), errorBuffer);
                            if (record != null && record.getTime() > 0L) {
                                GalleryDao.getInstance(context)
                                        .updateBizLoadTime(biz.getId(), record.getTime(), errorBuffer);
                            }
                            // 遇到业务 "1" 时处理老数据并结束遍历
                            if ("1".equals(biz.getId())) {
                                // Old data is migrated only when old galleries exist and the
                                // project list downloads non-empty and saves. The log line is
                                // written only when the migration itself fails.
                                if (GalleryDao.getInstance(context).hasOldTaskGallery(errorBuffer)
                                        && surveyApp.getSurveyLogic().getMyYbrwPrjList(prjEntityList, errorBuffer)
                                        && !CollectionUtil.isEmpty(prjEntityList)
                                        && GalleryDao.getInstance(context).saveTaskPrjList(prjEntityList, errorBuffer)
                                        && !GalleryDao.getInstance(context).migrateOldTaskGalleries(errorBuffer)) {
                                    Log.e("haha",
                                            "\u5904\u7406\u8001\u6570\u636e\u5931\u8d25: " + errorBuffer);
                                }
                                break;
                            }
                        }
                    }
                }
                if (surveyApp.getSurveyLogic()
                        .getImageSourceListFromServer(surveyApp.getImageSourceList(), errorBuffer)) {
                    // Results go to handler so the database saves run on the main thread (codes
                    // 104, 105 and 4).
                    handler.sendEmptyMessage(104);
                }
                if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                    handler.sendEmptyMessage(105);
                }
                if (surveyApp.getSurveyLogic().getTasks(taskList, errorBuffer)) {
                    handler.sendEmptyMessage(4);
                }
                // Roles are fetched only when none are loaded yet; an empty list is created first
                // so getRoleList can fill it.
                if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {
                    if (surveyApp.getRoleList() == null) {
                        surveyApp.setRoleList(new ArrayList<>());
                    }
                    if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorBuffer)) {
                        LogWriter.writeErrorLog(context,
                                "\u83b7\u53d6\u89d2\u8272\u5217\u8868\u5931\u8d25\uff1a" + errorBuffer);
                    }
                }
                if (!surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionEntity, errorBuffer)) {
                    LogWriter.writeErrorLog(context,
                            "\u83b7\u53d6\u884c\u653f\u533a\u5212\u8fb9\u754cdb\u4fe1\u606f\u5931\u8d25\uff1a" + errorBuffer);
                }
                surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorBuffer);
                surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorBuffer);
                surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorBuffer);
                // A configured value of 0 keeps the current autoLoadNum, which loadMessages
                // compares with the batch size.
                int autoLoadNumConfig = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorBuffer);
                if (autoLoadNumConfig != 0) {
                    surveyApp.autoLoadNum = autoLoadNumConfig;
                }
                // afterServerDataLoaded runs on the UI thread in the online branch and directly in
                // the offline branch, so it follows the fetch in both cases.
                runOnUiThread(() -> afterServerDataLoaded());
            });
        } else {
            afterServerDataLoaded();
        }
    }

    /**
     * 服务器配置拉取结束后（离线时直接）：按区划版本更新区域数据、载入参考任务图层、刷新已显示的任务页，并显示首次进入的功能引导
     */
    private void afterServerDataLoaded() {
        // The region check uses versionEntity, filled just above when online. Offline,
        // versionEntity keeps its current values.
        updateRegionData();
        mapMgr.refreshTaskLayer();
        if (pageManager.getDailyTaskList().isLayoutInStack()) {
            pageManager.getDailyTaskList().refreshData();
        }
        // Message 17 shows the intro guide through the handler, anchored on the map's root view.
        handler.sendEmptyMessage(17);
    }

    /**
     * Lets callers write throw rethrowUnchecked(t). Runtime exceptions come back as they are,
     * Errors are thrown from here directly, and checked exceptions are wrapped in a
     * RuntimeException.
     */
    private static RuntimeException rethrowUnchecked(Throwable thrown) {
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        return new RuntimeException(thrown);
    }

    /**
     * Sends gallery deletions recorded locally to the server on a worker thread. A record is
     * removed only after the server delete succeeds, and galleries with special media also have
     * their flight results deleted. Failed deletes stay recorded for the next call.
     */
    private void syncDeletedGallery() {
        if (!surveyApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(context)) return;
        List<OperRecord> op = new ArrayList<>();
        if (GalleryDao.getInstance(context.getApplicationContext()).loadDeletedGalleryRecords(op, errorBuffer)) {
            if (CollectionUtil.isNotEmpty(op)) {
                ThreadUtil.runOnSubThreadC(() -> {
                    for (OperRecord operRecord : op) {
                        if (surveyApp.getSurveyLogic().delGalleryFromServer(operRecord.getObjId(), errorBuffer)) {
                            boolean hasSpecialMedia =
                                    GalleryDao.getInstance(context.getApplicationContext()).hasSpecialMedia(operRecord.getObjId(), errorBuffer);
                            if (hasSpecialMedia) {
                                surveyApp.getSurveyLogic().deleteFlyResults(operRecord.getObjId(), errorBuffer);
                            }
                            GalleryDao.getInstance(context.getApplicationContext()).delGalleryOperRecordFromDb(operRecord.getObjId(), errorBuffer);

                        }
                    }
                });
            }
        }
    }

    /**
     * 检查并更新数据库
     * 该方法用于在后台线程中下载最新的数据库文件，并将其更新到配置目录中
     * 如果数据库文件已存在，则会覆盖原有文件
     * 下载成功后，会更新数据库版本号
     */
    private void checkAndUpdateDb() {
        // 获取数据库版本号
        int dbVersion = 0;

        // 获取数据库路径
        File dbFile = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        // The local version is SQLite's user_version of EUMN.DB. A missing file counts as version
        // 0, which is what the server check receives.
        if (dbFile.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                dbVersion = db.getVersion();
                db.close();
            }
        }

        // 异步执行任务，下载数据库并解析版本号
        disposables.add(HttpApiClient.getInstance().checkUpdate(surveyApp.getSurveyLogic().getUrlPrefix(), dbVersion)
                .map(s -> {
                    // Reads data.path and data.version from the response; serverDbVersion is kept
                    // in a field for the subscriber. An empty path is filtered out below, so no
                    // download happens.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(s);
                    if (jsonObject != null) {
                        org.json.JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            String path = data.getString("path");
                            serverDbVersion = data.getInt("version");
                            return path;
                        }
                    }
                    return null;
                })
                .filter(s -> !TextUtils.isEmpty(s))
                .flatMap(path -> {
                    // 删除旧版本数据库
                    File fileDb = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
                    // The old file is deleted before the download. If the download fails, the
                    // Observable errors and the failure goes to the error log.
                    if (fileDb.exists()) {
                        fileDb.delete();
                    }

                    // 下载新数据库
                    return FileDownloader.getInstance()
                            .download(path, SurveyApp.CONFIG_TASK_PATH, "EUMN.DB", new StringBuffer())
                            ? Observable.just(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB")
                            : Observable.<String>error(new IOException("EUMN.DB download failed"));
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(s -> {
                    // 下载成功后，设置数据库版本
                    File dbFile1 = new File(s);
                    // Writes the server version into the file's user_version, so the next check
                    // sends that version.
                    if (dbFile1.exists()) {
                        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                        if (db != null) {
                            db.setVersion(serverDbVersion);
                            db.close();
                        }
                    }
                }, e -> LogWriter.writeErrorLog(context, "更新EUMN.DB失败：" + e.getMessage())));
    }

    /**
     * Builds the static join point descriptions for method execution with the AspectJ runtime
     * Factory; requestFineLocation, b() and c() pass join points to PermissionAspect.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MainActivity.java", MainActivity.class);
        locationExecutionPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "a", "com.garralin.cloudquery_cqhxjs.MainActivity", "", "", "", "void"), 1580);
        secondExecutionPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "b", "com.garralin.cloudquery_cqhxjs.MainActivity", "", "", "", "void"), 1593);
        thirdExecutionPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "c", "com.garralin.cloudquery_cqhxjs.MainActivity", "", "", "", "void"), 1604);
    }

    /**
     * Called once per finished message, with taskIndex equal to messageDone. While the panel is in
     * use it shows pageSize out of pageIndex2 records. When taskIndex reaches messageTotal, the
     * panel closes 500 ms later and the load time of bizId is recorded; with 3 messages, only the
     * third call records.
     */
    private void updateProgress(int taskIndex, String bizId, long realtime) {
        if (needsRefresh) {
            runOnUiThread(() -> {
                if (detailPanel != null && detailPanel.isShowing()) {
                    detailPanel.updateProgress(pageSize, pageIndex2);
                }
                if (taskIndex == messageTotal) {
                    // 所有消息处理完毕后关闭进度框
                    new Handler().postDelayed(() -> {
                        if (detailPanel != null && detailPanel.isShowing()) {
                            detailPanel.dismiss();
                        }
                    }, 500L);
                }
            });
        }
        // The load record is written whether or not the panel is in use.
        if (taskIndex == messageTotal) {
            recordTaskLoad(bizId, realtime);
        }
    }

    /**
     * 处理通知栏消息，检查是否有通过Intent传递的IMMessage
     *
     * 从Intent中提取通知内容，并跳转至联系人界面
     * 距方法开始不足1秒时，会延迟到满1秒再跳转
     *
     * @param intent  可能携带通知内容的Intent
     */
    private void handleNotifyIntent(Intent intent) {
        // The start time is taken before any other work, so the wait counts the time already
        // spent. For example, if 300 ms have passed when the worker runs, it sleeps another 700
        // ms.
        long startTime = SystemClock.elapsedRealtime();

        // 检查Intent中是否包含通知内容
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            IMMessage content = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // 移除Intent中的通知内容，防止重复处理
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // 创建跳转Intent，准备启动ContactsActivity来处理通知内容
            Intent contactsIntent = new Intent(context, ContactsActivity.class);
            contactsIntent.putExtras(
                    new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", content));

            // 在子线程中执行跳转
            ThreadUtil.runOnSubThreadS(() -> {
                long currentTime = SystemClock.elapsedRealtime();
                // 如果与开始时间的差值小于1000毫秒，则线程休眠以达到1000毫秒
                if (currentTime - startTime < 1000L) {
                    try {
                        Thread.sleep(1000L - (currentTime - startTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // 执行界面跳转
                startActivity(contactsIntent);
            });
        }
    }

    /**
     * 首次进入主界面时显示功能引导
     */
    private void showIntroduceGuide(View anchor) {
        // The FRISTACTION/fristMain flag defaults to true and only the confirm image clears it.
        // Tapping elsewhere closes the guide, and it shows again next time.
        if ((Boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristMain", true)) {
            View guideView = LayoutInflater.from(context).inflate(R.layout.layout_introduce_mian, null);
            ImageView confirmView = (ImageView) guideView.findViewById(R.id.iv_intro_confirm);
            // Width and height of -1 are MATCH_PARENT, so the guide covers the whole window and is
            // focusable.
            PopupWindow popupWindow = new PopupWindow(guideView, -1, -1, true);
            guideView.setOnClickListener(v -> popupWindow.dismiss());
            confirmView.setOnClickListener(v -> {
                SharedPrefrencesUtil.saveData(context, "FRISTACTION", "fristMain", false);
                popupWindow.dismiss();
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 8388659 = Gravity.TOP | Gravity.START
            popupWindow.showAtLocation(anchor, 8388659, 0, 0);
        }
    }

    /**
     * Takes the activity explicitly. It starts location through initGaodeLocation, creates the
     * online map helper if none exists yet, adds the location overlay into dataHelper and hands
     * dataHelper to the application.
     */
    static final void initLocation(MainActivity activity, JoinPoint joinPoint) {
        activity.surveyApp.initGaodeLocation();
        if (activity.mapMgr != null) {
            if (activity.mapMgr.getMapHelper() == null) {
                activity.mapMgr.initOnlineMap();
            }
            activity.dataHelper = activity.mapMgr.getMapHelper().addLocationOverlay(activity);
        }
        activity.surveyApp.setMyLocationOverlay(activity.dataHelper);
    }

    /**
     * Counts one message as done and adds its record count to pageSize. The message's time, or the
     * current time as the fallback given to getLong, is passed on as the load time recorded after
     * the last message. handleMessages calls it once per message so that messageDone can reach
     * messageTotal.
     */
    private void updateProgressForMessage(PubDef.GwMessage msg) {
        messageDone++;
        pageSize += msg.count;
        updateProgress(messageDone, msg.bizId, StringUtil.getLong(msg.time, System.currentTimeMillis()));
    }

    /**
     * Handles one pushed message. Type 3 delivers a configuration task package, and dczf-assign
     * messages for business "6" deliver a task database. Both take the file name after the last
     * separator of message.data and download into TEMP_PATH on a worker thread, then broadcast so
     * task lists and layers refresh.
     */
    private void handleMessage2(final PubDef.GwMessage message, final Context context) {
        if (message.type == 3) {
            //有新工程下来需要更新按钮
            final GwMassageDetail gwMassageDetail = JSON.parseObject(message.userData, GwMassageDetail.class);
            String bizId = "";
            String designId = "";
            if (gwMassageDetail != null) {
                bizId = gwMassageDetail.getTaskBizName();
                designId = gwMassageDetail.getDataIds() == null ? "" : TextUtils.join(",", gwMassageDetail.getDataIds());
            }
            //接收到设计下传消息，下载jar包机型处理
            final String tempPath = SurveyApp.TEMP_PATH;
            String fileName = null;

            if (!TextUtils.isEmpty(message.data)) {
                // For example, data "tasks/2/pkg.zip" gives "pkg.zip". Data without a separator
                // gives no file name, and the message is ignored.
                int index = message.data.lastIndexOf(File.separator);
                if (index != -1) {
                    fileName = message.data.substring(index + File.separator.length());
                }
            }


            if (!TextUtils.isEmpty(fileName)) {
                FileUtil.mkDirs(tempPath);

                // Any file already present with that name is deleted before downloading.
                final File file = new File(tempPath, fileName);
                //如果文件存在，先删除文件
                if (file.exists()) {
                    file.delete();
                }

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // getObsUrl may return an empty key; message.data is then used directly as
                        // the download key.
                        String obsKey = surveyApp.getSurveyLogic().getObsUrl(message.data, errorBuffer);
                        if (TextUtils.isEmpty(obsKey)) {
                            obsKey = message.data;
                        }
                        boolean result = surveyApp.getSurveyLogic().downloadSamllFile(file, errorBuffer, obsKey);
                        if (result) {
                            // A parse failure returns before the UI step. No broadcast is sent and
                            // the message is not marked handled.
                            try {//配置jar
                                ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action,
                                        file.getAbsolutePath());

                                UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorBuffer.append(e.getMessage());
                                return;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Broadcasts only if the parsed package registered a lower config
                                // task for this business. An unset SP_BIZ_SETTING entry, read as
                                // the default -9, is first set to 999.
                                if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(message.bizId) != null) {
                                    int taskInx = (int) SharedPrefrencesUtil.getData(MainActivity.this.context,
                                            "SP_BIZ_SETTING",
                                            message.bizId, -9);
                                    if(taskInx == -9){
                                        SharedPrefrencesUtil.saveData(MainActivity.this.context,
                                                "SP_BIZ_SETTING", message.bizId, 999);
                                    }
                                    MainActivity.this.sendBroadcast(new Intent("new.msg.config"));

                                    Intent intent = new Intent("task.change");
                                    intent.putExtra("isAdd", true);
                                    intent.putExtra("bizid", message.bizId);
                                    MainActivity.this.context.sendBroadcast(intent);
                                }
                            }
                        });
                        return;
                    }
                });
            }
        } else if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue() && "6".equals(message.bizId)) {
            //接收到新下发的管家任务，通知小红点显示
            final String tempPath = SurveyApp.TEMP_PATH;

            String fileName = null;

            if (!TextUtils.isEmpty(message.data)) {
                int index = message.data.lastIndexOf(File.separator);
                if (index != -1) {
                    fileName = message.data.substring(index + File.separator.length());
                }
            }


            if (!TextUtils.isEmpty(fileName)) {
                FileUtil.mkDirs(tempPath);

                final File file = new File(tempPath, fileName);
                //如果文件存在，先删除文件
                if (file.exists()) {
                    file.delete();
                }

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String obsKey = surveyApp.getSurveyLogic().getObsUrl(message.data, errorBuffer);
                        if (TextUtils.isEmpty(obsKey)) {
                            obsKey = message.data;
                        }
                        boolean result = surveyApp.getSurveyLogic().downloadSamllFile(file, errorBuffer, obsKey);
                        if (result) {
                            // 获取下发的管家任务
                            List<String> dczfXcids = new ArrayList<>();
                            List<String> dczfXclxs = new ArrayList<>();
                            List<Gallery> saveGalleryList = new ArrayList<>();

                            // importDczfTask fills the type and id lists. task.change is sent only
                            // when the import succeeded and produced at least one of them, but
                            // once downloaded the message is marked handled whatever the import
                            // result.
                            boolean res = GalleryDao.getInstance(MainActivity.this.context).importDczfTask(file.getAbsolutePath(), null, dczfXclxs,
                                    dczfXcids, saveGalleryList, errorBuffer);
                            UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id,
                                    true, errorBuffer);

                            if (res && (CollectionUtil.isNotEmpty(dczfXcids) || CollectionUtil.isNotEmpty(dczfXclxs))) {
                                Intent intent = new Intent("task.change");
                                intent.putExtra("isAdd", true);
                                intent.putStringArrayListExtra("taskIds", (ArrayList<String>) dczfXcids);
                                intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) dczfXclxs);
                                intent.putExtra("bizid", message.bizId);
                                MainActivity.this.context.sendBroadcast(intent);
                            }

                        }
                        // new.msg.dczf is sent whether or not the download worked.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.sendBroadcast(new Intent("new.msg.dczf"));
                            }
                        });
                        return;
                    }
                });
            }
        }
    }

    /**
     * 记录任务加载时间
     */
    private void recordTaskLoad(final String bizId, final long loadTime) {
        // Runs on the thread that finished the last message of a batch. It saves a load record for
        // the business, and business "6" also updates its stored load time.
        TaskLoadRecord taskLoadRecord = new TaskLoadRecord();
        taskLoadRecord.setBizId(bizId);
        taskLoadRecord.setTime(loadTime);
        GalleryDao.getInstance(context).saveTaskLoadRecord(taskLoadRecord, errorBuffer);
        if ("6".equals(bizId)) {
            GalleryDao.getInstance(context).updateBizLoadTime(bizId, taskLoadRecord.getTime(), errorBuffer);
        }

        int taskInx = (int) SharedPrefrencesUtil.getData(context,
                "SP_BIZ_SETTING", bizId, -9);
        if(taskInx == -9){
            SharedPrefrencesUtil.saveData(context,
                    "SP_BIZ_SETTING", bizId, 999);
        }
        // Any SP_BIZ_SETTING default for bizId is written before initBizSettings runs.
        initBizSettings();

        Intent taskChangeIntent = new Intent("task.change");
        taskChangeIntent.putExtra("bizid", bizId);
        context.sendBroadcast(taskChangeIntent);

        // failLog is shown and cleared on the UI thread, so one toast sums up the failures of the
        // whole batch.
        if (failLog.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(context, "数据同步失败：" + failLog.toString());
                    failLog.setLength(0);
                }
            });
        }
    }

    /**
     * Asks the user to fill in a missing name or phone. "立即补充" opens ChangeInfoDialog for just the
     * empty fields; "退出" finishes and opens LoginActivity. Cancel and outside touches are blocked.
     */
    private void showIncompleteInfoDialog(String rname, String rphone) {
        changePasswordDialog = new MessageDialog2(context, null, "您的信息不完善，\n请立即补充完整！",
                2);
        changePasswordDialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                ChangeInfoDialog changeInfoDialog = new ChangeInfoDialog(context, surveyApp,
                        TextUtils.isEmpty(rname), TextUtils.isEmpty(rphone));
                changeInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        //隐藏软键盘
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow()
                                .getDecorView().getWindowToken(), 0);
                        // Login is reset to offline and the guard cleared, so autoLogin runs a
                        // fresh login with the updated details.
                        loginInProgress = false;
                        surveyApp.setOnlineLogin(false);
                        autoLogin();
                    }
                });
                changeInfoDialog.setWidthRatio(0.85);
                changeInfoDialog.show();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
                finish();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        changePasswordDialog.setCancelable(false);
        changePasswordDialog.setCanceledOnTouchOutside(false);
        changePasswordDialog.setButtonTexts("退出", "立即补充");
        changePasswordDialog.show();
        changePasswordDialog.setSize(0.89, 0.24);
    }

    /**
     * Sorts the messages by time, oldest first (times that do not parse count as 0), and sums
     * their record counts into pageIndex2. Above surveyApp.autoLoadNum the panel is used and
     * handleMessages starts from the UI thread; otherwise it runs without the panel from the
     * calling thread. For example, counts 200 and 300 with autoLoadNum 400 give 500 and the panel.
     */
    private void loadMessages(final List<PubDef.GwMessage> messages) {
        // 根据时间升序
        Collections.sort(messages, new Comparator() {
            // Collections.sort is stable, so messages with equal times keep their original order.
            public int compareMessages(PubDef.GwMessage msg1, PubDef.GwMessage msg2) {
                long msgTime1 = StringUtil.getLong(msg1.time, 0L);
                long msgTime2 = StringUtil.getLong(msg2.time, 0L);
                if (msgTime1 > msgTime2) {
                    return 1;
                } else if (msgTime1 < msgTime2) {
                    return -1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(Object o1, Object o2) {
                PubDef.GwMessage p1 = (PubDef.GwMessage) o1;
                PubDef.GwMessage p2 = (PubDef.GwMessage) o2;
                return compareMessages(p1, p2);
            }
        });

        // The total is reset before summing because the field is shared across batches.
        pageIndex2 = 0;
        for (PubDef.GwMessage message : messages) {
            pageIndex2 += message.count;
        }
        if (pageIndex2 > surveyApp.autoLoadNum) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    needsRefresh = true;
                    handleMessages(messages, true);

                }
            });
        } else {
            needsRefresh = false;
            handleMessages(messages, true);
        }
    }

    /**
     * A local request still analysing that is missing from the server's list is failed (state 3)
     * once 5 minutes have passed since its request time; a request made 6 minutes ago and absent
     * on the server qualifies. Only failed top-level requests (parentId "-1") trigger the dialog
     * and cloud.result.none. Times that do not parse are logged and skipped.
     */
    private void markTimedOutServices(List<CloudService> localLoading, List<CloudService> analyzingOriginal) {
        List<String> ids = new ArrayList<>();
        //错误云服务
        for (CloudService loadingService : localLoading) {
            boolean analyzing = false;
            for (CloudService service : analyzingOriginal) {
                if (null != loadingService.id && null != service.id &&
                        loadingService.id.equals(service.id)) {
                    analyzing = true;
                    break;
                }
            }
            if (!analyzing) {
                try {
                    Date requestDate = Constant.SDF_REQUESTTIME_DB.parse(loadingService.requestTime);
                    if (null != requestDate && System.currentTimeMillis() - requestDate.getTime() >= 5 * 60 * 1000) {//5分钟
                        loadingService.state = 3;
                        boolean result = CloudDbManager.getInstance(context)
                                .updateCloudAnalyzeState(loadingService, errorBuffer);
                        if (!result) {
                            Log.e("haha", "run: " + errorBuffer);
                        }
                        if (null != loadingService.parentId && loadingService.parentId.equals("-1")) {
                            ids.add(loadingService.id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (CollectionUtil.isNotEmpty(ids)) {
            showErrorDialog();
            Intent noResultIntent = new Intent("cloud.result.none");
            noResultIntent.putStringArrayListExtra("ids", (ArrayList<String>) ids);
            sendBroadcast(noResultIntent);
        }
    }

	Runnable pendingAction;
	Runnable pendingRefresh;

	/**
	 * 处理消息列表
	 */
	private void handleMessages(final List<PubDef.GwMessage> dataList, final boolean needConver)
	{
		// The panel is shown only when needsRefresh is set, so this part must run on the UI thread
		// in that case; loadMessages arranges that.
		if (needsRefresh)
		{
			if (detailPanel == null)
			{
				detailPanel = new DataExportDialog(context);
			}
			detailPanel.setDetailVisible(false);
			detailPanel.setUploading(false);
			detailPanel.setCancelable(false);
			detailPanel.setCanceledOnTouchOutside(false);
			// Batches above 1000 records get the longer-wait text.
			if (pageIndex2 > 1000)
			{
				detailPanel.setDescription("任务同步数据较大，请耐心等待...");
			} else
			{
				detailPanel.setDescription("任务数据正在同步，请等待...");
			}
			if (!detailPanel.isShowing())
			{
				detailPanel.show();
			}
			if (pageIndex2 > 1000)
			{
				detailPanel.setDescription("任务同步数据较大，请耐心等待...");
			} else
			{
				detailPanel.setDescription("任务数据正在同步，请等待...");
			}
			detailPanel.setCancelVisible(false);
			// Progress starts at 0 of 100 until the first message is counted and updateProgress
			// switches to record counts.
			detailPanel.updateProgress(0, 100);
		}

		// failLog is cleared on the calling thread before the worker starts, so errors from an
		// earlier batch are not repeated.
		failLog.setLength(0);

		ThreadUtil.runOnSubThreadC(new Runnable()
		{
			@Override
			public void run()
			{
				// Counters are reset on the worker before processing. An empty batch only closes
				// the panel, and updateProgress and recordTaskLoad are not called.
				messageTotal = dataList.size();
				messageDone = 0;
				pageSize = 0;
				if (messageTotal == 0)
				{
					if (needsRefresh)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (detailPanel != null && detailPanel.isShowing())
								{
									detailPanel.dismiss();
								}
							}
						});
					}
				} else
				{
					for (final PubDef.GwMessage message : dataList)
					{
						// Review messages are only marked handled, then counted as done
						// through updateProgressForMessage.
						if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVIEW.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_ZYQ_REVIEW.intValue())// 审核类消息
						{
							//只需要把 该消息标记为已读 不需要刷新状态
							UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);
							MainActivity.this.updateProgressForMessage(message);
						} else if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue())// 撤销类消息 包括撤销任务 撤销任务项 撤销数据
						{
							UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

							// Business "6" revocations carry comma-separated web ids, and
							// duplicates are dropped before the delete: "a,b,a" gives [a, b].
							if ("6".equals(message.bizId))
							{
								List<String> ids = new ArrayList<>();
								if (!TextUtils.isEmpty(message.data))
								{
									String temp[] = message.data.split(",");
									if (null != temp && temp.length > 0)
									{
										for (int i = 0; i < temp.length; i++)
										{
											if (!ids.contains(temp[i]))
											{
												ids.add(temp[i]);
											}
										}

									}
								}

								boolean delSuccess = GalleryDao.getInstance(MainActivity.this.context).deleteDczfWebInfo(ids, errorBuffer);
								if (!delSuccess)
								{
									failLog.append(errorBuffer);
								}

								MainActivity.this.updateProgressForMessage(message);

							} else if ("7".equals(message.bizId))
							{
								// Business "7" revocations remove each listed project with its
								// spots and then its task spot rows, appending any error to
								// failLog.
								List<String> ids = new ArrayList<>();
								if (!TextUtils.isEmpty(message.data))
								{
									String temp[] = message.data.split(",");
									if (null != temp && temp.length > 0)
									{
										for (int i = 0; i < temp.length; i++)
										{
											if (!ids.contains(temp[i]))
											{
												ids.add(temp[i]);
											}
										}

									}
								}

								for (String id : ids)
								{
									boolean delSuccess = GalleryDao.getInstance(MainActivity.this.context).delPrjAndTbById(id, "7", errorBuffer);
									if (!delSuccess)
									{
										failLog.append(errorBuffer);
									}

									delSuccess = GalleryDao.getInstance(MainActivity.this.context).deleteTaskTbById(id, "7", errorBuffer);
									if (!delSuccess)
									{
										failLog.append(errorBuffer);
									}
								}

								MainActivity.this.updateProgressForMessage(message);

							} else
							{

								// Any other business is a configuration task stored in its own
								// database file. A missing config entry, an empty path or a
								// missing file ends the handling of this message; an empty path
								// also drops the config entry.
								String taskId = message.bizId;

								LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskId);
								if (lownerConfigTask == null)
								{
									MainActivity.this.updateProgressForMessage(message);
									continue;
								}

								if (TextUtils.isEmpty(lownerConfigTask.locaDbpath))
								{
									// 删除掉信息
									AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(taskId);
									MainActivity.this.updateProgressForMessage(message);
									continue;
								}

								File dbFile = new File(lownerConfigTask.locaDbpath);
								if (!dbFile.exists())
								{
									MainActivity.this.updateProgressForMessage(message);
									continue;
								}
								// Mission deletion removes the rows and media with the listed f_id
								// values from the task's first configured table. If the detail
								// page of one of those spots is on top, it is closed on the UI
								// thread, while the rows are deleted straight away from this
								// worker.
								if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue())
								{

									ConfigTaskDao helper = new ConfigTaskHelper(lownerConfigTask.locaDbpath);

									List<ConfigTaskInfo> configInfos = helper.getConfigTaskInfos(ConfigTaskInfo.class);
									if (CollectionUtil.isEmpty(configInfos))
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}

									List<TaskField> taskFields = helper.getTaskFieldsByTableName(TaskField.class, configInfos.get(0).f_tablename);
									if (CollectionUtil.isEmpty(taskFields))
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}

									// The data manager works on the first configured table and its
									// field list; both must be non-empty to get here.
									ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(MainActivity.this.context, lownerConfigTask.locaDbpath, configInfos.get(0).f_tablename, taskFields);

									if (TextUtils.isEmpty(message.data))
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}
									String ids[] = message.data.split(",");
									if (null == ids || ids.length == 0)
									{
										MainActivity.this.updateProgressForMessage(message);
										continue;
									}

									for (int i = 0; i < ids.length; i++)
									{
										String id = ids[i];

										BaseLayout baseLayout = MainActivity.this.pageManager.getTopEntry();

										if (baseLayout instanceof ConfigTaskTubanDetailMgr)
										{
											final String mySelfId = ((ConfigTaskTubanDetailMgr) baseLayout).getTubanId();
											final String mySelfBizId = ((ConfigTaskTubanDetailMgr) baseLayout).getBizId();

											if (id.equals(mySelfId) && taskId.equals(mySelfBizId))
											{
												MainActivity.this.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														((ConfigTaskTubanDetailMgr) baseLayout).snapBackBtnClick();

														// The map returns only when the page stack is empty
														// and the map is the only remaining content view.
														if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
														{
															MainActivity.this.emptyView.setVisibility(View.VISIBLE);
															MainActivity.this.showDefaultLayers();
														}
													}
												});
											}

										} else if (baseLayout instanceof ConfigTaskTubanNewDetailMgr)
										{
											final String mySelfId = ((ConfigTaskTubanNewDetailMgr) baseLayout).getTubanId();
											final String mySelfBizId = ((ConfigTaskTubanNewDetailMgr) baseLayout).getBizId();

											if (id.equals(mySelfId) && taskId.equals(mySelfBizId))
											{
												MainActivity.this.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														((ConfigTaskTubanNewDetailMgr) baseLayout).snapBackBtnClick();

														if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
														{
															MainActivity.this.emptyView.setVisibility(View.VISIBLE);
															MainActivity.this.showDefaultLayers();
														}
													}
												});
											}
										}

										// 删除对应的任务图斑
										dataManager.deleteData(" f_id = ? ", new String[]{id});

										// 删除照片信息
										dataManager.deleteMedia(" f_galleryid = ? ", new String[]{id});
									}
								} else if (message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue())
								{
									// 撤消任务 需要删除配置表信息,删除任务数据库信息, 如果当前界面停留在该任务时 需要单独处理
									BaseLayout baseLayout = MainActivity.this.pageManager.getTopEntry();

									// If a spot detail page of this task is on top, it is closed,
									// followed by the list page of the same task when that is
									// revealed. The database file and config entry are deleted
									// right away, without waiting for that UI step.
									if (baseLayout instanceof ConfigTaskTubanDetailMgr || baseLayout instanceof ConfigTaskTubanNewDetailMgr)
									{
										String mySelfTaskBizId = null;
										if (baseLayout instanceof ConfigTaskTubanDetailMgr)
										{
											mySelfTaskBizId = ((ConfigTaskTubanDetailMgr) baseLayout).getBizId();
										} else
										{
											mySelfTaskBizId = ((ConfigTaskTubanNewDetailMgr) baseLayout).getBizId();
										}

										if (taskId.equals(mySelfTaskBizId))
										{
											final String temp = mySelfTaskBizId;
											MainActivity.this.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													if (baseLayout instanceof ConfigTaskTubanDetailMgr)
													{
														((ConfigTaskTubanDetailMgr) baseLayout).snapBackBtnClick();
													} else
													{
														((ConfigTaskTubanNewDetailMgr) baseLayout).snapBackBtnClick();
													}

													BaseLayout bassss = MainActivity.this.pageManager.getTopEntry();

													if (bassss instanceof ConfigTaskListMgr || bassss instanceof ConfigTaskAutoListMgr)
													{
														String innerTaskBizId = null;
														if (bassss instanceof ConfigTaskListMgr)
														{
															innerTaskBizId = ((ConfigTaskListMgr) bassss).getBizId();
														} else
														{
															innerTaskBizId = ((ConfigTaskAutoListMgr) bassss).getBizId();
														}

														if (temp.equals(innerTaskBizId))
														{
															bassss.backBtnClick();
															if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
															{
																MainActivity.this.emptyView.setVisibility(View.VISIBLE);
																MainActivity.this.showDefaultLayers();
															}
														}
													}

													if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
													{
														MainActivity.this.emptyView.setVisibility(View.VISIBLE);
														MainActivity.this.showDefaultLayers();
													}
												}
											});

										}

									} else if (baseLayout instanceof ConfigTaskListMgr || baseLayout instanceof ConfigTaskAutoListMgr)
									{

										String selfTaskBizId = null;
										if (baseLayout instanceof ConfigTaskListMgr)
										{
											selfTaskBizId = ((ConfigTaskListMgr) baseLayout).getBizId();
										} else
										{
											selfTaskBizId = ((ConfigTaskAutoListMgr) baseLayout).getBizId();
										}

										if (taskId.equals(selfTaskBizId))
										{
											// 需要做的是 直接弹出界面 返回首页即可
											MainActivity.this.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													baseLayout.backBtnClick();
													if (MainActivity.this.pageManager.getEntries().size() == 0 && MainActivity.this.contentViews.size() == 1)
													{
														MainActivity.this.emptyView.setVisibility(View.VISIBLE);
														MainActivity.this.showDefaultLayers();
													}
												}
											});
										}
									}

									// 删除对应的数据库信息
									dbFile.delete();

									// 删除信息
									AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(taskId);
								}

								// Revocations that reach the end of this branch are counted here.
								MainActivity.this.updateProgressForMessage(message);
							}

						} else if (message.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
								|| message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue())// 下发类消息
						{

							// 下载对应的文件
							String localFilePath = SurveyApp.TEMP_PATH;
							// Assign, add and update messages download the file named after the
							// last separator of message.data into TEMP_PATH. A message without a
							// file name is counted and skipped.
							String fileName = null;

							if (!TextUtils.isEmpty(message.data))
							{
								int index = message.data.lastIndexOf(File.separator);
								if (index != -1)
								{
									fileName = message.data.substring(index + File.separator.length());
								}
							}

							if (TextUtils.isEmpty(fileName))
							{
								MainActivity.this.updateProgressForMessage(message);
								continue;
							}

							FileUtil.mkDirs(localFilePath);

							final File downFile = new File(localFilePath, fileName);
							if (downFile.exists())
							{
								downFile.delete();
							}

							// The download reports through DownloadCallback. The import runs in
							// onComplete, while onError and onCancel still count the message so
							// the batch can finish.
							Log.i("message", "download-start: " + DateUtil.getCurrentTime());
							// 下载文件
							FileDownloader.getInstance().download(message.data, localFilePath, fileName, new DownloadCallback()
							{
								@Override
								public void onComplete()
								{
									Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
									// 更新数据
									if ("6".equals(message.bizId))
									{

										// Businesses "6", "-7" and "7" each import their
										// downloaded database through GalleryDao. The message is
										// marked handled even when the import fails, with the
										// error kept in failLog.
										ArrayList<String> usedIds = new ArrayList<>();
										ArrayList<String> notUsedIds = new ArrayList<>();
										ArrayList<Gallery> localDatas = new ArrayList<>();

										boolean succ = GalleryDao.getInstance(MainActivity.this.context).importDczfTask(downFile.getAbsolutePath(), null, usedIds, notUsedIds, localDatas, errorBuffer);
										if (!succ)
										{
											failLog.append(errorBuffer);
										}

										UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

										MainActivity.this.updateProgressForMessage(message);

									} else if ("-7".equals(message.bizId))
									{
										ArrayList<String> usedIds = new ArrayList<>();
										ArrayList<String> notUsedIds = new ArrayList<>();
										ArrayList<Gallery> localDatas = new ArrayList<>();

										boolean succ = GalleryDao.getInstance(MainActivity.this.context).importLzgdDb(downFile.getAbsolutePath(), null, usedIds, notUsedIds, localDatas, errorBuffer);
										if (!succ)
										{
											failLog.append(errorBuffer);
										}

										UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

										MainActivity.this.updateProgressForMessage(message);

									} else if ("7".equals(message.bizId))
									{
										ArrayList<String> usedIds = new ArrayList<>();
										ArrayList<String> notUsedIds = new ArrayList<>();
										ArrayList<Gallery> localDatas = new ArrayList<>();

										boolean succ = GalleryDao.getInstance(MainActivity.this.context).importJflzTask(downFile.getAbsolutePath(), null, usedIds, notUsedIds, localDatas, errorBuffer);
										if (!succ)
										{
											failLog.append(errorBuffer);
										}

										UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);

										MainActivity.this.updateProgressForMessage(message);

									} else
									{
										boolean success = false;

										try
										{
											Log.i("message", "insert-start: " + DateUtil.getCurrentTime());
											// The table structure is parsed again unless the
											// message is an update with isUpdate true, taskMode 1
											// and action ACTION_UPDATE; only that combination
											// keeps the existing structure.
											boolean parseTableStruct = true; // 表结构是否发生了变化
											if (!message.isUpdate || message.taskMode != 1
													|| message.action != PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue())
											{
												parseTableStruct = true;
											} else
											{
												parseTableStruct = false;
											}
											// 开始解析数据
											ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, parseTableStruct, downFile.getAbsolutePath());
											Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());
											UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);
											success = true;

										} catch (Exception e)
										{
											e.printStackTrace();
											errorBuffer.append(e.getMessage());
										}

										// Success and failure both count the message; failure also
										// appends the error to failLog for the final toast.
										if (success)
										{
											MainActivity.this.updateProgressForMessage(message);
										} else
										{
											// 记录失败消息
											failLog.append(errorBuffer);
											//更新消息的数量
											MainActivity.this.updateProgressForMessage(message);
										}
									}
								}

								@Override
								public void onProgress(int progress, long max, long done)
								{

									// For messages over 1000 records the panel is refreshed at
									// most every 2 s with an estimate of pageSize plus 90% of the
									// message's share of progress. For example, pageSize 500,
									// progress 50 and count 1200 show 500 + 540 = 1040 of
									// pageIndex2.
									long nowTime = System.currentTimeMillis();
									// 数据量大时 每2秒刷新一次进度
									if (message.count > 1000 && (nowTime - lastProgressTime > 2000))
									{
										lastProgressTime = nowTime;
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												if (detailPanel != null && detailPanel.isShowing())
												{
													detailPanel.updateProgress(pageSize + (int) (progress * 0.01 * message.count * 0.9), pageIndex2);
												}
											}
										});
									}

								}

								@Override
								public void onError(Throwable t)
								{
									Log.i("message", "download-fail: " + DateUtil.getCurrentTime());
									// 下载文件失败
									MainActivity.this.updateProgressForMessage(message);
								}

								@Override
								public void onCancel()
								{
									MainActivity.this.updateProgressForMessage(message);
								}
							});

						} else
						{
							// Messages with any other action are counted as done without further
							// work.
							MainActivity.this.updateProgressForMessage(message);
						}
					}
				}
			}
		});
	}
    private ArrayList<String> stringList = new ArrayList<>();

    /**
     * Blocking dialog for a missing region database. bPath true means the server gave no download
     * URL; false means the download failed. The exit button clears the saved password and token,
     * finishes every activity and releases the databases, and any dismissal also finishes this
     * activity.
     */
    private void showRegionDataErrorDialog(boolean bPath) {
        String msg = bPath ? "区域数据路径为空"
                : "区域数据未加载成功，请在网络\n较好的条件下重试！";
        final MessageDialog2 dialog = new MessageDialog2(this.context,
                null, msg, 2);
        dialog.setButtonTexts(null, "退出");
        dialog.setListener(new MessageDialog2.OnMessageListener() {

            @Override
            public void onPositive(MessageDialog2 msgDialog) {
                dialog.dismiss();
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "user", 0).edit();
                // 清空密码
                editor.putString("password", "");
                editor.putString("login_token", "");
                editor.commit();
                ActivityCollector.finishAll();
                surveyApp.clearDbManager();
                MainActivity.this.finish();
            }

            @Override
            public void onNegative(MessageDialog2 msgDialog) {
                msgDialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.9, 0.23);
    }

    /**
     * Deletes the local media and then the chat record of the group whose id is in message.data;
     * the record is deleted only if the media delete reported success. Afterwards the open chat is
     * always asked to finish and the contacts list to refresh.
     */
    private void deleteChatAndNotify(PubDef.GwMessage gwMessage) {
        // 删除聊天记录和数据
        if (ChatDbManager.getInstance(context).deleteMediaLocalPath(
                gwMessage.data, errorBuffer)) {
            boolean isSuccess = ChatDbManager.getInstance(
                    context).deleteBasicByID(gwMessage.data, errorBuffer);
            if (!isSuccess) {

            }
        }
        // 通知关闭
        Intent intent = new Intent();
        intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
        intent.putExtra("chat_id", gwMessage.data);
        context.sendBroadcast(intent);
        // 刷新工作伙伴列表
        Intent intent_update = new Intent();
        intent_update.setAction("BROADCAST_NEW_GROUP");
        context.sendBroadcast(intent_update);
    }

    /**
     * The right button opens the reset-password screen and leaves this dialog up. The left clears
     * the saved password and returns to LoginActivity.
     */
    private void showChangePasswordDialog(String hint) {
        changePasswordDialog = new MessageDialog2(this.context,
                null, hint, 2);
        changePasswordDialog.setListener(new MessageDialog2.OnMessageListener() {

            @Override
            public void onPositive(MessageDialog2 dialog) {
                ForgetPasswordActivity.startResetPwd(context, false, true);
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
                MainActivity.this.finish();
                SharedPreferences.Editor editor = context
                        .getSharedPreferences("user", 0).edit();
                // 清空密码
                editor.putString("password", "");
                editor.commit();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        changePasswordDialog.setCancelable(false);
        changePasswordDialog.setCanceledOnTouchOutside(false);
        changePasswordDialog.setButtonTexts("退出", "修改密码");
        changePasswordDialog.show();
        changePasswordDialog.setSize(0.89, 0.24);
    }

    /**
     * Returns the start time for fetching a business's task messages: the oldest unhandled
     * message's time minus 1 ms; failing that, the newest handled message's time; failing that, 0.
     * For example, an oldest unhandled time of "5000" gives 4999, and a parsed time of 0 stays 0.
     */
    private long getTaskBizTime(String taskCode) {
        long time = 0L;
        final PubDef.GwMessage msg = new PubDef.GwMessage();

        UserDbManager.getInstance(
                context.getApplicationContext()).getOldestNotHandledTaskBizMessage(
                taskCode, msg, errorBuffer);
        if (TextUtils.isEmpty(msg.time)) {
            // 过滤取任务最大消息时间
            PubDef.GwMessage maxBizMsg = new PubDef.GwMessage();
            UserDbManager.getInstance(
                    context.getApplicationContext()).getLastHandledTaskBizMessage(
                    taskCode, maxBizMsg, errorBuffer);
            if (!TextUtils.isEmpty(maxBizMsg.time)) {
                time = StringUtil.getLong(maxBizMsg.time, 0L);
            }
        } else {
            time = StringUtil.getLong(msg.time, 0L);
            if (time != 0) {
                time -= 1;
            }
        }

        return time;
    }

    /**
     * Returns true when a blocking dialog was shown, which keeps onCreate from calling
     * initUserData. The cases are checked in order: initial password, pwd_out_of_date equal to 1,
     * then a missing phone or name. Only the first match shows a dialog.
     */
    private boolean checkPasswordState() {
        boolean showDialog = false;
        SharedPreferences sp = getSharedPreferences("user", 0);
        String password = sp.getString("password", "");
        int outOfDate = sp.getInt("pwd_out_of_date", 0);
        boolean isOutOfDate = outOfDate == 1;
        String phoneNum = sp.getString("phone_num", "");
        String rname = sp.getString("rname", "");

        // 密码为初始密码，密码过期，手机号或姓名为空的三种情况则修改密码
        if (Common.isInitialPassword(password) || isOutOfDate
                || TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(rname)) {
            showDialog = true;

            if (Common.isInitialPassword(password)) {
                showChangePasswordDialog("您的密码和初始密码一致，\n为了保障安全请立即修改密码！");
            } else if (isOutOfDate) {
                showChangePasswordDialog("您的密码已过期，请立即修改！");
            } else if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(rname)) {
                showIncompleteInfoDialog(rname, phoneNum);
            }
        }

        return showDialog;
    }

    /**
     * Starts the signed-in session; onCreate and initFileData both call it. The user id
     * (Common.SP_USERID when none is saved) and the user databases are set up first, because the
     * later steps read them.
     */
    private void initUserData() {
        String userId = (String) SharedPrefrencesUtil.getData(
                context, "user", "userId", "");
        if (TextUtils.isEmpty(userId)) {
            userId = Common.SP_USERID;
        }
        surveyApp.setUserID(userId);
        surveyApp.initDbManager(errorBuffer);

        // The server work starts 500 ms later through handler, after the rest of this method has
        // registered the receivers and set up the screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startBackgroundThreads();
                startMessageLooper();
                startRefreshLooper();
                loadServerConfigs();
                checkAndUpdateDb();
            }
        }, 500);

        boolean isGpsOpen = PhoneUtil.isGPSOpen(context);
        // Without GPS the activity finishes and opens the system location settings instead.
        if (!isGpsOpen) {
            ToastUtil.showMsg(this, "请手动打开GPS");
            MainActivity.this.finish();
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0x01);
        }

        boolean isMan = (boolean) SharedPrefrencesUtil.getData(
                context, "type", "man", false);
        int hasNewAnswer = (int) SharedPrefrencesUtil.getData(
                context, "user", "hasNewAnswer",0);

        // Users whose "man" flag is false and whose hasNewAnswer is 1 get a notice; its button
        // only closes it.
        if ((!isMan && hasNewAnswer == 1)) {
            DialogUtil.getMessageDialog(this,
                    "有专家回复了你的问题，是否立即查看？", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
        }

        promptUnsubmittedData();

        registerReceivers();

        registerActivityResultReceiver();

        syncInterestPoints();

        handleNotifyIntent(getIntent());

        // Message 16 starts locating 1 s later if fine location is granted.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                android.os.Message msg = handler.obtainMessage();
                msg.what = 16;
                handler.sendMessage(msg);
            }
        }, 1000);

        // A WKT shape in the launch intent starts a cloud query, just as CloudQueryReceiver does
        // for broadcasts.
        handleCloudShapeIntent();

        reportInventedLocation2();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncDeletedGallery();
            }
        }, 500);


    }

    /**
     * Passes the stored show_zcqy_smzq string to the map; it is empty when nothing is saved.
     */
    private void showZcqyState() {
        SharedPreferences sp = getSharedPreferences("user", 0);
        String showStr = sp.getString("show_zcqy_smzq", "");
        mapMgr.showZcqy(showStr);
    }

    /**
     * Writes -77 into SP_BIZ_SETTING for the fixed business ids listed here. The first time a user
     * id passes (invisible<userId> still 0) every entry is set; later only entries still at 999,
     * or unset, are changed.
     */
    private void initBizSettings() {
        String[] bizs = new String[]{
                "33472b7e-410e-426d-b09e-6ffa72257e35",
                "4dceed7b-e30d-4ac1-82f6-0375c93a5be9",
                "befb26a0-0128-4b23-9770-35d85d6e4a0d",
                "e8e8b6ec-f114-435c-b01c-8ccb562e08e8",
                "057091df-5c02-492f-bf4a-3d5a2095b51c",
                "337b96b6-65c6-4293-8954-0114f6433fd2",
                "7165c5ec-d7f7-4bcb-b25c-7c78204326c3"
        };

        // The per-user flag is read inside the loop but written only after it, so the first pass
        // changes every listed entry.
        for (String biz : bizs) {
            int flag = (int) SharedPrefrencesUtil.getData(context, "user", "invisible" + surveyApp.getUserID(), 0);
            if (flag == 0) {
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", biz, -77);
            }

            int cur = (int) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", biz, 999);
            if (cur == 999) {
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", biz, -77);
            }
        }
        SharedPrefrencesUtil.saveData(context, "user", "invisible" + surveyApp.getUserID(), 1);
    }


    /**
     * 设置一个空的 VmPolicy，不再检测 file:// URI 暴露
     */
    @TargetApi(18)
    private void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * On a new thread, if the saved isInventedLocation flag is set, sends a JSON record (username,
     * countyCode when known, current time, location name) to the server. The flag is cleared only
     * after success, so a failed report is retried on the next start.
     */
    private void reportInventedLocation2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences(
                        "user", 0);
                boolean isInventedLocation = sp.getBoolean(
                        "isInventedLocation", false);
                String strInfo = "";
                if (isInventedLocation) {
                    org.json.JSONObject obj = new org.json.JSONObject();
                    try {
                        obj.put("username", sp.getString("username", ""));
                        if (surveyApp.getCurAreaEntity() != null) {
                            obj.put("countyCode", surveyApp.getCurAreaEntity().countyCode);
                        }
                        obj.put("time", System.currentTimeMillis());
                        obj.put("InventedLocationName", sp.getString("InventedLocationname", ""));
                        strInfo = obj.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean bSuccess = surveyApp.getSurveyLogic().reportInventedLocation(
                            1, strInfo, errorBuffer);
                    if (bSuccess) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isInventedLocation", false);
                        editor.commit();
                    }
                    Log.i("test", "reportInventedLocation::" + errorBuffer.toString());
                }
            }
        }).start();
    }
    /**
     * 根据版本更新区域数据
     */
    private void updateRegionData() {
        final File dbFile = new File(SurveyApp.REGION_DB_PATH);
        final File infoFile = new File(SurveyApp.REGION_INFO_PATH);
        String ver = versionEntity.version;
        boolean bDown = false;
        // Downloads when the local region database is missing, or when the server version is
        // numerically higher than the first line of the info file. For example, server "2.1"
        // against local "2.0" downloads and "2.0" against "2.0" does not; values that do not parse
        // count as 0.
        if (!dbFile.exists()) {
            bDown = true;
        } else {
            String cur = RegionDatabase.readFirstLine(infoFile);
            double verValue = StringUtil.getDouble(ver, 0);
            double curValue = StringUtil.getDouble(cur, 0);
            if (verValue > curValue) {
                bDown = true;
            }
        }

        if (bDown) {
            final String url = versionEntity.url;
            // Without a URL nothing is downloaded. The error dialog appears only if no database
            // exists at all.
            if (TextUtils.isEmpty(url)) {
                if (!dbFile.exists()) {
                    RegionDatabase.writeStringToFile("", infoFile);
                    showRegionDataErrorDialog(true);
                }
                return;
            }

            final String v = ver;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String f = null;
                    // URLs matching the OBS checks are resolved through getObsUrl first, falling
                    // back to the raw URL.
                    if (url.contains("obs") || url.contains("myhwclouds.com")) {
                        f = surveyApp.getSurveyLogic().getObsUrl(url, errorBuffer);
                    }
                    String inUrl = TextUtils.isEmpty(f) ? url : f;
                    boolean bSuccess = RegionDatabase.downloadRegionDb(null, inUrl, errorBuffer);
                    if (!bSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!dbFile.exists()) {
                                    RegionDatabase.writeStringToFile("", infoFile);
                                    showRegionDataErrorDialog(false);
                                }
                            }
                        });
                    } else {
                        // The version is written to the info file only after success, and the
                        // database is then reopened from REGION_DB_PATH.
                        RegionDatabase.writeStringToFile(v, infoFile);
                        RegionDatabase.getInstance(context).reopenDatabase(SurveyApp.REGION_DB_PATH, errorBuffer);
                    }
                }
            }).start();
        }
    }

    /**
     * Reads cloud_shape_wkt from the launch intent. Only an online login may start the query;
     * offline, a toast explains why.
     */
    private void handleCloudShapeIntent() {
        // 处理云查询请求
        Intent intent = getIntent();
        if (intent != null) {
            String wkt = intent.getStringExtra("cloud_shape_wkt");
            if (wkt != null) {
                if (surveyApp.isOnlineLogin()) {
                    mapMgr.addNewCloudQuery(wkt);
                } else {
                    ToastUtil.showMsg(this.context, "离线登录状态，无法新增云查询请求！");
                }
            }
        }
    }

    @Permission(requestCode = 233, value = "android.permission.ACCESS_FINE_LOCATION")
    public void requestFineLocation() {
        try {
            JoinPoint point = Factory.makeJP(locationPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] state = {this, point};
            ProceedingJoinPoint closurePoint = new MainActivityAdviceClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = MainActivity.permissionAnnotation;
            if (annotation == null) {
                annotation = MainActivity.class.getDeclaredMethod("requestFineLocation").getAnnotation(Permission.class);
                MainActivity.permissionAnnotation = annotation;
            }
            aspect.aroundPermission(closurePoint, (Permission) annotation);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // 拍照权限未授予时提示，否则继续申请麦克风权限
    static final void handleCameraPermission(MainActivity activity, JoinPoint point)
            throws IllegalAccessException, NoSuchMethodException {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "请在设置中打开拍照权限，否则部分功能无法使用！",
                    Toast.LENGTH_SHORT).show();
        } else {
            activity.c();
        }
    }

    // 麦克风权限未授予时提示
    static final void handleRecordAudioPermission(MainActivity activity, JoinPoint point) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO")
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "请在设置中打开麦克风权限，否则部分功能无法使用！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point for pages that need new task messages of one business. It runs
     * requestTaskMessages on a worker thread when online, connected and taskId is not empty.
     */
    public void syncTaskMessages(final String taskId) {
        if (surveyApp.isOnlineLogin()) {
            if (ConnectUtil.isNetworkConnected(context)
                    && !TextUtils.isEmpty(taskId)) {
                ThreadUtil.runOnSubThreadC(new Runnable() {

                    @Override
                    public void run() {
                        requestTaskMessages(taskId);
                    }
                });
            }
        }
    }
    // 权限切面所需的连接点及注解缓存
    private static final JoinPoint.StaticPart cameraStaticPart = null;
    private static final JoinPoint.StaticPart audioStaticPart = null;
    private static Annotation audioAnnotation;

    public MapMgr getMapMgr() {
        return mapMgr;
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Returns null before the map view exists.
     */
    public Projection getBaseProjection2() {
        if (mapView != null)
            return this.mapView.getOptions().getBaseProjection();
        return null;
    }

    /**
     * Returns 1 before mapMgr exists.
     */
    public int getMapType() {
        return mapMgr != null ? mapMgr.getCurMapType() : 1;
    }


    // 禁止调整系统字体大小
    @Override
    public Resources getResources() {
        // A fresh default Configuration, with fontScale 1, is applied to the resources on every
        // call, so text sizes ignore the system font setting.
        Resources res = super.getResources();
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

    /**
     * Turns on every layer flag; pages call it when they hand the screen back to the map.
     */
    public void showDefaultLayers() {
        showMapLayers(true, true, true, true, true, true, true,true,true,true);
    }

    /**
     * 界面显示或返回后，隐藏界面切换时覆盖在内容上的过渡层
     */
    public void hideOverlay() {
        if (screenTransition != null) {
            screenTransition.setVisibility(View.GONE);
        }
    }

    /**
     * 回到主地图：显示地图界面和默认图层
     */
    public void restoreMainView() {
        emptyView.setVisibility(View.VISIBLE);
        showDefaultLayers();
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    // 经权限切面检查相机权限后执行
    @Permission(requestCode = 123, value = "android.permission.CAMERA")
    public void b() throws IllegalAccessException, NoSuchMethodException {
        // Same pattern as requestFineLocation with request code 123: builds a join point and
        // passes it, with the cached @Permission annotation, to PermissionAspect. Reflection
        // exceptions are declared rather than wrapped.
        JoinPoint point = Factory.makeJP(cameraStaticPart, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new MainActivityAdviceClosureB(args).linkClosureAndJoinPoint(69648);
        Annotation annotation = MainActivity.cameraAnnotation;
        if (annotation == null) {
            annotation = MainActivity.class.getDeclaredMethod("b").getAnnotation(Permission.class);
            MainActivity.cameraAnnotation = annotation;
        }
        aspect.aProceedingJoinPoint(proceedingPoint, (Permission) annotation);
    }

    // 经权限切面检查录音权限后执行
    @Permission(requestCode = 122, value = "android.permission.RECORD_AUDIO")
    public void c() throws IllegalAccessException, NoSuchMethodException {
        // Same as b() for the audio permission with request code 122; handleCameraPermission calls
        // c() once the camera is granted.
        JoinPoint point = Factory.makeJP(audioStaticPart, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new MainActivityAdviceClosureC(args).linkClosureAndJoinPoint(69648);
        Annotation annotation = MainActivity.audioAnnotation;
        if (annotation == null) {
            annotation = MainActivity.class.getDeclaredMethod("c").getAnnotation(Permission.class);
            MainActivity.audioAnnotation = annotation;
        }
        aspect.aProceedingJoinPoint(proceedingPoint, (Permission) annotation);
    }

    // 按业务id及时间获取任务消息，保存后加载
    public void requestTaskMessages(String bizId) {
        ArrayList<PubDef.GwMessage> list = new ArrayList<>();
        long bizTime = getTaskBizTime(bizId);
        // Fetches from getTaskBizTime's time. Messages are loaded only after a non-empty list has
        // been fetched and saved.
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
        // The map container is always made visible. Callers pass all false before showing a
        // full-screen page over it.
        emptyView.setVisibility(View.VISIBLE);
        if(mapMgr != null)
            mapMgr.showMap(bLoc, bVec, bImg, bTerrain, bRegion, bCurPos, bLabel,bOwner,bMxlz,bCctv);
    }

    /**
     * MapMgr listener callbacks open a page on top of the map. The snapshot and task pages clear
     * the map layers first.
     */
    @Override
    public void hideMapShowCloud() {
        pageManager.getCloudServices().showLayout();
    }

    @Override
    public void hideMapShowIntelligentSurvey() {
        showMapLayers(false, false, false, false, false, false, false,false,false,false);
        pageManager.getQuickSnap().showLayout();
    }

    @Override
    public void hideMapShowPlatform() {
        pageManager.getPlatformMgr().showLayout();
    }

    @Override
    public void hideMapShowTask() {
        showMapLayers(false, false, false, false, false, false, false,false,false,false);
        pageManager.getDailyTaskList().showLayout();
        // Stores 7 in SP_LAST_MGR so that onCreate reopens the task page when the login page
        // setting is 5.
        SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 7);
    }

    @Override
    public void hideMapShowUser() {
        pageManager.getUserMgr().showLayout();
    }


    @Override
    public void initFileData() {
        // Called by MapMgr; runs the same session start that onCreate runs when no password dialog
        // is needed.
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
    private LocationOverlay locationOverlay;
    private int pendingRequest;
    Runnable taskRunnable;
    Runnable postRunnable;
    Runnable delayedRunnable;
    Runnable timerRunnable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches results of screens started from here or relayed by ActivityResultReceiver.
        // The map sensor is re-attached to the location service on every result before the request
        // code is checked.
        surveyApp.getLocationService().setOrientation(mapMgr.getSensor());
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {//切换地区回来
                int tag = data.getIntExtra("fromTag", 0);
                final PubDef.AreaEntity areaEntity = (PubDef.AreaEntity) data.getSerializableExtra("area");
                // For an area switch, the same county changes nothing. Otherwise switchArea runs
                // 100 ms later on the main thread behind a progress dialog, and message 3 closes
                // that dialog.
                if (tag == SwitchAreaActivity.FROM_OTHER)
                {
                    if (areaEntity.countyCode.equals(surveyApp.getCurAreaEntity().countyCode)) {
                        //地区不变
                    } else {
                        progressDialog.setTitle("正在进入" + areaEntity.countyName);
                        progressDialog.show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {  //这里把耗时做的事写里面
                                autoLogin = surveyApp.switchArea(areaEntity, errorBuffer);
                                if (autoLogin) {
                                }
                                handler.sendEmptyMessage(3);
                            }
                        }, 100);
                    }
                } else if (tag == SwitchAreaActivity.FROM_EXPORT) {

                }
            } else if (requestCode == 12) {
                // Export results carry the task code and name; the outdoor task page starts the
                // export.
                Task task = new Task();
                task.setCode(data.getStringExtra("taskcode"));
                task.setName(data.getStringExtra("taskname"));
                pageManager.getOutdoorTask().startExport(task);
            } else if (requestCode == 1) {
            } else if (requestCode == 21 ||
                    requestCode == 22 ||
                    requestCode == 23 ||
                    requestCode == 24 ||
                    requestCode == 25
            ) {
                // Requests 21 to 25 belong to the mission detail page, which handles its own
                // results.
                pageManager.getMissionDetail().handleActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 71) {
                // A new gallery from the snapshot screen needs from_tag 1, isAdd and
                // is_show_gallery_detail. If the stored gallery already has a shape it opens
                // directly; otherwise a name is looked up for the current location before the
                // gallery is saved and opened.
                int tag = data.getIntExtra("from_tag", 0);
                if (tag != 1)
                    return;
                boolean add = data.getBooleanExtra("isAdd", false);
                if (!add)
                    return;
                //增加相册后 手动显示打开插入的相册
                final boolean isShowDetail = data.getBooleanExtra("is_show_gallery_detail", false);
                if (!isShowDetail)
                    return;
                final String galleyId = data.getStringExtra("gallery_id");
                if (TextUtils.isEmpty(galleyId) || galleyId.equals(""))
                    return;
                Gallery gallery = new Gallery();
                gallery.setId(galleyId);
                if (GalleryDao.getInstance(context).fillGalleryFromDb(gallery, errorBuffer)) {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        showMapLayers(false, false, false, false, false, false, false, false, false, false);
                        pageManager.getSnapDetail().showLayout(gallery, true, false, false, false, null, null, null);
                        return;
                    }
                }
                locationOverlay = surveyApp.getMyLocationOverlay();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.show();
                Disposable rxDisposeable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        StringBuffer name = new StringBuffer();
                        if (GalleryDao.getInstance(context).getGalleryName(surveyApp, locationOverlay.getGeoPoint().getLongitudeE6() / 1E6, locationOverlay.getGeoPoint().getLatitudeE6() / 1E6, name, errorBuffer)) {
                            emitter.onNext(name.toString());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable(errorBuffer.toString()));
                        }
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String name) throws Exception {
                                Gallery gallery1 = new Gallery();
                                gallery1.setId(galleyId);
                                gallery1.setLon(locationOverlay.getGeoPoint().getLongitudeE6() / 1E6);
                                gallery1.setLat(locationOverlay.getGeoPoint().getLatitudeE6() / 1E6);
                                gallery1.setName(name);
                                gallery1.setCreatTime(System.currentTimeMillis() + "");
                                int galleryNums = GalleryDao.getInstance(context).getGallerySize(errorBuffer);
                                if (galleryNums == -1) {
                                    ToastUtil.showMsgInCenterLong(context, "getGallerySize获取随手拍数目出错：" + String.valueOf(errorBuffer));
                                } else {
                                    // Numbers are padded to two digits: 7 gives "07号" and 12 gives
                                    // "12号". A count of -1 means the lookup failed, so no number
                                    // is set.
                                    String galleryName = (galleryNums < 10) ? "0" + galleryNums + "号" : galleryNums + "号";
                                    gallery1.setGalleryName(galleryName);
                                }
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (!GalleryDao.getInstance(context).saveOrUpdateGallery(gallery1, true, errorBuffer)) {
                                    Toast.makeText(context, "strErr:" + String.valueOf(errorBuffer), Toast.LENGTH_SHORT).show();
                                }

                                if (isShowDetail) {
                                    showMapLayers(false, false, false, false, false, false, false, false, false, false);
                                    pageManager.getSnapDetail().showLayout(gallery1, true, false, false, false, null, null, null);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                disposables.add(rxDisposeable);
            } else if (requestCode == 13) {
                if (pageManager.getQuickSnap().isLayoutInStack()) {
                    pageManager.getQuickSnap().refrashDatas();
                }
            } else if (requestCode == 14) {
                if (pageManager.getDailyTaskTbList().isLayoutInStack()) {
                    pageManager.getDailyTaskTbList().refreshDatas();
                }
            } else if (requestCode == 6) {
                // Only an is_refresh extra set to true refreshes the message views.
                if (data != null && data.hasExtra("is_refresh") && data.getBooleanExtra("is_refresh", false)) {
                    if (mapMgr != null) {
                        mapMgr.refreshMsgView();
                    }
                    if (pageManager.getDailyTaskList().isLayoutInStack()) {
                        pageManager.getDailyTaskList().refreshMsgView();
                    }
                }
            } else if (requestCode == 15) {
                if (data != null) {
                    String codedContent = data.getStringExtra("codedContent");
                    // Scanned content is dispatched by prefix: login:, workGroup:, Tools: (JSON
                    // after the prefix), or anything else as a user to search for.
                    if (codedContent.startsWith("login:")) {//扫码登录
                        new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        disposables.add(Flowable.just(codedContent)
                                                .flatMap(new Function<String, Publisher<Boolean>>() {
                                                    @Override
                                                    public Publisher<Boolean> apply(String codedContent) throws Exception {
                                                        if (codedContent.contains(":")) {
                                                            // The key is the second field, so "login:abc" gives
                                                            // "abc". Content without ":" yields false and the
                                                            // wrong-key toast.
                                                            String key = codedContent.split(":")[1];
                                                            boolean isOk = surveyApp.getSurveyLogic().loginQRCode(key, errorBuffer);
                                                            return isOk ? Flowable.just(isOk) : Flowable.<Boolean>error(new Throwable(errorBuffer.toString()));
                                                        } else {
                                                            return Flowable.just(false);
                                                        }
                                                    }
                                                }).compose(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                .subscribe(new Consumer<Boolean>() {
                                                    @Override
                                                    public void accept(Boolean isOk) throws Exception {
                                                        if (isOk) {
                                                            ToastUtil.showMsg(context, "登录成功!");
                                                        } else {
                                                            ToastUtil.showMsg(context, "返回的key错误!");
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        ToastUtil.showMsg(context, throwable.toString());
                                                        dialog.dismiss();
                                                    }
                                                }));
                                    }
                                })
                                .setTitle("确认登录?").create().show();
                    } else if (codedContent.startsWith("workGroup:")) {//扫码加入工作组
                        new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        disposables.add(Flowable.just(codedContent)
                                                .flatMap(new Function<String, Publisher<Boolean>>() {
                                                    @Override
                                                    public Publisher<Boolean> apply(String codedContent) throws Exception {
                                                        boolean isOk = surveyApp.getSurveyLogic().applyWorkGroupByQRCode(codedContent, errorBuffer);
                                                        return isOk ? Flowable.just(isOk) : Flowable.<Boolean>error(new Throwable(errorBuffer.toString()));
                                                    }
                                                }).compose(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                .subscribe(new Consumer<Boolean>() {
                                                    @Override
                                                    public void accept(Boolean isOk) throws Exception {
                                                        dialog.dismiss();
                                                        if (isOk) {
                                                            ToastUtil.showMsgInCenterLong(context, "加入成功!");
                                                        } else {
                                                            ToastUtil.showMsgInCenterLong(context, "加入失败!");
                                                        }
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        dialog.dismiss();
                                                        ToastUtil.showMsgInCenterLong(context, "加入失败：" + throwable.getMessage());
                                                    }
                                                }));
                                    }
                                })
                                .setTitle("确认加入?").create().show();
                    } else if (codedContent.startsWith("Tools:")) {
                        org.json.JSONObject jsonObject = null;
                        try {
                            jsonObject = new org.json.JSONObject(codedContent.substring("Tools:".length()));
                        } catch (JSONException e) {
                            ToastUtil.showMsgInCenterLong(context, "解析二维码失败：" + e.getMessage());
                            return;
                        }
                        AuthorizationPopup authorizationPopup = new AuthorizationPopup(context, jsonObject);
                        authorizationPopup.showAtLocation(emptyView.getRootView(), Gravity.BOTTOM, 0, 0);
                    } else {//添加人员
                        progressDialog.setTitle("用户搜索中…");
                        progressDialog.show();
                        final Personal person = new Personal();
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // The user search runs on a worker thread, and the result is shown
                                // on the UI thread.
                                final boolean result = surveyApp.getSurveyLogic().searchWorkGroupInfoToServer(codedContent, person, errorBuffer);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result) {
                                            progressDialog.dismiss();
                                            if (TextUtils.isEmpty(person.getId())) {
                                                ToastUtil.showMsg(context, "用户不存在！" + errorBuffer.toString());
                                                return;
                                            }
                                            // The user's own account and friends open the detail
                                            // page in mode 2; anyone else opens in mode 1.
                                            if (person.getId().equals(surveyApp.getUserID())) {
                                                PersonalDetailActivity.start(context, person, 2, 2);
                                            } else if (person.isMyFriend()) {
                                                PersonalDetailActivity.start(context, person, 2, 2);
                                            } else {
                                                PersonalDetailActivity.start(context, person, 1, 2);
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            ToastUtil.showMsg(context, "用户搜索失败！" + errorBuffer.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            } else if (requestCode == 223) {
                // Selected region ids are joined with commas and the trailing comma removed: ids
                // 12 and 34 give "12,34". The result goes to whichever config task list page is in
                // the stack.
                List<RegionBean> list = (List<RegionBean>) data.getExtras().getSerializable("regionList");
                if (list != null && list.size() > 0) {
                    StringBuilder zyqIds = new StringBuilder();
                    for (RegionBean item : list) {
                        zyqIds.append(item.getId()).append(",");
                    }
                    zyqIds.deleteCharAt(zyqIds.length() - 1);
                    if (pageManager.getConfigTaskList().isLayoutInStack()) {
                        pageManager.getConfigTaskList().registZyq(zyqIds.toString());
                    } else if (pageManager.getConfigTaskAutoList().isLayoutInStack()) {
                        pageManager.getConfigTaskAutoList().registZyq(zyqIds.toString());
                    }
                }
            } else if (requestCode == 10003) {
                if (data.getBooleanExtra("isAdd", true)) {
                    if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                        pageManager.getConfigZjdPlotArea().takeMediaFinish();
                    }
                }
            } else if (requestCode == 1112) {
                ArrayList<String> path = data.getStringArrayListExtra("picker_result");
                if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                    pageManager.getConfigZjdPlotArea().pickPhoto(path);
                }
            } else if (requestCode == 1113) {
                Media deleteMedia = (Media) data.getSerializableExtra("deleteMedia");
                if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                    pageManager.getConfigZjdPlotArea().deleteMedia(deleteMedia);
                }
            }
        } else {
            // resultCode 2 returns a changed media item. Cancellations of requests 23 and 24 still
            // reach the mission detail page.
            if (resultCode == 2) {
                if (requestCode == 1113) {
                    if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                        Media changeMedia = (Media) data.getSerializableExtra("changeMedia");
                        pageManager.getConfigZjdPlotArea().changeMedia(changeMedia);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (requestCode == 23 || requestCode == 24) {
                    pageManager.getMissionDetail().handleActivityResult(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private int analyseType;

    /**
     * Video playback handles back first. With pages stacked, a page opened from a share returns to
     * its chat or cloud list, one opened from an interest group reopens that group, and otherwise
     * the top page handles back. With no pages, the bare map needs two presses to exit, and any
     * other content view is popped.
     */
    @Override
    public void onBackPressed() {
        if (surveyApp.isVideo() || NiceVideoPlayerManager.instance().onBackPressd()) return;

        if (!pageManager.getEntries().isEmpty()) {
            com.garralin.cloudquery_cqhxjs.BaseLayout top = pageManager.getTopEntry();
            // The share return applies only when the top page matches the shared item's type and
            // the item that page needs is still set.
            if (fromShare && (((top instanceof CloudServiceDetailMgr || top instanceof CloudVipDetailNewMgr || top instanceof CloudAnalyseDetailMgr) && !TextUtils.isEmpty(cloudId)) ||
                    (top instanceof SnapDetailMgr && gallery != null) ||
                    (top instanceof DailyTaskPrjTbDetailMgr && dczfTable != null && dczfProject != null) ||
                    (top instanceof ConfigTaskTubanDetailMgr && configTaskInfo != null && configTaskTuban != null))
            ) {
                // The daily task loading page is hidden before leaving, so it is not left over the
                // returned screen.
                if (((BaseLayout) pageManager.getDailyTaskLoad()).isVisible())
                    pageManager.getDailyTaskLoad().hiddenLayout();
                if (fromCloudList)
                    CloudServiceListActivity.startFrom(context, workGroup, true);
                else
                    ChatActivity.startFrom(context, chatType, mPersonal, workGroup, true);
                fromShare = false;
                chatType = 0;
                mPersonal = null;
                workGroup = null;
                currentTaskId = null;
                gallery = null;
                cloudId = null;
                dczfProject = null;
                dczfTable = null;
            } else {
                if (fromInterestGroup) {
                    showDefaultLayers();
                    Intent intent = new Intent(this, InterestGroupDetailActivity.class);
                    intent.putExtra("data", interestBean);
                    startActivity(intent);
                    fromInterestGroup = false;
                    interestBean = null;
                } else {
                    if (pageManager.getEntries().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                }

                if (top instanceof SnapDetailMgr) {
                    ((SnapDetailMgr) top).snapBackBtnClick();
                    if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else if (top instanceof ConfigTaskTubanDetailMgr) {
                    ((ConfigTaskTubanDetailMgr) top).snapBackBtnClick();
                    if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else {
                    pageManager.getTopEntry().backBtnClick();
                }
                if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    showDefaultLayers();
                }
            }
        } else {
            if (contentViews.size() == 1) {
                showDefaultLayers();
                long currentMills = System.currentTimeMillis();
                // A 1500 ms window: a press 1 s after the previous one exits, while a press 2 s
                // after shows the toast again.
                if ((currentMills - lastBackPressMillis) > 1500) {
                    lastBackPressMillis = currentMills;
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                } else {
                    // 6 in SP_LAST_MGR records the map as the last page. releaseResources runs
                    // before System.exit ends the process.
                    SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 6);
                    finish();
                    releaseResources();
                    System.exit(-1);
                }
            } else {
                // Pops the top content view and shows the one below. Once only the map remains,
                // the map state is reset with 6.
                contentViews.get(contentViews.size() - 1).setVisibility(View.GONE);
                contentViews.remove(contentViews.size() - 1);
                contentViews.get(contentViews.size() - 1).setVisibility(View.VISIBLE);

                if (contentViews.size() == 1)
                    mapMgr.setStateShow(6);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * context, surveyApp and the disposables are set before MapMgr and ManagerHub are built,
     * because the rest of the activity reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // Screen density in dpi, kept in the static activeCount.
        activeCount = dm.densityDpi;
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) this.getApplication();
        surveyApp.setCanContinueSendRequest(true);
        surveyApp.getHandlingDczfMsgIds().clear();
        surveyApp.initX5();

        disableFileUriExposure();
        disposables = new CompositeDisposable();

        hasNavBar = DensityUtil.hasNavBar(context);
        clickCount = DensityUtil.getNavigationBarHeight(context);

        //初始化用户定位信息
        if (surveyApp.getMyAccount() != null) {
            // Restores the last saved map centre into the account; missing values read as 0.
            float lat = (float) SharedPrefrencesUtil.getData(context, "user", "lat", (float) 0);
            surveyApp.getMyAccount().dCenterLat = lat;
            float lon = (float) SharedPrefrencesUtil.getData(context, "user", "lon", (float) 0);
            surveyApp.getMyAccount().dCenterLon = lon;
        }
        mapView = (MapView) findViewById(R.id.map_view);

        contentContainer = (ViewGroup) findViewById(R.id.ui_container);
        emptyView = (ViewGroup) findViewById(R.id.map);
        pageManager = new ManagerHub(this, contentContainer);

        mapMgr = new MapMgr(this, emptyView);
        mapMgr.setOnMapMgrListener(this);
        // The map container is the bottom entry of contentViews, and onBackPressed never pops it.
        contentViews.add(emptyView);
        mapMgr.setStateShow(6);
        requestFineLocation();
        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);
        frameLayout = (FrameLayout) findViewById(android.R.id.content);
        surveyApp.setContentView(frameLayout);
        frameLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(this);

        // initUserData runs only when no password dialog was needed and storage permission is
        // granted (0 is PERMISSION_GRANTED). initFileData also calls it.
        if (!checkPasswordState() && Boolean.valueOf(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)) {
            initUserData();
            mapMgr.isInitFileData = true;
            // 登录后进入（SyncActivity 的 SP_LOGIN）：3 地图，4 任务，5 上次退出时的页面（SP_LAST_MGR 7 为任务）
            int loginPage = (int) SharedPrefrencesUtil.getData(context, "user", "SP_LOGIN", 3);
            if (loginPage == 4 || (loginPage == 5 && (int) SharedPrefrencesUtil.getData(context, "user", "SP_LAST_MGR", 6) == 7)) {
                hideMapShowTask();
            }
        }
    }

    /**
     * Releases loopers and caches, then unregisters each receiver from registerReceivers and
     * registerActivityResultReceiver. Each field is nulled so it is not unregistered twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
            chatReceiver = null;
        }
        if (activityResultReceiver != null) {
            unregisterReceiver(activityResultReceiver);
            activityResultReceiver = null;
        }
        if (fileReceiver != null) {
            unregisterReceiver(fileReceiver);
            fileReceiver = null;
        }
        if (hintReceiver != null) {
            unregisterReceiver(hintReceiver);
            hintReceiver = null;
        }
        if (gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
        if (interestReceiver != null) {
            unregisterReceiver(interestReceiver);
            interestReceiver = null;
        }
        if (backBtnReceiver != null) {
            unregisterReceiver(backBtnReceiver);
            backBtnReceiver = null;
        }
        if (cloudCallReceiver != null) {
            unregisterReceiver(cloudCallReceiver);
            cloudCallReceiver = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * Passes the change in content height to the top page; a shrink from 1800 to 1200 px passes
     * -600. The first layout passes the full height, since lastContentHeight starts at 0.
     */
    @Override
    public void onGlobalLayout() {
        int screenHeight = frameLayout.getRootView()
                .getHeight();
        int contentViewHeight = frameLayout.getHeight();
        if (lastContentHeight != contentViewHeight) {
            int heightDifference = contentViewHeight - lastContentHeight;
            lastContentHeight = contentViewHeight;
            if (!pageManager.getEntries().isEmpty()) {
                pageManager.getTopEntry().onContentLayoutHeightChange(heightDifference);
            }
        }
    }

    /**
     * Interest points open only after syncInterestPoints has finished.
     */
    @Override
    public void onIntersetClick() {
        if (!interestSynced) {
            Toast.makeText(context, "收藏点正在同步，请稍后点击！", Toast.LENGTH_SHORT).show();
        } else {
            pageManager.getInterestPoint().showLayout();
        }
    }

    /**
     * Opens a detail page when another screen sends an item back here. Extras are checked in
     * order: gallery, dczf project and spot, config task and spot, cloud request id, interest
     * point. The first match opens over cleared map layers and records where to return; no match
     * resets the share flags. A notification extra is handled in every case.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("hh", "Main onNewIntent: ");
        gallery = (Gallery) intent.getSerializableExtra("gallery");
        dczfProject = (TaskDczfPrj) intent.getSerializableExtra("taskDczfPrj");
        dczfTable = (TaskDczfTb) intent.getSerializableExtra("taskDczfTb");
        configTaskInfo = (ConfigTaskInfo) intent.getSerializableExtra("taskTaskInfo");
        configTaskTuban = (ConfigTaskTuban) intent.getSerializableExtra("taskTaskTuban");
        mediaList = (List<Media>) intent.getSerializableExtra("onlineMedias");
        cloudId = intent.getStringExtra("cloudid");
        analyseType = intent.getIntExtra("analyseType", 0);
        fromCloudList = intent.getBooleanExtra("BUNDLE_CLOUD_LIST", false);
        InterestBean.InterestPointBean interestPointBean = (InterestBean.InterestPointBean) intent.getSerializableExtra("interestPoint");

        if (gallery != null) {
            fromShare = true;
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            // A daily task loading page on top is hidden; onResume restores the user page
            // afterwards.
            isSyncing = pageManager.getTopEntry() == pageManager.getDailyTaskLoad();
            if (isSyncing)
                pageManager.getDailyTaskLoad().hiddenLayout();
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getSnapDetail().showLayout(gallery, true, false, isOnline, canCancel, shareId, userTarget, currentTaskId);

        } else if (dczfProject != null && dczfTable != null) {
            fromShare = true;
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            isSyncing = pageManager.getTopEntry() == pageManager.getDailyTaskLoad();
            if (isSyncing)
                pageManager.getDailyTaskLoad().hiddenLayout();
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getDailyTaskPrjTbDetail().showLayout(dczfProject, dczfTable, false, isOnline, canCancel, shareId, userTarget, currentTaskId, null, null, false);

        } else if (configTaskInfo != null && configTaskTuban != null) {
            fromShare = true;
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            isSyncing = pageManager.getTopEntry() == pageManager.getDailyTaskLoad();
            if (isSyncing)
                pageManager.getDailyTaskLoad().hiddenLayout();
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getConfigTaskTubanDetail().showLayout(configTaskInfo, configTaskTuban, false, isOnline, mediaList, canCancel, shareId, userTarget, currentTaskId);

        } else if (!TextUtils.isEmpty(cloudId)) {
            fromShare = true;
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            isSyncing = pageManager.getTopEntry() == pageManager.getDailyTaskLoad();
            if (isSyncing)
                pageManager.getDailyTaskLoad().hiddenLayout();
            boolean canAccept = intent.getBooleanExtra("canAccept", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");

            // analyseType 0 is a cloud query. The tags of its services are concatenated, and the
            // first type matched in the order below picks the detail page; analyseType 1 opens the
            // analysis detail.
            if (analyseType == 0) {
                CloudServiceRoot cloudQueryRoot = new CloudServiceRoot();
                cloudQueryRoot.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudQueryFromDbByRequestId(cloudQueryRoot, errorBuffer);
                StringBuilder sb = new StringBuilder();
                for (CloudService cloudService : cloudQueryRoot.getCloudServices()) {
                    sb.append(cloudService.tag);
                }
                String s = sb.toString();
                // For example, tags "基础查询" and "专题" make s equal to "基础查询专题", so the 基础查询 branch
                // runs and opens CloudServiceDetail.
                if (s.contains("重庆基础")) {
                    for (int j = 0; j < cloudQueryRoot.getCloudServices().size(); j++) {
                        String cloudQueryName = cloudQueryRoot.getCloudServices().get(j).tag;
                        if ("重庆基础".equals(cloudQueryName)) {
                            CloudService queryAll = new CloudService();
                            queryAll.id = cloudQueryRoot.getCloudServices().get(j).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(queryAll, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetail().showLayout();
                            pageManager.getCloudServiceDetail().setData(cloudQueryRoot, queryAll, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskId);
                        }
                    }
                } else if (s.contains("重庆高级")) {
                    for (int j = 0; j < cloudQueryRoot.getCloudServices().size(); j++) {
                        String cloudQueryName = cloudQueryRoot.getCloudServices().get(j).tag;
                        if (cloudQueryName.contains("重庆高级")) {
                            CloudService queryAll = new CloudService();
                            queryAll.id = cloudQueryRoot.getCloudServices().get(j).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(queryAll, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudVipDetail().showLayout();
                            pageManager.getCloudVipDetail().setData(cloudQueryRoot, queryAll, CloudMod.Normal, cloudQueryRoot.getName(), canAccept, canCancel, shareId, currentTaskId);
                        }
                    }
                } else if (s.contains("基础查询")) {
                    for (int j = 0; j < cloudQueryRoot.getCloudServices().size(); j++) {
                        String cloudQueryName = cloudQueryRoot.getCloudServices().get(j).tag;
                        if ("基础查询".equals(cloudQueryName)) {
                            CloudService queryAll = new CloudService();
                            queryAll.id = cloudQueryRoot.getCloudServices().get(j).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(queryAll, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetail().showLayout();
                            pageManager.getCloudServiceDetail().setData(cloudQueryRoot, queryAll, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskId);
                        }
                    }
                } else if (s.contains("专题")) {
                    for (int j = 0; j < cloudQueryRoot.getCloudServices().size(); j++) {
                        String cloudQueryName = cloudQueryRoot.getCloudServices().get(j).tag;
                        if ("专题".equals(cloudQueryName)) {
                            CloudService queryAll = new CloudService();
                            queryAll.id = cloudQueryRoot.getCloudServices().get(j).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(queryAll, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetail().showLayout();
                            pageManager.getCloudServiceDetail().setData(cloudQueryRoot, queryAll, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskId);
                        }
                    }
                } else if (s.contains("高级查询")) {
                    for (int j = 0; j < cloudQueryRoot.getCloudServices().size(); j++) {
                        String cloudQueryName = cloudQueryRoot.getCloudServices().get(j).tag;
                        if (cloudQueryName.contains("高级查询")) {
                            CloudService queryAll = new CloudService();
                            queryAll.id = cloudQueryRoot.getCloudServices().get(j).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(queryAll, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudVipDetail().showLayout();
                            pageManager.getCloudVipDetail().setData(cloudQueryRoot, queryAll, CloudMod.Normal, cloudQueryRoot.getName(), canAccept, canCancel, shareId, currentTaskId);
                        }
                    }
                }
            } else if (analyseType == 1) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudAnalyseFromDbByRequestId(root, errorBuffer);
                pageManager.getCloudAnalyseDetail().showLayout();
                pageManager.getCloudAnalyseDetail().setData(root, canAccept, canCancel, shareId, currentTaskId);
            }
        } else if (interestPointBean != null) {
            // The interest group is kept so the next back press can reopen
            // InterestGroupDetailActivity.
            fromInterestGroup = true;
            interestBean = (InterestBean) intent.getSerializableExtra("interestBean");
            isSyncing = pageManager.getTopEntry() == pageManager.getDailyTaskLoad();
            if (isSyncing)
                pageManager.getDailyTaskLoad().hiddenLayout();
            if (pageManager.getInterestPoint().isLayoutInStack()) {
                pageManager.getInterestPoint().backBtnClick();
            }
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getInterestDetail().showPoint(interestPointBean);
        } else {
            fromShare = false;
            fromInterestGroup = false;
            super.onNewIntent(intent);
            showDefaultLayers();
        }
        handleNotifyIntent(intent);
    }

    private boolean autoLoginSuccess = false;
    private int stateCode;


    /**
     * Stops GPS on the location overlay while paused and calls restart on it; onResume starts
     * locating again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dataHelper != null) {
            dataHelper.stopGps();
            dataHelper.restart();
        }
    }

    /**
     * Other screens may have changed messages and tasks, so the badges and task indicators are
     * refreshed here. Locating and the video service are also restarted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // After a share flow hid the task loading page, the user page is brought back from the
        // stack.
        if (!fromShare && isSyncing) {
            pageManager.getUserMgr().showLayoutFromStack();
            isSyncing = false;
        }

        showZcqyState();

        if (pageManager.getUserMgr() != null)
            pageManager.getUserMgr().refreshMessage();
        if (mapMgr != null) {
            mapMgr.refreshMsgView();
            mapMgr.refreshTaskNewView();
            mapMgr.refreshTaskNewView2();
            mapMgr.refreshConfigTaskNewView2();
        }

        if (pageManager.getDailyTaskList().isLayoutInStack())
            pageManager.getDailyTaskList().refreshMsgView();

        if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible())
            pageManager.getUserMgr().refreshMsgView();
        if(dataHelper != null) {
            dataHelper.isGpsActive();
            dataHelper.startLocating();
        }

        surveyApp.startVideoService();
    }

    public void hideSobotButton() {
        if (mapMgr != null)
            mapMgr.hideSobotBtn();
    }

    /**
     * Called from onDestroy and before System.exit. It stops both looper threads, disposes the Rx
     * subscriptions, removes queued callbacks, releases the database managers and deletes
     * everything in TEMP_PATH and CLOUD_TEMP_PATH.
     */
    public void releaseResources() {
        if (workerLooper != null) {
            workerLooper.quit();
            workerLooper = null;
        }
        if (loginThread != null) {

            if (loginThread.isAlive()) {
                loginThread.interrupt();
            }
            loginThread = null;
        }
        if (disposables != null) {
            disposables.dispose();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Queued callbacks are removed and the looper quit, which ends the repeating
        // refreshRunnable and cleanupRunnable.
        if (mCloudPollHandler != null) {
            mCloudPollHandler.removeCallbacksAndMessages(null);
            mCloudPollHandler.getLooper().quit();
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler.getLooper().quit();
        }
        if(pageManager.getQuickSnap() != null) {
            pageManager.getQuickSnap().handler.removeCallbacksAndMessages(null);
        }
        ActivityCollector.removeActivity(this);
        // Removes the main-thread repeats of the three minute-based runnables.
        handler.removeCallbacks(delayedTask);
        handler.removeCallbacks(cloudTask);
        handler.removeCallbacks(hideRunnable);
        surveyApp.clearDbManager();
        FileUtil.deleteAllFilesOfDir(SurveyApp.TEMP_PATH, true);
        FileUtil.deleteAllFilesOfDir(SurveyApp.CLOUD_TEMP_PATH, true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mapMgr != null) {
            mapMgr.unregisterReceiver();
        }
    }

    /**
     * 链接登录
     */
    public void autoLogin() {
        // Does nothing while offline or already logged in online, and loginInProgress allows one
        // login at a time. It fetches the server URL, falling back to the cached serverurl only
        // when the saved productid matches. Missing credentials return to LoginActivity; otherwise
        // it logs in on a worker thread, loads the same configuration as loadServerConfigs plus
        // OSS settings, and posts message 101.
        if (ConnectUtil.isNetworkConnected(context)) {
            if(surveyApp.isOnlineLogin()) {

            } else {
                if(!loginInProgress) {
                    loginInProgress = true;
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, errorBuffer);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!result) {
                                        String productid = (String) SharedPrefrencesUtil
                                                .getData(context, "user", "productid", "");
                                        if(productid.equals(Common.PRODUCT_ID)) {
                                            //使用缓存serverurl
                                            String severUrlStr = (String) SharedPrefrencesUtil
                                                    .getData(context, "user", "serverurl", "");
                                            if(!TextUtils.isEmpty(severUrlStr)) {
                                                if(surveyApp.getSurveyLogic().getIpInfoFromServerUrl(severUrlStr,errorBuffer)) {

                                                }else {
                                                    ToastUtil.showMsg(context, "获取缓存ip失败：" + errorBuffer);
                                                    loginInProgress = false;
                                                    return;
                                                }
                                            }
                                            else {
                                                ToastUtil.showMsg(context, "缓存serverurl为空");
                                                loginInProgress = false;
                                                return;
                                            }
                                        }
                                        else {
                                            ToastUtil.showMsg(context, "获取PRODUCT_ID失败：" + errorBuffer);
                                            loginInProgress = false;
                                            return;
                                        }
                                    }

                                    SharedPreferences sp = getSharedPreferences("user", 0);
                                    loginInfo = new PubDef.GwLoginInfo();
                                    loginInfo.longMode = sp.getInt("loginmode_2.13", 0);
                                    loginInfo.tel = sp.getString("login_tel", "");
                                    loginInfo.token = sp.getString("login_token", "");
                                    loginInfo.loginName = sp.getString("loginname", "");
                                    loginInfo.passWord = sp.getString("password", "");
                                    // Mode 0 needs a login name and password, and mode 1 needs a
                                    // phone and token. Mode 1 with an empty token therefore counts
                                    // as no saved account.
                                    if((loginInfo.longMode == 0 && (TextUtils.isEmpty(loginInfo.loginName)
                                            || TextUtils.isEmpty(loginInfo.passWord)))
                                            || (loginInfo.longMode == 1 && (TextUtils.isEmpty(loginInfo.tel)
                                            || TextUtils.isEmpty(loginInfo.token)))) {
                                        //无保存的账号数据
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else {
                                        ThreadUtil.runOnSubThreadC(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList<PubDef.AreaEntity> areaList = new ArrayList<>();
                                                boolean isWxLogin = (boolean) SharedPrefrencesUtil.getData(context,
                                                        "user", "isWxLogin", false);
                                                autoLoginSuccess = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(context),
                                                        surveyApp, loginInfo, PhoneUtil.getDeviceId(context),
                                                        PhoneUtil.getMyUUID(context), null,
                                                        areaList,
                                                        surveyApp.getMyAccount(), isWxLogin,
                                                        errorBuffer);
                                                if (autoLoginSuccess) {
                                                    boolean isBindAlias = (boolean) SharedPrefrencesUtil.getData(context,
                                                            "user", "isBindAlias", false);
                                                    if (!isBindAlias) {
                                                        surveyApp.setNeedBindAlias(true);
                                                    } else {
                                                        surveyApp.setNeedBindAlias(false);
                                                    }

                                                    String userId = (String) SharedPrefrencesUtil.getData(context,"user","userId","");
                                                    surveyApp.setUserID(userId);
                                                    surveyApp.initDbManager(errorBuffer);
                                                    // Same business table refresh as in
                                                    // loadServerConfigs, but projects must pass
                                                    // validatePrjs before old data is migrated.
                                                    if(surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorBuffer)) {
                                                        if(!GalleryDao.getInstance(context).clearTaskBizTable(errorBuffer)) {
                                                            Log.e("haha", "清空业务表数据失败: " + errorBuffer);
                                                        }

                                                        if(CollectionUtil.isNotEmpty(taskBizList)) {
                                                            if(!GalleryDao.getInstance(context).saveTaskBizList(taskBizList, errorBuffer)) {
                                                            }

                                                            for(TaskBiz biz : taskBizList) {
                                                                TaskLoadRecord loadRecord = GalleryDao.getInstance(context)
                                                                        .getBizLastLoadRecord(biz.getId(), errorBuffer);
                                                                if(loadRecord != null && loadRecord.getTime() > 0) {
                                                                    GalleryDao.getInstance(context)
                                                                            .updateBizLoadTime(biz.getId(), loadRecord.getTime(), errorBuffer);
                                                                }

                                                                if("1".equals(biz.getId())) {
                                                                    //处理存量数据
                                                                    if(GalleryDao.getInstance(context).hasOldTaskGallery(errorBuffer)) {
                                                                        //判断是否有存量旧数据
                                                                        if(surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorBuffer)) {
                                                                            if(!CollectionUtil.isEmpty(taskPrjList)) {
                                                                                if(GalleryDao.getInstance(context).validatePrjs(taskPrjList, errorBuffer)) {
                                                                                    if(!GalleryDao.getInstance(context).migrateOldTaskGalleries(errorBuffer)) {
                                                                                        Log.e("haha", "处理老数据失败: " + errorBuffer);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    boolean result = surveyApp.getSurveyLogic().getImageSourceListFromServer(
                                                            surveyApp.getImageSourceList(),
                                                            errorBuffer);
                                                    if (result) {
                                                        handler.sendEmptyMessage(104);
                                                    }
                                                    if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                                                        handler.sendEmptyMessage(105);
                                                    }
                                                    if (surveyApp.getSurveyLogic().getTasks(taskList, errorBuffer)) {
                                                        handler.sendEmptyMessage(4);
                                                    }

                                                    if (surveyApp.getRoleList() == null || (surveyApp.getRoleList().size() == 0)) {
                                                        if((surveyApp.getRoleList()) == null) {
                                                            surveyApp.setRoleList(new ArrayList<>());
                                                        }
                                                        boolean roleResult = surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorBuffer);
                                                        if (roleResult) {
                                                        } else {
                                                            LogWriter.writeErrorLog(context, "获取角色列表失败："+ errorBuffer);
                                                        }
                                                    }

                                                    // OSS settings are cached in preferences; a failed
                                                    // fetch falls back to the saved bucket and endpoint.
                                                    if ((surveyApp.getApplyOss()) == null) {
                                                        surveyApp.setApplyOss(new PubDef.ApplyOss());
                                                    }
                                                    boolean oss = surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(), errorBuffer);
                                                    if (oss) {
                                                        SharedPrefrencesUtil.saveData(context, "user",
                                                                "oss_bucket", surveyApp.getApplyOss().bucket);
                                                        SharedPrefrencesUtil.saveData(context, "user",
                                                                "oss_endPoint", surveyApp.getApplyOss().endpoint);
                                                    } else {
                                                        surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context,
                                                                "user", "oss_bucket", "");
                                                        surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context,
                                                                "user", "oss_endPoint", "");
                                                    }

                                                    String userImgUrl =(String) SharedPrefrencesUtil.getData(context,
                                                            "user", "user_imgurl", "");
                                                    if(surveyApp.getApplyOss() != null) {
                                                        if(TextUtils.isEmpty(surveyApp.getApplyOss().bucket)
                                                                || TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)
                                                                || TextUtils.isEmpty(userImgUrl)) {
                                                            surveyApp.setUserImgUrl("");
                                                            SharedPrefrencesUtil.saveData(context,
                                                                    "user", "full_user_imgurl", "");
                                                        }
                                                        else {
                                                            String fullUserImgUrl = "http://" + surveyApp.getApplyOss().bucket + "."
                                                                    + surveyApp.getApplyOss().endpoint + File.separator
                                                                    + userImgUrl;
                                                            surveyApp.setUserImgUrl(fullUserImgUrl);
                                                            SharedPrefrencesUtil.saveData(context, "user",
                                                                    "full_user_imgurl", fullUserImgUrl);
                                                        }
                                                    }else {
                                                        surveyApp.setUserImgUrl("");
                                                        SharedPrefrencesUtil.saveData(context,
                                                                "user", "full_user_imgurl", "");
                                                    }

                                                    if (surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionEntity, errorBuffer)) {

                                                    } else {
                                                        LogWriter.writeErrorLog(context, "获取行政区划边界db信息失败：" + errorBuffer);
                                                    }
                                                    if (surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorBuffer)) {

                                                    } else {
                                                    }
                                                    if (surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorBuffer)) {

                                                    } else {
                                                    }
                                                    if (surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorBuffer)) {

                                                    } else {
                                                    }
                                                    int maxAutoNum = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorBuffer);
                                                    if (maxAutoNum != 0) {
                                                        surveyApp.autoLoadNum = maxAutoNum;
                                                    }
                                                }
                                                // Message 101 is sent whether or not login
                                                // succeeded, so handleLoginResult always releases
                                                // the guard.
                                                handler.sendEmptyMessage(101);
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    });
                }
            }
        }
    }

    Runnable pendingRunnable;

    /**
     * Handles revoke.msg.push broadcasts carrying revoked messages. A worker thread passes the
     * list to the UI thread, which deletes the revoked data and closes any page showing it.
     * task.change with isAdd false is sent from the worker before that UI step runs, and also for
     * an empty list.
     */
    class GpsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable revokedMessages = intent.getSerializableExtra("revoke");

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    List<PubDef.GwMessage> list = (ArrayList<PubDef.GwMessage>)revokedMessages;

                    if (CollectionUtil.isNotEmpty(list)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                List<String> webIds = new ArrayList<>();
                                for (PubDef.GwMessage gwMessage : list) {

                                    String key = gwMessage.bizId;
                                    // bizId "6" carries a comma-separated list of web ids
                                    if ("6".equals(key)) {
                                        if (!TextUtils.isEmpty(gwMessage.data)) {
                                            String[] webIdA = gwMessage.data.split(",");
                                            if (webIdA.length > 0) {
                                                for (int i = 0; i < webIdA.length; ++i) {
                                                    if (!webIds.contains(webIdA[i])) {
                                                        webIds.add(webIdA[i]);
                                                    }
                                                }
                                            }
                                        }
                                        continue;
                                    }

                                    // Other businesses are config tasks: missing entries are
                                    // skipped, and an empty path removes the entry.
                                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(key);
                                    if (info == null) {
                                        continue;
                                    }

                                    if (TextUtils.isEmpty(info.locaDbpath)) {
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(key);
                                        continue;
                                    }

                                    File dbFile = new File(info.locaDbpath);
                                    if (!dbFile.exists()) {
                                        continue;
                                    }

                                    int action = gwMessage.action;

                                    // Action 14: delete the listed records from the task database
                                    if (action == 14) {
                                        ConfigTaskDao dao = new ConfigTaskHelper(info.locaDbpath);
                                        List<ConfigTaskInfo> tasks = dao.getConfigTaskInfos(ConfigTaskInfo.class);
                                        if (CollectionUtil.isEmpty(tasks)) {
                                            continue;
                                        }
                                        ConfigTaskInfo task = tasks.get(0);

                                        List<TaskField> fields = dao.getTaskFieldsByTableName(TaskField.class, task.f_tablename);
                                        if (CollectionUtil.isEmpty(fields)) {
                                            continue;
                                        }

                                        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(MainActivity.this.context, info.locaDbpath, task.f_tablename, fields);

                                        // Here the ids come from userData's dataIds, whereas
                                        // handleMessages reads them from message.data.
                                        GwMassageDetail massageDetail = JSON.parseObject(gwMessage.userData, GwMassageDetail.class);
                                        if (massageDetail == null) {
                                            continue;
                                        }

                                        List<String> ids = massageDetail.getDataIds();

                                        if (CollectionUtil.isEmpty(ids)) {
                                            continue;
                                        }

                                        for (String id : ids) {
                                            BaseLayout layer = pageManager.getTopEntry();
                                            if (layer instanceof ConfigTaskTubanDetailMgr) {
                                                if (id.equals(((ConfigTaskTubanDetailMgr)layer).getTubanId())) {
                                                    ((ConfigTaskTubanDetailMgr)layer).snapBackBtnClick();
                                                    if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                        emptyView.setVisibility(View.VISIBLE);
                                                        showDefaultLayers();
                                                    }
                                                }
                                            }

                                            dataManager.deleteData(" f_id = ? ", new String[]{id});
                                            dataManager.deleteMedia(" f_galleryid = ? ", new String[]{id});

                                        }
                                        // Action 15: close the task's pages and remove its database
                                    } else if(action == 15) {
                                        BaseLayout layer = pageManager.getTopEntry();
                                        if (layer instanceof ConfigTaskTubanDetailMgr) {
                                            if (key.equals(((ConfigTaskTubanDetailMgr)layer).getBizId())) {
                                                ((ConfigTaskTubanDetailMgr)layer).snapBackBtnClick();

                                                BaseLayout layer_1 = pageManager.getTopEntry();
                                                if (layer_1 instanceof ConfigTaskListMgr) {
                                                    if (key.equals(((ConfigTaskListMgr)layer_1).getBizId())) {
                                                        layer_1.backBtnClick();

                                                        if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                            emptyView.setVisibility(View.VISIBLE);
                                                            showDefaultLayers();
                                                        }
                                                    }
                                                }


                                                if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                    showDefaultLayers();
                                                }
                                            }
                                        } else if (layer instanceof ConfigTaskListMgr) {
                                            if (key.equals(((ConfigTaskListMgr)layer).getBizId())) {
                                                layer.backBtnClick();

                                                if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                    showDefaultLayers();
                                                }
                                            }
                                        }

                                        dbFile.delete();
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(key);
                                    }
                                }
                                // The collected business "6" web ids are deleted in one call after
                                // the loop.
                                if (webIds.size() > 0) {
                                    GalleryDao.getInstance(MainActivity.this.context).deleteDczfWebInfo(webIds, errorBuffer);
                                }
                            }
                        });

                    }
                    // 通知一下  数据变化了
                    Intent dataChange = new Intent("task.change");
                    // The bizid extra is the first message's business, or empty when there are no
                    // messages.
                    dataChange.putExtra("isAdd", false);
                    dataChange.putExtra("bizid", CollectionUtil.isNotEmpty(list) ? list.get(0).bizId : "");
                    MainActivity.this.context.sendBroadcast(dataChange);
                }
            });
        }
    }

    /**
     * Handles new.msg broadcasts. A task-layer extra only reloads the task layers. Otherwise each
     * message of type 2 or 3 goes to handleMessage2, and type 7 group-dismiss messages go to
     * deleteChatAndNotify, after which the message badges are refreshed.
     */
    class GwMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                int stateposition = intent.getIntExtra("TASK_LAYER_RECIVER_STR", -1);
                // A new task-layer choice reloads the task layers and skips the handling below.
                if (stateposition == 95271) {
                    mapMgr.refreshTaskLayer();
                    return;
                }
            }

            if (null != intent) {
                Serializable data = intent.getSerializableExtra("message");
                if (data != null) {
                    List<PubDef.GwMessage> messages = (List<PubDef.GwMessage>) data;

                    for (PubDef.GwMessage message : messages) {
                        if (message != null) {
                            if (message.type == 2) {
                                handleMessage2(message, ActivityCollector.getTopActivity());
                            } else if (message.type == 3) {
                                handleMessage2(message, ActivityCollector.getTopActivity());
                            } else if (message.type == 7) {
                                if (message.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()) {
                                    deleteChatAndNotify(message);
                                }
                            }
                        }
                    }
                }
            }
            //通知地图界面消息刷新
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }

            //每日任务界面有消息刷新
            if (pageManager.getDailyTaskList().isLayoutInStack()) {
                pageManager.getDailyTaskList().refreshMsgView();
            }
        }

    }
}
