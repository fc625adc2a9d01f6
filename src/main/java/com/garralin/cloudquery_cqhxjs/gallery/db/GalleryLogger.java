/*
 * Writes gallery log entries into a SQLite database file at SurveyApp.GALLERY_LOG_DB_PATH.
 * getInstance builds one shared logger, and its constructor checks that the file exists, calling
 * PubDef.exportAssetFile for galleryLog.db when it is missing. If the file is still absent,
 * getInstance returns null, so callers must check for null. Each saveLog call opens the database,
 * inserts one row into the log table and closes it again.
 */
package com.garralin.cloudquery_cqhxjs.gallery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.GalleryLogBean;

import java.io.File;

public class GalleryLogger {
    public static GalleryLogger instance;
    /**
     * saveLog opens this path, while ensureDbExists checks SurveyApp.GALLERY_LOG_DB_PATH directly,
     * so reassigning dbPath would make the two differ.
     */
    public static String dbPath = SurveyApp.GALLERY_LOG_DB_PATH;
    private static String tableName = "log";
    private Context context;
    /**
     * Turns false only when the database file is missing after the constructor's check.
     * getInstance uses it to decide whether to keep the new logger.
     */
    private boolean dbReady = true;

    private GalleryLogger(Context activity){
        this.context = activity;

        StringBuffer msg = new StringBuffer();
        if (!ensureDbExists(activity, SurveyApp.GALLERY_LOG_DB_PATH, msg)) {
            instance = null;
            dbReady = false;
        }
    }

    /**
     * Creation is double-checked under the class lock. A failed attempt leaves instance null, so
     * the next call tries again. The context given on the first successful call is kept by the
     * logger.
     */
    public static GalleryLogger getInstance(Context context){
        if(instance == null){
            synchronized (GalleryLogger.class){
                if(instance == null){
                    GalleryLogger logger = new GalleryLogger(context);
                    instance = logger.dbReady ? logger : null;
                }
            }
        }

        return instance;
    }

    /**
     * 确保日志数据库已经存在
     */
    private boolean ensureDbExists(Context activity, String srcPath,
                                   StringBuffer msg) {
        boolean bResult = false;
        msg.setLength(0);
        // A null path returns false. msg is only cleared here and never filled.
        if (srcPath != null) {
            File file = new File(srcPath);
            // The export writes galleryLog.db into GALLERY_DB_DIR_PATH, and success is judged only
            // by checking srcPath again, so that directory and file name must together form
            // srcPath.
            if (!file.exists()) // 不存在,是使用默认的，则复制过去
            {
                PubDef.exportAssetFile(activity, SurveyApp.GALLERY_DB_DIR_PATH, "galleryLog.db");// 释放数据库
            }
            // 确保文件已经存在
            if (file.exists()) {
                bResult = true;
            } else {
                bResult = false;
            }
        }
        return bResult;
    }

    /**
     * 日志保存
     */
    public boolean saveLog(GalleryLogBean gallery, StringBuffer info){
        boolean result = false;
        // info is cleared first, so afterwards it holds only this call's outcome: the null-entry
        // text, the exception message, or nothing on success.
        info.setLength(0);

        if(gallery == null){
            info.append("日志内容为NULL！");
        }else {
            SQLiteDatabase sdb = null;
            try {
                // Each save opens its own read-write connection, and the finally block closes it
                // even when the insert throws.
                sdb = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
                // 执行sql语句
                sdb.execSQL("insert into "
                                + tableName
                                + " (f_id,f_time,f_action,f_sql) values (?,?,?,?)",
                        new Object[]{gallery.getF_id(), gallery.getF_time(), gallery.getF_action(), gallery.getF_sql()});
                result = true;
            } catch (Exception ex) {
                info.append(ex.getMessage());
            } finally {
                if (sdb != null) {
                    sdb.close();
                }
            }
        }

        return result;
    }

}
