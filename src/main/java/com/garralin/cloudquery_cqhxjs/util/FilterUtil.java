/*
 * Builds an InputFilter that accepts a typed or pasted chunk only if the whole chunk matches a
 * regex. Otherwise it shows a toast and drops the chunk.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class FilterUtil {

    /**
     * 只允许输入匹配regex的字符，否则提示tip并拒绝输入
     */
    public static InputFilter getInputFilter(final Context context, final String tip, String regex) {
        final Pattern pattern = Pattern.compile(regex);
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence input = source.subSequence(start, end);
                // Returning null keeps the input unchanged. Empty input (a deletion) is always
                // allowed. The regex must match the whole inserted chunk, e.g. pasting "12a"
                // against "[0-9]+" rejects all three characters.
                if (input.length() == 0 || pattern.matcher(input).matches()) {
                    return null;
                }
                ToastUtil.showMsg(context, tip);
                // An empty replacement discards the rejected input.
                return "";
            }
        };
    }
}
