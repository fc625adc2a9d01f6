/*
 * Lets the user type a four-digit code and, once a location fix is obtained, asks the server on a
 * background thread for nearby people who entered the same code. The first successful lookup
 * switches to a join view that shows them in a grid. A looper thread then re-polls about every two
 * seconds and refreshes the grid whenever an unseen id appears. The join button sends the same
 * code and coordinates to the server, stores a local system chat message, broadcasts the new group
 * and opens its chat. The code digits, people list, coordinates, error buffer and group object are
 * shared fields that the UI thread and the worker threads all read or write, and release() must
 * run to stop the polling thread.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.wenld.multitypeadapter.CommonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 面对面建群
 */
public class FaceCreateWorkGroupActivity extends BaseActivity {
    /**
     * Caps codeList: addCode ignores digits beyond this, and only a full code in refreshCodeView
     * starts locating.
     */
    private static final int CODE_LENGTH = 4;
    /**
     * Sent by the one-time lookup in getFacePersonList; on a non-empty list the handler fills
     * personalList and switches to the join view.
     */
    private static final int GET_SUCCESS_SWITCH = 1;
    /**
     * Sent by the polling loop in cloudRunnable; the handler replaces the grid only when a new id
     * shows up.
     */
    private static final int GET_SUCCESS_PERSON_LIST = 2;
    /**
     * Sent only by the one-time lookup when the server call fails; the polling loop sends nothing
     * on failure and just schedules its next round.
     */
    private static final int GET_FAIL_PERSON_LIST = 3;
    /**
     * Bundle key under which both lookups pass their ArrayList of Personal to mHandler.
     */
    private static final String STR_PERSON_LIST = "peron_list";

    private View view_title_cancel;
    private View view_input_num;
    private TextView tv_result1;
    private TextView tv_result2;
    private TextView tv_result3;
    private TextView tv_result4;
    private TextView tv_num1;
    private TextView tv_num2;
    private TextView tv_num3;
    private TextView tv_num4;
    private TextView tv_num5;
    private TextView tv_num6;
    private TextView tv_num7;
    private TextView tv_num8;
    private TextView tv_num9;
    private TextView tv_num0;
    private View view_del;

    private View view_join_group;
    private TextView tv_join1;
    private TextView tv_join2;
    private TextView tv_join3;
    private TextView tv_join4;
    private TextView tv_round1;
    private TextView tv_round2;
    private TextView tv_round3;
    private TextView tv_round4;
    private RecyclerView recycler_view;
    private Button btn_join;


    /**
     * Entered digits in tap order; joined into the code string in four separate places, so every
     * request uses whatever is here at that moment.
     */
    private List<String> codeList = new ArrayList<>();
    /**
     * List given to the adapter's setItems; updates clear and refill this same list, then notify
     * the adapter.
     */
    private List<Personal> personalList = new ArrayList<>();

    /**
     * Decides what back does: true returns to the keypad, false finishes the activity.
     */
    private boolean isShowJoinView;

    /**
     * Filled by joinWorkGroupByCodeAndLocate; its workId and accid must both be non-empty before
     * the chat is opened.
     */
    private WorkGroup workGroup = new WorkGroup();

    /**
     * Shared error buffer passed to the server calls and the database save, and appended to
     * failure toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    private CommonAdapter commonAdapter;

    /**
     * Thread that hosts the polling looper; created by getFacePeopleLoop and interrupted in
     * release.
     */
    private Thread newPeopleListThread;
    /**
     * Handler bound to the polling thread's looper, so cloudRunnable and its reschedules run off
     * the UI thread.
     */
    private Handler newPeropleHander;
    /**
     * Delayed starter for the polling thread; kept so release can cancel it if the user leaves
     * within the 500 ms delay.
     */
    private Runnable startLoopRunnable;

    /**
     * Coordinates in degrees, set by setLocate and read by every server request.
     */
    private double lon;
    private double lat;

    /**
     * Total attempts setLocate makes before it reports a failed fix.
     */
    private static final int MAX_LOACATE_NUM = 3;
    private int locateNum;
    private LocationOverlay myLocationOverlay;
    /**
     * Looper of the polling thread; quitting it in release lets Looper.loop() return and the
     * thread end.
     */
    private Looper myLooper;

