/*
 * Uploads a task's records and their media files and reports the outcome to a caller's Handler.
 * initUploadDb must run first: it copies the task database into an upload folder and derives the
 * table name that every later step uses. initUploadDbDatas then prunes the copy down to the chosen
 * records. uploadGallery or uploadGalleryJF next collects each record's media not yet marked
 * applied and sends the files one at a time, either through OSSAndOBS listener callbacks or
 * through blocking FileApi and LinkApi calls. Each sent file is marked applied in both the copy
 * and the source database, and the copy is handed to the survey logic's server upload. The single
 * shared instance keeps the file cursor, progress counters, scratch media and cloud client in
 * fields, so only one upload can run at a time.
 */
package com.garralin.cloudquery_cqhxjs.configtask.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.GwJSONObject;
import com.garralin.cloudquery_cqhxjs.app.OSSAndOBS;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.cloudapi.RequestBuilder;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.cloudapi.FileApi;
import com.garralin.cloudquery_cqhxjs.cloudapi.LinkApi;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Singleton upload helper. Every public upload entry resets the cursor and progress fields before
 * starting, and every chain reports back only through Message objects sent to the Handler it was
 * given.
 */
public class ConfigTaskUploadManager implements UploadAction {
    /**
     * Column that identifies a record. initUploadDbDatas matches it exactly, while uploadGallery
     * and uploadGalleryJF accept any field whose name ends with it, such as "x_f_id".
     */
    private static final String F_ID = "f_id";
    /**
     * File name of the database copy that initUploadDb writes inside the upload directory.
     */
    private static final String UPLOAD_CONFIGTASK_DB = "uploadConfigTask.db";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ConfigTaskUploadManager taskUploadManager;

    /**
     * Path of the database copy. It stays null until initUploadDb runs, and every data manager
     * built here opens this path.
     */
    private String uploadDbFilePath = null;
    /**
     * Table name taken from the source database file name by initUploadDb. It is used for both the
     * copy and the source database.
     */
    private String tableName = null;

    /**
     * Values for Message.what sent to the caller's Handler. Success carries uploadType or the
     * media list in obj, Fail carries error text in obj, and Speed carries the current and total
     * progress in arg1 and arg2.
     */
    public static final int Upload_Success = 0x00006f;
    public static final int Upload_Fail = 0x000070;
    public static final int Upload_Speed = 0x000071;

    /**
     * Index into the media list of the file being sent. The recursive upload methods and their
     * callbacks share it, and each public entry resets it to 0.
     */
    private int ossFileNumber = 0;
    /**
     * Progress total. It starts at 10 * 1024 = 10240 so the bar stays short of full while files
     * are sent. For files of 100 and 50, the total is 10240 + 102400 + 51200 = 163840, while the
     * current value reaches only 153600 until the server step reports 163840 of 163840.
     */
    private int ossTotalSize = 10 * 1024;// oss文件总大小
    /**
     * Running progress value, raised by mediaSize * 1024 after each file is sent.
     */
    private int ossCurrentSize = 0;
    /**
     * Scratch copy of the current list item. putFile reads its paths, and the success callback
     * reads its size.
     */
    private Media m_media = new Media();

    /**
     * Cloud client built by createOSSAndObs. Its single listener is replaced before each file, so
     * a callback always belongs to the file just started.
     */
    private OSSAndOBS ossAndOBS;
    private Context mContext;
    /**
     * Path of the source database given to initUploadDb. Applied flags and media deletions are
     * written here as well as into the copy.
     */
    private String taskDb;


    /**
     * Private so that instances come only from getInstance. The context is used for the data
     * managers and the cloud client.
     */
    private ConfigTaskUploadManager(Context context) {
        this.mContext = context;
    }

