package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.view.SwitchPagerRelativeLayout;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Detail screen for a cloud analysis result: a horizontal strip of analysis types, a result
 * picture, a result table and an image list. The picture, table and image list are redrawn through
 * refreshDetail when the selected type changes.
 */
public class CloudVipDetailNewMgr extends BaseLayout {
    private ViewGroup cloudVipDetailLayout;

    private View shareView;
    private ViewGroup titleView;

    private View backView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;

    private View queryView;
    private View screenshotView;

    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;


    private ImageView iv_table_top_right;
    private View map_cloud_detail_pic_content;
    private ProgressDialog mProgressDialog;
    private boolean m_bResult;
    private StringBuffer mStrErr;
    private Handler mHandler;
    private View photo_frame;
    private int mPrePhotoFrameHeight;
    private PhotoView photoview_layer;
    private LinearLayout view_yellow_icon;

    private TextView cloud_detail_empty_text;

    private LocationOverlay myLocationOverlay;


    private View secondAnalyzeView;
    private RecyclerView hrv;
    private ImageView openView;
    private View chooseView;

    private List<CloudAnalyseEntity> analyzeList;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;

    private ViewGroup tableView;
    private TextView tv_table_result;

    private View view_table_total;
    private View line_table_total;
    private TextView tv_table_mj_name;
    private TextView tv_table_mj;


    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private View table_top_right;
    private TextView tv_table_top_right;

    private ListView lv_table_detail;

    private View table_top_divider_first;
    private View table_top_divider_second;

    private List<ImageEntity> imageList;
    private CloudVipImageAdapter imageAdapter;


    private ListView lv_gddb_label;
    private TextView tv_gddb_label_source;


    private Button btn_query;
    private ImageView iv_focus;
    private ImageView iv_locate;
    private ScrollView imagesLayout;
    private RecyclerView recyclerView_images;
    private View tips_cloud_vip_image_none;
    private View tips_cloud_vip_image_long;

    private SwitchPagerRelativeLayout rl_swith_pager;

    private int initAnalyzeModelIndex;
    private int selAnalyzeModelIndex;
    private int selAggrAnalyzeModelIndex;
    private int selAnalyzeTypeIndex;

    private List<AnalyzeTypeTemporal> remoteTemporals;
    private List<AnalyzeTypeTemporal> landTemporals;

    private Button btn_share_oper;

    /**
     * analyzeList and imageList must already be non-null here, because they are cleared rather
     * than replaced. initClick and initLayer run last so they see every view found above.
     */
    private void initUI() {
        cloudVipDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cloud_service_vip_detail_layout2, null);

