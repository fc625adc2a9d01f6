package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.hint.ErrorHint;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.TaskDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen activity. It starts several self-rescheduling polling loops: cloud results every 2 s
 * on mCloudPollHandler, cleanup every 300 s on backgroundHandler, and the online check,
 * video-timeout check and location report every 60 s on handler.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener {

    /**
     * Offline views are refreshed before autoLogin runs, so the login works against the refreshed
     * state.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineViews();
            autoLogin();
        }
    }

    /**
     * A new cloud query is added only when logged in online. When offline, a toast is shown. An
     * intent without "cloud_shape_wkt", or a null surveyApp, does nothing.
     */
    class CloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;
            String shapeWkt = intent.getStringExtra("cloud_shape_wkt");
            if(shapeWkt != null){
                if(surveyApp != null){
                    if(surveyApp.isOnlineLogin()){
                        if(mapMgr != null){
                            mapMgr.addNewCloudQuery(shapeWkt);
                        }
                    }else{
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                    }
                }
            }
        }
    }

    class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pullMessagesIfOnline();
        }
    }

    /**
     * Each task type in the list is refreshed in order. A missing "taskTypes" list is ignored.
     */
    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;
            ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
            if(taskTypes != null){
                for (String taskType:taskTypes){
                    mapMgr.taskLayerReciverRefresh(taskType);
                }
            }
        }
    }

    /**
     * -9876 marks a missing extra. Both codes must be present, or the broadcast is ignored. The
     * broadcast intent itself is passed on as the result data.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        int requestCode = intent.getIntExtra("request_code", -9876);
        int resultCode = intent.getIntExtra("result_code", -9876);
        if(requestCode == -9876 || resultCode == -9876)
            return;
            onActivityResult(requestCode,resultCode,intent);
        }
    }

    /**
     * A SnapDetailMgr on top gets its own snap back handling. Any other top page gets the generic
     * back action.
     */
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        BaseLayout pm = pageManager.getTopEntry();
        if(pm instanceof SnapDetailMgr) {
            ((SnapDetailMgr)pm).snapBackBtnClick();
        }else {
            pageManager.getTopEntry().backBtnClick();
        }
        }
    }

    /**
     * The daily task list is refreshed only while it is in the stack, and the user page only while
     * it exists and is visible.
     */
    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mapMgr != null)
                mapMgr.refreshMsgView();
            if(pageManager.getDailyTaskList().isLayoutInStack()){
                pageManager.getDailyTaskList().refreshMsgView();
            }

            if((pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible())){
                pageManager.getUserMgr().refreshMsgView();
            }
        }
    }


    public static int sState;
    private TwoButtonDialog loadingDialog;
    private TaskDczfPrj taskDczfPrj;
    public ManagerHub pageManager;
    private Handler mCloudPollHandler, backgroundHandler;
    private io.reactivex.b.a_2 disposables;
    private Context context;
    private SurveyApp surveyApp;
    private ViewGroup emptyView;
    private MapMgr mapMgr;
    private LocationOverlay location;
    private ProgressDialog progressDialog;
    private StringBuffer errorMsg = new StringBuffer();
    private ArrayList<String> mMissionIds = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
    private boolean autoLogin = false;
    private StringBuffer errorBuffer = new StringBuffer();
    private long lastSyncTime = 0;
    private int pageIndex = 1;
    private final int mPermissionRequestCode = 1001;
    private StringBuffer failLog = new StringBuffer();
    private String currentUserId = "android.permission.ACCESS_BACKGROUND_LOCATION";
    protected String[] permissions = new String[] {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private boolean fromShare = false;
    private boolean fromCloudList = false;
    private String currentTaskId = null;
    private Personal mPersonal = null;
    private WorkGroup workGroup = null;
    private boolean fromZljd = false;

    private boolean isSyncing = false;

    private int lastSyncCount = 0;
    /**
     * Downloads finished cloud analyses (a pdf or a db file), stores them locally, then reports
     * their ids to the server and broadcasts them as "new.cloud.result".
     */
    Runnable refreshRunnable =new Runnable() {
        @Override
        public void run() {
            // The start time is taken before any work, so the next run is timed from the start of
            // this one.
            long lastTime = System.currentTimeMillis();

            // When the flag is off, the body is skipped but the loop still reschedules itself.
            if(CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT){
                boolean hasAnalysingCloud = CloudDbManager.getInstance(MainActivity.this.context).hasAnalysingCloud(errorBuffer);
                if(hasAnalysingCloud){
                    if(surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)){
                        List<CloudService> cloudResults = new ArrayList<CloudService>();
                        boolean getOk = surveyApp.getSurveyLogic().getCloudResult(cloudResults, errorBuffer);
                        if(getOk){
                            Log.i("haha","main getCloudResult");
                            if (cloudResults != null && cloudResults.size() > 0) {
                                List<CloudService> dbList = new ArrayList<>();
                                List<CloudService> pdfList = new ArrayList<>();
                                for (CloudService cloudService : cloudResults) {
                                    boolean isExist = CloudDbManager.getInstance(MainActivity.this.context).
                                            isExistCloudId(cloudService.id, errorBuffer);
                                    // Only results whose id already exists in the local cloud db
                                    // are downloaded. Others are ignored.
                                    if (isExist) {
                                        // The network is checked again before each download,
                                        // because earlier downloads in this loop may take long.
                                        if(ConnectUtil.isNetworkConnected(context)){
                                            if(cloudService.typeMark == 1){//pdf下载
                                                // The path ends with a separator so pdfName can be
                                                // appended directly. Layout:
                                                // USER_PATH/cloud/pdf/<requestId>/<id>/.
                                                String pdfPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator +
                                                        "pdf" + File.separator + cloudService.requestId + File.separator + cloudService.id + File.separator;
                                                String pdfName = cloudService.bh;
                                                // Example: if the last analysed bh is 10, bh "11"
                                                // becomes "NO.11" + tag + "p.pdf". bh "12" stays
                                                // "12" + tag + "p.pdf".
                                                if(StringUtil.isNumeric(cloudService.bh) && Integer.valueOf(cloudService.bh) < CloudDbManager.getInstance(MainActivity.this.context.getApplicationContext())
                                                        .getLastAnalyseBh(errorBuffer) + 2){
                                                    pdfName = "NO." + cloudService.bh;
                                                }
                                                pdfName += (cloudService.tag + "p.pdf");
                                                boolean downOk = surveyApp.getSurveyLogic().downloadCloudAnalysePdf(pdfPath, pdfName, 1, cloudService.requestId, cloudService.tag, errorBuffer);
                                                if(!downOk){
                                                    errorBuffer.append(errorBuffer).append("\n");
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

                                // The loop walks backwards because entries are removed during the
                                // loop, so the indexes of entries not yet visited stay valid.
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
                                            // An empty db is marked state 3 and broadcast on its
                                            // own. It stays in dbList, so its id is also reported
                                            // and broadcast with the batch.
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
                                    // Only a successful import keeps the entry in the list to be
                                    // reported.
                                    boolean importOk = CloudDbManager.getInstance(MainActivity.this.context).importCloudFromDownload(surveyApp.getCloudNodeList(), fileName, errorBuffer);
                                    if (!importOk) {
                                        dbList.remove(cloudService);
                                    }
                                }

                                // Same backward walk as the db loop, because entries are removed
                                // during the loop.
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
                                        // An empty pdf is marked state 3 and broadcast alone. It
                                        // stays in pdfList and is reported with the batch.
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
                                            // Only state 1 goes through updateCloudAnalyze. A
                                            // failed update removes the entry from the report,
                                            // while state 3 entries stay in it.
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


                                ArrayList<String> ids = new ArrayList<>();
                                for (CloudService cloudService : dbList) {
                                    ids.add(cloudService.id);
                                }
                                for (CloudService cloudService : pdfList) {
                                    ids.add(cloudService.id);
                                }

                                // Reporting and broadcasting happen only when at least one id was
                                // collected. A missing network only adds a message; the report is
                                // still attempted.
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
            long currentTime = System.currentTimeMillis();
            // The period is kept at 2000 ms from the start of each run. Example: a run of 500 ms
            // is rescheduled after 1500 ms. A run longer than 2000 ms is reposted with no delay.
            if (currentTime - lastTime > 2000) {
                mCloudPollHandler.post(this);
            } else {
                mCloudPollHandler.postDelayed(this, 2000 - (currentTime - lastTime));
            }
        }
    };


    Runnable cloudTask = new Runnable() {
        @Override
        public void run() {
            // Rescheduling happens only inside the online branch, so this loop stops for good once
            // the login is not online.
            if(surveyApp.isOnlineLogin()) {
                if(ConnectUtil.isNetworkConnected(MainActivity.this) && !PhoneUtil.isBackground(MainActivity.this)
                        && surveyApp.isCanContinueSendRequest()) {
                    surveyApp.getSurveyLogic().isOnLine(UpdateApkUtil.getVersionName(MainActivity.this), errorBuffer);
                }
                // The task is reposted before the background check, so the loop keeps running
                // however the check turns out.
                handler.postDelayed(this, 60 * 1000);//1分钟做一次判断
                // lastSyncTime holds the time the app was first seen in the background, and is
                // reset to 0 in the foreground. After more than 1,200,000 ms (20 min) in the
                // background, all activities are closed. Because checks run once a minute, closing
                // happens up to about a minute later.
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

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The task is reposted first, so the early returns below never stop the loop.
            handler.postDelayed(this, 60 * 1000);//1分钟做一次判断
            // Only one timeout dialog is shown at a time.
            if(loadingDialog != null && loadingDialog.isShowing()){
                return;
            }
            //视频超时  true需要显示，false不需要显示
            boolean videoTimeout = false;
            final VideoRequest request = new VideoRequest();
            boolean getVideoOk = VideoDatabase.getInstance(MainActivity.this).queryLatestRequest(request, errorBuffer);
            if(getVideoOk){
                long currentTime = System.currentTimeMillis();
                // requestTime is a millisecond timestamp stored as text. Empty or "null" means no
                // timeout. Older than 60,000 ms counts as timed out.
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
                    // The left button text is emptied, so only the acknowledge button is offered.
                    loadingDialog = new TwoButtonDialog(context, "视频请求失败！", "任务：" + request.taskName + "\n编号：" + request.code);
                    loadingDialog.show();
                    WindowManager.LayoutParams params = loadingDialog.getWindow()
                            .getAttributes();
                    params.width = getWindowManager().getDefaultDisplay().getWidth();
                    loadingDialog.getWindow().setAttributes(params);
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
                            // The request is removed so the next check does not show the same
                            // timeout again.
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

    Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            if(surveyApp.isOnlineLogin()){
                if(ConnectUtil.isNetworkConnected(context)){
                    if(!PhoneUtil.isBackground(context)){
                        if(location != null && location.getGeoPoint() != null){
                            PubDef.GwPoint point = new PubDef.GwPoint();
                            // E6 values are millionths of a degree. Example: 39904200 becomes
                            // 39.9042.
                            point.dLat = location.getGeoPoint().getLatitudeE6() * 1.0 / 1000000;
                            point.dLon = location.getGeoPoint().getLongitudeE6() * 1.0 / 1000000;
                            // pageIndex is 1 until a report succeeds, then 0. Any failed report
                            // sets it back to 1.
                            boolean reporOk = surveyApp.getSurveyLogic().reportLocation(surveyApp.getUserID(), point, pageIndex,errorBuffer);
                            if(reporOk){
                                pageIndex = 0;
                            }else{
                                pageIndex = 1;
                            }
                        }
                    }
                }
            }
            // The task is reposted every 60 s whatever the login, network or foreground state.
            handler.postDelayed(this, 60 * 1000);
        }
    };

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
                            // Called only when both the local analysing list and the server result
                            // list were fetched.
                            markTimedOutServices(list, wwList);
                        }
                    }
                }

            }

            long currentTime = System.currentTimeMillis();
            // The period is kept at 300 s from the start of each run. Example: a run of 20 s is
            // rescheduled after 280 s.
            if (currentTime - lastTime > 300 * 1000) {
                backgroundHandler.post(this);
            } else {
                backgroundHandler.postDelayed(this, 300 * 1000 - (currentTime - lastTime));
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For 2, obj is a String of the form "action#taskcode". The delete actions read the
            // part after '#'. An empty string sends no broadcast and opens no UpdateTaskActivity.
            // Any other string opens UpdateTaskActivity whatever the action.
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
                // The message is confirmed only when errorMsg holds text.
                if (errorMsg.toString().length() > 0) {
                    surveyApp.getSurveyLogic().confirmMessage(errorMsg.toString(), errorBuffer);
                }
            } else if (msg.what == 3) {
                // The failure toast is suppressed during an automatic login, but the progress
                // dialog is dismissed either way.
                progressDialog.dismiss();
                if (!autoLogin) {
                    ToastUtil.showMsg(context, "区域切换失败！---" + errorBuffer.toString());
                }
            } else if (msg.what == 4) {
                // A null manager is treated as a failed save.
                if (TaskDbManager.getInstance(context) == null
                        || !TaskDbManager.getInstance(context).saveTaskListToDb(taskList, errorBuffer)) {
                    ErrorHint.show(context, "保存图层信息失败：" + errorBuffer);
                }
            } else if (msg.what == 16) {
                if (android.support.v4.content.d.a(MainActivity.this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    mapMgr.setLocate(-1);
                }
            } else if (msg.what == 17) {
                // The popup is anchored to the root view of emptyView, so emptyView must already
                // be set when 17 arrives.
                showIntroPopup(emptyView.getRootView());
            } else if (msg.what == 101) {
                handleLoginResult();
            } else if (msg.what == 104) {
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
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();

}
