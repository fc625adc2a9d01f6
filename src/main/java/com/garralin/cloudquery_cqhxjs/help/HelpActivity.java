/*
 * Runs a help screen with three panels chosen by segmentIndex. The first is a form that uploads a
 * problem description, severity, phone number and a grid of compressed photos. The second lists
 * submitted feedback with status and severity filters, and the third lists cloud-query error
 * records with status and error-type filters plus a time sort. Feedback comes from HttpApiClient
 * when online, with answers copied into QuestionDbManager, and comes from that local store when
 * offline or when the request fails; cloud errors are fetched on a worker thread through the
 * application's survey logic. Each list keeps a full copy and a filtered copy, and the filter
 * state is the text in the filter labels, which the shared drop-down popup rewrites. onCreate sets
 * the application, context and repository before building the views, and registers a broadcast
 * receiver that onDestroy removes.
 */
package com.garralin.cloudquery_cqhxjs.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.adapter.ChoiceAdapter;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.entity.FeedBackNet;
import com.garralin.cloudquery_cqhxjs.help.adapter.CloudErrorAdapter;
import com.garralin.cloudquery_cqhxjs.help.adapter.HelpAdapter;
import com.garralin.cloudquery_cqhxjs.help.adapter.HelpPicAdapter;
import com.garralin.cloudquery_cqhxjs.help.bean.Answer;
import com.garralin.cloudquery_cqhxjs.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_cqhxjs.help.bean.HelpQuestion;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ImgCompressUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.cloudquery_cqhxjs.view.TypeSelectDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and as both picture callback interfaces of
 * HelpPicAdapter, so grid taps, edits, camera adds and deletes arrive in onItemClick2, onItemEdit,
 * onAddPicture and onItemDelete below.
 */
public class HelpActivity extends Activity implements View.OnClickListener, HelpPicAdapter.PicActionListener, HelpPicAdapter.PicDeleteListener
{
	//----------------------------------------------------------------------
	// 成员变量：基本的标题栏控件
	//----------------------------------------------------------------------	
	// 上下文变量
	private Context context;
	/**
	 * Application object, used as the network client's context, to run cloud-error lookups and to
	 * hand the chosen question, error record and photo list to the screens this activity starts.
	 */
	private SurveyApp app;	

	// 标题栏控件
	private SegmentControl segmentControl;
	private TextView problemTab; // “问题反馈”页签
	private TextView recordTab; // “反馈记录”页签

	// 问题反馈视图
	private ViewGroup problemLayout;
	private EditText problemEdit; // 问题描述文本框
	private EditText phoneEdit; // 电话文本框
	private TextView severityText; // 问题严重程度：文本框
	private RecyclerView photoRecycler;
	private HelpPicAdapter photoAdapter;
	/**
	 * Set by submitQuestion and read again in its upload callback, which stores and lists whatever
	 * this field holds when the response arrives.
	 */
	private HelpQuestion currentQuestion;
	
	// 反馈记录
	private View recordLayout; // 问题记录页的视图容器
	private LinearLayout solveLayout; // 解决情况筛选容器
	private LinearLayout degreeLayout; // 严重程度筛选容器
	private TextView solveText; // 解决情况筛选：文本框
	private TextView degreeText; // 问题严重程度筛选：文本框
	private ImageView solveArrow; // 解决情况筛选:箭头 无黑-蓝
	private ImageView degreeArrow; // 问题严重程度筛选:箭头 无黑-蓝
	private SwipeRefreshLayout problemRefresh; // 问题记录:下拉刷新
	private RecyclerView problemRecycler; // 问题记录:列表
	private HelpAdapter problemAdapter; // 问题记录:adapter

	//-----------------------------------------------------------------------
	// 成员变量：云查询错误库
	//-----------------------------------------------------------------------
	// 视图变量：云查询反馈视图
	private View cloudRecordLayout; // 反馈记录整个页面的容器
	private View cloudSolveLayout; // 解决情况筛选按钮的容器
	private TextView cloudSolveText; // 解决情况筛选文本
	private ImageView cloudSolveArrow; // 解决情况筛选箭头
	private View cloudErrorTypeLayout; // 错误类型筛选按钮的容器
	private TextView cloudErrorTypeText; // 错误类型筛选文本
	private ImageView cloudErrorTypeArrow; // 错误类型筛选箭头
	private View cloudTimeLayout; // 时间排序按钮的容器
	private ImageView cloudTimeArrow; // 排序箭头图标
	private SwipeRefreshLayout cloudRefresh; // 刷新容器
	private RecyclerView cloudRecycler; // 滚动控件
	private CloudErrorAdapter cloudAdapter; // 滚动控件的适配器

	// 视图变量：下拉筛选界面
	private PopupWindow filterPopup; // 用于页面内滚动筛选的弹出框的窗体
	/**
	 * Replaced on every showFilterPopup call, so callers fill it with setItems only after that
	 * call returns, which keeps them addressing the new popup's list.
	 */
	private ChoiceAdapter filterAdapter; // 筛选内容的适配器

	// 核心变量：进度提示
	private ProgressDialog progressDialog;

	//-----------------------------------------------------------------------
	// 常量变量：选择索引
	//-----------------------------------------------------------------------
	// 筛选选项：解决情况
	private String[] statusOptions = new String[] { "所有", "已解决", "未解决" };

	// 筛选选项：问题严重程度
	private String[] levelOptions = new String[] { "所有", "一般", "中等", "严重" };

	// 筛选选项：错误类型
	private String[] errorTypeOptions = new String[] { "所有", "未返回查询结果", "查询结果有误", "其他" };

	// 常量（未使用）
	private int solvedCode = 1;

	// 常量（未使用）
	private int severeLevelCode = 2;

	//-----------------------------------------------------------------------
	// 变量：问题反馈
	//-----------------------------------------------------------------------	
	private List<HelpQuestion> questionList = new ArrayList<HelpQuestion>();
	/**
	 * Subset of questionList that is currently shown; filterQuestions rebuilds it from scratch and
	 * hands it to problemAdapter.
	 */
	private List<HelpQuestion> filteredQuestions = new ArrayList<HelpQuestion>();
	/**
	 * Obtained in onCreate before any load or submit; it holds submitted questions and answers and
	 * is the source when feedback cannot be fetched online.
	 */
	private QuestionDbManager helpRepository; //本地数据库的帮助实体

