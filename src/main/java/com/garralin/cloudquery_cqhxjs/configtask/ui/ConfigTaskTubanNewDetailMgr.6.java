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
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 图斑新增界面
 *
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {
    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private ImageView snapDetailIvCloud;
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private ProgressDialog mProgressDialog;
    /**
     * This error buffer is shared by the cloud query, the video request and the database calls.
     */
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private List<CloudService> cloudServices;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;
    private ImageView task_detail_video_iv;
    private boolean m_bVideoResult = false;
    private boolean m_bResult = false;
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    //删除采集
    class GalleryDelReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdd defaults to true, so taskIds is read only when the sender explicitly passes
            // false.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            ArrayList<String> taskIds = new ArrayList<>();
            if (!isAdd){//删除图片
                taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    /**
     * 云查询请求
     */
    private void sendNewCloudQuery(final ConfigTaskTuban configTaskTuban) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {//网络不可用
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {//没有云查询项
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        //-----------------图斑几何图形----------------------
        String strWKT = "";
        // f_shape1 takes priority over f_shape whenever it is non-empty.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            strWKT = tuBanKeyValue.get("f_shape");
        } else {
            strWKT = tuBanKeyValue.get("f_shape1");
        }
        WKTReader wktRead = new WKTReader();
        WKBWriter wkbWeiter = new WKBWriter();
        Geometry geometry = null;
        byte[] bytes = null;
        try {
            geometry = wktRead.read(strWKT);
            bytes = wkbWeiter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (null == geometry) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        double dblAvgX = 0.0d;
        double dblAvgY = 0.0d;
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
        if (null != geoPointList && geoPointList.size() != 0) {
            long longAvgX = 0;
            long longAvgY = 0;

            // Each coordinate is cast to long before summing, so fractional parts are dropped per
            // point; the sum is divided by the point count and then by 1,000,000. Example: mLat
            // values 30000000 and 30000003 give 60000003 / 2 = 30000001, then 30.000001.
            for (GeoPoint geoPoint : geoPointList) {
                longAvgX += (long) geoPoint.mLat;
                longAvgY += (long) geoPoint.mLon;
            }

            longAvgX = longAvgX / geoPointList.size();
            longAvgY = longAvgY / geoPointList.size();

            dblAvgX = longAvgX;
            dblAvgX /= 1000000;

            dblAvgY = longAvgY;
            dblAvgY /= 1000000;
        }

        // The WKT area is divided by 666.6666 before rounding. Example: an area of 6666.666 gives
        // 10.0.
        double dblArea = MapUtil.getArea(strWKT) / 666.6666d;
        BigDecimal bigDecimal = new BigDecimal(dblArea);
        // mj keeps 10 decimal places, rounded half up.
        bigDecimal = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP);

        //-----------------数据赋值-----------------------
        String strRequestId = UUID.randomUUID().toString();
        String strRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = strRequestId;
            cloudService.bh = "";
            // Only pads override the picture size; other devices keep the size the service already
            // carries.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bytes;
            cloudService.mj = bigDecimal.doubleValue();
            // The radius is that of a circle with the rounded mj as its area, using sqrt(mj / pi).
            // Example: mj 3.1415926536 gives a radius of about 1.0.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal)) / 3.141592653589793d);
            // dblAvgX is built from mLat, so it goes into centerLat; addNewCloudQuery below takes
            // the longitude before the latitude.
            cloudService.centerLat = dblAvgX * 1.0d;//Lat在前
            cloudService.centerLon = dblAvgY * 1.0d;//Lon在后
            cloudService.requestTime = strRequestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        i.a(new k<List<CloudService>>() {
            @Override
            public void a(j<List<CloudService>> e) {
                boolean bSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    String strDetail = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // The same StringBuffers are passed for every service, so the area code,
                    // location name and returned id read after each call come from how
                    // addNewCloudQuery fills them on that call.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                            strDetail, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode, strLocationName, returnId,
                            strErr);
                    // The first failure emits the error and stops the loop, so the list is never
                    // emitted; services already added on the server before the failure are not
                    // rolled back here.
                    if (!m_bResult) {
                        bSuccess = false;
                        e.a(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    } else {
                        // 保存行政区所在位置
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean bResult = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                        if (bResult) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();

                        // Any stored row under the local UUID is removed before the id is swapped
                        // for the server id. The success handler later stores the row again under
                        // the new id.
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        cloudService.id = returnId.toString();
                    }
                }
                if (bSuccess) {
                    e.a(cloudServices);
                    e.a();
                }
            }
        }).a(RxJavaUtil.transformerToMain()).a((new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) {
                for (CloudService cloudService : cloudServices) {
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                    }
                }

                mProgressDialog.dismiss();
                final SuccessDialog dialog = new SuccessDialog(mContext);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The success dialog cannot be cancelled by the user and closes itself after 3000
                // ms.
                i.b(3000L, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        dialog.dismiss();
                    }
                });

                // Every service carries the same requestId, so the first non-empty one is enough
                // to fill f_requestid.
                for (CloudService cloudService : cloudServices) {
                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                        tuBanKeyValue.put("f_requestid", cloudService.requestId);
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_requestid")) {
                                field.setValue(cloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }

                // The row is matched by the f_id taken from tuBanKeyValue.
                if (!dataManager.updateData(ConfigTaskTubanNewDetailMgr.this.configTaskTuban, "f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }

                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }

                refreshListDatas();
            }
        }), (new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                mProgressDialog.dismiss();
                // The message is matched by substring, because the error text is built from the
                // prefix plus whatever strErr holds.
                if (throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                }
            }
        }));
    }

    /**
     * 视频请求
     *
     */
    private void sendVideo() {
        //弹框等待
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {//网络不可用
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Common.SetProgressDialog runs only when the dialog is first created here. A dialog
        // already created by the cloud query is reused without it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final VideoRequest videoRequest = new VideoRequest();
                videoRequest.tubanId = tuBanKeyValue.get("f_id");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        videoRequest.tbbh = "" + taskField.getValue();
                        break;
                    }
                }
                videoRequest.bizId = taskInfo.f_bizid;
                videoRequest.bizName = taskInfo.f_bizname;
                videoRequest.requestTime = String.valueOf(System.currentTimeMillis());
                videoRequest.status = 1;
                StringBuffer id = new StringBuffer();
                // The local video record is written only after the server accepts the request, and
                // it is stored under the id the server returns.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoRequest, id, strErr);
                if (m_bVideoResult) {
                    videoRequest.id = id.toString();
                    m_bVideoResult = VideoDatabase.getInstance(mContext).addRequest(videoRequest, strErr);
                }

                // m_bVideoResult is a field, so the UI thread reads the outcome set by the worker
                // thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else {
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Pushes the value to every open tab fragment. It does nothing when no tabs are registered.
     */
    private void setTabRefreashField(String key, Object value) {
        if (tabFragments.size() != 0) {
            for (String fragTag : tabFragments.keySet()) {
                tabFragments.get(fragTag).setFieldValueAndRefresh(key, value);
            }
        }
    }
}
