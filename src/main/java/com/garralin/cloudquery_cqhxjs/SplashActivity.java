/*
 * Runs the launch screen. On first use it shows a privacy dialog. It then asks the server for the
 * app version and offers an update, and resolves the server address. It looks for apps from a
 * server-supplied list that are installed or mapped into this process. Finally it logs in with the
 * stored credentials and opens MainActivity, LoginActivity or an offline session. The order is
 * onStart, checkProductIdThenStart, checkApkVersion, handler message 13 (onSplashReady),
 * scheduleAppDataLoad, initAppDataInBackground, handleDetectedApps, checkLoginAndProceed,
 * loginRunnable, then message 1 (navigateByLoginResult). Network steps run on plain threads and
 * report back through the activity's Handler or runOnUiThread. The shared messageBuffer text
 * decides the route after a failed login. Flags such as loginChecked stop repeated lifecycle
 * callbacks from starting a step twice.
 */
package com.garralin.cloudquery_cqhxjs;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.adapter.ItemPagerAdapter;
import com.garralin.cloudquery_cqhxjs.app.AppInfo;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import java.lang.annotation.Annotation;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;
import com.garralin.cloudquery_cqhxjs.view.EditDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TwoButtonDialog;
import com.garralin.cloudquery_cqhxjs.view.WebAgreementDialog;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//SplashActivity执行流程：查询版本信息->登录流程->初始化数据->进入主页面
public class SplashActivity extends Activity {
    /**
     * Finishes an online session, or one whose only problem is an expired password, and opens
     * MainActivity. enterError carries the server message: navigateByLoginResult passes an empty
     * buffer on success and messageBuffer in the expired-password case.
     */
    private void enterAfterLogin(StringBuffer enterError) {
        surveyApp.setLogin(true);
        surveyApp.setOnlineLogin(true);
        String username = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
        surveyApp.setUserName(username);
        // onCreate resets pwd_out_of_date to 0 on every launch, so the flag is 1 only when this
        // launch's login message reported an expired password.
        if(enterError!=null && (enterError.toString().contains("密码已过期"))){
            SharedPrefrencesUtil.saveData(context, "user", "pwd_out_of_date", 1);
        }


        // Starts the messaging-SDK login with the accid and token that the server login stored in
        // getMyAccount(). The call is asynchronous, so navigation below does not wait for it.
        loginCloudService();

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

        Intent launchIntent = getIntent();
        // When the launch came from an SDK notification, only the first element of the serialized
        // list is forwarded. It goes under the same extra key, so MainActivity receives a single
        // item rather than the list.
        if (launchIntent != null && launchIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            ArrayList<Serializable> notifyContents = (ArrayList) launchIntent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (notifyContents != null && notifyContents.size() > 0) {
                Intent notifyExtras = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyContents.get(0));
                intent.putExtras(notifyExtras);
            }
        }
        // cloudShapeWkt is set by handleIncomingIntent when the launching URI had a wkt parameter;
        // forwarding it lets MainActivity act on the shape after login.
        if (cloudShapeWkt != null) {
            intent.putExtra("cloud_shape_wkt", cloudShapeWkt);

            Log.i("haha", "afterLogin: " + cloudShapeWkt);
        }
        startActivity(intent);
        finish();


