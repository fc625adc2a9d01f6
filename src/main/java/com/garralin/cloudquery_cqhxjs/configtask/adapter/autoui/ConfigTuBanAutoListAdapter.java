/*
 * Binds each ConfigTaskTuban record as a swipeable row showing its 1-based number, up to two
 * configured field values, a creation time and two status labels, with open, delete, share and
 * select actions. The groupInfos list given at construction decides, by its order, which field
 * fills which line. Manager mode, switched through updateView, hides sharing, shows a selection
 * icon and turns off swiping on every row. Every action goes to one OnItemClickListener along with
 * the item and its bound position.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConfigTuBanAutoListAdapter extends CommomAdapter<ConfigTaskTuban> {

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DecimalFormat areaFormat = new DecimalFormat("#0.00");

    private OnItemClickListener onItemClickListener;
    private List<TaskGroupInfo> groupInfos;

    /**
     * Read on every bind; change it through updateView so that visible rows are redrawn.
     */
    private boolean isManager;

    public ConfigTuBanAutoListAdapter(List<TaskGroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }

    @Override
    public int getItemViewType(int position) {
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    @Override
    public int getLayout(int position) {
        return R.layout.item_del_tuban_three_line_layout;
    }

    @Override
    public void bindData(final ConfigTaskTuban item, BaseViewHolder holder, final int position) {
        // The row's root view must be a SwipeMenuLayout, because it is cast directly.
        final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.itemView;

        View listItemLayout = holder.getView(R.id.list_item_layout);
        TextView tv_tuban_num = (TextView) holder.getView(R.id.item_tuban_num_tv);
        // The text size shrinks as the digit count grows: position 999 gives "1000", four digits,
        // size 16; position 9999 gives five digits, size 13; any other length uses 22.
        String num = String.valueOf(position + 1);
        if (num.length() == 4) {
            tv_tuban_num.setTextSize(16);
        } else if (num.length() == 5) {
            tv_tuban_num.setTextSize(13);
        } else {
            tv_tuban_num.setTextSize(22);
        }
        tv_tuban_num.setText(num);

        TextView first = (TextView) holder.getView(R.id.item_tuban_first_tv);
        TextView two = (TextView) holder.getView(R.id.item_tuban_two_tv);
        TextView time = (TextView) holder.getView(R.id.item_tuban_time_tv);
        TextView state = (TextView) holder.getView(R.id.item_tuban_state_tv);
        TextView dcstate = (TextView) holder.getView(R.id.item_tuban_dcstate_tv);
        dcstate.setVisibility(View.VISIBLE);
        Button btnDelete = (Button) holder.getView(R.id.btnDelete);
        View ly_share = holder.getView(R.id.ly_share);
        ImageView iv_sel = (ImageView) holder.getView(R.id.iv_sel);
        // The selection icon is hidden at the start of each bind and shown again only in manager
        // mode further down, so a recycled row does not keep a stale icon.
        iv_sel.setVisibility(View.GONE);

        // With exactly one group field the second line is hidden; with a null or empty list the
        // visibility is left as the recycled view had it.
        if (groupInfos != null && groupInfos.size() > 0) {
            if (groupInfos.size() == 1) {
                two.setVisibility(View.GONE);
            } else {
                two.setVisibility(View.VISIBLE);
            }
        }

        // Each task field is checked against the two fixed names first and then matched against
        // the group list, so one field can set both a status or time and a display line.
        for (TaskField taskField : item.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_status")) {
                // The status value must be a non-null Integer, since it is cast and unboxed; codes
                // 3, 4, 5 and 6 each get their own label pair, and every other code falls to the
                // last branch.
                int status = (Integer) taskField.getValue();
                if (status == 3) {
                    dcstate.setTextColor(0xFF2AA300);
                    dcstate.setText("已调查");
                    state.setText("未提交");
                    state.setTextColor(0xFFFF5858);
                } else if (status == 4) {
                    dcstate.setTextColor(0xFF2AA300);
                    dcstate.setText("已调查");
                    state.setText("已提交");
                    state.setTextColor(0xFF2AA300);
                } else if (status == 5) {
                    dcstate.setText("补充调查");
                    dcstate.setTextColor(0xFF4287FF);
                    state.setText("未提交");
                    state.setTextColor(0xFFFF5858);
                }else if (status == 6) {
                    dcstate.setText("未完成");
                    dcstate.setTextColor(0xFFFF5858);
                    state.setText("未提交");
                    state.setTextColor(0xFFFF5858);
                } else {
                    dcstate.setText("未调查");
                    dcstate.setTextColor(0xFFFF5858);
                    state.setText("未提交");
                    state.setTextColor(0xFFFF5858);
                }
            } else if (taskField.f_fieldname.equals("f_createtime")) {
                // The value's text is parsed to a long with a default of 0; a result of 0 leaves
                // the time blank, and any other result is read as epoch milliseconds.
                long m = StringUtil.getLong(String.valueOf(taskField.getValue()), 0);
                if (m == 0) {
                    time.setText("");
                } else {
                    time.setText(sdf.format(new Date(m)));
                }
            }

            if (groupInfos != null && groupInfos.size() > 0) {
                for (int i = 0; i < groupInfos.size(); i++) {
                    if (groupInfos.get(i).f_filedname.equals(taskField.f_fieldname)) {
                        // Shows the value followed by its unit, with each null part turned into an
                        // empty string; a value of 12.5 with unit "m" gives "12.5m".
                        String value = (taskField.getValue() == null ? "" : taskField.getValue())+(taskField.f_unit==null?"":taskField.f_unit);
                        // Group index 0 feeds the first line and every later index writes to the
                        // second line, so with more than two groups the last match in loop order
                        // stays visible.
                        if (i == 0) {
                            first.setText(value);
                        } else {
                            two.setText(value);
                        }
                    }
                }
            }
        }

        // Opening uses DebouncedClickListener's onSafeClick hook, unlike the plain listeners used
        // for the other actions.
        listItemLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, position);
                }
            }
        });
        //设置删除按钮
        btnDelete.setBackgroundColor(Color.parseColor("#ff4a57"));
        btnDelete.setText("");
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the callback, so the row is no longer swiped open when
                // the listener runs.
                swipeLayout.closeMenu();
                if (onItemClickListener != null) {
                    onItemClickListener.onDeleteClick(item, position);
                }
            }
        });

        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onShareClick(item, position);
                }
            }
        });

        // Manager mode swaps sharing for the selection icon and locks swiping; outside it, share
        // and swipe come back and the icon stays hidden from the earlier reset.
        if (isManager) {
            ly_share.setVisibility(View.GONE);
            iv_sel.setVisibility(View.VISIBLE);
            swipeLayout.setSwipeEnable(false);
        } else {
            ly_share.setVisibility(View.VISIBLE);
            swipeLayout.setSwipeEnable(true);
        }
        // The icon's selected look follows the item's chose flag; how that flag changes is left to
        // the listener.
        iv_sel.setSelected(item.isChose());
        iv_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onSelectClick(item, position);
                }
            }
        });

        //滑动状态监听
        swipeLayout.setOnSwipedListener(new SwipeMenuLayout.OnSwipedListener() {
            @Override
            public void onSwipedExpand() {
                // The layout's own expand handling runs before the listener is told.
                swipeLayout.handleExpand();
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedExpand();
                }
            }

            @Override
            public void onSwipedClose() {
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedClose();
                }
            }
        });
    }

    public boolean isManager() {
        return isManager;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Sets the mode and rebinds every row, so each row picks up the new share, icon and swipe
     * state.
     */
    public void updateView(boolean isManager) {
        this.isManager = isManager;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ConfigTaskTuban bean, int position);

        void onDeleteClick(ConfigTaskTuban bean, int position);

        void onShareClick(ConfigTaskTuban bean, int position);

        void onSelectClick(ConfigTaskTuban bean, int position);

        void onSwipedExpand();

        void onSwipedClose();
    }
}
