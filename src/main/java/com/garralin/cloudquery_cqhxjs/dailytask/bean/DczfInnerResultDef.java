/*
 * Maps in both directions between the code strings and the display texts of three result options.
 * Both methods need an exact match and return null for null or unmatched input. Neither has a
 * fallback, so callers must handle null.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class DczfInnerResultDef {

    public static final String WWT_CODE = "3";
    public static final String WWT_VALUE = "无问题";
    public static final String WTXM_CODE = "1";
    public static final String WTXM_VALUE = "问题项目，纳入台账处置";
    public static final String YSWTXM_CODE = "2";
    public static final String YSWTXM_VALUE = "疑似问题项目，需外业核实";

    public static String getInnderResultCode(String value){
        if(value == null){
            return null;
        }
        switch (value){
            case WWT_VALUE:
                return WWT_CODE;
            case WTXM_VALUE:
                return WTXM_CODE;
            case YSWTXM_VALUE:
                return YSWTXM_CODE;
        }
        return null;
    }

    /**
     * Example: "2" gives YSWTXM_VALUE, and "4" gives null.
     */
    public static String getInnderResultValue(String code){
        if(code == null){
            return null;
        }
        switch (code){
            case WWT_CODE:
                return WWT_VALUE;
            case WTXM_CODE:
                return WTXM_VALUE;
            case YSWTXM_CODE:
                return YSWTXM_VALUE;
        }
        return null;
    }
}
