/*
 * Shows one task's map patches split into submitted and unsubmitted groups, lets the user pick
 * unsubmitted ones, and uploads them. Loading, checking, size counting and uploading run on worker
 * threads and report back through integer codes sent to uploadHandler, which updates dialogs and
 * views on the main thread. A submit goes through these steps in order: a server check, a size
 * confirmation, export into a temporary database, media upload through OSSAndOBS, then upload of
 * that database file. A breakpoint flag in the area database marks an interrupted upload; when it
 * is "1", a resume dialog can restart from the media step.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.OSSAndOBS;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.LogoffDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ResumeDialog;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.db.UploadDb;
import com.garralin.cloudquery_cqhxjs.wyjz.media.TaskAreaListAdapter;
import com.garralin.cloudquery_cqhxjs.wyjz.media.TaskAreaSelectAdapter;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below the handler (errorMessage, dialogs, upload counters) are shared between the
 * main thread and the worker threads started by loadData, verifyData, computeUploadSize and the
 * upload methods.
 */
public class TaskSubmitActivity extends Activity {
    private View titleBackView;
    private TextView titleText;

    /**
     * Start true and are set false by loadData once any area in the matching list holds at least
     * one mission; showAreaList reads them to choose between the list and the empty placeholder.
     */
    private Boolean unsubmittedEmpty = true;
    private Boolean submittedEmpty = true;

    private TextView unsubmittedTab;
    private TextView submittedTab;
    private ExpandableListView submittedList;
    private ExpandableListView unsubmittedList;
    private RelativeLayout submitBtnLayout;
    private Button submitButton;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private TaskAreaSelectAdapter unsubmittedAdapter;
    private TaskAreaListAdapter submittedAdapter;
    /**
     * Cached copy of the area database's breakpoint flag; it is re-read before each decision, and
     * only the value "1" is treated as a pending resume.
     */
    private String breakpoint;

    /**
     * Each area entity carries its own listMission, which loadData fills and collectChosenMissions
     * reads through the unsubmitted adapter.
     */
    private List<TaskAreaEntity> submittedAreas = new ArrayList<>();
    private List<TaskAreaEntity> unsubmittedAreas = new ArrayList<>();
    /**
     * Set by the submit button from the current selection and then read by verifyData,
     * computeUploadSize, the confirm dialog and the success branch, so it must not change during
     * one submit.
     */
    private List<Mission> selectedMissions = new ArrayList<>();

    private String taskCode;
    private String taskShowName;

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and every branch
     * may touch views; worker threads only send codes here.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when loadData finishes; it always returns to the unsubmitted tab, with the
                // same styling as that tab's click handler, and rebuilds its adapter.
                case 13:
                    progressDialog.dismiss();

                    unsubmittedTab.setEnabled(false);
                    submittedTab.setEnabled(true);
                    
                    // 设置文本色
                    submittedTab.setTextColor(Color.parseColor("#2F86FA"));
                    unsubmittedTab.setTextColor(Color.parseColor("#FFFFFF"));
                    
                    // 设置背景
                    unsubmittedTab.setBackgroundResource(R.drawable.left_1);
                    submittedTab.setBackgroundResource(R.drawable.right_2);

                    submitBtnLayout.setVisibility(View.VISIBLE);
                    submittedList.setVisibility(View.GONE);
                    unsubmittedList.setVisibility(View.VISIBLE);
                    
                    // This rebuild also sets unsubmittedAdapter, which collectChosenMissions
                    // relies on.
                    showAreaList(unsubmittedAreas, 1);

