/*
 * Tracks one analysis run; id, cloudId, layerPic and imageTableName start null, and isSuccess and
 * long_polygon are integers starting at 0.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

/**
 * 云检测处理信息
 * 存储云检测状态，获取分析是否成功
 */
public class SummaryEntity {
	public String id;
	public String analyzeType = "";
	public int isSuccess = 0;
	public String cloudId;
	public String finishTime = "";
	public int long_polygon = 0;
	public byte[] layerPic = null; // 专题图
	public String imageTableName = null; // 图片表名
}
