/*
 * Declares the operations for working with lists of ConfigTaskTuban records: deleting one record,
 * with a caller-supplied StringBuffer for an error message, receiving a loaded list, loading,
 * searching and paging by key and FilterBean, four separate counts, listing the TaskFields that
 * have no value, and sharing one record.
 */
package com.garralin.cloudquery_cqhxjs.configtask.presenter;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;

import java.util.List;

public interface ConfigTaskListContact {
    public boolean deleteConfigTaskTuban(ConfigTaskTuban tuban, StringBuffer sb_errormsg) ;
    public void receiveTubanList(List<ConfigTaskTuban> tubans);
    public void loadMoreDatas(ConfigTaskInfo taskInfo,String strKey, List<ConfigTaskTuban> items, FilterBean filter);
    public void searchDatas(ConfigTaskInfo taskInfo,String strKey, FilterBean filter);
    public void initDatas(String strKey, FilterBean filter);
    public List<TaskField> getNoValueFields();
    public int getTubanSize();
    public int getXfTubanSize();
    public int getMyTubanSize();
    public int getTubanUnSubSize();
    public void shareTuban(ConfigTaskTuban tuban);
}
