/*
 * Stores interest-point groups and their points in a local SQLite file through one lazily created
 * manager that opens the file, copying a bundled asset when the file is absent, and adds the
 * f_drawIndex column to the point table when it is missing. Points are tied to groups only by the
 * groupname text. The default group is the empty groupname and gets no row from replaceAllGroups.
 * Read methods turn cursor rows into InterestBean and InterestPointBean lists. Write methods first
 * check that a point name is unique within its group, or a group name among groups, and most
 * report errors through a caller's StringBuffer that they clear first.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one SQLiteDatabase handle for the whole app in the static instance. A null db means the
 * file was never opened or has been closed, and each data method tests for that before running
 * SQL.
 */
public class InterestDbManager {
    /**
     * Set to null by the constructor when opening fails and by close(); getInstance then builds a
     * new manager on its next call.
     */
    private static InterestDbManager instance;
    private Context context;
    private SQLiteDatabase db;

    /**
     * Both table names are concatenated straight into SQL text. Only values go through bind
     * arguments, so renaming a table means changing these strings.
     */
    private static String groupTable = "interestGroup";
    private static String pointTable = "interestPoint";
    /**
     * Column name to SQL type, for columns that addMissingColumns may add to the point table. Each
     * manager gets its own map, filled during construction.
     */
    Map<String, String> columnDefs = new HashMap();

    /**
     * The null assignments only clear the static field while the constructor runs. getInstance
     * stores the new object right after, so the caller still gets a manager whose db is null if
     * opening failed, or open if only the column upgrade failed.
     */
    private InterestDbManager(Context cx) {
        context = cx;
        StringBuffer errMsg = new StringBuffer();
        // INTEREST_DB_PATH can be null before a user path is known; openDatabase then returns
        // false without touching the file system.
        if (!openDatabase(cx, SurveyApp.INTEREST_DB_PATH, errMsg)) {
            instance = null;
        }
        else if (!addMissingColumns(errMsg)){
            instance = null;
        }
    }

    /**
     * Created lazily on first use. After close(), or while the database is not open (no user path
     * yet), the next call opens the database again.
     */
    public static InterestDbManager getInstance(Context cx) {
        // Rebuilds the manager both after close() and when a previous attempt left db null. A
        // failed open is therefore retried on each call until the path and file are available.
        if (instance == null || instance.db == null) {
            instance = new InterestDbManager(cx);
        }
        return instance;
    }

