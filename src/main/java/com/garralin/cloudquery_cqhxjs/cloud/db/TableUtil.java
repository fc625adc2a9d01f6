/*
 * Builds SQLite schema statements from Column descriptions and copies every row of one named table
 * from a source SQLiteDatabase into the same-named table of a target database. Both import methods
 * first add to the target table any column the source has and it lacks, through alterTableSql, and
 * keep their list of target column names in step so each column is added once. Each source row is
 * read into ContentValue entries chosen by the prefix of the declared type, then turned into
 * ContentValues with defaults for nulls and inserted. importCloudDatas also removes earlier rows
 * for the cloudId taken from the source file name and marks new rows with it, while importDatas
 * copies rows as they are.
 */
package com.garralin.cloudquery_cqhxjs.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TableUtil {

    /**
     * Matches a type made of letters, digits, underscores, brackets and spaces, optionally
     * followed by one or two signed numbers in parentheses, such as "NVARCHAR2(50)", "NUMBER(10,
     * 2)" or "byte[]"; text with quotes, semicolons or other punctuation fails. The type is
     * written into SQL without quoting, so only this shape is let through.
     */
    private static final Pattern TYPE_NAME = Pattern.compile(
            "[A-Za-z0-9_\\[\\] ]*(\\(\\s*[+-]?\\d+(\\.\\d+)?\\s*(,\\s*[+-]?\\d+(\\.\\d+)?\\s*)?\\))?\\s*");

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so my"col becomes "my""col";
     * a null name becomes an empty pair of quotes.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + (name == null ? "" : name.replace("\"", "\"\"")) + "\"";
    }

    /**
     * A null type passes; any other type must match TYPE_NAME in full.
     */
    private static boolean isTypeName(String type) {
        return type == null || TYPE_NAME.matcher(type).matches();
    }

    /**
     * 拼接创建表语句
     * */
    public static String createTableSql(List<Column> columns, String tableName) {
        // Returns null when columns is empty, the table name is empty, or any column type fails
        // isTypeName, and otherwise one create-if-not-exists statement.
        String sql = null;
        if (!CollectionUtil.isEmpty(columns) && !TextUtils.isEmpty(tableName)) {
            StringBuilder builder = new StringBuilder();
            builder.append("create table if not exists " + quoteIdentifier(tableName) + " (");
            for (Column column : columns) {
                // One bad type abandons the whole statement rather than skipping that column.
                if (!isTypeName(column.type)) {
                    return null;
                }
                // Each column adds its quoted name, its raw type, an optional NOT NULL and a
                // trailing comma.
                builder.append(" ").append(quoteIdentifier(column.name)).append(" ").append(column.type).append(" ")
                        .append(column.notnull == 1 ? "  NOT NULL " : "").append(" ,");
            }
            // Drops the comma left after the last column; for columns a INT and b TEXT on table t
            // the result is create table if not exists "t" ( "a" INT  , "b" TEXT  ).
            builder.deleteCharAt(builder.length() - 1);
            sql = builder.append(")").toString();
        }
        return sql;
    }

    /**
     * 拼接表增加字段语句
     * */
    public static String alterTableSql(Column column, String tableName) {
        // Returns null for a null column, an empty table name or a type that fails isTypeName, and
        // otherwise a single ALTER TABLE ADD COLUMN statement.
        String sql = null;
        if (column != null && !TextUtils.isEmpty(tableName) && isTypeName(column.type)) {
            StringBuilder builder = new StringBuilder();
            // SQLite adds a NOT NULL column only with a non-null default, which the rows already
            // in the table take.
            sql = builder.append(" ALTER TABLE ").append(quoteIdentifier(tableName)).append(" ADD COLUMN ")
                    .append(quoteIdentifier(column.name)).append(" ").append(column.type)
                    .append(column.notnull == 1 ? "  NOT NULL DEFAULT '' " : "").toString();
        }
        return sql;
    }

    /**
     * 根据db路径获取cloudId
     * */
    public static String getCloudIdFromDbPath(SQLiteDatabase db) {
        // Returns the database file name without its extension, and an empty string when the
        // database or path is missing or the name does not have exactly one dot.
        String cloudId = "";
        if (db == null) {
            return cloudId;
        }
        String path = db.getPath();
        if (TextUtils.isEmpty(path)) {
            return cloudId;
        }
        // The last piece after splitting on the path separator is the file name, so a path such as
        // /data/db/abc.db gives abc.db.
        String[] split = path.split(File.separator);
        if (split == null || split.length == 0) {
            return cloudId;
        }
        String dbName = split[split.length-1];
        if (TextUtils.isEmpty(dbName)) {
            return cloudId;
        }
        split = dbName.split("\\.");
        // Exactly two parts are required, so abc.db yields abc while abc.v2.db or abc yields an
        // empty cloudId.
        if (split == null || split.length != 2) {
            return cloudId;
        }
        return StringUtil.getString(split[0], "");
    }

    /**
     * 导入云查询数据，cloudId取自source db文件名
     * 1、先删除目标表中该cloudId对应的旧数据，source db中表字段，目标表中没有的，增加字段
     * 2、目标表无cloudId列，或为指定的分析表时，id=cloudId；否则id=id
     * */
    public static boolean importCloudDatas(SQLiteDatabase sourceDb, SQLiteDatabase targetDb, String tableName, StringBuffer buffer) {
        // Cleared first so that on a false return the buffer holds only this call's reason.
        buffer.setLength(0);
        if (sourceDb == null || targetDb == null) {
            buffer.append("db为空");
            return false;
        }
        if (TextUtils.isEmpty(tableName)) {
            buffer.append("表名为空");
            return false;
        }
        List<Column> sourceDbColumns = new ArrayList<>();
        // A false result ends the import at once; the filled list drives both the column additions
        // and the per-row reads below.
        if (!DbUtil.getTableAllFields(sourceDb, tableName, sourceDbColumns, buffer))
            return false;
        if (CollectionUtil.isEmpty(sourceDbColumns)) {
            buffer.append("字段为空");
            return false;
        }
        List<String> targetDbColumns = new ArrayList<>();
        // These names decide which source columns are added and whether the cloudId entry is
        // written; the list grows as columns are added.
        if (!DbUtil.getTableAllFieldName(targetDb, tableName, targetDbColumns, buffer))
            return false;
        //cloudId值
        String cloudId = getCloudIdFromDbPath(sourceDb);
        //构造cloudId字段对象
        ContentValue cloudIdColumn = new ContentValue();
        // One entry shared by every row; its NVARCHAR2 type sends it through the string branch
        // when ContentValues are built.
        cloudIdColumn.name = "cloudId";
        cloudIdColumn.type = "NVARCHAR2";
        cloudIdColumn.value = getCloudIdFromDbPath(sourceDb);
        Cursor cursor = null;
        ContentValue value;
        try {
            String sql;
            // Old rows are found by cloudId when the target has that column, and otherwise by id,
            // because without that column a text id is set to the cloudId further down.
            if (targetDbColumns.contains("cloudId"))
                sql = String.format("delete from %s where cloudId = ? ", quoteIdentifier(tableName));
            else
                sql = String.format("delete from %s where id = ?", quoteIdentifier(tableName));
            //删除目标表中该cloudId对应的旧数据
            targetDb.execSQL(sql, new Object[]{cloudId});
            String alterSql;
            //遍历source db查询的表字段，
            for (Column sourceColumn : sourceDbColumns) {
                // Missing columns are added before any row is read so the insert keys match target
                // columns; a column whose type fails isTypeName is not added.
                if (!targetDbColumns.contains(sourceColumn.name)) {
                    //目标表中没有sourceDb中名称的字段，构造目标表增加字段sql
                    alterSql = TableUtil.alterTableSql(sourceColumn, tableName);
                    if (!TextUtils.isEmpty(alterSql)) {
                        //执行目标表增加字段sql
                        targetDb.execSQL(alterSql);
                        // Recording the name keeps later contains checks, including the one for
                        // cloudId, in line with the altered table.
                        targetDbColumns.add(sourceColumn.name);
                    }
                }
            }
            // Reads all source rows; each value is then looked up by column name rather than by
            // position.
            cursor = sourceDb.rawQuery("select * from " + quoteIdentifier(tableName), new String[]{});
            List<ContentValue> contentValues = new ArrayList<>();
            ContentValues values;
            while (cursor.moveToNext()) {
                // The same list is reused for each row, so it is emptied before that row's entries
                // are added.
                contentValues.clear();
                // The cloudId entry goes first; if the source also has a cloudId column, its entry
                // comes later and its put replaces this value under the same key.
                if (targetDbColumns.contains("cloudId")) {
                    //目标表中有cloudId字段，则添加
                    contentValues.add(cloudIdColumn);
                }
                for (Column column : sourceDbColumns) {
                    int columnIndex = cursor.getColumnIndex(column.name);
                    // Types are classed by prefix, all upper case or all lower case only, so
                    // INTEGER counts as INT, DATETIME as text and NUMBER(10,2) as a double, while
                    // a mixed-case type such as Text falls to the last branch, which also reads a
                    // string.
                    if (column.type.startsWith("NVARCHAR") || column.type.startsWith("nvarchar")
                        || column.type.startsWith("TEXT") || column.type.startsWith("text")
                        || column.type.startsWith("DATE") || column.type.startsWith("date")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        // For the five listed analysis tables, or when the target has no cloudId
                        // column, a text-typed id is set to the cloudId, so every imported row
                        // shares that id; an id declared with a numeric type keeps its source
                        // value.
                        if ("id".equals(column.name) && (tableName.equals("LandType_Analyze")
                                || tableName.equals("Ownership_Analyze")
                                || tableName.equals("PrimeFarm_Analyze")
                                || tableName.equals("Plan_Analyze")
                                || tableName.equals("Spba_Analyze")
                                || !targetDbColumns.contains("cloudId")))
                            value.value = cloudId;
                        else
                            value.value = cursor.getString(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("DOUBLE") || column.type.startsWith("double")
                            || column.type.startsWith("NUMBER") || column.type.startsWith("number")
                            || column.type.startsWith("REAL") || column.type.startsWith("real")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        // getDouble, getLong and getFloat return primitives that are boxed here,
                        // so these entries are never null and the null defaults in the conversion
                        // loop only come into play for text, fallback and blob values.
                        value.value = cursor.getDouble(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("INT") || column.type.startsWith("int")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getLong(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("FLOAT") || column.type.startsWith("float")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getFloat(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("byte[]") || column.type.startsWith("BYTE[]")
                            || column.type.startsWith("BLOB") || column.type.startsWith("blob")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getBlob(columnIndex);
                        contentValues.add(value);
                    } else {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getString(columnIndex);
                        contentValues.add(value);
                    }
                }
                // A fresh ContentValues per row, so no value carries over from the previous row.
                values = new ContentValues();
                //从ContentValue中生成ContentValues
                for (ContentValue entry : contentValues) {
                    // Keys are quoted the same way as the created columns, so names with spaces or
                    // keywords still work in the insert.
                    String key = quoteIdentifier(entry.name);
                    if (entry.type.startsWith("NVARCHAR") || entry.type.startsWith("nvarchar")
                        || entry.type.startsWith("TEXT") || entry.type.startsWith("text")
                        || entry.type.startsWith("DATE") || entry.type.startsWith("date")) {
                        // A null text value is stored as an empty string, so a NULL in the source
                        // becomes '' in the target.
                        values.put(key, entry.value == null ? "" : String.valueOf(entry.value));
                    } else if (entry.type.startsWith("DOUBLE") || entry.type.startsWith("double")
                            || entry.type.startsWith("NUMBER") || entry.type.startsWith("number")
                            || entry.type.startsWith("REAL") || entry.type.startsWith("real")) {
                        // Numbers pass through String.valueOf and are parsed back, e.g. Double 3.5
                        // becomes "3.5" and then 3.5; each entry meets the same type branch it was
                        // read under, so the parse sees the matching kind of number.
                        values.put(key, entry.value == null ? 0d : Double.parseDouble(String.valueOf(entry.value)));
                    } else if (entry.type.startsWith("INT") || entry.type.startsWith("int")) {
                        values.put(key, entry.value == null ? 0L : Long.parseLong(String.valueOf(entry.value)));
                    } else if (entry.type.startsWith("FLOAT") || entry.type.startsWith("float")) {
                        values.put(key, entry.value == null ? 0f : Float.parseFloat(String.valueOf(entry.value)));
                    } else if (entry.type.startsWith("byte[]") || entry.type.startsWith("BYTE[]")
                            || entry.type.startsWith("BLOB") || entry.type.startsWith("blob")) {
                        // A null blob is kept as SQL NULL rather than replaced by a default.
                        values.put(key, entry.value == null ? null : (byte[]) entry.value);
                    } else {
                        values.put(key, entry.value == null ? "" : String.valueOf(entry.value));
                    }
                }
                // insert does not throw on a rejected row but returns -1, so the loop carries on
                // with the next row.
                targetDb.insert(tableName, null, values);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append(e.getMessage());
            return false;
        } finally {
            // Runs on success and failure alike, closing the cursor only if it is still open.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * 导入数据
     * */
    public static boolean importDatas(SQLiteDatabase sourceDb, SQLiteDatabase targetDb, String tableName) {
        // Copies the table like importCloudDatas but without deleting old rows or adding a
        // cloudId, and reports failure only through the false result, since its error buffer is
        // local.
        if (sourceDb == null || targetDb == null)
            return false;
        if (TextUtils.isEmpty(tableName))
            return false;
        List<Column> columns = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        //查询表中所有的字段信息，名称，类型
        if (!DbUtil.getTableAllFields(sourceDb, tableName, columns, buffer))
            return false;
        if (CollectionUtil.isEmpty(columns)) {
            return false;
        }
        //目标表的字段
        List<String> mColumns = new ArrayList<>();
        // Target column names, grown as columns are added below.
        if (!DbUtil.getTableAllFieldName(targetDb, tableName, mColumns, buffer))
            return false;

        Cursor cursor = null;
        //遍历db查询的结果，字段名称，字段类型，字段值
        ContentValue value;
        try {
            cursor = sourceDb.rawQuery("select * from " + quoteIdentifier(tableName), new String[]{});
            List<ContentValue> contentValues = new ArrayList<>();
            ContentValues values;
            String alterSql;
            while (cursor.moveToNext()) {
                contentValues.clear();
                // Missing columns are added inside the row loop, so a source table with no rows
                // leaves the target schema unchanged; after the first row each added name is in
                // mColumns and is not added again.
                for (Column column : columns) {
                    //目标表中没有遍历字段，则增加字段
                    if (!mColumns.contains(column.name)) {
                        alterSql = TableUtil.alterTableSql(column, tableName);
                        if (!TextUtils.isEmpty(alterSql)) {
                            targetDb.execSQL(alterSql);
                            mColumns.add(column.name);
                        }
                    }
                    //根据字段名称获取列号
                    int columnIndex = cursor.getColumnIndex(column.name);
                    // Same prefix classification as importCloudDatas, with every id taken from the
                    // source row.
                    if (column.type.startsWith("NVARCHAR") || column.type.startsWith("nvarchar")
                            || column.type.startsWith("TEXT") || column.type.startsWith("text")
                            || column.type.startsWith("DATE") || column.type.startsWith("date")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getString(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("DOUBLE") || column.type.startsWith("double")
                            || column.type.startsWith("NUMBER") || column.type.startsWith("number")
                            || column.type.startsWith("REAL") || column.type.startsWith("real")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getDouble(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("INT") || column.type.startsWith("int")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getLong(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("FLOAT") || column.type.startsWith("float")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getFloat(columnIndex);
                        contentValues.add(value);
                    } else if (column.type.startsWith("byte[]") || column.type.startsWith("BYTE[]")
                            || column.type.startsWith("BLOB") || column.type.startsWith("blob")) {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getBlob(columnIndex);
                        contentValues.add(value);
                    } else {
                        value = new ContentValue();
                        value.name = column.name;
                        value.type = column.type;
                        value.value = cursor.getString(columnIndex);
                        contentValues.add(value);
                    }
                }
                // Converted with the same null defaults as importCloudDatas: empty string for
                // text, zero for numbers and NULL for blobs.
                values = new ContentValues();
                for (ContentValue entry : contentValues) {
                    String key = quoteIdentifier(entry.name);
                    if (entry.type.startsWith("NVARCHAR") || entry.type.startsWith("nvarchar")
                            || entry.type.startsWith("TEXT") || entry.type.startsWith("text")
                            || entry.type.startsWith("DATE") || entry.type.startsWith("date")) {
                        values.put(key, entry.value == null ? "" : String.valueOf(entry.value));
                    } else if (entry.type.startsWith("DOUBLE") || entry.type.startsWith("double")
                            || entry.type.startsWith("NUMBER") || entry.type.startsWith("number")
                            || entry.type.startsWith("REAL") || entry.type.startsWith("real")) {
                        values.put(key, entry.value == null ? 0d : Double.parseDouble(String.valueOf(entry.value)));
                    } else if (entry.type.startsWith("INT") || entry.type.startsWith("int")) {
                        values.put(key, entry.value == null ? 0L : Long.parseLong(String.valueOf(entry.value)));
                    } else if (entry.type.startsWith("FLOAT") || entry.type.startsWith("float")) {
                        values.put(key, entry.value == null ? 0f : Float.parseFloat(String.valueOf(entry.value)));
                    } else if (entry.type.startsWith("byte[]") || entry.type.startsWith("BYTE[]")
                            || entry.type.startsWith("BLOB") || entry.type.startsWith("blob")) {
                        values.put(key, entry.value == null ? null : (byte[]) entry.value);
                    } else {
                        values.put(key, entry.value == null ? "" : String.valueOf(entry.value));
                    }
                }
                // A row the insert rejects returns -1 without throwing, so copying continues.
                targetDb.insert(tableName, null, values);
            }
            return true;
        } catch (Exception e) {
            // Any exception, including one from an ALTER, ends the copy with false; rows inserted
            // before it stay.
            e.printStackTrace();
            return false;
        } finally {
            // Closed on both the success and failure paths.
            if (cursor != null)
                cursor.close();
        }
    }
}
