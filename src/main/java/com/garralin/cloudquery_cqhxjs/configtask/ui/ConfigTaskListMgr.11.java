package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskListMgr extends BaseLayout {

    private ConfigTaskListPresenter presenter;
    private ConfigTuBanListAdapter commomAdapter;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();// 图斑数据
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private FilterBean mFilterBean;// 筛选bean类
    private SwipeRefreshLayout swipeRefreshLayout;// 刷新
    private RelativeLayout view_task_tb_my;// 我的任务
    private RelativeLayout view_task_tb_all;// 全部
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();// 已加载的所有图斑，按f_id索引
    private GwEditText configTaskListEtKey;// 搜索
    private ConfigTaskInfo taskInfo;
    private TextView tv_sel_num;

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }

    class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }

    /**
     * Rebuilds the list view after a load; nomore true replaces the list, false appends to it.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> tuban3, boolean nomore) {
        // The "my" tab is selected only when the filter list contains that label.
        if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }

        if (nomore) {
            tuben.clear();
        }
        // Stops the refresh spinner whether or not data arrived.
        swipeRefreshLayout.setRefreshing(false);

        // A null or empty page leaves the list as is, or empty if it was just cleared.
        if (CollectionUtil.isNotEmpty(tuban3)) {
            tuben.addAll(tuban3);
            for (int i = 0; i < tuban3.size(); i++) {
                // Items without a non-empty f_id are shown but never enter tubanMap, so their
                // selection is not counted.
                String f_id = null;
                for (TaskField field : tuban3.get(i).getTaskFields()) {
                    if (field.f_fieldname.equals("f_id")) {
                        f_id = field.getValue() == null ? null : (String) field.getValue();
                        break;
                    }
                }
                // keep the selection state of a tuban that was already loaded
                if (!TextUtils.isEmpty(f_id)) {
                    // A reloaded tuban inherits the chosen state of its earlier copy, but a new
                    // copy that is already chosen is never unchosen.
                    if (tubanMap.containsKey(f_id)) {
                        ConfigTaskTuban tmp = tubanMap.get(f_id);
                        if (tmp != null && tmp.isChose()) {
                            tuban3.get(i).setChose(true);
                        }
                    }
                    // The new object replaces the old one so later selection changes on the
                    // displayed item are seen by the count.
                    tubanMap.put(f_id, tuban3.get(i));
                }
            }

        }

        commomAdapter.setDatas(tuben);
        loadMoreAdapter.a(true);
        loadMoreAdapter.notifyDataSetChanged();

        int itemSize = 0;
        for (String key : tubanMap.keySet()) {
            if (tubanMap.get(key).isChose()) {
                itemSize++;
            }
        }
        // Counts from tubanMap, so items loaded before a refresh still count if chosen, e.g. 3
        // chosen gives "已选择3项".
        tv_sel_num.setText("已选择" + String.valueOf(itemSize) + "项");
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideOverlay();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (presenter != null) {
            // Reloads with the current search text and filter.
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }
    }

    class BizIdRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            String mBizid = intent.getStringExtra("bizid");
            // Refreshes only for broadcasts about the task shown here.
            if (mBizid != null && taskInfo != null && taskInfo.f_bizid != null) {
                if (taskInfo.f_bizid.equals(mBizid)) {
                    refreshData();
                }
            }
        }
    }

    private Handler mHandler = new Handler();

    private class WorkAreaCheckTask implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();
            // Reschedules itself every 30 s until removed from mHandler.
            mHandler.postDelayed(this, 30000);
        }
    }
}
