/*
 * Converts problem-type labels to their string codes "1" to "4" and back, with two mirrored
 * switches. Both directions keep the same four pairs, so a new type needs a constant pair and a
 * case in each method.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 *
 * 督察整改图斑的问题类型定义
 */

public class DczfWtlxDef {
    public static final String ONE_CODE = "1";
    public static final String TWO_CODE = "2";
    public static final String THREE_CODE = "3";
    public static final String FOUR_CODE = "4";
    public static final String ONE_VALUE = "一类";
    public static final String TWO_VALUE = "二类";
    public static final String THREE_VALUE = "三类";
    public static final String FOUR_VALUE = "四类";

    public static String getWtlxCode(String wtlxValue) {
        // Stays null both for a null argument and for a label outside the four known ones. The
        // null check is needed because switching on a null String throws NullPointerException.
        String wtlxCode = null;
        if (wtlxValue != null) {
            switch (wtlxValue) {
                case ONE_VALUE:
                    wtlxCode = ONE_CODE;
                    break;
                case TWO_VALUE:
                    wtlxCode = TWO_CODE;
                    break;
                case THREE_VALUE:
                    wtlxCode = THREE_CODE;
                    break;
                case FOUR_VALUE:
                    wtlxCode = FOUR_CODE;
                    break;
                default:
                    break;
            }
        }
        return wtlxCode;
    }

    public static String getWtlxValue(String wtlxCode) {
        // The same fallback rule applies in reverse: null or an unknown code such as "5" returns
        // null.
        String wtlxValue = null;
        if (wtlxCode != null) {
            switch (wtlxCode) {
                case ONE_CODE:
                    wtlxValue = ONE_VALUE;
                    break;
                case TWO_CODE:
                    wtlxValue = TWO_VALUE;
                    break;
                case THREE_CODE:
                    wtlxValue = THREE_VALUE;
                    break;
                case FOUR_CODE:
                    wtlxValue = FOUR_VALUE;
                    break;
                default:
                    break;
            }
        }
        return wtlxValue;
    }
}
