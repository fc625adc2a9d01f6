/*
 * Binds parcel records into a selectable list in which tapping a row toggles its isChose flag and
 * swaps the left check icon. Each row shows a one-based index, survey and submission status, and a
 * time or location line. Its name and area lines come either from the configured group fields or
 * from a title resolved from fixed field names and the task's list-field setting. A non-empty
 * listGroupInfos takes over both the layout and the name and area text; otherwise the view type
 * from the constructor or setViewType decides. Taps are also passed to an optional
 * OnItemClickListener.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConfigTuBanSelectAdapter extends CommomAdapter<ConfigTaskTuban> {

	private ConfigTaskInfo taskInfo;
	/**
	 * Group fields keyed by f_filedname: the first fills the name line and any later one fills the
	 * area line. A non-empty list overrides the view type in both bindData and getLayout.
	 */
	private List<TaskGroupInfo> listGroupInfos;


	public ConfigTuBanSelectAdapter() {

	}

	/**
	 * Uses the fixed title rules; viewType 0 and 1 pick the two layouts.
	 */
	public ConfigTuBanSelectAdapter(ConfigTaskInfo taskInfo, int viewType) {
		mViewType = viewType;
		this.taskInfo = taskInfo;
	}

	/**
	 * Group mode. mViewType stays 0, which here only means the time line shows the creation time.
	 */
	public ConfigTuBanSelectAdapter(ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroupInfos) {
		this.listGroupInfos=listGroupInfos;
		this.taskInfo = taskInfo;
	}

	public interface OnItemClickListener{
		abstract void onItemClick(ConfigTaskTuban data, int pos);
	}

	private OnItemClickListener onItemClickListener;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private int mViewType;
	
	@Override
	public void bindData(ConfigTaskTuban bean, BaseViewHolder holder, final int position) {
		final ConfigTaskTuban data = bean;

		View view = holder.getView(R.id.list_item_layout);
		ImageView typeView = (ImageView) holder.getView(R.id.item_task_prj_iv);
		TextView sortView = (TextView) holder.getView(R.id.item_task_prj_tv);
		typeView.setVisibility(View.GONE);
		sortView.setVisibility(View.GONE);
		
		ImageView sortIndexView = (ImageView) holder.getView(R.id.item_task_num_iv);
		TextView sortIndexTV = (TextView) holder.getView(R.id.item_task_num_tv);
		// Text size follows the digit count, e.g. "1000" at 16, "10000" at 13, other lengths at
		// 22.
		String vecLocation = String.valueOf(position + 1);

		if (vecLocation.length() == 4){
			sortIndexTV.setTextSize(16);
		}else if(vecLocation.length() == 5){
			sortIndexTV.setTextSize(13);
		}else {
			sortIndexTV.setTextSize(22);
		}
		sortIndexTV.setText(vecLocation);

		final ImageView selectIvLeft=(ImageView) holder.getView(R.id.select_iv_left);
		// The icon is set from the stored flag on each bind, so a recycled row does not keep
		// another record's state.
		if (data.isChose()){
			selectIvLeft.setImageResource(R.drawable.snap_select__s);
		}else {
			selectIvLeft.setImageResource(R.drawable.snap_select);
		}

		TextView nameView = (TextView) holder.getView(R.id.item_task_prj_name_tv);
		TextView timeView = (TextView) holder.getView(R.id.item_task_prj_time_tv);
		TextView areaView = (TextView) holder.getView(R.id.item_task_prj_area_tv);
		TextView stateView = (TextView) holder.getView(R.id.item_task_prj_state_tv);
		TextView dcStateView = (TextView) holder.getView(R.id.item_task_prj_dcstate_tv);

		dcStateView.setVisibility(View.VISIBLE);

		// With a single group only the name line is used, so the area view is hidden; two or more
		// groups show it.
		if (listGroupInfos!=null&&listGroupInfos.size()>0) {//分组信息不空
			if (listGroupInfos.size()==1) {
				areaView.setVisibility(View.GONE);
			}else {
				areaView.setVisibility(View.VISIBLE);
			}
		}
		String tbmc = "";
		String tbbh = "";
		String listName = "";
		String listFieldName = null;

        if (taskInfo!=null&&!TextUtils.isEmpty(taskInfo.f_configinfo)) {
    		//解析列表配置
    		try {
    			ListShowConfigInfo showConfig = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
    			if (showConfig != null && showConfig.getList() != null)
    				listFieldName = showConfig.getList().getFieldname();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

		for(TaskField field : data.getTaskFields()){
			// The status value must be an Integer and maps to the same texts as in the list view:
			// 3 and 4 surveyed, 5 supplementary survey, 6 incomplete, and anything else not
			// surveyed.
			if(field.f_fieldname.equals("f_status")){
				int status = (Integer) field.getValue();
				if(status==3){
					dcStateView.setTextColor(0xff2aa300);
					dcStateView.setText("已调查");

					stateView.setText("未提交");
					stateView.setTextColor(0xffff5858);
				}else if(status==4){
					dcStateView.setTextColor(0xff2aa300);
					dcStateView.setText("已调查");

					stateView.setText("已提交");
					stateView.setTextColor(0xff2aa300);
				}else if(status==5){
					dcStateView.setText("补充调查");
					dcStateView.setTextColor(0xff4287ff);
					stateView.setText("未提交");
					stateView.setTextColor(0xffff5858);
				}else if(status==6){
					dcStateView.setText("未完成");
					dcStateView.setTextColor(0xffff5858);
					stateView.setText("未提交");
					stateView.setTextColor(0xffff5858);
				}else{
					dcStateView.setText("未调查");
					dcStateView.setTextColor(0xffff5858);

					stateView.setText("未提交");
					stateView.setTextColor(0xffff5858);
				}
			}else if(field.f_fieldname.equals("f_createtime")){
				if (mViewType !=1) {
					// The value must parse as a long, read as epoch milliseconds; 0 leaves the
					// time blank.
					long time = Long.parseLong(String.valueOf(field.getValue()));
					if(time == 0)
						timeView.setText("");
					else
						timeView.setText(sdf.format(new Date(time)));
				}
			}else if (listGroupInfos!=null&&listGroupInfos.size()>0){
				// With groups, every field other than status and creation time reaches this
				// branch, so the fixed name, number, area and location branches below are skipped.
				// Each matching group writes the value plus its unit: group 0 writes the name line
				// and any later group the area line. For groups [a, b, c], the area line keeps
				// whichever of b or c comes later in the field list.
				for (int i=0;i<listGroupInfos.size();i++) {
					if (listGroupInfos.get(i).f_filedname.equals(field.f_fieldname)) {
						String value = field.getValue()+((field.f_unit == null) ? "" : field.f_unit);
						if (i==0) {
							nameView.setText(value);
						} else {
							areaView.setText(value);
						}
					}
				}
			}else if(field.f_fieldname.equals("f_tbmc")){
				tbmc = String.valueOf(field.getValue());
			}else if(field.f_fieldname.equals("f_tbbh")){
				tbbh = String.valueOf(field.getValue());
			}else if(field.f_fieldname.equals("f_tbmj")){
				// Reached only without groups. The value must be a Double: 0.0 shows not drawn
				// ("未勾绘"), anything else shows the value with "亩" appended.
				if (0.0 == (Double) field.getValue()) {
					areaView.setText("未勾绘");
				} else {
					areaView.setText(field.getValue() + "亩");
				}
			}else if(field.f_fieldname.equals("f_zdwz")){
				if (mViewType ==1)
					timeView.setText(String.valueOf(field.getValue()));
			}else if(field.f_fieldname.equals("f_ismycreate")){

				if ((Integer) field.getValue() == 0) {

				} else {

				}
			}

			// The last matching field wins, and a null value counts as empty below.
			listName = (!TextUtils.isEmpty(listFieldName)&&field.f_fieldname.equals(listFieldName)) ? (field.getValue() == null ? null : String.valueOf(field.getValue())) : listName;
		}

		// With groups, the name line was already set in the loop, so title resolution is skipped.
		if (listGroupInfos==null||listGroupInfos.size()==0) {//分组信息空时
			if(!TextUtils.isEmpty(listName)){
				nameView.setText(TextUtils.isEmpty(listName) ? StringUtil.getString(tbmc, "") : listName);

				if (mViewType == 1) {
					// In view type 1, a configured f_tbbh shows the full number, falling back to
					// f_tbmc when it is empty.
					if (listFieldName.equals("f_tbbh")){
						nameView.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(tbmc, "") : tbbh);
					}
				}
			}else {
				if (mViewType == 1) {
					nameView.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(tbmc, "") : tbbh);
				}else {
					nameView.setText(TextUtils.isEmpty(tbmc) ? StringUtil.getString(tbbh, "") : tbmc);
				}
			}
		}

		// Toggles the flag and updates the icon at once, then redraws every row, and finally
		// notifies the listener with the position from bind time.
		view.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onSafeClick(View v) {
				data.setChose(!data.isChose());
				if (data.isChose()) {
					selectIvLeft.setImageResource(R.drawable.snap_select__s);
				}else {
					selectIvLeft.setImageResource(R.drawable.snap_select);
				}
				ConfigTuBanSelectAdapter.this.notifyDataSetChanged();
				if(onItemClickListener != null){
					onItemClickListener.onItemClick(data, position);
				}
			}
		});


	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getDatas() == null ? 0 : getDatas().get(position).getType();
	}

	@Override
	public int getLayout(int viewType) {
		// The group layout wins regardless of view type; view types other than 0 and 1 return 0.
		if (listGroupInfos!=null&&listGroupInfos.size()>0) {//有分组信息
			return R.layout.item_share_select_config_task_three_line_layout;
		}

		if (mViewType == 0){
			return R.layout.item_share_select_task_prj_layout;
		}else if (mViewType == 1){
			return R.layout.item_share_select_task_three_line_layout;
		}
		return 0;
	}

	/**
	 * Does not redraw; rows take the new type when they are next bound.
	 */
	public void setViewType(int viewType){
		mViewType = viewType;
	}

}
