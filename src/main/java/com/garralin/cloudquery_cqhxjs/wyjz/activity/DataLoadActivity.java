/*
 * Shows the tasks that can be loaded and opens a download dialog for the one tapped. onCreate
 * builds the views, registers two broadcast receivers and does the first load. loadTasks picks one
 * of two paths. Online, it keeps local tasks that have new missions of mine and adds those the
 * server names, working on a worker thread. Offline, it reads the loaded task list from the local
 * database. Broadcasts that come while the activity is not resumed only set pending flags, and
 * onResume turns them into a single reload. The adapter is built on the first load; later loads
 * just hand it a new list.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataLoadDialog;
import com.garralin.cloudquery_cqhxjs.view.OutsideTouchDialog;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.media.DataLoadAdapter;

import java.util.ArrayList;
import java.util.List;

public class DataLoadActivity extends BaseActivity {

    private Context context;
    private ListView taskListView;
    private ProgressDialog progressDialog;

    /**
     * Read from the "fromTag" intent extra, default 0; the value 1 makes both the title back
     * button and the Back key start MainActivity before finishing.
     */
    private int fromTag;

    //加载的任务
    private List<Task> loadedTasks = new ArrayList<>();

    /**
     * Shared error text passed to every database and server call here; the failure toasts show
     * whatever the failing call left in it.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    private SurveyApp surveyApp;
    /**
     * Set by the receivers when a broadcast arrives and cleared once a reload has run, so a
     * broadcast received while paused is not lost.
     */
    private  boolean pendingLoad = false;
    private  boolean pendingNewMission = false;
    /**
     * True between onResume and onPause; it decides whether a receiver reloads at once or leaves
     * the work to onResume.
     */
    private  boolean resumed = false;
    private DataLoadAdapter taskAdapter;
    private  boolean loading = false;
    /**
     * Listens for the actions "mission.load" and "mission.new"; both receivers are unregistered in
     * onDestroy.
     */
    private void registerReceivers() {
        loadReceiver = new MissionLoadReceiver();
        registerReceiver(loadReceiver, new IntentFilter("mission.load"));
        newReceiver = new MissionNewReceiver();
        registerReceiver(newReceiver, new IntentFilter("mission.new"));
    }

    private class MissionLoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before the resumed check, so if the activity is paused the reload
            // happens in onResume instead.
            pendingLoad = true;

            if (resumed) {
                loadTasks();
                pendingLoad = false;
            }


        }
    }


    /**
     * Handles "mission.new" the same way as the load receiver, with its own pending flag.
     */
    private class MissionNewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pendingNewMission = true;

            if (resumed) {
                loadTasks();
                pendingNewMission = false;
            }

        }
    }



    private MissionLoadReceiver loadReceiver;
    private MissionNewReceiver newReceiver;

    private void initViews(){
        setTitle("任务加载");

        taskListView = (ListView)findViewById(R.id.activity_dataload_lv);

        // The inherited back button behaves exactly like onBackPressed.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromTag == 1) {
                    startActivity(new Intent(context, MainActivity.class));
                }
                finish();
            }
        });




    }

    /**
     * The online path is used only when the app reports an online login and the network is
     * connected; otherwise the local list is shown.
     */
    private void loadTasks() {
        if(app.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)){
            loadTasksOnline();
        } else {
            loadTasksOffline();
        }
    }

    /**
     * Keeps local tasks that have at least one new mission of mine. A worker thread then adds
     * local tasks whose codes the server returns. The adapter is created or refreshed after the
     * server call; when it fails nothing is added and the reason is shown.
     */
    private void loadTasksOnline(){

        // On a read failure the list is cleared and a toast shown, but the method goes on, so the
        // server call still runs and can match no local task.
        final List<Task> allTasks = new ArrayList<>();
        if(MissionDbManager.getInstance(context) == null ||
                !MissionDbManager.getInstance(context).loadAllTasks(allTasks, errorBuffer)) {
            allTasks.clear();
            ToastUtil.showMsg(context, "获取任务数据失败：" + errorBuffer);
        }
        final List<Task> newTasks = new ArrayList<>();
        // Keeps tasks whose new-mission count is above zero; for counts 2, 0 and 1 the first and
        // third tasks are kept.
        for (int i = 0;i<allTasks.size();i++) {
            if(MissionDbManager.getInstance(context) != null &&
                    MissionDbManager.getInstance(context).countMyNewMissions(
                            allTasks.get(i).getCode(), errorBuffer) > 0) {
                newTasks.add(allTasks.get(i));
            }
        }

        // Empty here; the server call fills it with task codes.
        final List<String>  code = new ArrayList<>();

        // The server call runs off the UI thread, and the merged list is only handed to the UI
        // afterwards.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean ok = surveyApp.getSurveyLogic().getMyTaskFromServer(code,errorBuffer);
                if(ok){

                    // For each returned code the matching local task is added unless it is already
                    // in the list; since it is the same object from allTasks, contains finds it
                    // and no duplicate is made.
                    for (String str : code) {
                        for (int j = 0; j < allTasks.size(); j ++) {
                            if (allTasks.get(j).getCode().equals(str)) {
                                if (!newTasks.contains(allTasks.get(j)))
                                    newTasks.add(allTasks.get(j));
                            }
                        }
                    }
                }

                    // Runs whether or not the call succeeded, so after a failure the list still
                    // shows the tasks with new missions.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ok) {
                                ToastUtil.showMsg(context, "获取任务数据失败：" + errorBuffer);
                            }
                            // The click listener reads loadedTasks when a row is tapped, so it
                            // always sees the list from the latest load.
                            loadedTasks = newTasks;
                            // Only the first load creates the adapter and the click listener;
                            // later loads just pass the new list through setTasks.
                            if (taskAdapter == null) {
                                taskAdapter = new DataLoadAdapter(loadedTasks);
                                taskListView.setAdapter(taskAdapter);

                                taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                        // The dialog is shown first and then bound to the tapped
                                        // task.
                                        final DataLoadDialog dialog = new DataLoadDialog(context, app);
                                        dialog.show();
                                        dialog.bindTask(loadedTasks.get(position));
                                        // A touch outside the dialog goes through tryDismiss
                                        // instead of closing it directly.
                                        dialog.setOnOutsideTouchListener(new OutsideTouchDialog.OnOutsideTouchListener() {
                                            @Override
                                            public void onOutsideTouch() {
                                                dialog.tryDismiss();
                                            }
                                        });

                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                // A download time above zero means the dialog
                                                // downloaded data; the time is stored as the task's
                                                // load time and the row is redrawn.
                                                if (dialog.getLastDownloadTime() > 0L) {
                                                    // position is the value captured when the row was
                                                    // tapped, looked up in loadedTasks as it is when the
                                                    // dialog closes.
                                                    loadedTasks.get(position).setLoadTime(String.valueOf(dialog.getLastDownloadTime()));
                                                    taskAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                taskAdapter.setTasks(loadedTasks);
                            }
                        }
                    });
            }
        });

    }

    /**
     * The offline path reads the loaded task list (flag false) straight into loadedTasks on the UI
     * thread.
     */
    private void loadTasksOffline() {
        //获取已加载的任务
        if(MissionDbManager.getInstance(context) == null ||
                !MissionDbManager.getInstance(context).loadTaskList(false, loadedTasks, errorBuffer)) {
            // Anything partly read is dropped, so a failed read shows an empty list.
            loadedTasks.clear();
            ToastUtil.showMsg(context, "获取任务数据失败：" + errorBuffer);
        }
        // Same adapter and click handling as the online path, but on the same list object.
        if (taskAdapter == null) {
            taskAdapter = new DataLoadAdapter(loadedTasks);
            taskListView.setAdapter(taskAdapter);

            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final DataLoadDialog dialog = new DataLoadDialog(context, app);
                    dialog.show();
                    dialog.bindTask(loadedTasks.get(position));
                    dialog.setOnOutsideTouchListener(new OutsideTouchDialog.OnOutsideTouchListener() {
                        @Override
                        public void onOutsideTouch() {
                            dialog.tryDismiss();
                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dialog.getLastDownloadTime() > 0L) {
                                loadedTasks.get(position).setLoadTime(String.valueOf(dialog.getLastDownloadTime()));
                                taskAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        } else {
            taskAdapter.setTasks(loadedTasks);
        }
    }

    @Override
    public void onBackPressed() {

        // Mirrors the title back button: open MainActivity only when started with fromTag 1.
        if(fromTag == 1) {
            startActivity(new Intent(context, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_load);

        context = this;
        surveyApp = (SurveyApp)getApplication();

        fromTag = getIntent().getIntExtra("fromTag", 0);
        // Set up through Common.SetProgressDialog with 0 and dismissed in onDestroy.
        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);

        // Views come first because loadTasks uses taskListView; the receivers are registered
        // before the first load so no broadcast after it is missed.
        initViews();
        registerReceivers();
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        // Each receiver reference is cleared after unregistering, so it is never unregistered
        // twice.
        if(loadReceiver != null) {
            unregisterReceiver(loadReceiver);
            loadReceiver = null;
        }

        if(newReceiver != null){
            unregisterReceiver(newReceiver);
            newReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // From here on, broadcasts only set the pending flags.
        resumed = false;

        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;

        // A load broadcast and a new-mission broadcast both waiting lead to one reload, not two;
        // on first start both flags are false, so there is no extra load after onCreate.
        if (pendingLoad || pendingNewMission) {
            loadTasks();
            pendingLoad = false;
            pendingNewMission = false;
        }

        super.onResume();
    }

}
