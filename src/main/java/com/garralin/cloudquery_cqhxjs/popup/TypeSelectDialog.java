/*
 * Bottom-anchored dialog that lists AnalyzeTypeTemporal time entries for single or multiple
 * selection, sorted by date. The constructor prepares the window, and setData must be called
 * before the first show. onCreate then runs initViews, which reads the mode, both lists and
 * minCount, builds the adapter and performs the first sort. In single mode a tap replaces the
 * selection, notifies the listener and closes after a short delay. In multi mode taps toggle
 * membership in the caller's selectedItems list, and finish confirms it once minCount is met. The
 * sort icon flips between newest-first and oldest-first and re-sorts the items in place.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间选择对话框，在系统中位于下部
 */
public class TypeSelectDialog extends Dialog {

    /**
     * Runs on the first show, so setData must already have supplied a non-null items list, which
     * initViews sorts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_typeselect);

        initViews();
    }

    public TypeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Window setup happens in the constructor because requestWindowFeature has to precede the
        // setContentView call in onCreate.
        initWindow();
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        View v = window.getDecorView();
        // Zero decor padding together with MATCH_PARENT width lets the sheet span the full screen
        // width at the bottom.
        v.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Reads the leading yyyy-MM-dd part of a time string in the device's default time zone.
     */
    private SimpleDateFormat mDateFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Returns epoch milliseconds as a string for the comparators. A null or unparseable input is
     * caught and yields "0", so such entries sort as the earliest.
     */
    private String parseTimeMillis(String temporal) {
        String temporals="0";
        try {
            Date date = mDateFormat.parse(temporal);
            if (date == null) {
                return temporals;
            } else {
                temporals = date.getTime() + "";
                return temporals;
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        return temporals;
    }

    private List<AnalyzeTypeTemporal> items;
    private List<AnalyzeTypeTemporal> selectedItems;
    public TypeSelectListener listener;
    private int selectMode;  //-1单选, 1多选
    private TextView titleView;
    private TextView finishView;
    private ListView listView;
    private View dividerView;
    private TextView cancelView;
    private TemporalAdapter adapter;
    /**
     * Checked only when finish is tapped in multi-select mode.
     */
    private int minCount=0;
    private ImageView sortImage;
    /**
     * The first sort is newest-first; the sort icon toggles this.
     */
    private SortType sortType = SortType.Desc;
    private void initViews() {
        titleView = findViewById(R.id.dlg_typesel_title);
        finishView = findViewById(R.id.dlg_typesel_finish);
        listView = findViewById(R.id.dlg_typesel_content);
        dividerView = findViewById(R.id.dlg_typesel_operate_divider);
        sortImage = findViewById(R.id.type_sort_img);
        cancelView = findViewById(R.id.dlg_typesel_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeSelectDialog.this.cancel();
            }
        });


        if (selectMode == -1) {    //单选时，对话框底部需要的操作都去掉
            finishView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            finishView.setVisibility(View.VISIBLE);
        }

        adapter = new TemporalAdapter();
        // Also performs the initial sort, which reorders the caller's items list in place.
        adapter.setData(items,selectedItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled rows ignore taps entirely.
                if (items.get(position).isEnabled){
                    //设置背景
                    view.setBackgroundColor(Color.parseColor("#E9E9EB"));
                    if (selectMode == -1) { //单选
                        // The selection is recorded only when a listener is set, but the dialog
                        // still closes below.
                        if (listener != null) {
                            //单选的逻辑，选中后立即消失
                            if (selectedItems.size() != 0) {
                                selectedItems.clear();
                            }
                            // The caller's selectedItems list is changed in place, so after this
                            // it holds exactly the tapped entry.
                            selectedItems.add(items.get(position));
                            adapter.notifyDataSetChanged();
                            listener.onItemSelected(position, items.get(position));
                        }
                        // The 200 ms delay lets the highlighted row and the refreshed check icon
                        // show before the dialog closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TypeSelectDialog.this.cancel();
                            }
                        }, 200);

                    } else if (selectMode == 1) {  //多选
                        // Tapping a selected entry removes it and tapping any other adds it, which
                        // edits the caller's list directly.
                        if (selectedItems.contains(items.get(position))) {
                            selectedItems.remove(items.get(position));
                        } else {
                            selectedItems.add(items.get(position));
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });


        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode == 1) {
                    // For example, minCount 2 with one entry picked shows a toast and keeps the
                    // dialog open.
                    if (selectedItems.size() < minCount) {
                        ToastUtil.showMsg(TypeSelectDialog.this.getContext(),"至少选择"+minCount+"项");
                    } else {
                        // Without a listener the dialog is not dismissed.
                        if (listener != null) {
                            listener.onItemsConfirmed(selectedItems);
                            dismiss();
                        }
                    }

                }
            }
        });

        sortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortType == SortType.Desc){
                    sortType = SortType.Asc;
                    sortImage.setImageResource(R.drawable.select_time_rise);
                }else {
                    sortType = SortType.Desc;
                    sortImage.setImageResource(R.drawable.select_time_drop);

                }
                // Re-sorts with the new sortType and refreshes the rows; selections are kept
                // because they live in selectedItems, not in row positions.
                adapter.setData(items,selectedItems);
            }
        });
    }


    /**
     * 设置数据
     * @param selectMode -1单选, 1多选
     * @param selectedItems 选择了的数据
     * @param items  类型列表
     * @param minCount 多选最小数
     */
    public void setData(int selectMode, List<AnalyzeTypeTemporal> selectedItems, List<AnalyzeTypeTemporal> items, int minCount) {
        this.selectMode = selectMode;
        this.selectedItems = selectedItems;
        this.items = items;
        this.minCount = minCount;
    }

    public void setListener(TypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * titleView exists only after onCreate, so a title set before the first show is dropped.
     */
    public void setTitleText(String title) {
        if (titleView!=null) {
            titleView.setText(title);
        }
    }

    /**
     * sortImage is looked up in onCreate, so this may be called only after the dialog has been
     * shown.
     */
    public void setSortVisible(boolean visible){
        if (visible){
            sortImage.setVisibility(View.VISIBLE);
        }else {
            sortImage.setVisibility(View.GONE);
        }
    }


    /**
     * Shares the dialog's lists instead of copying them, and reads the dialog's sortType and date
     * parser.
     */
    class TemporalAdapter extends BaseAdapter {
        private List<AnalyzeTypeTemporal> items = new ArrayList<>();
        private List<AnalyzeTypeTemporal> selected;

        public TemporalAdapter(){

        }

        /**
         * Sorts the dialog's own items field, not data; each call in this class passes that same
         * list as data.
         */
        public void setData(List<AnalyzeTypeTemporal> data,List<AnalyzeTypeTemporal> select){
            items = data;
            selected = select;
            if (sortType == SortType.Desc){
                Collections.sort(TypeSelectDialog.this.items, new Comparator<AnalyzeTypeTemporal>() {
                    // 此处直接排序 不对uid比较
                    @Override
                    public int compare(AnalyzeTypeTemporal info1, AnalyzeTypeTemporal info2) {
                        // Compares by subtracting milliseconds: a later date gives a positive
                        // difference, so Desc returns -1 and places it first. Two unparseable
                        // entries both map to 0 and compare equal, keeping their order because
                        // Collections.sort is stable.
                        long temporals = Long.parseLong(parseTimeMillis(info1.time))-Long.parseLong(parseTimeMillis(info2.time));

                        if (temporals > 0){
                            return -1;
                        }else if (temporals < 0){
                            return 1;
                        }else {
                            return 0;
                        }
                    }
                });
            }else {
                Collections.sort(TypeSelectDialog.this.items, new Comparator<AnalyzeTypeTemporal>() {
                    // 此处直接排序 不对uid比较
                    @Override
                    public int compare(AnalyzeTypeTemporal info1, AnalyzeTypeTemporal info2) {
                        // Mirror of the comparator above, so the smaller millisecond value sorts
                        // first.
                        long temporals = Long.parseLong(parseTimeMillis(info1.time))-Long.parseLong(parseTimeMillis(info2.time));
                        if (temporals<0){
                            return -1;
                        }else if (temporals > 0){
                            return 1;
                        }else {
                            return 0;
                        }
                    }
                });
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the holder, so every style below must be set each time, or
            // a reused row would keep the previous row's look.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_temporal, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset to white first, because a reused row may still carry the tap highlight.
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            String title = CloudUtil.getFormatTemporal(items.get(position).time, items.get(position).displayFormat);
            holder.titleView.setText(StringUtil.getString(title, "null", ""));
            // Selection is tested with contains on the shared selected list, so a tap shows as
            // soon as notifyDataSetChanged rebinds the rows.
            if (selected!=null && selected.contains(items.get(position))) {
                holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
                holder.checkIcon.setImageResource(R.drawable.icon_check_rec_sel);
            } else {
                holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
                holder.checkIcon.setImageResource(R.drawable.icon_check_rec_normal);
            }

            // Only the last row hides its divider.
            if (position != items.size() - 1) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }

            // Disabled styling is applied last, so its gray text overrides the selected blue.
            if (items.get(position).isEnabled){
                convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
            }else {
                convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.system_bg));
                holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_999999));
            }
            return convertView;
        }

        class ViewHolder {
            private TextView titleView;
            private ImageView checkIcon;
            private View dividerView;

            public ViewHolder(View rootView) {
                titleView = rootView.findViewById(R.id.item_temporal_tv);
                checkIcon = rootView.findViewById(R.id.item_temporal_tick);
                dividerView = rootView.findViewById(R.id.item_temporal_divider);
            }
        }
    }

    /**
     * onItemSelected fires only in single mode, and onItemsConfirmed only in multi mode after
     * minCount is met.
     */
    public interface TypeSelectListener {
        /**
         * 单选时，用户选中条目
         * @param which 用户选中的条目index
         */
        void onItemSelected(int which, AnalyzeTypeTemporal temporal);

        /**
         * 多选时，用户确定选择
         */
        void onItemsConfirmed(List<AnalyzeTypeTemporal> list);
    }
}
