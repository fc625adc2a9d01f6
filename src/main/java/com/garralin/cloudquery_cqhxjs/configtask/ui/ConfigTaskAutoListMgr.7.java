package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConfigTaskAutoListMgr extends BaseLayout {

    private com.wenld.multitypeadapter.a_2 adapter;
    private RegionEntity chosenRegion;
    private LinearLayout configTaskListBottomLayout;
    private GwEditText configTaskListEtKey;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private ImageView configTaskSortTimeIv;
    private FilterBean mFilterBean;
    private ConfigTaskAutoListPresenter presenter;
    private ConfigTaskInfo taskInfo;
    private TextView titleTv;
    private TextView tvFilter;
    private TextView tv_filter_num;
    private TextView tv_task_tb_all;
    private TextView tv_task_tb_my;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * The list starts sorted by time, newest first.
     */
    private SortType timeSortType = SortType.Desc;
    private StringBuffer strErr;

    // 每30秒重新检查一次工作区
    private class WorkAreaRecheckTask implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            // Re-posts itself after each check, so the recheck keeps repeating until its callbacks
            // are removed from mHandler.
            mHandler.postDelayed(this,30000);
        }
    }

    class BizIdChangeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizId = intent.getStringExtra("bizid");
                // Refreshes only for a broadcast about this task's f_bizid. A missing bizid on
                // either side is ignored, and nothing happens while the layout is off the stack.
                if (bizId != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizId)) {
                    refreshData();
                }
            }
        }
    }

    class RefreshReceiver extends BroadcastReceiver {
        /**
         * Any refresh broadcast reloads the list, but only while this layout is in the stack.
         */
        public void onReceive(Context context, Intent intent) {
            if(isLayoutInStack()) {
                refreshData();
            }
        }
    }

    //刷新筛选控件
    private void refreshFilterView() {
        boolean isFiltered = false;
        // A filter counts as active if any filter entry exists, or if any field has at least one
        // selected value. Fields with empty selections alone do not count.
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
            isFiltered = true;
        } else if (mFilterBean.getFieldEntityList() != null && mFilterBean.getFieldEntityList().size() > 0) {
            for(FilterFieldEntity filterFieldEntity : mFilterBean.getFieldEntityList()){
                if(filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0){
                    isFiltered = true;
                    break;
                }
            }
        }
        if (isFiltered) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
            // Uses the size of tuben, so it reports the current list and assumes the data was
            // reloaded before this refresh.
            String num = "共筛选出" + tuben.size() + "条";
            tv_filter_num.setText(num);
            tv_filter_num.setVisibility(View.VISIBLE);
            // The count is hidden on the main thread, because hideFilterCount changes a view.
            i.b(2, TimeUnit.SECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer() {
                public void hideFilterCount(Long o) {
                    tv_filter_num.setVisibility(View.GONE);
                }

                @Override
                public void accept(Object o) {
                    hideFilterCount((Long) o);
                }
            });
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }

    }

    //本地创建的图斑,通过行政区代码判断是否行政区数字,如不是,则更新行政区代码
    private void refreshLocalXzqsmsys() {
        // Runs off the main thread because it reads every locally created spot and may do one
        // village-code lookup and one update per spot.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> tbs = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(tbs)){
                    for(ConfigTaskTuban item :tbs){
                        String shape = null;
                        String id = null;
                        String xzqsmsys = null;
                        int readCount = 0;
                        for(TaskField taskField : item.getTaskFields()){
                            if(taskField.f_fieldname.equals("f_shape")) {
                                shape = (taskField.getValue() == null) ? null : (String)taskField.getValue();
                                readCount++;
                            }else if(taskField.f_fieldname.equals("f_id")) {
                                id = (taskField.getValue() == null) ? null : (String)taskField.getValue();
                                readCount++;
                            }else if(taskField.f_fieldname.equals("f_xzqdmsys")) {
                                xzqsmsys = (taskField.getValue() == null) ? null : (String)taskField.getValue();
                                readCount++;
                            }

                            // Stops scanning fields once f_shape, f_id and f_xzqdmsys have all
                            // been seen. A missing field just leaves its value null, and the item
                            // is then skipped below.
                            if(readCount == 3){
                                break;
                            }
                        }

                        // Only codes that are exactly 12 numeric characters are kept; anything
                        // else (null, short, or with letters) is recomputed from the shape's
                        // center, and only when both the shape and the id are non-empty.
                        if(!(xzqsmsys != null && xzqsmsys.length()==12 && StringUtil.isNumeric(xzqsmsys))
                                && !TextUtils.isEmpty(shape)
                                && !TextUtils.isEmpty(id)){
                            GeoPoint center = MapUtil.getCenterPoint(shape);
                            if(center != null){
                                MapPos mapPos = PubDef.GeoPointToMapPos84(center);
                                StringBuffer code = new StringBuffer();
                                // The database is updated only when the lookup succeeds and gives
                                // a non-empty code; on failure the old value stays and the reason
                                // is left in strErr.
                                if(mApp.getSurveyLogic().getVillageCode(code, mapPos.getX(), mapPos.getY(), strErr) &&
                                        code.length() > 0){
                                    presenter.updateXzqdmsys(id , code.toString(),strErr);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    //刷新管理布局
    private void refreshManageView(boolean setManage) {
        if (setManage) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            // The receive action appears only for tasks with f_mode 2, and only while the "all"
            // tab is selected. taskInfo must already be set.
            if(taskInfo.f_mode == 2 && view_task_tb_all.isSelected()){
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            }else{
                configTaskListManageReceive.setVisibility(View.GONE);
            }
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);

        }
    }

    private void refreshTaskNum(){
        if(presenter != null){
            // The counts are limited to the chosen region only when it has a code; otherwise the
            // totals for the whole task are shown. If there is no presenter yet, the labels are
            // left unchanged.
            if(chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())){
                tv_task_tb_all.setText("全部(" + presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList) + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList)+ ")");
            }else{
                tv_task_tb_all.setText("全部(" + presenter.getTubanSize() + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSize() + ")");
            }
        }

    }


    //刷新时间排序
    private void refreshTimeSortView() {
        // Desc shows the drop icon and Asc shows the rise icon; any other sort type shows the
        // neutral sort icon.
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    //从筛选项中移除“查看更多”项
    private void removeMoreFromFilter(List<SelectEnumDomain> enumDomains){
        if(enumDomains ==null || enumDomains.size() ==0){
            return;
        }
        int idx = enumDomains.size() -1;
        // Walks from the end so that removing an entry does not shift the indexes still to be
        // visited.
        while(idx > 0){
            if(enumDomains.get(idx).getEnumDomain().f_name.equals("查看更多")){
                enumDomains.remove(idx);
            }
            idx--;
        }
    }

    private View view_title_right;
    private RelativeLayout view_task_tb_all;

    private PopupWindow popupWindow;

    private void showAreaPopWindow(View parent){


        View view = LayoutInflater.from(mContext).inflate(
                R.layout.config_task_filter_area_layout, null);


        recycler_filter_area1 = (RecyclerView) view.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = view.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = view.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request =(TextView) view.findViewById(R.id.tv_area_sel_request);
        // The popup fills the screen and takes focus, so touches outside the list do not reach the
        // layout below.
        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);

        // With no work areas, only the empty tip is shown and no adapter is built.
        if(CollectionUtil.isEmpty(regionEntityList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }else{
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);

            areaFilterAdapter = new com.wenld.multitypeadapter.a_2(mContext,RegionEntity.class,R.layout.item_multi_work_area ) {

                protected void bindAreaItem(com.wenld.multitypeadapter.a.e holder,  final RegionEntity item, int position) {
                    View ly_parent_title = holder.a(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.a(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(item.getName()));
                    final ImageView iv_parent_level = (ImageView) holder.a(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);

                    final ExpandableListView elv_area = (ExpandableListView) holder.a(R.id.elv_area);

                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(elv_area.getVisibility()==View.VISIBLE){
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            }else{
                                if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                                    elv_area.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });



                    if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                        elv_area.setVisibility(View.VISIBLE);
                        final   RegionExpandAdapter  regionMultiselectAdapter = new RegionExpandAdapter(item.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                RegionEntity selItem = (RegionEntity)item.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);

                                // Tapping an already chosen region does nothing. Returning true
                                // still consumes the click, so the list does not handle it
                                // further.
                                if(!selItem.isChosen()){ //都勾选

                                    // Clears every chosen flag across the three levels, then marks
                                    // the chain down to the tapped code. For example, tapping a
                                    // village marks its county and town too, so only one path
                                    // stays chosen.
                                    for(RegionEntity e: regionEntityList){
                                        e.setChosen(false);
                                        for(RegionEntity child:e.getRegionEntityList()){
                                            child.setChosen(false);
                                            for(RegionEntity child2:child.getRegionEntityList()){
                                                child2.setChosen(false);
                                                if(child2.getCode().equals(selItem.getCode())){
                                                    e.setChosen(true);
                                                    child.setChosen(true);
                                                    child2.setChosen(true);
                                                }
                                            }
                                        }
                                    }

                                    selItem.setChosen(true);
                                    notifyDataSetChanged();
                                    regionMultiselectAdapter.notifyDataSetChanged();

                                    chosenRegion= selItem;

                                    // The choice is saved per user (the file name ends with the
                                    // user id) and per task (the key is f_bizid), as JSON, so each
                                    // task restores its own work area.
                                    String file_task_chosen_region = "file_task_chosen_region" + mApp.getUserID();
                                    SharedPrefrencesUtil.saveData(mContext, file_task_chosen_region, taskInfo.f_bizid,
                                            com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));


                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    lownerConfigInfo.workArea = chosenRegion.getName();
                                    lownerConfigInfo.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);

                                    // Dismissal is posted rather than done inline, so the popup
                                    // closes after this click callback and the adapter refreshes
                                    // above have returned.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    },50);

                                }
                                return true;
                            }
                        });

                        elv_area.setAdapter(regionMultiselectAdapter);
                        // All second-level groups are expanded so every choosable region is
                        // visible without extra taps.
                        for(int i=0;i<item.getRegionEntityList().size();i++){
                            elv_area.expandGroup(i);
                        }
                    }else{
                        elv_area.setVisibility(View.GONE);
                    }


                }

                @Override
                protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int postioin) {
                    bindAreaItem(holder,(RegionEntity)item,postioin);
                }

            };



            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);


        }



        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The online login is checked before the network, so an offline login gets its own
                // message even when a network is present.
                if(!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                }else if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }else{
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    // A granularity of 0 means unset and falls back to 3 levels; any other value
                    // is passed through as the maximum level.
                    int curMaxLevel = (taskInfo.f_granularity == 0)?3:taskInfo.f_granularity;
                    intent.putExtra("maxLevel", curMaxLevel);
                    ((MainActivity)mContext).startActivityForResult(intent,223);
                }
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(parent, Gravity.START|Gravity.TOP,0,0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                // The arrow is always reset, but the list is reloaded only when a region with a
                // non-empty code has been chosen. Closing without a choice keeps the current data.
                if(chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())){
                    return;
                }
                refreshChosenRegion();

                if(chosenRegion!=null){
                    String show_region_text =  chosenRegion.getName();
                    tv_chosen_area.setText(show_region_text);
                    if(presenter != null){
                        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    }
                }


            }
        });

        initOnlineRegionEntityList();
        ((MainActivity)mContext).syncTaskMessages(taskInfo.f_bizid);

    }

    private ImageView iv_chosen_area;//选中工作区
    private TextView tv_chosen_area;
    private RecyclerView recycler_filter_area1;
    private com.wenld.multitypeadapter.a_2 areaFilterAdapter;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private Handler mHandler = new Handler();

    private void showComfrimDlg(String message, MessageDialog2.OnMessageListener listener){
        MessageDialog2 dlg2 = new MessageDialog2(mContext, null, message, 2);
        dlg2.setListener(listener);
        // The negative button comes first and the positive button second, so the listener's
        // confirm side maps to "是".
        dlg2.setButtonTexts("否", "是");
        dlg2.show();
        dlg2.setSize(0.85, 0.22);
    }

}
