/*
 * Prepares the SQLite database of one configured task, stored at the path given to the
 * constructor: it adds a media table when one is missing and checks that the task's own table,
 * named by the task info, is present. Each public method opens its own read-write connection and
 * closes it before returning. Each reports success as a boolean and appends any failure text to
 * the StringBuffer the caller passes in, so one buffer can collect messages from several calls.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.DealAndUpateDao;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;

public class DealAndUpateHelper implements DealAndUpateDao {
    /**
     * Supplies the name of the table that dealOtherTables requires; it may be null, which that
     * method reports as an error.
     */
    private ConfigTaskInfo taskInfo;

    private String dbPath;
    private final static String TABLE_MEDIA = "media";

    public DealAndUpateHelper(String dbPath, ConfigTaskInfo taskInfo) {
        this.dbPath = dbPath;
        this.taskInfo = taskInfo;
    }

    /**
     * 创建media表
     */
    private String createMediaTable() {
        // Builds the CREATE statement for the media table. Every fragment begins or ends with
        // spaces or a comma, so the joined pieces stay separate SQL tokens. f_id is the primary
        // key, and the flag and size columns get defaults so that rows inserted without them still
        // hold numbers.
        StringBuilder build = new StringBuilder();
        build.append("CREATE TABLE media (");
        build.append("    f_id  NVARCHAR   PRIMARY KEY ");
        build.append("   NOT NULL ");
        build.append("   UNIQUE,");
        build.append("    f_galleryid       NVARCHAR2,");
        build.append("    f_type            INT (4),");
        build.append("    f_time            NVARCHAR2,");
        build.append("    f_localpath       NVARCHAR2,");
        build.append("    f_lon             DOUBLE,");
        build.append("    f_lat             DOUBLE,");
        build.append("    f_azimuth         NVARCHAR2,");
        build.append("    f_pitch           NVARCHAR2,");
        build.append("    f_shape           TEXT,");
        build.append("    f_videorecord     TEXT,");
        build.append("    f_serverpath      NVARCHAR2,");
        build.append("    f_mediatimelength INT (32),");
        build.append("    f_mediasize       DOUBLE,");
        build.append("    f_mark            INTEGER (4) DEFAULT 0,");
        build.append("    f_typetype       INTEGER (4) DEFAULT 0,");
        build.append("    f_isApply         INTEGER (4) DEFAULT 0,");
        build.append("    f_fileid          NVARCHAR2,");
        build.append("    f_downloadurl     NVARCHAR2,");
        build.append("    _3DdataLoadState  INTEGER (4) DEFAULT 99,");
        build.append("    _3DzipState       INTEGER (4) DEFAULT 96,");
        build.append("    _3DdownLoadUrl    VARCHAR,");
        build.append("    _3dUnzipPath      VARCHAR,");
        build.append("    _3DtotalSize      REAL        DEFAULT 0,");
        build.append("    _3DdownSize       REAL        DEFAULT 0,");
        build.append("    _2dflyViewUrl     VARCHAR,");
        build.append("    _2dflyFormat      VARCHAR)");
        return build.toString();
    }

    @Override
    public boolean addMediaTables(StringBuffer err) {
        SQLiteDatabase dbSrc = SQLiteDatabase.openDatabase(dbPath,
                null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        boolean isSucc = true;
        if (dbSrc == null) {
            err.append("打开" + dbPath + "失败!");
            isSucc = false;
        } else {
            // Because the table is created only when the lookup says it is absent, the method can
            // be called again: a second call on the same file leaves the existing media table and
            // its rows alone.
            boolean b_exist = DbUtil.sqlTableIsExist(dbSrc,
                    TABLE_MEDIA,
                    err);
            if (!b_exist) {
                // 当前没有media表
                dbSrc.execSQL(createMediaTable());
            }
            dbSrc.close();
        }
        return isSucc;
    }

    @Override
    public boolean dealOtherTables(StringBuffer err) {
        boolean isSucc = true;
        // 判断其余表
        SQLiteDatabase dbSrc = SQLiteDatabase.openDatabase(dbPath,
                null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (dbSrc == null) {
            err.append("打开" + dbPath + "失败!");
            isSucc = false;
        } else {
            // Without task info there is no table name to check, so the connection is closed and
            // the call fails before any lookup.
            if (taskInfo == null) {
                dbSrc.close();
                err.append(dbPath + "配置的任务基础表错误!");
                isSucc = false;
            } else {
                // 判断有无配置表
                boolean b_exist = DbUtil.sqlTableIsExist(dbSrc,
                        taskInfo.f_tablename,
                        err);
                // Every branch closes the connection itself, so no path returns with it open. A
                // missing task table gives false, with this message added after whatever the
                // lookup appended.
                if (!b_exist) {
                    dbSrc.close();
                    err.append(dbPath + "配置的任务表不存在!");
                    isSucc = false;
                } else {
                    dbSrc.close();
                }

            }
        }
        return isSucc;
    }

    @Override
    public boolean updateTable(StringBuffer err) {
        boolean isSucc = false;
        return isSucc;
    }
}
