package com.garralin.cloudquery_cqhxjs.workmate.Chat;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dmcbig.mediapicker.PickerActivity;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.CloudServiceSelectActivity;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.DailyTaskTbListSelectActivity;
import com.garralin.cloudquery_cqhxjs.workmate.QuickSnapSelectActivity;
import com.garralin.cloudquery_cqhxjs.workmate.WorkGroupDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.WxCameraActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_send;

    private ImageView iv_add;

    private View ly_add_share;

    private View ly_task;//日常任务

    private View iv_quick_snap;//单图快拍

    private View iv_cloud_query;//查询服务

    private View ly_album;

    private View ly_take_photo;

    private TextView tv_top_notice_title;//顶部显示的通知

    private View view_top_notice;//顶部显示的通知

    private PullListView chatHistoryLv;

    private ChatAdapter chatAdapter;

    private List<ChatMessage> chatList = new ArrayList<>();

    private int page = 0;//页数

    private EditText et_send;//聊天输入框

    private ImageView iv_audio_switch;//声音输入开关

    private AudioRecordButton audioRecordBt;//声音录音功能按钮

    private int firstHeight;//输入法未弹出时的界面高度

    private int m_ChatType;//聊天类型，1-人聊  2-群聊

    StringBuffer strErr = new StringBuffer();

    private Personal m_personal = new Personal();

    private WorkGroup m_workGroup = new WorkGroup();

    private SurveyApp mApp;

    private String topNoticeId;//顶部通知Id

    private ChatMessage topNotice;//顶部通知

    private class ShareOperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String msgId = intent.getStringExtra("msgId");
            int shareOper = intent.getIntExtra("shareoper", 0);
            String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
            if (!TextUtils.isEmpty(msgId)) {
                // The share result is only stored when a message id is present. Broadcasts without
                // one leave the earlier pending values unchanged.
                mNeedUpdateMsgId = msgId;
                mShareOperType = shareOper;
                mShareAcceptedId = shareAcceptedId;
            }
        }
    }

    private class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String account_id = intent.getStringExtra("chat_id");
            // Leave this chat only when the broadcast chat_id matches the current conversation.
            // One-to-one chats compare against the person, and every other type compares against
            // the work group.
            if (m_ChatType == 1) {
                if (m_personal.getAccid().equals(account_id)) {
                    mContext.startActivity(new Intent(mContext,
                            ContactsActivity.class));
                    finish();
                }
            } else {
                if (m_workGroup.getAccid().equals(account_id)) {
                    mContext.startActivity(new Intent(mContext,
                            ContactsActivity.class));
                    finish();
                }
            }
        }
    }

    private void initView() {

        view_top_notice = findViewById(R.id.view_top_notice);
        tv_top_notice_title = (TextView) findViewById(R.id.tv_top_notice_title);

        et_send = (EditText) findViewById(R.id.et_send);
        et_send.clearFocus();
        iv_audio_switch = (ImageView) findViewById(R.id.iv_audio_switch);
        audioRecordBt = (AudioRecordButton) findViewById(R.id.audioRecord_bt);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ly_add_share = findViewById(R.id.ly_add_share);

        ly_task = findViewById(R.id.ly_task);
        iv_quick_snap = findViewById(R.id.iv_quick_snap);
        iv_cloud_query = findViewById(R.id.iv_cloud_query);
        ly_album = findViewById(R.id.ly_album);
        ly_take_photo = findViewById(R.id.ly_take_photo);
        bt_send = (Button) findViewById(R.id.bt_send);
        chatHistoryLv = (PullListView) findViewById(R.id.chatting_history_lv);
        chatHistoryLv.setOnPullListener(new PullListView.OnPullListener() {
            @Override
            public void loadHeaderData() {
                // The page number advances before the query and is not rolled back when the query
                // fails, so each pull asks for the next page.
                page++;

                List tempEntityList = new ArrayList<>();

                String strReceiveId = "";

                if (m_ChatType == 1) {
                    strReceiveId = m_personal.getAccid();
                } else if (m_ChatType == 2) {
                    strReceiveId = m_workGroup.getAccid();
                }

                if (!ChatDbManager.getInstance(ChatActivity.this).getMessageListFromDb(tempEntityList, strReceiveId, page, strErr)) {

                    chatHistoryLv.hideHeaderView();
                    ToastUtil.showMsg(ChatActivity.this, "获取消息记录失败！" + strErr.toString());
                } else {

                    chatHistoryLv.hideHeaderView();

                    List tempMessageList = new ArrayList<>();
                    if (tempEntityList != null && tempEntityList.size() > 0) {
                        // The fetched page is copied in reverse order, so the row last in the
                        // database result is the first row shown above the existing messages.
                        for (int i = tempEntityList.size() - 1; i > -1; i--) {
                            tempMessageList.add(tempEntityList.get(i));
                        }
                    }

                    // Older history is inserted at index 0 so it goes above the messages already
                    // on screen.
                    chatList.addAll(0, tempMessageList);

                    chatAdapter.setChatList(chatList);
                    // Keep the view on the message that was at the top before loading. With 20
                    // rows added, position 20 is that former first row.
                    chatHistoryLv.setSelection(tempMessageList.size());
                }
            }
        });
        chatHistoryLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                //隐藏分享功能层
                ly_add_share.setVisibility(View.GONE);

                // Returning false lets the list still handle the touch for scrolling and pulling
                // after the keyboard and share panel are hidden.
                return false;
            }
        });

        //设置输入框监听
        et_send.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // Text that is only whitespace counts as empty. The click listener is attached and
                // removed together with the enabled state, so an empty message cannot be sent.
                if (s.toString().trim().length() > 0) {
                    bt_send.setEnabled(true);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_b);
                    bt_send.setOnClickListener(ChatActivity.this);
                } else {
                    bt_send.setEnabled(false);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_g);
                    bt_send.setOnClickListener(null);
                }
            }
        });

        //设置输入法监听
        et_send.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //比较Activity根布局与当前布局的大小
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The baseline is captured only on the first layout pass, from the root view
                // height. After that it tracks r.bottom.
                if (firstHeight == 0) {
                    //第一次显示软键盘时，记录下根布局的高度
                    firstHeight = getWindow().getDecorView().getRootView().getHeight();
                }

                // Treat the layout change as the soft keyboard appearing or disappearing only when
                // the visible bottom moves by more than a third of the baseline height. For
                // example, with a baseline of 1800 px a change above 600 px counts, and smaller
                // changes such as a toolbar resize are ignored.
                boolean bLargePart = Math.abs(firstHeight - r.bottom) > firstHeight / 3;
                // A positive difference means the visible area got shorter than the baseline, so
                // the keyboard came up. A negative one means it went away.
                boolean bSmallPart = (firstHeight - r.bottom) > 0 ? true : false;

                if (bLargePart) {
                    if (bSmallPart) {
                        //输入法弹出
                        scrollMyListViewToBottom();
                        // The current bottom becomes the new baseline, so the next comparison
                        // measures the change back. For example, keyboard shown at 1000, later
                        // 1800: the difference of -800 takes the hidden branch.
                        firstHeight = r.bottom;

                        ly_add_share.setVisibility(View.GONE);
                    } else {
                        //输入法隐藏
                        firstHeight = r.bottom;
                    }
                }
            }
        });
        et_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏分享功能层
                ly_add_share.setVisibility(View.GONE);
            }
        });

        //个人信息
        iv_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Personal details open only in a one-to-one chat.
                if (m_ChatType == 1) {

                    seePersonalDetails(m_personal.getId());
                }
            }
        });

        //工作组详情
        title_group_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Work group details are fetched only in a group chat.
                if (m_ChatType == 2) {
                    // The offline-login check comes before the network check, so offline users see
                    // that message even when a network is up.
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                        ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    // The progress dialog is created once and reused on later clicks.
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    progressDialog.setTitle("请稍等");
                    progressDialog.show();

                    // The server lookup runs on a background thread. The result is posted back to
                    // the UI thread because it touches the dialog and starts an activity.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            final boolean success = mApp.getSurveyLogic()
                                    .getWorkGroupById(m_workGroup, m_workGroup.getWorkId(), strErr);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed before the result is checked, so it
                                    // closes on both success and failure.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    if (success) {
                                        //从服务器获取的工作组进入工作组详情
                                        WorkGroupDetailActivity.start(mContext, m_workGroup);
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        //返回键
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before this screen finishes and the contacts list opens.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                mContext.startActivity(new Intent(mContext,
                        ContactsActivity.class));
                finish();
            }
        });

        //加号按钮
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share panel toggles between shown and hidden. The keyboard is hidden first
                // so the panel and the keyboard are not open at the same time.
                if (ly_add_share.getVisibility() == View.GONE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);

                    ly_add_share.setVisibility(View.VISIBLE);
                    scrollMyListViewToBottom();
                } else {
                    ly_add_share.setVisibility(View.GONE);
                }
            }
        });

        //日常任务
        ly_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyTaskTbListSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
            }
        });

        //单图快拍
        iv_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                QuickSnapSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
            }
        });

        //查询服务
        iv_cloud_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CloudServiceSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
            }
        });

        //相册选取
        ly_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //开源组件MediaPicker
                Intent intent = new Intent(mContext, PickerActivity.class);
                intent.putExtra("select_mode", 101);
                // 180 MB in bytes: 180 × 1024 × 1024 = 188743680.
                long maxSize = 188743680L;
                intent.putExtra("max_select_size", maxSize);//180MB
                intent.putExtra("max_select_count", 6);
                // Request code 113 marks the album result. The camera uses 114, so the two codes
                // must stay different.
                startActivityForResult(intent, 113);
            }
        });

        //拍照
        ly_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, WxCameraActivity.class);
                startActivityForResult(intent, 114);
            }
        });

        //音频输入切换
        iv_audio_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the switch is the current input mode: selected means
                // voice, unselected means text.
                iv_audio_switch.setSelected(!iv_audio_switch.isSelected());
                if (iv_audio_switch.isSelected()) {//语音输入
                    et_send.setVisibility(View.GONE);
                    bt_send.setVisibility(View.GONE);
                    audioRecordBt.setVisibility(View.VISIBLE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                } else {//文字输入
                    et_send.setVisibility(View.VISIBLE);
                    bt_send.setVisibility(View.VISIBLE);
                    audioRecordBt.setVisibility(View.GONE);
                }
            }
        });

        //语音控件
        audioRecordBt.setMaxRecordTime(180);
        // Permission is read once here to initialise the button. It is checked again on each press
        // because the user can grant or revoke it while this screen is open.
        Boolean bHasPermission = Boolean.valueOf(ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        audioRecordBt.setHasRecordPromission(bHasPermission);
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Boolean bHasPermission = Boolean.valueOf(ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
                        if (bHasPermission) {
                            // The flag on the button is updated only when it differs from the
                            // current permission.
                            if (!audioRecordBt.getHasRecordPermission()) {
                                audioRecordBt.setHasRecordPromission(true);
                            }
                        } else {
                            if (audioRecordBt.getHasRecordPermission()) {
                                audioRecordBt.setHasRecordPromission(false);
                            }
                            Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

                // Returning false lets the record button still receive the touch and do its own
                // recording handling.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnAudioFinishListener() {
            @Override
            public void onRecordFinished(float seconds, String filePath) {

                // Only the file path is sent. The recorded duration is not used.
                sendAudioMsg(filePath);
            }
        });

        //打开通知详情
        view_top_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice detail gets both the stored top notice id and the id of the top
                // notice message.
                viewNoticeDetail(topNoticeId, topNotice.getId());
            }
        });
    }

}