    /**
     * Polling step: builds the code string, queries nearby people with the current coordinates,
     * and posts a non-empty result as GET_SUCCESS_PERSON_LIST. It then reposts itself so each
     * round starts about two seconds after the previous one started.
     */
    Runnable cloudRunnable = new Runnable() {
        @Override
        public void run() {
            long start = System.currentTimeMillis();

            StringBuilder pwd = new StringBuilder();
            for (String num : codeList) {
                pwd.append(num);
            }

            // Local list that shadows the field; only the copy sent in the message reaches the UI
            // thread.
            ArrayList<Personal> personalList = new ArrayList<>();
            if (app.getSurveyLogic().getFacePeopleByCodeAndLocate(personalList,lon, lat, pwd.toString(), strErr)) {
                Message msg = new Message();
                msg.what = GET_SUCCESS_PERSON_LIST;
                Bundle data = new Bundle();
                data.putSerializable(STR_PERSON_LIST, (Serializable) personalList);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            long end = System.currentTimeMillis();
            // Example: a 700 ms request waits 2000 − 700 = 1300 ms; a 2500 ms request is reposted
            // at once with no wait.
            if (end - start > 2000) {
                newPeropleHander.post(this);
            } else {
                newPeropleHander.postDelayed(this, 2000 - (end - start));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_create_work_group);

        // Views must be bound before initClick attaches listeners to them.
        initUI();

        initClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the polling thread and its looper so they do not outlive the activity.
        release();
    }

    private void initUI() {
        // Hides the base title bar; the layout's own cancel view acts as back.
        setTitleVisiable(View.GONE);

        view_title_cancel = findViewById(R.id.view_title_cancel);

        view_input_num = findViewById(R.id.view_input_num);

        tv_result1 = (TextView) findViewById(R.id.tv_result1);
        tv_result2 = (TextView) findViewById(R.id.tv_result2);
        tv_result3 = (TextView) findViewById(R.id.tv_result3);
        tv_result4 = (TextView) findViewById(R.id.tv_result4);

        tv_round1 = (TextView) findViewById(R.id.tv_round1);
        tv_round2 = (TextView) findViewById(R.id.tv_round2);
        tv_round3 = (TextView) findViewById(R.id.tv_round3);
        tv_round4 = (TextView) findViewById(R.id.tv_round4);


        tv_num1 = (TextView) findViewById(R.id.tv_num1);
        tv_num2 = (TextView) findViewById(R.id.tv_num2);
        tv_num3 = (TextView) findViewById(R.id.tv_num3);
        tv_num4 = (TextView) findViewById(R.id.tv_num4);
        tv_num5 = (TextView) findViewById(R.id.tv_num5);
        tv_num6 = (TextView) findViewById(R.id.tv_num6);
        tv_num7 = (TextView) findViewById(R.id.tv_num7);
        tv_num8 = (TextView) findViewById(R.id.tv_num8);
        tv_num9 = (TextView) findViewById(R.id.tv_num9);
        tv_num0 = (TextView) findViewById(R.id.tv_num0);
        view_del = findViewById(R.id.view_del);

        view_join_group = findViewById(R.id.view_join_group);

        tv_join1 = (TextView) findViewById(R.id.tv_join1);
        tv_join2 = (TextView) findViewById(R.id.tv_join2);
        tv_join3 = (TextView) findViewById(R.id.tv_join3);
        tv_join4 = (TextView) findViewById(R.id.tv_join4);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        btn_join = (Button) findViewById(R.id.btn_join);

        // Starts on the keypad; passing false only swaps visibility and does not start polling.
        switchJoinGroupView(false);
    }

    private void initClick() {
        view_title_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so polling is released and the join view returns to
                // the keypad instead of closing.
                onBackPressed();
            }
        });

