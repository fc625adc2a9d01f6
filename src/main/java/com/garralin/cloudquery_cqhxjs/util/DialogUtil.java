/*
 * Builds support-library AlertDialogs with fixed Chinese titles and button labels. The
 * getMessageDialog, getSingleChoiceDialog and getWarningDialog methods return unshown builders, so
 * the caller decides when to create or show them. show and showDialog display a dialog at once.
 * show keeps its dialog in a static field that its cancel button reads when clicked.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class DialogUtil {
    /**
     * Callback run when the delete confirmation from show is accepted.
     */
    public interface OnOk{
        public void ok();
    }
	/**
	 * The title and both button labels are fixed; the next overload lets the caller choose the
	 * labels.
	 */
	public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
		android.support.v7.app.AlertDialog.Builder alertdialogbuilder = new android.support.v7.app.AlertDialog.Builder(context);
		alertdialogbuilder.setTitle("提示：");
		alertdialogbuilder.setMessage(message);
		alertdialogbuilder.setPositiveButton("确认修改", positiveListener);
		alertdialogbuilder.setNegativeButton("永不修改", negativeListener);
		return alertdialogbuilder;
	}

	public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message, CharSequence yes, CharSequence no, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
		android.support.v7.app.AlertDialog.Builder alertdialogbuilder = new android.support.v7.app.AlertDialog.Builder(context);
		alertdialogbuilder.setTitle("提示：");
		alertdialogbuilder.setMessage(message);
		alertdialogbuilder.setPositiveButton(yes, positiveListener);
		alertdialogbuilder.setNegativeButton(no, negativeListener);
		return alertdialogbuilder;
	}
	
	public static AlertDialog.Builder getMessageDialog(Context context, String message, android.content.DialogInterface.OnClickListener positiveListener) {
		android.support.v7.app.AlertDialog.Builder alertdialogbuilder = new android.support.v7.app.AlertDialog.Builder(context);
		alertdialogbuilder.setTitle("消息");
		alertdialogbuilder.setMessage(message);
		alertdialogbuilder.setPositiveButton("查看", positiveListener);
		// A null listener makes this button only close the dialog.
		alertdialogbuilder.setNegativeButton("取消", null);
		return alertdialogbuilder;
	}
	
	public static AlertDialog.Builder getSingleChoiceDialog(Context context, String title, String[] items, int checkedItem, android.content.DialogInterface.OnClickListener itemSelectListener, android.content.DialogInterface.OnClickListener listener) {
		android.support.v7.app.AlertDialog.Builder alertdialogbuilder = new android.support.v7.app.AlertDialog.Builder(context);
		// A checkedItem of -1 leaves no item checked. Tapping an item calls itemSelectListener
		// with its index but keeps the dialog open until the positive button is pressed.
		alertdialogbuilder.setSingleChoiceItems(items, checkedItem, itemSelectListener);
		// A null or empty title leaves the dialog without one.
		if(!TextUtils.isEmpty(title))
			alertdialogbuilder.setTitle(title);
		alertdialogbuilder.setPositiveButton("确定", listener);
		return alertdialogbuilder;
	}
	
	public static AlertDialog.Builder getWarningDialog(Context context, String title, android.content.DialogInterface.OnClickListener positiveListener) {
		android.support.v7.app.AlertDialog.Builder alertdialogbuilder = new android.support.v7.app.AlertDialog.Builder(context);
		alertdialogbuilder.setTitle("提示");
		// The title argument becomes the message, while the dialog title stays fixed.
		alertdialogbuilder.setMessage(title);
		alertdialogbuilder.setPositiveButton("是", positiveListener);
		return alertdialogbuilder;
	}
	private static AlertDialog dialog;
    public static void show(Context context,final OnOk ok){
         // The dialog is stored in the static field so the cancel listener below can reach it. A
         // second call replaces it, and cancel then dismisses the newest dialog.
         dialog = new AlertDialog.Builder(context)
                .setTitle("是否删除?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       // The dialog closes on its own after this button, so ok needs no dismiss of
                       // its own.
                       ok.ok();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         DialogUtil.dialog.dismiss();
                    }
                })
                .show();
    }
	public static AlertDialog showDialog(Context context, int layout){
		// setView takes a layout resource id. The shown dialog is returned so the caller can find
		// its views and dismiss it.
		AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
		dialog.show();
		return dialog;
	}
}
