/*
 * Reads rows from one SQLite file into caller-supplied classes by reflection: each field carrying
 * @TableField is filled from the column named in the annotation, using the cursor getter that
 * matches its FieldType. getConfigTaskInfos reads table_info and getTaskFieldsByTableName reads
 * the task_fields rows for one table name; both open the file, map every row and close cursor and
 * database in finally. The third method copies the file itself.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskHelper implements ConfigTaskDao {

    /**
     * Full path of the database file, opened anew on every read and not kept open between calls.
     */
    private String dbPath;

    public ConfigTaskHelper(String fileName) {
        this.dbPath = fileName;
    }

    /**
     * Returns one instance per table_info row, or null if anything fails, such as a missing file,
     * a class without a usable no-argument constructor, or a column value that does not fit the
     * field's Java type; a partial list is never returned.
     */
    @Override
    public <T> List<T> getConfigTaskInfos(Class<T> clazz) {
        List<T> configTaskInfos = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                String selectSql = "select * from table_info";
                cursor = db.rawQuery(selectSql, null);
                // Built once per call and reused for every row.
                Map<Field, TableField> fieldMap = getFieldsMap(clazz);
                while (cursor.moveToNext()) {
                    T entity = clazz.newInstance();
                    if (null != fieldMap) {
                        for (Field field : fieldMap.keySet()) {
                            TableField tableField = fieldMap.get(field);
                            FieldType fieldType = tableField.fieldType();
                            String filedName = tableField.fieldName();
                            // Columns absent from the result are skipped, so the field keeps the
                            // value the new instance starts with.
                            if (cursor.getColumnIndex(filedName) != -1) {
                                // A FieldType outside these cases also leaves the field untouched.
                                switch (fieldType) {
                                    case STRING:
                                    case VARCHAR:
                                    case VARCHAR2:
                                    case TEXT:
                                        field.set(entity, cursor.getString(cursor.getColumnIndex(filedName)));
                                        break;
                                    case INT:
                                        field.set(entity, cursor.getInt(cursor.getColumnIndex(filedName)));
                                        break;
                                    case DOUBLE:
                                        field.set(entity, cursor.getDouble(cursor.getColumnIndex(filedName)));
                                        break;
                                    case BOLB:
                                        field.set(entity, cursor.getBlob(cursor.getColumnIndex(filedName)));
                                        break;
                                }
                            }
                        }
                        configTaskInfos.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally also runs after the catch has chosen to return null.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return configTaskInfos;
    }

    /**
     * Same row mapping as getConfigTaskInfos, over task_fields rows whose f_tablename equals
     * tbName; String.valueOf turns a null tbName into the text null, so that case matches only
     * rows holding that text.
     */
    @Override
    public <P> List<P> getTaskFieldsByTableName(Class<P> clazz, String tbName) {
        List<P> fields = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String selectSql = "select * from task_fields where f_tablename = ?";
            cursor = db.rawQuery(selectSql, new String[]{String.valueOf(tbName)});
            Map<Field, TableField> fieldMap = getFieldsMap(clazz);
            while (cursor.moveToNext()) {
                P entity = clazz.newInstance();
                if (null != fieldMap) {
                    for (Field field : fieldMap.keySet()) {
                        TableField tableField = fieldMap.get(field);
                        FieldType fieldType = tableField.fieldType();
                        String filedName = tableField.fieldName();
                        if (cursor.getColumnIndex(filedName) != -1) {
                            switch (fieldType) {
                                case STRING:
                                case VARCHAR:
                                case VARCHAR2:
                                case TEXT:
                                    field.set(entity, cursor.getString(cursor.getColumnIndex(filedName)));
                                    break;
                                case INT:
                                    field.set(entity, cursor.getInt(cursor.getColumnIndex(filedName)));
                                    break;
                                case DOUBLE:
                                    field.set(entity, cursor.getDouble(cursor.getColumnIndex(filedName)));
                                    break;
                                case BOLB:
                                    field.set(entity, cursor.getBlob(cursor.getColumnIndex(filedName)));
                                    break;
                            }
                        }
                    }
                    fields.add(entity);
                }
            }
            // Closed early on success; the finally block checks isClosed so it does not close the
            // cursor a second time.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return fields;
    }

    /**
     * Copies the file at dbPath to dircPath with FileUtil.copyFile and returns its result.
     */
    @Override
    public boolean copyDbFileAndRename(String dircPath, StringBuffer outMsg) {
        return FileUtil.copyFile(dbPath, dircPath);
    }

    private Map<Field, TableField> getFieldsMap(Class clazz) {
        Map<Field, TableField> fieldsMap = null;
        Field[] fields = clazz.getDeclaredFields();
        if (null != fields) {
            fieldsMap = new HashMap<>();
            for (Field field : fields) {
                TableField tableField = field.getAnnotation(TableField.class);
                if (null != tableField) {
                    fieldsMap.put(field, tableField);
                }
            }
        }
        return fieldsMap;
    }
}
