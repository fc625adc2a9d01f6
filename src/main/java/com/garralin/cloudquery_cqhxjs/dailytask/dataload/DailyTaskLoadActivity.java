/*
 * Lists fixed task categories and custom configured tasks, and when a row is tapped, downloads
 * that row's pending server messages into local databases. onCreate builds the list through
 * initLocalData. It reads the fixed categories from GalleryDao and, when online, appends the
 * server's custom tasks, then sorts every row by a saved order. A tap goes through updateTask,
 * which fetches messages on a worker thread and hands them to handleTaskDataNew; that method
 * deletes or imports data per message and counts each one as done through updateDialogProgress.
 * When the count reaches the batch size, afterFinishUpdate saves a sync record and rebuilds the
 * list. The batch counters, the dialogs and the error buffers strErr and importErr are fields
 * shared by all these steps and are reset at the start of each batch.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.dataload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.ApplyAreaActivity;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskLoadAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.entity.GwMassageDetail;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.VerifyPhoneDialog;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DailyTaskLoadActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks before reading the bizId and time range extras
     * from a result.
     */
    public final static int REQUEST_CHOOSE_TIME = 1;
    private TaskLoadAdapter adapter;
    /**
     * Backing list given to TaskLoadAdapter at construction. Every reload clears and refills this
     * same instance and then calls notifyDataSetChanged, so assigning a new list to the field
     * would detach it from the adapter. It holds both TaskBiz rows and LownerConfigInfo rows.
     */
    private List<BizRoot> bizList = new ArrayList<>();
    private SurveyApp m_app;
    private RecyclerView recyclerView;
    /**
     * When false, custom tasks whose totolTuben is 0 are left out of the list. It is read from the
     * "user" preferences in onCreate, defaulting to true.
     */
    private boolean isVisbleAll = true;
    /**
     * Non-null only while the receiver is registered, which lets initBroadcast and
     * unregistBroadcast each act just once.
     */
    private DczfMessageReceiver mDczfMsgBroadcastReceiver;
    /**
     * Filled by the server call in updateTask, then saved, sorted and passed as the batch to
     * handleTaskDataNew.
     */
    private List<PubDef.GwMessage> messageList = new ArrayList<>();
    /**
     * Batch size, set when each batch starts. The large initial value keeps updateDialogProgress
     * from treating any early count as the end of a batch.
     */
    private int needImportNum = 99999999;
    private DataExportDialog dialog;
    /**
     * Messages counted as processed in the current batch. updateDialogProgress compares it with
     * needImportNum to detect the end of the batch.
     */
    private int importedNum = 0;
    /**
     * Sum of message.count over the batch; the progress bar runs from 0 to this total.
     */
    private int synCount;
    /**
     * Running sum of message.count for processed messages; it is the filled part of the progress
     * bar.
     */
    private int finishedCount;
    /**
     * Passed into the GalleryDao import calls, then walked so that cloud results are synced for
     * each gallery in it.
     */
    private List<Gallery> galleryList = new ArrayList<>();
    /**
     * Time of the last download progress update. It is shared by all downloads, so across all of
     * them the bar updates at most once every two seconds.
     */
    private long lastTime;
    /**
     * Dialog used only by the long-press status sync; list loading and updateTask use
     * progressDialog instead.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Written on the worker thread in updateTask and read back in its UI runnable to choose
     * between the failure toast and processing the messages.
     */
    boolean bResult = true;

    /**
     * Error text buffer passed into most DAO and server calls. Because it is shared, it can still
     * hold text from earlier calls unless a step clears it first, as handleTaskDataNew does before
     * its deletes and imports.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Collects error text for the current batch only. It is cleared when a batch starts and again
     * after afterFinishUpdate has shown it.
     */
    private StringBuffer importErr = new StringBuffer();
    /**
     * Newest message time seen from the server in initData. When it is above 0, initLocalData uses
     * it instead of the newest locally stored message.
     */
    private long lastServerDczfMsgTime;

    /**
     * Sets up the title bar, then calls initView, initRecycler and initLocalData in that order.
     * The adapter needs the RecyclerView found by initView, and initLocalData ends with
     * adapter.notifyDataSetChanged, which would fail on a null adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_load_layout);
        findViewById(R.id.task_load_title).setVisibility(View.GONE); // the common title bar is the activity's
        setTitle(mContext.getResources().getText(R.string.str_task_dataload));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("申请作业区");
        // Read before initLocalData because the custom task filter there depends on this flag. The
        // cast assumes the stored value is a boolean.
        isVisbleAll = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "task_visible_all", true);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ApplyAreaActivity.class));
            }
        });
        // mProgressDialog is configured once here. updateTask, by contrast, reconfigures
        // progressDialog on every call, because that dialog is set to null after each dismissal.
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        m_app = (SurveyApp) getApplication();
        initView();
        initRecycler();
        initLocalData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the list a vertical LinearLayoutManager and draws the trans_divider drawable between
     * rows.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.task_load_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        divider.setDrawable(mContext.getResources().getDrawable(R.drawable.trans_divider));
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Registers DczfMessageReceiver for the "new.msg.dczf" action. The null check prevents a
     * second registration, and unregistBroadcast clears the field so the receiver can be
     * registered again later.
     */
    private void initBroadcast() {
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMessageReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
    }

    /**
     * 收到新的dczf消息广播时重新加载数据
     **/
    class DczfMessageReceiver extends BroadcastReceiver {
        /**
         * Registered without a Handler, so Android delivers this on the main thread. It calls
         * initData, which refreshes messages when online and then rebuilds the list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    /**
     * Acts only when a receiver is registered, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Shows a phone code dialog for a row. When a code is entered, it resolves the row's id by
     * type (TaskBiz id or LownerConfigInfo lowerId) and calls updateTask from time 0 to now,
     * passing the code along. For any other BizRoot subtype the id stays empty.
     */
    private void getVerifyCode(final BizRoot root) {
        VerifyPhoneDialog verifyDialog = new VerifyPhoneDialog(mContext);
        verifyDialog.setVerifyCodeListener(new VerifyPhoneDialog.VerifyCodeListener() {
            @Override
            public void onCodeEntered(String verifyCode) {
                long endTime = System.currentTimeMillis();
                String bizId = "";
                if (root instanceof TaskBiz) {
                    bizId = ((TaskBiz) root).getId();
                } else if (root instanceof LownerConfigInfo) {
                    bizId = ((LownerConfigInfo) root).lowerId;
                }
                updateTask(bizId, root, 0, endTime, false, verifyCode);
            }
        });
        // Hides the soft keyboard on dismissal, using the token of the activity window; the cast
        // assumes mContext is an Activity.
        verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // 关闭软键盘
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        verifyDialog.setWidthRatio(Double.valueOf(0.85));
        verifyDialog.show();
    }

    /**
     * Online with a network, posts a task 500 ms later that stores fresh biz "6" messages and
     * records the newest message time, then rebuilds the list on the UI thread. Otherwise it only
     * rebuilds the list from local data.
     */
    private void initData() {
        if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            // 获取指定biz的新消息并保存到本地
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This local list and the local bResult below shadow the fields of the same
                    // names, so the batch list and flag used by updateTask are not touched.
                    List<PubDef.GwMessage> messageList = new ArrayList<>();
                    // Only biz "6" messages are fetched here; biz "6" is also the only row whose
                    // last message time initLocalData fills in.
                    String bizId = "6";
                    // Asks for messages from time 0 up to the current time.
                    boolean bResult = app.getSurveyLogic().getBizTaskMessages(bizId, 0, System.currentTimeMillis(), messageList, strErr);
                    // The newest time changes only when the call succeeds and returns at least one
                    // message; otherwise the previous value is kept.
                    if (bResult && CollectionUtil.isNotEmpty(messageList)) {
                        // 保存到本地数据库
                        UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);
                        // 按照时间排序
                        Collections.sort(messageList, new Comparator<PubDef.GwMessage>() {
                            @Override
                            public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                // 最新的放在前面
                                long time1 = StringUtil.getLong(o1.time, 0);
                                long time2 = StringUtil.getLong(o2.time, 0);
                                // Compares times parsed as long values, with unparsable times
                                // treated as 0, largest first. For example, times 5, 9 and 0 sort
                                // to 9, 5, 0, so index 0 holds the newest message.
                                if (time1 > time2) {
                                    return -1;
                                } else if (time1 < time2) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                        // 取最新消息的时间
                        lastServerDczfMsgTime = StringUtil.getLong(messageList.get(0).time, 0);
                    }

                    // 主线程更新数据
                    ThreadUtil.runOnUiThread(new Runnable() {
                        // initLocalData touches the adapter and dialogs, so it is posted to the UI
                        // thread.
                        @Override
                        public void run() {
                            // 更新任务信息
                            initLocalData();
                        }
                    });
                }
            }, 500);
        } else {
            // 从本地DB加载biz信息
            initLocalData();
        }
    }

    /**
     * Rebuilds bizList from scratch. Fixed TaskBiz rows come from GalleryDao, and when online,
     * custom task rows are fetched on a worker thread and added in a UI callback. The list is
     * sorted by display order before the adapter is notified. Both afterFinishUpdate and initData
     * call this, so the rows pick up new sync times after each batch.
     */
    private void initLocalData() {
        bizList.clear();
        List<TaskBiz> bizs = new ArrayList<>();
        // If the DAO call fails, the list stays empty after the clear above and the adapter is not
        // notified.
        boolean bResult = GalleryDao.getInstance(mContext).getTaskBizList(bizs, strErr);
        if (!bResult) {
            ToastUtil.showMsg(mContext, strErr.toString());
        } else {
            for (TaskBiz biz : bizs) {
                // Only ids "6", "7" and "-7" become rows; any other TaskBiz returned by the DAO is
                // dropped.
                if ("6".equals(biz.getId())) {
                    // 获取同步记录
                    TaskLoadRecord record = GalleryDao.getInstance(mContext).getBizLastSyncRecord(biz.getId(), strErr);
                    if (record != null) {
                        biz.setSyncTime(record.getTime());
                    }
                    // 获取最新消息时间
                    if (lastServerDczfMsgTime > 0) {
                        biz.setLastMsgTime(lastServerDczfMsgTime);
                    }
                    else {
                        PubDef.GwMessage lastMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
                        if (lastMsg != null) {
                            biz.setLastMsgTime(StringUtil.getLong(lastMsg.time, 0));
                        }
                    }

                    // 获取biz显示顺序
                    biz.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", biz.getId(), 999));
                    // The order comes from "SP_BIZ_SETTING" keyed by the biz id, defaulting to
                    // 999. A negative stored value is also replaced by 999, so such rows sort
                    // after any row with a saved order below 999.
                    if (biz.getOrder() < 0) {
                        biz.setOrder(999);
                    }
                    bizList.add(biz);
                } else if ("-7".equals(biz.getId()) || "7".equals(biz.getId())) {
                    // 获取biz显示顺序
                    biz.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", biz.getId(), 999));
                    if (biz.getOrder() < 0) {
                        biz.setOrder(999);
                    }
                    bizList.add(biz);
                }
            }

            // Online, the fixed rows are not shown until the custom task fetch returns, because
            // the adapter is notified only in that callback.
            if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                // Reuses progressDialog when it exists. updateTask and the callback below set it
                // to null after dismissal, so it is rebuilt on the next load.
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }

                progressDialog.setTitle("请稍候");
                progressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // 获取自定义任务列表
                        List<LownerConfigInfo> configList = new ArrayList<>();
                        // Runs on a worker thread. configList and bResult1 are read afterwards in
                        // the UI runnable.
                        boolean bResult1 = app.getSurveyLogic().getConfigTaskList(configList, strErr);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses and drops the dialog, so the next load or updateTask
                                // starts with a new one.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if (bResult1) {
                                    // Each custom task that passes the visibility filter gets its
                                    // saved order and last load time, then is appended after the
                                    // fixed rows.
                                    for (LownerConfigInfo configTaskInfo : configList) {
                                        // Skips each entry with totolTuben 0 when isVisbleAll is
                                        // false. Later entries are still checked on their own.
                                        if (configTaskInfo.totolTuben != 0 || isVisbleAll) {
                                            configTaskInfo.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", configTaskInfo.lowerId, 999));
                                            if (configTaskInfo.getOrder() < 0) {
                                                configTaskInfo.setOrder(999);
                                            }
                                            // loadtime is the time of the last sync record saved
                                            // under lowerId, or 0 when there is none.
                                            // afterFinishUpdate saves these records under the same
                                            // id that updateTask received.
                                            TaskLoadRecord record = GalleryDao.getInstance(mContext).getBizLastSyncRecord(configTaskInfo.lowerId, strErr);
                                            if (record != null) {
                                                configTaskInfo.loadtime = record.getTime();
                                            } else {
                                                configTaskInfo.loadtime = 0;
                                            }
                                            bizList.add(configTaskInfo);
                                        }
                                    }
                                } else {
                                    // When the fetch fails, the toast shows the error, and the
                                    // fixed rows are still sorted and shown below.
                                    ToastUtil.showMsgInCenterLong(mContext, "未获取到自定义任务：" + strErr);
                                }

                                // Ascending by order, computed by subtraction. For orders 2, 999
                                // and 0, the rows come out 0, 2, 999. Collections.sort is stable,
                                // so rows with equal order keep their insertion order, with fixed
                                // rows ahead of custom tasks.
                                Collections.sort(bizList, new Comparator<BizRoot>() {
                                    @Override
                                    public int compare(BizRoot o1, BizRoot o2) {
                                        return o1.getOrder() - o2.getOrder();
                                    }
                                });
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                // 未联网直接显示记录的任务
                Collections.sort(bizList, new Comparator<BizRoot>() {
                    // Same ascending order comparison as the online branch, applied to the fixed
                    // rows only.
                    @Override
                    public int compare(BizRoot o1, BizRoot o2) {
                        return o1.getOrder() - o2.getOrder();
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds the adapter to bizList and wires the row callbacks. A tap syncs the row's messages,
     * and a long press asks the server which records of a custom task to mark and updates their
     * status in that task's local database.
     */
    private void initRecycler() {
        bizList.clear();
        // The adapter keeps a reference to bizList, which is why initLocalData mutates the list in
        // place.
        adapter = new TaskLoadAdapter(bizList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap always syncs from time 0 to the current time, without clearing tasks and
                // with an empty verify code.
                long startTime = 0;
                long endTime = System.currentTimeMillis();
                String bizId = "";

                // Resolves the id the same way as getVerifyCode: TaskBiz id or LownerConfigInfo
                // lowerId, and empty for any other type.
                if (bizList.get(position) instanceof TaskBiz) {
                    bizId = ((TaskBiz) bizList.get(position)).getId();
                } else if (bizList.get(position) instanceof LownerConfigInfo) {
                    bizId = ((LownerConfigInfo) bizList.get(position)).lowerId;
                }
                updateTask(bizId, bizList.get(position), startTime, endTime, false, "");
            }

            @Override
            public void onChildItemClick(TaskBiz biz, TaskPrj prj) {
            }

            // Shows mProgressDialog and runs the status sync on a sub thread; the result toast is
            // posted back to the UI thread.
            @Override
            public void onLongItemClick(int position) {
                mProgressDialog.setTitle("数据同步中…");
                mProgressDialog.show();
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    // Fields of the runnable, written on the worker thread and read in the UI
                    // runnable. Both start out false.
                    private boolean statusUpdated;
                    private boolean idSByLowerId;

                    @Override
                    public void run() {
                        // Casts without a check, so this path requires the pressed row to be a
                        // custom task.
                        LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) bizList.get(position);
                        List<String> tableids = new ArrayList<>();
                        // Fills tableids with the record ids the server returns for this custom
                        // task's lowerId.
                        idSByLowerId = m_app.getSurveyLogic().getIdSByLowerId(tableids, lownerConfigInfo.lowerId, strErr);
                        // Only when ids come back is the task's local database opened. The first
                        // ConfigTaskInfo's table name is used for both the data manager and the
                        // status update.
                        if (tableids.size() > 0) {// 变更本地DB中对应数据的状态

                            LownerConfigInfo configTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lownerConfigInfo.lowerId);
                            ConfigTaskHelper configTaskHelper = new ConfigTaskHelper(configTaskInfo.locaDbpath);
                            List<ConfigTaskInfo> configTaskInfos = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                            ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, configTaskInfo.locaDbpath, configTaskInfos.get(0).f_tablename);
                            statusUpdated = configTaskDataManager.updateStatusById(tableids, configTaskInfos.get(0).f_tablename, strErr);
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // Success needs both flags. If the server call succeeds but
                                // returns no ids, statusUpdated stays false and the failure toast
                                // is shown.
                                if (idSByLowerId && statusUpdated) {
                                    ToastUtil.showMsg(mContext, "同步成功！");
                                } else {
                                    ToastUtil.showMsg(mContext, "同步失败_"+strErr.toString());
                                }

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Entry point for a sync. It refuses to run offline or without a network, then fetches the biz
     * messages on a worker thread. An empty result goes straight to afterFinishUpdate to record
     * the sync time; otherwise the messages are stored, sorted and processed by handleTaskDataNew.
     * endTime becomes the saved sync time.
     */
    public void updateTask(String bizId, BizRoot root, long startTime, long endTime, boolean clearTask, String verifyCode) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return ;
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return ;
        }

        // progressDialog is set to null after each dismissal, so it is usually created here, then
        // configured and shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据获取中");
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Stores the result in the bResult field and the messages in the messageList
                // field, both read on the UI thread below; the start time passed is 0.
                bResult = app.getSurveyLogic().getTaskMessageByBizIdAndTime(bizId, 0, messageList, strErr);
                // 更新到主线程
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the dialog before any outcome, so it never stays up after a
                        // failure.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                            return;
                        }

                        // With no messages, no progress dialog is opened; the sync record is still
                        // saved and the list reloaded.
                        if (CollectionUtil.isEmpty(messageList)) {
                            // 更新同步记录
                            afterFinishUpdate(bizId, root, startTime, endTime);
                        } else {
                            // 保存到本地数据库
                            UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);
                            // 按照时间排序
                            Collections.sort(messageList, new MessageTimeComparator());
                            handleTaskDataNew(bizId, root, startTime, endTime, clearTask, messageList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as handleTaskDataNew, but keyed on raw action codes 3, 14 and 15 for removals. It
     * also removes biz "7" data on a revoke, which handleTaskDataNew does not.
     */
    private void handleTaskData(final String bizId, final BizRoot root, final long startTime, final long endTime, final boolean clearTask, final List<PubDef.GwMessage> list) {
        // The dialog is created once and reused by later batches, with its texts and flags set
        // again each time.
        if (dialog == null) {
            dialog = new DataExportDialog(mContext);
        }
        dialog.setDetailVisible(false);
        dialog.setUploading(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescription("数据同步中");
        dialog.show();
        dialog.setDescription("数据同步中");
        dialog.setCancelVisible(false);

        importErr.setLength(0);
        dialog.updateProgress(0, 100);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Sets the batch size and the progress total from the messages, then resets the
                // processed count.
                needImportNum = list.size();
                synCount = 0;
                for (PubDef.GwMessage message : list) {
                    synCount += message.count;
                }
                importedNum = 0;

                if (needImportNum == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            afterFinishUpdate(bizId, root, startTime, endTime);
                        }
                    });
                } else {
                    for (final PubDef.GwMessage message : list) {
                        final List<String> deleteList = new ArrayList<>();
                        // Removal messages are matched on the raw action codes 3, 14 and 15.
                        if (message.action == 3
                                || message.action == 14
                                || message.action == 15) {
                            if (root instanceof TaskBiz) {
                                if (!TextUtils.isEmpty(message.data)) {
                                    String[] ids = message.data.split(",");
                                    if (ids != null && ids.length > 0) {
                                        for (int i = 0; i < ids.length; i++) {
                                            if (!deleteList.contains(ids[i])) {
                                                deleteList.add(ids[i]);
                                            }
                                        }
                                    }
                                }

                                // For biz "6", the removed ids go to deleteDczfWebInfo in a single
                                // call.
                                if ("6".equals(((TaskBiz) root).getId())) {
                                    boolean result = GalleryDao.getInstance(mContext).deleteDczfWebInfo(deleteList, strErr);
                                    if (!result) {
                                        importErr.append(strErr);
                                    }
                                }
                                else if ("7".equals(((TaskBiz) root).getId())) {
                                    // For biz "7", each id removes its project and its task tb
                                    // rows under "7", and each failure appends to importErr.
                                    for (String prjId : deleteList) {
                                        boolean result = GalleryDao.getInstance(mContext).delPrjAndTbById(prjId, "7", strErr);
                                        if (!result) {
                                            importErr.append(strErr);
                                        }
                                        result = GalleryDao.getInstance(mContext).deleteTaskTbById(prjId, "7", strErr);
                                        if (!result) {
                                            importErr.append(strErr);
                                        }
                                    }
                                }

                                importedNum += 1;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                            }
                            // 自定义任务
                            else if (root instanceof LownerConfigInfo) {
                                String bizid = message.bizId;
                                LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizid);
                                if (task == null) {
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                    continue;
                                }

                                if (TextUtils.isEmpty(task.locaDbpath)) {
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizid);
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                    continue;
                                }

                                File file = new File(task.locaDbpath);
                                if (!file.exists()) {
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                    continue;
                                }

                                // For action 14, the record ids come from userData parsed as
                                // GwMassageDetail, not from message.data.
                                if (message.action == 14) {
                                    ConfigTaskHelper configTaskHelper = new ConfigTaskHelper(task.locaDbpath);
                                    List<ConfigTaskInfo> taskInfos = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(taskInfos)) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    // 获取数据库内所有的自定义字段信息
                                    List<TaskField> fields = configTaskHelper.getTaskFieldsByTableName(TaskField.class, taskInfos.get(0).f_tablename);
                                    if (CollectionUtil.isEmpty(fields)) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    // 删除SQL数据库中的数据和图片
                                    ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, task.locaDbpath, taskInfos.get(0).f_tablename, fields);
                                    // userData is parsed with fastjson; a null detail or an empty
                                    // id list counts the message as done without deleting
                                    // anything.
                                    GwMassageDetail detail = JSON.parseObject(message.userData, GwMassageDetail.class);
                                    if (detail == null) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    List<String> taskDataIds = detail.getDataIds();
                                    if (CollectionUtil.isEmpty(taskDataIds)) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    for (String id : taskDataIds) {
                                        dataManager.deleteData(" f_id = ? ", new String[]{id});
                                        dataManager.deleteMedia(" f_galleryid = ? ", new String[]{id});
                                    }
                                }
                                else if (message.action == 15) {
                                    // Action 15 deletes the task's database file and its config
                                    // record.
                                    file.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizid);
                                }

                                importedNum += 1;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizid, root, startTime, endTime);
                            }
                        }
                        // 任务下发、更新
                        else if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()
                                || message.action == PubDef.MessageAction.ACTION_ASSIGN.intValue()) {
                            // Assignment messages are matched on the MessageAction constants, and
                            // each one downloads its file into SurveyApp.TEMP_PATH.
                            final String cacheDir = SurveyApp.TEMP_PATH;
                            String fileName = null;
                            if (!TextUtils.isEmpty(message.data)) {
                                int index = message.data.lastIndexOf(File.separator);
                                if (index != -1) {
                                    fileName = message.data.substring(index + File.separator.length());
                                }
                            }
                            if (TextUtils.isEmpty(fileName)) {
                                importedNum += 1;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                continue;
                            }

                            FileUtil.mkDirs(cacheDir);
                            File file = new File(cacheDir, fileName);
                            if (file.exists()) {
                                file.delete();
                            }

                            final String finalFileName = fileName;
                            FileDownloader.getInstance().download(message.data, cacheDir, fileName, new DownloadCallback() {
                                @Override
                                public void onProgress(int progress, long downloadLength, long contentLength) {
                                    final long temp = System.currentTimeMillis();
                                    if (message.count > 1000 && temp - lastTime > 2000) {    // 超过1000条数据且间隔2秒以上才更新进度
                                        lastTime = temp;
                                        DailyTaskLoadActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.updateProgress(finishedCount + (int)(progress * 0.01 * message.count * 0.9), synCount);
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (root instanceof TaskBiz) {
                                        if ("6".equals(((TaskBiz) root).getId())) {
                                            ArrayList<String> prjList = new ArrayList<>();
                                            ArrayList<String> typeList = new ArrayList<>();
                                            // Each import receives this message's deleteList,
                                            // which for assignment messages is the fresh empty
                                            // list created at the top of the loop.
                                            boolean b = GalleryDao.getInstance(mContext).importDczfTask(cacheDir + File.separator + finalFileName, deleteList, typeList, prjList, galleryList, strErr);
                                            for (Gallery gallery : galleryList) {
                                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                            }

                                            if (b) {
                                                if (CollectionUtil.isNotEmpty(prjList) || CollectionUtil.isNotEmpty(typeList)) {
                                                    // 发送任务变化广播
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", prjList);
                                                    intent.putStringArrayListExtra("taskTypes", typeList);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }

                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                            else
                                            {
                                                importErr.append(strErr);
                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                        }
                                        else if ("-7".equals(((TaskBiz) root).getId())) {
                                            ArrayList<String> prjList = new ArrayList<>();
                                            ArrayList<String> typeList = new ArrayList<>();
                                            boolean b = GalleryDao.getInstance(mContext).importLzgdDb(cacheDir + File.separator + finalFileName, deleteList, typeList, prjList, galleryList, strErr);
                                            for (Gallery gallery : galleryList) {
                                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                            }

                                            if (b) {
                                                if (CollectionUtil.isNotEmpty(prjList) || CollectionUtil.isNotEmpty(typeList)) {
                                                    // 发送任务变化广播
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", prjList);
                                                    intent.putStringArrayListExtra("taskTypes", typeList);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }

                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                            else
                                            {
                                                importErr.append(strErr);
                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                        }
                                        else if ("7".equals(((TaskBiz) root).getId())) {
                                            ArrayList<String> prjList = new ArrayList<>();
                                            ArrayList<String> typeList = new ArrayList<>();
                                            boolean b = GalleryDao.getInstance(mContext).importJflzTask(cacheDir + File.separator + finalFileName, deleteList, typeList, prjList, galleryList, strErr);
                                            for (Gallery gallery : galleryList) {
                                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                            }

                                            if (b) {
                                                if (CollectionUtil.isNotEmpty(prjList) || CollectionUtil.isNotEmpty(typeList)) {
                                                    // 发送任务变化广播
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", prjList);
                                                    intent.putStringArrayListExtra("taskTypes", typeList);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }

                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                            else
                                            {
                                                importErr.append(strErr);
                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                        }
                                    }
                                    else if (root instanceof LownerConfigInfo) {
                                        boolean b = false;
                                        try {
                                            // This variant calls parserTask without an insert flag
                                            // and does not mark the message as handled.
                                            ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, file.getAbsolutePath());
                                            b = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            strErr.append(e.getMessage());
                                        }

                                        if (b) {
                                            importedNum += 1;
                                            finishedCount += message.count;
                                            updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                        }
                                        else
                                        {
                                            importErr.append(strErr);
                                            importedNum += 1;
                                            finishedCount += message.count;
                                            updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // A failed or cancelled download still counts the message as
                                    // done, so the batch can reach its end.
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                }

                                @Override
                                public void onCancel() {
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                }
                            });
                        }
                        // 其他消息不处理，只更新进度
                        else {
                            importedNum += 1;
                            finishedCount += message.count;
                            updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                        }
                    }
                }
            }
        });
    }

    /**
     * Processes one batch of server messages with a sync dialog showing progress by record count.
     * Removal actions delete local data directly; assign, add and update actions download a file
     * and import it through a callback; other actions are only counted. Every path, including
     * skips and download errors, must add 1 to importedNum and call updateDialogProgress exactly
     * once per message. Otherwise the count never reaches needImportNum, and the dialog and
     * afterFinishUpdate are never reached.
     */
    private void handleTaskDataNew(final String bizId, final BizRoot root, final long startTime, final long endTime, final boolean clearTask, final List<PubDef.GwMessage> list) {
        // The dialog is kept across batches and reconfigured each time so that it cannot be
        // cancelled while the sync runs.
        if (dialog == null) {
            dialog = new DataExportDialog(mContext);
        }
        dialog.setDetailVisible(false);
        dialog.setUploading(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescription("数据同步中");
        dialog.show();
        dialog.setDescription("数据同步中");
        dialog.setCancelVisible(false);

        // Clears errors left from earlier work, so the final toast reports only this batch.
        importErr.setLength(0);
        dialog.updateProgress(0, 100);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The batch size and total count are set on the worker thread before any message
                // is counted, so updateDialogProgress compares against this batch. For example,
                // counts 10, 0 and 1500 give needImportNum 3 and synCount 1510.
                needImportNum = list.size();
                synCount = 0;
                for (PubDef.GwMessage message : list) {
                    synCount += message.count;
                }
                importedNum = 0;
                // Both counters restart at 0 for each batch.
                finishedCount = 0;

                // An empty batch closes the dialog and records the sync right away on the UI
                // thread.
                if (needImportNum == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            afterFinishUpdate(bizId, root, startTime, endTime);
                        }
                    });
                } else {
                    for (final PubDef.GwMessage message : list) {
                        // A new list for each message. Only removal messages fill it, so the
                        // imports in the assignment branch always receive an empty list.
                        final List<String> deleteList = new ArrayList<>();
                        // Revoke, mission delete and task delete messages remove local data. What
                        // gets removed depends on whether the row is a fixed TaskBiz or a custom
                        // task.
                        if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
                                || message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
                                || message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
                            if (root instanceof TaskBiz) {
                                if (!TextUtils.isEmpty(message.data)) {
                                    // Splits the comma-separated ids and drops repeats: data
                                    // "a,b,a" gives a deleteList of [a, b].
                                    String[] ids = message.data.split(",");
                                    if (ids != null && ids.length > 0) {
                                        for (int i = 0; i < ids.length; i++) {
                                            if (!deleteList.contains(ids[i])) {
                                                deleteList.add(ids[i]);
                                            }
                                        }
                                    }
                                }

                                // Only biz "6" deletes anything here; for "7" and "-7" the removal
                                // message is just counted. strErr is cleared first, so a failure
                                // appends only this call's error.
                                if ("6".equals(((TaskBiz) root).getId())) {
                                    strErr.setLength(0);
                                    boolean result = GalleryDao.getInstance(mContext).deleteDczfWebInfo(deleteList, strErr);
                                    if (!result) {
                                        importErr.append(strErr);
                                    }
                                }

                                // Counted whether or not the delete succeeded.
                                importedNum += 1;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                            }
                            // 自定义任务
                            else if (root instanceof LownerConfigInfo) {
                                // Custom task removals look up the task by the message's own
                                // bizId, not by the tapped row's id.
                                String bizid = message.bizId;
                                LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizid);
                                if (task == null) {
                                    // These skip paths pass the message's bizid. If one of them
                                    // completes the batch, afterFinishUpdate saves the sync record
                                    // under that id.
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                    continue;
                                }

                                // A task with no database path has its config record removed and
                                // is counted as done.
                                if (TextUtils.isEmpty(task.locaDbpath)) {
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizid);
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                    continue;
                                }

                                // If the database file is gone, nothing can be deleted, so the
                                // message is only counted.
                                File file = new File(task.locaDbpath);
                                if (!file.exists()) {
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                    continue;
                                }

                                // Mission delete needs the task's first table and its field list
                                // to build a data manager; if either is empty, the message is
                                // skipped.
                                if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()) {
                                    ConfigTaskHelper configTaskHelper = new ConfigTaskHelper(task.locaDbpath);
                                    List<ConfigTaskInfo> taskInfos = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(taskInfos)) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    // 获取数据库内所有的自定义字段信息
                                    List<TaskField> fields = configTaskHelper.getTaskFieldsByTableName(TaskField.class, taskInfos.get(0).f_tablename);
                                    if (CollectionUtil.isEmpty(fields)) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    // 删除SQL数据库中的数据和图片
                                    ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, task.locaDbpath, taskInfos.get(0).f_tablename, fields);
                                    // Mission delete ids come from message.data as a
                                    // comma-separated list; empty data means nothing to delete.
                                    if (TextUtils.isEmpty(message.data)) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    String[] ids = message.data.split(",");
                                    if (ids == null || ids.length == 0) {
                                        importedNum += 1;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizid, root, startTime, endTime);

                                        continue;
                                    }

                                    // Each id removes its rows by f_id and its media by
                                    // f_galleryid.
                                    for (int i = 0; i < ids.length; i++) {
                                        dataManager.deleteData(" f_id = ? ", new String[] { ids[i] });
                                        dataManager.deleteMedia(" f_galleryid = ? ", new String[] { ids[i] });
                                    }
                                } else if (message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
                                    // Task delete removes the whole database file, then the config
                                    // record.
                                    file.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizid);
                                }

                                // Counted once for every custom task removal that got past the
                                // early skips.
                                importedNum += 1;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizid, root, startTime, endTime);
                            }
                        }
                        // 任务下发、更新
                        else if (message.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
                                || message.action == PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
                                || message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                            // Assign, add and update messages carry a download path in
                            // message.data, and the file is saved under SurveyApp.TEMP_PATH.
                            final String cacheDir = SurveyApp.TEMP_PATH;
                            String fileName = null;
                            if (!TextUtils.isEmpty(message.data)) {
                                // The file name is the text after the last separator: data
                                // "x/y/z.db" gives "z.db" on Android, where File.separator is "/".
                                int index = message.data.lastIndexOf(File.separator);
                                if (index != -1) {
                                    fileName = message.data.substring(index + File.separator.length());
                                }
                            }
                            // No separator, or a path ending in one, leaves no file name; the
                            // message is counted and skipped.
                            if (TextUtils.isEmpty(fileName)) {
                                importedNum += 1;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                continue;
                            }

                            // Creates the cache directory and deletes any earlier copy of the file
                            // before downloading it again.
                            FileUtil.mkDirs(cacheDir);
                            File file = new File(cacheDir, fileName);
                            if (file.exists()) {
                                file.delete();
                            }

                            final String finalFileName = fileName;
                            // Completion is counted inside these callbacks, so the loop can move
                            // on to later messages before a download ends. The batch closes only
                            // when every callback has counted its message.
                            FileDownloader.getInstance().download(message.data, cacheDir, fileName, new DownloadCallback() {
                                @Override
                                public void onProgress(int progress, long downloadLength, long contentLength) {
                                    final long temp = System.currentTimeMillis();
                                    if (message.count > 1000 && temp - lastTime > 2000) {    // 超过1000条数据且间隔2秒以上才更新进度
                                        lastTime = temp;
                                        DailyTaskLoadActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog != null && dialog.isShowing()) {
                                                    // The download share of a message fills at most 90%
                                                    // of its count. For example, finishedCount 200,
                                                    // progress 50 and count 2000 give 200 + (int)(50 ×
                                                    // 0.01 × 2000 × 0.9) = 1100 of synCount; the rest is
                                                    // added when the message is counted.
                                                    dialog.updateProgress(finishedCount + (int) (progress * 0.01 * message.count * 0.9), synCount);
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    // Clears the shared buffer, so a failed import appends only
                                    // its own error to importErr.
                                    strErr.setLength(0);
                                    if (root instanceof TaskBiz) {
                                        if ("6".equals(((TaskBiz) root).getId())) {
                                            ArrayList<String> prjList = new ArrayList<>();
                                            ArrayList<String> typeList = new ArrayList<>();
                                            // Biz "6" imports through importDczfTask, which fills
                                            // prjList, typeList and galleryList.
                                            boolean b = GalleryDao.getInstance(mContext).importDczfTask(cacheDir + File.separator + finalFileName, deleteList, typeList, prjList, galleryList, strErr);
                                            // Fetches the cloud results for each gallery's request
                                            // id and binds them to that gallery id. This runs
                                            // before the result check, so it happens even after a
                                            // failed import.
                                            for (Gallery gallery : galleryList) {
                                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                            }

                                            if (b) {
                                                // The "task.change" broadcast goes out only when the
                                                // import reported at least one project or type, and
                                                // carries both lists and the bizid.
                                                if (CollectionUtil.isNotEmpty(prjList) || CollectionUtil.isNotEmpty(typeList)) {
                                                    // 发送任务变化广播
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", prjList);
                                                    intent.putStringArrayListExtra("taskTypes", typeList);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }

                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            } else {
                                                // A failed import is still counted as done; its
                                                // error text is added to importErr for the final
                                                // toast.
                                                importErr.append(strErr);
                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                        } else if ("-7".equals(((TaskBiz) root).getId()) || "7".equals(((TaskBiz) root).getId())) {
                                            ArrayList<String> prjList = new ArrayList<>();
                                            ArrayList<String> typeList = new ArrayList<>();
                                            // "7" imports through importJflzTask and "-7" through
                                            // importLzgdDb; the rest of the handling is the same
                                            // for both.
                                            boolean b = "7".equals(((TaskBiz) root).getId())
                                                    ? GalleryDao.getInstance(mContext).importJflzTask(cacheDir + File.separator + finalFileName, deleteList, typeList, prjList, galleryList, strErr)
                                                    : GalleryDao.getInstance(mContext).importLzgdDb(cacheDir + File.separator + finalFileName, deleteList, typeList, prjList, galleryList, strErr);
                                            for (Gallery gallery : galleryList) {
                                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                            }

                                            if (b) {
                                                if (CollectionUtil.isNotEmpty(prjList) || CollectionUtil.isNotEmpty(typeList)) {
                                                    // 发送任务变化广播
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", prjList);
                                                    intent.putStringArrayListExtra("taskTypes", typeList);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }

                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            } else {
                                                importErr.append(strErr);
                                                importedNum += 1;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                            }
                                        }
                                    } else if (root instanceof LownerConfigInfo) {
                                        // For custom tasks, the downloaded file in the cache
                                        // directory is parsed into the task's database.
                                        boolean b = false;
                                        try {
                                            boolean isInsert = false;
                                            // isInsert is false only when all three hold: isUpdate
                                            // is true, taskMode is 1 and the action is
                                            // ACTION_UPDATE. For example, an update message with
                                            // taskMode 2 still sets isInsert to true.
                                            if (!message.isUpdate || message.taskMode != 1 || message.action != PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                                                isInsert = true;
                                            }
                                            ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, isInsert, file.getAbsolutePath());
                                            Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());
                                            // The message is marked as handled in the local
                                            // message store only after parserTask returns without
                                            // throwing.
                                            UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);

                                            b = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            strErr.append(e.getMessage());
                                        }

                                        // Both outcomes count the message; only a failure adds
                                        // strErr to importErr.
                                        if (b) {
                                            importedNum += 1;
                                            finishedCount += message.count;
                                            updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                        } else {
                                            importErr.append(strErr);
                                            importedNum += 1;
                                            finishedCount += message.count;
                                            updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                        }
                                    }
                                }

                                // A download error or cancel still counts the message so the batch
                                // can finish. It adds nothing to importErr.
                                @Override
                                public void onError(Throwable throwable) {
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                }

                                @Override
                                public void onCancel() {
                                    importedNum += 1;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                                }
                            });
                        }
                        // 其他消息不处理，只更新进度
                        else {
                            // Actions not handled above only advance the count and the progress.
                            importedNum += 1;
                            finishedCount += message.count;
                            updateDialogProgress(importedNum, bizId, root, startTime, endTime);
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves a TaskLoadRecord with endTime under bizId. initLocalData reads this record back as the
     * row's sync or load time. For a TaskBiz row, the DAO load time is also updated. It then
     * reloads the list and shows either the accumulated batch errors or a completion toast.
     */
    private void afterFinishUpdate(final String bizId, final BizRoot root, long startTime, long endTime) {
        // 保存同步记录
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId(bizId);
        record.setTime(endTime);
        // A failure to save is written only to strErr; the steps below run anyway.
        GalleryDao.getInstance(mContext).saveTaskLoadRecord(record, strErr);
        if (root instanceof TaskBiz) {
            GalleryDao.getInstance(mContext).updateBizLoadTime(bizId, record.getTime(), strErr);
        } else if (root instanceof LownerConfigInfo) {
        }

        // Reload first, so the rows show the new record before the toast.
        initLocalData();
        // Clearing importErr after it is shown keeps the next batch from repeating these errors.
        if (importErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "数据同步失败：" + importErr.toString());
            importErr.setLength(0);
        } else {
            ToastUtil.showMsg(mContext, "数据同步完成");
        }
    }


    /**
     * Posts a progress update to the UI thread after one message is counted. num is the count
     * captured at call time, so only the call that made the count equal to needImportNum ends the
     * batch. For example, with 3 messages, the call made with num 3 closes the dialog 500 ms later
     * and runs afterFinishUpdate.
     */
    private void updateDialogProgress(final int num, final String bizId, final BizRoot root, final long startTime, final long endTime) {
        // 通知进度
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.updateProgress(finishedCount, synCount);
                }

                // Without this match, the dialog would stay open and the sync record would not be
                // saved.
                if (num == needImportNum) {
                    // 全部导入完毕后延时关闭对话框
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            afterFinishUpdate(bizId, root, startTime, endTime);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Fetches one cloud service by id and, if it is not already stored, saves it locally bound to
     * galleryId. When it has a url, the result database is downloaded and imported into the local
     * cloud data. An empty id or an id that is already stored returns without doing anything.
     */
    private void synGalleryCloud(String cloudServiceId, String galleryId) {
        if (TextUtils.isEmpty(cloudServiceId)) {
            return;
        }

        // Skips ids that are already stored, so repeated imports of the same gallery do not add
        // duplicate cloud entries.
        boolean b = CloudDbManager.getInstance(mContext).isExistCloudId(cloudServiceId, strErr);
        if (b) {
            return;
        }

        CloudService cloudService = app.getSurveyLogic().getCloudResultById(cloudServiceId, strErr);
        if (cloudService != null) {
            // type, state and missionId are set before the insert. missionId carries the gallery
            // id, which binds the cloud entry to that gallery.
            cloudService.type = 2;
            cloudService.state = 0;
            cloudService.missionId = galleryId;// 绑定galleryId

            b = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
            if (!b) {
                Log.e("haha", "synGalleryCloud : " + strErr);
                strErr.append("云查询写入失败");
            }

            // Without a url there is nothing to download, and only the database entry is kept.
            if (!TextUtils.isEmpty(cloudService.url)) {
                // 下载分析结果
                b = app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr);
                if (!b) {
                    Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
                } else {
                    // The download is expected at CLOUD_TEMP_PATH/<id>.db. If that file is
                    // missing, only a log line is written.
                    if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                        // 判断db文件大小，大于0时再解析入库
                        long length = 0;
                        try {
                            length = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                            // An empty result file is not imported. The entry's state is set to 3
                            // and saved, and the method returns.
                            if (length == 0) {
                                cloudService.state = 3;
                                b = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr);
                                if (!b) {
                                    Log.e("haha", "run: " + strErr);
                                }
                                return;
                            }
                        } catch (IOException e) {
                            Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                            return;
                        }

                        // Imports the downloaded database using the app's cloud node list; a
                        // failure is only logged.
                        b = CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id  + ".db" , strErr);
                        if (!b) {
                            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + strErr);
                        }
                    } else {
                        Log.e("haha", "synGalleryCloud: 数据下载失败" + strErr);
                    }
                }
            }
        } else {
            // This appends to strErr only when it already holds text.
            if (strErr.length() > 0) {
                strErr.append("获取云查询信息失败");
            }
        }
    }

    /**
     * Looks up every cloud service tied to a gallery's request id and syncs each one with the same
     * gallery id. An empty request id, a failed lookup or an empty result does nothing.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        List<CloudService> datas = new ArrayList<>();
        boolean b = app.getSurveyLogic().getCloudServicesByRequestId(requestId,datas,strErr);
        if(b)
        {
            if(!CollectionUtil.isEmpty(datas))
            {
                for (CloudService data: datas)
                {
                    synGalleryCloud(data.id,galleryId);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful REQUEST_CHOOSE_TIME result reads the extras. The times default to 0
        // and delDirect defaults to true.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_TIME) {
            String bizId = data.getStringExtra("bizId");
            long startTime = data.getLongExtra("startTime", 0);
            long endTime = data.getLongExtra("endTime", 0);
            boolean delDirect = data.getBooleanExtra("delDirect", true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Orders messages by their time text after removing "-", " " and ":", so the remaining
     * characters compare as plain strings in ascending order. The other comparator in initData
     * puts the largest time first instead.
     */
    class MessageTimeComparator implements Comparator<PubDef.GwMessage> {
        @Override
        public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
            // String comparison matches numeric order only when the stripped texts have the same
            // length; a null time would throw here.
            return o1.time.replace("-", "").replace(" ", "").replace(":", "").compareTo(o2.time.replace("-", "").replace(" ", "").replace(":", ""));
        }
    }
}
