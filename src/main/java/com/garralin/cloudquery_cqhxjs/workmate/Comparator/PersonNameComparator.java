/*
 * Orders contact entries for a pinyin-indexed list. Enabled entries come before disabled ones, and
 * a title row goes ahead of people who share its initial. Entries with the "#" initial go last,
 * and the rest sort by full pinyin, ignoring case.
 */
package com.garralin.cloudquery_cqhxjs.workmate.Comparator;

import java.util.Comparator;

/**
 * 联系人排序比较工具
 */
public class PersonNameComparator implements Comparator<INamePinYin> {
    @Override
    public int compare(INamePinYin o1, INamePinYin o2) {
        if (o1.isNotEnable() && !o2.isNotEnable()) {
            return 1;
        } else if (!o1.isNotEnable() && o2.isNotEnable()) {
            return -1;
        }
        // When both entries are disabled, a title row goes ahead of a person.
        if (o1.isNotEnable() && o2.isNotEnable()) {
            if (o1.isTitle() && !o2.isTitle()) {
                return -1;
            } else if (!o1.isTitle() && o2.isTitle()) {
                return 1;
            }
        }
        if (o1.getFirstPinYin().equals(o2.getFirstPinYin())) {//相同的拼音首字母
            if (o1.isTitle()) { //如果是标题
                return -1;
            } else if (o2.isTitle()) {
                return 1;
            }
        }
        // Entries whose initial is "#" sort to the end; e.g. initials "#" against "B" returns 1,
        // and "B" against "#" returns -1.
        if (o1.getFirstPinYin().equals("#") && !o2.getFirstPinYin().equals("#")) {
            return 1;
        } else if (!o1.getFirstPinYin().equals("#") && o2.getFirstPinYin().equals("#")) {
            return -1;
        } else {
            return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
        }
    }
}
