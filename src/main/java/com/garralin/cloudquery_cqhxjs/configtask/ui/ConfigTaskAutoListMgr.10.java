package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskAutoListMgr extends BaseLayout {
    private TextView titleTv;
    private View tv_start_search;
    private View view_filter_area_sys;
    private TextView tv_filter_area;
    private boolean bAreaSysFilter;
    private String XZQDM;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private StringBuffer strErr;
    //图斑Map：f_id -> tb
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    private ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;//子图层所有字段、类型信息
    private List<TaskGroupInfo> listGroupInfos;//列表项模板
    private List<TaskGroupInfo> searchGroupInfos;//快速查询配置信息
    private List<TaskGroupInfo> filterGroupInfos;//属性查询配置信息
    private FilterBean mFilterBean;

    private RecyclerView configTaskListRecycler;
    // adapter
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ConfigTuBanAutoListAdapter commomAdapter;
    // 顶部，task key edittext
    private GwEditText configTaskListEtKey;
    // task new msg
    private View config_new_msg_tv;
    //底部：新增按钮
    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskSortTime;
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;
    // 底部管理状态条
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private View view_work_area;
    private View view_mangage_tips;
    private List<RegionEntity> regionFilterList = new ArrayList<>();

    private ViewGroup rootView;
    private ConfigTaskAutoListPresenter presenter;
    // progressdialog
    private ProgressDialog mProgress;

    public void refreshData() {
        refreshTaskNum();
        loadMoreAdapter.a(true);
        // With no keyword box the presenter is given a null keyword.
        if (configTaskListEtKey == null) {
            if (presenter != null) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if (presenter != null) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        // taskInfo must be set by initData first. With no lower config the new-message marker is
        // left as it was.
        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (lownerConfigInfo == null) {
            return;
        }
        if (lownerConfigInfo.isNewMsg == 1) {
            config_new_msg_tv.setVisibility(View.VISIBLE);
        } else {
            config_new_msg_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when logged in online with a network connection, and does nothing when no task is
     * set.
     */
    public void registZyq(final String creatorname) {//任务注册事件
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (taskInfo != null) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("正在申请");// 设置进度条的标题
            mProgress.show();

            final boolean regSuccess = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, creatorname, strErr);
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                        // The dialog is nulled after dismissal, so the next request builds a fresh
                        // one.
                        mProgress = null;
                    }

                    if (regSuccess) {
                        ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());
                    }
                }
            });
        }
    }
//data==================================================
    public void onLoadMoreResult(boolean isLoadMoreSuccess, List<ConfigTaskTuban> datas) {
        // A null or empty page still falls through to notify the adapter and update its load-more
        // state.
        if (CollectionUtil.isNotEmpty(datas)) {
            tuben.addAll(datas);

            for (int i = 0; i < datas.size(); i++) {
                List<TaskField> taskFields = datas.get(i).getTaskFields();
                String f_id = null;
                for (TaskField field: taskFields) {
                    if (field.f_fieldname.equals("f_id")) {
                        // The f_id field value is cast to String, so it must be null or a String.
                        f_id = field.getValue() == null ? null : (String) field.getValue();
                        break;
                    }
                }

                // Parcels with a null or empty f_id are still appended to tuben but never enter
                // tubanMap, so their selection is not carried across reloads.
                if (!TextUtils.isEmpty(f_id)) {
                    // 保留已有图斑的选择状态
                    if (tubanMap.containsKey(f_id)) {
                        ConfigTaskTuban old = tubanMap.get(f_id);
                        if (old !=null && old.isChose()) {
                            datas.get(i).setChose(true);
                        }
                    }

                    tubanMap.put(f_id, datas.get(i));
                }
            }
        }//end if

        // The flag is copied into a final local so the posted Runnable can capture it.
        final boolean isLoadHasMore = isLoadMoreSuccess;
        // RecyclerView throws IllegalStateException if the adapter is notified while it is
        // computing a layout or scrolling, so the update is posted to run after the current pass.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.a();
                    loadMoreAdapter.a(isLoadHasMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.a();
            loadMoreAdapter.a(isLoadHasMore);
        }
    }//end 加载下一页
