/*
 * Holds an option's name and code with a mutable isChose flag, and derives a one-letter index key
 * from the name's pinyin that PinYinComparator uses to order options.
 */
package com.garralin.cloudquery_cqhxjs.regist;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * 可选项（省份、业务类型）：名称、代码及是否选中
 */
public class DataBean implements Serializable {

    private String name;
    private String code;
    public boolean isChose;

    public DataBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 名称拼音的首字母（大写），不是字母时为"#"
     */
    public String getFirstPinYin() {
        String pinyin = PinyinUtil.toPinyin(name);
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        // A name that starts with a digit, such as "1号", yields "1", which fails the A-Z test and
        // becomes "#".
        String first = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        return first.matches("[A-Z]") ? first : "#";
    }
}
