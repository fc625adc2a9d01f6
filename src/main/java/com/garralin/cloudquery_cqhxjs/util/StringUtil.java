/*
 * Null-tolerant string checks and lenient conversions of any object's text to numbers, giving the
 * caller's default when conversion fails.
 */
package com.garralin.cloudquery_cqhxjs.util;

import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 字符串取值工具：空值给默认值，文本转数字失败给默认值
 */
public class StringUtil {

    /**
     * Optional minus, digits, optional fraction: "-1.5" matches, while "1.", ".5" and "+1" do not.
     */
    private static final Pattern NUMERIC = Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$");
    /**
     * The basic CJK ideograph range U+4E00 to U+9FA5, tested one char at a time.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEqual(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 为null或空串时返回默认值
     */
    public static String getString(Object obj, String defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        String str = String.valueOf(obj);
        return str.length() == 0 ? defaultValue : str;
    }

    /**
     * 为null、空串或等于ignore（区分大小写）时返回默认值
     */
    public static String getString(Object obj, String ignore, String defaultValue) {
        String str = getString(obj, defaultValue);
        return str != null && str.equals(ignore) ? defaultValue : str;
    }

    /**
     * 为null、空串或（忽略大小写）等于ignore时返回默认值，如服务端返回的"null"
     */
    public static String getStringIgnoreCase(String str, String ignore, String defaultValue) {
        if (str == null || str.length() == 0 || str.equalsIgnoreCase(ignore)) {
            return defaultValue;
        }
        return str;
    }

    public static int getInt(Object obj, int defaultValue) {
        try {
            // Null becomes the text "null" and fails both parses; "12.7" fails parseInt and the
            // double fallback truncates it to 12, and "-3.9" to -3.
            return Integer.parseInt(String.valueOf(obj).trim());
        } catch (Exception e) {
            try {
                // The cast clamps out-of-range values, e.g. "1e12" gives Integer.MAX_VALUE.
                return (int) Double.parseDouble(String.valueOf(obj).trim());
            } catch (Exception e1) {
                return defaultValue;
            }
        }
    }

    public static long getLong(Object obj) {
        return getLong(obj, 0L);
    }

    public static long getLong(Object obj, long defaultValue) {
        try {
            return Long.parseLong(String.valueOf(obj).trim());
        } catch (Exception e) {
            try {
                // Same fallback as getInt, so "5.0" gives 5 and "7e2" gives 700.
                return (long) Double.parseDouble(String.valueOf(obj).trim());
            } catch (Exception e1) {
                return defaultValue;
            }
        }
    }

    public static double getDouble(Object obj, double defaultValue) {
        try {
            // Accepts whatever Double.parseDouble does after trimming, such as "1e3" or "NaN";
            // null gives the default.
            return Double.parseDouble(String.valueOf(obj).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 是否为数字（整数或小数，可带负号）
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * 把字符串中的中文字符按UTF-8编码（用于含中文的下载地址）
     */
    public static String encodeChinese(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            String c = String.valueOf(str.charAt(i));
            // Each matched ideograph becomes its UTF-8 bytes in %XX form, three groups per
            // character; slashes, colons and ASCII are left as written.
            if (CHINESE.matcher(c).matches()) {
                try {
                    sb.append(URLEncoder.encode(c, "UTF-8"));
                } catch (Exception e) {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
