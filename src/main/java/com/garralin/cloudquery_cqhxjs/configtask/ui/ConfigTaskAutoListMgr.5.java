package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List screen of the tubans of one config task, with search, field filters, sorting, paging and a
 * manage mode for choosing several items.
 */
public class ConfigTaskAutoListMgr extends BaseLayout {

    private View title_layout;
    private LinearLayout titleBack;
    private TextView titleTv;

    private ViewGroup rootView;
    private TextView configTaskListTvSearch;
    private GwEditText configTaskListEtKey;
    private View iv_manage;
    private View view_search;
    private View tv_start_search;
    private View tv_cancel_search;

    private View view_work_area;
    private View view_chosen_area;
    private View view_filter_area_sys;
    private TextView tv_chosen_area;
    private TextView tv_filter_area;

    private ImageView iv_chosen_area;
    private ImageView iv_filter_area;

    private View view_title_right;
    private TextView tv_title_right;
    private ImageView iv_title_right;

    private View view_mangage_tips;
    private TextView tv_sel_num;

    private LinearLayout configTaskSortTime;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;

    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all;
    private View task_tb_all_divider;

    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_my;
    private View task_tb_my_divider;

    private LinearLayout configTaskFilter;
    private TextView tvFilter;
    private ImageView configTaskFilterIv;
    private TextView tv_filter_num;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;

