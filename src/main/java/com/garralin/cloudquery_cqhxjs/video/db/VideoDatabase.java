/*
 * Keeps one shared handle per configured database path and reopens it when that path changes.
 * Writes collapse each group of alias fields of a VideoRequest to its first non-empty value, and
 * reads copy each stored column back into every alias. Methods taking a StringBuffer clear it
 * first and fill it with a message on failure; database errors are caught and reported through the
 * boolean result rather than thrown.
 */
package com.garralin.cloudquery_cqhxjs.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;

import java.io.File;

/**
 * The user's video call requests (video.db, table video_request, made here on first use). A
 * request is stored when the server accepted it, marked answered (state 2) when the call comes,
 * and removed when the user acknowledges a timed-out one.
 */
public class VideoDatabase {
    private static final String TABLE = "video_request";
    /**
     * Shared instance, replaced once SurveyApp.VIDEO_DB_DIR_PATH no longer equals dbPath.
     */
    private static VideoDatabase instance;
    private SQLiteDatabase db;
    /**
     * The configured path as read at open time, possibly null; the files-dir fallback is not
     * stored, so a null setting keeps matching null.
     */
    private String dbPath;

    private VideoDatabase(Context context) {
        dbPath = SurveyApp.VIDEO_DB_DIR_PATH;
        String path = dbPath;
        // The setting is used as the database file path itself; when it is unset, the app's
        // private files dir holds video.db.
        if (path == null) {
            path = new File(context.getFilesDir(), "video.db").getAbsolutePath();
        }
        File file = new File(path);
        // openOrCreateDatabase creates the file but not missing parent folders.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // f_id is the primary key, so there is one row per call room code; an existing table is
        // kept as it is.
        db.execSQL("create table if not exists " + TABLE + " (f_id text primary key, f_tubanid text, f_prjid text, "
                + "f_bizid text, f_bizname text, f_name text, f_tbbh text, f_xzqdm text, f_requesttime text, "
                + "f_requesttype integer, f_status integer)");
    }

    public static synchronized VideoDatabase getInstance(Context context) {
        // The file is per user: another login opens that user's file.
        if (instance == null || !TextUtils.equals(instance.dbPath, SurveyApp.VIDEO_DB_DIR_PATH)) {
            if (instance != null) {
                // The old handle is closed before reopening, so a VideoDatabase kept from before
                // the switch holds a closed database.
                instance.db.close();
            }
            instance = new VideoDatabase(context);
        }
        return instance;
    }

    /**
     * Stores a request the server accepted; its id is the code the server returned.
     */
    public boolean addVideoRequest(VideoRequest request, StringBuffer error) {
        // Cleared first so the error text describes only this call.
        error.setLength(0);
        ContentValues values = new ContentValues();
        // first picks the earliest non-empty alias, e.g. id null, requestBody "" and roomId "R1"
        // store "R1".
        values.put("f_id", first(request.id, request.requestBody, request.roomId));
        values.put("f_tubanid", first(request.tubanId, request.galleryId, request.tbId));
        values.put("f_prjid", first(request.prjId, request.projId));
        values.put("f_bizid", request.bizId);
        values.put("f_bizname", first(request.bizName, request.taskName));
        values.put("f_name", request.name);
        values.put("f_tbbh", first(request.tbbh, request.number, request.code));
        values.put("f_xzqdm", request.xzqdm);
        values.put("f_requesttime", request.requestTime);
        values.put("f_requesttype", request.requestType);
        // An unset status (0) is stored as 1, waiting for the call.
        values.put("f_status", request.status == 0 ? 1 : request.status);
        try {
            // REPLACE deletes any row with the same f_id and inserts this one; -1 means the insert
            // failed.
            return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            error.append("addVideoRequest: ").append(e.getMessage());
            return false;
        }
    }

    /**
     * The same as addVideoRequest, under the name the daily-task screen uses.
     */
    public boolean insertVideoRequest(VideoRequest request, StringBuffer error) {
        return addVideoRequest(request, error);
    }

