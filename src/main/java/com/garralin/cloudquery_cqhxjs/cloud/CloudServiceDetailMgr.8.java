package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one cloud query. It drives the entry buttons and status badges for the basic,
 * advanced and temporal queries of the same request. It also handles renaming, the cloud-analysis
 * icon, the analysis picker and sharing.
 */
public class CloudServiceDetailMgr extends BaseLayout {

    private PopupWindow popupWindowChoose;

    private View ll_base_querystate;

    private ImageView iv_base_query;

    private TextView tv_base_query_two;

    private LinearLayout ll_base_query_btn;

    private View ll_special_querystate;

    private LinearLayout ll_special_query_btn;

    private LinearLayout ll_vip_querystate;

    private ImageView iv_high_query;

    private TextView tv_high_query_two;

    private LinearLayout ll_adv_query_btn;

    private View ll_temporal_querystate;

    private ImageView iv_temporal_query;

    private TextView tv_temporal_query_two;

    private LinearLayout ll_temporal_query_btn;

    private ImageView iv_cloud_analyse;

    private View photo_frame;
    // 上一次拍照后照片框的高度
    private int mPrePhotoFrameHeight;

    // 查询模式
    private CloudMod mCloudMod;

    // 正在显示的云服务列表
    private CloudServiceRoot mCloudServiceRoot;

    // 基础查询返回结果对象
    private CloudService mBasicCloudService;

    //云查询是否可以终止
    private boolean mCanCancel = false;

    //云查询是否可以接单
    private boolean mCanAccept = false;

    /**
     * Shared error buffer that the logic and database calls fill. renameCloudService fills it on a
     * worker thread and reads it on the UI thread, so one rename's message can mix with another's
     * if they overlap.
     */
    private StringBuffer strErr;

