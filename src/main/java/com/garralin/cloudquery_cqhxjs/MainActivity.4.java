package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    // AspectJ 方法执行切点的静态信息
    private static JoinPoint.StaticPart locationExecutionPart = null;
    private static JoinPoint.StaticPart secondExecutionPart = null;
    private static JoinPoint.StaticPart thirdExecutionPart = null;
    public static int activeCount = 0;
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;
    private List<Media> mediaList;
    private String selectedKey;
    private int selectedIndex;
    private DataExportDialog detailPanel;
    private int messageTotal;
    private int messageDone;
    private boolean needsRefresh = false;
    private int pageIndex2;
    private int pageSize;
    public ManagerHub pageManager;
    private int serverDbVersion;
    private CompositeDisposable disposables;
    private Context context;//当前上下文
    private SurveyApp surveyApp;
    private ViewGroup contentContainer;//页面容器
    private MapMgr mapMgr;//地图管理类
    private MapView mapView;
    private LocationOverlay dataHelper;
    private ProgressDialog progressDialog;
    private List<Task> taskList = new ArrayList<>();
    /**
     * StringBuffer is synchronized, and this one buffer collects errors from both the UI thread
     * and the background tasks.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    protected String[] permissions;
    Runnable startTask;
    Runnable refreshTask;
    Runnable checkTask;
    Runnable syncTask;
    private Handler mainHandler;
    private List<TaskBiz> bizList;
    private List<TaskPrj> prjEntityList;
    private List<LandGradeEntity> landGradeList;
    private PubDef.VersionEntity versionEntity;

    class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Offline views are refreshed before the login attempt.
            MainActivity.this.refreshOfflineViews();
            MainActivity.this.autoLogin();
        }
    }

    class CloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                // Broadcasts without a shape, or arriving before surveyApp is set, are ignored.
                // Offline logins get a toast instead of a query.
                if (wkt != null && MainActivity.this.surveyApp != null) {
                    if (MainActivity.this.surveyApp.isOnlineLogin()) {
                        if (MainActivity.this.mapMgr != null) {
                            MainActivity.this.mapMgr.addNewCloudQuery(wkt);
                        }
                    } else {
                        ToastUtil.showMsg(MainActivity.this.context,
                                "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u65e0\u6cd5\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\uff01");
                    }
                }
            }
        }
    }

    class TaskLayerRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                if (taskTypes != null) {
                    for (String taskType : taskTypes) {
                        MainActivity.this.mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra. The result is forwarded only when both codes are
            // present.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                MainActivity.this.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseMgr currentMgr = MainActivity.this.pageManager.getCurrentMgr();
            // A snap detail page gets its own back handling, and every other page uses
            // backBtnClick. pageManager must be set before this broadcast arrives.
            if (currentMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) currentMgr).snapBackBtnClick();
            } else {
                MainActivity.this.pageManager.getCurrentMgr().backBtnClick();
            }
        }
    }

    class PullMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.pullMessagesIfOnline();
        }
    }

    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.this.mapMgr != null) {
                MainActivity.this.mapMgr.refreshMsgView();
            }
            // The message list is refreshed only while it is in the layout stack.
            if (MainActivity.this.pageManager.getMsgListMgr().isLayoutInStack()) {
                MainActivity.this.pageManager.getMsgListMgr().refreshMsgView();
            }
            if (MainActivity.this.pageManager.getMsgPanelMgr() != null
                    && MainActivity.this.pageManager.getMsgPanelMgr().isVisible()) {
                MainActivity.this.pageManager.getMsgPanelMgr().refreshMsgView();
            }
        }
    }

    /**
     * 在线时从服务器拉取业务、影像源、地类标签、角色、区划及云查询等配置，完成后回到主线程继续
     */
    private void loadServerConfigs() {
        // Server configuration is fetched only with a network connection and an online login.
        // Otherwise startup continues with what is stored locally.
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            ThreadUtil.runOnSubThreadC(() -> {
                if (surveyApp.getSurveyLogic().getTaskBizList(bizList, errorBuffer)) {
                    // The business table is cleared only after the server list comes back. A
                    // failed clear is logged, but the new list is still saved on top of it.
                    if (!GalleryDao.getInstance(context).clearTaskBizTable(errorBuffer)) {
                        Log.e("haha",
                                "\u6e05\u7a7a\u4e1a\u52a1\u8868\u6570\u636e\u5931\u8d25: " + errorBuffer);
                    }
                    if (CollectionUtil.isNotEmpty(bizList)) {
                        GalleryDao.getInstance(context).saveTaskBizList(bizList, errorBuffer);
                        for (TaskBiz biz : bizList) {
                            TaskLoadRecord record = GalleryDao.getInstance(context)
                                    .getTaskLoadRecord(biz.getId(), errorBuffer);
                            // A record with time 0 or less means no earlier load, so nothing is
                            // written back for that business.
                            if (record != null && record.getTime() > 0L) {
                                GalleryDao.getInstance(context)
                                        .saveTaskLoadTime(biz.getId(), record.getTime(), errorBuffer);
                            }
                            // 遇到业务 "1" 时处理老数据并结束遍历
                            if ("1".equals(biz.getId())) {
                                // The conditions short-circuit, so old data is handled only when
                                // it exists, the project list is fetched, non-empty and saved. The
                                // log fires only when handleOldData itself fails; a failure in an
                                // earlier step is silent.
                                if (GalleryDao.getInstance(context).hasOldData(errorBuffer)
                                        && surveyApp.getSurveyLogic().getMyYbrwPrjList(prjEntityList, errorBuffer)
                                        && !CollectionUtil.isEmpty(prjEntityList)
                                        && GalleryDao.getInstance(context).saveTaskPrjList(prjEntityList, errorBuffer)
                                        && !GalleryDao.getInstance(context).handleOldData(errorBuffer)) {
                                    Log.e("haha",
                                            "\u5904\u7406\u8001\u6570\u636e\u5931\u8d25: " + errorBuffer);
                                }
                                // Stops the loop, so businesses listed after "1" never get their
                                // load time restored.
                                break;
                            }
                        }
                    }
                }
                if (surveyApp.getSurveyLogic()
                        .getImageSourceListFromServer(surveyApp.getImageSourceList(), errorBuffer)) {
                    // Posted only when the image source list loaded, and the same holds for the
                    // label message below.
                    mainHandler.sendEmptyMessage(104);
                }
                if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                    mainHandler.sendEmptyMessage(105);
                }
                // Roles are fetched only when none are held yet. A null list is replaced with an
                // empty one so the fetch has a list to fill.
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
                int autoLoadNumConfig = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorBuffer);
                // A value of 0 leaves the existing autoLoadNum unchanged.
                if (autoLoadNumConfig != 0) {
                    surveyApp.autoLoadNum = autoLoadNumConfig;
                }
                // Runs after every fetch above has finished, whether each one succeeded or not.
                // The offline branch calls the same method directly on the current thread.
                runOnUiThread(() -> afterServerDataLoaded());
            });
        } else {
            afterServerDataLoaded();
        }
    }

    private void syncDeletedGallery() {
        // Deleted gallery records are sent only while logged in online and connected. Otherwise
        // they wait in the database.
        if (!surveyApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(context)) return;
        List<OperRecord> op = new ArrayList<>();
        if (GalleryDao.getInstance(context.getApplicationContext()).loadDeletedGalleryRecords(op, errorBuffer)) {
            if (CollectionUtil.isNotEmpty(op)) {
                ThreadUtil.runOnSubThreadC(() -> {
                    for (OperRecord operRecord : op) {
                        // The local delete record is removed only after the server delete
                        // succeeds. Failed entries stay in the database.
                        if (surveyApp.getSurveyLogic().delGalleryFromServer(operRecord.getObjId(), errorBuffer)) {
                            boolean hasSpecialMedia =
                                    GalleryDao.getInstance(context.getApplicationContext()).hasSpecialMedia(operRecord.getObjId(), errorBuffer);
                            // Fly results are deleted only for objects that have special media.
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
        // With no local file the version stays 0, so the server is asked for an update from
        // version 0.
        if (dbFile.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                dbVersion = db.getVersion();
                db.close();
            }
        }

        // 异步执行任务，下载数据库并解析版本号
        disposables.add(HttpApiClient.getInstance().checkUpdate(surveyApp.getSurveyLogic().getUrlPrefix(), dbVersion)
                .c(s -> {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(s);
                    if (jsonObject != null) {
                        org.json.JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            String path = data.getString("path");
                            // Kept in a field because the version is written into the downloaded
                            // file later, in the final step.
                            serverDbVersion = data.getInt("version");
                            return path;
                        }
                    }
                    return null;
                })
                .a(s -> !TextUtils.isEmpty(s))
                .b(path -> {
                    // 删除旧版本数据库
                    File fileDb = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
                    // The old file is removed before the download starts, so a failed download
                    // leaves no EUMN.DB and the next check sends version 0.
                    if (fileDb.exists()) {
                        fileDb.delete();
                    }

                    // 下载新数据库
                    return FileDownloader.getInstance()
                            .download(path, SurveyApp.CONFIG_TASK_PATH, "EUMN.DB", new StringBuffer())
                            ? io.reactivex.i.a(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB")
                            : null;
                })
                .a(RxJavaUtil.transformerToMain())
                .a(s -> {
                    // 下载成功后，设置数据库版本
                    File dbFile1 = new File(s);
                    if (dbFile1.exists()) {
                        // dbFile and s name the same path, CONFIG_TASK_PATH plus EUMN.DB.
                        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                        if (db != null) {
                            // Stamps the server version into the new file so the next check
                            // reports it instead of 0.
                            db.setVersion(serverDbVersion);
                            db.close();
                        }
                    }
                }, e -> {}));
    }

    /**
     * The three static parts are built once from a single Factory for this class.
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

    private void updateProgress(int taskIndex, String bizId, long realtime) {
        if (needsRefresh) {
            runOnUiThread(() -> {
                if (detailPanel != null && detailPanel.isShowing()) {
                    detailPanel.updateProgress(pageSize, pageIndex2);
                }
                // messageDone is incremented before this call, so with messageTotal 3 the third
                // message passes 3 and the panel closes.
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
        // The load time is recorded on completion even when needsRefresh is false and no panel is
        // updated.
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
        // Taken before any work, so the one-second wait counts from method entry.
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
                        // Sleeps only for the remainder. For example, if 300 ms have passed, it
                        // sleeps 700 ms. An interrupt ends the wait early, and the activity still
                        // starts.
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
        // The default true shows the guide on first run. Only the confirm button stores false, so
        // dismissing by tapping elsewhere shows it again next time.
        if ((Boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristMain", true)) {
            View guideView = LayoutInflater.from(context).inflate(R.layout.layout_introduce_mian, null);
            ImageView confirmView = (ImageView) guideView.findViewById(R.id.iv_intro_confirm);
            // -1 is MATCH_PARENT for width and height, so the guide covers the whole window.
            PopupWindow popupWindow = new PopupWindow(guideView, -1, -1, true);
            guideView.setOnClickListener(v -> popupWindow.dismiss());
            confirmView.setOnClickListener(v -> {
                SharedPrefrencesUtil.saveData(context, "FRISTACTION", "fristMain", false);
                popupWindow.dismiss();
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // 16 is SOFT_INPUT_ADJUST_RESIZE.
            popupWindow.setSoftInputMode(16);
            // 8388659 = Gravity.TOP | Gravity.START
            popupWindow.showAtLocation(anchor, 8388659, 0, 0);
        }
    }

    /**
     * Location is initialised before the overlay is added. A missing map helper is created first
     * so getMapHelper has a helper to add the overlay to.
     */
    static final void initLocation(MainActivity activity, JoinPoint joinPoint) {
        activity.surveyApp.initGaodeLocation();
        if (activity.mapMgr != null) {
            if (activity.mapMgr.getMapHelper() == null) {
                activity.mapMgr.initOnlineMap();
            }
            activity.dataHelper = activity.mapMgr.getMapHelper().addLocationOverlay(activity);
        }
        // Runs even when mapMgr is null, in which case the overlay set is whatever dataHelper
        // already holds.
        activity.surveyApp.setMyLocationOverlay(activity.dataHelper);
    }

    private void updateProgressForMessage(PubDef.GwMessage msg) {
        // Increment first, so the count passed on is the number of messages handled, including
        // this one.
        messageDone++;
        pageSize += msg.count;
        // The current time is given as the fallback value for msg.time.
        updateProgress(messageDone, msg.bizId, StringUtil.getLong(msg.time, System.currentTimeMillis()));
    }
}