    /**
     * Does nothing and returns true when db is already open. Otherwise it needs a non-null path
     * and an existing file, copying the bundled "interest.db" into USER_PATH first if the file is
     * absent. errMsg is filled only when the open call throws; the null-path and missing-file
     * cases return false with an empty message.
     */
    private boolean openDatabase(Context cx, String inDbPath, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (db == null) {
            if (inDbPath == null) {
                return false;
            }
            File dbFile = new File(inDbPath);
            if (!dbFile.exists())//如果数据库不存在，从assets中拷贝
                PubDef.exportAssetFile(cx, SurveyApp.USER_PATH, "interest.db");
            // The copy goes to USER_PATH, not to inDbPath, so this second check is what confirms
            // the database really exists at the path being opened.
            if (!dbFile.exists())//如果此时还不存在
                return false;
            try {
                db = SQLiteDatabase.openDatabase(inDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                errMsg.append("initDb: " + e.getMessage());
                LogWriter.writeErrorLog(cx, "initDb: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the column already exists or was added, and false only when ALTER TABLE
     * throws. For example, ("f_drawIndex", "INT") runs "ALTER TABLE interestPoint ADD COLUMN
     * f_drawIndex INT ". The existence check makes a repeated call harmless.
     */
    private boolean addColumn(String columnName, String columnType, StringBuffer errMsg) {
        boolean bRet = true;
        errMsg.setLength(0);
        if (!DbUtil.checkColumnExists2(db, pointTable, columnName, errMsg)) {
            String sql = "";
            try {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s ", pointTable, columnName, columnType);
                db.execSQL(sql);
            } catch (Exception e) {
                bRet = false;
                errMsg.append("addBasicTableColumn error: ").append(e.toString());
            }
        }
        return bRet;
    }

    /**
     * f_drawIndex acts as the marker for the whole map: if it already exists, no column is checked
     * or added. A new entry put into columnDefs therefore reaches only databases that still lack
     * f_drawIndex. The loop stops at the first failure, and the error text stays in errMsg.
     */
    private boolean addMissingColumns(StringBuffer errMsg) {
        boolean bRet = true;
        String columnName = "f_drawIndex";
        String columnType = "INT";
        columnDefs.put(columnName, columnType);

        boolean bColumnExists = DbUtil.checkColumnExists2(db, pointTable, columnName, errMsg);
        if (!bColumnExists) {
            for (Map.Entry<String, String> entry : columnDefs.entrySet()) {
                columnName = entry.getKey();
                columnType = entry.getValue();
                bRet = addColumn(columnName, columnType, errMsg);
                if (!bRet) {
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Returns the distinct city names of one group, with "全部区域" put first when at least one city
     * is found. For example, cities A, A, B give a list of three entries: "全部区域", A, B. An empty
     * group gives an empty list. The method returns null when db is null or the query throws.
     */
    public List<String> getCityNames(String inCityCode, String inGroupName, StringBuffer errMsg) {
        List<String> cityNameList = new ArrayList<>();
        errMsg.setLength(0);
        String sql = "";
        Cursor cursor;
        if (db != null) {
            try {
                String[] selectionArgs = null;
                // The label "默认组" stands for the default group, which is stored as an empty
                // groupname, so the query compares against the empty string and needs no bind
                // argument.
                if (inGroupName.equals("默认组")) {
                    sql = "SELECT DISTINCT cityName  FROM "+ pointTable + " where  groupname = \"\"";
                }
                else {
                    sql = "SELECT DISTINCT cityName  FROM "+ pointTable + " where  groupname = ?";
                    selectionArgs = new String[]{inGroupName};
                }
                cursor = db.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()) {
                    String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
                    cityNameList.add(cityName);
                }
                // The cursor is closed only on the success path; an exception while reading skips
                // this close.
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                return null;
            }
            if (cityNameList.size() != 0){
                cityNameList.add(0, "全部区域");
            }
        } else {
            errMsg.append("数据库未实例化！");
            return null;
        }
        return cityNameList;
    }
    /**
     * Returns all points whose groupname equals the argument. When db is null the result is an
     * empty list with no message, unlike the write methods; it is null only when the query throws.
     * String.valueOf turns a null name into the text "null", so a null argument matches no real
     * group.
     */
    public List<InterestBean.InterestPointBean> getPointsByGroup(String inGroupName, StringBuffer errMsg) {
        errMsg.setLength(0);
        List<InterestBean.InterestPointBean> interestPointList = new ArrayList<>();
        if (db != null) {
            try {
                String sql = "select * from "+ pointTable + " where groupname = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inGroupName)});
                while (cursor.moveToNext()) {
                    InterestBean.InterestPointBean interestPoint = new InterestBean.InterestPointBean();
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    String creatTime = cursor.getString(cursor.getColumnIndex("creatTime"));
                    String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
                    String cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                    // This read depends on addMissingColumns having added f_drawIndex. The same
                    // column list is mapped in every reader below, so a schema change has to be
                    // repeated in each of them.
                    int drawableIndex = cursor.getInt(cursor.getColumnIndex("f_drawIndex"));

                    interestPoint.setPointId(id);
                    // The group name comes from the argument, not from the row; the two match
                    // because the query filters on it.
                    interestPoint.setGroupName(inGroupName);
                    interestPoint.setName(name);
                    interestPoint.setLat(lat);
                    interestPoint.setLon(lon);
                    interestPoint.setCreatTime(creatTime);
                    interestPoint.setCity(cityCode);
                    interestPoint.setCityName(cityName);
                    interestPoint.setDrawbleIndex(drawableIndex);
                    interestPointList.add(interestPoint);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                return null;
            }
        }
        return interestPointList;
    }
    // 获取所有分组及其收藏点
    public List<InterestBean> getAllGroups(StringBuffer errMsg) {
        errMsg.setLength(0);
        List<InterestBean> interestList = new ArrayList<>();
        Cursor cursor;
        if (db != null) {
            String sql = "select * from "+ groupTable  + " order by creatTime desc";
            try {
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    InterestBean interestx = new InterestBean();
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String groupName = cursor.getString(cursor.getColumnIndex("groupname"));
                    String creatTime = cursor.getString(cursor.getColumnIndex("creatTime"));
                    interestx.setGroupId(id);
                    interestx.setGroupName(groupName);
                    interestx.setCreatGroupTime(creatTime);
                    if (groupName != null) {
                        // The points are matched by name, not by group id, which is why
                        // renameGroup must update both tables together.
                        String sql_point = "select * from "+ pointTable + " where groupname = ?";
                        Cursor cursor_point = db.rawQuery(sql_point, new String[]{groupName});
                        List<InterestBean.InterestPointBean> interestPointBeans = new ArrayList<>();
                        while (cursor_point.moveToNext()) {
                            InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                            String point_id = cursor_point.getString(cursor_point.getColumnIndex("id"));
                            String name = cursor_point.getString(cursor_point.getColumnIndex("name"));
                            double lat = cursor_point.getDouble(cursor_point.getColumnIndex("lat"));
                            double lon = cursor_point.getDouble(cursor_point.getColumnIndex("lon"));
                            String point_creatTime = cursor_point.getString(cursor_point.getColumnIndex("creatTime"));
                            String cityName = cursor_point.getString(cursor_point.getColumnIndex("cityName"));
                            String cityCode = cursor_point.getString(cursor_point.getColumnIndex("cityCode"));
                            int drawableIndex = cursor_point.getInt(cursor_point.getColumnIndex("f_drawIndex"));

                            interestPointBean.setPointId(StringUtil.getString(point_id, "null", ""));
                            interestPointBean.setGroupName(groupName);
                            interestPointBean.setName(name);
                            interestPointBean.setLat(lat);
                            interestPointBean.setLon(lon);
                            interestPointBean.setCreatTime(point_creatTime);
                            interestPointBean.setCity(cityCode);
                            interestPointBean.setCityName(cityName);
                            interestPointBean.setDrawbleIndex(drawableIndex);
                            interestPointBeans.add(interestPointBean);
                        }
                        cursor_point.close();
                        interestx.setIntPoints(interestPointBeans);
                    }
                    interestList.add(interestx);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                return null;
            }

        }
        return interestList;
    }

    /**
     * Clears both the handle and the static instance so the next getInstance opens a fresh
     * connection. Code still holding the old manager sees db as null and gets the "not
     * instantiated" result from each method.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
        if (instance != null){
            instance = null;
        }
    }

    // 修改
    public boolean renamePoint(InterestBean.InterestPointBean interestPointBean, String reName, StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor;
        String sql = "select name from "+ pointTable + " where name = ? and groupname = ?";
        boolean bRet = false;
        if (db != null) {
            db.beginTransaction();
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(reName), String.valueOf(interestPointBean.getGroupName())});
                if (cursor.moveToNext()) {
                    cursor.close();
                    errMsg.append("已经存在该名称！");
                    // Ending without setTransactionSuccessful rolls the transaction back; only the
                    // read has run here, so nothing changes.
                    db.endTransaction();
                } else {
                    cursor.close();
                    String sql_update = "UPDATE "+ pointTable + " SET name = ? WHERE name = ? and groupname = ?";
                    db.execSQL(sql_update, new Object[]{String.valueOf(reName), String.valueOf(interestPointBean.getName()),
                            String.valueOf(interestPointBean.getGroupName())});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                db.endTransaction();
            }
        } else {
            errMsg.append("数据库未实例化！");
        }
        return bRet;
    }

    /**
     * Inserts one point when no point with the same name exists in its group; otherwise it returns
     * false with a message. There is no try block, so an SQL exception from the insert reaches the
     * caller. That lets replaceAllGroups roll back its whole transaction on such a failure.
     */
    public boolean insertPoint(InterestBean.InterestPointBean interestPointBean, StringBuffer errMsg) {
        boolean bRet = false;
        errMsg.setLength(0);
        Cursor cursor;
        if (db != null) {
            String sql = "select name from "+ pointTable + " where name = ? and groupname = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(interestPointBean.getName()), String.valueOf(interestPointBean.getGroupName())});
            boolean bExists = cursor.moveToNext();
            cursor.close();
            if (bExists) {
                errMsg.append(interestPointBean.getGroupName() + "中存在该收藏点名称，请修改名称！");
                return false;
            } else {
                String sql_insert = "INSERT INTO "+ pointTable +
                        "(id,name, groupname, lat,lon,creatTime,cityName,cityCode,f_drawIndex)VALUES (?, ?,?,?, ?,?,?,?,?)";
                // A null point id becomes a random UUID. A null or empty creatTime becomes the
                // current epoch milliseconds as a decimal string. An existing id or time is stored
                // unchanged, which keeps imported values intact.
                db.execSQL(sql_insert, new Object[]{interestPointBean.getPointId() == null ? UUID.randomUUID().toString() : interestPointBean.getPointId(), interestPointBean.getName(), interestPointBean.getGroupName(),
                        interestPointBean.getLat(), interestPointBean.getLon(), (interestPointBean.getCreatTime() == null || interestPointBean.getCreatTime().equals("")) ? ("" + System.currentTimeMillis()) : interestPointBean.getCreatTime(),
                        interestPointBean.getCityName(), interestPointBean.getCity(), interestPointBean.getDrawbleIndex()});
                bRet = true;
            }
        } else {
            errMsg.append("数据库未实例化！");
        }
        return bRet;
    }

    /**
     * Group names are unique in the group table. The points are renamed first and then the group
     * row, both in one transaction, so the link by name between the two tables is never half
     * updated. The uniqueness check looks only at the group table, not at point rows.
     */
    public boolean renameGroup(InterestBean interestBean, String reName, StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor;
        String sql = "select groupname from "+ groupTable + " where groupname = ?";
        boolean bRet = false;
        if (db != null) {
            db.beginTransaction();
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(reName)});
                if (cursor.moveToNext()) {
                    cursor.close();
                    errMsg.append("已经存在该组名！");
                    db.endTransaction();
                } else {
                    String sql_update = "UPDATE "+ pointTable + " SET groupname = ? WHERE groupname = ?";
                    db.execSQL(sql_update, new Object[]{String.valueOf(reName), String.valueOf(interestBean.getGroupName())});
                    sql_update = "UPDATE "+ groupTable + " SET groupname = ? WHERE groupname = ?";
                    db.execSQL(sql_update, new Object[]{String.valueOf(reName), String.valueOf(interestBean.getGroupName())});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                db.endTransaction();
            }
        } else {
            errMsg.append("数据库未实例化！");
        }
        return bRet;
    }

    /**
     * Deletes the group's points and then its row in one transaction, so a failure leaves both
     * tables as they were. Called with the empty default-group name, it removes every
     * default-group point.
     */
    public boolean deleteGroup(InterestBean interestBean, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bRet = false;
        if (db != null) {
            db.beginTransaction();
            try {
                String sql_delete = "delete from "+ pointTable + " where groupname = ?";
                db.execSQL(sql_delete, new Object[]{String.valueOf(interestBean.getGroupName())});
                sql_delete = "delete from "+ groupTable + " where groupname = ?";
                db.execSQL(sql_delete, new Object[]{String.valueOf(interestBean.getGroupName())});
                db.setTransactionSuccessful();
                db.endTransaction();
                bRet = true;
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                db.endTransaction();
            }
        } else {
            errMsg.append("数据库未实例化！");
        }
        return bRet;
    }

    /**
     * Converts the server groups into local beans, then replaces all local data with them through
     * replaceAllGroups. A server group flagged isDefault == 1 becomes the empty groupname used
     * locally for the default group, and its points inherit that name. When the server data list
     * is null, nothing changes, true is returned and errMsg is left as it was.
     */
    public boolean importNetGroups(InterestBeanNet interestBeanNet, StringBuffer errMsg) {
        boolean bRet;
        if (interestBeanNet.getData() != null) {
            List<InterestBeanNet.DataBean> dataBeanList = interestBeanNet.getData();
            List<InterestBean> interestBeans = new ArrayList<>();
            for (int i = 0; i < dataBeanList.size(); i++) {
                InterestBeanNet.DataBean dataBean = dataBeanList.get(i);
                InterestBean interestBean = new InterestBean();
                if (dataBean.getIsDefault() == 1){
                    interestBean.setGroupName("");
                }
                else {
                    interestBean.setGroupName(dataBean.getGroupName());
                }
                interestBean.setGroupId(dataBean.getId());
                interestBean.setCreatGroupTime(dataBean.getCreateTime());
                interestBean.setIsDel(dataBean.getIsDeleted());
                if (dataBean.getInterestPoints() != null) {
                    List<InterestBeanNet.DataBean.InterestPointsBean> interestPointsBeanList = dataBean.getInterestPoints();
                    List<InterestBean.InterestPointBean> interestPointBeans = new ArrayList<>();
                    for (int j = 0; j < interestPointsBeanList.size(); j++) {
                        InterestBeanNet.DataBean.InterestPointsBean interestPointBean = interestPointsBeanList.get(j);
                        InterestBean.InterestPointBean interestPoint = new InterestBean.InterestPointBean();
                        interestPoint.setCityName(interestPointBean.getCityName());
                        interestPoint.setCity(interestPointBean.getCity());
                        interestPoint.setPointId(interestPointBean.getId());
                        interestPoint.setLat(interestPointBean.getLon());
                        interestPoint.setLon(interestPointBean.getLat());
                        interestPoint.setGroupName(interestBean.getGroupName());
                        // Concatenating with "" turns whatever type the server time has into the
                        // String that the local bean and the creatTime column hold.
                        interestPoint.setCreatTime("" + interestPointBean.getCreateTime());
                        interestPoint.setName(interestPointBean.getName());
                        interestPoint.setIsDel(interestPointBean.getIsDeleted());
                        interestPoint.setDrawbleIndex(interestPointBean.getDrawIndex());
                        interestPointBeans.add(interestPoint);
                    }
                    interestBean.setIntPoints(interestPointBeans);
                }
                interestBeans.add(interestBean);
            }
            bRet = replaceAllGroups(interestBeans, errMsg);
        }
        else {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Inserts a group row unless the name already exists. A null id becomes a random UUID, and a
     * null or empty time becomes the current epoch milliseconds. It opens no transaction of its
     * own, so when called from replaceAllGroups its insert joins that transaction.
     */
    public boolean insertGroup(String groupId, String groupName, String creatGroupTime, StringBuffer errMsg) {
        boolean bRet = false;
        errMsg.setLength(0);
        Cursor cursor;
        String sql = "select groupname from "+ groupTable + " where groupname = ?";
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(groupName)});
                if (cursor.moveToNext()) {
                    cursor.close();
                    errMsg.append("已经存在该组名！");
                } else {
                    cursor.close();
                    String sql_insert = "INSERT INTO "+ groupTable +
                            "(id, groupname, creatTime)VALUES (?, ?, ?);";
                    db.execSQL(sql_insert, new String[]{groupId == null? UUID.randomUUID().toString() : (groupId), groupName, (creatGroupTime == null || creatGroupTime.equals("")) ? ("" + System.currentTimeMillis()) : creatGroupTime});
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
            }
        } else {
            errMsg.append("数据库未实例化！");
        }
        return bRet;
    }

    /**
     * Inserts the points one by one and stops at the first one insertPoint rejects. Points
     * inserted before it stay, because no transaction wraps the loop. A null or empty list returns
     * true, and errMsg then holds the message of the failing point.
     */
    public boolean insertPoints(List<InterestBean.InterestPointBean> interestPointBeanList, StringBuffer errMsg) {
        boolean bRet = false;
        errMsg.setLength(0);
        if (interestPointBeanList != null){
            for (InterestBean.InterestPointBean interestPointBean :interestPointBeanList){
                bRet = insertPoint(interestPointBean, errMsg);
                if (!bRet){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The label "默认组" is sent to getDefaultPointsByCity, which matches the empty groupname. Any
     * other name is used directly. The delegated call clears errMsg itself.
     */
    public List<InterestBean.InterestPointBean> getPointsByGroupAndCity(String inGroupName, String cityName, StringBuffer errMsg) {
        List<InterestBean.InterestPointBean> interestPointList = null;
        if (inGroupName.equals("默认组")){
            interestPointList = getDefaultPointsByCity(cityName, errMsg);
            return interestPointList;
        }
        errMsg.setLength(0);
        interestPointList = new ArrayList<>();
        if (db != null) {
            try {
                String sql = "select * from "+ pointTable + " where groupname = ? and cityName = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{inGroupName, String.valueOf(cityName)});
                while (cursor.moveToNext()) {
                    InterestBean.InterestPointBean interestPoint = new InterestBean.InterestPointBean();
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    String creatTime = cursor.getString(cursor.getColumnIndex("creatTime"));
                    String cityNamenew = cursor.getString(cursor.getColumnIndex("cityName"));
                    String cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                    int drawableIndex = cursor.getInt(cursor.getColumnIndex("f_drawIndex"));

                    interestPoint.setPointId(id);
                    interestPoint.setGroupName(inGroupName);
                    interestPoint.setName(name);
                    interestPoint.setLat(lat);
                    interestPoint.setLon(lon);
                    interestPoint.setCreatTime(creatTime);
                    interestPoint.setCity(cityCode);
                    interestPoint.setCityName(cityNamenew);
                    interestPoint.setDrawbleIndex(drawableIndex);
                    interestPointList.add(interestPoint);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                return null;
            }
        }
        return interestPointList;
    }

    /**
     * Returns the default-group points (empty groupname) in one city. The returned beans carry the
     * cityName argument, which equals the stored value because the query filters on it. Like the
     * other readers, it returns an empty list when db is null and null on an exception.
     */
    public List<InterestBean.InterestPointBean> getDefaultPointsByCity(String cityName, StringBuffer errMsg) {
        errMsg.setLength(0);
        List<InterestBean.InterestPointBean> interestPointBeans = new ArrayList<>();
        if (db != null) {
            try {
                String sql_point = "select * from "+ pointTable + " where groupname = \"\" and cityName = ?";
                Cursor cursor_point = db.rawQuery(sql_point, new String[]{String.valueOf(cityName)});
                while (cursor_point.moveToNext()) {
                    InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                    String pointName = cursor_point.getString(cursor_point.getColumnIndex("name"));
                    String id = cursor_point.getString(cursor_point.getColumnIndex("id"));
                    double lat = cursor_point.getDouble(cursor_point.getColumnIndex("lat"));
                    double lon = cursor_point.getDouble(cursor_point.getColumnIndex("lon"));
                    String creatTime = cursor_point.getString(cursor_point.getColumnIndex("creatTime"));
                    String cityNamenew = cursor_point.getString(cursor_point.getColumnIndex("cityName"));
                    String cityCode = cursor_point.getString(cursor_point.getColumnIndex("cityCode"));
                    int drawableIndex = cursor_point.getInt(cursor_point.getColumnIndex("f_drawIndex"));

                    interestPointBean.setPointId(id);
                    interestPointBean.setGroupName("");
                    interestPointBean.setName(pointName);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lon);
                    interestPointBean.setCreatTime(creatTime);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setDrawbleIndex(drawableIndex);
                    interestPointBeans.add(interestPointBean);
                }
                cursor_point.close();
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                return null;
            }
        }
        return interestPointBeans;
    }

    /**
     * Same row mapping as getDefaultPointsByCity without the city filter, so each point keeps the
     * city read from its own row.
     */
    public List<InterestBean.InterestPointBean> getDefaultPoints(StringBuffer errMsg) {
        errMsg.setLength(0);
        List<InterestBean.InterestPointBean> interestPointBeans = new ArrayList<>();
        if (db != null) {
            try {
                String sql_point = "select * from "+ pointTable + " where groupname = \"\"";
                Cursor cursor_point = db.rawQuery(sql_point, null);
                while (cursor_point.moveToNext()) {
                    InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                    String pointName = cursor_point.getString(cursor_point.getColumnIndex("name"));
                    String id = cursor_point.getString(cursor_point.getColumnIndex("id"));
                    double lat = cursor_point.getDouble(cursor_point.getColumnIndex("lat"));
                    double lon = cursor_point.getDouble(cursor_point.getColumnIndex("lon"));
                    String creatTime = cursor_point.getString(cursor_point.getColumnIndex("creatTime"));
                    String cityName = cursor_point.getString(cursor_point.getColumnIndex("cityName"));
                    String cityCode = cursor_point.getString(cursor_point.getColumnIndex("cityCode"));
                    int drawableIndex = cursor_point.getInt(cursor_point.getColumnIndex("f_drawIndex"));

                    interestPointBean.setPointId(id);
                    interestPointBean.setGroupName("");
                    interestPointBean.setName(pointName);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lon);
                    interestPointBean.setCreatTime(creatTime);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setDrawbleIndex(drawableIndex);
                    interestPointBeans.add(interestPointBean);
                }
                cursor_point.close();
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                return null;
            }
        }
        return interestPointBeans;
    }

    /**
     * Moves a point, found by its current group and name, into movedGroupName. The move fails when
     * that name already exists in the target group, which includes a move into the point's own
     * group. The check and the update share one transaction, so a failed check writes nothing.
     */
    public boolean movePoint(InterestBean.InterestPointBean moveInterestPoint, String movedGroupName, StringBuffer errMsg) {
        boolean bRet = false;
        errMsg.setLength(0);
        if (db != null) {
            try {
                db.beginTransaction();
                String sql = "select name from "+ pointTable + " where name = ? and groupname = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(moveInterestPoint.getName()), String.valueOf(movedGroupName)});
                boolean bExists = cursor.moveToNext();
                cursor.close();
                if (bExists) {
                    errMsg.append(movedGroupName + "中存在该收藏点名称，移动失败！");
                    db.endTransaction();
                } else {
                    String sql_update = "UPDATE "+ pointTable + " SET groupname = ? WHERE groupname = ? and name = ?";
                    db.execSQL(sql_update, new Object[]{String.valueOf(movedGroupName), String.valueOf(moveInterestPoint.getGroupName()),
                            String.valueOf(moveInterestPoint.getName())});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append(e.getMessage());
                db.endTransaction();
            }
        } else {
            errMsg.append("数据库未实例化！");
        }
        return bRet;
    }

    /**
     * Deletes every point in the group with the given name and returns false with a message when
     * none exists. No transaction or try block is used, so an SQL exception reaches the caller.
     */
    public boolean deletePoint(InterestBean.InterestPointBean interestPointBean, StringBuffer errMsg) {
        boolean bRet = false;
        errMsg.setLength(0);
        Cursor cursor;
        String sql;
        if (db != null) {
            sql = "select name from "+ pointTable + " where name = ? and groupname = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(interestPointBean.getName()), String.valueOf(interestPointBean.getGroupName())});
            if (!cursor.moveToNext()) {
                errMsg.append(interestPointBean.getGroupName() + "中不存在该收藏点名称，请修改名称！");
            } else {
                String sql_delete = "delete from "+ pointTable + " where name = ? and groupname = ?";
                db.execSQL(sql_delete, new Object[]{String.valueOf(interestPointBean.getName()), String.valueOf(interestPointBean.getGroupName())});
                bRet = true;
            }
        } else {
            errMsg.append("数据库未实例化！");
        }

        return bRet;
    }

    /**
     * Wipes both tables and re-inserts the given groups and points inside one transaction. A null
     * or empty list returns true without deleting anything, so an empty import keeps the local
     * data. Duplicate names are rejected by insertGroup or insertPoint while the loop continues,
     * and message ends up holding only the last call's text. An exception thrown by insertPoint
     * skips setTransactionSuccessful, which rolls back the deletes too, and the exception then
     * reaches the caller.
     */
    public boolean replaceAllGroups(List<InterestBean> inGroups, StringBuffer message) {
        boolean bRet = false;
        message.setLength(0);
        if (inGroups == null || inGroups.size() == 0){
            return true;
        }

        //开始删除原本的所有收藏
        if (db != null) {
            db.beginTransaction();
            try {
            String delSql = "delete from "+ groupTable;
            db.execSQL(delSql);
            delSql = "delete from "+ pointTable;
            db.execSQL(delSql);

            for (int i =0; i < inGroups.size();i++){
                InterestBean group = inGroups.get(i);
                // The empty name marks the default group: its points are inserted, but no group
                // row is written for it.
                if (! group.getGroupName().equals("")){
                    //插入组
                    insertGroup(group.getGroupId(), group.getGroupName(),  group.getCreatGroupTime(), message);
                }
                //开始插入收藏点
                List<InterestBean.InterestPointBean> beans = group.getIntPoints();
                for (int j =0; j < beans.size(); j++){
                    InterestBean.InterestPointBean point = beans.get(j);
                    insertPoint(point, message);
                }
            }
            db.setTransactionSuccessful();
            } finally {
                // Runs on both success and exception, so the transaction is always closed. It
                // commits only when setTransactionSuccessful was reached first.
                db.endTransaction();
            }
            bRet = true;
        } else {
            message.append("数据库未实例化！");
        }
        return bRet;
    }

    /**
     * Checks the name only against default-group points (empty groupname), but stores the bean's
     * own groupname. The id is stored exactly as given, with no UUID substitute, and creatTime is
     * always the current epoch milliseconds, whatever the bean holds.
     */
    public boolean insertDefaultPoint(InterestBean.InterestPointBean interestPointBean, StringBuffer errMsg) {
        boolean bRet = false;
        errMsg.setLength(0);
        Cursor cursor;
        if (db != null) {
            String sql = "select name from "+ pointTable + " where name = ? and groupname = \"\"";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(interestPointBean.getName())});
            boolean bExists = cursor.moveToNext();
            cursor.close();
            if (bExists) {
                errMsg.append(interestPointBean.getGroupName() + "中存在该收藏点名称，请修改名称！");
                return false;
            } else {
                String sql_insert = "INSERT INTO "+ pointTable +
                        "(id,name, groupname, lat,lon,creatTime,cityName,cityCode,f_drawIndex)VALUES (?, ?,?,?, ?,?,?,?,?)";
                db.execSQL(sql_insert, new Object[]{interestPointBean.getPointId(), interestPointBean.getName(), interestPointBean.getGroupName(),
                        interestPointBean.getLat(), interestPointBean.getLon(), "" + System.currentTimeMillis(), interestPointBean.getCityName(), interestPointBean.getCity(), interestPointBean.getDrawbleIndex()});
                bRet = true;
            }
        } else {
            errMsg.append("数据库未实例化！");
        }
        return bRet;
    }
}
