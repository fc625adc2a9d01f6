/*
 * Manages a small SQLite file whose base table lists lower-level config tasks, with its schema
 * tied to the database's user version, 1 to 4. The constructor does the setup. An existing file is
 * opened and passed to onUpgrade with its stored version and the requested one. A missing or
 * unopenable file is created, stamped with the requested version and handed to onCreate. Later
 * callers get fresh connections from getReadableDatabase or getWritableDatabase; both open the
 * file read-write and return null on failure.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.util.DbUtil;

import java.io.File;
import java.util.Locale;

public class LownerConfigTaskOpenHelper {
    /**
     * Version-1 schema of the base table, which onCreate also runs when the stored version is 1.
     * lowerId is UNIQUE, so the same task cannot be listed twice.
     */
    public static final String baseTableSql = "create table if not exists base(lowerId text UNIQUE ," +
            "configTaskName text," +
            "tableVersion integer," +
            "locaDbpath text )";
    private String dbPath;

    public LownerConfigTaskOpenHelper(String dbPath, int version) {
        this.dbPath = dbPath;
        SQLiteDatabase db = null;
        try {
            File file = new File(dbPath);
            // Opening only a file that already exists keeps this step from creating one. Any
            // exception is swallowed, so the code falls through to the create branch.
            if (file.exists()) {
                db = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } catch (Exception e) {
        }
        if (db != null) {
            // onUpgrade may already have closed the connection after a migration, so the isOpen
            // check avoids closing it twice. When the stored and requested versions match, no
            // branch there closes it, and this close does.
            onUpgrade(db, db.getVersion(), version);
            if (db.isOpen()) {
                db.close();
            }
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // The version must be set before onCreate, because onCreate picks its CREATE statement
            // from db.getVersion(). For example, a new file with version 3 gets the base table
            // with isShow, mode and isNewMsg.
            db.setVersion(version);
            onCreate(db, true);
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
        }
        return db;
    }

    public void onCreate(SQLiteDatabase db, boolean ifclose) {
        // A version outside 1 to 4 matches no branch, so no table is created. Each newer schema is
        // the previous one plus columns: 2 adds isShow and isNewMsg, 3 adds mode, and 4 adds
        // workArea and areaCode.
        if (db.getVersion() == 1) {
            db.execSQL(baseTableSql);
        } else if (db.getVersion() == 2) {
            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists base(lowerId text UNIQUE ,");
            sb.append("configTaskName text,");
            sb.append("tableVersion integer,");
            sb.append("locaDbpath text, ");
            sb.append("isShow integer, ");
            sb.append("isNewMsg integer )");
            db.execSQL(sb.toString());
        } else if (db.getVersion() == 3) {
            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists base(lowerId text UNIQUE ,");
            sb.append("configTaskName text,");
            sb.append("tableVersion integer,");
            sb.append("locaDbpath text, ");
            sb.append("isShow integer, ");
            sb.append("mode integer, ");
            sb.append("isNewMsg integer )");
            db.execSQL(sb.toString());
        } else if (db.getVersion() == 4) {
            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists base(lowerId text UNIQUE ,");
            sb.append("configTaskName text,");
            sb.append("tableVersion integer,");
            sb.append("locaDbpath text, ");
            sb.append("isShow integer, ");
            sb.append("mode integer, ");
            sb.append("workArea text, ");
            sb.append("areaCode text, ");
            sb.append("isNewMsg integer )");
            db.execSQL(sb.toString());
        }
        // The constructor passes true to close its fresh connection, while onUpgrade passes false
        // because it keeps using the same connection afterwards.
        if (ifclose) {
            db.close();
        }

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuffer err = new StringBuffer();
        // If base is missing, it is first created with the schema for the stored old version. The
        // checks below then add whatever columns the target version needs.
        boolean isexist = DbUtil.sqlTableIsExist(db, "base", err);
        if (!isexist) {
            onCreate(db,false);
        }
        // At most one of the three branches runs, because each requires a different newVersion.
        // Each branch checks for a column before adding it, since SQLite rejects ADD COLUMN for a
        // name that already exists. It then records the new version and closes the connection.
        // Example: going from 2 to 4 skips the first two branches; the third finds isShow and
        // isNewMsg already present and adds mode, workArea and areaCode.
        if (oldVersion == 1 && newVersion == 2) {
            boolean is_col_exist = DbUtil.checkColumnExists2(db, "base", "isShow", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));
            }

            is_col_exist = DbUtil.checkColumnExists2(db, "base", "isNewMsg", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }
            db.setVersion(newVersion);
            db.close();
        }
        if ((oldVersion == 1 || oldVersion == 2) && newVersion == 3) {
            boolean is_col_exist = DbUtil.checkColumnExists2(db, "base", "isShow", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));
            }

            is_col_exist = DbUtil.checkColumnExists2(db, "base", "isNewMsg", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }

            is_col_exist = DbUtil.checkColumnExists2(db, "base", "mode", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ", "base"));
            }

            db.setVersion(newVersion);
            db.close();
        }
        if (oldVersion < 4 && newVersion == 4) {
            boolean is_col_exist = DbUtil.checkColumnExists2(db, "base", "isShow", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ", "base"));
            }

            is_col_exist = DbUtil.checkColumnExists2(db, "base", "isNewMsg", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ", "base"));
            }

            is_col_exist = DbUtil.checkColumnExists2(db, "base", "mode", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ", "base"));
            }

            is_col_exist = DbUtil.checkColumnExists2(db, "base", "workArea", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN workArea text", "base"));
            }

            is_col_exist = DbUtil.checkColumnExists2(db, "base", "areaCode", err);
            if (!is_col_exist) {
                db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN areaCode text", "base"));
            }

            db.setVersion(newVersion);
            db.close();
        }
    }

}
