package com.garralin.cloudquery_cqhxjs;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DialogUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Main screen. It hosts the map through mapMgr and the page stack through pageManager, and it
 * reacts to the broadcasts handled by the inner receivers below.
 */
public class MainActivity extends AppCompatActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {

    private FrameLayout frameLayout;
    private ProgressDialog progressDialog;
    private StringBuffer errorMsg = new StringBuffer();
    private ArrayList<String> stringList = new ArrayList<>();
    private boolean autoLogin = false;
    private StringBuffer errorBuffer = new StringBuffer();
    private boolean busy = false;
    private boolean autoRefresh = true;
    private int clickCount = 0;
    private long lastSyncTime = 0;
    private int pageIndex = 1;
    private Handler handler;

    public ManagerHub pageManager;

    private SurveyApp surveyApp;

    private MapMgr mapMgr;
    private Context context;
    private ViewGroup emptyView;
    private Gallery gallery;
    private List<Media> mediaList;
    protected String[] permissions;
    private LocationOverlay dataHelper;
    private List<Task> taskList = new ArrayList<>();
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;
    private MessageDialog2 changePasswordDialog;
    private PubDef.VersionEntity versionEntity;
    private Looper workerLooper;

    private static final JoinPoint.StaticPart locationPoint = null;
    private static Annotation permissionAnnotation;