        View vss = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_switch);
        vss.setVisibility(View.GONE);

        shareView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);

        titleView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_title);
        backView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);


        tv_cloud_num = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);

        screenshotView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_screenshot);
        queryView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_more);
        queryView.setVisibility(View.GONE);

        map_cloud_detail_prof_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
        map_cloud_detail_aggr_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);


        map_cloud_detail_pic_content = cloudVipDetailLayout.
                findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = cloudVipDetailLayout.
                findViewById(R.id.activity_cloudservice_detail_layer_pic);

        view_yellow_icon = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        cloud_detail_empty_text = cloudVipDetailLayout.findViewById(R.id.cloud_detail_empty_text);

        View image_pic = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        image_pic.setVisibility(View.GONE);

        secondAnalyzeView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_analyze_sec);

        hrv = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_hrv);
        hrv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        openView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_type_open);

        chooseView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_analysetype_choose_tv);


        tableView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_layout);

        tv_table_result = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_cal = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);


        tv_table_top_left = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);

        table_top_divider_first = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);

        lv_table_detail = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);


        view_table_total = cloudVipDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        line_table_total = cloudVipDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        tv_table_mj_name = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_total);
        tv_table_mj = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_areas);


        iv_table_top_right.setVisibility(View.GONE);
        tv_table_result.setVisibility(View.GONE);


        lv_gddb_label = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        tv_gddb_label_source = cloudVipDetailLayout.findViewById(R.id.cloud_detail_gddb_source_tv);


        btn_query = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_query_btn);
        iv_focus = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_focus);
        iv_locate = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_locate);

        imagesLayout = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_layout);
        recyclerView_images = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_recyclerview);
        tips_cloud_vip_image_none = cloudVipDetailLayout.findViewById(R.id.cloud_vip_image_none);
        tips_cloud_vip_image_long = cloudVipDetailLayout.findViewById(R.id.cloud_vip_image_long);


        rl_swith_pager = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_capture);

        btn_share_oper = cloudVipDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);


        // A fling moves the selection one step through analyzeList and stops at either end without
        // wrapping. An empty list ignores flings.
        rl_swith_pager.setOnFlingListener(new SwitchPagerRelativeLayout.OnFlingListener() {
            @Override
            public void toLeft() {
                if (analyzeList.size() > 0) {
                    if (selAnalyzeTypeIndex > 0) {

                        // The old entry is unmarked before the index moves, so exactly one entity
                        // keeps isSel set to true.
                        analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                        selAnalyzeTypeIndex--;
                        CloudAnalyseEntity entity = analyzeList.get(selAnalyzeTypeIndex);
                        entity.isSel = true;
                        // Each newly selected type starts again from initAnalyzeModelIndex instead
                        // of keeping the previous type's mode.
                        selAnalyzeModelIndex = initAnalyzeModelIndex;


                        // The strip is redrawn before refreshDetail, so the highlight already
                        // matches the detail it loads.
                        analyzeRecyclerAdapter.notifyDataSetChanged();

                        refreshDetail(selAnalyzeTypeIndex);
                        // This keeps the new selection on screen in the strip. For example, going
                        // from index 3 to 4 scrolls to position 4.
                        hrv.scrollToPosition(selAnalyzeTypeIndex);
                    }
                }
            }

            @Override
            public void toRight() {
                if (analyzeList.size() > 0) {
                    if (selAnalyzeTypeIndex < analyzeList.size() - 1) {
                        // The bound is size - 1, so with 5 entries the last move goes from 3 to 4.
                        analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                        selAnalyzeTypeIndex++;
                        CloudAnalyseEntity entity = analyzeList.get(selAnalyzeTypeIndex);
                        entity.isSel = true;
                        selAnalyzeModelIndex = initAnalyzeModelIndex;

                        analyzeRecyclerAdapter.notifyDataSetChanged();
                        refreshDetail(selAnalyzeTypeIndex);
                        hrv.scrollToPosition(selAnalyzeTypeIndex);
                    }
                }
            }
        });


        analyzeList.clear();
        analyzeRecyclerAdapter = new CloudVipDetailAnalyseRecyclerAdapter(analyzeList, mContext);
        hrv.setAdapter(analyzeRecyclerAdapter);

        imageList.clear();
        imageAdapter = new CloudVipImageAdapter(mApp, "", imageList, "");
        // The image list never scrolls vertically by itself. Together with
        // setNestedScrollingEnabled(false), it leaves vertical drags to its parent.
        recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView_images.setNestedScrollingEnabled(false);
        recyclerView_images.setHasFixedSize(true);
        recyclerView_images.setAdapter(imageAdapter);


        // onGlobalLayout fires on every layout pass. Comparing against mPrePhotoFrameHeight limits
        // setPhotoFrame to real height changes. The stored height is updated only while visible,
        // so a change made while hidden is handled at the next visible layout.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = photo_frame.getHeight();
                        if (isVisible() && height != mPrePhotoFrameHeight) {
                            mPrePhotoFrameHeight = height;
                            setPhotoFrame();
                        }
                    }
                }
        );


        initClick();

        initLayer();

    }


    /**
     * Returns false only when no position is available (warning type 3). In that case the map does
     * not move. With isLocate false the toasts are skipped, so this can run silently.
     */
    private boolean locate(boolean isLocate) {
        boolean b = true;
        if (myLocationOverlay == null) myLocationOverlay = mApp.getMyLocationOverlay();

        // updateState writes its verdict into locWarnType. Type 3 means no position at all, and
        // type 1 means a position that is not current.
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (isLocate) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            b = false;
        } else {
            // A position that is not current still re-centres the map at zoom 16, after the
            // warning.
            if (locWarnType.get() == 1) {
                if (isLocate) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }
            zoomToCenter(myLocationOverlay.getGeoPoint(), 16f);
        }
        return b;
    }


    /**
     * 分析
     */
    private void queryMore() {
        // Both checks run before the dialog appears, so a refused request never shows or leaves a
        // spinner.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is created once and reused on later queries.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                        "遥感影像分析", remoteTemporals, mStrErr);
                // Land temporals are fetched only if the remote-sensing fetch succeeded, so
                // mStrErr holds the first failure.
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                            "地类分析", landTemporals, mStrErr);

                }
                // what == 1 is always sent, whether the fetch succeeded or not. The outcome is
                // left in m_bResult and mStrErr, which are written on the worker thread before the
                // message is sent.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });

    }


    /**
     * 按聚合分析模式刷新图片
     *
     * @param entity
     * @param imageType
     */
    private void refreshAggregateImage(CloudAnalyseEntity entity, int imageType) {
        // The picture area is shown first so that a hide from an earlier mode 2 call is undone.
        // Only mode 2 hides it again.
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if (selAggrAnalyzeModelIndex == 2) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
        } else {
            // Screenshots are fetched once per entity and kept in entity.imageList. An empty list,
            // for example after a failed fetch, is fetched again on the next call. The fetch is
            // called synchronously from this method.
            if (entity.imageList.size() == 0) {
                String showAnalyName = entity.showAnalyseName;
                // Only the part before the first '|' is used as the name. For example, "A|B"
                // becomes "A".
                String[] arrays = entity.analyseName.split("\\|");
                if (arrays != null && arrays.length > 0) {
                    showAnalyName = arrays[0];
                }

                boolean result = CloudDbManager.getInstance(mContext).getCloudAggregateImageFromCloud(entity.cloudId,
                        showAnalyName, entity.imageList, mStrErr);

                // A failed fetch only shows a toast. The checks below then show the empty icon if
                // nothing was added.
                if (!result) {
                    ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + mStrErr);
                }
            }

            if (entity.imageList != null && entity.imageList.size() > 0) {
                photoview_layer.setVisibility(View.VISIBLE);
                view_yellow_icon.setVisibility(View.GONE);

                // Mode 0 shows the first screenshot whose imageType matches. If none matches, the
                // empty icon is shown even though other screenshots exist.
                if (selAggrAnalyzeModelIndex == 0) {
                    ImageEntity imageEntity = null;
                    for (ImageEntity e : entity.imageList) {
                        if (e.imageType == imageType) {
                            imageEntity = e;
                            break;
                        }
                    }

                    if (imageEntity != null) {
                        // Stored bytes take precedence over imgPath. Glide is used only when there
                        // are no bytes, and it fills the view later, asynchronously.
                        if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
                            Bitmap layerBitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                            photoview_layer.setImageBitmap(layerBitmap);
                        } else {
                            if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                                Glide.with(mContext).asBitmap()
                                        .load(imageEntity.imgPath)
                                        .into(photoview_layer);
                            }
                        }
                    } else {
                        photoview_layer.setVisibility(View.GONE);
                        view_yellow_icon.setVisibility(View.VISIBLE);
                    }
                } else if (selAggrAnalyzeModelIndex == 1) {
                    if (entity.imageList.size() >= 2) {
                        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

                        ImageEntity imageEntity = entity.imageList.get(1);
                        if (imageEntity.layerPic != null) {
                            Bitmap layerBitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                            photoview_layer.setImageBitmap(layerBitmap);
                        } else if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                            Glide.with(mContext).asBitmap()
                                    .load(imageEntity.imgPath)
                                    .into(photoview_layer);
                        }
                    } else {
                        photoview_layer.setVisibility(View.GONE);
                        view_yellow_icon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                photoview_layer.setVisibility(View.GONE);
                view_yellow_icon.setVisibility(View.VISIBLE);
            }
        }
    }
}
