/*
 * Wraps one SQLite file at a fixed path and provides create, read, update, delete and count
 * operations for one configurable task table and for a shared media table, plus several one-off
 * schema and data repair steps. Task rows travel as ConfigTaskTuban objects whose TaskField list
 * carries each column's name, declared type string and value. Writes turn those values into
 * ContentValues by switching on the type string; reads rebuild them from a Cursor using per-row
 * copies of the field templates held by the manager. Media rows map column by column onto Media,
 * and Fly2DMediaStore and Media3DStore handle the extra 2D and 3D data on the same connection.
 * Most public methods are synchronized and open and close their own connection per call, while the
 * overloads that take a SQLiteDatabase leave opening, transactions and closing to the caller.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.Fly2DMediaStore;
import com.garralin.cloudquery_cqhxjs.gallery.db.Media3DStore;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Besides the DAO methods, the class adds media file deletion, 2D and 3D flight info passthroughs,
 * and maintenance updates for f_xzqdmsys, f_cjsj, f_ywbh and f_status. Synchronization is on the
 * instance, so two threads sharing one manager run one synchronized call at a time, while separate
 * managers on the same file are not coordinated by this lock.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    /**
     * Shared name of the media table, independent of the per-instance task table, so every manager
     * on a file addresses the same media rows; a few queries below spell out "media" literally
     * instead, so a rename has to touch both.
     */
    private static final String MEDIA_TABLE = "media";

    /**
     * Path handed to SQLiteDatabase.openDatabase on every call; no create flag is passed anywhere,
     * so the file must already exist or the open throws.
     */
    private String dbPath;
    /**
     * Task table targeted by most queries; it is concatenated straight into SQL text rather than
     * bound, so it must be a plain table identifier.
     */
    private String tableName;
    /**
     * Context passed to Fly2DMediaStore, Media3DStore and LogWriter; it plays no part in opening
     * the database.
     */
    private Context mContext;
    /**
     * Cached handle that only getDatabase fills; the per-call methods open separate connections
     * and never read or close this field.
     */
    private SQLiteDatabase database;

    /**
     * Column templates for the task table; every read path copies them per row through
     * copyTaskFiled, so they must be supplied through the four-argument constructor before any
     * method builds ConfigTaskTuban objects from a cursor.
     */
    private List<TaskField> taskFields;

    /**
     * Leaves taskFields null: writes, counts and media methods still work, but the row-reading
     * selectDatas overloads hit a NullPointerException inside copyTaskFiled, which their catch
     * blocks turn into a null result with the message in errInfo.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String table) {
        this.mContext = context;
        this.dbPath = dbPath;
        this.tableName = table;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list or
     * its TaskField objects show up in every subsequent read.
     */
    public ConfigTaskDataManager(Context context, String dbPath, String table, List<TaskField> allTaskFileds) {
        this.mContext = context;
        this.dbPath = dbPath;
        this.tableName = table;
        this.taskFields = allTaskFileds;
    }

    /**
     * 复制任务字段
     */
    private synchronized List<TaskField> copyTaskFiled() {
        // Builds fresh TaskField objects for one row so that setting row values never writes into
        // the shared templates; reusing the templates would make every ConfigTaskTuban in a result
        // point at the same objects and end up holding the last row's values. Only schema
        // attributes are carried over, not any value already set on a template.
        List<TaskField> list = new ArrayList<>();
        for (TaskField filed : taskFields) {
            TaskField temp = new TaskField();
            temp.f_fieldname = filed.f_fieldname;
            temp.f_tablename = filed.f_tablename;
            temp.f_alias = filed.f_alias;
            temp.f_fieldtype = filed.f_fieldtype;
            temp.f_length = filed.f_length;
            temp.f_precision = filed.f_precision;
            temp.f_nullable = filed.f_nullable;
            temp.f_order = filed.f_order;
            temp.f_isbase = filed.f_isbase;
            temp.f_isoutwork = filed.f_isoutwork;
            temp.f_metadata = filed.f_metadata;
            temp.f_isedit = filed.f_isedit;
            temp.f_dicno = filed.f_dicno;
            temp.f_displaytype = filed.f_displaytype;
            temp.f_fieldinneroutersys = filed.f_fieldinneroutersys;
            temp.f_defaultvalue = filed.f_defaultvalue;
            temp.f_autoval = filed.f_autoval;
            temp.f_rulereg = filed.f_rulereg;
            temp.f_unit = filed.f_unit;
            temp.f_diclevel = filed.f_diclevel;

            list.add(temp);
        }
        return list;
    }

    /**
     * Returns the cached handle, reopening it when it was never opened or has since been closed;
     * this open is read-write and skips the WAL call the per-call connections make.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return database;
    }

    /**
     * 增加字段 f_xzqdmsys
     * @param strErr
     */
    public synchronized boolean alterFieldXzqdmsys(StringBuffer strErr) {
        // Starts as false: only a successful task_fields insert, or a null handle, sets true, and
        // any SQL error, including adding a column that already exists, lands in the catch with
        // its message in strErr.
        boolean bRet = false;
        strErr.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                // WAL mode lets readers on other connections proceed while this one writes; SQLite
                // records WAL mode in the database file, so it also applies to later opens of the
                // same file.
                db.enableWriteAheadLogging();

                //增加字段f_xzqdmsys
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_xzqdmsys NVARCHAR ", tableName);
                db.execSQL(sql);

                //对已存在兼容数据进行赋值
                sql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1 ", tableName);
                // Backfills only rows whose value is empty or NULL and that were not created on
                // this device, copying the first 12 characters of f_tbbh, e.g. "123456789012345"
                // yields "123456789012". Rows with a NULL f_ismycreate are skipped as well, since
                // NULL <> 1 is not true in SQL.
                db.execSQL(sql);

                //task_fields表插入映射记录
                ContentValues values = new ContentValues();
                values.put("f_tablename", tableName);
                values.put("f_fieldname", "f_xzqdmsys");
                values.put("f_alias", "行政区代码-系统用");
                values.put("f_fieldtype", "NVARCHAR");
                values.put("f_length", "20");
                values.put("f_precision", "");
                values.put("f_nullable", "0");
                values.put("f_order", "18");
                values.put("f_isbase", "0");
                values.put("f_isoutwork", "0");
                values.put("f_isedit", "0");
                values.put("f_metainfo", "");
                // db.insert reports failure as -1 instead of throwing, hence the explicit check;
                // the ALTER and UPDATE above ran outside any transaction and stay applied even if
                // this insert fails.
                Long result = db.insert("task_fields", null, values);
                if (result == -1) {
                    /**
                     * 插入失败
                     */
                    strErr.append("插入task_fields失败!");
                } else {
                    bRet = true;
                }
            } else {
                bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bRet;
    }

    /**
     * 检测飞行媒体记录是否存在
     *
     * @param id
     */
    public synchronized boolean checkFlyMediaExists(String id) {
        // Opens read-only since the lookup only reads; the Media3DStore gets this connection and
        // is used only until hasMediaRecord returns, after which the connection is closed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media3DStore fedo = new Media3DStore(mContext, db);
            boolean bExist = fedo.hasMediaRecord(id);
            db.close();
            return bExist;
        }
        return false;
    }

    /**
     * 判断是否是本机创建的数据
     *
     * @param f_id
     * @return true=f_ismycreate为1
     */
    @Override
    public boolean checkIsMyCreate(String f_id) {
        // Not synchronized, so it can run alongside a synchronized call on the same manager, with
        // only SQLite's own locking between them.
        boolean result = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != db) {
            db.enableWriteAheadLogging();
            int is_my_create = 0;
            try {
                String selectSql = "SELECT f_ismycreate FROM " + tableName + " WHERE f_id = ?";
                Cursor cursor = db.rawQuery(selectSql, new String[]{f_id});
                // If several rows share the f_id, the loop leaves the value from the last one;
                // with no matching row the value stays 0 and the method returns false.
                while (cursor.moveToNext()) {
                    is_my_create = cursor.getInt(cursor.getColumnIndex("f_ismycreate"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A query error returns false early; the finally block still closes the connection
                // before the return completes.
                return result;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            // Only an exact 1 counts as created locally; 0, any other number, and NULL, which
            // getInt reads as 0, all give false.
            if (is_my_create == 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 从数据库删除3D媒体数据
     *
     * @param f_id
     * @param errInfo
     */
    public synchronized void delete3DMediaInfos(String f_id, StringBuffer errInfo) {
        // Cleared first so that afterwards the buffer holds only what this deletion reported;
        // Media3DStore is given the same buffer to report into, and the method itself returns
        // nothing.
        errInfo.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media3DStore fedo = new Media3DStore(mContext, db);

            // The 3D store works on this short-lived connection, which is closed right after the
            // call; outcome is visible only through errInfo.
            fedo.deleteMediaInfos(f_id, errInfo);

            db.close();
        }
    }

    /**
     * 删除所有数据
     */
    @Override
    public synchronized void deleteAllDatas() {
        // A null where clause makes SQLiteDatabase.delete remove every row of the task table; the
        // media table and task_fields are not touched.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            db.delete(tableName, null, null);
            db.close();
        }
    }

    /**
     * 执行sql语句
     *
     * @param sql
     */
    @Override
    public synchronized void deleteData(String sql) {
        // Any statement is run as given, not just deletes; execSQL returns no rows, and the
        // finally closes the connection while still letting an exception reach the caller.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                db.execSQL(sql);
            } finally {
                db.close();
            }
        }
    }

    /**
     * 删除n条数据
     *
     * @param whereClause
     * @param whereArgs
     */
    @Override
    public synchronized void deleteData(String whereClause, String[] whereArgs) {
        // whereArgs bind the ? placeholders in whereClause in order; a null whereClause deletes
        // every row of the task table, the same as deleteAllDatas.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            db.delete(tableName, whereClause, whereArgs);
            db.close();
        }
    }

    /**
     * 从数据库删除2D媒体数据
     *
     * @param f_id
     * @param errInfo
     */
    public synchronized void deleteFly2DMediaInfos(String f_id, StringBuffer errInfo) {
        // Counterpart of delete3DMediaInfos for 2D flight data, going through
        // Fly2DMediaStore.deleteFlyInfos on a connection opened for this call only.
        errInfo.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Fly2DMediaStore fedo = new Fly2DMediaStore(mContext, db);

            fedo.deleteFlyInfos(f_id, errInfo);

            db.close();
        }
    }

    /**
     * 删除图片
     *
     * @param whereClause
     * @param whereArgs
     */
    @Override
    public synchronized void deleteMedia(String whereClause, String[] whereArgs) {
        // Removes media rows only; the files they point to stay on disk, unlike deleteMediaFile
        // and deleteMediasByGalleryId.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            db.delete(MEDIA_TABLE, whereClause, whereArgs);
            db.close();
        }
    }

    /**
     * 删除数据库中的多媒体文件
     *
     * @param db
     * @param whereClause
     * @param whereArgs
     * @param errInfo
     */
    public boolean deleteMediaFile(SQLiteDatabase db, String whereClause, String[] whereArgs, StringBuffer errInfo) {
        // Works on a connection the caller owns and neither closes it nor starts a transaction. It
        // deletes only the files and leaves the media rows, so it has to run before the rows are
        // removed or it finds no paths.
        errInfo.setLength(0);
        String strLocalPath;
        Cursor cursor = null;
        try {
            String sql;
            if (!TextUtils.isEmpty(whereClause)) {
                sql = "select f_localpath from media ";
                // The clause is checked for the lowercase word where; one without it gets the
                // keyword prepended, e.g. "f_galleryid = ?" becomes "select f_localpath from media
                // where  f_galleryid = ?". A clause that already contains it is appended as is
                // after the trailing space.
                if (!whereClause.contains("where")) {
                    sql += " where  " + whereClause;
                } else {
                    sql += whereClause;
                }
            } else {
                sql = "select f_localpath from media ";
            }
            // With an empty clause the query matches every media row, so every recorded file is
            // deleted; whereArgs must then be null or empty because the SQL has no placeholders.
            cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                strLocalPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                // The path is normalized through StringUtil.getString, and only a non-empty result
                // is passed to FileUtil.deleteFile.
                strLocalPath = StringUtil.getString(strLocalPath, "null", "");
                if (!TextUtils.isEmpty(strLocalPath)) {
                    FileUtil.deleteFile(strLocalPath);
                }
            }
        } catch (Exception e) {
            // Any failure, even midway through the rows, returns false, and files deleted before
            // the failure stay deleted.
            errInfo.append("deleteMediaFile error: ").append(e.toString());
            LogWriter.writeErrorLog(mContext, "deleteMediaFile error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 按galleryid删除数据库中的多媒体文件
     *
     * @param f_galleryid
     * @param db
     * @param errInfo
     */
    public boolean deleteMediasByGalleryId(String f_galleryid, SQLiteDatabase db, StringBuffer errInfo) {
        // Uses the caller's connection and leaves it open. It assumes all media of one gallery
        // share a folder: only the first row's path is read, and that file's whole parent
        // directory is removed.
        errInfo.setLength(0);
        String strLocalPath = null;
        Cursor cursor = null;
        try {
            String sql = String.format("select f_localpath from %s where  f_galleryid = ?", MEDIA_TABLE);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(f_galleryid)});
            // A single row is enough to locate the folder; with no rows strLocalPath stays null,
            // no directory is touched, and the delete below removes nothing.
            if (cursor.moveToNext()) {
                strLocalPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                strLocalPath = StringUtil.getString(strLocalPath, "null", "");
            }

            /**
             * 删除目录
             */
            if (!TextUtils.isEmpty(strLocalPath)) {
                // The directory is everything before the last slash, e.g. "/x/g1/a.jpg" gives
                // "/x/g1". A path without a slash makes lastIndexOf return -1, substring throws,
                // and the method returns false before any row is deleted.
                FileUtil.deleteAllFilesOfDir(strLocalPath.substring(0, strLocalPath.lastIndexOf("/")), true);
            }

            /**
             * 删除数据库记录
             */
            sql = String.format("delete from %s where f_galleryid = ?", MEDIA_TABLE);
            // Rows are removed only after the folder step, so if that step throws the rows remain
            // and still refer to whatever is left on disk.
            db.execSQL(sql, new Object[]{String.valueOf(f_galleryid)});
        } catch (Exception e) {
            errInfo.append("deleteMediaByGalleryId error: ").append(e.toString());
            LogWriter.writeErrorLog(mContext, "deleteMediaByGalleryId error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Has Media3DStore reset stale states on a connection opened for this call; which records
     * count as stale is decided inside Media3DStore.
     */
    public synchronized void doFlyMedias() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media3DStore fedo = new Media3DStore(mContext, db);
            fedo.resetStaleStates();
            db.close();
        }
    }

    /**
     * 执行sql语句
     *
     * @param sql
     */
    @Override
    public synchronized void execSQL(String sql) {
        // Same behavior as deleteData(String): a fresh read-write connection closed in finally,
        // with a failing statement propagating to the caller instead of being swallowed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                db.execSQL(sql);
            } finally {
                db.close();
            }
        }
    }

    /**
     * 获取媒体数据
     *
     * @param f_id
     * @param media
     */
    public synchronized boolean getFlyMediaInfos(String f_id, Media media) {
        // Fills the caller's Media through load3DInfo and returns whether a record was found;
        // read-only suffices because nothing is written.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media3DStore fedo = new Media3DStore(mContext, db);

            boolean bExist = fedo.load3DInfo(f_id, media);

            db.close();
            return bExist;
        }
        return false;
    }

    /**
     * 获取媒体数量
     */
    public synchronized int getMediaNum(String whereClause, String[] whereArgs, StringBuffer errInfo) {
        // Counts media rows using the same where handling as deleteMediaFile. On a query error the
        // count stays 0 and the message goes into errInfo, so callers tell "no matches" from
        // "failed" only by checking errInfo.
        errInfo.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        int num = 0;
        Cursor cursor = null;
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                String sql;
                if (!TextUtils.isEmpty(whereClause)) {
                    sql = "select count(*) from media ";
                    if (!whereClause.contains("where")) {
                        sql += " where  " + whereClause;
                    } else {
                        sql += whereClause;
                    }
                } else {
                    sql = "select count(*) from media ";
                }
                cursor = db.rawQuery(sql, whereArgs);
                // count(*) yields exactly one row, so the loop with break just reads that single
                // value.
                while (cursor.moveToNext()) {
                    num = cursor.getInt(0);
                    break;
                }
            } catch (Exception e) {
                errInfo.append(e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
        return num;
    }

    /**
     * Returns the live template list, not a copy; modifying it changes how every later read builds
     * rows.
     */
    public List<TaskField> getTaskFields() {
        return taskFields;
    }

    /**
     * 获取类型的媒体数量
     */
    public synchronized int getTypeMediaSizeByGalleryIdFromDb(String f_galleryid, int deleteType, StringBuffer errInfo) {
        // Counts one gallery's media whose f_type equals deleteType; like getMediaNum it returns 0
        // both for no match and for an error, with errInfo telling them apart.
        errInfo.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        int num = 0;
        Cursor cursor = null;
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                // deleteType is formatted into the SQL as a number through %d, and only the
                // gallery id is bound; deleteType 2 gives "... and f_type = 2".
                String sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and f_type = %d", MEDIA_TABLE, deleteType);
                cursor = db.rawQuery(sql, new String[]{String.valueOf(f_galleryid)});
                while (cursor.moveToNext()) {
                    num = cursor.getInt(0);
                    break;
                }
            } catch (Exception e) {
                errInfo.append(e.getMessage());
                db.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return num;
    }

    /**
     * 插入数据，f_id已存在时更新
     *
     * @param task
     * @param errInfo
     */
    @Override
    public synchronized boolean insertData(ConfigTaskTuban task, StringBuffer errInfo) {
        // Acts as an upsert keyed on f_id: the id is taken from the field list, an existing row is
        // updated through updateData, and only a missing row is inserted here.
        errInfo.setLength(0);
        String zjdOid = null;
        if (task == null) {
            errInfo.append("需要保存的数据为空");
            return false;
        } else {
            // The scan continues after a match, so if the list held f_id twice the last one wins;
            // String.valueOf renders the value as text, so a Number 42 becomes "42".
            for (TaskField filed : task.getTaskFields()) {
                zjdOid = filed.f_fieldname.equals("f_id") ? String.valueOf(filed.getValue()) : zjdOid;
            }
        }
        if (zjdOid == null) {
            errInfo.append("需要保存的数据id为空");
            return false;
        }

        // selectDatas clears errInfo and returns null on failure, for example when no templates
        // were supplied; the check below treats null like no match, so a failed lookup falls
        // through to an insert.
        List<ConfigTaskTuban> tubans = selectDatas(" f_id  =  ? ", new String[]{zjdOid}, null, null, errInfo);
        if (CollectionUtil.isNotEmpty(tubans)) {
            // The update path returns updateData's result without opening a connection here;
            // updateData writes every field in the list, including NULL for fields without a
            // value.
            return updateData(task, " f_id  =? ", new String[]{zjdOid});
        }

        // A separate read-write connection for the insert, since the lookup above opened and
        // closed its own.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                ContentValues values = new ContentValues();

                // Each field becomes a ContentValues entry chosen by its f_fieldtype string,
                // accepting both SQL type names and numeric codes; a null value is stored as an
                // explicit NULL rather than omitted, so column defaults do not apply to it.
                for (TaskField filed : task.getTaskFields()) {
                    Log.i("haha", "insertData: 字段名： " + filed.f_fieldname + ", 字段值：" +filed.getValue()+", 字段类型：" +filed.f_fieldtype);
                    if (filed.getValue() != null) {
                        // A switch on a null String throws NullPointerException, so a field
                        // without f_fieldtype ends the call through the catch with false.
                        switch (filed.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                // The cast requires the value to already be a String; any other
                                // type throws ClassCastException, so fields with these types must
                                // be filled with strings, not numbers.
                                values.put(filed.f_fieldname, (String) filed.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                // The value is rendered as text first, so the Integer 12 and the
                                // String "12" both reach StringUtil.getInt as "12", with 0 given
                                // as the fallback.
                                values.put(filed.f_fieldname, StringUtil.getInt(filed.getValue() == null ? "" : String.valueOf(filed.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                // Parsed from its text form, so "3.5" and the Double 3.5 both
                                // store 3.5; there is no fallback here, and a non-numeric value
                                // throws NumberFormatException and ends the call with false.
                                values.put(filed.f_fieldname, Double.parseDouble(String.valueOf(filed.getValue())));
                                break;
                            case "blob":
                                // Blob values must already be byte arrays and are stored as is.
                                values.put(filed.f_fieldname, (byte[]) filed.getValue());
                                break;
                            default:
                                // Type strings not listed above fall back to the value's toString,
                                // so such columns are written as text.
                                values.put(filed.f_fieldname, filed.getValue().toString());
                                break;
                        }
                    } else {
                        values.putNull(filed.f_fieldname);
                    }
                }
                Log.i("haha", "insertData: " + values.toString());
                // Returns the new rowid or -1 when SQLite rejects the row; the connection is
                // closed before the result is examined.
                long result = db.insert(tableName, null, values);
                db.close();
                if (result == -1) {
                    /**
                     * 插入失败
                     */
                    errInfo.append("插入数据失败!");
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                errInfo.append(e.getMessage());
                // This try has no finally, so the connection is closed explicitly on the error
                // path too.
                db.close();
                return false;
            }
        } else {
            errInfo.append("打开数据库失败!");
            return false;
        }
    }

    /**
     * 插入数据
     *
     * @param tubans
     * @param errInfo
     */
    @Override
    public synchronized boolean insertDatas(List<ConfigTaskTuban> tubans, StringBuffer errInfo) {
        // Inserts a whole list atomically; unlike insertData it does not look for existing ids, so
        // whether an id already present fails depends on the table's constraints, and one failure
        // discards the entire list.
        errInfo.setLength(0);
        if (tubans == null) {
            errInfo.append("需要保存的数据为空");
            return false;
        }

        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                // One transaction covers the batch: any return inside the loop skips
                // setTransactionSuccessful, so endTransaction in finally rolls back every row
                // written so far; with three items where the third fails, none of the three
                // remain.
                db.beginTransaction();
                for (ConfigTaskTuban tuban : tubans) {
                    ContentValues values = new ContentValues();
                    List<TaskField> filed_list = tuban.getTaskFields();
                    String f_id = null;
                    for (TaskField filed : tuban.getTaskFields()) {
                        // Same last-wins f_id scan as insertData; an item with no f_id field
                        // aborts and rolls back the whole batch.
                        f_id = filed.f_fieldname.equals("f_id") ? String.valueOf(filed.getValue()) : f_id;
                    }
                    if (f_id == null) {
                        errInfo.append("需要保存的数据id为空");
                        return false;
                    }
                    for (TaskField filed : filed_list) {
                        Log.i("haha", "insertDatas: 字段名： " + filed.f_fieldname + ", 字段值：" +filed.getValue()+", 字段类型：" +filed.f_fieldtype);
                        if (filed.getValue() != null) {
                            switch (filed.f_fieldtype) {
                                case "varchar":
                                case "text":
                                case "geometry":
                                case "1":
                                case "2":
                                case "4":
                                case "5":
                                case "6":
                                case "9":
                                case "10":
                                case "timestamp":
                                    values.put(filed.f_fieldname, (String) filed.getValue());
                                    break;
                                case "int":
                                case "int4":
                                case "8":
                                    values.put(filed.f_fieldname, StringUtil.getInt(filed.getValue() == null ? "" : String.valueOf(filed.getValue()), 0));
                                    break;
                                case "double":
                                case "decimal":
                                case "3":
                                case "7":
                                    values.put(filed.f_fieldname, Double.parseDouble(String.valueOf(filed.getValue())));
                                    break;
                                case "blob":
                                    values.put(filed.f_fieldname, (byte[]) filed.getValue());
                                    break;
                                default:
                                    values.put(filed.f_fieldname, filed.getValue().toString());
                                    break;
                            }
                        } else {
                            values.putNull(filed.f_fieldname);
                        }
                    }
                    Log.i("haha", "insertDatas: " + values.toString());
                    // A -1 here also aborts and rolls back, unlike insertWithUpadateDatas, which
                    // records the failure and keeps going.
                    long result = db.insert(tableName, null, values);
                    if (result == -1) {
                        /**
                         * 插入失败
                         */
                        errInfo.append("插入数据失败!");
                        return false;
                    }
                }
                // Marks success and ends the transaction, which commits; the finally then sees
                // inTransaction false and only closes the connection.
                db.setTransactionSuccessful();
                db.endTransaction();
                return true;
            } else {
                errInfo.append("打开数据库失败!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errInfo.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                // An open transaction is found here only after an early return or an exception,
                // and ending it without success rolls the batch back.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    /**
     * 添加媒体
     *
     * @param media
     * @param errInfo
     */
    @Override
    public synchronized boolean insertMedia(Media media, StringBuffer errInfo) {
        // Adds one media row, filling in the size first when it is still zero. true means no
        // exception was thrown; the rowid from db.insert is not checked, and errInfo is cleared
        // but never written.
        errInfo.setLength(0);

        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                if (media.getMediaSize() == 0 && !TextUtils.isEmpty(media.getLocalPath())) {
                    // The file size is divided by 1024, so a 5120-byte file records 5; a nonzero
                    // size set by the caller is kept as is.
                    media.setMediaSize(FileUtil.getFileSize(media.getLocalPath()) / 1024);
                }
                ContentValues cv = new ContentValues();
                cv.put("f_id", media.getId());
                // The value stored in f_galleryid is the column that gallery lookups, counts and
                // deletes elsewhere in this class filter on.
                cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
                cv.put("f_type", media.getType());
                cv.put("f_time", media.getTime());
                cv.put("f_localpath", media.getLocalPath());
                cv.put("f_lon", media.getLon());
                cv.put("f_lat", media.getLat());
                cv.put("f_azimuth", media.getAzimuth());
                cv.put("f_pitch", media.getPitch());
                cv.put("f_shape", media.getShape());
                cv.put("f_videorecord", media.getVideorecord());
                cv.put("f_serverpath", media.getServerpath());
                cv.put("f_mediatimelength", media.getTimeLength());
                cv.put("f_mediasize", media.getMediaSize());
                // Booleans go in as 1 or 0, matching the == 1 tests the selectMedias overloads use
                // when reading f_mark and f_isApply back.
                cv.put("f_mark", media.isMark() ? 1 : 0);
                cv.put("f_typetype", media.getTypeType());
                cv.put("f_isApply", media.isApplied() ? 1 : 0);
                cv.put("f_fileid", media.getFileId());
                cv.put("f_downloadurl", media.getDownloadUrl());
                db.insert(MEDIA_TABLE, null, cv);
                db.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The success path already closed the connection, so isOpen is checked to avoid a
            // second close.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 根据f_id插入新数据，已存在的数据更新f_ismy
     *
     * @param tubans
     * @param errInfo
     */
    @Override
    public synchronized boolean insertWithUpadateDatas(List<ConfigTaskTuban> tubans, StringBuffer errInfo) {
        // For each item, inserts it when its f_id is new, and otherwise only refreshes f_ismy,
        // leaving the rest of the stored row untouched. The inserts share one transaction; the
        // f_ismy updates run after the commit on the same connection.
        errInfo.setLength(0);
        if (tubans == null) {
            errInfo.append("需要保存的数据为空");
            return false;
        }
        List<ConfigTaskTuban> needUpdate = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                // Loads the column names registered for this table in task_fields; fields whose
                // names are missing from the set are left out of inserts. tableName is quoted into
                // the text, so it must not contain a single quote.
                cursor = db.rawQuery("select f_fieldname from task_fields where f_tablename = '" + tableName + "'", null);
                Set<String> filename_set = new HashSet<>();
                while (cursor.moveToNext()) {
                    filename_set.add(cursor.getString(0));
                }
                cursor.close();

                db.enableWriteAheadLogging();
                db.beginTransaction();
                for (ConfigTaskTuban tuban : tubans) {
                    ContentValues values = new ContentValues();
                    List<TaskField> filed_list = tuban.getTaskFields();
                    String f_id = null;
                    for (TaskField filed : tuban.getTaskFields()) {
                        // Stops at the first f_id field, unlike the last-wins scan in insertData.
                        if (filed.f_fieldname.equals("f_id")) {
                            f_id = String.valueOf(filed.getValue());
                            break;
                        }
                    }
                    if (f_id == null) {
                        errInfo.append("需要保存的数据id为空");
                        return false;
                    }
                    boolean bExistOld = false;
                    // The existence check runs only for lists under 1000 items, one query per
                    // item; with 1000 or more, every item goes to the insert branch, so no f_ismy
                    // refresh happens and existing ids are attempted as new rows.
                    if (tubans.size() < 1000) {
                        Cursor oldCursor = null;
                        try {
                            oldCursor = db.rawQuery("select * from " + tableName + " where f_id  =  ?", new String[]{f_id});
                            bExistOld = oldCursor.moveToNext();
                        } catch (Exception e) {
                            // A failed lookup counts as not existing, which routes the item to the
                            // insert branch.
                            bExistOld = false;
                        } finally {
                            if (oldCursor != null && !oldCursor.isClosed()) {
                                oldCursor.close();
                            }
                        }
                    }
                    if (bExistOld) {
                        needUpdate.add(tuban);
                    } else {
                        for (TaskField filed : filed_list) {
                            // Null values and unregistered fields are skipped, so the new row
                            // takes column defaults for them, unlike insertData, which writes
                            // explicit NULLs.
                            if (filed.getValue() == null || !filename_set.contains(filed.f_fieldname)) {
                                continue;
                            }
                            switch (filed.f_fieldtype) {
                                case "varchar":
                                case "text":
                                case "geometry":
                                case "1":
                                case "2":
                                case "4":
                                case "5":
                                case "6":
                                case "9":
                                case "10":
                                case "timestamp":
                                    values.put(filed.f_fieldname, (String) filed.getValue());
                                    break;
                                case "int":
                                case "int4":
                                case "8":
                                    values.put(filed.f_fieldname, StringUtil.getInt(filed.getValue() == null ? "" : String.valueOf(filed.getValue()), 0));
                                    break;
                                case "double":
                                case "decimal":
                                case "3":
                                case "7":
                                    values.put(filed.f_fieldname, Double.parseDouble(String.valueOf(filed.getValue())));
                                    break;
                                case "blob":
                                    values.put(filed.f_fieldname, (byte[]) filed.getValue());
                                    break;
                                default:
                                    values.put(filed.f_fieldname, filed.getValue().toString());
                                    break;
                            }
                        }
                        // A failed insert is only noted in errInfo; the loop continues and the
                        // transaction still commits, so the method can return true while errInfo
                        // holds several failure messages.
                        long result = db.insert(tableName, null, values);
                        if (result == -1) {
                            /**
                             * 插入失败
                             */
                            errInfo.append("插入数据失败!");
                        }
                    }
                }
                // Committed before the f_ismy refresh below, which runs through updateIsmy on the
                // same connection outside any transaction, each UPDATE standing on its own.
                db.setTransactionSuccessful();
                db.endTransaction();
                if (CollectionUtil.isNotEmpty(needUpdate)) {
                    for (ConfigTaskTuban tuban : needUpdate) {
                        String task_id = null;
                        int ismy = 0;
                        List<TaskField> filed_list = tuban.getTaskFields();
                        for (TaskField filed : filed_list) {
                            if (filed.f_fieldname.equals("f_id")) {
                                task_id = String.valueOf(filed.getValue());
                            }
                            if (filed.f_fieldname.equals("f_ismy")) {
                                // The cast requires f_ismy to hold an Integer; any other type
                                // throws ClassCastException and the method returns false even
                                // though the inserts are already committed.
                                ismy = (int) filed.getValue();
                            }
                        }
                        // An f_ismy of 0 is never written back, so this method never clears the
                        // flag on an existing row; an update failure stops the remaining updates
                        // and returns false.
                        if (!TextUtils.isEmpty(task_id) && ismy != 0) {
                            boolean result = updateIsmy(db, ismy, " f_id  =? ", new String[]{task_id});
                            if (!result) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            } else {
                errInfo.append("打开数据库失败!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errInfo.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    /**
     * 判断每种配置的媒体类型是否都至少有一个媒体
     *
     * @param f_galleryid
     * @return true表示符合条件 false表示不符合条件 用以取反
     */
    public boolean isMediaMeetLimitCondition(String f_galleryid) {
        // The configuration is a fixed JSON list of six media types, and only each entry's
        // typetype is used: the check passes when the gallery has at least one media of every
        // typetype from 1 through 6, and the amount fields are not read.
        String json = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"生物多样性取土过程\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"生物多样性样品照片\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";
        List<AutoMediaConfig> configureList = JSON.parseArray(json, AutoMediaConfig.class);
        if (CollectionUtil.isEmpty(configureList)) {
            return false;
        }
        for (AutoMediaConfig autoMediaConfig : configureList) {
            StringBuffer sb = new StringBuffer();
            // One count query per type, each on its own connection, with the typetype appended to
            // the SQL as a number; the first type with no media returns false. A count error also
            // reads as 0 and fails the check, since the local buffer is discarded.
            if (getMediaNum("f_galleryid = ? and f_typetype = " + autoMediaConfig.getTypetype(), new String[]{f_galleryid}, sb) < 1) return false;
        }

        return true;
    }
    /**
     * 遍历查询数据
     *
     * @param db
     * @param sql
     * @param errInfo
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(SQLiteDatabase db, String sql, StringBuffer errInfo) {
        // Runs complete SELECT text on the caller's connection, which stays open; returns null
        // when db is null or the query fails, and an empty list when nothing matches.
        errInfo.setLength(0);
        if (db != null) {
            Cursor cursor = null;
            List<ConfigTaskTuban> tubanList = null;
            try {
                tubanList = new ArrayList<>();
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ConfigTaskTuban base = new ConfigTaskTuban();
                    // Each row gets its own template copies, filled according to column type:
                    // text-like types via getString, integer types via getInt, double and decimal
                    // via getDouble, blob via getBlob.
                    base.setTaskFields(copyTaskFiled());
                    List<TaskField> filed_list = base.getTaskFields();
                    // Every template field must be a column of the result: a missing one makes
                    // getColumnIndex return -1, the read throws, and the whole call returns null
                    // rather than a partial list. In this overload fields whose type matches no
                    // branch get no value from the row.
                    for (TaskField filed : filed_list) {
                        if (filed.f_fieldtype.equals("varchar")
                                || filed.f_fieldtype.equals("text")
                                || filed.f_fieldtype.equals("geometry")
                                || filed.f_fieldtype.equals("1")
                                || filed.f_fieldtype.equals("2")
                                || filed.f_fieldtype.equals("4")
                                || filed.f_fieldtype.equals("5")
                                || filed.f_fieldtype.equals("6")
                                || filed.f_fieldtype.equals("9")
                                || filed.f_fieldtype.equals("10")
                                || filed.f_fieldtype.equals("timestamp")) {
                            filed.setValue(cursor.getString(cursor.getColumnIndex(filed.f_fieldname)));
                        } else if (filed.f_fieldtype.equals("int")
                                || filed.f_fieldtype.equals("int4")
                                || filed.f_fieldtype.equals("8")) {
                            // getInt and getDouble return 0 for SQL NULL, so an empty numeric
                            // column reads back as 0, while text and blob columns keep null.
                            filed.setValue(cursor.getInt(cursor.getColumnIndex(filed.f_fieldname)));
                        } else if (filed.f_fieldtype.equals("double")
                                || filed.f_fieldtype.equals("3")
                                || filed.f_fieldtype.equals("7")) {
                            filed.setValue(cursor.getDouble(cursor.getColumnIndex(filed.f_fieldname)));
                        } else if (filed.f_fieldtype.equals("decimal")) {
                            filed.setValue(cursor.getDouble(cursor.getColumnIndex(filed.f_fieldname)));
                        } else if (filed.f_fieldtype.equals("blob")) {
                            filed.setValue(cursor.getBlob(cursor.getColumnIndex(filed.f_fieldname)));
                        }
                    }
                    tubanList.add(base);
                }
                cursor.close();
                return tubanList;
            } catch (Exception e) {
                errInfo.append(e.getMessage());
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 遍历查询数据
     *
     * @param sql
     * @param errInfo
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, StringBuffer errInfo) {
        // Same mapping as the overload above but on its own read-only connection closed in
        // finally; the SQL must be complete, since no arguments are bound.
        errInfo.setLength(0);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<ConfigTaskTuban> tubanList = null;
        try {
            // openDatabase throws when the file cannot be opened, for example when it is missing,
            // and the catch then returns null with the message in errInfo.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            db.enableWriteAheadLogging();
            tubanList = new ArrayList<>();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ConfigTaskTuban base = new ConfigTaskTuban();
                base.setTaskFields(copyTaskFiled());
                List<TaskField> filed_list = base.getTaskFields();
                for (TaskField filed : filed_list) {
                    if (filed.f_fieldtype.equals("varchar")
                            || filed.f_fieldtype.equals("text")
                            || filed.f_fieldtype.equals("geometry")
                            || filed.f_fieldtype.equals("1")
                            || filed.f_fieldtype.equals("2")
                            || filed.f_fieldtype.equals("4")
                            || filed.f_fieldtype.equals("5")
                            || filed.f_fieldtype.equals("6")
                            || filed.f_fieldtype.equals("9")
                            || filed.f_fieldtype.equals("10")
                            || filed.f_fieldtype.equals("timestamp")) {
                        filed.setValue(cursor.getString(cursor.getColumnIndex(filed.f_fieldname)));
                    } else if (filed.f_fieldtype.equals("int")
                            || filed.f_fieldtype.equals("int4")
                            || filed.f_fieldtype.equals("8")) {
                        filed.setValue(cursor.getInt(cursor.getColumnIndex(filed.f_fieldname)));
                    } else if (filed.f_fieldtype.equals("double")
                            || filed.f_fieldtype.equals("3")
                            || filed.f_fieldtype.equals("7")) {
                        filed.setValue(cursor.getDouble(cursor.getColumnIndex(filed.f_fieldname)));
                    } else if (filed.f_fieldtype.equals("decimal")) {
                        filed.setValue(cursor.getDouble(cursor.getColumnIndex(filed.f_fieldname)));
                    } else if (filed.f_fieldtype.equals("blob")) {
                        filed.setValue(cursor.getBlob(cursor.getColumnIndex(filed.f_fieldname)));
                    }
                }
                tubanList.add(base);
            }
            cursor.close();
            return tubanList;
        } catch (Exception e) {
            errInfo.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 分页查询
     *
     * @param selection
     * @param selectionArgs
     * @param orderColumn
     * @param limit
     * @param errInfo
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String selection, String[] selectionArgs, String orderColumn, String limit, StringBuffer errInfo) {
        // Builds SELECT * on the task table from parts and maps each row like the other overloads;
        // null signals an error and an empty list means no match.
        errInfo.setLength(0);
        List<ConfigTaskTuban> tubanList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            db.enableWriteAheadLogging();
            tubanList = new ArrayList<>();
            String sql = "select * from " + tableName + " ";
            // A selection without the word where is wrapped as " where <selection> "; "f_id = ?"
            // with args {"A1"} on table T yields "select * from T  where f_id = ? ".
            if (!TextUtils.isEmpty(selection) && !selection.contains("where")) {
                sql += " where " + selection + " ";
            }
            if (!TextUtils.isEmpty(orderColumn)) {
                // An orderColumn without "order by" gets the keyword added, so "f_cjsj desc"
                // becomes " order by f_cjsj desc "; a value that already contains it is appended
                // as is.
                if (!orderColumn.contains("order by")) {
                    sql += " order by " + orderColumn + " ";
                } else {
                    sql += orderColumn;
                }
            }
            // limit is appended after a space as raw SQL, so it must include the keyword, e.g.
            // "limit 20 offset 40" for the third page of 20 rows.
            if (!TextUtils.isEmpty(limit)) {
                sql += " " + limit;
            }
            cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                ConfigTaskTuban base = new ConfigTaskTuban();

                /**
                 * 赋值
                 */
                base.setTaskFields(copyTaskFiled());
                // With an empty template list, rows come back with no fields; unlike the two
                // overloads above, unlisted types fall back to getString here, so they still come
                // back as text.
                if (base.getTaskFields() != null && base.getTaskFields().size() > 0) {
                    List<TaskField> filed_list = base.getTaskFields();
                    for (TaskField filed : filed_list) {
                        if (filed.f_fieldtype.equals("varchar")
                                || filed.f_fieldtype.equals("geometry")
                                || filed.f_fieldtype.equals("text")
                                || filed.f_fieldtype.equals("1")
                                || filed.f_fieldtype.equals("2")
                                || filed.f_fieldtype.equals("4")
                                || filed.f_fieldtype.equals("5")
                                || filed.f_fieldtype.equals("6")
                                || filed.f_fieldtype.equals("9")
                                || filed.f_fieldtype.equals("10")
                                || filed.f_fieldtype.equals("timestamp")) {
                            filed.setValue(cursor.getString(cursor.getColumnIndex(filed.f_fieldname)));
                        } else if (filed.f_fieldtype.equals("int")
                                || filed.f_fieldtype.equals("int4")
                                || filed.f_fieldtype.equals("8")) {
                            filed.setValue(cursor.getInt(cursor.getColumnIndex(filed.f_fieldname)));
                        } else if (filed.f_fieldtype.equals("double")
                                || filed.f_fieldtype.equals("decimal")
                                || filed.f_fieldtype.equals("3")
                                || filed.f_fieldtype.equals("7")) {
                            filed.setValue(cursor.getDouble(cursor.getColumnIndex(filed.f_fieldname)));
                        } else if (filed.f_fieldtype.equals("blob")) {
                            filed.setValue(cursor.getBlob(cursor.getColumnIndex(filed.f_fieldname)));
                        } else {
                            filed.setValue(cursor.getString(cursor.getColumnIndex(filed.f_fieldname)));
                        }
                    }
                }
                tubanList.add(base);
            }
            return tubanList;
        } catch (Exception e) {
            errInfo.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 遍历查询数据
     *
     * @param queryColumns
     * @param selection
     * @param selectionArgs
     * @param orderColumn
     * @param limit
     * @param errInfo
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String[] queryColumns, String selection, String[] selectionArgs, String orderColumn, String limit, StringBuffer errInfo) {
        // SQL building is left to SQLiteDatabase.query, so selection has no where keyword and
        // orderColumn and limit take only clause bodies, e.g. "f_cjsj desc" and "20". If
        // queryColumns leaves out any template field, reading it fails and the call returns null;
        // null selects all columns.
        errInfo.setLength(0);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ConfigTaskTuban> tubanList = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            db.enableWriteAheadLogging();
            tubanList = new ArrayList<>();
            cursor = db.query(tableName, queryColumns, selection, selectionArgs, null, null, orderColumn, limit);
            while (cursor.moveToNext()) {
                ConfigTaskTuban base = new ConfigTaskTuban();
                base.setTaskFields(copyTaskFiled());
                List<TaskField> filed_list = base.getTaskFields();
                for (TaskField filed : filed_list) {
                    if (filed.f_fieldtype.equals("varchar")
                            || filed.f_fieldtype.equals("geometry")
                            || filed.f_fieldtype.equals("text")
                            || filed.f_fieldtype.equals("1")
                            || filed.f_fieldtype.equals("2")
                            || filed.f_fieldtype.equals("4")
                            || filed.f_fieldtype.equals("5")
                            || filed.f_fieldtype.equals("6")
                            || filed.f_fieldtype.equals("9")
                            || filed.f_fieldtype.equals("10")
                            || filed.f_fieldtype.equals("timestamp")) {
                        filed.setValue(cursor.getString(cursor.getColumnIndex(filed.f_fieldname)));
                    } else if (filed.f_fieldtype.equals("int")
                            || filed.f_fieldtype.equals("int4")
                            || filed.f_fieldtype.equals("8")
                    ) {
                        filed.setValue(cursor.getInt(cursor.getColumnIndex(filed.f_fieldname)));
                    } else if (filed.f_fieldtype.equals("double")
                            || filed.f_fieldtype.equals("decimal")
                            || filed.f_fieldtype.equals("3")
                            || filed.f_fieldtype.equals("7")) {
                        filed.setValue(cursor.getDouble(cursor.getColumnIndex(filed.f_fieldname)));
                    } else if (filed.f_fieldtype.equals("blob")) {
                        filed.setValue(cursor.getBlob(cursor.getColumnIndex(filed.f_fieldname)));
                    } else {
                        filed.setValue(cursor.getString(cursor.getColumnIndex(filed.f_fieldname)));
                    }
                }
                tubanList.add(base);
            }
            cursor.close();
            return tubanList;
        } catch (Exception e) {
            errInfo.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 获取数据数量
     */
    @Override
    public synchronized int selectDatasSize() {
        // Counts every row of the task table; -1 signals that opening or querying failed, so 0
        // means the table is empty.
        SQLiteDatabase db = null;
        int size = 0;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select count(1) from " + tableName;
                cursor = db.rawQuery(sql, null);
                // After moveToNext lands on the single count row, moveToFirst keeps the cursor on
                // that same row.
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return size;
    }

    /**
     * 获取满足条件的数据数量
     */
    @Override
    public synchronized int selectDatasSize(String whereClause, String[] whereArgs) {
        // A whereClause without the word where is prefixed with it; count(1) still returns one row
        // when nothing matches, giving 0, and -1 again signals failure.
        SQLiteDatabase db = null;
        int size = 0;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select count(1) from " + tableName + " ";
                if (!TextUtils.isEmpty(whereClause) && !whereClause.contains("where")) {
                    sql += " where " + whereClause + " ";
                }
                // whereArgs must line up with the placeholders in whereClause; with an empty
                // clause they must be null or empty.
                cursor = db.rawQuery(sql, whereArgs);
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    cursor.close();
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return size;
    }

    /**
     * 获取媒体
     *
     * @param sql
     * @param errInfo
     */
    @Override
    public synchronized List<Media> selectMedias(String sql, StringBuffer errInfo) {
        // Runs complete SELECT text on the media table with no bound arguments; each row is mapped
        // column by column and then handed to the 2D and 3D stores, which read their own columns
        // from the same cursor position. Returns null on any error.
        errInfo.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            db.enableWriteAheadLogging();
            Cursor cursor = null;
            List<Media> mediaList = null;
            try {
                mediaList = new ArrayList<>();
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    // Every column named in this block must be in the result set; a narrower
                    // select makes getColumnIndex return -1, the read throws, and the call returns
                    // null.
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                    // The stores are created per row but share this connection; they read from the
                    // current cursor position, so they must run before moveToNext advances it,
                    // which is why they sit inside the loop.
                    Fly2DMediaStore fedo = new Fly2DMediaStore(mContext, db);
                    fedo.loadFlyInfo(cursor, media, errInfo);
                    Media3DStore fedo3D = new Media3DStore(mContext, db);
                    fedo3D.readCursorInto3DInfo(cursor, media, errInfo);
                    mediaList.add(media);
                }
                // With no finally block here, the connection is closed separately on the success
                // and error paths.
                cursor.close();
                db.close();
                return mediaList;
            } catch (Exception e) {
                errInfo.append(e.getMessage());
                db.close();
                return null;
            }
        }
        return null;
    }

    /**
     * 获取媒体
     *
     * @param whereClause
     * @param whereArgs
     * @param orderColumn
     * @param limit
     * @param errInfo
     */
    @Override
    public synchronized List<Media> selectMedias(String whereClause, String[] whereArgs, String orderColumn, String limit, StringBuffer errInfo) {
        // Builds SELECT * on the media table from parts; an error is written to errInfo and the
        // method falls through to return null.
        errInfo.setLength(0);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            db.enableWriteAheadLogging();

            Cursor cursor = null;
            List<Media> mediaList = null;
            try {
                mediaList = new ArrayList<>();
                String sql = "select * from " + MEDIA_TABLE + " ";
                if (!TextUtils.isEmpty(whereClause)) {
                    // The same where-word test as the task-table helpers: "f_galleryid =? "
                    // becomes "select * from media  where  f_galleryid =? ".
                    if (!whereClause.contains("where")) {
                        sql = sql + " where  " + whereClause;
                    } else {
                        sql += whereClause;
                    }
                }
                if (!TextUtils.isEmpty(orderColumn)) {
                    // Only the word order is tested here, so a value containing it is appended
                    // verbatim and needs its own leading space, while "f_time" alone becomes "
                    // order by f_time".
                    if (!orderColumn.contains("order")) {
                        sql += " order by " + orderColumn;
                    } else {
                        sql += orderColumn;
                    }
                }
                if (!TextUtils.isEmpty(limit)) {
                    // Appended without a separator, so the caller's limit must begin with a space,
                    // e.g. " limit 10".
                    sql += limit;
                }
                cursor = db.rawQuery(sql, whereArgs);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));

                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));

                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));

                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));

                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));

                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));

                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));

                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));

                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));

                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                    /**
                     * 飞行信息
                     */
                    Fly2DMediaStore fedo = new Fly2DMediaStore(mContext, db);
                    fedo.loadFlyInfo(cursor, media, errInfo);

                    /**
                     *
                     * 3D飞行信息
                     */
                    Media3DStore fedo3D = new Media3DStore(mContext, db);
                    fedo3D.readCursorInto3DInfo(cursor, media, errInfo);

                    mediaList.add(media);
                }
                cursor.close();
                db.close();
                return mediaList;
            } catch (Exception e) {
                errInfo.append(e.getMessage());
                db.close();
            }
        }
        return null;
    }

    /**
     * 分页查询
     *
     * @param queryColumns
     * @param whereClause
     * @param whereArgs
     * @param orderColumn
     * @param limit
     * @param errInfo
     */
    @Override
    public synchronized List<Media> selectMedias(String[] queryColumns, String whereClause, String[] whereArgs, String orderColumn, String limit, StringBuffer errInfo) {
        // Uses SQLiteDatabase.query, so whereClause, orderColumn and limit carry no keywords;
        // queryColumns must still include every column read below, or be null to select all.
        errInfo.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (db != null) {
            db.enableWriteAheadLogging();
            Cursor cursor = null;
            List<Media> mediaList = null;
            try {
                mediaList = new ArrayList<>();
                cursor = db.query(MEDIA_TABLE, queryColumns, whereClause, whereArgs, null,
                        null, orderColumn, limit);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));

                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));

                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));

                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));

                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));

                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));

                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);

                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                    /**
                     * 飞行信息
                     */
                    Fly2DMediaStore fedo = new Fly2DMediaStore(mContext, db);
                    fedo.loadFlyInfo(cursor, media, errInfo);

                    /**
                     *
                     * 3D飞行信息
                     */
                    Media3DStore fedo3D = new Media3DStore(mContext, db);
                    fedo3D.readCursorInto3DInfo(cursor, media, errInfo);

                    mediaList.add(media);
                }
                cursor.close();
                db.close();
                return mediaList;
            } catch (Exception e) {
                errInfo.append(e.getMessage());
                db.close();
            }
        }
        return null;
    }

    /**
     * 获取图片
     *
     * @param f_galleryid
     * @param errInfo
     */
    @Override
    public synchronized List<Media> selectMediasByGalleryId(String f_galleryid, StringBuffer errInfo) {
        // Delegates to the five-argument selectMedias; the nested synchronized call re-enters the
        // monitor the thread already holds, which Java monitors allow.
        return selectMedias("f_galleryid =? ", new String[]{f_galleryid}, null,
                null, errInfo);
    }

    /**
     * 获取我的数据数量
     */
    @Override
    public synchronized int selectMyDatasSize() {
        // Counts rows belonging to this device's user; which rule applies depends on whether the
        // table has an f_ismy column, and -1 signals failure.
        SQLiteDatabase db = null;
        int size = 0;
        Cursor cursor = null;
        Cursor ismyCursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                //查询表是否存在f_ismy
                ismyCursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
                String sql;
                if (ismyCursor.getColumnIndex("f_ismy") != -1) {
                    //存在字段f_ismy，sql查询逻辑
                    sql = "select count(1) from " + tableName + " where f_ismy = 1 or f_ismycreate = 1";
                } else {
                    //不存在字段f_ismy, sql查询逻辑
                    sql = "select count(1) from " + tableName + " where f_ismycreate = 1 or f_status <> 2";
                }
                ismyCursor.close();
                // In both variants rows with NULL in a tested column are not counted through that
                // condition, since comparisons with NULL are not true in SQL.
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    cursor.close();
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (ismyCursor != null && !ismyCursor.isClosed()) {
                ismyCursor.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return size;
    }

    /**
     * 获取f_status为2的数据数量
     */
    @Override
    public synchronized int selectNotStartDatasSize() {
        // Counts rows whose f_status is exactly 2; NULL statuses are not counted, and -1 signals
        // failure.
        SQLiteDatabase db = null;
        int size = 0;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select count(1) from " + tableName + " where f_status = 2";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    cursor.close();
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return size;
    }

    /**
     * 获取f_status为4或5的数据数量
     */
    @Override
    public synchronized int selectUpdatedDatasSize() {
        // Counts rows with status 4 or 5, with the same -1 convention on failure as the other
        // counters.
        SQLiteDatabase db = null;
        int size = 0;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select count(1) from " + tableName
                        + " where f_status = 4 or f_status = 5";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    cursor.close();
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return size;
    }

    /**
     * 获取非本机创建的数据数量
     */
    @Override
    public synchronized int selectXfDatasSize() {
        // Counts rows whose f_ismycreate is exactly 0; rows where it is NULL fall outside this
        // count and outside the f_ismycreate = 1 condition in selectMyDatasSize.
        SQLiteDatabase db = null;
        int size = 0;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select count(1) from " + tableName
                        + " where f_ismycreate = 0";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return size;
    }

    /**
     * 获取行政区代码列表 从1~6位
     *
     * @param l_xzqdm
     * @param f_fieldname
     * @param errInfo
     */
    public synchronized boolean selectXzqdmList(List<String> l_xzqdm, String f_fieldname, StringBuffer errInfo) {
        // Fills the caller's list with distinct six-character prefixes of the named column,
        // clearing it first so a repeated call replaces earlier results. A null list is replaced
        // by a local one that is not returned, so results reach the caller only through a list it
        // passes in.
        errInfo.setLength(0);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if (l_xzqdm == null) {
                l_xzqdm = new ArrayList<>();
            } else {
                l_xzqdm.clear();
            }
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                // f_fieldname is concatenated into the SQL and must be a column name;
                // substr(x,1,6) turns "123456789" into "123456", and distinct merges repeats, so
                // "123456001" and "123456002" give one entry.
                String sql = "select distinct(substr(" + f_fieldname + ",1,6)) as k from " + tableName;
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    // Each value is normalized through StringUtil.getString, and only non-empty
                    // results are kept.
                    String val = StringUtil.getString(cursor.getString(0), "null", "");
                    if (!TextUtils.isEmpty(val)) {
                        l_xzqdm.add(val);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errInfo.append(ex.getMessage());
            return false;
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 获取XzqdmSys列表
     *
     * @param listxzqdmSys
     * @param blikeXzqdmsys
     * @param errInfo
     */
    public synchronized boolean selectXzqdmSysList(List<String> listxzqdmSys, String blikeXzqdmsys, StringBuffer errInfo) {
        // Collects distinct f_xzqdmsys values that contain the given text anywhere, using the same
        // list-filling convention as selectXzqdmList.
        errInfo.setLength(0);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if (listxzqdmSys == null) {
                listxzqdmSys = new ArrayList<>();
            } else {
                listxzqdmSys.clear();
            }
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select distinct(f_xzqdmsys) as k from " + tableName + " where f_xzqdmsys like ?";
                // The text is wrapped in % on both sides, so "1234" matches both "001234" and
                // "123456"; a % or _ inside the text also acts as a LIKE wildcard.
                cursor = db.rawQuery(sql, new String[]{"%" + blikeXzqdmsys + "%"});
                while (cursor.moveToNext()) {
                    String val = StringUtil.getString(cursor.getString(0), "");
                    if (!TextUtils.isEmpty(val)) {
                        listxzqdmSys.add(val);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errInfo.append(ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 更新2D飞行信息
     *
     * @param media
     */
    public synchronized void update2DFlyMediaInfos(Media media) {
        // Saves the Media's 2D flight data through Fly2DMediaStore on a connection used only for
        // this call; nothing is reported back.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Fly2DMediaStore fedo = new Fly2DMediaStore(mContext, db);
            fedo.saveFlyInfo(media);
            db.close();
        }
    }

    /**
     * 更新3D飞行信息
     *
     * @param media
     */
    public synchronized void update3DMediaInfos(Media media) {
        // Counterpart for 3D data through Media3DStore.save3DInfo; the connection is closed once
        // the store returns.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            Media3DStore fedo = new Media3DStore(mContext, db);
            fedo.save3DInfo(media);
        }
        db.close();
    }

    /**
     * Applies the same field-to-ContentValues mapping as insertData as an UPDATE on the caller's
     * connection, which stays open; every field is written, so null values overwrite stored data
     * with NULL. true means no exception, since the affected row count is not examined.
     */
    @Override
    public synchronized boolean updateData(SQLiteDatabase db, ConfigTaskTuban tuban, String whereClause, String[] whereArgs) {
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                List<TaskField> filedList = tuban.getTaskFields();
                for (TaskField filed : filedList) {
                    Log.i("haha", "updateData2: 字段名： " + filed.f_fieldname + ", 字段值：" +filed.getValue()+", 字段类型：" +filed.f_fieldtype);
                    if (filed.getValue() != null) {
                        switch (filed.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                values.put(filed.f_fieldname, (String) filed.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                values.put(filed.f_fieldname, StringUtil.getInt(filed.getValue() == null ? "" : String.valueOf(filed.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                values.put(filed.f_fieldname, Double.parseDouble(String.valueOf(filed.getValue())));
                                break;
                            case "blob":
                                values.put(filed.f_fieldname, (byte[]) filed.getValue());
                                break;
                            default:
                                values.put(filed.f_fieldname, filed.getValue().toString());
                                break;
                        }
                    } else {
                        values.putNull(filed.f_fieldname);
                    }
                }
                Log.i("haha", "updateData2: " + values.toString());
                db.update(tableName, values, whereClause, whereArgs);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 按条件更新数据
     *
     * @param task
     * @param whereClause
     * @param whereArgs
     */
    @Override
    public synchronized boolean updateData(ConfigTaskTuban task, String whereClause, String[] whereArgs) {
        // Opens its own connection and performs the same write as the overload above; true means
        // the UPDATE ran without an exception even if it matched no rows.
        boolean result = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                ContentValues values = new ContentValues();
                List<TaskField> filedList = task.getTaskFields();
                for (TaskField filed : filedList) {
                    Log.i("haha", "updateData: 字段名： " + filed.f_fieldname + ", 字段值：" +filed.getValue()+", 字段类型：" +filed.f_fieldtype);
                    if (filed.getValue() != null) {
                        // This type switch and the matching ones in the other write methods have
                        // to stay aligned with the read branches in selectDatas, or a value
                        // written under one type code reads back through a different getter.
                        switch (filed.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                values.put(filed.f_fieldname, (String) filed.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                values.put(filed.f_fieldname, StringUtil.getInt(filed.getValue() == null ? "" : String.valueOf(filed.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                values.put(filed.f_fieldname, Double.parseDouble(String.valueOf(filed.getValue())));
                                break;
                            case "blob":
                                values.put(filed.f_fieldname, (byte[]) filed.getValue());
                                break;
                            default:
                                values.put(filed.f_fieldname, filed.getValue().toString());
                                break;
                        }
                    } else {
                        values.putNull(filed.f_fieldname);
                    }
                }
                Log.i("haha", "updateData: " + values.toString());
                db.update(tableName, values, whereClause, whereArgs);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                db.close();
            }
        }
        return result;

    }

    /**
     * 批量更新数据
     *
     * @param data_arr
     * @param rptType
     * @param errInfo
     */
    @Override
    public synchronized boolean updateDatas(List<ConfigTaskTuban> data_arr, int rptType, int requestAction, boolean bInsert, StringBuffer errInfo) {
        // Writes a batch tagged with a report type and request action: an item whose f_id exists
        // is updated, and a missing one is inserted only when bInsert is true. There is no
        // transaction, so items processed before an error stay written.
        errInfo.setLength(0);
        if (data_arr == null) {
            errInfo.append("需要更新的数据为空");
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor fieldNameCursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.enableWriteAheadLogging();

            /**
             * 获取task_fields 表中的字段名
             */
            fieldNameCursor = db.rawQuery("select f_fieldname from task_fields where f_tablename = '" + tableName + "'", null);
            Set<String> filename_set = new HashSet<>();
            while (fieldNameCursor.moveToNext()) {
                filename_set.add(fieldNameCursor.getString(0));
            }
            fieldNameCursor.close();
            for (ConfigTaskTuban item : data_arr) {
                List<TaskField> filedList = item.getTaskFields();
                String f_id = null;

                for (TaskField filed : filedList) {
                    if (filed.f_fieldname.equals("f_id")) {
                        f_id = String.valueOf(filed.getValue());
                    }
                    // For report type 2 with the ACTION_ASSIGN action, f_ismy is forced to 1 on
                    // the item itself, so the caller's object changes too.
                    if (rptType == 2 && requestAction == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                        if (filed.f_fieldname.equals("f_ismy")) {
                            filed.setValue(1);
                        }
                    }
                }
                // An item with no f_id field ends the batch with false; earlier items are already
                // written and stay.
                if (f_id == null) {
                    errInfo.append("需要保存的数据id为空");
                    return false;
                }
                /**
                 * 更新数据库
                 */
                cursor = db.rawQuery("select * from " + tableName + " where f_id  =  ?", new String[]{f_id});
                boolean bUpdate = false;
                if (cursor.moveToNext()) {
                    bUpdate = true;
                }
                //关闭cursor
                cursor.close();

                ContentValues values = new ContentValues();

                for (TaskField filed : filedList) {
                    boolean bInsertOrUpdate = true;
                    // On update each field passes a filter: a nonzero f_fieldinneroutersys decides
                    // by its lowest bit (1 and 3 write, 2 and 4 skip), and when it is zero, fields
                    // with f_isoutwork = 1 are skipped. New rows bypass this filter and write
                    // every registered field.
                    if (bUpdate) {
                        //为更新状态
                        if (filed.f_fieldinneroutersys != 0) {
                            bInsertOrUpdate = (filed.f_fieldinneroutersys & 1) == 1;
                        } else {
                            bInsertOrUpdate = filed.f_isoutwork != 1;
                        }
                        // In the assign case f_ismy is written regardless of its flags, overriding
                        // the filter above.
                        if (rptType == 2 && requestAction == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                            if (filed.f_fieldname.equals("f_ismy")) {
                                filed.setValue(1);
                                bInsertOrUpdate = true;
                            }
                        }
                    }
                    // Applied last, so a field missing from task_fields is dropped even when the
                    // rules above selected it.
                    if (!filename_set.contains(filed.f_fieldname)) { //task_fields中没有的字段不写入
                        bInsertOrUpdate = false;
                    }
                    if (!bInsertOrUpdate) {
                        continue;
                    }
                    // Unlike insertWithUpadateDatas, a selected field with a null value is written
                    // as NULL here.
                    if (filed.getValue() != null) {
                        switch (filed.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                values.put(filed.f_fieldname, (String) filed.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                values.put(filed.f_fieldname, StringUtil.getInt(filed.getValue() == null ? "" : String.valueOf(filed.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                values.put(filed.f_fieldname, Double.parseDouble(String.valueOf(filed.getValue())));
                                break;
                            case "blob":
                                values.put(filed.f_fieldname, (byte[]) filed.getValue());
                                break;
                            default:
                                values.put(filed.f_fieldname, filed.getValue().toString());
                                break;
                        }
                    } else {
                        values.putNull(filed.f_fieldname);
                    }
                }
                // An existing row is updated with only the filtered values; if all fields were
                // filtered out, values is empty, db.update throws, and the catch returns false.
                if (bUpdate) {
                    long result = db.update(tableName, values, " f_id  =? ", new String[]{f_id});
                    if (result == -1) {
                        //更新失败
                        errInfo.append("更新数据失败!");
                    }
                } else {
                    // When the row is missing and bInsert is false the item is skipped without any
                    // message in errInfo.
                    if (bInsert) {
                        long result = db.insert(tableName, null, values);
                        if (result == -1) {
                            /**
                             * 插入失败
                             */
                            errInfo.append("插入数据失败!");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errInfo.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (fieldNameCursor != null && !fieldNameCursor.isClosed()) {
                fieldNameCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Reaching the end returns true even when errInfo collected update or insert failures, so
        // callers see those only by reading errInfo.
        return true;
    }

    /**
     * 将异常时间修复为正确时间
     *
     * @param errInfo
     */
    public boolean updateGdzldjCjsj(StringBuffer errInfo) {
        // Converts f_cjsj values still stored as date-time text into epoch milliseconds in place.
        errInfo.setLength(0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                // Characters 1–4, 6–7, 9–10 and 12–19 are read as year, month, day and time and
                // rejoined with dashes into the form strftime('%s') accepts. strftime treats that
                // text as UTC, so 8*60*60 = 28800 seconds are subtracted to read it as UTC+8 local
                // time, and the result is multiplied by 1000 for milliseconds.
                String strSql = "update " + tableName + " set f_cjsj=1000*(strftime('%s',substr(f_cjsj,1,4)||'-'||substr(f_cjsj,6,2)||'-'||substr(f_cjsj,9,2)||' '||substr(f_cjsj,12,8))-8*60*60)" +
                        " where (f_cjsj is not null and f_cjsj like '% %')";
                // Only values containing a space are converted; converted values are plain numbers
                // with no space, so running this again leaves them untouched.
                db.execSQL(strSql);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errInfo.append("updateGdzldjCjsj error:").append(ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 将f_status为3且媒体不满足条件的数据状态改为6
     *
     * @param errInfo
     */
    public boolean updateGdzldjState(StringBuffer errInfo) {
        // For each row with status 3 whose media lack one of the configured types, sets the status
        // to 6 and writes the whole row back through updateData.
        errInfo.setLength(0);
        SQLiteDatabase db = null;
        // The rows are read through selectDatas, which needs the templates; when it yields no rows
        // the method ends with true.
        List<ConfigTaskTuban> flightList = selectDatas(String.format(Locale.getDefault(), "select * from %s where %s = 3", tableName, "f_status"), errInfo);
        if (CollectionUtil.isEmpty(flightList)) {
            return true;
        }
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                for (ConfigTaskTuban task : flightList) {
                    String f_id = null;
                    for (TaskField taskField : task.getTaskFields()) {
                        // Last-wins scan for f_id, keeping a null value as null so that the
                        // emptiness check below skips the row.
                        f_id = "f_id".equals(taskField.f_fieldname) ? taskField.getValue() == null ? null : String.valueOf(taskField.getValue()) : f_id;
                    }
                    if (TextUtils.isEmpty(f_id)) {
                        continue;
                    }
                    // Each check opens a connection per configured media type through getMediaNum,
                    // so one row can cost up to six count queries.
                    if (isMediaMeetLimitCondition(f_id)) {
                        //媒体满足条件的不修改状态
                        continue;
                    }
                    for (TaskField taskField : task.getTaskFields()) {
                        if ("f_status".equals(taskField.f_fieldname)) {
                            // The status is set as the text "6", which then goes through
                            // updateData's type switch: a text type stores "6", while an int type
                            // passes it through StringUtil.getInt.
                            taskField.setValue("6");
                        }
                    }
                    // updateData writes every field of the row, not only f_status, using the
                    // values just read back; its return value is not used.
                    updateData(task, "f_id=?", new String[]{f_id});

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errInfo.append("updateGdzldjState error:").append(ex.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 通过条件更改f_ismy
     *
     * @param ismy
     * @param whereClause
     * @param whereArgs
     */
    public synchronized boolean updateIsmy(int ismy, String whereClause, String[] whereArgs) {
        // Sets f_ismy on every row matching the clause using its own connection; true means no
        // exception, however many rows matched.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                ContentValues values = new ContentValues();
                values.put("f_ismy", ismy);
                db.update(tableName, values, whereClause, whereArgs);
                db.close();
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (db != null) {
                db.close();
            }

        }
        return result;
    }

    /**
     * 通过条件更改f_ismy
     *
     * @param ismy
     * @param whereClause
     * @param whereArgs
     */
    @Override
    public synchronized boolean updateIsmy(SQLiteDatabase db, int ismy, String whereClause, String[] whereArgs) {
        // Variant on the caller's connection, used by insertWithUpadateDatas after its commit; the
        // connection is left open.
        boolean result = false;
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_ismy", ismy);
                db.update(tableName, values, whereClause, whereArgs);
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将所有f_status为1的数据置为2
     */
    public synchronized boolean updateLqStatus() {
        // Moves every row from status 1 to status 2 in a single UPDATE; true means the UPDATE ran
        // without an exception.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                ContentValues values = new ContentValues();
                values.put("f_status", 2);
                // The status is bound as the text "1"; SQLite converts it for comparison when
                // f_status has numeric affinity.
                db.update(tableName, values, "f_status = ?", new String[]{"1"});
                db.close();
                return true;
            }
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
            return false;
        }
        return false;
    }

    /**
     * 更新图片数据
     *
     * @param media
     * @param whereClause
     * @param whereArgs
     */
    @Override
    public synchronized boolean updateMedia(Media media, String whereClause,
                                            String[] whereArgs) {
        // Overwrites every media column of the matching rows with the Media's values, f_id
        // included; true means no exception was thrown.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_id", media.getId());
                cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
                cv.put("f_type", media.getType());
                cv.put("f_time", media.getTime());
                cv.put("f_localpath", media.getLocalPath());
                cv.put("f_lon", media.getLon());
                cv.put("f_lat", media.getLat());
                cv.put("f_azimuth", media.getAzimuth());
                cv.put("f_pitch", media.getPitch());
                cv.put("f_shape", media.getShape());
                cv.put("f_videorecord", media.getVideorecord());
                cv.put("f_serverpath", media.getServerpath());
                cv.put("f_mediatimelength", media.getTimeLength());
                cv.put("f_mediasize", media.getMediaSize());
                cv.put("f_mark", media.isMark() ? 1 : 0);
                cv.put("f_typetype", media.getTypeType());
                cv.put("f_isApply", media.isApplied() ? 1 : 0);
                cv.put("f_fileid", media.getFileId());
                cv.put("f_downloadurl", media.getDownloadUrl());
                db.update(MEDIA_TABLE, cv, whereClause, whereArgs);
                db.close();
                return true;
            }
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
            return false;
        }
        return false;
    }

    /**
     * 更新图片状态
     *
     * @param isApply
     * @param whereClause
     * @param whereArgs
     */
    @Override
    public synchronized boolean updateMediaStatus(boolean isApply, String whereClause,
                                                  String[] whereArgs) {
        // Changes only f_isApply, stored as 1 or 0 for the boolean, on the matching media rows.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                ContentValues cv = new ContentValues();
                cv.put("f_isApply", isApply ? 1 : 0);

                db.update(MEDIA_TABLE, cv, whereClause, whereArgs);
                db.close();
                return true;
            }
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
            return false;
        }
        return false;
    }

    /**
     * 更新媒体类型
     *
     * @param f_type
     * @param whereClause
     * @param whereArgs
     */
    public synchronized boolean updateMediaType(int f_type, String whereClause, String[] whereArgs) {
        // Writes f_type on all matching media rows; an exception is swallowed and yields false.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                ContentValues values = new ContentValues();
                values.put("f_type", f_type);
                db.update(MEDIA_TABLE, values, whereClause, whereArgs);
                db.close();
                result = true;
            }
        } catch (Exception ignored) {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 更新媒体类型
     *
     * @param f_typetype
     * @param whereClause
     * @param whereArgs
     */
    public synchronized boolean updateMediaTypetype(int f_typetype, String whereClause, String[] whereArgs) {
        // Same pattern for f_typetype, the column isMediaMeetLimitCondition counts by.
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                ContentValues values = new ContentValues();
                values.put("f_typetype", f_typetype);
                db.update(MEDIA_TABLE, values, whereClause, whereArgs);
                db.close();
                result = true;
            }
        } catch (Exception ignored) {
            if (db != null) {
                db.close();
            }

        }
        return result;
    }

    /**
     * 将指定数据的f_status置为4
     *
     * @param l_id
     * @param errInfo
     */
    public boolean updateStatusById(List<String> l_id, String tableName, StringBuffer errInfo) {
        // The tableName parameter hides the field of the same name, so any table can be targeted;
        // each id gets its own UPDATE setting f_status to 4 without a transaction, and an empty
        // list just opens and closes the connection.
        errInfo.setLength(0);
        // Opened with OPEN_READWRITE alone, without the NO_LOCALIZED_COLLATORS flag that the other
        // methods pass.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                if (l_id.size() > 0) {


                    for (String id : l_id) {
                        String sql = String.format(Locale.getDefault(), "update %s set f_status =4 where f_id = ?",
                                tableName);
                        db.execSQL(sql, new Object[]{String.valueOf(id)});
                    }

                }
                db.close();
            } catch (Exception e) {
                errInfo.append(e.getMessage());
                db.close();
                return false;
            }
        }
        return true;
    }

    /**
     * 更新行政区代码Sys
     *
     * @param f_id
     * @param xzqdmsys
     * @param errInfo
     */
    public synchronized boolean updateXzqdmsys(String f_id, String xzqdmsys, StringBuffer errInfo) {
        errInfo.setLength(0);
        boolean bRet = true;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = ? WHERE f_id = ? ", tableName);
                db.execSQL(sql, new Object[]{xzqdmsys, f_id});
            }
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
            errInfo.append(e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bRet;
    }

    /**
     * 更新行政区代码Sys
     *
     * @param blikeXzqdm 表名
     * @param errInfo
     */
    public boolean updateXzqdmsys(String blikeXzqdm, StringBuffer errInfo) {
        // The parameter is a table name, not a filter. Rows with an empty or NULL f_xzqdmsys get
        // f_xzqdm followed by six zeros, e.g. "123456" becomes "123456000000", twelve characters
        // like the substr(f_tbbh,1,12) values written elsewhere.
        errInfo.setLength(0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                // Ids and codes are collected and the cursor closed before any update runs, so
                // reading and writing do not overlap on the connection; the map key also merges
                // duplicate ids.
                Map<String, String> xzqdm_map = new HashMap<>();
                String sql = String.format(Locale.getDefault(), "select f_id ,f_xzqdm from %s where f_xzqdmsys='' or f_xzqdmsys is null", blikeXzqdm);
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String f_id = cursor.getString(cursor.getColumnIndex("f_id"));
                    String f_xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                    xzqdm_map.put(f_id, f_xzqdm);
                }
                cursor.close();
                if (xzqdm_map.size() > 0) {


                    for (String f_id : xzqdm_map.keySet()) {
                        String xzqdm_ = xzqdm_map.get(f_id) + "000000";
                        sql = String.format(Locale.getDefault(), "update %s set f_xzqdmsys = ? where f_id = ?",
                                blikeXzqdm);
                        db.execSQL(sql, new Object[]{xzqdm_, f_id});
                    }

                }
                db.close();
            } catch (Exception e) {
                errInfo.append(e.getMessage());
                db.close();
                return false;
            }
        }
        return true;
    }

    /**
     * 按f_tbbh更新行政区代码Sys
     *
     * @param errInfo
     */
    public synchronized boolean updateXzqdmsysByTbbh(StringBuffer errInfo) {
        // The same backfill as in alterFieldXzqdmsys without the schema change, for a table that
        // already has the column; rows created on this device are not changed.
        errInfo.setLength(0);
        boolean bRet = true;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1  ", tableName);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
            errInfo.append(e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bRet;
    }

    /**
     * f_ywbh为空时更新为f_id
     *
     * @param errInfo
     */
    public boolean updateZjdYwbhByFid(StringBuffer errInfo) {
        // Copies f_id into f_ywbh for rows where it is empty or NULL; rows that already have a
        // value keep it.
        errInfo.setLength(0);
        boolean bRet = true;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = String.format(Locale.getDefault(), "UPDATE %s SET f_ywbh = f_id WHERE f_ywbh = '' or f_ywbh is null ", tableName);
                db.execSQL(sql);
            }
        } catch (Exception ex) {
            bRet = false;
            ex.printStackTrace();
            errInfo.append("updateZjdYwbhByFid error:").append(ex.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bRet;
    }

    /**
     * 压缩数据库
     */
    @Override
    public synchronized boolean vacuum(StringBuffer errInfo) {
        // VACUUM rebuilds the file to reclaim free pages; SQLite rejects it inside an open
        // transaction, and this fresh connection has none. A failure returns false with the
        // message in errInfo.
        SQLiteDatabase db = null;
        boolean result = false;

        errInfo.setLength(0);
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                db.execSQL("VACUUM");
            }
        } catch (Exception ex) {
            errInfo.append(ex.getMessage());
            return result;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }
}
