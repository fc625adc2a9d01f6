/*
 * Sorts regions in ascending order of level using Integer.compare, so equal levels tie and no
 * subtraction can overflow.
 */
package com.garralin.cloudquery_cqhxjs.regist;

import java.util.Comparator;

/**
 * 行政区按级别从高到低（级别数值从小到大）排序
 */
public class RegionComparator implements Comparator<RegionBean> {

    @Override
    public int compare(RegionBean o1, RegionBean o2) {
        return Integer.compare(o1.getLevel(), o2.getLevel());
    }
}
