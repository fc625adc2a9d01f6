/*
 * Runs the login screen, which has three ways in: username and password, phone number with an SMS
 * code, or WeChat authorization. If the device has no network, or the server refuses with an
 * unrecognised message, it falls back to an offline check against values saved in the "user"
 * SharedPreferences. Slow work runs on background threads: loginRunnable, the SMS sender, the
 * password-tip fetch and the WeChat receiver's thread. Each writes shared fields such as
 * loginSuccess, resultMessage and wxUserInfo, then posts to the main thread, where handler message
 * 1 leads to handleLoginResult. onCreate must bind the views before restoring saved state and
 * registering the WeChat receiver. onDestroy cancels the timer, pending messages and the receiver.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import java.lang.annotation.Annotation;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegistActivity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.SoftInputUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 *
 */

public class LoginActivity extends Activity {
    /**
     * Set to the activity itself in onCreate. Helpers and inner classes use it for toasts, dialogs
     * and preference access.
     */
    private Context context;
    SurveyApp surveyApp;
    /**
     * Shared busy indicator. The login button, the WeChat receiver and the password-tip request
     * show it. Handler messages 1, 3 and 202 and the tip callback dismiss it, and onDestroy
     * dismisses it too.
     */
    ProgressDialog progressDialog;
    /**
     * 微信相关
     */
    private IWXAPI wxApi;
    /**
     * App id used in initWxApi to create and register the WeChat API. The receiver's thread also
     * passes it, with wxAppSecret, to fetch the access token.
     */
    private String wxAppId = "YOUR_WX_APP_ID";
    private String wxAppSecret = "YOUR_WX_APP_SECRET";
    /**
     * Set true on the WeChat receiver's thread only after the user info has been fetched. While
     * true, loginRunnable forces mode 0, and a failed login clears the auto-filled fields.
     * handleLoginResult, onCreate and onDestroy reset it to false.
     */
    private boolean isWxLogin = false;
    /**
     * Created lazily by loginRunnable. The WeChat receiver replaces it with a fresh instance
     * holding the access token and openid, which loginRunnable then reuses, so those two values
     * ride along with the next login.
     */
    private PubDef.GwLoginInfo loginInfo;
    private WxLoginReceiver wxReceiver;
    private View loginByPhoneView;
    private TextView loginByPhoneText;
    private View loginByPhoneLine;
    private View loginByPasswordView;
    private TextView loginByPasswordText;
    private View loginByPasswordLine;
    private View usernameView;
    private View phoneView;
    private GwEditText phoneEdit;
    private View verifyCodeView;
    private GwEditText verifyCodeEdit;
    private TextView sendCodeText;
    private View passwordView;
    private GwEditText usernameEdit;//用户名
    private GwEditText passwordEdit;//密码
    private View rememberView;
    private ImageView rememberCheck;
    private View passwordTipView;
    private ImageView passwordTipCheck;
    private TextView passwordTipText;
    private Button loginButton;
    private TextView registText;
    private ImageView wechatImage;
    private DataExportDialog progressPopup;

    //标识是否登录成功
    private boolean loginSuccess = false;
    //从后台返回的信息
    StringBuffer resultMessage = new StringBuffer();

    /**
     * Main-thread dispatcher for results from worker threads, keyed by msg.what. Code 1 means
     * login finished, 201 and 202 are WeChat success and failure, and 3 is registration data.
     * Codes 2, 6 and 7 drive progressPopup, and 4, 5 and 8 save downloaded lists to local
     * databases, logging any failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2)//更新进度
            {
                // arg1 and arg2 carry the progress numbers straight into the popup's
                // updateProgress.
                progressPopup.updateProgress(msg.arg1, msg.arg2);
            } else if (msg.what == 6)//任务完成
            {
                progressPopup.dismiss();
            } else if (msg.what == 7) {
                progressPopup.dismiss();
                showDataLoadFailedDialog();
            } else if (msg.what == 1) {
                progressDialog.dismiss();
                // Relies on the worker having written loginSuccess and resultMessage before it
                // sent this message.
                handleLoginResult();
            } else if (msg.what == 5) {
                // A null manager and a failed save are treated the same: both only write an error
                // log with resultMessage, and the screen carries on.
                if (MissionDbManager.getInstance(context) == null
                        || !MissionDbManager.getInstance(context).saveTaskList(layerList, resultMessage)) {
                    LogWriter.writeErrorLog(context, "保存图层信息失败：" + resultMessage);
                }
            } else if (msg.what == 4) {
                if (UserDbManager.getInstance(context) == null
                        || !UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), resultMessage)) {
                    LogWriter.writeErrorLog(context, "保存影像数据源信息失败：" + resultMessage);
                }
            } else if (msg.what == 8) {
                if (UserDbManager.getInstance(context) == null
                        || !UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, resultMessage)) {
                    LogWriter.writeErrorLog(context, "保存耕地等别标注信息失败：" + resultMessage);
                }
            } else if (msg.what == 3) {
                progressDialog.dismiss();
                // Here loginSuccess is reused to mean that the registration data arrived, not that
                // a login happened.
                if (loginSuccess)//成功获取到注册数据
                {
                    Intent toReigstIntent = new Intent(context, RegistActivity.class);
                    Bundle data = new Bundle();
                    // The role list is cast to Serializable to fit in the Bundle. The runtime list
                    // object must implement Serializable, or the cast throws.
                    data.putSerializable("roleList", (Serializable) surveyApp.getRoleList());
                    toReigstIntent.putExtras(data);
                    startActivity(toReigstIntent);
                } else {
                    ToastUtil.showMsg(context, "获取注册数据失败：" + resultMessage);
                }
            } else if (msg.what == 202) {
                progressDialog.dismiss();
                ToastUtil.showMsg(context, "微信登录失败：" + resultMessage);
            } else if (msg.what == 201) {
                ToastUtil.showMsg(context, "微信已授权登录！", 2000);
                // wxUserInfo holds '#'-separated fields: the first becomes the username and the
                // second the password. For example, "alice#p1" fills "alice" and "p1".
                usernameEdit.setText(wxUserInfo.toString().split("#")[0]);
                passwordEdit.setText(wxUserInfo.toString().split("#")[1]);
                // White text marks the auto-filled WeChat credentials. handleLoginResult sets them
                // back to color_555555 if that login fails.
                usernameEdit.setTextColor(Color.WHITE);
                passwordEdit.setTextColor(Color.WHITE);

                // Skips validateInput and the network check on purpose. The receiver has already
                // shown progressDialog, and message 1 will dismiss it.
                startLogin();
            }
        }
    };

    /**
     * Starts true and is toggled by rememberView. It decides whether restoreLoginState fills the
     * password, whether onLoginSuccess stores it again, and whether onDestroy blanks the stored
     * password.
     */
    private boolean rememberPassword = true;//记住密码标志
    /**
     * Loaded from the "saveTime" key by restoreLoginState.
     */
    private long saveTime = 0;
    private boolean isRegistered = false;

