/*
 * Turns a task list screen's filter choices, region selections and search text into SQL conditions
 * for a ConfigTaskDataManager, and hands the resulting pages of ConfigTaskTuban rows back to
 * ConfigTaskListMgr. The inner QueryCondition builds a where clause with ? placeholders and a
 * matching argument array from FilterBean labels, then appends region and search conditions as
 * literal text. initDatas stores its condition in mQueryBean, and the bulk operations (receive
 * all, count, delete, fetch all, check) reuse that stored condition, so they act on the last
 * filtered initDatas query. Paging uses a fixed page of 20 rows, with the offset taken from the
 * size of the list already shown. Other methods build region trees for the filter UI from the
 * table and RegionDatabase, count rows by region code, and pass update, insert and delete calls
 * through to the data manager.
 */
package com.garralin.cloudquery_cqhxjs.configtask.presenter;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * taskDataManager, mode and regionCodeColumn are fixed in the constructor. mQueryBean is the only
 * query state that changes afterwards, and only initDatas with a non-null FilterBean replaces it.
 */
public class ConfigTaskListPresenter implements ConfigTaskListContact {

    /**
     * Supplies the Android context and the two region selection lists that QueryCondition reads.
     * It also receives the result pages and the receive-finished callbacks.
     */
    private ConfigTaskListMgr mgr;
    /**
     * The value 2 makes the "mine" conditions use f_ismy = 1. Any other value uses f_status <> 2
     * instead, in getMyTubanSize, getMyTubanSizeByXzqdm and the ISMY filter.
     */
    private int mode;
    /**
     * Shared error buffer passed to the data manager's select calls. Nothing in this class clears
     * it, so messages from successive calls accumulate.
     */
    private  StringBuffer errorMsg = new StringBuffer();
    private  ConfigTaskDataManager taskDataManager;

    /**
     * Page size for every paged query: with offset n, the query asks for the zero-based rows n to
     * n+19.
     */
    private static final int PAGESIZE = 20;
    /**
     * Holds the condition of the last filtered initDatas call. receiveAllChosenTuban,
     * getAllDataSize, deleteAllSelectData, checkReceiveData and getAllData reuse it. It stays null
     * until such a call, and searchDatas and loadMoreDatas never change it.
     */
    private QueryCondition mQueryBean;
    /**
     * Filter labels are read once from string resources. QueryCondition compares each FilterBean
     * entry with them using equalsIgnoreCase and maps a match to a fixed column value.
     */
    private  String labelWaitingDc;
    private  String labelSupplementDc;
    private  String labelDoneDc;
    private  String labelNotSubmitted;
    private  String labelSubmitted;
    /**
     * ISMY and labelIssued are tested with List.contains, so a filter entry must equal this text
     * exactly, unlike the labels matched with equalsIgnoreCase.
     */
    private  String ISMY;
    private  String labelIssued;
    private  String labelRuralHomestead;
    private  String labelPublicFacility;
    private  String labelCompletedUse;
    private  String labelOpenLand;
    private  String labelOther;
    private  String labelPersonal;
    private  String labelUnit;
    /**
     * Concatenated directly into the raw select strings of initDatas, searchDatas, selectDataById
     * and getLocalCreateTuban.
     */
    private String tableName;
    /**
     * Kept for getNoValueFields, which looks up the parsed config infos by this path.
     */
    private String dbPath;
    /**
     * Column used for region "contains" matches in the count methods, getRegionList and the
     * listTree part of QueryCondition.
     */
    private String regionCodeColumn;

    /**
     * Reads every label through mgr.mContext, so mgr and its context must already be set when the
     * presenter is built.
     */
    public ConfigTaskListPresenter(ConfigTaskListMgr mgr,int mode,String dbPath,String tableName,List<TaskField> taskFields) {
        this.mgr = mgr;
        this.tableName = tableName;
        this.dbPath = dbPath;
        this.mode = mode;
        // The factory receives taskFields as well as the path and table, so the data manager is
        // built for this table's field set.
        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mgr.mContext,dbPath,tableName,taskFields);
        labelWaitingDc = mgr.mContext.getResources().getString(R.string.wdc);
        labelDoneDc = mgr.mContext.getResources().getString(R.string.ydc);
        labelSupplementDc = mgr.mContext.getResources().getString(R.string.bcdc);

        labelNotSubmitted = mgr.mContext.getResources().getString(R.string.wtj);
        labelSubmitted = mgr.mContext.getResources().getString(R.string.ytj);

        ISMY = mgr.mContext.getResources().getString(R.string.str_task_filter_my);
        labelIssued = mgr.mContext.getResources().getString(R.string.str_task_filter_xf);

        labelRuralHomestead = mgr.mContext.getResources().getString(R.string.nczjd);
        labelPublicFacility = mgr.mContext.getResources().getString(R.string.ggssnyd);
        labelCompletedUse = mgr.mContext.getResources().getString(R.string.ywcsyd);
        labelOpenLand = mgr.mContext.getResources().getString(R.string.kjyd);
        labelOther = mgr.mContext.getResources().getString(R.string.qt);

