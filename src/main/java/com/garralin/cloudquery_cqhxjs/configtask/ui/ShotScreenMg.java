/*
 * Shows a parcel outline framed on the map and saves a captured sketch image of it. The
 * parameterised showLayout stores the parcel data and header texts, prepares the save directory
 * and database manager, and turns the shape into points, converted to GCJ-02 when the app uses it.
 * It then fits the map to those points, which sets centerBounds, and builds a vector layer of
 * area, edge-length and vertex labels around that centre. Pressing the shot button captures the
 * map rendering, crops it to the on-screen frame, draws the texts onto it and writes a file. A
 * subscriber then records a type-6 Media row and closes the screen. destroyLayout removes the view
 * and layer and restores the compass and scale bar options.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A BaseLayout whose lifecycle runs through showLayout, addLayout, backBtnClick and destroyLayout;
 * the context passed in is cast to MainActivity throughout.
 */
public class ShotScreenMg extends BaseLayout {

    /**
     * Timeout in milliseconds (30 s) after a shot click; if the progress dialog is still open
     * then, it is dismissed, and a failure toast appears unless saveMedia has set isDrawSuccess.
     */
    private static final long MAX_TIME = 30000;

    private View backView;
    private View tipView;
    private View closeTip;
    private TextView shot;
    /**
     * Its x, y, width and height are used as the pixel crop rectangle over the captured map bitmap
     * in createLastBitmap.
     */
    private RelativeLayout shotBound;

    private TextView tv_title;
    private TextView tv_xzqmc;
    private TextView tv_bh;
    private TextView tv_qlr;
    private TextView tv_map;
    private TextView tv_dcr;
    private TextView tv_time;
    private TextView tv_tips;

    /**
     * When true, initLayer labels an area computed from the points instead of values parsed from
     * zdkzxx, and showLayout picks the matching tip string.
     */
    private boolean hasDjzl;
    private ConfigTaskInfo taskInfo;
    private String tubanId;
    private String shape;
    private double mLon;
    private double mLat;

    private ConfigTaskDataManager dataManager;
    private String saveDir;
    private String picName;
    private ProgressDialog progressDialog;
    /**
     * Written inside the capture callback and read by the subscriber that follows it; strErr is
     * cleared before each new error message and is also handed to insertMedia.
     */
    private boolean isSuccess;
    private StringBuffer strErr = new StringBuffer();
    private LocalVectorDataSource m_vdsLine = null;// 图层数据源
    private VectorLayer m_layerLine = null;
    private TextStyleBuilder textStyleBuilder;
    private Projection m_proj;
    private ArrayList<Text> m_texts = null;
    private LineStyle lineStyle;
    private MapView mMapView;
    /**
     * WGS84 centre of the parcel bounds, set by zoomToBound; initLayer places the area text here
     * and uses it as the reference point for label anchors.
     */
    private MapPos centerBounds;

    private ViewGroup shotScreenView;

    /**
     * Reset before each capture and set only in saveMedia, so the timeout can tell whether the
     * sketch was stored.
     */
    private boolean isDrawSuccess;
    /**
     * JSON text parsed into KZInfoBean in initLayer to supply the area and per-edge lengths.
     */
    private String zdkzxx;

