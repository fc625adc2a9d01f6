package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailMgr extends BaseLayout {
    private ViewGroup tableView;
    private View popView;
    private boolean m_bResult;
    private List<AnalyzeTypeTemporal> landTemporals;
    private List<AnalyzeTypeTemporal> farmTemporals;//农田

    private List<AnalyzeTypeTemporal> remoteTemporals;//遥感
    private ViewGroup titleView;
    private StringBuffer strErr;
    private int mPrePhotoFrameHeight;
    private List<AnalyzeTypeTemporal> planTemporals;//规划
    private int preAnalyzeModelIndex;//前一个分析类型
    private int initAnalyzeModelIndex;//初始的分析类型
    private int selAnalyzeModelIndex;/*当前选中的分析工具*/
    private ViewGroup cloudServiceDetailLayout;
    private View photo_frame;
    private View bottom_oper_view;
    private RecyclerView recycleView_analyze_type;
    private View view_analyze_type;
    public VectorLayer m_layerPolygon, m_layerPoint;
    private LocalVectorDataSource m_vdsPolygon, m_vdsPoint;
    private Projection mProj;
    private AnalyzeTypeChangeBroadcastReceiver mAnalyzeTypeChangeBroadcastReceiver;
    private NewCloudResultBroadcastReceiver mNewCloudResultBroadcast;
    private NewVipCloudQueryBroadcastReceiver mNewVipCloudQueryBroadcastReceiver;
    private CloudService mBasicCloudService;
    private CompositeDisposable compositeDisposable;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    private PopupWindow popupShareWindow;

    private List<ArchiveTemplateBean> beanList;
    private com.wenld.multitypeadapter.a_2 adapter;

    private int mNeedQueryTime;

    protected void takeMedia(Gallery gallery) {
        Intent it = new Intent(mContext, SelfCameraActivity.class);
        it.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        it.putExtra("from_tag", 1);
        it.putExtra("isRecordMode", false);
        it.putExtra("gallery_id", gallery.getId());
        // shape1 is used when it is non-empty, otherwise shape.
        String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
        it.putExtra("gallery_shape", shape);
        it.putExtra("map_type", ((MainActivity) mContext).getMapType());
        it.putExtra("biz_id", gallery.getBizid());
        it.putExtra("task_state", gallery.getTaskState());
        // 71 is passed both as an extra and as the request code, so the result handling must match
        // 71.
        it.putExtra("request_code", 71);
        ((Activity) mContext).startActivityForResult(it, 71);
    }

    /**
     * Each receiver is nulled after unregistering, so a repeated call skips it; unregistering a
     * receiver twice throws IllegalArgumentException.
     */
    private void unregistBroadcast() {
        if (mAnalyzeTypeChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
            mAnalyzeTypeChangeBroadcastReceiver = null;
        }
        if (mNewVipCloudQueryBroadcastReceiver != null) {
            mContext.unregisterReceiver(mNewVipCloudQueryBroadcastReceiver);
            mNewVipCloudQueryBroadcastReceiver = null;
        }

        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
    }

    private void showSharePopupWindow(View v) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        ImageView ivArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        View archiveView = popView.findViewById(R.id.ly_share_archive);

        ImageView ivGallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View galleryView = popView.findViewById(R.id.ly_share_gallery);

        View refreshView = popView.findViewById(R.id.ly_refresh);
        View templateView = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);

        // The selected state marks a request in progress; every early return and every failure
        // resets it to false.
        archiveView.setSelected(false);
        archiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                archiveView.setSelected(true);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext,
                            "当前网络连接不可用，请打开网络后再重试！");
                    archiveView.setSelected(false);
                    return;
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");

                    archiveView.setSelected(false);
                    return;
                }
                // 需安装QQ或微信才可分享
                if (ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.mm") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    refreshView.setVisibility(View.VISIBLE);
                    templateView.setVisibility(View.GONE);
                    // The template list is fetched on a background thread and all view changes are
                    // posted back to the UI thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = mApp.getSurveyLogic()
                                    .getArchiveTemplate(2, null, beanList, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView.setVisibility(View.GONE);
                                    if (!result) {
                                        ToastUtil.showMsgInCenterLong(mContext,
                                                "获取模板失败：" + strErr.toString());
                                        archiveView.setSelected(false);
                                    } else {
                                        // No template shows a message. Exactly one template is
                                        // downloaded at once without asking, but only while the
                                        // popup is still showing, so dismissing it first cancels
                                        // the download. Several templates open the selection list.
                                        if (beanList.size() <= 0) {
                                            ToastUtil.showMsgInCenterLong(mContext,
                                                    "没有获取到模板");
                                            archiveView.setSelected(false);
                                        } else if (beanList.size() == 1) {
                                            if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                                popupShareWindow.dismiss();
                                                downloadCloudPdf(beanList.get(0));
                                            }
                                        } else {
                                            templateView.setVisibility(View.VISIBLE);
                                            adapter = new com.wenld.multitypeadapter.a_2(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                                @Override
                                                protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int Position) {
                                                    bindTemplateItem(holder, (ArchiveTemplateBean) item, Position);
                                                }

                                                protected void bindTemplateItem(com.wenld.multitypeadapter.a.e holder, ArchiveTemplateBean model, int position) {
                                                    TextView tvName = (TextView) holder.a(R.id.tv_template_name);
                                                    ImageView ivSelect = (ImageView) holder.a(R.id.iv_template_select);
                                                    tvName.setText(model.getName());
                                                    ivSelect.setSelected(model.isSelected());
                                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Keep a single selection: clear every other
                                                            // template before marking the tapped one.
                                                            for (ArchiveTemplateBean bean : beanList) {
                                                                if (bean.isSelected()) {
                                                                    bean.setSelected(false);
                                                                }
                                                            }
                                                            model.setSelected(true);
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                            };
                                            adapter.setItems(beanList);
                                            recyclerView.setAdapter(adapter);
                                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Only the first selected template is downloaded.
                                                    // With none selected, Confirm does nothing and the
                                                    // popup stays open.
                                                    for (ArchiveTemplateBean bean : beanList) {
                                                        if (bean.isSelected()) {
                                                            popupShareWindow.dismiss();
                                                            downloadCloudPdf(bean);
                                                            break;
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });

                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    archiveView.setSelected(false);
                }

            }
        });

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss before opening the share screen; mBasicCloudService must be set by then,
                // since its id, time and bh are read here.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 2,
                        mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        // A tap on the backdrop dismisses the popup; child views with their own listeners consume
        // their clicks first.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // A full-screen, focusable popup receives outside taps and the back key instead of the
        // views beneath it.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }


    private ProgressDialog mProgressDialog;
    Handler mHandler;

    private void vipQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        } else {
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                // 网络未开启
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            } else {
                // The dialog is created once and reused on later queries.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog, 0);
                }
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();

                // Runs off the UI thread. The four temporal lists and m_bResult are written here
                // and read by the handler after message 3.
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        m_bResult = mApp
                                .getSurveyLogic()
                                .getCloudAnalyzeTemporal(
                                        "遥感影像分析",
                                        remoteTemporals, strErr);
                        // Each query runs only if the previous one succeeded, so strErr holds the
                        // message of the first failure. Message 3 is sent on success and on
                        // failure alike; the handler decides by m_bResult.
                        if (m_bResult)
                            m_bResult = mApp.getSurveyLogic()
                                    .getCloudAnalyzeTemporal(
                                            "地类分析",
                                            landTemporals, strErr);
                        if (m_bResult)
                            m_bResult = mApp.getSurveyLogic()
                                    .getCloudAnalyzeTemporal(
                                            "基本农田分析",
                                            farmTemporals, strErr);
                        if (m_bResult)
                            m_bResult = mApp.getSurveyLogic()
                                    .getCloudAnalyzeTemporal(
                                            "规划分析",
                                            planTemporals, strErr);

                        Message message = new Message();
                        message.what = 3;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }
    }




    private void zoomToBound(ArrayList<GeoPoint> points) {
        //需要将84坐标转为高德GCJ
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> altPointsGEOs = new ArrayList<GeoPoint>();
            for (GeoPoint geoPoint : points) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                altPointsGEOs.add(geoPoint);
            }
            points = altPointsGEOs;
        }

        MapBounds selectByLocationRect = MapUtil.getMapBounds(mProj, points);
        MapPos min = selectByLocationRect.getMin();
        MapPos max = selectByLocationRect.getMax();

        double selectxLen = max.getX() - min.getX();
        double selectyLen = max.getY() - min.getY();
        // Pad the bounds by a tenth of their span on every side so the shape does not touch the
        // screen edge. For example, x from 100 to 200 becomes 90 to 210. If all points share an x
        // or a y, that span is zero and that axis gets no padding.
        MapPos newMin = new MapPos(min.getX() - selectxLen / 10, min.getY() - selectyLen / 10);
        MapPos newMax = new MapPos(max.getX() + selectxLen / 10, max.getY() + selectyLen / 10);
        selectByLocationRect = new MapBounds(newMin, newMax);

        //设置展示区域
        ScreenPos screenMin = new ScreenPos(0, titleView.getLayoutParams().height);
        // The target screen area runs from below the title bar down to above the table,
        // analysis-type and bottom bars, so the fitted shape is not hidden under them. The heights
        // come from LayoutParams, so these views need fixed pixel heights; MATCH_PARENT and
        // WRAP_CONTENT are negative constants and would shift the area.
        ScreenPos screenMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height -
                        view_analyze_type.getLayoutParams().height - bottom_oper_view.getLayoutParams().height);
        ScreenBounds selectByLocationBySrceenRect = new ScreenBounds(screenMin, screenMax);
        ((MainActivity) mContext).getMapView().moveToFitBounds(selectByLocationRect, selectByLocationBySrceenRect, false, 0);
    }

    /**
     * Set the zoom first, because the visible span read back below depends on it. The method then
     * builds a box of that span centred on pos and fits it with zoomToBound.
     */
    private void zoomToCenter(GeoPoint pos, float targetZoom) {
        ((MainActivity) mContext).getMapView().setZoom(targetZoom, 0);

        ScreenPos ltScreenPos = new ScreenPos(0, titleView.getLayoutParams().height);
        float screenWidth = DensityUtil.getScreenWidth(mContext);
        float screenHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                - tableView.getLayoutParams().height - recycleView_analyze_type.getLayoutParams().height;
        ScreenPos rbScreenPos = new ScreenPos(screenWidth, screenHeight);
        MapPos ltMapPos = ((MainActivity) mContext).getMapView().screenToMap(ltScreenPos);
        MapPos rbMapPos = ((MainActivity) mContext).getMapView().screenToMap(rbScreenPos);

        GeoPoint point = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(ltMapPos));
        GeoPoint rt = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(rbMapPos));

        // pt1 is the north-west corner and pt2 the south-east one, each half the visible span away
        // from pos. For example, a visible latitude span of 2,000,000 (E6) around 30,000,000 gives
        // 31,000,000 and 29,000,000. zoomToBound then pads this box by another tenth.
        GeoPoint pt1 = new GeoPoint(pos.getLatitudeE6() + Math.abs(rt.getLatitudeE6() - point.getLatitudeE6()) / 2,
                pos.getLongitudeE6() - Math.abs(rt.getLongitudeE6() - point.getLongitudeE6()) / 2);
        GeoPoint pt2 = new GeoPoint(pos.getLatitudeE6() - Math.abs(rt.getLatitudeE6() - point.getLatitudeE6()) / 2,
                pos.getLongitudeE6() + Math.abs(rt.getLongitudeE6() - point.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> tubanPoints = new ArrayList<>();
        tubanPoints.add(pt1);
        tubanPoints.add(pt2);
        zoomToBound(tubanPoints);
    }


    @Override
    protected void addLayout() {
        // If the layout is already in the container it is only made visible again. initUI runs
        // only when the layout is null, which destroyLayout causes.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (cloudServiceDetailLayout == null) {
                initUI();
            }
            mUiContainer.addView(cloudServiceDetailLayout, param);
        } else {
            cloudServiceDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }
    @Override
    public void backBtnClick() {
        // Tear this screen down before super.backBtnClick, so the manager list checked below no
        // longer has this screen on top.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();
        super.backBtnClick();
        // With no screens left, the default layers come back. Otherwise the new top screen decides
        // which layers are hidden and which layer data is refreshed.
        if (mUiMgr.getUiMgrList().size() == 0) {
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getUiMgrList().size() != 0) {
            List<BaseLayout> lis = mUiMgr.getUiMgrList();
            BaseLayout ui = lis.get(lis.size() - 1);
            // These three detail screens keep all listed map layers hidden.
            if (ui instanceof SnapDetailMgr || ui instanceof CloudVipDetailNewMgr || ui instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
            }
            if (ui instanceof SnapDetailMgr) {
                mUiMgr.getSnapLayerMgr().refreshLayerDatas(false);
            } else if (ui instanceof DailyTaskPrjTbDetailMgr) {
                mUiMgr.getDailyTaskPrjLayerMgr().refreshLayerDatas(false);
            } else if (ui instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanLayerMgr().refreshLayerDatas(false);
            } else if (ui instanceof ConfigTaskTubanNewDetailMgr) {
                mUiMgr.getConfigTaskTubanNewLayerMgr().refreshLayerDatas(false);
            }

        }
    }

    @Override
    public void destroyLayout() {
        // Remove the layout listener before the layout is dropped, so it does not fire on a
        // detached view.
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (cloudServiceDetailLayout != null) {
            mUiContainer.removeView(cloudServiceDetailLayout);
            cloudServiceDetailLayout = null;
            // State is reset only when a layout existed. Selection returns to the initial analysis
            // type, and -1 means there is no previous type.
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            preAnalyzeModelIndex = -1;
            mPrePhotoFrameHeight = 0;
            mNeedQueryTime = 0;
        }
        // Both vector layers and their data sources are dropped, so they must be rebuilt before
        // the screen is shown again.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        unregistBroadcast();

        // A disposed CompositeDisposable disposes anything added later at once, so it has to be
        // replaced before this screen subscribes again.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

}
