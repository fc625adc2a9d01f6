/*
 * Lets the user pick a time range and a delete mode for updating one business item, then returns
 * them to the caller through setResult. initData reads the item's last load record. If a record
 * exists, the to-now option is preselected and its previous range is shown. On a first load, only
 * the full-range option stays usable, because initData replaces the click listeners of the other
 * options. On confirm, checkInfo validates the choice, the selected option is turned into start
 * and end times in milliseconds, and these go back to the caller together with the business id and
 * the delete flag.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.dataload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.DatePickDialogUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 业务数据更新的时段选择界面
 */
public class DailyTaskChooseTimeActivity extends BaseActivity {

	private Button btn_ok;
	private TextView tv_lasttime;//上次更新时段
	private TextView tv_chooseTime_start;
	private TextView tv_chooseTime_end;
	private View view_toNow;//至今
	private View view_all;//全部
	private View view_currentDay;//当天
	private View view_sevenDays;//最近7天
	private View view_oneMonth;//最近一个月
	private View view_custom;//自定义
	private View view_chooseTime;//自定义选择时间布局
	private View view_chooseTime_start;//自定义选择时间开始布局
	private View view_chooseTime_end;//自定义选择时间结束布局
	private View view_delTip;//删除提示
	private View view_del_direct;//直接删除
	private View view_del_to_mycreate;//删除到我的创建

	/**
	 * The six range options, in the order built in initView; the click handlers, checkInfo and
	 * initData all iterate over it.
	 */
	private List<View> timeViewList;//所有时段选择view

	public static final String EXTRA_BIZID = "bizid";

	private String mBizId; //业务id
	/**
	 * Shared by both date pickers, checkInfo and the confirm handler, so a time written by a
	 * picker parses back with the same pattern; it has minute precision, so seconds are lost.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()); //基础格式，yyyy-MM-dd HH:mm

	private TaskLoadRecord bizLoadRecord; //业务加载信息
	/**
	 * Read into the result intent; refreshDelView keeps the two delete views in step with it.
	 */
	private boolean delDirect = true; //true-直接删除  false-删除到我的创建

	private StringBuffer strErr = new StringBuffer();

	/**
	 * 开启该界面
	 */
	public static void activityStartForResult(Activity activity, String bizId, int requestCode) {
		Intent intent = new Intent(activity, DailyTaskChooseTimeActivity.class);
		intent.putExtra(EXTRA_BIZID, bizId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_task_choose_time);

		mBizId = getIntent().getStringExtra(EXTRA_BIZID);
		initView();
		initClick();
		initData();
	}

