/*
 * Runs a full-screen capture screen for one plot of a configured task: it takes photos that carry
 * a location and videos that carry a location track, stores each as a Media row through
 * ConfigTaskDataManager, and can hand off to a drone app. onCreate reads the plot, task and
 * gallery extras, builds the media directory and the database manager, then wires sensors, views,
 * map, location, GPS and orientation in a fixed order, because initLocation reads the map
 * controller that initMapView creates. Sensor callbacks keep mAzimuthDeg and the map marker
 * current, and the shutter handlers read that heading together with the location overlay and the
 * quantized device orientation when they capture. Capture results arrive through CameraContainer
 * callbacks (onTakePictureEnd and onAnimtionEnd), which set mIsAddNew. The back and thumbnail
 * handlers report that flag to the caller either through setResult or, on LOLLIPOP and older,
 * through a broadcast.
 */
package com.garralin.cloudquery_cqhxjs.configtask.camera;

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
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.camera.MapLayerController;
import com.garralin.cloudquery_cqhxjs.camera.orientation.BearingHolder;
import com.garralin.cloudquery_cqhxjs.camera.view.CameraContainer;
import com.garralin.cloudquery_cqhxjs.camera.view.CameraView;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.CompassUtil;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.PhotoConfig;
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
import com.garralin.cloudquery_cqhxjs.app.PubDef;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskSelfCameraActivity extends Activity implements View.OnClickListener, CameraContainer.TakePictureListener, SensorEventListener {

    /**
     * Values a caller may send in EXTRA_FROM_TAG; this class only reads the tag into mFromTag and
     * echoes it back unchanged in RESULT_FROM_TAG.
     */
    public static final int FROM_TAG_MAP = 1;
    public static final int FROM_TAG_DETAIL = 2;

    public static final String TAG = "SelfCameraActivity";

    // 输入参数
    public static final String EXTRA_GALLERY_NAME = "gallery_name";
    /**
     * Root directory under which onCreate builds <dir>/media/<gallery id>, where every photo and
     * video file of this screen is written.
     */
    public static final String EXTRA_GALLERY_SET_DIR = "gallery_dir";
    public static final String EXTRA_GALLERY_ID = "gallery_id";
    public static final String EXTRA_GALLERY_SHAPE = "gallery_shape";
    public static final String EXTRA_GALLERY_TYPE = "gallery_type";
    public static final String EXTRA_IS_RECORD_MODE = "isRecordMode";
    public static final String EXTRA_FROM_TAG = "from_tag";
    public static final String EXTRA_BIZID = "biz_id";
    public static final String EXTRA_MAP_TYPE = "map_type";
    public static final String EXTRA_TASK_STATE = "task_state";
    public static final String EXTRA_F_TYPE_TYPE = "f_type_type";
    public static final String EXTRA_DRONE_NUM = "drone_num";
    public static final String EXTRA_PHOTO_NUM = "photo_num";
    public static final String EXTRA_VIDEO_NUM = "video_num";
    /**
     * Serializable extras; onCreate dereferences both the task info and the tuban, so a caller
     * must always supply them.
     */
    public static final String EXTRA_CONFIG_TASK_INFO = "taskinfo";
    public static final String EXTRA_CONFIG_TASK_TUBAN = "tasktuban";


    // 返回数据
    public static final String RSULT_GALLERY_NAME = "gallery_name";
    /**
     * Result keys, sent back either through setResult or inside the broadcast used on LOLLIPOP and
     * older; RESULT_FROM_TAG and RSULT_GALLERY_NAME share their strings with the matching EXTRA
     * keys.
     */
    public static final String RESULT_GALLERY_ID = "gallery_id";
    public static final String RESULT_IS_ADD = "isAdd";
    public static final String RESULT_IS_SHOW_GALLERY_DETAIL = "is_show_gallery_detail";
    public static final String RESULT_FROM_TAG = "from_tag";

    /**
     * Field names looked up among the tuban's TaskFields; in the shutter handlers a non-empty
     * F_SHAPE1 entry in tubanFieldKeyValue is preferred over F_SHAPE for the distance check.
     */
    private static final String F_SHAPE = "f_shape";
    private static final String F_ID = "f_id";
    private static final String F_SHAPE1 = "f_shape1";

    private String mGallerySetDir;
    private String mGalleryDir;
    private String mGalleryId;
    private String mGalleryName;
    private String mGalleryShape;
    private int mFromTag; // 标识从何处进入相机
    private boolean mNeedRecord; // 是否需要定位
    private String mBizId;
    private int mTaskState;
    private int mFtypetype;

    private int mGalleryType;

    private SurveyApp mApp;
    private Context mContext;
    //保留requestCode
    private int requestCode;

    private ImageButton mCameraShutterButton;
    private ImageButton mRecordShutterButton;

    private ImageView mSwitchModeView;
    private ImageView mSwitchCameraView;
    private ImageView mFlashView;
    private ImageView mSettingView;
    private LinearLayout btnThumbnailLayout;
    private ImageView mThumbView;
    private ImageView mVideoIconView;
    private ImageView btn_call_uav; // 呼叫无人机
    private View mHeaderBar;
    private View mRightBar;
    private CameraContainer mContainer;
    // 地图相关
    private ViewGroup mMapLayout = null;
    private MapView mMapView = null;
    private MapLayerController mPicMapManager = null;//地图管理类
    private int mMapType = 1;//地图类型

    // 定位相关
    private LocationOverlay m_myLocationOverlay = null;
    private android.location.Criteria criteria;
    private android.location.LocationManager lm;
    private Location mCurLocation;
    /**
     * Shared error buffer handed to every dataManager call; the same instance is reused, so text
     * from earlier calls stays in it.
     */
    private StringBuffer mStrErr = new StringBuffer();

    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban taskTuban;
    /**
     * Cache of the tuban's f_id and f_shape values, filled once in onCreate and read by both
     * shutter handlers.
     */
    private Map<String, String> tubanFieldKeyValue = new HashMap<>();
    private double area;    // 亩
    private int droneNum;   // 该地块已拍摄无人机照片数目
    private int photoNum;   //有人机拍照数
    private int videoNum;   //有人机录像数
    private RelativeLayout mImgFrame;
    private ImageView mImgPreview;
    private LinearLayout mBarBottom;
    private TextView mTextdel;
    private TextView mTextSave;
    private TextView mTextCancel;
    /**
     * Name of the latest photo, galleryId_millis.jpg; txt_del deletes this file and
     * onTakePictureEnd builds the media path from it.
     */
    private String imgName;
    /**
     * Name of the latest clip, galleryId_millis.mp4, used by deleteSameFile, startRecording and
     * the video Media path.
     */
    private String videoName;
    private String mSaveRoot;
    /**
     * Set before a picture is requested and cleared in onTakePictureEnd or on a location failure,
     * so a shutter press in between only shows a toast.
     */
    private boolean isTaking = false;

    /**
     * Time of the last volume key press, used to drop presses that come within one second of the
     * previous one.
     */
    private long preVolumeTime = 0;

    private boolean mIsRecordMode = false;
    private boolean isRecording = false;
    /**
     * Record-button debounce: endTime is the time of the current press and startTime that of the
     * previous one.
     */
    private long endTime = 0;
    private String updateTime = "";
    private String placeType;
    /**
     * Reported back as the hasOperate extra by the cancel action and by the back key.
     */
    private boolean hasOperate = false;
    private OrientationEventListener orientationEventListener = null;
    /**
     * Device rotation quantized to 0, 90, 180 or 270 by the orientation listener; it is passed to
     * startRecording.
     */
    private int orientation;
    private long startTime = 0;

    /**
     * Last Media built by a capture callback; every inserted Media is also appended to mMediaList
     * for the life of the screen.
     */
    private Media mMedia = null;
    private List<Media> mMediaList = new ArrayList<>();
    /**
     * Becomes true after the first photo or video is stored and is not reset here; it decides
     * whether the caller is asked to show the gallery detail.
     */
    private boolean mIsAddNew = false;
    private SimpleDateFormat timeSdf;

    private List<Integer> mTimeItems = new ArrayList<>();

    //方位传感器
    private SensorManager sm;
    /**
     * Heading in degrees within [0, 360), recomputed on every sensor event; it feeds the map
     * marker, the watermark, each photo's azimuth and each video sample.
     */
    private double mAzimuthDeg;
    private View mAzimuthView;
    private TextView mAzimuthTv;
    private View mBackView;

    private View gpsInfoLayout; // gps信息（用于显示卫星信息）
    private TextView tv_satellite; // 卫星数量
    private ImageView iv_satellite; // 卫星图标
    private GpsUtils mGpsUtils; // 卫星辅助

    // 加速度与磁场传感器数据，用于计算方位
    private float[] aValues = new float[3];
    /**
     * Latest magnetic readings, while aValues holds the latest accelerometer readings; both are
     * copies because the framework may reuse a SensorEvent's values array.
     */
    private float[] mValues = new float[3];

    /**
     * Number of samples in the current video track; 0 means the next setVideoLocation call starts
     * a new VideoLocation.
     */
    private int m_position = 0;

    private Sensor accelerometerSensor;
    private Sensor magneticFieldSensor;
    /**
     * Any of the three sensors may be absent on a device; registSensor skips the null ones.
     */
    private Sensor orientationSensor;

    /**
     * Reads all extras into fields before any init step, because the views, map and click handlers
     * depend on them; the init calls then run in dependency order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_self_camera);
        mApp = (SurveyApp) getApplication();
        mContext = this;

        // 获取intent数据
        requestCode = getIntent().getIntExtra("request_code", -1);
        // requestCode defaults to -1 and is echoed only in the broadcast result; mFromTag defaults
        // to 0 when the caller sends no tag.
        mFromTag = getIntent().getIntExtra(EXTRA_FROM_TAG, 0);
        mGallerySetDir = getIntent().getStringExtra(EXTRA_GALLERY_SET_DIR);
        mGalleryId = getIntent().getStringExtra(EXTRA_GALLERY_ID);
        mGalleryName = getIntent().getStringExtra(EXTRA_GALLERY_NAME);
        mGalleryShape = getIntent().getStringExtra(EXTRA_GALLERY_SHAPE);
        // When the caller sends no gallery type the default 909 applies, and since that differs
        // from 908, mNeedRecord ends up true.
        mGalleryType = getIntent().getIntExtra(EXTRA_GALLERY_TYPE,
                909);
        mIsRecordMode = getIntent().getBooleanExtra(EXTRA_IS_RECORD_MODE, false);
        mMapType = getIntent().getIntExtra(EXTRA_MAP_TYPE, 1);
        mBizId = StringUtil.getString(getIntent().getStringExtra(EXTRA_BIZID), "");
        mTaskState = getIntent().getIntExtra(EXTRA_TASK_STATE, 0);
        mFtypetype = getIntent().getIntExtra(EXTRA_F_TYPE_TYPE, 0);
        mNeedRecord = mGalleryType != 908;

        // Divides the shape area from MapUtil.getArea by 666.66, so area is kept in mu as the
        // field notes; the drone handler compares it with each PhotoConfig range.
        area = MapUtil.getArea(mGalleryShape) / 666.66;
        droneNum = getIntent().getIntExtra(EXTRA_DRONE_NUM, 0);
        photoNum = getIntent().getIntExtra(EXTRA_PHOTO_NUM, 0);
        videoNum = getIntent().getIntExtra(EXTRA_VIDEO_NUM, 0);

        taskInfo = (ConfigTaskInfo) getIntent().getSerializableExtra(EXTRA_CONFIG_TASK_INFO);
        taskTuban = (ConfigTaskTuban) getIntent().getSerializableExtra(EXTRA_CONFIG_TASK_TUBAN);

        // A missing plot id only raises a toast and setup continues; the media path is then built
        // from whatever mGalleryId holds, and string concatenation turns a null id into the text
        // null.
        if (TextUtils.isEmpty(mGalleryId)) {
            ToastUtil.showMsg(mContext, "图斑编号为NULL!");
        }
        // 生成媒体文件保存路径
        mGalleryDir = mGallerySetDir + File.separator + "media" + File.separator + mGalleryId;
        // Creates setDir/media/<gallery id> so both capture paths can write straight into it.
        FileUtil.mkDirs(mGalleryDir);

        // One formatter with second precision and the default locale; it stamps updateTime when a
        // recording starts.
        timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // The task database file is CONFIG_TASK_PATH/<f_tablename>.db, and the same table name is
        // passed to the manager as well.
        dataManager = new ConfigTaskDataManager(this, SurveyApp.CONFIG_TASK_PATH+ File.separator+
                taskInfo.f_tablename+".db", taskInfo.f_tablename);

        // Fills the cache from the tuban's fields; values are cast to String, and when a field
        // name repeats the last value wins.
        tubanFieldKeyValue.clear();
        List<TaskField> taskFields =taskTuban.getTaskFields();
        for (TaskField item : taskFields) {
            if (item.f_fieldname.equals(F_ID)) {
                tubanFieldKeyValue.put(F_ID, (String)item.getValue());
            } else if (item.f_fieldname.equals(F_SHAPE)) {
                tubanFieldKeyValue.put(F_SHAPE, (String)item.getValue());
            }
        }

        // Order matters: initView must run before initClick and refreshMode, which use its views,
        // and initMapView before initLocation, which reads the map controller.
        initSensors();
        initView();
        initClick();
        initMapView();
        initLocation();
        initGps();
        mSaveRoot = "test";
        refreshMode(mIsRecordMode);
        // Starts the listener that keeps orientation current for startRecording.
        startOrientationChangeListener();
    }

    /**
     * Looks up the accelerometer, magnetic and legacy orientation sensors and registers this
     * activity for each one that exists.
     */
    private void initSensors() {
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        registSensor();
    }

    /**
     * Binds every view field, then hides the header bar, the camera-switch button and the video
     * icon at start.
     */
    private void initView() {
        mHeaderBar = findViewById(R.id.camera_header_bar);
        mHeaderBar.setVisibility(View.GONE);
        mRightBar = findViewById(R.id.camera_right_bar);
        mContainer = (CameraContainer) findViewById(R.id.container);
        mMapLayout = (ViewGroup) findViewById(R.id.activity_selfcamera_map_layout);
        mContainer.setMaxTimeLength(15500L);//视频时长
        mContainer.setMaxPicSize(1024);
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

        mBarBottom = (LinearLayout) mImgFrame.findViewById(R.id.bar_bottom);

        mTextdel = (TextView) mBarBottom.findViewById(R.id.txt_del);
        mTextSave = (TextView) mBarBottom.findViewById(R.id.txt_save);
        mTextCancel = (TextView) mBarBottom.findViewById(R.id.txt_cancel);

        mBackView = findViewById(R.id.activity_selfcamera_back);
        mAzimuthView = findViewById(R.id.activity_selfcamera_azimuth);
        mAzimuthTv = (TextView)findViewById(R.id.activity_selfcamera_azimuth_tv);
        gpsInfoLayout = findViewById(R.id.activity_selfcamera_gpsinfo);
        tv_satellite = (TextView) findViewById(R.id.activity_selfcamera_tv_satellite);
        iv_satellite = (ImageView) findViewById(R.id.activity_selfcamera_iv_satellite);
        // Draws the current satellite state once at start; later changes arrive through the
        // listener set up in initGps.
        GpsUtils.refreshSatellite(iv_satellite, tv_satellite);

        // For type-types 202 and 203 the mode switch and drone button are removed; otherwise the
        // drone button is INVISIBLE for an isGdzldj task, so it keeps its layout space, and
        // VISIBLE for any other task.
        if (mFtypetype == 202 || mFtypetype == 203) {
            mSwitchModeView.setVisibility(View.GONE);
            btn_call_uav.setVisibility(View.GONE);
        } else {
            if (taskInfo!=null && true == taskInfo.isGdzldj()) {
                mSwitchModeView.setVisibility(View.VISIBLE);
                btn_call_uav.setVisibility(View.INVISIBLE);
            } else {
                mSwitchModeView.setVisibility(View.VISIBLE);
                btn_call_uav.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes all capture controls to onClick; the back view gets its own listener because it also
     * runs for the system back action and after a drone hand-off.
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
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both outcomes differ only in RESULT_IS_SHOW_GALLERY_DETAIL, which always equals
                // mIsAddNew, so after any capture the caller is asked to show the gallery detail.
                if (!mIsAddNew) {

                    // On API 21 and lower the result goes out as a broadcast that carries
                    // result_code and request_code explicitly, instead of through setResult.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent();
                        intent.setAction("com.leader.activity_for_result");
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, false);
                        intent.putExtra("result_code",Activity.RESULT_OK);
                        intent.putExtra("request_code",requestCode);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, false);
                        setResult(Activity.RESULT_OK,intent);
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
                        intent.putExtra("result_code",Activity.RESULT_OK);
                        intent.putExtra("request_code",requestCode);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_FROM_TAG, mFromTag);
                        intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                        intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                        intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });
        // Recording callbacks: the start of a recording appends a location sample, and the end of
        // a recording runs the same stop path as a second record press.
        mContainer.setOnVideoRecordListener(new CameraContainer.VideoRecordListener() {
            @Override
            public void onRecordStart() {
                setVideoLocation();
            }

            @Override
            public void onRecordEnd() {
                stopRecord();
            }
        });

    }

    /**
     * @description 初始化地图
     */
    private void initMapView() {
        // 初始化地图
        mPicMapManager = new MapLayerController(this);
        // Creates the map controller, applies the map type and draws the plot polygon from the
        // shape extra before taking its MapView.
        mPicMapManager.setMapType(mMapType);
        mPicMapManager.loadPolygons(mGalleryShape);
        mMapView = mPicMapManager.getMapView();
        // The touch listener returns false, so touches still reach the map's own handling.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A view can have only one parent, so the MapView is detached from any previous parent
        // before it is added here.
        if (mMapView.getParent() != null) {
            ((ViewGroup) mMapView.getParent()).removeView(mMapView);
        }
        mMapLayout.addView(mMapView);
    }

    /**
     * Takes the location overlay from the map controller; without an overlay the shutter handlers
     * refuse to capture, so only a toast is shown here.
     */
    private void initLocation() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 地址管理器
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置定位精度
        criteria.setAltitudeRequired(false); // 设置不需要获取海拔方向数据
        criteria.setBearingRequired(false); // 设置不需要获取方位方向数据
        criteria.setCostAllowed(true); // 设置允许有花费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置低耗电
        lm.getBestProvider(criteria, true);
        m_myLocationOverlay = mPicMapManager.getLocationTracker();
        if (m_myLocationOverlay == null) {
            Toast.makeText(mContext, "请先定位再拍照", Toast.LENGTH_SHORT).show();

        } else {
            // Tracking starts without making the map follow GPS; if a point is already known, the
            // map is centred on it and the heading marker is drawn at once.
            m_myLocationOverlay.setFollowGps(false);
            m_myLocationOverlay.startLocating();
            if (m_myLocationOverlay.getGeoPoint() != null) {
                mMapView.setFocusPos(
                        mPicMapManager.getCurrentPosition(),
                        0.5f);
                mCurLocation = m_myLocationOverlay.getLocation();
                // 显示当前位置标记
                mPicMapManager.showMarker(mCurLocation.getLongitude(),mCurLocation.getLatitude(), mAzimuthDeg);
            }


            // Each refresh replaces mCurLocation, so updateView and the capture callbacks read a
            // recent location.
            m_myLocationOverlay.setListener(new LocationOverlay.OverlayLocationListener() {

                @Override
                public void onLocationRefreshed(Location location) {
                    mCurLocation = m_myLocationOverlay.getLocation();
                }
            });
            mCurLocation = m_myLocationOverlay.getLocation();
        }
    }

    /**
     * Registers a satellite-change listener that redraws the count and icon; onDestroy removes it,
     * while onResume and onPause switch the GpsUtils satellite feed on and off.
     */
    public void initGps() {
        mGpsUtils = GpsUtils.getInstance(this);
        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {

            @Override
            public void onSatelliteChange() { // 卫星数量改变时，刷新视图
                GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
            }
        };
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
    }

    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    /**
     * Dispatches clicks by view id; several cases leave early with break to stop a capture when a
     * quota, location or config check fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Before any capture this tap does nothing; afterwards it closes with the same result
            // as the back view, with the detail flag set.
            case R.id.btn_thumbnail_layout: {
                // 点击回图库
                    if (mIsAddNew) {

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent();
                            intent.setAction("com.leader.activity_for_result");
                            intent.putExtra(RESULT_FROM_TAG, mFromTag);
                            intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                            intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                            intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                            intent.putExtra("result_code",Activity.RESULT_OK);
                            intent.putExtra("request_code",requestCode);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra(RESULT_FROM_TAG, mFromTag);
                            intent.putExtra(RESULT_IS_ADD, mIsAddNew);
                            intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                            intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        }
                    }
                }
                break;
            // The same button starts or stops a recording, depending on isRecording.
            case R.id.btn_shutter_record: {
                //初始拍摄时间
                    endTime = System.currentTimeMillis();
                    Log.i(TAG, "onClick: "+(endTime-startTime));
                    // A press counts only if at least 1000 ms passed since the previous one; the
                    // else branch also moves startTime, so taps at 0, 600 and 1200 ms start
                    // nothing after the first, since each gap is only 600 ms.
                    if (endTime - startTime >= 1000) {
                        startTime = endTime;
                        if (!isRecording) {
                            // zjd 任务限制实地照片和视频数量
                            if ("zjd".equals(taskInfo.f_remark)) {
                                // For zjd tasks, capture stops once this gallery already has 399
                                // media rows with typetype 201; photos and videos count together.
                                String where = "f_galleryid=? and f_typetype=?";
                                String[] args = new String[]{ mGalleryId, String.valueOf(201) };
                                int mediaNum = dataManager.getMediaNum(where, args, mStrErr);
                                if (mediaNum >= 399) {
                                    Toast.makeText(mContext, "实地照片最多拍摄399张照片和视频，无法继续拍照！",
                                            Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }
                            // Requires a non-zero overlay point and a location before recording,
                            // since setVideoLocation reads the overlay point when recording
                            // starts.
                            if (m_myLocationOverlay != null
                                    && m_myLocationOverlay.getGeoPoint() != null
                                    && m_myLocationOverlay.getGeoPoint()
                                    .getLatitudeE6() != 0
                                    && m_myLocationOverlay.getGeoPoint()
                                    .getLongitudeE6() != 0) {
                                mCurLocation = m_myLocationOverlay.getLocation();
                                if (mCurLocation != null
                                        && mCurLocation.getLatitude() != 0
                                        && mCurLocation.getLatitude() != 0) {
                                    //  计算最新位置与图斑的距离
                                    if (taskTuban != null) {
                                        String shapes;
                                        if(!TextUtils.isEmpty(tubanFieldKeyValue.get(F_SHAPE1))) {
                                            shapes = tubanFieldKeyValue.get(F_SHAPE1);
                                        }else {
                                            shapes = tubanFieldKeyValue.get(F_SHAPE);
                                        }
                                        if (shapes != null) {
                                            GeoPoint centerGeoPoint = PointUtil.getCenterGeoPos(MapUtil.getListPoints(shapes));
                                            if (centerGeoPoint != null && mCurLocation != null) {
                                                MapPos mapPos2 = new MapPos(mCurLocation.getLongitude(),mCurLocation.getLatitude());
                                                GeoPoint geoPoint2 = PubDef.MapPos84ToGeoPoint(mapPos2);
                                                float distance = Spatialcalculate.toMeters(centerGeoPoint, geoPoint2);
                                                // The distance check only warns: a plot centre 1000
                                                // m or more from the current WGS84 position shows a
                                                // toast but does not stop the capture.
                                                if (distance >= 1000) {
                                                    Toast.makeText(mContext,
                                                                    "拍摄点已超过您勾绘的地块范围" + 1 + "公里！",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                    // deleteSameFile clears any file with this exact name before
                                    // the container records into it.
                                    long currentTime = System.currentTimeMillis();
                                    updateTime = timeSdf.format(new Date(currentTime));
                                    videoName = mGalleryId + "_" + currentTime + ".mp4";
                                    deleteSameFile();
                                    // startRecording reports success; only then does the button
                                    // switch to its recording look.
                                    isRecording = mContainer.startRecording(mGalleryDir,
                                            videoName,orientation);
                                    // m_position is reset so the first sample of this clip opens a
                                    // new VideoLocation.
                                    if (isRecording) {
                                        m_position = 0;
                                        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                                    } else {
                                        ToastUtil.showMsg(this, "抱歉，暂无法录制视频！");
                                    }
                                } else {
                                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                            }
                        } else {
                            stopRecord();
                        }
                    } else {
                        startTime = endTime;
                    }
            }
                break;
            // isTaking blocks a second request while the previous picture is still being
            // processed.
            case R.id.btn_shutter_camera: {
                // 拍照
                if (isTaking) {
                    ToastUtil.showMsg(mContext, "正在处理,请稍后重试!");
                    break;
                }

                // zjd 任务限制实地照片和视频数量
                if ("zjd".equals(taskInfo.f_remark)) {
                    String where = "f_galleryid=? and f_typetype=?";
                    String[] args = new String[]{ mGalleryId, String.valueOf(201) };
                    int photoNum = dataManager.getMediaNum(where, args, mStrErr);
                    if (photoNum >= 399) {
                        Toast.makeText(mContext, "实地照片最多拍摄399张照片和视频，无法继续拍照！",
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                }

                // 计算最新位置与图斑的距离
                isTaking = true;
                // isTaking was just set; each failure branch below clears it, and on success
                // onTakePictureEnd does.
                if (m_myLocationOverlay != null
                        && m_myLocationOverlay.getGeoPoint() != null
                        && m_myLocationOverlay.getGeoPoint().getLatitudeE6() != 0
                        && m_myLocationOverlay.getGeoPoint().getLongitudeE6() != 0) {
                    mCurLocation = m_myLocationOverlay.getLocation();
                    if (mCurLocation != null
                            && mCurLocation.getLatitude() != 0
                            && mCurLocation.getLatitude() != 0) {
                        //  计算最新位置与图斑的距离
                        if (taskTuban != null) {
                            String shapes;
                            if(!TextUtils.isEmpty(tubanFieldKeyValue.get(F_SHAPE1))) {
                                shapes = tubanFieldKeyValue.get(F_SHAPE1);
                            }else {
                                shapes = tubanFieldKeyValue.get(F_SHAPE);
                            }
                            if (shapes != null) {
                                GeoPoint centerGeoPoint = PointUtil.getCenterGeoPos(MapUtil.getListPoints(shapes));
                                if (centerGeoPoint != null && mCurLocation != null) {
                                    MapPos mapPos2 = new MapPos(mCurLocation.getLongitude(), mCurLocation.getLatitude());
                                    GeoPoint geoPoint2 = PubDef.MapPos84ToGeoPoint(mapPos2);
                                    float distance = Spatialcalculate.toMeters(centerGeoPoint, geoPoint2);
                                    if (distance >= 1000) {
                                        Toast.makeText(mContext,
                                                        "拍摄点已超过您勾绘的地块范围" + 1 + "公里！",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        // The button stays disabled until onTakePictureEnd enables it again.
                        mCameraShutterButton.setClickable(false);
                        imgName = mGalleryId + "_" + System.currentTimeMillis()
                                + ".jpg";
                        mContainer.setmPlaceType(placeType);
                        mContainer.setRootPath(mGalleryDir
                                + File.separator);
                        // 设置水印
                        String txt2 = "Lon:"
                                + new DecimalFormat("#.00000").format(mCurLocation
                                .getLongitude())
                                + "，Lat:"
                                + new DecimalFormat("#.00000")
                                .format(mCurLocation.getLatitude());
                        // Watermark lines: coordinates use the pattern #.00000, five fixed
                        // decimals with no forced leading zero, so 116.4 becomes 116.40000 and 0.5
                        // becomes .50000; the second line holds the compass direction of
                        // mAzimuthDeg and the current time.
                        String txt3 = CompassUtil
                                .toCompassDirection(mAzimuthDeg)
                                + "，"
                                + TimeUtil
                                .stampToDate(System.currentTimeMillis());

                        mContainer.setWaterTexts(txt2, txt3);
                        // The container later calls onTakePictureEnd with the bitmap, and that
                        // callback records the media row.
                        mContainer.takePicture(this, imgName);

                    } else {
                        isTaking = false;
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    }
                } else {
                    isTaking = false;
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                }
            }
                break;
            // Any recording is stopped first, so switching to photo mode does not leave a clip
            // running.
            case R.id.btn_switch_mode: {

                if (mIsRecordMode)// 录制模式下
                {
                    stopRecord();
                }
                mIsRecordMode = !mIsRecordMode;
                refreshMode(mIsRecordMode);
            }
                break;
            case R.id.btn_switch_camera: {
                mContainer.stopRecording();
            }
                break;
            // Flash cycles ON, OFF, AUTO, TORCH and back to ON, with the icon matched to the new
            // mode; a mode outside these four is left unchanged.
            case R.id.btn_flash_mode: {
                // 更新FlashView的图片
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
            }
                break;
            case R.id.btn_other_setting: {
                // 添加或去除水印
                mContainer.toggleWaterMark();
            }
                break;
            case R.id.txt_del: {
                // Deletes the file of the last photo and returns from the preview frame to the
                // live camera UI.
                new File(mGalleryDir + File.separator + imgName).delete();
                mContainer.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);
                mRightBar.setVisibility(View.VISIBLE);
                mImgFrame.setVisibility(View.GONE);
                break;
            }
            case R.id.txt_save: {

                saveFile();
                break;
            }
            // Calls saveFile, reports hasOperate to the caller and closes.
            case R.id.txt_cancel: {

                saveFile();
                System.out.println("bbbbbbbbbbb");
                Intent intent = new Intent();
                intent.putExtra("hasOperate", hasOperate);
                this.setResult(RESULT_OK, intent);
                finish();
                System.gc();
                break;
            }
            // Drone hand-off: finds the photo limit for this plot's area, blocks the call if the
            // plot already has that many drone photos, then launches the drone app with a display
            // name.
            case R.id.btn_call_uav: { // 无人机按钮
                // 先计算该地块可以采集几张照片
                int dronemax = 0;
                // Picks the first PhotoConfig whose range holds area, where areamin is inclusive,
                // areamax exclusive and a negative areamax means no upper bound; area 3.2 with [0,
                // 2)→1 and [2, -1)→4 gives dronemax 4, and if no range matches, dronemax stays 0
                // and any droneNum of 0 or more blocks the call.
                if (mApp.getPhotoConfigs() != null && mApp.getPhotoConfigs().size() > 0) {
                    for (PhotoConfig item : mApp.getPhotoConfigs()) {
                        if (area >= item.getAreamin()) {
                            if (area < item.getAreamax() || item.getAreamax() < 0) {
                                dronemax = item.getDronemax();
                                break;
                            }
                        }
                    }

                    if (droneNum >= dronemax) { // 无人机照片数目到上限
                        ToastUtil.showMsgInCenterLong(mContext, "已达到无人机拍照数目上线，无法继续拍照！");
                        break;
                    } else {
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        String taskname = "";
                        String title = null;
                        //获取任务表的配置字段
                        if(taskInfo!=null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            // The display field name comes from list.fieldname in the task's
                            // configinfo JSON; a parse failure is logged and then treated like a
                            // missing value.
                            try {
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                title = listShowConfigInfo != null && listShowConfigInfo.getList() != null
                                        ? listShowConfigInfo.getList().getFieldname() : null;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Fallback display field: f_tbbh for zjd tasks and f_tbmc for all others.
                        if (TextUtils.isEmpty(title)) {//没有
                            if ("zjd".equals(taskInfo.f_remark)) {
                                title = "f_tbbh";
                            } else {
                                title = "f_tbmc";
                            }
                        }
                        // taskname takes the first field with that name through String.valueOf, so
                        // a null value becomes the text null; it stays empty when no field
                        // matches.
                        List<TaskField> taskFields = taskTuban.getTaskFields();
                        for (TaskField item : taskFields) {
                            if (item.f_fieldname.equals(title)) {
                                taskname = String.valueOf(item.getValue());
                                break;
                            }
                        }

                        // Once the drone app is in front, the back view's click runs to return the
                        // result and close this screen.
                        UAVutil.callUAV(mContext, mGalleryId, mGalleryShape,
                                String.valueOf(mFtypetype), taskname, new UAVutil.AfterGotoApp() {
                                    @Override
                                    public void afterGotoApp() {
                                        // 已经切换到无人机app，需要销毁该界面
                                        mBackView.callOnClick();
                                    }
                                });
                    }
                } else {
                    // With no PhotoConfig list loaded, the drone call is refused.
                    ToastUtil.showMsgInCenterLong(mContext, "未获取到无人机拍照数目配置，无法拍照！");
                    break;
                }
            }
        }
    }

    /**
     * Shows the shutter for the chosen mode and the switch icon for the other mode; the heading
     * readout appears only in photo mode, and zoom/focus is set to 5 for photos or 0 for video, as
     * CameraContainer interprets those values.
     */
    public void refreshMode(boolean isRecordMode) {
        if (!isRecordMode) {
            mSwitchModeView
                    .setImageResource(R.drawable.btn_shutter_self_video_normal);
            mCameraShutterButton.setVisibility(View.VISIBLE);
            mRecordShutterButton.setVisibility(View.GONE);
            //显示方向
            mAzimuthView.setVisibility(View.VISIBLE);
            mContainer.setZoomAndFocus(5);
        } else {
            mSwitchModeView
                    .setImageResource(R.drawable.btn_shutter_self_camera_normal);
            mCameraShutterButton.setVisibility(View.GONE);
            mRecordShutterButton.setVisibility(View.VISIBLE);
            //不显示方向
            mAzimuthView.setVisibility(View.GONE);
            mContainer.setZoomAndFocus(0);
        }
    }

    /**
     * Toast helpers for a denied general permission and a denied recording permission.
     */
    public void permissionCancel() {
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Teardown: unregisters the sensors, drops the marker and location tracker, removes the
     * satellite listener and this activity from ActivityCollector, then requests portrait
     * orientation.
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
            mPicMapManager.releaseLocationTracker();
            mPicMapManager = null;
        }
        // 销毁GPS监听
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        m_myLocationOverlay = null;

        ActivityCollector.removeActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Routes the system back action through the back view, so it returns the same result as
     * tapping that view.
     */
    @Override
    public void onBackPressed() {
        mBackView.callOnClick();
    }

    /**
     * Back disables the orientation listener, stores hasOperate as the result if it is set, then
     * falls through to the default handling; volume keys act as the shutter for the current mode
     * and are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    orientationEventListener.disable();
                    if (hasOperate) {
                        Intent intent = new Intent();
                        intent.putExtra("hasOperate", hasOperate);
                        this.setResult(RESULT_OK, intent);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    // 过滤间隔过短的按键，音量键作为快门
                    long now = System.currentTimeMillis();
                    // preVolumeTime is updated even when a press is dropped, so presses at t,
                    // t+600 and t+1200 ms fire only at t, because each dropped press still resets
                    // the timer.
                    if (now - preVolumeTime > 1000) {
                        if (mIsRecordMode) {
                            mRecordShutterButton.callOnClick();
                        } else {
                            mCameraShutterButton.callOnClick();
                        }
                    }
                    preVolumeTime = now;
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Volume key releases are consumed as well, matching onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each event stores its own sensor's data; the heading is then recomputed from the stored
     * accelerometer and magnetic values and the view refreshed, whichever sensor fired.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Screens whose layout size is LARGE or above are treated as tablets.
        boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            aValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // The legacy azimuth is shifted into (-180, 180], so 270 becomes -90, and a tablet
            // subtracts 90 more, giving -180; the rounded result goes only into orientationInfo.
            double O2 = event.values[0];
            if (O2 > 180) {
                O2 = O2 - 360;
            }
            // 如果是7inch定义为平板
            if (isLarge) {
                // 平板时方位需要减去90度
                orientationInfo.setBearing(Math.round(O2 - 90));//x轴方向的偏移
            } else {
                orientationInfo.setBearing(Math.round(O2));
            }
            Log.i("--YK-->", "-绕Y轴值->" + event.values[1]);
        }

        mAzimuthDeg = calculateOrientation();
        updateView();
    }

    /**
     * Builds a rotation matrix from the stored accelerometer and magnetic vectors and remaps it
     * with AXIS_X and AXIS_Z, so the heading follows the axis out of the back of an upright phone,
     * as a camera points; an azimuth of -90° becomes (−90 + 360) % 360 = 270.
     */
    private double calculateOrientation() {
        float[] R = new float[9];

        SensorManager.getRotationMatrix(R, null, aValues, mValues);
        float[] outR = new float[9];


        //坐标系的转换，将手机参照系的坐标系统转换为磁场参照系坐标系统
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
        float[] values = new float[3];
        SensorManager.getOrientation(outR, values);
        // 将弧度转换为角度，并归一到 0~360
        return (Math.toDegrees(values[0]) + 360.0) % 360.0;

    }

    /**
     * Receives the rounded legacy-sensor bearing; this class only writes to it.
     */
    private BearingHolder orientationInfo = new BearingHolder();

    /**
     * Runs after a picture: enables the shutter again, plays the scale-in animation, shows the
     * bitmap in the preview and thumbnail, builds a photo Media of type 1, stores it and clears
     * isTaking.
     */
    @Override
    public void onTakePictureEnd(Bitmap bmp) {
        mCameraShutterButton.setClickable(true);

        scaleAnimate(mContainer);
        mImgPreview.setImageBitmap(bmp);
        mThumbView.setImageBitmap(bmp);
        mVideoIconView.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        mHeaderBar.setVisibility(View.GONE);

        // 拍照成功，记录媒体文件
        long currentTime = System.currentTimeMillis();
        mMedia = new Media();
        mMedia.setId(UUID.randomUUID().toString());
        mMedia.setGalleryOrDailyTaskId(mGalleryId);
        mMedia.setLocalPath(mGalleryDir + File.separator + imgName);
        mMedia.setTime(String.valueOf(currentTime));
        mMedia.setType(1);
        // Server key pattern media/<user id>/<gallery id>/<time>/<type>/<id>.jpg, using the same
        // millisecond time stored on the Media.
        String key = String.format(Locale.getDefault(),
                "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), mGalleryId,
                mMedia.getTime(), mMedia.getType(), mMedia.getId(), "jpg");
        mMedia.setServerpath(key);
        mMedia.setAzimuth(String.valueOf(mAzimuthDeg));
        mMedia.setTypeType(mFtypetype);
        // Position and footprint polygon are set only when a location is known; otherwise the row
        // is stored without them.
        if (mCurLocation != null) {
            mMedia.setLon(mCurLocation.getLongitude());
            mMedia.setLat(mCurLocation.getLatitude());
            List<MapPos> list = new ArrayList<>();
            // The location is converted to the map's base projection so the footprint can be laid
            // out in planar units.
            MapPos mapPos = com.garralin.cloudquery_cqhxjs.app.PubDef.GeoPointToMapPos84(
                    GeoPointEx.Double2GeoPoint(mMedia.getLon(), mMedia.getLat()));
            MapPos mapPos_new = mMapView.getOptions().getBaseProjection().fromWgs84(mapPos);
            Log.i("shape", mapPos_new.getX() + "--" + mapPos_new.getY());
            double centerY = mapPos_new.getY();
            double centerX = mapPos_new.getX();
            Log.i("shape", "--" + mAzimuthDeg);
            // The footprint is built in the map's base projection, where x/y offsets are plain
            // units, and converted back to WGS84 afterwards. yaw = azimuth and angle = yaw %
            // 360, so the centre is shifted 15 units toward the direction 90° − angle. Worked
            // example: azimuth 0 gives yaw 0 and angle 0. The direction is then 90°, so the
            // shift is (x + 0, y + 15).
            float  yaw= Float.parseFloat(mMedia.getAzimuth());
            double angle = yaw % 360.0F;
            Log.i("shape", "-->" + angle);

            //以中心点往拍摄方向15米找一个新的点
            centerY = centerY + 15 * Math.sin(Math.PI / 180 * (90 - angle));
            centerX = centerX + 15 * Math.cos(Math.PI / 180 * (90 - angle));
            // Four corners sit sqrt(125) ≈ 11.18 units from the shifted centre, at bearings offset
            // by atan(2) ≈ 63.43° and atan(0.5) ≈ 26.57°. At azimuth 0 they lie at (-10, +5),
            // (-10, -5), (+10, -5) and (+10, +5) from it, forming a 20 × 10 rectangle whose edges
            // lie 10 and 20 units ahead of the shooting point. Larger azimuths turn the rectangle
            // clockwise.
            MapPos centerMapPos = new MapPos(centerX, centerY);
            //获取左下角的坐标点
            double ytemp = centerMapPos.getY() + Math.sqrt(125) * Math.sin(Math.PI/180*(90-angle+Math.toDegrees(Math.atan(2))));
            double xtemp = centerMapPos.getX()+ Math.sqrt(125) * Math.cos(Math.PI/180*(90-angle+Math.toDegrees(Math.atan(2))));
            MapPos leftBottomMapPos = new MapPos(xtemp, ytemp);
            // Each corner is converted back to WGS84 before it is added, so the stored polygon
            // uses the same coordinates as the Media's lon and lat.
            MapPos leftBottomMapPos84 = mMapView.getOptions().getBaseProjection().toWgs84(leftBottomMapPos);
            //获取右下角的坐标点
            ytemp = centerMapPos.getY() + Math.sqrt(125) * Math.sin(Math.PI/180*(90-angle+90+Math.toDegrees(Math.atan(0.5))));
            xtemp = centerMapPos.getX()+ Math.sqrt(125) * Math.cos(Math.PI/180*(90-angle+90+Math.toDegrees(Math.atan(0.5))));
            MapPos rightBottomMapPos = new MapPos(xtemp, ytemp);
            MapPos rightBottomMapPos84 = mMapView.getOptions().getBaseProjection().toWgs84(rightBottomMapPos);
            //获取右上角的坐标点
            ytemp = centerMapPos.getY() + Math.sqrt(125) * Math.sin(Math.PI/180*(90-angle+180+Math.toDegrees(Math.atan(2))));
            xtemp = centerMapPos.getX()+ Math.sqrt(125) * Math.cos(Math.PI/180*(90-angle+180+Math.toDegrees(Math.atan(2))));
            MapPos rightTopMapPos = new MapPos(xtemp, ytemp);
            MapPos rightTopMapPos84 = mMapView.getOptions().getBaseProjection().toWgs84(rightTopMapPos);
            //获取左上角的坐标点
            ytemp = centerMapPos.getY() + Math.sqrt(125) * Math.sin(Math.PI/180*(90-angle+270+Math.toDegrees(Math.atan(0.5))));
            xtemp = centerMapPos.getX()+ Math.sqrt(125) * Math.cos(Math.PI/180*(90-angle+270+Math.toDegrees(Math.atan(0.5))));
            MapPos leftTopMapPos = new MapPos(xtemp, ytemp);
            MapPos leftTopMapPos84 = mMapView.getOptions().getBaseProjection().toWgs84(leftTopMapPos);

            // The corners are listed in counter-clockwise order in planar coordinates, and getWkt
            // closes the ring.
            list.add(leftBottomMapPos84);
            list.add(rightBottomMapPos84);
            list.add(rightTopMapPos84);
            list.add(leftTopMapPos84);
            mMedia.setShape(getWkt(list));
        }
        // The insert result is not checked; error text goes into mStrErr, and the media is still
        // added to mMediaList and counted as new.
        dataManager.insertMedia(mMedia, mStrErr);
        mMediaList.add(mMedia);

        mIsAddNew = true;
        isTaking = false;

    }

    /**
     * Called with the clip's preview after recording ends, and with a null bitmap it does nothing.
     * A video gets its end time and a type 2 Media that carries the location track as JSON, and
     * m_position is reset for the next clip.
     */
    @Override
    public void onAnimtionEnd(Bitmap bmp, boolean isVideo) {
        if (bmp != null) {
            if (isVideo) {
                // The end time is set before the track is turned into JSON, so the stored track
                // includes it.
                stopTimedMessage();
                // 录制结束，记录媒体文件
                mThumbView.setImageBitmap(bmp);
                mVideoIconView.setVisibility(View.VISIBLE);
                long currentTime = System.currentTimeMillis();

                mMedia = new Media();
                mMedia.setId(UUID.randomUUID().toString());
                mMedia.setGalleryOrDailyTaskId(mGalleryId);
                mMedia.setLocalPath(mGalleryDir + File.separator + videoName);
                mMedia.setTime(String.valueOf(currentTime));
                mMedia.setType(2);
                mMedia.setVideorecord(changeNotArrayDateToJson(videoLocation));
                // Same key pattern as photos, with type 2 and an mp4 extension.
                String key = String.format(Locale.getDefault(),
                        "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), mGalleryId,
                        mMedia.getTime(), mMedia.getType(), mMedia.getId(), "mp4");
                mMedia.setServerpath(key);
                mMedia.setTypeType(mFtypetype);
                dataManager.insertMedia(mMedia, mStrErr);
                mMediaList.add(mMedia);
                m_position = 0;
                mIsAddNew = true;

            } else {
                mVideoIconView.setVisibility(View.GONE);
            }
        }
    }

    // 记录录制结束时间
    private void stopTimedMessage(){
        // Stamps the end time on the current track; with no track it does nothing.
        if(videoLocation!=null ) {
            videoLocation.endtime = System.currentTimeMillis();
        }
    }

    /**
     * Asks the container to show the captured preview, then restores the idle record-button look;
     * a second record press, the end-of-recording callback and a mode switch all reach it.
     */
    public void stopRecord() {
        mContainer.showCapturedPreview(this);
        isRecording = false;
        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_self_record);
    }

    /**
     * Makes a closed WKT polygon by repeating the first coordinate at the end, because JTS
     * requires a closed ring; four corners give five coordinates, such as POLYGON ((a, b, c, d,
     * a)). An empty list returns null, and fewer than three points make JTS reject the ring.
     */
    private String getWkt(List<MapPos> list) {
        if (list.size() == 0) {
            return null;
        }
        Coordinate[] coordinates = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            coordinates[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        // 首尾节点相连
        coordinates[list.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing linearRing = geometryFactory.createLinearRing(coordinates);
        Polygon polygon = geometryFactory.createPolygon(linearRing, null);
        Log.i("shape", "-->" + polygon.toText());
        return polygon.toText();
    }

    /**
     * Location track of the clip being recorded, rebuilt whenever m_position is 0.
     */
    private VideoLocation videoLocation;

    /**
     * Stored in each track as its timeinterval.
     */
    private static final int TIMEINTERVAL = 1;//录制时间间隔，秒为单位

    /**
     * Appends one sample per call, with lon and lat from the overlay's E6 point, the current
     * heading and a 1-based position; 116397128 / 1000000 gives 116.397128. The overlay and its
     * point must be non-null.
     */
    public void setVideoLocation() {
        if (m_position == 0) {
            videoLocation = new VideoLocation();
            // The track's starttime is the time of its first sample.
            videoLocation.starttime = System.currentTimeMillis();
            videoLocation.timeinterval = TIMEINTERVAL;
            videoLocation.itemsList = new ArrayList<>();
        }
        // Item is an inner class, so it is created through the track instance.
        VideoLocation.Item videoItem = videoLocation.new Item();
        videoItem.x= (m_myLocationOverlay.getGeoPoint().getLongitudeE6() * 1.0) / 1000000;
        videoItem.y = (m_myLocationOverlay.getGeoPoint().getLatitudeE6() * 1.0) / 1000000;
        videoItem.angel = mAzimuthDeg;
        m_position++;
        videoItem.position = m_position;
        videoLocation.itemsList.add(videoItem);
    }




    /**
     * Builds the too-far-from-plot dialog; its views are looked up after show(), since the dialog
     * creates its content then, and each button calls the matching listener method, if a listener
     * was given, before dismissing.
     */
    public AlertDialog showDialog(boolean isItemClick, final PlotAreaMgr.onCheckListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();
        TextView content_tv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        content_tv.setText("您离地块太远了，请在现场拍摄！");
        reset_write_tv.setText("重新拍摄");
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
                dialog.dismiss();
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * A 100 ms grow-in from the view's centre combined with a fade from transparent; the set
     * shares one interpolator.
     */
    private void scaleAnimate(View v) {
        ScaleAnimation sa = new ScaleAnimation(0f, 1, 0f, 1, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(sa);
        set.addAnimation(aa);

        set.setDuration(100);
        v.startAnimation(set);

    }

    private void saveFile() {
    }

    /**
     * Quantizes rotation to a quarter turn: 0–45 and above 315 give 0, 46–135 give 90, and so on,
     * so 200 gives 180; ORIENTATION_UNKNOWN (-1) matches no range and yields 0.
     */
    private final void startOrientationChangeListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                int curOrientaion = 0;

                Log.i("---->", "--rotation--" + rotation);
                if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
                    curOrientaion = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    curOrientaion = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    curOrientaion = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    curOrientaion = 270;
                }
                orientation = curOrientaion;
            }
        };
        orientationEventListener.enable();

    }

    /**
     * Restarts the location, orientation and satellite updates that onPause stops.
     */
    @Override
    protected void onResume() {
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.startLocating();
            m_myLocationOverlay.register();
        }
        // 开启方向监听
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        super.onResume();
    }

    // 将没有数组的对象转化成json字符串
    private String changeNotArrayDateToJson(VideoLocation payLoad) {
        String result = "";
        if (videoLocation != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("starttime", payLoad.starttime);
                object.put("endtime", payLoad.endtime);
                object.put("timeinterval", payLoad.timeinterval);
                JSONArray array = new JSONArray();
                for (int i = 0; i < payLoad.itemsList.size(); i++) {
                    JSONObject posObject = new JSONObject();
                    posObject.put("position", payLoad.itemsList.get(i).position);
                    posObject.put("x", payLoad.itemsList.get(i).x);
                    posObject.put("y", payLoad.itemsList.get(i).y);
                    posObject.put("angel", payLoad.itemsList.get(i).angel);
                    array.put(posObject);
                }
                object.put("items", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("test", object.toString());
            result = object.toString();
        }
        return result;
    }

    /**
     * Stops the orientation, satellite and location updates while the screen is hidden; onResume
     * turns them back on.
     */
    @Override
    protected void onPause() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        // restart runs before unregister; onResume later calls startLocating and then register.
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.restart();
            m_myLocationOverlay.unregister();
        }
        super.onPause();
    }

    /**
     * Removes an existing file with the same name so the recorder starts on a fresh file; names
     * carry millisecond times, so a clash needs two clips started in the same millisecond.
     */
    private void deleteSameFile() {
        File file = new File(mGalleryDir + File.separator + videoName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs on every sensor event: refreshes the compass text and, when the map controller exists,
     * moves the marker to the latest location with the new heading.
     */
    private void updateView() {
        mAzimuthTv.setText(CompassUtil.toCompassDirection(mAzimuthDeg));
        if (mPicMapManager != null) {
            mCurLocation = m_myLocationOverlay.getLocation();
            if (mCurLocation != null) {
                mPicMapManager.showMarker(mCurLocation.getLongitude(),mCurLocation.getLatitude(),mAzimuthDeg);
            }
        }
    }

    /**
     * All three sensors use SENSOR_DELAY_NORMAL, and onDestroy unregisters them with one call.
     */
    private void registSensor() {
        if (accelerometerSensor != null) {
            sm.registerListener(this,
                    accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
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
}
