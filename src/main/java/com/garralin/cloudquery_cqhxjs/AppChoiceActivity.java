/*
 * Shows a grid of feature tiles and routes each tap by the user's permission codes. On creation it
 * reads the stored login name, password and user id from the "user" preferences, then fetches the
 * permitted codes and the drone app download address on a background thread. Internal features
 * store their code under "task_permission" and continue to MainActivity, or simply finish when
 * opened with From set to "main". External features launch another installed app with login
 * extras, or offer to download its APK when it is absent. onResume re-tints the external tiles by
 * install state, and the hidden right button runs the full logout.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateAppApkUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.sobot.chat.SobotApi;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class: AppChoiceActivity
 * @Description: App选择页面
 */
public class AppChoiceActivity extends BaseActivity{

    // Setting "cloudquery.downloads" (system property) points the download host of the companion apps elsewhere.
    private static final String DOWNLOAD_HOST = System.getProperty("cloudquery.downloads", "https://downloads.example");

    /**
     * Both default to an empty string when not stored, and are passed as NAME/PSW or
     * username/password extras to the external apps.
     */
    private String loginName;
    private String password;
    /**
     * Taken from this activity's launching intent and forwarded unchanged to MainActivity, so it
     * may be null.
     */
    private String cloudShapeWkt;
    private String notifyContent;
    /**
     * When this equals "main", choosing an internal feature finishes this screen instead of
     * starting a new MainActivity.
     */
    private String fromPage;
    private ProgressDialog progressDialog;
    private SurveyApp surveyApp;

    private LinearLayout fzjcLayout;
    private LinearLayout spjcLayout;
    private LinearLayout autopilotLayout;
    private LinearLayout lzgdLayout;
    private SharedPreferences preferences;
    /**
     * Starts empty and is replaced as a whole by the background fetch, so until that fetch
     * completes every gated tile reports no permission.
     */
    private volatile List<String> permissionList = new ArrayList<>();
    private String userId;
    /**
     * Shared by all click handlers; each handler resets it to false before scanning, so a previous
     * tap's result never carries over.
     */
    private boolean hasPermission = false;
    /**
     * Filled by the background fetch and read at click time; if it is still empty, the download
     * dialog reports an empty address instead of downloading.
     */
    private StringBuffer droneApkUrl = new StringBuffer();

