/*
 * Defines paired code and label constants and converts in both directions: getSdxzCode turns a
 * label into its code, and getSdxzStr turns a code back into its label. Each code has exactly one
 * label, so for any listed code, getSdxzCode(getSdxzStr(code)) returns that same code.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

public class XfjbSdxzDef {
    public static final String SDXZ_BS_BSLFDC_CODE = "BS"; //别墅类房地产
    public static final String SDXZ_BS_BSLFDC_STR = "别墅类房地产";
    public static final String SDXZ_BS_JYXM_CODE = "JYBS"; //经营性项目
    public static final String SDXZ_BS_JYXM_STR = "具有别墅风格的经营性项目";
    public static final String SDXZ_BS_SRBS_CODE = "SRBS"; //私人别墅
    public static final String SDXZ_BS_SRBS_STR = "私人别墅";
    /**
     * The code "SJZY" differs from the SRZY in the constant's name, so look codes up through these
     * constants rather than deriving them from names.
     */
    public static final String SDXZ_BS_SRZY_CODE = "SJZY"; //私家庄园
    public static final String SDXZ_BS_SRZY_STR = "私家庄园";
    public static final String SDXZ_FBS_CODE = "NMZJF"; //农民自建房
    public static final String SDXZ_FBS_STR = "农民自建房等非别墅";
    public static final String SDXZ_XSBZ_CODE = "XSBZ"; //线索不足
    public static final String SDXZ_XSBZ_STR = "线索不足，需进一步核实";

    /**
     * Matches the whole label exactly, so a label with extra spaces or different wording gives
     * null, and a null argument also gives null because the switch is skipped. Example: "私人别墅"
     * returns "SRBS".
     */
    public static String getSdxzCode(String str) {
        String code=null;
        if (str != null)
            switch (str) {
                case SDXZ_BS_BSLFDC_STR:
                    code = SDXZ_BS_BSLFDC_CODE;
                    break;
                case SDXZ_BS_JYXM_STR:
                    code = SDXZ_BS_JYXM_CODE;
                    break;
                case SDXZ_BS_SRBS_STR:
                    code = SDXZ_BS_SRBS_CODE;
                    break;
                case SDXZ_BS_SRZY_STR:
                    code = SDXZ_BS_SRZY_CODE;
                    break;
                case SDXZ_FBS_STR:
                    code = SDXZ_FBS_CODE;
                    break;
                case SDXZ_XSBZ_STR:
                    code = SDXZ_XSBZ_CODE;
                    break;
            }
        return code;
    }

    /**
     * Unknown codes reach the default branch and give null, but the argument must be non-null,
     * because a switch on a null String throws NullPointerException. Example: "NMZJF" returns
     * SDXZ_FBS_STR.
     */
    public static String getSdxzStr(String code) {
        String str;
        switch (code) {
            case SDXZ_BS_BSLFDC_CODE:
                str = SDXZ_BS_BSLFDC_STR;
                break;
            case SDXZ_BS_JYXM_CODE:
                str = SDXZ_BS_JYXM_STR;
                break;
            case SDXZ_BS_SRBS_CODE:
                str = SDXZ_BS_SRBS_STR;
                break;
            case SDXZ_BS_SRZY_CODE:
                str = SDXZ_BS_SRZY_STR;
                break;
            case SDXZ_FBS_CODE:
                str = SDXZ_FBS_STR;
                break;
            case SDXZ_XSBZ_CODE:
                str = SDXZ_XSBZ_STR;
                break;
            default:
                str = null;
        }
        return str;
    }
}
