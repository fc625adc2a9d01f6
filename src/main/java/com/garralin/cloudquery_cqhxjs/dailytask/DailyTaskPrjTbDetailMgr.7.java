package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister{

    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();

    private boolean m_bResult = false;
    private Gallery gallery;

    private TextView tvDikuai;

    private View dikuaiImg;

    private RelativeLayout snapDetailWidgets;

    private ProgressDialog mProgressDialog;

    // 消息ID
    private String mChatMsgId;

    private int mNeedQueryTime = 0;      // 预计需要的云查询时间

    // 接收项目及图斑删除时的广播
    class TaskDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            // The default of true makes intents without "isAdd" count as additions, so they are
            // ignored.
            if(!intent.getBooleanExtra("isAdd", true)) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if(taskIds != null && gallery != null
                        && gallery.getId() != null
                        && taskIds.contains(gallery.getId())) {
                    // 该任务已被删除
                    mIsDeleted = true;
                }
            }

        }

    }

    private void newAddAdvCloudInfo(CloudService detailInfo) {
        final CloudService info = new CloudService();

        // Tablets get 530 × 426 pictures; on phones the CloudService defaults are kept.
        if (PhoneUtil.isPad(mContext)) {  // 平板上的图片大小修改一下
            info.picWidth = 480 + 50;
            info.picHeight = 360 + 66;
        }

        info.isCoorTrans = 1;
        // Each call creates a fresh id, so every call adds a separate cloud query record, linked
        // back to detailInfo through parentId.
        info.id = UUID.randomUUID().toString();
        info.missionId = detailInfo.missionId;
        info.parentId = detailInfo.id;
        info.type = detailInfo.type;
        info.mj = detailInfo.mj;
        info.radius = detailInfo.radius;
        info.shape = detailInfo.shape;
        info.wkt = detailInfo.wkt;
        info.centerLat = detailInfo.centerLat;
        info.centerLon = detailInfo.centerLon;
        info.regionCode = detailInfo.regionCode;
        info.regionName = detailInfo.regionName;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // 进行比对分析了
                List<AnalyzeTypeTemporal> importMatterList = new ArrayList<>();
                List<AnalyzeTypeTemporal> earthRankList = new ArrayList<>();
                List<AnalyzeTypeTemporal> bpFarmlandList = new ArrayList<>();
                List<AnalyzeTypeTemporal> envList = new ArrayList<>();
                // Each analysis query runs only if every earlier one succeeded, so after the first
                // failure the later lists stay empty and the whole submit block below is skipped.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",importMatterList,error);
                if(m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",earthRankList,error);
                }                     //地类分析
                if(m_bResult){
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", bpFarmlandList,error);
                }   //基本农田分析
                if(m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", envList,error);
                }

                if(m_bResult) {
                    StringBuilder gdStr = new StringBuilder();
                    StringBuilder legalStr = new StringBuilder();
                    StringBuilder bpStr = new StringBuilder();
                    gdStr.append("审批备案分析")
                            .append("、")
                            .append("耕地等别分析")
                            .append("、")
                            .append("自然保护区分析")
                            .append("、")
                            .append("遥感影像分析");

                    // mNeedQueryTime only ever grows here and is not reset in this method, so
                    // repeated calls keep adding to it. The factor 4 matches the four analysis
                    // types joined into gdStr.
                    mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                    String analyzeTypeTemporalStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析",importMatterList);
                    String analyzeTypeTemporalStrWith = CloudUtil.getAnalyzeTypeTemporalStr("地类分析",earthRankList);
                    String analyzeTypeTemporalStrWithEnv = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析",bpFarmlandList);
                    String analyzeTypeTemporalStrWithBpferm = CloudUtil.getAnalyzeTypeTemporalStr("规划分析",envList);


                    // legalStr lists land-class first and remote-sensing second, which is not the
                    // order the queries ran in.
                    if(!TextUtils.isEmpty(analyzeTypeTemporalStrWith)) {
                        legalStr.append(analyzeTypeTemporalStrWith)
                                .append("、");
                    }
                    if(!TextUtils.isEmpty(analyzeTypeTemporalStr)) {
                        legalStr.append(analyzeTypeTemporalStr)   //遥感影像分析
                                .append("、");
                    }
                    if(!TextUtils.isEmpty(analyzeTypeTemporalStrWithEnv)) {
                        legalStr.append(analyzeTypeTemporalStrWithEnv)      //基本农田分析
                                .append("、");
                    }
                    if(!TextUtils.isEmpty(analyzeTypeTemporalStrWithBpferm)) {
                        legalStr.append(analyzeTypeTemporalStrWithBpferm)   //规划分析
                                .append("、");
                    }
                    // Drops the trailing "、" left by the last append. The length check keeps
                    // legalStr empty when all four temporal strings are empty.
                    if(legalStr.length() > 0) {
                        legalStr.deleteCharAt(legalStr.length() - 1);
                    }

                    // Only the remote-sensing and land-class lists add time. For example, 3
                    // remote-sensing entries and 2 land-class entries add 5 × getQueryTime(3); the
                    // farmland and planning lists add nothing.
                    mNeedQueryTime += (importMatterList.size() + earthRankList.size()) * CloudUtil.getQueryTime(3);
                    // Three pipe-separated fields handed to both the display and exchange builders
                    // below.
                    bpStr.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));
                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    info.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,null, gdStr.toString(), legalStr.toString(), bpStr.toString());
                    StringBuilder smail = new StringBuilder();
                    info.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, gdStr.toString(), legalStr.toString(), bpStr.toString(), smail);
                    info.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    info.mod = CloudMod.Gallery.getValue();

                    String newContent = CloudUtil.changeNotArrayDateToJson(info);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id,info.bh,newContent,info.centerLon,info.centerLat,
                            info.parentId,CloudMod.valueOf(info.mod),true,new StringBuffer(),new StringBuffer(),error);
                }
                // This message is sent whether or not the queries and the submit succeeded; the
                // handler gets the same info object either way and has to read m_bResult to tell
                // the outcome.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void refreshDikuaiView() {
        // Only gallery type 908 marks the boundary image as selected.
        if(gallery.getGalleryType() == 908){
            dikuaiImg.setSelected(true);
        } else{
            dikuaiImg.setSelected(false);
        }
        // The label depends on whether either shape exists. For bizid "7", "-7" and other values
        // the text is the same in both branches; only bizid "2" switches between drawing and
        // adjusting.
        if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
            if(gallery.getBizid().equals("2")) {
                tvDikuai.setText("勾绘违建别墅边界");
            } else{
                if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                    tvDikuai.setText("确定/调整房屋范围");
                } else {
                    tvDikuai.setText("确定（调整）地块边界");
                }
            }
        } else {
            if(gallery.getBizid().equals("2")){
                tvDikuai.setText("调整违建别墅边界");
            } else {
                if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                    tvDikuai.setText("确定/调整房屋范围");
                } else {
                    tvDikuai.setText("确定（调整）地块边界");
                }
            }
        }
    }

    /**
     * 刷新栈中已打开的列表界面
     */
    private void refreshListDatas() {
        // Only list screens still on the stack are refreshed; the others reload when they are
        // opened.
        if(mUiMgr.getTaskPrjListMgr().isLayoutInStack()) {
            mUiMgr.getTaskPrjListMgr().refreshDatas();
        }
        if(mUiMgr.getTaskTbListMgr().isLayoutInStack()) {
            mUiMgr.getTaskTbListMgr().refreshDatas();
        }
        if(mUiMgr.getGalleryListMgr().isLayoutInStack()) {
            mUiMgr.getGalleryListMgr().refreshData();
        }
        if(mUiMgr.getSnapListMgr().isLayoutInStack()) {
            mUiMgr.getSnapListMgr().refreshData();
        }
    }

    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        // Statuses other than OPENED and EXIT keep the current margin, but the params are still
        // reapplied.
        switch (status) {
            case OPENED:
                // Half the real screen height plus 4dp. For example, a 1920px screen at density 2
                // gives 960 + 8 = 968px.
                lp.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
                break;
            case EXIT:
                lp.bottomMargin = DensityUtil.dip2px(mContext, 54);
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(lp);
    }

    private void saveShareTask(final String fromId, final String shareId) {
        // Returns before the dialog is shown, so there is nothing to dismiss.
        if(TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        // The dialog is created once and then reused by later calls.
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                TaskDczfPrj prj = new TaskDczfPrj();
                TaskDczfTb tb = new TaskDczfTb();
                // 请求接受项目
                boolean ok;
                // Type 2 is a workgroup chat. Every other value, including whatever the lookup
                // returns when it finds nothing, uses the ordinary accept call.
                int type = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                if(type == 2) { // 工作群组
                    ok = mApp.getSurveyLogic().acceptShareTaskInWorkgroup(shareId, prj, tb, error);
                } else {
                    ok = mApp.getSurveyLogic().acceptShareTask(shareId, prj, tb, error);
                }
                // On a failed accept nothing has been deleted or saved yet; only the dialog is
                // closed.
                if(!ok) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }

                // 删除之前保存的同来源项目
                if(!GalleryDao.getInstance(mContext).deletePrjByFromId(fromId, "6", strErr)) {
                    // A failed delete only shows a message; saving continues anyway.
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                }

                // 无需下载影像时直接保存
                if (CollectionUtil.isEmpty(tb.getOnlineMediaList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // 保存项目
                            if (!GalleryDao.getInstance(mContext).insertDczfPrj(prj, false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            } else {
                                // 保存图斑
                                if (!GalleryDao.getInstance(mContext).saveDczfTb(tb, false, strErr)) {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                } else {
                                    // 更新最后修改时间
                                    if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(), tb.getId(), tb.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, prj.getId());
                                }
                            }
                        }
                    });
                }else {
                    //下载影像
                    for (Media media : tb.getOnlineMediaList()) {
                        if (media != null) {
                            if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                                // The file name is the text after the last "/", or the whole URL
                                // when there is no slash. Files go under GALLERY_DIR_PATH/<tb id>.
                                String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                                String path = SurveyApp.GALLERY_DIR_PATH + File.separator + tb.getId();
                                // A failed download leaves localPath unset, and that media is
                                // still saved below.
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, path, error)) {
                                    String localPath = path + File.separator + fileName;
                                    media.setLocalPath(localPath);
                                }
                            }
                        }
                    }
                    // 保存项目、图斑及媒体数据
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();

                            // 保存项目
                            if (!GalleryDao.getInstance(mContext).insertDczfPrj(prj, false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            } else {
                                // 保存图斑
                                if (!GalleryDao.getInstance(mContext).saveDczfTb(tb, false, strErr)) {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                } else {
                                    // 保存获取到的媒体数据及影像
                                    boolean ok1 = true;
                                    if (CollectionUtil.isNotEmpty(tb.getOnlineMediaList())) {
                                        for (Media media : tb.getOnlineMediaList()) {
                                            // The loop keeps going after a failure so every media
                                            // item is attempted. Any single failure turns the
                                            // result into the partial-success message.
                                            if (!GalleryDao.getInstance(mContext).saveMedia(media, tb, false, error)) {
                                                ok1 = false;
                                            }
                                        }
                                    }
                                    if (!ok1) {
                                        ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
                                    } else {
                                        ToastUtil.showMsg(mContext, "保存成功");
                                    }
                                    // Runs after both full and partial media saves, but not when
                                    // the prj or tb save fails.
                                    afterSaveGallery(mChatMsgId, prj.getId());
                                }
                            }
                        }
                    });

                }
            }
        });
    }




}
