/*
 * Builds a temporary SQLite file, Gallery_UPTMP.db, from galleries, task projects and their media
 * rows. It then uploads each media file through an OSSAndOBS client, one file at a time, and
 * passes the file to the survey logic, reporting to a Handler along the way. buildUptmpDb must run
 * before the upload entry points: it recreates the file, adds any absent columns and tables,
 * empties the core tables and fills them through the import methods. uploadGalleries collects the
 * unapplied media, fetches storage credentials and starts a chain in which each success callback
 * triggers the next file; after the last file, uploadUptmpDb closes the database and submits it.
 * The singleton holds one db handle, one storage client and the counters mediaIndex, uploadedSize
 * and totalSize, which each run resets and overlapping runs would share. Handler messages use what
 * 13 for progress (arg1 of arg2), 11 for completion and 12 for an error string in obj.
 */
package com.garralin.cloudquery_cqhxjs.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.OSSAndOBS;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryUploader {
    /**
     * Built lazily by getInstance without locking, and set back to null by close so that the next
     * getInstance call builds a fresh object with reset fields.
     */
    private static GalleryUploader instance;
    /**
     * Context from the first getInstance call. It is used for the asset export, error logging, the
     * "user" preferences read by the lzgd imports and every GalleryDao lookup, and it stays
     * referenced until close drops the instance.
     */
    private Context context;
    /**
     * Handle to Gallery_UPTMP.db, opened by openUptmpDb. uploadUptmpDb closes it but leaves the
     * field set, and buildUptmpDb closes it only if it is open and then nulls it. Every import
     * method writes through it, so buildUptmpDb must have opened it first; with db null, the
     * NullPointerException lands in each method's catch and comes back as false.
     */
    private SQLiteDatabase db;

    /**
     * Position in the current media list, shared by the recursive upload chains. It advances once
     * per uploaded or skipped file, and the next call reads it to choose its item; uploadGalleries
     * and the public uploadGalleryMedia reset it to 0.
     */
    private int mediaIndex = 0;
    /**
     * Progress denominator sent as arg2 of what-13 messages. It starts at 10240 and each media
     * adds (int)size*1024, so sizes 3.9 and 2 give 10240 + 3072 + 2048 = 15360.
     */
    private int totalSize = 10240;
    /**
     * Progress numerator, raised only by files that actually uploaded. It cannot reach totalSize
     * because of the 10240 base, so uploadUptmpDb sends totalSize as both arguments to finish; one
     * file of size 3 reports 3072 of 13312, then 13312 of 13312.
     */
    private int uploadedSize = 0;
    /**
     * Storage client built by applyOssStorage. It stays null until a successful call, and each
     * upload entry point replaces it with a new client built from fresh credentials.
     */
    private OSSAndOBS oss;
    /**
     * Scratch copy of the file being uploaded, overwritten at the start of each step. The success
     * callback reads its size after ++mediaIndex, when the list index already points at the next
     * item, so this copy still holds the size of the file just sent.
     */
    private Media media = new Media();
    /**
     * Passed to uploadOrgGallery and uploadTaskGallery in uploadUptmpDb and returned by
     * getOrgNetBackEntities. This class never adds to or clears it, so it lives as long as the
     * singleton.
     */
    private List<OrgNetBackEntity> orgNetBackEntities = new ArrayList<>();
    /**
     * Passed only to uploadTaskGallery, the path with a non-empty uropNum, and returned by
     * getXfjbBackEntities. This class never clears it.
     */
    private List<XfjbBackEntitiy> xfjbBackEntities = new ArrayList<>();
    /**
     * Pattern for TimeUtil.dateToStamp in the Wjbs, Rcxc, Xmjg and Ybrw task-row imports.
     * SimpleDateFormat keeps mutable parsing state, so this shared instance must not be used by
     * two threads at once.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Returns the single shared object and builds it on the first call with that call's Context.
     * Later calls ignore their argument until close clears instance, so an Activity passed first
     * stays referenced for the object's whole life.
     */
    public static GalleryUploader getInstance(Context context) {
        if (instance == null)
            instance = new GalleryUploader(context);

        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an object; db and oss stay null until
     * openUptmpDb and applyOssStorage set them.
     */
    private GalleryUploader(Context context) {
        this.context = context;
    }

    /**
     * Uploads mediaList[mediaIndex], and its success callback calls this method again for the next
     * index. When the index reaches the list size it submits the database through uploadUptmpDb,
     * then sends what 11 with the int type or what 12 with the error text. Requires oss to be set,
     * the list to be non-empty and mediaIndex to be in range, since the first line reads the list
     * without a bounds check. A failure sends what 12 once and ends the chain with mediaIndex
     * still on the failed item.
     */
    private void uploadMediaBatch(SurveyApp surveyApp, final String uropNum, final int type, final boolean isGetJson, final List<Media> mediaList, final Handler handler, final StringBuffer error) {
        // Copies the current item's id, type, paths and size into the shared scratch object;
        // putFile and the progress step below read from that copy.
        media.setId(mediaList.get(mediaIndex).getId());
        media.setType(mediaList.get(mediaIndex).getType());
        media.setServerpath(mediaList.get(mediaIndex).getServerpath());
        media.setLocalPath(mediaList.get(mediaIndex).getLocalPath());
        media.setMediaSize(mediaList.get(mediaIndex).getMediaSize());

        // A new listener is installed for each file and replaces the previous one. The client
        // therefore reports only to the callback for the file just started, which closes over this
        // call's arguments.
        oss.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                if (oss != null) {
                    // Stores the client's getApplyOss value on the list item, then writes the
                    // item's download URL, file id and server path back to its media row. The
                    // boolean result is ignored; only the error buffer may change.
                    mediaList.get(mediaIndex).setFullServerPath(oss.getApplyOss());

                    updateMediaInUptmpDb(mediaList.get(mediaIndex), error);
                }

                // The index moves before the progress message and the recursion, so the next call
                // and the end check below both see the following position.
                ++mediaIndex;
                // The cast binds before the multiply: a fractional size such as 2.7 is truncated
                // first, so 2 * 1024 = 2048 is added.
                uploadedSize += (int)media.getMediaSize() * 1024;
                Message msg = new Message();
                msg.what = 13;
                msg.arg1 = uploadedSize;
                msg.arg2 = totalSize;
                handler.sendMessage(msg);

                // The chain continues while items remain. The end branch compares with ==, so it
                // runs exactly once, when the index lands on the list size.
                if (mediaIndex < mediaList.size())
                    uploadMediaBatch(surveyApp, uropNum, type, isGetJson, mediaList, handler, error);
                else if (mediaIndex == mediaList.size()) {
                    // The database is submitted only after the last file. Its boolean picks what
                    // 11 with the int type in obj or what 12 with the submit error.
                    boolean blRet = uploadUptmpDb(surveyApp, uropNum, type, isGetJson, handler, error);
                    if (blRet) {
                        Message msg1 = new Message();
                        msg1.what = 11;
                        msg1.obj = type;
                        handler.sendMessage(msg1);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 12;
                        msg1.obj = error.toString();
                        handler.sendMessage(msg1);
                    }
                }
            }

            @Override
            public void onFailure(String error1) {
                // Appends the client's message after a fixed prefix, so text already in error is
                // kept. mediaIndex does not move and no later file is tried; the database is
                // neither closed nor submitted.
                error.append("云端—" + error1);

                Message msg = new Message();
                msg.what = 12;
                msg.obj = error.toString();
                handler.sendMessage(msg);
            }
        });

        // A local path absent from disk is skipped with no upload and no progress. The same end
        // check as in onSuccess then runs, so a list made only of absent files still submits the
        // database.
        File file = new File(media.getLocalPath());
        if (file.exists()) {
            // Starts the upload to the item's server path; the outcome arrives through the
            // listener installed above.
            oss.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        } else {
            ++mediaIndex;
            if (mediaIndex < mediaList.size())
                uploadMediaBatch(surveyApp, uropNum, type, isGetJson, mediaList, handler, error);
            else if (mediaIndex == mediaList.size()) {
                boolean blRet = uploadUptmpDb(surveyApp, uropNum, type, isGetJson, handler, error);
                if (blRet) {
                    Message msg1 = new Message();
                    msg1.what = 11;
                    msg1.obj = type;
                    handler.sendMessage(msg1);
                } else {
                    Message msg1 = new Message();
                    msg1.what = 12;
                    msg1.obj = error.toString();
                    handler.sendMessage(msg1);
                }
            }
        }
    }

    /**
     * Runs the same one-file-at-a-time chain as uploadMediaBatch but never touches
     * Gallery_UPTMP.db. At the end it sends what 11 with mediaList as obj, plus either the
     * caller's bundle or a new one holding the gallery under the key "gallery". Because each
     * success stores the full server path on its item, the receiver of what 11 finds the paths on
     * the list it gets.
     */
    private void uploadGalleryMedia(final List<Media> mediaList, final Gallery gallery, final Handler handler, final Bundle bundle, final StringBuffer error) {
        // Fills the shared scratch object the same way as uploadMediaBatch; the callbacks and
        // putFile below read from it.
        media.setId(mediaList.get(mediaIndex).getId());
        media.setType(mediaList.get(mediaIndex).getType());
        media.setServerpath(mediaList.get(mediaIndex).getServerpath());
        media.setLocalPath(mediaList.get(mediaIndex).getLocalPath());
        media.setMediaSize(mediaList.get(mediaIndex).getMediaSize());

        oss.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                // Only the in-memory item gets its server path; unlike uploadMediaBatch, no media
                // row is written.
                if (oss != null)
                    mediaList.get(mediaIndex).setFullServerPath(oss.getApplyOss());

                ++mediaIndex;
                // Same truncate-then-multiply progress step as the batch upload: a size of 1.5
                // adds 1024.
                uploadedSize += (int)media.getMediaSize() * 1024;
                Message msg = new Message();
                msg.what = 13;
                msg.arg1 = uploadedSize;
                msg.arg2 = totalSize;
                handler.sendMessage(msg);

                // Recurses while items remain; == ensures the completion message is sent once.
                if (mediaIndex < mediaList.size())
                    uploadGalleryMedia(mediaList, gallery, handler, bundle, error);
                else if (mediaIndex == mediaList.size()) {
                    Message msg1 = new Message();
                    msg1.what = 11;
                    msg1.obj = mediaList;
                    // A bundle passed by the caller replaces the gallery bundle entirely, so the
                    // gallery travels only if the caller put it in that bundle.
                    if (bundle == null) {
                        Bundle b = new Bundle();
                        b.putSerializable("gallery", gallery);
                        msg1.setData(b);
                    } else {
                        msg1.setData(bundle);
                    }
                    handler.sendMessage(msg1);
                }
            }

            @Override
            public void onFailure(String error1) {
                // Appends to whatever error holds, reports what 12 and stops; later files in the
                // list are not tried.
                error.append("云端—" + error1);

                Message msg = new Message();
                msg.what = 12;
                msg.obj = error.toString();
                handler.sendMessage(msg);
            }
        });

        // A file absent from disk is skipped without progress, and the end check runs here too, so
        // the completion message still arrives.
        File file = new File(media.getLocalPath());
        if (file.exists()) {
            oss.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        } else {
            ++mediaIndex;
            if (mediaIndex < mediaList.size())
                uploadGalleryMedia(mediaList, gallery, handler, bundle, error);
            else if (mediaIndex == mediaList.size()) {
                Message msg1 = new Message();
                msg1.what = 11;
                msg1.obj = mediaList;
                if (bundle == null) {
                    Bundle b = new Bundle();
                    b.putSerializable("gallery", gallery);
                    msg1.setData(b);
                } else {
                    msg1.setData(bundle);
                }
                handler.sendMessage(msg1);
            }
        }
    }

    /**
     * Overload that passes a null bundle, so completion carries the gallery under "gallery".
     */
    private void uploadGalleryMedia(final List<Media> mediaList, final Gallery gallery, final Handler handler, final StringBuffer error) {
        uploadGalleryMedia(mediaList, gallery, handler, null, error);
    }

    /**
     * Opens filePath read-write unless db is already set; in that case it returns true without
     * looking at the path or at whether the handle is still open. An absent file is first exported
     * from the Gallery_UPTMP.db asset and then checked again. If it is still absent the method
     * returns false with error left empty, since the buffer was cleared at entry and nothing is
     * appended.
     */
    private boolean openUptmpDb(Context context, String filePath, StringBuffer error) {
        error.setLength(0);
        if (db == null) {
            File file = new File(filePath);
            if (!file.exists())
                PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "Gallery_UPTMP.db");
            if (!file.exists())
                return false;

            try {
                // An open that throws, for example on a file that is not a database, leaves db
                // null, copies the message into error and the log, and returns false.
                db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("initDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        return true;
    }

    /**
     * Ends the media phase and submits Gallery_UPTMP.db. It tells the client the upload finished,
     * closes db, forces progress to full, then calls the survey logic chosen by type and uropNum.
     * Type 1 uses uploadGallery with isGetJson. Type 2 with empty uropNum uses uploadOrgGallery,
     * and type 2 with a uropNum uses uploadTaskGallery, which also gets xfjbBackEntities. Any
     * other type submits nothing and returns true; otherwise the chosen call's boolean is
     * returned.
     */
    private boolean uploadUptmpDb(final SurveyApp surveyApp, final String uropNum, final int type, final boolean isGetJson, final Handler handler, final StringBuffer error) {
        if (oss != null)
            oss.uploadFinish();

        // db is closed before the file is handed on; the field keeps the closed handle until
        // buildUptmpDb or close nulls it.
        if (db != null)
            db.close();

        // arg1 equals arg2, so the receiver sees completion whatever uploadedSize reached.
        Message msg = new Message();
        msg.what = 13;
        msg.arg1 = totalSize;
        msg.arg2 = totalSize;
        handler.sendMessage(msg);

        // Cleared so that error holds only the submit call's text; anything left by
        // updateMediaInUptmpDb during the uploads is dropped.
        error.setLength(0);
        // Rebuilds the same path buildUptmpDb wrote, so the file sent is the one filled and
        // updated in this run.
        String path = SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db";
        if (type == 1) {
            if (!surveyApp.getSurveyLogic().uploadGallery(null, isGetJson, new File(path), null, error))
                return false;
        } else if (type == 2) {
            // With type 2, the emptiness of uropNum decides between the org submit and the task
            // submit; uropNum is passed on as is in the task case.
            if (TextUtils.isEmpty(uropNum)) {
                if (!surveyApp.getSurveyLogic().uploadOrgGallery(null, isGetJson, new File(path), null, orgNetBackEntities, error))
                    return false;
            } else {
                if (!surveyApp.getSurveyLogic().uploadTaskGallery(null, uropNum, new File(path), null, orgNetBackEntities, xfjbBackEntities, error))
                    return false;
            }
        }

        return true;
    }

    /**
     * Writes recReq's download URL, file id and server path onto its media row, matched by f_id as
     * text. A missing row is not an error: nothing changes and true is returned. Each value goes
     * through StringUtil.getString with an empty-string default; an exception returns false with
     * the message in error and the log.
     */
    private boolean updateMediaInUptmpDb(Media recReq, StringBuffer error) {
        boolean blRet = false;
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "media");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(recReq.getId())});
            // The select only guards the update. With no match the method still reaches blRet =
            // true below.
            if (cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(), "update %s set f_downloadurl = ?, f_fileid = ?, f_serverpath = ? where f_id = ?",
                        "media"
                );
                db.execSQL(sql, new Object[]{
                        StringUtil.getString(recReq.getDownloadUrl(), ""),
                        StringUtil.getString(recReq.getFileId(), ""),
                        StringUtil.getString(recReq.getServerpath(), ""),
                        String.valueOf(recReq.getId())
                });
            }

            blRet =  true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append("updateGalleryMediaToUptmpDb error: " + ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            blRet = false;
        } finally {
            // The cursor is closed on every path, including when the update throws.
            if (cursor != null)
                cursor.close();
        }

        return blRet;
    }

    /**
     * Brings Gallery_UPTMP.db up to the columns and tables the import methods write. Each absent
     * column is added with ALTER TABLE, and the two lzgd tables are created when they do not
     * exist. The checks run top to bottom, and the first ALTER or CREATE that throws returns false
     * with its message in error and the log. New columns need a block here before any import names
     * them, or those inserts fail.
     */
    private boolean checkUptmpDbSchema(StringBuffer error) {
        boolean blRet = false;
        error.setLength(0);

        Cursor cursor = null;
        // Media columns are checked only when the media table exists. The select opens a cursor
        // just to read the column list, and getColumnIndex gives -1 for a column it lacks.
        if (DbUtil.sqlTableIsExist(db, "media", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "select * from %s", "media");
                cursor = db.rawQuery(sql, null);
                if (cursor.getColumnIndex("f_fileid") == -1) {
                    // In SQLite, ADD COLUMN leaves existing rows null in the new column, and a
                    // type name containing CHAR, such as NVARCHAR2, gives it text affinity.
                    sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                            "media", "f_fileid");
                    db.execSQL(sql);
                }
                if (cursor.getColumnIndex("f_downloadurl") == -1) {
                    sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                            "media", "f_downloadurl");
                    db.execSQL(sql);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            } finally {
                if (cursor != null)
                    cursor.close();

                cursor = null;
            }
        }

        // From here on each block repeats one pattern: ask DbUtil whether the column exists, add
        // it if not, and return false on the first exception.
        if (!DbUtil.checkColumnExists2(db, "basic", "f_webCloudId", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "basic", "f_webCloudId");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(db, "basic", "f_requestid", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "basic", "f_requestid");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(db, "basic", "f_mj", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "basic", "f_mj");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        // f_requestid is added to each task table whose row import writes a request id:
        // tb_app_task, tb_task_wjbs, tb_task_rcxc, tb_task_xmjg, tb_task_complaint and
        // tb_task_dczf.
        if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_requestid", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "tb_app_task", "f_requestid");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_requestid", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "tb_task_wjbs", "f_requestid");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_requestid", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "tb_task_rcxc", "f_requestid");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_requestid", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "tb_task_xmjg", "f_requestid");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_requestid", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "tb_task_complaint", "f_requestid");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_requestid", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s NVARCHAR2",
                        "tb_task_dczf", "f_requestid");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        // Declared VARCHAR, unlike the NVARCHAR2 columns above; both give text affinity.
        // importDczfPrj binds f_batch as its seventeenth and last value.
        if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_batch", error)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s VARCHAR",
                        "tb_task_dczf_prj", "f_batch");
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkDb error: " + ex.getMessage());
                LogWriter.writeErrorLog(context, error.toString());
                return false;
            }
        }

        //缺少业务表时创建
        if (!DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_prj", error)) {
            // This column set must cover every column named in importJflzPrj and importLzgdPrj, or
            // that insert throws.
            try {
                // f_id is the primary key, so importing the same project id twice makes the second
                // execSQL throw and importJflzPrj or importLzgdPrj return false.
                String sql = String.format(Locale.getDefault(), "create table %s ([f_id] VARCHAR PRIMARY KEY, [f_bizid] VARCHAR, [f_tbbh] VARCHAR, [f_xzqdm] VARCHAR, [f_xzqmc] VARCHAR, [f_fwzl] VARCHAR, [f_xzqdmsys] VARCHAR, [f_tbmj] VARCHAR, [f_sffz] INTEGER(2), [f_sjpc] VARCHAR, [f_sjbh] VARCHAR, [f_status] INTEGER(2), [f_ismycreate] INTEGER(2), [f_createtime] VARCHAR,[f_task_state_tj] INTEGER(4) DEFAULT 0, [f_fromid] VARCHAR, [f_type] VARCHAR, [f_mpjg] INTEGER(2), [f_bzqczzfwyy] VARCHAR,[f_shape] VARCHAR, [f_requestid] VARCHAR, [f_updatetime] VARCHAR,[f_zu] VARCHAR, [f_mph] VARCHAR, [f_shape_g] VARCHAR, [f_changeshape] INTEGER(4) DEFAULT 0)",
                        "tb_app_task_lzgd_prj"
                );
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The error buffer and the log line are built separately here but carry the same
                // text.
                error.append("checkAndCreateYwTable error: ").append(ex.getMessage());
                LogWriter.writeErrorLog(context, "checkAndCreateYwTable error: " + ex.getMessage());
                return false;
            }
        }

        // This column set, with the columns added below it, must cover every key importJflzTb and
        // importLzgdTb put, including f_dcrymc and f_dcsj. A missing column makes db.insert return -1.
        if (!DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_zd", error)) {
            try {
                // f_id is again the primary key, but importJflzTb and importLzgdTb use db.insert.
                // insert catches SQL errors and returns -1, so a duplicate id gives their fixed
                // failure message rather than an exception.
                String sql = String.format(Locale.getDefault(), "create table %s ([f_id] VARCHAR PRIMARY KEY, [f_tbid] VARCHAR, [f_fwbh] VARCHAR,     [f_jslx] INTEGER(2), [f_fwmj] DOUBLE, [f_fwlx] INTEGER(2),     [f_xmmc] VARCHAR   , [f_grxm] VARCHAR, [f_grsf] VARCHAR,     [f_sfbccm] INTEGER(2), [f_dwmc] VARCHAR, [f_tdly] VARCHAR,     [f_jfyy] VARCHAR,  [f_kgsj] VARCHAR, [f_fwsfcs] VARCHAR,     [f_sffhyhyz] VARCHAR, [f_yhdzyy] INTEGER(2), [f_fwzdmj] DOUBLE,     [f_zygdmj] DOUBLE, [f_zyyjjbntmj] DOUBLE, [f_ccbdqzjdmzmj] DOUBLE,    [f_zygdlx] INTEGER(2), [f_sffhcxgh] VARCHAR, [f_sffhtdlyztghqk] VARCHAR,    [f_ydsxqk] INTEGER(2), [f_myhfhgydsxyy] INTEGER, [f_sfzcxzcf] INTEGER,    [f_sfsqfyqzzx] INTEGER, [f_fysfsl] INTEGER, [f_fwyt] VARCHAR   ,    [f_jsztmc] VARCHAR, [f_jszt_xz] VARCHAR, [f_sffpxm] INTEGER,    [f_sfsjbmymqyq] INTEGER(2), [f_bmmc] VARCHAR, [f_lyqk] VARCHAR,    [f_ybcncpdscxg] INTEGER(2), [f_hsjg] VARCHAR, [f_bcsm] TEXT,    [f_sjbh] VARCHAR, [f_sjpc] VARCHAR, [f_fwzl] VARCHAR,    [f_createtime] VARCHAR, [f_updatetime] VARCHAR, [f_submittime] VARCHAR,    [f_ismain] INTEGER(2), [f_shape1] TEXT, [f_lon] DOUBLE,    [f_lat] DOUBLE, [f_shape_b] TEXT, [f_lon_b] DOUBLE,    [f_lat_b] DOUBLE, [f_shape_g] TEXT, [f_lon_g] DOUBLE,    [f_lat_g] DOUBLE, [f_sign] TEXT, [f_shape] TEXT,     [f_dcrymc] VARCHAR, [f_dcsj] VARCHAR, [f_requestid] VARCHAR,    [f_drone_state] INTEGER(4) DEFAULT 0, [f_drone_time] VARCHAR,    [f_task_to_task_from_type] INTEGER(4) DEFAULT 0, [f_task_to_task_orgid] VARCHAR,    [f_status] INTEGER, [f_needhc] INTEGER(2),     [f_changeshape] INTEGER(4) DEFAULT 0, [f_idcard] VARCHAR)",
                        "tb_app_task_lzgd_zd"
                );
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                error.append("checkAndCreateYwTable error: ").append(ex.getMessage());
                LogWriter.writeErrorLog(context, "checkAndCreateYwTable error: " + ex.getMessage());
                return false;
            }
        }

        // 落章固地's forms (房屋信息 and its sub-plot's) keep on the parcel (TaskLzgdTb) values the table above
        // has no column for: 外业说明, 描述, the 建设主体's and 使用主体's details, 房屋建设依据, 层数, 竣工时间,
        // 建设状况, 房屋使用情况, 房屋具体用途, the sub-plot's 宗地面积 and others. Each is added as gallery.db
        // names and types it, and importLzgdTb puts them.
        for (String[] column : new String[][]{{"f_wysm", "VARCHAR"}, {"f_desc", "VARCHAR"}, {"f_jszt_sjh", "VARCHAR"}, {"f_syzt_sjh", "VARCHAR"},
                {"f_xmjszgbm", "VARCHAR"}, {"f_syzt_sfzh", "VARCHAR"}, {"f_syzt", "VARCHAR"}, {"f_jszt_frdb", "VARCHAR"}, {"f_jszt_frdbsfzh", "VARCHAR"},
                {"f_jszt_jszjly", "VARCHAR"}, {"f_jszt_tyshxydm", "VARCHAR"}, {"f_jszt_zy", "VARCHAR"}, {"f_jszt_mz", "VARCHAR"},
                {"f_jszt_syzt_sfyz", "INTEGER"}, {"f_fwsyqk", "VARCHAR"}, {"f_fwjsyj", "VARCHAR"}, {"f_fwjtyt", "VARCHAR"}, {"f_jgsj", "VARCHAR"},
                {"f_syzt_zzmm", "VARCHAR"}, {"f_syzt_zy", "VARCHAR"}, {"f_syzt_mz", "VARCHAR"}, {"f_syzt_qdfwfs", "VARCHAR"}, {"f_syzt_bccm", "INTEGER"},
                {"f_syzt_jszt_gx", "VARCHAR"}, {"f_sfjyfw", "INTEGER"}, {"f_jszk", "VARCHAR"}, {"f_cs", "INTEGER"}, {"f_tbmj", "VARCHAR"}}) {
            // Each pair is a column name and its SQL type. Only a column that checkColumnExists2
            // reports absent is added, so running the loop again on an already widened table
            // changes nothing.
            if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", column[0], error)) {
                try {
                    // The two %s after the table name take the pair's name and type, so {"f_cs",
                    // "INTEGER"} becomes ALTER TABLE tb_app_task_lzgd_zd ADD COLUMN f_cs INTEGER.
                    String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s",
                            "tb_app_task_lzgd_zd", column[0], column[1]);
                    db.execSQL(sql);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("checkDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());
                    return false;
                }
            }
        }

        // Reaching here means every check passed or added its column; error keeps any text the
        // DbUtil calls may have left.
        return true;
    }

    /**
     * Writes one basic row for a plain gallery upload, used only when uropNum is empty. Values
     * bind by position, so the 23 columns and 23 values must keep the same order.
     */
    private boolean importGalleryBasic(StringBuffer error, Gallery rec) {
        // Cleared so that on failure error holds only this call's message.
        error.setLength(0);
        try {
            // For gallery type 908, descName is tbbh and task type joined by "-", so "A12" and "3"
            // give "A12-3"; every other type uses the gallery name. descName is bound to the
            // eleventh placeholder, the f_heading column, not to f_desc.
            String descName = rec.getGalleryType() == 908 ? (StringUtil.getString(rec.getTbbh(), "") + "-" + StringUtil.getString(rec.getTaskType(), "")) : StringUtil.getString(rec.getGalleryName(), "");
            String sql = String.format(Locale.getDefault(),
                    "insert into %s(f_id, f_name, f_createtime, f_type, f_desc, f_shape," +
                            "f_cloudId,f_vipCloudId, f_webCloudId, f_iscollect,f_heading," +
                            "f_isMyCreate,f_lon ,f_lat,f_gallery_type,f_fromId ,oriType," +
                            "oriId, f_tbbh, f_tbmj, f_requestid, f_mj, f_lastmodifytime" +
                            ")values (?,?, ?, ?, ?, ?," +
                            "?,?,?,?,?," +
                            "?,?,?,?,?,?," +
                            "?,?,?,?, ?, ?)  ",
                    "basic"
            );
            // String.valueOf turns a null object field into the text "null", unlike the StringUtil
            // defaults used later in this array. The collect and my-create flags become 1 or 0,
            // and lon and lat are bound as numbers.
            db.execSQL(sql, new Object[]{
                    String.valueOf(rec.getId()), String.valueOf(rec.getName()), String.valueOf(rec.getCreatTime()), String.valueOf(rec.getType()), String.valueOf(rec.getDesc()), String.valueOf(rec.getShape()),
                    StringUtil.getString(rec.getCloudId(), ""), StringUtil.getString(rec.getVipCloudId(), ""), StringUtil.getString(rec.getWebCloudId(), ""), rec.isCollect() ? 1 : 0, descName,
                    rec.isMyCreate() ? 1 : 0, rec.getLon(), rec.getLat(), rec.getGalleryType() + "", StringUtil.getString(rec.getFromId(), ""), StringUtil.getString(rec.getOriType(), ""),
                    StringUtil.getString(rec.getOriId(), ""), StringUtil.getString(rec.getTbbh(), ""), StringUtil.getString(rec.getTbmj(), ""), StringUtil.getString(rec.getRequestId(), ""), StringUtil.getString(rec.getMj(), ""), StringUtil.getString(rec.getLastModifyTime(), "")
            });

            return true;
        } catch (Exception ex) {
            error.append("importGalleryBasicToUptmpDb error: ");
            error.append(ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            return false;
        }
    }

    /**
     * Upserts one media row keyed by f_id: it inserts when the select finds nothing and otherwise
     * updates every other column. f_galleryid takes getGalleryOrDailyTaskId, which buildUptmpDb
     * sets just before the call. The parameter shadows the scratch media field, which stays
     * untouched.
     */
    private boolean importMedia(StringBuffer error, Media media) {
        boolean blRet = false;
        error.setLength(0);

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select f_id from %s where f_id = ?",
                    "media");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(media.getId())});

            // moveToNext is true only when a row with this id exists; it decides between the
            // insert and the update branch.
            boolean bExists = cursor.moveToNext();
            if (!bExists) {
                sql = String.format("insert into %s(f_id, f_galleryid, f_type, f_time, "
                                + " f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_mediatimelength, f_mediasize,"
                                + " f_serverpath, f_mark, f_typetype)values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                + " ?, ?, ?, ?, ?) ",
                        "media"
                );
                // Fifteen values in the column order above; f_mark is stored as 1 or 0, and the
                // size and time length are bound unconverted.
                db.execSQL(sql, new Object[]{
                        String.valueOf(media.getId()), String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(), String.valueOf(media.getTime()),
                        media.getLon(), media.getLat(), String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()), String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()), media.getTimeLength(), media.getMediaSize(),
                        String.valueOf(media.getServerpath()), media.isMark() ? 1 : 0, media.getTypeType()
                });
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_galleryid = ?, f_type = ?, f_time = ?,"
                                + " f_lon = ?, f_lat = ?, f_azimuth = ?, f_pitch = ?, f_shape = ?, f_videorecord = ?,"
                                + "f_mediatimelength = ?, f_mediasize = ?, f_serverpath = ?, f_mark = ?, f_typetype = ? where f_id = ?",
                        "media");
                // The id comes last here because it feeds the WHERE clause, not a SET column.
                db.execSQL(sql, new Object[]{
                        String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(), String.valueOf(media.getTime()), media.getLon(), media.getLat(),
                        String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()), String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()), media.getTimeLength(),
                        media.getMediaSize(), String.valueOf(media.getServerpath()), media.isMark() ? 1 : 0, media.getTypeType(), String.valueOf(media.getId())
                });
            }

            blRet = true;
        } catch (Exception ex) {
            error.append("importGalleryMediaToUptmpDb error: ");
            error.append(ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            blRet = false;
        } finally {
            // The cursor is closed whichever branch ran or threw.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return blRet;
    }

    /**
     * Deletes every row of ten tables in list order, with no transaction. A throw partway leaves
     * the earlier tables emptied and the rest untouched, then returns false with the message.
     * Tables such as tb_task_complaint, tb_task_dczf and the lzgd tables are not in the list and
     * keep their rows.
     */
    private boolean clearAllTables(StringBuffer error) {
        error.setLength(0);

        boolean blRet = false;
        String sql = "";

        try {
            List<String> tbls = new ArrayList<>();
            tbls.add("basic");
            tbls.add("media");
            tbls.add("tb_app_task_prj");
            tbls.add("tb_task_wjbs_prj");
            tbls.add("tb_task_rcxc_prj");
            tbls.add("tb_task_xmjg_prj");

            tbls.add("tb_app_task");
            tbls.add("tb_task_wjbs");
            tbls.add("tb_task_rcxc");
            tbls.add("tb_task_xmjg");

            for (String tblName : tbls) {
                sql = String.format(Locale.getDefault(), "delete from %s", tblName);
                db.execSQL(sql);
            }

            blRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append("clearAllTable error: " + ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            blRet = false;
        }

        return blRet;
    }

    /**
     * Asks the survey logic for storage credentials in a fresh ApplyOss. Only on success does it
     * replace oss with a client built from them; on failure oss keeps any earlier client and error
     * holds the message.
     */
    public boolean applyOssStorage(SurveyApp surveyApp, StringBuffer error) {
        error.setLength(0);

        PubDef.ApplyOss applyOss = new PubDef.ApplyOss();
        boolean blRet = surveyApp.getSurveyLogic().getapplyOSS(applyOss, error);
        if (blRet)
            oss = new OSSAndOBS(context, applyOss);

        return blRet;
    }

    /**
     * Inserts one project row into tb_task_dczf_prj. A null rec writes nothing and returns true,
     * while a null id logs and returns false. Seventeen values bind by position, with getKgjs
     * going to f_kgsj and getArea to f_mj. f_batch passes through getStringIgnoreCase with "null"
     * and an empty default.
     */
    public boolean importDczfPrj(TaskDczfPrj rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importDczfPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_bizid, f_xzqdm, f_xzqmc, f_name, f_code," +
                                    " f_address, f_desc, f_kgsj, f_kgdl, f_innerresult," +
                                    " f_mj, f_createtime, f_userid, f_ori, f_level," +
                                    " f_batch" +
                                    ") values (?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?," +
                                    " ?)",
                            "tb_task_dczf_prj"
                    );
                    // Every text value passes through StringUtil.getString with an empty default;
                    // getSourceType is turned into text with +"" and getLevel is bound as is.
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getXzqdm(), ""), StringUtil.getString(rec.getXzqmc(), ""), StringUtil.getString(rec.getPrjName(), ""), StringUtil.getString(rec.getCode(), ""),
                            StringUtil.getString(rec.getAddress(), ""), StringUtil.getString(rec.getDesc(), ""), StringUtil.getString(rec.getKgjs(), ""), StringUtil.getString(rec.getKgdl(), ""), StringUtil.getString(rec.getInnerresult(), ""),
                            StringUtil.getString(rec.getArea(), ""), StringUtil.getString(rec.getCreateTime(), ""), StringUtil.getString(rec.getUserid(), ""), rec.getSourceType() + "", rec.getLevel(),
                            StringUtil.getStringIgnoreCase(rec.getBatch(), "null", "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importDczfPrjToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts one task row into tb_task_dczf with twenty-five positional values. A null rec
     * returns true with nothing written, and a null id returns false. The three cloud ids map in
     * order to f_cloudid, f_cloudid2 and f_cloudid3. The before and after descriptions and dates
     * fill f_ms_zzq, f_time_zzq, f_ms_zzh and f_time_zzh.
     */
    public boolean importDczfTb(TaskDczfTb rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importDczfTbToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_prjid, f_mj, f_shape, f_shape1, f_sign," +
                                    " f_cloudid, f_cloudid2, f_cloudid3, f_yjc_ds, f_yjc_ts, f_yjc_mj, f_zj_ds, f_zj_ts, f_zj_mj," +
                                    " f_outresult, f_result, f_wtlx, f_userid, f_createtime, f_ms_zzq," +
                                    " f_time_zzq, f_ms_zzh, f_time_zzh, f_requestid" +
                                    ") values (?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?)",
                            "tb_task_dczf"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getPrjid(), ""), StringUtil.getString(rec.getMj(), ""), StringUtil.getString(rec.getShape(), ""), StringUtil.getString(rec.getShape1(), ""), StringUtil.getString(rec.getSign(), ""),
                            StringUtil.getString(rec.getCloudId(), ""), StringUtil.getString(rec.getVipCloudId(), ""), StringUtil.getString(rec.getWebCloudId(), ""), StringUtil.getString(rec.getYjcds(), ""), StringUtil.getString(rec.getYjcts(), ""), StringUtil.getString(rec.getYjcmj(), ""), StringUtil.getString(rec.getZjds(), ""), StringUtil.getString(rec.getZjts(), ""), StringUtil.getString(rec.getZjmj(), ""),
                            StringUtil.getString(rec.getOutresult(), ""), StringUtil.getString(rec.getResult(), ""), StringUtil.getString(rec.getWtlx(), ""), StringUtil.getString(rec.getUserid(), ""), StringUtil.getString(rec.getCreatTime(), ""), StringUtil.getString(rec.getOutDescBefore(), ""),
                            StringUtil.getString(rec.getOutDateBefore(), ""), StringUtil.getString(rec.getOutDescAfter(), ""), StringUtil.getString(rec.getOutDateAfter(), ""), StringUtil.getStringIgnoreCase(rec.getRequestId(), "null", "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importDczfTbToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a TaskJflzFw into tb_app_task_lzgd_zd through ContentValues, so values match columns
     * by name rather than position. Several getters land in differently named columns, such as
     * getFwlb in f_fwyt, getFwxs in f_fwlx, getTdqdfs in f_tdly and getGrsfzh in f_idcard. A null
     * rec returns true, and a null id returns false.
     */
    public boolean importJflzTb(TaskJflzFw rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importJflzTbToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    // ContentValues stores each put typed; booleans such as ismain or isNeedhc
                    // reach SQLite as 1 or 0.
                    ContentValues fieldValues = new ContentValues();
                    fieldValues.put("f_id", rec.getId());
                    fieldValues.put("f_tbid", rec.getPrjid());
                    fieldValues.put("f_fwbh", rec.getTbbh());
                    fieldValues.put("f_jslx", rec.getJslx());
                    fieldValues.put("f_fwyt", rec.getFwlb());
                    fieldValues.put("f_fwlx", rec.getFwxs());
                    fieldValues.put("f_tdly", rec.getTdqdfs());
                    fieldValues.put("f_jfyy", rec.getJfyy());
                    fieldValues.put("f_fwmj", rec.getFwmj());
                    fieldValues.put("f_kgsj", rec.getKgsj());
                    fieldValues.put("f_sfbccm", rec.getJszt_sfbccm());
                    fieldValues.put("f_grsf", rec.getJszt_zzmm());
                    fieldValues.put("f_jszt_xz", rec.getJszt_xz());
                    fieldValues.put("f_sffhyhyz", rec.getSffhyhyzzc());
                    fieldValues.put("f_fwsfcs", rec.getSfcz());
                    fieldValues.put("f_fwzdmj", rec.getQztdmj());
                    fieldValues.put("f_zygdmj", rec.getZygdmj());
                    fieldValues.put("f_ccbdqzjdmzmj", rec.getCgbdqfddzjdmj());
                    fieldValues.put("f_sffhcxgh", rec.getFhcxghqk());
                    fieldValues.put("f_sffhtdlyztghqk", rec.getFhtdlyztghqk());
                    fieldValues.put("f_sfzcxzcf", rec.getSfbxzcf());
                    fieldValues.put("f_sfsqfyqzzx", rec.getSfss());
                    fieldValues.put("f_bcsm", rec.getBcsm());
                    fieldValues.put("f_sffpxm", rec.getSffpxm());
                    fieldValues.put("f_requestid", rec.getRequestId());
                    fieldValues.put("f_createtime", rec.getCreatTime());
                    fieldValues.put("f_updatetime", rec.getUpdatetime());
                    fieldValues.put("f_submittime", rec.getSubmittime());
                    fieldValues.put("f_ismain", rec.ismain());
                    fieldValues.put("f_shape1", rec.getShape1());
                    fieldValues.put("f_lon", rec.getLon());
                    fieldValues.put("f_lat", rec.getLat());
                    fieldValues.put("f_shape_b", rec.getShapeB());
                    fieldValues.put("f_shape_g", rec.getShapeG());
                    fieldValues.put("f_sign", rec.getSign());
                    fieldValues.put("f_shape", rec.getShape());
                    fieldValues.put("f_drone_state", rec.getDroneState());
                    fieldValues.put("f_drone_time", rec.getDroneTime());
                    fieldValues.put("f_task_to_task_from_type", rec.getTask2TaskfromType());
                    fieldValues.put("f_task_to_task_orgid", rec.getTask2Taskorgid());
                    fieldValues.put("f_needhc", rec.isNeedhc());

                    fieldValues.put("f_xmmc", rec.getXmmc());
                    fieldValues.put("f_bmmc", rec.getBmmc());
                    fieldValues.put("f_zyyjjbntmj", rec.getZyyjjbntmj());
                    fieldValues.put("f_yhdzyy", rec.getYhdzyy());
                    fieldValues.put("f_zygdlx", rec.getZygdlx());
                    fieldValues.put("f_ydsxqk", rec.getYdsxqk());
                    fieldValues.put("f_myhfhgydsxyy", rec.getMyhfhgydsxyy());
                    fieldValues.put("f_fysfsl", rec.getFysfsl());
                    fieldValues.put("f_sfsjbmymqyq", rec.getSfsjbmymqyq());
                    fieldValues.put("f_lyqk", rec.getLyqk());
                    fieldValues.put("f_ybcncpdscxg", rec.getYbcncpdscxg());
                    fieldValues.put("f_hsjg", rec.getHsjg());
                    fieldValues.put("f_sjbh", rec.getSjbh());
                    fieldValues.put("f_sjpc", rec.getSjpc());
                    fieldValues.put("f_status", rec.getStatus());
                    fieldValues.put("f_fwzl", rec.getFwzl());
                    fieldValues.put("f_grxm", rec.getGrxm());
                    fieldValues.put("f_dwmc", rec.getDwmc());
                    fieldValues.put("f_jsztmc", rec.getJsztmc());
                    fieldValues.put("f_idcard", rec.getGrsfzh());
                    fieldValues.put("f_changeshape", rec.getChangeshape());

                    // Reads "rname" from the "user" preferences with an empty default; the +""
                    // below would turn a null result into the text "null".
                    Object mName = SharedPrefrencesUtil.getData(context, "user", "rname", "");
                    fieldValues.put("f_dcrymc", mName + "");
                    // f_dcsj is the time of this import, not the record's own creation time, which
                    // goes to f_createtime.
                    fieldValues.put("f_dcsj", TimeUtil.stampToDate(System.currentTimeMillis()));

                    // insert catches SQL errors itself and returns -1, so an absent column or a
                    // duplicate id comes back here instead of reaching the catch.
                    long ref = db.insert(
                            "tb_app_task_lzgd_zd",
                            null,
                            fieldValues
                    );
                    // On -1 only the fixed message is appended and no log entry is written, unlike
                    // the catch below.
                    if (ref == -1) {
                        error.append("插入数据失败!");
                        blRet = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importJflzTbToUptmpDb error: ").append(ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a TaskJflzPrj into tb_app_task_lzgd_prj with twenty-six positional values. getArea
     * goes to f_tbmj, getState to f_status and getResult to f_bzqczzfwyy. Text values after
     * f_fromid use the three-argument getString with "null" and an empty default. A null rec
     * returns true, and a null id returns false.
     */
    public boolean importJflzPrj(TaskJflzPrj rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importJflzPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm," +
                                    " f_xzqmc, f_fwzl, f_xzqdmsys, f_tbmj, f_sffz," +
                                    " f_status, f_task_state_tj, f_ismycreate, f_sjpc, f_createtime," +
                                    " f_fromid,  f_type, f_mpjg, f_bzqczzfwyy,f_updatetime, f_shape," +
                                    " f_requestid, f_sjbh, f_zu, f_mph, f_shape_g," +
                                    " f_changeshape" +
                                    ") values (?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?," +
                                    " ?)",
                            "tb_app_task_lzgd_prj"
                    );
                    // sffz, state, tjState, mpjg and changeshape are bound unconverted, and
                    // ismycreate becomes 1 or 0.
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getTbbh(), ""), StringUtil.getString(rec.getXzqdm(), ""), StringUtil.getString(rec.getXzqmc(), ""),
                            StringUtil.getString(rec.getFwzl(), ""), StringUtil.getString(rec.getXzqdmsys(), ""), StringUtil.getString(rec.getArea(), ""), rec.getSffz(), rec.getState(), rec.getTjState(), rec.ismycreate() ? 1 : 0, StringUtil.getString(rec.getSjpc(), ""), StringUtil.getString(rec.getCreateTime(), ""),
                            StringUtil.getString(rec.getFromId(), ""), StringUtil.getString(rec.getType(), "null", ""), rec.getMpjg(), StringUtil.getString(rec.getResult(),"null", ""), StringUtil.getString(rec.getUpdatetime(),"null", ""),StringUtil.getString(rec.getShape(),"null", ""),
                            StringUtil.getString(rec.getRequestid(),"null", ""), StringUtil.getString(rec.getSjbh(),"null", ""), StringUtil.getString(rec.getZu(),"null", ""), StringUtil.getString(rec.getMph(),"null", ""), StringUtil.getString(rec.getShapeG(),"null", ""),
                            rec.getChangeshape()
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importJflzPrjToUptmpDb error: ").append(ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * The "-7" counterpart of importJflzPrj: a TaskLzgdPrj into the same lzgd_prj table.
     */
    public boolean importLzgdPrj(TaskLzgdPrj rec, StringBuffer error) {
        boolean blRet = true;
        // Same checks and error handling as importJflzPrj: a null rec returns true and a null id
        // returns false.
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importLzgdPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    // Writes only nineteen columns, so f_updatetime, f_shape, f_requestid, f_sjbh,
                    // f_zu, f_mph and f_shape_g stay null for these rows. f_task_state_tj and
                    // f_changeshape are still written explicitly.
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm," +
                                    " f_xzqmc, f_fwzl, f_xzqdmsys, f_tbmj, f_sffz," +
                                    " f_status, f_task_state_tj, f_ismycreate, f_sjpc, f_createtime," +
                                    " f_fromid,  f_type, f_mpjg, f_bzqczzfwyy, f_changeshape" +
                                    ") values (?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?)",
                            "tb_app_task_lzgd_prj"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getTbbh(), ""), StringUtil.getString(rec.getXzqdm(), ""), StringUtil.getString(rec.getXzqmc(), ""),
                            StringUtil.getString(rec.getFwzl(), ""), StringUtil.getString(rec.getXzqdmsys(), ""), StringUtil.getString(rec.getArea(), ""), rec.getSffz(), rec.getState(), rec.getTjState(), rec.ismycreate() ? 1 : 0, StringUtil.getString(rec.getSjpc(), ""), StringUtil.getString(rec.getCreateTime(), ""),
                            StringUtil.getString(rec.getFromId(), ""), StringUtil.getString(rec.getType(), "null", ""), rec.getMpjg(), StringUtil.getString(rec.getResult(),"null", ""), rec.getChangeshape()
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importLzgdPrjToUptmpDb error: ").append(ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * The "-7" counterpart of importJflzTb: a TaskLzgdTb into the same lzgd_zd table, its project
     * id in f_tbid and its tbbh in f_fwbh.
     */
    public boolean importLzgdTb(TaskLzgdTb rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importLzgdTbToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    // Shares importJflzTb's keys for the common columns but reads some from other
                    // getters, such as f_fwmj from getFwjzmj, f_jsztmc from getJszt, f_idcard from
                    // getJszt_sfzh and f_updatetime from getLastModifyTime. The extra columns
                    // added in checkUptmpDbSchema's loop start at f_wysm below.
                    ContentValues fieldValues = new ContentValues();
                    fieldValues.put("f_id", rec.getId());
                    fieldValues.put("f_tbid", rec.getPrjid());
                    fieldValues.put("f_fwbh", rec.getTbbh());
                    fieldValues.put("f_jslx", rec.getJslx());
                    fieldValues.put("f_fwyt", rec.getFwlb());
                    fieldValues.put("f_tdly", rec.getTdly());
                    fieldValues.put("f_jfyy", rec.getJfyy());
                    fieldValues.put("f_fwmj", rec.getFwjzmj());
                    fieldValues.put("f_kgsj", rec.getKgsj());
                    fieldValues.put("f_sfbccm", rec.isJszt_sfbccm());
                    fieldValues.put("f_grsf", rec.getJszt_zzmm());
                    fieldValues.put("f_jszt_xz", rec.getJszt_xz());
                    fieldValues.put("f_jsztmc", rec.getJszt());
                    fieldValues.put("f_idcard", rec.getJszt_sfzh());
                    fieldValues.put("f_requestid", rec.getRequestId());
                    fieldValues.put("f_createtime", rec.getCreatTime());
                    fieldValues.put("f_updatetime", rec.getLastModifyTime());
                    fieldValues.put("f_ismain", rec.ismain());
                    fieldValues.put("f_shape1", rec.getShape1());
                    fieldValues.put("f_lon", rec.getLon());
                    fieldValues.put("f_lat", rec.getLat());
                    fieldValues.put("f_shape_b", rec.getShapeB());
                    fieldValues.put("f_shape_g", rec.getShapeG());
                    fieldValues.put("f_sign", rec.getSign());
                    fieldValues.put("f_shape", rec.getShape());
                    fieldValues.put("f_drone_state", rec.getDroneState());
                    fieldValues.put("f_drone_time", rec.getDroneTime());
                    fieldValues.put("f_task_to_task_from_type", rec.getTask2TaskfromType());
                    fieldValues.put("f_task_to_task_orgid", rec.getTask2Taskorgid());
                    fieldValues.put("f_needhc", rec.isNeedhc());
                    fieldValues.put("f_changeshape", rec.getChangeshape());
                    fieldValues.put("f_wysm", rec.getWysm());
                    fieldValues.put("f_desc", rec.getDesc());
                    fieldValues.put("f_jszt_sjh", rec.getJszt_sjh());
                    fieldValues.put("f_syzt_sjh", rec.getSyzt_sjh());
                    fieldValues.put("f_xmjszgbm", rec.getXmjszgbm());
                    fieldValues.put("f_syzt_sfzh", rec.getSyzt_sfzh());
                    fieldValues.put("f_syzt", rec.getSyzt());
                    fieldValues.put("f_jszt_frdb", rec.getJszt_frdb());
                    fieldValues.put("f_jszt_frdbsfzh", rec.getJszt_frdbsfzh());
                    fieldValues.put("f_jszt_jszjly", rec.getJszt_jszjly());
                    fieldValues.put("f_jszt_tyshxydm", rec.getJszt_tyshxydm());
                    fieldValues.put("f_jszt_zy", rec.getJszt_zy());
                    fieldValues.put("f_jszt_mz", rec.getJszt_mz());
                    fieldValues.put("f_jszt_syzt_sfyz", rec.isJszt_syzt_sfyz());
                    fieldValues.put("f_fwsyqk", rec.getFwsyqk());
                    fieldValues.put("f_fwjsyj", rec.getFwjsyj());
                    fieldValues.put("f_fwjtyt", rec.getFwjtyt());
                    fieldValues.put("f_jgsj", rec.getJgsj());
                    fieldValues.put("f_syzt_zzmm", rec.getSyzt_zzmm());
                    fieldValues.put("f_syzt_zy", rec.getSyzt_zy());
                    fieldValues.put("f_syzt_mz", rec.getSyzt_mz());
                    fieldValues.put("f_syzt_qdfwfs", rec.getSyzt_qdfwfs());
                    fieldValues.put("f_syzt_bccm", rec.isSyzt_bccm());
                    fieldValues.put("f_syzt_jszt_gx", rec.getSyzt_jszt_gx());
                    fieldValues.put("f_sfjyfw", rec.isSfjyfw());
                    fieldValues.put("f_jszk", rec.getJszk());
                    fieldValues.put("f_cs", rec.getCs());
                    fieldValues.put("f_tbmj", rec.getTbmj());
                    // Same enumerator and import time as importJflzTb, written inline; a null
                    // preference value becomes the text "null".
                    fieldValues.put("f_dcrymc", SharedPrefrencesUtil.getData(context, "user", "rname", "") + "");
                    fieldValues.put("f_dcsj", TimeUtil.stampToDate(System.currentTimeMillis()));

                    // A -1 from insert, such as for an absent column or a duplicate f_id, gives
                    // the fixed message without a log entry.
                    if (db.insert("tb_app_task_lzgd_zd", null, fieldValues) == -1) {
                        error.append("插入数据失败!");
                        blRet = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importLzgdTbToUptmpDb error: ").append(ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a plain TaskPrj into tb_app_task_prj. f_mj defaults to "0" and the other text values
     * default to empty. A null rec returns true and a null id returns false. importTaskPrjList
     * calls it once per item.
     */
    public boolean importYbrwPrj(TaskPrj rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importYbrwPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_bizid, f_name, f_num," +
                                    " f_mj, f_createtime, f_assigntime, f_userid" +
                                    ") values (?, ?, ?, ?," +
                                    " ?, ?, ?, ?)",
                            "tb_app_task_prj"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getPrjName(), ""), StringUtil.getString(rec.getPrjNum(), ""),
                            StringUtil.getString(rec.getArea(), "0"), StringUtil.getString(rec.getCreateTime(), ""), StringUtil.getString(rec.getAssignTime(), ""), StringUtil.getString(rec.getUserid(), "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importYbrwPrjToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a TaskWjbsPrj into tb_task_wjbs_prj with nine positional values. f_mj defaults to
     * "0", a null rec returns true and a null id returns false.
     */
    public boolean importWjbsPrj(TaskWjbsPrj rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importWjbsPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_bizid, f_name, f_num," +
                                    " f_zl, f_mj, f_stqlx, f_createtime, f_userid" +
                                    ") values (?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?)",
                            "tb_task_wjbs_prj"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getPrjName(), ""), StringUtil.getString(rec.getPrjNum(), ""), StringUtil.getString(rec.getZl(), ""),
                            StringUtil.getString(rec.getArea(), "0"), StringUtil.getString(rec.getStqlx(), ""), StringUtil.getString(rec.getCreateTime(), ""), StringUtil.getString(rec.getUserid(), "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importWjbsPrjToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a TaskWjbsTb into tb_task_wjbs with twenty-two positional values and no null or id
     * check, so a null rec throws inside the try and returns false. Creation and assignment times
     * go through TimeUtil.dateToStamp with the shared pattern, then through getStringIgnoreCase
     * with "null" and an empty default. f_js_mj defaults to "0".
     */
    public boolean importWjbsTb(TaskWjbsTb rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "insert into %s (f_id, f_bizid, f_prjid, f_bslx," +
                            " f_xmyt, f_wyhcjl, f_sign, f_createtime," +
                            " f_assigntime, f_shape, f_shape1, f_mj, f_js_mj," +
                            " f_js_sl, f_ys_jzmj, f_ys_sl, f_rz_jzmj, f_rz_sl," +
                            " f_cloudid, f_cloudid2, f_cloudid3, f_requestid" +
                            ") values (?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?)",
                    "tb_task_wjbs"
            );
            db.execSQL(sql, new Object[]{
                    StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizid(), ""), StringUtil.getString(rec.getPrjid(), ""), StringUtil.getString(rec.getBslx(), ""),
                    StringUtil.getString(rec.getXmyt(), ""), StringUtil.getString(rec.getWyhcjl(), ""), StringUtil.getString(rec.getSign(), ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getCreatTime(), dateFormat), "null", ""),
                    StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getAssigntime(), dateFormat), "null", ""), StringUtil.getString(rec.getShape(), ""), StringUtil.getString(rec.getShape1(), ""), StringUtil.getString(rec.getMj(), ""), StringUtil.getString(rec.getJsmj(), "0"),
                    StringUtil.getString(rec.getJssl(), ""), StringUtil.getString(rec.getYsmj(), ""), StringUtil.getString(rec.getYssl(), ""), StringUtil.getString(rec.getRzmj(), ""), StringUtil.getString(rec.getRzsl(), ""),
                    StringUtil.getString(rec.getCloudId(), ""), StringUtil.getString(rec.getVipCloudId(), ""), StringUtil.getString(rec.getWebCloudId(), ""), StringUtil.getString(rec.getRequestId(), "")
            });

            blRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append("importWjbsTbToUptmpDb error: " + ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            blRet = false;
        }

        return blRet;
    }

    /**
     * Inserts a TaskXcJgPrj into tb_task_rcxc_prj with ten positional values; f_mj defaults to
     * "0". importXmjgPrj writes the same values to tb_task_xmjg_prj.
     */
    public boolean importRcxcPrj(TaskXcJgPrj rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importRcxcPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_bizid, f_name, f_num," +
                                    " f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid" +
                                    ") values (?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?)",
                            "tb_task_rcxc_prj"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getPrjName(), ""), StringUtil.getString(rec.getPrjNum(), ""), StringUtil.getString(rec.getZone(), ""),
                            StringUtil.getString(rec.getXclx(), ""), StringUtil.getString(rec.getArea(), "0"), StringUtil.getString(rec.getBz(), ""), StringUtil.getString(rec.getCreateTime(), ""), StringUtil.getString(rec.getUserid(), "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importRcxcPrjToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a TaskXcJgTb into tb_task_rcxc with sixteen positional values and no null check.
     * Times are converted with the shared pattern, and f_mj defaults to "0". importXmjgTb writes
     * the identical row to tb_task_xmjg.
     */
    public boolean importRcxcTb(TaskXcJgTb rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "insert into %s (f_id, f_bizid, f_prjid, f_wyjg," +
                            " f_wylx, f_wyjl, f_sign, f_createtime," +
                            " f_assigntime, f_shape, f_shape1, f_mj," +
                            " f_cloudid, f_cloudid2, f_cloudid3, f_requestid" +
                            ") values (?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?)",
                    "tb_task_rcxc"
            );
            db.execSQL(sql, new Object[]{
                    StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizid(), ""), StringUtil.getString(rec.getPrjid(), ""), StringUtil.getString(rec.getWyjg(), ""),
                    StringUtil.getString(rec.getWylx(), ""), StringUtil.getString(rec.getWyjl(), ""), StringUtil.getString(rec.getSign(), ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getCreatTime(), dateFormat), "null", ""),
                    StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getAssigntime(), dateFormat), "null", ""), StringUtil.getString(rec.getShape(), ""), StringUtil.getString(rec.getShape1(), ""), StringUtil.getString(rec.getMj(), "0"),
                    StringUtil.getString(rec.getCloudId(), ""), StringUtil.getString(rec.getVipCloudId(), ""), StringUtil.getString(rec.getWebCloudId(), ""), StringUtil.getString(rec.getRequestId(), "")
            });

            blRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append("importRcxcTbToUptmpDb error: " + ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            blRet = false;
        }

        return blRet;
    }

    /**
     * Inserts a TaskXfjbPrj into tb_task_complaint_prj with twelve positional values. getSource is
     * bound unconverted and isMyCreate becomes 1 or 0. A null rec returns true, and a null id
     * returns false.
     */
    public boolean importXfjbPrj(TaskXfjbPrj rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importXfjbPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_code, f_xzqdm, f_address," +
                                    " f_source, f_desc, f_mj, f_bizid, f_createtime, f_userid, f_ismycreate, f_name" +
                                    ") values (?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?, ?)",
                            "tb_task_complaint_prj"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getCode(), ""), StringUtil.getString(rec.getXzqdm(), ""), StringUtil.getString(rec.getAddress(), ""),
                            rec.getSource(), StringUtil.getString(rec.getDesc(), ""), StringUtil.getString(rec.getArea(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getCreateTime(), ""), StringUtil.getString(rec.getUserid(), ""), rec.isMyCreate() ? 1 : 0, StringUtil.getString(rec.getPrjName(), "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importXfjbPrjToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a TaskXfjbTb into tb_task_complaint with twenty positional values. Unlike the Wjbs,
     * Rcxc and Xmjg task rows, its times are stored as received, with no date conversion. A null
     * rec returns true and a null id returns false.
     */
    public boolean importXfjbTb(TaskXfjbTb rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);

        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importXfjbTbToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_prjid, f_shape, f_cloudid," +
                                    " f_cloudid2, f_cloudid3, f_mj, f_judgeresult_image," +
                                    " f_judgeresult_inside, f_judgeresult_outside, f_judgedesc_inside," +
                                    " f_judgedesc_outside, f_buildtime, f_assigner_id, f_assigntime," +
                                    " f_createtime, f_userid, f_shape1, f_sign, f_requestid" +
                                    ") values (?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?, ?, ?, ?)",
                            "tb_task_complaint"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getPrjid(), ""), StringUtil.getString(rec.getShape(), ""), StringUtil.getString(rec.getCloudId(), ""),
                            StringUtil.getString(rec.getVipCloudId(), ""), StringUtil.getString(rec.getWebCloudId(), ""), StringUtil.getString(rec.getMj(), ""), StringUtil.getString(rec.getJudgeResultImage(), ""),
                            StringUtil.getString(rec.getJudgeResultInside(), ""), StringUtil.getString(rec.getJudgeResultOutside(), ""), StringUtil.getString(rec.getJudgeDescInside(), ""),
                            StringUtil.getString(rec.getJudgeDescOutside(), ""), StringUtil.getString(rec.getBuildtime(), ""), StringUtil.getString(rec.getAssignerId(), ""), StringUtil.getString(rec.getAssigntime(), ""),
                            StringUtil.getString(rec.getCreatTime(), ""), StringUtil.getString(rec.getUserid(), ""), StringUtil.getString(rec.getShape1(), ""), StringUtil.getString(rec.getSign(), ""), StringUtil.getString(rec.getRequestId(), "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importXfjbTbToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    /**
     * Inserts a Gallery as a plain task row into tb_app_task with eighteen positional values.
     * There is no null check, times are converted with the shared pattern, and f_mj defaults to
     * "0". importGalleries calls it for type "1".
     */
    public boolean importYbrwTb(Gallery rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "insert into %s (f_id, f_bizid, f_prjid, f_tbbh," +
                            " f_xzqdm, f_xzqmc, f_createtime, f_assigntime," +
                            " f_type, f_desc, f_shape, f_shape1, f_mj," +
                            " f_sign, f_cloudid, f_cloudid2, f_cloudid3, f_requestid" +
                            ") values (?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?, ?)",
                    "tb_app_task"
            );
            db.execSQL(sql, new Object[]{
                    StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizid(), ""), StringUtil.getString(rec.getPrjid(), ""), StringUtil.getString(rec.getTbbh(), ""),
                    StringUtil.getString(rec.getXzqdm(), ""), StringUtil.getString(rec.getXzqmc(), ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getCreatTime(), dateFormat), "null", ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getAssigntime(), dateFormat), "null", ""),
                    StringUtil.getString(rec.getType(), ""), StringUtil.getString(rec.getDesc(), ""), StringUtil.getString(rec.getShape(), ""), StringUtil.getString(rec.getShape1(), ""), StringUtil.getString(rec.getMj(), "0"),
                    StringUtil.getString(rec.getSign(), ""), StringUtil.getString(rec.getCloudId(), ""), StringUtil.getString(rec.getVipCloudId(), ""), StringUtil.getString(rec.getWebCloudId(), ""), StringUtil.getString(rec.getRequestId(), "")
            });

            blRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append("importYbrwTbToUptmpDb error: " + ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            blRet = false;
        }

        return blRet;
    }

    /**
     * Routes projects by datatype. "1" imports every item as a plain project. "2" to "7" and "-7"
     * import only items of the matching subclass and silently skip the rest. An unknown datatype
     * imports nothing and returns true. The first failure stops the loop. datatype must not be null
     * when lists is non-null.
     */
    public boolean importTaskPrjs(String datatype, List<TaskPrj> lists, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);

        if (lists == null)
            return true;
        else if (datatype.equals("1"))
            blRet = importTaskPrjList(lists, error);
        else if (datatype.equals("2")) {
            // Each typed branch loops the same way: it casts only matching items, skips the rest
            // without a message, and breaks on the first false with error left from the failing
            // import.
            for (TaskPrj prj : lists) {
                if (prj instanceof TaskWjbsPrj) {
                    if (!importWjbsPrj((TaskWjbsPrj)prj, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (datatype.equals("3")) {
            for (TaskPrj prj : lists) {
                if (prj instanceof TaskXcJgPrj) {
                    if (!importRcxcPrj((TaskXcJgPrj)prj, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (datatype.equals("4")) {
            // Datatypes "3" and "4" both accept TaskXcJgPrj and differ only in table: "3" goes to
            // tb_task_rcxc_prj and "4" to tb_task_xmjg_prj.
            for (TaskPrj prj : lists) {
                if (prj instanceof TaskXcJgPrj) {
                    if (!importXmjgPrj((TaskXcJgPrj)prj, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (datatype.equals("5")) {
            for (TaskPrj prj : lists) {
                if (prj instanceof TaskXfjbPrj) {
                    if (!importXfjbPrj((TaskXfjbPrj)prj, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (datatype.equals("6")) {
            for (TaskPrj prj : lists) {
                if (prj instanceof TaskDczfPrj) {
                    if (!importDczfPrj((TaskDczfPrj)prj, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (datatype.equals("7")) {
            for (TaskPrj prj : lists) {
                if (prj instanceof TaskJflzPrj) {
                    if (!importJflzPrj((TaskJflzPrj)prj, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (datatype.equals("-7")) {
            // "-7" takes TaskLzgdPrj into the same lzgd project table that "7" fills from
            // TaskJflzPrj.
            for (TaskPrj prj : lists) {
                if (prj instanceof TaskLzgdPrj) {
                    if (!importLzgdPrj((TaskLzgdPrj)prj, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        }

        return blRet;
    }

    /**
     * Recreates Gallery_UPTMP.db for one upload. It deletes the file, drops the handle, reopens
     * the file (re-exporting the asset), widens the schema and empties the core tables, stopping
     * at the first false. With a uropNum, projects and galleries go through importTaskPrjs and
     * importGalleries with uropNum as the datatype; without one, each gallery becomes a basic row.
     * In both cases each gallery's unapplied media are written. listNeedGalleries must not be
     * null, and listNeedProjects must not be null when uropNum is "7".
     */
    public boolean buildUptmpDb(StringBuffer error, final String uropNum, List<Gallery> listNeedGalleries, List<TaskPrj> listNeedProjects) {
        error.setLength(0);
        File file = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db");
        // The boolean from delete is ignored.
        if (file.exists())
            file.delete();

        // Closing and nulling the handle makes openUptmpDb open the new file; left set, it would
        // return true on the old handle.
        if (db != null) {
            if (db.isOpen())
                db.close();

            db = null;
        }

        boolean blRet = true;
        // openUptmpDb finds no file after the delete, so it exports the asset, and each build
        // starts from the asset's tables.
        if (!openUptmpDb(context, SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db", error))
            return false;

        // The schema step runs before any insert, so the columns and lzgd tables the imports name
        // exist by then.
        if (!checkUptmpDbSchema(error))
            return false;

        if (!clearAllTables(error))
            return false;

        // Projects are imported before galleries, and both use uropNum as the datatype; an empty
        // list skips its step.
        if (!TextUtils.isEmpty(uropNum) ) {
            if(CollectionUtil.isNotEmpty(listNeedProjects)){
                if (!importTaskPrjs(uropNum, listNeedProjects, error)) {
                    return false;
                }
            }
            if (CollectionUtil.isNotEmpty(listNeedGalleries) &&
                    !importGalleries(uropNum, listNeedGalleries, error)) {
                return false;
            }
        }

        // This loop runs for both paths. It fills in position and area where absent, writes the
        // basic row only for the plain path, and copies each gallery's unapplied media.
        for (int k = 0; k < listNeedGalleries.size(); ++k) {
            Gallery gallery = listNeedGalleries.get(k);
            if (gallery != null) {
                // Only a gallery at exactly 0,0 with a shape gets a position. MapUtil's centre
                // point holds E6 integers divided by 1000000, so 116397000 becomes 116.397.
                if (gallery.getLon() == 0 && gallery.getLat() == 0)
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        GeoPoint pt = MapUtil.getCenterPoint(gallery);
                        if (pt != null) {
                            gallery.setLon(1.0 * pt.getLongitudeE6() / 1000000);
                            gallery.setLat(1.0 * pt.getLatitudeE6() / 1000000);
                        }
                    }

                // An empty mj is filled from the shape's area divided by 666.66 and formatted to
                // one decimal, so an area of 1333.32 gives "2.0".
                if (gallery != null && TextUtils.isEmpty(gallery.getMj()) && !TextUtils.isEmpty(gallery.getShape())) {
                    DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                    gallery.setMj(String.valueOf(decimalFormat.format(MapUtil.getArea(gallery.getShape()) / 666.66)));
                }
            }

            // Basic rows are written only without a uropNum; with one, the gallery went to a task
            // table through importGalleries above, if its subclass matched.
            if (TextUtils.isEmpty(uropNum)) {
                if (!importGalleryBasic(error, gallery))
                    return false;
            }

            List<Media> medias = new ArrayList<> ();
            // Media are read from the main gallery database through GalleryDao by gallery id; a
            // lookup failure returns false with GalleryDao's error text.
            if (!GalleryDao.getInstance(context).getMediaListByGalleryIdFromDb(listNeedGalleries.get(k).getId(), medias, error))
                return false;

            for (int j = 0; j < medias.size(); ++j) {
                // Applied media are skipped here and in uploadGalleries alike, so the media rows
                // written match the files that upload sends.
                if (medias.get(j).isApplied())
                    continue;

                // f_galleryid links each media row to its gallery id.
                medias.get(j).setGalleryOrDailyTaskId(listNeedGalleries.get(k).getId());
                if (!importMedia(error, medias.get(j)))
                    return false;
            }
        }
        // For datatype "7", projects whose main TaskJflzFw record is not among the galleries still
        // send the media of that record. Matching here compares gallery ids with the main record's
        // id, so every gallery id must be non-null.
        if("7".equals(uropNum)){
            for (TaskPrj prj : listNeedProjects){
                TaskJflzFw jflzFw = new TaskJflzFw();
                if (!GalleryDao.getInstance(context).getJflzFwMainByPrjId(prj.getId(), jflzFw, error))
                    return false;
                boolean isgalleries = false;
                for (Gallery gallery : listNeedGalleries){
                    if(gallery.getId().equals(jflzFw.getId())){isgalleries = true;break;}
                }
                if(isgalleries){continue;}
                List<Media> medias = new ArrayList<> ();
                if (!GalleryDao.getInstance(context).getMediaListByGalleryIdFromDb(jflzFw.getId(), medias, error))
                    return false;
                for (int j = 0; j < medias.size(); ++j) {
                    if (medias.get(j).isApplied())
                        continue;

                    // These media are tagged with the project id rather than the main record's id,
                    // unlike the gallery loop above.
                    medias.get(j).setGalleryOrDailyTaskId(prj.getId());
                    if (!importMedia(error, medias.get(j)))
                        return false;
                }
            }
        }

        return blRet;
    }

    /**
     * Imports each TaskPrj through importYbrwPrj and stops at the first false; a null list returns
     * true, and an empty one also returns true. importYbrwPrj clears error on each call, so error
     * holds only the failing item's message.
     */
    public boolean importTaskPrjList(List<TaskPrj> lists, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);

        if (lists == null)
            return true;

        for (TaskPrj task : lists) {
            // No subclass check is made, so a subclass item is written with only the fields
            // importYbrwPrj reads.
            blRet = importYbrwPrj(task, error);
            if (!blRet)
                break;
        }

        return blRet;
    }

    /**
     * Returns the live list rather than a copy, so anything a caller adds is passed to the next
     * org or task submit.
     */
    public List<OrgNetBackEntity> getOrgNetBackEntities() {
        return orgNetBackEntities;
    }

    /**
     * Returns the live list; uploadUptmpDb passes it only to uploadTaskGallery.
     */
    public List<XfjbBackEntitiy> getXfjbBackEntities() {
        return xfjbBackEntities;
    }

    //上传单个多媒体文件，成功后写入操作记录
    public void uploadMediaFileToJf(final SurveyApp surveyApp, final Media media, final OperRecord operRecord) throws Exception {
        // Uploads one file on its own, outside the database flow, with fresh credentials. A failed
        // credential fetch and an absent local file throw to the caller. Upload and save failures
        // arrive after putFile and are only printed.
        StringBuffer error = new StringBuffer();
        // applyOssStorage replaces oss here, so a batch run still using the earlier client keeps
        // its own listener.
        boolean blRet = applyOssStorage(surveyApp, error);
        if (!blRet) {
            throw new Exception("获取存储信息失败："+ error);
        }

        // The listener must be set before putFile below, or the outcome would reach a listener
        // from an earlier run or none at all.
        oss.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                // The full server path is set on the caller's media object, which the operation
                // record's JSON string is then built from.
                if (oss != null)
                    media.setFullServerPath(oss.getApplyOss());

                if (operRecord != null) {
                    // The record carries the media's JSON string, through getString with "null"
                    // and an empty default, and is saved only after a successful upload.
                    operRecord.setData(StringUtil.getString(media.getOperJsonString(), "null", ""));

                    StringBuffer sb=new StringBuffer();
                    boolean blRet=GalleryDao.getInstance(context).saveOperRecord(operRecord,sb);
                    if (!blRet) {
                        Log.e("haha", "uploadMediaFileToJF: " + sb);
                        // The exception is thrown and caught at once only to print its stack; the
                        // caller's call has returned by then and never sees it.
                        try {
                            throw new Exception("多媒体信息写入失败："+ sb);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errMsg){
                try {
                    // Same print-only handling: the upload failure is not logged through LogWriter
                    // and is not returned.
                    throw new Exception("上传多媒体文件失败："+ errMsg);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The existence check comes after the listener setup, so an absent file throws after oss
        // has already been replaced.
        File file = new File(media.getLocalPath());
        if (file.exists()) {
            oss.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        } else {
            throw new Exception("多媒体文件不存在");
        }
    }

    //上传图斑
    public void uploadGalleries(SurveyApp surveyApp, String type, int requsttype, boolean isSuccess, List<Gallery> galleries, List<TaskPrj> prjs, Handler handler, StringBuffer error){
        // Resets the shared progress state for this run. The String type is passed on as
        // uploadMediaBatch's uropNum and requsttype as its int type, so "7" or empty text picks
        // the submit path while requsttype 1 or 2 picks the submit call.
        error.setLength(0);
        mediaIndex = 0;
        totalSize = 10240;
        uploadedSize = 0;

        // This local list shadows the scratch field and collects every unapplied media of the
        // galleries, in gallery order.
        List<Media> media = new ArrayList<> ();
        for (int k = 0; k < galleries.size(); ++k) {
            List<Media> galleryMedia = new ArrayList<>();
            if (!GalleryDao.getInstance(context).getMediaListByGalleryIdFromDb(galleries.get(k).getId(),
                    galleryMedia, error)) {
                // A lookup failure sends what 12 and returns before credentials are fetched or
                // anything is submitted.
                Message msg = new Message();
                msg.what = 12;
                msg.obj = error.toString();
                handler.sendMessage(msg);

                return;
            }
            for (Media gr : galleryMedia) {
                if (!gr.isApplied())
                    media.add(gr);
            }
        }
        // Same main-record rule as buildUptmpDb, so the files gathered here match the media rows
        // written there. A main record that is already among the galleries is skipped, so its
        // media are not gathered twice.
        if("7".equals(type)){
            if(prjs != null && prjs.size() > 0){
                for (TaskPrj prj : prjs){
                    List<Media> galleryMedia = new ArrayList<>();
                    TaskJflzFw jflzFw = new TaskJflzFw();
                    if (!GalleryDao.getInstance(context).getJflzFwMainByPrjId(prj.getId(), jflzFw, error)){
                        Message msg = new Message();
                        msg.what = 12;
                        msg.obj = error.toString();
                        handler.sendMessage(msg);
                        return;
                    }

                    boolean isgaller = false;
                    for(Gallery g : galleries){
                        if(g.getId().equals(jflzFw.getId())){
                            isgaller = true;
                            break;
                        }
                    }
                    if(isgaller){continue;}
                    if (!GalleryDao.getInstance(context).getMediaListByGalleryIdFromDb(jflzFw.getId(),
                            galleryMedia, error)) {
                        Message msg = new Message();
                        msg.what = 12;
                        msg.obj = error.toString();
                        handler.sendMessage(msg);
                        return;
                    }
                    for (Media gr : galleryMedia) {
                        if (!gr.isApplied())
                            media.add(gr);
                    }
                }
            }
        }

        // Credentials are fetched only after gathering succeeds; totalSize then grows per file, so
        // two files of size 3 give 10240 + 3072 + 3072 = 16384.
        boolean blRet = applyOssStorage(surveyApp, error);
        if (!blRet) {
            Message msg = new Message();
            msg.what = 12;
            msg.obj = error.toString();
            handler.sendMessage(msg);
            return;
        } else {
            for (int j = 0; j < media.size(); ++j)
                totalSize += (int)media.get(j).getMediaSize() * 1024;
        }

        // With no files the database is submitted at once, and what 11 carries requsttype, the
        // same int that uploadMediaBatch reports at its end.
        if (media.size() > 0)
            uploadMediaBatch(surveyApp, type, requsttype, isSuccess, media, handler, error);
        else {
            boolean blRet1 = uploadUptmpDb(surveyApp, type, requsttype, isSuccess, handler, error);
            if (blRet1) {
                Message msg1 = new Message();
                msg1.what = 11;
                msg1.obj = requsttype;
                handler.sendMessage(msg1);
            } else {
                Message msg1 = new Message();
                msg1.what = 12;
                msg1.obj = error.toString();
                handler.sendMessage(msg1);
            }
        }

    }

    //上传多媒体文件
    public void uploadGalleryMedia(SurveyApp surveyApp, List<Media> mediaList, final Gallery gallery, final Handler handler, Bundle bundle, StringBuffer error) {
        // Uploads the given list as is, including applied items. It neither reads from nor submits
        // Gallery_UPTMP.db and only reports through the handler.
        error.setLength(0);
        mediaIndex = 0;
        totalSize = 1024 * 10;
        uploadedSize = 0;

        // A credential failure sends what 12 and returns with the counters already reset.
        boolean blRet = applyOssStorage(surveyApp, error);
        if (!blRet) {
            Message msg = new Message();
            msg.what = 12;
            msg.obj = error.toString();
            handler.sendMessage(msg);
            return;
        } else {
            // totalSize grows by (int)size*1024 per item, so one file of size 5.5 gives 10240 +
            // 5120 = 15360.
            for (int j = 0; j < mediaList.size(); ++j)
                totalSize += (int) mediaList.get(j).getMediaSize() * 1024;
        }

        // An empty list still needs credentials first, then sends what 11 with the empty list and
        // the gallery bundle or the caller's bundle.
        if (mediaList.size() > 0) {
            uploadGalleryMedia(mediaList, gallery, handler, bundle, error);
        } else {
            Message msg1 = new Message();
            msg1.what = 11;
            msg1.obj = mediaList;
            if (bundle == null) {
                Bundle b = new Bundle();
                b.putSerializable("gallery", gallery);
                msg1.setData(b);
            } else {
                msg1.setData(bundle);
            }
            handler.sendMessage(msg1);
        }
    }

    /**
     * Convenience overload: a null bundle makes completion carry the gallery under "gallery".
     */
    public void uploadGalleryMedia(SurveyApp surveyApp, List<Media> mediaList, final Gallery gallery, final Handler handler, StringBuffer error) {
        uploadGalleryMedia(surveyApp, mediaList, gallery, handler, null, error);
    }

    /**
     * Writes the same sixteen columns and values as importRcxcTb, but into tb_task_xmjg. Both take
     * a TaskXcJgTb, and importGalleries chooses between them by type "3" or "4".
     */
    public boolean importXmjgTb(TaskXcJgTb rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "insert into %s (f_id, f_bizid, f_prjid, f_wyjg," +
                            " f_wylx, f_wyjl, f_sign, f_createtime," +
                            " f_assigntime, f_shape, f_shape1, f_mj," +
                            " f_cloudid, f_cloudid2, f_cloudid3, f_requestid" +
                            ") values (?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?)",
                    "tb_task_xmjg"
            );
            db.execSQL(sql, new Object[]{
                    StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizid(), ""), StringUtil.getString(rec.getPrjid(), ""), StringUtil.getString(rec.getWyjg(), ""),
                    StringUtil.getString(rec.getWylx(), ""), StringUtil.getString(rec.getWyjl(), ""), StringUtil.getString(rec.getSign(), ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getCreatTime(), dateFormat), "null", ""),
                    StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(rec.getAssigntime(), dateFormat), "null", ""), StringUtil.getString(rec.getShape(), ""), StringUtil.getString(rec.getShape1(), ""), StringUtil.getString(rec.getMj(), "0"),
                    StringUtil.getString(rec.getCloudId(), ""), StringUtil.getString(rec.getVipCloudId(), ""), StringUtil.getString(rec.getWebCloudId(), ""), StringUtil.getString(rec.getRequestId(), "")
            });

            blRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.append("importXmjgTbToUptmpDb error: " + ex.getMessage());
            LogWriter.writeErrorLog(context, error.toString());

            blRet = false;
        }

        return blRet;
    }

    /**
     * Same columns and values as importRcxcPrj, but into tb_task_xmjg_prj. A null rec returns true
     * and a null id returns false.
     */
    public boolean importXmjgPrj(TaskXcJgPrj rec, StringBuffer error) {
        boolean blRet = true;
        error.setLength(0);
        if (rec != null) {
            if (rec.getId() == null) {
                error.append("importXmjgPrjToUptmpDb id cannot be null");
                LogWriter.writeErrorLog(context, error.toString());
                blRet = false;
            }

            if (blRet) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "insert into %s (f_id, f_bizid, f_name, f_num," +
                                    " f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid" +
                                    ") values (?, ?, ?, ?, ?," +
                                    " ?, ?, ?, ?, ?)",
                            "tb_task_xmjg_prj"
                    );
                    db.execSQL(sql, new Object[]{
                            StringUtil.getString(rec.getId(), ""), StringUtil.getString(rec.getBizId(), ""), StringUtil.getString(rec.getPrjName(), ""), StringUtil.getString(rec.getPrjNum(), ""), StringUtil.getString(rec.getZone(), ""),
                            StringUtil.getString(rec.getXclx(), ""), StringUtil.getString(rec.getArea(), "0"), StringUtil.getString(rec.getBz(), ""), StringUtil.getString(rec.getCreateTime(), ""), StringUtil.getString(rec.getUserid(), "")
                    });

                    blRet = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    error.append("importXmjgPrjToUptmpDb error: " + ex.getMessage());
                    LogWriter.writeErrorLog(context, error.toString());

                    blRet = false;
                }
            }
        }

        return blRet;
    }

    //导入图斑
    public boolean importGalleries(String type, List<Gallery> galleries, StringBuffer error){
        // Routes galleries by type, mirroring importTaskPrjs. "1" imports every gallery into
        // tb_app_task. "2" to "7" and "-7" import only the matching subclass and silently skip the
        // rest. An unknown type imports nothing and returns true, and the first failure stops the
        // loop. type must not be null unless galleries is.
        boolean blRet = true;
        // Cleared once here; each import also clears error, so after a failure error holds the
        // failing item's message.
        error.setLength(0);

        if (galleries == null)
            return true;
        else if (type.equals("1")) {
            // Type "1" passes every Gallery to importYbrwTb without a subclass check and stops at
            // the first false.
            for (Gallery gallery : galleries) {
                blRet = importYbrwTb(gallery, error);
                if (!blRet)
                    break;
            }
        } else if (type.equals("2")) {
            for (Gallery gallery : galleries) {
                if (gallery instanceof TaskWjbsTb) {
                    if (!importWjbsTb((TaskWjbsTb)gallery, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (type.equals("3")) {
            for (Gallery gallery : galleries) {
                if (gallery instanceof TaskXcJgTb) {
                    if (!importRcxcTb((TaskXcJgTb)gallery, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (type.equals("4")) {
            // TaskXcJgTb items go to tb_task_xmjg here and to tb_task_rcxc under type "3"; the
            // same record never goes to both in one call.
            for (Gallery gallery : galleries) {
                if (gallery instanceof TaskXcJgTb) {
                    if (!importXmjgTb((TaskXcJgTb)gallery, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (type.equals("5")) {
            for (Gallery gallery : galleries) {
                if (gallery instanceof TaskXfjbTb) {
                    if (!importXfjbTb((TaskXfjbTb)gallery, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (type.equals("6")) {
            for (Gallery gallery : galleries) {
                if (gallery instanceof TaskDczfTb) {
                    if (!importDczfTb((TaskDczfTb)gallery, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (type.equals("7")) {
            for (Gallery gallery : galleries) {
                if (gallery instanceof TaskJflzFw) {
                    if (!importJflzTb((TaskJflzFw)gallery, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        } else if (type.equals("-7")) {
            // "-7" takes TaskLzgdTb into the same lzgd parcel table that "7" fills from
            // TaskJflzFw.
            for (Gallery gallery : galleries) {
                if (gallery instanceof TaskLzgdTb) {
                    if (!importLzgdTb((TaskLzgdTb)gallery, error)) {
                        blRet = false;
                        break;
                    }
                }
            }
        }
        return blRet;
    }

    /**
     * Closes and drops the db handle and clears the singleton, so the next getInstance builds a
     * new object with no storage client, empty back-entity lists and reset counters. Listeners
     * already installed on a client still refer to this object.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }

        if (instance != null)
            instance = null;
    }
}
