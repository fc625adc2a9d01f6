/*
 * Shows a full-width list at the bottom of the screen from which the user picks one value in a
 * category numbered 1 to 9, and reports the pick through TypeSelectListener. setSelection sets the
 * category and the value to preselect. It belongs before the first show, because the title, list
 * and adapter are set up only in onCreate, while the tap handler reads the category again at click
 * time. Each category has its own item list and adapter, filled on first use. A tap highlights the
 * row, marks it in the adapter, calls the listener and cancels the dialog 200 ms later.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.regist.holder.TypeSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectDialog extends Dialog {

	/**
	 * Public as well as settable through setListener. When null, taps still close the dialog but
	 * nothing is reported or marked.
	 */
	public TypeSelectListener listener;
	private LinearLayout operateBar;
	private TextView titleView;

	private ListView contentList;

	private TextView cancelView;

	/**
	 * Category code from setSelection. Values outside 1–9 leave the list without an adapter and
	 * the title as the layout sets it.
	 */
	private int selectedType;
	/**
	 * Passed to the category's adapter as the item to show as preselected.
	 */
	private String selectedValue;
	/**
	 * Each category pairs a backing list with an adapter built on it; a null adapter means the
	 * list has not been filled yet.
	 */
	private List<String> userTypeItems = new ArrayList<>();
	private TypeSelectAdapter userTypeAdapter;
	private List<String> deviceTypeItems = new ArrayList<>();
	private TypeSelectAdapter deviceTypeAdapter;

	private List<String> changeScopeItems = new ArrayList<>();
	private TypeSelectAdapter changeScopeAdapter;

	private List<String> severityItems = new ArrayList<>();
	/**
	 * Fixed labels for category 4, copied into severityItems in this order.
	 */
	private final String[] severityLevels = new String[] { "一般", "中等", "严重" };
	private TypeSelectAdapter severityAdapter;

	private List<String> problemTypeItems = new ArrayList<>();
	private TypeSelectAdapter problemTypeAdapter;

	private List<String> quickShotTypeItems = new ArrayList<>();
	private TypeSelectAdapter quickShotTypeAdapter;

	private List<String> errorTypeItems = new ArrayList<>();
	private TypeSelectAdapter errorTypeAdapter;


	private List<String> patchResultItems = new ArrayList<>();   //补划图斑认定情况
	private TypeSelectAdapter patchResultAdapter;
	private List<String> failReasonItems = new ArrayList<>();
	private TypeSelectAdapter failReasonAdapter;




	/**
	 * Both constructors make the window a full-width, content-high panel at the bottom with no
	 * title or decor padding; this one uses the default dialog theme.
	 */
	public TypeSelectDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(lp);

	}
	public TypeSelectDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(lp);
	}

	
	/**
	 * Looks up the views in dlg_typeselect, hides the operate bar, wires cancel and item taps,
	 * then fills the title and adapter for the current category. Runs from onCreate after
	 * setContentView.
	 */
	private void initContent() {
		operateBar = (LinearLayout) findViewById(R.id.dlg_typesel_operate);
		operateBar.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.dlg_typesel_title);
		contentList = (ListView) findViewById(R.id.dlg_typesel_content);
		cancelView = (TextView) findViewById(R.id.dlg_typesel_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The background is set directly on the tapped row before the adapter update, so
				// the highlight shows during the 200 ms before closing.
				view.setBackgroundColor(Color.parseColor("#E9E9EB"));
				if(listener != null) {
					// The branch picks the list that matches selectedType, so position indexes the
					// same list the adapter shows. For example, type 4 with position 2 gives the
					// third severity label.
					if(selectedType == 1) {
						userTypeAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,userTypeItems.get(position));
					}else if(selectedType == 2) {
						deviceTypeAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,deviceTypeItems.get(position));
					} else if(selectedType == 3) {
						changeScopeAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,changeScopeItems.get(position));
					}else if(selectedType == 4) {
						severityAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,severityItems.get(position));
					}else if(selectedType == 5) {
						problemTypeAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,problemTypeItems.get(position));
					}else if(selectedType == 6) {
						quickShotTypeAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,quickShotTypeItems.get(position));
					}else if(selectedType == 7) {
						errorTypeAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,errorTypeItems.get(position));
					}
					else if(selectedType == 8) {
						patchResultAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,patchResultItems.get(position));
					}
					else if(selectedType == 9) {
						failReasonAdapter.setSelectedPosition(position);
						listener.onItemSelected(position,failReasonItems.get(position));
					}
				}
				// Closing waits 200 ms on a Handler tied to the calling thread's looper, which is
				// the UI thread in this callback. cancel() also fires any OnCancelListener, just
				// as the cancel button does.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						cancel();
					}
				}, 200L);
			}
		});
		if(selectedType == 1){
			titleView.setText("用户类型");
			// The null check fills the list once per dialog, so the items are not added twice.
			// Types 1–3 take their labels from PubDef converters for codes 1 and 2.
			if(userTypeAdapter == null) {
				for(int i = 0; i < 2; i++) {
					userTypeItems.add(PubDef.UserTypeDef.UserTypeCodeToStr(i + 1));
				}
				userTypeAdapter = new TypeSelectAdapter(userTypeItems);
			}
			userTypeAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(userTypeAdapter);
		} else if(selectedType == 2){
			titleView.setText("设备类型");
			if(deviceTypeAdapter == null) {
				for(int i = 0; i < 2; i++) {
					deviceTypeItems.add(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(i + 1));
				}
				deviceTypeAdapter = new TypeSelectAdapter(deviceTypeItems);
			}
			deviceTypeAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(deviceTypeAdapter);
		} else if(selectedType == 3){
			titleView.setText("变更范围情况");
			if(changeScopeAdapter == null) {
				for(int i = 0; i < 2; i++) {
					changeScopeItems.add(PubDef.Bgfw.BgfwCodeToStr(i + 1));
				}
				changeScopeAdapter = new TypeSelectAdapter(changeScopeItems);
			}
			changeScopeAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(changeScopeAdapter);
		}else if(selectedType == 4){
			titleView.setText("严重程度");
			if(severityAdapter == null) {
				for(int i = 0; i < severityLevels.length; i++) {
					severityItems.add(severityLevels[i]);
				}
				severityAdapter = new TypeSelectAdapter(severityItems);
			}
			severityAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(severityAdapter);
		}else if(selectedType == 5) {
			titleView.setText("问题类型");
			if(problemTypeAdapter == null) {
				// clear() makes the fill start from an empty list, even though it only runs while
				// the adapter is null.
				problemTypeItems.clear();
				// These labels come from string resources, unlike the literal labels of types 6 to
				// 9.
				problemTypeItems.add(getContext().getString(R.string.landtype_identify_str));
				problemTypeItems.add(getContext().getString(R.string.survey_jz_str));
				problemTypeItems.add(getContext().getString(R.string.database_develop_str));
				problemTypeItems.add(getContext().getString(R.string.zonghelei_str));
				problemTypeAdapter = new TypeSelectAdapter(problemTypeItems);
			}
			problemTypeAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(problemTypeAdapter);
		}else if(selectedType == 6) {
			titleView.setText("快拍类型");
			if(quickShotTypeAdapter == null) {
				quickShotTypeItems.clear();
				quickShotTypeItems.add("违法巡查");
				quickShotTypeItems.add("日常变更");
				quickShotTypeItems.add("调研检查");
				quickShotTypeItems.add("宅基地审批");
				quickShotTypeItems.add("其他");
				quickShotTypeAdapter = new TypeSelectAdapter(quickShotTypeItems);
			}
			quickShotTypeAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(quickShotTypeAdapter);
		}else if(selectedType == 7) {
			titleView.setText("错误类型");
			if(errorTypeAdapter == null) {
				errorTypeItems.clear();
				errorTypeItems.add("未返回查询结果");
				errorTypeItems.add("查询结果有误");
				errorTypeItems.add("其他");
				errorTypeAdapter = new TypeSelectAdapter(errorTypeItems);
			}
			errorTypeAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(errorTypeAdapter);
		}
		else if(selectedType == 8) {
			titleView.setText("补划图斑认定情况");
			if (patchResultAdapter == null) {
				patchResultItems.clear();
				patchResultItems.add("通过");
				patchResultItems.add("不通过");
				patchResultAdapter = new TypeSelectAdapter(patchResultItems);
			}
			patchResultAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(patchResultAdapter);
		}else if(selectedType == 9) {
			titleView.setText("认定不通过类型");
			if (failReasonAdapter == null) {
				failReasonItems.clear();
				failReasonItems.add("实地存有撂荒耕地/零星耕地/劣质耕地等");
				failReasonItems.add("实地为林园草坑塘/设施农用地等其他农用地");
				failReasonItems.add("实地为农村道路/沟渠等线性地物");
				failReasonItems.add("实地为建设用地");
				failReasonItems.add("其他");
				failReasonAdapter = new TypeSelectAdapter(failReasonItems);
			}
			failReasonAdapter.setSelectedItem(selectedValue);
			contentList.setAdapter(failReasonAdapter);
		}
	}
	
	/**
	 * Only stores the category and the preselected text; nothing is rebuilt here.
	 */
	public void setSelection(int type, String value) {
		this.selectedType = type; 
		this.selectedValue = value;
	}
	
	public void setListener(TypeSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Dialog runs this on first show. setContentView must come before initContent, which looks up
	 * the layout's views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_typeselect);
		initContent();
	}

	/**
	 * pos is the index in the category's list, and sel is the label at that index.
	 */
	public interface TypeSelectListener {
		void onItemSelected(int pos, String sel);
	}
}
