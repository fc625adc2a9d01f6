/*
 * Generic contract for stored configuration records of type T: list all, look up, update, add and
 * delete, with lookup and delete keyed by a configinfo string.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.dao;

import java.util.List;

/**
 * 所有配置信息基础数据库的接口
 */
public interface AllConfigInfoDao<T> {

    public List<T> getAllLowerConfigTask();

    public T getLowerConfigTask(String configinfo);

    public void updateLowerConfigTask(T configTask);

    public void addLowerConfigTask(T configTask);

    public void deleteLowerConfigTask(String configinfo);

}
