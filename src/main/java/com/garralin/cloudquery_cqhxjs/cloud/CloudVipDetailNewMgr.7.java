package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.ScreenShotUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Detail page for one cloud query result. It shows the analysis types, their image or table
 * results, and saves long screenshots.
 */
public class CloudVipDetailNewMgr extends BaseLayout {

    private List<CloudAnalyseEntity> analyzeList;
    private ViewGroup titleView, tableView;
    private CloudService mBasicCloudService;
    private ProgressDialog mProgressDialog;
    private int mPrePhotoFrameHeight;
    private int selAnalyzeModelIndex;
    private int initAnalyzeModelIndex;
    private int selAnalyzeTypeIndex;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private View map_cloud_detail_pic_content;
    private StringBuffer mStrErr;
    private Handler mHandler;
    private Bitmap resultBitmap;
    private View table_top_right, photo_frame;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private RecyclerView hrv;
    private ImageView openView;
    private boolean mIsOpen;
    private ListView lv_table_detail;
    private PopupWindow popupWindow;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private ScrollView imagesLayout;
    private Button btn_query;
    private View secondAnalyzeView;
    private LinearLayout view_yellow_icon;
    private TextView cloud_detail_empty_text;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private PhotoView photoview_layer;
    private int selAggrAnalyzeModelIndex;

