/*
 * Keeps one lazily opened SQLite connection to the cloud query database and serves the reads and
 * writes of the CloudQuery record table and of result tables imported from downloaded result
 * databases. Record methods map CloudService fields to columns through toValues, readBase and
 * readCloud, and list screens group records by requestId through getRoots and fillRoot. Result
 * readers go through readEntities, which fills public entity fields from columns matched by name
 * or SYNONYMS. Methods that touch the database open it on demand through openDb, signal failure by
 * their return value and usually leave a message in the caller's StringBuffer.
 */
package com.garralin.cloudquery_cqhxjs.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateContentEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateSecondEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeState;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceState;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTypeMark;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SthxEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 云查询数据库（cloud.db）：云查询/云分析记录表 CloudQuery，以及从下载的结果库（CLOUD_TEMP_PATH/cloudId.db）
 * 经 TableUtil.importCloudDatas 导入的结果表（分析表、_Image 影像表、Summary 汇总表）。
 * 结果表的字段来自服务端配置，读取时按实体字段名（及常用的同义字段名）对应列名。
 */
public class CloudDbManager {

    /**
     * Singleton slot: getInstance fills it on first use, and clearInstance empties it so the next
     * call builds a new manager.
     */
    public static CloudDbManager mInstance;

    /**
     * The record table; result tables come from imports and are named by the server configuration
     * or by the defaults below.
     */
    private static final String TABLE_CLOUD = "CloudQuery";
    private static final String TABLE_SUMMARY = "Summary";

    /**
     * Default result table names, used when a query item names no table of its own; image tables
     * append _Image to these.
     */
    private static final String TABLE_LANDTYPE = "LandType_Analyze";
    private static final String TABLE_OWNERSHIP = "Ownership_Analyze";
    private static final String TABLE_FARM = "PrimeFarm_Analyze";
    private static final String TABLE_PLAN = "Plan_Analyze";
    private static final String TABLE_SPBA = "Spba_Analyze";
    private static final String TABLE_ZRBHQ = "Zrbhq_Analyze";

    /**
     * id is the primary key, so an insert with CONFLICT_REPLACE overwrites a record with the same
     * id; parentId defaults to '-1', which ROOT_FILTER counts as a root.
     */
    private static final String CREATE_CLOUD = "CREATE TABLE IF NOT EXISTS " + TABLE_CLOUD + " ("
            + "id NVARCHAR2 PRIMARY KEY, parentId NVARCHAR2 DEFAULT '-1', shape BLOB, type INT, typeMark INT DEFAULT 0, "
            + "analyzeType_choose NVARCHAR2, analyzeType_exchange NVARCHAR2, picWidth INT, picHeight INT, radius REAL, mj REAL, "
            + "centerLat REAL, centerLon REAL, resultTime NVARCHAR2, requestTime NVARCHAR2, regionCode NVARCHAR2, regionName NVARCHAR2, "
            + "locationName NVARCHAR2, url NVARCHAR2, state INT, fromId NVARCHAR2, shareId NVARCHAR2, wkt TEXT, mod INT, pdfPath NVARCHAR2, "
            + "isDeleted INT DEFAULT 0, nodeId NVARCHAR2, requestId NVARCHAR2, tag NVARCHAR2, bh NVARCHAR2, missionId NVARCHAR2, "
            + "isFavorite INT DEFAULT 0, isCoorTrans INT, imageHD BLOB, vipState INT)";

    /**
     * Summary has no primary key; its rows are found by cloudId and matched to analysis types by
     * analyzeType.
     */
    private static final String CREATE_SUMMARY = "CREATE TABLE IF NOT EXISTS " + TABLE_SUMMARY + " ("
            + "id NVARCHAR2, cloudId NVARCHAR2, analyzeType NVARCHAR2, isSuccess INT, finishTime NVARCHAR2, "
            + "long_polygon INT, layerPic BLOB, imageTableName NVARCHAR2)";

    /** 根查询只取非高级子查询 */
    private static final String ROOT_FILTER = "(parentId IS NULL OR parentId = '' OR parentId = '-1')";

    /** 结果表列名的同义名，依次匹配 */
    private static final Map<String, String[]> SYNONYMS = new LinkedHashMap<>();

    static {
        // findColumn tries these names in order, case-insensitively, and keeps the first one the
        // table has; field value takes column value, else mj, else tbmj, else area. Fields without
        // an entry are matched by their own name only.
        SYNONYMS.put("name", new String[]{"name", "dlmc", "mc"});
        SYNONYMS.put("code", new String[]{"code", "dlbm", "bm"});
        SYNONYMS.put("codeName", new String[]{"codeName", "code", "dlbm", "name"});
        SYNONYMS.put("mj", new String[]{"mj", "tbmj", "area"});
        SYNONYMS.put("value", new String[]{"value", "mj", "tbmj", "area"});
        SYNONYMS.put("percent", new String[]{"percent", "persent", "bl"});
        SYNONYMS.put("persent", new String[]{"persent", "percent", "bl"});
        SYNONYMS.put("date", new String[]{"date", "time", "year"});
        SYNONYMS.put("layerPic", new String[]{"layerPic", "image", "pic", "img"});
        SYNONYMS.put("type", new String[]{"type", "lx"});
    }

    /**
     * Application context when one exists, so the singleton does not keep an activity alive;
     * getNodes needs it to be the SurveyApp.
     */
    private Context mContext;
    /**
     * Opened lazily by openDb and kept open until clearInstance; it is null after a failed open,
     * so the next call tries again.
     */
    private SQLiteDatabase db;

