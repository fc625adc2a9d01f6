/*
 * Lists Personal entries as rows, each with a name and a selectable icon. onBindViewHolder sets
 * the icon's selected state from isChosen(). When the icon is tapped, the handler flips that state
 * and reports the row position and the new state through the OnItemClickListener, if one is set.
 */
package com.garralin.cloudquery_cqhxjs.workmate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import java.util.List;

public class InviteRecyAdapter extends RecyclerView.Adapter<InviteRecyAdapter.InviteViewHolder> {
    private LayoutInflater mInflater;
    private List<Personal> list;

    private OnItemClickListener mItemClickListener;

    public InviteRecyAdapter(Context context, List<Personal> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(final InviteViewHolder holder, final int position) {
        Personal personal=list.get(position);
        holder.nameText.setText(personal.getName());
        // The shown state is read from the model on every bind. The toggle below changes only the
        // view, so the listener has to record the new state in the list, or it is lost when the
        // row is rebound or recycled.
        holder.selectIcon.setSelected(personal.isChosen());
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.selectIcon.setSelected(!holder.selectIcon.isSelected());
                if (mItemClickListener!=null){
                    // The value passed is the state after the flip, so tapping an unselected icon
                    // reports true.
                    mItemClickListener.onSelect(v,position,holder.selectIcon.isSelected());
                }
            }
        });
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_invite_choose, parent, false);
        return new InviteViewHolder(view);
    }


    class InviteViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectIcon;
        private TextView nameText;

        public InviteViewHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.iv_select);
            nameText=itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onSelect(View view, int postion, boolean isSelected);
    }

    /**
     * Swaps the list reference and rebinds all rows. A null list shows no rows.
     */
    public void updateData(List<Personal> list){
        this.list=list;
        notifyDataSetChanged();
    }
}
