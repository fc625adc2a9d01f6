/*
 * Keeps one SQLite index of configured tasks in a table named base, one row per lowerId, with
 * insert, update, delete and two read methods over it. init must run first: it records the
 * context, creates the folder and fixes the file path and version that getHelper later passes to
 * LownerConfigTaskOpenHelper when it builds the shared instance. The two read methods also open
 * each task's own database through ConfigTaskDataManager to count its records, optionally narrowed
 * by an area code, and attach those counts to the returned LownerConfigInfo. Each data method
 * closes the database it opened before returning normally.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.AllConfigInfoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
任务分权文件
 */
public class AllConfigTaskInfoHelper implements AllConfigInfoDao<LownerConfigInfo> {


    /**
     * File name joined to the folder given to init; the full path ends up in dbPath.
     */
    private final static String LOWNER_CONFIG_TASK_DB = "ALLCONFIG_TASK.db";

    private LownerConfigTaskOpenHelper openHelper;

    /**
     * dbPath and dbVersion are set only by init and read only when getHelper builds the instance,
     * so calling init after the instance exists has no effect until clear is called.
     */
    private static String dbPath;
    private static int dbVersion;
    private static AllConfigTaskInfoHelper helper;

    /**
     * Context from init, handed to every ConfigTaskDataManager the read methods create; it stays
     * null until init runs.
     */
    private static Context mContext;
    private static String BASE_TABLE_NAME = "base";


    private AllConfigTaskInfoHelper(String path, int version) {
        openHelper = new LownerConfigTaskOpenHelper(path, version);
    }

    /**
     * Drops the shared instance so the next getHelper call builds a new one from the current
     * dbPath and dbVersion; callers still holding the old instance keep using its open helper.
     */
    public static void clear() {
        helper = null;
    }

    /**
     * Lazily builds the shared instance; the second null check inside the class lock stops two
     * threads that both saw null from each building one. If init has not run, dbPath is still null
     * when the instance is built.
     */
    public static AllConfigTaskInfoHelper getHelper() {
        if (null == helper) {
            synchronized (AllConfigTaskInfoHelper.class) {
                if (null == helper) {
                    helper = new AllConfigTaskInfoHelper(dbPath, dbVersion);
                }
            }
        }
        return helper;
    }

    /**
     * Precondition for getHelper. For path /data/tasks it creates that folder and any missing
     * parents, then sets dbPath to /data/tasks/ALLCONFIG_TASK.db where the separator is a slash.
     */
    public static void init(Context context, String path, int version) {
        mContext = context;
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        dbPath = path + File.separator + LOWNER_CONFIG_TASK_DB;
        dbVersion = version;
    }

    /**
     * Wraps the code in % wildcards and quotes it with DatabaseUtils.sqlEscapeString, which
     * doubles any single quote, so it can be spliced into a LIKE clause; code 5001 becomes
     * '%5001%', matching any value that contains it.
     */
    private static String likeAreaCode(String areaCode) {
        return DatabaseUtils.sqlEscapeString("%" + areaCode + "%");
    }