        labelPersonal = mgr.mContext.getResources().getString(R.string.gr);
        labelUnit = mgr.mContext.getResources().getString(R.string.dw);
        // Default column for region searches. The loop below switches it to f_xzqdmsys when the
        // task fields include that column, stopping at the first match.
        regionCodeColumn = "f_xzqdm";
        for (TaskField field : taskFields) {
            if ("f_xzqdmsys".equals(field.f_fieldname)) {
                regionCodeColumn = "f_xzqdmsys";
                break;
            }
        }
    }

    // 转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside a single-quoted SQL literal; for example ab'c
        // becomes ab''c. Null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Loads the first page. Without a FilterBean it runs a plain select of 20 rows. With one it
     * builds a QueryCondition, passing xzqdm as search text when it is non-empty, and remembers
     * that condition for the bulk operations.
     */
    @Override
    public void initDatas(String xzqdm, FilterBean filterBean) {
        List<ConfigTaskTuban> datas = null;
        // The unfiltered query has no where or order clause, so rows come back in whatever order
        // the database returns them.
        String sql = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
        // This branch leaves mQueryBean as it was, so bulk operations keep using the previous
        // filtered condition. While it was never set, getAllDataSize returns 0 and getAllData
        // returns null.
        if(filterBean == null) {//不需要筛选
            datas = taskDataManager.selectDatas(sql,errorMsg);
        } else {
            QueryCondition queryCondition;
            // An empty xzqdm picks the constructor without search text. Otherwise xzqdm is matched
            // as text against f_tbmc and f_tbbh, not as a region code.
            if(TextUtils.isEmpty(xzqdm)) {
                queryCondition = new QueryCondition(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList());
            } else {
                queryCondition = new QueryCondition(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),xzqdm);
            }
            datas = taskDataManager.selectDatas(queryCondition.whereClause, queryCondition.filterArgs, queryCondition.orderClause,
                    "Limit " + PAGESIZE + " offset 0",
                    errorMsg);
            // Stored only after the first page has been fetched with it.
            mQueryBean = queryCondition;
        }

        mgr.setRecyclerDatas(datas, true);
    }

    /**
     * Fetches the next page after the rows already shown. targetList is read only for its size,
     * which becomes the offset. A null targetList reports no more data and no rows.
     */
    @Override
    public void loadMoreDatas(ConfigTaskInfo configTaskInfo,String xzqdm, List<ConfigTaskTuban> targetList, FilterBean filterBean) {
        if(targetList == null) {
            mgr.onLoadMoreResult(false, null);
        } else {
            List<ConfigTaskTuban> datas = null;
            if(filterBean == null) {
                // Without a filter, no where, order or argument values are passed, only the limit
                // clause.
                datas = taskDataManager.selectDatas(null, null, null, "Limit " + PAGESIZE + " offset " + targetList.size(), errorMsg);
            } else {
                // The condition is rebuilt from the current filter and region selections on each
                // call, through the same buildWithInfo path as searchDatas.
                QueryCondition queryCondition = new QueryCondition(configTaskInfo,filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),xzqdm);
                datas = taskDataManager.selectDatas(queryCondition.whereClause,queryCondition.filterArgs,queryCondition.orderClause,"Limit " + PAGESIZE + " offset " + targetList.size(),errorMsg);
            }

            // More data is signalled only when a full page came back. Example: with 45 matching
            // rows and 40 shown, offset 40 returns 5 rows and false. With exactly 40 rows and 20
            // shown, offset 20 returns 20 rows and true, and the next call returns none and false.
            if(CollectionUtil.isNotEmpty(datas) && datas.size() == PAGESIZE) {
                mgr.onLoadMoreResult(true, datas);
            } else {
                mgr.onLoadMoreResult(false, datas);
            }
        }
    }

    /**
     * Marks each received row as mine in the table unless it was created locally or is already
     * marked, then signals completion once.
     */
    @Override
    public void receiveTubanList(List<ConfigTaskTuban> tubanlist) {
        for (ConfigTaskTuban tuban : tubanlist) {
            // Defaults used when a row lacks a field: f_id stays empty and both flags stay 0.
            String f_id = "";
            boolean hasIsMyField = false;
            int f_ismy = 0;
            int f_ismycreate = 0;
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_id".equals(field.f_fieldname)) {
                    // The casts require f_id to be held as a String and both flags as Integer
                    // values. Any other type throws ClassCastException, and a null flag fails on
                    // unboxing.
                    f_id = (String) field.getValue();
                }
                if ("f_ismy".equals(field.f_fieldname)) {
                    f_ismy = (int) field.getValue();
                    hasIsMyField = true;
                }
                if ("f_ismycreate".equals(field.f_fieldname)) {
                    f_ismycreate = (int) field.getValue();
                }
            }
            // Only rows that have an f_ismy field, are not yet marked, and were not created
            // locally are changed. Rows already marked, or with f_ismycreate 1, are skipped
            // without a write.
            if (hasIsMyField && f_ismy == 0 && f_ismycreate == 0) {
                // Changes the in-memory field, so the tuban passed to updateData carries f_ismy =
                // 1.
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        field.setValue(1);
                    }
                }
                // Matches the row by f_id through a placeholder. A row without an f_id field
                // passes the empty string.
                taskDataManager.updateData(tuban, " f_id =? ", new String[]{f_id});
            }
        }
        // Called once after the whole list, also when the list is empty.
        mgr.receiveFinished();
    }

    /**
     * Sets f_ismy = 1 on every row matching the stored condition in one bulk update, then signals
     * completion. mQueryBean must already be set by a filtered initDatas call, because it is read
     * without a null check.
     */
    public void receiveAllChosenTuban() {
        taskDataManager.updateIsmy(1, mQueryBean.whereClause, mQueryBean.filterArgs);
        mgr.receiveFinished();
    }

    /**
     * Counts rows matching the stored condition, or returns 0 when no filtered query has run.
     */
    public int getAllDataSize() {
        return mQueryBean != null ? taskDataManager.selectDatasSize(mQueryBean.whereClause,mQueryBean.filterArgs) : 0;
    }

    /**
     * Deletes every row matching the stored condition. It has the same mQueryBean precondition as
     * receiveAllChosenTuban.
     */
    public void deleteAllSelectData() {
        taskDataManager.deleteData(mQueryBean.whereClause,mQueryBean.filterArgs);
    }

    /**
     * True when at least one row under the stored condition still has f_ismy = 0. The extra test
     * is joined with "and", or used alone when the stored clause is empty or null. The same
     * argument values still fill the placeholders, because the added part has none.
     */
    public boolean checkReceiveData() {
        return mQueryBean != null && taskDataManager.selectDatasSize(TextUtils.isEmpty(mQueryBean.whereClause) ? " f_ismy = 0 " : mQueryBean.whereClause + " and f_ismy = 0 ",mQueryBean.filterArgs) > 0;
    }

    /**
     * Same first-page flow as initDatas. With a filter it always goes through buildWithInfo, so
     * configTaskInfo can choose the search columns, and it does not store the condition in
     * mQueryBean.
     */
    @Override
    public void searchDatas(ConfigTaskInfo configTaskInfo, String xzqdm, FilterBean filterBean) {
        List<ConfigTaskTuban> datas = null;
        // The unfiltered search ignores configTaskInfo and xzqdm and returns the first 20 rows.
        String sql = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
        if(filterBean == null) {
            datas = taskDataManager.selectDatas(sql,errorMsg);
        } else {
            QueryCondition queryCondition = new QueryCondition(configTaskInfo,filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),xzqdm);
            datas = taskDataManager.selectDatas(queryCondition.whereClause, queryCondition.filterArgs,queryCondition.orderClause,
                    "Limit " + PAGESIZE + " offset 0",
                    errorMsg);
        }
        // Hands the first page to mgr the same way initDatas does.
        mgr.setRecyclerDatas(datas, true);
    }

    @Override
    public void shareTuban(ConfigTaskTuban tuban) {

    }

    /**
     * Counts the rows that count as mine. Mode 2 delegates to selectMyDatasSize. Other modes count
     * rows created locally or whose f_status is not 2.
     */
    @Override
    public int getMyTubanSize() {
        if(mode == 2) {
            return taskDataManager.selectMyDatasSize();
        } else {
            return taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2",null);
        }
    }

    /**
     * 统计我承担的和我创建的图斑数量，按行政区代码和已选区划过滤
     * */
    public int getMyTubanSizeByXzqdm(String xzqdm,List<RegionEntity> list) {
        // Region clause built from the village selection in list. It stays empty when list is
        // empty, when nothing is chosen, or when everything is chosen, so those cases count
        // without a region restriction.
        StringBuilder builder = new StringBuilder();
        if(CollectionUtil.isNotEmpty(list)) {
            List<RegionEntity> chosenList = new ArrayList<>();
            boolean isAllChosen = true;//默认全选
            // An entry without children counts as one selectable item. An entry with children
            // contributes only its children, so its own isChosen flag is ignored.
            for (RegionEntity entity : list) {
                if(CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if(entity.isChosen()) {
                        chosenList.add(entity);
                    } else {
                        isAllChosen = false;
                    }
                } else {
                    for (RegionEntity entity1 : entity.getRegionEntityList()) {
                        if(entity1.isChosen()) {
                            chosenList.add(entity1);
                        } else {
                            isAllChosen = false;
                        }
                    }

                }
            }
            if(chosenList.size() > 0 && !isAllChosen) {
                for (RegionEntity entity : chosenList) {
                    // Codes are written unquoted and compared with =, always on f_xzqdmsys
                    // regardless of regionCodeColumn. Example: chosen codes 101 and 102 give "
                    // f_xzqdmsys = 101 or f_xzqdmsys = 102 " once the trailing "or" is cut.
                    builder.append(" f_xzqdmsys = ").append(entity.getCode()).append(" or");
                }
                builder.delete(builder.length() - 2, builder.length());
            }
        }
        String extra = "";
        if(builder.length() > 0) {
            // Wraps the region terms in brackets and joins them with "and", so the "or" terms
            // cannot escape the condition before them.
            extra = " and ( " + builder.toString() + " ) ";
        }

        // xzqdm is bound as a placeholder argument and matched anywhere in regionCodeColumn, so
        // 5001 matches any code that contains those digits.
        String[] likeArgs = new String[]{"%" + xzqdm + "%"};
        int size = 0;
        // In mode 2, a count of -1 from the first query triggers a second count with the condition
        // the other modes use. Any other result, including 0, is returned as is.
        if(mode == 2) {
            size = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_ismy = 1) and " + regionCodeColumn + " like ?" + extra,likeArgs);
            if(size == -1) {
                size = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_status <> 2) and " + regionCodeColumn + " like ?" + extra,likeArgs);
            }
        } else {
            size = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or f_status <> 2) and " + regionCodeColumn + " like ?" + extra,likeArgs);
        }
        return size;
    }

    @Override
    public int getXfTubanSize() {
        return taskDataManager.selectXfDatasSize();
    }

    @Override
    public int getTubanSize() {
        return taskDataManager.selectDatasSize();
    }

    /**
     * Returns a constant 0 without querying the table.
     */
    @Override
    public int getTubanUnSubSize() {
        return 0;
    }

    /**
     * 根据数据库中的区划代码，生成乡镇、村两级的区划筛选列表
     * */
    public void getRegionFilterList(List<RegionEntity> list,String xzqdm,int level, List<RegionEntity> dbList) {
        // Fills list with town entries whose children are village entries, all marked chosen. A
        // non-null list is cleared and refilled. A null argument is replaced by a local list, so
        // callers must pass a list to see the result. If selectXzqdmSysList returns false, list
        // stays empty.
        if(list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        // Groups village entries by parent code. Key "0" collects villages with no code or no
        // known parent.
        Map<String,List<RegionEntity>> map = new HashMap<>();
        List<String> regionList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // Fills regionList with codes from the table for xzqdm, and sb with any error text.
        // Everything else runs only when this returns true.
        if(taskDataManager.selectXzqdmSysList(regionList,xzqdm,sb)) {
            // At level 5, codes from dbList that contain xzqdm are added as extra villages when
            // not already present. At level 4, each such code gets an empty child list, so it
            // appears as a town even without village rows. Lower levels use the table codes alone.
            if(level > 3) {
                for (RegionEntity entity : dbList) {
                    if(!TextUtils.isEmpty(entity.getCode()) && entity.getCode().contains(xzqdm)) {
                        if(level == 5) {
                            if(!regionList.contains(entity.getCode())) {
                                regionList.add(entity.getCode());
                            }
                        } else if(level == 4) {
                            List<RegionEntity> childList = new ArrayList<>();
                            map.put(entity.getCode(),childList);
                        }
                    }
                }
            }

            if(CollectionUtil.isNotEmpty(regionList)) {
                // Numbers the unnamed villages: the first is 其他村, the second 其他村2, the third 其他村3.
                int otherCount = 1;
                for (String region : regionList) { //区划id
                    RegionEntity regionEntity = new RegionEntity();
                    regionEntity.setChosen(true);
                    regionEntity.setCode(region);
                    // Both an empty code and the text "null" go into the unnamed group under key
                    // "0".
                    if(TextUtils.isEmpty(region) || "null".equals(region)) {
                        String otherName = "其他村";
                        if(otherCount > 1) {
                            otherName = "其他村" + otherCount;
                        }
                        otherCount++;
                        regionEntity.setName(otherName);
                        if(map.containsKey("0")) {
                            map.get("0").add(regionEntity);
                        } else {
                            List<RegionEntity> childList = new ArrayList<>();
                            childList.add(regionEntity);
                            map.put("0",childList);
                        }
                    } else {
                        // Falls back to the code itself when RegionDatabase finds no name for it.
                        String areaName = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(region,sb);
                        if(TextUtils.isEmpty(areaName)) {
                            areaName = region;
                        }
                        regionEntity.setName(areaName);
                        // A missing parent code puts the village under key "0".
                        String parentCode = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getParentCode(region,sb);
                        if(TextUtils.isEmpty(parentCode)) {
                            parentCode = "0";
                        }
                        if(map.containsKey(parentCode)) {
                            map.get(parentCode).add(regionEntity);
                        } else {
                            List<RegionEntity> childList = new ArrayList<>();
                            childList.add(regionEntity);
                            map.put(parentCode,childList);
                        }
                    }
                }

                // Numbers unnamed towns as 其他乡镇, 其他乡镇2 and so on, in the same way as the villages
                // above.
                int otherTown = 1;
                // HashMap iteration decides the order of the town entries, not the order in which
                // codes were read. Example: villages A1 and A2 with parent A, plus one empty code,
                // give two towns: A holding A1 and A2, and 0 holding 其他村, each named by lookup or
                // by the fallback.
                for (Map.Entry<String, List<RegionEntity>> entry : map.entrySet()) {
                    String key = entry.getKey();
                    RegionEntity entity = new RegionEntity();
                    entity.setChosen(true);
                    entity.setCode(key);
                    String regionName = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(key,sb);
                    if(TextUtils.isEmpty(regionName)) {
                        String otherName = "其他乡镇";
                        if(otherTown > 1) {
                            otherName = "其他乡镇" + otherTown;
                        }
                        otherTown++;
                        regionName = otherName;
                    }
                    entity.setName(regionName);
                    // The town holds the same list object filled above, including the empty lists
                    // created at level 4.
                    entity.setRegionEntityList(entry.getValue());
                    list.add(entity);
                }
            }
        }
    }

    /**
     * 获取数据库中已有的区划及其上下级区划，并构建成树结构
     * */
    public List<RegionEntity> getRegionList(List<String> codeList) {
        // Builds the region tree for the filter UI from the codes in the table plus codeList. Each
        // code is resolved and all its ancestors are added, and level 1 and level 2 entries also
        // pull in their children. The flat list is then linked into a tree. Returns null when the
        // code query fails or nothing resolves.
        List<String> regionList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // Reads the values of regionCodeColumn. sb receives any error text from this and from
        // every RegionDatabase lookup below.
        if(taskDataManager.selectXzqdmList(regionList,regionCodeColumn,sb)) {
            if(CollectionUtil.isNotEmpty(codeList)) {
                for (String code : codeList) {
                    // Extra codes are cut to their first 6 characters before merging, for example
                    // 500101123000 becomes 500101. Codes already present are skipped.
                    if(code.length() > 6) {
                        code = code.substring(0,6);
                    }
                    if(!regionList.contains(code)) {
                        regionList.add(code);
                    }
                }
            }

            if(CollectionUtil.isNotEmpty(regionList)) {
                // ArraySet drops entries equal to one already added. The scans of finalList below
                // keep the result unique by code.
                Set<RegionEntity> regionSet = new ArraySet<>();
                List<RegionEntity> finalList = new ArrayList<>();
                for (String regionCode : regionList) { //区划id
                    // Empty codes are skipped, and codes that RegionDatabase cannot resolve drop
                    // out here.
                    if(!TextUtils.isEmpty(regionCode)) {
                        RegionEntity regionEntity = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(regionCode, sb);
                        if (regionEntity != null) {
                            regionSet.add(regionEntity);
                        }
                    }
                }

                for (RegionEntity regionEntity : regionSet) {
                    boolean hasAdd = false;
                    // finalList stays unique by code because each add first scans it, so building
                    // it costs time that grows with the square of its size.
                    for (RegionEntity entity : finalList) {
                        if(entity.getCode().equals(regionEntity.getCode())) {
                            hasAdd = true;
                            break;
                        }
                    }
                    if(!hasAdd) {
                        finalList.add(regionEntity);
                    }
                    // Walks up from the parent code, adding each ancestor not yet present. The
                    // loop ends when a lookup returns null.
                    String parentCode = regionEntity.getPcode();
                    RegionEntity parentEntity;
                    do {
                        // Each found entity carries its own pcode, which becomes the next code to
                        // look up.
                        parentEntity = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(parentCode, sb);
                        if(parentEntity != null) {
                            boolean hasAddParent = false;
                            for (RegionEntity entity : finalList) {
                                if(entity.getCode().equals(parentEntity.getCode())) {
                                    hasAddParent = true;
                                    break;
                                }
                            }
                            if(!hasAddParent) {
                                finalList.add(parentEntity);
                                parentCode = parentEntity.getPcode();
                            } else {
                                // An ancestor already in finalList switches the next lookup to
                                // code "0" instead of that ancestor's parent code.
                                parentCode = "0";//已添加，直接跳过
                            }
                        }
                    } while (parentEntity != null);

                    // Level 1 entries add their children, plus the children of any level 2 child.
                    // Level 2 entries add their children. Deeper levels add nothing. A child is
                    // added only if its code is new.
                    if(regionEntity.getLevel() < 3) {
                        if (regionEntity.getLevel() == 1) {
                            List<RegionEntity> towns = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(regionEntity.getCode(),sb);
                            if(CollectionUtil.isNotEmpty(towns)) {
                                for (RegionEntity town : towns) {
                                    if(town != null) {
                                        boolean hasAddTown = false;
                                        for (RegionEntity entity : finalList) {
                                            if(entity.getCode().equals(town.getCode())) {
                                                hasAddTown = true;
                                                break;
                                            }
                                        }
                                        // Grandchildren are fetched only for a town added at this
                                        // point. A town already present keeps whatever children
                                        // were added earlier.
                                        if(!hasAddTown) {
                                            finalList.add(town);
                                            //二级区划继续查询其下级
                                            if (town.getLevel() == 2) {
                                                List<RegionEntity> veilages = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(town.getCode(),sb);
                                                if(CollectionUtil.isNotEmpty(veilages)) {
                                                    for (RegionEntity veilage : veilages) {
                                                        if(veilage != null) {
                                                            boolean hasAddVeilage = false;
                                                            for (RegionEntity entity : finalList) {
                                                                if(entity.getCode().equals(veilage.getCode())) {
                                                                    hasAddVeilage = true;
                                                                    break;
                                                                }
                                                            }
                                                            if(!hasAddVeilage) {
                                                                finalList.add(veilage);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        } else if (regionEntity.getLevel() == 2) {
                            // A level 2 entry adds its direct children only, with no further
                            // descent.
                            List<RegionEntity> childs = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(regionEntity.getCode(),sb);
                            if(CollectionUtil.isNotEmpty(childs)) {
                                for (RegionEntity child : childs) {
                                    if(child != null) {
                                        boolean hasAddChild = false;
                                        for (RegionEntity entity : finalList) {
                                            if(entity.getCode().equals(child.getCode())) {
                                                hasAddChild = true;
                                                break;
                                            }
                                        }
                                        if(!hasAddChild) {
                                            finalList.add(child);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                // Entries without a chain of pcodes up to -1 are left out by parseRegionTree.
                if(CollectionUtil.isNotEmpty(finalList)) {
                    return parseRegionTree(finalList);//处理成tree结构
                }
            }
        }

        // Null covers a failed code query, an empty code set, and codes that all failed to
        // resolve.
        return null;
    }

    /**
     * Roots are the entries whose pcode is -1, and each root then collects its descendants from
     * the same flat list. Entries not connected to a root are absent from the result.
     */
    public static List<RegionEntity> parseRegionTree(List<RegionEntity> regionEntityList) {
        List<RegionEntity> listTree = new ArrayList<>();
        // 第一步,先找出最顶层的
        for (RegionEntity regionEntity : regionEntityList) {
            if ("-1".equals(regionEntity.getPcode())) { //最顶层
                // Roots keep the order they have in the input list.
                listTree.add(regionEntity);
            }
        }
        // 第二步,根据顶层id向下循环遍历,查找出子集
        for (RegionEntity regionEntity : listTree) {
            // Changes the entities themselves: children are appended to each root's existing child
            // list.
            recursiveTree(regionEntity, regionEntityList);
        }
        return listTree;
    }

    /**
     * Appends to root's child list every entry whose pcode equals root's code, recursing into each
     * child first, and returns root itself. Example: root 50 with entries 5001 (pcode 50) and
     * 500101 (pcode 5001) yields 50, then 5001, then 500101. Each search scans the whole list.
     */
    public static RegionEntity recursiveTree(RegionEntity root,
                                             List<RegionEntity> regionEntityList) {
        RegionEntity RegionEntity = root;
        for (RegionEntity cR : regionEntityList) {
            if (RegionEntity.getCode().equals(cR.getPcode())) { //当前要找得节点的子节点
                RegionEntity regionChild = recursiveTree(cR, regionEntityList);
                // Requires getRegionEntityList to return a non-null list. Nothing here clears it,
                // so children already present stay and new ones are appended after them.
                root.getRegionEntityList().add(regionChild);
            }
        }
        return RegionEntity;
    }

    /**
     * Holds one built filter: a where clause with ? placeholders, the argument values that fill
     * them in order, and an order clause on f_createtime. It reads the presenter's labels, mode
     * and regionCodeColumn. Each constructor picks one of three builders, which differ in how
     * search text is added.
     */
    private  class QueryCondition {
        /**
         * Stays null when no filter, region or search condition applies.
         */
        private  String whereClause;
        /**
         * Null when the FilterBean has no filters. Region codes and search text never add values
         * here, because they are written into the clause text.
         */
        private  String[] filterArgs;
        /**
         * Always set: the DESC sort gives descending order, and any other sort gives ascending.
         */
        private String orderClause;
        /**
         * Used by initDatas when search text is given.
         */
        public QueryCondition(FilterBean filterBean,List<RegionEntity> listTree,List<RegionEntity> regionFilterList, String xzqdm) {
            buildFiltersWithKeyword(filterBean,listTree,regionFilterList,xzqdm);
        }
        /**
         * Used by initDatas without search text.
         */
        public QueryCondition(FilterBean filterBean,List<RegionEntity> listTree,List<RegionEntity> regionFilterList) {
            buildFilters(filterBean,listTree,regionFilterList);
        }


        /**
         * Used by searchDatas and loadMoreDatas. configTaskInfo may be null.
         */
        public QueryCondition(ConfigTaskInfo configTaskInfo, FilterBean filterBean, List<RegionEntity> listTree, List<RegionEntity> regionFilterList, String xzqdm) {
            buildWithInfo(configTaskInfo,filterBean,listTree,regionFilterList,xzqdm);
        }


        /**
         * Builds the clause in a fixed order: the status group, the submit group, the f_tdyt group
         * and the f_qlrlx group, each an "or" list in brackets joined by "and". Then come the ISMY
         * and labelIssued conditions, the chosen listTree regions, the partial regionFilterList
         * selection, and last the search text, each joined with "and".
         */
        private void buildWithInfo(ConfigTaskInfo configTaskInfo, FilterBean filterBean, List<RegionEntity> listTree, List<RegionEntity> regionFilterList, String xzqdm) {
            if(filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }
            List<String> filters = filterBean.getFilters();
            int indexOfArgs = 0;
            StringBuffer tempSb = new StringBuffer();
            if(!CollectionUtil.isEmpty(filters)) {
                // Sized to the number of filter entries. Each matched entry, and each of the ISMY
                // and labelIssued checks, fills the next slot in the same order as its ? appears
                // in the clause.
                filterArgs = new String[filters.size()];
                // Opening bracket shared by whichever group matches first. If no group matches,
                // the text stays " (" and is discarded below.
                tempSb.append(" (");


                // First group: each matching entry adds an "or" term, and the f_status values 2, 3
                // and 5 are bound as argument values.
                for (int index = 0,size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelWaitingDc.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                    } else if (labelDoneDc.equalsIgnoreCase(filter)) {//同时包含已提交(f_status = 4)
                        // The 4 is literal text, so this term uses a single argument slot, for the
                        // 3.
                        tempSb.append(" ( f_status = 4 or f_status = ? ) or");
                        filterArgs[indexOfArgs] = "3";
                        indexOfArgs++;
                    } else if (labelSupplementDc.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "5";
                        indexOfArgs++;
                    }
                }
                // Cuts the trailing "or", closes the group and opens the next one. One status
                // entry leaves " ( f_status = ?  ) and (".
                if(indexOfArgs > 0) {
                    tempSb.delete(tempSb.length() - 2, tempSb.length());
                    tempSb.append(" )");
                    tempSb.append(" and");
                    tempSb.append(" (");
                }

                boolean hasTbzt = false;
                // Second group on f_status with the value 4: "=" for the submitted label and "<>"
                // for the not-submitted label.
                for (int index = 0,size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelSubmitted.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTbzt = true;
                    } else if (labelNotSubmitted.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status <> ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTbzt = true;
                    }

                }
                // A group that matched closes its bracket. A group that matched nothing removes
                // the six characters " and (" that were opened for it.
                if(hasTbzt) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if (tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 6, tempSb.length());
                    }
                }

                // After a closed group, opens the bracket for the next group. A group that then
                // matches nothing removes it again.
                if(tempSb.toString().endsWith(")")) {
                    tempSb.append(" and (");
                }

                // Third group maps five labels to the f_tdyt values 1 to 5.
                boolean hasTdytqt = false;
                for (int index = 0, size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelRuralHomestead.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "1";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelPublicFacility.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelCompletedUse.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "3";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelOpenLand.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelOther.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "5";
                        indexOfArgs++;
                        hasTdytqt = true;
                    }

                }
                if (hasTdytqt) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if(tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 6, tempSb.length());
                    }
                }
                if(tempSb.toString().endsWith(")")) {
                    tempSb.append(" and (");
                }

                // Last group maps two labels to the f_qlrlx values 1 and 2.
                boolean hasQlrlx = false;
                for (int index = 0, size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelPersonal.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_qlrlx = ? or");
                        filterArgs[indexOfArgs] = "1";
                        indexOfArgs++;
                        hasQlrlx = true;
                    } else if (labelUnit.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_qlrlx = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                        hasQlrlx = true;
                    }
                }
                if (hasQlrlx) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if (tempSb.toString().endsWith("and (")) {
                        // This branch cuts only "and (" and keeps the space before it. One status
                        // entry therefore ends as " ( f_status = ?  ) " with a trailing space.
                        tempSb.delete(tempSb.length() - 5, tempSb.length());
                    }
                }

                // These two texts are what remains when no group matched, so the groups set no
                // where clause. The ISMY and labelIssued checks below can still set one.
                if(!" ( )".equals(tempSb.toString()) && !" (".equals(tempSb.toString())) {
                    whereClause = tempSb.toString();
                }

                // Mode 2 means f_ismy = 1 or created locally. Other modes mean f_status <> 2 or
                // created locally. The ? takes the value 1.
                if(!CollectionUtil.isEmpty(filters) && filters.contains(ISMY)) {
                    if(whereClause == null || whereClause.length() == 0) {
                        if(mode == 2) {
                            whereClause = " (f_ismy = 1 or f_ismycreate = ?) ";
                        } else {
                            whereClause = " (f_status <> 2 or f_ismycreate = ?) ";
                        }
                    } else {
                        if(mode == 2) {
                            whereClause += " and (f_ismy = 1  or f_ismycreate = ?)";
                        } else {
                            whereClause += " and (f_status <> 2 or f_ismycreate = ?)";
                        }
                    }
                    filterArgs[indexOfArgs] = "1";
                    indexOfArgs++;
                }

                // labelIssued keeps only rows not created locally, because its ? takes 0. With
                // only ISMY and labelIssued in mode 2, the clause is " (f_ismy = 1 or f_ismycreate
                // = ?)  and f_ismycreate = ?" with the values 1 and 0.
                if(!CollectionUtil.isEmpty(filters) && filters.contains(labelIssued)) {
                    if(whereClause == null || whereClause.length() == 0) {
                        whereClause = " f_ismycreate = ? ";
                    } else {
                        whereClause += " and f_ismycreate = ?";
                    }
                    filterArgs[indexOfArgs] = "0";
                    indexOfArgs++;
                }
            }

            // Keeps the code of the last chosen listTree entry, used later as the f_tbbh prefix in
            // the zjd search.
            String xzdm = null;
            // Only the top level of listTree is checked. Each chosen top entry adds a "contains"
            // match on regionCodeColumn, joined with "or". Unlike regionFilterList, this applies
            // even when every entry is chosen.
            if(CollectionUtil.isNotEmpty(listTree)) {
                List<RegionEntity> chosenList = new ArrayList<>();
                for (RegionEntity entity : listTree) {
                    if(entity.isChosen()) {
                        chosenList.add(entity);
                    }
                }
                if(chosenList.size() > 0) {
                    boolean hasWithAppend = false;
                    // Existing text gets "and (" appended directly, and the region terms are
                    // closed with ")". With no earlier text, the region terms become the whole
                    // clause without brackets.
                    if(whereClause != null && whereClause.length() != 0) {
                        whereClause += "and (";
                        hasWithAppend = true;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (RegionEntity entity : chosenList) {
                        // Codes are written into the text inside '%...%' rather than bound as
                        // argument values, so filterArgs keeps only the filter values.
                        builder.append(" ").append(regionCodeColumn).append("  like '%").append(entity.getCode()).append("%' or");
                        xzdm = entity.getCode();
                    }
                    // Removes the "or" after the last term.
                    builder.delete(builder.length()-2,builder.length());
                    if(hasWithAppend) {
                        whereClause += builder.toString();
                        whereClause += ")";
                    } else {
                        whereClause = builder.toString();
                    }
                }
            }
            // Village-level selection, scanned as in getMyTubanSizeByXzqdm. It adds exact
            // f_xzqdmsys matches only when some but not all items are chosen. When none are
            // chosen, it adds no restriction.
            if(CollectionUtil.isNotEmpty(regionFilterList)) {
                List<RegionEntity> chosenList = new ArrayList<>();
                boolean isAllChosen = true;//默认全选
                for (RegionEntity entity : regionFilterList) {
                    if(CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                        if(entity.isChosen()) {
                            chosenList.add(entity);
                        } else {
                            isAllChosen = false;
                        }
                    } else {
                        for (RegionEntity entity1 : entity.getRegionEntityList()) {
                            if(entity1.isChosen()) {
                                chosenList.add(entity1);
                            } else {
                                isAllChosen = false;
                            }
                        }

                    }
                }
                if(chosenList.size() > 0 && !isAllChosen) {
                    boolean hasWithAppend = false;
                    if(whereClause != null && whereClause.length() != 0) {
                        whereClause += "and (";
                        hasWithAppend = true;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (RegionEntity entity : chosenList) {
                        // Always f_xzqdmsys, even when regionCodeColumn is f_xzqdm.
                        builder.append(" f_xzqdmsys = ").append(entity.getCode()).append(" or");
                    }
                    builder.delete(builder.length()-2,builder.length());
                    if(hasWithAppend) {
                        whereClause += builder.toString();
                        whereClause += ")";
                    } else {
                        whereClause = builder.toString();
                    }
                }
            }
            // The search text is escaped and written into LIKE literals. It is appended last, so
            // it narrows every condition built above.
            if(!TextUtils.isEmpty(xzqdm)) {
                xzqdm = escapeSql(xzqdm);
                boolean isDzj = false;
                // zjd handling needs configTaskInfo with f_remark "zjd" and a chosen listTree
                // code. The text is then matched against f_tbbh with the region code as prefix, or
                // anywhere in f_qlr, f_sfzhm, f_zzjgdm or f_zdwz. Example: code 5001 and text 12
                // give f_tbbh like '5001%12%'.
                if(configTaskInfo != null && "zjd".equals(configTaskInfo.f_remark) && !TextUtils.isEmpty(xzdm)){
                    //宅基地的单独处理，可以根据权利人、证件号码、证件单位、坐落位置读取
                    isDzj = true;
                    if(whereClause == null || whereClause.length() == 0) {
                        whereClause = " (f_tbbh like '" + xzdm + "%" + xzqdm + "%' or f_qlr like '%" + xzqdm + "%' or f_sfzhm like '%" + xzqdm + "%' or f_zzjgdm like '%" + xzqdm + "%' or f_zdwz like '%" + xzqdm + "%' )";
                    } else {
                        whereClause += " and (f_tbbh  like '" + xzdm + "%" + xzqdm + "%' or f_qlr like '%" + xzqdm + "%' or f_sfzhm like '%" + xzqdm + "%' or f_zzjgdm like '%" + xzqdm + "%' or f_zdwz like '%" + xzqdm + "%' )";
                    }
                }
                // Otherwise f_configinfo chooses the column: parsed JSON that names a list field
                // searches that one column, while a missing list or an empty field name adds no
                // search condition. An empty f_configinfo, or no configTaskInfo, searches f_tbmc
                // and f_tbbh.
                if(!isDzj) {//没有按照宅基地添加查询结果
                    if (configTaskInfo != null) {
                        String f_configinfo = configTaskInfo.f_configinfo;
                        if (!TextUtils.isEmpty(f_configinfo)) {
                            try {
                                // fastjson maps the JSON onto ListShowConfigInfo. A parse failure,
                                // or a null result that is then dereferenced, ends up in the catch
                                // below.
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(f_configinfo, ListShowConfigInfo.class);
                                if (listShowConfigInfo.getList() != null) {
                                    String searchKey = listShowConfigInfo.getList().getFieldname();
                                    if (!TextUtils.isEmpty(searchKey)) {
                                        if (whereClause == null || whereClause.length() == 0) {
                                            whereClause = " (" + searchKey + " like '%" + xzqdm + "%' )";
                                        } else {
                                            whereClause += " and ( " + searchKey + " like '%" + xzqdm + "%' )";
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // A failure only prints the stack trace, and the query then runs
                                // without a search condition.
                                e.printStackTrace();
                            }
                        } else {
                            if (whereClause == null || whereClause.length() == 0) {
                                whereClause = " (f_tbmc like '%" + xzqdm + "%'  or f_tbbh like '%" + xzqdm + "%' )";
                            } else {
                                whereClause += " and (f_tbmc like '%" + xzqdm + "%'  or f_tbbh like '%" + xzqdm + "%' )";
                            }
                        }
                    } else {
                        if (whereClause == null || whereClause.length() == 0) {
                            whereClause = " (f_tbmc like '%" + xzqdm + "%'  or f_tbbh like '%" + xzqdm + "%' )";
                        } else {
                            whereClause += " and (f_tbmc like '%" + xzqdm + "%'  or f_tbbh like '%" + xzqdm + "%' )";
                        }
                    }
                }

            }
        }

        /**
         * Same filter, ISMY, labelIssued and region steps as buildWithInfo, but no region code is
         * remembered. The search text always searches f_tbmc and f_tbbh.
         */
        private void buildFiltersWithKeyword(FilterBean filterBean,List<RegionEntity> listTree,List<RegionEntity> regionFilterList,String keyword) {
            if(filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }
            List<String> filters = filterBean.getFilters();
            int indexOfArgs = 0;
            StringBuffer tempSb = new StringBuffer();
            // With no filters, filterArgs stays null and only the region and search parts can form
            // the clause.
            if(!CollectionUtil.isEmpty(filters)) {
                filterArgs = new String[filters.size()];
                tempSb.append(" (");


                for (int index = 0,size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelWaitingDc.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                    } else if (labelDoneDc.equalsIgnoreCase(filter)) {//同时包含已提交(f_status = 4)
                        tempSb.append(" ( f_status = 4 or f_status = ? ) or");
                        filterArgs[indexOfArgs] = "3";
                        indexOfArgs++;
                    } else if (labelSupplementDc.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "5";
                        indexOfArgs++;
                    }
                }
                if(indexOfArgs > 0) {
                    tempSb.delete(tempSb.length() - 2, tempSb.length());
                    tempSb.append(" )");
                    tempSb.append(" and");
                    tempSb.append(" (");
                }

                boolean hasTbzt = false;
                for (int index = 0,size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelSubmitted.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTbzt = true;
                    } else if (labelNotSubmitted.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status <> ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTbzt = true;
                    }

                }
                if(hasTbzt) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if (tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 6, tempSb.length());
                    }
                }

                if(tempSb.toString().endsWith(")")) {
                    tempSb.append(" and (");
                }

                boolean hasTdytqt = false;
                for (int index = 0, size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelRuralHomestead.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "1";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelPublicFacility.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelCompletedUse.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "3";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelOpenLand.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelOther.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "5";
                        indexOfArgs++;
                        hasTdytqt = true;
                    }

                }
                if (hasTdytqt) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if(tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 6, tempSb.length());
                    }
                }
                if(tempSb.toString().endsWith(")")) {
                    tempSb.append(" and (");
                }

                boolean hasQlrlx = false;
                for (int index = 0, size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelPersonal.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_qlrlx = ? or");
                        filterArgs[indexOfArgs] = "1";
                        indexOfArgs++;
                        hasQlrlx = true;
                    } else if (labelUnit.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_qlrlx = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                        hasQlrlx = true;
                    }
                }
                if (hasQlrlx) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if (tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 5, tempSb.length());
                    }
                }

                if(!" ( )".equals(tempSb.toString()) && !" (".equals(tempSb.toString())) {
                    whereClause = tempSb.toString();
                }

                if(!CollectionUtil.isEmpty(filters) && filters.contains(ISMY)) {
                    if(whereClause == null || whereClause.length() == 0) {
                        if(mode == 2) {
                            whereClause = " (f_ismy = 1 or f_ismycreate = ?) ";
                        } else {
                            whereClause = " (f_status <> 2 or f_ismycreate = ?) ";
                        }
                    } else {
                        if(mode == 2) {
                            whereClause += " and (f_ismy = 1  or f_ismycreate = ?)";
                        } else {
                            whereClause += " and (f_status <> 2 or f_ismycreate = ?)";
                        }
                    }
                    filterArgs[indexOfArgs] = "1";
                    indexOfArgs++;
                }

                if(!CollectionUtil.isEmpty(filters) && filters.contains(labelIssued)) {
                    if(whereClause == null || whereClause.length() == 0) {
                        whereClause = " f_ismycreate = ? ";
                    } else {
                        whereClause += " and f_ismycreate = ?";
                    }
                    filterArgs[indexOfArgs]= "0";
                    indexOfArgs++;
                }
            }

            // Chosen top-level listTree entries add "contains" matches on regionCodeColumn, as in
            // buildWithInfo.
            if(CollectionUtil.isNotEmpty(listTree)) {
                List<RegionEntity> chosenList = new ArrayList<>();
                for (RegionEntity entity : listTree) {
                    if(entity.isChosen()) {
                        chosenList.add(entity);
                    }
                }
                if(chosenList.size() > 0) {
                    boolean hasWithAppend = false;
                    if(whereClause != null && whereClause.length() != 0) {
                        whereClause += "and (";
                        hasWithAppend = true;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (RegionEntity entity : chosenList) {
                        builder.append(" ").append(regionCodeColumn).append("  like '%").append(entity.getCode()).append("%' or");
                    }
                    builder.delete(builder.length()-2,builder.length());
                    if(hasWithAppend) {
                        whereClause += builder.toString();
                        whereClause += ")";
                    } else {
                        whereClause = builder.toString();
                    }
                }
            }
            if(CollectionUtil.isNotEmpty(regionFilterList)) {
                List<RegionEntity> chosenList = new ArrayList<>();
                boolean isAllChosen = true;//默认全选
                for (RegionEntity entity : regionFilterList) {
                    if(CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                        if(entity.isChosen()) {
                            chosenList.add(entity);
                        } else {
                            isAllChosen = false;
                        }
                    } else {
                        for (RegionEntity entity1 : entity.getRegionEntityList()) {
                            if(entity1.isChosen()) {
                                chosenList.add(entity1);
                            } else {
                                isAllChosen = false;
                            }
                        }

                    }
                }
                if(chosenList.size() > 0 && !isAllChosen) {
                    boolean hasWithAppend = false;
                    if(whereClause != null && whereClause.length() != 0) {
                        whereClause += "and (";
                        hasWithAppend = true;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (RegionEntity entity : chosenList) {
                        builder.append(" f_xzqdmsys = ").append(entity.getCode()).append(" or");
                    }
                    builder.delete(builder.length()-2,builder.length());
                    if(hasWithAppend) {
                        whereClause += builder.toString();
                        whereClause += ")";
                    } else {
                        whereClause = builder.toString();
                    }
                }
            }
            // The search text is escaped, matched anywhere in f_tbmc or f_tbbh, and appended last
            // with "and" when a clause exists. Example: text A1 alone gives " (f_tbmc like '%A1%'
            // or f_tbbh like '%A1%' )".
            if(!TextUtils.isEmpty(keyword)) {
                keyword = escapeSql(keyword);
                if(whereClause == null || whereClause.length() == 0) {
                    whereClause = " (f_tbmc like '%" + keyword + "%'  or f_tbbh like '%" + keyword + "%' )";
                }else {
                    whereClause += " and (f_tbmc like '%" + keyword + "%'  or f_tbbh like '%" + keyword + "%' )";
                }
            }
        }

        /**
         * Runs the filter and region steps only and adds no search text, so the result depends
         * only on the FilterBean and the two region lists.
         */
        private void buildFilters(FilterBean filterBean,List<RegionEntity> listTree,List<RegionEntity> regionFilterList) {
            if(filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }
            List<String> filters = filterBean.getFilters();
            int indexOfArgs = 0;
            StringBuffer tempSb = new StringBuffer();
            // Argument values are assigned in the order their ? marks are appended. Moving a group
            // means moving its value assignments with it.
            if(!CollectionUtil.isEmpty(filters)) {
                filterArgs = new String[filters.size()];
                tempSb.append(" (");


                for (int index = 0,size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelWaitingDc.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                    } else if (labelDoneDc.equalsIgnoreCase(filter)) {//同时包含已提交(f_status = 4)
                        tempSb.append(" ( f_status = 4 or f_status = ? ) or");
                        filterArgs[indexOfArgs] = "3";
                        indexOfArgs++;
                    } else if (labelSupplementDc.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "5";
                        indexOfArgs++;
                    }
                }
                if(indexOfArgs > 0) {
                    tempSb.delete(tempSb.length() - 2, tempSb.length());
                    tempSb.append(" )");
                    tempSb.append(" and");
                    tempSb.append(" (");
                }

                boolean hasTbzt = false;
                for (int index = 0,size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelSubmitted.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status = ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTbzt = true;
                    } else if (labelNotSubmitted.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_status <> ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTbzt = true;
                    }

                }
                if(hasTbzt) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if (tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 6, tempSb.length());
                    }
                }

                if(tempSb.toString().endsWith(")")) {
                    tempSb.append(" and (");
                }

                boolean hasTdytqt = false;
                for (int index = 0, size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelRuralHomestead.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "1";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelPublicFacility.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelCompletedUse.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "3";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelOpenLand.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "4";
                        indexOfArgs++;
                        hasTdytqt = true;
                    } else if (labelOther.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_tdyt = ? or");
                        filterArgs[indexOfArgs] = "5";
                        indexOfArgs++;
                        hasTdytqt = true;
                    }

                }
                if (hasTdytqt) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if(tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 6, tempSb.length());
                    }
                }
                if(tempSb.toString().endsWith(")")) {
                    tempSb.append(" and (");
                }

                boolean hasQlrlx = false;
                for (int index = 0, size = filters.size(); index < size; index++) {
                    String filter = filters.get(index);
                    if (labelPersonal.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_qlrlx = ? or");
                        filterArgs[indexOfArgs] = "1";
                        indexOfArgs++;
                        hasQlrlx = true;
                    } else if (labelUnit.equalsIgnoreCase(filter)) {
                        tempSb.append(" f_qlrlx = ? or");
                        filterArgs[indexOfArgs] = "2";
                        indexOfArgs++;
                        hasQlrlx = true;
                    }
                }
                if (hasQlrlx) {
                    if (tempSb.toString().endsWith("or")) {
                        tempSb.delete(tempSb.length() - 2, tempSb.length());
                    }
                    tempSb.append(" )");
                } else {
                    if (tempSb.toString().endsWith("and (")) {
                        tempSb.delete(tempSb.length() - 5, tempSb.length());
                    }
                }

                if(!" ( )".equals(tempSb.toString()) && !" (".equals(tempSb.toString())) {
                    whereClause = tempSb.toString();
                }

                if(!CollectionUtil.isEmpty(filters) && filters.contains(ISMY)) {
                    if(whereClause == null || whereClause.length() == 0) {
                        if(mode == 2) {
                            whereClause = " (f_ismy = 1 or f_ismycreate = ?) ";
                        } else {
                            whereClause = " (f_status <> 2 or f_ismycreate = ?) ";
                        }
                    } else {
                        if(mode == 2) {
                            whereClause += " and (f_ismy = 1  or f_ismycreate = ?)";
                        } else {
                            whereClause += " and (f_status <> 2 or f_ismycreate = ?)";
                        }
                    }
                    filterArgs[indexOfArgs] = "1";
                    indexOfArgs++;
                }

                if(!CollectionUtil.isEmpty(filters) && filters.contains(labelIssued)) {
                    if(whereClause == null || whereClause.length() == 0) {
                        whereClause = " f_ismycreate = ? ";
                    } else {
                        whereClause += " and f_ismycreate = ?";
                    }
                    filterArgs[indexOfArgs]= "0";
                    indexOfArgs++;
                }
            }

            // As in the other builders, listTree matches apply whenever at least one top entry is
            // chosen.
            if(CollectionUtil.isNotEmpty(listTree)) {
                List<RegionEntity> chosenList = new ArrayList<>();
                for (RegionEntity entity : listTree) {
                    if(entity.isChosen()) {
                        chosenList.add(entity);
                    }
                }
                if(chosenList.size() > 0) {
                    boolean hasWithAppend = false;
                    if(whereClause != null && whereClause.length() != 0) {
                        whereClause += "and (";
                        hasWithAppend = true;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (RegionEntity entity : chosenList) {
                        // Produces the same text as the other builders, built with + instead of
                        // chained appends.
                        builder.append(" " + regionCodeColumn + "  like '%").append(entity.getCode()).append("%' or");
                    }
                    builder.delete(builder.length()-2,builder.length());
                    if(hasWithAppend) {
                        whereClause += builder.toString();
                        whereClause += ")";
                    } else {
                        whereClause = builder.toString();
                    }
                }
            }
            if(CollectionUtil.isNotEmpty(regionFilterList)) {
                List<RegionEntity> chosenList = new ArrayList<>();
                boolean isAllChosen = true;//默认全选
                for (RegionEntity entity : regionFilterList) {
                    if(CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                        if(entity.isChosen()) {
                            chosenList.add(entity);
                        } else {
                            isAllChosen = false;
                        }
                    } else {
                        for (RegionEntity entity1 : entity.getRegionEntityList()) {
                            if(entity1.isChosen()) {
                                chosenList.add(entity1);
                            } else {
                                isAllChosen = false;
                            }
                        }

                    }
                }
                if(chosenList.size() > 0 && !isAllChosen) {
                    boolean hasWithAppend = false;
                    if(whereClause != null && whereClause.length() != 0) {
                        whereClause += "and (";
                        hasWithAppend = true;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (RegionEntity entity : chosenList) {
                        builder.append(" f_xzqdmsys = ").append(entity.getCode()).append(" or");
                    }
                    builder.delete(builder.length()-2,builder.length());
                    if(hasWithAppend) {
                        whereClause += builder.toString();
                        whereClause += ")";
                    } else {
                        whereClause = builder.toString();
                    }
                }
            }
        }
    }

    /**
     * 返回第一个配置任务的字段列表
     * */
    @Override
    public List<TaskField> getNoValueFields() {
        // Returns the field list of whichever config info the map's key set yields first, or null
        // when the parser has no config info for dbPath.
        Map<ConfigTaskInfo, List<TaskField>> taskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if(taskInfoListMap != null && taskInfoListMap.size() > 0) {
            for (ConfigTaskInfo info : taskInfoListMap.keySet()) {
                // The loop returns on its first pass, so at most one entry is read.
                return taskInfoListMap.get(info);
            }
        }
        return null;
    }

    /**
     * Counts rows whose regionCodeColumn contains xzqdm, limited by the partial village selection
     * in list as in getMyTubanSizeByXzqdm. It adds no ownership condition and has no mode switch.
     */
    public int getTubanSizeByXzqdm(String xzqdm, List<RegionEntity> list) {
        StringBuilder builder = new StringBuilder();
        if(CollectionUtil.isNotEmpty(list)) {
            List<RegionEntity> chosenList = new ArrayList<>();
            boolean isAllChosen = true;//默认全选
            for (RegionEntity entity : list) {
                if(CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if(entity.isChosen()) {
                        chosenList.add(entity);
                    } else {
                        isAllChosen = false;
                    }
                } else {
                    for (RegionEntity entity1 : entity.getRegionEntityList()) {
                        if(entity1.isChosen()) {
                            chosenList.add(entity1);
                        } else {
                            isAllChosen = false;
                        }
                    }

                }
            }
            if(chosenList.size() > 0 && !isAllChosen) {
                for (RegionEntity entity : chosenList) {
                    builder.append(" f_xzqdmsys = ").append(entity.getCode()).append(" or");
                }
                builder.delete(builder.length() - 2, builder.length());
            }
        }
        String extra = "";
        // The region part is joined with "and" after the placeholder match, inside brackets.
        if(builder.length() > 0) {
            extra = " and ( " + builder.toString() + " ) ";
        }
        return taskDataManager.selectDatasSize(regionCodeColumn + " like ?" + extra,new String[]{"%" + xzqdm + "%"});
    }

    /**
     * Fetches every row under the stored condition in its order. The empty limit clause means no
     * paging. Returns null when no filtered initDatas has run.
     */
    public List<ConfigTaskTuban> getAllData() {
        return mQueryBean != null ?  taskDataManager.selectDatas(mQueryBean.whereClause, mQueryBean.filterArgs,mQueryBean.orderClause,"",errorMsg) : null;
    }

    /**
     * Deletes one row by f_id. When it cannot, it appends a reason to the caller's errorMsg, which
     * here hides the presenter's buffer.
     */
    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban tuban,StringBuffer errorMsg) {
        if(tuban != null && tuban.getTaskFields() != null) {
            String f_id = null;
            for (TaskField field : tuban.getTaskFields()) {
                // Takes the first f_id field. String.valueOf turns any value type into text for
                // the placeholder, and f_fieldname must be non-null for the equals call.
                if(field.f_fieldname.equals("f_id")) {
                    f_id = String.valueOf(field.getValue());
                    break;
                }
            }
            if(f_id != null) {
                // Returns true once the delete has been issued; the result of deleteData is not
                // checked.
                taskDataManager.deleteData(" f_id  =? ", new String[]{f_id});
                return true;
            } else {
                // The two messages tell apart a row without an f_id field from a null row or a
                // null field list.
                errorMsg.append("需要删除的图斑id为NULL!");
                return false;
            }
        }
        errorMsg.append("需要删除的图斑为NULL!");
        return false;
    }

    /**
     * Thin pass-throughs to the data manager, each returning its result unchanged.
     */
    public boolean updateTuban(ConfigTaskTuban tuban, String str, String[] args) {
        return taskDataManager.updateData(tuban,str,args);
    }

    public boolean updateGdzldjState(StringBuffer errorMsg) {
        return taskDataManager.updateGdzldjState(errorMsg);
    }

    public boolean updateGdzldjCjsj(StringBuffer errorMsg) {
        return taskDataManager.updateGdzldjCjsj(errorMsg);
    }

    public boolean updateZjdYwbhByFid(StringBuffer errorMsg) {
        return taskDataManager.updateZjdYwbhByFid(errorMsg);
    }

    public boolean updateXzqdmsysByTbbh(StringBuffer errorMsg) {
        return taskDataManager.updateXzqdmsysByTbbh(errorMsg);
    }

    /**
     * Looks up one row by f_id, with the id escaped and quoted into the SQL. Returns the first
     * row, or null when nothing matches or the select returns null.
     */
    public ConfigTaskTuban selectDataById(String id) {
        ConfigTaskTuban targetTb = null;
        String selectSql = "select * from " + tableName + " where f_id = '" + escapeSql(id) + "'";
        List<ConfigTaskTuban> configTaskTubanList = taskDataManager.selectDatas(selectSql,errorMsg);
        if(configTaskTubanList != null && configTaskTubanList.size() > 0) {
            targetTb = configTaskTubanList.get(0);
        }
        return targetTb;
    }

    public boolean alterFieldXzqdmsys(StringBuffer errorMsg) {
        return taskDataManager.alterFieldXzqdmsys(errorMsg);
    }

    /**
     * Returns all rows created locally, with no paging or order clause. Errors go to the caller's
     * buffer.
     */
    public List<ConfigTaskTuban> getLocalCreateTuban(StringBuffer errormsg) {
        return taskDataManager.selectDatas("select * from " + tableName + " where f_ismycreate  = 1 ",errormsg);
    }

    public boolean updateXzqdmsys(String filterXzqdm, String xzqdmsys, StringBuffer errorMsg) {
        return taskDataManager.updateXzqdmsys(filterXzqdm,xzqdmsys,errorMsg);
    }

    public boolean updateMediaType(int mediaType, String selection, String[] selectionArgs) {
        return taskDataManager.updateMediaType(mediaType,selection,selectionArgs);
    }

    /**
     * Inserts a media record through the data manager, and errors go to the caller's buffer.
     */
    public boolean insertMedia(Media media, StringBuffer errorMsg) {
        return taskDataManager.insertMedia(media,errorMsg);
    }

    /**
     * Finds media rows whose f_localpath contains localPath anywhere, so a path inside a longer
     * path matches both. Errors go to the shared errorMsg.
     */
    public List<Media> checkMediaExistByLocalPath(String localPath) {
        String selectSql = "select * from media where f_localpath like '%" + escapeSql(localPath) + "%'";
        return taskDataManager.selectMedias(selectSql,errorMsg);
    }
}
