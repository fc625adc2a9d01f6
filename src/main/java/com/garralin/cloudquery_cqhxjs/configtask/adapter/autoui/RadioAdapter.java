/*
 * Shows a single-choice list of RadioBean rows for one TaskField. Tapping a row's radio marks only
 * that bean as selected, refreshes the whole list and reports the field, the bean and the position
 * to an optional listener.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class RadioAdapter extends CommomAdapter<RadioBean> {

    private TaskField taskField;

    public RadioAdapter(TaskField taskField) {
        this.taskField = taskField;
    }

    @Override
    public void bindData(final RadioBean radioBean, BaseViewHolder holder, final int position) {
        View radio = holder.getView(R.id.radio);
        TextView name = (TextView) holder.getView(R.id.name);

        // The selected look comes only from isSelect, so rebinding after a tap redraws every row.
        radio.setSelected(radioBean.isSelect);
        name.setText(radioBean.name);

        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isSelect on every other bean so at most one stays selected;
                // notifyDataSetChanged then rebinds all rows to match.
                for (RadioBean bean : datas) {
                    v.setSelected(bean == radioBean);
                    bean.isSelect = bean == radioBean;
                }
                notifyDataSetChanged();
                if (onRadioClickListener != null) {
                    onRadioClickListener.onClick(taskField, radioBean, position);
                }
            }
        });


    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_gw_radiogroup;
    }

    public void setOnRadioClickListener(OnRadioClickListener onRadioClickListener) {
        this.onRadioClickListener = onRadioClickListener;
    }

    private OnRadioClickListener onRadioClickListener;

    public interface OnRadioClickListener {

        /**
         * index is the row's position when it was bound.
         */
        void onClick(TaskField taskField, RadioBean radioBean, int index);
    }
}
