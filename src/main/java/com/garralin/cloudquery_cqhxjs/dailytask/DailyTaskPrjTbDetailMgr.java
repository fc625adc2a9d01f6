/*
 * Shows the bottom-sheet detail screen for one task record (a TaskPrj plus its Gallery) over the
 * map. showLayout(TaskPrj, Gallery, ...) loads the record's media, builds a situation, basic-info
 * and photo fragment for the project's runtime type, draws outlines and media arrows into a
 * private vector layer, and picks a map focus. Clicks and fragment callbacks lead to sub-record
 * forms, the plot-area editor, cloud queries, video requests, share handling and upload; slow work
 * runs on worker threads or RxJava and returns to the UI through ThreadUtil, RxJavaUtil or
 * mHandler. saveTemp, backBtnClick and beforeSnapToTaskSave write edits back through GalleryDao,
 * choosing each DAO method from runtime types and bizId strings. taskPrj, gallery, medias, the
 * sub-record lists and the error buffers are shared state, so that showLayout call must come
 * before most others, and destroyLayout or removeLayout undoes its views, receivers and listeners.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import io.reactivex.ObservableOnSubscribe;
import java.io.File;
import java.util.Locale;
import java.util.UUID;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;
import io.reactivex.ObservableEmitter;
import org.aspectj.lang.JoinPoint;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.LayoutInflater;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.mobile.core.ScreenPos;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.io.WKBReader;
import android.text.Html;
import android.view.Gravity;
import android.view.View.OnClickListener;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import java.text.DecimalFormat;
import android.content.IntentFilter;
import com.garralin.cloudquery_cqhxjs.gallery.record.RecordManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.DCZFJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.WjbsExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.WjbsJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XCJGJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XCJGWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XFJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XFWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.YBYWWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.emptyfrag.EmptyJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import java.util.Iterator;
import org.json.JSONArray;

/**
 * Extends BaseLayout, so mContext, mApp, mUiMgr and mUiContainer come from the base class. Serves
 * as the click listener for most detail views and as the keyboard listener (showBaord) for the
 * fragments it creates in showLayout.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_GALLERY_SAVE = 3;
    /**
     * Shared progress dialog, created lazily by whichever operation needs it first (cloud queries,
     * share accept or cancel, house sync, cloud task info). Each operation sets its own title or
     * message and dismisses it when its work ends, so two overlapping operations would share one
     * dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Sub-plots of a TaskLzgdPrj, filled in showLayout with the main row removed. Sub-record
     * edits, deletes, the grey map outlines and the media counts all read this list, and
     * uploadData sends it along with gallery when the bizId is "-7".
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    /**
     * Houses of a TaskJflzPrj, loaded and filtered like lzgdTbList. refreshLayerDatas puts a newly
     * drawn house at the front, hideJflzFzFG removes a deleted one, and backBtnClick derives the
     * project's state from it when getSffz() is 1.
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    /**
     * Media of the shown gallery: the online list in preview mode, otherwise the rows GalleryDao
     * returns. showMediaLayer appends each photo or video it draws when its id is not already
     * present. setArrowMSEL and updateVideoMSEL look media up here by id.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Set true after refreshLayerDatas(String, String, boolean) applies a newly drawn main shape;
     * the boundary button's click resets it to false before the plot-area editor opens.
     */
    private boolean isDrawShap = false;
    /**
     * Raised by TaskDeleteReceiver when a removal broadcast names the shown gallery; destroyLayout
     * and removeLayout clear it.
     */
    private boolean mIsDeleted = false;
    /**
     * Error buffer passed to DAO and logic calls as an out-parameter and appended to toasts. Many
     * paths write it, some on worker threads, so its text can mix several messages.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Outcome of the video request. It is written on the worker thread in sendVideo and read by
     * the runnable that thread then posts to the UI thread.
     */
    private boolean m_bVideoResult = false;
    private FrameLayout frame;
    private BaseJbxxFragment jbxxFragment;
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    /**
     * Bottom sheet holding the tabs. Its status (OPENED, CLOSED, EXIT) drives widget margins
     * through refreshWidgetLoc and button visibility through mOnScrollChangedListener.
     */
    private ScrollLayout scrollLayout;
    /**
     * Height of the open sheet: half the real screen height plus 54dp, set in initUI. moveToCenter
     * and zoomToCenter use it to find where the free map area ends.
     */
    private int maxOffset;
    private int minOffset;
    /**
     * True after setSnapSaveBtVisiable(false). The scroll listener then brings bottomActionLayout
     * back when the photo tab is the one showing.
     */
    private boolean showBottomAction = false;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    /**
     * Outcome of the latest cloud-query call made on a worker thread. The handler's message 2
     * reads it, and each loop step in sendNewCloudQuery overwrites it.
     */
    private boolean m_bResult = false;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private LinearLayout delPhotoReal;
    private View view_fg_detail;
    private View view_fg_fz;
    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;
    private View view_fz_back;
    private ImageView iv_satellite;
    private View iv_layer_style;
    private View popView;
    private TextView tv_fz_title;
    private RelativeLayout snapDetailWidgets;
    private TextView tvDikuai;
    private View dikuaiImg;
    private View view_draw_zd;
    private View view_add_zd;
    private View view_fz_del;
    /**
     * True once a sub-record's shape was drawn in the plot-area editor. hideLzgdFzFG and
     * hideJflzFzFG then save the sub-record even when its form reports no change, and both reset
     * it to false.
     */
    private boolean isDrawZd;
    /**
     * Records that a sub-record was saved or its photos changed. backBtnClick then saves the
     * parent record even when its own fragments report no change; showLayout and destroyLayout
     * reset it.
     */
    private boolean isLzgdFwChange;
    /**
     * Passed in by showLayout. When true the situation tab opens first, and XFWyxxFragment
     * receives the same flag.
     */
    private boolean isWjbsBackXf;
    private LinearLayout photoSnapDetail;
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvNav;
    private ImageView backSnapDetail;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvCloud;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private AudioRecordButton audioRecordBt;
    private View view_bg;
    /**
     * The project being shown. Its runtime subclass and getBizId() string choose fragments, DAO
     * save methods, drawing routines and button rules throughout the class.
     */
    private TaskPrj taskPrj;
    /**
     * New TaskLzgdTb made by the add button. refreshLayerDatas appends it to lzgdTbList once its
     * shape is drawn, provided no list entry has its id.
     */
    private TaskLzgdTb taskLzgdTb;
    /**
     * New TaskJflzFw made by the add button. refreshLayerDatas inserts it at the front of
     * jflzFwList once its shape is drawn, provided no list entry has its id.
     */
    private TaskJflzFw taskJflzFw;
    private TaskXfjbTb taskXfjbTb;
    private TaskDczfTb taskDczfTb;
    /**
     * With taskXfjbTb, the record to reopen after viewBack. When both are non-null, leaving this
     * screen opens the detail of that pair instead of only popping back.
     */
    private TaskXfjbPrj taskXfjbPrj;
    private TextView tv_satellite;
    /**
     * The record whose detail is shown. Every save, upload, cloud, video and boundary action
     * targets it.
     */
    private Gallery gallery;
    /**
     * Sub-plot whose form is open or about to open. Set by showLzgdFzFG or by the matching
     * showLayout overload, read by the draw button and the red outline, and cleared in
     * destroyLayout.
     */
    private TaskLzgdTb showLzgdTb;
    /**
     * House whose form is open or about to open. Set by showJflzFzFG or by the matching showLayout
     * overload, read by the draw button, house sync and the media layer, and cleared in
     * destroyLayout.
     */
    private TaskJflzFw showJflzFw;
    /**
     * When true, showLayout opens the basic-info tab first instead of the photo tab.
     */
    private boolean isNewAdd;
    /**
     * Share id of the message being viewed. saveShareTask and cancelMyShareTask stop with a toast
     * when it is empty.
     */
    private String mShareId;
    private String mUserTarget;
    /**
     * Map centre, as a WGS84 GeoPoint, recorded after the last focus or locate. locate compares
     * the current centre with it to decide whether to recentre on the user.
     */
    private GeoPoint lastLoca;
    private TextView task_detail_video_tv;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    /**
     * Preview of a shared record not yet saved locally. Media come from the gallery's online list,
     * editing buttons stay hidden and only the save-share button shows in the bottom bar.
     */
    private boolean mIsOnlinePreview;
    /**
     * The viewer may withdraw the share. Only the cancel-share button shows in the bottom bar.
     */
    private boolean mCanCancel;
    /**
     * Second progress dialog, used by audio saving, synServiceBasic and the lookups after a shape
     * change, kept apart from mProgressDialog.
     */
    private ProgressDialog mProgress;
    private ImageView ivSync;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;
    private PopupWindow synPopupWindow;
    /**
     * Set true at the end of showLayout. backBtnClick saves only when it is true, and the sync
     * popup saves the record first when it is true.
     */
    private boolean isNeedSave;
    private View view_fz_top;
    private View view_fz_title;
    private TextView tv_wy_name;
    /**
     * Set when the main shape is redrawn, so backBtnClick and beforeSnapToTaskSave save even if no
     * fragment reports a change; showLayout resets it.
     */
    private boolean plotAreaChange;
    /**
     * Chat message id of the share. saveShareTask reads the chat type with it, and the after-save
     * and after-cancel updates key on it.
     */
    private String mChatMsgId;
    /**
     * These three flags record which tab or sub-record form is showing. showBaord uses
     * isShowSituatFG and isShowJbxxFG to restore the right buttons after the keyboard closes, and
     * the scroll listener uses both to decide on the photo action bar.
     */
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private boolean isShowLzgdFzFG;
    /**
     * Services built from the app's cloud node list in sendNewCloudQuery. The worker loop sends
     * each and replaces its id with the id the server returns.
     */
    private List<CloudService> cloudServices;
    /**
     * Registered for "new.cloud.result" in showLayout and unregistered in destroyLayout or
     * removeLayout; it refreshes the cloud icon when results for this record arrive.
     */
    private CloudIdUpdateReceiver cloudResultReciver;
    /**
     * Created once in initUI and reused, so removeOnSatelliteListener can detach the very instance
     * that was added.
     */
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private ImageView iv_syn_task;
    private ImageView iv_syn_media;
    /**
     * Fetched lazily from the app by locate.
     */
    private LocationOverlay myLocationOverlay;
    /**
     * Upload dialog created anew by each uploadData call. The handler updates it on message 13 and
     * dismisses it on messages 11 and 12.
     */
    private DataExportDialog uploadDialog;
    /**
     * Highlighted marker for the video frame being played. Only one exists; it is removed before
     * another is added, when an arrow is selected, or when the photo view backs out.
     */
    private Marker playingVideoMaker;
    /**
     * Data source of the layer holding every polygon and marker this screen draws. initLayer
     * replaces source and layer, and showLayerData clears the source before redrawing.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Arrow markers keyed by media id, so setArrowMSEL and updateVideoMSEL can restyle or hide
     * each media's marker. It is cleared together with m_vdsPolygon.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Second shared error buffer, used by main-thread DAO calls, the cloud query paths, the share
     * flows and the media loads.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Registered for "task.change" while the screen shows. It sets mIsDeleted when the shown
     * gallery is removed elsewhere.
     */
    private TaskDeleteReceiver mGalleryDelReceiver;
    private List<FlyResult> flyResults = new ArrayList<>();

    /** Shows or hides the detail widgets and bottom actions as the scroll panel settles. */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int offset) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // Map widgets show whenever the sheet is not CLOSED, so the focus, locate, nav, cloud
            // and archive buttons disappear only while the sheet is collapsed.
            if (status == ScrollLayout.Status.CLOSED) {
                if (DailyTaskPrjTbDetailMgr.this.snapDetailWidgets != null) {
                    DailyTaskPrjTbDetailMgr.this.snapDetailWidgets.setVisibility(View.GONE);
                }
            } else if (DailyTaskPrjTbDetailMgr.this.snapDetailWidgets != null) {
                DailyTaskPrjTbDetailMgr.this.snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            // EXIT hides every bottom button. Each check is tied to the mode (preview, cancel or
            // normal) in which that button could have been shown.
            if (status.equals(ScrollLayout.Status.EXIT)) {
                if (!DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview && DailyTaskPrjTbDetailMgr.this.bottomAction != null
                        && DailyTaskPrjTbDetailMgr.this.bottomAction.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.bottomAction.setVisibility(View.GONE);
                }
                if (!DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview && DailyTaskPrjTbDetailMgr.this.dikuaiImg != null
                        && DailyTaskPrjTbDetailMgr.this.dikuaiImg.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
                }
                if (DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview
                        && DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn != null
                        && DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (DailyTaskPrjTbDetailMgr.this.mCanCancel && DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn != null
                        && DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.setVisibility(View.GONE);
                }
                DailyTaskPrjTbDetailMgr.this.bottomActionLayout.setVisibility(View.GONE);
            } else {
                // Coming back from EXIT, the situation tab brings the action bar back only in
                // normal mode, that is neither preview nor cancel.
                if (DailyTaskPrjTbDetailMgr.this.situationFragment.isVisible()
                        && !DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview && !DailyTaskPrjTbDetailMgr.this.mCanCancel
                        && DailyTaskPrjTbDetailMgr.this.bottomAction.getVisibility() == View.GONE) {
                    DailyTaskPrjTbDetailMgr.this.bottomAction.setVisibility(View.VISIBLE);
                }
                // On the basic-info tab the boundary button returns only in normal mode. For
                // TaskLzgdPrj or TaskJflzPrj it returns only when getSffz() is 2; otherwise it is
                // hidden.
                if (DailyTaskPrjTbDetailMgr.this.jbxxFragment.isVisible()) {
                    if (DailyTaskPrjTbDetailMgr.this.taskPrj instanceof TaskLzgdPrj
                            && ((TaskLzgdPrj) DailyTaskPrjTbDetailMgr.this.taskPrj).getSffz() != 2) {
                        DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
                    } else if (DailyTaskPrjTbDetailMgr.this.taskPrj instanceof TaskJflzPrj
                            && ((TaskJflzPrj) DailyTaskPrjTbDetailMgr.this.taskPrj).getSffz() != 2) {
                        DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
                    } else if (!DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview
                            && !DailyTaskPrjTbDetailMgr.this.mCanCancel
                            && DailyTaskPrjTbDetailMgr.this.dikuaiImg.getVisibility() == View.GONE) {
                        DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.VISIBLE);
                    }
                }
                if (DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview
                        && DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.getVisibility() == View.GONE) {
                    DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (DailyTaskPrjTbDetailMgr.this.mCanCancel
                        && DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.getVisibility() == View.GONE) {
                    DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }
                // The photo action bar returns only when neither the situation nor the basic-info
                // flag is set, the photo fragment is visible, showBottomAction is true and the
                // screen is in normal mode.
                if (!DailyTaskPrjTbDetailMgr.this.isShowSituatFG && !DailyTaskPrjTbDetailMgr.this.isShowJbxxFG
                        && DailyTaskPrjTbDetailMgr.this.photoFragment != null
                        && DailyTaskPrjTbDetailMgr.this.photoFragment.isVisible()
                        && DailyTaskPrjTbDetailMgr.this.showBottomAction && !DailyTaskPrjTbDetailMgr.this.mCanCancel
                        && !DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview) {
                    DailyTaskPrjTbDetailMgr.this.bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Runs for every status: widgets move above the sheet, the photo fragment reacts, and
            // then two tab rules win over the branches above: basic info never shows the action
            // bar, and the situation tab never shows the boundary button.
            DailyTaskPrjTbDetailMgr.this.refreshWidgetLoc(status);
            if (DailyTaskPrjTbDetailMgr.this.photoFragment != null) {
                DailyTaskPrjTbDetailMgr.this.photoFragment.onScrollChange();
            }
            if (DailyTaskPrjTbDetailMgr.this.jbxxFragment.isVisible()) {
                DailyTaskPrjTbDetailMgr.this.bottomAction.setVisibility(View.GONE);
            }
            if (DailyTaskPrjTbDetailMgr.this.situationFragment.isVisible()) {
                DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollProgressChanged(float progress) {
        }
    };
    private int exitOffset;
    private View view_audio;
    private int mNeedQueryTime = 0;

    /** Marks the shown gallery as deleted when a removal broadcast lists its id. */
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> taskIds;
            // Only removal broadcasts count. isAdd defaults to true, so a "task.change" broadcast
            // without that extra, such as the one backBtnClick sends, is ignored. The shown
            // gallery is flagged when its id appears in taskIds.
            if (!intent.getBooleanExtra("isAdd", true) && (taskIds = intent.getStringArrayListExtra("taskIds")) != null && DailyTaskPrjTbDetailMgr.this.gallery != null && DailyTaskPrjTbDetailMgr.this.gallery.getId() != null && taskIds.contains(DailyTaskPrjTbDetailMgr.this.gallery.getId())) {
                DailyTaskPrjTbDetailMgr.this.mIsDeleted = true;
            }
        }
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this manager, while worker threads post to it. Message 2 ends newAddAdvCloudInfo,
     * 12 reports a packing failure from uploadData, 13 carries upload progress and 11 finishes a
     * successful upload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // Message 2 carries the advanced CloudService built by newAddAdvCloudInfo, and
                // m_bResult is the outcome the worker thread set before sending it.
                mProgressDialog.dismiss();
                if (m_bResult) {
                    CloudService service = (CloudService) msg.obj;
                    // State 0 is set before the query is stored locally, the same value
                    // sendCloudQuery and sendNewCloudQuery store.
                    service.state = 0;
                    if (!CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(service, error)) {
                        ToastUtil.showMsg(mContext, "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---"
                                + error);
                    }
                    if (gallery != null) {
                        // The advanced query id goes onto the gallery, which is then saved with
                        // the DAO method for its runtime type. For TaskXcJgTb only bizId "3" or
                        // "4" saves; any other bizId leaves bBack false, and the error toast
                        // shows.
                        gallery.setVipCloudId(service.id);
                        boolean bBack = false;
                        if (gallery instanceof TaskXcJgTb) {
                            if (taskPrj.getBizId().equals("3")) {
                                bBack = GalleryDao.getInstance(mContext)
                                        .insertRcxcTb((TaskXcJgTb) gallery, error);
                            }else if (taskPrj.getBizId().equals("4")) {
                                bBack = GalleryDao.getInstance(mContext)
                                        .insertXmjgTb((TaskXcJgTb) gallery, error);
                            }
                        } else if (gallery instanceof TaskWjbsTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .saveWjbsTb((TaskWjbsTb) gallery, error);
                        } else if (gallery instanceof TaskXfjbTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .insertXfjbTb((TaskXfjbTb) gallery, error);
                        }else if (gallery instanceof TaskDczfTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .saveDczfTb((TaskDczfTb) gallery, true,error);
                        }else if (gallery instanceof TaskLzgdTb) {
                            bBack = GalleryDao.getInstance(mContext)
                                    .insertLzgdTb((TaskLzgdTb) gallery,true,error);
                        }else if (gallery instanceof TaskJflzFw) {
                        bBack = GalleryDao.getInstance(mContext)
                                .saveJflzFw((TaskJflzFw) gallery,true,error);
                        } else {
                            bBack = GalleryDao.getInstance(mContext).insertYbrwTbToDb(
                                    gallery, error);
                        }
                        if (bBack) {
                            // A gallery in task state 2 is moved on by
                            // changeTaskTbStateFromApplied. Afterwards bizid "6" records get task
                            // state 4 and tjState 0, others state 3, and any open list screens
                            // refresh.
                            if (gallery.getTaskState() == 2) {
                                boolean flag = GalleryDao.getInstance(mContext)
                                        .changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), error);
                                if (!flag) {
                                    Log.e("haha", "\u4fee\u6539\u56fe\u6591\u8c03\u67e5\u72b6\u6001\u5931\u8d25: " + error);
                                } else {
                                    if ("6".equals(gallery.getBizid())) {
                                        gallery.setTaskState(4);
                                        gallery.setTjState(0);
                                    } else {
                                        gallery.setTaskState(3);
                                    }
                                    refreshListDatas();
                                }
                            }

                            // The last-modify time becomes the cloud service's request time,
                            // parsed with the same format that wrote it. If parsing fails, oleDate
                            // keeps the current time.
                            Date oleDate = new Date();
                            try {
                                oleDate = Constant.SDF_REQUESTTIME_DB.parse(service.requestTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            gallery.setLastModifyTime(String.valueOf(oleDate.getTime()));
                            GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                    gallery.getId(), gallery.getLastModifyTime(), error);
                        } else {
                            Toast.makeText(mContext, error.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    ToastUtil.showMsg(mContext, "云查询请求失败：" + error);
                    return;
                }
                // The success dialog is shown after message 2 only when m_bResult is true. It
                // cannot be cancelled by the user and is closed by the timer below.
                final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();

                // Close the success dialog after 3.5 seconds on the main thread
                Observable.timer(3500,
                        TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long timeoutId) {
                        successDialog.dismiss();
                    }
                });
            } else if (msg.what == 11) {
                // Message 11 first writes back the codes the uploader returned
                // (getXfjbBackEntities) with the DAO method for the record: gallery.getBizid() is
                // tested for "5" and "6", taskPrj.getBizId() for "-7" and "7". A failed update
                // only toasts; the upload still completes below.
                if ("5".equals(gallery.getBizid())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateXfjbPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if ("6".equals(gallery.getBizid())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateDczfPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if ("-7".equals(taskPrj.getBizId())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateLzgdPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if ("7".equals(taskPrj.getBizId())) {
                    List<XfjbBackEntitiy> backEntities = GalleryUploader.getInstance(mContext).getXfjbBackEntities();
                    if(CollectionUtil.isNotEmpty(backEntities)){
                        boolean flag = GalleryDao.getInstance(mContext).updateXmjgPrjCodes(backEntities, strErr);
                        if (!flag) {
                            Toast.makeText(mContext, "\u66f4\u65b0\u7f16\u53f7\u5931\u8d25\uff1a" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Next the submit state becomes 2: on the gallery for bizid "6", on the project
                // for "-7" and "7", otherwise through updateTaskTbState. Any failure here
                // dismisses the dialog and returns, so the uploaded flag is never set.
                if ("6".equals(gallery.getBizid())) {
                    boolean flag = GalleryDao.getInstance(mContext).updateDczfTjState(2,
                            gallery.getId(), strErr);
                    if (!flag) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } else if ("-7".equals(taskPrj.getBizId())) {
                    boolean flag = GalleryDao.getInstance(mContext).updateTjState(2,
                            taskPrj.getId(), strErr);
                    if (!flag) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }else if ("7".equals(taskPrj.getBizId())) {
                boolean flag = GalleryDao.getInstance(mContext).updateJflzTjState(2,
                        taskPrj.getId(), strErr);
                if (!flag) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                } else {
                    boolean flag = GalleryDao.getInstance(mContext).updateTaskTbState(
                            2, gallery.getId(), gallery.getBizid(), strErr);
                    if (!flag) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                // Only once the uploaded flag is stored are media marked applied and the drone
                // state set to 2. A "task.uploaded" broadcast with the bizid then informs
                // listeners, and viewBack leaves the screen.
                if (GalleryDao.getInstance(mContext).updateUploadedFlag(
                        true, gallery.getId(), gallery.getBizid(), strErr)) {
                    GalleryDao.getInstance(mContext).updateGalleryMediaApply(gallery.getId(), true, strErr);
                    GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneState(gallery.getBizid(),
                            gallery.getId(), 2, strErr);
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                    Intent uploadIntent = new Intent("task.uploaded");
                    uploadIntent.putExtra("bizid", gallery.getBizid());
                    mContext.sendBroadcast(uploadIntent);
                    viewBack();
                } else {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (msg.what == 12) {
                // Message 12 carries the error text as its obj.
                String error = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25\uff1a" + error, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 13) {
                // Message 13 passes arg1 and arg2 unchanged to the dialog's progress display.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private FragmentManager supportFragmentManager;
    private GpsUtils mGpsUtils;
    private Projection m_proj;

    public DailyTaskPrjTbDetailMgr(Context context, ViewGroup layer,
                                ManagerHub hub) {
        super(context, layer, hub);

        // The context must be a MainActivity. The fragment manager, the base projection used for
        // every WGS84 conversion in this class, and the shared GpsUtils are taken once here.
        supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
        m_proj = ((MainActivity) context).getBaseProjection2();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Runs after a shared record is saved locally. It disables the save button so it cannot be
     * pressed again, marks the chat message saved (flag 1) with the new project id, and broadcasts
     * "share.oper" with shareoper 1 so chat screens can update. Callers pass mChatMsgId as
     * galleryId.
     */
    private void afterSaveGallery(String galleryId, String saveResult) {
        bottomSaveShareBtn.setEnabled(false);
        boolean bBack = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, saveResult, galleryId, error);
        if (bBack) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", galleryId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "\u6d88\u606f\u4fdd\u5b58\u5931\u8d25\uff1a" + error);
        }
    }

    /**
     * Mirror of afterSaveGallery for withdrawing a share: flag 2, no result id, and shareoper 2 in
     * the broadcast. A failed update shows a toast instead of broadcasting.
     */
    private void afterCancelShareGallery(String galleryId) {
        bottomCancelShareBtn.setEnabled(false);
        boolean bBack = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, galleryId, error);
        if (bBack) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", galleryId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "\u6d88\u606f\u53d6\u6d88\u5931\u8d25\uff1a" + error);
        }
    }

    /**
     * Called once from initUI after every view is found. Most views use this class's onClick; the
     * sync, record, share and two sub-record buttons get their own listeners.
     */
    private void bindClick() {
        //返回按钮
        backSnapDetail.setOnClickListener(this);
        //拍照按钮
        photoSnapDetail.setOnClickListener(this);
        //外业按钮
        wySnapDetail.setOnClickListener(this);
        //外业部署详情-基本信息
        wjbsJbxxDetail.setOnClickListener(this);

        view_fz_back.setOnClickListener(this);
        view_fz_del.setOnClickListener(this);

        tv_fz_sxxx.setOnClickListener(this);
        tv_fz_sdzp.setOnClickListener(this);

        dikuaiImg.setOnClickListener(this);

        //聚焦,定位,上传,导航,归档按钮

        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);

        // The sync button depends on the bizId: "6" opens the popup that chooses record or media
        // sync, "7" asks before overwriting local house data, and other bizIds do nothing.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("6".equals(taskPrj.getBizId())) {
                    showSyncTip(view);
                } else if ("7".equals(taskPrj.getBizId())) {
                    showJflzSyncDlg();
                }

            }
        });

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        //拍摄实景>视频
        task_detail_video_ll.setOnClickListener(this);

        // 拍摄音频
        audioRecordBt.setMaxRecordTime(180);
        // The permission check runs once at bind time and again on each press made without the
        // permission.
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //录音权限
                switch (event.getAction()) {
                    // On each press the runtime permission is read and copied into the button's
                    // flag. Returning false leaves the touch to the button itself, so recording
                    // still starts when the permission is present.
                    case MotionEvent.ACTION_DOWN:
                        Boolean b = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                        if (b) {
                            if (!audioRecordBt.getHasRecordPermission()) {
                                //如果用户赋予了录音权限
                                audioRecordBt.setHasRecordPromission(true);
                            }
                        } else {
                            if (audioRecordBt.getHasRecordPermission()) {
                                //设置用户没有给权限
                                audioRecordBt.setHasRecordPromission(false);
                            }
                            Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                            //去请求权限
                            checkAudioRecordPermission();
                        }
                        break;
                }
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
            @Override
            public void onTouchDown() {
                // The sheet stops scrolling while the record button is held, so a vertical drag
                // does not move the panel mid-recording; release re-enables it.
                scrollLayout.setEnable(false);
            }

            @Override
            public void onTouchUp() {
                scrollLayout.setEnable(true);
            }
        });

        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnAudioFinishListener() {
            @Override
            public void onRecordFinished(float seconds, final String filePath) {
                //录制完成后,filePath就是音频的路径,然后可以吧音频信息存到数据库
                if (situationFragment != null) {
                    //显示Loading
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();

                    // The file is probed with MediaPlayer on the scheduler transformerToMain
                    // selects; the resulting Media is then saved and added to the fragment on the
                    // main thread.
                    Observable.create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> emitter) {
                            MediaPlayer mediaplayer = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (mediaplayer != null) {
                                int length = mediaplayer.getDuration();
                                mediaplayer.release();

                                // Duration is cut to whole seconds with a minimum of 1: 1500 ms
                                // gives 1, and 400 ms gives 0, which becomes 1.
                                length = length / 1000;
                                if (length == 0) {
                                    length = 1;
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                media.setType(3);
                                media.setTime("" + System.currentTimeMillis());
                                media.setTimeLength(length);//时长，单位秒
                                media.setGalleryOrDailyTaskId(gallery.getId());

                                File f = new File(filePath);
                                // The server path is media/userId/galleryId/time/3/fileName, where
                                // 3 is the type set above. A file a.amr made at time t for gallery
                                // g of user u gives media/u/g/t/3/a.amr.
                                StringBuffer serverPath = new StringBuffer();
                                serverPath.append("media").append("/").append(mApp.getUserID()).append("/").
                                        append(gallery.getId()).append("/").
                                        append(media.getTime()).append("/").append(3).append("/").append(f.getName());
                                media.setServerpath(serverPath.toString());
                                emitter.onNext(media);
                                emitter.onComplete();
                            } else {
                                emitter.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.<Media>transformerToMain())
                            .subscribe(new Consumer() {
                                public void onSuccess(Media value) {
                                    if (mProgress != null) {
                                        if (mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }

                                    // The last flag passed to saveMedia is false only for type 908
                                    // galleries, the type showLayout gives records of any project
                                    // type it has no fragment set for.
                                    boolean b = GalleryDao.getInstance(mContext).saveMedia(value, gallery,
                                            gallery.getGalleryType() != 908, error);
                                    if (b) {
                                        //成功后加入到BaseWithAudioFragment中
                                        situationFragment.addAudio(value);
                                    } else {
                                        Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void accept(Object o) {
                                    onSuccess((Media) o);
                                }
                            }, new Consumer() {
                                public void onError(Throwable e) {
                                    if (mProgress != null) {
                                        if (mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }

                                    Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void accept(Object o) {
                                    onError((Throwable) o);
                                }
                            });

                }
            }
        });
        // Save-share passes the project's fromId, so saveShareTask can remove earlier local copies
        // from the same source before saving.
        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareTask(taskPrj.getFromId(), mShareId);
            }
        });
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareTask(mShareId);
            }
        });

        // Adds a new sub-record and opens the plot-area editor on it. The record enters the list
        // only later, when refreshLayerDatas receives its drawn shape and finds no entry with its
        // id.
        view_add_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-7".equals(taskPrj.getBizId())) {
                    taskLzgdTb = new TaskLzgdTb();
                    taskLzgdTb.setId(UUID.randomUUID().toString());
                    taskLzgdTb.setPrjid(taskPrj.getId());
                    // The number is the list size plus one, zero-padded to four digits: with two
                    // sub-plots listed it is "0003".
                    taskLzgdTb.setTbbh(String.format(Locale.getDefault(), "%04d", lzgdTbList != null ? lzgdTbList.size() + 1 : 1));
                    taskLzgdTb.setBizid("-7");
                    taskLzgdTb.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskLzgdTb.setIsmain(false);
                    taskLzgdTb.setMyCreate(true);
                    taskLzgdTb.setJszt_syzt_sfyz(true);
                    taskLzgdTb.setSyzt_bccm(true);
                    taskLzgdTb.setJszt_sfbccm(true);
                    showLzgdTb = taskLzgdTb;
                    hiddenLayout();
                    mUiMgr.getPlotArea().showLayout();
                    mUiMgr.getPlotArea().setData(showLzgdTb, true, true, true);
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskJflzPrj) {
                        // Before a new house is drawn, the map fits the project's outline with the
                        // two-argument zoomToBound.
                        zoomToBound(MapUtil.getGeoPointList(((TaskJflzPrj) taskPrj).getShape()), 0.0F);
                    }
                    taskJflzFw = new TaskJflzFw();
                    taskJflzFw.setId(UUID.randomUUID().toString());
                    taskJflzFw.setSjbh(UUID.randomUUID().toString());
                    taskJflzFw.setPrjid(taskPrj.getId());
                    // House numbers count every house the DAO holds, not only this project's: a
                    // count of 4 gives "FW0005", and the error result -1 gives "FW0001".
                    int projectCount = GalleryDao.getInstance(mContext.getApplicationContext()).countJflzFw(strErr);
                    taskJflzFw.setTbbh("FW" + String.format(Locale.getDefault(), "%04d",projectCount != -1 ? (projectCount + 1) : 1));
                    taskJflzFw.setBizid("7");
                    taskJflzFw.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskJflzFw.setIsmain(false);
                    taskJflzFw.setMyCreate(true);
                    taskJflzFw.setJszt_sfbccm(1);
                    showJflzFw = taskJflzFw;
                    hiddenLayout();
                    mUiMgr.getPlotArea().showLayout();
                    mUiMgr.getPlotArea().setData(showJflzFw, true, true, true);
                }
            }
        });

        // Redraws the selected sub-record's shape: at once when it has none, otherwise after
        // confirmation. With no sub-record selected the user is told to go back and re-enter.
        view_draw_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-7".equals(taskPrj.getBizId())) {
                    if (showLzgdTb != null) {
                        //如果当前宗地没有图形,直接进入编辑界面
                        if (TextUtils.isEmpty(showLzgdTb.getShape()) && TextUtils.isEmpty(showLzgdTb.getShape1())) {
                            hiddenLayout();
                            mUiMgr.getPlotArea().showLayout();
                            mUiMgr.getPlotArea().setData(showLzgdTb, true, true, true);
                        } else {
                            final MessageDialog2 dialog = new MessageDialog2(mContext, null,
                                    "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                            dialog.setButtonTexts("取消", "确认调整");
                            dialog.setListener(new MessageDialog2.OnMessageListener() {
                                @Override
                                public void onPositive(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                    hiddenLayout();
                                    mUiMgr.getPlotArea().showLayout();
                                    mUiMgr.getPlotArea().setData(showLzgdTb, true, true, true);
                                }

                                @Override
                                public void onNegative(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.setSize(0.91, 0.24);
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (showJflzFw != null) {
                        //如果当前宗地没有图形,直接进入编辑界面
                        if (TextUtils.isEmpty(showJflzFw.getShape()) && TextUtils.isEmpty(showJflzFw.getShape1())) {
                            hiddenLayout();
                            mUiMgr.getPlotArea().showLayout();
                            mUiMgr.getPlotArea().setData(showJflzFw, true, true, true);
                        } else {
                            final MessageDialog2 dialog = new MessageDialog2(mContext, null,
                                    "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                            dialog.setButtonTexts("取消", "确认调整");
                            dialog.setListener(new MessageDialog2.OnMessageListener() {
                                @Override
                                public void onPositive(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                    hiddenLayout();
                                    mUiMgr.getPlotArea().showLayout();
                                    mUiMgr.getPlotArea().setData(showJflzFw, true, true, true);
                                }

                                @Override
                                public void onNegative(MessageDialog2 messageDialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.setSize(0.91, 0.24);
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                    }
                }

            }
        });

    }

    /**
     * Runs the logic's cancelMyShareTask off the main thread. On success the chat message is
     * marked cancelled through afterCancelShareGallery; a failure toasts the error text.
     */
    private void cancelMyShareTask(final String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                boolean successInLocal = mApp.getSurveyLogic().cancelMyShareTask(shareId, error);
                if (successInLocal) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // mChatMsgId, not the share id, is what the chat database update and the broadcast
                // key on.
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

    // 影像标绘图斑俯视
    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        // Fits the map to the record's outline plus the positions of its photos (type 1), then
        // records the new map centre in lastLoca; returns false when there is nothing to show.
        // shape1 is used when it yields points, otherwise shape.
        List<GeoPoint> points = new ArrayList<>();

        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(gallery.getShape1());
        if (geoPointList != null && geoPointList.size() > 0) {
            points.addAll(geoPointList);
        } else {
            ArrayList<GeoPoint> geoPointList2 = MapUtil.getGeoPointList(gallery.getShape());
            if (geoPointList2 != null && geoPointList2.size() > 0) {
                points.addAll(geoPointList2);
            }
        }

        for (Media media : medias) {
            if (media.getType() == 1) {
                // Photo positions become E6 integers with truncation: latitude 30.1234567 becomes
                // 30123456.
                GeoPoint gp = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                if (CollectionUtil.isNotEmpty(points)) {
                    // Each photo point goes in before the last vertex, so a closed ring keeps its
                    // closing point last: ring A,B,C,A with photo P becomes A,B,C,P,A.
                    points.add(points.size() - 1, gp); //连面的起始点为终点
                } else {
                    if (points == null) {
                        points = new ArrayList<>();
                    }
                    points.add(gp);
                }
            }
        }

        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound((ArrayList<GeoPoint>) points);
            MapPos mapCenter = ((MainActivity) mContext).getMapView().getFocusPos();
            // lastLoca becomes the map focus after the fit, converted back to WGS84, so locate can
            // later tell whether the user has panned away.
            lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapCenter));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fits the map to the TaskJflzPrj outline only, without houses or media, and updates lastLoca.
     * Returns false for a null project or when the outline is empty or yields no points.
     */
    private boolean focusAndZoomToJflzPrj(TaskJflzPrj jflzPrj) {
        if (jflzPrj == null) {
            return false;
        }
        ArrayList<GeoPoint> points = new ArrayList<>();
        if (!TextUtils.isEmpty(jflzPrj.getShape())) {
            points = MapUtil.getGeoPointList(jflzPrj.getShape());
        }
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            MapPos mapCenter = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapCenter));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fits to shape and shape1 together when either gives points; only when both give none does it
     * fall back to photo positions. Unlike the other focus methods it leaves lastLoca unchanged.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if (gallery == null) {
            return false;
        }
        List<GeoPoint> points = new ArrayList<>();
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> geoPointList1 = MapUtil.getGeoPointList(gallery.getShape1());
        if (geoPointList != null) {
            points.addAll(geoPointList);
        }

        if (geoPointList1 != null) {
            points.addAll(geoPointList1);
        }

        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound((ArrayList<GeoPoint>) points);
            return true;
        }

        ArrayList<GeoPoint> gpList = new ArrayList<>();
        for (Media media : medias) {
            if (media.getType() == 1) {
                GeoPoint gp = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                gpList.add(gp);
            }
        }
        if (CollectionUtil.isNotEmpty(gpList)) {
            zoomToBound(gpList);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Fits to the argument's shape1, or its shape when shape1 is empty, ignoring media; focusing
     * on a sub-record uses this. On success lastLoca is updated like the other focus methods.
     */
    private boolean focusAndZoomToGalleryShapeWithoutMedia(Gallery gallery) {
        if (this.gallery == null) {
            return false;
        }
        ArrayList<GeoPoint> gps = new ArrayList<>();

        if (!TextUtils.isEmpty(gallery.getShape1())) {
            gps = MapUtil.getGeoPointList(gallery.getShape1());
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            gps = MapUtil.getGeoPointList(gallery.getShape());
        }
        if (CollectionUtil.isNotEmpty(gps)) {
            zoomToBound(gps);
            MapPos mapCenter = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapCenter));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills in the village code (xzqdmsys) for TaskLzgdPrj and TaskJflzPrj projects that lack it,
     * from the gallery's position. Runs only with a network, an online login and both coordinates
     * positive; the lookup and DAO writes run on a worker thread.
     */
    private void checkXzqdmsys() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if (taskPrj instanceof TaskLzgdPrj) {
            if (TextUtils.isEmpty(((TaskLzgdPrj) taskPrj).getXzqdmsys())) {

                if (gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            // getVillageInfo fills xzqdmsys and fwzl. For TaskLzgdPrj only
                            // xzqdmsys is kept, and the DAO write runs whenever the call succeeds,
                            // even with an empty code.
                            boolean res = mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr);
                            if (res) {
                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    ((TaskLzgdPrj) taskPrj).setXzqdmsys(xzqdmsys.toString());
                                }
                                //不更新fwzl

                                //更新数据库
                                GalleryDao.getInstance(mContext.getApplicationContext()).updateLzgdXzqdmsys(taskPrj.getId(), xzqdmsys.toString(), strErr);
                            }
                        }
                    });
                }
            }
        } else if (taskPrj instanceof TaskJflzPrj) {
            if (TextUtils.isEmpty(((TaskJflzPrj) taskPrj).getXzqdmsys())) {

                if (gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            // For TaskJflzPrj, xzqdmsys and fwzl are each kept when non-empty;
                            // region code and name are then fetched separately and kept only when
                            // both are non-empty.
                            boolean res = mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr);
                            if (res) {
                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    ((TaskJflzPrj) taskPrj).setXzqdmsys(xzqdmsys.toString());
                                }
                                if (!TextUtils.isEmpty(fwzl.toString())) {
                                    ((TaskJflzPrj) taskPrj).setFwzl(fwzl.toString());
                                }
                            }

                            //获取行政区代码和名称
                            RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                            if (region != null) {
                                if (!TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                                    ((TaskJflzPrj) taskPrj).setXzqdm(region.getCode());
                                    ((TaskJflzPrj) taskPrj).setXzqmc(region.getName());
                                }
                            }

                            //更新数据库 更新fwzl
                            boolean updateJflzXzqdmAndFwzl = GalleryDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(taskPrj.getId(), ((TaskJflzPrj) taskPrj).getXzqdm(), ((TaskJflzPrj) taskPrj).getXzqmc(), ((TaskJflzPrj) taskPrj).getXzqdmsys(), ((TaskJflzPrj) taskPrj).getFwzl(), strErr);
                            if (updateJflzXzqdmAndFwzl) {

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jbxxFragment != null) {
                                            jbxxFragment.setOriginPrj(taskPrj);
                                        }
                                    }
                                });
                            }

                        }
                    });
                }
            }
        }
    }
    /**
     * Pulls the remote situation fields of a bizId "6" record and merges them into gallery. The
     * network call runs on a worker thread; the merge, save and refresh run on the UI thread.
     * gallery must be a TaskDczfTb, as the casts below require.
     */
    private void getCloudTaskInfo() {

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                // taskDczfTb is replaced with an empty object for getCloudTaskInfo to fill; the
                // gallery id names the record on the server.
                taskDczfTb = new TaskDczfTb();
                String bizID = "6";
                final boolean success = mApp.getSurveyLogic().getCloudTaskInfo(bizID, gallery.getId(), taskDczfTb, null, error);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (success) {
                            if (taskDczfTb == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "云端无外业信息数据");
                                return;
                            }
                            // If the four before and after description and date fields are all
                            // empty, the server has no data. Otherwise they and the creation time
                            // overwrite the local record.
                            if (TextUtils.isEmpty(taskDczfTb.getOutDescBefore()) && TextUtils.isEmpty(taskDczfTb.getOutDateBefore()) && TextUtils.isEmpty(taskDczfTb.getOutDescAfter()) && TextUtils.isEmpty(taskDczfTb.getOutDateAfter())) {
                                ToastUtil.showMsgInCenterLong(mContext, "云端无外业信息数据");

                            } else {//更新本地界面数据
                                gallery.setCreatTime(taskDczfTb.getCreatTime());
                                ((TaskDczfTb) gallery).setOutDescBefore(taskDczfTb.getOutDescBefore());
                                ((TaskDczfTb) gallery).setOutDateBefore(taskDczfTb.getOutDateBefore());
                                ((TaskDczfTb) gallery).setOutDescAfter(taskDczfTb.getOutDescAfter());
                                ((TaskDczfTb) gallery).setOutDateAfter(taskDczfTb.getOutDateAfter());
                                // Task state is recomputed from the merged fields and medias
                                // before saving, so list screens show the state that matches the
                                // new data.
                                com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);

                                boolean addSuccess = GalleryDao.getInstance(mContext).saveOrUpdateGallery((TaskDczfTb) gallery, true, error);
                                if (addSuccess) {

                                    // 更新最后修改时间
                                    boolean updateMedia = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                                    if (!updateMedia) {
                                    }
                                    refreshListDatas();
                                    ((DCZFWyxxFragment) situationFragment).initDatas((TaskDczfTb) gallery);
                                    ToastUtil.showMsgInCenterLong(mContext, "外业信息同步成功");
                                } else {

                                    ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败：" + error.toString());
                                }
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取外业信息失败：" + error.toString());
                        }
                    }
                });
            }
        });
    }

    // 录音权限检查的织入方法体：录音按钮无权限时授予权限
    static final void checkAudioRecordPermission_aroundBody0(DailyTaskPrjTbDetailMgr mgr, JoinPoint point) {
        // Sets the record button's permission flag when it is not already set.
        if (!mgr.audioRecordBt.getHasRecordPermission()) {
            mgr.audioRecordBt.setHasRecordPromission(true);
        }
    }

    /**
     * Confirmation for deleting the open house. Yes passes true to hideJflzFzFG, no passes false,
     * so both answers also close the house form.
     */
    private void deleteJflzFzDialog() {
        MessageDialog2 dialog = new MessageDialog2(mContext, null, "是否确认删除？", 2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                hideJflzFzFG(true);
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
                hideJflzFzFG(false);
            }
        });
        dialog.show();
        dialog.setSize(0.91, 0.24);
    }

    /**
     * Confirmation for deleting the open sub-plot. Yes passes true to hideLzgdFzFG, no passes
     * false, so both answers also close the sub-plot form.
     */
    private void deleteLzgdFzDialog() {
        MessageDialog2 dialog = new MessageDialog2(mContext, null, "是否确认删除？", 2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                hideLzgdFzFG(true);
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
                hideLzgdFzFG(false);
            }
        });
        dialog.show();
        dialog.setSize(0.91, 0.24);
    }

    // 生成分析类型显示用的JSON字符串
    private String getDistplayAnalyzeTypeJson(String ruleName) {
        // Builds a JSON object with one entry, keyed by the name CloudAnalyzeMode gives for mode 1
        // and holding ruleName. A JSONException leaves the object empty, so "{}" comes back.
        JSONObject m_rule = new JSONObject();
        try {
            m_rule.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), ruleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m_rule.toString();
    }

    // 获取宗地中心位置
    private PubDef.GwPoint getGalleryCenter() {
        // Finds a navigation target for gallery: the centre of its outline's bounds, or the mean
        // of its vertices when GeoBound has no centre. With no outline it takes the first photo's
        // position, from medias in preview or from the database otherwise. Zero coordinates mean
        // nothing was found, which navToGallery rejects.
        PubDef.GwPoint point = new PubDef.GwPoint();
        if (null != gallery) {
            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(gallery);
            if (null != points) {
                GeoBound geoBounds = new GeoBound(points);
                if (null != geoBounds && null != geoBounds.mGeoCenter) {
                    point = PubDef.GeoPointToGwPoint(geoBounds.mGeoCenter);
                } else {
                    double dLat = 0.0;
                    double dLon = 0.0;
                    for (int i = 0; i < points.size(); i++) {
                        GeoPoint tempPoint = points.get(i);
                        dLat += tempPoint.getLatitudeE6();
                        dLon += tempPoint.getLongitudeE6();
                    }
                    int pointCount = points.size();
                    // Mean of E6 coordinates, truncated to an int before scaling: sums of 60000011
                    // over 2 points give 30000005.5, then 30000005, then 30.000005.
                    dLat = (dLat / pointCount);
                    dLon = (dLon / pointCount);
                    point.dLat = (int) dLat / 1000000.0;
                    point.dLon = (int) dLon / 1000000.0;
                }
            } else {
                // 在线预览时，直接遍历medias查找位置信息
                if (mIsOnlinePreview) {
                    for (Media media : medias) {
                        if (media.getType() == 1) {
                            point.dLat = media.getLat();
                            point.dLon = media.getLon();
                            return point;
                        }
                    }
                } else {
                    // 读取本地数据库
                    List<Media> mediaLists = new ArrayList<>();
                    boolean ret = GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaLists, error);
                    if (!ret)
                        return point;

                    for (Media media : mediaLists) {
                        if (media.getType() == 1) {
                            point.dLat = media.getLat();
                            point.dLon = media.getLon();
                            return point;
                        }
                    }
                }
            }
        }
        return point;
    }

    /**
     * Arrow style for unselected media markers: size 18, scaled with screen density. getSelMSB
     * differs only in its bitmap.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    /**
     * Overwrites local house data with the server copy. Pending edits are saved first: the open
     * house form when it changed, otherwise the whole record through saveTemp. The fetch runs on a
     * worker thread and fills showJflzFw or gallery in place.
     */
    private void getWebJflzFw(){
        if( mProgressDialog== null){
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        //先保存当前修改
        if(view_fg_fz.getVisibility()==View.VISIBLE){
            if(jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange()){
                //记录修改了
                jflzWyxxFzFragment.save(showJflzFw);
                //判断当前地块状态
                int iCnt = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(showJflzFw.getId(), strErr);
                // Task state is recomputed from the house's media count before saving, so the
                // stored state matches its current photos.
                com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, iCnt);
                if (!GalleryDao.getInstance(mContext).saveJflzFw(showJflzFw,true, strErr)) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    return;
                }
                isLzgdFwChange = true;
            }
        }else {
            saveTemp();
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess=false;
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    isSuccess = mApp.getSurveyLogic().getWebJflzFwById(showJflzFw,strErr);
                }else{
                    if (gallery instanceof TaskJflzFw) {
                        isSuccess = mApp.getSurveyLogic().getWebJflzFwById((TaskJflzFw)gallery,strErr);
                    }
                }
                final boolean syncOk =isSuccess;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgressDialog!=null &&mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        if(syncOk){
                            ToastUtil.showMsgInCenterLong(mContext,"同步完成！");
                            // After a successful fetch the form's original copy is reset to the
                            // fetched data, so checkChange reports no change, and the house is
                            // saved again with its state recomputed.
                            if(view_fg_fz.getVisibility()==View.VISIBLE){
                                //内部更新一下原始对象
                                if(jflzWyxxFzFragment!=null){
                                    jflzWyxxFzFragment.setOrginGallery(showJflzFw);
                                }
                                //记录修改了
                                //判断当前地块状态
                                int iCnt = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(showJflzFw.getId(), strErr);
                                com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, iCnt);
                                if (!GalleryDao.getInstance(mContext).saveJflzFw(showJflzFw,true, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                                    return;
                                }
                                isLzgdFwChange = true;

                            }else {
                                //内部更新一下原始对象
                                situationFragment.setOrginGallery(gallery);
                                saveTemp();
                            }
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,"同步失败："+strErr.toString());

                        }
                    }
                });
            }
        });
    }

    /**
     * 隐藏房屋属性页，isDeleted为true时删除当前房屋
     */
    private void hideJflzFzFG(boolean isDeleted) {
        //显示外业信息，显示列表fragment,隐藏房子属性,删除当前房屋
        if (jflzWyxxFzFragment == null) {
            // Without a house form fragment there is nothing to save, and the situation tab simply
            // shows again.
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .show(situationFragment)
                    .commit();
        } else {
            // The photo view is closed first; the house the form holds is then deleted or saved.
            // Houses marked isNeedhc cannot be deleted: a toast explains and the house is saved
            // instead.
            jflzWyxxFzFragment.onBackPhotoClick();
            TaskJflzFw jflzFw = jflzWyxxFzFragment.getTaskLzgdTb();
            if (isDeleted && jflzFw.isNeedhc()) {
                isDeleted = false;
                ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
            }
            // A failed delete still removes the house from the list and redraws, after the error
            // toast.
            if (isDeleted) {
                if (!GalleryDao.getInstance(mContext).deleteTaskTbById(
                        jflzFw.getId(), "7", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                }
                jflzFwList.remove(jflzFw);
                showLayerData();
            } else {
                //判断是否修改
                if (jflzWyxxFzFragment.checkChange()
                        || isDrawZd
                        || jflzWyxxFzFragment.checkPhotoChange()) {
                    //记录修改了
                    jflzWyxxFzFragment.save(jflzFw);
                    //判断当前地块状态
                    int iCnt = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(jflzFw.getId(), strErr);
                    com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(jflzFw, taskPrj, iCnt);
                    if (!GalleryDao.getInstance(mContext).saveJflzFw(jflzFw,true, strErr)) {
                        ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    }
                    isLzgdFwChange = true;
                }
            }
            // The situation tab's house list is rebuilt so additions, deletions and number changes
            // appear.
            if (situationFragment instanceof JFLZWyxxFragment) {
                ((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();
            }
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(jflzWyxxFzFragment)
                    .show(situationFragment)
                    .commit();
        }

        // The sync button hides when the house form closes; showJflzFzFG shows it again.
        ivSync.setVisibility(View.GONE);
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        // Bottom buttons are restored only when the sheet is not in EXIT: preview shows
        // save-share, cancel mode shows cancel-share, and normal mode shows the action bar with
        // the add button rather than the draw button.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }

        // The flags now mark the situation tab, and isDrawZd is cleared so the next sub-record
        // starts clean.
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        //刷新显示Marker
        showLayerData();

    }


    /**
     * 隐藏所有零星宗地的属性
     */
    private void hideLzgdFzFG(boolean isDeleted) {
        //显示外业信息，显示列表fragment,隐藏宗地属性,删除当前宗地
        if (lzgdWyxxFzFragment == null) {
            // Without a sub-plot form fragment there is nothing to save, and the situation tab
            // simply shows again.
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .show(situationFragment)
                    .commit();
        } else {
            lzgdWyxxFzFragment.onBackPhotoClick();
            TaskLzgdTb lzgdTb = lzgdWyxxFzFragment.getTaskLzgdTb();
            if (isDeleted && lzgdTb.isNeedhc()) {
                isDeleted = false;
                ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
            }
            if (isDeleted) {
                if (!GalleryDao.getInstance(mContext).deleteTaskTbById(
                        lzgdTb.getId(), "-7", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                }
                lzgdTbList.remove(lzgdTb);
                //刷新显示Marker
                showLayerData();
            } else {
                //判断是否修改
                if (lzgdWyxxFzFragment.checkChange() || isDrawZd) {
                    //记录修改了
                    lzgdWyxxFzFragment.save(lzgdTb);
                    if (!GalleryDao.getInstance(mContext).insertLzgdTb(lzgdTb,true, strErr)) {
                        ToastUtil.showMsgInCenterLong(mContext, "保存宗地失败");
                    }
                    isLzgdFwChange = true;
                } else if (lzgdWyxxFzFragment.checkPhotoChange()) {
                    isLzgdFwChange = true;
                }
            }
            if (situationFragment instanceof LZGDWyxxFragment) {
                ((LZGDWyxxFragment) situationFragment).refreshLzgdTbList();
            }
            // The transaction hides both sub-record forms. jflzWyxxFzFragment always exists,
            // because showLayout creates an empty one for records whose bizId is not "7".
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(jflzWyxxFzFragment)
                    .hide(lzgdWyxxFzFragment)
                    .show(situationFragment)
                    .commit();
        }
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        //刷新显示Marker
        showLayerData();

    }

    /**
     * 初始化图层
     */
    private void initLayer() {
        // Replaces the screen's vector layer. Any earlier layer is removed from the map first, so
        // repeated initUI calls do not stack layers; the KD-tree source uses the base projection,
        // and the click listener returns false, leaving clicks unconsumed.
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        //创建数据源
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        //创建图层
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        //图层可见
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                return false;
            }
        });
    }


    /**
     * Inflates the detail layout when snapDetailLayout is null (destroyLayout and removeLayout
     * null it), finds every view, wires the satellite display, sizes the sheet and binds clicks.
     * bindClick and refreshWidgetLoc need the views already found, so they come last.
     */
    private void initUI() {
        if (snapDetailLayout == null) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wjbs_detail_layout, null);
        }
        backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
        view_fg_detail = snapDetailLayout.findViewById(R.id.view_fg_detail);

        //多媒体实测信息查看
        photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
        //外业实测信息查看
        wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);
        tv_wy_name = (TextView) snapDetailLayout.findViewById(R.id.tv_wy_name);
        //工程属性查看
        wjbsJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);

        //多媒体属性查看
        view_fg_fz = snapDetailLayout.findViewById(R.id.view_fg_fz);
        view_fz_back = snapDetailLayout.findViewById(R.id.view_fz_back);
        view_fz_title = snapDetailLayout.findViewById(R.id.view_fz_title);
        tv_fz_title = (TextView) snapDetailLayout.findViewById(R.id.tv_fz_title);
        view_fz_del = snapDetailLayout.findViewById(R.id.view_fz_del);
        view_fz_top = snapDetailLayout.findViewById(R.id.view_fz_top);
        tv_fz_sxxx = (TextView) snapDetailLayout.findViewById(R.id.tv_fz_sxxx);
        tv_fz_sdzp = (TextView) snapDetailLayout.findViewById(R.id.tv_fz_sdzp);
        frame = (FrameLayout) snapDetailLayout.findViewById(R.id.frame);
        // The empty listener makes the title bar take taps, so they do not reach the views
        // beneath.
        view_fz_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);


        if(mOnSatelliteListener == null){
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite,tv_satellite);
                }
            };
        }

        // The same listener instance is added on each initUI and removed in destroyLayout and
        // removeLayout.
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        GpsUtils.refreshSatellite(iv_satellite, tv_satellite);

        snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        ivSync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

        //影像实测部分
        iv_layer_style = snapDetailLayout.findViewById(R.id.iv_layer_style);

        bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

        // On a screen 2000 px tall at density 3, maxOffset is 1000 + 162 = 1162 px and exitOffset
        // below is 312 px.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

        // The sheet starts open, and refreshWidgetLoc then places the map widgets above it.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);

        view_draw_zd = snapDetailLayout.findViewById(R.id.view_draw_zd);
        view_add_zd = snapDetailLayout.findViewById(R.id.view_add_zd);
        view_audio = snapDetailLayout.findViewById(R.id.view_audio);
        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
        task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = (ImageView) snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = (TextView) snapDetailLayout.findViewById(R.id.task_detail_video_tv);

        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();

        initLayer();
    }


    /**
     * Starts an external navigation app at guidePoint: type 1 builds a baidumap URI, any other
     * type an androidamap route URI. The logic's getBaiDu or getGaoDe must succeed first; on
     * failure the message is toasted and logged and no activity starts.
     */
    private void intoGuideMap(int mapType, PubDef.GwPoint guidePoint) {

        StringBuffer buffer = new StringBuffer();
        Intent navIntent = new Intent();
        if (mapType == 1) {
            if (!mApp.getSurveyLogic().getBaiDu(guidePoint, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "百度导航失败" + buffer.toString());
                return;
            }
            navIntent.setData(Uri.parse("baidumap://map/navi?location=" + guidePoint.dLat + "," + guidePoint.dLon));

        } else {
            if (!mApp.getSurveyLogic().getGaoDe(guidePoint, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "高德导航失败" + buffer.toString());
                return;
            }
            navIntent.setData(Uri.parse("androidamap://route?sourceApplication=" +
                    "softname" + "&dlat=" + guidePoint.dLat + "&dlon=" + guidePoint.dLon + "&dname=" + "目的地" +
                    "&dev=" + 0 + "&m=" + 0 + "&t=" + 2 + "&showType=" + 1));

        }
        mContext.startActivity(navIntent);

    }


    //设置scrolllayout滑动到某个状态
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        // Re-applies a status after the offsets change so the sheet snaps to the new sizes;
        // statuses other than these three are ignored.
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }

    /**
     * Refreshes the location overlay's state and recentres on the user when needed; bZoomTo only
     * decides whether warnings are toasted. Returns false only when no location is known (warning
     * type 3); type 1 warns and still goes on.
     */
    private boolean locate(boolean bZoomTo) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay,
                Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(),
                60000L,
                mApp.getGaodedLocationTime(),
                200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (bZoomTo) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        if (locWarnType.get() == 1) {
            if (bZoomTo) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        MapPos center = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint nowCenter = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(center));
        // 地图中心偏离上次定位点时重新定位到当前位置
        if (lastLoca != null) {
            // Recentres when the map centre has moved more than 10 E6 units (0.00001 degrees) on
            // either axis since lastLoca: a centre at latitude 30000000 with lastLoca at 30000011
            // moves back to the user at zoom 16.
            if (Math.abs(lastLoca.getLongitudeE6() - nowCenter.getLongitudeE6()) > 10 ||
                    Math.abs(lastLoca.getLatitudeE6() - nowCenter.getLatitudeE6()) > 10) {
                zoomToCenter(myLocationOverlay.getGeoPoint(), 16f);
                center = ((MainActivity) mContext).getMapView().getFocusPos();
                lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(center));
            }
        } else {
            // With no lastLoca it always recentres on the user, and lastLoca keeps the centre from
            // before the move.
            zoomToCenter(myLocationOverlay.getGeoPoint(), 16f);
            lastLoca = nowCenter;
        }
        return true;
    }

    /**
     * Pans without zooming, so geoPoint lands midway between the screen top and the open sheet's
     * edge. The point is first converted to GCJ-02 when the app's map uses it.
     */
    private void moveToCenter(GeoPoint geoPoint){
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }
        ScreenPos p1ScreenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos p2ScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos p1 = ((MainActivity) mContext).getMapView().screenToMap(p1ScreenPos);
        MapPos p2 = ((MainActivity) mContext).getMapView().screenToMap(p2ScreenPos);
        GeoPoint maxPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(p1));
        GeoPoint minPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(p2));

        ScreenPos screenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos uiScreenPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
        GeoPoint uiSize = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(uiScreenPos));

        int x = geoPoint.getLongitudeE6();
        // The latitude shift is half the screen's latitude span minus half the span from the top
        // down to the sheet edge. With top 30010000, bottom 29990000 and edge 30000000 (E6), y =
        // lat - 10000 + 5000 = lat - 5000, so the focus moves south and the point shows higher.
        int y = (int) (geoPoint.getLatitudeE6() * 1.0f / 1.0f + (minPoint.getLatitudeE6() - maxPoint.getLatitudeE6()) * 1.0f / 2.0f - (uiSize.getLatitudeE6() - maxPoint.getLatitudeE6()) * 1.0f / 2.0f);

        GeoPoint geoPoint1 = new GeoPoint(y, x);

        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint1)), 0.5f);
    }


    /**
     * Needs an online login and a network. The target from getGalleryCenter is refused when either
     * coordinate is exactly 0; with both navigation apps installed the user picks one, otherwise
     * the one installed is used.
     */
    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        PubDef.GwPoint guidePoint = getGalleryCenter();
        if (guidePoint.dLat == 0 || guidePoint.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog(guidePoint);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, guidePoint);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, guidePoint);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
        }

    }

    /**
     * Builds a child CloudService of detailInfo (parentId is its id) with the same outline, area
     * and region, asks the logic for four analysis year lists, composes the analyze-type strings,
     * submits the query, and always posts the result to mHandler as message 2; m_bResult tells the
     * handler whether every step succeeded.
     */
    private void newAddAdvCloudInfo(CloudService detailInfo) {
        final CloudService info = new CloudService();

        if (PhoneUtil.isPad(mContext)) {  // 平板上的图片大小修改一下
            // On tablets the picture is 530 by 426, the size sendNewCloudQuery also uses.
            info.picWidth = 480 + 50;
            info.picHeight = 360 + 66;
        }

        info.isCoorTrans = 1;
        info.id = UUID.randomUUID().toString();
        info.missionId = detailInfo.missionId;
        info.parentId = detailInfo.id;
        info.type = detailInfo.type;
        info.mj = detailInfo.mj;
        info.radius = detailInfo.radius;
        info.shape = detailInfo.shape;
        info.wkt = detailInfo.wkt;
        info.centerLat = detailInfo.centerLat;
        info.centerLon = detailInfo.centerLon;
        info.regionCode = detailInfo.regionCode;
        info.regionName = detailInfo.regionName;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // 进行比对分析了
                List<AnalyzeTypeTemporal> importMatterList = new ArrayList<>();
                List<AnalyzeTypeTemporal> earthRankList = new ArrayList<>();
                List<AnalyzeTypeTemporal> bpFarmlandList = new ArrayList<>();
                List<AnalyzeTypeTemporal> envList = new ArrayList<>();
                // Each temporal lookup runs only when the one before succeeded, so the first
                // failure skips the rest and leaves its message in error.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",importMatterList,error);
                if(m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",earthRankList,error);
                }                     //地类分析
                if(m_bResult){
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", bpFarmlandList,error);
                }   //基本农田分析
                if(m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", envList,error);
                }

                if(m_bResult) {
                    StringBuilder gdStr = new StringBuilder();
                    StringBuilder legalStr = new StringBuilder();
                    StringBuilder bpStr = new StringBuilder();
                    gdStr.append("审批备案分析")
                            .append("、")
                            .append("耕地等别分析")
                            .append("、")
                            .append("自然保护区分析")
                            .append("、")
                            .append("遥感影像分析");

                    // mNeedQueryTime is a running estimate: four units of getQueryTime(2), then
                    // one getQueryTime(3) per entry in the first two lists, then one
                    // getQueryTime(4). Lists of 3 and 2 entries add 5 times getQueryTime(3).
                    mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                    String analyzeTypeTemporalStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析",importMatterList);
                    String analyzeTypeTemporalStrWith = CloudUtil.getAnalyzeTypeTemporalStr("地类分析",earthRankList);
                    String analyzeTypeTemporalStrWithEnv = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析",bpFarmlandList);
                    String analyzeTypeTemporalStrWithBpferm = CloudUtil.getAnalyzeTypeTemporalStr("规划分析",envList);


                    if(!TextUtils.isEmpty(analyzeTypeTemporalStrWith)) {
                        legalStr.append(analyzeTypeTemporalStrWith)
                                .append("、");
                    }
                    if(!TextUtils.isEmpty(analyzeTypeTemporalStr)) {
                        legalStr.append(analyzeTypeTemporalStr)   //遥感影像分析
                                .append("、");
                    }
                    if(!TextUtils.isEmpty(analyzeTypeTemporalStrWithEnv)) {
                        legalStr.append(analyzeTypeTemporalStrWithEnv)      //基本农田分析
                                .append("、");
                    }
                    if(!TextUtils.isEmpty(analyzeTypeTemporalStrWithBpferm)) {
                        legalStr.append(analyzeTypeTemporalStrWithBpferm)   //规划分析
                                .append("、");
                    }
                    // Every part ends with the separator, so the final one is dropped: "a、b、"
                    // becomes "a、b".
                    if(legalStr.length() > 0) {
                        legalStr.deleteCharAt(legalStr.length() - 1);
                    }

                    mNeedQueryTime += (importMatterList.size() + earthRankList.size()) * CloudUtil.getQueryTime(3);
                    bpStr.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));
                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    info.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,null, gdStr.toString(), legalStr.toString(), bpStr.toString());
                    StringBuilder smail = new StringBuilder();
                    info.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, gdStr.toString(), legalStr.toString(), bpStr.toString(), smail);
                    info.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    info.mod = CloudMod.Gallery.getValue();

                    String newContent = CloudUtil.changeNotArrayDateToJson(info);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id,info.bh,newContent,info.centerLon,info.centerLat,
                            info.parentId,CloudMod.valueOf(info.mod),true,new StringBuffer(),new StringBuffer(),error);
                }
                Message msg = new Message();
                msg.what = 2;
                msg.obj = info;
                // The message goes out even on failure; the handler then toasts the error instead
                // of storing the query.
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sets the boundary button's selected state and label. It is selected for type 908 records,
     * and the label depends on whether any shape exists and on bizid "2" or the "-7" and "7" pair.
     */
    private void refreshDikuaiView() {
        if(gallery.getGalleryType() == 908){
            dikuaiImg.setSelected(true);
        } else{
            dikuaiImg.setSelected(false);
        }
        if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
            if(gallery.getBizid().equals("2")) {
                tvDikuai.setText("勾绘违建别墅边界");
            } else{
                if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                    tvDikuai.setText("确定/调整房屋范围");
                } else {
                    tvDikuai.setText("确定（调整）地块边界");
                }
            }
        } else {
            if(gallery.getBizid().equals("2")){
                tvDikuai.setText("调整违建别墅边界");
            } else {
                if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                    tvDikuai.setText("确定/调整房屋范围");
                } else {
                    tvDikuai.setText("确定（调整）地块边界");
                }
            }
        }
    }

    /**
     * 刷新栈中已打开的列表界面
     */
    private void refreshListDatas() {
        // Refreshes only list screens still on the UI stack, so closed screens are left alone.
        if(mUiMgr.getDailyTaskTbMap().isLayoutInStack()) {
            mUiMgr.getDailyTaskTbMap().refreshDatas();
        }
        if(mUiMgr.getDailyTaskTbList().isLayoutInStack()) {
            mUiMgr.getDailyTaskTbList().refreshDatas();
        }
        if(mUiMgr.getDailyTaskPrjList().isLayoutInStack()) {
            mUiMgr.getDailyTaskPrjList().refreshData();
        }
        if(mUiMgr.getDailyTaskList().isLayoutInStack()) {
            mUiMgr.getDailyTaskList().refreshData();
        }
    }

    /**
     * Places the map widget group above the sheet: OPENED gives half the real height plus 4dp,
     * EXIT gives exitOffset, and CLOSED keeps the last margin.
     */
    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                lp.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
                break;
            case EXIT:
                lp.bottomMargin = exitOffset;
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(lp);
    }

    /**
     * Accepts a shared record into local storage. It accepts on the server (workgroup or direct,
     * by chat type), deletes earlier copies with the same fromId, downloads any online media, then
     * on the UI thread saves project, record and media and marks the chat message saved.
     */
    private void saveShareTask(final String fromId, final String shareId) {
        if(TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                TaskDczfPrj prj = new TaskDczfPrj();
                TaskDczfTb tb = new TaskDczfTb();
                // 请求接受项目
                boolean ok;
                // Chat type 2 selects the workgroup accept call; any other value, including a
                // failed lookup, selects the direct one.
                int type = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                if(type == 2) { // 工作群组
                    ok = mApp.getSurveyLogic().acceptShareTaskInWorkgroup(shareId, prj, tb, error);
                } else {
                    ok = mApp.getSurveyLogic().acceptShareTask(shareId, prj, tb, error);
                }
                if(!ok) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }

                // 删除之前保存的同来源项目
                if(!GalleryDao.getInstance(mContext).deletePrjByFromId(fromId, "6", strErr)) {
                    // A failed delete of earlier copies with this fromId under bizId "6" only
                    // toasts; the new copy is still saved below.
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                }

                // 无需下载影像时直接保存
                if (CollectionUtil.isEmpty(tb.getOnlineMediaList())) {
                    // With no online media the save runs on the UI thread straight away; otherwise
                    // the files download on this worker thread first.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // 保存项目
                            if (!GalleryDao.getInstance(mContext).insertDczfPrj(prj, false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            } else {
                                // 保存图斑
                                if (!GalleryDao.getInstance(mContext).saveDczfTb(tb, false, strErr)) {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                } else {
                                    // 更新最后修改时间
                                    if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(), tb.getId(), tb.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, prj.getId());
                                }
                            }
                        }
                    });
                }else {
                    //下载影像
                    for (Media media : tb.getOnlineMediaList()) {
                        if (media != null) {
                            if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                                // The file name is the URL text after the last slash, so
                                // ".../a/b/img.jpg" gives "img.jpg", saved in a folder named after
                                // the record id under the gallery directory. A failed download
                                // leaves localPath unset and the loop goes on.
                                String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                                String path = SurveyApp.GALLERY_DIR_PATH + File.separator + tb.getId();
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, path, error)) {
                                    String localPath = path + File.separator + fileName;
                                    media.setLocalPath(localPath);
                                }
                            }
                        }
                    }
                    // 保存项目、图斑及媒体数据
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();

                            // 保存项目
                            if (!GalleryDao.getInstance(mContext).insertDczfPrj(prj, false, strErr)) {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            } else {
                                // 保存图斑
                                if (!GalleryDao.getInstance(mContext).saveDczfTb(tb, false, strErr)) {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                } else {
                                    // 保存获取到的媒体数据及影像
                                    boolean allMediaSaved = true;
                                    // Every media save is tried. Any failure turns the toast into
                                    // a partial-save message, yet the chat message is still marked
                                    // saved.
                                    if (CollectionUtil.isNotEmpty(tb.getOnlineMediaList())) {
                                        for (Media media : tb.getOnlineMediaList()) {
                                            if (!GalleryDao.getInstance(mContext).saveMedia(media, tb, false, error)) {
                                                allMediaSaved = false;
                                            }
                                        }
                                    }
                                    if (!allMediaSaved) {
                                        ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
                                    } else {
                                        ToastUtil.showMsg(mContext, "保存成功");
                                    }
                                    afterSaveGallery(mChatMsgId, prj.getId());
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * 保存当前页面改动的内容
     */
    private void saveTemp() {

        // Saves the project and the record with the DAO methods matching their runtime types, then
        // resets the fragments' change tracking so checkChange starts from what was saved.
        if (taskPrj instanceof TaskXcJgPrj) {
            // && binds tighter than ||. For bizId "3" only saveRcxcPrj runs; for "4" the first
            // term is false after its equals test and insertXmjgPrj runs. The toast shows when the
            // matching call fails.
            if (taskPrj.getBizId().equals("3")
                    && !GalleryDao.getInstance(mContext).saveRcxcPrj((TaskXcJgPrj) taskPrj, error) || taskPrj.getBizId().equals("4")
                    && !GalleryDao.getInstance(mContext).insertXmjgPrj((TaskXcJgPrj) taskPrj, error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskWjbsPrj) {
            if (!GalleryDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskXfjbPrj) {
            if (!GalleryDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if(taskPrj instanceof TaskDczfPrj) {
            taskPrj.setMyTask(true);
            if (!GalleryDao.getInstance(mContext).insertDczfPrj((TaskDczfPrj) taskPrj, true,error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if(taskPrj instanceof TaskLzgdPrj) {
            if (!GalleryDao.getInstance(mContext).insertLzgdPrj((TaskLzgdPrj) taskPrj, true,error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if(taskPrj instanceof TaskJflzPrj) {
            if (!GalleryDao.getInstance(mContext).insertJflzPrj((TaskJflzPrj) taskPrj, true,error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        jbxxFragment.setOriginPrj(taskPrj);

        // The situation fragment writes its fields into gallery before gallery is saved.
        situationFragment.save(gallery);
        boolean isfailed = false;
        if (gallery instanceof TaskXcJgTb) {
            if (taskPrj.getBizId().equals("3")) {
                isfailed = !GalleryDao.getInstance(mContext).insertRcxcTb((TaskXcJgTb) gallery, error);
            } else if (taskPrj.getBizId().equals("4")) {
                isfailed = !GalleryDao.getInstance(mContext).insertXmjgTb((TaskXcJgTb) gallery, error);
            }
        } else if (gallery instanceof TaskWjbsTb) {
            isfailed = !GalleryDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
        } else if (gallery instanceof TaskXfjbTb) {
            isfailed = !GalleryDao.getInstance(mContext).insertXfjbTb((TaskXfjbTb) gallery, error);
        } else if (gallery instanceof TaskDczfTb) {
            isfailed = !GalleryDao.getInstance(mContext).saveDczfTb((TaskDczfTb) gallery,true, error);
        } else if (gallery instanceof TaskLzgdTb) {
            isfailed = !GalleryDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery,true, error);
        } else if (gallery instanceof TaskJflzFw) {
            isfailed = !GalleryDao.getInstance(mContext).saveJflzFw((TaskJflzFw) gallery,true, error);
        } else {
            isfailed = !GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
        }

        // On success the last-modify time becomes now, and a record in task state 2 is moved on
        // and shown as state 3.
        if (isfailed) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        } else {
            //更新最后编辑时间
            if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                Log.e("haha", "backBtnClick: " + error);
            }

            //更新任务状态
            if(gallery.getTaskState() == 2){
                if (!GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(),gallery.getBizid(), error)) {
                    Log.e("haha", "修改图斑调查状态失败: " + error);
                } else{
                    gallery.setTaskState(3);
                    refreshListDatas();
                }
            }
        }

        situationFragment.setOrginGallery(gallery);

        photoFragment.resetChange();
    }

    /**
     * 发送云查询
     *
     * @param gallery 图斑
     */
    private void sendCloudQuery(final Gallery gallery) {
        // Sends one cloud query for the record's outline (shape1 when present, else shape), stores
        // it locally, then chains newAddAdvCloudInfo for the advanced child query. Needs an online
        // login and a network; a WKT parse error stops with a toast.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();

        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry = null;
        byte[] shapeBytes = null;
        try {
            geometry = wktReader.read(shape);
            shapeBytes = wkbWriter.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        final CloudService cloudService = new CloudService();
        cloudService.missionId = gallery.getId();
        cloudService.id = UUID.randomUUID().toString();

        // The centre is the mean of the E6 vertices with integer division before scaling:
        // latitudes summing to 60000011 over 2 points give 30000005, then 30.000005.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        if (geoPoints != null && geoPoints.size() != 0) {
            long centerLat = 0;
            long centerLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                centerLat += geoPoint.mLat;
                centerLon += geoPoint.mLon;
            }

            cloudService.centerLat = centerLat / geoPoints.size() / 1000000.0;
            cloudService.centerLon = centerLon / geoPoints.size() / 1000000.0;
        }

        String analyzeTypes = mApp.getAnalyzeTypes();

        // The analysis list falls back to a fixed set, which is stored in the app for later
        // requests.
        if (TextUtils.isEmpty(analyzeTypes)) {
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";

            mApp.setAnalyzeTypes(analyzeTypes);
        }

        cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypes);
        cloudService.analyzeType_exchange = analyzeTypes;
        final long currentTimeMillis = System.currentTimeMillis();
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(currentTimeMillis));
        cloudService.wkt = geometry.toText();
        cloudService.shape = shapeBytes;
        cloudService.type = 2;

        // Area is square metres divided by 666.66, rounded half up to two places: 1000 m² gives
        // 1.500015 and then 1.50.
        cloudService.mj = (new BigDecimal((MapUtil.getArea(shape) / 666.66)).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();    //亩

        ArrayList<GeoPoint> geoPoints1 = MapUtil.getGeoPointList(gallery);

        GeoBound bound = new GeoBound(geoPoints1);

        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));


        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        cloudService.mod = CloudMod.Gallery.getValue();
        // The service is turned into JSON here on the calling thread, with the values set above,
        // before the request runs.
        final String cloudJson = CloudUtil.changeNotArrayDateToJson(cloudService);
        Observable.create(new ObservableOnSubscribe<CloudService>() {
                @Override
                public void subscribe(ObservableEmitter<CloudService> emitter) {
                    if (mApp.getSurveyLogic().addNewCloudQuery(
                            cloudService.id, cloudService.bh,
                            cloudJson, cloudService.centerLon,
                            cloudService.centerLat,
                            cloudService.id,
                            CloudMod.valueOf(cloudService.mod),
                            false,
                            new StringBuffer(),
                            new StringBuffer(),
                            error)) {
                        emitter.onNext(cloudService);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable(error.toString()));
                    }
                }
            })
            .compose(RxJavaUtil.transformerToMain())
            .subscribe(new Consumer<CloudService>() {
                @Override
                public void accept(CloudService cloudService) {
                    mProgressDialog.dismiss();
                    // The success dialog cannot be dismissed by the user and closes on the main
                    // thread after 3 seconds.
                    final SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    Observable.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                successDialog.dismiss();
                            }
                        });
                    // On success the query is stored with state 0, its id goes onto the gallery,
                    // the gallery is saved by type, the cloud icon switches to in-progress, task
                    // state 2 moves on, and the last-modify time becomes the request time.
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                        ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + error);
                    }

                    gallery.setCloudId(cloudService.id);
                    boolean isfailied = false;
                    if (gallery instanceof TaskXcJgTb) {
                        if (taskPrj.getBizId().equals("3")) {
                            isfailied = !GalleryDao.getInstance(mContext).insertRcxcTb((TaskXcJgTb) gallery, error);
                        } else if (taskPrj.getBizId().equals("4")) {
                            isfailied = !GalleryDao.getInstance(mContext).insertXmjgTb((TaskXcJgTb) gallery, error);
                        } else {
                            isfailied = true;
                        }
                    }
                    else if (gallery instanceof TaskWjbsTb) {
                        isfailied = !GalleryDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                    }else if(gallery instanceof TaskXfjbTb){
                        isfailied = !GalleryDao.getInstance(mContext).insertXfjbTb((TaskXfjbTb) gallery, error);
                    }else {
                        isfailied = !GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
                    }

                    if (isfailied) {
                        Log.e("haha", "accept: " + error);
                    }

                    if (snapDetailIvCloud != null) {
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                    }

                    //更新任务状态
                    if(gallery.getTaskState() == 2){
                        if (!GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(),gallery.getBizid(), error)) {
                            Log.e("haha", "修改图斑调查状态失败: " + error);
                        } else{
                            if("6".equals(gallery.getBizid())){
                                gallery.setTaskState(4);
                                gallery.setTjState(0);
                            }else{
                                gallery.setTaskState(3);
                            }
                            refreshListDatas();
                        }
                    }

                    //更新最后编辑时间
                    gallery.setLastModifyTime(String.valueOf(currentTimeMillis));
                    if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                        Log.e("haha", "accept: " + error);
                    }

                    // The advanced follow-up starts only after the basic query was sent and its
                    // results handled here.
                    newAddAdvCloudInfo(cloudService);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
                }
            });
    }

    /**
     * 发送新增云查询
     */
    private void sendNewCloudQuery(final Gallery gallery) {
        // Sends one cloud query per configured cloud node for the record's outline, all sharing
        // one new requestId, then stores them and records the requestId on the gallery; the icon
        // and the cloud click later find the results by that id.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
            if (CollectionUtil.isEmpty(cloudServices)) {
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            } else {
                String wkt = "";
                if (TextUtils.isEmpty(gallery.getShape1()))
                    wkt = gallery.getShape();
                else
                    wkt = gallery.getShape1();

                WKTReader reader = new WKTReader();
                WKBWriter writer = new WKBWriter();
                Geometry geometry;
                double centerLat = 0;
                double centerLon = 0;
                byte[] shape;
                try {
                    geometry = reader.read(wkt);
                    shape = writer.write(geometry);
                } catch (com.vividsolutions.jts.io.ParseException e) {
                    e.printStackTrace();
                    ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
                    return;
                }

                if (geometry == null) {
                    ToastUtil.showMsg(mContext, "获取多边形失败");
                    return;
                } else {
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
                    if (points != null && points.size() != 0) {
                        long lat = 0, lon = 0;
                        for (GeoPoint point : points) {
                            lat += point.mLat;
                            lon += point.mLon;
                        }
                        centerLat = lat / points.size() / 1e6;
                        centerLon = lon / points.size() / 1e6;
                    }
                }

                // Area is square metres divided by 666.66, two places half up, and is shared by
                // every service.
                BigDecimal mj = new BigDecimal(MapUtil.getArea(wkt) / 666.66);
                mj = mj.setScale(2, BigDecimal.ROUND_HALF_UP);
                //前台生成一个请求ID
                String requestId = UUID.randomUUID().toString();
                // Every service gets the same request time as well as the same requestId.
                String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                for (CloudService cloud : cloudServices) {
                    cloud.id = UUID.randomUUID().toString();
                    cloud.requestId = requestId;
                    cloud.bh = "";
                    if (PhoneUtil.isPad(mContext)) {
                        cloud.picWidth = 530;
                        cloud.picHeight = 426;
                    }
                    cloud.type = 2;
                    cloud.isCoorTrans = 0;//不进行坐标转换

                    cloud.wkt = geometry.toText();
                    cloud.shape = shape;
                    cloud.mj = mj.doubleValue();
                    //转换成圆形的半径
                    Float r = (float) Math.sqrt((Float.parseFloat(mj + "") / Math.PI));
                    // Radius of a circle with that area: mj 1.50 gives sqrt(1.50 / π), about
                    // 0.691.
                    cloud.radius = r;
                    cloud.centerLat = 1.0 * centerLat;
                    cloud.centerLon = 1.0 * centerLon;
                    cloud.requestTime = requestTime;
                    cloud.mod = CloudMod.Gallery.getValue();
                    cloud.typeMark = 0;
                }

                if (mProgressDialog == null)
                    mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();

                Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<CloudService>> emmiter) {

                        boolean result = true;
                        // Services are sent one at a time; the first failure emits an error and
                        // stops the rest, so earlier ones may already be registered on the server.
                        for (CloudService cloud : cloudServices) {
                            String strJson = CloudUtil.changeNotArrayDateToJson(cloud);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,
                                    cloud.tag, cloud.typeMark, cloud.bh, strJson,  cloud.centerLon,cloud.centerLat,
                                    CloudMod.valueOf(cloud.mod),strCloudAreaCode,strLocationName,returnId,strErr);

                            if (!m_bResult) {
                                result = false;
                                emmiter.onError(new Throwable("新增云查询请求失败：" + strErr));
                                break;
                            }else {
                                // Region code and location name come back through the shared out
                                // buffers. A local row under the pre-send id is removed before the
                                // id is replaced with the one the server returned.
                                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                boolean getCountyResult = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),countyInfo,strErr);
                                if(getCountyResult)
                                    cloud.regionName = countyInfo.name;
                                cloud.regionCode = strCloudAreaCode.toString();
                                cloud.locationName =  strLocationName.toString();

                                boolean existCloudId = CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id,strErr);
                                if(existCloudId){
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id,strErr);
                                }

                                cloud.id = returnId.toString();
                            }
                        }

                        if (result) {
                            emmiter.onNext(cloudServices);
                            emmiter.onComplete();
                        }
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<List<CloudService>>() {
                            @Override
                            public void accept(List<CloudService> cloudServices) {

                                for (CloudService cloudService : cloudServices){

                                    cloudService.state = 0;

                                    boolean result = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,strErr);
                                    if(result)
                                        continue;
                                    else
                                        continue;
                                }

                                mProgressDialog.dismiss();
                                final SuccessDialog dialog = new SuccessDialog(mContext);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long tick) {
                                        dialog.dismiss();
                                    }
                                });

                                // The first non-empty requestId is stored on the gallery; all
                                // services carry the requestId generated above.
                                for (CloudService cloudService : cloudServices) {
                                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                                        gallery.setRequestId(cloudService.requestId);
                                        break;
                                    }
                                }

                                boolean flgResult = false;

                                if (gallery instanceof TaskXcJgTb){
                                    if(taskPrj.getBizId().equals("3"))
                                        flgResult = GalleryDao.getInstance(mContext).insertRcxcTb((TaskXcJgTb)gallery, error);
                                    else if(taskPrj.getBizId().equals("4"))
                                        flgResult = GalleryDao.getInstance(mContext).insertXmjgTb((TaskXcJgTb)gallery, error);
                                    else
                                        flgResult =  true;
                                }
                                else if (gallery instanceof TaskWjbsTb)
                                    flgResult = GalleryDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb)gallery,error);
                                else if (gallery instanceof TaskXfjbTb)
                                    flgResult = GalleryDao.getInstance(mContext).insertXfjbTb((TaskXfjbTb)gallery,error);
                                else if (gallery instanceof TaskDczfTb)
                                    flgResult = GalleryDao.getInstance(mContext).saveDczfTb((TaskDczfTb) gallery, true,error);
                                else if (gallery instanceof TaskLzgdTb)
                                    flgResult = GalleryDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb)gallery,true,error);
                                else if (gallery instanceof TaskJflzFw)
                                    flgResult = GalleryDao.getInstance(mContext).saveJflzFw((TaskJflzFw) gallery, true,error);
                                else
                                    flgResult = GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery,error);

                                if (!flgResult)
                                    Log.e("haha", "accept: " + error);

                                if(snapDetailIvCloud!=null)
                                {
                                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                                }
                                //更新数据库的isapply标记，成功后刷新列表
                                boolean flag = GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error);
                                // isApply is cleared after sending; a successful update refreshes
                                // open list screens.
                                if (!flag)
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                else {
                                    refreshListDatas();
                                }

                                //发生添加云查询之后，执行图表最后修改时间刷新操作
                                gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                    Log.e("haha", "accept: " + error);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mProgressDialog.dismiss();

                                // A failure message containing the text tested here gets a larger
                                // centred hint; any other shows the raw message.
                                if (!throwable.getMessage().contains("云查询权限范围")) {
                                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                                } else
                                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                            }
                        });
            }
        }
    }


    /**
     * Registers a video request for the record. The server call and local insert run on a worker
     * thread, and the result switches the video button to its waiting state on the UI thread.
     */
    private void sendVideo() {

        if (!mApp.isOnlineLogin())
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        else if (!ConnectUtil.isNetworkConnected(mContext))
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }

            mProgressDialog.setTitle("请求中...");
            mProgressDialog.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    VideoRequest videoRequest = new VideoRequest();
                    //设置galleryId
                    videoRequest.galleryId = gallery.getId();
                    //设置bizId
                    videoRequest.bizId = taskPrj.getBizId();
                    //设置名称和项目id
                    if(taskPrj instanceof TaskDczfPrj){
                        // Name sent with the request: the address for TaskDczfPrj, the project
                        // name for TaskXcJgPrj, the record number otherwise.
                        TaskDczfPrj taskPrj = (TaskDczfPrj)DailyTaskPrjTbDetailMgr.this.taskPrj;
                        videoRequest.name = taskPrj.getAddress();
                        videoRequest.prjId = taskPrj.getId();
                    }else if( taskPrj instanceof TaskXcJgPrj){
                        videoRequest.name = taskPrj.getPrjName();
                        videoRequest.prjId = taskPrj.getId();
                    }else {
                        videoRequest.name = gallery.getTbbh();
                        videoRequest.prjId = taskPrj.getId();
                    }

                    //设置项目行政区代码
                    videoRequest.xzqdm = GalleryDao.getInstance(mContext).getBizXzqdm(taskPrj.getBizId(),strErr);
                    //设置requestTime
                    videoRequest.requestTime = String.valueOf(System.currentTimeMillis());
                    //设置视频请求类型
                    videoRequest.requestType = 1;
                    //发送视频请求
                    StringBuffer returnId = new StringBuffer();
                    // The server's returned id is kept as requestBody and the request stored
                    // locally; resetVideoIcon and the video click check read that local row.
                    m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoRequest, returnId, strErr);
                    if(m_bVideoResult)
                    {
                        videoRequest.requestBody = returnId.toString();
                        m_bVideoResult = VideoDatabase.getInstance(mContext).insertVideoRequest(videoRequest,strErr);
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mProgressDialog.dismiss();

                            if(m_bVideoResult){
                                ToastUtil.showMsg(mContext,"1分钟内将收到视频请求回复！");
                                task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                                task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                                task_detail_video_tv.setText("等待呼叫");
                            }else {
                                ToastUtil.showMsg(mContext,"请求失败！"+strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the system share chooser with the link as plain text.
     */
    private void shareLink(String link) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntent);
    }

    /**
     * For bizId "-7" with the sub-plot form open, zooms to the selected sub-plot and draws it in
     * red.
     */
    private void showChosenFzTbShapeLayer() {
        if ("-7".equals(taskPrj.getBizId())) {
            if (view_fg_fz.getVisibility() == View.VISIBLE && showLzgdTb != null) {
                WKTReader wktReader = new WKTReader();
                String wkt = null;
                // 图形本身已是GCJ-02坐标时无需再转换
                boolean is_gcj_data = false;
                // On a GCJ-02 map shapeG is drawn as it is, while shape1 or shape are converted
                // while drawing; on a WGS84 map shapeG is ignored.
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(showLzgdTb.getShapeG())) {
                        wkt = showLzgdTb.getShapeG();
                        is_gcj_data = true;
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        wkt = showLzgdTb.getShape1();
                        is_gcj_data = false;
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        wkt = showLzgdTb.getShape();
                        is_gcj_data = false;
                    }
                } else {
                    if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        wkt = showLzgdTb.getShape1();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        wkt = showLzgdTb.getShape();
                    }
                }
                if (!TextUtils.isEmpty(wkt)) {
                    zoomToBound(MapUtil.getGeoPointList(wkt));
                    Geometry geometry;
                    try {
                        geometry = wktReader.read(wkt);
                    } catch (Exception e) {
                        return;
                    }
                    List<Polygon> polyList;
                    if (mApp.is_gcj02 && !is_gcj_data) {
                        polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, Color.rgb(255, 0, 0));
                    } else {
                        polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, Color.rgb(255, 0, 0));
                    }
                    if (polyList != null && polyList.size() > 0) {
                        for (Polygon mPolygon : polyList) {
                            m_vdsPolygon.add(mPolygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws every sub-plot in lzgdTbList in light grey; the one open in the form is drawn red and
     * zoomed to. A WKT that fails to parse stops the loop, so sub-plots after it are not drawn.
     */
    private void showGalleryNotMainShapeLayer() {
        boolean is_gcj_data = false;
        String wkt = null;
        for (TaskLzgdTb item : lzgdTbList) {
            is_gcj_data = false;
            wkt = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(item.getShapeG())) {
                    wkt = item.getShapeG();
                    is_gcj_data = true;
                } else if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                    is_gcj_data = false;
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                    is_gcj_data = false;
                }
            } else {
                if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                }
            }
            if (!TextUtils.isEmpty(wkt)) {
                WKTReader wktReader = new WKTReader();
                Geometry geometry;
                try {
                    geometry = wktReader.read(wkt);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                int color = Color.rgb(228, 228, 228);
                if ("-7".equals(taskPrj.getBizId())) {
                    if (view_fg_fz.getVisibility() == View.VISIBLE && showLzgdTb != null && showLzgdTb.getId().equals(item.getId())) {
                        color = Color.rgb(255, 0, 0);
                        zoomToBound(MapUtil.getGeoPointList(item.getShape()));
                    }
                }
                List<Polygon> polyList;
                if (mApp.is_gcj02 && !is_gcj_data) {
                    polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                } else {
                    polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                }
                if (polyList != null && polyList.size() > 0) {
                    for (Polygon aPolyList : polyList) {
                        m_vdsPolygon.add(aPolyList);
                    }
                }
            }
        }
    }

    /**
     * 显示图库多边形
     */
    private void showGalleryShapeLayer() {
        // Draws the record's own outline in yellow, or in red for a TaskLzgdPrj of type "FW" whose
        // getSffz() is not 1.
        boolean is_gcj_data = false;
        String wkt = null;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                wkt = gallery.getShapeG();
                is_gcj_data = true;
            } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                wkt = gallery.getShape1();
                is_gcj_data = false;
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                wkt = gallery.getShape();
                is_gcj_data = false;
            }
        } else {
            if (!TextUtils.isEmpty(gallery.getShape1())) {
                wkt = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                wkt = gallery.getShape();
            }
        }
        if (!TextUtils.isEmpty(wkt)) {
            WKTReader wktReader = new WKTReader();
            Geometry geometry;
            try {
                geometry = wktReader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            int color = Color.rgb(255, 255, 0);
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType())) {
                if (((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                    color = Color.rgb(255, 0, 0);
                }
            }
            List<Polygon> polyList;
            if (mApp.is_gcj02 && !is_gcj_data) {
                polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            } else {
                polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            }
            if (polyList != null && polyList.size() > 0) {
                for (Polygon aPolyList : polyList) {
                    m_vdsPolygon.add(aPolyList);
                }
            }
        }
    }

    /**
     * 以WKB方式解析并显示图库多边形
     */
    private void showGalleryShapeLayerBenfen() {
        // Draws the record's outline through WKB: shape1 in green, else shape in red, without
        // GCJ-02 conversion.
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            byte[] bts = GeometryUtil.getWkbFromWkt(gallery.getShape1());
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(bts);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            //多边形颜色 , 绿色
            int color = Color.rgb(124, 252, 0);
            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon aPolyList : polyList) {
                    m_vdsPolygon.add(aPolyList);
                }

            }
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            byte[] bts = GeometryUtil.getWkbFromWkt(gallery.getShape());
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(bts);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }


            //多边形颜色 , 红色
            int color = Color.rgb(0xFF, 0, 0);
            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon aPolyList : polyList) {
                    m_vdsPolygon.add(aPolyList);
                }

            }
        }
    }

    /**
     * The dialog's choice goes to intoGuideMap as the map type. The window is widened to 85% of
     * the display width after show, once the window exists.
     */
    private void showGuideDialog(PubDef.GwPoint point) {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int type) {
                DailyTaskPrjTbDetailMgr.this.intoGuideMap(type, point);
            }
        });
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Opens the form for one house: creates the form fragment on first use or points it at item,
     * switches the visible fragment, fills the title and delete button, sets the bottom buttons,
     * and redraws so the house shows red.
     */
    private void showJflzFzFG(TaskJflzFw item) {
        this.showJflzFw = item;
        if (jflzWyxxFzFragment == null) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj, item, mIsOnlinePreview);
        } else {
            jflzWyxxFzFragment.setTaskLzgdTb(item);
            jflzWyxxFzFragment.setOrginGallery(item);
            jflzWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }
        supportFragmentManager
                .beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).show(jflzWyxxFzFragment).commit();
        ivSync.setVisibility(View.VISIBLE);
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        if (!TextUtils.isEmpty(showJflzFw.getTbbh())) {
            // The title is the part of tbbh from the first "F", when that is not at the start:
            // "12-FW0003" shows "FW0003", while "FW0003" stays as set above.
            int findex = showJflzFw.getTbbh().indexOf("F");
            if (findex > 0) {
                String fzbh = showJflzFw.getTbbh().substring(findex);
                if (!TextUtils.isEmpty(fzbh)) {
                    tv_fz_title.setText(fzbh);
                }
            }
        }

        // Houses marked isNeedhc hide the delete button but keep its space (INVISIBLE), so the
        // title bar does not shift.
        if (item.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {//操作事件栏
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    //显示附着基本信息
    private void showJflzFzFG(boolean needShow) {
        // Opens the form for the house already in showJflzFw. needShow true commits with
        // commitAllowingStateLoss, which is how showLayout calls it.
        if (needShow) {
            supportFragmentManager
                    .beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).show(jflzWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager
                    .beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).show(jflzWyxxFzFragment).commit();
        }
        ivSync.setVisibility(View.VISIBLE);
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        if (!TextUtils.isEmpty(showJflzFw.getTbbh())) {
            int findex = showJflzFw.getTbbh().indexOf("F");
            if (findex > 0) {
                String fzbh = showJflzFw.getTbbh().substring(findex);
                if (!TextUtils.isEmpty(fzbh)) {
                    tv_fz_title.setText(fzbh);
                }
            }
        }

        if (showJflzFw.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {//操作事件栏
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    /**
     * Draws arrows for one house's photos and videos read from the database, without adding them
     * to medias.
     */
    private void showJflzFzMediaLayer(TaskJflzFw item) {
        if (item == null || TextUtils.isEmpty(item.getId()))
            return;
        List<Media> mediaList = new ArrayList<>();
        boolean queryResult = GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(item.getId(), mediaList, error);
        if (queryResult) {
            for (Media mediaItem : mediaList) {
                if (mediaItem.getType() == 1 || mediaItem.getType() == 2) {
                    showMediaLayerNotAdd(mediaItem);
                }
            }
        }
    }
//加载过的建筑范围

    private void showJflzFwNotMainShapeLayer() {
        // Draws every house in jflzFwList in light grey; the one open in the form is drawn red and
        // zoomed to. A WKT that fails to parse stops the loop, so houses after it are not drawn.
        boolean is_gcj_data = false;
        String wkt = null;
        for (TaskJflzFw item : jflzFwList) {
            is_gcj_data = false;
            wkt = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(item.getShapeG())) {
                    wkt = item.getShapeG();
                    is_gcj_data = true;
                } else if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                    is_gcj_data = false;
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                    is_gcj_data = false;
                }
            } else {
                if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                }
            }
            if (!TextUtils.isEmpty(wkt)) {
                WKTReader wktReader = new WKTReader();
                Geometry geometry;
                try {
                    geometry = wktReader.read(wkt);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                int color = Color.rgb(228, 228, 228);
                if ("7".equals(taskPrj.getBizId())) {
                    if (view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null && showJflzFw.getId().equals(item.getId())) {
                        color = Color.rgb(255, 0, 0);
                        zoomToBound(MapUtil.getGeoPointList(item.getShape()));
                    }
                }
                List<Polygon> polyList;
                if (mApp.is_gcj02 && !is_gcj_data) {
                    polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                } else {
                    polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                }
                if (polyList != null && polyList.size() > 0) {
                    for (Polygon aPolyList : polyList) {
                        m_vdsPolygon.add(aPolyList);
                    }
                }
            }
        }
    }

    /**
     * For a TaskLzgdPrj of type "TB": draws shape with a transparent fill and yellow border, then,
     * when getSffz() is 2, shape1 with a red border. is_conver stays false, so on a GCJ-02 map
     * both are converted.
     */
    private void showLzgdTBShapeLayer() {
        boolean is_conver = false;
        String shape = null;
        String shape1 = null;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            shape1 = gallery.getShape1();
        }
        if (!TextUtils.isEmpty(gallery.getShape())) {
            shape = gallery.getShape();
        }

        if (!TextUtils.isEmpty(shape)) {
            Geometry geom = null;
            WKTReader reader = new WKTReader();
            try {
                geom = reader.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            //多边形填充及边框颜色
            int backinfo = 0x00FF0000;
            int bordinfo = 0xFFFFFF00;

            List<Polygon> polygons = null;
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                bordinfo = 0xFFE4E4E4;
            }
            if (mApp.is_gcj02 && !is_conver) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
            } else{
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
            }

            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }

        }

        // The second outline appears only for type "TB" with getSffz() 2; a parse failure here
        // stops after the first outline.
        if ("TB".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() == 2) {
            if (!TextUtils.isEmpty(shape1)) {
                Geometry geom = null;
                WKTReader reader = new WKTReader();
                try {
                    geom = reader.read(shape1);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                //多边形填充及边框颜色
                int backinfo = 0x00FF0000;
                int bordinfo = 0xFFFF0000;

                List<Polygon> polygons = null;
                if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                    bordinfo = 0xFFE4E4E4;
                }
                if (mApp.is_gcj02 && !is_conver) {
                    polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                } else{
                    polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                }

                if (polygons != null && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        m_vdsPolygon.add(polygon);
                    }
                }

            }
        }
    }
    /**
     * Draws the project outline (shapeG on a GCJ-02 map, else shape) in yellow; when getSffz() is
     * 2 the record's own shape is drawn over it in red.
     */
    private void showJflzPrjShapeLayer() {
        boolean is_conver = false;
        String shape = null;
        if (taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj prj = (TaskJflzPrj) taskPrj;
            if (!TextUtils.isEmpty(prj.getShape())) {
                shape = prj.getShape();
            }


            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(prj.getShapeG())) {
                    shape = prj.getShapeG();
                    is_conver = true;
                } else if (!TextUtils.isEmpty(prj.getShape())) {
                    shape = prj.getShape();
                }
            } else {
                if (!TextUtils.isEmpty(prj.getShape())) {
                    shape = prj.getShape();
                }
            }

            if (!TextUtils.isEmpty(shape)) {
                Geometry geom = null;
                WKTReader reader = new WKTReader();
                try {
                    geom = reader.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                int backinfo = 0x00FF0000;
                int bordinfo = 0xFFFFFF00;

                List<Polygon> polygons = null;
                if (mApp.is_gcj02 && !is_conver) {
                    polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                }else{
                    polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                }

                if (polygons != null && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        m_vdsPolygon.add(polygon);
                    }
                }

            }
            // With getSffz() 2 the record itself holds a shape; shapeG is preferred on a GCJ-02
            // map and needs no conversion.
            if (prj.getSffz() == 2) {
                shape = null;
                is_conver = false;
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(gallery.getShapeG())) {
                        shape = gallery.getShapeG();
                        is_conver = true;
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                }

                if (!TextUtils.isEmpty(shape)) {
                    Geometry geom = null;
                    WKTReader reader = new WKTReader();
                    try {
                        geom = reader.read(shape);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        return;
                    }

                    int backinfo = 0x00FF0000;
                    int bordinfo = 0xFFFF0000;

                    List<Polygon> polygons = null;
                    if (mApp.is_gcj02 && !is_conver) {
                        polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                    } else{
                        polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                    }

                    if (polygons != null && polygons.size() > 0) {
                        for (Polygon polygon : polygons) {
                            m_vdsPolygon.add(polygon);
                        }
                    }

                }
            }
        }

    }

    //确认是否同步外业信息
    private void showJflzSyncDlg() {
        // Warns that the server copy will overwrite local house data; only yes runs getWebJflzFw.
        MessageDialog2 md = new MessageDialog2(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
        md.setButtonTexts("否", "是");
        md.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                getWebJflzFw();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        md.show();
        md.setSize(0.95, 0.24);
    }

    /**
     * Switches to the photo tab; onlyHide true commits allowing state loss, as showLayout does.
     * The photo tab shows neither the action bar nor the boundary button here, and
     * setSnapSaveBtVisiable can bring the photo bar back.
     */
    private void showPhotoFG(boolean onlyHide) {
        if(onlyHide){
            supportFragmentManager.beginTransaction()
                    .hide(situationFragment)
                    .hide(jbxxFragment)
                    .show(photoFragment)
                    .hide(jflzWyxxFzFragment)
                    .commitAllowingStateLoss();
        }else {
            supportFragmentManager.beginTransaction()
                    .hide(situationFragment)
                    .hide(jbxxFragment)
                    .show(photoFragment)
                    .hide(jflzWyxxFzFragment)
                    .commit();
        }

        //切换到照片和反馈
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        isShowSituatFG=false;
        isShowJbxxFG=false;

        // Bottom buttons change only when the sheet is not in EXIT; the selection flags above are
        // set in any case.
        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
            return;
        }

        if (mIsOnlinePreview) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.VISIBLE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        } else if (mCanCancel) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.VISIBLE);
        } else {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Switches to the situation tab and marks it in the flags. In normal mode the action bar shows
     * and the boundary button hides.
     */
    private void showSituationFG(boolean onlyHide) {
        if(onlyHide){
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .show(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .commitAllowingStateLoss();

        }else {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .show(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .commit();
        }

        //切换到外业信息及反馈
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }

        isShowSituatFG=true;
        isShowJbxxFG=false;
    }

    /**
     * Opens the sub-plot form for showLzgdTb, which must already be set; showLayout calls this
     * when a sub-plot was passed in.
     */
    private void showLzgdFzFG(boolean onlyHide) {
        if(onlyHide){
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .show(lzgdWyxxFzFragment)
                    .commitAllowingStateLoss();

        }else {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .show(lzgdWyxxFzFragment)
                    .commit();
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        // The title is the sub-plot number, and sub-plots marked isNeedhc hide the delete button
        // but keep its space.
        tv_fz_title.setText(StringUtil.getString(showLzgdTb.getTbbh(), "null", ""));
        if (showLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }

        isShowLzgdFzFG=true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }
    /**
     * Opens the form for one sub-plot: creates the form fragment on first use or points it at
     * zbxx, switches fragments, fills the title and delete button, sets the bottom buttons, and
     * redraws so the sub-plot shows red.
     */
    private void showLzgdFzFG(TaskLzgdTb zbxx) {
        this.showLzgdTb = zbxx;
        if (lzgdWyxxFzFragment == null) {
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj, zbxx, mIsOnlinePreview);
        } else {
            lzgdWyxxFzFragment.setTaskLzgdTb(zbxx);
            lzgdWyxxFzFragment.setOrginGallery(zbxx);
            lzgdWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }

        supportFragmentManager.beginTransaction()
                .hide(photoFragment)
                .hide(jbxxFragment)
                .hide(situationFragment)
                .hide(jflzWyxxFzFragment)
                .show(lzgdWyxxFzFragment)
                .commit();

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(zbxx.getTbbh(), "null", ""));
        if (zbxx.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }


        isShowLzgdFzFG=true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }


    /**
     * Rebuilds the map layer: clears it, draws sub-records when the project is split (getSffz()
     * 1), draws the main outline by bizId and type, then media arrows. Nothing is drawn when
     * gallery is null.
     */
    private void showLayerData() {
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        if (gallery != null) {
            if (taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                showGalleryNotMainShapeLayer();
            }

            if (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() == 1) {
                showJflzFwNotMainShapeLayer();
            }

            if ("7".equals(taskPrj.getBizId())) {
                showJflzPrjShapeLayer();
            } else if ("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj) taskPrj).getType())) {
                showLzgdTBShapeLayer();
            } else {
                showGalleryShapeLayer();
            }

            // With a house form open for bizId "7", only that house's media are drawn; otherwise
            // every photo and video in medias.
            if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
                showJflzFzMediaLayer(showJflzFw);
            } else {
                for (Media media : medias) {
                    if (media.getType() == 1 || media.getType() == 2) {
                        showMediaLayer(media);
                    }
                }
            }
        }
    }

    /**
     * Sync popup for bizId "6": two toggles choose record data and media. Confirm runs
     * getCloudTaskInfo (saving first when isNeedSave) and the photo fragment's cloud media sync;
     * the popup is built once and reused.
     */
    private void showSyncTip(final View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
        } else if ("6".equals(taskPrj.getBizId())) {
            if (synPopupWindow == null) {
                popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
                view_bg = popView.findViewById(R.id.view_bg);
                iv_syn_task = popView.findViewById(R.id.iv_syn_task);
                iv_syn_media = popView.findViewById(R.id.iv_syn_media);
                tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
                tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
                iv_syn_task.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        iv_syn_task.setSelected(!iv_syn_task.isSelected());
                    }
                });
                iv_syn_media.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        iv_syn_media.setSelected(!iv_syn_media.isSelected());
                    }
                });
                tv_syn_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synPopupWindow.dismiss();
                    }
                });
                tv_syn_confirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synPopupWindow.dismiss();
                        if (iv_syn_task.isSelected()) {
                            if (isNeedSave) {
                                saveTemp();
                            }
                            getCloudTaskInfo();
                        }
                        // The cast needs an OverseeRealPhotoFragment, which showLayout creates
                        // only for TaskDczfPrj.
                        if (iv_syn_media.isSelected()) {
                            ((OverseeRealPhotoFragment) photoFragment).zoomCloudMedia(true);
                        }
                    }
                });
                view_bg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synPopupWindow.dismiss();
                    }
                });
                // A focusable full-screen popup shown at the top-left of the anchor view's window,
                // with the window resized for the soft keyboard.
                synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                synPopupWindow.setFocusable(true);
                synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            } else {
                synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            }
        }
    }

    /**
     * Switches to basic info; isAdd true commits allowing state loss. In normal mode the boundary
     * button shows, except for TaskLzgdPrj or TaskJflzPrj whose getSffz() is not 2.
     */
    private void showWjbsJbxxFG(boolean isAdd) {
        if (isAdd) {
            supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).hide(jflzWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).hide(jflzWyxxFzFragment).commit();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;

        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
            return;
        }
        if (mIsOnlinePreview) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.VISIBLE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        } else if (mCanCancel) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.VISIBLE);
        } else {
            bottomAction.setVisibility(View.GONE);
            if (taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2) {
                dikuaiImg.setVisibility(View.GONE);
            } else if (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2) {
                dikuaiImg.setVisibility(View.GONE);
            } else {
                dikuaiImg.setVisibility(View.VISIBLE);
            }
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }

    }

    /**
     * 同步基础信息
     */
    private Observable synServiceBasic() {
        // Only online, with no drawn shape on the record and a changed situation fragment: saves
        // the fragment into gallery, shows a blocking progress dialog and returns the
        // updateAppBasic request set to deliver on the main thread. Otherwise returns null; the
        // caller must subscribe and dismiss mProgress.
        if (mApp.isOnlineLogin() && !gallery.isDrawShape() && situationFragment.checkChange()) {
            situationFragment.save(gallery);

            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setTitle("请稍后...");
            mProgress.show();
            String url = "/jctb/updateAppbasic.action?id=" + gallery.getId() + "&heading=" + gallery.getGalleryName()
                    + "&type=" + gallery.getType() + "&desc=" + gallery.getDesc();
            Observable serverResult = HttpApiClient.getInstance().updateAppBasic(mApp.getSurveyLogic().getUrlPrefix(), gallery.getId(),
                    gallery.getGalleryName(), gallery.getType(), gallery.getDesc()).compose(RxJavaUtil.transformerToMain());
            return serverResult;
        }
        return null;
    }

    private void syncAll() {


    }

    private void syncMediaOnly() {


    }

    /**
     * 任务上传
     */
    private void uploadData(final int isShowTip, final boolean isInApp) {
        // Needs an online login and a network. The dialog cannot be cancelled or closed while
        // uploading, and the packing and upload run on a new thread.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            uploadDialog = new DataExportDialog(mContext);
            String htmlStrTitle = " <font color=\"#333333\">" + "打包上传至</font><font color=\"#fa5148\">" + "云端"
                    + "</font>";
            uploadDialog.setTitle(Html.fromHtml(htmlStrTitle));
            uploadDialog.setUploading(true);
            uploadDialog.setCancelable(false);
            uploadDialog.show();
            uploadDialog.setCloseVisible(false);
            // 打包数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The upload set is the record plus, for bizId "-7", its sub-plots, with the
                    // project alongside.
                    List<Gallery> galeries = new ArrayList<>();
                    galeries.add(gallery);
                    if ("-7".equals(taskPrj.getBizId()) && CollectionUtil.isNotEmpty(lzgdTbList)) {
                        galeries.addAll(lzgdTbList);
                    }

                    List<TaskPrj> taskPrjs = new ArrayList<>();
                    taskPrjs.add(taskPrj);
                    // A packing failure is posted as message 12; otherwise GalleryUploader gets
                    // mHandler so its results can come back through the handler.
                    if (!GalleryUploader.getInstance(mContext).buildUptmpDb(strErr, gallery.getBizid(), galeries, taskPrjs)) {
                        Message msg = new Message();
                        msg.what = 12;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                    } else {
                        GalleryUploader.getInstance(mContext).uploadGalleries(mApp, gallery.getBizid(), isShowTip, isInApp, galeries, null,
                                mHandler, strErr);
                    }
                }
            }).start();
        }
    }


    /**
     * @param mapBounds 需要完整显示在屏幕内的点
     */
    private void zoomToBound(ArrayList<GeoPoint> mapBounds) {
        // 如果地图是火星坐标，需要先把84坐标转为火星坐标系
        if (mApp.is_gcj02) {
            // Converts the points to GCJ-02 first when the map uses it, then fits their bounds
            // into the area between the status bar and a line maxOffset + 90dp above the bottom.
            // On a 2000 px screen with maxOffset 1162 at density 3 that line is 2000 - 1162 - 270
            // = 568 px.
            ArrayList<GeoPoint> gcj02Geos = new ArrayList<>();
            for (GeoPoint g : mapBounds) {
                GeoPoint conversionGCJ02Geo = GCJ02Util.gps84ToGcj02Geo(g);
                gcj02Geos.add(conversionGCJ02Geo);
            }
            mapBounds = gcj02Geos;

        }
        // 获取最小外接矩形
        MapBounds bounds = MapUtil.getMapBounds(m_proj, mapBounds);
        // 设置屏幕边界
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(topLeft, bottomRight);

        // 缩放到边界
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds, screenBounds, false, 0.5f);
    }

    /**
     * Same fit, with the last argument of moveToFitBounds supplied by the caller; the one-argument
     * form passes 0.5.
     */
    private void zoomToBound(ArrayList<GeoPoint> mapBounds, float zoomLevel) {
        // 如果地图是火星坐标，需要先把84坐标转为火星坐标系
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcj02Geos = new ArrayList<>();
            for (GeoPoint g : mapBounds) {
                GeoPoint conversionGCJ02Geo = GCJ02Util.gps84ToGcj02Geo(g);
                gcj02Geos.add(conversionGCJ02Geo);
            }
            mapBounds = gcj02Geos;

        }
        // 获取最小外接矩形
        MapBounds bounds = MapUtil.getMapBounds(m_proj, mapBounds);
        // 设置屏幕边界
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(topLeft, bottomRight);

        // 缩放到边界
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds, screenBounds, false, zoomLevel);
    }

    /**
     * Leaves the screen: tears down views, receivers and drawing, restores the default map layers,
     * hides the overlay, then pops through the base class. With a stored TaskXfjb pair it hides
     * the screen now on top and reopens this detail for that pair, with isWjbsBackXf true.
     */
    private void viewBack() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();
        super.backBtnClick();
        //跳转到巡检图斑
        if (taskXfjbPrj != null && taskXfjbTb != null) {
            ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
            // The layout now on top of the stack is hidden so the reopened detail takes its place.
            if (mUiMgr.getEntries().size() != 0) {
                List<BaseLayout> layouts = mUiMgr.getEntries();
                layouts.get(layouts.size() - 1).hiddenLayout();
            }
            mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskXfjbPrj, taskXfjbTb, false, false, false, null, null, null, null, null, true);
        }

    }

    /**
     * 按指定级别缩放，并以 center 为基准调整地图显示范围
     */
    private void zoomToCenter(GeoPoint center, float zoom) {

        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        // 设置屏幕边界
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        // After the zoom is set, the free area (below the status bar, above the sheet edge) is
        // measured in E6 degrees and a box of that size is centred on center. A span of 20000 by
        // 10000 around latitude 30000000 gives a box from 30010000 down to 29990000; fitting it
        // centres the point.
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos mapPosLeft = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos mapPosRight = ((MainActivity) mContext).getMapView().screenToMap(bottomRight);
        MapPos mapPosLeftWgs84 = m_proj.toWgs84(mapPosLeft);
        MapPos mapPosrightWgs84 = m_proj.toWgs84(mapPosRight);
        GeoPoint leftGeo = PubDef.MapPos84ToGeoPoint(mapPosLeftWgs84);
        GeoPoint rightGeo = PubDef.MapPos84ToGeoPoint(mapPosrightWgs84);

        // 以中心点为基准的左上角
        GeoPoint newGeo = new GeoPoint(center.getLatitudeE6()
                + Math.abs(rightGeo.getLatitudeE6() - leftGeo.getLatitudeE6()) / 2, center.getLongitudeE6()
                - Math.abs(rightGeo.getLongitudeE6() - leftGeo.getLongitudeE6()) / 2);

        // 以中心点为基准的右下角
        GeoPoint newGeo1 = new GeoPoint(center.getLatitudeE6()
                - Math.abs(rightGeo.getLatitudeE6() - leftGeo.getLatitudeE6()) / 2, center.getLongitudeE6()
                + Math.abs(rightGeo.getLongitudeE6() - leftGeo.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(newGeo);
        geoPoints.add(newGeo1);

        zoomToBound(geoPoints);
    }

    /**
     * Adds the layout on first use (rebuilding it through initUI after a teardown), or just makes
     * it visible again; all default map layers are switched off while the detail shows.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, lp);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // The soft keyboard is closed before anything else.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);   //强制隐藏键盘

        // With a sub-record form open, back only closes that form through its back handler, which
        // saves the sub-record; the screen stays.
        if (view_fg_fz.getVisibility() == View.VISIBLE) {
            view_fz_back.callOnClick();
        } else {
            // Saves only once showLayout has run and some fragment, the main shape or a sub-record
            // reports a change; otherwise it leaves at once through viewBack.
            if (isNeedSave && (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange || isLzgdFwChange)) {
                jbxxFragment.save(taskPrj);
                //分别为任务状态和调查状态赋值
                if ("-7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskLzgdPrj) {
                        if (situationFragment instanceof LZGDWyxxFragment) {
                            ((TaskLzgdPrj) taskPrj).setResult(String.valueOf(((LZGDWyxxFragment) situationFragment).getResult()));
                        }
                    }
                    // For bizId "-7" the task state uses medias when the main record has any, else
                    // the summed media of all sub-plots: 2 photos on one and 1 on another count as
                    // 3.
                    if (medias.size() > 0) {
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        int mediaSize = 0;
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            mediaSize += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(lzgdTb.getId(), strErr);
                        }
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaSize);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskJflzPrj) {
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            ((TaskJflzPrj) taskPrj).setResult(String.valueOf(((JFLZWyxxFragment) situationFragment).getResult()));
                        }
                    }
                    // For a split TaskJflzPrj (getSffz() 1) the project state starts at 1 and
                    // drops to 0, with tjState 0, when there are no houses or any house's
                    // recomputed task state is 0; houses in states 1 and 0 give project state 0.
                    if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                        taskPrj.setState(1);
                        if (CollectionUtil.isEmpty(jflzFwList)) {
                            taskPrj.setState(0);
                            taskPrj.setTjState(0);
                        } else {
                            for (TaskJflzFw fw : jflzFwList) {
                                int fwMedium = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(fw.getId(), strErr);
                                com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(fw, taskPrj, fwMedium);
                                if (fw.getTaskState() == 0) {
                                    taskPrj.setState(0);
                                }
                                if (fw.getTaskState() == 0) {
                                    taskPrj.setTjState(0);
                                }
                            }
                        }
                    } else {
                        // Otherwise the record's recomputed states are copied to the project.
                        situationFragment.save(gallery);
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                        taskPrj.setState(gallery.getTaskState());
                        taskPrj.setTjState(gallery.getTjState());
                    }
                }
                //更新任务项目状态
                if (taskPrj instanceof TaskXcJgPrj) {
                    boolean res = true;
                    if (taskPrj.getBizId().equals("3")) {
                        res = GalleryDao.getInstance(mContext).saveRcxcPrj(((TaskXcJgPrj) taskPrj), error);
                    } else if (taskPrj.getBizId().equals("4")) {
                        res = GalleryDao.getInstance(mContext).insertXmjgPrj(((TaskXcJgPrj) taskPrj), error);
                    }
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskWjbsPrj) {
                    boolean res = GalleryDao.getInstance(mContext).saveWjbsPrj(((TaskWjbsPrj) taskPrj), error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskXfjbPrj) {
                    boolean res = GalleryDao.getInstance(mContext).insertXfjbPrj(((TaskXfjbPrj) taskPrj), error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskDczfPrj) {
                    taskPrj.setMyTask(true);
                    boolean res = GalleryDao.getInstance(mContext).insertDczfPrj(((TaskDczfPrj) taskPrj), true, error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskLzgdPrj) {
                    boolean res = GalleryDao.getInstance(mContext).insertLzgdPrj(((TaskLzgdPrj) taskPrj), true, error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskJflzPrj) {
                    boolean res = GalleryDao.getInstance(mContext).insertJflzPrj(((TaskJflzPrj) taskPrj), true, error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                // After the project is saved, the record is saved with its state recomputed once
                // more in the same way.
                jbxxFragment.setOriginPrj(taskPrj);
                situationFragment.save(gallery);
                if ("-7".equals(taskPrj.getBizId())) {
                    if (medias.size() > 0) {
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        int mediaSize = 0;
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            mediaSize += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(lzgdTb.getId(), strErr);
                        }
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaSize);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                } else {
                    com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }

                boolean res;
                if (gallery instanceof TaskXcJgTb) {
                    if (taskPrj.getBizId().equals("3")) {
                        res = GalleryDao.getInstance(mContext).insertRcxcTb(((TaskXcJgTb) gallery), error);
                    } else if (taskPrj.getBizId().equals("4")) {
                        res = GalleryDao.getInstance(mContext).insertXmjgTb(((TaskXcJgTb) gallery), error);
                    } else {
                        res = true;
                    }
                } else if (gallery instanceof TaskWjbsTb) {
                    res = GalleryDao.getInstance(mContext).saveWjbsTb(((TaskWjbsTb) gallery), error);
                } else if (gallery instanceof TaskXfjbTb) {
                    res = GalleryDao.getInstance(mContext).insertXfjbTb(((TaskXfjbTb) gallery), error);
                } else if (gallery instanceof TaskDczfTb) {
                    res = GalleryDao.getInstance(mContext).saveDczfTb(((TaskDczfTb) gallery), true, error);
                } else if (gallery instanceof TaskLzgdTb) {
                    res = GalleryDao.getInstance(mContext).insertLzgdTb(((TaskLzgdTb) gallery), true, error);
                } else if (gallery instanceof TaskJflzFw) {
                    res = GalleryDao.getInstance(mContext).saveJflzFw(((TaskJflzFw) gallery), true, error);
                } else {
                    res = GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
                }
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    boolean resOPP = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                    if (!resOPP) {
                        Log.e("haha", "backBtnClick: " + error);
                    }

                    // Task state 2 moves on after a successful save, as in saveTemp.
                    if (gallery.getTaskState() == 2) {
                        boolean changeState = GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), error);
                        if (!changeState) {
                            Log.e("haha", "修改图斑调查状态失败: " + error);
                        } else {
                            gallery.setTaskState(3);
                        }
                    }

                    //通知任务情况刷新
                    Intent intent = new Intent("task.change");
                    // The "task.change" broadcast carries the biz name (empty when not found) in
                    // "taskTypes" and no isAdd extra, which TaskDeleteReceiver treats as an
                    // addition.
                    ArrayList<String> taskTypeNames = new ArrayList<>();
                    TaskBiz taskBizById = GalleryDao.getInstance(mContext).getTaskBizById(taskPrj.getBizId(), error);
                    taskTypeNames.add(taskBizById == null ? "" : taskBizById.getName());
                    intent.putStringArrayListExtra("taskTypes", taskTypeNames);
                    mContext.sendBroadcast(intent);
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();

                //刷新列表数据
                refreshListDatas();
                // A TaskDczfTb whose task state is now 1 or 4 gets a prompt: submit now starts
                // uploadData(2, false), whose success path leaves the screen, and later calls
                // viewBack. The method returns here so the dialog decides.
                if (gallery instanceof TaskDczfTb) {
                    if (gallery.getTaskState() == 1 || gallery.getTaskState() == 4) {
                        MessageDialog2 msgDialog = new MessageDialog2(mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                        msgDialog.setButtonTexts("稍后提交", "马上提交");
                        msgDialog.setListener(new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 baseDialog) {
                                msgDialog.dismiss();
                                uploadData(2, false);
                            }

                            @Override
                            public void onNegative(final MessageDialog2 baseDialog) {
                                msgDialog.dismiss();
                                viewBack();
                            }
                        });
                        msgDialog.show();
                        msgDialog.setSize(0.91d, 0.24d);
                        return;
                    }
                }
            }
            viewBack();
        }
    }

    /**
     * Same save sequence as backBtnClick, without the bizId-specific state rules, the sub-record
     * flag, the isNeedSave check or the submit prompt, and without leaving the screen.
     */
    public void beforeSnapToTaskSave() {
        if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
            jbxxFragment.save(taskPrj);
            //更新任务项目状态
            if (taskPrj instanceof TaskXcJgPrj) {
                boolean res = true;
                if (taskPrj.getBizId().equals("3")) {
                    res = GalleryDao.getInstance(mContext).saveRcxcPrj(((TaskXcJgPrj) taskPrj), error);
                } else if (taskPrj.getBizId().equals("4")) {
                    res = GalleryDao.getInstance(mContext).insertXmjgPrj(((TaskXcJgPrj) taskPrj), error);
                }
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskWjbsPrj) {
                boolean res = GalleryDao.getInstance(mContext).saveWjbsPrj(((TaskWjbsPrj) taskPrj), error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskXfjbPrj) {
                boolean res = GalleryDao.getInstance(mContext).insertXfjbPrj(((TaskXfjbPrj) taskPrj), error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskDczfPrj) {
                taskPrj.setMyTask(true);
                boolean res = GalleryDao.getInstance(mContext).insertDczfPrj(((TaskDczfPrj) taskPrj), true, error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskLzgdPrj) {
                boolean res = GalleryDao.getInstance(mContext).insertLzgdPrj(((TaskLzgdPrj) taskPrj), true, error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                boolean res = GalleryDao.getInstance(mContext).insertJflzPrj(((TaskJflzPrj) taskPrj), true, error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            jbxxFragment.setOriginPrj(taskPrj);
            situationFragment.save(gallery);
            //分别为任务状态和结果状态赋值
            com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
            boolean res;
            if (gallery instanceof TaskXcJgTb) {
                if (taskPrj.getBizId().equals("3")) {
                    res = GalleryDao.getInstance(mContext).insertRcxcTb(((TaskXcJgTb) gallery), error);
                } else if (taskPrj.getBizId().equals("4")) {
                    res = GalleryDao.getInstance(mContext).insertXmjgTb(((TaskXcJgTb) gallery), error);
                } else {
                    res = true;
                }
            } else if (gallery instanceof TaskWjbsTb) {
                res = GalleryDao.getInstance(mContext).saveWjbsTb(((TaskWjbsTb) gallery), error);
            } else if (gallery instanceof TaskXfjbTb) {
                res = GalleryDao.getInstance(mContext).insertXfjbTb(((TaskXfjbTb) gallery), error);
            } else if (gallery instanceof TaskDczfTb) {
                res = GalleryDao.getInstance(mContext).saveDczfTb(((TaskDczfTb) gallery), true, error);
            } else if (gallery instanceof TaskLzgdTb) {
                res = GalleryDao.getInstance(mContext).insertLzgdTb(((TaskLzgdTb) gallery), true, error);
            } else if (gallery instanceof TaskJflzFw) {
                res = GalleryDao.getInstance(mContext).saveJflzFw(((TaskJflzFw) gallery), true, error);
            } else {
                res = GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
            }
            if (!res) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            } else {
                boolean resOPP = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                if (!resOPP) {
                    Log.e("haha", "backBtnClick: " + error);
                }

                if (gallery.getTaskState() == 2) {
                    boolean changeState = GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), error);
                    if (!changeState) {
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    } else {
                        gallery.setTaskState(3);
                    }
                }

                //通知任务情况刷新
                Intent intent = new Intent("task.change");
                // The broadcast tells other screens the task changed, carrying the biz name or an
                // empty string.
                ArrayList<String> taskTypeNames = new ArrayList<>();
                TaskBiz taskBizById = GalleryDao.getInstance(mContext).getTaskBizById(taskPrj.getBizId(), error);
                taskTypeNames.add(taskBizById == null ? "" : taskBizById.getName());
                intent.putStringArrayListExtra("taskTypes", taskTypeNames);
                mContext.sendBroadcast(intent);
            }
            situationFragment.setOrginGallery(gallery);
            photoFragment.resetChange();
        }
    }

    // The permission request around this method is woven in by PermissionAspect.
    private static JoinPoint.StaticPart checkAudioRecordPermissionStaticPart;
    private static java.lang.annotation.Annotation checkAudioRecordPermissionAnnotation;

    static {
        // Builds the static join point describing the execution of checkAudioRecordPermission;
        // makeJP pairs it with this instance on each call.
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("DailyTaskPrjTbDetailMgr.java", DailyTaskPrjTbDetailMgr.class);
        checkAudioRecordPermissionStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "checkAudioRecordPermission", "com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr", "", "", "", "void"), 0);
    }

    /**
     * Request code 12 matches permissionCancel's rquestCode, so a cancelled request reaches that
     * method.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {
        try {
            JoinPoint makeJP = org.aspectj.runtime.reflect.Factory.makeJP(checkAudioRecordPermissionStaticPart, this, this);
            // The annotation is read by reflection once and cached in the static field; join point
            // and annotation then go to PermissionAspect, and any throwable is rethrown unchecked.
            org.aspectj.lang.ProceedingJoinPoint linkClosureAndJoinPoint = new DailyTaskPrjTbDetailMgrAdviceClosureCheckAudioRecordPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            java.lang.annotation.Annotation annotation = checkAudioRecordPermissionAnnotation;
            if (annotation == null) {
                annotation = DailyTaskPrjTbDetailMgr.class.getDeclaredMethod("checkAudioRecordPermission").getAnnotation(Permission.class);
                checkAudioRecordPermissionAnnotation = annotation;
            }
            com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect.aspectOf().aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable th) {
            throw DailyTaskPrjTbDetailMgr.<RuntimeException>rethrow$(th);
        }
    }

    /**
     * Undoes showLayout: removes the view (so the next addLayout rebuilds it), clears drawing and
     * media, detaches satellite listeners and both receivers, stops audio playback, forgets the
     * selected sub-record and restores the scale bar padding.
     */
    @Override
    public void destroyLayout() {
        mIsDeleted = false;
        showBottomAction = false;
        // Drawing and media are cleared here only when a view existed; medias is cleared again
        // below in any case.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null)
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();

        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        medias.clear();
        try{
            // Exceptions from stopping playback are swallowed, so teardown always finishes.
            AudioPlayer.stop();
        } catch (Exception e){

        }

        showLzgdTb = null;
        isLzgdFwChange = false;
        showJflzFw = null;
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Only hides the view; data, receivers and drawing stay, unlike destroyLayout.
     */
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Refits the map on the shown record, including its photo positions.
     */
    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    public String getGalleryId() {
        return gallery != null ? gallery.getId() : null;
    }

    @Override
    public void onClick(View v) {
        // The photo action buttons go to the open sub-record form when view_fg_fz is visible (by
        // bizId "-7" or "7"), otherwise to the photo fragment.
        switch (v.getId()) {
            case R.id.back_snap_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.del_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null){
                            lzgdWyxxFzFragment.onDelPhotoClick();
                        }
                    }else if ("7".equals(taskPrj.getBizId())){
                        if (jflzWyxxFzFragment != null){
                            jflzWyxxFzFragment.onDelPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onDelPhotoClick();
                    }
                }
                break;
            case R.id.save_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null){
                            lzgdWyxxFzFragment.onSavePhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null){
                            jflzWyxxFzFragment.onSavePhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onSavePhotoClick();
                    }
                }
                break;
            case R.id.back_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null){
                            lzgdWyxxFzFragment.onBackPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null){
                            jflzWyxxFzFragment.onBackPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onBackPhotoClick();
                        // Backing out of the photo view also removes the highlighted video marker.
                        if (playingVideoMaker != null) {
                            m_vdsPolygon.remove(playingVideoMaker);
                            playingVideoMaker = null;
                        }
                    }
                }
                break;

            case R.id.snap_detail_iv_focus:  //定位至图斑边界
                // Focus order for bizId "7": the project outline, then the record's shape, then
                // the first house with a shape, else a hint that no boundary is drawn. For "-7"
                // without a main shape it is the first sub-plot with a shape.
                if("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj){
                    if (!focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                        if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                            boolean isFocused = false;
                            for (TaskJflzFw f : jflzFwList){
                                if (focusAndZoomToGalleryShapeWithoutMedia(f)) {
                                    isFocused = true;
                                    break;
                                }
                            }
                            if (!isFocused){
                                Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            focusAndZoomToGalleryShape(gallery);
                        }
                    }

                } else if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                    if("-7".equals(taskPrj.getBizId())){
                        boolean isFocused = false;
                        for (TaskLzgdTb t : lzgdTbList){
                            if (focusAndZoomToGalleryShapeWithoutMedia(t)) {
                                isFocused = true;
                                break;
                            }
                        }
                        if (!isFocused){
                            Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    focusAndZoomToGalleryShape(gallery);
                }
                break;

            case R.id.snap_detail_iv_locate:  //定位至目标地址
                locate(true);
                break;
            case R.id.snap_detail_iv_nav:
                // A selected nav icon means refreshNavIcon found no position, so a warning shows
                // instead of navigation.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.snap_detail_iv_cloud:
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                } else {
                    // A cloud query needs an outline. Without a requestId a new query is sent;
                    // otherwise the stored results are looked up by requestId.
                    String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery
                            .getShape() : gallery.getShape1();
                    if (TextUtils.isEmpty(shape)) {
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    if (TextUtils.isEmpty(gallery.getRequestId())) {//没有requestId
                        sendNewCloudQuery(gallery);
                    } else {
                        boolean flag = false;
                        //先查询，无论是否发送云查询，都要读取
                        CloudServiceRoot root = new CloudServiceRoot();
                        root.setRequestId(gallery.getRequestId());
                        flag = CloudDbManager.getInstance(mContext)
                                .getRootCloudQueryFromDbByRequestId(root, strErr);
                        if (flag) {//读取每一个CloudService
                            List<String> strTagsProcess = new ArrayList<>();
                            List<String> strTagsFailed = new ArrayList<>();
                            // State 1 counts as having results and state 3 as failed; any other
                            // state counts as pending.
                            for (CloudService service : root.getCloudServices()) {
                                if (service.state == 1) {
                                    strTagsProcess.add(service.tag);
                                } else if (service.state == 3) {//失败
                                    strTagsFailed.add(service.tag);
                                }
                            }

                            // With results the map is cleared and this screen hidden. The first
                            // tag group any processed service matches, in the order 基础查询, 专题,
                            // 高级查询, 时序查询, decides which detail screen opens.
                            if (strTagsProcess.size() > 0) {//云查询已经发送，并且存在结果
                                m_vdsPolygon.clear();
                                arrowMarkers.clear();
                                hiddenLayout();

                                if (strTagsProcess.contains("基础查询")) {//如果查询结果中包含"基础查询"
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("基础查询")) {//找到基础查询结果 ，多条记录
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudServiceDetail().showLayout();
                                                // The query's bh becomes the display name: the
                                                // project name, or the code for TaskXfjbPrj, the
                                                // address for TaskDczfPrj, the record number for
                                                // bizId "1". It is saved before the detail screen is
                                                // filled.
                                                String prjname=taskPrj.getPrjName();
                                                if(taskPrj instanceof TaskXfjbPrj){
                                                    prjname=((TaskXfjbPrj)taskPrj).getCode();
                                                }
                                                if(taskPrj instanceof TaskDczfPrj){
                                                    prjname=((TaskDczfPrj)taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname=gallery.getTbbh();
                                                }

                                                cloudService.bh=prjname;
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                mUiMgr.getCloudServiceDetail().setData(root, cloudService,
                                                        CloudMod.Gallery, null, false, false, null,
                                                        null);
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                break;
                                            }
                                        }
                                    }
                                } else if (strTagsProcess.contains("专题")) {
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("专题")) {//找到专题结果 ，多条记录
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudServiceDetail().showLayout();
                                                String prjname=taskPrj.getPrjName();
                                                if(taskPrj instanceof TaskXfjbPrj){
                                                    prjname=((TaskXfjbPrj)taskPrj).getCode();
                                                }
                                                if(taskPrj instanceof TaskDczfPrj){
                                                    prjname=((TaskDczfPrj)taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname=gallery.getTbbh();
                                                }

                                                cloudService.bh=prjname;
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                mUiMgr.getCloudServiceDetail().setData(root, cloudService,
                                                        CloudMod.Gallery, null, false, false, null,
                                                        null);
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                break;
                                            }
                                        }
                                    }
                                } else if (strTagsProcess.contains("高级查询")) {
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("高级查询")) {//找到高级查询结果，分析类别包含多年度的用时序结果界面显示
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudVipDetail().showLayout();
                                                String prjname = taskPrj.getPrjName();
                                                if (taskPrj instanceof TaskXfjbPrj) {
                                                    prjname = ((TaskXfjbPrj) taskPrj).getCode();
                                                }
                                                if (taskPrj instanceof TaskDczfPrj) {
                                                    prjname = ((TaskDczfPrj) taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname = gallery.getTbbh();
                                                }

                                                cloudService.bh = prjname;
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                List<CloudQueryItem> queryItems = CloudUtil
                                                        .getCloudQueryItemsFromAnalyzeTypes(
                                                                cloudService.analyzeType_exchange,
                                                                cs.tag,
                                                                mApp.getCloudNodeList());
                                                // A query item whose display name contains 多年 sends
                                                // the result to the VIP detail screen and stops the
                                                // loop; otherwise the service detail screen is
                                                // filled, and a later match of the same tag can fill
                                                // it again.
                                                boolean isMultiYear = false;
                                                if (CollectionUtil.isNotEmpty(queryItems)) {
                                                    for (CloudQueryItem item : queryItems) {
                                                        if (item.getDisplayname().contains("多年")) {
                                                            isMultiYear = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (isMultiYear) {
                                                    mUiMgr.getCloudVipDetail().showLayout();
                                                    mUiMgr.getCloudVipDetail().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                    break;
                                                } else {
                                                    mUiMgr.getCloudServiceDetail().showLayout();
                                                    mUiMgr.getCloudServiceDetail().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                }
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                break;
                                            }
                                        }
                                    }
                                } else if (strTagsProcess.contains("时序查询")) {
                                    for (CloudService cs : root.getCloudServices()) {
                                        if (cs.tag.contains("时序查询")) {//找到时序查询结果，分析类别包含多年度的用时序结果界面显示
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;//cloudid
                                            flag = CloudDbManager
                                                    .getInstance(mContext)
                                                    .getCloudQuerysFromDbById(cloudService, strErr);
                                            if (flag) {
                                                mUiMgr.getCloudVipDetail().showLayout();
                                                String prjname = taskPrj.getPrjName();
                                                if (taskPrj instanceof TaskXfjbPrj) {
                                                    prjname = ((TaskXfjbPrj) taskPrj).getCode();
                                                }
                                                if (taskPrj instanceof TaskDczfPrj) {
                                                    prjname = ((TaskDczfPrj) taskPrj).getAddress();
                                                }
                                                if ("1".equals(taskPrj.getBizId())) {
                                                    prjname = gallery.getTbbh();
                                                }

                                                cloudService.bh = prjname;
                                                CloudDbManager
                                                        .getInstance(mContext.getApplicationContext())
                                                        .updateCloud(cloudService, error);
                                                List<CloudQueryItem> queryItems = CloudUtil
                                                        .getCloudQueryItemsFromAnalyzeTypes(
                                                                cloudService.analyzeType_exchange,
                                                                cs.tag, mApp.getCloudNodeList());
                                                boolean isMultiYear = false;
                                                if (CollectionUtil.isNotEmpty(queryItems)) {
                                                    for (CloudQueryItem item : queryItems) {
                                                        if (item.getDisplayname().contains("多年")) {
                                                            isMultiYear = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (isMultiYear) {
                                                    mUiMgr.getCloudVipDetail().showLayout();
                                                    mUiMgr.getCloudVipDetail().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                    break;
                                                } else {
                                                    mUiMgr.getCloudServiceDetail().showLayout();
                                                    mUiMgr.getCloudServiceDetail().setData(root, cloudService,
                                                            CloudMod.Gallery,
                                                            root.getName(), false, false, null,
                                                            null);
                                                }
                                            } else {
                                                ToastUtil
                                                        .showMsg(mContext, "获取云查询失败！" + strErr);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (strTagsFailed.size() == root.getCloudServices().size()) {//所有的都是失败状态，重新发送
                                sendNewCloudQuery(gallery);
                            } else {//正在处理
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;



            case R.id.dikuai_img://编辑地块边界
                // Type 908 records cannot get a boundary. Otherwise the plot-area editor opens on
                // gallery, after confirmation when a shape exists; its third setData argument is
                // true for bizIds "-7" and "7".
                if (gallery.getGalleryType() == 908 ){
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT)
                            .show();
                }else {
                    if (!TextUtils.isEmpty(gallery.getShape())
                            || !TextUtils.isEmpty(gallery.getShape1())) {
                        final MessageDialog2 dialog = new MessageDialog2(mContext, null,
                                "当前项目区已有图形存在，是否确认重新调整项目区位置范围？",
                                2);
                        dialog.setButtonTexts("取消", "确认调整");
                        dialog.setListener(new MessageDialog2.OnMessageListener() {

                            @Override
                            public void onPositive(MessageDialog2 msgDialog) {
                                dialog.dismiss();
                                hiddenLayout();
                                isDrawShap = false;
                                mUiMgr.getPlotArea().showLayout();
                                mUiMgr.getPlotArea().setData(gallery, true,
                                        "-7".equals(taskPrj.getBizId())||"7".equals(taskPrj.getBizId()), false);
                            }

                            @Override
                            public void onNegative(MessageDialog2 msgDialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91, 0.24);
                    } else {
                        hiddenLayout();
                        isDrawShap = false;
                        mUiMgr.getPlotArea().showLayout();
                        mUiMgr.getPlotArea().setData(gallery, true,
                                "-7".equals(taskPrj.getBizId())||"7".equals(taskPrj.getBizId()), false);
                    }
                }
                break;
            case R.id.task_detail_video_ll:
                // A video request is refused for own records not yet submitted, records already
                // applied, or records with a stored local request.
                if (gallery.isMyCreate() && !gallery.isUploaded()) {
                    ToastUtil.showMsg(mContext, "新增任务未提交，无法发送视频请求！");
                } else if (gallery.isApply()) {
                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                } else {
                    Boolean sent = VideoDatabase.getInstance(mContext).hasVideo(taskPrj.getBizId(), gallery.getId());
                    if (sent) {
                        ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    } else {
                        sendVideo();
                    }
                }
                break;

            case R.id.wjbs_jbxx_detail:
                // Switching to basic info or situation also calls the photo view's back handler,
                // closing any photo shown in full.
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_snap_detail:// 地块情况
                showSituationFG(false);
                backPhotoReal.callOnClick();

                break;
            case R.id.photo_snap_detail:// 现场照片
                showPhotoFG(false);
                break;
            case R.id.view_fz_back:// 返回
                if ("-7".equals(taskPrj.getBizId())) {
                    hideLzgdFzFG(false);
                } else if ("7".equals(taskPrj.getBizId())) {
                    hideJflzFzFG(false);
                }
                break;
            case R.id.view_fz_del:// 删除
                if ("-7".equals(taskPrj.getBizId())) {
                    deleteLzgdFzDialog();
                } else if ("7".equals(taskPrj.getBizId())) {
                    deleteJflzFzDialog();
                }
                break;
            // The form toggles between attributes and photos; the draw button shows only with
            // attributes, and the active label turns blue4.
            case R.id.tv_fz_sxxx:// 属性信息
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(true);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null){
                        jflzWyxxFzFragment.setInfoVisible(true);
                    }
                }
                view_draw_zd.setVisibility(View.VISIBLE);
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            case R.id.tv_fz_sdzp:// 实地照片
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(false);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null){
                        jflzWyxxFzFragment.setInfoVisible(false);
                    }
                }
                view_draw_zd.setVisibility(View.GONE);
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
        }
    }


    @Override
    public void onContentLayoutHeightChange(int i) {
        // After the container height changes, the sheet offsets, its status and the widget margin
        // are applied again.
        super.onContentLayoutHeightChange(i);
        if (scrollLayout != null) {
            //通知布局刷新
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel(){
        // Clears the record button's permission flag and warns that features may not work.
        if(audioRecordBt.getHasRecordPermission()){
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext,"权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied(){

    }


    /**
     * 刷新界面数据
     * @param strMapAll    图元信息
     * @param strMapAllG   图元信息(ShapeG)
     * @param b            为true时更新当前选中的子图斑/范围
     */
    public void refreshLayerDatas(String strMapAll, String strMapAllG,boolean b) {
        // Takes a drawn shape: strMapAll is stored as shape or shape1 and strMapAllG as shapeG.
        // With b true it updates the selected sub-record of a "-7" or "7" project; otherwise it
        // becomes the main record's shape and drives area, centre, lookups and save.
        if("7".equals(taskPrj.getBizId())&& b){
            if(showJflzFw!=null){
                showJflzFw.setShape(strMapAll);
                showJflzFw.setShapeG(strMapAllG);
                showJflzFw.setChangeshape(1);
                boolean change=true;
                // The house is found in jflzFwList by id and updated there too. When no entry
                // matches and taskJflzFw exists, that new house goes to the front of the list and
                // its form opens.
                for (TaskJflzFw jflzfw:jflzFwList)
                    if(jflzfw.getId().equals(showJflzFw.getId())){
                        jflzfw.setShape(strMapAll);
                        jflzfw.setShapeG(strMapAllG);
                        jflzfw.setChangeshape(1);
                        change=false;
                        break;
                    }
                if(change&&taskJflzFw!=null){
                    taskJflzFw.setShape(strMapAll);
                    taskJflzFw.setShapeG(strMapAllG);
                    taskJflzFw.setChangeshape(1);
                    jflzFwList.add(0,taskJflzFw);
                    if(situationFragment instanceof JFLZWyxxFragment){
                        ((JFLZWyxxFragment)situationFragment).refreshLzgdTbList();
                    }
                    showJflzFzFG(showJflzFw);
                }
                isDrawZd = true;
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                // 加载图形数据
                showLayerData();
                // Area gets two decimals: 1234.567 m² becomes "1234.57", which sets the house area
                // and the form's field.
                DecimalFormat df = new DecimalFormat("##0.00");
                //需要重新计算面积
                String square=df.format(MapUtil.getArea(strMapAll));
                showJflzFw.setFwmj(StringUtil.getDouble(square,0));
                if(change&&taskJflzFw!=null)
                    taskJflzFw.setFwmj(StringUtil.getDouble(square,0));
                if(jflzWyxxFzFragment!=null)
                    jflzWyxxFzFragment.setMj(square);
                // The map then fits that house's outline.
                focusAndZoomToGalleryShapeWithoutMedia(showJflzFw);
                return;
            }
        }else  if("-7".equals(taskPrj.getBizId())&& b) {
            if (showLzgdTb!=null) {
                showLzgdTb.setShape1(strMapAll);
                showLzgdTb.setShapeG(strMapAllG);
                showLzgdTb.setChangeshape(1);
                boolean change=true;
                // Sub-plots work the same way, but store the shape in shape1, join the end of the
                // list, and take their area as tbmj1.
                for (TaskLzgdTb tb:lzgdTbList) {
                    if(tb.getId().equals(showLzgdTb.getId())){
                        tb.setShape1(strMapAll);
                        tb.setShapeG(strMapAllG);
                        tb.setChangeshape(1);
                        change=false;
                        break;
                    }
                }
                if(change&&taskLzgdTb!=null) {
                    taskLzgdTb.setShape1(strMapAll);
                    taskLzgdTb.setShapeG(strMapAllG);
                    taskLzgdTb.setChangeshape(1);
                    lzgdTbList.add(taskLzgdTb);
                    if(situationFragment instanceof LZGDWyxxFragment){
                        ((LZGDWyxxFragment)situationFragment).refreshLzgdTbList();
                    }
                    showLzgdFzFG(taskLzgdTb);
                }
                isDrawZd = true;
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                // 加载图形数据
                showLayerData();
                DecimalFormat df = new DecimalFormat("##0.00");
                //需要重新计算面积
                String square=df.format(MapUtil.getArea(strMapAll));
                showLzgdTb.setTbmj1(square);
                if(change&&taskLzgdTb!=null) {
                    taskLzgdTb.setTbmj1(square);
                }
                if(lzgdWyxxFzFragment!=null)
                    lzgdWyxxFzFragment.setMj(square);
                focusAndZoomToGalleryShapeWithoutMedia(showLzgdTb);
                return ;
            }
        }else {


            // Main shape: bizId "7" stores it in shape, others in shape1; the change flag is set
            // either way.
            if ("7".equals(taskPrj.getBizId())) {
                gallery.setShape(strMapAll);
            } else {
                gallery.setShape1(strMapAll);
            }
            gallery.setChangeshape(1);
            // With a non-empty shape the task state is recomputed; for "-7" and "7" from medias
            // when present, else from the summed media of the sub-records.
            if (strMapAll != null && !strMapAll.equals("")) {
                if ("-7".equals(taskPrj.getBizId())) {
                    if (medias.size() > 0) {
                        // 检查图斑状态是否需要变更--有照片或地图截图
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        int mediaCount = 0;
                        for (TaskLzgdTb tbLzgd : lzgdTbList) {
                            mediaCount += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(tbLzgd.getId(), strErr);
                        }
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaCount);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (medias.size() > 0) {
                        // 检查图斑状态是否需要变更--有照片或地图截图
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        int mediaCount = 0;
                        for (TaskJflzFw jflzFw : jflzFwList) {
                            mediaCount += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(jflzFw.getId(), strErr);
                        }
                        com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaCount);
                    }
                } else {
                    // 检查图斑状态是否需要变更--有照片或地图截图
                    com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }
            }
            refreshDikuaiView();
            jbxxFragment.save(taskPrj);
            // 需要重新计算面积
            if (strMapAll != null) {
                // The centroid is the mean of the vertex E6 values with integer division, stored
                // in degrees on gallery; the region and name lookups below use it.
                byte[] buffer = GeometryUtil.getWkbFromWkt(strMapAll);
                WKBReader reader = new WKBReader();
                Geometry geo = null;
                try {
                    geo = reader.read(buffer);
                } catch (Exception e1) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                    return;
                }
                ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);
                if (geoPoints != null && geoPoints.size() != 0) {
                    long lon = 0;
                    long lat = 0;
                    for (GeoPoint point : geoPoints) {
                        lat += point.mLat;
                        lon += point.mLon;
                    }
                    gallery.setLat(lat / geoPoints.size() / 1e6);
                    gallery.setLon(lon / geoPoints.size() / 1e6);

                    // 计算面积 平方米
                    double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(geoPoints);
                    // Area is in square metres. "-7" and own-created "7" projects keep two
                    // decimals; other projects show area / 666.66 with one decimal, so 1234.567
                    // gives 1.8518 and "1.9".
                    if (taskPrj != null) {
                        if ("-7".equals(taskPrj.getBizId())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            if(((TaskLzgdPrj)taskPrj).ismycreate())
                                taskPrj.setArea(df.format(area));
                        } else if ("7".equals(taskPrj.getBizId())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            if(((TaskJflzPrj)taskPrj).ismycreate()) {
                                taskPrj.setArea(df.format(area));
                                ((TaskJflzPrj) taskPrj).setShape(strMapAll);
                                ((TaskJflzPrj) taskPrj).setShapeG(strMapAllG);
                                taskPrj.setChangeshape(1);
                            }
                        } else {
                            DecimalFormat df = new DecimalFormat("##0.0");
                            taskPrj.setArea("" + df.format(area / 666.66));
                        }
                    }

                    // The record takes the same area: tbmj1 for "-7", house area for "7", and mj
                    // with one decimal otherwise.
                    if (gallery != null) {
                        if ("-7".equals(gallery.getBizid())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            gallery.setTbmj1(df.format(area));
                        } else if ("7".equals(gallery.getBizid())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(df.format(area),0));
                            if (situationFragment instanceof JFLZWyxxFragment) {
                                ((JFLZWyxxFragment) situationFragment).setMj(String.valueOf(area));
                            }
                        } else {
                            DecimalFormat df = new DecimalFormat("##0.0");
                            gallery.setMj("" + df.format(area / 666.66));
                            if (situationFragment instanceof XFWyxxFragment) {//更新外业信息面板中的面积
                                situationFragment.setOrginGallery(gallery);
                            }
                        }
                    }
                }
            }

            // The record is saved before redrawing and before the lookups below, so the new shape
            // is stored even if they fail.
            saveTemp();


            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();

            plotAreaChange = true;

            // 加载图形数据
            showLayerData();
            focusAndZoomToGalleryShape(gallery);

            // bizId "5" shows the new area in the situation fragment; others in basic info.
            if (taskPrj.getBizId().equals("5")) {
                if (situationFragment != null) {//更新基本信息面板中的面积
                    situationFragment.setOrginGallery(gallery);
                }
            } else {
                if (jbxxFragment != null) {
                    jbxxFragment.setOriginPrj(taskPrj);
                }
            }

            if(mProgress==null){
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);//设置对话框在正对画面区域不可取消
            mProgress.setCanceledOnTouchOutside(false);//设置对话框之外的区域不可取消
            mProgress.setMessage("请稍后...");
            mProgress.show();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> iObservableEmitter) {
                    // For "-7" and "7" projects, region code and name and the village code and
                    // fwzl are fetched when online; failures keep the old values. A default place
                    // name is then fetched for every type, and its failure goes to onError.
                    if ("-7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskLzgdPrj) {
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if (region != null&&!TextUtils.isEmpty(region.getName())&&!TextUtils.isEmpty(region.getCode())) {
                            ((TaskLzgdPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskLzgdPrj) taskPrj).setXzqmc(region.getName());
                        }

                        StringBuffer code = new StringBuffer();
                        StringBuffer name = new StringBuffer();
                        boolean bret = false;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            bret = mApp.getSurveyLogic().getVillageInfo(code, name, gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if (bret) {//第一个返回值是编码，第二个返回值是名称
                            if (!TextUtils.isEmpty(code.toString()))
                                ((TaskLzgdPrj) taskPrj).setXzqdmsys(code.toString());
                            if (!TextUtils.isEmpty(name.toString()))
                                ((TaskLzgdPrj) taskPrj).setFwzl(name.toString());
                        }

                    } else if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if (region != null&&!TextUtils.isEmpty(region.getName())&&!TextUtils.isEmpty(region.getCode())) {
                            ((TaskJflzPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskJflzPrj) taskPrj).setXzqmc(region.getName());
                        }

                        StringBuffer code = new StringBuffer();
                        StringBuffer name = new StringBuffer();
                        boolean bret = false;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            bret = mApp.getSurveyLogic().getVillageInfo(code, name, gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if (bret) {
                            if (!TextUtils.isEmpty(code.toString()))
                                ((TaskJflzPrj) taskPrj).setXzqdmsys(code.toString());
                            if (!TextUtils.isEmpty(name.toString()))
                                ((TaskJflzPrj) taskPrj).setFwzl(name.toString());
                        }

                    }
                    StringBuffer bz = new StringBuffer();

                    if (GalleryDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), bz, error) == true) {
                        iObservableEmitter.onNext(bz.toString());
                        iObservableEmitter.onComplete();
                    } else {
                        if(!iObservableEmitter.isDisposed())
                            iObservableEmitter.onError(new Throwable("获取默认名称失败！"+error.toString()));
                    }
                }
            })
                    .compose(RxJavaUtil.<String>transformerToMain())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // The name becomes the zone of a TaskXcJgPrj; for a TaskDczfPrj it
                            // becomes tbAddress and also the address, unless the user edited a
                            // non-empty address. saveTemp then stores the project.
                            if (taskPrj != null) {
                                if (taskPrj instanceof  TaskXcJgPrj) {
                                    TaskXcJgPrj prj = (TaskXcJgPrj) taskPrj;
                                    prj.setZone(result == null ? "" : result);
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if (taskPrj instanceof TaskDczfPrj) {
                                    TaskDczfPrj prj = (TaskDczfPrj) taskPrj;
                                    //地址
                                    prj.setTbAddress(result==null?"":result);
                                    if(!prj.isAddrEdit()||TextUtils.isEmpty(prj.getAddress())) {//如果存在编辑后的地址，则不修改
                                        prj.setAddress(result==null?"":result);
                                        prj.setAddrEdit(false);
                                    }
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if (taskPrj instanceof TaskLzgdPrj) {
                                    TaskLzgdPrj prj = (TaskLzgdPrj) taskPrj;
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if (taskPrj instanceof TaskJflzPrj) {
                                    TaskJflzPrj prj = (TaskJflzPrj) taskPrj;
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }

                                saveTemp();
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
	
	public void refreshNavIcon() {
        // Selects the nav icon, meaning no target, when the record has no outline and no photo
        // with both coordinates non-zero; photos come from medias in preview, otherwise from the
        // database.
        boolean hasPosition = MapUtil.getGeoPointList(gallery)!=null;
        if(!hasPosition){
            if(mIsOnlinePreview){
                for(Media media : medias){
                    if(media.getType()==1){
                        if(media.getLat()!=0&&media.getLon()!=0){
                            hasPosition=true;
                            break;
                        }
                    }
                }
            }else{
                List<Media> photoMedias = new ArrayList<Media>();
                if(GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), photoMedias, error)){
                    for(Media media : photoMedias){
                        if(media.getType()==1){
                            if(media.getLat()!=0&&media.getLon()!=0){
                                hasPosition=true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if(hasPosition){
            snapDetailIvNav.setSelected(false);
        }else{
            snapDetailIvNav.setSelected(true);
        }
    }
	
	public void refreshLayerDatas(boolean canLocate) {
        // Like showLayerData, but outside preview and with no house form open it reloads medias
        // from the database before drawing; canLocate then calls locate without toasts. In preview
        // no media arrows are drawn here.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        
        if(taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz()==1){
        	showGalleryNotMainShapeLayer();
        }
        
        if(taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz()==1){
        	showJflzFwNotMainShapeLayer();
        }
        
        if("7".equals(taskPrj.getBizId())){
	        showJflzPrjShapeLayer();
        }else if("-7".equals(taskPrj.getBizId())  && "TB".equals(((TaskLzgdPrj) taskPrj).getType())){
        	showLzgdTBShapeLayer();
        }else{
        	showGalleryShapeLayer();
        }
        
        if("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility()==View.VISIBLE && showJflzFw!=null){
        	showJflzFzMediaLayer(showJflzFw);
        	if(canLocate){
                locate(false);
            }
        }else{
        	if(!mIsOnlinePreview){
                medias.clear();
                if(GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)){
                    for(Media media:medias){
                        if(media.getType()!=1&&media.getType()!=2){
                            continue;
                        }
                        showMediaLayer(media);
                    }
                    if(canLocate){
                        locate(false);
                    }
                }
            }
        }
        
    }
	
	@Override
	public void removeLayout(){
		// Base removal first, then the same view, listener and receiver teardown as destroyLayout;
		// it stops the recorder rather than the player and keeps the selected sub-record and scale
		// bar padding.
		super.removeLayout();
		mIsDeleted=false;
		if(snapDetailLayout!=null){
			mUiContainer.removeView(snapDetailLayout);
			snapDetailLayout=null;
			m_vdsPolygon.clear();
	        arrowMarkers.clear();
	        playingVideoMaker=null;
	        medias.clear();
		}
		if(mGpsUtils!=null&&null!=mOnSatelliteListener){
			mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
		}
		if(mGpsUtils!=null){
			mGpsUtils.removeSatelliteListener();
		}
		if(cloudResultReciver!=null){
			mContext.unregisterReceiver(cloudResultReciver);
			cloudResultReciver=null;
		}
		if(mGalleryDelReceiver!=null){
			mContext.unregisterReceiver(mGalleryDelReceiver);
			mGalleryDelReceiver=null;
		}
		try {
		    RecordManager.stop();
        }
        catch (Exception e) {}
	}
	
	public void resetCloudIcon(){
		// The icon shows stored results by requestId: any service in state 1 shows the result
		// icon, all in state 3 (or none at all) shows the plain icon, anything else the
		// in-progress icon. A failed lookup leaves the icon as it was.
		if(mIsOnlinePreview){
			snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
		}else{
			if(TextUtils.isEmpty(gallery.getRequestId())){
				//不存在
				snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
			}else{
				CloudServiceRoot cloudRoot = new CloudServiceRoot();
				cloudRoot.setRequestId(gallery.getRequestId());
				if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudRoot, strErr)){
					List<String> done = new ArrayList<String>();
					List<String> downloaded = new ArrayList<String>();
					for(CloudService cloudService:cloudRoot.getCloudServices()){
						if(cloudService.state == 1){
							done.add(cloudService.tag);
						}else if(cloudService.state == 3){
							downloaded.add(cloudService.tag);
						}
					}
					if(done.size()>0){
						snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
					}else{
						if(downloaded.size()==cloudRoot.getCloudServices().size()){
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
						}else{
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
						}
					}
				}
			}
		}
	}

	public void resetVideoIcon(){
		// The video button shows the waiting state while a local video request exists for this
		// record, otherwise the request state.
		boolean hasVideo = VideoDatabase.getInstance(mContext).hasVideo(taskPrj.getBizId(), gallery.getId());
		if(hasVideo){
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
			task_detail_video_tv.setText("等待呼叫");
		}else{
			task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
			task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
			task_detail_video_tv.setText("视频请求");
		}
	}
		
	public void setArrowMSEL(String id) {
		// Highlights the marker for media id and centres on that photo, or on a video's first
		// position. Other markers get the normal style and are hidden, except that an empty id
		// shows them all. The playing-video marker is removed first.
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
						if (media.getType() == 1) {
							// MapPos takes (longitude, latitude), the same x-then-y order used for
							// video positions.
							MapPos pos = new MapPos(media.getLon(), media.getLat());
							if (pos != null) {
								moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
							}
						} else if (media.getType() == 2) {
							if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
								MapPos pos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
										media.getVideoLocation().itemsList.get(0).y);
								if (pos != null) {
									moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
								}
							}
							
						}
						break;
					}
				}
			} else {
				arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
				if(id.equals("")){
					arrowMarkers.get(key).setVisible(true);
				}else{
					arrowMarkers.get(key).setVisible(false);
				}
			}
		}
	}
	
	public void setBottomActionVisiable(boolean delPhotoBtVisible, boolean saveSnapBtVisible) {
		if(delPhotoReal!=null){
			delPhotoReal.setVisibility(delPhotoBtVisible?View.VISIBLE:View.GONE);
		}
		if(savePhotoReal!=null){
			savePhotoReal.setVisibility(saveSnapBtVisible?View.VISIBLE:View.GONE);
		}
	}
	
	public void setSnapSaveBtVisiable(boolean saveBtVisible) {
		// Hiding the photo save button shows the action bar instead, except in preview or cancel
		// mode, and the choice is kept for the scroll listener.
		showBottomAction = !saveBtVisible;
		if(saveBtVisible){
			bottomActionLayout.setVisibility(View.GONE);
		}else{
			if(!(mCanCancel||mIsOnlinePreview)){
				bottomActionLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void showBaord(boolean show) {
		// Keyboard shown: the sheet closes and locks, and the bottom buttons hide. Keyboard
		// hidden: the sheet unlocks and, unless it is in EXIT, the current tab's buttons come back
		// by mode.
		if(scrollLayout!=null&&scrollLayout.getVisibility()==View.VISIBLE){
			if(show){
		    	scrollLayout.setToClosed();
		    	scrollLayout.setEnable(false);
		    	if(!mIsOnlinePreview&&bottomAction.getVisibility()==View.VISIBLE){
		    		bottomAction.setVisibility(View.GONE);
		    	}
		    	if(!mIsOnlinePreview&&dikuaiImg.getVisibility()==View.VISIBLE){
		    		dikuaiImg.setVisibility(View.GONE);
		    	}
		    	if(mIsOnlinePreview&&bottomSaveShareBtn.getVisibility()==View.VISIBLE){
		    		bottomSaveShareBtn.setVisibility(View.GONE);
		    	}
		    	if(mCanCancel&&bottomCancelShareBtn.getVisibility()==View.VISIBLE){
		    		bottomCancelShareBtn.setVisibility(View.GONE);
		    	}
		    }else{
		    	scrollLayout.setEnable(true);
		    	if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
		    		if(situationFragment!=null&&isShowSituatFG){
		    			if(mIsOnlinePreview){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.VISIBLE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}else if(mCanCancel){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.VISIBLE);
		    			}else{
		    				bottomAction.setVisibility(View.VISIBLE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}
		    		}else if(jbxxFragment!=null&&isShowJbxxFG){
		    			if(mIsOnlinePreview){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.VISIBLE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}else if(mCanCancel){
		    				bottomAction.setVisibility(View.GONE);
		    				dikuaiImg.setVisibility(View.GONE);
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.VISIBLE);
		    			}else{
		    				bottomAction.setVisibility(View.GONE);
		    				if(taskPrj instanceof TaskLzgdPrj&&((TaskLzgdPrj) taskPrj).getSffz()!=2){
		    					dikuaiImg.setVisibility(View.GONE);
		    				}else if(taskPrj instanceof TaskJflzPrj&&((TaskJflzPrj) taskPrj).getSffz()!=2){
		    					dikuaiImg.setVisibility(View.GONE);
		    				}else{
		    					dikuaiImg.setVisibility(View.VISIBLE);
		    				}
		    				bottomSaveShareBtn.setVisibility(View.GONE);
		    				bottomCancelShareBtn.setVisibility(View.GONE);
		    			}
		    		}
		    	}
		    }
		}
    }
	
	@Override
	public void showLayout(){
		super.showLayout();
		// Each receiver is registered only if not already, and teardown unregisters it; satellite
		// updates restart, and the scale bar moves above the open sheet.
		if(cloudResultReciver==null){
			cloudResultReciver = new CloudIdUpdateReceiver();
			IntentFilter filter1 = new IntentFilter("new.cloud.result");
			mContext.registerReceiver(cloudResultReciver, filter1);
		}
		if(mGalleryDelReceiver==null){
			mGalleryDelReceiver = new TaskDeleteReceiver();
			IntentFilter filter= new IntentFilter("task.change");
			mContext.registerReceiver(mGalleryDelReceiver, filter);
		}
		if(mGpsUtils!=null){
			mGpsUtils.addSatelliteListener();
		}
		addLayout();
		((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0f),DensityUtil.getRealHeight(mContext)*0.5f+DensityUtil.dip2px(mContext, 120.0f)));
	}
	
    /**
     * Plain open with no sub-record preselected; the two overloads below first set the house or
     * sub-plot whose form should open.
     */
    public void showLayout(TaskPrj taskPrj,Gallery gallery){
    	showLayout(taskPrj,gallery,false,false,false, null,null,null,null,null,false);
    }
    
    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskJflzFw jflzFw){
    	this.showJflzFw=jflzFw;
    	showLayout(taskPrj,gallery,false,false,false, null,null,null,null,null,false);
    }
    
    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskLzgdTb lzgdTb){
    	this.showLzgdTb=lzgdTb;
    	showLayout(taskPrj,gallery,false,false,false, null,null,null,null,null,false);
    }

    public void showLayout(TaskPrj taskPrj, Gallery gallery, boolean isNewAdd, boolean isPreview, boolean canCancel, String shareId, String userTarget, String messageId,final TaskXfjbPrj taskXfjbPrj,final TaskXfjbTb taskXfjbTb,boolean isWjbsBackXf) {
        // The order matters: fields first, then medias, then showLayout() to build the views, then
        // fragments, drawing, icons and focus, which all read these fields.
        this.taskPrj=taskPrj;
        this.gallery=gallery;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isPreview;
        this.mChatMsgId = messageId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        this.taskXfjbPrj=taskXfjbPrj;
        this.taskXfjbTb=taskXfjbTb;
        this.isWjbsBackXf=isWjbsBackXf;

        medias.clear();
        // medias is cleared and reloaded: from the gallery's online list in preview, otherwise
        // from the database.
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                medias.addAll(gallery.getOnlineMediaList());
            }
        } else {
            GalleryDao galleryDao = GalleryDao.getInstance(mContext);
            galleryDao.getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        }
        showLayout();

        // Fragments from an earlier showing are removed before new ones are built and added.
        if (photoFragment != null) {
            supportFragmentManager.beginTransaction().remove(photoFragment).remove(situationFragment).remove(jbxxFragment).remove(jflzWyxxFzFragment).commitAllowingStateLoss();
        }
        if (lzgdWyxxFzFragment != null) {
            supportFragmentManager.beginTransaction().remove(lzgdWyxxFzFragment).commitAllowingStateLoss();
        }

        // One fragment set per project type: situation, basic info and photo. Any other type is
        // given type 908, a generic situation fragment and an empty basic info, and the basic-info
        // tab hides.
        if(taskPrj instanceof TaskWjbsPrj){
            situationFragment= new WjbsExternalSituationFragment(mContext,scrollLayout,(TaskWjbsTb) gallery,mIsOnlinePreview);
            jbxxFragment = new WjbsJbxxFragment(scrollLayout,mContext, (TaskWjbsPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        }else if(taskPrj instanceof TaskXcJgPrj){
            situationFragment=new XCJGWyxxFragment((TaskXcJgTb) gallery,mIsOnlinePreview);
            jbxxFragment=new XCJGJbxxFragment((TaskXcJgPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        }else if(taskPrj instanceof TaskXfjbPrj){
            situationFragment = new XFWyxxFragment((TaskXfjbPrj) taskPrj,(TaskXfjbTb) gallery,mContext,mUiMgr,mIsOnlinePreview,isWjbsBackXf);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new XFJbxxFragment((TaskXfjbPrj) taskPrj);
        }else if(taskPrj instanceof TaskDczfPrj){
            jbxxFragment = new DCZFJbxxFragment((TaskDczfPrj) taskPrj);
            situationFragment=new DCZFWyxxFragment(taskPrj,(TaskDczfTb) gallery,mIsOnlinePreview);
            photoFragment = new OverseeRealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        }else if(taskPrj instanceof TaskLzgdPrj) {
            GalleryDao galleryDao = GalleryDao.getInstance(mContext.getApplicationContext());
            // The DAO fills lzgdTbList with every row for this project id.
            galleryDao.getLzgdTbsByPrjIdFromDb(taskPrj.getId(), lzgdTbList, strErr);
            // The record's own row (f_ismain 1) comes back too: only its sub-plots are listed.
            for (Iterator<TaskLzgdTb> it = lzgdTbList.iterator(); it.hasNext(); ) {
                if (it.next().ismain())
                    it.remove();
            }
            jbxxFragment = new LZGDJbxxFragment(taskPrj);
            situationFragment = new LZGDWyxxFragment((TaskLzgdPrj) taskPrj, (TaskLzgdTb) gallery, lzgdTbList,mIsOnlinePreview);
            // The sub-plot form is built for the sub-plot passed in, or for the record itself.
            TaskLzgdTb tmp = showLzgdTb;
            if (tmp == null) {
                tmp = (TaskLzgdTb) gallery;
            }
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj)taskPrj, tmp, mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK);
            // With getMpjg() 1 or type "FW": the add button shows when getSffz() is 1, the
            // boundary button when it is 2, and the situation tab hides when it is 0. getMpjg() 2
            // shows only the situation tab; other values hide all three.
            if (((TaskLzgdPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskLzgdPrj) taskPrj).getType())) {
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskLzgdPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((LZGDJbxxFragment) jbxxFragment).setChangeFzListener(new LZGDJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int sffz) {
                    // Moving getSffz() away from 1 deletes every stored sub-plot and empties the
                    // list before the new value is set.
                    if (sffz != 1) {
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(lzgdTb.getId(), "-7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + String.valueOf(strErr));
                            }
                        }
                        lzgdTbList.clear();

                    }
                    ((TaskLzgdPrj) taskPrj).setSffz(sffz);
                    // getSffz() 1 shows the add button and tells the situation fragment it lists
                    // sub-plots; 2 shows the boundary button; 3 shows neither. The map is redrawn
                    // afterwards.
                    if (sffz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);


                        ((LZGDWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (sffz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (sffz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }

                    showLayerData();
                }

                // The boolean form only toggles the add button and the fragment's sub-plot mode,
                // and always shows the situation tab.
                @Override
                public void onChangeFz(boolean fz) {
                    if (fz) {
                        view_add_zd.setVisibility(View.VISIBLE);
                    } else {
                        view_add_zd.setVisibility(View.GONE);
                    }
                    ((LZGDWyxxFragment) situationFragment).setFz(fz);
                    wySnapDetail.setVisibility(View.VISIBLE);

                }

                // onChangeMpjg(false) deletes all sub-plots; either way getSffz() resets to 0 and
                // the add and boundary buttons hide.
                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    if (!isMpjg) {
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(lzgdTb.getId(), "-7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + String.valueOf(strErr));
                            }
                        }
                        lzgdTbList.clear();

                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }

                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((LZGDWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskLzgdPrj) taskPrj).setSffz(0);

                }
            });
            ((LZGDWyxxFragment) situationFragment).setClickFzListener(new LZGDWyxxFragment.ClickFzListener() {
                // Tapping a sub-plot in the situation list opens its form.
                @Override
                public void onClickFz(TaskLzgdTb lzgdTb) {
                    showLzgdFzFG(lzgdTb);
                }
            });
        }else if(taskPrj instanceof TaskJflzPrj) {
            GalleryDao galleryDao = GalleryDao.getInstance(mContext.getApplicationContext());
            galleryDao.loadJflzFwsByPrjId(taskPrj.getId(), jflzFwList, strErr);
            // The record's own house (f_ismain 1) comes back too: only its houses are listed.
            for (Iterator<TaskJflzFw> it = jflzFwList.iterator(); it.hasNext(); ) {
                if (it.next().ismain())
                    it.remove();
            }
            jbxxFragment = new JFLZJbxxFragment(taskPrj);
            situationFragment = new JFLZWyxxFragment((TaskJflzPrj) taskPrj, (TaskJflzFw) gallery, jflzFwList,mIsOnlinePreview);
            TaskJflzFw tmp = showJflzFw;
            if (tmp == null) {
                tmp = (TaskJflzFw) gallery;
            }
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj)taskPrj, tmp, mIsOnlinePreview);
            // The last argument tells the photo fragment whether the house's tjState is 2.
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK, ((TaskJflzFw)gallery).getTjState() == 2);
            if (((TaskJflzPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskJflzPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((JFLZJbxxFragment) jbxxFragment).setChangeFzListener(new JFLZJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int sffz) {
                    if (sffz != 1) {
                        for (TaskJflzFw jflzFw : jflzFwList) {
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(jflzFw.getId(), "7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + String.valueOf(strErr));
                            }
                        }
                        jflzFwList.clear();

                    }
                    ((TaskJflzPrj) taskPrj).setSffz(sffz);
                    // Houses follow the same rules as sub-plots, and the sync button also hides
                    // for getSffz() 1 and shows for 2 and 3.
                    if (sffz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.GONE);
                    } else if (sffz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE);
                    } else if (sffz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE);

                        // the single house takes over the project's shape and area
                        gallery.setShape(((TaskJflzPrj)taskPrj).getShape());
                        ((TaskJflzFw)gallery).setFwmj(StringUtil.getDouble(taskPrj.getArea(), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            ((JFLZWyxxFragment)situationFragment).setMj(df.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)));
                        }
                    }

                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fz) {
                    if (fz) {
                        view_add_zd.setVisibility(View.VISIBLE);
                    } else {
                        view_add_zd.setVisibility(View.GONE);
                    }
                    ((JFLZWyxxFragment) situationFragment).setFz(fz);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }

                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    if (!isMpjg) {
                        for (TaskJflzFw jflzFw : jflzFwList) {
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(jflzFw.getId(), "7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + String.valueOf(strErr));
                            }
                        }
                        jflzFwList.clear();

                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    ivSync.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((JFLZWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskJflzPrj) taskPrj).setSffz(0);
                }
            });
            ((JFLZWyxxFragment) situationFragment).setClickFzListener(new JFLZWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskJflzFw jflzFw) {
                    showJflzFzFG(jflzFw);
                }
            });
        }else {
            gallery.setGalleryType(908);
            situationFragment = new YBYWWyxxFragment(scrollLayout,taskPrj,gallery,mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment=new EmptyJbxxFragment();
            wjbsJbxxDetail.setVisibility(View.GONE);
        }

        // Records whose bizId is not "7" get an empty house form fragment, so the shared hide and
        // remove transactions always have a fragment to act on.
        if (!"7".equals(taskPrj.getBizId())) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment();
        }


        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);

        // All four fragments go into the same frame; the tab methods below decide which one is
        // visible.
        supportFragmentManager.beginTransaction().add(R.id.frame,photoFragment).add(R.id.frame,situationFragment).add(R.id.frame,jbxxFragment).add(R.id.frame,jflzWyxxFzFragment).commitAllowingStateLoss();
        // 落章固地's sub-plot form is added too, hidden until showLzgdFzFG shows it.
        if (taskPrj instanceof TaskLzgdPrj) {
            supportFragmentManager.beginTransaction().add(R.id.frame, lzgdWyxxFzFragment).hide(lzgdWyxxFzFragment).commitAllowingStateLoss();
        }
        // First tab: basic info for new records, photos otherwise; isWjbsBackXf then switches to
        // the situation tab.
        if(isNewAdd){
            showWjbsJbxxFG(true);
        }else{
            showPhotoFG(true);
        }
        if(isWjbsBackXf){
            showSituationFG(true);
        }

        // isNeedSave enables saving on back, and plotAreaChange starts clean for this record.
        isNeedSave=true;
        plotAreaChange = false;
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // Map focus on open: for "7", the project outline, then the record's shape, then the first
        // house's shape, else the user's position; for others, the record's shape, for "-7" the
        // first sub-plot's shape, else the user's position.
        if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
            if (!focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                boolean res = !TextUtils.isEmpty(gallery.getShape()) || !(TextUtils.isEmpty(gallery.getShape1()));
                if (!res) {
                    for (TaskJflzFw gd : jflzFwList) {
                        res = focusAndZoomToGalleryShapeWithoutMedia(gd);
                        if (res) break;
                    }
                    if (!res) {
                        locate(false);
                    }
                } else {
                    focusAndZoomToGalleryShape(gallery);
                }
            }
        } else {
            boolean res = !TextUtils.isEmpty(gallery.getShape()) || !(TextUtils.isEmpty(gallery.getShape1()));
            if (!res) {
                if ("-7".equals(taskPrj.getBizId())) {
                    for (TaskLzgdTb gd : lzgdTbList) {
                        res = focusAndZoomToGalleryShapeWithoutMedia(gd);
                        if (res) break;
                    }
                    if (!res) {
                        locate(false);
                    }
                } else
                    locate(false);
            } else {
                focusAndZoomToGalleryShape(gallery);
            }
        }

        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        // Sync hides for own records not yet submitted and for previews. For "7" the rule below
        // replaces this: shown only for getMpjg() 1 with getSffz() 2 or 3, or type "FW".
        if ((gallery.isMyCreate() && !gallery.isUploaded()) || mIsOnlinePreview) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.VISIBLE);
        }

        if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
            if ((((TaskJflzPrj) taskPrj).getMpjg() == 1 && (((TaskJflzPrj) taskPrj).getSffz() == 2
                    || ((TaskJflzPrj) taskPrj).getSffz() == 3)) || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                ivSync.setVisibility(View.VISIBLE);
            } else {
                ivSync.setVisibility(View.GONE);
            }
        }
        // For "-7" and "7" the audio bar hides, the layer style button shows, and a missing
        // village code is fetched.
        if ("-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId())) {
            view_audio.setVisibility(View.GONE);
            iv_layer_style.setVisibility(View.VISIBLE);
            checkXzqdmsys();
        } else {
            view_audio.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
        }
        // A sub-record passed through an overload opens its form at once.
        if ("-7".equals(taskPrj.getBizId()) && showLzgdTb != null) {
            showLzgdFzFG(true);
        }
        if ("7".equals(taskPrj.getBizId()) && showJflzFw != null) {
            showJflzFzFG(true);
        }
        // Reset last, so work done while opening does not count as a sub-record edit.
        isLzgdFwChange = false;
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from a screen above: re-adds the view, re-applies sheet offsets, status and
        // widget margin, and restores the scale bar padding, without reloading data.
        addLayout();
        if(scrollLayout != null){
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());

            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.getRealHeight(mContext)*0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    /**
     * Draws one media arrow: a photo with an azimuth at its position, a video at its first
     * recorded position, rotated by the stored angle. Photos and videos also join medias when
     * their id is not already there.
     */
    public void showMediaLayer(Media media) {
        Marker marker = null;
        if (media.getType() == 1 && !TextUtils.isEmpty(media.getAzimuth())) {
            MapPos centerPos = mApp.is_gcj02 ?
                    GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
            // Rotation is (360 - azimuth) % 360. Azimuth 90 gives 270, and azimuth 0 gives 0
            // rather than 360. A photo without an azimuth (picked from the album into a 宅基地 parcel
            // and turned into this record) gets no marker, as in the parcel's detail.
            marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
            marker.setRotation((360 - Float.parseFloat(media.getAzimuth())) % 360f);
        } else if (media.getType() == 2) {
            VideoLocation videoLocation = null;
            try {
                // Video tracks are parsed from JSON holding starttime, endtime, timeinterval and
                // items of position, x, y and angel; a malformed record gets no marker.
                JSONObject jsonObject = new JSONObject(media.getVideorecord());
                videoLocation = new com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation();
                videoLocation.starttime = jsonObject.getDouble("starttime");
                videoLocation.endtime = jsonObject.getDouble("endtime");
                videoLocation.timeinterval = jsonObject.getInt("timeinterval");
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item item = videoLocation.new Item();
                    item.position = jsonObject1.getInt("position");
                    item.x = jsonObject1.getDouble("x");
                    item.y = jsonObject1.getDouble("y");
                    item.angel = jsonObject1.getDouble("angel");
                    videoLocation.itemsList.add(item);
                }
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                videoLocation = null;
                e.printStackTrace();
            }
            if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                // x is longitude and y latitude: MapPos takes (x, y), while the GCJ-02 conversion
                // takes latitude first.
                MapPos centerPos = mApp.is_gcj02?
                        GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x) :
                        new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
                // Rotation is (360 - angel) % 360, so an angle of 90 gives 270.
                marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360f);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }

        // The duplicate check compares ids, so redrawing the same media does not grow the list.
        if (media.getType() == 1 || media.getType() == 2) {
            boolean isAlreadyExit = false;
            for (Media m : medias) {
                if (media.getId().equals(m.getId())) {
                    isAlreadyExit = true;
                }
            }
            if (!isAlreadyExit) {
                medias.add(media);
            }
        }
    }

    /**
     * Same drawing as showMediaLayer but never adds to medias; house media are drawn this way.
     */
    public void showMediaLayerNotAdd(Media media) {
        Marker marker = null;
        if (media.getType() == 1 && !TextUtils.isEmpty(media.getAzimuth())) {
            MapPos centerPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
            marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
            marker.setRotation((360 - Float.parseFloat(media.getAzimuth())) % 360f);
        } else if (media.getType() == 2) {
            VideoLocation videoLocation = null;
            try {
                JSONObject jsonObject = new JSONObject(media.getVideorecord());
                videoLocation = new com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation();
                videoLocation.starttime = jsonObject.getDouble("starttime");
                videoLocation.endtime = jsonObject.getDouble("endtime");
                videoLocation.timeinterval = jsonObject.getInt("timeinterval");
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item item = videoLocation.new Item();
                    item.position = jsonObject1.getInt("position");
                    item.x = jsonObject1.getDouble("x");
                    item.y = jsonObject1.getDouble("y");
                    item.angel = jsonObject1.getDouble("angel");
                    videoLocation.itemsList.add(item);
                }
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                videoLocation = null;
                e.printStackTrace();
            }
            if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                MapPos centerPos = mApp.is_gcj02 ?
                        GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x) : new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
                marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360f);
            }
        }
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    public void snapBackBtnClick(){
        if(0 != 0){
            ((Observable) null).subscribe(new Consumer<String>(){
                        @Override
                        public void accept(String data) {
                            LogUtils.i("syn", data);
                            if(mProgress != null && mProgress.isShowing())
                                mProgress.dismiss();

                            backBtnClick();
                        }
                    },new Consumer<Throwable>(){
                        @Override
                        public void accept(Throwable e) {
                            if(mProgress != null && mProgress.isShowing())
                                mProgress.dismiss();
                            backBtnClick();
                        }
                    });
        }else{
            backBtnClick();
        }
    }

    /**
     * While a video plays: hides every arrow and puts one highlighted marker at the track item at
     * position; a position past the end of the list leaves no marker.
     */
    public void updateVideoMSEL(String id, int position) {
        for (Media media : medias) {
            if (id.equals(media.getId())) {
                Iterator<String> iterator = arrowMarkers.keySet().iterator();
                while (iterator.hasNext()) {
                    Marker marker = arrowMarkers.get(iterator.next());
                    marker.setVisible(false);
                }

                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                if (media.getVideoLocation()
                        .itemsList != null && media.getVideoLocation().itemsList.size() > 0 &&
                        position < media.getVideoLocation().itemsList.size()) {
                    MapPos centerPos = mApp.is_gcj02 ?
                            GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x) :
                            new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
                    playingVideoMaker = new Marker(m_proj.fromWgs84(centerPos), getSelMSB().buildStyle());
                    playingVideoMaker.setRotation((float) (360 - media.getVideoLocation().itemsList.get(position).angel) % 360f);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Refreshes the cloud icon when a "new.cloud.result" broadcast lists an id of this record's
     * queries. With a cloudId set only that id is checked; otherwise the ids of the services
     * stored under the requestId.
     */
    class CloudIdUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || gallery == null) {
                return;
            }

            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(ids)) {
                return;
            }

            if (!TextUtils.isEmpty(gallery.getCloudId())) {
                for (String id : ids) {
                    if (gallery.getCloudId().equals(id)) {
                        resetCloudIcon();
                        return;
                    }
                }
                return;
            }

            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot serviceRoot = new CloudServiceRoot();
                serviceRoot.setRequestId(gallery.getRequestId());
                boolean ret = CloudDbManager.getInstance(mContext)
                        .getRootCloudQueryFromDbByRequestId(serviceRoot, strErr);
                if (ret && CollectionUtil.isNotEmpty(serviceRoot.getCloudServices())) {
                    for (CloudService cloudService : serviceRoot.getCloudServices()) {
                        for (String id : ids) {
                            if (cloudService.id.equals(id)) {
                                resetCloudIcon();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
