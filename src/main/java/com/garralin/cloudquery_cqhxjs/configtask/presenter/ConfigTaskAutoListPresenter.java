/*
 * Pages, filters and counts task records from one table of a local database for a list screen
 * driven by ConfigTaskAutoListMgr. The constructor gets a ConfigTaskDataManager for the table,
 * caches the localized filter labels and picks the region-code column. The list methods turn a
 * FilterBean, the manager's region selections and an optional search code into a QueryBean. They
 * then pass each page of up to 20 rows back through setRecyclerDatas or onLoadMoreResult.
 * initDatas keeps its QueryBean so getAllData and getAllDataSize can rerun that filter without
 * paging. The region helpers read codes from the table and from RegionDatabase and build
 * RegionEntity trees and two-level filter lists; the count helpers build their WHERE text
 * directly.
 */
package com.garralin.cloudquery_cqhxjs.configtask.presenter;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The mode value changes what counts as "my" records throughout. Mode 2 tests f_ismy or uses the
 * manager's own my-count. Any other mode tests f_status <> 2, OR'd with f_ismycreate = 1.
 */
public class ConfigTaskAutoListPresenter implements ConfigTaskListContact {
    /**
     * Used both as the SQL LIMIT and, in loadMoreDatas, as the yardstick for whether another page
     * may exist: a page shorter than this is taken as the end.
     */
    private static final int PAGESIZE =  20;
    private ConfigTaskDataManager taskDataManager;
    /**
     * One buffer is shared by every query this presenter runs, and the same object is handed to
     * the manager with the list results.
     */
    private StringBuffer errorMsg = new StringBuffer();
    /**
     * Column descriptors whose f_filedname columns are matched with LIKE '%code%' when a search
     * code is given to QueryBean.
     */
    private List<TaskGroupInfo> searchGroupInfos;
    private ConfigTaskAutoListMgr mgr ;
    private String tableName;
    private String dbPath;
    private int mode;
    /**
     * Set only by initDatas when a FilterBean is supplied, and read by getAllData and
     * getAllDataSize; it stays null until then, and searchDatas and loadMoreDatas do not replace
     * it.
     */
    private QueryBean mQueryBean;
    /**
     * The status and submission labels are compared case-insensitively with
     * FilterBean.getFilters() entries. myFilterLabel and xfFilterLabel are matched exactly through
     * List.contains.
     */
    private String notSurveyedLabel;
    private String surveyedLabel;
    private String supplementSurveyedLabel;
    private String notSubmittedLabel;
    private String submittedLabel;
    private String myFilterLabel;
    private String xfFilterLabel;
    /**
     * Column used for substring (LIKE) region matching and for reading the table's region codes;
     * the exact-match region filters always use f_xzqdmsys regardless of this value.
     */
    private String regionCodeColumn;

    public ConfigTaskAutoListPresenter(ConfigTaskAutoListMgr mgr,int mode, String dbPath, String tableName,List<TaskGroupInfo> searchGroupInfos, List<TaskField> allFields) {
        this.mgr = mgr;
        this.tableName = tableName;
        this.dbPath = dbPath;
        this.mode = mode;
        this.searchGroupInfos = searchGroupInfos;

        // allFields describes the table's columns; the same list is scanned below to choose the
        // region column.
        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mgr.mContext,dbPath,tableName,allFields);
        notSurveyedLabel = mgr.mContext.getResources().getString(R.string.wdc);
        surveyedLabel = mgr.mContext.getResources().getString(R.string.ydc);
        supplementSurveyedLabel = mgr.mContext.getResources().getString(R.string.bcdc);
        notSubmittedLabel = mgr.mContext.getResources().getString(R.string.wtj);
        submittedLabel = mgr.mContext.getResources().getString(R.string.ytj);
        myFilterLabel = mgr.mContext.getResources().getString(R.string.str_task_filter_my);
        xfFilterLabel = mgr.mContext.getResources().getString(R.string.str_task_filter_xf);

