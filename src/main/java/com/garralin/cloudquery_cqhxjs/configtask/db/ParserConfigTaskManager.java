/*
 * Brings config-task databases into local storage. parserTask reads every ConfigTaskInfo and its
 * TaskField list from the database at urlPath. For each task it then does one of three things:
 * copies that database to a new local file and registers it with AllConfigTaskInfoHelper, migrates
 * rows when the local table version is older, or merges rows into the existing local copy. The
 * static Context set by initContext is handed to each ConfigTaskDataManager, so it must be set
 * before parsing. Both parserTask overloads are synchronized on the single instance, so parses run
 * one at a time.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db;

import android.content.Context;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.DealAndUpateHelper;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParserConfigTaskManager {
    /**
     * Shared by every data manager this class creates; it stays null until initContext is called.
     */
    private static Context mContext;
    private static ParserConfigTaskManager parserConfigTaskManager;

    private ParserConfigTaskManager() {

    }

    /**
     * Double-checked creation: the unlocked null test skips locking once the instance exists, and
     * the second test inside the class lock keeps two threads from each building one.
     */
    public static ParserConfigTaskManager getInstance() {
        if (parserConfigTaskManager == null) {
            synchronized (ParserConfigTaskManager.class) {
                if (parserConfigTaskManager == null) {
                    parserConfigTaskManager = new ParserConfigTaskManager();
                }
            }
        }
        return parserConfigTaskManager;
    }

    public static void initContext(Context context) {
        mContext = context;
    }

    /**
     * Builds the same task-to-fields map that parserTask builds, but writes nothing; returns an
     * empty map when the source database yields no task rows.
     */
    public Map<ConfigTaskInfo, List<TaskField>> getConfigInfos(String urlPath) {
        ConfigTaskDao configTaskHelper = new ConfigTaskHelper(urlPath);
        List<ConfigTaskInfo> configTaskInfos = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> configInfoAndFieldsMap = new HashMap<>();
        if (configTaskInfos != null && configTaskInfos.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                configInfoAndFieldsMap.put(configTaskInfo, configTaskHelper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename));
            }
        }
        return configInfoAndFieldsMap;
    }

    /**
     * Shortcut that passes true for isExistDbThanDbCreater.
     */
    public synchronized void parserTask(String userId, boolean isout, int userstatus, int requeststatus, String urlPath) throws IOException {
        parserTask(userId, isout, userstatus, requeststatus, true, urlPath);
    }


    /**
     * 数据解析入库
     *
     * @param userId                 下户用户Id
     * @param isout                  为true时更新已有数据，否则插入或更新数据
     * @param userstatus             用户权限
     * @param requeststatus          数据权限
     * @param isExistDbThanDbCreater 更新数据时传入的标志
     * @param urlPath                配置任务数据库路径
     */
    public synchronized void parserTask(String userId, boolean isout, int userstatus, int requeststatus, boolean isExistDbThanDbCreater, String urlPath) throws IOException {
        // Tasks are read the same way getConfigInfos reads them; userId becomes the lowerId of
        // every record created below.
        ConfigTaskDao configTaskHelper = new ConfigTaskHelper(urlPath);
        List<ConfigTaskInfo> configTaskInfos = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> configInfoAndFieldsMap = new HashMap<>();
        if (configTaskInfos != null && configTaskInfos.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                configInfoAndFieldsMap.put(configTaskInfo, configTaskHelper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename));
            }
        }
        // HashMap keys come back in no fixed order, so tasks are handled in an unspecified
        // sequence; one StringBuffer is passed into every helper call below.
        Set<ConfigTaskInfo> infos = configInfoAndFieldsMap.keySet();
        StringBuffer stringBuffer = new StringBuffer();
        for (ConfigTaskInfo info : infos) {
            // The local record for this task is looked up by f_bizid; null means the task has
            // never been stored locally.
            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(info.f_bizid);
            // For mode 2 tasks, updateLqStatus runs on the source database before any branch
            // below, whether the task is new or already local.
            if (info.f_mode == 2) {
                ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, urlPath, info.f_tablename, configInfoAndFieldsMap.get(info)).updateLqStatus();
            }
            if (lownerConfigInfo != null) {
                // A record without a path, or whose file is gone, is dropped and rebuilt from
                // scratch, as if the task were new.
                if (lownerConfigInfo.locaDbpath == null) {
                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lownerConfigInfo.lowerId);
                    createNewTask(info, userId, configTaskHelper, stringBuffer);
                    continue;
                }
                File file = new File(lownerConfigInfo.locaDbpath);
                if (!file.exists()) {
                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lownerConfigInfo.lowerId);
                    createNewTask(info, userId, configTaskHelper, stringBuffer);
                    continue;
                }
                // Existing local copy: its fields are read from the local file, while dataManager
                // works on the source database at urlPath and updateDataManager works on the local
                // one.
                ConfigTaskDao updateConfigTaskHelper = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                List<TaskField> updateFields = updateConfigTaskHelper.getTaskFieldsByTableName(TaskField.class, info.f_tablename);
                ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, urlPath, info.f_tablename, configInfoAndFieldsMap.get(info));
                ConfigTaskDataManager updateDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lownerConfigInfo.locaDbpath, info.f_tablename, updateFields);
                // Example: a local tableVersion of 3 and a source f_tableversion of 4 take the
                // migration branch; an equal or higher local version takes the merge branch.
                if (lownerConfigInfo.tableVersion < info.f_tableversion) {
                    //修改表结构
                    boolean isSuccess = updateTableAndDatas(dataManager, updateDataManager, info, configInfoAndFieldsMap, stringBuffer);
                    // Only on a successful migration: media rows are saved from the old local file
                    // before it is deleted and its record removed, then a fresh copy of the source
                    // database is made and the media are inserted into it. If the old file is
                    // already gone at this point, nothing is deleted or recreated.
                    if (isSuccess) {
                        List<Media> medias = updateDataManager.selectMedias("select * from media", stringBuffer);
                        File oldFile = new File(lownerConfigInfo.locaDbpath);
                        if (oldFile.exists()) {
                            oldFile.delete();
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lownerConfigInfo.lowerId);
                            createUpdateTask(medias, info, userId, configTaskHelper, stringBuffer);
                        }
                    }
                } else {
                    // Merge branch: every row of the source table is pushed into the local copy.
                    // With isout true, existing rows are updated under the given permission
                    // values; otherwise rows are inserted or updated.
                    List<ConfigTaskTuban> configTaskTubans = dataManager.selectDatas("select * from " + info.f_tablename, stringBuffer);
                    if (configTaskTubans != null) {
                        if (isout) {
                            updateDataManager.updateDatas(configTaskTubans, userstatus, requeststatus, isExistDbThanDbCreater, stringBuffer);
                        } else {
                            updateDataManager.insertWithUpadateDatas(configTaskTubans, stringBuffer);
                        }
                        int after = dataManager.selectDatas("select * from " + info.f_tablename, stringBuffer).size();
                    }
                    // Marks the local record as having no new message, whether or not any rows
                    // were read.
                    lownerConfigInfo.isNewMsg = 0;
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                }
            } else {
                // Never stored locally: copy the source database and register it.
                createNewTask(info, userId, configTaskHelper, stringBuffer);
            }
        }
    }


    /**
     * Reshapes the local rows to the source field set and writes them into the source database
     * through dataManager, so the later copy carries the migrated rows. The old schema is taken
     * from the first local row. An empty or null local table returns true without writing
     * anything; otherwise the result of insertDatas is returned.
     */
    private boolean updateTableAndDatas(ConfigTaskDataManager dataManager, ConfigTaskDataManager updateDataManager, ConfigTaskInfo info ,
                                        Map<ConfigTaskInfo, List<TaskField>> configInfoAndFieldsMap, StringBuffer stringBuffer) {
        boolean isSuccess = true;
        List<ConfigTaskTuban> configTaskTubans = updateDataManager.selectDatas("select * from " + info.f_tablename, stringBuffer);
        if(configTaskTubans==null||configTaskTubans.size()==0){
            return true;
        }
        List<TaskField> newFields = configInfoAndFieldsMap.get(info);
        List<TaskField> oldFields = configTaskTubans.get(0).getTaskFields();
        //需要添加的字段
        List<TaskField> needAddFields = new ArrayList<>();
        // Fields are matched by f_fieldname only. Example: new fields a, b, c and old fields a, c,
        // d give needAddFields = [b] and needRemoveFields = [d]; each row then gains b and loses
        // d.
        for (int i = 0; i < newFields.size(); i++) {
            TaskField field2 = newFields.get(i);
            boolean isAdd = true;
            for (int j = 0; j < oldFields.size(); j++) {
                TaskField field1 = oldFields.get(j);
                if (field2.f_fieldname.equals(field1.f_fieldname)) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                needAddFields.add(field2);
            }
        }

        List<TaskField> needRemoveFields = new ArrayList<>();
        for (int i = 0; i< oldFields.size(); i++) {
            TaskField field1 = oldFields.get(i);
            boolean isRemove = true;
            for (int j = 0; j < newFields.size(); j++) {
                TaskField field2 = newFields.get(j);
                if (field1.f_fieldname.equals(field2.f_fieldname)) {
                    isRemove = false;
                    break;
                }
            }
            if (isRemove) {
                needRemoveFields.add(field1);
            }
        }

        for (ConfigTaskTuban configTaskTuban : configTaskTubans) {
            List<TaskField> taskFields = configTaskTuban.getTaskFields();
            if (needAddFields != null && needAddFields.size() != 0) {
                for (TaskField addField : needAddFields) {
                    // Default value by type: int, int4, double and decimal get 0; varchar, text
                    // and geometry get an empty string; blob gets an empty byte array; any other
                    // type, say date, also gets an empty string.
                    switch (addField.f_fieldtype) {
                        case "int":
                        case "int4":
                        case "double":
                        case "decimal":
                            addField.setValue(0);
                            break;
                        case "varchar":
                        case "text":
                        case "geometry":
                            addField.setValue("");
                            break;
                        case "blob":
                            addField.setValue(new byte[]{});
                            break;
                        default:
                            addField.setValue("");
                            break;
                    }
                    taskFields.add(addField);
                }
            }
            if(needRemoveFields!=null&&needRemoveFields.size()!=0){
                Iterator<TaskField> iterator = taskFields.iterator();
                while (iterator.hasNext()){
                    TaskField next = iterator.next();
                    // Removing through the iterator rather than the list lets the row's own field
                    // list shrink while it is being walked.
                    for(TaskField removeField:needRemoveFields){
                        if(next.f_fieldname.equals(removeField.f_fieldname)){
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        isSuccess = dataManager.insertDatas(configTaskTubans, stringBuffer);
        return isSuccess;
    }

    /**
     * Same steps as createNewTask, followed by reinserting the media saved from the replaced local
     * file. Media are added only if the copy succeeded and the list is non-empty.
     */
    private void createUpdateTask(List<Media> medias, ConfigTaskInfo info, String userId, ConfigTaskDao configTaskHelper, StringBuffer stringBuffer) throws IOException {
        File createfile = new File(SurveyApp.CONFIG_TASK_PATH);
        if (!createfile.exists()) {
            createfile.mkdirs();
        }
        // The target is CONFIG_TASK_PATH/<f_tablename>.db; the directory and an empty file are
        // created first if missing, then the source database is copied onto that path.
        File file = new File(createfile, info.f_tablename + ".db");
        if (!file.exists()) {
            file.createNewFile();
        }
        // If the copy reports failure, nothing is registered, so the next parse finds no record
        // for this task and takes the new-task path again.
        boolean isSuccess = configTaskHelper.copyDbFileAndRename(file.getAbsolutePath(), stringBuffer);
        if (isSuccess) {
            DealAndUpateHelper dealAndInsertHelper = new DealAndUpateHelper(file.getAbsolutePath(), info);
            dealAndInsertHelper.dealOtherTables(stringBuffer);
            dealAndInsertHelper.addMediaTables(stringBuffer);
            LownerConfigInfo lownerConfigInfo2 = new LownerConfigInfo();
            lownerConfigInfo2.lowerId = userId;
            lownerConfigInfo2.locaDbpath = file.getAbsolutePath();
            lownerConfigInfo2.configTaskName = info.f_bizname;
            lownerConfigInfo2.tableVersion = info.f_tableversion;
            lownerConfigInfo2.isShow = 0;
            lownerConfigInfo2.isNewMsg = 0;
            lownerConfigInfo2.mode = info.f_mode;
            // The new record starts with isShow 0 and isNewMsg 0 and carries the source table
            // version, so a later parse at the same version takes the merge branch.
            AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(lownerConfigInfo2);
            if (CollectionUtil.isNotEmpty(medias)) {
                ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, file.getAbsolutePath(), info.f_tablename);
                for (Media media : medias) {
                    dataManager.insertMedia(media, stringBuffer);
                }
            }
        }
    }

    /**
     * Copies the source database to CONFIG_TASK_PATH/<f_tablename>.db, runs DealAndUpateHelper's
     * other-table and media-table steps on the copy, then registers it under userId. Throws
     * IOException when the empty target file cannot be created.
     */
    private void createNewTask(ConfigTaskInfo info, String userId, ConfigTaskDao configTaskHelper, StringBuffer stringBuffer) throws IOException {
        File createfile = new File(SurveyApp.CONFIG_TASK_PATH);
        if (!createfile.exists()) {
            createfile.mkdirs();
        }
        File file = new File(createfile, info.f_tablename + ".db");
        if (!file.exists()) {
            file.createNewFile();
        }
        boolean isSuccess = configTaskHelper.copyDbFileAndRename(file.getAbsolutePath(), stringBuffer);
        if (isSuccess) {
            DealAndUpateHelper dealAndInsertHelper = new DealAndUpateHelper(file.getAbsolutePath(), info);
            dealAndInsertHelper.dealOtherTables(stringBuffer);
            dealAndInsertHelper.addMediaTables(stringBuffer);
            LownerConfigInfo lownerConfigInfo2 = new LownerConfigInfo();
            lownerConfigInfo2.lowerId = userId;
            lownerConfigInfo2.locaDbpath = file.getAbsolutePath();
            lownerConfigInfo2.configTaskName = info.f_bizname;
            lownerConfigInfo2.tableVersion = info.f_tableversion;
            lownerConfigInfo2.isShow = 0;
            lownerConfigInfo2.isNewMsg = 0;
            lownerConfigInfo2.mode = info.f_mode;
            AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(lownerConfigInfo2);

        }
    }
}
