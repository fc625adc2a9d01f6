package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.help.HelpDialog;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.PointUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigZjdPlotAreaMgr extends BaseLayout {

    private ConfigTaskDataManager dataManager;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaIvClear;
    private Map<String, PlotAreaItem> polygons;

    private int mType = 2;//2为地图多边形，1为以中心点绘制圆。

    private ProgressDialog mProgressDialog;
    private ArrayList<MapPos> m_pointList = null;
    private MapPos centerPos = null;
    private StringBuffer strErr = new StringBuffer();
    // 图斑面积单位 1-表示平方米 其他-表示亩
    private int areaUnit = 1;
    private TextStyle textStyle;

    private ConfigTaskInfo taskInfo;

    private Map<String, String> tuBanKeyValue = new HashMap<String, String>();
    private MapView mMapView;
    private Projection m_proj;

    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();

    public interface onCheckListener {

        abstract void onOk();

        abstract void onReWrite();
    }

    // 接收签名结果，转交给信息弹窗
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // -1 means the request code extra is absent. Such broadcasts are ignored.
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1 && infoPop != null) {
                    infoPop.onSignResult(requestCode, sign);
                }
            }
        }
    }

    private void finishAndSendCloud() {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        ArrayList<MapPos> pointlist = new ArrayList<MapPos>();
        if (mType == 2) {
            pointlist = m_pointList;
            // In polygon mode an empty drawn list is allowed only if earlier polygons exist.
            // Otherwise at least three points are needed and they must form a simple closed
            // polygon.
            if (pointlist.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                    return;
                }
            } else if (pointlist.size() < 3) {
                ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                return;
            } else if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                return;
            }
        } else if (mType == 1) {
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point", mMapView.getFocusPos().getX() +""+ mMapView.getFocusPos().getY());
            GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            float radius = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, geoPoint, 20);
            MapPos mulPos = mMapView.getFocusPos();
            // 以地图中心为圆心取圆周上的点
            for (double r = Math.PI / 20; r <= Math.PI * 2; r += Math.PI / 20) {
                MapPos pos = new MapPos(mulPos.getX() + radius * Math.sin(r), mulPos.getY() + radius * Math.cos(r));
                pos = PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(pos)));
                pointlist.add(pos);
            }
        }
        ArrayList<MapPos> mpointlist = new ArrayList<>();
        mpointlist.addAll(pointlist);
        // The centre is taken over the new outline plus every existing polygon. This is why an
        // empty drawn list is accepted above when polygons already exist.
        if (polygons != null && polygons.size() > 0) {
            for (String str : polygons.keySet()) {
                PlotAreaItem item = polygons.get(str);
                mpointlist.addAll(item.getPositions());
            }
        }

        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, mpointlist);
        // The area checks take WGS-84, so a centre computed in GCJ-02 is converted back first.
        if (mApp.is_gcj02) {
            centerPos = GCJ02Util.gcj02ToGps84(centerPos);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        final MapPos finalCenterPos = centerPos;
        final ArrayList<MapPos> finalPointlist = pointlist;
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                final boolean success = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, finalCenterPos.getX(),
                        finalCenterPos.getY(), strErr);
                final boolean success2;
                if (success) {
                    // The village code is requested only after the location check passes, and both
                    // calls append to the same strErr, so the toast shows whichever message they
                    // left.
                    success2 = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, finalCenterPos.getX(), finalCenterPos.getY(), strErr);
                } else {
                    success2 = false;
                }
                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (success && success2) {

                            List<Media> list = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);
                            if (list != null) {
                                for (Media media : list) {
                                    // Only a media record with type 1 and sub-type 201 is compared
                                    // with the new centre. The first one 1000 m or more away opens
                                    // the confirm dialog and returns, so in that case saving
                                    // happens only through the dialog's onOk.
                                    if (media.getType() == 1 && media.getTypeType() == 201) {
                                        MapPos CenterPos = new MapPos(media.getLon(), media.getLat());
                                        float distance = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(finalCenterPos),
                                                PubDef.MapPos84ToGeoPoint(CenterPos));
                                        if (distance >= 1000) {
                                            showDialog(new onCheckListener() {
                                                @Override
                                                public void onOk() {
                                                    saveWKTAndSendCloud(finalPointlist);
                                                }

                                                @Override
                                                public void onReWrite() {
                                                    if (plotAreaIvClear != null) {
                                                        plotAreaIvClear.callOnClick();
                                                    }
                                                }
                                            });
                                            return;
                                        }

                                    }
                                }
                            } else {
                                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                            // Reached when no media record is 1000 m or more away, and also when
                            // the media query returns null (after the error toast), so a failed
                            // lookup never blocks the save.
                            saveWKTAndSendCloud(finalPointlist);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }

                    }
                });
            }
        });
    }

    private boolean formatCoor(String string, List<MapPos> points) {
        List<Double> pointNum_d = new ArrayList<Double>();
        // 把字符串中的数字提取出来。
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(string);
        while (m.find()) {
            pointNum_d.add(Double.parseDouble(m.group(0)));
        }
        // Values are read as x,y pairs, so an empty or odd count is rejected. This also keeps the
        // i + 1 reads below in range.
        if (pointNum_d.size() == 0 || pointNum_d.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // A closing pair that repeats the first is dropped, so the ring is not closed twice. For
        // example, "116.3,39.9,116.4,39.9,116.4,40.0,116.3,39.9" gives eight numbers and three
        // points.
        if (pointNum_d.size() > 3) {
            if (pointNum_d.get(0).equals(pointNum_d.get(pointNum_d.size() - 2))
                    && pointNum_d.get(1).equals(pointNum_d.get(pointNum_d.size() - 1))) {
                pointNum_d.remove(pointNum_d.size() - 1);
                pointNum_d.remove(pointNum_d.size() - 1);
            }
        }
        // 判断输入的坐标是否在合法范围内。
        for (int i = 0; i < pointNum_d.size(); i++) {
            // The first value of each pair must lie in 70..140 and the second in 0..60. Pairs
            // found before a failing value are already in points when false is returned.
            if (pointNum_d.get(i) < 70 || pointNum_d.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            if (pointNum_d.get(i + 1) < 0 || pointNum_d.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            points.add(new MapPos(pointNum_d.get(i), pointNum_d.get(i + 1)));
            // Together with the loop increment, this advances two values per pair.
            i++;
        }

        if (!MissionUtils.isNotSelfIntersecting(points)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    static final void getAudioPermission_aroundBody2(ConfigZjdPlotAreaMgr configZjdPlotAreaMgr, int view, JoinPoint joinPoint) {
        // The dialog is shown with type 0 and only closes itself on confirm.
        final HelpDialog dialog = new HelpDialog(configZjdPlotAreaMgr.mContext, 0);
        dialog.setListener(new HelpDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        msb.setScaleWithDPI(true);
        msb.setSize(18.0f);
        msb.setAnchorPoint(0f, 0f);
        return msb;
    }

    private String getDistplayAnalyzeTypeJson(String dh) {
        JSONObject j = new JSONObject();
        try {
            j.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), dh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j.toString();
    }
    /**
     * 获取一个新的云端编号（当前最大编号加一）
     */
    private int getNewCloudBh() {
        // getLastCloudBh reports errors through strErr.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    private Text getText(MapPos posStart, MapPos posEnd) {
        TextStyleBuilder tsb = new TextStyleBuilder();
        tsb.setFontSize(DensityUtil.dip2px(mContext, 4));
        tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        tsb.setStrokeColor(new Color(-14352640));
        tsb.setColor(new Color(-14352640));
        tsb.setHideIfOverlapped(false);
        tsb.buildStyle();

        // The label is placed at the midpoint of the segment in WGS-84, then projected.
        MapPos pos = new MapPos((posStart.getX() + posEnd.getX()) / 2,
                (posStart.getY() + posEnd.getY()) / 2);
        // The anchor pushes the label away from centerPos on each axis, so it falls outside the
        // shape.
        if (centerPos != null) {
            tsb.setAnchorPoint(centerPos.getX() < pos.getX() ? -1 : 1,
                    centerPos.getY() < pos.getY() ? -1 : 1);
        }
        DecimalFormat df = new DecimalFormat("##0.00");
        float area = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(posStart),
                PubDef.MapPos84ToGeoPoint(posEnd));
        String text = "";
        // Lengths over 1000 m switch to kilometres with two decimals. For example, 1534.2 m gives
        // "1.53千米".
        if (area > 1000) {
            text = df.format(area / 1000) + "千米";
        } else {
            text = df.format(area) + "米";
        }
        return new Text(m_proj.fromWgs84(pos), tsb.buildStyle(), text);
    }

    /**
     * 获取标注多边形面积的text。
     */
    private Text getTextOverlay(List<MapPos> listpos) {
        // The label sits at the plain average of the vertex coordinates, not at the area centroid.
        double lx = 0;
        double ly = 0;
        for (MapPos p : listpos) {
            lx += p.getX();
            ly += p.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df1 = new DecimalFormat("##0.00");
        return new Text(m_proj.fromWgs84(new MapPos(lx / listpos.size(), ly
                / listpos.size())), textStyle, areaUnit == 1 ? df1.format(Spatialcalculate.toAreaMapPos(listpos)) + "平方米"
                : df.format(Spatialcalculate.toAreaMapPos(listpos) / 666.66) + "亩");
    }

    private Text getTextPoint(MapPos pos, int number) {
        TextStyleBuilder tsb = new TextStyleBuilder();
        tsb.setFontSize(DensityUtil.dip2px(mContext, 6));
        tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        tsb.setStrokeColor(new Color(-543460));
        tsb.setColor(new Color(-543460));
        tsb.setHideIfOverlapped(false);
        tsb.buildStyle();

        // The anchor pushes the label away from centerPos on each axis, as for the segment labels.
        if (centerPos != null) {
            tsb.setAnchorPoint(centerPos.getX() < pos.getX() ? -1 : 1,
                    centerPos.getY() < pos.getY() ? -1 : 1);
        }
        return new Text(m_proj.fromWgs84(pos), tsb.buildStyle(), "T"+number);
    }

    /**
     * 由坐标点生成首尾闭合的线。
     */
    private LineString getWktLineByPos(List<MapPos> poses) {
        Coordinate[] coordinate = new Coordinate[poses.size() + 1];
        for (int i = 0; i < poses.size(); i++) {
            coordinate[i] = new Coordinate(poses.get(i).getX(), poses.get(i).getY());
        }
        // The first coordinate is repeated at the end, so the line is always closed.
        coordinate[poses.size()] = coordinate[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LineString polygon = geometryFactory.createLineString(coordinate);
        return polygon;
    }

    /**
     * 由坐标点生成多边形。
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> poses) {
        Coordinate[] coordinate = new Coordinate[poses.size() + 1];
        for (int i = 0; i < poses.size(); i++) {
            coordinate[i] = new Coordinate(poses.get(i).getX(), poses.get(i).getY());
        }
        // JTS requires a LinearRing to be closed and to have at least four coordinates, so at
        // least three distinct points are needed.
        coordinate[poses.size()] = coordinate[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing linearRing = geometryFactory.createLinearRing(coordinate);
        com.vividsolutions.jts.geom.Polygon polygon = geometryFactory.createPolygon(linearRing, null);
        return polygon;
    }

}