        // The default is f_xzqdm. It switches to f_xzqdmsys as soon as any field carries that
        // exact name, and the loop stops at the first match.
        regionCodeColumn = "f_xzqdm";
        for (TaskField field : allFields){
            if("f_xzqdmsys".equals(field.f_fieldname)){
                regionCodeColumn = "f_xzqdmsys";
                break;
            }
        }
    }

    /* Doubles single quotes so the value can be placed inside a quoted SQL literal */
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public int getTubanSize() {
        return taskDataManager.selectDatasSize();
    }

    @Override
    public int getXfTubanSize() {
        return taskDataManager.selectXfDatasSize();
    }

    @Override
    public int getMyTubanSize() {
        // Mode 2 delegates to the manager's dedicated count. Other modes count rows created
        // locally or whose f_status is anything but 2.
        if(mode == 2){
            return taskDataManager.selectMyDatasSize();
        }
        return taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2",null);
    }

    @Override
    public int getTubanUnSubSize() {
        // In mode 2 this returns the same number as getMyTubanSize. Otherwise it counts rows with
        // f_status 3 or 5.
        if(mode == 2){
            return taskDataManager.selectMyDatasSize();
        }
        return taskDataManager.selectDatasSize(" f_status = 3 or f_status  = 5 ",null);
    }

    @Override
    public void initDatas(String code,FilterBean filterBean) {
        // Without a filter, the first page comes from raw SQL with no WHERE or ORDER BY, so row
        // order is whatever the database returns.
        String sql  = "select * from "+tableName+" " +"Limit "+ PAGESIZE + " offset 0";
        List<ConfigTaskTuban> results;
        if(filterBean == null){
            results = taskDataManager.selectDatas(sql,errorMsg);
        }else{
            QueryBean queryBean;
            // An empty code selects the three-argument QueryBean, which omits the search clause
            // over searchGroupInfos. A non-empty code adds an OR of LIKE matches across those
            // columns.
            if(TextUtils.isEmpty(code)){
                queryBean = new QueryBean(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList());
            }else{
                queryBean = new QueryBean(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),searchGroupInfos,code);
            }
            results = taskDataManager.selectDatas(queryBean.whereClause,queryBean.whereArgs,queryBean.orderBy,"Limit "+ PAGESIZE + " offset 0",errorMsg);
            // Remembered so getAllData and getAllDataSize can later run the same WHERE, arguments
            // and ordering without a LIMIT.
            mQueryBean = queryBean;
        }


        // The results may be null or empty; they go to the manager together with the shared error
        // buffer.
        mgr.setRecyclerDatas(results,true,errorMsg);
    }

    @Override
    public void searchDatas(ConfigTaskInfo taskInfo,String code,FilterBean filterBean) {
        // Unlike initDatas, a non-null filter always uses the five-argument QueryBean (an empty
        // code just skips the search clause there). The bean built here is not stored in
        // mQueryBean.
        String sql  = "select * from "+tableName+" " +"Limit "+ PAGESIZE + " offset 0";
        List<ConfigTaskTuban> results;
        if(filterBean == null){
            results = taskDataManager.selectDatas(sql,errorMsg);
        }else{
            QueryBean queryBean = new QueryBean(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),searchGroupInfos,code);
            results = taskDataManager.selectDatas(queryBean.whereClause,queryBean.whereArgs,queryBean.orderBy,"Limit "+ PAGESIZE + " offset 0",errorMsg);
        }
        mgr.setRecyclerDatas(results,true,errorMsg);
    }

    @Override
    public void loadMoreDatas(ConfigTaskInfo taskInfo,String code,List<ConfigTaskTuban> taskTubans,FilterBean filterBean) {
        // A null loaded list reports no further pages and no rows without querying.
        if (taskTubans == null) {
            mgr.onLoadMoreResult(false, null);
        }else{
            List<ConfigTaskTuban> results;
            if(filterBean == null) {
                // The offset is the count already shown: with 40 rows loaded, this asks for "Limit
                // 20 offset 40". The unfiltered path passes null WHERE and ORDER BY to the
                // manager.
                results = taskDataManager.selectDatas(null, null, null, "Limit "+ PAGESIZE + " offset " + taskTubans.size(), errorMsg);
            }else{
                QueryBean queryBean = new QueryBean(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),searchGroupInfos,code);
                results = taskDataManager.selectDatas(queryBean.whereClause,queryBean.whereArgs,queryBean.orderBy,"Limit "+ PAGESIZE + " offset " + taskTubans.size(),errorMsg);
            }
            // More pages are assumed only when exactly PAGESIZE rows came back. A table whose size
            // is a multiple of 20 therefore needs one extra call that returns an empty page before
            // loading stops.
            if (CollectionUtil.isEmpty(results) || results.size() != PAGESIZE) {
                mgr.onLoadMoreResult(false, results);
            } else {
                mgr.onLoadMoreResult(true, results);
            }
        }

    }

    public List<ConfigTaskTuban> getAllData() {
        // An empty limit string asks the manager for every matching row; without a stored filter
        // the method returns null, and the size variant below returns 0.
        if(mQueryBean != null){
            return taskDataManager.selectDatas(mQueryBean.whereClause,mQueryBean.whereArgs,mQueryBean.orderBy,"",errorMsg);
        }
        return null;
    }

    public int getAllDataSize() {
        if(mQueryBean != null){
            return taskDataManager.selectDatasSize(mQueryBean.whereClause,mQueryBean.whereArgs);
        }
        return 0;
    }

    @Override
    public void receiveTubanList(List<ConfigTaskTuban> taskTubans) {
        // For each record it reads f_id, f_ismy and f_ismycreate from the field list. The casts
        // need a String id and Integer flags; another type throws ClassCastException, and a null
        // flag value throws NullPointerException when unboxed.
        for(ConfigTaskTuban taskTuban : taskTubans){
            boolean hasMy = false;
            int isMy = 0;
            int isMyCreate = 0;
            String f_id = "";
            for(TaskField taskField  : taskTuban.getTaskFields()){
                if("f_id".equals(taskField.f_fieldname)){
                    f_id = (String) taskField.getValue();
                }
                if ("f_ismy".equals(taskField.f_fieldname)) {
                    hasMy = true;
                    isMy = (int)taskField.getValue();
                }
                if ("f_ismycreate".equals(taskField.f_fieldname)) {
                    isMyCreate = (int)taskField.getValue();
                }
            }

            // Only records that have an f_ismy field at all, with both flags 0, are changed. Their
            // f_ismy is set to 1 in memory and written back keyed by f_id.
            if (hasMy && isMy == 0 && isMyCreate == 0) {
                for(TaskField taskField  : taskTuban.getTaskFields()){
                    if ("f_ismy".equals(taskField.f_fieldname)) {
                        taskField.setValue(1);
                    }
                }
                // If the record had no f_id field the key stays the empty string, so the update
                // matches only a row whose f_id is empty.
                taskDataManager.updateData(taskTuban," f_id =? ",new String[]{f_id});
            }
        }
        // Signalled once after the whole list, including when the list is empty.
        mgr.receiveFinished();
    }

    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban taskTuban,StringBuffer errorMsg) {
        // The first f_id field wins. String.valueOf turns a null value into the text "null", so Id
        // is null only when the record has no f_id field at all.
        if(taskTuban != null && taskTuban.getTaskFields() != null){
            String Id = null;
            for(TaskField taskField : taskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_id")){
                    Id = String.valueOf(taskField.getValue());
                    break;
                }
            }
            if(Id  == null){
                errorMsg.append("需要删除的图斑id为NULL!");
                return false;
            }

            // Returns true without inspecting the deleteData outcome, so a row that did not exist
            // still reports success.
            taskDataManager.deleteData(" f_id  =? " , new String[]{Id});
            return true;
        }else {
            errorMsg.append("需要删除的图斑为NULL!");
            return false;
        }
    }

    public ConfigTaskTuban selectDataById(String f_id) {
        // The id is quoted after doubling its single quotes. Only the first matching row is
        // returned, or null when the query gives nothing.
        String sql = "select * from "+tableName + " where f_id = '"+escapeSql(f_id)+"'";
        List<ConfigTaskTuban> res = taskDataManager.selectDatas(sql,errorMsg);
        ConfigTaskTuban taskTuban = (res != null && res.size() > 0) ? res.get(0) : null;
        return taskTuban;
    }

    @Override
    public void shareTuban(ConfigTaskTuban taskTuban) {

    }

    @Override
    public List<TaskField> getNoValueFields() {
        List<TaskField> taskFields = null;
        // The map comes from the parser for this database path. When it holds several
        // configurations, the result is the field list of whichever key the key-set iterator
        // yields first. An empty or null map returns null.
        Map<ConfigTaskInfo,List<TaskField>> allLeftFields = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if(allLeftFields !=null && allLeftFields.size() > 0){
            Set<ConfigTaskInfo> configTaskInfos = allLeftFields.keySet();
            Iterator<ConfigTaskInfo> iterator  = configTaskInfos.iterator();
            if(iterator.hasNext()){
                ConfigTaskInfo taskInfo = iterator.next();
                taskFields = allLeftFields.get(taskInfo);
            }
        }
        return taskFields;
    }

    public boolean insertMedia(Media media,StringBuffer errorMsg) {
        return taskDataManager.insertMedia(media,errorMsg);
    }

    public boolean updateMediaType(int mediaType,String where,String[] whereargs){
        return taskDataManager.updateMediaType(mediaType,where,whereargs);
    }

    public boolean alterFieldXzqdmsys(StringBuffer errorMsg){
        return taskDataManager.alterFieldXzqdmsys(errorMsg);
    }
    public List<Media> checkMediaExistByLocalPath(String localPath){
        // Only single quotes are escaped, so % or _ inside localPath still act as LIKE wildcards
        // in this substring match.
        String sql = "select * from media where f_localpath like '%"+escapeSql(localPath)+"%'";
        List<Media> mediaList = taskDataManager.selectMedias(sql,errorMsg);
        return mediaList;
    }

    public boolean updateXzqdmsysByTbbh(StringBuffer errorInfo){
        return taskDataManager.updateXzqdmsysByTbbh(errorInfo);
    }

    public List<ConfigTaskTuban> getLocalCreateTuban(StringBuffer errorMsg){
        // Rows flagged as locally created, unpaged and unordered.
        String sql  = "select * from "+tableName+" where f_ismycreate  = 1 ";
        return  taskDataManager.selectDatas(sql,errorMsg);
    }

    public boolean updateXzqdmsys(String appcode,String tbbh, StringBuffer errorInfo){
        return taskDataManager.updateXzqdmsys(appcode,tbbh,errorInfo);
    }

    /* Builds the region tree: roots have parent code "-1" */
    public static List<RegionEntity> parseRegionTree(List<RegionEntity> regionList){
        // Roots are entities whose parent code is "-1". An entity whose parent is neither "-1" nor
        // present in the list is reached by no root and does not appear in the result.
        List<RegionEntity> rootList = new ArrayList<>();
        for(RegionEntity region : regionList){
            if("-1".equals(region.getPcode())){
                rootList.add(region);
            }
        }
        // Children are appended to each entity's own getRegionEntityList, so the input entities
        // are modified in place. Building twice from the same objects would add each child twice.
        for(RegionEntity root : rootList){
            recursiveTree(root, regionList);
        }
        return rootList;
    }

    public static RegionEntity recursiveTree(RegionEntity parent, List<RegionEntity> regionList){
        // Depth-first: every node rescans the whole list for entries whose parent code equals its
        // code, so cost grows with the square of the list size. A cycle of codes would recurse
        // without end, and getCode must not be null.
        for(RegionEntity region : regionList){
            if(parent.getCode().equals(region.getPcode())){
                RegionEntity child = recursiveTree(region, regionList);
                parent.getRegionEntityList().add(child);
            }
        }
        return parent;
    }

    public List<RegionEntity> getRegionList(List<String> xzqdmList) {
        // Codes come from two sources: the table column chosen in the constructor and the caller's
        // list. Each source is merged without duplicates before any lookup.
        List<String> resultXzqdmList = new ArrayList<>();
        StringBuffer errorinfo = new StringBuffer();
        // If reading the table's codes fails, the caller's codes are ignored and the method
        // returns null.
        boolean isOk = taskDataManager.selectXzqdmList(resultXzqdmList,regionCodeColumn,errorinfo);
        if(isOk){
            if(CollectionUtil.isNotEmpty(xzqdmList)){
                for(String str:xzqdmList){
                    // Caller codes longer than six characters are cut to their first six, e.g.
                    // "500101001" becomes "500101", before joining the list.
                    if (str.length() > 6) {
                        str = str.substring(0, 6);
                    }
                    if (!resultXzqdmList.contains(str)){
                        resultXzqdmList.add(str);
                    }
                }
            }
            if(CollectionUtil.isNotEmpty(resultXzqdmList)){
                // The ArraySet removes lookups that are equal as objects. regionList separately
                // removes duplicates by code, because each add below first scans it for the same
                // code.
                ArraySet<RegionEntity> regionSet = new ArraySet<>();
                List<RegionEntity> regionList = new ArrayList<>();
                for(String xzqdm : resultXzqdmList){
                    if(!TextUtils.isEmpty(xzqdm)){
                        RegionEntity regionEntity = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(xzqdm,errorinfo);
                        if(regionEntity != null){
                            regionSet.add(regionEntity);
                        }
                    }
                }

                // For each looked-up region: add it, add its chain of ancestors, and for levels 1
                // and 2 add descendants. Together these give the tree enough nodes to connect each
                // region to a root.
                Iterator<RegionEntity> iterator = regionSet.iterator();
                while (iterator.hasNext()){
                    RegionEntity regionEntity = iterator.next();
                    boolean isListed = false;
                    for(RegionEntity regionEntity1:regionList){
                        if(regionEntity1.getCode().equals(regionEntity.getCode())){
                            isListed = true;
                            break;
                        }
                    }
                    if(!isListed){
                        regionList.add(regionEntity);
                    }
                    RegionEntity parent;
                    String parentCode = regionEntity.getPcode();
                    // The walk ends only when a lookup returns null. Once an ancestor is already
                    // listed, the next lookup uses code "0" instead of continuing, so a chain
                    // already present is not walked again.
                    do{
                        parent = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(parentCode,errorinfo);
                        if(parent != null){
                            boolean isExist = false;
                            for(RegionEntity regionEntity1:regionList){
                                if(regionEntity1.getCode().equals(parent.getCode())){
                                    isExist = true;
                                    break;
                                }
                            }
                            if(!isExist){
                                regionList.add(parent);
                                parentCode = parent.getPcode();
                            }else{
                                parentCode = "0";
                            }
                        }
                    }while (parent!=null);
                    // Level 1 adds its children and, for each child newly added at level 2, that
                    // child's children. Level 2 adds only its children. Levels 3 and above add no
                    // descendants.
                    if(regionEntity.getLevel() <3){
                        if(regionEntity.getLevel() == 1){
                            List<RegionEntity> childListRegion = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(regionEntity.getCode(),errorinfo);
                            if(CollectionUtil.isNotEmpty(childListRegion)){
                                for(RegionEntity child : childListRegion){
                                    if(child!=null){
                                        boolean isExist = false;
                                        for(RegionEntity regionEntity1:regionList){
                                            if(regionEntity1.getCode().equals(child.getCode())){
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if(!isExist){
                                            regionList.add(child);
                                            // Only children added in this pass are expanded, so a
                                            // level-2 child already in the list does not get its
                                            // own children from here.
                                            if(child.getLevel() == 2){
                                                List<RegionEntity> childchildListRegion = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(child.getCode(),errorinfo);
                                                if(CollectionUtil.isNotEmpty(childchildListRegion)){
                                                    for(RegionEntity childchild : childchildListRegion){
                                                        if(childchild!=null){
                                                            boolean isExist2 = false;
                                                            for(RegionEntity regionEntity1:regionList){
                                                                if(regionEntity1.getCode().equals(childchild.getCode())){
                                                                    isExist2 = true;
                                                                    break;
                                                                }
                                                            }
                                                            if(!isExist2){
                                                                regionList.add(childchild);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Skips the level-2 block, which cannot apply to a level-1 region
                            // anyway.
                            continue;
                        }
                        if(regionEntity.getLevel() == 2){
                            List<RegionEntity> childListRegion = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getChildRegions(regionEntity.getCode(),errorinfo);
                            if(CollectionUtil.isNotEmpty(childListRegion)){
                                for(RegionEntity child : childListRegion){
                                    if(child!=null){
                                        boolean isExist = false;
                                        for(RegionEntity regionEntity1:regionList){
                                            if(regionEntity1.getCode().equals(child.getCode())){
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if(!isExist){
                                            regionList.add(child);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Returns only the root entries with descendants attached. It returns null when no
                // code resolved to a region.
                if(CollectionUtil.isNotEmpty(regionList)){
                    List<RegionEntity> regions = parseRegionTree(regionList);
                    return regions;
                }
            }
        }
        return null;
    }

    /**
     * Writes its result into the caller's regions list after clearing it and returns nothing. The
     * top entries are parent-code groups and each holds chosen leaf entries, with every entry
     * created with chosen set to true.
     */
    public void getRegionFilterList(List<RegionEntity> regions,String regionCode,int REGION_LEVEL,final List<RegionEntity> allListRegion) {
        if(regions == null){
            regions = new ArrayList<>();
        }else{
            regions.clear();
        }

        Map<String, List<RegionEntity>> regionMap = new HashMap<>();
        List<String> resultXzqdmList = new ArrayList<>();
        StringBuffer errorinfo = new StringBuffer();
        // The table's codes under regionCode fill resultXzqdmList. If that read fails, the list is
        // left empty and nothing is added.
        boolean isOk = taskDataManager.selectXzqdmSysList(resultXzqdmList,regionCode,errorinfo);
        if(isOk){
            // For levels above 3, codes in allListRegion that contain regionCode as a substring
            // are used. Level 5 adds them as leaf codes. Level 4 pre-creates an empty group keyed
            // by each code, so that code becomes a group even when no leaf joins it.
            if(REGION_LEVEL > 3){
                for(RegionEntity region : allListRegion){
                    if(!TextUtils.isEmpty(region.getCode()) && region.getCode().contains(regionCode)){
                        if(REGION_LEVEL == 5){
                            if (!resultXzqdmList.contains(region.getCode())){
                                resultXzqdmList.add(region.getCode());
                            }
                        }else if(REGION_LEVEL == 4){
                            ArrayList<RegionEntity> list = new ArrayList<>();
                            regionMap.put(region.getCode(), list);
                        }
                    }
                }
            }

            if(CollectionUtil.isNotEmpty(resultXzqdmList)){
                // Leaves with an empty code or the text "null" get a numbered placeholder name.
                // The first keeps the base name and later ones get 2, 3 and so on appended. All of
                // these go into the "0" group.
                int villageCount = 1;
                for(String xzqdm:resultXzqdmList){
                    RegionEntity regionFilterEntity = new RegionEntity();
                    regionFilterEntity.setChosen(true);
                    regionFilterEntity.setCode(xzqdm);
                    // A named leaf falls back to its code as its name and is grouped under its
                    // parent code, or under "0" when RegionDatabase gives no parent.
                    if(!TextUtils.isEmpty(xzqdm) && !"null".equals(xzqdm)){
                        String regionName = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(xzqdm,errorinfo);
                        if(TextUtils.isEmpty(regionName)){
                            regionName = xzqdm;
                        }
                        regionFilterEntity.setName(regionName);

                        String parentCode = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getParentCode(xzqdm,errorinfo);
                        if(TextUtils.isEmpty(parentCode)){
                            parentCode = "0";
                        }
                        if(regionMap.containsKey(parentCode)){
                            regionMap.get(parentCode).add(regionFilterEntity);
                        }else{
                            List<RegionEntity> list = new ArrayList<>();
                            list.add(regionFilterEntity);
                            regionMap.put(parentCode,list);
                        }
                    }else{
                        String villageName = "其他村";
                        if (villageCount > 1){
                            villageName += villageCount;
                        }
                        villageCount++;
                        regionFilterEntity.setName(villageName);
                        if(regionMap.containsKey("0")){
                            regionMap.get("0").add(regionFilterEntity);
                        }else{
                            List<RegionEntity> list = new ArrayList<>();
                            list.add(regionFilterEntity);
                            regionMap.put("0",list);
                        }
                    }
                }

                // Each map key becomes a group entry. Groups with no name in RegionDatabase get
                // the numbered other-town label. HashMap iteration order decides both the order of
                // groups and which unnamed group gets which number.
                int count = 1;
                for (Map.Entry<String, List<RegionEntity>> item:regionMap.entrySet()){
                    String townCode = item.getKey();
                    RegionEntity regionFilterEntity = new RegionEntity();
                    regionFilterEntity.setChosen(true);
                    regionFilterEntity.setCode(townCode);
                    String townName = RegionDatabase.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(townCode,errorinfo);
                    if(TextUtils.isEmpty(townName)){
                        String otherTown = "其他乡镇";
                        if (count > 1) {
                            otherTown += count;
                        }
                        count++;
                        townName = otherTown;
                    }
                    regionFilterEntity.setName(townName);
                    // The group holds the map's own list object rather than a copy.
                    regionFilterEntity.setRegionEntityList(item.getValue());
                    regions.add(regionFilterEntity);
                }
            }
        }
    }

    /**
     * Top entries without children count as leaves themselves; entries with children contribute
     * their children. Chosen leaves are collected and unchosen ones are counted.
     */
    public int getTubanSizeByXzqdm(String xzqdmSysCode,List<RegionEntity> regionFilters) {
        StringBuilder regionFiltersWhereClause = new StringBuilder();
        if(CollectionUtil.isNotEmpty(regionFilters)){
            int count = 0;
            List<RegionEntity> children = new ArrayList<>();
            for (RegionEntity entity : regionFilters) {
                if(CollectionUtil.isEmpty(entity.getRegionEntityList())){
                    if(entity.isChosen()) {
                        children.add(entity);
                    }else{
                        count++;
                    }
                    continue;
                }
                for (RegionEntity child : entity.getRegionEntityList()) {
                    if(child.isChosen()){
                        children.add(child);
                    }else{
                        count++;
                    }
                }
            }
            // An exact-code restriction is added only for a partial selection. If every leaf is
            // chosen, or none is, no restriction is added and the whole region is counted. For
            // example, three leaves with two chosen, a and b, give " f_xzqdmsys = 'a' or
            // f_xzqdmsys = 'b'".
            if(children.size() > 0 && count != 0){
                for(RegionEntity region : children){
                    regionFiltersWhereClause.append(" f_xzqdmsys = '").append(escapeSql(region.getCode())).append("' or");
                }
                // Removes the final "or" (two characters), leaving its preceding space in place.
                regionFiltersWhereClause.delete(regionFiltersWhereClause.length() - 2, regionFiltersWhereClause.length());
            }
        }

        // Substring match on the constructor-chosen column, so "5001" also matches codes such as
        // "500101".
        String where = regionCodeColumn +" like '%"+escapeSql(xzqdmSysCode)+"%'";
        if(regionFiltersWhereClause.length() > 0){
            where = where + " and ( "+regionFiltersWhereClause.toString()+" ) ";
        }
        return taskDataManager.selectDatasSize(where,null);
    }

    /**
     * Builds the same partial-selection restriction as getTubanSizeByXzqdm and then adds the
     * mode-dependent ownership condition in front of the region match.
     */
    public int getMyTubanSizeByXzqdm(String xzqdmSysCode,List<RegionEntity> regionFilters) {
        StringBuilder regionFiltersWhereClause = new StringBuilder();
        if(CollectionUtil.isNotEmpty(regionFilters)){
            int count = 0;
            List<RegionEntity> children = new ArrayList<>();
            for (RegionEntity entity : regionFilters) {
                if(CollectionUtil.isEmpty(entity.getRegionEntityList())){
                    if(entity.isChosen()) {
                        children.add(entity);
                    }else{
                        count++;
                    }
                    continue;
                }
                for (RegionEntity child : entity.getRegionEntityList()) {
                    if(child.isChosen()){
                        children.add(child);
                    }else{
                        count++;
                    }
                }
            }
            if(children.size() > 0 && count != 0){
                for(RegionEntity region : children){
                    regionFiltersWhereClause.append(" f_xzqdmsys = '").append(escapeSql(region.getCode())).append("' or");
                }
                regionFiltersWhereClause.delete(regionFiltersWhereClause.length() - 2, regionFiltersWhereClause.length());
            }
        }

        String xzqdmSysSql = "";
        if(regionFiltersWhereClause.length() > 0){
            xzqdmSysSql = " and ( "+regionFiltersWhereClause.toString()+" ) ";
        }

        int tubanSize = 0;
        if(mode == 2){
            String where = " (f_ismycreate = 1 or f_ismy = 1) and " + regionCodeColumn + " like '%" + escapeSql(xzqdmSysCode) + "%'"+xzqdmSysSql;
            tubanSize = taskDataManager.selectDatasSize(where, null);
            // In mode 2, a count of -1 from the f_ismy query triggers a retry with the f_status
            // form used by the other modes.
            if (tubanSize == -1) {
                where = " (f_ismycreate = 1 or f_status <> 2) and " + regionCodeColumn + " like '%" + escapeSql(xzqdmSysCode) + "%'"+xzqdmSysSql;
                tubanSize = taskDataManager.selectDatasSize(where, null);
            }
        } else{
            String where = " (f_ismycreate = 1 or f_status <> 2) and " + regionCodeColumn + " like '%" + escapeSql(xzqdmSysCode) + "%'"+xzqdmSysSql;
            tubanSize = taskDataManager.selectDatasSize(where, null);
        }

        return tubanSize;
    }


    /**
     * Holds the WHERE text, its positional arguments and the ORDER BY clause, all computed once by
     * the constructor. whereClause stays null when no part applies, and whereArgs stays null when
     * the filter list is empty.
     */
    private class QueryBean{
        private String whereClause;
        private String[] whereArgs;
        private String orderBy;

        /**
         * Neither constructor accepts a null FilterBean, since both paths call getSort on it
         * first.
         */
        public QueryBean(FilterBean bean,List<RegionEntity> listRegion,List<RegionEntity> regionFilters){
            handerFilterBean(bean,listRegion,regionFilters);
        }

        public QueryBean(FilterBean filterBean,List<RegionEntity> list,List<RegionEntity> regionFilters,List<TaskGroupInfo> searchGroupInfos,String name) {
            handerFilterBean(filterBean,list,regionFilters,searchGroupInfos,name);
        }

        /*字段*/
        private String handerFilterBeanByField(FilterBean bean){
            // Returns null when no field entry has selected values. Otherwise it ANDs one group
            // per field, and each group ORs four LIKE tests per selected code. For field f_x and
            // code A the group is (f_x like 'A' or f_x like 'A&%' or f_x like '%&A' or f_x like
            // '%&A&%').
            String whereFiledClause = null;

            if(bean == null || bean.getFieldEntityList() == null || bean.getFieldEntityList().size() == 0){
                return whereFiledClause;
            }

            // This pre-check makes a list with no selections return null rather than an empty
            // string.
            boolean hasSelValues = false;
            List<FilterFieldEntity> filterFieldEntityList = bean.getFieldEntityList();
            if(filterFieldEntityList != null && filterFieldEntityList.size() > 0){
                for(FilterFieldEntity filterFieldEntity : filterFieldEntityList){
                    if(filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0){
                        hasSelValues = true;
                    }
                }
            }

            if(hasSelValues){
                whereFiledClause ="";
                for(FilterFieldEntity filterFieldEntity : filterFieldEntityList){
                    String f_whereClause = "";
                    if(filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0){
                        String f_selValueClause = "";
                        for(EnumDomain enumDomain : filterFieldEntity.getSelValues()) {
                            String f_selValueStr = (TextUtils.isEmpty(f_selValueClause)) ?f_selValueClause+" (":f_selValueClause+" or ";
                            // The column name comes from the entry's group info and is inserted as
                            // it stands; only the code value is escaped.
                            String f_fieldName= filterFieldEntity.getGroupInfo().f_filedname;
                            String f_code = escapeSql(enumDomain.f_code);

                            // the code may be the whole value or one item of an '&'-separated list
                            f_selValueStr += " ("+f_fieldName+" like '"+ f_code+"' or "
                                    +f_fieldName+" like '"+ f_code+"&%' or "
                                    +f_fieldName+" like '%&"+ f_code+"' or "
                                    +f_fieldName+" like '%&"+ f_code+"&%') ";
                            f_selValueClause = f_selValueStr;
                        }
                        f_selValueClause  +=  " ) ";
                        f_whereClause = f_selValueClause;
                    }
                    // " and " is inserted only between non-empty parts, so fields with nothing
                    // selected add no text.
                    if(!TextUtils.isEmpty(whereFiledClause) && !TextUtils.isEmpty(f_whereClause)){
                        whereFiledClause += " and ";
                    }
                    whereFiledClause += f_whereClause;
                }
            }
            return whereFiledClause;
        }

        /**
         * Each later part is joined to the earlier ones with AND, in this order: a status group
         * and a submission group, the my and xf label conditions, field selections, LIKE on chosen
         * listRegion codes, exact f_xzqdmsys on a partial regionFilters selection, and finally the
         * search name across filterFields. Arguments fill whereArgs in placeholder order.
         */
        private void handerFilterBean(FilterBean filterBean, List<RegionEntity> listRegion, List<RegionEntity> regionFilters, List<TaskGroupInfo> filterFields,String name) {
            // Any sort value other than DESC gives ascending creation time.
            if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                orderBy = " order by f_createtime desc";
            }else{
                orderBy = " order by f_createtime asc";
            }
            List<String> filters = filterBean.getFilters();
            StringBuffer whereClauseBuffer = new StringBuffer();
            if(!CollectionUtil.isEmpty(filters)){
                // Sized to the filter count. Each matched label fills one slot at index, and slots
                // left unused stay null.
                whereArgs = new String[filters.size()] ;
                int index = 0;
                whereClauseBuffer.append(" (");
                for(int i = 0;i < filters.size(); i++){
                    String filter = filters.get(i);
                    // Example: filters [notSurveyed, submitted] give " ( f_status = ?  ) and (
                    // f_status = ?  )" with arguments "2" then "4". A surveyed label adds " (
                    // f_status = 4 or f_status = ? )" bound to "3".
                    if(notSurveyedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status = ? or");
                        whereArgs[index] = "2" ;
                        index++;
                    }else if(surveyedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" ( f_status = 4 or f_status = ? ) or");
                        whereArgs[index] = "3" ;
                        index++;
                    }
                    else if(supplementSurveyedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status = ? or");
                        whereArgs[index] = "5" ;
                        index++;
                    }
                }

                // Runs only if a status label matched. It removes the trailing "or", closes the
                // status group and opens the AND group for submission labels.
                if(index > 0){
                    whereClauseBuffer.delete(whereClauseBuffer.length()-2,whereClauseBuffer.length());
                    whereClauseBuffer.append(" )");
                    whereClauseBuffer.append(" and");
                    whereClauseBuffer.append(" (");
                }

                boolean hasSubmit = false;
                for(int i = 0;i < filters.size(); i++){
                    String filter = filters.get(i);
                    if(submittedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status = ? or");
                        whereArgs[index] = "4" ;
                        index++;
                        hasSubmit = true;
                    }else if(notSubmittedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status <> ? or");
                        whereArgs[index] = "4" ;
                        index++;
                        hasSubmit = true;
                    }
                }

                // With no submission label, the dangling "and (" (five characters) is removed,
                // leaving just the closed status group.
                if(hasSubmit){
                    if(whereClauseBuffer.toString().endsWith("or"))
                        whereClauseBuffer.delete(whereClauseBuffer.length()-2,whereClauseBuffer.length());
                    whereClauseBuffer.append(" )");
                }else{
                    if(whereClauseBuffer.toString().endsWith("and (")) {
                        whereClauseBuffer.delete(whereClauseBuffer.length()-5,whereClauseBuffer.length());
                    }
                }

                // When neither group matched, the buffer is only " (" and is rejected here, so
                // whereClause stays null for the checks below.
                if(!" ( )".equals((whereClauseBuffer.toString()))  && !" (".equals(whereClauseBuffer.toString()) ){
                    whereClause = whereClauseBuffer.toString();
                }

                // Adds the mode-dependent ownership condition; its placeholder is bound to "1".
                if(!CollectionUtil.isEmpty(filters) && filters.contains(myFilterLabel)){
                    if(whereClause != null && whereClause.length() != 0){
                        if(mode == 2){
                            whereClause = whereClause + " and (f_ismy = 1  or f_ismycreate = ?)";
                        }else{
                            whereClause = whereClause + " and (f_status <> 2 or f_ismycreate = ?)";
                        }
                    }else {
                        if(mode == 2) {
                            whereClause = " (f_ismy = 1 or f_ismycreate = ?) ";
                        }else{
                            whereClause = " (f_status <> 2 or f_ismycreate = ?) ";
                        }
                    }
                    whereArgs[index] = "1";
                    index++;
                }

                // Restricts to rows with f_ismycreate = 0. This ANDs with the my condition when
                // both labels are present.
                if(!CollectionUtil.isEmpty(filters) && filters.contains(xfFilterLabel)){
                    if(whereClause != null && whereClause.length() != 0){
                        whereClause = whereClause+ " and f_ismycreate = ?";
                    }else {
                        whereClause = " f_ismycreate = ? ";
                    }
                    whereArgs[index] = "0";
                    index++;
                }
            }

            //根据字段过滤
            String whereByFiledClause = handerFilterBeanByField(filterBean);
            // The field clause is appended after any label conditions, or becomes the whole clause
            // when there are none.
            if (!TextUtils.isEmpty(whereByFiledClause)) {
                if(whereClause == null)
                    whereClause = "";
                if(!TextUtils.isEmpty(whereClause)) {
                    whereClause += " and ";
                }
                whereClause += whereByFiledClause;
            }

            // Each chosen listRegion entry adds a LIKE '%code%' test on regionCodeColumn, OR'd
            // together and wrapped in brackets when earlier conditions exist.
            if(CollectionUtil.isNotEmpty(listRegion)){
                List<RegionEntity> children = new ArrayList<>();
                for (RegionEntity entity : listRegion) {
                    if(entity.isChosen()) {
                        children.add(entity);
                    }
                }
                if(children.size() > 0 ){
                    boolean isHasWhere = false;
                    if(whereClause != null && whereClause.length() != 0){
                        whereClause = whereClause + "and (";
                        isHasWhere = true;
                    }
                    StringBuilder regionWhereClause = new StringBuilder();
                    for(RegionEntity region : children){
                        regionWhereClause.append(" ").append(regionCodeColumn).append("  like '%").append(escapeSql(region.getCode())).append("%' or");
                    }
                    regionWhereClause.delete(regionWhereClause.length() - 2, regionWhereClause.length());
                    if(isHasWhere){
                        whereClause += regionWhereClause.toString();
                        whereClause +=")";
                    }else{
                        whereClause =  regionWhereClause.toString();
                    }
                }
            }

            // Same partial-selection rule as the count helpers: exact f_xzqdmsys tests are added
            // only when some leaves are chosen and some are not.
            if(CollectionUtil.isNotEmpty(regionFilters)){
                int regionCount = 0;
                List<RegionEntity> regionFilterList = new ArrayList<>();
                for(RegionEntity groupRegionEntity:regionFilters){
                    if(CollectionUtil.isEmpty(groupRegionEntity.getRegionEntityList())) {
                        if(groupRegionEntity.isChosen()) {
                            regionFilterList.add(groupRegionEntity);
                        }else{
                            regionCount++;
                        }
                        continue;
                    }

                    for(RegionEntity childRegionEntity:groupRegionEntity.getRegionEntityList()){
                        if(childRegionEntity.isChosen()) {
                            regionFilterList.add(childRegionEntity);
                        }else{
                            regionCount++;
                        }
                    }
                }
                if(regionFilterList.size() > 0 && regionCount != 0){
                    boolean isHasWhere = false;
                    if(whereClause != null && whereClause.length() != 0){
                        whereClause = whereClause + "and (";
                        isHasWhere = true;
                    }
                    StringBuilder regionWhereClause = new StringBuilder();
                    for(RegionEntity region : regionFilterList){
                        regionWhereClause.append(" f_xzqdmsys = '").append(escapeSql(region.getCode())).append("' or");
                    }
                    regionWhereClause.delete(regionWhereClause.length() - 2, regionWhereClause.length());
                    if(isHasWhere){
                        whereClause += regionWhereClause.toString();
                        whereClause +=")";
                    }else{
                        whereClause =  regionWhereClause.toString();
                    }
                }
            }

            // A non-empty name is matched as a substring against every search column, OR'd inside
            // brackets; no search columns means no condition.
            if (!TextUtils.isEmpty(name)) {
                if(filterFields != null && filterFields.size() > 0) {
                    String whereClauseFilterFields = "";
                    for (TaskGroupInfo filterFieldEntity : filterFields) {
                        String f_filedname = filterFieldEntity.f_filedname;
                        whereClauseFilterFields = (TextUtils.isEmpty(whereClauseFilterFields))?whereClauseFilterFields+" (":whereClauseFilterFields+" or ";
                        whereClauseFilterFields += f_filedname+" like '%" + escapeSql(name) + "%' ";
                    }
                    if(!TextUtils.isEmpty(whereClauseFilterFields))
                        whereClauseFilterFields +=" )";
                    if(whereClause != null && whereClause.length() != 0){
                        whereClause = whereClause + " and " + whereClauseFilterFields ;
                    }else {
                        whereClause = whereClauseFilterFields ;
                    }
                }
            }
        }

        /**
         * Same steps as the five-argument version without the final search-name clause. The two
         * copies must change together, or initDatas would filter differently with and without a
         * code.
         */
        private void handerFilterBean(FilterBean bean,List<RegionEntity> listRegion,List<RegionEntity> regionFilters) {
            if(bean.getSort() == FilterBean.SortInfo.DESC){
                orderBy = " order by f_createtime desc";
            }else{
                orderBy = " order by f_createtime asc";
            }
            List<String> filters = bean.getFilters();
            StringBuffer whereClauseBuffer = new StringBuffer();
            // Builds the same status and submission groups, with the same argument order, as the
            // five-argument version.
            if(!CollectionUtil.isEmpty(filters)){
                whereArgs = new String[filters.size()] ;
                int index = 0;
                whereClauseBuffer.append(" (");
                for(int i = 0;i < filters.size(); i++){
                    String filter = filters.get(i);
                    if(notSurveyedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status = ? or");
                        whereArgs[index] = "2" ;
                        index++;
                    }else if(surveyedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" ( f_status = 4 or f_status = ? ) or");
                        whereArgs[index] = "3" ;
                        index++;
                    }
                    else if(supplementSurveyedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status = ? or");
                        whereArgs[index] = "5" ;
                        index++;
                    }
                }

                if(index > 0){
                    whereClauseBuffer.delete(whereClauseBuffer.length()-2,whereClauseBuffer.length());
                    whereClauseBuffer.append(" )");
                    whereClauseBuffer.append(" and");
                    whereClauseBuffer.append(" (");
                }

                boolean hasSubmit = false;
                for(int i = 0;i < filters.size(); i++){
                    String filter = filters.get(i);
                    if(submittedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status = ? or");
                        whereArgs[index] = "4" ;
                        index++;
                        hasSubmit = true;
                    }else if(notSubmittedLabel.equalsIgnoreCase(filter)){
                        whereClauseBuffer.append(" f_status <> ? or");
                        whereArgs[index] = "4" ;
                        index++;
                        hasSubmit = true;
                    }
                }

                if(hasSubmit){
                    if(whereClauseBuffer.toString().endsWith("or"))
                        whereClauseBuffer.delete(whereClauseBuffer.length()-2,whereClauseBuffer.length());
                    whereClauseBuffer.append(" )");
                }else{
                    if(whereClauseBuffer.toString().endsWith("and (")) {
                        whereClauseBuffer.delete(whereClauseBuffer.length()-5,whereClauseBuffer.length());
                    }
                }

                if(!" ( )".equals((whereClauseBuffer.toString()))  && !" (".equals(whereClauseBuffer.toString()) ){
                    whereClause = whereClauseBuffer.toString();
                }

                // The my and xf conditions bind "1" and "0", following whatever placeholders the
                // status groups used.
                if(!CollectionUtil.isEmpty(filters) && filters.contains(myFilterLabel)){
                    if(whereClause != null && whereClause.length() != 0){
                        if(mode == 2){
                            whereClause = whereClause + " and (f_ismy = 1  or f_ismycreate = ?)";
                        }else{
                            whereClause = whereClause + " and (f_status <> 2 or f_ismycreate = ?)";
                        }
                    }else {
                        if(mode == 2) {
                            whereClause = " (f_ismy = 1 or f_ismycreate = ?) ";
                        }else{
                            whereClause = " (f_status <> 2 or f_ismycreate = ?) ";
                        }
                    }
                    whereArgs[index] = "1";
                    index++;
                }

                if(!CollectionUtil.isEmpty(filters) && filters.contains(xfFilterLabel)){
                    if(whereClause != null && whereClause.length() != 0){
                        whereClause = whereClause+ " and f_ismycreate = ?";
                    }else {
                        whereClause = " f_ismycreate = ? ";
                    }
                    whereArgs[index] = "0";
                    index++;
                }
            }

            //根据字段过滤
            String whereByFiledClause = handerFilterBeanByField(bean);
            if (!TextUtils.isEmpty(whereByFiledClause)) {
                if(whereClause == null)
                    whereClause = "";
                if(!TextUtils.isEmpty(whereClause)) {
                    whereClause += " and ";
                }
                whereClause += whereByFiledClause;
            }

            // Like the five-argument path, this appends "and (" straight onto the existing clause
            // before the OR'd LIKE tests.
            if(CollectionUtil.isNotEmpty(listRegion)){
                List<RegionEntity> children = new ArrayList<>();
                for (RegionEntity entity : listRegion) {
                    if(entity.isChosen()) {
                        children.add(entity);
                    }
                }
                if(children.size() > 0 ){
                    boolean isHasWhere = false;
                    if(whereClause != null && whereClause.length() != 0){
                        whereClause = whereClause + "and (";
                        isHasWhere = true;
                    }
                    StringBuilder regionWhereClause = new StringBuilder();
                    for(RegionEntity region : children){
                        regionWhereClause.append(" "+regionCodeColumn+"  like '%").append(escapeSql(region.getCode())).append("%' or");
                    }
                    regionWhereClause.delete(regionWhereClause.length() - 2, regionWhereClause.length());
                    if(isHasWhere){
                        whereClause += regionWhereClause.toString();
                        whereClause +=")";
                    }else{
                        whereClause =  regionWhereClause.toString();
                    }
                }
            }

            // Exact f_xzqdmsys tests are added only for a partial selection of leaves; a full or
            // empty selection leaves the clause unchanged.
            if(CollectionUtil.isNotEmpty(regionFilters)){
                int regionCount = 0;
                List<RegionEntity> regionFilterList = new ArrayList<>();
                for(RegionEntity groupRegionEntity:regionFilters){
                    if(CollectionUtil.isEmpty(groupRegionEntity.getRegionEntityList())) {
                        if(groupRegionEntity.isChosen()) {
                            regionFilterList.add(groupRegionEntity);
                        }else{
                            regionCount++;
                        }
                        continue;
                    }

                    for(RegionEntity childRegionEntity:groupRegionEntity.getRegionEntityList()){
                        if(childRegionEntity.isChosen()) {
                            regionFilterList.add(childRegionEntity);
                        }else{
                            regionCount++;
                        }
                    }
                }
                if(regionFilterList.size() > 0 && regionCount != 0){
                    boolean isHasWhere = false;
                    if(whereClause != null && whereClause.length() != 0){
                        whereClause = whereClause + "and (";
                        isHasWhere = true;
                    }
                    StringBuilder regionWhereClause = new StringBuilder();
                    for(RegionEntity region : regionFilterList){
                        regionWhereClause.append(" f_xzqdmsys = '").append(escapeSql(region.getCode())).append("' or");
                    }
                    regionWhereClause.delete(regionWhereClause.length() - 2, regionWhereClause.length());
                    if(isHasWhere){
                        whereClause += regionWhereClause.toString();
                        whereClause +=")";
                    }else{
                        whereClause =  regionWhereClause.toString();
                    }
                }
            }
        }
    }
}
