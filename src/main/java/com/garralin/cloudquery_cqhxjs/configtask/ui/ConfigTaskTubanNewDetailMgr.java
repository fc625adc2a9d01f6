/*
 * Runs the detail screen for one configured-task record over the map. A sliding panel holds one
 * ConfigTaskTab2Fragment per configured tab, plus a photo fragment and a ConfigTaskJtFragment. A
 * vector layer shows the record's WKT shape, its point and the direction arrows of its media. The
 * record's TaskField list is the shared state: tuBanKeyValue caches some of its values as strings,
 * and the edit paths write both so they stay in step. The four-argument showLayout must run first,
 * because it sets dataManager, taskInfo and the fragments that most other methods read, and
 * because it inflates the views through addLayout and initUI. Edits flow back from the fragments
 * in backBtnClick, which saves the record, derives f_status and can start an upload; other paths
 * pull field values from the cloud, send cloud-query and video requests, save or withdraw a shared
 * record, and start external navigation.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.sobot.chat.api.apiUtils.SobotApp;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.io.File;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.aspectj.lang.JoinPoint;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.Log;
import android.view.LayoutInflater;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import org.json.JSONArray;
import android.widget.FrameLayout;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import android.view.Gravity;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoUiPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.io.WKBReader;
import android.text.Html;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import android.content.IntentFilter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Taken from mApp on first use in chooseWorkArea or locate, and null until one of them runs;
     * both methods read the current fix from it.
     */
    private LocationOverlay myLocationOverlay;
    /**
     * Sliding panel that holds the fragments. Its status (OPENED, CLOSED or EXIT) decides through
     * mOnScrollChangedListener which bottom buttons and map widgets are shown.
     */
    private ScrollLayout scrollLayout;
    /**
     * Reads and writes the record table and its media table. showLayout replaces it for each
     * record, because the database path is built from taskInfo.f_tablename.
     */
    private ConfigTaskDataManager dataManager;
    /**
     * Map buttons (focus, locate, cloud, navigate, sync) that float above the panel. They are
     * hidden while the panel is CLOSED and repositioned by refreshWidgetLoc.
     */
    private RelativeLayout snapDetailWidgets;
    /**
     * Record being shown. Its TaskField list is the store that saving, cloud sync, upload and
     * drawing all read and write, so it must be set before any of those run.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * Recreated by each showLayout call. saveTemp, backBtnClick and the sync popup use it without
     * a null check, so they rely on showLayout having run first.
     */
    private BasePhotoFragment photoFragment;
    private ConfigTaskJtFragment configTaskJtFragment;
    private TextView tab1Tv,tab2Tv;
    private LinearLayout tab2;
    private LinearLayout bottomAction;
    /**
     * Reacts when the panel settles: it shows or hides the map widgets, and then either hides the
     * bottom buttons for EXIT or restores the buttons that match the visible fragment and the
     * current mode.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollProgressChanged(float progresspercent) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // CLOSED hides the floating map widgets; OPENED and EXIT both show them.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null)
                    snapDetailWidgets.setVisibility(View.GONE);
            } else {
                if (snapDetailWidgets != null)
                    snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            //回到初始位置隐藏
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                // In EXIT each control is hidden only for its own mode: the edit controls outside
                // preview, save-share in preview, and cancel-share when withdrawing is allowed.
                // bottomActionLayout is hidden in all three modes.
                if (mIsOnlinePreview == false && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview == false && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview == false && view_draw != null && view_draw.getVisibility() == View.VISIBLE) {
                    view_draw.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // Outside EXIT, the tab that holds f_speak gets the recording bar back, but only
                // when the record is neither a preview nor a cancelable share and a task is
                // loaded. In those cases the plot and sketch buttons stay hidden.
                ConfigTaskTab2Fragment audioFragment = tabFragments.get(showAudioTabName);
                if (audioFragment != null && audioFragment.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        if (taskInfo != null) {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }
                    }
                }
                // The tab that holds f_spot shows the plot-drawing button only in edit mode with a
                // task loaded; otherwise the button is hidden.
                ConfigTaskTab2Fragment wktfragment = tabFragments.get(showWktTabName);
                if (wktfragment != null && wktfragment.isVisible()) {
                    if (mIsOnlinePreview == false && taskInfo != null) {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    } else {
                        dikuaiImg.setVisibility(View.GONE);
                    }
                }
                // The share buttons come back when the panel leaves EXIT, following the mode flags
                // that showLayout set.
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE)
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                // The photo save/delete bar returns only if the photo fragment is on screen,
                // setSnapSaveBtVisiable last asked for the bar, and the record is neither a
                // preview nor a cancelable share.
                if (photoFragment != null && photoFragment.isVisible() && showBottomAction && mCanCancel == false && mIsOnlinePreview == false) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // The widget position is recomputed after the visibility changes, so it matches the
            // new status. After that the photo fragment is told that the panel moved.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null)
                photoFragment.onScrollChange();
        }
    };
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private ImageView backSnapDetail;
    private LinearLayout backPhotoReal;
    private LinearLayout jtSnapDetail;
    private ImageView snapDetailIvCloud;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wjbsJbxxDetail;
    /**
     * Set to true by showLayout when any field name contains imgurl, before the views are
     * inflated, so that initUI can show the jt tab header. destroyLayout resets it.
     */
    private boolean isShowJt = false;
    private ConfigTaskInfo taskInfo;
    /**
     * Tab fragments keyed by tab name. showLayout removes the old ones from the FragmentManager
     * and clears this map before it builds the new set. As a Hashtable it does not keep the tabs
     * in order.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private boolean isDrawShap = false;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private TextView tvDikuai;
    /**
     * Plot-drawing button and survey-sketch button that sit over the panel; refreshDikuaiView and
     * refreshDrawView set their state.
     */
    private View dikuaiImg, view_draw;
    private TextView tv_draw;
    public static final String TASK_ZJD = "zjd";


    /**
     * Work areas of the task. They are filled from the server on a worker thread, or from the
     * SharedPreferences cache, and chooseWorkArea picks chosenRegion from them.
     */
    private List<RegionEntity> workAreaList = new ArrayList<>();

    /**
     * Edit flags that decide, together with the change checks of the fragments, whether
     * backBtnClick and the sync popup save first. showLayout resets both flags. refreshLayerDatas
     * sets plotAreaChange when a new shape arrives, and setDrawChange sets drawChange.
     */
    private boolean plotAreaChange, drawChange;
    private boolean mIsDeleted = false;
    private AudioRecordButton audioRecordBt;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvFocus;
    private View view_bg;
    /**
     * Panel height in pixels when open. zoomToBound, zoomToCenter and moveToCenter also use it to
     * keep map fitting inside the part of the screen that the panel leaves uncovered.
     */
    private int maxOffset;
    private LinearLayout task_2_task;
    private PopupWindow synPopupWindow;
    private TextView tv_syn_cancel;
    private LinearLayout bottomActionLayout;
    private TextView tv_syn_confirm;
    private View popView;
    /**
     * Shared error buffer that the data and network calls append to; its text is shown in the
     * failure toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    private DataExportDialog uploadDialog;

    //图斑录入
    private final static String F_STATUS = "f_status";
    private final static String F_TBBH = "f_tbbh";
    private View divider_base;
    private ImageView iv_syn_task_base;
    private ImageView iv_syn_task_out;
    private View view_task_base;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private boolean isNewAdd;
    private List<CloudService> cloudServices;
    private RegionEntity chosenRegion;
    private CloudResultReceiver cloudResultReciver;
    /**
     * Direction markers of photo and video media, keyed by media id. It is cleared wherever
     * m_vdsPolygon is cleared, so it only holds markers that are on the layer.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    private boolean isNeedSave;
    /**
     * Height the panel keeps in EXIT state, 104dp; refreshWidgetLoc also uses it as the widgets'
     * bottom margin in that state.
     */
    private int exitOffset;
    private int minOffset;
    private GalleryDelReceiver mGalleryDelReceiver;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private static final String F_QLR = "f_qlr";
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_ISMYCREATE = "f_ismycreate";
    private static final String F_SFYDJZL = "f_sfydjzl";

    private ImageView snapDetailIvLocate;
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static  final String F_LAT = "f_lat";
    private static  final String F_LON = "f_lon";
    private static  final String F_SHAPE = "f_shape";
    private static  final String F_SHAPE1 = "f_shape1";
    private static  final String F_ID = "f_id";
    private static  final String F_WKT = "f_spot";
    private static  final String F_REQUESTID = "f_requestid";
    private static final String F_AUDIO = "f_speak";
    /**
     * Data source of the detail layer. The shape polygons, the zjd point star, the media arrows
     * and the playing-video marker all live here, so clearing it removes all of them at once.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Map focus, as a GeoPoint in E6 units, that locate stored after its last recentering. locate
     * compares the current focus against it to decide whether to recenter again.
     */
    private GeoPoint lastLoca;
    /**
     * Names of the tab that holds the f_spot field and of the tab that holds f_speak. initTabInfos
     * sets them; they stay empty when no tab has those fields, and tabFragments.get then finds
     * nothing.
     */
    private String showWktTabName="";
    private String showAudioTabName="";
    private ImageView ivDikuai;
    private ImageView ivSync;
    private ImageView iv_syn_media;
    /**
     * Newest type-6 media of the record, found by refreshDrawView, or null when there is none.
     */
    private Media drawMedia;
    /**
     * Tab and group configuration read from the current task's .db file; refreshTabFrg reuses it
     * to rebuild the tab field lists.
     */
    private ConfigTaskGroupHelper groupHelper;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    /**
     * mProgress covers the saving of a recorded clip; mProgressDialog is shared by the network
     * actions. Both are created on first use and reused afterwards.
     */
    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    private String mUserTarget;
    /**
     * Highlighted marker at the current playback point of a video. updateVideoMSEL and
     * setArrowMSEL remove the old marker before they add or clear one, so at most one is on the
     * layer.
     */
    private Marker playingVideoMaker;
    /**
     * Root view, inflated by initUI. destroyLayout and removeLayout set it to null, which makes
     * the next addLayout inflate it again.
     */
    private ViewGroup snapDetailLayout;
    private TextView wyTitle;


    /**
     * Takes the map projection from the hosting MainActivity, which the context has to be. It then
     * routes getGps through the permission aspect; mGpsUtils stays null until that call body runs,
     * and initUI and showLayout skip GPS work while it is null.
     */
    public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup tabGroup, ManagerHub managerHub) {
        super(context, tabGroup, managerHub);
        this.m_proj = ((MainActivity) context).getBaseProjection2();

        getGps();
    }

    /**
     * Marks the chat message as unshared (operation 2 in updateMessageIsSaveShareByID) and
     * broadcasts share.oper with the message id and that operation. The button is disabled first
     * and stays disabled, even when the update fails.
     */
    private void afterCancelShareGallery(final String msgId) {
        bottomCancelShareBtn.setEnabled(false);
        boolean result = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, error);
        if (result) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * Same as afterCancelShareGallery, but with operation 1, and the local record id is stored
     * with the message so the chat entry is linked to the saved record.
     */
    private void afterSaveGallery(final String msgId, final  String localId) {
        bottomSaveShareBtn.setEnabled(false);
        boolean result = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, localId, msgId, error);
        if (result) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    /**
     * Result of the video request. It is written on the worker thread in sendVideo and read in the
     * UI-thread runnable that it posts afterwards.
     */
    private boolean m_bVideoResult = false;

    /**
     * Registered for task.change broadcasts in showLayout and unregistered by destroyLayout and
     * removeLayout.
     */
    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (isAdd == false) {
                ArrayList<String> ids = intent.getStringArrayListExtra("taskIds");
            }
        }
    }



    /**
     * Receives upload events from ConfigTaskUploadManager on the looper of the thread that built
     * this object. what 111 finishes the upload, 112 carries an error text in obj, and 113 carries
     * progress in arg1 and arg2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // A single pass sets f_status to 4 and reads f_id, and it stops as soon as both
                // have been seen.
                int count = 0;
                String taskid = null;
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_STATUS)) {
                        taskField.setValue(4);
                        count++;
                    }else if (taskField.f_fieldname.equals(F_ID)) {
                        taskid = (String) taskField.getValue();
                        count++;
                    }
                    if (count == 2) {
                        break;
                    }
                }
                // Without an f_id the row cannot be addressed, so the upload is reported as failed
                // and the local row is not touched.
                if (taskid == null) {
                    uploadDialog.dismiss();
                    Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The row is rewritten with status 4. If this fails, the dialog closes with the
                // failure toast and the screen stays open.
                boolean result = dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{taskid});
                if (result == false) {
                    uploadDialog.dismiss();
                    Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                //修改媒体信息表中的数据
                boolean updateMedia = dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )", new String[]{taskid, String.valueOf(1),
                        String.valueOf(2),String.valueOf(3)});
                // updateMediaStatus(true, ...) covers this record's media of types 1, 2 and 3. If
                // it fails, only a warning is shown and the upload still counts as successful.
                if (!updateMedia) {
                    ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                }
                uploadDialog.dismiss();
                Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();

                // task.uploaded carries the task bizid so that other screens can refresh; after
                // the broadcast the screen closes through viewBack.
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
                Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();

                viewBack();


            } else if (msg.what == 112) {
                String errorStr = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "上传失败：" + errorStr, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 113) {
                // arg1 and arg2 are passed to the dialog's progress display without change.
                int arg1 = msg.arg1;
                uploadDialog.updateProgress(arg1, msg.arg2);
            }
        }
    };

    /**
     * Last request made through setSnapSaveBtVisiable (true means the save bar should show). The
     * scroll listener reads it when the panel reopens.
     */
    private boolean showBottomAction = false;
    /**
     * Result of the last addNewCloudQuery call, written on the worker thread of sendNewCloudQuery.
     */
    private boolean m_bResult = false;
    private List<Media> onlineMedias;

    /**
     * True while a shared record is shown that is not stored locally. Its media come from
     * onlineMedias, the edit controls are hidden, save-share is offered, and cloud query and sync
     * are refused.
     */
    private boolean mIsOnlinePreview;
    private String mShareId;
    /**
     * True when the shown shared record can be withdrawn. The cancel-share button then replaces
     * the edit controls.
     */
    private boolean mCanCancel;
    private String mChatMsgId;
    /**
     * Media of the record on screen. They are loaded from the database, or taken from onlineMedias
     * in preview, and showMediaLayer appends any drawn media whose id is not yet in the list.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * String copies of selected field values (f_id, f_shape, f_shape1, f_status, f_lat, f_lon,
     * f_requestid, f_ismycreate and a few more), filled by showLayout. A null value stays null,
     * except for f_lon and f_ismycreate, which become the text null through String.valueOf.
     */
    private Map<String ,String> tuBanKeyValue = new HashMap<>();
    /**
     * Header view of each of the first three tabs, keyed by tab name; showTabFragment marks the
     * header of the shown tab as selected.
     */
    private  Map<String ,View> nameTabView = new HashMap<>();
    /**
     * Output buffers filled by addNewCloudQuery with the area code, the place name and the id
     * returned by the server.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Obtained while the object is built; the cast needs the context to be a MainActivity, as in
     * the constructor.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private Projection m_proj;

    /**
     * 绑定事件
     */
    private void bindClick() {
        // Wires the listeners to the views that initUI has just found. It runs once for each
        // inflation, because each inflation creates new view objects.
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

        // Hides the soft keyboard and drops focus from a focused EditText before the sync options
        // open over the screen.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Checks RECORD_AUDIO on every touch and keeps the button's own permission flag in step.
        // Without the permission it shows a toast and asks again. It returns false, so the button
        // still handles the touch itself.
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Boolean recordPermissionCheckWord = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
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
        // The panel stops scrolling while the record button is held and scrolls again on release,
        // so a press on the button does not drag the panel.
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
            @Override
            public void onTouchDown() {
                scrollLayout.setEnable(false);
            }

            @Override
            public void onTouchUp() {
                scrollLayout.setEnable(true);
            }
        });

        // After a recording, and only when an audio tab exists and its fragment is found, the file
        // is measured off the main thread, turned into a type-3 Media record, inserted into the
        // media table and handed to that fragment.
        audioRecordBt.setAudioFinishRecorderListener(new
                                                             AudioRecordButton.OnAudioFinishListener() {
                                                                 @Override
                                                                 public void onRecordFinished(float seconds, final String audioPath) {

                                                                     if (!TextUtils.isEmpty(showAudioTabName)) {
                                                                         final ConfigTaskTab2Fragment fragment = tabFragments.get(showAudioTabName);
                                                                         if (fragment != null) {
                                                                             if (mProgress == null) {
                                                                                 mProgress = new ProgressDialog(mContext);
                                                                                 mProgress.setCanceledOnTouchOutside(false);
                                                                             }
                                                                             mProgress.setMessage("loading...");
                                                                             mProgress.show();
                                                                             Observable.create(new ObservableOnSubscribe<Media>() {
                                                                                 @Override
                                                                                 public void subscribe(ObservableEmitter<Media> emitter) {
                                                                                     //转存到DB
                                                                                     MediaPlayer mp = null;
                                                                                     // MediaPlayer.create returns null when the file
                                                                                     // cannot be opened; that case ends in onError with a
                                                                                     // message, which the error consumer shows as a
                                                                                     // toast.
                                                                                     mp = MediaPlayer.create(mContext, Uri.parse(audioPath));
                                                                                     if (mp != null) {
                                                                                         int timelen = mp.getDuration();
                                                                                         mp.release();
                                                                                         // getDuration is in milliseconds and is cut down to
                                                                                         // whole seconds with a minimum of 1. For example,
                                                                                         // 2750 ms gives 2 seconds and 400 ms gives 1.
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

                                                                                         emitter.onNext(media);
                                                                                         emitter.onComplete();
                                                                                     } else {
                                                                                         emitter.onError(new Throwable("录音文件获取失败！"));
                                                                                     }
                                                                                 }
                                                                             }).compose(RxJavaUtil.<Media>transformerToMain())
                                                                                     .subscribe(new Consumer<Media>() {
                                                                                         @Override
                                                                                         public void accept(Media media) {
                                                                                             if (mProgress != null && mProgress.isShowing()) {
                                                                                                 mProgress.dismiss();
                                                                                             }

                                                                                             // On success the clip is added to the fragment; when
                                                                                             // the insert fails the fragment is left unchanged
                                                                                             // and a toast shows the error buffer.
                                                                                             if (!dataManager.insertMedia(media, error)) {
                                                                                                 Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                                                                             } else {
                                                                                                 fragment.addAudio(media);
                                                                                             }
                                                                                         }
                                                                                     }, new Consumer<Throwable>() {
                                                                                         @Override
                                                                                         public void accept(Throwable throwable) {
                                                                                             if (mProgress != null && mProgress.isShowing()) {
                                                                                                 mProgress.dismiss();
                                                                                             }
                                                                                             // Shows the message given to onError above, after
                                                                                             // closing the progress dialog.
                                                                                             Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                                                                         }
                                                                                     });
                                                                         }
                                                                     }
                                                                 }
                                                             }
        );

        // Both share buttons send mShareId, which the nine-argument showLayout stored.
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

        // Hides this panel and passes the same task and record to the layout returned by
        // getSnapToTask.
        this.task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getSnapToTask().showLayout(taskInfo, configTaskTuban);
            }
        });
    }

    /**
     * Withdraws the share on the server off the main thread. On success it updates the chat
     * message through afterCancelShareGallery using mChatMsgId; on failure the text collected in
     * the error buffer is shown.
     */
    private void cancelMyShareTask(final String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    boolean cancelMyShareTask = mApp.getSurveyLogic()
                            .cancelMyShareTask(shareId, error);
                    if (!cancelMyShareTask) {
                        emitter.onError(new Throwable(error.toString()));
                    } else {
                        emitter.onNext("取消成功！");
                    }
                }
            }).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    afterCancelShareGallery(mChatMsgId);
                }
            }, new Consumer<Throwable>() {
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

    /**
     * Body that the permission aspect allows to run for RECORD_AUDIO: it marks the record button
     * as allowed to record.
     */
    static final void checkAudioRecordPermission_aroundBody2(ConfigTaskTubanNewDetailMgr mgr, JoinPoint joinPoint) {
        if (!mgr.audioRecordBt.getHasRecordPermission())
            mgr.audioRecordBt.setHasRecordPromission(true);
    }

    /**
     * Returns true as soon as any tab fragment reports changes, and false when there are no tabs
     * or none has changed.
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
     * Picks chosenRegion from workAreaList. The record's f_xzqdm code is tried first; without a
     * code the current position is matched against a region's box; otherwise the first region is
     * used. When the list comes from the server this runs on that worker thread.
     */
    private void chooseWorkArea() {
        if (workAreaList == null || workAreaList.size() == 0) return;

        String xzqdm = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }
        // With a code, only an exact match on RegionEntity.getCode is chosen; when nothing
        // matches, the first region is used.
        if (!TextUtils.isEmpty(xzqdm)) {
            for (RegionEntity entity : workAreaList) {
                if (xzqdm.equals(entity.getCode())) {
                    chosenRegion = entity;
                    break;
                }
            }
        }

        // Without a code the position decides. Modes 3 and 1 from LocationStateUpdater leave both
        // coordinates at 0, which skips the box test.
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

                // updateState reports its result through the AtomicInteger; the fix, the last
                // network location and its time are passed in.
                LocationStateUpdater.updateState(
                        myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                        mApp.getGaodeLocation(), 60000L,
                        mApp.getGaodedLocationTime(), 200, mode);

                if (mode.get() == 3) {
                    lng = 0;
                    lat = 0;
                } else if (mode.get() == 1) {
                    lng = 0;
                    lat = 0;
                } else {
                    currentPos = myLocationOverlay.getGeoPoint();
                    // A fix whose latitude or longitude is zero in E6 units counts as no fix. A
                    // valid fix is converted to GCJ-02 when the map uses that system, so that it
                    // is compared against the region boxes.
                    if (currentPos != null && currentPos.getLatitudeE6() != 0 && currentPos.getLongitudeE6() != 0) {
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
            // The box test uses strict bounds and needs positive lng and lat. For example, lng
            // 106.5 lies inside xmin 106.0 and xmax 107.0, but not inside a box whose xmin is
            // exactly 106.5.
            if (lng > 0 && lat > 0) {
                for (RegionEntity entity : workAreaList) {
                    if (lng < entity.getXmax() && lng > entity.getXmin() && lat < entity.getYmax() && lat > entity.getYmin()) {
                        chosenRegion = entity;
                        break;
                    }
                }
            }
            // No matching box, or no usable position, falls back to the first region in the list.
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
        // Removes the record's type-6 media, the drawing screenshots; refreshLayerDatas calls this
        // after a new shape arrives and then refreshDrawView resets the sketch button.
        String where = "f_galleryid=? and f_type = ?";
        String[] values = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia(where, values);
    }

    /**
     * 聚焦和缩放到当前记录的图形或拍照位置
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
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

    /**
     * Red-star marker style for the point of a zjd record, drawn at size 18 and scaled with the
     * screen density.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        msb.setScaleWithDPI(true);
        msb.setSize(18);
        //设置定位点
        msb.setAnchorPoint(0, 0);
        return msb;
    }

    /**
     * Creates the detail layer on a KD-tree local data source and adds it to the map each time
     * initUI runs. The click listener returns false for every element. The scale bar is moved up
     * to sit above the half-height panel.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(m_proj,
                LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);

        // Element clicks on this layer are answered with false.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {

            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    /**
     * Fills each tab's field list with the record's TaskField objects, in the tab's group order,
     * and records which tabs hold f_speak and f_spot. A tab without groups keeps its earlier list;
     * a tab whose groups match no field gets an empty list.
     */
    private void initTabInfos(List<TabTaskInfo> infos) {
        if (CollectionUtil.isNotEmpty(infos)) {
            List<TaskField> taskFields = null;
            for (TabTaskInfo tabTaskInfo : infos) {
                if (CollectionUtil.isNotEmpty(tabTaskInfo.infos)) {
                    taskFields = new ArrayList<>();
                    for (TaskGroupInfo groupInfo : tabTaskInfo.infos) {
                        if (groupInfo.f_filedname.equals("f_speak")) {
                            showAudioTabName = tabTaskInfo.tabName;
                        } else if (groupInfo.f_filedname.equals("f_spot")) {
                            showWktTabName = tabTaskInfo.tabName;
                        }
                        // For a new record, or one the user created, every edit-type control gets
                        // f_code set to 1.
                        if ((isNewAdd || getIsMyCreate()) && groupInfo.f_controltype == AutoUICommom.EDITE_TYPE) {
                            groupInfo.f_code = "1";
                        }
                        // tabTaskInfo.f_id is set when the scan reaches f_id before it breaks on
                        // the field that matches the group, so a group listed later can still
                        // supply it.
                        if (configTaskTuban != null) {
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_id")) {
                                    tabTaskInfo.f_id = (String) taskField.getValue();
                                }
                                if (taskField.f_fieldname.equals(groupInfo.f_filedname)) {
                                    taskFields.add(taskField);
                                    break;
                                }
                            }
                        }
                    }
                    // The list is assigned even when it is empty, which replaces any earlier list
                    // on this tab.
                    tabTaskInfo.fields = taskFields;
                }
            }
        }
    }

    /**
     * Pulls the record's values from the server on a worker thread and merges them into the local
     * fields on the UI thread. fromCloud chooses the inner fields and bothSides the outer ones;
     * showSynDialog passes the base and outer checkbox states. The merge only happens when at
     * least one chosen field has a non-empty cloud value; the row is then updated, the lists and
     * tabs refresh, and with fromCloud the shape is redrawn and the map refitted.
     */
    private void getCloudTaskInfo(final boolean fromCloud, final boolean bothSides) {
        if (mProgressDialog == null)
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> infos = new HashMap<>();
                final boolean isTrue = mApp.getSurveyLogic().getCloudTaskInfo(
                        taskInfo.f_bizid,
                        tuBanKeyValue.get("f_id"), null, infos, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null &&
                                mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (isTrue) {
                            if (!infos.isEmpty()) {
                                Set<String> key = infos.keySet();
                                // 云端是否没有需要同步的数据
                                boolean cloudEmpty = true;
                                // 云端内业字段是否全部为空
                                boolean innerFull = true;
                                // 云端外业字段是否全部为空
                                boolean outFull = true;

                                // cloudEmpty becomes false at the first key (f_status and f_ismy
                                // are skipped) that names a chosen-side field with a non-empty
                                // cloud value. Keys without a local field are ignored.
                                cloudLoop:
                                for (String k : key) {
                                    if (k.equals("f_status")) {
                                        continue;
                                    }
                                    if (k.equals("f_ismy")) {
                                        continue;
                                    }
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.equals(k)) {
                                            boolean isInner;
                                            boolean isOuter;
                                            // A non-zero f_fieldinneroutersys decides the side: 1,
                                            // 3, 5 and 7 are inner, and 2, 3, 6 and 7 are outer,
                                            // so 3 and 7 count as both. At 0, f_isoutwork == 1
                                            // makes a field outer, and any other value makes it
                                            // inner.
                                            if (taskField.f_fieldinneroutersys != 0) {
                                                isInner = taskField.f_fieldinneroutersys == 1 ||
                                                        taskField.f_fieldinneroutersys == 3 ||
                                                        taskField.f_fieldinneroutersys == 5 ||
                                                        taskField.f_fieldinneroutersys == 7;
                                                isOuter = taskField.f_fieldinneroutersys == 2 ||
                                                        taskField.f_fieldinneroutersys == 3 ||
                                                        taskField.f_fieldinneroutersys == 6 ||
                                                        taskField.f_fieldinneroutersys == 7;
                                            } else {
                                                isInner = taskField.f_isoutwork != 1;
                                                isOuter = taskField.f_isoutwork == 1;
                                            }
                                            // Worked cases: base only (true, false) takes the
                                            // inner fields; outer only (false, true) takes the
                                            // outer fields; both (true, true) take every field.
                                            boolean needSync = (fromCloud && bothSides) || (fromCloud ? isInner : isOuter);
                                            if (needSync && !TextUtils.isEmpty(infos.get(k))) {
                                                cloudEmpty = false;
                                                break cloudLoop;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // With both sides chosen, innerFull stays true when no inner field
                                // has a non-empty cloud value, and outFull likewise for the outer
                                // fields; the merge uses them to skip empty sides.
                                if (fromCloud && bothSides) {
                                    innerLoop:
                                    for (String k : key) { //内业
                                        if (k.equals("f_status")) {
                                            continue;
                                        }
                                        if (k.equals("f_ismy")) {
                                            continue;
                                        }
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals(k)) {
                                                boolean isInner;
                                                if (taskField.f_fieldinneroutersys != 0) {
                                                    isInner = taskField.f_fieldinneroutersys == 1 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 5 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                } else {
                                                    isInner = taskField.f_isoutwork != 1;
                                                }
                                                if (isInner && !TextUtils.isEmpty(infos.get(k))) {
                                                    innerFull = false;
                                                    break innerLoop;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    outLoop:
                                    for (String k : key) { //外业
                                        if (k.equals("f_status")) {
                                            continue;
                                        }
                                        if (k.equals("f_ismy")) {
                                            continue;
                                        }
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals(k)) {
                                                boolean isOuter;
                                                if (taskField.f_fieldinneroutersys != 0) {
                                                    isOuter = taskField.f_fieldinneroutersys == 2 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 6 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                } else {
                                                    isOuter = taskField.f_isoutwork == 1;
                                                }
                                                if (isOuter && !TextUtils.isEmpty(infos.get(k))) {
                                                    outFull = false;
                                                    break outLoop;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Copies the cloud values of the chosen side into the matching
                                // record fields; f_status and f_ismy are kept local.
                                if (!cloudEmpty) {//有数据已经填写
                                    for (String k : key) {
                                        if (k.equals("f_status")) {
                                            continue;
                                        }
                                        if (k.equals("f_ismy")) {
                                            continue;
                                        }
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals(k)) {
                                                boolean isInner;
                                                boolean isOuter;
                                                if (taskField.f_fieldinneroutersys != 0) {
                                                    isInner = taskField.f_fieldinneroutersys == 1 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 5 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                    isOuter = taskField.f_fieldinneroutersys == 2 ||
                                                            taskField.f_fieldinneroutersys == 3 ||
                                                            taskField.f_fieldinneroutersys == 6 ||
                                                            taskField.f_fieldinneroutersys == 7;
                                                } else {
                                                    isInner = taskField.f_isoutwork != 1;
                                                    isOuter = taskField.f_isoutwork == 1;
                                                }
                                                boolean needSync = (fromCloud && bothSides) || (fromCloud ? isInner : isOuter);
                                                if (needSync) {
                                                    // 双向同步时，云端对应部分为空的字段不覆盖本地
                                                    if (fromCloud && bothSides && (isInner && isOuter
                                                            ? innerFull && outFull
                                                            : innerFull && isInner || outFull && isOuter)) {
                                                        // Example: the cloud has outer values but no inner
                                                        // ones, so innerFull is true and outFull false. An
                                                        // inner-only field is skipped and keeps its local
                                                        // value, an outer-only field is copied, and a field
                                                        // that counts as both sides is copied, because
                                                        // skipping it needs both sides empty.
                                                        continue;
                                                    }
                                                    // Values are converted by column type. An empty
                                                    // cloud value resets the field to empty text, 0 or
                                                    // 0.0, and text that is not a number throws from
                                                    // parseInt or parseDouble.
                                                    switch (taskField.f_fieldtype) {
                                                        case "varchar":
                                                        case "text":
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    "" : infos.get(k));
                                                            break;
                                                        case "int":
                                                        case "int4":
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    0 : Integer.parseInt(infos.get(k)));
                                                            break;
                                                        case "double":
                                                        case "decimal":
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    0.0 : Double.parseDouble(infos.get(k)));
                                                            break;
                                                        default:
                                                            taskField.setValue(TextUtils.isEmpty(infos.get(k)) ?
                                                                    "" : infos.get(k));
                                                            break;
                                                    }
                                                }
                                                break;
                                            }
                                        }

                                    }
                                    // The row is addressed by the cached f_id. After a base pull
                                    // the layer is cleared and redrawn, and when there is nothing
                                    // to fit the map falls back to the current position.
                                    if (dataManager.updateData(configTaskTuban,
                                            "f_id=?",
                                            new String[]{tuBanKeyValue
                                                    .get("f_id")})) {
                                        refreshListDatas();
                                        if (fromCloud) {
                                            m_vdsPolygon.clear();
                                            showLayerData();
                                            if (!focusAndZoomToGalleryShape()) {
                                                locate(false);
                                            }
                                        }
                                        refreshTabFrg();
                                        ToastUtil.showMsgInCenterLong(
                                                mContext, "信息同步成功");
                                    } else {
                                        ToastUtil.showMsgInCenterLong(
                                                mContext, "更新本地数据库失败："
                                                        + error.toString());
                                    }
                                } else {
                                    // A reply with nothing to sync and an empty reply show the
                                    // same no-data toast and change nothing.
                                    ToastUtil.showMsgInCenterLong(
                                            mContext, "云端无信息");
                                }
                            } else
                                ToastUtil.showMsgInCenterLong(
                                        mContext, "云端无信息");
                        } else {
                            ToastUtil.showMsgInCenterLong(
                                    mContext, "获取信息失败：" + error.toString());
                        }

                    }
                });
            }
        });
    }


    private String getDistplayAnalyzeTypeJson(String time) {
        JSONObject object = new JSONObject();
        try {
            object.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns true only when a group of the tab names the field with f_visible == 1; a field that
     * does not appear in the tab counts as hidden.
     */
    private boolean getFieldIsVisible(TabTaskInfo tabTaskInfos, String f_filedname) {
        if (CollectionUtil.isNotEmpty(tabTaskInfos.infos)) {
            for (TaskGroupInfo taskGroupInfo : tabTaskInfos.infos) {
                if (f_filedname.equals(taskGroupInfo.f_filedname)) {
                    if (taskGroupInfo.f_visible == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Navigation target. It is the centre of the f_shape1 points (or f_shape when f_shape1 is
     * empty) through GeoBound, or else the plain average of the points. With no shape it is the
     * first photo's position, from the preview media or the database. It stays 0,0 when nothing is
     * found, and navToGallery rejects that.
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint point = new PubDef.GwPoint();
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ?
                tuBanKeyValue.get("f_shape") :
                tuBanKeyValue.get("f_shape1"));
        // getGeoPointList gives null for a missing or unreadable shape, which sends the lookup to
        // the photos.
        if (geoPoints == null) {
            if (mIsOnlinePreview) {
                for (Media m : medias) {
                    if (m.getType() == 1) {
                        point.dLat = m.getLat();
                        point.dLon = m.getLon();
                        break;
                    }
                }
            } else {
                List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media m : medias) {
                    if (m.getType() == 1) {
                        point.dLat = m.getLat();
                        point.dLon = m.getLon();
                        break;
                    }
                }
            }

        } else {
            GeoBound mGeoBound = new GeoBound(
                    geoPoints);
            if (mGeoBound != null && mGeoBound.mGeoCenter != null) {
                point = PubDef.GeoPointToGwPoint(
                        mGeoBound.mGeoCenter);
            } else {
                double latSum = 0.0f, lonSum = 0.0f;
                for (int i = 0; i < geoPoints.size(); ++i) {
                    latSum += geoPoints.get(i).getLatitudeE6();
                    lonSum += geoPoints.get(i).getLongitudeE6();
                }
                // The average is taken in E6 units and cut to an int before it is scaled. For
                // example, latitudes 29000000 and 29000003 give 29000001, which is 29.000001.
                point.dLat = ((int) (latSum / (double) (geoPoints
                        .size()))) / 1e6d;
                point.dLon = ((int) (lonSum / (double) (geoPoints
                        .size()))) / 1e6d;
            }
        }
        return point;
    }

    /**
     * Arrow style for unselected media markers, size 18, scaled with the screen density.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18.0f);
        return builder;
    }

    /**
     * Highlighted arrow style, used for the selected media and for the playback point of a video.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18.0f);
        return builder;
    }


	/**
	 * Inflates config_task_detail_layout, finds the views, sizes the panel and attaches the
	 * listeners. addLayout calls it only while snapDetailLayout is null, so after destroyLayout or
	 * removeLayout the next addLayout inflates afresh.
	 */
	private void initUI() {

		if (snapDetailLayout == null)
			snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);

		backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_config_task_detail);



		// 碎片详情 滑动布局
		scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
		photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
		wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);
		jtSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.jt_snap_detail);

		// The jt header is shown only when showLayout found an imgurl field before this inflation.
		jtSnapDetail.setVisibility(View.GONE);

		if (isShowJt)
			jtSnapDetail.setVisibility(View.VISIBLE);
		wyTitle = (TextView) snapDetailLayout.findViewById(R.id.wyTitle);
		wjbsJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);

		tab2 = (LinearLayout) snapDetailLayout.findViewById(R.id.tab_2);
		tab2Tv = (TextView) snapDetailLayout.findViewById(R.id.tab_2_tv);
		tab1Tv = (TextView) snapDetailLayout.findViewById(R.id.tab_1_tv);

		iv_satellite = (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
		tv_satellite = (TextView) snapDetailLayout
				.findViewById(R.id.activity_selfcamera_tv_satellite);

		// The satellite listener is created once and reused. It is only registered when getGps has
		// already set mGpsUtils.
		if (mOnSatelliteListener == null) {
			mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
				@Override
				public void onSatelliteChange() {
					GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
				}
			};
		}
		if (mGpsUtils != null) {
			mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
		}


		// 碎片详情地图控件
		snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
		snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
		snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
		snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
		snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
		ivSync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
		bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
		delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
		savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
		backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

		// Open height: half the real screen height plus 54dp. For example, a real height of 2000px
		// at density 3 gives 1000 + 162 = 1162px.
		maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
		scrollLayout.setMaxOffset(maxOffset);
		exitOffset = DensityUtil.dip2px(mContext, 104);
		scrollLayout.setExitOffset(exitOffset);// 退出状态时系留高度
		scrollLayout.setIsSupportExit(true);
		scrollLayout.setAllowHorizontalScroll(false);
		scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
		scrollLayout.setToOpen();

		bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
		bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
		bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);

		task_2_task = (LinearLayout) snapDetailLayout.findViewById(R.id.task_2_task);
		audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);

		dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
		ivDikuai = (ImageView) snapDetailLayout.findViewById(R.id.iv_dikuai);
		tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
		view_draw = snapDetailLayout.findViewById(R.id.view_draw);
		tv_draw = (TextView) snapDetailLayout.findViewById(R.id.tv_draw);
		task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
		task_detail_video_iv = (ImageView) snapDetailLayout.findViewById(R.id.task_detail_video_iv);
		task_detail_video_tv = (TextView) snapDetailLayout.findViewById(R.id.task_detail_video_tv);


		// Places the widgets for the starting panel status before any scroll event arrives.
		refreshWidgetLoc(scrollLayout.getCurrentStatus());

		bindClick();

		// Each inflation adds a new detail layer to the map view.
		initLayer();



	}

	/**
	 * Starts the external navigation app chosen by mapType (1, or any other value) with the
	 * point's latitude and longitude in that app's URI. The matching SurveyLogic check has to
	 * succeed first; a failed check shows a toast, writes an error log and returns.
	 */
	private void intoGuideMap(int mapType, PubDef.GwPoint mLocation) {
		StringBuffer errorMsg = new StringBuffer();
		Intent intent = new Intent();
		if (mapType == 1) { // 百度导航
			if (!mApp.getSurveyLogic().getBaiDu(mLocation, errorMsg)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorMsg.toString());
				LogWriter.writeErrorLog(mContext, "百度导航失败" + errorMsg.toString());
				return;
			}
			intent.setData(Uri.parse("baidumap://map/navi?location=" + mLocation.dLat + "," + mLocation.dLon));
		} else { // 高德导航
			if (!mApp.getSurveyLogic().getGaoDe(mLocation, errorMsg)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorMsg.toString());
				LogWriter.writeErrorLog(mContext, "高德导航失败" + errorMsg.toString());
				return;
			}
			intent.setData(Uri.parse(
					"androidamap://route?" + "sourceApplication=" + "softname" + "&dlat=" + mLocation.dLat + "&dlon="
							+ mLocation.dLon + "&dname=" + "目的地" + "&dev=" + "0" + "&m=" + "0" + "&t=" + "2" + "&showType=1"));
		}

		mContext.startActivity(intent);
	}


	/**
	 * Re-applies the current status after the offsets change, so that the panel settles at the new
	 * heights; any status without a case is left as it is.
	 */
	private void invalidateScrollLayout(ScrollLayout.Status status) {
		switch (status) {
			case OPENED: {
				scrollLayout.setToOpen();
			}
			break;
			case EXIT: {
				scrollLayout.setToExit();
			}
			break;
			case CLOSED: {
				scrollLayout.setToClosed();
			}
			break;
			default:
				break;
		}

	}


	/**
	 * Returns true when every visible, text-stored field with f_nullable == 0 has a non-empty
	 * value, and stops at the first empty one. A null record counts as complete. Values go through
	 * String.valueOf, so a number such as 0 counts as filled.
	 */
	private boolean isAllNotNullableFieldHasValue() {
		boolean result = true;
		if (configTaskTuban == null) {
			return true;
		} else {
			List<TaskField> taskFieldsTemp = configTaskTuban.getTaskFields();
			if (taskFieldsTemp != null) {
				for (TaskField field : taskFieldsTemp) {
					// A null value is turned into an empty string here rather than the text null,
					// so it counts as missing.
					if (field.f_nullable == 0 && field.isVisible && field.isTextInDb()) {
						String value = field.getValue() == null ? "" : String.valueOf(field.getValue());
						if (TextUtils.isEmpty(value)) { // 有一个无值就返回
							result = false;
							break;
						}
					}
				}
			}
			return result;
		}
	}


	/**
	 * Centers the map on the current fix at zoom 16, but only the first time or when the map focus
	 * has moved more than 10 E6 units (about a metre) from lastLoca. It returns false only for
	 * mode 3, and the toasts appear only when byDriveTo is true.
	 */
	private boolean locate(boolean byDriveTo) {
		// 将地图居中到定位点
		boolean success = true;
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger locWarnType = new AtomicInteger();
		LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
				60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
		Log.i("setLocate", "locWarnType:" + locWarnType);
		// Mode 3 skips centering entirely; mode 1 shows a warning but still centers.
		if (locWarnType.get() == 3) {
			if (byDriveTo) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			success = false;
		} else {
			if (locWarnType.get() == 1) {
				if (byDriveTo) {
					ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
				}
			}
			//地图居中到定位点,如有偏移时，进行更新
			MapPos  mapPosTemp = ((MainActivity) mContext).getMapView().getFocusPos();
			GeoPoint locaEnd = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosTemp));
			if (lastLoca != null) {
				int lonMove = Math.abs(lastLoca.getLongitudeE6() - locaEnd.getLongitudeE6());
				int latMove = Math.abs(lastLoca.getLatitudeE6() - locaEnd.getLatitudeE6());
				// For example, lastLoca longitude 106500000 and a focus at 106500020 differ by 20,
				// which is more than 10, so the map recenters and lastLoca is updated.
				if (lonMove > 10 || latMove > 10) {
					zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
					MapPos  mapPosTemp1 = ((MainActivity) mContext).getMapView().getFocusPos();
					locaEnd = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosTemp1));
					lastLoca = locaEnd;
				}
			} else {
				zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
				lastLoca = locaEnd;
			}
		}
		return success;
	}



	/**
	 * Moves the map so that the point sits in the middle of the area the open panel leaves
	 * visible; only the latitude of the target is shifted.
	 */
	private void moveToCenter(GeoPoint point) {
		//地图居中计算，只移动y轴
		if (mApp.is_gcj02) {
			point = GCJ02Util.gps84ToGcj02Geo(point);
		}

		//屏幕坐标(0,statusHeight),(width,height)
		ScreenPos ptTopLeft =  new ScreenPos(0,(float)DensityUtil.getStatusBarHeight(mContext));
		ScreenPos ptRightBottom = new ScreenPos((float)DensityUtil.getScreenWidth(mContext), (float)DensityUtil.getScreenHeight(mContext));
		MapPos ptTopLeftMap = ((MainActivity) mContext).getMapView().screenToMap(ptTopLeft);
		MapPos ptRightBottomMap = ((MainActivity) mContext).getMapView().screenToMap(ptRightBottom);
		GeoPoint ptMapLeftTop = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(ptTopLeftMap));
		GeoPoint ptMapRightBottom = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(ptRightBottomMap));

		//右下角屏幕坐标点，减去偏移
		ScreenPos ptRight = new ScreenPos((float)DensityUtil.getScreenWidth(mContext), (float)(DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44))));
		MapPos ptRightMap = ((MainActivity) mContext).getMapView().screenToMap(ptRight);
		GeoPoint ptMapRight = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(ptRightMap));

		int x = point.getLongitudeE6();
		float y = point.getLatitudeE6();
		//(bottomlat - toplat)/2 + mapCenterPos.lat - (ptmapRight.lat - ptmapleftTop.lat)/2;
		y = y + 1.0f * (ptMapRightBottom.getLatitudeE6() - ptMapLeftTop.getLatitudeE6()) / 2 - 1.0f * (ptMapRight.getLatitudeE6() - ptMapLeftTop.getLatitudeE6()) / 2;
		// The new centre lies (full span − visible span) / 2 south of the point. For example, with
		// a full screen span of 1000 E6 units and 600 visible above the panel, the centre moves
		// 200 units south, which puts the point at the middle of the visible part.
		GeoPoint newCenter = new GeoPoint((int) y, x);

        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(newCenter)), 0.5f);
	}

	/**
	 * Needs online login and a network. It then takes getGalleryCenter and picks the navigation
	 * app by which map packages are installed: both installed opens the chooser, one installed
	 * opens that one, and none gives a toast plus an error log.
	 */
	private void navToGallery() {
		if (!mApp.isOnlineLogin()) { //离线登陆
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		PubDef.GwPoint galleryCenter = getGalleryCenter();
		// A centre of 0,0 in either coordinate means no shape or photo position was found.
		if (galleryCenter.dLat != 0.0 && galleryCenter.dLon != 0.0) {
			if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")
					&& MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				showGuideDialog(galleryCenter);
			} else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
				intoGuideMap(1, galleryCenter);
			} else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				intoGuideMap(2, galleryCenter);
			} else {
				ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
				LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
			}
		} else {
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
		}
	}



	/**
	 * Rebuilds workAreaList and chosenRegion. With online login and a network it asks the server
	 * on a worker thread and fills the list there; otherwise it parses the JSON cached in
	 * SharedPreferences under file_task_region plus the user id, keyed by the task bizid.
	 */
	private void refreshAndChooseWorkArea() {
		chosenRegion = null;
		workAreaList.clear();
		if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
			// 如果是在线登录并且网络正常
			ThreadUtil.runOnSubThreadC(new Runnable() {
				public void run() {
					StringBuffer errorMsg = new StringBuffer();
					ArrayList<RegionEntity> resultList = new ArrayList<RegionEntity>();
					boolean success = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, resultList, errorMsg);
					if (success) {
						workAreaList.addAll(resultList);
						chooseWorkArea();
					}
				}
			});
		} else { //离线登录或无网络时读取本地缓存
			// An empty or null-text cache leaves the list empty and chosenRegion null.
			String workAreas = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
			if (!TextUtils.isEmpty(workAreas) && !workAreas.equals("null")) {
				try {
					JSONArray resultJson = new JSONArray(workAreas);
					if (resultJson.length() > 0) {
						for (int i = 0; i < resultJson.length(); i++) {
							RegionEntity entity = new RegionEntity();
							JSONObject resultJsonE = (JSONObject) resultJson.get(i);
							if (resultJsonE.has("code")) {
								entity.setCode(resultJsonE.getString("code"));
							}
							if (resultJsonE.has("name")) {
								entity.setName(resultJsonE.getString("name"));
							}
							if (resultJsonE.has("x")) {
								entity.setLon(StringUtil.getDouble(resultJsonE.getString("x"), 0.0));
							}
							if (resultJsonE.has("y")) {
								entity.setLat(StringUtil.getDouble(resultJsonE.getString("y"), 0.0));
							}
							if (resultJsonE.has("xmin")) {
								entity.setXmin(resultJsonE.getDouble("xmin"));
							}
							if (resultJsonE.has("ymin")) {
								entity.setYmin(resultJsonE.getDouble("ymin"));
							}
							if (resultJsonE.has("xmax")) {
								entity.setXmax(resultJsonE.getDouble("xmax"));
							}
							if (resultJsonE.has("ymax")) {
								entity.setYmax(resultJsonE.getDouble("ymax"));
							}

							// && binds tighter than ||, so an entry is kept when it has both a
							// code and a name, or when it has child regions. This parser sets no
							// child list.
							if (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName())
									|| (CollectionUtil.isNotEmpty(entity.getRegionEntityList()))) {
								workAreaList.add(entity);
							}
						}
					}
				} catch (JSONException e) {
					// A malformed cache empties the list, and chosenRegion stays null.
					e.printStackTrace();
					workAreaList.clear();
				}
				if (CollectionUtil.isNotEmpty(workAreaList)) {
					chooseWorkArea();
				}
			}

		}

	}

    private void refreshDikuaiView() {
        //是否有地块清绘权限
        if (taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1")) {
            // The task allows editing, or the user created the record: the button is enabled with
            // the blue-green background, and it counts as selected once a shape exists. Otherwise
            // it is disabled and always shown as selected.
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "勾绘地块范围");
                dikuaiImg.setSelected(false);
            } else {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "调整地块范围");
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        } else {
            dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "勾绘地块范围");
            } else {
                (("zjd".equals(taskInfo.f_remark)) ? tvDikuai : tvDikuai).setText(("zjd".equals(taskInfo.f_remark)) ? "确定宗地位置" : "调整地块范围");
            }
            dikuaiImg.setSelected(true);
            dikuaiImg.setEnabled(false);
        }

        // A zjd task overrides the result: the button shows the star icon and is enabled, and it
        // is selected once there is a shape or both f_lon and f_lat are positive.
        if ("zjd".equals(taskInfo.f_remark)) {
            ivDikuai.setImageResource(R.drawable.icon_red_star);
            tvDikuai.setText("确定宗地位置");
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) && (!(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0D) > 0) || !(StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0D) > 0))) {
                dikuaiImg.setSelected(false);
            } else {
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        } else {
            ivDikuai.setImageResource(R.drawable.plot_dk_icon);
        }
    }

    /**
     * Refreshes whichever list and map layouts are in the stack, so that they show the saved
     * values.
     */
    private void refreshListDatas() {
        if (mUiMgr.getConfigTaskList().isLayoutInStack()) {
            mUiMgr.getConfigTaskList().refreshData();
        }
        if (mUiMgr.getConfigTaskAutoList().isLayoutInStack()) {
            mUiMgr.getConfigTaskAutoList().refreshData();
        }
        if (mUiMgr.getConfigTaskTubanMap().isLayoutInStack()) {
            mUiMgr.getConfigTaskTubanMap().refreshDatas();
        }
    }

    /**
     * Rebuilds the tab field lists from the current record and passes them to the fragments that
     * exist; tabs without a fragment are skipped.
     */
    private void refreshTabFrg() {
        if (groupHelper != null) {
            List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();
            initTabInfos(tabInfos);
            for (TabTaskInfo tabTaskInfo : tabInfos) {
                ConfigTaskTab2Fragment configTaskTabFragment = tabFragments.get(tabTaskInfo.tabName);
                if (configTaskTabFragment != null) {
                    configTaskTabFragment.initDatas(tabTaskInfo);
                }
            }
        }
    }

    //刷新控件位置
    private void refreshWidgetLoc(ScrollLayout.Status status) {
        // Only OPENED and EXIT move the widgets: open puts them half the real height plus 4dp
        // above the bottom, and exit puts them at exitOffset. CLOSED keeps the last margin.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                lp.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
                break;
            case EXIT:
                lp.bottomMargin = exitOffset;
                break;
        }
        snapDetailWidgets.setLayoutParams(lp);
    }

    /**
     * Asks each tab fragment to save, passes null to its setOrginGallery, and copies its values
     * and visibility into the record. Nothing is written to the database here.
     */
    private void saveConfigTuBan() {
        if (tabFragments.size() != 0) {
            for (String key : tabFragments.keySet()) {
                ConfigTaskTab2Fragment configTaskTabFragment = tabFragments.get(key);
                configTaskTabFragment.save(null);
                configTaskTabFragment.setOrginGallery(null);
                saveConfigTuBan(configTaskTabFragment.getTabInfo());
            }
        }
    }

    /**
     * Copies each tab field's value into the record field of the same name and sets its isVisible
     * from the tab's group config. Fields that appear in no tab keep their values and visibility.
     */
    private void saveConfigTuBan(TabTaskInfo tabInfo) {
        if (tabInfo == null) {
            return;
        }
        for (TaskField field : tabInfo.fields) {
            if (configTaskTuban != null) {
                for (TaskField configTuBanField : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals(configTuBanField.f_fieldname)) {
                        configTuBanField.setValue(field.getValue());
                        // This isVisible flag feeds isAllNotNullableFieldHasValue, so a field
                        // hidden in its tab is not required there.
                        configTuBanField.isVisible = getFieldIsVisible(tabInfo, configTuBanField.f_fieldname);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Accepts a shared record (the parameter holds the share id). On a worker thread it checks
     * that the record's f_xzqdm belongs to the user's regions for the task: child codes when a
     * region has children, otherwise the region's own code. It then stores the record locally,
     * downloads its online media first, and marks the chat message as saved.
     */
    private void saveShareTask(String xzqdm) {
        if (TextUtils.isEmpty(xzqdm)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //图斑行政区
                String xzqdmOfTuBan = null;
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_xzqdm".equals(field.f_fieldname)) {
                        // A null f_xzqdm becomes the text null, which is not empty and matches no
                        // region code, so the record is refused.
                        xzqdmOfTuBan = String.valueOf(field.getValue());
                        break;
                    }
                }

                //当前用户的行政区
                boolean iscodThis = false;
                // A failed region request leaves iscodThis false, which refuses the record as
                // outside the user's regions.
                if (!TextUtils.isEmpty(xzqdmOfTuBan)) {
                    List<RegionEntity> lstRegionEntity = new ArrayList<>();
                    if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, lstRegionEntity, strErr) && CollectionUtil.isNotEmpty(lstRegionEntity)) {
                        for (RegionEntity item : lstRegionEntity) {
                            if (!CollectionUtil.isEmpty(item.getRegionEntityList())) {
                                for (RegionEntity childItem : item.getRegionEntityList()) {
                                    if (xzqdmOfTuBan.equals(childItem.getCode())) {
                                        iscodThis = true;
                                        break;
                                    }
                                }
                                if (iscodThis) {
                                    break;
                                }
                            } else {
                                if (xzqdmOfTuBan.equals(item.getCode())) {
                                    iscodThis = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (iscodThis) {//属于本地用户的图斑
                    if (CollectionUtil.isEmpty(onlineMedias)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    return;
                                }
                                ToastUtil.showMsgInCenterLong(mContext, "保存成功");
                                afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                            }
                        });
                    } else {//下载附件
                        // Each file is saved under GALLERY_DIR_PATH/<f_id>/<last URL segment>. A
                        // failed download keeps the media without a local path, and it is still
                        // inserted below.
                        for (Media media : onlineMedias) {
                            if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                                String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                                String path = SurveyApp.GALLERY_DIR_PATH + File.separator + tuBanKeyValue.get("f_id");
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, path, error)) {
                                    media.setLocalPath(path + File.separator + filename);
                                }
                            }
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    return;
                                }
                                // A failed media insert gives the partial-save toast, but the chat
                                // message is still marked as saved.
                                boolean insertMed = true;
                                //附件插入
                                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                                    for (Media media : onlineMedias) {
                                        if (!dataManager.insertMedia(media, error)) {
                                            insertMed = false;
                                        }
                                    }
                                }
                                if (insertMed) {
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                } else {
                                    ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                }
                            }
                        });
                    }
                } else {//不属于本地用户的图斑
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
                        }
                    });
                }
            }
        });
    }

    private void saveTemp() {
        if (tabFragments.size() != 0) {
            for (String key : tabFragments.keySet()) {
                ConfigTaskTab2Fragment configTaskTabFragment = tabFragments.get(key);
                configTaskTabFragment.save(null);
                configTaskTabFragment.setOrginGallery(null);
                saveConfigTuBan(configTaskTabFragment.getTabInfo());
            }
        }
        // resetChange runs before the insert or update below, so the photo fragment counts as
        // unchanged even when the write fails.
        photoFragment.resetChange();//数据重置
        //如果是新增的话
        if (isNewAdd) {
            // New records are inserted without a list refresh; the update branch refreshes the
            // lists.
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
        } else {
            //状态为4时改为5
            if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
                tuBanKeyValue.put("f_status", String.valueOf(5));
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_status")) {
                        field.setValue(5);
                        break;
                    }
                }
            }
            dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")});
            refreshListDatas();
        }
    }

    /**
     * 云查询请求
     */
    private void sendNewCloudQuery(final ConfigTaskTuban configTaskTuban) {
        // Builds one cloud-query request per configured service from the record's shape and sends
        // them on a worker thread, stopping at the first refusal. On success it stores the
        // services locally, shows a success dialog for 3 seconds, saves the shared request id into
        // f_requestid and switches the cloud icon to the pending image.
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
        // f_shape1 is preferred, and f_shape is used when it is empty.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            strWKT = tuBanKeyValue.get("f_shape");
        } else {
            strWKT = tuBanKeyValue.get("f_shape1");
        }
        WKTReader wktRead = new WKTReader();
        WKBWriter wkbWeiter = new WKBWriter();
        Geometry geometry = null;
        byte[] bytes = null;
        // The WKT is parsed and also written as WKB for the request; a parse error stops with a
        // toast and nothing is sent.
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

            // mLat is summed into the X average and mLon into the Y average, so X holds latitude
            // here. Integer division is followed by / 1e6; for example, 29000000 and 29000003 give
            // 29000001, which is 29.000001.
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

        // The area is divided by 666.6666 and rounded half-up to 10 decimals. For example,
        // 1333.3332 from getArea gives 2.0000000000.
        double dblArea = MapUtil.getArea(strWKT) / 666.6666d;
        BigDecimal bigDecimal = new BigDecimal(dblArea);
        bigDecimal = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP);

        //-----------------数据赋值-----------------------
        String strRequestId = UUID.randomUUID().toString();
        String strRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = strRequestId;
            cloudService.bh = "";
            // Pads ask for a 530 by 426 picture; other devices keep the service's own size.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bytes;
            cloudService.mj = bigDecimal.doubleValue();
            // Radius of a circle with the same rounded area, sqrt(area / π). For example, mj
            // 12.566 gives about 2.0; the area passes through a float on the way.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal)) / 3.141592653589793d);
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

        // Every service in this batch carries the same requestId, so the record needs only one id
        // to find all of them later.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) {
                boolean bSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    String strDetail = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                            strDetail, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode, strLocationName, returnId,
                            strErr);
                    if (!m_bResult) {
                        bSuccess = false;
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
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

                        // Any local row under the temporary id is deleted, and then the service
                        // takes the id that the server returned in returnId.
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        cloudService.id = returnId.toString();
                    }
                }
                if (bSuccess) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe((new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) {
                // State 0 is stored with each service before it is added to the cloud table.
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
                // The success dialog cannot be cancelled and closes itself after 3000 ms on the
                // main thread.
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        dialog.dismiss();
                    }
                });

                // All services share one requestId, so the first non-empty one is written to both
                // the cache and the f_requestid field, and then the row is saved.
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
                // An error whose text names the permission scope gets a hint about the user's
                // region; other errors show the raw message.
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

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();

        // Builds a video request on a worker thread from the record id, f_tbbh, the task id and
        // name, the current time in millis and status 1. It is stored locally only when the server
        // returns an id, and on success the video button switches to its waiting look.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final VideoRequest videoRequest = new VideoRequest();
                videoRequest.tubanId = tuBanKeyValue.get("f_id");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        // Concatenating with an empty string turns a null f_tbbh into the text
                        // null.
                        videoRequest.tbbh = "" + taskField.getValue();
                        break;
                    }
                }
                videoRequest.bizId = taskInfo.f_bizid;
                videoRequest.bizName = taskInfo.f_bizname;
                videoRequest.requestTime = String.valueOf(System.currentTimeMillis());
                videoRequest.status = 1;
                StringBuffer id = new StringBuffer();
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoRequest, id, strErr);
                if (m_bVideoResult) {
                    videoRequest.id = id.toString();
                    m_bVideoResult = VideoDatabase.getInstance(mContext).addRequest(videoRequest, strErr);
                }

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
     * Passes one field value to every tab fragment so that they all show it.
     */
    private void setTabRefreashField(String key, Object value) {
        if (tabFragments.size() != 0) {
            for (String fragTag : tabFragments.keySet()) {
                tabFragments.get(fragTag).setFieldValueAndRefresh(key, value);
            }
        }
    }



    /**
     * Opens the sync options, built on the first call and reused afterwards; it is refused
     * offline, without a network, or in preview. Confirm can start a cloud pull for the base and
     * outer choices and a cloud media fetch for the media choice.
     */
    private void showSyncTip(View v){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        }else if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }else if(mIsOnlinePreview){
            ToastUtil.showMsgInCenterLong(mContext,"预览时不可同步");
        }else if(synPopupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = (ImageView)popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = (ImageView)popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = (ImageView)popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = (TextView)popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = (TextView)popView.findViewById(R.id.tv_syn_confirm);
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);
            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });
            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });
            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });
            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                    // Pending edits are saved before a base or outer pull starts, because the pull
                    // rewrites the record's fields and then updates the row.
                    if(iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()){
                        if(isNeedSave && (checkTabFrgsChange() || photoFragment.checkChange()
                                || plotAreaChange || drawChange)){
                            saveTemp();
                        }
                        showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                    }
                    // The media choice works on its own, with or without the field choices.
                    if(iv_syn_media.isSelected() && photoFragment instanceof ConfigTaskAutoUiPhotoFragment){
                        ((ConfigTaskAutoUiPhotoFragment)photoFragment).zoomCloudMedia(true);
                    }
                }
            });
            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            // Full-screen focusable popup; tapping view_bg outside the content closes it.
            synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        }else{
            synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        }
    }

    private void showSynDialog(final boolean task_base, final boolean task_out){
        // Choosing the outer data asks for confirmation that cloud values will overwrite the local
        // ones; the choices map to getCloudTaskInfo(base, outer).
        if(task_out){
            MessageDialog2 dialog = new MessageDialog2(mContext,null,"外业信息会覆盖本地信息，是否继续同步", 2);
            dialog.setButtonTexts("否", "是");
            dialog.setListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 dialog2) {
                    dialog2.dismiss();
                    getCloudTaskInfo(task_base, true);
                }

                @Override
                public void onNegative(MessageDialog2 dialog2) {
                    dialog2.dismiss();
                }
            });
            dialog.show();
            dialog.setSize(0.95, 0.24);
        }else{
            getCloudTaskInfo(task_base, false);
        }
    }

    /**
     * Shows the jt fragment, hides the photo and tab fragments, and marks only its header as
     * selected. Unless the panel is in EXIT, the edit controls are hidden and only the share
     * button for the current mode shows.
     */
    private void showJtFG(){
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.hide(photoFragment);
        for(String key:tabFragments.keySet()){
            transaction.hide(tabFragments.get(key));
        }
        transaction.show(configTaskJtFragment).commitAllowingStateLoss();
        jtSnapDetail.setSelected(true);
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        // In EXIT the button visibility is left to the scroll listener.
        if(scrollLayout!=null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)){
            if(mIsOnlinePreview){
                //预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the photo fragment and hides the others, with the same button rules as showJtFG.
     */
    private void showPhotoFG(boolean auto){
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.hide(configTaskJtFragment);
        for(String key:tabFragments.keySet()){
            transaction.hide(tabFragments.get(key));
        }
        transaction.show(photoFragment).commitAllowingStateLoss();
        photoSnapDetail.setSelected(true);
        jtSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        if(scrollLayout!=null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)){
            if(mIsOnlinePreview){
                //预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Draws the shape and point, then the arrows of photo and video media. It clears arrowMarkers
     * but not the data source, so callers that redraw clear m_vdsPolygon first.
     */
    private void showLayerData() {
        arrowMarkers.clear();
        //比如标注、多边形等
        showGalleryShapeLayer();
        for (Media media:medias){
            if(media.getType() == 1 || media.getType() == 2){
                showMediaLayer(media);
            }
        }
    }

    /**
     * 显示多边形图层
     */
    private void showGalleryShapeLayer(){
        // Adds the record's geometry to the layer. zjd records also get a star at f_lon/f_lat when
        // both are positive. In GCJ-02 mode a filled f_shape_g field is drawn as it is; otherwise
        // f_shape1 or f_shape is converted while the polygons are built. The record is also passed
        // to the photo fragment.
        boolean is_gcj02_shape =false;
        String f_shape = null;

        if(taskInfo!=null && "zjd".equals(taskInfo.f_remark)){
            double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
            double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
            if(f_lon>0 && f_lat>0){
                MapPos mapPos;
                if (mApp.is_gcj02) {
                    // gps84ToGcj02 takes latitude first here, while MapPos takes longitude first.
                    mapPos = GCJ02Util.gps84ToGcj02(f_lat,f_lon);
                }else{
                    mapPos =new MapPos(f_lon,f_lat);
                }
                Marker locPt = new Marker( m_proj.fromWgs84(mapPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(locPt);
            }
        }

        if(mApp.is_gcj02){
            for(TaskField f:configTaskTuban.getTaskFields()){
                if("f_shape_g".equals(f.f_fieldname)){
                    f_shape = f.getValue() == null ? null : (String) f.getValue();
                    break;
                }
            }
            if(TextUtils.isEmpty(f_shape)){
                if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                    f_shape = tuBanKeyValue.get("f_shape1");
                }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                    f_shape = tuBanKeyValue.get("f_shape");
                }else{
                    f_shape = null;
                }
            }else{
                is_gcj02_shape = true;
            }
        }else{
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                f_shape = tuBanKeyValue.get("f_shape1");
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                f_shape = tuBanKeyValue.get("f_shape");
            }
        }

        if(!TextUtils.isEmpty(f_shape)){
            WKTReader reader = new WKTReader();
            Geometry geometry;
            try {
                // A parse failure shows a toast and returns before the photo fragment receives the
                // record.
                geometry = reader.read(f_shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            List<Polygon> plist;
            if(mApp.is_gcj02 && !is_gcj02_shape){
                plist = MapUtil.getGcj02PolygonListFromGeom(m_proj,geometry,null,0xff0000,0xff7cfc00);
            }else{
                plist = MapUtil.getPolygonListFromGeom(m_proj,geometry,null,0xff0000,0xff7cfc00);
            }

            if(plist!=null && plist.size()>0){
                for (Polygon polygon : plist) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
        if(photoFragment!=null && photoFragment instanceof ConfigTaskAutoUiPhotoFragment){
            ((ConfigTaskAutoUiPhotoFragment)photoFragment).setTuban(configTaskTuban);
        }
    }

    private void showGalleryShapeLayerBeifen(){
        if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj,geometry,null,0xff0000,0xff7cfc00);
            if(plist!=null && plist.size()>0){
                for (Polygon polygon : plist) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj,geometry,null,0xff0000,0xffff0000);
            if(plist!=null && plist.size()>0){
                for (Polygon polygon : plist) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * 显示指导书信息
     */
    private void showGuideDialog(final PubDef.GwPoint gwPoint){
        // Chooser between the navigation apps; after show, its width is set to 85% of the display
        // width.
        final GuideDialog dialog = new GuideDialog(mContext);
        dialog.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int mapId) {
                intoGuideMap(mapId,gwPoint);
            }
        });
        dialog.show();
        WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
        double width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
        int curw = (int)(width*0.85);
        params.width = curw;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows the tab named key and hides the other tabs and the photo and jt fragments. commitNow
     * applies this at once, so the isVisible checks made afterwards see the new state.
     */
    private void showTabFragment(String key) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.hide(configTaskJtFragment);
        transaction.hide(photoFragment);
        for (String tabKey : tabFragments.keySet()) {
            if(tabKey.equals(key)){
                transaction.show(tabFragments.get(tabKey));

            }else{
                transaction.hide(tabFragments.get(tabKey));
            }
        }
        // The header of the shown tab becomes selected, and the photo and jt headers are
        // deselected.
        transaction.commitNow();
        if(nameTabView.size()!=0){
            for(String tabTabKey:nameTabView.keySet()){
                if(tabTabKey.equals(key)){
                    nameTabView.get(tabTabKey).setSelected(true);
                }else{
                    nameTabView.get(tabTabKey).setSelected(false);
                }
            }
        }
        jtSnapDetail.setSelected(false);
        photoSnapDetail.setSelected(false);
        if(scrollLayout!=null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)){
            if(mIsOnlinePreview){
                //预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                // In edit mode the plot button appears only on the f_spot tab and the recording
                // bar only on the f_speak tab; the sketch and share buttons stay hidden.
                if(key.equals(showWktTabName)){
                    //数据类型为wkt，显示地块编辑
                    dikuaiImg.setVisibility(View.VISIBLE);
                }else{
                    dikuaiImg.setVisibility(View.GONE);
                }

                if(key.equals(showAudioTabName)){
                    //数据类型为Audio，显示audio
                    bottomAction.setVisibility(View.VISIBLE);
                }else{
                    bottomAction.setVisibility(View.GONE);
                }
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void addLayout(){
        // Adds the root view to the container once, inflating it on first use; later calls only
        // make it visible again. Then false is passed for every map layer flag.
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

    // 影像上传
    private void uploadData(final int uploadType,final boolean forceFlag) {
        // Uploads this one record. It opens the upload database from the task's .db path, loads
        // the record into it and calls uploadGallery, which reports back through mHandler. A
        // failure in either setup step posts what 112 with the error text.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        uploadDialog = new DataExportDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">云端</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        uploadDialog.setDetailVisible(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> pendingList = new ArrayList<>();
                pendingList.add(configTaskTuban);
                //开始上传
                ConfigTaskUploadManager configTaskUploadManager = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext());
                // uploadType and forceFlag are passed through to uploadGallery unchanged.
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
        // Closes the screen: it tears down the layout, restores the default map layers, hides the
        // overlay, leaves through BaseLayout's backBtnClick, and then lets each tab fragment
        // unregister.
        destroyLayout();
        ((MainActivity)mContext).showDefaultLayers();
        ((MainActivity)mContext).hideOverlay();
        super.backBtnClick();

        // Each fragment's unRegister runs after the layout is gone.
        if (this.tabFragments.size() != 0) {//注销各页签
            Iterator<String> iterator=this.tabFragments.keySet().iterator();
            while(iterator.hasNext()){
                String key=iterator.next();
                ConfigTaskTab2Fragment fragment=this.tabFragments.get(key);
                fragment.unRegister();
            }
        }
    }

    /**
     * Back handling with the save rules. A new record without a shape asks whether to delete it
     * and leave. With edits, the tab values go into the record, f_status is derived, and the row
     * is inserted or updated; status 5 or 3 then offers an immediate upload. Without edits the
     * screen just closes.
     */
    @Override
    public void backBtnClick() {
        //点击返回后：隐藏图斑的详细界面
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //窗口的根视图
        View view = ((Activity) mContext).getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Only f_shape and f_shape1 are checked here, for zjd tasks as well.
        boolean isInvalid = (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
        // Answering no keeps the screen open; answering yes deletes the row by f_id and closes
        // without saving.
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
            return;
        }

        // With isNeedSave false, or nothing changed, the screen closes without writing.
        if (isNeedSave && (this.photoFragment.checkChange() || this.plotAreaChange || this.drawChange || this.checkTabFrgsChange())) {
            // 保存信息
            saveConfigTuBan();
            this.photoFragment.resetChange();

            String where;
            String[] whereArgs;
            // For zjd tasks only the photos with f_typetype 201, 204 or 205 count.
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
            // A zjd record needs positive f_lon and f_lat; other records need a shape.
            if ("zjd".equals(taskInfo.f_remark)) {
                isHasPlot = StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0) > 0
                        && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0) > 0;
            } else {
                //判断地块明细信息是否为空
                isHasPlot = !(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
            }
            // A complete record (photos, plot, required fields) turns status 4 into 5, keeps 5 and
            // 3, and turns anything else into 3. When photo or plot are missing but the required
            // fields are filled, the status is left unchanged.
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
                // Required (f_nullable 0) varchar or text fields count as empty when blank or the
                // text null. For the user's own records both outer and base fields are checked,
                // for others only outer ones. f_sfydjzl must be filled in any case, and a blank
                // one also stops the scan.
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    boolean isOutOrBaseEdit = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1") ?//是否本人创建
                            field.f_isoutwork == 1 || field.f_isbase == 1 : field.f_isoutwork == 1;//是否外业采集
                    if (field.f_nullable == 0 && isOutOrBaseEdit) {
                        switch (field.f_fieldtype) {
                            case "varchar":
                            case "text":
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
                // Any failure sets status 6, which replaces the 3 or 5 set just above.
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
            // New records are inserted, and the rest are updated by f_id; an update result is not
            // checked.
            if (this.isNewAdd) {
                if (!this.dataManager.insertData(configTaskTuban, strErr)) {
                    ToastUtil.showMsg(this.mContext, strErr.toString());
                }
            } else {
                this.dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
            }
            //刷新列表，更新Recycler数据源
            refreshListDatas();
            // Status 5 or 3 offers an upload with type 2. Declining closes the screen; accepting
            // leaves it open until mHandler reports the upload.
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
    private static final JoinPoint.StaticPart checkAudioRecordPermissionStaticPart = null;

    private static Annotation checkAudioRecordPermissionAnnotation;

    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission() {
        try {
            JoinPoint makeJP = Factory.makeJP(checkAudioRecordPermissionStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskTubanNewDetailMgrAdviceClosureCheckAudioRecordPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = checkAudioRecordPermissionAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskTubanNewDetailMgr.class.getDeclaredMethod("checkAudioRecordPermission").getAnnotation(Permission.class);
                checkAudioRecordPermissionAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * Fits the map to the points inside the screen area from the status bar down to the screen
     * height minus maxOffset and 90dp. Points are converted to GCJ-02 first when the map uses it,
     * so callers pass WGS-84.
     */
    private void zoomToBound(ArrayList<GeoPoint> geos){
        if(mApp.is_gcj02){
            ArrayList<GeoPoint> gcjGeos = new ArrayList<GeoPoint>();
            for (GeoPoint geoPoint : geos) {
                GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                gcjGeos.add(point);
            }
            geos = gcjGeos;
        }
        // The bounds go through the projection before they are fitted, so the points have to be in
        // the map's coordinate system by this step.
        MapBounds bounds = MapUtil.getMapBounds(m_proj, geos);
        ScreenPos leftBottom = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
        ((MainActivity)mContext).getMapView().moveToFitBounds(bounds,
                screenBounds, false, 0.5f);
    }

    /**
     * Sets the zoom, measures the visible area above the panel (less 44dp) in E6 degrees, builds
     * two opposite corners half that span around center, and fits them.
     */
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

        // For example, a visible span of 2000 by 1000 E6 units around (29000000, 106000000) gives
        // the corners (29001000, 105999500) and (28999000, 106000500), which zoomToBound then
        // fits.
        int latUpper = center.getLatitudeE6();
        int latNorth = latUpper + Math.abs((rightTopC.getLatitudeE6() - leftBottomC.getLatitudeE6()) / 2);
        int lngWest = center.getLongitudeE6() - Math.abs((rightTopC.getLongitudeE6() - leftBottomC.getLongitudeE6()) / 2);
        GeoPoint upperLeft = new GeoPoint(latNorth, lngWest);

        int latLower = center.getLatitudeE6();
        int latSouth = latLower - Math.abs((rightTopC.getLatitudeE6() - leftBottomC.getLatitudeE6()) / 2);
        int lngEast = center.getLongitudeE6() + Math.abs((rightTopC.getLongitudeE6() - leftBottomC.getLongitudeE6()) / 2);
        GeoPoint lowerLeft = new GeoPoint(latSouth, lngEast);

        ArrayList<GeoPoint> geoPoints=new ArrayList<GeoPoint>();
        geoPoints.add(upperLeft);
        geoPoints.add(lowerLeft);
        zoomToBound(geoPoints);
    }

    /**
     * 隐藏详情页面
     */
    @Override
    public void destroyLayout() {
        // Resets the flags of the record, removes the view and clears the layer, markers and
        // media, detaches the GPS listeners and both receivers, clears the share state, stops
        // audio and moves the scale bar back to 10dp by 60dp.
        isShowJt = false;
        mIsDeleted = false;
        showBottomAction = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if (null != mGpsUtils && null != mOnSatelliteListener) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (null != mGpsUtils) {
            mGpsUtils.removeSatelliteListener();
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        // Receiver fields are set to null after unregistering, so a second call does not
        // unregister them again.
        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }
        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;

        // An error from stopping audio is ignored so that the teardown still completes.
        try {
            AudioPlayer.stop();
        }catch(Exception e){}
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));

    }

    /**
     * 相册的缩放
     *
     */
    public boolean focusAndZoomToGalleryShape() {
        // Fits the map to the record's point, its f_shape1 points (or f_shape points when f_shape1
        // has none) and each photo with non-zero coordinates. Returns false when there is nothing
        // to fit.
        boolean flag = false;

        ArrayList<GeoPoint> points = new ArrayList<>();
        //图斑中心点
        GeoPoint tubanLoc = null;
        double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        if (f_lon > 0 && f_lat > 0) {
            tubanLoc = new GeoPoint((int) (f_lat * 1E6), (int) (f_lon * 1E6));
        }
        if (null != tubanLoc)
            points.add(tubanLoc);

        //图斑的范围点集
        ArrayList<GeoPoint> tubanShapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (tubanShapePoints != null && tubanShapePoints.size() > 0) {
            points.addAll(tubanShapePoints);
        } else {
            tubanShapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (tubanShapePoints != null && tubanShapePoints.size() > 0) {
                points.addAll(tubanShapePoints);
            }
        }
        for (int i = 0; i < medias.size(); i++) {
            Media m = medias.get(i);
            if (m.getType() == 1) {
                double lat = m.getLat();
                double lon = m.getLon();
                if (lat != 0 && lon != 0) {
                    GeoPoint geoPoint = new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
                    if (CollectionUtil.isNotEmpty(points)) {
                        // Photos are inserted before the last point; the order does not change the
                        // bounds that zoomToBound fits.
                        points.add(points.size() - 1, geoPoint);
                    } else {
                        if (null == points) {
                            points = new ArrayList<>();
                        }
                        points.add(geoPoint);
                    }
                }
            }
        }

        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            flag = true;
        }
        return flag;
    }

    /**
     * 聚焦和缩放无媒体文件的shape
     */
    public boolean focusAndZoomToShapeWithoutMedia() {
        // Fits to the f_shape points plus the record's point. Unlike focusAndZoomToGalleryShape,
        // it ignores f_shape1 and the media.
        boolean flag = false;

        //图斑中心点
        GeoPoint tubanLoc = null;
        double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        if (f_lon > 0 && f_lat > 0) {
            tubanLoc = new GeoPoint((int) (f_lat * 1E6), (int) (f_lon * 1E6));
        }

        //图斑的范围点集
        ArrayList<GeoPoint> tubanShapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (null != tubanLoc) {
            if (tubanShapePoints == null) {
                tubanShapePoints = new ArrayList<>();
            }
            tubanShapePoints.add(tubanLoc);
        }

        if (CollectionUtil.isNotEmpty(tubanShapePoints)) {
            zoomToBound(tubanShapePoints);
            flag = true;
        }
        return flag;
    }

    @Override
    public void hiddenLayout() {
        // Hides the view but keeps it in the container, together with the record state and the
        // receivers.
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // False while the view is not inflated.
        boolean flag = false;
        if (snapDetailLayout != null) {
            flag = snapDetailLayout.getVisibility() == View.VISIBLE;
        }
        return flag;
    }

    /**
     * 缩放到我的工作区域
     */
    public boolean locateToMyWorkArea() {
        // Fits the map to chosenRegion's box when all four bounds are non-zero; otherwise it
        // centers on the region's lat/lon at zoom 14. Returns false without a region or without
        // usable coordinates.
        boolean flag = false;
        if (null != chosenRegion) {
            // The box is fitted to the whole screen below the status bar, ignoring the panel.
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                MapPos mapPos1, mapPos2;
                if (mApp.is_gcj02) {
                    mapPos1 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    mapPos2 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                } else {
                    mapPos1 = m_proj.fromWgs84(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    mapPos2 = m_proj.fromWgs84(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                MapBounds mapBounds = new MapBounds(mapPos1, mapPos2);
                ScreenPos screenPos1 = new ScreenPos(0f, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds screenBound = new ScreenBounds(screenPos1, screenPos2);
                ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBound, false, 0.5f);
                flag = true;
            } else {
                if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                    ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);
                    if (mApp.is_gcj02) {
                        MapPos mapPos1 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon()));
                        ((MainActivity) mContext).getMapView().setFocusPos(mapPos1, 0.5f);
                    } else {
                        GeoPoint p = new GeoPoint((int) (chosenRegion.getLat() * 1000000), (int) (chosenRegion.getLon() * 1000000));
                        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(p)), 0.5f);
                    }
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Null before the first showLayout sets a task.
     */
    public String getBizId() {
        return null == taskInfo ? null : taskInfo.f_bizid;
    }

    /**
     * 图斑现场编辑是否是自己创建图斑
     */
    public boolean getIsMyCreate() {
        // Reads f_ismycreate from the record rather than the string cache, and returns false when
        // the record or the field is missing.
        boolean flag = false;
        if (null != configTaskTuban) {
            List<TaskField> fieldList = configTaskTuban.getTaskFields();
            if (CollectionUtil.isNotEmpty(fieldList)) {
                for (TaskField taskField : fieldList) {
                    if (taskField.f_fieldname.equals("f_ismycreate")) {
                        flag = (int) taskField.getValue() == 1;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 获取图斑ID
     */
    public String getTubanId() {
        // Cached f_id of the record, null when none was loaded.
        return tuBanKeyValue.get("f_id");
    }

    private static final JoinPoint.StaticPart getGpsStaticPart = null;

    private static Annotation getGpsAnnotation;

    /**
     * Same aspect routing as checkAudioRecordPermission, for ACCESS_FINE_LOCATION with request
     * code 233.
     */
    @Permission(value = {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = 233)
    public void getGps() {
        try {
            JoinPoint makeJP = Factory.makeJP(getGpsStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskTubanNewDetailMgrAdviceClosureGetGps(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getGpsAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskTubanNewDetailMgr.class.getDeclaredMethod("getGps").getAnnotation(Permission.class);
                getGpsAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * GPS 工具在此取得；星数监听器在 initUI 中创建并注册（与 ConfigTaskTubanDetailMgr 相同）
     */
    static final void getGps_aroundBody0(ConfigTaskTubanNewDetailMgr mgr, JoinPoint joinPoint) {
        mgr.mGpsUtils = GpsUtils.getInstance(mgr.mContext);
    }


  /**
   * Handles the views bound with this in bindClick.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.del_photo_real:
        if (photoFragment!=null) {
          photoFragment.onDelPhotoClick();
        }
        break;
      case R.id.save_photo_real:
        if (photoFragment!=null) {
          photoFragment.onSavePhotoClick();
        }
        break;
      // Leaving photo view also removes the highlighted video marker from the layer.
      case R.id.back_photo_real:
        if (photoFragment!=null) {
          photoFragment.onBackPhotoClick();
          if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
          }
        }
        break;

      // Goes through the activity's back handling instead of calling backBtnClick directly.
      case R.id.back_config_task_detail:
        ((Activity) mContext).onBackPressed();
        break;
      case R.id.snap_detail_iv_focus:
        // && binds tighter than ||, so the record needs a shape, or both f_lon and f_lat positive,
        // before it can be focused.
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))||StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0)>0&&StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0)>0) {
          focusAndZoomToGalleryShape();
        }else{
          Toast.makeText(mContext,"您还未勾绘地块范围",Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.snap_detail_iv_locate:
        locate(true);
        break;
      case R.id.snap_detail_iv_nav:
        // refreshNavIcon marks this button as selected when there is no target, so here selected
        // means navigation is unavailable.
        if (snapDetailIvNav.isSelected()) {
          if (mApp.getContentView()!=null)
          TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！",0,0)
                  .setMinHeight(0, DensityUtil.dip2px(mContext,50))
                  .setPromptThemBackground(Prompt.WARNING)
                  .show();
          else
            ToastUtil.showMsgInCenterShort(mContext,"无地块边界或照片，无法设置目的地！");
        }else{
          navToGallery();
        }

        break;
      // Header clicks show the tab named by the header text and also click backPhotoReal, which
      // runs the photo fragment's back action and removes the video marker.
      case  R.id.wjbs_jbxx_detail:
        showTabFragment(tab1Tv.getText().toString());
        backPhotoReal.callOnClick();
        break;
      case  R.id.tab_2:
        showTabFragment(tab2Tv.getText().toString());
        backPhotoReal.callOnClick();
        break;
      case  R.id.wy_snap_detail:
        showTabFragment(wyTitle.getText().toString());
        backPhotoReal.callOnClick();
        break;
      case  R.id.jt_snap_detail:
        showJtFG();
        break;
      case R.id.photo_snap_detail:
        showPhotoFG(false);
        break;
      case R.id.task_detail_video_ll:
        // A request needs a status other than 1 and no earlier request for this task and record.
        if (tuBanKeyValue.get("f_status").equals("1")) {
          ToastUtil.showMsg(mContext, "任务未提交，无法发送视频请求！");
        } else if (VideoDatabase.getInstance(mContext).isVideoRequestSent(taskInfo.f_bizid, tuBanKeyValue.get("f_id"))) {
          ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
        } else {
          sendVideo();
        }
        break;
      // Preview refuses queries. Without a request id a new query is sent. Otherwise the stored
      // services are read: if any has finished, the result opens; if all have failed, a fresh
      // query is sent; otherwise a waiting message is shown.
      case R.id.snap_detail_iv_cloud:
        if (mIsOnlinePreview) {
          ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
        } else {
          String shapeStr = "";
          if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            shapeStr = tuBanKeyValue.get("f_shape1");
          } else {
            shapeStr = tuBanKeyValue.get("f_shape");
          }
          if (!TextUtils.isEmpty(shapeStr)) {
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {

              sendNewCloudQuery(configTaskTuban);

            } else {
              CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
              cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
              // A failed database read does nothing further.
              if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {

                // Tags of finished (state 1) and failed (state 3) analyses
                List<String> tagList = new ArrayList<>();
                List<String> tag3List = new ArrayList<>();
                for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                  if (cs.state == 1) {
                    tagList.add(cs.tag);
                  } else if (cs.state == 3) {
                    tag3List.add(cs.tag);
                  }
                }

                // The if-else chain sets the priority: the first of the six tag texts that appears
                // among the finished tags wins, and each branch opens every service whose tag
                // contains that text, in list order.
                if (tagList.size() > 0) {
                  m_vdsPolygon.clear();
                  arrowMarkers.clear();
                  hiddenLayout();
                  if (tagList.contains("重庆基础")) {
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("重庆基础")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudServiceDetail().showLayout();
                          // bh gets f_tbmc, or the placeholder when the field is missing, and is
                          // written to the cloud table before the detail is shown.
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          mUiMgr.getCloudServiceDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, null, false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  } else if(tagList.contains("重庆高级")){
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("重庆高级")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudVipDetail().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          mUiMgr.getCloudVipDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }

                      }
                    }
                  }else if (tagList.contains("基础查询")) {
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("基础查询")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudServiceDetail().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          mUiMgr.getCloudServiceDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, null, false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }else if (tagList.contains("专题")) {
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("专题")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudServiceDetail().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                          mUiMgr.getCloudServiceDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, null, false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }else if (tagList.contains("高级查询")) {
                    // In the last two branches, a query item whose display name contains the
                    // multi-year text opens the VIP detail and ends the whole loop; otherwise the
                    // plain detail opens.
                    serviceLoop:
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("高级查询")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudVipDetail().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                          List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());

                          if(CollectionUtil.isNotEmpty(items)){
                            for (CloudQueryItem item:items) {
                              if(item.getDisplayname().contains("多年")){
                                mUiMgr.getCloudVipDetail().showLayout();
                                mUiMgr.getCloudVipDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                                break serviceLoop;
                              }
                            }
                          }
                          mUiMgr.getCloudServiceDetail().showLayout();
                          mUiMgr.getCloudServiceDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }else if (tagList.contains("时序查询")) {
                    serviceLoop:
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                      if (service.tag.contains("时序查询")) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = service.id;

                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                          mUiMgr.getCloudVipDetail().showLayout();
                          String f_tbbh = "待确定";
                          for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_tbmc")) {
                              f_tbbh = (String) taskField.getValue();
                              break;
                            }
                          }
                          cloudService.bh = f_tbbh;

                          CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                          List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());

                          if(CollectionUtil.isNotEmpty(items)){
                            for (CloudQueryItem item:items) {
                              if(item.getDisplayname().contains("多年")){
                                mUiMgr.getCloudVipDetail().showLayout();
                                mUiMgr.getCloudVipDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                                break serviceLoop;
                              }
                            }
                          }
                          mUiMgr.getCloudServiceDetail().showLayout();
                          mUiMgr.getCloudServiceDetail().setData(cloudServiceRoot, cloudService, CloudMod.Gallery, cloudServiceRoot.getName(), false,false, null,null);
                        } else {
                          ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                          break;
                        }
                      }
                    }
                  }
                }
                else {
                  // An empty service list also counts as all failed and sends a new query.
                  if (tag3List.size() == cloudServiceRoot.getCloudServices().size()) {
                    sendNewCloudQuery(configTaskTuban);
                  } else {
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                  }
                }
              }
            }
          } else {
            Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
          }

        }
        break;
      // Plot editing needs online login, a network, and either task edit permission or the user's
      // own record. An existing shape asks for confirmation before the plot layout opens with this
      // task and record.
      case R.id.dikuai_img:
        if (!mApp.isOnlineLogin()){
          ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
          return ;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)){
          ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
          return ;
        }
        if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
          Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
          return;
        }

        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
          hiddenLayout();
          isDrawShap = false;
          mUiMgr.getConfigTaskPlotArea().showLayout();
          mUiMgr.getConfigTaskPlotArea().setData(taskInfo,configTaskTuban, false,0);
        } else {
          final MessageDialog2 dialog = new MessageDialog2(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
          dialog.setButtonTexts("取消", "确认调整");
          dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 msg) {
              dialog.dismiss();
              hiddenLayout();
              isDrawShap = false;
              mUiMgr.getConfigTaskPlotArea().showLayout();
              mUiMgr.getConfigTaskPlotArea().setData(taskInfo,configTaskTuban, false,0);
            }

            @Override
            public void onNegative(MessageDialog2 msg) {
              dialog.dismiss();
            }
          });
          dialog.show();
          dialog.setSize(0.91, 0.24);
        }
        break;
    }
  }

	@Override
	public void onContentLayoutHeightChange(int newHeight) {
		super.onContentLayoutHeightChange(newHeight);
		// Re-applies the stored offsets and the current status after the content height changes,
		// then moves the widgets to match.
		if (scrollLayout != null) {
			scrollLayout.setMaxOffset(maxOffset);
			scrollLayout.setExitOffset(exitOffset);
			invalidateScrollLayout(scrollLayout.getCurrentStatus());
			refreshWidgetLoc(scrollLayout.getCurrentStatus());
		}
	}

	@PermissionCancel(rquestCode = 12)
	public void permissionCancel() {
		if (audioRecordBt.getHasRecordPermission()) {
			audioRecordBt.setHasRecordPromission(false);
			ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
		}
	}

	/**
	 * 刷新调查草图按钮状态
	 */
	public void refreshDrawView() {
		// The newest type-6 media becomes drawMedia and switches the sketch button to its view
		// text and selected state; with none, the button goes back to its create state. Does
		// nothing before a task is loaded.
		if (taskInfo != null) {
			List<Media> drawList = dataManager.selectMedias("f_galleryid=? and f_type = ?", new String[] {tuBanKeyValue.get("f_id"), String.valueOf(6) }, "order by f_time desc", null, error);
			if (CollectionUtil.isNotEmpty(drawList)) {
				drawMedia = drawList.get(0);
				tv_draw.setText("查看调查草图");
				view_draw.setSelected(true);
			} else {
				drawMedia = null;
				tv_draw.setText("生成调查草图");
				view_draw.setSelected(false);
			}
		}
	}

	/**
	 * Applies a newly drawn shape. The WKT goes into f_shape and f_shape1, targetXzqdm into
	 * f_xzqdmsys, the vertex average into f_lat/f_lon, the area into f_tbmj, and xzqdm/xzqmc when
	 * they are given. The sketch screenshot is removed, the layer redrawn, and the record saved
	 * through saveTemp.
	 */
	public void refreshLayerDatas(String WKT, String xzqdm, String xzqmc, String targetXzqdm) {
		if (WKT != null) {
			byte[] geobytes = GeometryUtil.getWkbFromWkt(WKT);
			WKBReader wkbReader = new WKBReader();
			Geometry geom;
			try {
				geom = wkbReader.read(geobytes);
			} catch (Exception e) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
				return;
			}

			// A geometry with no points is treated as lost drawing data, and the record is left
			// unchanged.
			ArrayList<GeoPoint> polygonPoints = MapUtil.getGeoPointList(geom);
			if (polygonPoints == null || polygonPoints.size() == 0) {
				ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
				return;
			}
			// The mean uses long division in E6 units before / 1E6. For example, (29000000 +
			// 29000003) / 2 = 29000001, which is 29.000001.
			long sumLat = 0, sumLon = 0;
			for (GeoPoint point : polygonPoints) {
				sumLat += point.mLat;
				sumLon += point.mLon;
			}
			double centerLat = (sumLat / polygonPoints.size()) / 1E6;
			double centerLon = (sumLon / polygonPoints.size()) / 1E6;
			// A zero mean latitude or longitude is also treated as lost data.
			if (centerLat == 0 || centerLon == 0) {
				ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
				return;
			}
			// When the cache has no request id, it is reloaded from the field so that the cloud
			// icon can be set after saving.
			String requsetId = tuBanKeyValue.get("f_requestid");
			if (TextUtils.isEmpty(requsetId)) {
				for (TaskField field : configTaskTuban.getTaskFields()) {
					if (field.f_fieldname.equals("f_requestid")) {
						tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) (field.getValue()));
						break;
					}
				}
			}
			// Both shape keys get the same WKT, in the cache and in the fields, so the readers
			// that prefer f_shape1 see the new shape.
			tuBanKeyValue.put("f_shape", WKT);
			for (TaskField field : configTaskTuban.getTaskFields()) {
				if (field.f_fieldname.equals("f_shape")) {
					field.setValue(WKT);
					break;
				}
			}
			tuBanKeyValue.put("f_shape1", WKT);
			for (TaskField field : configTaskTuban.getTaskFields()) {
				if (field.f_fieldname.equals("f_shape1")) {
					field.setValue(WKT);
					break;
				}
			}
			// An empty targetXzqdm leaves f_xzqdmsys unchanged.
			if (!TextUtils.isEmpty(targetXzqdm)) {
				for (TaskField field : configTaskTuban.getTaskFields()) {
					if (field.f_fieldname.equals("f_xzqdmsys")) {
						field.setValue(targetXzqdm);
						break;
					}
				}
			}

			// These refreshes run after the shape fields change, because they read the new f_shape
			// and f_shape1.
			refreshDikuaiView();
			deleteDrawScreenShot();
			refreshDrawView();
			isDrawShap = true;
			m_vdsPolygon.clear();
			arrowMarkers.clear();
			plotAreaChange = true;
			showLayerData();
			// Tab values are copied into the record before the computed centre, area and region
			// are set below.
			saveConfigTuBan();
			// Stops after both f_lat and f_lon have been written; tuBanKeyValue gets the same
			// values as text.
			int finished = 0;
			for (TaskField field : configTaskTuban.getTaskFields()) {
				if (field.f_fieldname.equals("f_lat")) {
					field.setValue(centerLat);
					tuBanKeyValue.put("f_lat", centerLat + "");
					finished++;
				} else if (field.f_fieldname.equals("f_lon")) {
					field.setValue(centerLon);
					tuBanKeyValue.put("f_lon", centerLon + "");
					finished++;
				}
				if (finished == 2) {
					break;
				}
			}

			// The area in 亩 (m² / 666.66) is rounded to two decimals by format and parse. For
			// example, 123.456 becomes "123.46" and then 123.46, and 0.125 becomes 0.12 because
			// DecimalFormat rounds half-even.
			double tbmj = Spatialcalculate.toArea(polygonPoints) / 666.66;
			DecimalFormat df = new DecimalFormat("##0.00");
			if (configTaskTuban != null) {
				int t = 0;
				for (TaskField field : configTaskTuban.getTaskFields()) {
					if (field.f_fieldname.equals("f_tbmj")) {
						field.setValue(Double.parseDouble(df.format(tbmj)));
						setTabRefreashField("f_tbmj", field.getValue());
						++t;
					} else if (field.f_fieldname.equals("f_xzqdm")) {
						// An empty xzqdm or xzqmc leaves the field unchanged but still counts
						// toward the three matches that end the scan.
						if (!TextUtils.isEmpty(xzqdm)) {
							field.setValue(xzqdm);
							setTabRefreashField("f_xzqdm", field.getValue());
						}
						++t;
					} else if (field.f_fieldname.equals("f_xzqmc")) {
						if (!TextUtils.isEmpty(xzqmc)) {
							field.setValue(xzqmc);
							setTabRefreashField("f_xzqmc", field.getValue());
						}
						++t;
					}
					if (t == 3) {
						break;
					}
				}
			}
			// Saves the edits, updates the cloud icon, and fits the map to the new f_shape and
			// point.
			saveTemp();
			resetCloudIcon();
			focusAndZoomToShapeWithoutMedia();
		} else {
			ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
		}
	}

	/**
	 * Redraws the shape and, outside preview, reloads the media from the database and draws the
	 * photo and video arrows. With focus set it centers on the current position rather than on the
	 * shape.
	 */
	public void refreshLayerDatas(boolean focus) {
		m_vdsPolygon.clear();
		arrowMarkers.clear();

		showGalleryShapeLayer();
		if (!mIsOnlinePreview) {
			medias.clear();
			List<Media> data = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
			medias.addAll(data);
			for (Media temp : medias) {
				if (temp.getType() == 1 || temp.getType() == 2) {
					showMediaLayer(temp);
				}
			}

			if (focus) {
				locate(false);
			}
		}
	}

	/**
	 * 设置snap的导航按钮是否可用
	 */
	public void refreshNavIcon() {
		// Marks the button as available unless neither a shape nor a photo gives a target. A photo
		// counts when both its coordinates are non-zero; it comes from the preview media or from
		// the database.
		boolean available = false;
		String geoStr = tuBanKeyValue.get("f_shape1");
		if (TextUtils.isEmpty(geoStr)) {
			geoStr = tuBanKeyValue.get("f_shape");
		}
		// A shape counts as soon as getGeoPointList returns a list for it.
		if (MapUtil.getGeoPointList(geoStr) != null) {
			available = true;
		} else {
			if (mIsOnlinePreview) {
				for (Media media : medias) {
					if (media.getType() != 1) {
						continue;
					}
					if (media.getLat() != 0 && media.getLon() != 0) {
						available = true;
						break;
					}
				}
			} else {
				List<Media> originMediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
				for (Media media : originMediaList) {
					if (media.getType() != 1) {
						continue;
					}
					if (media.getLat() != 0 && media.getLon() != 0) {
						available = true;
						break;
					}
				}
			}
		}
		if (available) {
			snapDetailIvNav.setSelected(false);
		} else {
			snapDetailIvNav.setSelected(true);
		}
	}

	@Override
	public void removeLayout() {
		// Same teardown as destroyLayout after BaseLayout's removeLayout, but it releases the
		// audio player instead of stopping it, and it keeps the share and preview flags.
		super.removeLayout();
		mIsDeleted = false;
		if (snapDetailLayout != null) {
			mUiContainer.removeView(snapDetailLayout);
			snapDetailLayout = null;
			m_vdsPolygon.clear();
			arrowMarkers.clear();
			playingVideoMaker = null;
			medias.clear();
		}
		if (mGpsUtils != null && mOnSatelliteListener != null) {
			mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
		}
		if (mGpsUtils != null) {
			mGpsUtils.removeSatelliteListener();
		}
		if (cloudResultReciver != null) {
			mContext.unregisterReceiver(cloudResultReciver);
			cloudResultReciver = null;
		}
		if (mGalleryDelReceiver != null) {
			mContext.unregisterReceiver(mGalleryDelReceiver);
			mGalleryDelReceiver = null;
		}
		try {
			AudioPlayer.release();
		} catch (Exception e) {

		}
	}

	/**
	 * 设置云端图标
	 */
	public void resetCloudIcon() {
		// Sets the icon by request state: no request or preview gives the plain icon, any finished
		// service gives the result icon, all failed gives the plain icon, and anything else gives
		// the pending icon. A failed database read leaves the icon unchanged.
		if (mIsOnlinePreview) {
			snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
		} else {
			String requestId = tuBanKeyValue.get("f_requestid");
			if (TextUtils.isEmpty(requestId)) {
				snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
			} else {
				CloudServiceRoot root = new CloudServiceRoot();
				root.setRequestId(requestId);
				if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
					List<Object> havedDownloadCloudList = new ArrayList<>();
					List<Object> outDateCloudList = new ArrayList<>();
					for (CloudService cs : root.getCloudServices()) {
						if (cs.state == 1) {
							havedDownloadCloudList.add(cs.tag);
						} else if (cs.state == 3) {
							outDateCloudList.add(cs.tag);
						}
					}
					if (havedDownloadCloudList.size() > 0) {
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
					} else if (outDateCloudList.size() == root.getCloudServices().size()) {
						// An empty service list also lands here, since zero failed equals zero
						// services.
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
					} else {
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
					}
				}
			}
		}
	}

	/**
	 * 设置视频状态图标
	 */
	public void resetVideoIcon() {
		// The waiting look is shown when VideoDatabase.hasVideo is true for this task and record;
		// otherwise the request look is shown.
		if (Boolean.valueOf(VideoDatabase.getInstance(mContext).hasVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id")))) {
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
			task_detail_video_tv.setText("等待呼叫");
		} else {
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
			task_detail_video_tv.setText("视频请求");
		}
	}

	/**
	 * Highlights the arrow of the media with this id and centers the map on it above the panel.
	 * The other arrows get the normal style and are hidden, or all are shown when the id is empty.
	 * A highlighted video marker is removed first.
	 */
	public void setArrowMSEL(String id) {
		if (playingVideoMaker != null) {
			m_vdsPolygon.remove(playingVideoMaker);
			playingVideoMaker = null;
		}

		for (String key : arrowMarkers.keySet()) {
			if (key.equals(id)) {
				arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
				arrowMarkers.get(key).setVisible(true);
				for (Media media : medias) {
					if (media.getId().equals(key)) {
						MapPos location = null;
						if (media.getType() == 1) {
							if (media.getLon() != 0 && media.getLat() != 0) {
								location = new MapPos(media.getLon(), media.getLat());
							}
						} else if (media.getType() == 2) {
							if (media.getVideoLocation() != null
									&& media.getVideoLocation().itemsList != null
									&& media.getVideoLocation().itemsList.size() > 0) {
								// A video uses its first track point, where x is longitude and y
								// latitude; the track exists only after showMediaLayer has parsed
								// it.
								location = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
							}
						}
						if (location != null) {
							// The position is WGS-84 here; moveToCenter converts it to GCJ-02 when
							// the map uses it.
							moveToCenter(PubDef.MapPos84ToGeoPoint(location));
						}
						break;
					}
				}
				continue;
			}
			arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
			// An empty id matches no key, so this shows every arrow in the normal style.
			if (id.equals("")) {
				arrowMarkers.get(key).setVisible(true);
			} else {
				arrowMarkers.get(key).setVisible(false);
			}
		}
	}

	public void setScanMedias(List<Media> scanMedias) {
	}

	public void setSnapSaveBtVisiable(boolean b) {
		// true hides the save bar and stores that it should stay hidden. false shows the bar
		// unless the record is a preview or a cancelable share, and showBottomAction keeps the
		// choice for the scroll listener.
		showBottomAction = !b;
		if (b) {
			bottomActionLayout.setVisibility(View.GONE);
		} else {
			if (mCanCancel || mIsOnlinePreview) {} else {
				bottomActionLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The delete button follows isShow and the save button follows isOperationAble; each is
	 * skipped before inflation.
	 */
	public void setBottomActionVisiable(boolean isShow, boolean isOperationAble) {
		if (delPhotoReal != null) {
			delPhotoReal.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		if (savePhotoReal != null) {
			savePhotoReal.setVisibility(isOperationAble ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Keyboard callback from the tab fragments; nothing happens while the panel is missing or
	 * hidden.
	 */
	@Override
	public void showBaord(boolean showBoard) {
		if (scrollLayout == null || scrollLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		// When the keyboard opens, the panel closes and stops scrolling, and the bottom buttons of
		// the current mode are hidden.
		if (showBoard) {
			scrollLayout.setToClosed();
			scrollLayout.setEnable(false);
			if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
				bottomAction.setVisibility(View.GONE);
			}
			if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
				dikuaiImg.setVisibility(View.GONE);
			}
			if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
				view_draw.setVisibility(View.GONE);
			}
			if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
				bottomSaveShareBtn.setVisibility(View.GONE);
			}
			if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
				bottomCancelShareBtn.setVisibility(View.GONE);
			}
		} else {
			// When it closes, the panel can scroll again and, outside EXIT, the buttons come back
			// for whichever tab is visible.
			scrollLayout.setEnable(true);
			if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
				ConfigTaskTab2Fragment  VideoWavetypefragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
				if (null != VideoWavetypefragment && VideoWavetypefragment.isVisible()) {
					if (mIsOnlinePreview) {
						bottomAction.setVisibility(View.GONE);
						dikuaiImg.setVisibility(View.GONE);
						view_draw.setVisibility(View.GONE);
						bottomSaveShareBtn.setVisibility(View.VISIBLE);
						bottomCancelShareBtn.setVisibility(View.GONE);
					} else if (mCanCancel) {
						bottomAction.setVisibility(View.GONE);
						dikuaiImg.setVisibility(View.GONE);
						view_draw.setVisibility(View.GONE);
						bottomSaveShareBtn.setVisibility(View.GONE);
						bottomCancelShareBtn.setVisibility(View.VISIBLE);
					} else {
						// zjd tasks show the plot and sketch buttons on the audio tab instead of
						// the recording bar.
						if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
							bottomAction.setVisibility(View.GONE);
							dikuaiImg.setVisibility(View.VISIBLE);
							view_draw.setVisibility(View.VISIBLE);
						} else {
							bottomAction.setVisibility(View.VISIBLE);
							dikuaiImg.setVisibility(View.GONE);
							view_draw.setVisibility(View.GONE);
						}
						bottomSaveShareBtn.setVisibility(View.GONE);
						bottomCancelShareBtn.setVisibility(View.GONE);
					}
				}
				// On the f_spot tab, zjd tasks hide both buttons, and other tasks show only the
				// plot button.
				ConfigTaskTab2Fragment andioBatchfragment = tabFragments.get(showWktTabName);
				if (null != andioBatchfragment && andioBatchfragment.isVisible()) {
					if (mIsOnlinePreview) {
						bottomAction.setVisibility(View.GONE);
						dikuaiImg.setVisibility(View.GONE);
						view_draw.setVisibility(View.GONE);
						bottomSaveShareBtn.setVisibility(View.VISIBLE);
						bottomCancelShareBtn.setVisibility(View.GONE);
					} else if (mCanCancel) {
						bottomAction.setVisibility(View.GONE);
						dikuaiImg.setVisibility(View.GONE);
						view_draw.setVisibility(View.GONE);
						bottomSaveShareBtn.setVisibility(View.GONE);
						bottomCancelShareBtn.setVisibility(View.VISIBLE);
					} else {
						bottomAction.setVisibility(View.GONE);

						if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
							dikuaiImg.setVisibility(View.GONE);
							view_draw.setVisibility(View.GONE);
						} else {
							dikuaiImg.setVisibility(View.VISIBLE);
							view_draw.setVisibility(View.GONE);
						}

						bottomSaveShareBtn.setVisibility(View.GONE);
						bottomCancelShareBtn.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Lets the sketch screen report changes, so that backBtnClick and the sync popup save.
	 */
	public void setDrawChange(boolean drawChange) {
		this.drawChange = drawChange;
	}

    /**
     * 显示布局，并注册云查询结果和图库变化的广播
     */
    @Override
    public void showLayout() {
        // Registers the cloud-result and task.change receivers once per show cycle, starts
        // satellite updates, adds the view and then calls hideSobotButton.
        super.showLayout();
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * 显示当前布局详情页
     */
    public void showLayout(ConfigTaskInfo taskInfo,ConfigTaskTuban configTaskTuban,boolean isNewAdd,boolean isOnlinePreview){
        // Loads a record into the screen. The fields are set first, then the string cache, the
        // media and the view; after that the tab, photo and jt fragments are built, the first
        // fragment is shown, the icons are set and the map is fitted.
        this.taskInfo = taskInfo;
        this.configTaskTuban =configTaskTuban;
        this.isNewAdd=isNewAdd;
        this.mIsOnlinePreview=isOnlinePreview;

        String path= SurveyApp.CONFIG_TASK_PATH+ File.separator+taskInfo.f_tablename+".db";
        // The data manager is bound to <CONFIG_TASK_PATH>/<f_tablename>.db and to this record's
        // field list.
        dataManager= ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,path,taskInfo.f_tablename,this.configTaskTuban.getTaskFields());

        List<TaskField> taskFields=configTaskTuban.getTaskFields();
        // The cache is rebuilt from scratch, so keys of the previous record do not carry over.
        tuBanKeyValue.clear();
        for (TaskField tf:taskFields){
            if(tf.f_fieldname.equals("f_id")){
                this.tuBanKeyValue.put("f_id", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_shape")){
                this.tuBanKeyValue.put("f_shape", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_shape1")){
                this.tuBanKeyValue.put("f_shape1", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_requestid")){
                this.tuBanKeyValue.put("f_requestid", tf.getValue()==null?null:(String)tf.getValue());
            }else if(tf.f_fieldname.equals("f_status")){
                this.tuBanKeyValue.put("f_status", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_lat")){
                this.tuBanKeyValue.put("f_lat", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_lon")){
                this.tuBanKeyValue.put("f_lon", String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_ismycreate")){
                this.tuBanKeyValue.put("f_ismycreate", String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_tbbh")){
                this.tuBanKeyValue.put("f_tbbh", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_qlr")){
                this.tuBanKeyValue.put("f_qlr", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_sfydjzl")){
                this.tuBanKeyValue.put("f_sfydjzl", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }else if(tf.f_fieldname.equals("f_zdwz")){
                this.tuBanKeyValue.put("f_zdwz", tf.getValue()==null?null:String.valueOf(tf.getValue()));
            }
            // Only set to true here; destroyLayout resets it for the next record.
            if(tf.f_fieldname.contains("imgurl")){
                isShowJt=true;
            }
        }

        // Stored media come from the database, and preview media from onlineMedias, which the
        // nine-argument showLayout sets beforehand.
        medias.clear();
        if(!mIsOnlinePreview){
            List<Media> medias=dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null,error);
            this.medias.addAll(medias);
        }else{
            if(CollectionUtil.isNotEmpty(onlineMedias)){
                medias.addAll(onlineMedias);
            }
        }

        // Runs before the tabs are built, because it inflates the views that the tab headers and
        // fragments use; initUI reads isShowJt, set above.
        showLayout();

        // The tab configuration comes from the same .db file as the data.
        groupHelper= ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH+File.separator+taskInfo.f_tablename+".db");
        List<TabTaskInfo> tabTaskInfos=groupHelper.getTabInfos();
        initTabInfos(tabTaskInfos);
        // Only the first three tabs get a header slot. With two tabs, wjbsJbxxDetail and tab2 are
        // visible and wySnapDetail is gone. Tabs past the third still get a fragment but no
        // header. The tabs of the record shown before are dropped first, so none of them is saved
        // into this record; they leave the screen with its photo and jt fragments, which do not
        // pile up under this record's.
        FragmentTransaction removal = supportFragmentManager.beginTransaction();
        for (ConfigTaskTab2Fragment oldTab : tabFragments.values()) {
            removal.remove(oldTab);
        }
        if (photoFragment != null) {
            removal.remove(photoFragment).remove(configTaskJtFragment);
        }
        removal.commitAllowingStateLoss();
        tabFragments.clear();
        nameTabView.clear();
        if(CollectionUtil.isNotEmpty(tabTaskInfos)){
            for (int i=0;i<tabTaskInfos.size();i++) {
                TabTaskInfo tt = tabTaskInfos.get(i);
                ConfigTaskTab2Fragment tb=new ConfigTaskTab2Fragment(this.taskInfo,tt,mIsOnlinePreview);
                tabFragments.put(tt.tabName,tb);
                if(i==0){
                    nameTabView.put(tt.tabName,wjbsJbxxDetail);
                    tab1Tv.setText(tt.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);
                }else if(i==1){
                    nameTabView.put(tt.tabName,tab2);
                    tab2Tv.setText(tt.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                }else if(i==2){
                    nameTabView.put(tt.tabName,wySnapDetail);
                    wyTitle.setText(tt.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        // The new photo and jt fragments go into R.id.frame with the tabs.
        // executePendingTransactions applies this at once, so showTabFragment or showPhotoFG can
        // hide and show them next.
        photoFragment=new ConfigTaskAutoUiPhotoFragment(mApp,scrollLayout, this.taskInfo,configTaskTuban,mIsOnlinePreview,onlineMedias);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.frame,photoFragment);
        configTaskJtFragment=new ConfigTaskJtFragment(configTaskTuban, this.taskInfo,mApp);
        transaction.add(R.id.frame,configTaskJtFragment);
        if(tabFragments.size()!=0){
            Set<String> keys = tabFragments.keySet();
            for(String key : keys){
                if (tabFragments.get(key).isAdded()) {
                    transaction.remove(tabFragments.get(key));
                }
                transaction.add(R.id.frame, tabFragments.get(key));
                tabFragments.get(key).setOnKeyBoardLister(this);
            }
        }
        transaction.commitAllowingStateLoss();
        supportFragmentManager.executePendingTransactions();

        // New records open on the first tab; other records open on the photos.
        if (isNewAdd) {
            showTabFragment(tab1Tv.getText().toString());
        } else {
            showPhotoFG(true);
        }

        // Enables the save checks in backBtnClick and in the sync popup.
        isNeedSave = true;



        plotAreaChange = false;
        drawChange=false;

        // Drawing, icons and buttons are refreshed only after the cache and media are set.
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();

        // The map is fitted to the record; with nothing to fit, it falls back to the current
        // position.
        if(!focusAndZoomToGalleryShape()){
            locate(false);
        }

        if(tuBanKeyValue.get("f_ismycreate").equals("1") && !String.valueOf(4).equals(tuBanKeyValue.get("f_status"))&&!String.valueOf(5).equals(tuBanKeyValue.get("f_status"))){
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.GONE);
        }

        if(this.taskInfo!=null&&"zjd".equals(this.taskInfo.f_remark)){
            task_2_task.setVisibility(View.GONE);
        }

        // Work area loading starts last and may finish later on a worker thread.
        refreshAndChooseWorkArea();
    }

    /**
     * 显示当前布局详情页,适用于在线预览地块
     */
    public void showLayout(ConfigTaskInfo taskInfo,ConfigTaskTuban configTaskTuban,boolean isNewAdd,boolean isOnlinePreview,List<Media> medias,boolean canCancel,String shareId,String userTarget,String chatMsgId){
        // Preview and share entry. The online media and share state are stored before the normal
        // showLayout reads them.
        this.onlineMedias=medias;//地块对应的图片信息

        this.mChatMsgId=chatMsgId;
        this.mCanCancel=canCancel;
        this.mShareId=shareId;
        this.mUserTarget=userTarget;
        showLayout(taskInfo,configTaskTuban, isNewAdd, isOnlinePreview);
    }

    /**
     * 从堆栈显示头布局详情页
     */
    @Override
    public void showLayoutFromStack() {
        // Re-adds the view and restores the panel's offsets, status and widget position.
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * On new.cloud.result, refreshes the cloud icon when an id in the broadcast belongs to this
     * record's request.
     */
    class CloudResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null||configTaskTuban==null){
                return;
            }
            ArrayList<String> ids=intent.getStringArrayListExtra("ids");
            if(CollectionUtil.isEmpty(ids)){
                return;
            }
            // A record without a request id has nothing to refresh.
            if(TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                return;
            }

            CloudServiceRoot root=new CloudServiceRoot();
            root.setRequestId(tuBanKeyValue.get("f_requestid"));
            if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)){
                if(CollectionUtil.isNotEmpty(root.getCloudServices())){
                    // Only the inner loop breaks, so resetCloudIcon runs once for each matching
                    // service.
                    for(CloudService cs:root.getCloudServices()){
                        for(String id:ids){
                            if(cs.id.equals(id)){
                                resetCloudIcon();
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds a direction arrow for a photo that has an azimuth, or for a video whose JSON track
     * parses and has points. The arrow is recorded in arrowMarkers, and the media is added to
     * medias when its id is new.
     */
    public void showMediaLayer(Media media) {
        Marker ret = null;
        if (media.getType() == 1) {//图片
            if (!TextUtils.isEmpty(media.getAzimuth())) {
                MapPos editPos=null;
                if(mApp.is_gcj02){//当前为偏移坐标系
                    //坐标转换
                    editPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                }else{//当前为84坐标系
                    editPos=new MapPos(media.getLon(), media.getLat());
                }
                MapPos projPos = m_proj.fromWgs84(editPos);
                ret = new Marker(projPos, getNomalMSB().buildStyle());
                // The rotation is (360 − azimuth) % 360; for example, azimuth 90 gives 270 and 0
                // gives 0.
                ret.setRotation((360f - Float.parseFloat(media.getAzimuth())) % 360);
            }
        } else if (media.getType() == 2) {//视频

            if (!TextUtils.isEmpty(media.getVideorecord())) {
                VideoLocation videoLocation=null;
                try {
                    // The track needs starttime, endtime, timeinterval and items with position, x,
                    // y and angel. A missing key drops the whole track, and then no arrow is drawn
                    // and no location is stored.
                    JSONObject videoLocationObject=new JSONObject(media.getVideorecord());
                    videoLocation=new VideoLocation();
                    videoLocation.starttime=videoLocationObject.getDouble("starttime");
                    videoLocation.endtime=videoLocationObject.getDouble("endtime");
                    videoLocation.timeinterval=videoLocationObject.getInt("timeinterval");
                    JSONArray itemsJa=videoLocationObject.getJSONArray("items");
                    videoLocation.itemsList=new ArrayList<VideoLocation.Item>();
                    for(int i=0;i<itemsJa.length();i++){
                        JSONObject itemJo=(JSONObject) itemsJa.get(i);
                        VideoLocation.Item item=videoLocation.new Item();
                        item.position=itemJo.getInt("position");
                        item.x=itemJo.getDouble("x");
                        item.y=itemJo.getDouble("y");
                        item.angel=itemJo.getDouble("angel");
                        videoLocation.itemsList.add(item);
                    }
                    media.setVideoLocation(videoLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    videoLocation=null;
                }
                // The arrow sits on the first track point and faces its angle.
                if(videoLocation!=null&&videoLocation.itemsList!=null&&videoLocation.itemsList.size()>0){
                    MapPos editPos=null;
                    if(mApp.is_gcj02){//当前为偏移坐标系
                        //坐标转换
                        editPos = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                    }else{//当前为84坐标系
                        editPos=new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    }
                    MapPos projPos = m_proj.fromWgs84(editPos);
                    ret = new Marker(projPos, getNomalMSB().buildStyle());
                    ret.setRotation((float)(360f - videoLocation.itemsList.get(0).angel) % 360);
                }
            }

        }

        // Only drawn markers are recorded, so a photo without an azimuth has no arrow to
        // highlight.
        if (ret != null) {
            m_vdsPolygon.add(ret);
            //保存箭头Overlay
            arrowMarkers.put(media.getId(), ret);
        }

        // Photos and videos are matched by id, so redrawing does not add duplicates to medias.
        if (media.getType() == 1
                || media.getType() == 2) {
            boolean isThere = false;
            for (Media medis:medias) {
                if(media.getId().equals(medis.getId())){
                    isThere=true;
                }
            }
            if (!isThere) {
                medias.add(media);
            }
        }

    }

    /**
     * Back action of the detail panel; it ends in backBtnClick, which decides whether to save,
     * offer an upload or close.
     */
    public void snapBackBtnClick(){
        boolean flag = false;
        Observable<String> syncObservable = null;
        if (flag) {
            syncObservable.subscribe(
                    new Consumer<String>() {
                        @Override
                        public void accept(String s) {

                                LogUtils.i("syn",s);
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                backBtnClick();

                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            backBtnClick();
                        }
                    }
            );
        } else {
            backBtnClick();
        }
    }

    /**
     * 根据播放媒体的地理位置，更新视频点标记
     *
     * @param mediaId 媒体ID
     * @param position 位置序号
     */
    public void updateVideoMSEL(String mediaId, int position) {
        // Finds the media by id, hides every arrow, and replaces the highlighted marker with one
        // at the given track point. A position past the track's end leaves no marker, and a media
        // item without a parsed track gets none.
        for (Iterator<Media> iterator = medias.iterator(); iterator.hasNext(); ) {
            Media media = iterator.next();
            if (mediaId.equals(media.getId())) {
                //隐藏所有的方向图
                for (Iterator<String> iterator2 = arrowMarkers.keySet().iterator(); iterator2.hasNext(); ) {
                    String key = iterator2.next();
                    Marker arrowLayer = arrowMarkers.get(key);
                    arrowLayer.setVisible(false);
                }

                //移除正在播放的视频标记
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }

                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                    // The rotation follows the point's angle as (360 − angle) % 360, the same rule
                    // as the arrows.
                    if(position<media.getVideoLocation().itemsList.size()){
                        MapPos editPos=null;
                        if(mApp.is_gcj02){//当前为偏移坐标系
                            //坐标转换
                            editPos = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x);
                        }else{//当前为84坐标系
                            editPos=new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
                        }
                        MapPos projPos = m_proj.fromWgs84(editPos);
                        playingVideoMaker=new Marker(projPos, getSelMSB().buildStyle());
                        playingVideoMaker.setRotation((float)(360 - media.getVideoLocation().itemsList.get(position).angel) %360);
                        m_vdsPolygon.add(playingVideoMaker);
                    }
                }
                break;
            }
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T{
        // The unchecked cast to T lets callers write throw rethrow$(e) for a checked throwable;
        // the declared return value is never produced.
        throw (T)throwable;
    }
}
