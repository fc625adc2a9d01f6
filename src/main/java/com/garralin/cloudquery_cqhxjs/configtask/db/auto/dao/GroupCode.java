/*
 * Maps each group kind to the fixed string code used when selecting group rows.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao;

public enum GroupCode {
    LIST,
    FILTER,
    SEARCH,
    TAB;

    /**
     * Codes are LIST "100", FILTER "101", SEARCH "102" and TAB "202". A null argument throws
     * NullPointerException from the switch.
     */
    public static String getCode(GroupCode code){
        String strCode = null;
        switch (code){
            case LIST:
                strCode = "100";
                break;
            case FILTER:
                strCode = "101";
                break;
            case SEARCH:
                strCode = "102";
                break;
            case TAB:
                strCode ="202";
                break;
        }
        return strCode;
    }
}
