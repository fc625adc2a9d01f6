/*
 * Reads enumeration dictionary entries from a SQLite task database whose file path is set through
 * the static init, and serves them through one shared instance. Each query method opens the file
 * read-only and runs one query on the domain table. It fills an EnumDomain per row by copying
 * columns into that class's fields marked with TableField, then closes cursor and database in
 * finally. Entries form trees through f_pid: getEnumDomainTrees takes the level-1 roots and hangs
 * under each the subtree built by the recursive getChildEnumDomains. init must run first, or every
 * query returns null, or 0 for the max-level query, without touching the disk.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.EnumDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EnumDataManager implements EnumDao {
    /**
     * Domain table read by every query here; columns used are f_id, f_pid, f_dicno, f_code and
     * f_level, plus whatever names the TableField annotations give.
     */
    private static final String TABLE_ENUMDOMAIN = "tbdm_enumeratordomain";
    private static final String TABLE_VALUE = "tbdm_enumeratorvalue";
    /**
     * Static, so one init call configures the single instance for the whole process; path is
     * checked at the start of every query method.
     */
    private static Context mContext;
    private static String path;

    /**
     * Created eagerly at class load and exposed through getInstance; the private constructor keeps
     * it the only instance.
     */
    private static final EnumDataManager instance = new EnumDataManager();


    private EnumDataManager() {

    }

    public static EnumDataManager getInstance() {
        return instance;
    }

    /**
     * Overwrites both static values, so calling it again points all later queries at the new file.
     * The path is not checked here: a bad path only shows up later, when openDatabase fails inside
     * a query's try block and that query returns null.
     */
    public static void init(Context context, String taskdbpath) {
        mContext = context;
        path = taskdbpath;
    }

    /**
     * Returns the entries of dictionary dicno whose f_pid equals fid, sorted by f_code, each with
     * its own descendants attached by calling itself with that entry's f_id. For example, with
     * rows f_id 5 (f_pid 0) and f_id 7 (f_pid 5), a call with fid 5 yields entry 7, then recurses
     * with 7, gets an empty list and sets it as 7's children. Recursion stops at entries that have
     * no rows below them.
     */
    public List<EnumDomain> getChildEnumDomains(int dicno, int fid) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase rdb = null;
        try {
            // Opened read-only and without localized collators, so nothing is written to the file.
            // Each nested recursive call opens its own handle while this one is still open.
            rdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (rdb == null) {
                return null;
            }
            //开启wal
            rdb.enableWriteAheadLogging();

            List<EnumDomain> array = new ArrayList<>();
            // Both values are passed as bound string arguments rather than written into the SQL
            // text.
            cursor = rdb.rawQuery(
                    "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_pid = ? order by f_code",
                    new String[]{String.valueOf(dicno), String.valueOf(fid)});
            while (cursor.moveToNext()) {
                EnumDomain enumdomain = new EnumDomain();
                // Row-to-object mapping repeated in every list and single-entry method: only
                // fields declared directly on EnumDomain that carry TableField are set, using the
                // column named by the annotation. Only int, double and String fields are filled;
                // fields of any other type keep their defaults. An exception from any column read
                // lands in the catch below, so the whole call returns null rather than a partial
                // list.
                Class c = enumdomain.getClass();
                Field[] fields = c.getDeclaredFields();
                if (fields.length != 0) {
                    for (Field f : fields) {
                        f.setAccessible(true);
                        TableField tableField = f.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String fieldName = tableField.fieldName();
                            if (Integer.TYPE == f.getType()) {
                                int value = cursor.getInt(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (Double.TYPE == f.getType()) {
                                double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (String.class == f.getType()) {
                                String value = cursor.getString(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            }
                        }
                    }
                    //子
                    enumdomain.setChildEnumDomains(getChildEnumDomains(dicno, enumdomain.f_id));
                }
                array.add(enumdomain);
            }
            return array;
        } catch (Exception e) {
            // Any failure discards the rows gathered so far. null therefore means error or unset
            // path, while an empty list means no rows matched.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early returns and the catch path; the cursor is
            // closed before the database that owns it.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (rdb != null && rdb.isOpen()) {
                rdb.close();
            }
        }
    }

    @Override
    public EnumDomain getEnumDomainByCodeAndDicno(int dicno, String code) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase rdb = null;
        try {
            rdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (rdb == null) {
                return null;
            }
            //开启wal
            rdb.enableWriteAheadLogging();
            // Stays null when the cursor has no row, so a null result covers no match, unset path
            // and failure alike.
            EnumDomain entry = null;
            cursor = rdb.rawQuery(
                    "select * from " + TABLE_ENUMDOMAIN + " where f_code  = ? and f_dicno = ?",
                    new String[]{String.valueOf(code), String.valueOf(dicno)});
            if (cursor.moveToNext()) {
                entry = new EnumDomain();
                Class c = entry.getClass();
                Field[] fields = c.getDeclaredFields();
                if (fields.length != 0) {
                    for (Field f : fields) {
                        f.setAccessible(true);
                        TableField tableField = f.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String fieldName = tableField.fieldName();
                            if (Integer.TYPE == f.getType()) {
                                int value = cursor.getInt(cursor.getColumnIndex(fieldName));
                                f.set(entry, value);
                            } else if (Double.TYPE == f.getType()) {
                                double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
                                f.set(entry, value);
                            } else if (String.class == f.getType()) {
                                String value = cursor.getString(cursor.getColumnIndex(fieldName));
                                f.set(entry, value);
                            }
                        }
                    }
                }
            }
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (rdb != null && rdb.isOpen()) {
                rdb.close();
            }
        }
    }

    @Override
    public EnumDomain getEnumDomainByFid(int fid) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase rdb = null;
        try {
            rdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (rdb == null) {
                return null;
            }
            //开启wal
            rdb.enableWriteAheadLogging();
            EnumDomain entry = null;
            cursor = rdb.rawQuery(
                    "select * from " + TABLE_ENUMDOMAIN + " where f_id = ?",
                    new String[]{String.valueOf(fid)});
            if (cursor.moveToNext()) {
                entry = new EnumDomain();
                Class c = entry.getClass();
                Field[] fields = c.getDeclaredFields();
                if (fields.length != 0) {
                    for (Field f : fields) {
                        f.setAccessible(true);
                        TableField tableField = f.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String fieldName = tableField.fieldName();
                            if (Integer.TYPE == f.getType()) {
                                int value = cursor.getInt(cursor.getColumnIndex(fieldName));
                                f.set(entry, value);
                            } else if (Double.TYPE == f.getType()) {
                                double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
                                f.set(entry, value);
                            } else if (String.class == f.getType()) {
                                String value = cursor.getString(cursor.getColumnIndex(fieldName));
                                f.set(entry, value);
                            }
                        }
                    }
                }
            }
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (rdb != null && rdb.isOpen()) {
                rdb.close();
            }
        }
    }

    @Override
    public List<EnumDomain> getEnumDomainTrees(int dicno) {
        List<EnumDomain> roots = getRootEnumDomains(dicno);
        // A failed or unconfigured root query returns null here. An empty root list returns that
        // empty list with no child queries.
        if (roots == null) return null;
        List<EnumDomain> list = null;
        for (EnumDomain root : roots) {
            list = getChildEnumDomains(dicno, root.f_id);
            // A null child result leaves that root without a child list, while the other roots
            // still get theirs.
            if (list != null)
                root.setChildEnumDomains(list);
        }
        return roots;
    }

    @Override
    public List<EnumDomain> getEnumDomains(int dicno) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        try {
            rdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (rdb == null) {
                return null;
            }
            //开启wal
            rdb.enableWriteAheadLogging();
            List<EnumDomain> array = new ArrayList<>();
            cursor = rdb.rawQuery(
                    "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ?",
                    new String[]{String.valueOf(dicno)});
            while (cursor.moveToNext()) {
                EnumDomain enumdomain = new EnumDomain();
                Class c = enumdomain.getClass();
                Field[] fields = c.getDeclaredFields();
                if (fields.length != 0) {
                    for (Field f : fields) {
                        f.setAccessible(true);
                        TableField tableField = f.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String fieldName = tableField.fieldName();
                            if (Integer.TYPE == f.getType()) {
                                int value = cursor.getInt(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (Double.TYPE == f.getType()) {
                                double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (String.class == f.getType()) {
                                String value = cursor.getString(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            }
                        }
                    }
                }
                array.add(enumdomain);
            }
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (rdb != null && rdb.isOpen()) {
                rdb.close();
            }
        }
    }

    @Override
    public List<EnumDomain> getEnumDomains(int dicno, int level) {
        // Level 0 is treated as "all levels" and delegates to the flat query above.
        if (level == 0) return getEnumDomains(dicno);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        try {
            rdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (rdb == null) {
                return null;
            }
            //开启wal
            rdb.enableWriteAheadLogging();
            List<EnumDomain> array = new ArrayList<>();
            // Only dicno is bound; level is written into the SQL text as an int. Unlike the root
            // query, no ordering is applied.
            cursor = rdb.rawQuery(
                    "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level = " + level,
                    new String[]{String.valueOf(dicno)});
            while (cursor.moveToNext()) {
                EnumDomain enumdomain = new EnumDomain();
                Class c = enumdomain.getClass();
                Field[] fields = c.getDeclaredFields();
                if (fields.length != 0) {
                    for (Field f : fields) {
                        f.setAccessible(true);
                        TableField tableField = f.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String fieldName = tableField.fieldName();
                            if (Integer.TYPE == f.getType()) {
                                int value = cursor.getInt(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (Double.TYPE == f.getType()) {
                                double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (String.class == f.getType()) {
                                String value = cursor.getString(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            }
                        }
                    }
                }
                array.add(enumdomain);
            }
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (rdb != null && rdb.isOpen()) {
                rdb.close();
            }
        }
    }

    @Override
    public int getEnumMaxLevel(int dicno) {
        int result = 0;
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null) {
                return result;
            }
            //开启wal
            db.enableWriteAheadLogging();
            cursor = db.rawQuery(
                    "select f_level from " + TABLE_ENUMDOMAIN + " where f_dicno = ? order by f_level desc",
                    new String[]{String.valueOf(dicno)});
            // Only the first row matters, so the loop exits after one read.
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public List<EnumDomain> getRootEnumDomains(int dicno) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        try {
            rdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (rdb == null) {
                return null;
            }
            //开启wal
            rdb.enableWriteAheadLogging();
            List<EnumDomain> array = new ArrayList<>();
            cursor = rdb.rawQuery(
                    "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level = 1 order by f_code",
                    new String[]{String.valueOf(dicno)});
            while (cursor.moveToNext()) {
                EnumDomain enumdomain = new EnumDomain();
                Class c = enumdomain.getClass();
                Field[] fields = c.getDeclaredFields();
                if (fields.length != 0) {
                    for (Field f : fields) {
                        f.setAccessible(true);
                        TableField tableField = f.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String fieldName = tableField.fieldName();
                            if (Integer.TYPE == f.getType()) {
                                int value = cursor.getInt(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (Double.TYPE == f.getType()) {
                                double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            } else if (String.class == f.getType()) {
                                String value = cursor.getString(cursor.getColumnIndex(fieldName));
                                f.set(enumdomain, value);
                            }
                        }
                    }
                }
                array.add(enumdomain);
            }
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (rdb != null && rdb != null && rdb.isOpen()) {
                rdb.close();
            }
        }
    }

}
