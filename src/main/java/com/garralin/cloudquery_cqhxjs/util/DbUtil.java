/*
 * Reads SQLite schema information: whether a table exists, and each table's column names or
 * name/type/not-null details. Each method closes its cursor in finally. Each reports failure by
 * returning false and appending the exception message to an optional StringBuffer. The
 * list-filling methods append to the caller's list without clearing it.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.cloud.db.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite表结构查询
 */
public class DbUtil {

    /**
     * 表中是否有某字段
     */
    public static boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName, StringBuffer err) {
        // Returns false both when the column is absent and when reading the schema failed; only
        // err tells the two apart.
        List<String> names = new ArrayList<>();
        if (!getTableAllFieldName(db, tableName, names, err)) {
            return false;
        }
        for (String name : names) {
            // Case-insensitive, matching SQLite's own handling of column names.
            if (name.equalsIgnoreCase(columnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 表是否存在
     */
    public static boolean sqlTableIsExist(SQLiteDatabase db, String tableName, StringBuffer err) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                    new String[]{tableName});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            if (err != null) {
                err.append(e.getMessage());
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 表的所有字段（名称、类型、非空）
     */
    public static boolean getTableAllFields(SQLiteDatabase db, String tableName, List<Column> columns, StringBuffer err) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null);
            while (cursor.moveToNext()) {
                Column column = new Column();
                column.name = cursor.getString(cursor.getColumnIndex("name"));
                column.type = cursor.getString(cursor.getColumnIndex("type"));
                // Stored as SQLite reports it: 1 when the column is declared NOT NULL, 0
                // otherwise.
                column.notnull = cursor.getInt(cursor.getColumnIndex("notnull"));
                columns.add(column);
            }
            return true;
        } catch (Exception e) {
            if (err != null) {
                err.append(e.getMessage());
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 表的所有字段名
     */
    public static boolean getTableAllFieldName(SQLiteDatabase db, String tableName, List<String> names, StringBuffer err) {
        Cursor cursor = null;
        try {
            // Same identifier quoting as getTableAllFields; a missing table likewise yields true
            // with no names added.
            cursor = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            return true;
        } catch (Exception e) {
            if (err != null) {
                err.append(e.getMessage());
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
