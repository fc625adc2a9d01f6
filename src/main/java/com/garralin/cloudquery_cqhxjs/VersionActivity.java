/*
 * Shows the installed app's icon, name and version, plus the latest release details from the local
 * database, and lets an online user start an in-app update. initViews fills the screen and uses
 * the server apk info held by SurveyApp to decide whether to show the update row. A check-update
 * click runs checkForUpdate, which calls startUpdate only when the server version is newer. On
 * Android 8.0 and later startUpdate first checks that the app may install packages, and if not it
 * sends the user to the unknown-sources settings screen; onActivityResult resumes the install when
 * they return.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.util.AppInfoUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UpdateApkUtil;

public class VersionActivity extends BaseActivity {
	/** 图标 */
	private ImageView appIconView;
	/** 名称 */
	private TextView appNameView;
	/** 版本 */
	private TextView versionNameView;
	/** 更新时间 */
	private TextView updateTimeView;
	/** 更新内容 */
	private TextView updateContentView;
	/** 检查更新按钮 */
	private View checkUpdateView;
	/** 权限按钮 */
	private TextView permissionView;

	private SurveyApp surveyApp;

	/**
	 * Passed to getApkVersion together with apkInfo; this class never reads its contents.
	 */
	private StringBuffer messageBuffer = new StringBuffer();
	/** 当前版本名称 */
	private String currentVersionName;
	/** 最新版本名称 */
	private String latestVersionName;
	private PubDef.ApkInfo apkInfo;


	private void initViews() {
		this.appIconView = findViewById(R.id.activity_version_app_iv);
		this.appNameView = findViewById(R.id.activity_version_app_name);
		this.versionNameView = findViewById(R.id.activity_vetsion_name);
		this.updateTimeView = findViewById(R.id.activity_version_time);
		this.updateContentView = findViewById(R.id.activity_version_new);
		this.checkUpdateView = findViewById(R.id.activity_version_checkupdate);
		this.permissionView =  findViewById(R.id.permission);
		LinearLayout llDetectionUpdate = findViewById(R.id.ll_detection_update);

		// The icon and name lookups are guarded separately, so a failure logs and falls back to
		// the launcher icon or an empty name instead of aborting the screen.
		try {
			this.appIconView.setImageDrawable(AppInfoUtil
					.getAppIcon(this));
		} catch (Exception ex) {
			LogUtils.e("VersionActivity", "获取App图标失败！---" + ex.getMessage());
			this.appIconView.setImageResource(R.drawable.ic_launcher);
		}

		try {
			this.appNameView.setText(AppInfoUtil.getAppName(this));
		} catch (Exception ex) {
			LogUtils.e("VersionActivity", "获取App名称失败！---" + ex.getMessage());
			this.appNameView.setText("");
		}

		this.checkUpdateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 离线登录时，不允许获取服务器上版本更新信息
				if (!surveyApp.isOnlineLogin()) {
					ToastUtil.showMsg(VersionActivity.this,
							"离线登录状态，不支持使用该功能!");
				} else {
					checkForUpdate();
				}
			}
		});

		// Version names are compared part by part as numbers, so "1.10" counts as newer than "1.9".
		currentVersionName = UpdateApkUtil.getVersionName(this);
		this.versionNameView.setText("当前版本：" + currentVersionName);
		// Without server apk info, latestVersionName stays null, the update row keeps its layout
		// visibility, and checking always reports up to date.
		if(surveyApp.getApkInfo() != null && surveyApp.getApkInfo().version != null) {
			latestVersionName = surveyApp.getApkInfo().version;
			if (UpdateApkUtil.compareVersions(latestVersionName, currentVersionName) > 0) {
				llDetectionUpdate.setVisibility(View.VISIBLE);
			} else {
				llDetectionUpdate.setVisibility(View.GONE);
			}
		}

		// A fresh ApkInfo is filled in by the database call. The update time and content lines are
		// set only when that call returns true, and otherwise keep their layout text.
		apkInfo = new PubDef.ApkInfo();

		if(UserDbManager.getInstance(m_Activity).getApkVersion(apkInfo, messageBuffer)){
			updateTimeView.setText("更新时间：" + apkInfo.createTime);
			updateContentView.setText("更新内容：\n" + apkInfo.log);
		}

		permissionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens WebActivity with no extras.
				Intent intent = new Intent(m_Activity, WebActivity.class);

				startActivity(intent);
			}
		});


	}

	private void checkForUpdate() {
		if (latestVersionName != null && UpdateApkUtil.compareVersions(latestVersionName, currentVersionName) > 0) {
			// startUpdate either installs at once or leaves the install to onActivityResult after
			// the settings screen.
			startUpdate();
			UpdateApkUtil.setOnUpdateApkListener(null);
		} else {
			ToastUtil.showMsg(this, "当前已是最新版本...");
		}
	}

	private void installUpdate(){
		// Hands the actual download and install to UpdateApkUtil, together with the application
		// object.
		UpdateApkUtil.processVersion(this, surveyApp);
	}

	//跳转到未知来源设置界面
	private void openUnknownSourcesSettings(){
		Uri packageUri = Uri.parse("package:" + getPackageName());
		//跳转到特定的安装设置页
		Intent settingIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
		// 0xCA is the request code onActivityResult checks for before resuming the install.
		startActivityForResult(settingIntent, 0xCA);
	}

	public void startUpdate(){
		// Below API 26 there is no per-app install permission to check, so installing goes ahead
		// directly.
		if (Build.VERSION.SDK_INT >= 26) {
			boolean b = getPackageManager().canRequestPackageInstalls();
			if (b) {
				installUpdate();
			} else {
				//请求安装未知应用来源的权限
				openUnknownSourcesSettings();
			}
		} else {
			installUpdate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Installing continues only when the unknown-sources permission is now granted. Otherwise
		// nothing happens.
		if(requestCode==0xCA && (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls())){
			installUpdate();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		setTitle("版本信息");

		// surveyApp must be set before initViews, which reads its apk info and, on click, its
		// login state.
		surveyApp = (SurveyApp)this.getApplication();
		initViews();
	}




}
