/*
 * Presents a list of strings in a bottom-anchored dialog for picking one item or several. Before
 * the dialog is shown, callers pass the mode, the already-selected list and the items through
 * setItems or setItemsWithMinCount. onCreate then inflates the layout, and initViews wires the
 * list, cancel and finish views to those fields. Taps add and remove strings directly in the
 * caller's own selected list, and the adapter reads that list to draw ticks. Single mode reports
 * the tapped item and closes after a short delay. Multi mode reports the whole list when the
 * finish view is tapped and the minimum count is met.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectDialog2 extends Dialog {
    public OnTypeSelectListener listener;
    /**
     * -1 means single choice and 1 means multiple; any other value shows the finish view, but taps
     * then do nothing.
     */
    private int selectMode;
    private TextView titleView;
    private TextView finishView;
    private ListView listView;
    private View dividerView;
    private TextView cancelView;
    /**
     * Shared with the caller and the adapter and never copied, so changes made here show up in the
     * caller's list.
     */
    private List<String> selected;
    private List<String> items;
    private TypeSelectAdapter adapter;
    /**
     * The fewest picks the finish view accepts in multi mode; 0 unless set.
     */
    private int minCount = 0;
    public TypeSelectDialog2(Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }


    /**
     * Runs from the constructor so that requestWindowFeature comes before setContentView in
     * onCreate; the dialog sits at the bottom, full width and as tall as its content.
     */
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        titleView = findViewById(R.id.dlg_typesel_title);
        finishView = findViewById(R.id.dlg_typesel_finish);
        listView = findViewById(R.id.dlg_typesel_content);
        dividerView = findViewById(R.id.dlg_typesel_operate_divider);
        cancelView = findViewById(R.id.dlg_typesel_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeSelectDialog2.this.cancel();
            }
        });
        // -1 为单选，1 为多选
        if (this.selectMode == -1) {
            // In single mode the finish view and its divider are hidden, because a tap completes
            // the choice by itself.
            this.finishView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            this.finishView.setVisibility(View.VISIBLE);
        }
        this.adapter = new TypeSelectAdapter();
        this.adapter.setData(items, selected);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row grey; getView paints rows white again whenever they are
                // rebound.
                view.setBackgroundColor(Color.parseColor("#E9E9EB"));
                if (TypeSelectDialog2.this.selectMode == -1) {
                    if (listener != null) {
                        // The selection is replaced only when a listener is set, but the close is
                        // posted 200 ms later either way, so the refreshed tick can be drawn
                        // first.
                        if (selected.size() != 0) {
                            selected.clear();
                        }
                        selected.add(items.get(position));
                        TypeSelectDialog2.this.adapter.notifyDataSetChanged();
                        TypeSelectDialog2.this.listener.onSingleSelected(position, items.get(position));
                    }
                    // Handler() binds to the looper of the calling thread, which is the main
                    // thread handling the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancel();
                        }
                    }, 200);
                } else if (TypeSelectDialog2.this.selectMode == 1) {
                    // Toggles membership by string equality, so duplicate item strings tick and
                    // untick together.
                    if (selected.contains(items.get(position))) {
                        selected.remove(items.get(position));
                    } else {
                        selected.add(items.get(position));
                    }
                    TypeSelectDialog2.this.adapter.notifyDataSetChanged();
                }
            }
        });
        this.finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TypeSelectDialog2.this.selectMode == 1) {
                    // For example, with minCount 2 and one item ticked, a toast reads 至少选择2项 and
                    // the dialog stays open.
                    if(TypeSelectDialog2.this.selected.size() < TypeSelectDialog2.this.minCount){
                        ToastUtil.showMsg(getContext(),"至少选择" + TypeSelectDialog2.this.minCount + "项");
                    }else{
                        // Without a listener, the finish tap neither reports the selection nor
                        // closes the dialog.
                        if (listener != null) {
                            TypeSelectDialog2.this.listener.onMultiSelected(selected);
                            TypeSelectDialog2.this.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as setItemsWithMinCount with minCount 0, so the finish view accepts an empty selection.
     */
    public void setItems(int selectMode, List<String> selected, List<String> items) {
        setItemsWithMinCount(selectMode,selected,items,0);
    }

    /**
     * Only stores the values; initViews hands them to the views, so a call made after the dialog
     * was first created does not reach the list.
     */
    public void setItemsWithMinCount(int selectMode, List<String> selected, List<String> items,int minCount) {
        this.selectMode = selectMode;
        this.selected = selected;
        this.items = items;
        this.minCount = minCount;
    }

    public void setListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Has an effect only after onCreate has found titleView, and earlier calls are dropped. It
     * takes a String, so it overloads Dialog's setTitle(CharSequence) rather than overriding it.
     */
    public void setTitle(String title){
        if(titleView != null){
            this.titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_typeselect);
        initViews();
    }

    public interface OnTypeSelectListener {
        void onSingleSelected(int position, String selectItem);
        void onMultiSelected(List<String> selectedItems);
    }

    /**
     * Draws each string and shows the tick and highlight colour when the string is in the shared
     * selected list.
     */
    class TypeSelectAdapter extends BaseAdapter {
        private List<String> items;
        private List<String> selected;
        public TypeSelectAdapter() {
            // Starts with an empty list, so no rows show until setData runs.
            this.items = new ArrayList<>();
        }

        public void setData(List<String> items, List<String> selected) {
            this.items = items;
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        @Override
        public View getView(int p, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeselect, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            // Item text is parsed as HTML for display, while selection is matched on the raw
            // string.
            holder.label.setText(Html.fromHtml(items.get(p)));
            if (this.selected != null && this.selected.contains(this.items.get(p))) {
                holder.label.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.label.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
                holder.tickView.setVisibility(View.GONE);
            }
            // Only the last row has its divider hidden.
            if (p != this.items.size() - 1) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView label;

            private ImageView tickView;

            private View dividerView;

            public ViewHolder(View convertView) {
                this.label = convertView.findViewById(R.id.item_typesel_tv);
                this.tickView = convertView.findViewById(R.id.item_typesel_tick);
                this.dividerView = convertView.findViewById(R.id.item_typesel_divider);
            }
        }

    }
}
