/*
 * Reads the rows of the enumerator-domain table from the SQLite file at the stored path into
 * objects of a class the caller chooses, using reflection. Fields that carry a TableField
 * annotation say which column to read and as what type. getFieldsMap collects those annotated
 * fields once per query, and queryAll walks the cursor, fills a new instance for each row and
 * gathers the instances into a list. The class can also copy its database file to a new path.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumHelper {
    private String dbPath;
    private final static String TABLE_ENUMDOMAIN = "tbdm_enumeratordomain";
    private final static String TABLE_VALUE = "tbdm_enumeratorvalue";

    public EnumHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * Only fields declared on the class itself are examined, not inherited ones, and fields
     * without the annotation are left out. The map has no defined order, so fields are set in no
     * particular order.
     */
    private Map<Field, TableField> getFieldsMap(Class clazz) {
        Map<Field, TableField> map = null;
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null) {
            map = new HashMap<>();
            for (Field f : fields) {
                TableField t = f.getAnnotation(TableField.class);
                if (t != null) {
                    map.put(f, t);
                }
            }
        }
        return map;
    }

    /**
     * Passes the copy result from FileUtil straight back to the caller.
     */
    public boolean copyDbFileAndRename(String newPath, StringBuffer err) {
        boolean res = FileUtil.copyFile(dbPath,
                newPath);
        return res;
    }

    /**
     * The returned list is never null. It is empty when nothing is read. Because exceptions are
     * caught and only printed, it holds just the rows built before a failure when one occurs. The
     * cursor and the connection are closed in finally on every path.
     */
    public <T> List<T> queryAll(Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase dbSrc = null;
        Cursor cur = null;
        try {
            dbSrc = SQLiteDatabase.openDatabase(dbPath,
                    null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (dbSrc != null) {
                cur = dbSrc.rawQuery("select * from " +
                        TABLE_ENUMDOMAIN, null);
                Map<Field, TableField> fieldMap = getFieldsMap(clazz);
                while (cur.moveToNext()) {
                    // The target class needs a no-argument constructor, because each row gets a
                    // fresh instance through newInstance.
                    T info = clazz.newInstance();
                    if (fieldMap != null) {
                        for (Field f : fieldMap.keySet()) {
                            TableField ann = fieldMap.get(f);
                            FieldType fieldType = ann.fieldType();
                            String colName = ann.fieldName();
                            int colIndex = cur.getColumnIndex(colName);
                            // A column missing from the result gives index -1 and leaves the field
                            // at its constructor value. Otherwise the annotated type picks the
                            // cursor getter: for example, an INT field on a column holding 7 is
                            // set to getInt's 7. Types not listed in this switch are skipped.
                            if (colIndex != -1) {
                                switch (fieldType) {
                                    case STRING:
                                    case VARCHAR:
                                    case VARCHAR2:
                                    case TEXT:
                                        f.set(info,
                                                cur.getString(cur.getColumnIndex(colName)));
                                        break;
                                    case INT:
                                        f.set(info,
                                                cur.getInt(cur.getColumnIndex(colName)));
                                        break;
                                    case DOUBLE:
                                        f.set(info,
                                                cur.getDouble(cur.getColumnIndex(colName)));
                                        break;
                                    case BOLB:
                                        f.set(info,
                                                cur.getBlob(cur.getColumnIndex(colName)));
                                        break;
                                }
                            }
                        }
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (dbSrc != null) {
                dbSrc.close();
            }
        }
        return list;
    }

}