    // 收到新的高级查询通知时，界面可见则立即刷新高级查询状态
    private class VipQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set first so that, if the view is hidden, the refresh is still pending.
            // It is cleared only after a refresh has actually run.
            CloudServiceDetailMgr.this.mHasNewVipQuery = true;
            if (CloudServiceDetailMgr.this.isVisible()) {
                CloudServiceDetailMgr.this.refreshHighQuery();
                CloudServiceDetailMgr.this.mHasNewVipQuery = false;
            }
        }
    }

    /**
     * Rebuilds the bottom query buttons from scratch. All eight views are hidden first, so a query
     * type shows only if a tag or a service turns it back on. With no open services everything
     * stays hidden. Needs mBasicCloudService and mCloudServiceRoot to be set.
     */
    private void refreshSjBottomCloudBtn() {
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> allOpenServices = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if (!CollectionUtil.isEmpty(allOpenServices)) {
            // 重庆部分
            for (CloudTag tag : allOpenServices) {
                // Tags are matched by substring. An entry button is offered for each open query
                // type except the one this screen already shows.
                if (tag.getTag().contains("重庆基础") && !tag.getTag().contains(this.mBasicCloudService.tag)) {
                    this.ll_base_query_btn.setVisibility(View.VISIBLE);
                } else if (tag.getTag().contains("重庆高级") && !tag.getTag().contains(this.mBasicCloudService.tag)
                        && !this.mBasicCloudService.tag.contains(tag.getTag()))
                {
                    this.ll_adv_query_btn.setVisibility(View.VISIBLE);
                }
                else if (tag.getTag().contains("重庆时序") && !tag.getTag().contains(this.mBasicCloudService.tag)) {
                    this.ll_temporal_query_btn.setVisibility(View.VISIBLE);
                }
            }

            // This second pass runs after the first so that a known service state overrides the
            // entry button shown above. If the container holds several services of one type, the
            // last one wins.
            List<CloudService> container = this.mCloudServiceRoot.getCloudServices();
            for (int i = 0; i < container.size(); i++) {
                CloudService conService = container.get(i);
                if (conService.tag.contains("重庆基础")) {
                    // The service whose tag equals the current one is skipped, so the current
                    // query never appears as its own sibling.
                    if (!conService.tag.equals(this.mBasicCloudService.tag)) {
                        // 基础查询
                        switch (conService.state) {
                            // State 0 is in progress and 1 is finished. Any other value hides the
                            // badge and offers the entry button again.
                            case 0:// 查询中
                                this.ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_base_query_two.setText("基础查询中");
                                this.ll_base_querystate.setVisibility(View.VISIBLE);
                                this.ll_base_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:// 查询完毕
                                this.ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                                iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                                tv_base_query_two.setText("基础查询结果");
                                this.ll_base_querystate.setVisibility(View.VISIBLE);
                                this.ll_base_query_btn.setVisibility(View.GONE);
                                break;
                            default:// 其他状态，提供查询入口
                                this.ll_base_querystate.setVisibility(View.GONE);
                                this.ll_base_query_btn.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } else if (conService.tag.contains("重庆高级")) {
                    if (!conService.tag.equals(this.mBasicCloudService.tag)) {
                        // vip查询
                        switch (conService.state) {
                            case 0:// 查询中
                                this.ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_high_query_two.setText("高级查询中");
                                this.ll_vip_querystate.setVisibility(View.VISIBLE);
                                this.ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:// 查询完毕
                                this.ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                                tv_high_query_two.setText("高级查询结果");
                                this.ll_vip_querystate.setVisibility(View.VISIBLE);
                                this.ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            default:// 其他状态，提供查询入口
                                this.ll_vip_querystate.setVisibility(View.GONE);
                                this.ll_adv_query_btn.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (conService.tag.contains("重庆时序")) {
                    if (!conService.tag.equals(this.mBasicCloudService.tag)) {
                        switch (conService.state) {
                            case 0:// 查询中
                                this.ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_temporal_query_two.setText("时序查询中");
                                this.ll_temporal_querystate.setVisibility(View.VISIBLE);
                                this.ll_temporal_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:// 查询完毕
                                this.ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                                iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                                tv_temporal_query_two.setText("时序查询结果");
                                this.ll_temporal_querystate.setVisibility(View.VISIBLE);
                                this.ll_temporal_query_btn.setVisibility(View.GONE);
                                break;
                            default:// 其他状态，提供查询入口
                                this.ll_temporal_querystate.setVisibility(View.GONE);
                                this.ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rename is refused offline or after an offline login. The new name is shown at once, before
     * the server answers.
     */
    private void renameCloudService(final String newName) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        this.refreshNameTv(newName);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean result = (mApp.getSurveyLogic().renameCloudServiceName(mBasicCloudService.requestId, newName, strErr));
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local row is renamed only if the server rename succeeded, because &&
                        // stops at the first false. bh is updated only when both calls succeed.
                        // Otherwise the label reverts to the old bh.
                        if (result && CloudDbManager.getInstance(mContext.getApplicationContext())
                                .renameCloudServiceNameByRequestId(mBasicCloudService.requestId, newName, strErr)) {
                            mBasicCloudService.bh = newName;
                            // Only in Normal mode is the rename broadcast as "cloud.rename",
                            // carrying id, requestId and the new bh.
                            if (mCloudMod == CloudMod.Normal) {
                                Intent intent = new Intent("cloud.rename");
                                intent.putExtra("id", mBasicCloudService.id);
                                intent.putExtra("requestId", mBasicCloudService.requestId);
                                intent.putExtra("bh", newName);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            refreshNameTv(mBasicCloudService.bh);
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Chooses the cloud-analysis icon. While the query can still be cancelled or accepted, the
     * plain icon is shown. Otherwise the icon follows the stored analysis rows for this requestId.
     */
    private void resetCloudAnalyseIcon() {
        if (this.mCanCancel || this.mCanAccept) {
            this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        } else {
            CloudServiceRoot cloudAnalyseRoot = new CloudServiceRoot();
            cloudAnalyseRoot.setRequestId(mCloudServiceRoot.getRequestId());
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudAnalyseRoot, strErr);
            // 根据实际状态对云分析按钮进行图标置换
            if (cloudAnalyseRoot.getCloudServices().size() == 0) {
                // 请求分析图标
                this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
                // No stored analysis rows means none was requested yet, so the icon switches to
                // in-progress and an analysis request starts right away.
                this.cloudAnalyseBtnClick();
            } else {
                // 状态为1（已有结果）的分析项
                List<String> hasResultVec = new ArrayList<>();
                // 状态为3的分析项
                List<String> isDataIdleVec = new ArrayList<>();
                for (CloudService cs : cloudAnalyseRoot.getCloudServices()) {
                    if (cs.state == 1) {
                        hasResultVec.add(cs.tag);
                    } else if (cs.state == 3) {
                        isDataIdleVec.add(cs.tag);
                    }
                }

                // A single finished item (state 1) is enough for the result icon, even if others
                // are pending. Only when every item is in state 3 does the plain icon return. For
                // example, states 3, 3, 0 give the in-progress icon, and states 0, 1 give the
                // result icon.
                if (hasResultVec.size() > 0) {
                    // 请求分析结果图片
                    this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
                } else if (isDataIdleVec.size() == cloudAnalyseRoot.getCloudServices().size()) {
                    // 请求分析图标
                    this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                } else {
                    this.iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 70, replacing any existing file. strErr is cleared on
     * entry. A null bitmap or empty path returns false.
     */
    private boolean saveScreenBitmap(Bitmap bm, String savePath, StringBuffer strErr) {
        if (strErr != null) {
            strErr.setLength(0);
        }

        if (bm == null || TextUtils.isEmpty(savePath))
            return false;

        FileOutputStream fos = null;
        try {
            File f = new File(savePath);
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            // The finally block still runs after this return. If flush or close throws, its return
            // false replaces this true.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (strErr != null)
                strErr.append(ex.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    if (strErr != null)
                        strErr.append(ioe.toString());
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Each gallery gets its own cache folder, GALLERY_DIR_PATH/media/<id>, created if missing. The
     * cache dir must be set before takeMedia so the captured media lands there.
     */
    private void seeQuickSnap(Gallery gallery) {
        File xjRootDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File cacheDir = new File(xjRootDir.getAbsolutePath() + File.separator + "media" + File.separator
                + gallery.getId());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        AudioPathUtil.setCachedDir(cacheDir.getAbsolutePath());
        takeMedia(gallery);
    }

    private void setPhotoFrame() {
        int screenWidth = DensityUtil.getScreenWidth(this.mContext);
        int frameHeight = this.mPrePhotoFrameHeight;
        // mPrePhotoFrameHeight starts at 0, so no frame is drawn until a frame height has been
        // recorded.
        if (screenWidth > 0 && frameHeight > 0) {
            Bitmap frame = BitmapUtils.combinateFrame(mContext, screenWidth, frameHeight, R.drawable.bg_album_left_top,
                    R.drawable.bg_album_left);
            photo_frame.setBackground(new BitmapDrawable(frame));
        }
    }

    /* 系统分享代码 */
    private void shareLink(String msg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // 设置分享主题
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Sends the file at url as a file Uri with a wildcard MIME type through the system chooser.
     */
    private void sharePdf(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri imageUri = Uri.fromFile(new File(url));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));

        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));

        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    private void shareWord(String msg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // 设置分享主题
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Turns the tags into services and drops tags that yield null. If none are left, a toast
     * explains that nothing can be analysed. Exactly one is submitted at once without a popup. Two
     * or more open a full-screen multi-select picker.
     */
    private void showAnalysePopupWindow(CloudServiceRoot root, List<CloudTag> ts, View view) {
        List<CloudService> allSvs = new ArrayList<>();
        for (CloudTag ct : ts) {
            CloudService cs = CloudUtil.getCloudServiceFromTag(ct);
            if (cs != null) {
                allSvs.add(cs);
            }
        }

        if (CollectionUtil.isEmpty(allSvs)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
        } else {
            if (allSvs.size() == 1) {
                List<String> tags = new ArrayList<>();
                tags.add(allSvs.get(0).tag);
                addCloudAnalyses(root, tags);
            } else {
                // 弹出分析列表弹框
                View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
                RecyclerView recyclerViewType = (RecyclerView) contentView.findViewById(R.id.recycler_analyse_type);
                recyclerViewType.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false));

                View dialog_back = contentView.findViewById(R.id.dialog_back);

                final ImageView selectAll = (ImageView) contentView.findViewById(R.id.iv_choose_analyse_type_all);

                TextView send = (TextView) contentView.findViewById(R.id.tv_analyse_type_send);

                // convert casts every item to CloudService, so only CloudService items may be
                // given to this adapter.
                final com.wenld.multitypeadapter.a_2 mta = new com.wenld.multitypeadapter.a_2(this.mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
                    protected void bindItem(com.wenld.multitypeadapter.a.e vh, final CloudService bean, int pos) {
                        View layout = vh.a(R.id.list_item_layout);
                        final ImageView selectChoose = (ImageView) vh.a(R.id.iv_select);
                        TextView name = (TextView) vh.a(R.id.tv_name);
                        if (bean.isSelected) {
                            selectChoose.setImageResource(R.drawable.icon_select_yes);
                        } else {
                            selectChoose.setImageResource(R.drawable.icon_select_no);
                        }

                        name.setText("" + bean.tag);

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After each toggle, the select-all icon is recomputed. It shows
                                // yes only if every item is selected.
                                bean.isSelected = !bean.isSelected;
                                notifyDataSetChanged();
                                selectAll.setImageResource(R.drawable.icon_select_yes);
                                for (CloudService s : allSvs) {
                                    if (!s.isSelected) {
                                        selectAll.setImageResource(R.drawable.icon_select_no);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    protected void convert(com.wenld.multitypeadapter.a.e vh, Object item, int pos) {
                        bindItem(vh, (CloudService) item, pos);
                    }
                };

                mta.setItems(allSvs);
                recyclerViewType.setAdapter(mta);

                // Select-all only selects. Tapping it again does not clear the selection.
                selectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (CloudService s : allSvs) {
                            s.isSelected = true;
                        }
                        selectAll.setImageResource(R.drawable.icon_select_yes);
                        mta.notifyDataSetChanged();
                    }
                });

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<CloudService> selectedSvs = new ArrayList<>();
                        for (CloudService s : allSvs) {
                            if (s.isSelected) {
                                selectedSvs.add(s);
                            }
                        }

                        // At least one item must be chosen. The popup closes only after the
                        // analyses are submitted.
                        if (selectedSvs.size() > 0) {
                            List<String> tags = new ArrayList<>();
                            for (CloudService cloudService : selectedSvs) {
                                tags.add(cloudService.tag);
                            }
                            addCloudAnalyses(root, tags);
                            popupWindowChoose.dismiss();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                        }
                    }
                });

                dialog_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindowChoose.dismiss();
                    }
                });

                // The field is replaced on every call. The send and back handlers read the field,
                // so they dismiss the most recent popup.
                this.popupWindowChoose = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                this.popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                this.popupWindowChoose.setFocusable(true);
                this.popupWindowChoose.setOutsideTouchable(true);

                // With MATCH_PARENT size at offset 0,0 from the top-left, the popup covers the
                // whole window that holds view.
                this.popupWindowChoose.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
            }
        }
    }

    /**
     * mContext must be an Activity because of the cast below. The width is set on the shown
     * dialog's window to 85% of the display width. For example, a 1080 px display gives 918 px.
     */
    private void showGuideDialog() {
        GuideDialog dia = new GuideDialog(this.mContext);
        dia.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int index) {
                CloudServiceDetailMgr.this.intoGuideMap(index);
            }
        });
        dia.show();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
        params.width = (int) (((Activity) this.mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        dia.getWindow().setAttributes(params);
    }
}
