package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.i;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
    private GalleryJbxxFragment jbxxFragment;

    /**
     * This buffer is shared by every database call in this class and holds the message shown in
     * the toasts.
     */
    private StringBuffer error = new StringBuffer();
    private DataExportDialog uploadDialog;

    private boolean mIsDeleted = false;

    /**
     * Progress counters for the upload. They are reset on every uploadSync call.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    /**
     * Saves pending edits before uploading. A gallery with no edits that was never stored stops
     * here with a prompt. Uploading also needs an online login and a working network.
     */
    private void sync() {
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);
                boolean isSaved;
                // If the gallery is already stored and only audio changed, the row is not
                // rewritten and the save counts as successful.
                if (GalleryDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        boolean isNeedUpdateDb = true;
                        // For gallery type 908 the task state is set to 1 and the save is told not
                        // to update the database.
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNeedUpdateDb = false;
                        }
                        isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                    } else {
                        isSaved = true;
                    }
                } else {
                    boolean isNeedUpdateDb = true;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNeedUpdateDb = false;
                    }
                    isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                }
                if (!isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(
                        gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                // These baselines are reset even when the save failed.
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                // Every save clears the apply flag, whether or not the upload later succeeds.
                if (!GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!GalleryDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                    return;
                }
            }
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            if (uploadDialog == null) {
                uploadDialog = new DataExportDialog(mContext);
            }
            uploadDialog.setIndeterminate(false);
            uploadDialog.setShowProgress(true);
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
            // Progress updates below pass values against 100.
            uploadDialog.setMax(1000);
            uploadDialog.setProgressPercentFormat(new DecimalFormat("#0.0"));
            uploadDialog.show();
            uploadDialog.setProgressText("数据同步中...");
            uploadDialog.updateProgress(0, 100);
            StringBuffer buffer = new StringBuffer();
            // The sync payload is read from the database for this gallery only. If it cannot be
            // loaded, the dialog is shown and then the failure path runs.
            if (!GalleryDao.getInstance(mContext).loadSyncData(buffer, gallery.getId(), error)) {
                Log.e("haha", "sync: " + error);
                synFailed("同步失败：" + error);
            } else {
                synIncrement2(buffer.toString());
            }
        }
    }

    private void uploadSync(final List<String> ids) throws Exception {
        //同步上传
        final StringBuffer buffer = new StringBuffer();
        // Joins the ids with commas, for example ["a","b"] gives "a,b". A null or empty list
        // leaves the buffer empty.
        if (CollectionUtil.isNotEmpty(ids)) {
            for (String id : ids) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(id);
            }
        }
        final List<OperRecord> operRecords = new ArrayList<>();
        //获取操作记录
        if(!GalleryDao.getInstance(mContext).loadOperRecords(gallery.getId(), operRecords, error)) {
            Log.e("haha", "uploadSync: " + error);
            throw new Exception(error.toString());
        }
        // 过滤掉类型为 4、5 的多媒体的操作记录
        if (operRecords.size() != 0) {
            Iterator<OperRecord> iterator = operRecords.iterator();
            while (iterator.hasNext()){
                OperRecord next = iterator.next();
                Media dbMedia = new Media();
                if (!GalleryDao.getInstance(mContext).getMediaByIdFromDb(next.getObjId(), next.getParentObjId(), dbMedia, error)) {
                    Log.e("haha", "uploadSync: " + error);
                    throw new Exception(error.toString());
                }
                if (dbMedia.getType() == 5 || dbMedia.getType() == 4) {
                    totalLocalRecordNum--;
                    iterator.remove();
                }
            }
        }
        handledLocalRecordNum = 0;
        // The total is taken after filtering, so the progress denominator matches the records
        // actually processed.
        totalLocalRecordNum = operRecords.size();
        if (totalLocalRecordNum == 0) {
            //没有本地的
            uploadDialog.updateProgress(90, 100);
            afterHandleLocalRecords(buffer, operRecords);
        } else {
            final StringBean s = new StringBean();
            final boolean[] failed = {false};
            final boolean[] finished = {false};
            // Only records with object type 3 and operation type 1 upload a file. Every other
            // record passes through and only advances the progress count. An exception thrown here
            // is reported by the Throwable consumer below as a sync failure.
            i.a(operRecords).a(new Consumer<OperRecord>() {
                @Override
                public void accept(final OperRecord record) throws Exception {
                    Log.i("haha", "uploadSync doOnNext: " + record.getId());
                    //上传文件
                    if (record.getObjType() == 3 && record.getOperType() == 1) {
                        //上传多媒体文件
                        Media dbMedia = new Media();
                        if(!GalleryDao.getInstance(mContext).getMediaByIdFromDb(record.getObjId(), record.getParentObjId(), dbMedia, error)) {
                            Log.e("haha", "uploadSync: " + error.toString());
                            throw new Exception(error.toString());
                        }
                        // An empty id means the media row was not found. That record is skipped
                        // without failing, but an empty local path or a missing file fails the
                        // whole sync.
                        if (!TextUtils.isEmpty(dbMedia.getId())) {
                            if (TextUtils.isEmpty(dbMedia.getLocalPath())) {
                                throw new Exception("文件路径为空");
                            }
                            File file = new File(dbMedia.getLocalPath());
                            if (file.exists()) {
                                GalleryUploader instance = GalleryUploader.getInstance(mContext);
                                instance.uploadMediaFileToJf(mApp, dbMedia, record);
                            } else {
                                throw new Exception("多媒体文件不存在");
                            }
                        }

                    }
                }
            }).b(io.reactivex.h.a_2.b()).a(io.reactivex.a.b.a_2.a()).a(new Consumer<OperRecord>() {
                @Override
                public void accept(OperRecord value) {
                    Log.i("haha", "uploadSync subscribe: " + value.getId());
                    if (totalLocalRecordNum == 0) {
                        uploadDialog.updateProgress(90, 100);
                    } else {
                        handledLocalRecordNum++;
                        // Upload progress runs from 50 to 90 out of 100 across the records: with 4
                        // records, after the 2nd it is (0.5 + 0.4 * 2 / 4) * 100 = 70, and after
                        // the last it is 90, the same value used when there are no records.
                        uploadDialog.updateProgress((int) ((0.5f + 0.4f * (handledLocalRecordNum * 1.f) / totalLocalRecordNum) * 100), 100);
                    }
                    // The next step runs only once, when the count reaches the total. A failed
                    // record goes to the Throwable consumer instead, so it never runs in that
                    // case.
                    if (handledLocalRecordNum == totalLocalRecordNum) {
                        afterHandleLocalRecords(buffer, operRecords);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) {
                    Log.e("haha", "uploadSync subscribe: " + t.getMessage());
                    synFailed("同步失败：" + t.getMessage());
                }
            });
        }
    }

    private void zoomToBound(ArrayList<GeoPoint> points) {
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
            for (GeoPoint point : points) {
                gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
            }
            points = gcjPoints;
        }
        // Bounds are computed after any GCJ-02 conversion, so the points match the map's
        // coordinate system when is_gcj02 is set.
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);
        ScreenPos screenPosLT = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The bottom edge leaves out the panel's maxOffset plus 90dp, so the fitted area sits
        // above the panel. For example, a screen height of 2000 px, a maxOffset of 800 px and 90dp
        // = 270 px at 3x density give a bottom edge of 930.
        ScreenPos screenPosRB = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (scrollLayout.maxOffset + DensityUtil.dip2px(mContext, 90)));
        ScreenBounds screenBounds = new ScreenBounds(screenPosLT, screenPosRB);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    private Projection m_proj;

    private ScrollLayout scrollLayout;
    private ViewGroup snapDetailLayout;

    private int maxOffset;

    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission(){
        // 录音权限由 PermissionAspect 切面检查后执行
    }

    private RealPhotoFragment photoFragment;
    private ExternalSituationFragment situationFragment;
    private boolean fromPhoto;

    /**
     * The zoom is set first so the visible span is measured at the target zoom. A box of that span
     * is then centred on geoPoint and fitted with zoomToBound.
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom,
                0);
        float topPadding = DensityUtil.getStatusBarHeight(mContext);
        ScreenPos screenPosLT = new ScreenPos(0, topPadding);
        float rightPadding = DensityUtil.getScreenWidth(mContext);
        // The bottom edge here subtracts maxOffset minus 44dp, which differs from the offset used
        // in zoomToBound.
        float bottomPadding = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44));
        ScreenPos screenPosRB =
                new ScreenPos(rightPadding, bottomPadding);

        MapPos mapPosLT = ((MainActivity) mContext).getMapView().screenToMap(screenPosLT);
        MapPos mapPosRB = ((MainActivity) mContext).getMapView().screenToMap(screenPosRB);
        // Corners are converted to WGS84 here. zoomToBound converts them again to GCJ-02 when
        // needed.
        GeoPoint ltOrigin = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosLT));
        GeoPoint rbOrigin = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosRB));
        // Half the visible span is applied on each side, in E6 units. For a span of 10000, the box
        // runs from lat + 5000 (top) to lat - 5000 (bottom). Longitude works the same way, with
        // west on the left.
        GeoPoint newLtPoint = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(rbOrigin.getLatitudeE6() - ltOrigin.getLatitudeE6())/2
                , geoPoint.getLongitudeE6() - Math.abs(rbOrigin.getLongitudeE6() - ltOrigin.getLongitudeE6())/2);

        GeoPoint newRbPoint = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(rbOrigin.getLatitudeE6() - ltOrigin.getLatitudeE6())/2
                ,geoPoint.getLongitudeE6() + Math.abs(rbOrigin.getLongitudeE6() - ltOrigin.getLongitudeE6())/2);

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(newLtPoint);
        geoPoints.add(newRbPoint);
        zoomToBound(geoPoints);
    }

    private boolean isNeedSave;
    private boolean plotAreaChange;
    private Gallery gallery;

    @Override
    protected void addLayout() {
        // The view is built on first use only. Later calls reuse snapDetailLayout and, if it is
        // still attached, just make it visible.
        if(!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)){
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        }else{
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
    }

    @Override
    public void backBtnClick() {
        boolean isNeedUpdateDb = true;
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the layout is torn down.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        // mIsDeleted is set only by GalleryDeleteReceiver. The database delete happens here, on
        // leaving, rather than when the broadcast arrives.
        if (mIsDeleted) {
            if (! GalleryDao.getInstance(mContext).delGalleryWithRecords(gallery.getId(), error)) {
                Log.e("haha", "snap detail : " + error);
            }

            //判断是哪来的
            if (fromPhoto) {
                ((MainActivity) mContext).showDefaultLayers();
            }

            destroyLayout();
            super.backBtnClick();
        } else if (isNeedSave) {
            // Unlike sync and beforeSnapToTaskSave, this check also includes the basic-info
            // fragment.
            if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                boolean isSaved = true;
                situationFragment.save(gallery);
                if(GalleryDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if(situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNeedUpdateDb = false;
                        }
                        isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                    }
                }else{
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNeedUpdateDb = false;
                    }
                    isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                }
                if (! isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }else {
                    //记录最新的修改事件
                    if(! GalleryDao.getInstance(mContext)
                            .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), //附加最后一次修改时间
                                    String.valueOf(System.currentTimeMillis()), error)){
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                // Baselines are reset even if the save failed, and the layout is destroyed either
                // way.
                jbxxFragment.setOriginGallery(gallery);
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                if (! GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();

                }
                refreshListDatas();
                //判断是哪来的
                if (fromPhoto) {
                    ((MainActivity) mContext).showDefaultLayers();
                }
                destroyLayout();
                super.backBtnClick();
            } else {
                //判断是哪来的
                if (fromPhoto) {
                    ((MainActivity) mContext).showDefaultLayers();
                }
                destroyLayout();
                super.backBtnClick();
            }
        } else {
            //判断是哪来的
            if (fromPhoto) {
                ((MainActivity) mContext).showDefaultLayers();
            }
            destroyLayout();
            super.backBtnClick();
        }
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();

        // With no layouts left the map state is set to 6. Otherwise, if the top layout is one of
        // the three detail screens, all layers are hidden again.
        if (mUiMgr.getLayouts().size() == 0) {
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }else if (mUiMgr.getLayouts().size() != 0) {
            List<BaseLayout> baseLayouts = mUiMgr.getLayouts();
            BaseLayout baseLayout = baseLayouts.get(baseLayouts.size() - 1);
            if (baseLayout instanceof CloudServiceDetailMgr ||
                    baseLayout instanceof CloudVipDetailNewMgr ||
                    baseLayout instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMapLayers(
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
            }

        }

    }

    /**
     * Performs the same save as sync but does not upload. A new gallery with no edits only gets
     * the prompt.
     */
    public void beforeSnapToTaskSave() {
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                boolean isNeedUpdateDb = true;
                boolean isSaved = true;
                situationFragment.save(gallery);
                if(GalleryDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if(situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNeedUpdateDb = false;
                        }
                        isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                    }
                }else{
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNeedUpdateDb = false;
                    }
                    isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                }
                if (! isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }else {
                    //记录最新的修改事件
                    if(! GalleryDao.getInstance(mContext)
                            .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), //附加最后一次修改时间
                                    String.valueOf(System.currentTimeMillis()), error)){
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                if (! GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();

                }
            }else
            {
                if(!GalleryDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                    return;
                }
            }
        }
    }

    class GalleryDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag defaults to true, so an intent without it is ignored. Only removals are
            // handled.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (isAdd) {
                return;
            }
            List<String> taskIds = intent.getStringArrayListExtra("taskIds");
            // The broadcast only flags the gallery on screen. A null gallery or id is ignored.
            if (taskIds != null && gallery != null && gallery.getId() != null && taskIds.contains(gallery.getId())) {
                mIsDeleted = true;
            }
        }
    }

}