    /**
     * Binds the tiles, loads credentials, starts the permission fetch and wires each tile to its
     * permission code; it needs surveyApp, progressDialog and mContext to be ready first.
     */
    private void initViews(){
        LinearLayout cgjcLayout = (LinearLayout) findViewById(R.id.ll_cgjc);
        fzjcLayout = (LinearLayout) findViewById(R.id.ll_fzjc);
        LinearLayout gbjcLayout = (LinearLayout) findViewById(R.id.ll_gbjc);
        LinearLayout bysxzLayout = (LinearLayout) findViewById(R.id.ll_bysxz);
        LinearLayout qsmjgLayout = (LinearLayout) findViewById(R.id.ll_qsmjg);
        LinearLayout djhsLayout = (LinearLayout) findViewById(R.id.ll_djhs);
        autopilotLayout = (LinearLayout) findViewById(R.id.ll_autopilot);
        lzgdLayout = (LinearLayout) findViewById(R.id.ll_lzgd);
        spjcLayout = (LinearLayout) findViewById(R.id.ll_spjc);
        LinearLayout zcqyLayout = (LinearLayout) findViewById(R.id.ll_zcqy);
        LinearLayout phjgLayout = (LinearLayout) findViewById(R.id.ll_phjg);
        LinearLayout znglLayout = (LinearLayout) findViewById(R.id.ll_zngl);

        // 获得用户账号
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing keys yield empty strings, so an absent account still reaches the fetch with an
        // empty userId.
        loginName = preferences.getString("loginname", "");
        password = preferences.getString("password", "");
        userId = preferences.getString("userId", "");

        // 获取APP权限
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The codes go into a fresh local list that is published to permissionList only
                // after getApplication returns; the extra StringBuffer argument is not read
                // afterwards.
                List<String> list = new ArrayList<>();
                surveyApp.getSurveyLogic().getApplication(list, userId, new StringBuffer());
                permissionList = list;
                // 获取无人机APP下载地址
                surveyApp.getSurveyLogic().getDroneApkUrl(droneApkUrl, new StringBuffer());
            }
        });

        // 初始化点击事件
        cgjcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop does not stop at the first match, so duplicates are harmless; for
                // example a list of GDBH then CGJC ends with hasPermission true.
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("CGJC".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else {
                    // commit writes synchronously, so the selected code is stored before
                    // navigation begins.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("task_permission", "CGJC");
                    editor.commit();
                    // 打开对应页面
                    navigateToMain();
                }
            }
        });

        fzjcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("FZJC".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else if (!MapUtil.isInstalled(AppChoiceActivity.this, "com.kingoit.onemap.investigation_sd_cqgdhc")) {
                    showDownloadDialog("您尚未下载【辅助决策】APP，暂时无法使用相关功能，是否下载安装？", DOWNLOAD_HOST + "/apk/third/fzjc.apk");
                } else {
                    try {
                        // The intent is explicit by action plus package, and the launch is wrapped
                        // so that an ActivityNotFoundException becomes a toast instead of a crash.
                        Intent intent = new Intent();
                        // 设置intent的Action属性
                        intent.setAction("com.kingoit.onemap_cqgdhc");
                        intent.setPackage("com.kingoit.onemap.investigation_sd_cqgdhc");
                        // 传入参数
                        intent.putExtra("APPKEY", "com.kingoit.onemap");
                        intent.putExtra("NAME", loginName);
                        intent.putExtra("PSW", password);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.getMessage();
                        ToastUtil.showMsg(mContext, "辅助决策打开失败！");
                    }
                }
            }
        });

        // Same install check, download fallback and launch flow as the previous tile, gated by the
        // code LZGD.
        lzgdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("LZGD".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else if (!MapUtil.isInstalled(AppChoiceActivity.this, "com.kingoit.onemap.investigation_sd_cqlzgdjf")) {
                    showDownloadDialog("您尚未下载【重庆农村乱占耕地】APP，暂时无法使用相关功能，是否下载安装？", DOWNLOAD_HOST + "/apk/third/lzgd.apk");
                } else {
                    try {
                        // 新建Intent
                        Intent intent = new Intent();
                        // 设置intent的Action属性
                        intent.setAction("com.kingoit.onemap_cqlzgdjf");
                        intent.setPackage("com.kingoit.onemap.investigation_sd_cqlzgdjf");
                        // 传入参数
                        intent.putExtra("APPKEY", "com.kingoit.onemap");
                        intent.putExtra("NAME", "测试");
                        intent.putExtra("PSW", "<PASSWORD>");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.getMessage();
                        ToastUtil.showMsg(mContext, "重庆农村乱占耕地打开失败！");
                    }
                }
            }
        });

        spjcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    // This tile is gated by the code YDSP, not by a code matching its view name.
                    if ("YDSP".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else if (!MapUtil.isInstalled(AppChoiceActivity.this, "com.kingoit.onemap.investigation_sd_cqydsp")) {
                    showDownloadDialog("您尚未下载【用地审批监测】APP，暂时无法使用相关功能，是否下载安装？", DOWNLOAD_HOST + "/apk/third/spjc.apk");
                } else {
                    try {
                        // 新建Intent
                        Intent intent = new Intent();
                        // 设置intent的Action属性
                        intent.setAction("com.kingoit.onemap_cqydsp");
                        intent.setPackage("com.kingoit.onemap.investigation_sd_cqydsp");
                        // 传入参数
                        intent.putExtra("APPKEY", "com.kingoit.onemap");
                        intent.putExtra("NAME", loginName);
                        intent.putExtra("PSW", password);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.getMessage();
                        ToastUtil.showMsg(mContext, "用地审批监测打开失败！");
                    }
                }
            }
        });

        // Internal feature gated by GDBH; stores the code and continues through navigateToMain.
        gbjcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("GDBH".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("task_permission", "GDBH");
                    editor.commit();
                    navigateToMain();
                }
            }
        });

        // Internal feature gated by BYSXZ, following the same store-and-navigate steps.
        bysxzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("BYSXZ".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("task_permission", "BYSXZ");
                    editor.commit();
                    navigateToMain();
                }
            }
        });

        // Gated by QSMZQ; unlike the other internal tiles it also sets show_zcqy_smzq to "smzq",
        // which onCreate clears whenever this screen is created again.
        qsmjgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("QSMZQ".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("task_permission", "QSMZQ");
                    editor.putString("show_zcqy_smzq", "smzq");
                    editor.commit();
                    // 打开对应页面
                    if ("main".equals(fromPage)) {
                        finish();
                    } else {
                        progressDialog.setTitle("数据加载中…");
                        progressDialog.show();
                        // 打开对应页面
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(AppChoiceActivity.this, MainActivity.class);
                                if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                                    intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyContent));
                                }
                                intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                                startActivity(intent);
                                finish();
                            }
                        }, 1);
                    }
                }
            }
        });

        // Internal feature gated by KFQDJHS.
        djhsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("KFQDJHS".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("task_permission", "KFQDJHS");
                    editor.commit();
                    navigateToMain();
                }
            }
        });

        // No permission check here: every tap only shows the not-yet-available toast.
        zcqyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
            }
        });

        // Gated by WRJ; the download address comes from the server-provided droneApkUrl rather
        // than DOWNLOAD_HOST, trimmed at click time.
        autopilotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("WRJ".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else if (!MapUtil.isInstalled(AppChoiceActivity.this, "com.garralin.autopilot")) {
                    showDownloadDialog("您尚未下载【无人机举证】APP，暂时无法使用相关功能，是否下载安装？", droneApkUrl.toString().trim());
                } else {
                    // The extras here use the lowercase keys appkey, username and password, and
                    // the launch adds FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent();
                    intent.setAction("com.garralin.autopilot.login");
                    intent.setPackage("com.garralin.autopilot");
                    intent.putExtra("appkey", "YOUR_AUTOPILOT_APP_KEY");
                    //用户名
                    intent.putExtra("username", loginName);
                    //密码
                    intent.putExtra("password", password);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Internal feature gated by PHJG.
        phjgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("PHJG".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("task_permission", "PHJG");
                    editor.commit();
                    navigateToMain();
                }
            }
        });

        // Internal feature gated by ZNGL.
        znglLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPermission = false;
                for (int i = 0; i < permissionList.size(); i++) {
                    if ("ZNGL".equals(permissionList.get(i))) {
                        hasPermission = true;
                    }
                }
                if (!hasPermission) {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("task_permission", "ZNGL");
                    editor.commit();
                    navigateToMain();
                }
            }
        });
    }

    /**
     * Shows a two-button confirmation dialog; on confirmation it hands the address to
     * UpdateAppApkUtil.downFile, and on cancel it only dismisses.
     */
    private void showDownloadDialog(String content, final String downloadUrl) {
        MessageDialog2 dialog = new MessageDialog2(AppChoiceActivity.this, content,
                "温馨提示", 2);
        dialog.setButtonTexts("取消", "下载");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                // On an empty address or no network the dialog stays open, so the user can retry
                // after reconnecting or cancel.
                if (TextUtils.isEmpty(downloadUrl)) {
                    ToastUtil.showMsg(AppChoiceActivity.this, "下载失败，下载地址为空！");
                } else if (!ConnectUtil.isNetworkConnected(AppChoiceActivity.this)) {
                    ToastUtil.showMsg(AppChoiceActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    dialog.dismiss();
                    // 参数
                    PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
                    apkInfo.isForce = "5";
                    apkInfo.path = downloadUrl;// 下载地址
                    // 下载安装包
                    UpdateAppApkUtil.downFile(apkInfo, AppChoiceActivity.this);
                }
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.32);
    }

    /**
     * Shared exit for the internal tiles: it either finishes this screen or opens MainActivity
     * behind a progress dialog.
     */
    private void navigateToMain() {
        if ("main".equals(fromPage)) {
            finish();
        } else {
            progressDialog.setTitle("数据加载中…");
            progressDialog.show();
            // 打开对应页面
            Handler handler = new Handler();
            // The start is posted to the main thread with a 1 ms delay, so it runs after the
            // current click callback has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AppChoiceActivity.this, MainActivity.class);
                    // The notification extra is forwarded only if this activity was itself
                    // launched with it; cloud_shape_wkt is always put, even when null.
                    if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                        intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyContent));
                    }
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                    startActivity(intent);
                    finish();
                }
            }, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: surveyApp and progressDialog must exist before initViews, and initViews
        // assigns preferences, which is used at the end of this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_choicet);
        ActivityCollector.addActivity(AppChoiceActivity.this);
        setTitle("国土调查云重庆分中心");
        surveyApp = (SurveyApp) getApplication();
        // 退出按钮
        setRightBtnText("退出");
        // The logout handler is attached, but the button stays invisible, so it only runs if
        // visibility is changed elsewhere.
        setRightBtnVisibility(View.INVISIBLE);
        setRightTextSize(14);
        setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored password and token, the layer setting, the task
                // configuration, the Sobot chat, the open activities, the database manager and
                // sessions, then stops further requests. It also unbinds the push alias, logs out
                // of the NIM auth service and finally opens LoginActivity.
                SharedPreferences preferences = mContext
                        .getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                //将密码清理
                editor.putString("password", "");
                // 清理token
                editor.putString("login_token", "");

                editor.commit();
                // 清理图层信息
                SharedPrefrencesUtil.saveData(mContext, "task_layer_filename", "task_layer_key", "");

                // 清理配置信息
                AllConfigTaskInfoHelper.clear();

                // 清理客服网络连接
                SobotApi.exitSobotChat(mContext);

                // Runs before LoginActivity is started, so that activity is opened after the
                // collected ones have been asked to finish.
                ActivityCollector.finishAll();
                //清理SurveyApp DbManager
                app.clearDbManager();

                //清除SurveyLogic登录用户session
                app.getSurveyLogic().clearSessions();

                //标识不能再继续向服务器请求数据
                app.setCanContinueSendRequest(false);

                //将个推别名取消绑定
                app.unBindGetuiAlias(app.getUserID());

                // 修改别名更新状态
                app.setNeedBindAlias(true);

                // 退出云信登录
                NIMClient.getService(AuthService.class).logout();

                //跳转界面
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Created here, before initViews, because the click handlers show it during navigation.
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);

        initViews();

        // These extras are read after the handlers are attached; that works because they are only
        // used inside click callbacks.
        cloudShapeWkt = getIntent().getStringExtra("cloud_shape_wkt");
        notifyContent = getIntent().getStringExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        fromPage = getIntent().getStringExtra("From");
        // 进入页面先清空show_zcqy_smzq标记
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("show_zcqy_smzq", "");
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from ActivityCollector and dismisses the progress dialog, which may still be
        // showing after navigation has finished this screen.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Rechecked on every resume, so an app installed or removed while away updates its tile;
        // the "_g" drawables mark apps that are not installed.
        super.onResume();
        // 判断是否安装应用程序
        if (!MapUtil.isInstalled(this, "com.kingoit.onemap.investigation_sd_cqgdhc")) {
            fzjcLayout.setBackgroundResource(R.drawable.icon_fzjc_app_g);
        } else {
            fzjcLayout.setBackgroundResource(R.drawable.icon_fzjc_app);
        }

        // 判断是否安装应用程序
        if (!MapUtil.isInstalled(this, "com.kingoit.onemap.investigation_sd_cqlzgdjf")) {
            lzgdLayout.setBackgroundResource(R.drawable.icon_lzgd_app_g);
        } else {
            lzgdLayout.setBackgroundResource(R.drawable.icon_lzgd_app);
        }

        if (!MapUtil.isInstalled(this, "com.kingoit.onemap.investigation_sd_cqydsp")) {
            spjcLayout.setBackgroundResource(R.drawable.icon_spjc_app_g);
        } else {
            spjcLayout.setBackgroundResource(R.drawable.icon_spjc_app);
        }

        if (!MapUtil.isInstalled(this, "com.garralin.autopilot")) {
            autopilotLayout.setBackgroundResource(R.drawable.icon_autopilot_app_g);
        } else {
            autopilotLayout.setBackgroundResource(R.drawable.icon_autopilot_app);
        }
    }
}
