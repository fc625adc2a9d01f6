/*
 * The upload steps are two boolean calls, each writing failure text into the caller's
 * StringBuffer.
 */
package com.garralin.cloudquery_cqhxjs.configtask.upload;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;

import java.util.List;

public interface UploadAction
{
	boolean initUploadDb(String dbPath, String configInfoId, StringBuffer errMsg);

	boolean initUploadDbDatas(List<ConfigTaskTuban> pois, StringBuffer errMsg);
}
