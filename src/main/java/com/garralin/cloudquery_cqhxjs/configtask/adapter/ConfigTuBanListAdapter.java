/*
 * Binds each parcel record (ConfigTaskTuban) into a swipeable list row with a one-based index, a
 * title, a time or location line, and survey and submission status text. bindData walks the
 * record's TaskField list once and picks values by field name. It then resolves the title,
 * optionally using a list-field setting parsed from the task's f_configinfo JSON. The view type
 * given at construction picks the layout and whether the creation time or the location is shown.
 * The isManager flag, set through updateView, switches every row between a swipe-and-share mode
 * and a checkbox mode, and taps, deletes, shares, selections and swipe open/close are passed to
 * the registered OnItemClickListener.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigTuBanListAdapter extends CommomAdapter<ConfigTaskTuban> {
	
	/**
	 * Field names compared against each TaskField's f_fieldname in bindData; any other field
	 * matters only if it is the configured list field.
	 */
	private static final String STATUS = "f_status";
	private static final String TBMC = "f_tbmc";
	private static final String TBBH = "f_tbbh";
	private static final String YWBH = "f_ywbh";
	private static final String TBMJ = "f_tbmj";
	private static final String CREATETIME = "f_createtime";
	private static final String ZDWZ = "f_zdwz";
	private static final String SHAPE = "f_shape";
	
	/**
	 * Its f_configinfo JSON may name the field used as the row title; when it is null or empty,
	 * the fixed title rules apply.
	 */
	private ConfigTaskInfo taskInfo;
	
	public ConfigTuBanListAdapter() {
		
	}
	
	/**
	 * viewType 1 picks the three-line layout, shows f_zdwz in place of the creation time and trims
	 * f_tbbh in the title; viewType 2 hides the share button; any other value uses the default
	 * layout.
	 */
	public ConfigTuBanListAdapter(int viewType,ConfigTaskInfo taskInfo) {
		mViewType = viewType;
		this.taskInfo = taskInfo;
	}
	
	/**
	 * Callbacks receive the bound record and the position it had when its row was last bound, not
	 * its current position.
	 */
	public interface OnItemClickListener{
		abstract void onItemClick(ConfigTaskTuban data, int pos);
		abstract void onDeleteClick(ConfigTaskTuban data, int pos);
		abstract void onShareClick(ConfigTaskTuban data, int pos);
		abstract void onSelectClick(ConfigTaskTuban data, int pos);
		abstract void onSwipedExpand();
        abstract void onSwipedClose();
	}
	
	private OnItemClickListener onItemClickListener;
	/**
	 * Renders f_createtime, read as epoch milliseconds, as date plus hour and minute.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private DecimalFormat areaFormat = new DecimalFormat("#0.00");
	private int mViewType;
	
	/**
	 * Rows are recycled, so visibilities, listeners, swipe state and the check mark are set again
	 * on each bind.
	 */
	@Override
	public void bindData(ConfigTaskTuban bean, BaseViewHolder holder, final int position) {
		final ConfigTaskTuban data = bean;
		final SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;

		View view = holder.getView(R.id.list_item_layout);
		ImageView typeView = (ImageView) holder.getView(R.id.item_task_prj_iv);
		TextView sortView = (TextView) holder.getView(R.id.item_task_prj_tv);
		typeView.setVisibility(View.GONE);
		sortView.setVisibility(View.GONE);
		
		ImageView sortIndexView = (ImageView) holder.getView(R.id.item_task_num_iv);
		TextView sortIndexTV = (TextView) holder.getView(R.id.item_task_num_tv);
		// One-based index whose text size shrinks with its digit count: position 999 gives "1000"
		// at size 16, position 9999 gives "10000" at 13, and 1 to 3 digits or 6 or more use 22.
		String vecLocation = String.valueOf(position + 1);

		if (vecLocation.length() == 4){
			sortIndexTV.setTextSize(16);
		}else if(vecLocation.length() == 5){
			sortIndexTV.setTextSize(13);
		}else {
			sortIndexTV.setTextSize(22);
		}
		sortIndexTV.setText(vecLocation);
		
		TextView nameView = (TextView) holder.getView(R.id.item_task_prj_name_tv);
		TextView timeView = (TextView) holder.getView(R.id.item_task_prj_time_tv);
		TextView areaView = (TextView) holder.getView(R.id.item_task_prj_area_tv);
		TextView stateView = (TextView) holder.getView(R.id.item_task_prj_state_tv);
		TextView dcStateView = (TextView) holder.getView(R.id.item_task_prj_dcstate_tv);
		Button btned = (Button) holder.getView(R.id.btnDelete);
		View shareView = holder.getView(R.id.ly_share);

		if (mViewType ==2){
			shareView.setVisibility(View.GONE);
		}

		dcStateView.setVisibility(View.VISIBLE);
		ImageView checkImageView=(ImageView) holder.getView(R.id.iv_sel);
		checkImageView.setVisibility(View.GONE);
		
		// Collected during the field loop and applied after it, because the title depends on
		// several fields and on the configured field name.
		String tbmc = "";
		String tbbh = "";
		String ywbh = "";
		String listName = "";
		String listFieldName = null;

        // A parse failure is caught and logged, leaving listFieldName null so the fixed title
        // rules are used.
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
    	
    	
		
		// Each field is matched against the fixed names and, separately, against the configured
		// list field, so one field can feed both.
		for(TaskField field : data.getTaskFields()){
			if(field.f_fieldname.equals(STATUS)){			
				// The status value must be an Integer. 3 and 4 mean surveyed and not yet submitted
				// or submitted, 5 means supplementary survey, 6 means incomplete, and any other
				// value shows not surveyed and not submitted.
				int status = (Integer) field.getValue();
				if(status==3){
					dcStateView.setTextColor(0xff2aa300);
		    		dcStateView.setText("已调查");
		    		
		    		stateView.setText("未提交");
					stateView.setTextColor(0xffff5858
					);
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
					dcStateView.setTextColor(0xffff5858
					);
					
					stateView.setText("未提交");
					stateView.setTextColor(0xffff5858
					);
				}
			}else if(field.f_fieldname.equals(TBMC)){
				tbmc = String.valueOf(field.getValue());
			}else if(field.f_fieldname.equals(TBBH)){
				tbbh = String.valueOf(field.getValue());
			}else if(field.f_fieldname.equals(YWBH)){
				ywbh = String.valueOf(field.getValue());
			}else if(field.f_fieldname.equals(TBMJ)){
				if( field.f_alias.contains("平方米")){//判断该字段是否为图斑面积，单位为平方米
					
				}else{
					
					
				}
				
				if(0.0 == StringUtil.getDouble(String.valueOf(field.getValue()), 0)){
					
				}else{
					
				}
			}else if(field.f_fieldname.equals(CREATETIME)){
				if (mViewType !=1) {
					// A time of 0 leaves the line blank rather than showing the epoch start.
					long time = StringUtil.getLong(String.valueOf(field.getValue()), 0);
					if(time == 0)
						timeView.setText("");
					else
						timeView.setText(sdf.format(new Date(time)));
				}
			}else if(field.f_fieldname.equals(ZDWZ)){
				// Only view type 1 shows the location here, and the creation-time branch skips
				// that type, so the two never overwrite each other.
				if (mViewType ==1)
					timeView.setText(String.valueOf(field.getValue()));
			}

			// Keeps the last field that matches the configured name; a null value makes listName
			// null, which the check below treats as empty.
			listName = (!TextUtils.isEmpty(listFieldName)&&field.f_fieldname.equals(listFieldName)) ? (field.getValue() == null ? null : String.valueOf(field.getValue())) : listName;
		}

		// A non-empty configured value becomes the title, except in view type 1, where a
		// configured f_tbbh is replaced by the trimmed number.
		if(!TextUtils.isEmpty(listName)){
			nameView.setText(TextUtils.isEmpty(listName) ? StringUtil.getString(tbmc, "") : listName);

			if (mViewType == 1) {
				if (listFieldName.equals(TBBH)){
					// A number longer than 12 characters loses its first 12, so a 15-character
					// number shows only its last 3; an empty result falls back to f_ywbh.
					if (!TextUtils.isEmpty(tbbh)&&tbbh.length() > 12) {
						tbbh = tbbh.substring(12);
					}
					nameView.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(ywbh, "") : tbbh);
				}
			}
		}else {
			if (mViewType == 1) {
				if (!TextUtils.isEmpty(tbbh)&&tbbh.length() > 12) {
					tbbh = tbbh.substring(12);
				}
				nameView.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(ywbh, "") : tbbh);
			}else {
				// With no configured value, view type 1 shows the trimmed f_tbbh or else f_ywbh,
				// and the other types show f_tbmc or else f_tbbh.
				nameView.setText(TextUtils.isEmpty(tbmc) ? StringUtil.getString(tbbh, "") : tbmc);
			}
		}

		view.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onSafeClick(View v) {
				if(onItemClickListener != null){
					onItemClickListener.onItemClick(data, position);
				}
			}
		});

		btned.setBackgroundColor(Color.parseColor("#ff4a57"));
		btned.setText("");
		btned.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The swipe menu is closed before the delete callback runs.
				itemView.closeMenu();
				if(onItemClickListener != null){
					onItemClickListener.onDeleteClick(data, position);
				}
			}
		});
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onItemClickListener != null){
					onItemClickListener.onShareClick(data, position);
				}
			}
		});
		// Manager mode hides share, shows the selection check and disables swipe, so the delete
		// button can't be revealed. Normal mode re-enables swipe and shows share except in view
		// type 2.
		if (isManager){
			shareView.setVisibility(View.GONE);
			checkImageView.setVisibility(View.VISIBLE);
			itemView.setSwipeEnable(false);
		}else {
			if (mViewType ==2){
				shareView.setVisibility(View.GONE);
			}else {
				shareView.setVisibility(View.VISIBLE);
			}
			itemView.setSwipeEnable(true);
		}

		// The check mark only mirrors isChose; changing the flag is left to onSelectClick and a
		// later rebind.
		checkImageView.setSelected(data.isChose());
		checkImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickListener != null){
					onItemClickListener.onSelectClick(data,position);
				}
			}
		});

		itemView.setOnSwipedListener(new SwipeMenuLayout.OnSwipedListener() {
			@Override
			public void onSwipedExpand() {
				itemView.handleExpand();
				if (onItemClickListener != null)
					onItemClickListener.onSwipedExpand();
			}

			@Override
			public void onSwipedClose() {
				if (onItemClickListener != null)
					onItemClickListener.onSwipedClose();
			}
		});

	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns the record's own type, but getLayout ignores it and chooses from the
		// constructor's view type.
		return getDatas() == null ? 0 : getDatas().get(position).getType();
	}

	@Override
	public int getLayout(int viewType) {		
		// View type 0 and every value other than 1 get the single-row layout.
		if (mViewType == 0){
			return R.layout.item_del_task_prj_layout;
		}else if (mViewType == 1){
			return R.layout.item_del_task_three_line_layout;
		}
		return R.layout.item_del_task_prj_layout;
	}

	private boolean isManager;

	public boolean isManager() {
		return isManager;
	}

	/**
	 * Stores the mode that bindData reads and redraws all rows so they switch together.
	 */
	public void updateView(boolean isManager){
		this.isManager = isManager;
		notifyDataSetChanged();
	}
}
