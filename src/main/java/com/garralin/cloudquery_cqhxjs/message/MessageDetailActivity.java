/*
 * Shows one message passed in the intent and, based on its bizId, type, action and handled flag,
 * offers a button that loads task data for it. For bizId "6" the button opens a time-range
 * chooser; its result drives loadTaskMessages, which fetches the messages for that range, saves
 * and sorts them, then hands them to syncMessageTasks to apply deletions and import each
 * assignment file. For type 3 parseTaskData downloads the message's file and parses it with
 * ParserConfigTaskManager; otherwise downloadMessageData downloads it and imports it through
 * GalleryDao. Network and database work runs on sub threads and each result is posted back to the
 * UI thread; errorBuffer, galleries, isLoadSuccess, totalCount and doneCount are shared across
 * those threads. Imports broadcast "task.change" when tasks were added, and imported galleries
 * pull their cloud query results through syncCloudServices and syncCloudResult.
 */
package com.garralin.cloudquery_cqhxjs.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskChooseTimeActivity;
import com.garralin.cloudquery_cqhxjs.download.DownloadListener;
import com.garralin.cloudquery_cqhxjs.download.DownloadThread;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageDetailActivity extends BaseActivity {
    private TextView timeView; // 时间
    private ImageView iconView; // 图标
    private TextView contentView; // 内容
    private Button operButton; // 操作

    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set in onCreate from the "message" extra; every load path reads its data path, and a
     * successful single-message load sets isHandled on it.
     */
    private PubDef.GwMessage message;
    /**
     * Created lazily by loadTaskMessages and set back to null once dismissed, so each load builds
     * a fresh dialog.
     */
    private ProgressDialog progressDialog;


    /**
     * Packs the message as a Serializable under the key "message", which onCreate reads back; the
     * two keys must match.
     */
    public static void start3(Context context, PubDef.GwMessage message) {
        Intent local = new Intent(context, MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        local.putExtras(bundle);
        context.startActivity(local);
    }


    /**
     * 任务下发
     */
    private void downloadMessageData() {
        // Login and network are checked before any file or dialog work, so a refusal leaves
        // nothing half-open.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String dirPath = SurveyApp.TEMP_PATH;

        // 文件名称
        String fileName = null;
        // The file name is the text after the last separator; for data "tasks/a/b.zip" and
        // separator "/", index is 7 and fileName is "b.zip". Data with no separator leaves
        // fileName null, and data ending in a separator gives "", and both end in the error toast.
        if (!TextUtils.isEmpty(message.data)) {
            int index = message.data.lastIndexOf(File.separator);
            if (index != -1) {
                fileName = message.data.substring(index + File.separator.length());
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showMsg(mContext, "数据文件路径错误：" + message.data);
            return;
        }

        FileUtil.mkDirs(dirPath);
        File file = new File(dirPath, fileName);
        // An older copy is deleted so the download writes a fresh file and the import never reads
        // a leftover one.
        if (file.exists()) {
            file.delete();
        }

        // Not cancelable, so the user cannot close it while the download or import is pending;
        // only onError or the final UI runnable dismiss it.
        final DataExportDialog dialog = new DataExportDialog(mContext);
        dialog.setDescription("数据加载中...");
        dialog.setTitle("任务加载");
        dialog.setCancelable(false);
        dialog.show();

        // A final copy is needed because fileName is reassigned above and so cannot be captured by
        // the anonymous listener.
        final String importFileName = fileName;
        // Errors from getObsUrl go into errorBuffer; whatever URL it returns is used as is.
        new DownloadThread(app.getSurveyLogic().getObsUrl(message.data, errorBuffer), dirPath, fileName,
                new DownloadListener() {
                    @Override
                    public void updateProgress(int id, long total, long current) {
                        // The dialog takes int progress. Byte counts above Integer.MAX_VALUE make
                        // parseInt throw. The download thread reports, the dialog changes on the UI thread.
                        ThreadUtil.runOnUiThread(() -> dialog.updateProgress(Integer.parseInt(current + ""), Integer.parseInt(total + "")));
                    }

                    @Override
                    public void onError(final String errorMsg) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtil.showMsg(mContext, "数据加载失败:" + errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        // The import is handed to ThreadUtil.runOnSubThreadC instead of running
                        // inside the download listener's callback.
                        ThreadUtil.runOnUiThread(() -> dialog.updateDescription("数据导入中..."));

                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                List<String> revokeTaskids = new ArrayList<String>();
                                // A failed lookup of revoked tasks is only logged; the import
                                // still runs, with an empty list.
                                if (!app.getSurveyLogic().getRevokeTask(revokeTaskids, errorBuffer)) {
                                    Log.e("haha", "获取撤销图斑失败：" + errorBuffer);
                                }

                                // 导入任务数据
                                final List<String> arrayList = new ArrayList<>();
                                final List<String> taskTypes = new ArrayList<>();
                                final List<String> gettedBizIds = new ArrayList<>();
                                // importDailyTask fills arrayList with task ids, taskTypes,
                                // gettedBizIds and the shared galleries field as outputs, and
                                // writes failures to errorBuffer.
                                final boolean isSuccess = GalleryDao.getInstance(mContext).importDailyTask(dirPath + File.separator + importFileName,
                                        message.taskOrigType + "", message.taskOrigId, revokeTaskids, arrayList, taskTypes, gettedBizIds, galleries, errorBuffer);

                                // 同步云查询成果
                                for (Gallery gallery : galleries) {
                                    // Runs for every gallery whether or not the import reported
                                    // success, still on the sub thread, since each call makes
                                    // network and database requests.
                                    syncCloudServices(gallery.getRequestId(), gallery.getId());
                                }

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        if (isSuccess) {
                                            // 通知任务变更
                                            if (CollectionUtil.isNotEmpty(arrayList) || CollectionUtil.isNotEmpty(taskTypes) || CollectionUtil.isNotEmpty(gettedBizIds)) {
                                                Intent intent = new Intent("task.change");
                                                intent.putExtra("isAdd", true);
                                                // The casts hold because these lists were created as
                                                // ArrayList above.
                                                intent.putStringArrayListExtra("taskIds", (ArrayList<String>) arrayList);
                                                intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) taskTypes);
                                                if (CollectionUtil.isNotEmpty(gettedBizIds)) {
                                                    intent.putExtra("bizid", gettedBizIds.get(0));
                                                }
                                                mContext.sendBroadcast(intent);
                                            }

                                            ToastUtil.showMsg(mContext, "数据加载成功！");

                                            // 更新界面数据及消息状态
                                            if (UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, errorBuffer)) {
                                                message.isHandled = true;
                                                operButton.setVisibility(View.GONE);
                                            } else {
                                                ToastUtil.showMsg(mContext, "消息状态更新失败：" + errorBuffer);
                                            }
                                        } else {
                                            ToastUtil.showMsg(mContext, "数据导入失败：" + errorBuffer.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).start();
    }

    // 进度对话框
    private DataExportDialog loadingDialog;

    /**
     * One StringBuffer collects error text from every helper on every thread; StringBuffer is
     * synchronized, so worker appends and UI-thread reads do not interleave inside one call.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    /**
     * Filled by getBizTaskMessages on a worker thread, then saved, sorted and passed to
     * syncMessageTasks on the UI thread.
     */
    private List<PubDef.GwMessage> messages = new ArrayList<>();
    /**
     * The large starting value keeps the first onLoadProgress(0, ...) call, made before
     * syncMessageTasks sets the real count, from matching totalCount.
     */
    private int totalCount = 99999999;
    /**
     * Counts assignment messages handled so far; the worker increments it once per message and
     * passes it to onLoadProgress.
     */
    private int doneCount = 0;
    /**
     * It is written on worker threads and read in the UI-thread callbacks of loadTaskMessages,
     * onLoadProgress and parseTaskData.
     */
    boolean isLoadSuccess = true;


    /**
     * 同步任务信息
     */
    public void loadTaskMessages(String bizId, long start, long end, boolean delDirect) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Reuses a dialog left by an earlier call; otherwise a new one is made here.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据获取中");
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The result goes into the shared isLoadSuccess, which the UI runnable below reads
                // after the fetch has finished.
                isLoadSuccess = app.getSurveyLogic().getBizTaskMessages(bizId, start, end, messages, errorBuffer);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // Three outcomes: a failed fetch shows the error; an empty result still
                        // records the range as loaded; any messages are saved, sorted and synced.
                        if (!isLoadSuccess) {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + errorBuffer);
                        } else if (CollectionUtil.isEmpty(messages)) {
                            // 保存加载历史
                            saveLoadRecord(bizId, start, end);
                        } else {
                            // 保存消息
                            UserDbManager.getInstance(mContext).saveTextMessage(messages, errorBuffer);

                            // Sorting by time makes the deletion and assignment passes in
                            // syncMessageTasks see the messages in time order.
                            Collections.sort(messages, new MessageTimeComparator());

                            syncMessageTasks(bizId, start, end, delDirect, messages);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one passed to DailyTaskChooseTimeActivity from the button; missing
        // extras give times of 0 and delDirect true.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String bizId = data.getStringExtra("bizId");
                long start = data.getLongExtra("startTime", 0);
                long end = data.getLongExtra("endTime", 0);
                boolean delDirect = data.getBooleanExtra("delDirect", true);
                loadTaskMessages(bizId, start, end, delDirect);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private List<Gallery> galleries = new ArrayList<>();


    /**
     * 处理删除及任务分配消息
     */
    private void syncMessageTasks(String bizid, long startTime, long endTime, boolean delDirect,
                                  final List<PubDef.GwMessage> messages) {
        // The dialog is kept in a field so onLoadProgress can update and close it later from
        // posted runnables.
        if (loadingDialog == null) {
            loadingDialog = new DataExportDialog(mContext);
        }
        loadingDialog.setDetailVisible(false);
        loadingDialog.setUploading(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setDescription("数据更新中");
        loadingDialog.show();
        loadingDialog.setCancelVisible(false);
        // Shows zero progress at once; at this point totalCount still holds its previous value,
        // because the worker sets the real count later.
        onLoadProgress(0, bizid, startTime, endTime);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 删除消息处理
                List<String> delBizids = new ArrayList<>();
                // Each deletion message carries comma-separated bizids, merged without duplicates;
                // "a,b,a" in one message and "b,c" in another give [a, b, c].
                for (PubDef.GwMessage message : messages) {
                    if (message.action == PubDef.MessageAction.ACTION_MISSION_DEL.intValue() &&
                            !TextUtils.isEmpty(message.data)) {
                        String[] ids = message.data.split(",");
                        if (ids != null && ids.length > 0) {
                            for (int i = 0; i < ids.length; i++) {
                                if (!delBizids.contains(ids[i])) {
                                    delBizids.add(ids[i]);
                                }
                            }
                        }
                    }
                }

                if (CollectionUtil.isNotEmpty(delBizids)) {
                    // This broadcast carries only bizid, with no isAdd flag, and goes out only
                    // when handleDczfWebDeletes returns true.
                    if (GalleryDao.getInstance(mContext).handleDczfWebDeletes(delBizids, delDirect, errorBuffer)) {
                        Intent intent = new Intent("task.change");
                        intent.putExtra("bizid", bizid);
                        mContext.sendBroadcast(intent);
                    }
                }

                // 任务分配消息处理
                final List<PubDef.GwMessage> assignMsgs = new ArrayList<>();
                // Only assignment messages with a non-empty data path are collected; each one is
                // downloaded and imported below.
                for (PubDef.GwMessage message : messages) {
                    if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue() &&
                            !TextUtils.isEmpty(message.data)) {
                        assignMsgs.add(message);
                    }
                }

                // Both counters are written here on the worker and read by onLoadProgress on the
                // UI thread.
                totalCount = assignMsgs.size();
                doneCount = 0;

                // With no assignments the range is saved right away rather than through
                // onLoadProgress, so there is no 500 ms pause.
                if (totalCount == 0) {
                    // 保存加载历史
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            saveLoadRecord(bizid, startTime, endTime);
                        }
                    });
                } else {
                    for (PubDef.GwMessage message : assignMsgs) {
                        String dirPath = SurveyApp.TEMP_PATH;
                        // 文件名称
                        String fileName = null;
                        if (!TextUtils.isEmpty(message.data)) {
                            int index = message.data.lastIndexOf(File.separator);
                            if (index != -1) {
                                fileName = message.data.substring(index + File.separator.length());
                            }
                        }
                        // A message with no usable file name counts as done without clearing
                        // isLoadSuccess, so it cannot stop the range from being saved.
                        if (TextUtils.isEmpty(fileName)) {
                            doneCount++;
                            onLoadProgress(doneCount, bizid, startTime, endTime);
                            continue;
                        }

                        FileUtil.mkDirs(dirPath);
                        File file = new File(dirPath, fileName);
                        if (file.exists()) {
                            file.delete();
                        }

                        // 下载文件
                        String httpPath = app.getSurveyLogic().getObsUrl(message.data, errorBuffer);
                        // When no OBS URL comes back, message.data itself is used as the download
                        // address.
                        if (TextUtils.isEmpty(httpPath)) {
                            httpPath = message.data;
                        }

                        // The download runs on this worker thread, so assignment files are fetched
                        // and imported one at a time in sorted order.
                        if (app.getSurveyLogic().downloadSamllFile(file, errorBuffer, httpPath)) {
                            final List<String> arrayList = new ArrayList<>();
                            final List<String> taskTypes = new ArrayList<>();

                            // 导入消息Task任务数据
                            boolean isSuccessMsg = false;
                            // The bizids collected for deletion above are passed to importDczfTask
                            // together with the output lists and the shared galleries field.
                            isSuccessMsg = GalleryDao.getInstance(mContext).importDczfTask(
                                    dirPath + File.separator + fileName, delBizids, taskTypes, arrayList, galleries, errorBuffer);

                            // 同步云查询成果
                            for (Gallery gallery : galleries) {
                                // Cloud results are synced for every gallery in the shared list
                                // after each import, whether or not it succeeded.
                                syncCloudServices(gallery.getRequestId(), gallery.getId());
                            }

                            if (isSuccessMsg) {
                                // 通知任务变更
                                if (CollectionUtil.isNotEmpty(arrayList) || CollectionUtil.isNotEmpty(taskTypes)) {
                                    Intent intent = new Intent("task.change");
                                    intent.putExtra("isAdd", true);
                                    intent.putStringArrayListExtra("taskIds", (ArrayList<String>) arrayList);
                                    intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) taskTypes);
                                    // Unlike downloadMessageData, the bizid extra here is the
                                    // loaded business id, not one taken from the import.
                                    intent.putExtra("bizid", bizid);
                                    mContext.sendBroadcast(intent);
                                }
                            } else {
                                isLoadSuccess = false;
                            }
                        } else {
                            isLoadSuccess = false;
                        }
                        // Every message counts, imported or not, so doneCount reaches totalCount and
                        // the completion step in onLoadProgress runs; a failed one is marked above.
                        doneCount++;
                        onLoadProgress(doneCount, bizid, startTime, endTime);
                    }
                }
            }
        });
    }

    /**
     * Progress updates are posted to the UI thread. When currentCount reaches totalCount, the
     * dialog stays at full progress for 500 ms, then closes and the load range is saved; if a
     * message failed to download or import, the failure is shown and no range is saved.
     */
    private void onLoadProgress(final int currentCount, final String bizid, final long startTime, final long endTime) {
        // The Activity's runOnUiThread posts the work, so totalCount is read when the runnable
        // runs, not when the worker called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.updateProgress(currentCount, totalCount);
                }
                // With 3 assignment messages the worker posts 1, 2 and 3; only the call with 3
                // equals totalCount and starts the delayed completion.
                if (currentCount == totalCount) {
                    // Created inside the UI runnable, so the Handler is bound to the main looper
                    // and the delayed close also runs on the UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // 保存加载历史
                            if (isLoadSuccess) {
                                saveLoadRecord(bizid, startTime, endTime);
                            } else {
                                ToastUtil.showMsg(mContext, "数据更新失败：" + errorBuffer);
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * 保存加载历史
     */
    private void saveLoadRecord(String bizId, long start, long end) {
        // The record stores the business id, the loaded range and the current time; that same time
        // is then written as the business load time, so the two stay equal.
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId(bizId);
        record.setStartTime(start);
        record.setEndTime(end);
        record.setTime(System.currentTimeMillis());
        GalleryDao.getInstance(mContext).saveTaskLoadRecord(record, errorBuffer);

        // 更新加载时间
        GalleryDao.getInstance(mContext).updateBizLoadTime(bizId, record.getTime(), errorBuffer);

        ToastUtil.showMsg(mContext, "数据更新完成");
    }


    /**
     * A raw Comparator: each argument is cast to GwMessage, so the list must hold only messages.
     */
    class MessageTimeComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            return compareTime((PubDef.GwMessage) arg0, (PubDef.GwMessage) arg1);
        }

        /**
         * Strips '-', ' ' and ':' and compares what is left as text; for digit strings of equal
         * length, text order matches numeric order.
         */
        public int compareTime(PubDef.GwMessage m1, PubDef.GwMessage m2) {
            String time1 = m1.time.replace("-", "").replace(" ", "").replace(":", "");
            String time2 = m2.time.replace("-", "").replace(" ", "").replace(":", "");

            return time1.compareTo(time2);
        }
    }


    /**
     * 同步云查询成果到自己的数据库
     */
    private void syncCloudServices(String requestId, String missionId) {
        // An empty requestId means nothing is synced; a failed lookup leaves its text in
        // errorBuffer and nothing else happens.
        if (!TextUtils.isEmpty(requestId)) {
            List<CloudService> clouds = new ArrayList<CloudService>();
            if (app.getSurveyLogic().getCloudServicesByRequestId(requestId, clouds, errorBuffer)) {
                if (!CollectionUtil.isEmpty(clouds)) {
                    for (CloudService cloudService : clouds) {
                        // Every cloud result found is stored against the gallery id passed in as
                        // missionId.
                        syncCloudResult(cloudService.id, missionId);
                    }
                }
            }
        }
    }


    private void syncCloudResult(String cloudId, String missionId) {
        if (!TextUtils.isEmpty(cloudId)) {
            // Cloud ids already in the local database are skipped, so syncing the same gallery
            // again does not add them twice.
            boolean isExistedCloudId = CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, errorBuffer);
            if (!isExistedCloudId) {
                // 获取最新云查询数据
                CloudService result = app.getSurveyLogic().getCloudResultById(cloudId, errorBuffer);
                if (result != null) {
                    // The fetched record is given these type and state values and the mission id
                    // before it is inserted.
                    result.type = 2;
                    result.state = 0;
                    result.missionId = missionId;
                    // add 在线查询成果数据
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(result, errorBuffer)) {
                        Log.e("haha", "synGalleryCloud : " + errorBuffer);
                        errorBuffer.append("云查询写入失败");
                    }
                    // 下载在线成果
                    if (!TextUtils.isEmpty(result.url)) {
                        if (!app.getSurveyLogic().downloadCloudResult(result.id,
                                result.url, errorBuffer)) {
                            Log.e("haha", "synGalleryCloud downloadCloudResult: " + errorBuffer);
                        } else {
                            // 判断文件是否存在
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + result.id
                                    + ".db")) {
                                Log.e("haha", "synGalleryCloud: 数据下载失败" + errorBuffer);
                            } else {
                                try {
                                    // 判断文件是否有内容
                                    long length = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator
                                            + result.id + ".db");
                                    // An empty download sets state to 3, saves that state and
                                    // skips the import.
                                    if (length == 0) {
                                        result.state = 3;
                                        if (!CloudDbManager.getInstance(mContext)
                                                .updateCloudAnalyzeState(result,
                                                        errorBuffer)) {
                                            Log.e("haha", "run: " + errorBuffer);
                                        }
                                        return;
                                    }
                                } catch (IOException e) {
                                    Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                                    // If the file size cannot be read, the method stops without
                                    // importing and without changing the saved state.
                                    return;
                                }
                                // 导入在线数据
                                if (!CloudDbManager.getInstance(mContext)
                                        .importCloudFromDownload(app.getCloudNodeList(),
                                                SurveyApp.CLOUD_TEMP_PATH + File.separator + result.id
                                                        + ".db",
                                                errorBuffer)) {
                                    Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + errorBuffer);
                                }
                            }
                        }
                    }
                } else if (errorBuffer.length() > 0) {
                    errorBuffer.append("获取云查询信息失败");
                }
            }
        }
    }

    /**
     * Uses the same checks, file naming and download as downloadMessageData, but hands the file to
     * ParserConfigTaskManager.parserTask; any exception it throws is caught, its message appended
     * to errorBuffer, and isLoadSuccess set to false. No task-change broadcast is sent on this
     * path.
     */
    private void parseTaskData() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String dirPath = SurveyApp.TEMP_PATH;

        // 文件名称
        String fileName = null;
        if (!TextUtils.isEmpty(message.data)) {
            int index = message.data.lastIndexOf(File.separator);
            if (index != -1) {
                fileName = message.data.substring(index + File.separator.length());
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showMsg(mContext, "数据文件路径错误：" + message.data);
            return;
        }

        FileUtil.mkDirs(dirPath);
        // Final so the anonymous listener can pass its absolute path to the parser.
        final File file = new File(dirPath, fileName);
        if (file.exists()) {
            file.delete();
        }

        final DataExportDialog dialog = new DataExportDialog(mContext);
        dialog.setDescription("数据加载中...");
        dialog.setTitle("任务加载");
        dialog.setCancelable(false);
        dialog.show();

        new DownloadThread(app.getSurveyLogic().getObsUrl(message.data, errorBuffer), dirPath, fileName,
                new DownloadListener() {
                    @Override
                    public void updateProgress(int id, long total, long current) {
                        ThreadUtil.runOnUiThread(() -> dialog.updateProgress(Integer.parseInt(current + ""), Integer.parseInt(total + "")));
                    }

                    @Override
                    public void onError(final String errorMsg) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "数据加载失败:" + errorMsg);
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        ThreadUtil.runOnUiThread(() -> dialog.updateDescription("数据导入中..."));
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ParserConfigTaskManager.getInstance().parserTask(message.bizId,
                                            message.isUpdate, message.taskMode, message.action,
                                            file.getAbsolutePath());
                                    // Set explicitly on success, so a false left by an earlier
                                    // load does not carry into this result.
                                    isLoadSuccess = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorBuffer.append(e.getMessage());
                                    isLoadSuccess = false;
                                }

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        if (isLoadSuccess) {
                                            ToastUtil.showMsg(mContext, "数据加载成功！");

                                            // 更新界面数据及消息状态
                                            if (UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, errorBuffer)) {
                                                message.isHandled = true;
                                                operButton.setVisibility(View.GONE);
                                            } else {
                                                ToastUtil.showMsg(mContext, "消息状态更新失败：" + errorBuffer);
                                            }
                                        } else {
                                            ToastUtil.showMsg(mContext, "数据导入失败：" + errorBuffer.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // Expects extras as packed by start3; without them getExtras returns null and this line
        // throws.
        message = (PubDef.GwMessage) getIntent().getExtras().getSerializable("message");
        setTitle(message.title);
        tvTitle.setTextSize(16);
        timeView = (TextView) findViewById(R.id.activity_message_detail_tv_time);
        iconView = (ImageView) findViewById(R.id.activity_message_detail_iv);
        contentView = (TextView) findViewById(R.id.activity_message_detail_tv_content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        operButton = (Button) findViewById(R.id.activity_message_detail_oper);
        // message.time is read as a millisecond count for display.
        long time = StringUtil.getLong(message.time);
        timeView.setText(timeFormat.format(new Date(time)));
        // Types 1 and 4 get their own icons; any other type keeps the image the layout sets.
        switch (message.type) {
            case 1:
                iconView.setImageResource(R.drawable.icon_message_mass);
                break;
            case 4:
                iconView.setImageResource(R.drawable.icon_message_single);
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(message.content)) {
            contentView.setText("");
        } else {
            // Each full-width comma becomes a line break, so every clause shows on its own line.
            contentView.setText(message.content.replace("，", "\n"));
        }
        // Hidden by default. bizId "6" always shows "去更新", even for handled messages; the two
        // "立即加载" cases need data and an unhandled message.
        operButton.setVisibility(View.GONE);
        if ("6".equals(message.bizId)) {
            operButton.setVisibility(View.VISIBLE);
            operButton.setText("去更新");
        } else if (message.type == 2 && message.action == PubDef.MessageAction.ACTION_ASSIGN.intValue() && !TextUtils.isEmpty(message.data)
                && !message.isHandled) {
            operButton.setVisibility(View.VISIBLE);
            operButton.setText("立即加载");
        } else if (message.type == 3 && !TextUtils.isEmpty(message.data) && !message.isHandled
                && message.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
            operButton.setVisibility(View.VISIBLE);
            operButton.setText("立即加载");
        }
        operButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The click checks match the visibility checks above: bizId "6" opens the range
                // chooser with request code 1, type 3 parses, and anything else downloads and
                // imports.
                if ("6".equals(message.bizId)) {
                    DailyTaskChooseTimeActivity.activityStartForResult(m_Activity, message.bizId, 1);
                } else if (message.type == 3) {
                    parseTaskData();
                } else {
                    downloadMessageData();
                }
            }
        });
        // The status update runs on a plain background thread so the database write stays off the
        // UI thread; bizId "6" updates the group status instead of this message's own status.
        new Thread() {
            public void run() {
                if ("6".equals(message.bizId)) {
                    UserDbManager.getInstance(mContext).setDczfTaskMessageStatus(false,
                            errorBuffer);
                } else {
                    UserDbManager.getInstance(m_Activity).setMessageStatus(message.id, false,
                            errorBuffer);
                }
            }
        }.start();
    }

}
