package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskAutoListMgr extends BaseLayout {


    private ConfigTaskInfo taskInfo;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private FilterBean mFilterBean;
    private List<TaskField> taskFields;
    private GwEditText configTaskListEtKey;
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ConfigTaskAutoListPresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConfigTuBanAutoListAdapter commomAdapter;
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    //按f_id保存的图斑
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    public void setData(ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroupInfos,
                        List<TaskGroupInfo> searchGroupInfos,
                        List<TaskGroupInfo> filterGroupInfos,
                        List<TaskField> taskFields,
                        FilterBean filterBean){
        this.taskInfo = taskInfo;
        this.listGroupInfos=listGroupInfos;
        this.searchGroupInfos=searchGroupInfos;
        this.filterGroupInfos=filterGroupInfos;
        this.taskFields = taskFields;
        mFilterBean = filterBean;

        //初始化枚举库
        EnumDataManager.init(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");

        //在线时检测数据库版本，有新版本则下载更新

        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            // One progress dialog is created lazily and reused on later calls.
            if(mProgress == null){
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();

            // Version check, download and parsing run off the UI thread; every progress-dialog
            // change and initData call is posted back with runOnUiThread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean noDbUpdate = false;
                    StringBuffer strFileUrl = new StringBuffer();
                    StringBuffer version = new StringBuffer();
                    //检测是否数据库需要更新
                    if(mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid,strFileUrl,version,strErr)){
                        // A missing or non-numeric version parses as 0, so no download happens and
                        // the list opens with the data passed in.
                        if(taskInfo.f_tableversion < StringUtil.getInt(version.toString(),0)){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.setTitle("正在更新数据库");
                                    }
                                }
                            });
                            String url = strFileUrl.toString();
                            String fileDir = SurveyApp.TEMP_PATH;
                            String fileName = null;
                            if(!TextUtils.isEmpty(url)){
                                // The file name is whatever follows the last separator in the URL.
                                // If there is no separator, or nothing after it, the download is
                                // skipped.
                                int index = url.lastIndexOf(File.separator);
                                if(index!=-1){
                                    fileName = url.substring(index + File.separator.length());
                                }
                                if(!TextUtils.isEmpty(fileName)){
                                    FileUtil.mkDirs(fileDir);
                                    File fileObj = new File(fileDir,fileName);
                                    // Removes any earlier download of the same name so the new
                                    // archive does not land on top of an old file.
                                    if(fileObj.exists()){
                                        fileObj.delete();
                                    }
                                    //下载文件
                                    String obsurl = mApp.getSurveyLogic().getObsUrl(url, strErr);
                                    // Falls back to the plain URL when no OBS address comes back.
                                    if (TextUtils.isEmpty(obsurl)) obsurl = url;
                                    if(mApp.getSurveyLogic().downloadSamllFile(fileObj,strErr,obsurl)){
                                        try {
                                            //解析数据压缩包
                                            all: {
                                                ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false,taskInfo.f_mode,0, fileObj.getAbsolutePath());
                                                // Where the parsed database is expected, e.g.
                                                // f_tablename "T1" gives CONFIG_TASK_PATH/T1.db.
                                                String outPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                                                Map<ConfigTaskInfo, List<TaskField>> taskMap = ParserConfigTaskManager.getInstance().getConfigInfos(outPath);
                                                if (taskMap != null && taskMap.size() != 0) {
                                                    ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(outPath);
                                                    List<TaskGroupInfo> groupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                                    List<TaskGroupInfo> filterInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                                    List<TaskGroupInfo> sechInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                                    // Cleared before the new database is loaded;
                                                    // showLayoutFromStack skips initDatas while it is
                                                    // null.
                                                    presenter = null;
                                                    Set<ConfigTaskInfo> keySet = taskMap.keySet();
                                                    // Only the first task in the map is used. The break
                                                    // after posting initData ends the loop.
                                                    for (final ConfigTaskInfo cKey : keySet) {
                                                        //保存库表数据与字段
                                                        List<TaskField> fieldInfos = taskMap.get(cKey);
                                                        // The data manager for the new database is
                                                        // registered before initData is posted, so the list
                                                        // reads from the updated file.
                                                        ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, outPath, taskInfo.f_tablename, fieldInfos);
                                                        ThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if(mProgress != null && mProgress.isShowing()){
                                                                    mProgress.dismiss();
                                                                }
                                                                initData(cKey, groupInfos,sechInfos,filterInfos,taskMap.get(cKey),mFilterBean);
                                                            }
                                                        });
                                                        break;
                                                    }
                                                    // Sent from this worker thread, so it can arrive
                                                    // before the posted initData has run.
                                                    mContext.sendBroadcast(new Intent("task.change"));
                                                } else {
                                                    break all;
                                                }
                                                // Reached only after the new database was parsed and
                                                // initData was posted; then the fallback below is
                                                // skipped.
                                                noDbUpdate = true;
                                            }
                                        } catch (Exception e) {
                                            // A parse failure is recorded in strErr, and the list
                                            // falls back to the data passed in.
                                            e.printStackTrace();
                                            strErr.append(e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Covers every path without a successful update: offline checks that failed,
                    // no newer version, a bad URL, a failed download, or an empty parse result.
                    if(!noDbUpdate){
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgress != null && mProgress.isShowing()){
                                    mProgress.dismiss();
                                }
                                initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields,mFilterBean);
                            }
                        });
                    }
                }
            });
        }else{
            // Offline, or with no network, the list is built at once on the calling thread with
            // the passed data.
            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields,mFilterBean);
        }
    }
    /**
     * Errors are shown as a toast, but the list and selection count are still refreshed.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> data, boolean resetData,StringBuffer strErr) {
        if (strErr.length()>0){
            ToastUtil.showMsg(mContext,"数据获取失败！"+strErr.toString());
        }

        // The "my" tab is selected only when the active filters contain the "my" filter string.
        // Otherwise "all" is selected.
        if (mFilterBean!=null&&mFilterBean.getFilters()!=null&&mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }
        // Only the visible list is cleared. tubanMap keeps every row loaded so far, so selections
        // survive refreshes and paging.
        if (resetData) {
            tuben.clear();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (CollectionUtil.isNotEmpty(data)) {
            tuben.addAll(data);
            //放入map中计算已选择图斑数量
            for (int i=0;i<data.size();i++){
                String id=null;
                for(TaskField field : data.get(i).getTaskFields()){
                    // Rows without an f_id field, or with a null or empty value, are shown but
                    // never tracked in the map.
                    if (field.f_fieldname.equals("f_id")){
                        id=field.getValue()==null?null:(String)field.getValue();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(id)){
                    // A row reloaded with a known f_id takes over the chosen state of its earlier
                    // copy. It then replaces that copy in the map.
                    if (tubanMap.containsKey(id)){
                        ConfigTaskTuban tubm = tubanMap.get(id);
                        if (tubm!=null&&tubm.isChose()){
                            data.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(id,data.get(i));
                }
            }
        }

        commomAdapter.setDatas(tuben);
        loadMoreAdapter.a(true);
        loadMoreAdapter.notifyDataSetChanged();
        // The count covers every tracked f_id, including rows cleared from the current list.
        int total = 0;
        for (String key : tubanMap.keySet()) {
            ConfigTaskTuban configTaskTuban = tubanMap.get(key);
            if (configTaskTuban.isChose()) {
                total++;
            }
        }
        tv_sel_num.setText("已选择" + total + "项");
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideOverlay();
    }

    @Override
    public void showLayoutFromStack() {
        // Reloads with the current search text and filter when this layout comes back from the
        // stack.
        addLayout();
        if(presenter != null){
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }
    }

    public void unSubDialog(){
        int unSubSize = presenter.getTubanUnSubSize();
        // The warning appears only once 10 or more tubans are still unsubmitted.
        if(unSubSize >= 10){
            final TwoButtonDialog dialog = new TwoButtonDialog(mContext,"提示",
                    "未提交图斑已达到10个，请及时提交数据,\n避免丢失！");
            dialog.show();
            WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
            //对话框宽度设为屏幕宽度
            lps.width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
            dialog.getWindow().setAttributes(lps);
            dialog.setLeftButtonText("");
            dialog.setRightButtonText("知道了");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {

                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                }
            });
        }
    }



    class DataRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored unless this layout is on the stack.
            if(isLayoutInStack()){
                refreshData();
            }
        }

    }


    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isLayoutInStack()){
                refreshData();
            }
        }

    }

    class BizIdChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isLayoutInStack()){
                String bizId = intent.getStringExtra("bizid");
                // Refreshes only for a broadcast carrying the same bizid as the current task.
                if(bizId != null && taskInfo != null && taskInfo.f_bizid!=null && taskInfo.f_bizid.equals(bizId)){
                    refreshData();
                }
            }
        }

    }

    private Handler mHandler = new Handler();
    private ProgressDialog mProgress;
    private TextView tv_sel_num;
    private StringBuffer strErr;


    //定期检测工作区变化情况
    private class WorkAreaRecheckTask implements Runnable{
        /**
         * Each run posts itself again 30000 ms later on mHandler, so the check repeats every 30
         * seconds after the first post.
         */
        @Override
        public void run() {
            // 工作区重检查
            recheckWorkArea();

            //每30秒检测一次
            mHandler.postDelayed(this, 30000L);
        }

    }
}
