/*
 * Lets the user set a new password, either by entering the current one or, when started with a
 * phone number and verification code, by resetting with that code. onCreate picks the mode by
 * hiding or showing the current-password row. checkAndChangePassword reads that visibility back,
 * checks the fields in a fixed order and then calls the survey logic on a worker thread. The
 * thread fills changeSuccess and errorBuffer and posts message 1 to modifyHandler, which reports
 * the outcome on the main thread; on success it clears the stored password, tears down the session
 * and opens LoginActivity.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class ModifyPwdActivity extends BaseActivity {

    private EditText curPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private EditText pwdTipEdit;
    private Button okButton;
    private View curPwdLayout;
    private View byPhoneView;

    private String curPwd;
    private String newPwd;
    private String confirmPwd;
    /**
     * Taken from the "phone_num" and "verify_code" extras in onCreate and sent to the server only
     * in the code-reset path.
     */
    private String phoneNum;
    private String verifyCode;
    private SurveyApp surveyApp;
    private ProgressDialog progressDialog;
    /**
     * Created once in initViews, filled by the survey logic on the worker thread and shown by
     * modifyHandler when the change fails.
     */
    private StringBuffer errorBuffer;
    /**
     * Written by the worker thread before it sends message 1, and read by modifyHandler only after
     * that message arrives.
     */
    private boolean changeSuccess;

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);
        errorBuffer = new StringBuffer();
        changeSuccess = false;
        curPwdLayout = findViewById(R.id.activity_modifypwd_curpwd);
        curPwdEdit = (EditText) findViewById(R.id.activity_modifypwd_et_curpwd);
        newPwdEdit = (EditText) findViewById(R.id.activity_modifypwd_et_newpwd);
        confirmPwdEdit = (EditText) findViewById(R.id.activity_modifypwd_et_renewpwd);
        pwdTipEdit = (EditText) findViewById(R.id.activity_modifypwd_et_pswtip);
        okButton = (Button) findViewById(R.id.activity_modifypwd_btn_ok);

        byPhoneView = findViewById(R.id.activity_modifypwd_by_phone);
    }

    private void bindListeners(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndChangePassword();
            }
        });

        byPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.startForgetPwd(mContext, false);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and focuses
     * the offending field, so the user sees one error at a time.
     */
    private void checkAndChangePassword() {
        curPwd = curPwdEdit.getText().toString().trim();
        newPwd = newPwdEdit.getText().toString().trim();
        confirmPwd = confirmPwdEdit.getText().toString().trim();
        // Opened with a phone number and verification code, the current password is hidden and
        // the password is reset with the code instead.
        final boolean byCode = curPwdLayout.getVisibility() != View.VISIBLE;
        if (!byCode && "".equals(curPwd)) {
            Toast.makeText(m_Activity, "当前密码不能为空，请输入当前密码",
                    Toast.LENGTH_SHORT).show();
            curPwdEdit.requestFocus();
        } else if ("".equals(newPwd)) {
            Toast.makeText(m_Activity, "新密码不能为空，请输入新密码",
                    Toast.LENGTH_SHORT).show();
            newPwdEdit.requestFocus();
        } else if ("".equals(confirmPwd)) {
            Toast.makeText(m_Activity, "确认密码不能为空，请输入确认密码",
                    Toast.LENGTH_SHORT).show();
            confirmPwdEdit.requestFocus();
        } else if (newPwd.length() >= 8 && newPwd.length() <=16 && !isPasswordValid(newPwd)) {
            Toast.makeText(m_Activity, "请设置8-16位的数字和字母组合",
                    Toast.LENGTH_SHORT).show();
            newPwdEdit.requestFocus();
        } else if (newPwd.length() < 8 || newPwd.length() > 16) {
            Toast.makeText(m_Activity, "请设置8-16位的数字和字母组合",
                    Toast.LENGTH_SHORT).show();
            newPwdEdit.requestFocus();
        } else if (Common.isInitialPassword(newPwd)) {
            Toast.makeText(m_Activity, "新密码不能与初始密码一致",
                    Toast.LENGTH_SHORT).show();
            newPwdEdit.requestFocus();
        } else if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(m_Activity, "新密码与确认密码不一致",
                    Toast.LENGTH_SHORT).show();
            newPwdEdit.requestFocus();
        } else if (pwdTipEdit.getText().toString().trim().equals(newPwd)) {
            Toast.makeText(m_Activity, "为保障安全，密码提示不得与密码一致",
                    Toast.LENGTH_SHORT).show();
            pwdTipEdit.requestFocus();
        } else {
            //判断当前密码是否正确
            String curPassword = getSharedPreferences("user", 0).getString("password", "");
            if (!byCode && !TextUtils.isEmpty(curPassword) && !curPwd.equals(curPassword)) {
                Toast.makeText(m_Activity, "当前密码输入错误，请重新输入",
                        Toast.LENGTH_SHORT).show();
                curPwdEdit.requestFocus();
            } else if (curPwd.equals(newPwd)) {
                ToastUtil.showMsg(m_Activity, "新密码不能与当前密码一致！");
                newPwdEdit.requestFocus();
            } else if (!surveyApp.isOnlineLogin()) {
                ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            } else if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
            } else {
                // The dialog stays up until modifyHandler or onDestroy dismisses it.
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String username = getSharedPreferences("user", 0).getString("username", "");
                        // byCode chooses the call: a code reset sends verifyCode and phoneNum,
                        // while a normal change sends the typed current password. Both get the
                        // trimmed hint and the saved username, and both report their errors into
                        // errorBuffer.
                        changeSuccess = byCode ? app.getSurveyLogic().resetPasswordFromServerNew(newPwd, verifyCode, phoneNum, pwdTipEdit.getText().toString().trim(), username, errorBuffer)
                                : app.getSurveyLogic().changePassword(username, newPwd, curPwd, pwdTipEdit.getText().toString().trim(), errorBuffer);
                        modifyHandler.sendEmptyMessage(1);
                    }
                }).start();
            }
        }
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so its messages are
     * handled there and it may touch the views and the dialog.
     */
    Handler modifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (1 == msg.what) {
                if (!changeSuccess) {
                    errorBuffer.append("--修改密码失败！");
                    Toast.makeText(m_Activity, errorBuffer, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(m_Activity, "修改密码成功",
                            Toast.LENGTH_SHORT).show();
                    //清除之前保存的密码
                    SharedPreferences shared = getSharedPreferences("user", 0);
                    SharedPreferences.Editor editor = shared.edit();
                    // Empties the saved password, so the stored password no longer matches and the
                    // current-password check above is skipped while it stays empty.
                    editor.putString("password", "");
                    editor.commit();


                    finish();

                    // Stores 0 for "pwd_out_of_date" in the "user" preferences before the session
                    // is torn down.
                    SharedPrefrencesUtil.saveData(mContext, "user", "pwd_out_of_date", 0);
                    ActivityCollector.finishAll();
                    surveyApp.clearDbManager();
                    surveyApp.getSurveyLogic().clearSessions();
                    surveyApp.setCanContinueSendRequest(false);
                    surveyApp.unBindGetuiAlias(surveyApp.getUserID());
                    surveyApp.setNeedBindAlias(true);
                    // Logs out of the NIM SDK's AuthService so the messaging session ends along
                    // with the app session.
                    NIMClient.getService(AuthService.class).logout();
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }
            }
        }
    };

    /**
     * 判断密码是否有效
     */
    public boolean isPasswordValid(String password) {
        boolean haveNum = false;
        boolean haveAlpha = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                haveNum = true;
            } else if (Character.isLetter(password.charAt(i))) {
                haveAlpha = true;
            }
        }
        if (!haveNum || !haveAlpha) {
            return false;
        }
        String regex = "^[a-zA-Z0-9]+$"; //数字和字母
        return password.matches(regex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);

        setTitle("修改密码");
        surveyApp = ((SurveyApp) getApplication());
        initViews();
        bindListeners();
        // Password mode is the default; only when both extras are non-empty are the
        // current-password row and the by-phone link hidden, which is the state
        // checkAndChangePassword reads as code mode.
        curPwdLayout.setVisibility(View.VISIBLE);
        byPhoneView.setVisibility(View.VISIBLE);
        if (getIntent() != null) {
            phoneNum = getIntent().getStringExtra("phone_num");
            verifyCode = getIntent().getStringExtra("verify_code");
            if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode)) {
                curPwdLayout.setVisibility(View.GONE);
                byPhoneView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog here so it is not left attached to the closing window if a change
        // is still running.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
