package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 任务详情图斑面板
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private List<Media> medias = new ArrayList<>();
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskInfo taskInfo;

    private ConfigTaskDataManager dataManager;

    private BasePhotoFragment photoFragment;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;

    private Marker playingVideoMaker;

    private CloudServiceReceiver cloudResultReciver;
    private TaskAddReceiver mGalleryDelReceiver;

    private GpsUtils mGpsUtils;
    private boolean mIsOnlinePreview;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private ProgressDialog mProgress;
    private boolean plotAreaChange;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ViewGroup snapDetailLayout;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;
    private boolean mIsDeleted = false;
    private StringBuffer strErr = new StringBuffer();

    private Map<String, String> tuBanKeyValue = new HashMap<>();

    class TaskAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isAdd extra is read as true.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if(!isAdd){
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }
    public void refreshLayerDatasBeifen(String wkt, String xzqdm, String qsdw){
        // The request id is read from the task fields only if it is not cached yet. resetCloudIcon
        // depends on it. The field value must be a String or null.
        if(TextUtils.isEmpty(tuBanKeyValue.get("f_requestid")))
        {
            for (TaskField field : configTaskTuban.getTaskFields())
            {
                if (field.f_fieldname.equals("f_requestid")) {
                    tuBanKeyValue.put("f_requestid",null ==  field.getValue() ? null : (String)field.getValue());
                    break;
                }
            }
        }
        tuBanKeyValue.put("f_shape",wkt);

        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_shape")) {
                field.setValue(wkt);
                break;
            }
        }

        tuBanKeyValue.put("f_shape1",wkt);

        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_shape1")) {
                field.setValue(wkt);
                break;
            }
        }
        if (wkt!=null && !wkt.equals("")){

        }
        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();
        isDrawShap = true;
        // Clears the drawn polygon and arrow markers before showLayerData is called.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        // Runs before lat, lon, area and region are written into the fields. Those values reach
        // the form through the refreash calls below and are persisted by saveTemp.
        jbxxFragment.save(null);
        // With a null shape no centroid, area or region is derived. The rest of the refresh still
        // runs.
        if(wkt == null){
        }else{
            byte[] gps = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            // On a parse failure this returns early. f_shape, f_shape1 and save(null) have already
            // run, but saveTemp, the cloud icon, map focus and the progress dialog are skipped.
            try {
                geometry = wkbReader.read(gps);
            }
            catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(geometry);
            if (pts != null && pts.size() != 0) {

                // Centroid of the outline. Points are stored as degrees times 1,000,000 and summed
                // as longs, so the average is truncated before scaling. For example, 30123456 and
                // 30123457 sum to 60246913, giving 30123456 and then 30.123456.
                long xAll = 0;
                long yAll = 0;
                for (GeoPoint pt : pts) {
                    xAll = xAll + (long) pt.mLat;
                    yAll = yAll + pt.mLon;
                }
                // In this method x holds the latitude and y the longitude. refreshZjdLayerDatas
                // uses the opposite order, and the region lookups below take (y, x), so longitude
                // goes first.
                double x = (xAll / pts.size()) / 1000000.0;
                double y = (yAll / pts.size()) / 1000000.0;
                int foundedNum = 0;

                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_lat")) {
                        field.setValue(x);
                        tuBanKeyValue.put("f_lat", String.valueOf(x));
                        ++foundedNum;
                    } else if (field.f_fieldname.equals("f_lon")) {
                        field.setValue(y);
                        tuBanKeyValue.put("f_lon", String.valueOf(y));
                        ++foundedNum;
                    }
                    // foundedNum counts field names seen, not values written. The loop ends once
                    // both names have appeared, and a duplicated name would end it early.
                    if (foundedNum == 2) {
                        break;
                    }
                }

                // 获取面积
                double area = Spatialcalculate.toArea(pts);
                DecimalFormat decimalFormatOne = new DecimalFormat("##0.0");
                DecimalFormat decimalFormatTwo = new DecimalFormat("##0.00");
                foundedNum = 0;
                if (configTaskTuban != null) {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_tbmj")) {
                            // Area is divided by 666.66 and rounded to one decimal, so 1333.32
                            // becomes 2.0. Parsing the formatted string back keeps the stored
                            // value equal to the shown one.
                            field.setValue(Double.parseDouble(decimalFormatOne.format(area / 666.66)));
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(decimalFormatOne.format(area / 666.66)));
                            } else if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                // For the ZJD form this replaces the value set just above with the
                                // raw area rounded to two decimals, so 1333.326 becomes 1333.33.
                                field.setValue(StringUtil.getDouble(decimalFormatTwo.format(area),0.0));
                                ((ConfigZjdJbxxFragment) jbxxFragment).refreashTbmj(StringUtil.getDouble(decimalFormatTwo.format(area),0.0));
                            }
                            foundedNum++;
                        } else if (field.f_fieldname.equals("f_xzqdm")) {
                            // When no code is passed in, it is looked up from the centroid and the
                            // first match is taken. Lookup errors go into the shared error buffer.
                            if(xzqdm != null && !TextUtils.isEmpty(xzqdm)) {
                            }
                            else{
                                List<String> xzqmcs = new ArrayList<String>();
                                if(RegionDatabase.getInstance(mContext).getRegionCodesByLocation(y,x,xzqmcs,error)){
                                    if(CollectionUtil.isNotEmpty(xzqmcs)) {
                                        xzqdm = xzqmcs.get(0);
                                    }
                                }
                            }
                            if(xzqdm != null && !TextUtils.isEmpty(xzqdm)) {
                                field.setValue(xzqdm);
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                    ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqdm(xzqdm);
                                } else if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                    ((ConfigZjdJbxxFragment) jbxxFragment).refreashXzqdm(xzqdm);
                                }
                            }
                            foundedNum++;
                        } else if (field.f_fieldname.equals("f_qsdw")) {
                            // Same rule as xzqdm: a passed-in qsdw wins, otherwise the first
                            // region name at the centroid is used.
                            if(qsdw != null && !TextUtils.isEmpty(qsdw)) {
                            }
                            else{
                                List<String> qsdws = new ArrayList<String>();
                                if(RegionDatabase.getInstance(mContext).getRegionNamesByLocation(y,x,qsdws,error)){
                                    if(CollectionUtil.isNotEmpty(qsdws)) {
                                        qsdw = qsdws.get(0);
                                    }
                                }
                            }
                            if(qsdw != null && !TextUtils.isEmpty(qsdw)) {
                                field.setValue(qsdw);
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                    ((ConfigZjdJbxxFragment) jbxxFragment).refreashQsdw(qsdw);
                                }
                            }
                            foundedNum++;
                        }
                        // A match counts even when no xzqdm or qsdw could be found, so the loop
                        // still stops after the three names.
                        if (foundedNum == 3) {
                            break;
                        }
                    }
                }
            }
        }
        saveTemp();
        resetCloudIcon();
        // 聚焦到整个图斑
        focusAndZoomToGalleryShape();
        // The dialog is created once and reused on later refreshes.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();
        // Emits one fixed message. Both callbacks dismiss the dialog, because it cannot be
        // cancelled by the user.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) {
                StringBuffer describeShape = new StringBuffer();
                describeShape.append("重新需要从后台来定位经纬度,地点名称?");
                subscriber.onNext(describeShape.toString());
                subscriber.onComplete();
            }
        }).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String drawObject) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void refreshNavIcon(){
        boolean hasLonAndLat = false;
        // f_shape1 takes precedence over f_shape. A non-null point list counts as located even
        // when it is empty.
        String shape = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(shape)) {
            shape = tuBanKeyValue.get("f_shape");
        }
        ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(shape);
        if (pts != null) {
            hasLonAndLat = true;
        } else {
            // Only positive coordinates count, so zero or negative lon or lat are treated as
            // missing.
            if (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0) > 0
                    && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0) > 0) {
                hasLonAndLat = true;
            } else {
                //匹配资源下的地理信息
                if(mIsOnlinePreview) {
                    //在线浏览
                    for (Media media : medias) {
                        // Only type 1 media with non-zero coordinates give a location. Online
                        // preview checks the loaded list, and offline mode reads the media for
                        // this f_id from the database.
                        if (media.getType() == 1) {
                            if (media.getLat() != 0 && media.getLon() != 0) {
                                hasLonAndLat = true;
                                break;
                            }
                        }
                    }

                }
                else {
                    //非在线浏览
                    List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                    for (Media media : mediaList) {
                        if (media.getType() == 1) {
                            if (media.getLat() != 0 && media.getLon() != 0) {
                                hasLonAndLat = true;
                                break;
                            }
                        }
                    }
                }

            }
        }

        // The nav icon is selected when no location was found.
        if (hasLonAndLat) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    /**
     * Here x is the longitude and y the latitude: f_lat takes y and f_lon takes x.
     */
    public void refreshZjdLayerDatas(double x, double y, String wkt, String xzqdm, String zdwz,String xzqdmbh){
        // Unlike refreshLayerDatasBeifen, this always refreshes the cached request id from the
        // fields.
        for (TaskField field : configTaskTuban.getTaskFields())
        {
            if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid",null ==  field.getValue() ? null : (String)field.getValue());
                break;
            }
        }

        int foundedNum = 0;

        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_lat")) {
                field.setValue( y);
                tuBanKeyValue.put("f_lat", String.valueOf(y));
                ++foundedNum;
            } else if (field.f_fieldname.equals("f_lon")) {
                field.setValue(x);
                tuBanKeyValue.put("f_lon", String.valueOf(x));
                ++foundedNum;
            }else if(field.f_fieldname.equals("f_shape1")){
                field.setValue(wkt);
                tuBanKeyValue.put("f_shape1",wkt);
                ++foundedNum;
            }else if(field.f_fieldname.equals("f_shape")){
                field.setValue(wkt);
                tuBanKeyValue.put("f_shape",wkt);
                ++foundedNum;
            }
            else if(field.f_fieldname.equals("f_changeshape")){
                // Marks the shape as changed. The loop ends after all five names are seen.
                field.setValue(1);
                ++foundedNum;
            }
            if (foundedNum == 5) {
                break;
            }
        }

        // f_xzqdmsys is only overwritten when a non-empty value is passed.
        if(!TextUtils.isEmpty(xzqdmbh)) {
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_xzqdmsys")) {
                    field.setValue(xzqdmbh);
                    break;
                }
            }
        }

        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        jbxxFragment.save(null);

        foundedNum = 0;

        if (configTaskTuban != null) {
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_xzqdm")) {
                    if(xzqdm != null && !TextUtils.isEmpty(xzqdm)) {
                        field.setValue(xzqdm);
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            ((ConfigZjdJbxxFragment) jbxxFragment).refreashXzqdm(xzqdm);
                        }
                    }
                    foundedNum++;
                }
                else if (field.f_fieldname.equals("f_zdwz")) {
                    // zdwz is written only for tasks whose remark is "zjd" and only when a value
                    // is given.
                    if("zjd".equals(taskInfo.f_remark) && !TextUtils.isEmpty(zdwz)){
                        field.setValue(zdwz);
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            ((ConfigZjdJbxxFragment) jbxxFragment).refreashZdwz(zdwz);
                        }
                    }
                    foundedNum++;
                }
                if (foundedNum == 2) {
                    break;
                }
            }
        }

        saveTemp();
        resetCloudIcon();
        // 聚焦到整个图斑
        focusAndZoomToShapeWithoutMedia();

        if(situationFragment!=null && situationFragment instanceof ConfigZjdWy3Fragment) {
            ((ConfigZjdWy3Fragment)situationFragment).refreshZdFwTipView();
        }

        // The type comes from the form first, with the stored f_zdlx field as the fallback.
        String zdlx = "";
        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
            zdlx = ((ConfigZjdJbxxFragment)jbxxFragment).getZdlx();
        }
        if(TextUtils.isEmpty(zdlx)) {
            for (TaskField field : configTaskTuban.getTaskFields()){
	            if (field.f_fieldname.equals("f_zdlx")) {
                    zdlx = String.valueOf(field.getValue());
                    break;
                }
            }
        }

        if(!TextUtils.isEmpty(zdlx)) {
            if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                ((ConfigZjdJbxxFragment) jbxxFragment).getBhByZdlx(zdlx);
            }
        }

        if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
            ((ConfigZjdPhotoFragment) photoFragment).refreshDatas();
        }
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
        mIsDeleted = false;
        // Layers and media are cleared only while the panel view is attached, so a second call
        // skips them.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;

            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null ) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        // Receivers are nulled after unregistering so a repeated removeLayout does not unregister
        // twice. Android throws IllegalArgumentException for a receiver that is not registered.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Stop errors are swallowed so the rest of teardown is never interrupted.
        try {
            AudioPlayer.stop();
        } catch (Exception e) {

        }
    }


    public void resetCloudIcon() {
        //云查询图标
        if(mIsOnlinePreview){
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        }
        else {
            // Without a request id no cloud query exists, so the plain icon is shown.
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(tuBanKeyValue.get("f_requestid"));
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {

                    // 请求完成数量
                    List<Object> rightList = new ArrayList<>();
                    // 请求失败数量
                    List<Object> errorList = new ArrayList<>();

                    // State 1 counts as a returned result and state 3 as a failure. Any other
                    // state means the request is still pending.
                    for (CloudService cloudService : root.getCloudServices()) {
                        if (cloudService.state == 1) {
                            rightList.add(cloudService.tag);
                        } else if (cloudService.state == 3) {
                            errorList.add(cloudService.tag);
                        }
                    }

                    // 有返回结果
                    if (rightList.size() > 0) {
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                    } else {
                        // With an empty service list both sizes are 0, so the plain icon is shown.
                        // If the database lookup fails, the icon is left unchanged.
                        if (errorList.size() == root.getCloudServices().size()) {
                            // 全部失败
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                        } else {
                            //正在请求中
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                        }

                    }

                }
            }
        }

    }

    /**
     * 重置视频图标
     */
    public void resetVideoIcon(){

        // An existing video for this task and tuban switches the control to the waiting state;
        // otherwise it offers a request.
        Boolean hasVideo = VideoDatabase.getInstance(mContext).hasVideo(taskInfo.f_bizid,tuBanKeyValue.get("f_id"));
        if(hasVideo){
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        }
        else{
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }
    }
}
