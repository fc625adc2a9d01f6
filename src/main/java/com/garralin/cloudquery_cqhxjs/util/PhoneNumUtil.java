/*
 * Accepts only 1 followed by exactly ten digits; null or empty gives false.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.text.TextUtils;

public class PhoneNumUtil {
    //手机号码验证
    public static boolean isMobileNO(String mobiles){
        if(TextUtils.isEmpty(mobiles)){
            return false;
        }
        String rex = "[1]\\d{10}" ;
        boolean b = mobiles.matches(rex);
        return b;
    }
}
