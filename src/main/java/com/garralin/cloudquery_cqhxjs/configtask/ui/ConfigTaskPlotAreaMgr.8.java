package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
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
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.k;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 标绘管理器
 *
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout  {
	// 1表示定点，2表示多边形
	private int mType = 2;
	private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer(); // 影像名所在的ss或shi或xian的code
    private StringBuffer strLocationName = new StringBuffer(); // 系统分配的影响名
    private StringBuffer returnId = new StringBuffer();
    private Map<String,String> tuBanKeyValue=new HashMap<>();
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskInfo taskInfo;
    private List<CloudService> cloudServices;
    private boolean isShape1;
    private StringBuffer xzqdmBuf=new StringBuffer();
    private StringBuffer xzqmcBuf=new StringBuffer();
    private StringBuffer xzqdmSysBuf=new StringBuffer();
    private ProgressDialog mProgressDialog;
    private ConfigTaskDataManager dataManager;
    private ImageView iv_adjust;
    private ImageView new_plot_point_center_iv;
    private LinearLayout plotAreaOperate;

    private LocationOverlay myLocationOverlay; // 当前位置点
    private Projection m_proj;

    @SuppressLint("CheckResult")
	private void sendCloudQuery(final ConfigTaskTuban tuban) {
        String wkt=null;
        // Offline login or no network stops here with only a toast, and nothing is saved.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
            // With no cloud services configured, the tuban is saved and refreshed without sending
            // any request.
            if (CollectionUtil.isEmpty(cloudServices)) {
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                saveGalleryAndRefresh(configTaskTuban);
            } else {
                // isShape1 chooses between f_shape1 and f_shape. The same choice is repeated when
                // the detail view is refreshed.
                if(isShape1){
                    wkt = tuBanKeyValue.get("f_shape1");
                }else {
                    wkt = tuBanKeyValue.get("f_shape");
                }
                com.vividsolutions.jts.geom.Geometry geometry = null;
                WKTReader reader=new WKTReader();
                WKBWriter writer=new WKBWriter();
                byte[] shapeBytes;
                try {
                     geometry = reader.read(wkt);
                     shapeBytes = writer.write(geometry);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
                    return;
                }
                // A geometry that failed to parse stops the request before any service is changed.
                if (geometry == null){
                    ToastUtil.showMsg(mContext,"获取多边形失败");
                    return;
                }

                double centerLon = 0f;
                double centerLat = 0f;
                ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
                if (geoPoints != null && geoPoints.size() != 0) {
                    // Coordinates are summed as microdegree integers in a long. With no points,
                    // the center stays at 0,0.
                    long lat = 0;
                    long lon = 0;
                    for (GeoPoint point : geoPoints) {
                        lat += point.mLat;
                        lon += point.mLon;
                    }
                    // Integer division runs first, so the average is cut to a whole microdegree
                    // before scaling. For points at latitudes 30.0 and 30.2 the sum is 60200000,
                    // halved to 30100000, giving 30.1.
                    centerLat = lat / geoPoints.size() / 1e6;
                    centerLon = lon / geoPoints.size() / 1e6;
                }

                double area = MapUtil.getArea(wkt);
                // The area is divided by 666.6666 and rounded half-up to 10 decimals. For example,
                // 6666.666 becomes 10.0000000000.
                BigDecimal bigDecimal = new BigDecimal(area / 666.6666);
                bigDecimal = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP);
                final String requestId = UUID.randomUUID().toString();

                String date = Constant.SDF_REQUESTTIME_DB.format(new Date());

                // Every service shares one requestId but gets its own random id. On a pad the
                // picture size is fixed at 530x426.
                for (CloudService service : cloudServices) {
                    service.id = UUID.randomUUID().toString();
                    service.requestId = requestId;
                    service.bh = "";
                    if (PhoneUtil.isPad(mContext)) {
                        service.picWidth  = 530;
                        service.picHeight = 426;
                    }
                    service.type = 2;
                    service.isCoorTrans = 0;
                    service.wkt = geometry.toText();
                    service.shape=shapeBytes;
                    service.mj = bigDecimal.doubleValue();
                    // This is the radius of a circle with the same value as its area. For 10 it is
                    // sqrt(10/π) ≈ 1.784. The value goes through a float parse, so only float
                    // precision is kept.
                    service.radius = (float) Math.sqrt((Float.parseFloat(String.valueOf(bigDecimal))) / Math.PI);
                    service.centerLat = centerLat * 1;
                    service.centerLon = centerLon * 1;
                    service.requestTime = date;
                    service.mod = CloudMod.Gallery.getValue();
                    service.typeMark = 0; // 0-云查询，1-云对比
                }

                List<TaskField> taskFields = configTaskTuban.getTaskFields();
                // Only the first f_requestid field gets the shared requestId, which links the
                // tuban record to these requests.
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals("f_requestid")) {
                        field.setValue(requestId);
                        break;
                    }
                }

                // The dialog is created once and reused across calls.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();

               i.a(new k<List<CloudService>>() {
                     @Override
                     public void a(io.reactivex.j<List<CloudService>> emitter) {
                         for (CloudService service : cloudServices) {
                             String tagJson = CloudUtil.changeNotArrayDateToJson(service);

                             // The StringBuffers are filled by addNewCloudQuery and read right
                             // after it for this service. A failed request stops the loop at that
                             // service.
                             m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id,
                                     service.nodeId, service.requestId, service.tag, service.typeMark, service.bh,
                                     tagJson, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), strCloudAreaCode,
                                     strLocationName, returnId, strErr);

                             if (m_bResult == false) {
                                 emitter.a(new Throwable("新增云查询请求失败：" + strErr));
                                 break;
                             }
                             PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                             boolean getCountyResult = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                             if (getCountyResult)
                                 service.regionName = countyInfo.name;
                             service.regionCode    = strCloudAreaCode.toString();
                             service.locationName = strLocationName.toString();
                             // 把影像纳入到统一管理
                             if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr))
                                 CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                             service.id = returnId.toString();
                         }
                         // m_bResult is true here only if the loop ran through every service
                         // without a failed request.
                         if (m_bResult){
                             emitter.a(cloudServices);
                             emitter.a();
                         }

                     }
                }).a(RxJavaUtil.<List<CloudService>>transformerToMain()).a(new f<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) {
                        // Each returned service is stored locally with state 0 before the dialogs
                        // appear.
                        for (CloudService service : cloudServices) {
                            service.state = 0;
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                        }
                            mProgressDialog.dismiss();
                            final SuccessDialog dialog = new SuccessDialog(mContext);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // The first success dialog closes itself after 3000 ms.
                            i.b(3000, TimeUnit.MILLISECONDS).a(io.reactivex.a.b.a_2.a()).b(new f<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    dialog.dismiss();
                                }
                            });


                           // The tuban is saved with its new f_requestid whether or not the status
                           // changes below.
                           if(!dataManager.updateData(configTaskTuban, " f_id =? ",
                                   new String[]{tuBanKeyValue.get("f_id")})){
                               Log.e("haha", "accept: "+strErr );
                           }

                            // Status "4" moves to "5" in both the map and the field list, and then
                            // the record is saved a second time.
                            if(tuBanKeyValue.get("f_status").equals("4")){
                                tuBanKeyValue.put("f_status","5");
                                for (TaskField field : configTaskTuban.getTaskFields()) {
                                    if (field.f_fieldname.equals("f_status")) {
                                        field.setValue(5);
                                        break;
                                    }
                                }
                                dataManager.updateData(configTaskTuban, " f_id =? ",
                                        new String[]{tuBanKeyValue.get("f_id")});
                            }

                            final SuccessDialog dialog1 = new SuccessDialog(mContext,String.valueOf(15));
                            dialog1.setCancelable(false);
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.show();
                            // The second dialog closes after 3500 ms, after the first one. Only
                            // then is the detail view refreshed with the same shape field that was
                            // used for the query, and the screen goes back.
                            i.b(3500,TimeUnit.MILLISECONDS).a(io.reactivex.a.b.a_2.a()).b(new f<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    dialog1.dismiss();
                                    String wktStr;
                                    if(isShape1){
                                        wktStr = tuBanKeyValue.get("f_shape1");
                                    }else {
                                        wktStr = tuBanKeyValue.get("f_shape");
                                    }
                                    // isUseNewDetail picks which detail manager receives the
                                    // refresh.
                                    if(taskInfo.isUseNewDetail()){
                                        mUiMgr.getConfigTaskNewDetailMgr().refreshLayerDatas(wktStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                        mUiMgr.getConfigTaskNewDetailMgr().refreshNavIcon();
                                        mUiMgr.getConfigTaskNewDetailMgr().resetCloudIcon();
                                    }else {
                                        mUiMgr.getConfigTaskDetailMgr().refreshLayerDatas(wktStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                        mUiMgr.getConfigTaskDetailMgr().refreshNavIcon();
                                        mUiMgr.getConfigTaskDetailMgr().resetCloudIcon();
                                    }
                                    backBtnClick();
                                }
                            });
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mProgressDialog.dismiss();
                        // Errors containing the permission phrase get a centered hint in place of
                        // the raw message. Either way the tuban is still saved through
                        // saveGalleryAndRefresh.
                        if (throwable.getMessage().contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        saveGalleryAndRefresh(configTaskTuban);
                    }
                });

            }
        }
    }


    /**
     * 设置标绘模式
     *
     * @param type
     *            1 表示 定点，2 表示多边形
     */
    private void setData(int type) {
        this.mType = type;
        // Only type 1 changes the views. It hides the polygon controls and shows the center
        // marker.
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getGeoPoint();
            // A fix is ignored when it is missing or when either coordinate is zero.
            if ((geoPoint != null)
                    && (geoPoint.getLatitudeE6() != 0)
                    && (geoPoint.getLongitudeE6() != 0)) {
                // A fix older than 60 s still sets the focus, but the user is told to locate
                // again.
                if ((System.currentTimeMillis() - myLocationOverlay
                        .getLastLocationTime()) > 60000L) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }

                ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
            } else {
                // 无有效定位时以账号中心点为焦点
                if (mApp.getMyAccount() != null
                        && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {
                    // Degrees are scaled to microdegree integers. For example, 30.1 becomes
                    // 30100000.
                    geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                            (int) (mApp.getMyAccount().dCenterLon * 1e6));
                    ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
                }
            }
        }
    }


    private void showPopLayer(View v) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow pw = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pw, popView);
        pw.setTouchable(true);
        // A background drawable is set so that touching outside the popup can dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's normal handling.
                return false;
            }
        });
        pw.setAnimationStyle(R.style.AnimationAlpha);
        // The popup is shifted 136 dp to the left of the anchor view.
        pw.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }


}
