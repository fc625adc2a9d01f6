/*
 * Shows a single-choice RecyclerView list of BizRoot items, each row with a selection mark and a
 * name. The selected flag lives on the data items, so it survives row recycling. A tap clears the
 * flag on every item, sets it on the tapped one, redraws the whole list and reports the item to
 * the optional SelectListener.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BizRoot;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class BizRootAdapter extends BaseRecyclerAdapter<BizRoot> {

    private SelectListener listener;

    public interface SelectListener {
        void onSelected(BizRoot root);
    }

    public BizRootAdapter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_rwmc_layout;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void convertItem(BizRoot task, BaseViewHolder holder, int position) {
        ImageView select = holder.getView(R.id.select);
        TextView name = holder.getView(R.id.name);
        select.setSelected(task.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared first, so the toggle below always ends at true. Tapping
                // the row that is already selected keeps it selected rather than deselecting it.
                for (BizRoot r : getDataList()) {
                    r.selected = false;
                }
                task.selected = !task.selected;
                // A full redraw is needed because the row that was selected before may be anywhere
                // in the list.
                notifyDataSetChanged();

                if (listener!=null) {
                    listener.onSelected(task);
                }
            }
        });

        // The label depends on the runtime subtype: TaskBiz uses getName() and LownerConfigInfo
        // uses configTaskName. Any other BizRoot sets no text here.
        if (task instanceof TaskBiz) {
            name.setText(((TaskBiz)task).getName());
        } else if(task instanceof LownerConfigInfo) {
            name.setText(((LownerConfigInfo)task).configTaskName);
        }
    }
}
