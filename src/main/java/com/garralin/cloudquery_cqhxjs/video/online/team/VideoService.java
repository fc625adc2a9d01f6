package com.garralin.cloudquery_cqhxjs.video.online.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.camera.orientation.BearingHolder;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频聊天界面
 */
public class VideoService extends Service implements SensorEventListener, View.OnClickListener {
    // 屏幕高
    private int screenHeight;
    // 屏幕宽
    private int screenWidth;
    // 窗口管理类，用于管理窗口视图
    WindowManager windowManager;
    // 悬浮View的布局参数，决定了悬浮View的属性和外观
    WindowManager.LayoutParams layoutParams;
    // 在服务中显示的根视图，也就是你的自定义界面
    View rootView;

    private TextView timerText;
    private View callLayout;
    private View surfaceLayout;
    private AVChatStateObserver stateObserver;
    private LinearLayout bottomControl;
    private ImageView narrowButton;
    private Handler handler;
    private MediaPlayer ringPlayer;

    private Vibrator vibrator;
    private AVChatSurfaceViewRenderer localRenderer;
    private ImageView speakerButton;
    boolean muted = false;
    boolean speakerOn = true;

    private ImageView muteButton;
    private Context context;
    private CustomNotification callNotification;
    private AVChatCameraCapturer cameraCapturer;
    private TextView nameText;
    private TextView bhText;

    //   SensorManager 是一个用于管理传感器硬件设备的类，可以用来获取各种传感器的数据，如加速度传感器、磁力传感器等。
    private SensorManager sensorManager;
    // 加速度传感器：用于检测设备的加速度信息
    private Sensor accelerometer;
    // 磁力传感器：用于检测磁场信息，可用于确定设备的方向
    private Sensor magnetometer;
    // 方向传感器：实际上是加速度传感器和磁力传感器的综合，可以直接用于获取设备的方向信息
    private Sensor orientationSensor;
    // 指北针
    private BearingHolder compass = new BearingHolder();
    // 加速度传感器的最新数据
    private float[] gravity = new float[3];
    // 磁力传感器的最新数据
    private float[] geomagnetic = new float[3];

    private StringBuffer errorBuffer = new StringBuffer();

