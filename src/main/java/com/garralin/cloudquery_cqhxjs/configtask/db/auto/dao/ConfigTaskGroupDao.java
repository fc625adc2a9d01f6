package com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao;

import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskInfo;

import java.util.List;

/**
 * T is the group row type an implementation returns, for example TaskGroupInfo.
 */
public interface ConfigTaskGroupDao<T> {
    /**
     * 描述：获取文档中所有的分组
     * @methodName  getAllTaskGroupInfos
     * @return List<T>
     */
    List<T> getAllTaskGroupInfos();

    /**
     * 描述：根据groupCode筛选所有的分组信息
     */
    List<T> getTaskGroupInfosByGroupCode(GroupCode groupCode);

    /**
     * 描述：根据groupCode筛选所有的分组信息,按顺序排序(从小到大排序)
     */
    List<T> getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode groupCode);


    /**
     * 描述：同一个表有多个item，对应不同的字段分组
     * @methodName getTabInfos
     * @return List<TabTaskInfo>
     */
    List<TabTaskInfo> getTabInfos();

    /**
     * 描述：根据分组id获取单条数据
     * @methodName getGroupInfoById
     * @param selGroupId  组 id(当选中的属性查询的时候，使用id查询结果比较准确)
     */
    T getGroupInfoById(String selGroupId);

    /**
     * 描述： 根据 表名查询所有的信息
     */
    TabTaskInfo getTabInfo(String tableName);


    boolean checkGroupExist();
}
