/*
 * Runs one screen in three modes, chosen by an intent extra: create a work group, invite people
 * into an existing group, or remove members from it. Create and invite modes load department staff
 * and contacts on a background thread. Remove mode shows the filtered members of the group it was
 * given. Taps in the expandable list mark people as chosen and copy them into a horizontal preview
 * strip. Confirm sends the chosen ids to the server logic on a worker thread, and every result
 * comes back as a message to mHandler, which updates the views, shows errors from the shared
 * strErr buffer, and finishes the screen.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.CreateGroupChoseAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.CreateGroupPreviewAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateWorkGroupActivity extends Activity {
    private Context mContext;
    private WorkGroup mWorkGroup;
    /**
     * Intent extra keys used by start and startForResult and read back in onCreate: the mode
     * number and the serialized WorkGroup.
     */
    public final static String FLAG_ACTIVITY_TYPE = "FLAG_ACTIVITY_TYPE";
    public final static String FLAG_LIST = "FLAG_LIST";
    /**
     * Upper bound on members. The checks compare against MAX_GROUP_SIZE - 1 because one slot is
     * left for the current user, who is excluded from the selectable lists; in create mode that
     * user is prepended to the ids before upload.
     */
    public final static int MAX_GROUP_SIZE = 100;

    /**
     * Mode values stored in activityType; onCreate falls back to TYPE_CREATE when the extra is
     * absent.
     */
    public final static int TYPE_ADD = 1;
    public final static int TYPE_CREATE = 0;
    public final static int TYPE_REMOVE = 2;
    /**
     * Message codes for mHandler. GET_* report the contact-list load from getData, and POST_*
     * report the add, remove or create call made from the confirm button.
     */
    private final static int GET_SUCCESS = 1;
    private final static int GET_FAIL = 2;
    private final static int POST_SUCCESS = 3;
    private final static int POST_FAIL = 4;

    private View ly_refresh;
    private View title_back;
    private TextView title_tv, tv_confirm;
    private RecyclerView recyclerView;
    private ExpandableListView expandableListView;
    private CreateGroupPreviewAdapter recyclerAdapter;
    private CreateGroupChoseAdapter expandAdapter;
    private ProgressDialog progressDialog;
    /**
     * workGroupList holds the sections of the expandable list, previewPersonalList holds the
     * people chosen so far, and mPersonList holds the filtered existing members of mWorkGroup
     * (empty in create mode).
     */
    private List<WorkGroup> workGroupList;
    private List<Personal> previewPersonalList, mPersonList;

    /**
     * Passed into every server-logic call so it can receive error text, and read by mHandler to
     * show a message on GET_FAIL or POST_FAIL.
     */
    private StringBuffer strErr = new StringBuffer();
    public final static String BUNDLE_LIST = "BUNDLE_LIST";
    private SurveyApp app;
    /**
     * Ids sent to the server, rebuilt from previewPersonalList on each confirm tap.
     */
    private List<String> ids = new ArrayList<>();

    /**
     * Plain launch. The group travels as a Serializable extra and is only read back when the mode
     * is not TYPE_CREATE, so create callers may pass null.
     */
    public static void start(Context context, int activityType, WorkGroup workGroup) {
        Intent intent = new Intent(context, CreateWorkGroupActivity.class);
        intent.putExtra(FLAG_ACTIVITY_TYPE, activityType);
        intent.putExtra(FLAG_LIST, workGroup);
        context.startActivity(intent);
    }

    /**
     * Launch variant for callers that want RESULT_OK after a successful invite or removal. The
     * context is cast to Activity, so it must be one.
     */
    public static void startForResult(Context context, int activityType, WorkGroup workGroup, int requestCode) {
        Intent intent = new Intent(context, CreateWorkGroupActivity.class);
        intent.putExtra(FLAG_ACTIVITY_TYPE, activityType);
        intent.putExtra(FLAG_LIST, workGroup);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private int activityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_group);
        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();
        previewPersonalList = new ArrayList<>();
        workGroupList = new ArrayList<>();
        Intent intent = this.getIntent();
        // Read before the member filtering below, because that filtering and every later branch
        // depend on the mode.
        activityType = intent.getIntExtra(FLAG_ACTIVITY_TYPE, TYPE_CREATE);
        mPersonList = new ArrayList<>();

        // In create mode the group extra is ignored and mPersonList stays empty, so the size
        // checks in create mode count only the preview list.
        if (activityType != TYPE_CREATE) {
            mWorkGroup = (WorkGroup) intent.getSerializableExtra(FLAG_LIST);
            if (mWorkGroup != null && mWorkGroup.getPersonals() != null) {
                //过滤增减类型为1、2的项和自己，移除模式下再过滤角色为1、2的成员
                for (int i = 0; i < mWorkGroup.getPersonals().size(); i++) {
                    if (mWorkGroup.getPersonals().get(i).getTypeAddRemove() != 1 &&
                            mWorkGroup.getPersonals().get(i).getTypeAddRemove() != 2 &&
                            !mWorkGroup.getPersonals().get(i).getId().equals(app.getUserID())) {
                        if (activityType == TYPE_ADD) {
                            mPersonList.add(mWorkGroup.getPersonals().get(i));
                        } else if (activityType == TYPE_REMOVE) {
                            if (mWorkGroup.getPersonals().get(i).getWorkGroupRole() != 2 &&
                                    mWorkGroup.getPersonals().get(i).getWorkGroupRole() != 1) {
                                mPersonList.add(mWorkGroup.getPersonals().get(i));
                            }
                        }
                    }
                }
                // The group's own member list is replaced in place with the filtered one, so that
                // in remove mode, where mWorkGroup itself becomes the only list section, only
                // removable members are shown.
                mWorkGroup.getPersonals().clear();
                mWorkGroup.getPersonals().addAll(mPersonList);
            }
        }

        // Order matters: initUI looks up the views that initClick and parseType then use, and
        // parseType may start the data load straight away.
        initUI();
        initClick();
        parseType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initUI() {
        title_back = findViewById(R.id.title_back);
        title_tv = (TextView) findViewById(R.id.title_tv);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        ly_refresh = findViewById(R.id.ly_refresh);
        expandableListView = (ExpandableListView) findViewById(R.id.elv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Horizontal layout makes the preview a single scrolling row of chosen people.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    }

    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: online login, then network, then at least one person chosen. A
                // failing check only shows a toast, and no dialog or thread is started.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else if (previewPersonalList.size() > 0) {
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.setTitle("请稍等");
                    }
                    progressDialog.show();
                    // Cleared first so a second confirm after a failed attempt sends only the
                    // current selection, not both lists joined.
                    ids.clear();
                    for (Personal p : previewPersonalList) {
                        ids.add(p.getId());
                    }
                    switch (activityType) {
                        case TYPE_ADD:
                            // Existing members plus new picks must stay within 99 others. For
                            // example, 60 members plus 39 picks gives 99, which passes, while 60
                            // plus 40 gives 100 and is refused with the dialog closed again.
                            if (mPersonList.size() + previewPersonalList.size() > MAX_GROUP_SIZE - 1) {
                                progressDialog.dismiss();
                                ToastUtil.showMsgInCenterLong(mContext, "工作组人数不能超过" + MAX_GROUP_SIZE + "人");
                            } else {
                                // The server call runs through ThreadUtil.runOnSubThreadS, and its
                                // boolean result reaches the UI only as a POST_SUCCESS or
                                // POST_FAIL message.
                                ThreadUtil.runOnSubThreadS(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (app.getSurveyLogic().addPersonToWorkGroup(
                                                mWorkGroup.getWorkId(), ids, strErr)) {
                                            mHandler.sendEmptyMessage(POST_SUCCESS);
                                        } else {
                                            mHandler.sendEmptyMessage(POST_FAIL);
                                        }
                                    }
                                });
                            }
                            break;
                        case TYPE_REMOVE:
                            // No size check here, since removing members can only shrink the
                            // group.
                            ThreadUtil.runOnSubThreadS(new Runnable() {
                                @Override
                                public void run() {
                                    if (app.getSurveyLogic().removePersonFromWorkGroup(
                                            mWorkGroup.getWorkId(), ids, strErr)) {
                                        mHandler.sendEmptyMessage(POST_SUCCESS);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            });
                            break;
                        case TYPE_CREATE:
                            // Up to 99 picks are allowed because the creator is added below. For
                            // example, 99 picks gives a group of 100, and 100 picks is refused.
                            if (previewPersonalList.size() > MAX_GROUP_SIZE - 1) {
                                progressDialog.dismiss();
                                ToastUtil.showMsgInCenterLong(mContext, "工作组人数不能超过" + MAX_GROUP_SIZE + "人");
                            } else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The creator's id goes first in the list, so the creator
                                        // is a member of the new group.
                                        ids.add(0, app.getUserID());
                                        WorkGroup workGroup = new WorkGroup();
                                        // The default group name uses the number of groups this
                                        // user has created plus one. For example, with 3 existing
                                        // groups the name ends in 4.
                                        int size = app.getSurveyLogic().getWorkGroupSizeICreate(strErr);
                                        size++;
                                        if (app.getSurveyLogic().createWorkGroupToServer(
                                                app.getUserName() + "的工作组" + String.valueOf(size),
                                                ids, workGroup, strErr)) {
                                            // On success the server logic fills workGroup, which
                                            // is sent in the message bundle so the handler can
                                            // open the chat for it.
                                            Message message = new Message();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("group", workGroup);
                                            message.setData(bundle);
                                            message.what = POST_SUCCESS;
                                            mHandler.sendMessage(message);
                                        } else {
                                            mHandler.sendEmptyMessage(POST_FAIL);
                                        }
                                    }
                                }).start();
                            }
                            break;
                    }
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请选择联系人");
                }
            }
        });
    }

    /**
     * Loads the selectable people for create and invite modes. Without an online login or a
     * network connection it only shows a toast, the refresh view is never shown, and the list
     * stays empty.
     */
    private void getData() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            //开启转圈
            showRefreshView();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<WorkGroup> tmpList = new ArrayList<WorkGroup>();
                    List<Personal> depPersonList = new ArrayList<Personal>();
                    List<Personal> friendPersonList = new ArrayList<Personal>();

                    // Both lists must load. If either call fails, GET_FAIL is sent and the error
                    // text is left in strErr.
                    if (app.getSurveyLogic().getDepPersonListFromServer(depPersonList, strErr)) {
                        if (app.getSurveyLogic().getFriendListFromServer(friendPersonList, strErr)) {
                            // In invite mode, people already in the group are dropped by id from
                            // both lists so they cannot be invited again.
                            if (activityType == TYPE_ADD) {
                                //去除现有成员
                                for (Personal p : mPersonList) {
                                    for (int i = 0; i < depPersonList.size(); i++) {
                                        if (depPersonList.get(i).getId().equals(p.getId())) {
                                            depPersonList.remove(i);
                                        }
                                    }
                                    for (int i = 0; i < friendPersonList.size(); i++) {
                                        if (friendPersonList.get(i).getId().equals(p.getId())) {
                                            friendPersonList.remove(i);
                                        }
                                    }
                                }
                            }
                            // Empty sections are not added. When both are present, department
                            // staff is section 0 and contacts is section 1.
                            if (depPersonList.size() > 0) {
                                WorkGroup workGroupDep = new WorkGroup();
                                workGroupDep.setPersonals(depPersonList);
                                workGroupDep.setName(StringUtil.getString(depPersonList.get(0).getDepId(),
                                        "null", "我的单位"));
                                tmpList.add(workGroupDep);
                            }
                            if (friendPersonList.size() > 0) {
                                WorkGroup workGroupFriend = new WorkGroup();
                                workGroupFriend.setPersonals(friendPersonList);
                                workGroupFriend.setName("我的联系人");
                                tmpList.add(workGroupFriend);
                            }

                            Message message = new Message();
                            message.what = GET_SUCCESS;
                            Bundle bundle = new Bundle();
                            // The list crosses to the main thread inside a Bundle as a
                            // Serializable, and the handler casts it back to List<WorkGroup>.
                            bundle.putSerializable(BUNDLE_LIST, (Serializable) tmpList);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            mHandler.sendEmptyMessage(GET_FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(GET_FAIL);
                    }
                }
            }).start();
        }
    }

    /**
     * Shows the loading overlay while getData's thread runs. It is hidden again on both
     * GET_SUCCESS and GET_FAIL.
     */
    private void showRefreshView() {
        ly_refresh.setVisibility(View.VISIBLE);
    }

    private void dismissRefreshView() {
        ly_refresh.setVisibility(View.GONE);
    }

    /**
     * Sets the title for the mode. Create and invite fetch their sections from the server, while
     * remove needs no fetch and shows the passed group as the only section right away.
     */
    private void parseType() {
        switch (activityType) {
            case TYPE_CREATE:
                title_tv.setText("创建工作组");
                getData();
                break;
            case TYPE_ADD:
                title_tv.setText("邀请新成员");
                getData();
                break;
            case TYPE_REMOVE:
                title_tv.setText("移除工作组成员");
                workGroupList.clear();
                workGroupList.add(mWorkGroup);
                setListView();
                break;
        }
    }

    /**
     * Builds both adapters over the shared lists, so later changes to previewPersonalList and the
     * chosen flags show up after notifyDataSetChanged. In create and invite modes it is called
     * from the GET_SUCCESS handler, after the sections have arrived.
     */
    private void setListView() {
        recyclerAdapter = new CreateGroupPreviewAdapter(mContext, previewPersonalList);
        recyclerView.setAdapter(recyclerAdapter);
        expandAdapter = new CreateGroupChoseAdapter(mContext, workGroupList, true);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // A tap toggles the person's chosen flag and adds them to, or removes them from,
                // the preview list.
                Personal personal = workGroupList.get(groupPosition).getPersonals().get(childPosition);
                if (!personal.isChosen()) {//没选中状态
                    if (activityType == TYPE_CREATE) {
                        // Limits are checked only when selecting, and deselecting is always
                        // allowed. Remove mode has no limit.
                        if (previewPersonalList.size() > MAX_GROUP_SIZE - 1) {
                            ToastUtil.showMsgInCenterLong(mContext, "工作组人数不能超过" + MAX_GROUP_SIZE + "人");
                            return true;
                        }
                    } else if (activityType == TYPE_ADD) {
                        if (mPersonList.size() + previewPersonalList.size() >
                                MAX_GROUP_SIZE - 1) {
                            ToastUtil.showMsgInCenterLong(mContext, "工作组人数不能超过" + MAX_GROUP_SIZE + "人");
                            return true;
                        }
                    }
                    personal.setChosen(true);
                    previewPersonalList.add(personal);
                } else {
                    personal.setChosen(false);
                    // Matched by id rather than by reference, so the preview entry is found even
                    // when it was added from another section.
                    for (int i = 0; i < previewPersonalList.size(); i++) {
                        if (personal.getId().equals(previewPersonalList.get(i).getId())) {
                            previewPersonalList.remove(i);
                        }
                    }
                }
                // The same person can appear under both the department and the contacts section.
                // Their chosen flag is copied to every other section, so both rows stay in step
                // and a tap on the second copy deselects instead of adding a duplicate. For
                // example, choosing someone in section 0 marks their row in section 1 as chosen
                // too.
                for (int i = 0; i < workGroupList.size(); i++) {
                    if (i != groupPosition) {
                        for (int j = 0; j < workGroupList.get(i).getPersonals().size(); j++) {
                            if (personal.getId().equals(workGroupList.get(i).getPersonals().get(j).getId())) {
                                workGroupList.get(i).getPersonals().get(j).setChosen(personal.isChosen());
                            }
                        }
                    }
                }
                expandAdapter.notifyDataSetChanged();
                recyclerAdapter.notifyDataSetChanged();
                // Keeps the newest pick visible at the end of the horizontal preview.
                recyclerView.scrollToPosition(previewPersonalList.size() - 1);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        // Every section is expanded after the adapter is set, so all selectable people are visible
        // without tapping a header.
        expandableListView.setAdapter(expandAdapter);
        //展开所有group
        for (int i = 0; i < workGroupList.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread, and every worker thread above reports back only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_SUCCESS:
                    dismissRefreshView();
                    Bundle bundle = msg.getData();
                    // The fetched sections are appended to workGroupList before the adapters are
                    // built over it.
                    workGroupList.addAll((List<WorkGroup>) bundle.getSerializable(BUNDLE_LIST));
                    setListView();
                    // Empty sections are never added by getData, so in invite mode an empty
                    // workGroupList means nobody is left to invite, and a toast says so.
                    if (activityType == TYPE_ADD) {
                        boolean hasPerson = false;
                        for (WorkGroup workGroup : workGroupList) {
                            if (workGroup.getPersonals().size() > 0) {
                                hasPerson = true;
                                break;
                            }
                        }
                        if (!hasPerson)
                            ToastUtil.showMsgInCenterLong(mContext, "无可邀请的成员");
                    }
                    break;
                case GET_FAIL:
                    dismissRefreshView();
                    // Shows whatever error text the failed server call left in the shared buffer.
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    break;
                case POST_SUCCESS:
                    // Guarded because the dialog is created lazily on the first confirm tap.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent;
                    switch (activityType) {
                        case TYPE_ADD:
                            ToastUtil.showMsgInCenterLong(mContext, "邀请成功");
                            intent = new Intent();
                            // An empty RESULT_OK intent tells a startForResult caller that the
                            // member list changed.
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case TYPE_REMOVE:
                            ToastUtil.showMsgInCenterLong(mContext, "移除成功");
                            intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        // Create mode: a BROADCAST_NEW_GROUP broadcast is sent, this screen
                        // closes, and the chat screen opens with the group returned by the server.
                        default:
                            ToastUtil.showMsgInCenterLong(mContext, "创建成功");
                            Intent newGroupIntent = new Intent();
                            newGroupIntent.setAction("BROADCAST_NEW_GROUP");
                            mContext.sendBroadcast(newGroupIntent);
                            WorkGroup workGroup = (WorkGroup) msg.getData().getSerializable("group");
                            finish();
                            ChatActivity.start(mContext, 2, null, workGroup);
                            break;
                    }
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    break;
            }
        }
    };
}
