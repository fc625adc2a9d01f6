/*
 * Full-screen capture screen that takes a still photo or a short video, chosen by the launch
 * intent's "mediaType" extra (3 means video). Intent extras give the target directories, the
 * naming pieces and the index. Photos are saved into picDir and shown in a preview frame with
 * delete, save and cancel choices. Videos are recorded into tempDir. Each time the CameraContainer
 * reports a record start, a location item (longitude, latitude, heading) is added to a track,
 * while heading is kept current by the sensor listener. When the container's end animation reports
 * success, the track is turned into JSON and returned as the activity result along with the video
 * path, time and coordinates.
 */
package com.garralin.cloudquery_cqhxjs.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.camera.orientation.BearingHolder;
import com.garralin.cloudquery_cqhxjs.camera.view.CameraContainer;
import com.garralin.cloudquery_cqhxjs.camera.view.CameraView;
import com.garralin.cloudquery_cqhxjs.camera.view.FilterImageView;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity implements SensorEventListener,
		View.OnClickListener, CameraContainer.TakePictureListener {

	/**
	 * Track for the current recording: created by recordLocationItem when segmentCount is 0,
	 * filled by later calls, and closed by stopRecordingSensors, which stamps endtime.
	 */
	private VideoLocation videoLocation;
	/**
	 * Number of items added to the current track; it also gives each item its 1-based position.
	 */
	private int segmentCount;
	/**
	 * Device rotation snapped to 0, 90, 180 or 270 by the orientation listener and passed to
	 * startRecording.
	 */
	private int rotation;
	/**
	 * Read only when building the result; when it is null, -1 is sent for both coordinates.
	 */
	private Location location;
	/**
	 * Time of the current record-button tap, compared against lastClickTime to ignore quick
	 * repeats.
	 */
	private long clickTime;

	private SurveyApp surveyApp;
	private LocationOverlay locationOverlay;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private Sensor orientationSensor;
	/**
	 * Receives the bearing taken from the orientation sensor in onSensorChanged.
	 */
	private BearingHolder compassFilter = new BearingHolder();
	private String videoDir;
	private String picDir;
	private String tempDir;
	private int requestCode;
	private int type;
	private int subType;
	private String missionId;
	private String code;
	private OrientationEventListener orientationListener = null; // 定义方向监听器变量

	private String tag;
	private double heading;

	private long lastClickTime = 0;
	private String videoId, photoId;
	/* UI */
	private CameraContainer cameraContainer;
	// Top View
	private View headerBar;

	// Bottom View
	private View bottomBar;
	private String placeType;
	private FilterImageView thumbnailView;
	private ImageButton cameraShutterButton;
	private ImageButton recordButton;
	private ImageButton switchModeButton;
	private ImageView flashButton;
	private ImageView switchCameraButton;
	private ImageView otherSettingButton;
	private ImageView videoIcon;
	/**
	 * Latest raw accelerometer and magnetometer readings; onSensorChanged replaces them with
	 * copies, and computeAzimuth combines them.
	 */
	private float[] accelValues = new float[3];
	private float[] magValues = new float[3];

	/* ---------- DATA ---------- */
	// 照片拍摄时间
	private String photoTime = "";

	/**
	 * Formats photoTime as "yyyy-MM-dd HH:mm:ss" in the default locale.
	 */
	private SimpleDateFormat timeFormat;

	// 预览控件
	private RelativeLayout previewFrame;
	private ImageView previewImage;
	private LinearLayout previewBottomBar;
	private TextView delText;
	private TextView saveText;
	private TextView cancelText;
	// 预览图的名称 不带路径
	private String photoFileName;
	private String videoFileName;
	private boolean videoMode = false;
	private boolean recording = false;
	/**
	 * Sent back as the "hasOperate" extra on cancel, and on the back key when true.
	 */
	private boolean hasOperate = false;
	/**
	 * Taken from the "index" extra (default -1); used in file names and returned as "pic_index".
	 */
	private int index = -1;

	/**
	 * Puts starttime, endtime, timeinterval and an "items" array of position, x (longitude), y
	 * (latitude) and angel (heading) into one JSON object. Two items give
	 * "items":[{"position":1,...},{"position":2,...}]. The track and its itemsList must already
	 * exist, which recordLocationItem ensures. On a JSONException, the fields put so far are still
	 * returned.
	 */
	private String buildVideoInfo(VideoLocation videoLocation) {
		JSONObject ob = new JSONObject();
		try {
			ob.put("starttime", videoLocation.starttime);
			ob.put("endtime", videoLocation.endtime);
			ob.put("timeinterval", videoLocation.timeinterval);

			JSONArray itemsArray = new JSONArray();
			for (int i = 0; i < videoLocation.itemsList.size(); i++) {
				JSONObject obItem = new JSONObject();

				obItem.put("position", videoLocation.itemsList.get(i).position);
				obItem.put("x", videoLocation.itemsList.get(i).x);
				obItem.put("y", videoLocation.itemsList.get(i).y);
				obItem.put("angel", videoLocation.itemsList.get(i).angel);

				itemsArray.put(obItem);
			}
			ob.put("items", itemsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("test", ob.toString());
		return ob.toString();
	}

	/**
	 * Snaps the raw angle to the nearest quarter turn. For example, 46 to 135 gives 90, and both
	 * 20 and 320 give 0. OrientationEventListener reports -1 when the device lies flat; -1 matches
	 * no branch, so r stays 0.
	 */
	private final void startOrientationListener() {
		orientationListener = new OrientationEventListener(
				CameraActivity.this) {
			@Override
			public void onOrientationChanged(int orientation) {
				int r = 0;
				if (orientation >= 0 && orientation <= 45 || orientation > 315) {
					// 竖直
					r = 0;
				} else if (orientation > 45 && orientation <= 135) {
					r = 90;
				} else if (orientation > 135 && orientation <= 225) {
					r = 180;
				} else if (orientation > 225 && orientation <= 315) {
					r = 270;
				}
				rotation = r;

			}
		};
		// Enabled at once; onPause and onResume turn it off and on again.
		orientationListener.enable();
	}

    /**
     * The video name depends only on code and index, so an earlier file of the same name may exist
     * in tempDir or videoDir. It is removed before a new recording starts.
     */
    private void deleteTempFiles() {
        File file = new File(tempDir
                + File.separator + videoFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(videoDir
                + File.separator + videoFileName);
        if (file.exists()) {
            file.delete();
        }
    }

	private void clearState() {
	}

	/**
	 * getDefaultSensor returns null for a sensor the device lacks, and registerSensors skips
	 * those. surveyApp must be set before this runs, because startLocationOverlay reads it.
	 */
	private void initSensors() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		registerSensors();
		startLocationOverlay();
	}

	/**
	 * Registers this activity for all available sensors at normal rate, so every reading arrives
	 * in onSensorChanged.
	 */
	private void registerSensors() {
		if (accelerometer != null) {
			sensorManager.registerListener(this, this.accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (magnetometer != null) {
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (orientationSensor != null) {
			sensorManager.registerListener(this, this.orientationSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Builds a rotation matrix from the latest accelerometer and magnetometer arrays, then remaps
	 * it with axes 1 and 3 (SensorManager.AXIS_X, AXIS_Z). This gives the heading of a device held
	 * upright. getOrientation puts the azimuth into orientation[0] in radians, from -π to π.
	 */
	private double computeAzimuth() {
		float[] R = new float[9];
		float[] RI = new float[9];
		float[] orientation = new float[3];

		SensorManager.getRotationMatrix(R, null, accelValues, magValues);
		SensorManager.remapCoordinateSystem(R, 1, 3, RI);
		SensorManager.getOrientation(RI, orientation);

		// Shifts degrees into 0 to 360. For example, -90 becomes (-90 + 360) % 360 = 270, and 45
		// stays 45.
		return (Math.toDegrees(orientation[0]) + 360.0) % 360.0;
	}
	/**
	 * Gets the shared location overlay from the application and starts locating; the record button
	 * and recordLocationItem read its geo point.
	 */
	private void startLocationOverlay() {
		this.locationOverlay = this.surveyApp.getMyLocationOverlay();
		if (this.locationOverlay != null) {
			this.locationOverlay.isGpsActive();
			this.locationOverlay.startLocating();
		}
	}

	/**
	 * Stamps the track's end time and unregisters every sensor, so heading stops updating from
	 * here on. videoLocation must not be null.
	 */
	private void stopRecordingSensors() {
		videoLocation.endtime = System.currentTimeMillis();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Asks the container to show the captured preview, passing this activity as the callback
	 * target, then resets the recording flag and the button image.
	 */
	public void stopRecording() {
		cameraContainer.showCapturedPreview(CameraActivity.this);
		recording = false;
		recordButton.setBackgroundResource(R.drawable.btn_shutter_record);
	}

	/**
	 * The first call after segmentCount is reset starts a new track, with the current time as its
	 * start and an interval of 1. The overlay stores coordinates as integers times 1e6, so
	 * 116397000 becomes 116.397. heading is the latest computeAzimuth value. The first item gets
	 * position 1, the second 2, and so on.
	 */
	public void recordLocationItem() {
		if (segmentCount == 0) {
			videoLocation = new VideoLocation();
			videoLocation.starttime = System.currentTimeMillis();
			videoLocation.timeinterval = 1;
			videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
		}
		VideoLocation.Item item = videoLocation.new Item();
		item.x = locationOverlay.getGeoPoint().getLongitudeE6() * 1.0 / 1e6;
		item.y = locationOverlay.getGeoPoint().getLatitudeE6() * 1.0 / 1e6;
		item.angel = heading;
		segmentCount += 1;
		item.position = segmentCount;
		videoLocation.itemsList.add(item);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Nothing happens when the bitmap is null. On failure only the video icon is hidden. On
	 * success, sensors are stopped and the track, type, subType, index, temp video path and
	 * capture time are returned with RESULT_OK before finishing.
	 */
	@Override
	public void onAnimtionEnd(Bitmap b, boolean isSuccess) {
		if (b != null) {
			if (isSuccess) {
				stopRecordingSensors();
				videoIcon.setVisibility(View.GONE);
				Intent data = new Intent();
				data.putExtra("videoInfo", buildVideoInfo(videoLocation));
				data.putExtra("pic_type", type);
				data.putExtra("subType", subType);
				data.putExtra("pic_index", index);
				data.putExtra("video_path", tempDir
						+ File.separator + videoFileName);
				data.putExtra("pic_time", photoTime);

				if (location != null) {
					data.putExtra("pic_lon", location.getLongitude());
					data.putExtra("pic_lat", location.getLatitude());
				} else {
					// The -1 fallback is put as an int extra, while real coordinates are put as
					// doubles.
					data.putExtra("pic_lon", -1);
					data.putExtra("pic_lat", -1);
				}
				this.setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				videoIcon.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deletes the photo just taken from picDir and returns from the preview to the live camera
		// and its bars.
		case R.id.txt_del:
			File f = new File(this.picDir
					+ File.separator
					+ photoFileName);
			f.delete();
			cameraContainer.setVisibility(View.VISIBLE);
			headerBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			previewFrame.setVisibility(View.GONE);
			break;
		case R.id.txt_cancel:
			clearState();
			Intent resultData = null;
			System.out.println("bbbbbbbbbbb");
			// On API 21 or lower, the intent is filled with a custom action, the result code and
			// the request code. Above 21, it carries hasOperate and is passed to setResult with
			// RESULT_OK.
			if (android.os.Build.VERSION.SDK_INT <= 21) {
				resultData = new Intent();
				resultData.setAction("com.leader.activity_for_result");
				resultData.putExtra("hasOperate", hasOperate);
				resultData.putExtra("result_code", Activity.RESULT_OK);
				resultData.putExtra("request_code", requestCode);

			} else {
				resultData = new Intent();
				resultData.putExtra("hasOperate",hasOperate);
				setResult(Activity.RESULT_OK, resultData);

			}

			finish();
			System.gc();
			break;
		case R.id.txt_save:
			clearState();
			break;
		// A tap within 1000 ms of the previous tap is ignored, and the ignored tap still moves
		// lastClickTime forward. With taps at 0, 600 and 1300 ms, the first is handled and the
		// next two are ignored (600 ms and 700 ms apart).
		case R.id.btn_shutter_record:
			clickTime = System.currentTimeMillis();
			// 1秒内的重复点击忽略
			if(clickTime - lastClickTime < 1000){
				lastClickTime = clickTime;
				break;
			}
			lastClickTime = clickTime;

				if(this.recording){
					stopRecording();
				}
				else{
					// Recording needs a fix, because recordLocationItem reads the overlay's geo
					// point.
					if(this.locationOverlay == null || this.locationOverlay.getGeoPoint() == null) {
						ToastUtil.showMsg(this, "暂未定位到您的位置，请稍后重试！");
					}
					else {
						photoTime = timeFormat.format(new Date());
						// For example, code "A1" and index 2 give "JCTB_A1_2.mp4", so recording
						// again for the same index reuses that name.
						videoFileName = "JCTB_"+code+"_"+index+".mp4";

                        deleteTempFiles();
						// startRecording reports whether recording began. Only on success is
						// segmentCount reset, so the next record-start callback begins a fresh
						// track.
						this.recording = cameraContainer.startRecording(this.tempDir, videoFileName, rotation);

						if(this.recording){
							segmentCount = 0;
							recordButton.setBackgroundResource(R.drawable.btn_shutter_recording);
						}
						else{
							ToastUtil.showMsg(this, "抱歉，暂无法录制视频！");
						}
					}
				}

			break;


		case R.id.btn_shutter_camera:
			// The shutter stays disabled until onTakePictureEnd turns it back on, so two captures
			// cannot overlap.
			cameraShutterButton.setClickable(false);
				photoFileName = "JCTB_"
						+ code
						+ "_"
						+ Common.getTimeCatalog() + "_"  + missionId + "_" + index + ".jpg";

                cameraContainer.setmPlaceType(placeType);
                cameraContainer.setRootPath(this.picDir + File.separator);
                cameraContainer.takePicture(this, photoFileName);
				break;
		case R.id.btn_switch_mode:
			// Switches between photo and video controls, with zoom 0 for photos and 5 for video.
			// Leaving video mode also runs stopRecording.
			if(videoMode){
				switchModeButton.setImageResource(R.drawable.ic_switch_camera);
				cameraShutterButton.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.GONE);
				headerBar.setVisibility(View.VISIBLE);
				videoMode = false;
				cameraContainer.setZoomAndFocus(0);
				stopRecording();
			}
			else{
				switchModeButton.setImageResource(R.drawable.ic_switch_video);
				cameraShutterButton.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
				headerBar.setVisibility(View.GONE);
				videoMode = true;
				cameraContainer.setZoomAndFocus(5);
			}

			break;
		case R.id.btn_switch_camera:
			cameraContainer.stopRecording();
			break;
		case R.id.btn_flash_mode:
			// Cycles the flash ON → OFF → AUTO → TORCH → ON; any other mode is left unchanged.
			if(cameraContainer.getFlashMode() == CameraView.FlashMode.ON){
				cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
				flashButton.setImageResource(R.drawable.btn_flash_off);
			}
			else if(cameraContainer.getFlashMode() == CameraView.FlashMode.OFF){
				cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
				flashButton.setImageResource(R.drawable.btn_flash_auto);
			}
			else if(cameraContainer.getFlashMode() == CameraView.FlashMode.AUTO){
				cameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
				flashButton.setImageResource(R.drawable.btn_flash_torch);
			}
			else if(cameraContainer.getFlashMode() == CameraView.FlashMode.TORCH){
				cameraContainer.setFlashMode(CameraView.FlashMode.ON);
				flashButton.setImageResource(R.drawable.btn_flash_on);
			}
			break;
		case R.id.btn_other_setting:
			cameraContainer.toggleWaterMark();
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the directories and creates them before any capture can write to them, then reads
		// the type, index, missionId and code extras used for naming and the result.
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.camera);
		requestCode = getIntent().getIntExtra("request_code", -1);

		this.picDir = getIntent().getStringExtra("pic_dir");
		this.videoDir = getIntent().getStringExtra("video_dir");
		this.tempDir = getIntent().getStringExtra("temp_dir");

		FileUtil.mkDirs(this.picDir);
		FileUtil.mkDirs(this.videoDir);
		FileUtil.mkDirs(this.tempDir);

		type = getIntent().getIntExtra("mediaType", -1);
		subType = getIntent().getIntExtra("subType", -1);
		index = getIntent().getIntExtra("index", -1);
		missionId = getIntent().getStringExtra("missionId");
		code = getIntent().getStringExtra("bh");

		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		TextView txtMaxTimeInfo = (TextView) this.findViewById(R.id.txt_maxtime_info);
		txtMaxTimeInfo.setText("提示：最长15s录制");
		// Must be assigned before initSensors, which reaches startLocationOverlay.
		surveyApp = (SurveyApp) this.getApplication();
		initSensors();
		// Get view
		headerBar = findViewById(R.id.camera_header_bar);
		bottomBar = findViewById(R.id.camera_bottom_bar);

		cameraContainer = (CameraContainer) findViewById(R.id.container);
		// The limit is 15500 ms, slightly above the 15 s shown in the hint text.
		cameraContainer.setMaxTimeLength(15500L);
		cameraContainer.setMaxPicSize(200);
		thumbnailView = (FilterImageView) findViewById(R.id.btn_thumbnail);
		thumbnailView.setVisibility(View.GONE);
		videoIcon = (ImageView) findViewById(R.id.videoicon);
		videoIcon.setVisibility(View.GONE);
		cameraShutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
		recordButton = (ImageButton) findViewById(R.id.btn_shutter_record);
		switchModeButton= (ImageButton) findViewById(R.id.btn_switch_mode);
		switchModeButton.setVisibility(View.GONE);
		switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera);
		switchCameraButton.setVisibility(View.GONE);
		flashButton = (ImageView) findViewById(R.id.btn_flash_mode);
		otherSettingButton = (ImageView) findViewById(R.id.btn_other_setting);

		thumbnailView.setOnClickListener(this);
		cameraShutterButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		switchModeButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		otherSettingButton.setOnClickListener(this);

		previewFrame = (RelativeLayout) this
				.findViewById(R.id.img_frame);
		previewImage = (ImageView) this.findViewById(R.id.img_preview);
		previewBottomBar = (LinearLayout) previewFrame.findViewById(R.id.bar_bottom);
		delText = (TextView) previewBottomBar.findViewById(R.id.txt_del);
		saveText = (TextView) previewBottomBar.findViewById(R.id.txt_save);
		cancelText = (TextView) previewBottomBar.findViewById(R.id.txt_cancel);

		delText.setOnClickListener(this);
		saveText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		// The container reports each record start, which adds a location item, and each record
		// end, which resets the UI through stopRecording.
		cameraContainer.setOnVideoRecordListener(new CameraContainer.VideoRecordListener() {

			@Override
			public void onRecordStart() {
				recordLocationItem();
			}

			@Override
			public void onRecordEnd() {
				stopRecording();
			}
		});
		tag = "test";

		// mediaType 3 opens in video mode and any other value opens in photo mode; both start at
		// zoom 0. The "id" extra is kept as videoId or photoId to match.
		if(type != 3) {
			cameraShutterButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			headerBar.setVisibility(View.VISIBLE);
			videoMode = false;
			cameraContainer.setZoomAndFocus(0);
			photoId = getIntent().getStringExtra("id");
		}
		else{
			cameraShutterButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			headerBar.setVisibility(View.GONE);
			videoMode = true;
			cameraContainer.setZoomAndFocus(0);
			videoId = getIntent().getStringExtra("id");
		}

		startOrientationListener();
	}

	@Override
	protected void onDestroy() {
		// Sensors are unregistered here; the orientation listener is handled in onPause instead.
		super.onDestroy();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		ActivityCollector.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the orientation listener is stopped and a result is set only when hasOperate is
		// true. The default handling then closes the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				orientationListener.disable();
				if(hasOperate){
					Intent resultData = new Intent();
					resultData.putExtra("hasOperate",hasOperate);
					setResult(Activity.RESULT_OK, resultData);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (orientationListener != null)
			orientationListener.disable();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (orientationListener != null) {
			orientationListener.enable();
		}
		super.onResume();
	}

	/**
	 * The accelerometer and magnetometer cases only store copies of their readings.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		double azimuth = 0.0D;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// The orientation sensor's azimuth is folded to the range -180 to 180, so 270 becomes
			// -90.
			azimuth = event.values[0];
			if (azimuth > 180.0D) {
				azimuth -= 360.0D;
			}

			// Masking with 0xF takes the screen-size class, so this tests for a large or
			// extra-large screen, not the current orientation. In that case 90 degrees are
			// subtracted.
			boolean isLandscape = (getResources().getConfiguration().screenLayout & 0xF) >= 3;
			if (isLandscape)
				compassFilter.setBearing(Math.round(azimuth - 90.0D));
			else
				compassFilter.setBearing(Math.round(azimuth));
		}
		// Whichever sensor fired, heading is recomputed from the stored accelerometer and
		// magnetometer arrays. The value from the orientation sensor only reaches compassFilter.
		azimuth = computeAzimuth();

		heading = azimuth;
	}

	@Override
	public void onTakePictureEnd(Bitmap thumbnail) {
		cameraShutterButton.setClickable(true);
		Bitmap bitmap = BitmapFactory.decodeFile(this.picDir
				+ File.separator
				+ photoFileName);
		previewImage.setImageBitmap(bitmap);

		cameraContainer.setVisibility(View.GONE);
		headerBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		previewFrame.setVisibility(View.VISIBLE);

	}

}