    /**
     * The positive button clears the stored password and login token before closing every
     * activity, so the next launch has to log in again.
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
        // Any dismissal, including the negative button, finishes this activity. Touches outside
        // the dialog cannot dismiss it.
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
     * A shape in WKT form is only queued while logged in online. Offline, a toast is shown and the
     * request is dropped.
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

    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Refreshes the task layer once for each task type in the list.
                ArrayList<String> list = intent.getStringArrayListExtra("taskTypes");
                if (list != null) {
                    for (String s : list) {
                        mapMgr.taskLayerReciverRefresh(s);
                    }
                }
            }
        }
    }

    /**
     * Forwards a result delivered by broadcast to onActivityResult, passing the broadcast intent
     * as the data. -9876 marks a missing extra, and both codes must be present.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * SnapDetailMgr pages use their own back handler. Any other top page gets the generic
     * backBtnClick.
     */
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseLayout curView = pageManager.getTopEntry();
            if (curView instanceof SnapDetailMgr) {
                ((SnapDetailMgr) curView).snapBackBtnClick();
            } else {
                pageManager.getTopEntry().backBtnClick();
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
     * Only refreshes views that are currently present: the daily task list while it is on the
     * stack and the user page while it is visible.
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
            if (pageManager.getUserMgr() != null) {
                if (pageManager.getUserMgr().isVisible()) {
                    pageManager.getUserMgr().refreshMsgView();
                }
            }
        }
    }

    /**
     * The chat record is deleted only if its local media was removed first. The close and
     * list-refresh broadcasts are sent either way.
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
     * Cannot be cancelled by back or outside touch. The positive button opens password reset and
     * leaves the dialog up. The negative button clears only the password, not the login token,
     * then returns to LoginActivity.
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
     * Returns one less than the time of the oldest unhandled message for the task, e.g. "5000"
     * gives 4999. With no unhandled message it returns the latest handled message's time
     * unchanged. It returns 0 when neither exists or the text does not parse, and a parsed 0 stays
     * 0 instead of becoming -1.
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
     * Returns true when a dialog was shown. When several conditions hold, they are checked in
     * order: initial password, expired password (only pwd_out_of_date == 1 counts), then missing
     * phone number or name.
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
                showChangeInfoDialog(rname, phoneNum);
            }
        }

        return showDialog;
    }

    /**
     * An empty stored userId falls back to Common.SP_USERID. The user ID and database manager are
     * set up before the delayed background work, which depends on them.
     */
    private void initUserData() {
        String userId = (String) SharedPrefrencesUtil.getData(
                context, "user", "userId", "");
        if (TextUtils.isEmpty(userId)) {
            userId = Common.SP_USERID;
        }
        surveyApp.setUserID(userId);
        surveyApp.initDbManager(errorBuffer);

        // Posted 500 ms later, so it runs after the rest of this method has registered receivers
        // and handled the launch intent.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startBackgroundThreads();
                startMessageLooper();
                startRefreshLooper();
                syncServerData();
                checkAndUpdateDb();
            }
        }, 500);

        boolean isGpsOpen = PhoneUtil.isGPSOpen(context);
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

        // Message 16 is sent to the handler one second after start-up.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                android.os.Message msg = handler.obtainMessage();
                msg.what = 16;
                handler.sendMessage(msg);
            }
        }, 1000);

        handleCloudShapeIntent();

        reportInventedLocation2();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncDeletedGallery();
            }
        }, 500);


    }

    private void showZcqyState() {
        SharedPreferences sp = getSharedPreferences("user", 0);
        String showStr = sp.getString("show_zcqy_smzq", "");
        mapMgr.showZcqy(showStr);
    }

    /**
     * Runs once per user, keyed by "invisible" + userId. On the first run all seven business
     * entries are forced to -77. The flag is read inside the loop but only written after it, so
     * every entry is overwritten on that run.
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

        for (String biz : bizs) {
            int flag = (int) SharedPrefrencesUtil.getData(context, "user", "invisible" + surveyApp.getUserID(), 0);
            if (flag == 0) {
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", biz, -77);
            }

            // 999 is the read default and marks an entry that was never stored, so such entries
            // are filled with -77. A stored 999 is also replaced.
            int cur = (int) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", biz, 999);
            if (cur == 999) {
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", biz, -77);
            }
        }
        // Setting the flag to 1 stops later runs for this user from resetting entries already
        // stored.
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
     * Runs off the UI thread. It does nothing unless isInventedLocation is set. The flag is
     * cleared only after a successful report, so a failed report is retried on the next start.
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
                        // countyCode is left out of the report when no current area is set.
                        if (surveyApp.getCurAreaEntity() != null) {
                            obj.put("countyCode", surveyApp.getCurAreaEntity().countyCode);
                        }
                        obj.put("time", System.currentTimeMillis());
                        obj.put("InventedLocationName", sp.getString("InventedLocationname", ""));
                        strInfo = obj.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If building the JSON throws, strInfo stays empty and the report is still
                    // sent.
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
            // With no download URL, an existing database is kept silently. Only a missing one
            // blanks the info file and shows the path error.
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
                    // URLs containing "obs" or "myhwclouds.com" are resolved through getObsUrl
                    // first. If that yields nothing, the original URL is used.
                    if (url.contains("obs") || url.contains("myhwclouds.com")) {
                        f = surveyApp.getSurveyLogic().getObsUrl(url, errorBuffer);
                    }
                    String inUrl = TextUtils.isEmpty(f) ? url : f;
                    boolean bSuccess = RegionDatabase.downloadRegionDb(null, inUrl, errorBuffer);
                    if (!bSuccess) {
                        // The dialog must be shown on the UI thread. After a failed download, an
                        // existing older database stays in use and no error is shown.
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
                        // The version is written only after a successful download, so a failed
                        // attempt does not record the new version and the next start tries again.
                        RegionDatabase.writeStringToFile(v, infoFile);
                        RegionDatabase.getInstance(context).reopenDatabase(SurveyApp.REGION_DB_PATH, errorBuffer);
                    }
                }
            }).start();
        }
    }

    /**
     * Same handling as CloudQueryReceiver, applied to the intent that launched this activity.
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

    /**
     * The location permission request goes through PermissionAspect with request code 233. Any
     * Throwable from the aspect is rethrown unchecked.
     */
    @Permission(requestCode = 233, value = "android.permission.ACCESS_FINE_LOCATION")
    public void a() {
        try {
            JoinPoint point = Factory.makeJP(locationPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] state = {this, point};
            ProceedingJoinPoint closurePoint = new LocationPermissionClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = MainActivity.permissionAnnotation;
            if (annotation == null) {
                annotation = MainActivity.class.getDeclaredMethod("a").getAnnotation(Permission.class);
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
        if (android.support.v4.content.d.a(activity, "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "请在设置中打开拍照权限，否则部分功能无法使用！",
                    Toast.LENGTH_SHORT).show();
        } else {
            activity.requestRecordPermission();
        }
    }

    // 麦克风权限未授予时提示
    static final void handleRecordAudioPermission(MainActivity activity, JoinPoint point) {
        if (android.support.v4.content.d.a(activity, "android.permission.RECORD_AUDIO")
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "请在设置中打开麦克风权限，否则部分功能无法使用！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless logged in online, connected, and given a non-empty task ID. Loading runs
     * on a sub thread.
     */
    public void syncTaskMessages(final String taskId) {
        if (surveyApp.isOnlineLogin()) {
            if (ConnectUtil.isNetworkConnected(context)
                    && !TextUtils.isEmpty(taskId)) {
                ThreadUtil.runOnSubThreadC(new Runnable() {

                    @Override
                    public void run() {
                        loadTaskMessages(taskId);
                    }
                });
            }
        }
    }


}
