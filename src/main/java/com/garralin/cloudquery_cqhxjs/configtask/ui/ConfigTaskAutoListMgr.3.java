package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置任务列表自动的logic
 */
public class ConfigTaskAutoListMgr extends BaseLayout {
    private GwEditText configTaskListEtKey;
    private ConfigTaskDataManager dataManager;
    private RegionEntity chosenRegion;//当前选择的区县
    private Map<String, String> tuBanKeyValue;
    private FilterBean mFilterBean;
    private List<Media> mediaList;

    private TextView tv_chosen_area;

    private ConfigTaskInfo taskInfo;

    private String XZQDM;
    private SortType timeSortType = SortType.Desc;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private StringBuffer strErr;
    private ProgressDialog mProgress;
    private MessageDialog2 reqAreaDlg;
    private ConfigTaskAutoListPresenter presenter;
    private Set<String> areaHasChecked = new ArraySet<>();//已经验证过的工作区

    /**
     * 收到广播时，若当前界面在栈中则刷新数据
     */
    class DataRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Re-posts itself on mHandler after every run, so the work-area check repeats every 30 seconds
     * until this callback is removed from mHandler.
     */
    private class WorkAreaRecheckTask implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this, 30000L);
        }
    }

    /**
     * 切换时间排序方式并重新查询
     */
    private void changeTimeSortType() {
        // DESC is set first so the filter still has a sort if timeSortType is neither Desc nor
        // Asc. In that case timeSortType itself stays unchanged.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * Builds a fresh entry on each call rather than reading one from the database. It has f_pid -1
     * and f_level 1.
     */
    private SelectEnumDomain getMoreSelectEnumDomain() {
        EnumDomain ed = new EnumDomain();
        ed.f_name = "查看更多";
        ed.f_pid = -1;
        ed.f_level = 1;
        SelectEnumDomain sed = new SelectEnumDomain(ed);
        return sed;
    }

    /**
     * Returns an empty string when no region is chosen or its code is empty. Otherwise it always
     * starts with a like match on the chosen region's code.
     */
    private String getFilterSql() {
        String sql = "";
        boolean needWhere = true;
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            String xzqdm = chosenRegion.getCode();
            if (!TextUtils.isEmpty(xzqdm)) {
                sql += " and " + XZQDM + " like '%" + xzqdm + "%'";
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean hasChooseAllSon = true;
                    List<RegionEntity> hasChooseList = new ArrayList<>();
                    // A region without children counts as one choice. A region with children is
                    // judged only by its children, one level deep, and its own chosen flag is
                    // ignored.
                    for (RegionEntity subreEntity : regionFilterList) {
                        if (CollectionUtil.isEmpty(subreEntity.getRegionEntityList())) {
                            if (subreEntity.isChosen()) {
                                hasChooseList.add(subreEntity);
                            } else {
                                hasChooseAllSon = false;
                            }
                        } else {
                            for (RegionEntity subSubreEntity : subreEntity.getRegionEntityList()) {
                                if (subSubreEntity.isChosen()) {
                                    hasChooseList.add(subSubreEntity);
                                } else {
                                    hasChooseAllSon = false;
                                }
                            }
                        }
                    }
                    // Equality terms are added only when some, but not all, sub-regions are
                    // chosen. If none or all are chosen, the like match alone decides.
                    if (hasChooseList.size() > 0 && !hasChooseAllSon) {
                        if (sql.length() == 0) {
                            needWhere = false;
                        } else {
                            sql += "and (";
                        }
                        StringBuilder sb = new StringBuilder();
                        for (RegionEntity re : hasChooseList) {
                            sb.append(" ").append(XZQDM).append(" = ").append(re.getCode()).append(" or");
                        }
                        // Removes the trailing "or" left by the last loop pass.
                        sb.delete(sb.length() - 2, sb.length());
                        if (needWhere) {
                            sql += sb.toString();
                            sql += ")";
                        } else {
                            sql = sb.toString();
                        }

                    }
                }
            }
        }
        return sql;
    }

    /**
     * Returns null for a null or empty list, and also when no group has an alias. For example,
     * aliases 名称 and 编号 give "请输入名称或编号".
     */
    private String getSearchHint(List<TaskGroupInfo> taskGroupList) {
        if (taskGroupList == null || taskGroupList.size() == 0) {
            return null;
        } else {
            String hint = "";
            for (TaskGroupInfo tgi : taskGroupList) {
                if (!TextUtils.isEmpty(tgi.f_alias)) {
                    if (!TextUtils.isEmpty(hint)) {
                        hint += "或";
                    }
                    hint += tgi.f_alias;
                }
            }
            return TextUtils.isEmpty(hint) ? null : ("请输入" + hint);
        }
    }

    /**
     * First restores the region saved for this user and task (f_bizid) and loads the local region
     * list. Offline login or no network stops there, so the location lookup only runs online.
     */
    private void checkWorkAreaByLocation() {
        chosenRegion = null;
        String localChosen = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(localChosen)) {
            chosenRegion = com.alibaba.fastjson.JSONObject.parseObject(localChosen, RegionEntity.class);
        }
        initLocalRegionEntityList();
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        initOnlineRegionEntityList();
        GeoPoint loc = null;
        LocationOverlay mMyLocationOverlay = mApp.getMyLocationOverlay();
        if (mMyLocationOverlay != null) {
            loc = mMyLocationOverlay.getGeoPoint();
        }
        // A latitude or longitude of exactly 0 is treated as having no location fix.
        if (loc != null
                && loc.getLatitudeE6() != 0
                && loc.getLongitudeE6() != 0) {
            GeoPoint gpt = loc;
            // Converts the point to GCJ-02 only when the app works in that system, so the lookup
            // gets coordinates in the app's own system.
            if (mApp.is_gcj02) {
                gpt = GCJ02Util.gps84ToGcj02Geo(loc);
            }
            final PubDef.GwPoint point = PubDef.GeoPointToGwPoint(gpt);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer strErr = new StringBuffer();
                    // Runs on a background thread. Each code found is recorded once in
                    // areaHasChecked.
                    final RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, point.dLon, point.dLat, strErr);
                    if (entity != null && !TextUtils.isEmpty(entity.getCode()) && !areaHasChecked.contains(entity.getCode())) {
                        areaHasChecked.add(entity.getCode());
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result can arrive after the layout is hidden, and is then
                            // dropped.
                            if (!isVisible()) {
                                return;
                            }
                            if (entity == null) {
                                return;
                            }
                            if (entity.hasPermission() == 1) {
                                //有权限
                                if (taskInfo.f_granularity == 3) {
                                    // Switching happens only when the area differs from the
                                    // current one. This keeps the 30-second recheck from
                                    // re-querying and showing the toast every time.
                                    if (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode())) {
                                        chosenRegion = entity;
                                        refreshChosenRegion();
                                        //切换到当前工作区,重新查询数据
                                        if (chosenRegion != null) {
                                            if (presenter != null) {
                                                presenter.initDatas(null, mFilterBean);
                                            }
                                            // Persisted under the same file and key that this
                                            // method reads at its start, so the switch survives
                                            // the next call.
                                            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, com.alibaba.fastjson.JSONObject.toJSONString(chosenRegion));
                                            LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                            lowerConfigInfo.workArea = chosenRegion.getName();
                                            lowerConfigInfo.areaCode = chosenRegion.getCode();
                                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                                            String areaname = chosenRegion.getName();
                                            tv_chosen_area.setText(areaname);
                                            ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                        }

                                    }

                                }
                            } else if (entity.hasPermission() == 0) {
                                // When f_busicode is empty, the table name decides instead: it
                                // must contain "bysxz".
                                boolean needReqZjp = TextUtils.isEmpty(taskInfo.f_busicode) ? taskInfo.f_tablename.contains("bysxz") : "BYSXZ".equals(taskInfo.f_busicode);
                                if (needReqZjp && isVisible()) {
                                    // Skips the prompt while an earlier one is still showing, so
                                    // repeated checks do not stack dialogs.
                                    if (reqAreaDlg == null || !reqAreaDlg.isShowing()) {
                                        reqAreaDlg = new MessageDialog2(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + entity.getName() + "】 ", 5);
                                        reqAreaDlg.setListener(new MessageDialog2.OnMessageListener() {
                                            @Override
                                            public void onPositive(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, entity.getCode(), ConfigTaskAutoListMgr.this.strErr);
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onNegative(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        reqAreaDlg.setButtonTexts("否", "是");
                                        reqAreaDlg.show();
                                        reqAreaDlg.setSize(0.91, 0.28);
                                    }

                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns false and resets regionEntityList to an empty list when the presenter gives no
     * regions. When presenter is null, the previous list is kept and the flag reflects it.
     */
    private boolean getRegoinData() {
        boolean findRegoinFlag = true;
        List<String> xzqList = getStrngListFromRegionList(workAreaList);
        if (presenter != null)
            regionEntityList = presenter.getRegionList(xzqList);
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            findRegoinFlag = true;
        } else {
            findRegoinFlag = false;
            regionEntityList = new ArrayList<>();
        }
        return findRegoinFlag;
    }

    /**
     * Entries with an empty code are skipped, so the result can be shorter than the input.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> regionlist) {
        List<String> xzqlist = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(regionlist)) {
            for (RegionEntity regionEntity : regionlist) {
                if (!TextUtils.isEmpty(regionEntity.getCode())) {
                    xzqlist.add(regionEntity.getCode());
                }
            }
        }
        return xzqlist;
    }

    /**
     * The list is always cleared first. An empty or literal "null" stored value leaves it empty.
     */
    private void getOfflineWorkArea() {
        workAreaList.clear();
        String workArea = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (TextUtils.isEmpty(workArea) || workArea.equals("null")) {
        } else {
            try {
                JSONArray workAeraJsonArray = new JSONArray(workArea);
                if (workAeraJsonArray != null && workAeraJsonArray.length() > 0) {
                    for (int i = 0; i < workAeraJsonArray.length(); i++) {
                        RegionEntity regionEntity = new RegionEntity();
                        JSONObject obj = (JSONObject) workAeraJsonArray.get(i);
                        if (obj.has("code")) {
                            regionEntity.setCode(obj.getString("code"));
                        }
                        if (obj.has("name")) {
                            regionEntity.setName(obj.getString("name"));
                        }
                        if (obj.has("x")) {
                            // x and y are read as strings, with 0.0 passed as the fallback. The
                            // bounding-box fields are read directly as doubles.
                            regionEntity.setLon(StringUtil.getDouble(obj.getString("x"), 0.0));
                        }
                        if (obj.has("y")) {
                            regionEntity.setLat(StringUtil.getDouble(obj.getString("y"), 0.0));
                        }
                        if (obj.has("xmin")) {
                            regionEntity.setXmin(obj.getDouble("xmin"));
                        }
                        if (obj.has("ymin")) {
                            regionEntity.setYmin(obj.getDouble("ymin"));
                        }
                        if (obj.has("xmax")) {
                            regionEntity.setXmax(obj.getDouble("xmax"));
                        }
                        if (obj.has("ymax")) {
                            regionEntity.setYmax(obj.getDouble("ymax"));
                        }
                        // By operator precedence, an entry is kept if it has both a code and a
                        // name, or if it has children.
                        if (!TextUtils.isEmpty(regionEntity.getCode()) && !TextUtils.isEmpty(regionEntity.getName())
                                || CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                            workAreaList.add(regionEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                workAreaList.clear();
            }
            if (CollectionUtil.isNotEmpty(workAreaList)) {

            }
        }
    }

    /**
     * A null source gives null, not an empty list. Each item is copied with copy().
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> suorce) {
        List<FilterFieldEntity> target = null;
        if (suorce == null) {

        } else {
            target = new ArrayList<>();
            for (FilterFieldEntity sourceItem : suorce) {
                target.add(sourceItem.copy());
            }
        }
        return target;
    }

    /**
     * 下载当前图斑模板对应的档案
     */
    private void downloadGalleryPdf(ConfigTaskTuban tb, final ArchiveTemplateBean template) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        //删除其它文件
        final String folderPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "archive" + File.separator + tuBanKeyValue.get("f_id") + File.separator;
        File folderArchive = new File(folderPath);
        if (!folderArchive.exists())
            folderArchive.mkdirs();
        FileUtil.deleteAllFilesOfDir(folderArchive, false);
        //子文件夹
        final String childPath = folderPath + String.valueOf(new Date().getTime()) + File.separator;
        File result = new File(childPath);
        if (!result.exists()) {
            result.mkdirs();
        }
        String fileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"), ""));
        archiveFile = new File(childPath + fileName);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        // These fields are set before the background work starts, because the result arrives later
        // through shareHandler.
        isArchiveSharing = true;
        archiveTuban = tb;
        archiveTemplateId = template.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // mediaList is cleared and refilled on the background thread.
                mediaList.clear();
                List<Media> annlist = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
                mediaList.addAll(annlist);

                boolean isOK = false;
                // With no media, the archive is requested directly with an empty "list". Otherwise
                // the media are uploaded first and the upload manager reports through
                // shareHandler.
                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        org.json.JSONObject obj = new org.json.JSONObject();
                        obj.put("info", taskInfo.getShareJson());
                        org.json.JSONObject tbObj = tb.getShareJson();
                        tbObj.put("list", new org.json.JSONArray());
                        obj.put("tb", tbObj);
                        isOK = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, obj.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                } else {
                    canShareDirect = false;
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, tb, shareHandler, strErr);
                }
                // Messages 1 (success) and 2 (failure) are sent here only on the direct path.
                if (canShareDirect) {
                    if (isOK) {
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    } else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    private Handler shareHandler;
    private ConfigTaskTuban archiveTuban;
    private String archiveTemplateId;
    private boolean canShareDirect;
    private File archiveFile;
    private boolean isArchiveSharing;
}
