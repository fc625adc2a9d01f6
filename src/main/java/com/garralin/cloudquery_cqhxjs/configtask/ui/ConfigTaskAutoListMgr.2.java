package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import com.garralin.cloudquery_cqhxjs.view.ConfirmDialog;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * List screen for a config task's tubans. A tuban is kept both in tuben for display and in
 * tubanMap; selection, deletion and claiming read the chosen flags from tubanMap.
 */
public class ConfigTaskAutoListMgr extends BaseLayout {

    private LinearLayout titleBack;//返回
    private ConfigTaskAutoListPresenter presenter;
    private ConfigTaskInfo taskInfo;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Every chosen tuban has to be reachable from here, because selection counts, deletion, UAV
     * handoff and claiming all iterate this map.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private List<TaskField> taskFields;
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private View iv_manage;

    private List<TaskGroupInfo> listGroupInfos;
    private LinearLayout configTaskSortTime;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskFilter;
    private TextView configTaskListTvSearch;
    private GwEditText configTaskListEtKey;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListBottomUpload;
    private LinearLayout configTaskListBottomAdd;
    private TextView reset;
    private TextView ok;
    private FrameLayout filterFrame;
    //title
    private LinearLayout lyTitleStatus,    lyTitleStatusTj;
    //下拉图标展示布局
    private LinearLayout lyContentStatus,    lyContentStatusTj;
    private ImageView ivLevelStatus,    ivLevelStatusTj;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ConfigTuBanAutoListAdapter commomAdapter;
    private FilterBean mFilterBean;
    private ConfigFilterAdapter configFilterAdapter;
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private ProgressDialog mProgress;
    private View title_layout;
    private View view_search;
    private View view_title_right;
    private View tv_cancel_search;
    private View tv_start_search;
    private View ly_title_area;
    private ImageView iv_level_area;
    private View view_mangage_tips;
    private TextView tv_sel_num;
    private View view_work_area;
    private RecyclerView recycler_filter_area;
    private ImageView iv_chosen_area;
    private View view_chosen_area;
    private View view_filter_area_sys;
    private List<TaskGroupInfo> searchGroupInfos;

