/*
 * Shows a tree of SelectEnumDomain items. Each row that has children nests a new adapter of this
 * class, so each level of the tree is its own list. fieldDicLevel decides which levels can be
 * ticked and where expansion stops. A child list reports selection changes to its parent row
 * through the listener that row installs. That listener recounts the children and passes the event
 * further up while the level is above 1.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

public class PopConfigFilterValueAdapter extends CommomAdapter<SelectEnumDomain> {

    /**
     * Only items whose f_level equals this value show a tick box and can be selected, and rows at
     * or below it never expand; 0 lifts both limits.
     */
    private int fieldDicLevel;

    public PopConfigFilterValueAdapter(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    @Override
    public void bindData(final SelectEnumDomain item, final BaseViewHolder holder, final int position) {
        final Context mContext = holder.itemView.getContext();
        View selectContainer = holder.getView(R.id.select);
        final ImageView selectImageView = (ImageView) holder.getView(R.id.iv_select);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        TextView statusView = (TextView) holder.getView(R.id.open_close_tv);
        View children = holder.getView(R.id.item_pop_filter_child);
        RecyclerView childRecyclerView = (RecyclerView) holder.getView(R.id.item_pop_filter_rv);
        childRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        nameView.setText(item.getEnumDomain().f_name);

        // With fieldDicLevel 2, a level-1 or level-3 row hides its tick box; with 0 every row
        // shows it.
        if (fieldDicLevel != 0 && fieldDicLevel != item.getEnumDomain().f_level) {
            selectImageView.setVisibility(View.GONE);
        } else {
            selectImageView.setVisibility(View.VISIBLE);
            selectImageView.setSelected(item.isSel());
        }

        // A row is a leaf when its level has reached the limit or it has no children, so with
        // fieldDicLevel 2 a level-2 row with children is still a leaf.
        if ((fieldDicLevel != 0 && item.getEnumDomain().f_level >= fieldDicLevel)
                || item.getChildEnumDomains() == null || item.getChildEnumDomains().size() <= 0) {
            statusView.setVisibility(View.GONE);
            // The icon's handler and clickability are cleared so a recycled view does not keep the
            // branching case's handler, and taps reach the container instead.
            selectImageView.setOnClickListener(null);
            selectImageView.setClickable(false);

            selectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The level check is repeated because the container stays tappable even when
                    // the tick box is hidden.
                    if (fieldDicLevel != 0 && fieldDicLevel != item.getEnumDomain().f_level) return;
                    item.setTreeSel(!item.isSel());
                    notifyItemChanged(position);
                    // Only rows deeper than level 1 report upward, so the parent row can recount
                    // its children.
                    if (item.getEnumDomain().f_level > 1 && onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        } else {
            statusView.setVisibility(View.VISIBLE);
            // A new child adapter with the same level limit is built on every bind, so the same
            // rules hold at each depth.
            PopConfigFilterValueAdapter adapter = new PopConfigFilterValueAdapter(fieldDicLevel);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    boolean b = true;
                    for (SelectEnumDomain enumDomain : item.getChildEnumDomains()) {
                        if (!enumDomain.isSel()) {
                            b = false;
                            break;
                        }
                    }
                    // True when b differs from the current state: ticking the last unticked child
                    // turns the parent on, and unticking any child turns it off.
                    boolean needChange = b && !item.isSel() || !b && item.isSel();
                    if (needChange) {
                        // Uses setSel here, while the tap handlers call setTreeSel.
                        item.setSel(b);
                        notifyItemChanged(position);
                        if (item.getEnumDomain().f_level > 1 && onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                }
            });
            adapter.setDatas(item.getChildEnumDomains());

            childRecyclerView.setAdapter(adapter);

            if (item.isExpand()) {
                statusView.setText("收起");
                children.setVisibility(View.VISIBLE);
            } else {
                statusView.setText("展开");
                children.setVisibility(View.GONE);
            }

            // With children, a container tap only toggles expansion; selection goes through the
            // tick box below.
            selectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setExpand(!item.isExpand());
                    notifyItemChanged(position);
                }
            });

            selectImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setTreeSel(!item.isSel());
                    notifyItemChanged(position);
                    if (item.getEnumDomain().f_level > 1 && onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_pop_config_filter_layout;
    }

    interface OnItemClickListener {

        void onItemClick(int i);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
