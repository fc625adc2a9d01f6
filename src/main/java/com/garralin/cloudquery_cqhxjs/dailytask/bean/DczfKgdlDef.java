/*
 * Maps in both directions between the codes "1" to "3" and the display texts NYD, WLYD and JSYD.
 * Each method needs an exact match and returns null for null or unknown input, so callers must
 * check for null.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class DczfKgdlDef {

    public static final String NYD_CODE = "1";
    public static final String NYD_VALUE = "农用地";
    public static final String WLYD_CODE = "2";
    public static final String WLYD_VALUE = "未利用地";
    public static final String JSYD_CODE = "3";
    public static final String JSYD_VALUE = "建设用地";

    public static String getKgdlCode(String value){
        if(value == null){
            return null;
        }
        switch (value){
            case NYD_VALUE:
                return NYD_CODE;
            case WLYD_VALUE:
                return WLYD_CODE;
            case JSYD_VALUE:
                return JSYD_CODE;
        }
        return null;
    }

    /**
     * Example: "2" returns WLYD_VALUE, and "0" returns null.
     */
    public static String getKgdlValue(String code){
        if(code == null){
            return null;
        }
        switch (code){
            case NYD_CODE:
                return NYD_VALUE;
            case WLYD_CODE:
                return WLYD_VALUE;
            case JSYD_CODE:
                return JSYD_VALUE;
        }
        return null;
    }
}
