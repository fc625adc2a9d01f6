/*
 * Keeps a search history of POI queries in the poi_history table of an existing SQLite file,
 * behind one shared instance. openDatabase must succeed first: it opens the file read-write and
 * adds any missing columns, and every other method uses the database it stores. saveHistory stores
 * plain text with f_type 0, and saveTip stores a Tip with f_type 1 plus its POI id, point and type
 * code. Both refresh the time of a row whose name already exists rather than adding a duplicate.
 * getHistoryList returns rows newest first and rebuilds a Tip only for f_type 1 rows.
 */
package com.garralin.cloudquery_cqhxjs.poi.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_cqhxjs.poi.bean.PoiItem2;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Poi历史记录数据库
 */
public class PoiHistoryDb {
    /**
     * Single shared instance created lazily by getInstance; the database handle below stays null
     * until openDatabase succeeds.
     */
    private static PoiHistoryDb instance = null;
    private SQLiteDatabase db = null;

    static public PoiHistoryDb getInstance() {
        // The check is repeated inside the class lock so two threads arriving together cannot both
        // create an instance.
        if (instance == null) {
            synchronized (PoiHistoryDb.class) {
                if (instance == null) {
                    instance = new PoiHistoryDb();
                }
            }
        }
        return instance;
    }

    private PoiHistoryDb() {
    }

