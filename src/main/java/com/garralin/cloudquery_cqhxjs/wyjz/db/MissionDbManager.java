/*
 * Keeps one shared SQLite connection for the survey data and wraps reads and writes of its
 * layertype, Mission, Media and Media_Copy tables in methods that return a boolean or a count and
 * put failure text into a caller-supplied StringBuffer, which most of them clear first.
 * getInstance opens the file, copying the bundled wyjz.db asset when it is absent, and checkDb
 * adds columns that older files lack; closeDb drops both the connection and the singleton. Media
 * is edited in Media_Copy: loadCopyMediasByMissionId seeds it from Media, and
 * saveMediaFromCopyToMedia writes it back. Media blobs are encrypted with a caller-given key, and
 * multi-step changes share SQLite transactions.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.DencryptUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.TaskAreaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MissionDbManager {
    /**
     * Shared instance handed out by getInstance; closeDb resets it to null so the next getInstance
     * opens the file again.
     */
    private static MissionDbManager instance = null;
    /**
     * Used only by initDbMission, to copy the bundled database asset when the file is missing.
     */
    private Context context = null;
    /**
     * The single connection every method uses; it is null until initDbMission opens it and again
     * after closeDb, and getInstance treats a null here as a failed open.
     */
    private SQLiteDatabase database = null;

    /**
     * Opens the database and then patches its schema. A failed open leaves database null, which
     * getInstance detects; a failed schema check is only logged, and the instance is still used.
     */
    private MissionDbManager(Context context) {
        this.context = context;
        StringBuffer buffer = new StringBuffer();
        if (!initDbMission(SurveyApp.MISSION_DB_PATH, buffer)) {
            instance = null;
            return;
        }
        if (!checkDb(buffer)) {
            Log.e("haha", "WyjzDbManager: " + buffer.toString());
        }
    }

    //旧版数据库补充缺少的字段
    private boolean checkDb(StringBuffer error) {
        Cursor cursor = null;
        Cursor cursorMCopy = null;
        Cursor cursorM = null;
        try {
            if(error != null)
                error.setLength(0);
            String sql;
            // Each select * cursor is used only for its column names, which reflect the table as
            // it was when queried. A missing column is then added with ALTER TABLE ADD COLUMN,
            // which SQLite appends after the existing columns.
            sql = String.format(Locale.getDefault(), "select * from %s", "layertype");
            cursor = database.rawQuery(sql, null);
            if(cursor.getColumnIndex("startTime") == -1) {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN startTime NVARCHAR2", "layertype");
                database.execSQL(sql);
            }
            if(cursor.getColumnIndex("endTime") == -1) {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN endTime NVARCHAR2", "layertype");
                database.execSQL(sql);
            }
            if(cursor.getColumnIndex("requirement") == -1) {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN requirement NVARCHAR2", "layertype");
                database.execSQL(sql);
            }
            // videoInfo is added to both Media_Copy and Media, so both tables gain it at the end.
            // copyMediaToCopy and copyMediasToMedia move rows with insert ... select *, which
            // needs the two tables to have matching columns in matching order.
            sql = String.format(Locale.getDefault(), "select * from %s", "Media_Copy");
            cursorMCopy = database.rawQuery(sql, null);
            if(cursorMCopy.getColumnIndex("videoInfo") == -1) {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN videoInfo NVARCHAR2", "Media_Copy");
                database.execSQL(sql);
            }
            sql = String.format(Locale.getDefault(), "select * from %s", "Media");
            cursorM = database.rawQuery(sql, null);
            if(cursorM.getColumnIndex("videoInfo") == -1) {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN videoInfo NVARCHAR2", "Media");
                database.execSQL(sql);
            }

            return true;
        }
        catch (Exception e) {
            // Any SQL failure skips the remaining checks; the message goes into error and false is
            // returned.
            if(error != null) {
                error.append("checkDb error: ");
                if(e != null && e.getMessage()!= null)
                    error.append(e.getMessage());
            }
            return false;
        } finally {
            // Cursors are closed whatever happened, including the ones still null because an
            // earlier step threw.
            if(cursor != null)
                cursor.close();
            if(cursorMCopy != null)
                cursorMCopy.close();
            if(cursorM != null)
                cursorM.close();
        }
    }

    /**
     * Creates the shared manager lazily and returns null when the database could not be opened, so
     * callers must check the result before use.
     */
    public static MissionDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new MissionDbManager(context);
            // The constructor cannot report failure itself, so the new object is dropped here when
            // its database stayed null, and a later call tries again.
            if (instance.database == null) {
                instance = null;
            }
        }
        return instance;
    }

    /**
     * Counts Mission rows with f_state 1 and f_isApply 0 across all tasks. It returns 0 both when
     * none match and when the query fails, so callers tell the two cases apart by whether error is
     * non-empty afterwards; error must not be null, since it is cleared first.
     */
    public int getUnappliedMissionCount(StringBuffer error) {
        Cursor cursor = null;
        int count = 0;
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_isApply= 0 AND f_state=1",
                    "Mission");
            cursor = database.rawQuery(sql, null);
            // count(*) without grouping yields exactly one row, so moving to the first row is
            // enough.
            cursor.moveToFirst();
            count += cursor.getInt(0);
        } catch (Exception e) {
            error.append("getCGNumFromDb error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    };

    /**
     * After this, any later getInstance opens a fresh connection, while references still held to
     * this object see a null database.
     */
    public void closeDb() {
        if (database != null) {
            database.close();
            database = null;
        }
        instance = null;
    }

    /**
     * The unsubmitted (未提交) missions that MainActivity counts: the same as
     * getUnappliedMissionCount.
     */
    public int getUnsubmittedCount(StringBuffer error) {
        return getUnappliedMissionCount(error);
    }

    /**
     * closeDb under the name the app's logout uses.
     */
    public void close3() {
        closeDb();
    }

    /**
     * Fills missionList with the summary of my-task missions for one task and area. missionType 1
     * selects rows with f_state 1 and f_isApply 0; any other value selects rows with f_isApply 1
     * whatever their state, so missionType 2 returns every applied mission of the task in that
     * area. The list is cleared first.
     */
    public boolean loadMissionList(int missionType, String taskCode, String areaCode, List<Mission> missionList, StringBuffer error) {
        missionList.clear();
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql;
            // Locale.US keeps numbers formatted into the SQL in ASCII digits, whatever the device
            // locale is.
            if(missionType == 1)
                sql = String.format(Locale.US, "select * from %s where f_state = %d and f_isApply = 0 and f_layerType_code = ? and f_xzqdm= ? and f_isMyTask = 1",
                        "Mission", 1);
            else
                sql = String.format(Locale.getDefault(), "select * from %s where f_isApply = 1 and f_layerType_code = ? and f_xzqdm= ? and f_isMyTask = 1",
                        "Mission");
            // String.valueOf turns a null code into the text "null", so a null argument matches no
            // real code instead of failing the bind.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(taskCode), String.valueOf(areaCode)});
            while (cursor.moveToNext()) {
                Mission info = new Mission();
                // Columns are looked up by name, so their order in Mission does not matter here;
                // only these summary fields are read, and loadMissionDetail reads the full record.
                info.id = cursor.getString(cursor.getColumnIndex("f_id"));
                info.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                info.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                info.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                info.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                info.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                info.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                info.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                info.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                info.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                info.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;
                // f_wyjg is held as text. saveMissionJz writes an empty string for the value -1,
                // and -1 is also the default given to StringUtil.getInt here.
                info.wyjg = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_wyjg")), -1);
                info.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                info.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));
                missionList.add(info);
            }
            return true;
        } catch (Exception e) {
            error.append("getUploadListFromDb error: ").append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the downloaded description of a mission. A new id is inserted as my task with
     * f_loadStatus 2, and an existing row is updated only when its stored f_isMyCreate reads 0;
     * otherwise nothing is written and true is still returned. The update leaves f_state,
     * f_isApply, f_isMyCreate and the judgement columns alone, so local progress survives a
     * refresh, and it sets f_loadStatus to 2, which takes the row out of countNewMissionsOfTask.
     */
    public boolean saveMissionBasicInfo(Mission mission, StringBuffer error) {
        error.setLength(0);
        // Coordinates are bound as text and stay empty when the mission has no center.
        String centerX = "";
        String centerY = "";
        if(mission.center != null) {
            centerX = String.valueOf(mission.center.dLon);
            centerY = String.valueOf(mission.center.dLat);
        }
        Cursor cursor = null;
        try {
            String sql;
            Object[] bindArgs = null;

            boolean isExists = false;
            boolean isMyCreateInDb = false;//后台获取的是false，app创建的是true
            // The flag stored in the database decides whether the row may be overwritten, not the
            // flag on the passed mission.
            sql = String.format("select f_id, f_isMyCreate from %s where f_id=?", "Mission");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(mission.id)});
            if (cursor.moveToNext()) {
                isExists = true;
                isMyCreateInDb = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 0? false: true;
            }
            if (!isExists) {
                // Flags and tbmj are formatted into the SQL with Locale.US, so %f writes a dot and
                // keeps six decimals: a tbmj of 12.3456789 is stored as 12.345679. The bind array
                // must list its 21 values in the order of the ? placeholders.
                sql = String.format(Locale.US, "insert into %s(f_id, f_layerType_code, f_tbbh, f_tbybh, f_tblx, f_isMyTask, f_state, f_isApply, f_xzqdm, f_xzqmc, f_xzb, f_yzb, f_tbmj, f_bzsm, f_nydlbm, f_wydlbm, f_tz, f_sx, f_tbjtUrl, f_isMyCreate, f_cjxzqdm, f_cjxzqmc, f_sfzyjbnt, f_sfba, f_gzqlxdm, f_shape, f_loadStatus) values (?, ?, ?, ?, ?, %d, %d, %d, ?, ?, ?, ?, %f, ?, ?, ?, ?, ?, ?, %d, ?, ?, ?, ?, ?, ?, %d)",
                        "Mission", 1, mission.state, mission.isApply ? 1 : 0, mission.tbmj, mission.isMyCreate ? 1 : 0, 2);
                // sfzyjbnt and sfba are ints turned into text and passed to the three-argument
                // StringUtil.getString with "-1" and an empty string; loadMissionDetail reads
                // empty or "null" text back as -1.
                bindArgs = new Object[]{
                        StringUtil.getString(mission.id, ""), StringUtil.getString(mission.taskCode, ""), StringUtil.getString(mission.tbbh, ""),
                        StringUtil.getString(mission.ylTbbh, ""), StringUtil.getString(mission.tblx, ""),
                        StringUtil.getString(mission.xzqdm, ""), StringUtil.getString(mission.xzqmc, ""),
                        centerX, centerY, StringUtil.getString(mission.bzsm, ""),
                        StringUtil.getString(mission.nydlbm, ""), StringUtil.getString(mission.wydlbm, ""), StringUtil.getString(mission.tz, ""),
                        StringUtil.getString(mission.sx, ""), StringUtil.getString(mission.tbjtUrl, ""),
                        StringUtil.getString(mission.cjxzqdm, ""), StringUtil.getString(mission.cjxzqmc, ""),
                        StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", ""), StringUtil.getString(String.valueOf(mission.sfba), "-1", ""),
                        StringUtil.getString(mission.gzqlxdm, ""), StringUtil.getString(mission.shape, "")};
            } else if(isExists && !isMyCreateInDb){
                // f_id comes last in this bind array because it fills the where clause.
                sql = String.format(Locale.US, "update %s set f_layerType_code = ?, f_tbbh = ?, f_tbybh = ?, f_tblx = ?, f_isMyTask = %d, f_xzqdm = ?, f_xzqmc = ?, f_xzb = ?, f_yzb = ?, f_tbmj = %f, f_bzsm = ?, f_nydlbm = ?, f_wydlbm = ?, f_tz = ?, f_sx = ?, f_tbjtUrl = ?, f_cjxzqdm = ?, f_cjxzqmc = ?, f_sfzyjbnt = ?, f_sfba = ?, f_gzqlxdm = ?, f_shape = ?, f_loadStatus = %d where f_id = ?",
                        "Mission", 1, mission.tbmj, 2);
                bindArgs = new Object[]{
                        StringUtil.getString(mission.taskCode, ""), StringUtil.getString(mission.tbbh, ""),
                        StringUtil.getString(mission.ylTbbh, ""), StringUtil.getString(mission.tblx, ""),
                        StringUtil.getString(mission.xzqdm, ""), StringUtil.getString(mission.xzqmc, ""),
                        centerX, centerY, StringUtil.getString(mission.bzsm, ""),
                        StringUtil.getString(mission.nydlbm, ""), StringUtil.getString(mission.wydlbm, ""),
                        StringUtil.getString(mission.tz, ""), StringUtil.getString(mission.sx, ""), StringUtil.getString(mission.tbjtUrl, ""),
                        StringUtil.getString(mission.cjxzqdm, ""), StringUtil.getString(mission.cjxzqmc, ""),
                        StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", ""), StringUtil.getString(String.valueOf(mission.sfba), "-1", ""),
                        StringUtil.getString(mission.gzqlxdm, ""), StringUtil.getString(mission.shape, ""),
                        StringUtil.getString(mission.id, "")};

            } else sql = "";
            // sql is empty only for an existing app-created row, which is left as it is so that a
            // server copy does not overwrite it.
            if (!TextUtils.isEmpty(sql)) {
                database.execSQL(sql, bindArgs);
            }
            return true;
        } catch (Exception e) {
            error.append("saveMissionBasicInfoToDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the blob fields of one Media_Copy item found by mission.id. MediaData and
     * MediaDataMini are decrypted with secretKey into buffers the length of the stored bytes, and
     * a null blob clears the field. The video path goes through StringUtil.getString with "null"
     * and "", matching the literal "null" that String.valueOf stores for a null path. No matching
     * row leaves the item unchanged.
     */
    public boolean loadMediaDataFromCopy(MissionMedia mission, String secretKey, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format("select MediaData, MediaDataMini, VideoPath, VideoFlag from %s where id = ?", "Media_Copy");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(mission.id)});
            int i = 0;
            // Columns are read by position through i, in the order of the select list: 0
            // MediaData, 1 MediaDataMini, 2 VideoPath, 3 VideoFlag. Reordering the select requires
            // reordering these reads.
            while (cursor.moveToNext()) {
                byte[] dataCrypt = cursor.getBlob(i++);
                if (dataCrypt != null) {
                    byte[] data = new byte[dataCrypt.length];
                    // A failed decrypt returns false at once, leaving any field already read set
                    // on the item.
                    if (!DencryptUtil.decrypt(dataCrypt, secretKey, data, error)) {
                        return false;
                    }
                    mission.data = data;
                } else {
                    mission.data = null;
                }
                dataCrypt = cursor.getBlob(i++);
                if (dataCrypt != null) {
                    byte[] data = new byte[dataCrypt.length];
                    if (!DencryptUtil.decrypt(dataCrypt, secretKey, data, error)) {
                        return false;
                    }
                    mission.dataMini = data;
                } else {
                    mission.dataMini = null;
                }
                mission.videoPath = StringUtil.getString(cursor.getString(i++), "null", "");
                // VideoFlag is kept as raw bytes and is not decrypted.
                mission.videoFlag = cursor.getBlob(i++);
            }
            return true;
        } catch (Exception e) {
            error.append("getMediaDataAndMiniFromCopy error: ");
            error.append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes one media item into Media_Copy, encrypting data and dataMini with secretKey into
     * buffers of the same length. A non-empty mission.id updates that row by id. An empty id
     * inserts a new row under a fresh random UUID, which is stored back on the mission so later
     * saves update it. mission.id must not be null, and checkCode is stored as its current text.
     */
    public boolean saveMissionMediaToCopy(MissionMedia mission, String secretKey, StringBuffer checkCode, StringBuffer error) {
        error.setLength(0);
        try {
            String sql;
            byte[] data = null;
            byte[] dataMini = null;
            if(mission.type == 3 && TextUtils.isEmpty(mission.videoPath) && mission.videoFlag == null && mission.dataMini == null) {

            }
            // The choice depends on the id alone, with no lookup, so an id that is not in
            // Media_Copy makes the update match no row.
            boolean isUpdate = mission.id.length() > 0;
            if (isUpdate) {
                // Angle, Lon and Lat are formatted with Locale.US and six decimals, so a longitude
                // of 106.12345678 is written as 106.123457. Type, SubType and MediaIndex are
                // written only on insert, so an update keeps the item in its slot.
                sql = String.format(Locale.US, "update %s set MediaData = ?, MediaDataMini = ?, VideoPath = ?, VideoFlag = ?, UpdateTime = ?, Angle = %f, Lon = %f, Lat = %f, checkcode = ?, videoInfo = ? " +
                                " where id = ?",
                        "Media_Copy", mission.angle, mission.pos.dLon, mission.pos.dLat);
            } else {
                mission.id = UUID.randomUUID().toString();
                sql = String.format(Locale.US, "insert into %s(ID, jcbh, Jctbid, AreaCode, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, MediaData, MediaDataMini, VideoPath, VideoFlag, checkcode, videoInfo) values(?, ?, ?, ?, %d, ?, %f, %f, %f, %d, %d, ?, ?, ?, ?, ?, ?)",
                        "Media_Copy", mission.type, mission.angle, mission.pos.dLon, mission.pos.dLat,
                        mission.subType, mission.index);
            }
            // Encryption runs after the SQL is built but before anything is executed, so a failed
            // encrypt returns false with no row written.
            if (mission.data != null) {
                data = new byte[mission.data.length];
                if (!DencryptUtil.encrypt(mission.data, secretKey, data, error)) {
                    return false;
                }
            }
            if (mission.dataMini != null) {
                dataMini = new byte[mission.dataMini.length];
                if (!DencryptUtil.encrypt(mission.dataMini, secretKey, dataMini, error)) {
                    return false;
                }
            }
            Object[] bindArgs;
            if (isUpdate) {
                // String.valueOf stores a null videoPath or videoInfo as the text "null", which
                // the load methods check for; the id comes last for the where clause.
                bindArgs = new Object[]{data, dataMini, String.valueOf(mission.videoPath), mission.videoFlag,
                        String.valueOf(mission.updateTime), checkCode.toString(), String.valueOf(mission.videoInfo), mission.id};
            } else {
                // Order follows the insert's eleven ? placeholders: ID, jcbh, Jctbid, AreaCode,
                // UpdateTime, MediaData, MediaDataMini, VideoPath, VideoFlag, checkcode,
                // videoInfo.
                bindArgs = new Object[]{mission.id, String.valueOf(mission.jcbh), String.valueOf(mission.jctbid),
                        String.valueOf(mission.areaCode), String.valueOf(mission.updateTime), data, dataMini,
                        String.valueOf(mission.videoPath), mission.videoFlag, checkCode.toString(), String.valueOf(mission.videoInfo)};
            }
            database.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            error.append("saveMissionMediaToCopy error: ");
            error.append(e.toString());
            return false;
        }
    }

    /**
     * Reads the marker row that copyMediaChange keeps in Media_Copy for one Jctbid, the row with a
     * negative Type, and copies that Type into mission.type: -1 after saveMediaFromCopyToMedia, or
     * -2 when the marker was written with isExport. With no marker, mission.type keeps its value;
     * with several, the last one read wins. The buffer named req carries the error text.
     */
    public boolean loadMediaTypeChange(MissionMedia mission, StringBuffer req) {
        req.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where Jctbid = ? and Type < 0",
                    "Media_Copy");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(mission.jctbid)});
            while (cursor.moveToNext()) {
                mission.type = cursor.getInt(cursor.getColumnIndex("Type"));
            }
            return true;
        } catch (Exception e) {
            req.append("getCopyMissionMediaChange error: ");
            req.append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //保存到任务表任务数据
    public boolean saveTask(Task task, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            // Upserts by code: a lookup on layertype picks update or insert. The update leaves
            // LoadTime, SubmitTime and var1 untouched, so a refreshed task keeps its local
            // timestamps and current area code.
            String sql = String.format(Locale.getDefault(), "select * from %s where code = ?", "layertype");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(task.getCode())});
            Object[] bindArgs;
            //如果存在任务数据，则更新数据
            if (cursor.moveToNext()) {
                sql = String.format(Locale.getDefault(), "update %s set name = ?, startTime = ?, endTime = ?, requirement = ?  where code = ?",
                        "layertype");
                bindArgs = new Object[]{StringUtil.getString(task.getName(), ""),
                        StringUtil.getString(task.getStartTime(), ""), StringUtil.getString(task.getEndTime(), ""),
                        StringUtil.getString(task.getTaskRequirement(), ""),
                        StringUtil.getString(task.getCode(), "")};
            } else {
                sql = String.format("insert into %s(code, name, startTime, endTime, requirement) values (?, ?, ?, ?, ?)",
                        "layertype");
                bindArgs = new Object[]{StringUtil.getString(task.getCode(), ""), StringUtil.getString(task.getName(), ""), StringUtil.getString(task.getStartTime(), ""),
                        StringUtil.getString(task.getEndTime(), ""), StringUtil.getString(task.getTaskRequirement(), "")};
            }
            android.util.Log.i("test", "saveTaskToDb: " + sql);
            database.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            error.append("saveTaskToDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the Media_Copy rows of one Jctbid that share type, subType and index. The slot, not
     * the row id, identifies the item, so every row in that slot is removed. Android transactions
     * nest, so when a caller already holds one, this one commits only with the caller's.
     */
    public boolean deleteMediaFromCopy(String jctbid, int type, int subType, int index, StringBuffer error) {
        error.setLength(0);
        database.beginTransaction();
        try {
            String sql = String.format(Locale.US, "delete from '%s' where Jctbid=? and Type = %d and SubType = %d and MediaIndex = %d",
                    "Media_Copy", type, subType, index);
            database.execSQL(sql, new Object[]{String.valueOf(jctbid)});
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            error.append("deleteMediaFromCopy error: ");
            error.append(e.toString());
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Lists the Media_Copy items of one Jctbid with the given type and subType, decrypting each
     * item's data. When the Jctbid has no positive-type rows in the copy, it is first seeded from
     * Media, so later edits act on the copy and Media stays as it was until
     * saveMediaFromCopyToMedia. Type 1 and 2 items are listed; type 3 items are listed only with
     * an existing video file; anything else, such as type 3 with no path, is left out.
     */
    public boolean loadCopyMediasByMissionId(String jctbid, int type, int subType, List<MissionMedia> mediaList, String secretKey, StringBuffer error) {
        error.setLength(0);
        mediaList.clear();
        Cursor cursor = null;
        Cursor mediaCursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select Jctbid from %s where Jctbid=? and Type > 0", "Media_Copy");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(jctbid)});
            // A marker row alone, with a negative Type, does not count, so a Jctbid whose copy
            // holds only its marker is seeded from Media again.
            if (!cursor.moveToNext()) {
                // Media_Copy表中没有该图斑的媒体，从Media表复制
                if (!copyMediaToCopy(jctbid, error)) {
                    return false;
                }
            }
            // The positions read below follow this select list: 0 id, 1 AreaCode, 2 Jcbh, 3
            // UpdateTime, 4 Angle, 5 Lon, 6 Lat, 7 MediaIndex.
            String mediaSql = String.format(Locale.US, "select id, AreaCode,Jcbh, UpdateTime, Angle, Lon, Lat, MediaIndex from %s where Jctbid = ? and Type = %d and SubType = %d",
                    "Media_Copy", type, subType);
            mediaCursor = database.rawQuery(mediaSql, new String[]{String.valueOf(jctbid)});
            while (mediaCursor.moveToNext()) {
                MissionMedia mission = new MissionMedia();
                mission.jctbid = jctbid;
                mission.id = mediaCursor.getString(0);
                mission.areaCode = mediaCursor.getString(1);
                mission.jcbh = mediaCursor.getString(2);
                mission.type = type;
                mission.updateTime = mediaCursor.getString(3);
                mission.angle = (float) mediaCursor.getDouble(4);
                mission.pos.dLon = mediaCursor.getDouble(5);
                mission.pos.dLat = mediaCursor.getDouble(6);
                mission.subType = subType;
                mission.index = mediaCursor.getInt(7);
                // Decrypts data and dataMini and reads the video path of this item; this call
                // clears error first, so earlier text in the buffer is lost.
                loadMediaDataFromCopy(mission, secretKey, error);
                // A type 3 item whose video file is no longer on disk has its slot removed from
                // the copy and is skipped, so it is not listed again.
                if(mission.type == 3 && !TextUtils.isEmpty(mission.videoPath)) {
                    File file = new File(mission.videoPath);
                    if(!file.exists()) {
                        deleteMediaFromCopy(mission.jctbid, mission.type, mission.subType, mission.index, error);
                        continue;
                    }
                    mediaList.add(mission);
                } else if(mission.type == 1 || mission.type == 2){
                    mediaList.add(mission);
                }
            }
            return true;
        } catch (Exception e) {
            error.append("getMissionMediaByMissionIdFromCopy error: ");
            error.append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
        // Reached only after an exception was caught, with its text already in error.
        return false;
    }

    /**
     * Sets f_state for one mission; an id with no row changes nothing and still returns true. On
     * failure error holds only the exception message, which appends as "null" when the exception
     * has none.
     */
    public boolean updateMissionState(String missionId, int state, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.US, "update %s set f_state = %d where f_id = ?",
                    "Mission", state);
            database.execSQL(sql, new Object[]{String.valueOf(missionId)});
            return true;
        } catch (Exception e) {
            error.append(e.getMessage());
            return false;
        }
    }

    /**
     * Stores time in layertype.LoadTime as decimal text, so 123456789 becomes "123456789", which
     * loadTask reads back as text. An empty or null taskCode does nothing and returns true.
     */
    public boolean updateTaskLoadTime(String taskCode, long time, StringBuffer error) {
        error.setLength(0);
        if (!TextUtils.isEmpty(taskCode)) {
            try {
                String sql = String.format(Locale.getDefault(), "update %s set LoadTime = ? where code = ?",
                        "layertype");
                database.execSQL(sql, new Object[]{String.valueOf(time), taskCode});
            } catch (Exception e) {
                error.append("updateTaskLoadTime error: " + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Fills mission with every stored column of one my-task row, skipping rows at f_loadStatus 1,
     * the id-only rows that saveNewMissionId inserts before details arrive. No match returns true
     * with mission untouched, so callers must check a field they expect to be set. f_isMyTask,
     * f_isApply and f_isMyCreate are true only at 1; f_tbyzx and f_gdlx are true at any non-zero
     * value.
     */
    public boolean loadMissionDetail(String missionId, Mission mission, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.US, "select * from %s where f_id = ? and f_isMyTask = 1 and f_loadStatus != %d",
                    "Mission", 1);
            cursor = database.rawQuery(sql, new String[]{String.valueOf(missionId)});
            while (cursor.moveToNext()) {
                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.tblx = cursor.getString(cursor.getColumnIndex("f_tblx"));
                mission.isMyTask = cursor.getInt(cursor.getColumnIndex("f_isMyTask")) == 1;
                mission.state = cursor.getInt(cursor.getColumnIndex("f_state"));
                mission.isApply = cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1;
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.bzsm = cursor.getString(cursor.getColumnIndex("f_bzsm"));
                mission.nydlbm = cursor.getString(cursor.getColumnIndex("f_nydlbm"));
                mission.wydlbm = cursor.getString(cursor.getColumnIndex("f_wydlbm"));
                mission.tz = cursor.getString(cursor.getColumnIndex("f_tz"));
                mission.sx = cursor.getString(cursor.getColumnIndex("f_sx"));
                mission.tbjtUrl = cursor.getString(cursor.getColumnIndex("f_tbjtUrl"));
                mission.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;
                mission.cjxzqdm = cursor.getString(cursor.getColumnIndex("f_cjxzqdm"));
                mission.cjxzqmc = cursor.getString(cursor.getColumnIndex("f_cjxzqmc"));
                String tempSfzyjbnt = cursor.getString(cursor.getColumnIndex("f_sfzyjbnt"));
                // sfzyjbnt and sfba are text columns: empty text or the text "null" becomes -1,
                // and anything else is parsed, so "1" gives 1. Text that is not a whole number
                // throws, and the method returns false.
                if(TextUtils.isEmpty(tempSfzyjbnt) || "null".equals(tempSfzyjbnt))
                    mission.sfzyjbnt = -1;
                else
                    mission.sfzyjbnt = Integer.parseInt(tempSfzyjbnt);
                String tempSfba = cursor.getString(cursor.getColumnIndex("f_sfba"));
                if(TextUtils.isEmpty(tempSfba) || "null".equals(tempSfba))
                    mission.sfba = -1;
                else
                    mission.sfba = Integer.parseInt(tempSfba);
                mission.gzqlxdm = cursor.getString(cursor.getColumnIndex("f_gzqlxdm"));

                mission.wyjg = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_wyjg")), -1);
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyrddl = cursor.getString(cursor.getColumnIndex("f_wyrddl"));
                mission.tbyzx = cursor.getInt(cursor.getColumnIndex("f_tbyzx")) != 0;
                // f_sfjz is stored as text; the default given to StringUtil.getInt is 1, and the
                // flag is true unless the result is 0.
                mission.sfjz = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_sfjz")), 1) != 0;
                mission.wjzlx = cursor.getString(cursor.getColumnIndex("f_wjzlx"));
                mission.wybz = cursor.getString(cursor.getColumnIndex("f_wybz"));
                mission.dcbz = cursor.getString(cursor.getColumnIndex("f_dcbz"));
                mission.bghqsdwmc = cursor.getString(cursor.getColumnIndex("f_bghqsdwmc"));
                mission.bghqsxz = cursor.getString(cursor.getColumnIndex("f_bghqsxz"));
                mission.tbbj = cursor.getString(cursor.getColumnIndex("f_tbbj"));
                // f_bjshape is a blob read as raw bytes; saveMissionJz writes it back as bytes.
                mission.bjshape = cursor.getBlob(cursor.getColumnIndex("f_bjshape"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));
                mission.gdlx = cursor.getInt(cursor.getColumnIndex("f_gdlx")) != 0;
                mission.gdxhbz = cursor.getString(cursor.getColumnIndex("f_gdxhbz"));
                mission.czcbz = cursor.getString(cursor.getColumnIndex("f_czcbz"));
                mission.xxtbkd = cursor.getString(cursor.getColumnIndex("f_xxtbkd"));
                mission.jzsm = cursor.getString(cursor.getColumnIndex("f_jzsm"));
            }
            return true;
        } catch (Exception e) {
            error.append("" + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads one Media item by id, then its decrypted data and video path through
     * loadMediaFromMedia. A type 3 item whose video file no longer exists is removed from Media by
     * its id.
     */
    public boolean loadMissionMedia(String id, MissionMedia mission, String secretKey, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format("select id, AreaCode, Jcbh, Jctbid, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, checkcode from %s where id = ?",
                    "Media");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                // Positions follow the select list, from 0 id to 11 checkcode.
                mission.id = cursor.getString(0);
                mission.areaCode = cursor.getString(1);
                mission.jcbh = cursor.getString(2);
                mission.jctbid = cursor.getString(3);
                mission.type = cursor.getInt(4);
                mission.updateTime = cursor.getString(5);
                mission.angle = (float) cursor.getDouble(6);
                mission.pos.dLon = cursor.getDouble(7);
                mission.pos.dLat = cursor.getDouble(8);
                mission.subType = cursor.getInt(9);
                mission.index = cursor.getInt(10);
                mission.checkCode = cursor.getString(11);
                loadMediaFromMedia(mission, secretKey, error);
                if(mission.type == 3 && !TextUtils.isEmpty(mission.videoPath)) {
                    File file = new File(mission.videoPath);
                    if (!file.exists()) {
                        deleteMissionMedia(mission.id, error);
                        mission = null;
                        continue;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            error.append("getMissionMedia error: ");
            error.append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills task from the layertype row with this code, each text field passed to
     * StringUtil.getString with an empty default; var1 holds the current area code. A missing row
     * sets the task's code to null, which loadTaskList uses to skip it, and an empty code leaves
     * task untouched and returns true.
     */
    public boolean loadTask(String code, Task task, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            if(!TextUtils.isEmpty(code)) {
                String sql = String.format(Locale.getDefault(), "select * from %s where code=?",
                        "layertype");
                cursor = database.rawQuery(sql, new String[]{code});
                if (cursor.moveToNext()) {
                    task.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                    task.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                    task.setStartTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("startTime")), ""));
                    task.setEndTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("endTime")), ""));
                    task.setTaskRequirement(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requirement")), ""));
                    task.setLoadTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("LoadTime")), ""));
                    task.setSubmitTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("SubmitTime")), ""));
                    task.setCurAreaCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("var1")), ""));
                } else {
                    task.setCode(null);
                }
            }

            return true;
        } catch (Exception e) {
            error.append("getTaskListFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the area name for an area code from Mission rows: the first non-empty value among the
     * distinct f_xzqmc values, or an empty name when there is none. The entity receives both code
     * and name; an empty code leaves it untouched.
     */
    public boolean loadAreaName(String areaCode, TaskAreaEntity areaEntity, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(areaCode)) {
                String sql = String.format(Locale.getDefault(), "select distinct f_xzqmc from %s where f_xzqdm = ?",
                        "Mission");
                cursor = database.rawQuery(sql, new String[]{areaCode});
                String areaName = "";
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        areaName = name;
                        break;
                    }
                }
                areaEntity.setAreaName(areaName);
                areaEntity.setAreaCode(areaCode);
            }
            return true;
        } catch (Exception e) {
            error.append("getAreaNameByCodeFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * isApply is unboxed before the try, so it must not be null. The 1 or 0 written here is what
     * getUnappliedMissionCount, hasUploadMission and loadMissionList filter on.
     */
    public boolean updateApply(String missionId, Boolean isApply, StringBuffer error) {
        int flag = isApply ? 1 : 0;
        error.setLength(0);
        try {
            String sql = String.format(Locale.US, "update %s set f_isApply = %d where f_id = ?",
                    "Mission", flag);
            database.execSQL(sql, new Object[]{String.valueOf(missionId)});
            return true;
        } catch (Exception e) {
            error.append("updateApply error: ");
            error.append(e.toString());
            return false;
        }
    }

    /**
     * Writes edited media from Media_Copy back to Media for one Jctbid: it removes that Jctbid's
     * Media rows, copies every positive-type row from the copy, then records a -1 marker through
     * copyMediaChange. The three steps share one transaction, so a false return or an exception
     * before setTransactionSuccessful rolls all of them back, including the inner transaction of
     * copyMediasToMedia. Media_Copy keeps its rows.
     */
    public boolean saveMediaFromCopyToMedia(String jctbid, String jcbh, String areaCode, StringBuffer error) {
        error.setLength(0);
        database.beginTransaction();
        try {
            // The delete must come first, because the copy step adds rows with insert ... select *
            // and would otherwise leave the old rows beside the copied ones.
            if (!deleteMissionMedias(jctbid, error)) {
                return false;
            }
            if (!copyMediasToMedia(jctbid, error)) {
                return false;
            }
            if (!copyMediaChange(jctbid, jcbh, false, areaCode, error)) {
                return false;
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            error.append("saveMediaFromCopyToMedia error: ");
            error.append(e.toString());
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets f_tbbh for one mission. Unlike most methods here it does not clear error first, so
     * earlier text stays in the buffer and a failure appends to it.
     */
    public boolean updateMissionTbbh(String tbbh, String missionId, StringBuffer error) {
        try {
            String sql = String.format(Locale.getDefault(),"update %s set f_tbbh = ? where f_id = ?",
                    "Mission");
            database.execSQL(sql, new Object[]{String.valueOf(tbbh), String.valueOf(missionId)});
            return true;
        } catch (Exception e) {
            error.append("updateZZBGTbbh error: ");
            error.append(e.toString());
            return false;
        }
    }

    /**
     * Keeps one marker row per Jctbid in Media_Copy whose negative type records what last happened
     * to that item's media: -1 normally, -2 when isExport is true. An existing marker gets its
     * type changed; otherwise a new row holding only Jcbh, Jctbid, type and AreaCode is inserted.
     * loadMediaTypeChange reads it, and copyMediasToMedia skips it because it copies only positive
     * types.
     */
    public boolean copyMediaChange(String jctbid, String jcbh, boolean isExport, String areaCode, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            int type = -1;
            String sql;
            Object[] bindArgs;
            if (isExport) {
                type = -2;
            }
            sql = String.format(Locale.getDefault(), "select Jctbid, type from '%s' where Jctbid=? and type < 0",
                    "Media_Copy");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(jctbid)});
            if (cursor.moveToNext()) {
                sql = String.format(Locale.US, "update '%s' set type = %d where Jctbid=? and Type < 0",
                        "Media_Copy", type);
                bindArgs = new Object[]{String.valueOf(jctbid)};
            } else {
                // Locale.US writes the negative type in plain ASCII, so -2 appears literally in
                // the values list.
                sql = String.format(Locale.US, "insert into %s(Jcbh, Jctbid, type, AreaCode) values (?, ?, %d, ?)",
                        "Media_Copy", type);
                bindArgs = new Object[]{String.valueOf(jcbh), String.valueOf(jctbid), String.valueOf(areaCode)};
            }
            database.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            error.append("copyMediaChange error: ");
            error.append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens missionDbPath read-write, first copying the bundled wyjz.db asset into the app's
     * database directory when no file is there. Without the create flag, openDatabase throws if
     * the file is still absent; that failure is reported in error, false is returned, and database
     * stays null.
     */
    public boolean initDbMission(String missionDbPath, StringBuffer error) {
        error.setLength(0);
        try {
            File file = new File(missionDbPath);
            if (!file.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.WYJZ_DB_DIR_PATH, "wyjz.db");
            }
            database = SQLiteDatabase.openDatabase(missionDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (Exception e) {
            error.append("initDbMission error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Appends the name of the first layertype row with this code to taskName, which stays empty
     * when no row matches or taskCode is empty; both buffers are cleared first.
     */
    public boolean loadTaskName(String taskCode,StringBuffer taskName, StringBuffer error) {
        error.setLength(0);
        taskName.setLength(0);
        Cursor cursor = null;
        try {
            if(!TextUtils.isEmpty(taskCode)) {
                String sql = String.format(Locale.getDefault(), "select * from %s where code=?",
                        "layertype");
                cursor = database.rawQuery(sql, new String[]{taskCode});
                if (cursor.moveToNext()) {
                    taskName.append(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                }
            }

            return true;
        } catch (Exception e) {
            error.append("getTaskListFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reports through isUpload whether the task has any mission with f_state 1 and f_isApply 0:
     * the builder holds "true" when at least one exists and stays empty otherwise. The boolean
     * result only tells whether the query ran.
     */
    public boolean hasUploadMission(String taskCode, StringBuilder isUpload, StringBuffer error) {
        error.setLength(0);
        isUpload.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.US, "select * from %s where f_state = %d and f_isApply = 0" +
                            " and f_layerType_code = ?", "Mission", 1);
            cursor = database.rawQuery(sql, new String[]{String.valueOf(taskCode)});
            if (cursor.moveToNext()) {
                isUpload.append("true");
            }
            return true;
        } catch (Exception e) {
            error.append("getUploadListFromDb error: ").append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists every Media item of one mission, Jctbid being the mission's f_id, with data decrypted
     * through loadMediaFromMedia. The type rules match loadCopyMediasByMissionId, except that a
     * type 3 item with a missing video file is removed from Media by its id.
     */
    public boolean loadMissionMedias(String missionId, List<MissionMedia> mediaList, String secretKey, StringBuffer error) {
        error.setLength(0);
        mediaList.clear();
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(
                            "select id, AreaCode,Jcbh, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, checkcode, videoInfo from %s where Jctbid = ?",
                    "Media");
            // Positions read below follow the select list, from 0 id to 11 videoInfo.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(missionId)});
            while (cursor.moveToNext()) {
                MissionMedia mission = new MissionMedia();
                mission.jctbid = missionId;
                mission.id = cursor.getString(0);
                mission.areaCode = cursor.getString(1);
                mission.jcbh = cursor.getString(2);
                mission.type = cursor.getInt(3);
                mission.updateTime = cursor.getString(4);
                mission.angle = (float) cursor.getDouble(5);
                mission.pos.dLon = cursor.getDouble(6);
                mission.pos.dLat = cursor.getDouble(7);
                mission.subType = cursor.getInt(8);
                mission.index = cursor.getInt(9);
                mission.checkCode = cursor.getString(10);
                mission.videoInfo = cursor.getString(11);
                loadMediaFromMedia(mission, secretKey, error);
                if(mission.type == 3 && !TextUtils.isEmpty(mission.videoPath)) {
                    File file = new File(mission.videoPath);
                    if(!file.exists()) {
                        deleteMissionMedia(mission.id, error);
                        continue;
                    }
                    mediaList.add(mission);
                } else if(mission.type == 1 || mission.type == 2){
                    mediaList.add(mission);
                }
            }
            return true;
        } catch (Exception e) {
            error.append("getMissionMediasByMissionId error: ");
            error.append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds one entry per distinct area code of the task's my-task missions past f_loadStatus 1,
     * naming each from Mission rows. An area whose name lookup fails is still listed, with an
     * empty name.
     */
    public boolean loadTaskAreas(String taskCode, List<TaskAreaEntity> taskAreaList, StringBuffer error) {
        taskAreaList.clear();
        List<String> areaCodeList = new ArrayList<>();
        if (!loadMyTaskAreaCodes(taskCode, areaCodeList, error)) {
            return false;
        }
        for (String areaCode : areaCodeList) {
            TaskAreaEntity taskArea = new TaskAreaEntity();
            taskArea.setTaskCode(taskCode);
            taskArea.setAreaCode(areaCode);
            if (!loadAreaName(areaCode, taskArea, error)) {
                taskArea.setAreaName("");
            }
            taskAreaList.add(taskArea);
        }
        return true;
    }

    /**
     * Sets f_isMyTask to 1 or 0. Many readers here filter on f_isMyTask = 1, so a 0 hides the
     * mission from those lists, counts and loadMissionDetail while its row remains.
     */
    public boolean updateIsMyTask(String missionId, boolean isMyTask, StringBuffer error) {
        int myTaskFlag = isMyTask ? 1 : 0;
        error.setLength(0);
        try {
            String sql = String.format(Locale.US, "update %s set f_isMyTask = %d where f_id = ?",
                    "Mission", myTaskFlag);
            database.execSQL(sql, new Object[]{String.valueOf(missionId)});
            return true;
        } catch (Exception e) {
            error.append("updateIsMyTask error: ");
            error.append(e.toString());
            return false;
        }
    }

    /**
     * Like loadTaskName, but takes the code as a buffer and appends the first non-empty name;
     * taskName stays empty when there is none.
     */
    public boolean loadTaskNameByCode(StringBuffer taskCode, StringBuffer taskName, StringBuffer error) {
        error.setLength(0);
        taskName.setLength(0);
        Cursor cursor = null;
        try {
            String sql =  String.format("select name from %s where code=?", "layertype");
            cursor = database.rawQuery(sql, new String[]{taskCode.toString()});

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    taskName.append(name);
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Replaces the stored task list with taskList inside one transaction: each task is upserted
     * with saveTask, then each stored task whose code is not in taskList is removed with
     * deleteTask. Example: stored A and B with new list B and C gives B updated, C inserted and A
     * deleted. Every task in taskList needs a non-null code, because equals is called on it.
     * deleteTask removes only the layertype row, so the missions of a dropped task remain.
     */
    public boolean saveTaskList(List<Task> taskList, StringBuffer errMsg) {
        errMsg.setLength(0);
        database.beginTransaction();
        boolean isSuccess = true;
        for (Task task : taskList) {
            if (!saveTask(task, errMsg)) {
                isSuccess = false;
                break;
            }
        }
        List<Task> oldTaskList = new ArrayList<>();
        // The stored list is read after the upserts, so it already includes the new tasks, which
        // the loop below finds and keeps.
        if (isSuccess && !loadAllTasks(oldTaskList, errMsg)) {
            isSuccess = false;
        }
        // 删除本地已不在新任务列表中的任务
        for (Task taskOld : oldTaskList) {
            boolean isFind = false;
            for (Task task : taskList) {
                if (task.getCode().equals(taskOld.getCode())) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                if (!deleteTask(taskOld.getCode(), errMsg)) {
                    isSuccess = false;
                    break;
                }
            }
        }
        // Without setTransactionSuccessful, endTransaction rolls back every saveTask and
        // deleteTask above.
        if (isSuccess) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        return isSuccess;
    }

    /**
     * Builds a Task for each distinct f_layerType_code among my-task missions, reading it from
     * layertype and skipping codes that have no layertype row. isMyTask is passed to
     * loadMyTaskCodes as isAll, so true also leaves out missions still at f_loadStatus 1. The
     * first failing lookup returns false.
     */
    public boolean loadTaskList(boolean isMyTask, List<Task> taskList, StringBuffer error) {
        error.setLength(0);
        taskList.clear();
        List<String> taskCodes = new ArrayList<>();
        if (!loadMyTaskCodes(isMyTask, taskCodes, error)) {
            return false;
        }
        if (taskCodes == null || taskCodes.size() == 0) {
            return true;
        }
        for (String taskCode : taskCodes) {
            Task task = new Task();
            if (!loadTask(taskCode, task, error)) {
                return false;
            }
            if (task.getCode() != null) {
                taskList.add(task);
            }
        }
        return true;
    }

    /**
     * Blanks the eighteen columns that saveMissionJz fills besides f_state, f_isApply, f_isMyTask
     * and f_layerType_code, writing empty strings, and sets f_state to mission.state. f_tbyzx,
     * f_sfjz, f_gdlx and f_bjshape also become empty text, not 0 or null. Only mission.id and
     * mission.state are read.
     */
    public boolean clearMissionJz(Mission mission, StringBuffer error) {
        error.setLength(0);
        try {
            String sql;
            sql = String.format(Locale.US, "update %s set f_wyjg = '%s', f_wylx = '%s', f_wyrddl= '%s', f_tbyzx='%s', f_sfjz = '%s', f_wjzlx = '%s', f_wybz = '%s', f_dcbz = '%s', f_bghqsdwmc = '%s', f_bghqsxz = '%s', f_tbbj = '%s', f_bjshape = '%s', f_wyjl = '%s', f_gdlx = '%s', f_gdxhbz = '%s', f_czcbz = '%s', f_xxtbkd = '%s', f_jzsm = '%s',  f_state= %d where f_id = ?",
                    "Mission", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    mission.state);
            database.execSQL(sql, new Object[]{String.valueOf(mission.id)});
        } catch (Exception e) {
            error.append("missionClearJZDb error: ");
            error.append(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Reads like loadMediaDataFromCopy but from Media, with one addition: when a video path is
     * present, the file at that path is read, decrypted with the same key and put in data in place
     * of MediaData. When FileUtil.getFileBytes returns null, the MediaData value stays.
     */
    public boolean loadMediaFromMedia(MissionMedia mission, String secretKey, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format("select MediaData, MediaDataMini, VideoPath, VideoFlag from %s where id = ?", "Media");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(mission.id)});
            int i = 0;
            while (cursor.moveToNext()) {
                byte[] dataCrypt = cursor.getBlob(i++);
                if (dataCrypt != null) {
                    byte[] data = new byte[dataCrypt.length];
                    if (!DencryptUtil.decrypt(dataCrypt, secretKey, data, error)) {
                        return false;
                    }
                    mission.data = data;
                } else {
                    mission.data = null;
                }

                dataCrypt = cursor.getBlob(i++);
                if (dataCrypt != null) {
                    byte[] data = new byte[dataCrypt.length];
                    if (!DencryptUtil.decrypt(dataCrypt, secretKey, data, error)) {
                        return false;
                    }
                    mission.dataMini = data;
                } else {
                    mission.dataMini = null;
                }

                mission.videoPath = StringUtil.getString(cursor.getString(i++), "null", "");
                mission.videoFlag = cursor.getBlob(i++);
                if(!TextUtils.isEmpty(mission.videoPath)) {
                    //视频文件解密后作为媒体数据
                    byte[] temp = FileUtil.getFileBytes(mission.videoPath);
                    if(null != temp) {
                        byte[] data = new byte[temp.length];
                        if (!DencryptUtil.decrypt(temp, secretKey, data, error)) {
                            return false;
                        }
                        mission.data = data;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            error.append("getMediaDataAndMini error: ");
            error.append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counterpart of updateTaskLoadTime for SubmitTime, which loadTask reads back; an empty code
     * does nothing and returns true.
     */
    public boolean updateTaskSubmitTime(String taskCode, long time, StringBuffer error) {
        error.setLength(0);
        if (!TextUtils.isEmpty(taskCode)) {
            try {
                String sql = String.format(Locale.getDefault(), "update %s set SubmitTime = ? where code = ?",
                        "layertype");
                database.execSQL(sql, new Object[]{String.valueOf(time), taskCode});
            } catch (Exception e) {
                error.append("updateTaskSubmitTime error: " + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Removes only the layertype row; deleteTaskCascade also removes the task's missions and
     * media. A null code does nothing, while an empty code runs the delete and matches only rows
     * whose code is empty.
     */
    public boolean deleteTask(String taskCode, StringBuffer error) {
        error.setLength(0);
        if (taskCode != null) {
            try {
                String sql = String.format(Locale.getDefault(), "delete from %s where code = ?",
                        "layertype");
                database.execSQL(sql, new Object[]{taskCode});
            } catch (Exception e) {
                error.append("delTaskInDb error: " + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the distinct f_xzqdm values of the task's my-task missions, leaving out rows at
     * f_loadStatus 1. Those id-only rows carry the empty f_xzqdm that saveNewMissionId writes, so
     * without the filter an empty area code would be listed. Values are added as read.
     */
    public boolean loadMyTaskAreaCodes(String taskCode, List<String> areaCodeList, StringBuffer error) {
        error.setLength(0);
        areaCodeList.clear();
        Cursor cursor = null;
        try {
            if(!TextUtils.isEmpty(taskCode)) {
                String sql = String.format(Locale.US, "select distinct f_xzqdm from %s where f_layerType_code = ? and f_isMyTask = 1 and f_loadStatus != %d",
                        "Mission", 1);
                cursor = database.rawQuery(sql, new String[]{taskCode});
                String areaCode;
                while (cursor.moveToNext()) {
                    areaCode = cursor.getString(0);
                    areaCodeList.add(areaCode);
                }
            }
            return true;
        } catch (Exception e) {
            error.append("getMyTaskAreaListFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every layertype row into a Task the same way loadTask reads one; saveTaskList uses the
     * result to find tasks to remove.
     */
    public boolean loadAllTasks(List<Task> taskList, StringBuffer error) {
        error.setLength(0);
        taskList.clear();
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(Locale.getDefault(), "select * from %s", "layertype");
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Task task = new Task();
                task.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                task.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                task.setStartTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("startTime")), ""));
                task.setEndTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("endTime")), ""));
                task.setTaskRequirement(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requirement")), ""));
                task.setLoadTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("LoadTime")), ""));
                task.setSubmitTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("SubmitTime")), ""));
                task.setCurAreaCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("var1")), ""));
                taskList.add(task);
            }
            return true;
        } catch (Exception e) {
            error.append("getTaskListFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects the distinct non-empty task codes among my-task missions; isAll true leaves out
     * missions at f_loadStatus 1, and false includes them. Example: a task whose only my-task
     * missions are id-only rows from saveNewMissionId is listed with false but not with true.
     */
    public boolean loadMyTaskCodes(boolean isAll, List<String> taskCodeList, StringBuffer error) {
        error.setLength(0);
        taskCodeList.clear();
        Cursor cursor = null;
        try {
            String sql;
            if (isAll) {
                sql = String.format(Locale.US, "select distinct f_layerType_code from %s where f_isMyTask = 1 and f_loadStatus != %d",
                        "Mission", 1);
            } else {
                sql = String.format(Locale.getDefault(), "select distinct f_layerType_code from %s where f_isMyTask = 1",
                        "Mission");
            }
            cursor = database.rawQuery(sql, null);
            String taskCode;
            while (cursor.moveToNext()) {
                taskCode = cursor.getString(0);
                if(!TextUtils.isEmpty(taskCode)) {
                    taskCodeList.add(taskCode);
                }
            }
            return true;
        } catch (Exception e) {
            error.append("getTaskCodeListFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts the task's my-task missions whose f_loadStatus is not 2, that is, rows
     * saveMissionBasicInfo has not yet filled, such as the status 1 rows from saveNewMissionId. It
     * returns 0 for an empty code and -1 when the query fails.
     */
    public int countNewMissionsOfTask(String taskCode, StringBuffer error) {
        error.setLength(0);
        int missionCount = 0;
        if(!TextUtils.isEmpty(taskCode)) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.US, "select count(*) from %s where f_layerType_code = ? and f_loadStatus != %d and f_isMyTask = 1",
                        "Mission", 2);
                cursor = database.rawQuery(sql, new String[]{taskCode});
                while (cursor.moveToNext()) {
                    missionCount = cursor.getInt(0);
                }
                return missionCount;
            } catch (Exception e) {
                error.append("getMyTaskNewMissionNumFromDb error: " + e.toString());
                return -1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return missionCount;
    }

    /**
     * Writes the judgement entered for one mission, inserting the row when absent and updating it
     * otherwise. Both paths set f_isApply to 0, so a saved judgement needs updateApply again, and
     * both take f_state, f_isMyTask and f_layerType_code from the passed mission. A wyjg of -1 is
     * stored as empty text, matching the -1 default loadMissionDetail uses when reading it, and
     * booleans are written as 1 or 0.
     */
    public boolean saveMissionJz(Mission mission, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "Mission");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(mission.id)});
            int isMycreate = mission.isMyCreate ? 1:0;
            int isMyTask = mission.isMyTask ? 1: 0;
            int tbyzx = mission.tbyzx ? 1 : 0;
            int sfjz = mission.sfjz ? 1 : 0;
            int gdlx = mission.gdlx ? 1 : 0;
            if (!cursor.moveToNext()) {
                // The insert fills only the id, task code, state flags and judgement columns; its
                // 17 ? placeholders run from f_id to f_bjshape, and the bind array below follows
                // that order.
                sql = String.format(Locale.US,
                        "insert into %s(f_id, f_state, f_isApply, f_isMyTask, f_layerType_code, f_wyjg, f_wylx, f_wyrddl, f_tbyzx, f_sfjz, f_wjzlx, f_wybz, f_dcbz, f_bghqsdwmc, f_bghqsxz, f_tbbj, f_wyjl, f_gdlx, f_gdxhbz, f_czcbz, f_xxtbkd, f_jzsm, f_bjshape)values(?, %d, %d, %d, ?, ?, ?, ?, %d, %d, ?, ?, ?,?, ?,?,?,%d,?,?,?,?,?)",
                        "Mission", mission.state, 0, isMyTask, tbyzx, sfjz, gdlx);

                database.execSQL(sql, new Object[]{String.valueOf(mission.id), StringUtil.getString(mission.taskCode, ""),
                        mission.wyjg == -1? "" : String.valueOf(mission.wyjg), StringUtil.getString(mission.wylx, ""), StringUtil.getString(mission.wyrddl, ""), StringUtil.getString(mission.wjzlx, ""),
                        StringUtil.getString(mission.wybz, ""), StringUtil.getString(mission.dcbz, ""), StringUtil.getString(mission.bghqsdwmc, ""), StringUtil.getString(mission.bghqsxz, ""), StringUtil.getString(mission.tbbj, ""),
                        StringUtil.getString(mission.wyjl, ""), StringUtil.getString(mission.gdxhbz, ""), StringUtil.getString(mission.czcbz, ""), StringUtil.getString(mission.xxtbkd, ""), StringUtil.getString(mission.jzsm, ""),
                        mission.bjshape});

            } else {
                sql = String.format(Locale.US,
                        "update %s set f_bjshape=?, f_state=%d, f_isApply=%d, f_isMyTask=%d, f_layerType_code=?,f_wyjg = ?, f_wylx = ?,  f_wyrddl=?, f_tbyzx= %d, f_sfjz= %d, f_wjzlx=?, f_wybz=?, f_dcbz=?, f_bghqsdwmc=?, f_bghqsxz=?, f_tbbj=?, f_wyjl=?, f_gdlx= %d, f_gdxhbz=?, f_czcbz=?, f_xxtbkd=?,f_jzsm=? where f_id = ?",
                        "Mission", mission.state, 0, isMyTask, tbyzx, sfjz, gdlx);
                // f_bjshape is the first ? in the update but the last in the insert, so the two
                // bind arrays differ in order; the id ends this one for the where clause.
                database.execSQL(sql, new Object[]{mission.bjshape, StringUtil.getString(mission.taskCode, ""),
                        mission.wyjg == -1? "" : String.valueOf(mission.wyjg), StringUtil.getString(mission.wylx, ""),
                        StringUtil.getString(mission.wyrddl, ""),
                        StringUtil.getString(mission.wjzlx, ""), StringUtil.getString(mission.wybz, ""),
                        StringUtil.getString(mission.dcbz, ""), StringUtil.getString(mission.bghqsdwmc, ""),
                        StringUtil.getString(mission.bghqsxz, ""), StringUtil.getString(mission.tbbj, ""),
                        StringUtil.getString(mission.wyjl, ""), StringUtil.getString(mission.gdxhbz, ""),
                        StringUtil.getString(mission.czcbz, ""), StringUtil.getString(mission.xxtbkd, ""),
                        StringUtil.getString(mission.jzsm, ""), StringUtil.getString(mission.id, "")});
            }
        } catch (Exception e) {
            error.append("missionSaveJZDb error: ");
            error.append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Lists the ids of the task's my-task missions marked with f_loadStatus 3, skipping empty ids.
     */
    public boolean loadNeedUpdateMissionIds(String taskCode, List<String> missionList, StringBuffer error) {
        error.setLength(0);
        missionList.clear();
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(Locale.US,
                    "select f_id from %s where f_isMyTask = 1 and f_layerType_code = ? and f_loadStatus = %d",
                    "Mission", 3);
            cursor = database.rawQuery(sql, new String[]{String.valueOf(taskCode)});
            while (cursor.moveToNext()) {
                String missionId = cursor.getString(0);
                if (!TextUtils.isEmpty(missionId)) {
                    missionList.add(missionId);
                }
            }
            return true;
        } catch (Exception e) {
            error.append("getNeedUpdateMissionIdListFromDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists the ids of all my-task missions, across every task, whose f_isMyCreate is not 1, that
     * is, missions not created in the app.
     */
    public boolean loadMyAllocatedMissionIds(List<String> missionList, StringBuffer error) {
        error.setLength(0);
        missionList.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select f_id, f_isMyCreate from %s where f_isMyTask = 1",
                    "Mission");
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String missionId = cursor.getString(0);
                int isMyCreate = cursor.getInt(1);
                if (!TextUtils.isEmpty(missionId) &&  isMyCreate != 1) {
                    missionList.add(missionId);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getMyAlocateMissionIds error: ").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts every my-task mission of the task whatever its f_loadStatus; -1 signals a failed
     * query. A null taskCode is bound as the text "null".
     */
    public int countMyNewMissions(String taskCode, StringBuffer error) {
        error.setLength(0);
        int missionCount = 0;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_isMyTask = 1 and f_layerType_code = ?",
                    "Mission");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(taskCode)});
            while (cursor.moveToNext()) {
                missionCount = cursor.getInt(0);
            }
            return missionCount;
        } catch (Exception e) {
            error.append("getMyNewMissionNumFromDb error: " + e.toString());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 如果任务id不在Mission表中，则新增一条；
     * 已经存在则将其标记为我的任务
     */
    public boolean saveNewMissionId(Mission info, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "Mission");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(info.id)});
            boolean isExists = false;
            // Any matching row makes this an existing mission; the loop only drains the cursor.
            while (cursor.moveToNext()) {
                isExists = true;
            }
            Object[] bindArgs;
            if (!isExists) {
                // A new row carries only the id, task code, f_loadStatus 1, an empty f_xzqdm and
                // f_isMyTask 1. Status 1 keeps it out of loadMissionDetail, loadMyTaskAreaCodes
                // and loadMyTaskCodes(true) until saveMissionBasicInfo fills it and sets status 2.
                sql = String.format(Locale.US, "insert into %s(f_id, f_layerType_code, f_loadStatus, f_xzqdm, f_isMyTask) values (?, ?, %d, '%s', %d)",
                        "Mission", 1, "", 1);
                bindArgs = new Object[]{String.valueOf(info.id), String.valueOf(info.taskCode)};
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_isMyTask = 1 where f_id = ?",
                        "Mission");
                bindArgs = new Object[]{String.valueOf(info.id)};
            }
            database.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            error.append("saveNewMissionIdToDb error: " + e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the same summary fields as loadMissionList, for the task's my-task missions in every
     * area whose f_state is anything but 0.
     */
    public boolean loadExportMissions(String taskCode, List<Mission> missionList, StringBuffer error) {
        error.setLength(0);
        missionList.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.US, "select * from %s where f_state != %d and f_layerType_code = ? and f_isMyTask = 1",
                    "Mission", 0);
            cursor = database.rawQuery(sql, new String[]{String.valueOf(taskCode)});
            while (cursor.moveToNext()) {
                Mission info = new Mission();
                info.id = cursor.getString(cursor.getColumnIndex("f_id"));
                info.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                info.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                info.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                info.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                info.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                info.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                info.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                info.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                info.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                info.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;
                info.wyjg = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_wyjg")), -1);
                info.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                info.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));
                missionList.add(info);
            }
            return true;
        } catch (Exception e) {
            error.append("getExportListFromDb error: ").append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes one Media row by its id; the load methods call it when the video file of a type 3
     * item is missing.
     */
    public boolean deleteMissionMedia(String id, StringBuffer error) {
        error.setLength(0);
        try {
            String sql;
            sql = String.format("delete from %s where id = ?", "Media");
            database.execSQL(sql, new Object[]{String.valueOf(id)});
            return true;
        } catch (Exception e) {
            error.append("delMissionMedia error: ");
            error.append(e.toString());
            return false;
        }
    }

    /**
     * Seeds Media_Copy with every Media row of one Jctbid through insert ... select *, so both
     * tables need the same columns in the same order, which checkDb keeps in step for videoInfo.
     * It runs in its own transaction, nested inside the caller's when there is one.
     */
    public boolean copyMediaToCopy(String jctbid, StringBuffer error) {
        error.setLength(0);
        database.beginTransaction();
        try {
            String sql;
            sql = String.format(Locale.getDefault(), "insert into '%s' select * from media where Jctbid=?",
                    "Media_Copy");
            database.execSQL(sql, new Object[]{String.valueOf(jctbid)});
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            error.append("copyFromMediaToCopy error: ");
            error.append(e.toString());
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes a mission and its media in one transaction: the Mission row, its Media_Copy rows and
     * its Media rows, with the mission id serving as Jctbid. A false from any step returns before
     * setTransactionSuccessful, so endTransaction rolls back every delete, including the one that
     * deleteMediaCopy marked successful in its inner transaction.
     */
    public boolean deleteMission(String id, StringBuffer error) {
        error.setLength(0);
        database.beginTransaction();
        try {
            if (!deleteMissionBasic(id, error)) {
                return false;
            }

            if (!deleteMediaCopy(id, error)) {
                return false;
            }

            if (!deleteMissionMedias(id, error)) {
                return false;
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Deletes only the Mission row; callers remove the media rows separately.
     */
    public boolean deleteMissionBasic(String id, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format("delete from %s where f_id = ?", "Mission");
            database.execSQL(sql, new Object[]{String.valueOf(id)});
            return true;
        } catch (Exception e) {
            error.append("deleteMissionBasic error: ");
            error.append(e.toString());
            return false;
        }
    }

    /**
     * Deletes every Media row with this Jctbid. It opens no transaction of its own, so it joins
     * whichever one the caller holds.
     */
    public boolean deleteMissionMedias(String jctbid, StringBuffer error) {
        error.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where Jctbid = ?", "Media");
            database.execSQL(sql, new Object[]{String.valueOf(jctbid)});
        } catch (Exception e) {
            error.append("delMissionMedias error: ");
            error.append(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Deletes every Media_Copy row of the Jctbid, marker row included, inside a transaction that
     * nests into the caller's.
     */
    public boolean deleteMediaCopy(String jctbid, StringBuffer error) {
        error.setLength(0);
        database.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "delete from '%s' where Jctbid=?",
                    "Media_Copy");
            database.execSQL(sql, new Object[]{String.valueOf(jctbid)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            error.append("deleteMediaFromCopy error: ");
            error.append(e.toString());
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Copies the positive-type Media_Copy rows of one Jctbid into Media with insert ... select *,
     * leaving marker rows behind. Media must already be cleared for this Jctbid, which
     * saveMediaFromCopyToMedia does first.
     */
    public boolean copyMediasToMedia(String jctbid, StringBuffer error) {
        error.setLength(0);
        database.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "insert into '%s' select * from '%s' where Jctbid=? and type > 0",
                    "Media", "Media_Copy");
            database.execSQL(sql, new Object[]{String.valueOf(jctbid)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            error.append("copyMediasFromCopyToMedia error: ");
            error.append(e.toString());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Returns true when a Mission row with this id exists. False covers both a missing row and a
     * failed query, and error stays empty in both cases.
     */
    public boolean isMissionExists(String id, StringBuffer error) {
        error.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "Mission");
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (!cursor.moveToNext()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes a task and everything under it in one transaction: the layertype row, the Media
     * rows, the Media_Copy rows, then the Mission rows. Each step runs only if the step before it
     * succeeded, and any false leaves the transaction unmarked, so endTransaction rolls every step
     * back.
     */
    public boolean deleteTaskCascade(String taskCode, StringBuffer error) {
        error.setLength(0);
        boolean isSuccess = false;
        database.beginTransaction();
        if (deleteTask(taskCode, error)) {
            // Both media deletes find their rows through a subquery on Mission, so they must run
            // before deleteTaskMissions; in the reverse order the subquery would match nothing and
            // the media rows would remain.
            if (deleteTaskMissionMedia(taskCode, error)) {
                if (deleteTaskMissionMediaCopy(taskCode, error)) {
                    if (deleteTaskMissions(taskCode, error)) {
                        isSuccess = true;
                    }
                }
            }
        }
        if (isSuccess) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
        return  isSuccess;
    }

    /**
     * Deletes the Media rows whose jctbid is the f_id of any mission of the task; a null code does
     * nothing and returns true.
     */
    public boolean deleteTaskMissionMedia(String taskCode, StringBuffer error) {
        error.setLength(0);
        if (taskCode != null) {
            try {
                String sql = String.format(Locale.getDefault(), "delete from %s where jctbid in (select f_id from %s where f_layerType_code = ?)",
                        "Media", "Mission");
                database.execSQL(sql, new Object[]{taskCode});
            } catch (Exception e) {
                e.printStackTrace();
                error.append("delTaskMissionMedia error: ").append(e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Same subquery as deleteTaskMissionMedia, applied to Media_Copy, so marker rows of the task's
     * missions go as well.
     */
    public boolean deleteTaskMissionMediaCopy(String taskCode, StringBuffer error) {
        error.setLength(0);
        if (taskCode != null) {
            try {
                String sql = String.format(Locale.getDefault(), "delete from %s where jctbid in (select f_id from %s where f_layerType_code = ?)",
                        "Media_Copy", "Mission");
                database.execSQL(sql, new Object[]{taskCode});
            } catch (Exception e) {
                e.printStackTrace();
                error.append("delTaskMissionMedia error: ").append(e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes every Mission row of the task, whether or not it is my task; deleteTaskCascade runs
     * it last because the media deletes depend on these rows.
     */
    public boolean deleteTaskMissions(String taskCode, StringBuffer error) {
        error.setLength(0);
        if (taskCode != null) {
            try {
                String sql = String.format(Locale.getDefault(), "delete from %s where f_layerType_code = ?",
                        "Mission");
                database.execSQL(sql, new Object[]{taskCode});
            } catch (Exception e) {
                e.printStackTrace();
                error.append("delTaskMissionMedia error: ").append(e.getMessage());
                return false;
            }
        }
        return true;
    }
}
