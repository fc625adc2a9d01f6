/*
 * Keeps the app's local state in SQLite through one shared manager. The user database holds the
 * chosen areas (personArea), name/value settings (SysCfg), messages, video appointments, image
 * sources, land-grade labels, repository files, the areacode lookup and the mission table; a
 * second database supplies legend images. getInstance builds the manager, and initDb or
 * initDbRegister must open m_DbUser (then checkDb can add missing tables and columns) before other
 * queries; InitDbLegend must open m_DbLegend before getLegendsFromDb. Most methods clear a
 * caller's StringBuffer, fill it and write the error log on failure, then return a boolean or a
 * default. APK version details live apart, as JSON in the "user" SharedPreferences.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef.AreaEntity;
import com.garralin.cloudquery_cqhxjs.app.PubDef.CountyInfo;
import com.garralin.cloudquery_cqhxjs.app.PubDef.UserAccount;
import com.garralin.cloudquery_cqhxjs.app.PubDef.VideoAppointment;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LegendEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.repository.RepositoryEntity;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UserDbManager {

    /**
     * The one shared manager. getInstance creates it lazily and clearInstance drops it, so the
     * next getInstance builds a fresh object whose databases are not open until initDb and
     * InitDbLegend run again.
     */
    private static UserDbManager mInstance = null;

    /**
     * Application context, used for SharedPreferences, the error log, asset export and string
     * resources. Because getInstance passes in the application context, the long-lived singleton
     * does not hold on to whichever Activity first asked for it.
     */
    private Context mContext = null;

    // user.db database
    public SQLiteDatabase m_DbUser = null;
    // 图例数据库
    public SQLiteDatabase m_DbLegend = null;
    
    /**
     * Name/value rows keyed by CfgName and read or written through CfgVal for new_tbbh,
     * galleryNum, isFinished, SubmitTime and institution. The update methods only change rows that
     * already exist, so each name must already be present in the database.
     */
    private static final String Table_SysCfg = "SysCfg";    
    /**
     * Repository file rows keyed by id. checkDb creates the table when it is absent and adds the
     * filelength column to older copies that lack it.
     */
    private static final String Table_Repository = "repository";
    /**
     * Image source rows keyed by code; checkDb creates the table when it is absent, and
     * saveImageSourceListToDb keeps it in step with a caller's full list.
     */
    private static final String Table_Image_Source = "Image_Source";
    /**
     * Land-grade label rows keyed by landgrade; checkDb creates the table when it is absent, and
     * saveLandGradeLabelListToDb keeps it in step with a caller's full list.
     */
    private static final String Table_Landgrade_label = "Landgrade_Label";
    /**
     * Message rows keyed by id. checkDb only adds columns to this table and never creates it, so
     * the table itself must already exist in the user database.
     */
    private static final String Table_Message = "Message";

    /**
     * Returns the shared manager, building it on the first call. Only the application context of
     * the given context is kept, so any Context can be passed. The returned object has no open
     * database until initDb or initDbRegister has run.
     */
    public static UserDbManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDbManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private UserDbManager(Context context) {
        mContext = context;
    }

    /**
     * Opens the legend database read-write at path and stores it in m_DbLegend. Nothing is copied
     * from the assets here, so a missing or unreadable file throws inside the try and the method
     * returns false with the message in err and in the error log.
     */
    public boolean InitDbLegend(String path, StringBuffer err) {
        boolean bRet = false;
        err.setLength(0);
        try {
            m_DbLegend = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE);
            bRet = true;
        } catch (Exception e) {
            err.append("InitDbLegend error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        }
        return bRet;
    }

    /**
     * Closes only the user database. m_DbUser keeps pointing at the closed handle, so later
     * queries fail inside their own try blocks until initDb opens the database again.
     */
    public void UnInit() {
        UnitDb(m_DbUser);
    }

    /**
     * Closes whatever database it is given; null is ignored so callers need not check first.
     */
    public void UnitDb(SQLiteDatabase dbUser) {
        if (dbUser != null) {
            dbUser.close();
        }
    }

    /**
     * Closes the user database, clears the field, then drops the static instance so the next
     * getInstance starts from scratch. m_DbLegend is not touched here.
     */
    public void clearInstance() {
        if (m_DbUser != null) {
            m_DbUser.close();
            m_DbUser = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Stores the raw version text under "apkinfo" in the private "user" preferences. commit writes
     * synchronously, so a getApkVersion call right after sees the new value. A null argument
     * throws at toString and reaches the caller.
     */
    public void UpdateApkVersion(String strVersionInfo) {
        SharedPreferences pref = mContext
                .getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("apkinfo", strVersionInfo.toString());
        edit.commit();
    }

    /**
     * Parses the JSON saved by UpdateApkVersion into apkInfo. Each field is read under its current
     * name and, when that key is absent, under the older f-prefixed name. With nothing stored the
     * empty default text makes the JSONObject constructor throw, so the method returns false;
     * fields set before a failing step stay set in apkInfo even then.
     */
    public boolean getApkVersion(PubDef.ApkInfo apkInfo, StringBuffer err) {
        boolean bRet = false;
        err.setLength(0);
        try {
            String strVersionInfo = mContext.getSharedPreferences("user", Context.MODE_PRIVATE)
                    .getString("apkinfo", "");
            GwJSONObject json = new GwJSONObject();
            json.setJson(new JSONObject(strVersionInfo));
            // 兼容新旧两种字段名
            if (json.has("version")) {
                apkInfo.version = json.getString("version");
            } else {
                apkInfo.version = json.getString("fVersion");
            }
            // When vname is absent it falls back to fVersion, the same key version falls back to,
            // so an older record gives the same value for both fields.
            if (json.has("vname")) {
                apkInfo.vname = json.getString("vname");
            } else {
                apkInfo.vname = json.getString("fVersion");
            }
            if (json.has("path")) {
                apkInfo.path = json.getString("path");
            } else {
                apkInfo.path = json.getString("fPath");
            }
            if (json.has("createTime")) {
                apkInfo.createTime = json.getString("createTime");
            } else {
                apkInfo.createTime = json.getString("fCreatetime");
            }
            if (json.has("isForce")) {
                apkInfo.isForce = json.getString("isForce");
            } else {
                apkInfo.isForce = json.getString("fForce");
            }
            if (json.has("log")) {
                apkInfo.log = json.getString("log");
            } else {
                apkInfo.log = json.getString("fLog");
            }
            bRet = true;
        } catch (Exception e) {
            err.append("getApkVersion error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        }
        return bRet;
    }

    /**
     * Inserts one area row. Numbers are formatted into the SQL text while the five text fields are
     * bound through ? so quotes in names need no escaping. String.valueOf turns a null text field
     * into the word "null", which is what then gets stored.
     */
    public boolean addPersonAreaToDb(AreaEntity area, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            // Locale.US makes %f always use a dot and six decimals. The three trailing 0 arguments
            // fill the three quoted %s slots, so version, mbtileVersion and tbjtVersion always
            // start as '0'. Example: isCurrent 1, longitude 106.5, offsetX "0.25" gives "values
            // (?, ?, 1, 106.500000, …, 0.250000, …, '0', ?, '0', ?, '0', ?)". A null or
            // non-numeric offsetX makes Float.parseFloat throw, so no row is written and false is
            // returned.
            String sql = String
                    .format(Locale.US,
                            "insert into personArea(CountyCode, CountyName, isCurrent,longitude,latitude, offsetX, offsetY, version,DataUrl, mbtileVersion, mbtileUrl, tbjtVersion, tbjtUrl) values (?, ?, %d, %f, %f, %f, %f, '%s',?, '%s', ?, '%s', ?)",
                            area.isCurrent,
                            area.longitude, area.latitude,
                            Float.parseFloat(area.offsetX),
                            Float.parseFloat(area.offsetY), 0, 0, 0);

            // Bind order must follow the ? placeholders in the template: CountyCode, CountyName,
            // DataUrl, mbtileUrl, tbjtUrl.
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.countyCode),
                    String.valueOf(area.countyName), String.valueOf(area.dataUrl),
                    String.valueOf(area.mbtileUrl), String.valueOf(area.tbjtUrl)});
            
        } catch (Exception e) {
            err.append("addPersonAreaToDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }
    
    /**
     * Inserts the areas one at a time and stops at the first failure, leaving err with that area's
     * message. There is no transaction, so areas inserted before the failure stay in the table. An
     * empty list returns true, and no check is made for a CountyCode already present.
     */
    public boolean addPersonAreasToDb(List<AreaEntity> areaDatas,
            StringBuffer err) {
        err.setLength(0);
        for (AreaEntity area : areaDatas) {
            if (addPersonAreaToDb(area, err) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes every row from personArea. err is only filled when the exception carries a message,
     * but the method returns false on any exception.
     */
    public boolean clearPersonAreaFromDb(StringBuffer strErr) {
        boolean bComple = false;
        strErr.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(),
                    "delete from personArea");

            m_DbUser.execSQL(sql);
            bComple = true;
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                strErr.append("clearPersonAreaFromDb error: " + e.getMessage());
                LogWriter.writeErrorLog(mContext, strErr.toString());
            }
        }
        return bComple;
    }
    
  /**
   * Deletes each area by its countyCode and stops at the first failure; earlier deletions stay. A
   * code with no matching row counts as success because the delete simply affects nothing.
   */
  public boolean delPersonAreasFromDb(List<AreaEntity> listArea, StringBuffer sbErr) {
    sbErr.setLength(0);
    for (AreaEntity area : listArea) {
      if (delPersonAreaFromDb(area.countyCode, sbErr) == false) {
        return false;
      }
    }
    return true;
  }
    
    /**
     * Deletes every row with the given CountyCode. Success means the statement ran, not that a row
     * existed; err is only filled when the exception carries a message.
     */
    public boolean delPersonAreaFromDb(String countyCode, StringBuffer strErr) {
        boolean bComple = true;
        strErr.setLength(0);

        try {
            String sql = "delete from personArea where CountyCode = ?";

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(countyCode)});
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                strErr.append("delPersonAreaFromDb error: " + e.getMessage());
                LogWriter.writeErrorLog(mContext, strErr.toString());
            }
            
            bComple = false;
        }
        return bComple;
    }
    
    /**
     * Copies the row for countyCode into the caller's areaInfo. The loop lets each matching row
     * overwrite the last, so with duplicates the final row wins. With no match areaInfo keeps its
     * earlier values and the method still returns true, so callers must check countyCode to tell a
     * hit from a miss.
     */
    public boolean getPersonAreaFromDb(String countyCode, AreaEntity areaInfo,
            StringBuffer err) {
        boolean bRet = true;
        err.setLength(0);

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM personArea where CountyCode=?";

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(countyCode)});

            while (cursor.moveToNext()) {
                areaInfo.countyCode = cursor.getString(cursor
                        .getColumnIndex("CountyCode"));
                areaInfo.countyName = cursor.getString(cursor
                        .getColumnIndex("CountyName"));
                areaInfo.isCurrent = cursor.getInt(cursor
                        .getColumnIndex("isCurrent"));

                // The table names its time columns LoadTime and SubmitTime; they map to acceptTime
                // and submitTime on the entity.
                areaInfo.acceptTime = cursor.getString(cursor
                        .getColumnIndex("LoadTime"));
                areaInfo.submitTime = cursor.getString(cursor
                        .getColumnIndex("SubmitTime"));

                areaInfo.longitude = cursor.getDouble(cursor
                        .getColumnIndex("longitude"));
                areaInfo.latitude = cursor.getDouble(cursor
                        .getColumnIndex("latitude"));
                // offsetX and offsetY are read as doubles and turned back into text, so a stored
                // 0.25 comes back as "0.25" and a stored 3 as "3.0".
                areaInfo.offsetX = ""
                        + cursor.getDouble(cursor
                                .getColumnIndex("offsetX"));
                areaInfo.offsetY = ""
                        + cursor.getDouble(cursor
                                .getColumnIndex("offsetY"));
                // The version columns are read as text and turned into longs by StringUtil.getLong
                // with 0 as the fallback, matching the '0' text that addPersonAreaToDb writes.
                areaInfo.version = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("version")), 0);
                areaInfo.dataUrl = cursor.getString(cursor
                        .getColumnIndex("DataUrl"));

                areaInfo.mbtileVersion = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("mbtileVersion")),
                        0);
                areaInfo.mbtileUrl = cursor.getString(cursor
                        .getColumnIndex("mbtileUrl"));

                // The mbtile loading fields hold download progress written by
                // updateMbtileLoadingData: the version being fetched, the total length and how
                // much has arrived so far.
                areaInfo.mbtileLoadingVersion = StringUtil
                        .getLong(cursor.getString(cursor
                                .getColumnIndex("mbtileLoadingVersion")), 0);
                areaInfo.mbtileLength = cursor.getInt(cursor
                        .getColumnIndex("mbtileLength"));
                areaInfo.mbtileFinishedLength = cursor.getInt(cursor
                        .getColumnIndex("mbtileFinishedLength"));

                areaInfo.tbjtVersion = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("tbjtVersion")),
                        0);
                areaInfo.tbjtUrl = cursor.getString(cursor
                        .getColumnIndex("tbjtUrl"));

                // The tbjt loading fields mirror the mbtile ones and are written by
                // updateTbjtLoadingData.
                areaInfo.tbjtLoadingVersion = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("tbjtLoadingVersion")),
                        0);
                areaInfo.tbjtLength = cursor.getInt(cursor
                        .getColumnIndex("tbjtLength"));
                areaInfo.tbjtFinishedLength = cursor.getInt(cursor
                        .getColumnIndex("tbjtFinishedLength"));
            }
        } catch (Exception e) {
            err.append("getPersonAreaFromDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }
    
    /**
     * Reads every personArea row into list, one new AreaEntity per row with the same column
     * mapping as getPersonAreaFromDb. The list is cleared first; if it is null and rows exist, add
     * throws, the exception is caught and false is returned, while a null list with an empty table
     * still returns true.
     */
    public boolean getPersonAreasFromDb(List<AreaEntity> list, StringBuffer err) {
        boolean bRet = false;
        err.setLength(0);
        if (list != null) {
            list.clear();
        }
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM personArea";
            cursor = m_DbUser.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                AreaEntity areaInfo = new AreaEntity();
                areaInfo.countyCode = cursor.getString(cursor
                        .getColumnIndex("CountyCode"));
                areaInfo.countyName = cursor.getString(cursor
                        .getColumnIndex("CountyName"));
                areaInfo.isCurrent = cursor.getInt(cursor
                        .getColumnIndex("isCurrent"));

                areaInfo.acceptTime = cursor.getString(cursor
                        .getColumnIndex("LoadTime"));
                areaInfo.submitTime = cursor.getString(cursor
                        .getColumnIndex("SubmitTime"));

                areaInfo.longitude = cursor.getDouble(cursor
                        .getColumnIndex("longitude"));
                areaInfo.latitude = cursor.getDouble(cursor
                        .getColumnIndex("latitude"));
                areaInfo.offsetX = ""
                        + cursor.getDouble(cursor
                                .getColumnIndex("offsetX"));
                areaInfo.offsetY = ""
                        + cursor.getDouble(cursor
                                .getColumnIndex("offsetY"));
                areaInfo.version = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("version")), 0);
                areaInfo.dataUrl = cursor.getString(cursor
                        .getColumnIndex("DataUrl"));

                areaInfo.mbtileVersion = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("mbtileVersion")),
                        0);
                areaInfo.mbtileUrl = cursor.getString(cursor
                        .getColumnIndex("mbtileUrl"));

                areaInfo.mbtileLoadingVersion = StringUtil
                        .getLong(cursor.getString(cursor
                                .getColumnIndex("mbtileLoadingVersion")), 0);
                areaInfo.mbtileLength = cursor.getInt(cursor
                        .getColumnIndex("mbtileLength"));
                areaInfo.mbtileFinishedLength = cursor.getInt(cursor
                        .getColumnIndex("mbtileFinishedLength"));

                areaInfo.tbjtVersion = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("tbjtVersion")),
                        0);
                areaInfo.tbjtUrl = cursor.getString(cursor
                        .getColumnIndex("tbjtUrl"));

                areaInfo.tbjtLoadingVersion = StringUtil.getLong(
                        cursor.getString(cursor
                                .getColumnIndex("tbjtLoadingVersion")),
                        0);
                areaInfo.tbjtLength = cursor.getInt(cursor
                        .getColumnIndex("tbjtLength"));
                areaInfo.tbjtFinishedLength = cursor.getInt(cursor
                        .getColumnIndex("tbjtFinishedLength"));

                list.add(areaInfo);
            }
            // Success is set only after the whole cursor has been read, so a failure part way
            // leaves a partly filled list and a false result.
            bRet = true;
        } catch (Exception e) {
            err.append("getPersonAreasFromDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }
    
    /**
     * Sets isCurrent on the one row matching area.countyCode; the value goes into the SQL as an
     * integer. Other rows keep theirs, so making a new county current needs a separate call to
     * clear the old one. An unknown code updates nothing and still returns true.
     */
    public boolean changeCurrentPersonAreaToDb(AreaEntity area,
            int currentCounty, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "update personArea set isCurrent= %d where CountyCode = ?",
                            currentCounty);

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.countyCode)});
        } catch (Exception e) {
            err.append("changeCurrentPersonAreaToDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Replaces DataUrl for the area's county; a null dataUrl is stored as the text "null".
     */
    public boolean updateAreaURL(AreaEntity areaData, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = "update personArea set DataUrl = ? where CountyCode = ?";

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(areaData.dataUrl),
                    String.valueOf(areaData.countyCode)});
        } catch (Exception e) {
            err.append("updateAreaURL error: " + e.getMessage());
                 LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Writes submitTime into the SubmitTime column for the area's county; a null value is stored
     * as the text "null".
     */
    public boolean updateAreaSubmitTimeToDb(AreaEntity areaData,
            StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = "update personArea set SubmitTime = ? where CountyCode = ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(areaData.submitTime),
                    String.valueOf(areaData.countyCode)});
        } catch (Exception e) {
            err.append("updateAreaSubmitTimeToDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Writes acceptTime into LoadTime through a bound value and the version as quoted text.
     * Example: version 12 gives "version = '12'", which getPersonAreaFromDb reads back as 12
     * through StringUtil.getLong.
     */
    public boolean updateAreaAcceptTimeOrversionToDb(AreaEntity areaData,
            StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "update personArea set LoadTime = ? ,version = '%s' where CountyCode = ?",
                            areaData.version);

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(areaData.acceptTime),
                    String.valueOf(areaData.countyCode)});
        } catch (Exception e) {
            err.append("updateAreaAcceptTimeOrversionToDb error: "
                    + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Returns CfgVal for new_tbbh, or "" when there is no such row or the query fails. err is not
     * cleared here, so any earlier text in it stays in front of a new message.
     */
    public String getNewTbbh(StringBuffer err) {
        String newTbbh = "";
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(
                    "SELECT CfgVal FROM %s where CfgName = '%s'", Table_SysCfg, "new_tbbh");

            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                newTbbh = cursor.getString(0);
            }
        } catch (Exception e) {
            err.append("getNewTbbh error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return newTbbh;
    }
    
    /**
     * Returns CfgVal for galleryNum, or "" when there is no such row or the query fails; err is
     * not cleared first.
     */
    public String getGalleryNum(StringBuffer err) {
        String galleryNum = "";
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(
                    "SELECT CfgVal FROM %s where CfgName = '%s'", Table_SysCfg, "galleryNum");

            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                galleryNum = cursor.getString(0);
            }
        } catch (Exception e) {
            err.append("getNewTbbh error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return galleryNum;
    }

    /**
     * Writes newTbbh into the existing new_tbbh row, passing "" as StringUtil.getString's fallback
     * for the bound value. When no such row exists nothing is written and true is still returned.
     */
    public boolean updateNewTbbh(String newTbbh, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);

        String sql = String.format(Locale.getDefault(), "update %s set CfgVal = ? where CfgName = '%s'",
                Table_SysCfg, "new_tbbh");
        try {
            m_DbUser.execSQL(sql, new Object[]{StringUtil.getString(newTbbh, "")});
        } catch (Exception e) {
            err.append("updateNewTbbh error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }
    
    /**
     * Writes galleryNum into the existing galleryNum row in the same way; a missing row means
     * nothing is written and true is still returned.
     */
    public boolean updateGalleryNum(String galleryNum, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);

        String sql = String.format(Locale.getDefault(), "update %s set CfgVal = ? where CfgName = '%s'",
                Table_SysCfg, "galleryNum");
        try {
            m_DbUser.execSQL(sql, new Object[]{StringUtil.getString(galleryNum, "")});
        } catch (Exception e) {
            err.append("updateGalleryNum error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Records tbjt download progress for the area's county. Example: loading version 5, length
     * 1000, finished 400 gives "tbjtLoadingVersion = '5', tbjtLength = 1000, tbjtFinishedLength =
     * 400", which getPersonAreaFromDb reads back into the same fields.
     */
    public boolean updateTbjtLoadingData(AreaEntity areaData, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "update personArea set tbjtLoadingVersion = '%s', tbjtLength = %d, tbjtFinishedLength = %d where CountyCode = ?",
                            String.valueOf(areaData.tbjtLoadingVersion),
                            areaData.tbjtLength, areaData.tbjtFinishedLength);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(areaData.countyCode)});
        } catch (Exception e) {
            err.append("updateTbjtLoadingData error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Records mbtile download progress for the area's county in the same shape as
     * updateTbjtLoadingData.
     */
    public boolean updateMbtileLoadingData(AreaEntity areaData, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "update personArea set mbtileLoadingVersion = '%s', mbtileLength = %d, mbtileFinishedLength = %d where CountyCode = ?",
                            String.valueOf(areaData.mbtileLoadingVersion),
                            areaData.mbtileLength,
                            areaData.mbtileFinishedLength);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(areaData.countyCode)});
        } catch (Exception e) {
            err.append("updateMbtileLoadingData error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Replaces only mbtileVersion, written as quoted text of the long, for the area's county.
     */
    public boolean updateAreaMbtileVersionToDb(AreaEntity areaData,
            StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "update personArea set mbtileVersion = '%s' where CountyCode = ?",
                            areaData.mbtileVersion);

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(areaData.countyCode)});
        } catch (Exception e) {
            err.append("updateAreaMbtileVersionToDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Replaces only tbjtVersion, written as quoted text of the long, for the area's county.
     */
    public boolean updateAreaTbjtVersionToDb(AreaEntity areaData,
            StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "update personArea set tbjtVersion = '%s' where CountyCode = ?",
                    areaData.tbjtVersion);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(areaData.countyCode)});
        } catch (Exception e) {
            err.append("updateAreaTbjtVersionToDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Looks up a legend image in the landtype table of m_DbLegend for each name. Each row with a
     * non-empty blob becomes a LegendEntity carrying the name asked for; names with no row or an
     * empty blob are skipped, so the result may be shorter than nameList but keeps its order, and
     * a name with several rows yields several entries. Both lists must be non-null, otherwise
     * false is returned before any query.
     */
    public boolean getLegendsFromDb(List<String> nameList,
            List<LegendEntity> legendEntities, StringBuffer err) {
        err.setLength(0);
        if (nameList != null && legendEntities != null) {
            legendEntities.clear();
        } else {
            err.append("nameList or legendEntities cannot be null !");
            LogWriter.writeErrorLog(mContext, err.toString());
            return false;
        }

        Cursor cursor = null;
        try {
            for (String name : nameList) {
                String sql = "select legend from landtype where name = ?";
                // Each name gets a new cursor; the previous one is closed before the variable is
                // reused, and the finally block closes the last.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = m_DbLegend.rawQuery(sql, new String[]{String.valueOf(name)});

                while (cursor.moveToNext()) {
                    int columnIndex;
                    columnIndex = cursor
                            .getColumnIndex("legend");
                    byte[] pic = cursor.getBlob(columnIndex);
                    if (pic != null && pic.length > 0) {
                        LegendEntity legendEntity = new LegendEntity();
                        legendEntity.name = name;
                        legendEntity.pic = pic;
                        legendEntities.add(legendEntity);
                    }

                }
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                err.append("getLegendsFromDb error: " + e.getMessage());
                         LogWriter.writeErrorLog(mContext, err.toString());
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return true;
    }

    /**
     * Deletes the image source row with the given code. A null code skips the delete and still
     * returns true.
     */
    public boolean delImageSourceInDb(String code, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        if (code != null) {
            try {
                String sql = String.format(Locale.getDefault(), "delete from %s where code = ?",
                        Table_Image_Source);
                m_DbUser.execSQL(sql, new Object[]{code});
            } catch (Exception e) {
                err.append("delImageSourceInDb error: " + e.getMessage());
                LogWriter.writeErrorLog(mContext, err.toString());
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Deletes the label row for the given land grade. A null landGrade skips the delete and still
     * returns true.
     */
    public boolean delLandGradeLabelInDb(String landGrade, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        if (landGrade != null) {
            try {
                String sql = String.format(Locale.getDefault(), "delete from %s where landgrade = ?",
                        Table_Landgrade_label);
                m_DbUser.execSQL(sql, new Object[]{landGrade});
            } catch (Exception e) {
                err.append("delLandGradeLabelInDb error: " + e.getMessage());
                LogWriter.writeErrorLog(mContext, err.toString());
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Brings an older user database up to the layout the rest of this class reads. It must run
     * after initDb, and it can run on every start because each step first checks whether its table
     * or column already exists. SQL errors are not caught here and reach the caller; otherwise it
     * returns true.
     */
    public boolean checkDb(StringBuffer err) {
        err.setLength(0);
        // 检查Image_Source表
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Image_Source, err)) {
            String image_source_sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (code NVARCHAR2, name NVARCHAR2)",
                    Table_Image_Source);
            m_DbUser.execSQL(image_source_sql);
        }
        // 检查repository表
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Repository, err)) {
            String repositorys_sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (id NVARCHAR2, name NVARCHAR2, type INTEGER(4), urlpath NVARCHAR2,"
                            + "    localepath NVARCHAR2, serveredittime NVARCHAR2, desc NVARCHAR2, localeedittime NVARCHAR2, filelength LARGEINT)",
                    Table_Repository);
            m_DbUser.execSQL(repositorys_sql);
        } else {
            // The repository table exists, so its column list is read from a select * cursor. An
            // index of -1 means filelength is missing and the ALTER adds it; existing rows then
            // hold NULL there, which getRepositorysFromDb reads as 0.
            String sql =
                    String.format(Locale.getDefault(), "select * from %s", Table_Repository);
            Cursor cursor = m_DbUser.rawQuery(sql, null);
            int filelength = cursor.getColumnIndex("filelength");
            cursor.close();
            if(filelength == -1) {
              String addsql = String.format(Locale.getDefault(),
                  "ALTER TABLE %s ADD COLUMN filelength LARGEINT",
                  Table_Repository);
              m_DbUser.execSQL(addsql);
            }
        }
        // 检查Message表中是否有isHandled字段
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "isHandled", err)) {
            String messagesql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN isHandled INTEGER(4)",
                    Table_Message);
            m_DbUser.execSQL(messagesql);
        }
        // 检查Message表中是否有data字段
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "data", err)) {
            String messagesql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN data NVARCHAR2",
                    Table_Message);
            m_DbUser.execSQL(messagesql);
        }

        // 检查Message表中是否有taskOriginType字段
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "taskOriginType", err)) {
            String messagesql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN taskOriginType INTEGER(4)",
                    Table_Message);
            m_DbUser.execSQL(messagesql);
        }

        // 检查Message表中是否有taskOriginId字段
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "taskOriginId", err)) {
            String messagesql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN taskOriginId NVARCHAR2",
                    Table_Message);
            m_DbUser.execSQL(messagesql);
        }

        // 检查Message表中是否有bizId字段
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "bizId", err)) {
            String messagesql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN bizId NVARCHAR2",
                    Table_Message);
            m_DbUser.execSQL(messagesql);
        }

        // 检查Landgrade_Label表
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Landgrade_label, err)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (landgrade NVARCHAR2, label NVARCHAR2)",
                    Table_Landgrade_label);
            m_DbUser.execSQL(sql);
        }
        return true;
    }


    /**
     * Opens the user database read-write at dbPathFile. When the file is missing, the bundled
     * user.db asset is first exported to SurveyApp.USER_PATH; the open still uses dbPathFile, so
     * the copy is only found when dbPathFile names that place. Any failure is logged and returns
     * false, leaving m_DbUser as it was.
     */
    public boolean initDb(String dbPathFile, StringBuffer err) {
        boolean bRet = false;
        err.setLength(0);
        try {
            File file = new File(dbPathFile);
            if (!file.exists()) {
                PubDef.exportAssetFile(mContext, SurveyApp.USER_PATH, "user.db");
            }
            m_DbUser = SQLiteDatabase.openDatabase(dbPathFile, null,
                    SQLiteDatabase.OPEN_READWRITE);
            bRet = true;
        } catch (Exception e) {
            err.append("init user.db error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        }
        return bRet;
    }

    /**
     * Same as initDb, but a missing file is exported from the assets to PubDef.APP_PATH before
     * dbPathFile is opened.
     */
    public boolean initDbRegister(String dbPathFile, StringBuffer err) {
        boolean bRet = false;
        err.setLength(0);
        try {
            File file = new File(dbPathFile);
            if (!file.exists()) {
                PubDef.exportAssetFile(mContext, PubDef.APP_PATH, "user.db");
            }
            m_DbUser = SQLiteDatabase.openDatabase(dbPathFile, null,
                    SQLiteDatabase.OPEN_READWRITE);
            bRet = true;
        } catch (Exception e) {
            err.append("init area.db error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        }
        return bRet;
    }

    /**
     * Appends every distinct ProvinceCode for the province name into code with no separator. One
     * match gives one code; two codes "50" and "51" would come out as "5051". No match leaves code
     * empty and still returns true.
     */
    public boolean getProCodeByProName(String ProName, StringBuffer code,
            StringBuffer err) {
        boolean bRet = true;
        err.setLength(0);
        code.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT distinct ProvinceCode FROM areacode WHERE ProvinceName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(ProName)});
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("ProvinceCode");
                String proCode = cursor.getString(columnIndex);
                code.append(proCode);
            }
        } catch (Exception e) {
            err.append("getProCodeByProName error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bRet;
    }
    
    /**
     * Fills county with the name and code of the row for countyCode. With duplicates the last row
     * wins; with no match county keeps its earlier values and true is returned.
     */
    public boolean getCountyNameByCode(String countyCode, CountyInfo county, StringBuffer err) {
        boolean bRet = true;
        err.setLength(0);

        Cursor cursor = null;
        try {
            String sql = "SELECT CountyName, CountyCode FROM areacode where CountyCode = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(countyCode)});
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("CountyName");
                county.name = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex("CountyCode");
                county.code = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            err.append("getCountyNameByCode error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bRet;
    }

    /**
     * Fills listProvince with the distinct non-empty province names. The list is cleared before
     * the try block, so a null list throws to the caller rather than returning false.
     */
    public boolean getListProvince(List<String> listProvince,
            StringBuffer strErr) {
        boolean bRet = false;
        strErr.setLength(0);
        listProvince.clear();

        Cursor cursor = null;
        try {
            String sql = "SELECT distinct ProvinceName FROM areacode";
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("ProvinceName");
                String province = cursor.getString(columnIndex);
                if (!TextUtils.isEmpty(province))
                    listProvince.add(province);
            }
            bRet = true;
        } catch (Exception e) {
            strErr.append("getListProvince error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, strErr.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bRet;
    }

    /**
     * Fills listCity with the distinct non-empty city names of the province. A null listCity
     * throws at clear, before the try block.
     */
    public boolean getListCityByProvince(String ProName,
            List<String> listCity, StringBuffer strErr) {
        boolean bRet = true;
        strErr.setLength(0);
        listCity.clear();

        Cursor cursor = null;
        try {
            String sql = "SELECT distinct CityName FROM areacode where ProvinceName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(ProName)});
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("CityName");
                String cityName = cursor.getString(columnIndex);
                if (!TextUtils.isEmpty(cityName))
                    listCity.add(cityName);
            }
        } catch (Exception e) {
            strErr.append("getListCityByProvince error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, strErr.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }

    /**
     * Appends every distinct CountyCode for the county name into CCity with no separator, so a
     * name shared by two counties yields both codes run together. No match leaves CCity empty and
     * still returns true.
     */
    public boolean getCountyCodeByCountyName(String CountyName,
            StringBuffer CCity, StringBuffer strErr) {
        boolean bRet = true;
        strErr.setLength(0);
        CCity.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT distinct CountyCode FROM areacode WHERE CountyName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(CountyName)});
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("CountyCode");
                String countyCode = cursor.getString(columnIndex);
                CCity.append(countyCode);
            }
        } catch (Exception e) {
            strErr.append("getCountyCodeByCountyName error: "
                    + e.getMessage());
            LogWriter.writeErrorLog(mContext, strErr.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bRet;
    }

    /**
     * Lists the counties of one city in one province. Rows missing either a name or a code are
     * dropped, so every entry has both; a null list throws at clear, before the try block.
     */
    public boolean getListCountyByCity(String ProName, String CName,
            List<CountyInfo> list, StringBuffer strErr) {
        boolean bRet = true;
        strErr.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            String sql = "SELECT CountyName, CountyCode FROM areacode where ProvinceName = ? and CityName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(ProName), String.valueOf(CName)});
            while (cursor.moveToNext()) {
                CountyInfo info = new CountyInfo();
                int columnIndex = cursor.getColumnIndex("CountyName");
                info.name = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex("CountyCode");
                info.code = cursor.getString(columnIndex);

                if (!TextUtils.isEmpty(info.name)
                        && !TextUtils.isEmpty(info.code))
                    list.add(info);
            }
        } catch (Exception e) {
            strErr.append("getListCountyByCity error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, strErr.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }

    /**
     * Stores the value under isFinished in SysCfg. There is no try block here, so a closed or
     * missing database throws to the caller; a missing isFinished row means nothing changes.
     */
    public void updteBreakpoint(String value) {
        String sql = "UPDATE SysCfg SET CfgVal = ? WHERE CfgName = 'isFinished'";
        m_DbUser.execSQL(sql, new Object[]{value});
    }

    /**
     * The value is joined straight into the SQL text: 12345 gives "CfgVal =12345", while null
     * gives "CfgVal =null", which SQL reads as NULL. Errors reach the caller.
     */
    public void updateSubmitTimeToDb(Long value) {
        String sql = "UPDATE SysCfg SET CfgVal =" + value
                + " WHERE CfgName = 'SubmitTime'";
        m_DbUser.execSQL(sql);
    }

    /**
     * Returns CfgVal for isFinished, or null when there is no row or the query fails; with
     * duplicate rows the last one wins.
     */
    public String getBreakpoint() {
        String sql;
        String isFinished = null;
        Cursor c = null;
        try {
            sql = String.format("SELECT CfgVal FROM %s where CfgName = '%s'",
                    Table_SysCfg, "isFinished");

            c = m_DbUser.rawQuery(sql, null);

            while (c.moveToNext()) {
                isFinished = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogWriter.writeErrorLog(mContext, "getBreakpoint error: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isFinished;
    }
    
    /**
     * Returns the label stored for landGrade, taking only the first matching row and passing "" as
     * StringUtil.getString's fallback. A null landGrade returns null without querying, and null is
     * also returned when no row matches or the query fails.
     */
    public String getLandGradeLabel(String landGrade) {
        String label = null;
        if (landGrade != null) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(),
                        "select label from %s where landgrade = ?",
                        Table_Landgrade_label);
                cursor = m_DbUser.rawQuery(sql, new String[]{landGrade});
                while (cursor.moveToNext()) {
                    label = cursor.getString(0);
                    label = StringUtil.getString(label, "");
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogWriter.writeErrorLog(mContext, "getLandGradeLabel error: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return label;
    }

    /**
     * Inserts one video appointment. The start and end times are written as quoted text of the
     * longs and status as an integer, e.g. 1000, 2000 and 1 give "'1000', '2000',1";
     * queryVideoToDb later turns the times back into longs with Long.parseLong.
     */
    public boolean addVideoToDb(VideoAppointment mVideoAppointment, StringBuffer err) {
        boolean bRet = true;
        err.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "insert into video(video_id,content, xzqdm,startTime, endTime, status)values(?,?, ?, '%s', '%s',%d)",
                    mVideoAppointment.appointStartTimeStamp,
                    mVideoAppointment.appointEndTimeStamp, mVideoAppointment.status);

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(mVideoAppointment.videoID),
                    String.valueOf(mVideoAppointment.content),
                    String.valueOf(mVideoAppointment.xzqdm)});
        } catch (Exception e) {
            err.append("addVideoToDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bRet = false;
        }
        return bRet;
    }

    /**
     * Deletes every video row with this appointment's videoID; a missing id deletes nothing and
     * still returns true.
     */
    public boolean deleteVideoState(VideoAppointment mVideoAppointment, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = "delete from video where video_id = ?";

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(mVideoAppointment.videoID)});
        } catch (Exception e) {
            err.append("deleteVideoState error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Sets the status of every video row with this videoID, formatting the status into the SQL as
     * an integer.
     */
    public boolean updateVideoState(VideoAppointment mVideoAppointment, StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "update video set status = %d where video_id = ?",
                    mVideoAppointment.status);

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(mVideoAppointment.videoID)});
        } catch (Exception e) {
            err.append("updateVideoState error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        }
        return bComple;
    }

    /**
     * Appends the appointments for xzqdm to the caller's list without clearing it first. startTime
     * and endTime must hold numeric text: a NULL or non-numeric value makes Long.parseLong throw,
     * which stops the loop and returns false while keeping the entries already added.
     */
    public boolean queryVideoToDb(List<VideoAppointment> listVideoAppointment, String xzqdm
            , StringBuffer err) {
        boolean bComple = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "select * from video where  xzqdm = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(xzqdm)});
            while (cursor.moveToNext()) {
                VideoAppointment mVideoAppointment = new VideoAppointment();
                mVideoAppointment.videoID = cursor.getString(cursor
                        .getColumnIndex("video_id"));
                mVideoAppointment.content = cursor.getString(cursor
                        .getColumnIndex("content"));
                mVideoAppointment.xzqdm = cursor.getString(cursor
                        .getColumnIndex("xzqdm"));
                mVideoAppointment.appointStartTimeStamp = Long.parseLong(cursor
                        .getString(cursor.getColumnIndex("startTime")));
                mVideoAppointment.appointEndTimeStamp = Long.parseLong(cursor
                        .getString(cursor.getColumnIndex("endTime")));
                mVideoAppointment.status = cursor
                        .getInt(cursor.getColumnIndex("status"));
                listVideoAppointment.add(mVideoAppointment);
            }
        } catch (Exception e) {
            err.append("queryVideoToDb: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bComple = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return bComple;
    }

    /**
     * Reads the institution setting into zhgl.institution, passing "null" and "" to
     * StringUtil.getString. With no row zhgl is left unchanged and true is returned; on failure
     * false is returned, with err filled only when the exception has a message.
     */
    public boolean getUserInfo(UserAccount zhgl, StringBuffer err) {
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql;
            sql = String.format(Locale.getDefault(),
                    "select CfgVal from %s where CfgName = 'institution'",
                    Table_SysCfg);

            cursor = m_DbUser.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String str = cursor.getString(0);
                str = StringUtil.getString(str, "null", "");
                zhgl.institution = str;
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                err.append("getUserInfo error: " + e.getMessage());
                LogWriter.writeErrorLog(mContext, err.toString());
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return true;
    }

    /**
     * Writes zhgl.institution into the existing institution row, passing "" as the fallback; a
     * missing row means nothing is written and true is returned.
     */
    public boolean updateUserInfo(UserAccount zhgl, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);

        String sql = String.format(Locale.getDefault(),
                "update %s set CfgVal = ? where CfgName = 'institution'",
                Table_SysCfg);
        try {
            m_DbUser.execSQL(sql, new Object[]{StringUtil.getString(zhgl.institution, "")});
        } catch (Exception e) {
            err.append("updateUserInfo error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * Inserts the message or updates it when its id already exists. synchronized makes concurrent
     * saveMessage calls on the shared instance run one at a time, so another save cannot slip
     * between the existence check and the write. Integer fields go into the SQL text and text
     * fields are bound. isHandled is never written, so an update keeps its value and an insert
     * leaves it NULL. err is not cleared here.
     */
    public synchronized boolean saveMessage(PubDef.GwMessage message, StringBuffer err) {
        int isNew = message.isNew ? 1 : 0;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    Table_Message);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(message.id)});
            String sql1 = null;
            Object[] bindArgs = null;
            // A row for this id means update; no row means insert.
            if (cursor.moveToNext()) {
                sql1 = String.format(
                        Locale.getDefault(),
                        "update %s set title = ?, content = ?, isNew = %d, type = %d, " +
                                "time = ?, AreaCode = ?, action = %d, data = ?, " +
                                "taskOriginType = %d, taskOriginId = ?, bizId = ? where ID = ?",
                        Table_Message, isNew,
                        message.type, message.action,
                        message.taskOrigType);
                // Bind order follows the update template: title, content, time, AreaCode, data,
                // taskOriginId, bizId, then the id for the WHERE clause.
                bindArgs = new Object[]{String.valueOf(message.title), String.valueOf(message.content),
                        String.valueOf(message.time), String.valueOf(message.areaCode),
                        StringUtil.getString(message.data, "null", ""),
                        StringUtil.getString(message.taskOrigId, "null", ""),
                        StringUtil.getString(message.bizId, "null", ""),
                        String.valueOf(message.id)};
            } else {
                sql1 = String.format(Locale.getDefault(),
                        "insert into %s(ID, title, content, isNew, type, time," +
                                "AreaCode,action, data, taskOriginType, taskOriginId, bizId) " +
                                "values(?, ?, ?, %d, %d, ?," +
                                "?,%d, ?, %d, ?, ?)",
                        Table_Message, isNew, message.type,
                        message.action,
                        message.taskOrigType);
                // Bind order follows the insert template: ID, title, content, time, AreaCode,
                // data, taskOriginId, bizId.
                bindArgs = new Object[]{String.valueOf(message.id), String.valueOf(message.title),
                        String.valueOf(message.content), String.valueOf(message.time),
                        String.valueOf(message.areaCode),
                        StringUtil.getString(message.data, "null", ""),
                        StringUtil.getString(message.taskOrigId, "null", ""),
                        StringUtil.getString(message.bizId, "null", "")};
            }
            m_DbUser.execSQL(sql1, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
            err.append("saveMessage error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return true;
    }

    /**
     * Sets isNew for the message with this id, written as quoted text: true gives '1' and false
     * gives '0'. An unknown id changes nothing and still returns true.
     */
    public boolean setMessageStatus(String id, boolean status, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        int isNew = status ? 1 : 0;
        String sql = String.format("update %s set isNew = '%s' where id = ?",
                Table_Message, isNew);
        try {
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(id)});
        } catch (Exception e) {
            err.append("setMessageStatus error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * Sets isNew on every message whose bizId is "6" in one statement, using the same quoted '1'
     * or '0' as setMessageStatus.
     */
    public boolean setDczfTaskMessageStatus(boolean status, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        int isNew = status ? 1 : 0;
        try {
            String sql = String.format("update %s set isNew = '%s' where bizId = '%s'",
                    Table_Message, isNew, "6");
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            err.append("setDczfTaskMessageStatus error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * Returns true when at least one message with bizId "6" still has isNew '1'. A failure returns
     * false, the same answer as none, with err and the log telling them apart.
     */
    public boolean isDczfTAskMessageNew(StringBuffer err) {
        boolean flag = false;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where bizId = '%s' and isNew = '1'",
                    Table_Message, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            int count = 0;
            // count(*) always gives one row, so the single moveToNext is enough to read it.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("isDczfTAskMessageNew error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Returns true when any message with bizId "6" exists, new or not; a failure also returns
     * false.
     */
    public boolean hasDczfTaskMessage(StringBuffer err) {
        boolean flag = false;
        err.setLength(0);
        Cursor cursor = null;
        try{
            String sql = String.format(Locale.getDefault(),"select count(*) from %s where bizId = '%s'",
                    Table_Message, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            int count = 0;
            if(cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if(count > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            err.append("hasDczfTaskMessage error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Builds a summary message for the bizId "6" task rather than returning a stored row. Only
     * time and isNew come from the table; type is fixed at 2, the title comes from the TaskBiz
     * name or a fixed fallback, and the content is fixed text around R.string.str_task_dataload.
     * Returns null when no such message exists. Each helper call clears err, so only the last
     * step's error remains.
     */
    public PubDef.GwMessage getLastDczfMessage(StringBuffer err) {
        err.setLength(0);
        boolean hasDczfTaskMessage = hasDczfTaskMessage(err);
        PubDef.GwMessage message = new PubDef.GwMessage();
        if (hasDczfTaskMessage) {
            message.type = 2;
            message.bizId = "6";
            // 先取未读消息的时间，没有再取已读消息的时间
            getLastDczfTaskMessage(true, message, err);
            if (TextUtils.isEmpty(message.time)) {
                getLastDczfTaskMessage(false, message, err);
            }
            // The task name comes from GalleryDao; when no TaskBiz is found the fixed fallback
            // title is used instead.
            TaskBiz taskBiz = GalleryDao.getInstance(mContext).getTaskBizById("6", err);
            String title = taskBiz != null
                    ? StringUtil.getString(taskBiz.getName(), "null", "") + "任务有数据更新！"
                    : "问题核实任务有数据更新！";
            String content = "您可去【工作圈——我的——"
                    + mContext.getResources().getString(R.string.str_task_dataload)
                    + "】获取到最新数据。";
            message.title = title;
            message.content = content;
        } else {
            message = null;
        }
        return message;
    }

    /**
     * Copies time and isNew from the newest message with bizId "6" whose isNew matches the flag,
     * taking the first row of the time-descending result. With no row the message is left as it
     * was and true is returned, which is why getLastDczfMessage checks for an empty time.
     */
    public boolean getLastDczfTaskMessage(boolean isNew, PubDef.GwMessage message, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        int newValue = isNew ? 1 : 0;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where bizId = '%s' and isNew = %d order by time desc",
                    Table_Message, "6", newValue);
            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                message.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
                message.isNew = cursor.getInt(cursor.getColumnIndex("isNew")) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getLastDczfTaskMessage error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Clears the new flag on every message that has it set; rows holding any other value are left
     * alone.
     */
    public boolean updateAllMessageNotNew(StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "update %s set isNew = 0 where isNew = 1", Table_Message);
            m_DbUser.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            err.append("updateAllMessageNotNew error: ");
            err.append(e.toString());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * Sets isHandled to 1 or 0 for the message with this id; an unknown id changes nothing and
     * still returns true.
     */
    public boolean updateMessageHandle(String id, boolean isHandle, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        int isHandled = isHandle ? 1 : 0;
        try {
            String sql = String.format(Locale.getDefault(),
                    "update %s set isHandled = %d where id = ?",
                    Table_Message, isHandled);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
            err.append("updateMessageHandle error: ");
            err.append(e.toString());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * Always writes 1 into isUpdateData for the message with this id.
     */
    public boolean updateMessageIsUpdateData(String id, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        int isUpdateData = 1;
        try {
            String sql = String.format(Locale.getDefault(),
                    "update %s set isUpdateData = %d where id = ?",
                    Table_Message, isUpdateData);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
            err.append("updateMessageIsUpdateData error: ");
            err.append(e.toString());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * Lists the messages of one type after clearing the list. The cursor is read by position, so
     * indexes 0 to 12 must stay in the same order as the select list; reorder both together. With
     * Android's SQLite cursor a NULL read by getInt gives 0, so a NULL isHandled or isNew reads as
     * false. A null list with matching rows throws at add, which is caught and returns false.
     */
    public boolean getMessageList(int type, List<PubDef.GwMessage> messageList, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        if (messageList != null) {
            messageList.clear();
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, " +
                            "isHandled, taskOriginType, taskOriginId, bizId from %s where type = %d",
                    Table_Message, type);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = (cursor.getInt(3) != 0);
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                // isHandled must be exactly 1, while isNew counts any non-zero value: a stored 2
                // makes isNew true but isHandled false.
                message.isHandled = (cursor.getInt(9) == 1);
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");
                messageList.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getMessageList error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Counts the unread messages of one type; 0 comes back both when there are none and when the
     * query fails.
     */
    public int getNewMessageNum(int type, StringBuffer err) {
        err.setLength(0);
        int newMessageNum = 0;
        Cursor cursor = null;
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "select count(*) from %s where type = %d and isNew = 1",
                            Table_Message, type);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                newMessageNum = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getNewMessageNum error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return newMessageNum;
    }

    /**
     * Counts unread messages with the given bizId; the type is fixed at 2, and 0 comes back on
     * failure.
     */
    public int getNewMessageNumByBizId(String bizId, StringBuffer err) {
        err.setLength(0);
        int newMessageNum = 0;
        Cursor cursor = null;
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "select count(*) from %s where type = %d and isNew = 1 and bizId = ?",
                            Table_Message, 2);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizId)});
            while (cursor.moveToNext()) {
                newMessageNum = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getNewMessageNumByBizId error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return newMessageNum;
    }

    /**
     * Counts unread messages of a type, leaving out bizId "6". The "bizId is null" test is needed
     * because in SQL a NULL compared with != gives NULL, not true, so messages without a bizId
     * would otherwise be dropped from the count.
     */
    public int getNewMessageNumExceptDczf(int type, StringBuffer err) {
        err.setLength(0);
        int newMessageNum = 0;
        Cursor cursor = null;
        try {
            String sql = String
                    .format(Locale.getDefault(),
                            "select count(*) from %s where type = %d and isNew = 1 and (bizId is null or bizId != '%s')",
                            Table_Message, type, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                newMessageNum = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getNewMessageNumExceptDczf error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return newMessageNum;
    }

    /**
     * Returns messages with this bizId that are not handled (a NULL isHandled included) or are
     * still new. Only id, type, content, title, action, bizId, isNew, isHandled and data are
     * filled; time, areaCode and the task origin fields keep GwMessage defaults. An empty list
     * means no match, and null means the query failed.
     */
    public List<PubDef.GwMessage> getUnreadMessageByBizId(String bizId, StringBuffer err) {
        err.setLength(0);
        List<PubDef.GwMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where " +
                    "((isHandled <> 1 or isHandled is null ) or isNew = 1) and bizId = ?",
                    Table_Message);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizId)});
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("ID"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int action = cursor.getInt(cursor.getColumnIndex("action"));
                int isHandled = cursor.getInt(cursor.getColumnIndex("isHandled"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = id;
                message.type = type;
                message.content = content;
                message.title = title;
                message.action = action;
                message.bizId = bizId;
                message.isNew = isNew == 1;
                message.isHandled = isHandled == 1;
                message.data = data;
                list.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getNewMessageNumByBizId error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Returns true only when the message with this id has isHandled equal to 1; an unknown id, a
     * NULL value or a failure all give false.
     */
    public boolean isMessageHandled(String id, StringBuffer err) {
        boolean flag = false;
        err.setLength(0);

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select isHandled from %s where id = ?",
                Table_Message);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                int isHandled = cursor.getInt(0);
                flag = isHandled == 1;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("isMessageHandled error: ");
            err.append(e.toString());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }
    
    /**
     * Copies the newest message of the type, ordered by time, into the caller's object using the
     * same column positions as getMessageList. With no row the object is left unchanged and true
     * is returned.
     */
    public boolean getLastMessage(int type, PubDef.GwMessage message, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, " +
                            "isHandled, taskOriginType, taskOriginId, bizId from %s where type = %d " +
                            "order by time desc limit 1", Table_Message, type);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = (cursor.getInt(3) != 0);
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = (cursor.getInt(9) == 1);
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12) , "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getLastMessage error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

	/**
	 * Lists every message of every type in no set order, with the same positional column reads as
	 * getMessageList.
	 */
	public boolean getTextMessage(List<PubDef.GwMessage> list, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        if (list != null) {
            list.clear();
        }
        Cursor cursor = null;
        try {
            String sql = String.format("select id, title, content, isNew, type,action," +
                    "AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId" +
                    " from %s", Table_Message);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = (cursor.getInt(3) != 0);
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = (cursor.getInt(9) == 1);
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");
                list.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getTextMessage error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Saves each message through saveMessage and stops at the first failure; messages saved before
     * it stay, as there is no transaction. An empty list returns true.
     */
    public boolean saveTextMessage(List<PubDef.GwMessage> list, StringBuffer err) {
        boolean flag = false;
        err.setLength(0);
        for (int i = 0; i < list.size(); i++) {
            boolean result = saveMessage(list.get(i), err);
            if (!result) {
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    /**
     * Reads every image source row into list, turning NULL codes or names into "" through the
     * fallback. The list is cleared before the try block, so a null list throws to the caller.
     */
    public boolean getImageSourceListFromDb(List<ImageSourceEntity> list, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        list.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Image_Source);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ImageSourceEntity entity = new ImageSourceEntity();
                int code = cursor.getColumnIndex("code");
                String val = cursor.getString(code);
                entity.setCode(StringUtil.getString(val, ""));
                int name = cursor.getColumnIndex("name");
                val = cursor.getString(name);
                entity.setName(StringUtil.getString(val, ""));
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getImageSourceListFromDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Updates the name when a row with this code exists, otherwise inserts a new code/name pair;
     * both paths bind their values, and the chosen SQL is also written to the Android log.
     */
    public boolean saveImageSourceToDb(ImageSourceEntity entity, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        String saveSql = null;
        Object[] bindArgs = null;
        try {
            String sql = String.format(
                    Locale.getDefault(),
                    "select * from %s where code = ?",
                    Table_Image_Source);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(entity.getCode())});
            if (cursor.moveToNext()) {
                saveSql = String.format(
                        Locale.getDefault(),
                        "update %s set name = ? where code = ?",
                        Table_Image_Source);
                bindArgs = new Object[]{StringUtil.getString(entity.getName(), ""),
                        StringUtil.getString(entity.getCode(), "")};

            } else {
                saveSql = String.format("insert into %s(code, name) values (?, ?)",
                        Table_Image_Source);
                bindArgs = new Object[]{StringUtil.getString(entity.getCode(), ""),
                        StringUtil.getString(entity.getName(), "")};
            }
            Log.i("test", "saveImageSourceToDb: " + saveSql);
            m_DbUser.execSQL(saveSql, bindArgs);
        } catch (Exception e) {
            err.append("saveImageSourceToDb error: " + e.toString());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Makes the Image_Source table match list in one transaction: each entry is saved, then the
     * table is read back and rows whose code is not in list are deleted. Example: table A, B, C
     * and list B, D end with B updated, D inserted, A and C deleted. The read-back uses the same
     * connection, so this call's own inserts are seen and kept. Without setTransactionSuccessful,
     * endTransaction rolls back every write of the call. A null m_DbUser returns false with a
     * message that is not logged.
     */
    public boolean saveImageSourceListToDb(
            List<ImageSourceEntity> list, StringBuffer err) {
        boolean bComple = false;
        err.setLength(0);
        if (m_DbUser != null) {
            m_DbUser.beginTransaction();
            bComple = true;
            for (ImageSourceEntity entity : list) {
                Log.i("haha", "saveImageSourceListToDb: " + list.size() + ", " + entity.getCode());
                if (saveImageSourceToDb(entity, err) == false) {
                    bComple = false;
                    break;
                }

            }
            // 根据list去数据库里面删除多余的数据
            List<ImageSourceEntity> saveList = new ArrayList<ImageSourceEntity>();
            if (getImageSourceListFromDb(saveList, err) == false) {
                bComple = false;
            }
            // Each stored item is compared by code with every list entry, so the check takes rows
            // × entries comparisons.
            for (ImageSourceEntity imlSrcItem : saveList) {
                boolean isDeleted = true;
                for (ImageSourceEntity oFtpItem : list) {
                    if (oFtpItem.getCode().equals(imlSrcItem.getCode())) {
                        isDeleted = false;
                        break;
                    }
                }
                if (isDeleted) {
                    if (delImageSourceInDb(imlSrcItem.getCode(), err) == false) {
                        bComple = false;
                        break;
                    }
                }

            }
            if (bComple) {
                m_DbUser.setTransactionSuccessful();
            }
            m_DbUser.endTransaction();
        } else {
            err.append("m_DbUser为空");
        }

        return bComple;
    }

    /* 处理地类标注 */

    public boolean saveLandGradeLabelToDb(LandGradeEntity entity,
                                            StringBuffer err) {
        // Updates the label when a row for this land grade exists, otherwise inserts one; both
        // paths bind their values, and NULLs become "" through the fallback. The entity field
        // holding the label is named lable.
        boolean flag = true;
        err.setLength(0);
        String saveSql = null;
        Object[] bindArgs = null;
        Cursor cursor = null;
        try {
            String sql = String.format(
                    Locale.getDefault(),
                    "select * from %s where landgrade = ?",
                    Table_Landgrade_label);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(entity.landGrade)});
            if (cursor.moveToNext()) {
                saveSql = String.format(
                        Locale.getDefault(),
                        "update %s set label = ? where landgrade = ?",
                        Table_Landgrade_label);
                bindArgs = new Object[]{StringUtil.getString(entity.lable, ""),
                        StringUtil.getString(entity.landGrade, "")};

            } else {
                saveSql = String.format("insert into %s(landgrade, label) values (?, ?)",
                        Table_Landgrade_label);
                bindArgs = new Object[]{StringUtil.getString(entity.landGrade, ""),
                        StringUtil.getString(entity.lable, "")};
            }
            m_DbUser.execSQL(saveSql, bindArgs);
        } catch (Exception e) {
            err.append("saveLandGradeLabelToDb error: " + e.toString());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Reads every land-grade label row into list, turning NULLs into "". The list is cleared
     * before the try block, so a null list throws to the caller.
     */
    public boolean getLandGradeLabelListFromDb(
            List<LandGradeEntity> list, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        list.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s", Table_Landgrade_label);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LandGradeEntity entity = new LandGradeEntity();
                int landGrade = cursor
                        .getColumnIndex("landgrade");
                String landGradeStr = cursor.getString(landGrade);
                entity.landGrade = StringUtil.getString(landGradeStr, "");
                int lable = cursor.getColumnIndex("label");
                String lableStr = cursor.getString(lable);
                entity.lable = StringUtil.getString(lableStr, "");
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getLandGradeLabelListFromDb error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Makes the Landgrade_Label table match list in one transaction, like saveImageSourceListToDb
     * but keyed by landGrade: save each entry, read the table back, delete grades not in list, and
     * commit only when every step succeeded. A null m_DbUser returns false without logging.
     */
    public boolean saveLandGradeLabelListToDb(
            List<LandGradeEntity> list, StringBuffer err) {
        boolean bComple = false;
        err.setLength(0);
        if (m_DbUser != null) {
            m_DbUser.beginTransaction();
            bComple = true;
            for (LandGradeEntity entity : list) {
                if (saveLandGradeLabelToDb(entity, err) == false) {
                    bComple = false;
                    break;
                }
            }
            // 根据list去数据库里面删除多余的数据
            List<LandGradeEntity> saveList = new ArrayList<LandGradeEntity>();
            if (getLandGradeLabelListFromDb(saveList, err) == false) {
                bComple = false;
            }
            for (LandGradeEntity landGradeItem : saveList) {
                boolean isDeleted = true;
                for (LandGradeEntity oFtpItem : list) {
                    if (oFtpItem.landGrade.equals(landGradeItem.landGrade)) {
                        isDeleted = false;
                        break;
                    }
                }
                if (isDeleted) {
                    if (delLandGradeLabelInDb(landGradeItem.landGrade,
                            err) == false) {
                        bComple = false;
                        break;
                    }
                }
            }
            if (bComple) {
                m_DbUser.setTransactionSuccessful();
            }
            m_DbUser.endTransaction();
        } else {
            err.append("m_DbUser为空");
        }

        return bComple;
    }

    /**
     * Reads every repository row into entities and works out each download state. err may be null
     * here, unlike most methods. The state starts at 1; when localepath names an existing file it
     * becomes 4 if the server and local edit times are equal text and 5 otherwise. Example: an
     * existing file with times "x" and "x" gives 4, "y" and "x" gives 5, and a missing file gives
     * 1 whatever the times.
     */
    public boolean getRepositorysFromDb(
            List<RepositoryEntity> repositoryList, StringBuffer err) {
        boolean bRet = false;
        if (err != null) {
            err.setLength(0);
        }
        if (repositoryList == null) {
            if (err != null) {
                err.append("getRepositorysFromDb repositoryList cannot be null !");
                LogWriter.writeErrorLog(mContext, err.toString());
            }
        } else {
            repositoryList.clear();
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(),
                        "select * from %s", Table_Repository);
                cursor = m_DbUser.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    RepositoryEntity repositoryEntity = new RepositoryEntity();
                    int id = cursor
                            .getColumnIndex("id");
                    String idStr = cursor.getString(id);
                    repositoryEntity.setId(StringUtil.getString(idStr, ""));
                    int name = cursor
                            .getColumnIndex("name");
                    String nameStr = cursor.getString(name);
                    repositoryEntity.setFileNameWithoutSuffix(StringUtil
                            .getString(nameStr, ""));
                    int type = cursor
                            .getColumnIndex("type");
                    String typeStr = cursor.getString(type);
                    // type is read as text and turned into an int by StringUtil.getInt with 0 as
                    // the fallback.
                    repositoryEntity.setFileType(StringUtil.getInt(typeStr, 0));
                    int urlPath = cursor
                            .getColumnIndex("urlpath");
                    String urlPathStr = cursor.getString(urlPath);
                    repositoryEntity.setUrl(StringUtil.getString(urlPathStr, ""));
                    int localePath = cursor
                            .getColumnIndex("localepath");
                    String localePathStr = cursor.getString(localePath);
                    repositoryEntity.setLocalePath(StringUtil.getString(
                            localePathStr, ""));
                    int serverEditTime = cursor
                            .getColumnIndex("serveredittime");
                    String serverEditTimeStr = cursor.getString(serverEditTime);
                    repositoryEntity.setServerEditTime(StringUtil.getString(
                            serverEditTimeStr, ""));
                    int desc = cursor
                            .getColumnIndex("desc");
                    String descStr = cursor.getString(desc);
                    repositoryEntity.setDesc(StringUtil.getString(descStr, ""));
                    int localeEditTime = cursor
                            .getColumnIndex("localeedittime");
                    String localeEditTimeStr = cursor.getString(localeEditTime);
                    repositoryEntity.setLocaleEditTime(StringUtil.getString(
                            localeEditTimeStr, ""));
                  int fileSize = cursor.getColumnIndex("filelength");
                  // Rows from before checkDb added filelength hold NULL there, which getLong reads
                  // as 0.
                  repositoryEntity.setFileSize(cursor.getLong(fileSize));                      
                    
                    repositoryEntity.setDownloadState(1); // 将状态置为1，目的是在不知道文件下载状态的时候给文件的下载状态赋状态一的值
                    // 判断本地路径文件是否存在
                    if (!TextUtils.isEmpty(repositoryEntity.getLocalePath())
                            && new File(repositoryEntity.getLocalePath())
                            .exists()) { // 本地路径存在则说明文件已经下载了，接下来判断是否为最新
                        if (repositoryEntity.getServerEditTime().equals(
                                repositoryEntity.getLocaleEditTime())) { // 最新的文件，则将状态置为4
                            repositoryEntity.setDownloadState(4);
                        } else { // 不是最新文件，则将状态置为5
                            repositoryEntity.setDownloadState(5);
                        }
                    }
                    repositoryList.add(repositoryEntity);
                }
                cursor.close();
                bRet = true;
            } catch (Exception e) {
                if (err != null) {
                    err.append("getRepositorysFromDb error: " + e.getMessage());
                    LogWriter.writeErrorLog(mContext, err.toString());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bRet;
    }

    /**
     * Inserts or updates a repository row from server data, keyed by id. Only server-side fields
     * and filelength are written, so an update keeps localepath and localeedittime and the
     * download state from getRepositorysFromDb survives a server refresh; an insert leaves them
     * unset until addRepositoryToDb writes them. Example: type 2 and size 4096 give "type = 2, …
     * filelength = 4096". err may be null.
     */
    public boolean addServerRepositoryToDb(
            RepositoryEntity repositoryEntity, StringBuffer err) {
        boolean bRet = false;
        if (err != null) {
            err.setLength(0);
        }
        if (repositoryEntity == null) {
            if (err != null) {
                err.append("addRepositoryToDb repositoryEntity cannot be null!");
                LogWriter.writeErrorLog(mContext, err.toString());
            }
        } else {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(),
                        "select * from %s where id = ?",
                        Table_Repository);
                cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(repositoryEntity.getId())});
                boolean isExist = false;
                while (cursor.moveToNext()) {
                    isExist = true;
                    break;
                }
                Object[] bindArgs;
                if (isExist) {
                    sql = String
                            .format(Locale.getDefault(),
                                    "update %s set name = ?, type = %d, "
                                            + " urlpath = ?, serveredittime = ?, desc = ?, filelength = %d where id = ?",
                                    Table_Repository,
                                    repositoryEntity.getFileType(), 
                                    repositoryEntity.getFileSize());
                    // Bind order follows the update template: name, urlpath, serveredittime, desc,
                    // then id for the WHERE clause.
                    bindArgs = new Object[]{
                            StringUtil.getString(
                                    repositoryEntity.getFileNameWithoutSuffix(),
                                    ""),
                            StringUtil.getString(repositoryEntity.getUrl(),
                                    ""),
                            StringUtil.getString(
                                    repositoryEntity.getServerEditTime(), ""),
                            StringUtil.getString(repositoryEntity.getDesc(), ""),
                            StringUtil.getString(repositoryEntity.getId(), "")};
                } else {
                  sql = String
                      .format(Locale.getDefault(),
                          "insert into %s(id, name, type, urlpath, serveredittime, desc, filelength) values (?, ?, %d, ?, ?, ?, %d)",
                          Table_Repository,
                          repositoryEntity.getFileType(), 
                          repositoryEntity.getFileSize());
                  // Bind order follows the insert template: id, name, urlpath, serveredittime,
                  // desc.
                  bindArgs = new Object[]{
                          StringUtil.getString(repositoryEntity.getId(), ""),
                          StringUtil.getString(
                              repositoryEntity.getFileNameWithoutSuffix(), ""),
                          StringUtil.getString(repositoryEntity.getUrl(), ""),
                          StringUtil.getString(
                              repositoryEntity.getServerEditTime(), ""),
                          StringUtil.getString(repositoryEntity.getDesc(), "")};
                }
                m_DbUser.execSQL(sql, bindArgs);
                bRet = true;
            } catch (Exception e) {
                if (err != null) {
                    err.append("addRepositoryToDb error: " + e.getMessage());
                    LogWriter.writeErrorLog(mContext, err.toString());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bRet;
    }
    
    /**
     * Saves every entry through addServerRepositoryToDb and keeps going after a failure, each call
     * with its own StringBuffer. Failure messages are joined with line breaks: if the second and
     * third of three fail, err holds two lines and false is returned. A null list returns false.
     */
    public boolean addServerRepositoryListToDb(
        List<RepositoryEntity> repositoryList, 
        StringBuffer err) {
      boolean bRet = false;
      if (err != null) {
        err.setLength(0);
      }
      if (repositoryList == null) {
        if (err != null) {
            err.append("addRepositoryListToDb repositoryList cannot be null !");
            LogWriter.writeErrorLog(mContext, err.toString());
        }
      } else {
        bRet = true;
        for (RepositoryEntity repositoryEntity : repositoryList) {
          StringBuffer sb = new StringBuffer();
          if (!addServerRepositoryToDb(repositoryEntity, sb)) {
            if (err != null) {
                if(err.length() > 0)
                    err.append("\n");
                err.append(sb);
            }
            bRet = false;
          }
        }
      }
      return bRet;
    }
    
    /**
     * Inserts or updates a repository row keyed by id, writing the local path and local edit time
     * along with the server fields but not filelength. An update therefore keeps any size stored
     * by addServerRepositoryToDb, and an insert leaves it NULL, which reads back as 0. err may be
     * null.
     */
    public boolean addRepositoryToDb(RepositoryEntity repositoryEntity, StringBuffer err) {
        boolean bRet = false;
        if (err != null) {
            err.setLength(0);
        }
        if (repositoryEntity == null) {
            if (err != null) {
                err.append("addRepositoryToDb repositoryEntity cannot be null!");
                LogWriter.writeErrorLog(mContext, err.toString());
            }
        } else {
            try {
                Cursor cursor = null;
                String sql = String.format(Locale.getDefault(),
                        "select * from %s where id = ?",
                        Table_Repository);
                cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(repositoryEntity.getId())});
                boolean isExist = false;
                while (cursor.moveToNext()) {
                    isExist = true;
                    break;
                }
                // The existence check's cursor is closed before the write, since this method has
                // no finally block.
                cursor.close();
                Object[] bindArgs;
                if (isExist) {
                    sql = String
                            .format(Locale.getDefault(),
                                    "update %s set name = ?, type = %d, "
                                            + " urlpath = ?, localepath = ?, serveredittime = ?, desc = ?, localeedittime = ? where id = ?",
                                    Table_Repository,
                                    repositoryEntity.getFileType());
                    bindArgs = new Object[]{
                            StringUtil.getString(
                                    repositoryEntity.getFileNameWithoutSuffix(),
                                    ""),
                            StringUtil.getString(repositoryEntity.getUrl(),
                                    ""),
                            StringUtil.getString(
                                    repositoryEntity.getLocalePath(), ""),
                            StringUtil.getString(
                                    repositoryEntity.getServerEditTime(), ""),
                            StringUtil.getString(repositoryEntity.getDesc(),
                                    ""),
                            StringUtil.getString(
                                    repositoryEntity.getLocaleEditTime(), ""),
                            StringUtil.getString(repositoryEntity.getId(), "")};
                } else {
                    sql = String
                            .format(Locale.getDefault(),
                                    "insert into %s(id, name, type, urlpath, localepath, serveredittime, desc, localeedittime) values (?, ?, %d, ?, ?, ?, ?,?)",
                                    Table_Repository,
                                    repositoryEntity.getFileType());
                    bindArgs = new Object[]{
                            StringUtil.getString(repositoryEntity.getId(), ""),
                            StringUtil.getString(
                                    repositoryEntity.getFileNameWithoutSuffix(), ""),
                            StringUtil.getString(repositoryEntity.getUrl(), ""),
                            StringUtil.getString(
                                    repositoryEntity.getLocalePath(), ""),
                            StringUtil.getString(
                                    repositoryEntity.getServerEditTime(), ""),
                            StringUtil.getString(repositoryEntity.getDesc(), ""),
                            StringUtil.getString(
                                    repositoryEntity.getLocaleEditTime(), "")};
                }
                m_DbUser.execSQL(sql, bindArgs);
                bRet = true;
            } catch (Exception e) {
                if (err != null) {
                    err.append("addRepositoryToDb error: " + e.getMessage());
                    LogWriter.writeErrorLog(mContext, err.toString());
                }
            }
        }
        return bRet;
    }

    /**
     * Saves every entry through addRepositoryToDb and keeps going after a failure, joining each
     * failure message on its own line; any failure makes the result false, and a null list returns
     * false.
     */
    public boolean addRepositoryListToDb(
            List<RepositoryEntity> repositoryList, StringBuffer err) {
        boolean bRet = false;
        if (err != null) {
            err.setLength(0);
        }
        if (repositoryList == null) {
            if (err != null) {
                err.append("addRepositoryListToDb repositoryList cannot be null !");
                LogWriter.writeErrorLog(mContext, err.toString());
            }
        } else {
            bRet = true;
            for (RepositoryEntity repositoryEntity : repositoryList) {
                StringBuffer sb = new StringBuffer();
                if (!addRepositoryToDb(repositoryEntity, sb)) {
                    if (err != null) {
                        if (err.length() > 0) {
                            err.append("\n");
                        }
                        err.append(sb);
                    }
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * Puts the city name for countyCode into cityName, taking only the first row. For the four
     * prefixes in the comment below, the province name is returned instead, so "500101" would give
     * the ProvinceName of that row. A null countyCode throws at startsWith, which is caught and
     * returns false.
     */
    public boolean getCityNameByCountyCode(String countyCode, StringBuffer cityName, StringBuffer err) {
        boolean bRet = true;
        err.setLength(0);
        cityName.setLength(0);

        Cursor cursor = null;
        try {
            String sql = "SELECT CityName FROM areacode where CountyCode = ?";
            // 直辖市（11北京、12天津、31上海、50重庆）取省级名称
            if (countyCode.startsWith("11") || countyCode.startsWith("12") || countyCode.startsWith("31") || countyCode.startsWith("50")) {
                sql = "SELECT ProvinceName FROM areacode where CountyCode = ?";
            }
            cursor = m_DbUser.rawQuery(sql, new String[]{countyCode});
            if (cursor.moveToNext()) {
                String countyName = cursor.getString(0);
                cityName.append(countyName);
            }
        } catch (Exception e) {
            err.append("getCityNameByCountyCode error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bRet;
    }

    /**
     * Appends every distinct CityCode for the city name into cityCode with no separator; no match
     * leaves it empty and still returns true.
     */
    public boolean getCityCodeBycityName(String cityName, StringBuffer cityCode, StringBuffer err) {

        boolean bRet = true;
        err.setLength(0);
        cityCode.setLength(0);

        Cursor cursor = null;
        try {
            String sql = "SELECT distinct CityCode FROM areacode WHERE CityName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(cityName)});
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("CityCode");
                String cityCodeTmp = cursor.getString(columnIndex);
                cityCode.append(cityCodeTmp);
            }
        } catch (Exception e) {
            err.append("getCityCodeBycityName error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            bRet = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bRet;
    }
    /**
     * 获取最大版本号
     **/
    public long getMaxVersion(String xzqdm) {
        // max() always returns exactly one row, holding NULL when nothing matches, so moveToNext
        // is not checked; StringUtil.getLong then falls back to 0. A failure also returns 0, so 0
        // cannot tell "no rows" from "error".
        long maxversion = 0;
        Cursor cursor = null;
        try {
            String sql = "select max(f_version) from mission  where f_xzqdm = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(xzqdm)});
            cursor.moveToNext();
            String str = cursor.getString(0);
            maxversion = StringUtil.getLong(str, 0);
        } catch (Exception e) {
            e.printStackTrace();
            LogWriter.writeErrorLog(mContext, "getMaxVersion error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return maxversion;
    }

    /**
     * Lists messages of the type whose action equals PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN
     * and that are not handled, a NULL isHandled included, newest first, with the same column
     * positions as getMessageList.
     */
    public boolean getNotHandledDczfMessageList(int type, List<PubDef.GwMessage> messageList, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        if (messageList != null) {
            messageList.clear();
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, " +
                            "isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d and action == %d " +
                            "and (isHandled is null or isHandled != 1) order by time desc", Table_Message,
                    type, PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = (cursor.getInt(3) != 0);
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = (cursor.getInt(9) == 1);
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12), "");
                messageList.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getNotHandledDczfMessageList error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Copies the time of the newest handled message of type 2 or 3 into dest.time; nothing else in
     * dest changes, and with no match dest is left as it was and true is returned.
     */
    public boolean getLastHandledTaskMessage(PubDef.GwMessage dest, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where " +
                            "(type = %d or type = %d) and isHandled = 1 order by time desc",
                    Table_Message, 2, 3);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                dest.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")) , "null", "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getOldestNotHandledTaskMessage error: ").append(e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Copies the time of the oldest message of type 2 or 3 that is not handled into dest.time. In
     * SQL a NULL isHandled does not satisfy "<> 1", so only rows with a stored value other than 1
     * count here.
     */
    public boolean getOldestNotHandledTaskMessage(PubDef.GwMessage dest, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where " +
                            "(type = %d or type = %d) and isHandled <> 1 order by time",
                    Table_Message, 2, 3);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                dest.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")) , "null", "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getOldestNotHandledTaskMessage error: ").append(e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Like getOldestNotHandledTaskMessage but limited to one bizId; rows with a NULL isHandled are
     * again left out by the "<> 1" test.
     */
    public boolean getOldestNotHandledTaskBizMessage(String bizId, PubDef.GwMessage dest, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where " +
                    "(type = %d or type = %d) and isHandled <> 1 and bizId = ? order by time",
                    Table_Message, 2, 3);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizId)});
            while (cursor.moveToNext()) {
                dest.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")) , "null", "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getOldestNotHandledTaskBizMessage error: ").append(e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Copies the time of the newest handled message of type 2 or 3 with this bizId into dest.time;
     * with no match dest is unchanged and true is returned.
     */
    public boolean getLastHandledTaskBizMessage(String bizId, PubDef.GwMessage dest, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where " +
                            "(type = %d or type = %d) and isHandled = 1 and bizId = ? order by time desc",
                    Table_Message, 2, 3);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizId)});
            while (cursor.moveToNext()) {
                dest.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")) , "null", "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getLastHandledTaskBizMessage error: ").append(e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }
    /**
     * Copies the newest message of the type that does not have bizId "6" into the caller's object;
     * the "bizId is null" test keeps messages without a bizId, for the same NULL reason as
     * getNewMessageNumExceptDczf.
     */
    public boolean getLastMessageExceptDczf(int type, PubDef.GwMessage message, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, " +
                            "isHandled, taskOriginType, taskOriginId, bizId from %s where type = %d " +
                            "and (bizId is null or bizId != '%s') " +
                            "order by time desc limit 1", Table_Message, type, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = (cursor.getInt(3) != 0);
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = (cursor.getInt(9) == 1);
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12) , "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getLastMessageExceptDczf error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Lists messages whose type is the given one or 3, so type 3 is always included, leaving out
     * bizId "6" while keeping messages with no bizId.
     */
    public boolean getMessageListExceptDczf(int type, List<PubDef.GwMessage> messageList, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        if (messageList != null) {
            messageList.clear();
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, " +
                            "isHandled, taskOriginType, taskOriginId, bizId from %s where ( type = %d or type = 3 ) " +
                            "and (bizId is null or bizId != '%s')",
                    Table_Message, type, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PubDef.GwMessage message = new PubDef.GwMessage();
                message.id = cursor.getString(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.isNew = (cursor.getInt(3) != 0);
                message.type = cursor.getInt(4);
                message.action = cursor.getInt(5);
                message.areaCode = cursor.getString(6);
                message.time = cursor.getString(7);
                message.data = cursor.getString(8);
                message.isHandled = (cursor.getInt(9) == 1);
                message.taskOrigType = cursor.getInt(10);
                message.taskOrigId = cursor.getString(11);
                message.bizId = StringUtil.getString(cursor.getString(12) , "");
                messageList.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getMessageListExceptDczf error: " + e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }

    /**
     * Uses message.bizId as the input and writes the newest handled time for it back into
     * message.time. Unlike getLastHandledTaskBizMessage there is no type filter; with no match the
     * message is unchanged and true is returned.
     */
    public boolean getLastTaskMessageByBizId(PubDef.GwMessage message, StringBuffer err) {
        boolean flag = true;
        err.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where bizId = ? and isHandled = 1 " +
                            "order by time desc", Table_Message);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(message.bizId)});
            while (cursor.moveToNext()) {
                message.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")) , "null", "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getLastTaskMessageByBizId error: ").append(e.getMessage());
            LogWriter.writeErrorLog(mContext, err.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return flag;
    }
}
