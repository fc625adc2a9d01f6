package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Team chat uses the literal 2 throughout this class. Any stored type or chatType extra must
     * be 1 or 2 for the branches below to match.
     */
    public static final int P2P = 1;
    private List<ChatMessage> chatList = new ArrayList<ChatMessage>();
    private ChatAdapter chatAdapter;
    private int m_ChatType;
    /**
     * A timestamp is shown above a new bubble only when more than this many milliseconds (60,000,
     * one minute) have passed since the last bubble. For example, if the last bubble is at
     * 10:00:00, a message at 10:01:01 shows its time and one at 10:00:59 does not.
     */
    public static int TIME_SHOW = 1 * 60 * 1000;
    private String userId;
    private String username;
    private String userIconUrl;
    private EditText et_send;
    private Button bt_send;

    /**
     * This buffer is shared by all database calls in this activity and is never cleared here, so
     * its messages build up.
     */
    StringBuffer strErr = new StringBuffer();

    private Personal m_personal = new Personal();
    private WorkGroup m_workGroup = new WorkGroup();

    private void sendMessage(){
        // Input made only of whitespace is not sent. Otherwise the text is sent untrimmed.
        if (et_send.getText().toString().trim().length()==0){
            return;
        }
        String content = et_send.getText().toString();
        SessionTypeEnum sessionTypeEnum = null;
        String account = null;
        if(m_ChatType == P2P){
            sessionTypeEnum = SessionTypeEnum.P2P;
            account = m_personal.getAccid();
        }else if(m_ChatType == 2){
            sessionTypeEnum = SessionTypeEnum.Team;
            account = m_workGroup.getAccid();
            // Sending exactly this text to a team lifts the mute on all members. The same text is
            // still sent as an ordinary message.
            if ("解除禁言".equals(content)){
                NIMClient.getService(TeamService.class).muteAllTeamMember(m_workGroup.getAccid(), false);
            }
        }
        // If m_ChatType is neither 1 nor 2, account and session type are still null here.
        IMMessage message = MessageBuilder.createTextMessage(account, sessionTypeEnum, content);
        //添加扩展字段
        if(m_ChatType == P2P){
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);
            map.put("name", username);//p2p会话收信人昵称是其他用户昵称

            map.put("userIdTo", m_personal.getId());
            map.put("userNameTo", m_personal.getName());
            map.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(map);
        } else if(m_ChatType == 2){
            // Every field in a team message describes the sender, except name and workId, which
            // identify the group.
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);//群聊扩展字段中都是本用户信息
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);

            map.put("name", m_workGroup.getName());//群聊会话收信人昵称为群聊会话名
            map.put("workId", m_workGroup.getWorkId());
            message.setRemoteExtension(map);
        }
        //发送消息
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                //更新客户端气泡列表
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setUserType(1);
                chatMessage.setTime(System.currentTimeMillis());
                // The bubble text is read from the input box when the callback runs, not from the
                // content that was sent, so the box must not be cleared before this line. It is
                // cleared just below.
                chatMessage.setContent(et_send.getText().toString());
                if (chatList.size() == 0) {
                    chatMessage.setShowTime(true);
                } else {
                    if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)
                        chatMessage.setShowTime(true);
                    else
                        chatMessage.setShowTime(false);
                }
                chatList.add(chatMessage);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();
                et_send.setText("");
                //更新数据库
                ChatMessage chatMessage_db = chatMessage;
                chatMessage_db.setId(message.getUuid());
                chatMessage_db.setSessionId(message.getSessionId());
                // This maps the SDK session type back to this class's codes: 1 for P2P, 2 for
                // team.
                chatMessage_db.setType((message.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                ChatBasic chatBasic = new ChatBasic();
                chatBasic.setId(message.getSessionId());//sessionId,云信对每个会话（个人、群组）的唯一ID
                // The session time is stored as a string of epoch milliseconds.
                chatBasic.setTime(String.valueOf(System.currentTimeMillis()));//使用最后一条更新时间表示当前时间
                chatBasic.setType((message.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                //补全信息
                Map<String, Object> map = message.getRemoteExtension();
                if(map == null){
                }else {
                    // For P2P, the stored user id and name and the session's chat id, name and
                    // icon come from the receiver's "To" fields. For Team, they come from the
                    // sender's own fields plus the group's name and workId. The message icon is
                    // always the sender's userIconUrl.
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("userId") && message.getSessionType() == SessionTypeEnum.Team) {
                            chatMessage_db.setUserid((String) entry.getValue());
                        }
                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage_db.setUserid((String) entry.getValue());//p2p
                                chatBasic.setChatid((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team) {
                                chatMessage_db.setUsername((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage_db.setUsername((String) entry.getValue());//p2p
                                chatBasic.setName((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team) {
                                chatBasic.setName((String) entry.getValue());
                            }
                        } else if (entry.getKey().equals("workId")) {
                            chatBasic.setChatid((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage_db.setIconUrl((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatBasic.setIconUrl((String) entry.getValue());
                            }
                        }
                    }
                }
                chatBasic.setLastChatMessage(chatMessage_db);
                // The result is not acted on here. Error text from the database calls is appended
                // to strErr.
                boolean is_bl = ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);
                if(!is_bl)
                {
                }
                // This rewrites the icon on every stored message from this user, so an avatar
                // change also shows up in older messages.
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                        chatMessage_db.getUserType(), userId, strErr);
            }
            @Override
            public void onFailed(int code) {
                bt_send.setEnabled(true);
                // For a team chat, failure code 802 is reported as the work group possibly having
                // been dissolved. Other codes are shown as they are.
                if (m_ChatType == 2 && code == 802) {
                    ToastUtil.showMsgInCenterLong(ChatActivity.this,"发送失败！工作组可能已经被解散");
                } else {
                    Toast.makeText(ChatActivity.this, "发送失败！code_"+code, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onException(Throwable exception) {
                bt_send.setEnabled(true);
                Toast.makeText(ChatActivity.this, "发送失败！exception_"+exception.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A placeholder bubble is shown first. Then the duration and frame size are read, the file is
     * copied into the chat video folder under the message UUID, and the message is sent. On
     * success the placeholder is replaced by a bubble that holds the uploaded URL. On failure the
     * placeholder is removed from the list.
     */
    private void sendVideoMsg(String sampleFilePath){
        //更新界面气泡显示
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUserType(1);
        chatMessage.setTime(System.currentTimeMillis());
        // 102 marks the placeholder as video. After a successful send, the type comes from the SDK
        // message instead.
        chatMessage.setMsgContentType(102);
        chatMessage.setContent("[视频]");
        if (chatList.size() == 0){
            chatMessage.setShowTime(true);
        }else{
            if (System.currentTimeMillis() - chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                chatMessage.setShowTime(true);
            else
                chatMessage.setShowTime(false);
        }
        // This random id belongs only to the placeholder. The stored record uses the SDK message
        // UUID.
        chatMessage.setId(UUID.randomUUID().toString());
        chatMessage.setSessionId(m_personal.getAccid());
        chatMessage.setType(m_ChatType);
        chatMessage.setUserid(m_personal.getId());
        chatMessage.setUsername(m_personal.getName());
        chatMessage.setIconUrl(userIconUrl);
        chatList.add(chatMessage);
        if (chatAdapter != null)
            chatAdapter.setChatList(chatList);
        scrollMyListViewToBottom();

        //参数
        SessionTypeEnum sessionTypeEnum = null;
        String account = null;
        if(m_ChatType == P2P){
            sessionTypeEnum = SessionTypeEnum.P2P;
            account = m_personal.getAccid();
        }else if(m_ChatType == 2){
            sessionTypeEnum = SessionTypeEnum.Team;
            account = m_workGroup.getAccid();
        }
        long d = 0;
        int h = 0,w = 0;
        File file = new File(sampleFilePath);
        MediaPlayer mediaPlayer = null;
        try {
            // If the file cannot be opened as media, MediaPlayer.create returns null, and the
            // duration, height and width below fall back to 0.
            mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(file));
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(mediaPlayer == null){
            d = 0;
        }else{
            // The duration is in milliseconds. The same value is sent as timeLength.
            d = mediaPlayer.getDuration();
        }
        if(mediaPlayer == null){
            h = 0;
        }else{
            h = mediaPlayer.getVideoHeight();
        }
        if(mediaPlayer == null){
            w = 0;
        }else{
            w = mediaPlayer.getVideoWidth();
        }
        // Width is passed before height here.
        final IMMessage videoMsg = MessageBuilder.createVideoMessage(account, sessionTypeEnum, file, d, w, h, "【视频】");
        //创建工作目录
        String dir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists())
        {// 目录不存在则创建
            dirFile.mkdirs();
        }
        // The local copy is named <message UUID>.mp4. The localPath set after success builds the
        // same path, so the two must stay in step.
        String newFileDir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + videoMsg.getUuid() + ".mp4";
        boolean is_sucess = FileUtil.copyFile(sampleFilePath, newFileDir);
        if(!is_sucess)
        {
            ToastUtil.showMsgInCenterLong(mContext,"抱歉，复制视频文件失败，请重试");
        }
        else{
            String md5=FileUtil.getMD5Three(newFileDir);
            double widthHeight = 0;
            // The aspect ratio is sent as a double, for example 1280/720 = 1.777…, and is 0 when
            // either side is unknown.
            if(w == 0 || h == 0)
            {
                widthHeight = 0;
            }
            else
            {
                widthHeight = (double)w / (double)h;
            }
            //添加扩展字段
            if(m_ChatType == P2P){
                Map<String, Object> map = new HashMap<>();
                map.put("userId", userId);
                map.put("userName", username);
                map.put("userIconUrl", userIconUrl);
                map.put("name", username);//p2p会话收信人昵称是其他用户昵称
                map.put("timeLength", d);
                map.put("fileMD5", md5);
                map.put("widthHeight",widthHeight);
                map.put("userIdTo", m_personal.getId());
                map.put("userNameTo", m_personal.getName());
                map.put("userIconUrlTo", m_personal.getIconUrl());
                videoMsg.setRemoteExtension(map);
            } else if(m_ChatType == 2){
                Map<String, Object> map = new HashMap<>();
                map.put("userId", userId);//群聊扩展字段中都是本用户信息
                map.put("userName", username);
                map.put("userIconUrl", userIconUrl);
                map.put("name", m_workGroup.getName());//群聊会话收信人昵称为群聊会话名
                map.put("workId", m_workGroup.getWorkId());
                map.put("timeLength", d);
                map.put("fileMD5", md5);
                map.put("widthHeight",widthHeight);
                videoMsg.setRemoteExtension(map);
            }
            NIMClient.getService(MsgService.class).sendMessage(videoMsg, false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    //更新客户端气泡列表
                    chatList.remove(chatMessage);
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setUserType(1);
                    chatMessage.setTime(System.currentTimeMillis());
                    chatMessage.setMsgContentType(videoMsg.getMsgType().getValue());
                    // The uploaded video URL is kept in the imageUrl field.
                    chatMessage.setImageUrl(((VideoAttachment) videoMsg.getAttachment()).getUrl());
                    chatMessage.setContent("[视频]");
                    if (chatList.size() == 0){
                        chatMessage.setShowTime(true);
                    }else{
                        if (System.currentTimeMillis() - chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                            chatMessage.setShowTime(true);
                        else
                            chatMessage.setShowTime(false);
                    }
                    chatList.add(chatMessage);
                    if (chatAdapter != null)
                        chatAdapter.setChatList(chatList);
                    scrollMyListViewToBottom();
                    //更新数据库
                    ChatMessage chatMessage_db = chatMessage;
                    chatMessage_db.setId(videoMsg.getUuid());
                    chatMessage_db.setSessionId(videoMsg.getSessionId());
                    chatMessage_db.setType((videoMsg.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                    ChatBasic chatBasic = new ChatBasic();
                    chatBasic.setId(videoMsg.getSessionId());//sessionId,云信对每个会话（个人、群组）的唯一ID
                    chatBasic.setTime(String.valueOf(System.currentTimeMillis()));//使用最后一条更新时间表示当前时间
                    chatBasic.setType((videoMsg.getSessionType() == SessionTypeEnum.P2P) ? P2P : 2);
                    chatMessage_db.setLocalPath(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator
                            + videoMsg.getUuid() + ".mp4");
                    //补全信息
                    Map<String, Object>map = videoMsg.getRemoteExtension();
                    if(map == null){
                    }else{
                        for(Map.Entry entry: map.entrySet()){
                            if(((String)entry.getKey()).equals("timeLength")){
                                // Numbers are parsed from their string form, so any boxed numeric
                                // type in the map is accepted.
                                chatMessage_db.setTimeLength(Long.parseLong(""+entry.getValue()));
                            }else if(((String)entry.getKey()).equals("fileMD5")){
                                chatMessage_db.setFileMD5((String)entry.getValue());
                            }else if(((String)entry.getKey()).equals("widthHeight")){
                                chatMessage_db.setWidthHeight(Double.parseDouble(""+entry.getValue()));
                            }else if (((String)entry.getKey()).equals("userId") && videoMsg.getSessionType() == SessionTypeEnum.Team){
                                chatMessage_db.setUserid((String)entry.getValue());
                            }
                            // This chain is separate from the one above. A key such as userId can
                            // match the first chain and still fall through this one without
                            // effect.
                            if(((String)entry.getKey()).equals("userIdTo")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.P2P){
                                    chatMessage_db.setUserid((String)entry.getValue());//p2p
                                    chatBasic.setChatid((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("userName")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.Team){
                                    chatMessage_db.setUsername((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("userNameTo")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.P2P){
                                    chatMessage_db.setUsername((String)entry.getValue());//p2p
                                    chatBasic.setName((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("name")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.Team){
                                    chatBasic.setName((String)entry.getValue());
                                }
                            }else if(((String)entry.getKey()).equals("workId")){
                                chatBasic.setChatid((String)entry.getValue());
                            }else if(((String)entry.getKey()).equals("userIconUrl")){
                                chatMessage_db.setIconUrl((String)entry.getValue());
                            }else if(((String)entry.getKey()).equals("userIconUrlTo")){
                                if (videoMsg.getSessionType() == SessionTypeEnum.P2P) {
                                    chatBasic.setIconUrl((String) entry.getValue());
                                }
                            }
                        }
                    }
                    chatBasic.setLastChatMessage(chatMessage_db);
                    boolean is_bl = ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);
                    if(!is_bl)
                    {
                    }
                    //全部更新
                    ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                            chatMessage_db.getUserType(), userId, strErr);
                }
                @Override
                public void onFailed(int code) {
                    // A failed send removes the placeholder bubble from the list.
                    chatList.remove(chatMessage);
                    bt_send.setEnabled(true);
                    if (m_ChatType == 2 && code == 802) {
                        ToastUtil.showMsgInCenterLong(ChatActivity.this,"发送失败！工作组可能已经被解散");
                    } else {
                        Toast.makeText(ChatActivity.this, "发送失败！code_"+code, Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onException(Throwable exception) {
                    chatList.remove(chatMessage);
                    bt_send.setEnabled(true);
                    Toast.makeText(ChatActivity.this, "发送失败！exception_"+exception.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * This opens the chat with the "from" flag set to false. The bundle keys chatType, personal
     * and workGroup must match the keys used when the extras are read.
     */
    public static void start(Context context, int chatType, Personal p2p, WorkGroup team) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", chatType);
        bundle.putSerializable("personal", p2p);
        bundle.putSerializable("workGroup", team);
        intent.putExtras(bundle);
        intent.putExtra("from",false);
        context.startActivity(intent);
    }

    /**
     * This is the same as start, but the caller chooses the "from" flag.
     */
    public static void startFrom(Context context, int chatType, Personal p2p, WorkGroup team, boolean from) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", chatType);
        bundle.putSerializable("personal", p2p);
        bundle.putSerializable("workGroup", team);
        intent.putExtras(bundle);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

}
