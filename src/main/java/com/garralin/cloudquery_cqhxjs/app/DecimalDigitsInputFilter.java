/*
 * Checks each edit against the full text it would produce and rejects the whole edit when that
 * text breaks the decimal limit.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字输入：小数点后最多 digits 位（digits 为 0 时不允许输入小数点）
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The candidate is the kept prefix, the inserted part and the kept suffix. With dest
        // "12.3", digits 2 and "4" typed at the end, "12.34" has two decimals and null keeps it;
        // "12.345" returns "" and drops the typed text, as does a second dot.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length()).toString();
        int dot = result.indexOf('.');
        if (dot < 0) {
            return null;
        }
        if (digits == 0 || result.length() - dot - 1 > digits || result.indexOf('.', dot + 1) >= 0) {
            return "";
        }
        return null;
    }
}
