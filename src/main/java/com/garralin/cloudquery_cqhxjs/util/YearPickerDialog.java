/*
 * A DatePickerDialog that only adds the given title; month and day still go to the picker, and the
 * listener receives all three.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 年份选择对话框：标题为 title，theme 为对话框主题，选中后通过 OnDateSetListener 返回（只用年份）
 */
public class YearPickerDialog extends DatePickerDialog {

    public YearPickerDialog(Context context, String title, int theme, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, theme, listener, year, month, dayOfMonth);
        setTitle(title);
    }
}
