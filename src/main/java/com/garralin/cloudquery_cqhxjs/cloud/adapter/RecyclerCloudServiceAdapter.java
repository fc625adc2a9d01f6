/*
 * Shows a list of CloudServiceRoot records in a RecyclerView, one swipeable row per record, and
 * passes row clicks to an OnCloudClickListener that the caller sets. onCreateViewHolder inflates
 * the row layout and the ViewHolder caches its child views. onBindViewHolder then fills in the
 * number, address, time, type icon, favourite star and selection box, plus a state label worked
 * out from the states of the record's child CloudService entries. Edit mode (isManager) and swipe
 * enabling apply to the whole adapter: updateView switches edit mode and redraws every row, while
 * removeItem and updateData change the list and notify the RecyclerView.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecyclerCloudServiceAdapter extends RecyclerView.Adapter<RecyclerCloudServiceAdapter.CloudServiceViewHolder> {

    private LayoutInflater mInflater;
    /**
     * After the constructor or updateData runs, this holds the caller's own list rather than a
     * copy, so removeItem and the selection toggles change the caller's list too.
     */
    private List<CloudServiceRoot> listCloudService = new ArrayList<>();
    private Context mContext;
    private OnCloudClickListener mOnCloudClickListener;
    private boolean mEnableSwipe; //控制条目是否可左右滑动并显示删除按钮
    /**
     * Only changed through updateView. It is read at bind time to show or hide the selection box,
     * and at click time to choose between selecting a row and opening it.
     */
    private boolean isManager = false;//编辑状态

    public RecyclerCloudServiceAdapter(Context context, List<CloudServiceRoot> listCloudService, boolean enableSwipe) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.listCloudService = listCloudService;
        this.mEnableSwipe = enableSwipe;
    }


    @Override
    public CloudServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_cloudservice, parent, false);
        CloudServiceViewHolder holder = new CloudServiceViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final CloudServiceViewHolder holder, final int position) {
        holder.swipeLayout.setSwipeEnable(mEnableSwipe); //是否可以左右滑动,删除按钮出现，消失由该SwipeMenuLayout内部控制
        // Row backgrounds alternate by position: even rows are white and odd rows light grey, so
        // position 3 gets #F5F5F5.
        if (position % 2 == 0) {
            holder.swipeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.swipeLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        //显示数据
        int maxBH;
        // The numbering threshold depends on the kind of record. typeMark 1 uses the last analysis
        // number from CloudDbManager and any other value uses the last cloud-query number; both
        // add 2. The database is queried each time a row is bound.
        if (listCloudService.get(position).getTypeMark() == 1) {
            maxBH = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(new StringBuffer()) + 2;
        } else {
            maxBH = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(new StringBuffer()) + 2;
        }
        // A numeric name below the threshold gets a NO. prefix, and anything else is shown as is.
        // For example, with a last number of 10, maxBH is 12, so name 11 shows as NO.11 while 12
        // or a non-numeric name shows unchanged.
        if (StringUtil.isNumeric(listCloudService.get(position).getName()) && Integer.valueOf(listCloudService.get(position).getName()) < maxBH) {
            holder.numText.setText("NO." + listCloudService.get(position).getName());
        } else {
            holder.numText.setText(listCloudService.get(position).getName());
        }
        holder.locationText.setText(listCloudService.get(position).getAddress());

        // Converts the stored time from the database format to the display format. When the time
        // is null, cannot be parsed or parses to null, getTime stays null and StringUtil.getString
        // is given an empty string as the fallback.
        String getTime = null;
        if (listCloudService.get(position).getTime() != null) {
            try {
                Date date = Constant.SDF_REQUESTTIME_DB.parse(listCloudService.get(position).getTime());
                if (date != null) {
                    getTime = Constant.SDF_REQUESTTIME_DISPLAY.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        holder.timeText.setText(StringUtil.getString(getTime, ""));

        // typeMark 1 gets the analysis icon with a blue number. Otherwise an empty fromId means a
        // locally made request (blue, local icon) and a non-empty one means a shared record
        // (green, share icon).
        if (listCloudService.get(position).getTypeMark() == 1) { //分析项离线图
            holder.numText.setTextColor(mContext.getResources().getColor(R.color.blue2));
            Glide.with(mContext).load(R.drawable.icon_analyse_item).into(holder.typeIcon);
        } else {
            if (TextUtils.isEmpty(listCloudService.get(position).getFromId())) { //本地请求
                holder.numText.setTextColor(mContext.getResources().getColor(R.color.blue2));
                Glide.with(mContext).load(R.drawable.my_snap_icon_s).into(holder.typeIcon); //本地
            } else { //分享
                holder.numText.setTextColor(mContext.getResources().getColor(R.color.color_green_07C160));
                Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_s).into(holder.typeIcon); //分享
            }
        }

        if (listCloudService.get(position).isFavorite()) {// 是否被收藏
            holder.favoriteIcon.setImageResource(R.drawable.icon_favorite);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.icon_favorite_none);
        }
        // Outside edit mode both the selection icon and its parent are GONE, so they take up no
        // space in the row.
        if (isManager) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedParent.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.selectedParent.setVisibility(View.GONE);
        }
        //是否被选中
        if (listCloudService.get(position).isSelected()) {
            holder.selectedIcon.setSelected(true);
        } else {
            holder.selectedIcon.setSelected(false);
        }

        // Counts the record's children by state code: 1 goes to successNum, 0 to analysingNum and
        // 3 to failNum. Any other code is not counted.
        int successNum = 0, analysingNum = 0, failNum = 0;
        for (CloudService cloudService : listCloudService.get(position).getCloudServices()) {
            if (cloudService.state == 1) {
                successNum++;
            } else if (cloudService.state == 0) {
                analysingNum++;
            } else if (cloudService.state == 3) {
                failNum++;
            }
        }

        // The branches are tried in order and the first match wins. All children at 1 gives 完成,
        // and an empty child list lands here too, since 0 equals a size of 0. No 1 and no 3 gives
        // 分析中, all at 3 gives the 重新请求 button look, and any mix falls through to the last branch.
        // For example, states 1, 1, 3 give successNum 2 and failNum 1, which match none of the
        // first three branches, so 分析中 is shown.
        if (successNum == listCloudService.get(position).getCloudServices().size()) {
            holder.stateText.setText("完成");
            holder.stateText.setTextColor(0xFFF23030);
            holder.stateText.setBackgroundColor(Color.TRANSPARENT); //透明颜色
        } else if (failNum == 0 && successNum == 0) {
            // Services still analysing, or in no known state, show 分析中.
            holder.stateText.setText("分析中");
            holder.stateText.setTextColor(mContext.getResources().getColor(R.color.blue2));
            holder.stateText.setBackgroundColor(Color.TRANSPARENT); //透明颜色
        } else if (failNum == listCloudService.get(position).getCloudServices().size()) {
            holder.stateText.setText("重新请求");
            holder.stateText.setTextColor(Color.WHITE);
            holder.stateText.setBackgroundResource(R.drawable.button_blue_bg);
        } else {
            holder.stateText.setText("分析中");
            holder.stateText.setTextColor(mContext.getResources().getColor(R.color.blue2));
            holder.stateText.setBackgroundColor(Color.TRANSPARENT); //透明颜色
        }

        // 点击事件
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //收藏状态改变
                if (mOnCloudClickListener != null) {
                    // Each listener captures the position from this bind. removeItem's range
                    // notification rebinds the rows after a removal, so their listeners get the
                    // shifted positions.
                    mOnCloudClickListener.changeFavoriteState(listCloudService.get(position), position);
                }
            }
        });
        holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选中状态改变
                if (isManager) {
                    // Acts only in edit mode. The icon is set from the negated old flag before the
                    // bean's flag is flipped, so both hold the same new value by the time the
                    // listener is told.
                    holder.selectedIcon.setSelected(!listCloudService.get(position).isSelected());
                    listCloudService.get(position).setSelected(listCloudService.get(position).isSelected() ? false : true);
                    if (mOnCloudClickListener != null) {
                        mOnCloudClickListener.changeSel(listCloudService.get(position), position);
                    }
                }
            }
        });

        // Closes the swipe menu before reporting the delete. This relies on the row's root view
        // being a SwipeMenuLayout; any other root makes the cast throw ClassCastException.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SwipeMenuLayout) holder.itemView).closeMenu();
                if (mOnCloudClickListener != null) {
                    mOnCloudClickListener.delete(listCloudService.get(position), position);
                }
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener nothing happens, even in edit mode. With one, edit mode
                // toggles selection the same way the selection icon does, and otherwise the click
                // goes to onItemClick.
                if (mOnCloudClickListener != null) {
                    if (isManager) {
                        holder.selectedIcon.setSelected(!listCloudService.get(position).isSelected());
                        listCloudService.get(position).setSelected(listCloudService.get(position).isSelected() ? false : true);
                        if (mOnCloudClickListener != null) {
                            mOnCloudClickListener.changeSel(listCloudService.get(position), position);
                        }
                    } else {
                        mOnCloudClickListener.onItemClick(listCloudService.get(position), position);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return listCloudService != null ? listCloudService.size() : 0;
    }

    /**
     * 删除指定position的item条目
     *
     * @param position
     */
    public void removeItem(int position) {
        // Removes by index, then notifies the removal and the range after it, so those rows rebind
        // with their new positions. An index outside the list makes List.remove throw
        // IndexOutOfBoundsException.
        listCloudService.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, listCloudService.size()); //刷新数据
    }

    /**
     * 删除指定的bean
     *
     * @param cloudService
     */
    public void removeItem(CloudService cloudService) {
        listCloudService.remove(cloudService);
        notifyDataSetChanged();
    }


    /**
     * 对RecyclerView的Item相关事件进行处理
     */
    public interface OnCloudClickListener {
        /**
         * Each callback receives the row's record and its bound position. delete fires after the
         * swipe menu closes, and changeSel fires after the record's selected flag has already been
         * flipped.
         */
        void delete(CloudServiceRoot cloudService, int position);

        void changeFavoriteState(CloudServiceRoot cloudService, int position);

        void changeSel(CloudServiceRoot cloudService, int position);

        void request(CloudServiceRoot cloudService, int position);

        void onItemClick(CloudServiceRoot cloudService, int position);
    }

    /**
     * 设置处理事件接口
     *
     * @param onCloudClickListener
     */
    public void setOnRecyclerCloudClickListener(OnCloudClickListener onCloudClickListener) {
        // With a null listener every row click does nothing, because each handler checks for null.
        mOnCloudClickListener = onCloudClickListener;
    }

    /**
     * 更新数据
     *
     * @param listCloudService
     */
    public void updateData(List<CloudServiceRoot> listCloudService) {
        // Swaps in the new list reference and redraws every row, so the positions captured by old
        // listeners are replaced on rebind.
        this.listCloudService = listCloudService;
        notifyDataSetChanged();
    }

    /**
     * 编辑状态
     *
     * @param isManager
     */
    public void updateView(boolean isManager) {
        this.isManager = isManager;
        notifyDataSetChanged();
    }


    /**
     * Looks up each child view once per inflated row, so binding only sets values. Any id missing
     * from recycler_item_cloudservice leaves its field null.
     */
    class CloudServiceViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipeLayout;
        TextView stateText;
        TextView numText;
        TextView timeText;
        TextView locationText;
        ImageView typeIcon;
        ImageView favoriteIcon;
        ImageView selectedIcon;
        View selectedParent;
        View contentView;
        View deleteView;


        public CloudServiceViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeMenuLayout) itemView.findViewById(R.id.item_cloudservice_layout);
            numText = (TextView) itemView.findViewById(R.id.item_cloudservice_num);
            timeText = (TextView) itemView.findViewById(R.id.item_cloudservice_time);
            stateText = (TextView) itemView.findViewById(R.id.item_cloudservice_state);

            favoriteIcon = (ImageView) itemView.findViewById(R.id.item_cloudservice_favorite);
            selectedIcon = (ImageView) itemView.findViewById(R.id.item_cloudservice_selected);
            selectedParent = itemView.findViewById(R.id.item_cloudservice_selected_parent);

            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            locationText = (TextView) itemView.findViewById(R.id.tv_loc);

            contentView = itemView.findViewById(R.id.item_cloudservice_content);
            deleteView = itemView.findViewById(R.id.item_cloudservice_delete);
        }
    }

}
