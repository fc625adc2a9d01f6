/*
 * Search screen for finding a person or joining a work group, built on two panels. The main panel
 * offers back, a search entry and a QR scan; the edit panel holds the text field and a result row.
 * A typed search, or a scanned code without the "workGroup:" prefix, runs
 * searchWorkGroupInfoToServer on a background thread. That call fills the shared personal and
 * strErr, and the result is then handled on the UI thread by opening PersonalDetailActivity. A
 * "workGroup:" code instead asks for confirmation and joins the group through an Rx chain held in
 * compositeDisposable. isFinishActivity records which panel is showing, and the back key uses it.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import org.reactivestreams.Publisher;

public class SearchPersonalActivity extends FragmentActivity {
    private LinearLayout ll_search_main;
    private LinearLayout ll_search_main_back, ll_search_main_personal, ll_search_main_scan;
    private LinearLayout ll_search_edit, ll_search_edit_back, ll_search_edit_personal;
    private TextView ll_search_edit_personal_name,ll_search_edit_personal_no_name;
    private GwEditText et_search;
    private TextView searchtitleTvConfirm;
    /**
     * True while the main panel shows and false while the edit panel shows. onKeyDown uses it to
     * decide between going back to the main panel and closing the screen.
     */
    private boolean isFinishActivity = true;
    private Context mContext;
    private SurveyApp app;
    /**
     * Error buffer passed to every server call in this class, which may append to it. It is not
     * reset here, so toast text built from it can include text from earlier calls.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Replaced with a new instance just before each search, so the background call fills an empty
     * object that the UI-thread callback then reads.
     */
    private Personal personal = new Personal();
    private ProgressDialog mProgressDialog;
    /**
     * Created in onCreate and set to null after disposal in the back paths and in onDestroy. The
     * null checks in those places keep a second dispose from running.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_personal);
        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();
        compositeDisposable = new CompositeDisposable();
        initUI();
        initClick();
        // The dialog is created after initClick, which is fine because the listeners only use it
        // when a click happens.
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
    }

    private void initClick() {
        ll_search_main_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disposing cancels any pending group-join chain, so its callbacks do not dismiss
                // dialogs or show toasts for a screen that is finishing.
                if (compositeDisposable != null) {
                    compositeDisposable.dispose();
                    compositeDisposable = null;
                }
                finish();
            }
        });

        ll_search_main_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the online-login check and the network check must pass before the edit
                // panel opens. Either failure shows a toast and leaves the main panel in place.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(SearchPersonalActivity.this,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(SearchPersonalActivity.this)) {
                    ToastUtil.showMsg(SearchPersonalActivity.this,
                            "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                isFinishActivity = false;
                ll_search_main.setVisibility(View.GONE);
                ll_search_edit.setVisibility(View.VISIBLE);
                // Clearing the text fires afterTextChanged with an empty value, which hides the
                // result row left over from a previous search.
                et_search.setText("");
                showSoftInputFromWindow(et_search);
            }
        });
        ll_search_main_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(SearchPersonalActivity.this,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(SearchPersonalActivity.this)) {
                    ToastUtil.showMsg(SearchPersonalActivity.this,
                            "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Request code 15 is the value that onActivityResult matches. The config object
                // travels to the scanner under the "zxingConfig" extra.
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);//是否播放扫描声音
                config.setShake(true);//是否震动
                config.setDecodeBarCode(true);//是否扫描条形码
                config.setReactColor(R.color.blue);//设置扫描框四个边角的颜色
                config.setFrameLineColor(R.color.blue);//设置扫描框边框颜色
                config.setScanLineColor(R.color.blue);//设置扫描线的颜色
                config.setFullScreenScan(false);//是否全屏扫描
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, 15);
            }
        });
        ll_search_edit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This hides the keyboard and goes back to the main panel, doing the same as the
                // back-key path in onKeyDown.
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        et_search.getWindowToken(), 0);
                isFinishActivity = true;
                ll_search_main.setVisibility(View.VISIBLE);
                ll_search_edit.setVisibility(View.GONE);
            }
        });
        ll_search_edit_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached through the confirm button's callOnClick. The trimmed field text is
                // the search key, so input " abc " searches for "abc".
                mProgressDialog.setTitle("用户搜索中…");
                mProgressDialog.show();
                personal=new Personal();
                // The server call runs off the UI thread; its result is passed back through
                // runOnUiThread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        boolean success =  app.getSurveyLogic()
                                .searchWorkGroupInfoToServer(et_search.getText().toString().trim(), personal, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The search can finish after the activity is gone. This check
                                // stops the callback from touching the dialog, the keyboard or the
                                // views of a destroyed screen.
                                if (isDestroyed()) {
                                    return;
                                }
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(
                                        et_search.getWindowToken(), 0);
                                // A successful call with an empty id means no user matched. The
                                // "no user" text replaces the result row, and the edit panel stays
                                // open.
                                if (success) {
                                    mProgressDialog.dismiss();
                                    if (TextUtils.isEmpty(personal.getId())){
                                        ll_search_edit_personal_no_name.setVisibility(View.VISIBLE);
                                        ll_search_edit_personal.setVisibility(View.GONE);
                                    }else {
                                        // The second PersonalDetailActivity argument is 2 for the
                                        // current user or a friend and 1 for anyone else. The
                                        // third argument is 2 in every branch.
                                        if (personal.getId().equals(app.getUserID())){
                                            //自己查看自己
                                            PersonalDetailActivity.start(SearchPersonalActivity.this,personal,2,2);
                                        }else {
                                            //是好友
                                            if (personal.isMyFriend()){
                                                PersonalDetailActivity.start(SearchPersonalActivity.this,personal,2,2);
                                            }else {
                                                //非好友
                                                PersonalDetailActivity.start(SearchPersonalActivity.this,personal,1,2);
                                            }
                                        }
                                    }

                                } else {
                                    // On failure the toast appends whatever strErr holds after the
                                    // call.
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(SearchPersonalActivity.this,"用户搜索失败！"+ strErr.toString());
                                }

                            }
                        });
                    }
                });
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank input shows the result row, which echoes the raw text including
                // spaces; blank input hides the row. Any typing also hides the "no user" text from
                // an earlier search.
                if (s.toString().trim().length() > 0) {
                    ll_search_edit_personal_no_name.setVisibility(View.GONE);
                    ll_search_edit_personal.setVisibility(View.VISIBLE);
                    ll_search_edit_personal_name.setText(et_search.getText().toString());
                } else {
                    ll_search_edit_personal. setVisibility(View.GONE);
                }
            }
        });
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() never returns null, so only the empty-string check can fail. Non-blank
                // input means afterTextChanged has already shown the result row, and callOnClick
                // runs that row's search listener.
                if (((et_search.getText().toString().trim() == null)
                        || et_search.getText().toString().trim().equals(""))) {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    ll_search_edit_personal.callOnClick();
                }
            }
        });
    }

    private void initUI() {
        ll_search_main = (LinearLayout) findViewById(R.id.ll_search_main);
        ll_search_main_back = (LinearLayout) findViewById(R.id.ll_search_main_back);
        ll_search_main_personal = (LinearLayout) findViewById(R.id.ll_search_main_personal);
        ll_search_main_scan = (LinearLayout) findViewById(R.id.ll_search_main_scan);
        ll_search_edit = (LinearLayout) findViewById(R.id.ll_search_edit);
        ll_search_edit_back = (LinearLayout) findViewById(R.id.ll_search_edit_back);
        et_search = (GwEditText) findViewById(R.id.et_search);
        searchtitleTvConfirm = (TextView) findViewById(R.id.tv_search_confirm);
        ll_search_edit_personal = (LinearLayout) findViewById(R.id.ll_search_edit_personal);
        ll_search_edit_personal_name = (TextView) findViewById(R.id.ll_search_edit_personal_name);
        ll_search_edit_personal_no_name = (TextView) findViewById(R.id.ll_search_edit_personal_no_name);
        // The screen always starts on the main panel, which matches the initial isFinishActivity
        // value of true.
        ll_search_main.setVisibility(View.VISIBLE);
        ll_search_edit.setVisibility(View.GONE);
        // Clearing the field through the GwEditText clear action hides both the result row and the
        // "no user" text.
        et_search.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                ll_search_edit_personal_no_name.setVisibility(View.GONE);
                ll_search_edit_personal.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Only results that come back from the scanner started with code 15 and carry RESULT_OK
        // are handled. Everything else goes straight to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 15) {
            if (data != null) {
                final String codedContent = data.getStringExtra("codedContent");
                // The whole string, prefix included, is passed to applyWorkGroupByQRCode. The
                // dialog cannot be cancelled, so the user must choose one of the two buttons.
                if (codedContent.startsWith("workGroup:")){//群聚合码
                    Dialog dialog = new AlertDialog.Builder(mContext,
                            R.style.Theme_AppCompat_DayNight_Dialog_Alert).setCancelable(false)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface di,
                                        int id) {
                                    di.dismiss();
                                }
                            }).setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface di, int id) {
                                            // flatMap runs the join call and turns a false result
                                            // into an error carrying strErr's text. As a result, a
                                            // failure reaches the error consumer with the server
                                            // message. Thread switching comes from
                                            // RxJavaUtil.flowableTransformerToMain. The
                                            // subscription is added to compositeDisposable so that
                                            // the back paths and onDestroy can cancel it.
                                            compositeDisposable.add(Flowable.just(codedContent)
                                                    .flatMap(new Function<String, Publisher<Boolean>>() {
                                                        @Override
                                                        public Publisher<Boolean> apply(String s) {
                                                            boolean result=app.getSurveyLogic().applyWorkGroupByQRCode(s,strErr);
                                                            if (result){
                                                                return Flowable.just(result);
                                                            }
                                                            return Flowable.error(new Throwable(strErr.toString()));
                                                        }
                                                    })
                                                    .compose(RxJavaUtil.flowableTransformerToMain())
                                                    .subscribe(new Consumer<Boolean>() {
                                                        @Override
                                                        public void accept(Boolean aBoolean) {
                                                            // The confirmation dialog stays open until the join
                                                            // finishes, and it is dismissed in both the success
                                                            // and error consumers.
                                                            di.dismiss();
                                                            if (aBoolean) {
                                                                ToastUtil.showMsgInCenterLong(mContext, "加入成功!");
                                                                // The BROADCAST_NEW_GROUP action is sent with no
                                                                // extras, so any receiver registered for that action
                                                                // learns only that a group was joined.
                                                                Intent intentBroad = new Intent();
                                                                intentBroad.setAction("BROADCAST_NEW_GROUP");
                                                                mContext.sendBroadcast(intentBroad);
                                                            } else {
                                                                ToastUtil.showMsgInCenterLong(mContext, "加入失败!");
                                                            }
                                                        }
                                                    }, new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) {
                                                            di.dismiss();
                                                            ToastUtil.showMsgInCenterLong(mContext, "加入失败：" + throwable.getMessage());
                                                        }
                                                    }));
                                        }
                                    }).setTitle("确认加入?").create();
                    dialog.show();
                }else {
                    // Any other scanned text is used as the search key, with the same flow as a
                    // typed search. An empty id gives a "user does not exist" toast here instead
                    // of a panel change, because the edit panel may not be showing.
                    mProgressDialog.setTitle("用户搜索中…");
                    mProgressDialog.show();
                    personal=new Personal();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean success =  app.getSurveyLogic()
                                    .searchWorkGroupInfoToServer(codedContent, personal, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    InputMethodManager inputMethodManager =
                                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(
                                            et_search.getWindowToken(), 0);
                                    if (success) {
                                        mProgressDialog.dismiss();
                                        if (TextUtils.isEmpty(personal.getId())){
                                            ToastUtil.showMsg(SearchPersonalActivity.this,
                                                    "用户不存在！"+strErr.toString());
                                        }else {
                                            if (personal.getId().equals(app.getUserID())){
                                                //自己查看自己
                                                PersonalDetailActivity.start(SearchPersonalActivity.this,personal,2,2);
                                            }else {
                                                //是好友
                                                if (personal.isMyFriend()){
                                                    PersonalDetailActivity.start(SearchPersonalActivity.this,personal,2,2);
                                                }else {
                                                    //非好友
                                                    PersonalDetailActivity.start(SearchPersonalActivity.this,personal,1,2);
                                                }
                                            }
                                        }

                                    } else {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(SearchPersonalActivity.this,
                                                "用户搜索失败！" + strErr.toString());
                                    }

                                }
                            });
                        }
                    });
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The order of cleanup steps does not depend on the superclass, so super runs first. The
        // dialog is dismissed only if it is still showing.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             android.view.KeyEvent event) {
        // On the edit panel, back returns to the main panel and hides the keyboard. Returning true
        // consumes the key, so the activity stays open.
        if (!isFinishActivity) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                isFinishActivity = true;
                ll_search_main.setVisibility(View.VISIBLE);
                ll_search_edit.setVisibility(View.GONE);
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        et_search.getWindowToken(), 0);
                return true;
            }
        } else {
            // On the main panel, a back key press disposes pending work and finishes the
            // screen before calling super.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (compositeDisposable != null) {
                    compositeDisposable.dispose();
                    compositeDisposable = null;
                }
                finish();
            }
        }
        // Keys other than back reach super unchanged on both panels. A back press on the main
        // panel also reaches super after finish() has already been called.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The view must be made focusable and must request focus before showSoftInput. The
     * InputMethodManager only shows the keyboard for the view that has focus, and flag 0 asks for
     * no special show mode.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
