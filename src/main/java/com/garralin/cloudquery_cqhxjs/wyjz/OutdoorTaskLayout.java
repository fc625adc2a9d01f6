/*
 * Shows the outdoor-task menu screen inside the shared UI container. Its tiles open activities for
 * loading, submitting and backing up data, open a task picker for export, or sync tasks from the
 * server. Two jobs run off the UI thread. Task sync runs on a plain Thread and reports back
 * through ThreadUtil.runOnUiThread. For export, startExport loads missions from the database and
 * asks for confirmation; exportMissions then writes them to an Excel file and reports progress,
 * success or failure to the handler. The view is inflated on the first addLayout, hidden or
 * revealed as the layout stack moves, and discarded by destroyLayout.
 */
package com.garralin.cloudquery_cqhxjs.wyjz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SwitchTaskActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.LogoffDialog;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.BackupActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.DataLoadActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.DataSubmitActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OutdoorTaskLayout extends BaseLayout {
    private ViewGroup rootView;
    private View backButton;
    private TextView titleView;
    private View dataLoadButton;
    private View submitButton;
    private View backupButton;
    private View exportButton;
    private LinearLayout deleteDataButton;
    private LinearLayout syncTaskButton;

    /**
     * A new dialog is created for each confirmed export. The handler dismisses it, so messages 1
     * and 2 must only arrive after onConfirm has assigned it.
     */
    private DataExportDialog loadingDialog;
    /**
     * Filled by startExport from the database and read by exportMissions on the worker thread. It
     * is cleared at the start of each startExport.
     */
    private List<Mission> missions = new ArrayList<>();
    /**
     * Shared error sink passed to the database manager, the Excel writer and the sync logic. Its
     * text is appended to failure toasts and error logs.
     */
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the layout.
     * Messages sent by the export worker are therefore handled there, where dialogs and toasts can
     * be touched. Message 1 means success, 2 means failure, and 5 is a progress step with arg1
     * done out of arg2 total.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Both end states drop the singleton writer's workbook reference before closing
                // the dialog.
                MissionExcelWriter.getInstance(mContext).workbook = null;
                loadingDialog.dismiss();
                ToastUtil.showMsg(mContext, "导出成功！");
            } else if(msg.what == 5){
                // For example, arg1 3 and arg2 10 arrive after the third of ten missions is
                // written.
                loadingDialog.updateProgress(msg.arg1,msg.arg2);
            } else if (msg.what == 2) {
                MissionExcelWriter.getInstance(mContext).workbook = null;
                loadingDialog.dismiss();
                ToastUtil.showMsg(mContext, "导出失败！---" + errorMessage);
                Log.i("test","导出失败！---" + errorMessage);
            }
        }
    };

    private ProgressDialog progressDialog;

    public OutdoorTaskLayout(Context context, ViewGroup parent, ManagerHub mngHub) {
        super(context, parent, mngHub);

        // Built once per layout and reused for every sync run. It is shown before the worker
        // starts and dismissed in both outcomes of syncTasks.
        progressDialog = new ProgressDialog(context);
        Common.SetProgressDialog(progressDialog, 0);
    }

    private void initView() {
        // Inflated with no parent; addLayout supplies the MATCH_PARENT params when it attaches the
        // view.
        rootView = (ViewGroup) mInflater.inflate(R.layout.wy_layout, null);
        backButton = rootView.findViewById(R.id.bluetitle_back);
        titleView = (TextView) rootView.findViewById(R.id.bluetitle_tv);
        dataLoadButton = rootView.findViewById(R.id.wy_dataload);
        submitButton = rootView.findViewById(R.id.wy_submit);
        backupButton = rootView.findViewById(R.id.wy_backup);
        exportButton = rootView.findViewById(R.id.wy_export);
        deleteDataButton = (LinearLayout) rootView.findViewById(R.id.wy_delete_data);
        syncTaskButton = (LinearLayout) rootView.findViewById(R.id.wy_syntask);

        titleView.setText("外业任务");
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        dataLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, DataLoadActivity.class));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, DataSubmitActivity.class));
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, BackupActivity.class));
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export tile does not export directly. It opens a task picker for result with
                // request code 12 through the hosting MainActivity, so mContext must be that
                // activity or the cast throws.
                Intent intent = new Intent(mContext, SwitchTaskActivity.class);
                intent.putExtra("request_code", 12);
                ((MainActivity) mContext).startActivityForResult(intent, 12);
            }
        });

        deleteDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext,R.string.function_to_be_online,Toast.LENGTH_SHORT).show();
            }
        });

        syncTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync needs both an online login and a live network. If either check fails, a
                // toast is shown and no work starts.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // 同步任务
                progressDialog.setTitle("任务同步中…");
                progressDialog.show();
                // syncTasks does network work, so it runs on its own thread while the progress
                // dialog covers the screen.
                new Thread(new Runnable() {
                    public void run() {
                        syncTasks();
                    }
                }).start();
            }
        });
    }

    /**
     * Runs on a worker thread. Output goes into a folder named from the task code plus a time
     * catalog, created if absent. Every mission is written into the same .xls file, and closeBook
     * then finishes it. The first failed write stops the loop and sends message 2; each successful
     * write sends a message 5 progress step.
     */
    private void exportMissions(final Task task){
        String savePath = PubDef.EXPORT_PATH + File.separator + task.getCode() + "成果_" + Common.getTimeCatalog();
        File dir = new File(savePath);
        if (!dir.exists()) dir.mkdirs();

        final File excelFile = new File(savePath + File.separator + "图斑信息核实记录表.xls");
        Mission m = null;
        // The same digest of Common.getKey() is passed for every mission.
        String md5 = PubDef.getMD5(Common.getKey());
        int c = 0;
        boolean bReturn;
        for(int i = 0; i<missions.size(); i++){
            m = missions.get(i);
            // 将一个图斑写入Excel文件
            bReturn = MissionExcelWriter.getInstance(mContext).writeMissionAttachments(m, excelFile, md5, errorMessage);
            if(!bReturn){
                LogWriter.writeErrorLog(mApp.getApplicationContext(), "将成果导出至文件失败：" + errorMessage);
                handler.sendEmptyMessage(2);
                return;
            }
            c++;
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = c;
            // The total is read from missions on each pass, so the list must not change while the
            // export runs.
            msg.arg2 = missions.size();
            handler.sendMessage(msg);
        }

        // The book is closed only after every mission is written. A close failure also reports
        // message 2.
        boolean bReturn2 = MissionExcelWriter.getInstance(mContext).closeBook(errorMessage);
        if(!bReturn2) {
            LogWriter.writeErrorLog(mContext, "将成果导出写入至文件失败：" + errorMessage);
            handler.sendEmptyMessage(2);
        } else{
            // Success is announced 600 ms after the book closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 600);
        }
    }

    /**
     * Runs off the UI thread. Results are collected into a local list, and all UI updates,
     * including dismissing the progress dialog, go through ThreadUtil.runOnUiThread.
     */
    private void syncTasks() {
        final List<Mission> syncedTasks = new ArrayList<>();
        if (mApp.getSurveyLogic().syncMyTask(syncedTasks, errorMessage)) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // A successful sync that returns an empty list is reported as having no tasks,
                    // not as finished.
                    if (syncedTasks.size() > 0)
                        ToastUtil.showMsg(mContext, "任务同步完成，请下载数据！");
                    else ToastUtil.showMsg(mContext, "您暂时还没有任务！");
                }
            });
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "同步失败！" + errorMessage);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Entry point for exporting one task. It loads the task's missions and, if loading fails,
     * stops with only an error log. If no missions exist it shows a toast. Otherwise it asks for
     * confirmation before starting exportMissions on a worker through ThreadUtil.runOnSubThreadC.
     */
    public void startExport(Task task){
        missions.clear();
        if(!MissionDbManager.getInstance(mContext).loadExportMissions(task.getCode(), missions, errorMessage)){
            LogWriter.writeErrorLog(mApp.getApplicationContext(), "从数据库中获取" + task.getCode() + "待导出数据失败：" + errorMessage);
        }else{
            if(missions.size() == 0){
                ToastUtil.showMsg(mContext, "该任务暂无数据！");
            } else{
                final LogoffDialog dialog = new LogoffDialog(mContext, "将调查成果数据导出到目录：\n智能调查导出成果2018", "数据本地导出");
                dialog.setGravity(Gravity.CENTER);
                dialog.setCancelable(false);
                dialog.setListener(new LogoffDialog.OnLogoffListener() {
                    @Override
                    public void onConfirm() {
                        // Must be assigned before the worker starts, because the handler dismisses
                        // it when the export ends.
                        loadingDialog = new DataExportDialog(mContext);
                        loadingDialog.setDescription("成果导出中...");
                        loadingDialog.setDetailVisible(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();

                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                exportMissions(task);
                            }
                        });

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // The size is applied after show, as fractions 0.85 and 0.3 passed to setSize.
                dialog.setSize(0.85,0.3);
            }
        }
    }

    @Override
    protected void addLayout() {
        // There are three cases. A view never built or already destroyed (rootView null) is
        // inflated and attached. A view that is built but detached is reattached. A view that is
        // already attached is only made visible again after hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) initView();
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, param);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Removes and drops the view first, so a later showLayout inflates a fresh one.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            // Nulling the reference makes isVisible return false and makes addLayout rebuild the
            // view.
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hiding keeps the view attached, so showLayoutFromStack can restore it without inflating
        // again.
        if (rootView != null)
            rootView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    // 以下两个方法用来构造Layout的ViewHierarchy
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Unlike showLayout, this skips super.showLayout and only re-adds or reveals the view.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
