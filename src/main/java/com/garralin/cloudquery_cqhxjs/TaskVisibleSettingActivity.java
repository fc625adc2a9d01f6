/*
 * Switches the "task_visible_all" preference in the "user" file between true, set by the first
 * row, and false, set by the second. Each tap writes the value, and refreshIcons then reads it
 * back, so the two check icons follow what is stored.
 */
package com.garralin.cloudquery_cqhxjs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

public class TaskVisibleSettingActivity extends BaseActivity {

    private View viewAll;
    private View viewHasData;
    private ImageView ivAll;
    private ImageView ivHasData;

    private void initViews() {
        viewAll = findViewById(R.id.view_all);
        viewHasData = findViewById(R.id.view_has_data);
        ivAll = (ImageView) findViewById(R.id.iv_all);
        ivHasData = (ImageView) findViewById(R.id.iv_has_data);

        // Draws the stored state before any tap.
        refreshIcons();

        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefrencesUtil.saveData(mContext, "user", "task_visible_all", true);
                refreshIcons();
            }
        });

        viewHasData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefrencesUtil.saveData(mContext, "user", "task_visible_all", false);
                refreshIcons();
            }
        });

    }

    private void refreshIcons(){
        // Defaults to true when nothing is stored, so the first row shows as chosen. Exactly one
        // of the two icons gets the selected drawable.
        boolean all = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "task_visible_all", true);
        if (all){
            ivAll.setImageResource(R.drawable.icon_select_yes);
            ivHasData.setImageResource(R.drawable.icon_select_no);
        }else{
            ivAll.setImageResource(R.drawable.icon_select_no);
            ivHasData.setImageResource(R.drawable.icon_select_yes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_visible_setting);
        setTitle("任务配置");

        initViews();
    }
}