	//-----------------------------------------------------------------------
	// 变量：上传附件
	//-----------------------------------------------------------------------	
	private List<QuestionAnswerPic> photoList = new ArrayList<>();
	//加号
	private QuestionAnswerPic addPlaceholder = new QuestionAnswerPic();
	/**
	 * Target file for the camera intent, created in onAddPicture and read back when request code
	 * 31 returns; it is only assigned when a camera app was found.
	 */
	private File cameraFile;
	/**
	 * Listens for the "pic.xx" broadcast registered in onCreate; if photoList lacks the plus tile
	 * it puts the tile back at the end, then redraws the grid.
	 */
	private class PicRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// photoAdapter is null until initProblemPage has run, and the receiver is registered
			// before that, so an early broadcast is ignored.
			if(photoAdapter != null) {
				if(!photoList.contains(HelpActivity.this.addPlaceholder)) {
					photoList.add(HelpActivity.this.addPlaceholder);
				}
				photoAdapter.notifyDataSetChanged();
			}
		}
	}
	private PicRefreshReceiver picReceiver;

	//-----------------------------------------------------------------------
	// 变量：云查询记录
	//-----------------------------------------------------------------------
	private List<CloudErrorEntity> cloudErrors = new ArrayList<CloudErrorEntity>();
	/**
	 * Same list object the cloud adapter was built over; it is cleared and refilled in place,
	 * never replaced, so the adapter and its click handler read the same entries.
	 */
	private List<CloudErrorEntity> filteredCloudErrors = new ArrayList<CloudErrorEntity>();
	/**
	 * 0 is the submit form, 1 the feedback records, 2 the cloud error records; the popup's click
	 * and dismiss handlers branch on it to pick which labels and which filter to update.
	 */
	private int segmentIndex = 0;
	/**
	 * Direction used by sortCloudErrors; it starts newest-first (Desc) and is flipped by the time
	 * button.
	 */
	private SortType sortOrder = SortType.Desc;
	/**
	 * Passed to getCloudErrorList and shown in the failure toast; as a field it is shared by every
	 * load.
	 */
	private StringBuffer errorBuffer = new StringBuffer();

	
	
	//-----------------------------------------------------------------------
	// 近乎私有的方法
	//-----------------------------------------------------------------------
	
	
	/**
	 * 将字符串转化为正式存入数据库的索引。
	 */
	private int severityIndex(String text)
	{
		// Any text other than the two named levels maps to 0, including "一般" and an empty label.
		// For example, "中等" yields 1, which submitQuestion sends as the string "1". A null text
		// throws, because equals is called on it.
		if(text.equals("严重"))
			return 2;
		else if(text.equals("中等"))
			return 1;
		else
			return 0;
	}
	
	//-----------------------------------------------------------------------
	// 近乎私有的方法：界面的上半部分，共有的UI交互部分
	//-----------------------------------------------------------------------

	/**
	 * 初始化标题栏
	 */
	private void initHeader()
	{
		// Wires the back button and title, then builds all three pages. The segment listener
		// toggles layouts that the three init methods assign, so those calls must finish before
		// any segment tap.
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText("问题反馈");
		
		// 问题反馈与反馈记录页面切换
		segmentControl = (SegmentControl) findViewById(R.id.activity_help_segcontrol);
		// Starts on segmentIndex's initial value 0, the submit form.
		segmentControl.setSelectedIndex(segmentIndex);
		segmentControl.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
			@Override
			public void onSegmentClick(int index) {
				// A tap on the already selected segment does nothing; otherwise one of the three
				// layouts becomes VISIBLE and the other two GONE.
				if(HelpActivity.this.segmentIndex != index) {
					HelpActivity.this.segmentIndex = index;
					if(HelpActivity.this.segmentIndex == 0) {
						problemLayout.setVisibility(View.VISIBLE);
						recordLayout.setVisibility(View.GONE);
						cloudRecordLayout.setVisibility(View.GONE);
					}
					else if(HelpActivity.this.segmentIndex == 1){
						problemLayout.setVisibility(View.GONE);
						recordLayout.setVisibility(View.VISIBLE);
						cloudRecordLayout.setVisibility(View.GONE);
					}
					else if(HelpActivity.this.segmentIndex == 2){
						problemLayout.setVisibility(View.GONE);
						recordLayout.setVisibility(View.GONE);
						cloudRecordLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// “问题反馈”和“反馈记录”两个按钮
		problemTab = (TextView) findViewById(R.id.tv_problem);
		recordTab = (TextView) findViewById(R.id.tv_record);
		problemTab.setOnClickListener(this);
		recordTab.setOnClickListener(this);

		// initProblemPage also places the plus tile in photoList, which the picture callbacks and
		// submitQuestion rely on.
		initProblemPage();// 问题反馈页面
		initRecordPage();// 反馈记录页面
		initCloudPage(); // 云查询反馈记录页面
	}
	
	
	//-----------------------------------------------------------------------
	// 近乎私有的方法：弹出下拉列表
	//-----------------------------------------------------------------------
	/**
	 * 筛选按钮的下拉列表
	 */
	private void showFilterPopup(final View anchor) {
		// Builds a fresh list and popup on each call. The anchor decides which option array a
		// tapped position indexes into, so the caller must fill filterAdapter with that same
		// array.
		ListView listView = new ListView(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// In segment 1, any anchor other than solveLayout counts as the severity button;
				// in segment 2, any anchor other than cloudSolveLayout counts as the error-type
				// button. When segmentIndex is 0, nothing is selected or filtered.
				if(HelpActivity.this.segmentIndex == 1) {
					if(anchor == HelpActivity.this.solveLayout)
						HelpActivity.this.filterAdapter.setSelected(HelpActivity.this.statusOptions[position]);
					else
						HelpActivity.this.filterAdapter.setSelected(HelpActivity.this.levelOptions[position]);
				}
				else if(HelpActivity.this.segmentIndex == 2) {
					if(anchor == HelpActivity.this.cloudSolveLayout)
						HelpActivity.this.filterAdapter.setSelected(HelpActivity.this.statusOptions[position]);
					else
						HelpActivity.this.filterAdapter.setSelected(HelpActivity.this.errorTypeOptions[position]);
				}

				// The selection is marked first, and closing and refiltering are delayed 50 ms, so
				// the marked choice is on screen briefly before the popup closes.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						HelpActivity.this.filterPopup.dismiss();

						// 根据需要刷新数据列表
						if(HelpActivity.this.segmentIndex == 1) {
							if(anchor == HelpActivity.this.solveLayout) {
								// Choosing "所有" (position 0) writes the placeholder label back,
								// e.g. solveText becomes "解决情况". filterQuestions treats that label
								// as "no filter", so the label text is the filter state.
								if("所有".equals(HelpActivity.this.statusOptions[position]))
									HelpActivity.this.solveText.setText("解决情况");
								else
									HelpActivity.this.solveText.setText(HelpActivity.this.statusOptions[position]);
							} else {
								if("所有".equals(HelpActivity.this.levelOptions[position]))
									HelpActivity.this.degreeText.setText("严重程度");
								else
									HelpActivity.this.degreeText.setText(HelpActivity.this.levelOptions[position]);
							}
							HelpActivity.this.filterQuestions();
						}
						else if(HelpActivity.this.segmentIndex == 2) {
							if(anchor == HelpActivity.this.cloudSolveLayout) {
								if("所有".equals(HelpActivity.this.statusOptions[position]))
									HelpActivity.this.cloudSolveText.setText("解决情况");
								else
									HelpActivity.this.cloudSolveText.setText(HelpActivity.this.statusOptions[position]);
							}
							else {
								if("所有".equals(HelpActivity.this.errorTypeOptions[position]))
									HelpActivity.this.cloudErrorTypeText.setText("错误类型");
								else
									HelpActivity.this.cloudErrorTypeText.setText(HelpActivity.this.errorTypeOptions[position]);
							}
							// The same label-as-state rule applies on the cloud page, where
							// filterCloudErrors reads cloudSolveText and cloudErrorTypeText.
							HelpActivity.this.filterCloudErrors();
						}
					}
				}, 50);
			}
		});

		// The final true makes the window focusable, so together with the background drawable,
		// outside taps and back close it and fire the dismiss listener below.
		filterPopup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 設置彈出窗體的背景
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.setFocusable(true);
		// Shown full width, 2 px below the anchor. filterAdapter is created only after this, which
		// is why callers call setItems once the method has returned.
		filterPopup.showAsDropDown(anchor, 0, 2);
        listView.setDividerHeight(0);//去掉横线
		filterAdapter = new ChoiceAdapter();
		listView.setAdapter(filterAdapter);
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the grey text and down arrow that the opening button switched to blue,
				// using the same anchor test as the click handler.
				if(HelpActivity.this.segmentIndex == 1) {
					if(anchor == HelpActivity.this.solveLayout) {
						HelpActivity.this.solveText.setTextColor(Color.parseColor("#323232"));
						HelpActivity.this.solveArrow.setImageResource(R.drawable.v_arrow_down);
					} else {
						HelpActivity.this.degreeText.setTextColor(Color.parseColor("#323232"));
						HelpActivity.this.degreeArrow.setImageResource(R.drawable.v_arrow_down);
					}				
				} else if(HelpActivity.this.segmentIndex == 2) {
					if(anchor == HelpActivity.this.cloudSolveLayout){
						HelpActivity.this.cloudSolveText.setTextColor(Color.parseColor("#323232"));
						HelpActivity.this.cloudSolveArrow.setImageResource(R.drawable.v_arrow_down);
					}
					else{
						HelpActivity.this.cloudErrorTypeText.setTextColor(Color.parseColor("#323232"));
						HelpActivity.this.cloudErrorTypeArrow.setImageResource(R.drawable.v_arrow_down);
					}
				}
			}
		});
	}

	
	//-----------------------------------------------------------------------
	// 近乎私有的方法：问题反馈页面的UI
	//-----------------------------------------------------------------------
	
	/**
	 * 界面设置
	 */
	private void initProblemPage()
	{
		// Binds the submit form: the description, phone and severity label and the photo grid, all
		// of which submitQuestion reads later.
		problemLayout = (ViewGroup) findViewById(R.id.ll_problem);

		// 问题描述内容
		problemEdit = (EditText) findViewById(R.id.et_problem_content);
		problemEdit.setHint("请描述问题，字数限制在500字以内");

		ImageView photoButton = (ImageView) findViewById(R.id.iv_problem_photo); // “添加图片”图标
		photoRecycler = (RecyclerView) findViewById(R.id.phote_recycler);
		photoButton.setOnClickListener(this);

		// 手机型号
		TextView phoneText = (TextView) findViewById(R.id.tv_problem_phone);
		// Model and release are only displayed here; submitQuestion reads Build again when it
		// fills the question.
		phoneText.setText("手机型号:  " + android.os.Build.MODEL);
		// 安卓版本
		TextView androidText = (TextView) findViewById(R.id.tv_problem_android);
		androidText.setText("安卓版本:  " + android.os.Build.VERSION.RELEASE);

		// 问题报错严重程度的选择，点击后会弹出选择框
		LinearLayout severityLayout = (LinearLayout) findViewById(R.id.ll_problem_severity);
		severityLayout.setOnClickListener(this);
		severityText = (TextView) findViewById(R.id.tv_problem_severity);

		phoneEdit = (EditText) findViewById(R.id.et_problem_phone_number);

		Button sendButton = (Button) findViewById(R.id.bt_problem_send);
		sendButton.setOnClickListener(this);

		// Three-column grid. photoList starts with just the plus tile, and every later photo is
		// inserted at index 0, so the tile stays last.
		photoRecycler.setLayoutManager(new GridLayoutManager(this,3));//创建布局管理

		photoList.add(addPlaceholder);
		photoAdapter = new HelpPicAdapter(photoList);
		photoRecycler.setAdapter(photoAdapter);//设置Adapter
		photoAdapter.setActionListener(this);
		photoAdapter.setDeleteListener(this);
	}

	//-----------------------------------------------------------------------
	// 近乎私有的方法：问题记录页面的UI
	//-----------------------------------------------------------------------
	private void initRecordPage() {
		// The page starts INVISIBLE. Its spinner is turned on at once because onCreate calls
		// loadFeedback, and every path of loadFeedback and loadLocalQuestions turns it off again.
		recordLayout = findViewById(R.id.ll_problem_record);
		recordLayout.setVisibility(View.INVISIBLE);

		// 标题栏筛选按钮
		solveLayout = (LinearLayout) findViewById(R.id.ll_solve);
		solveLayout.setOnClickListener(this);
		solveText = (TextView) findViewById(R.id.tv_solve);
		solveArrow = (ImageView) findViewById(R.id.iv_solve);

		degreeLayout = (LinearLayout) findViewById(R.id.ll_degree);
		degreeLayout.setOnClickListener(this);
		degreeText = (TextView) findViewById(R.id.tv_degree);
		degreeArrow = (ImageView) findViewById(R.id.iv_degree);

		// 下拉刷新刷新列表
		problemRefresh = (SwipeRefreshLayout) findViewById(R.id.sfl_help_problem);
		problemRefresh.setRefreshing(true);
		problemRefresh.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
		// A swipe reloads from the network, and the local store is used instead when offline or on
		// error.
		problemRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//刷新已提交问题
				loadFeedback();
			}
		});
	}

	
	
	//-----------------------------------------------------------------------
	// 近乎私有的方法：云查询错误库反馈记录
	//-----------------------------------------------------------------------	
	/**
	 * 云查询错误库反馈记录
	 */
	private void initCloudPage() {
		// Binds the cloud error page. Its visibility is only changed by the segment listener in
		// initHeader.
		cloudRecordLayout = findViewById(R.id.ll_cloud_record);

		cloudSolveLayout = findViewById(R.id.ll_cloud_solve);
		cloudSolveText = (TextView)findViewById(R.id.tv_cloud_solve);
		cloudSolveArrow = (ImageView)findViewById(R.id.iv_cloud_solve);

		cloudErrorTypeLayout = findViewById(R.id.ll_cloud_errortype);
		cloudErrorTypeText = (TextView)findViewById(R.id.tv_cloud_errortype);
		cloudErrorTypeArrow = (ImageView)findViewById(R.id.iv_cloud_errortype);

		cloudTimeLayout = findViewById(R.id.ll_cloud_time);
		cloudTimeArrow = (ImageView)findViewById(R.id.iv_cloud_time);

		cloudRefresh = (SwipeRefreshLayout)findViewById(R.id.sfl_help_cloud);
		cloudRecycler = (RecyclerView)findViewById(R.id.cloud_recyclerview);
		cloudRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

		// Cleared before the adapter is created over it; the null guard means the adapter and its
		// click listener are set up only once.
		filteredCloudErrors.clear();
		if(cloudAdapter == null)
		{
			cloudAdapter = new CloudErrorAdapter(filteredCloudErrors);
			cloudRecycler.setAdapter(cloudAdapter);
			cloudAdapter.setListener(new CloudErrorAdapter.CloudErrorItemClickListener() {
				@Override
				public void onItemClick(int index) {
					// Reads filteredCloudErrors at the adapter position, so it depends on the
					// adapter showing that same list in the same order. The entry reaches
					// CloudErrorDetailActivity through the application object, not the intent.
					app.setCloudErrorEntity(filteredCloudErrors.get(index));

					Intent intent = new Intent(HelpActivity.this.context, CloudErrorDetailActivity.class);
					HelpActivity.this.startActivity(intent);
				}
			});
		}

		cloudSolveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text colour and arrow turn blue before the popup opens, and its dismiss listener
				// restores them. showFilterPopup must run before setItems because it creates
				// filterAdapter; the current label text is passed as the selected item.
				HelpActivity.this.cloudSolveText.setTextColor(getResources().getColor(R.color.blue2));
				HelpActivity.this.cloudSolveArrow.setImageResource(R.drawable.v_arrow_up_blue);
				showFilterPopup(v);
				HelpActivity.this.filterAdapter.setItems(HelpActivity.this.statusOptions, HelpActivity.this.cloudSolveText.getText().toString().trim());
			}
		});

		cloudErrorTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.cloudErrorTypeText.setTextColor(getResources().getColor(R.color.blue2));
				HelpActivity.this.cloudErrorTypeArrow.setImageResource(R.drawable.v_arrow_up_blue);
				showFilterPopup(v);
				HelpActivity.this.filterAdapter.setItems(HelpActivity.this.errorTypeOptions, HelpActivity.this.cloudErrorTypeText.getText().toString().trim());
			}
		});

		cloudTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between Desc and Asc and re-sorts only the filtered list in place.
				// cloudErrors keeps fetch order, and the next filterCloudErrors sorts again with
				// the current direction.
				if(HelpActivity.this.sortOrder == SortType.Desc)
					HelpActivity.this.sortOrder = SortType.Asc;
				else if(HelpActivity.this.sortOrder == SortType.Asc)
					HelpActivity.this.sortOrder = SortType.Desc;

				updateSortIcon();
				sortCloudErrors();
				HelpActivity.this.cloudAdapter.notifyDataSetChanged();
			}
		});

		cloudRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadCloudErrors();
			}
		});
	}

	/**
	 * Asc shows the rise icon, Desc the drop icon. It is only called from the time button, so
	 * before the first tap the icon is whatever the layout defines.
	 */
	private void updateSortIcon(){
		if(sortOrder == SortType.Asc)
			cloudTimeArrow.setImageResource(R.drawable.rise);
		else if(sortOrder == SortType.Desc)
			cloudTimeArrow.setImageResource(R.drawable.drop);
	}

	//-----------------------------------------------------------------------
	// 近乎私有的方法：问题记录
	//-----------------------------------------------------------------------	

	/**
     * 问题反馈页面中，联网获取所有反馈信息，并更新本地数据库
     */ 
	private void loadFeedback(){
    // When offline, shows a toast and loads the local store instead. When online, the request runs
    // on the io scheduler and the callback on the main thread, so the lists and views below are
    // touched only on the UI thread.
    if (!ConnectUtil.isNetworkConnected(HelpActivity.this))
    {
			ToastUtil.showMsg(HelpActivity.this, "当前网络连接不可用，请打开网络后再重试！");
			//没网络，显示本地数据
			loadLocalQuestions();
      return;
    }
    
		//如果有网络，尝试联网获取所有反馈信息
		HttpApiClient.getInstance().getFeedbackByCondition(app,0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
			// Rebuilds questionList from the server reply. Level 0/1/2 and status 0/1 become the
			// display labels the filters compare against, and values outside those leave the label
			// unset. Only attachments with attachType 1 are kept, as pictures by URL.
			public void onResult(String res) {
				FeedBackNet feedBackNet = JSON.parseObject(res, FeedBackNet.class);
				LogUtils.i("feedBackNet",res);

				// Cleared before the null checks, so a reply that parses to null or has no data
				// leaves questionList empty.
				questionList.clear();

				if (problemRefresh!=null)
				{
					problemRefresh.setRefreshing(false);
				}

				if (feedBackNet != null) {
					List<FeedBackNet.DataBean> lst = feedBackNet.getData();
					if (lst != null && lst.size() != 0) {

						for (int i = 0; i < lst.size(); i++) {
							FeedBackNet.DataBean dataBean = lst.get(i);

							HelpQuestion question = new HelpQuestion();
							question.setContent(dataBean.getContent());
							question.setCreateTime(StringUtil.getString(dataBean.getCreatetime(), ""));
							switch (dataBean.getLevel()) {
								case 0:
									question.setLevel("一般");
									break;
								case 1:
									question.setLevel("中等");
									break;
								case 2:
									question.setLevel("严重");
									break;
							}
							switch (dataBean.getStatus()) {
								case 0:
									question.setStatus("未解决");
									break;
								case 1:
									question.setStatus("已解决");
									break;
							}

							question.setQuestionId(dataBean.getId());
							question.setPhone(dataBean.getPhone());

							List<QuestionAnswerPic> attachList = new ArrayList<>();
							List<FeedBackNet.DataBean.AttachListBean> lstAttach = dataBean.getAttachList();
							if (lstAttach != null && lstAttach.size() > 0)
							{
								for (int j = 0;j < lstAttach.size();j++)
								{
									QuestionAnswerPic questionAnswerPic = new QuestionAnswerPic();
									if(lstAttach.get(j).getAttachType() == 1) {
										questionAnswerPic.setPath(lstAttach.get(j).getAttachUrl());
										attachList.add(questionAnswerPic);
									}
								}
							}
							question.setPics(attachList);
							question.setAnswer(dataBean.getAnswer());

							//有答案则已解决
							if (dataBean.getAnswer() != null && !dataBean.getAnswer().equals("") )
							{
								question.setStatus("已解决");
								Answer answer = new Answer();
								answer.setContent(dataBean.getAnswer());
								answer.setQuestionId(question.getQuestionId());
								answer.setAnswerId("xxx");
								answer.setCreateTime(dataBean.getReplytime());
								answer.setResponderName("Support Team");

								if(helpRepository.addAnswer(answer,new StringBuffer()) == true)
								{

								}
							}

							// Prepending reverses server order, but the sort below sets the final
							// order.
							questionList.add(0,question);

						}
					}

					if (problemAdapter != null)
					{
						// Compares createTime strings as time2 against time1, so the larger string
						// comes first, e.g. "200" before "100". The sort and filter run only once
						// problemAdapter exists.
						Collections.sort(questionList, new Comparator() {
							@Override
							public int compare(Object o1, Object o2) {
								HelpQuestion m1 = (HelpQuestion) o1;
								HelpQuestion m2 = (HelpQuestion) o2;
								String time1 = StringUtil.getString(m1.getCreateTime(), "");
								String time2 = StringUtil.getString(m2.getCreateTime(), "");
								return time2.compareTo(time1);
							}
						});
						filterQuestions();
					}
				}
			}
			@Override
			public void onSubscribe(Disposable disposable) {
			}

			@Override
			public void onNext(Object s) {
				onResult((String)s);
			}

			@Override
			public void onError(Throwable e) {
				// Shows the error message and falls back to the local store, which also stops the
				// spinner.
				ToastUtil.showMsg(HelpActivity.this, "获取失败：" + e.getMessage());
				//获取失败，显示本地数据
				loadLocalQuestions();
			}

			@Override
			public void onComplete() {
				
			}
		});

    
  }

	/**
	 * Replaces questionList with the questions in QuestionDbManager and derives each status from
	 * stored answers. At least one answer gives "已解决"; none, or a failed lookup, gives "未解决".
	 */
	private void loadLocalQuestions()
	{
		StringBuffer msgBuff = new StringBuffer();
		StringBuffer exceptionBuffer = new StringBuffer();

		questionList.clear();

		if(!helpRepository.getQuestions(questionList, exceptionBuffer)){
			msgBuff.append("获取所有的帮助问题：" + exceptionBuffer + "\n");
		}

		if (problemRefresh != null)
		{
			problemRefresh.setRefreshing(false);
		}

		// 根据是否有答案设置解决情况
		for(int i = 0; i < questionList.size(); ++i) {
			HelpQuestion question = questionList.get(i);
			List<Answer> answerList = new ArrayList<>();
			if(helpRepository.getAnswers(question.getQuestionId(), answerList, exceptionBuffer)){
				if(answerList.size() > 0){
					question.setStatus("已解决");
				} else {
					question.setStatus("未解决");
				}
			} else {
				question.setStatus("未解决");
			}
		}

		// When reached from onCreate while offline, problemAdapter does not exist yet, so sorting
		// and filtering are skipped; initProblemList then builds the adapter over questionList
		// directly.
		if (problemAdapter != null)
		{
			Collections.sort(questionList, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					HelpQuestion m1 = (HelpQuestion) o1;
					HelpQuestion m2 = (HelpQuestion) o2;
					String time1 = StringUtil.getString(m1.getCreateTime(), "");
					String time2 = StringUtil.getString(m2.getCreateTime(), "");
					return time2.compareTo(time1);
				}
			});
			filterQuestions();
		}
	}

	/**
	 * 问题记录的筛选
	 */
	private void filterQuestions()
	{
		// The two labels hold the filter state. The placeholder "严重程度" or "解决情况" turns that filter
		// off, and any other text must equal a question's level or status exactly. For example,
		// solve "已解决" with degree "严重程度" keeps solved questions of every level.
		filteredQuestions.clear();

		// 没有筛选条件，则全部选出
		if("严重程度".equals(this.degreeText.getText().toString()) && "解决情况".equals(this.solveText.getText().toString())) {
			// Copies rather than shares questionList, so any later change to questionList needs
			// another filterQuestions call to show.
			filteredQuestions.addAll(questionList);
			problemAdapter.setQuestions(filteredQuestions);
			return;
		}

		// 只有一个筛选条件
		for(int i = 0; i < this.questionList.size(); ++i)
		{
			// 按照解决情况筛选
			if("严重程度".equals(this.degreeText.getText().toString())) {
				if(this.solveText.getText().toString().equals(questionList.get(i).getStatus())) {	
					filteredQuestions.add(questionList.get(i));
				}
			}
			// 按照严重程度筛选
			else if("解决情况".equals(this.solveText.getText().toString())) {
				if(this.degreeText.getText().toString().equals(questionList.get(i).getLevel()) ) {	
					filteredQuestions.add(questionList.get(i));
				}
			}
			// 两个筛选条件都有
			else if (this.degreeText.getText().toString().equals(questionList.get(i).getLevel()) && questionList.get(i).getStatus().equals(this.solveText.getText().toString()))
			{
				filteredQuestions.add(questionList.get(i));
			}
		}

		problemAdapter.setQuestions(filteredQuestions);
	}

	//-----------------------------------------------------------------------
	// 近乎私有的方法：云查询错误库反馈记录
	//-----------------------------------------------------------------------	
	/**
	 * 从云查询错误库远程获取列表并筛选，显示到界面上
	 */

	private void loadCloudErrors(){
		// When offline, only a toast is shown, and the records already on screen are left as they
		// are.
		if (!ConnectUtil.isNetworkConnected(this))
		{
			ToastUtil.showMsg(this, "当前网络连接不可用，请打开网络后再重试！");
			onCloudLoadFailed();
			return;
		}

		// The records are fetched into a separate list on a worker thread. cloudErrors, filtering
		// and adapter updates are changed only on the UI thread afterwards.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final List<CloudErrorEntity> fetched = new ArrayList<CloudErrorEntity>();

				// Fills the worker's own list, and the boolean result picks the branch on the UI
				// thread; the failure toast shows errorBuffer.
				final boolean success = app.getSurveyLogic().getCloudErrorList(1, fetched, errorBuffer);

				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The spinner stops on both outcomes. On failure the previous records
						// stay; on success cloudErrors is replaced and refiltered.
						cloudRefresh.setRefreshing(false);
						if(!success) {
							ToastUtil.showMsg(context, "在线获取报错记录失败：" + errorBuffer);
							onCloudLoadFailed();
						} else {
							HelpActivity.this.cloudErrors.clear();
							HelpActivity.this.cloudErrors.addAll(fetched);
							filterCloudErrors();
						}
					}
				});
			}
		});
	}

	private void onCloudLoadFailed(){
	}
	
	/**
	 * 云查询错误库反馈记录的筛选和排序
	 */
	private void filterCloudErrors() {
		// 筛选
		this.filteredCloudErrors.clear();
		// Uses the same label-as-state rule as filterQuestions. "其他" matches any error type other
		// than the two named ones, and the solve label maps "已解决" to 1 and any other text to 0
		// before the comparison with getSolveStatus. For example, "未解决" with "其他" keeps status-0
		// records whose type is neither "未返回查询结果" nor "查询结果有误".
		if(cloudSolveText.getText().toString().equals("解决情况") && cloudErrorTypeText.getText().toString().equals("错误类型")) {
			filteredCloudErrors.addAll(this.cloudErrors);
		}
		else if(cloudSolveText.getText().toString().equals("解决情况")) {
			for (CloudErrorEntity errorEntitiy : cloudErrors) {
				if (cloudErrorTypeText.getText().toString().equals("其他")) {
					if(!errorEntitiy.getErrorType().equals("未返回查询结果") && !errorEntitiy.getErrorType().equals("查询结果有误"))
						filteredCloudErrors.add(errorEntitiy);
				}
				else {
					if(errorEntitiy.getErrorType().equals(cloudErrorTypeText.getText().toString()) )
						filteredCloudErrors.add(errorEntitiy);
				}
			}
		}
		else if(cloudErrorTypeText.getText().toString().equals("错误类型")) {
			// Status only, because the error-type label still shows its placeholder.
			int index = 0;
			if(cloudSolveText.getText().toString().equals("已解决"))
				index = 1;
			for (CloudErrorEntity errorEntitiy : cloudErrors) {
				if (index == errorEntitiy.getSolveStatus()) {
					filteredCloudErrors.add(errorEntitiy);
				}
			}
		}
		else
		{
			int index = 0;
			if(cloudSolveText.getText().toString().equals("已解决"))
				index = 1;
			for (CloudErrorEntity errorEntitiy : cloudErrors) {
				if (index == errorEntitiy.getSolveStatus()) {
					if (cloudErrorTypeText.getText().toString().equals("其他")) {
						if(!errorEntitiy.getErrorType().equals("未返回查询结果") && !errorEntitiy.getErrorType().equals("查询结果有误"))
							filteredCloudErrors.add(errorEntitiy);
					}
					else {
						if(errorEntitiy.getErrorType().equals(cloudErrorTypeText.getText().toString()) )
							filteredCloudErrors.add(errorEntitiy);
					}
				}
			}
		}
		
		// 排序
		sortCloudErrors();

		// initCloudPage creates the adapter before any load or filter tap reaches here, so the
		// usual path only notifies it.
		if(cloudAdapter == null) {
			cloudAdapter = new CloudErrorAdapter(this.filteredCloudErrors);
			cloudRecycler.setAdapter(cloudAdapter);
		} else {
			cloudAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 云查询错误库反馈记录排序（按时间）
	 */
	private void sortCloudErrors(){
		// Orders only filteredCloudErrors, comparing the createTime strings after
		// StringUtil.getString. Desc swaps the operands so "200" sorts before "100", and Asc puts
		// "100" first.
		Collections.sort(filteredCloudErrors, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CloudErrorEntity m1 = (CloudErrorEntity) o1;
				CloudErrorEntity m2 = (CloudErrorEntity) o2;

				if(HelpActivity.this.sortOrder == SortType.Desc){
					return StringUtil.getString(m2.getCreateTime(), "null",  "").compareTo(StringUtil.getString(m1.getCreateTime(), "null",  ""));
				} else {
					return StringUtil.getString(m1.getCreateTime(), "null",  "").compareTo(StringUtil.getString(m2.getCreateTime(), "null", ""));
				}
			}
		});
	}
	
	
	//-----------------------------------------------------------------------
	// 近乎私有的方法：问题记录界面的交互
	//-----------------------------------------------------------------------	
	/**
	 * 帮助界面：问题列表
	 */
	private void initProblemList() {
		// Built last in onCreate, over questionList itself; the first filterQuestions call swaps
		// in filteredQuestions through setQuestions.
		problemRecycler = (RecyclerView) findViewById(R.id.problem_recyclerview);
		problemRecycler.setLayoutManager(new LinearLayoutManager(this));
		problemAdapter = new HelpAdapter(this, this.questionList);
		problemAdapter.setItemClickListener(new HelpAdapter.HelpItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Reads from whichever list the adapter currently holds, so the position matches
				// what is on screen. The question reaches HelpAnswerActivity through the
				// application object, and the intent extra carries only an empty string.
				app.setHelpQuestion(HelpActivity.this.problemAdapter.getQuestions().get(position));
				//点击此项会跳转到详情页
				Intent intent = new Intent(HelpActivity.this, HelpAnswerActivity.class);
				intent.putExtra("helpquestion","");
				HelpActivity.this.startActivity(intent);
			 
			}
		});
		problemRecycler.setAdapter(problemAdapter);
		problemRecycler.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));     //添加分割线
	}
	
	
	/**
	 * 点击问题的严重程度，弹出选择控件
	 */
	private void showSeverityPicker() {
		// Opens with the current label preselected and writes the chosen summary into
		// severityText, the only place submitQuestion reads the severity from.
		TypeSelectDialog dialog = new TypeSelectDialog(HelpActivity.this, R.style.ActionSheetDialogStyle);
		dialog.setSelection(4, severityText.getText().toString().trim());
		dialog.setListener(new TypeSelectDialog.TypeSelectListener() {
			@Override
			public void onItemSelected(int position, String summary) {
				severityText.setText(summary);
			}
		});
		dialog.show();
	}

	//-----------------------------------------------------------------------
	// 近乎私有的方法：提交反馈按钮
	//-----------------------------------------------------------------------
	/**
	 * 提交问题
	 */
	private void submitQuestion() {
		// The current millisecond clock, as a string, becomes the question id, and it is stamped
		// on each attached picture too.
		currentQuestion = new  HelpQuestion();
		currentQuestion.setQuestionId(System.currentTimeMillis() + "");

		// 附件，不含末尾的加号
		List<QuestionAnswerPic> attachList = new ArrayList<>();
		List<File> fileList = new ArrayList<>();
		// Walks photoList without the trailing plus tile. For example, three photos plus the tile
		// give size 4 and indexes 0 to 2, which relies on the tile always being last.
		for (int i=0,size = photoList.contains(addPlaceholder) ? photoList.size()-1 : photoList.size();i< size;i++){
			photoList.get(i).setQuestionId(currentQuestion.getQuestionId());
			attachList.add(photoList.get(i));
			fileList.add(new File(photoList.get(i).getPath()));
		}
		currentQuestion.setPics(attachList);
		// 校验问题描述
		if(problemEdit.getText().toString() == null || problemEdit.getText().toString().equals("")){
			Toast.makeText(HelpActivity.this, "请输入需要咨询的问题", Toast.LENGTH_SHORT).show();
			problemEdit.requestFocus();
			return;
		}

		currentQuestion.setContent(problemEdit.getText().toString());

		// 手机型号和安卓版本
		if(Build.MODEL == null)
			currentQuestion.setPhoneModel("");
		else
			currentQuestion.setPhoneModel(android.os.Build.MODEL);

		if(android.os.Build.VERSION.RELEASE == null)
			currentQuestion.setAndroidVersion("");
		else
			currentQuestion.setAndroidVersion(android.os.Build.VERSION.RELEASE);

		// 校验电话
		String edtPhoneText = phoneEdit.getText().toString().trim();
		// Phone is optional and an empty field is stored as "". Otherwise it must be at most 11
		// characters and pass PhoneNumUtil.isMobileNO.
		if (TextUtils.isEmpty(edtPhoneText)) {
			currentQuestion.setPhone("");
		} else {
			int length = edtPhoneText.length();
			if (length > 11) {
				Toast.makeText(HelpActivity.this, "联系电话不能超过11位", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PhoneNumUtil.isMobileNO(edtPhoneText)) {
				Toast.makeText(HelpActivity.this, "联系电话不合法", Toast.LENGTH_SHORT).show();
				phoneEdit.requestFocus();
				phoneEdit.setSelection(edtPhoneText.length());
				return;
			}
			currentQuestion.setPhone(phoneEdit.getText().toString());
		}

		// 校验问题严重程度
		if(severityText.getText().toString() == null || severityText.getText().toString().equals("") ){
			Toast.makeText(HelpActivity.this, "请设置问题严重程度", Toast.LENGTH_SHORT).show();
			return;
		}

		// Stored as the label text; severityIndex converts it to 0, 1 or 2 only for the upload.
		currentQuestion.setLevel(this.severityText.getText().toString()); 

		// 校验问题描述
		if (currentQuestion.getContent() == null || currentQuestion.getContent().equals(""))
		{
			return;
		}

		if (!ConnectUtil.isNetworkConnected(app))
		{
			ToastUtil.showMsg(app, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		// Dismissed in both onResult and onError.
		progressDialog = ProgressDilogUtil.getProgressDialog(this);
		progressDialog.setTitle("请稍后...");
		progressDialog.show();

		// 上传问题及附件
		HttpApiClient.getInstance().postFeedback(app, currentQuestion.getQuestionId(), ((SurveyApp) this.getApplication()).getUserName(),
				currentQuestion.getContent(), "" + severityIndex(currentQuestion.getLevel()), currentQuestion.getPhone(), fileList).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
			// The reply text is not inspected. The question is saved locally, and only if that
			// succeeds does it get a status from any stored answers, go to the front of
			// questionList, get refiltered, and the form reset with a fresh plus tile.
			public void onResult(String res) {
				progressDialog.dismiss();

				StringBuffer exceptionBuffer = new StringBuffer();
				boolean isSuccess = helpRepository.addQuestion(currentQuestion,exceptionBuffer);
				if (!isSuccess){
					Toast.makeText(HelpActivity.this, exceptionBuffer.toString(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(HelpActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					ArrayList<Answer> answerList = new ArrayList<>();
					StringBuffer exceptionBuffer2 = new StringBuffer();
					if (helpRepository.getAnswers(currentQuestion.getQuestionId(),answerList,exceptionBuffer2) == true && answerList.size() > 0)
					{
						//查询成功
						currentQuestion.setStatus("已解决");
					}else
					{
						currentQuestion.setStatus("未解决");
					}

					//更新本地列表
					questionList.add(0,currentQuestion);
					filterQuestions();
					//清空界面
					problemEdit.setText(null);
					severityText.setText(null);
					phoneEdit.setText(null);
					photoList.clear();
					photoList.add(addPlaceholder);
					photoAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onSubscribe(Disposable disposable) {
			}

			@Override
			public void onNext(Object s) {
				onResult((String)s);
			}

			@Override
			public void onError(Throwable e) {
				progressDialog.dismiss();
				Toast.makeText(HelpActivity.this, "上传失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void onItemClick2(int position) {
		// Taps on the plus tile, matched by identity, are ignored. Otherwise PicShowActivity gets
		// the position, tag 3 and whether the tile is present, and photoList itself goes through
		// the application object.
		if(photoList.get(position) == addPlaceholder) {
			return;
		}
		Intent intent = new Intent(this, PicShowActivity.class);
		intent.putExtra("tag",3);
		intent.putExtra("pos",position);
		if(photoList.contains(addPlaceholder)) {
			intent.putExtra("isContain",true);
		}else {
			intent.putExtra("isContain",false);
		}

		((SurveyApp) getApplication()).setPicList(photoList);

		startActivity(intent);
	}

	@Override
	public void onItemEdit(int position) {
		//从相册选择图片
		Intent intentAlbum = new Intent(HelpActivity.this, PhotoPickerActivity.class);
		intentAlbum.putExtra("is_show_camera", false);

		//设置选择模式
		intentAlbum.putExtra("select_mode", 1);

		//设置可选择的总数，最多6张
		if(photoList.contains(addPlaceholder)) {
			// Caps the picker so photos total at most six, not counting the tile. For example, two
			// photos plus the tile give size 3 and max_num 6 - 2 = 4. The result returns under
			// request code 111.
			intentAlbum.putExtra("max_num", 6 - (photoList.size() - 1));
		}else {
			intentAlbum.putExtra("max_num", 6 - photoList.size());
		}

		startActivityForResult(intentAlbum, 111);
	}

	@Override
	public void onAddPicture(int position) {
		Log.i("haha", "takepic: " + position);
		//启动相机
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
			// The capture target is kept in cameraFile because onActivityResult needs it for
			// request code 31; EXTRA_OUTPUT makes the camera write the image there.
			cameraFile = FileUtil.createFile(this,System.currentTimeMillis() + ".jpg");
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile ));
			startActivityForResult(takePictureIntent, 31);
		} else
			ToastUtil.showMsg(this, R.string.msg_no_camera);
	}

	@Override
	public void onItemDelete(int position) {

	}

	//照片处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result (31). At six entries the last one is dropped before prepending, which
		// removes the tile when it is last: five photos plus the tile become six photos and no
		// tile.
		if(requestCode == 31 && resultCode == RESULT_OK) {
			if(photoList.size() == 6) {
				photoList.remove(photoList.size() - 1);
			}


			QuestionAnswerPic picItem = new QuestionAnswerPic();

			File picFile = new File(cameraFile.getAbsolutePath());    //原始文件
			// The compressed copy goes to TEMP_PATH/imgCasch under the original file name and is
			// reused if it already exists there.
			String dstPath = SurveyApp.TEMP_PATH + java.io.File.separator + "imgCasch" + java.io.File.separator + picFile.getName();
			File picFileCompress = new File(dstPath);
			if (!picFileCompress.exists())
			{
				//不存在则压缩
				ImgCompressUtil.compressImage(cameraFile.getAbsolutePath(),dstPath,30);  //压缩图片并保存
			}

			// The compressed file is decoded and re-encoded as JPEG at quality 40 into picData,
			// while path points at the compressed file, which submitQuestion uploads.
			Bitmap bitmap = BitmapFactory.decodeFile (dstPath);  //压缩完加载图片
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			byte[] imgBytes = baos.toByteArray();

			picItem.setPath(dstPath);
			picItem.setPicData(imgBytes);

			photoList.add(0,picItem);
			photoAdapter.notifyDataSetChanged();
		}

		//选择图片
		if (requestCode == 111 && resultCode == RESULT_OK){
			//可能返回多张图片的路径
			ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
			// Picker result (111). Each path gets the same six-entry cap, compression and
			// prepending as a camera photo, and the grid is redrawn once after the loop.
			if (paths != null){
				for (String path : paths){
					if(photoList.size() == 6) {
						photoList.remove(photoList.size() - 1);
					}
					QuestionAnswerPic picItem = new QuestionAnswerPic();

					File picFile = new File(path);    //原始文件
					String dstPath = SurveyApp.TEMP_PATH + java.io.File.separator + "imgCasch" + java.io.File.separator + picFile.getName();
					File picFileCompress = new File(dstPath);
					if (!picFileCompress.exists())
					{
						//不存在则压缩
						ImgCompressUtil.compressImage(path,dstPath,30);  //压缩图片并保存
					}

					Bitmap bitmap = BitmapFactory.decodeFile (dstPath);  //压缩完加载图片
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
					byte[] imgBytes = baos.toByteArray();

					picItem.setPath(dstPath);
					picItem.setPicData(imgBytes);


					photoList.add(0,picItem);

				}
				photoAdapter.notifyDataSetChanged();
            }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 页面上各按钮的点击处理，包括标题栏的操作按钮
	 */
	@Override
	public void onClick(View v)
	{
		// The filter cases open the popup before calling setItems, because showFilterPopup creates
		// the filterAdapter that setItems fills.
		switch (v.getId())
		{
		// -------------------------------------------
		// 标题栏按钮
		// -------------------------------------------		
		case R.id.title_back: // 返回按钮
			finish();
			break;
		// These two tabs switch only the submit and record layouts and set segmentIndex to
		// match.
		case R.id.tv_problem: // 问题反馈页签
			this.segmentIndex = 0;
			// 更新标题栏的样式
			this.problemTab.setEnabled(false);
			this.recordTab.setEnabled(true);

			this.recordTab.setTextColor(Color.parseColor("#2F86FA"));
			this.problemTab.setTextColor(Color.parseColor("#FFFFFF"));
			this.problemTab.setBackgroundResource(R.drawable.left_1);
			this.recordTab.setBackgroundResource(R.drawable.right_2);

			// 更新内容
			problemLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_record: // 反馈记录页签
			this.segmentIndex = 1;
			// 更新标题栏的样式
			this.recordTab.setEnabled(false);
			this.problemTab.setEnabled(true);

			this.recordTab.setTextColor(Color.parseColor("#FFFFFF"));
			this.problemTab.setTextColor(Color.parseColor("#2F86FA"));
			this.problemTab.setBackgroundResource(R.drawable.left_2);
			this.recordTab.setBackgroundResource(R.drawable.right_1);

			// 更新内容
			problemLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
			break;		
			
		// -------------------------------------------
		// 问题反馈页面的内容按钮
		// -------------------------------------------		
		case R.id.ll_problem_severity:
			showSeverityPicker();
			break;
		case R.id.bt_problem_send: // 提交问题按钮
			submitQuestion();
			break;

			
		// -------------------------------------------
		// 记录页的筛选按钮
		// -------------------------------------------			
		case R.id.ll_solve:
			solveText.setTextColor(getResources().getColor(R.color.blue2));
			solveArrow.setImageResource(R.drawable.v_arrow_up_blue);
			showFilterPopup(v);
			filterAdapter.setItems(statusOptions, solveText.getText().toString().trim());
			break;
		case R.id.ll_degree:
			degreeText.setTextColor(getResources().getColor(R.color.blue2));
			degreeArrow.setImageResource(R.drawable.v_arrow_up_blue);
			showFilterPopup(v);
			filterAdapter.setItems(levelOptions, degreeText.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// app, context and helpRepository are set before initHeader because the page setup and the
		// loads started next use them. The receiver is registered before the views exist, and its
		// null check on photoAdapter covers that gap.
		super.onCreate(savedInstanceState);
    
    //需要添加到集合中
    ActivityCollector.addActivity(this);
    
		setContentView(R.layout.activity_help);
		app = (SurveyApp) this.getApplication();
		context = this;

		// 获取数据仓库，以便提交问题时保存
		this.helpRepository = QuestionDbManager.getInstance(this); 

		picReceiver = new PicRefreshReceiver();
		this.registerReceiver(picReceiver,new IntentFilter("pic.xx"));

		//界面表现与初始化
		initHeader();

		// Both loads start before initProblemList. Their network replies arrive on the main thread
		// after onCreate returns, when problemAdapter exists, but the offline feedback path runs
		// immediately.
		loadFeedback(); 	// 帮助问题列表

		//云查询错误库列表内容
		loadCloudErrors();

		initProblemList();  // 问题列表界面
	}

  @Override
  protected void onDestroy() {
	  // Pairs with the registerReceiver call in onCreate.
	  if (picReceiver != null) {
		  this.unregisterReceiver(picReceiver);
	  }

    super.onDestroy();
    //销毁时需要移除
    ActivityCollector.removeActivity(this);
  }
}
