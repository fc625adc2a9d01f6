package com.garralin.cloudquery_cqhxjs.workmate.Chat;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one conversation. m_ChatType picks the server calls: 2 uses the workgroup
 * variants and any other value the personal ones. When closing, 1 is matched against m_personal
 * and every other value against m_workGroup.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener{

    private ChatAdapter chatAdapter;
    private SurveyApp mApp;

    private ProgressDialog mProgressDialog;

    private int m_ChatType;
    /**
     * In-memory copy of the shown messages. Every share-state change below touches an entry here
     * only after the same change was written through ChatDbManager, so the list follows the
     * database.
     */
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * Only records which message needs its share state refreshed; onReceive does no database or
     * view work. Broadcasts without a msgId are ignored, and a missing "shareoper" extra reads as
     * 0.
     */
    private class ShareOperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            int shareoper = intent.getIntExtra("shareoper", 0);
            String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
            if (!TextUtils.isEmpty(msgId)) {
                mNeedUpdateMsgId = msgId;
                mShareOperType = shareoper;
                mShareAcceptedId = shareAcceptedId;
            }
        }
    }

    /**
     * Closes this chat and returns to the contact list when the broadcast names the peer of this
     * screen. A missing "chat_id" extra gives null, which never equals an accid.
     */
    private class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("chat_id");

            if(m_ChatType==1) {
                if (m_personal.getAccid().equals(msgId)) {
                    mContext.startActivity(new Intent(mContext, ContactsActivity.class));
                    finish();
                }
            }
            else
            {
                if (m_workGroup.getAccid().equals(msgId)) {
                    mContext.startActivity(new Intent(mContext, ContactsActivity.class));
                    finish();
                }
            }
        }
    }


    /**
     * Shared error sink. The server and database calls write their message into it, and the code
     * reads it back for toasts and for choosing the share state. The same buffer is used from the
     * worker thread and the UI thread.
     */
    StringBuffer strErr=new StringBuffer();

    /**
     * Gates acceptTask; while false, no task is fetched from the server.
     */
    private boolean hasDczfBiz=false;
    //接受随手拍
    private void acceptNewGallery(String galleryId, final String msgId){
        // Fetches a shared gallery item and downloads its media on a worker thread. It then saves
        // the item on the UI thread and marks the chat message accepted. An empty id stops here,
        // before the dialog is shown.
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }

        // The dialog is created once and reused by every accept and cancel call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // Every branch of this worker posts exactly one UI task, and each of those dismisses the
        // dialog.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //获取文件
                final Gallery point = new Gallery();

                if(m_ChatType==2){
                    if (!mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(galleryId, point , strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                // The share state comes from the error text. "分享已被取消" (share
                                // cancelled) marks the message 2 and "已被删除" (deleted) marks it 3.
                                // Any other error only shows the toast and leaves the message as
                                // it was.
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        // The adapter gets the list only after the database write
                                        // succeeded; a failed write leaves both untouched.
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        // No remote media, so only the gallery record is saved. A failed timestamp
                        // update is only logged: the toast still says success and the message is
                        // still marked accepted.
                        if(CollectionUtil.isEmpty(point.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(point.getBizid() , point.getId() , point.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, point.getId());
                                    }
                                }
                            });
                        }else{
                            for (Media awayGallery : point.getOnlineMediaList()) {
                                if (awayGallery == null || TextUtils.isEmpty(awayGallery.getDownloadUrl())) {
                                    continue;
                                }
                                // The file name is the text after the last '/' of the URL. A URL
                                // without '/' gives index -1 + 1 = 0, so the whole URL becomes the
                                // name.
                                String name = awayGallery.getDownloadUrl().substring(awayGallery.getDownloadUrl().lastIndexOf("/") + 1);
                                String suffix;
                                // Type 2 gets ".mp4", type 3 ".mp3" and anything else ".jpg",
                                // appended only when the name lacks it. For example, ".../a1b2" of
                                // type 2 becomes "a1b2.mp4", and ".../pic.jpg" of type 1 stays
                                // "pic.jpg".
                                switch (awayGallery.getType()) {
                                    case 2:
                                        suffix = ".mp4";
                                        break;
                                    case 3:
                                        suffix = ".mp3";
                                        break;
                                    default:
                                        suffix = ".jpg";
                                        break;
                                }
                                if(!name.endsWith(suffix)) {
                                    name += suffix;
                                }
                                // Files go under GALLERY_DIR_PATH/media/<gallery id>, one folder
                                // per gallery item.
                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + point.getId();
                                // A failed download leaves localPath unset and the loop goes on.
                                // That media entry is still passed to saveMedia below.
                                if (mApp.getSurveyLogic().downloadFile(awayGallery.getDownloadUrl(), name , filePath , strErr)) {
                                    awayGallery.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            // All downloads finish on the worker before this save is posted, so
                            // saveMedia sees the local paths already set.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        boolean saveS = true;
                                        // Every media entry is attempted even after one fails; any
                                        // failure only switches the toast to the partial message.
                                        if (CollectionUtil.isNotEmpty(point.getOnlineMediaList())) {
                                            for (Media media : point.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, point, true, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        // Both outcomes mark the message accepted with the gallery
                                        // id, so the message shows as accepted even when some
                                        // media were not stored.
                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, point.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "随手拍部分保存成功：" + strErr);
                                            afterSaveShare(msgId, point.getId());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }else{
                    // The non-workgroup server call; the steps after it match the workgroup branch
                    // above.
                    if (!mApp.getSurveyLogic().acceptSharedNewGallery(galleryId, point , strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        if(CollectionUtil.isEmpty(point.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    //保存随手拍
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(point.getBizid() , point.getId() , point.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, point.getId());
                                    }
                                }
                            });
                        }else{
                            // Same naming, suffix and folder rules as the workgroup branch.
                            for (Media awayGallery : point.getOnlineMediaList()) {
                                if (awayGallery == null || TextUtils.isEmpty(awayGallery.getDownloadUrl())) {
                                    continue;
                                }
                                String name = awayGallery.getDownloadUrl().substring(awayGallery.getDownloadUrl().lastIndexOf("/") + 1);
                                String suffix;
                                switch (awayGallery.getType()) {
                                    case 2:
                                        suffix = ".mp4";
                                        break;
                                    case 3:
                                        suffix = ".mp3";
                                        break;
                                    default:
                                        suffix = ".jpg";
                                        break;
                                }
                                if(!name.endsWith(suffix)) {
                                    name += suffix;
                                }
                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + point.getId();
                                if (mApp.getSurveyLogic().downloadFile(awayGallery.getDownloadUrl(), name , filePath , strErr)) {
                                    awayGallery.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    point.setGalleryType(907);
                                    //保存随手拍
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(point, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        boolean saveS = true;
                                        if (CollectionUtil.isNotEmpty(point.getOnlineMediaList())) {
                                            for (Media media : point.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, point, true, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, point.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "随手拍部分保存成功：" + strErr);
                                            afterSaveShare(msgId, point.getId());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    //接受任务
    private void acceptTask(final String fromId, String recordId, final String msgId){
        // Without task permission the message is marked 4 and nothing is fetched. The "无任务权限" (no
        // task permission) toast appears only when that database write fails.
        if(!hasDczfBiz){
            if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)) {
                for (int i = 0; i < chatList.size(); i++) {
                    if (chatList.get(i).getId().equals(msgId)) {
                        chatList.get(i).setIsSaveShare(4);
                        break;
                    }
                }
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                return;
            }
            ToastUtil.showMsgInCenterLong(mContext,"无任务权限");
            return;
        }
        // An empty record id is rejected before the dialog shows.
        if (TextUtils.isEmpty(recordId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // As in acceptNewGallery, every branch posts one UI task that dismisses the dialog.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //获取文件
                final TaskDczfPrj newPrj = new TaskDczfPrj();
                final TaskDczfTb newTb = new TaskDczfTb();
                if(m_ChatType==2){
                    // Type 2 conversations use the workgroup variant; the result fills newPrj and
                    // newTb in place.
                    if (!mApp.getSurveyLogic().acceptShareTaskInWorkgroup(recordId, newPrj, newTb, strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        //清除对应的从哪里来的任务
                        if (!GalleryDao.getInstance(mContext).deletePrjByFromId(fromId , "6" , strErr)) {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                        // The earlier project with the same fromId is removed before the new one
                        // is stored. A failed delete shows a toast but does not stop the save, and
                        // that delete runs on this worker thread.
                        if(CollectionUtil.isEmpty(newTb.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    // Order matters here: the tb record is saved only after the
                                    // project insert succeeds, and the timestamp update only after
                                    // both.
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(newTb.getBizid(), newTb.getId() , newTb.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, newPrj.getId());
                                    }
                                }
                            });
                        }else{
                            for (Media media : newTb.getOnlineMediaList()) {
                                if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                    continue;
                                }
                                // Unlike gallery media, the name is the URL tail as is, with no
                                // suffix added.
                                String name = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                // Task media go under GALLERY_DIR_PATH/<tb id>, without the
                                // "media" folder that gallery items use.
                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + newTb.getId();
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), name, filePath, strErr)) {
                                    media.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        // Each media entry is attempted even after a failure; a
                                        // failure only changes the toast to the partial message.
                                        boolean saveS = true;
                                        if (CollectionUtil.isNotEmpty(newTb.getOnlineMediaList())) {
                                            for (Media media : newTb.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, newTb, false, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        // Both outcomes mark the message accepted with the project
                                        // id, not the tb id.
                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, newPrj.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "任务部分保存成功：" + strErr);
                                            afterSaveShare(msgId, newPrj.getId());
                                        }
                                    }

                                }
                            });
                        }
                    }
                }else{
                    // The non-workgroup variant; the steps after it match the workgroup branch
                    // above.
                    if (!mApp.getSurveyLogic().acceptShareTask(recordId, newPrj, newTb, strErr)) {

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for (int i = 0; i < chatList.size(); i++) {
                                            if (chatList.get(i).getId().equals(msgId)) {
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        });
                    } else {
                        //清除对应的从哪里来的任务
                        if (!GalleryDao.getInstance(mContext).deletePrjByFromId(fromId , "6" , strErr)) {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                        if(CollectionUtil.isEmpty(newTb.getOnlineMediaList())){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        //保存成功后，更新存储的
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(newTb.getBizid(), newTb.getId() , newTb.getLastModifyTime() , strErr)) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId, newPrj.getId());
                                    }
                                }
                            });
                        }else{
                            for (Media media : newTb.getOnlineMediaList()) {
                                if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                    continue;
                                }
                                String name = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                String filePath = SurveyApp.GALLERY_DIR_PATH + File.separator + newTb.getId();
                                if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), name, filePath, strErr)) {
                                    media.setLocalPath(filePath + File.separator + name);
                                }
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    if (!GalleryDao.getInstance(mContext).insertDczfPrj(newPrj, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else if (!GalleryDao.getInstance(mContext).saveDczfTb(newTb, false, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                    } else {
                                        boolean saveS = true;
                                        if (CollectionUtil.isNotEmpty(newTb.getOnlineMediaList())) {
                                            for (Media media : newTb.getOnlineMediaList()) {
                                                if (!GalleryDao.getInstance(mContext).saveMedia(media, newTb, false, strErr)) {
                                                    saveS = false;
                                                }
                                            }
                                        }

                                        if (saveS) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId, newPrj.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "任务部分保存成功：" + strErr);
                                            afterSaveShare(msgId, newPrj.getId());
                                        }
                                    }

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks the message 2, the same state used when a received share turns out cancelled. On a
     * failed write the list is left unchanged and the error is shown.
     */
    private void afterCancelShare(String msgId) {
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(2);
                    break;
                }
            }
            if (chatAdapter != null)
                chatAdapter.setChatList(chatList);
            ToastUtil.showMsg(mContext, "取消成功！");
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }

    }

    /**
     * Marks the message 1 and stores the id of the record created from it. On a failed database
     * write nothing changes and no toast is shown here; callers have already shown their own.
     */
    private void afterSaveShare(String msgId, String acceptedRecordId) {
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, acceptedRecordId, msgId, strErr)) {
            // Only the first message with this id is updated; later duplicates keep their old
            // state.
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId().equals(msgId)) {
                    chatList.get(i).setIsSaveShare(1);
                    chatList.get(i).setShareAcceptedId(StringUtil.getString(acceptedRecordId, "null", ""));
                    break;
                }
            }
            if (chatAdapter != null)
                chatAdapter.setChatList(chatList);
        }
    }

    //取消自己的分享
    private void cancelMyShareCloud(String shareId, final String msgId) {
        // Withdraws a share this user sent. An empty share id stops before the dialog shows.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "分享id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // The server call runs inside the Observable. Success emits once; failure turns the
        // buffered error text into the Throwable whose message the error toast shows.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                if (mApp.getSurveyLogic().cancelShareCloud(shareId, strErr)) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) {
                // The dialog may be missing or already dismissed, so it is only dismissed while
                // showing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The server cancel has succeeded at this point; only the local message state is
                // updated now.
                afterCancelShare(msgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
