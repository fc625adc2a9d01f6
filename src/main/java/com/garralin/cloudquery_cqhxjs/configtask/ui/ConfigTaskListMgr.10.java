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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Task feature list screen. It shows the plots of one config task, keeps each plot's selection by
 * its f_id value, and switches its layout by task type.
 */
public class ConfigTaskListMgr extends BaseLayout {

    private String XZQDM;
    private ConfigTaskListPresenter presenter;
    private ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();

    private LinearLayout configTaskListBottomAdd;
    private RelativeLayout view_task_tb_all, view_task_tb_my;
    private LinearLayout configTaskListManageUav;
    private RecyclerView configTaskListRecycler;
    private GwEditText configTaskListEtKey;
    private ImageView ivAllSelect;
    private TextView titleTv;
    private View view_work_area, view_mangage_tips;
    private TextView configTaskListBottomAddTv, configTaskListBottomUploadTv;
    private View config_new_msg_tv;
    private View ly_title_zjd_tdyt, ly_content_zjd_tdyt;
    private View ly_title_zjd_qlrlx, ly_content_zjd_qlrlx;
    private LinearLayout configTaskSortTime;
    private TextView tv_filter_area;
    private View view_filter_area_sys;


    private ProgressDialog mProgress;
    private ViewGroup rootView;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ConfigTuBanListAdapter commomAdapter;
    //key为图斑标识字段值，value为图斑信息
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private boolean bAreaSysFilter;
    private StringBuffer strErr;

