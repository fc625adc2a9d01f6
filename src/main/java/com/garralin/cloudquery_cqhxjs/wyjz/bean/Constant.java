/*
 * Shared constants for the survey module: the submission batch size, a grid column count, two
 * pseudo-layer codes for the layer table, and string actions used to broadcast mission, task,
 * region and offline-map changes.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

public class Constant {
    /**提交的数量*/
    public static final int SUBMIT_NUM = 10;
    
    public static final int GRID_COLUMN = 3;

    /**图层表格中全部图斑分类编码以及名称*/
    public static final String ALL_LAYER_CODE = "-1";
    /**
     * The two pseudo-layer codes, "-1" here and "-2" below, must stay distinct so the all-parcels
     * entry and the new-parcels entry can be told apart by code alone.
     */
    public static final String ALL_LAYER_NAME = "全部图斑";

    /**图层表格中新增图斑分类编码以及名称*/
    public static final String NEW_LAYER_CODE = "-2";
    public static final String NEW_LAYER_NAME = "新增图斑";
    
    /**任务相关广播*/
    public static final String BROADCAST_MISSION_NEW = "mission.new";
    public static final String BROADCAST_MISSION_REVOKE = "mission.revoke";
    public static final String BROADCAST_MISSION_LOAD = "mission.load";
    public static final String BROADCAST_MISSION_ADD = "mission.add";
    public static final String BROADCAST_MISSION_DEL = "mission.del";
    public static final String BROADCAST_MISSION_STATE_CHANGE = "mission.state.change";
    /**行政区变化*/
    public static final String BROADCAST_REGION_CHANGE = "region.change";

    /**任务区域变化*/
    public static final String BROADCAST_TASK_AREA_CHANGE = "task.area.change";
    /**提交*/
    public static final String BROADCAST_TASK_SUBMIT = "task.submit";
    /**删除任务*/
    public static final String BROADCAST_TASK_SOURCE_DEL = "source.task.del";
    public static final String BROADCAST_MISSION_SOURCE_DEL = "source.mission.del";

    /**修改离线地图*/
    public static final String BROADCAST_OFFLINE_MAP_CHANGE = "offlienmap.change";
}
