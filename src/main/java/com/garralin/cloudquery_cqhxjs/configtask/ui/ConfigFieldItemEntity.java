/*
 * Groups the parts of one field row so they travel together: its label TextView, a not-null marker
 * View, a value View and the TabTaskField they show. The constructor sets each field once, and
 * afterwards they are only read.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TabTaskField;

public class ConfigFieldItemEntity {
    private TextView tv_lable;
    private View view_notnull;
    private View view_value;
    private TabTaskField tabField;

    /**
     * In the argument order, the not-null view comes before the label.
     */
    public ConfigFieldItemEntity(View view_notnull, TextView tv_lable, View view_value, TabTaskField tabField) {
        this.view_notnull = view_notnull;
        this.tv_lable = tv_lable;
        this.view_value = view_value;
        this.tabField = tabField;
    }

    public TextView getLableTv() {
        return tv_lable;
    }

    public View getNotNullView() {
        return view_notnull;
    }

    public TabTaskField getTabField() {
        return tabField;
    }

    public View getValueView() {
        return view_value;
    }

}