    /**
     * Set true only after a successful password-tip fetch. Any edit to the username, or clearing
     * it, resets it to false.
     */
    private boolean passwordTipChecked = false;//密码提示是否选中
    /**
     * Filled by getPswtipByUsername on the tip thread and read on the UI thread to build the
     * dialog. It is emptied before each fetch.
     */
    private StringBuffer passwordTip = new StringBuffer();//密码提示
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private List<Task> layerList = new ArrayList<>();
    /**
     * Filled by getWxUser on the WeChat thread as '#'-separated fields. Handler message 201 splits
     * it into the username and password fields.
     */
    private StringBuffer wxUserInfo = new StringBuffer();//微信用户信息

    /**
     * Cleared before each online login and handed to login() to be filled, so it only holds the
     * latest attempt's areas.
     */
    private List<PubDef.AreaEntity> areaList = new ArrayList<>();

    /**
     * 保存版本更新包信息
     */
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();

    private TextView versionText;

    volatile boolean inventedLocationFound = false;

    /**
     * Read from the launching intent's "cloud_shape_wkt" extra. Both the online and offline paths
     * pass it on to MainActivity when it is not null.
     */
    private String cloudShapeWkt = null;

    /**
     * Holds the most recent 60-second resend countdown so that onDestroy can cancel it.
     */
    private CountDownTimer verifyCodeTimer;

    /**
     * 登录方式，0:用户名和密码登录，1:手机号+短信验证码登录
     */
    private int loginMode = 0;

