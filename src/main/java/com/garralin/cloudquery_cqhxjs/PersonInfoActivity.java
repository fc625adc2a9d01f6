/*
 * Shows the signed-in user's profile on one screen and lets the user edit individual fields,
 * change the password and replace the avatar. Most values come from the "user" SharedPreferences
 * file and the application object, and the institution comes from the local user database. Each
 * editable row starts a child screen with its own request code, and onActivityResult writes the
 * returned text back into the matching view. The avatar flow chains three results: the photo
 * picker (request 6), the system crop (request 7), then a background upload to object storage.
 * After the upload, the new URL is registered with the server and the image is reloaded.
 */
package com.garralin.cloudquery_cqhxjs;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.OSSAndOBS;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import java.lang.annotation.Annotation;
import com.garralin.cloudquery_cqhxjs.permission.util.PermissionUtils;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.util.AppInfoUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GlideRequestOptionUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.io.File;
import java.util.List;

/**
 * Holds the view references found in initViews, plus the avatar crop path shared between the
 * picker result and the crop result.
 */
public class PersonInfoActivity extends BaseActivity {

    /**
     * Application object that carries the login state, account data, avatar URL, Glide options and
     * the survey logic used for server calls.
     */
    private SurveyApp surveyApp;
    private ProgressDialog progressDialog;
    /**
     * Shared error sink that the logic and database calls append to; it is read when building
     * failure toasts on the UI thread, and StringBuffer's synchronized methods allow those
     * worker-thread writes.
     */
    private StringBuffer errorMsg = new StringBuffer();

    private ImageView appIconView;
    private TextView appNameView;
    private View headLayout;
    private ImageView headImageView;
    private TextView usernameView;
    private TextView userIdView;
    private TextView realNameView;
    private View realNameRow;
    private ImageView realNameArrow;
    private TextView institutionLabelView;
    private TextView institutionView;
    private View institutionRoot;
    private View institutionRow;
    private ImageView institutionArrow;
    private View jobRankRow;
    private TextView jobRankView;
    private View businessRow;
    private TextView businessView;
    private View phoneRow;
    private TextView phoneView;
    private View qqRow;
    private TextView qqView;
    private TextView remarkView;
    private View qrRow;
    private Button modifyButton;
    private TextView serviceScopeView;
    private TextView levelView;
    /**
     * Set when the crop screen is launched after a photo is picked, and read again when the crop
     * result (request 7) arrives to find the file to upload.
     */
    private String tempImagePath;

