/*
 * Drives the detail screen of an advanced cloud query. setData reads the query's sub-queries and
 * their analysis items from CloudDbManager, sorts them into profession, multi-temporal and
 * aggregate lists, and opens the first mode that has items. Each mode refills the shared
 * analyzeList behind a horizontal selector. Picking an item switches the content area between a
 * result picture, an image list and a table whose area sort can be toggled. The query shape is
 * drawn on two vector layers built in initLayer, and the camera is fitted to the band between the
 * header strips and the table. showLayout or showLayoutFromStack must run before setData, because
 * setData writes to views and data sources that initUI and initLayer create; queryMore hands extra
 * temporal lists to the CloudAdvQuery screen through mHandler.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ScreenShotUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.github.chrisbanes.photoview.PhotoView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The three index constants below are segment positions shared by both segment controls: first
 * screenshot, second screenshot and live map. Index 2 hides the picture panel instead of showing a
 * screenshot.
 */
@Deprecated
public class CloudVipDetailMgr extends BaseLayout {
    // 分析子模式 -- 第一张结果截图
    public final static int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;
    // 分析子模式 -- 第二张结果截图
    public final static int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;
    // 分析子模式 -- 在线地图
    public final static int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    // 云查询Bean
    private CloudService mBasicCloudService;
    // 模版Bean
    private CloudMod mCloudMod;

    // 专项分析List
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();

    // 多年分析List
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();

    // 汇总统计List
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();

    /**
     * Message what code sent by queryMore's Runnable; mHandler ignores any other code.
     */
    private static final int SERVER_GET_TEMPORAL = 1;
    /**
     * Outcome of the two temporal fetches in queryMore. The Runnable writes it and mHandler reads
     * it after the message arrives, so it must be set before sendMessage.
     */
    private boolean m_bResult = false;
    /**
     * Error buffer passed to every CloudDbManager and survey-logic call in this class; its text is
     * appended to the toasts and log lines that report a failed call.
     */
    private StringBuffer mStrErr = new StringBuffer();
    // 表格按面积排序方式
    private SortType mCurSortType = SortType.Desc;
    // 查询进度框
    private ProgressDialog mProgressDialog;
    // 标题编号
    private TextView tv_cloud_num;
    // 多年影像分析List
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    // 多年现状分析List
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    /**
     * Rebuilt on every refreshMultiTemporalLandWithoutHlv call and installed on
     * recyclerView_images in place of imageAdapter; the remote image paths put imageAdapter back.
     */
    private CloudVipMultiLandAdapter multiLandAdapter;
    /**
     * Last loaded rows of the 审批备案 and 自然保护地 tables. They are kept so the sort arrow can re-sort
     * them in place without another database read.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private ViewGroup tableView;
    private ViewGroup titleView;
    private TextView tv_table_result;
    private View table_top_divider_first;
    private PhotoView photoview_layer;
    private LinearLayout view_yellow_icon;
    private TextView cloud_detail_empty_text;
    /**
     * Screenshot under construction: screenShotLong stacks each captured strip onto it with
     * mergeBitmap_TB and drops the reference after saving.
     */
    private Bitmap resultBitmap;
    private TextView tv_table_mj_name;
    private View queryView;
    /**
     * Backing list of analyzeRecyclerAdapter. Each mode refresh clears it and refills it from that
     * mode's list, so the adapter keeps the same list object and only needs notifyDataSetChanged.
     */
    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();
    /**
     * Initial list handed to imageAdapter; the refresh methods later pass their own lists through
     * updateData.
     */
    private List<ImageEntity> imageList = new ArrayList<>();
    private ImageView iv_table_top_right;
    private View view_table_total;
    private View backView;
    private TextView tv_cloud_type;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_table_mj;
    private View table_top_right;
    private TextView tv_table_top_mid;
    private ViewGroup cloudVipDetailLayout;
    private TextView tv_table_top_right;
    private ListView lv_table_detail;
    private TextView tv_table_top_left;
    private View map_cloud_detail_pic_content;
    private LocationOverlay myLocationOverlay;

    /**
     * Marker size for point overlays; addPolygonOverlay uses this value plus 2, that is 20, as the
     * screen size of the synthesized circle's radius.
     */
    private final float mPointSize = 18.0F;
    /**
     * Last photo_frame height seen by the global layout listener. setPhotoFrame draws the frame
     * for this height, and destroyLayout resets it to 0 so the next inflate redraws the frame.
     */
    private int mPrePhotoFrameHeight = 0;
    private Projection mProj = null;
    /**
     * KD-tree backed stores behind the two layers. They are created in initLayer and nulled in
     * destroyLayout, so overlays can only be added between those two calls.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;

    // 图斑面图层和点图层
    public VectorLayer m_layerPolygon = null;
    /**
     * hiddenLayout removes both layers from the map but keeps the references, and
     * showLayoutFromStack adds them back.
     */
    public VectorLayer m_layerPoint = null;

    /**
     * Current position of the profession segment control; each item switch resets it to
     * initAnalyzeModelIndex, which is the first screenshot.
     */
    private int initAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX,
            selAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    // 汇总分析模式初始索引
    private int initAggrAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX,
            selAggrAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;

    /**
     * Camera focus and zoom captured by hiddenLayout and restored by showLayoutFromStack when the
     * screen returns from the back stack.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    private int scrollHeight = 0;

    /**
     * Filled by queryMore's Runnable with the 遥感影像分析 and 地类分析 temporal lists, then passed on to
     * the CloudAdvQuery screen.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    private View modeView;
    private TextView modeProfessionView;
    private TextView modeMultiTempotalView;
    private TextView modeAggregateView;

    /**
     * When true, aggregate items whose analyseName contains 基本农田保护 are kept; when false, setData
     * leaves them out. destroyLayout sets it back to true.
     */
    private boolean mNeedAdvJbntbh = true;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private View table_top_divider_second;
    private View screenshotView;
    private View photo_frame;
    private Button btn_query;
    private CloudVipImageAdapter imageAdapter;
    private RecyclerView recyclerView_images;
    private RecyclerView hrv;
    private ScrollView imagesLayout;
    private View secondAnalyzeView;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private ImageView iv_focus;
    private ImageView iv_locate;

    /**
     * Runs on the looper the Handler was bound to when this object was built, so the dialog and
     * view changes after queryMore's fetch happen there and not inside the Runnable. On success
     * this screen hides itself, and the advanced query screen is shown and given the same service,
     * template and both temporal lists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SERVER_GET_TEMPORAL) {
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + mStrErr);
                } else {
                    hiddenLayout();
                    mUiMgr.getCloudAdvQuery().showLayout();
                    mUiMgr.getCloudAdvQuery().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                }
            }
        }
    };

    /**
     * Caches the base projection of the hosting activity. The context must be a MainActivity,
     * because many methods here cast it; initLayer reads the projection again before it builds the
     * data sources.
     */
    public CloudVipDetailMgr(Context ctx, ViewGroup vg, ManagerHub mgrHub) {
        super(ctx, vg, mgrHub);
        mProj = ((MainActivity) mContext).getBaseProjection2();
    }

