/*
 * Spells an int in Chinese digits with place units up to 万, walking its decimal text left to
 * right.
 */
package com.garralin.cloudquery_cqhxjs.util;

/**
 * 整数转小写中文数字，如 3 得到"三"，12 得到"十二"，105 得到"一百零五"
 */
public class IntToSmallChineseNumber {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千", "万"};

    public static String ToCH(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            return "负" + ToCH(-number);
        }
        String text = String.valueOf(number);
        // Six or more digits, e.g. 123456, come back as plain decimal text because UNITS ends at
        // 万.
        if (text.length() > UNITS.length) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        // A run of zeros becomes one 零, written only when a nonzero digit follows, so 1005 gives
        // 一千零五 and 100 gives 一百.
        boolean zero = false;
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            int unit = text.length() - i - 1;
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                sb.append(DIGITS[0]);
                zero = false;
            }
            // The leading 一 is dropped only for two-digit numbers, so 12 gives 十二 but 112 gives
            // 一百一十二.
            if (!(d == 1 && unit == 1 && i == 0)) {
                sb.append(DIGITS[d]);
            }
            sb.append(UNITS[unit]);
        }
        return sb.toString();
    }
}
