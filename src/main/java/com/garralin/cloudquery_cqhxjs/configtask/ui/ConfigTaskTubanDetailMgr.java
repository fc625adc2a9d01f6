/*
 * Runs the detail screen for one parcel record of a configured survey task, drawn over the map. A
 * sliding ScrollLayout panel holds a basic-info fragment, one or two situation fragments and a
 * photo fragment, each picked by the task's f_remark or isGdzldj. A LocalVectorDataSource layer
 * shows the parcel shape, a center star and arrow markers for photos and videos.
 * showLayout(ConfigTaskInfo, ...) copies key TaskField values into the tuBanKeyValue string cache,
 * loads media, builds the fragments and draws the layers; drawing screens report back through the
 * refresh*LayerDatas methods, which update both the fields and the cache and then persist through
 * saveTemp. backBtnClick sets the record status from what is filled in, saves, and may start an
 * upload whose worker thread reports to mHandler, while destroyLayout undoes the receivers,
 * listeners and fragments that showLayout set up.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton.AudioTouchListener;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton.OnAudioFinishListener;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import com.sobot.chat.api.apiUtils.SobotApp;
import io.reactivex.functions.Consumer;
import java.io.File;
import java.util.UUID;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjSwdyxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjTrxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoWyxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import android.util.Log;
import android.view.LayoutInflater;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import org.aspectj.lang.JoinPoint;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.FrameLayout;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import org.json.JSONArray;
import android.view.Gravity;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.vividsolutions.jts.io.WKBReader;
import android.text.Html;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;
import java.util.Iterator;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import java.text.DecimalFormat;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import android.content.IntentFilter;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskDcwyFragment;
import com.garralin.cloudquery_cqhxjs.configtask.util.ChangeMediaTypetypeListener;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;

/**
 * Serves as the click listener for every panel control wired in bindClick and as the keyboard
 * listener that the fragments call through showBaord, so one instance owns all panel state for the
 * record on screen.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Sliding panel that hosts the fragments; its OPENED, CLOSED and EXIT states drive
     * mOnScrollChangedListener and decide which bottom buttons may show. destroyLayout sets it to
     * null, so code that can run after that checks it first.
     */
    private ScrollLayout scrollLayout;
    private ViewGroup snapDetailLayout;
    private RelativeLayout snapDetailWidgets;
    private LinearLayout wjbsJbxxDetail;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private TextView tab2TitleTv;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout backPhotoReal;
    private LinearLayout changePhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private TextView wyTitle;
    private TextView photoTitle;
    private TextView tvDikuai;
    /**
     * Record shown on screen; its TaskField list is what gets written to the database, while
     * tuBanKeyValue holds string copies of a few of its values for quick reads.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * Task the record belongs to; f_remark and isGdzldj pick the fragment kinds, f_bizid keys
     * server calls, and f_tablename names the local database file.
     */
    private ConfigTaskInfo taskInfo;

    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    /**
     * Marker for the current playback position of a video, added by updateVideoMSEL; removed from
     * m_vdsPolygon before each replacement and whenever photo playback is left.
     */
    private Marker playingVideoMaker;
    /**
     * True when the record came in as a new addition: saving then inserts rather than updates, and
     * leaving it unplaced offers to delete it in backBtnClick.
     */
    private boolean isNewAdd;

    /**
     * Built anew by each uploadData call and dismissed by mHandler when the upload reports success
     * or failure.
     */
    private DataExportDialog uploadDialog;

    /**
     * Work area picked by chooseWorkArea; null until a region list has arrived, and read by
     * locateToMyWorkArea to move the map.
     */
    private RegionEntity chosenRegion;

    /**
     * The fragment slots are filled in each showLayout call according to the task kind;
     * situation2Fragment is set only in the Gdzldj branch, so every use of it is guarded by a null
     * check.
     */
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private BaseWithAudioFragment situation2Fragment;
    private BasePhotoFragment photoFragment;
    private AudioRecordButton audioRecordBt;
    private LinearLayout bottomAction;
    /**
     * Services taken from the app's cloud node list for the latest query; sendNewCloudQuery fills
     * each with the request data, and its worker code then walks the same list.
     */
    private List<CloudService> cloudServices;
    /**
     * Listens for "new.cloud.result" broadcasts while the screen is registered; set in showLayout
     * and unregistered in destroyLayout and removeLayout.
     */
    private CloudServiceReceiver cloudResultReciver;

    /**
     * Column names as stored in TaskField.f_fieldname. f_changeshape is set to 1 whenever a new
     * shape is drawn and back to 0 after a successful upload.
     */
    private static final String F_ISMYCREATE = "f_ismycreate";
    private static final String F_TBBH = "f_tbbh";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_YDWD = "f_ydwd";
    private static final String F_YDJD = "f_ydjd";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_STATUS = "f_status";
    private static final String F_SFYDJZL = "f_sfydjzl";
    private static final String F_QLR = "f_qlr";
    private static final String F_CHANGESHAPE = "f_changeshape";

    /**
     * Media passed in by the share overload of showLayout. During online preview they stand in for
     * the database media, and saveShareTask downloads each one before inserting it.
     */
    private List<Media> onlineMedias;
    /**
     * Which tab was last made visible by the show*FG methods; showBaord reads these flags to
     * restore the right buttons when the keyboard closes, and the scroll listener reads them
     * before showing the photo action bar.
     */
    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;

    /**
     * Sync icon that opens the popup built in showSyncTip.
     */
    private ImageView ivSync;
    /**
     * Full-screen popup showing the survey sketch; replaced on every showDrawPopupView call.
     */
    private PopupWindow popupWindow;

    private View popView;
    /**
     * mProgressDialog is shared by the network actions (sync, cloud query, share save and cancel,
     * video request); mProgress serves audio saving and the redraw flow. Both are created on first
     * use and reused afterwards.
     */
    private ProgressDialog mProgressDialog;
    private ProgressDialog mProgress;

    /**
     * Work areas for the task, read from a local cache or from the server;
     * refreshAndChooseWorkArea clears and refills it, then chooseWorkArea reads it.
     */
    private List<RegionEntity> workAreaList = new ArrayList();

    /**
     * Registered in showLayout for "task.change" broadcasts. Because the default of the isAdd
     * extra is true, a broadcast without that extra counts as an addition and reads nothing.
     */
    class TaskAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra("isAdd", true)) {
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    /**
     * Receiver instance kept so it can be unregistered exactly once in destroyLayout or
     * removeLayout.
     */
    private TaskAddReceiver mGalleryDelReceiver;

    /**
     * f_remark value of the task kind that places a parcel by point and uses a survey sketch, with
     * its own basic-info, situation and photo fragments.
     */
    public static final String TASK_ZJD = "zjd";

    /**
     * f_remark value of the task kind whose upload returns a server-assigned parcel number that
     * mHandler writes into f_tbbh.
     */
    public static final String TASK_DCWY = "dcwy";

    /**
     * Media of the current record shown on the map; showMediaLayer adds to it without repeating an
     * id, and destroyLayout empties it.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Single data source for the detail layer: parcel polygons, the center star and media arrows
     * all go here, so clearing it wipes the whole overlay. initLayer replaces it.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private LocationOverlay myLocationOverlay;
    /**
     * Maps a media id to its arrow marker so setArrowMSEL and updateVideoMSEL can restyle or hide
     * markers; every redraw clears it along with m_vdsPolygon so that no entry points at a removed
     * marker.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    /**
     * Set by getGps once PermissionAspect lets the call proceed; stays null otherwise, which is
     * why each use checks it.
     */
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    /**
     * Map focus recorded after the last recenter in locate; a move of more than 10 E6 units from
     * it in either axis makes locate recenter again.
     */
    private GeoPoint lastLoca;
    /**
     * Error buffer shared by data-manager and server calls, which append to it; toasts read it
     * after a call fails.
     */
    private StringBuffer error = new StringBuffer();
    private boolean isShowSituat2FG = false;
    private View dikuaiImg;
    /**
     * Set to true once a shape or point has come back from a drawing screen.
     */
    private boolean isDrawShap = false;
    private ImageView ivDikuai;
    private View tab2TitleView;

    /**
     * Set in showLayout; while true, leaving the screen or starting a sync first saves any unsaved
     * edits.
     */
    private boolean isNeedSave;
    private TextView tv_draw;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    /**
     * Share-cancel mode: edit buttons stay hidden and the cancel-share button shows in their
     * place.
     */
    private boolean mCanCancel;
    /**
     * Preview of a shared record that is not stored locally: media come from onlineMedias, edit
     * buttons stay hidden and the save-share button shows.
     */
    private boolean mIsOnlinePreview;
    private boolean mIsDeleted = false;
    /**
     * Second shared error buffer, used mostly for saves, upload setup and cloud database reads.
     */
    private StringBuffer strErr = new StringBuffer();
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    /**
     * String copies of selected fields keyed by column name, rebuilt in showLayout; the refresh
     * methods update it together with the TaskField values. Values may be null, or the text "null"
     * for f_lon and f_ismycreate, which are copied with String.valueOf without a null check.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private LinearLayout task_2_task;
    private View view_draw;
    /**
     * Set when a shape is redrawn or the sketch changes; both count as unsaved changes in
     * backBtnClick and before a sync, in addition to the fragments' own checkChange.
     */
    private boolean plotAreaChange, drawChange;
    /**
     * Newest sketch media (type 6) of a zjd record, found by refreshDrawView; when present the
     * sketch button opens it instead of starting a new sketch.
     */
    private Media drawMedia;
    /**
     * Results written on worker threads and read by the UI-thread callbacks that follow them.
     */
    private boolean m_bVideoResult = false;
    private boolean m_bResult = false;
    private PopupWindow synPopupWindow;
    private TextView tv_syn_confirm, tv_syn_cancel;
    /**
     * exitOffset is 104 dp; maxOffset is half the real screen height plus 54 dp, both set in
     * initUI and re-applied whenever the content height changes.
     */
    private int exitOffset;
    private int minOffset, maxOffset;
    private LinearLayout bottomActionLayout;
    private ImageView backSnapDetail;
    private View divider_base;
    private View view_bg;
    private View view_task_base;
    private ImageView iv_syn_task_base;
    private ImageView iv_syn_media;
    private ImageView iv_syn_task_out;
    /**
     * Data manager for the task's own database file, created per showLayout call from the task's
     * table name and field list.
     */
    private ConfigTaskDataManager dataManager;
    /**
     * Chat message id, share id and target user from the share overload of showLayout; cleared in
     * destroyLayout.
     */
    private String mChatMsgId;
    private String mShareId;
    private String mUserTarget;
    /**
     * Set by setSnapSaveBtVisiable; the scroll listener shows the photo action bar again only
     * while this is true.
     */
    private boolean showBottomAction = false;

    /**
     * Reacts only when the panel has finished moving; the child-scroll and progress callbacks are
     * left empty.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int i) {
        }

        @Override
        public void onScrollProgressChanged(float f) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // Skipped while the detail layout is hidden or removed, because the views handled
            // below belong to that layout.
            if (!isVisible()) {
                return;
            }
            // CLOSED hides the floating map widgets; every other state shows them.
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }

            // EXIT leaves only a strip of the panel, so every bottom control is hidden; each is
            // touched only in the mode in which it could be showing.
            if (status.equals(ScrollLayout.Status.EXIT)){
                if(!mIsOnlinePreview && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE){
                    bottomAction.setVisibility(View.GONE);
                }
                if(!mIsOnlinePreview && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE){
                    dikuaiImg.setVisibility(View.GONE);
                }

                if(!mIsOnlinePreview && view_draw!= null && view_draw.getVisibility() == View.VISIBLE){
                    view_draw.setVisibility(View.GONE);
                }

                if(mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE){
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if(mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE){
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // For OPENED or CLOSED the buttons follow the visible tab: the share modes show no
                // edit buttons, zjd shows the locate and sketch buttons, Gdzldj shows none, and
                // every other kind shows the bottom action bar.
                if (situationFragment != null && situationFragment.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        if (taskInfo != null && TASK_ZJD.equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && taskInfo.isGdzldj()) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Same rule for the second situation tab, which exists only for Gdzldj tasks.
                if (situation2Fragment != null && situation2Fragment.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        if (taskInfo != null && TASK_ZJD.equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && taskInfo.isGdzldj()) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // On the basic-info tab the locate button shows only outside the share modes and
                // outside zjd tasks.
                if (jbxxFragment != null && jbxxFragment.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel || (taskInfo != null && TASK_ZJD.equals(taskInfo.f_remark))) {
                        dikuaiImg.setVisibility(View.GONE);
                    } else {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                }

                // Share buttons come back after an EXIT hid them, each in its own mode.
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE) {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }

                // The photo action bar returns only on the photo tab, and only when
                // setSnapSaveBtVisiable(false) asked for it outside both share modes.
                if (!isShowSituatFG && !isShowJbxxFG && photoFragment != null && photoFragment.isVisible()) {
                    if (showBottomAction && !mCanCancel && !mIsOnlinePreview){
                        bottomActionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Widget margins are set after visibility so they match the new status.
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // These checks run last, so on the basic-info tab the bottom action bar, and on the
            // situation tab the locate and sketch buttons, end up hidden whatever the branches
            // above set; for a zjd task on the situation tab this hides buttons set visible a few
            // lines earlier.
            if (jbxxFragment != null) {
                if (jbxxFragment.isVisible()) {
                    bottomAction.setVisibility(View.GONE);
                }
            }
            if (situationFragment != null) {
                if (situationFragment.isVisible()) {
                    dikuaiImg.setVisibility(View.GONE);
                }
            }
            if (situationFragment != null) {
                if (situationFragment.isVisible()) {
                    view_draw.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Field initializers run after the BaseLayout constructor returns, so mContext here is the
     * value that constructor left; the constructor body assigns the manager again.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

  public ConfigTaskTubanDetailMgr(Context context, ViewGroup parentViewGroup,
      ManagerHub uiMgr) {
    // The base class stores the context, container and manager hub that the rest of this class
    // reads.
    super(context, parentViewGroup, uiMgr);
    supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    // Projection used for every WGS84 conversion in this class; the null initializer on the field
    // below runs before this line, so this value is the one that stays.
    m_proj = ((MainActivity) context).getBaseProjection2();
    // Goes through PermissionAspect for the fine-location permission before mGpsUtils is set.
    getGps();
  }

    private Projection m_proj = null;

  /**
   * Runs on the looper of the thread that built this object and receives upload reports from
   * ConfigTaskUploadManager: 111 success, 112 failure with the text in obj, 113 progress in arg1
   * and arg2.
   */
  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 111) {//上传任务完成
        // Marks the local copy as uploaded: status becomes 4, f_changeshape goes back to 0, and
        // f_id is read; the loop stops once those three fields have been seen.
        List<TaskField> tfs = configTaskTuban.getTaskFields();
        int i = 0;
        String f_id = null;
        for (TaskField tf : tfs) {
          if (tf.f_fieldname.equals("f_status")) {
            tf.setValue(4);
            i++;
          } else if (tf.f_fieldname.equals("f_id")) {
            f_id = (String) tf.getValue();
            i++;
          } else if (tf.f_fieldname.equals("f_changeshape")) {
            tf.setValue(0);
            i++;
          }
          if (i == 3) {
            break;
          }
        }
        // Without an f_id no row can be addressed, so the upload is reported as failed even though
        // the server call succeeded.
        if (f_id == null) {
          uploadDialog.dismiss();
          Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(),
              Toast.LENGTH_SHORT).show();
          return;
        }
        // For dcwy tasks the upload manager holds the parcel numbers the server assigned; the one
        // whose id matches f_id replaces f_tbbh before the row is saved.
        if ("dcwy".equals(taskInfo.f_remark)) {//读取返回物业的图斑编号
          List<XfjbBackEntitiy> returnTubanBm = ConfigTaskUploadManager.getInstance(
              mContext.getApplicationContext()).getXfjbBackEntitiys();
          if (CollectionUtil.isNotEmpty(returnTubanBm)) {
            for (XfjbBackEntitiy returnTbbh : returnTubanBm) {
              if (f_id.equals(returnTbbh.getId()) && !TextUtils.isEmpty(returnTbbh.getCode())) {
                for (TaskField tf : tfs) {
                  if ("f_tbbh".equals(tf.f_fieldname)) {
                    tf.setValue(returnTbbh.getCode());//将返回的图斑编号保存到本地
                    break;
                  }
                }
                break;
              }
            }
          }
        }
        // Writes the status and number changes into the local row keyed by f_id; a failure leaves
        // the record unmarked and stops here.
        boolean result = dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{f_id});
        if (!result) {
          uploadDialog.dismiss();
          Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(),
              Toast.LENGTH_SHORT).show();
          return;
        }
        // Marks the record's media of types 1, 2 and 3 as uploaded; a failure only shows a
        // warning, since the record itself is already saved.
        result = dataManager.updateMediaStatus(true,
            " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
            new String[]{f_id, String.valueOf(1), String.valueOf(2),
                String.valueOf(3)});
        if (!result) {
          ToastUtil.showMsg(mContext, "更新媒体信息错误!");
        }
        uploadDialog.dismiss();
        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
        //发送广播
        Intent intent = new Intent("task.uploaded");
        intent.putExtra("bizid", taskInfo.f_bizid);
        mContext.sendBroadcast(intent);
        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
        viewBack();
      } else if (msg.what == 112) {//上传任务失败
        // The upload manager puts the error text in obj for code 112.
        String retError = (String) msg.obj;
        uploadDialog.dismiss();
        Toast.makeText(mContext, "上传失败：" + retError, Toast.LENGTH_SHORT).show();
      } else if (msg.what == 113) {
        // arg1 and arg2 are passed straight to the dialog's progress display.
        uploadDialog.updateProgress(msg.arg1, msg.arg2);
      }
    }
  };

  /**
   * Filled by addNewCloudQuery with the county code, then used to look up the county name.
   */
  private StringBuffer strCloudAreaCode = new StringBuffer();

  /**
   * 云查询坐落
   */
  private StringBuffer strLocationName = new StringBuffer();

  /**
   * Filled by addNewCloudQuery with the id the server gave the query; it replaces the local
   * service id.
   */
  private StringBuffer returnId = new StringBuffer();

  /**
   *
   * 绑定所有的点击事件
   */
  private void bindClick() {
    //关闭当前详细视图
    backSnapDetail.setOnClickListener(this);
    photoSnapDetail.setOnClickListener(this);
    tab2TitleView.setOnClickListener(this);
    wySnapDetail.setOnClickListener(this);
    wjbsJbxxDetail.setOnClickListener(this);
    dikuaiImg.setOnClickListener(this);
    view_draw.setOnClickListener(this);
    snapDetailIvFocus.setOnClickListener(this);
    snapDetailIvLocate.setOnClickListener(this);
    snapDetailIvCloud.setOnClickListener(this);
    snapDetailIvNav.setOnClickListener(this);

    // Hides the keyboard and drops focus from any EditText before the sync popup opens.
    ivSync.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (((Activity) mContext).getCurrentFocus() != null) {
          if (((Activity) mContext).getCurrentFocus() instanceof EditText) {
            ((Activity) mContext).getCurrentFocus().clearFocus();
          }
        }
        showSyncTip(v);
      }
    });

    delPhotoReal.setOnClickListener(this);
    savePhotoReal.setOnClickListener(this);
    changePhotoReal.setOnClickListener(this);
    backPhotoReal.setOnClickListener(this);
    task_detail_video_ll.setOnClickListener(this);

    // Caps recording length at 180 in the button's own unit, then asks for the microphone
    // permission.
    audioRecordBt.setMaxRecordTime(180);
    checkAudioRecordPermission();//判断权限
    // Rechecks the microphone permission at every touch and keeps the button's flag in step;
    // returning false lets the button's own touch handling still run.
    audioRecordBt.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Boolean bl = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (bl) {
          if (!audioRecordBt.getHasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(true);
          }
        } else {
          if (audioRecordBt.getHasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
          }
          Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
          checkAudioRecordPermission();//判断权限
        }
        return false;
      }
    });

    // Freezes panel scrolling while the record button is held so a drag does not move the panel
    // mid-recording.
    audioRecordBt.setOnAudioTouchListener(new AudioTouchListener() {
      @Override
      public void onTouchDown() {
        scrollLayout.setEnable(false);
      }

      @Override
      public void onTouchUp() {
        scrollLayout.setEnable(true);
      }
    });

    audioRecordBt.setAudioFinishRecorderListener(new OnAudioFinishListener() {
      @Override
      public void onRecordFinished(float seconds, final String path) {
        // Recordings are kept only while a situation fragment exists, since that fragment shows
        // the new audio.
        if (situationFragment != null) {
          // 添加语音

          if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setCanceledOnTouchOutside(false);
          }
          mProgress.setMessage("loading...");
          mProgress.show();
          Observable.create(new ObservableOnSubscribe<Media>() {
            @Override
            public void subscribe(ObservableEmitter<Media> emitter) {
              // MediaPlayer.create returns null for a file it cannot open, which sends the flow to
              // the error path.
              MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(path));
              if (mp != null) {
                int duration = mp.getDuration();
                mp.release();
                // Duration in milliseconds becomes whole seconds, never less than 1: 999 ms gives
                // 0 and is stored as 1, 2500 ms gives 2.
                int D = duration / 1000;
                int timeLength = D == 0 ? 1 : D;
                // 创建多媒体对象
                Media media = new Media();
                media.setId(UUID.randomUUID().toString());
                media.setLocalPath(path);
                media.setType(3);
                media.setTime(System.currentTimeMillis() + "");
                media.setTimeLength(timeLength);
                media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                File oFile = new File(path);
                // Server path is built from the user id, record id, timestamp, type 3 and file
                // name, so two recordings of one record differ by their timestamp.
                media.setServerpath("media/" + mApp.getUserID() + "/" + tuBanKeyValue.get("f_id")
                    + "/" + media.getTime() + "/3/" + oFile.getName());
                emitter.onNext(media);
                emitter.onComplete();
              } else {
                emitter.onError(new Throwable("录音文件获取失败！"));
              }
            }
          }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) {
              if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
              }
              // The database insert runs on the main thread; the audio reaches the fragment's list
              // only when the insert succeeded.
              boolean result = dataManager.insertMedia(media, error);
              if (!result) {
                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT)
                    .show();
              } else {
                situationFragment.addAudio(media);
              }
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
              if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
              }
              Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT)
                  .show();
            }
          });
        }
      }

    });
    //保存分享到图库事件
    bottomSaveShareBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        saveShareTask(mShareId);
      }
    });
    //取消分享到图库事件
    bottomCancelShareBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelMyShareTask(mShareId);
      }
    });
    // Hides this screen and hands the task and record to the snap-to-task layout.
    task_2_task.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        hiddenLayout();
        mUiMgr.getSnapToTask().showLayout(taskInfo,configTaskTuban);
      }
    });
  }

  /**
   * 取消分享图斑到服务器上
   *
   * @param idInServer
   */
  private void cancelMyShareTask(final String idInServer) {
    // An empty share id ends here with a notice and no server call.
    if (TextUtils.isEmpty(idInServer)) {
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
          // The server cancel runs off the main thread; a failure turns the shared error text into
          // the emitted Throwable.
          if (mApp.getSurveyLogic().cancelMyShareTask(idInServer, error)) {
            emitter.onNext("取消成功！");
          } else {
            emitter.onError(new Throwable(error.toString()));
          }
        }
      }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
        @Override
        public void accept(String s) {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }
          // After the server accepted the cancel, the local chat message is updated as well.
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
   * 更新分享消息的是否保存图库的状态
   */
  private void afterCancelShareGallery(String chatMsgId) {
    // Disables the button first so the cancel cannot be sent twice; the message flag becomes 2
    // with no record id, whereas afterSaveGallery sets 1 together with the record id.
    bottomCancelShareBtn.setEnabled(false);
    boolean res = ChatDbManager.getInstance(mContext)
        .updateMessageIsSaveShareByID(2, null, chatMsgId, error);
    if (res) {
      //发送广播
      Intent intent = new Intent("share.oper");
      intent.putExtra("msgId", chatMsgId);
      intent.putExtra("shareoper", 2);
      mContext.sendBroadcast(intent);
    } else {
      ToastUtil.showMsg(mContext, "消息取消失败：" + error);
    }
  }

  /**
   * 更新分享消息的是否保存图库的状态
   */
  private void afterSaveGallery(String chatMsgId, String fid) {
    // Disables the save button so the shared record is not saved twice.
    bottomSaveShareBtn.setEnabled(false);
    boolean res = ChatDbManager.getInstance(mContext)
        .updateMessageIsSaveShareByID(1, fid, chatMsgId, error);
    if (res) {
      //发送广播
      Intent intent = new Intent("share.oper");
      intent.putExtra("msgId", chatMsgId);
      intent.putExtra("shareoper", 1);
      mContext.sendBroadcast(intent);
    } else {
      ToastUtil.showMsg(mContext, "消息保存失败：" + error);
    }
  }

	/**
	 * Picks chosenRegion from workAreaList: by the record's f_xzqdm code when it has one, else by
	 * which region box holds the current position, else the first region.
	 */
	private void chooseWorkArea() {
		if (workAreaList == null || workAreaList.size() == 0) {
			return;
		}
		String xzqdm = "";
		for (TaskField field : configTaskTuban.getTaskFields()) {
			if (field.f_fieldname.equals("f_xzqdm")) {
				// A null field value becomes the text "null" under String.valueOf; it goes to
				// StringUtil.getString together with "null" and "" so that case can map to empty.
				xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
				break;
			}
		}
		// When a code is present but matches no region, chosenRegion stays null here and the check
		// at the end takes the first region.
		if (!TextUtils.isEmpty(xzqdm)) {
			for (RegionEntity regionEntity : workAreaList) {
				if (xzqdm.equals(regionEntity.getCode())) {
					chosenRegion = regionEntity;
					break;
				}
			}
		}else{
			// w and j hold the x and y of the current WGS84 map position; both stay 0 when no
			// usable position exists.
			double w = 0 ,j = 0;
			if (myLocationOverlay == null) {
				myLocationOverlay = mApp.getMyLocationOverlay();
			}
			if (myLocationOverlay != null) {
				AtomicInteger locationState = new AtomicInteger();
				// Sets the location state in locationState from the overlay, the network location
				// and its age, with limits of 60 s and 200.
				LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL,mApp.getGaodeLocation(), 60 * 1000, mApp.getGaodedLocationTime(), 200, locationState);
				// states 3 and 1 leave the position unknown
				if (locationState.get() != 3 && locationState.get() != 1) {
					GeoPoint geoPointShow = myLocationOverlay.getGeoPoint();
					// A zero latitude or longitude in E6 units counts as no position.
					if (geoPointShow != null && geoPointShow.getLatitudeE6() != 0 && geoPointShow.getLongitudeE6() != 0) {
						MapPos mapPos = null;
						// In GCJ-02 mode the point goes through gps84ToGcj02Geo before it becomes
						// a map position.
						if (mApp.is_gcj02) {

							GeoPoint geoPoint84 = GCJ02Util.gps84ToGcj02Geo(geoPointShow);
							mapPos = PubDef.GeoPointToMapPos84(geoPoint84);
						}else{
							mapPos = PubDef.GeoPointToMapPos84(geoPointShow);
						}
						w = mapPos.getX();
						j = mapPos.getY();
					}
				}
			}

			// Only positive coordinates are searched, and a box must hold the point strictly
			// inside, so a point on an edge matches none.
			if (w > 0 && j > 0) {
				for (RegionEntity regionEntity : workAreaList) {
					if (w < regionEntity.getXmax()
						&& w > regionEntity.getXmin()
						&& j < regionEntity.getYmax()
						&& j > regionEntity.getYmin()) {
						chosenRegion = regionEntity;
						break;
					}
				}
			}
			if (chosenRegion == null) {
				chosenRegion = workAreaList.get(0);
			}
		}

		// Catches the case of a code that matched no region.
		if (chosenRegion == null) {
			chosenRegion = workAreaList.get(0);
		}
	}

	/*** 删除多个数据 */
	private void deleteDrawScreenShot() {
		// Type 6 media of this record (the sketches that refreshDrawView reads) are deleted
		// whenever the shape changes, because a sketch shows the old shape.
		String whereClause = "f_galleryid=? and f_type = ?";
		String[] whereArgs = new String[] { tuBanKeyValue.get("f_id"),	String.valueOf(6) };
		dataManager.deleteMedia(whereClause, whereArgs);
	}


	/**定位并缩放到当前任务所属ShapeJson
	 * * @param gallery
	 * @return true：成功  false：失败*/
	private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
		// With no gallery there is nothing to fit, and the caller gets false.
		if (gallery == null) {
			return false;
		}
		ArrayList<GeoPoint> locs = new ArrayList<>();

		// Points of both shapes are merged so the view fits both.
		ArrayList<GeoPoint> locs1 = MapUtil.getGeoPointList(gallery.getShape());
		ArrayList<GeoPoint> locs2 = MapUtil.getGeoPointList(gallery.getShape1());
		if (locs1 != null) {
			locs.addAll(locs1);
		}
		if (locs2 != null) {
			locs.addAll(locs2);
		}

		if (CollectionUtil.isNotEmpty(locs)) {
			zoomToBound(locs);//缩放到适当的比例尺，并居中显示
			return true;
		}


		// Without shape points, photos (type 1) decide the view; lat and lon are scaled to E6 with
		// truncation, so 30.1234567 becomes 30123456.
		ArrayList<GeoPoint> listMedia = new ArrayList<>();
		for (Media media : medias) {
			if (media.getType() == 1) {
				listMedia.add(new GeoPoint((int)(media.getLat()*1000000), (int)(media.getLon()*1000000)));
			}
		}
		if (CollectionUtil.isNotEmpty(listMedia)) {
			zoomToBound(listMedia);//缩放到适当的比例尺，并居中显示
			return true;
		}
		return  false;
	}

	/**
	 * Red star marker of size 18, scaled for screen density and anchored at (0, 0); drawn at the
	 * record's point for zjd and Gdzldj tasks.
	 */
	private MarkerStyleBuilder getCenterMSB() {
		//创建center点的图层
		MarkerStyleBuilder styleBuilderCenter = new MarkerStyleBuilder();
		styleBuilderCenter.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
		styleBuilderCenter.setScaleWithDPI(true);
		styleBuilderCenter.setSize(18);
		styleBuilderCenter.setAnchorPoint(0,0);
		return styleBuilderCenter;
	}


	/**
	 * 获取云端地块信息
	 *
	 */
	private void getCloudTaskInfo(final boolean updateBasic, final boolean updateSituation) {
		// Fetches the server's field values for this record and copies a chosen part into
		// configTaskTuban: updateBasic selects base fields, updateSituation field-work fields, and
		// both together select all. The request runs on a worker thread and every later step on
		// the UI thread.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
		}
		mProgressDialog.setTitle("数据获取中");
		mProgressDialog.show();

		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> map = new HashMap<>();
				// The map is filled with column names mapped to text values; the boolean reports
				// whether the request worked at all.
				final boolean cloudTaskInfo = mApp.getSurveyLogic().getCloudTaskInfo(taskInfo.f_bizid,
						tuBanKeyValue.get("f_id"), null, map, error);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (cloudTaskInfo) {
							// An empty map means the server holds nothing for this record.
							if (!map.isEmpty()) {
								//如果云端获取不到数据则提示错误
								boolean isNullSelected = true;
								boolean isNullJbxx = true;
								boolean isNullSituation = true;
								Set<String> footKeys = map.keySet();
								for (String key : footKeys) {
									if (key.equals("f_status") || key.equals("f_ismy")) {
										continue;
									}
									for (TaskField taskField : configTaskTuban.getTaskFields()) {
										if (!taskField.f_fieldname.equals(key)) {
											continue;
										}
										boolean isSelected;
										// A nonzero f_fieldinneroutersys puts a field in the base
										// group for 1, 3, 5 or 7 (lowest bit set) and in the
										// field-work group for 2, 3, 6 or 7 (second bit set), so 3
										// and 7 belong to both; when it is 0, f_isoutwork 1 means
										// field work and anything else means base.
										if (taskField.f_fieldinneroutersys != 0) {
											if (updateBasic && updateSituation) {
												isSelected = true;
											}
											else {
												isSelected = updateBasic
													? taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7
													: taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7;
											}
										}else{
											if (updateBasic && updateSituation) {
												isSelected = true;
											}
											else {
												isSelected = updateBasic ? taskField.f_isoutwork != 1 : taskField.f_isoutwork == 1;
											}
										}
										// For example, a base field with a server value "12" and
										// updateBasic true is enough to allow the copy below.
										if (isSelected && !TextUtils.isEmpty(map.get(key))) {
											isNullSelected = false;
										}
										break;
									}
									if (!isNullSelected) {
										break;
									}
								}
								// With both groups requested, each group is checked on its own so
								// that a group that is empty on the server can be left alone.
								if (updateBasic && updateSituation) {
									// basic-info fields
									for (String key : footKeys) {
										if (key.equals("f_status") || key.equals("f_ismy")) {
											continue;
										}
										for (TaskField taskField : configTaskTuban.getTaskFields()) {
											if (!taskField.f_fieldname.equals(key)) {
												continue;
											}
											boolean isSelected;
											if (taskField.f_fieldinneroutersys != 0) {
												isSelected = taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7;
											} else {
												isSelected = taskField.f_isoutwork != 1;
											}
											if (isSelected && !TextUtils.isEmpty(map.get(key))) {
												isNullJbxx = false;
											}
											break;
										}
										if (!isNullJbxx) {
											break;
										}
									}
									// situation fields
									for (String key : footKeys) {
										if (key.equals("f_status") || key.equals("f_ismy")) {
											continue;
										}
										for (TaskField taskField : configTaskTuban.getTaskFields()) {
											if (!taskField.f_fieldname.equals(key)) {
												continue;
											}
											boolean isSelected;
											if (taskField.f_fieldinneroutersys != 0) {
												isSelected = taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7;
											} else {
												isSelected = taskField.f_isoutwork == 1;
											}
											if (isSelected && !TextUtils.isEmpty(map.get(key))) {
												isNullSituation = false;
											}
											break;
										}
										if (!isNullSituation) {
											break;
										}
									}
								}

								// Copy pass: in the both-groups case a field is skipped when its
								// own group is entirely empty on the server, so local values
								// survive; if only field-work values came back, base fields stay
								// as they are while field-work fields are overwritten, empty ones
								// included.
								if (!isNullSelected) {
									for (String key : footKeys) {
										if (key.equals("f_status") || key.equals("f_ismy")) {
											continue;
										}
										for (TaskField taskField : configTaskTuban.getTaskFields()) {
											if (!taskField.f_fieldname.equals(key)) {
												continue;
											}
											boolean isSelected;
											if (taskField.f_fieldinneroutersys != 0) {
												if (updateBasic && updateSituation) {
													isSelected = true;
												}
												else {
													isSelected = updateBasic
														? taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7
														: taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7;
												}
											}else{
												if (updateBasic && updateSituation) {
													isSelected = true;
												}
												else {
													isSelected = updateBasic ? taskField.f_isoutwork != 1 : taskField.f_isoutwork == 1;
												}
											}
											if (isSelected) {
												if (updateBasic && updateSituation) {
													if (taskField.f_fieldinneroutersys != 0) {
														// The first condition holds only for 3 and 7, which
														// are in both groups; such fields are skipped only
														// when both groups are empty.
														if ((taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7)
															&& (taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7)) {
															if (isNullJbxx && isNullSituation) continue;
														}else if (taskField.f_fieldinneroutersys == 1 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 5 || taskField.f_fieldinneroutersys == 7) {
															if (isNullJbxx) continue;
														}else if (taskField.f_fieldinneroutersys == 2 || taskField.f_fieldinneroutersys == 3 || taskField.f_fieldinneroutersys == 6 || taskField.f_fieldinneroutersys == 7) {
															if (isNullSituation) continue;
														}
													}else{
														if (taskField.f_isoutwork == 1) {
															if (isNullSituation) continue;
														}else{
															if (isNullJbxx) continue;
														}
													}
												}
												// Values are converted by f_fieldtype: empty text
												// becomes 0 for int, int4, double and decimal and ""
												// otherwise, and non-empty text goes through
												// Integer.parseInt or Double.parseDouble.
												switch (taskField.f_fieldtype) {
													case "int":
													case "int4": {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? 0 : Integer.parseInt(map.get(key)));
														break;
													}
													case "double":
													case "decimal": {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? 0 : Double.parseDouble(map.get(key)));
														break;
													}
													case "text":
													case "varchar": {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? "" : map.get(key));
														break;
													}
													default: {
														taskField.setValue(TextUtils.isEmpty(map.get(key)) ? "" : map.get(key));
														break;
													}
												}
											}
											break;
										}
									}

									// Nothing is stored until every field is copied; only after
									// the row is saved do the lists and views refresh.
									if (dataManager.updateData(configTaskTuban,
										"f_id=?", new String[] { tuBanKeyValue.get("f_id") })) {
										refreshListDatas();
										if (updateBasic) {
											// Base fields include the shapes, so the layer is
											// redrawn and the map refocused, falling back to the
											// user's position when no shape or point exists.
											m_vdsPolygon.clear();
											showLayerData();
											if (!focusAndZoomToGalleryShape()) {
												locate(false);
											}
											// Each known basic-info fragment kind reloads its
											// views from the updated record.
											if (jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
												((ConfigTaskAutoJbxxFragment)jbxxFragment).initDatas(configTaskTuban);
											}else if (jbxxFragment instanceof ConfigZjdJbxxFragment) {
												((ConfigZjdJbxxFragment)jbxxFragment).initDatas(configTaskTuban);
											}else if (jbxxFragment instanceof ConfigGdzldjJbxxFragment ) {
												((ConfigGdzldjJbxxFragment)jbxxFragment).initDatas(configTaskTuban);
											}
										}
										if (updateSituation) {
											if (situationFragment instanceof ConfigTaskAutoWyxxFragment) {
												((ConfigTaskAutoWyxxFragment)situationFragment).initDatas(configTaskTuban);
											}else if (situationFragment instanceof ConfigZjdWy3Fragment) {
												((ConfigZjdWy3Fragment)situationFragment).initDatas(configTaskTuban);
												// For zjd, the f_sfydjzl value "1" switches the
												// situation form into the mode set by setZs(true);
												// any other non-empty text switches it out.
												for (TaskField taskField : configTaskTuban.getTaskFields()) {
													if ("f_sfydjzl".equals(taskField.f_fieldname)) {
														if (!TextUtils.isEmpty(String.valueOf(taskField.getValue()))) {
															String value = String.valueOf(taskField.getValue());
															((ConfigZjdWy3Fragment)situationFragment).setZs(value.equals("1"));
														}
														break;
													}
												}
											}else if(situationFragment instanceof ConfigGdzldjSwdyxFragment) {
												((ConfigGdzldjSwdyxFragment)situationFragment).initDatas(configTaskTuban);
											}
											// The second situation tab exists only for Gdzldj
											// tasks and reloads as well.
											if (situation2Fragment != null && situation2Fragment instanceof ConfigGdzldjTrxxFragment) {
												((ConfigGdzldjTrxxFragment)situation2Fragment).initDatas(configTaskTuban);
											}
										}
										ToastUtil.showMsgInCenterLong(mContext, "信息同步成功");
									}else{
										ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败：" + error.toString());
									}
								}else{
									ToastUtil.showMsgInCenterLong(mContext, "云端无信息");
								}
							}else{
								ToastUtil.showMsgInCenterLong(mContext, "云端无信息");
							}
						}else{
							ToastUtil.showMsgInCenterLong(mContext, "获取信息失败：" + error.toString());
						}
					}
				});
			}
		});

	}

    /**
     * Builds a one-key JSON object named after analyze mode 1 and holding current_cloud; if put
     * throws, the empty object "{}" is returned.
     */
    private String getDistplayAnalyzeTypeJson(String current_cloud) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), current_cloud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //获取图斑中心，导航使用
    private PubDef.GwPoint getGalleryCenter() {
        // Returns the navigation target, trying in turn: the center of f_shape1 (or f_shape when
        // f_shape1 is empty), the stored f_lon and f_lat when both are positive, then the first
        // photo's position. A result of 0,0 means nothing was found, which navToGallery checks.
        PubDef.GwPoint galleryCenter = new PubDef.GwPoint();
        //1.先取图斑范围图斑中心
        String shape = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1");
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(shape);
        if (geoPoints != null) {
            GeoBound geoBound = new GeoBound(geoPoints);
            // Without a center from GeoBound the point mean is used, for example E6 latitudes
            // 30000000 and 30000003 sum to 60000003, whose mean 30000001.5 truncates to 30000001,
            // giving 30.000001.
            if (geoBound != null && geoBound.mGeoCenter != null) {
                galleryCenter = PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            } else {
                double lat, lon;
                lat = lon = 0.0f;
                for (int i = 0; i < geoPoints.size(); i++) {
                    lat += geoPoints.get(i).getLatitudeE6();
                    lon += geoPoints.get(i).getLongitudeE6();
                }
                //取均值作为经纬度信息
                int count = geoPoints.size();
                int newLat = (int) ((lat / count));
                galleryCenter.dLat = newLat / 1E6;
                int newLon = (int) ((lon / count));
                galleryCenter.dLon = newLon / 1E6;
            }
        } else {
            //2.查看图斑登记经纬度
            double dLon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
            double dLat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
            if (dLon > 0 && dLat > 0) {
                galleryCenter.dLon = dLon;
                galleryCenter.dLat = dLat;
            } else {
                //3.如果以上都未取到且是在线巡检界面，则取第一张照片的经纬度信息
                if (mIsOnlinePreview) {
                    for (Media tempMedia : medias) {
                        //获取第一张拍照媒体的经纬度
                        if (tempMedia.getType() == 1) {
                            galleryCenter.dLat = tempMedia.getLat();
                            galleryCenter.dLon = tempMedia.getLon();
                            break;
                        }
                    }
                } else {
                    //4.否则从数据库中取第一张拍照媒体的经纬度
                    List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                    for (Media media : mediaList) {
                        if (media.getType() == 1) {
                            galleryCenter.dLat = media.getLat();
                            galleryCenter.dLon = media.getLon();
                            break;
                        }
                    }
                }
            }
        }
        return galleryCenter;
    }

    /**
     * Body of getGps, reached through the advice closure once PermissionAspect lets the call
     * proceed; it only fetches the GpsUtils instance.
     */
    static final void getGps_aroundBody0(ConfigTaskTubanDetailMgr configTaskTubanDetailMgr, JoinPoint joinPoint) {
        configTaskTubanDetailMgr.mGpsUtils = GpsUtils.getInstance(configTaskTubanDetailMgr.mContext);
    }

    /**
     * Body of checkAudioRecordPermission, reached once the aspect lets the call proceed: it marks
     * the record button as allowed.
     */
    static final void checkAudioRecordPermission_aroundBody2(ConfigTaskTubanDetailMgr configTaskTubanDetailMgr, JoinPoint joinPoint) {
        if (!configTaskTubanDetailMgr.audioRecordBt.getHasRecordPermission())
            configTaskTubanDetailMgr.audioRecordBt.setHasRecordPromission(true);
    }


    //获取正常图标样式对象
    private MarkerStyleBuilder getNomalMSB() {
        // Arrow style for media markers in their normal state; a new builder is made per call so
        // styles are not shared.
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    //获取选中图标样式对象
    private MarkerStyleBuilder getSelMSB() {
        // Same arrow as the normal style but with the selected bitmap, used for the chosen media
        // and the playing video position.
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    /**
     * Closes the ring by repeating the first coordinate at the end; JTS needs at least four
     * coordinates for a ring, so fewer than three input positions make createLinearRing throw.
     */
    private Polygon getWktPolygonByPos(List<MapPos> mapPosList) {

        Coordinate[] coors = new Coordinate[mapPosList.size() + 1];
        for (int i = 0; i < mapPosList.size(); ++i) {
            MapPos mapPos = mapPosList.get(i);
            coors[i] = new Coordinate(mapPos.getX(), mapPos.getY());
        }
        coors[mapPosList.size()] = coors[0];
        GeometryFactory factory = new GeometryFactory();
        return factory.createPolygon(factory.createLinearRing(coors),
                null);
    }

    //初始化图层
    private void initLayer() {
        // Create vector data source
        // Vector data source allows adding/removing/altering individual 2D vector geometries
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // Any earlier layer is removed first so repeated calls do not stack layers; the new source
        // uses a KD-tree index.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        // Create vector layers based on vector data sources
        // Vector layer encapsulates all the data/style/rendering relations: geometries (data), styles and rendering setup
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        // Returning false leaves clicks on the parcel and markers unhandled here.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });

    }

    //初始化view
    private void initUI() {
        //1.初始化base控件
        //详情界面布局
        if (this.snapDetailLayout == null) {
            // Inflated once per layout lifetime; destroyLayout sets it to null so the next
            // addLayout inflates a fresh copy.
            this.snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);
        }
        //详情界面右上角回退控件
        this.backSnapDetail = (ImageView) this.snapDetailLayout.findViewById(R.id.back_config_task_detail);
        //详情界面滚动布局控件
        this.scrollLayout = (ScrollLayout) this.snapDetailLayout.findViewById(R.id.scroll_layout);
        //详情界面滚动布局的下部，分照片界面和问题单界面
        this.photoSnapDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.photo_snap_detail);
        this.wySnapDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.wy_snap_detail);
        //问题单详情界面的图斑名称
        this.wyTitle = (TextView) this.snapDetailLayout.findViewById(R.id.wyTitle);
        //巡检控件
        this.tab2TitleTv = (TextView) this.snapDetailLayout.findViewById(R.id.tab_2_tv);
        this.tab2TitleView = this.snapDetailLayout.findViewById(R.id.tab_2);
        //照片界面的图斑名称
        this.photoTitle = (TextView) this.snapDetailLayout.findViewById(R.id.tv_photo_title);
        //基础信息详情
        this.wjbsJbxxDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        //GPS星数
        iv_satellite = (ImageView) this.snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = (TextView) this.snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        // The satellite listener is created once and added again on each initUI; destroyLayout and
        // removeLayout remove it.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        if (mGpsUtils != null)
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        //图斑详情界面的浮动控件
        this.snapDetailWidgets = (RelativeLayout) this.snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        //图斑详情界面的浮动控件之对准控件
        this.snapDetailIvFocus = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        //图斑详情界面的浮动控件之定位控件
        this.snapDetailIvLocate = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        //图斑详情界面的浮动控件之云控件
        this.snapDetailIvCloud = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        //图斑详情界面的浮动控件之导航控件
        this.snapDetailIvNav = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        //同步控件
        this.ivSync = (ImageView) this.snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        //展开时底部操作栏
        this.bottomActionLayout = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_action_layout);
        //底部操作栏之删除照片播放
        this.delPhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.del_photo_real);
        //底部操作栏之照片保存
        this.savePhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.save_photo_real);
        //底部操作栏之切换为拍摄
        this.changePhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.change_photo_real);
        //底部操作栏之返回lbs界面
        this.backPhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.back_photo_real);
        //2.初始化浮动控件布局
        maxOffset = (int) ((DensityUtil.getRealHeight(mContext) * 0.5)) +
                DensityUtil.dip2px(mContext, 54);
        // On a screen with 1920 px real height and density 3, maxOffset is 960 + 162 = 1122 px and
        // exitOffset 312 px.
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The panel starts open.
        scrollLayout.setToOpen();
        //图斑上报，拍照上传
        this.bottomSaveShareBtn = (Button) this.snapDetailLayout.findViewById(R.id.bottom_save_share);
        this.bottomCancelShareBtn = (Button) this.snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        this.bottomAction = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_action);
        this.task_2_task = (LinearLayout) this.snapDetailLayout.findViewById(R.id.task_2_task);
        //底部录音
        audioRecordBt = this.snapDetailLayout.findViewById(R.id.audioRecord_bt);
        //地块图片
        dikuaiImg = this.snapDetailLayout.findViewById(R.id.dikuai_img);
        ivDikuai = (ImageView) this.snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai = (TextView) this.snapDetailLayout.findViewById(R.id.tv_dikuai);
        //绘制图斑
        view_draw = this.snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw = (TextView) this.snapDetailLayout.findViewById(R.id.tv_draw);
        //底部录像
        task_detail_video_ll = this.snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = this.snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = this.snapDetailLayout.findViewById(R.id.task_detail_video_tv);
        // Positions the floating widgets for the panel's starting status before clicks are bound.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        //3.绑定base控件点击监听
        bindClick();
        //4.初始化地图图层
        initLayer();
    }

    //跳转至高德地图或者百度地图
    private void intoGuideMap(int type, PubDef.GwPoint lalo) {
        // Type 1 builds a baidumap scheme URI and any other type an androidamap route URI; the
        // matching getBaiDu or getGaoDe call runs before the activity starts, and a failure is
        // shown, logged and ends here.
        StringBuffer buffer = new StringBuffer();
        Intent intent = new Intent();
        if (type == 1) {//百度导航
            intent.setData(Uri.parse("baidumap://map/navi?location=" + lalo.dLat + "," + lalo.dLon));
            if (!mApp.getSurveyLogic().getBaiDu(lalo, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "百度导航失败" + buffer.toString());
                return;
            }
        } else {//高德导航
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat="
                    + lalo.dLat + "&dlon=" + lalo.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
            if (!mApp.getSurveyLogic().getGaoDe(lalo, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "高德导航失败" + buffer.toString());
                return;
            }
        }
        mContext.startActivity(intent);
    }

    //调整布局
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        // Re-applies the current status after the offsets change so the panel snaps to the new
        // sizes.
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                return;
            case EXIT:
                scrollLayout.setToExit();
                return;
            case CLOSED:
                scrollLayout.setToClosed();
                return;
        }
    }

    //定位
    private boolean locate(boolean moveCenter) {
        // Updates the location state first: state 3 means no position, so nothing moves and false
        // is returned; state 1 only warns. moveCenter controls whether the user sees these
        // notices.
        if (this.myLocationOverlay == null) {
            this.myLocationOverlay = mApp.getMyLocationOverlay();
        }
        //更新GPS状态
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(this.myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60 * 1000L, mApp.getGaodedLocationTime(), 200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (moveCenter)
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        }
        if (locWarnType.get() == 1)
            if (moveCenter)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        // The current map focus is compared with lastLoca, and the map is recentered on the user's
        // position at zoom 16 the first time or when the focus moved more than 10 E6 units in
        // either axis.
        MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint currentLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        if (lastLoca != null) {
            if (Math.abs(lastLoca.getLongitudeE6() - currentLoca.getLongitudeE6()) > 10 ||
                    Math.abs(lastLoca.getLatitudeE6() - currentLoca.getLatitudeE6()) > 10) {
                //首次进入或者位置改变镜头跟着动
                zoomToCenter(this.myLocationOverlay.getGeoPoint(), 16.0F);
                mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
                // Stores the focus reached after the zoom so the next call compares against it.
                lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
            }
        } else {
            zoomToCenter(this.myLocationOverlay.getGeoPoint(), 16.0F);
            lastLoca = currentLoca;
        }
        return true;
    }

    //移动至屏幕可视区域中心点
    private void moveToCenter(GeoPoint point) {
        // Moves the map so the point lands in the middle of the area above the panel rather than
        // in the middle of the screen.
        if (mApp.is_gcj02) {
            point = GCJ02Util.gps84ToGcj02Geo(point);
        }
        MapPos mapPos;
        float x = -0;
        //1.获取整个屏幕范围左上角和右下角的坐标
        ScreenPos screenPos1 = new ScreenPos(x, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext));
        mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos1);
        GeoPoint mScreenPoint1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
        GeoPoint mScreenPoint2 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        //2.获取滑动布局与上边的临界点坐标
        ScreenPos screenPos3 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext,
                        44)));
        mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos3);
        GeoPoint mScreenPoint3 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        //3.移动至屏幕可视区域中心点
        int lon = point.getLongitudeE6();
        float lat = point.getLatitudeE6();
        // newLat = lat + (lat2 − lat3) / 2 with lat2 at the screen bottom and lat3 at the panel
        // top; for example lat1 30010000, lat2 29990000, lat3 29998000 gives lat − 10000 + 6000 =
        // lat − 4000, so the focus sits south of the point and the point shows higher up.
        // Longitude is unchanged.
        int newLat = (int) (lat
                + (mScreenPoint2.getLatitudeE6() - mScreenPoint1.getLatitudeE6()) * (1.0f / 2.0f)
                - (mScreenPoint3.getLatitudeE6() - mScreenPoint1.getLatitudeE6()) * (1.0f / 2.0f));
        GeoPoint newPoint = new GeoPoint(newLat, lon);
        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(newPoint)), 0.5f);
    }

	/**
	 * 去地图目的地设置
	 */
	private void navToGallery(){
		// Navigation needs an online login and a network; the target must be non-zero in both
		// axes.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			PubDef.GwPoint gwPoint = getGalleryCenter();
			if (gwPoint.dLat == 0 || gwPoint.dLon == 0) {
				ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
			} else {
				// With both map apps installed the user chooses in a dialog; with one, it opens
				// directly.
				if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") &&
						MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
					showGuideDialog(gwPoint);
				} else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
					intoGuideMap(1, gwPoint);//百度地图
				} else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
					intoGuideMap(2, gwPoint);//高德地图
				} else {
					ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
					LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
				}
			}
		}
	}

	/**
	 * 刷新并选择作业区域
	 */
	private void refreshAndChooseWorkArea() {
		// Starts from an empty list and no chosen region; offline or without network the regions
		// come from shared preferences (file "file_task_region" plus the user id, key f_bizid),
		// otherwise from the server on a worker thread.
		chosenRegion = null;
		workAreaList.clear();
		if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
			String strWorkArea = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(),
				taskInfo.f_bizid, "");
			if (!TextUtils.isEmpty(strWorkArea) && !strWorkArea.equals("null")) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(strWorkArea);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RegionEntity re = new RegionEntity();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							if (jsonObject.has("code")) {
								re.setCode(jsonObject.getString("code"));
							}
							if (jsonObject.has("name")) {
								re.setName(jsonObject.getString("name"));
							}
							if (jsonObject.has("x")) {
								re.setLon(StringUtil.getDouble(jsonObject.getString("x"), 0.0));
							}
							if (jsonObject.has("y")) {
								re.setLat(StringUtil.getDouble(jsonObject.getString("y"), 0.0));
							}
							if (jsonObject.has("xmin")) {
								re.setXmin(jsonObject.getDouble("xmin"));
							}
							if (jsonObject.has("ymin")) {
								re.setYmin(jsonObject.getDouble("ymin"));
							}
							if (jsonObject.has("xmax")) {
								re.setXmax(jsonObject.getDouble("xmax"));
							}
							if (jsonObject.has("ymax")) {
								re.setYmax(jsonObject.getDouble("ymax"));
							}
							// An entry is kept when it has both a code and a name, or has
							// sub-regions.
							if ((!TextUtils.isEmpty(re.getCode()) && !TextUtils.isEmpty(re.getName())) ||
								CollectionUtil.isNotEmpty(re.getRegionEntityList())) {
								workAreaList.add(re);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					workAreaList.clear();
				}
				if (CollectionUtil.isNotEmpty(workAreaList)) {
					chooseWorkArea();
				}
			}
		} else {
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer strErr = new StringBuffer();
					final List<RegionEntity> workAreaTemp = new ArrayList<>();
					boolean getRegionRslt = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,
						workAreaTemp, strErr);
					// A failed server call leaves the list empty and chosenRegion null with no
					// message.
					if (getRegionRslt) {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The list is filled on the UI thread, where chooseWorkArea and
								// the other readers run.
								workAreaList.addAll(workAreaTemp);
								chooseWorkArea();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 刷新地块信息
	 */
	private void refreshDikuaiView() {
		// Without edit permission on the task and when the user did not create the record, the
		// button is shown selected but disabled; the label only reflects the kind and whether a
		// shape exists.
		if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
			//无修改权限时的作业范围背景
			dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("确定样点位置");
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("重新确定样点位置");
				} else {
					tvDikuai.setText("调整地块范围");
				}
			}
			dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(false);
		} else {
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			// Editable records: selected once a shape exists, unselected before, with labels that
			// change between first drawing and adjusting.
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				//未绘制作业范围
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("确定样点位置");
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
				dikuaiImg.setSelected(false);
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");
				} else if (taskInfo.isGdzldj()) {
					tvDikuai.setText("重新确定样点位置");
				} else {
					tvDikuai.setText("调整地块范围");
				}
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		}
		//修改宗地打点标题内容
		if ("zjd".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
					&& (!(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0) > 0.0) ||
					!(StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0) > 0.0))) {
				dikuaiImg.setSelected(false);
			} else {
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		} else if (taskInfo.isGdzldj()) {
			ivDikuai.setImageResource(R.drawable.icon_loc_yd);
		} else {
			ivDikuai.setImageResource(R.drawable.plot_dk_icon);
		}
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshListDatas(){
		// Only lists that are in the layout stack are refreshed, so hidden screens that were never
		// opened are left alone.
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
	 * 刷新控件位置
	 *
	 * @param status
	 */
	private void refreshWidgetLoc(ScrollLayout.Status status) {
		// OPENED puts the widgets half the real height plus 4 dp above the bottom and EXIT puts
		// them at exitOffset; CLOSED keeps the previous margin. The widgets' parent must be a
		// FrameLayout for the cast to hold.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
		switch (status) {
			case OPENED:
				layoutParams.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
						+ DensityUtil.dip2px(mContext, 4.0F);
				break;
			case EXIT:
				layoutParams.bottomMargin = exitOffset;
				break;
			default:
				break;
		}
		snapDetailWidgets.setLayoutParams(layoutParams);
	}

	/**
	 * 保存图斑有权限文件
	 *
	 * @param fId
	 */
	private void saveShareTask(String fId) {
		// Accepts a shared record: on a worker thread the record's f_xzqdm must match one of the
		// user's regions for the task, or one of their sub-regions, before anything is saved.
		if (!TextUtils.isEmpty(fId)) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			mProgressDialog.setMessage("数据获取中...");
			mProgressDialog.show();
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					String fXzqdm = null;
					for (TaskField taskField : configTaskTuban.getTaskFields()) {
						if ("f_xzqdm".equals(taskField.f_fieldname)) {
							fXzqdm = String.valueOf(taskField.getValue());
							break;
						}
					}
					boolean hasAuthApp = false;
					if (!TextUtils.isEmpty(fXzqdm)) {
						List<RegionEntity> list = new ArrayList<>();
						if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, list, strErr)) {
							if (CollectionUtil.isNotEmpty(list)) {
								for (RegionEntity item : list) {
									//若区域内有子区域，验证子区域
									if(!CollectionUtil.isEmpty(item.getRegionEntityList())){
										for (RegionEntity subItem : item.getRegionEntityList()) {
											if (fXzqdm.equals(subItem.getCode())) {
												hasAuthApp = true;
												break;
											}
										}
										if (hasAuthApp) {
											break;
										}
									}else if (fXzqdm.equals(item.getCode())) {
										hasAuthApp = true;
										break;
									}
								}
							}
						}

					}
					if (hasAuthApp) {
						// Without online media only the record row is inserted.
						if (CollectionUtil.isEmpty(onlineMedias)) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgressDialog != null && mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									boolean bRes = dataManager.insertData(configTaskTuban, strErr);
									if (!bRes) {
										ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									} else {
										ToastUtil.showMsgInCenterLong(mContext, "保存成功");
										//保存成功（通知刷新）
										afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
									}
								}
							});
						} else {
							// Each media is downloaded into the gallery folder named after f_id; a
							// download that fails leaves the local path as it was, and the media
							// is still inserted below.
							for (Media item : onlineMedias) {
								if (item != null && !TextUtils.isEmpty(item.getDownloadUrl())) {
									// The file name is whatever follows the last "/", so a URL
									// ending in "/b.jpg" saves as "b.jpg".
									String name = item.getDownloadUrl().substring(item.getDownloadUrl().lastIndexOf("/") + 1);
									String dir = SurveyApp.GALLERY_DIR_PATH + File.separator + tuBanKeyValue.get("f_id");
									boolean bRslt = mApp.getSurveyLogic().downloadFile(item.getDownloadUrl(), name, dir, error);
									if (bRslt) {
										item.setLocalPath(dir + File.separator + name);
									}
								}
							}
							//所有任务照片下载完成
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									boolean bRes = dataManager.insertData(configTaskTuban, strErr);
									if (!bRes) {
										ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									} else {
										boolean result = true;
										// A partly failed media insert still marks the message as
										// saved, with a notice naming the error.
										if (CollectionUtil.isNotEmpty(onlineMedias)) {
											for (Media media : onlineMedias) {
												bRes = dataManager.insertMedia(media, error);
												if (!bRes) {
													result = false;
												}
											}
										}
										if (result) {
											ToastUtil.showMsg(mContext, "保存成功");
											//保存成功（通知刷新）
											afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));

										} else {
											ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
											//通知刷新
											afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
										}
									}
								}
							});
						}
					} else {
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

		} else {
			ToastUtil.showMsg(mContext, "任务id为空");
		}
	}

	/**
	 * 保存图斑暂缓
	 */
	private void saveTemp() {
		// Moves each fragment's edits into configTaskTuban and resets their change baselines so
		// checkChange reports no changes afterwards; all three fragments must exist.
		jbxxFragment.save(null);
		jbxxFragment.setOriginPrj(null);
		situationFragment.save(null);
		situationFragment.setOrginGallery(null);
		photoFragment.resetChange();

		// New records are inserted; existing ones are updated by f_id.
		if (isNewAdd) {
			if (!dataManager.insertData(configTaskTuban, strErr)) {
				ToastUtil.showMsg(mContext, strErr.toString());
			}
		} else {
			// A local edit to an uploaded record (status 4) moves it to 5, in both the cache and
			// the field.
			if (tuBanKeyValue.get("f_status").equals("4")) {
				tuBanKeyValue.put("f_status", "5");
				for (TaskField taskField : configTaskTuban.getTaskFields()) {
					if (taskField.f_fieldname.equals("f_status")) {
						taskField.setValue(5);
						break;
					}
				}
			}
			dataManager.updateData(configTaskTuban, "f_id=?",
				new String[]{tuBanKeyValue.get("f_id")});
			refreshListDatas();
		}
	}

    /**
     * 云查询
     */
    private void sendNewCloudQuery(final ConfigTaskTuban configTaskTuban) {
        // Builds one request per configured cloud service for the parcel shape and sends them; it
        // needs an online login, a network and at least one service.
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
        // f_shape1 is used when present, otherwise f_shape.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            wkt = tuBanKeyValue.get("f_shape");
        } else {
            wkt = tuBanKeyValue.get("f_shape1");
        }
        Geometry disGeometry = null;
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        try {
            // A shape that is not valid WKT ends here with the parser message.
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
        // The center is the mean of the vertices in E6 units, divided as long values, so fractions
        // are dropped: latitudes 30000001 and 30000002 give 30000001, that is 30.000001.
        if (geoPointList != null && geoPointList.size() != 0) {
            long sumLat = 0, sumLon = 0;
            for (int i = 0; i < geoPointList.size(); i++) {
                GeoPoint geoPoint = geoPointList.get(i);
                sumLat += (long) geoPoint.mLat;
                sumLon += (long) geoPoint.mLon;
            }
            centerLat = sumLat / geoPointList.size() / 1000000.0;
            centerLon = sumLon / geoPointList.size() / 1000000.0;
            area = MapUtil.getArea(wkt);
        }

        //以中心点为圆心生成圆形多边形，替换原图形
        if (taskInfo != null) {
            // Gdzldj tasks replace the shape with a circle around the center whose radius is the
            // map distance of 20 given by getDistOnMap; the angle steps by the literal 0.157…
            // (π/20) up to 2π, giving about 40 points depending on how the sum rounds.
            if (taskInfo.isGdzldj()) {
                GeoPoint mCurrentPoint = new GeoPoint((int) (centerLat * 1000000), (int) (centerLon * 1000000));
                float startR = Spatialcalculate.getDistOnMap(m_proj, mCurrentPoint, 20);

                MapPos mapPos = PubDef.GeoPointToMapPos84(mCurrentPoint);
                mapPos = m_proj.fromWgs84(mapPos);

                List<MapPos> datas = new ArrayList<>();
                for (double i = 0.15707963267948966; i <= Math.PI * 2; i += 0.15707963267948966) {
                    double x = mapPos.getX();
                    double y = mapPos.getY();
                    MapPos XYPoint = new MapPos(x + (startR * Math.sin(i)), y + (startR * Math.cos(i)));
                    datas.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(XYPoint))));
                }

                disGeometry = getWktPolygonByPos(datas);
                area = garralin.tdtlibrary.util.Spatialcalculate.toAreaMapPos(datas);
                wkt = disGeometry.toString();
            }
        }

        // Area divided by 666.66 and rounded half-up to two decimals: 1333.32 gives 2.00.
        BigDecimal bDecimal = new BigDecimal(area / 666.66).setScale(2,
                BigDecimal.ROUND_HALF_UP);
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        // All services share one request id and time, while each gets its own id; on tablets the
        // picture size is set to 530 by 426.
        for (CloudService service : cloudServices) {
            service.id = UUID.randomUUID().toString();
            service.requestId = requestId;
            service.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                service.picWidth = 530;
                service.picHeight = 426;
            }
            service.type = 2;
            service.isCoorTrans = 0;
            service.wkt = wkt;
            service.shape = GeometryUtil.getWkbFromWkt(service.wkt);
            service.mj = bDecimal.doubleValue();
            // Radius of a circle with that value as its area: for 2.00 it is sqrt(2 / π) ≈ 0.80.
            service.radius =
                    (float) Math.sqrt(Float.parseFloat(String.valueOf(bDecimal))
                            / Math.PI);
            service.centerLat = centerLat;
            service.centerLon = centerLon;
            service.requestTime = requestTime;
            service.mod = CloudMod.Gallery.getValue();
            service.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) {
                boolean resultMark = true;
                // Services are sent one after another on a worker thread; the first failure stops
                // the loop and emits the error, so later services are never sent.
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
                        // The id the server returned replaces the local one, after any stored row
                        // with the old id has been deleted.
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
                // On the main thread every service is stored with state 0.
                for (CloudService cloudService : cs) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();
                SuccessDialog dialog = new SuccessDialog(mContext);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // The success dialog closes by itself after 3 seconds.
                Observable.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        dialog.dismiss();
                    }
                });

                //更新云查询数据
                for(CloudService cloudService :cs) {
                    // All services share one request id, so the first non-empty one is written to
                    // f_requestid, which later clicks use to find the results.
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
                // A failure whose message names the query permission range gets a centered notice
                // instead of the raw error.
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
        // Sends a video request for the record, then stores it locally with the id the server
        // returned; m_bVideoResult stays false if either step fails.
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
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoRequest m_model = new VideoRequest();
                m_model.tubanId = tuBanKeyValue.get("f_id");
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

    private void showGalleryShapeLayer() {

        // zjd and Gdzldj records also show the star at f_lon and f_lat when both are positive.
        if(taskInfo != null && (taskInfo.isZjd() || taskInfo.isGdzldj())){
            double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
            double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
            if(lon > 0 && lat > 0){
                MapPos centerMapPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(lat, lon) : new MapPos(lon, lat);
                Marker marker = new Marker(m_proj.fromWgs84(centerMapPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }

        String shape = null;
        boolean isGshape = false;
        // In GCJ-02 mode an f_shape_g field, already in GCJ-02 coordinates, is drawn as it is;
        // otherwise f_shape1 or f_shape are WGS84 and are converted while the polygons are built.
        if(mApp.is_gcj02){
            List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
            for (TaskField taskField: taskFieldList) {
                if("f_shape_g".equals(taskField.f_fieldname)){//高德的坐标
                    shape = taskField.getValue() == null ? null : (String)taskField.getValue();
                    break;
                }
            }
            if(!TextUtils.isEmpty(shape)){
                isGshape = true;
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                shape = tuBanKeyValue.get("f_shape1");
                isGshape = false;
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                shape = tuBanKeyValue.get("f_shape");
                isGshape = false;
            }
        }else{
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                shape = tuBanKeyValue.get("f_shape1");
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                shape = tuBanKeyValue.get("f_shape");
            }
        }

        if(!TextUtils.isEmpty(shape)){
            WKTReader reader = new WKTReader();
            Geometry geom = null;
            try {
                geom = reader.read(shape);
            } catch (Exception  e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<com.garralin.mobile.vectorelements.Polygon> polygons = null;
            if(mApp.is_gcj02 && !isGshape){
                // Both calls get the same pair of int color arguments; only the coordinate
                // handling differs.
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            }else{
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            }
            if (polygons != null && polygons.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }

        // The photo fragment gets the record as it is now drawn.
        if (photoFragment != null && photoFragment instanceof ConfigTaskPhotoFragment) {
            ((ConfigTaskPhotoFragment) photoFragment).setTuban(configTaskTuban);
        }
    }

    /**
     * Draws f_shape1 if present, else f_shape, by converting the WKT to WKB and reading that back;
     * the f_shape case uses a different second color.
     */
    private void showGalleryShapeLayerBeifen() {
        if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(wkb);
            } catch (Exception  e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<com.garralin.mobile.vectorelements.Polygon> polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            if (polygons != null && polygons.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(wkb);
            } catch (Exception  e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<com.garralin.mobile.vectorelements.Polygon> polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -65536);
            if (polygons != null && polygons.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * The width is set after show so the dialog window exists: 85% of the display width, 918 px on
     * a 1080 px screen.
     */
    private void showGuideDialog(final PubDef.GwPoint point){
        GuideDialog guideDialog = new GuideDialog(mContext);
        guideDialog.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int mapFlag) {
                intoGuideMap(mapFlag, point);
            }
        });
        guideDialog.show();
        WindowManager.LayoutParams lp = guideDialog.getWindow().getAttributes();
        lp.width = (int)( ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        guideDialog.getWindow().setAttributes(lp);
    }


    /**
     * Does not clear m_vdsPolygon; every caller clears it first so features are not drawn twice.
     * Only photos and videos get markers.
     */
    private void showLayerData() {
        arrowMarkers.clear();
        showGalleryShapeLayer();
        for (Media media : medias) {
            if (media.getType() == 1 || media.getType() == 2) {
                showMediaLayer(media);
            }
        }
    }



    /**
     * isShow true commits allowing state loss (used from showLayout); false uses commit (used from
     * clicks).
     */
    private void showPhotoFG(boolean isShow) {
        if (isShow) {
            if (situation2Fragment != null) {
                supportFragmentManager.beginTransaction().hide(situationFragment).hide(situation2Fragment).hide(jbxxFragment).show(photoFragment).commitAllowingStateLoss();
            } else {
                supportFragmentManager.beginTransaction().hide(situationFragment).hide(jbxxFragment).show(photoFragment).commitAllowingStateLoss();
            }
        } else {
            if (situation2Fragment != null) {
                supportFragmentManager.beginTransaction().hide(situationFragment).hide(situation2Fragment).hide(jbxxFragment).show(photoFragment).commit();
            } else {
                supportFragmentManager.beginTransaction().hide(situationFragment).hide(jbxxFragment).show(photoFragment).commit();
            }
        }
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        tab2TitleView.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
        // Buttons change only when the panel is not in EXIT; on the photo tab the edit controls
        // are always hidden and only the share button of the active mode shows.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {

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
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    private void showSituation2FG(boolean isShow) {
        // Has effect only when the second situation tab exists, which happens only for Gdzldj
        // tasks.
        if (situation2Fragment != null) {
            if (isShow) {
                supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).show(situation2Fragment).commitAllowingStateLoss();
            } else {
                supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).show(situation2Fragment).commit();
            }
            photoSnapDetail.setSelected(false);
            wjbsJbxxDetail.setSelected(false);
            wySnapDetail.setSelected(false);
            tab2TitleView.setSelected(true);

            if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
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
                    // Outside the share modes the same kind rule as the scroll listener applies.
                    if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        view_draw.setVisibility(View.VISIBLE);
                    }else if(taskInfo != null && taskInfo.isGdzldj()){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }else{
                        bottomAction.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
            isShowSituatFG = false;
            isShowSituat2FG = true;
            isShowJbxxFG = false;
        }
    }

    /**
     * Shows the situation tab with the same commit rule as showPhotoFG.
     */
    private void showSituationFG(boolean isShow) {
        if (isShow) {
            if (situation2Fragment != null) {
                supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situation2Fragment).show(situationFragment).commitAllowingStateLoss();
            } else {
                supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).show(situationFragment).commitAllowingStateLoss();
            }
        } else {
            if (situation2Fragment != null) {
                supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situation2Fragment).show(situationFragment).commit();
            } else {
                supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).show(situationFragment).commit();
            }
        }

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        tab2TitleView.setSelected(false);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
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
                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.VISIBLE);
                    view_draw.setVisibility(View.VISIBLE);
                }else if(taskInfo != null && taskInfo.isGdzldj()){
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                }else{
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
        isShowSituatFG = true;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
    }

    /**
     * isJudge is true when field-work sync was ticked and asks before overwriting local field-work
     * values; fromCloud carries whether base sync was ticked. With only base ticked, the fetch
     * runs at once with (true, false).
     */
    private void showSynDialog(final boolean fromCloud, boolean isJudge){
        if(isJudge){
            MessageDialog2 dialog = new MessageDialog2(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            dialog.setButtonTexts("否","是");
            dialog.setListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 dialog) {
                    dialog.dismiss();
                    getCloudTaskInfo(fromCloud, true);
                }

                @Override
                public void onNegative(MessageDialog2 dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setSize(0.95, 0.24);
        }else{
            getCloudTaskInfo(fromCloud, false);
        }
    }

	/**
	 * Needs an online login and a network and is refused during preview. The popup is built once
	 * and reused, so the ticked boxes stay as they were between openings.
	 */
	private void showSyncTip(View v) {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			if (mIsOnlinePreview) {
				ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
				return;
			}
			if (synPopupWindow == null) {
				popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
				view_bg = popView.findViewById(R.id.view_bg);
				view_task_base = popView.findViewById(R.id.view_task_base);
				iv_syn_task_base = (ImageView) popView.findViewById(R.id.iv_syn_task_base);
				divider_base = popView.findViewById(R.id.divider_base);
				iv_syn_task_out = (ImageView) popView.findViewById(R.id.iv_syn_task);
				iv_syn_media = (ImageView) popView.findViewById(R.id.iv_syn_media);
				tv_syn_cancel = (TextView) popView.findViewById(R.id.tv_syn_cancel);
				tv_syn_confirm = (TextView) popView.findViewById(R.id.tv_syn_confirm);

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
					public void onClick(View v) {
						synPopupWindow.dismiss();
					}
				});

				tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						synPopupWindow.dismiss();
						// Unsaved edits are stored first so that the sync merges into the saved
						// record.
						if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
							if (isNeedSave && (jbxxFragment.checkChange() || photoFragment.checkChange()
									|| situationFragment.checkChange()
									|| (situation2Fragment != null && situation2Fragment.checkChange())
									|| plotAreaChange || drawChange)) {
								saveTemp();
							}
							showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
						}
						// Media sync is left to whichever photo fragment kind is present.
						if (iv_syn_media.isSelected()) {
							if (photoFragment instanceof ConfigZjdPhotoFragment) {
								((ConfigZjdPhotoFragment)photoFragment).zoomCloudMedia(true);
							} else if (photoFragment instanceof ConfigTaskPhotoFragment) {
								((ConfigTaskPhotoFragment)photoFragment).zoomCloudMedia(true);
							} else if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
								((ConfigTaskGdzldjPhotoFragment)photoFragment).zoomCloudMedia(true);
							}
						}
					}
				});

				view_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						synPopupWindow.dismiss();
					}
				});

				// Full-screen and focusable, so a tap on the dimmed background reaches view_bg and
				// closes it.
				synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

				//允许虚拟键点击外面消失
				synPopupWindow.setFocusable(true);
				//软键盘遮挡
				synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				//显示位置
				synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
			} else {
				synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
			}
		}
	}

	private void showWjbsJbxxFG(boolean isShow) {
		if (isShow) {
			if (situation2Fragment != null) {
				supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).hide(situation2Fragment).commitAllowingStateLoss();
			} else {
				supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commitAllowingStateLoss();
			}
		} else {
			if (situation2Fragment != null) {
                supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).hide(situation2Fragment).commit();
			} else {
				supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commit();
			}
		}

		photoSnapDetail.setSelected(false);
		wySnapDetail.setSelected(false);
		wjbsJbxxDetail.setSelected(true);
		tab2TitleView.setSelected(false);
		isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = true;
		// In edit mode the basic-info tab shows the locate button for every kind, and zjd tasks
		// also show the sketch button.
		if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
			if(mIsOnlinePreview){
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
				dikuaiImg.setVisibility(View.VISIBLE);
                //zjd任务显示修改边界入口
                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                    view_draw.setVisibility(View.VISIBLE);
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * removeMode and qualityCheck are passed through to uploadGallery. Work runs on a new thread:
	 * prepare the upload database, remove initial values for Gdzldj, fill the database, then
	 * upload; each failing step posts 112 with strErr and stops.
	 */
	private void uploadData(final int removeMode, final boolean qualityCheck) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
			// A new dialog per upload; it cannot be cancelled or closed while the upload runs.
			uploadDialog = new DataExportDialog(mContext);
			String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + "云端" + "</font>";
			uploadDialog.setTitle(Html.fromHtml(title));
            uploadDialog.setUploading(true);
			uploadDialog.setCancelable(false);
			uploadDialog.show();
			uploadDialog.setCloseVisible(false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					List<ConfigTaskTuban> uploadBeans = new ArrayList<>();
					uploadBeans.add(configTaskTuban);
                    //先初始化上传数据库
                    if (!ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", SurveyApp.CONFIG_TASK_PATH, strErr)) {
                        Message message = new Message();
                        message.what = 112;
                        message.obj = strErr.toString();
                        mHandler.sendMessage(message);
                        return;
                    }
                    if (taskInfo.isGdzldj()) {
                        if (!ConfigTaskUploadManager.getInstance(mContext).removeGdzldjInitValue(uploadBeans, strErr)) {
                            Message message = new Message();
                            message.what = 112;
                            message.obj = strErr.toString();
                            mHandler.sendMessage(message);
                            return;
                        }
                    }
					if (!ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(uploadBeans, strErr)) {
						Message message = new Message();
						message.what = 112;
						message.obj = strErr.toString();
						mHandler.sendMessage(message);
						return;
					}
					//上传数据
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, removeMode, qualityCheck, uploadBeans, mHandler, strErr);
                }
            }).start();
		}
	}

	/**
	 * Tears down this screen before the base class handles the back step, and restores the default
	 * map layers.
	 */
	private void viewBack() {
		destroyLayout();
		((MainActivity) mContext).showDefaultLayers();
		((MainActivity) mContext).hideOverlay();
		super.backBtnClick();
	}

	/**
	 * Converts to GCJ-02 when needed, then fits the box into the screen area from below the status
	 * bar to maxOffset plus 90 dp above the bottom; scrollLayout must not be null.
	 */
	private void zoomToBound(ArrayList<GeoPoint> pointArrayList) {
		ArrayList<GeoPoint> tmpGeoPoint = new ArrayList<>();
		if (mApp.is_gcj02) {
			for (GeoPoint point : pointArrayList) {
				GeoPoint tmp = GCJ02Util.gps84ToGcj02Geo(point);
				tmpGeoPoint.add(tmp);
			}
		} else {
			tmpGeoPoint = pointArrayList;
		}
		// 缩放并移动地图至可视范围
		MapBounds mapRect = MapUtil.getMapBounds(m_proj, tmpGeoPoint);
		ScreenPos screenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
		ScreenBounds screenBounds = new ScreenBounds(screenPos, screenPos2);
		((MainActivity) mContext).getMapView().moveToFitBounds(mapRect, screenBounds, false, 0.5f);
	}

	/**
	 * Sets the zoom at once, measures the span of the visible area at that zoom, then fits a box
	 * of that span centered on the point; a visible latitude span of 20000 E6 units gives a box
	 * from point − 10000 to point + 10000.
	 */
	private void zoomToCenter(GeoPoint point, float zoom) {
		((MainActivity) mContext).getMapView().setZoom(zoom, 0);
		float statusBarHeight = DensityUtil.getStatusBarHeight(mContext);
		ScreenPos screenPos = new ScreenPos(0, statusBarHeight);
		float screenWidth = DensityUtil.getScreenWidth(mContext);
		float screenHeight = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44));
		ScreenPos screenPos2 = new ScreenPos(screenWidth, screenHeight);
		MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
		MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
		GeoPoint geoPoint1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos1));
		GeoPoint geoPoint2 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos2));
		GeoPoint p1 = new GeoPoint(point.getLatitudeE6() + Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, point.getLongitudeE6() - Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
		GeoPoint p2 = new GeoPoint(point.getLatitudeE6() - Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, point.getLongitudeE6() + Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
		ArrayList<GeoPoint> pointList = new ArrayList<>();
		pointList.add(p1);
		pointList.add(p2);
		zoomToBound(pointList);
	}

    @Override
    protected void addLayout() {
        // Inflates on first use or after a destroy; otherwise the existing view is only made
        // visible again. All ten map layer flags are then switched off.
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

    /**
     * Static join point data handed to Factory.makeJP; these fields stay null.
     */
    private static final JoinPoint.StaticPart getGpsStaticPart = null;

    /**
     * Permission annotation of getGps, looked up by reflection on the first call and reused
     * afterwards.
     */
    private static Annotation getGpsAnnotation;

    private static final JoinPoint.StaticPart checkAudioRecordPermissionStaticPart = null;

    private static Annotation checkAudioRecordPermissionAnnotation;

    /**
     * The call is handed to PermissionAspect along with this method's Permission annotation, which
     * asks for RECORD_AUDIO with request code 12. The annotation is looked up by reflection once
     * and kept in checkAudioRecordPermissionAnnotation.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission() {
        try {
            // Same closure pattern as getGps: the aspect decides whether the body runs, and 69648
            // is passed as given.
            JoinPoint makeJP = Factory.makeJP(checkAudioRecordPermissionStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskTubanDetailMgrAdviceClosureCheckAudioRecordPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = checkAudioRecordPermissionAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskTubanDetailMgr.class.getDeclaredMethod("checkAudioRecordPermission").getAnnotation(Permission.class);
                checkAudioRecordPermissionAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override // com.garralin.cloudquery_cqhxjs.BaseLayout
    public void destroyLayout() {
        // Resets the per-record modes and share ids so the next record starts clean.
        this.mIsDeleted = false;
        this.showBottomAction = false;
        // Only the first call after a showLayout finds the view; the map features and media go
        // with it.
        if (this.snapDetailLayout != null) {
            this.mUiContainer.removeView(this.snapDetailLayout);
            this.snapDetailLayout = null;
            this.m_vdsPolygon.clear();
            this.arrowMarkers.clear();
            this.playingVideoMaker = null;
            this.medias.clear();
        }
        if (this.mGpsUtils != null && this.mOnSatelliteListener != null) {
            this.mGpsUtils.removeOnSatelliteListener(this.mOnSatelliteListener);
        }
        if (this.mGpsUtils != null) {
            this.mGpsUtils.removeSatelliteListener();
        }
        // Each receiver is unregistered once and set to null, so a second call skips it.
        if (this.cloudResultReciver != null) {
            this.mContext.unregisterReceiver(this.cloudResultReciver);
            this.cloudResultReciver = null;
        }
        if (this.mGalleryDelReceiver != null) {
            this.mContext.unregisterReceiver(this.mGalleryDelReceiver);
            this.mGalleryDelReceiver = null;
        }
        this.medias.clear();
        this.mIsOnlinePreview = false;
        if (this.onlineMedias != null) {
            this.onlineMedias.clear();
        }
        this.mChatMsgId = null;
        this.mCanCancel = false;
        this.mShareId = null;
        this.mUserTarget = null;
        // The listener is detached before the panel is dropped so a late scroll callback cannot
        // reach the nulled fragments.
        this.scrollLayout.setOnScrollChangedListener(null);
        this.scrollLayout = null;
        removeFragments();
        this.jbxxFragment = null;
        this.situationFragment = null;
        this.situation2Fragment = null;
        this.photoFragment = null;
        // Exceptions from releasing the audio player are ignored.
        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
        ((MainActivity) this.mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(this.mContext, 10.0f), DensityUtil.dip2px(this.mContext, 60.0f)));
    }

    /**
     * Takes the fragments of the record shown before off the screen, so that they neither pile up
     * under the next record's nor keep their receivers.
     */
    private void removeFragments() {
        // Uses photoFragment as the sign that a set exists, and then expects the situation and
        // basic-info fragments to be present as well.
        if (photoFragment != null) {
            FragmentTransaction removal = supportFragmentManager.beginTransaction().remove(photoFragment).remove(situationFragment).remove(jbxxFragment);
            if (situation2Fragment != null) {
                removal.remove(situation2Fragment);
            }
            removal.commitAllowingStateLoss();
        }
    }

    /**
     * Fits the view to f_lon and f_lat, then f_shape1 or else f_shape, plus every photo with a
     * non-zero position; each photo point goes in before the last entry, so [center, v1, v2, v3]
     * with photo p becomes [center, v1, v2, p, v3], which does not change the bounds.
     */
    public boolean focusAndZoomToGalleryShape() {
        ArrayList<GeoPoint> zoomPoints = new ArrayList<>();
        double lon = StringUtil.getDouble(this.tuBanKeyValue.get("f_lon"), 0.0d);
        double lat = StringUtil.getDouble(this.tuBanKeyValue.get("f_lat"), 0.0d);
        GeoPoint geoPoint = (lon <= 0.0d || lat <= 0.0d) ? null : new GeoPoint((int) (lat * 1000000.0d), (int) (lon * 1000000.0d));
        if (geoPoint != null) {
            zoomPoints.add(geoPoint);
        }
        ArrayList<GeoPoint> shape1Points = MapUtil.getGeoPointList(this.tuBanKeyValue.get("f_shape1"));
        if (shape1Points == null || shape1Points.size() <= 0) {
            ArrayList<GeoPoint> shapePoints = MapUtil.getGeoPointList(this.tuBanKeyValue.get("f_shape"));
            if (shapePoints != null && shapePoints.size() > 0) {
                zoomPoints.addAll(shapePoints);
            }
        } else {
            zoomPoints.addAll(shape1Points);
        }
        for (Media media : this.medias) {
            if (media.getType() == 1) {
                if (media.getLat() != 0.0d && media.getLon() != 0.0d) {
                    GeoPoint mediaPoint = new GeoPoint((int) (media.getLat() * 1000000.0d), (int) (media.getLon() * 1000000.0d));
                    if (CollectionUtil.isNotEmpty(zoomPoints)) {
                        zoomPoints.add(zoomPoints.size() - 1, mediaPoint);
                    } else {
                        if (zoomPoints == null) {
                            zoomPoints = new ArrayList<>();
                        }
                        zoomPoints.add(mediaPoint);
                    }
                }
            }
        }
        if (!CollectionUtil.isNotEmpty(zoomPoints)) {
            return false;
        }
        zoomToBound(zoomPoints);
        return true;
    }

    @Override // com.garralin.cloudquery_cqhxjs.BaseLayout
    public void backBtnClick() {
        ((InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) this.mContext).getWindow().getDecorView().getWindowToken(), 0);
        // A new record that was never placed offers deletion instead of saving.
        if (this.isNewAdd) {
            boolean isUnplaced = false;
            boolean askToDelete = false;
            // A zjd record counts as placed when both zdlx and zdwz have a value, taken from the
            // fragment or from the stored field; a null field value reads as the text "null" and
            // so counts as filled.
            if ("zjd".equals(this.taskInfo.f_remark)) {
                String zdlxInFragment = "";
                if (this.jbxxFragment != null && (this.jbxxFragment instanceof ConfigZjdJbxxFragment)) {
                    zdlxInFragment = ((ConfigZjdJbxxFragment) this.jbxxFragment).getZdlx();
                }
                String zdlxInField = "";
                Iterator<TaskField> it = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    TaskField next = it.next();
                    if (next.f_fieldname.equals("f_zdlx")) {
                        zdlxInField = String.valueOf(next.getValue());
                        break;
                    }
                }
                String zdwzInFragment = "";
                if (this.jbxxFragment != null && (this.jbxxFragment instanceof ConfigZjdJbxxFragment)) {
                    zdwzInFragment = ((ConfigZjdJbxxFragment) this.jbxxFragment).getZdwz();
                }
                String zdwzInField = "";
                Iterator<TaskField> it2 = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    TaskField next2 = it2.next();
                    if (next2.f_fieldname.equals("f_zdwz")) {
                        zdwzInField = String.valueOf(next2.getValue());
                        break;
                    }
                }
                if ((TextUtils.isEmpty(zdlxInFragment) && TextUtils.isEmpty(zdlxInField)) || (TextUtils.isEmpty(zdwzInFragment) && TextUtils.isEmpty(zdwzInField))) {
                    isUnplaced = true;
                }
                askToDelete = isUnplaced;
            } else {
                // Other kinds count as placed once either shape exists.
                if (TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape1"))) {
                    isUnplaced = true;
                }
                askToDelete = isUnplaced;
            }
            if (askToDelete) {
                final MessageDialog2 deleteDialog = new MessageDialog2(this.mContext, null,
                        this.taskInfo.isZjd() ? "未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?"
                                : this.taskInfo.isGdzldj() ? "未确定【样点位置】，返回将删除此次新增的样点，是否继续?"
                                : "未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?",
                        2);
                deleteDialog.setButtonTexts("否", "是");
                deleteDialog.setListener(new MessageDialog2.OnMessageListener() {

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onPositive(MessageDialog2 dialog) {
                        deleteDialog.dismiss();
                        // Confirming deletes the row by f_id and leaves; declining stays on the
                        // screen.
                        ConfigTaskTubanDetailMgr.this.dataManager.deleteData(" f_id  = ? ", new String[]{ConfigTaskTubanDetailMgr.this.tuBanKeyValue.get("f_id")});
                        ConfigTaskTubanDetailMgr.this.viewBack();
                    }

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onNegative(MessageDialog2 dialog) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();
                deleteDialog.setSize(Double.valueOf(0.95d), Double.valueOf(0.28d));
                return;
            }
        }
        // Saving happens only when something changed; a situation fragment whose save returns
        // false keeps the user here.
        if (this.isNeedSave && (this.jbxxFragment.checkChange() || this.photoFragment.checkChange() || this.situationFragment.checkChange() || (this.situation2Fragment != null && this.situation2Fragment.checkChange()) || this.plotAreaChange || this.drawChange)) {
            this.jbxxFragment.save(null);
            this.jbxxFragment.setOriginPrj(null);
            if (!this.situationFragment.save(null)) {
                return;
            }
            this.situationFragment.setOrginGallery(null);
            if (this.situation2Fragment != null) {
                if (!this.situation2Fragment.save(null)) {
                    return;
                }
                this.situation2Fragment.setOrginGallery(null);
            }
            this.photoFragment.resetChange();
            // zjd counts only media whose f_typetype is 201, 204 or 205, other kinds count any
            // media of the record.
            List<Media> selectMedias = this.dataManager.selectMedias("zjd".equals(this.taskInfo.f_remark) ? "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)" : "f_galleryid=?", "zjd".equals(this.taskInfo.f_remark) ? new String[]{this.tuBanKeyValue.get("f_id"), String.valueOf(201), String.valueOf(204), String.valueOf(205)} : new String[]{this.tuBanKeyValue.get("f_id")}, "order by f_time desc", null, this.error);
            boolean isNotEmpty = CollectionUtil.isNotEmpty(selectMedias);
            boolean isLocated = false;
            if ("zjd".equals(this.taskInfo.f_remark)) {
                double lon = StringUtil.getDouble(this.tuBanKeyValue.get("f_lon"), 0.0d);
                double lat = StringUtil.getDouble(this.tuBanKeyValue.get("f_lat"), 0.0d);
                // zjd counts as located with a positive point, other kinds with a shape.
                if (lon > 0.0d && lat > 0.0d) {
                    isLocated = true;
                }
            } else {
                if (!TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape1"))) {
                    isLocated = true;
                } else {
                    isLocated = false;
                }
            }
            // With media and a location present: status 4 becomes 5, and anything other than 5 or
            // 3 becomes 3; a fresh record with status 1 thus becomes 3, an uploaded one at 4
            // becomes 5.
            if (isNotEmpty && isLocated) {
                if ("4".equals(this.tuBanKeyValue.get("f_status"))) {
                    Iterator<TaskField> it3 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        TaskField next3 = it3.next();
                        if (next3.f_fieldname.equals("f_status")) {
                            next3.setValue(5);
                            this.tuBanKeyValue.put("f_status", String.valueOf(5));
                            break;
                        }
                    }
                } else if (!"5".equals(this.tuBanKeyValue.get("f_status")) && !"3".equals(this.tuBanKeyValue.get("f_status"))) {
                    Iterator<TaskField> it4 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it4.hasNext()) {
                            break;
                        }
                        TaskField next4 = it4.next();
                        if (next4.f_fieldname.equals("f_status")) {
                            next4.setValue(3);
                            this.tuBanKeyValue.put("f_status", String.valueOf(3));
                            break;
                        }
                    }
                }
                boolean hasMissingValue = false;
                Iterator<TaskField> it5 = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it5.hasNext()) {
                        break;
                    }
                    TaskField next5 = it5.next();
                    boolean isMyCreate = this.tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");
                    // A field is required when f_nullable is 0 and it belongs to the user's part:
                    // creators answer field-work and base fields, everyone else field-work fields
                    // only. For fields that are not required, only an empty f_sfydjzl counts as
                    // missing.
                    if (next5.f_nullable != 0 || !(isMyCreate ? next5.f_isoutwork == 1 || next5.f_isbase == 1 : next5.f_isoutwork == 1)) {
                        if (next5.f_fieldname.equals("f_sfydjzl") && TextUtils.isEmpty(StringUtil.getString(String.valueOf(next5.getValue()), "null", ""))) {
                            hasMissingValue = true;
                            break;
                        }
                    } else if (!this.taskInfo.isGdzldj()) {
                        // Outside the Gdzldj task a missing text value marks the parcel but the check goes on
                        switch (next5.f_fieldtype) {
                            case "varchar":
                            case "text":
                                if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(next5.getValue()), "null", ""))) {
                                    hasMissingValue = true;
                                    break;
                                } else {
                                    continue;
                                }
                            default:
                                continue;
                        }
                    } else if (next5.isTextInDb()) {
                        if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(next5.getValue()), "null", ""))) {
                            hasMissingValue = true;
                            break;
                        }
                    } else if (next5.isInt()) {
                        String intText = next5.getValue() == null ? null : String.valueOf(next5.getValue());
                        if (TextUtils.isEmpty(intText) || "0".equals(intText)) {
                            hasMissingValue = true;
                            break;
                        }
                    } else if (next5.isDecimal()) {
                        String decimalText = next5.getValue() == null ? null : String.valueOf(next5.getValue());
                        if (TextUtils.isEmpty(decimalText) || "0.0".equals(decimalText)) {
                            hasMissingValue = true;
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                // Any missing value sets status 6, overriding the 3 or 5 chosen above.
                if (hasMissingValue) {
                    Iterator<TaskField> it6 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it6.hasNext()) {
                            break;
                        }
                        TaskField next6 = it6.next();
                        if (next6.f_fieldname.equals("f_status")) {
                            next6.setValue(6);
                            this.tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
                // Gdzldj records whose media fall short of the photo fragment's conditions also
                // get status 6, unless already at 4 or 5.
                if ((this.photoFragment instanceof ConfigTaskGdzldjPhotoFragment) && !((ConfigTaskGdzldjPhotoFragment) this.photoFragment).isMediaMeetLimitCondition() && !"4".equals(this.tuBanKeyValue.get("f_status")) && !"5".equals(this.tuBanKeyValue.get("f_status"))) {
                    Iterator<TaskField> it7 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it7.hasNext()) {
                            break;
                        }
                        TaskField next7 = it7.next();
                        if (next7.f_fieldname.equals("f_status")) {
                            next7.setValue(6);
                            this.tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
                // For zjd a missing f_tbbh forces status 6. If no f_tbbh field exists, tbbh stays
                // null and counts as empty; a null value turns into the text "null" and does not.
                if ("zjd".equals(this.taskInfo.f_remark)) {
                    String tbbh = null;
                    Iterator<TaskField> it8 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it8.hasNext()) {
                            break;
                        }
                        TaskField next8 = it8.next();
                        if (next8.f_fieldname.equals("f_tbbh")) {
                            tbbh = String.valueOf(next8.getValue());
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(tbbh)) {
                        Iterator<TaskField> it9 = this.configTaskTuban.getTaskFields().iterator();
                        while (true) {
                            if (!it9.hasNext()) {
                                break;
                            }
                            TaskField next9 = it9.next();
                            if (next9.f_fieldname.equals("f_status")) {
                                next9.setValue(6);
                                this.tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }
                }
            }
            // In task mode 2 an f_ismy of 0 becomes 1; the value is cast to Integer, so it must be
            // stored as one.
            if (this.taskInfo.f_mode == 2) {
                Iterator<TaskField> it10 = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it10.hasNext()) {
                        break;
                    }
                    TaskField next10 = it10.next();
                    if ("f_ismy".equals(next10.f_fieldname) && ((Integer) next10.getValue()).intValue() == 0) {
                        next10.setValue(1);
                    }
                }
            }
            // New records are inserted and existing ones updated by f_id, and lists are refreshed
            // in either case.
            if (this.isNewAdd) {
                //insertData
                if (!this.dataManager.insertData(this.configTaskTuban, this.strErr)) {
                    ToastUtil.showMsg(this.mContext, this.strErr.toString());
                }
            } else {
                //updateData  f_id =? 
                this.dataManager.updateData(this.configTaskTuban, "f_id =? ", new String[]{this.tuBanKeyValue.get("f_id")});
            }
            //刷新列表内容
            refreshListDatas();
            // A status of 5 or 3 offers an upload at once: accepting uploads with removeMode 2 and
            // no quality check, declining leaves the screen.
            if ("5".equals(this.tuBanKeyValue.get("f_status")) || "3".equals(this.tuBanKeyValue.get("f_status"))) {
                final MessageDialog2 submitDialog = new MessageDialog2(this.mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                submitDialog.setButtonTexts("稍后提交", "马上提交");
                submitDialog.setListener(new MessageDialog2.OnMessageListener() {

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onPositive(MessageDialog2 dialog) {
                        submitDialog.dismiss();
                        ConfigTaskTubanDetailMgr.this.uploadData(2, false);
                    }

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onNegative(MessageDialog2 dialog) {
                        submitDialog.dismiss();
                        ConfigTaskTubanDetailMgr.this.viewBack();
                    }
                });
                submitDialog.show();
                submitDialog.setSize(Double.valueOf(0.91d), Double.valueOf(0.24d));
                return;
            }
        }
        viewBack();
    }

    public String getTubanId() {
        return tuBanKeyValue.get("f_id");
    }

    public String getBizId() {
        // Null while no task has been shown.
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    @Override
    public void hiddenLayout() {
        // Hides without tearing down, so the record, fragments and layers stay ready for
        // showLayoutFromStack when another layout closes on top.
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // False once destroyLayout has dropped the view, as well as while it is hidden.
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 聚焦图斑并进行放大
     *
     */
    public boolean focusAndZoomToShapeWithoutMedia() {

        // Fits f_shape and the positive f_lon and f_lat point, ignoring f_shape1 and media;
        // returns false when neither exists.
        boolean ret = false;
        double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);

        GeoPoint center = null;
        if (f_lon > 0 && f_lat > 0) {
            center = new GeoPoint((int) (f_lat * 1E6), (int) (f_lon * 1E6));
        }

        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));

        if (center != null) {
            if (points == null) {
                points = new ArrayList<>();
            }
            points.add(center);
        }

        if (CollectionUtil.isNotEmpty(points)) {

            zoomToBound(points);
            ret = true;

        }

        return ret;
    }


    /**
     * 定位到我的工作区
     *
     * */
    public boolean locateToMyWorkArea(){

       // A region with all four bounds non-zero is fitted to the full screen; otherwise a non-zero
       // center is shown at zoom 14. Both paths convert to GCJ-02 in that mode, and false means no
       // region or no usable coordinates.
       boolean isCentre = false;

       if(chosenRegion != null && (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0)){
           MapPos bottomLeft = null;
           MapPos upRight = null;
           if (mApp.is_gcj02) {
               bottomLeft = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
               upRight = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
           }else{
               bottomLeft = m_proj.fromWgs84(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
               upRight = m_proj.fromWgs84(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
           }


           MapBounds mapBounds = new MapBounds(bottomLeft, upRight);
           ScreenPos chancelPt1 = new ScreenPos(0,  DensityUtil.getStatusBarHeight(mContext));
           ScreenPos chancelPt2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
           ScreenBounds screenBounds = new ScreenBounds(chancelPt1, chancelPt2);
           ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
           isCentre = true;
       }else if(chosenRegion != null && (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0)){
           ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);

           if (mApp.is_gcj02) {
               final MapPos gcj02 = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon()));
               ((MainActivity) mContext).getMapView().setFocusPos(gcj02, 0.5f);
           } else {
               GeoPoint pt = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
               ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(pt)), 0.5f);
           }
           isCentre = true;
       }


        return isCentre;
    }

    // The location permission check is woven around this method by PermissionAspect
    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION, requestCode = 233)
    public void getGps() {
        try {
            JoinPoint makeJP = Factory.makeJP(getGpsStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskTubanDetailMgrAdviceClosureGetGps(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getGpsAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskTubanDetailMgr.class.getDeclaredMethod("getGps").getAnnotation(Permission.class);
                getGpsAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snap_detail_iv_focus:
                // Focusing needs a shape or a positive f_lon and f_lat.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                        && !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0) > 0.0
                        && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0) > 0.0)) {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    break;
                }
                focusAndZoomToGalleryShape();
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_cloud:

                // A previewed record has no local row to attach results to, so cloud query is
                // refused.
                if(mIsOnlinePreview){
                    ToastUtil.showMsg(mContext,"接收下载后，才能支持云查询！");
                    return;
                }
                String shapeCode = "";
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                    shapeCode = tuBanKeyValue.get("f_shape1");
                }else{
                    shapeCode = tuBanKeyValue.get("f_shape");
                }
                if (!TextUtils.isEmpty(shapeCode)) {
                    // With no request id yet, a new query is sent.
                    if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {//本地没有数据云查询
                        sendNewCloudQuery(configTaskTuban);
                        break;
                    }

                    // With a request id, the stored results decide: any service with state 1 opens
                    // a result screen, otherwise all failed (state 3) triggers a new query and
                    // anything else means it is still running.
                    CloudServiceRoot serviceRoot = new CloudServiceRoot();
                    serviceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                    boolean ret = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(serviceRoot, strErr);
                    if (ret) {
                        List<String> tag = new ArrayList<>();
                        List<String> otherIds = new ArrayList<>();
                        for (CloudService service : serviceRoot.getCloudServices()) {
                            if (service.state == 1) {
                                tag.add(service.tag);
                            } else if (service.state == 3) {
                                otherIds.add(service.tag);
                            }
                        }
                        if (tag.size()>0){
                            m_vdsPolygon.clear();
                            arrowMarkers.clear();
                            hiddenLayout();


                            // Tags are tried in the order of this chain and only the first tag
                            // group found opens; within it, each matching service is loaded, given
                            // bh from f_tbmc or a placeholder, saved and shown, so the last match
                            // is the data that stays on screen.
                            if (tag.contains("重庆基础")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("重庆基础")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    // f_tbmc is cast to String, so it must be stored as
                                                    // text.
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);
                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, service, CloudMod.Gallery, null, false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            } else if (tag.contains("重庆高级")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("重庆高级")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudVipDetail().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);
                                            mUiMgr.getCloudVipDetail().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }  else if (tag.contains("基础查询")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("基础查询")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;

                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);

                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, service, CloudMod.Gallery, null, false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }else if (tag.contains("专题")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("专题")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;

                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);

                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, service, CloudMod.Gallery, null, false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }  else if (tag.contains("高级查询")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("高级查询")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudVipDetail().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);

                                            List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(service.analyzeType_exchange, serv.tag, mApp.getCloudNodeList());
                                            // a multi-year item is shown in the advanced result view and ends the search
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(items)) {
                                                for (CloudQueryItem item : items) {
                                                    if (item.getDisplayname().contains("多年")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }

                                            }
                                            if (multiYear) {
                                                mUiMgr.getCloudVipDetail().showLayout();
                                                mUiMgr.getCloudVipDetail().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                                break;
                                            }
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }

                                }
                            } else if (tag.contains("时序查询")) {
                                for (CloudService serv : serviceRoot.getCloudServices()) {
                                    if (serv.tag.contains("时序查询")) {
                                        CloudService service = new CloudService();
                                        service.id = serv.id;
                                        ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr);

                                        if (ret) {
                                            mUiMgr.getCloudVipDetail().showLayout();
                                            String bh= "待确定";
                                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                            for (TaskField taskField : taskFields){
                                                if (taskField.f_fieldname.equals("f_tbmc")){
                                                    bh=(String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            service.bh=bh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(service,error);
                                            List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(service.analyzeType_exchange, serv.tag, mApp.getCloudNodeList());
                                            // a multi-year item is shown in the advanced result view and ends the search
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(items)) {
                                                for (CloudQueryItem item : items) {
                                                    if (item.getDisplayname().contains("多年")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }

                                            }
                                            if (multiYear) {
                                                mUiMgr.getCloudVipDetail().showLayout();
                                                mUiMgr.getCloudVipDetail().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                                break;
                                            }
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, service, CloudMod.Gallery, serviceRoot.getName(), false, false,null,null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }
                        }else {
                            // All services failed, so the query is sent again.
                            if (otherIds.size() == serviceRoot.getCloudServices().size()) {
                                sendNewCloudQuery(configTaskTuban);
                            } else {
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.snap_detail_iv_nav:
                // refreshNavIcon selects this icon when the record has no location, so a tap only
                // explains why navigation is unavailable.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).setMinHeight(0, DensityUtil.dip2px(mContext,50)).setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }

                break;
            case R.id.wy_snap_detail:
                showSituationFG(false);
                // Switching tabs also triggers the photo back action, which leaves photo playback
                // and removes the video position marker.
                backPhotoReal.callOnClick();
                break;
            case R.id.wjbs_jbxx_detail:
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2:
                showSituation2FG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.back_config_task_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // Leaving playback removes the video position marker from the map.
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.change_photo_real:
                if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
                    ((ConfigZjdPhotoFragment) photoFragment).onChangePhotoClick();
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.task_detail_video_ll:
                // A record with status "1" cannot request video, and an existing request for this
                // task and record blocks a second one.
                if(tuBanKeyValue.get("f_status").equals("1")){
                    ToastUtil.showMsg(mContext,"任务未提交，无法发送视频请求！");
                    return;
                }
                VideoDatabase videoDatabase = VideoDatabase.getInstance(mContext);
                Boolean exist = videoDatabase.hasVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"));
                if (exist) {

                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    return;
                }
                sendVideo();
                break;
            case R.id.dikuai_img:
                // Drawing needs an online login, a network, and either edit permission on the task
                // or a record the user created.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {//判断是否允许编辑
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();

                } else {
                    String f_sfydjzl = "";
                    // The fragment's unsaved f_sfydjzl wins over the stored value; "1" selects the
                    // variant passed to the zjd drawing screen.
                    if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                        f_sfydjzl = ((ConfigZjdJbxxFragment) jbxxFragment).getSfydjzl();
                    }


                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                    for (TaskField taskField : taskFields) {
                        if (taskField.f_fieldname.equals("f_sfydjzl")) {
                            if (TextUtils.isEmpty(f_sfydjzl))
                                f_sfydjzl = String.valueOf(taskField.getValue());
                            break;
                        }
                    }
                    final boolean sfydjzlFlag = "1".equals(f_sfydjzl);

                    // Without a shape the matching drawing screen opens directly; with one, the
                    // user first confirms the change.
                    if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                        hiddenLayout();
                        isDrawShap = false;

                        if ("zjd".equals(taskInfo.f_remark)) {
                            mUiMgr.getConfigZjdPlotArea().showLayout();
                            mUiMgr.getConfigZjdPlotArea().setData(taskInfo, configTaskTuban, false, 1, 3, sfydjzlFlag);
                        } else if (taskInfo.isGdzldj()) {
                            mUiMgr.getConfigGdzldjPlotArea().showLayout();
                            mUiMgr.getConfigGdzldjPlotArea().setData(taskInfo, configTaskTuban, false, 1);
                        } else {
                            mUiMgr.getConfigTaskPlotArea().showLayout();
                            mUiMgr.getConfigTaskPlotArea().setData(taskInfo, configTaskTuban, false, 0);
                        }
                    } else {
                        String msg = "当前项目区已有图形存在，是否确认重新调整项目区位置范围？";
                        if (taskInfo.isGdzldj())
                            msg = "当前项目已确定样点位置，是否确认调整样点位置？";

                        final MessageDialog2 messageDialog = new MessageDialog2(mContext, null,
                                msg, 2);
                        messageDialog.setButtonTexts("取消", "确认调整");
                        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                messageDialog.dismiss();
                                hiddenLayout();
                                isDrawShap = false;

                                if ("zjd".equals(taskInfo.f_remark)) {
                                    mUiMgr.getConfigZjdPlotArea().showLayout();
                                    mUiMgr.getConfigZjdPlotArea().setData(taskInfo, configTaskTuban, false, 1, 3,sfydjzlFlag);
                                } else if (taskInfo.isGdzldj()){
                                    mUiMgr.getConfigGdzldjPlotArea().showLayout();
                                    mUiMgr.getConfigGdzldjPlotArea().setData(taskInfo, configTaskTuban, false, 1);
                                } else {
                                    mUiMgr.getConfigTaskPlotArea().showLayout();
                                    mUiMgr.getConfigTaskPlotArea().setData(taskInfo, configTaskTuban, false, 0);
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                messageDialog.dismiss();
                            }
                        });
                        messageDialog.show();
                        messageDialog.setSize(Double.valueOf(0.91), Double.valueOf(0.24));
                    }
                }
                break;
            case R.id.view_draw:
                // An existing sketch is shown; otherwise a new one is started.
                if(drawMedia!=null&&!TextUtils.isEmpty(drawMedia.getLocalPath())){
                    showDrawPopupView();
                    break;
                }
                double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
                double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
                String shape = tuBanKeyValue.get("f_shape");

                // A sketch needs a record id and either a positive point or an f_shape.
                if (taskInfo == null || tuBanKeyValue == null
                        || tuBanKeyValue.get("f_id") == null
                        || TextUtils.isEmpty(tuBanKeyValue.get("f_id"))
                        || !(((f_lon > 0) && (f_lat > 0))||!TextUtils.isEmpty(shape))) {
                    ToastUtil.showMsgInCenterLong(mContext,"未勾绘宗地范围");
                    return;
                }

                // The user's name from the "user" preferences goes onto the sketch.
                String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");


                String f_sfydjzl = "";
                if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                    f_sfydjzl = ((ConfigZjdJbxxFragment) jbxxFragment).getSfydjzl();
                }

                String f_tbbh = "";
                if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                    f_tbbh = ((ConfigZjdJbxxFragment) jbxxFragment).getValue("f_tbbh");
                }

                // Collects four fields and stops once all four are found; for f_tbbh and f_sfydjzl
                // the fragment's unsaved value wins over the stored one.
                int count = 0;
                Object zdkzxxValue = 0;
                String f_zdkzxx = "";
                String f_zdwz = "";
                List<TaskField> taskFields = configTaskTuban.getTaskFields();
                for (TaskField taskField : taskFields) {
                    if (taskField.f_fieldname.equals("f_zdkzxx")) {
                        count++;
                        zdkzxxValue = taskField.getValue();
                        f_zdkzxx = String.valueOf(zdkzxxValue);
                    } else if (taskField.f_fieldname.equals("f_tbbh")) {
                        count++;
                        if (TextUtils.isEmpty(f_tbbh))
                            f_tbbh = String.valueOf(taskField.getValue());
                    } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                        count++;
                        if (TextUtils.isEmpty(f_sfydjzl))
                            f_sfydjzl = String.valueOf(taskField.getValue());
                    } else if (taskField.f_fieldname.equals("f_zdwz")) {
                        count++;
                        f_zdwz = String.valueOf(taskField.getValue());
                    }
                    if (count == 4)
                        break;
                }
                boolean sfydjzl = "1".equals(f_sfydjzl);

                hiddenLayout();
                mUiMgr.getShotScreen().showLayout(taskInfo, tuBanKeyValue.get("f_id"), shape, f_lon, f_lat, sfydjzl,
                        f_zdwz, f_tbbh, rName, f_zdkzxx);
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentLayoutHeightChange(int activityHeight) {
        super.onContentLayoutHeightChange(activityHeight);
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

    public void refreshDrawView() {
        // zjd only: the newest type 6 media by f_time decides whether the button views an existing
        // sketch or creates one.
        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
            String[] condition = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(6)};
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_type = ?", condition, "order by f_time desc", null, error);
            if (CollectionUtil.isNotEmpty(medias)) {
                drawMedia = medias.get(0);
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
     * Called when the Gdzldj point screen returns a new sample point. lat goes to both f_lat and
     * f_ydwd, lon to both f_lon and f_ydjd, and the same shape to f_shape and f_shape1, each in
     * the field and the cache.
     */
    public void refreshGdzldjLayerDatas(double lon, double lat, String shape, String xzqdm, String xzqmc, String xzqdmsys, String ydbh, String zlwz, String szpr, String sz) {
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                break;
            }
        }
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if ("f_lat".equals(taskField.f_fieldname) || "f_ydwd".equals(taskField.f_fieldname)) {
                taskField.setValue(lat);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lat));
            } else if ("f_lon".equals(taskField.f_fieldname) || "f_ydjd".equals(taskField.f_fieldname)) {
                taskField.setValue(lon);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lon));
            } else if ("f_shape1".equals(taskField.f_fieldname)) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
            } else if ("f_shape".equals(taskField.f_fieldname)) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
            } else if ("f_ydbh".equals(taskField.f_fieldname)) {
                taskField.setValue(ydbh);
                tuBanKeyValue.put("f_ydbh", ydbh);
            } else if ("f_xzqdm".equals(taskField.f_fieldname)) {
                taskField.setValue(xzqdm);
                tuBanKeyValue.put("f_xzqdm", xzqdm);
            } else if ("f_xzqmc1".equals(taskField.f_fieldname)) {
                taskField.setValue(xzqmc);
                tuBanKeyValue.put("f_xzqmc1", xzqmc);
            } else if ("f_zlwz".equals(taskField.f_fieldname)) {
                taskField.setValue(zlwz);
                tuBanKeyValue.put("f_zlwz", zlwz);
            } else if ("f_szzrq".equals(taskField.f_fieldname)) {
                taskField.setValue(szpr);
                tuBanKeyValue.put("f_szzrq", szpr);
            } else if ("f_sz".equals(taskField.f_fieldname)) {
                taskField.setValue(sz);
                tuBanKeyValue.put("f_sz", sz);
            }
        }
        // An empty xzqdmsys leaves the stored value as it was.
        if (!TextUtils.isEmpty(xzqdmsys)) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(xzqdmsys);
                    break;
                }
            }
        }
        if (jbxxFragment != null && jbxxFragment instanceof ConfigGdzldjJbxxFragment) {
            ((ConfigGdzldjJbxxFragment) jbxxFragment).refreshYdInfo(ydbh, xzqdm, xzqmc, zlwz, szpr, sz);
        }
        // Redraws with the new point, marks the shape as changed, saves, and fits the view.
        refreshDikuaiView();
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        jbxxFragment.save(null);
        saveTemp();
        focusAndZoomToShapeWithoutMedia();
    }

    /**
     * Called when a drawn shape returns. The WKT is read through WKB to check it; an empty point
     * list or a zero mean position rejects it with a notice to redraw.
     */
    public void refreshLayerDatas(String wkt, String xzqdm, String xzqmc, String xzqdmsys) {
        if(wkt!= null) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            ArrayList<GeoPoint> polygon = MapUtil.getGeoPointList(geometry);
            if (polygon == null || polygon.size() == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            long allLat = 0;
            long allLon = 0;
            for (GeoPoint geoPoint : polygon) {
                allLat += geoPoint.mLat;
                allLon += geoPoint.mLon;
            }
            // Mean of the vertices in E6 units, divided as long values before scaling, so
            // fractions of an E6 unit are dropped.
            double avgLat = allLat / polygon.size() / 1000000.;
            double avgLon = allLon / polygon.size() / 1000000.;
            if(avgLat == 0 || avgLon == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            // Keeps an existing request id and fills the cache from the field only when it is
            // empty.
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid")))
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_requestid")) {
                        tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                        break;
                    }
                }
            // Both shape fields take the new WKT and f_changeshape becomes 1.
            tuBanKeyValue.put("f_shape", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            tuBanKeyValue.put("f_shape1", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_changeshape")) {
                    taskField.setValue(1);
                    break;
                }
            }

            if (!TextUtils.isEmpty(xzqdmsys)) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                        taskField.setValue(xzqdmsys);
                        break;
                    }
                }
            }
            refreshDikuaiView();
            // The old sketch no longer matches the shape, so it is deleted and the sketch button
            // reset.
            deleteDrawScreenShot();
            refreshDrawView();
            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            plotAreaChange = true;
            showLayerData();
            jbxxFragment.save(null);
            int count = 0;
            // f_lat and f_lon take the mean position computed above, in the field and the cache.
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_lat")) {
                    taskField.setValue(avgLat);
                    tuBanKeyValue.put("f_lat", String.valueOf(avgLat));
                    count++;
                } else if (taskField.f_fieldname.equals("f_lon")) {
                    taskField.setValue(avgLon);
                    tuBanKeyValue.put("f_lon", String.valueOf(avgLon));
                    count++;
                }
                if (count == 2) {
                    break;
                }
            }
            // f_tbmj gets the area divided by 666.66 in "##0.0" form: 2000 gives 3.00003, stored
            // as 3.0. xzqdm and xzqmc are written only when non-empty, and f_zlwz takes xzqmc only
            // for dcwy tasks; the loop stops after four fields.
            double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(polygon);
            DecimalFormat df = new DecimalFormat("##0.0");
            if (configTaskTuban != null) {
                int tbmjCouunt = 0;
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbmj")) {
                        taskField.setValue(Double.parseDouble(df.format(area / 666.66)));
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                            ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(df.format(area / 666.66)));
                        }
                        tbmjCouunt++;
                    } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                        if (!TextUtils.isEmpty(xzqdm)) {
                            taskField.setValue(xzqdm);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqdm(xzqdm);
                            }
                        }
                        tbmjCouunt++;
                    } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                        if (!TextUtils.isEmpty(xzqmc)) {
                            taskField.setValue(xzqmc);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqmc(xzqmc);

                            }
                        }
                        tbmjCouunt++;
                    }else if(taskField.f_fieldname.equals("f_zlwz")){
                        if("dcwy".equals(taskInfo.f_remark)&&!TextUtils.isEmpty(xzqmc)){
                            taskField.setValue(xzqmc);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashZlwz(xzqmc);
                            }
                        }
                        tbmjCouunt++;
                    }
                    if (tbmjCouunt == 4) {
                        break;
                    }
                }
            }

            // Saves, resets the cloud icon for the current request id, and fits the view.
            saveTemp();
            resetCloudIcon();
            focusAndZoomToShapeWithoutMedia();
        }else{
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }
    }


    /**
     * Redraws the shape; outside preview the media are reloaded from the database and their
     * markers added, while in preview only the shape is redrawn.
     */
    public void refreshLayerDatas(boolean focus) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        showGalleryShapeLayer();
        if (!mIsOnlinePreview) {
            medias.clear();
            List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(mediaList);//加载原有多媒体信息
            for (Media media : medias) {
                if (media.getType() == 1 || media.getType() == 2) {
                    showMediaLayer(media);
                }
            }

            if (focus)
                locate(false);
        }
    }

    /**
     * 地块范围（f_shape）已由绘制界面保存后，刷新详情的图斑和多媒体图层
     */
    public void refreshLayerDatas(String wkt) {
        tuBanKeyValue.put("f_shape", wkt);
        plotAreaChange = true;
        refreshLayerDatas(true);
    }

    /**
     * Writes the WKT to both shape fields and the cache, redraws, then computes the mean position,
     * area and region values for the zjd-style fields.
     */
    public void refreshLayerDatasBeifen(String wkt, String xzqdm, String qsdw){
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
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        jbxxFragment.save(null);
        if(wkt == null){
        }else{
            byte[] gps = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(gps);
            }
            catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(geometry);
            if (pts != null && pts.size() != 0) {

                // x holds the mean latitude and y the mean longitude, and the region lookups below
                // are given (y, x).
                long xAll = 0;
                long yAll = 0;
                for (GeoPoint pt : pts) {
                    xAll = xAll + (long) pt.mLat;
                    yAll = yAll + pt.mLon;
                }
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
                    if (foundedNum == 2) {
                        break;
                    }
                }

                // 获取面积
                double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(pts);
                DecimalFormat decimalFormatOne = new DecimalFormat("##0.0");
                DecimalFormat decimalFormatTwo = new DecimalFormat("##0.00");
                foundedNum = 0;
                if (configTaskTuban != null) {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_tbmj")) {
                            // f_tbmj first gets area / 666.66 with one decimal; for the zjd
                            // fragment it is then overwritten with the area itself to two
                            // decimals.
                            field.setValue(Double.parseDouble(decimalFormatOne.format(area / 666.66)));
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(decimalFormatOne.format(area / 666.66)));
                            } else if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                field.setValue(StringUtil.getDouble(decimalFormatTwo.format(area),0.0));
                                ((ConfigZjdJbxxFragment) jbxxFragment).refreashTbmj(StringUtil.getDouble(decimalFormatTwo.format(area),0.0));
                            }
                            foundedNum++;
                        } else if (field.f_fieldname.equals("f_xzqdm")) {
                            // An empty xzqdm or qsdw is filled from the region database by
                            // location, taking the first result.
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
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();
        // Emits one fixed message only so the progress dialog is dismissed on the main thread.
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

    /**
     * A non-null point list from the shape counts as a location, then a positive f_lon and f_lat,
     * then any photo with a non-zero position; the icon is selected when none is found, which
     * onClick reads as having no destination.
     */
    public void refreshNavIcon(){
        boolean hasLonAndLat = false;
        String shape = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(shape)) {
            shape = tuBanKeyValue.get("f_shape");
        }
        ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(shape);
        if (pts != null) {
            hasLonAndLat = true;
        } else {
            if (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0) > 0
                    && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0) > 0) {
                hasLonAndLat = true;
            } else {
                //匹配资源下的地理信息
                if(mIsOnlinePreview) {
                    //在线浏览
                    for (Media media : medias) {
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

        if (hasLonAndLat) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    /**
     * Called when the zjd point screen returns: x is the longitude and y the latitude; five fields
     * are set and the loop stops once all five are found. The request id is always copied from the
     * field into the cache.
     */
    public void refreshZjdLayerDatas(double x, double y, String wkt, String xzqdm, String zdwz,String xzqdmbh){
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
                field.setValue(1);
                ++foundedNum;
            }
            if (foundedNum == 5) {
                break;
            }
        }

        // xzqdmbh is written to f_xzqdmsys only when non-empty.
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
                    // f_zdwz is written only for zjd tasks and only when non-empty.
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

        // The fragment's unsaved zdlx wins over the stored one; when one exists, the fragment
        // derives its number from it.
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
        // Like destroyLayout it removes the view and unregisters listeners and receivers, but
        // keeps the fragments, modes and panel, and stops the audio player instead of releasing
        // it.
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

        if (mGpsUtils != null && mOnSatelliteListener != null ) {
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
                        // A root with no services also shows the plain icon, since 0 failures
                        // equal 0 services.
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

        // Shows the waiting state when a video request for this task and record is stored locally,
        // otherwise the request button.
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

    /**
     * The marker for arrowId gets the selected style and the map centers on its media; all others
     * get the normal style and are shown when arrowId is "" and hidden otherwise. Any playing
     * video marker is removed first.
     */
    public void setArrowMSEL(String arrowId){
        if(null != playingVideoMaker) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        for (String key : arrowMarkers.keySet()) {
            if(key.equals(arrowId)){
                arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                arrowMarkers.get(key).setVisible(true);
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        MapPos point = null;
                        // Photos center on their own position and videos on the first point of
                        // their track.
                        if (media.getType() == 1) {
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                point = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                point = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        if (point != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(point));
                        }
                        break;
                    }
                }
            }else{
                arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                if(arrowId.equals(""))
                    arrowMarkers.get(key).setVisible(true);
                else
                    arrowMarkers.get(key).setVisible(false);
            }
        }
    }

    /**
     * Each argument shows or hides one of the two photo action buttons; a view not yet found is
     * skipped.
     */
    public void setBottomActionVisiable(boolean isVisibleDel,boolean isVisibleSave){
        if(delPhotoReal!=null){
            delPhotoReal.setVisibility(isVisibleDel?View.VISIBLE:View.GONE);
        }
        if(savePhotoReal!=null)
            savePhotoReal.setVisibility(isVisibleSave?View.VISIBLE:View.GONE);
    }

    public void setDrawChange(boolean isChange){
        drawChange = isChange;
    }

    public void setScanMedias(List<Media> medias){
        if(situationFragment != null&&situationFragment instanceof ConfigZjdWy3Fragment){
            ((ConfigZjdWy3Fragment)situationFragment).setScanMedias(medias);

        }
    }

    /**
     * Inverted flag: true hides the bar and stops the scroll listener from showing it; false shows
     * it outside the share modes.
     */
    public void setSnapSaveBtVisiable(boolean isVisible){
        this.showBottomAction = !isVisible;
        if(isVisible)
            bottomActionLayout.setVisibility(View.GONE);
        else {
            if(!mCanCancel&&!mIsOnlinePreview)
            bottomActionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBaord(boolean isShow) {
        if(scrollLayout!=null&&scrollLayout.getVisibility()==View.VISIBLE){
            if(isShow){
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if(!mIsOnlinePreview){
                    if(bottomAction.getVisibility()==View.VISIBLE){
                        bottomAction.setVisibility(View.GONE);
                    }
                    if(dikuaiImg.getVisibility()==View.VISIBLE){
                        dikuaiImg.setVisibility(View.GONE);

                    }
                    if(view_draw.getVisibility()==View.VISIBLE){
                        view_draw.setVisibility(View.GONE);

                    }
                }
                if(mIsOnlinePreview){
                    if(bottomSaveShareBtn.getVisibility()==View.VISIBLE){

                        bottomSaveShareBtn.setVisibility(View.GONE);
                    }

                }
                if(mCanCancel){
                    if(bottomCancelShareBtn.getVisibility()==View.VISIBLE){
                        bottomCancelShareBtn.setVisibility(View.GONE);

                    }
                }



            }else{
                scrollLayout.setEnable(true);
                if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                    return;
                }
                if(situationFragment != null&&isShowSituatFG){
                    if(this.mIsOnlinePreview){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }else if(this.mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && taskInfo.isGdzldj()) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else if(situation2Fragment != null&&isShowSituat2FG){
                    if(this.mIsOnlinePreview){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);

                    }else if(this.mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && taskInfo.isGdzldj()) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else if(jbxxFragment != null&&isShowJbxxFG){
                    if(this.mIsOnlinePreview){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);

                    }else if(this.mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        bottomAction.setVisibility(View.GONE);
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }else{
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



    @Override
    public void showLayout() {
        // Receivers are registered once and kept until destroyLayout or removeLayout; the scale
        // bar is moved above the panel to half the real height plus 120 dp.
        super.showLayout();
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudServiceReceiver();
            IntentFilter intentFilter = new IntentFilter("new.cloud.result");
            mContext.registerReceiver(cloudResultReciver, intentFilter);
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new TaskAddReceiver();
            IntentFilter intentFilter = new IntentFilter("task.change");
            mContext.registerReceiver(mGalleryDelReceiver, intentFilter);
        }

        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding( new ScreenPos(DensityUtil.dip2px(mContext,10),  DensityUtil.getRealHeight(mContext)*0.5f +DensityUtil.dip2px(mContext,120)));
    }

    public void showDrawPopupView() {
        // Opens the newest sketch full screen; its redraw button gathers the same fields as the
        // sketch click in onClick and opens the sketch screen again.
        if (drawMedia != null && !TextUtils.isEmpty(drawMedia.getLocalPath())) {
            InputMethodManager imm =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    ((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_show_draw, null);
            View btBack = view.findViewById(R.id.title_back);
            View reDraw = view.findViewById(R.id.view_task_detail_redraw);
            TextView title = (TextView) view.findViewById(R.id.title_tv);
            ImageView image = (ImageView) view.findViewById(R.id.iv_show_draw);

            title.setText("查看调查草图");
            Glide.with(mContext).load(drawMedia.getLocalPath()).into(image);

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            btBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            reDraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
                    double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
                    String shape = tuBanKeyValue.get("f_shape");
                    if (taskInfo != null && tuBanKeyValue != null && tuBanKeyValue.get("f_id") != null && !TextUtils
                            .isEmpty(tuBanKeyValue.get("f_id"))) {
                        // the parcel needs either a location or a drawn shape
                        if ((lon <= 0 || lat <= 0) && TextUtils.isEmpty(shape)) {
                            ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");
                            return;
                        }
                        String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                        String sfYdj = jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment ? ((ConfigZjdJbxxFragment) jbxxFragment)
                                .getSfydjzl() : "";
                        String dkbh = jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment ? ((ConfigZjdJbxxFragment) jbxxFragment)
                                .getValue("f_tbbh") : "";
                        // number of the four wanted fields found so far
                        int matched = 0;
                        // ydjbh starts from the fragment's unsaved value and falls back to the
                        // stored field; "1" selects the variant passed as isbgg.
                        String zdwz = "", ydjbh = sfYdj, zdkz = "";
                        for (TaskField field : configTaskTuban
                                .getTaskFields()) {
                            if (field.f_fieldname.equals("f_zdkzxx")) {
                                zdkz = String.valueOf(field.getValue());
                                matched++;

                            } else if (field.f_fieldname.equals("f_tbbh")) {
                                if (TextUtils.isEmpty(dkbh)) {
                                    dkbh = String.valueOf(field.getValue());
                                }
                                matched++;
                            } else if (field.f_fieldname.equals("f_sfydjzl")) {
                                if (TextUtils.isEmpty(ydjbh)) {
                                    ydjbh = String.valueOf(field.getValue());
                                }
                                matched++;
                            } else if (field.f_fieldname.equals("f_zdwz")) {
                                zdwz = String.valueOf(field.getValue());
                                matched++;
                            }
                            if (matched == 4) {
                                break;
                            }
                        }
                        boolean isbgg = "1".equals(ydjbh);
                        popupWindow.dismiss();
                        hiddenLayout();
                        mUiMgr.getShotScreen().showLayout(taskInfo, tuBanKeyValue
                                        .get("f_id"), shape, lon, lat, isbgg,
                                zdwz, dkbh, rName, zdkz);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");
                    }
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(snapDetailLayout, Gravity.START | Gravity.TOP, 0, 0);

        } else {
            ToastUtil.showMsgInCenterLong(mContext, "调查草图路径为空");
        }

    }


    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isNewAdd, boolean mIsOnlinePreview) {
        // Registers receivers and shows the layout before the record fields are set.
        this.showLayout();
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = mIsOnlinePreview;
        // Each call creates a data manager for this task's own database file.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, this.configTaskTuban.getTaskFields());

        List<TaskField> taskFields = configTaskTuban.getTaskFields();
        // The cache is rebuilt for each record so no values carry over from the one shown before.
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_cjsj")) {
                tuBanKeyValue.put("f_cjsj", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
        }


        medias.clear();
        // Outside preview the media come from the database, in preview from onlineMedias.
        if(!mIsOnlinePreview){
            List<Media> medias2 = dataManager.selectMedias("f_galleryid = ?",
                    new String[]{tuBanKeyValue.get("f_id")},
                    null, null, error);
            medias.addAll(medias2);
        }else {
            if(CollectionUtil.isNotEmpty(onlineMedias)){
                medias.addAll(onlineMedias);
            }
        }

        // Called a second time after the data is set; the receivers already registered are not
        // added again.
        this.showLayout();
        photoTitle.setText("实地照片");
        tab2TitleView.setVisibility(View.GONE);
        // Fragments of the previous record are removed before the new ones are added to the same
        // frame.
        removeFragments();
        if ("zjd".equals(this.taskInfo.f_remark)) {
            jbxxFragment = new ConfigZjdJbxxFragment(taskInfo, configTaskTuban);
            ((ConfigZjdJbxxFragment) jbxxFragment).setChangeZsListener(new ConfigZjdJbxxFragment.changeZsListener() {
                @Override
                public void onChangeZs(boolean isZs) {
                    if(situationFragment != null){
                        if(situationFragment instanceof ConfigZjdWy3Fragment){
                            wySnapDetail.setVisibility(View.VISIBLE);
                            if(isZs){
                                wyTitle.setText("登记资料");
                            }else{
                                wyTitle.setText("勘丈信息");
                            }
                            ((ConfigZjdWy3Fragment) situationFragment).setZs(isZs);
                        }
                    }
                }
                @Override
                public void onChose() {
                    if(situationFragment != null){
                        if(situationFragment instanceof ConfigZjdWy3Fragment){
                            wySnapDetail.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (this.taskInfo.isGdzldj()) {
            jbxxFragment = new ConfigGdzldjJbxxFragment(taskInfo, configTaskTuban);
            ((ConfigGdzldjJbxxFragment) jbxxFragment).setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();
                    // The 100 ms delay lets the transaction queued by the tab click run before the
                    // photo fragment is asked to switch group, since commit runs asynchronously.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(photoFragment instanceof ConfigTaskGdzldjPhotoFragment){
                                ((ConfigTaskGdzldjPhotoFragment)photoFragment).switchToJbxxPhoto();
                            }
                        }
                    },100);
                }
            });
            photoTitle.setText("照片视频");
            tab2TitleView.setVisibility(View.VISIBLE);
            tab2TitleTv.setText("土壤信息");
            wyTitle.setText("生物多样性");
            bottomAction.setVisibility(View.GONE);
        } else {
            jbxxFragment = new ConfigTaskAutoJbxxFragment(scrollLayout, taskInfo, configTaskTuban);
        }


        if ("zjd".equals(this.taskInfo.f_remark)) {
            situationFragment = new ConfigZjdWy3Fragment(taskInfo, configTaskTuban, this.mIsOnlinePreview);
            wySnapDetail.setVisibility(View.GONE);
            ((ConfigZjdWy3Fragment) situationFragment).setChangeMediaTypetypeListener(new ChangeMediaTypetypeListener() {
                @Override
                public void onChange(int type) {
                    // Media type-type changes 204 and 205 refresh the zjd photo list.
                    if(type == 205||type == 204){
                        if(photoFragment != null){
                            if(photoFragment instanceof ConfigZjdPhotoFragment){
                                ((ConfigZjdPhotoFragment)photoFragment).refreshDatas();
                            }
                        }
                    }
                }
            });
        } else if ("dcwy".equals(this.taskInfo.f_remark)) {
            situationFragment = new ConfigTaskDcwyFragment(taskInfo, this.configTaskTuban, this.mIsOnlinePreview);
        } else if (this.taskInfo.isGdzldj()) {
            situationFragment = new ConfigGdzldjSwdyxFragment(taskInfo, configTaskTuban);
            ((ConfigGdzldjSwdyxFragment)situationFragment).setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(photoFragment instanceof ConfigTaskGdzldjPhotoFragment){
                                ((ConfigTaskGdzldjPhotoFragment)photoFragment).switchToSwdyxPhoto();
                            }
                        }
                    },100);
                }
            });
            situation2Fragment = new ConfigGdzldjTrxxFragment(taskInfo, configTaskTuban);
            ((ConfigGdzldjTrxxFragment)situation2Fragment).setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(photoFragment instanceof ConfigTaskGdzldjPhotoFragment){
                                ((ConfigTaskGdzldjPhotoFragment)photoFragment).switchToTrxxPhoto();
                            }
                        }
                    },100);
                }
            });
        } else {
            situationFragment = new ConfigTaskAutoWyxxFragment(scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview);
        }


        if ("zjd".equals(this.taskInfo.f_remark)) {
            photoFragment = new ConfigZjdPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview, onlineMedias);
        } else if (this.taskInfo.isGdzldj()) {
            photoFragment = new ConfigTaskGdzldjPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview, onlineMedias);
        } else {
            photoFragment = new ConfigTaskPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview, onlineMedias);
        }

        situationFragment.setOnKeyBoardLister(this);
        if(situation2Fragment != null){
            situation2Fragment.setOnKeyBoardLister(this);
        }
        jbxxFragment.setOnKeyBoardLister(this);
        if(situation2Fragment != null){
            // All fragments go into R.id.frame in one transaction; the show*FG call below then
            // picks the visible one.
            supportFragmentManager.beginTransaction().add(R.id.frame, photoFragment).add(R.id.frame, situationFragment).add(R.id.frame, situation2Fragment).add(R.id.frame, jbxxFragment).commitAllowingStateLoss();
        }else{
            supportFragmentManager.beginTransaction().add(R.id.frame, photoFragment).add(R.id.frame, situationFragment).add(R.id.frame, jbxxFragment).commitAllowingStateLoss();
        }


        // New, zjd and Gdzldj records open on the basic-info tab, all others on photos.
        if (this.isNewAdd || "zjd".equals(this.taskInfo.f_remark) || this.taskInfo.isGdzldj()) {
            this.showWjbsJbxxFG(true);
        } else {
            this.showPhotoFG(true);
        }

        // Change flags reset only after the fragments are built, so nothing counts as changed at
        // the start.
        this.isNeedSave = true;
        this.plotAreaChange = false;
        this.drawChange = false;

        this.showLayerData();
        this.resetCloudIcon();
        this.resetVideoIcon();
        this.refreshNavIcon();
        this.refreshDikuaiView();
        this.refreshDrawView();

        // Fits the view to the record; without shape, point or photos, the map goes to the user's
        // position.
        if(!this.focusAndZoomToGalleryShape()){
            locate(false);
        }
        if("1".equals(tuBanKeyValue.get("f_ismycreate")) &&
                !"4".equals(tuBanKeyValue.get("f_status")) && !"5".equals(tuBanKeyValue.get("f_status"))){
            ivSync.setVisibility(View.GONE) ;
        }else{
            ivSync.setVisibility(View.GONE) ;
        }

        // zjd hides the task switch and shows the change-photo action.
        if(this.taskInfo != null && this.taskInfo.isZjd()){
            task_2_task.setVisibility(View.GONE);
            changePhotoReal.setVisibility(View.VISIBLE);
        }else {
            changePhotoReal.setVisibility(View.GONE);
        }

        if(this.taskInfo != null && "dcwy".equals(this.taskInfo.f_remark)){
            ivSync.setVisibility(View.GONE) ;
        }

        this.refreshAndChooseWorkArea();
    }

    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isNewAdd, boolean mIsOnlinePreview, List<Media> onlineMedias, boolean canCancel, String shareId, String userTarget, String chatId){
        // Share parameters are stored first because the core showLayout reads onlineMedias when
        // loading media and building the photo fragment.
        this.onlineMedias = onlineMedias;
        this.mChatMsgId = chatId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;

        showLayout(taskInfo, configTaskTuban, isNewAdd, mIsOnlinePreview);
    }

    @Override
    public void showLayoutFromStack() {
        // Returns to this screen after another layout closed: the view is shown again and the
        // panel offsets and widget margins re-applied.
        this.addLayout();
        if (this.scrollLayout != null) {
            this.scrollLayout.setMaxOffset(this.maxOffset);
            this.scrollLayout.setExitOffset(this.exitOffset);
            this.invalidateScrollLayout(this.scrollLayout.getCurrentStatus());
            this.refreshWidgetLoc(this.scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                        DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }


    /**
     * 在地图上显示照片/视频的方向标记，并加入媒体列表
     */
    public void showMediaLayer(Media media) {
        // Photos get an arrow only when they carry an azimuth; videos take their first track
        // point, parsed from the JSON videorecord. Rotation is (360 − angle) % 360, so 90 gives
        // 270 and 0 gives 0.
        Marker marker = null;
        if (media.getType() == 1) {
            if (!TextUtils.isEmpty(media.getAzimuth())) {
                MapPos pos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon())
                        : new MapPos(media.getLon(), media.getLat());
                marker = new Marker(m_proj.fromWgs84(pos), getNomalMSB().buildStyle());
                marker.setRotation((360.0f - Float.parseFloat(media.getAzimuth())) % 360.0f);
            }
        } else if (media.getType() == 2 && !TextUtils.isEmpty(media.getVideorecord())) {
            // 解析视频轨迹记录
            VideoLocation location;
            // A JSON error leaves the video without a location or marker, though it is still added
            // to the media list below.
            try {
                JSONObject recordJson = new JSONObject(media.getVideorecord());
                location = new VideoLocation();
                location.starttime = recordJson.getDouble("starttime");
                location.endtime = recordJson.getDouble("endtime");
                location.timeinterval = recordJson.getInt("timeinterval");
                JSONArray items = recordJson.getJSONArray("items");
                location.itemsList = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemJson = (JSONObject) items.get(i);
                    VideoLocation.Item item = location.new Item();
                    item.position = itemJson.getInt("position");
                    item.x = itemJson.getDouble("x");
                    item.y = itemJson.getDouble("y");
                    item.angel = itemJson.getDouble("angel");
                    location.itemsList.add(item);
                }
                media.setVideoLocation(location);
            } catch (JSONException e) {
                e.printStackTrace();
                location = null;
            }
            if (location != null && location.itemsList != null && location.itemsList.size() > 0) {
                VideoLocation.Item first = location.itemsList.get(0);
                // The GCJ-02 conversion takes latitude first, so y goes before x here, while
                // MapPos takes x first.
                MapPos pos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(first.y, first.x)
                        : new MapPos(first.x, first.y);
                marker = new Marker(m_proj.fromWgs84(pos), getNomalMSB().buildStyle());
                marker.setRotation((float) (360.0 - first.angel) % 360.0f);
            }
        }
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
        // Photos and videos join the media list once per id, whether or not a marker was made.
        if (media.getType() == 1 || media.getType() == 2) {
            boolean found = false;
            for (Media existing : medias) {
                if (media.getId().equals(existing.getId())) {
                    found = true;
                }
            }
            if (!found) {
                medias.add(media);
            }
        }
    }

    /**
     * 返回；未设置同步源时直接返回，否则在同步结束后关闭进度框再返回
     */
    public void snapBackBtnClick() {
        // Every path ends in backBtnClick.
        Observable<String> source = null;
        if (source != null) {
            source.subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    LogUtils.i("syn", s);
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    backBtnClick();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    backBtnClick();
                }
            });
        } else {
            backBtnClick();
        }
    }

    /**
     * 根据多媒体ID获取这个多媒体里的相机的视频位置信息，
     * 并突出定位精确的视频
     */
    public void updateVideoMSEL(String videoId, int videoTime) {
        //找到视频对象
        Media vMedia = null;
        for (Media annexMdel : medias) {
            if (videoId.equals(annexMdel.getId())) {
                vMedia = annexMdel;
                break;
            }
        }
        if (vMedia != null) {
            //先将所有摄像头轨迹设为不可见
            for (String key : arrowMarkers.keySet()) {
                Marker marker = arrowMarkers.get(key);
                marker.setVisible(false);
            }
            //再从地图中移除当前播放位置图标
            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }
            //选中当前视频的轨迹
            if (vMedia.getVideoLocation() != null
                    && vMedia.getVideoLocation().itemsList != null
                    && vMedia.getVideoLocation().itemsList.size() > 0) {
                if (videoTime < vMedia.getVideoLocation().itemsList.size()) {
                    MapPos pos = mApp.is_gcj02 ?
                            GCJ02Util.gps84ToGcj02(vMedia.getVideoLocation().itemsList.get(videoTime).y, vMedia.getVideoLocation().itemsList.get(videoTime).x) :
                            new MapPos(vMedia.getVideoLocation().itemsList.get(videoTime).x,
                                    vMedia.getVideoLocation().itemsList.get(videoTime).y);
                    playingVideoMaker = new Marker(m_proj.fromWgs84(pos), getSelMSB().buildStyle());
                    playingVideoMaker.setRotation((float) (360.0 - vMedia.getVideoLocation().itemsList.get(videoTime).angel) % 360.0F);
                    m_vdsPolygon.add(playingVideoMaker);
                }
            }
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class CloudServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts without ids or without a record, and records that have no request
            // yet.
            if (intent == null || configTaskTuban == null) {
                return;
            }
            ArrayList<String> cloudservIds = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(cloudservIds)) {
                return;
            }
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                return;
            }
            CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
            cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
            // The icon is refreshed when any id in the broadcast belongs to this record's request.
            boolean result = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr);
            if (result && CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                    for (String serId : cloudservIds){
                        if (cloudService.id.equals(serId)){
                            resetCloudIcon();
                            break;
                        }
                    }
                }
            }
        }
    }
}
