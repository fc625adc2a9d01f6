/*
 * Full-screen popup that asks the user to authorize another app, described by JSON params that
 * were decoded from a QR code. The constructor inflates and wires the views, then reads appname,
 * appIcon, appkey and machinecode from the params to fill the icon and name. Confirm calls
 * oauthApp on a worker thread, which writes the activation code into codeBuffer and any error text
 * into errorBuffer. The result is posted back to the UI thread, which either shows the code with a
 * copy action or toasts the error. Back and cancel dismiss the popup.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private JSONObject params;
    private ViewGroup rootView;
    private View titleBack;
    private TextView titleText;
    private ImageView icon;
    private ImageView authRightIcon;    //授权成功，右上显示的icon
    private TextView tipsText;
    private TextView nameText;

    private View bottomView;
    private Button cancelButton;
    private Button confirmButton;

    private TextView codeText;
    private TextView copyText;

    private ProgressDialog progressDialog;
    private String appName;
    private String appIcon;
    private String appKey;
    private String machineCode;

    /**
     * Filled by oauthApp on the worker thread and read on the UI thread afterwards; unlike
     * codeBuffer it is not reset before each attempt.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * Holds the activation code; it is non-empty only after a successful call, which gates both
     * showActivationCode and the copy action.
     */
    private StringBuffer codeBuffer = new StringBuffer();

    public AuthorizationPopup(Context context, JSONObject params) {
        super(context);
        this.context = context;
        this.params = params;

        // Views must exist before listeners are bound and before loadArguments writes into them.
        initViews();
        bindListeners();

        // 加载参数
        loadArguments();
    }

    private void initViews() {
        rootView = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_authorization_layout, null);
        titleBack = rootView.findViewById(R.id.title_back);
        titleText = rootView.findViewById(R.id.title_tv);
        titleText.setText("扫码授权");
        icon = rootView.findViewById(R.id.iv_icon);
        authRightIcon = rootView.findViewById(R.id.iv_auth_right);

        tipsText = rootView.findViewById(R.id.tv_tips);
        nameText = rootView.findViewById(R.id.tv_name);

        bottomView = rootView.findViewById(R.id.view_bottom_btn);

        cancelButton = rootView.findViewById(R.id.btn_cancel);
        confirmButton = rootView.findViewById(R.id.btn_confirm);

        codeText = rootView.findViewById(R.id.tv_code);
        copyText = rootView.findViewById(R.id.tv_copy);


        // Full-screen and focusable, so the popup receives touches and the back key while covering
        // the screen.
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * Every view gets this listener, but onClick acts only on back, cancel, confirm and copy; the
     * rest fall to the default case.
     */
    private void bindListeners() {
        titleBack.setOnClickListener(this);
        icon.setOnClickListener(this);
        authRightIcon.setOnClickListener(this);

        tipsText.setOnClickListener(this);
        nameText.setOnClickListener(this);

        bottomView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        codeText.setOnClickListener(this);
        copyText.setOnClickListener(this);
    }

    private void loadArguments() {
        // getString throws when a key is missing, so one absent key aborts the load and shows a
        // toast, leaving the icon and texts unset.
        try {
            appName = params.getString("appname");
            appIcon  = params.getString("appIcon");
            appKey  = params.getString("appkey");
            machineCode = params.getString("machinecode");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showMsgInCenterLong(context, "解析二维码失败：" + e.getMessage());
            return;
        }

        // The icon is loaded with Glide only when its URL string is non-empty.
        if (!TextUtils.isEmpty(appIcon)) {
            Glide.with(context).load(appIcon).into(icon);
        }
        tipsText.setText("是否授权登录？");
        nameText.setText("【" + appName + "】");
    }

    private void authorize() {
        // The progress dialog is created once and reused across repeated confirm taps.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(context);
        }
        progressDialog.setTitle("请稍候...");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Cleared before each call so that a previous code cannot count as this attempt's
                // result.
                codeBuffer.setLength(0);
                // oauthApp runs off the UI thread; it reports success by its return value and
                // writes its outputs into the two buffers.
                final boolean success = ((SurveyApp)context.getApplicationContext())
                        .getSurveyLogic().oauthApp(codeBuffer, appKey, machineCode, errorBuffer);
                // Views may be touched only on the UI thread, so the outcome is handled there.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Success also needs a non-empty code; a true result with an empty buffer
                        // is treated as a failure.
                        if (success && codeBuffer.length() > 0) {
                            showActivationCode();
                        } else {
                            ToastUtil.showMsgInCenterLong(context, "授权失败：" + errorBuffer.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the confirm and cancel bar with the code and copy action, and shows the check icon
     * to mark success.
     */
    private void showActivationCode() {
        authRightIcon.setVisibility(View.VISIBLE);
        tipsText.setText("请将下面的“激活码”输入");
        bottomView.setVisibility(View.GONE);
        codeText.setVisibility(View.VISIBLE);
        codeText.setText(codeBuffer.toString());
        copyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                authorize();
                break;
            case R.id.tv_copy: {
                // Nothing is copied until a code exists.
                String str = codeBuffer.toString();
                if (!TextUtils.isEmpty(str)) {
                    ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, str));
                    ToastUtil.showMsg(context, "已复制到粘贴板");
                }
                break;
            }
            default:
                break;
        }
    }
}