	/**
	 * 点击检测信息是否完整
	 */
	private boolean checkInfo() {
		boolean result = true;
		StringBuilder sb = new StringBuilder();
		//选择时间
		boolean isOk = false;
		boolean isCustom = false; //是否是自定义
		// Only the first selected view is examined; the click handlers keep at most one option
		// selected.
		for (View view : timeViewList) {
			if (view.isSelected()) {
				if(view.equals(view_custom)){
					isCustom = true;
				}
				isOk = true;
				break;
			}
		}
		if (!isOk) {
			sb.append("请先选择时间");
		}

		//如果是自定义，需要选择时间段
		if(isCustom){
			String start = tv_chooseTime_start.getText().toString().trim();
			String end = tv_chooseTime_end.getText().toString().trim();
			// The custom option needs both the start field and the end field filled in.
			if(TextUtils.isEmpty(start) || TextUtils.isEmpty(end)){
				sb.append("起始时间或截止时间不能为空");
				isOk = false;
			}else{
				try {
					Date sDate = sdf.parse(start);
					Date eDate = sdf.parse(end);
					// Equal start and end times pass, and only a start later than the end fails; a
					// parse exception is logged and leaves isOk unchanged.
					if(sDate.getTime() > eDate.getTime()){
						sb.append("截止时间需大于起始时间");
						isOk = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		// When several checks fail, their messages are concatenated into one toast.
		if (!isOk) {
			isOk = false;
			ToastUtil.showMsg(mContext, sb.toString());
		}else {
			isOk = true;
		}

		result = isOk;

		return result;
	}

	/**
	 * 事件
	 */
	private void initClick() {

		//时间选择事件
		if (timeViewList != null) {
			for (View timeView : timeViewList) {
				timeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clicking the selected option deselects it, which leaves no option
						// selected, and checkInfo then reports that.
						view.setSelected(!view.isSelected());
						if (view.isSelected()) {
							//某一个view已经选中，那么别的view都需要未选中
							for (View timeView1 : timeViewList) {
								// timeView is the clicked view captured by this listener, so only
								// the other options are cleared.
								if(!timeView.equals(timeView1)){
									timeView1.setSelected(false);
								}
							}
						}
						//并且判断当前点击的view是否是自定义，如果是，需要显示或者隐藏自定义的部分
						if(view.equals(view_custom)){
							if(view.isSelected()){
								view_chooseTime.setVisibility(View.VISIBLE);
							}else {
								view_chooseTime.setVisibility(View.GONE);
							}
						}else{
							view_chooseTime.setVisibility(View.GONE);
						}

					}
				});
			}
		}

		//起始时间选择
		view_chooseTime_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickDialogUtil dpDialog = new DatePickDialogUtil(m_Activity,"");
				// Picks are capped at the current moment, and the result is written into the text
				// view using sdf's format.
				dpDialog.setMaxDate(System.currentTimeMillis());
				dpDialog.setShowTime(true);
				dpDialog.setSimpleDateFormat(sdf);
				dpDialog.dateTimePicKDialog(tv_chooseTime_start);
			}
		});
		//截止时间选择
		view_chooseTime_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickDialogUtil dpDialog = new DatePickDialogUtil(m_Activity,"");
				dpDialog.setMaxDate(System.currentTimeMillis());
				dpDialog.setShowTime(true);
				dpDialog.setSimpleDateFormat(sdf);
				dpDialog.dateTimePicKDialog(tv_chooseTime_end);
			}
		});
		//直接删除
		view_del_direct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag and the two option views are always updated together.
				delDirect = true;
				refreshDelView(delDirect);
			}
		});
		//删除到我的创建
		view_del_to_mycreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delDirect = false;
				refreshDelView(delDirect);
			}
		});

		//确认按钮
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//先检查完整性
				boolean checkInfoOk = checkInfo();
				if (checkInfoOk) {
					//构建起始时间和截至时间
					long startTime = 0;
					long endTime = 0;
					if(view_custom.isSelected()){
						String start = tv_chooseTime_start.getText().toString().trim();
						String end = tv_chooseTime_end.getText().toString().trim();
						try {
							startTime = sdf.parse(start).getTime();
							// For example, an end of 10:30 parses to 10:30:00.000, and adding
							// 59,999 ms gives 10:30:59.999, so the whole last minute is included.
							endTime = sdf.parse(end).getTime() + 60 * 1000 - 1 ;//秒时间已经被丢弃，这里末尾多加一分钟时间，再减一毫秒
						} catch (ParseException e) {
							e.printStackTrace();
						}

					} else if(view_all.isSelected()){ //全部
						// A start of 0 is the epoch, so the range covers all data up to now.
						startTime = 0;
						endTime = System.currentTimeMillis();
					}
					else if (view_currentDay.isSelected()) {//当天
						startTime = TimeUtil.getStartTimeOfDay(System.currentTimeMillis(), "");
						endTime = System.currentTimeMillis();
					} else if (view_sevenDays.isSelected()) { //最近7天
						endTime = System.currentTimeMillis();
						// The 1000L literal makes the arithmetic long: seven days is 604,800,000
						// ms.
						startTime = endTime - 1000L * 60 * 60 * 24 * 7;
					} else if (view_oneMonth.isSelected()) { //最近1个月
						endTime = System.currentTimeMillis();
						// Thirty days is 2,592,000,000 ms, which is more than Integer.MAX_VALUE
						// (2,147,483,647), so the long literal is needed to avoid overflow.
						startTime = endTime - 1000L * 60 * 60 * 24 * 30;
					} else if (view_toNow.isSelected()) { //至今
						endTime = System.currentTimeMillis();
						// The range resumes where the last recorded load ended; with no record, or
						// an end time of 0, it falls back to 0, the same as the full range.
						if(bizLoadRecord != null && bizLoadRecord.getEndTime() > 0){
							startTime = bizLoadRecord.getEndTime();
						}else{
							startTime = 0;
						}
					}

					//返回结果
					Log.i("haha","choosetime onClick: "+ startTime + ", "+ endTime);
					// The launching intent is reused as the result; the caller reads bizId,
					// startTime, endTime in milliseconds, and delDirect.
					Intent intent = getIntent();
					intent.putExtra("bizId", mBizId);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("delDirect", delDirect);
					setResult(RESULT_OK, intent);
					DailyTaskChooseTimeActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 加载业务数据信息
	 */
	private void initData() {
		//业务名称显示到title
		TaskBiz taskBiz = GalleryDao.getInstance(mContext).getTaskBizById(mBizId, strErr);
		if (taskBiz != null && taskBiz.getName() != null) {
			setTitle(taskBiz.getName() + "数据更新");
		} else {
			setTitle("数据更新");
		}

		//查上次加载记录，显示提示信息，默认0，从头到“至今”
		bizLoadRecord = GalleryDao.getInstance(mContext).getBizLastLoadRecord(mBizId, strErr);
		// A record counts as present only when it is non-null and has a non-empty business id.
		if (bizLoadRecord != null && !TextUtils.isEmpty(bizLoadRecord.getBizId())) {
			String start = "";
			String end = "";
			// A start or end time of 0 is shown as an empty side of the range.
			if(bizLoadRecord.getStartTime() != 0){
				start = sdf.format(new Date(bizLoadRecord.getStartTime()));
			}
			if(bizLoadRecord.getEndTime() != 0){
				end = sdf.format(new Date(bizLoadRecord.getEndTime()));
			}

			tv_lasttime.setVisibility(View.VISIBLE);
			tv_lasttime.setText("上次更新时段为："+start+"——"+end);
			view_toNow.setVisibility(View.VISIBLE);

			//组件都是可选的，并且默认至今可选
			for(View v: timeViewList){
				v.setBackgroundResource(R.drawable.task_choose_time_selector);
				v.setEnabled(true);
				if(v.equals(view_toNow)){
					v.setSelected(true);
				}else{
					v.setSelected(false);
				}
			}
		}else{ //第一次加载，只能是从头到至今，即全部
			// On a first load there is no previous end time, so the to-now option is hidden.
			tv_lasttime.setVisibility(View.GONE);
			view_toNow.setVisibility(View.GONE);

			//默认全部可选，其他不可选
			for(View v: timeViewList){
				v.setEnabled(true);
				if(v.equals(view_all)){
					v.setSelected(true);
					v.setBackgroundResource(R.drawable.task_choose_time_selector);
				}else{
					v.setSelected(false);
					v.setBackgroundResource(R.drawable.task_choose_time_unenable);
					// Replaces the listener set in initClick, so the option no longer toggles and
					// only shows a toast; initData must therefore run after initClick, as it does
					// in onCreate.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ToastUtil.showMsg(mContext,"首次更新请选择【全部】");
						}
					});
				}
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		tv_lasttime = (TextView)findViewById(R.id.activity_task_choosetime_lasttime_tv);
		view_toNow = findViewById(R.id.activity_task_choosetime_tonow_tv);
		view_all = findViewById(R.id.activity_task_choosetime_all_tv);
		view_currentDay = findViewById(R.id.activity_task_choosetime_currentday_tv);
		view_sevenDays = findViewById(R.id.activity_task_choosetime_sevendays_tv);
		view_oneMonth = findViewById(R.id.activity_task_choosetime_onemonth_tv);
		view_custom = findViewById(R.id.activity_task_choosetime_custom_tv);
		view_chooseTime = findViewById(R.id.activity_task_choosetime_choose);
		view_chooseTime_start = findViewById(R.id.activity_task_choosetime_start);
		tv_chooseTime_start = (TextView)findViewById(R.id.activity_task_choosetime_start_tv);
		view_chooseTime_end = findViewById(R.id.activity_task_choosetime_end);
		tv_chooseTime_end = (TextView)findViewById(R.id.activity_task_choosetime_end_tv);

		//自定义选择时间布局默认不显示
		view_chooseTime.setVisibility(View.GONE);
		view_delTip = findViewById(R.id.activity_task_choosetime_deltip);

		view_del_direct = findViewById(R.id.activity_task_choosetime_del_direct);
		view_del_to_mycreate = findViewById(R.id.activity_task_choosetime_del_to_mycreate);
		// Called after both delete views are found; it draws the default direct-delete choice.
		refreshDelView(delDirect);

		btn_ok = (Button) findViewById(R.id.activity_task_choosetime_btn);

		//时间选择list
		timeViewList = new ArrayList<>();
		timeViewList.add(view_toNow);
		timeViewList.add(view_all);
		timeViewList.add(view_currentDay);
		timeViewList.add(view_sevenDays);
		timeViewList.add(view_oneMonth);
		timeViewList.add(view_custom);

	}

	/**
	 * 刷新删除view
	 */
	private void refreshDelView(boolean delDirect) {

		// Exactly one of the two delete options is selected at any time.
		if(delDirect){
			view_del_direct.setSelected(true);
			view_del_to_mycreate.setSelected(false);
		}else{
			view_del_direct.setSelected(false);
			view_del_to_mycreate.setSelected(true);
		}

	}



}
