/*
 * Shows a full-width dialog at the bottom of the screen that lists one task's data groups
 * (missions) and downloads their basic info into the local mission database. bindTask stores the
 * task and runs loadTaskMissions, which gathers locally flagged IDs and then new IDs from the
 * survey logic on a worker thread, falling back to all of the task's IDs when none are pending. A
 * click on the mission button runs downloadMissions, which fetches info for those IDs, saves each
 * one, reports the saved IDs back, records the last save time and broadcasts "mission.load". The
 * idle flag is false during a download and blocks closing.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务数据加载对话框
 */
public class DataLoadDialog extends OutsideTouchDialog {
    private Context context;
    private SurveyApp surveyApp;
    /**
     * Set only by bindTask. loadTaskMissions, loadUpdateInfo and downloadMissions read its code,
     * so bindTask must run before any of them.
     */
    private Task currentTask;//当前需要加载的台员任务

    // 界面部件
    private TextView areaNameView, cancelView;
    private TextView missionStateView;//任务状态按钮
    private ProgressBar missionProgressBar, missionLoadingBar;//任务组进度条
    private TextView missionPercentText;//任务组百分比文本

    /**
     * The ledger-with-map row is hidden in initViews. Its button only routes to onReloadRequested,
     * which is empty here and can be overridden by a subclass.
     */
    private TextView tbjtStateView;//台帐加图状态按钮
    private ProgressBar tbjtProgressBar, tbjtLoadingBar;//台帐加图进度条
    private TextView tbjtPercentText;//台帐加图百分比文本、
    private View tbjtDivider;
    private View tbjtLayout;

    // 界面逻辑
    private DecimalFormat percentFormat = new DecimalFormat("#0.00");
    /**
     * Last label written to the mission button by loadTaskMissions.
     */
    private String stateLabel;
    /**
     * Set false before the download worker starts, and set true again on the UI thread when it
     * ends on either path. Close requests check it: the cancel button, the back key and
     * tryDismiss.
     */
    private boolean idle = true;//判断是否当前空闲，防止意外中断
    private boolean dismissPending = false;//标记等待关闭
    /**
     * IDs to download. Updated IDs from the local database come first, then new IDs from the
     * server. If both are empty, it holds every mission ID of the task. loadTaskMissions fills it
     * and downloadMissions reads it.
     */
    private List<String> missionIds = new ArrayList<>();
    private List<String> newMissionIds = new ArrayList<>();
    private List<String> updatedMissionIds = new ArrayList<>();
    /**
     * Filled by getMissionInfoById from missionIds. Its size is the divisor in refreshProgress.
     */
    private List<Mission> missions = new ArrayList<>();
    /**
     * IDs whose basic info was saved. It is replaced by a new list at the start of each download
     * and reported back in one batch at the end.
     */
    private List<String> downloadedIds = new ArrayList<>();    // 下载完成的数据组

    /**
     * Kept only when updateTaskLoadTime succeeds. bindTask resets it to 0, so 0 means nothing has
     * been recorded for the current task.
     */
    private long lastDownloadTime = 0;              // 最近下载时间
    /**
     * Shared error buffer. It is passed to every logic and database call and is logged or shown
     * when one of them fails.
     */
    private StringBuffer errorMessage = new StringBuffer();

    /**
     * Outcome of the latest ID query on the worker thread. A failure is only logged, and the flow
     * goes on with whatever IDs were collected.
     */
    private boolean lastResult = false;         // 逻辑的返回标志

