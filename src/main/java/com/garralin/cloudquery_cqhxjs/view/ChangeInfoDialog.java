/*
 * Shows a dialog for editing a real name, a phone number or both. Two flags given at construction
 * choose which input rows are shown and which checks and server calls run. Sending a code and
 * confirming each run their SurveyLogic call on a worker thread, then post back to the UI thread
 * to update the button, toast or countdown. Failure text from those calls goes into the shared
 * errorMessage buffer. Confirm saves each successful change to the "user" preferences and closes
 * only when both results are true, while Cancel clears the stored login, tears down the session
 * and opens LoginActivity.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.LoginActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.sobot.chat.SobotApi;

public class ChangeInfoDialog extends Dialog {
    private Context context;

    /**
     * Passed to every SurveyLogic call here so the call can record a failure reason for the
     * toasts; the send-code and confirm paths share it, and this class never clears it.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private ProgressDialog progressDialog;
    private SurveyApp app;
    private View rnameView;
    private View phoneView;
    private EditText rnameInput;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Both start true so that a field not being edited counts as a success in the final check,
     * letting the dialog close when only the other field was changed.
     */
    private boolean rnameUpdated = true, phoneUpdated = true;
    /**
     * Fixed at construction; they decide row visibility, which validations run on confirm, and
     * whether the send-code button does anything at all.
     */
    private boolean editRname, editPhone;

    /**
     * Non-null only from the moment a code was sent successfully until onStop cancels it; onFinish
     * does not clear it.
     */
    private CountDownTimer timer;

    /**
     * isEMEdit turns on name editing and isSDEdit turns on phone editing; the views themselves are
     * only looked up later in onCreate.
     */
    public ChangeInfoDialog(Context context, SurveyApp app, boolean isEMEdit, boolean isSDEdit) {
        super(context);
        this.context = context;
        this.app = app;
        this.editRname = isEMEdit;
        this.editPhone = isSDEdit;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog during a countdown cancels the timer and restores the button at
        // once, so a reopened dialog shows neither a stale count nor a disabled button.
        if (timer != null) {
            timer.cancel();
            timer = null;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取验证码");
        }
    }

    /**
     * The width becomes a fraction of the display width, truncated to int, e.g. ratio 0.8 on a
     * 1080-pixel-wide display gives 864; context must be an Activity or the cast throws.
     */
    public void setWidthRatio(Double ratio) {
        Window win = this.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (display.getWidth() * ratio); // 设置宽度
        win.setAttributes(lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_rname_phone);

        rnameView = findViewById(R.id.view_rname);
        phoneView = findViewById(R.id.view_phone);

        rnameInput = (EditText) findViewById(R.id.et_rname);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        // Rebuilds the text as it would look after the edit (old text before dstart, the new
        // source, old text after dend) and keeps the insertion only if that whole string matches
        // Common.CHINESE_XINJIANG_PATTERN, otherwise returns "" to reject it. Typing one character
        // at the end of "ab" checks "ab" plus that character. An empty source, as in a deletion,
        // returns "", which lets the deletion through unchecked.
        InputFilter[] filters = {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(source)) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                builder.append(dest.subSequence(0, dstart)).append(source).append(dest.subSequence(dend, dest.length()));

                if (Common.CHINESE_XINJIANG_PATTERN.matcher(builder.toString()).matches()) {
                    return source;
                } else {
                    return "";
                }
            }
        }};

        rnameInput.setFilters(filters);

        if (editRname) {
            rnameView.setVisibility(View.VISIBLE);
        } else {
            rnameView.setVisibility(View.GONE);
        }

        if (editPhone) {
            phoneView.setVisibility(View.VISIBLE);
        } else {
            phoneView.setVisibility(View.GONE);
        }

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With phone editing off the click is ignored, even though the row is hidden
                // anyway.
                if (!editPhone) {
                    return;
                }

                String phoneNumString = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumString)) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneInput.requestFocus();
                    return;
                }

                if (!PhoneNumUtil.isMobileNO(phoneNumString)) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneInput.requestFocus();
                    phoneInput.setSelection(phoneInput.getText().length());
                    return;
                }
                // Disabled before the request so repeated taps cannot start a second one; it is
                // re-enabled on failure or when the countdown finishes.
                sendCodeButton.setEnabled(false);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The trimmed phone number text is what gets passed to
                        // getHxChangeNumVerifyCode here.
                        String strVerifyCode = phoneInput.getText().toString().trim();
                        if (!app.getSurveyLogic().getHxChangeNumVerifyCode(strVerifyCode, errorMessage)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(context, errorMessage.toString());
                                    sendCodeButton.setEnabled(true);
                                }
                            });
                            return;
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyCodeInput.requestFocus();
                                ToastUtil.showMsgInCenterLong(context, "已发送");
                                // A 60-second countdown ticking every second; onTick shows whole
                                // seconds by integer division, e.g. 59,400 ms left shows 59s. The
                                // button stays disabled until onFinish or onStop.
                                timer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onFinish() {
                                        sendCodeButton.setEnabled(true);
                                        sendCodeButton.setText("获取验证码");
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        sendCodeButton.setText("已发送(" + (millisUntilFinished / 1000) + "s)");
                                    }
                                };
                                timer.start();
                            }
                        });
                    }
                });
            }
        });
        //取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts as a full logout. It clears the saved password and login token, the
                // task layer file name and the task config cache, and exits the Sobot chat. It
                // then finishes every collected activity, clears the database manager and
                // sessions, and blocks further requests. Finally it unbinds the push alias for the
                // current user and marks it for rebinding, logs out of NIM and starts
                // LoginActivity.
                dismiss();
                SharedPreferences prefs = context.getSharedPreferences("user", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                // commit writes synchronously, so the cleared password and token are stored before
                // the rest of the teardown runs.
                editor.commit();
                SharedPrefrencesUtil.saveData(context, "task_layer_filename", "task_layer_key", "");
                AllConfigTaskInfoHelper.clear();
                SobotApi.exitSobotChat(ChangeInfoDialog.this.context);
                //关闭所有页面
                ActivityCollector.finishAll();
                app.clearDbManager();
                app.getSurveyLogic().clearSessions();
                app.setCanContinueSendRequest(false);
                app.unBindGetuiAlias(app.getUserID());
                app.setNeedBindAlias(true);
                //退出云信
                NIMClient.getService(AuthService.class).logout();

                // The login screen is started from the dialog's context after finishAll has closed
                // the collected activities.
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        //手机号
        phoneInput.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                //判断手机号是否合法显示对应的文本背景
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim()) || !PhoneNumUtil.isMobileNO(phoneInput.getText().toString().trim())) {
                    sendCodeButton.setBackgroundResource(R.drawable.selectot_gray_r22);
                } else {
                    sendCodeButton.setBackgroundResource(R.drawable.selector_blue_r22);
                }
            }
        });
        //确认
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, then phone emptiness, phone format and code; the
                // first failure toasts, focuses that field and returns before any request.
                if (editRname && TextUtils.isEmpty(rnameInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "姓名不能为空！");
                    rnameInput.requestFocus();
                    return;
                }
                if (editPhone) {
                    if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "手机号码不能为空！");
                        phoneInput.requestFocus();
                        return;
                    }

                    if (!PhoneNumUtil.isMobileNO(phoneInput.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "手机号码不合法！");
                        phoneInput.requestFocus();
                        phoneInput.setSelection(phoneInput.getText().length());
                        return;
                    }

                    if (verifyCodeInput.getText().toString().trim().equals("")) {
                        ToastUtil.showMsg(context, "验证码不能为空");
                        verifyCodeInput.requestFocus();
                        return;
                    }
                }

                // Created on the first confirm and reused afterwards.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    Common.SetProgressDialog(progressDialog, 0);
                }
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Both updates run one after another on the same worker thread and store
                        // their results in fields the UI runnable reads later; the phone update
                        // runs even if the name update failed.
                        if (editRname) {
                            String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                            rnameUpdated = app.getSurveyLogic().updateRname(userId, rnameInput.getText().toString().trim(), errorMessage);
                        }
                        if (editPhone) {
                            phoneUpdated = app.getSurveyLogic().updateHxPhoneNum(phoneInput.getText().toString().trim(),
                                    verifyCodeInput.getText().toString().trim(), errorMessage);
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                //修改成功
                                if (editRname && rnameUpdated) {
                                    SharedPrefrencesUtil.saveData(context, "user", "rname", rnameInput.getText().toString().trim());
                                }
                                if (editPhone && phoneUpdated) {
                                    SharedPrefrencesUtil.saveData(context, "user", "phone_num", phoneInput.getText().toString().trim());
                                }

                                // Closes only when both flags are true; a field not being edited
                                // keeps its initial true, and the failure toast shows the buffer's
                                // whole content.
                                if (rnameUpdated && phoneUpdated) {
                                    dismiss();
                                } else {
                                    Toast.makeText(context, "修改信息失败： " + errorMessage, Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                });
            }
        });
    }
}
