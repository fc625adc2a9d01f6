/*
 * Wraps an ActionSheetDialog and forwards building, title, cancel settings, show and dismiss to
 * it. addItem converts this class's own color enum to the wrapped one. It also registers a
 * listener that ignores the wrapped SheetItem and hands back the SheetItemWithSubtitle captured
 * when the item was added. build() must come before the other setters and show, as the wrapped
 * dialog requires.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;

/**
 * 底部弹出的选择列表，选项带副标题（编码）：点击时把选项的文字和副标题交给监听。列表本身由 ActionSheetDialog 显示。
 */
public class ActionSheetDialog2 {
    private ActionSheetDialog dialog;

    public ActionSheetDialog2(Context context) {
        dialog = new ActionSheetDialog(context);
    }

    public ActionSheetDialog2 build() {
        dialog.builder();
        return this;
    }

    public ActionSheetDialog2 setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public ActionSheetDialog2 setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog2 setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param label 选项文字
     * @param subtitle 选项的副标题（编码），点击时在 SheetItemWithSubtitle.subtitle 中返回
     */
    public ActionSheetDialog2 addItem(String label, String subtitle, SheetItemColor color, final OnSubtitleItemClickListener listener) {
        final SheetItemWithSubtitle item = new SheetItemWithSubtitle(label, subtitle);
        // The wrapped tag is always 0, because items are identified by the captured subtitle. Any
        // color other than Red, null included, becomes Blue.
        dialog.addItem(label, 0, color == SheetItemColor.Red ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnSubtitleItemClickListener {
        void onItemClick(SheetItemWithSubtitle item);
    }

    public static class SheetItemWithSubtitle {
        public String label;
        public String subtitle;

        public SheetItemWithSubtitle(String label, String subtitle) {
            this.label = label;
            this.subtitle = subtitle;
        }
    }

    public enum SheetItemColor {
        /**
         * These values only name a choice; the actual colors come from
         * ActionSheetDialog.SheetItemColor.
         */
        Blue, Red
    }
}
