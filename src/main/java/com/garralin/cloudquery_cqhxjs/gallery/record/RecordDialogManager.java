/*
 * Drives the recording popup. showDialog builds a fresh Dialog and binds its two panels. The first
 * (bgLayout, textView) shows the volume and recording hint; the second (bgLayout2, textView2)
 * shows the cancel or too-short notice. Each update method acts only while that dialog is showing,
 * so calls before showDialog or after dismissDialog are ignored.
 */
package com.garralin.cloudquery_cqhxjs.gallery.record;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class RecordDialogManager
{
	private Context context;

	private Dialog dialog;

	private RelativeLayout bgLayout;
	private TextView textView;
	private RelativeLayout bgLayout2;
	private TextView textView2;

	public RecordDialogManager(Context mContext)
	{
		this.context = mContext;
	}

	@SuppressWarnings("deprecation")
	public void showDialog()
	{
		// A new Dialog and view set is made on every call, and the fields then point at the newest
		// one.
		dialog = new Dialog(context, R.style.Theme_audioDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager, null);
		dialog.setContentView(view);

		bgLayout = (RelativeLayout)view.findViewById(R.id.dm_rl_bg);
		textView = (TextView)view.findViewById(R.id.dm_tv_txt);
		bgLayout2 = (RelativeLayout)view.findViewById(R.id.dm_rl_bg2);
		textView2 = (TextView)view.findViewById(R.id.dm_tv_txt2);
		dialog.show();
	}

	public void updateVolume(int level)
	{
		// Levels outside 1 to 5 become 5, so AudioRecordButton's levels 6 and 7 show the same
		// image as 5.
		if(level <= 0 || level >= 6)
		{
			level = 0x05;
		}
		if(dialog != null && dialog.isShowing())
		{
			// The drawable is looked up by name, so a level of 3 resolves to yuyin_voice_3.
			int resId = context.getResources().getIdentifier("yuyin_voice_" + level, "drawable", context.getPackageName());
			bgLayout.setBackgroundResource(resId);
		}
	}

	@SuppressWarnings("deprecation")
	public void showRecordingState()
	{
		if(dialog != null && dialog.isShowing())
		{
			bgLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			bgLayout2.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			bgLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yuyin_voice_1));
			textView.setText(R.string.up_for_cancel);
		}
	}

	@SuppressWarnings("deprecation")
	public void showCancelState()
	{
		if(dialog != null && dialog.isShowing())
		{
			bgLayout.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			bgLayout2.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			bgLayout2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yuyin_cancel));
			textView2.setText(R.string.want_to_cancle);
			textView2.setBackgroundColor(context.getResources().getColor(R.color.color_red_ccfa3c55));
		}
	}

	@SuppressWarnings("deprecation")
	public void showTooShortState()
	{
		if(dialog != null && dialog.isShowing())
		{
			bgLayout2.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			bgLayout.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);

			bgLayout2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yuyin_gantanhao));
			textView2.setText(R.string.time_too_short);
			textView2.setBackgroundColor(context.getResources().getColor(R.color.trans));
		}
	}

	public void dismissDialog()
	{
		// The reference is dropped only when the dialog was showing; a dialog that is hidden but
		// not dismissed stays referenced.
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns the first panel's label from the most recent showDialog, or null if showDialog was
	 * never called.
	 */
	public TextView getTextView()
	{
		return textView;
	}

}