    /**
     * Type 1 gets a marker plus a circle polygon with its own stroke color value. Type 2 gets only
     * the decoded polygon. Any other type draws nothing.
     */
    private void addCloudOverlay() {
        if (mBasicCloudService.type == 1)//点类型需要同时加载点和范围面两个图层
        {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 16711680, -23296);
        } else if (mBasicCloudService.type == 2)//多边形类型
        {
            addPolygonOverlay(mBasicCloudService, 16711680, -65536);
        }
    }

    //指定坐标，添加点覆盖物
    private void addPointOverlay(CloudService cs) {
        // GeoPoint takes integer microdegrees: a centerLat of 29.5 becomes 29500000, and the int
        // cast cuts off digits beyond the sixth decimal.
        GeoPoint geoPoint = new GeoPoint((int) (cs.centerLat * 1e6), (int) (cs.centerLon * 1e6));
        MarkerStyleBuilder markerBuilder = new MarkerStyleBuilder();
        markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerBuilder.setScaleWithDPI(true);
        markerBuilder.setSize(mPointSize);
        MapPos mapPos84 = PubDef.GeoPointToMapPos84(geoPoint);
        // Marker positions must be in the map projection, so the WGS84 point is projected before
        // the marker is built.
        MapPos center = mProj.fromWgs84(mapPos84);
        Marker marker = new Marker(center, markerBuilder.buildStyle());

        m_vdsPoint.add(marker);
        // Each element is tagged under the key cloud with the query id, the same key the polygons
        // use, so this query's elements can be recognised by that metadata.
        marker.setMetaDataElement("cloud", new Variant(cs.id));
    }

    //指定类型，将WKB转换为多边形覆盖物
    private void addPolygonOverlay(CloudService cs, int fillColor, int strokeColor) {
        // Three cases. A missing shape shows a toast and adds nothing. Polygon queries, and point
        // queries with isCoorTrans 0, decode the stored WKB. Point queries with isCoorTrans 1 draw
        // a circle around the center instead of using the stored shape. A parse failure toasts and
        // returns without adding anything.
        if (cs.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
        } else if (cs.type == 2 || (cs.type == 1 && cs.isCoorTrans == 0)) {
            WKBReader wkbReader = new WKBReader();
            Geometry geom;
            try {
                geom = wkbReader.read(cs.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // getPolygonListFromGeom may return several polygons for one geometry; each one is
            // added to the polygon store and tagged.
            List<com.garralin.mobile.vectorelements.Polygon> polygonList =
                    MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor, strokeColor);

            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(cs.id));
                }
                // Only the first polygon is kept as the service's overlay reference, even when the
                // geometry produced several.
                cs.overlay = polygonList.get(0);
            }
        } else if (cs.type == 1 && cs.isCoorTrans == 1) {
            GeoPoint geoPoint = new GeoPoint((int) (cs.centerLat * 1e6), (int) (cs.centerLon * 1e6));
            MapPos pos84 = PubDef.GeoPointToMapPos84(geoPoint);
            MapPos mapPos = mProj.fromWgs84(pos84);
            // The radius is the map distance that 20 screen units (mPointSize + 2) span at the
            // center point, so the circle's size comes from that conversion rather than from a
            // fixed ground distance.
            float dbRadius = Spatialcalculate.getDistOnMap(mProj, geoPoint, mPointSize + 2);

            // Vertices are taken every π/20 radians from π/20 up to 2π, giving at most 40 points
            // around the projected center.
            List<MapPos> posList = new ArrayList<>();
            //以中心点为圆心生成圆形多边形，顶点转换为84坐标
            for (double ang = Math.PI / 20; ang <= 2 * Math.PI; ang += (Math.PI / 20)) {
                MapPos pos = new MapPos(mapPos.getX() + dbRadius * Math.sin(ang), mapPos.getY() + dbRadius * Math.cos(ang));
                // Each vertex is unprojected to WGS84 and passed through a GeoPoint, which holds
                // whole microdegrees, so every vertex is quantized to 1e-6 degrees.
                posList.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(mProj.toWgs84(pos))));
            }

            // JTS needs a closed ring, so the array has one extra slot and the last coordinate
            // repeats the first.
            Coordinate[] coors = new Coordinate[posList.size() + 1];
            for (int i = 0; i < posList.size(); i++) {
                coors[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
            }
            coors[posList.size()] = coors[0];
            GeometryFactory sgf = new GeometryFactory();
            com.vividsolutions.jts.geom.Polygon s = sgf.createPolygon(sgf.createLinearRing(coors), null);
            // The polygon is written as WKT and read back, so the same getPolygonListFromGeom call
            // used by the WKB branch receives a Geometry from a reader.
            String strPolygon = s.toText();
            WKTReader wktreader = new WKTReader();
            Geometry geom;
            try {
                geom = wktreader.read(strPolygon);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<com.garralin.mobile.vectorelements.Polygon> polygonList =
                    MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor, strokeColor);
            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(cs.id));
                }
                cs.overlay = polygonList.get(0);
            }
        }
    }

    /**
     * Fits the camera to the query's outline when MapUtil yields its points. Otherwise it centers
     * on centerLat and centerLon at the current zoom. When both the point list and the service are
     * null, the camera does not move.
     */
    private void focusAndZoomToCloud() {
        ArrayList<GeoPoint> lstPoints = MapUtil.getGeoPointList(mBasicCloudService);
        if (lstPoints != null) {
            zoomToBound(lstPoints);
        } else if (mBasicCloudService != null) {
            PubDef.GwPoint pos84 = new PubDef.GwPoint();
            pos84.dLat = mBasicCloudService.centerLat;
            pos84.dLon = mBasicCloudService.centerLon;

            MapPos mapPos = mProj.fromWgs84(PubDef.GwPointToMapPos84(pos84));
            ((MainActivity) mContext).getMapView().setFocusPos(mapPos, 0);
        }
    }

    /**
     * Wires every listener. It reads analyzeRecyclerAdapter, so initUI must create the adapters
     * before calling it.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShotLong();
            }
        });
        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryMore();
            }
        });
        modeProfessionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mode that is already selected does nothing, which keeps the selected
                // item and its loaded content as they are.
                if (!modeProfessionView.isSelected()) {
                    refreshProfessionDetail();
                }
            }
        });
        modeMultiTempotalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modeMultiTempotalView.isSelected()) {
                    refreshMultiTemporalDetail();
                }
            }
        });
        modeAggregateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modeAggregateView.isSelected()) {
                    refreshAggregateDetail();
                }
            }
        });

        // A tap on the selected item is ignored. Otherwise the isSel flag moves to the tapped
        // entity, and the content area is refreshed according to which mode tab is selected. The
        // flags live on the entities themselves, so the selection also remains in the mode lists
        // the entities came from.
        analyzeRecyclerAdapter.setOnItemClickListener(new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!analyzeRecyclerAdapter.getData().get(position).isSel) {
                    for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                        if (i == position) {
                            analyzeRecyclerAdapter.getData().get(i).isSel = true;
                        } else {
                            analyzeRecyclerAdapter.getData().get(i).isSel = false;
                        }
                    }
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    CloudAnalyseEntity entity = analyzeRecyclerAdapter.getData().get(position);

                    if (modeProfessionView.isSelected()) {
                        if (entity.showAnalyseName.equals("审批备案") ||
                                entity.showAnalyseName.equals("自然保护地")) {
                            // Switching items resets the profession segment control to the first
                            // screenshot before the new item's picture and table are loaded.
                            selAnalyzeModelIndex = initAnalyzeModelIndex;
                            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                            refreshSpbaOrZrbhq(entity);
                        } else if (entity.showAnalyseName.equals("最新影像")) {
                            refreshRemoteWithoutHlv(entity);
                        }
                    } else if (modeMultiTempotalView.isSelected()) {
                        // Both multi-temporal entries render their whole remote or land list, not
                        // only the tapped entity.
                        if (entity.showAnalyseName.equals("多年影像")) {
                            refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                        } else if (entity.showAnalyseName.equals("多年现状")) {
                            refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                        }
                    } else if (modeAggregateView.isSelected()) {
                        // In the aggregate mode every item takes the same table-and-picture path,
                        // whatever its name.
                        refreshAggregateWithoutHlv(entity);
                    }
                }
            }
        });
        // The bottom query button and the header query view both start the temporal query.
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBasicCloudService != null) {
                    focusAndZoomToCloud();
                }
            }
        });
        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt flag is set here, so a last known position older than a minute is
                // reported to the user.
                locate(true);
            }
        });
        //专项分析 -- 截图与地图切换
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                // Repeated taps on the current segment are ignored. The new index is stored before
                // any view change because the image loaders read it.
                if (selAnalyzeModelIndex != index) {
                    selAnalyzeModelIndex = index;
                    // The first screenshot is reloaded for the selected item. In the profession
                    // mode only 审批备案 and 自然保护地 items have a picture; in the aggregate mode any
                    // item does.
                    if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                        if (modeProfessionView.isSelected()) {
                            // 专项分析
                            CloudAnalyseEntity analyseObj = null;
                            for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                    analyseObj = analyzeRecyclerAdapter.getData().get(i);
                                    break;
                                }
                            }
                            if (analyseObj != null && (analyseObj.showAnalyseName.equals("审批备案") ||
                                    analyseObj.showAnalyseName.equals("自然保护地"))) {
                                refreshSpbaOrZrbhqImage(analyseObj);
                            }
                        } else if (modeAggregateView.isSelected()) {
                            // 汇总统计
                            CloudAnalyseEntity analyseObj = null;
                            for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                    analyseObj = analyzeRecyclerAdapter.getData().get(i);
                                    break;
                                }
                            }
                            if (analyseObj != null) {
                                refreshAggregateImage(analyseObj);
                            }
                        }
                    } else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                        // The live-map segment hides the picture panel and leaves the map camera
                        // where it is.
                        map_cloud_detail_pic_content.setVisibility(View.GONE);
                    }
                }
            }
        });

        //汇总统计 -- 截图与地图切换
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                if (selAggrAnalyzeModelIndex != index) {
                    selAggrAnalyzeModelIndex = index;
                    // Both screenshot positions go through refreshAggregateImage, which picks
                    // image 0 or image 1 from selAggrAnalyzeModelIndex.
                    if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX || selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                        if (modeAggregateView.isSelected()) {
                            CloudAnalyseEntity entity = null;
                            for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                    entity = analyzeRecyclerAdapter.getData().get(i);
                                    break;
                                }
                            }
                            if (entity != null) {
                                refreshAggregateImage(entity);
                            }
                        }
                    } else if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                        map_cloud_detail_pic_content.setVisibility(View.GONE);
                    }
                }
            }
        });
        // 排序箭头点击事件
        table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the sort order and its arrow icon, then re-sorts the table of the
                // first selected item if that item is 审批备案 or 自然保护地. refreshAggregateWithoutHlv
                // makes this view unclickable, and refreshSpbaTable and refreshZrbhqTable make it
                // clickable again.
                if (mCurSortType == SortType.Desc) {
                    mCurSortType = SortType.Asc;
                    iv_table_top_right.setImageResource(R.mipmap.rise);
                } else {
                    mCurSortType = SortType.Desc;
                    iv_table_top_right.setImageResource(R.mipmap.drop);
                }
                for (int i = 0; i < analyzeList.size(); i++) {
                    if (!analyzeList.get(i).isSel) {
                        continue;
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                        refreshSpbaTable(spbaEntities);
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                        refreshZrbhqTable(zrbhqValues);
                    }
                    break;
                }
            }
        });
    }

    //初始图层
    private void initLayer() {
        // Builds fresh point and polygon data sources and layers and adds both to the map. initUI
        // calls it, so it runs again after every destroyLayout and re-inflate.
        mProj = ((MainActivity) mContext).getBaseProjection2();
        // Both stores use the same projection as the markers and polygons added later, so
        // positions computed with mProj land where expected.
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Inflates the layout, binds all views, creates both adapters and then calls initClick and
     * initLayer. The listeners need the adapters, so this order matters.
     */
    private void initUI() {
        cloudVipDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cloud_service_vip_detail_layout, null, false);
        cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_share).setVisibility(View.GONE);
        titleView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_title);
        backView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        tv_cloud_num = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        tv_cloud_type.setText("高级查询");
        screenshotView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_screenshot);
        queryView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_more);
        screenshotView.setVisibility(View.VISIBLE);
        // The header query view stays hidden, which leaves btn_query to start queryMore.
        queryView.setVisibility(View.GONE);

        modeView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode);
        modeProfessionView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode_profression);
        modeMultiTempotalView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode_multitemporal);
        modeAggregateView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode_aggregate);
        map_cloud_detail_prof_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
        map_cloud_detail_aggr_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);
        map_cloud_detail_pic_content = cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        view_yellow_icon = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        cloud_detail_empty_text = cloudVipDetailLayout.findViewById(R.id.cloud_detail_empty_text);
        cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic).setVisibility(View.GONE);
        secondAnalyzeView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_analyze_sec);
        hrv = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_hrv);
        // Horizontal selector for the analysis items of the current mode.
        hrv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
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
        tv_table_mj_name = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_total);
        tv_table_mj = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_areas);
        iv_table_top_right.setVisibility(View.GONE);
        tv_table_result.setVisibility(View.GONE);
        btn_query = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_query_btn);
        iv_focus = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_focus);
        iv_locate = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_locate);

        imagesLayout = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_layout);
        recyclerView_images = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_recyclerview);

        // 分析项列表
        analyzeList.clear();
        analyzeRecyclerAdapter = new CloudVipDetailAnalyseRecyclerAdapter(analyzeList, mContext);
        hrv.setAdapter(analyzeRecyclerAdapter);

        // 图片列表
        imageList.clear();
        imageAdapter = new CloudVipImageAdapter(mApp, "", imageList, "");
        // Vertical scrolling and nested scrolling are turned off so that scrolling is left to the
        // enclosing ScrollView imagesLayout, which screenShotLong captures as a whole.
        recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView_images.setNestedScrollingEnabled(false);
        recyclerView_images.setHasFixedSize(true);
        recyclerView_images.setAdapter(imageAdapter);

        // Layout passes fire often. The frame background is rebuilt only while the screen is
        // visible and only when photo_frame's height has changed, for example from 0 to 600 after
        // the first layout.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int curPhotoFrameHeight = photo_frame.getHeight();
                if (isVisible()) {
                    if (curPhotoFrameHeight != mPrePhotoFrameHeight) {
                        mPrePhotoFrameHeight = curPhotoFrameHeight;
                        setPhotoFrame();
                    }
                }
            }
        });

        initClick();
        initLayer();
    }

    /**
     * Returns true only when a position is available. When there is none, or when its latitude or
     * longitude is 0 in microdegrees, it shows a toast and zooms to Common.bjMapPos_Mercator at
     * level 16, converted to GCJ-02 when the app uses that system. Otherwise it zooms to the last
     * known position.
     */
    private boolean locate(boolean isPromt) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        boolean isLocate = false;
        if (myLocationOverlay.getGeoPoint() == null ||
                myLocationOverlay.getGeoPoint().getLatitudeE6() == 0 ||
                myLocationOverlay.getGeoPoint().getLongitudeE6() == 0) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            // The fallback position is stored in map coordinates, so it is unprojected to WGS84
            // before it becomes a GeoPoint.
            GeoPoint middlePoint = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(Common.bjMapPos_Mercator));
            if (mApp.is_gcj02) {
                GeoPoint geoGcj = GCJ02Util.gps84ToGcj02Geo(middlePoint);
                zoomToCenter(geoGcj, 16F);
            } else {
                zoomToCenter(middlePoint, 16F);
            }
        } else {
            // 未获取到最新位置。
            long duration = System.currentTimeMillis() - myLocationOverlay.getLastGarralinTime();
            // 60 * 1000 ms is one minute: a position from 90 seconds ago triggers the warning and
            // one from 30 seconds does not. The zoom happens either way.
            if (60 * 1000 < duration && isPromt) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            zoomToCenter(myLocationOverlay.getGeoPoint(), 16F);
            isLocate = true;
        }

        return isLocate;
    }

    //更多历史时相数据查询
    private void queryMore() {
        // Refuses to run in offline login or without a network, each case with its own toast.
        // Otherwise it shows the progress dialog, which is created once and then reused, and
        // fetches two temporal lists. Completion is reported through mHandler, which dismisses the
        // dialog.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();
            // The land-type list is fetched only if the remote list succeeded, so m_bResult ends
            // up true only when both calls succeed.
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                            "遥感影像分析",
                            remoteTemporals,
                            mStrErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                                "地类分析",
                                landTemporals,
                                mStrErr);
                    }
                    // The message is sent whatever the outcome, so mHandler always dismisses the
                    // dialog shown above.
                    Message message = new Message();
                    message.what = SERVER_GET_TEMPORAL;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Marks the aggregate tab, loads aggregateAnalyzeEntityList into the selector, and selects and
     * renders its first item. With an empty list the content area is left as it was.
     */
    private void refreshAggregateDetail() {
        modeProfessionView.setSelected(false);
        modeMultiTempotalView.setSelected(false);
        modeAggregateView.setSelected(true);
        analyzeList.clear();
        analyzeList.addAll(aggregateAnalyzeEntityList);
        if (analyzeList.size() > 0) {
            for (int i = 0; i < analyzeList.size(); i++) {
                if (i == 0) {
                    analyzeList.get(i).isSel = true;
                } else {
                    analyzeList.get(i).isSel = false;
                }
            }
            refreshAggregateWithoutHlv(analyzeList.get(0));
        }
        analyzeRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows an aggregate item's screenshot for the current aggregate segment position. Images are
     * read from the database only when the entity's list is empty, so later calls reuse them. A
     * failed read shows a toast and falls through to the empty placeholder.
     */
    private void refreshAggregateImage(CloudAnalyseEntity entity) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

        if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
        } else {
            // 数据库中定义的分析项名称
            String dbItemName = "";
            if (entity.imageList.size() == 0) {
                // 切换图片显示时，如果图片列表为空，要查询数据库
                String[] softReplaceArray = entity.analyseName.split("\\|");
                // The database key is the part of analyseName before the first pipe, so A|B gives
                // A; showAnalyseName is the fallback.
                if (softReplaceArray != null && softReplaceArray.length > 0) {
                    dbItemName = softReplaceArray[0];
                } else {
                    dbItemName = entity.showAnalyseName;
                }
                if (!CloudDbManager.getInstance(mContext).getCloudAggregateImageFromCloud(
                        entity.cloudId,
                        dbItemName,
                        entity.imageList,
                        mStrErr)) {
                    ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + mStrErr);
                }
            }

            if (entity.imageList != null && entity.imageList.size() > 0) {
                photoview_layer.setVisibility(View.VISIBLE);
                view_yellow_icon.setVisibility(View.GONE);
                // Embedded bytes take precedence over a path. layerPic is decoded when it has
                // content, otherwise imgPath is loaded with Glide; with neither, the previous
                // picture stays.
                if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                    ImageEntity imageEntity = entity.imageList.get(0);
                    if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
                        Bitmap bitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                        photoview_layer.setImageBitmap(bitmap);
                    } else if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                        Glide.with(mContext)
                                .asBitmap().load(imageEntity.imgPath).into(photoview_layer);
                    }
                } else if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                    // The second screenshot needs at least two images; with only one, the
                    // placeholder replaces the picture.
                    if (entity.imageList.size() >= 2) {
                        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
                        ImageEntity imageEntity = entity.imageList.get(1);
                        if (imageEntity.layerPic != null) {
                            Bitmap bitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                            photoview_layer.setImageBitmap(bitmap);
                        } else if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                            Glide.with(mContext)
                                    .asBitmap().load(imageEntity.imgPath).into(photoview_layer);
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

    /**
     * Renders an aggregate item. It hides the image list and the total row, disables sorting,
     * resets both segment positions, shows the picture, then fills a two-column table from the
     * database sorted by area, largest first. The 基本农田分析 item uses the profession segment control;
     * every other item uses the aggregate one.
     */
    private void refreshAggregateWithoutHlv(CloudAnalyseEntity listEntity) {
        imagesLayout.setVisibility(View.GONE);
        iv_table_top_right.setVisibility(View.GONE);
        view_table_total.setVisibility(View.GONE);
        table_top_right.setClickable(false);

        selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
        selAnalyzeModelIndex = initAnalyzeModelIndex;
        if (listEntity.showAnalyseName.equals("基本农田分析")) {
            map_cloud_detail_prof_segcontrol.setVisibility(View.VISIBLE);
            map_cloud_detail_aggr_segcontrol.setVisibility(View.GONE);
            map_cloud_detail_prof_segcontrol.setSelectedIndex(initAnalyzeModelIndex);
        } else {
            map_cloud_detail_prof_segcontrol.setVisibility(View.GONE);
            map_cloud_detail_aggr_segcontrol.setVisibility(View.VISIBLE);
            map_cloud_detail_aggr_segcontrol.setSelectedIndex(initAggrAnalyzeModelIndex);
        }

        refreshAggregateImage(listEntity);

        tv_table_top_left.setText("类型");
        tv_table_top_right.setText("面积(亩)");
        tv_table_top_left.setVisibility(View.VISIBLE);
        tv_table_top_mid.setVisibility(View.GONE);
        table_top_right.setVisibility(View.VISIBLE);
        table_top_divider_first.setVisibility(View.GONE);
        table_top_divider_second.setVisibility(View.VISIBLE);
        // Weight 2 widens the type column and its total-row label against the area column;
        // refreshSpbaOrZrbhq sets these weights back.
        LinearLayout.LayoutParams llParam = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        llParam.weight = 2;
        tv_table_top_left.setLayoutParams(llParam);
        LinearLayout.LayoutParams llParam2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
        llParam2.weight = 2;
        tv_table_mj_name.setLayoutParams(llParam2);

        AggregateEntity aggregateEntity = new AggregateEntity();
        // 数据库中定义的分析项名称
        String dbItemName = "";
        String[] softReplaceArray = listEntity.analyseName.split("\\|");
        if (softReplaceArray != null && softReplaceArray.length > 0) {
            dbItemName = softReplaceArray[0];
        } else {
            dbItemName = listEntity.showAnalyseName;
        }
        // A failed read shows a toast, and the table is still built from whatever aggregateEntity
        // holds.
        if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(
                listEntity.cloudId,
                dbItemName,
                aggregateEntity,
                SortType.Desc,
                mStrErr)) {
            ToastUtil.showMsg(mContext, "获取" + listEntity.showAnalyseName + "结果失败：" + mStrErr);
        }

        CloudAggregateDetailAdapter aggregateDetailAdapter = new CloudAggregateDetailAdapter(aggregateEntity.contentDetails);
        lv_table_detail.setAdapter(aggregateDetailAdapter);
        // The total shown is the query's own area mj, not a sum of the rows.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Builds the multi-temporal selector from at most two entries, the first remote entity and the
     * first land entity. It selects the first entry and renders the full list behind it.
     */
    private void refreshMultiTemporalDetail() {
        modeProfessionView.setSelected(false);
        modeMultiTempotalView.setSelected(true);
        modeAggregateView.setSelected(false);
        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (analyzeList.size() > 0) {
            for (int i = 0; i < analyzeList.size(); i++) {
                if (i == 0) {
                    analyzeList.get(i).isSel = true;
                } else {
                    analyzeList.get(i).isSel = false;
                }
            }
            if (analyzeList.get(0).showAnalyseName.equals("多年影像")) {
                refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
            } else if (analyzeList.get(0).showAnalyseName.equals("多年现状")) {
                refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
            }
        }
        analyzeRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one MultiLandTypeDataEntity per land entity, holding its screenshot and its land-type
     * table for the date taken from analyseName. Failed reads leave empty lists, and a missing
     * screenshot is replaced by an empty ImageEntity carrying the date so the row is still shown.
     * The label is the last non-empty showAnalyseName.
     */
    private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> multiTemporalLandAnalyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (multiTemporalLandAnalyseList == null) {
            return;
        }
        if (multiTemporalLandAnalyseList.size() == 0) {
            return;
        }
        // 分析项显示名称
        String analyzeName = "";
        multiLandTypeDataList.clear();
        for (int i = 0; i < multiTemporalLandAnalyseList.size(); i++) {
            CloudAnalyseEntity cloudAnalyseEntity = multiTemporalLandAnalyseList.get(i);
            // The date is the second underscore-separated part of analyseName, so X_2019 gives
            // 2019; without an underscore the date stays empty.
            String[] splitValues = cloudAnalyseEntity.analyseName.split("_");
            String date = "";
            if (splitValues != null && splitValues.length >= 2) {
                date = splitValues[1];
            }
            MultiLandTypeDataEntity multiData = new MultiLandTypeDataEntity();
            multiData.mjSortType = SortType.Desc;
            multiData.isShowTable = false;
            // On failure the image list is cleared, so the entity is shown with no picture.
            if (!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(
                    mApp.getCloudNodeList(),
                    cloudAnalyseEntity.cloudId,
                    false,
                    cloudAnalyseEntity.analyseName,
                    cloudAnalyseEntity.imageList,
                    mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                // 获取当前影像失败，则以空对象显示
                cloudAnalyseEntity.imageList.clear();
            }
            if (cloudAnalyseEntity.imageList.size() > 0) {
                multiData.imageEntity = cloudAnalyseEntity.imageList.get(0);
            } else {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.date = date;
                multiData.imageEntity = imageEntity;
            }
            if (!CloudDbManager.getInstance(mContext).
                    getMultiTemporalLandTableDataFromCloud(cloudAnalyseEntity.cloudId,
                            date,
                            multiData.landTypeEntities,
                            mStrErr)) {
                multiData.landTypeEntities.clear();
            }
            multiLandTypeDataList.add(multiData);
            analyzeName = !TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName) ?
                    cloudAnalyseEntity.showAnalyseName : analyzeName;
        }
        // 按日期降序
        Collections.sort(multiLandTypeDataList, new Comparator() {
            // Newest date first. Dates are compared as integers, with 0 for text that does not
            // parse, so 2020 sorts before 2018 and an empty date sorts after real years.
            public int compare(Object o1, Object o2) {
                MultiLandTypeDataEntity s1 = (MultiLandTypeDataEntity) o1;
                MultiLandTypeDataEntity s2 = (MultiLandTypeDataEntity) o2;
                if ((StringUtil.getInt(s1.imageEntity.date, 0) - StringUtil.getInt(s2.imageEntity.date, 0)) > 0)
                    return -1;
                return 1;
            }
        });
        // A new adapter replaces imageAdapter on the shared RecyclerView and receives the query's
        // area mj and the label.
        multiLandAdapter = new CloudVipMultiLandAdapter(multiLandTypeDataList,
                mBasicCloudService.mj,
                analyzeName);
        recyclerView_images.setAdapter(multiLandAdapter);
    }

    /**
     * Merges the images of all remote entities into one date-sorted list for imageAdapter. An
     * entity whose read failed or returned nothing gets one RemoteImageEntity with its cloud id
     * and the date from analyseName, so every year still has a row.
     */
    private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> list) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        // 分析项显示名称
        String analyzeName = "";
        List<ImageEntity> mergeImageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CloudAnalyseEntity cloudAnalyseEntity = list.get(i);
            if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(
                    cloudAnalyseEntity.cloudId,
                    false,
                    cloudAnalyseEntity.analyseName,
                    cloudAnalyseEntity.imageList,
                    mStrErr)) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                // 获取多年影像失败，则以空对象显示
                cloudAnalyseEntity.imageList.clear();
            }
            if (cloudAnalyseEntity.imageList.size() == 0) {
                RemoteImageEntity remoteImageEntity = new RemoteImageEntity();
                remoteImageEntity.cloudId = cloudAnalyseEntity.cloudId;
                String[] splitValues = cloudAnalyseEntity.analyseName.split("_");
                if (splitValues != null && splitValues.length >= 2) {
                    remoteImageEntity.date = splitValues[1];
                }
                cloudAnalyseEntity.imageList.add(remoteImageEntity);
            }
            mergeImageList.addAll(cloudAnalyseEntity.imageList);
            analyzeName = cloudAnalyseEntity.showAnalyseName;
        }
        // 按日期降序
        Collections.sort(mergeImageList, new Comparator() {
            public int compare(Object o1, Object o2) {
                ImageEntity s1 = (ImageEntity) o1;
                ImageEntity s2 = (ImageEntity) o2;
                if ((StringUtil.getInt(s1.date, 0) - StringUtil.getInt(s2.date, 0)) > 0)
                    return -1;
                return 1;
            }
        });
        // imageAdapter is reattached because the land path may have swapped in multiLandAdapter.
        recyclerView_images.setAdapter(imageAdapter);
        imageAdapter.updateData("最新影像", mergeImageList, analyzeName);
    }

    private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity entity) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (entity.showAnalyseName.equals("多年影像") ||
                entity.showAnalyseName.equals("多年现状")) {
            if (!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(
                    entity.cloudId,
                    entity.analyseName,
                    entity.imageList,
                    mStrErr)) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
                entity.imageList.clear();
                imageAdapter.clearData();
            } else {
                imageAdapter.updateData("最新影像", entity.imageList, entity.showAnalyseName);
            }
        }
    }

    /**
     * Marks the profession tab, loads professionAnalyzeEntityList, then selects and renders its
     * first item. 审批备案 and 自然保护地 get a picture and a table, and 最新影像 gets the image list. At the
     * end the profession segment control is shown and the aggregate one hidden.
     */
    private void refreshProfessionDetail() {
        modeProfessionView.setSelected(true);
        modeMultiTempotalView.setSelected(false);
        modeAggregateView.setSelected(false);
        analyzeList.clear();
        analyzeList.addAll(professionAnalyzeEntityList);
        if (analyzeList.size() > 0) {
            for (int i = 0; i < analyzeList.size(); i++) {
                if (i == 0) {
                    analyzeList.get(i).isSel = true;
                } else {
                    analyzeList.get(i).isSel = false;
                }
            }
            if (analyzeList.get(0).showAnalyseName.equals("审批备案") ||
                    analyzeList.get(0).showAnalyseName.equals("自然保护地")) {
                selAnalyzeModelIndex = initAnalyzeModelIndex;
                map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                refreshSpbaOrZrbhq(analyzeList.get(0));
            } else if (analyzeList.get(0).showAnalyseName.equals("最新影像")) {
                refreshRemoteWithoutHlv(analyzeList.get(0));
            }
        }
        analyzeRecyclerAdapter.notifyDataSetChanged();
        map_cloud_detail_prof_segcontrol.setVisibility(View.VISIBLE);
        map_cloud_detail_aggr_segcontrol.setVisibility(View.GONE);
    }

    /**
     * Only 最新影像 entities are handled. The images are read again on every call. On failure the list
     * and the adapter are emptied and a toast is shown; on success the adapter is updated and
     * reattached.
     */
    private void refreshRemoteWithoutHlv(CloudAnalyseEntity entity) {
        if (entity.showAnalyseName.equals("最新影像")) {
            imagesLayout.setVisibility(View.VISIBLE);
            if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(
                    entity.cloudId,
                    false,
                    entity.analyseName,
                    entity.imageList,
                    mStrErr)) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
                entity.imageList.clear();
                imageAdapter.clearData();
            } else {
                imageAdapter.updateData("最新影像", entity.imageList, entity.showAnalyseName);
                recyclerView_images.setAdapter(imageAdapter);
            }
        }
    }

    /**
     * Shows the picture and a sortable table for a 审批备案 or 自然保护地 item. Each call resets the order
     * to largest first with the down arrow, sets the column titles, widths and dividers for the
     * two- or three-column layout, and reads the rows into spbaEntities or zrbhqValues, emptying
     * them on failure. The total row shows the query's area mj.
     */
    private void refreshSpbaOrZrbhq(CloudAnalyseEntity listEntity) {
        imagesLayout.setVisibility(View.GONE);
        view_table_total.setVisibility(View.VISIBLE);
        refreshSpbaOrZrbhqImage(listEntity);
        // 重置权重
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        // The left header column goes back to weight 1, since the aggregate view sets it to 2.
        layoutParams.weight = 1;
        tv_table_top_left.setLayoutParams(layoutParams);
        if (listEntity.showAnalyseName.equals("审批备案")) {
            iv_table_top_right.setVisibility(View.VISIBLE);
            mCurSortType = SortType.Desc;
            iv_table_top_right.setImageResource(R.mipmap.drop);
            // 权重改变
            LinearLayout.LayoutParams llParam2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            llParam2.weight = 1;
            tv_table_mj_name.setLayoutParams(llParam2);
            tv_table_top_left.setText("备案情况");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);
            if (!CloudDbManager.getInstance(mContext).
                    getCloudSpbaValueDetailFromCloud(
                            listEntity.cloudQueryItem,
                            listEntity.cloudId,
                            spbaEntities,
                            mStrErr)) {
                ToastUtil.showMsg(mContext, "从数据库中获取审批备案分析结果失败！\n" + mStrErr);
                spbaEntities.clear();
            }
            refreshSpbaTable(spbaEntities);
        } else if (listEntity.showAnalyseName.equals("自然保护地")) {
            // 按面积降序
            mCurSortType = SortType.Desc;
            iv_table_top_right.setImageResource(R.mipmap.drop);
            iv_table_top_right.setVisibility(View.VISIBLE);
            // 权重改变
            LinearLayout.LayoutParams llParam2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            llParam2.weight = 2;
            tv_table_mj_name.setLayoutParams(llParam2);
            tv_table_top_left.setText("名称");
            tv_table_top_mid.setText("功能分区");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.VISIBLE);
            table_top_divider_second.setVisibility(View.VISIBLE);
            if (!CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(
                    listEntity.cloudQueryItem,
                    listEntity.cloudId,
                    zrbhqValues,
                    mStrErr)) {
                ToastUtil.showMsg(mContext, "从数据库中获取自然保护区分析结果失败！\n" + mStrErr);
                zrbhqValues.clear();
            }
            refreshZrbhqTable(zrbhqValues);
        }
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Works like refreshAggregateImage but only for the first screenshot. The database key is a
     * fixed image item name chosen by the item's label, and an empty result shows the placeholder
     * with a message built from showAnalyseName.
     */
    private void refreshSpbaOrZrbhqImage(CloudAnalyseEntity entity) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

        if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
        } else {
            String itemName = "";
            if (entity.imageList.size() == 0) {
                // 切换图片显示时，如果图片列表为空，要查询数据库
                if (entity.showAnalyseName.equals("审批备案")) {
                    itemName = "Spba_Analyze_Image";
                } else if (entity.showAnalyseName.equals("自然保护地")) {
                    itemName = "NatureReserve_Analyze_Image";
                }
                if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(
                        entity.cloudId,
                        itemName,
                        entity.imageList,
                        mStrErr)) {
                    ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + mStrErr);
                }
            }

            if (entity.imageList != null && entity.imageList.size() > 0) {
                photoview_layer.setVisibility(View.VISIBLE);
                view_yellow_icon.setVisibility(View.GONE);
                if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                    ImageEntity imageEntity = entity.imageList.get(0);
                    if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
                        Bitmap bitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                        photoview_layer.setImageBitmap(bitmap);
                    } else if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                        Glide.with(mContext)
                                .asBitmap().load(imageEntity.imgPath).into(photoview_layer);
                    }
                }
            } else {
                photoview_layer.setVisibility(View.GONE);
                view_yellow_icon.setVisibility(View.VISIBLE);
                // Placeholder text is 无 for an unnamed item, a 不涉及 wording for 自然保护地, and the
                // 查询范围内无…信息 wording for every other item.
                if (TextUtils.isEmpty(entity.showAnalyseName)) {
                    cloud_detail_empty_text.setText(
                            "无");
                } else if (entity.showAnalyseName.equals("自然保护地")) {
                    // 自然保护地数据无的情况下，提示特殊，用于避免歧义
                    cloud_detail_empty_text.setText(
                            "查询范围内不涉及" + entity.showAnalyseName);
                } else {
                    cloud_detail_empty_text.setText(
                            "查询范围内无" + entity.showAnalyseName + "信息");
                }
            }
        }
    }

    /**
     * One entry per land-type year, built by refreshMultiTemporalLandWithoutHlv and handed to
     * multiLandAdapter; destroyLayout clears it.
     */
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();

    /**
     * Completes and sorts the 审批备案 rows, then installs a new adapter on the table list.
     */
    private void refreshSpbaTable(List<SpbaEntity> entity) {
        // 允许点击排序
        table_top_right.setClickable(true);
        // Example: with mj 10 and approvalMj rows summing to 6.5, a 无备案信息 row of 3.5 is appended.
        // With no approved area, a 已备案 row of 0 is added first and the 无备案信息 row gets all 10. A
        // remainder that the display format renders as 0.00 adds no row.
        double defaultMj = 0.0d;
        for (SpbaEntity spba : entity) {
            defaultMj += spba.approvalMj;
        }
        // 无已备案面积时追加一条空的已备案记录
        if (!(defaultMj > 0)) {
            SpbaEntity spbaEntity = new SpbaEntity();
            spbaEntity.licenseNumber = "已备案";
            spbaEntity.approvalMj = 0.0;
            entity.add(spbaEntity);
        }
        // 剩余面积作为无备案信息
        if (mBasicCloudService.mj - defaultMj > 0 &&
                !Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - defaultMj).equals("0.00")) {
            SpbaEntity spbaEntity = new SpbaEntity();
            spbaEntity.licenseNumber = "无备案信息";
            spbaEntity.approvalMj = mBasicCloudService.mj - defaultMj;
            entity.add(spbaEntity);
        }
        // 升序与降序
        Collections.sort(entity, new Comparator() {
            // Orders rows by approvalMj, larger first when mCurSortType is Desc and smaller first
            // otherwise; equal areas compare as 0.
            @Override
            public int compare(Object o1, Object o2) {
                SpbaEntity s1 = (SpbaEntity) o1;
                SpbaEntity s2 = (SpbaEntity) o2;
                int ret = -1;
                if (mCurSortType == SortType.Desc) {
                    if (s1.approvalMj > s2.approvalMj) {
                        ret = -1;
                    } else if (s1.approvalMj < s2.approvalMj) {
                        ret = 1;
                    } else {
                        ret = 0;
                    }
                } else {
                    // 升序
                    if (s1.approvalMj > s2.approvalMj) {
                        ret = 1;
                    } else if (s1.approvalMj < s2.approvalMj) {
                        ret = -1;
                    } else {
                        ret = 0;
                    }
                }
                return ret;
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter spbaAnalyzeAdapter = new CloudServiceDetailSpbaAnalyzeAdapter(entity);
        lv_table_detail.setAdapter(spbaAnalyzeAdapter);
    }

    /**
     * Sorts the 自然保护地 rows by value in the current order, with the same rule as the 审批备案 table,
     * and installs a new adapter; no rows are added here.
     */
    private void refreshZrbhqTable(List<ZrbhqEntity> entity) {
        // 允许点击排序
        table_top_right.setClickable(true);
        Collections.sort(entity, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ZrbhqEntity s1 = (ZrbhqEntity) o1;
                ZrbhqEntity s2 = (ZrbhqEntity) o2;
                int ret = -1;
                if (mCurSortType == SortType.Desc) {
                    if (s1.value > s2.value) {
                        ret = -1;
                    } else if (s1.value < s2.value) {
                        ret = 1;
                    } else {
                        ret = 0;
                    }
                } else {
                    if (s1.value > s2.value) {
                        ret = 1;
                    } else if (s1.value < s2.value) {
                        ret = -1;
                    } else {
                        ret = 0;
                    }
                }
                return ret;
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter zrbhqAnalyzeAdapter = new CloudServiceDetailZrbhqAnalyzeAdapter(entity);
        lv_table_detail.setAdapter(zrbhqAnalyzeAdapter);
    }

    /**
     * Builds one tall PNG under SCREENSHOT_PATH, named after the current millisecond. From the top
     * it stacks the title bar, the mode tabs when visible, the item selector, and then one content
     * part. That part is the whole image list when it is shown, else a crop of the rendered map
     * when a visible segment control is at its live-map position, else the picture panel followed
     * by the table.
     */
    private void screenShotLong() {
        boolean isSuccess = true;
        File file = new File(SurveyApp.SCREENSHOT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        //设置图片名字
        String fileName = SurveyApp.SCREENSHOT_PATH + File.separator + System.currentTimeMillis() + ".png";
        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        if (modeView.getVisibility() == View.VISIBLE) {
            modeView.invalidate();
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,
                    ScreenShotUtil.getViewBitmap(modeView),
                    true);
        }
        secondAnalyzeView.invalidate();
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,
                ScreenShotUtil.getViewBitmap(secondAnalyzeView),
                true);
        // 图片列表
        if (imagesLayout.getVisibility() == View.VISIBLE) {
            imagesLayout.invalidate();
            Bitmap recyclerViewBitmap = ScreenShotUtil.getScrollViewBitmap(imagesLayout, mContext.getResources().getColor(R.color.system_bg));
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,
                    recyclerViewBitmap,
                    true);
        }
        // 地图截图
        else if((map_cloud_detail_aggr_segcontrol.getVisibility() == View.VISIBLE &&
                selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX)
                || (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE &&
                selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX)) {
            ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap canvas) {
                    super.onMapRendered(canvas);
                    // The map capture arrives through a listener. The rest of the work is posted
                    // to the UI thread, where it finishes the save and the toast, so this branch
                    // returns early instead of reaching the save code below.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isCaptureSuccess = true;
                            // The crop keeps the map band between the header strips and the table
                            // plus button, the same band zoomToBound fits. Example: strips of 50,
                            // 40 and 60 make 150; with screen 1920, status bar 60, table 600 and
                            // button 120, mapHeight is 1140, so 990 rows from y 150 are kept. The
                            // arithmetic only holds if those views have fixed pixel heights in
                            // their layout params.
                            int titleModeSecondAnalyzeHeight =
                                    titleView.getLayoutParams().height +
                                            modeView.getLayoutParams().height +
                                            secondAnalyzeView.getLayoutParams().height;
                            int mapHeight =
                                    DensityUtil.getScreenHeight(mContext) -
                                            DensityUtil.getStatusBarHeight(mContext) -
                                            tableView.getLayoutParams().height -
                                            btn_query.getLayoutParams().height;
                            int screenWidth = DensityUtil.getScreenWidth(mContext);
                            android.graphics.Bitmap androidBit = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(canvas);
                            android.graphics.Bitmap curBitmap = Bitmap.createBitmap(androidBit,
                                    0,
                                    titleModeSecondAnalyzeHeight,
                                    screenWidth,
                                    mapHeight - titleModeSecondAnalyzeHeight);
                            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,
                                    curBitmap,
                                    true);
                            tableView.invalidate();
                            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,
                                    ScreenShotUtil.getViewBitmap(tableView),
                                    true);
                            // The save counts as failed when there is no bitmap, when saveBitmap
                            // returns false, or when the file does not exist afterwards.
                            if (resultBitmap == null ||
                                    !(ScreenShotUtil.saveBitmap(resultBitmap, fileName) &&
                                            new File(fileName).exists())) {
                                isCaptureSuccess = false;
                            }
                            // The reference is dropped after saving so this object does not keep
                            // the large bitmap.
                            resultBitmap = null;
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }

                            if (isCaptureSuccess) {
                                //发送广播，通知图库更新
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(fileName)));
                                mContext.sendBroadcast(intent);
                                ToastUtil.showMsg(mContext, "截图成功，已储存到本地！");
                            } else {
                                ToastUtil.showMsg(mContext, "截图失败！");
                            }
                        }
                    });
                }
            }, false);
            return;
        } else {
            // Without an image list or a live map, the picture panel and then the table are
            // appended, in that order.
            map_cloud_detail_pic_content.invalidate();
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,
                    ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content),
                    true);
            tableView.invalidate();
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,
                    ScreenShotUtil.getViewBitmap(tableView),
                    true);
        }
        if (resultBitmap == null ||
                !(ScreenShotUtil.saveBitmap(resultBitmap, fileName) &&
                        new File(fileName).exists())) {
            isSuccess = false;
        }
        resultBitmap = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (isSuccess) {
            //发送广播，通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(fileName)));
            mContext.sendBroadcast(intent);
            ToastUtil.showMsg(mContext, "截图成功，已储存到本地！");
        } else {
            ToastUtil.showMsg(mContext, "截图失败！");
        }
    }

    /**
     * The frame background combines a top drawable and a body drawable at screen width and the
     * last measured frame height, so every change in height needs a new bitmap.
     */
    private void setPhotoFrame() {
        // 按屏幕宽度和当前相框高度生成相框背景
        int width = DensityUtil.getScreenWidth(mContext);
        int frameHeight = mPrePhotoFrameHeight;
        int bgResId = R.drawable.bg_album_left;
        int topBgResId = R.drawable.bg_album_left_top;
        Bitmap resultBitmap = BitmapUtils.combinateFrame(mContext,
                width,
                frameHeight,
                topBgResId,
                bgResId);
        photo_frame.setBackground(new BitmapDrawable(resultBitmap));
    }

    /**
     * Fits the camera, without animation, to the bounds of the given points padded by a tenth of
     * their size on every side. The target is the screen band between the header strips and the
     * table with its query button.
     */
    private void zoomToBound(ArrayList<GeoPoint> lstPoints) {
        MapBounds cloudBounds = MapUtil.getMapBounds(mProj, lstPoints);
        MapPos min = cloudBounds.getMin();
        MapPos max = cloudBounds.getMax();
        double dbWidth = max.getX() - min.getX();
        double dbHeight = max.getY() - min.getY();
        // Example: bounds of 1000 by 500 map units get 100 and 50 added on each side, which gives
        // 1200 by 600.
        double dbXDiff = dbWidth / 10;
        double dbYDiff = dbHeight / 10;
        MapPos newMin = new MapPos(min.getX() - dbXDiff, min.getY() - dbYDiff);
        MapPos newMax = new MapPos(max.getX() + dbXDiff, max.getY() + dbYDiff);
        MapBounds mapBounds = new MapBounds(newMin, newMax);

        // 地图可见区域：标题栏以下、表格以上
        ScreenPos screenMin = new ScreenPos(0,
                titleView.getLayoutParams().height +
                        modeView.getLayoutParams().height +
                        secondAnalyzeView.getLayoutParams().height);
        ScreenPos screenMax = new ScreenPos(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) -
                        DensityUtil.getStatusBarHeight(mContext) -
                        tableView.getLayoutParams().height -
                        btn_query.getLayoutParams().height);
        ScreenBounds screenBounds = new ScreenBounds(screenMin, screenMax);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    /**
     * Zooms to a fixed level around a point. It sets the zoom first, measures how many
     * microdegrees the visible band spans at that zoom, and builds a box of that size centered on
     * the point for zoomToBound.
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        // 以可见区域大小为范围，围绕中心点计算左上、右下两点后缩放
        int middleOffset = titleView.getLayoutParams().height +
                modeView.getLayoutParams().height +
                secondAnalyzeView.getLayoutParams().height;
        ScreenPos screenTL = new ScreenPos(0, middleOffset);
        ScreenPos screenBR = new ScreenPos(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) -
                        DensityUtil.getStatusBarHeight(mContext) -
                        tableView.getLayoutParams().height -
                        btn_query.getLayoutParams().height);
        // The band corners are read through screenToMap after the zoom call, so the measured span
        // is the one at the requested zoom.
        MapPos mapTL = ((MainActivity) mContext).getMapView().screenToMap(screenTL);
        MapPos mapBR = ((MainActivity) mContext).getMapView().screenToMap(screenBR);
        GeoPoint geoTL = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapTL));
        GeoPoint geoBR = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapBR));
        // Example: if the band spans 20000 microdegrees of latitude and 30000 of longitude, the
        // box reaches 10000 above and below the point and 15000 to its left and right; zoomToBound
        // then adds its tenth of padding.
        GeoPoint topPoint = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(geoBR.getLatitudeE6() - geoTL.getLatitudeE6()) / 2,
                geoPoint.getLongitudeE6() - Math.abs(geoBR.getLongitudeE6() - geoTL.getLongitudeE6()) / 2);
        GeoPoint bottomPoint = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(geoBR.getLatitudeE6() - geoTL.getLatitudeE6()) / 2,
                geoPoint.getLongitudeE6() + Math.abs(geoBR.getLongitudeE6() - geoTL.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(topPoint);
        geoPoints.add(bottomPoint);

        zoomToBound(geoPoints);
    }

    /**
     * Adds the layout to the container, inflating it first when needed; if it is already attached
     * it is only made visible. Either way the other map layers are switched off through
     * showMapLayers.
     */
    @Override//初始化UI
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudVipDetailLayout, params);
        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMapLayers(false, false, false, false,
                false, false, false, false, false, false);
    }

    /**
     * Destroys this screen, restores the default layers and hides the overlay before the base
     * class shows the previous stack entry. When no entries remain, the default layers are shown
     * again and the map manager's show state is set.
     */
    @Override//返回处理
    public void backBtnClick() {
        destroyLayout();

        //显示默认显示图层
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();

        //之后显示堆栈中的上一个图层
        super.backBtnClick();

        if (mUiMgr.getEntries().size() == 0) {
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }
    }

    /**
     * Removes and forgets the view so the next addLayout inflates it again. It also resets the
     * frame height and mNeedAdvJbntbh, empties the shared lists, and takes both vector layers off
     * the map.
     */
    @Override//销毁、置空变量
    public void destroyLayout() {
        if (cloudVipDetailLayout != null) {
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;
            mPrePhotoFrameHeight = 0;

            analyzeList.clear();
            analyzeRecyclerAdapter = null;
            imageAdapter = null;
            multiLandAdapter = null;

            mNeedAdvJbntbh = true;

            if (analyzeList != null) {
                analyzeList.clear();
            }
            if (imageList != null) {
                imageList.clear();
            }
            if (multiLandTypeDataList != null) {
                multiLandTypeDataList.clear();
            }
        }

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

    /**
     * Hides the view and removes both layers from the map while keeping them, then records the
     * camera focus and zoom for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (cloudVipDetailLayout != null) {
            cloudVipDetailLayout.setVisibility(View.GONE);
        }

        //隐藏图层维护
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * True only when the layout exists and is VISIBLE; the photo frame listener uses this check.
     */
    @Override
    protected boolean isVisible() {
        return cloudVipDetailLayout != null && cloudVipDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Loads a query into the screen. It sets the NO. header, draws and focuses the overlay, and
     * reads the sub-queries and their analysis items from the database. It sorts the items in
     * state 1 or 2 into the profession (mode 2), multi-temporal (mode 3) and aggregate (mode 4)
     * lists, shows a tab for each non-empty list, and opens the first visible tab.
     */
    public void setData(CloudService bcs, CloudMod cloudMod) {
        mBasicCloudService = bcs;
        mCloudMod = cloudMod;
        if (mBasicCloudService != null) {
            if (!TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText("NO." + mBasicCloudService.bh);
            } else {
                tv_cloud_num.setText("");
            }
            showOverlay();
        }

        // The sub-query list is reused or created empty before the read, and all three mode lists
        // are cleared, so a second setData replaces the previous query's items.
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<>();
        } else {
            mBasicCloudService.vipCloudServiceList.clear();
        }
        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();
        // 获取高级查询的子查询列表
        if (!CloudDbManager.getInstance(mContext).
                getVipCloudQuerysFromDb(mBasicCloudService.id,
                        mBasicCloudService.vipCloudServiceList,
                        mStrErr)) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            if (mBasicCloudService.vipCloudServiceList != null &&
                    mBasicCloudService.vipCloudServiceList.size() > 0) {
                for (int i = 0; i < mBasicCloudService.vipCloudServiceList.size(); i++) {
                    BaseCloudService baseCloudService = mBasicCloudService.vipCloudServiceList.get(i);
                    // A failed read for one sub-query is only logged, and the remaining
                    // sub-queries are still processed.
                    if (!CloudDbManager.getInstance(mContext).
                            getCloudAnalyzeStateFromDb(baseCloudService.id,
                                    baseCloudService.state,
                                    baseCloudService.analyzeType_choose,
                                    baseCloudService.analyseEntityList,
                                    mApp.getCloudNodeList(),
                                    mStrErr)) {
                        Log.e("haha", "setData: " + mStrErr);
                    } else {
                        if (baseCloudService.analyseEntityList != null &&
                                baseCloudService.analyseEntityList.size() > 0) {
                            for (CloudAnalyseEntity entity : baseCloudService.analyseEntityList) {
                                // 专项分析
                                if (entity.mode == 2) {
                                    if (entity.state == 1 || entity.state == 2) {
                                        professionAnalyzeEntityList.add(entity);
                                    }
                                }
                                // 多年目录
                                else if (entity.mode == 3) {
                                    if (entity.state == 1 || entity.state == 2) {
                                        // Entries with the same analyseName replace each other, so
                                        // the one seen last is kept, at the end of the list; two
                                        // entries named X_2019 leave only the later one.
                                        CloudAnalyseEntity addObj = null;
                                        for (CloudAnalyseEntity obj : multiTemporalAnalyzeEntityList) {
                                            if (obj.analyseName != null && entity.analyseName != null) {
                                                if (obj.analyseName.equals(entity.analyseName)) {
                                                    addObj = obj;
                                                }
                                            }
                                        }
                                        // 同名分析项只保留最新一项
                                        if (addObj != null) {
                                            multiTemporalAnalyzeEntityList.remove(addObj);
                                        }
                                        multiTemporalAnalyzeEntityList.add(entity);
                                    }
                                }
                                // 汇总统计
                                else if (entity.mode == 4) {
                                    if (entity.state == 1 || entity.state == 2) {
                                        // 判断权限
                                        if (mNeedAdvJbntbh) {
                                            // Aggregate items are kept unless mNeedAdvJbntbh is
                                            // false and their analyseName contains 基本农田保护.
                                            aggregateAnalyzeEntityList.add(entity);
                                        } else if (!entity.analyseName.contains("基本农田保护")) {
                                            aggregateAnalyzeEntityList.add(entity);
                                        }
                                    }
                                }
                            }
                            // 剔除已删除数据
                            if (multiTemporalAnalyzeEntityList != null) {
                                for (int i1 = multiTemporalAnalyzeEntityList.size() - 1; i1 >= 0; i1--) {
                                    if (multiTemporalAnalyzeEntityList.get(i1).state == 3) {
                                        multiTemporalAnalyzeEntityList.remove(i1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (professionAnalyzeEntityList.size() == 0) {
            modeProfessionView.setVisibility(View.GONE);
        } else {
            modeProfessionView.setVisibility(View.VISIBLE);
        }
        if (multiTemporalAnalyzeEntityList.size() == 0) {
            modeMultiTempotalView.setVisibility(View.GONE);
        } else {
            modeMultiTempotalView.setVisibility(View.VISIBLE);
            // 多年目录影像和多年现状分开
            multiTemporalRemoteAnalyseList.clear();
            multiTemporalLandAnalyseList.clear();
            // Multi-temporal entries are split by label into the 多年影像 and 多年现状 lists; an entry
            // with any other label goes into neither.
            for (int i = 0; i < multiTemporalAnalyzeEntityList.size(); i++) {
                CloudAnalyseEntity entity = multiTemporalAnalyzeEntityList.get(i);
                if (entity.showAnalyseName.equals("多年影像")) {
                    multiTemporalRemoteAnalyseList.add(entity);
                } else if (entity.showAnalyseName.equals("多年现状")) {
                    multiTemporalLandAnalyseList.add(entity);
                }
            }
        }
        if (aggregateAnalyzeEntityList.size() == 0) {
            modeAggregateView.setVisibility(View.GONE);
        } else {
            modeAggregateView.setVisibility(View.VISIBLE);
        }

        // The first visible tab is opened in the order profession, multi-temporal, aggregate; if
        // all three are hidden the selector stays empty.
        analyzeList.clear();
        if (modeProfessionView.getVisibility() == View.VISIBLE) {
            refreshProfessionDetail();
        } else if (modeMultiTempotalView.getVisibility() == View.VISIBLE) {
            refreshMultiTemporalDetail();
        } else if (modeAggregateView.getVisibility() == View.VISIBLE) {
            refreshAggregateDetail();
        }
    }

    /**
     * Runs the base showLayout and then addLayout, which inflates the view on first use; setData
     * can only run after this.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Used when returning from the back stack. It reattaches the view, adds back the layers that
     * hiddenLayout removed and, if a camera position was saved, restores its focus and zoom
     * without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        //显示图层
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Draws the query on the layers and moves the camera to it. Both data sources must exist, so
     * initLayer must have run first.
     */
    public void showOverlay() {
        addCloudOverlay();
        focusAndZoomToCloud();
    }
}
