package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseLayout {

    private CloudService mBasicCloudService; // 只有一个云对象(一条云记录)

    private LocalVectorDataSource m_vdsPolygon; // 多边形
    private Projection mProj;

    private Button btn_share_oper;

    private ProgressDialog mProgressDialog;
    private StringBuffer mStrErr;

    /**
     * 添加多边形覆盖物
     *
     * @param cs
     * @param alpha
     * @param color
     */
    private void addPolygonOverlay(CloudService cs, int alpha, int color) {
        if (cs.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
        } else if (cs.type == 2 || cs.type == 1 && cs.isCoorTrans == 0) {
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(cs.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mProj,
                    geometry, null, alpha,
                    color);
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                    // Tags each polygon with the cloud id so elements in the shared data source
                    // can be traced back to this record.
                    polygon.setMetaDataElement("cloud", new Variant(
                            cs.id));
                }
                // Every polygon is added to the data source, but only the first is kept as the
                // record's overlay.
                cs.overlay = polygons.get(0); // 暂时只支持添加一个多边形
            }
        } else if (cs.type == 1 && cs.isCoorTrans == 1) { // 标点生成圈
            // GeoPoint takes integer microdegrees with latitude first, e.g. 29.5 becomes 29500000.
            // The cast truncates digits beyond the sixth.
            GeoPoint gp = new GeoPoint((int) (cs.centerLat * 1E6),
                    (int) (cs.centerLon * 1E6));
            MapPos mpCenter = mProj.fromWgs84(PubDef.GeoPointToMapPos84(gp));
            float distance = Spatialcalculate.getDistOnMap(mProj, gp,
                    20.0f);
            // 首先需要转化为GeoPoint
            List<MapPos> allPoints = new ArrayList<>();
            double unitAngle = Math.PI / 20;
            // The angle runs clockwise from north (sin gives x, cos gives y) in steps of PI/20,
            // starting one step past north. That gives up to 40 points, and float accumulation can
            // drop the final one at 2*PI, which would repeat the start anyway.
            for (double angle = unitAngle; angle <= Math.PI * 2; angle += unitAngle) {
                // distance is used directly as an offset from the projected center, so it must be
                // in the same map units as mpCenter.
                double x = mpCenter.getX() + distance * Math.sin(angle);
                double y = mpCenter.getY() + distance * Math.cos(angle);
                MapPos mp = new MapPos(x, y);

                // Round-trips each point through GeoPoint, so the ring ends up in WGS84 degrees
                // snapped to microdegree precision, not in map coordinates.
                GeoPoint gpTemp = PubDef
                        .MapPos84ToGeoPoint(mProj.toWgs84(mp));
                mp = PubDef.GeoPointToMapPos84(gpTemp);
                allPoints.add(mp);
            }
            // One extra slot holds the closing point. A JTS LinearRing must be closed, with the
            // first and last coordinates equal, and needs at least four points.
            Coordinate[] coord = new Coordinate[allPoints.size() + 1];
            for (int pntIdx = 0; pntIdx < allPoints.size(); ++pntIdx) {
                coord[pntIdx] = new Coordinate(allPoints.get(pntIdx).getX(),
                        allPoints.get(pntIdx).getY());
            }
            coord[allPoints.size()] = coord[0]; // 闭合
            GeometryFactory gf = new GeometryFactory();
            LinearRing lr = gf.createLinearRing(coord);
            com.garralin.mobile.vectorelements.Polygon pln = gf.createPolygon(lr, null);
            String curEditGeom = pln.toText();
            WKTReader wktReader = new WKTReader();
            Geometry geometry = null;
            try {
                geometry = wktReader.read(curEditGeom);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mProj,
                    geometry, null, alpha,
                    color);
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(
                            cs.id));
                }
                cs.overlay = polygons.get(0); // 暂时只支持添加一个多边形
            }
        }
    }

    /**
     * 消息已读更改成已同意
     */
    private void afterAcceptShare(String messageId, String myAccepteId) {
        // Disabled before the database write and left disabled even when the write fails, so the
        // operation cannot be repeated from this button.
        btn_share_oper.setEnabled(false);
        boolean isSaveSucc = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(1, myAccepteId, messageId,
                        mStrErr);
        if (isSaveSucc) {
            // shareoper carries the same value written to the message (1 accepted, 2 cancelled),
            // and only the accept broadcast carries shareAcceptedId.
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", messageId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", myAccepteId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + mStrErr);
        }
    }

    /**
     * 消息已读更改成已取消
     */
    private void afterCancelShare(String messageId) {
        btn_share_oper.setEnabled(false);
        boolean isSaveSucc = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(2, null, messageId, mStrErr);
        if (isSaveSucc) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", messageId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + mStrErr);
        }
    }

    /**
     * 发出方取消云查询分享
     *
     * @param shareId
     * @param messageId
     */
    private void cancelMyShareCloud(final String shareId,
                                    final String messageId) {
        // Returns before any dialog is shown, so an empty id leaves no spinner behind.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        // The dialog is created once and shared with downloadCloudPdf. The non-cancelable settings
        // applied there persist into later uses here.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog,
                    ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        i.a(new k<String>() {
                    @Override
                    public void a(j<String> e) {
                        boolean succ = mApp.getSurveyLogic().cancelShareCloud(
                                shareId, mStrErr);
                        if (succ) {
                            e.a("取消成功！");
                        } else {
                            e.a(new Throwable(mStrErr.toString()));
                        }
                    }
                })
                .a(RxJavaUtil.transformerToMain())
                .a(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // Both the success and the error path dismiss the dialog. Only success
                        // goes on to update the local message.
                        if (mProgressDialog != null
                                && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        afterCancelShare(messageId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgressDialog != null
                                && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        Toast.makeText(mContext, throwable.getMessage(),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    //生成档案文件
    private void downloadCloudPdf(ArchiveTemplateBean archiveTemplate) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();

        StringBuilder builderPdfName = new StringBuilder(); //pdf名称编号
        // A numeric bh below getLastCloudBh() + 2 gets the fixed file name. For example, with a
        // last bh of 10, bh "11" gives the fixed name and bh "12" gives "12.pdf". A non-numeric bh
        // always uses itself as the name.
        if (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2)) {
            builderPdfName.append("国土调查云云查询结果").append(".pdf");
        } else {
            builderPdfName.append(mBasicCloudService.bh).append(".pdf");
        }
        String fileName = builderPdfName.toString();
        String dirPath = SurveyApp.CLOUD_PATH + File.separator + "archive"
                + File.separator + mBasicCloudService.requestId + File.separator;
        File tmpDir = new File(dirPath);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        final File targetFile = new File(dirPath + fileName);
        // Deletes any earlier file first, so the empty-file check after download cannot be
        // satisfied by stale content.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean downloadCloudArchiveByRequestId = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(targetFile, mBasicCloudService.requestId, archiveTemplate.getId(), mStrErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        if (downloadCloudArchiveByRequestId) {
                            // The download call can report success and still leave an empty file,
                            // so that case gets its own message.
                            if (targetFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                            } else {
                                ShareDialog shareDialog = new ShareDialog(mContext, dirPath + fileName);
                                shareDialog.show();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + mStrErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 聚焦缩放至当前云
     */
    private void focusAndZoomToCloud() {
        ArrayList<GeoPoint> allPoints = MapUtil
                .getGeoPointList(mBasicCloudService);

        // A null list means the record has no usable geometry. In that case the view centers on
        // the record's center point without changing the zoom level.
        if (allPoints != null) {
            zoomToBound(allPoints);
        } else { // 如果没有覆盖物，则聚焦到云中心点
            // mContext must be a MainActivity here, because its map view is used to set the focus.
            if (mBasicCloudService != null) {
                PubDef.GwPoint pt = new PubDef.GwPoint();
                pt.dLat = mBasicCloudService.centerLat;
                pt.dLon = mBasicCloudService.centerLon;
                ((MainActivity) mContext).getMapView().setFocusPos(
                        mProj.fromWgs84(PubDef.GwPointToMapPos84(pt)), 0f);
            }
        }
    }

}