    private CloudDbManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronised so concurrent first calls build one manager; the context of the first call is
     * the one kept.
     */
    public static synchronized CloudDbManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CloudDbManager(context);
        }
        return mInstance;
    }

    /**
     * A manager obtained earlier can still be used afterwards, because openDb reopens the database
     * when db is null.
     */
    public void clearInstance() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
        mInstance = null;
    }

    private boolean openDb(StringBuffer strErr) {
        // Every call empties strErr first, so text left by an earlier step is gone even when the
        // database is already open.
        strErr.setLength(0);
        if (db != null && db.isOpen()) {
            return true;
        }
        if (TextUtils.isEmpty(SurveyApp.CLOUD_DB_PATH)) {
            strErr.append("云查询数据库路径为空");
            return false;
        }
        try {
            File file = new File(SurveyApp.CLOUD_DB_PATH);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // openOrCreateDatabase makes the file on first use; both CREATE TABLE IF NOT EXISTS
            // statements then run on every open and leave existing tables and rows as they are.
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL(CREATE_CLOUD);
            db.execSQL(CREATE_SUMMARY);
        } catch (Exception e) {
            db = null;
            strErr.append("打开云查询数据库失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    private List<CloudNode> getNodes() {
        // The node list is available only when the context is the SurveyApp; otherwise null is
        // passed on to the CloudUtil lookups.
        if (mContext instanceof SurveyApp) {
            return ((SurveyApp) mContext).getCloudNodeList();
        }
        return null;
    }

    // ---------------------------------------------------------------- 记录

    private ContentValues toValues(CloudService cs) {
        // Every record column is written, id included, so an update with these values rewrites the
        // whole row; isFavorite becomes 1 or 0 and imageHD comes from imageHDByte.
        ContentValues values = new ContentValues();
        values.put("id", cs.id);
        values.put("parentId", cs.parentId);
        values.put("shape", cs.shape);
        values.put("type", cs.type);
        values.put("typeMark", cs.typeMark);
        values.put("analyzeType_choose", cs.analyzeType_choose);
        values.put("analyzeType_exchange", cs.analyzeType_exchange);
        values.put("picWidth", cs.picWidth);
        values.put("picHeight", cs.picHeight);
        values.put("radius", cs.radius);
        values.put("mj", cs.mj);
        values.put("centerLat", cs.centerLat);
        values.put("centerLon", cs.centerLon);
        values.put("resultTime", cs.resultTime);
        values.put("requestTime", cs.requestTime);
        values.put("regionCode", cs.regionCode);
        values.put("regionName", cs.regionName);
        values.put("locationName", cs.locationName);
        values.put("url", cs.url);
        values.put("state", cs.state);
        values.put("fromId", cs.fromId);
        values.put("shareId", cs.shareId);
        values.put("wkt", cs.wkt);
        values.put("mod", cs.mod);
        values.put("pdfPath", cs.pdfPath);
        values.put("isDeleted", cs.isDeleted);
        values.put("nodeId", cs.nodeId);
        values.put("requestId", cs.requestId);
        values.put("tag", cs.tag);
        values.put("bh", cs.bh);
        values.put("missionId", cs.missionId);
        values.put("isFavorite", cs.isFavorite ? 1 : 0);
        values.put("isCoorTrans", cs.isCoorTrans);
        values.put("imageHD", cs.imageHDByte);
        values.put("vipState", cs.vipState);
        return values;
    }

    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A missing column or a NULL value reads as an empty string, so string fields read through
        // here are never null.
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    /**
     * Fills the columns shared by all cloud records; imageHD is not read, so listed records carry
     * no HD image until getCloudHDImageFromCloud fetches it.
     */
    private static void readBase(Cursor c, BaseCloudService cs) {
        cs.id = str(c, "id");
        cs.parentId = str(c, "parentId");
        // Non-string columns are read by index without the missing-column check that str makes, so
        // the cursor must include them; queryClouds selects all columns.
        cs.shape = c.getBlob(c.getColumnIndex("shape"));
        cs.type = c.getInt(c.getColumnIndex("type"));
        cs.typeMark = c.getInt(c.getColumnIndex("typeMark"));
        cs.analyzeType_choose = str(c, "analyzeType_choose");
        cs.analyzeType_exchange = str(c, "analyzeType_exchange");
        cs.picWidth = c.getInt(c.getColumnIndex("picWidth"));
        cs.picHeight = c.getInt(c.getColumnIndex("picHeight"));
        cs.radius = c.getFloat(c.getColumnIndex("radius"));
        cs.mj = c.getDouble(c.getColumnIndex("mj"));
        cs.centerLat = c.getDouble(c.getColumnIndex("centerLat"));
        cs.centerLon = c.getDouble(c.getColumnIndex("centerLon"));
        cs.resultTime = str(c, "resultTime");
        cs.requestTime = str(c, "requestTime");
        cs.regionCode = str(c, "regionCode");
        cs.regionName = str(c, "regionName");
        cs.locationName = str(c, "locationName");
        cs.url = str(c, "url");
        cs.state = c.getInt(c.getColumnIndex("state"));
        cs.fromId = str(c, "fromId");
        cs.shareId = str(c, "shareId");
        cs.wkt = str(c, "wkt");
        cs.mod = c.getInt(c.getColumnIndex("mod"));
        cs.pdfPath = str(c, "pdfPath");
        cs.isDeleted = c.getInt(c.getColumnIndex("isDeleted"));
        cs.nodeId = str(c, "nodeId");
        cs.requestId = str(c, "requestId");
        cs.tag = str(c, "tag");
    }

    private static void readCloud(Cursor c, CloudService cs) {
        readBase(c, cs);
        cs.bh = str(c, "bh");
        cs.missionId = str(c, "missionId");
        // Stored as 1 or 0 by toValues; any other number reads as false.
        cs.isFavorite = c.getInt(c.getColumnIndex("isFavorite")) == 1;
        cs.isCoorTrans = c.getInt(c.getColumnIndex("isCoorTrans"));
        cs.vipState = c.getInt(c.getColumnIndex("vipState"));
    }

    private boolean queryClouds(String where, String[] args, String orderBy, List<CloudService> list, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Rows are appended to the caller's list without clearing it, and rows read before an
            // error stay in it.
            cursor = db.query(TABLE_CLOUD, null, where, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                CloudService cs = new CloudService();
                readCloud(cursor, cs);
                list.add(cs);
            }
        } catch (Exception e) {
            strErr.append("查询云查询记录失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    public boolean addNewCloudToDb(CloudService cs, StringBuffer strErr) {
        if (cs == null || !openDb(strErr)) {
            return false;
        }
        try {
            // CONFLICT_REPLACE removes any row with the same id and inserts this one, so every
            // column is taken from the object, imageHD included.
            db.insertWithOnConflict(TABLE_CLOUD, null, toValues(cs), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            strErr.append("保存云查询记录失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    public boolean addCloudBasicInfoToDb(CloudService cs, StringBuffer strErr) {
        return addNewCloudToDb(cs, strErr);
    }

    public boolean addCloudBasicInfosToDb(List<CloudService> list, StringBuffer strErr) {
        if (list == null || !openDb(strErr)) {
            return false;
        }
        // One transaction for the whole list: an exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row. An empty list commits nothing and returns true.
        db.beginTransaction();
        try {
            for (CloudService cs : list) {
                db.insertWithOnConflict(TABLE_CLOUD, null, toValues(cs), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            strErr.append("保存云查询记录失败：").append(e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean updateCloud(CloudService cs, StringBuffer strErr) {
        if (cs == null || !openDb(strErr)) {
            return false;
        }
        try {
            ContentValues values = toValues(cs);
            // A null imageHDByte drops the column from the update, so a stored HD image is kept
            // instead of being cleared.
            if (cs.imageHDByte == null) {
                values.remove("imageHD");
            }
            // When no row has this id, nothing changes and the call still returns true.
            db.update(TABLE_CLOUD, values, "id = ?", new String[]{cs.id});
        } catch (Exception e) {
            strErr.append("更新云查询记录失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 更新查询状态及结果时间、结果地址
     */
    public boolean updateCloudAnalyzeState(CloudService cs, StringBuffer strErr) {
        if (cs == null || !openDb(strErr)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("state", cs.state);
        values.put("resultTime", cs.resultTime);
        values.put("url", cs.url);
        // An empty exchange type leaves the stored one in place; state, resultTime and url are
        // always written, even when empty.
        if (!TextUtils.isEmpty(cs.analyzeType_exchange)) {
            values.put("analyzeType_exchange", cs.analyzeType_exchange);
        }
        try {
            db.update(TABLE_CLOUD, values, "id = ?", new String[]{cs.id});
        } catch (Exception e) {
            strErr.append("更新云查询状态失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 更新云分析状态及报告路径
     */
    public boolean updateCloudAnalyze(CloudService cs, StringBuffer strErr) {
        if (cs == null || !openDb(strErr)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("state", cs.state);
        values.put("resultTime", cs.resultTime);
        values.put("url", cs.url);
        // Unlike updateCloudAnalyzeState, pdfPath is written and analyzeType_exchange is left
        // alone.
        values.put("pdfPath", cs.pdfPath);
        try {
            db.update(TABLE_CLOUD, values, "id = ?", new String[]{cs.id});
        } catch (Exception e) {
            strErr.append("更新云分析失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    public boolean updateCloudFavorite(String requestId, boolean isFavorite, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("isFavorite", isFavorite ? 1 : 0);
        try {
            // Keyed by requestId, so all records of one request change together, and fillRoot's
            // favourite flag, taken from the oldest record, matches the rest.
            db.update(TABLE_CLOUD, values, "requestId = ?", new String[]{requestId});
        } catch (Exception e) {
            strErr.append("更新收藏失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    private boolean delete(String where, String[] args, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return false;
        }
        try {
            db.delete(TABLE_CLOUD, where, args);
        } catch (Exception e) {
            strErr.append("删除云查询记录失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    public boolean delCloudServiceFromDb(String id, StringBuffer strErr) {
        // Deletes the record and every record whose parentId is its id, one level down.
        return delete("id = ? OR parentId = ?", new String[]{id, id}, strErr);
    }

    public boolean delCloudServicesFromDb(List<CloudService> list, StringBuffer strErr) {
        if (list == null) {
            return false;
        }
        // Each id is deleted separately without a transaction: at the first failure the loop stops
        // and earlier deletions remain. A null list returns false without touching strErr.
        for (CloudService cs : list) {
            if (!delCloudServiceFromDb(cs.id, strErr)) {
                return false;
            }
        }
        return true;
    }

    public boolean delRootCloudServiceFromDb(String requestId, StringBuffer strErr) {
        // All records of the request, roots and children alike, of every typeMark.
        return delete("requestId = ?", new String[]{requestId}, strErr);
    }

    public boolean delCloudServiceByMissionIdFromDb(String missionId, StringBuffer strErr) {
        return delete("missionId = ?", new String[]{missionId}, strErr);
    }

    /**
     * 按id读取记录填入cs，无记录返回false
     */
    public boolean getCloudQuerysFromDbById(CloudService cs, StringBuffer strErr) {
        if (cs == null) {
            return false;
        }
        List<CloudService> list = new ArrayList<>();
        // id is the primary key, so the list holds at most one row.
        if (!queryClouds("id = ?", new String[]{cs.id}, null, list, strErr)) {
            return false;
        }
        if (list.isEmpty()) {
            strErr.append("未找到该云查询记录");
            return false;
        }
        CloudService found = list.get(0);
        // Copies field by field into the caller's object; imageHDByte is not copied and keeps
        // whatever the caller had.
        readInto(found, cs);
        return true;
    }

    private static void readInto(CloudService from, CloudService to) {
        to.id = from.id;
        to.parentId = from.parentId;
        to.shape = from.shape;
        to.type = from.type;
        to.typeMark = from.typeMark;
        to.analyzeType_choose = from.analyzeType_choose;
        to.analyzeType_exchange = from.analyzeType_exchange;
        to.picWidth = from.picWidth;
        to.picHeight = from.picHeight;
        to.radius = from.radius;
        to.mj = from.mj;
        to.centerLat = from.centerLat;
        to.centerLon = from.centerLon;
        to.resultTime = from.resultTime;
        to.requestTime = from.requestTime;
        to.regionCode = from.regionCode;
        to.regionName = from.regionName;
        to.locationName = from.locationName;
        to.url = from.url;
        to.state = from.state;
        to.fromId = from.fromId;
        to.shareId = from.shareId;
        to.wkt = from.wkt;
        to.mod = from.mod;
        to.pdfPath = from.pdfPath;
        to.isDeleted = from.isDeleted;
        to.nodeId = from.nodeId;
        to.requestId = from.requestId;
        to.tag = from.tag;
        to.bh = from.bh;
        to.missionId = from.missionId;
        to.isFavorite = from.isFavorite;
        to.isCoorTrans = from.isCoorTrans;
        to.vipState = from.vipState;
    }

    public boolean getBasicMissionCloudQueryFromDb(String missionId, CloudService cs, StringBuffer strErr) {
        List<CloudService> list = new ArrayList<>();
        // Newest root record of the mission by requestTime text order; with no record it returns
        // false and strErr stays empty, since openDb cleared it.
        if (!queryClouds("missionId = ? AND " + ROOT_FILTER, new String[]{missionId}, "requestTime DESC", list, strErr)) {
            return false;
        }
        if (list.isEmpty()) {
            return false;
        }
        readInto(list.get(0), cs);
        return true;
    }

    public boolean getVipCloudQuerysFromDb(String parentId, List<BaseCloudService> list, StringBuffer strErr) {
        List<CloudService> clouds = new ArrayList<>();
        // Children of parentId, excluding the parent itself, oldest first; the caller's list is
        // replaced only after the query succeeds.
        if (!queryClouds("parentId = ? AND id <> ?", new String[]{parentId, parentId}, "requestTime ASC", clouds, strErr)) {
            return false;
        }
        list.clear();
        list.addAll(clouds);
        return true;
    }

    public boolean getAnalysingCloud(List<CloudService> list, StringBuffer strErr) {
        // Appends to list without clearing it.
        return queryClouds("state = ?", new String[]{String.valueOf(CloudServiceState.Analysing)}, null, list, strErr);
    }

    private boolean exists(String where, String[] args, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return false;
        }
        Cursor cursor = null;
        try {
            // where is joined into the SQL as text, so callers pass fixed conditions with ?
            // placeholders. LIMIT 1 stops at the first match. A failed query also returns false
            // and differs from no match only by the text in strErr.
            cursor = db.rawQuery("SELECT 1 FROM " + TABLE_CLOUD + " WHERE " + where + " LIMIT 1", args);
            return cursor.moveToFirst();
        } catch (Exception e) {
            strErr.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean hasAnalysingCloud(StringBuffer strErr) {
        return exists("state = ?", new String[]{String.valueOf(CloudServiceState.Analysing)}, strErr);
    }

    public boolean isExistCloudId(String id, StringBuffer strErr) {
        return exists("id = ?", new String[]{id}, strErr);
    }

    public boolean isExistRequestId(String requestId, StringBuffer strErr) {
        return exists("requestId = ?", new String[]{requestId}, strErr);
    }

    public boolean isExistDoneStateByRequestId(String requestId, StringBuffer strErr) {
        return exists("requestId = ? AND state = ?", new String[]{requestId, String.valueOf(CloudServiceState.Analyse_Done)}, strErr);
    }

    /**
     * 返回记录状态，无记录返回-1
     */
    public int getCloudServiceState(String id, StringBuffer strErr) {
        List<CloudService> list = new ArrayList<>();
        // A failed query also gives -1.
        if (!queryClouds("id = ?", new String[]{id}, null, list, strErr) || list.isEmpty()) {
            return -1;
        }
        return list.get(0).state;
    }

    private int getLastBh(int typeMark, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // bh is text, so it is cast for the maximum: "12" beats "9", and a renamed bh without
            // leading digits counts as 0. Values "7", "12" and "abc" give 12.
            cursor = db.rawQuery("SELECT MAX(CAST(bh AS INTEGER)) FROM " + TABLE_CLOUD + " WHERE typeMark = ?",
                    new String[]{String.valueOf(typeMark)});
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            strErr.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An open or query failure also yields 0.
        return 0;
    }

    public int getLastCloudBh(StringBuffer strErr) {
        return getLastBh(CloudTypeMark.TYPE_QUERY, strErr);
    }

    public int getLastAnalyseBh(StringBuffer strErr) {
        return getLastBh(CloudTypeMark.TYPE_ANALYSE, strErr);
    }

    public boolean getCloudNumsByIds(List<String> ids, List<String> nums, StringBuffer strErr) {
        if (ids == null) {
            return false;
        }
        // Ids without a record add nothing, so nums can be shorter than ids; nums is appended to,
        // not cleared.
        for (String id : ids) {
            List<CloudService> list = new ArrayList<>();
            if (!queryClouds("id = ?", new String[]{id}, null, list, strErr)) {
                return false;
            }
            if (!list.isEmpty()) {
                nums.add(list.get(0).bh);
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- 按请求分组

    private boolean fillRoot(CloudServiceRoot root, int typeMark, StringBuffer strErr) {
        // Loads every record of the request with this typeMark, root and children alike, oldest
        // first; the root's list is replaced even when nothing is found.
        List<CloudService> list = new ArrayList<>();
        if (!queryClouds("requestId = ? AND typeMark = ?",
                new String[]{root.getRequestId(), String.valueOf(typeMark)}, "requestTime ASC", list, strErr)) {
            return false;
        }
        root.getCloudServices().clear();
        root.getCloudServices().addAll(list);
        if (list.isEmpty()) {
            strErr.append("未找到该云查询记录");
            return false;
        }
        // Display fields come from the oldest record: its bh as name, regionName or else
        // locationName as address, and its time, sender, favourite flag and typeMark.
        CloudService first = list.get(0);
        root.setName(first.bh);
        root.setAddress(TextUtils.isEmpty(first.regionName) ? first.locationName : first.regionName);
        root.setTime(first.requestTime);
        root.setFromId(first.fromId);
        root.setFavorite(first.isFavorite);
        root.setTypeMark(first.typeMark);
        return true;
    }

    public boolean getRootCloudQueryFromDbByRequestId(CloudServiceRoot root, StringBuffer strErr) {
        return root != null && fillRoot(root, CloudTypeMark.TYPE_QUERY, strErr);
    }

    public boolean getRootCloudAnalyseFromDbByRequestId(CloudServiceRoot root, StringBuffer strErr) {
        return root != null && fillRoot(root, CloudTypeMark.TYPE_ANALYSE, strErr);
    }

    private boolean getRoots(List<CloudServiceRoot> roots, String where, List<String> args, SortType timeSortType,
                             int typeMark, int pageIndex, int pageSize, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return false;
        }
        // A SortType other than Asc or Desc adds no ORDER BY, which leaves the order to SQLite.
        String order = timeSortType == SortType.Asc ? " ORDER BY t ASC" : timeSortType == SortType.Desc ? " ORDER BY t DESC" : "";
        // One row per request, where t is its earliest requestTime, so requests sort by when they
        // began; pageIndex 2 with pageSize 20 gives OFFSET 40.
        String sql = "SELECT requestId, MIN(requestTime) AS t FROM " + TABLE_CLOUD + " WHERE " + where
                + " GROUP BY requestId" + order + " LIMIT " + pageSize + " OFFSET " + (pageIndex * pageSize);
        List<String> requestIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            // args must follow the order of the ? marks in where.
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                requestIds.add(cursor.getString(0));
            }
        } catch (Exception e) {
            strErr.append("查询云查询记录失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        roots.clear();
        for (String requestId : requestIds) {
            CloudServiceRoot root = new CloudServiceRoot();
            root.setRequestId(requestId);
            // fillRoot reloads each request without ROOT_FILTER, so the root's children are
            // included; a request that fails to load is skipped.
            if (fillRoot(root, typeMark, strErr)) {
                roots.add(root);
            }
        }
        // Messages from skipped requests are cleared, so the call still reads as a success.
        strErr.setLength(0);
        return true;
    }

    /**
     * 分页读取根查询（按requestId分组）
     *
     * @param type 0 全部、1 我的、2 分享给我的
     */
    public boolean getRootCloudQuerysFromDb(List<CloudServiceRoot> roots, int type, boolean favoriteOnly, String search,
                                            SortType timeSortType, int cloudType, int pageIndex, int pageSize, StringBuffer strErr) {
        // The first bound value is cloudType for typeMark; appendFilter adds only literal
        // conditions, so the search values follow in order.
        StringBuilder where = new StringBuilder("typeMark = ? AND " + ROOT_FILTER);
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(cloudType));
        appendFilter(where, args, type, favoriteOnly);
        if (!TextUtils.isEmpty(search)) {
            where.append(" AND (bh LIKE ? OR regionName LIKE ? OR locationName LIKE ?)");
            // % and _ typed by the user also act as LIKE wildcards.
            String like = "%" + search + "%";
            args.add(like);
            args.add(like);
            args.add(like);
        }
        return getRoots(roots, where.toString(), args, timeSortType, cloudType, pageIndex, pageSize, strErr);
    }

    /**
     * 分页读取全部子查询已完成的根查询
     */
    public boolean getHasFinishedRootCloudQuerysFromDb(List<CloudServiceRoot> roots, int type, boolean favoriteOnly,
                                                       SortType timeSortType, int pageIndex, int pageSize, StringBuffer strErr) {
        StringBuilder where = new StringBuilder("typeMark = ? AND " + ROOT_FILTER);
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(CloudTypeMark.TYPE_QUERY));
        appendFilter(where, args, type, favoriteOnly);
        where.append(" AND requestId NOT IN (SELECT requestId FROM " + TABLE_CLOUD + " WHERE state <> ?)");
        args.add(String.valueOf(CloudServiceState.Analyse_Done));
        return getRoots(roots, where.toString(), args, timeSortType, CloudTypeMark.TYPE_QUERY, pageIndex, pageSize, strErr);
    }

    /**
     * 符合筛选条件的根查询个数
     */
    public int getRootCloudQueryCount(int type, boolean favoriteOnly, String search, SortType timeSortType, int cloudType, StringBuffer strErr) {
        List<CloudServiceRoot> roots = new ArrayList<>();
        // Counts by loading page 0 with Integer.MAX_VALUE rows, so every matching request is fully
        // read and filled to get the size; the offset is 0 * MAX_VALUE, which does not overflow.
        if (!getRootCloudQuerysFromDb(roots, type, favoriteOnly, search, timeSortType, cloudType, 0, Integer.MAX_VALUE, strErr)) {
            return 0;
        }
        return roots.size();
    }

    /**
     * 重命名：同一请求下的记录编号改为新名称
     */
    public boolean renameCloudServiceNameByRequestId(String requestId, String name, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("bh", name);
        try {
            // Every record of the request gets the new bh, so fillRoot shows it whichever record
            // is oldest.
            db.update(TABLE_CLOUD, values, "requestId = ?", new String[]{requestId});
        } catch (Exception e) {
            strErr.append("重命名失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    private static void appendFilter(StringBuilder where, List<String> args, int type, boolean favoriteOnly) {
        // An empty or NULL fromId marks a record made on this device and a filled one a shared
        // record; any type other than 1 or 2 adds no condition.
        if (type == 1) {
            where.append(" AND (fromId IS NULL OR fromId = '')");
        } else if (type == 2) {
            where.append(" AND fromId IS NOT NULL AND fromId <> ''");
        }
        if (favoriteOnly) {
            where.append(" AND isFavorite = 1");
        }
    }

    // ---------------------------------------------------------------- 分析类型

    /**
     * 由交换分析类型（以“、”分隔）生成前端展示用的分析类型JSON：带时相的归多时相分析，其余归专业分析
     */
    public String getDisplayAnalyzeTypeFromExchange(String exchange) {
        StringBuilder professional = new StringBuilder();
        StringBuilder multiTemporal = new StringBuilder();
        if (!TextUtils.isEmpty(exchange)) {
            // "A、B", where B's query item has a time, gives professional "A" and multiTemporal
            // "B"; a type with no matching item counts as professional, and empty pieces are
            // skipped.
            for (String analyzeType : exchange.split("、")) {
                if (TextUtils.isEmpty(analyzeType)) {
                    continue;
                }
                CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, getNodes());
                StringBuilder target = item != null && !TextUtils.isEmpty(item.getTime()) ? multiTemporal : professional;
                if (target.length() > 0) {
                    target.append("、");
                }
                target.append(analyzeType);
            }
        }
        // Only the professional and multi-temporal parts are passed; the other arguments are null.
        return CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, professional.toString(), multiTemporal.toString(), null);
    }

    /**
     * 按展示JSON中各查询类型的分析项生成分析实体，状态取自汇总表
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudId, int state, String analyzeTypeChoose, List<CloudAnalyseEntity> list,
                                              List<CloudNode> nodes, StringBuffer strErr) {
        List<SummaryEntity> summaries = new ArrayList<>();
        // Summary rows are read first; a read failure fails the whole call, while a missing
        // Summary table just gives no rows.
        if (!getCloudSummaryFromCloud(cloudId, summaries, strErr)) {
            return false;
        }
        list.clear();
        // Entities are added mode by mode in this order, then in the order the types appear for
        // each mode.
        int[] modes = {CloudAnalyzeMode.Basic, CloudAnalyzeMode.Professional, CloudAnalyzeMode.MultiTemporal, CloudAnalyzeMode.Aggregate};
        for (int mode : modes) {
            String types = CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, analyzeTypeChoose, mode);
            if (TextUtils.isEmpty(types)) {
                continue;
            }
            for (String analyzeType : types.split("、")) {
                if (TextUtils.isEmpty(analyzeType)) {
                    continue;
                }
                // Uses the caller's nodes, not getNodes.
                CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, nodes);
                CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
                // An unknown type keeps its raw name for both name fields.
                if (item == null) {
                    entity.analyseName = analyzeType;
                    entity.showAnalyseName = analyzeType;
                }
                entity.mode = mode;
                entity.cloudId = cloudId;
                // While the record is analysing, every entity shows Analysing and summary rows are
                // ignored.
                if (state == CloudServiceState.Analysing) {
                    entity.state = CloudAnalyzeState.Analysing;
                } else {
                    // 结果库无汇总表时按记录状态：完成即成功，失败即失败
                    entity.state = state == CloudServiceState.Analyse_Done ? CloudAnalyzeState.Success
                            : state == CloudServiceState.Analyse_Fail ? CloudAnalyzeState.Fail : CloudAnalyzeState.None;
                    // A Summary row with the same analyzeType replaces the record-based state with
                    // its isSuccess value as it is; when several match, the last one read wins.
                    for (SummaryEntity summary : summaries) {
                        if (analyzeType.equals(summary.analyzeType)) {
                            entity.state = summary.isSuccess;
                        }
                    }
                }
                list.add(entity);
            }
        }
        return true;
    }

    public boolean getCloudSummaryFromCloud(String cloudId, List<SummaryEntity> list, StringBuffer strErr) {
        // Summary rows carry a cloudId column, so readEntities selects them by cloudId.
        return readEntities(TABLE_SUMMARY, cloudId, SummaryEntity.class, list, strErr);
    }

    // ---------------------------------------------------------------- 导入

    /**
     * 把下载的结果库中的各表导入cloud.db，cloudId取自结果库文件名
     */
    public boolean importCloudFromDownload(List<CloudNode> nodes, String dbPath, StringBuffer strErr) {
        // cloud.db is opened before the file is checked, so strErr is empty when the missing-file
        // message is written.
        if (!openDb(strErr)) {
            return false;
        }
        if (TextUtils.isEmpty(dbPath) || !new File(dbPath).exists()) {
            strErr.append("结果文件不存在：").append(dbPath);
            return false;
        }
        SQLiteDatabase sourceDb = null;
        Cursor cursor = null;
        try {
            // The downloaded database is only read, and the outer finally closes it on every path.
            sourceDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            List<String> tables = new ArrayList<>();
            cursor = sourceDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // SQLite's internal tables and Android's locale table are left out.
                if (!name.startsWith("sqlite_") && !"android_metadata".equals(name)) {
                    tables.add(name);
                }
            }
            // Closed and cleared before writing, so the outer finally does not close it a second
            // time.
            cursor.close();
            cursor = null;
            // All table imports and the state update share one transaction on cloud.db.
            db.beginTransaction();
            try {
                for (String table : tables) {
                    // 目标库中没有的结果表按结果库的字段先建表
                    List<Column> columns = new ArrayList<>();
                    if (!DbUtil.getTableAllFields(sourceDb, table, columns, strErr)) {
                        // Returning here skips setTransactionSuccessful, so endTransaction rolls
                        // back the tables already imported; strErr keeps the helper's message.
                        return false;
                    }
                    String createSql = TableUtil.createTableSql(columns, table);
                    if (!TextUtils.isEmpty(createSql)) {
                        db.execSQL(createSql);
                    }
                    if (!TableUtil.importCloudDatas(sourceDb, db, table, strErr)) {
                        return false;
                    }
                }
                // 结果已入库：该云查询（结果库文件名即cloudId）状态改为完成
                ContentValues done = new ContentValues();
                done.put("state", 1);
                db.update(TABLE_CLOUD, done, "id = ?", new String[]{TableUtil.getCloudIdFromDbPath(sourceDb)});
                // Reached only after every table is imported and the state row is updated; only
                // then is the import committed.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            strErr.append("导入云查询结果失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sourceDb != null) {
                sourceDb.close();
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- 结果表读取

    private boolean tableExists(String table, StringBuffer strErr) {
        // An empty name counts as missing without a query.
        return !TextUtils.isEmpty(table) && DbUtil.sqlTableIsExist(db, table, strErr);
    }

    private List<String> columnsOf(String table, StringBuffer strErr) {
        List<String> names = new ArrayList<>();
        // Errors from DbUtil are not checked; whatever names were collected are used as they are.
        DbUtil.getTableAllFieldName(db, table, names, strErr);
        return names;
    }

    /**
     * Candidates are tried in SYNONYMS order, each against all columns, so the first candidate
     * present wins whatever the column order: columns AREA and tbmj for field mj give tbmj.
     * Returns null when none matches.
     */
    private static String findColumn(List<String> columns, String field) {
        String[] names = SYNONYMS.containsKey(field) ? SYNONYMS.get(field) : new String[]{field};
        for (String name : names) {
            for (String column : columns) {
                if (column.equalsIgnoreCase(name)) {
                    return column;
                }
            }
        }
        return null;
    }

    /**
     * 读取表中属于cloudId的行（表有cloudId列按cloudId，否则按id），按字段名对应列名填入实体。
     * 表不存在时结果为空。实体有mj、percent而表中无占比列时，按面积计算占比。
     */
    private <T> boolean readEntities(String table, String cloudId, Class<T> cls, List<T> list, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return false;
        }
        // The caller's list is cleared first; after a failure it holds only the rows read before
        // the error.
        list.clear();
        if (!tableExists(table, strErr)) {
            // tableExists may have left a message; it is cleared so a missing table reads as
            // success.
            strErr.setLength(0);
            return true;
        }
        List<String> columns = columnsOf(table, strErr);
        // Here cloudId must match the column name exactly, unlike the case-insensitive field
        // lookup; tables without it are keyed by id.
        String key = columns.contains("cloudId") ? "cloudId" : "id";
        Cursor cursor = null;
        try {
            // The table name is double-quoted with inner quotes doubled, so any configured name
            // reads as one identifier; cloudId is bound.
            cursor = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\" WHERE " + key + " = ?", new String[]{cloudId});
            // getFields returns only public fields, inherited ones included, so non-public entity
            // fields are never filled.
            Field[] fields = cls.getFields();
            while (cursor.moveToNext()) {
                // Needs a public no-argument constructor; otherwise the exception ends the read
                // with false.
                T entity = cls.newInstance();
                for (Field field : fields) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    // A cloudId field gets the requested id whatever the table holds.
                    if ("cloudId".equals(field.getName())) {
                        field.set(entity, cloudId);
                        continue;
                    }
                    String column = findColumn(columns, field.getName());
                    if (column == null) {
                        continue;
                    }
                    int index = cursor.getColumnIndex(column);
                    // NULL leaves the field at its constructed value.
                    if (cursor.isNull(index)) {
                        continue;
                    }
                    // Only String, double, float, int and byte[] fields are set; fields of other
                    // types stay as constructed.
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == double.class) {
                        field.setDouble(entity, cursor.getDouble(index));
                    } else if (type == float.class) {
                        field.setFloat(entity, cursor.getFloat(index));
                    } else if (type == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else if (type == byte[].class) {
                        field.set(entity, cursor.getBlob(index));
                    }
                }
                list.add(entity);
            }
            // Runs once after all rows, because percentages need the total area.
            fillPercent(cls, columns, list);
        } catch (Exception e) {
            strErr.append("读取").append(table).append("失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    private static <T> void fillPercent(Class<T> cls, List<String> columns, List<T> list) throws Exception {
        Field area;
        Field percent;
        try {
            // Area comes from mj or else value, and the percentage from percent or else persent;
            // an entity that lacks either pair is left alone.
            area = cls.getField(hasField(cls, "mj") ? "mj" : "value");
            percent = cls.getField(hasField(cls, "percent") ? "percent" : "persent");
        } catch (NoSuchFieldException e) {
            return;
        }
        // When the table has any percentage column (percent, persent or bl through SYNONYMS), its
        // values are kept.
        if (findColumn(columns, percent.getName()) != null) {
            return;
        }
        double total = 0;
        for (T t : list) {
            total += area.getDouble(t);
        }
        // A zero or negative total leaves percentages untouched, which also avoids dividing by
        // zero.
        if (total <= 0) {
            return;
        }
        for (T t : list) {
            // Each row's share of the total times 100: areas 30 and 10 give 75 and 25.
            double p = area.getDouble(t) / total * 100;
            if (percent.getType() == float.class) {
                percent.setFloat(t, (float) p);
            } else {
                percent.setDouble(t, p);
            }
        }
    }

    private static boolean hasField(Class<?> cls, String name) {
        try {
            cls.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /**
     * The item's own table name wins when set; a null item or empty name falls back to the
     * default.
     */
    private static String tableOf(CloudQueryItem item, String defaultTable) {
        return item != null && !TextUtils.isEmpty(item.getTablename()) ? item.getTablename() : defaultTable;
    }

    private String tableOfAnalyse(String analyseName, String defaultTable) {
        return tableOf(CloudUtil.getCloudQueryItemFromAnalyzeType(analyseName, getNodes()), defaultTable);
    }

    /**
     * 按查询项配置的字段（最多4个）读取结果表
     */
    public boolean getCommonValueByCloudQueryItem(String cloudId, List<CommonValue> list, CloudQueryItem item, StringBuffer strErr) {
        // strErr is cleared by hand here because openDb has not run yet.
        if (item == null || item.getTableContentApp() == null || item.getTableContentApp().getVectorTable() == null) {
            strErr.setLength(0);
            strErr.append("查询项未配置结果字段");
            return false;
        }
        if (!openDb(strErr)) {
            return false;
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = item.getTableContentApp().getVectorTable().getFields();
        // The vector table's name, or else the item's table name.
        String table = item.getTableContentApp().getVectorTable().getName();
        if (TextUtils.isEmpty(table)) {
            table = item.getTablename();
        }
        list.clear();
        // No configured fields or no table gives an empty list and success.
        if (fields == null || fields.isEmpty() || !tableExists(table, strErr)) {
            strErr.setLength(0);
            return true;
        }
        List<String> columns = columnsOf(table, strErr);
        String key = columns.contains("cloudId") ? "cloudId" : "id";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\" WHERE " + key + " = ?", new String[]{cloudId});
            // Six configured fields give four values per row; two give CommonValue(2) with only
            // the first two set.
            int nums = Math.min(fields.size(), 4);
            while (cursor.moveToNext()) {
                CommonValue value = new CommonValue(nums);
                for (int i = 0; i < nums; i++) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean config = fields.get(i);
                    // A new bean for each row copies the configured display, group, name and type,
                    // so rows do not share one bean's value.
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean bean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                    bean.setDisplay(config.getDisplay());
                    bean.setGroup(config.isGroup());
                    bean.setName(config.getName());
                    bean.setType(config.getType());
                    // Matched by exact column name without SYNONYMS; a missing column or NULL
                    // gives a null value.
                    int index = cursor.getColumnIndex(config.getName());
                    bean.setValue(index < 0 || cursor.isNull(index) ? null : cursor.getString(index));
                    if (i == 0) {
                        value.setFieldValue1(bean);
                    } else if (i == 1) {
                        value.setFieldValue2(bean);
                    } else if (i == 2) {
                        value.setFieldValue3(bean);
                    } else {
                        value.setFieldValue4(bean);
                    }
                }
                list.add(value);
            }
        } catch (Exception e) {
            strErr.append("读取").append(table).append("失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    // 统计图用的数值

    public boolean getCloudLandTypeValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer strErr) {
        // These chart readers use the fixed default tables and take no query item.
        return readEntities(TABLE_LANDTYPE, cloudId, ValueEntity.class, list, strErr);
    }

    public boolean getCloudOwnerValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer strErr) {
        return readEntities(TABLE_OWNERSHIP, cloudId, ValueEntity.class, list, strErr);
    }

    public boolean getCloudSpbaValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer strErr) {
        return readEntities(TABLE_SPBA, cloudId, ValueEntity.class, list, strErr);
    }

    public boolean getCloudZrbhqValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer strErr) {
        return readEntities(TABLE_ZRBHQ, cloudId, ValueEntity.class, list, strErr);
    }

    public boolean getCloudPlanValueFromCloud(CloudQueryItem item, String cloudId, List<ValueEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, TABLE_PLAN), cloudId, ValueEntity.class, list, strErr);
    }

    public boolean getCloudFarmValueFromCloud(CloudQueryItem item, String cloudId, List<ValueEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, TABLE_FARM), cloudId, ValueEntity.class, list, strErr);
    }

    // 明细表

    public boolean getCloudLandTypeValueDetailFromCloud(CloudQueryItem item, String cloudId, List<LandTypeEntity> list, StringBuffer strErr) {
        // Detail readers use the item's configured table and fall back to the fixed default name.
        return readEntities(tableOf(item, TABLE_LANDTYPE), cloudId, LandTypeEntity.class, list, strErr);
    }

    public boolean getCloudOwnerValueDetailFromCloud(CloudQueryItem item, String cloudId, List<OwnershipEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, TABLE_OWNERSHIP), cloudId, OwnershipEntity.class, list, strErr);
    }

    public boolean getCloudSpbaValueDetailFromCloud(CloudQueryItem item, String cloudId, List<SpbaEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, TABLE_SPBA), cloudId, SpbaEntity.class, list, strErr);
    }

    public boolean getCloudZrbhqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<ZrbhqEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, TABLE_ZRBHQ), cloudId, ZrbhqEntity.class, list, strErr);
    }

    public boolean getCloudLandGradeValueDetailFromCloud(CloudQueryItem item, String cloudId, List<LandGradeEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "LandGrade_Analyze"), cloudId, LandGradeEntity.class, list, strErr);
    }

    public boolean getCloudSthxValueDetailFromCloud(CloudQueryItem item, String cloudId, List<SthxEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Sthx_Analyze"), cloudId, SthxEntity.class, list, strErr);
    }

    public boolean getCloudDzfxValueDetailFromCloud(CloudQueryItem item, String cloudId, List<DzfxEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Dzfx_Analyze"), cloudId, DzfxEntity.class, list, strErr);
    }

    public boolean getCloudDzyhValueDetailFromCloud(CloudQueryItem item, String cloudId, List<DzyhEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Dzyh_Analyze"), cloudId, DzyhEntity.class, list, strErr);
    }

    public boolean getCloudGjfjqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjfjqEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Gjfjq_Analyze"), cloudId, GjfjqEntity.class, list, strErr);
    }

    public boolean getCloudGjgyValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjgyEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Gjgy_Analyze"), cloudId, GjgyEntity.class, list, strErr);
    }

    public boolean getCloudGjzrbhqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjzrbhqEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Gjzrbhq_Analyze"), cloudId, GjzrbhqEntity.class, list, strErr);
    }

    public boolean getCloudGqzrbhqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GqzrbhqEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Gqzrbhq_Analyze"), cloudId, GqzrbhqEntity.class, list, strErr);
    }

    public boolean getCloudCqJsydgyValueDetailFromCloud(CloudQueryItem item, String cloudId, List<CqJsydgyEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "CqJsydgy_Analyze"), cloudId, CqJsydgyEntity.class, list, strErr);
    }

    public boolean getCloudCqJsydpzValueDetailFromCloud(CloudQueryItem item, String cloudId, List<CqJsydpzEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "CqJsydpz_Analyze"), cloudId, CqJsydpzEntity.class, list, strErr);
    }

    public boolean getCloudCqtdcbValueDetailFromCloud(CloudQueryItem item, String cloudId, List<CqtdcbEntity> list, StringBuffer strErr) {
        return readEntities(tableOf(item, "Cqtdcb_Analyze"), cloudId, CqtdcbEntity.class, list, strErr);
    }

    // 多时相表格：只取该时相的行

    private <T> boolean readByDate(String table, String cloudId, String date, Class<T> cls, List<T> list, StringBuffer strErr) {
        // All rows of the cloud are read, then filtered in memory.
        if (!readEntities(table, cloudId, cls, list, strErr)) {
            return false;
        }
        if (TextUtils.isEmpty(date)) {
            return true;
        }
        try {
            // The entity must have a public date field; without one the exception makes the call
            // return false.
            Field field = cls.getField("date");
            List<T> keep = new ArrayList<>();
            for (T t : list) {
                Object value = field.get(t);
                // Prefix match on the text: date "2020" keeps rows dated "2020" and "2020-05";
                // rows with a null date are dropped.
                if (value != null && value.toString().startsWith(date)) {
                    keep.add(t);
                }
            }
            list.clear();
            list.addAll(keep);
        } catch (Exception e) {
            strErr.append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Multi-temporal tables are read from the fixed default names.
     */
    public boolean getMultiTemporalLandTableDataFromCloud(String cloudId, String date, List<LandTypeEntity> list, StringBuffer strErr) {
        return readByDate(TABLE_LANDTYPE, cloudId, date, LandTypeEntity.class, list, strErr);
    }

    public boolean getMultiTemporalPlanTableDataFromCloud(String cloudId, String date, List<PlanFarmEntity> list, StringBuffer strErr) {
        return readByDate(TABLE_PLAN, cloudId, date, PlanFarmEntity.class, list, strErr);
    }

    public boolean getMultiTemporalFarmTableDataFromCloud(String cloudId, String date, List<PlanFarmEntity> list, StringBuffer strErr) {
        return readByDate(TABLE_FARM, cloudId, date, PlanFarmEntity.class, list, strErr);
    }

    // ---------------------------------------------------------------- 影像

    private static String imageTable(String table) {
        // "LandType_Analyze" becomes "LandType_Analyze_Image", while a name already containing
        // "Image" (case-sensitive) stays; empty input is returned unchanged and later reads as a
        // missing table.
        if (TextUtils.isEmpty(table)) {
            return table;
        }
        return table.contains("Image") ? table : table + "_Image";
    }

    private String imageTableOfAnalyse(String analyseName) {
        // The configured image table name is tried first, else one derived from the analysis's
        // query item; either is then passed through imageTable.
        String table = CloudUtil.getImageTableName(analyseName, getNodes());
        if (TextUtils.isEmpty(table)) {
            table = CloudUtil.getImgTableName(CloudUtil.getCloudQueryItemFromAnalyzeType(analyseName, getNodes()));
        }
        return imageTable(table);
    }

    /**
     * 读取影像表中属于cloudId的图片，按时相升序；onlyLatest为true时只保留最新一期
     */
    private boolean readImages(String table, String cloudId, boolean onlyLatest, List<ImageEntity> list, StringBuffer strErr) {
        if (!readEntities(table, cloudId, ImageEntity.class, list, strErr)) {
            return false;
        }
        // Dates are compared as text, and a null date sorts as the text "null"; "2019" and "2021"
        // put 2021 last, so the latest is the greatest date text, not a parsed date.
        Collections.sort(list, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity lhs, ImageEntity rhs) {
                return String.valueOf(lhs.date).compareTo(String.valueOf(rhs.date));
            }
        });
        if (onlyLatest && list.size() > 1) {
            ImageEntity latest = list.get(list.size() - 1);
            list.clear();
            list.add(latest);
        }
        return true;
    }

    /**
     * The given name is turned into its _Image form before reading.
     */
    public boolean getCloudImageFromCloud(String cloudId, String tableName, List<ImageEntity> list, StringBuffer strErr) {
        return readImages(imageTable(tableName), cloudId, false, list, strErr);
    }

    public boolean getCloudRemoteImageFromCloud(String cloudId, boolean onlyLatest, String analyseName, List<ImageEntity> list, StringBuffer strErr) {
        return readImages(imageTableOfAnalyse(analyseName), cloudId, onlyLatest, list, strErr);
    }

    public boolean getAllCloudRemoteImageFromCloud(String cloudId, String analyseName, List<ImageEntity> list, StringBuffer strErr) {
        return readImages(imageTableOfAnalyse(analyseName), cloudId, false, list, strErr);
    }

    public boolean getCloudMultiLandFromCloud(List<CloudNode> nodes, String cloudId, boolean onlyLatest, String analyseName, List<ImageEntity> list, StringBuffer strErr) {
        String table = CloudUtil.getImageTableName(analyseName, nodes);
        if (TextUtils.isEmpty(table)) {
            table = CloudUtil.getImgTableName(CloudUtil.getCloudQueryItemFromAnalyzeType(analyseName, nodes));
        }
        // With no configured table this falls back to LandType_Analyze_Image; the caller's nodes
        // are used instead of getNodes.
        return readImages(imageTable(TextUtils.isEmpty(table) ? TABLE_LANDTYPE : table), cloudId, onlyLatest, list, strErr);
    }

    public boolean getCloudMultiPlanFromCloud(String cloudId, boolean onlyLatest, String analyseName, List<ImageEntity> list, StringBuffer strErr) {
        String table = imageTableOfAnalyse(analyseName);
        // An empty configured name makes it fall back to Plan_Analyze_Image.
        return readImages(TextUtils.isEmpty(table) ? imageTable(TABLE_PLAN) : table, cloudId, onlyLatest, list, strErr);
    }

    public boolean getCloudMultiFarmFromCloud(String cloudId, boolean onlyLatest, String analyseName, List<ImageEntity> list, StringBuffer strErr) {
        String table = imageTableOfAnalyse(analyseName);
        return readImages(TextUtils.isEmpty(table) ? imageTable(TABLE_FARM) : table, cloudId, onlyLatest, list, strErr);
    }

    public boolean getCloudAggregateImageFromCloud(String cloudId, String analyseName, List<ImageEntity> list, StringBuffer strErr) {
        return readImages(imageTableOfAnalyse(analyseName), cloudId, false, list, strErr);
    }

    public boolean getCloudPicsFromCloud(String analyseName, String cloudId, List<byte[]> pics, StringBuffer strErr) {
        List<ImageEntity> images = new ArrayList<>();
        if (!readImages(imageTableOfAnalyse(analyseName), cloudId, false, images, strErr)) {
            return false;
        }
        pics.clear();
        for (ImageEntity image : images) {
            // Images without layerPic data are skipped, so pics can hold fewer entries than there
            // are image rows.
            if (image.layerPic != null) {
                pics.add(image.layerPic);
            }
        }
        return true;
    }

    /**
     * 高清影像存于记录表imageHD列
     */
    public byte[] getCloudHDImageFromCloud(String id, StringBuffer strErr) {
        if (!openDb(strErr)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT imageHD FROM " + TABLE_CLOUD + " WHERE id = ?", new String[]{id});
            if (cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } catch (Exception e) {
            strErr.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // null for a failed open, a failed query or no such record.
        return null;
    }

    // ---------------------------------------------------------------- 汇总分析

    /**
     * 汇总分析表每行：field1（一级分类）、field2（二级分类）、mj、percent；按一级分类归并，按面积排序
     */
    public boolean getCloudAggregateFromCloud(String cloudId, String analyseName, AggregateEntity entity, final SortType sortType, StringBuffer strErr) {
        List<AggregateContentEntity> rows = new ArrayList<>();
        // The analysis's configured table, or a table named after the analysis itself when none is
        // set.
        if (!readEntities(tableOfAnalyse(analyseName, analyseName), cloudId,
                AggregateContentEntity.class, rows, strErr)) {
            return false;
        }
        entity.cloudId = cloudId;
        entity.analyzeName = analyseName;
        entity.contentDetails.clear();
        // LinkedHashMap keeps the first-seen order of field1 groups; rows with a null field1 share
        // one group.
        Map<String, AggregateFirstEntity> firsts = new LinkedHashMap<>();
        for (AggregateContentEntity row : rows) {
            AggregateFirstEntity first = firsts.get(row.field1);
            if (first == null) {
                first = new AggregateFirstEntity();
                first.name = row.field1;
                firsts.put(row.field1, first);
            }
            // A first-level area is the sum of its rows: rows (A, a1, 5), (B, b1, 3), (A, a2, 2)
            // give A 7 with a1 and a2, and B 3; Desc puts A first and Asc puts B first.
            first.mj += row.mj;
            AggregateSecondEntity second = new AggregateSecondEntity();
            second.name = row.field2;
            second.mj = row.mj;
            second.percent = row.percent;
            first.secondEntities.add(second);
        }
        entity.contentDetails.addAll(firsts.values());
        // SortType.None keeps the order in which the groups were first met.
        if (sortType != SortType.None) {
            Collections.sort(entity.contentDetails, new Comparator<AggregateFirstEntity>() {
                @Override
                public int compare(AggregateFirstEntity lhs, AggregateFirstEntity rhs) {
                    return sortType == SortType.Asc ? Double.compare(lhs.mj, rhs.mj) : Double.compare(rhs.mj, lhs.mj);
                }
            });
        }
        return true;
    }
}