    /**
     * Variant with no Handler: it sends media_list from ossFileNumber onward and then runs the
     * server step. The outcome shows only in buffer, which gets a success text appended when the
     * server step succeeds. It expects ossAndOBS to be set and ossFileNumber to be within the
     * list.
     */
    private void UploadFileOss(final SurveyApp app, final int uploadType, final boolean uploadPic, final List<Media> media_list, final StringBuffer buffer) {
        m_media.setId(media_list.get(ossFileNumber).getId());
        m_media.setType(media_list.get(ossFileNumber).getType());
        m_media.setServerpath(media_list.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(media_list.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(media_list.get(ossFileNumber).getMediaSize());

        // On success the cursor advances and the method calls itself for the next file. The server
        // step runs only when the cursor equals the list size, that is, once after the last file.
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {
                ossFileNumber++;
                if (ossFileNumber < media_list.size()) {
                    UploadFileOss(app, uploadType, uploadPic, media_list, buffer);
                } else if (ossFileNumber == media_list.size()) {
                    if (UploadFileService(app, uploadType, uploadPic, buffer)) {
                        buffer.append("上传成功！");
                    }
                }
            }

            @Override
            public void onFailure(String failCause) {
                // A failure appends the cause and makes no further call, so the chain stops at the
                // failed file.
                buffer.append("云端—" + failCause);
            }
        });
        // A file missing on disk is not sent. It counts as done and the chain moves on in the same
        // way as after a successful send.
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());

        } else {
            ossFileNumber++;
            if (ossFileNumber < media_list.size()) {
                UploadFileOss(app, uploadType, uploadPic, media_list, buffer);
            } else if (ossFileNumber == media_list.size()) {
                if (UploadFileService(app, uploadType, uploadPic, buffer)) {
                    buffer.append("上传成功！");
                }
            }
        }
    }

    //上传多媒体到oss
    private void UploadFileOss(final SurveyApp app, final String taskId, final int uploadType, final boolean uploadPic, final List<Media> media_list, final Handler handler, final StringBuffer buffer) {
        // Handler variant used by uploadGallery. It copies item ossFileNumber into m_media, sets a
        // fresh listener, and starts the put; the callbacks then drive the rest of the chain.
        m_media.setId(media_list.get(ossFileNumber).getId());
        m_media.setType(media_list.get(ossFileNumber).getType());
        m_media.setServerpath(media_list.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(media_list.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(media_list.get(ossFileNumber).getMediaSize());
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {
                // After a send, the full server path reported by the client is stored on the list
                // item and written as applied into both databases, so a later uploadGallery skips
                // this file because it collects only unapplied media.
                if (ossAndOBS != null) {
                    media_list.get(ossFileNumber).setFullServerPath(ossAndOBS.getApplyOss());
                    updateGalleryMediaToUptmpDb(media_list.get(ossFileNumber), buffer);
                }

                ossFileNumber++;
                // The cast binds to the size before the multiply, so any fractional part is
                // dropped first. A size of 2.7 adds 2 * 1024 = 2048, whereas uploadMediaFileToJF
                // adds 2764 for the same size.
                ossCurrentSize = ossCurrentSize + (int) m_media.getMediaSize() * 1024;
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                handler.sendMessage(msg);
                if (ossFileNumber < media_list.size()) {
                    UploadFileOss(app, taskId, uploadType, uploadPic, media_list, handler, buffer);
                } else if (ossFileNumber == media_list.size()) {
                    // After the last file the server step decides the final message: Success
                    // carries uploadType, and Fail carries the buffer text that the server step
                    // left.
                    if (UploadFileService(app, taskId, uploadType, uploadPic, handler, buffer)) {
                        Message message = new Message();
                        message.what = Upload_Success;
                        message.obj = uploadType;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = Upload_Fail;
                        message.obj = buffer.toString();
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(String failCause) {
                // A failure reports the cause with code 12 and does not move on. ossFileNumber
                // stays on the failed item until an entry method resets it.
                buffer.append("云端—" + failCause);
                Message message = new Message();
                message.what = 12;
                message.obj = buffer.toString();
                handler.sendMessage(message);
                return;
            }
        });
        // A missing file is skipped without a send or a database update, so it stays unapplied in
        // the databases.
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());

        } else {
            ossFileNumber++;
            if (ossFileNumber < media_list.size()) {
                UploadFileOss(app, taskId, uploadType, uploadPic, media_list, handler, buffer);
            } else if (ossFileNumber == media_list.size()) {
                if (UploadFileService(app, taskId, uploadType, uploadPic, handler, buffer)) {
                    Message message = new Message();
                    message.what = Upload_Success;
                    message.obj = uploadType;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = Upload_Fail;
                    message.obj = buffer.toString();
                    handler.sendMessage(message);
                }
            }
        }
    }


    /**
     * Server step without progress. It closes the cloud session and clears buffer, so only the
     * server call's error text remains. Type 1 sends the copy through uploadGallery and type 2
     * through uploadOrgGallery; any other type sends nothing and returns true.
     */
    private boolean UploadFileService(SurveyApp app, int uploadType, boolean uploadPic, StringBuffer buffer) {
        if (ossAndOBS != null) {
            ossAndOBS.uploadFinish();
        }
        buffer.setLength(0);
        if (uploadType == 1) {
            if (!app.getSurveyLogic().uploadGallery(
                    null,
                    uploadPic, new File(uploadDbFilePath), null, buffer)) {
                return false;
            }
        } else if (uploadType == 2) {
            if (!app.getSurveyLogic().uploadOrgGallery(
                    null,
                    uploadPic, new File(uploadDbFilePath), null, entities, buffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Server step used by every Handler chain. It first reports progress as total of total, then
     * sends the database copy. For type 2 an empty taskId selects uploadOrgGallery and a non-empty
     * one selects uploadConfigTaskGallery, and both receive the same list objects that the getters
     * return.
     */
    private boolean UploadFileService(SurveyApp app, String taskId, int uploadType, boolean uploadPic, Handler handler, StringBuffer buffer) {
        if (ossAndOBS != null) {
            ossAndOBS.uploadFinish();
        }
        Message msg = new Message();
        msg.what = Upload_Speed;
        msg.arg1 = ossTotalSize;
        msg.arg2 = ossTotalSize;
        handler.sendMessage(msg);
        // Cleared after the progress message, so a false result carries only the server call's
        // text.
        buffer.setLength(0);
        if (uploadType == 1) {
            if (!app.getSurveyLogic().uploadGallery(
                    null,
                    uploadPic, new File(uploadDbFilePath), null, buffer)) {
                return false;
            }
        } else if (uploadType == 2) {
            if (TextUtils.isEmpty(taskId)) {
                if (!app.getSurveyLogic().uploadOrgGallery(null, uploadPic, new File(uploadDbFilePath), null, entities, buffer)) {
                    return false;
                }
            } else {
                if (!app.getSurveyLogic().uploadConfigTaskGallery(null, taskId, new File(uploadDbFilePath), null, entities, xfjbBackEntitiys, buffer)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Double-checked lazy creation. Only the context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static ConfigTaskUploadManager getInstance(Context context) {
        if (taskUploadManager == null) {
            synchronized (ConfigTaskUploadManager.class) {
                if (taskUploadManager == null) {
                    taskUploadManager = new ConfigTaskUploadManager(context);
                }
            }
        }
        return taskUploadManager;
    }

    /**
     * 多媒体oss上传成功后的信息录入到dataBase
     */
    private boolean updateGalleryMediaToUptmpDb(Media media, StringBuffer buffer) {
        // Marks the media applied and writes it, keyed by its f_id, first into the upload copy and
        // then into the source database. If the first update fails it returns false without
        // touching the source database.
        buffer.setLength(0);
        //同时更新上传库和任务库

        media.setApplied(true);
        ConfigTaskDataManager manager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName);
        boolean flag = manager.updateMedia(media, " f_id =? ", new String[]{media.getId()});
        if (!flag) {
            return flag;
        }
        // A second manager is needed because the source database lives in a separate file from the
        // copy, even though both use the same table name.
        manager = new ConfigTaskDataManager(mContext, taskDb, tableName);
        flag = manager.updateMedia(media, " f_id =? ", new String[]{media.getId()});
        return flag;
    }

    /**
     * Cloud-disk chain, run with blocking calls. For each file it requests an upload slot with the
     * ids from bean's third and fourth fields and the rounded size, sends the file to the returned
     * uploadUrl, checks for code "OK", and then makes a link. It recurses once per file, so the
     * call depth grows with the list length.
     */
    private void uploadMediaFileToJF(final SurveyApp app, final String taskId, final int uploadType, final boolean uploadPic, List<Media> media_list, StringBean bean, Handler handler, StringBuffer buffer) {
        // Cleared for each file, so an error text describes only the current file.
        buffer.setLength(0);
        m_media.setId(media_list.get(ossFileNumber).getId());
        m_media.setType(media_list.get(ossFileNumber).getType());
        m_media.setLocalPath(media_list.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(media_list.get(ossFileNumber).getMediaSize());
        boolean isSuccess = true;
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            try {
                String name = FileUtil.getFileName(m_media.getLocalPath());
                // The reply must hold uploadUrl and fileId. fileId is kept for the link request
                // and for the stored file id.
                String slotReply = FileApi.updateFile(StringUtil.getLong(bean.getThird(), 0), StringUtil.getLong(bean.getFourth(), 0), name, Math.round(m_media.getMediaSize()));
                if (!TextUtils.isEmpty(slotReply)) {
                    GwJSONObject resultObj = new GwJSONObject(new JSONObject(slotReply));
                    if (resultObj != null) {
                        String uploadUrl = resultObj.getString("uploadUrl");
                        long fileId = resultObj.getLong("fileId");

                        if (!TextUtils.isEmpty(uploadUrl)) {
                            String isOK = FileApi.uploadFile(uploadUrl, file);

                            if (!TextUtils.isEmpty(isOK)) {
                                resultObj = new GwJSONObject(new JSONObject(isOK));
                                if (resultObj != null) {
                                    String code = resultObj.getString("code");
                                    if (code.equalsIgnoreCase("OK")) {
                                        String name2 = null;
                                        try {
                                            // If creating a link throws, the existing link info
                                            // for the same file is fetched instead.
                                            name2 = LinkApi.createLink(StringUtil.getLong(bean.getThird(), 0), fileId, "direct", "static", "", "viewer");
                                        } catch (Exception e) {
                                            name2 = LinkApi.getLinkInfo(StringUtil.getLong(bean.getThird(), 0), fileId, "");
                                        }
                                        if (!TextUtils.isEmpty(name2)) {
                                            resultObj = new GwJSONObject(new JSONObject(name2));
                                            String dowloadUrl = resultObj.getString("url", "null", "");
                                            Log.i("haha", "uploadMediaFileToJF: " + media_list.get(ossFileNumber).getId() + ",  " + dowloadUrl);

                                            // Results are stored on the list item rather than on
                                            // m_media, so the database loop after the last file
                                            // writes them. With bean third "7" and fileId 42, the
                                            // stored file id is "7-42".
                                            media_list.get(ossFileNumber).setDownloadUrl(dowloadUrl);
                                            media_list.get(ossFileNumber).setFileId(bean.getThird() + "-" + String.valueOf(fileId));
                                        } else {
                                            isSuccess = false;
                                        }

                                    } else {
                                        isSuccess = false;
                                    }
                                } else {
                                    isSuccess = false;
                                }

                            } else {
                                isSuccess = false;
                            }
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                buffer.append("uploadMediaFileToJF error: " + e.getMessage());
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = e.getMessage();
                handler.sendMessage(message);
                isSuccess = false;
                return;
            }

            if (isSuccess) {

                ossFileNumber++;
                // Here the size is scaled before truncation: a current value of 0 plus a size of
                // 2.7 gives (int) 2764.8 = 2764.
                ossCurrentSize = (int) (ossCurrentSize + m_media.getMediaSize() * 1024);
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                handler.sendMessage(msg);
                if (ossFileNumber < media_list.size()) {
                    uploadMediaFileToJF(app, taskId, uploadType, uploadPic, media_list, bean, handler, buffer);
                } else if (ossFileNumber == media_list.size()) {
                    // Every item in the list is marked applied and written to both databases,
                    // including any skipped as missing on disk, and only then does the server step
                    // run.
                    for (Media m : media_list) {
                        updateGalleryMediaToUptmpDb(m, buffer);
                    }
                    if (UploadFileService(app, taskId, uploadType, uploadPic, handler, buffer)) {
                        Message message = new Message();
                        message.what = Upload_Success;
                        message.obj = uploadType;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = Upload_Fail;
                        message.obj = buffer.toString();
                        handler.sendMessage(message);
                    }
                }
            } else {
                // Any step that returned an empty or unexpected reply ends the chain with a fixed
                // failure text instead of the buffer.
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = "多媒体上传失败";
                handler.sendMessage(message);
                return;
            }
        } else {
            // A missing file goes straight on to the next file, or to the database loop and the
            // server step.
            ossFileNumber++;
            if (ossFileNumber < media_list.size()) {
                uploadMediaFileToJF(app, taskId, uploadType, uploadPic, media_list, bean, handler, buffer);
            } else if (ossFileNumber == media_list.size()) {
                for (Media m : media_list) {
                    updateGalleryMediaToUptmpDb(m, buffer);
                }
                if (UploadFileService(app, taskId, uploadType, uploadPic, handler, buffer)) {
                    Message message = new Message();
                    message.what = Upload_Success;
                    message.obj = uploadType;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = Upload_Fail;
                    message.obj = buffer.toString();
                    handler.sendMessage(message);
                }

            }
        }

    }

    /**
     * Sends one media file with a listener that ignores both outcomes, so the caller learns only
     * whether the file existed. It expects ossAndOBS to have been created.
     */
    private void uploadMediaFileToOss(Media media) throws Exception {
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String failCause) {

            }
        });
        File file = new File(media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        } else {
            throw new Exception("多媒体文件不存在");
        }
    }

    private void uploadMediaFileToOss(final List<Media> media_list, final ConfigTaskTuban tuban, final Handler handler, final StringBuffer buffer) {
        // Tuban variant. It writes nothing to the databases and skips missing files without error.
        // After the last file it sends Success with the list in obj and a new Bundle holding tuban
        // under "tuban".
        m_media.setId(media_list.get(ossFileNumber).getId());
        m_media.setType(media_list.get(ossFileNumber).getType());
        m_media.setServerpath(media_list.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(media_list.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(media_list.get(ossFileNumber).getMediaSize());
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {
                ossFileNumber++;
                ossCurrentSize = ossCurrentSize + (int) m_media.getMediaSize() * 1024;
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                handler.sendMessage(msg);
                if (ossFileNumber < media_list.size()) {
                    uploadMediaFileToOss(media_list, tuban, handler, buffer);
                } else if (ossFileNumber == media_list.size()) {
                    Message message = new Message();
                    message.what = Upload_Success;
                    message.obj = media_list;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tuban", tuban);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String failCause) {
                // buffer is not cleared between files here, so one failure's text follows any
                // earlier text already in it.
                buffer.append("云端—" + failCause);
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                handler.sendMessage(message);
            }
        });
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());

        } else {
            ossFileNumber++;
            if (ossFileNumber < media_list.size()) {
                uploadMediaFileToOss(media_list, tuban, handler, buffer);
            } else if (ossFileNumber == media_list.size()) {
                Message message = new Message();
                message.what = Upload_Success;
                message.obj = media_list;
                Bundle bundle = new Bundle();
                bundle.putSerializable("tuban", tuban);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    private void uploadMediaFileToOss(final List<Media> media_list, final ConfigTaskTuban tuban, final Handler handler,
                                      final Bundle bundle, final StringBuffer buffer) {
        // Same chain as the tuban variant, but the caller's bundle is attached to the final
        // Success unchanged, and tuban is only passed along.
        m_media.setId(media_list.get(ossFileNumber).getId());
        m_media.setType(media_list.get(ossFileNumber).getType());
        m_media.setServerpath(media_list.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(media_list.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(media_list.get(ossFileNumber).getMediaSize());
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {
                ossFileNumber++;
                ossCurrentSize = ossCurrentSize + (int) m_media.getMediaSize() * 1024;
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                handler.sendMessage(msg);
                if (ossFileNumber < media_list.size()) {
                    uploadMediaFileToOss(media_list, tuban, handler, bundle, buffer);
                } else if (ossFileNumber == media_list.size()) {
                    Message message = new Message();
                    message.what = Upload_Success;
                    message.obj = media_list;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String failCause) {
                buffer.append("云端—" + failCause);
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                handler.sendMessage(message);
            }
        });
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());

        } else {
            ossFileNumber++;
            if (ossFileNumber < media_list.size()) {
                uploadMediaFileToOss(media_list, tuban, handler, bundle, buffer);
            } else if (ossFileNumber == media_list.size()) {
                Message message = new Message();
                message.what = Upload_Success;
                message.obj = media_list;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Fetches cloud credentials through the survey logic and builds a new client on success. On
     * failure the previous client, if any, stays in ossAndOBS, and buffer holds the reason.
     */
    public boolean createOSSAndObs(SurveyApp app, StringBuffer buffer) {
        boolean isOk = false;
        buffer.setLength(0);

        PubDef.ApplyOss oss = new PubDef.ApplyOss();
        if (app.getSurveyLogic().getapplyOSS(oss, buffer)) {
            ossAndOBS = new OSSAndOBS(mContext, oss);
            isOk = true;
        }
        return isOk;
    }

    /**
     * Created once with the singleton and passed into the server upload calls. Nothing here clears
     * these lists, and the getters return the same instances.
     */
    private List<OrgNetBackEntity> entities = new ArrayList<>();
    private List<XfjbBackEntitiy> xfjbBackEntitiys = new ArrayList<>();

    public List<OrgNetBackEntity> getEntities() {
        return entities;
    }

    public List<XfjbBackEntitiy> getXfjbBackEntitiys() {
        return xfjbBackEntitiys;
    }

    /**
     * Records the source database path and takes the table name from its file name with a trailing
     * ".db" removed, so "/sd/tasks/farm.db" gives "farm" while "farm.db.bak" stays as it is. It
     * then copies the source into uploadDir as the upload copy.
     */
    @Override
    public boolean initUploadDb(String srcFile, String uploadDir, StringBuffer buffer) {
        taskDb = srcFile;
        tableName = new File(srcFile).getName();
        if (tableName.endsWith(".db")) {
            tableName = tableName.substring(0, tableName.length() - ".db".length());
        }
        uploadDbFilePath = uploadDir + File.separator + UPLOAD_CONFIGTASK_DB;
        boolean succeed = FileUtil.copyFile(srcFile, uploadDbFilePath);
        if (!succeed) {
            buffer.append("拷贝文件错误!");
        }
        return succeed;
    }

    @Override
    public boolean initUploadDbDatas(List<ConfigTaskTuban> tubans, StringBuffer errInfo) {
        // Rejects a null or empty list before any database is opened.
        errInfo.setLength(0);
        if (CollectionUtil.isEmpty(tubans)) {
            errInfo.append("上传的集合为NULL!");
            return false;
        }
        // The schema comes from the first tuban's fields, so every tuban is expected to share the
        // same fields.
        ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName
                , tubans.get(0).getTaskFields());
        try {
            StringBuffer deleteBuilder = new StringBuffer();
            StringBuffer deleteBuilder1 = new StringBuffer();
            String[] nofids = new String[tubans.size()];
            // For each tuban, the field named exactly f_id adds one clause to each builder and
            // fills its slot in nofids. The 3D and fly 2D media info for that id are also deleted
            // from the copy.
            for (int i = 0; i < tubans.size(); i++) {
                ConfigTaskTuban tuban = tubans.get(i);
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(F_ID)) {
                        deleteBuilder.append(" f_id != ? and ");
                        deleteBuilder1.append(" f_galleryid != ? and ");
                        nofids[i] = String.valueOf(field.getValue());

                        dataManager.delete3DMediaInfos(String.valueOf(field.getValue()), errInfo);
                        dataManager.deleteFly2DMediaInfos(String.valueOf(field.getValue()), errInfo);

                        break;
                    }
                }


            }

            // With ids "a" and "b", the builders hold " f_id != ? and  f_id != ? and "; dropping
            // the last "and " leaves a clause that keeps only rows a and b. The media clause uses
            // f_galleryid with the same arguments.
            String whereClause = deleteBuilder.toString();
            String whereClause1 = deleteBuilder1.toString();
            if (whereClause.endsWith("and ")) {
                whereClause = whereClause.substring(0, whereClause.length() - "and ".length());
                whereClause1 = whereClause1.substring(0, whereClause1.length() - "and ".length());
            }
            dataManager.deleteData(whereClause, nofids);
            dataManager.deleteMedia(whereClause1, nofids);

            ConfigTaskDataManager taskDataManager = new ConfigTaskDataManager
                    (mContext, taskDb, tableName);

            // A null result returns false, leaving whatever message selectMedias put into errInfo.
            List<Media> selectMedias = dataManager.selectMedias(" select * from media", errInfo);
            if (selectMedias != null) {
                //多媒体文件不存在的删除
                for (Media media : selectMedias) {
                    File file = new File(media.getLocalPath());
                    if (!file.exists()) {
                        dataManager.deleteMedia(" f_id = ? ", new String[]{media.getId()});
                        taskDataManager.deleteMedia(" f_id = ? ", new String[]{media.getId()});
                    }
                }
            } else {
                return false;
            }

            // Compacts the copy after the deletions. Its own error text goes into a throwaway
            // buffer and is not checked.
            dataManager.vacuum(new StringBuffer());
        } catch (Exception e) {
            errInfo.append(e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * In the upload copy, sets each of the seven listed columns to NULL wherever it equals 0. For
     * example, a stored 0 becomes NULL while 0.5 is kept. The copy is then compacted.
     */
    public boolean removeGdzldjInitValue(List<ConfigTaskTuban> tubans, StringBuffer errInfo) {
        errInfo.setLength(0);
        if (CollectionUtil.isEmpty(tubans)) {
            errInfo.append("上传的集合为NULL!");
            return false;
        }
        ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName
                , tubans.get(0).getTaskFields());
        try {

            List<String> fields = new ArrayList<>();
            fields.add("f_tryjzhl");
            fields.add("f_trzjswrzk");
            fields.add("f_outfdzs");
            fields.add("f_chao1zs");
            fields.add("f_shannonzs");
            fields.add("f_simpsonzs");
            fields.add("f_swdyxjcjg");

            for (String field : fields) {
                // One UPDATE statement is built per column by placing the table and column names
                // into the SQL text.
                String sql = String.format(Locale.getDefault(), "update %s set %s = null where %s = 0",
                        tableName, field, field);
                dataManager.execSQL(sql);
            }
            dataManager.vacuum(new StringBuffer());
        } catch (Exception e) {
            errInfo.append(e.getMessage());
            return false;
        }
        return true;
    }

    public void uploadGallery(final SurveyApp app, final String taskId, final int uploadType, final boolean uploadPic, final List<ConfigTaskTuban> tubans,
                              final Handler handler, StringBuffer buffer) {
        // Resets the shared cursor and progress before a new OSS upload, since a previous chain
        // may have stopped part way.
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;

        List<Media> media_list = new ArrayList<Media>();
        ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName, tubans.get(0).getTaskFields());
        for (int i = 0; i < tubans.size(); i++) {
            String fid = null;
            List<TaskField> taskFields = tubans.get(i).getTaskFields();
            for (TaskField field : taskFields) {
                // The first field whose name ends with f_id gives the record id used to look up
                // its media by f_galleryid.
                if (field.f_fieldname.endsWith(F_ID)) {
                    fid = (String) field.getValue();
                    break;
                }
            }
            List<Media> medias = dataManager.selectMedias("f_galleryid = ?", new String[]{fid}, null, null, buffer);
            // A failed lookup for any record sends Fail and returns before any file is sent.
            if (medias == null) {
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                handler.sendMessage(message);
                return;
            }
            for (Media media : medias) {
                // A size of 0 is replaced by 512 before the total is computed. For media sizes 0,
                // 100 and 200 with the 100 one already applied, the list holds 512 and 200, and
                // the total is 10240 + 524288 + 204800 = 739328.
                if (media.getMediaSize() == 0) {
                    media.setMediaSize(512);
                }
                if (!media.isApplied()) {
                    media_list.add(media);
                }
            }
        }
        // The client is created only after collection. createOSSAndObs clears buffer, so Fail
        // carries only its own reason.
        if (!createOSSAndObs(app, buffer)) {
            Message message = new Message();
            message.what = Upload_Fail;
            message.obj = buffer.toString();
            handler.sendMessage(message);
        } else {
            for (int i = 0; i < media_list.size(); i++) {
                ossTotalSize = ossTotalSize + (int) media_list.get(i).getMediaSize() * 1024;
            }
            // With nothing left to send, the chain is skipped and the server step runs at once.
            if (media_list.size() > 0) {
                UploadFileOss(app, taskId, uploadType, uploadPic, media_list, handler, buffer);
            } else {
                if (UploadFileService(app, taskId, uploadType, uploadPic, handler, buffer)) {
                    Message message = new Message();
                    message.what = Upload_Success;
                    message.obj = uploadType;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = Upload_Fail;
                    message.obj = buffer.toString();
                    handler.sendMessage(message);
                }
            }

        }

    }

    //上传多媒体到云盘
    public void uploadGalleryJF(final SurveyApp app, final String taskId, final int uploadType, final boolean uploadPic, final List<ConfigTaskTuban> tubans,
                                final Handler handler, StringBuffer buffer) {
        // Logs whether this call runs on the main looper. The cloud-disk chain below makes its
        // calls on the same thread.
        Log.i("test", "uploadGalleryJF: is in main  " + (Looper.getMainLooper() == Looper.myLooper()));
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;

        // Collects media the same way as uploadGallery, but a zero size is kept, so such a file
        // adds nothing to the total.
        ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName, tubans.get(0).getTaskFields());
        List<Media> media_list = new ArrayList<>();
        for (int i = 0; i < tubans.size(); i++) {
            String fid = null;
            List<TaskField> taskFields = tubans.get(i).getTaskFields();
            for (TaskField field : taskFields) {
                if (field.f_fieldname.endsWith(F_ID)) {
                    fid = (String) field.getValue();
                    break;
                }
            }
            List<Media> medias = dataManager.selectMedias("f_galleryid = ?", new String[]{fid}, null, null, buffer);
            if (medias == null) {
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                handler.sendMessage(message);
                return;
            }
            for (Media media : medias) {
                if (!media.isApplied()) {
                    media_list.add(media);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(media_list)) {
            StringBean bean = new StringBean();
            boolean result = false;
            // Type 1 fills the disk info through getPersonJFunBoxInfo and type 2 through
            // getOrganJFunBoxInfo. Any other type leaves result false, so non-empty media sends
            // Fail.
            if (uploadType == 1) {
                result = app.getSurveyLogic().getPersonJFunBoxInfo(bean, buffer);
            } else if (uploadType == 2) {
                result = app.getSurveyLogic().getOrganJFunBoxInfo(bean, buffer);
            }
            if (!result) {
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                handler.sendMessage(message);

            } else {
                // All four bean fields are required: the first two are used to log in, and the
                // third and fourth are used for every slot and link request.
                if (TextUtils.isEmpty(bean.getFirst()) || TextUtils.isEmpty(bean.getSecond()) ||
                        TextUtils.isEmpty(bean.getThird()) || TextUtils.isEmpty(bean.getFourth())) {
                    Message message = new Message();
                    message.what = Upload_Fail;
                    message.obj = "云盘信息为空";
                    handler.sendMessage(message);
                } else {
                    try {
                        // A login failure sends Fail with the exception message, and no file is
                        // sent.
                        RequestBuilder.loginIfNeeded(bean.getFirst(), bean.getSecond());
                    } catch (Exception e) {
                        Message message = new Message();
                        message.what = Upload_Fail;
                        message.obj = e.getMessage();
                        handler.sendMessage(message);
                        return;
                    }
                    for (int i = 0; i < media_list.size(); i++) {
                        ossTotalSize = ossTotalSize + (int) media_list.get(i).getMediaSize() * 1024;
                    }
                    uploadMediaFileToJF(app, taskId, uploadType, uploadPic, media_list, bean, handler, buffer);

                }
            }

        } else {
            // With no unapplied media, the cloud disk is not contacted and only the server step
            // runs.
            if (UploadFileService(app, taskId, uploadType, uploadPic, handler, buffer)) {
                Message message = new Message();
                message.what = Upload_Success;
                message.obj = uploadType;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                handler.sendMessage(message);
            }
        }
    }

    //上传单个多媒体文件到云盘，成功后写入下载链接和文件id
    public void uploadMediaFileToJF(Media media, StringBean bean, OperRecord operRecord) throws Exception {
        // Single-file, synchronous form of the cloud-disk steps. It throws at each failed step and
        // also requires a non-empty download URL before storing the URL and the "third-fileId" id
        // on media. Exceptions thrown inside the try are caught again and rethrown with a prefix,
        // while a missing file throws outside the try and keeps its own message.
        File file = new File(media.getLocalPath());
        if (file.exists()) {
            try {
                String name = FileUtil.getFileName(media.getLocalPath());
                String slotReply = FileApi.updateFile(StringUtil.getLong(bean.getThird(), 0), StringUtil.getLong(bean.getFourth(), 0), name, Math.round(media.getMediaSize()));
                if (!TextUtils.isEmpty(slotReply)) {
                    GwJSONObject resultObj = new GwJSONObject(new JSONObject(slotReply));
                    String uploadUrl = resultObj.getString("uploadUrl");
                    long fileId = resultObj.getLong("fileId");

                    if (!TextUtils.isEmpty(uploadUrl)) {
                        String isOK = FileApi.uploadFile(uploadUrl, file);

                        if (!TextUtils.isEmpty(isOK)) {
                            resultObj = new GwJSONObject(new JSONObject(isOK));
                            String code = resultObj.getString("code");
                            if (code.equalsIgnoreCase("OK")) {
                                String name2 = null;
                                try {
                                    name2 = LinkApi.createLink(StringUtil.getLong(bean.getThird(), 0), fileId, "direct", "static", "", "viewer");
                                } catch (Exception e) {
                                    name2 = LinkApi.getLinkInfo(StringUtil.getLong(bean.getThird(), 0), fileId, "");
                                }
                                if (!TextUtils.isEmpty(name2)) {
                                    resultObj = new GwJSONObject(new JSONObject(name2));
                                    String dowloadUrl = resultObj.getString("url", "null", "");
                                    Log.i("haha", "uploadMediaFileToJF: " + media.getId() + ",  " + dowloadUrl);
                                    if (!TextUtils.isEmpty(dowloadUrl)) {
                                        media.setDownloadUrl(dowloadUrl);
                                        media.setFileId(bean.getThird() + "-" + String.valueOf(fileId));
                                    } else {
                                        throw new Exception("获取多媒体链接为空");
                                    }
                                } else {
                                    throw new Exception("获取多媒体链接失败");
                                }

                            } else {
                                throw new Exception("多媒体上传失败！");
                            }

                        } else {
                            throw new Exception("多媒体上传失败");
                        }
                    } else {
                        throw new Exception("uploadUrl为空");
                    }
                } else {
                    throw new Exception("多媒体预上传失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("多媒体上传失败：" + e.getMessage());
            }
        } else {
            throw new Exception("多媒体文件不存在");
        }

    }

    /**
     * 上传多媒体到oss
     */
    public void uploadMediaFilesToOss(SurveyApp app, final List<Media> media_list, final ConfigTaskTuban tuban,
                                      final Handler handler, final Bundle bundle, final StringBuffer buffer) {
        // Entry for sending a given media list, with the caller's bundle returned on Success. It
        // resets the cursor and progress, creates a client, and totals the sizes; an empty list
        // succeeds at once. No database is touched.
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        //上传多媒体
        if (!createOSSAndObs(app, buffer)) {
            Message message = new Message();
            message.what = Upload_Fail;
            message.obj = buffer.toString();
            handler.sendMessage(message);
        } else {
            for (int i = 0; i < media_list.size(); i++) {
                ossTotalSize = ossTotalSize + (int) media_list.get(i).getMediaSize() * 1024;
            }
            if (media_list.size() > 0) {
                uploadMediaFileToOss(media_list, tuban, handler, bundle, buffer);
            } else {
                Message message = new Message();
                message.what = Upload_Success;
                message.obj = media_list;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 上传多媒体到oss
     */
    public void uploadMediaFilesToOss(SurveyApp app, final List<Media> media_list, final ConfigTaskTuban tuban,
                                      final Handler handler, final StringBuffer buffer) {
        // Same as the bundle entry, except that the Success message carries a new Bundle holding
        // tuban under "tuban", in both the empty-list case and after the last file.
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        //上传多媒体
        if (!createOSSAndObs(app, buffer)) {
            Message message = new Message();
            message.what = Upload_Fail;
            message.obj = buffer.toString();
            handler.sendMessage(message);
        } else {
            for (int i = 0; i < media_list.size(); i++) {
                ossTotalSize = ossTotalSize + (int) media_list.get(i).getMediaSize() * 1024;
            }
            if (media_list.size() > 0) {

                uploadMediaFileToOss(media_list, tuban, handler, buffer);
            } else {
                Message message = new Message();
                message.what = Upload_Success;
                message.obj = media_list;
                Bundle bundle = new Bundle();
                bundle.putSerializable("tuban", tuban);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }
}
