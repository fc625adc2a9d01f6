/*
 * Full-screen camera screen that takes photos and short videos for one gallery, stamps them with
 * position and heading, and stores each capture as a Media row through GalleryDao. onCreate reads
 * the gallery and task extras and builds the media folder. It then sets up sensors, views, clicks,
 * the embedded map, location and satellite status in that order. Accelerometer and magnetic
 * readings produce mAzimuthDeg, which feeds the compass label, the map marker, the photo
 * watermark, each photo's azimuth and footprint polygon, and each video's track points. Shutter
 * clicks check per-area count limits from the app's PhotoConfig list and a fresh location before
 * asking CameraContainer to capture; its callbacks create the gallery row on first use and save
 * the media. Leaving returns the gallery id and an add flag, either through setResult or, on API
 * 21 and below, through a broadcast.
 */
package com.garralin.cloudquery_cqhxjs.gallery.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.camera.MapLayerController;
import com.garralin.cloudquery_cqhxjs.camera.orientation.BearingHolder;
import com.garralin.cloudquery_cqhxjs.camera.view.CameraContainer;
import com.garralin.cloudquery_cqhxjs.camera.view.CameraView;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.gallery.CompassUtil;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PointUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PubDef;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own sensor listener, as the click listener for most buttons, and as the
 * TakePictureListener that CameraContainer calls back with capture results, so capture, saving and
 * screen updates all meet in this one class.
 */
public class SelfCameraActivity extends Activity implements SensorEventListener, View.OnClickListener, CameraContainer.TakePictureListener {

    /**
     * Intent extra keys read in onCreate; the caller uses them to say which gallery, shape, type,
     * task and shutter mode the screen starts with.
     */
    public static final String EXTRA_FROM_TAG = "from_tag";

    public static final String EXTRA_GALLERY_ID = "gallery_id";

    public static final String EXTRA_GALLERY_NAME = "gallery_name";

    public static final String EXTRA_GALLERY_SHAPE = "gallery_shape";

    public static final String EXTRA_GALLERY_TYPE = "gallery_type";

    public static final String EXTRA_IS_RECORD_MODE = "isRecordMode";

    private static final int COMPRESS = 1;

    /**
     * Keys used on the result intent or broadcast when the screen closes; RESULT_FROM_TAG and
     * RESULT_GALLERY_ID share their strings with the matching extra keys.
     */
    public static final String RESULT_FROM_TAG = "from_tag";

    public static final String RESULT_IS_ADD = "isAdd";

    public static final String RESULT_GALLERY_ID = "gallery_id";

    public static final String RSULT_GALLERY_NAME = "gallery_name";

    public static final String RESULT_IS_SHOW_GALLERY_DETAIL = "is_show_gallery_detail";

    public static final int FROM_TAG_MAP = 1;

    public static final int FROM_TAG_DETAIL = 2;

    public static final String EXTRA_GALLERY_SET_DIR = "gallery_dir";

    public static final String EXTRA_MAP_TYPE = "map_type";

    public static final String TAG = "SelfCameraActivity";

    public static final String EXTRA_BIZID = "biz_id";

    public static final String EXTRA_TASK_STATE = "task_state";

    public static final String EXTRA_DRONE_NUM = "drone_num";

    /**
     * Cap used when mFromTask is FROM_LZGD_TASK: photos and videos are counted together against
     * it, so 3 photos plus 2 videos already block both shutters.
     */
    public static final int LZGD_PHOTO_LIMIT = 5;

    /**
     * Set only when the caller passed EXTRA_FROM_TASK; when it is null both shutters take their
     * limits from the PhotoConfig area bands instead.
     */
    private PhotoFragFromTag mFromTask;

    private GpsUtils mGpsUtils;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    /**
     * Start time of the latest recording, formatted with timeSdf as yyyy-MM-dd HH:mm:ss.
     */
    private String updateTime = "";

    public static final String EXTRA_F_TYPE_TYPE = "f_type_type";

    private Context mContext;

    private View mHeaderBar;

    private View mRightBar;

    private CameraContainer mContainer;

    private LinearLayout btnThumbnailLayout;

    private ImageView mThumbView;

    private ImageView mVideoIconView;

    private ImageView btn_call_uav;

    private ImageButton mCameraShutterButton;

    private ImageButton mRecordShutterButton;

    private ImageView mSwitchModeView;

    private ImageView mSwitchCameraView;

    private ImageView mFlashView;

    private ImageView mSettingView;

    /**
     * Chooses which shutter button is shown; the mode button flips it and refreshMode mirrors it
     * in the views.
     */
    private boolean mIsRecordMode = false;

    /**
     * True while CameraContainer reports an active recording; a tap on the record shutter then
     * stops the recording instead of starting one.
     */
    private boolean isRecording = false;

    private String mGallerySetDir;

    /**
     * Used for the media folder, every file name and every Media row; onCreate generates a random
     * UUID when the caller gives none.
     */
    private String mGalleryId;

    private int mGalleryType; // 标记在哪个类型的图册（自拍或无人机）点开的随手拍

    /**
     * Folder for this gallery's files, <gallery set dir>/media/<gallery id>, created in onCreate.
     */
    private String mGalleryDir;

    private String mGalleryName;

    /**
     * WKT of the plot polygon; it is drawn on the map, turned into area, and handed to the drone
     * call.
     */
    private String mGalleryShape;

    private int mTaskState;

    private int mFtypetype;

    private String NameId;

    /**
     * Name of the latest photo file, gallery id plus an underscore plus millis plus .jpg; the
     * delete action removes the file with this name.
     */
    private String imgName;

    /**
     * Name of the latest video file, built the same way with .mp4; onAnimtionEnd stores it as the
     * Media local path.
     */
    private String videoName;

    private String videoNameId;

    /**
     * Sent back as the hasOperate extra by the cancel action, and by the back key when it is true.
     */
    private boolean hasOperate = false;

    private RelativeLayout mImgFrame;

    private ImageView mImgPreview;

    private LinearLayout mBarBottom;

    private TextView mTextdel;

    private TextView mTextSave;

    private TextView mTextCancel;

    private OrientationEventListener orientationEventListener = null;

    private SurveyApp mApp;

    private String mSaveRoot;

    /**
     * Last screen rotation bucket, one of 0, 90, 180 or 270, from the orientation listener; it is
     * passed to startRecording.
     */
    private int orientation;

    /**
     * startTime and endTime enforce the one-second gap between record-shutter taps.
     */
    private long startTime = 0;

    private long endTime;

    private Gallery mGallery = null; // 图册Gallery

    private Media mMedia = null; // 普通照片

    /**
     * Becomes true once a capture has been saved in this session; it sets the show-detail result
     * flag and enables the thumbnail shortcut.
     */
    private boolean mIsAddNew = false;

    private int mFromTag;

    private String mBizId;

    /**
     * Every Media saved in this session, photos and videos alike, in capture order.
     */
    private List<Media> mMediaList = new ArrayList<>(); // 多条媒体数据

    private View mBackView;

    /**
     * Defaults to -1 and is only echoed back as request_code in the broadcast result.
     */
    private int requestCode; // 某个Fragment发过来的请求码

    private View mAzimuthView;

    private TextView mAzimuthTv;

    /**
     * Heading in degrees, 0 to 360, from calculateOrientation; used in the compass text, the
     * marker, the watermark, the saved azimuth and the video track.
     */
    private double mAzimuthDeg;

    // 地图相关
    private ViewGroup mMapLayout = null; // 主地图层