        // This call still runs after finish(), because finish() does not end the current method.
        // Its result does not change where the app goes. The user's database is opened first,
        // as MainActivity does later, so the department lands in this user's SysCfg.
        surveyApp.setUserID((String) SharedPrefrencesUtil.getData(context, "user", "userId", ""));
        surveyApp.initDbManager(enterError);
        if (!UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), enterError)) {

        }
    }
    /**
     * Returns the entries of appList that own a launcher activity on this device, taking each
     * one's label from the package manager. Matching is by exact package name, and the loop stops
     * at the first match per activity. A package with several launcher activities is therefore
     * added once for each of them.
     */
    private List<AppInfo> findLauncherApps(List<AppInfo> appList) {
        List<AppInfo> launcherApps = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfos) {
            String packageName = info.activityInfo.packageName;
            CharSequence name = info.activityInfo.loadLabel(getPackageManager());
            for (AppInfo appInfo : appList) {
                if (packageName.equals(appInfo.getPackagename())) {
                    appInfo.setApkname(name.toString());
                    launcherApps.add(appInfo);
                    break;
                }
            }
        }
        return launcherApps;
    }

    /**
     * Scans this process's memory map line by line and collects every appList entry whose package
     * name appears in a line. An entry is added once per matching line, so one app can appear more
     * than once. Read errors end the scan silently and return whatever was found so far.
     */
    private List<AppInfo> findRunningVirtualApps(List<AppInfo> appList) {

        List<AppInfo> runningApps = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                for (AppInfo appInfo : appList) {
                    String packageName = appInfo.getPackagename();
                    // Entries without a package name are skipped, because contains("") would match
                    // every line.
                    if (!TextUtils.isEmpty(packageName)) {
                        if (line.contains(packageName)) {
                            runningApps.add(appInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }

        return runningApps;
    }

    private void showVirtualLocationWarning(List<AppInfo> runningApps) {

        // Names and package names are joined with the Chinese enumeration comma. Entries with an
        // empty value are left out, so the two strings need not line up one-to-one.
        StringBuffer runningAppNames = new StringBuffer();
        for (AppInfo appInfo : runningApps) {
            String name = appInfo.getApkname();
            if (!TextUtils.isEmpty(name)) {
                if (runningAppNames.length() > 0) {
                    runningAppNames.append("、");
                }
                runningAppNames.append(name);
            }
        }

        StringBuffer runningAppPackage = new StringBuffer();
        for (AppInfo appInfo : runningApps) {
            String packagename = appInfo.getPackagename();
            if (!TextUtils.isEmpty(packagename)) {
                if (runningAppPackage.length() > 0) {
                    runningAppPackage.append("、");
                }
                runningAppPackage.append(packagename);
            }
        }
        String text = "检测到您的手机安装了虚拟定位软件，请立刻卸载！";
        // Without any known app name the generic warning text is kept; otherwise the names are
        // listed in parentheses, e.g. apps A and B give "(A、B)".
        if (runningAppNames.length() > 0) {
            text = "检测到您的手机安装了虚拟定位软件(" + runningAppNames + ")，请立刻卸载！";
        }

        // 将文本设置为红色
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED); // 设置颜色为红色
        // The span covers the whole text, from 0 to text.length(), so the entire message is drawn
        // in red.
        spannableString.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(context, null, spannableString);
        twoButtonDialog.setCanceledOnTouchOutside(false);
        twoButtonDialog.show();
        // The window is widened only after show(), because the dialog window's layout attributes
        // are applied to the shown dialog. The width is taken from the top activity's display.
        Window window = twoButtonDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        lp.width = screenWidth;
        window.setAttributes(lp);

        twoButtonDialog.setLeftButtonText("");
        twoButtonDialog.setRightButtonText("退出");

        twoButtonDialog.setListener(new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick() {
                // Before exiting, the detection result is written to the "user" preferences with a
                // synchronous commit, so the values are stored before finish() runs.
                SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isInventedLocation", true);
                editor.putString("InventedLocationname", runningAppNames.toString());
                editor.putString("InventedLocationname_package", runningAppPackage.toString());
                editor.commit();

                twoButtonDialog.dismiss();
                //退出app
                SplashActivity.this.finish();
            }
        });
        // Every way the dialog can close ends the activity, so after a detection the user cannot
        // continue past this screen.
        twoButtonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SplashActivity.this.finish();
            }
        });
    }


    /**
     * Shown from onStart on first use and dismissed in onPause; onStart builds a new one each time
     * while the first-run flag is still true.
     */
    private WebAgreementDialog privacyDialog;
    private MessageDialog2 customProductDialog;

    private Context context;
    private SurveyApp surveyApp;
    private ProgressDialog progressDialog;
    /**
     * Shared error and result text for every server and database call in this class, on the worker
     * threads as well as the UI thread. No code in this class empties it; the callees decide its
     * content, and navigateByLoginResult reads it to pick a screen.
     */
    private StringBuffer messageBuffer = new StringBuffer();

    private List<LandGradeEntity> landGradeLabels = new ArrayList<>();
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
    /**
     * Written by the login thread in loginRunnable and read on the UI thread when message 1
     * arrives, which the same thread sends after writing it.
     */
    private boolean loginSucceeded = false;
    private List<PubDef.AreaEntity> areaList = new ArrayList<>();
    private PubDef.VersionEntity versionInfo = new PubDef.VersionEntity();
    private int splashDelayMillis = 1500;
    /**
     * Built in checkLoginAndProceed from the "user" preferences before loginRunnable starts;
     * loginRunnable passes it to the server login.
     */
    private PubDef.GwLoginInfo loginInfo = null;

    /**
     * Seconds shown on the logging-in overlay. countdownRunnable increments it, and the click
     * handlers reset it to 0 before starting the count.
     */
    private int countdownSeconds = 0;
    private boolean userSkipped = false;
    /**
     * Set when the update dialog reports dismissal, so a later tap on skipText does not schedule
     * the data load a second time.
     */
    private boolean updateDismissed = false;
    /**
     * Gates the no-update path in onSplashReady. initViews sets it to true in both of its
     * branches.
     */
    private boolean readyToNavigate = false;

    /**
     * Makes checkLoginAndProceed run its body at most once per activity instance, even though
     * onStart and the load scheduling can repeat.
     */
    private boolean loginChecked = false;

    //从外部intent传来的cloudShapeWkt数据
    private String cloudShapeWkt = null;

    /**
     * checkApkVersion does nothing while this is false; initViews or the product-id dialogs set it
     * to true before the version check can start.
     */
    private boolean productIdConfirmed = false;

    private View blueBackground;
    private View redBackground;

    private RelativeLayout viewPagerParent;
    private ViewPager splashPager;
    private ImageView loginImage;
    private TextView fiveDaySkipText;
    private TextView skipText;
    private ImageView loadingImage;
    private View loggingInView;
    private TextView loginCountdownText;
    private ItemPagerAdapter<Integer> bannerAdapter;
    private List<Integer> splashImageResIds = new ArrayList<>();

    /**
     * Ticks once per second for as long as the logging-in overlay is up. Each run reposts itself,
     * and only the removeCallbacks calls in onDestroy stop it. Example: posted at t=0, the label
     * shows 1 at t=1 s and 2 at t=2 s.
     */
    private Runnable countdownRunnable = new Runnable() {
        public void run() {
            countdownSeconds++;
            loginCountdownText.setText(countdownSeconds + "");
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Runs the online login on a background thread started by checkLoginAndProceed. It always ends
     * by sending message 1. When tasks were fetched it sends message 2 first, so the UI thread
     * saves the tasks before it navigates.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {

            // The login call fills areaList, so it is emptied first to keep results from an
            // earlier run out of it.
            areaList.clear();

            boolean isWxLogin = (boolean) SharedPrefrencesUtil.getData(context, "user", "isWxLogin", false);
            loginSucceeded = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(SplashActivity.this), surveyApp, loginInfo,
                    PhoneUtil.getDeviceId(context), PhoneUtil.getMyUUID(context), null, areaList,
                    surveyApp.getMyAccount(), isWxLogin,messageBuffer);
            if(loginSucceeded){
                //判断是否需要绑定别名
                boolean isBindAlias = (boolean) SharedPrefrencesUtil.getData(context,"user","isBindAlias",false);
                // After a successful login the alias is marked as needed whenever the stored
                // isBindAlias preference is false.
                if(!isBindAlias){
                    //需要绑定别名
                    surveyApp.setNeedBindAlias(true);
                }else{
                    //无需绑定别名
                    surveyApp.setNeedBindAlias(false);
                }


                // The OSS holder is created lazily so that the server call and the cached fallback
                // below both have an object to fill.
                if(surveyApp.getApplyOss()==null)
                    surveyApp.setApplyOss(new PubDef.ApplyOss());
                boolean getapplyOSS= surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(),messageBuffer);
                if(getapplyOSS){
                    SharedPrefrencesUtil.saveData(context, "user", "oss_bucket", surveyApp.getApplyOss().bucket);
                    SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint", surveyApp.getApplyOss().endpoint);
                }else{
                    // If the OSS query fails, the bucket and endpoint saved by the last successful
                    // query are used; both are empty strings if none was ever saved.
                    surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                    surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                }
                String user_imgurl=(String)SharedPrefrencesUtil.getData(context,"user","user_imgurl","");
                if(surveyApp.getApplyOss()!=null && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket) &&!TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)&&!TextUtils.isEmpty(user_imgurl)){
                    String full_user_imgurl="http://"+surveyApp.getApplyOss().bucket+"."+surveyApp.getApplyOss().endpoint+File.separator+user_imgurl;
                    surveyApp.setUserImgUrl(full_user_imgurl);
                    SharedPrefrencesUtil.saveData(context,"user","full_user_imgurl",full_user_imgurl);
                }else{
                    surveyApp.setUserImgUrl("");
                    SharedPrefrencesUtil.saveData(context,"user","full_user_imgurl","");
                }
                //加载云查询的查询结点
                loadCloudNodes();
                // Cloud nodes, analyse nodes and photo configs are all read from preferences here,
                // on the login thread, and appended to the application's lists.
                loadAnalyseNodes();
                //加载试点照片拍照配置
                loadPhotoConfigs();
                if (surveyApp.getSurveyLogic().getTasks(taskList, messageBuffer)) {
                    handler.sendEmptyMessage(2);
                }
            }
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
     * thread even though worker threads send the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 13 comes from checkApkVersion, 1 and 2 from loginRunnable. 4 and 5 store
            // image sources and land-grade labels held in memory.
            if (msg.what == 13) {
                onSplashReady();
            } else if (msg.what == 1) {
                navigateByLoginResult();
            }
            //作业项目获取完成后
            else if (msg.what == 2) {
                //--------------------------保存数据--------------------------------------
                if (!(MissionDbManager.getInstance(context) != null && //使用登陆返回的taskList
                        MissionDbManager.getInstance(context).
                                saveTaskList(taskList,
                                        messageBuffer))) {
                    // A failed save is only logged. Navigation still follows when message 1
                    // arrives.
                    LogWriter.writeErrorLog(context, "保存图层信息失败：" + messageBuffer);
                }
            } else if (msg.what == 4) {
                // The null check on getInstance is evaluated before the save call, so a missing
                // manager takes the same error-log path as a failed save.
                if (!(UserDbManager.getInstance(context) != null &&
                        UserDbManager.getInstance(context).
                                saveImageSourceListToDb(surveyApp.getImageSourceList(),
                                        messageBuffer))) {
                    LogWriter.writeErrorLog(context, "保存影像数据源信息失败：" + messageBuffer);
                }
            } else if (msg.what == 5) {
                if (!(UserDbManager.getInstance(context) != null && //使用登陆返回的landGradeLabels
                        UserDbManager.getInstance(context).
                                saveLandGradeLabelListToDb(landGradeLabels,
                                        messageBuffer))) {
                    LogWriter.writeErrorLog(context, "保存耕地等别标注信息失败：" + messageBuffer);
                }
            }
        }
    };

    private volatile boolean stopRequested = false;

    private float startX = 0, startY = 0, endX = 0, endY = 0;

    private TextView versionNum;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActivityCollector.addActivity(this);
        this.context = this;
        // Starting every launch with pwd_out_of_date at 0 means only this launch's login result
        // can set it to 1, in enterAfterLogin.
        SharedPrefrencesUtil.saveData(context, "user", "pwd_out_of_date", 0);

        // The storage permission is requested before the views exist; PermissionAspect decides
        // when the request completes.
        requestStoragePermission();


        // initViews also fixes productIdConfirmed and reads the incoming intent, both of which
        // onStart relies on. onStart runs after onCreate returns.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the animation and removing every pending callback and message keeps countdown
        // ticks, the delayed data load and queued login messages from reaching a destroyed
        // activity.
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }

        if (loginRunnable != null && this.handler != null) {

            handler.removeCallbacks(loginRunnable);
        }

        if (countdownRunnable != null && this.handler != null) {

            handler.removeCallbacks(countdownRunnable);
        }
        if (this.handler != null) {

            // removeCallbacksAndMessages(null) also clears appDataLoadRunnable and any queued 1, 2
            // or 13 messages, not just the two runnables removed above.
            handler.removeCallbacksAndMessages(null);
        }
        ActivityCollector.removeActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog here means it is not left attached when the activity goes to the
        // background; onStart shows a fresh one if the user has still not answered.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The frist_workmate/splash flag starts as true. Confirming the dialog clears it, and so
        // does checkLoginAndProceed. Refusing leaves it set and finishes the activity.
        if ((Boolean) SharedPrefrencesUtil.getData(context, "frist_workmate", "splash", true)) {
            //首次启动先显示隐私声明
            privacyDialog = new WebAgreementDialog(this);
            privacyDialog.setCancelable(false);
            privacyDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown first and then given the asset page and callbacks through the
            // second show overload.
            privacyDialog.show();
            privacyDialog.show("file:///android_asset/html/demo/隐私声明.html", new WebAgreementDialog.AgreementCallback() {
                @Override
                public void onConfirm() {
                    privacyDialog.dismiss();
                    SharedPrefrencesUtil.saveData(context, "frist_workmate", "splash", false);
                    checkProductIdThenStart();
                }

                @Override
                public void onRefuse() {
                    privacyDialog.dismiss();
                    finish();
                }
            });
        } else {
            // onStart runs every time the activity becomes visible, for example after returning
            // from the unknown-sources settings screen. The version check therefore repeats, and
            // checkApkVersion's isHandlingUpdate guard and loginChecked limit the effect.
            checkProductIdThenStart();
        }
    }

    /**
     * 初始化控件
     */
    @SuppressWarnings("deprecation")
    private void initViews() {

        // The application object supplies the survey logic, account and shared lists used by every
        // later step.
        surveyApp = (SurveyApp) getApplication();

        //等待框
        progressDialog = new ProgressDialog(this.context, R.style.Theme_AppCompat_DayNight_Dialog);

        // Older installs may only have a username stored. It is copied to loginname so that
        // checkLoginAndProceed finds a login name when it reads the credentials.
        String loginName = (String) SharedPrefrencesUtil.getData(context, "user", "loginname", "");
        String username = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
        if (TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(username)) {
            loginName = username;
            SharedPrefrencesUtil.saveData(context, "user", "loginname", loginName);
        }

        //初始化控件
        blueBackground = findViewById(R.id.activity_splsh_bg_blue);
        redBackground = findViewById(R.id.activity_splsh_bg_red);
        versionNum = (TextView) findViewById(R.id.version_num);
        viewPagerParent = (RelativeLayout) findViewById(R.id.vp_parent);
        fiveDaySkipText = (TextView) findViewById(R.id.five_day_skip);
        splashPager = (ViewPager) findViewById(R.id.activity_splsh_vp);
        loginImage = (ImageView) findViewById(R.id.splash_login);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        skipText = (TextView) findViewById(R.id.tv_skip);
        loggingInView = findViewById(R.id.logining);
        loginCountdownText = (TextView) findViewById(R.id.tv_time_logining);

        // The overlay stays hidden until a skip or last-page click starts the login countdown; its
        // touch listener consumes every event so the views below cannot be tapped meanwhile.
        loggingInView.setVisibility(View.GONE);
        loggingInView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 不进行任何操作，从而屏蔽下面控件的点击
                // 一般情况下，不需要具体内容，只需要消费掉这玩意就行了
                return true;
            }
        });


        // Common.IS_RED_BG picks which background view is visible; the version text is white
        // either way.
        if (Common.IS_RED_BG) {
            redBackground.setVisibility(View.VISIBLE);
            blueBackground.setVisibility(View.GONE);
            versionNum.setTextColor(Color.WHITE);
        } else {
            redBackground.setVisibility(View.GONE);
            blueBackground.setVisibility(View.VISIBLE);
            versionNum.setTextColor(Color.WHITE);
        }
        fiveDaySkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the five-day skip schedules the data load and records the current time.
                // That time is the readTime checked in initViews on later launches.
                scheduleAppDataLoad();
                SharedPrefrencesUtil.saveData(context, "time", "readTime", System.currentTimeMillis());

                countdownSeconds = 0;
                loggingInView.setVisibility(View.VISIBLE);
                if (countdownSeconds == 0) {
                    loginCountdownText.setText("");
                } else {
                    loginCountdownText.setText(countdownSeconds + "");
                }

                handler.postDelayed(countdownRunnable, 1000);
            }
        });

        splashImageResIds.clear();

        Boolean first = (Boolean) SharedPrefrencesUtil.getData(context, "frist_workmate", "splash", true);
        // The preference value of first is overwritten by the time check: 5 days is 432,000,000
        // ms, which still fits in int. With no readTime saved the default 0 makes the difference
        // huge, so first becomes true.
        long readTime = (long) SharedPrefrencesUtil.getData(context, "time", "readTime", 0l);
        if (System.currentTimeMillis() - readTime > 5 * 24 * 60 * 60 * 1000) {
            first = true;
        } else {
            first = false;
        }

        // Both branches set the same views, hide the banner pager and set readyToNavigate, so the
        // choice has no visible effect here.
        if (first) {

            versionNum.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            startLoadingAnimation();

            viewPagerParent.setVisibility(View.GONE);
            readyToNavigate = true;

        } else {
            versionNum.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            startLoadingAnimation();

            viewPagerParent.setVisibility(View.GONE);
            readyToNavigate = true;
        }

        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleAppDataLoad();
            }
        });

        // The banner is wired up even though initViews hides its parent view.
        initBanner();

        // Reading the intent here means cloudShapeWkt is known before any navigation path uses it.
        handleIncomingIntent();


        // The two string literals are equal, so this branch is taken: the product id and version
        // prefix are set here and productIdConfirmed skips the custom-product dialog later.
        if ("2".equals("2")) {
            productIdConfirmed = true;
            Common.PRODUCT_ID = "landwork-cq-hx";
            Common.VERSION_BETA = "版本: V";
        } else {
            productIdConfirmed = false;
        }



        //获取版本号
        versionNum.setText(Common.VERSION_BETA + surveyApp.getLocalVersion(this));
    }

    /**
     * Sets up the image pager over splashImageResIds. Tapping a page advances to the next one, and
     * tapping the last page starts the data load together with the logging-in overlay and
     * countdown.
     */
    private void initBanner() {
        bannerAdapter = new ItemPagerAdapter<Integer>(splashImageResIds) {
            @Override
            public View createView(int position) {
                ImageView imageView = new ImageView(context);
                // The first image is scaled to fit inside the page, while later ones are stretched
                // to fill it; Glide loads each one by its resource id.
                if (position == 0) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                Glide.with(context).load(splashImageResIds.get(position)).into(imageView);
                return imageView;
            }
        };

        bannerAdapter.setListener(new ItemPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                // position is compared with size - 1, so with three images a tap on page 0 or 1
                // moves forward and a tap on page 2 starts loading.
                if (position != splashImageResIds.size() - 1) {
                    splashPager.setCurrentItem(position + 1, true);
                } else {
                    scheduleAppDataLoad();

                    countdownSeconds = 0;
                    loggingInView.setVisibility(View.VISIBLE);
                    if (countdownSeconds == 0) {
                        loginCountdownText.setText("");
                    } else {
                        loginCountdownText.setText(countdownSeconds + "");
                    }

                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        });

        splashPager.setAdapter(bannerAdapter);
        splashPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The five-day skip link is visible only on the first and last pages; any page
                // change hides the login image, version text and skip text.
                if (position == 0 || position == splashImageResIds.size() - 1) {
                    fiveDaySkipText.setVisibility(View.VISIBLE);
                } else {
                    fiveDaySkipText.setVisibility(View.GONE);
                }

                loginImage.setVisibility(View.GONE);
                versionNum.setVisibility(View.INVISIBLE);
                skipText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        splashPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the pager, so swiping still works.
                return false;
            }
        });

    }

    /**
     * Shows an optional custom-product-id dialog before the version check. The check then runs
     * unless productIdConfirmed is still false.
     */
    private void checkProductIdThenStart() {
        if (!productIdConfirmed) {
            // The condition negates a comparison of two equal literals, so this dialog block is
            // not entered.
            if (!"2".equals("2")) {
                if (this.customProductDialog == null) {
                    this.customProductDialog = new MessageDialog2(this.context, null, "是否自定义产品编号？", 2);
                    customProductDialog.setCanceledOnTouchOutside(false);
                    customProductDialog.setButtonTexts("否", "去自定义");
                    customProductDialog.setListener(new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dlg) {
                            customProductDialog.dismiss();

                            EditDialog editDialog = new EditDialog(context, "请填写产品编号", 2);
                            editDialog.setCanceledOnTouchOutside(false);
                            editDialog.setButtonTexts("取消", "确定");
                            editDialog.setCallback(new EditDialog.EditDialogCallback() {
                                @Override
                                public void onCancel(EditDialog dialog) {
                                    editDialog.dismiss();
                                    productIdConfirmed = true;
                                    Common.PRODUCT_ID = "landwork-chn";
                                    // Cancelling the edit dialog confirms the fixed product id and
                                    // continues with the version check.
                                    checkApkVersion();
                                }

                                @Override
                                public void onConfirm(EditDialog dialog, String text) {
                                    // An empty entry only shows a toast and keeps the dialog open,
                                    // so PRODUCT_ID is never set to an empty string here.
                                    if(TextUtils.isEmpty(text)){
                                        ToastUtil.showMsg(context, "产品编号不能为空");
                                    }else{
                                        Common.PRODUCT_ID = text;
                                        productIdConfirmed = true;
                                        editDialog.dismiss();
                                        checkApkVersion();
                                    }

                                }
                            });
                            editDialog.show();
                            editDialog.resize(0.85, 0.25);
                        }

                        @Override
                        public void onNegative(MessageDialog2 dlg) {
                            customProductDialog.dismiss();
                            productIdConfirmed = true;
                            checkApkVersion();
                        }
                    });
                    customProductDialog.show();
                    customProductDialog.setSize(0.85, 0.2);
                }
            }
        }

        // checkApkVersion returns at once while productIdConfirmed is false, so this call does
        // nothing while a dialog is still waiting. Each dialog path sets the flag and calls
        // checkApkVersion again.
        checkApkVersion();
    }

    @Permission(requestCode = 201, value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    private void requestStoragePermission() {
        // 方法体在 permissionAdvice 中，经 PermissionAspect 申请权限后执行
        JoinPoint joinPoint = Factory.makeJP(null, this, this);
        try {
            // The @Permission annotation is read back from this method by reflection and handed to
            // PermissionAspect along with a closure over this activity and the join point, so the
            // aspect receives the requested permissions and request code.
            Annotation annotation = SplashActivity.class.getDeclaredMethod("requestStoragePermission").getAnnotation(Permission.class);
            PermissionAspect.aspectOf().aProceedingJoinPoint(
                    new SplashActivityAdviceClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648), (Permission) annotation);
        } catch (NoSuchMethodException e) {
            // The method name matches the declaration above, so the lookup is expected to succeed;
            // a failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    static final void permissionAdvice(SplashActivity activity, JoinPoint joinPoint) {
    }

    /**
     * Runs on the UI thread when message 13 arrives, after the version query either succeeded or
     * failed. It either starts the update flow, deferring the data load until the update dialog is
     * dismissed, or schedules the data load directly.
     */
    private void onSplashReady() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipText.setVisibility(View.GONE);
                loadingImage.setVisibility(View.VISIBLE);
                startLoadingAnimation();

                userSkipped = true;
                // When the update dialog was already dismissed, its listener has scheduled the
                // load, so skipping does not schedule it again.
                if (!updateDismissed) {

                    scheduleAppDataLoad();
                }
            }
        });

        // needUpdate compares against the version info that getApkVersionFromServer stored in
        // surveyApp.
        if (UpdateApkUtil.needUpdate(this, surveyApp)) {
            checkInstallPermissionAndUpdate();
            UpdateApkUtil.setOnUpdateApkListener(new UpdateApkUtil.OnUpdateApkListener() {
                @Override
                public void dismiss() {
                    updateDismissed = true;

                    scheduleAppDataLoad();
                }
            });
        } else {
            if (readyToNavigate) {

                scheduleAppDataLoad();
            }
        }
    }

    private void installUpdate() {
        UpdateApkUtil.processVersion(this, surveyApp);
    }

    /**
     * Opens the per-app unknown-sources screen with request code 202; onActivityResult continues
     * the install when that screen returns RESULT_OK.
     */
    private void openUnknownSourcesSettings() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 202);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only request 202 with RESULT_OK retries the install; any other result leaves the
            // update unapplied.
            if (requestCode == 202) {
                installUpdate();
            }
        }
    }

    /**
     * Reads the wkt query parameter from the launch URI into cloudShapeWkt. Sessions are cleared
     * when there is no intent, no URI, no wkt, or when MainActivity is not on the stack.
     */
    private void handleIncomingIntent() {
        cloudShapeWkt = null;
        Intent intent = getIntent();
        if (intent == null) {
            surveyApp.getSurveyLogic().clearSessions();
            return;
        }
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri == null) {
                surveyApp.getSurveyLogic().clearSessions();
            } else {
                cloudShapeWkt = uri.getQueryParameter("wkt");
                if (cloudShapeWkt == null) {
                    surveyApp.getSurveyLogic().clearSessions();
                } else {

                    Log.i("haha", "initIntent: " + cloudShapeWkt);

                    // When MainActivity is already on the stack, the shape goes out as a
                    // "cloud.call" broadcast. All other activities except MainActivity are closed,
                    // and MainActivity is started again with the shape. The splash flow itself
                    // keeps running afterwards.
                    if (ActivityCollector.isMainInStack()) {
                        Intent broadIntent = new Intent("cloud.call");
                        broadIntent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                        sendBroadcast(broadIntent);

                        ActivityCollector.finishOtherActivityExceptMain();

                        // The intent is built from the current top activity, which is taken after
                        // the other activities have been finished.
                        Intent mainIntent = new Intent(ActivityCollector.getTopActivity(), MainActivity.class);
                        mainIntent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                        startActivity(mainIntent);
                    } else {
                        surveyApp.getSurveyLogic().clearSessions();
                    }
                }
            }
        }
    }

    private void startLoadingAnimation() {
        // The animation is reloaded on each call, and startAnimation replaces any animation
        // already running on loadingImage.
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_loading_animation);
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * Chooses the next screen once loginRunnable has finished. Failure codes are compared in
     * order: exact codes 1 to 6, then prefixes 7 and "0-", then the two token messages, then the
     * expired-password text. Any other failure falls back to offline mode.
     */
    private void navigateByLoginResult() {
        //根据登录结果跳转界面
        if (loginSucceeded == false) {
            if (messageBuffer.toString().equals("1")) {  //用户不存在
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("userIsExist", true);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().equals("2")) { //用户名或密码错误
                ToastUtil.showMsg(SplashActivity.this, "用户名或密码错误");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().equals("3")) { //数据表中该用户没有simid
                ToastUtil.showMsg(SplashActivity.this, "数据表中该用户没有simid");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().equals("4")) { //登录账户与设备已绑定，请修改账户信息！
                ToastUtil.showMsg(SplashActivity.this, "登录账户与设备已绑定，请修改账户信息！");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().equals("5")) { //该用户已绑定sim卡id！
                ToastUtil.showMsg(SplashActivity.this, "该用户已绑定sim卡id");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().equals("6")) { //审核中...
                ToastUtil.showMsg(SplashActivity.this, "审核中...");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().startsWith("7")) { //审核没通过Or其他
                // Every "7-" in the text is removed before it is shown. Example: "7-审核未通过" is
                // shown as "审核未通过".
                ToastUtil.showMsg(SplashActivity.this, messageBuffer.toString().replace("7-", ""));
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().startsWith("0-")) { //登录不存在时返回以“0-”开头
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("userIsExist", true);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().equals("验证码不能为空,且长度必须是6位！")
                    || messageBuffer.toString().equals("token已过期")) { //验证码不能为空，清空token，让用户重新登录
                // Clearing login_token means the next launch fails the mode-1 credential check in
                // checkLoginAndProceed and goes straight to LoginActivity.
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (messageBuffer.toString().contains("密码") && messageBuffer.toString().contains("过期")) {
                //账号已登录，但密码过期，执行登录完成后的操作
                enterAfterLogin(messageBuffer);
            } else {
                // Any other failure text falls through to here and still opens MainActivity with
                // cached data.
                enterOfflineMode();
            }
        } else {
            enterAfterLogin(new StringBuffer());
        }
    }

    /**
     * Logs in to the messaging SDK's AuthService with the account's accid and token. Success is
     * silent; failure or exception shows a long toast with the code or exception text.
     */
    private void loginCloudService() {

        String accid = surveyApp.getMyAccount().accid;
        String token = surveyApp.getMyAccount().token;

        // 创建账号信息
        LoginInfo info = new LoginInfo(accid, token);

        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(SplashActivity.this, "网易云服务器连接失败，请检查网络并退出重新登录！code_" + code, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(SplashActivity.this, "网易云服务器连接失败，请检查网络并退出重新登录！exception_" + exception.toString(), Toast.LENGTH_LONG).show();

            }
        };

        // 调用SDK登录接口登录

        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(info);

        loginRequest.setCallback(callback);
    }


    /**
     * Runs on a new thread. It resolves the server address, from the server or else from the
     * cached serverurl, and then gathers the apps on the server's list. Every exit goes through
     * handleDetectedApps, which continues on the UI thread.
     */
    private void initAppDataInBackground() {
        if (!isFinishing()) {
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> appInfos = new ArrayList<>();
                boolean haveData = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, messageBuffer);
                if (!haveData) {
                    String productID = (String) SharedPrefrencesUtil.getData(context, "user", "productid", "");
                    // The cached server URL is used only if it was saved for the same product id
                    // as the current one.
                    if (!productID.equals(Common.PRODUCT_ID)) {
                        // When no server address can be resolved, an empty list is passed on.
                        // handleDetectedApps then goes to checkLoginAndProceed, which repeats the
                        // cache checks with toasts when the network is down.
                        handleDetectedApps(appInfos);
                        return;
                    }
                    String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
                    if (TextUtils.isEmpty(serverurl)) {
                        handleDetectedApps(appInfos);
                        return;
                    }
                    boolean hasIpInfo = surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, messageBuffer);
                    if (!hasIpInfo) {
                        handleDetectedApps(appInfos);
                        return;
                    }
                }
                //出现虚假定位应用，需要提示并推出app
                List<AppInfo> appListDB = new ArrayList<>();
                List<AppInfo> appInfos0 = new ArrayList<>();
                List<AppInfo> appInfos1 = new ArrayList<>();
                // If the app-list query fails, the detection is skipped and appInfos stays empty,
                // so the flow goes on to login.
                boolean getFlg2 = surveyApp.getSurveyLogic().getInventedLocationAppList(appListDB, messageBuffer);
                if (getFlg2) {
                    appInfos0 = findLauncherApps(appListDB);
                    appInfos1 = findRunningVirtualApps(appListDB);

                    // Launcher matches are taken as they are; running matches are added only if
                    // their package is not already in the list, which keeps one entry per package
                    // for apps found both ways.
                    appInfos.addAll(appInfos0);
                    for (AppInfo app1 : appInfos1) {
                        //遍历
                        boolean findApp = false;
                        for (AppInfo app0 : appInfos) {
                            if (app1.getPackagename().equals(app0.getPackagename())) {
                                findApp = true;
                                break;
                            }
                        }
                        if (!findApp) {
                            appInfos.add(app1);

                        }
                    }

                }
                handleDetectedApps(appInfos);

            }
        }).start();
    }


    /**
     * Parses the cached cloudItems JSON array with one JSON object string per element and appends
     * each non-null CloudNode to the application's list. The list is not cleared first, and empty
     * or unparsable cached text leaves it unchanged.
     */
    private void loadCloudNodes() {
        String data = (String) SharedPrefrencesUtil.getData(context, "user", "cloudItems", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String nodeStr = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(nodeStr)) {
                            CloudNode node = JSONObject.parseObject(nodeStr, CloudNode.class);
                            if (node != null) {
                                surveyApp.getCloudNodeList().add(node);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parsing as loadCloudNodes, but reads the analyseItems preference and fills the
     * application's analyse node list.
     */
    private void loadAnalyseNodes() {
        String data = (String) SharedPrefrencesUtil.getData(context, "user", "analyseItems", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String nodeStr = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(nodeStr)) {
                            CloudNode node = JSONObject.parseObject(nodeStr, CloudNode.class);
                            if (node != null) {
                                surveyApp.getAnalyseNodeList().add(node);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fills the application's photo configs from the photoConfigs preference. When nothing is
     * stored, three built-in entries are used, with areamin/areamax bounds of 0–20, 20–200 and
     * 200–99999, each upper bound matching the next lower bound.
     */
    private void loadPhotoConfigs() {
        String data = (String) SharedPrefrencesUtil.getData(context, "user", "photoConfigs", "");

        if (TextUtils.isEmpty(data)) {
            //写入默认测试数据
            data = "[{\"areamin\":0,\"areamax\":20,\"photomin\":0,\"photomax\":24,\"videomin\":0,\"videomax\":3,\"dronemin\":0,\"dronemax\":999}," +
                    "{\"areamin\":20,\"areamax\":200,\"photomin\":0,\"photomax\":36,\"videomin\":0,\"videomax\":5,\"dronemin\":0,\"dronemax\":999}," +
                    "{\"areamin\":200,\"areamax\":99999,\"photomin\":0,\"photomax\":48,\"videomin\":0,\"videomax\":10,\"dronemin\":0,\"dronemax\":999}]";
        }

        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String nodeStr = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(nodeStr)) {
                        PhotoConfig node = JSONObject.parseObject(nodeStr, PhotoConfig.class);
                        if (node != null) {
                            surveyApp.getPhotoConfigs().add(node);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until the product id is confirmed or while UpdateApkUtil is already handling an
     * update. Otherwise it queries the server version on a new thread and sends message 13 whether
     * or not the query succeeded.
     */
    public void checkApkVersion() {
        if (productIdConfirmed) {
            if (UpdateApkUtil.isHandlingUpdate()) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String localVersion = UpdateApkUtil.getVersionName(SplashActivity.this.context);
                    boolean gotVersion = surveyApp.getSurveyLogic().getApkVersionFromServer(surveyApp, localVersion, Common.PRODUCT_ID, messageBuffer);
                    if (gotVersion) {
                        handler.sendEmptyMessage(13);
                    } else {
                        // On failure the flow still goes on to onSplashReady; needUpdate there
                        // decides based on whatever version info surveyApp holds.
                        splashDelayMillis = 1000;
                        handler.sendEmptyMessage(13);
                    }
                }
            }).start();
        }
    }

    /**
     * Called from the background thread, so it moves to the UI thread before showing the warning
     * dialog or going on to login. A non-empty list stops the flow at the warning.
     */
    public void handleDetectedApps(List<AppInfo> apps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtil.isNotEmpty(apps)) {
                    showVirtualLocationWarning(apps);
                } else {
                    checkLoginAndProceed();
                }
            }
        });
    }

    public void checkInstallPermissionAndUpdate() {
        // From API 26 the app needs the per-app install permission; if it is missing, the settings
        // screen is opened and the install is retried in onActivityResult.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                openUnknownSourcesSettings();
            } else {
                installUpdate();
            }
        } else {
            installUpdate();
        }
    }

    /**
     * Decides between LoginActivity, offline mode and the online login thread. Mode 0 needs a
     * stored login name and password, and mode 1 needs a stored phone number and token. Any other
     * mode value skips the credential check.
     */
    public void checkLoginAndProceed() {
        if (loginChecked) {
            return;
        }
        loginChecked = true;
        // Clearing the first-run flag here means the privacy dialog is not shown again once the
        // flow has reached login, even if the user never tapped confirm.
        SharedPrefrencesUtil.saveData(context, "frist_workmate", "splash", false);
        // Without a network connection the cached server URL must match the current product and
        // parse into address info. Otherwise a toast is shown and the activity stays on the splash
        // screen, because loginChecked blocks any retry.
        if (!ConnectUtil.isNetworkConnected(context)) {
            String productID = (String) SharedPrefrencesUtil.getData(context, "user", "productid", "");
            if (!productID.equals(Common.PRODUCT_ID)) {
                ToastUtil.showMsg(context, "获取serverurl失败：" + messageBuffer);
                return;
            }
            String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
            if (TextUtils.isEmpty(serverurl)) {
                ToastUtil.showMsg(context, "缓存serverur为空");
                return;
            }
            boolean hasIpInfo = surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, messageBuffer);
            if (!hasIpInfo) {
                ToastUtil.showMsg(context, "获取缓存serverurl失败：" + messageBuffer);
                return;
            }
            //获取token 与 登录类型

            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            loginInfo = new PubDef.GwLoginInfo();
            loginInfo.longMode = sp.getInt("loginmode_2.13", 0);
            loginInfo.tel = sp.getString("login_tel", "");
            loginInfo.token = sp.getString("login_token", "");
            loginInfo.loginName = sp.getString("loginname", "");
            loginInfo.passWord = sp.getString("password", "");

            //没有登录账号先进入登录界面
            if ((loginInfo.longMode == 0 &&
                    (TextUtils.isEmpty(loginInfo.loginName) || TextUtils.isEmpty(loginInfo.passWord))) ||
                    (loginInfo.longMode == 1 &&
                            (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token)))) {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }
                startActivity(intent);
                finish();
            } else if (!ConnectUtil.isNetworkConnected(this.context)) {
                enterOfflineMode();
            } else {
                new Thread(loginRunnable).start();
            }
            return;
        }
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        loginInfo = new PubDef.GwLoginInfo();
        loginInfo.longMode = sp.getInt("loginmode_2.13", 0);
        loginInfo.tel = sp.getString("login_tel", "");
        loginInfo.token = sp.getString("login_token", "");
        loginInfo.loginName = sp.getString("loginname", "");
        loginInfo.passWord = sp.getString("password", "");

        //没有登录账号先进入登录界面
        if ((loginInfo.longMode == 0 &&
                (TextUtils.isEmpty(loginInfo.loginName) || TextUtils.isEmpty(loginInfo.passWord))) ||
                (loginInfo.longMode == 1 &&
                        (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token)))) {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            if (cloudShapeWkt != null) {
                intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
            }
            startActivity(intent);
            finish();
        } else if (!ConnectUtil.isNetworkConnected(this.context)) {
            // With stored credentials but no connection, the app opens MainActivity offline with
            // cached data.
            enterOfflineMode();
        } else {
            new Thread(loginRunnable).start();
        }
    }


    /**
     * Opens MainActivity in offline mode using only locally stored data. The user id and name come
     * from preferences, the OSS bucket and endpoint from the last successful query, image sources
     * from the user database, and nodes and photo configs from cached JSON.
     */
    public void enterOfflineMode() {
        ToastUtil.showMsg(SplashActivity.this, "离线登录，部分功能不能用！");
        //若已有账号登录，则取出账号信息先离线登录
        SharedPreferences sharedPreferences = SplashActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userID = sharedPreferences.getString("userId", "");
        String username = sharedPreferences.getString("username", "");
        surveyApp.setLogin(true);
        surveyApp.setOnlineLogin(false);
        surveyApp.setUserID(userID);
        surveyApp.setUserName(username);

        //启动用户数据库连接
        surveyApp.initDbManager(messageBuffer);

        // The same lazy creation and avatar-URL rules as in loginRunnable apply, but here only the
        // cached bucket and endpoint are used.
        if(surveyApp.getApplyOss()==null)
            surveyApp.setApplyOss(new PubDef.ApplyOss());
        surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
        surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");

        String user_imgurl=(String)SharedPrefrencesUtil.getData(context,"user","user_imgurl","");
        if(surveyApp.getApplyOss()!=null && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket) &&!TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)&&!TextUtils.isEmpty(user_imgurl)) {
            String full_user_imgurl="http://"+surveyApp.getApplyOss().bucket+"."+surveyApp.getApplyOss().endpoint+File.separator+user_imgurl;
            surveyApp.setUserImgUrl(full_user_imgurl);
            SharedPrefrencesUtil.saveData(context,"user","full_user_imgurl",full_user_imgurl);
        }else{
            surveyApp.setUserImgUrl("");
            SharedPrefrencesUtil.saveData(context,"user","full_user_imgurl","");
        }
        //数据库中取影像源
        if (!(UserDbManager.getInstance(this) != null &&
                UserDbManager.getInstance(this).
                        getImageSourceListFromDb(surveyApp.getImageSourceList(), messageBuffer))) {
            LogWriter.writeErrorLog(SplashActivity.this, "从数据库中获取数据源失败：" + messageBuffer);
        }

        //加载云查询节点
        loadCloudNodes();
        loadAnalyseNodes();
        //加载试点照片拍照配置
        loadPhotoConfigs();


        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (cloudShapeWkt != null) {
            intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
        }
        startActivity(intent);
        finish();

    }

    /**
     * Held in a field so scheduleAppDataLoad can remove a pending run by identity before posting a
     * new one.
     */
    private final Runnable appDataLoadRunnable = new Runnable() {
        @Override
        public void run() {
            initAppDataInBackground();
        }
    };

    /**
     * The run is posted on the activity's handler; the click listeners and message 13 all call
     * this on the UI thread. A call replaces any pending run with one 2.5 s later, and onDestroy
     * removes a pending run along with the handler's other callbacks.
     */
    public void scheduleAppDataLoad() {

        // Removing before posting keeps at most one run pending. Example: calls at t=0 s and t=1 s
        // give a single load at t=3.5 s.
        handler.removeCallbacks(appDataLoadRunnable);
        handler.postDelayed(appDataLoadRunnable, 2500);
    }

}