    /**
     * Every listener reads fields such as presenter, mFilterBean and taskInfo when it is clicked,
     * not when it is bound, so those fields only need to be set before the first click.
     */
    private void bindClick() {
        //标题栏返回按钮点击
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map view gets the same task, fields and region filter, so it shows the same
                // set as this list.
                hiddenLayout();
                mUiMgr.getConfigTaskAutoMapMgr().showLayout();
                mUiMgr.getConfigTaskAutoMapMgr().setData(taskInfo, taskFields,regionFilterList);
            }
        });
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with both the current search text and the applied
                // filter.
                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
            }
        });
        //上报按钮点击
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                // This new tuban carries only the task's field definitions for the upload screen.
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", tuban);
                // The upload screen receives the current filter as SQL along with the group infos.
                intent.putExtra("filterSql", getFilterSql());
                // The cast fails at runtime unless the list implementation is Serializable; a null
                // list passes through.
                intent.putExtra("listGroupInfos", (Serializable) listGroupInfos);
                mContext.startActivity(intent);
            }
        });
        //新增按钮点击
        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "zjd" tasks start a new tuban with an empty id; every other task gets a random
                // UUID.
                if ("zjd".equals(taskInfo.f_remark)){
                    addTuban("");
                } else {
                    addTuban(UUID.randomUUID().toString());
                }
            }
        });
        //搜索按钮点击
        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = configTaskListEtKey.getText().toString();
                // An empty search is refused; clearing the box reloads through initDatas with a
                // null key instead.
                if (TextUtils.isEmpty(searchText))
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                else {
                    presenter.searchDatas(taskInfo, searchText,mFilterBean);
                }
            }
        });
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the box drops the keyword but keeps the applied filter.
                presenter.initDatas(null,mFilterBean);
            }
        });
        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });
        //筛选重置点击
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears what is shown in the frame. mFilterBean keeps the applied
                // filter until ok is pressed.
                for (View view : filterViews) {
                    view.setSelected(false);
                }
                if (configFilterAdapter.getDatas()!=null&&configFilterAdapter.getDatas().size()>0){
                    for (FilterFieldEntity filterFieldEntity : configFilterAdapter.getDatas()) {
                        List<SelectEnumDomain> items = filterFieldEntity.getValues();
                        // Each entity's value list is walked without a null check, so getValues
                        // must return a list.
                        for (SelectEnumDomain item : items) {
                            item.setTreeSel(false);
                        }
                    }
                    configFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        //筛选确认点击
        ok.setOnClickListener(new View.OnClickListener() {
            // The filter frame is only made visible from configTaskFilter when mFilterBean is
            // non-null, so mFilterBean is set by the time this runs.
            @Override
            public void onClick(View v) {
                // filterStr is rebuilt from scratch on every confirm, from the trimmed text of
                // each selected tag view.
                filterStr.clear();
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        filterStr.add(((TextView) view).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(filterStr);
                filterFrame.setVisibility(View.GONE);
                // The adapter's field list goes through copyFilterFieldEntityList before it is
                // stored, the same way it does when the frame is opened.
                List<FilterFieldEntity> filters = copyFilterFieldEntityList(configFilterAdapter.getDatas());
                mFilterBean.setFieldEntityList(filters);
                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                refreshFilterView();
            }
        });
        //筛选框点击
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility()==View.VISIBLE){
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });
        //打开筛选框
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening restores the state saved on the last confirm. Tags are matched by
                // trimmed text, and only the first matching view is selected for each saved
                // string. If mFilterBean is null, the frame stays closed.
                if (filterFrame.getVisibility()==View.GONE){
                    if (mFilterBean != null) {
                        for (View view : filterViews) {
                            view.setSelected(false);
                        }
                        //还原选中的条件标签样式
                        List<String> filters = mFilterBean.getFilters();
                        if (filters!=null&&filters.size()>0){
                            for (String str : filters) {
                                for (View view : filterViews) {
                                    if (str.equals(((TextView)view).getText().toString().trim())){
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                        //还原选中的条件字段值
                        List<FilterFieldEntity> filters1=mFilterBean.getFieldEntityList();
                        List<FilterFieldEntity> filters2 = copyFilterFieldEntityList(filters1);
                        configFilterAdapter.setDatas(filters2);
                        filterFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在搜索中，不能切换管理
                if (view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // The count is taken from tubanMap, so tubans chosen before entering manage mode
                // are included.
                int selCount = 0;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban taskTuban = tubanMap.get(key);
                    if (taskTuban.isChose()) {
                        selCount++;
                    }
                }
                tv_sel_num.setText("已选择"+selCount+"项");
                view_work_area.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);
                commomAdapter.updateView(true);
                refreshManageView(true);
                // RecyclerView throws IllegalStateException if its adapter is notified while it is
                // computing a layout. The notify is posted in that case so it runs after the
                // current pass; the same pattern is repeated after delete and after the UAV
                // handoff.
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
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to "all" only removes "我的" and keeps every other applied tag. It acts
                // only on a real switch, so a repeated tap does not reload.
                if (!view_task_tb_all.isSelected()){
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    // List.remove(Object) drops a single occurrence; the "my" tab never adds a
                    // duplicate.
                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters()) && mFilterBean.getFilters().contains("我的")){
                        mFilterBean.getFilters().remove("我的");
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to "my" makes sure the "我的" tag is present exactly once and drops
                // "下发", so the two are never applied together.
                if (!view_task_tb_my.isSelected()){
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);
                    if (mFilterBean == null){
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        } else {
                            if (!mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().add("我的");
                            }
                            if (mFilterBean.getFilters().contains("下发")){
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHaveChose = false;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban taskTuban = tubanMap.get(key);
                    if (taskTuban.isChose()) {
                        isHaveChose = true;
                        break;
                    }
                }
                // Deletion stops at the first tuban the presenter fails to delete and shows its
                // error. Tubans deleted before it are already removed from tubanMap, while tuben,
                // the chosen flags and manage mode are left as they were.
                if (isHaveChose){
                    showComfrimDlg("确认删除", new ConfirmDialog.OnMessageListener() {
                        @Override
                        public void onPositive(ConfirmDialog dialog) {
                            dialog.dismiss();
                            StringBuffer strErr = new StringBuffer();
                            Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, ConfigTaskTuban> oldEntry = it.next();
                                ConfigTaskTuban taskTuban = oldEntry.getValue();
                                if (!taskTuban.isChose())
                                {
                                    continue;
                                }
                                if (!presenter.deleteConfigTaskTuban(taskTuban, strErr)) {
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                    return;
                                }
                                // Removing through the iterator lets entries be dropped while the
                                // map is walked without a ConcurrentModificationException.
                                it.remove();
                            }
                            // tuben is pruned by the same isChose flag rather than by map key, so
                            // both collections only stay aligned if they hold the same tuban
                            // objects.
                            Iterator<ConfigTaskTuban> it2 = tuben.iterator();
                            while (it2.hasNext()) {
                                ConfigTaskTuban taskTuban = it2.next();
                                if (taskTuban.isChose()) {
                                    it2.remove();
                                }
                            }
                            refreshTaskNum();
                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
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

                        @Override
                        public void onNegative(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
                }
            }
        });
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ConfigTaskTuban> tubanList = new ArrayList<>();
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban taskTuban = tubanMap.get(key);
                    if (taskTuban.isChose()) {
                        tubanList.add(taskTuban);
                    }
                }
                // The UAV record name comes from the list field name in f_configinfo. If the JSON
                // is empty, unparsable or has no list, it falls back to f_tbbh for "zjd" tasks and
                // f_tbmc for the rest.
                if (CollectionUtil.isNotEmpty(tubanList)){
                    String recordName = null;
                    if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)){
                        try {
                            ListShowConfigInfo showConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                            recordName = showConfigInfo != null && showConfigInfo.getList() != null ? showConfigInfo.getList().getFieldname() : null;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(recordName)){
                        if ("zjd".equals(taskInfo.f_remark)){
                            recordName = "f_tbbh";
                        } else {
                            recordName = "f_tbmc";
                        }
                    }
                    // Only "zjd" tasks pass a spatial reference id; all others pass an empty
                    // string.
                    String srid = "zjd".equals(taskInfo.f_remark) ? String.valueOf(201) : "";
                    UAVutil.callUAV(mContext, tubanList, recordName, srid, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // After the handoff, the chosen flags are cleared in both collections
                            // and manage mode is left, so the next selection starts empty.
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban taskTuban = tubanMap.get(key);
                                if (taskTuban.isChose()) {
                                    taskTuban.setChose(false);
                                }
                            }
                            for (ConfigTaskTuban tuban : tuben) {
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
                                }
                            }
                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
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
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
                }
            }
        });
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming needs both a network connection and an online login; either missing
                // stops it before any selection is read.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else {
                    // msg is a StringBuffer that is filled by both the check call and the receive
                    // call, and it is read on the UI thread.
                    final StringBuffer msg = new StringBuffer();
                    final List<ConfigTaskTuban> chooseChanges = new ArrayList<>();
                    boolean isHaveChose = false;
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban taskTuban = tubanMap.get(key);
                        if (taskTuban.isChose()) {
                            isHaveChose = true;
                            boolean ismy = false;
                            // Whichever of f_ismy or f_ismycreate comes first decides ownership.
                            // Its value must be an Integer, where 0 means not mine; if neither
                            // field is present, the tuban counts as not mine and is claimed.
                            for (TaskField field : taskTuban.getTaskFields()){
                                if ("f_ismy".equals(field.f_fieldname)){
                                    ismy = (Integer) field.getValue() != 0;
                                    break;
                                } else if ("f_ismycreate".equals(field.f_fieldname)){
                                    ismy = (Integer) field.getValue() != 0;
                                    break;
                                }
                            }
                            if (!ismy){
                                chooseChanges.add(taskTuban);
                            }
                        }
                    }
                    // Only chosen tubans that are not already mine are sent. If none remain, the
                    // message tells apart nothing chosen from everything chosen already being
                    // mine.
                    if (chooseChanges.size() > 0){
                        // The progress dialog is created once and reused for both the checking and
                        // the claiming stages.
                        if (mProgress == null) {
                            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        mProgress.setTitle("检测领取状态中");
                        mProgress.show();
                        final JSONArray ids = new JSONArray();
                        // A tuban without an f_id field contributes an empty string, so ids keeps
                        // one entry per tuban in chooseChanges.
                        for (int i = 0; i < chooseChanges.size(); i++){
                            ConfigTaskTuban tuban = chooseChanges.get(i);
                            String tbId = "";
                            for (TaskField field : tuban.getTaskFields()){
                                if ("f_id".equals(field.f_fieldname)){
                                    tbId = (String) field.getValue();
                                    break;
                                }
                            }
                            ids.put(tbId);
                        }
                        // Network calls run on a worker thread; every dialog and toast change is
                        // posted back with runOnUiThread.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // A true result means at least one id was already claimed by
                                // someone else, so the user must confirm before the claim is sent.
                                if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), msg)){
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()){
                                                mProgress.dismiss();
                                            }
                                            // One id gives the singular wording; for example,
                                            // three ids give the "some were already claimed"
                                            // wording.
                                            final String finalHintMsg = ids.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                                            showComfrimDlg(finalHintMsg, new ConfirmDialog.OnMessageListener() {
                                                @Override
                                                public void onPositive(ConfirmDialog dialog) {
                                                    dialog.dismiss();
                                                    if (mProgress == null) {
                                                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                    }
                                                    mProgress.setTitle("正在领取中");
                                                    mProgress.show();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), msg)){
                                                                // On success the progress dialog is not dismissed in
                                                                // this block; only the failure branch dismisses it
                                                                // and shows the text collected in msg.
                                                                presenter.receiveTubanList(chooseChanges);
                                                            } else {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (mProgress != null && mProgress.isShowing()){
                                                                            mProgress.dismiss();
                                                                        }
                                                                        ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + msg.toString());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onNegative(ConfirmDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()){
                                                mProgress.setTitle("正在领取中");
                                            }
                                        }
                                    });
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), msg)){
                                        presenter.receiveTubanList(chooseChanges);
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()){
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + msg.toString());
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        if (!isHaveChose){
                            ToastUtil.showMsgInCenterLong(mContext, "请勾选要认领的图斑");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "勾选的图斑已经是您的图斑");
                        }
                    }
                }
            }
        });

        lyTitleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each header toggles its content and swaps the arrow to match; visibility is the
                // only state kept.
                if (lyContentStatus.getVisibility()==View.VISIBLE){
                    lyContentStatus.setVisibility(View.GONE);
                    ivLevelStatus.setImageResource(R.drawable.arror_down);
                }else {
                    lyContentStatus.setVisibility(View.VISIBLE);
                    ivLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lyContentStatusTj.getVisibility()==View.VISIBLE){
                    lyContentStatusTj.setVisibility(View.GONE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_down);
                }else {
                    lyContentStatusTj.setVisibility(View.VISIBLE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler_filter_area.getVisibility()==View.VISIBLE){
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                }else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }

            }
        });

        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                // The hint is built from searchGroupInfos and falls back to "请输入" when that gives
                // nothing.
                String searchHint = getSearchHint(searchGroupInfos);
                if (!TextUtils.isEmpty(searchHint)) {
                    configTaskListEtKey.setHint(searchHint);
                } else {
                    configTaskListEtKey.setHint("请输入");
                }
                tv_start_search.setVisibility(View.GONE);
            }
        });
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only reloads when a keyword was actually entered; either way the
                // title bar comes back.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) {
                        presenter.initDatas(null,mFilterBean);
                    }
                 }
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });
        //选择区域
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在搜索中，不能切换区域
                if (view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在搜索中，不能切换区域
                if (view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                showSysAreaPopWindow(view_work_area);
            }
        });

    }

    // Refreshes the list when the broadcast belongs to the current task's bizid
    class BizIdChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless this layout is in the stack.
            if (isLayoutInStack()){
                String bizid = intent.getStringExtra("bizid");
                // Only a broadcast for this task's bizid triggers a reload; a null bizid on either
                // side never matches.
                if (bizid != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)){
                    refreshData();
                }
            }
        }
    }

    /**
     * Reloads on any refresh broadcast while this layout is in the stack, whatever task it
     * concerns.
     */
    class RefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack())
                refreshData();
        }
    }

    // Rechecks the work area every 30 seconds
    private class WorkAreaRecheckTask implements Runnable{
        @Override
        public void run() {
            recheckWorkArea();
            // The task re-posts itself every 30 000 ms, so it keeps running until it is removed
            // from mHandler.
            mHandler.postDelayed(this, 30 * 1000);
        }
    }
}
