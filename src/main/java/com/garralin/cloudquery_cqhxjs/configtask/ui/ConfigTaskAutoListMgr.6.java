package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class ConfigTaskAutoListMgr extends BaseLayout {
    private RecyclerView recycler_filter_area1;
    private TextView tv_chosen_area;

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while this layout is not in the stack.
            if (!isLayoutInStack()) return;

            refreshData();
        }
    }

    class BizIdChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) return;

            String otherBizId = intent.getStringExtra("bizid");
            // Refreshes only for the task currently shown; a missing "bizid" extra is ignored.
            if (otherBizId != null && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(otherBizId)) {
                refreshData();
            }
        }
    }

    private ConfigTaskInfo taskInfo;
    private RegionEntity chosenRegion;
    private ConfigTaskAutoListPresenter presenter;
    private com.wenld.multitypeadapter.a_2 adapter;
    private com.wenld.multitypeadapter.a_2 areaFilterAdapter;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private Handler mHandler = new Handler();
    private MessageDialog2 reqAreaDlg;
    private Set<String> areaHasChecked = new ArraySet<>();
    private StringBuffer strErr;
    private PopupWindow popupWindow;
    private FilterBean mFilterBean;

    /**
     * Periodic check of which work area the current location falls in.
     */
    private class WorkAreaRecheckTask implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            // Posts itself again on mHandler, so once started it repeats every 30 s until its
            // callbacks are removed from mHandler.
            mHandler.postDelayed(this, 30000); // 30秒执行一次
        }
    }

    /*数据库里没有记录的媒体文件重新入库：图片类型为1，.mp4视频类型为2*/
    private void rebackMediaFile() {
        String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File mediaRootDir = new File(mediaPath);
        if (!mediaRootDir.exists() || !mediaRootDir.isDirectory()) return;

        String[] BizIdFolds = mediaRootDir.list();
        if (BizIdFolds == null || BizIdFolds.length == 0) return;

        for (String bizIdFold : BizIdFolds) {
            File bizIdPhotoDir = new File(mediaPath + File.separator + bizIdFold);
            if (!bizIdPhotoDir.exists() || !bizIdPhotoDir.isDirectory()) continue;
            String[] photoNames = bizIdPhotoDir.list();
            if (photoNames == null || photoNames.length == 0) continue;
            // A folder whose name is not a known task id is skipped. If there is no presenter,
            // nothing is imported.
            if (presenter == null || presenter.selectDataById(bizIdFold) == null) {
                continue;
            }
            for (String photoName : photoNames) {
                // Existing records are found by file name only, not by the full path.
                List<Media> mediaList = presenter.checkMediaExistByLocalPath(photoName);
                if (CollectionUtil.isEmpty(mediaList)) {
                    long time = System.currentTimeMillis();
                    String absLocalPath = mediaPath + File.separator + bizIdFold + File.separator + photoName;
                    int typeNum = 1;
                    String typeStr = "jpg";
                    // The match is case-sensitive on the name's ending. Anything else is stored as
                    // type 1 with a "jpg" server extension.
                    if (photoName.endsWith("mp4")) {
                        typeNum = 2;
                        typeStr = "mp4";
                    }

                    String mediaId = UUID.randomUUID().toString();
                    // Layout is media/user/bizid/time/type/id.ext, e.g. user u1, bizid b7, time
                    // 1000, an mp4: "media/u1/b7/1000/2/<uuid>.mp4".
                    String serverPath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), bizIdFold, time, typeNum, mediaId, typeStr);

                    Media media = new Media();
                    media.setId(mediaId);
                    //设置bizid
                    media.setGalleryOrDailyTaskId(bizIdFold);
                    //设置绝对路径
                    media.setLocalPath(absLocalPath);
                    media.setTime(String.valueOf(time));
                    media.setType(typeNum);
                    //设置服务端路径
                    media.setServerpath(serverPath);
                    presenter.insertMedia(media, strErr);
                } else {
                    // For an existing record, only an mp4 that is not already type 2 is corrected.
                    // No other field is changed.
                    Media cacheMedia = mediaList.get(0);
                    if (photoName.endsWith("mp4") && cacheMedia.getType() != 2)
                        presenter.updateMediaType(2, " f_id = ? ", new String[]{cacheMedia.getId()});
                }

            }
        }
    }

    /**
     * Runs only when logged in online, connected, with no application dialog showing and the page
     * visible.
     */
    private void recheckWorkArea() {
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)//在线登录了
                && (reqAreaDlg == null || !reqAreaDlg.isShowing())// 未处于申请对话框显示状态
                && (isVisible())) //对应的页面，处于活动状态
        {
            LocationOverlay locationOverlay = mApp.getMyLocationOverlay();
            if (locationOverlay != null) {//定位图层已经初始化了
                GeoPoint geoPoint = locationOverlay.getGeoPoint();
                // A latitude or longitude of exactly 0 is treated as having no fix.
                if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {//当前定位有效
                    // The point is converted to GCJ-02 only when the app is set to that system, so
                    // the lookup gets coordinates in the app's current system.
                    PubDef.GwPoint gwpoint = PubDef.GeoPointToGwPoint((mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(geoPoint) : geoPoint));//获取当前位置
                    //2 子线程处理
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer strErr = new StringBuffer();
                            RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, gwpoint.dLon, gwpoint.dLat, strErr);
                            // Each area code is handled at most once per layout instance. It is
                            // recorded before the UI step, so an area found while the page is
                            // hidden is not prompted again later.
                            if (entity != null && !TextUtils.isEmpty(entity.getCode()) && !areaHasChecked.contains(entity.getCode()))//该作业区尚未检查过
                            {
                                areaHasChecked.add(entity.getCode());
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Visibility is checked again because the page may have
                                        // been left while the worker thread ran the lookup.
                                        if(isVisible())//对应的p页面，处于活动状态
                                        {
                                            //1 如果在有权限区上,
                                            if (entity.hasPermission() == 1) {
                                                // The automatic switch happens only when
                                                // f_granularity is 3 and the area differs from the
                                                // current choice.
                                                if (taskInfo.f_granularity == 3 && (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode()))) {
                                                    chosenRegion = entity;
                                                    refreshChosenRegion();
                                                    // refreshChosenRegion may replace chosenRegion with
                                                    // the matching tree node, with the first leaf, or
                                                    // with null, so the saved and displayed region can
                                                    // differ from entity.
                                                    if (chosenRegion != null) {
                                                        if (presenter != null) {
                                                            presenter.initDatas(null, mFilterBean);
                                                        }
                                                        //保存下，以便显示上次操作过的。
                                                        SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, JSONObject.toJSONString(chosenRegion));

                                                        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                                        lownerConfigInfo.workArea = chosenRegion.getName();
                                                        lownerConfigInfo.areaCode = chosenRegion.getCode();
                                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                                        String chosenArea = chosenRegion.getName();
                                                        tv_chosen_area.setText(chosenArea);
                                                        ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                                    }
                                                }
                                            }
                                            //2 如果在无权限区上，需要弹出申请作业区对话框
                                            else if (entity.hasPermission() == 0) {
                                                boolean canApply = false;
                                                // With no f_busicode, the table name must contain
                                                // "bysxz". Otherwise the busicode must equal "BYSXZ"
                                                // exactly, case included.
                                                if (TextUtils.isEmpty(taskInfo.f_busicode) ? taskInfo.f_tablename.contains("bysxz") : "BYSXZ".equals(taskInfo.f_busicode))
                                                {
                                                    canApply = true;
                                                }
                                                if (canApply) {
                                                    //如果正在显示，就不再显示了
                                                    if (reqAreaDlg == null || !reqAreaDlg.isShowing()) {
                                                        reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + entity.getName() + "】 ", 5);
                                                        reqAreaDlg.setListener(new MessageDialog2.OnMessageListener() {
                                                            @Override
                                                            public void onPositive(MessageDialog2 messageDialog) {
                                                                messageDialog.dismiss();
                                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Errors from the application call go into the
                                                                        // layout's strErr field, not into the local buffer
                                                                        // created above.
                                                                        mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, entity.getCode(), ConfigTaskAutoListMgr.this.strErr);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onNegative(MessageDialog2 messageDialog) {
                                                                messageDialog.dismiss();
                                                            }
                                                        });
                                                        reqAreaDlg.setButtonTexts("否", "是");
                                                        reqAreaDlg.show();
                                                        reqAreaDlg.setSize(0.91, 0.28);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The region tree is three levels deep and only third-level leaves are chosen. A chosen leaf
     * also marks its parent and grandparent. The choice is saved per user and per task bizid.
     */
    private void refreshChosenRegion() {
        boolean isfound = false;
        // An empty region list clears the stored choice. The preference is set to "" and the lower
        // config work area and code are blanked.
        if(CollectionUtil.isEmpty(regionEntityList))//没有作业去
        {
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, "");
            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if (lownerConfigInfo != null) {
                lownerConfigInfo.workArea = "";
                lownerConfigInfo.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
            }

            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null)
                areaFilterAdapter.notifyDataSetChanged();
            return;
        } else {
            // A previous choice is reused only if it has both a code and a name. Matching is done
            // on code alone.
            if(chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName()))//如果有过上次的选择
            {
                // No break: every leaf whose code matches is marked along with its parent and
                // grandparent, and the last match becomes chosenRegion. chosenRegion is swapped
                // for the tree's own instance so its chosen flag stays in step with the list.
                for (RegionEntity entity1 : regionEntityList)
                {
                    entity1.setChosen(false);
                    if (CollectionUtil.isEmpty(entity1.getRegionEntityList()))
                    {
                        continue;
                    }
                    for (RegionEntity entity2 : entity1.getRegionEntityList())
                    {
                        entity2.setChosen(false);
                        if (CollectionUtil.isEmpty(entity2.getRegionEntityList()))
                        {
                            continue;
                        }
                        for (RegionEntity entity3 : entity2.getRegionEntityList())
                        {
                            entity3.setChosen(false);
                            if (chosenRegion.getCode().equals(entity3.getCode())) {
                                isfound = true;
                                chosenRegion = entity3;
                                entity3.setChosen(true);
                                entity2.setChosen(true);
                                entity1.setChosen(true);
                            }
                        }
                    }
                }
            }
            //3 如果没有找到，就选择第一个
            if (!isfound) {
                if (CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) &&
                        CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
                    regionEntityList.get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                    chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
                }
            }

            //4 显示刷新
            if (chosenRegion != null) {
                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, JSONObject.toJSONString(chosenRegion));
                LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                // Without a lower config record the label shows "无", though the choice has already
                // been saved to preferences.
                if (lownerConfigInfo == null) {
                    tv_chosen_area.setText("无");
                } else {
                    lownerConfigInfo.workArea = chosenRegion.getName();
                    lownerConfigInfo.areaCode = chosenRegion.getCode();
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                    String chosenArea = chosenRegion.getName();
                    tv_chosen_area.setText(chosenArea);
                }

            } else {
                tv_chosen_area.setText("无");
            }
        }
        // Reached only when the region list is non-empty; the empty case returns early without
        // recounting tasks or rebuilding the filter.
        refreshTaskNum();
        getSysFilterAreaData();
        refreshFilterRecycler();
    }

    private void refreshFilterRecycler() {
        // The adapter is rebuilt only while the filter list is visible. Otherwise
        // areaFilterAdapter keeps its previous instance or stays null.
        if (recycler_filter_area1 != null && recycler_filter_area1.getVisibility() == View.VISIBLE) {
            areaFilterAdapter = new com.wenld.multitypeadapter.a_2(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                protected void bindAreaItem(com.wenld.multitypeadapter.a.e holder, RegionEntity regionEntity, int adapterPosition) {
                    View ly_parent_title = holder.a(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.a(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    ImageView iv_parent_level = (ImageView) holder.a(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    ExpandableListView elv_area = (ExpandableListView) holder.a(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expanding shows the list only if the row has children, but the arrow
                            // flips either way.
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()))
                                    elv_area.setVisibility(View.VISIBLE);
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });

                    if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        RegionExpandAdapter expandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                                //选中
                                RegionEntity currentEntity = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                // Tapping the region that is already chosen changes nothing but
                                // still consumes the click.
                                if (!currentEntity.isChosen()) {
                                    for (RegionEntity entity1 : regionEntityList) {
                                        entity1.setChosen(false);
                                        for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                            entity2.setChosen(false);
                                            for (RegionEntity entity3 : entity2.getRegionEntityList()) {
                                                entity3.setChosen(false);
                                                if (entity3.getCode().equals(currentEntity.getCode())) {
                                                    entity1.setChosen(true);
                                                    entity2.setChosen(true);
                                                    entity3.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    currentEntity.setChosen(true);
                                    // Redraws the outer list so rows under other parents drop
                                    // their old marks.
                                    notifyDataSetChanged();
                                    expandAdapter.notifyDataSetChanged();
                                    chosenRegion = currentEntity;
                                    SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+ mApp.getUserID(), taskInfo.f_bizid, JSONObject.toJSONString(chosenRegion));
                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    lownerConfigInfo.workArea = chosenRegion.getName();
                                    lownerConfigInfo.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                // Returning true marks the click as handled.
                                return true;
                            }
                        });

                        elv_area.setAdapter(expandAdapter);
                        // All groups start expanded so the third level shows without extra taps.
                        for (int x = 0; x < regionEntity.getRegionEntityList().size(); x++)
                            elv_area.expandGroup(x);
                    } else
                        elv_area.setVisibility(View.GONE);
                }

                @Override
                protected void convert(com.wenld.multitypeadapter.a.e holder, Object o, int i) {
                    bindAreaItem(holder, (RegionEntity) o, i);
                }
            };
            // The adapter shares regionEntityList, so chosen flags set elsewhere appear after a
            // notify.
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
    }
}