                    break;
                // Sent by computeUploadSize with the byte total as a Double in msg.obj.
                case 10: {
                    progressDialog.dismiss();

                    double totalSize = (Double)msg.obj;
                    new BigDecimal(totalSize / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP);

                    // For example a total of 3,145,728 bytes is shown as "3.00MB" by formatSize.
                    final LogoffDialog dataSubmitDialog = new LogoffDialog(
                            context, null, "是否上传举证成果?\n"+ formatSize(totalSize));
                    dataSubmitDialog.setCancelable(false);

                    dataSubmitDialog
                            .setListener(new LogoffDialog.OnLogoffListener() {
                                @Override
                                public void onConfirm() {
                                    dataSubmitDialog.dismiss();
                                    //记录下提交的时间
                                    long times = System.currentTimeMillis();
                                    // The submit time goes to the area database on confirm, before
                                    // the upload starts, so it is kept even if the upload later
                                    // fails.
                                    surveyApp.getAreaDbManager().updateSubmitTimeToDb(times);
                                    uploadMissions(selectedMissions);
                                }

                                @Override
                                public void onCancel() {
                                    dataSubmitDialog.dismiss();
                                }
                            });
                    // Keeps the submit button off for as long as the confirm dialog is open; the
                    // dismiss listener below turns it back on for both confirm and cancel.
                    submitButton.setEnabled(false);
                    dataSubmitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            submitButton.setEnabled(true);
                        }
                    });
                    dataSubmitDialog.show();
                    dataSubmitDialog.setSize(0.85, 0.22);
                }
                break;

                // Sent by uploadDbFile after the temporary database file has been uploaded.
                case 1: {
                    uploadDialog.dismiss();

                    // When resuming, selectedMissions may not be what was exported, so the
                    // missions are read back from the upload database instead.
                    breakpoint = surveyApp.getAreaDbManager().getBreakpoint();
                    //断点续传的处理
                    if(breakpoint != null && "1".equals(breakpoint)){
                        List<Mission> breakpointMission = new ArrayList<Mission>();
                        UploadDb.getInstance(context).getUploadMission(breakpointMission, errorMessage);
                        for (int i = 0; i < breakpointMission.size(); i++) {
                            // 更新已提交状态
                            MissionDbManager.getInstance(context).updateApply(
                                    breakpointMission.get(i).id, true, errorMessage);
                        }
                    }else {
                        // A normal submit marks exactly the missions chosen for this upload as
                        // applied.
                        for (int i = 0; i < selectedMissions.size(); i++) {
                            // 更新已提交状态
                            MissionDbManager.getInstance(context).updateApply(
                                    selectedMissions.get(i).id, true, errorMessage);
                        }
                    }

                    //取消断点状态
                    surveyApp.getAreaDbManager().updteBreakpoint("0");

                    // Reset before reloading because loadData only ever sets this flag to false.
                    unsubmittedEmpty = true;
                    loadData(taskCode);
                    Toast.makeText(getApplicationContext(), "上传成功",
                            Toast.LENGTH_SHORT).show();

                    //更新提交时间并广播任务已提交
                    long times = System.currentTimeMillis();
                    // The broadcast carries the task code under "taskcode"; it is sent only when
                    // the task's submit time was stored, otherwise the failure is logged instead.
                    if(MissionDbManager.getInstance(context) != null
                            && MissionDbManager.getInstance(context).updateTaskSubmitTime(taskCode, times, errorMessage)){
                        Intent updateTaskIntent = new Intent("task.submit");
                        updateTaskIntent.putExtra("taskcode", taskCode);
                        context.sendBroadcast(updateTaskIntent);
                    }else {
                        LogWriter.writeErrorLog(context, "更新任务的提交时间失败：" + String.valueOf(errorMessage));
                    }
                }
                break;

                // Sent by uploadDbFile or by a failed media upload; setting the flag to "1" makes
                // the next list render or submit offer the resume dialog.
                case 2: {
                    // The flag is written before the toast so it survives even if the activity is
                    // left right away.
                    surveyApp.getAreaDbManager().updteBreakpoint("1");
                    uploadDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "上传失败" + errorMessage.toString(),
                            Toast.LENGTH_SHORT).show();
                }
                break;

                // arg1 is the bytes uploaded so far and arg2 the total, both int values counted in
                // uploadMedia and prepareUpload.
                case 5: {
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                }
                break;
                // Sent before any upload work starts, so the later codes 5, 7, 8, 1 and 2 have a
                // dialog to update or dismiss.
                case 6: {
                    uploadDialog = new DataExportDialog(context);
                    uploadDialog.setUploading(true);
                    uploadDialog.setCancelable(false);
                    uploadDialog.show();
                }
                break;
                // Sent when media data cannot be read, from prepareUpload or uploadMedia.
                case 7: {
                    Toast.makeText(getApplicationContext(), "获取媒体数据失败" + errorMessage.toString(),
                            Toast.LENGTH_SHORT).show();
                    uploadDialog.dismiss();
                }
                break;
                // Sent by applyOss, both at the start of an upload and when uploadMedia refreshes
                // the OSS client.
                case 8: {
                    Toast.makeText(getApplicationContext(), "获取OSS失败" + errorMessage.toString(),
                            Toast.LENGTH_SHORT).show();
                    uploadDialog.dismiss();
                }
                break;

                // Both dialogs are null-checked because this code comes from verifyData, where
                // only the progress dialog is shown, and from export steps, where the upload
                // dialog is shown.
                case 9: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }

                    Toast.makeText(getApplicationContext(), "上传失败" + errorMessage,
                            Toast.LENGTH_SHORT).show();
                }
                break;
                // Sent by verifyData after the server check; the one-second delay keeps the
                // progress dialog up before the warning or size step.
                case 14: {
                    uploadHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "数据校验成功！",
                                    Toast.LENGTH_SHORT).show();
                            showExistingMissionWarning();
                        }
                    }, 1000);
                }
                break;
                // Both codes only close the progress dialog; 12 also shows the accumulated error
                // text.
                case 11:
                    progressDialog.dismiss();
                    break;
                case 12:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "数据加载失败" + errorMessage.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * One buffer shared by every step; failing calls write into it and the handler reads it when
     * showing a failure toast.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private ProgressDialog progressDialog;
    private Context context;
    private SurveyApp surveyApp;

    /**
     * Replaced by a new dialog each time code 6 arrives, so the dismiss calls act on the dialog of
     * the latest upload.
     */
    private DataExportDialog uploadDialog;
    /**
     * Filled by verifyData with the ids the server reports, and read afterwards by
     * showExistingMissionWarning on the main thread.
     */
    private List<String> existingMissionIds; // 服务器数据库中已经存在的图斑编号
    private OSSAndOBS ossAndObs;
    /**
     * Both counters are reset in prepareUpload; totalBytes starts from the same 10240 base that
     * computeUploadSize adds for the patches.
     */
    private int totalBytes = 10240; // 需要上传的总字节数
    /**
     * An int, so totals of 2 GiB or more would wrap before reaching the progress dialog.
     */
    private int uploadedBytes = 0; // 已上传的字节数
    /**
     * Index into the media list that prepareUpload passes to uploadMedia; it advances only after
     * both parts of a media item are uploaded.
     */
    private int mediaIndex = 0; // 当前上传到第几个多媒体
    /**
     * Phase as read from the upload database: 0 means the full data still has to go, 1 means only
     * the thumbnail does, and 2 means the item is complete.
     */
    private int mediaPhase; // 当前上传的阶段

    /**
     * Formats a byte count with two decimals in KB below 1 MiB and in MB from 1 MiB up, so 512
     * gives "0.50KB", 1536 gives "1.50KB" and 2,097,152 gives "2.00MB".
     */
    private String formatSize(double byteCount){
        DecimalFormat tempDecimal = new DecimalFormat("#0.00");
        // Zero is handled separately so it prints "0B" rather than "0.00KB".
        if(byteCount == 0){
            return "0B";
        } else if(byteCount < 1024 * 1024){
            return tempDecimal.format(1.0 * byteCount / 1024) + "KB";
        } else{
            return tempDecimal.format(1.0 * byteCount / 1024 / 1024) + "MB";
        }
    }

    /**
     * Must run after taskShowName is read from the intent, because it sets the title from it with
     * "" as the fallback.
     */
    private void initViews() {
        titleBackView = findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_tv);
        submittedList = (ExpandableListView) findViewById(R.id.data_yi_submit_elv);
        unsubmittedList = (ExpandableListView) findViewById(R.id.data_wei_submit_elv);
        emptyText = (TextView) findViewById(R.id.tv_datasubmit_name);
        emptyLayout = (LinearLayout) findViewById(R.id.activity_datasubmit_none);
        submitButton = (Button) findViewById(R.id.activity_data_submit_btn_submit);
        unsubmittedTab = (TextView) findViewById(R.id.tv_wei_submit);
        submittedTab = (TextView) findViewById(R.id.tv_yi_submit);
        submitBtnLayout = (RelativeLayout) findViewById(R.id.rl_submit_btn);

        titleText.setText(StringUtil.getString(taskShowName, ""));
    }


    /**
     * Stores taskCode and fills both area lists on a worker thread, then sends code 13 so the
     * handler shows the unsubmitted tab; the progress dialog must already exist.
     */
    private void loadData(String taskCode) {
        this.taskCode = taskCode;

        progressDialog.setTitle("数据加载中…");
        progressDialog.show();
        // Failures for single areas are only logged, so a partly loaded list is still shown.
        new Thread(new Runnable() {
            public void run() {
                // 加载已经提交的图斑列表
                if (MissionDbManager.getInstance(context) != null
                        && MissionDbManager.getInstance(context).loadTaskAreas(taskCode, submittedAreas, errorMessage)) {
                    // The first argument 2 selects the missions that go to the submitted list, and
                    // 1 is used below for the unsubmitted list.
                    for (int i = 0; i < submittedAreas.size(); i++) {
                        if (MissionDbManager.getInstance(context) == null
                                || !MissionDbManager.getInstance(context).loadMissionList(2,
                                taskCode, submittedAreas.get(i).getAreaCode(),
                                submittedAreas.get(i).listMission, errorMessage)) {
                            Log.e("TaskSubmitActivity", "getUploadListFromDb error: " + errorMessage.toString());
                        }
                    }
                    // 判断已经提交的是否有数据
                    for (int i = 0; i < submittedAreas.size(); i++) {
                        // One area with at least one mission is enough to show the list instead of
                        // the empty placeholder.
                        if (submittedAreas.get(i).listMission.size() > 0) {
                            submittedEmpty = false;
                            break;
                        }
                    }
                } else {
                    Log.e("TaskSubmitActivity", "getMyTaskAreaListFromDb error: " + errorMessage.toString());
                }

                // 加载未提交的图斑列表
                if (MissionDbManager.getInstance(context) != null
                        && MissionDbManager.getInstance(context).loadTaskAreas(taskCode, unsubmittedAreas, errorMessage)) {
                    // Unlike the submitted branch, a failed mission load here is neither checked
                    // nor logged.
                    for (int i = 0; i < unsubmittedAreas.size(); i++) {
                        MissionDbManager.getInstance(context).loadMissionList(1,
                                taskCode, unsubmittedAreas.get(i).getAreaCode(),
                                unsubmittedAreas.get(i).listMission,
                                errorMessage);
                    }
                    // 判断未提交的是否有数据
                    for (int i = 0; i < unsubmittedAreas.size(); i++) {
                        if (unsubmittedAreas.get(i).listMission.size() > 0) {
                            unsubmittedEmpty = false;
                            break;
                        }
                    }
                }

                // Sent on every path, including failed loads, so the progress dialog is always
                // closed.
                uploadHandler.sendEmptyMessage(13);
            }
        }).start();
    }

    /**
     * Shows the upload dialog through code 6 first, then runs the export and upload off the main
     * thread because they do database and network work.
     */
    private void uploadMissions(List<Mission> listMission) {
        uploadHandler.sendEmptyMessage(6);
        new Thread(new Runnable() {
            public void run() {
                // 保存选中的任务
                uploadMissionsToServer(listMission);
            }
        }).start();
    }

    /**
     * 按区域分组显示图斑列表
     *
     * @param tabTag
     */
    private void showAreaList(List<TaskAreaEntity> listArea, int tabTag) {
        // tabTag 1 selects the unsubmitted list with the selectable adapter, and any other value
        // selects the submitted list with the read-only adapter.
        if (tabTag == 1) {
            if (unsubmittedEmpty) {
                unsubmittedList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("您暂时没有待提交数据");
            } else {
                unsubmittedList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            // A new adapter is built on every call, so selections held only in the old adapter are
            // dropped when the tab is switched or the data is reloaded.
            unsubmittedAdapter = new TaskAreaSelectAdapter(listArea);
            unsubmittedList.setAdapter(unsubmittedAdapter);
        } else {
            if (submittedEmpty) {
                submittedList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("您暂时没有已提交数据");
            } else {
                submittedList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            submittedAdapter = new TaskAreaListAdapter(listArea);
            submittedList.setAdapter(submittedAdapter);
        }

        //加载完列表后判断断点续传
        breakpoint = surveyApp.getAreaDbManager().getBreakpoint();
        // Checked after every render, so the resume dialog comes up after loading and on each tab
        // switch while the flag stays "1".
        if(breakpoint != null && "1".equals(breakpoint)){
            showResumeDialog();
        }
    }

    /**
     * Uploads listMedia[mediaIndex] for its current phase and calls itself again from the OSS
     * success callback, so items go one at a time until the list ends and the database file is
     * uploaded. For example, an item in phase 0 with 3000 data bytes and 500 thumbnail bytes is
     * sent once as full data, adding 3000, and then once as thumbnail, adding 500 and moving the
     * index on. ossAndObs must be set before the first call.
     */
    private void uploadMedia(List<MissionMedia> listMedia,
                             StringBuffer errorMessage) {
        // 获取当前媒体操作阶段
        mediaPhase = UploadDb.getInstance(context).getMediaIsSuccess(
                listMedia.get(mediaIndex).id, errorMessage);

        // 根据媒体ID加载媒体数据
        MissionMedia tempMedia = new MissionMedia();
        // Only id, type and photoPath are copied; the loader fills the rest of tempMedia, which is
        // the object actually sent.
        tempMedia.id = listMedia.get(mediaIndex).id;
        tempMedia.type = listMedia.get(mediaIndex).type;
        tempMedia.photoPath = listMedia.get(mediaIndex).photoPath;
        // The MD5 of Common.getKey() is passed to every media loader in this class.
        if (!MissionDbManager.getInstance(context).loadMediaFromMedia(tempMedia,
                PubDef.getMD5(Common.getKey()), errorMessage)) {
            LogWriter.writeErrorLog(context, "获取上传多媒体信息失败：" + errorMessage);
            uploadHandler.sendEmptyMessage(7);
            return;
        }

        // At every 400th item (index 400, 800 and so on), if that item has not started, pending
        // uploads are finished and a new OSS client is requested before going on.
        if(mediaIndex != 0 && mediaIndex % 400 == 0){
            if(mediaPhase == 0){
                //在上传之前，让之前的oss中的都传完
                ossAndObs.uploadFinish();
                applyOss();
                if (ossAndObs == null) {
                    return;
                }
            }
        }

        // A new listener is set for each item, so the callbacks always refer to the current
        // mediaIndex and mediaPhase.
        ossAndObs.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                // In phase 0 the recorded phase becomes 1 but the index stays, so the next call
                // re-reads the phase for the same item and sends its thumbnail.
                if (mediaPhase == 0) {
                    // 更新多媒体状态
                    if (!UploadDb.getInstance(context).updateMediaIsSuccess(
                            listMedia.get(mediaIndex).id, 1, errorMessage)) {
                        LogWriter.writeErrorLog(context, "修改多媒体上传状态失败：" + errorMessage);
                    }
                    // The byte counts come from listMedia, not from the loaded tempMedia, so they
                    // match the sizes prepareUpload added to totalBytes.
                    uploadedBytes += listMedia.get(mediaIndex).data.length;
                } else if (mediaPhase == 1) {
                    // 更新多媒体状态
                    if (!UploadDb.getInstance(context).updateMediaIsSuccess(
                            listMedia.get(mediaIndex).id, 2, errorMessage)) {
                        LogWriter.writeErrorLog(context, "修改多媒体上传状态失败：" + errorMessage);
                    }

                    // 微缩图已上传
                    mediaPhase = 2;
                    uploadedBytes += listMedia.get(mediaIndex).dataMini.length;
                }

                // Only a finished item moves the index and refreshes the progress bar.
                if (mediaPhase == 2) {
                    // 下一个媒体
                    mediaIndex++;

                    // 刷新进度条
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = uploadedBytes;
                    msg.arg2 = totalBytes;
                    uploadHandler.sendMessage(msg);
                }

                // The equality check means uploadDbFile runs once, right after the last item is
                // done.
                if (mediaIndex < listMedia.size()) {
                    uploadMedia(listMedia, errorMessage);
                } else if (mediaIndex == listMedia.size()) {
                    // 上传数据库
                    uploadDbFile();
                }
            }

            @Override
            public void onFailure(String errmsg) {
                // A failed part resets the item's phase to 0 and code 2 sets the breakpoint, so a
                // resume starts this item over from its full data.
                if (!UploadDb.getInstance(context).updateMediaIsSuccess(
                        listMedia.get(mediaIndex).id, 0, errorMessage)) {
                    LogWriter.writeErrorLog(context, "修改多媒体上传状态失败：" + errorMessage);
                }

                errorMessage.append(errmsg);
                uploadHandler.sendEmptyMessage(2);
            }
        });

        // The boolean chooses which part is sent: false for the full data in phase 0, true for the
        // thumbnail in phase 1; no upload is started for any other phase.
        if(mediaPhase == 0){
            ossAndObs.putByte(tempMedia, false);
        }else if(mediaPhase == 1){
            ossAndObs.putByte(tempMedia, true);
        }


    }

    /**
     * Wires the two tabs, the back arrow and the submit button; it needs initViews to have run
     * first.
     */
    private void bindListeners() {
        // Same styling as code 13; the two blocks have to stay in step.
        unsubmittedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubmittedTab.setEnabled(false);
                submittedTab.setEnabled(true);
                
                // 设置文本色
                submittedTab.setTextColor(Color.parseColor("#2F86FA"));
                unsubmittedTab.setTextColor(Color.parseColor("#FFFFFF"));
                
                // 设置背景
                unsubmittedTab.setBackgroundResource(R.drawable.left_1);
                submittedTab.setBackgroundResource(R.drawable.right_2);

                submitBtnLayout.setVisibility(View.VISIBLE);
                submittedList.setVisibility(View.GONE);
                unsubmittedList.setVisibility(View.VISIBLE);
                
                showAreaList(unsubmittedAreas, 1);
            }
        });

        // Hides the submit button, since nothing can be selected on the submitted tab.
        submittedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubmittedTab.setEnabled(true);
                submittedTab.setEnabled(false);
                
                // 设置文本色
                submittedTab.setTextColor(Color.parseColor("#FFFFFF"));
                unsubmittedTab.setTextColor(Color.parseColor("#2F86FA"));
                
                // 设置背景
                unsubmittedTab.setBackgroundResource(R.drawable.left_2);
                submittedTab.setBackgroundResource(R.drawable.right_1);

                submitBtnLayout.setVisibility(View.GONE);
                submittedList.setVisibility(View.VISIBLE);
                unsubmittedList.setVisibility(View.GONE);
                showAreaList(submittedAreas, 2);
            }
        });

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Submit flow: online and network checks, then either the resume dialog when the
        // breakpoint is "1", or selection collection followed by verifyData.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //禁用按钮
                submitButton.setEnabled(false);
                // Disables the button for 2000 ms whatever happens next, which absorbs repeated
                // taps.
                new android.os.Handler().postDelayed(new Runnable(){
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                }, 2000);

                //判断是否为离线登录
                if (!surveyApp.isOnlineLogin()) {
                    // The return still leaves the button to be re-enabled by the delayed task
                    // above.
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //判断网络连接是否正常
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                //如果有断点数据就提示是否需要继续提交断点数据
                breakpoint = surveyApp.getAreaDbManager().getBreakpoint();
                // A pending breakpoint takes priority over the current selection, which is not
                // collected in this branch.
                if (breakpoint != null && "1".equals(breakpoint)) {
                    showResumeDialog();
                } else {
                    // The new selection replaces selectedMissions before any worker thread reads
                    // it.
                    selectedMissions = collectChosenMissions();
                    if (selectedMissions.size() == 0) {
                        ToastUtil.showMsg(context, "请先选择要上传的数据！");
                        return;
                    }

                    verifyData();
                }
            }
        });
    }

    /**
     * Runs on a worker thread. It creates the temporary upload database (passing true, unlike the
     * resume path), saves each selected mission with its media keyed by the stored user id, then
     * moves on to prepareUpload; the first failure stops everything with code 9.
     */
    private void uploadMissionsToServer(List<Mission> listMission) {
        // 1.查询并创建临时库
        if (!UploadDb.getInstance(context).initUptmpDb(true, errorMessage)) {
            uploadHandler.sendEmptyMessage(9);
            return;
        }

        // 从Preferences中获取用户ID
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);  
        // Falls back to an empty user id when none is stored under "userId".
        String userId = sp.getString("userId", "");

        // 2.导出用户的任务提交一体化数据
        for (int i = 0; i < listMission.size(); i++) {
            // 保存任务(不包含多媒体信息）
            if (!UploadDb.getInstance(context).saveMissionAndMedias(listMission.get(i), userId,
                    PubDef.getMD5(Common.getKey()), errorMessage)) {
                uploadHandler.sendEmptyMessage(9);
                return;
            }
        }

        // 3.遍历所有任务多媒体信息,更新媒体操作阶段
        prepareUpload();
    }

    /*
     * 收集选中的图斑
     */
    private List<Mission> collectChosenMissions() {
        // Reads from the adapter built by showAreaList for tab 1, so it reflects the checkboxes of
        // the current unsubmitted view.
        List<Mission> list = new ArrayList<Mission>();
        List<TaskAreaEntity> listArea = unsubmittedAdapter.getAreas();
        if (listArea != null) {
            for (int i = 0; i < listArea.size(); i++) {
                // When an area is fully chosen, all of its missions are taken without checking
                // their own ischose flags.
                if (listArea.get(i).isAllChose) {
                    list.addAll(listArea.get(i).listMission);
                } else {
                    for (int j = 0; j < listArea.get(i).listMission.size(); j++) {
                        if (listArea.get(i).listMission.get(j).ischose) {
                            list.add(listArea.get(i).listMission.get(j));
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Asks the server which selected missions it already holds, then sends code 14 on success or 9
     * on failure; the progress dialog stays up until one of those branches closes it.
     */
    private void verifyData() {
        progressDialog.setTitle("数据校验中…");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                StringBuffer missionCode = new StringBuffer();
                // Builds "taskCode#id" pairs joined by commas, e.g. two missions of task T1 with
                // ids a and b give "T1#a,T1#b" once the trailing comma is removed.
                for (int j = 0; j < selectedMissions.size(); j++) {
                    missionCode.append(selectedMissions.get(j).taskCode + "#"
                            + selectedMissions.get(j).id);
                    missionCode.append(",");
                }
                if (missionCode.length() > 0) {
                    missionCode.deleteCharAt(missionCode.length() - 1);
                }

                // A fresh list for each check, so ids from an earlier check are never reused.
                existingMissionIds = new ArrayList<String>();
                if (!surveyApp.getSurveyLogic().findUploadMission(
                        missionCode.toString(), existingMissionIds, context,
                        errorMessage)) {
                    uploadHandler
                            .sendEmptyMessage(9);
                    return;
                }
                uploadHandler.sendEmptyMessage(14);
            }
        });
    }

    /**
     * When the server already holds some of the selected missions, a dialog lists their short
     * codes before going on; otherwise it goes straight to computeUploadSize.
     */
    private void showExistingMissionWarning() {
        if (existingMissionIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            List<Mission> missions = new ArrayList<Mission>();
            // Each server id is matched against the selection by mission id, and the inner loop
            // stops at the first match.
            for (int i = 0; i < existingMissionIds.size(); i++) {
                for (int j = 0; j < selectedMissions.size(); j++) {
                    if (existingMissionIds.get(i).equals(
                            selectedMissions.get(j).id)) {
                        missions.add(selectedMissions.get(j));
                        String tbbh = MissionUtils
                                .getShortTbbh(selectedMissions.get(j));
                        // The text stays under 40 characters: with 35 characters already and a
                        // 6-character code (41), an ellipsis is appended instead of the code.
                        if (sb.length() + tbbh.length() < 40) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(tbbh);
                        } else {
                            sb.append("…");
                        }
                        break;
                    }
                }
            }

            MessageDialog2 dialog = new MessageDialog2(this, "在你提交之前，图斑("
                    + sb.toString() + ")已被确认，本次提交后只接收调查附件信息！", "提示",
                    2);
            // Only the positive button leads on; the negative callback does nothing and
            // setButtonTexts passes null for its label.
            dialog.setListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onNegative(MessageDialog2 dlg) {
                }

                @Override
                public void onPositive(MessageDialog2 dlg) {
                    dlg.dismiss();
                    computeUploadSize();
                }
            });
            dialog.setButtonTexts(null, "继续上传");
            dialog.show();

            dialog.setSize(0.92, 0.38);
        } else {
            // With no overlap the user sees no warning and goes directly to the size step.
            computeUploadSize();
        }
    }

    /**
     * Estimates the upload size on a worker thread and sends it as code 10; missions whose media
     * cannot be loaded add nothing beyond the base.
     */
    private void computeUploadSize() {
        progressDialog.setTitle("文件大小计算中");
        progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                // Starts from the same 10240 base that prepareUpload uses for totalBytes.
                double totalSize = 10240; // 图斑的基础大小
                for (int i = 0; i < selectedMissions.size(); i++) {
                    List<MissionMedia> tempList = new ArrayList<MissionMedia>();
                    if (MissionDbManager.getInstance(context).loadMissionMedias(selectedMissions.get(i).id,
                            tempList, PubDef.getMD5(Common.getKey()), errorMessage)) {
                        for (int j = 0; j < tempList.size(); j++) {
                            // 类型3为视频
                            if (tempList.get(j).type == 3) {
                                // Videos count the file on disk plus the thumbnail; a video
                                // without a path adds nothing, not even its thumbnail.
                                if (tempList.get(j).videoPath != null) {
                                    totalSize += new File(tempList.get(j).videoPath).length() + tempList.get(j).dataMini.length;
                                }
                            } else {
                                // For other types, both data and dataMini must be present, since
                                // their lengths are read directly.
                                int dataLen = tempList.get(j).data.length;
                                totalSize += dataLen + tempList.get(j).dataMini.length;
                            }
                        }
                    }
                }

                // totalSize is boxed as a Double here, which is the type the handler casts msg.obj
                // to.
                Message msg = new Message();
                msg.what = 10;
                msg.obj = totalSize;
                uploadHandler.sendMessage(msg);
            }
        }).start();
    }

    //为上传做准备
    private void prepareUpload(){
        // Runs on a worker thread, for both a fresh submit and a resume. It resets the counters,
        // reads the media from the upload database, adds their sizes to totalBytes, drops finished
        // items when resuming, gets an OSS client and starts uploadMedia, or uploads the database
        // file at once if no media is left.
        uploadedBytes = 0;
        mediaIndex = 0;
        totalBytes = 10240;

        // 遍历所有任务多媒体信息,更新媒体操作阶段
        List<MissionMedia> listMedia = new ArrayList<MissionMedia>();
        // On a failed read only code 7 is sent; the upload database file is not uploaded.
        if (!UploadDb.getInstance(context).getUploadMedia(listMedia,
                PubDef.getMD5(Common.getKey()), errorMessage)) {
            uploadHandler.sendEmptyMessage(7);
        } else {
            // 计算总上传文件大小
            for (int i = 0; i < listMedia.size(); i++) {
                // Null entries and missing byte arrays are skipped so one bad row does not stop
                // the total.
                if (listMedia.get(i) != null && listMedia.get(i).data != null) {
                    totalBytes += listMedia.get(i).data.length;
                }
                if (listMedia.get(i) != null && listMedia.get(i).dataMini != null) {
                    totalBytes += listMedia.get(i).dataMini.length;
                }
            }

            //选中断点进行断点续传的要让成功的文件不再进入列表中
            breakpoint = surveyApp.getAreaDbManager().getBreakpoint();
            // When resuming, finished parts count as already uploaded: an item with IsSuccess 1,
            // 1000 data bytes and 100 thumbnail bytes adds 1000 and stays in the list, while an
            // item with IsSuccess 2 adds 1100 and is removed.
            if(breakpoint != null && "1".equals(breakpoint)) {
                List<MissionMedia> retList = new ArrayList<MissionMedia>();
                for (int i = 0; i < listMedia.size(); i++) {
                    if (listMedia.get(i) != null && listMedia.get(i).data != null && listMedia.get(i).IsSuccess != 0) {
                        uploadedBytes += listMedia.get(i).data.length;
                    }
                    if (listMedia.get(i) != null && listMedia.get(i).dataMini != null && listMedia.get(i).IsSuccess == 2) {
                        uploadedBytes += listMedia.get(i).dataMini.length;
                    }
                    // Unlike the checks above, this line reads IsSuccess without a null check on
                    // the entry.
                    if(listMedia.get(i).IsSuccess != 2) {
                        retList.add(listMedia.get(i));
                    }
                }
                // The list is refilled in place, since it is the same object uploadMedia will
                // index through.
                listMedia.clear();
                listMedia.addAll(retList);
            }


            // Sends code 8 and leaves ossAndObs null on failure, which the check below uses to
            // stop.
            applyOss();
            if (ossAndObs == null) {
                return;
            }

            // With nothing to upload, the bar is filled (arg1 equals arg2) before the database
            // file goes up.
            if (listMedia.size() > 0) {
                uploadMedia(listMedia, errorMessage);
            } else {
                Message msg = new Message();
                msg.what = 5;
                msg.arg1 = totalBytes;
                msg.arg2 = totalBytes;
                uploadHandler.sendMessage(msg);

                uploadDbFile();
            }
        }
    }

    /**
     * Requests OSS credentials from the server into a PubDef.ApplyOss and wraps them in a new
     * OSSAndOBS client; callers must check ossAndObs for null afterwards.
     */
    private void applyOss(){
        PubDef.ApplyOss apply = new PubDef.ApplyOss();
        if (!surveyApp.getSurveyLogic().getapplyOSS(apply, errorMessage)) {
            LogWriter.writeErrorLog(context, "获取OSS失败：" + errorMessage);
            ossAndObs = null;
            uploadHandler.sendEmptyMessage(8);
            return;
        }

        // The client is replaced, so a listener set on the old client does not carry over.
        ossAndObs = new OSSAndOBS(TaskSubmitActivity.this, apply);
    }

    /**
     * Uploads the temporary database file UPTMP.db from SurveyApp.WYJZ_DB_DIR_PATH and reports
     * code 1 on success or 2 on failure.
     */
    private void uploadDbFile(){
        // 上传临时库
        File uploadDbFile = new File(SurveyApp.WYJZ_DB_DIR_PATH + File.separator
                + "UPTMP.db");
        // Both null arguments are passed as they stand; only the file and the error buffer are
        // supplied.
        if (surveyApp.getSurveyLogic().uploadMission(null, uploadDbFile, null,
                errorMessage)) {
            uploadHandler.sendEmptyMessage(1);
        } else {
            uploadHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Offers to resume an interrupted upload; confirming repeats the online and network checks and
     * restarts from prepareUpload, and cancelling sets the flag to "0" for good.
     */
    private void showResumeDialog() {
        final ResumeDialog dataResumeDialog = new ResumeDialog(context);
        dataResumeDialog.setCancelable(false);
        dataResumeDialog.setListener(new ResumeDialog.OnResumeListener() {
            @Override
            public void onConfirm() {
                dataResumeDialog.dismiss();
                //判断是否为离线登录
                if (!surveyApp.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //判断网络连接是否正常
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // Passes false to the temporary-database setup, unlike uploadMissionsToServer,
                // which passes true and exports the missions again.
                if (!UploadDb.getInstance(context).initUptmpDb(false, errorMessage)) {
                    Toast.makeText(context, "打开导出库异常: "
                            + errorMessage.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The upload dialog has to exist before prepareUpload starts sending progress or
                // failure codes.
                uploadHandler.sendEmptyMessage(6);

                //点击确定之后进行断点续传
                new Thread(new Runnable() {
                    // The mission export is skipped here; only the media and database-file steps
                    // run again.
                    public void run() {
                        prepareUpload();
                    }
                }).start();
            }

            @Override
            public void onCancel() {
                dataResumeDialog.dismiss();
                //点击取消之后取消断点状态
                breakpoint = "0";
                // After cancelling, the pending upload is no longer offered and a new submit
                // starts from a fresh selection.
                surveyApp.getAreaDbManager().updteBreakpoint(breakpoint);
            }
        });

        dataResumeDialog.show();
        dataResumeDialog.setSize(0.85, 0.24);

    }

    /**
     * Order matters: context and surveyApp are used by every later step, the progress dialog must
     * exist before loadData shows it, and the intent extras must be read before initViews sets the
     * title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_submit);
        ActivityCollector.addActivity(this);

        context = this;
        surveyApp = (SurveyApp) this.getApplication();

        // One progress dialog is reused for loading, checking and size counting, with only its
        // title changed.
        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);

        // The task code arrives under the intent extra "taskcode", the same key used by the
        // broadcast after a successful upload.
        taskCode = getIntent().getStringExtra("taskcode");
        taskShowName = getIntent().getStringExtra("taskShowName");

        // Views must be found before listeners are bound and before loadData's code 13 updates
        // them.
        initViews();
        bindListeners();
        loadData(taskCode);
    }

    /**
     * Closes any open dialogs before the window goes away, then closes the temporary upload
     * database and removes the activity from ActivityCollector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Runs on every destroy, whether or not an upload took place.
        UploadDb.getInstance(this).closeUPTMPDb(errorMessage);
        ActivityCollector.removeActivity(this);
    }
}