    public DataLoadDialog(Context context, SurveyApp app) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        this.surveyApp = app;
        initWindow();
    }

    /**
     * Called from the constructor, so requestWindowFeature runs before setContentView in onCreate,
     * as the window requires. Zero decor padding and a MATCH_PARENT width let the dialog span the
     * screen at the bottom.
     */
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_dataload);
        initViews();
        bindListeners();
    }

    // 初始化界面部件
    private void initViews() {
        // Header:
        areaNameView = (TextView) findViewById(R.id.dlg_task_area_name);
        cancelView = (TextView) findViewById(R.id.dlg_dataload_cancel);
        // 任务数据状态初始化
        missionProgressBar = (ProgressBar) findViewById(R.id.dlg_dataload_mission_pb);
        missionPercentText = (TextView) findViewById(R.id.dlg_dataload_mission_progress);
        missionStateView = (TextView) findViewById(R.id.dlg_dataload_mission_state);
        missionLoadingBar = (ProgressBar) findViewById(R.id.dlg_dataload_mission_loading);
        // 台帐加图状态初始化
        tbjtProgressBar = (ProgressBar) findViewById(R.id.dlg_dataload_tbjt_pb);
        tbjtPercentText = (TextView) findViewById(R.id.dlg_dataload_tbjt_progress);
        tbjtStateView = (TextView) findViewById(R.id.dlg_dataload_tbjt_state);
        tbjtLoadingBar = (ProgressBar) findViewById(R.id.dlg_dataload_tbjt_loading);
        tbjtLayout = findViewById(R.id.dlg_dataload_tbjt);
        tbjtDivider = findViewById(R.id.dlg_dataload_tbjt_divider);

        // 屏蔽与台帐加图相关的控件
        tbjtLayout.setVisibility(View.GONE);
        // With the row, its divider and its spinner gone, the ledger step cannot be reached from
        // this dialog unless tbjtLayout is made visible again.
        tbjtDivider.setVisibility(View.GONE);
        tbjtLoadingBar.setVisibility(View.GONE);
        tbjtStateView.setVisibility(View.VISIBLE);
    }

    // 绑定事件
    private void bindListeners() {
        // Header: 关闭按钮，如果当前空闲则默认关闭，否则提示
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same idle check as tryDismiss and the back key. While a download runs, the
                // dialog stays open and only shows a toast.
                if (idle) {
                    dismiss();
                } else {
                    ToastUtil.showMsg(context, "数据正在下载中，请勿关闭！");
                }
            }
        });
        // 下载任务数据
        missionStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断当前是否是离线登录状态
                if (!surveyApp.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }

                // 判断当前是否有网络连接
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Login and network are checked again at click time, because loadTaskMissions
                // checked them only when the task was bound.
                downloadMissions();
            }
        });
        tbjtStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断当前是否是离线登录状态
                if (!surveyApp.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }

                // 判断当前是否有网络连接
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // onReloadRequested is empty in this class, so this click has no effect unless a
                // subclass overrides it.
                onReloadRequested();
            }
        });
    }

    // 加载当前任务的数据组信息
    private void loadTaskMissions() {
        // 初始化界面状态
        missionIds.clear();
        // Clearing the ID lists first lets bindTask be called again for another task without
        // mixing IDs from the previous one.
        newMissionIds.clear();
        updatedMissionIds.clear();

        // 判断当前是否是离线登录状态
        if (!surveyApp.isOnlineLogin()) {
            // Offline, the button is shown as a disabled 加载 at 0% and the method returns before
            // any query, so missionIds stays empty. The no-network branch below does the same.
            missionLoadingBar.setVisibility(View.GONE);
            missionStateView.setVisibility(View.VISIBLE);
            missionPercentText.setText("");
            missionProgressBar.setProgress(0);
            missionStateView.setText("加载");
            missionStateView.setEnabled(false);
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
            return;
        }

        // 判断当前是否有网络连接
        if (!ConnectUtil.isNetworkConnected(context)) {
            missionLoadingBar.setVisibility(View.GONE);
            missionStateView.setVisibility(View.VISIBLE);
            missionPercentText.setText("");
            missionProgressBar.setProgress(0);
            missionStateView.setText("加载");
            missionStateView.setEnabled(false);
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 显示进度
        // 界面部件
        missionLoadingBar.setVisibility(View.VISIBLE);
        // The spinner replaces the button until the worker posts its result back to the UI thread.
        missionStateView.setVisibility(View.GONE);

        // 查询需要更新的数据组编号
        loadUpdateInfo();
        // loadUpdateInfo runs on the calling thread before the worker starts. Updated IDs are
        // therefore already in missionIds when new IDs are appended after them.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 获取新的任务号列表
                lastResult = surveyApp.getSurveyLogic().getMyTaskNewMissionIdList(currentTask.getCode(), newMissionIds, errorMessage);
                // A failed query is only logged. newMissionIds is appended as it stands.
                if (!lastResult) {
                    // 查询新增的数据组失败：记录错误信息
                    Log.e("DataLoadDialog", "run: " + errorMessage);
                }
                // 合并新增和更新的任务号列表
                missionIds.addAll(newMissionIds);

                // 没有待下载的数据组时，查询任务的全部数据组
                if (missionIds.size() == 0) {
                    // Neither updated nor new IDs: every mission ID of the task is fetched
                    // instead, so a non-empty result offers a full re-download. Example: 0
                    // updated, 0 new and 12 in the task gives 12 IDs, the label 重新下载 and a bar at
                    // 100%.
                    lastResult = surveyApp.getSurveyLogic().getMyTaskMissionIdList(currentTask.getCode(), missionIds, errorMessage);
                    if (!lastResult) {
                        // 请求失败后，记录错误信息
                        Log.e("DataLoadDialog", "run: " + errorMessage);
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 查询完成后，更新数据组状态
                            missionLoadingBar.setVisibility(View.GONE);
                            missionStateView.setVisibility(View.VISIBLE);
                            // Still empty means the task has no data groups, so the button stays
                            // disabled.
                            if (missionIds.size() == 0) {
                                missionStateView.setText("加载");
                                missionStateView.setEnabled(false);
                                missionProgressBar.setProgress(0);
                                missionPercentText.setText("");
                            } else {
                                stateLabel = "重新下载";
                                missionStateView.setText("重新下载");
                                missionStateView.setEnabled(true);
                                missionProgressBar.setProgress(100);
                                missionPercentText.setText("100%");
                            }
                        }
                    });
                } else {
                    // Pending IDs exist, so the button is enabled as 加载 with the bar at 0%.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 查询完成后，更新数据组状态
                            missionLoadingBar.setVisibility(View.GONE);
                            missionStateView.setVisibility(View.VISIBLE);

                            stateLabel = "加载";
                            missionStateView.setText("加载");
                            missionStateView.setEnabled(true);
                            missionProgressBar.setProgress(0);
                            missionPercentText.setText("");
                        }
                    });
                }
            }
        });
    }

    // 查询需要更新的数据组编号
    private void loadUpdateInfo() {
        // getInstance is called twice, and the null check short-circuits. Updated IDs are appended
        // only when loadNeedUpdateMissionIds returns true. Otherwise the buffer is logged and
        // missionIds is left as it is.
        if (MissionDbManager.getInstance(context) != null
                && MissionDbManager.getInstance(context).loadNeedUpdateMissionIds(currentTask.getCode(), updatedMissionIds, errorMessage)) {
            // 获取到更新的数据组编号：添加到待下载列表
            missionIds.addAll(updatedMissionIds);
        } else {
            Log.e("DataLoadDialog", "initMissionUpdateData: " + errorMessage);
        }
    }

    // 开始下载当前任务的数据组信息：线程下载
    private void downloadMissions() {
        // 标记空闲状态
        idle = false;

        // 界面提示
        missionStateView.setText("加载中");
        // A disabled button receives no clicks, so a second download cannot start while this one
        // runs.
        missionStateView.setEnabled(false);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 查询所有的数据组信息，如果加载失败，提示并退出
                if (!surveyApp.getSurveyLogic().getMissionInfoById(missionIds, missions, errorMessage)) {
                    // If the info query fails, nothing is saved. idle is restored and the button
                    // re-enabled on the UI thread so the user can retry.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 标记作业状态
                            idle = true;
                            ToastUtil.showMsg(context, "任务数据加载失败：" + errorMessage);
                            missionStateView.setText("加载");
                            missionStateView.setEnabled(true);
                        }
                    });
                    return;
                }

                // 查询成功
                downloadedIds = new ArrayList<>();
                // This first refresh is posted before any save, so it shows at least 20%. Like
                // every later refresh, it reads downloadedIds.size() when it runs on the UI
                // thread, not when it was posted.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 先更新到20%
                        refreshProgress();
                    }
                });
                // Stays 0 unless at least one mission is saved. That decides whether the load time
                // is written and the broadcast is sent.
                long lastTime = 0;
                // 保存任务的数据组信息
                for (Mission mission : missions) {
                    // A mission whose save returns false, or a null database manager, is skipped.
                    // It is not added to downloadedIds and does not move the bar.
                    if (MissionDbManager.getInstance(context) != null
                            && MissionDbManager.getInstance(context).saveMissionBasicInfo(mission, errorMessage)) {
                        downloadedIds.add(mission.id);
                        lastTime = System.currentTimeMillis();
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新数据加载状态
                                refreshProgress();
                            }
                        });
                    }
                }

                // 最后批量反馈一次请求
                if (!surveyApp.getSurveyLogic().feedbackDownloadedTask(downloadedIds, errorMessage)) {
                    // 标记并继续执行
                    Log.e("DataLoadDialog", errorMessage.toString());
                }

                // 更新任务的最近同步时间，并更新
                if (lastTime > 0) {
                    // lastDownloadTime changes only when the load time is stored. The broadcast is
                    // sent whenever at least one mission was saved.
                    if (MissionDbManager.getInstance(context) != null
                            && MissionDbManager.getInstance(context).updateTaskLoadTime(currentTask.getCode(), lastTime, errorMessage)) {
                        // 记录下载时间
                        lastDownloadTime = lastTime;
                    } else {
                        Log.e("DataLoadDialog", "run: " + errorMessage);
                    }
                    // 无论如何，都发送广播刷新
                    sendLoadBroadcast();
                }
                // 加载完成
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached even when no mission was saved. The bar is set to 100% and the
                        // button disabled as 完成, so only a later bindTask, through
                        // loadTaskMissions, enables it again.
                        idle = true;    // 标记作业状态
                        missionProgressBar.setProgress(100);
                        missionPercentText.setText("100%");
                        missionStateView.setText("完成");
                        missionStateView.setEnabled(false);
                    }
                });
            }
        });
    }

    // 刷新进度
    private void refreshProgress() {
        // Maps the saved count onto 20–100%: 20 + 80 × saved / total, computed in double and
        // truncated. Example: 2 of 5 saved gives 20 + 32 = 52%, and 1 of 3 gives 46.67, shown as
        // 46%.
        int percent = (int) (20.0 + 80.0 * downloadedIds.size() / missions.size());
        missionProgressBar.setProgress(percent);
        missionPercentText.setText(percent + "%");
    }

    // 发送数据加载广播
    private void sendLoadBroadcast() {
        // Called from the worker thread with only the action "mission.load" and no extras.
        context.sendBroadcast(new Intent("mission.load"));
    }

    /**
     * 请求下载台帐加图数据
     */
    protected void onReloadRequested() {

    }

    /**
     * Must be called after the dialog has been created, because areaNameView is looked up in
     * onCreate. A null task resets the fields but leaves the views and ID lists unchanged.
     */
    public void bindTask(Task task) {
        this.currentTask = task;
        this.lastDownloadTime = 0;

        // 初始化界面状态
        idle = true;
        if (task != null) {
            areaNameView.setText(Common.getTaskShowName(task));
            loadTaskMissions();
        }
    }

    /**
     * Public form of the idle check, for callers outside the dialog.
     */
    public void tryDismiss() {
        if (idle) {
            dismiss();
        } else {
            ToastUtil.showMsg(context, "数据正在下载中，请勿关闭！");
        }
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    @Override
    public void dismiss() {
        // No idle check is made here. Callers that must respect a running download should use
        // tryDismiss.
        if (dismissPending)
            dismissPending = false;
        super.dismiss();
    }

    // 监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog only when idle. Every key returns false and super.onKeyDown is
        // never called, so the superclass key handling does not run from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果当前空闲则默认关闭，否则提示
            if (idle) {
                dismiss();
            } else {
                ToastUtil.showMsg(context, "数据正在下载中，请勿关闭！");
            }
        }
        return false;
    }

}