    /**
     * Shows the result image of one analyse item, where index selects the imageType. The image
     * list is loaded from the cloud database only on first use, while it is still empty.
     */
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(CloudAnalyseEntity analyseEntity,int index) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        // Model index 2 shows no picture panel at all, so nothing is loaded for it.
        if (selAnalyzeModelIndex == 2) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
        } else {
            if (analyseEntity.imageList.size() == 0) {
                String imageTypeValue = "";
                // The image table name is passed only when the whole chain down to the name is
                // non-null.
                if (analyseEntity.cloudQueryItem != null
                        && analyseEntity.cloudQueryItem.getTableContentApp() != null &&
                        analyseEntity.cloudQueryItem.getTableContentApp().getImageTable() != null &&
                        analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName() != null) {
                    String tableName = analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName();
                    imageTypeValue = tableName;
                }
                // This fills analyseEntity.imageList in place. On failure a toast shows mStrErr
                // and the flow continues into the empty state below.
                boolean getResult = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(analyseEntity.cloudId, imageTypeValue, analyseEntity.imageList, mStrErr);
                if (!getResult) {
                    ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
                }
            }
            if (analyseEntity.imageList != null && analyseEntity.imageList.size() > 0) {
                photoview_layer.setVisibility(View.VISIBLE);
                view_yellow_icon.setVisibility(View.GONE);
                // Only models 0 and 1 pick an image. Any other model leaves the photo view visible
                // with its previous content.
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    ImageEntity imageEntity = null;
                    for (ImageEntity entity : analyseEntity.imageList) {
                        // The first image whose imageType equals index is used, and later matches
                        // are ignored.
                        if (entity.imageType == index) {
                            imageEntity = entity;
                            break;
                        }
                    }
                    if (imageEntity != null) {
                        // Embedded bytes take priority over imgPath. If both are empty, the view
                        // keeps whatever it showed before.
                        if (imageEntity.layerPic != null && imageEntity.layerPic.length>0) {
                            Bitmap bitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                            photoview_layer.setImageBitmap(bitmap);
                        }else {
                            if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                                Glide.with(mContext).asBitmap().load(imageEntity.imgPath).into(photoview_layer);
                            }
                        }
                    }else {
                        // 没有对应类型的图片时展示黄色空态
                        photoview_layer.setVisibility(View.GONE);
                        view_yellow_icon.setVisibility(View.VISIBLE);
                        if(TextUtils.isEmpty(analyseEntity.showAnalyseName)){
                            cloud_detail_empty_text.setText("无");
                        }else {
                            String empty="查询范围内无" + analyseEntity.showAnalyseName + "信息";
                            // "自然保护地" gets "不涉及" wording instead of "无…信息".
                            if(analyseEntity.showAnalyseName.equals("自然保护地")){
                                empty="查询范围内不涉及" + analyseEntity.showAnalyseName;
                            }
                            cloud_detail_empty_text.setText(empty);
                        }
                    }
                }
            } else {
                // No images at all gives the same empty-state text as having no image of the
                // requested type.
                photoview_layer.setVisibility(View.GONE);
                view_yellow_icon.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(analyseEntity.showAnalyseName)){
                    cloud_detail_empty_text.setText("无");
                }else {
                    String empty="查询范围内无" + analyseEntity.showAnalyseName + "信息";
                    if(analyseEntity.showAnalyseName.equals("自然保护地")){
                        empty="查询范围内不涉及" + analyseEntity.showAnalyseName;
                    }
                    cloud_detail_empty_text.setText(empty);
                }
            }
        }
    }

    //添加备案审查表格数据展示
    private void refreshSpbaTable(List<SpbaEntity> entities) {
        //设置表头右侧可点击
        table_top_right.setClickable(true);
        double totalHA = 0;
        for (SpbaEntity entity : entities) {
            totalHA += entity.approvalMj;
        }
        // When the summed filed area is not positive, a placeholder "已备案" row with area 0 is
        // appended. The caller's list is modified in place.
        if (!(totalHA > 0)) {
            SpbaEntity entity = new SpbaEntity();
            entity.licenseNumber = "已备案";
            entity.approvalTime = "已备案";
            entity.approvalMj = 0;
            entities.add(entity);
        }
        // The part of the service area not covered by filings becomes a "无备案信息" row. For example,
        // mj 5.0 with filings of 3.2 adds a row of 1.8. A remainder that prints as "0.00" in the
        // display format adds no row, so rounding residue stays out of the table.
        if (mBasicCloudService.mj - totalHA > 0) {
            if (Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - totalHA).equals("0.00")) {

            } else {
                SpbaEntity entity = new SpbaEntity();
                entity.licenseNumber = "无备案信息";
                entity.approvalTime = "无备案信息";
                entity.approvalMj = mBasicCloudService.mj - totalHA;
                entities.add(entity);
            }
        }

        //按当前分析项的面积排序方向排序
        Collections.sort(entities, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                SpbaEntity lhs1 = (SpbaEntity) lhs;
                SpbaEntity rhs1 = (SpbaEntity) rhs;
                return compareByApprovalMj(lhs1, rhs1);
            }

            private int compareByApprovalMj(SpbaEntity lhs1, SpbaEntity rhs1) {
                // Any sort type other than Desc sorts ascending.
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    return lhs1.approvalMj > rhs1.approvalMj ? -1 : (lhs1.approvalMj < rhs1.approvalMj ? 1 : 0);
                } else {
                    return lhs1.approvalMj > rhs1.approvalMj ? 1 : (lhs1.approvalMj < rhs1.approvalMj ? -1 : 0);
                }
            }
        });

        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(entities);
        lv_table_detail.setAdapter(adapter);
    }

    //添加自然保护区表格数据展示
    private void refreshZrbhqTable(List<ZrbhqEntity> entities) {
        //设置表头右侧可点击
        table_top_right.setClickable(true);
        //按当前分析项的面积排序方向排序
        Collections.sort(entities, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ZrbhqEntity lhs1 = (ZrbhqEntity) lhs;
                ZrbhqEntity rhs1 = (ZrbhqEntity) rhs;
                return compareByApprovalMj(lhs1, rhs1);
            }

            private int compareByApprovalMj(ZrbhqEntity lhs1, ZrbhqEntity rhs1) {
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    return lhs1.value > rhs1.value ? -1 : (lhs1.value < rhs1.value ? 1 : 0);
                } else {
                    return lhs1.value > rhs1.value ? 1 : (lhs1.value < rhs1.value ? -1 : 0);
                }
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(entities);
        lv_table_detail.setAdapter(adapter);
    }


    /**
     * 长截图保存
     */
    private void screenShotLong() {
        // The dialog is created once and reused by later screenshots.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("截图中...");
        mProgressDialog.show();
        File parentFile = new File(SurveyApp.SCREENSHOT_PATH);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // The file name is the current time in milliseconds, so each screenshot gets its own file
        // under SCREENSHOT_PATH.
        String filePath = SurveyApp.SCREENSHOT_PATH + File.separator + System.currentTimeMillis() + ".png";
        // The header is the title bar with the analysis bar stacked below it. Every mode appends
        // its content under this bitmap.
        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        // Invalidated before capture so the bitmap reflects the current state.
        secondAnalyzeView.invalidate();
        Bitmap topBitmap = ScreenShotUtil.getViewBitmap(secondAnalyzeView);
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, topBitmap, true);
        //图片模式与其他模式分别处理

        if (imagesLayout.getVisibility() == View.VISIBLE) {
            //图片模式下长截屏
            imagesLayout.invalidate();
            // Image mode draws the whole scroll content, not just the visible part, below the
            // header. The margin uses the system background colour.
            Bitmap scrollBitmap = ScreenShotUtil.getScrollViewBitmapWithMarge(resultBitmap, imagesLayout,
                    mContext.getResources().getColor(R.color.system_bg));
            Runnable ru = new Runnable() {
                @Override
                public void run() {
                    // isSuccess is true only if saving returned true and the file exists
                    // afterwards. The handler receives what=3 with isSuccess and path.
                    boolean isSucc = false;
                    resultBitmap = scrollBitmap;
                    if (resultBitmap != null) {
                        boolean result = ScreenShotUtil.saveBitmap(resultBitmap, filePath);
                        if (result && (new File(filePath).exists())) {
                            isSucc = true;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle b = new Bundle();
                    b.putBoolean("isSuccess", isSucc);
                    b.putString("path", filePath);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            };
            ThreadUtil.runOnSubThreadC(ru);
        } else {//表格模式下的截屏
            // Thematic map mode is the one whose visible segment control has index 2 selected. The
            // map is captured through the renderer rather than from the view hierarchy.
            if ((map_cloud_detail_aggr_segcontrol.getVisibility() == View.VISIBLE && selAggrAnalyzeModelIndex == 2) ||
                    (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE && selAnalyzeModelIndex == 2)) {//专题图模式下的截屏
                MainActivity activity = (MainActivity) mContext;
                activity.getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                    @Override
                    public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                        super.onMapRendered(bitmap);
                        // The renderer callback is not assumed to be on the UI thread. Layout
                        // params and the table bitmap are read on the UI thread, and only merging
                        // and saving go to a sub thread.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
//                标题栏与分析栏的高度
                                int PRE_INDEX = titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height;
                                int rightHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                                        - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;
                                int width = DensityUtil.getScreenWidth(mContext);
//                截取地图区域
                                final Bitmap resultBitmapEnd = Bitmap.createBitmap(com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap),
                                        0, PRE_INDEX, width, rightHeight - PRE_INDEX);

                                // The table is captured here, on the UI thread, before the merge
                                // moves to a sub thread.
                                tableView.invalidate();
                                Bitmap bottomBitmap = ScreenShotUtil.getViewBitmap(tableView);
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
//                        合成地图界面
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, resultBitmapEnd, true);
//                        合成底部table界面
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bottomBitmap, true);

                                        boolean isSucc = false;
                                        if (resultBitmap != null) {
                                            boolean result = ScreenShotUtil.saveBitmap(resultBitmap, filePath);
                                            if (result && (new File(filePath)).exists()) {
                                                isSucc = true;
                                            }
                                        }
                                        Message msg = new Message();
                                        msg.what = 3;
                                        Bundle b = new Bundle();
                                        b.putBoolean("isSuccess", isSucc);
                                        b.putString("path", filePath);
                                        msg.setData(b);
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                    }
                }, false);
            } else {
                //表格简版截屏
                map_cloud_detail_pic_content.invalidate();
                Bitmap bitmap = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);
                Runnable ru2 = new Runnable() {
                    @Override
                    public void run() {
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap, true);
                        boolean isSucc = false;
                        if (resultBitmap != null) {
                            boolean result = ScreenShotUtil.saveBitmap(resultBitmap, filePath);
                            if (result && (new File(filePath)).exists()) {
                                isSucc = true;
                            }
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle b = new Bundle();
                        b.putBoolean("isSuccess", isSucc);
                        b.putString("path", filePath);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                };
                ThreadUtil.runOnSubThreadC(ru2);

                tableView.invalidate();
                Bitmap tableBitmap = ScreenShotUtil.getViewBitmap(tableView);
                Runnable ru3 = new Runnable() {
                    @Override
                    public void run() {
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, tableBitmap, true);
                        boolean isSucc = false;
                        if (resultBitmap != null) {
                            boolean result = ScreenShotUtil.saveBitmap(resultBitmap, filePath);
                            if (result && (new File(filePath)).exists()) {
                                isSucc = true;
                            }
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle b = new Bundle();
                        b.putBoolean("isSuccess", isSucc);
                        b.putString("path", filePath);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                };
                ThreadUtil.runOnSubThreadC(ru3);

            }


        }

    }


    /**
     * 设置上方图片的相框背景
     */
    private void setPhotoFrame() {
        // The frame is screen-wide and mPrePhotoFrameHeight tall.
        int mPageWidth = DensityUtil.getScreenWidth(mContext);
        int mPageHeight = mPrePhotoFrameHeight;
        Bitmap bg = BitmapUtils.combinateFrame(mContext, mPageWidth, mPageHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        photo_frame.setBackground(new BitmapDrawable(bg));
    }


    // 弹出PopupWindow
    private void showPopupWindow(View view) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickItem, int position, long id) {
                // type 类型也要变化
                if (position != selAnalyzeTypeIndex) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                }
                hrv.scrollToPosition(position);
                popupWindow.dismiss();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View topFreeView = new View(mContext);
        // The transparent strip is as tall as the title plus the open button, so both stay visible
        // above the grid. getHeight is 0 before layout, so this must run after the views are laid
        // out.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        topFreeView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        topFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(topFreeView, layoutParams1);
        linearLayout.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View bottomFreeView = new View(mContext);
        // The dimmed area fills the rest of the screen and closes the popup on tap.
        bottomFreeView.setBackgroundColor(Color.parseColor("#88000000"));
        bottomFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(bottomFreeView, layoutParams2);

        // The popup is full screen and focusable, so the back key closes it.
        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so touches outside the content are delivered on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));

        popupWindow.setFocusable(true);

        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeList);
        // 窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        gridView.setAdapter(cloudTypeOpenAdapter);
        // Shown at the top-start corner of the window holding view, covering the whole screen.
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

}
