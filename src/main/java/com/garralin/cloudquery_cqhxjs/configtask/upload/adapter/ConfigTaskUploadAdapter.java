/*
 * A list adapter shows upload records as rows with a select icon, a name line, a time line and an
 * area line. Which layout is used and how fields map to rows is fixed by the constructor. A
 * non-empty group list maps fields by group order; otherwise fixed field names are used, plus an
 * optional field named in the JSON config. uploadType controls whether the select icon shows.
 * setPrjList swaps the data and redraws, and clicks are reported by position.
 */
package com.garralin.cloudquery_cqhxjs.configtask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadAdapter extends BaseAdapter {

	/**
	 * One formatter is shared by all rows and renders to the minute in the default locale.
	 */
	private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * The constructors replace this list. A null list makes getCount throw.
	 */
	private List<ConfigTaskTuban> configTaskTuben = new ArrayList<ConfigTaskTuban>();
	/**
	 * Only UploadActivity.PENDING_MODE shows the select icon.
	 */
	private int uploadType;//判断是不是上报模式
	/**
	 * When non-empty, this selects the grouped layout and mapping. Index 0 fills the name line,
	 * and any later index fills the area line.
	 */
	private List<TaskGroupInfo> listGroupInfos;
	/**
	 * This is JSON parsed into ListShowConfigInfo on every bind to find an optional display field
	 * name.
	 */
	private String configInfo;
	/**
	 * A value of 1 puts the address on the time line and builds the name from code or ywbh.
	 */
	private int mViewType = 0;

	/**
	 * Uses view type 0 and no groups.
	 */
	public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben,int uploadType,String configInfo) {
		this.configTaskTuben = configTaskTuben;
		this.uploadType = uploadType;
		this.configInfo = configInfo;
	}

	public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben,int uploadType,String configInfo, int viewType) {
		this.configTaskTuben = configTaskTuben;
		this.uploadType = uploadType;
		this.configInfo = configInfo;
		this.mViewType = viewType;
	}

	/**
	 * With a non-empty group list, rows use the grouped layout.
	 */
	public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben, int uploadType,
								   String configInfo,List<TaskGroupInfo> listGroupInfos) {
		this.configTaskTuben = configTaskTuben;
		this.uploadType = uploadType;
		this.configInfo = configInfo;
		this.listGroupInfos = listGroupInfos;
	}

	@Override
	public int getCount() {
		return configTaskTuben.size();
	}

	@Override
	public Object getItem(int position) {
		return configTaskTuben.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Context context=parent.getContext();
		View view=null;
		// No constructor-free setter changes listGroupInfos, so every recycled view has the same
		// layout and its ViewHolder tag can be reused.
		if (convertView ==null) {
			if(listGroupInfos!=null&&listGroupInfos.size()>0){
				view= LayoutInflater.from(context).inflate(R.layout.item_config_task_auto_upload,parent,false);
			}else {
				view= LayoutInflater.from(context).inflate(R.layout.item_task_upload,parent,false);
			}
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else {
			view=convertView;
			holder = (ViewHolder)view.getTag();
		}
		if(listGroupInfos!=null&&listGroupInfos.size()>0){
			// With a single group, only the title line has content, so the area line is hidden.
			if(listGroupInfos.size()==1){//只选择了一个分组
				holder.areaView.setVisibility(View.GONE);
			}else {
				holder.areaView.setVisibility(View.VISIBLE);
			}
		}
		if(uploadType == UploadActivity.PENDING_MODE) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}
		ConfigTaskTuban task=configTaskTuben.get(position);
		// The icon colour follows the record's chosen flag even when the icon is hidden.
		if (task.isChose()) {
			holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
		}else {
			holder.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
		}
		List<TaskField> taskFields = task.getTaskFields();
		if(listGroupInfos!=null&&listGroupInfos.size()>0){
			for (TaskField taskField : taskFields) {
				// The value is parsed as a long and formatted through TimeUtil. An empty value or
				// a non-numeric one such as "abc" leaves the line blank.
				if(taskField.f_fieldname.equals("f_createtime")){//图斑创建时间
					if (TextUtils.isEmpty((String)taskField.getValue())) {
						holder.timeView.setText("");
					} else {
						try {
							holder.timeView.setText(TimeUtil.stampToDate(Long.parseLong((String)taskField.getValue()), simpleDateFormat));
						} catch (Exception e) {
							holder.timeView.setText("");
						}
					}
				}
				// Every group whose field name matches writes its text, so when several later
				// groups match, the last field processed owns the area line.
				for(int i=0;i<listGroupInfos.size();i++){
					if(listGroupInfos.get(i).f_filedname.equals(taskField.f_fieldname)){
						// The unit is appended when present. For example, value 3.5 with unit "亩"
						// gives "3.5亩", and with no unit gives "3.5".
						String nameValue = taskField.getValue() + (taskField.f_unit == null ? "" : taskField.f_unit);
						if(i==0){//将第一个设置为标题行
							holder.nameView.setText(nameValue);
						}else {
							holder.areaView.setText(nameValue);
						}
					}
				}
			}
		}else {
			String code = "";
			String name = "";
			String ywbh = "";
			String showValue = "";
			// This stays null when the config is empty, fails to parse, or has no list section. In
			// that case the name falls back to fixed fields.
			String cPzbs = null;
			//解析配置参数
			if (!TextUtils.isEmpty(configInfo)) {
				try {
					ListShowConfigInfo viewConfigInfo = JSON.parseObject(configInfo, ListShowConfigInfo.class);
					cPzbs = viewConfigInfo == null? null : viewConfigInfo.getList() == null? null: viewConfigInfo.getList().getFieldname();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (TaskField taskField : taskFields) {//模板字段
				if (taskField.f_fieldname.equals("f_tbmc")) {//图斑名称
					name = String.valueOf(taskField.getValue());
				} else if (taskField.f_fieldname.equals("f_tbbh")) {//图斑编号
					code = String.valueOf(taskField.getValue());
				} else if (taskField.f_fieldname.equals("f_ywbh")) {//业务编号
					ywbh = String.valueOf(taskField.getValue());
				} else if (taskField.f_fieldname.equals("f_tbmj")) {
					// The area value is unboxed as a Double. 0 gives a blank line; 12.5 gives
					// "12.5亩".
					if ((Double) taskField.getValue() == 0) {
						holder.areaView.setText("");
					} else {
						holder.areaView.setText(taskField.getValue() + "亩");
					}
				} else if (taskField.f_fieldname.equals("f_createtime")) {//图斑创建时间
					// In view type 1 the time line is used for the address from f_zdwz instead.
					if (mViewType != 1) {//视图类型为1时不显示创建时间
						if (TextUtils.isEmpty((String) taskField.getValue())) {
							holder.timeView.setText("");
						} else {
							try {
								holder.timeView.setText(TimeUtil.stampToDate(Long.parseLong((String) taskField.getValue()), simpleDateFormat));
							} catch (Exception e) {
								holder.timeView.setText("");
							}
						}
					}
				} else if (taskField.f_fieldname.equals("f_zdwz")) {//视图类型为1时显示地址
					if (mViewType == 1) {
						holder.timeView.setText(String.valueOf(taskField.getValue()));
					}
				}
				// This takes the value of the field named cPzbs. If several fields match, the last
				// wins; otherwise it stays "".
				showValue = !TextUtils.isEmpty(cPzbs) && taskField.f_fieldname.equals(cPzbs)?(String.valueOf(taskField.getValue())):showValue;
			}
			// A configured display field takes priority over every fixed-name fallback below.
			if (!TextUtils.isEmpty(showValue)) {
				holder.nameView.setText(TextUtils.isEmpty(showValue) ? StringUtil.getString(name, "") : showValue);
			} else if (mViewType == 1) {
				// Codes longer than 12 characters keep only the part after the first 12. For
				// example, a 15-character code shows its last 3 characters.
				if (code != null && code.length() > 12) {
					code = code.substring(12);
				}
				// An empty code falls back to the business number, then to "".
				holder.nameView.setText(TextUtils.isEmpty(code) ? StringUtil.getString(ywbh, "") : code);
			} else {
				// An empty name falls back to the code.
				holder.nameView.setText(TextUtils.isEmpty(name) ? StringUtil.getString(code, "") : name);
			}
		}
		// 点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickLitener != null) {
					mOnItemClickLitener.onItemClick(position);
				}
			}
		});
		return view;
	}

	// 定义Item点击回调的接口
	public interface OnItemClickLitener {
		void onItemClick(int position);
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}


	/**
	 * This replaces the list, mode and config, then redraws. Group infos and view type keep their
	 * constructor values.
	 */
	public void setPrjList(List<ConfigTaskTuban> confgTasks, int uploadType, String configInfo) {
		this.configTaskTuben = confgTasks;
		this.uploadType = uploadType;
		this.configInfo = configInfo;
		notifyDataSetChanged();
	}
	
	/**
	 * This caches the four row views by id, so both layouts must define these ids.
	 */
	class ViewHolder {
		private ImageView selectIcon;
		private TextView nameView;
		private TextView timeView;
		private TextView areaView;

		public ViewHolder(View v) {
			selectIcon = (ImageView) v.findViewById(R.id.item_upload_task_sel_iv);
			nameView = (TextView) v.findViewById(R.id.item_upload_task_name);
			timeView = (TextView) v.findViewById(R.id.item_upload_task_time);
			areaView = (TextView) v.findViewById(R.id.item_upload_task_mj);
		}

	}

}
