/*
 * Caches one ConfigTaskDataManager per database path in a static synchronized map, so callers that
 * pass the same path share one manager. The two getters build a manager only when needed and
 * otherwise return the cached one. putConfigTaskDataManager always replaces it. Lookup uses the
 * path alone, so a later call with a different configCode or context for a cached path gets the
 * manager built by the earlier call.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db;

import android.content.Context;

import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 任务库操作对象
 */
public class ConfigTaskDataManagerFactory {
    private static Map<String, ConfigTaskDataManager> pathConfigManager = new Hashtable<>();

    /**
     * Builds a manager without task fields only when the path has none cached; an existing manager
     * is returned unchanged even if it was built with task fields.
     */
    public static ConfigTaskDataManager getConfigTaskDataManager(Context context, String path, String configCode) {
        if (pathConfigManager.get(path) == null) {
            pathConfigManager.put(path, new ConfigTaskDataManager(context, path, configCode));
        }
        return pathConfigManager.get(path);
    }

    /**
     * Rebuilds when nothing is cached for the path, or when the cached manager's getTaskFields()
     * returns null. That way a manager first made by the three-argument getter is replaced once
     * task fields are supplied.
     */
    public static ConfigTaskDataManager getConfigTaskDataManager(Context context, String path, String configCode, List<TaskField> taskFields) {
        if (pathConfigManager.get(path) == null || pathConfigManager.get(path).getTaskFields() == null) {
            pathConfigManager.put(path, new ConfigTaskDataManager(context, path, configCode, taskFields));
        }
        return pathConfigManager.get(path);
    }

    /**
     * Unlike the getters, always discards any cached manager for the path and stores a new one
     * built from the given task fields.
     */
    public static ConfigTaskDataManager putConfigTaskDataManager(Context context, String path, String configCode, List<TaskField> taskFields) {
        if (pathConfigManager.get(path) != null) {
            pathConfigManager.remove(path);
        }
        pathConfigManager.put(path, new ConfigTaskDataManager(context, path, configCode, taskFields));
        return pathConfigManager.get(path);
    }
}
