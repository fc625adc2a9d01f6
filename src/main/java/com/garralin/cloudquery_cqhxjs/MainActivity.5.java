package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.entity.GwMassageDetail;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ChangeInfoDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener {
    public ManagerHub pageManager;
    private SurveyApp surveyApp;
    private MapView mapView;
    private ViewGroup contentContainer;
    private ViewGroup emptyView;
    private TwoButtonDialog loadingDialog;
    private MessageDialog2 changePasswordDialog;
    private boolean loginInProgress;
    private Context context;
    private ArrayList<String> mMissionIds = new ArrayList<>();
    private StringBuffer errorBuffer = new StringBuffer();
    private StringBuffer failLog;
    private boolean needsRefresh;
    private int pageIndex2;

    /**
     * Relays activity results delivered as a broadcast into onActivityResult. -9876 marks a
     * missing extra, so the result is forwarded only when both the request code and the result
     * code are present.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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
            BaseLayout layout = pageManager.getTopEntry();
            // SnapDetailMgr has its own back handler. Every other top page gets the generic
            // backBtnClick.
            if (layout instanceof SnapDetailMgr) {
                SnapDetailMgr mgr = (SnapDetailMgr) layout;
                mgr.snapBackBtnClick();
            } else {
                pageManager.getTopEntry().backBtnClick();
            }
        }
    }

    /**
     * Type 3 messages download a config package and parse it. ACTION_TASK_DCZF_ASSIGN messages
     * with bizId "6" download and import new 管家 tasks. Any other message is ignored here.
     */
    private void handleMessage2(final PubDef.GwMessage message, final Context context) {
        if (message.type == 3) {
            //有新工程下来需要更新按钮
            final GwMassageDetail gwMassageDetail = JSON.parseObject(message.userData, GwMassageDetail.class);
            String bizId = "";
            String designId = "";
            if (gwMassageDetail != null) {
                bizId = gwMassageDetail.getTaskBizName();
                designId = gwMassageDetail.getDataIds();
            }
            //接收到设计下传消息，下载jar包机型处理
            final String tempPath = SurveyApp.TEMP_PATH;
            String fileName = null;

            if (!TextUtils.isEmpty(message.data)) {
                // The file name is the text after the last separator, e.g. "a/b/task.jar" gives
                // "task.jar". With no separator, fileName stays null and the message is skipped.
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
                        // If no object-storage URL is resolved, the raw message path is used as
                        // the download key.
                        if (TextUtils.isEmpty(obsKey)) {
                            obsKey = message.data;
                        }
                        boolean result = surveyApp.getSurveyLogic().downloadSamllFile(file, errorBuffer, obsKey);
                        if (result) {
                            try {//配置jar
                                ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action,
                                        file.getAbsolutePath());

                                // The message is marked handled only after parserTask succeeds. A
                                // failure leaves it unhandled.
                                UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorBuffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorBuffer.append(e.getMessage());
                                // On a parse failure this returns before the UI step, so no config
                                // or task-change broadcast is sent.
                                return;
                            }
                        }
                        // This also runs when the download failed. The broadcasts then depend only
                        // on a config task for this biz already existing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(message.bizId) != null) {
                                    int taskInx = (int) SharedPrefrencesUtil.getData(MainActivity.this.context,
                                            "SP_BIZ_SETTING",
                                            message.bizId, -9);
                                    // -9 means no setting has been stored for this biz yet. 999 is
                                    // written only then, so an existing value is kept.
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
                        // The message is marked handled whenever the download succeeds, even if
                        // importDczfTask reports failure.
                        boolean result = surveyApp.getSurveyLogic().downloadSamllFile(file, errorBuffer, obsKey);
                        if (result) {
                            // 获取下发的管家任务
                            List<String> dczfXcids = new ArrayList<>();
                            List<String> dczfXclxs = new ArrayList<>();
                            List<Gallery> saveGalleryList = new ArrayList<>();

                            boolean res = GalleryDao.getInstance(MainActivity.this.context).importDczfTask(file.getAbsolutePath(), null, dczfXclxs,
                                    dczfXcids, saveGalleryList, errorBuffer);
                            UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id,
                                    true, errorBuffer);

                            // task.change is sent only when the import added at least one task id
                            // or type. The casts hold because both lists are created as ArrayList
                            // above.
                            if (res && (CollectionUtil.isNotEmpty(dczfXcids) || CollectionUtil.isNotEmpty(dczfXclxs))) {
                                Intent intent = new Intent("task.change");
                                intent.putExtra("isAdd", true);
                                intent.putStringArrayListExtra("taskIds", (ArrayList<String>) dczfXcids);
                                intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) dczfXclxs);
                                intent.putExtra("bizid", message.bizId);
                                MainActivity.this.context.sendBroadcast(intent);
                            }

                        }
                        // The red-dot broadcast is sent even when the download or import failed.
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
        TaskLoadRecord taskLoadRecord = new TaskLoadRecord();
        taskLoadRecord.setBizId(bizId);
        taskLoadRecord.setTime(loadTime);
        // Every biz gets a load record. Only biz "6" also has its biz load time updated.
        GalleryDao.getInstance(context).saveTaskLoadRecord(taskLoadRecord, errorBuffer);
        if ("6".equals(bizId)) {
            GalleryDao.getInstance(context).updateBizLoadTime(bizId, taskLoadRecord.getTime(), errorBuffer);
        }

        int taskInx = (int) SharedPrefrencesUtil.getData(context,
                "SP_BIZ_SETTING", bizId, -9);
        // Seeds the 999 setting only for a biz with no stored value. initBizSettings then runs
        // with it in place.
        if(taskInx == -9){
            SharedPrefrencesUtil.saveData(context,
                    "SP_BIZ_SETTING", bizId, 999);
        }
        initBizSettings();

        Intent intent1 = new Intent("task.change");
        intent1.putExtra("bizid", bizId);
        context.sendBroadcast(intent1);

        // The toast and the clearing of failLog both run on the UI thread. Failures appended
        // before it runs are shown in the same toast.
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
     * Shown when the user's name or phone is missing. The flags passed to ChangeInfoDialog select
     * which of the two fields to ask for.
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
                        // After the info dialog closes, the login flags are reset so that
                        // autoLogin can start a fresh login.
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
                // Declining closes this screen and returns to LoginActivity.
                finish();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        // The dialog can only be left through its two buttons.
        changePasswordDialog.setCancelable(false);
        changePasswordDialog.setCanceledOnTouchOutside(false);
        changePasswordDialog.setButtonTexts("退出", "立即补充");
        changePasswordDialog.show();
        changePasswordDialog.setSize(0.89, 0.24);
    }

    private void loadMessages(final List<PubDef.GwMessage> messages) {
        // 根据时间升序
        Collections.sort(messages, new Comparator() {
            public int compareMessages(PubDef.GwMessage msg1, PubDef.GwMessage msg2) {
                // A time that cannot be parsed counts as 0, so such messages sort first.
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

        // Sums the counts of all messages, e.g. counts 3 and 5 give 8. With autoLoadNum 5 that is
        // over the limit.
        pageIndex2 = 0;
        for (PubDef.GwMessage message : messages) {
            pageIndex2 += message.count;
        }
        // Above the limit, handling is posted to the UI thread with needsRefresh set. Otherwise it
        // runs at once on the calling thread with needsRefresh cleared.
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
     * Marks loading services as failed (state 3) when they are no longer being analyzed and were
     * requested at least 5 minutes ago.
     */
    private void markTimedOutServices(List<CloudService> localLoading, List<CloudService> analyzingOriginal) {
        List<String> ids = new ArrayList<>();
        //错误云服务
        for (CloudService loadingService : localLoading) {
            boolean analyzing = false;
            for (CloudService service : analyzingOriginal) {
                // A null id never matches, so a service with a null id is always treated as not
                // analyzing.
                if (null != loadingService.id && null != service.id &&
                        loadingService.id.equals(service.id)) {
                    analyzing = true;
                    break;
                }
            }
            if (!analyzing) {
                try {
                    Date requestDate = Constant.SDF_REQUESTTIME_DB.parse(loadingService.requestTime);
                    // 5 * 60 * 1000 = 300000 ms. Newer requests are left in their loading state.
                    if (null != requestDate && System.currentTimeMillis() - requestDate.getTime() >= 5 * 60 * 1000) {//5分钟
                        loadingService.state = 3;
                        boolean result = CloudDbManager.getInstance(context)
                                .updateCloudAnalyzeState(loadingService, errorBuffer);
                        if (!result) {
                            Log.e("haha", "run: " + errorBuffer);
                        }
                        if (null != loadingService.parentId && loadingService.parentId.equals("-1")) {
                            // Only top-level services (parentId "-1") are reported. Child services
                            // are updated in the database but not broadcast.
                            ids.add(loadingService.id);
                        }
                    }
                } catch (Exception e) {
                    // A requestTime that fails to parse skips this service and leaves its state
                    // unchanged.
                    e.printStackTrace();
                }

            }
        }

        // The error dialog and the cloud.result.none broadcast happen only when at least one
        // top-level service timed out.
        if (CollectionUtil.isNotEmpty(ids)) {
            showErrorDialog();
            Intent intent1 = new Intent("cloud.result.none");
            intent1.putStringArrayListExtra("ids", (ArrayList<String>) ids);
            sendBroadcast(intent1);
        }
    }

}