    /**
     * Starts the system crop screen for the image at uri and asks it to write a JPEG of outputX by
     * outputY pixels to outputUri; the result comes back to activity.onActivityResult under
     * requestCode.
     */
    public static void cropImage(Activity activity, Uri uri, Uri outputUri,
                                 int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On API 24 and higher, the receiving crop app needs an explicit read grant to open the
        // source URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // With return-data false, the cropped bitmap is not put into the result intent, so the
        // caller must read it from outputUri.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Order matters: initViews must run first because loadUserInfo and bindListeners dereference
     * the view fields, and the progress dialog must exist before any listener can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        setTitle("个人信息");
        // The title-bar edit action is hidden, so its phone-upload listener in bindListeners
        // cannot be reached from this screen.
        tv_edit.setVisibility(View.GONE);
        surveyApp = (SurveyApp) getApplication();
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);
        initViews();
        bindListeners();
        loadUserInfo();
        // Runs last so that the camera permission request happens after the screen is built; the
        // call is routed through PermissionAspect with the method's Permission annotation.
        openCamera();
    }

    /**
     * Looks up every view once and stores it in the fields; it also picks the institution label
     * from the stored role id.
     */
    private void initViews() {
        appIconView = findViewById(R.id.activity_personinfo_iv);
        appNameView = findViewById(R.id.activity_personinfo_app_name);
        headLayout = findViewById(R.id.activity_personinfo_head);
        headImageView = findViewById(R.id.activity_personinfo_head_iv);
        usernameView = findViewById(R.id.activity_personinfo_username);
        userIdView = findViewById(R.id.activity_personinfo_id);
        realNameView = findViewById(R.id.activity_personinfo_rname);
        realNameRow = findViewById(R.id.activity_personinfo_rname_parent);
        realNameArrow = findViewById(R.id.activity_personinfo_rname_right);
        institutionLabelView = findViewById(R.id.activity_personinfo_institution_label);
        institutionView = findViewById(R.id.activity_personinfo_institution);
        institutionRoot = findViewById(R.id.activity_personinfo_institution_root);
        institutionRow = findViewById(R.id.activity_personinfo_institution_parent);
        institutionArrow = findViewById(R.id.activity_personinfo_institution_right);
        // The role id is read from preferences with an empty-string default, so a missing value
        // falls into the else branch and gets the "工作单位：" label; only the exact string "10007"
        // gets "所属单位：".
        Object roleId = SharedPrefrencesUtil.getData(mContext, "user", "roleId", "");
        if ("10007".equals(roleId)) {
            institutionLabelView.setText("所属单位：");
        } else {
            institutionLabelView.setText("工作单位：");
        }
        jobRankRow = findViewById(R.id.activity_personinfo_zwzc);
        jobRankView = findViewById(R.id.activity_personinfo_zwzc_tv);
        businessRow = findViewById(R.id.activity_personinfo_ywly);
        businessView = findViewById(R.id.activity_personinfo_ywly_tv);
        phoneRow = findViewById(R.id.activity_personinfo_phonenum);
        phoneView = findViewById(R.id.activity_personinfo_phonenum_tv);
        qqRow = findViewById(R.id.activity_personinfo_qq);
        qqView = findViewById(R.id.activity_personinfo_qq_tv);
        remarkView = findViewById(R.id.activity_personinfo_bz_tv);
        qrRow = findViewById(R.id.activity_personinfo_qr);
        modifyButton = findViewById(R.id.activity_personinfo_btn_modify);
        serviceScopeView = findViewById(R.id.activity_personinfo_xqfw);
        levelView = findViewById(R.id.activity_personinfo_qxdj);
        // If the app icon cannot be read, the bundled logo is shown instead, so the header is
        // never left blank.
        try {
            appIconView.setImageDrawable(AppInfoUtil.getAppIcon(this));
        } catch (Exception e) {
            appIconView.setImageResource(R.drawable.log_logo);
        }
    }

    /**
     * Fills the views from cached data only, without calling the server: the application object
     * for the avatar, "user" preferences for most fields, and the local database for the
     * institution.
     */
    private void loadUserInfo() {
        // Falls back to a fixed name when the app name lookup throws.
        try {
            appNameView.setText(AppInfoUtil.getAppName(this));
        } catch (Exception e) {
            e.printStackTrace();
            appNameView.setText("智能管理");
        }


        // The avatar is loaded only when a URL is cached, so the layout's default image stays when
        // there is none; the application context keeps the Glide request independent of this
        // activity's lifecycle.
        if (!TextUtils.isEmpty(surveyApp.getUserImgUrl())) {
            Glide.with(mContext.getApplicationContext()).load(surveyApp.getUserImgUrl())
                    .apply(surveyApp.getUserImgOption())
                    .into(headImageView);
        }
        usernameView.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "username", ""));
        userIdView.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "userId", ""));
        qqView.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "qq", ""));
        remarkView.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "bz", ""));
        serviceScopeView.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "xqfw", ""));
        // The level is stored as an int with default 0; for example, a missing key gives 0, which
        // getLevelName turns into an empty string.
        int userLevel = (int) SharedPrefrencesUtil.getData(mContext, "user", "userLevel", 0);
        levelView.setText(getLevelName(userLevel));
        // getUserInfo fills surveyApp.getMyAccount() and reports success; on failure, the
        // institution view is cleared rather than showing stale text.
        if (UserDbManager.getInstance(this).getUserInfo(surveyApp.getMyAccount(), errorMsg)) {
            institutionView.setText(StringUtil.getString(surveyApp.getMyAccount().institution, ""));

        } else {
            institutionView.setText("");
        }
        // The phone number is read from the "phone_num" key, while the upload handler below writes
        // the edited number under "tel".
        String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        phoneView.setText(phoneNum);
        String zwzc = (String) SharedPrefrencesUtil.getData(mContext, "user", "zwzc", "");
        jobRankView.setText(zwzc);
        String ywly = (String) SharedPrefrencesUtil.getData(mContext, "user", "ywly", "");
        businessView.setText(ywly);
        realNameView.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "rname", ""));
    }

    /**
     * Wires the click handlers; each editable row starts a child screen with a distinct request
     * code that onActivityResult switches on.
     */
    private void bindListeners() {
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks use the trimmed text, so a number padded with spaces passes
                // validation but is uploaded untrimmed.
                if (TextUtils.isEmpty(phoneView.getText().toString().trim())) {
                    ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不能为空！");
                    return;
                }
                if (!PhoneNumUtil.isMobileNO(phoneView.getText().toString().trim())) {
                    ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不合法！");
                    return;
                }

                progressDialog.setTitle("数据上传中…");
                progressDialog.show();

                // The network call runs on a plain thread, and each outcome hops back with
                // runOnUiThread because it touches the dialog, the toasts and the views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the phone argument is passed; the other six fields are sent as
                        // null.
                        if (!surveyApp.getSurveyLogic().updateUserInfo(phoneView.getText().toString(), null, null, null, null, null, null, errorMsg)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtil.showMsg(PersonInfoActivity.this, "编辑失败！" + errorMsg.toString());
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(PersonInfoActivity.this, "修改成功！");
                                    progressDialog.dismiss();
                                    tv_edit.setText("编辑");

                                    // Only after a successful upload is the new number written
                                    // synchronously to the "tel" key with commit.
                                    SharedPreferences spf = mContext.getSharedPreferences(
                                            "user", 0);
                                    SharedPreferences.Editor edit = spf.edit();
                                    edit.putString("tel", phoneView.getText().toString());
                                    edit.commit();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        // Password change is refused in offline-login mode and without a network connection,
        // because it needs the server.
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!surveyApp.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                    return;
                }

                //判断是否有网络，没网络不允许修改密码
                if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                openModifyPwd();
            }
        });


        // ensureCameraPermission returns true when the permission is missing and it has already
        // shown the settings dialog, so the picker opens only when the camera is granted.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean ensureCameraPermission = ensureCameraPermission();
                if (!ensureCameraPermission) {
                    pickPhoto();
                }
            }
        });
        jobRankRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 1: the current job rank is passed in, and the edited value returns as
                // "result_info".
                Intent intent = new Intent(PersonInfoActivity.this.mContext, ModifyJobRankActivity.class);
                intent.putExtra("last_jobrank", jobRankView.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 2 with info type 1; the trimmed phone text is the starting value.
                Intent intent = new Intent(PersonInfoActivity.this.mContext, ModifyPersonInfoActivity.class);
                intent.putExtra("extra_info", phoneView.getText().toString().trim());
                intent.putExtra("extra_info_type", 1);
                startActivityForResult(intent, 2);
            }
        });
        qqRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 4 with info type 4; the reply fills the QQ view.
                Intent intent = new Intent(PersonInfoActivity.this.mContext, ModifyPersonInfoActivity.class);
                intent.putExtra("extra_info", qqView.getText().toString().trim());
                intent.putExtra("extra_info_type", 4);
                startActivityForResult(intent, 4);
            }
        });
        businessRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 3 with info type 3; the reply fills the business-area view.
                Intent intent = new Intent(PersonInfoActivity.this.mContext, ModifyPersonInfoActivity.class);
                intent.putExtra("extra_info", businessView.getText().toString().trim());
                intent.putExtra("extra_info_type", 3);
                startActivityForResult(intent, 3);
            }
        });
        realNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Real name uses info type 7 but request code 8, so onActivityResult matches it on
                // 8.
                Intent intent = new Intent(PersonInfoActivity.this.mContext, ModifyPersonInfoActivity.class);
                intent.putExtra("extra_info", realNameView.getText().toString().trim());
                intent.putExtra("extra_info_type", 7);
                startActivityForResult(intent, 8);
            }
        });

        // 二维码
        qrRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR screen returns nothing, so it is started without a request code.
                Intent intent = new Intent(PersonInfoActivity.this.mContext, PersonQRActivity.class);
                PersonInfoActivity.this.mContext.startActivity(intent);
            }
        });
    }

    /**
     * 判断拍照权限
     *
     * @return 未授权
     */
    private boolean ensureCameraPermission() {
        // Checks the CAMERA permission without requesting it; when it is missing, the user is sent
        // to the system settings instead of the runtime permission prompt.
        boolean isGranted = ContextCompat.checkSelfPermission(m_Activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            // The dialog only explains the need and offers two buttons; the negative button just
            // closes it, so the caller's return value alone decides that the picker stays closed.
            MessageDialog2 mDialog = new MessageDialog2(m_Activity, null, "App需要您的手机相机权限来进行拍照\n否则无法正常运行,是否授权？", 2);
            mDialog.setButtonTexts("退出", "去授权");
            mDialog.setListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onNegative(MessageDialog2 dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositive(MessageDialog2 dialog) {
                    dialog.dismiss();
                    // Opens the app's system settings page so that the user can grant the
                    // permission by hand; this screen does not re-check when the user comes back.
                    PermissionUtils.startAndroidSettings(m_Activity);
                }
            });
            // Touches outside the dialog are ignored, so the user must pick one of the two
            // buttons.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            mDialog.setSize(0.9, 0.23);
        }
        // The result is inverted: true means "not granted, dialog shown", false means "granted".
        return !isGranted;
    }


    /**
     * 拍摄权限
     */
    @Permission(value = {Manifest.permission.CAMERA}, requestCode = 122)
    private void openCamera() {
        // 方法体在 permissionAdvice 中，经 PermissionAspect 申请权限后执行
        JoinPoint joinPoint = Factory.makeJP(null, this, this);
        try {
            // Reads the Permission annotation from this method by reflection and hands it, with a
            // closure over this activity and the join point, to PermissionAspect, which performs
            // the permission request; NoSuchMethodException is rethrown unchecked.
            Annotation annotation = PersonInfoActivity.class.getDeclaredMethod("openCamera").getAnnotation(Permission.class);
            PermissionAspect.aspectOf().aProceedingJoinPoint(
                    new PersonInfoActivityAdviceClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648), (Permission) annotation);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    static final void permissionAdvice(PersonInfoActivity activity, JoinPoint joinPoint) {
    }


    private void openModifyPwd() {
        Intent intent = new Intent(this, ModifyPwdActivity.class);
        startActivity(intent);
    }

    /**
     * Maps the administrative level codes 1–4 to national, provincial, city and county names; any
     * other value, including the default 0, gives an empty string.
     */
    public String getLevelName(int level) {
        String levelName = "";
        switch (level) {
            case 1:
                levelName = "国家级";
                break;
            case 2:
                levelName = "省级";
                break;
            case 3:
                levelName = "市级";
                break;
            case 4:
                levelName = "县级";
                break;
            default:
                break;
        }

        return levelName;
    }

    /**
     * Opens the photo picker for a new avatar; it needs online login and a network connection
     * because the chosen image is uploaded right after cropping.
     */
    public void pickPhoto() {
        if (!surveyApp.isOnlineLogin()) {
            ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断是否有网络
        if (!ConnectUtil.isNetworkConnected(m_Activity)) {
            ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Picker options: the camera entry is shown, select mode is 0, and the title is empty; the
        // chosen paths come back under "picker_result" with request 6.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 0);
        intent.putExtra("str_title", "");
        startActivityForResult(intent, 6);
    }

    /**
     * Dispatches on the request code, and only when the child returned RESULT_OK, so a cancel
     * leaves every view unchanged; data is dereferenced without a null check in each branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Text edits from requests 1, 2, 3, 4, 5 and 8 only update the on-screen views; they are
        // not saved here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {//职位职称
                String jobRank = data.getStringExtra("result_info");
                jobRankView.setText(jobRank);
            } else if (requestCode == 2) {//手机
                String phone = data.getStringExtra("result_info");
                phoneView.setText(phone);
            } else if (requestCode == 3) {//业务领域
                String business = data.getStringExtra("result_info");
                businessView.setText(business);
            } else if (requestCode == 4) {//qq
                String qq = data.getStringExtra("result_info");
                qqView.setText(qq);
            } else if (requestCode == 5) {//单位（工作单位、所属单位）
                String unit = data.getStringExtra("result_info");
                institutionView.setText(unit);
            } else if (requestCode == 8) {//真实姓名
                String rname = data.getStringExtra("result_info");
                realNameView.setText(rname);
            } else if (requestCode == 6) {//设置头像
                // Only the first picked path is used, and nothing happens when the list is empty
                // or the file no longer exists.
                List<String> photos = data.getStringArrayListExtra("picker_result");
                if (CollectionUtil.isNotEmpty(photos)) {
                    String photoPath = photos.get(0);

                    File file = new File(photoPath);
                    if (file.exists()) {
                        File tempFile = new File(SurveyApp.TEMP_PATH);
                        if (!tempFile.exists()) {
                            tempFile.mkdirs();
                        }
                        // Each crop gets a unique file name from the current time in milliseconds,
                        // for example TEMP_PATH/<millis>.jpg, and the temp directory is created
                        // first if it is missing.
                        tempImagePath = SurveyApp.TEMP_PATH + File.separator + System.currentTimeMillis() + ".jpg";

                        // Asks for a 1:1 crop scaled to 200×200 pixels, written to tempImagePath;
                        // the result arrives as request 7.
                        cropImage(m_Activity, Uri.fromFile(new File(photos.get(0))), Uri.fromFile(new File(tempImagePath)),
                                1, 1, 200, 200, 7);
                    }
                }

            } else if (requestCode == 7) {
                // All of the upload work runs on a worker thread; every view or preference change
                // is posted back with ThreadUtil.runOnUiThread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Creates an empty ApplyOss holder if none exists, because getapplyOSS
                        // fills that object in place with the storage bucket and endpoint.
                        if (surveyApp.getApplyOss() == null) {
                            surveyApp.setApplyOss(new PubDef.ApplyOss());
                        }
                        if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(), errorMsg)) {
                            OSSAndOBS ossAndOBS = new OSSAndOBS(mContext, surveyApp.getApplyOss());
                            // The object key depends only on the user id, for example user 42
                            // gives "headImg/42/42.jpg", so each new avatar overwrites the same
                            // object and keeps the same URL.
                            String objectKey = String.format("headImg/%s/%s.jpg", surveyApp.getUserID(), surveyApp.getUserID());
                            ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
                                @Override
                                public void onSuccess() {
                                    // Runs in the upload callback: it tells the server the new
                                    // object key, then the UI updates depend on that result.
                                    final boolean isSuccess = surveyApp.getSurveyLogic().uploadHeadImgUrl(objectKey, errorMsg);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isSuccess) {

                                                String fullImageUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + objectKey;
                                                Log.i("haha", "img url: " + fullImageUrl);
                                                //设置成功
                                                SharedPrefrencesUtil.saveData(mContext, "user", "user_imgurl", objectKey);

                                                // The full URL is cached only when the bucket,
                                                // endpoint and key are all non-empty; otherwise the
                                                // cached avatar URL is cleared.
                                                if (surveyApp.getApplyOss() != null && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket) && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint) && !TextUtils.isEmpty(objectKey)) {
                                                    surveyApp.setUserImgUrl(fullImageUrl);
                                                    SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", fullImageUrl);
                                                } else {
                                                    surveyApp.setUserImgUrl("");
                                                    SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", "");
                                                }
                                                // One timestamp is saved as "user_url_time" and
                                                // passed to both the profile and map avatar options,
                                                // so every avatar request is refreshed against the
                                                // same value.
                                                long currentTimeMillis = System.currentTimeMillis();

                                                SharedPreferences spf = getSharedPreferences(
                                                        "user", 0);
                                                SharedPreferences.Editor edit = spf.edit();
                                                edit.putLong("user_url_time", currentTimeMillis);
                                                edit.commit();

                                                // Because the URL never changes between uploads,
                                                // Glide's memory cache would still hold the old
                                                // bitmap; clearing it forces a fresh load.
                                                Glide.get(mContext).clearMemory();
                                                GlideRequestOptionUtil.updateOptions(surveyApp.getUserImgOption(), currentTimeMillis);
                                                GlideRequestOptionUtil.updateOptions(surveyApp.getMapUserImgOption(), currentTimeMillis);
                                                // The listeners only log, and return false so that
                                                // Glide still handles the failure or the placement
                                                // into headImageView itself.
                                                Glide.with(mContext).asBitmap().load(fullImageUrl)
                                                        .apply(surveyApp.getUserImgOption())
                                                        .listener(new RequestListener<Bitmap>() {
                                                            @Override
                                                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                                e.printStackTrace();
                                                                Log.e("haha", "img onLoadFailed: " + e.getMessage());
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                                Log.i("haha", "img onResourceReady: ");
                                                                return false;
                                                            }
                                                        })
                                                        .into(headImageView);
                                                // Broadcasts "user.img.update" so that other screens
                                                // showing the avatar can reload it.
                                                Intent updateImgIntent = new Intent("user.img.update");
                                                sendBroadcast(updateImgIntent);
                                            } else {
                                                ToastUtil.showMsg(mContext, "头像设置失败：" + errorMsg);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String msg) {
                                    // Reports an upload failure with the message from the storage
                                    // client; nothing is saved and the old avatar stays.
                                    ToastUtil.showMsg(mContext, "头像设置失败：" + msg);
                                }
                            });
                            // The upload starts only if the cropped file exists, so a crop that
                            // wrote nothing ends silently without a toast.
                            if (new File(tempImagePath).exists())
                                ossAndOBS.putFile(tempImagePath, objectKey, 1);
                        } else {
                            //申请失败
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "头像设置失败：" + errorMsg);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
