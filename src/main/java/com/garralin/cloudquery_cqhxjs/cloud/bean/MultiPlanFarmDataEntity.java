/*
 * Has the same shape as MultiLandTypeDataEntity but holds PlanFarmEntity items, plus an integer
 * dataType that selects between farmland and planning data and defaults to 0; both lists start
 * empty.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import com.garralin.cloudquery_cqhxjs.app.SortType;

import java.util.ArrayList;
import java.util.List;

public class MultiPlanFarmDataEntity {
	public String analyzeName;
	public String showtext;
	public List<PlanFarmEntity> planFarmEntities = new ArrayList<PlanFarmEntity>();
	public SortType mjSortType = SortType.Desc;// 数据集面积排序方式
	public CloudQueryItem cloudQueryItem;
	public ImageEntity imageEntity;
	public boolean isShowTable = false;//默认不显示图表
	public List<CommonValue> commonValueList = new ArrayList<CommonValue>();
	public int dataType = 0;//数据类型 0为基本农田，1为规划分析

}
