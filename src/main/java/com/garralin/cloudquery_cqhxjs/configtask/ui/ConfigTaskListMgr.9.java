package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务列表 manager
 */
public class ConfigTaskListMgr extends BaseLayout {
    private ViewGroup rootView;
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private View view_work_area;// 工区布局（正常状态进来）
    private View view_mangage_tips;// 提示布局（管理状态进来）

    private ConfigTaskInfo taskInfo;
    private ConfigTaskListPresenter presenter;
    private ConfigTuBanListAdapter commomAdapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;

    private GwEditText configTaskListEtKey;// 关键字搜索输入框
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private FilterBean mFilterBean;

    private RecyclerView configTaskListRecycler;
    private RegionEntity chosenRegion;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();

    private Handler mHandler = new Handler();
    private Runnable mRunnable;// 定时检查工区的 Runnable

    private ReloadReceiver mUploadBroadcastReceiver;
    private BizIdRefreshReceiver mAddBroadcastReceiver;
    private RefreshReceiver configTaskNewMsgReceiver;
    private io.reactivex.b.a_2 compositeDisposable;
    /**
     * 弹出筛选窗口
     */
    private PopupWindow popupWindow;
    private PopupWindow areaPopupWindow;
    private TextView tv_filter_area;
    private com.wenld.multitypeadapter.a_2 areaSysAdapter;
    private AreaFilterExpandAdapter expandAdapter;// 二级联动适配器

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the layout is not in the stack are ignored.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }


    private class WorkAreaCheckTask implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();
            // Reposts itself every 30 seconds. The chain stops only when removeCallbacks receives
            // this same instance, which hiddenLayout and destroyLayout do through mRunnable.
            mHandler.postDelayed(this, 30 * 1000);
        }
    }


    /**
     * 显示筛选窗口 ,系统分类
     *
     */
    private void showSysAreaPopWindow(View anchor) {
        // The popup below is built from regionFilterList as it stands right after this call. The
        // fetch is attempted only while the list is empty and the chosen region has a code.
        if (CollectionUtil.isEmpty(regionFilterList) && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
            getSysFilterAreaData();

        View inflate = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView task_filter_area_recyclerview = inflate.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = inflate.findViewById(R.id.elv_area_sys);
        View view_empty_tips = inflate.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = inflate.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = inflate.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = inflate.findViewById(R.id.btn_select_all);
        Button btn_confirm = inflate.findViewById(R.id.btn_confirm);

        // Tasks whose remark is "dcwy" hide the entry for requesting more regions.
        if ("dcwy".equals(taskInfo.f_remark)) {
            tv_area_sel_request.setVisibility(View.GONE);
        }

        areaPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        if (CollectionUtil.isEmpty(regionFilterList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            task_filter_area_recyclerview.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            // Only the first top-level region decides the layout. If it has no children, the whole
            // list is shown flat; otherwise the tree is used, even if later regions have no
            // children.
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {// 第一级地域没有下级，使用列表
                task_filter_area_recyclerview.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);

                areaSysAdapter = new com.wenld.multitypeadapter.a_2(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    protected void bindRegionItem(com.wenld.multitypeadapter.a.e holder, RegionEntity data, int position) {
                        View itemView = holder.itemView;
                        TextView tv_region_name = holder.a(R.id.tv_region_name);
                        ImageView iv_chosen_mark = holder.a(R.id.iv_chosen_mark);

                        tv_region_name.setText(String.valueOf(data.getName()));
                        iv_chosen_mark.setSelected(data.isChosen());

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                data.setChosen(!data.isChosen());
                                // Rebinds every row so the mark follows the toggled flag.
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int position) {
                        bindRegionItem(holder, (RegionEntity) item, position);
                    }
                };

                areaSysAdapter.setItems(regionFilterList);
                task_filter_area_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                task_filter_area_recyclerview.setAdapter(areaSysAdapter);
            } else {// 只能进行树型筛选
                task_filter_area_recyclerview.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);

                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Guards against a stale position after the list has changed.
                        if (groupPosition < regionFilterList.size()) {
                            if (elv_area_sys.isGroupExpanded(groupPosition)) {// 关闭
                                elv_area_sys.collapseGroup(groupPosition);
                            } else {
                                elv_area_sys.expandGroup(groupPosition);
                            }
                        }
                    }

                    @Override
                    public void onGroupChosen(int groupPosition) {
                        if (groupPosition < regionFilterList.size()) {
                            // Flipping a group writes its new state into every child. Right after
                            // this, a chosen group always means all of its children are chosen.
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity re : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    re.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // The default arrow is removed. Expanding and collapsing are driven by
                // onGroupExpand.
                elv_area_sys.setGroupIndicator(null);
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Toggles the child, then recomputes the group mark. The group becomes
                        // chosen only if this click chose the child and every sibling is now
                        // chosen. Unchoosing any child always clears the group. Returning true
                        // marks the click as handled.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean groupIsChosen = false;
                        if (regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                            for (RegionEntity re : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!re.isChosen()) {
                                    groupIsChosen = false;
                                    break;
                                }
                                groupIsChosen = true;
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(groupIsChosen);

                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }
        }

        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    // Select-all works as a toggle. If every top-level region is already chosen,
                    // everything is cleared; otherwise every region and child is chosen. Children
                    // are not inspected when deciding which way to go.
                    boolean allChosen = true;
                    for (RegionEntity re : regionFilterList) {
                        if (!re.isChosen()) {
                            allChosen = false;
                            break;
                        }
                    }

                    for (RegionEntity re : regionFilterList) {
                        re.setChosen(!allChosen);
                        if (CollectionUtil.isNotEmpty(re.getRegionEntityList())) {
                            for (RegionEntity re_s : re.getRegionEntityList()) {
                                re_s.setChosen(!allChosen);
                            }
                        }
                    }
                    // Only the adapter behind the visible view is refreshed. The other one may be
                    // null or hold a stale list.
                    if (task_filter_area_recyclerview.getVisibility() == View.VISIBLE && areaSysAdapter != null)
                        areaSysAdapter.notifyDataSetChanged();
                    if (elv_area_sys.getVisibility() == View.VISIBLE && expandAdapter != null)
                        expandAdapter.notifyDataSetChanged();
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // The task list is reloaded before the area label is rebuilt. Both read the
                    // chosen flags held in regionFilterList.
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                refreshTaskNum();// 刷新顶部 工作区的
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean allChosen = true;
                    for (RegionEntity re : regionFilterList) {
                        if (!re.isChosen()) {
                            allChosen = false;
                            break;
                        }
                    }
                    // Only top-level flags are checked here, so "全部" is shown whenever every group
                    // is chosen.
                    if (allChosen) {
                        tv_filter_area.setText("全部");
                    } else {
                        boolean groupHasChosen = false;
                        boolean childHasChosen = false;
                        String firstGroupChosenName = "";
                        int chosenGroupCount = 0;
                        String firstChildChosenName = "";
                        int chosenChildCount = 0;
                        // Chosen groups take priority for the label. Children of an unchosen group
                        // are counted only until the first chosen group has been seen, and a group
                        // with at least one chosen child still adds to chosenGroupCount. Example:
                        // with B (one child chosen) followed by A (chosen), the count is 2, so the
                        // label reads "A等", or the first three characters of A's name followed by
                        // "...等" if the name is longer than three.
                        for (RegionEntity re : regionFilterList) {
                            if (re.isChosen()) {// 组被选择
                                groupHasChosen = true;
                                firstGroupChosenName = TextUtils.isEmpty(firstGroupChosenName) ? re.getName() : firstGroupChosenName;
                                chosenGroupCount++;
                            } else {
                                if (CollectionUtil.isNotEmpty(re.getRegionEntityList()) && !groupHasChosen) {
                                    boolean isExitsChild = false;
                                    for (RegionEntity re_s : re.getRegionEntityList()) {
                                        if (re_s.isChosen()) {
                                            isExitsChild = true;
                                            childHasChosen = true;
                                            firstChildChosenName = TextUtils.isEmpty(firstChildChosenName) ? re_s.getName() : firstChildChosenName;
                                            chosenChildCount++;
                                        }
                                    }
                                    if (isExitsChild)
                                        chosenGroupCount++;
                                }
                            }
                        }
                        if (groupHasChosen) {
                            if (chosenGroupCount > 1) {
                                firstGroupChosenName = firstGroupChosenName.length() > 3 ? firstGroupChosenName.substring(0, 3) + "..." : firstGroupChosenName;
                                firstGroupChosenName += "等";
                            }
                            tv_filter_area.setText(firstGroupChosenName);
                        } else if (childHasChosen) {
                            if (chosenChildCount > 1) {
                                firstChildChosenName = firstChildChosenName.length() > 3 ? firstChildChosenName.substring(0, 3) + "..." : firstChildChosenName;
                                firstChildChosenName += "等";
                            }
                            tv_filter_area.setText(firstChildChosenName);
                        } else {
                            tv_filter_area.setText("全部");
                        }
                    }
                }

                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a region needs both an online login and a live network connection. The
                // first check that fails shows its message and stops.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                // A granularity of 0 means the default of 3 levels; any other value is passed
                // unchanged. The result comes back to MainActivity with request code 223.
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);// 默认3 级
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A full-window popup anchored at the top-left. Being focusable lets it take back presses
        // and input, and ADJUST_RESIZE resizes it when the keyboard opens.
        areaPopupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }

    private Set<String> areaHasChecked = new android.support.v4.f.b<>();

    private void unregistBroadcast() {
        // Each receiver is cleared after unregistering, so a second call does nothing.
        // Unregistering the same receiver twice would throw IllegalArgumentException.
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (configTaskNewMsgReceiver != null) {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    @Override
    protected void addLayout() {
        // The UI is built and the receivers are registered only while rootView is null, which
        // means once until destroyLayout clears it. A view that was only hidden is made visible
        // again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        // The null check keeps a second 30-second chain from starting on repeated addLayout calls.
        // hiddenLayout and destroyLayout reset mRunnable, so showing the layout again starts a new
        // chain with a full delay.
        if (mRunnable == null) {
            mRunnable = new WorkAreaCheckTask();
            mHandler.postDelayed(mRunnable, 30 * 1000);// 30s 后开始工区自动检索
        }

    }

    @Override
    public void backBtnClick() {
        // In manage mode, back leaves manage mode instead of closing the layout. Otherwise any
        // open popup is closed first, and the layout itself is left only when none is showing.
        if (commomAdapter.isManager()) {
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
            // RecyclerView throws IllegalStateException if notified during a layout pass, so the
            // refresh is posted until the pass is over.
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else
                loadMoreAdapter.notifyDataSetChanged();
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
                areaPopupWindow.dismiss();
            } else {
                super.backBtnClick();
                destroyLayout();
                ((MainActivity) mContext).showDefaultLayers();
            }
        }
    }

    @Override
    public void destroyLayout() {
        // 卸载键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token so the keyboard closes whichever field holds focus.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        if (mFilterBean != null) {
            mFilterBean = null;
        }
        dczfFilterStr.clear();
        dczfFilterViews.clear();

        unregistBroadcast();
        presenter = null;
        commomAdapter = null;
        if (tubanMap != null) {
            tubanMap.clear();
        }
        if (regionEntityList != null) {
            regionEntityList.clear();
        }
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if (areaHasChecked != null) {
            areaHasChecked.clear();
        }
    }

    public String getBizId() {
        // Null when no task has been set.
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> regionEntityList = new ArrayList<>();
        if (chosenRegion != null) {
            // Side effect: chosenRegion is marked chosen. The returned list is new and holds at
            // most that one region, not the regionEntityList field.
            chosenRegion.setChosen(true);
            regionEntityList.add(chosenRegion);
        }
        return regionEntityList;
    }

    public List<RegionEntity> getRegionFilterList() {
        // Returns the live list. Changes made by the caller show up in the popup and in the
        // confirm label.
        return regionFilterList;
    }

    @Override
    public void hiddenLayout() {
        // 卸载键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }
}