    /**
     * Login job run by startLogin on a new thread. It copies the form fields into loginInfo and
     * calls the server login. On success it loads or falls back to the OSS settings and builds the
     * avatar URL. It then posts message 1 whether login succeeded or failed.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            if (loginInfo == null) {
                loginInfo = new PubDef.GwLoginInfo();
            }
            if (isWxLogin)//微信登陆
            {
                // WeChat credentials arrive in the username and password fields, so the password
                // mode must be used even if the phone tab is showing.
                loginMode = 0;
            }

            loginInfo.longMode = loginMode;
            loginInfo.loginName = usernameEdit.getText().toString().trim();
            loginInfo.passWord = passwordEdit.getText().toString().trim();
            loginInfo.tel = phoneEdit.getText().toString().trim();
            loginInfo.verifyCode = verifyCodeEdit.getText().toString().trim();
            areaList.clear();
            // login() fills areaList and resultMessage. resultMessage later selects the branch in
            // handleLoginResult: numeric codes, "7-" or "0-" prefixes, or free text.
            loginSuccess = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(LoginActivity.this)
                    , surveyApp, loginInfo, PhoneUtil.getDeviceId(context)
                    , PhoneUtil.getMyUUID(context), null, areaList,
                    surveyApp.getMyAccount(), isWxLogin, resultMessage);
            if (loginSuccess) {
                surveyApp.setNeedBindAlias(true);
                if (surveyApp.getApplyOss() == null) {
                    surveyApp.setApplyOss(new PubDef.ApplyOss());
                }
                // On success, the fresh bucket and endpoint are cached in preferences. On failure,
                // the cached pair is used instead, defaulting to "" when nothing was ever saved.
                if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(), resultMessage)) {//获取OSS成功
                    SharedPrefrencesUtil.saveData(context, "user", "oss_bucket", surveyApp.getApplyOss().bucket);
                    SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint", surveyApp.getApplyOss().endpoint);
                } else {
                    surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                    surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                }

                String filePath = (String) SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
                if (surveyApp.getApplyOss() != null
                        && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket)
                        && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)
                        && !TextUtils.isEmpty(filePath)) {
                    String userImgurl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + filePath;
                    surveyApp.setUserImgUrl(userImgurl);
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", userImgurl);
                } else {
                    // If any part is missing, the URL is blanked both in memory and in
                    // preferences, so an old avatar URL is not kept.
                    surveyApp.setUserImgUrl("");
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                }

            }
            // Posting unconditionally lets the main thread dismiss the dialog and handle both
            // outcomes.
            handler.sendEmptyMessage(1);
        }
    };

    @Permission(value = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
            requestCode = 201)
    private void requestStoragePermissions() {
        // 方法体在 permissionAdvice 中，经 PermissionAspect 申请权限后执行
        JoinPoint joinPoint = Factory.makeJP(null, this, this);
        try {
            // The annotation is read by reflection from this very method. getDeclaredMethod finds
            // private methods. If the method name changes, NoSuchMethodException is thrown, which
            // is wrapped in a RuntimeException.
            Annotation annotation = LoginActivity.class.getDeclaredMethod("requestStoragePermissions").getAnnotation(Permission.class);
            PermissionAspect.aspectOf().aProceedingJoinPoint(
                    new LoginActivityAdviceClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648), (Permission) annotation);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    static final void permissionAdvice(LoginActivity activity, JoinPoint joinPoint) {
        // 权限申请由切面处理
    }

    // 供 LoginActivityMockLocationCheck 调用的访问方法
    static void accessShowFakeLocationWarning(LoginActivity activity, String locationName) {
        // Package-level bridge so another class can trigger the private warning dialog.
        activity.showFakeLocationWarning(locationName);
    }

    /**
     * Shows the mock-location warning. Its only labelled button is the exit button. The positive
     * action commits isInventedLocation = true and the app name to the "user" preferences, then
     * finishes. The dismiss listener also finishes the activity, so closing the dialog by any
     * route ends the screen.
     */
    private void showFakeLocationWarning(final String locationName) {
        MessageDialog2 dialog = new MessageDialog2(this, null, " 检测到您的手机安装了虚拟定位软件，请立刻卸载！", 4);
        dialog.setHighlight("检测到您的手机安装了虚拟定位软件，请立刻卸载！");
        dialog.setButtonTexts(null, "退出");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 messageDialog) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor userEdit = sharedPreferences.edit();
                userEdit.putBoolean("isInventedLocation", true);
                userEdit.putString("InventedLocationname", locationName);
                // commit() writes synchronously, so the flag is on disk before the activity
                // finishes.
                userEdit.commit();
                dialog.dismiss();
                LoginActivity.this.finish();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LoginActivity.this.finish();
            }
        });
        // Touching outside cannot close the dialog. Only a button or the back key dismisses it,
        // and either one still finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.84, 0.23);
    }

    /**
     * Only swaps the checkbox icon. Callers must update passwordTipChecked themselves.
     */
    private void setPasswordTipChecked(boolean check) {
        if (check) {
            passwordTipCheck.setImageResource(R.mipmap.icon_check_rec_sel_blue);
        } else {
            passwordTipCheck.setImageResource(R.mipmap.icon_check_rec_normal_blue);
        }
    }

    /**
     * Clears errorInfo and returns true only when both a GPS receiver and an orientation sensor
     * exist. GPS is checked first, so a device lacking both reports only the GPS message. onCreate
     * passes resultMessage, so the text can be toasted.
     */
    private boolean checkDeviceSensors(StringBuffer errorInfo) {
        boolean result = false;
        errorInfo.setLength(0);
        //不再检测root
        PhoneUtil.isRoot();
        boolean hasGPS = PhoneUtil.hasGPS(this);
        boolean hasOrientationSensor = PhoneUtil.hasOrientationSensor(this);
        if (!hasGPS)//检测GPS
        {
            errorInfo.append("该设备无GPS传感器！");
        } else if (!hasOrientationSensor) {
            errorInfo.append("该设备无方向传感器！");
        } else {
            result = true;
        }
        return result;
    }

    // 供 LoginActivityMockLocationCheck 调用的访问方法
    static boolean accessFindMockLocationLibrary(LoginActivity activity, List<String> appList, StringBuffer buffer) {
        return activity.findMockLocationLibrary(appList, buffer);
    }

    /**
     * Scans /proc/self/maps line by line. At the first line that contains any entry of appList, it
     * appends that entry to buffer and returns true. For example, if the list holds "libx" and a
     * mapped path ends in "libx.so", buffer becomes "libx". No match, an empty list or any
     * exception gives false.
     */
    private boolean findMockLocationLibrary(List<String> appList, StringBuffer buffer) {
        boolean result = false;
        buffer.setLength(0);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));

            // /proc/self/maps 记录当前进程已加载的可执行代码信息
            String line;
            while ((line = reader.readLine()) != null) {
                // Every mapping line is logged at info level before matching, so a long maps file
                // produces many log lines.
                Log.i("LoginActivity", line);
                boolean found = false;
                // 在虚拟定位的应用列表中去查找可执行代码中是否有对应的信息，若有则文件读取器返回true
                for (int i = 0; i < appList.size(); i++) {
                    if (line.contains(appList.get(i))) {
                        buffer.append(appList.get(i));
                        found = true;
                        // The search stops at the first match, so buffer holds at most one name.
                        break;
                    }
                }
                if (found) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            // 文件读取器抛出异常时，文件读取器返回false
            result = false;
        } finally {
            // The reader is closed in finally on every path, and errors from close are ignored so
            // they cannot change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Binds every widget and attaches all click and text listeners. It must run after
     * setContentView, and before restoreLoginState, which calls the tab views' click handlers.
     */
    private void initViews() {
        loginByPhoneView = findViewById(R.id.view_login_by_phone);
        loginByPhoneText = findViewById(R.id.tv_login_by_phone);
        loginByPhoneLine = findViewById(R.id.line_login_by_phone);
        loginByPasswordView = findViewById(R.id.view_login_by_password);
        loginByPasswordText = findViewById(R.id.tv_login_by_password);
        loginByPasswordLine = findViewById(R.id.line_login_by_password);
        usernameView = findViewById(R.id.view_username);
        passwordView = findViewById(R.id.view_password);
        phoneView = findViewById(R.id.view_phone);
        phoneEdit = findViewById(R.id.et_phone);
        verifyCodeView = findViewById(R.id.view_verify_code);
        verifyCodeEdit = findViewById(R.id.et_verify_code);
        sendCodeText = findViewById(R.id.tv_send_code);
        usernameEdit = (GwEditText) findViewById(R.id.activity_login_et_username);
        passwordEdit = (GwEditText) findViewById(R.id.activity_login_et_pwd);
        rememberView = findViewById(R.id.activity_login_remember);
        rememberCheck = (ImageView) findViewById(R.id.activity_login_remember_check);
        passwordTipView = findViewById(R.id.activity_login_pswtip);
        passwordTipCheck = (ImageView) findViewById(R.id.activity_login_pswtip_check);
        passwordTipText = (TextView) findViewById(R.id.activity_login_pswtip_tv);
        loginButton = (Button) findViewById(R.id.activity_login_btn);
        registText = (TextView) findViewById(R.id.activity_login_tv_regist);
        wechatImage = (ImageView) findViewById(R.id.activity_login_iv_wx);

        versionText = (TextView) findViewById(R.id.version_num);
        // The version label is the Common.VERSION_BETA prefix followed by the installed version
        // name.
        versionText.setText(Common.VERSION_BETA + SurveyApp.getLocalVersion(this));

        // Syncs the tip checkbox icon with the field's initial false value.
        setPasswordTipChecked(passwordTipChecked);

        TextView forgetPasswordText = findViewById(R.id.activity_login_tv_forget_password);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // Passes the untrimmed username text as the "username" extra.
                intent.putExtra("username", usernameEdit.getText().toString());
                startActivity(intent);
            }
        });

        // Clearing the username also wipes the password and the tip mark, since both belonged to
        // the old name.
        usernameEdit.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                passwordEdit.setText("");
                passwordTipChecked = false;
                setPasswordTipChecked(passwordTipChecked);
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any change to the name, including the setText in restoreLoginState, unmarks the
                // tip, because it was fetched for a different name.
                passwordTipChecked = false;
                setPasswordTipChecked(passwordTipChecked);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rememberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the in-memory flag and icon. Storage is affected at login success
                // and in onDestroy.
                rememberPassword = !rememberPassword;
                if (rememberPassword) {
                    rememberCheck.setImageResource(R.mipmap.icon_check_rec_sel_blue);
                } else {
                    rememberCheck.setImageResource(R.mipmap.icon_check_rec_normal_blue);
                }
            }
        });
        passwordTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordTip();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {//登陆操作
            public void onClick(View v) {
                // Input is validated first. The static CloudDbManager.mInstance is then set to
                // null before either login path runs.
                if (validateInput()) {
                    if (CloudDbManager.mInstance != null) {
                        CloudDbManager.mInstance = null;
                    }
                    if (!ConnectUtil.isNetworkConnected(context)) {
                        // With no network, the server is never contacted. Passing false adds the
                        // "network unavailable" line to the offline message.
                        offlineLogin(false);
                    } else {
                        progressDialog.show();
                        progressDialog.setTitle("请稍后…");
                        startLogin();//开始登录
                    }
                }
            }
        });
        registText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    Intent intent = new Intent(context, RegistActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        wechatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    // Asks WeChat for the snsapi_userinfo scope. The result comes back through the
                    // receiver, which listens for the "BROADCAST_WX" action carrying a "CODE_WX"
                    // extra.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    wxApi.sendReq(req);
                }
            }
        });
        // Switches the form to phone plus SMS code. The tab text turns white and the other tab's
        // text #333333, each field pair is shown or hidden, and loginMode becomes 1.
        loginByPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByPhoneText.setTextColor(Color.parseColor("#ffffff"));
                loginByPhoneLine.setVisibility(View.VISIBLE);
                loginByPasswordText.setTextColor(Color.parseColor("#333333"));
                loginByPasswordLine.setVisibility(View.INVISIBLE);
                phoneView.setVisibility(View.VISIBLE);
                verifyCodeView.setVisibility(View.VISIBLE);
                usernameView.setVisibility(View.GONE);
                passwordView.setVisibility(View.GONE);
                loginMode = 1;
            }
        });
        // Mirror of the phone tab: shows the username and password fields and sets loginMode to 0.
        loginByPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByPasswordText.setTextColor(Color.parseColor("#ffffff"));
                loginByPasswordLine.setVisibility(View.VISIBLE);
                loginByPhoneText.setTextColor(Color.parseColor("#333333"));
                loginByPhoneLine.setVisibility(View.INVISIBLE);
                usernameView.setVisibility(View.VISIBLE);
                passwordView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
                verifyCodeView.setVisibility(View.GONE);
                loginMode = 0;
            }
        });
        // Checks network, a non-empty phone and isMobileNO before sending. The button is disabled
        // before the thread starts, so repeated taps cannot send twice. On failure it shows the
        // server text and re-enables the button. On success a 60-second countdown keeps it
        // disabled.
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneEdit.requestFocus();
                } else if (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.getText().length());
                } else {
                    sendCodeText.setEnabled(false);
                    verifyCodeEdit.requestFocus();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            if (!surveyApp.getSurveyLogic().sendsmscodeSthx(phoneEdit.getText().toString().trim(), resultMessage)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsgInCenterLong(context, resultMessage.toString());
                                        sendCodeText.setEnabled(true);
                                    }
                                });
                            } else {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsgInCenterLong(context, "已发送");
                                        // Ticks once a second and shows the whole seconds left:
                                        // 45,300 ms remaining shows 45. onFinish restores the
                                        // button label and enables it again.
                                        verifyCodeTimer = new CountDownTimer(60 * 1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                sendCodeText.setText("已发送(" + (millisUntilFinished / 1000) + "s)");
                                            }

                                            @Override
                                            public void onFinish() {
                                                sendCodeText.setEnabled(true);
                                                sendCodeText.setText("获取验证码");
                                            }
                                        }.start();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Completes an online login. It sets the app's login flags, saves the form state, optionally
     * stores the password, starts the IM login, opens MainActivity and finishes. After finish()
     * the method keeps running to set up the databases and save the account.
     */
    private void onLoginSuccess(StringBuffer resultMsg) {
        surveyApp.setNeedBindAlias(true);
        surveyApp.setLogin(true);
        surveyApp.setOnlineLogin(true);
        // Reads "userId" before saveLoginState below overwrites that key with Common.SP_USERID.
        surveyApp.setUserID((String) SharedPrefrencesUtil.getData(context, "user", "userId", "")); // this user's paths (chat.db) before the IM login delivers
        saveLoginState();
        // resultMsg is empty for a normal success. For an expired-password login it carries the
        // server text, which sets pwd_out_of_date to 1.
        if (resultMsg.toString().contains("密码已过期")) {
            SharedPrefrencesUtil.saveData(context, "user", "pwd_out_of_date", 1);
        }

        String userName = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
        surveyApp.setUserName(userName);
        String roleNames = (String) SharedPrefrencesUtil.getData(context, "user", "roleNames", "");

        boolean man = (Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        int edit = (Integer) SharedPrefrencesUtil.getData(context, "user", "edit", 0);
        int isNew = (Integer) SharedPrefrencesUtil.getData(context, "user", "isNew", 0);
        // Writes loginname and password again. Together with the clear in onDestroy when the flag
        // is off, this decides whether the password survives.
        if (rememberPassword) {
            SharedPreferences sharedPreferences = getSharedPreferences("user",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor loginNameEdit = sharedPreferences.edit();
            loginNameEdit.putString("loginname", usernameEdit.getText().toString().trim());
            loginNameEdit.putString("password", passwordEdit.getText().toString().trim());
            loginNameEdit.commit();
        }

        // The IM login is asynchronous; its callbacks only toast failures and do not block moving
        // to MainActivity.
        loginIm();

        Class nextActivity = MainActivity.class;
        Intent intent = new Intent(this, nextActivity);
        if (cloudShapeWkt != null) {
            intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
        }
        startActivity(intent);
        finish();

        // finish() only schedules destruction, so these steps still run. Database setup comes
        // first, then the account update; a failed update is only logged.
        surveyApp.initDbManager(resultMsg);
        if (!UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), resultMsg)) {
            LogWriter.writeErrorLog(context, "更新用户信息失败：" + resultMsg);
        }
    }

    /**
     * Offline login. testConnection is false when the device has no network and true when the
     * server replied with an unclassified failure. It starts from the server text, checks the form
     * against stored credentials and, on a match, restores the cached OSS, avatar and image-source
     * data before opening MainActivity in offline state.
     */
    private void offlineLogin(boolean testConnection) {
        StringBuffer msg = new StringBuffer();

        msg.append(resultMessage);
        SharedPreferences sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        int saveLoginmode = sharedPreferences.getInt("loginmode_2.13", 0);
        String tel = sharedPreferences.getString("login_tel", "");
        String token = sharedPreferences.getString("login_token", "");
        String username = sharedPreferences.getString("loginname", "");
        String password = sharedPreferences.getString("password", "");
        String userId = sharedPreferences.getString("userId", "");

        // Fails early only when the saved mode is password mode and no username or password was
        // ever stored. A saved phone mode skips this and goes on to the match test.
        if (saveLoginmode == 0 && (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))) {
            if (msg.length() > 0) {
                msg.append('\n');
            }
            // Messages containing the registration hint text are shown as they are, without the
            // offline-failure suffix.
            if (!msg.toString().contains("重庆调查云注册")) {
                msg.append("离线登录失败！");
            }
            ToastUtil.showMsgLongTime(context, msg.toString());
        } else {
            String name = usernameEdit.getText().toString().trim();
            String pwd = passwordEdit.getText().toString().trim();
            if (msg.length() > 0) {
                msg.append('\n');
            }

            if (!testConnection) {
                msg.append("当前网络连接不可用\n");
            }

            // Uses the current tab, not the saved mode. In phone mode the stored tel must be
            // non-empty and equal the phone field. In password mode the stored name must be
            // non-empty and both name and password must match the fields exactly.
            boolean matched = loginMode == 1
                    ? !TextUtils.isEmpty(tel) && tel.equals(phoneEdit.getText().toString().trim())
                    : !TextUtils.isEmpty(username) && username.equals(name) && password.equals(pwd);
            if (matched) {
                // A maintenance notice gets a shorter suffix than the usual "some features
                // unavailable" note.
                if (msg.toString().contains("系统维护中，部分功能暂停使用")) {
                    msg.append("离线登录！");
                } else {
                    msg.append("离线登录，部分功能不可用！");
                }
                ToastUtil.showMsg(context, msg.toString());

                if (surveyApp.getApplyOss() == null) {
                    surveyApp.setApplyOss(new PubDef.ApplyOss());
                }
                // Offline, only the cached OSS bucket and endpoint are available, and they default
                // to "" when absent.
                surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");

                String filePath = (String) SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
                if (surveyApp.getApplyOss() != null
                        && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket)
                        && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)
                        && !TextUtils.isEmpty(filePath)) {
                    String userImgurl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + filePath;
                    surveyApp.setUserImgUrl(userImgurl);
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", userImgurl);
                } else {
                    surveyApp.setUserImgUrl("");
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                }

                // Image sources come from the local database instead of the server. A missing
                // manager or failed read is only logged.
                if (UserDbManager.getInstance(context) == null
                        || !UserDbManager.getInstance(context).getImageSourceListFromDb(surveyApp.getImageSourceList(), resultMessage)) {
                    LogWriter.writeErrorLog(context, "从数据库中获取数据源失败：" + resultMessage);
                }
                // Marks an offline session. The IM login is not started and alias binding is
                // turned off on this path.
                surveyApp.setLogin(true);
                surveyApp.setOnlineLogin(false);
                surveyApp.setNeedBindAlias(false);
                surveyApp.setUserName(name);

                Class nextActivity = MainActivity.class;
                Intent intent = new Intent(this, nextActivity);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }

                startActivity(intent);
                finish();
            } else {
                if (!msg.toString().contains("重庆调查云注册")) {
                    msg.append("离线登录失败！");
                }
                ToastUtil.showMsgLongTime(context, msg.toString());
            }
        }
    }

    /**
     * Lists launcher activities and returns true at the first one whose package name exactly
     * equals an entry in the list, appending that app's label to appName. Unlike the maps scan,
     * this uses exact equality rather than substring matching.
     */
    final boolean findInstalledAppInList(List<String> inventedLocationList, StringBuffer appName) {
        boolean result = false;
        appName.setLength(0);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = this.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < resolveInfoList.size(); i++) {
            ResolveInfo resovleInfo = resolveInfoList.get(i);
            String packageName = resovleInfo.activityInfo.packageName;
            CharSequence label = resovleInfo.activityInfo.loadLabel(this.getPackageManager());

            for (int j = 0; j < inventedLocationList.size(); j++) {
                if (packageName.equals(inventedLocationList.get(j))) {
                    result = true;
                    appName.append(label);
                    break;
                }
            }
            if (result) {
                break;
            }
        }

        return result;
    }

    //初始化微信api
    private void initWxApi() {
        // The API is created with signature checking on and registered under the app id. The
        // broadcast receiver for the authorization result is registered right after.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
        registerWxReceiver();
    }

    /**
     * Fetches the password hint for the username, or the phone number in phone mode. An empty key
     * or no network stops with a toast. The result arrives on a worker thread and is shown on the
     * UI thread as a dialog or a failure toast.
     */
    private void requestPasswordTip() {
        String username = "";
        if (loginMode == 0) {
            if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "请先输入用户名");
                usernameEdit.requestFocus();
                return;
            } else {
                username = usernameEdit.getText().toString().trim();
            }
        } else if (loginMode == 1) {
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "请先输入手机号码");
                phoneEdit.requestFocus();
                return;
            } else {
                username = phoneEdit.getText().toString().trim();
            }
        }
        if (!ConnectUtil.isNetworkConnected(context)) {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            progressDialog.show();
            progressDialog.setTitle("请稍后…");
            // Copied into a new local because username is reassigned above, and the anonymous
            // Runnable can only capture effectively final variables.
            String user = username;
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    long startTime = SystemClock.elapsedRealtime();

                    passwordTip.setLength(0);
                    // Stores the tip result in loginSuccess, the same field the login flow uses.
                    loginSuccess = surveyApp.getSurveyLogic().getPswtipByUsername(user, passwordTip, resultMessage);
                    long endTime = SystemClock.elapsedRealtime();
                    // Pads the wait to at least one second so the progress dialog does not flash.
                    // A reply after 300 ms sleeps for the remaining 700 ms.
                    if (endTime - startTime < 1000) {
                        try {
                            Thread.sleep(1000 - (endTime - startTime));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (loginSuccess) {
                                passwordTipChecked = true;
                                setPasswordTipChecked(passwordTipChecked);
                                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                dialog.setCancelable(true);
                                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                                // A successful call with an empty tip shows the "no password tip"
                                // text and no title.
                                if (passwordTip.length() == 0) {
                                    dialog.setMessage("无密码提示");
                                } else {
                                    dialog.setTitle("您的密码提示是：");
                                    dialog.setMessage(passwordTip);
                                }
                                dialog.create().show();
                            } else {
                                String msg = resultMessage.toString();
                                // replace removes every "7-", not only the leading one. For
                                // example, "7-no such user" is shown as "no such user".
                                if (msg.contains("7-")) {
                                    msg = msg.replace("7-", "");
                                }
                                ToastUtil.showMsg(context, "获取密码提示失败：" + msg);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Refills the form from the "user" preferences: registration flag, save time, login name, the
     * password when remember is on, and phone. It then reapplies the saved mode by calling the
     * matching tab's click handler, so the field visibility and loginMode follow the same code as
     * a tap.
     */
    private void restoreLoginState() {

        SharedPreferences sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        isRegistered = sharedPreferences.getBoolean("isRegist", false);
        saveTime = sharedPreferences.getLong("saveTime", 0);

        if (isRegistered) {
            registText.setVisibility(View.VISIBLE);
        } else {
            registText.setVisibility(View.VISIBLE);
        }
        String currentLoginName = sharedPreferences.getString("loginname", "");
        usernameEdit.setText(currentLoginName);
        if (rememberPassword) {
            passwordEdit.setText(sharedPreferences.getString("password", ""));
        }
        String currentTel = sharedPreferences.getString("login_tel", "");
        phoneEdit.setText(currentTel);
        loginMode = sharedPreferences.getInt("loginmode_2.13", 0);
        if (loginMode == 0) {
            // callOnClick runs the listener at once, which sets loginMode again to the same value
            // and updates the tabs.
            loginByPasswordView.callOnClick();
        } else {
            loginByPhoneView.callOnClick();
        }
    }

    /**
     * Checks the fields for the active mode in order and stops at the first problem with a toast
     * and focus. Mode 0 needs a name and a password. Mode 1 needs a phone, a valid mobile number
     * and a code. Any other mode value returns false.
     */
    private boolean validateInput() {
        boolean result = false;
        if (loginMode == 0) {
            if (usernameEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "用户名不能为空！");
                usernameEdit.requestFocus();
            } else if (passwordEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "密码不能为空！");
                passwordEdit.requestFocus();
            } else {
                result = true;
            }
        } else if (loginMode == 1) {
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "手机号码不能为空！");
                phoneEdit.requestFocus();
            } else if (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "手机号码不合法！");
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().length());
            } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "验证码不能为空！");
                verifyCodeEdit.requestFocus();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each call starts a new thread running loginRunnable, and the result comes back through
     * handler message 1.
     */
    private void startLogin() {
        Thread thread = new Thread(loginRunnable);
        thread.start();
    }

    /**
     * Routes the server result. Codes "1" to "6" match exactly. Any text starting with "7" shows
     * the text with "7-" removed and clears isRegist. "0-" means the user does not exist. The
     * three SMS and token messages clear the saved login_token. An expired password still logs in,
     * and anything else tries offline login.
     */
    private void handleLoginResult() {
        if (loginSuccess)//玩家登陆成功
        {
            onLoginSuccess(new StringBuffer());
        } else//玩家登陆失败
        {
            // A failed WeChat login clears the auto-filled fields and their white color. An
            // expired password keeps them, because that case continues into onLoginSuccess, which
            // saves them.
            if (isWxLogin && !resultMessage.toString().contains("密码已过期")) {
                usernameEdit.setText("");
                passwordEdit.setText("");
                usernameEdit.setTextColor(getResources().getColor(R.color.color_555555));
                passwordEdit.setTextColor(getResources().getColor(R.color.color_555555));
            }

            surveyApp.setNeedBindAlias(false);
            if (resultMessage.toString().equals("1")) {
                showUserNotExistDialog();
            } else if (resultMessage.toString().equals("2")) {
                ToastUtil.showMsg(this, "用户名或密码错误");
            } else if (resultMessage.toString().equals("3")) {
                ToastUtil.showMsg(this, "数据表中该用户没有simid");
            } else if (resultMessage.toString().equals("4")) {
                ToastUtil.showMsg(this, "登录账户与设备已绑定，请修改账户信息！");
            } else if (resultMessage.toString().equals("5")) {
                ToastUtil.showMsg(this, "该用户已绑定sim卡id");
            } else if (resultMessage.toString().equals("6")) {
                ToastUtil.showMsg(this, "审核中...");
            } else if (resultMessage.toString().startsWith("7")) {
                ToastUtil.showMsg(this, resultMessage.toString().replace("7-", ""));
                SharedPreferences sharedPreferences = getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isRegist", false);
                editor.commit();
                registText.setVisibility(View.VISIBLE);
            } else if (resultMessage.toString().startsWith("0-")) {
                showUserNotExistDialog();
            } else if (resultMessage.toString().equals("验证码不能为空,且长度必须是6位！") || resultMessage.toString().equals("短信验证码不正确！") || resultMessage.toString().equals("token已过期")) {
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                ToastUtil.showMsg(context, resultMessage.toString());
            } else //使用离线登陆
            {
                if (resultMessage.toString().contains("密码已过期")) {
                    onLoginSuccess(resultMessage);
                } else {
                    offlineLogin(true);
                }
            }
        }
        // Reset after every result so the next manual login is not treated as a WeChat one.
        isWxLogin = false;
    }

    /**
     * Saves the state that restoreLoginState and offlineLogin read back: registration flag, WeChat
     * flag, mode, phone, name, Common.SP_USERID and password. commit() makes the write
     * synchronous.
     */
    private void saveLoginState() {
        SharedPreferences sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor loginNameEdit = sharedPreferences.edit();

        loginNameEdit.putBoolean("isRegist", true);

        loginNameEdit.putBoolean("isWxLogin", isWxLogin);
        loginNameEdit.putInt("loginmode_2.13", loginMode);
        loginNameEdit.putString("login_tel", phoneEdit.getText().toString().trim());//验证码登录手机号
        loginNameEdit.putString("loginname", usernameEdit.getText().toString().trim());
        loginNameEdit.putString("userId", Common.SP_USERID);
        loginNameEdit.putString("password", passwordEdit.getText().toString().trim());
        loginNameEdit.commit();
    }

    /**
     * Used for result "1", the "0-" prefix and the launching intent's userIsExist extra. Both
     * buttons only dismiss it.
     */
    private void showUserNotExistDialog() {
        MessageDialog2 dialog = new MessageDialog2(context, null, "您的用户不存在，请联系本单位联络员注册后使用，如有问题可咨询省规划院管理员", 2);
        dialog.setButtonTexts(null, "确定");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 messageDialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.92, 0.33);
    }

    /**
     * Opened by handler message 7. As with the location warning, the exit button and the dismiss
     * listener both finish the activity, so any way of closing it leaves the screen.
     */
    private void showDataLoadFailedDialog() {
        MessageDialog2 dialog = new MessageDialog2(context, null, "区域数据未加载成功，请在网络\n较好的条件下重试！", 2);
        dialog.setButtonTexts(null, "退出");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 messageDialog) {
                dialog.dismiss();
                LoginActivity.this.finish();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LoginActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.9, 0.23);
    }

    //登录网易云IM
    private void loginIm() {
        // accid and token come from the account object that was passed to login(), so this must
        // run after a successful online login.
        final String account = surveyApp.getMyAccount().accid;
        final String token = surveyApp.getMyAccount().token;

        // 登录
        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {

                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(LoginActivity.this,
                                "网易云服务器连接失败，请检查网络并退出重新登录！code_" + code, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(LoginActivity.this, "网易云服务器连接失败，请检查网络并退出重新登录！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                };
        // The call returns at once and the result arrives through the callback. Success does
        // nothing here; failure shows a long toast with the code or exception text.
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    private void registerWxReceiver() {
        wxReceiver = new WxLoginReceiver();
        // Listens for the "BROADCAST_WX" action. onDestroy unregisters the receiver and sets the
        // field to null.
        registerReceiver(wxReceiver, new IntentFilter("BROADCAST_WX"));
    }

    /**
     * Handles the WeChat authorization result. An empty code means the user declined. Otherwise a
     * thread exchanges the code for "token#openid", stores both in a fresh loginInfo, and fetches
     * the user fields into wxUserInfo. It then sets isWxLogin and posts 201, or posts 202 with
     * resultMessage.
     */
    private class WxLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String code = intent.getStringExtra("CODE_WX");
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showMsg(LoginActivity.this.context, "已拒绝授权！");
                } else {
                    progressDialog.show();
                    progressDialog.setTitle("请稍后…");
                    new Thread(new Runnable() {
                        public void run() {
                            loginInfo = new PubDef.GwLoginInfo();
                            StringBuffer infoBuffer = new StringBuffer();
                            // 202 is posted only when the token call reports failure and the
                            // buffer has fewer than two '#' fields. Otherwise the first field
                            // becomes the access token and the second the openid.
                            if (!surveyApp.getSurveyLogic().getWxAccessToken(wxAppId, wxAppSecret, code, infoBuffer, resultMessage)
                                    && infoBuffer.toString().split("#").length < 2) {
                                handler.sendEmptyMessage(202);
                            } else {
                                loginInfo.wx_access_token = infoBuffer.toString().split("#")[0];
                                loginInfo.openid = infoBuffer.toString().split("#")[1];
                                // The same rule applies to the user-info call: 202 is posted only
                                // when the call fails and wxUserInfo has fewer than two fields.
                                if (!surveyApp.getSurveyLogic().getWxUser(infoBuffer.toString().split("#")[0], infoBuffer.toString().split("#")[1]
                                        , wxUserInfo, resultMessage)
                                        && wxUserInfo.toString().split("#").length < 2) {
                                    handler.sendEmptyMessage(202);
                                } else {
                                    isWxLogin = true;
                                    handler.sendEmptyMessage(201);
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Registers the activity with ActivityCollector, clears the logic layer's sessions, configures
     * the progress dialog and binds the views. Saved state is restored only when the sensor check
     * passes. It then reads the userIsExist and cloud_shape_wkt extras and finally sets up the
     * WeChat API and receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        this.setContentView(R.layout.activity_login);
        context = this;
        surveyApp = (SurveyApp) getApplication();

        surveyApp.getSurveyLogic().clearSessions();
        progressDialog = new ProgressDialog(context);
        Common.SetProgressDialog(progressDialog, 0);
        initViews();
        SoftInputUtil.hideSoftInput(this, usernameEdit);
        SoftInputUtil.hideSoftInput(this, passwordEdit);
        // When a sensor is missing, the reason is toasted and the saved form state is not
        // restored, but the buttons stay usable.
        if (checkDeviceSensors(resultMessage)) {
            restoreLoginState();
        } else {
            ToastUtil.showMsg(this, resultMessage.toString());
        }

        boolean flag = getIntent().getBooleanExtra("userIsExist", false);
        if (flag) {
            showUserNotExistDialog();
        }
        cloudShapeWkt = getIntent().getStringExtra("cloud_shape_wkt");
        isWxLogin = false;
        initWxApi();
    }

    /**
     * Dismisses the dialog and cancels the countdown so neither touches a destroyed window. It
     * blanks the stored password unless remember is on, drops pending handler messages so no late
     * result runs, and unregisters the WeChat receiver.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        super.onDestroy();
        if (!rememberPassword) {
            SharedPreferences sharedPreferences = getSharedPreferences("user",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor loginNameEdit = sharedPreferences.edit();
            loginNameEdit.putString("password", "");
            loginNameEdit.commit();
        }
        if (handler != null) {
            // A null token removes every pending callback and message for this handler.
            handler.removeCallbacksAndMessages(null);
        }
        ActivityCollector.removeActivity(this);

        if (this.wxReceiver != null) {
            this.unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
        isWxLogin = false;
    }

    /**
     * Rereads the registration flag each time the screen returns. Focus goes to the username when
     * it is empty, otherwise to the password.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        isRegistered = sharedPreferences.getBoolean("isRegist", false);
        if (isRegistered) {
            registText.setVisibility(View.VISIBLE);
        } else {
            registText.setVisibility(View.VISIBLE);
        }

        if (usernameEdit.getText().toString().length() == 0) {
            usernameEdit.requestFocus();
        } else {
            passwordEdit.requestFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The storage permission request runs on every start, including when returning from other
        // screens.
        requestStoragePermissions();
    }
}
