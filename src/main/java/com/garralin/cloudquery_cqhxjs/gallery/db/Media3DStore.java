/*
 * Reads and writes the 3D download and unzip state kept in extra columns of the "media" table,
 * matching rows by f_id. save3DInfo writes only the fields a Media has set. resetStaleStates finds
 * rows stuck in load state 98 or zip state 95 and sends load state 91 back through save3DInfo.
 * readCursorInto3DInfo and load3DInfo copy the six columns back into a Media. checkColumns3D adds
 * any of those columns that are missing, so it must run before the other methods read or write
 * them.
 */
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
 * The context is used only for error logging. The database is shared with the caller and is never
 * opened or closed here.
 */
public class Media3DStore {
    private Context context;
    private SQLiteDatabase database;

    public Media3DStore(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * 保存3D媒体下载状态
     * @param media Media
     */
    public void save3DInfo(Media media) {
        if(media == null) return;

        //get 3D related information
        int _3DdataLoadState = media.get_3DdataLoadState();
        String _3D_downLoadUrl = media.get_3DdownLoadUrl();
        int _3DzipState = media.get_3DzipState();
        String _3d_unzipPath = media.get_3dUnzipPath();
        double _3DtotalSize = media.get_3DtotalSize();//total size
        double _3DdownSize = media.get_3DdownSize();//download size
        // Zero and null mean "unset" here, so a Media with none of the six fields set returns
        // before any SQL is run.
        if(_3DdataLoadState == 0 && _3D_downLoadUrl == null && _3DzipState == 0
                && _3d_unzipPath == null && _3DtotalSize == 0 && _3DdownSize == 0
        ) return;

        // Each field goes into the update only when it is set, so stored columns the Media leaves
        // at 0 or null keep their values. As a result, this method never writes a 0 or a null. For
        // example, a Media carrying only load state 91 produces a single-entry update that changes
        // _3DdataLoadState alone.
        ContentValues cv = new ContentValues();
        if(_3DdataLoadState!=0) {
            cv.put("_3DdataLoadState", _3DdataLoadState);
        }
        if(_3DzipState!=0) {
            cv.put("_3DzipState", _3DzipState);
        }

        if(_3D_downLoadUrl!=null){
            cv.put("_3DdownLoadUrl", _3D_downLoadUrl);
        }
        if(_3d_unzipPath!=null){
            cv.put("_3dUnzipPath", _3d_unzipPath);
        }
        //download total size,or download size
        if(_3DtotalSize!=0) {
            cv.put("_3DtotalSize", _3DtotalSize);
        }
        if(_3DdownSize!=0) {
            cv.put("_3DdownSize", _3DdownSize);
        }

        // The update matches on f_id only, so a row with that id must already exist; if none does,
        // nothing changes.
        database.update("media", cv, " f_id = ?", new String[]{media.getId()});
    }

    /**
     * 重置下载状态
     */
    public boolean resetStaleStates(){
        // Only f_id is read from these columns; the other columns are selected but unused.
        String[] columns = new String[]{"f_id","_3DdataLoadState","_3DzipState","_3DdownLoadUrl","_3dUnzipPath","_3DtotalSize","_3DdownSize"};
        try {
            // First pass: every row whose load state is 98 gets load state 91 through save3DInfo,
            // which leaves its other columns untouched.
            Cursor cursor = database.query("media", columns, "_3DdataLoadState=?",
                    new String[]{"98"}, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                Media media = new Media();
                media.setId(id);
                media.set_3DdataLoadState(91);
                save3DInfo(media);
            }
            cursor.close();

            // Second pass: this selects rows by zip state 95 but, like the first pass, writes only
            // load state 91. _3DzipState stays 95 because save3DInfo writes only the fields that
            // are set.
            Cursor zipCursor = database.query("media", columns, "_3DzipState=?",
                    new String[]{"95"}, null, null, null);
            while (zipCursor.moveToNext()) {
                String id = zipCursor.getString(zipCursor.getColumnIndex("f_id"));
                Media media = new Media();
                media.setId(id);
                media.set_3DdataLoadState(91);
                save3DInfo(media);
            }
            zipCursor.close();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 从数据库读取信息到媒体对象
     * @param cursor 数据库
     * @param media 媒体对象
     * @param errorMsg 错误信息
     * @return 是否成功
     */
    public boolean readCursorInto3DInfo(Cursor cursor, Media media, StringBuffer errorMsg){
        // Each failure appends to errorMsg without clearing it, so any earlier text the caller put
        // there stays in front of the new message.
        if(cursor==null){
            errorMsg.append("cursor is null!");
            return false;
        }
        if(media==null){
            errorMsg.append("media is null!");
            return false;
        }
        // The cursor must already sit on a row and include all six 3D columns; getColumnIndex
        // gives -1 for a column that is absent.
        int _3DdataLoadState = cursor.getInt(cursor.getColumnIndex("_3DdataLoadState"));
        int _3DzipState = cursor.getInt(cursor.getColumnIndex("_3DzipState"));
        String _3DdownLoadUrl = cursor.getString(cursor.getColumnIndex("_3DdownLoadUrl"));
        String _3dUnzipPath = cursor.getString(cursor.getColumnIndex("_3dUnzipPath"));
        double _3DtotalSize = cursor.getDouble(cursor.getColumnIndex("_3DtotalSize"));
        double _3DdownSize = cursor.getDouble(cursor.getColumnIndex("_3DdownSize"));

        // Every field is overwritten, including with null or 0, unlike save3DInfo, which skips
        // those values.
        media.set_3DtotalSize(_3DtotalSize);
        media.set_3DdataLoadState(_3DdataLoadState);
        media.set_3DzipState(_3DzipState);
        media.set_3DdownLoadUrl(_3DdownLoadUrl);//3DdownLoadUrl
        media.set_3DdownSize(_3DdownSize);
        media.set_3dUnzipPath(_3dUnzipPath);

        return true;
    }

    /**
     * 判断 db中是否包括 media
     * @param fileName 媒体id
     * @return 是否存在
     */
    public boolean hasMediaRecord(String fileName){
        // The whole row is selected only to test whether it exists; one moveToNext answers that.
        String sql = "select * from media where f_id =?";
        Cursor cursor = database.rawQuery(sql, new String[]{fileName});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * 加载3D信息
     * @param id id
     * @param media 媒体对象
     * @return 是否加载3D媒体信息
     */
    public boolean load3DInfo(String id, Media media) {
        // An unknown id returns false before any query, and media is left unchanged.
        if(!hasMediaRecord(id)){
            return false;
        }
        String[] columns = new String[]{"_3DdataLoadState","_3DzipState","_3DdownLoadUrl","_3dUnzipPath","_3DtotalSize","_3DdownSize"};
        try {
            Cursor cursor = database.query("media", columns, "f_id=?",
                    new String[]{id}, null, null, null);
            // If several rows share the id, each overwrites the last, and the values of the final
            // row are what media keeps.
            while (cursor.moveToNext()) {
                double _3DdownSize = cursor.getDouble(cursor.getColumnIndex("_3DdownSize"));
                double _3DtotalSize = cursor.getDouble(cursor.getColumnIndex("_3DtotalSize"));
                int _3DdataLoadState = cursor.getInt(cursor.getColumnIndex("_3DdataLoadState"));
                int _3DzipState = cursor.getInt(cursor.getColumnIndex("_3DzipState"));
                String _3DdownLoadUrl = cursor.getString(cursor.getColumnIndex("_3DdownLoadUrl"));
                String _3dUnzipPath = cursor.getString(cursor.getColumnIndex("_3dUnzipPath"));

                media.set_3dUnzipPath(_3dUnzipPath);
                media.set_3DdataLoadState(_3DdataLoadState);
                media.set_3DzipState(_3DzipState);
                media.set_3DdownSize(_3DdownSize);
                media.set_3DtotalSize(_3DtotalSize);
                media.set_3DdownLoadUrl(_3DdownLoadUrl);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        // True also covers the case where the row disappears between the existence check and this
        // query; media is then left as it was.
        return true;
    }

    /**
     * 删除媒体信息
     * @param galleryId galleryId
     * @param errorMsg 错误信息
     * @return 是否删除3D媒体信息
     */
    public boolean deleteMediaInfos(String galleryId, StringBuffer errorMsg){
        // errorMsg is cleared first, so after a call it holds only this call's message.
        errorMsg.setLength(0);
        if(TextUtils.isEmpty(galleryId)){
            errorMsg.append("delete3DMediaInfos galleryId 为NULL!");
            return false;
        }

        //3D
        database.delete("media", "f_galleryid=? and f_type = ?", new String[]{galleryId, "4"});

        // Returns true whether or not any rows of type 4 existed for the gallery.
        return true;
    }

    /**
     * 检查3D列是否存在，不存在则创建
     * @param errorMsg 错误信息
     * @return 是否成功
     */
    public boolean checkColumns3D(StringBuffer errorMsg) {
        //check _3DdataLoadState
        if(!DbUtil.checkColumnExists2(database, "media", "_3DdataLoadState", errorMsg)) {
            // The columns are checked one by one in a fixed order; the first failure returns
            // false, and later columns are left unchecked. Columns added before the failure
            // remain.
            try {
                // Existing rows get the DEFAULT value when the column is added, here load state
                // 99. Zip state gets 96, and both sizes get 0.
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdataLoadState INTEGER(4) DEFAULT 99 ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check3DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check3DMediaFields error: "+e.getMessage());
                return false;
            }
        }
        //check _3DzipState
        if(!DbUtil.checkColumnExists2(database, "media", "_3DzipState", errorMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DzipState INTEGER(4) DEFAULT 96 ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check3DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check3DMediaFields error: "+e.getMessage());
                return false;
            }
        }
        //check _3DdownLoadUrl
        if(!DbUtil.checkColumnExists2(database, "media", "_3DdownLoadUrl", errorMsg)) {
            try {
                // The URL and unzip-path columns have no default, so existing rows read back null
                // for them.
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdownLoadUrl VARCHAR ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check3DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check3DMediaFields error: "+e.getMessage());
                return false;
            }
        }
        //check _3dUnzipPath
        if(!DbUtil.checkColumnExists2(database, "media", "_3dUnzipPath", errorMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3dUnzipPath VARCHAR ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check3DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check3DMediaFields error: "+e.getMessage());
                return false;
            }
        }
        //check _3DtotalSize
        if(!DbUtil.checkColumnExists2(database, "media", "_3DtotalSize", errorMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DtotalSize REAL DEFAULT 0 ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check3DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check3DMediaFields error: "+e.getMessage());
                return false;
            }
        }
        //check _3DdownSize
        if(!DbUtil.checkColumnExists2(database, "media", "_3DdownSize", errorMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdownSize REAL DEFAULT 0 ", "media");
                database.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                errorMsg.append("check3DMediaFields error: "+e.getMessage());
                LogWriter.writeErrorLog(context, "check3DMediaFields error: "+e.getMessage());
                return false;
            }
        }

        // Reached only when all six columns either existed or were added without error.
        return true;
    }

}
