/*
 * Fills rows of a BaseRecyclerAdapter from TaskPrj entries, with clicks keeping at most one entry
 * selected. getLayoutId names the row layout, and convertItem fills one row with the selection
 * mark, name, formatted assign time and area. convertItem also wires a click that toggles this
 * entry and clears all others in getDataList. After each click the OnSelectListener, if one is
 * set, receives the position, and then every row rebinds.
 */
package com.garralin.cloudquery_cqhxjs.gallery.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskPrjItem extends BaseRecyclerAdapter<TaskPrj> {

    private OnSelectListener listener;
    /**
     * Formats assign times as year-month-day with 24-hour time, in the device's default time zone;
     * one instance serves all rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public int getLayoutId() {
        return R.layout.item_snap_task_prj_layout;
    }

    @Override
    public void convertItem(final TaskPrj item, BaseViewHolder holder, final int position) {
        ImageView iv_sel = (ImageView) holder.getView(R.id.select_img);
        RelativeLayout ly_prj_info = (RelativeLayout) holder.getView(R.id.ly_prj_info);
        ImageView iv_prj_img = (ImageView) holder.getView(R.id.item_task_prj_iv);
        TextView tv_prj_name = (TextView) holder.getView(R.id.item_task_prj_name_tv);
        TextView tv_prj_time = (TextView) holder.getView(R.id.item_task_prj_time_tv);
        TextView tv_prj_area = (TextView) holder.getView(R.id.item_task_prj_area_tv);

        iv_sel.setSelected(item.isSelect());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle walks the whole data list, flipping the clicked entry and clearing
                // every other one. For example, with entries 0 and 2 selected, clicking 2 leaves
                // none selected, and clicking 1 leaves only 1 selected.
                List<TaskPrj> list = getDataList();
                for (int i = 0; i < list.size(); i++) {
                    if(i == position){
                        item.setSelect(!item.isSelect());
                    }
                    else
                        list.get(i).setSelect(false);
                }

                // The listener runs after the flags change but before the redraw, so it can read
                // the new selection from the data list.
                if(listener != null)
                    listener.onSelect(position);
                notifyDataSetChanged();
            }
        });

        tv_prj_name.setText(StringUtil.getString(item.getPrjName(), ""));
        // A result of 0 from StringUtil.getLong (whose second argument is 0) shows as an empty
        // time rather than formatting the epoch. Any other value is read as milliseconds since the
        // epoch by new Date.
        long time = StringUtil.getLong(item.getAssignTime(), 0);
        if(time == 0)
            tv_prj_time.setText("");
        else
            tv_prj_time.setText(dateFormat.format(new Date(time)));
        tv_prj_area.setText(item.getArea());
    }

    public interface OnSelectListener{
        void onSelect(int position);
    }

    public void setOnSelectListener(OnSelectListener listener){
        this.listener = listener;
    }
}
