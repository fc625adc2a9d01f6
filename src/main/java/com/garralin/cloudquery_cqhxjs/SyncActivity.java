/*
 * Edits one of three stored preferences in the "user" file, picked by the int extra "BUNDLE_TYPE":
 * 1 edits "SP_SNAP", 2 edits "SP_LOGIN" and 3 edits "SP_TASK_SYN". onCreate reads that extra into
 * syncType. initViews then shows only the matching option section and marks the stored choice, and
 * initListeners wires the option rows and the confirm button. Taps change only the in-memory
 * selectedType and its check marks. The confirm button is the one place that writes the value
 * back, and it then closes the screen.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

public class SyncActivity extends BaseActivity {

    private View lySnap;
    private View lySnapList;
    private ImageView ivSnapList;
    private View lySnapAll;
    private ImageView ivSnapAll;
    private View lyLogin;
    private View lyToMap;
    private ImageView ivToMap;
    private View lyToTask;
    private ImageView ivToTask;
    private View lyToLast;
    private ImageView ivToLast;
    private View lyTask;
    private View lySyncTaskAll;
    private ImageView ivSyncTaskAll;
    private View lySyncTaskMedia;
    private ImageView ivSyncTaskMedia;
    private Button btnConfirm;

    //1:随手拍  2:登录  3:任务
    private int syncType;
    /**
     * Option code now marked. Codes 1–2 belong to the first section, 3–5 to the second and 8–9 to
     * the third, as in the cases of updateSelection. It starts as the stored value and is written
     * out only by the confirm button.
     */
    private int selectedType;


    /**
     * Needs syncType already set, since it picks the visible section from it. Views of the other
     * two sections are set GONE, so their rows cannot be tapped. A syncType outside 1–3 changes no
     * visibility and leaves selectedType at 0.
     */
    private void initViews() {
        lySnap = findViewById(R.id.ly_snap);
        lySnapList = findViewById(R.id.ly_sync_snap_list);
        ivSnapList = (ImageView) findViewById(R.id.iv_sync_snap_list);
        lySnapAll = findViewById(R.id.ly_sync_snap_all);
        ivSnapAll = (ImageView) findViewById(R.id.iv_sync_snap_all);
        lyLogin = findViewById(R.id.ly_login);
        lyToMap = findViewById(R.id.ly_to_map);
        ivToMap = (ImageView) findViewById(R.id.iv_to_map);
        lyToTask = findViewById(R.id.ly_to_task);
        ivToTask = (ImageView) findViewById(R.id.iv_to_task);
        lyToLast = findViewById(R.id.ly_to_last);
        ivToLast = (ImageView) findViewById(R.id.iv_to_last);
        lyTask = findViewById(R.id.ly_task);
        lySyncTaskAll = findViewById(R.id.ly_sync_task_all);
        ivSyncTaskAll = (ImageView) findViewById(R.id.iv_sync_task_all);
        lySyncTaskMedia = findViewById(R.id.ly_sync_task_media);
        ivSyncTaskMedia = (ImageView) findViewById(R.id.iv_sync_task_media);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        if (syncType == 1) {
            lySnap.setVisibility(View.VISIBLE);
            lyLogin.setVisibility(View.GONE);
            lyTask.setVisibility(View.GONE);
            setTitle("随手拍同步设置");
            // Defaults to 1 when nothing is stored. The cast expects getData to return an Integer
            // for this key.
            int type = (int) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1);
            updateSelection(type);
            selectedType = type;
        } else if (syncType == 2) {
            lySnap.setVisibility(View.GONE);
            lyLogin.setVisibility(View.VISIBLE);
            lyTask.setVisibility(View.GONE);
            setTitle("登录设置");
            // Example: with nothing stored under "SP_LOGIN", type is 3, so updateSelection marks
            // ivToMap.
            int type = (int) SharedPrefrencesUtil.getData(mContext, "user", "SP_LOGIN", 3);
            updateSelection(type);
            selectedType = type;
        } else if (syncType == 3) {
            lySnap.setVisibility(View.GONE);
            lyLogin.setVisibility(View.GONE);
            lyTask.setVisibility(View.VISIBLE);
            setTitle("任务同步设置");
            // With nothing stored, the default 0 marks no task option.
            int type = (int) SharedPrefrencesUtil.getData(mContext, "user", "SP_TASK_SYN", 0);
            updateSelection(type);
            selectedType = type;
        }
    }

    /**
     * Clears all seven check images first and then marks at most one, so one or none appears
     * selected. A code with no case, such as 0, 6 or 7, leaves every image cleared.
     */
    private void updateSelection(int type) {
        ivSnapList.setSelected(false);
        ivSnapAll.setSelected(false);
        ivToMap.setSelected(false);
        ivToTask.setSelected(false);
        ivToLast.setSelected(false);
        ivSyncTaskAll.setSelected(false);
        ivSyncTaskMedia.setSelected(false);
        switch (type) {
            case 1:
                ivSnapList.setSelected(true);
                break;
            case 2:
                ivSnapAll.setSelected(true);
                break;
            case 3:
                ivToMap.setSelected(true);
                break;
            case 4:
                ivToTask.setSelected(true);
                break;
            case 5:
                ivToLast.setSelected(true);
                break;
            case 8:
                ivSyncTaskAll.setSelected(true);
                break;
            case 9:
                ivSyncTaskMedia.setSelected(true);
                break;
        }
    }

    /**
     * Launches this screen for a section code. type should be 1, 2 or 3 to pick a section, and
     * onCreate reads it back under the same "BUNDLE_TYPE" key.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SyncActivity.class);
        intent.putExtra("BUNDLE_TYPE", type);
        context.startActivity(intent);
    }

    /**
     * Must run after initViews, because every listener is set on a view that initViews looked up.
     * Each row handler sets its own code and redraws through updateSelection.
     */
    private void initListeners() {

        lySnapList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                updateSelection(selectedType);
            }
        });

        lySnapAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;
                updateSelection(selectedType);
            }
        });

        lyToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 3;
                updateSelection(selectedType);
            }
        });

        lyToTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 4;
                updateSelection(selectedType);
            }
        });

        lyToLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 5;
                updateSelection(selectedType);
            }
        });

        lySyncTaskAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 8;
                updateSelection(selectedType);
            }
        });

        lySyncTaskMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 9;
                updateSelection(selectedType);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key written is chosen by syncType, not by selectedType, so the value goes
                // back to the preference this screen was opened for. With syncType outside 1–3
                // nothing is saved, but the screen still closes.
                if (syncType == 1) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "SP_SNAP", selectedType);
                } else if (syncType == 2) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "SP_LOGIN", selectedType);
                } else if (syncType == 3) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "SP_TASK_SYN", selectedType);
                }
                SyncActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        // Defaults to 1 when the launching intent carries no extra, so the first section shows. It
        // is read before initViews because initViews branches on it.
        syncType = getIntent().getIntExtra("BUNDLE_TYPE", 1);
        initViews();
        initListeners();
    }
}