    private MapView mMapView = null; // 实现地图主对象

    private MapLayerController mPicMapManager = null; // 地图管理对象

    private LocationManager lm;

    private Criteria criteria;

    private int mMapType = 1;// 地图图层类型

    /**
     * Location tracker taken from the map controller; null when the controller has none, which the
     * shutters treat as having no fix.
     */
    private LocationOverlay m_myLocationOverlay = null;

    /**
     * Latest location read from the overlay; refreshed by the overlay listener and again just
     * before each capture.
     */
    private Location mCurLocation;

    private SimpleDateFormat timeSdf; //时间格式建造器

    /**
     * Error buffer passed to every GalleryDao call here; its text is what the failure toasts and
     * logs show.
     */
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * Time of the last volume-key press, used to space out shutter triggers.
     */
    private long preVolumeTime = 0;

    private View gpsInfoLayout;

    private TextView tv_satellite;

    private ImageView iv_satellite;

    /**
     * Receives the bearing from the legacy orientation sensor; mAzimuthDeg is computed separately
     * from the accelerometer and magnetic readings.
     */
    private BearingHolder orientationInfo = new BearingHolder();

    private SensorManager sm;

    private Sensor accelerometerSensor;

    private Sensor magneticFieldSensor;
    private Sensor orientationSensor;

    private Location curLocation;

    private String placeType;//拍摄地点类型

    /**
     * Plot area looked up against PhotoConfig bands to pick the photo, video and drone limits.
     */
    private double area = 0;//图斑面积,单位亩

    /**
     * Drone captures already made, supplied by the caller and compared with the band's drone
     * limit.
     */
    private int droneNum = 0;//无人机拍摄次数

    /**
     * Track of positions and headings for the current recording; serialised to JSON when the video
     * is saved.
     */
    private VideoLocation videoLocation;

    public static final String EXTRA_FROM_TASK = "from_task";

