/*
 * Base Activity that places every subclass layout under a shared title bar. onCreate registers the
 * activity with ActivityCollector, replaces the children of android.R.id.content with a vertical
 * LinearLayout that holds the inflated common_title, then finds the title views and makes both
 * back areas call finish(). The overridden setContentView methods add the subclass layout to that
 * same LinearLayout below the title. It also keeps the app, the context and a ProgressDialog for
 * subclasses, starts the video service on each resume, and on destroy dismisses the dialog and
 * unregisters. The remaining public methods pass values straight to individual title bar views.
 */
package com.garralin.cloudquery_cqhxjs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;

/**
 * 包含自定义标题栏的Activity基类:在布局中不包含标题，需要标题时直接在子类代码中直接设置
 */
public class BaseActivity extends Activity {

	/**
	 * 标题的Layout
	 */
	protected RelativeLayout rl_title;
	/**
	 * Wide back-area image; by default it also finishes the activity.
	 */
	private ImageView iv_back_whole;

	/**
	 * Back container; setBackVisibility hides it as a whole.
	 */
	protected View m_back;

	private ImageView iv_back;
	private TextView tv_back;
	
	protected TextView tvTitle;
	private Button btn;

	/**
	 * 标题右侧的View
	 */
	private View rightView;

	/**
	 * 标题右侧的ImageView
	 */
	protected ImageView iv_right;

	/**
	 * 标题右侧的TextView
	 */
	protected TextView tv_right;

	/**
	 * 个人图标
	 */
	protected ImageView iv_personal;
	
	/**
	 * 包含标题栏和内容视图的布局
	 */
	LinearLayout contentLayout;
	
	protected ImageView title_group_iv;

	private View divider;

	protected TextView tv_edit;

	/**
	 * Both this and m_Activity refer to the activity itself once onCreate has run.
	 */
	protected Context mContext;
	protected Activity m_Activity;

	/**
	 * Created in onCreate for each activity; subclasses show it, and onDestroy dismisses it if it
	 * is still showing.
	 */
	protected ProgressDialog progressDialog;
	protected SurveyApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将activity加入集合中跟踪管理
		ActivityCollector.addActivity(this);
		// Must run before initTitleBar, because findViewById can only find the title views after
		// common_title is inflated. Subclasses must call super.onCreate before setContentView, or
		// contentLayout is still null.
		initContentView();
		initTitleBar();
		app = (SurveyApp) getApplication();
		m_Activity = this;
		mContext = this;

