/*
 * Photo subtype codes 1 to 3 and a lookup to their Chinese names.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * 与属性表中photo_type字段值对应
 *               1:远景
                 2：局部近景
                 3：利用特征  
 */
public class PhotoTypeDef {
    // 远景 1
    public static final int PHOTO_FAR = 1;

    // 局部近景 2
    public static final int PHOTO_NEAR = 2;

    // 利用特征 3
    public static final int PHOTO_FEATURE = 3;
    /** 照片类型名称转换 */
    public static final String photoTypeCodeToStr(int type) {
        // Codes outside 1 to 3 leave res at its empty-string start, so for example 0 returns ""
        // rather than null.
        String res = "";
        switch (type) {
            case PHOTO_FAR:
                res = "远景";
                break;
            case PHOTO_NEAR:
                res = "局部近景";
                break;
            case PHOTO_FEATURE:
                res = "利用特征";
                break;
        }
        return res;
    }
}
