package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail panel for one cloud service. It lists analysis types, shows pictures per display mode,
 * renames the service and builds share links.
 */
public class CloudServiceDetailMgr extends BaseLayout {

    private CloudService mBasicCloudService;

    private ViewGroup titleView;
    private View renameView;

    private RecyclerView recycleView_analyze_type;
    private TextView tv_cloud_type_choose;
    private View view_analyze_type;
    private ImageView iv_cloud_type_open;
    private ImageView iv_cloud_analyse;
    private ViewGroup tableView;
    private ComonCloudDetailTableAdapter tableAdapter;

    private SegmentControl map_cloud_detail_segcontrol;

    private View map_cloud_detail_pic_content;
    private PhotoView photoview_layer;
    private PhotoView photoview_image;
    private LinearLayout view_empty;
    private TextView cloud_detail_empty_text;
    private View bottom_oper_view;
    private LinearLayout view_long;
    private TextView cloud_detail_long_text;

    private EditText et_edit;
    private TextView tv_cancel, tv_confirm;

    private CloudTypeOpenAdapter cloudTypeOpenAdapter;

    private PopupWindow popupWindow;
    private PopupWindow popupWindowRename;
    private int selAnalyzeModelIndex;//选择模式

    private int selAnalyzeTypeIndex;
    private List<CloudAnalyseEntity> analyzeTypeList;

    private ProgressDialog mProgressDialog;
    private StringBuffer strErr;
    private int preAnalyzeModelIndex;
    private int initAnalyzeModelIndex;
    private long startTime;
    Runnable timeout_Runnable;

    /**
     * Sort type given to an analysis type when it becomes the selected one.
     */
    private static final SortType DEFAULT_SORT_TYPE;

