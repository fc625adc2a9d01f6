package com.garralin.cloudquery_cqhxjs.cloud;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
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
import java.util.ArrayList;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseLayout {
    private ViewGroup cloudVipDetailLayout, titleView, tableView;
    private CloudService mBasicCloudService;
    private List<CloudAnalyseEntity> analyzeList;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private List<ImageEntity> imageList;
    private CloudVipImageAdapter imageAdapter;
    private CloudVipMultiLandAdapter multiLandAdapter;

    private List<MultiLandTypeDataEntity> multiLandTypeDataList;
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList;
    private Button btn_query;
    private View popView, secondAnalyzeView;
    private PopupWindow popupShareWindow;


    private com.wenld.multitypeadapter.a_2 adapter;
    private List<ArchiveTemplateBean> beanList;
    private StringBuffer mStrErr;

    private int mPrePhotoFrameHeight;

    private Projection mProj;
    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    private boolean mNeedAdvJbntbh;
    private boolean mIsOpen;
    private MapPos mCenterPos;//隐藏时的地图中心点
    private float mZoomLevel;//隐藏时的地图缩放级别

    /**
     * 展示分享弹窗
     *
     * @param view
     */
    private void showSharePopupWindow(View view) {
        // A new view and new listeners are built on every call, so no template state carries over
        // from the last popup.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView ivArchiveIcon = popView.findViewById(R.id.iv_share_archive);
        View lyArchiveLayout = popView.findViewById(R.id.ly_share_archive);

        ImageView ivGalleryIcon = popView.findViewById(R.id.iv_share_gallery);
        View lyGalleryLayout = popView.findViewById(R.id.ly_share_gallery);

        View lyRefresh = popView.findViewById(R.id.ly_refresh);
        View lyTemplate = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        Button btnConfirm = popView.findViewById(R.id.btn_confirm);

        //归档
        lyArchiveLayout.setSelected(false);
        lyArchiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyArchiveLayout.setSelected(true);
                // The checks run in this order: network, then online login, then an installed
                // share app. Each failure clears the selection highlight it just set.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    lyArchiveLayout.setSelected(false);
                } else if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    lyArchiveLayout.setSelected(false);
                } else if (ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") || ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") ||
                        ShareDialog.isAppInstalled(mContext, "com.tencent.mm") || ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    // Shows the loading indicator and hides any previous template list until the
                    // request returns.
                    lyRefresh.setVisibility(View.VISIBLE);
                    lyTemplate.setVisibility(View.GONE);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // This runs off the UI thread and fills the shared beanList and
                            // mStrErr. They are read only in the UI-thread callback that follows.
                            final boolean bRet = mApp.getSurveyLogic().getArchiveTemplate(2, null, beanList, mStrErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lyRefresh.setVisibility(View.GONE);
                                    if (!bRet) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + mStrErr.toString());
                                        lyArchiveLayout.setSelected(false);
                                    } else if (beanList.size() <= 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                        lyArchiveLayout.setSelected(false);
                                    } else if (beanList.size() == 1) {
                                        //如果只有一个模板不需要选择模板
                                        if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                            // This downloads only if the popup is still open. If
                                            // the user closed it while templates were loading, the
                                            // single result is dropped.
                                            popupShareWindow.dismiss();
                                            downloadCloudPdf(beanList.get(0));
                                        }
                                    } else {
                                        lyTemplate.setVisibility(View.VISIBLE);
                                        adapter = new com.wenld.multitypeadapter.a_2(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                            protected void bindTemplate(com.wenld.multitypeadapter.a.e holder, final ArchiveTemplateBean bean, int position) {
                                                TextView tvTemplateName = (TextView) holder.a(R.id.tv_template_name);
                                                ImageView ivTemplateSelect = (ImageView) holder.a(R.id.iv_template_select);
                                                tvTemplateName.setText(bean.getName());
                                                ivTemplateSelect.setSelected(bean.isSelected());
                                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Clears every other selection first, so at most one
                                                        // template is selected at a time.
                                                        for (ArchiveTemplateBean item : beanList) {
                                                            if (item.isSelected()) item.setSelected(false);
                                                        }
                                                        bean.setSelected(true);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }

                                            @Override
                                            protected void convert(com.wenld.multitypeadapter.a.e holder, Object item, int position) {
                                                bindTemplate(holder, (ArchiveTemplateBean) item, position);
                                            }
                                        };
                                        adapter.setItems(beanList);
                                        recyclerViewShare.setAdapter(adapter);
                                        // Confirm gets a listener only once several templates have
                                        // loaded. Before that, tapping it does nothing.
                                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //下载选择的模板
                                                for (ArchiveTemplateBean bean : beanList) {
                                                    // If nothing is selected, the loop finds no match
                                                    // and the popup stays open.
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
                            });
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    lyArchiveLayout.setSelected(false);
                }
            }
        });

        //传递到工作圈
        lyGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0,
                        mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        //关闭弹窗
        popView.setOnClickListener(new View.OnClickListener() {
            // Tapping the full-screen background closes the popup. Child views with their own
            // listeners take their taps first.
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // A focusable popup takes key input, so Back closes it before the screen underneath gets
        // the key.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The view only supplies the window. At 0,0 with MATCH_PARENT, the popup covers the whole
        // window.
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    private void zoomToBound(ArrayList<GeoPoint> listLocation) {
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, listLocation);
        MapPos bottomLeft = mapBounds.getMin();
        MapPos topRight = mapBounds.getMax();

        double project_width = topRight.getX() - bottomLeft.getX();
        double project_height = topRight.getY() - bottomLeft.getY();

        // Pads the bounds by a tenth of their width and height on every side. A width of 1000
        // gives min x minus 100 and max x plus 100, so 1200 in total. If all points coincide, the
        // width is 0 and no padding is added.
        MapPos bottomLeftfinal = new MapPos(bottomLeft.getX() - project_width / 10, bottomLeft.getY() - project_height / 10);
        MapPos topRightfinal = new MapPos(topRight.getX() + project_width / 10, topRight.getY() + project_height / 10);

        MapBounds bounds = new MapBounds(bottomLeftfinal, topRightfinal);
        // The fit area lies below the title and analysis bars and above the table and query
        // button, less the status bar. It reads LayoutParams.height, so these views need fixed
        // pixel heights, because MATCH_PARENT and WRAP_CONTENT are negative constants.
        ScreenPos topleft = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        ScreenPos rightbottom = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - btn_query.getLayoutParams().height);
        ScreenBounds screenBounds = new ScreenBounds(topleft, rightbottom);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds, screenBounds, false, 0);
    }

    /**
     * 移动屏幕到中心点，并改变map到map层级
     *
     * @param geoPoint
     * @param level
     */
    private void zoomToCenter(GeoPoint geoPoint, float level) {

        ((MainActivity) mContext).getMapView().setZoom(level, 0);   //为了获取地图合适的宽高，所以必须先设置缩放level

        //处理二维地图，等比缩放
        ScreenPos topLeft = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        // These are the same screen edges as in zoomToBound, so centring here and fitting there
        // agree on one region.
        float screenWidth = DensityUtil.getScreenWidth(mContext);
        float screenHeight = DensityUtil.getScreenHeight(mContext);
        float statusHeight = DensityUtil.getStatusBarHeight(mContext);
        float adjustHeight = screenHeight - statusHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;
        ScreenPos rightBottom = new ScreenPos(screenWidth, adjustHeight);
        // Converting the region's corners at the level just set gives how much of the map it
        // covers at that zoom.
        MapPos topLeftMapPos = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos rightBottomMapPos = ((MainActivity) mContext).getMapView().screenToMap(rightBottom);
        GeoPoint topleft = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(topLeftMapPos));
        GeoPoint rightbottom = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(rightBottomMapPos));
        //原点屏幕在地图上的对称点
        int top = geoPoint.getLatitudeE6() + Math.abs(rightbottom.getLatitudeE6() - topleft.getLatitudeE6()) / 2;
        int left = geoPoint.getLongitudeE6() - Math.abs(rightbottom.getLongitudeE6() - topleft.getLongitudeE6()) / 2;
        GeoPoint topLeftSymPoint = new GeoPoint(top, left);
        int bottom = geoPoint.getLatitudeE6() - Math.abs(rightbottom.getLatitudeE6() - topleft.getLatitudeE6()) / 2;
        int right = geoPoint.getLongitudeE6() + Math.abs(rightbottom.getLongitudeE6() - topleft.getLongitudeE6()) / 2;
        GeoPoint rightBottomSymPoint = new GeoPoint(bottom, right);

        //放到集合中
        ArrayList<GeoPoint> geoPointList = new ArrayList<>();
        geoPointList.add(topLeftSymPoint);
        geoPointList.add(rightBottomSymPoint);
        //原点屏幕对称点移动到中心点
        zoomToBound(geoPointList);
    }

    @Override
    protected void addLayout() {
        //1.添加图层
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null)
                initUI();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudVipDetailLayout, params);
        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        //1.销毁图层
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();

        //2. 左侧控件
        ((MainActivity) mContext).hideOverlay();
        //3. 返回上层界面
        super.backBtnClick();
        // This is checked after super.backBtnClick(), so the list describes the screen that is now
        // on top. State 6 is set only when no layout remains.
        if (mUiMgr.getLayoutList().size() == 0) {
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else {
            if (mUiMgr.getLayoutList().size() != 0) {
                List<BaseLayout> list = mUiMgr.getLayoutList();
                BaseLayout layout = list.get(list.size() - 1);
                // Detail screens keep the map layers hidden. ConfigTaskTubanDetailMgr only gets
                // its layer data refreshed.
                if (layout instanceof SnapDetailMgr | layout instanceof CloudVipDetailNewMgr | layout instanceof DailyTaskPrjTbDetailMgr) {
                    ((MainActivity) mContext).showMapLayers(false, false, false, false,
                            false, false, false, false, false, false);
                }
                if (layout instanceof SnapDetailMgr)
                    mUiMgr.getSnapLayerMgr().refreshLayerDatas(false);
                else if (layout instanceof DailyTaskPrjTbDetailMgr)
                    mUiMgr.getDailyTaskLayerMgr().refreshLayerDatas(false);
                else if (layout instanceof ConfigTaskTubanDetailMgr)
                    mUiMgr.getConfigTaskLayerMgr().refreshLayerDatas(false);
            }
        }
    }

    @Override
    public void hiddenLayout() {
        //1.隐藏图层
        if (cloudVipDetailLayout != null)
            cloudVipDetailLayout.setVisibility(View.GONE);
        // Hiding takes the layers off the map but keeps them and their data sources. Only
        // destroyLayout drops them.
        if (m_layerPoint != null)
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        if (m_layerPolygon != null)
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        // The map centre and zoom are recorded as they were at the moment of hiding.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    public void destroyLayout() {
        //1.销毁图层
        if (cloudVipDetailLayout != null) {
            // Setting cloudVipDetailLayout to null makes the next addLayout call initUI again. The
            // flags go back to their starting values for that rebuild.
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;
            mPrePhotoFrameHeight = 0;
            analyzeList.clear();
            analyzeRecyclerAdapter = null;
            imageAdapter = null;
            multiLandAdapter = null;
            mNeedAdvJbntbh = true;
            mIsOpen = false;
            //清空数据
            if (analyzeList != null)
                analyzeList.clear();
            if (imageList != null)
                imageList.clear();
            if (multiLandTypeDataList != null)
                multiLandTypeDataList.clear();
            if (multiPlanFarmDataList != null)
                multiPlanFarmDataList.clear();
        }
        // Map layers are removed even if the UI was never built, because they are tracked apart
        // from the view.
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
    }

    @Override
    protected boolean isVisible() {
        // A layout that was hidden (GONE) or destroyed (null) counts as not visible.
        return cloudVipDetailLayout != null && cloudVipDetailLayout.getVisibility() == View.VISIBLE;
    }
}
