package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

/**
 * 可自定义布局的Dialog
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class MessageDialogBuilder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private String forceUpdate;

		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		/**
		 * Only forceUpdate equal to "1" turns on forced-update mode. Any other value, null
		 * included, gives a normal dialog.
		 */
		public MessageDialogBuilder(Context context, String forceUpdate) {
			this.context = context;
			this.forceUpdate = forceUpdate;
		}

		/**
		 * Set the Dialog message from String @param message @return MessageDialogBuilder
		 */
		public MessageDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog title from String
		 *
		 * @param title
		 * @return        MessageDialogBuilder
		 */
		public MessageDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the positive button text and it's listener @param positiveButtonText @param listener @return
		 */
		public MessageDialogBuilder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener @param negativeButtonText @param listener @return
		 */
		public MessageDialogBuilder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public MessageDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_layout, null);
			// The layout is attached here and passed again to setContentView further down.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog message and title
			((TextView) layout.findViewById(R.id.tv_apk_content)).setText(message);
			((TextView) layout.findViewById(R.id.tv_apk_title)).setText(title);
			// forced update: hide the confirm button and show the update notice
			if ("1".equals(forceUpdate)) {
				((TextView) layout.findViewById(R.id.positiveButton)).setVisibility(View.GONE);
				((TextView) layout.findViewById(R.id.tv_title)).setText("检测到新版本，请立即更新");
			}

			// set the confirm button
			if (positiveText != null) {
				((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
				// In forced-update mode the positive button was already hidden, so its text and
				// listener are set but it stays GONE. A button with text but no listener shows and
				// does nothing. Clicking a button never dismisses the dialog unless its listener
				// does.
				if (positiveListener != null) {
					((TextView) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeText != null) {
				((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					((TextView) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// By default a touch outside cancels the dialog. Forced-update mode turns this off
			// below.
			dialog.setCanceledOnTouchOutside(true);
			// set the content view
			dialog.setContentView(layout);
			if ("1".equals(forceUpdate)) {
				dialog.setCanceledOnTouchOutside(false);
				// In forced-update mode every key except search, back included, finishes the host
				// screen. Returning true consumes the key either way. context must be an Activity
				// for this cast.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode != KeyEvent.KEYCODE_SEARCH) {
							((Activity) context).finish();
						}
						return true;
					}
				});
			}
			return dialog;
		}
	}
}
