package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements OnClickListener, BaseFragment.OnKeyBoardLister {


    private BasePhotoFragment photoFragment;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    /**
     * The context must be a MainActivity and must already be set when field initializers run, or
     * this cast fails while the object is being built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private ViewGroup snapDetailLayout;

    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout bottomAction;
    private View dikuaiImg;

    private ScrollLayout scrollLayout;
    private int maxOffset;
    private Gallery gallery;
    private TaskPrj taskPrj;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();

    private StringBuffer strErr = new StringBuffer();

    private ProgressDialog mProgress;
    private DataExportDialog uploadDialog;
    private boolean isNeedSave;
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;

    private Projection m_proj;

    private PopupWindow synPopupWindow;
    private View popView, view_bg;
    private ImageView iv_syn_task, iv_syn_media;
    private TextView tv_syn_cancel, tv_syn_confirm;
    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;

    /**
     * Checks run in a fixed order: offline login, then no network, then online preview. Each shows
     * its own message and stops. The sync popup opens only for projects whose bizId is "6"; any
     * other bizId does nothing.
     */
    private void showSyncTip(final View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
        } else if ("6".equals(taskPrj.getBizId())) {
            // The popup and its listeners are built on the first call only. Later calls reuse the
            // same window, so the two toggle selections carry over between openings.
            if (synPopupWindow == null) {
                popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
                view_bg = popView.findViewById(R.id.view_bg);
                iv_syn_task = popView.findViewById(R.id.iv_syn_task);
                iv_syn_media = popView.findViewById(R.id.iv_syn_media);
                tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
                tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
                iv_syn_task.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selected state is the only record of the choice. The confirm handler
                        // reads it.
                        iv_syn_task.setSelected(!iv_syn_task.isSelected());
                    }
                });
                iv_syn_media.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        iv_syn_media.setSelected(!iv_syn_media.isSelected());
                    }
                });
                tv_syn_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synPopupWindow.dismiss();
                    }
                });
                tv_syn_confirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is dismissed before any work starts. Unsaved edits are written
                        // before the cloud task info is requested.
                        synPopupWindow.dismiss();
                        if (iv_syn_task.isSelected()) {
                            if (isNeedSave) {
                                saveTemp();
                            }
                            getCloudTaskInfo();
                        }
                        // This branch is reached only for bizId "6", where photoFragment is
                        // expected to be an OverseeRealPhotoFragment. Any other fragment type here
                        // throws ClassCastException.
                        if (iv_syn_media.isSelected()) {
                            ((OverseeRealPhotoFragment) photoFragment).zoomCloudMedia(true);
                        }
                    }
                });
                // view_bg fills the area around the dialog content, so a tap outside dismisses
                // without syncing.
                view_bg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synPopupWindow.dismiss();
                    }
                });
                // The popup covers the whole screen and takes focus, so the map underneath
                // receives no touches while it is open.
                synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                synPopupWindow.setFocusable(true);
                synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // The anchor view only supplies the window to attach to. The popup is always
                // placed at the top-left corner with no offset.
                synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            } else {
                synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            }
        }
    }

    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;

    private void showWjbsJbxxFG(boolean isAdd) {
        if (isAdd) {
            // Both branches build the same show/hide chain. Only the final call differs, c()
            // versus d(), chosen by isAdd.
            supportFragmentManager.a().b(photoFragment).c(jbxxFragment).b(situationFragment).b(jflzWyxxFzFragment).d();
        } else {
            supportFragmentManager.a().b(photoFragment).c(jbxxFragment).b(situationFragment).b(jflzWyxxFzFragment).c();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;

        // Tab selection and the show flags are updated even when the panel is missing or exited.
        // The bottom buttons are then left as they were.
        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
            return;
        }
        // Online preview takes precedence over mCanCancel. Each state shows exactly one share
        // button, and the normal state shows neither.
        if (mIsOnlinePreview) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.VISIBLE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        } else if (mCanCancel) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.VISIBLE);
        } else {
            bottomAction.setVisibility(View.GONE);
            // Only Lzgd and Jflz projects whose sffz is not 2 hide dikuaiImg. Every other project
            // type shows it.
            if (taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2) {
                dikuaiImg.setVisibility(View.GONE);
            } else if (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2) {
                dikuaiImg.setVisibility(View.GONE);
            } else {
                dikuaiImg.setVisibility(View.VISIBLE);
            }
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }

    }

    /**
     * 同步基础信息
     */
    private i synServiceBasic() {
        // Returns null when offline, while a shape is being drawn, or when the situation fragment
        // reports no change. Callers must check for null before subscribing.
        if (mApp.isOnlineLogin() && !gallery.isDrawShape() && situationFragment.checkChange()) {
            // The fragment's edits are copied into gallery first, so the request below sends the
            // updated name, type and description.
            situationFragment.save(gallery);

            // One progress dialog is reused across calls. It cannot be cancelled, so the caller is
            // responsible for dismissing it.
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setTitle("请稍后...");
            mProgress.show();
            String url = "/jctb/updateAppbasic.action?id=" + gallery.getId() + "&heading=" + gallery.getGalleryName()
                    + "&type=" + gallery.getType() + "&desc=" + gallery.getDesc();
            i serverResult = HttpApiClient.getInstance().updateAppBasic(mApp.getSurveyLogic().getUrlPrefix(), gallery.getId(),
                    gallery.getGalleryName(), gallery.getType(), gallery.getDesc()).a(RxJavaUtil.transformerToMain());
            return serverResult;
        }
        return null;
    }

    private void syncAll() {


    }

    private void syncMediaOnly() {


    }

    /**
     * 任务上传
     */
    private void uploadData(final int isShowTip, final boolean isInApp) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            // The dialog cannot be cancelled and its close button is hidden. Progress and the
            // outcome arrive only through mHandler from the worker thread.
            uploadDialog = new DataExportDialog(mContext);
            String htmlStrTitle = " <font color=\"#333333\">" + "打包上传至</font><font color=\"#fa5148\">" + "云端"
                    + "</font>";
            uploadDialog.setTitle(Html.fromHtml(htmlStrTitle));
            uploadDialog.setUploadMode(true);
            uploadDialog.setCancelable(false);
            uploadDialog.show();
            uploadDialog.setCloseVisible(false);
            // 打包数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Gallery> galeries = new ArrayList<>();
                    // The gallery itself is always the first entry.
                    galeries.add(gallery);
                    // For bizId "-7", every tile in lzgdTbList is packaged together with the
                    // gallery in the same upload.
                    if ("-7".equals(taskPrj.getBizId()) && CollectionUtil.isNotEmpty(lzgdTbList)) {
                        galeries.addAll(lzgdTbList);
                    }

                    List<TaskPrj> taskPrjs = new ArrayList<>();
                    taskPrjs.add(taskPrj);
                    // If building the temporary database fails, upload is skipped. Message what=12
                    // carries the text collected in strErr.
                    if (!GalleryUploader.getInstance(mContext).buildUptmpDb(strErr, gallery.getBizid(), galeries, taskPrjs)) {
                        Message msg = new Message();
                        msg.what = 12;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                    } else {
                        GalleryUploader.getInstance(mContext).uploadGalleries(mApp, gallery.getBizid(), isShowTip, isInApp, galeries, null,
                                mHandler, strErr);
                    }
                }
            }).start();
        }
    }


    /**
     * @param mapBounds 需要完整显示在屏幕内的点
     */
    private void zoomToBound(ArrayList<GeoPoint> mapBounds) {
        // 如果地图是火星坐标，需要先把84坐标转为火星坐标系
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcj02Geos = new ArrayList<>();
            for (GeoPoint g : mapBounds) {
                GeoPoint conversionGCJ02Geo = GCJ02Util.gps84ToGcj02Geo(g);
                gcj02Geos.add(conversionGCJ02Geo);
            }
            mapBounds = gcj02Geos;

        }
        // 获取最小外接矩形
        MapBounds bounds = MapUtil.getMapBounds(m_proj, mapBounds);
        // 设置屏幕边界
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        // The usable area ends above the panel's maximum offset plus a 90dp margin. For example,
        // 1920px height, maxOffset 600 and 90dp at density 3 (270px) put the bottom edge at
        // y=1050. scrollLayout must be non-null here.
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(topLeft, bottomRight);

        // 缩放到边界
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds, screenBounds, false, 0.5f);
    }

    /**
     * Same as the other overload, but the caller supplies the last moveToFitBounds argument
     * instead of 0.5f.
     */
    private void zoomToBound(ArrayList<GeoPoint> mapBounds, float zoomLevel) {
        // 如果地图是火星坐标，需要先把84坐标转为火星坐标系
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcj02Geos = new ArrayList<>();
            for (GeoPoint g : mapBounds) {
                GeoPoint conversionGCJ02Geo = GCJ02Util.gps84ToGcj02Geo(g);
                gcj02Geos.add(conversionGCJ02Geo);
            }
            mapBounds = gcj02Geos;

        }
        // 获取最小外接矩形
        MapBounds bounds = MapUtil.getMapBounds(m_proj, mapBounds);
        // 设置屏幕边界
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(topLeft, bottomRight);

        // 缩放到边界
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds, screenBounds, false, zoomLevel);
    }

    /**
     * The layout is torn down and the base back handling runs before any inspection tile is
     * reopened.
     */
    private void viewBack() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();
        super.backBtnClick();
        //跳转到巡检图斑
        if (taskXfjbPrj != null && taskXfjbTb != null) {
            ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
            // The size check avoids get(-1) when no layouts remain.
            if (mUiMgr.getLayoutList().size() != 0) {
                List<BaseLayout> layouts = mUiMgr.getLayoutList();
                layouts.get(layouts.size() - 1).hiddenLayout();
            }
            // The xfjb detail opens only when both the inspection project and its tile are set.
            mUiMgr.getXfjbTbDetailMgr().showLayout(taskXfjbPrj, taskXfjbTb, false, false, false, null, null, null, null, null, true);
        }

    }

    /**
     * 按指定级别缩放，并以 center 为基准调整地图显示范围
     */
    private void zoomToCenter(GeoPoint center, float zoom) {

        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        // 设置屏幕边界
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        // This bottom edge subtracts (maxOffset - 44dp), which differs from the 90dp margin used
        // in zoomToBound.
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos mapPosLeft = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos mapPosRight = ((MainActivity) mContext).getMapView().screenToMap(bottomRight);
        MapPos mapPosLeftWgs84 = m_proj.toWgs84(mapPosLeft);
        MapPos mapPosrightWgs84 = m_proj.toWgs84(mapPosRight);
        GeoPoint leftGeo = PubDef.MapPos84ToGeoPoint(mapPosLeftWgs84);
        GeoPoint rightGeo = PubDef.MapPos84ToGeoPoint(mapPosrightWgs84);

        // 以中心点为基准的左上角
        GeoPoint newGeo = new GeoPoint(center.getLatitudeE6()
                + Math.abs(rightGeo.getLatitudeE6() - leftGeo.getLatitudeE6()) / 2, center.getLongitudeE6()
                - Math.abs(rightGeo.getLongitudeE6() - leftGeo.getLongitudeE6()) / 2);

        // 以中心点为基准的右下角
        GeoPoint newGeo1 = new GeoPoint(center.getLatitudeE6()
                - Math.abs(rightGeo.getLatitudeE6() - leftGeo.getLatitudeE6()) / 2, center.getLongitudeE6()
                + Math.abs(rightGeo.getLongitudeE6() - leftGeo.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(newGeo);
        geoPoints.add(newGeo1);

        zoomToBound(geoPoints);
    }

    @Override
    protected void addLayout() {
        // The UI is inflated only when the view has never been created. An already attached view
        // is just made visible again, keeping its state.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, lp);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }

}
