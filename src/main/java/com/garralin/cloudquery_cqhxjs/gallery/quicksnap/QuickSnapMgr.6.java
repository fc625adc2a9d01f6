package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.util.List;

/**
 * 捷照管理类
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {
    private boolean hasCloud;
    private DataExportDialog uploadDialog;
    private List<ArchiveTemplateBean> beanList;
    private com.wenld.multitypeadapter.a_2 adapter;
    private View popView;
    private PopupWindow popupShareWindow;
    private boolean hasShape;

    /**
     * 分享弹窗
     * 先检查是否有勾绘地块，再查看是否进行云查询，选择模板，进行分享
     */
    private void showSharePopupWindow(View view, final Gallery gallery) {
        //载入布局
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        final ImageView ivShareArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View lyShareArchive = popView.findViewById(R.id.ly_share_archive);

        final ImageView ivShareGallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View lyShareGallery = popView.findViewById(R.id.ly_share_gallery);
        final View lyShareRefresh = popView.findViewById(R.id.ly_refresh);
        final View lyShareTemplate = popView.findViewById(R.id.ly_template);

        final RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);
        // Flags are fields read later by the click listeners, so they are reset each time the
        // popup opens.
        hasCloud = false;
        hasShape = false;
        // 是否存在矢量数据
        if (gallery.getShape() != null && !gallery.getShape().equals("")) {
            hasShape = true;
            // 若该矢量数据已经进行云查询，则有结果数据，可以进行分享
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(gallery.getRequestId());
                // If the lookup by request ID fails, hasCloud stays false and the archive share
                // only warns.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, error)) {
                    if (CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                        for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                            // One service with state 1 is enough to count as having a cloud
                            // result.
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }


        lyShareArchive.setSelected(false);
        lyShareArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasShape) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
                    return;
                }
                // A missing cloud result only warns; sharing still goes ahead, unlike a missing
                // shape.
                if (!hasCloud) {
                    ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
                }

                // The item is marked selected before the checks, and each failing branch below
                // clears it again, so it stays selected only while the fetch runs or after
                // success.
                lyShareArchive.setSelected(true);

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    lyShareArchive.setSelected(false);
                    return;
                } else {
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                }

                // Passes if any one of the listed packages is installed.
                if (!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
                        && !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    lyShareArchive.setSelected(false);
                } else {
                    // The loading view replaces the template list while the fetch runs.
                    lyShareRefresh.setVisibility(View.VISIBLE);
                    lyShareTemplate.setVisibility(View.GONE);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread. beanList is read on the UI thread after this
                            // returns, and its size picks the branch: zero is an error, one shares
                            // directly, more shows the list.
                            final boolean archiveTemplate = mApp.getSurveyLogic().getArchiveTemplate(1, null, beanList, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lyShareRefresh.setVisibility(View.GONE);
                                    if (!archiveTemplate) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + error.toString());
                                        lyShareArchive.setSelected(false);
                                    } else if (beanList.size() <= 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                        lyShareArchive.setSelected(false);
                                    } else if (beanList.size() == 1) {
                                        // The single template is shared only if the popup is still
                                        // showing when the fetch returns. If the user closed it
                                        // meanwhile, nothing happens.
                                        if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                            popupShareWindow.dismiss();
                                            //只有1个模板，直接分享下载
                                            downloadGalleryPdf(gallery, beanList.get(0));
                                        }
                                    } else {
                                        // The template list is shown only when there is more than
                                        // one template to choose from.
                                        lyShareTemplate.setVisibility(View.VISIBLE);
                                        adapter = new com.wenld.multitypeadapter.a_2(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                            protected void bindItem(final com.wenld.multitypeadapter.a.e holder, final ArchiveTemplateBean bean, int position) {
                                                TextView tvName = (TextView) holder.a(R.id.tv_template_name);
                                                ImageView ivTemplate = (ImageView) holder.a(R.id.iv_template_select);
                                                tvName.setText(bean.getName());
                                                ivTemplate.setSelected(bean.isSelected());
                                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Single selection: every template is cleared before
                                                        // the tapped one is selected.
                                                        for (ArchiveTemplateBean bean1 : QuickSnapMgr.this.beanList) {
                                                            if (bean1.isSelected()) {
                                                                bean1.setSelected(false);
                                                            }
                                                        }
                                                        bean.setSelected(true);
                                                        QuickSnapMgr.this.adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }

                                            @Override
                                            protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int position) {
                                                bindItem(holder, (ArchiveTemplateBean) item, position);
                                            }
                                        };
                                        // The adapter holds beanList itself, so selection changes
                                        // on the beans show after notifyDataSetChanged.
                                        adapter.setItems(beanList);
                                        recyclerView.setAdapter(adapter);
                                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Confirm does nothing when no template is selected;
                                                // otherwise the first selected one is used.
                                                for (ArchiveTemplateBean bean : beanList) {
                                                    if (bean.isSelected()) {
                                                        popupShareWindow.dismiss();
                                                        //分享下载
                                                        downloadGalleryPdf(gallery, bean);
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
        lyShareGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the share screen starts, so it is not left over when
                // the user returns.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);
            }
        });
        // The root view fills the popup, so a tap that no child handles closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();

            }
        });
        //创建弹窗
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);

    }

    /**
     * This buffer is shared by the cloud lookup, the template fetch and every DAO call in the
     * sync, and its text becomes the toast or exception message.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * 同步下载的捷照及其子集
     *
     * @param operRecordNetBean 服务端操作记录
     * @param operRecordList 本地操作记录
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean operRecordNetBean, List<OperRecord> operRecordList) throws Exception {
        if (operRecordNetBean.getObjtype() == 1) {
            switch (operRecordNetBean.getOpttype()) {
                //新增
                case 1:
                    if (!GalleryDao.getInstance(mContext).addGallery(operRecordNetBean, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        // Any DAO failure throws with the accumulated error text, which aborts the
                        // caller's sync step. Otherwise the method always returns true.
                        throw new Exception(error.toString());
                    } else {
                        Gallery gallery = operRecordNetBean.getGallery();
                        if (gallery != null) {
                            // The cloud IDs are used when the request ID is empty or when the
                            // cloud ID or web cloud ID is set. The request ID is used only when a
                            // request ID exists and both of those IDs are empty. The VIP cloud ID
                            // plays no part in this choice, so a gallery with a request ID and
                            // only a VIP cloud ID goes by request ID.
                            if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                //按云查询ID同步查询数据
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                // The web cloud ID is synced only when both the cloud ID and the
                                // VIP cloud ID are empty, so at most the first two IDs or the web
                                // ID are fetched, never all three.
                                if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                            } else {
                                //按请求ID同步云查询数据
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            }
                        }
                    }
                    break;
                //更新
                case 2:
                    if (CollectionUtil.isNotEmpty(operRecordList)) {
                        boolean isUpdate = false;
                        for (OperRecord operRecord : operRecordList) {
                            if (operRecord.getObjType() == 1 && operRecord.getObjId().equals(operRecordNetBean.getObjid())) {
                                // A local delete for the same gallery wins over a server update;
                                // the method reports success without touching the database.
                                if (operRecord.getOperType() == 3) {
                                    //本地已经被删除了，终止操作
                                    return true;
                                } else if (operRecord.getOperType() == 2) {
                                    // 本地更新记录的时间不晚于服务端时才同步
                                    if (StringUtil.getLong(operRecord.getOperTime()) <= StringUtil.getLong(operRecordNetBean.getOpttime())) {
                                        if (!GalleryDao.getInstance(mContext).updateGallery(operRecordNetBean, operRecord.getId(), error)) {
                                            Log.e("haha", "synIncrement: " + error);
                                            throw new Exception(error.toString());
                                        } else {
                                            Gallery gallery = operRecordNetBean.getGallery();
                                            if (gallery != null) {
                                                if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                                    //按云查询ID同步查询数据
                                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                                    if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                                } else {
                                                    //按请求ID同步云查询数据
                                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                }
                                            }
                                        }
                                    }
                                    // Returns on the first matching local update record, whether
                                    // or not it was applied, so later records in the list are not
                                    // examined.
                                    return true;
                                } else {
                                    // Any other local operation type for this gallery sets
                                    // isUpdate, which skips the server update after the loop.
                                    isUpdate = true;
                                }
                            }
                        }
                        if (!isUpdate) {
                            if (!GalleryDao.getInstance(mContext).updateGallery(operRecordNetBean, null, error)) {
                                Log.e("haha", "synIncrement: " + error);
                                throw new Exception(error.toString());
                            } else {
                                Gallery gallery = operRecordNetBean.getGallery();
                                if (gallery != null) {
                                    if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                        //按云查询ID同步查询数据
                                        synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                        synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                        if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                            synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                    } else {
                                        //按请求ID同步云查询数据
                                        synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                    }
                                }
                            }
                        }
                    } else {
                        //之前没有资源记录，当做新增处理
                        if (!GalleryDao.getInstance(mContext).updateGallery(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        } else {
                            Gallery gallery = operRecordNetBean.getGallery();
                            if (gallery != null) {
                                if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                    //按云查询ID同步查询数据
                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                    if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                } else {
                                    //按请求ID同步云查询数据
                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                }
                            }
                        }
                    }
                    break;
                //删除
                case 3:

                    if (!GalleryDao.getInstance(mContext).deleteGallery(operRecordNetBean.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
                // Operation types other than 1, 2 and 3 are ignored for galleries.
                default:
                    break;
            }
        } else if (operRecordNetBean.getObjtype() == 3) {
            switch (operRecordNetBean.getOpttype()) {
                case 1:
                    Media media = operRecordNetBean.getMedia();
                    if (media != null) {
                        //检查配置，看是否自动下载捷照媒体文件
                        int share = (Integer) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", Integer.valueOf(1));
                        if (share == 2) {
                            //若捷照媒体在服务端存在
                            if (!TextUtils.isEmpty(media.getServerpath())) {
                                String folderPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                                // Type 2 is saved as .mp4, type 3 as .mp3, and any other type as
                                // .jpg.
                                String suffix = media.getType() == 2 ? ".mp4" : (media.getType() == 3 ? ".mp3" : ".jpg");
                                // The millisecond timestamp keeps names distinct within one
                                // gallery folder, for example ID g1 at 1234 gives g1_1234.jpg.
                                String fileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                                // A failed download is not fatal. The media is still saved below,
                                // without a local path and with applied left as received.
                                if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), fileName, folderPath, error)) {
                                    media.setLocalPath(folderPath + File.separator + fileName);
                                    media.setApplied(true);
                                }
                            }
                        }
                        // Saved whether or not the file was downloaded; a save failure aborts the
                        // sync.
                        if (!GalleryDao.getInstance(mContext).saveMedia(media, null, false, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                    }
                    break;
                case 3:
                    // Media is removed by its own ID together with its parent object ID.
                    if (!GalleryDao.getInstance(mContext).deleteMedia(operRecordNetBean.getObjid(), operRecordNetBean.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
                // Media updates and any other operation type are ignored; only adds and deletes
                // are applied.
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Must run on the UI thread, since it dismisses a dialog and shows a Toast. It also sets the
     * shared cloud result flag before returning.
     */
    private void synFailed(CharSequence error) {
        if (uploadDialog != null)
            uploadDialog.dismiss();

        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
    }


    private static class TextFlag {
        public String text;
        public boolean flag;

        public TextFlag(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }

}
