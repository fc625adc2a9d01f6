/*
 * Writes missions and their media records into a separate upload database, UPTMP.db, and reads
 * them back for upload. initUptmpDb must succeed before any other call, because every read and
 * write goes through the public database field it sets; closeUPTMPDb closes it.
 * saveMissionAndMedias writes one mission row and then one Media row for each of its media, read
 * from MissionDbManager. Each Media row starts with IsSuccess 0, which callers read and update by
 * ID. A single instance holds the context from the first getInstance call.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.UtilsAssetsFile;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UploadDb {

    private static UploadDb instance = null;

    private Context context;

    private UploadDb(Context context){
        this.context = context;
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static UploadDb getInstance(Context context) {
        if(instance == null){
            instance = new UploadDb(context);
        }

        return instance;
    }

    //上传成功状态
    public int getMediaIsSuccess(String mediaId, StringBuffer errorBuffer){
        // Returns IsSuccess of the last matching row, or 0 when no row matches or the query fails,
        // with the error text in the buffer.
        errorBuffer.setLength(0);
        Cursor cursor = null;
        int iRet = 0;
        try {
            // Only the table name is formatted in; the ID is bound as a parameter.
            String sql = String.format(Locale.getDefault(), "select IsSuccess from %s where ID = ?",
                    "Media");
            cursor = database.rawQuery(sql, new String[]{mediaId});
            while (cursor.moveToNext()) {
                iRet = cursor.getInt(0);
            }
        }catch (Exception e){
            errorBuffer.append("getMediaIsSuccess error: ").append(e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return iRet;
    }


    //更新上传成功状态
    public boolean updateMediaIsSuccess(String mediaId, int success, StringBuffer errorBuffer){
        errorBuffer.setLength(0);
        boolean bRet = true;
        try{
            // The status goes in as an integer literal, formatted with Locale.US so its digits are
            // plain ASCII; the ID is bound.
            String sql = String.format(Locale.US, "update %s set IsSuccess = %d where ID = ?",
                    "Media", success);
            database.execSQL(sql, new Object[]{mediaId});
        }catch (Exception e){
            bRet = false;
            errorBuffer.append("updateMediaIsSuccess error: ").append(e.toString());
        }

        return bRet;
    }

    public boolean saveMissionAndMedias(Mission mission, String areaCode, String taskCode, StringBuffer errorBuffer){
        boolean bRet = false;
        // The loop runs once; media rows are written only when the mission row was written.
        do{
            if(writeMissionToDbExport(mission, errorBuffer)){
                if(writeMediasForMission(mission, areaCode, taskCode, errorBuffer)){
                    bRet = true;
                }
            }
        }while (false);
        return bRet;
    }

    //写入数据
    public boolean writeMissionToDbExport(Mission mission, StringBuffer errorBuffer){
        boolean bRet = true;
        errorBuffer.setLength(0);
        int isMyCreate = mission.isMyCreate? 1 : 0;
        String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
        String ylbh = mission.isMyCreate ? mission.tbbh : "";
        try{
            String sql =
                    "insert into Mission(" +
                            "f_id," +
                            "f_xzqdm," +
                            "f_xzqmc," +
                            "f_xzb," +
                            "f_yzb," +
                            "f_tbmj, " +
                            "f_tbbh, " +
                            "f_jkbsm, " +
                            "f_layerType_code," +
                            "f_isMyCreate, " +
                            "f_wyjl, " +
                            "f_wyjg," +
                            "f_wylx," +
                            "f_shape" +
                            ")values(" +
                            "?,?,?,?,?, ?,?,?,?,?,?,?,?,?)";
            //写WKTGeometry
            WKTReader wktReader = new WKTReader();
            // The WKT shape is parsed and stored in f_shape as WKB bytes; a parse error is caught
            // below and returns false.
            Geometry geometry = wktReader.read(mission.shape);
            WKBWriter wkbWriter = new WKBWriter();
            byte[] shape = wkbWriter.write(geometry);

            // String.valueOf turns a null field into the text "null"; the center gives f_xzb as
            // longitude and f_yzb as latitude.
            database.execSQL(sql, new Object[]{
                    String.valueOf(mission.id), String.valueOf(mission.xzqdm), String.valueOf(mission.xzqmc),
                    mission.center.dLon, mission.center.dLat,
                    mission.tbmj, String.valueOf(tbbh), String.valueOf(StringUtil.getString(ylbh, "")),
                    String.valueOf(mission.taskCode), isMyCreate, String.valueOf(mission.wyjl),
                    mission.wyjg, String.valueOf(mission.wylx), shape});
        }catch (Exception e){
            errorBuffer.append("writeMissionToDbExport error: ").append(e.toString());
            bRet = false;
        }

        return bRet;
    }

    public boolean writeMediaToDbExport(MissionMedia media, String areaCode, String taskCode, StringBuffer errorBuffer){
        boolean bRet = true;
        // This timestamp is used only inside the photo path; the UpdateTime column takes
        // media.updateTime.
        long updateTime = System.currentTimeMillis();
        errorBuffer.setLength(0);
        //处理路径
        if(media.type == 1){
            media.photoPath = "media/" + media.areaCode + "/" + taskCode + "/" + media.jcbh +
                    "/" + areaCode + "/" + updateTime + "/" + media.type + "/" + media.subType + "/" +
                    media.index + ".jpg";
        }else if(media.type == 2){
            media.photoPath = "media/" + media.areaCode + "/" + taskCode + "/" + media.jcbh +
                    "/" + areaCode + "/" + updateTime + "/" + media.type + "/" + media.index + ".jpg";
        }else{
            media.photoPath = "media/" + media.areaCode + "/" + taskCode + "/" + media.jcbh +
                    "/" + areaCode + "/" + updateTime + "/" + media.type + "/" + media.index + ".mp4";
        }

        String videoInfo =StringUtil.getString(media.videoInfo,"null","");
        try{

            String sql =
                    "insert into Media(" +
                            "ID, " +
                            "Jcbh," +
                            "Jctbid, " +
                            "Type, " +
                            "UpdateTime," +
                            "Angle," +
                            "Lon, " +
                            "Lat, " +
                            "AreaCode, " +
                            "SubType, " +
                            "MediaIndex, " +
                            "PhotoPath," +
                            "IsSuccess," +
                            "layerType, " +
                            "checkcode,"+
                            "VideoInfo"+
                            ") values(" +
                            "?, ?, ?, " +
                            "?, ?, ?," +
                            " ?, ?," +
                            "?, ?, ?," +
                            "?, ?, ?, " +
                            "?,?)";
            // IsSuccess always starts at 0, and the layerType column receives the taskCode
            // argument.
            database.execSQL(sql, new Object[]{
                    String.valueOf(media.id), String.valueOf(media.jcbh), String.valueOf(media.jctbid),
                    media.type, String.valueOf(media.updateTime), media.angle,
                    media.pos.dLon, media.pos.dLat,
                    String.valueOf(media.areaCode), media.subType, media.index,
                    String.valueOf(media.photoPath), 0, String.valueOf(taskCode),
                    String.valueOf(media.checkCode), String.valueOf(videoInfo)});

        }catch (Exception e){
            errorBuffer.append("writeMediaToDbExport error: ").append(e.toString());
            bRet = false;
        }

        return bRet;
    }

    //写入当前任务的所有图片
    public boolean writeMediasForMission(Mission mission, String areaCode, String taskCode, StringBuffer errorBuffer){
        boolean bRet = false;
        List<MissionMedia> medias = new ArrayList<>();
        // Media are looked up with the taskCode argument but written with mission.taskCode.
        MissionDbManager.getInstance(context).loadMissionMedias(mission.id, medias, taskCode, errorBuffer);
        // Stops at the first media that fails and returns false; rows written before it stay in
        // the table.
        for (int i = 0; i < medias.size(); i++) {
            if(!writeMediaToDbExport(medias.get(i), areaCode, mission.taskCode, errorBuffer)){
                return bRet;
            }
        }
        bRet = true;
        return bRet;
    }

    public boolean initUptmpDb(Boolean bnew, StringBuffer errorBuffer){

        boolean bRet = true;
        errorBuffer.setLength(0);
        String path = SurveyApp.WYJZ_DB_DIR_PATH + File.separator + "UPTMP.db";
        do{
            // With bnew false the existing file is opened read-write; with true it is deleted and
            // a template copy from the app assets is opened.
            if(!bnew){
                try{
                    database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                }catch (Exception e){
                    errorBuffer.append("init UPTMP.db error: ").append(e.toString());
                    bRet = false;
                }
            }else {
                File filePath = new File(path);
                if (filePath.exists()) {
                    filePath.delete();
                }
                if (!filePath.exists()) {
                    //取DB
                    UtilsAssetsFile.exportAssetFile(context, "UPTMP.db", path, true);
                }
                Cursor cursor = null;
                try {
                    database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);

                    // This query only logs whether the mission table has an f_jkbsm column; the
                    // result depends only on whether opening and querying throw.
                    String sql = "select * from mission";
                    cursor = database.rawQuery(sql, null);

                    int cl = cursor.getColumnIndex("f_jkbsm");

                    Log.i("test","initUptmpDb: " +  (cl!=-1));
                } catch (Exception e) {
                    errorBuffer.append("init UPTMP.db error: ").append(e.toString());
                    bRet = false;
                }finally {
                    if(cursor != null)
                        cursor.close();
                }
            }

        }while (false);

        return bRet;
    }
    /**
     * The buffer is not cleared here, and the database field keeps its reference after closing.
     */
    public boolean closeUPTMPDb(StringBuffer errorBuffer){
        try {
            if(database != null) {
                database.close();
            }
        }catch (Exception ex){
            errorBuffer.append("closeUPTMPDb error: ").append(ex.toString());
            return false;
        }
        return true;
    }




    //读取表中的Media
    public boolean getUploadMedia(List<MissionMedia> mediaArr, String taskCode, StringBuffer errorBuffer){
        boolean bRet = true;
        errorBuffer.setLength(0);
        Cursor cursor = null;
        try{
            // Reads every Media row without filtering; taskCode is passed on to loadMediaFromMedia
            // to fill in each record.
            String sql = String.format("select ID, PhotoPath,IsSuccess from %s", "Media");
            cursor = database.rawQuery(sql, null);
            while(cursor.moveToNext()){
                MissionMedia media = new MissionMedia();
                media.id = cursor.getString(0);
                media.photoPath = cursor.getString(1);
                media.IsSuccess = cursor.getInt(2);
                MissionDbManager.getInstance(context).loadMediaFromMedia(media, taskCode, errorBuffer);
                // Records are appended to the caller's list, so rows read before an error stay in
                // it.
                mediaArr.add(media);
            }
        }catch (Exception e){
            bRet = false;
            errorBuffer.append("getUploadMedia error: ").append(e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return bRet;
    }



    //读取表中的Mission
    public boolean getUploadMission(List<Mission> mediaArr, StringBuffer errorBuffer){
        boolean bRet = false;
        errorBuffer.setLength(0);
        Cursor cursor = null;
        try{
            // Only f_id is read; every other Mission field keeps its default.
            String sql = String.format("select f_id from Mission");
            cursor = database.rawQuery(sql, null);
            while(cursor.moveToNext()){
                Mission mission = new Mission();
                mission.id = cursor.getString(0);
                mediaArr.add(mission);
            }
            bRet = true;
        }catch (Exception e){
            errorBuffer.append("getUploadMission error: ").append(e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return bRet;
    }

    /**
     * Null until initUptmpDb succeeds; before that each read or write fails inside its try block
     * and reports through the buffer.
     */
    public SQLiteDatabase database = null;
}
