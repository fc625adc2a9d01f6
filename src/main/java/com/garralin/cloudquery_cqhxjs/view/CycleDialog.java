/*
 * Shows a title-less dialog with three clickable areas whose layout ids name map, list and result.
 * Each click dismisses the dialog and then reports a fixed type code, 1, 2 or 3, to the
 * OnCycleSelectListener. The listener must be set through setOnCycleSelectListener before any area
 * is clicked, because each handler calls it without a null check.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.garralin.cloudquery_cqhxjs.R;

public class CycleDialog extends Dialog {
	
	public interface OnCycleSelectListener {
		/**
		 * 1.地图选择 2.列表选择 3.查询视图
		 * @param type
		 */
		void onCycleSelected(int type);
	}
	private OnCycleSelectListener listener;
	private Context context;
	
	public CycleDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}
	
	public void setOnCycleSelectListener(OnCycleSelectListener l){
		this.listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_cycle);
		
		LinearLayout mapSelectLayout = (LinearLayout) findViewById(R.id.ll_cycle_map);
		LinearLayout listSelectLayout = (LinearLayout) findViewById(R.id.ll_cycle_list);
		LinearLayout queryLayout = (LinearLayout)findViewById(R.id.ll_cycle_result);
		
		// The dismiss is requested before the callback runs, so the listener acts while the dialog
		// is already closing.
		mapSelectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CycleDialog.this.dismiss();
				listener.onCycleSelected(1);
			}
		});
		
		listSelectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CycleDialog.this.dismiss();
				listener.onCycleSelected(2);
			}
		});
		
		queryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CycleDialog.this.dismiss();
				listener.onCycleSelected(3);
			}
		});
	}

}
