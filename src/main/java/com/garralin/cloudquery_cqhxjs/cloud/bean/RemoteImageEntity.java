/*
 * Extends ImageEntity with a metadata text field that is empty by default.
 */
package com.garralin.cloudquery_cqhxjs.cloud.bean;

public class RemoteImageEntity extends ImageEntity {

	public String metaInfo = "";  //遥感影像数据创建信息
	
}
