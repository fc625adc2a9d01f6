package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main map screen. It holds the map view, location overlay and page manager, and it receives
 * global layout changes and MapMgr callbacks. autoLogin runs the network login and the follow-up
 * data downloads on background threads.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener {

    private Context context;
    private ViewGroup emptyView;
    private MapView mapView;
    private MapMgr mapMgr;
    private LocationOverlay dataHelper;
    private SurveyApp surveyApp;
    private Handler handler;
    private StringBuffer errorMsg = new StringBuffer();
    private List<TaskBiz> taskBizList;

    /**
     * Guards autoLogin so that repeated triggers, such as RefreshReceiver broadcasts, do not start
     * parallel login attempts. It is set on the UI thread before the first worker starts.
     */
    private boolean loginInProgress;
    private Thread loginThread;

    private List<LandGradeEntity> landGradeList;

    protected String[] permissions;
    private final int mPermissionRequestCode;

    private List<Task> taskList = new ArrayList<>();
    private Handler backgroundHandler;
    private Looper workerLooper;

    /**
     * Holds the result of the last automatic login and is written on a background thread inside
     * autoLogin.
     */
    private boolean autoLoginSuccess = false;
    private boolean fromShare;
    /**
     * Error sink passed to every server and database call in autoLogin. Its text is shown in that
     * method's toasts and logs.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    private PubDef.GwLoginInfo loginInfo;
    private PubDef.VersionEntity versionEntity;
    private ProgressDialog progressDialog;
    private io.reactivex.b.a_2 disposables;

    private List<TaskPrj> taskPrjList;

    private Handler mCloudPollHandler;
    private boolean isSyncing;
    private int stateCode;
    public ManagerHub pageManager;
    public static int activeCount = 0;


    @Override
    protected void onPause() {
        super.onPause();
        // GPS is stopped while paused and started again in onResume. The overlay may be null
        // before the map is set up.
        if (dataHelper != null) {
            dataHelper.stopGps();
            dataHelper.restart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from a sync, the user layout stack is restored once, unless the activity
        // was opened from a share. Clearing the flag keeps a second resume from restoring it
        // again.
        if (!fromShare && isSyncing) {
            pageManager.getUserMgr().showLayoutFromStack();
            isSyncing = false;
        }

        showZcqyState();

        if (pageManager.getUserMgr() != null)
            pageManager.getUserMgr().refreshMessage();
        if (mapMgr != null) {
            mapMgr.refreshMsgView();
            mapMgr.refreshTaskNewView2();
            mapMgr.refreshConfigTaskNewView2();
        }

        // The daily task list is refreshed only when its layout is already on the stack.
        if (pageManager.getDailyTaskList().isLayoutInStack())
            pageManager.getDailyTaskList().refreshMsgView();

        if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible())
            pageManager.getUserMgr().refreshMsgView();
        if(dataHelper != null) {
            dataHelper.startGps();
            dataHelper.startLocating();
        }

        // The video service is started again on every resume.
        surveyApp.startVideoService();
    }

    public void hideSobotButton() {
        if (mapMgr != null)
            mapMgr.hideSobotBtn();
    }

    /**
     * Tears down worker threads, pending callbacks, temp files, the DB manager and map receivers.
     */
    public void releaseResources() {
        if (workerLooper != null) {
            // Quitting the looper first stops any further work queued to the background thread.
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

        if (mCloudPollHandler != null) {
            mCloudPollHandler.removeCallbacksAndMessages(null);
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        if(pageManager.getQuickSnap() != null) {
            pageManager.getQuickSnap().handler.removeCallbacksAndMessages(null);
        }
        // Pending delayed runnables are removed so none of them runs against a released activity.
        ActivityCollector.removeActivity(this);
        handler.removeCallbacks(delayedTask);
        handler.removeCallbacks(cloudTask);
        handler.removeCallbacks(hideRunnable);
        // The DB manager is cleared before the temp directories are emptied.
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

    class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pullMessagesIfOnline();
        }
    }

    /**
     * Refreshes offline views, then tries to log in again. autoLogin ignores the call when there
     * is no network, when already logged in online, or when a login is running.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineViews();
            autoLogin();
        }
    }

    /**
     * Expects the "cloud_shape_wkt" extra. A missing extra or a null surveyApp is ignored. In
     * offline login a toast is shown instead of adding the query.
     */
    class CloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");

                if (wkt != null && surveyApp != null) {
                    if (surveyApp.isOnlineLogin()) {
                        if (mapMgr != null) {
                            mapMgr.addNewCloudQuery(wkt);
                        }
                    } else {
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                    }
                }
            }
        }
    }

    /**
     * Each entry in the "taskTypes" extra triggers one layer refresh. A missing list is ignored.
     */
    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                if (taskTypes != null) {
                    for(String taskType : taskTypes) {
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks an absent extra. The result is forwarded only when both codes are
            // present, so a real code equal to -9876 is dropped.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if(requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A SnapDetailMgr on top gets its own back handling. Any other top layout gets the
            // generic backBtnClick.
            BaseLayout baseLayout = pageManager.getTopEntry();
            if(baseLayout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseLayout).snapBackBtnClick();
            }else {
                pageManager.getTopEntry().backBtnClick();
            }
        }
    }

    Runnable cloudTask;

    Runnable hideRunnable;

    Runnable refreshRunnable;

    Runnable delayedTask;

    /**
     * 链接登录
     */
    public void autoLogin() {
        // Does nothing without a network connection or when the app is already logged in online.
        if (ConnectUtil.isNetworkConnected(context)) {
            if(surveyApp.isOnlineLogin()) {

            } else {
                if(!loginInProgress) {
                    loginInProgress = true;
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // The server URL lookup runs off the UI thread. Its result is handled
                            // on the UI thread because that step shows toasts and may start
                            // LoginActivity.
                            final boolean result = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, errorBuffer);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the lookup fails, the cached serverurl is used only when
                                    // the cached productid matches Common.PRODUCT_ID. Every other
                                    // failure shows a toast and clears loginInProgress so a later
                                    // call can retry.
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

                                    // Saved credentials come from the "user" preferences. Mode 0
                                    // needs loginName and passWord, and mode 1 needs tel and
                                    // token. Any other mode value goes straight to the login
                                    // attempt.
                                    SharedPreferences sp = getSharedPreferences("user", 0);
                                    loginInfo = new PubDef.GwLoginInfo();
                                    loginInfo.longMode = sp.getInt("loginmode_2.13", 0);
                                    loginInfo.tel = sp.getString("login_tel", "");
                                    loginInfo.token = sp.getString("login_token", "");
                                    loginInfo.loginName = sp.getString("loginname", "");
                                    loginInfo.passWord = sp.getString("password", "");
                                    // If the credentials are incomplete for the saved mode, the
                                    // user is sent to LoginActivity and this activity finishes.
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
                                        // The login and every download after it run on a second
                                        // worker. Results reach the UI only through handler
                                        // messages 101, 104 and 105.
                                        ThreadUtil.runOnSubThreadC(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList<PubDef.AreaEntity> areaList = new ArrayList<>();
                                                boolean isWxLogin = (boolean) SharedPrefrencesUtil.getData(context,
                                                        "user", "isWxLogin", false);
                                                autoLoginSuccess = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(context),
                                                        surveyApp, loginInfo, PhoneUtil.getIMEI(context),
                                                        PhoneUtil.getMyUUID(context), null,
                                                        areaList,
                                                        surveyApp.getMyAccount(), isWxLogin,
                                                        errorBuffer);
                                                if (autoLoginSuccess) {
                                                    boolean isBindAlias = (boolean) SharedPrefrencesUtil.getData(context,
                                                            "user", "isBindAlias", false);
                                                    // Alias binding is requested only when "isBindAlias"
                                                    // is not already set in preferences.
                                                    if (!isBindAlias) {
                                                        surveyApp.setNeedBindAlias(true);
                                                    } else {
                                                        surveyApp.setNeedBindAlias(false);
                                                    }

                                                    String userId = (String) SharedPrefrencesUtil.getData(context,"user","userId","");
                                                    surveyApp.setUserID(userId);
                                                    // The DB manager must be initialised with the stored
                                                    // userId before any GalleryDao call below.
                                                    surveyApp.initDbManager(errorBuffer);
                                                    // The biz table is cleared and refilled only when
                                                    // the server list was fetched. A failed fetch keeps
                                                    // the old rows.
                                                    if(surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorBuffer)) {
                                                        if(!GalleryDao.getInstance(context).clearBizs(errorBuffer)) {
                                                            Log.e("haha", "清空业务表数据失败: " + errorBuffer);
                                                        }

                                                        if(CollectionUtil.isNotEmpty(taskBizList)) {
                                                            if(!GalleryDao.getInstance(context).saveTaskBizs(taskBizList, errorBuffer)) {
                                                            }

                                                            // Each biz gets back its last load time from its
                                                            // load record. A missing record or a time of 0
                                                            // leaves the biz unchanged.
                                                            for(TaskBiz biz : taskBizList) {
                                                                TaskLoadRecord loadRecord = GalleryDao.getInstance(context)
                                                                        .getBizLastLoadRecord(biz.getId(), errorBuffer);
                                                                if(loadRecord != null && loadRecord.getTime() > 0) {
                                                                    GalleryDao.getInstance(context)
                                                                            .updateBizLoadTime(biz.getId(), loadRecord.getTime(), errorBuffer);
                                                                }

                                                                // Biz "1" triggers the one-off migration of old task
                                                                // galleries. Migration needs a non-empty project
                                                                // list from the server and a passing validatePrjs.
                                                                // The loop stops here, so bizs listed after "1" skip
                                                                // the load-time step.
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
                                                        // Message 104 is sent only when the image source
                                                        // list was fetched.
                                                        handler.sendEmptyMessage(104);
                                                    }
                                                    if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                                                        handler.sendEmptyMessage(105);
                                                    }

                                                    // Roles are fetched only when the list is null or
                                                    // empty. A null list is replaced by an empty one
                                                    // first so the call has a list to fill.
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

                                                    // The ApplyOss object is created if absent so
                                                    // getapplyOSS can fill it. On success, bucket and
                                                    // endpoint are cached in preferences. On failure,
                                                    // the cached values are used instead.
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
                                                    // Type 0 fills the cloud node list and type 1 fills
                                                    // the analyse node list. Failures here do not stop
                                                    // the login.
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
                                                    // A value of 0 leaves the current autoLoadNum in
                                                    // place.
                                                    if (maxAutoNum != 0) {
                                                        surveyApp.autoLoadNum = maxAutoNum;
                                                    }
                                                }
                                                // Message 101 is sent whether or not the login
                                                // succeeded.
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

}
