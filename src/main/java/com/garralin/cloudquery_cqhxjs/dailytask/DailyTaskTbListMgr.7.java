package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskState;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List screen for daily-task records. initDatas picks the query by the string id of mTaskBiz ("1"
 * to "7" and "-7"). Any other id loads nothing and leaves the list as it was.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener{
    private GwEditText et_searchkey;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_xf;
    private TextView tv_dczf_num_my;
    /**
     * All batch options with their selection flags; selectBatchFilterList holds copies of the
     * selected ones.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private FilterBean mFilterBean;

    private TaskPrj mTaskPrj;
    private TaskBiz mTaskBiz;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private com.wenld.multitypeadapter.a_2 commonAdapter;
    private List<Gallery> galleries = new ArrayList<>();
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private TaskState currentState;
    /**
     * Row count of the latest load; -1 marks a failed query.
     */
    private int count;
    /**
     * One error buffer is shared by every DAO call, including those made from the worker thread,
     * and is read for the toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgress;

    /**
     * Reloads only when the broadcast names the business now shown. A missing bizid extra, no
     * current business or a null id ignores the broadcast.
     */
    class BizDataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * Same filter as BizDataRefreshReceiver: other businesses' broadcasts are ignored.
     */
    class BizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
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
     * 作用：  获取对应状态的列表数据
     */
    private void initDatas() {
        // With no business selected nothing is queried; only a() is called on the adapter.
        if (mTaskBiz == null) {
            if (loadMoreAdapter != null) loadMoreAdapter.a();
        } else if ("1".equals(mTaskBiz.getId())) {
            // Offset 0 loads the first page into galleries in place. A count of -1 means failure,
            // with the reason in strErr.
            count = GalleryDao.getInstance(mContext).loadGalleries(mTaskPrj
                            .getId(),
                    timeSortType, currentState, et_searchkey.getText()
                            .toString()
                            .trim(), 0, galleries, strErr);

            if (count != -1) {
                // The server drone-time check runs only when the first page has rows, the login is
                // online and a network is up. Otherwise the rows are shown as loaded. A toast then
                // explains the skipped check, except for an empty result while online.
                if (galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                    HashMap<String, String> droneTimes = new HashMap<>();
                    // Builds a comma-separated id list, e.g. ids "a" and "b" give "a,b". The
                    // length check keeps deleteCharAt(-1) from throwing on an empty builder.
                    StringBuilder ids = new StringBuilder();
                    for (Gallery g : galleries) {
                        ids.append(g.getId()).append(",");
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    // One dialog is reused across reloads. It cannot be cancelled, so the list
                    // stays blocked until the lookup returns.
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                    // The server call runs on a worker thread. All adapter, view and dialog work
                    // is posted back to the UI thread, because Android views may only be touched
                    // there.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // ids, droneTimes and ok are never reassigned, so the anonymous
                            // Runnables can capture them.
                            boolean ok = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed before either branch, so a failed
                                    // lookup never leaves the non-cancelable dialog on screen.
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    if (!ok) {
                                        if (loadMoreAdapter != null) loadMoreAdapter.a();
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    } else {
                                        for (Gallery g : galleries) {
                                            // A gallery missing from droneTimes turns into the
                                            // text "null" through String.valueOf instead of
                                            // throwing; getLong is given 0 as its default. Only a
                                            // strictly newer server time is applied. Example:
                                            // local 1000, server 1500 gives state 1 and time 1500;
                                            // an equal or older time leaves the row unchanged.
                                            if (g.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0)) {
                                                g.setDroneState(1);
                                                g.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0));
                                                // The new drone state and time are written to the
                                                // database before the task state is recomputed from
                                                // them.
                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), g.getId(), g.getDroneState(), g.getDroneTime(), strErr);
                                                // A fresh TaskPrj carrying only bizId "1" is enough
                                                // context for the state check, which also takes the
                                                // stored media count.
                                                TaskPrj taskPrj = new TaskPrj();
                                                taskPrj.setBizId("1");
                                                Constant.checkTaskTbStateAfterInfoChange(g, taskPrj, GalleryDao.getInstance(mContext).getMediaCountByGalleryId(g.getId(), strErr));
                                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(g.getBizid(), g.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }

                                                // State 2 becomes 3 in memory only if the database
                                                // change succeeded, so the shown row never runs
                                                // ahead of the stored one.
                                                if (g.getTaskState() == 2) {
                                                    if (!GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(g.getId(), g.getBizid(), strErr)) {
                                                        Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                    } else {
                                                        g.setTaskState(3);
                                                    }
                                                }
                                                // The gallery is saved last, so the record holds the
                                                // drone fields, the recomputed state and any 2-to-3
                                                // change together.
                                                GalleryDao.getInstance(mContext).insertYbrwTbToDb(g, strErr);
                                            }
                                        }
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.a();
                                            // true is passed to a(boolean) only when exactly 20
                                            // rows came back; any shorter result passes false.
                                            if (galleries.size() == 20) {
                                                loadMoreAdapter.a(true);
                                            } else {
                                                loadMoreAdapter.a(false);
                                            }
                                            // galleries is the same list the DAO filled in place,
                                            // so it is handed to the adapter again after its rows
                                            // changed.
                                            commonAdapter.setItems(galleries);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });

                        }
                    });
                } else {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.a();
                        if (galleries.size() == 20) {
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        commonAdapter.setItems(galleries);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    // Offline login is checked first, so an offline session without a network
                    // shows only the offline message.
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    }
                }
            } else {
                if (loadMoreAdapter != null) loadMoreAdapter.a();
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if ("2".equals(mTaskBiz.getId())) {
            // Businesses "2" to "5" load into a local list and copy it into the adapter's field
            // only on success with an adapter present. On failure the old rows stay and no a()
            // call is made, unlike "1" and "6".
            List<TaskWjbsPrj> prjs = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.a(true);
                    } else {
                        loadMoreAdapter.a(false);
                    }
                    taskWjbsPrjs.clear();
                    taskWjbsPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("3".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> prjs = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).queryRcxcPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.a(true);
                    } else {
                        loadMoreAdapter.a(false);
                    }
                    taskXcPrjs.clear();
                    taskXcPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("4".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> prjs = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.a(true);
                    } else {
                        loadMoreAdapter.a(false);
                    }
                    taskJgPrjs.clear();
                    taskJgPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskXfjbPrj> prjs = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(prjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (prjs.size() == 20) {
                        loadMoreAdapter.a(true);
                    } else {
                        loadMoreAdapter.a(false);
                    }
                    taskXfjbPrjs.clear();
                    taskXfjbPrjs.addAll(prjs);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        } else if ("6".equals(mTaskBiz.getId())) {
            List<TaskDczfPrj> prjs = new ArrayList<>();
            // Business "6" also filters by the batch selections in batchFilterList.
            count = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjs(prjs, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                if (loadMoreAdapter != null) loadMoreAdapter.a();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                // selectBatchFilterList is rebuilt from new objects for the selected batches, so
                // later toggles in batchFilterList do not change it.
                selectBatchFilterList.clear();
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    if (batchFilterBean.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(batchFilterBean.getBatch(), true));
                    }
                }
                // The three counters are shown now and read again after the drone sync, because
                // the sync writes projects back and can change them.
                tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                // Drone times are matched by each project's gallery id, not the project id.
                if (prjs.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                    HashMap<String, String> droneTimes = new HashMap<>();
                    StringBuilder ids = new StringBuilder();
                    for (TaskDczfPrj p : prjs) {
                        ids.append(p.getGalleryId()).append(",");
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    if (!ok) {
                                        if (loadMoreAdapter != null) loadMoreAdapter.a();
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    } else {
                                        for (TaskDczfPrj p : prjs) {
                                            if (p.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(p.getGalleryId())), 0)) {
                                                p.setDroneState(1);
                                                p.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(p.getGalleryId())), 0));
                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), p.getGalleryId(), p.getDroneState(), p.getDroneTime(), strErr);
                                                // tb is filled by the DAO from the project id and
                                                // then goes through the same state check as a
                                                // gallery.
                                                TaskDczfTb tb = new TaskDczfTb();
                                                GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjId(p.getId(), tb, strErr);

                                                Constant.checkTaskTbStateAfterInfoChange(tb, p, GalleryDao.getInstance(mContext).getMediaCountByGalleryId(tb.getId(), strErr));
                                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }
                                                // A project whose drone time advanced is marked as
                                                // the user's own task before it is stored.
                                                p.setMyTask(true);
                                                if (!GalleryDao.getInstance(mContext).insertDczfPrj(p, true, strErr)) {

                                                }
                                                GalleryDao.getInstance(mContext).saveDczfTb(tb, true, strErr);
                                                GalleryDao.getInstance(mContext).updateDczfPrj(p, strErr);
                                            }
                                        }
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.a();
                                            if (prjs.size() == 20) {
                                                loadMoreAdapter.a(true);
                                            } else {
                                                loadMoreAdapter.a(false);
                                            }
                                            // The visible rows are replaced only after the sync,
                                            // so the previous list stays behind the dialog until
                                            // then.
                                            taskDczfPrjs.clear();
                                            taskDczfPrjs.addAll(prjs);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.a();
                        if (prjs.size() == 20) {
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        taskDczfPrjs.clear();
                        taskDczfPrjs.addAll(prjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    }
                }

            }

        } else if ("-7".equals(mTaskBiz.getId())) {
            // This local list hides the field of the same name; the field is reached through this.
            List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadLzgdBeans(taskLzgdBeans, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), 0, strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (taskLzgdBeans.size() == 20) {
                        loadMoreAdapter.a(true);
                    } else {
                        loadMoreAdapter.a(false);
                    }
                    this.taskLzgdBeans.clear();
                    this.taskLzgdBeans.addAll(taskLzgdBeans);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                selectBatchFilterList.clear();
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    if (batchFilterBean.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(batchFilterBean.getBatch(), true));
                    }
                }

                // Business "-7" fills the same three labels from its own counts.
                tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr) + ")");

            }

        } else if ("7".equals(mTaskBiz.getId())) {
            List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
            count = GalleryDao.getInstance(mContext.getApplicationContext()).loadJflzBeans(taskJflzBeans, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), 0, "", strErr);
            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (taskJflzBeans.size() == 20) {
                        loadMoreAdapter.a(true);
                    } else {
                        loadMoreAdapter.a(false);
                    }
                    this.taskJflzBeans.clear();
                    this.taskJflzBeans.addAll(taskJflzBeans);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                selectBatchFilterList.clear();
                for (BatchFilterBean batchFilterBean : batchFilterList) {
                    if (batchFilterBean.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(batchFilterBean.getBatch(), true));
                    }
                }

                // Business "7" sets only two labels; tv_dczf_num_xf keeps whatever text it had
                // before.
                tv_dczf_num_all.setText("图斑(" + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "图斑", strErr) + ")");
                tv_dczf_num_my.setText("房屋(" + GalleryDao.getInstance(mContext.getApplicationContext()).countJflzTbs(mTaskBiz, "房屋", strErr) + ")");
            }
        }


    }
}
