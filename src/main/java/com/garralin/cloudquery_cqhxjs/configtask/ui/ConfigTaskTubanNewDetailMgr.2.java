package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.d;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.MarkerStyleBuilder;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout tab2;
    private LinearLayout photoSnapDetail;
    private LinearLayout jtSnapDetail;
    private LinearLayout task_detail_video_ll;
    private View view_draw, dikuaiImg;
    private ImageView ivSync;
    private ImageView backSnapDetail;
    private AudioRecordButton audioRecordBt;
    private ScrollLayout scrollLayout;
    private List<Media> medias = new ArrayList<>();

    private ConfigTaskTuban configTaskTuban;
    private StringBuffer error = new StringBuffer();
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<String, ConfigTaskTab2Fragment>();
    private ConfigTaskDataManager dataManager;

    private List<RegionEntity> workAreaList = new ArrayList<RegionEntity>();
    private ConfigTaskInfo taskInfo;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private String showAudioTabName = "";

    private ProgressDialog mProgress, mProgressDialog;
    private String mChatMsgId, mShareId;

    private ImageView snapDetailIvFocus, snapDetailIvLocate, snapDetailIvCloud, snapDetailIvNav;
    private LocationOverlay myLocationOverlay;
    private RegionEntity chosenRegion;
    private LinearLayout delPhotoReal, savePhotoReal, backPhotoReal;
    private LinearLayout task_2_task;

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    /**
     * 绑定事件
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        jtSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        tab2.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        view_draw.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);

        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden and the focused EditText is cleared before the sync tip
                // appears.
                imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
                if (((Activity)mContext).getCurrentFocus() != null && ((Activity)mContext).getCurrentFocus() instanceof EditText){
                    ((Activity)mContext).getCurrentFocus().clearFocus();
                }
                showSyncTip(v);
            }
        });
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);

        audioRecordBt.setMaxRecordTime(180);//设置录音上限，3分钟
        // 检测录音权限
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Permission is checked again on every touch so the button's flag follows changes
                // made outside the app. Returning false lets the button still handle the touch
                // itself.
                Boolean recordPermissionCheckWord = d.a(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (recordPermissionCheckWord) {
                    if (!audioRecordBt.getHasRecordPermission())
                        audioRecordBt.setHasRecordPromission(true);
                } else {
                    if (audioRecordBt.getHasRecordPermission())
                        audioRecordBt.setHasRecordPromission(false);
                    Toast.makeText(ConfigTaskTubanNewDetailMgr.this.mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                    checkAudioRecordPermission();
                }
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
            @Override
            public void onTouchDown() {
                // Scrolling stays off from touch down until touch up, so the gesture reaches only
                // the record button.
                scrollLayout.setEnable(false);
            }

            @Override
            public void onTouchUp() {
                scrollLayout.setEnable(true);
            }
        });

        audioRecordBt.setAudioFinishRecorderListener(new
                                                             AudioRecordButton.OnAudioFinishListener() {
                                                                 @Override
                                                                 public void onRecordFinished(float seconds, final String audioPath) {

                                                                     // Without a tab name, or a fragment registered under
                                                                     // it, the finished recording is neither stored nor
                                                                     // shown.
                                                                     if (!TextUtils.isEmpty(showAudioTabName)) {
                                                                         final ConfigTaskTab2Fragment fragment = tabFragments.get(showAudioTabName);
                                                                         if (fragment != null) {
                                                                             // One dialog is created lazily and reused for every
                                                                             // recording. Both the success and error handlers
                                                                             // dismiss it.
                                                                             if (mProgress == null) {
                                                                                 mProgress = new ProgressDialog(mContext);
                                                                                 mProgress.setCanceledOnTouchOutside(false);
                                                                             }
                                                                             mProgress.setMessage("loading...");
                                                                             mProgress.show();
                                                                             i.a(new k<Media>() {
                                                                                 @Override
                                                                                 public void a(j<Media> emitter) {
                                                                                     //转存到DB
                                                                                     MediaPlayer mp = null;
                                                                                     // The player is created only to read the duration,
                                                                                     // then released. The result is in milliseconds and
                                                                                     // integer division truncates it: 2500 ms becomes 2
                                                                                     // s, and anything under 1000 ms becomes 0, which is
                                                                                     // raised to 1. If the file cannot be opened, the
                                                                                     // stream ends in an error instead of a Media.
                                                                                     mp = MediaPlayer.create(mContext, Uri.parse(audioPath));
                                                                                     if (mp != null) {
                                                                                         int timelen = mp.getDuration();
                                                                                         mp.release();
                                                                                         timelen = timelen / 1000;
                                                                                         if (timelen == 0) {
                                                                                             timelen = 1;
                                                                                         }
                                                                                         Media media = new Media();
                                                                                         media.setId(UUID.randomUUID().toString());
                                                                                         media.setLocalPath(audioPath);
                                                                                         media.setType(3);
                                                                                         media.setTime("" + System.currentTimeMillis());
                                                                                         media.setTimeLength(timelen);
                                                                                         media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                                                                                         File file = new File(audioPath);
                                                                                         String serverPath = "media/" + mApp.getUserID() + "/" + tuBanKeyValue.get("f_id") + "/" + media.getTime() + "/" + 3 + "/" + file.getName();
                                                                                         media.setServerpath(serverPath);

                                                                                         emitter.a(media);
                                                                                         emitter.a();
                                                                                     } else {
                                                                                         emitter.a(new Throwable("录音文件获取失败！"));
                                                                                     }
                                                                                 }
                                                                             }).a(RxJavaUtil.<Media>transformerToMain())
                                                                                     .a(new f<Media>() {
                                                                                         @Override
                                                                                         public void accept(Media media) {
                                                                                             if (mProgress != null && mProgress.isShowing()) {
                                                                                                 mProgress.dismiss();
                                                                                             }

                                                                                             // The fragment is given the audio only after the
                                                                                             // database insert succeeds. On failure, the text
                                                                                             // collected in error is shown instead.
                                                                                             if (!dataManager.insertMedia(media, error)) {
                                                                                                 Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                                                                             } else {
                                                                                                 fragment.addAudio(media);
                                                                                             }
                                                                                         }
                                                                                     }, new f<Throwable>() {
                                                                                         @Override
                                                                                         public void accept(Throwable throwable) {
                                                                                             if (mProgress != null && mProgress.isShowing()) {
                                                                                                 mProgress.dismiss();
                                                                                             }
                                                                                             Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                                                                         }
                                                                                     });
                                                                         }
                                                                     }
                                                                 }
                                                             }
        );

        this.bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareTask(mShareId);
            }
        });

        this.bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMyShareTask(mShareId);
            }
        });

        this.task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This layout is hidden before the task layout is shown with the same task and
                // tuban.
                hiddenLayout();
                mUiMgr.getTaskTubanMgr().showLayout(taskInfo, configTaskTuban);
            }
        });
    }

    private void cancelMyShareTask(final String shareId) {
        // An empty share id produces a message only, and no request is sent.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            i.a(new k<String>() {
                @Override
                public void a(j<String> emitter) {
                    boolean cancelMyShareTask = mApp.getSurveyLogic()
                            .cancelMyShareTask(shareId, error);
                    if (!cancelMyShareTask) {
                        // The error text filled in by the survey logic becomes the message shown
                        // in the error handler.
                        emitter.a(new Throwable(error.toString()));
                    } else {
                        emitter.a("取消成功！");
                    }
                }
            }).a(RxJavaUtil.<String>transformerToMain()).a(new f<String>() {
                @Override
                public void accept(String s) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The chat message id is passed on here, not the share id.
                    afterCancelShareGallery(mChatMsgId);
                }
            }, new f<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive (Context context, Intent intent){
            // A missing isAdd extra counts as true, and the broadcast is then ignored.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    /**
     * This only ever sets the permission flag to true and never clears it.
     */
    static final void checkAudioRecordPermission_aroundBody2(ConfigTaskTubanNewDetailMgr mgr, JoinPoint joinPoint) {
        if (!mgr.audioRecordBt.getHasRecordPermission())
            mgr.audioRecordBt.setHasRecordPromission(true);
    }

    /**
     * Returns true as soon as any tab fragment reports a change, and false when there are no
     * fragments.
     */
    private boolean checkTabFrgsChange () {
        if (tabFragments.size() != 0) {
            Iterator<String> iterator = tabFragments.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ConfigTaskTab2Fragment fragment = tabFragments.get(key);
                if (fragment.checkChange()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when workAreaList is empty. A region whose code equals the f_xzqdm field wins.
     * Only when that field is empty is the current location tested against region bounds.
     * chosenRegion is never cleared here, so a region picked by an earlier call stays when nothing
     * matches now, and workAreaList.get(0) is used only while it is still null.
     */
    private void chooseWorkArea() {
        if (workAreaList == null || workAreaList.size() == 0) return;

        String xzqdm = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                // String.valueOf turns a null field value into the text "null".
                xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }
        if (!TextUtils.isEmpty(xzqdm)) {
            for (RegionEntity entity : workAreaList) {
                if (xzqdm.equals(entity.getCode())) {
                    chosenRegion = entity;
                    break;
                }
            }
        }

        // The location is used only when f_xzqdm gave no value.
        if (TextUtils.isEmpty(xzqdm)) {
            if (myLocationOverlay == null)
                myLocationOverlay = mApp.getMyLocationOverlay();
            final double lng;
            final double lat;

            if (myLocationOverlay != null) {
                //判断是否基站定位
                MapPos mapsmallpos = null;
                GeoPoint currentPos = null;
                //这里使用高德定位的值来判断是否是基站
                AtomicInteger mode = new AtomicInteger();

                LocationStateUpdater.updateState(
                        myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                        mApp.getGaodeLocation(), 60000L,
                        mApp.getGaodedLocationTime(), 200, mode);

                // In modes 3 and 1 the position is treated as 0,0, so the bounds search below is
                // skipped.
                if (mode.get() == 3) {
                    lng = 0;
                    lat = 0;
                } else if (mode.get() == 1) {
                    lng = 0;
                    lat = 0;
                } else {
                    currentPos = myLocationOverlay.getGeoPoint();
                    // A zero latitude or longitude counts as having no fix.
                    if (currentPos != null && currentPos.getLatitudeE6() != 0 && currentPos.getLongitudeE6() != 0) {
                        // The GCJ-02 conversion happens before the point is compared with region
                        // bounds, so both must use the same coordinate system.
                        if (mApp.is_gcj02)
                            currentPos = GCJ02Util.gps84ToGcj02Geo(currentPos);
                        mapsmallpos = PubDef.GeoPointToMapPos84(currentPos);
                        lng = mapsmallpos.getX();
                        lat = mapsmallpos.getY();
                    } else {
                        lng = 0;
                        lat = 0;
                    }
                }
            } else {
                lng = 0;
                lat = 0;
            }
            // Only positive coordinates are searched. The comparison is strict, so a point lying
            // exactly on a region's edge does not match it. The first region that contains the
            // point wins.
            if (lng > 0 && lat > 0) {
                for (RegionEntity entity : workAreaList) {
                    if (lng < entity.getXmax() && lng > entity.getXmin() && lat < entity.getYmax() && lat > entity.getYmin()) {
                        chosenRegion = entity;
                        break;
                    }
                }
            }
            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }
        } else {
            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }
        }
    }

    /**
     * 删除画图截图
     */
    private void deleteDrawScreenShot() {
        String where = "f_galleryid=? and f_type = ?";
        // Removes every media row of type 6 under this f_id.
        String[] values = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia(where, values);
    }

    /**
     * 聚焦和缩放到当前记录的图形或拍照位置
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        // Returns false for a null gallery, or when neither the shapes nor the photos give a
        // point.
        boolean isFocusOk = false;
        if (gallery == null) {
            return isFocusOk;
        }
        //1.优先按画的shape来判断
        ArrayList<GeoPoint> mapPosList = new ArrayList<>();
        ArrayList<GeoPoint> shapePointList = MapUtil.getGeoPointList(gallery.getShape());
        //获取画面片的点
        ArrayList<GeoPoint> shapePolyonPointList = MapUtil.getGeoPointList(gallery.getShape1());

        if (shapePointList != null) {
            mapPosList.addAll(shapePointList);
        }
        if (shapePolyonPointList != null) {
            mapPosList.addAll(shapePolyonPointList);
        }
        //有点位
        if (CollectionUtil.isNotEmpty(mapPosList)) {
            isFocusOk = true;

            zoomToBound(mapPosList);
        } else {
            //2.按拍点的定位
            ArrayList<GeoPoint> photosPointList = new ArrayList<>();
            for (Media media : medias) {
                if (media.getType() == 1) {
                    // Degrees are scaled to integer millionths and truncated, so 39.9087654
                    // becomes 39908765. Only media of type 1 contribute.
                    photosPointList.add(new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6)));
                }
            }
            if (CollectionUtil.isNotEmpty(photosPointList)) {
                isFocusOk = true;

                zoomToBound(photosPointList);
            }
        }

        return isFocusOk;
    }

    private MarkerStyleBuilder getCenterMSB() {
        // A new builder is made on each call. The size of 18 is scaled by screen density.
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        msb.setScaleWithDPI(true);
        msb.setSize(18);
        //设置定位点
        msb.setAnchorPoint(0, 0);
        return msb;
    }

}
