/*
 * Lists interest points in a RecyclerView, each row showing an icon chosen by the point's drawable
 * index, its name and a delete button. A row tap goes straight to ItemListener.onItemClick. The
 * delete button first opens a two-button confirm dialog and calls onDelete only when the positive
 * button is pressed. The Context passed in is used both for Glide loading and for building the
 * dialog, so it must be one that can show a dialog.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

public class InterestPointAdapter extends BaseRecyclerAdapter<InterestBean.InterestPointBean> {

    private Context context;

    private ItemListener listener;

    public interface ItemListener {

        void onItemClick(InterestBean.InterestPointBean point);

        void onDelete(InterestBean.InterestPointBean point);
    }

    public InterestPointAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recycler_ips_layout;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convertItem(InterestBean.InterestPointBean point, BaseViewHolder holder, int position) {
        ImageView iv = holder.getView(R.id.iv_ip);
        TextView name = holder.getView(R.id.child_name_ip);

        ImageView delete_iv = holder.getView(R.id.delete_iv);

        // Common.getNormalDrawFromDrawIndex maps the stored index to the image Glide loads. Glide
        // is bound to the adapter's context, not to the row view.
        int drawbleIndex = point.getDrawbleIndex();
        Glide.with(context)
                .load(Common.getNormalDrawFromDrawIndex(drawbleIndex))
                .into(iv);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(point);
                }
            }
        });
        name.setText(point.getName());
        delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted here: after confirmation the adapter only forwards the point
                // to onDelete. The owner must remove the point from the data list and refresh.
                showConfirmDialog("是否确定删除？", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog) {
                        // The dialog is dismissed before the listener is told, so the listener
                        // runs with the dialog already closing.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onDelete(point);
                        }
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog) {
                        dialog.dismiss();
                    }
                });

            }
        });


    }

    /**
     * Builds a dialog with no title and the given message. The button texts are 否 (no) and 是
     * (yes), and the "是" side triggers onPositive in the caller's listener.
     */
    private void showConfirmDialog(String message, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dialog = new MessageDialog2(context, null, message, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否","是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }
}
