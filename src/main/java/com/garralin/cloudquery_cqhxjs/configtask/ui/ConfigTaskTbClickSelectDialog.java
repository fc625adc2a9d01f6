/*
 * Shows a dialog with no title that lists ConfigTaskTuban records by id, and reports the chosen id
 * to a listener. The caller passes the ids in display order, a map from id to record, and the task
 * info. An adapter builds one row per id. Each row's text comes from a configured list field that
 * overrides the result from the LIST groups, then falls back to fixed name or code fields. Tasks
 * whose remark is "zjd" follow a separate rule.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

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

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ConfigTaskTbClickSelectDialog extends Dialog {
	private OnChoiceDialogListener onDialogListener;
	private List<String> idList;
	/**
	 * Every id in idList must be a key in this map, because getView uses the looked-up record
	 * without a null check. The constructor stores the raw Map it receives as this typed map.
	 */
	private Map<String, ConfigTaskTuban> tubanMap;
	private Context context;
	private ConfigTaskInfo taskInfo;

	public interface OnChoiceDialogListener {
		public void choice(String index);
	}

	public ConfigTaskTbClickSelectDialog(Context ctx,
			List<String> list, Map tubanItemList, ConfigTaskInfo taskInfo) {
		super(ctx);
		// Android accepts window features only before content is set, so this call runs here,
		// ahead of setContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.context = ctx;
		this.idList = list;
		this.tubanMap= tubanItemList;
		this.taskInfo = taskInfo;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_overlay);
		TextView tvCaption = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
		tvCaption.setText("请选择");
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new TubanListAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The listener is called without a null check, so setOnChoiceDialogListener must
				// run before the user can tap a row. The clicked position indexes idList directly.
				dismiss();
				onDialogListener.choice(idList.get(arg2));
			}
		});
	}

	public void setOnChoiceDialogListener(
			OnChoiceDialogListener onChoiceDialogListener) {
		this.onDialogListener = onChoiceDialogListener;
	}

	/**
	 * Rows read their data from idList by position. getItem and getItemId return only null and 0.
	 */
	private class TubanListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return idList==null?0:idList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.item_areasel, null);
			TextView tvTb = (TextView) view.findViewById(R.id.item_areasel_tv);
			tvTb.setMaxLines(1);
			tvTb.setEllipsize(TextUtils.TruncateAt.END);
            tvTb.setTextSize(18);
			tvTb.setText("");
			String id=idList.get(pos);
            List<TaskField> fields=tubanMap.get(id).getTaskFields();
			String showText="";
			String tbMc=null;
			String tbbhValue=null;
			String ywbh=null;
			String listFieldname=null;

			if (taskInfo!=null) {
				// The LIST groups are stored in a database file for each task, named after its
				// table. For example, f_tablename "parcel" opens CONFIG_TASK_PATH/parcel.db.
				// Groups are read in ascending order, so the first group that yields text wins.
				ConfigTaskGroupHelper groupHelper=ConfigTaskGroupFactory.getFactory().
						getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH+ File.separator+taskInfo.f_tablename+".db");
				if (groupHelper!=null&&groupHelper.checkGroupExist()) {
					List<TaskGroupInfo> groups=groupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
					if (CollectionUtil.isNotEmpty(groups)) {
						// The inner break ends the field scan for the current group; the outer
						// loop over groups stops once a group has produced text.
						for(int j=0;j<groups.size()&&TextUtils.isEmpty(showText);j++) {
							TaskGroupInfo group=groups.get(j);
							for(TaskField field:fields) {
								if(field.f_fieldname.equals(group.f_filedname)) {
									// A null value keeps showText empty, so the scan goes on to
									// later fields and groups.
									if(field.getValue()==null){
										showText=null;
                                    } else showText=(String) field.getValue();
								}
								if(!TextUtils.isEmpty(showText)){
									break;
								}
							}
						}
					}
				}
			}
			if (taskInfo!=null&&!TextUtils.isEmpty(taskInfo.f_configinfo)) {
				try{
					// A parse failure is only printed, which leaves listFieldname null so the
					// group result stands.
					ListShowConfigInfo info= JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
					listFieldname=info==null||info.getList()==null?null: info.getList().getFieldname();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			// One pass collects f_tbmc, f_tbbh and f_ywbh. When a name appears twice, the later
			// field wins. These three values are cast to String, while the list field goes through
			// String.valueOf, so non-string values show too.
			for(TaskField field:fields) {
				if(field.f_fieldname.equals("f_tbmc")){
					tbMc=(field.getValue()==null)?null:(String) field.getValue();
				}
				else if(field.f_fieldname.equals("f_tbbh")){
					tbbhValue=(field.getValue()==null)?null:(String) field.getValue();
				}
				else if(field.f_fieldname.equals("f_ywbh")){
					ywbh=(field.getValue()==null)?null:(String) field.getValue();
				}
				// The configured list field overrides the group result. A null value clears the
				// text so the name or code fields are used instead.
				if((!TextUtils.isEmpty(listFieldname))&&field.f_fieldname.equals(listFieldname)){
					showText=(field.getValue()==null)?null:String.valueOf(field.getValue());
				}
			}
			 // For "zjd" tasks, showText is ignored. f_tbbh drops its first 12 characters when it
			 // is longer than 12, so 15 characters leave the last 3. An empty result falls back to
			 // f_ywbh.
			 if(taskInfo!=null&& "zjd".equals(taskInfo.f_remark)){
				 if(tbbhValue!=null&&tbbhValue.length()>12){
					 tbbhValue=tbbhValue.substring(12);
				 }
				 if(!TextUtils.isEmpty(tbbhValue)){
					 tvTb.setText(tbbhValue);
				 }
				 else if(!TextUtils.isEmpty(ywbh)){
					 tvTb.setText(ywbh);
				 }
			 }
			 else{
				 // In other tasks the order is showText, then f_tbmc, then f_tbbh. When all three
				 // are empty, the row keeps the blank text set earlier.
				 if(!TextUtils.isEmpty(showText)){
					 tvTb.setText(showText);
				 }
				 else{
					 showText=(!TextUtils.isEmpty(tbMc))?tbMc:tbbhValue;
					 if(!TextUtils.isEmpty(showText)){
						 tvTb.setText(showText);
					 }
				 }
			 }
			

			return view;
		}
		
	}
	/**
	 * x and y are fractions of the display width and height. On a 1080 by 1920 display, x 0.8 and
	 * y 0.5 give an 864 by 960 window. context must be an Activity for the cast to succeed.
	 */
	public void setWH(Double x, Double y) {
		Window wind = this.getWindow();
		
		Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams pm = wind.getAttributes();
		pm.height = (int) (disp.getHeight() * y);
		pm.width = (int) (disp.getWidth() * x);		
		wind.setAttributes(pm);
	}
}
