/*
 * Contract for reading and writing records of type T and Media entries. Queries come as raw SQL,
 * as column, where and order pieces, or by table name, and writes cover bulk and single inserts
 * plus updates and deletes by where clause, along with raw SQL execution and vacuum. Many methods
 * take a StringBuffer alongside the boolean or list they return. Overloads that take a
 * SQLiteDatabase let a caller run several calls on one database handle it already holds.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;

import java.util.List;

public interface ConfigTaskDataDao<T> {
    /**
     * 查询所有的 并且返回制定的bean的集合
     * @param sql
     * @return
     */
    public List<T> selectDatas(String sql, final StringBuffer msg);

    /**
     * Counts with no filter; the two-argument overload further down takes a where clause and its
     * arguments.
     */
    public int selectDatasSize();

    public int selectNotStartDatasSize();

    public int selectUpdatedDatasSize();

    /**
     * 查询挂起图斑的个数
     * @return
     */
    public int selectXfDatasSize();

    public int selectMyDatasSize();


    /**
     * 查询所有的 并且返回制定的bean的集合
     */
    public List<T> selectDatas( String [] columnms, String where, String [] value, String group, String order, final StringBuffer msg);

    /**
     * The where clause takes value as its arguments, in the same form as the selectDatas overload
     * above it.
     */
    public int selectDatasSize(String where, String [] value);


    /**
     * 查询所有的 并且返回制定的bean的集合
     */
    public List<T> selectDatas( String tableName,String [] columnms, String where, String order, final StringBuffer msg);

    /**
     * 插入数据,通过requestId更新数据,如果不存在就插入新的
     * @param tubans
     * @param startIndex 开始下标
     * @param endIndex 截止 --不包含
     * @param isLoadedOnGallery
     * @param msg
     * @return
     */
    public boolean updateDatas(List<ConfigTaskTuban> tubans,int startIndex,int endIndex,boolean isLoadedOnGallery,final StringBuffer msg);

    /**
     * 根据图斑的requestId 批量插入图斑数据
     * @param columnms
     * @return
     */
    public boolean insertDatas( List<T> columnms, final StringBuffer msg);
    /**
     * 根据图斑的requestId 批量插入图斑数据
     * @param columnms
     * @return
     */
    public boolean insertWithUpadateDatas( List<T> columnms, final StringBuffer msg);

    /**
     * Single-record counterpart of insertDatas, with the same StringBuffer parameter and boolean
     * result.
     */
    public boolean insertData( T columnms, final StringBuffer msg);

    /**
     * 根据条件删除
     */
    void deleteData(String whereClause, String[] whereArgs);

    /**
     * 根据条件删除
     */
    void deleteData(String whereClause);

    /**
     * 删除所有数据
     */
    void deleteAllDatas();

    /**
     * 根据条件更新数据
     * @return
     */
    boolean updateData( T values, String whereClause, String[] whereArgs);

    /**
     * 根据条件更新数据
     * @return
     */
    boolean updateData(SQLiteDatabase db, T values, String whereClause, String[] whereArgs);

    /**
     * 插入多媒体库的数据
     * @return
     */
    public boolean insertMedia( Media media, final StringBuffer msg);


    /**
     * Takes a whereClause with no argument array, so any values must already be written into the
     * clause text.
     */
    public List<Media> selectMediasByGalleryId(String whereClause, final StringBuffer msg);

    /**
     * 根据条件删除多媒体库中得数据
     */
    void deleteMedia(String whereClause, String[] whereArgs);

    /**
     * 根据条件更新媒体库数据
     * @return
     */
    boolean updateMedia(Media values, String whereClause, String[] whereArgs);

    /**
     * 根据条件更新上传状态
     * @return
     */
    boolean updateMediaStatus(boolean isUpload,String whereClause, String[] whereArgs);

    /**
     * 判断这个数据id的数据是不是app创建的
     * @param requestId
     * @return
     */
    public boolean checkIsMyCreate(String requestId);

    /**
     * Media counterpart of the column-based selectDatas overload, with the same parameter order.
     */
    public List<Media> selectMedias( String [] columnms, String where, String [] value, String group, String order, StringBuffer stringBuffer);

    /**
     * Media counterpart of the table-name selectDatas overload.
     */
    public List<Media> selectMedias( String tableName,String [] columnms, String where, String order, StringBuffer buffer);

    /**
     * Media counterpart of selectDatas(String, StringBuffer), returning Media instead of T.
     */
    public List<Media> selectMedias(String sql, StringBuffer stringBuffer);
    /**
     * Runs the query on the database handle passed in, unlike selectDatas(String, StringBuffer),
     * which takes none.
     */
    public List<T> selectDatas(SQLiteDatabase db,String sql, StringBuffer stringBuffer);

    /**
     * Sets an integer status on the rows that match where and value, using the database handle
     * passed in, and reports the outcome as a boolean.
     */
    public boolean updateIsmy(SQLiteDatabase db,int status,String where,String[] value);

    /**
     * 执行sql语句
     */
    void execSQL(String sql);

    /**
     * 数据库压缩
     */
    boolean vacuum(final StringBuffer msg);
}
