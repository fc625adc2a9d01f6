/*
 * Shows a full-screen popup with an expandable list of option groups. With mode 1 it is a
 * multi-select list with a confirm button; with other modes it is a single-tap picker. The
 * constructor inflates the layout and then builds the group adapter, which it registers with this
 * window as the select listener. A tap that the adapter reports through onSelect closes the popup
 * and forwards the item. The confirm button gathers every child marked selected across all groups
 * and passes them on, and it leaves the popup open.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.SelectGroupAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectPopupWindow extends PopupWindow implements SelectGroupAdapter.OnSelectListener {
    private ViewGroup contentView;
    private View backView;
    private TextView titleView;
    private ExpandableListView expandList;
    private Context context;
    private SelectGroupAdapter adapter;
    /**
     * 1 means multi-select, which shows the confirm view; any other value hides it.
     */
    private int mode;
    private OnSelectItemListener itemListener;
    /**
     * The same group list handed to the adapter; confirm reads the selection flags straight from
     * these beans.
     */
    private List<SelectGroupBean> groups;
    private OnSelectConfirmListener confirmListener;
    private TextView rightView;

    public SelectPopupWindow(Context context, int mode, List<SelectGroupBean> groups) {
        this.context = context;
        this.mode = mode;
        this.groups = groups;
        this.initViews();
        this.initAdapter();
    }

    private void initAdapter() {
        // When groups is null or empty no adapter is created, so the list shows no rows and
        // onSelect never fires.
        if (this.expandList != null) {
            if (CollectionUtil.isNotEmpty(this.groups)) {
                this.adapter = new SelectGroupAdapter(this.context, this.mode, this.groups);
                this.expandList.setAdapter(this.adapter);
            }
        }
        if (this.adapter != null) {
            this.adapter.setOnSelectListener(this);
        }
    }

    private void initViews() {
        LayoutInflater infalter = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.contentView = (ViewGroup) infalter.inflate(R.layout.config_two_level_layout, null);
        this.backView = this.contentView.findViewById(R.id.title_back);
        this.titleView = this.contentView.findViewById(R.id.title_tv);
        this.rightView = this.contentView.findViewById(R.id.title_right_tv);
        this.titleView.setVisibility(View.GONE);
        this.expandList = this.contentView.findViewById(R.id.expand_list);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPopupWindow.this.dismiss();
            }
        });
        // 多选模式显示确认按钮
        if (this.mode == 1) {
            this.rightView.setVisibility(View.VISIBLE);
        } else {
            this.rightView.setVisibility(View.GONE);
        }
        this.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless a confirm listener is set and groups is not empty.
                if (SelectPopupWindow.this.confirmListener != null && CollectionUtil.isNotEmpty(SelectPopupWindow.this.groups)) {
                    //do check
                    List<SelectBean> selects = new ArrayList<>();
                    for (SelectGroupBean group : groups) {
                        List<SelectBean> child = group.getSelectBeen();
                        if (CollectionUtil.isNotEmpty(child)) {
                            for (SelectBean s : child) {
                                if (s.isSelect)
                                    selects.add(s);
                            }
                        }
                    }
                    // With nothing ticked, a toast appears and the listener is not called; for
                    // example, two groups whose children all have isSelect false give an empty
                    // list here.
                    if (CollectionUtil.isEmpty(selects)) {
                        Toast.makeText(SelectPopupWindow.this.context, "请选择选项!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The TaskField argument is always passed as null, and the popup stays
                        // open after confirming.
                        SelectPopupWindow.this.confirmListener.onConfirm(null, selects);
                    }
                }
            }
        });
        //添加布局到弹出窗体
        setContentView(this.contentView);
        // 设置弹出窗套的宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both dimensions match the parent, so the popup covers the screen, and the ColorDrawable
        // background below is drawn around the inflated layout.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置窗体可获取焦点
        setFocusable(true);
        //设置窗体背景色
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setConfirmListener(OnSelectConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setItemListener(OnSelectItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onSelect(SelectBean item, int position) {
        //返回点击信息
        this.dismiss();
        // Dismissal comes first; then the item listener, if one is set, receives the tapped item
        // with a null TaskField.
        if (this.itemListener != null) {
            this.itemListener.onItemSelected(null, item);
        }
    }

    public interface OnSelectItemListener {
        void onItemSelected(TaskField tf, SelectBean item);
    }

    public interface OnSelectConfirmListener {
        void onConfirm(TaskField tf, List<SelectBean> selectItems);
    }
}
