package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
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
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private TextView task_detail_video_tv;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private ImageView snapDetailIvCloud;

    private ProgressDialog mProgressDialog;

    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskInfo taskInfo;
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    //云查询变量
    private List<CloudService> cloudServices;
    private StringBuffer strErr = new StringBuffer();
    private boolean m_bResult = false;
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    //视频请求
    private boolean m_bVideoResult = false;

    private ConfigTaskDataManager dataManager;
    private Projection m_proj;

    /**
     * 云查询
     */
    private void sendNewCloudQuery(final ConfigTaskTuban configTaskTuban) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //云查询
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext,
                    mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        String wkt = "";
        // The f_shape1 geometry takes priority; f_shape is used only when f_shape1 is null or
        // empty.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            wkt = tuBanKeyValue.get("f_shape");
        } else {
            wkt = tuBanKeyValue.get("f_shape1");
        }
        Geometry disGeometry = null;
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        try {
            disGeometry = wktReader.read(wkt);
            wkbWriter.write(disGeometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (disGeometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        double centerLat = 0;
        double centerLon = 0;
        double area = 0;
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(disGeometry);
        if (geoPointList != null && geoPointList.size() != 0) {
            // GeoPoint coordinates are integer microdegrees, so the sums are kept as long to avoid
            // overflow across many vertices.
            long sumLat = 0, sumLon = 0;
            for (int i = 0; i < geoPointList.size(); i++) {
                GeoPoint geoPoint = geoPointList.get(i);
                sumLat += (long) geoPoint.mLat;
                sumLon += (long) geoPoint.mLon;
            }
            // The centre is the plain average of the vertices, with long division before scaling.
            // For example, latitudes 30500000 and 30500001 sum to 61000001, divide to 30500000 and
            // scale to 30.5. If the point list is null or empty, the centre stays at 0,0 and the
            // area at 0.
            centerLat = sumLat / geoPointList.size() / 1000000.0;
            centerLon = sumLon / geoPointList.size() / 1000000.0;
            area = MapUtil.getArea(wkt);
        }

        //以中心点为圆心生成圆形多边形，替换原图形
        if (taskInfo != null) {
            // For this task type, the drawn shape is replaced by a circle around the vertex
            // average. Its area then comes from the circle, not from the original WKT.
            if (taskInfo.isGdzldj()) {
                // This converts the centre back to integer microdegrees for GeoPoint, dropping
                // anything finer than 0.000001 degrees.
                GeoPoint mCurrentPoint = new GeoPoint((int) (centerLat * 1000000), (int) (centerLon * 1000000));
                float startR = Spatialcalculate.getDistOnMap(m_proj, mCurrentPoint, 20);

                MapPos mapPos = PubDef.GeoPointToMapPos84(mCurrentPoint);
                mapPos = m_proj.fromWgs84(mapPos);

                List<MapPos> datas = new ArrayList<>();
                // The step is PI/20, so the ring has up to 40 vertices starting just past angle 0.
                // Whether the vertex at exactly 2*PI is included depends on floating-point
                // accumulation. Using sin for x and cos for y starts the ring at north and runs
                // clockwise.
                for (double i = 0.15707963267948966; i <= Math.PI * 2; i += 0.15707963267948966) {
                    double x = mapPos.getX();
                    double y = mapPos.getY();
                    MapPos XYPoint = new MapPos(x + (startR * Math.sin(i)), y + (startR * Math.cos(i)));
                    // Each vertex passes through GeoPoint and back, so it is rounded to
                    // microdegree precision like the centre.
                    datas.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(XYPoint))));
                }

                disGeometry = getWktPolygonByPos(datas);
                area = garralin.tdtlibrary.util.Spatialcalculate.toAreaMapPos(datas);
                wkt = disGeometry.toString();
            }
        }

        // This rounds half-up to two decimals. For example, an area of 1333.32 gives 2.00.
        BigDecimal bDecimal = new BigDecimal(area / 666.66).setScale(2,
                BigDecimal.ROUND_HALF_UP);
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService service : cloudServices) {
            // Each service gets its own id, but all share one requestId and requestTime, so one
            // tap produces one grouped request.
            service.id = UUID.randomUUID().toString();
            service.requestId = requestId;
            service.bh = "";
            // Picture size is overridden only on pads; on other devices the values already on the
            // service are kept.
            if (PhoneUtil.isPad(mContext)) {
                service.picWidth = 530;
                service.picHeight = 426;
            }
            service.type = 2;
            service.isCoorTrans = 0;
            service.wkt = wkt;
            service.shape = GeometryUtil.getWkbFromWkt(service.wkt);
            service.mj = bDecimal.doubleValue();
            // This is the radius of a circle whose area equals mj. For example, mj 3.14 gives a
            // radius of about 1.0.
            service.radius =
                    (float) Math.sqrt(Float.parseFloat(String.valueOf(bDecimal))
                            / Math.PI);
            service.centerLat = centerLat;
            service.centerLon = centerLon;
            service.requestTime = requestTime;
            service.mod = CloudMod.Gallery.getValue();
            service.typeMark = 0;
        }
        // The dialog is created once and reused by later cloud and video requests.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) {
                boolean resultMark = true;
                // The same output buffers are passed on every iteration. The loop stops at the
                // first failed request, and services submitted before it are not stored locally
                // because onNext is never reached.
                for (CloudService cloudService : cloudServices) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, json,
                            cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);

                    if (m_bResult) {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                                strCloudAreaCode.toString(),
                                countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;//县名
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();//县编码
                        cloudService.locationName = strLocationName.toString();

                        //若云id已存在则删除云数据
                        if (CloudDbManager.getInstance(mContext)
                                .isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext)
                                    .delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        // From here on, the service is identified by the server id, which is the
                        // id stored by addNewCloudToDb.
                        cloudService.id = returnId.toString();
                    } else {
                        resultMark = false;
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                }
                if (resultMark) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cs) {
                for (CloudService cloudService : cs) {
                    // Services are stored locally with state 0 once the server has accepted every
                    // one of them.
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();
                SuccessDialog dialog = new SuccessDialog(mContext);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // The success dialog cannot be cancelled by the user and closes itself after 3
                // seconds.
                Observable.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        dialog.dismiss();
                    }
                });

                //更新云查询数据
                for(CloudService cloudService :cs) {
                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                        tuBanKeyValue.put("f_requestid", cloudService.requestId);
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(cloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }
                // The tuban row is updated by its f_id so that the requestId is kept with the
                // record.
                if(!dataManager.updateData(ConfigTaskTubanDetailMgr.this.configTaskTuban, "f_id = ?",
                        new String[]{tuBanKeyValue.get("f_id")})){
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
                if (snapDetailIvCloud != null) {//切换图片
                    snapDetailIvCloud.setImageResource(
                            R.drawable.new_cloud_ing_icon_translucent);
                }

                refreshListDatas();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                mProgressDialog.dismiss();
                // Errors whose message mentions the permission range get a fixed centred hint
                // instead of the raw server message.
                if (!error.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext,
                            "云查询请求失败：" + error.getMessage());
                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext,
                            "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                }
            }
        });
    }

    /**
     * 视频请求
     */
    private void sendVideo() {
        if (!mApp.isOnlineLogin()) {

            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");

            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();
        // The network and database work runs off the UI thread; the dialog and the video widgets
        // are touched only in the posted UI runnable.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoRequest m_model = new VideoRequest();
                m_model.tubanId = tuBanKeyValue.get("f_id");
                // If no f_tbbh field exists, tbbh is left unset on the request.
                for(TaskField taskField:configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        m_model.tbbh = taskField.getValue() + "";
                        break;
                    }
                }
                m_model.bizId = taskInfo.f_bizid;
                m_model.bizName = taskInfo.f_bizname;
                m_model.requestTime = System.currentTimeMillis() + "";
                m_model.status = 1;
                StringBuffer strReturnId = new StringBuffer();
                // This result is kept in a field because the UI runnable reads it after this
                // thread sets it.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(m_model, strReturnId,
                        strErr);
                if (m_bVideoResult) {
                    m_model.id = strReturnId.toString();
                    //将视频请求信息添加到数据库
                    m_bVideoResult =
                            VideoDatabase.getInstance(mContext).addVideoRequest(m_model, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            //成功，则改变视频的布局内容
                            task_detail_video_ll.setBackgroundResource(
                                    R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(
                                    mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else {
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    class TaskAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