    /**
     * The same as addVideoRequest, under the name the configured-task screen uses.
     */
    public boolean addRequest(VideoRequest request, StringBuffer error) {
        return addVideoRequest(request, error);
    }

    /**
     * Whether a request for this parcel of this task is stored.
     */
    public boolean hasVideo(String bizId, String tubanId) {
        Cursor cursor = null;
        try {
            // String.valueOf turns a null argument into the text "null", which matches only rows
            // that stored that text, never a NULL column.
            cursor = db.rawQuery("select f_id from " + TABLE + " where f_bizid = ? and f_tubanid = ?",
                    new String[]{String.valueOf(bizId), String.valueOf(tubanId)});
            return cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isVideoRequestSent(String bizId, String tubanId) {
        return hasVideo(bizId, tubanId);
    }

    /**
     * The newest request still waiting for its call (state 1).
     */
    public boolean queryLatestRequest(VideoRequest request, StringBuffer error) {
        // The cast compares times as numbers; as text, "999" would sort above "1000".
        return query("select * from " + TABLE + " where f_status = 1 order by cast(f_requesttime as integer) desc limit 1",
                new String[0], request, error);
    }

    /**
     * Fills the request of the call room request.roomId (or request.id).
     */
    public boolean getVideoRecord(VideoRequest request, StringBuffer error) {
        // roomId wins over id; with both empty the lookup is for the text "null", which normally
        // finds nothing and returns false with the no-record message.
        return query("select * from " + TABLE + " where f_id = ?",
                new String[]{String.valueOf(first(request.roomId, request.id))}, request, error);
    }

    public boolean updateVideoState(String roomId, int state, StringBuffer error) {
        error.setLength(0);
        ContentValues values = new ContentValues();
        values.put("f_status", state);
        try {
            // Returns true even when no row has that f_id, since the affected-row count is not
            // checked.
            db.update(TABLE, values, "f_id = ?", new String[]{String.valueOf(roomId)});
            return true;
        } catch (Exception e) {
            error.append("updateVideoState: ").append(e.getMessage());
            return false;
        }
    }

    public boolean removeRequest(String id, StringBuffer error) {
        error.setLength(0);
        try {
            // Likewise true when nothing was deleted.
            db.delete(TABLE, "f_id = ?", new String[]{String.valueOf(id)});
            return true;
        } catch (Exception e) {
            error.append("removeRequest: ").append(e.getMessage());
            return false;
        }
    }

    private boolean query(String sql, String[] args, VideoRequest request, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            // With no match the request is left unchanged and error gets the no-record message.
            if (!cursor.moveToFirst()) {
                error.append("没有视频记录");
                return false;
            }
            // Chained assignment writes the one stored value into every alias, mirroring the
            // first() calls in addVideoRequest.
            request.id = request.requestBody = request.roomId = cursor.getString(cursor.getColumnIndex("f_id"));
            request.tubanId = request.galleryId = request.tbId = cursor.getString(cursor.getColumnIndex("f_tubanid"));
            request.prjId = request.projId = cursor.getString(cursor.getColumnIndex("f_prjid"));
            request.bizId = cursor.getString(cursor.getColumnIndex("f_bizid"));
            request.bizName = request.taskName = cursor.getString(cursor.getColumnIndex("f_bizname"));
            request.name = cursor.getString(cursor.getColumnIndex("f_name"));
            request.tbbh = request.number = request.code = cursor.getString(cursor.getColumnIndex("f_tbbh"));
            request.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
            request.requestTime = cursor.getString(cursor.getColumnIndex("f_requesttime"));
            request.requestType = cursor.getInt(cursor.getColumnIndex("f_requesttype"));
            request.status = cursor.getInt(cursor.getColumnIndex("f_status"));
            // A stored empty or null name falls back to the task name.
            if (TextUtils.isEmpty(request.name)) {
                request.name = request.bizName;
            }
            return true;
        } catch (Exception e) {
            error.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, or null when none is; e.g.
     * first(null, "", "P2") is "P2".
     */
    private static String first(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
