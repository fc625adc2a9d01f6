/*
 * Shows one row per task with its display name, a last-load date and a marker for new content.
 * Each bind asks MissionDbManager how many new missions the task's code has, and shows the marker
 * only when that count is above zero. Rows are recycled through a holder kept in the view tag. The
 * task list is held by reference and swapped through setTasks.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据加载列表适配器
 */

public class DataLoadAdapter extends BaseAdapter {

    private List<Task> tasks = new ArrayList<>();//数据源
    /**
     * Formats load timestamps as year, month and day with the pattern's Chinese labels; one static
     * instance serves every adapter.
     */
    private  final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public DataLoadAdapter(List<Task> tasks){
        this.tasks = tasks;
    }
    public void setTasks(List<Task> tasks){
        this.tasks = tasks;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // There is no null check here, so the list given to the constructor or setTasks must not
        // be null.
        return tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        DataLoadViewHolder holder;
        Context context = viewGroup.getContext();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dataload, viewGroup, false);
            holder = new DataLoadViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DataLoadViewHolder) view.getTag();
        }

        // The database is queried for each row at bind time; the StringBuffer argument is created
        // fresh and never read here.
        if(MissionDbManager.getInstance(context) != null
                && MissionDbManager.getInstance(context).countNewMissionsOfTask(tasks.get(i).getCode(), new StringBuffer()) > 0){//存在最新内容
            holder.updateView.setVisibility(View.VISIBLE);
        }else{
            holder.updateView.setVisibility(View.GONE);
        }
        holder.areaNameView.setText(Common.getTaskShowName(tasks.get(i)));
        // Reads the load time as a long with 0L as the default; only a positive value is
        // formatted, so 0 or less shows "暂无".
        long loadTime = StringUtil.getLong(tasks.get(i).getLoadTime(), 0L);
        if(loadTime > 0){
            holder.lastUpdateView.setText("最新更新时间：" + dateFormat.format(new Date(loadTime)));
        }else{
            holder.lastUpdateView.setText("最新更新时间：暂无");
        }
        return view;
    }

    class DataLoadViewHolder {//View初始化类
        private TextView areaNameView;//区域名称
        private TextView lastUpdateView;//最新更新时间
        /**
         * Marker made visible when the task has new missions.
         */
        private TextView updateView;
        public DataLoadViewHolder(View view) {

            areaNameView = view.findViewById(R.id.item_dataload_areaName);
            lastUpdateView = view.findViewById(R.id.item_dataload_lastUpdateTime);
            updateView = (TextView) view.findViewById(R.id.item_updte);
        }
    }
}
