/*
 * Converts Chinese text to pinyin with a lazily created ICU transliterator, and maps
 * administrative codes to province names through a fixed "name#code" table. The result of toPinyin
 * feeds DataBean's index letter and PinYinComparator. getCityName, getPinyin and join all find
 * names by the first two digits of a code.
 */
package com.garralin.cloudquery_cqhxjs.regist;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 汉字转拼音（系统ICU的 Han-Latin 转写），以及省级行政区的名称、代码
 */
public class PinyinUtil {

    /**
     * 34个省级行政区："名称#代码"
     */
    private static final String[] PROVINCES = {
            "北京市#110000", "天津市#120000", "河北省#130000", "山西省#140000", "内蒙古自治区#150000",
            "辽宁省#210000", "吉林省#220000", "黑龙江省#230000", "上海市#310000", "江苏省#320000",
            "浙江省#330000", "安徽省#340000", "福建省#350000", "江西省#360000", "山东省#370000",
            "河南省#410000", "湖北省#420000", "湖南省#430000", "广东省#440000", "广西壮族自治区#450000",
            "海南省#460000", "重庆市#500000", "四川省#510000", "贵州省#520000", "云南省#530000",
            "西藏自治区#540000", "陕西省#610000", "甘肃省#620000", "青海省#630000", "宁夏回族自治区#640000",
            "新疆维吾尔自治区#650000", "台湾省#710000", "香港特别行政区#810000", "澳门特别行政区#820000"
    };

    /**
     * Built on first use and then cached; getTransliterator is synchronized, so concurrent first
     * calls create only one instance.
     */
    private static Transliterator transliterator;

    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            // Han-Latin produces pinyin with tone marks, and chaining Latin-ASCII turns the marked
            // letters into plain ASCII.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    /**
     * 转为小写无声调的拼音，去掉空格，如"张三"得到"zhangsan"；非汉字原样保留
     */
    public static String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String latin = getTransliterator().transliterate(text);
        // Removing the spaces between syllables makes the result one continuous word for sorting
        // and prefix checks.
        return latin.replace(" ", "").toLowerCase(Locale.getDefault());
    }

    /**
     * 第index个省级行政区，格式"名称#代码"
     */
    public static String getProvince(int index) {
        // There is no bounds check: index must be 0 to 33, otherwise an
        // ArrayIndexOutOfBoundsException is thrown.
        return PROVINCES[index];
    }

    /**
     * 区划代码所属省级行政区的名称（按前两位），未知代码返回空串
     */
    public static String getCityName(String code) {
        if (code == null || code.length() < 2) {
            return "";
        }
        // Only the first two digits matter: "440305" and "440000" both have the prefix "44", so
        // both return "广东省".
        String prefix = code.substring(0, 2);
        for (String province : PROVINCES) {
            String[] parts = province.split("#");
            if (parts[1].startsWith(prefix)) {
                return parts[0];
            }
        }
        return "";
    }

    /**
     * 区划代码所属省级行政区名称的拼音
     */
    public static String getPinyin(String code) {
        return toPinyin(getCityName(code));
    }

    /**
     * 把以逗号分隔的省级区划代码转成名称，再以separator连接；不是代码的项原样保留
     */
    public static String join(String codes, String separator) {
        if (TextUtils.isEmpty(codes)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Example: join("110000, 440000,abc", "、") gives "北京市、广东省、abc"; empty items from ",," are
        // skipped and add no separator.
        for (String code : codes.split(",")) {
            String item = code.trim();
            if (item.length() == 0) {
                continue;
            }
            // Only all-digit items are looked up, so other text stays as written, and a digit code
            // with an unknown prefix is kept as the code itself.
            String name = TextUtils.isDigitsOnly(item) ? getCityName(item) : "";
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(TextUtils.isEmpty(name) ? item : name);
        }
        return sb.toString();
    }
}
