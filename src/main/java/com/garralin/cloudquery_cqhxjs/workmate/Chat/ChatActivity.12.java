package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.NoticeDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Notice;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the chat screen for one peer (type 1) or one work group (type 2). It sends text, image
 * and video messages and receives new ones through broadcasts.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    public static String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";
    /**
     * One minute in milliseconds, 60 * 1000 = 60000. This is the gap after which a received
     * message shows its timestamp.
     */
    public static int TIME_SHOW = 60 * 1000;
    private ViewGroup viewGroup;
    private Button bt_send;
    private List<ChatMessage> chatList = new ArrayList<>();
    private MyBroadcastReceiver mBroadcastReceiver;
    private RefreshMsgReceiver mRefreshMsgBroadcastReceiver;
    private ShareOperReceiver mGallerySaveBroadcastReceiver;
    private FinishActivityReceiver finishAcBroadcastReceiver;
    private String userId;
    private String username;
    private String userIconUrl;
    private ChatAdapter chatAdapter;
    private int m_ChatType;
    private View ly_add_share;
    private SurveyApp mApp;
    private ProgressDialog mProgressDialog;

    /**
     * Offline login and a missing network each stop the request before the progress dialog is
     * shown.
     */
    private void viewNoticeDetail(final String noticeId, String accid){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(m_Activity)){
            ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (TextUtils.isEmpty(noticeId)) {
            ToastUtil.showMsg(mContext, "公告的id为空");
            // The read flag is still updated on this early-return path, before any request is
            // made.
            if(ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeId, strErr)){
                refreshTopNoticeView();
            }
            return;
        }
        if(mProgressDialog==null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<Notice>() {
            @Override
            public void subscribe(ObservableEmitter<Notice> emitter) throws Exception {
                Notice notice = new Notice();
                notice.setId(noticeId);
                if (mApp.getSurveyLogic().getNoticeById(notice, strErr)) {
                    emitter.onNext(notice);
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Notice>() {
            @Override
            public void accept(Notice notice) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // The notice is marked read and the top notice view refreshed on both success and
                // failure, so the banner updates either way.
                if(ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeId, strErr)){
                    refreshTopNoticeView();
                }

                NoticeDetailActivity.start(mContext, m_workGroup, notice);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                if(ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeId, strErr)){
                    refreshTopNoticeView();
                }
                ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
            }
        });
    }
    /**
     * One buffer is handed to every logic and database call in this activity. Its accumulated text
     * is appended to the "version too low" toasts, so those toasts can show errors left by earlier
     * calls.
     */
    StringBuffer strErr=new StringBuffer();

    private Personal m_personal=new Personal();
    private WorkGroup m_workGroup=new WorkGroup();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("hh","onCreate: chat");
        setContentView(R.layout.activity_chat);
        ActivityCollector.addActivity(this);
        mApp = (SurveyApp) getApplication();
        viewGroup = (ViewGroup) findViewById(android.R.id.content);
        userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        username = (String) SharedPrefrencesUtil.getData(mContext,"user","rname","");
        userIconUrl = mApp.getUserImgUrl();
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        Intent intent = getIntent();
        init(intent);
        // Opening with the "from" extra set sends a "chat.back" broadcast after init has run.
        if (intent.getBooleanExtra("from",false) == true){
            Intent broadIntent = new Intent("chat.back");
            sendBroadcast(broadIntent);
        }
    }
    private String mNeedUpdateMsgId=null;
    private int mShareOperType=0;
    private String mShareAcceptedId=null;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("hh","onNewIntent: chat");
        // This applies the share result recorded by ShareOperReceiver, but only when a message id
        // is pending and the list is non-empty. Otherwise the pending values stay for the next new
        // intent. They are reset only after an update has been tried.
        if(!TextUtils.isEmpty(mNeedUpdateMsgId)){
            if(CollectionUtil.isNotEmpty(chatList)){
                for(int i=0;i<chatList.size();i++){
                    // The first message with the matching id is updated and the loop stops. The
                    // stored accepted id is kept when the new one is empty.
                    if(chatList.get(i).getId().equals(mNeedUpdateMsgId)){
                        chatList.get(i).setIsSaveShare(mShareOperType);
                        if(!TextUtils.isEmpty(mShareAcceptedId)){
                            chatList.get(i).setShareAcceptedId(mShareAcceptedId);
                        }
                        break;
                    }
                }
                if(chatAdapter!= null)
                    chatAdapter.setChatList(chatList);

                mNeedUpdateMsgId = null;
                mShareOperType = 0;
                mShareAcceptedId=null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the share panel. A later one opens the contacts list and
        // finishes this screen.
        if (ly_add_share.getVisibility() == View.VISIBLE) {
            ly_add_share.setVisibility(View.GONE);
        } else {
            mContext.startActivity(new Intent(mContext,ContactsActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("hh","onDestroy: chat");

        ActivityCollector.removeActivity(this);
        // This receiver is unregistered without a null check, so it must already be registered
        // whenever the activity is destroyed.
        unregisterReceiver(mBroadcastReceiver);
        if (mGallerySaveBroadcastReceiver != null) {
            unregisterReceiver(mGallerySaveBroadcastReceiver);
            mGallerySaveBroadcastReceiver = null;
        }
        if (mRefreshMsgBroadcastReceiver != null) {
            unregisterReceiver(mRefreshMsgBroadcastReceiver);
            mRefreshMsgBroadcastReceiver = null;
        }
        if(finishAcBroadcastReceiver!=null)
        {
            unregisterReceiver(finishAcBroadcastReceiver);
            finishAcBroadcastReceiver=null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 114  && resultCode == RESULT_OK) {
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，拍摄失败，请重新拍摄！");
                return;
            } else {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                } else {
                    // For a type 1 chat, the peer's accid is checked before sending. Here, other
                    // chat types skip this check.
                    if(m_ChatType==1)
                    {
                        // The literal string "null" counts as a missing accid, the same as an
                        // empty one.
                        if(TextUtils.isEmpty(m_personal.getAccid())
                                ||"null".equals(m_personal.getAccid()))
                        {
                            ToastUtil.showMsg(this, "对方版本过低，无法发送消息！"+strErr.toString());
                            return;
                        }
                    }
                    // A missing CODE_MODE defaults to 0, so the result is then treated as a photo.
                    int mode = data.getIntExtra("CODE_MODE",0);
                    String resultPath = data.getStringExtra("CODE_RESULT_PATH");
                    // 0: photo, 1: video
                    if(mode == 0){
                        if(!TextUtils.isEmpty(resultPath))
                            sendImgMsg(resultPath);
                    }else if(mode == 1){
                        if(!TextUtils.isEmpty(resultPath))
                            sendVideoMsg(resultPath);
                    }
                }
            }
        }
        // Media picker results are accepted only with request 113 together with this result code,
        // not RESULT_OK.
        if (requestCode == 113 && resultCode == 19901026) {
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
                return;
            } else {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                } else {
                    if(m_ChatType==1)
                    {
                        if(TextUtils.isEmpty(m_personal.getAccid())
                                ||"null".equals(m_personal.getAccid()))
                        {
                            ToastUtil.showMsg(this, "对方版本过低，无法发送消息！"+strErr.toString());
                            return;
                        }
                    }
                    ArrayList<com.dmcbig.mediapicker.entity.Media> mSelected = data.getParcelableArrayListExtra("select_result");
                    // Each selected item is sent as its own message in selection order. Media
                    // types other than 1 and 3 are skipped silently.
                    for(com.dmcbig.mediapicker.entity.Media media :mSelected){
                        // 1: image, 3: video
                        if(media.mediaType == 1){
                            sendImgMsg(media.path);
                        }else if(media.mediaType == 3){
                            sendVideoMsg(media.path);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String accid=intent.getStringExtra("chat_id");
            // Only a broadcast carrying this chat's own accid closes the screen and returns to the
            // contacts list.
            if(m_ChatType == 1)
            {
                if(m_personal.getAccid().equals(accid))
                {
                    mContext.startActivity(new Intent(mContext, ContactsActivity.class));
                    finish();
                }
            }
            else
            {
                if(m_workGroup.getAccid().equals(accid))
                {
                    mContext.startActivity(new Intent(mContext, ContactsActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("hh","onResume: chat");
        ly_add_share.setVisibility(View.GONE);
        // Type 1 registers the peer as a P2P session and type 2 registers the group as a Team
        // session. Any other type leaves the SDK's chatting account unchanged.
        if (m_ChatType == 1)
            NIMClient.getService(MsgService.class).setChattingAccount(m_personal.getAccid(), SessionTypeEnum.P2P);
        else if (m_ChatType == 2)
            NIMClient.getService(MsgService.class).setChattingAccount(m_workGroup.getAccid(), SessionTypeEnum.Team);
        clearNotifyMsg();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("hh","onStop: chat");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("hh","onStart: chat");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("hh","onPause: chat");
        String accid=null;
        if (m_ChatType == 1)
            accid=m_personal.getAccid();
        else if (m_ChatType == 2)
            accid=m_workGroup.getAccid();
        // When leaving the screen, the stored messages of this session have their new flag
        // cleared. For a chat type other than 1 or 2, accid stays null here.
        if (ChatDbManager.getInstance(this).updateMessageIsNewByBasicID(accid, strErr))
            ;
        else
            Toast.makeText(this, "失败！", Toast.LENGTH_LONG).show();

        // Setting no chatting account tells the NIM SDK that no session is open while this screen
        // is paused.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("hh","onRestart: chat");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                }else if(!ConnectUtil.isNetworkConnected(m_Activity)){
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                }else {
                    if(m_ChatType==1)
                    {
                        if(TextUtils.isEmpty(m_personal.getAccid())
                                ||"null".equals(m_personal.getAccid()))
                        {
                            ToastUtil.showMsg(this, "对方版本过低，无法发送消息！"+strErr.toString());
                            break;
                        }
                    }
                    else
                    {
                        // Any type other than 1 is checked against the group's accid.
                        if(TextUtils.isEmpty(m_workGroup.getAccid())
                                ||"null".equals(m_workGroup.getAccid()))
                        {
                            ToastUtil.showMsg(this, "群组版本过低，无法发送消息！"+strErr.toString());
                            break;
                        }
                    }
                    sendMessage();
                    bt_send.setEnabled(false);
                }
                break;
        }
    }


    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatMessage msg = (ChatMessage) intent.getExtras().getSerializable("ChatMessage");

            // A message is accepted if it matches either the peer or the group accid, because only
            // one of them is filled for the current chat type.
            if (msg.getSessionId().equals(m_personal.getAccid())
                    ||msg.getSessionId().equals(m_workGroup.getAccid())) {
                //处理时间显示
                if (chatList.size() == 0) {
                    msg.setShowTime(true);
                } else {
                    // The gap is measured from the current clock, not from the new message's own
                    // time. With TIME_SHOW at 60000 ms, a last message at 10:00:00 and arrival at
                    // 10:01:05 gives 65000 > 60000, so the time is shown. An exact 60000 gap hides
                    // it.
                    if ((System.currentTimeMillis() - chatList.get(chatList.size() - 1)
                            .getTime()) > TIME_SHOW) {
                        msg.setShowTime(true);
                    } else {
                        msg.setShowTime(false);
                    }
                }
                chatList.add(msg);
                if (chatAdapter != null) {
                    chatAdapter.setChatList(chatList);
                }
                scrollMyListViewToBottom();
            }
        }
    }

    private class RefreshMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The data is reloaded first. A non-empty group name is then applied to the title only
            // in group chats (type 2).
            initData();
            if(intent.hasExtra(BUNDLE_GROUP_NAME)){
                if(intent.getStringExtra(BUNDLE_GROUP_NAME) != null && !TextUtils.isEmpty(intent.getStringExtra(BUNDLE_GROUP_NAME))){
                    if(m_ChatType == 2 &&m_workGroup != null){
                        m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
                        setTitle(m_workGroup.getName());
                    }
                }
            }

        }
    }

    private class ShareOperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String msgId=intent.getStringExtra("msgId");
            int shareOper=intent.getIntExtra("shareoper",0);
            String shareAcceptedId=intent.getStringExtra("shareAcceptedId");
            if(!TextUtils.isEmpty(msgId))
            {
                // This only records the operation. The chat list is updated later in onNewIntent,
                // not here.
                mNeedUpdateMsgId = msgId;
                mShareOperType = shareOper;
                mShareAcceptedId=shareAcceptedId;
            }
        }
    }

}