    /**
     * Reads the caller's extras, prepares the gallery folder, then builds the screen. The init
     * calls run in a fixed order: initLocation uses the controller made by initMapView, and
     * refreshMode uses the views from initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_self_camera);
        mApp = (SurveyApp) this.getApplication();
        mContext = this;

        Intent intent = getIntent();
        // requestCode defaults to -1 when the caller sends none.
        requestCode = getIntent().getIntExtra("request_code", -1);
        mFromTag = intent.getIntExtra(EXTRA_FROM_TAG, 0);
        if (getIntent().hasExtra(EXTRA_FROM_TASK))
            mFromTask = ((PhotoFragFromTag) getIntent().getSerializableExtra(EXTRA_FROM_TASK));
        mGallerySetDir = intent.getStringExtra(EXTRA_GALLERY_SET_DIR);
        mGalleryId = intent.getStringExtra(EXTRA_GALLERY_ID);
        mGalleryName = intent.getStringExtra(EXTRA_GALLERY_NAME);
        mGalleryShape = intent.getStringExtra(EXTRA_GALLERY_SHAPE);
        // A missing type defaults to 909; mNeedRecord is false only when the type equals 908, so
        // the default leaves it true.
        mGalleryType = intent.getIntExtra(EXTRA_GALLERY_TYPE, 909);
        mIsRecordMode = intent.getBooleanExtra(EXTRA_IS_RECORD_MODE, false);
        mMapType = intent.getIntExtra(EXTRA_MAP_TYPE, 1);
        mBizId = StringUtil.getString(intent.getStringExtra(EXTRA_BIZID), "");
        mTaskState = intent.getIntExtra(EXTRA_TASK_STATE, 0);
        mFtypetype = intent.getIntExtra(EXTRA_F_TYPE_TYPE, 0);
        mNeedRecord = mGalleryType != 908;
        // Divides the polygon area from MapUtil.getArea by 666.66 to get the mu value noted on the
        // field; a result of 6666.6 gives an area of 10.
        area = MapUtil.getArea(mGalleryShape) / 666.66;
        droneNum = intent.getIntExtra(EXTRA_DRONE_NUM, 0);

        // With no gallery id a new UUID is used and mGallery stays null, so the gallery row is
        // first written by the capture callbacks. With an id, a stub Gallery carries it, plus
        // bizid and task state when a bizid was given, for the reload done before each capture.
        if (TextUtils.isEmpty(mGalleryId)) {
            mGalleryId = UUID.randomUUID().toString();
        } else {
            mGallery = new Gallery();
            mGallery.setId(mGalleryId);
            if (!TextUtils.isEmpty(mBizId)) {
                mGallery.setBizid(mBizId);
                mGallery.setTaskState(mTaskState);
            }
        }
        // A missing set-dir extra makes the path begin with the text null, since string
        // concatenation turns null into that word.
        mGalleryDir = mGallerySetDir + File.separator + "media" + File.separator + mGalleryId;

        FileUtil.mkDirs(mGalleryDir);
        //时间格式建造器
        timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Sensors are registered before the views exist; their callbacks arrive through the main
        // thread's looper and so run only after onCreate has finished and mAzimuthTv is set.
        initSensors();
        initView();
        initClick();
        initMapView();
        initLocation();
        initGps();
        mSaveRoot = "test";
        refreshMode(mIsRecordMode);
        // The orientation listener starts here; onPause disables it and onResume enables it again.
        startOrientationChangeListener();
        Log.i("---yk---->", "onPause" + (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) + "");
    }

    /**
     * Registers a listener on the shared GpsUtils instance that redraws the satellite icon and
     * text. The listener is kept in a field because onDestroy must remove this same object.
     */
    public void initGps() {
        mGpsUtils = GpsUtils.getInstance(this);
        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
            @Override
            public void onSatelliteChange() {
                //gpsIcon 刷新卫星状态
                GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
            }
        };
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
    }


    private void saveFile() {
    }

    /**
     * Runs after every sensor event: it refreshes the compass label and, when the overlay has a
     * location, moves the marker there and rotates it to the current heading.
     */
    private void updateView() {
        mAzimuthTv.setText(CompassUtil.toCompassDirection(mAzimuthDeg));
        if (mPicMapManager != null) {
            mCurLocation = m_myLocationOverlay.getLocation();
            if (mCurLocation != null) {
                mPicMapManager.showMarker(mCurLocation.getLongitude(), mCurLocation.getLatitude(), mAzimuthDeg);
            }
        }
    }

    /**
     * Looks up every view and sets their first visibility: the header bar, the camera-switch
     * button and the video badge start hidden, and the satellite widgets are drawn once before any
     * GPS callback arrives.
     */
    private void initView() {
        mHeaderBar = findViewById(R.id.camera_header_bar);
        mHeaderBar.setVisibility(View.GONE);
        mRightBar = findViewById(R.id.camera_right_bar);
        mContainer = (CameraContainer) findViewById(R.id.container);
        mMapLayout = (ViewGroup) findViewById(R.id.activity_selfcamera_map_layout);
        // Limits CameraContainer applies to recordings and to saved pictures.
        mContainer.setMaxTimeLength(15500);
        mContainer.setMaxPicSize(1024);//最大宽度1024
        btnThumbnailLayout = (LinearLayout) findViewById(R.id.btn_thumbnail_layout);
        mThumbView = (ImageView) findViewById(R.id.btn_thumbnail);
        mVideoIconView = (ImageView) findViewById(R.id.videoicon);
        mVideoIconView.setVisibility(View.GONE);

        btn_call_uav = (ImageView) findViewById(R.id.btn_call_uav);

        mCameraShutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        mRecordShutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);
        mSwitchModeView = (ImageView) findViewById(R.id.btn_switch_mode);
        mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
        mSwitchCameraView.setVisibility(View.GONE);
        mFlashView = (ImageView) findViewById(R.id.btn_flash_mode);
        mSettingView = (ImageView) findViewById(R.id.btn_other_setting);

        mImgFrame = (RelativeLayout) findViewById(R.id.img_frame);
        mImgPreview = (ImageView) findViewById(R.id.img_preview);
        // The preview frame's delete, save and cancel labels are looked up inside its bottom bar,
        // so they must live in that sub-layout.
        mBarBottom = (LinearLayout) mImgFrame.findViewById(R.id.bar_bottom);
        mTextdel = (TextView) mBarBottom.findViewById(R.id.txt_del);
        mTextSave = (TextView) mBarBottom.findViewById(R.id.txt_save);
        mTextCancel = (TextView) mBarBottom.findViewById(R.id.txt_cancel);

        mBackView = findViewById(R.id.activity_selfcamera_back);

        mAzimuthView = findViewById(R.id.activity_selfcamera_azimuth);
        mAzimuthTv = (TextView) findViewById(R.id.activity_selfcamera_azimuth_tv);
        gpsInfoLayout = findViewById(R.id.activity_selfcamera_gpsinfo);

        tv_satellite = (TextView) findViewById(R.id.activity_selfcamera_tv_satellite);
        iv_satellite = (ImageView) findViewById(R.id.activity_selfcamera_iv_satellite);
        GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
    }

    /**
     * Gets the accelerometer, magnetic and legacy orientation sensors and registers all three at
     * once; they stay registered until onDestroy, because onPause does not unregister them.
     */
    private void initSensors() {
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        registSensor();
    }

    /**
     * Routes the shutters, mode, flash, settings, preview bar, drone and thumbnail views to
     * onClick; the back view and the container's recording events get their own listeners.
     */
    private void initClick() {
        btnThumbnailLayout.setOnClickListener(this);

        mCameraShutterButton.setOnClickListener(this);
        mRecordShutterButton.setOnClickListener(this);
        mSwitchModeView.setOnClickListener(this);
        mFlashView.setOnClickListener(this);
        mSwitchCameraView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mTextdel.setOnClickListener(this);
        mTextSave.setOnClickListener(this);
        mTextCancel.setOnClickListener(this);
        btn_call_uav.setOnClickListener(this);

        // Finishes with the gallery id and the add flag. The show-detail flag equals mIsAddNew, so
        // the caller is asked to open the gallery only after at least one capture was saved.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsAddNew) {
                    // On API 21 and lower the result goes out as a broadcast that also carries
                    // result_code and request_code; newer versions use setResult with the same
                    // extras minus those two.
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent();
                        intent.setAction("com.leader.activity_for_result");
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, false);
                        intent.putExtra("result_code", Activity.RESULT_OK);
                        intent.putExtra("request_code", requestCode);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, false);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent();
                        intent.setAction("com.leader.activity_for_result");
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                        intent.putExtra("result_code", Activity.RESULT_OK);
                        intent.putExtra("request_code", requestCode);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        // Each onRecordStart call appends one track point through setVideoLocation, and the first
        // call after m_position is reset starts a new VideoLocation. onRecordEnd resets the
        // shutter through stopRecord.
        mContainer.setOnVideoRecordListener(new CameraContainer.VideoRecordListener() {
            @Override
            public void onRecordStart() {
                //开始录像
                setVideoLocation();
            }

            @Override
            public void onRecordEnd() {
                stopRecord();
            }
        });
    }

    /**
     * Must run after initMapView because it takes the location tracker from mPicMapManager. When
     * the tracker is missing it only shows a toast and leaves m_myLocationOverlay null, which the
     * shutter checks then treat as having no fix.
     */
    private void initLocation() {
        //位置初始化
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置定位精度: Criteria.ACCURACY_COARSE(粗略), Criteria.ACCURACY_FINE(较细)
        criteria.setAltitudeRequired(false);// 设置是否要求海拔
        criteria.setBearingRequired(false);// 设置是否需要获得方位信息
        criteria.setCostAllowed(true);// 设置是否允许运营商收费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置低耗电
        // The chosen provider name is not kept; the location actually used comes from the overlay
        // below.
        lm.getBestProvider(criteria, true);// 获取最佳定位提供者

        m_myLocationOverlay = mPicMapManager.getLocationTracker();
        if (m_myLocationOverlay == null) {
            Toast.makeText(mContext, "请先定位再拍照", Toast.LENGTH_SHORT).show();
        } else {
            m_myLocationOverlay.setFollowGps(false);
            m_myLocationOverlay.isGpsActive();
            // With a fix already present, the map is centred on it at 0.5 and the marker is drawn
            // with the current heading.
            if (m_myLocationOverlay.getGeoPoint() != null) {
                //定位到当前位置
                MapPos point = mPicMapManager.getCurrentPosition();
                mMapView.setFocusPos(point, 0.5f);
                //更新位置
                mCurLocation = m_myLocationOverlay.getLocation();
                mPicMapManager.showMarker(mCurLocation.getLongitude(), mCurLocation.getLatitude(), mAzimuthDeg);
            }

            // Keeps mCurLocation in step with the overlay on every refresh, reading it back from
            // the overlay rather than from the callback argument.
            m_myLocationOverlay.setListener(new LocationOverlay.OverlayLocationListener() {
                @Override
                public void onLocationRefreshed(Location loc) {
                    mCurLocation = m_myLocationOverlay.getLocation();
                }
            });

            mCurLocation = m_myLocationOverlay.getLocation();
        }
    }

    /**
     * 地图初始化
     */
    private void initMapView() {
        // The controller owns the MapView; it is given the layer type and the plot polygon before
        // its view is taken.
        mPicMapManager = new MapLayerController(this);
        mPicMapManager.setMapType(mMapType);

        //加载图斑面
        mPicMapManager.loadPolygons(mGalleryShape);
        //获取地图主对象
        mMapView = mPicMapManager.getMapView();
        //设置地图触摸监听
        mMapView.setOnTouchListener(new View.OnTouchListener() {

            // Returning false lets every touch go on to the map's own handling.
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        // An Android view can have only one parent, so the map is first detached from any earlier
        // container; addView would throw otherwise.
        if (mMapView.getParent() != null) {
            ((ViewGroup) mMapView.getParent()).removeView(mMapView);
        }
        //加入主地图层
        mMapLayout.addView(mMapView);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 返回键退出
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back stops orientation updates and, only when hasOperate is true, sets an OK
                // result carrying it; the superclass then handles the back press itself.
                orientationEventListener.disable();
                if (hasOperate) {
                    Intent intent = new Intent();
                    intent.putExtra("hasOperate", hasOperate);
                    setResult(RESULT_OK, intent);
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // A press within 1000 ms of the previous press is ignored, and preVolumeTime moves
                // on every press, so a held key that auto-repeats fires the shutter once. The
                // shutter that fires matches the current mode.
                long time = System.currentTimeMillis();
                if (time - preVolumeTime > 1000) {
                    if (mIsRecordMode) {
                        mRecordShutterButton.callOnClick();
                    } else {
                        mCameraShutterButton.callOnClick();
                    }
                }
                preVolumeTime = time;
                // Returning true keeps the system from changing the volume.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed too, so neither half of the press reaches volume
        // handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 文字 确定
            case R.id.txt_save:
                saveFile();
                break;

            // 文字 删除
            case R.id.txt_del:
                // Delete removes the last photo file by name and returns from the preview frame to
                // the live camera; the Media row saved in onTakePictureEnd is left as it is here.
                File tempFile = new File(mGalleryDir + File.separator + imgName);
                tempFile.delete();
                mContainer.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);
                mRightBar.setVisibility(View.VISIBLE);
                mImgFrame.setVisibility(View.GONE);
                break;

            // 文字 取消
            case R.id.txt_cancel: {
                // Cancel reports hasOperate as an OK result and finishes.
                saveFile();
                System.out.println("bbbbbbbbbbb");
                Intent intent = new Intent();
                intent.putExtra("hasOperate", hasOperate);
                setResult(RESULT_OK, intent);
                finish();
                System.gc();
                break;
            }

            case R.id.btn_shutter_record:

                // In the media counts type 1 is a photo and type 2 a video, matching the types set
                // in the two capture callbacks.
                int galleryCount = GalleryDao.getInstance(mContext).countMediaByType(mGalleryId, 1, mStrErr);
                int videoCount = GalleryDao.getInstance(mContext).countMediaByType(mGalleryId, 2, mStrErr);
                int videomax = 0;//图斑面积。确定所需数量
                // For this task source videos and photos share LZGD_PHOTO_LIMIT, so the photo
                // count is added to the video count.
                if (mFromTask == PhotoFragFromTag.FROM_LZGD_TASK) {
                    videomax = LZGD_PHOTO_LIMIT;
                    videoCount += galleryCount;
                } else {
                    // Otherwise the first PhotoConfig whose band holds the area gives the limit. A
                    // band matches when areamin is at most the area and either the area is below
                    // areamax or areamax is negative, meaning open-ended. With bands [0,5) and
                    // [5,-1) an area of 7.2 picks the second. If no band matches, the limit stays
                    // 0 and the next check refuses every recording.
                    if (mApp.getPhotoConfigs() != null && mApp.getPhotoConfigs().size() > 0) {
                        for (PhotoConfig config : mApp.getPhotoConfigs()) {
                            if (area >= config.getAreamin() && (area < config.getAreamax() || config.getAreamax() < 0)) {
                                videomax = config.getVideomax();
                                break;
                            }
                        }
                    } else {
                        // With no configs loaded at all, the click ends here with a toast.
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到视频数目配置，无法录像！");
                        break;

                    }
                }

                // 1、视频总数 当前图册总数量超过限制
                if (videoCount >= videomax) {
                    ToastUtil.showMsgInCenterLong(mContext, "已达到视频数目上线，无法继续录像！");
                    break;
                } else {
                    // 2、连续点击拍照，间隔至少一秒
                    endTime = System.currentTimeMillis();
                    // Taps less than 1000 ms apart are dropped. startTime moves on every tap, so a
                    // quick burst is dropped entirely: taps at 0, 600 and 1200 ms give gaps of 600
                    // each, and only the first tap goes through.
                    Log.i(TAG, "onClick: " + (endTime - startTime));
                    long spaceTime = endTime - startTime;
                    if (spaceTime < 1000) {
                        startTime = endTime;
                        break;
                    } else {
                        startTime = endTime;
                    }
                }

                // Starting a recording needs a fix; a tap while isRecording is true stops the
                // recording instead.
                if (!isRecording) {

                    // The overlay's GeoPoint and its Location must both be present with non-zero
                    // latitude and longitude; a coordinate of exactly 0 counts as no fix.
                    if (m_myLocationOverlay == null || m_myLocationOverlay.getGeoPoint() == null
                            || m_myLocationOverlay.getGeoPoint().getLatitudeE6() == 0
                            || m_myLocationOverlay.getGeoPoint().getLongitudeE6() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        break;
                    }
                    mCurLocation = m_myLocationOverlay.getLocation();
                    if (mCurLocation == null || mCurLocation.getLatitude() == 0 || mCurLocation.getLongitude() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        break;
                    }

                    // For an existing gallery the data is reloaded before the distance check. The
                    // bizid string picks the loader; for "2" to "6" mGallery is replaced by the
                    // task object that was filled, so later saves use that object. Any other bizid
                    // keeps the result of the first reload.
                    if (mGallery != null && mGallery.getId() != null) {
                        String wkt = "";
                        boolean success = GalleryDao.getInstance(mContext).fillGalleryFromDb(mGallery, mStrErr);
                        if (mGallery.getBizid() == null) {
                            success = GalleryDao.getInstance(mContext).fillGalleryFromDb(mGallery, mStrErr);
                        } else {
                            if ("1".equals(mGallery.getBizid())) {
                                success = GalleryDao.getInstance(mContext).loadYbrwTbById(mGallery.getId(), mGallery, mStrErr);
                            } else if ("6".equals(mGallery.getBizid())) {
                                TaskDczfTb task = new TaskDczfTb();
                                success = GalleryDao.getInstance(mContext).getDczfTbById(mGallery.getId(), task, mStrErr);
                                mGallery = task;
                            } else if ("3".equals(mGallery.getBizid())) {
                                TaskXcJgTb task = new TaskXcJgTb();
                                success = GalleryDao.getInstance(mContext).getRcxcTbByIdFromDb(mGallery.getId(), task, mStrErr);
                                mGallery = task;
                            } else if ("4".equals(mGallery.getBizid())) {
                                TaskXcJgTb task = new TaskXcJgTb();
                                success = GalleryDao.getInstance(mContext).loadXmjgTbById(mGallery.getId(), task, mStrErr);
                                mGallery = task;
                            } else if ("2".equals(mGallery.getBizid())) {
                                TaskWjbsTb task = new TaskWjbsTb();
                                success = GalleryDao.getInstance(mContext).getWjbsTbByIdFromDb(mGallery.getId(), task, mStrErr);
                                mGallery = task;
                            } else if ("5".equals(mGallery.getBizid())) {
                                TaskXfjbTb task = new TaskXfjbTb();
                                success = GalleryDao.getInstance(mContext).loadXfjbTbById(mGallery.getId(), task, mStrErr);
                                mGallery = task;
                            }
                        }
                        // shape1 is used over shape when it is non-empty. The centre of its points
                        // is compared with the current location, and a distance of 1000 m or more
                        // shows only a warning toast without stopping the capture.
                        if (success) {
                            if (!TextUtils.isEmpty(mGallery.getShape1())) {
                                wkt = mGallery.getShape1();
                            } else {
                                wkt = mGallery.getShape();
                            }
                            if (wkt != null) {
                                //判断当前点与图斑中心的距离
                                GeoPoint mCenterPoint = PointUtil.getCenterGeoPos(MapUtil.getListPoints(wkt));
                                if (mCenterPoint != null && mCurLocation != null) {
                                    GeoPoint lightPoint = PubDef.MapPosToGeoPoint(new MapPos(mCurLocation.getLongitude(), mCurLocation.getLatitude()));
                                    double dis = Spatialcalculate.toMeters(mCenterPoint, lightPoint);
                                    if (dis >= 1000) {
                                        Toast.makeText(mContext, "拍摄点已超过您勾绘的地块范围" + 1 + "公里！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }

                    // The file name reuses the millis behind updateTime, as <gallery
                    // id>_<millis>.mp4, and any existing file with that name is deleted before
                    // recording starts.
                    long mDate = System.currentTimeMillis();
                    updateTime = timeSdf.format(new Date(mDate));
                    videoName = mGalleryId + "_" + mDate + ".mp4";
                    deleteSameFile();
                    // orientation is the last rotation bucket from the listener. On success
                    // m_position is reset, so the next onRecordStart begins a new track.
                    isRecording = mContainer.startRecording(mGalleryDir, videoName, orientation);
                    if (isRecording) {
                        m_position = 0;
                        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                    } else {
                        ToastUtil.showMsg(SelfCameraActivity.this, "抱歉，暂无法录制视频！");
                    }
                } else {
                    // A second tap while recording ends the recording through stopRecord.
                    stopRecord();
                }
                break;

            // 照相按钮
            case R.id.btn_shutter_camera:

                // Same limit flow as recording but with photomax; for this task source the video
                // count is added to the photo count.
                int galleryfuwuCount = GalleryDao.getInstance(mContext).countMediaByType(mGalleryId, 1, mStrErr);
                int videofuwuCount = GalleryDao.getInstance(mContext).countMediaByType(mGalleryId, 2, mStrErr);
                int photofuwumax = 0;//图斑面积。确定所需数量
                if (mFromTask == PhotoFragFromTag.FROM_LZGD_TASK) {
                    photofuwumax = LZGD_PHOTO_LIMIT;
                    galleryfuwuCount += videofuwuCount;
                } else {
                    if (mApp.getPhotoConfigs() != null && mApp.getPhotoConfigs().size() > 0) {
                        for (PhotoConfig config : mApp.getPhotoConfigs()) {
                            if (area >= config.getAreamin() && (area < config.getAreamax() || config.getAreamax() < 0)) {
                                photofuwumax = config.getPhotomax();//地面拍照数目上限
                                break;
                            }
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到照片数目配置，无法拍照！");
                        break;

                    }
                }

                // With bands loaded but none matching, photofuwumax stays 0 and every photo is
                // refused here.
                if (galleryfuwuCount >= photofuwumax) {
                    ToastUtil.showMsgInCenterLong(mContext, "已达到照片数目上线，无法继续拍照！");
                    break;
                }

                // Same fix requirement as recording: overlay GeoPoint and Location present, both
                // coordinates non-zero.
                if (m_myLocationOverlay == null || m_myLocationOverlay.getGeoPoint() == null
                        || m_myLocationOverlay.getGeoPoint().getLatitudeE6() == 0
                        || m_myLocationOverlay.getGeoPoint().getLongitudeE6() == 0) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    break;
                }
                mCurLocation = m_myLocationOverlay.getLocation();
                if (mCurLocation == null || mCurLocation.getLatitude() == 0 || mCurLocation.getLongitude() == 0) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    break;
                }

                // Same gallery reload and 1000 m warning as the record branch; mGallery may again
                // be replaced by a task object.
                if (mGallery != null && mGallery.getId() != null) {
                    String wkt = "";
                    boolean success = GalleryDao.getInstance(mContext).fillGalleryFromDb(mGallery, mStrErr);
                    if (mGallery.getBizid() == null) {
                        success = GalleryDao.getInstance(mContext).fillGalleryFromDb(mGallery, mStrErr);
                    } else {
                        if ("1".equals(mGallery.getBizid())) {
                            success = GalleryDao.getInstance(mContext).loadYbrwTbById(mGallery.getId(), mGallery, mStrErr);
                        } else if ("6".equals(mGallery.getBizid())) {
                            TaskDczfTb task = new TaskDczfTb();
                            success = GalleryDao.getInstance(mContext).getDczfTbById(mGallery.getId(), task, mStrErr);
                            mGallery = task;
                        } else if ("3".equals(mGallery.getBizid())) {
                            TaskXcJgTb task = new TaskXcJgTb();
                            success = GalleryDao.getInstance(mContext).getRcxcTbByIdFromDb(mGallery.getId(), task, mStrErr);
                            mGallery = task;
                        } else if ("4".equals(mGallery.getBizid())) {
                            TaskXcJgTb task = new TaskXcJgTb();
                            success = GalleryDao.getInstance(mContext).loadXmjgTbById(mGallery.getId(), task, mStrErr);
                            mGallery = task;
                        } else if ("2".equals(mGallery.getBizid())) {
                            TaskWjbsTb task = new TaskWjbsTb();
                            success = GalleryDao.getInstance(mContext).getWjbsTbByIdFromDb(mGallery.getId(), task, mStrErr);
                            mGallery = task;
                        } else if ("5".equals(mGallery.getBizid())) {
                            TaskXfjbTb task = new TaskXfjbTb();
                            success = GalleryDao.getInstance(mContext).loadXfjbTbById(mGallery.getId(), task, mStrErr);
                            mGallery = task;
                        }
                    }
                    if (success) {
                        if (!TextUtils.isEmpty(mGallery.getShape1())) {
                            wkt = mGallery.getShape1();
                        } else {
                            wkt = mGallery.getShape();
                        }
                        if (wkt != null) {
                            //判断当前点与图斑中心的距离
                            GeoPoint mCenterPoint = PointUtil.getCenterGeoPos(MapUtil.getListPoints(wkt));
                            if (mCenterPoint != null && mCurLocation != null) {
                                GeoPoint lightPoint = PubDef.MapPosToGeoPoint(new MapPos(mCurLocation.getLongitude(), mCurLocation.getLatitude()));
                                double dis = Spatialcalculate.toMeters(mCenterPoint, lightPoint);
                                if (dis >= 1000) {
                                    Toast.makeText(mContext, "拍摄点已超过您勾绘的地块范围" + 1 + "公里！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

                //防止连续点按两次的bug
                mCameraShutterButton.setClickable(false);
                // The click lock set just above is released in onTakePictureEnd. imgName is kept
                // so the delete action and onTakePictureEnd refer to the same file.
                imgName = mGalleryId + "_" + System.currentTimeMillis() + ".jpg";
                mContainer.setmPlaceType(placeType);
                mContainer.setRootPath(mGalleryDir + File.separator);
                // Watermark lines: the coordinates to five decimals, so 106.5 prints as
                // Lon:106.50000, then the compass direction and the capture time.
                DecimalFormat decimalFormat = new DecimalFormat("#.00000");
                String deg = "Lon:" + decimalFormat.format(mCurLocation.getLongitude())
                        + "，Lat:" + decimalFormat.format(mCurLocation.getLatitude());
                String content = CompassUtil.toCompassDirection(mAzimuthDeg) + "，" +
                        TimeUtil.stampToDate(System.currentTimeMillis());
                mContainer.setWaterTexts(deg, content);
                // The result arrives later through onTakePictureEnd on this listener.
                mContainer.takePicture(this, imgName);
                break;
            // 照相和录像切换
            case R.id.btn_switch_mode:
                // Leaving record mode calls stopRecord, which also runs when no recording is
                // active.
                if (mIsRecordMode) {
                    stopRecord();
                }
                mIsRecordMode = !mIsRecordMode;
                refreshMode(mIsRecordMode);
                break;

            // 前后景切换
            case R.id.btn_switch_camera:
                // The camera-switch button is hidden in initView; its handler calls stopRecording
                // on the container.
                mContainer.stopRecording();
                break;

            // 闪光灯
            case R.id.btn_flash_mode:
                // Cycles ON to OFF to AUTO to TORCH and back to ON, with a matching icon; any
                // other mode leaves flash unchanged.
                if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
                    mContainer.setFlashMode(CameraView.FlashMode.OFF);
                    mFlashView.setImageResource(R.drawable.btn_flash_off);
                } else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                    mContainer.setFlashMode(CameraView.FlashMode.AUTO);
                    mFlashView.setImageResource(R.drawable.btn_flash_auto);
                } else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
                    mContainer.setFlashMode(CameraView.FlashMode.TORCH);
                    mFlashView.setImageResource(R.drawable.btn_flash_torch);
                } else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                    mContainer.setFlashMode(CameraView.FlashMode.ON);
                    mFlashView.setImageResource(R.drawable.btn_flash_on);
                }
                break;

            // 其他设置
            case R.id.btn_other_setting:
                //打开或关闭水印
                mContainer.toggleWaterMark();
                break;
            case R.id.btn_call_uav:
                // Drone requests use the dronemax of the matching area band and compare it with
                // droneNum from the caller; at or above the limit nothing is sent.
                int photofuwudroneMax = 0;
                if (mApp.getPhotoConfigs() != null && mApp.getPhotoConfigs().size() > 0) {
                    for (PhotoConfig config : mApp.getPhotoConfigs()) {
                        if (area >= config.getAreamin() && (area < config.getAreamax() || config.getAreamax() < 0)) {
                            photofuwudroneMax = config.getDronemax();
                            break;
                        }
                    }
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "未获取到无人机拍照数目配置，无法拍照！");
                    break;

                }

                if (droneNum >= photofuwudroneMax) {
                    ToastUtil.showMsgInCenterLong(mContext, "已达到无人机拍照数目上线，无法继续拍照！");
                    break;
                }

                mApp.getUserName();
                mApp.getSurveyLogic().getSession();

                // Hands the gallery id, shape, type code and name (empty when null) to UAVutil.
                // Once the jump to the other app is reported, the back view is clicked so this
                // screen returns its result and finishes.
                UAVutil.callUAV(mContext, mGalleryId, mGalleryShape, String.valueOf(mFtypetype)
                        , mGalleryName == null ? "" : mGalleryName, new UAVutil.AfterGotoApp() {
                            @Override
                            public void afterGotoApp() {
                                //在跳转到无人机之后，退出当前的界面
                                mBackView.callOnClick();
                            }
                        });
                break;

            // 左下角缩略图
            case R.id.btn_thumbnail_layout:
                // The thumbnail only acts after a capture has been saved; it then returns with the
                // show-detail flag set, the same way the back view does.
                if (mIsAddNew) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent();
                        intent.setAction("com.leader.activity_for_result");
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                        intent.putExtra("result_code", Activity.RESULT_OK);
                        intent.putExtra("request_code", requestCode);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Shows the plot-distance dialog and returns it. show() comes first because AlertDialog builds
     * its content views when shown, and findViewById returns null before that. Each button calls
     * the matching listener method, if a listener was given, and then dismisses the dialog.
     */
    public AlertDialog showDialog(boolean isOnlyOk, final PlotAreaMgr.onCheckListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        alertDialog.show();
        TextView contentTv = (TextView) alertDialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) alertDialog.findViewById(R.id.ok_tv);
        TextView reWriteTv = (TextView) alertDialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您离地块太远了，请在现场拍摄！");
        reWriteTv.setText("重新拍摄");

        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
                alertDialog.dismiss();
            }
        });
        reWriteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                }
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    private List<Integer> mTimeItems = new ArrayList<>();

    /**
     * Called by CameraContainer with a bitmap when its end animation finishes; a null bitmap
     * changes nothing. For video it closes the track, shows the thumbnail with the video badge and
     * saves the clip as a Media row; for a photo it only hides the badge.
     */
    @Override
    public void onAnimtionEnd(Bitmap bm, boolean isVideo) { // 完成动画结束，回调
        if (bm != null) {
            if (isVideo) {
                stopTimedMessage();
                mThumbView.setImageBitmap(bm);
                mVideoIconView.setVisibility(View.VISIBLE);
                long now = System.currentTimeMillis();

                // 如果之前没有照相，先保存图册
                if (mGallery == null) {
                    // First capture of a new gallery: the row is created with both times set to
                    // now, and on success its modify time is written again by bizid, which is
                    // still null on this new object.
                    mGallery = new Gallery();
                    mGallery.setId(mGalleryId);
                    mGallery.setCreatTime(String.valueOf(now));
                    mGallery.setLastModifyTime(String.valueOf(now));
                    boolean isAdd = GalleryDao.getInstance(mContext).saveOrUpdateGallery(mGallery, true, mStrErr);
                    if (!isAdd) {
                        Log.e("haha", "onAnimtionEnd: " + mStrErr);
                        ToastUtil.showMsg(this, "保存随手拍失败：" + mStrErr);
                    } else {//保存成功后更新最后修改时间
                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(mGallery.getBizid(), mGalleryId, mGallery.getLastModifyTime(), mStrErr)) {
                            Log.e("haha", "onAnimtionEnd: " + mStrErr);
                        }
                    }
                }


                // 存至Media
                //保存视频相关的信息
                mMedia = new Media();
                // Each clip gets a random media id and a local path under the gallery folder built
                // from videoName, which was set when recording started.
                mMedia.setId(UUID.randomUUID().toString());
                mMedia.setGalleryOrDailyTaskId(mGalleryId);
                mMedia.setLocalPath(mGalleryDir + File.separator + videoName);
                mMedia.setTime(String.valueOf(now));
                mMedia.setType(2);

                //将录像过程中的位置信息转为JSON保存
                mMedia.setVideorecord(changeNotArrayDateToJson(videoLocation));
                // Server path layout media/<user id>/<gallery id>/<time>/<type>/<media id>.mp4,
                // for example media/u1/g1/1700000000000/2/m1.mp4.
                String serverPath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), mGalleryId,
                        mMedia.getTime(), mMedia.getType(), mMedia.getId(), "mp4");
                mMedia.setServerpath(serverPath);
                mMedia.setTypeType(mFtypetype);
                // mNeedRecord goes along with the media. A failed save shows the error text, but
                // the media is still added to mMediaList and counts as an addition.
                boolean isSave = GalleryDao.getInstance(mContext).saveMedia(mMedia, mGallery, mNeedRecord, mStrErr);
                if (!isSave) {
                    Log.e("haha", "onAnimtionEnd: " + mStrErr);
                    ToastUtil.showMsg(mContext, "保存多媒体失败：" + mStrErr);
                }
                mMediaList.add(mMedia);
                // Resetting m_position means the next recording starts a new track instead of
                // extending this one.
                m_position = 0;
                mIsAddNew = true;
            } else {
                mVideoIconView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Clears a leftover file with the upcoming video's name so recording starts from an empty
     * path.
     */
    private void deleteSameFile() {
        File myFile = new File(mGalleryDir + File.separator + videoName);
        if (myFile.exists()) {
            myFile.delete();
        }
    }

    //保存媒体时是否需要记录
    private boolean mNeedRecord;

    /**
     * Called by CameraContainer when a photo has been written. It re-enables the shutter, animates
     * the live view back in and shows the bitmap as preview and thumbnail. It then saves the photo
     * as a type 1 Media row with the heading and, when a location is known, the point and a
     * footprint polygon.
     */
    @Override
    public void onTakePictureEnd(Bitmap bm) { // 照相结束，回调
        // 防止连续点按两次的bug
        mCameraShutterButton.setClickable(true);
        scaleAnimate(mContainer);
        mImgPreview.setImageBitmap(bm);
        mThumbView.setImageBitmap(bm);
        mVideoIconView.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        mHeaderBar.setVisibility(View.GONE);

        long now = System.currentTimeMillis();

        // 如果之前没有照相，先保存图册
        if (mGallery == null) {
            // Same first-capture gallery creation as for video: both times are set to now, then
            // the modify time is updated by bizid.
            mGallery = new Gallery();
            mGallery.setId(mGalleryId);
            mGallery.setCreatTime(String.valueOf(now));
            mGallery.setLastModifyTime(String.valueOf(now));
            boolean isAdd = GalleryDao.getInstance(mContext).saveOrUpdateGallery(mGallery, true, mStrErr);
            if (!isAdd) {
                Log.e("haha", "onTakePictureEnd: " + mStrErr);
                ToastUtil.showMsg(this, "保存随手拍失败：" + mStrErr);
            } else {//保存成功后更新最后修改时间
                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(
                        mGallery.getBizid(), mGalleryId, mGallery.getLastModifyTime(), mStrErr)) {
                    Log.e("haha", "onTakePictureEnd: " + mStrErr);
                }
            }
        }

        // 存至Media
        mMedia = new Media();
        mMedia.setId(UUID.randomUUID().toString());
        mMedia.setGalleryOrDailyTaskId(mGalleryId);
        mMedia.setLocalPath(mGalleryDir + File.separator + imgName);
        mMedia.setTime(String.valueOf(now));
        mMedia.setType(1);
        // Same server path layout as video, with type 1 and a jpg extension.
        String serverPath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), mGalleryId,
                mMedia.getTime(), mMedia.getType(), mMedia.getId(), "jpg");
        mMedia.setServerpath(serverPath);
        // The heading is saved as a string; the footprint below parses this same string so that
        // the shape and the stored azimuth agree.
        mMedia.setAzimuth(String.valueOf(mAzimuthDeg));
        mMedia.setTypeType(mFtypetype);
        // Without a location the media is saved with no coordinates and no shape.
        if (mCurLocation != null) {
            mMedia.setLon(mCurLocation.getLongitude());
            mMedia.setLat(mCurLocation.getLatitude());
            List<MapPos> list = new ArrayList<MapPos>();
            // The WGS84 point is projected into the map's base projection so that the footprint
            // can be laid out in projected units.
            MapPos pos = com.garralin.cloudquery_cqhxjs.app.PubDef.GeoPointToMapPos84(GeoPointEx.Double2GeoPoint(mMedia.getLon(), mMedia.getLat()));
            MapPos pos_ = mMapView.getOptions().getBaseProjection().fromWgs84(pos);
            Log.i("shape", pos_.getX() + "--" + pos_.getY());
            Log.i("shape", "--" + mAzimuthDeg);
            // The azimuth is round-tripped through the string stored on the media, so the shape
            // uses the same value that was saved, taken % 360.
            double azimuth = Float.parseFloat(mMedia.getAzimuth());
            azimuth =  azimuth % 360;
            Log.i("shape", "-->" + (azimuth));
            // Point B lies 15 units from the camera along the heading. Headings run clockwise from
            // north, so 90 minus azimuth turns them into a math angle: azimuth 0 gives (x, y+15)
            // and azimuth 90 gives (x+15, y).
            double latB = pos_.getY() + 15 * Math.sin((90.0 - azimuth) / 180 * Math.PI);
            double lonB = pos_.getX() + 15 * Math.cos((90.0 - azimuth) / 180 * Math.PI);
            MapPos posEnd_f = new MapPos(lonB, latB);
            Log.i("shape", "--atan2-->" + Math.atan(1));
            Log.i("shape", "--atan0.5-->" + Math.atan(0.5));
            Log.i("shape", "--atan0.5-->" + Math.sin(90));
            Log.i("shape", "--atan0.5-->" + Math.cos(90));
            // The four corners lie sqrt(125) from B at atan(2), 90 plus atan(0.5), 180 plus
            // atan(2) and 270 plus atan(0.5) degrees past the heading. That puts them 5 ahead of
            // or behind B and 10 to either side, a rectangle from 10 to 20 units ahead and 20
            // wide. For azimuth 0 the corners are (x-10, y+20), (x-10, y+10), (x+10, y+10), (x+10,
            // y+20).
            double lat01 = posEnd_f.getY() + Math.sqrt(125) * Math.sin((90.0 - azimuth + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            double lon01 = posEnd_f.getX() + Math.sqrt(125) * Math.cos((90.0 - azimuth + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            MapPos pos01_f = new MapPos(lon01, lat01);
            // Each corner is converted back to WGS84 before it goes into the WKT, so the shape is
            // stored in the same coordinates as lon and lat.
            MapPos pos01_f_ = mMapView.getOptions().getBaseProjection().toWgs84(pos01_f);

            double lat03 = posEnd_f.getY() + Math.sqrt(125) * Math.sin((90.0 - azimuth + 90 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            double lon03 = posEnd_f.getX() + Math.sqrt(125) * Math.cos((90.0 - azimuth + 90 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            MapPos pos03_f = new MapPos(lon03, lat03);
            MapPos pos03_f_ = mMapView.getOptions().getBaseProjection().toWgs84(pos03_f);

            double lat05 = posEnd_f.getY() + Math.sqrt(125) * Math.sin((90.0 - azimuth + 180 + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            double lon05 = posEnd_f.getX() + Math.sqrt(125) * Math.cos((90.0 - azimuth + 180 + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            MapPos pos05_f = new MapPos(lon05, lat05);
            MapPos pos05_f_ = mMapView.getOptions().getBaseProjection().toWgs84(pos05_f);

            double lat07 = posEnd_f.getY() + Math.sqrt(125) * Math.sin((90.0 - azimuth + 270 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            double lon07 = posEnd_f.getX() + Math.sqrt(125) * Math.cos((90.0 - azimuth + 270 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            MapPos pos07_f = new MapPos(lon07, lat07);
            MapPos pos07_f_ = mMapView.getOptions().getBaseProjection().toWgs84(pos07_f);

            // The corners are added in order around the rectangle, so getWkt can close them into a
            // ring that does not cross itself.
            list.add(pos01_f_);
            list.add(pos03_f_);
            list.add(pos05_f_);
            list.add(pos07_f_);
            mMedia.setShape(getWkt(list));
        }
        // A failed save shows the error, but the photo still counts as added and enables the
        // thumbnail shortcut.
        boolean isSave = GalleryDao.getInstance(mContext).saveMedia(mMedia, mGallery, mNeedRecord, mStrErr);
        if (!isSave) {
            Log.e("haha", "onTakePictureEnd: " + mStrErr);
            ToastUtil.showMsg(mContext, "保存多媒体失败：" + mStrErr);
        }
        mMediaList.add(mMedia);
        mIsAddNew = true;
    }

    /**
     * Builds {"starttime","endtime","timeinterval","items":[{"position","x","y","angel"}]} from
     * the recording track, with items in the order they were recorded. Returns an empty string
     * when there is no track; the only call passes the field itself, so the field check and the
     * parameter refer to the same object.
     */
    private String changeNotArrayDateToJson(VideoLocation vl) {
        if (videoLocation == null) return "";
        JSONObject jsonObject = new JSONObject();   //实例化一个对象
        try {
            //往JSON总添加数据类似于map
            jsonObject.put("starttime", vl.starttime);
            jsonObject.put("endtime", vl.endtime);
            jsonObject.put("timeinterval", vl.timeinterval);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < vl.itemsList.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("position", vl.itemsList.get(i).position);
                item.put("x", vl.itemsList.get(i).x);
                item.put("y", vl.itemsList.get(i).y);
                item.put("angel", vl.itemsList.get(i).angel);
                jsonArray.put(item);
            }
            jsonObject.put("items", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("test", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Unregisters all sensors, removes the marker and releases the location tracker, and detaches
     * the satellite listener. Nulling the fields keeps a late callback from reaching the released
     * objects through them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sm != null) {
            sm.unregisterListener(this);
            sm = null;
        }

        if (mPicMapManager != null) {
            mPicMapManager.removeMarker();

            // 释放定位
            mPicMapManager.releaseLocationTracker();
            mPicMapManager = null;
        }

        if (mGpsUtils != null) {
            if (mOnSatelliteListener != null) {
                mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
            }
        }


        m_myLocationOverlay = null;

        ActivityCollector.removeActivity(this);
        // The requested orientation is set back to portrait as the screen closes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Pauses orientation updates, GPS satellite callbacks and overlay location updates, each of
     * which onResume restores; the sensors stay registered.
     */
    @Override
    protected void onPause() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }

        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.restart();
            m_myLocationOverlay.unregister();
        }
        super.onPause();
        Log.i("---yk---->", "onPause" + ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) + "");
    }

    /**
     * Maps the raw rotation into four buckets with 45-degree borders: 100 gives 90, 200 gives 180,
     * and 320 or 30 give 0. A value of -1, reported when the device lies flat, matches no range
     * and also gives 0.
     */
    private final void startOrientationChangeListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                int orient = 0;//这里的45就是判断的角的界限值
                Log.i("---->", "--rotation--" + rotation);
                if ((rotation >= 0 && rotation <= 45) || rotation > 315) {
                    orient = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    orient = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    orient = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    orient = 270;
                }
                orientation = orient;
            }
        };
        orientationEventListener.enable();
    }

    /**
     * 刷新模式
     *
     * @param isRecordMode
     */
    public void refreshMode(boolean isRecordMode) {
        // Photo mode shows the camera shutter and the compass badge and passes 5 to
        // setZoomAndFocus; record mode shows the record shutter, hides the badge and passes 0. The
        // mode icon always shows the mode you would switch to.
        if (!isRecordMode) {
            mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_video_normal);
            mCameraShutterButton.setVisibility(View.VISIBLE);
            mRecordShutterButton.setVisibility(View.GONE);
            mAzimuthView.setVisibility(View.VISIBLE);
            mContainer.setZoomAndFocus(5);
        } else {
            mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_camera_normal);
            mCameraShutterButton.setVisibility(View.GONE);
            mRecordShutterButton.setVisibility(View.VISIBLE);
            mAzimuthView.setVisibility(View.GONE);
            mContainer.setZoomAndFocus(0);
        }
    }

    /**
     * Each sensor is registered only if the device has it, so a missing sensor simply sends no
     * events.
     */
    private void registSensor() {
        if (accelerometerSensor != null) {
            sm.registerListener(this, accelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (magneticFieldSensor != null) {
            sm.registerListener(this, magneticFieldSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientationSensor != null) {
            sm.registerListener(this, orientationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    private float[] aValues = new float[3]; // 用来保存加速度传感器的值
    private float[] mValues = new float[3]; // 用来保存地磁场传感器的值

    /**
     * Accelerometer and magnetic events copy their values, because the framework may reuse the
     * event and its array. Orientation events set the bearing in orientationInfo: values above 180
     * are shifted into the range -180 to 180, so 270 becomes -90, and large screens subtract a
     * further 90. After any event the heading is recomputed from the last two copies and the
     * screen is updated.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            aValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            double bearing = event.values[0];
            if (bearing > 180) {
                bearing = bearing - 360;
            }
            if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) >=
                    Configuration.SCREENLAYOUT_SIZE_LARGE) {
                orientationInfo.setBearing(Math.round(bearing - 90));
            } else {
                orientationInfo.setBearing(Math.round(bearing));
            }
            Log.i("--YK-->", "-绕Y轴值->" + event.values[1]);
        }
        mAzimuthDeg = calculateOrientation();
        updateView();
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    /**
     * Restarts overlay location updates, the orientation listener and the satellite callbacks that
     * onPause stopped.
     */
    @Override
    protected void onResume() {
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.startLocating();
            m_myLocationOverlay.register();
        }
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        super.onResume();
        Log.i("---yk---->", "onResume" + ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) + "");
    }


    /**
     * Builds a rotation matrix from the last accelerometer and magnetic values, remaps it with
     * AXIS_X and AXIS_Z so the heading follows the back camera of an upright phone, and turns the
     * azimuth from radians into 0 to 360 degrees. A raw value of -90 degrees becomes (-90 + 360) %
     * 360 = 270.
     */
    private double calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        float[] outR = new float[9];
        SensorManager.getRotationMatrix(R, null, aValues, mValues);
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, outR);
        SensorManager.getOrientation(outR, values);
        return (Math.toDegrees(values[0]) + 360) % 360;
    }

    /**
     * Stamps the end time on the current track, if there is one, just before the clip is saved.
     */
    private void stopTimedMessage() {
        if (videoLocation != null)
            videoLocation.endtime = System.currentTimeMillis();

    }

    /**
     * Number of points in the current track; 0 means the next setVideoLocation call starts a new
     * track.
     */
    private int m_position = 0;

    /**
     * Starting a new track sets the start time and a fixed interval of 1. Each call adds a point
     * whose E6 coordinates are divided by 1E6, so 106500000 becomes 106.5, together with the
     * current heading and a position number counting up from 1.
     */
    public void setVideoLocation() {
        if (m_position == 0) {
            videoLocation = new VideoLocation();
            videoLocation.starttime = System.currentTimeMillis();
            videoLocation.timeinterval = 1;
            videoLocation.itemsList = new ArrayList<>();
        }

        VideoLocation.Item item = videoLocation.new Item();
        item.x = m_myLocationOverlay.getGeoPoint().getLongitudeE6() * 1.0 / 1E6;
        item.y = m_myLocationOverlay.getGeoPoint().getLatitudeE6() * 1.0 / 1E6;
        item.angel = mAzimuthDeg;
        item.position = ++m_position;
        videoLocation.itemsList.add(item);
    }

    /**
     * Asks the container for its captured-preview step with this activity as the listener, clears
     * isRecording and restores the shutter image; the clip itself is saved later in onAnimtionEnd.
     */
    public void stopRecord() {
        mContainer.showCapturedPreview(SelfCameraActivity.this);
        isRecording = false;
        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_self_record);
    }

    /**
     * Grows the view from nothing to full size about its centre while fading it in, over 100 ms.
     */
    private void scaleAnimate(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        AlphaAnimation alphaAnimationam = new AlphaAnimation(0.0f, 1.0f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimationam);
        animationSet.setDuration(100);
        v.startAnimation(animationSet);
    }

    /**
     * 根据坐标点列表生成闭合多边形的WKT
     *
     * @param list
     * @return
     */
    private String getWkt(List<MapPos> list) {
        // Returns null for an empty list. Otherwise it copies the first coordinate to the end to
        // close the ring, as JTS requires, and returns POLYGON WKT, so four corners become five
        // coordinates. JTS rejects a ring with fewer than four coordinates, so at least three
        // points are needed.
        if (list.size() == 0)
            return null;
        Coordinate[] coordinates = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            coordinates[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        coordinates[list.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing ring = geometryFactory.createLinearRing(coordinates);
        Polygon polygon = geometryFactory.createPolygon(ring, null);
        Log.i("shape", "-->" + polygon.toText());
        return polygon.toText();
    }
}
