package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat screen for one peer (type 1) or one work group (type 2). Each send shows a placeholder row
 * at once and swaps it for the real message only when the SDK reports success.
 */
public class ChatActivity  extends BaseActivity implements View.OnClickListener {
   /**
    * 1 selects a peer session and 2 a team session. Any other value leaves the session id and type
    * null when the message is built.
    */
   private int m_ChatType;      //聊天类型

   public static final int P2P = 1;		            //点对点聊天 、即好友聊天
   /**
    * Gap in milliseconds (one minute) above which a new row shows its time header.
    */
   public static int TIME_SHOW = 60000;
   private Button bt_send;
   private ChatAdapter chatAdapter;	
   private List<ChatMessage> chatList = new ArrayList<>();
   StringBuffer strErr = new StringBuffer();
   private Personal m_personal = new Personal();
   private WorkGroup m_workGroup = new WorkGroup();

   /**
    * Only records which shared message to update and how; applying the change is left to other
    * code.
    */
   private class ShareOperReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           String msgId = intent.getStringExtra("msgId");
           // A missing "shareoper" extra reads as 0.
           int operType = intent.getIntExtra("shareoper", 0);
           String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
           // Broadcasts without a msgId are ignored, so the last pending values stay as they were.
           if(TextUtils.isEmpty(msgId)) {
               return;
           }
           mNeedUpdateMsgId = msgId;
           mShareOperType = operType;
           mShareAcceptedId = shareAcceptedId;
       }
   }

   private String userIconUrl;
   private String username,userId;

   /**
    * 发送音频消息
    * @param path 音频文件路径
    */
   private void sendAudioMsg(String path )
   {
       // Placeholder row, shown until the send callback decides its fate.
       final ChatMessage sendingMessage=  new ChatMessage();
       sendingMessage.setUserType(1);
       sendingMessage.setTime(System.currentTimeMillis());
       sendingMessage.setMsgContentType(103);
       sendingMessage.setContent("[图片]");
       // A row shows its time if it is the first one or comes more than TIME_SHOW after the last
       // row. At 10:00:00.000 then 10:01:00.500 the gap is 60500 > 60000, so the time is shown; a
       // gap of exactly 60000 is not.
       if(chatList.size()==0){
           sendingMessage.setShowTime(true);
       }else{
           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
               sendingMessage.setShowTime(true);
           else
               sendingMessage.setShowTime(false);
       }

       // A local random id, never the SDK message uuid. The success path builds a new row that
       // carries the real uuid.
       sendingMessage.setId(UUID.randomUUID().toString());
       sendingMessage.setSessionId(m_personal.getAccid());
       sendingMessage.setType(m_ChatType);      //聊天类型、个人\工作组
       sendingMessage.setUserid(m_personal.getId());
       sendingMessage.setUsername(m_personal.getName());
       sendingMessage.setIconUrl(userIconUrl);
       // Added before the network send so it appears at once. Every callback removes this same
       // object by reference.
       chatList.add(sendingMessage);
       if(chatAdapter!=null)
           chatAdapter.setChatList(chatList);
       scrollMyListViewToBottom();

       String sid = null;
       SessionTypeEnum sType = null;
       // Maps the screen's chat type onto the SDK session type and picks the matching accid.
       if(m_ChatType == 1) {
           sType = SessionTypeEnum.P2P;	//单聊
           sid = m_personal.getAccid();
       }else if(m_ChatType == 2) {
           sType = SessionTypeEnum.Team;
           sid = m_workGroup.getAccid();
       }

       File file = new File(path);
       // Only the length is needed, so the player is released right away. getDuration is in
       // milliseconds and goes to the SDK and to "timeLength".
       MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(path));
       if(mp == null){
           ToastUtil.showMsgInCenterLong(mContext, "初始化音频文件失败，请重试");
           return;
       }
       long duration = mp.getDuration();
       mp.release();

       // Hash of the source file, sent as "fileMD5" and read back into the saved row on success.
       String md5 = FileUtil.getMD5Three(path);

       final IMMessage imMessage = MessageBuilder.createAudioMessage(sid, sType, file, duration);
       // In a peer chat, "name" is the sender's own name and the "...To" keys describe the
       // receiver. The success path takes the row's user and the session's chat id from
       // "userIdTo".
       if(m_ChatType == 1) {
           Map<String, Object> remoteExtension= new HashMap<>();
           remoteExtension.put("userId",userId);
           remoteExtension.put("userName",username);
           remoteExtension.put("name",username);
           remoteExtension.put("userIconUrl",userIconUrl);
           remoteExtension.put("timeLength",duration);
           remoteExtension.put("fileMD5",md5);

           remoteExtension.put("userIdTo",m_personal.getId());
           remoteExtension.put("userNameTo",m_personal.getName());
           remoteExtension.put("userIconUrlTo",m_personal.getIconUrl());
           imMessage.setRemoteExtension(remoteExtension);
       }
       else if(m_ChatType == 2) {
           // In a team chat, "name" is the group name and "workId" becomes the session's chat id.
           // There are no "...To" keys.
           Map<String, Object> remoteExtension= new HashMap<>();
           remoteExtension.put("userId",userId);
           remoteExtension.put("userName",username);
           remoteExtension.put("userIconUrl",userIconUrl);

           remoteExtension.put("name",m_workGroup.getName());
           remoteExtension.put("workId",m_workGroup.getWorkId());
           remoteExtension.put("fileMD5",md5);
           imMessage.setRemoteExtension(remoteExtension);
       }

       //发送数据
       NIMClient.getService(MsgService.class).sendMessage(imMessage, false)
               .setCallback(new RequestCallback<Void>() {

                   // Both failure paths drop the placeholder and re-enable the send button. The
                   // message is sent with the resend flag false.
                   @Override
                   public void onException(Throwable arg0) {
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       Toast.makeText(ChatActivity.this, "发送失败！"+"exception_"+arg0.toString(), Toast.LENGTH_LONG).show();
                   }

                   @Override
                   public void onFailed(int arg0) {
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       // In a team session, code 802 gets its own text saying the group may have
                       // been dissolved.
                       if(m_ChatType == 2 && arg0==802){
                           ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                       }else{
                           Toast.makeText(ChatActivity.this, "发送失败！"+"code_"+arg0, Toast.LENGTH_LONG).show();
                       }
                   }

                   @Override
                   public void onSuccess(Void arg0) {
                       // Removed before the time check below, so the gap is measured against the
                       // row before the placeholder.
                       chatList.remove(sendingMessage);
                       ChatMessage ChatMessage = new ChatMessage();
                       ChatMessage.setUserType(1);
                       ChatMessage.setTime(System.currentTimeMillis());    //当前时间的毫秒数
                       ChatMessage.setMsgContentType(imMessage.getMsgType().getValue());      //消息类型
                       // The cast holds because the message was built by createAudioMessage.
                       AudioAttachment attachment = (AudioAttachment)imMessage.getAttachment();
                       ChatMessage.setImageUrl(attachment.getUrl());
                       ChatMessage.setTimeLength(attachment.getDuration());
                       ChatMessage.setLocalPath(attachment.getPath());
                       ChatMessage.setContent(imMessage.getMsgType().getSendMessageTip());
                       if(chatList.size()==0){
                           ChatMessage.setShowTime(true);
                       }else{
                           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                               ChatMessage.setShowTime(true);
                           else
                               ChatMessage.setShowTime(false);
                       }
                       // Fields set after this add still reach the listed row, because the list
                       // holds the same object.
                       chatList.add(ChatMessage);
                       if(chatAdapter!=null)
                           chatAdapter.setChatList(chatList);
                       scrollMyListViewToBottom();

                       ChatMessage.setId(imMessage.getUuid());
                       ChatMessage.setSessionId(imMessage.getSessionId());
                       // SDK session types map back to this screen's codes: P2P becomes 1,
                       // anything else 2.
                       ChatMessage.setType(imMessage.getSessionType()==SessionTypeEnum.P2P?1:2); //聊天类型、个人\工作组
                       //更新聊天基本类
                       ChatBasic chatBasic = new ChatBasic();
                       chatBasic.setId(imMessage.getSessionId());
                       chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
                       chatBasic.setType(imMessage.getSessionType()==SessionTypeEnum.P2P?1:2);

                       // Rebuilds the sender, receiver and session details from the extension just
                       // sent. Which keys apply depends on the session type.
                       Map<String, Object> map = imMessage.getRemoteExtension();
                       if(map != null) {
                           // Two separate if/else chains run for each key. The keys are all
                           // different, so at most one branch acts per entry.
                           for (Map.Entry<String, Object> entry : map.entrySet()) {
                               if(entry.getKey().equals("fileMD5")) {
                                   ChatMessage.setFileMD5(((String)entry.getValue()));
                               }
                               else  if(entry.getKey().equals("widthHeight")){
                                   // The value may be any boxed number, so it is turned into text
                                   // and parsed to get a double.
                                   ChatMessage.setWidthHeight(Double.parseDouble(""+entry.getValue()));
                               }
                               else  if(entry.getKey().equals("userId") && imMessage.getSessionType()==SessionTypeEnum.Team){
                                   ChatMessage.setUserid((String)entry.getValue());
                               }
                               // In a peer session the session's chat id is the peer's user id.
                               if(entry.getKey().equals("userIdTo")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUserid((String)entry.getValue());
                                       chatBasic.setChatid((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userName")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.Team) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userNameTo")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("name")){
                                   if(imMessage.getSessionType()==SessionTypeEnum.Team) {
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("workId")){
                                   // No session-type check here, since only the team layout puts
                                   // "workId".
                                   chatBasic.setChatid((String)entry.getValue());
                               }
                               else if(entry.getKey().equals("userIconUrl")) {
                                   ChatMessage.setIconUrl(((String)entry.getValue()));
                               }
                               else if(entry.getKey().equals("userIconUrlTo")) {
                                   if(imMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       chatBasic.setIconUrl((String)entry.getValue());
                                   }
                               }
                           }
                       }
                       // The session record keeps this row as its last message.
                       chatBasic.setLastChatMessage(ChatMessage);

                       // Errors are appended to the shared strErr buffer rather than thrown.
                       if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
                       }
                       // Rewrites the icon URL on stored rows of this user type and user id to the
                       // current one.
                       ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                               ChatMessage.getUserType(),userId , strErr);
                   }
               });


   }

   /**
    * 发送图片消息
    * @param imgPath 图片文件路径
    */
   private void sendImgMsg(String imgPath){
       final ChatMessage sendingMessage =  new ChatMessage();
       sendingMessage.setUserType(1);
       sendingMessage.setTime(System.currentTimeMillis());
       sendingMessage.setMsgContentType(101);
       sendingMessage.setContent("[图片]");
       if(chatList.size()==0){
           sendingMessage.setShowTime(true);
       }else{
           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
               sendingMessage.setShowTime(true);
           else
               sendingMessage.setShowTime(false);
       }

       sendingMessage.setId(UUID.randomUUID().toString());
       sendingMessage.setSessionId(m_personal.getAccid());
       sendingMessage.setType(m_ChatType);      //聊天类型、个人\工作组
       sendingMessage.setUserid(m_personal.getId());
       sendingMessage.setUsername(m_personal.getName());
       sendingMessage.setIconUrl(userIconUrl);
       chatList.add(sendingMessage);
       if(chatAdapter!=null)
           chatAdapter.setChatList(chatList);
       scrollMyListViewToBottom();

       String sid = null;
       SessionTypeEnum sType = null;
       if(m_ChatType == 1) {
           sType = SessionTypeEnum.P2P;	//单聊
           sid = m_personal.getAccid();
       }else if(m_ChatType == 2) {
           sType = SessionTypeEnum.Team;
           sid = m_workGroup.getAccid();
       }

       File file = new File(imgPath);
       // Built before the copy because its SDK uuid names the local copy of the picture.
       final IMMessage textMessage = MessageBuilder.createImageMessage(sid, sType,file, "【图片】" );


       // mkdirs' result is not checked here; a missing folder shows up as the copy failing below.
       String dirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator;
       File dir = new File(dirPath);
       if (!dir.exists()) {
           dir.mkdirs();
       }
       // Must stay in step with the local path set in onSuccess, which rebuilds the same name from
       // the same uuid.
       String filePath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + textMessage.getUuid() + ".jpg";
       if (!FileUtil.copyFile(imgPath, filePath)){
           ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制图片文件失败，请重试");
            return;
       }
       // Hash of the local copy, not the picked file.
       String md5 = FileUtil.getMD5Three(filePath);

       int height = 0,width = 0;
       BitmapFactory.Options options = new BitmapFactory.Options();
       // With this flag only outWidth/outHeight are filled and no pixels are loaded.
       options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
       BitmapFactory.decodeFile(filePath,options);
       height = options.outHeight;
       width = options.outWidth;
       double widthHeight = 0;
       // Width over height, e.g. 1080 x 1920 gives 0.5625. If either side reads 0 the ratio stays
       // 0.
       if(width!=0 && height!=0)
           widthHeight = (double)width/(double)height;

       if(m_ChatType == 1) {

           // Same key layout as the audio peer extension, plus "widthHeight".
           Map<String, Object> pushPayload = new HashMap<>();
           pushPayload.put("userId",userId);
           pushPayload.put("userName",username);
           pushPayload.put("name",username);
           pushPayload.put("userIconUrl",userIconUrl); //头像URL
           pushPayload.put("fileMD5",md5);
           pushPayload.put("widthHeight",widthHeight);

           pushPayload.put("userIdTo",m_personal.getId());
           pushPayload.put("userNameTo",m_personal.getName());
           pushPayload.put("userIconUrlTo",m_personal.getIconUrl());
           textMessage.setRemoteExtension(pushPayload);
       }
       else if(m_ChatType == 2) {

           // Same key layout as the audio team extension, plus "widthHeight".
           Map<String, Object> pushPayload = new HashMap<>();
           pushPayload.put("userId",userId);
           pushPayload.put("userName",username);
           pushPayload.put("userIconUrl",userIconUrl); //头像URL

           pushPayload.put("name",m_workGroup.getName());
           pushPayload.put("workId",m_workGroup.getWorkId());
           pushPayload.put("fileMD5",md5);
           pushPayload.put("widthHeight",widthHeight);
           textMessage.setRemoteExtension(pushPayload);
       }

       NIMClient.getService(MsgService.class).sendMessage(textMessage, false)
               .setCallback(new RequestCallback<Void>() {
                   @Override
                   public void onException(Throwable arg0) { //发送异常
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       Toast.makeText(ChatActivity.this, "发送失败！"+"exception_"+arg0.toString(), Toast.LENGTH_LONG).show();
                   }

                   @Override
                   public void onFailed(int arg0) {    //发送失败
                       chatList.remove(sendingMessage);
                       bt_send.setEnabled(true);
                       if(m_ChatType == 2 && arg0==802){
                           ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                       }else{
                           Toast.makeText(ChatActivity.this, "发送失败！"+"code_"+arg0, Toast.LENGTH_LONG).show();
                       }
                   }

                   @Override
                   public void onSuccess(Void arg0) {  //成功
                       // Removed before the time check below, so the gap is measured against the
                       // row before the placeholder.
                       chatList.remove(sendingMessage);
                       ChatMessage ChatMessage = new ChatMessage();
                       ChatMessage.setUserType(1);
                       ChatMessage.setTime(System.currentTimeMillis());    //当前时间的毫秒数
                       ChatMessage.setMsgContentType(textMessage.getMsgType().getValue());
                       ChatMessage.setContent("[图片]");
                       // The cast holds because the message was built by createImageMessage.
                       ImageAttachment attachment = (ImageAttachment)textMessage.getAttachment();
                       ChatMessage.setImageUrl(attachment.getUrl());
                       if(chatList.size()==0){
                           ChatMessage.setShowTime(true);
                       }else{
                           if(System.currentTimeMillis()-chatList.get(chatList.size()-1).getTime() > TIME_SHOW)
                               ChatMessage.setShowTime(true);
                           else
                               ChatMessage.setShowTime(false);
                       }
                       chatList.add(ChatMessage);
                       if(chatAdapter!=null)
                           chatAdapter.setChatList(chatList);
                       scrollMyListViewToBottom();

                       ChatMessage.setId(textMessage.getUuid());
                       ChatMessage.setSessionId(textMessage.getSessionId());
                       ChatMessage.setType(textMessage.getSessionType()==SessionTypeEnum.P2P?1:2); //聊天类型、个人\工作组
                       //更新聊天基本类
                       ChatBasic chatBasic = new ChatBasic();
                       chatBasic.setId(textMessage.getSessionId());
                       chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
                       chatBasic.setType(textMessage.getSessionType()==SessionTypeEnum.P2P?1:2);
                       // Points at the copy made before sending; the formula must match the one
                       // used for that copy.
                       ChatMessage.setLocalPath(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + textMessage.getUuid() + ".jpg");

                       Map<String, Object> map = textMessage.getRemoteExtension();
                       if(map != null) {
                           for (Map.Entry<String, Object> entry : map.entrySet()) {
                               if(entry.getKey().equals("fileMD5")) {
                                   ChatMessage.setFileMD5(((String)entry.getValue()));
                               }
                               else  if(entry.getKey().equals("widthHeight")){
                                   ChatMessage.setWidthHeight(Double.parseDouble(""+entry.getValue()));
                               }
                               else  if(entry.getKey().equals("userId") && textMessage.getSessionType()==SessionTypeEnum.Team){
                                   ChatMessage.setUserid((String)entry.getValue());
                               }
                               if(entry.getKey().equals("userIdTo")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUserid((String)entry.getValue());
                                       chatBasic.setChatid((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userName")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.Team) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("userNameTo")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       ChatMessage.setUsername((String)entry.getValue());
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("name")){
                                   if(textMessage.getSessionType()==SessionTypeEnum.Team) {
                                       chatBasic.setName((String)entry.getValue());
                                   }
                               }else if(entry.getKey().equals("workId")){
                                   chatBasic.setChatid((String)entry.getValue());
                               }
                               else if(entry.getKey().equals("userIconUrl")) {
                                   ChatMessage.setIconUrl(((String)entry.getValue()));
                               }
                               else if(entry.getKey().equals("userIconUrlTo")) {
                                   if(textMessage.getSessionType()==SessionTypeEnum.P2P) {
                                       chatBasic.setIconUrl((String)entry.getValue());
                                   }
                               }
                           }
                       }
                       chatBasic.setLastChatMessage(ChatMessage);

                       if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
                       }
                       // Keeps older stored rows of this user in step with the current icon URL.
                       ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                               ChatMessage.getUserType(),userId , strErr);


                   }

               });
   }

}