    @Override
    public void addLowerConfigTask(LownerConfigInfo lownerConfigInfo) {

        // Stores every persisted field; the record counts are not written here, because the read
        // methods compute them from each task database.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put("lowerId", lownerConfigInfo.lowerId);
            values.put("configTaskName", lownerConfigInfo.configTaskName);
            values.put("locaDbpath", lownerConfigInfo.locaDbpath);
            values.put("tableVersion", lownerConfigInfo.tableVersion);
            values.put("isNewMsg", lownerConfigInfo.isNewMsg);
            values.put("isShow", lownerConfigInfo.isShow);
            values.put("mode", lownerConfigInfo.mode);
            values.put("workArea", lownerConfigInfo.workArea);
            values.put("areaCode", lownerConfigInfo.areaCode);
            db.insert(BASE_TABLE_NAME, null, values);
            db.close();
        }
    }

    @Override
    public void deleteLowerConfigTask(String lowerId) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (null != db) {
            // Removes every base row whose lowerId matches; with no match nothing changes.
            db.delete(BASE_TABLE_NAME, "lowerId = ?", new String[]{lowerId});
            db.close();
        }
    }

    @Override
    public void updateLowerConfigTask(LownerConfigInfo lownerConfigInfo) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Unlike the other methods, a database that fails to open is logged before returning.
        if (null == db) {
            Log.i("AllConfigTaskInfoHelper", "-->updateLowerConfigTask打开db错误!");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("lowerId", lownerConfigInfo.lowerId);
        values.put("configTaskName", lownerConfigInfo.configTaskName);
        values.put("locaDbpath", lownerConfigInfo.locaDbpath);
        values.put("tableVersion", lownerConfigInfo.tableVersion);
        values.put("isNewMsg", lownerConfigInfo.isNewMsg);
        values.put("isShow", lownerConfigInfo.isShow);
        values.put("mode", lownerConfigInfo.mode);
        values.put("workArea", lownerConfigInfo.workArea);
        values.put("areaCode", lownerConfigInfo.areaCode);
        // Rewrites all stored columns, lowerId included, on every row with the same lowerId; a
        // lowerId not present updates nothing and inserts nothing.
        db.update(BASE_TABLE_NAME, values, "lowerId = ?", new String[]{lownerConfigInfo.lowerId});
        db.close();
    }

    @Override
    public LownerConfigInfo getLowerConfigTask(String lowerId) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        LownerConfigInfo lownerConfigInfo = null;
        if (null != db) {
            String selectSql = "select * from " + BASE_TABLE_NAME + " where lowerId = ?";
            Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(lowerId)});
            // Created before the loop so the rows can fill it; with several matching rows each
            // overwrites the last, and with none lowerId stays empty and the method returns null
            // below.
            lownerConfigInfo = new LownerConfigInfo();
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("lowerId"));
                String configTaskName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String locaDbpath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));

                // Counts are read only when the row names a task database; otherwise totolTuben,
                // updatedTuben and myTuban keep whatever a new LownerConfigInfo starts with.
                if (!TextUtils.isEmpty(locaDbpath)) {
                    // The manager gets the file name without its .db ending: /x/task1.db gives
                    // task1, while a name without that ending is passed unchanged.
                    String dbName = new File(locaDbpath).getName();
                    if (dbName.endsWith(".db")) {
                        dbName = dbName.substring(0, dbName.length() - 3);
                    }
                    ConfigTaskDataManager manager = new ConfigTaskDataManager(mContext, locaDbpath, dbName);
                    int totolNum = 0;
                    // With no area code the manager's own count methods are used; with one, the
                    // count is filtered on f_xzqdmsys, and a result of -1 makes the code retry the
                    // same filter on f_xzqdm.
                    if (TextUtils.isEmpty(areaCode)) {
                        totolNum = manager.selectDatasSize();
                    } else {
                        totolNum = manager.selectDatasSize(" f_xzqdmsys like " + likeAreaCode(areaCode), null);
                        if (totolNum == -1) {
                            totolNum = manager.selectDatasSize(" f_xzqdm like " + likeAreaCode(areaCode), null);
                        }
                    }
                    lownerConfigInfo.totolTuben = totolNum;

                    int updateNum = 0;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateNum = manager.selectUpdatedDatasSize();
                    } else {
                        // Updated records are those with f_status 4 or 5, narrowed by the same
                        // area filter and the same -1 fallback.
                        String selection = " (f_status = 4 or f_status = 5) and f_xzqdmsys like " + likeAreaCode(areaCode);
                        updateNum = manager.selectDatasSize(selection, null);
                        if (updateNum == -1) {
                            selection = " (f_status = 4 or f_status = 5) and f_xzqdm like " + likeAreaCode(areaCode);
                            updateNum = manager.selectDatasSize(selection, null);
                        }
                    }
                    lownerConfigInfo.updatedTuben = updateNum;

                    // Only tasks in mode 2 get a myTuban count; rows match when f_ismycreate or
                    // f_ismy is 1.
                    if (mode == 2) {
                        int createdTuben = 0;
                        if (TextUtils.isEmpty(areaCode)) {
                            createdTuben = manager.selectMyDatasSize();
                        } else {
                            String selection = " (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + likeAreaCode(areaCode);
                            createdTuben = manager.selectDatasSize(selection, null);
                            if (createdTuben == -1) {
                                selection = " (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + likeAreaCode(areaCode);
                                createdTuben = manager.selectDatasSize(selection, null);
                            }
                        }
                        // A -1 left after the fallback is not stored, so myTuban keeps its prior
                        // value, whereas totolTuben and updatedTuben take -1 as it is.
                        if (createdTuben != -1) {
                            lownerConfigInfo.myTuban = createdTuben;
                        }
                    }
                }
                // Stored fields are copied even when no counts were read.
                lownerConfigInfo.lowerId = id;
                lownerConfigInfo.configTaskName = configTaskName;
                lownerConfigInfo.locaDbpath = locaDbpath;
                lownerConfigInfo.tableVersion = tableVersion;
                lownerConfigInfo.isNewMsg = isNewMsg;
                lownerConfigInfo.isShow = isShow;
                lownerConfigInfo.mode = mode;
                lownerConfigInfo.workArea = workArea;
                lownerConfigInfo.areaCode = areaCode;
            }
            cursor.close();
            db.close();
            // An empty lowerId means no row matched or the stored id itself was empty, so callers
            // get null; a database that could not be opened also gives null.
            if (TextUtils.isEmpty(lownerConfigInfo.lowerId))
                lownerConfigInfo = null;
        }
        return lownerConfigInfo;
    }

    @Override
    public List<LownerConfigInfo> getAllLowerConfigTask() {
        // Returns null only when no database is opened; otherwise a list, empty if no row
        // qualifies.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        List<LownerConfigInfo> lownerConfigInfos = null;
        if (null != db) {
            String selectSql = "select * from " + BASE_TABLE_NAME;
            Cursor cursor = db.rawQuery(selectSql, null);
            lownerConfigInfos = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo lownerConfigInfo = new LownerConfigInfo();
                String id = cursor.getString(cursor.getColumnIndex("lowerId"));
                String configTaskName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String locaDbpath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));

                lownerConfigInfo.lowerId = id;
                lownerConfigInfo.configTaskName = configTaskName;
                lownerConfigInfo.locaDbpath = locaDbpath;
                lownerConfigInfo.tableVersion = tableVersion;
                lownerConfigInfo.isNewMsg = isNewMsg;
                lownerConfigInfo.isShow = isShow;
                lownerConfigInfo.mode = mode;
                lownerConfigInfo.workArea = workArea;
                lownerConfigInfo.areaCode = areaCode;

                // Unlike getLowerConfigTask, counts are read only when the task database file
                // exists on disk, so a row whose file is gone comes back with its stored fields
                // only.
                if (!TextUtils.isEmpty(locaDbpath) && new File(locaDbpath).exists()) {


                    String dbName = new File(locaDbpath).getName();
                    if (dbName.endsWith(".db")) {
                        dbName = dbName.substring(0, dbName.length() - 3);
                    }
                    ConfigTaskDataManager manager = new ConfigTaskDataManager(mContext, locaDbpath, dbName);

                    int totolNum = 0;
                    if (TextUtils.isEmpty(areaCode)) {
                        totolNum = manager.selectDatasSize();
                    } else {
                        totolNum = manager.selectDatasSize(" f_xzqdmsys like " + likeAreaCode(areaCode), null);
                        if (totolNum == -1) {
                            totolNum = manager.selectDatasSize(" f_xzqdm like " + likeAreaCode(areaCode), null);
                        }
                    }
                    lownerConfigInfo.totolTuben = totolNum;

                    int updateNum = 0;
                    if (TextUtils.isEmpty(areaCode)) {
                        updateNum = manager.selectUpdatedDatasSize();
                    } else {
                        String selection = " (f_status = 4 or f_status = 5) and f_xzqdmsys like " + likeAreaCode(areaCode);
                        updateNum = manager.selectDatasSize(selection, null);
                        if (updateNum == -1) {
                            selection = " (f_status = 4 or f_status = 5) and f_xzqdm like " + likeAreaCode(areaCode);
                            updateNum = manager.selectDatasSize(selection, null);
                        }
                    }
                    lownerConfigInfo.updatedTuben = updateNum;

                    if (mode == 2) {
                        int createdTuben = 0;
                        if (TextUtils.isEmpty(areaCode)) {
                            createdTuben = manager.selectMyDatasSize();
                        } else {
                            String selection = " (f_ismycreate = 1 or f_ismy = 1) and f_xzqdmsys like " + likeAreaCode(areaCode);
                            createdTuben = manager.selectDatasSize(selection, null);
                            if (createdTuben == -1) {
                                selection = " (f_ismycreate = 1 or f_ismy = 1) and f_xzqdm like " + likeAreaCode(areaCode);
                                createdTuben = manager.selectDatasSize(selection, null);
                            }
                        }
                        if (createdTuben != -1) {
                            lownerConfigInfo.myTuban = createdTuben;
                        }
                    }
                }
                // Rows with any isShow other than 0 are dropped here, after their counting queries
                // have already run.
                if (isShow == 0)
                    lownerConfigInfos.add(lownerConfigInfo);
            }
            cursor.close();
            db.close();
        }
        return lownerConfigInfos;
    }
}
