/*
 * Orders cloud service roots either by their time string or by name, with the direction fixed at
 * construction. Name ordering splits entries into non-numeric and numeric names: non-numeric names
 * compare by their PinyinUtil.toPinyin form ignoring case, numeric ones by integer value.
 */
package com.garralin.cloudquery_cqhxjs.comparators;

import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.regist.PinyinUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.Comparator;

public class CloudRootComparator implements Comparator {

    /**
     * When false, operands are swapped in each comparison, but the grouping of numeric against
     * non-numeric names is not reversed.
     */
    boolean ascending;
    /**
     * Chooses the time string over the name as the sort key.
     */
    boolean byTime;

    public CloudRootComparator(boolean ascending, boolean byTime) {
        this.ascending = ascending;
        this.byTime = byTime;
    }

    public int compareRoots(CloudServiceRoot c1, CloudServiceRoot c2) {
        int result = -1;
        if (byTime) {
            if (ascending) {
                // Times are compared as strings, character by character, after passing through
                // StringUtil.getString.
                result = StringUtil.getString(c1.getTime(), "null", "").compareTo(StringUtil.getString(c2.getTime(), "null", ""));
            } else {
                result = StringUtil.getString(c2.getTime(), "null", "").compareTo(StringUtil.getString(c1.getTime(), "null", ""));
            }
        } else {
            // 非数字名称按转换后的字符串排序，数字名称按数值排序，且数字名称始终排在非数字名称之后
            if (ascending) {//升序
                if (!StringUtil.isNumeric(c1.getName()) && StringUtil.isNumeric(c2.getName())) {
                    result = -1;
                } else if (StringUtil.isNumeric(c1.getName()) && !StringUtil.isNumeric(c2.getName())) {
                    result = 1;
                } else if (!StringUtil.isNumeric(c1.getName()) && !StringUtil.isNumeric(c2.getName())) {//都是字符串
                    result = PinyinUtil.toPinyin(c1.getName()).compareToIgnoreCase(PinyinUtil.toPinyin(c2.getName()));
                } else if (StringUtil.isNumeric(c1.getName()) && StringUtil.isNumeric(c2.getName())) {//都是数字
                    // Numeric value, not text: "9" sorts before "10", though "10" is smaller as a
                    // string.
                    result = Integer.valueOf(Integer.parseInt(c1.getName())).compareTo(Integer.parseInt(c2.getName()));
                }
            } else {//降序
                if (!StringUtil.isNumeric(c1.getName()) && StringUtil.isNumeric(c2.getName())) {
                    result = -1;
                } else if (StringUtil.isNumeric(c1.getName()) && !StringUtil.isNumeric(c2.getName())) {
                    result = 1;
                } else if (!StringUtil.isNumeric(c1.getName()) && !StringUtil.isNumeric(c2.getName())) {//都是字符串
                    // Operands are swapped relative to the ascending branch to reverse the order.
                    result = PinyinUtil.toPinyin(c2.getName()).compareToIgnoreCase(PinyinUtil.toPinyin(c1.getName()));
                } else if (StringUtil.isNumeric(c1.getName()) && StringUtil.isNumeric(c2.getName())) {//都是数字
                    Integer a = Integer.parseInt(c1.getName());
                    Integer b = Integer.parseInt(c2.getName());
                    // b.compareTo(a) reverses numeric order: names "3" and "12" put 12 before 3.
                    result = b.compareTo(a);
                }
            }
        }
        return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be CloudServiceRoot or the cast throws ClassCastException.
        return compareRoots((CloudServiceRoot) o1, (CloudServiceRoot) o2);
    }
}
