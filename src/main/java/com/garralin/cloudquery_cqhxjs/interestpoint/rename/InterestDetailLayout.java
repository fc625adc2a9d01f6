/*
 * Shows one saved interest point: its name and icon in a panel, and a highlight marker on the map
 * that the map is then centred on. showPoint drives the page. It calls showLayout, which attaches
 * the inflated panel, sets the map layers and prepares the marker source and layer through
 * initLayer, and then places the point. The delete button asks for confirmation and calls the
 * server delete API. Only after a successful response does it remove the point from the local
 * database, broadcast a data-change intent and leave the page. The panel, layer, source and marker
 * are shared fields that hiddenLayout, showLayoutFromStack and destroyLayout release or rebuild.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.rename;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class InterestDetailLayout extends BaseLayout {
    /**
     * 布局view
     */
    private ViewGroup layout;

    private MapView mapView;
    private Projection projection;
    private SurveyApp app;

    private LinearLayout titleBack;
    private TextView titleText;

    /**
     * 对应UI上的组件
     */
    private TextView pointName;
    private ImageView deleteButton;
    private InterestBean.InterestPointBean interestPoint;

    private ImageView starImage;

    /**
     * 在地图上显示高亮点的层
     */
    public LocalVectorDataSource vectorSource = null; // 矢量数据源
    public VectorLayer vectorLayer = null; // 矢量图层

    private Marker marker; // 高亮点指示

    /**
     * InterestDbManager.deletePoint fills this buffer when the local delete fails, and its text
     * then becomes the toast.
     */
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * The dialog is created on the first delete and reused; both result callbacks dismiss it only
     * if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the subscription of each delete request made by deletePoint.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public InterestDetailLayout(Context context, ViewGroup uiContainer,
                                ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);
        // The context must be a MainActivity; this cast and the ones throughout the class throw
        // ClassCastException otherwise.
        mapView = ((MainActivity) context).getMapView();
        projection = ((MainActivity) context).getBaseProjection2();
        app = (SurveyApp) ((MainActivity) context).getApplication();
    }

    //显示确认弹框，按钮事件由外层监听
    private void showConfirmDialog(String content, MessageDialog2.OnMessageListener listener) {
        // The negative label is given first and the positive second, and setSize is called only
        // after show().
        MessageDialog2 dialog = new MessageDialog2(mContext, null, content, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Called once per inflation, from addLayout, right after initViews builds a new layout.
     */
    private void bindListeners() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("是否确定删除？", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        dialog.dismiss();
                        // interestPoint is read when the button is confirmed, so it is the bean
                        // last passed to showPoint.
                        deletePoint(interestPoint);
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The server delete runs first, and the local row is deleted only in the success callback. A
     * network or server error leaves the local copy in place and shows the error message.
     */
    private void deletePoint(final InterestBean.InterestPointBean point) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        // The single point id is appended as the ids query parameter.
        String api = "/interestPoint/deleteInterestPoint.action?ids=" + point.getPointId();
        Disposable disposable = HttpApiClient.getInstance().getText(app.getSurveyLogic().getUrlPrefix(), api)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) {
                        // The response text is not inspected; any successful response goes on to
                        // the local delete.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (InterestDbManager.getInstance(mContext).deletePoint(point, errorMessage)) {
                            Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
                            // Screens registered for this action can reload their point lists
                            // after the delete.
                            mContext.sendBroadcast(new Intent("com.interest.data_change"));
                            // backBtnClick tears the page down, restores the default map layers
                            // and hands back to the base class.
                            backBtnClick();
                        } else {
                            Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of throwing.
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * 页面上组件初始化
     */
    private void initViews() {
        // addLayout only calls this after finding layout null, so a fresh layout is inflated and
        // every view reference is looked up again.
        if (layout == null) {
            layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.interest_point_map_show_layout, null);
        }
        titleBack = layout.findViewById(R.id.title_back);
        titleText = layout.findViewById(R.id.title_tv);

        pointName = layout.findViewById(R.id.point_name);
        deleteButton = layout.findViewById(R.id.delete_point);
        starImage = layout.findViewById(R.id.star_img);

        titleText.setText("收藏点详情");
    }

    /**
     * 初始化地图上的标识层
     */
    private void initLayer() {
        // A source that survived an earlier show is emptied and marker reset. showPoint then
        // builds a new marker instead of moving one that is no longer in the source.
        if (vectorSource == null) {
            vectorSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        } else {
            vectorSource.clear();
            marker = null;
        }

        // 在地图视图上添加新的标识图层
        if (vectorLayer == null) {
            // After hiddenLayout the layer is null while the source survives, so a new layer wraps
            // the existing source and is added to the map.
            vectorLayer = new VectorLayer(vectorSource);
            VectorLayer layer = vectorLayer;
            ((MainActivity) mContext).getMapView().getLayers().add(layer);
        }
    }

    /**
     * 添加标识点风格
     */
    private MarkerStyleBuilder createMarkerStyle() {
        // The marker icon scales with screen density at size 32, and each call builds a fresh
        // builder.
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.new_interest_map_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(32f);
        return markerStyleBuilder;
    }

    /**
     * With a null point the page still opens and the marker layer is emptied. interestPoint
     * becomes null, while the name and icon keep their previous contents and the map focus does
     * not move.
     */
    public void showPoint(InterestBean.InterestPointBean interestPoint) {
        showLayout();
        // The position shown is converted into GCJ-02 when the map uses that frame; the caller's
        // bean keeps its own coordinates, so the same bean shown again lands on the same place.
        MapPos pos = interestPoint == null ? null : new MapPos(interestPoint.getLat(), interestPoint.getLon());
        if (mApp.is_gcj02 && interestPoint != null) {
            double[] lonlat = GCJ02Util.gps84ToGcj02Array(interestPoint.getLon(), interestPoint.getLat());
            pos = new MapPos(lonlat[1], lonlat[0]);
        }
        this.interestPoint = interestPoint;
        if (interestPoint != null) {
            Glide.with(mContext)
                    .load(Common.getNormalDrawFromDrawIndex(interestPoint.getDrawbleIndex()))
                    .into(starImage);

            // A null name is shown as an empty string.
            pointName.setText(interestPoint.getName() == null ? "" : "" + interestPoint.getName());

            if (marker == null) {
                // pos is built with the bean's latitude as x and longitude as y. This is the same
                // order NewInterestLayout.addPoint uses when it reads clicks.
                marker = new Marker(projection.fromWgs84(pos),
                        createMarkerStyle().buildStyle());
                vectorSource.add(marker);
            } else {
                marker.setPos(projection.fromWgs84(pos));
            }

            // The map centres on the same converted position that the marker uses.
            mapView.setFocusPos(projection.fromWgs84(pos), 0.1f);
        }
    }

    public boolean isShowing() {
        return isVisible();
    }

    @Override
    protected void addLayout() {
        // There are three cases. If the layout is already attached, it is only made visible. If it
        // was never built, it is inflated and its listeners bound once. If it was built but
        // detached, it is added again with full-size parameters.
        if (!ViewUtil.checkViewAdded(mUiContainer, layout)) {

            if (null == layout) {
                // 初始化界面布局控件
                initViews();
                bindListeners();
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
        // destroyLayout runs before the default layers come back and before the base class
        // processes the back action.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Nulling layout makes the next addLayout inflate the view and bind the listeners again.
        if (layout != null) {
            mUiContainer.removeView(layout);
            layout = null;
        }

        if (vectorLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(vectorLayer);
            // The source is dropped together with the layer, so the next initLayer creates a new
            // source instead of clearing the old one.
            vectorLayer = null;
            vectorSource = null;
        }

        if (marker != null) {
            marker = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        // The layer is dropped with its removal so that initLayer or showLayoutFromStack adds one
        // again; vectorSource keeps the marker.
        if (vectorLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(vectorLayer);
            vectorLayer = null;
        }
    }

    @Override
    protected boolean isVisible() {
        // A layout that was never built, or is hidden by hiddenLayout, counts as not visible.
        return (layout != null) && (layout.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        // The order matters. The panel is attached before initLayer runs, and showPoint relies on
        // initLayer having created vectorSource before it adds the marker.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, true, true, false, false, true, false, false, false);
        initLayer();
    }

    @Override
    public void showLayoutFromStack() {
        // 初始化界面布局控件
        addLayout();
        // The marker kept in vectorSource goes back on the map on a new layer.
        if (vectorLayer == null && vectorSource != null) {
            vectorLayer = new VectorLayer(vectorSource);
            ((MainActivity) mContext).getMapView().getLayers().add(vectorLayer);
        }
    }
}
