package com.garralin.cloudquery_cqhxjs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.transition.ScreenTransitionLayer;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.DataSubmitActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import garralin.tdtlibrary.util.NetworkUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    public static int activeCount;
    public static boolean interestSynced;
    private Looper workerLooper;
    private FrameLayout frameLayout;
    private TwoButtonDialog loadingDialog;
    private Gallery gallery;
    private TaskDczfPrj taskDczfPrj;
    private TaskDczfTb taskDczfTb;
    private ConfigTaskTuban configTaskTuban;
    public ManagerHub pageManager;
    private Handler mCloudPollHandler;
    private Handler backgroundHandler;
    private Thread loginThread;
    private MsgRefreshReceiver chatReceiver;
    private ReloadReceiver fileReceiver;
    private GwMessageReceiver hintReceiver;
    private GpsReceiver gpsReceiver;
    private TaskLayerReceiver interestReceiver;
    private BackPressReceiver backBtnReceiver;
    //云查结果接收广播
    private CloudQueryReceiver cloudCallReceiver;
    private RefreshReceiver connectivityReceiver;
    private ActivityResultReceiver activityResultReceiver;
    private CompositeDisposable disposables;
    private Context context;
    private SurveyApp surveyApp;
    private ViewGroup contentContainer;
    private ViewGroup rootContainer;
    private MapMgr mapMgr;
    private ScreenTransitionLayer screenTransition;
    private boolean loginSucceeded = false;
    private StringBuffer errorBuffer = new StringBuffer();
    private boolean busy = false;
    private int lastContentHeight = 0;
    private boolean hasNavBar = false;
    private boolean autoRefresh = true;
    private int hintStringID = 0;
    private long lastSyncTime = 0L;
    private int displayMode = 1;
    private final int mPermissionRequestCode;
    protected String[] permissions;
    private int unsubmittedCount;
    Runnable refreshRunnable;
    Runnable cloudTask;
    Runnable hideRunnable;
    Runnable delayedTask;
    Runnable cleanupRunnable;
    private boolean loginInProgress;

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineViews();

            autoLogin();
        }
    }

    //云查回调
    class CloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String cloudShapeWkt = intent.getStringExtra("cloud_shape_wkt");
                if(cloudShapeWkt != null && surveyApp != null){
                    if (surveyApp.isOnlineLogin()){
                        if(mapMgr != null)
                            mapMgr.addNewCloudQuery(cloudShapeWkt);
                    }else{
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
                ArrayList<String> taskTypes=intent.getStringArrayListExtra("taskTypes");
                if(taskTypes!=null) {
                    for (String s : taskTypes)
                        mapMgr.taskLayerReciverRefresh(s);
                }
            }
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent data) {
            int requestCode = data.getIntExtra("request_code",-9876);
            int resultCode = data.getIntExtra("result_code",-9876);
            if(requestCode!=-9876&&resultCode!=-9876){
                onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseLayout topLayout = pageManager.getTopEntry();
            if (topLayout instanceof SnapDetailMgr) {
                SnapDetailMgr snapDetailMgr = (SnapDetailMgr)topLayout;
                snapDetailMgr.snapBackBtnClick();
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

    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mapMgr != null)
                mapMgr.refreshMsgView();
            if(pageManager.getDailyTaskList().isLayoutInStack()){
                pageManager.getDailyTaskList().refreshMsgView();
            }
            if(pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()){
                pageManager.getUserMgr().refreshMsgView();
            }
        }
    }

    // 未提交图斑达到10个时提示提交
    private void promptUnsubmittedData() {
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(this)
                && (Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false)) {
            unsubmittedCount = MissionDbManager.getInstance(this).getUnsubmittedCount(errorBuffer);
            if (unsubmittedCount >= 10) {
                MessageDialog2 submitDialog = new MessageDialog2(this, null, "未提交图斑已达到10个，建议提交！\n(谨防数据丢失)", 4);
                submitDialog.setHighlightText("(谨防数据丢失)");
                submitDialog.setOnDialogListener(new MessageDialog2.OnDialogListener() {
                    @Override
                    public void onConfirm(MessageDialog2 dialog) {
                        submitDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, DataSubmitActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                submitDialog.setButtonText("稍后提交", "立即提交");
                submitDialog.show();
                submitDialog.setDialogSize(0.87, 0.25);
            }
        }
    }

    // 向服务器拉取消息
    private void pullMessagesIfOnline() {
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    fetchAndSaveMessages();
                }
            });
        }
    }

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
        if (result && !TextUtils.isEmpty(msg.bizId)) {
            if(msg.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL){
                msgTaskList.add(msg);
                taskMsg = true;
            }else{
                long lastMsgTime = getTaskBizTime(msg.bizId);
                taskMsg = surveyApp.getSurveyLogic().getTaskMessageByBizIdAndTime(msg.bizId,lastMsgTime,msgTaskList,errorBuffer);
            }
        }
        if (systemMsg|| taskMsg|| groupMsg) {//有新消息-保存到数据库
            totalMsgList.addAll(msgList);
            totalMsgList.addAll(tempGroupMsgList);
            totalMsgList.addAll(msgTaskList);
            if (CollectionUtil.isNotEmpty(totalMsgList)) {
                if (UserDbManager.getInstance(context).saveTextMessage(totalMsgList,errorBuffer)){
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
                            if(msgtemp.type == 7 && msgtemp.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS){
                                deleteChatAndNotify(msgtemp);
                            }
                        }
                    }
                    if (CollectionUtil.isNotEmpty(msgTaskList)) {
                        loadMessages(msgTaskList);//加载任务消息
                    }
                }
            }
        }
    }

    private void startBackgroundThreads() {
        new Thread(cloudTask).start();
        new Thread(delayedTask).start();
        new Thread(hideRunnable).start();
    }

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

    private void registerReceivers() {
        chatReceiver = new MsgRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatActivity.BROADCAST_ACTION);
        registerReceiver(chatReceiver, intentFilter);
        fileReceiver = new ReloadReceiver();
        IntentFilter fileIntentFilter = new IntentFilter("new.msg.push");
        registerReceiver(fileReceiver, fileIntentFilter);
        hintReceiver = new GwMessageReceiver();
        IntentFilter intentFilterDown = new IntentFilter("new.msg");
        registerReceiver(hintReceiver, intentFilterDown);
        gpsReceiver = new GpsReceiver();
        IntentFilter intentFilterConnect = new IntentFilter("revoke.msg.push");
        registerReceiver(gpsReceiver, intentFilterConnect);
        interestReceiver = new TaskLayerReceiver();
        IntentFilter interestIntentFilter = new IntentFilter("task.change");
        registerReceiver(interestReceiver, interestIntentFilter);
        //后退按钮
        backBtnReceiver = new BackPressReceiver();
        IntentFilter backBtnIntentFilter = new IntentFilter("chat.back");
        registerReceiver(backBtnReceiver, backBtnIntentFilter);
        //云查回调
        cloudCallReceiver = new CloudQueryReceiver();
        IntentFilter serviceIntentFilter = new IntentFilter("cloud.call");
        registerReceiver(cloudCallReceiver,serviceIntentFilter);
        connectivityReceiver=new RefreshReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void registerActivityResultReceiver(){
        activityResultReceiver=new ActivityResultReceiver();
        IntentFilter activityResultFilter = new IntentFilter("com.leader.activity_for_result");
        registerReceiver(activityResultReceiver, activityResultFilter);
    }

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

    private void syncInterestPoints() {
        if (!surveyApp.isOnlineLogin() || !NetworkUtil.isNetworkConnected(context))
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
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            String userName = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
            surveyApp.setUserName(userName);
            loginNimService();
            if (!UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(),errorBuffer)){
            }
            syncDeletedGallery();
        }

        refreshOfflineViews();

        loginInProgress = false;
    }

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

}
