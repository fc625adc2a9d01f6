/*
 * Lazily creates one shared factory that builds a new ConfigTaskGroupHelper for each non-empty
 * path naming an existing file. Every helper it builds is also stored in a static map keyed by
 * that path, so each call replaces any earlier entry for the same path.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto;

import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class ConfigTaskGroupFactory {
    private static ConfigTaskGroupFactory factory;
    private static Map<String, ConfigTaskGroupHelper> groupHelperMap = new Hashtable<>();
    //单例模式下，私有化构造函数
    private ConfigTaskGroupFactory(){

    }

    /**
     * The class lock is taken only while no instance exists, and the second null check stops two
     * threads that both saw null from each creating a factory.
     */
    public static ConfigTaskGroupFactory getFactory(){
        if(factory == null){
            synchronized(ConfigTaskGroupFactory.class){
                if(factory == null){
                    factory = new ConfigTaskGroupFactory();
                }
            }
        }
        return factory;

    }

    /**
     * Returns null when the path is null, empty or names no existing file; otherwise it builds a
     * fresh helper on every call rather than reusing the stored one.
     */
    public ConfigTaskGroupHelper getConfigTaskGroupHelper(String strPath){
        if(!TextUtils.isEmpty(strPath)&&(new File(strPath).exists())){
            ConfigTaskGroupHelper groupHelper = new ConfigTaskGroupHelper(strPath);
            groupHelperMap.put(strPath, groupHelper);
            return groupHelper;
        }else
            return null;

    }
}
