package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 配置任务界面
 */

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private LinearLayout backPhotoReal;
    private BaseJbxxFragment jbxxFragment;
    private BasePhotoFragment photoFragment;
    private ImageView snapDetailIvNav;
    private LinearLayout task_detail_video_ll;
    private View view_draw;
    private Marker playingVideoMaker;
    private Media drawMedia;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskInfo taskInfo;
    /**
     * While previewing online, cloud query is refused until the task has been received and
     * downloaded.
     */
    private boolean mIsOnlinePreview;

    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Arrow markers are keyed by string and cleared together with the polygon layer before a cloud
     * result is shown.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * Collects failures from updateCloud; read failures go to strErr, which the toasts show.
     */
    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Holds this tuban's attributes as strings, such as f_shape, f_shape1, f_lon, f_lat,
     * f_requestid, f_status, f_id and f_ismycreate.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    class TaskAddReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdd defaults to true when the extra is absent, so only an explicit false reaches
            // the cancel branch.
            boolean isAdd = intent.getBooleanExtra("isAdd",true);
            if (!isAdd){
                //取消任务
                List<String> ids = intent.getStringArrayListExtra("taskIds");
            }

        }
    }


    /**
     * All clicks for this layout are dispatched here by view id; unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snap_detail_iv_focus:
                // Focus needs either shape text or both coordinates above 0. An unparsable or
                // missing coordinate reads as 0.0, so f_lon "106.5" with an empty f_lat still
                // shows the toast.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                        && !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0) > 0.0
                        && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0) > 0.0)) {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    break;
                }
                focusAndZoomToGalleryShape();
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_cloud:

                // return and break have the same effect here, since nothing follows the switch.
                if(mIsOnlinePreview){
                    ToastUtil.showMsg(mContext,"接收下载后，才能支持云查询！");
                    return;
                }
                String shapeCode = "";
                // f_shape1 takes priority over f_shape whenever it is non-empty.
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                    shapeCode = tuBanKeyValue.get("f_shape1");
                }else{
                    shapeCode = tuBanKeyValue.get("f_shape");
                }
                if (!TextUtils.isEmpty(shapeCode)) {
                    // With no request id, nothing is cached locally, so a new query is sent
                    // instead of reading the database.
                    if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {//本地没有数据云查询
                        sendNewCloudQuery(configTaskTuban);
                        break;
                    }

                    CloudServiceRoot serviceRoot = new CloudServiceRoot();
                    serviceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                    boolean ret = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(serviceRoot, strErr);
                    if (ret) {
                        List<String> tag = new ArrayList<>();
                        List<String> otherIds = new ArrayList<>();
                        for (CloudService service : serviceRoot.getCloudServices()) {
                            // Only state 1 tags can open a result view and only state 3 tags count
                            // toward a resend; services in any other state land in neither list.
                            if (service.state == 1) {
                                tag.add(service.tag);
                            } else if (service.state == 3) {
                                otherIds.add(service.tag);
                            }
                        }
                        if (tag.size()>0){
                            // The polygon layer and arrow markers are cleared, and this layout is
                            // hidden before a result view is opened over it.
                            m_vdsPolygon.clear();
                            arrowMarkers.clear();
                            hiddenLayout();


                            // The tag groups are tried in a fixed order: 重庆基础, 重庆高级, 基础查询, 专题,
                            // 高级查询, 时序查询. Only the first group with an exact state 1 tag is shown,
                            // even if later groups also finished.
                            if (tag.contains("重庆基础")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    // The outer check needs an exact tag match, but this loop
                                    // matches by substring and ignores state, so every service
                                    // whose tag contains the text is reloaded and written back.
                                    if (serv.tag.contains("重庆基础")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        // A fresh service holding only the id is filled from the
                                        // database, so fields from the root list are not carried
                                        // over.
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            // Each matching service that loads calls showLayout
                                            // and setData again, so the last one loaded is what
                                            // stays on screen.
                                            mUiMgr.getCloudBasicResultMgr().showLayout();
                                            // The label stays "待确定" when the tuban has no f_tbmc
                                            // field. The cast expects that field's value to be a
                                            // String.
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            // This update's result is not checked, and its
                                            // failures go into error, not strErr, so the toast
                                            // below never reports them.
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);
                                            mUiMgr.getCloudBasicResultMgr().setData(serviceRoot, service, CloudMod.Gallery, null, false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            // This break leaves the services loop, not the switch,
                                            // so services after a failed read are skipped.
                                            break;
                                        }
                                    }
                                }
                            } else if (tag.contains("重庆高级")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("重庆高级")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);
                                            mUiMgr.getCloudAdvancedResultMgr().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }  else if (tag.contains("基础查询")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("基础查询")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudBasicResultMgr().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;

                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);

                                            mUiMgr.getCloudBasicResultMgr().setData(serviceRoot, service, CloudMod.Gallery, null, false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }else if (tag.contains("专题")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("专题")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudBasicResultMgr().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;

                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);

                                            mUiMgr.getCloudBasicResultMgr().setData(serviceRoot, service, CloudMod.Gallery, null, false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }  else if (tag.contains("高级查询")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("高级查询")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);

                                            // Items come from the service's analyzeType_exchange,
                                            // narrowed by this service's tag and the app's cloud
                                            // node list.
                                            List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(service.analyzeType_exchange, serv.tag, mApp.getCloudNodeList());
                                            // a multi-year item is shown in the advanced result view and ends the search
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(items)) {
                                                for (CloudQueryItem item : items) {
                                                    if (item.getDisplayname().contains("多年")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }

                                            }
                                            if (multiYear) {
                                                mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                mUiMgr.getCloudAdvancedResultMgr().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                                // Leaving the loop here means a multi-year result is
                                                // not replaced by a later matching service.
                                                break;
                                            }
                                            // Without a multi-year item, this advanced group opens
                                            // the basic result view.
                                            mUiMgr.getCloudBasicResultMgr().showLayout();
                                            mUiMgr.getCloudBasicResultMgr().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }

                                }
                            } else if (tag.contains("时序查询")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("时序查询")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);
                                            List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(service.analyzeType_exchange, serv.tag, mApp.getCloudNodeList());
                                            // a multi-year item is shown in the advanced result view and ends the search
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(items)) {
                                                for (CloudQueryItem item : items) {
                                                    if (item.getDisplayname().contains("多年")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }

                                            }
                                            if (multiYear) {
                                                mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                mUiMgr.getCloudAdvancedResultMgr().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                                break;
                                            }
                                            mUiMgr.getCloudBasicResultMgr().showLayout();
                                            mUiMgr.getCloudBasicResultMgr().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }
                        }else {
                            // Every service in state 3 sends a fresh query; any other mix,
                            // including services in states other than 1 and 3, only shows the
                            // waiting toast. With no services at all, both counts are 0, so a new
                            // query is sent too. Example: 3 services all in state 3 resend, but 2
                            // in state 3 and 1 in state 2 wait.
                            if (otherIds.size() == serviceRoot.getCloudServices().size()) {
                                sendNewCloudQuery(configTaskTuban);
                            } else {
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.snap_detail_iv_nav:
                // The selected state on the nav icon marks a tuban with no boundary or photo to
                // navigate to.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        // The snackbar needs the app content view; without it a centered toast is
                        // used.
                        TSnackbar.a(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).a(0, DensityUtil.dip2px(mContext,50)).a(Prompt.WARNING).a();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }

                break;
            case R.id.wy_snap_detail:
                showSituationFG(false);
                // Clicking backPhotoReal runs the back_photo_real case, which leaves photo mode
                // and drops any playing video marker.
                backPhotoReal.callOnClick();
                break;
            case R.id.wjbs_jbxx_detail:
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2:
                showSituation2FG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.back_config_task_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // The video marker is removed only when a photo fragment exists; otherwise it
                    // stays on the polygon layer.
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.change_photo_real:
                // Changing a photo is only supported by ConfigZjdPhotoFragment; other photo
                // fragments ignore this button.
                if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
                    ((ConfigZjdPhotoFragment) photoFragment).onChangePhotoClick();
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.task_detail_video_ll:
                // A tuban whose f_status is "1" cannot send a video request; the toast reports it
                // as not yet submitted.
                if(tuBanKeyValue.get("f_status").equals("1")){
                    ToastUtil.showMsg(mContext,"任务未提交，无法发送视频请求！");
                    return;
                }
                VideoDatabase videoDatabase = VideoDatabase.getInstance(mContext);
                // A request already stored for this bizid and tuban id is not sent again.
                Boolean exist = videoDatabase.hasVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"));
                if (exist) {

                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    return;
                }
                sendVideo();
                break;
            case R.id.dikuai_img:
                // Offline login and network state are both checked before edit permission, so
                // those toasts take precedence.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // Drawing is allowed when the task permits edits (f_allownedit is 1) or when
                // f_ismycreate is "1" for this tuban.
                if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {//判断是否允许编辑
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();

                } else {
                    String f_sfydjzl = "";
                    // The unsaved value in the open form is preferred; the stored field is read
                    // only when the form gives an empty string.
                    if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                        f_sfydjzl = ((ConfigZjdJbxxFragment) jbxxFragment).getSfydjzl();
                    }


                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                    for (TaskField taskField : taskFields) {
                        if (taskField.f_fieldname.equals("f_sfydjzl")) {
                            if (TextUtils.isEmpty(f_sfydjzl))
                                f_sfydjzl = String.valueOf(taskField.getValue());
                            break;
                        }
                    }
                    // Only the exact text "1" sets the flag, so a null value read as "null" counts
                    // as false.
                    final boolean sfydjzlFlag = "1".equals(f_sfydjzl);

                    if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                        hiddenLayout();
                        isDrawShap = false;

                        // f_remark "zjd" is tested before isGdzldj(), so a task matching both
                        // opens the zjd drawing view.
                        if ("zjd".equals(taskInfo.f_remark)) {
                            mUiMgr.getZjdDrawShapeMgr().showLayout();
                            mUiMgr.getZjdDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 1, 3, sfydjzlFlag);
                        } else if (taskInfo.isGdzldj()) {
                            mUiMgr.getGdzldjPointMgr().showLayout();
                            mUiMgr.getGdzldjPointMgr().setData(taskInfo, configTaskTuban, false, 1);
                        } else {
                            mUiMgr.getConfigTaskDrawShapeMgr().showLayout();
                            mUiMgr.getConfigTaskDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                        }
                    } else {
                        String msg = "当前项目区已有图形存在，是否确认重新调整项目区位置范围？";
                        if (taskInfo.isGdzldj())
                            msg = "当前项目已确定样点位置，是否确认调整样点位置？";

                        // The confirm path repeats the same three-way dispatch as the empty-shape
                        // branch above; both copies must be changed together.
                        final MessageDialog2 messageDialog = new MessageDialog2(mContext, null,
                                msg, 2);
                        messageDialog.setButtonTexts("取消", "确认调整");
                        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                messageDialog.dismiss();
                                hiddenLayout();
                                isDrawShap = false;

                                if ("zjd".equals(taskInfo.f_remark)) {
                                    mUiMgr.getZjdDrawShapeMgr().showLayout();
                                    mUiMgr.getZjdDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 1, 3,sfydjzlFlag);
                                } else if (taskInfo.isGdzldj()){
                                    mUiMgr.getGdzldjPointMgr().showLayout();
                                    mUiMgr.getGdzldjPointMgr().setData(taskInfo, configTaskTuban, false, 1);
                                } else {
                                    mUiMgr.getConfigTaskDrawShapeMgr().showLayout();
                                    mUiMgr.getConfigTaskDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                messageDialog.dismiss();
                            }
                        });
                        messageDialog.show();
                        // The size is applied after show(), as width and height fractions of 0.91
                        // and 0.24.
                        messageDialog.setSize(Double.valueOf(0.91), Double.valueOf(0.24));
                    }
                }
                break;
            case R.id.view_draw:
                // A sketch that already has a local file opens its popup instead of starting a new
                // sketch.
                if(drawMedia!=null&&!TextUtils.isEmpty(drawMedia.getLocalPath())){
                    showDrawPopupView();
                    break;
                }
                double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
                double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
                String shape = tuBanKeyValue.get("f_shape");

                // Unlike the focus check, only f_shape counts here, so a tuban with just f_shape1
                // and no positive coordinates is refused.
                if (taskInfo == null || tuBanKeyValue == null
                        || tuBanKeyValue.get("f_id") == null
                        || TextUtils.isEmpty(tuBanKeyValue.get("f_id"))
                        || !(((f_lon > 0) && (f_lat > 0))||!TextUtils.isEmpty(shape))) {
                    ToastUtil.showMsgInCenterLong(mContext,"未勾绘宗地范围");
                    return;
                }

                // rName falls back to an empty string when no user name is stored.
                String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");


                String f_sfydjzl = "";
                if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                    f_sfydjzl = ((ConfigZjdJbxxFragment) jbxxFragment).getSfydjzl();
                }

                String f_tbbh = "";
                if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                    f_tbbh = ((ConfigZjdJbxxFragment) jbxxFragment).getValue("f_tbbh");
                }

                // The loop stops once four wanted fields have been seen. A repeated field name
                // also raises the count. For example, two f_zdkzxx fields plus f_tbbh and
                // f_sfydjzl reach 4 before f_zdwz is read.
                int count = 0;
                Object obj = 0;
                String f_zdkzxx = "";
                String f_zdwz = "";
                List<TaskField> taskFields = configTaskTuban.getTaskFields();
                for (TaskField taskField : taskFields) {
                    if (taskField.f_fieldname.equals("f_zdkzxx")) {
                        count++;
                        obj = taskField.getValue();
                        // String.valueOf turns a null value into the text "null", not an empty
                        // string.
                        f_zdkzxx = String.valueOf(obj);
                    } else if (taskField.f_fieldname.equals("f_tbbh")) {
                        count++;
                        // A value already read from the open form wins; the stored field is only a
                        // fallback when the form gives nothing.
                        if (TextUtils.isEmpty(f_tbbh))
                            f_tbbh = String.valueOf(taskField.getValue());
                    } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                        count++;
                        if (TextUtils.isEmpty(f_sfydjzl))
                            f_sfydjzl = String.valueOf(taskField.getValue());
                    } else if (taskField.f_fieldname.equals("f_zdwz")) {
                        count++;
                        f_zdwz = String.valueOf(taskField.getValue());
                    }
                    if (count == 4)
                        break;
                }
                boolean sfydjzl = "1".equals(f_sfydjzl);

                hiddenLayout();
                mUiMgr.getZdSketchMgr().showLayout(taskInfo, tuBanKeyValue.get("f_id"), shape, f_lon, f_lat, sfydjzl,
                        f_zdwz, f_tbbh, rName, f_zdkzxx);
                break;
            default:
                break;
        }
    }

}
