package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import com.wenld.multitypeadapter.a.e;
import com.wenld.multitypeadapter.c.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Binds the task rows of one business (mTaskBiz) and handles opening, deleting and sharing a row.
 * Row layout and labels depend on the business id: "2" to "7" and "-7".
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    /**
     * One list per business id. "3" and "4" both hold TaskXcJgPrj but are kept apart. Deletion
     * removes from the list that matches the row's bizid.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<>();
    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<>();
    private a_2 loadMoreAdapter;

    private ViewGroup mDailyTaskTbListLayout;
    private ProgressDialog mProgress;
    /**
     * Error buffer shared by every DAO and logic call here. Its text is what the failure toasts
     * show.
     */
    private StringBuffer strErr = new StringBuffer();
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_xf;
    private TextView tv_dczf_num_my;
    private TaskBiz mTaskBiz;
    /**
     * Minute precision, formatted in the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    class DczfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            }
        }
    }

    // Reloads the list when the broadcast's bizid matches the current business
    class TaskRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Broadcasts without a bizid, or arriving while no business is set, are ignored.
            if (bizId != null && mTaskBiz != null
                    && mTaskBiz.getId() != null
                    && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    // Reloads the list when the broadcast's bizid matches the current business
    class TaskUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null
                    && mTaskBiz.getId() != null
                    && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * Fills one row. position is the row's index in the current list. It is used both for the
     * displayed number and as the index removed after a successful delete.
     */
    private void adapterConvert(e holder, TaskPrj prj,int position) {

        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.itemView;
        View listItemLayout = holder.a(R.id.list_item_layout);

        listItemLayout.findViewById(R.id.ly_prj_info);
        ImageView ivPrj = listItemLayout.findViewById(R.id.item_task_prj_iv);
        TextView tvPrj = listItemLayout.findViewById(R.id.item_task_prj_tv);
        ivPrj.setVisibility(View.GONE);
        tvPrj.setVisibility(View.GONE);

        ImageView ivNum = listItemLayout.findViewById(R.id.item_task_num_iv);
        TextView tvNum = listItemLayout.findViewById(R.id.item_task_num_tv);
        // The shown number is 1-based, and the text shrinks as it gets longer. Position 999 shows
        // "1000" at 16sp, 9999 shows "10000" at 13sp. Lengths 1-3 and 6 or more use 22sp.
        String str = position+1+"";
        if (str.length() == 4) {
            tvNum.setTextSize(16f);
        } else if (str.length() == 5) {
            tvNum.setTextSize(13f);
        } else {
            tvNum.setTextSize(22f);
        }
        tvNum.setText(str);

        TextView tvName = listItemLayout.findViewById(R.id.item_task_prj_name_tv);
        TextView tvTime = listItemLayout.findViewById(R.id.item_task_prj_time_tv);
        TextView tvArea = listItemLayout.findViewById(R.id.item_task_prj_area_tv);
        TextView tvOptState = listItemLayout.findViewById(R.id.item_task_prj_state_tv);
        TextView tvDcState = listItemLayout.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDelete = (Button) holder.a(R.id.btnDelete);

        View lyShare = holder.a(R.id.ly_share);


        // Default state label and colour: 1 blue, 2 green, anything else red. For businesses "6",
        // "-7" and "7" both are overwritten further down with the submission state.
        tvOptState.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()) {
            case 1:
                tvOptState.setTextColor(0xff4287ff);
                break;
            case 2:
                tvOptState.setTextColor(0xff2aa300);
                break;
            default:
                tvOptState.setTextColor(0xffff5858);
                break;
        }

        if (prj != null) {
            // Each business has its own name field. For "5" the cast assumes the list only holds
            // TaskXfjbPrj. An empty code falls back to the given placeholder text.
            if ("5".equals(mTaskBiz.getId())) {
                TaskXfjbPrj xfjbPrj = (TaskXfjbPrj) prj;
                tvName.setText(StringUtil.getString(xfjbPrj.getCode(), "编号（提交后生成）"));

            } else if ("6".equals(mTaskBiz.getId())) {
                // For "6" the project name wins. Only when it is empty is the row cast to
                // TaskDczfPrj and its address shown.
                if (!TextUtils.isEmpty(prj.getPrjName())) {
                    tvName.setText(prj.getPrjName());
                }else {
                    TaskDczfPrj dczfPrj = (TaskDczfPrj) prj;
                    tvName.setText(StringUtil.getString(dczfPrj.getAddress(), ""));
                }
            } else if ("-7".equals(mTaskBiz.getId())) {
                if (prj instanceof  TaskLzgdPrj) {
                    TaskLzgdPrj lzgdPrj = (TaskLzgdPrj)prj;
                    tvName.setText(StringUtil.getString(lzgdPrj.getTbbh(), ""));
                }
            } else if ("7".equals(mTaskBiz.getId())) {
                if (prj instanceof TaskJflzPrj) {
                    TaskJflzPrj jflzPrj = (TaskJflzPrj)prj;
                    tvName.setText(StringUtil.getString(jflzPrj.getTbbh(), ""));
                }
            }else {
                tvName.setText(StringUtil.getString(prj.getPrjName(), ""));
            }

            // A missing or unparsable create time becomes 0, which is shown as an empty time.
            long time = StringUtil.getLong(prj.getCreateTime(), 0);
            if ("6".equals(mTaskBiz.getId())||"-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                TaskDczfPrj dczfPrj = null;
                TaskLzgdPrj lzgdPrj = null;
                if (prj instanceof TaskDczfPrj) {
                    dczfPrj = (TaskDczfPrj) prj;
                    long assignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                    // Source type 1 shows only the create time. Other sources prefer the assign
                    // time, then the create time, else blank.
                    if (1 == dczfPrj.getSourceType()) {
                        if (time == 0) {
                            tvTime.setText("");
                        } else {
                            tvTime.setText(sdf.format(new Date(time)));
                        }
                    } else {
                        if (assignTime > 0) {
                            tvTime.setText(sdf.format(new Date(assignTime)));
                        } else if (time > 0) {
                            tvTime.setText(sdf.format(new Date(time)));
                        } else {
                            tvTime.setText("");
                        }
                    }
                } else if (prj instanceof TaskLzgdPrj) {
                    // For "-7" the time view holds the fwzl text rather than a time.
                    lzgdPrj = (TaskLzgdPrj) prj;
                    tvTime.setText(StringUtil.getString(lzgdPrj.getFwzl(), ""));
                }
                tvDcState.setVisibility(View.VISIBLE);

                // In these businesses the first label shows the submission state. The second label
                // shows the survey state: 1 green, 4 blue, anything else red.
                tvOptState.setText(Gallery.getStrTjState(prj.getTjState()));
                tvDcState.setText(Gallery.getStrDcState(prj.getState()));
                switch (prj.getState()) {
                    case 1:
                        tvDcState.setTextColor(0xff2aa300);
                        break;
                    case 4:
                        tvDcState.setTextColor(0xff4287ff);
                        break;
                    default:
                        tvDcState.setTextColor(0xffff5858);
                        break;
                }

                // Submission state 0 is red; any other value is green.
                if (prj.getTjState() == 0) {
                    tvOptState.setTextColor(0xffff5858);
                } else {
                    tvOptState.setTextColor(0xff2aa300);
                }

                if ("6".equals(mTaskBiz.getId())) {
                    lyShare.setVisibility(View.VISIBLE);
                } else {
                    lyShare.setVisibility(View.GONE);
                }
            } else {
                // Both extra views are set explicitly in each branch, so a reused row never keeps
                // the other branch's visibility.
                if (time == 0) {
                    tvTime.setText("");
                } else {
                    tvTime.setText(sdf.format(new Date(time)));
                }
                tvDcState.setVisibility(View.GONE);
                lyShare.setVisibility(View.GONE);
            }


            // The thumbnail path is read from the database during binding. An empty path gets the
            // default image directly. Otherwise Glide shows the default while loading and the
            // error image if loading fails.
            Gallery gallery = new Gallery();
            GalleryDao.getInstance(mContext.getApplicationContext()).getTaskLastPic(prj.getId(), prj.getBizId(), gallery, strErr);
            if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                ivPrj.setImageResource(R.drawable.default_pic);
            } else {
                Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.default_pic)
                        .error(R.drawable.error_pic)).into(ivPrj);
            }

            // An empty area is shown in red with a fixed label instead of a number. "-7" and "7"
            // use square metres, others mu. For those two businesses the view is hidden anyway
            // just below.
            if (TextUtils.isEmpty(prj.getArea())) {
                tvArea.setTextColor(0xffff5858);
                tvArea.setText("未勾绘");
            } else {
                tvArea.setTextColor(0xff999999);
                String unit = "";
                if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                    unit = "平方米";
                }else {
                    unit = "亩";
                }
                tvArea.setText(StringUtil.getString(prj.getArea(), "0") + unit);
            }

            if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                tvArea.setVisibility(View.GONE);
            }


            // Swiping to the delete button follows canDelete. For "-7" and "7" it is then forced
            // on.
            if (!prj.canDelete()) {
                swipeLayout.setSwipeEnable(false);
            } else {
                swipeLayout.setSwipeEnable(true);
            }

            if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                swipeLayout.setSwipeEnable(true);
            }

        }

        // Opening a row creates the project's gallery folder if needed and points audio recording
        // at it. It then hides this list and loads that business's detail record. The branch
        // follows the row's own bizid, not mTaskBiz. For any other bizid the list is hidden and
        // nothing is opened.
        listItemLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                File dir = new File(SurveyApp.GALLERY_DIR_PATH);
                File galleryDatadir = new File(dir.getAbsolutePath() + File.separator + prj.getId());
                if (!galleryDatadir.exists()) {
                    galleryDatadir.mkdirs();
                }
                AudioPathUtil.setCachedDir(galleryDatadir.getAbsolutePath());

                hiddenLayout();

                // Each business reads its detail into a different type. "3" and "4" share
                // TaskXcJgTb but use different loaders.
                if ("2".equals(prj.getBizId())) {
                    TaskWjbsTb prjTb = new TaskWjbsTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getTaskWjbsTb(prj.getId(), prjTb, strErr);

                    mUiMgr.getTaskTbDetailMgr().showLayout(prj, prjTb);

                } else if ("3".equals(prj.getBizId())) {

                    TaskXcJgTb prjTb = new TaskXcJgTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getTaskXcTb(prj.getId(), prjTb, strErr);

                    mUiMgr.getTaskTbDetailMgr().showLayout(prj, prjTb);

                } else if ("4".equals(prj.getBizId())) {

                    TaskXcJgTb prjTb = new TaskXcJgTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getTaskJgTb(prj.getId(), prjTb, strErr);

                    mUiMgr.getTaskTbDetailMgr().showLayout(prj, prjTb);

                } else if ("5".equals(prj.getBizId())) {

                    TaskXfjbTb prjTb = new TaskXfjbTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getTaskXfjbTb(prj.getId(), prjTb, strErr);

                    mUiMgr.getTaskTbDetailMgr().showLayout(prj, prjTb);
                } else if ("6".equals(prj.getBizId())) {

                    TaskDczfTb prjTb = new TaskDczfTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getTaskDczfTb(prj.getId(), prjTb, strErr);

                    mUiMgr.getTaskTbDetailMgr().showLayout(prj, prjTb);

                } else if ("-7".equals(prj.getBizId())) {

                    TaskLzgdTb prjTb = new TaskLzgdTb();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getTaskLzgdTb(prj.getId(), prjTb, strErr);

                    mUiMgr.getTaskTbDetailMgr().showLayout(prj, prjTb);
                } else if ("7".equals(prj.getBizId())) {

                    TaskJflzFw prjTb = new TaskJflzFw();

                    GalleryDao.getInstance(mContext.getApplicationContext()).getTaskJflzFw(prj.getId(), prjTb, strErr);

                    mUiMgr.getTaskTbDetailMgr().showLayout(prj, prjTb);
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The swipe menu closes whether or not deletion goes ahead.
                swipeLayout.closeMenu();
                // A row that can't be deleted is still deletable for "-7". For "7" the button
                // appears, but canDelete must still be true.
                if (prj.canDelete() || "-7".equals(mTaskBiz.getId())) {
                    showConfirmDlg("确认删除", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dlg) {
                            dlg.dismiss();

                            // The progress dialog is created once and reused for later deletes.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            Common.SetProgressDialog(mProgress, 0);
                            mProgress.show();

                            // Server and database work runs off the UI thread; list and label
                            // updates are posted back to it.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {

                                    // Order matters. Flight results are deleted first, and only if
                                    // any exist. The shared record on the server is removed only
                                    // if that step succeeded. The local task is deleted only after
                                    // both succeed. The remote steps use the gallery id, the local
                                    // delete uses the task id.
                                    boolean ok=true;
                                    boolean flySucc=true;
                                    if(GalleryDao.getInstance(mContext).hasFlyResults(prj.getGalleryId(),strErr)) {
                                        flySucc = mApp.getSurveyLogic().deleteFlyResults(prj.getGalleryId(), strErr);
                                    }
                                    if(flySucc) {
                                        ok = mApp.getSurveyLogic().delDczfSharedFromServer(prj.getGalleryId(), strErr);
                                    }else{
                                        ok=false;
                                    }
                                    final boolean result = ok;
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();

                                            // The list entry at position is removed only if the
                                            // local delete succeeded. This relies on the list not
                                            // having changed since the row was bound.
                                            if (result) {
                                                boolean bRet = false;
                                                if ("2".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).deleteTask(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskWjbsPrjs.remove(position);
                                                    }
                                                } else if ("3".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).deleteTask(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskXcPrjs.remove(position);
                                                    }
                                                } else if ("4".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).deleteTask(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskJgPrjs.remove(position);
                                                    }
                                                } else if ("5".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).deleteTask(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskXfjbPrjs.remove(position);
                                                    }
                                                } else if ("6".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).deleteTask(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskDczfPrjs.remove(position);

                                                        // After a "6" delete, the three counters are re-read
                                                        // from the database rather than decremented.
                                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfAllCount(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfVerifyCount(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfMyCount(strErr) + ")");

                                                    }
                                                } else if ("-7".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).deleteTask(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskLzgdPrjs.remove(position);

                                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdAllCount(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdVerifyCount(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdMyCount(strErr) + ")");
                                                    }
                                                } else if ("7".equals(prj.getBizId())) {
                                                    bRet = GalleryDao.getInstance(mContext).deleteTask(prj.getId(), prj.getBizId(), strErr);
                                                    if (bRet) {
                                                        taskJflzPrjs.remove(position);

                                                        // For "7" the first and third counters show type
                                                        // counts instead, and the middle counter is left as
                                                        // it was.
                                                        tv_dczf_num_all.setText("图斑(" + GalleryDao.getInstance(mContext.getApplicationContext()).getCountByType(mTaskBiz, "图斑", strErr) + ")");
                                                        tv_dczf_num_my.setText("房屋(" + GalleryDao.getInstance(mContext.getApplicationContext()).getCountByType(mTaskBiz, "房屋", strErr) + ")");
                                                    }
                                                }

                                                // The whole list is redrawn. The daily task overview
                                                // is refreshed only when its layout is still on the
                                                // stack.
                                                if (bRet) {
                                                    loadMoreAdapter.notifyDataSetChanged();

                                                    if (mUiMgr.getDailyTaskMgr().isLayoutInStack()) {
                                                        mUiMgr.getDailyTaskMgr().refreshData();
                                                    }
                                                } else {
                                                    // The server side succeeded but the local delete did
                                                    // not; the DAO's message is shown.
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, "删除失败：" + strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNegative(MessageDialog2 dlg) {
                            dlg.dismiss();
                        }
                    });

                }
            }
        });


        lyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing only acts for business "6", the only case where the share view is shown.
                // If the detail record can't be loaded, the error is shown instead of the share
                // window.
                if ("6".equals(mTaskBiz.getId())) {
                    TaskDczfTb prjTb = new TaskDczfTb();
                    boolean ok = GalleryDao.getInstance(mContext.getApplicationContext()).getTaskDczfTb(prj.getId(), prjTb, strErr);
                    if (ok) {
                        showSharePopupWindow(mDailyTaskTbListLayout, prj, prjTb);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }
                }
            }
        });


    }



}
