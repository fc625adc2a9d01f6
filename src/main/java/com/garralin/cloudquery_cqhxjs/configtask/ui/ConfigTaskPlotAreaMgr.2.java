package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Screen manager for a drawn plot. It turns the plot's shape into cloud query requests and clears
 * the drawing overlays. Its StringBuffer fields are filled on a worker thread and read later on
 * the UI thread, so they are reset before being refilled.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {
    private MapPos selectMapPos;

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;

    public LocalVectorDataSource m_vdsPoint = null;// 内部记录的点图元
    public LocalVectorDataSource m_vdsLine = null;// 内部记录的线图元
    private LocalVectorDataSource m_vdsPolygon = null;// 内部记录的面图元
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<com.garralin.mobile.vectorelements.Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private ImageView iv_adjust;
    private Point selectPoint;

    private boolean m_bResult = false;

    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();


    private int selectIndex = -1;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private boolean isShape1;

    // 行政区信息
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private Map<String, PlotArea> polygons;
    //行政区划要素的编码
    private StringBuffer xzqdmSysBuf = new StringBuffer();

    private List<CloudService> cloudServices;
    /**
     * 进度对话框
     */
    private ProgressDialog mProgressDialog;
    private boolean isSuccess;


    /**
     * 校验所属行政区并发送查询
     */
    private void checkXzqAndSendCloudQuery() {
        // Both the region lookup and the query submission go to the server, so this needs an
        // online login and a live network. If either is missing, the call ends with a toast and no
        // dialog is shown.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        String shape;
        // isShape1 picks which stored WKT column is queried. The same choice is made again when
        // the detail view is refreshed after success, so both places must agree.
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter mWKBWriter = new WKBWriter();
        byte[] geometryWKB = null;
        Geometry geometry = null;
        try {
            // The parsed shape is kept both as text (wkt) and as WKB bytes (shape) on every
            // CloudService.
            geometry = wktReader.read(shape);
            geometryWKB = mWKBWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);

        if (geoPoints == null || geoPoints.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        long lonTotal = 0;
        long latTotal = 0;
        // The sums are kept in longs, which holds coordinates as degrees times 1e6.
        for (GeoPoint geoPoint : geoPoints) {
            latTotal += geoPoint.mLat;
            lonTotal += geoPoint.mLon;
        }
        // 获取中心点
        double centerLat = (latTotal / geoPoints.size()) / 1e6;
        double centerLon = (lonTotal / geoPoints.size()) / 1e6;
        // A zero latitude or longitude is treated as lost geometry, not as a real position.
        if (centerLat == 0 || centerLon == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // The dialog is created once and reused across calls. It is dismissed on the UI thread
        // whatever the outcome.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("检测新增图斑区域中...");
        mProgressDialog.show();

        // These final copies let the anonymous Runnable capture the values.
        String finalStr = shape;
        final byte[] finalWkb = geometryWKB;
        final Geometry finalGeometry = geometry;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isXzqSuccess = false;
                // For "dcwy" tasks the server lookup is tried first, with the local region
                // database as the fallback. A result counts only when both its code and name are
                // non-empty.
                if ("dcwy".equals(taskInfo.f_remark)) {
                    RegionEntity entity = mApp.getSurveyLogic()
                            .getRegionFromServer(centerLon, centerLat, strErr);
                    if (entity != null && !TextUtils.isEmpty(entity.getName())
                            && !TextUtils.isEmpty(entity.getCode())) {
                        // 在范围内
                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);
                        xzqdmBuf.append(entity.getCode());
                        xzqmcBuf.append(entity.getName());
                        isXzqSuccess = true;
                    } else {
                        entity = RegionDatabase.getInstance(mContext)
                                .getRegionByLocation(centerLon, centerLat, 3, strErr);
                        //从本地根据位置信息获取所属行政区划信息
                        if (entity != null && !TextUtils.isEmpty(entity.getCode())
                                && !TextUtils.isEmpty(entity.getName())) {
                            xzqdmBuf.setLength(0);
                            xzqmcBuf.setLength(0);
                            xzqdmBuf.append(entity.getCode());
                            xzqmcBuf.append(entity.getName());
                            isXzqSuccess = true;
                        }
                    }
                } else {
                    //从服务器根据位置信息获取所属行政区划信息
                    isXzqSuccess = mApp.getSurveyLogic()
                            .checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,
                                    taskInfo.f_bizid, centerLon, centerLat, strErr);
                }
                //获取村级数字地址
                boolean isSuccessV = false;
                // The village code is fetched only after the region lookup succeeded. The query is
                // sent only when both succeeded.
                if (isXzqSuccess) {
                    isSuccessV = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,
                            centerLon, centerLat, strErr);
                }
                if (isXzqSuccess && isSuccessV) {
                    //获取可用的云查询服务
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    if (!CollectionUtil.isEmpty(cloudServices)) {
                        // The area is divided by 666.6666 and rounded half-up to 10 places. For
                        // example, an area of 1333.3332 gives 2.0000000000.
                        BigDecimal mj = new BigDecimal(MapUtil.getArea(finalStr) / 666.6666);
                        mj = mj.setScale(10, BigDecimal.ROUND_HALF_UP);
                        // One requestId is shared by every service in this submission, while each
                        // service gets its own id.
                        String requestId = UUID.randomUUID().toString();
                        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {
                            cloudService.id = UUID.randomUUID().toString();
                            cloudService.requestId = requestId;
                            cloudService.bh = "";
                            // Pad screens get a fixed 530 x 426 picture size. Other devices keep
                            // the values that came with the service.
                            if (PhoneUtil.isPad(mContext)) {
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;
                            }

                            cloudService.type = 2;
                            cloudService.isCoorTrans = 0;
                            cloudService.wkt = finalGeometry.toText();
                            cloudService.shape = finalWkb;
                            cloudService.mj = mj.doubleValue();
                            // This is the radius of a circle whose area is mj, sqrt(mj / π). For
                            // example, mj 3.1416 gives about 1.0.
                            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
                            cloudService.centerLat = 1 * centerLat;
                            cloudService.centerLon = 1 * centerLon;
                            cloudService.requestTime = time;
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0;

                        }


                        // The shared requestId is written into the plot's f_requestid field before
                        // submission. That field is saved with the plot by updateData on success,
                        // or by saveGalleryAndRefresh on failure.
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(requestId);
                                break;
                            }
                        }
                        // This starts true and is cleared at the first failed submission. The loop
                        // stops there, so later services are not sent.
                        isSuccess = true;
                        for (CloudService cloudService : cloudServices) {
                            String changeNotArrayDateToJson = CloudUtil.changeNotArrayDateToJson(cloudService);

                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                    cloudService.nodeId, cloudService.requestId,
                                    cloudService.tag, cloudService.typeMark, cloudService.bh, changeNotArrayDateToJson,
                                    cloudService.centerLon, cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            // 区县等信息保存到云查询结果表
                            PubDef.CountyInfo county = new PubDef.CountyInfo();
                            boolean falgCounty = UserDbManager.getInstance(mContext)
                                    .getCountyNameByCode(strCloudAreaCode.toString(), county, strErr);
                            if (falgCounty) {
                                cloudService.regionName = county.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            // 先进行判断再添加
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                // 删除云查询
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            // 将返回的id保存
                            cloudService.id = returnId.toString();
                        }
                    } else {
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }
                }

                final boolean isGetXzqsuccess = isXzqSuccess;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (isGetXzqsuccess) {
                            if (isSuccess) {
                                // Local rows are written only when every submission succeeded, and
                                // each is written with state 0.
                                for (CloudService cloudService : cloudServices) {
                                    cloudService.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                                final SuccessDialog dialog = new SuccessDialog(mContext);
                                // 设置点击返回键和空白处不能销毁对话框
                                dialog.setCancelable(false);
                                //设置点击其他地方不能销毁Dialog
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                // The first dialog closes itself after 3 seconds.
                                i.b(3000L, TimeUnit.MILLISECONDS)
                                        .a(AndroidSchedulers.mainThread())
                                        .b(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) {
                                                dialog.dismiss();
                                            }
                                        });
                                //完成任务判断，修改任务状态为 5 分析中  修改图斑的分析状态
                                if (!dataManager.updateData(configTaskTuban,
                                        " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                                    Log.e("haha", "accept: " + strErr);
                                }

                                String f_status = tuBanKeyValue.get("f_status");
                                // Status "4" is changed to "5" in both the key/value map and the
                                // task field, and then the plot is saved again.
                                if (f_status.equals("4")) {
                                    // 变更为分析中
                                    tuBanKeyValue.put("f_status", "5");
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.equals("f_status")) {
                                            taskField.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }

                                final SuccessDialog dialog1 = new SuccessDialog(mContext, String.valueOf(15));
                                // 设置点击返回键和空白处不能销毁对话框
                                dialog1.setCancelable(false);
                                //设置点击其他地方不能销毁Dialog
                                dialog1.setCanceledOnTouchOutside(false);
                                dialog1.show();
                                // After 3.5 seconds the second dialog closes. The detail view is
                                // then redrawn with the region code, name and village code from
                                // this lookup, and the screen goes back.
                                i.b(3500L, TimeUnit.MILLISECONDS)
                                        .a(AndroidSchedulers.mainThread())
                                        .b(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) {
                                                dialog1.dismiss();
                                                String shapeR;
                                                if (isShape1) {
                                                    shapeR = tuBanKeyValue.get("f_shape1");
                                                } else {
                                                    shapeR = tuBanKeyValue.get("f_shape");
                                                }

                                                if (taskInfo.isUseNewDetail()) {
                                                    mUiMgr.getNewTubanDetailMgr().refreshLayerDatas(shapeR, xzqdmBuf.toString(),
                                                            xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                                    mUiMgr.getNewTubanDetailMgr().refreshNavIcon();
                                                    mUiMgr.getNewTubanDetailMgr().resetCloudIcon();
                                                } else {
                                                    mUiMgr.getTubanDetailMgr().refreshLayerDatas(shapeR, xzqdmBuf.toString(),
                                                            xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                                    mUiMgr.getTubanDetailMgr().refreshNavIcon();
                                                    mUiMgr.getTubanDetailMgr().resetCloudIcon();
                                                }
                                                backBtnClick();
                                            }
                                        });
                            }else{
                                // A server error mentioning the permission scope gets its own
                                // message. Any other failure shows the collected error text. In
                                // both cases the plot is still saved and refreshed.
                                if (strErr.toString().contains("云查询权限范围")) {
                                    ToastUtil.showMsgInCenterLongLager(mContext,
                                            "请在您所在的辖区权限范围内操作", 17);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败：" + strErr.toString());
                                }
                                saveGalleryAndRefresh(configTaskTuban);
                            }
                        } else {
                            // The region lookup failed here, and strErr holds the reason gathered
                            // by the lookups.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Resets all drawn elements and the current selection. The lists, vector data sources and
     * iv_adjust must already exist, while polygons may be null.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();

        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }
}
