package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表
 *
 */

public class ConfigTaskListMgr extends BaseLayout{
    private ConfigTaskListPresenter presenter;//任务的presenter
    private SortType timeSortType = SortType.Desc;//时间排序
    private RelativeLayout view_task_tb_all;
    private com.wenld.multitypeadapter.a_2 areaFilterAdapter;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * Created with no looper argument, so posts run on the thread that built this layout.
     */
    private Handler mHandler = new Handler();
    private RecyclerView recycler_filter_area1;
    /**
     * The third-level region picked in the popup, also persisted per user and task.
     */
    private RegionEntity   chosenRegion;

    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListManageReceive;
    private ImageView ivAllSelect;
    private View viewAllSelect;
    private com.wenld.multitypeadapter.a_2 adapter;
    private GwEditText configTaskListEtKey;
    private ConfigTaskInfo taskInfo;
    private ImageView iv_chosen_area;
    private TextView tv_chosen_area;
    private PopupWindow popupWindow;
    private ProgressDialog mProgress;
    private FilterBean mFilterBean;

    private TextView titleTv;
    private View view_title_right;
    private ImageView configTaskSortTimeIv;
    private TextView tv_task_tb_all;
    private TextView tv_task_tb_my;

    private View view_filter_area_sys;
    private TextView tv_filter_area;
    /**
     * True only when taskFields contains f_xzqdmsys. It controls the system area filter row.
     */
    private boolean bAreaSysFilter;
    private List<TaskField> taskFields;
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Collects error text from presenter calls, including calls made on worker threads.
     */
    private StringBuffer strErr;


