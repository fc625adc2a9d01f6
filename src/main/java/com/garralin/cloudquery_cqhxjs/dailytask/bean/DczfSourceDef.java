/*
 * Maps each of the three source labels to its int code and back, using two switch lookups over the
 * same constant pairs. A new source therefore needs a constant pair plus a case in both methods.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 * 督察整改图斑的来源定义
 *
 */

public class DczfSourceDef {

    public static final int SOURCE_WYXZ_CODE = 1;
    public static final int SOURCE_NYXF_CODE = 2;
    public static final int SOURCE_WTXS_CODE = 3;
    public static final String SOURCE_WYXZ_VALUE = "外业APP新增";
    public static final String SOURCE_NYXF_VALUE = "内业web端下发";
    public static final String SOURCE_WTXS_VALUE = "问题线索";

    public static int getSourceCode(String sourceValue) {
        // -1 is returned for any label that matches no case. sourceValue must not be null, because
        // a switch on a null String throws NullPointerException.
        int sourceCode = -1;
        switch (sourceValue){
            case SOURCE_WYXZ_VALUE:
                sourceCode = SOURCE_WYXZ_CODE;
                break;
            case SOURCE_NYXF_VALUE:
                sourceCode = SOURCE_NYXF_CODE;
                break;
            case SOURCE_WTXS_VALUE:
                sourceCode = SOURCE_WTXS_CODE;
                break;
            default:
                break;
        }
        return sourceCode;
    }

    public static String getSourceValue(int sourceCode) {
        // Any code other than 1, 2 or 3 yields null.
        String sourceValue = null;
        switch (sourceCode){
            case SOURCE_WYXZ_CODE:
                sourceValue = SOURCE_WYXZ_VALUE;
                break;
            case SOURCE_NYXF_CODE:
                sourceValue = SOURCE_NYXF_VALUE;
                break;
            case SOURCE_WTXS_CODE:
                sourceValue = SOURCE_WTXS_VALUE;
                break;
            default:
                break;
        }
        return sourceValue;
    }
}
