/*
 * Lets the user pick a location for a new saved point by tapping the map, then hands it to the
 * add-interest page. showLayout attaches the panel and calls initLayer, which creates a marker
 * layer and installs a map listener. That listener converts single taps to WGS84 and sends them
 * through a MapClickHandler to addPoint. addPoint moves one marker to the tap and records its
 * coordinates in newPoint, converting them back from GCJ-02 when the map uses that frame. The OK
 * button passes newPoint on only once a marker exists, and a popup switches the base map, dropping
 * the pending marker whenever the base map actually changes. hiddenLayout saves the map's focus
 * and zoom, and showLayoutFromStack restores them.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.rename;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;

public class NewInterestLayout extends BaseLayout {
    /**
     * 布局view
     */
    private ViewGroup layout;

    private MapView mapView;
    private Projection projection;

    private ImageView backButton;
    private ImageView layerSwitchButton;
    private ImageView tipCloseButton;
    private CardView tipCard;
    private TextView tipText;
    private TextView okButton;
    /**
     * Set only between initLayer and destroyLayout; the map listener checks it for null before
     * dispatching a tap.
     */
    private MapClickHandler pickHelper = null; // 点击事件处理类

    /**
     * 在地图上显示新收藏点位置的层
     */
    public LocalVectorDataSource vectorSource = null; // 矢量数据源
    public VectorLayer vectorLayer = null; // 矢量图层

    /**
     * Only one marker exists at a time; addPoint creates it on the first tap and moves it
     * afterwards.
     */
    private Marker newMarker; // 添加点指示
    /**
     * The same bean is reused for every tap and handed on as is by the OK button; clearMarker does
     * not reset its coordinates.
     */
    private InterestBean.InterestPointBean newPoint = new InterestBean.InterestPointBean();

    /**
     * hiddenLayout saves the map focus and zoom here; zoomLevel is applied only when pendingPos is
     * set.
     */
    private MapPos pendingPos;
    private float zoomLevel;

    public NewInterestLayout(Context context, ViewGroup uiContainer,
                             ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);
        mapView = ((MainActivity) context).getMapView();
        projection = ((MainActivity) context).getBaseProjection2();
    }

    /**
     * 界面布局控件初始化
     */
    private void initViews() {
        if (layout == null) {
            layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.new_interest_point_layout, null);
        }
        backButton = layout.findViewById(R.id.new_interest_back);
        tipCard = layout.findViewById(R.id.new_interest_tip);
        tipText = layout.findViewById(R.id.new_interest_tip_tv);
        tipCloseButton = layout.findViewById(R.id.new_interest_tip_close_iv);
        layerSwitchButton = layout.findViewById(R.id.new_interest_iv_layer);
        okButton = layout.findViewById(R.id.new_interest_point_ok_tv);

        tipText.setText("请点击地图确定收藏点的位置");
        // Binding here ties the listeners to each newly inflated layout, so every view is bound
        // exactly once.
        bindListeners();
    }

    /**
     * 显示图层栏
     *
     * @param v
     */
    private void showLayerSwitch(View v) {
        // A new popup view is inflated and bound on every press of the layer button.
        View versionView = LayoutInflater.from(mContext)
                .inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(versionView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bindLayerSwitch(popupWindow, versionView);
        popupWindow.setTouchable(true);
        // An empty background drawable combined with setOutsideTouchable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The popup opens below the button, shifted 136dp to the left and converted to pixels for
        // the screen density.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136f), 0);
    }

    /**
     * 获取图层栏组件获取并处理响应
     *
     * @param popup 弹出框
     * @param v     符合布局或view视图
     */
    private void bindLayerSwitch(final PopupWindow popup, View v) {
        final RelativeLayout vectorItem = v.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageItem = v.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineItem = v.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleItem = v.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetItem = v.findViewById(R.id.layerSwitch_google_street);
        final ImageView wpSwitch = v.findViewById(R.id.user_showwp_switch);

        // The item matching the current map type is marked selected: 2 is vector, 1 is image, 4 is
        // offline, 6 is google and RtcConstants.type is google street. Any other value leaves all
        // five items unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            vectorItem.setSelected(true);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);

        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorItem.setSelected(false);
            imageItem.setSelected(true);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);

        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(true);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);

        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(true);
            googleStreetItem.setSelected(false);

        } else if (((MainActivity) mContext).getMapType() == RtcConstants.type) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(true);
        }

        vectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a real base-map change clears the pending marker. Tapping the item that is
                // already selected keeps the marker, but still calls the map switch and closes the
                // popup.
                if (!vectorItem.isSelected()) {
                    clearMarker();
                }
                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);

                ((MainActivity) mContext).showOnlineVectorMap();
                popup.dismiss();
            }
        });

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageItem.isSelected()) {
                    clearMarker();
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).showOnlineImageMap();
                popup.dismiss();
            }
        });

        offlineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offlineItem.isSelected()) {
                    clearMarker();
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(true);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);

                ((MainActivity) mContext).showTdtOfflineImageMap();
                popup.dismiss();
            }
        });

        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a message is shown here; the selection, the marker and the open popup all
                // stay as they are.
                ToastUtil.showMsg(mContext, "该功能暂停使用！");
            }
        });

        googleStreetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!googleStreetItem.isSelected()) {
                    clearMarker();
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(true);

                ((MainActivity) mContext).showGoogleStreetMap();
                popup.dismiss();
            }
        });
    }

    /**
     * The marker is placed at the tapped position as received, and only the stored coordinates are
     * converted. X is stored as latitude and Y as longitude, so a tap with X=a and Y=b gives lat=a
     * and lon=b, the order InterestDetailLayout.showPoint reads back.
     */
    private void addPoint(MapPos mapPos) {
        if (newMarker == null) {
            newMarker = new Marker(projection.fromWgs84(mapPos),
                    createMarkerStyle().buildStyle());
            // vectorSource must already exist, so taps are only valid after initLayer has run.
            vectorSource.add(newMarker);
        } else {
            newMarker.setPos(projection.fromWgs84(mapPos));
        }
        // 地图为火星坐标系时转换回GPS84坐标保存
        if(mApp.is_gcj02) {
            MapPos lonlat = GCJ02Util.gcj02ToGps84(mapPos);
            newPoint.setLon(lonlat.getY());
            newPoint.setLat(lonlat.getX());
        }else{
            newPoint.setLon(mapPos.getY());
            newPoint.setLat(mapPos.getX());
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        layerSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayerSwitch(v);
            }
        });
        tipCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipCard.setVisibility(View.GONE);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing marker or a coordinate equal to exactly zero blocks OK. After
                // clearMarker, newPoint still holds the old values, so the null marker check is
                // what forces a new tap.
                if (newMarker == null || newPoint.getLat() == 0 || newPoint.getLon() == 0) {
                    Toast.makeText(mContext,"请先点击收藏点!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // newPoint itself is passed on, so later taps on this page change the same bean.
                mUiMgr.getAddInterest().open(AddInterestLayout.MODE_POINT, newPoint);
            }
        });
    }

    /**
     * 初始化地图上的标识层
     */
    private void initLayer() {

        // Each call creates a new source and layer and adds the layer to the map; it does not
        // check for an earlier one.
        vectorSource = new LocalVectorDataSource(projection,
                LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        vectorLayer = new VectorLayer(vectorSource);
        ((MainActivity) mContext).getMapView().getLayers().add(vectorLayer);

        // Element clicks return false, so taps landing on the marker are not reported as handled
        // by this layer.
        vectorLayer.setVectorElementEventListener(new IgnoreClickListener());

        // 初始化点击操作
        pickHelper = new MapClickHandler();
        pickHelper.setEnabled(true);
        // Each tap that the handler accepts moves the marker and overwrites newPoint.
        pickHelper.setListener(new MapClickHandler.ClickListener() {
            @Override
            public void onClick(MapPos mapPos) {
                addPoint(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (pickHelper != null) {
                    if (mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                        // Only single taps are offered to pickHelper, after conversion from the
                        // map projection to WGS84. If dispatchClick reports the tap handled,
                        // default handling is skipped; other click types, or a null pickHelper,
                        // fall through to the base listener.
                        if (pickHelper.dispatchClick(projection.toWgs84(mapClickInfo.getClickPos()))) {
                            return;
                        }
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });

    }

    /**
     * 添加标识点风格
     */
    private MarkerStyleBuilder createMarkerStyle() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,
                R.drawable.new_add_interest_map_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(32f);
        return markerStyleBuilder;
    }

    /**
     * Requires vectorSource from initLayer. It drops the marker from the map, while newPoint keeps
     * its last coordinates.
     */
    private void clearMarker() {
        vectorSource.clear();
        newMarker = null;
    }

    /**
     * Attached to the marker layer in initLayer; it returns false for every element click.
     */
    private class IgnoreClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // ignore clicks
            return false;
        }
    }

    @Override
    protected void addLayout() {
        // Same three cases as in InterestDetailLayout: an attached view is just made visible, a
        // missing one is inflated, and a detached one is added again.
        if (!ViewUtil.checkViewAdded(mUiContainer, layout)) {

            if (null == layout) {
                // 初始化界面布局控件
                initViews();
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(layout, layoutParams);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void backBtnClick() {
        // destroyLayout runs before the default layers return and before the base class processes
        // the back action.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (layout != null) {
            mUiContainer.removeView(layout);
            layout = null;
        }
        // The map listener set in initLayer stays installed but checks pickHelper for null, so
        // after this it passes every click to the default handling.
        if (pickHelper != null) {
            pickHelper.setEnabled(false);
            pickHelper = null;
        }

        if (vectorLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(vectorLayer);
            vectorLayer = null;
            // The source goes with the layer, so the marker and the layer are rebuilt by the next
            // initLayer.
            vectorSource = null;
        }
        if (newMarker != null) {
            newMarker = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        // The layer is removed from the map but the field still holds it, so showLayoutFromStack
        // can add the same layer back with its marker.
        if (vectorLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(vectorLayer);
        }
        // The current focus and zoom are saved so that returning to this page restores the same
        // view.
        pendingPos = ((MainActivity) mContext).getMapView().getFocusPos();
        zoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return (layout != null) && (layout.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        // initLayer runs after the panel is attached and builds a new layer and a new click
        // handler on every call.
        initLayer();
    }

    @Override
    public void showLayoutFromStack() {
        // 初始化界面布局控件
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);

        // The layer kept by hiddenLayout is re-added; after destroyLayout the field is null and
        // nothing is added.
        if (vectorLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(vectorLayer);
        }
        // pendingPos stays null until the first hiddenLayout, so before that the map view is left
        // as it is.
        if (pendingPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(pendingPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(zoomLevel, 0f);
        }
    }
}