    private SurveyApp app;
    private Activity topActivity;
    private PubDef.AreaEntity areaEntity;
    private LocationOverlay locationOverlay;
    /**
     * Created during field initialisation, which runs on the main thread for a Service, so it
     * posts to the main looper.
     */
    private Handler uiHandler = new Handler();
    private double azimuth;

    Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            sendLocationMessage(); // 发送位置消息
            uiHandler.postDelayed(this, 1000); // 1秒后重新执行此 Runnable
        }
    };



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取显示指标数据对象
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 获取屏幕高度（像素）
        screenHeight = metrics.heightPixels;
        //获取屏幕宽度（像素）
        screenWidth = metrics.widthPixels;

        app = (SurveyApp) getApplication();
        // Cleared in onDestroy and while the window is narrowed.
        app.setVideo(true);

        context = getApplicationContext();
        topActivity = ActivityCollector.getTopActivity();
        if (topActivity == null) {
            return;
        }
        // 设置屏幕常亮
        keepScreenOn();
        // Posting the call setup defers it until after onStartCommand has run, so callNotification
        // is already set by the time the call screen can lead to joinVideoRoom, which reads it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCall();
            }
        }, 50);
    }

    /**
     * 接收来电通知，顶层 Activity 不存在时停止服务
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ActivityCollector.getTopActivity() ==null){
            ToastUtil.showMsg(context, "视频通话无法正常打开 Activity is  null");
            stopSelf();
        }
        callNotification = (CustomNotification) intent.getSerializableExtra("KEY_CALL_CONFIG");
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        //删除悬浮窗口
        if (windowManager != null) {
            windowManager.removeView(rootView);
        }
        super.onDestroy();
        app.setVideo(false);
        setRinging(false);
        if (timer != null) {
            timer.cancel();
        }
        if (stateObserver != null) {
            AVChatManager.getInstance().observeAVChatState(stateObserver, false);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cancelTimeout();
        leaveVideoRoom();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        // 移除所有任务
        uiHandler.removeCallbacks(locationRunnable);
        if (sensorManager != null){
            // 确保在服务停止时取消注册传感器监听器，以避免内存泄漏
            sensorManager.unregisterListener(this);
        }
    }

    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            // Once the SDK will not log in again by itself, the ring stops, the room is left and
            // the service ends.
            if (status.wontAutoLogin()) {
                setRinging(false);
                leaveVideoRoom();
                stopSelf();
            }
        }
    };

    private void onConnectFailed(int res, Throwable throwable) {
        // throwable is null for SDK codes and is printed as "null".
        ToastUtil.showMsg(this, "视频连接失败--code:" + res + "  e:" + throwable);
        stopSelf();
    }

    /***
     * 开始或停止来电铃声和震动
     * @param value
     */
    private void setRinging(boolean value) {
        if (value) {
            if (ringPlayer == null) {
                ringPlayer = MediaPlayer.create(this, R.raw.avchat_ring);
            }
            ringPlayer.setLooping(true);
            playRing();
            // Vibration starts only while vibrator is still null. Stopping cancels it but keeps
            // the instance, so a later setRinging(true) plays the ring without vibrating.
            if (vibrator == null) {
                // 震动效果
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Entries alternate off/on in milliseconds: 100 ms off, then 2000 ms on at first
                // and 3000 ms after that. Repeat index 0 loops the whole pattern until cancel().
                long[] pattern = {100, 2000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000}; // OFF/ON
                vibrator.vibrate(pattern, 0);
            }
        } else {
            // The player is released only if it is playing; a stopped but non-null player is left
            // as is.
            if (ringPlayer != null && ringPlayer.isPlaying()) {
                ringPlayer.stop();
                ringPlayer.release();
                ringPlayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }

    /**
     * 保持屏幕常亮
     */
    private void keepScreenOn() {
        // Applied to the top activity's window, not the overlay; needs a non-null top activity.
        topActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startCall() {
        initFloatingWindow();
        initHandler();
        bindViews();
        startIncomingCall();
        // 服务器状态监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);

        initSensors();
    }

    private void initHandler() {
        // Timeout runnables go here on the main looper; onDestroy clears all of them at once.
        handler = new Handler(getMainLooper());
    }

    /**
     * 初始化悬浮窗口
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initFloatingWindow() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        layoutParams.type = 2038;
        layoutParams.format = 1;
        layoutParams.flags = 8;
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;

        rootView = LayoutInflater.from(getApplication()).inflate(R.layout.team_avchat_activity, null);
        windowManager.addView(rootView, layoutParams);
        rootView.setOnTouchListener(new DragTouchListener());
    }

    private class DragTouchListener implements View.OnTouchListener {
        private int lastX;
        private int lastY;
        int totalDx = 0;
        int totalDy = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isClick = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    totalDx = 0;
                    totalDy = 0;
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // 移动距离超过阈值时消费事件，不作为点击处理
                    if (Math.abs(totalDx) > 10 || Math.abs(totalDy) > 10) {
                        // isClick is the return value, and true means the event is consumed. An up
                        // after more than 10 px of total travel is treated as a drag and is kept
                        // from the restore click listener.
                        isClick = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 通过手指的移动距离来修改你的悬浮窗的显示位置
                    int newX = (int) event.getRawX();
                    int newY = (int) event.getRawY();

                    int dx = newX - lastX;
                    int dy = newY - lastY;

                    lastX = newX;
                    lastY = newY;

                    layoutParams.x = layoutParams.x + dx;
                    layoutParams.y = layoutParams.y + dy;

                    // 刷新视图对于指定悬浮窗口的布局
                    windowManager.updateViewLayout(v, layoutParams);

                    // Totals add absolute steps, so back-and-forth motion counts. Moving 6 px
                    // right then 6 px left gives totalDx 12 > 10, a drag, although the net move is
                    // 0.
                    totalDx += Math.abs(dx);
                    totalDy += Math.abs(dy);
                    break;
            }
            return isClick;
        }

    }

    /**
     * 布局初始化
     */
    private void bindViews() {
        callLayout = rootView.findViewById(R.id.team_avchat_call_layout);
        surfaceLayout = rootView.findViewById(R.id.team_avchat_surface_layout);

        ImageView hangUp = rootView.findViewById(R.id.refuse);
        ImageView pickUp = rootView.findViewById(R.id.receive);

        bottomControl = rootView.findViewById(R.id.avchat_video_bottom_control);
        localRenderer = rootView.findViewById(R.id.surface);
        timerText = surfaceLayout.findViewById(R.id.timer_text);
        ImageView switchCamera = rootView.findViewById(R.id.video_switch_camera);
        muteButton = rootView.findViewById(R.id.avchat_video_mute);
        narrowButton = rootView.findViewById(R.id.iv_video_narrow);
        speakerButton = rootView.findViewById(R.id.avchat_video_record);
        ImageView hangUp2 = rootView.findViewById(R.id.avchat_video_logout);

        hangUp.setOnClickListener(this);
        pickUp.setOnClickListener(this);
        switchCamera.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        narrowButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        hangUp2.setOnClickListener(this);

        nameText = rootView.findViewById(R.id.avchat_video_name);
        bhText = rootView.findViewById(R.id.avchat_video_bh);
    }

    /**
     * 启动通话
     */
    private void startIncomingCall() {
        setRinging(true);
        startTimeout();
    }


    /**
     * 播放所选铃声
     */
    private void playRing() {
        if (!ringPlayer.isPlaying()) {
            ringPlayer.start();
        }
    }

    Runnable timeoutRunnable;

    /**
     * 启动超时
     */
    private void startTimeout() {
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setRinging(false);
                    stopSelf();
                }
            };
        }
        // Unanswered ringing ends the service after 45 s. The runnable is posted on handler, so
        // cancelTimeout and onDestroy can remove it.
        handler.postDelayed(timeoutRunnable, 45 * 1000);
    }

    /**
     * 取消超时操作
     */
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }


    /**
     * 通话计时器
     */
    private Timer timer;

    /**
     * 通话计时
     */
    private int elapsedSeconds;

    /**
     * 任务
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread, which is the only writer of elapsedSeconds. For 125 s the
            // text is "02:05"; minutes are not capped, so 6000 s gives "100:00".
            elapsedSeconds += 1;
            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds % 60;
            final String text = String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
            // 在主 UI 线程中更新计时文字
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerText.setText(text);
                }
            });
        }
    };

    /**
     * 开始计时
     */
    private void startTimer() {
        // timerTask is one shared instance, and a TimerTask can be scheduled only once; a second
        // startTimer in the same service would throw IllegalStateException. The receive button is
        // the only caller, and its layout is hidden right after.
        timer = new Timer();
        // 立即开始，每秒执行一次
        timer.schedule(timerTask, 0, 1000);
        // The task runs at delay 0 and increments before formatting, so its first posted text is
        // "00:01", which replaces this placeholder.
        timerText.setText("00:00");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse:
                cancelTimeout();
                sendRejectNotification();
                stopSelf();
                break;
            case R.id.receive:
                // Order matters. The ring and the 45 s timeout must be stopped before the call
                // starts, or the pending timeout would end an accepted call. The room is joined
                // only after permissions pass.
                setRinging(false);
                cancelTimeout();
                callLayout.setVisibility(View.GONE);
                surfaceLayout.setVisibility(View.VISIBLE);
                startTimer();
                requestPermissions();
                break;
            case R.id.iv_video_narrow:
                // Video is marked inactive in the app while the window is small, and active again
                // on restore.
                app.setVideo(false);

                // 设置悬浮窗口长宽数据
                rootView.setOnClickListener(restoreListener);
                windowManager.removeView(rootView);

                // Example on a 1080x1920 screen: x = 1080 - 250 = 830, y = 350 - 1920 = -1570.
                layoutParams.width = smallWidth;
                layoutParams.height = smallHeight;
                layoutParams.x = screenWidth - layoutParams.width;
                layoutParams.y = layoutParams.height - screenHeight;

                windowManager.addView(rootView, layoutParams);

                layoutParams.x = smallWidth + 170;
                layoutParams.y = -smallHeight - 330;
                bottomControl.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                narrowButton.setVisibility(View.GONE);
                break;
            case R.id.avchat_video_mute:
                // The assignment runs first, so the new muted value is what gets passed to the
                // SDK.
                AVChatManager.getInstance().muteLocalAudio(muted = !muted);
                muteButton.setImageResource(muted ? R.drawable.video_no_sound_pressed : R.drawable.video_no_sound_normal);
                if (muted) {
                    ToastUtil.showMsg(this, "关闭麦克风");
                } else {
                    ToastUtil.showMsg(this, "打开麦克风");
                }
                break;
            case R.id.video_switch_camera:
                cameraCapturer.switchCamera();
                break;
            case R.id.avchat_video_record:
                // speakerOn starts true, so the first tap turns the speaker off.
                AVChatManager.getInstance().setSpeaker(speakerOn = !speakerOn);
                speakerButton.setImageResource(speakerOn ? R.drawable.video_speaker_normal : R.drawable.video_speaker_pressed);
                if (!speakerOn) {
                    ToastUtil.showMsg(this, "关闭扬声器");
                } else {
                    ToastUtil.showMsg(this, "打开扬声器");
                }
                break;
            case R.id.avchat_video_logout:
                setRinging(false);
                leaveVideoRoom();
                stopSelf();
                break;
        }
    }

    /**
     * 点击小窗恢复全屏通话
     */
    private View.OnClickListener restoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            app.setVideo(true);

            windowManager.removeView(rootView);
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;

            windowManager.addView(rootView, layoutParams);
            rootView.setOnClickListener(null);
            bottomControl.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            narrowButton.setVisibility(View.VISIBLE);
        }
    };
    /**
     * 视频悬浮框尺寸
     */
    private int smallHeight = 350;
    private int smallWidth = 250;

    /**
     * 开启视频通话
     */
    private void startVideoChat() {
        joinVideoRoom();
    }

    /**
     * 检查并申请音视频所需权限
     */
    private void requestPermissions() {
        AVChatManager.getInstance();
        List<String> lackPermission = AVChatManager.checkPermission(context);

        if (lackPermission.isEmpty()) {
            onPermissionGranted();
        } else {
            String[] permissions = new String[lackPermission.size()];
            for (int i = 0; i < lackPermission.size(); i++) {
                permissions[i] = lackPermission.get(i);
            }
            // Request code 256 must match the @PermissionGranted annotation on
            // onPermissionGranted, or the join never starts after the user grants access.
            PermissionRequester.with(topActivity)
                    .setTarget(VideoService.this)
                    .setRequestCode(256)
                    .setPermissions(permissions)
                    .execute();
        }
    }

    @PermissionGranted(requestCode = 256)
    public void onPermissionGranted() {
        startVideoChat();
    }

    /**
     * 加入视频房间
     */
    private void joinVideoRoom() {
        // 为当前视频房间加载视频记录
        loadVideoRecord();
        // 注册音视频通话能力，实现音视频可以接入的能力
        AVChatManager.getInstance().enableRtc();
        // 注册视频通话能力，激活视频通话的能力接入。
        AVChatManager.getInstance().enableVideo();
        // 创建摄像头视频采集器
        cameraCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        // 设置视频采集器
        AVChatManager.getInstance().setupVideoCapturer(cameraCapturer);
        // Drops any earlier observer before replacing the field, so repeated joins never leave two
        // observers registered. onDestroy removes the last one.
        if (stateObserver != null) {
            AVChatManager.getInstance().observeAVChatState(stateObserver, false);
        }

        // Registered before joinRoom2 so that onJoinedChannel is not missed. Local preview starts
        // only on code 200; any other code stops the service.
        stateObserver = new AvChatObserverAdapter() {

            @Override
            public void onJoinedChannel(int code, String s, String s1, int i) {
                if (code == 200) {
                    startLocalPreview();
                } else {
                    onConnectFailed(code, null);
                }
            }

            @Override
            public void onUserJoined(String s) {

            }

            @Override
            public void onUserLeave(String user, int event) {
                // Only the caller, the account that sent the notification, leaving ends the
                // service; other members leaving are ignored.
                if (callNotification.getFromAccount().equals(user)) {
                    stopSelf();
                }
            }


            /**
             * 说话者音量回调
             * @param audioVolumeMap 说话者账号与音量
             * @param mixedAudioVolume 混合后的音量
             */
            @Override
            public void onReportSpeaker(Map<String, Integer> audioVolumeMap, int mixedAudioVolume) {

            }
        };

        AVChatManager.getInstance().observeAVChatState(stateObserver, true);

        // 配置当前实时通话期间可以调整的参数
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, false);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FIXED_CROP_RATIO, 4);

        //创建并加入视频通话频道
        AVChatManager.getInstance().joinRoom2(callNotification.getContent(), AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {

            }

            @Override
            public void onFailed(int code) {
                onConnectFailed(code, null);
            }

            @Override
            public void onException(Throwable throwable) {
                // Exceptions are reported with code -1 to tell them apart from SDK failure codes.
                onConnectFailed(-1, throwable);
            }
        });
    }

    /**
     * 开启本地视频预览
     */
    private void startLocalPreview() {
        // 设置本地预览视频的展现方式
        // mirror：表达了是否需要对本地视频进行翻转，true 为翻转
        AVChatManager.getInstance().setupLocalVideoRender(localRenderer, false, 0);
        // 开始本地视频通话预览
        // 只是预览，必须加入到频道后，才能看到对方的视频
        AVChatManager.getInstance().startVideoPreview();
    }

    /**
     * 加载视频记录并更新其状态
     */
    private void loadVideoRecord() {
        // 房间号即来电通知的内容
        VideoRequest videoRequest = new VideoRequest();
        videoRequest.roomId = callNotification.getContent();
        // 为当前视频房间加载视频记录
        boolean flag = VideoDatabase.getInstance(context).getVideoRecord(videoRequest, errorBuffer);
        if (flag) {
            nameText.setText("名称:" + videoRequest.name);
            bhText.setText("编号:" + videoRequest.number);
        } else {
            ToastUtil.showMsg(context, "获取视频记录失败：" + errorBuffer.toString());
        }
        // Runs whether or not the record was found, with the roomId taken from the notification.
        VideoDatabase.getInstance(context).updateVideoState(
                videoRequest.roomId,
                2,
                errorBuffer
        );
    }

    /**
     * 发送拒绝通知
     */
    private void sendRejectNotification() {
        CustomNotification notification = new CustomNotification();
        // The reject goes as a P2P custom notification to the account that placed the call.
        notification.setSessionId(callNotification.getFromAccount());
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent("1");
        // 发送自定义通知
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }


    /**
     * 退出房间
     */
    private void leaveVideoRoom() {
        // Reached from logout, the status observer and again from onDestroy, possibly before any
        // join. Exceptions are swallowed so that repeated or early leaves cannot break onDestroy.
        try {
            // 停止本地视频预览
            AVChatManager.getInstance().stopVideoPreview();
            // 离开频道，实时语音可以释放所有使用的会话资源
            AVChatManager.getInstance().leaveRoom2(callNotification.getContent(), null);
            // 注销音视频通话能力
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化传感器与定位
     */
    private void initSensors() {
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // 注册监听器
        registerSensorListeners();

        initLocation();
    }

    /**
     * 注册监听器
     */
    private void registerSensorListeners(){
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientationSensor != null) {
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because a sensor event's values array may be reused for later events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // This local shadows the azimuth field. A reading of 270 becomes -90, and on large
            // screens the bearing is shifted by a further -90, giving -180.
            double azimuth = event.values[0];
            if (azimuth > 180) {
                azimuth = azimuth - 360;
            }
            boolean isTabletL = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            if (isTabletL) {
                compass.setBearing(Math.round(azimuth - 90));
            } else {
                compass.setBearing(Math.round(azimuth));
            }
        }
        // 计算方向角（单位：度）
        azimuth = computeAzimuth();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 传感器精度发生变化时的处理逻辑
    }

    /**
     * 计算方向角
     * @return
     */
    private double computeAzimuth(){
        float[] r = new float[9];
        float[] remappedR = new float[9];
        float[] values = new float[3];
        SensorManager.getRotationMatrix(r, null, gravity, geomagnetic);
        // Swapping the Y and Z axes gives the heading of the device's back when it is held
        // upright, as for the camera.
        SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedR);
        SensorManager.getOrientation(remappedR, values);
        // 将弧度转换为角度
        double azimuthDeg = Math.toDegrees(values[0]);
        // getOrientation returns -180..180 degrees; this maps it to 0..360, for example -90 to 270
        // and 45 to 45.
        return (azimuthDeg + 360) % 360;
    }

    /**
     * 开启获取定位
     */
    private void initLocation(){
        areaEntity = app.getCurAreaEntity();
        locationOverlay = app.getMyLocationOverlay();
        if (locationOverlay != null){
            locationOverlay.isGpsActive();
            locationOverlay.startLocating(); //开始获取定位
        }
        startLocationUpdates();
    }

    /**
     * 开始配置定位
     */
    private void startLocationUpdates() {
        // 重新获取当前区域
        areaEntity = app.getCurAreaEntity();

        // 启动定时任务每隔一秒发送一次
        new Thread(locationRunnable).start();
    }

    /**
     * 定时发送位置信息
     */
    private void sendLocationMessage() {
        // 创建一个 JSON 对象用于存储位置信息
        JSONObject jsonObject = new JSONObject();

        try {
            // 检查定位图层和位置信息是否可用
            if (locationOverlay != null && locationOverlay.getGeoPoint() != null) {
                //  获取用户的当前位置
                double y = locationOverlay.getGeoPoint().getLatitudeE6() * 1.0 / 1E6;
                double x = locationOverlay.getGeoPoint().getLongitudeE6() * 1.0 / 1E6;
                jsonObject.put("x", String.valueOf(x));
                jsonObject.put("y", String.valueOf(y));
                jsonObject.put("mAzimuthDeg",String.valueOf(azimuth));
            } else {
                // 位置信息不可用时的处理逻辑
                // 获取不到的时候暂时用0代替
                jsonObject.put("x", String.valueOf(0));
                jsonObject.put("y", String.valueOf(0));
                jsonObject.put("mAzimuthDeg", String.valueOf(azimuth));
            }
        } catch (JSONException e) {
            // On a JSON error the message is still sent, with whatever fields were already added.
            e.printStackTrace();
        }

        // 构建消息内容
        IMMessage imMessage = MessageBuilder.createTextMessage(
                callNotification.getFromAccount(), // 目标用户的ID
                SessionTypeEnum.P2P,      // 点对点会话类型
                jsonObject.toString()    // 消息内容（JSON 格式）
        );
        // 发送消息
        NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
    }
}
