/*
 * Reads task-group rows from the tbtsk_group table of the SQLite file at dbPath and turns them
 * into TaskGroupInfo objects, with a copy of the row-mapping loop in each query method. Every
 * public method opens its own connection, runs one query, and closes the cursor and connection in
 * finally, so there is no shared open handle and calls may come in any order. Rows are mapped by
 * reflection: getFieldsMap collects the TaskGroupInfo fields carrying a TableField annotation, and
 * each field is filled from the column that the annotation names, read with the cursor getter
 * chosen by its FieldType. getTabInfos further sorts the TAB-code groups and buckets them into
 * TabTaskInfo pages, which getTabInfo searches by name.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_cqhxjs.configtask.db.annotation.TableField;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.ConfigTaskGroupDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskGroupHelper implements ConfigTaskGroupDao<TaskGroupInfo> {


    /**
     * Path of the database file, passed to every openDatabase call; it is the only state the
     * helper keeps between calls.
     */
    public String dbPath;


    /**
     * Only stores the path; the file is not opened or checked until a query method runs.
     */
    public ConfigTaskGroupHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * 反射获取字段
     */
    private Map<Field, TableField> getFieldsMap(Class<TaskGroupInfo> handlerClass) {
        // getDeclaredFields returns the fields declared on TaskGroupInfo itself, public or not,
        // and none from superclasses, so only those can be filled from a row.
        Field[] fields = handlerClass.getDeclaredFields();
        Map<Field, TableField> fieldssMap = null;
        if (fields != null) {
            // The map is a HashMap, so the order in which fields are filled is unspecified; no
            // field's value depends on another, so the order does not matter.
            fieldssMap = new HashMap<>();
            for (Field field : fields) {
                TableField fieldAno = field.getAnnotation(TableField.class);
                // Fields without a TableField annotation are left out and keep their default
                // values in every mapped object.
                if (fieldAno != null) {
                    fieldssMap.put(field, fieldAno);
                }
            }
        }
        return fieldssMap;
    }

    @Override
    public boolean checkGroupExist() {
        // Nothing opened at construction, so existence is checked fresh on every call.
        boolean hasGroup = false;
        SQLiteDatabase db = null;
        String tableName = "tbtsk_group";
        StringBuffer sqlExec = new StringBuffer();
        try {
            db = SQLiteDatabase.openDatabase(this.dbPath, null, 16);
            if (db == null) {
                // The finally block still runs after this early return, as it does after the
                // return below.
                return false;
            }

            // The table name and a fresh StringBuffer are handed to DbUtil, and its answer is
            // returned directly.
            hasGroup = DbUtil.sqlTableIsExist(db, tableName, sqlExec);
            return hasGroup;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        // Reached only when opening the file or the check throws; the exception is printed and the
        // table is reported as absent.
        return false;


    }

    @Override
    public List<TaskGroupInfo> getAllTaskGroupInfos() {
        List<TaskGroupInfo> taskGroupInfos = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(this.dbPath, null, 16);
            if (db != null) {
                String sqlExec = "select * from tbtsk_group";
                // All rows and all columns are read in table order with no filter.
                cursor = db.rawQuery(sqlExec, null);
                // Field metadata is collected once per query and reused for every row.
                Map<Field, TableField> fieldssMap = getFieldsMap(TaskGroupInfo.class);
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    if (fieldssMap != null) {
                        for (Field field : fieldssMap.keySet()) {
                            TableField ano = fieldssMap.get(field);
                            FieldType fieldType = ano.fieldType();
                            String fieldName = ano.fieldName();
                            // Columns are matched by the annotation's fieldName, not by the Java
                            // field name, so a renamed field still maps while its annotation is
                            // unchanged.
                            int columnIndex = cursor.getColumnIndex(fieldName);
                            // A column missing from the result leaves that field at its default
                            // rather than failing the row.
                            if (columnIndex == -1) {
                                //查找不到对应字段
                                continue;
                            }
                            // The FieldType in the annotation alone picks the cursor getter; the
                            // four text kinds all read with getString, and any other kind leaves
                            // the field unset.
                            switch (fieldType) {
                                case INT:
                                    field.set(taskGroupInfo, cursor.getInt(columnIndex));
                                    break;
                                case DOUBLE:
                                    field.set(taskGroupInfo, cursor.getDouble(columnIndex));
                                    break;
                                case STRING:
                                case VARCHAR:
                                case VARCHAR2:
                                case TEXT:
                                    field.set(taskGroupInfo, cursor.getString(columnIndex));
                                    break;
                                case BOLB:
                                    field.set(taskGroupInfo, cursor.getBlob(columnIndex));
                                    break;
                                default:
                            }
                        }
                        // Adding happens after all fields are set, so a reflection error ends the
                        // loop before this row is added; rows already added are still returned.
                        taskGroupInfos.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // Returns an empty list when the file cannot be opened, the table has no rows, or the
        // query throws before the first row.
        return taskGroupInfos;
    }

    @Override
    public TaskGroupInfo getGroupInfoById(String id) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // A null or empty id gives null without touching the database.
        if(TextUtils.isEmpty(id)){
            return null;
        }
        try {
            db = SQLiteDatabase.openDatabase(this.dbPath, null, 16);
            if (db != null) {
                String sqlExec = "select * from tbtsk_group WHERE f_id = ?";
                cursor = db.rawQuery(sqlExec, new String[]{id});
                Map<Field, TableField> fieldssMap = getFieldsMap(TaskGroupInfo.class);
                // One object is shared across all matching rows, so with several rows for the same
                // f_id each later row overwrites the fields of the one before and the last row's
                // values win.
                TaskGroupInfo taskGroupInfos = new TaskGroupInfo();
                while (cursor.moveToNext()) {
                    if (fieldssMap != null) {
                        for (Field field : fieldssMap.keySet()) {
                            TableField ano = fieldssMap.get(field);
                            FieldType fieldType = ano.fieldType();
                            String fieldName = ano.fieldName();
                            int columnIndex = cursor.getColumnIndex(fieldName);
                            if (columnIndex == -1) {
                                //查找不到对应字段
                                continue;
                            }
                            switch (fieldType) {
                                case INT:
                                    field.set(taskGroupInfos, cursor.getInt(columnIndex));
                                    break;
                                case DOUBLE:
                                    field.set(taskGroupInfos, cursor.getDouble(columnIndex));
                                    break;
                                case STRING:
                                case VARCHAR:
                                case VARCHAR2:
                                case TEXT:
                                    field.set(taskGroupInfos, cursor.getString(columnIndex));
                                    break;
                                case BOLB:
                                    field.set(taskGroupInfos, cursor.getBlob(columnIndex));
                                    break;
                                default:
                            }
                        }
                    }
                }
                // With zero matching rows this still returns a new TaskGroupInfo holding default
                // values, not null; null comes only from an empty id or an exception.
                return taskGroupInfos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null)
                cursor.close();
            if(db!=null)
                db.close();
        }
        return null;
    }

    @Override
    public TabTaskInfo getTabInfo(String tabName) {
        // A null name gives null before the database is read; any other name causes a full
        // getTabInfos query on every call.
        if(tabName==null)
            return null;

        List<TabTaskInfo> tabTaskInfos = getTabInfos();
        if(CollectionUtil.isEmpty(tabTaskInfos)){
            return null;
        }


        for(TabTaskInfo tabTaskInfo:tabTaskInfos){
            // Returns the first page whose name equals tabName exactly; the comparison is
            // case-sensitive and skips pages with a null tabName, since tabName is the receiver.
            if(tabName.equals(tabTaskInfo.tabName))
                return tabTaskInfo;
        }

        return null;
    }

    @Override
    public List<TabTaskInfo> getTabInfos() {
        List<TaskGroupInfo> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(this.dbPath, null, 16);
            if (db != null) {
                //页签group
                String sqlExec = "select * from tbtsk_group WHERE f_groupcode = ?";
                // The group code is fixed to TAB, so only tab groups are read here.
                cursor = db.rawQuery(sqlExec, new String[]{GroupCode.getCode(GroupCode.TAB)});
                Map<Field, TableField> fieldssMap = getFieldsMap(TaskGroupInfo.class);

                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfos = new TaskGroupInfo();
                    if (fieldssMap != null) {
                        for (Field field : fieldssMap.keySet()) {
                            TableField ano = fieldssMap.get(field);
                            FieldType fieldType = ano.fieldType();
                            String fieldName = ano.fieldName();
                            int columnIndex = cursor.getColumnIndex(fieldName);
                            if (columnIndex == -1) {
                                //查找不到对应字段
                                continue;
                            }
                            switch (fieldType) {
                                case INT:
                                    field.set(taskGroupInfos, cursor.getInt(columnIndex));
                                    break;
                                case DOUBLE:
                                    field.set(taskGroupInfos, cursor.getDouble(columnIndex));
                                    break;
                                case STRING:
                                case VARCHAR:
                                case VARCHAR2:
                                case TEXT:
                                    field.set(taskGroupInfos, cursor.getString(columnIndex));
                                    break;
                                case BOLB:
                                    field.set(taskGroupInfos, cursor.getBlob(columnIndex));
                                    break;
                                default:
                            }
                        }

                        list.add(taskGroupInfos);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        //按f_grouporder排序
        List<TabTaskInfo> tabTaskInfos = null;
        if (CollectionUtil.isNotEmpty(list)) {
            // Groups are ordered by ascending f_grouporder before paging; Collections.sort is
            // stable, so groups with equal order keep their query order.
            Collections.sort(list, new Comparator<TaskGroupInfo>() {
                @Override
                public int compare(TaskGroupInfo o1, TaskGroupInfo o2) {
                    return o1.f_grouporder - o2.f_grouporder;
                }
            });

            //分页组装
            tabTaskInfos = new ArrayList<>();
            // Groups go to pages by f_subgroupname, each new name opening a page, so pages appear
            // in the order of their lowest-ordered member. Example: rows A with order 2, B with 1
            // and A with 3 sort to B1, A2, A3 and give pages B holding B1, then A holding A2 and
            // A3.
            for (TaskGroupInfo taskGroupInfo : list) {
                boolean alreadyHasKey = false;
                // Linear scan of the pages built so far; TextUtils.equals treats two null names as
                // equal, so all groups with no subgroup name share one page.
                for (TabTaskInfo tabTaskInfo : tabTaskInfos) {
                    if (TextUtils.equals(taskGroupInfo.f_subgroupname, tabTaskInfo.tabName)) {
                        alreadyHasKey = true;
                        List<TaskGroupInfo> taskGroupInfos = tabTaskInfo.infos;
                        taskGroupInfos.add(taskGroupInfo);
                        break;
                    }
                }
                if (!alreadyHasKey) {
                    TabTaskInfo tabTaskInfo = new TabTaskInfo();
                    tabTaskInfos.add(tabTaskInfo);
                    // A page's subCode comes from its first group in sorted order; later groups on
                    // the page are not checked for a matching f_subgroupcode.
                    tabTaskInfo.subCode = taskGroupInfo.f_subgroupcode;
                    tabTaskInfo.tabName = taskGroupInfo.f_subgroupname;
                    tabTaskInfo.infos = new ArrayList<>();
                    tabTaskInfo.infos.add(taskGroupInfo);
                }
            }
        }

        // Null, not an empty list, when no tab rows were read or the query failed.
        return tabTaskInfos;
    }

    @Override
    public  List<TaskGroupInfo> getTaskGroupInfosByGroupCode(GroupCode code){
        List<TaskGroupInfo> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(this.dbPath, null, 16);
            if (db != null) {
                String sqlExec = "select * from tbtsk_group WHERE f_groupcode = ?";
                // GroupCode.getCode converts the enum into the stored f_groupcode value that the
                // rows are filtered on.
                cursor = db.rawQuery(sqlExec, new String[]{GroupCode.getCode(code)});
                Map<Field, TableField> fieldssMap = getFieldsMap(TaskGroupInfo.class);

                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfos = new TaskGroupInfo();
                    if (fieldssMap != null) {
                        for (Field field : fieldssMap.keySet()) {
                            TableField ano = fieldssMap.get(field);
                            FieldType fieldType = ano.fieldType();
                            String fieldName = ano.fieldName();
                            int columnIndex = cursor.getColumnIndex(fieldName);
                            if (columnIndex == -1) {
                                //查找不到对应字段
                                continue;
                            }
                            switch (fieldType) {
                                case INT:
                                    field.set(taskGroupInfos, cursor.getInt(columnIndex));
                                    break;
                                case DOUBLE:
                                    field.set(taskGroupInfos, cursor.getDouble(columnIndex));
                                    break;
                                case STRING:
                                case VARCHAR:
                                case VARCHAR2:
                                case TEXT:
                                    field.set(taskGroupInfos, cursor.getString(columnIndex));
                                    break;
                                case BOLB:
                                    field.set(taskGroupInfos, cursor.getBlob(columnIndex));
                                    break;
                                default:
                            }
                        }

                        list.add(taskGroupInfos);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // Rows come back in the order the query returns them, with no sorting; any failure leaves
        // an empty or partly filled list.
        return list;
    }

    @Override
    public  List<TaskGroupInfo> getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode code){
        List<TaskGroupInfo> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(this.dbPath, null, 16);
            if (db != null) {
                // Ordering is done in SQL by f_fieldorder ascending, not by f_grouporder as
                // getTabInfos uses; rows with equal f_fieldorder have no defined relative order.
                String sqlExec = "select * from tbtsk_group WHERE f_groupcode = ? order by f_fieldorder";
                cursor = db.rawQuery(sqlExec, new String[]{GroupCode.getCode(code)});
                Map<Field, TableField> fieldssMap = getFieldsMap(TaskGroupInfo.class);

                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfos = new TaskGroupInfo();
                    if (fieldssMap != null) {
                        for (Field field : fieldssMap.keySet()) {
                            TableField ano = fieldssMap.get(field);
                            FieldType fieldType = ano.fieldType();
                            String fieldName = ano.fieldName();
                            int columnIndex = cursor.getColumnIndex(fieldName);
                            if (columnIndex == -1) {
                                //查找不到对应字段
                                continue;
                            }
                            switch (fieldType) {
                                case INT:
                                    field.set(taskGroupInfos, cursor.getInt(columnIndex));
                                    break;
                                case DOUBLE:
                                    field.set(taskGroupInfos, cursor.getDouble(columnIndex));
                                    break;
                                case STRING:
                                case VARCHAR:
                                case VARCHAR2:
                                case TEXT:
                                    field.set(taskGroupInfos, cursor.getString(columnIndex));
                                    break;
                                case BOLB:
                                    field.set(taskGroupInfos, cursor.getBlob(columnIndex));
                                    break;
                                default:
                            }
                        }
                        list.add(taskGroupInfos);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // Same failure behaviour as the unsorted variant: an exception yields whatever rows were
        // collected before it.
        return list;
    }




}