    private void showPopupWindow(View v){
        GridView gv = new GridView(mContext);
        gv.setNumColumns(4);
        gv.setBackgroundColor(Color.parseColor("#ffffff"));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recycleView_analyze_type.scrollToPosition(position);
                if (position != selAnalyzeTypeIndex){
                    // The old selection flag is cleared before the new one is set, so only one
                    // type has isSel true.
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    // A newly chosen type always starts with the default area sort.
                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    // Switching type resets the mode to its initial index. -1 in
                    // preAnalyzeModelIndex means no earlier mode.
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    // Mode 0 or 1 shows an analysis picture and -2 shows the HD image. Any other
                    // mode only updates the segment control.
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                }

                popupWindow.dismiss();
            }
        });
        // The grid popup is as tall as the table view at the moment it opens.
        popupWindow = new PopupWindow(gv, ViewGroup.LayoutParams.MATCH_PARENT, tableView.getHeight(), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);
        // Closing the popup, by item click or outside touch, restores the collapsed type strip and
        // arrow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recycleView_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });
        gv.setAdapter(cloudTypeOpenAdapter);
        PopupWindowUtil.showAsDropDown(popupWindow, v);
    }

    private void showRenameView(View v) {
        // The rename popup and its listeners are built on first use and reused afterwards.
        if (popupWindowRename == null) {
            renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name,null);

            tv_cancel = renameView.findViewById(R.id.tv_cancel);
            tv_confirm = renameView.findViewById(R.id.tv_confirm);
            et_edit = renameView.findViewById(R.id.et_edit);
            et_edit.setFocusable(true);
            et_edit.setFocusableInTouchMode(true);
            et_edit.requestFocus();

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowRename.dismiss();
                }
            });

            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank input, or input equal to the current bh, is rejected and the popup
                    // stays open.
                    if (et_edit.getText() == null || et_edit.getText().toString().trim().equals("")
                    || et_edit.getText().toString().equals(mBasicCloudService.bh)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                    } else {
                        renameCloudService(et_edit.getText().toString());
                        popupWindowRename.dismiss();
                    }
                }
            });

            //自定义PoputWindow大小为屏幕大小
            popupWindowRename = new PopupWindow(renameView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager
                    .LayoutParams.MATCH_PARENT, true);
            popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the text on dismiss makes the next open start empty.
                    et_edit.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden now and again 333 ms later, from a Timer thread.
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    //隐藏
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });

            popupWindowRename.setFocusable(true);
            popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowRename.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);

        } else {
            popupWindowRename.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
        }

        // The keyboard is requested 333 ms after the popup is shown, not at once.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_edit, 0);
            }
        }, 333);
    }

    private void showPic(int index){
        iv_cloud_analyse.setVisibility(View.VISIBLE);

        // An empty type list or an out-of-range selection shows the empty view and loads nothing.
        if (CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()){
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            return;
        }

        String analyseName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
        int position = index;

        ImageEntity imgEntity = null;
        // Only indices 0 and 1 load an image. Any other index leaves imgEntity null and falls into
        // the empty branch.
        if(position == 1) imgEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex),1);
        else if(position == 0) imgEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex),0);

        // An entry counts as empty only when it has neither an image path nor picture bytes.
        if (imgEntity == null || (TextUtils.isEmpty(imgEntity.imgPath) && (imgEntity.layerPic == null || imgEntity.layerPic.length == 0))){
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            // Long polygons show a per-mode notice in place of the generic empty text.
            if (mBasicCloudService.isLongPolygon) {
                view_long.setVisibility(View.VISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                if(position == 1) cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                else if(position == 0) cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
            }else {
                view_long.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.VISIBLE);
                String emptyText = CloudUtil.getEmptyImgText(analyseName);
                cloud_detail_empty_text.setText(emptyText);
            }
            return;
        }
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        photoview_layer.setVisibility(View.VISIBLE);
        photoview_image.setVisibility(View.INVISIBLE);
        view_empty.setVisibility(View.INVISIBLE);
        view_long.setVisibility(View.INVISIBLE);
        // Stored picture bytes take priority. Glide loads the path only when there are no bytes.
        if (imgEntity.layerPic == null || imgEntity.layerPic.length <= 0){
            Glide.with(mContext).asBitmap().load(imgEntity.imgPath).into(photoview_layer);
        } else {
            Bitmap bitmap = ImageUtil.decodeByteArray(imgEntity.layerPic);
            photoview_layer.setImageBitmap(bitmap);
        }
    }

    private void showHDImage(){
        iv_cloud_analyse.setVisibility(View.VISIBLE);
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        // Without HD bytes the empty view is shown, and its text is left as it was.
        if(mBasicCloudService.imageHDByte != null && mBasicCloudService.imageHDByte.length > 0){
            Bitmap bitmap = ImageUtil.decodeByteArray(mBasicCloudService.imageHDByte);

            photoview_image.setImageBitmap(bitmap);

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }
    }

    private void showLink(){
        // Both the online login and network checks must pass before the segment control is hidden
        // or any work starts.
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String filepath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        File f=new File(filepath);
        // Any share image already saved for this service id is deleted before a new link is made.
        if (f.exists()) {
            f.delete();
        }
        map_cloud_detail_segcontrol.setVisibility(View.GONE);

        // startTime is set before the timeout runnable starts, and the error buffer is cleared
        // before the dialog shows, so each attempt starts with no earlier errors.
        startTime = System.currentTimeMillis();
        new Thread(timeout_Runnable).start();
        strErr.setLength(0);

        mProgressDialog.setTitle("链接生成中…");
        mProgressDialog.show();

        // Only model index 2 needs a map screenshot; every other mode creates the link with no
        // bitmap.
        if (selAnalyzeModelIndex == 2){
            ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener(){
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    Log.i("haha", "onMapRendered: " + (Looper.getMainLooper() == Looper.myLooper()));
                    super.onMapRendered(bitmap);

                    int titleHeight = titleView.getLayoutParams().height;
                    int bottomHeight = bottom_oper_view.getLayoutParams().height;
                    int tableHeight = tableView.getLayoutParams().height;
                    int typeHeight = view_analyze_type.getLayoutParams().height;

                    int screenHeight = DensityUtil.getScreenHeight(mContext)
                            - DensityUtil.getStatusBarHeight(mContext)
                            -  tableHeight
                            - typeHeight
                            - bottomHeight;

                    int screenWidth = DensityUtil.getScreenWidth(mContext);

                    // Crops the map capture to the map area between the title bar and the panels
                    // below it. Example: a 1920 px screen minus a 60 px status bar, 400 px table,
                    // 100 px type strip and 120 px bottom bar gives 1240; with a 150 px title the
                    // crop starts at y=150 and is 1090 px tall.
                    final Bitmap cropped = Bitmap.createBitmap(com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap), 0, titleHeight, screenWidth, screenHeight - titleHeight);

                    // A failed crop ends the link flow through createLinkFailed instead of
                    // createLink.
                    if (cropped == null) {
                        createLinkFailed("获取地图截屏失败！");
                        return;
                    }

                    // The capture callback is not assumed to be on the main thread, so createLink
                    // is posted to the UI thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createLink(cropped);
                        }
                    });
                }
            }, false);
        } else {
            createLink(null);
        }
    }
}
