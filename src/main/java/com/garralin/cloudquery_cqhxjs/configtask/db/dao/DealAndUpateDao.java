package com.garralin.cloudquery_cqhxjs.configtask.db.dao;

/**
 * app升级时数据库更新的接口
 */
public interface DealAndUpateDao {

    /**
     * 更新表
     * @param msg
     * @return
     */
    public boolean updateTable( final StringBuffer msg);
    /**
     * 更新新加的表 及其表中视图
     * @param msg
     * @return
     */
    public boolean addMediaTables( final StringBuffer msg);
    /**
     * 独立处理一些数据
     * @param msg
     * @return
     */
    public boolean dealOtherTables( final StringBuffer msg);

}