    /**
     * Default texts drawn on the sketch; showLayout replaces xzqmc, bh, dcr, time and tip, while
     * title and mapType keep these values.
     */
    private String xzqmc = "宗地位置：";
    private String title = "调查草图";
    private String bh = "宗地代码:0000122";
    private String qlr = "权利人: 小龙女";
    private String tip = "此图根据登记资料基于在线影像实地勾绘形成";
    private String dcr = "调查人:杨过";
    private String time = "时间:";
    private String mapType = "国土调查云";
    /**
     * Eight-digit year-month-day pattern used for the time line set in showLayout.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

    /**
     * Reads the map view and base projection from MainActivity once, and builds a blue line style
     * 2 units wide.
     */
    public ShotScreenMg(Context cont, ViewGroup uiContainer, ManagerHub uiMgr) {
        super(cont, uiContainer, uiMgr);
        mMapView = ((MainActivity) mContext).getMapView();//必须是MainActivity
        m_proj = ((MainActivity) mContext).getBaseProjection2();
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);//单位dp
        lineStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xFF0000FF));//蓝色
        lineStyle = lineStyleBuilder.buildStyle();
    }

    // 绑定点击事件
    private void bindClick() {
        //返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        //关闭提示
        closeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.INVISIBLE);
            }
        });

        //截取
        shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is created once and reused on later clicks; it cannot be cancelled,
                // so the user waits for the save or the timeout.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mContext);
                }
                progressDialog.setTitle(mContext.getResources().getString(R.string.shot_screen_wait_tips));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // A fresh delayed check is posted on each click, so two quick clicks leave two
                // timers running, each of which only acts if the dialog is still showing.
                isDrawSuccess = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (!isDrawSuccess) {
                                ToastUtil.showMsgInCenterLong(mContext, "绘制草图失败");
                            }
                        }
                    }
                }, MAX_TIME);

                MapView mapView = mMapView;
                // The listener receives the rendered frame as an SDK bitmap; all file work happens
                // inside this callback.
                mapView.getMapRenderer().captureRendering(
                        new RendererCaptureListener() {

                            @Override
                            public void onMapRendered(Bitmap bmp) {
                                File file = null;
                                try {
                                    super.onMapRendered(bmp);
                                    // Converts to an Android bitmap, then crops and annotates it;
                                    // an out-of-range crop rectangle throws and is reported
                                    // through the catch below.
                                    android.graphics.Bitmap bitmap = BitmapUtils.createAndroidBitmapFromBitmap(bmp);
                                    android.graphics.Bitmap bitmap1 = createLastBitmap(bitmap);
                                    // The name joins the parcel id and the current milliseconds,
                                    // e.g. id "T1" gives "T1_<millis>.jpg", so each capture gets a
                                    // new file.
                                    picName = tubanId + "_" + System.currentTimeMillis() + ".jpg";
                                    File dir = new File(saveDir);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    file = new File(saveDir + File.separator + picName);
                                    // A file of the same name is removed first so the stream
                                    // writes a fresh file.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream stream = new FileOutputStream(file);
                                    // The finally closes the stream even when compress or flush
                                    // throws; the exception still reaches the outer catch.
                                    try {
                                        bitmap1.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
                                        stream.flush();
                                    } finally {
                                        stream.close();
                                    }
                                    // The annotated copy is recycled once written; only the path
                                    // is needed afterwards.
                                    if (!bitmap1.isRecycled()) {
                                        bitmap1.recycle();
                                    }
                                    isSuccess = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isSuccess = false;
                                    strErr.setLength(0);
                                    strErr.append(e.getMessage());
                                }
                                // The path is non-empty once the File object exists, even if
                                // writing then failed; it is passed through
                                // RxJavaUtil.transformerToMain to the subscriber that handles the
                                // dialog and toasts.
                                Observable.just(file != null ? file.getAbsolutePath() : "")
                                        .compose(RxJavaUtil.transformerToMain())
                                        .subscribe(new Consumer<String>() {
                                            @Override
                                            public void accept(String data) {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                // Nothing is saved or shown if the screen was hidden
                                                // or destroyed meanwhile; a written file then stays
                                                // on disk with no Media row.
                                                if (isVisible()) {
                                                    // Checked in order: success with a path saves the
                                                    // media, a failure shows the stored message,
                                                    // otherwise the empty-path message is shown.
                                                    if (isSuccess && !TextUtils.isEmpty(data)) {
                                                        saveMedia();
                                                    } else if (!isSuccess) {
                                                        ToastUtil.showMsgInCenterLong(mContext, "生成草图失败：" + strErr.toString());
                                                    } else if (TextUtils.isEmpty(data)) {
                                                        ToastUtil.showMsgInCenterLong(mContext, "文件路径为空");
                                                    }
                                                }
                                            }
                                        });
                            }
                        }, true);
            }
        });
    }

    // 绘制结果
    private android.graphics.Bitmap createLastBitmap(android.graphics.Bitmap bitmap1) {
        int width = shotBound.getWidth();
        int height = shotBound.getHeight();
        int x = (int) shotBound.getX();
        int y = (int) shotBound.getY();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(bitmap1, x, y, width, height);
        android.graphics.Bitmap tmpBmp = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(tmpBmp);
        Paint paint = new Paint();
        paint.setColor(mContext.getResources().getColor(R.color.white));
        paint.setTextSize(DensityUtil.dip2px(mContext, 20));
        float titleWidth = paint.measureText(title);
        canvas.drawText(title, (canvas.getWidth() - titleWidth) / 2, DensityUtil.dip2px(mContext, 25), paint);

        // 绘制坐落
        paint.setTextSize(DensityUtil.dip2px(mContext, 14));
        canvas.drawText(xzqmc, 20, DensityUtil.dip2px(mContext, 50), paint);

        // 绘制编码
        canvas.drawText(bh, 20, DensityUtil.dip2px(mContext, 70), paint);
        paint.setColor(mContext.getResources().getColor(R.color.white));

        // 绘制提示
        paint.setTextSize(DensityUtil.dip2px(mContext, 14));
        float tipWidth = paint.measureText(tip);
        canvas.drawText(tip, (canvas.getWidth() - tipWidth) / 2, height - 80, paint);

        //绘制时间
        paint.setColor(mContext.getResources().getColor(R.color.white));
        paint.setTextSize(DensityUtil.dip2px(mContext, 12));
        float timeWidth = paint.measureText(time);
        canvas.drawText(time, width - 20 - timeWidth, height - 30, paint);

        // 绘制调查人
        canvas.drawText(dcr, 20, height - 30, paint);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return tmpBmp;
    }

    /**
     * Builds a green edge-length label at the midpoint of two WGS84 points, e.g. (100,30) and
     * (102,32) give (101,31); length arrives already formatted and gets the metre suffix. The
     * first buildStyle result is discarded, and the anchor is set from the midpoint's position
     * relative to centerBounds before the style used for the Text is built.
     */
    private com.garralin.mobile.vectorelements.Text getInfoBeanText(MapPos pos1, MapPos pos2, MapPos centerBounds, String length) {
        TextStyleBuilder infoBeanStyleBuilder = new TextStyleBuilder();
        infoBeanStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));//单位dp
        infoBeanStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, (float) 0.01));//单位dp
        infoBeanStyleBuilder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));//边缘线的颜色
        infoBeanStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));//字体颜色
        infoBeanStyleBuilder.setHideIfOverlapped(false);//允许覆盖
        infoBeanStyleBuilder.buildStyle();

        MapPos pos3 = new MapPos((pos1.getX() + pos2.getX()) / 2, (pos1.getY() + pos2.getY()) / 2);

        setAnchor(pos3, centerBounds, infoBeanStyleBuilder);
        com.garralin.mobile.vectorelements.Text txt0 = new com.garralin.mobile.vectorelements.Text(
                m_proj.fromWgs84(pos3),
                infoBeanStyleBuilder.buildStyle(),
                length + "米");
        return txt0;
    }

    /**
     * Uses the shared textStyleBuilder, so the anchor set here stays on it for later labels; index
     * 0 yields "T1".
     */
    private com.garralin.mobile.vectorelements.Text getPointText(MapPos pos, MapPos centerBounds, int index) {
        setAnchor(pos, centerBounds, textStyleBuilder);
        com.garralin.mobile.vectorelements.Text txt = new com.garralin.mobile.vectorelements.Text(
                m_proj.fromWgs84(pos),
                textStyleBuilder.buildStyle(),
                "T" + (index + 1));
        return txt;
    }

    /**
     * Labels the midpoint with the geodesic distance between two WGS84 points, one decimal: 850.26
     * gives "850.3米", while values over 1000 switch to kilometres, so 1523.4 gives "1.5千米".
     */
    private com.garralin.mobile.vectorelements.Text getText(MapPos pos1, MapPos pos2) {
        TextStyleBuilder labelStyleBuilder = new TextStyleBuilder();
        labelStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));//单位dp
        labelStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, (float) 0.01));//单位dp
        labelStyleBuilder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));//边缘线的颜色
        labelStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));//字体颜色
        labelStyleBuilder.setHideIfOverlapped(false);//允许覆盖
        labelStyleBuilder.buildStyle();

        DecimalFormat df = new DecimalFormat("##0.0");
        float m_TouchStart2End = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2));
        String length = "";
        if (m_TouchStart2End > 1000) {
            m_TouchStart2End = m_TouchStart2End / 1000;
            length = df.format(m_TouchStart2End) + "千米";
        } else {
            length = df.format(m_TouchStart2End) + "米";
        }

        MapPos pos = new MapPos((pos1.getX() + pos2.getX()) / 2, (pos1.getY() + pos2.getY()) / 2);
        com.garralin.mobile.vectorelements.Text txt0 = new com.garralin.mobile.vectorelements.Text(
                m_proj.fromWgs84(pos),
                labelStyleBuilder.buildStyle(),
                length);
        return txt0;
    }

    //初始化
    private void initLayer(List<GeoPoint> listGpts) {
        m_texts = new ArrayList<>();
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerLine = new VectorLayer(m_vdsLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);


        // Moves the scale bar and turns on the compass while this screen is open; destroyLayout
        // turns the compass off and resets the scale bar padding.
        mMapView.getOptions().setScaleBarAlignment(-1, -1);
        mMapView.getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 25), DensityUtil.dip2px(mContext, 110)));
        mMapView.getOptions().setCompassEnble(true);
        mMapView.getOptions().setCompassAlignment(1, 1);
        mMapView.getOptions().setCompassPadding(new ScreenPos(20, 130));

        textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 5));//单位dp
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, (float) 0.01));//单位dp
        textStyleBuilder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFFFFFFFF));//边缘线的颜色
        textStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xFFFFFFFF));//字体颜色
        textStyleBuilder.setHideIfOverlapped(false);//允许覆盖
        // The built style is discarded; the builder itself is kept in a field and reused by
        // getPointText and the area label.
        textStyleBuilder.buildStyle();

        //绘制面积和边长
        DecimalFormat df = new DecimalFormat("##0.00");
        KZInfoBean bean = null;
        // A parse failure only prints the trace and leaves bean null, which sends the code to the
        // computed-area branch.
        if (!TextUtils.isEmpty(zdkzxx)) {
            try {
                bean = JSON.parseObject(zdkzxx, KZInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Parsed values are used only without registration data and when there is one edge entry
        // per consecutive point pair, e.g. 5 points need 4 entries. Otherwise the area is computed
        // from the points, and only when there are at least 2 of them.
        if (hasDjzl || listGpts == null || listGpts.size() <= 0 || bean == null || bean.getBeen() == null || bean.getBeen().size() != listGpts.size() - 1) {
            if (listGpts != null && listGpts.size() >= 2) {
                textStyleBuilder.setAnchorPoint(0, 0);
                com.garralin.mobile.vectorelements.Text txt = new Text(
                        m_proj.fromWgs84(centerBounds),
                        textStyleBuilder.buildStyle(),
                        df.format(Spatialcalculate.toArea(listGpts)) + "平方米");
                m_vdsLine.add(txt);


            }
        } else {
            // The area string in the bean is converted with StringUtil.getDouble using 0 as the
            // default; the label sits at the parcel centre with anchor (0,0).
            textStyleBuilder.setAnchorPoint(0, 0);
            com.garralin.mobile.vectorelements.Text txt = new Text(
                    m_proj.fromWgs84(centerBounds),
                    textStyleBuilder.buildStyle(),
                    df.format(StringUtil.getDouble(bean.getMj(), 0)) + "平方米");
            m_vdsLine.add(txt);

            for (int i = 0; i < listGpts.size() - 1; i++) {

                // The sizes were checked above, so this holds for every i and each consecutive
                // pair gets its parsed length.
                if (i < bean.getBeen().size()) {
                    GeoPoint geoPoint = listGpts.get(i);
                    GeoPoint geoPoint1 = listGpts.get(i + 1);
                    com.garralin.mobile.vectorelements.Text txt0 = getInfoBeanText(PubDef.GeoPointToMapPos84(geoPoint),
                            PubDef.GeoPointToMapPos84(geoPoint1), centerBounds, df.format(bean.getBeen().get(i).getLength()));
                    m_vdsLine.add(txt0);
                }
            }

        }

        // 绘制点标号
        if (listGpts != null && listGpts.size() > 2) {

            for (int i = 0; i < listGpts.size() - 1; i++) {
                GeoPoint geoPoint = listGpts.get(i);
                com.garralin.mobile.vectorelements.Text txt0 = getPointText(PubDef.GeoPointToMapPos84(geoPoint), centerBounds, i);
                m_vdsLine.add(txt0);
            }
        }
    }

    /**
     * Inflates the layout and finds its views; it runs again after destroyLayout, because that
     * nulls shotScreenView.
     */
    private void initUI() {
        shotScreenView = (ViewGroup) mInflater.inflate(R.layout.shot_screen_layout, null);
        backView = shotScreenView.findViewById(R.id.back);
        tipView = shotScreenView.findViewById(R.id.tip);
        closeTip = shotScreenView.findViewById(R.id.tip_close_iv);
        shot = (TextView) shotScreenView.findViewById(R.id.shot);
        shotBound = (RelativeLayout) shotScreenView.findViewById(R.id.shot_bound);
        tv_title = (TextView) shotScreenView.findViewById(R.id.tv_title);
        tv_xzqmc = (TextView) shotScreenView.findViewById(R.id.tv_xzqmc);
        tv_bh = (TextView) shotScreenView.findViewById(R.id.tv_bh);
        tv_qlr = (TextView) shotScreenView.findViewById(R.id.tv_qlr);
        tv_map = (TextView) shotScreenView.findViewById(R.id.tv_map);
        tv_dcr = (TextView) shotScreenView.findViewById(R.id.tv_dcr);
        tv_time = (TextView) shotScreenView.findViewById(R.id.tv_time);
        tv_tips = (TextView) shotScreenView.findViewById(R.id.tv_tips);
        bindClick();
    }

    private void saveMedia() {
        // Deletes earlier type-6 rows for this parcel id first, so the database keeps one sketch
        // record per parcel.
        String[] whereArgs = {tubanId, String.valueOf(6)};
        dataManager.deleteMedia("f_galleryid=? and f_type = ?", whereArgs);
        Media media = new Media();
        media.setId(UUID.randomUUID().toString());
        media.setGalleryOrDailyTaskId(tubanId);
        media.setLocalPath(saveDir + File.separator + picName);
        media.setTime(String.valueOf(System.currentTimeMillis()));
        media.setType(6);
        // The server path is media/user/parcel/time/type/id.jpg, built from the values just set on
        // the media.
        media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(),
                tubanId, media.getTime(), media.getType(), media.getId(), "jpg"));
        dataManager.insertMedia(media, strErr);
        ToastUtil.showMsgInCenterLong(mContext, "保存成功!");
        isDrawSuccess = true;
        // Refreshes the parcel detail screen only if it is still in the stack, so it can show the
        // new sketch.
        if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {
            mUiMgr.getConfigTaskTubanDetail().refreshDrawView();
            mUiMgr.getConfigTaskTubanDetail().showDrawPopupView();
            mUiMgr.getConfigTaskTubanDetail().setDrawChange(true);
        }
        // Closes this screen, which also removes the sketch layer from the map.
        backBtnClick();
    }

    /**
     * Sets each anchor axis to -1 when the reference point is lower on that axis than the label
     * point, otherwise 1. For example, reference (100,30) and label (101,31) give (-1,-1). A null
     * reference leaves the builder's anchor unchanged.
     */
    private void setAnchor(MapPos mark, MapPos pos, TextStyleBuilder styleBuilder) {
        if (pos != null) {
            int justify1 = 1;
            int justify2 = 1;
            if(pos.getX() < mark.getX()){
                justify1 = -1;
            }
            if(pos.getY() < mark.getY()){
                justify2 = -1;
            }
            styleBuilder.setAnchorPoint(justify1, justify2);
        }
    }

    /**
     * Fits the points between a top edge at status bar height plus 116 dp and a bottom edge 80 dp
     * above the screen bottom, then stores the bounds centre in WGS84 for the labels.
     */
    private void zoomToBound(ArrayList<GeoPoint> listGpts) {
        MapBounds bound = MapUtil.getMapBounds(m_proj, listGpts);
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.dip2px(mContext, 116));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 80));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bound, screenBounds, false, 0.5f);
        centerBounds = m_proj.toWgs84(bound.getCenter());

    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, shotScreenView)) {
            if (shotScreenView == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(shotScreenView, params);
        } else  {
            shotScreenView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        if (shotScreenView != null) {
            mUiContainer.removeView(shotScreenView);
            shotScreenView = null;
        }
        if (m_texts != null) {
            m_texts.clear();
            m_texts = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        mMapView.getOptions().setCompassEnble(false);
        mMapView.getOptions().setScaleBarAlignment(-1, -1);
        mMapView.getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void hiddenLayout() {
        if (shotScreenView != null) {
            shotScreenView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return shotScreenView != null && shotScreenView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * showLayout runs first because it inflates the views that the setText calls below need.
     * taskInfo must not be null, since its table name builds the database path, e.g.
     * CONFIG_TASK_PATH/<table>.db.
     */
    public void showLayout(ConfigTaskInfo taskInfo, String tubanId, String shape, double mLon,
                           double mLat, boolean hasDjzl, String xzqmc, String bh, String dcr, String zdkzxx) {
        showLayout();
        this.taskInfo = taskInfo;
        this.tubanId = tubanId;
        this.shape = shape;
        this.mLon = mLon;
        this.mLat = mLat;
        this.hasDjzl = hasDjzl;
        this.xzqmc = "宗地位置：" + StringUtil.getString(xzqmc, "null", "");
        this.bh = "宗地代码：" + StringUtil.getString(bh, "null", "");
        this.dcr = "调查人：" + StringUtil.getString(dcr, "null", "");
        this.time = "时间：  " + format.format(new Date(System.currentTimeMillis()));
        if (this.hasDjzl) {
            this.tip = mContext.getResources().getString(R.string.tips_screen_shot_djzl_has);
        } else {
            this.tip = mContext.getResources().getString(R.string.tips_screen_shot_djzl_no);
        }
        this.zdkzxx = zdkzxx;

        tv_title.setText(title);
        tv_xzqmc.setText(this.xzqmc);
        tv_bh.setText(this.bh);
        tv_map.setText(mapType);
        tv_dcr.setText(this.dcr);
        tv_time.setText(this.time);
        tv_tips.setText(this.tip);

        // Media files for one parcel go under CONFIG_TASK_PATH/media/<parcel id>, which the
        // capture callback creates if missing.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tubanId;
        dataManager = new ConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename);
        ArrayList<GeoPoint> listGpts = MapUtil.getGeoPointList(shape);
        // A shape that yields no list becomes an empty list, so the code below runs without null
        // checks.
        if (listGpts == null) {
            listGpts = new ArrayList<GeoPoint>();
        }

        ArrayList<GeoPoint> geoPoints;// 定位的点
        // 如果是使用gcj02坐标系的话
        if (mApp.is_gcj02) {
            geoPoints = new ArrayList<>();
            for (GeoPoint gp : listGpts) {
                //原始点 转火星点
                GeoPoint point = GCJ02Util.gps84ToGcj02Geo(gp);
                geoPoints.add(point);
            }
        } else {
            geoPoints = listGpts;
        }
        // Without points the map only centres on the given longitude and latitude, so centerBounds
        // is not updated by this call.
        if (CollectionUtil.isNotEmpty(geoPoints)) {
            zoomToBound(geoPoints);
        } else {
            MapPos mapPos = new MapPos(this.mLon, this.mLat);
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(mapPos);
            }
            ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(mapPos), 0.5f);
        }

        // Runs after zoomToBound so the labels use the centre of the current parcel.
        initLayer(geoPoints);
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
