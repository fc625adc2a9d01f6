/*
 * Compares DataBean options in two tiers: the index key from getFirstPinYin first separates
 * lettered names from "#" names, then the full pinyin text settles the order.
 */
package com.garralin.cloudquery_cqhxjs.regist;

import java.util.Comparator;

/**
 * 按名称拼音排序，首字母为"#"的排在最后
 */
public class PinYinComparator implements Comparator<DataBean> {

    @Override
    public int compare(DataBean o1, DataBean o2) {
        String firstPinYin1 = o1.getFirstPinYin();
        String firstPinYin2 = o2.getFirstPinYin();
        if (firstPinYin1.equals("#") && !firstPinYin2.equals("#")) {
            return 1;
        } else if (!firstPinYin1.equals("#") && firstPinYin2.equals("#")) {
            return -1;
        }
        // When both names are lettered or both are "#", it compares the full pinyin
        // case-insensitively; the pinyin is recomputed on every call.
        return PinyinUtil.toPinyin(o1.getName()).compareToIgnoreCase(PinyinUtil.toPinyin(o2.getName()));
    }
}
