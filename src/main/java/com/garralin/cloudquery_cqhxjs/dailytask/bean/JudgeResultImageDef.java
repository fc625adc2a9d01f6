/*
 * Translates between the three image-type labels chosen on the judging page and their string codes
 * "1" to "3". The two directions handle missing input differently, so callers check for null from
 * one and for an empty string from the other.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

/**
 * 研判页面中选择图片类型的定义和转换类
 * @ClassName: JudgeResultImageDef
 */
public class JudgeResultImageDef {

    public static final String IMAGE_YSBS_CODE = "1";
    public static final String IMAGE_NMZJF_CODE = "2";
    public static final String IMAGE_FJSYD_CODE = "3";
    public static final String IMAGE_YSBS_STR = "疑似别墅";
    public static final String IMAGE_NMZJF_STR = "农民自建房等非别墅";
    public static final String IMAGE_FJSYD_STR = "非建设用地";

    public static String getImageCode(String imageStr) {
        // A null argument, or a label matching no case, gives null.
        String amCode = null;
        if (imageStr != null) {
            switch (imageStr) {
                case IMAGE_YSBS_STR:
                    amCode = IMAGE_YSBS_CODE;
                    break;
                case IMAGE_NMZJF_STR:
                    amCode = IMAGE_NMZJF_CODE;
                    break;
                case IMAGE_FJSYD_STR:
                    amCode = IMAGE_FJSYD_CODE;
                    break;
                default:
                    break;
            }
        }
        return amCode;
    }

    public static String getImageStr(String imageCode) {
        // Unlike getImageCode, a null or unknown code comes back as "" rather than null, so the
        // result can be shown directly; for example "4" yields "".
        String resultStr = "";
        if(imageCode == null){
            return resultStr;
        }
        switch (imageCode){
            case IMAGE_YSBS_CODE:
                resultStr = IMAGE_YSBS_STR;
                break;
            case IMAGE_NMZJF_CODE:
                resultStr = IMAGE_NMZJF_STR;
                break;
            case IMAGE_FJSYD_CODE:
                resultStr = IMAGE_FJSYD_STR;
                break;
            default:
                break;
        }
        return resultStr;
    }
}
