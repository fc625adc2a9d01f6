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
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class ConfigTaskListMgr extends BaseLayout {

    //region variable
    private LinearLayout titleBack;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListBottomUpload;
    private LinearLayout configTaskListBottomAdd;
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    //筛选条件
    private LinearLayout configTaskFilter;
    //时间排序
    private LinearLayout configTaskSortTime;
    /**
     * This may stay null until a tab or the filter panel needs it. The "my" tab creates it when
     * missing.
     */
    private FilterBean mFilterBean;//搜索条件
    /**
     * Created lazily and reused by every receive step. Each step re-sets the title before showing
     * it.
     */
    private ProgressDialog mProgress;//进度条

    private RelativeLayout view_task_tb_all;//全部图斑
    private RelativeLayout view_task_tb_my;//我的图斑
    private View view_mangage_tips;
    private ImageView ivAllSelect;
    private View viewAllSelect;
    private View view_title_right;
    private TextView tv_sel_num;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private View iv_manage;
    private LinearLayout configTaskListManageReceive;

    private TextView reset;
    private TextView ok;
    private FrameLayout filterFrame;
    private LinearLayout lyTitleDczfStatus;
    private LinearLayout lyContentDczfStatus;
    private ImageView ivDczfLevelStatus;

    private LinearLayout lyTitleDczfStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;

    private ImageView iv_zjd_tdyt;
    private ImageView iv_zjd_qlrlx;
    private View ly_title_zjd_tdyt;
    private View ly_content_zjd_tdyt;
    private View ly_title_zjd_qlrlx;
    private View ly_content_zjd_qlrlx;
    private View tv_start_search;
    private View tv_cancel_search;
    private View title_layout;
    private View view_search;
    private ImageView iv_chosen_area;
    private View view_chosen_area;
    private View ly_title_area;
    private RecyclerView recycler_filter_area;
    private ImageView iv_level_area;
    private View view_work_area;
    private View view_filter_area_sys;

    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ConfigTuBanListAdapter commomAdapter;
    /**
     * These are the rows shown by the adapter. The chosen flags here are what all-select sets and
     * what tab switches clear.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Manage actions (count, delete, UAV, receive) read chosen items from this map, not from
     * tuben.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private ConfigTaskListPresenter presenter;

    private ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;

    private List<RegionEntity> regionFilterList = new ArrayList<>();

    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    //只刷新与当前任务bizid一致的广播
    class TaskBizRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only while the layout is in the stack and the broadcast bizid equals
            // taskInfo.f_bizid. A null bizid on either side is ignored.
            if (isLayoutInStack()) {
                String bizId = intent.getStringExtra("bizid");
                if (bizId != null && taskInfo != null
                        && taskInfo.f_bizid != null
                        && taskInfo.f_bizid.equals(bizId)) {
                    refreshData();
                }
            }
        }
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast refreshes while the layout is in the stack, whatever its bizid.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    //每30秒重新检查一次工作区范围
    private class WorkAreaCheckTask implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            // Reposts itself every 30000 ms, so it keeps running until its callbacks are removed
            // from mHandler.
            mHandler.postDelayed(this, 30 * 1000);
        }
    }

    //endregion

    //绑定点击事件
    private void bindClick() {

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getConfigTaskDataMgr().showLayout();
                // The layout is hidden before the data layout is shown. regionFilterList is passed
                // as this same list object.
                mUiMgr.getConfigTaskDataMgr().setData(taskInfo, taskFields, regionFilterList);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                // A blank tuban carrying only the field list is passed. The current filter SQL
                // goes with it so the upload covers the same records as the list.
                ConfigTaskTuban temp = new ConfigTaskTuban();
                temp.setTaskFields(taskFields);
                intent.putExtra("taskTuban", temp);
                intent.putExtra("filterSql", getFilterSql());
                mContext.startActivity(intent);
            }
        });

        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zjd and dcwy start with an empty id; any other remark gets a random UUID.
                if ("zjd".equals(taskInfo.f_remark) || "dcwy".equals(taskInfo.f_remark)) {
                    addTuban("");
                } else {
                    addTuban(UUID.randomUUID().toString());
                }

            }
        });

        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = configTaskListEtKey.getText().toString();
                // An empty key is refused here. Clearing the box instead reloads with a null key
                // through the clear listener.
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }
                presenter.searchDatas(taskInfo, key, mFilterBean);
            }
        });

        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                presenter.initDatas(null, mFilterBean);
            }
        });

        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });


        // Reset only unselects the chips. mFilterBean is unchanged until ok is pressed.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View dczfFilterView : dczfFilterViews) {
                    dczfFilterView.setSelected(false);
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean's filters are replaced by the trimmed texts of the selected chips.
                // mFilterBean must be non-null at this point.
                dczfFilterStr.clear();
                for (View dczfFilterView : dczfFilterViews) {
                    if (dczfFilterView.isSelected()) {
                        dczfFilterStr.add(((TextView) dczfFilterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                refreshFilterView();
            }
        });

        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens only when it is hidden and a bean exists. Chips are re-synced
                // from the bean's filters by trimmed text, and each filter selects only the first
                // matching view.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View dczfFilterView : dczfFilterViews) {
                        dczfFilterView.setSelected(false);
                    }
                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {
                        for (String filter : filters) {
                            for (View dczfFilterView : dczfFilterViews) {
                                if (filter.equals(((TextView) dczfFilterView).getText().toString().trim())) {
                                    dczfFilterView.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                } else {
                    // The selected count is read from tubanMap. tuben is not consulted here.
                    int sel = 0;
                    for (String tbbh : tubanMap.keySet()) {
                        ConfigTaskTuban ctt = tubanMap.get(tbbh);
                        if (ctt.isChose()) sel++;
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(sel) + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);
                    // Calling notifyDataSetChanged while RecyclerView is computing a layout throws
                    // IllegalStateException, so the call is posted to run after the current pass.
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
            }
        });

        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the tab that is already selected does nothing. remove drops only the
                // first "我的" entry.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if (mFilterBean != null) {
                        if (CollectionUtil.isNotEmpty(mFilterBean.getFilters())) {
                            if (mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().remove("我的");
                            }
                        }
                    }
                    //切换页签时取消全选
                    if (commomAdapter.isManager()) {
                        // The chosen flags are cleared on tuben, but the count shown is re-read
                        // from tubanMap.
                        if (ivAllSelect.isSelected()) {
                            ivAllSelect.setSelected(false);
                            if (CollectionUtil.isNotEmpty(tuben)) {
                                for (ConfigTaskTuban tuban : tuben) {
                                    tuban.setChose(false);
                                }
                            }
                            int sel = 0;
                            if (tubanMap != null) {
                                for (String tbbh : tubanMap.keySet()) {
                                    ConfigTaskTuban ctt = tubanMap.get(tbbh);
                                    if (ctt.isChose()) sel++;
                                }
                            }
                            tv_sel_num.setText("已选择" + String.valueOf(sel) + "项");
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);
                    // A missing bean or empty filter list gets a new list holding only "我的".
                    // Otherwise "我的" is added at most once.
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> selects = new ArrayList<>();
                        selects.add("我的");
                        mFilterBean.setFilters(selects);
                    } else {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> selects = new ArrayList<>();
                            selects.add("我的");
                            mFilterBean.setFilters(selects);
                        } else {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");
                            }
                            //下发和我的只能存在一个
                            if (mFilterBean.getFilters().contains("下发")) {
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    //切换页签时取消全选
                    if (commomAdapter.isManager()) {
                        // The chosen flags are cleared on tuben, but the count shown is re-read
                        // from tubanMap.
                        if (ivAllSelect.isSelected()) {
                            ivAllSelect.setSelected(false);
                            if (CollectionUtil.isNotEmpty(tuben)) {
                                for (ConfigTaskTuban tuban : tuben) {
                                    tuban.setChose(false);
                                }
                            }
                            int sel = 0;
                            if (tubanMap != null) {
                                for (String tbbh : tubanMap.keySet()) {
                                    ConfigTaskTuban ctt = tubanMap.get(tbbh);
                                    if (ctt.isChose()) sel++;
                                }
                            }
                            tv_sel_num.setText("已选择" + String.valueOf(sel) + "项");
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });


        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is asked only if tubanMap holds at least one chosen item.
                boolean isChosen = false;
                for (String tbbh : tubanMap.keySet()) {
                    ConfigTaskTuban ctt = tubanMap.get(tbbh);
                    if (ctt.isChose()) {
                        isChosen = true;
                        break;
                    }
                }
                if (isChosen == true) {
                    showComfrimDlg("确认删除", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dlg) {
                            dlg.dismiss();

                            StringBuffer sbEx = new StringBuffer();
                            //全选和非全选的两种操作
                            if (!ivAllSelect.isSelected()) {
                                for (Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator(); it.hasNext(); ) {
                                    Map.Entry<String, ConfigTaskTuban> item = it.next();
                                    ConfigTaskTuban value = item.getValue();
                                    if (value.isChose()) {
                                        boolean flag = presenter.deleteConfigTaskTuban(value, sbEx);
                                        // Deletes happen one at a time. The first failure shows
                                        // the presenter's message and returns at once, so items
                                        // already deleted stay deleted, later ones are untouched,
                                        // and the count refresh and manage-mode exit below are
                                        // skipped.
                                        if (!flag) {
                                            ToastUtil.showMsg(mContext, sbEx.toString());
                                            return;
                                        } else {
                                            // it.remove() is the only safe way to drop an entry
                                            // while iterating tubanMap; removing through the map
                                            // itself would throw ConcurrentModificationException.
                                            // The matching row in tuben is then removed below, so
                                            // both collections stay in step.
                                            it.remove();
                                            //同时从列表数据中移除同一f_id的图斑
                                            List<TaskField> taskFields = value.getTaskFields();
                                            // String.valueOf turns a null value into the text
                                            // "null", so only a missing f_id field leaves tbid
                                            // null and skips the scan. Every field must have a
                                            // non-null f_fieldname, or equals throws.
                                            String tbid = null;
                                            for (TaskField field : taskFields) {
                                                if (field.f_fieldname.equals("f_id")) {
                                                    tbid = String.valueOf(field.getValue());
                                                    break;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(tbid)) {
                                                for (Iterator<ConfigTaskTuban> tubenIt = tuben.iterator(); tubenIt.hasNext(); ) {
                                                    ConfigTaskTuban ctt = tubenIt.next();
                                                    List<TaskField> tfs = ctt.getTaskFields();
                                                    String tbbh = null;
                                                    for (TaskField field : tfs) {
                                                        if (field.f_fieldname.equals("f_id")) {
                                                            tbbh = String.valueOf(field.getValue());
                                                            break;
                                                        }
                                                    }
                                                    if (TextUtils.isEmpty(tbbh)) continue;
                                                    if (tbid.equals(tbbh)) {
                                                        tubenIt.remove();
                                                        // Only the first row with the same f_id is removed
                                                        // from tuben.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            } else {
                                // In all-select mode the presenter deletes across all data, not
                                // only the rows loaded here. Both local collections are then
                                // emptied rather than filtered.
                                presenter.deleteAllSelectData();
                                tuben.clear();
                                tubanMap.clear();
                            }
                            // Both delete modes end here by refreshing the count and leaving
                            // manage mode.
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
                        public void onNegative(MessageDialog2 dlg) {
                            dlg.dismiss();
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

                List<ConfigTaskTuban> data_send = null;
                if (ivAllSelect.isSelected()) {
                    int len = presenter.getAllDataSize();
                    // The limit is 100 items: 100 passes and 101 is refused. In all-select mode
                    // the count comes from all presenter data, not only the loaded rows.
                    if (len > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                    data_send = presenter.getAllData();
                } else {
                    data_send = new ArrayList<>();
                    for (String temp : tubanMap.keySet()) {
                        ConfigTaskTuban ctt = tubanMap.get(temp);
                        if (ctt.isChose()) {
                            data_send.add(ctt);
                        }
                    }
                    if (data_send.size() > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                }
                if (CollectionUtil.isNotEmpty(data_send)) {
                    String listLabelName = null;
                    // The label field comes from the list fieldname in f_configinfo. Parse errors
                    // are printed and ignored, and then the fallback is f_tbbh for zjd and f_tbmc
                    // for anything else.
                    if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                        try {
                            ListShowConfigInfo config = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                            if (config != null && config.getList() != null) {
                                listLabelName = config.getList().getFieldname();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(listLabelName)) {
                        if ("zjd".equals(taskInfo.f_remark)) {
                            listLabelName = "f_tbbh";
                        } else {
                            listLabelName = "f_tbmc";
                        }
                    }

                    // sceneCode is "201" only for zjd and stays an empty string otherwise.
                    String sceneCode = "";
                    if ("zjd".equals(taskInfo.f_remark)) {
                        sceneCode = String.valueOf(201);
                    }
                    UAVutil.callUAV(mContext, data_send, listLabelName, sceneCode, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            for (String tbbh : tubanMap.keySet()) {
                                ConfigTaskTuban ctt = tubanMap.get(tbbh);
                                if (ctt.isChose()) {
                                    ctt.setChose(false);
                                }
                            }
                            for (ConfigTaskTuban ctt : tuben) {
                                if (ctt.isChose()) {
                                    ctt.setChose(false);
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
                // Network is checked before online login, so a device that is offline gets the
                // network message first.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                // sb collects the server's error text. It is shared by the background threads and
                // shown in the failure toasts.
                final StringBuffer sb = new StringBuffer();
                if (ivAllSelect.isSelected()) {
                    //查询条件的领取
                    if (presenter.checkReceiveData()) {
                        StringBuilder regionCodes = new StringBuilder();
                        if (CollectionUtil.isNotEmpty(regionFilterList)) {
                            // With exactly one top region that has exactly one child, that child's
                            // code is sent whatever its chosen flag. Otherwise only chosen
                            // children of chosen parents are joined. For example, "c1" and "c2"
                            // give "c1,c2," (length 6), and the last comma is cut to "c1,c2".
                            if (regionFilterList.size() == 1 && regionFilterList.get(0).getRegionEntityList() != null && regionFilterList.get(0).getRegionEntityList().size() == 1) {
                                regionCodes.append(regionFilterList.get(0).getRegionEntityList().get(0).getCode());
                            } else {
                                for (RegionEntity regionEntitie : regionFilterList) {
                                    if (regionEntitie.isChosen() && CollectionUtil.isNotEmpty(regionEntitie.getRegionEntityList())) {
                                        for (Object regionEntitieChild : regionEntitie.getRegionEntityList()) {
                                            //依赖下一级勾选状态
                                            if (((RegionEntity) regionEntitieChild).isChosen()) {
                                                regionCodes.append(((RegionEntity) regionEntitieChild).getCode()).append(",");
                                            }
                                        }
                                    }
                                }
                                if (regionCodes.length() > 1) {
                                    regionCodes.deleteCharAt(regionCodes.length() - 1);
                                }
                            }
                        }
                        // An empty code string means no chosen region was found, so no request is
                        // made.
                        if (regionCodes.length() > 0) {
                            if (mProgress == null) {
                                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            mProgress.setTitle("正在领取中");
                            mProgress.show();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    //根据政区进行领取
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, regionCodes.toString(), sb)) {
                                        // Only the failure path dismisses mProgress here. On
                                        // success the dialog is left showing and
                                        // presenter.receiveAllChosenTuban() takes over.
                                        presenter.receiveAllChosenTuban();
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + sb.toString());
                                            }
                                        });
                                    }
                                }
                            });

                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "没有获取到选中政区，请退出重试");
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "全选的图斑已经是您的图斑");
                    }
                } else {
                    List<ConfigTaskTuban> data_send = new ArrayList<>();
                    boolean isChosen = false;
                    for (String tbbh : tubanMap.keySet()) {
                        ConfigTaskTuban ctt = tubanMap.get(tbbh);
                        if (ctt.isChose()) {
                            isChosen = true;
                            //判断是不是自己的图斑
                            boolean isMine = false;
                            // Whichever of f_ismy or f_ismycreate comes first in the field list
                            // decides. Its value must be an Integer, and non-zero means the item
                            // is already mine. If neither field is present, the item counts as not
                            // mine and is sent.
                            List<TaskField> tfs = ctt.getTaskFields();
                            for (TaskField field : tfs) {
                                if ("f_ismy".equals(field.f_fieldname)) {
                                    Object obj = field.getValue();
                                    isMine = ((Integer) obj) != 0;
                                    break;
                                }
                                if ("f_ismycreate".equals(field.f_fieldname)) {
                                    Object obj = field.getValue();
                                    isMine = ((Integer) obj) != 0;
                                    break;
                                }
                            }

                            if (!isMine) {
                                data_send.add(ctt);
                            }
                        }
                    }
                    // Items already mine are silently left out. Only the rest go to the server.
                    if (data_send.size() > 0) {//至少有一组图斑是不属于自己的
                        if (mProgress == null) {
                            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        mProgress.setTitle("检测领取状态中");
                        mProgress.show();

                        JSONArray idArray = new JSONArray();
                        for (int i = 0; i < data_send.size(); i++) {
                            ConfigTaskTuban ctt = data_send.get(i);
                            List<TaskField> taskFields = ctt.getTaskFields();
                            String id = "";
                            // A missing f_id still adds an empty string, so idArray always has one
                            // entry per item in data_send, in the same order. The value is cast to
                            // String.
                            for (TaskField field : taskFields) {
                                if ("f_id".equals(field.f_fieldname)) {
                                    id = (String) field.getValue();
                                    break;
                                }
                            }
                            idArray.put(id);
                        }

                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                //检测id领取状态
                                if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, idArray.toString(), sb)) {
                                    //有图斑已被他人认领，确认后再领取
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        // A true result from checkReceivedTask means at least one
                                        // id is already held by someone else, so the user confirms
                                        // before the same id list is received.
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            // The wording follows how many ids were sent, not how
                                            // many were found taken.
                                            String message = idArray.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                                            showComfrimDlg(message, new MessageDialog2.OnMessageListener() {
                                                @Override
                                                public void onPositive(MessageDialog2 dlg) {
                                                    dlg.dismiss();

                                                    if (mProgress == null) {
                                                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                    }
                                                    mProgress.setTitle("正在领取中");
                                                    mProgress.show();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, idArray.toString(), sb)) {
                                                                presenter.receiveTubanList(data_send);
                                                            } else {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (mProgress != null && mProgress.isShowing()) {
                                                                            mProgress.dismiss();
                                                                        }
                                                                        ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + sb.toString());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onNegative(MessageDialog2 dlg) {
                                                    dlg.dismiss();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    //没有被他人认领的图斑，直接领取
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        // No conflict means receiving goes straight on, on this
                                        // same background thread. Only the dialog title change is
                                        // posted to the UI thread.
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.setTitle("正在领取中");
                                            }
                                        }
                                    });
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, idArray.toString(), sb)) {
                                        presenter.receiveTubanList(data_send);
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + sb.toString());
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        // An empty data_send has two causes: nothing was chosen, or everything
                        // chosen is already mine.
                        if (!isChosen) {
                            ToastUtil.showMsgInCenterLong(mContext, "请勾选要认领的图斑");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "勾选的图斑已经是您的图斑");
                        }
                    }

                }
            }
        });

        //筛选项

        lyTitleDczfStatus.setOnClickListener(new View.OnClickListener() {
            // Each section title toggles its content and swaps the arrow. The arrow always matches
            // the new visibility.
            @Override
            public void onClick(View v) {
                if (lyContentDczfStatus.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatus.setVisibility(View.GONE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatus.setVisibility(View.VISIBLE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleDczfStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentDczfStatusTj.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatusTj.setVisibility(View.GONE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatusTj.setVisibility(View.VISIBLE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_tdyt.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_tdyt.setVisibility(View.GONE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_qlrlx.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_qlrlx.setVisibility(View.GONE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                } else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });

        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏title显示搜索栏
                title_layout.setVisibility(View.GONE);
                // zjd gets a fixed hint. Otherwise the hint uses the alias of the configured list
                // field, which requires taskFields to be non-null. Parse errors keep the existing
                // hint.
                view_search.setVisibility(View.VISIBLE);
                if (taskInfo != null) {
                    if ("zjd".equals(taskInfo.f_remark)) {
                        configTaskListEtKey.setHint("请输入关键字");
                    } else {
                        String configinfo = taskInfo.f_configinfo;
                        if (!TextUtils.isEmpty(configinfo)) {
                            try {
                                ListShowConfigInfo config = JSON.parseObject(configinfo, ListShowConfigInfo.class);
                                if (config != null && config.getList() != null) {
                                    String listLabelName = config.getList().getFieldname();
                                    for (TaskField field : taskFields) {
                                        if (field.f_fieldname.equals(listLabelName)) {
                                            configTaskListEtKey.setHint("请输入" + field.f_alias);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                tv_start_search.setVisibility(View.GONE);
            }
        });

        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list reloads only if a key was typed; cancelling with an empty box just
                // restores the title.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) {
                        presenter.initDatas(null, mFilterBean);
                    }
                }
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });

        //浏览范围点击展示
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            // Area choosing is blocked while the search bar is open, so the two never apply
            // together.
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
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
                // The same search-bar rule applies to the system area popup.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                showSysAreaPopWindow(view_work_area);
            }
        });

        viewAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the loaded rows in tuben are flagged; tubanMap is not touched. The count
                // shown comes from presenter.getAllDataSize() when a presenter exists, so it can
                // exceed the rows on screen: 20 loaded out of 350 shows 350.
                boolean selected = !ivAllSelect.isSelected();
                ivAllSelect.setSelected(selected);
                if (ivAllSelect.isSelected()) {
                    for (ConfigTaskTuban tuban : tuben) {
                        tuban.setChose(true);
                    }
                    int selectCount = tuben.size();
                    if (presenter != null) {
                        //全选数目以全部数据为准
                        selectCount = presenter.getAllDataSize();
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selectCount) + "项");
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
                } else {
                    for (ConfigTaskTuban tuban : tuben) {
                        tuban.setChose(false);
                    }
                    // Deselecting always shows 0 without counting.
                    tv_sel_num.setText("已选择" + 0 + "项");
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
            }
        });

    }

}
