/*
 * Groups the land-type items, image and query item for one analysis, sorted by area in descending
 * order and with the table hidden by default; both lists start empty, not null.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

import com.garralin.cloudquery_cqhxjs.app.SortType;

import java.util.ArrayList;
import java.util.List;

public class MultiLandTypeDataEntity {
	public String analyzeName;
	public String showtext;
	public List<LandTypeEntity> landTypeEntities = new ArrayList<LandTypeEntity>();
	public SortType mjSortType = SortType.Desc;// 数据集面积排序方式
	public CloudQueryItem cloudQueryItem;
	public ImageEntity imageEntity;
	public boolean isShowTable = false;//默认不显示图表
	public List<CommonValue> commonValueList = new ArrayList<CommonValue>();

}
