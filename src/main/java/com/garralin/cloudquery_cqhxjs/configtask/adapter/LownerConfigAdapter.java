/*
 * Binds each LownerConfigInfo to a row of item_task_biz_layout, showing its name, its updatedTuben
 * and totolTuben counts and a fixed icon, and passes row taps to a listener set through
 * setOnItemClickListener. The layout holds six count panels, and bindData shows only the total and
 * submit panels and hides the other four on every bind.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class LownerConfigAdapter extends CommomAdapter<LownerConfigInfo> {
    /**
     * Null until setOnItemClickListener is called; until then the check in the click handler drops
     * every tap.
     */
    private OnItemClickListener onItemClickListener;

    @Override
    public void bindData(final LownerConfigInfo configInfo, BaseViewHolder holder, final int position) {
        TextView title = (TextView) holder.getView(R.id.tv_title);

        TextView type = (TextView) holder.getView(R.id.tv_type);
        ImageView icon = (ImageView) holder.getView(R.id.iv_icon);

        View allView = holder.getView(R.id.all_view);
        TextView totalNum = (TextView) holder.getView(R.id.tv_num_all);
        TextView totalTxt = (TextView) holder.getView(R.id.btn_all);

        View xfView = holder.getView(R.id.xf_view);
        TextView xfNum = (TextView) holder.getView(R.id.tv_num_xf);
        TextView xfTxt = (TextView) holder.getView(R.id.btn_xf);

        View submitView = holder.getView(R.id.submit_view);
        TextView submitNum = (TextView) holder.getView(R.id.tv_num_submit);
        TextView submitTxt = (TextView) holder.getView(R.id.btn_submit);

        View wttzView = holder.getView(R.id.wttz_view);
        TextView wttzNum = (TextView) holder.getView(R.id.tv_num_wttz);
        TextView wttzTxt = (TextView) holder.getView(R.id.btn_wttz);

        View newView = holder.getView(R.id.new_view);
        TextView newNum = (TextView) holder.getView(R.id.tv_num_new);
        TextView newTxt = (TextView) holder.getView(R.id.btn_new);

        View mytaskView = holder.getView(R.id.mytask_view);
        TextView mytaskNum = (TextView) holder.getView(R.id.tv_num_mytask);
        TextView mytaskTxt = (TextView) holder.getView(R.id.btn_mytask);

        ImageView ivNew = (ImageView) holder.getView(R.id.iv_new);

        final TextView tvNew = (TextView) holder.getView(R.id.tv_new);

        // Visibility is set on every bind, not once, because a recycled holder may still carry
        // whatever an earlier bind left; with these values each row ends up with the total and
        // submit panels shown and the other four gone.
        allView.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.VISIBLE);
        xfView.setVisibility(View.GONE);
        wttzView.setVisibility(View.GONE);
        newView.setVisibility(View.GONE);
        mytaskView.setVisibility(View.GONE);

        title.setText(configInfo.configTaskName);
        // Concatenating with "" turns the value into its text form, so setText takes it as a
        // CharSequence rather than, for an int, as a string resource id.
        submitNum.setText(configInfo.updatedTuben+"");
        totalNum.setText(configInfo.totolTuben+"");
        tvNew.setVisibility(View.GONE);
        // Every row loads the same drawable; the error drawable appears only if Glide fails to
        // load it.
        Glide.with(holder.itemView)
                .load(R.drawable.icon_ybrw)
                .apply(new RequestOptions()
                        .error(R.drawable.icon_biz_default))
                .into(icon);
        // A new listener replaces the old one on each bind, so the captured configInfo and
        // position match the item bound last; position is the bind-time value and is not refreshed
        // unless the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null)
                    onItemClickListener.onItemClick(configInfo,position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_task_biz_layout;
    }

    public interface OnItemClickListener {// 定义每个view暴露的接口
        void onItemClick(LownerConfigInfo data, int position);
    }

    /**
     * The click handler reads this field when the tap happens, so it can be set before or after
     * binding; passing null stops taps being reported.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
