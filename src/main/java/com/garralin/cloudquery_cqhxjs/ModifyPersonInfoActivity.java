/*
 * Lets the user edit one profile field, or a work group's name, on a single screen. An integer
 * type from the launching intent picks the field, the title and the input rules. The current value
 * is prefilled. On submit the input is checked on the UI thread and then sent to the server
 * through the app's survey logic on a worker thread. The result comes back on the UI thread: on
 * success the value is saved to shared preferences and returned to the caller; on failure a toast
 * shows the error. For a phone number, a verification code must be requested and entered first.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;

/**
 * 修改个人信息的activity
 */
public class ModifyPersonInfoActivity extends BaseActivity {
    /**
     * The single input shared by every field type; its trimmed text is what gets validated, sent,
     * saved and returned.
     */
    private EditText contentEditText;
    /**
     * Read from the "extra_info_type" intent extra and defaults to 0 when absent. 1 is phone, 2
     * job title, 3 business area, 4 QQ, 5 work unit, 6 work group name and 7 real name; any other
     * value only clears the title.
     */
    private int infoType;
    private ProgressDialog progressDialog;
    private Button submitButton;
    private String extraInfo;
    /**
     * Written by the worker thread in the submit handler and read afterwards on the UI thread;
     * starts as true.
     */
    private boolean updateSucceeded = true;
    /**
     * Created on first use by either button and then reused. The survey logic calls receive it and
     * write their failure text into it, and the failure toasts display it.
     */
    private StringBuffer errorMessage;
    /** 验证码 */
    private GwEditText verifyCodeEditText;
    /** 验证布局 */
    private View verifyView;
    /** 获取验证码 */
    private Button getVerifyCodeButton;
    /** 组id */
    private String groupId;
    /** 验证码倒计时 */
    private CountDownTimer verifyCodeTimer;

