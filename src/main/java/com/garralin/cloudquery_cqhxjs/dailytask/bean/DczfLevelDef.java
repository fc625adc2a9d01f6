/*
 * Maps role ids to level flags, each a distinct single bit, with 0 meaning no known level.
 * getFromRoleId needs one exact id. getFromRoleIds searches the string by substring in a fixed
 * order (nation, province, city, county) and returns the first match.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class DczfLevelDef {

    public static final int LEVEL_DCJ = 0x0008;
    public static final int LEVEL_COUNTY = 0x0001;
    public static final int LEVEL_CITY = 0x0002;
    public static final int LEVEL_PROVINCE = 0x0004;
    public static final int LEVEL_NATION = 0x0000010;

    public static int getFromRoleId(String roleId){
        if(roleId == null){
            return 0x0000;
        }
        switch (roleId){
            case "10018":
                return LEVEL_CITY;
            case "10003":
                return LEVEL_PROVINCE;
            case "10012":
                return LEVEL_NATION;
            case "10019":
                return LEVEL_COUNTY;
        }
        return 0x0000;
    }

    /**
     * Example: "10019,10018" returns LEVEL_CITY, because city is tested before county.
     */
    public static int getFromRoleIds(String roleIds){
        if(roleIds == null){
            return 0x0000;
        }
        if(roleIds.contains("10012")){
            return LEVEL_NATION;
        }
        if(roleIds.contains("10003")){
            return LEVEL_PROVINCE;
        }
        if(roleIds.contains("10018")){
            return LEVEL_CITY;
        }
        if(roleIds.contains("10019")){
            return LEVEL_COUNTY;
        }
        return 0x0000;
    }
}