    //刷新广播的接收者
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the layout is not in the stack.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    //刷新广播的接收者
    class BizIdRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                // Only a broadcast carrying the bizid of the open task triggers a refresh. A
                // missing extra, no task or a null task bizid are all ignored.
                if (bizid != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)) {
                    refreshData();
                }
            }
        }
    }

    private class WorkAreaCheckTask implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            // Reschedules itself every 30 000 ms on mHandler. It keeps running until it is removed
            // from mHandler's callbacks.
            mHandler.postDelayed(this, 1000*30);
        }
    }

    /**
     * Two fixed bizids get f_xzqdmsys added to the table when it is missing. For every other task,
     * codes are only filled in when the field already exists. taskFields and taskInfo must be
     * non-null.
     */
    private void refreshGuangxiData() {
        boolean bFoundXzqdmSys = false;
        for (TaskField temp : taskFields) {
            if ("f_xzqdmsys".equals(temp.f_fieldname)) {
                bFoundXzqdmSys = true;
                break;
            }
        }
        if("da876561-3b50-4b54-a03c-0df50b3806a2".equals(taskInfo.f_bizid)||"2e05b4dd-457a-44d0-ac86-d390bd2f8319".equals(taskInfo.f_bizid)) {
            if (presenter != null) {
                if (!bFoundXzqdmSys) {
                    // 字段升级插入
                    if (mProgress == null) {
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    mProgress.setTitle("正在升级处理数据，请稍候");
                    mProgress.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // The table change runs off the UI thread behind the progress dialog.
                            // Only on success is the new field appended to taskFields, so the UI
                            // step below finds it and turns on the area filter.
                            if (presenter.alterFieldXzqdmsys(strErr)) {

                                TaskField taskField = new TaskField();
                                taskField.f_tablename = taskInfo.f_tablename;
                                taskField.f_fieldname = "f_xzqdmsys";
                                taskField.f_alias = "行政区代码-系统用";
                                taskField.f_fieldtype = "NVARCHAR";
                                taskField.f_length = 20;
                                taskField.f_precision = "";
                                taskField.f_nullable = 0;
                                taskField.f_order = "18";
                                taskField.f_isbase = 0;
                                taskField.f_isoutwork = 0;
                                taskField.f_isedit = 0;
                                taskField.f_metadata = "";
                                taskFields.add(taskField);

                                // The dialog and views are touched only on the UI thread.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                            // Nulling the dialog makes the next upgrade create a
                                            // new one.
                                            mProgress = null;
                                        }
                                        // 重新生成图斑列表
                                        presenter.initDatas(null, mFilterBean);
                                        // The region filter restarts from an empty selection,
                                        // showing "全部".
                                        regionFilterList.clear();
                                        bAreaSysFilter = false;
                                        for (TaskField temp : taskFields) {
                                            if ("f_xzqdmsys".equals(temp.f_fieldname)) {
                                                bAreaSysFilter = true;
                                                break;
                                            }
                                        }
                                        if (bAreaSysFilter) {
                                            view_filter_area_sys.setVisibility(View.VISIBLE);
                                            tv_filter_area.setText("全部");
                                            getSysFilterAreaData();
                                        } else {
                                            view_filter_area_sys.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });

                                // 已经升级了，除去已经同步的图斑数据，其它计算一次区域代码并保存进去
                                refreshLocalXzqsmsys();
                            } else {
                                // On failure, only the dialog is closed. The field list is
                                // unchanged and the area filter is not shown.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                            mProgress = null;
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // 已经升级过的直接更新数据
                    if (presenter.updateXzqdmsysByTbbh(strErr)) {
                        presenter.initDatas(null, mFilterBean);
                    }
                    refreshLocalXzqsmsys();
                }
            }
        } else {
            // 别的任务，判断一次，需不需要将行政区代码补齐并保存
            if (bFoundXzqdmSys) {
                refreshLocalXzqsmsys();
            }
        }
    }

    /**
     * Runs on a worker thread. For each locally created tuban whose f_xzqdmsys is not exactly 12
     * digits, it takes the centre of f_shape, looks up the village code there, and saves it by
     * f_id. For example, null, "5001" (4 characters) or a 12-character code with letters are all
     * recomputed.
     */
    private void refreshLocalXzqsmsys() {
        // 除去已经同步的图斑数据，其它计算一次区域代码并保存进去
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> taskList = presenter.getLocalCreateTuban(strErr);

                if (CollectionUtil.isNotEmpty(taskList)) {
                    String shapeFiledName = "f_shape";
                    String idFiledName = "f_id";
                    String xzqdmsysFiledName = "f_xzqdmsys";
                    for (ConfigTaskTuban task : taskList) {
                        String shape = null;
                        String id = null;
                        String xzqdmsys = null;
                        // Counts matches of f_shape, f_id and f_xzqdmsys so the field scan stops
                        // once all three are found. A field name that appears twice is counted
                        // twice.
                        int icount = 0;
                        for (TaskField temp : task.getTaskFields()) {
                            // f_fieldname must not be null here, since equals is called on it.
                            if (temp.f_fieldname.equals(shapeFiledName)) {
                                // Field values are cast to String, so a non-String value throws
                                // ClassCastException.
                                shape = temp.getValue() == null ? null : (String)temp.getValue();
                                ++icount;
                            } else if (temp.f_fieldname.equals(idFiledName)) {
                                id = temp.getValue() == null ? null : (String) temp.getValue();
                                ++icount;
                            } else if (temp.f_fieldname.equals(xzqdmsysFiledName)){
                                xzqdmsys = temp.getValue() == null ? null : (String) temp.getValue();
                                ++icount;
                            }
                            if (icount == 3) {
                                break;
                            }
                        }
                        if (xzqdmsys == null || xzqdmsys.length() != 12 || !StringUtil.isNumeric(xzqdmsys)) {
                            // A tuban with no shape or no id is left unchanged.
                            if (!TextUtils.isEmpty(shape) && !TextUtils.isEmpty(id)) {
                                GeoPoint centerPoint = MapUtil.getCenterPoint(shape);
                                if (centerPoint != null) {
                                    MapPos pos = PubDef.GeoPointToMapPos84(centerPoint);
                                    StringBuffer buff = new StringBuffer();
                                    if (mApp.getSurveyLogic().getVillageCode(buff,
                                            pos.getX(),
                                            pos.getY(),
                                            strErr)) {
                                        // An empty village code is never written, so the record is
                                        // recomputed on the next run.
                                        if (buff.length() > 0) {
                                            presenter.updateXzqdmsys(id, buff.toString(), strErr);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void refreshManageView(boolean isManage) {
        if(isManage){
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            // The receive action appears only for mode 2 tasks while the "all" tab is selected.
            if(taskInfo.f_mode==2&&view_task_tb_all.isSelected()) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            // Entering manage mode always starts with nothing selected.
            ivAllSelect.setSelected(false);
            viewAllSelect.setVisibility(View.GONE);
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
            viewAllSelect.setVisibility(View.GONE);
        }
    }

    private void refreshTaskGdzldjCjsj(){
        if(taskInfo.isGdzldj()){
            if(presenter != null){
                presenter.updateGdzldjCjsj(strErr);
            }
        }
    }

    private void refreshTaskGdzldjState() {
        if(taskInfo.isGdzldj()){
            if(presenter != null){
                presenter.updateGdzldjState(strErr);
            }
        }
    }

    private void refreshTaskZjdYwbh() {
        if("zjd".equals(taskInfo.f_remark)){
            if(presenter != null){
                presenter.updateZjdYwbhByFid(strErr);
            }
        }
    }

    private void refreshTaskNum(){
        if (presenter != null) {
            // Counts are limited to the chosen region when it has a code. Otherwise the totals are
            // shown.
            if(chosenRegion!=null&&!TextUtils.isEmpty(chosenRegion.getCode())){
                tv_task_tb_all.setText("全部("+presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList)+")");
                tv_task_tb_my.setText("我的("+presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList)+")");
            } else {
                tv_task_tb_all.setText("全部("+presenter.getTubanSize()+")");
                tv_task_tb_my.setText("我的("+presenter.getMyTubanSize()+")");
            }
        }
    }

    private void refreshTimeSortView(){
        if (timeSortType == SortType.Desc){
            configTaskSortTimeIv.setImageResource(R.mipmap.drop);
        }else if (timeSortType == SortType.Asc){
            configTaskSortTimeIv.setImageResource(R.mipmap.rise);
        }else{
            // Any sort type other than Desc or Asc shows the neutral icon.
            configTaskSortTimeIv.setImageResource(R.mipmap.sort);
        }
    }
    private void showAreaPopWindow(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
         recycler_filter_area1 = view.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = view.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = view.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = view.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = view.findViewById(R.id.tv_area_sel_request);
        // dcwy tasks hide the request button and blank the empty-list tip. They also skip the
        // online region load and the message sync at the end.
        if("dcwy".equals(taskInfo.f_remark)){
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }

        // The popup fills the screen and takes focus, so back and outside taps go to it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (!CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            areaFilterAdapter = new com.wenld.multitypeadapter.a_2(mContext,RegionEntity.class, R.layout.item_multi_work_area) {
                protected void bindRegionItem(com.wenld.multitypeadapter.a.e holder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.a(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.a(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    final ImageView iv_parent_level = (ImageView) holder.a(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    final ExpandableListView elv_area = (ExpandableListView) holder.a(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                // The list is reopened only when there are children to show, but
                                // the arrow still flips.
                                if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                                    elv_area.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });
                    if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                RegionEntity secondRegionEntity = regionEntity.getRegionEntityList().get(groupPosition);
                                RegionEntity thirdRegionEntity = secondRegionEntity.getRegionEntityList().get(childPosition);
                                // Clicking the region already chosen does nothing, but the click
                                // is still consumed.
                                if (!thirdRegionEntity.isChosen()) {
                                    // Single selection across the whole three-level tree. Every
                                    // level is cleared, then the first, second and third level on
                                    // the path whose third-level code matches are marked. Child
                                    // lists are iterated with no null check, and third-level codes
                                    // must be non-null.
                                    for (RegionEntity firstRegionEntity : regionEntityList) {
                                        firstRegionEntity.setChosen(false);
                                        for (RegionEntity secondRegionEntity1 : firstRegionEntity.getRegionEntityList()) {
                                            secondRegionEntity1.setChosen(false);
                                            for (RegionEntity thirdRegionEntity1 : secondRegionEntity1.getRegionEntityList()) {
                                                thirdRegionEntity1.setChosen(false);
                                                if (thirdRegionEntity1.getCode().equals(thirdRegionEntity.getCode())) {
                                                    firstRegionEntity.setChosen(true);
                                                    secondRegionEntity1.setChosen(true);
                                                    thirdRegionEntity1.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    thirdRegionEntity.setChosen(true);
                                    notifyDataSetChanged();
                                    regionAdapter.notifyDataSetChanged();
                                    chosenRegion = thirdRegionEntity;
                                    // Saved as JSON in a per-user preferences file, keyed by the
                                    // task's bizid, so each task keeps its own region.
                                    SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                                    //更新数据库
                                    LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    lowerConfigTask.workArea = chosenRegion.getName();
                                    lowerConfigTask.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
                                    // 延迟关闭窗口
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                return true;
                            }
                        });
                        elv_area.setAdapter(regionAdapter);
                        // Every second-level group starts expanded.
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            elv_area.expandGroup(i);
                        }
                    }else {
                        elv_area.setVisibility(View.GONE);
                    }
                }

                @Override
                protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int position) {
                    bindRegionItem(holder,(RegionEntity) item,position);
                }
            };
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);

        } else {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline login is rejected before the network check.
                if(!mApp.isOnlineLogin())
                {
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                } else {
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    // With f_granularity 0 the selector goes down to level 3. Otherwise the
                    // granularity is used, so 2 gives maxLevel 2.
                    intent.putExtra("maxLevel", taskInfo.f_granularity==0? 3 : taskInfo.f_granularity);
                    ((MainActivity)mContext).startActivityForResult(intent, 223);
                }
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The dismiss listener is set after showing. It still applies, because dismissal happens
        // later.
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                // The list is reloaded only when a region with a non-empty code is chosen.
                // chosenRegion is checked again after it is read back from local storage.
                if (null != chosenRegion && !TextUtils.isEmpty(chosenRegion.getCode())) {
                    // 重新从本地保存的区域处拿一次
                    refreshChosenRegion();
                    if (null != chosenRegion) {
                        String workArea = chosenRegion.getName();
                        tv_chosen_area.setText(workArea);
                        if (presenter != null) {
                            // The reload keeps the current search keyword and filter.
                            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                        }
                    }
                }
            }
        });
        if(!"dcwy".equals(taskInfo.f_remark)){
            initOnlineRegionEntityList();
            ((MainActivity)mContext).syncTaskMessages(taskInfo.f_bizid);
        }

    }
}