    /**
     * Depends on extraInfo and infoType, so onCreate must read the intent before calling this.
     */
    private void initViews() {
        contentEditText = (EditText) findViewById(R.id.activity_modify_personinfo_et);
        submitButton = (Button) findViewById(R.id.activity_modify_personinfo_btn);
        verifyView = findViewById(R.id.ly_verify_view);
        verifyCodeEditText = (GwEditText) findViewById(R.id.verify_code);
        getVerifyCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        contentEditText.setText(StringUtil.getString(extraInfo, ""));
        // Each branch sets the title and, where needed, the keyboard type and filters; setFilters
        // replaces any filters already on the field.
        if (infoType == 2) {
            setTitle("职务职称");
        } else if (infoType == 3) {
            setTitle("业务领域");
        } else if (infoType == 1) {
            setTitle("手机号");
            contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Caps phone input at 11 characters.
            InputFilter[] filters = { new InputFilter.LengthFilter(11) };
            contentEditText.setFilters(filters);
            //显示验证布局
            verifyView.setVisibility(View.VISIBLE);
        } else if (infoType == 4) {
            setTitle("QQ号");
            contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (infoType == 7) {
            setTitle("姓名");
            // Checks each edit against the whole text as it would look afterwards, not just the
            // typed characters.
            InputFilter[] filters = new InputFilter[] { new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (!TextUtils.isEmpty(source)) {
                        StringBuilder tmp = new StringBuilder();
                        // Builds the resulting text: the part before the edit, the new input, then
                        // the part after it. For example, with "张" in the field and "a" typed at
                        // the end, dstart = dend = 1 and tmp becomes "张a".
                        tmp.append(dest.subSequence(0, dstart)).append(source).append(dest.subSequence(dend, dest.length()));
                        // If the resulting text fails Common.CHINESE_XINJIANG_PATTERN, returning
                        // "" throws away the whole insertion and leaves the field unchanged.
                        if (!Common.CHINESE_XINJIANG_PATTERN.matcher(tmp.toString()).matches()) {
                            source = "";
                        }
                        return source;
                    }
                    // An empty source means a deletion. Returning "" lets that deletion go through
                    // without checking the pattern.
                    source = "";
                    return source;
                }
            } };
            contentEditText.setFilters(filters);
        } else if (infoType == 5) {
            setTitle("工作单位");
        } else if (infoType == 6) {
            setTitle("工作组名称");
        } else {
            setTitle("");
        }
    }

    private void bindListeners() {
        m_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before finishing so it does not stay on screen over the
                // previous activity.
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                finish();
            }
        });
        // 获取验证码
        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Here the network is checked before the online-login state; the submit handler
                // checks the two in the opposite order.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                } else {
                    // The phone checks only apply when infoType is 1, the only type whose code row
                    // is visible.
                    if (infoType == 1 && TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                        ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不能为空！");
                        contentEditText.requestFocus();
                    } else if (infoType == 1 && !PhoneNumUtil.isMobileNO(contentEditText.getText().toString().trim())) {
                        ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不合法！");
                        contentEditText.requestFocus();
                        // The cursor goes to the end of the text.
                        contentEditText.setSelection(contentEditText.getText().length());
                    } else {
                        if (errorMessage == null) {
                            errorMessage = new StringBuffer();
                        }

                        // Disabled before the request so repeated taps cannot send several codes.
                        // It is enabled again on failure, or when the countdown ends.
                        getVerifyCodeButton.setEnabled(false);
                        ThreadUtil.runOnSubThreadC(new Runnable() {

                            @Override
                            public void run() {
                                // Runs on the worker thread. The phone number is read again here,
                                // so the code is sent to whatever the field holds at this moment.
                                if (!app.getSurveyLogic().getChangeNumVerifyCode(contentEditText.getText().toString().trim(), errorMessage)) {
                                    //失败
                                    ThreadUtil.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtil.showMsgInCenterLong(mContext, errorMessage.toString());
                                            getVerifyCodeButton.setEnabled(true);
                                        }
                                    });
                                } else {
                                    //成功
                                    ThreadUtil.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtil.showMsgInCenterLong(mContext, "已发送");
                                            // Counts down 60 seconds in 1-second steps while the
                                            // button stays disabled. At 59000 ms left the label
                                            // reads "已发送(59s)"; onFinish restores the label and
                                            // background and enables the button.
                                            verifyCodeTimer = new CountDownTimer(1000 * 60, 1000) {
                                                public void onTick(long millisUntilFinished) {
                                                    getVerifyCodeButton.setBackgroundResource(R.color.gray7);
                                                    getVerifyCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
                                                }

                                                public void onFinish() {
                                                    getVerifyCodeButton.setEnabled(true);
                                                    getVerifyCodeButton.setBackgroundResource(R.drawable.button_blue_bg_selector);
                                                    getVerifyCodeButton.setText("获取验证码");
                                                }
                                            }.start();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // For a phone the checks run in this order: empty number, invalid number, missing
                // code; each failure refocuses the offending field. The online and network checks
                // apply to every type.
                if (infoType == 1 && TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                    ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不能为空！");
                    contentEditText.requestFocus();
                } else if (infoType == 1 && !PhoneNumUtil.isMobileNO(contentEditText.getText().toString().trim())) {
                    ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不合法！");
                    contentEditText.requestFocus();
                    contentEditText.setSelection(contentEditText.getText().length());
                } else if (infoType == 1 && verifyCodeEditText.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(mContext, "验证码不能为空");
                    verifyCodeEditText.requestFocus();
                } else if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    // The dialog is built once and reused across submits; onDestroy dismisses it.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mContext);
                        Common.SetProgressDialog(progressDialog, 0);
                    }
                    if (errorMessage == null) {
                        errorMessage = new StringBuffer();
                    }
                    progressDialog.show();

                    ThreadUtil.runOnSubThreadC(new Runnable() {

                        @Override
                        public void run() {
                            // Types 2 to 5 go through updateUserInfo, and the argument position
                            // picks the field: work unit is third, job title fourth, business area
                            // sixth and QQ seventh, with null elsewhere. Phone, group name and
                            // real name use their own calls.
                            if (infoType == 1) {
                                updateSucceeded = app.getSurveyLogic().updatePhoneNum(contentEditText.getText().toString().trim(), verifyCodeEditText
                                        .getText().toString().trim(), errorMessage);
                            } else if (infoType == 2) {
                                updateSucceeded = app.getSurveyLogic().updateUserInfo(null, null, null, contentEditText.getText().toString().trim(),
                                        null, null, null, errorMessage);
                            } else if (infoType == 3) {
                                updateSucceeded = app.getSurveyLogic().updateUserInfo(null, null, null, null, null, contentEditText.getText()
                                        .toString().trim(), null, errorMessage);
                            } else if (infoType == 4) {
                                updateSucceeded = app.getSurveyLogic().updateUserInfo(null, null, null, null, null, null, contentEditText.getText()
                                        .toString().trim(), errorMessage);
                            } else if (infoType == 5) {
                                updateSucceeded = app.getSurveyLogic().updateUserInfo(null, null, contentEditText.getText().toString().trim(), null,
                                        null, null, null, errorMessage);
                            } else if (infoType == 6) {
                                updateSucceeded = app.getSurveyLogic().updateWorkGroupInfoToServer(groupId, contentEditText.getText().toString().trim(),
                                        errorMessage);
                            } else if (infoType == 7) {
                                // The real-name update needs the user id, read from the "user"
                                // preferences with an empty default.
                                String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                updateSucceeded = app.getSurveyLogic().updateRname(userId, contentEditText.getText().toString().trim(), errorMessage);
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Dismissed before branching, so the dialog closes on both
                                    // success and failure.
                                    progressDialog.dismiss();
                                    if (updateSucceeded) {
                                        // 保存修改后的数据到本地存储
                                        if (infoType == 1) {
                                            SharedPrefrencesUtil.saveData(mContext, "user", "phone_num", contentEditText.getText().toString()
                                                    .trim());
                                        } else if (infoType == 2) {
                                            SharedPrefrencesUtil.saveData(mContext, "user", "zwzc", contentEditText.getText().toString().trim());
                                        } else if (infoType == 3) {
                                            SharedPrefrencesUtil.saveData(mContext, "user", "ywly", contentEditText.getText().toString().trim());
                                        } else if (infoType == 4) {
                                            SharedPrefrencesUtil.saveData(mContext, "user", "qq", contentEditText.getText().toString().trim());
                                        } else if (infoType == 5) {
                                            SharedPrefrencesUtil.saveData(mContext, "user", "dept", contentEditText.getText().toString().trim());
                                        } else if (infoType == 7) {
                                            SharedPrefrencesUtil.saveData(mContext, "user", "rname", contentEditText.getText().toString().trim());
                                        } else if (infoType == 6) {
                                            // A group name is stored in the "group" preferences
                                            // instead.
                                            SharedPrefrencesUtil.saveData(mContext, "group", "group_name_tmp", contentEditText.getText().toString()
                                                    .trim());
                                            // Sends a broadcast with the new name so a listening
                                            // chat screen can refresh its title.
                                            Intent intent = new Intent();
                                            intent.putExtra(ChatActivity.BUNDLE_GROUP_NAME, contentEditText.getText().toString().trim());
                                            intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                                            mContext.sendBroadcast(intent);
                                        }

                                        // Every successful type returns the trimmed value under
                                        // "result_info" with RESULT_OK, so the caller can update
                                        // its display without reloading.
                                        Intent intent = new Intent();
                                        intent.putExtra("result_info", contentEditText.getText().toString().trim());
                                        ModifyPersonInfoActivity.this.setResult(Activity.RESULT_OK, intent);
                                        // 隐藏软键盘
                                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                                        finish();
                                    } else {
                                        // Stays on the screen so the user can correct the input
                                        // and retry; the toast shows whatever text the server call
                                        // left in errorMessage.
                                        Toast.makeText(m_Activity, "修改信息失败： " + String.valueOf(errorMessage), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_person_info);
        extraInfo = getIntent().getStringExtra("extra_info");
        // Both extras must be read before initViews, which uses them to set up the field.
        infoType = getIntent().getIntExtra("extra_info_type", 0);
        if (infoType == 6) {
            // A group id is read only for the group-name type, which is the only one that uses it.
            groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        }
        initViews();
        bindListeners();
        // Focuses the field with the cursor after the prefilled text, ready for editing.
        contentEditText.requestFocus();
        contentEditText.setSelection(contentEditText.getText().length());
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that may still be showing, so its window is not leaked when the
        // activity dies during a request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (verifyCodeTimer != null) {
            // Cancels a running countdown so its onTick and onFinish stop touching the button
            // after destruction.
            verifyCodeTimer.cancel();
        }
        super.onDestroy();
    }
}
