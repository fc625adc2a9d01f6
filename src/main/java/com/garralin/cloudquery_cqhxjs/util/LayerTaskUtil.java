/*
 * Draws task plots on the map and keeps the caller's list of task layers in step with the active
 * tasks. transform is the entry point: it drops layers whose task name is no longer active and
 * builds new ones. Plots come either from galleries, for task types other than 2, or from the rows
 * of a configured task table. Each plot becomes a polygon, a label text and a short marker line,
 * placed in three data sources owned by its TaskLayerBean. Geometry arrives as WKT, is read
 * through JTS and projected onto the map, with a GCJ-02 shift when the app's is_gcj02 flag asks
 * for it. Each polygon carries a JSON TaskLayerJsonBean that the click listeners parse into the
 * caller's clickedBeans list before calling onTbClickListener on the main thread.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.entity.TaskLayerBean;
import com.garralin.cloudquery_cqhxjs.entity.TaskLayerConfig;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayerTaskUtil {
    /**
     * volatile, so a thread that sees a non-null instance outside the lock also sees its fields
     * fully set by the constructor.
     */
    private static volatile LayerTaskUtil instance;
    /**
     * Read on every draw for its is_gcj02 flag, so a change to that flag affects only overlays
     * built after it.
     */
    private SurveyApp mApp;
    /**
     * The context passed on creation; it is used for toasts, the DAO lookups and dp-to-px sizing.
     * A later call with the same mapView keeps this context, even if it brings another one.
     */
    private Context mContext;

    /**
     * Written as prjId into the click metadata of config-task polygons, in place of a real project
     * id, so click consumers can tell those plots from gallery plots.
     */
    public static final String CONFIG_TASK_PRJID = "config_task";

    /**
     * This is a single instance for the app, made again when a call brings another mapView (a
     * later MainActivity's map), so task layers draw on the map that is shown.
     */
    public static LayerTaskUtil getInstance(Context context, MapView mapView) {
        // The outer test avoids taking the lock when the cached instance already wraps this map.
        // The inner test runs again under the lock, so two threads arriving with the same new map
        // create only one instance. Any caller still holding the old instance keeps drawing on the
        // old map.
        if (null == instance || instance.mapView != mapView) {
            synchronized (LayerTaskUtil.class) {
                if (null == instance || instance.mapView != mapView) {
                    instance = new LayerTaskUtil(context, mapView);
                }
            }
        }
        return instance;
    }

    private MapView mapView;

    /**
     * Private, so instances only come from getInstance.
     */
    private LayerTaskUtil(Context context, MapView mapView) {
        this.mContext = context;
        this.mapView = mapView;
        // The application object must be a SurveyApp, or this cast throws and no instance is
        // created.
        this.mApp = (SurveyApp) context.getApplicationContext();
    }

    /**
     * 根据图斑配置设置填充色颜色
     */
    private int getFillColorByConfigColor(int configColor, int xsxg) {
        // Result depends on xsxg first, then on configColor. Example: configColor 1002 gives
        // 0xc8fb7512 under xsxg 1003, 0x00fb7512 under 1002, and 0xfffb7512 under 1001. The 1002
        // and 1003 tables share their low three bytes with the line colours and differ only in the
        // top byte.
        if (xsxg == 1003) {
            if (configColor == 1001) {
                return 0xc8429afe;
            } else if (configColor == 1002) {
                return 0xc8fb7512;
            } else if (configColor == 1003) {
                return 0xc80ccae7;
            } else if (configColor == 1004) {
                return 0xc8d960f3;
            } else if (configColor == 1005) {
                return 0xc8fff100;
            }
        } else if (xsxg == 1002) {
            if (configColor == 1001) {
                return 0x00429afe;
            } else if (configColor == 1002) {
                return 0x00fb7512;
            } else if (configColor == 1003) {
                return 0x000ccae7;
            } else if (configColor == 1004) {
                return 0x00d960f3;
            } else if (configColor == 1005) {
                return 0x00fff100;
            }
        } else if (xsxg == 1001) {//线
            return getLineColorByConfigColor(configColor);
        }
        // Reached for an xsxg other than the three handled, or for a configColor outside
        // 1001..1005 under xsxg 1002 or 1003.
        return 0x00ff0000;
    }

    /**
     * 根据图斑配置设置线颜色
     */
    private int getLineColorByConfigColor(int configColor) {
        // Every colour here has top byte 0xff; the low three bytes match the fill tables in
        // getFillColorByConfigColor.
        if (configColor == 1001) {
            return 0xff429afe;
        } else if (configColor == 1002) {
            return 0xfffb7512;
        } else if (configColor == 1003) {
            return 0xff0ccae7;
        } else if (configColor == 1004) {
            return 0xffd960f3;
        } else if (configColor == 1005) {
            return 0xfffff100;
        }

        return 0xffff0000;//默认为红
    }

    /**
     * 根据图层的tb对象生成 多边形
     */
    private void addPolygonByGallery(TaskLayerConfig taskLayerConfig, TaskPrj prj, Gallery gallery, LocalVectorDataSource dataSource) {
        // A null gallery adds nothing and shows no message.
        if (null != gallery) {
            //根据tb生成geometry
            //图斑填充颜色
            int tbColor = 0x00ff0000;
            // With no config the fill stays 0x00ff0000, the same value getFillColorByConfigColor
            // returns for unmatched codes.
            if (null != taskLayerConfig) {
                tbColor = getFillColorByConfigColor(taskLayerConfig.getColor(), taskLayerConfig.getXsxg());
            }
            String shape = null;
            boolean isGcj82 = false;
            // Picks one WKT. With is_gcj02 set, the order is shapeG, then shape1, then shape;
            // otherwise it is shape1, then shape. A string counts only if it is neither null nor
            // empty. isGcj82 records whether shapeG won, because that shape is projected without a
            // further GCJ-02 shift below.
            if (mApp.is_gcj02) {//国测局标准
                //优先判断 是否是高德的数据
                if (null != gallery.getShapeG() && !gallery.getShapeG().equals("")) {
                    shape = gallery.getShapeG();
                    isGcj82 = true;//高德的
                } else if (null != gallery.getShape1() && !gallery.getShape1().equals("")) {
                    shape = gallery.getShape1();
                } else {
                    shape = gallery.getShape();
                }
            } else {
                if (null != gallery.getShape1() && !gallery.getShape1().equals("")) {
                    shape = gallery.getShape1();
                } else {
                    shape = gallery.getShape();
                }
            }
            // An empty or null final shape adds no polygon and shows no toast.
            if (shape != null && !shape.equals("")) {
                // The WKT is turned into WKB and parsed by JTS. A parse failure shows the
                // exception text in a toast and returns before anything is added to dataSource.
                byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
                WKBReader reader = new WKBReader();
                Geometry geom = null;
                try {
                    geom = reader.read(wkb);
                } catch (Exception ex) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                    return;
                }
                // Three cases. With GCJ-02 on, shapeG data is drawn as is and other data is
                // converted through getGcj02PolygonListFromGeom. With GCJ-02 off, data is always
                // drawn as is. The outline colour is 0xffff0000 in every case; only the fill
                // follows the config.
                List<Polygon> polygons = null;
                if (mApp.is_gcj02) {
                    if (isGcj82) {//是高德数据 不转
                        polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, tbColor, 0xffff0000);
                    } else {//不是高德的数据转成高德的数据
                        polygons = MapUtil.getGcj02PolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, tbColor, 0xffff0000);
                    }
                } else {
                    polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, tbColor, 0xffff0000);
                }
                // One geometry can yield several polygons; each is added on its own and gets its
                // own copy of the same metadata.
                if (null != polygons && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        dataSource.add(polygon);
                        // Metadata that ties the polygon back to its plot. bizId and prjId stay
                        // null when prj is null, while galleryId is always set. The click
                        // listeners in transform read this under the same key string, so the key
                        // must stay identical in both places.
                        TaskLayerJsonBean jsonBean = new TaskLayerJsonBean();
                        if (null != prj) {
                            jsonBean.setBizId(prj.getBizId());
                            jsonBean.setPrjId(prj.getId());
                        }
                        jsonBean.setGalleryId(gallery.getId());
                        String gralleyJsonStr = JSONObject.toJSONString(jsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY", new Variant(gralleyJsonStr));
                    }
                }
            }
        }
    }

    /**
     * 根据图斑字段生成多边形
     */
    private void addPolygonByGallery(TaskPrj prj, Gallery gallery, LocalVectorDataSource dataSource) {
        // Gallery variant with no config: no GCJ-02 handling, shape1 preferred over shape, fill
        // 0x00ff0000 and outline 0xffff0000.
        if (null != gallery) {
            // The two branches differ only in which WKT they parse. A parse failure toasts and
            // returns; if both shapes are empty, nothing is added.
            if (null != gallery.getShape1() && !gallery.getShape1().equals("")) {
                byte[] wkb = GeometryUtil.getWkbFromWkt(gallery.getShape1());
                WKBReader reader = new WKBReader();
                Geometry geom = null;
                try {
                    geom = reader.read(wkb);
                } catch (Exception ex) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                    return;
                }
                List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, 0x00ff0000, 0xffff0000);
                if (null != polygons && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        dataSource.add(polygon);
                        // Same metadata layout as the configured variant, so the click listeners
                        // can parse polygons from either method.
                        TaskLayerJsonBean jsonBean = new TaskLayerJsonBean();
                        if (null != prj) {
                            jsonBean.setBizId(prj.getBizId());
                            jsonBean.setPrjId(prj.getId());
                        }
                        jsonBean.setGalleryId(gallery.getId());
                        String gralleyJsonStr = JSONObject.toJSONString(jsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY", new Variant(gralleyJsonStr));
                    }
                }
            } else if (null != gallery.getShape() && !gallery.getShape().equals("")) {
                byte[] wkb = GeometryUtil.getWkbFromWkt(gallery.getShape());
                WKBReader reader = new WKBReader();
                Geometry geom = null;
                try {
                    geom = reader.read(wkb);
                } catch (Exception ex) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                    return;
                }
                List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, 0x00ff0000, 0xffff0000);
                if (null != polygons && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        dataSource.add(polygon);
                        TaskLayerJsonBean jsonBean = new TaskLayerJsonBean();
                        if (null != prj) {
                            jsonBean.setBizId(prj.getBizId());
                            jsonBean.setPrjId(prj.getId());
                        }
                        jsonBean.setGalleryId(gallery.getId());
                        String gralleyJsonStr = JSONObject.toJSONString(jsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY", new Variant(gralleyJsonStr));
                    }
                }
            }
        }
    }

    /**
     * 添加图斑位置的横线标志
     */
    private void addLineOverlay(GeoPoint GeoPoint, LocalVectorDataSource dataSource) {
        //线位置 横向的线
        ArrayList<GeoPoint> pts = new ArrayList<>();
        // The line runs from the given point to a point 400 longitude E6 units east, at the same
        // latitude. No GCJ-02 shift is applied here, unlike the configured overload.
        GeoPoint front = GeoPoint;
        pts.add(front);
        GeoPoint back = new GeoPoint(front.getLatitudeE6(), front.getLongitudeE6() + 400);
        pts.add(back);
        MapPosVector posVector = new MapPosVector();
        for (int i = 0; i < pts.size(); i++) {
            // Each point is turned into a WGS84 MapPos and then projected into the map's base
            // projection. The order of pts sets the line's direction.
            MapPos mapPos = mapView.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos84(pts.get(i)));
            posVector.add(mapPos);
        }

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(6f);
        lineStyleBuilder.setColor(new Color(0xffff0000));

        // The width of 6 and the colour 0xffff0000 are fixed; this overload has no config to vary
        // them.
        Line line = new Line(posVector, lineStyleBuilder.buildStyle());
        line.autoNotifyElementChanged(false);
        dataSource.add(line);
    }

    /**
     * 根据配置设置线颜色
     */
    private void addLineOverlay(TaskLayerConfig taskLayerConfig, GeoPoint GeoPoint, LocalVectorDataSource dataSource) {
        //图斑 设置线颜色
        int lineColor = 0xffff0000;
        // The line colour comes from getLineColorByConfigColor, so a config colour outside
        // 1001..1005 still gives 0xffff0000.
        if (null != taskLayerConfig) {
            lineColor = getLineColorByConfigColor(taskLayerConfig.getColor());
        }
        //线位置 横向的线
        GeoPoint tmp = GeoPoint;
        // The point is shifted to GCJ-02 before the east offset is added, so the marker sits
        // beside polygons that were also converted.
        if (mApp.is_gcj02) {
            tmp = GCJ02Util.gps84ToGcj02Geo(tmp);
        }
        ArrayList<GeoPoint> pts = new ArrayList<>();
        GeoPoint front = tmp;
        pts.add(front);
        // Same offset as the other overload: 400 longitude E6 units east of the shifted point.
        GeoPoint back = new GeoPoint(front.getLatitudeE6(), front.getLongitudeE6() + 400);
        pts.add(back);

        MapPosVector posVector = new MapPosVector();
        for (int i = 0; i < pts.size(); i++) {
            MapPos mapPos = mapView.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos84(pts.get(i)));
            posVector.add(mapPos);
        }

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(6f);
        lineStyleBuilder.setColor(new Color(lineColor));

        Line line = new Line(posVector, lineStyleBuilder.buildStyle());
        line.autoNotifyElementChanged(false);
        dataSource.add(line);
    }

    /**
     * 根据图层的tb对象生成 标注
     */
    private void addTextOverlay(TaskPrj prj, Gallery gallery, LocalVectorDataSource dataSource) {
        // Both label methods below use the same cyan fill and stroke, 0xff01fdfd.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
        textStyleBuilder.setColor(new Color(0xff01fdfd));
        // When MainActivity.activeCount exceeds 350, the font drops from 10 dp to 6 dp and the
        // stroke from 0.6 dp to 0.2 dp, both converted to pixels for this context. At exactly 350
        // the larger sizes are kept.
        if (MainActivity.activeCount > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }
        // Reads gallery.getTaskCenterPoint(), so the center must be set beforehand, or the
        // conversion receives no point. The placeholder text "hh_yk" is replaced by setText before
        // the element is added.
        Text text = new Text(mapView.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos84(gallery.getTaskCenterPoint())), textStyleBuilder.buildStyle(), "hh_yk");
        text.autoNotifyElementChanged(false);
        String txtStr = null;
        // Label source by bizId. "5" casts prj to TaskXfjbPrj and uses its code. "6" casts to
        // TaskDczfPrj and uses the project name, or the address if the name is empty. Any other
        // bizId uses prjNum. With no prj or no bizId, the gallery's tbbh is used. The casts
        // require the prj object to match its bizId, or they throw ClassCastException.
        if (null != prj && null != prj.getBizId()) {
            if ("5".equals(prj.getBizId())) {
                txtStr = ((TaskXfjbPrj) prj).getCode();
            } else if ("6".equals(prj.getBizId())) {
                TaskDczfPrj dczfPrj = (TaskDczfPrj) prj;
                if (!TextUtils.isEmpty(dczfPrj.getPrjName())) {
                    txtStr = StringUtil.getString(dczfPrj.getPrjName(), "");
                } else {//默认为地址
                    txtStr = StringUtil.getString(dczfPrj.getAddress(), "");
                }
            } else {
                txtStr = prj.getPrjNum();
            }
        } else {
            txtStr = gallery.getTbbh();
        }
        text.setText(txtStr);
        dataSource.add(text);
    }

    /**
     * 根据图层的tb对象按配置生成 标注
     */
    private void addTextOverlay(TaskLayerConfig taskLayerConfig, TaskPrj prj, Gallery gallery, LocalVectorDataSource dataSource) {
        // A label is drawn only when there is no config, or when isBz is 0 or 1001; any other isBz
        // value adds no text for this plot.
        if (null == taskLayerConfig || taskLayerConfig.getIsBz() == 0 || taskLayerConfig.getIsBz() == 1001) {
            TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
            textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
            textStyleBuilder.setColor(new Color(0xff01fdfd));
            if (MainActivity.activeCount > 350) {
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
            } else {
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10f));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
            }
            // The center must already be stored on the gallery; transform sets it just before
            // calling this method.
            GeoPoint tmpGeoPoint = gallery.getTaskCenterPoint();
            MapPos gcj02mapPos;
            if (mApp.is_gcj02) {
                // With GCJ-02 on, the shifted MapPos is passed to fromWgs84 as is, which matches
                // how the converted polygons are placed.
                gcj02mapPos = GCJ02Util.gps84ToGcj02(tmpGeoPoint);
            } else {
                gcj02mapPos = PubDef.GeoPointToMapPos84(tmpGeoPoint);
            }
            Text text = new Text(mapView.getOptions().getBaseProjection().fromWgs84(gcj02mapPos), textStyleBuilder.buildStyle(), "hh_yk");
            text.autoNotifyElementChanged(false);
            String txtStr = null;
            // Same label rules as the unconfigured overload, except that the default branch uses
            // prjName instead of prjNum.
            if (null != prj && null != prj.getBizId()) {
                if ("5".equals(prj.getBizId())) {
                    txtStr = ((TaskXfjbPrj) prj).getCode();
                } else if ("6".equals(prj.getBizId())) {
                    TaskDczfPrj dczfPrj = (TaskDczfPrj) prj;
                    if (!TextUtils.isEmpty(dczfPrj.getPrjName())) {
                        txtStr = StringUtil.getString(dczfPrj.getPrjName(), "");
                    } else {//默认为地址
                        txtStr = StringUtil.getString(dczfPrj.getAddress(), "");
                    }
                } else {
                    txtStr = prj.getPrjName();
                }
            } else {
                txtStr = gallery.getTbbh();
            }
            text.setText(txtStr);
            dataSource.add(text);
        }
    }

    /**
     * 根据图层的polygon对象生成 配置任务图斑
     */
    private void addPolygonByConfigTuban(TaskLayerConfig taskLayerConfig, String taskId, ConfigTaskTuban taskTuban, LocalVectorDataSource dataSource) {
        //根据tb生成geometry
        //图斑填充颜色
        int tbColor = 0x00ff0000;
        // The fill colour is decided before the null check on taskTuban, so a null row returns
        // with nothing drawn.
        if (null != taskLayerConfig) {
            tbColor = getFillColorByConfigColor(taskLayerConfig.getColor(), taskLayerConfig.getXsxg());
        }
        if (null != taskTuban) {
            String gallery_id = null;
            String shape = null;
            String shape_g = null;
            boolean isGcj82 = false;
            // Scans the row's fields by name; each value read is cast to String. A non-empty
            // f_shape or f_shape1 overwrites shape, so whichever comes later in the list wins.
            // f_id is taken even when empty. A missing f_id leaves galleryId null in the metadata.
            List<TaskField> taskFields = taskTuban.getTaskFields();
            if (CollectionUtil.isNotEmpty(taskFields)) {
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals("f_id")) {//图斑id
                        gallery_id = (String) field.getValue();
                    } else if (field.f_fieldname.equals("f_shape")) {//shape
                        if (!TextUtils.isEmpty((String) field.getValue())) {
                            shape = (String) field.getValue();
                        }
                    } else if (field.f_fieldname.equals("f_shape1")) {//shape1
                        if (!TextUtils.isEmpty((String) field.getValue())) {
                            shape = (String) field.getValue();
                        }
                    } else if (field.f_fieldname.equals("f_shape_g")) {
                        if (!TextUtils.isEmpty((String) field.getValue())) {
                            shape_g = (String) field.getValue();
                        }
                    }
                }
            }

            //优先判断 是否是高德的数据
            if (mApp.is_gcj02) {
                if (null != shape_g) {
                    shape = shape_g;
                    isGcj82 = true;//高德的
                }
            }
            // From here on the steps mirror the gallery polygon: parse, toast and return on
            // failure, then the three projection cases.
            if (null != shape && !shape.equals("")) {
                byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
                WKBReader reader = new WKBReader();
                Geometry geom = null;
                try {
                    geom = reader.read(wkb);
                } catch (Exception ex) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                    return;
                }
                List<Polygon> polygons = null;
                if (mApp.is_gcj02) {
                    if (isGcj82) {//是高德数据 不转
                        polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, tbColor, 0xffff0000);
                    } else {//不是高德的数据转成高德的数据
                        polygons = MapUtil.getGcj02PolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, tbColor, 0xffff0000);
                    }
                } else {
                    polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geom, null, tbColor, 0xffff0000);
                }
                if (null != polygons && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        dataSource.add(polygon);
                        TaskLayerJsonBean jsonBean = new TaskLayerJsonBean();
                        // bizId holds the task id and prjId holds CONFIG_TASK_PRJID, unlike
                        // gallery polygons, where both come from the prj.
                        jsonBean.setBizId(taskId);
                        jsonBean.setPrjId(CONFIG_TASK_PRJID);
                        jsonBean.setGalleryId(gallery_id);
                        String gralleyJsonStr = JSONObject.toJSONString(jsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY", new Variant(gralleyJsonStr));
                    }
                }
            }
        }
    }

    /**
     * The click payload. It is serialized with fastjson into each polygon's GRALLER_KEY metadata
     * and parsed back into this class in the click listeners. The public getters and setters are
     * what fastjson maps, so a renamed accessor changes the JSON keys on both sides.
     */
    public static class TaskLayerJsonBean {
        private String bizId;
        private String prjId;
        private String galleryId;
        private int type;

        public String getBizId() {
            return bizId;
        }

        public String getGalleryId() {
            return galleryId;
        }

        public String getPrjId() {
            return prjId;
        }

        public int getType() {
            return type;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public void setGalleryId(String galleryId) {
            this.galleryId = galleryId;
        }

        public void setPrjId(String prjId) {
            this.prjId = prjId;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Only acts when isShow is true. Layers that are not open are left untouched. Example: at zoom
     * 12 with swithLevel 14, only the line layer shows; at zoom 14 or more, the polygon and text
     * layers show instead.
     */
    public void swithShowLayer(List<TaskLayerBean> taskLayerBeanList, boolean isShow) {
        if (null != taskLayerBeanList && mapView != null) {
            if (isShow) {
                float level = mapView.getZoom();
                for (TaskLayerBean taskLayerBean : taskLayerBeanList) {
                    if (taskLayerBean.isOpen()) {
                        if (level < taskLayerBean.swithLevel) {
                            taskLayerBean.getLineLayer().setVisible(true);
                            taskLayerBean.getVectorLayer().setVisible(false);
                            taskLayerBean.getTextLayer().setVisible(false);
                        } else {
                            taskLayerBean.getLineLayer().setVisible(false);
                            taskLayerBean.getVectorLayer().setVisible(true);
                            taskLayerBean.getTextLayer().setVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 动态加载图斑
     */
    public boolean transform(List<TaskLayerBean> taskLayerBeanList, List<TaskNameBean> activeIdNameBeans, List<TaskLayerJsonBean> clickedBeans, onTbClickListener listener) {
        //任务列表不为空
        if (null != taskLayerBeanList && null != activeIdNameBeans) {
            // Stale layers are collected first and removed after the loop, because removing while
            // iterating taskLayerBeanList would break the for-each.
            List<TaskLayerBean> removedLayers = new ArrayList<>();
            for (TaskLayerBean taskLayerBean : taskLayerBeanList) {
                //查看是否在列表中
                boolean isExist = false;
                for (int i = 0; i < activeIdNameBeans.size(); i++) {
                    TaskNameBean taskNameBean = activeIdNameBeans.get(i);
                    // Layers match active tasks by task name alone, compared with equals; a null
                    // task name in activeIdNameBeans throws here.
                    if (taskNameBean.getTaskName().equals(taskLayerBean.getTaskLayerName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    removedLayers.add(taskLayerBean);
                    //移除图层
                    if (taskLayerBean.isOpen()) {
                        mapView.getLayers().remove(taskLayerBean.getTextLayer());
                        mapView.getLayers().remove(taskLayerBean.getVectorLayer());
                        mapView.getLayers().remove(taskLayerBean.getLineLayer());
                    }
                }
            }
            taskLayerBeanList.removeAll(removedLayers);
            //应用列表加入新的对象
            for (TaskNameBean taskNameBean : activeIdNameBeans) {
                boolean isExist = false;
                for (int i = 0; i < taskLayerBeanList.size(); i++) {
                    TaskLayerBean taskLayerBean = taskLayerBeanList.get(i);
                    if (taskNameBean.getTaskName().equals(taskLayerBean.getTaskLayerName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    //创建一个新对象加载到列表中
                    TaskLayerBean taskLayerBean = new TaskLayerBean(mapView);
                    // New layers start closed. They are built and listed here but not added to
                    // mapView, so swithShowLayer ignores them until something marks them open.
                    taskLayerBean.setOpen(false);
                    taskLayerBean.setTaskLayerName(taskNameBean.getTaskName());
                    taskLayerBean.setTaskId(taskNameBean.getTaskId());
                    taskLayerBean.setTaskType(taskNameBean.getTaskType());

                    // Shared message buffer. The DAO calls below write their error text into it,
                    // and the toast shows whatever it holds when the toast runs.
                    StringBuffer strbuffer = new StringBuffer();
                    //填装对象
                    TaskLayerConfig taskLayerConfig = new TaskLayerConfig();
                    taskLayerConfig.setTaskId(taskLayerBean.getTaskId());
                    // The config is filled from the database before any plot is drawn, because the
                    // colour and label methods read it from taskLayerBean.getConfig().
                    GalleryDao.getInstance(mContext).fillTaskLayerConfig(taskLayerConfig, strbuffer);
                    taskLayerBean.setConfig(taskLayerConfig);
                    // Task type 2 takes the configured-table path in the else branch; every other
                    // type loads galleries.
                    if (taskLayerBean.getTaskType() != 2) {//其他业务从这里开始
                        List<Gallery> gallerys = new ArrayList<>();
                        TaskBiz task = new TaskBiz();
                        task.setId(taskLayerBean.getTaskId());
                        task.setType(taskLayerBean.getTaskType());
                        // 图斑
                        if (!GalleryDao.getInstance(mContext).loadBizGallerys(task, 9, gallerys, strbuffer)) {
                            Observable.just(1).compose(RxJavaUtil.<Integer>transformerToMain()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer num) {
                                    Toast.makeText(mContext, strbuffer.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (null != gallerys) {
                            LocalVectorDataSource localVectorDataSource = taskLayerBean.getDataSource();
                            LocalVectorDataSource localLineDataSource = taskLayerBean.getLineDatasource();
                            LocalVectorDataSource localTextDataSource = taskLayerBean.getTextDatasource();
                            // Per gallery: the polygon is always attempted, while the label and
                            // marker line need a center. A gallery with no center gets a polygon
                            // only.
                            for (int index = 0; index < gallerys.size(); index++) {
                                Gallery tb = gallerys.get(index);
                                // The project is looked up per gallery by task id and the
                                // gallery's prj id; a null result makes the polygon and label fall
                                // back to gallery data.
                                TaskPrj taskPrj = GalleryDao.getInstance(mContext).getPrj(taskLayerBean.getTaskId(), tb.getPrjid(), strbuffer);
                                //添加到图层上
                                addPolygonByGallery(taskLayerBean.getConfig(), taskPrj, tb, localVectorDataSource);//polygon
                                GeoPoint mc = MapUtil.getCenterPoint(tb);
                                if (null != mc) {
                                    // Stored on the gallery because addTextOverlay reads the
                                    // center from there, not from mc.
                                    tb.setTaskCenterPoint(mc);
                                    addTextOverlay(taskLayerBean.getConfig(), taskPrj, tb, localTextDataSource);//Text
                                    addLineOverlay(taskLayerBean.getConfig(), mc, localLineDataSource);
                                }
                            }
                        }
                        taskLayerBean.setTaskGallerys(gallerys);
                        taskLayerBeanList.add(taskLayerBean);
                        // Fires once for each selected element in a tap. Each call appends the
                        // parsed payload, or null, to clickedBeans. Returning false while more
                        // elements remain lets the next one be reported. Example: two overlapping
                        // polygons are tapped. The first call appends and returns false; the
                        // second appends, posts onClick and returns true, leaving two entries.
                        // Nothing in this class clears clickedBeans.
                        taskLayerBean.getVectorLayer().setVectorElementEventListener(new VectorElementEventListener() {
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                                Variant variant = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY");
                                String gallerys_val = variant.getString();
                                TaskLayerJsonBean jsonBean = null;
                                if (null != gallerys_val) {
                                    jsonBean = JSONObject.parseObject(gallerys_val, TaskLayerJsonBean.class);
                                }
                                clickedBeans.add(jsonBean);
                                // onClick is posted only on the last element of a tap, to the main
                                // thread, and only if clickedBeans is not empty.
                                if (!vectorElementClickInfo.haveMoreSelected()) {
                                    Observable.just(1).compose(RxJavaUtil.<Integer>transformerToMain()).subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer num) {
                                            if (null != listener) {
                                                if (CollectionUtil.isNotEmpty(clickedBeans)) {
                                                    listener.onClick();
                                                }
                                            }
                                        }
                                    });
                                }
                                //设置只能点一次
                                return !vectorElementClickInfo.haveMoreSelected();
                            }
                        });
                        // Returning false leaves taps on labels unconsumed. The line layer gets no
                        // listener here.
                        taskLayerBean.getTextLayer().setVectorElementEventListener(new VectorElementEventListener() {
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                                return false;
                            }
                        });
                    } else {
                        //查找配置任务
                        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskLayerBean.getTaskId());
                        // 配置任务表对象、表对象的字段列表
                        Map<ConfigTaskInfo, List<TaskField>> infoFields = ParserConfigTaskManager.getInstance().getConfigInfos(info.locaDbpath);
                        // The loop leaves the last key in the map's iteration order; with a single
                        // table, that is the table used.
                        Set<ConfigTaskInfo> infos = infoFields.keySet();
                        ConfigTaskInfo configTaskInfo = null;
                        for (ConfigTaskInfo configTaskInfo1 : infos) {
                            configTaskInfo = configTaskInfo1;
                        }
                        // Every row of that table is read. The table's own field list from
                        // infoFields is handed to the data manager.
                        List<ConfigTaskTuban> tubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, info.locaDbpath, configTaskInfo.f_tablename, infoFields.get(configTaskInfo))
                                .selectDatas("select * from " + configTaskInfo.f_tablename, strbuffer);
                        // A null result ends the whole call with false. An empty table adds this
                        // layer to taskLayerBeanList without elements, and the next entry of
                        // activeIdNameBeans is handled.
                        if (null == tubans) {
                            return false;
                        }
                        if (CollectionUtil.isEmpty(tubans)) {
                            taskLayerBean.setTuben(tubans);
                            taskLayerBeanList.add(taskLayerBean);
                            continue;
                        }
                        LocalVectorDataSource localVectorDataSource = taskLayerBean.getDataSource();
                        LocalVectorDataSource localLineDataSource = taskLayerBean.getLineDatasource();
                        LocalVectorDataSource localTextDataSource = taskLayerBean.getTextDatasource();
                        // Same per-row steps as the gallery path. The center comes straight from
                        // the row and is not stored, because addTextOverlayConfigTuban takes mc as
                        // an argument.
                        for (int index = 0; index < tubans.size(); index++) {
                            ConfigTaskTuban tuban = tubans.get(index);
                            //添加到图层上
                            addPolygonByConfigTuban(taskLayerBean.getConfig(), taskLayerBean.getTaskId(), tuban, localVectorDataSource);//polygon
                            GeoPoint mc = MapUtil.getCenterPoint(tuban);
                            if (null != mc) {
                                addTextOverlayConfigTuban(taskLayerBean.getConfig(), tuban, mc, localTextDataSource);//Text
                                addLineOverlay(taskLayerBean.getConfig(), mc, localLineDataSource);
                            }
                        }
                        taskLayerBean.setTuben(tubans);
                        taskLayerBeanList.add(taskLayerBean);
                        // Same click handling as the gallery path. Config-task payloads carry the
                        // task id as bizId and CONFIG_TASK_PRJID as prjId.
                        taskLayerBean.getVectorLayer().setVectorElementEventListener(new VectorElementEventListener() {
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                                Variant variant = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY");
                                String gallerys_val = variant.getString();
                                TaskLayerJsonBean jsonBean = null;
                                if (null != gallerys_val) {
                                    jsonBean = JSONObject.parseObject(gallerys_val, TaskLayerJsonBean.class);
                                }
                                clickedBeans.add(jsonBean);
                                if (!vectorElementClickInfo.haveMoreSelected()) {
                                    Observable.just(1).compose(RxJavaUtil.<Integer>transformerToMain()).subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer num) {
                                            if (null != listener) {
                                                if (CollectionUtil.isNotEmpty(clickedBeans)) {
                                                    listener.onClick();
                                                }
                                            }
                                        }
                                    });
                                }
                                //设置只能点一次
                                return !vectorElementClickInfo.haveMoreSelected();
                            }
                        });
                        taskLayerBean.getTextLayer().setVectorElementEventListener(new VectorElementEventListener() {
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                                return false;
                            }
                        });
                    }
                }
            }
            // True once every active task has been handled. False only for a null input list or a
            // null config query. In that case the earlier removals and the layers added before the
            // failure stay in place.
            return true;
        }
        return false;
    }

    public void zoomMap(List<TaskLayerBean> tasks) {
        if (null != mapView) {
            float level = mapView.getZoom();
        }

    }

    /**
     * transform calls onClick() on the main thread after a tap that left clickedBeans non-empty.
     */
    public interface onTbClickListener {
        void onClick();

        void onClick(String deviceType, String deviceId, String value);
    }

    /**
     * 根据图层的tb对象生成 配置任务 图斑 的标注
     */
    private void addTextOverlayConfigTuban(TaskLayerConfig taskLayerConfig, ConfigTaskTuban taskTuban, GeoPoint mc, LocalVectorDataSource dataSource) {
        // Same isBz gate as addTextOverlay: no config, or isBz 0 or 1001.
        if (null == taskLayerConfig || taskLayerConfig.getIsBz() == 0 || taskLayerConfig.getIsBz() == 1001) {
            TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
            textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
            textStyleBuilder.setColor(new Color(0xff01fdfd));
            if (MainActivity.activeCount > 350) {
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
            } else {
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10f));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
            }
            // The center comes in as WGS84 and is shifted here, matching the shift in
            // addLineOverlay, so the label and marker stay together.
            GeoPoint mc_tmp = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(mc) : mc;
            Text text = new Text(mapView.getOptions().getBaseProjection().fromWgs84(
                    PubDef.GeoPointToMapPos84(mc_tmp)
            ), textStyleBuilder.buildStyle(), "hh_yk");
            text.autoNotifyElementChanged(false);
            String txtStr = null;
            String txtStrTBBH = null;
            // The label source is read by field name, with each value cast to String. f_tbbh wins
            // over f_tbmc when it is non-empty. Example: f_tbmc "A" with an empty f_tbbh gives
            // "A"; with f_tbbh "12" it gives "12".
            List<TaskField> taskFields = taskTuban.getTaskFields();
            if (CollectionUtil.isNotEmpty(taskFields)) {
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals("f_tbmc")) {//图斑名称
                        txtStr = (String) field.getValue();
                    } else if (field.f_fieldname.equals("f_tbbh")) {//图斑编号
                        txtStrTBBH = (String) field.getValue();
                    }
                }
            }
            if (!TextUtils.isEmpty(txtStrTBBH)) {//有图斑编号时优先使用图斑编号
                txtStr = txtStrTBBH;
            }
            // When both fields are empty or missing, no text element is added, unlike the gallery
            // labels, which add text even when it is null.
            if (!TextUtils.isEmpty(txtStr)) {
                text.setText(txtStr);
                dataSource.add(text);
            }
        }
    }
}
