package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// This file holds one section of the class. It covers the tuban (map patch)
// detail screen: refreshing the plot button and tab views, adjusting widget
// position, and saving the tuban data, its tabs and photos.
// Members used here but declared in other sections:
//   private void afterSaveGallery(String s, String s1)
//   private boolean getFieldIsVisible(TabTaskInfo info, String s)
//   private void initTabInfos(List<TabTaskInfo> list)
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Collects download and media-insert errors. strErr collects region lookup and tuban insert
     * errors.
     */
    private StringBuffer error = new StringBuffer();
    private RelativeLayout snapDetailWidgets;
    private ImageView ivDikuai;
    private TextView tvDikuai;
    private View dikuaiImg;
    private ConfigTaskGroupHelper groupHelper;
    private BasePhotoFragment photoFragment;
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Keyed by tab name, the same key refreshTabFrg uses for lookup.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private ConfigTaskTuban configTaskTuban;
    private ProgressDialog mProgressDialog;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager dataManager;
    private List<Media> onlineMedias;
    private String mChatMsgId;
    private boolean isNewAdd;

    /**
     * Sets the plot button by edit right: the task allows editing (f_allownedit == 1) or this user
     * created the tuban (f_ismycreate "1"). Selected means a shape is already drawn in f_shape or
     * f_shape1.
     */
    private void refreshDikuaiView() {
        //是否有地块清绘权限
        if (taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1")) {
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "勾绘地块范围");
                dikuaiImg.setSelected(false);
            } else {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "调整地块范围");
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        } else {
            dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "勾绘地块范围");
            } else {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "调整地块范围");
            }
            dikuaiImg.setSelected(true);
            dikuaiImg.setEnabled(false);
        }

        // For "zjd" tasks this block runs last and overrides the text, background, selected and
        // enabled state set above, so the button stays enabled even without edit rights.
        if ("zjd".equals(taskInfo.f_remark)) {
            ivDikuai.setImageResource(R.drawable.icon_red_star);
            tvDikuai.setText("确定宗地位置");
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            // The button stays unselected only when both shapes are empty and either longitude or
            // latitude is not above 0. A value that falls back to the 0D default counts as no
            // position.
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) && (!(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0D) > 0) || !(StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0D) > 0))) {
                dikuaiImg.setSelected(false);
            } else {
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        } else {
            ivDikuai.setImageResource(R.drawable.plot_dk_icon);
        }
    }

    /**
     * Only list screens still in the layout stack are refreshed.
     */
    private void refreshListDatas() {
        if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskListMgr().refreshData();
        }
        if (mUiMgr.getConfigTaskTubanListMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskTubanListMgr().refreshData();
        }
        if (mUiMgr.getConfigTaskGroupListMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskGroupListMgr().refreshDatas();
        }
    }

    /**
     * initTabInfos runs on the fresh list before any fragment receives it. Fragments are looked up
     * by tab name, and tabs without a fragment are skipped.
     */
    private void refreshTabFrg() {
        if (groupHelper != null) {
            List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();
            initTabInfos(tabInfos);
            for (TabTaskInfo tabTaskInfo : tabInfos) {
                ConfigTaskTab2Fragment configTaskTabFragment = tabFragments.get(tabTaskInfo.tabName);
                if (configTaskTabFragment != null) {
                    configTaskTabFragment.initDatas(tabTaskInfo);
                }
            }
        }
    }

    //刷新控件位置
    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                lp.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
                break;
            case EXIT:
                lp.bottomMargin = DensityUtil.dip2px(mContext, 54);
                break;
        }
        snapDetailWidgets.setLayoutParams(lp);
    }

    /**
     * Each tab fragment saves first and its original gallery is cleared, then its tab info is
     * copied into configTaskTuban. The copy reads getTabInfo after save so it picks up what save
     * wrote.
     */
    private void saveConfigTuBan() {
        if (tabFragments.size() != 0) {
            for (String key : tabFragments.keySet()) {
                ConfigTaskTab2Fragment configTaskTabFragment = tabFragments.get(key);
                configTaskTabFragment.save(null);
                configTaskTabFragment.setOrginGallery(null);
                saveConfigTuBan(configTaskTabFragment.getTabInfo());
            }
        }
    }

    /**
     * Fields are matched by name, and only the first match is updated. Tab fields missing from the
     * tuban are ignored. Visibility is recomputed for each copied field.
     */
    private void saveConfigTuBan(TabTaskInfo tabInfo) {
        if (tabInfo == null) {
            return;
        }
        for (TaskField field : tabInfo.fields) {
            if (configTaskTuban != null) {
                for (TaskField configTuBanField : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals(configTuBanField.f_fieldname)) {
                        configTuBanField.setValue(field.getValue());
                        configTuBanField.isVisible = getFieldIsVisible(tabInfo, configTuBanField.f_fieldname);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The xzqdm argument is only checked for emptiness. The code compared against the user's
     * regions is the tuban's own f_xzqdm field. The lookup and downloads run off the UI thread,
     * and dialog, toast and database work is posted back to it.
     */
    private void saveShareTask(String xzqdm) {
        if (TextUtils.isEmpty(xzqdm)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //图斑行政区
                String xzqdmOfTuBan = null;
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_xzqdm".equals(field.f_fieldname)) {
                        // A null value becomes the text "null", which passes the empty check and
                        // then matches no region code.
                        xzqdmOfTuBan = String.valueOf(field.getValue());
                        break;
                    }
                }

                //当前用户的行政区
                boolean iscodThis = false;
                if (!TextUtils.isEmpty(xzqdmOfTuBan)) {
                    List<RegionEntity> lstRegionEntity = new ArrayList<>();
                    // A region with children is matched only against its child codes. A region
                    // without children is matched against its own code. The first match ends the
                    // search.
                    if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, lstRegionEntity, strErr) && CollectionUtil.isNotEmpty(lstRegionEntity)) {
                        for (RegionEntity item : lstRegionEntity) {
                            if (!CollectionUtil.isEmpty(item.getRegionEntityList())) {
                                for (RegionEntity childItem : item.getRegionEntityList()) {
                                    if (xzqdmOfTuBan.equals(childItem.getCode())) {
                                        iscodThis = true;
                                        break;
                                    }
                                }
                                if (iscodThis) {
                                    break;
                                }
                            } else {
                                if (xzqdmOfTuBan.equals(item.getCode())) {
                                    iscodThis = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // A tuban outside the user's regions is never saved; only the dialog is dismissed
                // and a message shown.
                if (iscodThis) {//属于本地用户的图斑
                    if (CollectionUtil.isEmpty(onlineMedias)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    return;
                                }
                                ToastUtil.showMsgInCenterLong(mContext, "保存成功");
                                afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                            }
                        });
                    } else {//下载附件
                        // A failed download leaves that media without a local path, but it is
                        // still inserted below. For example, the URL ".../a/b.jpg" is saved as
                        // GALLERY_DIR_PATH/<f_id>/b.jpg.
                        for (Media media : onlineMedias) {
                            if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                                String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                                String path = SurveyApp.GALLERY_DIR_PATH + File.separator + tuBanKeyValue.get("f_id");
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, path, error)) {
                                    media.setLocalPath(path + File.separator + filename);
                                }
                            }
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    return;
                                }
                                // Any failed media insert gives the "partial" message, but
                                // afterSaveGallery runs in both cases.
                                boolean insertMed = true;
                                //附件插入
                                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                                    for (Media media : onlineMedias) {
                                        if (!dataManager.insertMedia(media, error)) {
                                            insertMed = false;
                                        }
                                    }
                                }
                                if (insertMed) {
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                } else {
                                    ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                }
                            }
                        });
                    }
                } else {//不属于本地用户的图斑
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same tab-to-tuban copy as saveConfigTuBan, then resets the photo change state. A
     * new tuban is inserted and the method returns early on failure. An existing one is updated by
     * f_id and the open lists are refreshed.
     */
    private void saveTemp() {
        if (tabFragments.size() != 0) {
            for (String key : tabFragments.keySet()) {
                ConfigTaskTab2Fragment configTaskTabFragment = tabFragments.get(key);
                configTaskTabFragment.save(null);
                configTaskTabFragment.setOrginGallery(null);
                saveConfigTuBan(configTaskTabFragment.getTabInfo());
            }
        }
        photoFragment.resetChange();//数据重置
        //如果是新增的话
        if (isNewAdd) {
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
        } else {
            //状态为4时改为5
            if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
                tuBanKeyValue.put("f_status", String.valueOf(5));
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_status")) {
                        field.setValue(5);
                        break;
                    }
                }
            }
            dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")});
            refreshListDatas();
        }
    }

}