    /**
     * Refreshes only while this layout is in the stack, so broadcasts sent after it is closed do
     * no work.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Posts itself again after each run, so it keeps repeating every 30 s until it is removed from
     * mHandler.
     */
    private class RecheckWorkAreaTask implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();
            //每30秒重新检测一次工作区
            mHandler.postDelayed(this, 30000L);
        }
    }


    /**
     * Binds the screen to one task and resets its filters. setData also calls this after a
     * database update, with the new task info and fields.
     */
    public void initData(ConfigTaskInfo ConfigTaskInfo, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = ConfigTaskInfo;
        this.taskFields = taskFields;
        ((MainActivity) mContext).syncTaskMessages(taskInfo.f_bizid);
        //全局文件管理
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        // A null filter is replaced by an empty FilterBean, so the presenter never receives null.
        if (filterBean == null)
            mFilterBean = new FilterBean();
        else
            mFilterBean = filterBean;

        Log.i("yk--->", "开始1" + System.currentTimeMillis());
        titleTv.setText(ConfigTaskInfo.f_bizname);
        initRecycler();
        // The presenter is built only once. setData sets it to null after a database update so
        // that it is rebuilt here on the new .db file.
        if (null == presenter) {
            presenter = new ConfigTaskListPresenter(this, ConfigTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskInfo.f_tablename + ".db", taskInfo.f_tablename, taskFields);
        }

        //检测区域过滤字段
        regionFilterList.clear();
        // Region filtering uses f_xzqdm unless the task defines the field f_xzqdmsys. In that case
        // the per-city filter is on, and the button shown below starts at "全部".
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        for (TaskField f : taskFields) {
            if ("f_xzqdmsys".equals(f.f_fieldname)) {
                bAreaSysFilter = true;//分市过滤
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        refreshTaskGdzldjCjsj();
        refreshTaskGdzldjState();

        Log.i("yk--->", "开始2" + System.currentTimeMillis());
        //根据上报位置检测上报的工作区
        checkWorkAreaByLocation(true);

        Log.i("yk--->", "开始22" + System.currentTimeMillis());
        //所有任务
        view_task_tb_all.setVisibility(View.VISIBLE);
        //区划管理员
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        Log.i("yk--->", "开始3" + System.currentTimeMillis());
        //计算地块数量
        refreshTaskNum();

        Log.i("yk--->", "开始4" + System.currentTimeMillis());
        //检查新消息状态
        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(ConfigTaskInfo.f_bizid);
        // With no lower config record, the new-message badge keeps its current visibility.
        if (null != info) {
            if (info.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        //允许新增，加按钮
        if (taskInfo.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        if ("zjd".equals(taskInfo.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");

            //突出土地用途
            ly_title_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
            //权利人类型
            ly_title_zjd_qlrlx.setVisibility(View.VISIBLE);
            ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);

        } else {
            if (taskInfo.isGdzldj()) {
                configTaskListBottomAddTv.setText("新增调查样点");
                configTaskListManageUav.setVisibility(View.GONE);
            } else {
                configTaskListBottomAddTv.setText("新增地块");
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
            configTaskListBottomUploadTv.setText("成果提交");

            //突出土地用途
            ly_title_zjd_tdyt.setVisibility(View.GONE);
            ly_content_zjd_tdyt.setVisibility(View.GONE);
            //权利人类型
            ly_title_zjd_qlrlx.setVisibility(View.GONE);
            ly_content_zjd_qlrlx.setVisibility(View.GONE);
        }

        Log.i("yk--->", "开始5" + System.currentTimeMillis());
        //分市按钮
        if (bAreaSysFilter) {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        } else {
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }
        refreshGuangxiData();
        refreshTaskZjdYwbh();
    }
    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Appends one page of plots. Each plot that has an f_id keeps a selection made on an earlier
     * copy with the same f_id. In manager mode with select-all on, new pages arrive already
     * selected.
     */
    public void onLoadMoreResult(final boolean isHasMoreData, List<ConfigTaskTuban> tubans) {
        if (CollectionUtil.isNotEmpty(tubans)) {
            // Every plot goes into the list, including those without an f_id. Only plots with an
            // f_id are tracked in tubanMap.
            tuben.addAll(tubans);
            for (int i = 0; i < tubans.size(); i++) {
                //从每个图斑中拿到f_id的字段值
                List<TaskField> taskFields = tubans.get(i).getTaskFields();
                String f_id = null;
                for (TaskField field : taskFields) {

                    if (field.f_fieldname.equals("f_id")) {
                        // The f_id value is read as a String. A null value leaves f_id null, and
                        // that plot is then skipped below.
                        f_id = field.getValue() == null ? null : (String) field.getValue();
                        break;
                    }
                }
                if (TextUtils.isEmpty(f_id)) continue;
                // Only a selected earlier copy passes its state on. An unselected one never clears
                // a selection.
                if (tubanMap.containsKey(f_id)) {
                    ConfigTaskTuban t = tubanMap.get(f_id);
                    if (t != null && t.isChose()) {
                        tubans.get(i).setChose(true);
                    }
                }
                //全选
                if (commomAdapter.isManager() && ivAllSelect.isSelected()) {
                    tubans.get(i).setChose(true);
                }
                // A later plot with the same f_id replaces the map entry, so the map holds the
                // newest instance.
                tubanMap.put(f_id, tubans.get(i));
            }
        }
        // RecyclerView throws if it is notified while it computes layout, so the update is posted
        // to run after the current pass.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.a();
                    loadMoreAdapter.a(isHasMoreData);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.a();
            loadMoreAdapter.a(isHasMoreData);
        }
    }

    /**
     * Called when the online claim finishes. It returns to the UI thread to dismiss the progress
     * dialog, clear all selections, and leave manage mode.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                //刷新地块数量
                refreshTaskNum();
                // Map values are never null, because onLoadMoreResult only stores plots it has
                // already read.
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban t = tubanMap.get(key);
                    if (t.isChose()) {
                        t.setChose(false);
                    }
                }
                // Clears the list as well. Plots without an f_id, and older instances replaced in
                // the map, are only in the list.
                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose()) {
                        tuben.get(i).setChose(false);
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
    }

    /**
     * Rechecks the work area and counts, then reloads the list through the presenter with the
     * current keyword and filter.
     */
    public void refreshData() {
        //根据上报位置检测上报的工作区
        checkWorkAreaByLocation(false);
        //检测图斑数量
        refreshTaskNum();
        loadMoreAdapter.a(true);

        //刷新列表数据
        if (configTaskListEtKey == null) {
            // Without a search box the list reloads with a null keyword. Without a presenter no
            // reload happens.
            if (null != presenter)
                presenter.initDatas(null, mFilterBean);
        } else {
            if (null != presenter)
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }

        //检查新消息状态
        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (null != info) {
            if (info.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 申请作业区，必须是在线登录
     */
    public void registZyq(String zyq) {
        // Requesting a work area needs both an online login and a live network. Either one missing
        // ends the call with a toast.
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
            mProgress.setTitle("正在申请");
            mProgress.show();
            // The request runs on the calling thread while the dialog is shown. Any error text in
            // strErr is appended to both result messages.
            final boolean success = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, zyq, strErr);
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                        // The dialog reference is dropped after dismissal, so the next request
                        // creates a new one.
                        mProgress = null;
                    }
                    if (success) {
                        ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());
                    }
                }
            });
        }
    }

    /**
     * When online, this checks the server's database version for the task and updates the local
     * .db before calling initData. Offline, it calls initData straight away. Every path ends in
     * initData on the UI thread.
     */
    public void setData(final ConfigTaskInfo ConfigTaskInfo, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = ConfigTaskInfo;
        this.taskFields = taskFields;
        this.mFilterBean = filterBean;
        //全局文件管理
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {

                @Override
                public void run() {
                    // 从服务器上获取版本号
                    StringBuffer dbUrl = new StringBuffer();
                    StringBuffer buildVersion = new StringBuffer();
                    boolean success = mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid, dbUrl, buildVersion, strErr);
                    // An update happens only when the server version is strictly higher. A version
                    // that cannot be parsed counts as 0, which never triggers one.
                    if (success && taskInfo.f_tableversion < StringUtil.getInt(buildVersion.toString(), 0)) {
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });
                        String url = dbUrl.toString();

                        File temp = null;
                        String tempDir = SurveyApp.TEMP_PATH;
                        if (!TextUtils.isEmpty(url)) {
                            String fileName = null;
                            // The file name is the text after the last separator. If there is
                            // none, or it is empty, nothing is downloaded and the old task info is
                            // shown.
                            int index = url.lastIndexOf(File.separator);
                            if (index != -1) {
                                fileName = url.substring(index + File.separator.length());
                            }
                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(tempDir);
                                temp = new File(tempDir, fileName);
                                // Any earlier download of the same name is removed so that it is
                                // not mixed with the new file.
                                if (temp.exists()) {
                                    temp.delete();
                                }
                                // 从url获取OBS流url
                                String obsUrl = mApp.getSurveyLogic().getObsUrl(url, strErr);
                                // Without an OBS stream URL, the download uses the original URL.
                                if (TextUtils.isEmpty(obsUrl)) {
                                    obsUrl = url;
                                }
                                if (mApp.getSurveyLogic().downloadSamllFile(temp, strErr, obsUrl)) {
                                    // 解析下载的文件
                                    try {
                                        ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false, taskInfo.f_mode, 0, temp.getAbsolutePath());
                                        String dbFilePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                                        final Map<ConfigTaskInfo, List<TaskField>> result = ParserConfigTaskManager.getInstance().getConfigInfos(dbFilePath);
                                        // If the parsed database yields no task, the old info and
                                        // fields are shown again.
                                        if (result == null || result.size() == 0) {
                                            ThreadUtil.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // 如果更新失败，则显示旧的配置任务界面
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        // Forces initData to build a new presenter on the replaced
                                        // database file.
                                        presenter = null;
                                        // Only the first task in the parsed result is used. The
                                        // loop always stops after one entry.
                                        for (Iterator iterator = result.keySet().iterator(); iterator.hasNext(); ) {
                                            final ConfigTaskInfo mInfo = (ConfigTaskInfo) iterator.next();
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbFilePath, taskInfo.f_tablename, result.get(mInfo));
                                            ThreadUtil.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(mInfo, result.get(mInfo), mFilterBean);
                                                }
                                            });
                                            break;
                                        }
                                        // Tells other screens the task changed. This is sent only
                                        // after a successful update.
                                        mContext.sendBroadcast(new Intent("task.change"));
                                        return;
                                    } catch (final Exception e) {
                                        ThreadUtil.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // 如果更新失败，则显示旧的配置任务界面
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when there is no newer version, the lookup fails, or the URL or
                    // download is unusable. The old task info is shown.
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            initData(taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                        }

                    });
                }
            });
        } else {
            initData(taskInfo, taskFields, mFilterBean);
        }
    }

}
