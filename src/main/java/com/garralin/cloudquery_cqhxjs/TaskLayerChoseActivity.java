/*
 * Lets the user pick a reference layer from a list and keeps that pick in preferences. initViews
 * builds layerConfigs from GalleryDao's task biz list, filtered and sorted, through
 * loadTaskLayers. It then appends lower-level layers through loadLowerLayers, marks rows whose
 * names were saved earlier, and hands the list to the adapter. Tapping a row keeps at most one row
 * selected and mirrors it into selectedNames. A row's settings dialog saves a layer config,
 * rebuilds the list and broadcasts "task.change". Confirming writes selectedNames as JSON and
 * broadcasts "new.msg" before closing.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.comparators.BizRootComparator;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.entity.TaskLayerConfig;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.view.TaskLayerSettingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskLayerChoseActivity extends BaseActivity {

    private TextView tipsNums;
    private RecyclerView layerRecycler;
    private BaseRecyclerAdapter<TaskLayerConfig> adapter;
    private List<TaskLayerConfig> layerConfigs;
    private List<TaskNameBean> selectedNames;
    private View okView;
    private View cancelView;

    /**
     * The text says at most 1 reference layer may be picked, which matches the single-selection
     * row click handler below.
     */
    private String tipsHtml = "<font color=\"#4287ff\">参考图层最多可选择</font>" +
            "<font color=\"#e60012\">" + 1 + "</font><font color=\"#4287ff\">个，请选择：</font>";
    /**
     * Shared by every GalleryDao call here. Its content is shown in a toast whenever a call
     * reports failure.
     */
    private StringBuffer errorMsg = new StringBuffer();

    /**
     * Row remembered across a rebuild. loadTaskLayers sets it from the old rows, and both
     * loadTaskLayers and loadLowerLayers reselect a new row whose task name equals its name.
     */
    TaskLayerConfig selectedLayer = null;

    /**
     * Copies the select flag, name, id and type into the bean kept in selectedNames and saved as
     * JSON. Returns null for a null config.
     */
    private TaskNameBean toNameBean(TaskLayerConfig config) {
        return config == null ? null :
                new TaskNameBean(config.isSelect(), config.getTaskName(), config.getTaskId(), config.getTaskType());
    }

    private void initViews() {
        layerConfigs = new ArrayList<>();
        selectedNames = new ArrayList<>();
        tipsNums = (TextView) findViewById(R.id.tips_nums);
        layerRecycler = (RecyclerView) findViewById(R.id.task_layer_recycler);
        tvTitle.setText("参考图层");
        tipsNums.setText(Html.fromHtml(tipsHtml));

        tv_right.setVisibility(View.GONE);
        tv_right.setText("确定");
        okView = findViewById(R.id.ok);
        cancelView = findViewById(R.id.cancel);

        layerRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseRecyclerAdapter<TaskLayerConfig>() {
            @Override
            public int getLayoutId() {
                return R.layout.item_task_chose_layer;
            }

            @Override
            public void convertItem(TaskLayerConfig item, BaseViewHolder holder, int position) {
                ImageView checkImg = (ImageView) holder.getView(R.id.task_layer_img);
                TextView layerName = (TextView) holder.getView(R.id.task_layer_name);
                LinearLayout rightSetting = (LinearLayout) holder.getView(R.id.right_setting);
                TextView tvBz = (TextView) holder.getView(R.id.task_layer_bz);
                ImageView ivShowSyt = (ImageView) holder.getView(R.id.task_layer_show_ts);
                ImageView tvResetTaskprop = (ImageView) holder.getView(R.id.task_layer_setting);

                // Rows whose getIsBz is 1001 or 1002 show the tag text and the style image loaded
                // by Glide, and hide the settings icon. Any other value shows only the settings
                // icon.
                if (item.getIsBz() == 1001 || item.getIsBz() == 1002) {
                    //显示标注及图层样式
                    tvResetTaskprop.setVisibility(View.GONE);
                    tvBz.setVisibility(View.VISIBLE);
                    ivShowSyt.setVisibility(View.VISIBLE);
                    Glide.with(TaskLayerChoseActivity.this.mContext).load(Common.getXSXG(item.getXsxg(), item.getColor())).into(ivShowSyt);
                    tvBz.setText(Common.getBzStr(item.getIsBz()));
                } else {
                    tvResetTaskprop.setVisibility(View.VISIBLE);
                    tvBz.setVisibility(View.GONE);
                    ivShowSyt.setVisibility(View.GONE);
                }
                // Every row gets this listener, whichever branch above ran. The dialog is shown,
                // then given its listener, then handed the row's config.
                rightSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaskLayerSettingDialog dialog = new TaskLayerSettingDialog(TaskLayerChoseActivity.this.mContext);
                        dialog.show();
                        dialog.setListener(new TaskLayerSettingDialog.TaskLayerListener() {
                            @Override
                            public void onConfirm(TaskLayerConfig config) {
                                boolean ret = GalleryDao.getInstance(TaskLayerChoseActivity.this.mContext).saveTaskLayerConfig(config, errorMsg);
                                // On a failed save the dialog stays open. Only a successful save
                                // dismisses it and triggers the reload below.
                                if (!ret) {
                                    Toast.makeText(TaskLayerChoseActivity.this.mContext, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    dialog.dismiss();
                                    List<TaskBiz> bizListAll = new ArrayList<>();
                                    List<TaskBiz> bizList = new ArrayList<>();
                                    boolean ret2 = GalleryDao.getInstance(TaskLayerChoseActivity.this.mContext).getTaskBizList(bizListAll, errorMsg);
                                    // A failed load only shows a toast. The rebuild below still
                                    // runs on whatever entries bizListAll received.
                                    if (!ret2) {
                                        Toast.makeText(TaskLayerChoseActivity.this.mContext, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    for (TaskBiz ele : bizListAll) {
                                        //跳过 id 为 "1" 且没有数据的图层
                                        if ("1".equals(ele.getId()) && ele.getNumAll() == 0)
                                            continue;
                                        bizList.add(ele);
                                    }
                                    Collections.sort(bizList, new BizRootComparator());
                                    // Unlike the first load in initViews, this call runs even when
                                    // bizList is empty, which clears layerConfigs. It runs before
                                    // loadLowerLayers because it clears the list that
                                    // loadLowerLayers appends to.
                                    loadTaskLayers(bizList);
                                    //下级数据
                                    List<LownerConfigInfo> lowerConfigInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                                    if (CollectionUtil.isNotEmpty(lowerConfigInfos)) {
                                        loadLowerLayers(lowerConfigInfos);
                                    }
                                    notifyDataSetChanged();

                                    // Tells receivers of "task.change" which layer changed, as a
                                    // one-name list under "taskTypes".
                                    Intent intent = new Intent("task.change");
                                    ArrayList<String> layerNames = new ArrayList<>();
                                    layerNames.add(config.getTaskName());
                                    intent.putStringArrayListExtra("taskTypes", layerNames);
                                    TaskLayerChoseActivity.this.mContext.sendBroadcast(intent);
                                }
                            }
                        });
                        dialog.setConfig(item);
                    }
                });

                checkImg.setSelected(item.isSelect());
                layerName.setText(item.getTaskName());
                // Single selection: the tapped row toggles and every other row is cleared, so
                // selectedNames ends with at most one bean. Example: with rows A (selected) and B,
                // tapping B gives A false, B true and selectedNames [B]. Tapping B again leaves no
                // row selected and selectedNames empty.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < getDataList().size(); i++) {
                            if (i == position) {
                                item.setSelect(!item.isSelect());
                            } else {
                                getDataList().get(i).setSelect(false);
                            }
                        }
                        notifyDataSetChanged();
                        selectedNames.clear();
                        if (item.isSelect()) {
                            selectedNames.add(toNameBean(item));
                        }
                    }
                });
            }
        };

        // The visible OK button reuses the hidden tv_right listener, so both paths run the same
        // check and save.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_right.callOnClick();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layerRecycler.setAdapter(adapter);
        layerRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));


        //1.加载数据
        List<TaskBiz> bizListAll = new ArrayList<>();
        // Initial load: GalleryDao fills bizListAll. On failure a toast shows and loading goes on
        // with whatever the list holds.
        List<TaskBiz> bizList = new ArrayList<>();
        boolean ret = GalleryDao.getInstance(mContext).getTaskBizList(bizListAll, errorMsg);
        if (!ret) {
            Toast.makeText(mContext, errorMsg.toString(), Toast.LENGTH_SHORT).show();
        }
        for (TaskBiz ele : bizListAll) {
            //跳过 id 为 "1" 且没有数据的图层
            if ("1".equals(ele.getId()) && ele.getNumAll() == 0) {
                continue;
            }
            bizList.add(ele);
        }
        //排序
        Collections.sort(bizList, new BizRootComparator());
        // Skipped when empty. layerConfigs is then still the fresh empty list, and selectedLayer
        // stays null for loadLowerLayers.
        if (bizList.size() != 0) {
            loadTaskLayers(bizList);
        }
        //下级数据
        List<LownerConfigInfo> lowerConfigInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(lowerConfigInfos)) {
            loadLowerLayers(lowerConfigInfos);
        }

        //2.恢复已保存的选择
        String ret1 = SharedPrefrencesUtil.getJsonBeen(mContext, "task_layer_filename", "task_layer_key", "");
        // Restores the saved pick: each row whose task name appears in the saved JSON list is
        // marked and added to the field selectedNames. The local list of the same name shadows the
        // field, hence this.selectedNames below. The break matches each row at most once. Several
        // rows can still start selected if several saved names match, and the next row tap reduces
        // that to one.
        if (ret1 != null && !ret1.equals("")) {
            List<TaskNameBean> selectedNames = JSON.parseArray(ret1, TaskNameBean.class);
            if (selectedNames != null && layerConfigs != null) {
                for (int i = 0; i < layerConfigs.size(); i++) {
                    TaskLayerConfig config = layerConfigs.get(i);
                    for (int j = 0; j < selectedNames.size(); j++) {
                        TaskNameBean nameBean = selectedNames.get(j);
                        if (config.getTaskName().equals(nameBean.getTaskName())) {
                            config.setSelect(true);
                            this.selectedNames.add(toNameBean(config));
                            break;
                        }
                    }
                }
            }
        }


        // Refuses an empty selection with a toast. Otherwise it stores selectedNames under the
        // same file and key that restoration reads, broadcasts "new.msg" with the int extra 95271,
        // and closes.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedNames == null || selectedNames.size() == 0) {
                    Toast.makeText(mContext, "请选择参考图层！", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPrefrencesUtil.saveBeen(mContext, "task_layer_filename", "task_layer_key", selectedNames);
                Intent intent = new Intent("new.msg");
                intent.putExtra("TASK_LAYER_RECIVER_STR", 95271);
                mContext.sendBroadcast(intent);

                TaskLayerChoseActivity.this.finish();
            }
        });

        // Handed to the adapter last, after loading and restoring, so the first bind shows the
        // restored marks. Later rebuilds clear and refill this same list and then call
        // notifyDataSetChanged.
        adapter.setDataList(layerConfigs);
    }

    /**
     * Appends and never clears, so it must follow loadTaskLayers. An entry is skipped when
     * locaDbpath is empty, when no file exists at that path, or when isShow is not 0. Kept entries
     * become rows of task type 2 with lowerId as task id, and fillTaskLayerConfig receives the
     * name, id and type set here.
     */
    private void loadLowerLayers(List<LownerConfigInfo> lowerConfigInfos) {
        for (LownerConfigInfo info : lowerConfigInfos) {
            if (TextUtils.isEmpty(info.locaDbpath) || !new File(info.locaDbpath).exists()
                    || info.isShow != 0) {
                continue;
            }
            TaskLayerConfig config = new TaskLayerConfig();
            config.setTaskName(info.configTaskName);
            config.setTaskId(info.lowerId);
            config.setTaskType(2);
            GalleryDao.getInstance(mContext).fillTaskLayerConfig(config, errorMsg);
            if (selectedLayer != null && selectedLayer.getTaskName().equals(config.getTaskName())) {
                config.setSelect(true);
            }
            layerConfigs.add(config);
        }
    }

    /**
     * Remembers the last selected row before clearing. If no row is selected, selectedLayer becomes
     * null. Rows are rebuilt from taskBizs and marked again by name.
     */
    private void loadTaskLayers(List<TaskBiz> taskBizs) {
        //记录之前的选择
        selectedLayer = null;
        // When several rows are selected, the loop keeps the one latest in list order. If no
        // rebuilt row carries that name, no row ends up selected.
        if (layerConfigs != null) {
            for (int i = 0; i < layerConfigs.size(); i++) {
                TaskLayerConfig config = layerConfigs.get(i);
                if (config.isSelect()) {
                    selectedLayer = config;
                }
            }
        }
        layerConfigs.clear();
        for (TaskBiz biz : taskBizs) {
            TaskLayerConfig config = new TaskLayerConfig();
            config.setTaskName(biz.getName());
            config.setTaskId(biz.getId());
            config.setTaskType(biz.getType());
            GalleryDao.getInstance(mContext).fillTaskLayerConfig(config, errorMsg);
            if (selectedLayer != null && selectedLayer.getTaskName().equals(config.getTaskName())) {
                config.setSelect(true);
            }
            layerConfigs.add(config);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls look into it.
        setContentView(R.layout.activity_task_layer_chose);

        initViews();
    }

}
