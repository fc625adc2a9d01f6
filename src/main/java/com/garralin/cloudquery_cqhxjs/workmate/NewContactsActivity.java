/*
 * Shows the pending friend requests handed over by start() in a RecyclerView, and lets the user
 * accept or delete each one against the server. onCreate reads the serialized list from the Intent
 * and binds it through setRecyclerView. Each server call runs on its own worker thread and reports
 * back through mHandler by message code. On the UI thread, mHandler dismisses the shared progress
 * dialog, refreshes the adapter or shows an error toast, and records in isRefresh whether anything
 * changed. That flag is returned to the calling activity as the "is_refresh" extra when the screen
 * closes.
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

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.FriendRequestAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//新的好友列表
public class NewContactsActivity extends Activity {
    /**
     * Extra key used both by start() when packing the list and by onCreate when reading it back,
     * so the two must stay equal.
     */
    public static final String BUNDLE_LIST = "BUNDLE_LIST";
    private static final int GET_NEW_FRIEND_SUCCESS=1;
    private static final int GET_NEW_FRIEND_FAIL=2;

    private View title_back;
    /**
     * Shared by every worker thread as the error sink passed to the server logic; the handler
     * appends its current text to the failure toasts.
     */
    private StringBuffer strErr = new StringBuffer();

    private SurveyApp app;
    private Context mContext;
    private RecyclerView recyclerView;
    private List<Personal> reqPersonalList;
    private FriendRequestAdapter friReqAdapter;
    private ProgressDialog progressDialog;
    public static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    private static final int UPDATE_STATE_SUCCESS = 3;
    private static final int UPDATE_STATE_FAIl =4;
    private static final int DELETE_SUCCESS=5;
    private static final int DELETE_FAIL=6;
    /**
     * Becomes true only after a successful accept or delete, and is what onBackPressed reports as
     * "is_refresh".
     */
    private boolean isRefresh = false;

    /**
     * Created during field initialisation, which runs on the main thread, so the no-argument
     * Handler binds to the main Looper. Every branch therefore runs on the UI thread and may touch
     * the dialog and the adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_NEW_FRIEND_SUCCESS:
                    setRecyclerView();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                case GET_NEW_FRIEND_FAIL:
                // Falls through from GET_NEW_FRIEND_FAIL, so a failed accept shows the same
                // add-failure toast as a failed fetch.
                case UPDATE_STATE_FAIl:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "添加失败！" + strErr.toString());
                    break;
                case UPDATE_STATE_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    friReqAdapter.notifyDataSetChanged();
                    isRefresh = true;
                    break;
                case DELETE_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    friReqAdapter.notifyDataSetChanged();
                    isRefresh = true;
                    break;
                case DELETE_FAIL:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "删除失败！" + strErr.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private void getData() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (ConnectUtil.isNetworkConnected(mContext) == false) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            reqPersonalList = new ArrayList<>();
            if (progressDialog == null)
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            progressDialog.setTitle("正在获取好友请求");
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (app.getSurveyLogic().getWaitApplyFriendListFromServer(reqPersonalList, strErr)) {
                        mHandler.sendEmptyMessage(GET_NEW_FRIEND_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(GET_NEW_FRIEND_FAIL);
                    }
                }
            }).start();
        }
    }

    /**
     * The title-bar back button always reports "is_refresh" as true, even if nothing changed,
     * unlike onBackPressed.
     */
    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("is_refresh",true);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    private void initUI() {
        title_back = findViewById(R.id.title_back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Builds a new adapter over the current reqPersonalList and attaches it. Later accept and
     * delete handlers mutate that same list object, so notifyDataSetChanged alone is enough to
     * redraw it.
     */
    private void setRecyclerView() {
        friReqAdapter = new FriendRequestAdapter(mContext, reqPersonalList);
        friReqAdapter.setOnItemClickListener(new FriendRequestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The third argument is derived from the request status: status 1 passes 2, and
                // any other status passes 1. The fourth argument is always 2.
                PersonalDetailActivity.start(mContext, reqPersonalList.get(position),
                        reqPersonalList.get(position).getFriendApplyStatus() == 1 ? 2 : 1, 2);
            }

            @Override
            public void onAccept(View v, final int position) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (ConnectUtil.isNetworkConnected(mContext) == false) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    // The progress dialog is created lazily once and then reused; its title is
                    // reset on each use because the same instance serves every operation.
                    if (progressDialog == null)
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                    progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (app.getSurveyLogic().isAgreeFriendApplyToServer(reqPersonalList.get(position).getFriendConnectId(),
                                    "", true, strErr)) {
                                // The status is changed on the worker thread before
                                // UPDATE_STATE_SUCCESS is sent, so the UI-thread redraw that
                                // follows already sees status 1.
                                reqPersonalList.get(position).setFriendApplyStatus(1);
                                mHandler.sendEmptyMessage(UPDATE_STATE_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(UPDATE_STATE_FAIl);
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onRefuse(View v, int position) {

            }

            @Override
            public void onDelete(View v, final int position) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (ConnectUtil.isNetworkConnected(mContext) == false) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    // The server delete starts only from the dialog's positive button; the
                    // negative button just dismisses the dialog.
                    showConfirmDlg("是否确定删除", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 listener) {
                            listener.dismiss();
                            if (progressDialog == null)
                                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                            progressDialog.setTitle("请稍等");
                            progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (app.getSurveyLogic().ignoreAppleFriend(
                                            reqPersonalList.get(position).getFriendConnectId(), strErr)) {
                                        // The row removal is posted to the UI thread ahead of
                                        // DELETE_SUCCESS, so notifyDataSetChanged sees the shorter
                                        // list. The position is the one captured when the item was
                                        // clicked.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                reqPersonalList.remove(position);
                                            }
                                        });
                                        mHandler.sendEmptyMessage(DELETE_SUCCESS);
                                    } else {
                                        mHandler.sendEmptyMessage(DELETE_FAIL);
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onNegative(MessageDialog2 listener) {
                            listener.dismiss();
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(friReqAdapter);
    }

    /**
     * Builds a MessageDialog2 with a null first text and type code 2, then attaches the caller's
     * listener. With the texts set here, "是" is the positive button and "否" the negative one.
     */
    private void showConfirmDlg(final String msg, final MessageDialog2.OnMessageListener messageListener) {
        MessageDialog2 messageDialog = new MessageDialog2(mContext, null, msg, 2);
        messageDialog.setListener(messageListener);
        messageDialog.setButtonTexts("否", "是");
        messageDialog.show();
        // setSize is called only after show().
        messageDialog.setSize(Double.valueOf(0.85), Double.valueOf(0.22));
    }

    /**
     * The list is cast to Serializable, so the List implementation passed in must be serializable
     * at runtime. Context is cast to Activity, so callers must pass an Activity. Results come back
     * to that activity's onActivityResult with request code 10.
     */
    public static void start(Context context, List<Personal> reqPersonalList) {
        Intent intent = new Intent(context, NewContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_LIST, (Serializable) reqPersonalList);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * Returns RESULT_OK in both cases, with "is_refresh" true only if an accept or delete
     * succeeded while this screen was open.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("is_refresh", isRefresh);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contacts);
        mContext = this;
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(this);
        // initUI must run before setRecyclerView because setRecyclerView attaches the adapter to
        // the recyclerView field that initUI assigns. mContext and app are set first because the
        // listeners and workers use them.
        initUI();
        initClick();
        // Requires the Intent to carry extras under BUNDLE_LIST, as start() provides; launching
        // this activity without extras makes getExtras() return null here.
        reqPersonalList = (List<Personal>) getIntent().getExtras().getSerializable(BUNDLE_LIST);
        setRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so the collector does not keep a reference
        // to a destroyed activity.
        ActivityCollector.removeActivity(this);
    }
}
