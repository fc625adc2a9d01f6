/*
 * Lets the user pick coworkers from a list passed in the launching intent and share an invitation
 * link with them. onCreate reads that list and a warn flag from the extras, then initUI binds the
 * views and initClick wires the buttons and the RecyclerView adapter. That order matters because
 * the click setup uses the views. Selection state lives on each Personal object, and the
 * select-all icon mirrors it. Sending builds an id string for the chosen people, calls the app's
 * survey logic, then opens the system share chooser; the isShareSucces flag makes onStop close
 * this screen once the chooser covers it.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.InviteRecyAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import java.util.ArrayList;
import java.util.List;

public class InviteChooseActivity extends Activity {

    private Context mContext;
    private SurveyApp app; //该应用的application

    private TextView tv_close;
    private TextView tv_skip;
    private TextView tv_dep_name;
    private ImageView iv_all_choose;
    private RecyclerView recycler_view;
    private Button btn_send;

    private InviteRecyAdapter adapter;
    private List<Personal> personalList = new ArrayList<>();

    private static final int INVITE_SUCCESS = 1;//邀请成功
    private static final int INVITE_FAIL = 2;//邀请失败

    /**
     * Appended after the failure prefix in the INVITE_FAIL toast.
     */
    private StringBuffer strErr = new StringBuffer();//如果出错了，显示的错误信息

    /**
     * Set true once the share chooser is launched, and reset to false at the end of onCreate;
     * onStop checks it to finish this activity when the chooser hides it.
     */
    private boolean isShareSucces;//在界面失去焦点时判断是否成功分享了链接

    /**
     * Passed to the survey logic's sendInvite and then appended to the share text, so the text
     * holds whatever this buffer contains after that call.
     */
    private StringBuffer urlBuf = new StringBuffer();

    private ProgressDialog progressDialog;

    /**
     * Read from the needWarn extra; initUI uses it to show or hide the skip button.
     */
    private boolean mNeedWarn;

    public static final String SKIP_INVITE = "SKIP_INVITE";
    public static final String SKIP_DATE = "SKIP_DATE";
    /**
     * Five days in milliseconds: 1000*60*60*24*5 = 432,000,000, which fits in int arithmetic
     * before it is widened to long.
     */
    public static final long SKIP_GAP = 1000 * 60 * 60 * 24 * 5;

    /**
     * Runs on the thread that created the activity. Both cases dismiss the progress dialog only
     * when it exists and is showing, then either open the share chooser with the link or toast the
     * error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INVITE_SUCCESS:
                    isShareSucces = true;
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String shareTxt = "我正在使用国土调查云，功能很强大，您也来看看吧！" + urlBuf.toString();
                    shareLink(shareTxt);
                    break;
                case INVITE_FAIL:
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "邀请失败：" + strErr.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private void initClick() {
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the skip time first, so it is saved before the activity ends.
                skipInvite();
                finish();
            }
        });

        iv_all_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the select-all icon, then copies its new state onto every person and
                // redraws the whole list.
                iv_all_choose.setSelected(!iv_all_choose.isSelected());
                if (iv_all_choose.isSelected()) {//全选
                    for (Personal personal : personalList) {
                        personal.setChosen(true);
                    }
                } else {//全不选
                    for (Personal personal : personalList) {
                        personal.setChosen(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new InviteRecyAdapter(mContext, personalList);
        adapter.setOnItemClickListener(new InviteRecyAdapter.OnItemClickListener() {
            @Override
            public void onSelect(View v, int pos, boolean isSelected) {
                // A deselect always clears select-all. A select sets it, then clears it again at
                // the first person still unchosen. Example: with three people and two already
                // chosen, choosing the third leaves the icon selected.
                personalList.get(pos).setChosen(isSelected);
                if (isSelected) {//判断是不是全选了
                    iv_all_choose.setSelected(true);
                    for (Personal personal : personalList) {
                        if (!personal.isChosen()) {
                            iv_all_choose.setSelected(false);
                            return;
                        }
                    }
                } else {
                    iv_all_choose.setSelected(false);
                }
            }
        });
        recycler_view.setAdapter(adapter);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });

    }

    private void initUI() {
        tv_close = findViewById(R.id.tv_close);
        tv_skip = findViewById(R.id.tv_skip);
        tv_dep_name = findViewById(R.id.tv_dep_name);
        // The header shows the first person's department id, or nothing when the list is empty;
        // personalList must already be loaded, which onCreate ensures.
        tv_dep_name.setText(personalList.size() > 0 ? personalList.get(0).getDepId() : "");
        iv_all_choose = findViewById(R.id.iv_all_choose);
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        btn_send = findViewById(R.id.btn_send);
        if (mNeedWarn) {
            tv_skip.setVisibility(View.VISIBLE);
        } else {
            tv_skip.setVisibility(View.GONE);
        }
    }

    private void sendInvite() {
        //进展到这一步还是先判断一下手机网络状态和是否是在线状态
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else {
            List<Personal> chosenList = new ArrayList<>();
            for (Personal personal : personalList) {
                if (personal.isChosen()) {
                    chosenList.add(personal);
                }
            }

            if (chosenList.size() > 0) {
                // Joins the chosen ids with commas and then drops the trailing one: ids 7 and 9
                // give "7,9," and then "7,9".
                StringBuffer idsbuf = new StringBuffer();
                for (Personal personal : chosenList) {
                    idsbuf.append(personal.getId()).append(",");
                }
                if (idsbuf.length() > 0) {
                    idsbuf.deleteCharAt(idsbuf.length() - 1);
                }

                app.getSurveyLogic().sendInvite(idsbuf.toString(), urlBuf);
                // Marks sharing as started, so onStop finishes this screen once the chooser
                // appears.
                isShareSucces = true;
                String shareTxt = "我正在使用国土调查云，功能很强大，您也来看看吧！" + urlBuf.toString();
                shareLink(shareTxt);
            } else {
                ToastUtil.showMsgInCenterShort(mContext, "请至少选择一个用户");
            }

        }
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser, so the user picks the target app each time.
     */
    private void shareLink(String content) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");//分享文本
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        share_intent.putExtra(Intent.EXTRA_TEXT, content);
        share_intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(share_intent);
    }

    private void skipInvite() {
        // Stores the current time in milliseconds under SKIP_INVITE, keyed by the user id followed
        // by SKIP_DATE.
        SharedPrefrencesUtil.saveData(mContext, SKIP_INVITE, app.getUserID() + SKIP_DATE, System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_choose);
        ActivityCollector.addActivity(this);
        this.mContext = this;
        this.app = (SurveyApp) getApplication();

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The list and flag must be read before initUI, which uses both.
        personalList = (List<Personal>) bundle.getSerializable("list");
        mNeedWarn = bundle.getBoolean("needWarn");


        initUI();
        initClick();
        isShareSucces = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop after sharing means the chooser or the target app has taken over; finishing here
        // means going back skips this list.
        if (isShareSucces) {
            finish();
        }
    }

}