        tv_num0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("0");
            }
        });
        tv_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("1");
            }
        });
        tv_num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("2");
            }
        });
        tv_num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("3");
            }
        });
        tv_num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("4");
            }
        });
        tv_num5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("5");
            }
        });
        tv_num6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("6");
            }
        });
        tv_num7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("7");
            }
        });
        tv_num8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("8");
            }
        });
        tv_num9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode("9");
            }
        });

        // Deletes the last digit; refreshCodeView then hides its slot again.
        view_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCode();
            }
        });

        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: online login, then network, then at least two listed
                // people; each failure shows a toast and sends nothing.
                if (!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (personalList.size() < 2) {
                    ToastUtil.showMsgInCenterLong(mContext, "创建工作组至少需要两个成员");
                    return;
                }
                // Created once and shared with getFacePersonList; mHandler dismisses it on any
                // message, and the join callback dismisses it itself.
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder pwd = new StringBuilder();
                        for (String num : codeList) {
                            pwd.append(num);
                        }

                        // Joins using the same code and the coordinates from the last fix; on
                        // success the server result is written into workGroup.
                        boolean result = app.getSurveyLogic().joinWorkGroupByCodeAndLocate(workGroup,lon,lat,pwd.toString(),strErr);

                        // Dialog, toasts, broadcast and navigation must run on the UI thread.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (result) {
                                    // A true result without both ids is still treated as a
                                    // failure, because the chat and the local record are keyed on
                                    // them.
                                    if (TextUtils.isEmpty(workGroup.getWorkId())
                                            || TextUtils.isEmpty(workGroup.getAccid())) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取群组信息失败：" + strErr);
                                        return;
                                    }
                                    // Saved before finishing so the chat list already has the
                                    // session when ChatActivity opens.
                                    saveLocalSysMsg();

                                    // 群组更新广播
                                    Intent intent_new_group = new Intent();
                                    // Lets any registered group-list screen reload after the group
                                    // is joined.
                                    intent_new_group.setAction("BROADCAST_NEW_GROUP");
                                    mContext.sendBroadcast(intent_new_group);

                                    finish();
                                    // Opens the chat with type 2 and the joined group; the
                                    // activity is already finishing, so back from the chat does
                                    // not return here.
                                    ChatActivity.start(mContext, 2, null, workGroup);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "加入工作组失败：" + strErr);
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Taps after four digits are ignored, so codeList never holds more than CODE_LENGTH entries.
     */
    private void addCode(String num) {
        if (codeList.size() < CODE_LENGTH) {
            codeList.add(num);
            refreshCodeView();
        }
    }

    /**
     * No-op on an empty code.
     */
    private void removeCode() {
        if (codeList.size() > 0) {
            codeList.remove(codeList.size() - 1);
            refreshCodeView();
        }
    }

    /**
     * For n digits, shows the first n result slots with their digits and keeps the remaining
     * placeholder circles visible. Example: with digits [5,8] the first two slots show "5" and
     * "8", and circles three and four stay visible. A full code also triggers validation and
     * locating.
     */
    private void refreshCodeView() {
        switch (codeList.size()) {
            case 0:
                tv_round1.setVisibility(View.VISIBLE);
                tv_round2.setVisibility(View.VISIBLE);
                tv_round3.setVisibility(View.VISIBLE);
                tv_round4.setVisibility(View.VISIBLE);

                tv_result1.setVisibility(View.GONE);
                tv_result2.setVisibility(View.GONE);
                tv_result3.setVisibility(View.GONE);
                tv_result4.setVisibility(View.GONE);
                break;
            case 1:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.VISIBLE);
                tv_round3.setVisibility(View.VISIBLE);
                tv_round4.setVisibility(View.VISIBLE);

                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.GONE);
                tv_result3.setVisibility(View.GONE);
                tv_result4.setVisibility(View.GONE);

                tv_result1.setText(codeList.get(0));
                break;
            case 2:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.GONE);
                tv_round3.setVisibility(View.VISIBLE);
                tv_round4.setVisibility(View.VISIBLE);

                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.VISIBLE);
                tv_result3.setVisibility(View.GONE);
                tv_result4.setVisibility(View.GONE);

                tv_result1.setText(codeList.get(0));
                tv_result2.setText(codeList.get(1));
                break;
            case 3:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.GONE);
                tv_round3.setVisibility(View.GONE);
                tv_round4.setVisibility(View.VISIBLE);

                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.VISIBLE);
                tv_result3.setVisibility(View.VISIBLE);
                tv_result4.setVisibility(View.GONE);

                tv_result1.setText(codeList.get(0));
                tv_result2.setText(codeList.get(1));
                tv_result3.setText(codeList.get(2));
                break;
            case 4:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.GONE);
                tv_round3.setVisibility(View.GONE);
                tv_round4.setVisibility(View.GONE);

                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.VISIBLE);
                tv_result3.setVisibility(View.VISIBLE);
                tv_result4.setVisibility(View.VISIBLE);

                tv_result1.setText(codeList.get(0));
                tv_result2.setText(codeList.get(1));
                tv_result3.setText(codeList.get(2));
                tv_result4.setText(codeList.get(3));

                StringBuilder pwd = new StringBuilder();
                for (String num : codeList) {
                    pwd.append(num);
                }
                String codeStr = pwd.toString();
                // The sequence "1234" is rejected: the code is cleared and the recursive call only
                // runs case 0 to reset the slots.
                if ("1234".equals(codeStr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "数字过于简单，请重新输入");
                    codeList.clear();
                    refreshCodeView();
                } else {
                    // The retry counter is reset before each first attempt; way 0 means failures
                    // show toasts rather than the indoor-mode dialog.
                    locateNum = 0;
                    setLocate(0);
                }
                break;
        }
    }

    /**
     * 切换进入面对面建群界面
     *
     * @param isShow
     */
    private void switchJoinGroupView(boolean isShow) {
        // Read by onBackPressed to choose between returning to the keypad and finishing.
        isShowJoinView = isShow;

        if (isShow) {
            view_input_num.setVisibility(View.GONE);
            view_join_group.setVisibility(View.VISIBLE);

            // Copies the digits into the join header only when the code is complete.
            if (codeList.size() == CODE_LENGTH) {
                tv_join1.setText(codeList.get(0));
                tv_join2.setText(codeList.get(1));
                tv_join3.setText(codeList.get(2));
                tv_join4.setText(codeList.get(3));
            }

            // The adapter is built once; later entries into the join view only notify it, because
            // personalList was refilled in place.
            if (commonAdapter == null) {
                // Four-column vertical grid of people.
                recycler_view.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
                commonAdapter = new CommonAdapter(mContext, Personal.class, R.layout.item_work_group_peron_black_bg) {
                    protected void bind(com.wenld.multitypeadapter.base.ViewHolder holder, final Personal personal, final int position) {
                        ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);

                        tv_name.setText(personal.getName());

                        Glide.with(FaceCreateWorkGroupActivity.this.mContext).load(personal.getIconUrl())
                                .apply(new RequestOptions().transform(new CircleCropTransformation())
                                        .placeholder(R.mipmap.icon_person)
                                        .error(R.mipmap.icon_person))
                                .into(iv_icon);
                    }

                    @Override
                    protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int position) {
                        bind(holder, (Personal) item, position);
                    }
                };
                commonAdapter.setItems(personalList);
                recycler_view.setAdapter(commonAdapter);
            } else {
                // Notifying while RecyclerView is computing a layout makes it throw, so the
                // refresh is posted to run after that pass.
                if (recycler_view.isComputingLayout()) {
                    recycler_view.post(new Runnable() {
                        @Override
                        public void run() {
                            commonAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    commonAdapter.notifyDataSetChanged();
                }
            }

            // Polling starts 500 ms after the view switch; the runnable is kept so release can
            // cancel it.
            mHandler.postDelayed(startLoopRunnable = new Runnable() {
                @Override
                public void run() {
                    getFacePeopleLoop();
                }
            }, 500);
        } else {
            // Hiding the join view does not stop polling; onBackPressed calls release before
            // switching back.
            view_input_num.setVisibility(View.VISIBLE);
            view_join_group.setVisibility(View.GONE);
        }
    }

    private void getFacePeopleLoop() {
        // Returns early only when both checks fail; an offline login with a network, or an online
        // login without one, still starts the thread.
        if(!app.isOnlineLogin() && !ConnectUtil.isNetworkConnected(mContext)) return;
        newPeopleListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare binds a looper to this new thread, so the Handler made next posts
                // cloudRunnable here; loop() blocks until release quits the looper.
                Looper.prepare();
                myLooper = Looper.myLooper();

                newPeropleHander = new Handler();
                newPeropleHander.post(cloudRunnable);
                Looper.loop();
            }
        });
        newPeopleListThread.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message dismisses the progress dialog first, including polling updates that
            // arrive when none is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                case GET_SUCCESS_SWITCH:
                    // An empty or missing list leaves the user on the keypad with the full code
                    // still entered and no toast.
                    List<Personal> personalList = (List<Personal>) msg.getData().getSerializable(STR_PERSON_LIST);
                    if (CollectionUtil.isNotEmpty(personalList)) {
                        FaceCreateWorkGroupActivity.this.personalList.clear();
                        FaceCreateWorkGroupActivity.this.personalList.addAll(personalList);
                        switchJoinGroupView(true);
                    }
                    break;
                case GET_SUCCESS_PERSON_LIST:
                    List<Personal> personalList2 = (List<Personal>) msg.getData().getSerializable(STR_PERSON_LIST);
                    if (CollectionUtil.isNotEmpty(personalList2)) {

                        // Replaces the list only when a returned id is missing from the shown
                        // list. Example: with A and B shown, a reply of [A] changes nothing, while
                        // [A, B, C] replaces the list because C is new.
                        boolean isChange = false;
                        for (Personal personal : personalList2) {
                            boolean isJoin = false;
                            for (Personal personal2 : FaceCreateWorkGroupActivity.this.personalList) {
                                if (personal.getId().equals(personal2.getId())) {
                                    isJoin = true;
                                    break;
                                }
                            }
                            if (!isJoin) {
                                isChange = true;
                                break;
                            }
                        }
                        if (isChange) {
                            FaceCreateWorkGroupActivity.this.personalList.clear();
                            FaceCreateWorkGroupActivity.this.personalList.addAll(personalList2);
                            if (recycler_view.isComputingLayout()) {
                                recycler_view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                commonAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case GET_FAIL_PERSON_LIST:
                    // Reports the text the failed server call left in strErr.
                    ToastUtil.showMsgInCenterLong(mContext, "联网获取人员信息失败：" + strErr.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Runs on both paths: in the join view it stops polling before the code is cleared; on the
        // keypad it cleans up before finishing.
        release();

        if (isShowJoinView) {
            codeList.clear();
            refreshCodeView();

            switchJoinGroupView(false);
        } else {
            finish();
        }
    }

    /**
     * Cancels the pending start, quits the looper so the thread's loop returns, interrupts the
     * thread, and drops queued polls. Each step checks or clears its own field, so calling it from
     * both onBackPressed and onDestroy does no harm.
     */
    public void release() {
        if (startLoopRunnable != null) {
            mHandler.removeCallbacks(startLoopRunnable);
            startLoopRunnable = null;
        }
        if (myLooper != null) {
            myLooper.quit();
            myLooper = null;
        }
        if (newPeopleListThread != null) {
            if (newPeopleListThread.isAlive()) {
                newPeopleListThread.interrupt();
            }
            newPeopleListThread = null;
        }
        if (newPeropleHander != null) {
            newPeropleHander.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取角色位置
     *
     * @param way 0：定位失败时提示信息，其他：未开启室内定位时弹框提示
     * @return 是否定位成功
     */
    public boolean setLocate(int way) {
        // Every call, including the recursive retries, raises locateNum. From 0 the calls run at 1
        // and 2 and retry, then at 3 the failure is reported, so there are at most MAX_LOACATE_NUM
        // attempts.
        boolean result = false;
        locateNum++;
        if (myLocationOverlay == null) {
            myLocationOverlay = app.getMyLocationOverlay();
        }
        // Out-parameter that updateState fills with a warning type; 3 and 1 are handled as
        // failures, and any other value counts as a usable fix.
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                app.getGaodeLocation(), 60000L, app.getGaodedLocationTime(),
                200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (locateNum < MAX_LOACATE_NUM) {
                setLocate(0);
                return false;
            }
            // The saved indoor-mode flag chooses the message: with it on, only a short notice is
            // shown.
            SharedPreferences shareds = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
            boolean isLocByCell = shareds.getBoolean("isLocByCell", false);
            if (way == 0) {
                if (isLocByCell) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置！");
                } else {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置,请在开阔处重新定位或打开室内定位模式！");
                }
            } else {
                // Non-zero way shows the dialog only when indoor mode is off; every call shown
                // here passes 0.
                if (!isLocByCell) {
                    locateDialog();
                }
            }
        } else if (locWarnType.get() == 1) {
            if (locateNum < MAX_LOACATE_NUM) {
                setLocate(0);
                return false;
            }
            if (way == 0) {
                ToastUtil.showMsg(mContext, "未获取到最新位置！");
            }
        } else {
            // The GeoPoint stores degrees times one million, so for example 116397000 becomes
            // 116.397.
            lon = myLocationOverlay.getGeoPoint().getLongitudeE6() / 1e6;
            lat = myLocationOverlay.getGeoPoint().getLatitudeE6() / 1e6;
            // A good fix immediately starts the one-time lookup that can switch to the join view.
            getFacePersonList();
            result = true;
        }
        return result;
    }

    /**
     * One-time lookup after a fix: checks login and network on the UI thread, then queries on a
     * worker thread and replies with GET_SUCCESS_SWITCH or GET_FAIL_PERSON_LIST.
     */
    private void getFacePersonList(){
        if(!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuilder pwd = new StringBuilder();
                for (String num : codeList) {
                    pwd.append(num);
                }

                // Filled by the server call; sent whole to the UI thread so that personalList is
                // changed only there.
                ArrayList<Personal> personalList = new ArrayList<>();
                if (app.getSurveyLogic().getFacePeopleByCodeAndLocate(personalList,lon, lat, pwd.toString(), strErr)) {
                    Message msg = new Message();
                    msg.what = GET_SUCCESS_SWITCH;
                    Bundle data = new Bundle();
                    data.putSerializable(STR_PERSON_LIST, (Serializable) personalList);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(GET_FAIL_PERSON_LIST);
                }
            }
        });
    }

    /**
     * 弹框提示需要开启定位
     */
    private void locateDialog() {
        // Offers indoor mode after repeated failed fixes; the highlighted text must match part of
        // the message.
        MessageDialog2 dialog = new MessageDialog2(mContext, null,
                "暂未定位到您的位置!\n请在开阔处重新定位或打开\n【室内定位】模式", 4);
        dialog.setHighlight("【室内定位】模式");
        dialog.setListener(new MessageDialog2.OnMessageListener() {

            @Override
            public void onPositive(MessageDialog2 dialog2) {
                // Saves the flag, reloads the global from preferences, and retries. locateNum is
                // not reset, so this retry makes one attempt and then reports the result.
                dialog.dismiss();
                SharedPrefrencesUtil.saveData(mContext, "user", "isLocByCell", true);
                Common.IS_LOCATE_BY_CELL = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "isLocByCell", false);
                setLocate(0);
            }

            @Override
            public void onNegative(MessageDialog2 dialog2) {
                // Ignoring only closes the dialog; no further location attempt is made.
                dialog2.dismiss();
            }

        });
        dialog.setButtonTexts("忽略", "开启室内定位");
        dialog.show();
        dialog.setSize(0.87, 0.27);
    }

    /**
     * Builds a local system message containing the code and a chat session record keyed by the
     * group's accid with the workId as chat id, then saves or updates it through the database.
     */
    private void saveLocalSysMsg() {
        if (workGroup != null) {

            // 动态插入一条消息
            ChatMessage msgAdd = new ChatMessage();
            // A random UUID gives the local message an id that cannot collide with earlier local
            // messages.
            msgAdd.setId(UUID.randomUUID().toString());
            msgAdd.setSessionId(workGroup.getAccid());
            msgAdd.setShowTime(true);
            msgAdd.setTime(System.currentTimeMillis());
            msgAdd.setType(2);
            msgAdd.setUserType(2);
            msgAdd.setMsgContentType(21);
            StringBuilder pwd = new StringBuilder();
            for (String num : codeList) {
                pwd.append(num);
            }
            // Uses the digits still held in codeList, which stays complete until the activity
            // closes.
            msgAdd.setContent("你发起了聊天，身边的人可通过数字" + pwd.toString() + "加入");
            ChatBasic newChatBasic = new ChatBasic();
            newChatBasic.setId(workGroup.getAccid());
            newChatBasic.setName(workGroup.getName());
            newChatBasic.setChatid(workGroup.getWorkId());
            // The session time is stored as a string of epoch milliseconds.
            newChatBasic.setTime(String.valueOf(System.currentTimeMillis()));
            newChatBasic.setType(2);
            newChatBasic.setLastChatMessage(msgAdd);
            boolean result = ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(newChatBasic, strErr);

            // Only a successful save is broadcast, so an open chat screen never shows a message
            // that is not stored.
            if(result){
                // 发送消息广播更新
                Intent intent_receiver = new Intent();
                intent_receiver.setAction(ChatActivity.BROADCAST_ACTION);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ChatMessage", msgAdd);
                intent_receiver.putExtras(bundle);
                sendBroadcast(intent_receiver);
            }
        }
    }

    /**
     * Opens this screen from any Context; it takes no extras, because all state is built inside
     * the activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FaceCreateWorkGroupActivity.class);
        context.startActivity(intent);
    }
}