    private ConfigTuBanAutoListAdapter commomAdapter;
    /**
     * tuben is the adapter's data list. tubanMap is what the selection count is read from.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;

    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;

    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;

    private View config_new_msg_tv;// New message hint

    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;

    private ConfigTaskInfo taskInfo;

    private RecyclerView configFilterRv;
    private ConfigFilterAdapter configFilterAdapter;

    private List<TaskField> taskFields;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private FilterBean mFilterBean; // Filtration parameters

    private ConfigTaskAutoListPresenter presenter;
    private ImageView ivAllSelect;
    private View viewAllSelect;
    private TextView tvAllSelect;

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while this layout is not in the stack.
            if (!isLayoutInStack()) {
                return;
            }

            refreshData();
        }
    }

    /**
     * 仅当广播的 bizid 与当前任务一致时刷新页面
     */
    class BizIdChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }

            String bizid = intent.getStringExtra("bizid");
            // A missing extra, or a task with no bizid, never triggers a refresh.
            if (bizid != null && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid)) {
                refreshData();
            }
        }
    }

    private class WorkAreaRecheckTask implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            // The task reposts itself every 30,000 ms without a stop condition, so it keeps
            // running until it is removed from mHandler.
            mHandler.postDelayed(this, 30 * 1000L);
        }
    }

    private void initRecycler() {
        // Both adapters are built only on the first call. listGroupInfos and taskFields are read
        // at that point and are not passed in again later.
        if (commomAdapter == null) {
            commomAdapter = new ConfigTuBanAutoListAdapter(listGroupInfos);
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commomAdapter);
            // The adapter works on the tuben list itself, so every change to tuben must be
            // followed by a notify on loadMoreAdapter.
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanAutoListAdapter.OnItemClickListener() {
                @Override
                public void onSelectClick(ConfigTaskTuban data, final int position) {
                    tuben.get(position).setChose(!tuben.get(position).isChose());
                    int selectCount = 0;
                    // 判断有多少个被选中的
                    for (String key : tubanMap.keySet()) {
                        if (tubanMap.get(key).isChose()) {
                            selectCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + selectCount + "项");

                    // RecyclerView throws IllegalStateException if it is notified during a layout
                    // pass, so in that case the notify is posted to run after the pass.
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(position);
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onDeleteClick(final ConfigTaskTuban data, final int position) {
                    boolean isSystemTuban = false;
                    for (TaskField field : data.getTaskFields()) {
                        // A field f_ismycreate of 0 marks a tuban issued by the system. The value
                        // must be an Integer, because the cast unboxes it. The loop does not
                        // break, so any matching field marks it.
                        if (field.f_fieldname.equals("f_ismycreate") && (int) (field.getValue()) == 0) {
                            isSystemTuban = true;
                        }
                    }
                    if (isSystemTuban) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }
                    showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            // The presenter writes the failure reason into errMsg, and that text
                            // is shown when the delete returns false.
                            StringBuffer errMsg = new StringBuffer();
                            boolean flag = presenter.deleteConfigTaskTuban(data, errMsg);
                            if (!flag) {
                                ToastUtil.showMsg(mContext, errMsg.toString());
                            } else {
                                // The position was captured when the delete was clicked, so it
                                // must still point at the same entry when the dialog is confirmed.
                                tuben.remove(position);
                                // Notifications go to loadMoreAdapter because that wrapper, not
                                // commomAdapter, is attached to the RecyclerView.
                                loadMoreAdapter.notifyDataSetChanged();
                                refreshTaskNum();
                            }
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onShareClick(ConfigTaskTuban data, int position) {
                    showSharePopupWindow(rootView, data);
                }

                @Override
                public void onItemClick(ConfigTaskTuban data, int position) {
                    // In manage mode a tap only selects, so opening the detail is skipped.
                    if (!commomAdapter.isManager()) {
                        String id = null;
                        for (TaskField taskField : data.getTaskFields()) {
                            // The first f_id field is used, and its value must be a String.
                            if (taskField.f_fieldname.equals("f_id")) {
                                id = (String) taskField.getValue();
                                break;
                            }
                        }
                        if (id != null) {
                            // The tuban's folder is CONFIG_TASK_PATH/<f_bizid>/<f_id>, for example
                            // CONFIG_TASK_PATH/b1/42. It is created if missing and set as the
                            // audio cache folder before the detail opens.
                            File rootFile = new File(SurveyApp.CONFIG_TASK_PATH);
                            File thisTask = new File(rootFile.getAbsolutePath() + File.separator +
                                    taskInfo.f_bizid + File.separator + id);
                            if (!thisTask.exists()) {
                                thisTask.mkdirs();
                            }
                            AudioPathUtil.setCachedDir(thisTask.getAbsolutePath());
                            // This list is hidden before the detail layout is shown on top.
                            hiddenLayout();
                            // The task's flag decides which of the two detail layouts opens.
                            if (taskInfo.isUseNewDetail()) {
                                mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, data, false, false);
                            } else {
                                mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, data, false, false);
                            }
                        } else {
                            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        }
                    }
                }

                @Override
                public void onSwipedExpand() {
                    // Manage mode cannot start while the search bar is open.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }

                    int selectCount = 0;
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban t = tubanMap.get(key);
                        if (t.isChose()) {
                            selectCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + selectCount + "项");
                    // The work area bar is swapped for the selection tip while managing.
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);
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
                public void onSwipedClose() {

                }
            });
            // 配置加载更多适配器
            loadMoreAdapter.a(R.layout.item_loading);
            loadMoreAdapter.a(true);
            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    // The current search key, list and filter are passed, so the next page is
                    // loaded for the same query that is on screen.
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben, mFilterBean);
                }
            });
            // The wrapper is attached in place of commomAdapter so that paging works.
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }

        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter.setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                @Override
                public void onMoreClicked(int position) {
                    // Show filter window
                    FilterFieldEntity fieldEntity = (FilterFieldEntity) configFilterAdapter.getDatas().get(position);
                    // The clicked entry is read from the adapter's own list, which matches the
                    // position it reports.
                    showConfigFilterPopuoWindow(position, fieldEntity);
                }
            });

            // The entry list is cleared before it is rebuilt, so building the filters again does
            // not add each field twice.
            mFilterBean.getFieldEntityList().clear();

            if (filterGroupInfos != null && filterGroupInfos.size() > 0) {
                if (taskFields != null && taskFields.size() > 0) {
                    for (TaskGroupInfo groupInfo : filterGroupInfos) {
                        TaskField taskField = getTaskFieldByName(groupInfo.f_filedname);
                        // Only fields with a dictionary number get a filter. f_dicno must be
                        // numeric, or Integer.valueOf throws NumberFormatException.
                        if (taskField != null && !TextUtils.isEmpty(taskField.f_dicno)) {
                            List<EnumDomain> enumDomainTrees =
                                    EnumDataManager.getInstance().getEnumDomainTrees(
                                    Integer.valueOf(taskField.f_dicno));
                            // A dictionary with no entries gives no filter for that field.
                            if (enumDomainTrees == null || enumDomainTrees.size() == 0) {
                                continue;
                            }

                            int enumMaxLevel = EnumDataManager.getInstance().getEnumMaxLevel(
                                    Integer.valueOf(taskField.f_dicno));
                            List<SelectEnumDomain> selectEnumDomains = new ArrayList<>();
                            for (EnumDomain etree : enumDomainTrees) {
                                selectEnumDomains.add(etree.toSelectBean());
                            }

                            // Placement of the "more" entry: at diclevel 0 it is added when the
                            // dictionary has two or more levels or more than four roots, at
                            // diclevel 1 only past four roots, and at any other level always. With
                            // more than four roots it goes in at index 3, so for six roots the
                            // order is root0, root1, root2, more, root3, root4, root5. Otherwise
                            // it is appended, so three roots give it index 3 at the end.
                            if (taskField.f_diclevel == 0) {
                                if (enumMaxLevel >= 2) {
                                    if (enumDomainTrees.size() > 4) {
                                        selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                    } else {
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    }
                                } else if (enumDomainTrees.size() > 4) {
                                    selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                }
                            } else if (taskField.f_diclevel == 1) {
                                if (enumDomainTrees.size() > 4) {
                                    selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                }
                            } else {
                                if (enumDomainTrees.size() > 4) {
                                    selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                } else {
                                    selectEnumDomains.add(getMoreSelectEnumDomain());
                                }
                            }

                            FilterFieldEntity fieldEntity = new FilterFieldEntity(groupInfo, selectEnumDomains);
                            fieldEntity.setMaxLevel(enumMaxLevel);
                            fieldEntity.setFieldDicLevel(taskField.f_diclevel);

                            mFilterBean.getFieldEntityList().add(fieldEntity);
                        }
                    }
                }
            }
            List<FilterFieldEntity> filterDatas = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
            configFilterAdapter.setDatas(filterDatas);
            configFilterRv.setAdapter(configFilterAdapter);
        }
    }

    private void initUi() {
        // The root view is inflated once and kept. The view lookups below run again on every call.
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.config_task_list_layout, null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);

        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = (TextView) rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) rootView.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        // Ui for select all or none
        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = (ImageView) rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = (TextView) rootView.findViewById(R.id.title_tv_all_select);
        // Select-all starts hidden and unselected.
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);

        configTaskListTvSearch = (TextView) rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);
        view_search = rootView.findViewById(R.id.view_search);
        configTaskListEtKey = (GwEditText) rootView.findViewById(R.id.config_task_list_et_key);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = (TextView) rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = (ImageView) rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = (TextView) rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = (ImageView) rootView.findViewById(R.id.iv_filter_area);

        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = (TextView) rootView.findViewById(R.id.tv_sel_num);

        configTaskSortTime = (LinearLayout) rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = (TextView) rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = (ImageView) rootView.findViewById(R.id.config_task_sort_time_iv);

        view_task_tb_all = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = (TextView) rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);

        view_task_tb_my = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = (TextView) rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = (LinearLayout) rootView.findViewById(R.id.config_task_filter);
        tvFilter = (TextView) rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = (ImageView) rootView.findViewById(R.id.config_task_filter_iv);
        tv_filter_num = (TextView) rootView.findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_list_recycler);

        configTaskListBottomLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);

        configTaskListManageLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_receive);

        // Setting layout manager for RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        configTaskListRecycler.setLayoutManager(layoutManager);

        // Filter field list layout
        initFilterUi();
    }
}
