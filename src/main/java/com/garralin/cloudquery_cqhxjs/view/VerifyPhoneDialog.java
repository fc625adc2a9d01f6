/*
 * Asks the user to confirm the phone number stored under "user"/"phone_num" by requesting a code
 * and typing it in. The number is shown in a disabled field, and the send button requests a code
 * on a worker thread and starts a 60-second countdown on success. OK checks the inputs, hands the
 * typed code to the registered VerifyCodeListener and closes. The dialog does not check the code
 * itself; what happens with it is up to the listener. Cancel just closes.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

/*****
 * 验证手机号对话框
 */
public class VerifyPhoneDialog extends Dialog {

    /**
     * Shared with getLoginVerifyCode so it can record a failure reason that the toast then shows;
     * this class never clears it.
     */
    private StringBuffer errorMessage = new StringBuffer();

    private Context context;

    private TextView titleView;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;
    private TextView cancelButton;
    private TextView okButton;

    private SurveyApp app;

    private VerifyCodeListener verifyCodeListener;

    private CountDownTimer timer;

    public VerifyPhoneDialog(Context context) {
        super(context);
        this.context = context;
        // The application context must be a SurveyApp; it supplies the SurveyLogic used to request
        // the code.
        this.app = (SurveyApp) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dlg_check_password);

        titleView = findViewById(R.id.tv_title);
        phoneInput = findViewById(R.id.et_phone);
        verifyCodeInput = findViewById(R.id.et_verify_code);
        sendCodeButton = findViewById(R.id.tv_send_code);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);

        // Read-only and prefilled from preferences with "" as the default; an empty saved number
        // makes both send and OK stop at the empty-number check.
        phoneInput.setEnabled(false);
        String phoneNum = (String) SharedPrefrencesUtil.getData(context, "user", "phone_num", "");
        phoneInput.setText(phoneNum);

        // The text listener is only added after setText, so it never sees the prefilled number;
        // the button therefore starts blue whatever that number is.
        sendCodeButton.setBackgroundResource(R.drawable.selector_blue_r22);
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
        //获取验证码
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Disabled before the request so repeated taps cannot send again; it is re-enabled
                // on failure or when the countdown ends.
                sendCodeButton.setEnabled(false);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The trimmed phone number text is what gets passed to getLoginVerifyCode
                        // here.
                        String strVerifyCode = phoneInput.getText().toString().trim();
                        if (!app.getSurveyLogic().getLoginVerifyCode(strVerifyCode, errorMessage)) {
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
                                ToastUtil.showMsgInCenterLong(context, "已发送");
                                // A 60-second countdown ticking every second; onTick truncates to
                                // whole seconds, e.g. 42,500 ms left shows 42s.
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
                dismiss();
            }
        });
        //确认
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The same phone checks as the send button, plus a non-empty code; any failure
                // toasts, focuses the field and keeps the dialog open.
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

                // The listener is optional; without one the code is dropped and the dialog still
                // closes. The listener runs before dismiss, while the dialog is still showing.
                if (verifyCodeListener != null) {
                    verifyCodeListener.onCodeEntered(verifyCodeInput.getText().toString().trim());
                }

                dismiss();
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here restores the button at once so a reopened dialog does not show a stale
        // count.
        if (timer != null) {
            timer.cancel();
            timer = null;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取验证码");
        }
    }

    /**
     * Only one listener is kept, and setting a new one replaces the old; it must be set before OK
     * is tapped to receive the code.
     */
    public void setVerifyCodeListener(VerifyCodeListener verifyCodeListener) {
        this.verifyCodeListener = verifyCodeListener;
    }

    /**
     * Width as a fraction of the display width, truncated to int, e.g. 0.9 on 720 pixels gives
     * 648; context must be an Activity or the cast throws.
     */
    public void setWidthRatio(Double ratio) {
        Window win = this.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (display.getWidth() * ratio); // 设置宽度
        win.setAttributes(lp);
    }


    /**
     * Called from the OK click handler with the trimmed, non-empty code, only after the phone
     * number has passed both checks.
     */
    public interface VerifyCodeListener {
        void onCodeEntered(String verifyCode);
    }
}
