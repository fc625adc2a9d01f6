package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 处理任务列表
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_xf;
    private TextView tv_dczf_num_my;

    // ----------------------------private:变量
    private GwEditText et_searchkey;
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private FilterBean mFilterBean;
    private CompositeDisposable compositeDisposable;
    private TaskState currentState;
    private com.wenld.multitypeadapter.a_2 commonAdapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    /**
     * Each list holds every page loaded so far for its business id, so its size divided by 20
     * gives the next page number to request.
     */
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>(); //我的，核实任务，全部
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();//一本任务

    /**
     * Only the business id "1" query uses this sort order.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Shared by every DAO and sync call here. Its text is read only after a call reports -1 or
     * false, and is then shown in a toast or the log.
     */
    private StringBuffer strErr = new StringBuffer();
    private RecyclerView recyclerView;
    /**
     * Created on first use and then reused. Each sync pass shows it and dismisses it again.
     */
    private ProgressDialog mProgress;

    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            }
        }
    }

    /**
     * 列表刷新消息
     */
    class BizRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // The null checks come before equals so a missing extra or an unset business never
            // throws. Only a broadcast for the business on screen reloads the list.
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * 列表数据刷新消息
     */
    class BizDataRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // Same filter as BizRefreshReceiver. Both reload the whole list through initDatas.
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * Appends the next page of 20 rows for the current business id. mTaskBiz must be set before
     * this is called, because its id is read without a null check. Business id "1" queries inside
     * a subscription built with RxJavaUtil.transformerToMain. Every other id queries the DAO
     * directly on the calling thread.
     */
    private void loadMoreDatas() {
        // 一本任务
        if ("1".equals(mTaskBiz.getId())) {
            int currentPage;
            // With 40 galleries loaded, page 2 is requested. The page number comes from the list
            // itself, so a page that is never appended gets requested again on the next call.
            currentPage = galleries.size() / 20;
            Disposable disposable = i.a(new k<List<Gallery>>() {
                @Override
                public void a(j<List<Gallery>> e) {
                    List<Gallery> dataList = new ArrayList<>();
                    int result = GalleryDao.getInstance(mContext).loadGalleries(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(), currentPage, dataList, strErr);
                    // loadGalleries returns -1 on failure. The text collected in strErr becomes
                    // the error message passed to the Throwable consumer below.
                    if (result != -1) {
                        e.a(dataList);
                        e.a();
                    } else
                        e.a(new Throwable(strErr.toString()));
                }
            }).a(RxJavaUtil.transformerToMain()).a(new Consumer<List<Gallery>>() {
                @Override
                public void accept(List<Gallery> c) {
                    // Drone time sync needs an online login and a working network. Without them,
                    // or with an empty page, the rows are appended straight away with no sync.
                    if (c == null || c.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                        loadMoreAdapter.a();
                        // RecyclerView throws IllegalStateException if its adapter is notified
                        // while it is computing a layout. In that case the update is posted so it
                        // runs after the layout pass.
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a full page of exactly 20 rows passes true to a. A
                                    // shorter page, including an empty one, passes false.
                                    if (c.size() != 20)
                                        loadMoreAdapter.a(false);//显示"没有更多数据了"
                                    else
                                        loadMoreAdapter.a(true);//显示"加载更多"
                                    galleries.addAll(c);
                                    commonAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            if (c.size() != 20)
                                loadMoreAdapter.a(false);//显示"没有更多数据了"
                            else
                                loadMoreAdapter.a(true);//显示"加载更多"

                            galleries.addAll(c);
                            commonAdapter.setItems(galleries);
                            loadMoreAdapter.notifyDataSetChanged();
                        }

                        // The toast is shown after the list update, so the user sees why the sync
                        // was skipped while the rows stay visible.
                        if (mApp.isOnlineLogin()) {
                            if (!ConnectUtil.isNetworkConnected(mContext)) {
                                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            }
                        } else {
                            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        }
                    } else {
                        // Filled by getDroneTime, keyed by gallery id, with the server time as
                        // text.
                        final HashMap<String, String> droneMap = new HashMap<>();
                        //同步已出任务批次时间
                        final StringBuilder ids = new StringBuilder();
                        for (Gallery gallery : c) {
                            ids.append(gallery.getId()).append(",");
                        }
                        // The check keeps deleteCharAt away from index -1 when there are no ids.
                        // For example, "a,b," becomes "a,b".
                        if (ids.length() > 0)
                            ids.deleteCharAt(ids.length() - 1);
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                        }
                        // The dialog cannot be cancelled, so the user cannot trigger another
                        // action while the network call runs.
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        // getDroneTime runs on a worker thread. Every view and adapter update
                        // happens in the runOnUiThread block that follows it.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneMap, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        // On failure the fetched rows are dropped and galleries
                                        // keeps its size. The next load therefore requests the
                                        // same page again.
                                        if (!droneTime) {
                                            if (loadMoreAdapter != null) {
                                                loadMoreAdapter.a();
                                            }
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                        } else {
                                            for (Gallery gallery : c) {
                                                // A gallery is touched only when the server time is
                                                // strictly newer than the stored one. An id missing
                                                // from droneMap reaches StringUtil.getLong as the
                                                // text "null", with 0 as the default.
                                                if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneMap.get(gallery.getId())), 0)) {
                                                    //测区状态1：变更,2:恢复
                                                    gallery.setDroneState(1);
                                                    // The in-memory gallery is updated first, so the
                                                    // values written to the database are the new ones.
                                                    gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneMap.get(gallery.getId())), 0));
                                                    GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);
                                                    //检查图斑调查状态
                                                    TaskPrj dummyTaskPrj = new TaskPrj();
                                                    // Constant.checkTaskTbStateAfterInfoChange receives
                                                    // a TaskPrj here. This one carries only the business
                                                    // id "1" of this branch.
                                                    dummyTaskPrj.setBizId("1");
                                                    int mediaCount = GalleryDao.getInstance(mContext).getMediaCountByGalleryId(gallery.getId(), strErr);
                                                    Constant.checkTaskTbStateAfterInfoChange(gallery, dummyTaskPrj, mediaCount);
                                                    // The current time in milliseconds, as text, is
                                                    // stored as the last modify time.
                                                    String nowName = String.valueOf(System.currentTimeMillis());
                                                    boolean result = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), nowName, strErr);
                                                    if (!result) {
                                                        Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                    }
                                                    // Task state 2 is moved on in the database. The
                                                    // in-memory state becomes 3 only if that database
                                                    // change succeeded, so the list never shows a state
                                                    // that was not stored.
                                                    if (gallery.getTaskState() == 2) {
                                                        if (!(GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), strErr))) {
                                                            Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                        } else {
                                                            gallery.setTaskState(3);
                                                        }
                                                    }

                                                    // Writes the updated gallery back, including its
                                                    // drone state and time.
                                                    GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
                                                }
                                            }
                                            // The page is appended only after every changed row
                                            // has been written, so the list shows the synced
                                            // values.
                                            if (loadMoreAdapter != null) {
                                                loadMoreAdapter.a();
                                                //是否处于计算唰新的过程中
                                                if (recyclerView.isComputingLayout()) {
                                                    recyclerView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (c.size() != 20)
                                                                loadMoreAdapter.a(false);//显示"没有更多数据了"
                                                            else
                                                                loadMoreAdapter.a(true);//显示"加载更多"
                                                            galleries.addAll(c);
                                                            commonAdapter.setItems(galleries);
                                                            loadMoreAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                } else {
                                                    if (c.size() != 20)
                                                        loadMoreAdapter.a(false);//显示"没有更多数据了"
                                                    else
                                                        loadMoreAdapter.a(true);//显示"加载更多"
                                                    galleries.addAll(c);
                                                    commonAdapter.setItems(galleries);
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    }
                }
            }, new Consumer<Throwable>() {
                // Also reached when loadGalleries returns -1. The toast shows the strErr text
                // carried by the Throwable.
                @Override
                public void accept(Throwable e) {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.a();
                    }
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // Registered so the subscription is disposed together with the others held by
            // compositeDisposable.
            compositeDisposable.add(disposable);
        } else if ("2".equals(mTaskBiz.getId())) {
            // From here on, every branch runs its DAO query synchronously and follows the same
            // pattern. A result of -1 shows strErr and leaves the list unchanged. Otherwise the
            // rows are appended, and only a page of exactly 20 rows passes true to a.
            int currentPage = taskWjbsPrjs.size() / 20;
            int size = 0;
            List<TaskWjbsPrj> dataList = new ArrayList<>();
            // The query is filtered by mFilterBean and the trimmed search text. An empty search
            // box gives an empty string.
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.a(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.a(false);//显示"没有更多数据了"
                                taskWjbsPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.a(true);//显示"加载更多"
                        else
                            loadMoreAdapter.a(false);//显示"没有更多数据了"
                        taskWjbsPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("3".equals(mTaskBiz.getId())) {
            int currentPage = taskXcPrjs.size() / 20;
            int size = 0;
            List<TaskXcJgPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).queryRcxcPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.a(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.a(false);//显示"没有更多数据了"

                                taskXcPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.a(true);//显示"加载更多"
                        else
                            loadMoreAdapter.a(false);//显示"没有更多数据了"

                        taskXcPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("4".equals(mTaskBiz.getId())) {
            int currentPage = taskJgPrjs.size() / 20;
            int size = 0;
            List<TaskXcJgPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadXmjgPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.a(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.a(false);//显示"没有更多数据了"

                                taskJgPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.a(true);//显示"加载更多"
                        else
                            loadMoreAdapter.a(false);//显示"没有更多数据了"

                        taskJgPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("5".equals(mTaskBiz.getId())) {
            int currentPage = taskXfjbPrjs.size() / 20;
            int size = 0;
            List<TaskXfjbPrj> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(dataList, mFilterBean, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.a(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.a(false);//显示"没有更多数据了"

                                taskXfjbPrjs.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.a(true);//显示"加载更多"
                        else
                            loadMoreAdapter.a(false);//显示"没有更多数据了"

                        taskXfjbPrjs.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("6".equals(mTaskBiz.getId())) {
            // Only this branch adds the drone time sync and the count labels to the synchronous
            // pattern.
            int currentPage = taskDczfPrjs.size() / 20;
            int size = 0;
            List<TaskDczfPrj> dataList = new ArrayList<>();
            // batchFilterList narrows this query, as it does for business ids "-7" and "7".
            size = GalleryDao.getInstance(mContext.getApplicationContext()).getDczfPrjs(dataList, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                }
            } else {
                // Same rule as business id "1": an empty page, an offline login or no network
                // appends the rows without syncing.
                if (dataList.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.a();
                        //是否处于计算唰新的过程中
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataList.size() == 20)
                                        loadMoreAdapter.a(true);//显示"加载更多"
                                    else
                                        loadMoreAdapter.a(false);//显示"没有更多数据了"

                                    taskDczfPrjs.addAll(dataList);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            if (dataList.size() == 20)
                                loadMoreAdapter.a(true);//显示"加载更多"
                            else
                                loadMoreAdapter.a(false);//显示"没有更多数据了"

                            taskDczfPrjs.addAll(dataList);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                    if (mApp.isOnlineLogin()) {
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    }
                } else {
                    //同步无人机出测数据
                    final HashMap<String, String> droneMap = new HashMap<>();
                    //同步已出任务批次时间
                    final StringBuilder ids = new StringBuilder();
                    // Here the ids sent to getDroneTime are the gallery ids of the projects, not
                    // the project ids. droneMap is looked up by the same gallery ids below.
                    for (TaskDczfPrj taskDczfPrj : dataList) {
                        ids.append(taskDczfPrj.getGalleryId()).append(",");
                    }
                    if (ids.length() > 0)
                        ids.deleteCharAt(ids.length() - 1);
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
                            final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneMap, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    if (!droneTime) {
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.a();
                                        }
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    } else {
                                        for (TaskDczfPrj taskDczfPrj : dataList) {
                                            // Only projects whose server drone time is newer than
                                            // the stored one are rewritten.
                                            if (taskDczfPrj.getDroneTime() < StringUtil.getLong(String.valueOf(droneMap.get(taskDczfPrj.getGalleryId())), 0)) {
                                                //测区状态1：变更,2:恢复
                                                taskDczfPrj.setDroneState(1);
                                                taskDczfPrj.setDroneTime(StringUtil.getLong(String.valueOf(droneMap.get(taskDczfPrj.getGalleryId())), 0));
                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), taskDczfPrj.getGalleryId(), taskDczfPrj.getDroneState(), taskDczfPrj.getDroneTime(), strErr);
                                                //检查图斑调查状态
                                                TaskDczfTb taskDczfTb = new TaskDczfTb();
                                                // Fills taskDczfTb for this project. Its id and
                                                // business id are then used for the media count and
                                                // the last modify time.
                                                GalleryDao.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjId(taskDczfPrj.getId(), taskDczfTb, strErr);
                                                int mediaCount = GalleryDao.getInstance(mContext).getMediaCountByGalleryId(taskDczfTb.getId(), strErr);
                                                Constant.checkTaskTbStateAfterInfoChange(taskDczfTb, taskDczfPrj, mediaCount);
                                                String nowName = String.valueOf(System.currentTimeMillis());
                                                boolean result = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(taskDczfTb.getBizid(), taskDczfTb.getId(), nowName, strErr);
                                                if (!result) {
                                                    Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                }
                                                // The project is flagged as the user's own before it
                                                // is saved, so the stored row and the list entry
                                                // agree.
                                                taskDczfPrj.setMyTask(true);
                                                if (!(GalleryDao.getInstance(mContext).insertDczfPrj(taskDczfPrj, true, strErr))) {
                                                }
                                                // The checked tb is saved after the state check, so
                                                // the saved row carries the state it produced.
                                                GalleryDao.getInstance(mContext).saveDczfTb(taskDczfTb, true, strErr);
                                                // Reloads the project state from the database after
                                                // the writes above, so the appended row shows what
                                                // was stored.
                                                GalleryDao.getInstance(mContext).loadPrjState(taskDczfPrj, strErr);
                                            }
                                        }
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.a();
                                            //是否处于计算唰新的过程中
                                            if (recyclerView.isComputingLayout()) {
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dataList.size() == 20)
                                                            loadMoreAdapter.a(true);//显示"加载更多"
                                                        else
                                                            loadMoreAdapter.a(false);//显示"没有更多数据了"

                                                        taskDczfPrjs.addAll(dataList);
                                                        loadMoreAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                if (dataList.size() == 20)
                                                    loadMoreAdapter.a(true);//显示"加载更多"
                                                else
                                                    loadMoreAdapter.a(false);//显示"没有更多数据了"

                                                taskDczfPrjs.addAll(dataList);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // The three counts are read again only after a successful
                                        // sync, so they include the rows just saved. On the
                                        // offline path and on sync failure the labels keep their
                                        // old values.
                                        tv_dczf_num_all.setText("全部(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfAllCount(strErr) + ")");
                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfXfCount(strErr) + ")");
                                        tv_dczf_num_my.setText("我的(" + GalleryDao.getInstance(mContext.getApplicationContext()).getDczfMyCount(strErr) + ")");
                                    }
                                }
                            });
                        }
                    });

                }
            }

        } else if ("-7".equals(mTaskBiz.getId())) {
            // The list for business id "-7" is separate from the list for "7". Each one keeps its
            // own page count.
            int currentPage = taskLzgdBeans.size() / 20;
            int size = 0;
            List<TaskLzgdBean> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadLzgdBeans(dataList, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), currentPage, strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.a(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.a(false);//显示"没有更多数据了"

                                taskLzgdBeans.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.a(true);//显示"加载更多"
                        else
                            loadMoreAdapter.a(false);//显示"没有更多数据了"

                        taskLzgdBeans.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("7".equals(mTaskBiz.getId())) {
            int currentPage = taskJflzBeans.size() / 20;
            int size = 0;
            List<TaskJflzBean> dataList = new ArrayList<>();
            size = GalleryDao.getInstance(mContext.getApplicationContext()).loadJflzBeans(dataList, mFilterBean, batchFilterList, et_searchkey.getText().toString().trim(), currentPage, "", strErr);
            if (size == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                }
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    //是否处于计算唰新的过程中
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() == 20)
                                    loadMoreAdapter.a(true);//显示"加载更多"
                                else
                                    loadMoreAdapter.a(false);//显示"没有更多数据了"

                                taskJflzBeans.addAll(dataList);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (dataList.size() == 20)
                            loadMoreAdapter.a(true);//显示"加载更多"
                        else
                            loadMoreAdapter.a(false);//显示"没有更多数据了"

                        taskJflzBeans.addAll(dataList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
