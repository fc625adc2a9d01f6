package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Two passes. If the task is not known locally, its database is downloaded and parsed, then
     * the method calls itself on the UI thread. The second pass takes the share-accept branch only
     * if the lookup now returns a task.
     */
    private void acceptConfigTask(final String taskId, final String bizId, final String shareId, final String msgId){
        ConfigTaskInfo configTaskInfo = AllConfigTaskInfoHelper.getHelper()
                .getLowerConfigTask(taskId);
        if(configTaskInfo == null){
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog,
                        ProgressDialog.STYLE_SPINNER);
            }
            // The dialog is shown only if it is not already up, which avoids a second show() call.
            if(!mProgressDialog.isShowing()) {
                mProgressDialog.setMessage("数据获取中...");
                mProgressDialog.show();
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    StringBuffer strPrivilege = new StringBuffer();
                    //获取任务数据库路径
                    StringBuffer strDbUrl = new StringBuffer();
                    success = app.getSurveyLogic().getConfigTaskDbUrlById(taskId,strDbUrl, strPrivilege,strErr);
                    String dbUrl =strDbUrl.toString();
                    // An empty URL counts as failure even when the lookup returned true.
                    if (TextUtils.isEmpty(dbUrl)) {
                        success = false;
                    }

                    if(success) {
                        String filePath = SurveyApp.TEMP_PATH;
                        String tempDownFile = null;
                        if (!TextUtils.isEmpty(strDbUrl.toString())) {
                            // The file name is the last path segment. For example "x/y/task.db"
                            // gives "task.db". With no separator it stays null and the check below
                            // fails.
                            int lastIndex = strDbUrl.toString().lastIndexOf(File.separator);
                            if (lastIndex != -1) {
                                tempDownFile = strDbUrl.toString().substring(lastIndex + File.separator.length());
                            }
                        }
                        // The download name must be non-empty and must resolve inside TEMP_PATH.
                        // Otherwise this is a failure and nothing is written.
                        if (TextUtils.isEmpty(tempDownFile) || !isInsideDir(filePath, new File(filePath, tempDownFile))) {
                            success = false;
                        } else {
                            // 创建文件夹
                            FileUtil.mkDirs(filePath);
                            File file = new File(filePath, tempDownFile);
                            // Any earlier copy is removed first, so the parse reads only the fresh
                            // download.
                            if (file.exists()){
                                file.delete();
                            }

                            //通过数据库路径下载文件
                            //通过下载链接下载文件
                            String obsUrl = mApp.getSurveyLogic().getObsUrl(dbUrl, strErr);
                            // With no OBS address the plain database URL is used for the download.
                            if(TextUtils.isEmpty(obsUrl)){
                                obsUrl = dbUrl;
                            }

                            success = mApp.getSurveyLogic().downloadSamllFile(file, strErr, obsUrl);

                            //解析远程数据库
                            if (success) {
                                try {
                                    ParserConfigTaskManager.getInstance()
                                            .parserTask(taskId,false,0,0,file.getAbsolutePath());
                                    SharedPrefrencesUtil.saveData(mContext, "SP_BIZ_SETTING", taskId , 999);
                                } catch (Exception e) {
                                    success = false;
                                    e.printStackTrace();
                                    strErr.append(e.getMessage());
                                }
                            }
                        }
                    }
                    // A final copy is needed so the UI-thread Runnable can capture the result.
                    final boolean finalSuccess = success;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalSuccess){
                                // The progress dialog stays showing into the second pass, because
                                // only the failure path dismisses it.
                                acceptConfigTask(taskId,bizId,shareId,msgId);
                            }else {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // On failure the message gets status 4 in the database and in
                                // chatList, so the list shows the new state without a reload. The
                                // toast is shown only when that database update itself fails.
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)) {
                                    for(int i = 0;i<chatList.size();i++){
                                        if(chatList.get(i).getId().equals(msgId)){
                                            chatList.get(i).setIsSaveShare(4);
                                            break;
                                        }
                                    }
                                    if (chatAdapter != null)
                                        chatAdapter.setChatList(chatList);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
                                }
                            }

                        }
                    });

                }
            });
        }else{
            // A share id is required. Without it nothing is fetched and no dialog is shown.
            if (TextUtils.isEmpty(shareId)) {
                ToastUtil.showMsg(mContext,"任务分享id为空");
            } else {
                final ConfigTaskInfo info = new ConfigTaskInfo();
                final ConfigTaskTuban tuban = new ConfigTaskTuban();
                final List<Media> medias = new ArrayList<>();
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog,
                            ProgressDialog.STYLE_SPINNER);
                }
                mProgressDialog.setMessage("数据获取中...");
                mProgressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // previewShareConfigTask fills info, tuban and medias as out-parameters.
                        // They are read only when it returns true.
                        final boolean previewShare = mApp.getSurveyLogic().previewShareConfigTask(shareId, info, tuban, medias, strErr);
                        //预览选中图斑
                        boolean isSelect = false;
                        if (previewShare) {
                            String xzqdm = null;
                            // The region code comes from the tuban's f_xzqdm field. If that field
                            // is absent, xzqdm stays null and isSelect stays false.
                            for (TaskField taskField : tuban.getTaskFields()) {
                                if ("f_xzqdm".equals(taskField.f_fieldname)) {
                                    xzqdm = String.valueOf(taskField.getValue());
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(xzqdm)) {
                                List<RegionEntity> regions = new ArrayList<RegionEntity>();
                                if (mApp.getSurveyLogic().getRegionesByTaskId(info.f_bizid, regions, strErr) && CollectionUtil.isNotEmpty(regions)) {
                                    // A region with a sub-region list is matched against its
                                    // children only, never by its own code. A region without
                                    // children is matched by its own code. The isSelect check
                                    // after the inner loop breaks out of both loops on the first
                                    // match.
                                    for (RegionEntity entity : regions) {
                                        //如果非直辖市,区县列表不为空,则查找其下级区县
                                        if (!CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                                            for (RegionEntity region : entity.getRegionEntityList()) {
                                                if (xzqdm.equals(region.getCode())) {
                                                    isSelect = true;
                                                    break;
                                                }
                                            }
                                            if (isSelect)
                                                break;
                                        } else {
                                            if (xzqdm.equals(entity.getCode())) {
                                                isSelect = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Either a failed preview or no region match returns here, before any
                        // media is downloaded or anything is saved.
                        if (!previewShare || !isSelect) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    if (!previewShare) {
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                        // The failure kind is read from the error text. The first
                                        // phrase marks the message with status 2 and the second
                                        // with status 3. Any other error only shows the toast.
                                        if(strErr.toString().contains("分享已被取消")){
                                            if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                                for(int i = 0;i<chatList.size();i++){
                                                    if(chatList.get(i).getId().equals(msgId)){
                                                        chatList.get(i).setIsSaveShare(2);
                                                        break;
                                                    }
                                                }
                                                if (chatAdapter != null)
                                                    chatAdapter.setChatList(chatList);
                                            }
                                        }else if(strErr.toString().contains("已被删除")){
                                            if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                                for(int i = 0;i<chatList.size();i++){
                                                    if(chatList.get(i).getId().equals(msgId)){
                                                        chatList.get(i).setIsSaveShare(3);
                                                        break;
                                                    }
                                                }
                                                if (chatAdapter != null)
                                                    chatAdapter.setChatList(chatList);
                                            }
                                        }
                                    } else {

                                        ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
                                    }

                                }
                            });
                            return;
                        }

                        //下载文件到随手拍目录
                        if (CollectionUtil.isNotEmpty(medias)) {
                            for (Media media : medias) {
                                if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                                    // The file name is the text after the last "/". For example
                                    // ".../p/123.jpg" gives "123.jpg". A URL without "/" is used
                                    // whole.
                                    String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                    String filepath = SurveyApp.GALLERY_DIR_PATH + File.separator + bizId;
                                    // The check is against the gallery root, not the bizId
                                    // subfolder. Entries that fail it are skipped and keep no
                                    // local path.
                                    if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, new File(filepath, filename))) {
                                        continue;
                                    }

                                    boolean result = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, filepath, strErr);
                                    if (result) {
                                        // localPath is set only on a successful download. Failed
                                        // media are still inserted below, without a local path.
                                        media.setLocalPath(filepath + File.separator + filename);
                                    }
                                }
                            }
                        }
                        //插入数据库
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // Each task table gets its own database file,
                                // CONFIG_TASK_PATH/<f_tablename>.db.
                                ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db", info.f_tablename, tuban.getTaskFields());
                                boolean allright = true;
                                //保存图斑
                                String f_id = "";
                                for (TaskField f : tuban.getTaskFields()) {
                                    if ("f_id".equals(f.f_fieldname)) {
                                        f_id = String.valueOf(f.getValue());
                                        break;
                                    }
                                }
                                boolean result = dataManager.insertData(tuban, strErr);
                                // If the tuban insert fails, no media are saved and afterSaveShare
                                // is not called.
                                if (!result) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    return;
                                }
                                //保存图斑附件
                                if (CollectionUtil.isNotEmpty(medias)) {
                                    for (Media media : medias) {
                                        result = dataManager.insertMedia(media, strErr);
                                        if (!result) {
                                            allright = false;
                                        }
                                    }
                                }
                                // Both branches call afterSaveShare, so failed media inserts still
                                // mark the share as saved. Only the toast differs.
                                if (allright) {
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveShare(msgId, f_id);
                                } else {
                                    ToastUtil.showMsg(mContext, "任务部分保存成功：" + strErr);
                                    afterSaveShare(msgId, f_id);
                                }

                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * Accepts a shared gallery. The id must be non-empty. A failure to fetch sets the message
     * status from the error text, the same way as for task shares.
     */
    private void acceptGallery(final String shareGalleryId, final String msgId){
        if (TextUtils.isEmpty(shareGalleryId)) {
            ToastUtil.showMsg(mContext,"随手拍id为空");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog,
                        ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final Gallery gallery = new Gallery();
                    if (!mApp.getSurveyLogic().acceptSharedGallery(shareGalleryId, gallery, strErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, strErr.toString());
                                if(strErr.toString().contains("分享已被取消")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                        for(int i = 0;i<chatList.size();i++){
                                            if(chatList.get(i).getId().equals(msgId)){
                                                chatList.get(i).setIsSaveShare(2);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    }
                                }else if(strErr.toString().contains("已被删除")){
                                    if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                        for(int i = 0;i<chatList.size();i++){
                                            if(chatList.get(i).getId().equals(msgId)){
                                                chatList.get(i).setIsSaveShare(3);
                                                break;
                                            }
                                        }
                                        if (chatAdapter != null)
                                            chatAdapter.setChatList(chatList);
                                    }
                                }
                            }
                        });

                    } else {
                        // A gallery with no online media skips the download step and is saved
                        // straight away.
                        if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    // Both save paths set gallery type 907 before saving.
                                    gallery.setGalleryType(907);
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        // A failure to update the last-modify time is only logged.
                                        // The save still counts as successful.
                                        if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr))
                                            Log.e("haha", "run: " + strErr);
                                        ToastUtil.showMsg(mContext, "保存成功");
                                        afterSaveShare(msgId,gallery.getId());
                                    }
                                }
                            });
                        } else {
                            //下载文件到随手拍目录
                            for (Media media : gallery.getOnlineMediaList()) {
                                if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                                    String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);

                                    String suffix;
                                    // The suffix comes from the media type: 2 gives ".mp4", 3
                                    // gives ".mp3", and any other type gives ".jpg". It is
                                    // appended only if missing, so type 2 "abc" becomes "abc.mp4".
                                    switch (media.getType()) {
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
                                    if (!filename.endsWith(suffix)) {
                                        filename += suffix;
                                    }
                                    // Media of each shared gallery go into their own folder under
                                    // media/<shareGalleryId>.
                                    String filepath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + shareGalleryId;
                                    if (!isInsideDir(SurveyApp.GALLERY_DIR_PATH, new File(filepath, filename))) {
                                        continue;
                                    }

                                    boolean result = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, filepath, strErr);
                                    if (result) {
                                        media.setLocalPath(filepath + File.separator + filename);
                                    }
                                }
                            }

                            //插入数据库
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    gallery.setGalleryType(907);
                                    if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                                        ToastUtil.showMsg(mContext, "保存随手拍失败：" + strErr);
                                    } else {
                                        boolean allright = true;
                                        boolean result = false;
                                        //保存照片附件
                                        if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {

                                            for (Media media : gallery.getOnlineMediaList()) {
                                                // Every media is passed to saveMedia, including ones
                                                // whose download failed. One failure makes allright
                                                // false but does not stop the loop.
                                                result = GalleryDao.getInstance(mContext).saveMedia(media, gallery, true, strErr);
                                                if (!result) {
                                                    allright = false;
                                                }
                                            }
                                        }
                                        if (allright) {
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveShare(msgId,gallery.getId());
                                        } else {
                                            ToastUtil.showMsg(mContext, "随手拍部分保存成功：" + strErr);
                                            afterSaveShare(msgId,gallery.getId());
                                        }

                                    }
                                }
                            });
                        }

                    }

                }
            });
        }
    }

    private ChatAdapter chatAdapter;
    private SurveyApp mApp;
    private ProgressDialog mProgressDialog;
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * strErr is one buffer shared by every background call. Nothing in this class clears it, so
     * later toasts and the substring checks on it also see text appended by earlier calls.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Canonical paths resolve "..", "." and symlinks before comparing, so a name like "../x"
     * counts as outside. The trailing separator stops a sibling with the same prefix from
     * matching: base "/s/gal" must not accept "/s/gallery2/a.jpg". Any IOException returns false,
     * so the caller skips that file.
     */
    private static boolean isInsideDir(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private class ShareOperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            int operType = intent.getIntExtra("shareoper",0);
            String ShareAcceptedId = intent.getStringExtra("shareAcceptedId");
            // An intent without a msgId is ignored. Otherwise the id, operation and accepted id
            // are stored for a later update, and the operation defaults to 0 when absent.
            if(!TextUtils.isEmpty(msgId)) {
                mNeedUpdateMsgId = msgId;
                mShareOperType = operType;
                mShareAcceptedId = ShareAcceptedId;
            }
        }
    }

    private class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String chatid = intent.getStringExtra("chat_id");
            // Chat type 1 is matched against m_personal's accid, and every other type against
            // m_workGroup's. Only a matching chat id opens ContactsActivity and finishes this
            // screen.
            if (m_ChatType==1) {
                if (m_personal.getAccid().equals(chatid)){
                    mContext.startActivity(new Intent(mContext,
                            ContactsActivity.class));
                    finish();
                }
            }else{
                if (m_workGroup.getAccid().equals(chatid)){
                    mContext.startActivity(new Intent(mContext,
                            ContactsActivity.class));
                    finish();
                }
            }
        }
    }
}
