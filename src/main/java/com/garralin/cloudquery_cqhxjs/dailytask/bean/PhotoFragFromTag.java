package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 * 判断照片页面启动是由哪个界面启动的，封装启动该页面时获取传递的信息
 *
 */

public enum PhotoFragFromTag {
    /**
     * Declaration order fixes ordinal(); reordering changes any stored ordinal values.
     */
    FROM_SNAP, // 从快照中启动
    FROM_TASK, // 从固定任务中启动
    FROM_CLOUD, // 从云查询中启动
    FROM_LZGD_TASK //从落章固地中启动
}
