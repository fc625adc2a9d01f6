/*
 * Builds a bottom sheet dialog in code: a white block holding an optional title and a scrollable
 * column of options, with a separate cancel button below it. builder() creates the views and the
 * Dialog, and setTitle, setCancelable, setCanceledOnTouchOutside, show and dismiss all use those
 * fields. addItem only records SheetItem entries. show() turns the recorded entries into rows each
 * time it is called, then shows the dialog.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选择列表：标题、若干选项和“取消”。点击选项时先关闭对话框，再把选项交给它的监听。
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout lLayoutContent;
    /**
     * Set by setTitle. When true, the first option also gets a divider above it, separating it
     * from the title.
     */
    private boolean showTitle = false;
    /**
     * Created on the first addItem, so null means there are no items and show() then renders an
     * empty column.
     */
    private List<SheetItem> sheetItemList;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * 创建对话框的视图，须在其它设置之前调用
     */
    public ActionSheetDialog builder() {
        int pad = DensityUtil.dip2px(context, 10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // A minimum width of the full screen makes the sheet span the display width.
        root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setBackgroundColor(Color.WHITE);
        txtTitle = new TextView(context);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextColor(Color.parseColor("#8F8F8F"));
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtTitle.setPadding(pad, pad, pad, pad);
        // Hidden until setTitle is called, so a sheet without a title shows only the options.
        txtTitle.setVisibility(View.GONE);
        top.addView(txtTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The option column sits in a ScrollView, and setSheetItems caps its height when there are
        // many options.
        ScrollView sLayoutContent = new ScrollView(context);
        lLayoutContent = new LinearLayout(context);
        lLayoutContent.setOrientation(LinearLayout.VERTICAL);
        sLayoutContent.addView(lLayoutContent);
        top.addView(sLayoutContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(top);

        TextView txtCancel = new TextView(context);
        txtCancel.setText("取消");
        txtCancel.setGravity(Gravity.CENTER);
        txtCancel.setTextColor(Color.parseColor("#037BFF"));
        txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtCancel.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 45));
        lp.topMargin = pad;
        root.addView(txtCancel, lp);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only dismisses; no item listener is told.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        // The window is pinned to the bottom-left with zero offsets, so together with the
        // full-width content it sits along the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.x = 0;
        p.y = 0;
        dialogWindow.setAttributes(p);
        return this;
    }

    /**
     * 同 builder()
     */
    public ActionSheetDialog build() {
        return builder();
    }

    public ActionSheetDialog setTitle(String title) {
        showTitle = true;
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param strItem 选项文字
     * @param tag 选项的编码，点击时在 SheetItem.tag 中返回
     * @param color 选项文字颜色，null 为蓝色
     * @param listener 点击监听
     */
    public ActionSheetDialog addItem(String strItem, int tag, SheetItemColor color, OnSheetItemClickListener listener) {
        // Items keep insertion order and duplicates are kept. Each item added before show()
        // becomes one row.
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
        }
        sheetItemList.add(new SheetItem(strItem, tag, color, listener));
        return this;
    }

    private void setSheetItems() {
        // Rows are rebuilt from scratch on every show(), so items added after an earlier show()
        // appear on the next one without repeating older rows.
        lLayoutContent.removeAllViews();
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            return;
        }
        int size = sheetItemList.size();
        // 选项多时限制高度，可滚动
        if (size >= 7) {
            ViewGroup.LayoutParams params = ((View) lLayoutContent.getParent()).getLayoutParams();
            params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
            ((View) lLayoutContent.getParent()).setLayoutParams(params);
        }
        for (int i = 0; i < size; i++) {
            final SheetItem sheetItem = sheetItemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.label);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            // A null color falls back to Blue, whose string is parsed as the text color.
            textView.setTextColor(Color.parseColor((sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color).getName()));
            // A 1-pixel divider goes before every row except the first, and before the first as
            // well when a title is showing.
            if (i > 0 || showTitle) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                lLayoutContent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onItemClick(sheetItem);
                    }
                }
            });
            // Each row is 45 dp tall, converted to pixels by DensityUtil.
            lLayoutContent.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 45)));
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnSheetItemClickListener {
        void onItemClick(SheetItem item);
    }

    public static class SheetItem {
        public String label;
        public int tag;
        public OnSheetItemClickListener itemClickListener;
        public SheetItemColor color;

        public SheetItem(String label, int tag, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.label = label;
            this.tag = tag;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * Each constant holds the color string that setSheetItems passes to Color.parseColor. Enum
         * constants are shared, so setName changes the color for every later use of that constant.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
