/*
 * Shows a camera preview, takes one photo, rotates it to match how the device was held, saves it
 * as a JPEG in the directory passed by the caller, and hands back its path, capture time, compass
 * azimuth and location. When missionType is 1 or the photo is a problem report, it also shows a
 * map, follows the location overlay, computes distance and bearing to the mission point, and
 * drives an on-screen compass from the accelerometer and magnetometer. Control runs from onCreate
 * (read extras, register receivers, build views, map and location), to the shutter click (sets
 * captureStatus, then startCapture), to onPictureTaken (save at once, or ask first). Shared fields
 * such as currentLocation, azimuth, mapAzimuth, isPreview and the two orientation values tie the
 * sensor, location and camera callbacks together. Deletion broadcasts set flags that close the
 * activity now if it is resumed, or at its next onResume.
 */
package com.garralin.cloudquery_cqhxjs.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.CrashHandler;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.camera.orientation.RotationHolder;
import com.garralin.cloudquery_cqhxjs.camera.view.CameraView.FlashMode;
import com.garralin.cloudquery_cqhxjs.camera.view.PicCameraContainer;
import com.garralin.cloudquery_cqhxjs.camera.view.RotateCircleView;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.wyjz.common.BhUtil;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TakePicActivity extends Activity implements Camera.PictureCallback,
        SensorEventListener, View.OnClickListener {

    /**
     * Read from the "picType" extra (default -1). Value 1 turns on the map, location tracking,
     * sensors and top bar. Value 2 hides them. Other values get the map path only when isProblem
     * is true.
     */
    private int missionType;
    /**
     * From the "request_code" extra, default -1; only the broadcast branch of returnResult sends
     * it back.
     */
    private int requestCode;
    //Map
    private ViewGroup mapLayout; //地图view
    private MapView mapView; //地图
    /**
     * Created in initMap; supplies the MapView and the location tracker. It is released and nulled
     * in onDestroy, so any code after that must check for null.
     */
    private MapLayerController mapHelper = null;
    /**
     * Taken from mapHelper in initLocation and may be null. When it is null, the shutter click
     * skips every location check and captures with STATUS_NORMAL.
     */
    private  LocationOverlay locationTracker = null; //位置跟踪
    /**
     * Only set in initViews for missionType 1 or problem photos; onResume and onPause skip the
     * satellite listener while it is null.
     */
    private GpsUtils gpsUtils;
    /**
     * Extra value 2 is remapped to 1 in onCreate. Value 4 loads an offline tile file and 5 names a
     * self-built offline map. The map touch handler switches to type 2 while a finger is down and
     * restores this value on release.
     */
    private int mapType; //底图类型
    private Projection projection = null;


    private SurveyApp app;
    private MissionDelReceiver missionReceiver; // 任务删除
    private TaskDelReceiver taskReceiver; //工程删除

    private Context context;
    private PicCameraContainer cameraContainer;
    private ImageView picImageView; // 预览图片
    private View topBg, leftBg, rightBg; //顶端遮罩
    private ViewGroup topLayout; //顶端容器
    private TextView descText; //照片描述
    private TextView azimuthText; //照片方向
    private ImageView flashIv; //闪光灯
    private View tbGpsInfo; // 图斑信息
    private LinearLayout tbInfo; //图斑容器，包括编号和距离
    private TextView bhText; //编号
    private TextView distText; //距离
    private View gpsInfo; // GPS 信息
    private ImageView satelliteIv; //卫星
    private TextView satelliteText; //卫星数
    private RelativeLayout orientationInfo; // 方位角信息
    private ImageView compassIv; //指南针
    private RotateCircleView rotateCircle; // 方向圆圈
    private Button takePicBtn; // 拍照

    /**
     * Filled by savePicture as saveDir + separator + filename and sent back as "pic_path"; empty
     * until a save runs.
     */
    private String picPath = ""; //拍照结果的路径
    /**
     * From the "index" extra; it becomes the last part of a task photo's filename and is returned
     * as "pic_index".
     */
    private int pictureIndex = -1;
    /**
     * Formatted with timeFormat when the shutter fires, and cleared again by resetCapture when the
     * user retakes.
     */
    private String pictureTime = "";
    /**
     * Only read from the intent when mapType is 4, and resolved against mapDirectory.
     */
    private String offlineMapPath = null;
    /**
     * Only read from the intent when mapType is 5.
     */
    private String selfOfflineMapPath = null;
    private byte[] shapeBytes = null;

    private SensorManager sensorManager; // 传感器
    private Sensor accelSensor; // 加速度传感器
    private Sensor magnetSensor; // 磁场传感器，用于测量手机当前朝向
    private Sensor orientationSensor; //  测量朝向
    /**
     * Latest accelerometer and magnetometer readings, replaced in onSensorChanged. Both start as
     * zero arrays until the first events arrive, and computeAzimuth always reads whatever is
     * stored.
     */
    private float[] accelValues = new float[3];
    private float[] magnetValues = new float[3];
    /**
     * Built once in onCreate, enabled in onResume and disabled in onPause; onPause calls disable
     * on it without a null check.
     */
    private OrientationEventListener orientationListener = null; // 设备朝向监听

    private boolean isProblem; // 是否问题上报照片
    private LocationManager locationManager;
    private Criteria criteria;
    private Location currentLocation; // 当前位置
    /**
     * Mission point from the corrected lat/lon extras; it is the reference for both computeBearing
     * and getDistanceToCenter.
     */
    private Location targetLocation; // 任务点位置
    /**
     * Decoded from the JPEG bytes in onPictureTaken and rotated by savePicture; it stays held
     * until onDestroy clears it.
     */
    private Bitmap previewBitmap;

    private String missionId; //任务ID

    private String taskCode; //监测工程
    /**
     * The deletion receivers set these flags, and the flags stay set. onResume checks them first
     * and finishes without registering anything. isResumed lets a receiver finish the activity
     * immediately.
     */
    private boolean missionDeleted; // 任务是否已删除
    private boolean taskDeleted = false; // 工程是否已删除
    private boolean isResumed = false;

    /**
     * Directory from the "savedir" extra; savePicture joins it with the generated filename.
     */
    private String saveDir; //保存目录


    /**
     * Cleared by startCapture and set again by resetCapture. onResume uses it to choose between
     * the live preview and the captured image, and updateLayoutRotation switches to
     * capturedOrientation while it is false.
     */
    private boolean isPreview = true; //是否是预览状态
    /**
     * Default to -1 when the corrected coordinate extras are absent.
     */
    private double missionLat, missionLon; //当前任务位置

    /**
     * clickTime and lastClickTime implement the 1-second shutter debounce in onClick.
     */
    private long clickTime;

    /**
     * The shutter click chooses one of these statuses. onPictureTaken reads it: NORMAL saves
     * straight away, and the other two ask the user to confirm first.
     */
    private final int STATUS_NORMAL = 0; // 正常拍照
    private final int STATUS_GPS_EXPIRED = 1; // GPS 数据过期
    private final int STATUS_OUT_OF_RANGE = 2; // 超出拍照范围
    private int captureStatus = STATUS_NORMAL;

    private long captureTime = 0; //当前拍照的时间

    /**
     * Device heading in degrees, in the range [0, 360), recomputed on every sensor event. It
     * freezes once onPictureTaken unregisters the sensors, and is returned as "pic_azimuth".
     */
    private double azimuth; // 方向角

    private boolean isMyCreate; // 是否我的任务
    private String serialNo; // 任务编号

    /**
     * Also returned as "pic_type", and it picks the description label in initViews.
     */
    private int subType; //1：远景拍照，2：近景拍照，3利用特征

    /**
     * Shared by every save attempt; savePicture empties it first, so it only ever holds the latest
     * error.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    /**
     * Bearing from the current position to the mission point in [0, 360). It is only recomputed
     * while a location is known, and updateCompass compares it with azimuth.
     */
    private double mapAzimuth; // 图斑方位角

    private long lastClickTime = 0;
    /**
     * Orientation returned by cameraContainer.takePicture. savePicture rotates the bitmap by it,
     * and the layout uses it while no preview is showing.
     */
    private int capturedOrientation = 0; // 拍照时的方向
    /**
     * Device rotation snapped to 0, 90, 180 or 270 by the orientation listener.
     */
    private int currentOrientation = 0; //当前的方位角，即手机的偏转角度

    private SimpleDateFormat timeFormat; //照片时间格式

    /**
     * Base folder on external storage; loadOfflineMap appends offlineMapPath to it to find the
     * tile file.
     */
    String mapDirectory = Environment.getExternalStorageDirectory().getPath()
            + "/tianditu/staticMap/";

    /**
     * Set only by loadOfflineMap. The touch handler toggles their visibility, and onDestroy
     * removes them from the map.
     */
    private CustomOfflineTdtTileLayer offlineTileLayer = null;
    private CustomOfflineTdtTileLayer offlineLabelLayer = null;
    private RasterTileLayer selfOfflineLayer = null;

    /**
     * Splits the circle into eight 45° sectors centred on the compass points. For example, 100°
     * falls in [67.5, 112.5) and gives 正东, and 350° gives 正北. Values below 0 or at 360 and above
     * match no branch and keep the default 正北; computeAzimuth only produces [0, 360).
     */
    private String compassDirection(double angle) { //根据方位角判断是哪个方向
        String symbol = "正北";
        if ((angle >= 0 && angle < 22.5) || (angle >= 337.5 && angle < 360)) {
            symbol = "正北";
        } else if (angle >= 22.5 && angle < 67.5) {
            symbol = "东北";
        } else if (angle >= 67.5 && angle < 112.5) {
            symbol = "正东";
        } else if (angle >= 112.5 && angle < 157.5) {
            symbol = "东南";
        } else if (angle >= 157.5 && angle < 202.5) {
            symbol = "正南";
        } else if (angle >= 202.5 && angle < 247.5) {
            symbol = "西南";
        } else if (angle >= 247.5 && angle < 292.5) {
            symbol = "正西";
        } else if (angle >= 292.5 && angle < 337.5) {
            symbol = "西北";
        }
        return symbol;
    }

    /**
     * Called once in onCreate and paired with unregisterReceivers in onDestroy, so the receivers
     * live for the whole activity, paused or not.
     */
    private void registerReceivers() {  // 注册广播接收器获取传回来的数据

        missionReceiver = new MissionDelReceiver();
        registerReceiver(missionReceiver, new IntentFilter(
                "source.mission.del"));

        taskReceiver = new TaskDelReceiver();
        registerReceiver(taskReceiver,
                new IntentFilter("source.task.del")); //删除工程


    }

    /**
     * The null checks make this a no-op when registration never happened, and nulling the fields
     * stops a second call from unregistering twice.
     */
    private void unregisterReceivers() { //注销广播接收器
        if (missionReceiver != null) {
            unregisterReceiver(missionReceiver);
            missionReceiver = null;
        }
        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
            taskReceiver = null;
        }
    }

    /**
     * Handles task-deletion broadcasts. If the activity is paused when the match arrives, the flag
     * waits and onResume does the finishing.
     */
    private class TaskDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskcode = intent.getStringExtra("taskcode"); //工程号
            // The flag is set only when the code matches, and only then does the activity finish
            // while resumed.
            if (taskCode != null && taskCode.equals(taskcode)) {
                taskDeleted = true;
            }
            if (taskDeleted && isResumed) {
                finish();
            }

        }



    }

    /**
     * Handles mission deletion, where the broadcast carries a list of ids. A missing list leaves
     * the flag untouched, but a flag set by an earlier match still finishes the activity while it
     * is resumed.
     */
    private class MissionDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("TakePicActivity", "onReceive: mission source del");
            List<String> missionIds = intent.getStringArrayListExtra("missionIds");
            if (missionIds != null) {
                // Same rule as for tasks: the flag needs a matching id, and so does finishing
                // while resumed.
                if (missionId != null && missionIds.contains(missionId)) {
                    missionDeleted = true;
                }
            }
            Log.i("TakePicActivity", "onReceive: mission source del handle");
            if (missionDeleted && isResumed) {
                finish();
            }
        }
    }

    /**
     * GONE hides the top bar and all three masks. VISIBLE shows only the bar and the top mask,
     * leaving the left and right masks to updateLayoutRotation. Any other value, such as
     * INVISIBLE, changes nothing.
     */
    private void setTopBarVisible(int visible) {
        if (visible == View.GONE) {
            topBg.setVisibility(View.GONE);
            leftBg.setVisibility(View.GONE);
            rightBg.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else if (visible == View.VISIBLE) {
            topLayout.setVisibility(View.VISIBLE);
            topBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds two data sources over the same file, one for imagery and one for labels. Both cover
     * zoom 1–18 with 256-pixel tiles, and each becomes its own layer on mapView. It needs initMap
     * to have run, because it uses mapHelper's projection and mapView. A missing file is skipped
     * silently; any exception is shown in a toast and written to the error log.
     */
    private void loadOfflineMap(String offlineMapPath) { //加载离线地图
        if(TextUtils.isEmpty(offlineMapPath)){
            return;
        }
        File offLineFile = new File(mapDirectory + offlineMapPath);
        if (offLineFile.exists()) {
            try {
                StringVector path = new StringVector();
                path.add(mapDirectory + offlineMapPath);
                CustomOfflineTdtTileDataSource offlineDataSource =
                        new CustomOfflineTdtTileDataSource(1, 18, path, mapHelper.getBaseProjection3());
                offlineDataSource.setTileSize(256);       //设置瓦片大小
                offlineDataSource.dataForImage();         //启动自定义解析

                offlineTileLayer = new CustomOfflineTdtTileLayer(offlineDataSource);

                // 加载离线标注
                CustomOfflineTdtTileDataSource offlineMarkerDataSource =
                        new CustomOfflineTdtTileDataSource(1, 18, path, mapHelper.getBaseProjection3());
                offlineMarkerDataSource.setTileSize(256);
                offlineMarkerDataSource.dataForLabel();

                offlineLabelLayer = new CustomOfflineTdtTileLayer(offlineMarkerDataSource);

                mapView.getLayers().add(offlineTileLayer);
                mapView.getLayers().add(offlineLabelLayer);

                Log.i(TakePicActivity.class.getSimpleName(), "加载离线地图成功");
            } catch (Exception e) {
                Toast.makeText(context, "加载离线地图失败: " + e.toString(), Toast.LENGTH_LONG).show();
                LogWriter.writeErrorLog(context, "拍照加载离线地图失败：" + e.getMessage());
            }
        }
    }



    /**
     * Returns true only when the JPEG exists on disk afterwards, and explains any failure in
     * errorInfo. Problem photos are named by timestamp alone. Task photos are named "JCTB_" +
     * serialNo + "_" + timestamp + "_" + missionId + "_" + pictureIndex. For example, serialNo
     * "A1", missionId "m7" and index 2 give JCTB_A1_<yyyyMMdd_HHmmss>_m7_2.jpg.
     */
    private boolean savePicture(StringBuffer errorInfo) {
        // 照片处理:根据手机朝向旋转照片并保存
        boolean result = false;
        errorInfo.setLength(0);
        try {
            captureTime = System.currentTimeMillis();
            Bitmap destBitmap = ImageUtil.rotateImageView(capturedOrientation, previewBitmap);

            // A null rotation result is only logged. The save still runs, and the file-existence
            // check below decides the outcome.
            if (destBitmap == null) {
                Log.e("TakePicActivity", "dest bitmap is null");

                LogWriter.writeErrorLog(context, "拍照旋转图片失败");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String filename;
            if (isProblem) {
                filename = sdf.format(new Date()) + ".jpg";
            } else {
                filename = "JCTB_" + serialNo + "_" + sdf.format(new Date()) + "_"
                        + missionId + "_" + pictureIndex + ".jpg";
            }

            // 保存结果
            ImageUtil.saveBitmapFile(destBitmap, saveDir, filename);
            picPath = saveDir + File.separator + filename;
            if (new File(picPath).exists()) {
                result = true;
            } else {
                errorInfo.append("jpg file not exist");
            }
        } catch (Exception e) {
            // Only an exception that has a cause is written to the crash file; the message always
            // goes into errorInfo.
            if(e.getCause() != null){
                CrashHandler.getInstance().saveCrashInfoToFile(e.getCause());
            }
            errorInfo.append(e.toString());
            Log.e("TakePicActivity", "save failed: " + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Branches on missionType, isProblem, subType and serialNo, so onCreate must read the extras
     * before calling this. For mapped photos it also creates gpsUtils and the sensors.
     */
    private void initViews() {
        cameraContainer = (PicCameraContainer) findViewById(R.id.activity_takepic_cameracontainer);
        picImageView = (ImageView) findViewById(R.id.activity_takepic_pic_iv);
        cameraContainer.setCameraPreview(true);
        topBg = findViewById(R.id.activity_takepic_top_bg);
        leftBg = findViewById(R.id.activity_takepic_left_bg);
        rightBg = findViewById(R.id.activity_takepic_right_bg);
        topLayout = (ViewGroup) findViewById(R.id.activity_takepic_top);
        descText = (TextView) findViewById(R.id.activity_takepic_tv_desc);

        azimuthText = (TextView) findViewById(R.id.activity_takepic_tv_azimuth);
        flashIv = (ImageView) findViewById(R.id.activity_takepic_iv_flash);
        tbGpsInfo = findViewById(R.id.activity_takepic_tbgpsinfo);
        tbInfo = (LinearLayout) findViewById(R.id.activity_takepic_tbinfo);
        bhText = (TextView) findViewById(R.id.takepic_tbinfo_tv_bh);
        distText = (TextView) findViewById(R.id.takepic_tbinfo_tv_dist);
        gpsInfo = findViewById(R.id.activity_takepic_gpsinfo);
        satelliteIv = (ImageView) findViewById(R.id.activity_takepic_iv_satellite);
        satelliteText = (TextView) findViewById(R.id.activity_takepic_tv_satellite);
        orientationInfo = (RelativeLayout) findViewById(R.id.activity_takepic_orientationinfo);
        compassIv = (ImageView) findViewById(R.id.activity_takepic_iv_compass);
        rotateCircle = (RotateCircleView) findViewById(R.id.activity_takepic_rotatecircle);
        mapLayout = (ViewGroup) findViewById(R.id.activity_takepic_map_layout);
        takePicBtn = (Button) findViewById(R.id.activity_takepic_btn_takePic);

        flashIv.setOnClickListener(this);
        takePicBtn.setOnClickListener(this);

        // 初始化相关组件
        if (missionType == 1 || isProblem) {
            setTopBarVisible(View.VISIBLE);
            gpsInfo.setVisibility(View.VISIBLE);
            if (isProblem) {
                descText.setVisibility(View.GONE);
                tbInfo.setVisibility((View.INVISIBLE));

            } else {
                descText.setVisibility(View.VISIBLE);
                tbInfo.setVisibility((View.VISIBLE));
                if (subType == 1) {
                    descText.setText("远景照");
                } else if (subType == 2) {
                    descText.setText("近景照");
                } else if (subType == 3) {
                    descText.setText("利用特征");
                }
                bhText.setText("编号：" + BhUtil.formatBh(serialNo, isMyCreate));
            }
            gpsUtils = GpsUtils.getInstance(this);
            // In onCreate this runs before initLocation, so currentLocation is still null here and
            // the distance text starts as unknown.
            initSensors(); //监听方向和距离
        } else if (missionType == 2) {
            setTopBarVisible(View.GONE);
            tbInfo.setVisibility((View.GONE));
            gpsInfo.setVisibility(View.GONE);
        }

    }

    /**
     * While a finger is down, the map switches to vector type 2 and the offline layers are hidden;
     * on release, the chosen base map and layers come back. Returning false on DOWN and on other
     * actions lets the map handle the gesture itself; UP is consumed.
     */
    private void initMap() {//初始化底图
        mapHelper = new MapLayerController(this);
        mapHelper.setMapType(mapType); //设置底图类型
        mapView = mapHelper.getMapView(); //获取地图View

        mapView.setOnTouchListener(new View.OnTouchListener() { //设置底图触碰事件


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mapHelper.setMapType(2); // 矢量地图

                        if (mapType == 4) {
                            if (offlineTileLayer != null) {
                                offlineTileLayer.setVisible(false);
                            }
                            if (offlineLabelLayer != null) {
                                offlineLabelLayer.setVisible(false);
                            }
                        } else if (mapType == 5) {
                            if (selfOfflineLayer != null) {
                                selfOfflineLayer.setVisible(false);
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        mapHelper.setMapType(mapType); // 回到原来的底图

                        if (mapType == 4) { // 显示离线地图
                            if (offlineTileLayer != null) {
                                offlineTileLayer.setVisible(true);
                            }
                            if (offlineLabelLayer != null) {
                                offlineLabelLayer.setVisible(true);
                            }
                        } else if (mapType == 5) {
                            if (selfOfflineLayer != null) {
                                selfOfflineLayer.setVisible(true);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // The MapView from mapHelper may already sit in another parent. Android refuses addView
        // for a view that has a parent, so it is detached first.
        if (mapView.getParent() != null) {
            ((ViewGroup) mapView.getParent()).removeView(mapView);
        }
        mapLayout.addView(mapView);
    }

    /**
     * Only looks up the sensors; a sensor the device lacks stays null and registerSensorListeners
     * skips it. Registration happens later, in onResume and resetCapture.
     */
    private void initSensors() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 初始化加速度传感器
        magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); // 初始化磁场传感器，用于测量手机当前朝向
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); //初始化方向传感器

        if (missionType == 1) {
            if (currentLocation != null) {
                mapAzimuth = computeBearing();
            }
            updateDistanceText();
        }
    }

    /**
     * The provider name from getBestProvider only labels targetLocation. Without a tracker the
     * user gets a toast and currentLocation stays null, which disables the distance, bearing and
     * compass text.
     */
    private void initLocation() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置定位精准度
        criteria.setAltitudeRequired(false);// 不要求海拔
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置电池耗电要求
        String provider = locationManager.getBestProvider(criteria, true);

        targetLocation = new Location(provider);
        targetLocation.setLongitude(missionLon);
        targetLocation.setLatitude(missionLat);
        locationTracker = mapHelper.getLocationTracker();
        if(locationTracker == null){
            Toast.makeText(app, "请先定位再拍照", Toast.LENGTH_SHORT).show();
        }else{
            locationTracker.isGpsActive();
            if (locationTracker.getGeoPoint() != null) {
                mapView.setFocusPos(mapHelper.getCurrentPosition(), 0.5f); // 设置视图中心点
            }

            locationTracker
                    .setListener(new LocationOverlay.OverlayLocationListener() {

                        // Every refresh re-reads the tracker's location and updates the bearing
                        // and distance, which keep the compass circle and distance text current.
                        @Override
                        public void onLocationRefreshed(Location location) {
                            currentLocation = locationTracker.getLocation();
                            if (missionType == 1) {
                                if (currentLocation != null) {
                                    mapAzimuth = computeBearing();
                                }
                                updateDistanceText(); //更新距离
                            }
                        }
                    });
            currentLocation = locationTracker.getLocation();
        }

    }

    /**
     * Snaps the raw angle to a quarter turn: -1 (unknown) and 0–45 give 0, 46–135 give 90, 136–225
     * give 180, 226–315 give 270, and 316–359 match nothing and give 0. For example, 300 becomes
     * 270. The compass and layout are only redrawn when the snapped value changes.
     */
    private final void initOrientationListener() {
        // 监听方向
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                int rotateUnit = 0;
                if (orientation < 0 || orientation > 45) {
                    if (orientation > 45 && orientation <= 135) {
                        rotateUnit = 90;
                    } else if (orientation > 135 && orientation <= 225) {
                        rotateUnit = 180;
                    } else if (orientation > 225 && orientation <= 315){
                        rotateUnit = 270;
                    }
                }

                // 屏幕方向改变
                if (rotateUnit != currentOrientation) {
                    currentOrientation = rotateUnit;
                    updateCompass(); //设置指南针方向
                    updateLayoutRotation(); //设置顶部一些元素的方向（如右边的编号和距离等信息）
                }
            }

        };
        orientationListener.enable(); //打开监听

    }


    /**
     * Returns from the captured image to a live preview, and clears the capture status and time.
     * It re-registers the sensors that onPictureTaken unregistered; for types without sensors the
     * fields are null and nothing registers.
     */
    private void resetCapture() {
        captureStatus = STATUS_NORMAL;
        isPreview = true;
        picImageView.setVisibility(View.GONE);
        cameraContainer.setCameraPreview(true);
        cameraContainer.startPreview2();
        takePicBtn.setVisibility(View.VISIBLE);
        flashIv.setVisibility(View.VISIBLE);

        if (missionType == 1 || isProblem) {
            gpsInfo.setVisibility(View.VISIBLE);
        }

        registerSensorListeners();

        pictureTime = "";


    }

    /**
     * The camera container calls onPictureTaken on this activity once the JPEG is ready. The
     * orientation it returns now is kept for rotating and laying out that picture.
     */
    private void startCapture() { //开始拍照，转入拍照预览
        captureTime = System.currentTimeMillis();
        isPreview = false;
        capturedOrientation = cameraContainer.takePicture(this);
        pictureTime = timeFormat.format(new Date()); //拍照时间
    }

    /**
     * On API 21 and below, the result goes out as a broadcast that carries the result and request
     * codes. Newer versions use setResult instead. With no location, both put 0 for lon and lat.
     */
    private void returnResult() { //把照片信息返回给原activity
        // 返回结果
        boolean isSupportMultiTask=Build.VERSION.SDK_INT<=21;
        if(isSupportMultiTask)
        {
            Intent intent = new Intent();
            intent.setAction("com.leader.activity_for_result");

            intent.putExtra("pic_path", picPath);
            intent.putExtra("media_type", missionType);
            intent.putExtra("pic_type", subType); // 照片：远景照(1)，近景照(2)，利用特征(3)
            intent.putExtra("pic_index", pictureIndex);
            intent.putExtra("pic_time", pictureTime);
            intent.putExtra("pic_azimuth", azimuth);
            if (currentLocation != null) {
                intent.putExtra("pic_lon", currentLocation.getLongitude());
                intent.putExtra("pic_lat", currentLocation.getLatitude());
            } else {
                intent.putExtra("pic_lon", 0);
                intent.putExtra("pic_lat", 0);
            }
            intent.putExtra("result_code",RESULT_OK);
            intent.putExtra("request_code",requestCode);
            sendBroadcast(intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("pic_path", picPath);
            intent.putExtra("media_type", missionType);
            intent.putExtra("pic_type", subType); // 照片：远景照(1)，近景照(2)，利用特征(3)
            intent.putExtra("pic_index", pictureIndex);
            intent.putExtra("pic_time", pictureTime);
            intent.putExtra("pic_azimuth", azimuth);
            if (currentLocation != null) {
                intent.putExtra("pic_lon", currentLocation.getLongitude());
                intent.putExtra("pic_lat", currentLocation.getLatitude());
            } else {
                intent.putExtra("pic_lon", 0);
                intent.putExtra("pic_lat", 0);
            }
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Uses the same listener for all three sensors. onSensorChanged tells them apart by type, and
     * onPictureTaken or onPause remove them all in one call.
     */
    private void registerSensorListeners() {
        if (accelSensor != null) {
            sensorManager.registerListener(this, accelSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (magnetSensor != null) {
            sensorManager.registerListener(this, magnetSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientationSensor != null) {
            sensorManager.registerListener(this, orientationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The flash button cycles ON → OFF → AUTO → TORCH → ON, changing the icon to match.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_takepic_iv_flash:


                if (cameraContainer.getFlashMode() == FlashMode.ON) {
                    cameraContainer.setFlashMode(FlashMode.OFF);
                    flashIv.setImageResource(R.drawable.btn_flash_off);
                } else if (cameraContainer.getFlashMode() == FlashMode.OFF) {
                    cameraContainer.setFlashMode(FlashMode.AUTO);
                    flashIv.setImageResource(R.drawable.btn_flash_auto);
                } else if (cameraContainer.getFlashMode() == FlashMode.AUTO) {
                    cameraContainer.setFlashMode(FlashMode.TORCH);
                    flashIv.setImageResource(R.drawable.btn_flash_torch);

                } else if(cameraContainer.getFlashMode() == FlashMode.TORCH){
                    cameraContainer.setFlashMode(FlashMode.ON);
                    flashIv.setImageResource(R.drawable.btn_flash_on);
                }
                break;
            // A tap within 1000 ms of the previous tap is ignored and still moves lastClickTime
            // forward. So taps at 0, 600 and 1200 ms give one capture, because the third tap is
            // only 600 ms after the second.
            case R.id.activity_takepic_btn_takePic:
                // 防止快速连续点击
                clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime < 1000) { //防止重复点击
                    lastClickTime = clickTime;
                    return;
                }
                lastClickTime = clickTime;

                // A latitude or longitude of exactly 0 counts as no fix and blocks the capture. A
                // stale fix (more than 60 s old) takes priority over the 500 m range check, and
                // the range check applies only to task photos. Either warning still captures; it
                // only adds a confirmation step.
                captureStatus = STATUS_NORMAL;
                if (missionType == 1 || isProblem) {

                    if (locationTracker != null) {
                        currentLocation = locationTracker.getLocation();
                        if(currentLocation == null ||
                                currentLocation.getLatitude() == 0.0 ||
                                currentLocation.getLongitude() == 0.0){
                            ToastUtil.showMsg(this, "暂未定位到您的位置，请稍后重试！");
                            return;
                        }else{
                            if (currentLocation != null
                                    && (System.currentTimeMillis() - locationTracker
                                    .getLastGarralinTime()) > 60 * 1000) { //当前位置更新时间大于1分钟
                                captureStatus = STATUS_GPS_EXPIRED;
                            } else if (missionType == 1
                                    && getDistanceToCenter() > 500) { //距离大于500米，显示距离大于500米的提示
                                captureStatus = STATUS_OUT_OF_RANGE;
                            }
                            startCapture();
                        }
                    } else {
                        startCapture();
                    }
                }else{

                    startCapture();
                }
                break;
            case R.id.activity_takepic_iv_cancel: {
                // 取消拍照,继续预览
                resetCapture();
                break;
            }
            case R.id.activity_takepic_iv_ok: {
                // 保存照片
                savePicture(errorBuffer);
                break;
            }
        }
    }


    /**
     * requestWindowFeature must come before setContentView. The extras are read before
     * registerReceivers and initViews, because those depend on them. initMap must precede
     * loadOfflineMap and initLocation, which both use mapHelper and mapView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        Log.i("TakePicActivity", "onCreate: ");
        // 全屏 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_take_pic);

        context = this;
        app = (SurveyApp) getApplication();

        // 取出相关参数
        requestCode = getIntent().getIntExtra("request_code",-1);
        isProblem = getIntent().getBooleanExtra("isProblem", false);
        missionType = getIntent().getIntExtra("picType", -1);
        subType = getIntent().getIntExtra("subType", -1);
        pictureIndex = getIntent().getIntExtra("index", -1);
        mapType = getIntent().getIntExtra("mapType", -1);
        saveDir = getIntent().getStringExtra("savedir"); // 保存目录
        isMyCreate = getIntent().getBooleanExtra("isMyCreate", false);

        serialNo = getIntent().getStringExtra("bh");
        missionId = getIntent().getStringExtra("missionId");
        taskCode = getIntent().getStringExtra("taskcode");
        // Absent coordinates default to -1, and that point is still used as the distance and
        // bearing target.
        missionLat = getIntent().getDoubleExtra("corrected_mission_lat", -1);
        missionLon = getIntent().getDoubleExtra("corrected_mission_lon", -1);

        if (mapType == 2) { //底图类型2按1处理
            mapType = 1;
        }
        if (mapType == 4) {//离线地图
            offlineMapPath = getIntent().getStringExtra("offline_map_path");
        }
        if (mapType == 5) {//自建离线地图
            selfOfflineMapPath = getIntent().getStringExtra("self_offline_map_path");
        }
        shapeBytes = getIntent().getByteArrayExtra("shape");

        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // 注册广播接收器
        registerReceivers();
        // 初始化界面
        initViews();

        if (missionType == 1 || isProblem) {
            mapLayout.setVisibility(View.VISIBLE);
            initMap(); // 初始化地图

            // loadOfflineMap repeats the empty-path check, so this guard only saves the call.
            if (mapType == 4//离线地图
                    && !TextUtils.isEmpty(offlineMapPath)) {
                loadOfflineMap(offlineMapPath);
            }
            initLocation();
        } else {
            mapLayout.setVisibility(View.GONE);
        }

        // 初始化方向监听器
        initOrientationListener();

    }

    /**
     * Detaches the map view and removes the offline layers before releasing the tracker through
     * mapHelper. It unregisters the receivers last, so deletion broadcasts are heard until
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mapLayout != null && mapView != null){
            mapLayout.removeView(mapView); //移除地图图层
        }

        if (mapType == 4) {
            if (mapView != null) { //移除离线图层
                if (offlineTileLayer != null) {
                    mapView.getLayers().remove(offlineTileLayer);
                }
                if (offlineLabelLayer != null) {
                    mapView.getLayers().remove(offlineLabelLayer);
                }
            }
        }
        offlineTileLayer = null;
        offlineLabelLayer = null;
        orientationListener = null;


        previewBitmap = null;

        locationTracker = null;
        if(mapHelper != null){
            mapHelper.releaseLocationTracker();
            mapHelper = null;
        }
        unregisterReceivers(); //销毁监听
        ActivityCollector.removeActivity(this);
    }

    /**
     * The sensorManager exists only for task and problem photos, hence the same condition guards
     * the unregister. The tracker is restarted and then unregistered, and onResume starts and
     * registers it again.
     */
    @Override
    protected void onPause() {
        isResumed = false;
        if (missionType == 1 || isProblem) {
            sensorManager.unregisterListener(this);
        }
        orientationListener.disable();
        if (locationTracker != null) {
            locationTracker.restart();
            locationTracker.unregister();
        }
        if (gpsUtils != null) {
            gpsUtils.removeSatelliteListener();
        }
        super.onPause();

    }

    /**
     * Decodes the JPEG, swaps the preview for the still image, and stops the sensors so that
     * azimuth keeps its value from just before capture. A NORMAL status saves and finishes at
     * once, even if the save fails, and then no result is set. Other statuses show a
     * non-cancelable dialog: confirming saves and finishes, declining returns to the preview. The
     * finally block stops the preview on every path.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {//拍照完成回调
        try {
            previewBitmap = ImageUtil.decodeByteArray(data);
            if (previewBitmap == null) {
                Log.e("TakePicActivity", "preview decode failed");

                LogWriter.writeErrorLog(context, "拍照preview decode failed");
            }

            picImageView.setImageBitmap(previewBitmap);
            takePicBtn.setVisibility(View.GONE);
            flashIv.setVisibility(View.GONE);
            if (missionType == 1) {
                gpsInfo.setVisibility(View.INVISIBLE);
            }

            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }

            if (captureStatus == STATUS_NORMAL) {
                boolean isSuccess = savePicture(errorBuffer);
                if (isSuccess) {
                    returnResult();
                } else {
                    ToastUtil.showMsg(TakePicActivity.this, "抱歉，图片保存失败，请重新拍照:" +errorBuffer);
                    LogWriter.writeErrorLog(context,
                            "拍照中图片保存失败：" + errorBuffer);
                }
                finish();
            } else if (captureStatus == STATUS_GPS_EXPIRED
                    || captureStatus == STATUS_OUT_OF_RANGE) { // 位置信息过期或超范围
                String hintMsg = "";
                if (captureStatus == STATUS_OUT_OF_RANGE) {
                    hintMsg = "与图斑中心点距离大于500米，确定拍照？";
                } else {
                    hintMsg = "未刷新到当前位置，确定拍照？";
                }
                MessageDialog2 dialog = new MessageDialog2(context, hintMsg, "系统提示", 2);
                dialog.setListener(new MessageDialog2.OnMessageListener() {

                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        dialog.dismiss();
                        boolean isSuccess = savePicture(errorBuffer);
                        if (isSuccess) {
                            returnResult();
                        } else {
                            ToastUtil.showMsg(TakePicActivity.this, "抱歉，图片保存失败，请重新拍照:" +errorBuffer);
                            LogWriter.writeErrorLog(context,
                                    "拍照中图片保存失败：" + errorBuffer);
                        }
                        finish();
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                        resetCapture();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                dialog.setSize(0.9, 0.3);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cameraContainer.setCameraPreview(false);
            cameraContainer.stopPreview2();
        }
    }

    /**
     * The deletion flags are checked first, so a deleted mission or task finishes the activity
     * before any listener or tracker is registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        if (missionDeleted || taskDeleted) {
            finish();
            return;
        }
        if (missionType == 1 || isProblem) {
            registerSensorListeners(); //注册传感器事件
        }
        if (orientationListener != null) {
            orientationListener.enable(); // 打开监听
        }

        if (locationTracker != null) {
            locationTracker.startLocating(); // 开始定位
            locationTracker.register(); // 注册地图
        }

        // Restores whichever view matched the state at pause: the live preview, or the captured
        // image awaiting confirmation.
        if (isPreview) {
            picImageView.setVisibility(View.GONE);
            cameraContainer.setCameraPreview(true); //展示浏览界面
        } else {
            picImageView.setVisibility(View.VISIBLE);
            cameraContainer.setCameraPreview(false);
        }
        if (gpsUtils != null) {
            gpsUtils.addSatelliteListener(); //获取卫星信息
        }
    }

    /**
     * Stores copies of the accelerometer and magnetometer values, then recomputes azimuth and
     * redraws the compass after every event of any sensor type.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Log.i("TakePicActivity", "onSensorChanged: ");
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { // 加速度传感器
            accelValues = sensorEvent.values.clone();
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) { // 磁场传感器
            magnetValues = sensorEvent.values.clone();
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) { // 方向传感器

            double direction = sensorEvent.values[0];
            if (direction > 180) {
                direction -= 360;
            }
            int lastac = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            if (lastac >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                //大屏幕设备

            }

        }
        azimuth = computeAzimuth(); // 根据加速度传感器和磁场传感器计算方位角

        updateCompass(); // 更新指南针信息
    }

    /**
     * Builds the rotation matrix from gravity and the magnetic field, then remaps X/Z for a phone
     * held upright with the camera facing forward. getOrientation gives the heading in radians
     * from -π to π, which is shifted into [0, 360). For example, -90° becomes (−90 + 360) % 360 =
     * 270.
     */
    private double computeAzimuth() {
        // 根据加速度传感器和磁场传感器的数据计算方位角，取值范围0~360
        float[] R = new float[9]; //旋转矩阵
        float[] values = new float[9];
        float[] orientationValues = new float[3];

        SensorManager.getRotationMatrix(R, null, accelValues, magnetValues);
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, values); // 坐标系方向变化
        SensorManager.getOrientation(values, orientationValues); // 切面方向角，反映水平和前后摆动(Pitch)；垂直和左右摆动（Roll）；水平的移动（方位角）

        double azimuth = (Math.toDegrees(orientationValues[0]) + 360) % 360;

        return azimuth;
    }

    /**
     * bearingTo returns -180 to 180 degrees east of north, and negatives are moved into range: -45
     * becomes 315. Returns -1 when there is no location, although every caller checks the location
     * first.
     */
    private double computeBearing() {
        double angle = -1;
        if (currentLocation != null) {
            angle = currentLocation.bearingTo(targetLocation);
            if (angle < 0)
                angle = (angle + 360) % 360;
        }

        return angle;
    }

    /**
     * Distance in metres from the current position to the mission point, or -1 without a location.
     * Because of the -1, the shutter's 500 m check never triggers when no fix exists.
     */
    private float getDistanceToCenter() {
        float distance = -1;

        if (currentLocation != null) {
            distance = currentLocation.distanceTo(targetLocation);
        }
        return distance;
    }

    /**
     * The compass image turns opposite to the heading so its north stays fixed. The circle marker
     * gets the mission bearing minus the heading: mission at 90° while facing 30° gives 60.
     * Without a location, only the text changes, to 未知.
     */
    private void updateCompass() { //设置手机的角度信息
        compassIv.setRotation((float) -azimuth);
        if (currentLocation != null) {
            DecimalFormat df = new DecimalFormat("#0.00");
            azimuthText.setText(compassDirection(azimuth) + "  "
                    + df.format(azimuth) + "\u00B0"); //正北 + 3.4度

            // 根据图斑角度
            RotationHolder.setAngle((float) (mapAzimuth - azimuth)); //设置带圈的角度
            rotateCircle.invalidate();
            String debugString = "手机当前朝向：" + azimuth + "°\n";
            debugString += "图斑方位角：" + mapAzimuth + "°\n";
            debugString += "指南针旋转角度：" + (float) -azimuth + "\n";
            debugString += "图斑点旋转角度：" + (float) (mapAzimuth - azimuth);

            double tempAngle = Math.abs(azimuth - mapAzimuth);
            if (tempAngle > 180) {
                tempAngle = 360 - tempAngle;
            }

            if (tempAngle <= 90) {

                takePicBtn.setClickable(true);
            } else {
                takePicBtn.setClickable(true);
            }


        } else {
            azimuthText.setText("未知");
        }

    }

    /**
     * Runs only for task and problem photos. On a device whose natural orientation is portrait,
     * 270 is added, so the snapped values 0, 90, 180 and 270 become 270, 0, 90 and 180. No branch
     * handles 180, so the layout then keeps its previous transform. While a capture is shown, it
     * uses the captured orientation and hides the orientation and GPS blocks.
     */
    private void updateLayoutRotation() { //设置顶部一些元素的方向（如左边遮罩和右边的编号和距离等信息）
        if (missionType == 1 || isProblem) {
            setTopBarVisible(View.VISIBLE);
            gpsInfo.setVisibility(View.VISIBLE);

            if (isProblem) {
                tbInfo.setVisibility(View.INVISIBLE);

            } else {
                tbInfo.setVisibility((View.VISIBLE));
            }
            int rotation = currentOrientation;
            if (!isPreview) { //非预览时,方向为拍照时方向
                rotation = capturedOrientation;
                orientationInfo.setVisibility(View.GONE);
                gpsInfo.setVisibility(View.GONE);
            }

            Log.i("TakePicActivity", "orientation=" + rotation);
            int pd = PhoneUtil.getDefaultOrientation(this);
            if (pd == Configuration.ORIENTATION_PORTRAIT) {
                rotation = (270 + rotation) % 360;
            }

            if (rotation == 0) { //处于正常竖的方向
                topBg.setVisibility(View.VISIBLE);
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.GONE);
                topLayout.setRotation(0);
                topLayout.setTranslationX(0);
                topLayout.setTranslationY(0);
                tbGpsInfo.setRotation(0);
                tbGpsInfo.setTranslationX(0);
                tbGpsInfo.setTranslationY(0);
                orientationInfo.setRotation(0);

            } else if (rotation == 90) { //竖直向右翻转
                topBg.setVisibility(View.GONE);
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.GONE);
                topLayout.setRotation(270);
                // Rotated 270°, the bar moves to the left edge: left by half the screen width
                // minus half of 40 dp, and down by half the screen height.
                topLayout.setTranslationX(-(DensityUtil.getScreenPixel(this).x / 2 - DensityUtil
                        .dip2px(this, 40) / 2));
                topLayout.setTranslationY(DensityUtil.getScreenPixel(this).y / 2);

                tbGpsInfo.setRotation(270);
                tbGpsInfo.setTranslationX(0);
                // Once rotated, a wide number/distance block could reach above its container. When
                // half its width exceeds the distance from its vertical centre to the top, it is
                // shifted down by that excess plus 19 dp. For example, width 200, height 40 and
                // top 10 give 100 > 30, so the shift is 19 dp + 70.
                if ((tbInfo.getWidth() / 2) > (tbInfo.getHeight() / 2 + tbInfo
                        .getTop())) {
                    tbGpsInfo.setTranslationY(DensityUtil.dip2px(this, 19)
                            + tbInfo.getWidth()
                            / 2
                            - (tbInfo.getHeight() / 2 + tbInfo.getTop()));
                } else {
                    tbGpsInfo.setTranslationY(0);
                }
                // 方向角
                orientationInfo.setRotation(270);

            } else if (rotation == 270) {
                topBg.setVisibility(View.GONE);
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.VISIBLE);

                topLayout.setRotation(90);
                topLayout.setTranslationX(DensityUtil.getScreenPixel(this).x / 2
                        - DensityUtil.dip2px(this, 40) / 2);
                topLayout.setTranslationY(DensityUtil.getScreenPixel(this).y / 2);

                tbGpsInfo.setRotation(90);
                // Mirrors the block to the opposite side: with a screen width of 1080, left 20 and
                // right 220, the shift is 840, which moves its centre from 120 to 960.
                tbGpsInfo.setTranslationX(DensityUtil.getScreenPixel(this).x
                        - (tbGpsInfo.getLeft() + tbGpsInfo.getRight()));
                if ((tbInfo.getWidth() / 2) > (tbInfo.getHeight() / 2 + tbInfo
                        .getTop())) {
                    tbGpsInfo.setTranslationY(DensityUtil.dip2px(this, 19)
                            + tbInfo.getWidth()
                            / 2
                            - (tbInfo.getHeight() / 2 + tbInfo.getTop()));
                } else {
                    tbGpsInfo.setTranslationY(0);
                }

                // 方向角
                orientationInfo.setRotation(90);
            }
        } else if (missionType == 2) {
            setTopBarVisible(View.GONE);
            tbInfo.setVisibility((View.GONE));
            orientationInfo.setVisibility(View.GONE);
            gpsInfo.setVisibility(View.GONE);

        }
    }

    /**
     * The text stays at "未知" without a location. Beyond 500 m it shows "异常" and colours in red the
     * part after the full-width colon, from index 5 to 7. Otherwise it shows metres with one
     * decimal, so 123.44 m reads as 123.4m.
     */
    private void updateDistanceText() { //更新距离信息
        SpannableString distSpan = new SpannableString("距离中心：未知");
        int mStartIndex1 = "距离中心：异常".indexOf("：") + 1;
        if (currentLocation != null) {
            if (getDistanceToCenter() > 500) { // 距离中心的距离超过500米
                distSpan = new SpannableString("距离中心：异常");
                distSpan.setSpan(
                        new ForegroundColorSpan(
                                getResources().getColor(R.color.red)),
                        mStartIndex1, "距离中心：异常".length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                String distanceString = String.format(Locale.getDefault(),
                        "距离中心：%.1fm", getDistanceToCenter());
                distSpan = new SpannableString(distanceString);
            }
        }

        distText.setText(distSpan);

    }


}
