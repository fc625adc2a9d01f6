package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Collects error text from the cloud database reads below; its contents are appended to the
     * "获取云查询失败！" toast.
     */
    private StringBuffer strErr=new StringBuffer();//错误消息

    private ImageView snapDetailIvNav;

    private LinearLayout backPhotoReal;

    private Gallery gallery;

    private Marker playingVideoMaker;

    private LinearLayout task_detail_video_ll;

    private boolean mIsOnlinePreview;

    private TaskPrj taskPrj;

    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();

    private BasePhotoFragment photoFragment;

    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;

    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;
    private View view_draw_zd;
    private View view_fg_fz;
    private View view_fz_back;
    private View view_fz_del;

    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Cleared together with m_vdsPolygon before cloud query results are shown, so the map drawings
     * and their marker lookup stay in step.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Receives error text from updateCloud; this class never reads it.
     */
    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_snap_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.del_photo_real:
                // While view_fg_fz is visible, the action goes to the sub-fragment for the
                // business type: "-7" uses the LZGD fragment and "7" the JFLZ fragment. Any other
                // bizId does nothing in that state. Otherwise the main photo fragment gets the
                // action.
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null){
                            lzgdWyxxFzFragment.onDelPhotoClick();
                        }
                    }else if ("7".equals(taskPrj.getBizId())){
                        if (jflzWyxxFzFragment != null){
                            jflzWyxxFzFragment.onDelPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onDelPhotoClick();
                    }
                }
                break;
            case R.id.save_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null){
                            lzgdWyxxFzFragment.onSavePhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null){
                            jflzWyxxFzFragment.onSavePhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onSavePhotoClick();
                    }
                }
                break;
            case R.id.back_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null){
                            lzgdWyxxFzFragment.onBackPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null){
                            jflzWyxxFzFragment.onBackPhotoClick();
                        }
                    }
                } else {
                    // Leaving the photo view also takes the marker of the playing video off the
                    // map and forgets it, so a later back press does not remove it again.
                    if (photoFragment != null) {
                        photoFragment.onBackPhotoClick();
                        if (playingVideoMaker != null) {
                            m_vdsPolygon.remove(playingVideoMaker);
                            playingVideoMaker = null;
                        }
                    }
                }
                break;

            case R.id.snap_detail_iv_focus:  //定位至图斑边界
                // For bizId "7" the project's own extent is tried first. If that fails, the
                // gallery shape is used. If the gallery has no shape either, the first JFLZ range
                // that can be focused is used. The toast appears only when all three fail.
                if("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj){
                    if (!focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                        if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                            boolean isFocused = false;
                            for (TaskJflzFw f : jflzFwList){
                                if (focusAndZoomToGalleryShapeWithoutMedia(f)) {
                                    isFocused = true;
                                    break;
                                }
                            }
                            if (!isFocused){
                                Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            focusAndZoomToGalleryShape(gallery);
                        }
                    }

                } else if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                    if("-7".equals(taskPrj.getBizId())){
                        boolean isFocused = false;
                        for (TaskLzgdTb t : lzgdTbList){
                            if (focusAndZoomToGalleryShapeWithoutMedia(t)) {
                                isFocused = true;
                                break;
                            }
                        }
                        if (!isFocused){
                            Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    focusAndZoomToGalleryShape(gallery);
                }
                break;

            case R.id.snap_detail_iv_locate:  //定位至目标地址
                locate(true);
                break;
            case R.id.snap_detail_iv_nav:
                // The selected state of the nav icon marks that no destination is available,
                // because there is no boundary or photo. Navigation starts only when it is not
                // selected.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.a(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).a(0, DensityUtil.dip2px(mContext, 50)).a(Prompt.WARNING).a();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.snap_detail_iv_cloud:
                // Online preview items have no local copy, so the cloud query is refused until the
                // task has been downloaded.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                } else {
                    // shape1 is used when it is non-empty; otherwise shape is used.
                    String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery
                            .getShape() : gallery.getShape1();
                    if (TextUtils.isEmpty(shape)) {
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // Without a requestId a query has never been sent, so a new one is sent.
                    // Otherwise the stored results for that requestId are read first.
                    if (TextUtils.isEmpty(gallery.getRequestId())) {//没有requestId
                        sendNewCloudQuery(gallery);
                    } else {
                        boolean flag = false;
                        //先查询，无论是否发送云查询，都要读取
                        CloudServiceRoot root = new CloudServiceRoot();
                        root.setRequestId(gallery.getRequestId());
                        flag = CloudDbManager.getInstance(mContext)
                                .getRootCloudQueryFromDbByRequestId(root, strErr);
                        if (flag) {//读取每一个CloudService
                            List<String> strTagsProcess = new ArrayList<>();
                            List<String> strTagsFailed = new ArrayList<>();
                            for (CloudService service : root.getCloudServices()) {
                                // Tags of services in state 1 are collected here. Any such tag
                                // leads to the result display below. State 3 marks a failed
                                // service.
                                if (service.state == 1) {
                                    strTagsProcess.add(service.tag);
                                } else if (service.state == 3) {//失败
                                    strTagsFailed.add(service.tag);
                                }
                            }

                            // Existing results are shown in place of the detail view. The polygon
                            // source and arrow markers are cleared and this layout is hidden
                            // before a result layout is shown.
                            if (strTagsProcess.size() > 0) {//云查询已经发送，并且存在结果
                                m_vdsPolygon.clear();
                                arrowMarkers.clear();
                                hiddenLayout();

                                // The result groups are checked in this order: 基础查询, 专题, 高级查询,
                                // 时序查询. Only the first group present in strTagsProcess is shown.
                                // That check needs an exact tag match. The inner loop takes every
                                // service whose tag merely contains the text, whatever its state.
                                if (strTagsProcess.contains("基础查询")) {//如果查询结果中包含"基础查询"
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("基础查询")) {//找到基础查询结果 ，多条记录
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudQueryShowMgr().showLayout();
                                                // The later assignments win. A TaskXfjbPrj uses its
                                                // code and a TaskDczfPrj uses its address. bizId "1"
                                                // overrides both with the gallery's tbbh.
                                                String prjname=taskPrj.getPrjName();
                                                if(taskPrj instanceof TaskXfjbPrj){
                                                    prjname=((TaskXfjbPrj)taskPrj).getCode();
                                                }
                                                if(taskPrj instanceof TaskDczfPrj){
                                                    prjname=((TaskDczfPrj)taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname=gallery.getTbbh();
                                                }

                                                cloudService.bh=prjname;
                                                // The name chosen above is written back as the
                                                // record's bh before the result is displayed.
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                mUiMgr.getCloudQueryShowMgr().setData(root, cloudService,
                                                        CloudMod.Gallery, null, false, false, null,
                                                        null);
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                // This break only leaves the loop over services, not
                                                // the switch. Services before it may already have
                                                // been shown.
                                                break;
                                            }
                                        }
                                    }
                                } else if (strTagsProcess.contains("专题")) {
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("专题")) {//找到专题结果 ，多条记录
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudQueryShowMgr().showLayout();
                                                String prjname=taskPrj.getPrjName();
                                                if(taskPrj instanceof TaskXfjbPrj){
                                                    prjname=((TaskXfjbPrj)taskPrj).getCode();
                                                }
                                                if(taskPrj instanceof TaskDczfPrj){
                                                    prjname=((TaskDczfPrj)taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname=gallery.getTbbh();
                                                }

                                                cloudService.bh=prjname;
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                mUiMgr.getCloudQueryShowMgr().setData(root, cloudService,
                                                        CloudMod.Gallery, null, false, false, null,
                                                        null);
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                break;
                                            }
                                        }
                                    }
                                } else if (strTagsProcess.contains("高级查询")) {
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("高级查询")) {//找到高级查询结果，分析类别包含多年度的用时序结果界面显示
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudTimeQueryShowMgr().showLayout();
                                                String prjname = taskPrj.getPrjName();
                                                if (taskPrj instanceof TaskXfjbPrj) {
                                                    prjname = ((TaskXfjbPrj) taskPrj).getCode();
                                                }
                                                if (taskPrj instanceof TaskDczfPrj) {
                                                    prjname = ((TaskDczfPrj) taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname = gallery.getTbbh();
                                                }

                                                cloudService.bh = prjname;
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                // These items decide the screen. If any item's
                                                // display name contains "多年", the time-series result
                                                // screen is used; otherwise the ordinary result
                                                // screen is used.
                                                List<CloudQueryItem> queryItems = CloudUtil
                                                        .getCloudQueryItemsFromAnalyzeTypes(
                                                                cloudService.analyzeType_exchange,
                                                                cs.tag,
                                                                mApp.getCloudNodeList());
                                                boolean flag2 = false;
                                                if (CollectionUtil.isNotEmpty(queryItems)) {
                                                    for (CloudQueryItem item : queryItems) {
                                                        if (item.getDisplayname().contains("多年")) {
                                                            flag2 = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // For a multi-year result the loop stops at the
                                                // first matching service. Without one the loop goes
                                                // on, and later matching services replace the data
                                                // in the ordinary screen.
                                                if (flag2) {
                                                    mUiMgr.getCloudTimeQueryShowMgr().showLayout();
                                                    mUiMgr.getCloudTimeQueryShowMgr().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                    break;
                                                } else {
                                                    // The time-series layout was already shown above, so
                                                    // this also shows the ordinary result layout.
                                                    mUiMgr.getCloudQueryShowMgr().showLayout();
                                                    mUiMgr.getCloudQueryShowMgr().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                }
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                break;
                                            }
                                        }
                                    }
                                } else if (strTagsProcess.contains("时序查询")) {
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("时序查询")) {//找到时序查询结果，分析类别包含多年度的用时序结果界面显示
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudTimeQueryShowMgr().showLayout();
                                                String prjname = taskPrj.getPrjName();
                                                if (taskPrj instanceof TaskXfjbPrj) {
                                                    prjname = ((TaskXfjbPrj) taskPrj).getCode();
                                                }
                                                if (taskPrj instanceof TaskDczfPrj) {
                                                    prjname = ((TaskDczfPrj) taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname = gallery.getTbbh();
                                                }

                                                cloudService.bh = prjname;
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                List<CloudQueryItem> queryItems = CloudUtil
                                                        .getCloudQueryItemsFromAnalyzeTypes(
                                                                cloudService.analyzeType_exchange,
                                                                cs.tag, mApp.getCloudNodeList());
                                                boolean flag2 = false;
                                                if (CollectionUtil.isNotEmpty(queryItems)) {
                                                    for (CloudQueryItem item : queryItems) {
                                                        if (item.getDisplayname().contains("多年")) {
                                                            flag2 = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (flag2) {
                                                    mUiMgr.getCloudTimeQueryShowMgr().showLayout();
                                                    mUiMgr.getCloudTimeQueryShowMgr().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                    break;
                                                } else {
                                                    mUiMgr.getCloudQueryShowMgr().showLayout();
                                                    mUiMgr.getCloudQueryShowMgr().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                }
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (strTagsFailed.size() == root.getCloudServices().size()) {//所有的都是失败状态，重新发送
                                sendNewCloudQuery(gallery);
                            } else {//正在处理
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;



            case R.id.dikuai_img://编辑地块边界
                // Gallery type 908 never allows drawing a boundary.
                if (gallery.getGalleryType() == 908 ){
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT)
                            .show();
                }else {
                    // When a shape already exists, the user must confirm before the boundary is
                    // redrawn. Without a shape, the drawing screen opens at once.
                    if (!TextUtils.isEmpty(gallery.getShape())
                            || !TextUtils.isEmpty(gallery.getShape1())) {
                        final MessageDialog2 dialog = new MessageDialog2(mContext, null,
                                "当前项目区已有图形存在，是否确认重新调整项目区位置范围？",
                                2);
                        dialog.setButtonTexts("取消", "确认调整");
                        dialog.setListener(new MessageDialog2.OnMessageListener() {

                            @Override
                            public void onPositive(MessageDialog2 msgDialog) {
                                dialog.dismiss();
                                hiddenLayout();
                                isDrawShap = false;
                                mUiMgr.getDrawShapeMgr().showLayout();
                                // The third argument is true only for bizId "-7" or "7".
                                mUiMgr.getDrawShapeMgr().setData(gallery, true,
                                        "-7".equals(taskPrj.getBizId())||"7".equals(taskPrj.getBizId()), false);
                            }

                            @Override
                            public void onNegative(MessageDialog2 msgDialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91, 0.24);
                    } else {
                        hiddenLayout();
                        isDrawShap = false;
                        mUiMgr.getDrawShapeMgr().showLayout();
                        mUiMgr.getDrawShapeMgr().setData(gallery, true,
                                "-7".equals(taskPrj.getBizId())||"7".equals(taskPrj.getBizId()), false);
                    }
                }
                break;
            case R.id.task_detail_video_ll:
                if ((gallery.isApply()) && (!gallery.isApply())) {
                    ToastUtil.showMsg(mContext, "新增任务未提交，无法发送视频请求！");
                } else if (gallery.isApply()) {
                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                } else {
                    // A video request already stored for this bizId and gallery id blocks a second
                    // request.
                    Boolean sent = VideoDatabase.getInstance(mContext).hasVideo(taskPrj.getBizId(), gallery.getId());
                    if (sent) {
                        ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    } else {
                        sendVideo();
                    }
                }
                break;

            case R.id.wjbs_jbxx_detail:
                showWjbsJbxxFG(false);
                // The click handler of backPhotoReal runs as if it were tapped, so any open photo
                // view is left after switching tabs.
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_snap_detail:// 地块情况
                showSituationFG(false);
                backPhotoReal.callOnClick();

                break;
            case R.id.photo_snap_detail:// 现场照片
                showPhotoFG(false);
                break;
            case R.id.view_fz_back:// 返回
                // Only bizIds "-7" and "7" have a sub-fragment view. For other types the back,
                // delete and tab buttons of that view do nothing.
                if ("-7".equals(taskPrj.getBizId())) {
                    hideLzgdFzFG(false);
                } else if ("7".equals(taskPrj.getBizId())) {
                    hideJflzFzFG(false);
                }
                break;
            case R.id.view_fz_del:// 删除
                if ("-7".equals(taskPrj.getBizId())) {
                    deleteLzgdFzDialog();
                } else if ("7".equals(taskPrj.getBizId())) {
                    deleteJflzFzDialog();
                }
                break;
            case R.id.tv_fz_sxxx:// 属性信息
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(true);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null){
                        jflzWyxxFzFragment.setInfoVisible(true);
                    }
                }
                // The drawing control is visible only on the attribute tab. The two tab labels
                // swap between highlighted and plain colours.
                view_draw_zd.setVisibility(View.VISIBLE);
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            case R.id.tv_fz_sdzp:// 实地照片
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(false);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null){
                        jflzWyxxFzFragment.setInfoVisible(false);
                    }
                }
                view_draw_zd.setVisibility(View.GONE);
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
        }
    }

    /**
     * Marks this detail view as deleted when a broadcast with isAdd false lists the current
     * gallery's id in taskIds. A missing isAdd extra defaults to true and is ignored. So is a
     * missing id list or a null gallery id.
     */
    class TaskDeleteReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null &&
                    taskIds.contains(gallery.getId())){
                    mIsDeleted = true;
                }
            }
        }
    }

}
