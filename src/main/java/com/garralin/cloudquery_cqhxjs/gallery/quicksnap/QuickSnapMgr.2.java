package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.GwJSONObject;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.db.OperRecordDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {
    private StringBuffer error = new StringBuffer();
    private TaskChangeReceiver mTaskChangeBroadcastReceiver;
    private DataExportDialog uploadDialog;
    private ProgressDialog mProgress;
    private List<Media> mediaList = new ArrayList<>();
    private boolean canShareDirect = true;
    private File archiveFile;
    private Gallery archiveGallery;
    private String archiveTemplateId;
    private boolean isArchiveSharing = false;
    private Disposable synDisposable;

    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;
    public Handler handler;

    private static class TextFlag {
        public String text;
        public boolean flag;

        public TextFlag(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set first and cleared only after a refresh. While the view is hidden it
            // stays true, so the change is not lost.
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    private void afterHandleLocalRecords(final StringBuffer requestBody, final List<OperRecord> records) {
        // Runs only once every local record has been handled (handled count equals total); calls
        // made before that do nothing.
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // With no operation records, the request body alone is sent through uploadSync.
            // Otherwise the records are written to the operation-record db first and that file is
            // uploaded with the body.
            if (CollectionUtil.isEmpty(records)) {
                // 直接上传云查询服务器
                synDisposable = HttpApiClient.getInstance().uploadSync(
                        mApp.getSurveyLogic().getUrlPrefix(),
                        requestBody.toString(),
                        null,
                        null
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String res) throws JSONException {
                                JSONObject jsonObject = new JSONObject(res);
                                GwJSONObject gw = new GwJSONObject(jsonObject);
                                // The server returns the project id in "data", defaulting to "".
                                // The local project and its records with that id are then deleted.
                                String objId = gw.getString("data", "");
                                if (!GalleryDao.getInstance(mContext).delPrjWithRecords(objId, error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {
                // The records must be saved before the upload, because the uploaded file is the db
                // these records were just written into.
                boolean res = OperRecordDatabase.getInstance(mContext).saveOperRecord(records, error);
                if (!res) {
                    synFailed("数据导入db失败：" + error);
                    return;
                }
                //2.再上传至服务器
                final File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (!dbFile.exists()) {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                    return;
                }
                // The upload blocks, so it runs off the UI thread. Its result is handed back to
                // the UI thread because dialogs, toasts and initDatas touch views.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final StringBuffer objIdsbuf = new StringBuffer();
                        final boolean uploadGallerySyn = mApp.getSurveyLogic().uploadGallerySyn(
                                null,
                                requestBody.toString(),
                                dbFile,
                                null,
                                objIdsbuf,
                                error
                        );
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!uploadGallerySyn) {
                                    Log.e("haha", "run: " + error);
                                    synFailed("上传失败：" + error);
                                } else {
                                    //更新galleryDao中‘是否已使用’、删除手绘图形
                                    List<String> objIds = new ArrayList<>();
                                    // Object ids come from the records that were sent, not from
                                    // the server reply. Each one is marked as used and its
                                    // hand-drawn shape flag is cleared.
                                    OperRecordDatabase.collectObjIds(records, objIds, error);
                                    // A failed flag update is only logged; the loop goes on and
                                    // the sync still counts as successful.
                                    for (String objId : objIds) {
                                        if (!GalleryDao.getInstance(mContext).updateIsApply(objId, true, error)) {
                                            Log.e("haha", "run: " + error);
                                        }
                                        if (!GalleryDao.getInstance(mContext).updateIsDrawShapeById(objId, false, error)) {
                                            Log.e("haha", "run: " + error);
                                        }
                                    }
                                    //删除本地
                                    if (!GalleryDao.getInstance(mContext).delPrjWithRecords(objIdsbuf.toString(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    if (uploadDialog != null) {
                                        uploadDialog.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext, "同步成功");
                                    CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                    initDatas();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 创建拍照目录
     */
    private void creatSnapDir(String name) {
        File base = new File(SurveyApp.GALLERY_DIR_PATH);
        File path = new File(base.getAbsolutePath() + File.separator + "media" + File.separator + name);
        if (!path.exists()) {
            path.mkdirs();
        }

        // The audio cache directory is set even if mkdirs did not create the folder.
        AudioPathUtil.setCachedDir(path.getAbsolutePath());
    }

    private void downloadGalleryPdf(final Gallery gallery, final ArchiveTemplateBean archiveTemplateBean) {
        // One dialog instance is reused across archive requests.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        // The dialog cannot be dismissed by the user. Only the completion paths close it.
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        //清理档案文件夹
        final String archiveFolderPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId() + File.separator;
        File archiveFolderDir = new File(archiveFolderPath);
        if (!archiveFolderDir.exists()) {
            archiveFolderDir.mkdirs();
        }
        // Earlier output for this gallery is cleared, so each run leaves only its own timestamped
        // subfolder.
        FileUtil.deleteAllFilesOfDir(archiveFolderDir, false);
        // The subfolder is named after the current time in milliseconds, so a new run never reuses
        // an old folder.
        final String archiveFilePath = archiveFolderPath + new Date().getTime() + File.separator;
        File archiveFilePathDir = new File(archiveFilePath);
        if (!archiveFilePathDir.exists()) {
            archiveFilePathDir.mkdirs();
        }

        String name;
        // Type 908 is named by tbbh and task type; for example "A1" and "T" give "A1-T随手拍档案.pdf".
        // A null field becomes "", giving "-T随手拍档案.pdf".
        if (gallery.getGalleryType() == 908) {
            name = String.format(Locale.getDefault(), "%s-%s随手拍档案.pdf",
                    StringUtil.getString(gallery.getTbbh(), ""),
                    StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            name = String.format(Locale.getDefault(), "%s随手拍档案.pdf",
                    StringUtil.getString(gallery.getGalleryName(), ""));
        }

        archiveFile = new File(archiveFilePath + name);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        // The archive target, gallery and template are kept in fields. When media must be uploaded
        // first, the outcome arrives later through the handler rather than in this method.
        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = archiveTemplateBean.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean res = true;
                // The list is shared across calls, so it is cleared before reloading this
                // gallery's photos.
                mediaList.clear();
                if (!GalleryDao.getInstance(mContext).getPhotoListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                    res = false;
                } else {
                    // With no photos, the archive is requested straight away with an empty "list"
                    // array.
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {
                            JSONObject param = gallery.getShareJson();
                            param.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            JSONArray nulllist = new JSONArray();
                            param.put("list", nulllist);
                            res = mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, param.toString(), archiveTemplateBean.getId(), error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.append(e.getMessage());
                            res = false;
                        }
                    } else {
                        //将标记的排到前面
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                int result = 0;
                                if (o1.isMark()) {
                                    result = -1;
                                } else if (o2.isMark()) {
                                    result = 1;
                                }
                                return result;
                            }
                        });

                        // With photos, this runnable sends no message. The uploader reports
                        // through the handler instead.
                        canShareDirect = false;
                        GalleryUploader.getInstance(mContext).uploadGalleryMedia(mApp, mediaList, gallery, handler, error);
                    }
                }

                // Message 1 means the archive was downloaded and message 2 means it failed. Both
                // are sent only on the direct path.
                if (canShareDirect) {
                    if (res) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    private void downloadPdf(Gallery gallery, ArchiveTemplateBean bean) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        String id = gallery.getId();
        // The server id is used in the export URL when present; otherwise the local id is used.
        if (!TextUtils.isEmpty(gallery.getServerId())) {
            id = gallery.getServerId();
        }
        final String url = mApp.getSurveyLogic().getUrlPrefix() + "/export/pdf.action?id=" + id + "&templateId=" + bean.getId();
        String name;
        if (gallery.getGalleryType() == 908) {
            name = String.format(Locale.getDefault(), "%s-%s随手拍档案.pdf", StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            name = String.format(Locale.getDefault(), "%s随手拍档案.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }
        // The local folder is always keyed by the local id, even when the URL uses the server id.
        final String dirPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId() + File.separator;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File pdfFile = new File(dirPath + name);
        // Any earlier file with the same name is removed so the download starts from nothing.
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        final String finalName = name;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean res = mApp.getSurveyLogic().downloadSamllFile(pdfFile, error, url);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (res) {
                            // A reported success that produced an empty file is still shown as an
                            // error, and no share dialog opens.
                            if (pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            ShareDialog shareDialog = new ShareDialog(mContext, dirPath + finalName);
                            shareDialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        }
                    }
                });
            }
        });
    }

    private void initBroadcast() {
        mTaskChangeBroadcastReceiver = new TaskChangeReceiver();
        // The receiver listens for the "task.change" action only.
        mContext.registerReceiver(mTaskChangeBroadcastReceiver, new IntentFilter("task.change"));
    }
}
