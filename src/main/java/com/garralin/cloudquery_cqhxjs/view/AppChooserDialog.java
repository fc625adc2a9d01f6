/*
 * Shows a titleless dialog that lists apps by their display names, one row per package name passed
 * in, and reports the tapped package to an AppSelectListener. The constructor orders the list, and
 * onCreate binds it to a ListView through the inner adapter. A row click closes the dialog, then
 * calls the listener. The adapter and the click handler read the same list by position, so row n
 * always maps to packages.get(n).
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择浮层应用的弹框
 */
public class AppChooserDialog extends Dialog {
	private Context context;
	/**
	 * Shared by the adapter and the click handler, whose row positions index straight into it.
	 */
	private List<String> packages;

	public AppChooserDialog(Context context, List<String> pkgs) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.packages = pkgs;
		// Sorts the caller's list in place and moves "com.garralin.autopilot" to the front.
		// Collections.sort is stable, so the other packages keep their order.
		Collections.sort(pkgs, new Comparator<String>() {
			@Override
			public int compare(String pkg1, String pkg2) {
				if (pkg1.equals("com.garralin.autopilot")) {
					return -1;
				}
				if (pkg2.equals("com.garralin.autopilot")) {
					return 1;
				}
				return 0;
			}
		});
	}

	private AppSelectListener listener;

	public void setListener(AppSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the dialog width to a fraction of the display width, e.g. 0.8 on a 1080-pixel display
	 * gives 864 pixels; the context must be an Activity because it is cast to one.
	 */
	public void setWidthRatio(Double percent) {
		Window ww = this.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = ww.getAttributes();
		p.width = (int) (d.getWidth() * percent);
		ww.setAttributes(p);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_overlay);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
		tvTitle.setText("请选择");
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new AppListAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setListener must have been called before a row is tapped, since listener is used
				// without a check.
				AppChooserDialog.this.dismiss();
				listener.onAppSelected(packages.get(position));
			}
		});
	}

	private class AppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives an empty dialog rather than a failure.
			return packages == null ? 0 : packages.size();
		}

		/**
		 * getItem and getItemId return placeholders; the click handler reads packages directly
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; its label is the app name looked up from the
			// package, kept to one line and cut with an ellipsis.
			View view = LayoutInflater.from(context).inflate(R.layout.item_areasel,
					null);
			TextView tv = (TextView) view.findViewById(R.id.item_areasel_tv);
			tv.setMaxLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextSize(18);
			tv.setText(StringUtil.getString(PhoneUtil.getApknameByPkgname2(
					parent.getContext(), packages.get(position)), ""));
			return view;
		}
	}

	public interface AppSelectListener {
		void onAppSelected(String pkg);
	}
}