		progressDialog = new ProgressDialog(this);
		// Dialog settings come from Common; the meaning of the 0 argument is not shown here.
		Common.SetProgressDialog(progressDialog, 0);
	}

	@Override
	protected void onDestroy(){
		// Dismissing a showing dialog before the activity is destroyed avoids Android's
		// leaked-window error.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		super.onDestroy();
		//将activity从集合中移除
		ActivityCollector.removeActivity(this);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Called on every return to the foreground, not only the first time.
		app.startVideoService();
	}
	
	/**
	 * 初始化内容视图，并在其顶部加入标题栏布局
	 */
	private void initContentView(){
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);//获取最外层的内容容器作为父视图
		// Clears anything already in the content frame so the title and content layout become its
		// only child.
		root.removeAllViews();//移除子视图
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);//竖直排列
		root.addView(contentLayout);//将contentLayout加入到父视图中
		// With attachToRoot set to true, the title becomes the first child of contentLayout, so
		// later content always sits below it.
		LayoutInflater.from(this).inflate(R.layout.common_title, contentLayout, true);
	}

	/**
	 * 初始化title的默认布局
	 */
	private void initTitleBar(){

		rl_title = (RelativeLayout) findViewById(R.id.title_layout);

		//后退按钮的整个区域
		iv_back_whole=(ImageView) findViewById(R.id.title_back_whole);

		m_back = findViewById(R.id.title_back);
		//左上角后退按钮Icon
		iv_back = (ImageView) findViewById(R.id.title_iv_back);
		//左上角后退按钮文本
		tv_back = (TextView) findViewById(R.id.title_tv_back);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		//右边文本按钮
		btn = (Button) findViewById(R.id.title_btn);
		//右边区域
		rightView = findViewById(R.id.title_right);
		//右侧图标按钮
		iv_right = (ImageView) findViewById(R.id.title_right_iv);
		//右侧文本按钮
		tv_right = (TextView) findViewById(R.id.title_right_tv);
		//个人center图标
		iv_personal = (ImageView)findViewById(R.id.title_personal_iv);
		title_group_iv=(ImageView)findViewById(R.id.title_group_iv);

		//标题栏分割线
		divider = findViewById(R.id.title_divider);
		//编辑按钮
		tv_edit = (TextView)findViewById(R.id.title_tv_edit);

		// The two back areas get separate listeners; setOnBackClickListener replaces both, while
		// setBackIvOnClickListener touches only the icon.
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		iv_back_whole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * 获取右侧按钮Btn上的文本
	 */
	public CharSequence getRightBtnText() {
		return btn.getText();
	}

	/**
	 * 设置标题栏后退按钮的图标
	 * @param r
	 */
	public void setBackImageBitmap(Bitmap r){
		iv_back.setImageBitmap(r);
	}

	/**
	 * 设置标题栏后退按钮的图标
	 * @param r
	 */
	public void setBackImageDrawable(Drawable r){
		iv_back.setImageDrawable(r);
	}

	/**
	 * 设置标题栏后退按钮的图标
	 * @param r
	 */
	public void setBackImageResource(int r){
		iv_back.setImageResource(r);
	}

	/**
	 * 设置标题栏后退按钮图标的Click事件监听器
	 * @param onClickListener
	 */
	public void setBackIvOnClickListener(View.OnClickListener onClickListener) {
		iv_back.setOnClickListener(onClickListener);
	}

	/**
	 *  设置返回按钮文本颜色
	 */
	public void setBackTextColor(int color){
		tv_back.setTextColor(color);
	}
	/**
	 * 设置整个返回键按钮的显示或隐藏
	 * @param visibility
	 */
	public void setBackVisibility(int visibility){
		m_back.setVisibility(visibility);
	}
	@Override
	public void setContentView(int resId) {
		// Overrides the framework version, so a subclass layout is appended under the title
		// instead of replacing the window content.
		LayoutInflater.from(this).inflate(resId, contentLayout, true);
	}
	@Override
	public void setContentView(View view) {
		// A view without layout params gets LinearLayout's defaults when added here.
		contentLayout.addView(view);
	}
	/**
	 * 设置标题栏分割线
	 *
	 * @param visibility
	 */
	public void setDividerVisibility(int visibility) {
		divider.setVisibility(visibility);
	}

	/**
	 * 设置返回点击后的操作
	 * @param onClickListener
	 */
	public void setOnBackClickListener(View.OnClickListener onClickListener){
		// Replaces the default finish() handlers on both back areas together.
		m_back.setOnClickListener(onClickListener);
		iv_back_whole.setOnClickListener(onClickListener);
	}

	/**
	 * 设置标题栏右边区域点击后的操作
	 * @param onClickListener
	 */
	public void setOnRightClickListener(View.OnClickListener onClickListener){
		// Sets the listener on the right-side container, which is a separate view from btn,
		// iv_right and tv_right, each with its own setter.
		rightView.setOnClickListener(onClickListener);
	}




	/**************标题右边文本按钮操作**********************************/
	/**
	 * 设置标题右侧Btn点击事件监听
	 *
	 * @param onClickListener
	 */
	public void setRightBtnOnClickListener(View.OnClickListener onClickListener) {
		btn.setOnClickListener(onClickListener);
	}

	/**
	 * 设置标题右侧Btn的文本
	 *
	 * @param str
	 */
	public void setRightBtnText(int str) {
		// int overload: str is a string resource id, not a number to display.
		btn.setText(str);
	}

	/**
	 * 设置标题右侧Btn的文本
	 *
	 * @param str
	 */
	public void setRightBtnText(CharSequence str) {
		btn.setText(str);
	}

	/**
	 * 设置标题右侧Btn，文本的颜色值
	 *
	 * @param color
	 */
	public void setRightBtnTextColor(int color) {
		btn.setTextColor(color);
	}

	/**
	 * 设置标题右侧Btn，文本的大小
	 *
	 * @param size
	 */
	public void setRightBtnTextSize(float size) {
		btn.setTextSize(size);
	}

	/**
	 * 设置标题右侧Btn，文本大小，单位
	 *
	 * @param unit
	 * @param size
	 */
	public void setRightBtnTextSize(int unit, float size) {
		// unit is a TypedValue complex unit constant such as COMPLEX_UNIT_DIP.
		btn.setTextSize(unit, size);
	}

	/**
	 * 设置标题右边文本按钮的显示或隐藏
	 *
	 * @param visibility
	 */
	public void setRightBtnVisibility(int visibility) {
		btn.setVisibility(visibility);
	}


	/**************标题右边图标按钮操作**********************************/
	/**
	 * 设置标题右侧ImageView的Bitmap
	 *
	 * @param r
	 */
	public void setRightIvBitmap(Bitmap r){
		iv_right.setImageBitmap(r);
	}

	/**
	 * 设置标题右侧ImageView的Drawble
	 *
	 * @param r
	 */
	public void setRightIvDrawable(Drawable r){
		iv_right.setImageDrawable(r);
	}

	/**
	 * 设置标题右侧ImageView Click事件监听器
	 *
	 * @param onClickListener
	 */
	public void setRightIvOnClickListener(View.OnClickListener onClickListener) {
		iv_right.setOnClickListener(onClickListener);
	}

	/**
	 * 设置标题右侧ImageView的图片资源ID
	 *
	 * @param r
	 */
	public void setRightIvResource(int r) {
		iv_right.setImageResource(r);
	}

	/**
	 * 设置标题右侧ImageView的显示或隐藏
	 *
	 * @param visibility
	 */
	public void setRightIvVisibility(int visibility) {
		iv_right.setVisibility(visibility);
	}

	/**
	 * 设置标题右侧TextView的文本
	 *
	 * @param str
	 */
	public void setRightText(CharSequence str) {
		tv_right.setText(str);
	}

	/**
	 * 设置标题右侧TextView，文本的颜色值
	 *
	 * @param color
	 */
	public void setRightTextColor(int color) {
		tv_right.setTextColor(color);
	}

	/**
	 * 设置标题右侧TextView点击事件监听
	 *
	 * @param onClickListener
	 */
	public void setRightTextOnClickListener(View.OnClickListener onClickListener) {
		tv_right.setOnClickListener(onClickListener);
	}

	/**
	 * 设置标题右侧TextView，文本的大小
	 *
	 * @param size
	 */
	public void setRightTextSize(float size) {
		tv_right.setTextSize(size);
	}

	/**
	 * 设置标题右侧TextView，文本大小，单位
	 *
	 * @param unit
	 * @param size
	 */
	public void setRightTextSize(int unit, float size) {
		tv_right.setTextSize(unit, size);
	}

	/**
	 * 设置标题右侧TextView的显示或隐藏
	 *
	 * @param visibility
	 */
	public void setRightTvVisibility(int visibility) {
		tv_right.setVisibility(visibility);
	}
	@Override
	public void setTitle(CharSequence title) {
		// Overrides Activity.setTitle so that titles set by subclasses appear in the custom title
		// bar's TextView.
		tvTitle.setText(title);
	}
	/**
	 * 设置标题栏的背景颜色
	 * @param color
	 */
	public void setTitleBackground(int color){
		rl_title.setBackgroundColor(color);
	}
	/**
	 * 设置标题栏的背景图片
	 * @param r
	 */
	@SuppressLint("NewApi")
	public void setTitleBackground(Drawable r){
		// View.setBackground exists from API level 16; the annotation suppresses lint's API-level
		// warning for this call.
		rl_title.setBackground(r);
	}
	/**
	 * 设置标题栏的背景图片
	 * @param r
	 */
	public void setTitleBackgroundResource(int r){
		rl_title.setBackgroundResource(r);
	}
	/**
	 *  设置标题文字颜色
	 */
	public void setTitleTextColor(int color){
		tvTitle.setTextColor(color);
	}
	/**
	 * 设置标题的字体大小
	 * @param size
	 */
	public void setTitleTextSize(float size){
		// The single-argument TextView.setTextSize treats size as scaled pixels (sp).
		tvTitle.setTextSize(size);
	}
	/**
	 * 设置标题的字体大小
	 * @param size
	 */
	public void setTitleTextSize(int unit,float size){
		tvTitle.setTextSize(unit,size);
	}
	/**
	 * 设置标题栏的可见性
	 * @param visibility
	 */
	public void setTitleVisiable(int visibility){
		// Affects only the title row; contentLayout and the subclass content stay in place.
		rl_title.setVisibility(visibility);
	}
}
