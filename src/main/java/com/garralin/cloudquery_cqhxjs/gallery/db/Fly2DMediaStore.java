package com.garralin.cloudquery_cqhxjs.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;

import java.util.Locale;

/**
 * 2D飞行建模信息
 */
public class Fly2DMediaStore {
    private Context context;
    private SQLiteDatabase database;

    public Fly2DMediaStore(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * 保存2D建模相关信息
     * @param media 媒体
     */
    public synchronized void saveFlyInfo(Media media) {
        // A null media is ignored silently; no row is touched and nothing reports it.
        if(media == null) return;

        //get 2D modeling related information
        String flyFormat = media.getFlyFormat();
        String flyViewUrl = media.getFlyViewUrl();

        ContentValues cv = new ContentValues();
        if(flyFormat!=null) {
            cv.put("_2dflyFormat", flyFormat);
        }
        if(flyViewUrl!=null) {
            cv.put("_2dflyViewUrl", flyViewUrl);
        }
        // Only non-null fields go into the update, so a null on the Media leaves the stored column
        // as it was rather than clearing it (a photo read from a parcel's database has both null:
        // nothing to update). The update matches on f_id alone and changes nothing if no row has that id.
        if (cv.size() > 0)
            database.update("media", cv, " f_id = ?", new String[]{media.getId()});
    }

    /**
     * 从数据库cursor读取2D建模信息到媒体对象中
     * @param cursor 数据库
     * @param media 媒体
     * @param errorMsg 错误信息
     * @return 是否加载飞行信息
     */
    public synchronized boolean loadFlyInfo(Cursor cursor, Media media, StringBuffer errorMsg) {
        if(cursor==null){
            errorMsg.append("cursor is null!");
            return false;
        }
        if(media==null){
            errorMsg.append("media is null!");
            return false;
        }
        // Both columns must be in the cursor's projection. They exist only after checkFlyColumns
        // has run.
        String flyViewUrl=cursor.getString(cursor.getColumnIndex("_2dflyViewUrl"));
        String flyFormat=cursor.getString(cursor.getColumnIndex("_2dflyFormat"));
        media.setFlyViewUrl(flyViewUrl);
        media.setFlyFormat(flyFormat);

        return true;
    }

    /**
     * 删除飞行信息
     * @param galleryId galleryId
     * @param errorMsg 错误信息
     * @return 是否删除飞行信息
     */
    public synchronized boolean deleteFlyInfos(String galleryId, StringBuffer errorMsg){
        // The buffer is cleared first, so afterwards it holds only this call's message. The load
        // method appends to whatever is already there.
        errorMsg.setLength(0);
        if(TextUtils.isEmpty(galleryId)){
            errorMsg.append("deleteFly2DMediaInfos galleryId 为NULL!");
            return false;
        }

        //2D
        database.delete("media", "f_galleryid=? and f_type = ?", new String[]{galleryId, "5"});

        return true;
    }
    /**
     * 检查飞行信息的字段是否存在，如果不存在则新增
     * @param errorMsg 错误信息
     * @return 是否成功
     */
    public synchronized boolean checkFlyColumns(StringBuffer errorMsg) {
        //check 2DflyViewUrl
        if(!DbUtil.checkColumnExists2(database, "media", "_2dflyViewUrl", errorMsg)) {
            // A column is added only when it is missing, so calling this on every open repeats no
            // work. Existing rows get NULL in a new column, and the method returns false at the
            // first failure without trying the other column.
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _2dflyViewUrl VARCHAR ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check2DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check2DMediaFields error: "+e.getMessage());
                return false;
            }
        }
        //check 2DflyFormat
        if(!DbUtil.checkColumnExists2(database, "media", "_2dflyFormat", errorMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _2dflyFormat VARCHAR ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check2DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check2DMediaFields error: "+e.getMessage());
                return false;
            }
        }

        return true;
    }


}
