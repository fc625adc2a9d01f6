package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener,BaseFragment.OnKeyBoardLister {
    private ViewGroup snapDetailLayout;
    private ScrollLayout scrollLayout;
    private ConfigTaskInfo taskInfo;//当前任务
    private ConfigTaskDataManager dataManager;
    private ConfigTaskTuban configTaskTuban;

    private StringBuffer error=new StringBuffer();
    /**
     * Hashtable rejects null keys and values. Every fragment here is unregistered when the page
     * closes.
     */
    private Map<String,ConfigTaskTab2Fragment> tabFragments=new Hashtable<String, ConfigTaskTab2Fragment>();

    private BasePhotoFragment photoFragment;
    private boolean isNeedSave;
    private boolean isNewAdd;

    private StringBuffer strErr = new StringBuffer();

    // 上次存储的TuBan图斑的K-V信息
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    // 为true表示图斑有更新，要保存
    private boolean plotAreaChange;
    private boolean drawChange;
    private int maxOffset;

    private DataExportDialog uploadDialog;
    private Projection m_proj;

    @Override
    protected void addLayout(){
        // The UI is built only once. If the view is already attached, it is just made visible
        // again.
        if(!ViewUtil.checkViewAdded(mUiContainer,snapDetailLayout)){
            if(snapDetailLayout==null){
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout,lp);
        }
        else
        {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity)mContext).showMapLayers(false,false,false,false,false,false,false,false,false,false);

    }

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an add. Only a delete carries the selected taskIds.
            boolean plotChange=intent.getBooleanExtra("isAdd",true);
            if(!plotChange){//如果是删除，选中id的list
                ArrayList<String> ids=intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    // 影像上传
    private void uploadData(final int uploadType,final boolean forceFlag) {
        // Uploading needs an online login and a live network. Either failure only shows a toast.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog cannot be cancelled and hides its cancel button while the upload runs.
        uploadDialog = new DataExportDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">云端</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        uploadDialog.setDetailVisible(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        // The upload runs off the UI thread. Results and errors reach the page only through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the record on screen is uploaded.
                List<ConfigTaskTuban> pendingList = new ArrayList<>();
                pendingList.add(configTaskTuban);
                //开始上传
                ConfigTaskUploadManager configTaskUploadManager = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext());
                // The upload database is <CONFIG_TASK_PATH>/<f_tablename>.db. On failure, message
                // 112 carries the error text from strErr.
                if(!configTaskUploadManager.initUploadDb(SurveyApp.CONFIG_TASK_PATH + File.separator+ taskInfo.f_tablename+".db",SurveyApp.CONFIG_TASK_PATH,strErr)){
                    Message message = new Message();
                    message.what = 112;
                    message.obj = strErr.toString();
                    mHandler.sendMessage(message);
                }else {
                    if (!ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(pendingList, strErr)) {
                        Message message = new Message();
                        message.what = 112;
                        message.obj = strErr.toString();
                        mHandler.sendMessage(message);
                    } else {
                        //可以上传照片
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, uploadType,forceFlag, pendingList, mHandler, strErr);
                    }
                }
            }
        }).start();
    }

    /**
     * 关闭详情界面，并注销各页签
     */
    private void viewBack(){
        // The layout is torn down and the main view and layers are restored before the tab
        // fragments are unregistered.
        destroyLayout();
        ((MainActivity)mContext).restoreMainLayout();
        ((MainActivity)mContext).restoreMapLayers();
        super.backBtnClick();

        if (this.tabFragments.size() != 0) {//注销各页签
            Iterator<String> iterator=this.tabFragments.keySet().iterator();
            while(iterator.hasNext()){
                String key=iterator.next();
                ConfigTaskTab2Fragment fragment=this.tabFragments.get(key);
                fragment.unRegister();
            }
        }
    }

    @Override
    public void backBtnClick() {
        //点击返回后：隐藏图斑的详细界面
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //窗口的根视图
        View view = ((Activity) mContext).getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Judged from the last saved key-values. A record counts as having no shape only when both
        // f_shape and f_shape1 are empty.
        boolean isInvalid = (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
        if (isNewAdd && isInvalid) {
            String title = "zjd".equals(taskInfo.f_remark) ? "未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?" : "未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?";
            final MessageDialog2 dialog = new MessageDialog2(mContext, null, title, 2);
            dialog.setButtonTexts("否", "是");
            dialog.setListener(new MessageDialog2.OnMessageListener() {

                @Override
                public void onPositive(MessageDialog2 md) {
                    dialog.dismiss();
                    // 删除此次新增的无效图斑
                    dataManager.deleteData(" f_id  = ? ", new String[]{tuBanKeyValue.get("f_id")});
                    viewBack();
                }

                @Override
                public void onNegative(MessageDialog2 md) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setSize(0.95, 0.28);
            // Returns without saving. Deleting and leaving happen only in the dialog's positive
            // callback.
            return;
        }

        // Saves only when saving is enabled and the photos, plot area, drawing or a tab has
        // changed. Otherwise the page just closes.
        if (isNeedSave && (this.photoFragment.checkChange() || this.plotAreaChange || this.drawChange || this.checkTabFrgsChange())) {
            // 保存信息
            saveConfigTuBan();
            this.photoFragment.resetChange();

            String where;
            String[] whereArgs;
            // For zjd, only photo types 201, 204 and 205 count as plot photos.
            if ("zjd".equals(taskInfo.f_remark)) {//宗地：只查指定类型的照片
                where = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
                whereArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(201),
                        String.valueOf(204), String.valueOf(205)};
            } else {
                where = "f_galleryid=?";
                whereArgs = new String[]{tuBanKeyValue.get("f_id")};
            }
            boolean isHasPlotPhoto = CollectionUtil.isNotEmpty(dataManager.selectMedias(where, whereArgs, "order by f_time desc", null, error));
            boolean isHasPlot = false;
            if ("zjd".equals(taskInfo.f_remark)) {
                // A missing or unparseable coordinate defaults to 0, so it counts as no plot. Both
                // values must be above 0.
                isHasPlot = StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0) > 0
                        && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0) > 0;
            } else {
                //判断地块明细信息是否为空
                isHasPlot = !(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
            }
            // Status rule once the record has photos, a plot and all non-nullable fields: 4
            // becomes 5, and anything other than 5 or 3 becomes 3. Both the field and
            // tuBanKeyValue are set, because the prompt further down reads the status from
            // tuBanKeyValue.
            if (isHasPlotPhoto && isHasPlot && isAllNotNullableFieldHasValue()) {
                if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(5);
                            tuBanKeyValue.put("f_status", String.valueOf(5));
                            break;
                        }
                    }
                } else if (!String.valueOf(5).equals(tuBanKeyValue.get("f_status"))
                        && !String.valueOf(3).equals(tuBanKeyValue.get("f_status"))) {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(3);
                            tuBanKeyValue.put("f_status", String.valueOf(3));
                            break;
                        }
                    }
                }

                // 校验必填项
                boolean validResult = true;
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    // If f_ismycreate is "1", a field is checked when it is outwork or base;
                    // otherwise it is checked only when it is outwork.
                    boolean isOutOrBaseEdit = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1") ?//是否本人创建
                            field.f_isoutwork == 1 || field.f_isbase == 1 : field.f_isoutwork == 1;//是否外业采集
                    if (field.f_nullable == 0 && isOutOrBaseEdit) {
                        // Only varchar and text fields are checked for emptiness. Fields of other
                        // types pass even when empty.
                        switch (field.f_fieldtype) {
                            case "varchar":
                            case "text":
                                // String.valueOf turns a null value into the text "null", and that
                                // text is passed along to be read as empty.
                                if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()), "null", ""))) {
                                    validResult = false;
                                }
                                break;
                        }
                    }else if(field.f_fieldname.equals("f_sfydjzl")){//是否有登记证明
                        if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()), "null", ""))) {
                            validResult = false;
                            break;
                        }
                    }
                }
                // A failed required-field check forces status 6, overriding the 3 or 5 set just
                // above.
                if (!validResult) {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(6);
                            tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
            }
            else if(!isAllNotNullableFieldHasValue()) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_status")) {
                        field.setValue(6);
                        tuBanKeyValue.put("f_status", String.valueOf(6));
                        break;
                    }
                }
            }
            //模式2下，将f_ismy由0置为1
            if (taskInfo.f_mode == 2) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname) && (int) field.getValue() == 0) {
                        field.setValue(1);
                    }
                }
            }
            // A new record is inserted; an existing one is updated by its f_id.
            if (this.isNewAdd) {
                if (!this.dataManager.insertData(configTaskTuban, strErr)) {
                    ToastUtil.showMsg(this.mContext, strErr.toString());
                }
            } else {
                this.dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
            }
            //刷新列表，更新Recycler数据源
            refreshListDatas();
            // Statuses 5 and 3 offer an upload. Choosing to submit starts the upload without
            // calling viewBack here; only "later" closes the page.
            if ("5".equals(tuBanKeyValue.get("f_status")) || "3".equals(tuBanKeyValue.get("f_status"))) {
                final MessageDialog2 dialog2 = new MessageDialog2(mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                dialog2.setButtonTexts("稍后提交", "马上提交");
                dialog2.setListener(new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 md) {
                        dialog2.dismiss();
                        //上传当前图斑
                        uploadData(2, false);
                    }

                    @Override
                    public void onNegative(MessageDialog2 md) {
                        dialog2.dismiss();
                        viewBack();
                    }
                });
                dialog2.show();
                dialog2.setSize(0.91, 0.24);
            } else
                viewBack();
        } else {
            viewBack();
        }
    }

    /**
     * 运行时权限配置：使用多媒体录制功能：录音功能
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission() {
    }


    private void zoomToBound(ArrayList<GeoPoint> geos){
        // Points are WGS84. On a GCJ-02 map they are shifted before the bounds are computed.
        if(mApp.is_gcj02){
            ArrayList<GeoPoint> list2 = new ArrayList<GeoPoint>();
            for (GeoPoint geoPoint : geos) {
                GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                list2.add(point);
            }
            geos = list2;
        }
        MapBounds bounds = MapUtil.getMapBounds(m_proj, geos);
        // The fit area runs from just below the status bar to the scroll panel's max offset plus
        // 90dp above the screen bottom, so the shape stays clear of the panel.
        ScreenPos leftBottom = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
        ((MainActivity)mContext).getMapView().moveToFitBounds(bounds,
                screenBounds, false, 0.5f);
    }

    private void zoomToCenter(GeoPoint center,float zoom){
        ((MainActivity)mContext).getMapView().setZoom(zoom,0.0f);

        ScreenPos leftBottomScreen = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTopScreen = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos leftBottom = ((MainActivity) (mContext)).getMapView().screenToMap(leftBottomScreen);
        MapPos rightTop = ((MainActivity) (mContext)).getMapView().screenToMap(rightTopScreen);

        GeoPoint leftBottomC = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(leftBottom));
        GeoPoint rightTopC = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(rightTop));

        int latUpper = center.getLatitudeE6();
        // Half of the visible span in E6 units. For example, a 20000 latitude span centred at
        // 30000000 gives 30010000 north and 29990000 south.
        int latNorth = latUpper + (int) Math.abs((rightTopC.getLatitudeE6() - leftBottomC.getLatitudeE6()) / 2);
        int lngWest = center.getLongitudeE6() - (int) Math.abs((rightTopC.getLongitudeE6() - leftBottomC.getLongitudeE6()) / 2);
        // The two points are the north-west and south-east corners of a box centred on center.
        // Fitting it recentres the map at about the requested zoom.
        GeoPoint upperLeft = new GeoPoint(latNorth, lngWest);

        int latLower = center.getLatitudeE6();
        int latSouth = latLower - (int) Math.abs((rightTopC.getLatitudeE6() - leftBottomC.getLatitudeE6()) / 2);
        int lngEast = center.getLongitudeE6() + (int) Math.abs((rightTopC.getLongitudeE6() - leftBottomC.getLongitudeE6()) / 2);
        GeoPoint lowerLeft = new GeoPoint(latSouth, lngEast);

        ArrayList<GeoPoint> geoPoints=new ArrayList<GeoPoint>();
        geoPoints.add(upperLeft);
        geoPoints.add(lowerLeft);
        zoomToBound(geoPoints);
    }

}
