/*
 * Names three table constants and declares reads that map rows into bean classes the caller
 * supplies, plus copying a database file under a new name with a StringBuffer for messages.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.dao;

import java.util.List;

/**
 * 配置基础信息数据库接口， 记录 tbtsk_group、table_info、task_fields三个表的信息
 */
public interface ConfigTaskDao {
    public static final String TABLE_TASK_GROUP = "tbtsk_group"; //表group
    public static final String TABLE_TASK_INFO = "table_info";    //所有关联的表信息
    public static final String TABLE_TASK_FIELD = "task_fields"; //当前有效表的聚合信息


    public <T> List<T> getConfigTaskInfos(Class<T> bean);

    /**
     * Field rows are filtered by table name and returned as instances of the class passed in.
     */
    public <P> List<P> getTaskFieldsByTableName(Class<P> fields, String tableName);

    public boolean copyDbFileAndRename(String dbName,final StringBuffer msg);

}