    private boolean ensureColumns(StringBuffer errorMsg) {
        // do/while(false) lets any failed ALTER break out, leave result false and skip the later
        // columns.
        boolean result = false;
        do {
            // When f_type is missing, all existing history rows are deleted before the column is
            // added.
            if (!DbUtil.checkColumnExists2(db, "poi_history", "f_type", errorMsg)) { // 兼容旧版本
                // clearHistory catches its own exceptions, so a failed delete does not stop the
                // ALTER that follows.
                clearHistory();
                try {
                    String initTypeSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_type INTEGER(4) DEFAULT 0", "poi_history");
                    db.execSQL(initTypeSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg.append("initFields error: ").append(e.getMessage());
                    break;
                }
            }

            // f_poiID, f_point and f_typecode are added the same way, each only if absent, so
            // calling this on an up-to-date table changes nothing.
            if (!DbUtil.checkColumnExists2(db, "poi_history", "f_poiID", errorMsg)) { // 兼容旧版本
                try {
                    String initSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_poiID varchar ", "poi_history");
                    db.execSQL(initSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg.append("initFields error: ").append(e.getMessage());
                    break;
                }
            }
            if (!DbUtil.checkColumnExists2(db, "poi_history", "f_point", errorMsg)) { // 兼容旧版本
                try {
                    String initSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_point varchar ", "poi_history");
                    db.execSQL(initSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg.append("initFields error: ").append(e.getMessage());
                    break;
                }
            }
            if (!DbUtil.checkColumnExists2(db, "poi_history", "f_typecode", errorMsg)) { // 兼容旧版本
                try {
                    String initSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_typecode varchar ", "poi_history");
                    db.execSQL(initSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg.append("initFields error: ").append(e.getMessage());
                    break;
                }
            }
            // Reached only when every column either already existed or was added.
            result = true;
        } while (false);
        return result;
    }

    public boolean saveTip(Tip tip) {
        // A null tip or an empty name is rejected with false before any query.
        if (tip == null || tip.getName().equals("")) {
            return false;
        }
        boolean bIsOK = true;
        try {
            String select = "select * from poi_history where name = ?";
            Cursor cursor = db.rawQuery(select, new String[]{tip.getName()});
            // Name is the lookup key: a matching row only gets a new time, and its type, POI id,
            // point and type code are left as they were.
            if (cursor.moveToNext()) {//历史记录中存在该记录，使用update更新当前时间
                // Time is stored as the text of the current epoch milliseconds, which
                // getHistoryList orders by.
                db.execSQL("update poi_history set time = ? where name = ? ",
                        new Object[]{System.currentTimeMillis() + "", tip.getName()});
            } else {//没有这条历史记录，添加这条记录
                // Row is marked f_type 1 so getHistoryList rebuilds a Tip for it; the point is
                // stored as its text form, or null when the tip has none.
                db.execSQL("insert into poi_history (name ,time,f_type,f_poiID,f_point,f_typecode) values (?,?,?,?,?,?)",
                        new Object[]{tip.getName(), System.currentTimeMillis() + "",
                                1, tip.getPoiID(), tip.getPoint() != null ? tip.getPoint().toString() : null, tip.getTypeCode()});
            }
            cursor.close();
        } catch (Exception e) {
            bIsOK = false;
            e.printStackTrace();
        }
        return bIsOK;
    }

    public boolean saveHistory(String string) {
        boolean bIsOK = true;
        try {
            // Null or empty text returns false without touching the database.
            if (string == null || string.equals("")) {
                return false;
            }

            String select = "select * from poi_history where name = ?";
            Cursor cursor = db.rawQuery(select, new String[]{string});
            if (cursor.moveToNext()) {//历史记录中存在该记录，使用update更新当前时间
                db.execSQL("update poi_history set time = ? where name = ? ",
                        new Object[]{System.currentTimeMillis() + "", string});
            } else {//没有这条历史记录，添加这条记录
                // Plain queries store only name, time and f_type 0; the Tip columns stay empty.
                db.execSQL("insert into poi_history (name ,time,f_type) values (?,?,?)",
                        new Object[]{string, System.currentTimeMillis() + "", 0});
            }
            cursor.close();

        } catch (Exception e) {
            bIsOK = false;
            e.printStackTrace();
        }
        return bIsOK;
    }

    public boolean openDatabase(String path, StringBuffer errorMsg) {
        boolean result = false;
        // A caller's buffer is emptied first so it only holds errors from this call.
        if (errorMsg != null) {
            errorMsg.setLength(0);
        }
        File dbFile = new File(path);
        do {
            // The file must already exist; a missing file fails here instead of creating a new
            // database.
            if (!dbFile.exists()) {
                if (errorMsg != null) {
                    errorMsg.append("The file of poi.db not exist!");
                }
                break;
            }
            try {
                // Opened read-write because ensureColumns may alter the table and the save methods
                // write to it.
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                //判断字段是否存在
                if (!ensureColumns(errorMsg))
                    break;
            } catch (Exception e) {
                if (errorMsg != null) {
                    errorMsg.append("init poi db error: ");
                    if (e != null && e.getMessage() != null) {
                        errorMsg.append(e.getMessage());
                    }
                }
                break;
            }
            // True only when the file opened and the column check passed.
            result = true;
        } while (false);
        return result;
    }

    public List<PoiItem2> getHistoryList() {
        List<PoiItem2> result = new ArrayList<>();
        try {
            // Newest first by the stored time text.
            String select = "select * from poi_history order by time DESC";
            Cursor cursor = db.rawQuery(select, null);
            while (cursor.moveToNext()) {
                PoiItem2 item = new PoiItem2();
                item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                // f_type 1 marks rows written by saveTip; other rows yield a PoiItem2 with just a
                // title and index.
                item.setIndex(cursor.getInt(cursor.getColumnIndex("f_type")));
                if (item.getIndex() == 1) {
                    Tip tip = new Tip();
                    tip.setName(cursor.getString(cursor.getColumnIndex("name")));
                    tip.setID(cursor.getString(cursor.getColumnIndex("f_poiID")));
                    String positionStr = cursor.getString(cursor.getColumnIndex("f_point"));
                    // A null or empty point gives the Tip no position.
                    if (positionStr == null || positionStr.equals("")) {
                        tip.setPostion(null);
                    } else {
                        // The stored point is read as two comma-separated numbers, latitude first,
                        // e.g. "30.5, 114.3" gives latitude 30.5 and longitude 114.3.
                        String[] latLon = positionStr.split(",");
                        tip.setPostion(new LatLonPoint(Double.parseDouble(latLon[0].trim()),
                                Double.parseDouble(latLon[1].trim())));
                    }
                    tip.setTypeCode(cursor.getString(cursor.getColumnIndex("f_typecode")));
                    item.setTip(tip);
                }
                result.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception stops the loop, the items read before it are still returned.
        return result;
    }

    public void clearHistory() {
        try {
            // Deletes every row, both plain queries and tips.
            db.execSQL("delete from poi_history");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
