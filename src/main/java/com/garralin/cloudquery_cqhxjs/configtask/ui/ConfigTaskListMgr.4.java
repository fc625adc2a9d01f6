package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskListMgr extends BaseLayout {

    private RecyclerView configTaskListRecycler;
    private ConfigTuBanListAdapter commomAdapter;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private com.wenld.multitypeadapter.a_2 areaFilterAdapter;

    private ConfigTaskListPresenter presenter;

    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private GwEditText configTaskListEtKey;
    private ConfigTaskInfo taskInfo;
    private ImageView ivAllSelect;
    private View view_search;
    private View view_mangage_tips;
    private View view_work_area;
    private TextView tv_sel_num;
    private ViewGroup rootView;

    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private FilterBean mFilterBean;


    private void initLocalRegionEntityList() {
        // Clears the old regions and refreshes the filter adapter first, so stale areas are not
        // shown while the offline work area reloads.
        if (CollectionUtil.isNotEmpty(regionEntityList))
            regionEntityList.clear();
        if (this.areaFilterAdapter != null)
            areaFilterAdapter.notifyDataSetChanged();
        getOfflineWorkArea();
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        if (presenter != null)
            presenter.initDatas(null, mFilterBean);
    }

    private void initOnlineRegionEntityList() {

        // Only checks the server when logged in online and a network is connected; otherwise the
        // offline work areas stay in use.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb = new StringBuffer();
                    List<RegionEntity> list = new ArrayList<>();
                    // sb collects the error text. On failure nothing changes and the local work
                    // areas stay as they are.
                    boolean success = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, list, sb);
                    if (success) {
                        List<String> taskArea = getStrngListFromRegionList(list);
                        List<String> localArea = getStrngListFromRegionList(workAreaList);

                        boolean needRefresh = false;

                        //判断任务作业区和本地缓存是否一致
                        if (taskArea.size() != localArea.size())
                            needRefresh = true;
                        else {
                            outer:
                            for (String area : taskArea) {
                                boolean flag = false;
                                for (String area2 : localArea) {
                                    if (area.equals(area2)) {
                                        flag = true;
                                        break;
                                    }
                                }
                                //内循环没找到相同的区划
                                if (!flag) {
                                    //跳出外循环
                                    needRefresh = true;
                                    break outer;
                                }
                            }
                        }

                        //刷新本地任务作业区
                        if (needRefresh) {
                            // workAreaList is replaced here on the worker thread. The region and
                            // list reload is then posted to the UI thread.
                            workAreaList.clear();
                            workAreaList.addAll(list);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRegoinData()) {
                                        refreshChosenRegion();
                                    }
                                    if (presenter != null)
                                        presenter.initDatas(null, mFilterBean);
                                }
                            });
                        }
                    }
                }
            });
        }


    }

    private void initRecycler() {

        // The adapter is built only once. A remark of "zjd" selects item type 1, "dcwy" selects
        // type 2, and anything else, including a null taskInfo, selects type 0.
        if (commomAdapter == null) {
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark))
                commomAdapter = new ConfigTuBanListAdapter(1, taskInfo);
            else if (taskInfo != null && "dcwy".equals(taskInfo.f_remark))
                commomAdapter = new ConfigTuBanListAdapter(2, taskInfo);
            else
                commomAdapter = new ConfigTuBanListAdapter(0, taskInfo);

            // The RecyclerView is given this wrapper, so change notifications go through
            // loadMoreAdapter rather than commomAdapter.
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commomAdapter);
            commomAdapter.setDatas(tuben);

            commomAdapter.setOnItemClickListener(new ConfigTuBanListAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(final ConfigTaskTuban a, final int b) {

                    boolean canDel = true;
                    for (TaskField f : a.getTaskFields()) {
                        // Any field f_ismycreate with value 0 marks a system-issued tuban and
                        // blocks deletion. The value is cast straight to int, so it must hold an
                        // Integer.
                        if (f.f_fieldname.equals("f_ismycreate") && (int) f.getValue() == 0) {
                            canDel = false;
                        }
                    }

                    if (!canDel) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }

                    showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            StringBuffer error = new StringBuffer();
                            if (!presenter.deleteConfigTaskTuban(a, error)) {
                                ToastUtil.showMsg(mContext, error.toString());
                            } else {
                                // Removes by the position reported with the click, after the
                                // presenter has deleted the record. The wrapper adapter is then
                                // told the whole data set changed, and the task count is
                                // refreshed.
                                tuben.remove(b);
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
                public void onItemClick(ConfigTaskTuban tuban, int position) {
                    // In manage mode a tap only toggles selection and never opens the detail page.
                    if (commomAdapter.isManager())
                        return;

                    String featureId = null;
                    for (TaskField f : tuban.getTaskFields()) {
                        if (f.f_fieldname.equals("f_id")) {
                            featureId = (String) f.getValue();
                            break;
                        }
                    }

                    // Without an f_id value there is no folder to cache media in, so the detail
                    // page is not opened.
                    if (featureId == null) {
                        ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        return;
                    }

                    // Per-tuban media folder, e.g. CONFIG_TASK_PATH/<f_bizid>/<f_id>. It is
                    // created if missing and set as the audio cache directory before the detail
                    // page opens.
                    File newCacheDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File imgFile = new File(newCacheDir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + featureId);
                    if (!imgFile.exists())
                        imgFile.mkdirs();
                    AudioPathUtil.setCachedDir(imgFile.getAbsolutePath());

                    hiddenLayout();
                    // The detail layout is chosen by the task's isUseNewDetail flag.
                    if (taskInfo.isUseNewDetail())
                        mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, false, false);
                    else
                        mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, false, false);

                }

                @Override
                public void onSelectClick(ConfigTaskTuban tuban, final int a) {
                    int num = 0;
                    //刷新数据
                    (tuben.get(a)).setChose(!(tuben.get(a)).isChose());
                    if (!(tuben.get(a)).isChose()) {
                        ivAllSelect.setSelected(false);
                    }
                    // The selected count comes from tubanMap, not from tuben. It only matches what
                    // is on screen while both hold the same tuban objects.
                    for (String key : tubanMap.keySet()) {
                        if ((tubanMap.get(key)).isChose())
                            ++num;
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(num) + "项");
                    // Notifying a RecyclerView adapter while it is computing layout throws
                    // IllegalStateException, so the change is posted to run after the current
                    // layout pass.
                    if (configTaskListRecycler.isComputingLayout())
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(a);
                            }
                        });
                    else
                        loadMoreAdapter.notifyItemChanged(a);
                }

                @Override
                public void onShareClick(ConfigTaskTuban tuban, int position) {
                    showSharePopupWindow(rootView, tuban);
                }

                @Override
                public void onSwipedExpand() {
                    // Manage mode is refused while the search bar is visible.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }
                    int num = 0;
                    for (String key : tubanMap.keySet()) {
                        if ((tubanMap.get(key)).isChose())
                            ++num;
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(num) + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);
                    if (configTaskListRecycler.isComputingLayout())
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    else
                        loadMoreAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSwipedClose() {
                    //do nothing
                }
            });

            loadMoreAdapter.a(R.layout.item_loading);
            loadMoreAdapter.a(true);
            loadMoreAdapter
                    .a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                        @Override
                        public void a() {
                            // Loading more reuses the current search text and filter so appended
                            // pages match what is already listed.
                            presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben, mFilterBean);
                        }
                    });
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }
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

    class BizIdRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizId = intent.getStringExtra("bizid");
                // Refreshes only when the broadcast bizid equals the current task's f_bizid; a
                // missing extra or task is ignored.
                if (bizId != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizId))
                    refreshData();
            }
        }

    }

    private class WorkAreaCheckTask implements Runnable{
        @Override
        public void run() {
            recheckWorkArea();
            // Reschedules itself, so the work area is rechecked every 30 seconds until this
            // runnable is removed from mHandler.
            mHandler.postDelayed(this, 30 * 1000);
        }
    }
}
