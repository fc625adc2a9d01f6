/*
 * Shows one work-group member's profile, passed in through the launch bundle, and lets the viewer
 * add them as a friend, open a chat, remove them from the group or toggle their admin role.
 * onCreate reads the bundle, binds the views, fills them and then sets up the listeners, in that
 * order, because initData needs both personal and the bound views. Each server action runs off the
 * main thread, through new Thread or ThreadUtil.runOnSubThreadS, and reports back by posting one
 * of the message codes to mHandler. The handler dismisses the shared progress dialog and updates
 * the UI. Removals and admin changes that succeed set isModifyFlag, which backBtnClick turns into
 * RESULT_OK for the caller.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import java.util.ArrayList;
import java.util.List;

public class WorkGroupPersonDetailActivity extends BaseActivity {

    private ImageView iv_icon;
    private TextView tv_person_role;
    private TextView tv_name;
    private TextView tv_id;
    private TextView tv_dep_name;
    private TextView tv_job_name;
    private TextView tv_business_area;
    private TextView tv_phone;
    private TextView tv_beizhu;
    private Button btn_add;
    private Button btn_chat;
    private Button btn_remove;
    private ImageView iv_is_admin;
    private View ly_is_admin;
    /**
     * Compared only with ADD: ADD shows the add-friend button, and any other value shows the chat
     * button instead.
     */
    private int relationship;
    /**
     * Bundle keys written by startForResult and read back by parseIntent; both sides must use the
     * same constants.
     */
    public static final String RELATIONSHIP = "RELATIONSHIP";
    public static final String GROUP_ROLE = "GROUP_ROLE";
    public static final String BUMDLE_GROUP_ID = "BUMDLE_GROUP_ID";
    public static final String BUNDLE_PERSON = "type";

    private Personal personal;

    private String workGroupId;
    /**
     * Passed to every server call in this screen as the error out-parameter, but only the
     * POST_FAIL toast shows its text.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Set only by the remove-member and admin-change success cases, not by add-friend;
     * backBtnClick reads it to decide the activity result.
     */
    private boolean isModifyFlag;


    /**
     * Message codes for the add-friend request; ADD and CHAT share these numbers, but those are
     * relationship values and never reach the handler.
     */
    private final static int POST_FAIL = 2;

    private final static int POST_SUCCESS = 1;

    /**
     * Values for the type argument of startForResult, stored in relationship.
     */
    public final static int ADD = 1;

    public final static int CHAT = 2;

    /**
     * Codes 3 to 8 are distinct from POST_SUCCESS and POST_FAIL, so the handler switch can tell
     * every outcome apart.
     */
    public final static int ADD_ADMIN_SUCCESS = 3;

    public final static int ADD_ADMIN_FAIL = 4;

    public final static int REMOVE_ADMIN_SUCCESS = 5;

    public final static int REMOVE_ADMIN_FAIL = 6;

    public final static int REMOVE_PERSON_SUCCESS = 7;

    public final static int REMOVE_PERSON_FAIL = 8;

    /**
     * The viewer's own role in the group, on the same 0/1/2 scale that initData labels as member,
     * admin and group owner.
     */
    private int myRole;

    /**
     * Created with no Looper argument while the activity is constructed, so it binds to the main
     * thread and its cases may touch views. Every case first dismisses the progress dialog if it
     * is showing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterShort(mContext, "添加失败：" + strErr.toString());
                    break;

                case POST_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterShort(mContext, "添加成功");
                    break;

                case REMOVE_PERSON_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "移除失败");
                    break;

                case REMOVE_PERSON_SUCCESS:
                    // The member is no longer in the group, so the remove button and admin toggle
                    // are hidden to block further actions on them.
                    isModifyFlag = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterShort(mContext, "移除成功");
                    btn_remove.setVisibility(View.GONE);
                    ly_is_admin.setVisibility(View.GONE);
                    break;

                case ADD_ADMIN_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "设置管理员失败");
                    break;

                case ADD_ADMIN_SUCCESS:
                    isModifyFlag = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The local role is updated so the next toggle tap takes the remove-admin
                    // branch, and the remove button's admin check now refuses.
                    personal.setWorkGroupRole(1);
                    tv_person_role.setText("管理员");
                    iv_is_admin.setSelected(true);
                    break;


                case REMOVE_ADMIN_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "移除管理员失败");
                    break;

                case REMOVE_ADMIN_SUCCESS:
                    isModifyFlag = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Back to role 0, so the next toggle tap adds admin again and removing this
                    // member is allowed.
                    personal.setWorkGroupRole(0);
                    tv_person_role.setText("成员");
                    iv_is_admin.setSelected(false);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_person_detail);
        ActivityCollector.addActivity(this);
        // parseIntent must run before initData, which dereferences personal, and initUI before
        // initData and initClick, which use the views.
        parseIntent();
        initUI();
        initData();
        initClick();
    }

    /**
     * Expects the extras written by startForResult; getExtras returns null when the activity is
     * started without any.
     */
    private void parseIntent() {
        Bundle myBundle = getIntent().getExtras();
        workGroupId = myBundle.getString(BUMDLE_GROUP_ID);
        relationship = myBundle.getInt(RELATIONSHIP);
        myRole = myBundle.getInt(GROUP_ROLE);
        personal = (Personal) myBundle.getSerializable(BUNDLE_PERSON);
    }

    private void initUI() {
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_person_role = (TextView) findViewById(R.id.tv_person_role);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_dep_name = (TextView) findViewById(R.id.tv_dep_name);
        tv_job_name = (TextView) findViewById(R.id.tv_job_name);
        tv_business_area = (TextView) findViewById(R.id.tv_business_area);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        btn_chat = (Button) findViewById(R.id.btn_chat);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_remove = (Button) findViewById(R.id.btn_remove);
        iv_is_admin = (ImageView) findViewById(R.id.iv_is_admin);
        ly_is_admin = findViewById(R.id.ly_is_admin);
    }

    private void initData() {
        setTitle("详细资料");

        tv_business_area.setText(StringUtil.getString(personal.getBusiness(), "null", ""));
        tv_name.setText(StringUtil.getString(personal.getName(), "null", ""));
        tv_id.setText("ID：" + StringUtil.getString(personal.getId(), "null", ""));
        tv_dep_name.setText(StringUtil.getString(personal.getDepId(), "null", ""));
        tv_job_name.setText(StringUtil.getString(personal.getPost(), "null", ""));
        tv_phone.setText(StringUtil.getString(personal.getPhone(), "null", ""));
        tv_beizhu.setText(StringUtil.getString(personal.getDesc(), "null", ""));

        // The person icon is shown while the image loads and again if the load fails.
        Glide.with(mContext)
                .load(personal.getIconUrl())
                .apply(new RequestOptions()
                                .placeholder(R.mipmap.icon_person)
                                .error(R.mipmap.icon_person)
                )
                .into(iv_icon);


        if (relationship == ADD) {
            btn_add.setVisibility(View.VISIBLE);
            btn_chat.setVisibility(View.GONE);
        } else {
            btn_add.setVisibility(View.GONE);
            btn_chat.setVisibility(View.VISIBLE);
        }
        // Role values outside 0 to 2 leave the label with whatever text the layout gave it.
        switch (personal.getWorkGroupRole()) {
            case 0:
                tv_person_role.setText("成员");
                break;
            case 1:
                tv_person_role.setText("管理员");
                break;
            case 2:
                tv_person_role.setText("群主");
                break;
        }

        // The toggle's selected state means "is admin"; the click handler and the admin success
        // cases keep it in step with personal's role.
        iv_is_admin.setSelected(personal.getWorkGroupRole() == 1);
        // Owner (2) may remove anyone and sees the admin toggle; admin (1) may remove only plain
        // members and never sees the toggle; any other role gets neither. For example, an admin
        // viewing another admin (role 1) has the remove button hidden.
        switch (myRole) {
            default:
                btn_remove.setVisibility(View.GONE);
                ly_is_admin.setVisibility(View.GONE);
                break;
            case 1:
                if (personal.getWorkGroupRole() == 0) {
                    btn_remove.setVisibility(View.VISIBLE);
                } else {
                    btn_remove.setVisibility(View.GONE);
                }
                ly_is_admin.setVisibility(View.GONE);
                break;
            case 2:
                btn_remove.setVisibility(View.VISIBLE);
                ly_is_admin.setVisibility(View.VISIBLE);
                break;
        }
        // Viewing one's own profile hides every action, overriding the choices above;
        // personal.getId() must be non-null here.
        if (personal.getId().equals(app.getUserID())) {
            ly_is_admin.setVisibility(View.GONE);
            btn_chat.setVisibility(View.GONE);
            btn_remove.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initClick() {
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both guards run before the progress dialog is shown, so a refused tap leaves no
                // dialog open.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // One progress dialog is created lazily and reused by every action; the handler
                // dismisses it whatever the outcome.
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is posted to mHandler because this runs off the main thread
                        // and must not touch views directly.
                        if (app.getSurveyLogic().addFriendToServer(personal.getId(), "", strErr)) {
                            mHandler.sendEmptyMessage(POST_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(POST_FAIL);
                        }
                    }
                }).start();
            }
        });
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.start(mContext, 1, personal, null);
            }
        });

        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Admins must be demoted through the toggle before removal; only role 1 is refused
                // here, so an owner viewing another member reaches the confirmation.
                if (personal.getWorkGroupRole() == 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "不能移除管理员，请先删除管理员角色");
                    return;
                }
                // The progress dialog and request start only after the user confirms with the
                // positive button.
                showConfirmDlg("是否确定移除该成员", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        dialog.dismiss();
                        if (progressDialog == null) {
                            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        progressDialog.show();
                        ThreadUtil.runOnSubThreadS(new Runnable() {
                            @Override
                            public void run() {
                                // The removal call takes a list of ids; this screen always sends
                                // exactly one.
                                List<String> ids = new ArrayList<>();
                                ids.add(personal.getId());
                                if (app.getSurveyLogic().removePersonFromWorkGroup(workGroupId,
                                        ids, strErr)) {
                                    mHandler.sendEmptyMessage(REMOVE_PERSON_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(REMOVE_PERSON_FAIL);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        iv_is_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        // The current role chooses the request: 0 asks to promote, 1 asks to
                        // demote; the handler then flips the local role on success.
                        if (personal.getWorkGroupRole() == 0) {
                            if (app.getSurveyLogic().addAdminToWorkGroup(workGroupId, personal.getId(), strErr)) {
                                mHandler.sendEmptyMessage(ADD_ADMIN_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(ADD_ADMIN_FAIL);
                            }
                        } else if (personal.getWorkGroupRole() == 1) {
                            if (app.getSurveyLogic().removeAdminToWorkGroup(workGroupId, personal.getId(), strErr)) {
                                mHandler.sendEmptyMessage(REMOVE_ADMIN_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(REMOVE_ADMIN_FAIL);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * context is cast to Activity, so it must be one; type becomes relationship, and requestCode
     * comes back to the caller's onActivityResult along with RESULT_OK when changes were made.
     */
    public static void startForResult(Context context, String workGroupId, Personal personal, int type, int myRole, int requestCode) {
        Intent intent = new Intent(context, WorkGroupPersonDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(RELATIONSHIP, type);
        bundle.putInt(GROUP_ROLE, myRole);
        bundle.putString(BUMDLE_GROUP_ID, workGroupId);
        bundle.putSerializable(BUNDLE_PERSON, personal);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // backBtnClick runs first so the result is set before the activity finishes.
        backBtnClick();
        super.onBackPressed();
    }

    /**
     * Sets RESULT_OK with an empty intent only when something changed; otherwise no result is set,
     * and the caller gets the default cancelled result.
     */
    private void backBtnClick() {
        if (isModifyFlag) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            finish();
        }
    }


    private void showConfirmDlg(String msg, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dialog = new MessageDialog2(mContext, null, msg, 2);
        dialog.setListener(listener);
        // The negative text is given first, then the positive one, matching onNegative and
        // onPositive in the listener.
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }
}
