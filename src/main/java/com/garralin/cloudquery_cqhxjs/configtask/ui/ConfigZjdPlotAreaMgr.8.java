package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.MediaPicViewActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.popup.MeasurePopup;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseLayout {

    class InfoPopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String signature = intent.getStringExtra("sign");
                // -1 is the value used when the extra is missing. The signature is passed on only
                // while the popup exists.
                if (requestCode != -1 && infoPop != null) {
                    infoPop.setSignature(requestCode, signature);
                }
            }
        }
    }

    private Projection m_proj;

    private List<CloudService> cloudServices;

    private int mType = 2;

    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();

    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * The step count starts at 1 and is compared with needStep to decide when to finish.
     */
    private int step = 1; // 步骤
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    private ConfigTaskTuban configTaskTuban;
    private ImageView new_plot_point_center_iv;
    private LinearLayout plotAreaOperate;
    private ImageView iv_adjust;
    private boolean isShape1;
    private ViewGroup mPlotAreaLayout;
    private MeasurePopup infoPop;
    private int who;
    private int needStep;
    private ConfigTaskDataManager dataManager;
    private boolean hasZs;
    private ProgressDialog mProgressDialog;
    private LocationOverlay myLocationOverlay;

    private void setData(int measureType) {
        mType = measureType;
        // Only type 1 changes the view. Other types are just stored.
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            if (myLocationOverlay == null)
                myLocationOverlay = mApp.getMyLocationOverlay();
            // 设置地图中心
            GeoPoint geoPoint = myLocationOverlay
                    .getGeoPoint();
            // A zero latitude or longitude is treated the same as having no location.
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0
                    || geoPoint.getLongitudeE6() == 0) {
                // The account centre is used only when both of its coordinates are positive.
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {

                    if (mApp.is_gcj02)
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);

                    // Degrees are scaled by 1E6 and cast, so the E6 values are truncated.
                    GeoPoint accountCenter = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));

                    ((MainActivity) mContext).getMapView().setFocusPos(
                            m_proj.fromWgs84(PubDef.GeoPointToMapPos84(accountCenter)), 0.5f);
                }
            } else {
                // A fix older than 60000 ms (60 s) only gives a warning, and the map still centres
                // on it.
                if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000)
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");

                if (mApp.is_gcj02)
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);

                ((MainActivity) mContext).getMapView().setFocusPos(
                        m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
            }
        }
    }

    /**
     * This needs an online login and a network connection. With no cloud services, it saves the
     * gallery and returns without changing the step.
     */
    private void sendCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // 常规检测：网络可用性
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // 获取需要云查询类型
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        String shape;
        // isShape1 chooses whether f_shape1 or f_shape is sent.
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geometry;
        byte[] data;
        // A WKT that does not parse shows a toast and returns with the step unchanged.
        try {
            geometry = reader.read(shape);
            data = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        double dCenterLat = 0;
        double dCenterLon = 0;
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        if (geoPoints == null || geoPoints.size() == 0) {
        } else {
            // The E6 coordinates are summed into longs because a few dozen points near 180000000
            // would already overflow an int sum.
            long lat = 0;
            long lon = 0;
            for (GeoPoint pt : geoPoints) {
                lat += pt.mLat;
                lon += pt.mLon;
            }
            // Each sum is divided by the point count as whole numbers before the division by 1e6,
            // so the fraction below one E6 unit is dropped. For example, a sum of 90000003 over 2
            // points gives 45000001, then 45.000001.
            dCenterLat = lat / geoPoints.size() / 1e6;
            dCenterLon = lon / geoPoints.size() / 1e6;
        }
        // The area is divided by 666.66 and rounded half-up to two places. For example, 1333.32
        // becomes 2.00.
        BigDecimal b = new BigDecimal(MapUtil.getArea(shape) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        // 添加项
        String requestId = UUID.randomUUID().toString();
        String sRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloud : cloudServices) {
            cloud.id = UUID.randomUUID().toString();
            cloud.requestId = requestId;
            cloud.bh = "";
            // Only pads set the picture size. Other devices keep the values the service already
            // has.
            if(PhoneUtil.isPad(mContext)){
                cloud.picWidth = 530;
                cloud.picHeight = 426;
            }
            cloud.type = 2;
            cloud.isCoorTrans = 0;
            cloud.wkt = geometry.toText();
            cloud.shape = data;
            cloud.mj = b.doubleValue();
            // This is the radius of a circle with the same area as the rounded value. For example,
            // 3.14 gives a radius of about 1.0.
            cloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(b)) / Math.PI);
            cloud.centerLat = 1 * dCenterLat;
            cloud.centerLon = 1 * dCenterLon;
            cloud.requestTime = sRequestTime;
            cloud.mod = CloudMod.Gallery.getValue();
            cloud.typeMark = 0;
        }
        // Only the first f_requestid field gets the shared request id, which links the plot record
        // to this request when it is saved.
        List<TaskField> fields = configTaskTuban.getTaskFields();
        // 改下f_requestid字段值
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_requestid")) {
                field.setValue(requestId);
                break;
            }
        }

        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                // This stops at the first failed request and reports an error. Services handled
                // before that point have already been added on the server and carry the server's
                // id.
                Iterator<CloudService> it = cloudServices.iterator();
                while (it.hasNext()) {
                    CloudService cloudService = it.next();
                    //1.新增至服务器
                    String noArrayJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, noArrayJson, cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    //2.验证本地数据库是否存在该id
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        //存在:删除数据
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    //3.使用服务器返回的id
                    cloudService.id = returnId.toString();
                }
                // Only emitted if the last add succeeded. After an error, nothing else is sent.
                if (m_bResult) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices1) throws Exception {
                for (CloudService cloudService : cloudServices1) {
                    cloudService.state = 0;
                    // 写入本地数据库
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                    }
                }

                mProgressDialog.dismiss();

                // The row to update is matched by the plot's f_id.
                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                    Log.e("haha", "accept: " + strErr);
                }

                // 状态为4的地块改为5
                String zdzt = tuBanKeyValue.get("f_status");
                // Status 4 is changed to 5 in both the map and the task field, then the record is
                // saved a second time.
                if (zdzt.equals("4")) {
                    tuBanKeyValue.put("f_status", "5");
                    List<TaskField> fields = configTaskTuban.getTaskFields();
                    for (TaskField field : fields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }

                // The success and error paths both move to the next step, or finish when the last
                // needed step is reached. The error path also saves the gallery first.
                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                mProgressDialog.dismiss();
                // Matched by substring of the server message so that a permission refusal gets the
                // centred long toast.
                if (t.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                }else
                    ToastUtil.showMsgLongTime(mContext, t.getMessage());

                saveGalleryAndRefresh(configTaskTuban);

                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });
    }

    /**
     * saveZdkzxx runs before binding, and the popup is created once and then bound again on every
     * show.
     */
    private void showInfoPop() {
        saveZdkzxx();
        if (infoPop == null) {
            infoPop = new MeasurePopup(mContext, mPlotAreaLayout, 1);
        }
        infoPop.bindData(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setCallback(new MeasurePopup.MeasureCallback() {
            @Override
            public void onSave() {
                if (infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {
                ConfigZjdPlotAreaMgr.this.who = who;
                // who 0 takes media with request 202, and any other value uses 203.
                if (ConfigZjdPlotAreaMgr.this.who == 0) {
                    takeMedias(202);
                } else {
                    takeMedias(203);
                }
            }

            @Override
            public void onShowImgs(List<Media> medias, int pos, int who, boolean isCorrect) {
                ConfigZjdPlotAreaMgr.this.who = who;
                MediaPicViewActivity.startForResult((MainActivity) mContext, pos, false, medias,
                        true, ConfigZjdPlotAreaMgr.this.who, 1113);
            }

        });
        // Closing the popup steps back one step. onSave dismisses first, so the step goes back
        // before stepFinish runs.
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }

    private void showPopLayer(View view) {
        View popLayer = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow pw = new PopupWindow(popLayer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pw, popLayer);
        pw.setTouchable(true);
        // A background drawable is needed for outside touches to close the popup on older Android
        // versions.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        // Returning false lets touches pass on to the popup as usual.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pw.setAnimationStyle(R.style.AnimationAlpha);


        // The -136 dp offset moves the popup to the left of the anchor view.
        pw.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);

    }
}