//================================
    public void initData(ConfigTaskInfo currentTask, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> infos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = currentTask;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = infos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        ((MainActivity) mContext).syncTaskMessages(currentTask.f_bizid);

        String fileName = "EUMN.DB";
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + fileName);

        // A null filter bean is replaced. Its field entity list is always reset to empty, so any
        // field filters already on the bean are dropped.
        if(filterBean == null){
            filterBean = new FilterBean();
        }
        mFilterBean = filterBean;
        ArrayList<FilterFieldEntity> fieldEntityList = new ArrayList<>();
        mFilterBean.setFieldEntityList(fieldEntityList);

        Log.i("yk--->", "开始1" + System.currentTimeMillis());

        titleTv.setText(currentTask.f_bizname);
        initRecycler();

        // The presenter is built only on the first call. Later calls reuse it with the table path,
        // search infos and fields of that first task.
        if (presenter == null) {
            String tableName = currentTask.f_tablename;
            // The database path is CONFIG_TASK_PATH/<f_tablename>.db; for a table named "tb" it is
            // CONFIG_TASK_PATH/tb.db.
            presenter = new ConfigTaskAutoListPresenter(this, currentTask.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + tableName + ".db", tableName, infos, taskFields);
        }

        Log.i("yk--->", "开始2" + System.currentTimeMillis());

        checkWorkAreaByLocation();

        Log.i("yk--->", "开始22" + System.currentTimeMillis());
        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        Log.i("yk--->", "开始3" + System.currentTimeMillis());
        refreshTaskNum();

        Log.i("yk--->", "开始4" + System.currentTimeMillis());
        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(currentTask.f_bizid);
        if (lownerConfigInfo != null) {
            if (lownerConfigInfo.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        // Only the value 1 shows the add button; any other value hides it.
        if (currentTask.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        // "zjd" in f_remark is checked before isGdzldj(), so it wins when both apply.
        if ("zjd".equals(currentTask.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
        } else if (currentTask.isGdzldj()) {
            configTaskListBottomAddTv.setText("新增调查样点");
            configTaskListBottomUploadTv.setText("成果提交");
        } else {
            configTaskListBottomAddTv.setText("新增地块");
            configTaskListBottomUploadTv.setText("成果提交");
        }

        Log.i("yk--->", "开始5" + System.currentTimeMillis());


        // Regions picked for a previous task must not carry into this one.
        regionFilterList.clear();

        // Both values are reset on every call. The area code column defaults to f_xzqdm and
        // switches to f_xzqdmsys only when the task has that field, which also shows the area
        // filter.
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        for (TaskField field : taskFields) {
            if ("f_xzqdmsys".equals(field.f_fieldname)) {
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }
        if (bAreaSysFilter) {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        } else {
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        // Quick search is offered only when search config exists.
        if (infos != null && infos.size() > 0) {
            tv_start_search.setVisibility(View.VISIBLE);
        } else {
            tv_start_search.setVisibility(View.GONE);
        }

       refreshLocalXzqsmsys();//获取区域码

        unSubDialog();
    }

    @Override
    protected boolean isVisible() {
        // Before rootView is set the layout counts as not visible.
        if (rootView == null) {
            return false;
        }

        return rootView.getVisibility() == View.VISIBLE;
    }

    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                refreshTaskNum();
                // 清除tubanMap和tuben中的选择状态
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban item = tubanMap.get(key);
                    if (item.isChose()) {
                        // 刷新选择状态
                        item.setChose(false);
                    }
                }
                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose()) {
                        tuben.get(i).setChose(false);
                    }
                }
                view_work_area.setVisibility(View.VISIBLE);
                view_mangage_tips.setVisibility(View.GONE);
                commomAdapter.updateView(false);

                refreshManageView(false);

                // Same deferral as in onLoadMoreResult, to avoid notifying during a layout pass.
                if (configTaskListRecycler.isComputingLayout()) {
                    configTaskListRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless this layout is in the stack.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }
}//end class
