package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.CloudServiceListActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the map and a stack of full-screen pages. It reacts to back presses, layout height changes
 * and share intents that open a single detail page on top of the map.
 */
public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    public static boolean interestSynced;
    private FrameLayout frameLayout;

    private Gallery gallery;
    private TaskDczfPrj dczfProject;
    private TaskDczfTb dczfTable;
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;
    private List<Media> mediaList;

    private String cloudId;
    private int analyseType;
    public ManagerHub pageManager;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press on
     * the bare map always shows the hint.
     */
    long lastBackPressMillis = 0;
    /**
     * Stack of full-screen views. onCreate puts emptyView at index 0, and onBackPressed never pops
     * that last entry.
     */
    List<ViewGroup> contentViews = new ArrayList<>();

    private int chatType;
    private InterestBean interestBean;
    private ChatReceiver chatReceiver;
    private ReloadReceiver fileReceiver;
    private HintReceiver hintReceiver;
    private GpsReceiver gpsReceiver;
    private InterestReceiver interestReceiver;
    private MainActivity.BackPressReceiver backBtnReceiver;
    private CloudQueryReceiver cloudCallReceiver;
    private ConnectivityReceiver connectivityReceiver;
    private MainActivity.ActivityResultReceiver activityResultReceiver;
    private io.reactivex.b.a_2 disposables;
    private Context context;
    private SurveyApp surveyApp;
    private ViewGroup contentContainer;
    private ViewGroup emptyView;
    private MapMgr mapMgr;
    private MapView mapView;
    private LocationOverlay dataHelper;
    private ProgressDialog progressDialog;
    private List<Task> taskList = new ArrayList<>();
    private StringBuffer errorBuffer = new StringBuffer();
    private boolean busy = false;
    private int lastContentHeight = 0;
    private boolean hasNavBar = false;
    private int clickCount = 0;
    //分享直接处理
    private boolean fromShare;
    private boolean fromCloudList;
    private String currentTaskId;
    private Personal mPersonal;
    private WorkGroup workGroup;
    private boolean isSyncing;
    private boolean fromInterestGroup;

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.refreshOfflineViews();
            MainActivity.this.autoLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first. If it consumed the press, no page or view is
        // popped.
        if (surveyApp.isVideo() || NiceVideoPlayerManager.instance().onBackPressd()) return;

        if (pageManager.hasLayout()) {
            com.garralin.cloudquery_cqhxjs.BaseLayout top = pageManager.getTopLayout();
            // A page opened from a share intent is treated as a shared page only while the data
            // that opened it is still set. Back then returns to the sender instead of going down
            // the page stack.
            if (fromShare && (((top instanceof CloudServiceDetailMgr || top instanceof CloudVipDetailNewMgr || top instanceof CloudAnalyseDetailMgr) && !TextUtils.isEmpty(cloudId)) ||
                    (top instanceof SnapDetailMgr && gallery != null) ||
                    (top instanceof DailyTaskPrjTbDetailMgr && dczfTable != null && dczfProject != null) ||
                    (top instanceof ConfigTaskTubanDetailMgr && configTaskInfo != null && configTaskTuban != null))
            ) {
                if (pageManager.getSyncMgr().isVisible())
                    pageManager.getSyncMgr().hiddenLayout();
                // The return target depends on where the share came from: the cloud list for that
                // work group, or the chat recorded in onNewIntent.
                if (fromCloudList)
                    CloudServiceListActivity.startFrom(context, workGroup, true);
                else
                    ChatActivity.startFrom(context, chatType, mPersonal, workGroup, true);
                // Clears the share state so the next back press on a normal page takes the
                // ordinary path below.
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
                // A page opened from an interest group reopens InterestGroupDetailActivity with
                // the saved bean, once only.
                if (fromInterestGroup) {
                    showDefaultLayers();
                    Intent intent = new Intent(this, InterestGroupDetailActivity.class);
                    intent.putExtra("data", interestBean);
                    startActivity(intent);
                    fromInterestGroup = false;
                    interestBean = null;
                } else {
                    if (pageManager.getLayoutStack().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                }

                // Snap and config-task detail pages run their own back handling. Every other page
                // takes the generic backBtnClick.
                if (top instanceof SnapDetailMgr) {
                    ((SnapDetailMgr) top).snapBackBtnClick();
                    if (pageManager.getLayoutStack().size() == 0 && contentViews.size() == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else if (top instanceof ConfigTaskTubanDetailMgr) {
                    ((ConfigTaskTubanDetailMgr) top).snapBackBtnClick();
                    if (pageManager.getLayoutStack().size() == 0 && contentViews.size() == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else {
                    pageManager.getTopLayout().backBtnClick();
                }
                // Once the last page is gone and only the map view is left, the map and its
                // default layers are shown again.
                if (pageManager.getLayoutStack().size() == 0 && contentViews.size() == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    showDefaultLayers();
                }
            }
        } else {
            // Bare map: the first press only warns. A second press within 1500 ms exits. For
            // example, presses at 10,000 and 11,200 ms are 1,200 ms apart, so the app exits. A
            // press at 12,000 after one at 10,000 is 2,000 ms apart, so it re-arms the hint
            // instead.
            if (contentViews.size() == 1) {
                showDefaultLayers();
                long currentMills = System.currentTimeMillis();
                if ((currentMills - lastBackPressMillis) > 1500) {
                    lastBackPressMillis = currentMills;
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                } else {
                    // Stores 6 under SP_LAST_MGR before the process ends. System.exit follows, so
                    // nothing after it runs.
                    SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 6);
                    finish();
                    releaseResources();
                    System.exit(-1);
                }
            } else {
                // Pops the top view and reveals the one under it. This is only reached when at
                // least two views are on the stack.
                contentViews.get(contentViews.size() - 1).setVisibility(View.GONE);
                contentViews.remove(contentViews.size() - 1);
                contentViews.get(contentViews.size() - 1).setVisibility(View.VISIBLE);

                // Back on the map view alone, so map state 6 is restored. This is the same state
                // onCreate sets.
                if (contentViews.size() == 1)
                    mapMgr.setStateShow(6);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static int activeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // activeCount holds the screen's densityDpi. It is static, so it stays the same for the
        // whole process.
        activeCount = dm.densityDpi;
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) this.getApplication();
        surveyApp.setCanContinueSendRequest(true);
        surveyApp.getHandlingDczfMsgIds().clear();
        surveyApp.initX5();

        disableFileUriExposure();
        disposables = new io.reactivex.b.a_2();

        hasNavBar = DensityUtil.hasNavBar(context);
        // clickCount holds the navigation bar height as returned by DensityUtil.
        clickCount = DensityUtil.getNavigationBarHeight(context);

        //初始化用户定位信息
        if (surveyApp.getMyAccount() != null) {
            // Restores the last saved centre. It falls back to 0 when nothing has been stored yet.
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
        // The map view is the base of contentViews and must be added before any other view is
        // pushed.
        contentViews.add(emptyView);
        mapMgr.setStateShow(6);
        requestFineLocation();
        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);
        frameLayout = (FrameLayout) findViewById(android.R.id.content);
        surveyApp.setContentView(frameLayout);
        frameLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(this);

        // User data is loaded here only when checkPasswordState is false and the write-storage
        // check returns 0. isInitFileData records that this load already happened.
        if (!checkPasswordState() && Boolean.valueOf(android.support.v4.content.d.a(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)) {
            initUserData();
            mapMgr.isInitFileData = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Each receiver is unregistered only if it was registered, then nulled. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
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

    @Override
    public void onGlobalLayout() {
        int screenHeight = frameLayout.getRootView()
                .getHeight();
        int contentViewHeight = frameLayout.getHeight();
        // Global layout fires on every layout pass. Comparing with lastContentHeight limits the
        // callback to the top page to passes where the content frame's height actually changed.
        if (lastContentHeight != contentViewHeight) {
            lastContentHeight = contentViewHeight;
            if (pageManager.hasLayout()) {
                int heightDifference = contentViewHeight - lastContentHeight;
                pageManager.getTopLayout().onContentLayoutHeightChange(heightDifference);
            }
        }
    }

    @Override
    public void onIntersetClick() {
        // interestSynced is static and shared by all instances. Until it is set, the interest list
        // stays closed and only a hint is shown.
        if (!interestSynced) {
            Toast.makeText(context, "收藏点正在同步，请稍后点击！", Toast.LENGTH_SHORT).show();
        } else {
            pageManager.getInterestMgr().showLayout();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("hh", "Main onNewIntent: ");
        // Every share extra is re-read on each new intent. A key that is missing resets its field
        // to null, or to 0 or false.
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

        // Branches are tried in this order: gallery, daily task project and table together, config
        // task info and tuban together, cloudId, interest point. The first match wins.
        if (gallery != null) {
            fromShare = true;
            // msgId, chatType, personal and workGroup are kept so that onBackPressed can return to
            // the chat or cloud list that sent the share.
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            // A sync layer on top would cover the shared page, so it is hidden first.
            isSyncing = pageManager.getTopLayout() == pageManager.getSyncMgr();
            if (isSyncing)
                pageManager.getSyncMgr().hiddenLayout();
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            // All map layers are switched off behind the detail page. showDefaultLayers turns them
            // back on when the user leaves.
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, isOnline, canCancel, shareId, userTarget, currentTaskId);

        } else if (dczfProject != null && dczfTable != null) {
            fromShare = true;
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            isSyncing = pageManager.getTopLayout() == pageManager.getSyncMgr();
            if (isSyncing)
                pageManager.getSyncMgr().hiddenLayout();
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getDailyTaskPrjTbDetailMgr().showLayout(dczfProject, dczfTable, false, isOnline, canCancel, shareId, userTarget, currentTaskId, null, null, false);

        } else if (configTaskInfo != null && configTaskTuban != null) {
            fromShare = true;
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            isSyncing = pageManager.getTopLayout() == pageManager.getSyncMgr();
            if (isSyncing)
                pageManager.getSyncMgr().hiddenLayout();
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getConfigTaskTubanDetailMgr().showLayout(configTaskInfo, configTaskTuban, false, isOnline, mediaList, canCancel, shareId, userTarget, currentTaskId);

        } else if (!TextUtils.isEmpty(cloudId)) {
            fromShare = true;
            currentTaskId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            mPersonal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            isSyncing = pageManager.getTopLayout() == pageManager.getSyncMgr();
            if (isSyncing)
                pageManager.getSyncMgr().hiddenLayout();
            boolean canAccept = intent.getBooleanExtra("canAccept", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");

            // analyseType 0 opens a cloud query and 1 opens a cloud analysis. Any other value
            // opens nothing.
            if (analyseType == 0) {
                CloudServiceRoot cloudQueryRoot = new CloudServiceRoot();
                cloudQueryRoot.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudQueryFromDbByRequestId(cloudQueryRoot, errorBuffer);
                // All service tags are joined into one string so that a single contains check can
                // pick the detail page. The keywords are tried in a fixed order. For example,
                // services tagged "专题" and "高级查询" join to "专题高级查询", which takes the 专题 branch
                // because that branch is checked first.
                StringBuilder sb = new StringBuilder();
                for (CloudService cloudService : cloudQueryRoot.getCloudServices()) {
                    sb.append(cloudService.tag);
                }
                String s = sb.toString();
                if (s.contains("重庆基础")) {
                    for (int j = 0; j < cloudQueryRoot.getCloudServices().size(); j++) {
                        String cloudQueryName = cloudQueryRoot.getCloudServices().get(j).tag;
                        // 重庆基础, 基础查询 and 专题 need an exact tag match. 重庆高级 and 高级查询 match on
                        // substring.
                        if ("重庆基础".equals(cloudQueryName)) {
                            CloudService queryAll = new CloudService();
                            queryAll.id = cloudQueryRoot.getCloudServices().get(j).id;
                            // A failed load only shows a toast; the detail page still opens with
                            // whatever queryAll holds.
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(queryAll, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            // Every matching service calls showLayout and setData again, so the
                            // data of the last match is what stays on the page.
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(cloudQueryRoot, queryAll, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskId);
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
                            pageManager.getCloudVipDetailMgr().showLayout();
                            pageManager.getCloudVipDetailMgr().setData(cloudQueryRoot, queryAll, CloudMod.Normal, cloudQueryRoot.getName(), canAccept, canCancel, shareId, currentTaskId);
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
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(cloudQueryRoot, queryAll, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskId);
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
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(cloudQueryRoot, queryAll, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskId);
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
                            pageManager.getCloudVipDetailMgr().showLayout();
                            pageManager.getCloudVipDetailMgr().setData(cloudQueryRoot, queryAll, CloudMod.Normal, cloudQueryRoot.getName(), canAccept, canCancel, shareId, currentTaskId);
                        }
                    }
                }
            } else if (analyseType == 1) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudAnalyseFromDbByRequestId(root, errorBuffer);
                pageManager.getCloudAnalyseDetailMgr().showLayout();
                pageManager.getCloudAnalyseDetailMgr().setData(root, canAccept, canCancel, shareId, currentTaskId);
            }
        } else if (interestPointBean != null) {
            fromInterestGroup = true;
            interestBean = (InterestBean) intent.getSerializableExtra("interestBean");
            isSyncing = pageManager.getTopLayout() == pageManager.getSyncMgr();
            if (isSyncing)
                pageManager.getSyncMgr().hiddenLayout();
            // An open interest list is closed first, so the single point is shown on the map
            // rather than under the list.
            if (pageManager.getInterestMgr().isLayoutInStack()) {
                pageManager.getInterestMgr().backBtnClick();
            }
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getInterestPointMgr().showInterestPoint(interestPointBean);
        } else {
            // A plain intent clears both share flags, so back presses go back to normal page and
            // view handling.
            fromShare = false;
            fromInterestGroup = false;
            super.onNewIntent(intent);
            showDefaultLayers();
        }
        // Notification extras are handled for every intent, whichever branch ran above.
        handleNotifyIntent(intent);
    }

}
