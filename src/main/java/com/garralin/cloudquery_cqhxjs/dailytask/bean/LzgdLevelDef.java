/*
 * Derives a role level from role ids, with 0 meaning no known level. One method searches a
 * combined id string and the other matches a single id exactly.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 * 角色级别定义
 */

public class LzgdLevelDef {
    public final static int LEVEL_NATION = 1;// 国家级
    public final static int LEVEL_PROVINCE = 2;// 省级
    public final static int LEVEL_CITY = 3;// 市级
    public final static int LEVEL_COUNTY = 4;// 县级


    /**
     * getFromRoleIds:根据roleIds获取对应的级别
     *
     * @param roleIds
     * @return int
     */
    public static int getFromRoleIds(String roleIds) {
        // The checks run from LEVEL_NATION down to LEVEL_COUNTY and stop at the first hit, so a
        // string holding both "10003" and "10019" gives LEVEL_PROVINCE. A null argument or no
        // match leaves 0.
        int level = 0;
        if (roleIds != null) {
            if (roleIds.contains("10012")) {
                // 国家级
                level = LEVEL_NATION;
            } else if (roleIds.contains("10003")) {
                // 省级
                level = LEVEL_PROVINCE;
            } else if (roleIds.contains("10018")) {
                // 市级
                level = LEVEL_CITY;
            } else if (roleIds.contains("10019")) {
                // 县级
                level = LEVEL_COUNTY;
            }
        }
        return level;
    }

    /**
     * getFromRoleId:根据roleid获取对应的级别
     *
     * @param roleId
     * @return int
     */
    public static int getFromRoleId(String roleId) {
        // Only an exact match counts, so "10003,10019" gives 0 here, while getFromRoleIds would
        // return LEVEL_PROVINCE.
        int level = 0;
        if (roleId != null) {
            // A null roleId skips the switch, which would otherwise throw NullPointerException.
            switch (roleId) {
                case "10012":
                    // 国家级
                    level = LEVEL_NATION;
                    break;
                case "10003":
                    // 省级
                    level = LEVEL_PROVINCE;
                    break;
                case "10018":
                    // 市级
                    level = LEVEL_CITY;
                    break;
                case "10019":
                    // 县级
                    level = LEVEL_COUNTY;
                    break;
                default:
                    break;
            }
        }
        return level;
    }
}
