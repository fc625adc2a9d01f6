/*
 * Lets a user recover or change a password in two steps: a phone screen where a verification code
 * is requested and checked, then a new-password screen whose input is validated and submitted.
 * Each button click starts a background thread that calls the survey logic and posts the outcome
 * to handler with what 1 (code sent), 3 (code checked) or 2 (password saved), and the handler
 * updates the views on the main thread. A countdown runnable, re-posted through the same handler
 * every second, keeps the resend link disabled for 60 seconds. The extras isForgetPwd and
 * isResetPwd pick the title and whether to open straight on the new-password screen.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class ForgetPasswordActivity extends BaseActivity {
	private TextView sendCodeText;
	private int nowsec = 0;//获取验证码后经过的秒数
	private int countdowntime = 60;//总秒数
	private EditText phoneInput;
	private EditText newPwdInput;
	private EditText codeInput;
	private EditText confirmPwdInput;
	private EditText pwdTipInput;
	private View pwdTipView;
	private EditText userNameInput;
	private LinearLayout modifyPwdLayout;
	private LinearLayout forgetPwdLayout;
	private ProgressDialog progressDialog;
	private StringBuffer test = new StringBuffer();
	private SurveyApp surveyApp;
	private boolean isForgetPwd = true;//true为忘记密码，false为修改密码
	private boolean isResetPwd;//true时直接显示重新设置密码界面
	/**
	 * Created on the main thread, so messages from the worker threads are handled there; arg1 is 1
	 * for success and obj holds the server message filled in by the logic call.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean ret = msg.arg1 == 1;
			StringBuffer result = (StringBuffer) msg.obj;
			if (msg.what ==1) {
				if (!ret) {
					// A failed send cancels the countdown and restores the link at once, so the
					// user can retry without waiting 60 seconds.
					handler.removeCallbacks(runnable);
					sendCodeText.setEnabled(true);
					sendCodeText.setTextColor(Color.parseColor("#4287ff"));
					sendCodeText.setText("获取验证码");
					ToastUtil.showMsg(ForgetPasswordActivity.this,result.toString());
				}else{
					focusAndShowKeyboard(ForgetPasswordActivity.this,codeInput);
				}
			} else if (msg.what == 2) {
				progressDialog.dismiss();
				if (ret) {
					ToastUtil.showMsg(ForgetPasswordActivity.this,"重置密码成功");
					
					//清空password
					SharedPreferences.Editor sharedata = getSharedPreferences("user", 0).edit();
					sharedata.putString("password","");
					sharedata.commit();
					finish();
					SharedPrefrencesUtil.saveData(mContext, "user","pwd_out_of_date",0);
					
					ActivityCollector.finishAll();
					surveyApp.clearDbManager();
					surveyApp.getSurveyLogic().clearSessions();
					surveyApp.setCanContinueSendRequest(false);
					surveyApp.unBindGetuiAlias(surveyApp.getUserID());
					surveyApp.setNeedBindAlias(true);
					NIMClient.getService(AuthService.class).logout();

					Intent i = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(i);
				} else {
					ToastUtil.showMsg(ForgetPasswordActivity.this,result.toString());
				}
			} else if (msg.what == 3) {
				progressDialog.dismiss();
				if (ret) {
					// Only a verified code reaches the new-password screen; a failure leaves the
					// user on the phone screen with the server message.
					showModifyPwdView();
				} else {
					ToastUtil.showMsg(ForgetPasswordActivity.this,result.toString());
				}
			}
			super.handleMessage(msg);
		}

	};
	private boolean inModifyMode=false;

	/**
	 * Clears the three password fields so input from an earlier visit is not carried over. It is
	 * used both after code verification and at startup in reset mode, so it must run only after
	 * the views are found.
	 */
	private void showModifyPwdView(){
		newPwdInput.setText("");
		confirmPwdInput.setText("");
		pwdTipInput.setText("");

		forgetPwdLayout.setVisibility(View.GONE);
		modifyPwdLayout.setVisibility(View.VISIBLE);
		inModifyMode = true;
		if(isForgetPwd)
			setTitle("重置密码");
		else
			setTitle("修改密码");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in this window gives the same window token, so hiding through userNameInput
		// works whichever field has focus.
		imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
	}
	/** 
     * 使EditText获取焦点，并显示软键盘 
     * @param edittext 
     */  
    public static void focusAndShowKeyboard(final Activity context, final EditText edittext) {  
    	edittext.setFocusable(true);
    	edittext.setFocusableInTouchMode(true);
    	edittext.requestFocus();
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  
    }

	/**
	 * 启动修改密码界面
	 * @param context
	 */
	public static void startForgetPwd(Context context,boolean isForgetPwd){//修改密码，isForgetPwd为false。
		Intent intent = new Intent(context,ForgetPasswordActivity.class);
		intent.putExtra("isForgetPwd",isForgetPwd);
		context.startActivity(intent);
	}
	public static void startResetPwd(Context context,boolean isForgetPwd,boolean isResetPwd){
		Intent intent = new Intent(context,ForgetPasswordActivity.class);
		intent.putExtra("isForgetPwd",isForgetPwd);
		intent.putExtra("isResetPwd",isResetPwd);
		context.startActivity(intent);
	}
	/**
	 * Needs at least one digit and one letter, and the regex then rejects anything outside ASCII
	 * letters and digits, which Character.isLetter alone would let through. For example,
	 * "abc12345" passes, "abcdefgh" fails for lack of a digit, "abc1234é" fails the regex, and ""
	 * fails. Length is checked by the caller.
	 */
	public boolean isValidPassword(String password) {
		boolean isLetters = false;
		boolean isNumbers = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);

			if (Character.isDigit(c)) {
				isNumbers = true;
			} else if (Character.isLetter(c)) {
				isLetters = true;
			}
		}
		if (isNumbers && isLetters) {

			if(password.matches("^[a-zA-Z0-9]+$"))
			{
				return true;
			}
		}
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("手机号");
		setContentView(R.layout.activity_forget_password);
		surveyApp = (SurveyApp) getApplication();
		progressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(progressDialog,0);
		// Without extras the activity runs in forget mode, starting on the phone screen.
		if(getIntent() != null){
			isForgetPwd = getIntent().getBooleanExtra("isForgetPwd",true);
			isResetPwd = getIntent().getBooleanExtra("isResetPwd",false);
		}
		// The back arrow leaves the activity in reset mode because there is no phone screen behind
		// it. In modify mode it returns to the phone screen; otherwise it finishes.
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);

				if(isResetPwd){
					finish();
				}else if(inModifyMode){
					inModifyMode = false;
					setTitle("手机号");
					forgetPwdLayout.setVisibility(View.VISIBLE);
					modifyPwdLayout.setVisibility(View.GONE);
				}else {
					finish();
				}
			}
		});

		modifyPwdLayout = (LinearLayout) findViewById(R.id.ll_modifypwd);
		forgetPwdLayout = (LinearLayout) findViewById(R.id.ll_forgetpwd);
		userNameInput = (EditText) findViewById(R.id.et_user_name);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		codeInput = (EditText) findViewById(R.id.et_code);
		newPwdInput = (EditText) findViewById(R.id.et_newpwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_renewpwd);
		pwdTipInput = (EditText)findViewById(R.id.et_pswtip);
		pwdTipView = findViewById(R.id.view_pwdtip);

		userNameInput.setText("");
		sendCodeText = (TextView) findViewById(R.id.tv_get_code);
		if(isResetPwd){
			showModifyPwdView();
		}
		Button requestPasswordButton = (Button) findViewById(R.id.bt_get_password);
		Button confirmButton = (Button) findViewById(R.id.btn_ok);


		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty, length 8 to 16, digit-and-letter mix, not the
				// initial password, confirmation present, then match. Only the first failure is
				// shown. The length check counts the untrimmed text, while the other checks use
				// trimmed text.
				if(newPwdInput.getText().toString().trim().equals("")){
					ToastUtil.showMsg(ForgetPasswordActivity.this,"新密码不能为空！");
				}
				else
				if(newPwdInput.length()<8||newPwdInput.length()>16)
				{
					Toast.makeText(m_Activity,"请设置8-16位的数字和字母组合",Toast.LENGTH_SHORT).show();
					newPwdInput.requestFocus();
				}
				else
				if(!isValidPassword(newPwdInput.getText().toString().trim())){
					Toast.makeText(m_Activity,"请设置8-16位的数字和字母组合",Toast.LENGTH_SHORT).show();
					newPwdInput.requestFocus();
				}
				else if(Common.isInitialPassword(newPwdInput.getText().toString().trim())){
					Toast.makeText(m_Activity,"密码不能与初始密码相同",Toast.LENGTH_SHORT).show();
					newPwdInput.requestFocus();
				}else if(confirmPwdInput.getText().toString().trim().equals("")){
					ToastUtil.showMsg(ForgetPasswordActivity.this,"确认新密码不能为空！");
				}else if(newPwdInput.getText().toString().trim().equals(confirmPwdInput.getText().toString().trim())){
					progressDialog.setTitle("密码修改中…");
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							StringBuffer result = new StringBuffer();
							// Reset mode changes the password with the stored username and stored
							// password as the old one. Forget mode sends the new password with
							// code, phone, tip and username. Both report through what 2.
							if(isResetPwd){
								String name = getSharedPreferences("user", 0).getString(
										"username", "");
								String oldPwd = getSharedPreferences("user", 0).getString(
										"password", "");
								boolean ret = app.getSurveyLogic().changePassword(name,newPwdInput.getText().toString().trim(),oldPwd,pwdTipInput.getText().toString().trim(), result);
								handler.obtainMessage(2, ret ? 1 : 0, 0, result).sendToTarget();
							}
							else{
								// 重置密码
								boolean ret = surveyApp.getSurveyLogic().resetPasswordFromServerNew(newPwdInput.getText().toString().trim(), codeInput.getText()
										.toString().trim(), phoneInput.getText()
										.toString().trim(), pwdTipInput.getText().toString().trim(),userNameInput.getText().toString().trim(), result);
								handler.obtainMessage(2, ret ? 1 : 0, 0, result).sendToTarget();
							}
						}
					}).start();

					
				}else {
					ToastUtil.showMsg(ForgetPasswordActivity.this,"新密码与确认新新密码不一致！");}
			}
		});
		// While the countdown text is showing, edits leave the link alone, so changing the number
		// cannot re-enable resend early. Otherwise the link is enabled only for a number
		// PhoneNumUtil accepts.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (sendCodeText.getText().toString().startsWith("重新获取")) return;
				sendCodeText.setEnabled(false);
				sendCodeText.setTextColor(Color.parseColor("#B9B9B9"));
				if (PhoneNumUtil.isMobileNO(phoneInput.getText().toString()))
				{
					sendCodeText.setEnabled(true);
					sendCodeText.setTextColor(Color.parseColor("#4287ff"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Uses the same server call as the final reset but with empty password and tip, and
		// replies on what 3, which opens the new-password screen on success.
		requestPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(userNameInput.getText().toString().trim().equals("")){
					ToastUtil.showMsg(ForgetPasswordActivity.this,"用户名不能为空！");
				}else if (phoneInput.getText().toString().trim().equals("")) {
					ToastUtil.showMsg(ForgetPasswordActivity.this,"手机号不能为空！");
				} else if (codeInput.getText().toString().trim().equals("")) {
					ToastUtil.showMsg(ForgetPasswordActivity.this,"验证码不能为空！");
				} else {
					progressDialog.setTitle("数据加载中…");
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							StringBuffer result = new StringBuffer();
							boolean ret = surveyApp.getSurveyLogic().resetPasswordFromServerNew("",codeInput.getText().toString().trim(), phoneInput.getText().toString().trim(),"",userNameInput.getText().toString().trim(),result);
							handler.obtainMessage(3, ret ? 1 : 0, 0, result).sendToTarget();
						}
					}).start();
				}

			}
		});
		// The link is disabled and the countdown started right away, without waiting for the
		// request; a failure reported on what 1 cancels it.
		sendCodeText.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				sendCodeText.setEnabled(false);
				sendCodeText.setTextColor(Color.parseColor("#B9B9B9"));
				new Thread(new Runnable() {
					@Override
					public void run() {
						StringBuffer result = new StringBuffer();
						boolean ret = surveyApp.getSurveyLogic().getCardFromServerNew(phoneInput.getText().toString().trim(), userNameInput.getText().toString().trim(),result);

						handler.obtainMessage(1, ret ? 1 : 0, 0, result).sendToTarget();
					}
				}).start();
				nowsec = 0;
				countdowntime = 60;
				// Starts at "重新获取60"; each runnable tick raises nowsec, so one second later it
				// reads 59.
				sendCodeText.setText("重新获取" + (countdowntime - nowsec));
				handler.postDelayed(runnable, 1000);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending countdown tick from touching views after the activity is gone.
		handler.removeCallbacks(runnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isResetPwd){
				finish();
			}else if(inModifyMode){
				inModifyMode = false;
				setTitle("找回密码");
				forgetPwdLayout.setVisibility(View.VISIBLE);
				modifyPwdLayout.setVisibility(View.GONE);
			}else {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Each tick adds one second. At nowsec 60 (countdowntime) it restores the link and stops
	 * re-posting; otherwise it shows the seconds left and schedules itself again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			nowsec++;

			if (nowsec == countdowntime) {
				sendCodeText.setEnabled(true);
				sendCodeText.setTextColor(Color.parseColor("#4287ff"));
				sendCodeText.setText("获取验证码");
				handler.removeCallbacks(runnable);
			} else {
				sendCodeText.setText("重新获取"
						+ (countdowntime - nowsec));
				handler.postDelayed(this, 1000);
			}
		}

	};
}
