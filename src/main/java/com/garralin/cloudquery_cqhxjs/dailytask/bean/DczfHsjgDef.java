/*
 * Maps in both directions between the stored codes and the display texts of three result options.
 * getHsjgCode returns null for null or unknown text. getHsjgValue never returns null, because a
 * null or unknown code falls back to the WHS text.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class DczfHsjgDef {

    public static final String WWT_CODE = "4";
    public static final String WWT_VALUE = "无问题";
    public static final String YWT_CODE = "3";
    public static final String YWT_VALUE = "有问题";
    public static final String WHS_CODE = "";
    public static final String WHS_VALUE = "未核实";

    public static String getHsjgCode(String value){
        if(value == null){
            return null;
        }
        switch (value){
            case WWT_VALUE:
                return WWT_CODE;
            case YWT_VALUE:
                return YWT_CODE;
            case WHS_VALUE:
                return WHS_CODE;
        }
        return null;
    }

    /**
     * Example: "3" gives YWT_VALUE, and "9" falls through to the WHS text.
     */
    public static String getHsjgValue(String code){
        if(code == null){
            return WHS_VALUE;
        }
        switch (code){
            case WWT_CODE:
                return WWT_VALUE;
            case YWT_CODE:
                return YWT_VALUE;
            case WHS_CODE:
                return WHS_VALUE;
        }
        return "未核实";
    }
}
