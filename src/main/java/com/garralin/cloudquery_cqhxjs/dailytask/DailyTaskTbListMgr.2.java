package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.wenld.multitypeadapter.a.e;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This layout lists Lzgd task entries, either a single tb or a project, with swipe-to-delete. It
 * also handles upload and archive-share results through shareHandler.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private TaskBiz mTaskBiz;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private DataExportDialog uploadDialog;
    private int currentNum;
    private int totalSize;
    private ProgressDialog mProgress;
    private TextView tv_dczf_num_all, tv_dczf_num_xf, tv_dczf_num_my;

    public DailyTaskTbListMgr(Context context, ViewGroup viewGroup, ManagerHub uiMgr) {
        super(context, viewGroup, uiMgr);
    }
    /**
     * This binds one row. A type 2 entry shows its own tb number; other entries show the project's
     * number.
     */
    private void adapterConvert(e holder, TaskLzgdBean mTaskLzgdBean, int position) {
        final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        View itemlayout = holder.a(R.id.list_item_layout);
        itemlayout.findViewById(R.id.ly_prj_info);

        ImageView item_task_prj_iv = (ImageView) itemlayout.findViewById(R.id.item_task_prj_iv);
        TextView item_task_prj_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_tv);
        item_task_prj_iv.setVisibility(View.GONE);
        item_task_prj_tv.setVisibility(View.GONE);

        final ImageView item_task_num_iv = (ImageView) itemlayout.findViewById(R.id.item_task_num_iv);
        final TextView item_task_num_tv = (TextView) itemlayout.findViewById(R.id.item_task_num_tv);

        final TaskLzgdPrj prj = mTaskLzgdBean.getPrj();
        final TaskLzgdTb tbinfo = mTaskLzgdBean.getTb();
        String numstr = String.valueOf(position + 1);
        // The row number shrinks as it gets longer: 4 digits use size 16, 5 digits use 13, and
        // every other length uses 22. For example, position 999 shows "1000" at size 16.
        if (numstr.length() == 4) {
            item_task_num_tv.setTextSize(16);
        } else if (numstr.length() == 5) {
            item_task_num_tv.setTextSize(13);
        } else {
            item_task_num_tv.setTextSize(22);
        }
        item_task_num_tv.setText(numstr);
        final TextView item_task_prj_name_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_name_tv);
        TextView item_task_prj_time_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_time_tv);
        TextView item_task_prj_area_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_area_tv);
        TextView item_task_prj_state_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_state_tv);
        TextView item_task_prj_dcstate_tv = (TextView) itemlayout.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDelete = (Button) holder.a(R.id.btnDelete);
        View ly_share = holder.a(R.id.ly_share);
        ly_share.setVisibility(View.GONE);
        item_task_prj_area_tv.setVisibility(View.GONE);
        if (mTaskLzgdBean.getType() == 2) {//图斑
            String tbbh = StringUtil.getString(tbinfo.getTbbh(), "");
            if (TextUtils.isEmpty(tbbh) && ("FW".equals(prj.getType()))) {//FW 类型且图斑编号为空时，取项目编号
                tbbh = StringUtil.getString(prj.getTbbh(), "");
            }
            item_task_prj_name_tv.setText(tbbh);
        } else {
            item_task_prj_name_tv.setText(StringUtil.getString(prj.getTbbh(), ""));
        }
        item_task_prj_time_tv.setText(StringUtil.getString(prj.getFwzl(), ""));
        item_task_prj_dcstate_tv.setVisibility(View.VISIBLE);
        item_task_prj_state_tv.setText(Gallery.getStrTjState(prj.getTjState()));
        item_task_prj_dcstate_tv.setText(Gallery.getStrDcState(prj.getState()));
        // Survey state 1 is green, 4 is blue, and everything else is red. Below, submit state 0 is
        // red and any other value is green.
        switch (prj.getState()) {
            case 1:
                item_task_prj_dcstate_tv.setTextColor(0xff2aa300);
                break;
            case 4:
                item_task_prj_dcstate_tv.setTextColor(0xff4287ff);
                break;
            default:
                item_task_prj_dcstate_tv.setTextColor(0xffff5858);
                break;
        }
        if (prj.getTjState() == 0) {
            item_task_prj_state_tv.setTextColor(0xffff5858);
        } else {
            item_task_prj_state_tv.setTextColor(0xff2aa300);
        }
        swipeMenuLayout.setSwipeEnable(true);
        itemlayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Each project gets its own cache folder under the gallery directory. Audio
                // recorded from the detail page is stored there.
                File file = new File(SurveyApp.GALLERY_DIR_PATH);
                File cacheDir = new File(file.getAbsolutePath() + File.separator + prj.getId());
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                AudioPathUtil.setCachedDir(cacheDir.getAbsolutePath());
                hiddenLayout();
                TaskLzgdTb mTaskLzgdTb = new TaskLzgdTb();
                TaskLzgdTb mTaskLzgdTb2 = new TaskLzgdTb();
                // The project's main tb is always loaded. For a type 2 entry, the clicked tb is
                // loaded too. If it is itself the main tb, the detail page gets only the main one;
                // otherwise it gets both.
                GalleryDao.getInstance(mContext.getApplicationContext())
                        .loadLzgdTbMain(prj.getId(), mTaskLzgdTb, strErr);
                if (mTaskLzgdBean.getType() == 2) {
                    GalleryDao.getInstance(mContext.getApplicationContext())
                            .getLzgdTbById(tbinfo.getId(), mTaskLzgdTb2, strErr);
                    if (mTaskLzgdTb2.ismain()) {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mTaskLzgdTb);
                    } else {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mTaskLzgdTb, mTaskLzgdTb2);
                    }
                } else {
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mTaskLzgdTb);
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuLayout.closeMenu();

                showConfirmDlg("确认删除", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onConfirm(MessageDialog2 dialog) {
                        dialog.dismiss();
                        boolean res = true;
                        // A type 2 entry deletes just that tb. Any other entry goes through
                        // delPrjAndTbById with the project id.
                        if (mTaskLzgdBean.getType() == 2) {
                            res = GalleryDao.getInstance(mContext).delTbById(tbinfo.getId(),
                                    prj.getBizId(), strErr);
                        } else {
                            res = GalleryDao.getInstance(mContext).delPrjAndTbById(prj.getId(),
                                    prj.getBizId(), strErr);
                        }
                        if (res) {
                            taskLzgdBeans.remove(position);
                            // After a delete, the tab counts are read again from the database
                            // instead of being decremented.
                            tv_dczf_num_all.setText("全部("+ GalleryDao.getInstance(mContext.getApplicationContext())
                                    .getAllTbCount(strErr)+")");
                            tv_dczf_num_xf.setText("核实任务("+GalleryDao.getInstance(mContext.getApplicationContext())
                                    .getVerifyTaskCount(strErr)+")");
                            tv_dczf_num_my.setText("我的("+GalleryDao.getInstance(mContext.getApplicationContext())
                                    .getMyTbCount(strErr)+")");
                        }
                        if (res) {
                            loadMoreAdapter.notifyDataSetChanged();
                            // The parent task list is refreshed only when it is still in the
                            // layout stack.
                            if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                                mUiMgr.getDailyTaskListMgr().refreshData();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }

                    @Override
                    public void onCancel(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    class BizDataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // The list reloads only when the broadcast's bizid equals the current biz id. A null
            // on either side is ignored.
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    class BizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            }
        }
    }

    /**
     * This is set back to true whenever an upload round ends through the success or failure
     * message.
     */
    private boolean continueSyn = true;
    /**
     * This buffer is shared by every DAO call in this class. Toasts show whatever it holds at that
     * moment.
     */
    private StringBuffer strErr = new StringBuffer();
    private Gallery archiveTb;
    private TaskPrj archivePrj;
    private String archiveTemplateId;
    private File archiveFile;
    private boolean isArchiveSharing = false;
    List<Gallery> uploadgalleries = new ArrayList<Gallery>();
    private List<Media> mediaList = new ArrayList<>();
    /**
     * The no-argument Handler uses the looper of the thread that creates this object. Results
     * posted from the sub thread are therefore handled on that thread.
     */
    public Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 11 means the background work succeeded. If no archive share is running, it
            // finishes an upload round. If one is running, it goes on to build the archive request
            // off the UI thread, which later posts code 1 or 2 back to this handler.
            if (msg.what == 11) {
                if (!isArchiveSharing) {
                    for (int i = 0; i < uploadgalleries.size(); i++) {
                        Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传成功" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        if (!GalleryDao.getInstance(mContext).updateIsApply(
                                uploadgalleries.get(i).getId(), true, strErr)) {
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            // The first failed DAO update stops the loop. Galleries after this one
                            // are left unmarked, and continueSyn is not reset on this path.
                            return;
                        }
                        if (!GalleryDao.getInstance(mContext).updateIsDrawShapeById(
                                uploadgalleries.get(i).getId(), false, strErr)) {
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        UploadRecordBean mUploadRecordBean = new UploadRecordBean(
                                uploadgalleries.get(i).getId()
                                , 1, System.currentTimeMillis() + ""
                                , uploadgalleries.get(i).getId());
                        // A failed upload record only shows a toast. The loop still continues with
                        // the next gallery.
                        if (!GalleryDao.getInstance(mContext).insertUploadRecord(mUploadRecordBean, strErr)) {
                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    continueSyn = true;
                } else {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The share payload is only built for biz id "6". The casts assume
                                // archivePrj and archiveTb are the Dczf types in that case.
                                if ("6".equals(mTaskBiz.getId())) {
                                    JSONObject json = new JSONObject();
                                    JSONObject prjJson = ((TaskDczfPrj) archivePrj).getShareJson();
                                    JSONObject tbJson = ((TaskDczfTb) archiveTb).getShareJson();
                                    json.put("username", mApp.getUserName());
                                    JSONArray jsonList = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (media.getType() == 1) {
                                            if (!TextUtils.isEmpty(media.getServerpath())
                                                    && !media.getServerpath().startsWith("http")
                                                    && mApp.getApplyOss() != null
                                                    && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                                    && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                        mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                            jsonList.put(media.getShareJson());
                                        }
                                    }
                                    tbJson.put("list", jsonList);
                                    prjJson.put("tb", tbJson);
                                    json.put("prj", prjJson);
                                    Log.i("haha", "run: " + tbJson.toString());
                                    // The archive is written into archiveFile. Success posts code
                                    // 1; failure or a JSONException posts code 2.
                                    boolean shareRes = mApp.getSurveyLogic().downloadTaskArchive(archiveFile, json.toString(), archiveTemplateId, strErr);
                                    if (shareRes) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        shareHandler.sendMessage(msg);
                                    } else {
                                        shareHandler.sendEmptyMessage(2);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                shareHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                }

            } else if (msg.what == 12) {
                // Code 12 is a failure. While sharing, it closes the progress dialog and clears
                // the sharing flag. Otherwise it reports each gallery as failed and allows syncing
                // again.
                if (isArchiveSharing) {
                    if (null != mProgress && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                } else {
                    for (int i = 0; i < uploadgalleries.size(); i++) {
                        Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    continueSyn = true;
                }
            } else if (msg.what == 13) {
                if (!isArchiveSharing) {
                    int position = msg.arg1;
                    int max = msg.arg2;
                    Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + position + ", " + max);
                    // The upload dialog shows overall progress across all galleries: the current
                    // gallery's offset plus the items already done, out of max × totalSize. For
                    // example, with totalSize 3, currentNum 1, max 100 and position 40, it shows
                    // 140 of 300. This only applies while uploading, not while sharing an archive.
                    uploadDialog.updateProgress(position + currentNum * max, max * totalSize);
                }
            } else if (msg.what == 2) {
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (msg.what == 1) {
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                // A zero-length file is reported as empty rather than opened in the share dialog,
                // even though the download reported success.
                if (archiveFile.length() == 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                } else {
                    ShareDialog shareDialog = new ShareDialog(mContext, archiveFile.getPath());
                    shareDialog.show();
                }
            }
        }
    };
}
