/*
 * Runs three device checks (root, GPS, orientation sensor) up front, then reveals their results
 * one at a time through a main-thread Handler while spinner animations play. initViews computes
 * all three booleans at once, and delayed runnables post messages 1, 2 and 3 at 0.5 s, 1 s and 1.5
 * s. handleMessage updates the matching row and counts finished checks. A failed check shows the
 * quit button and stops any spinners still running. Once all three are counted, a clean pass opens
 * LoginActivity and closes this screen, and pending messages are dropped on quit or destroy.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;

public class DetectActivity extends Activity {
	private TextView quitText;// 退出
	private ImageView detectImage;// 检核进度结果图片
	private ImageView rootImage;// 是否root检测结果图片
	private TextView rootText;// 是否root文字
	private ImageView gpsImage;// 是否有gps结果图片
	private TextView gpsText;// 是否有gps结果文字
	private ImageView orientationImage;// 是否有方向传感器结果图片
	private TextView orientationText;// 是否有方向传感器结果文字
	private TextView operateButton;// 操作按钮
	
	private RotateAnimation rootAnimation;// 是否root检测动画
	private RotateAnimation gpsAnimation;// 是否有gps检测动画
	private RotateAnimation orientationAnimation;// 是否有方向传感器检测动画
	
	private boolean rooted;// 是否root
	private boolean hasGps;// 是否有gps
	private boolean hasOrientationSensor;// 是否有方向传感器
	
	/**
	 * Incremented once per message kind, and reaching 3 marks the end. Each what value is posted
	 * once per creation, so the count runs 1, 2, 3 in order.
	 */
	private int finishedChecks = 0;// 完成的检核项目
	
	/**
	 * Created during field initialization, so it binds to the looper of the thread that constructs
	 * the activity (the main thread) and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // root 完成
				finishedChecks ++;
				rootAnimation.cancel();
				if (!rooted) {
					rootImage.setImageResource(R.drawable.icon_success);
					rootText.setText("设备未ROOT");
				} else {
					rootImage.setImageResource(R.drawable.icon_fail);
					rootText.setText("设备已ROOT");
					
					// A rooted device fails the whole detection, so the other spinners stop now,
					// although messages 2 and 3 still arrive later and fill in their rows.
					gpsAnimation.cancel();
					orientationAnimation.cancel();
					
					operateButton.setVisibility(View.VISIBLE);
					operateButton.setText("退出");
					operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
					detectImage.setImageResource(R.drawable.detect_fail);
				}
			} else if (msg.what == 2) { // gps 完成
				finishedChecks ++;
				gpsAnimation.cancel();
				if (hasGps) {
					gpsImage.setImageResource(R.drawable.icon_success);
					gpsText.setText("具备GPS定位功能");
				} else {
					gpsImage.setImageResource(R.drawable.icon_fail);
					gpsText.setText("不具备GPS定位功能");
					orientationAnimation.cancel();
					
					operateButton.setVisibility(View.VISIBLE);
					operateButton.setText("退出");
					operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
					detectImage.setImageResource(R.drawable.detect_fail);
				}
			} else if (msg.what == 3) { // orientation 完成
				finishedChecks ++;
				orientationAnimation.cancel();
				if (hasOrientationSensor) {
					orientationText.setText("具备方向传感器");
					orientationImage.setImageResource(R.drawable.icon_success);
				} else {
					orientationText.setText("不具备方向传感器");
					orientationImage.setImageResource(R.drawable.icon_fail);
					
					operateButton.setVisibility(View.VISIBLE);
					operateButton.setText("退出");
					operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
					detectImage.setImageResource(R.drawable.detect_fail);
				}
			}
			
			// The count still reaches 3 after a failure because later messages are not removed, so
			// this branch then only reasserts the fail image.
			if (finishedChecks == 3) { // 三项检核项目完成
				// Visibility doubles as the failure flag: in the code here, only the three failure
				// branches set it to VISIBLE, so GONE means every check passed.
				if (operateButton.getVisibility() == View.GONE) { // 三项检测均正常时
					detectImage.setImageResource(R.drawable.detect_success);
					startActivity(new Intent(DetectActivity.this, LoginActivity.class));
					DetectActivity.this.finish();
				} else { 
					detectImage.setImageResource(R.drawable.detect_fail);
				}
			}
		};
	};
	
	private void initViews() {
		quitText = (TextView) findViewById(R.id.activity_detect_quit);
		detectImage = (ImageView) findViewById(R.id.activity_detect_iv);
		
		rootImage = (ImageView) findViewById(R.id.activity_detect_root_iv);
		rootText = (TextView) findViewById(R.id.activity_detect_root_tv);

		gpsImage = (ImageView) findViewById(R.id.activity_detect_gps_iv);
		gpsText = (TextView) findViewById(R.id.activity_detect_gps_tv);
		
		orientationImage = (ImageView) findViewById(R.id.activity_detect_orientation_iv);
		orientationText = (TextView) findViewById(R.id.activity_detect_orientation_tv);
		
		operateButton = (TextView) findViewById(R.id.activity_detect_operate);

		quitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the queue first keeps a pending message from reaching the final step
				// and starting LoginActivity after the user has quit.
				handler.removeCallbacksAndMessages(null);
				DetectActivity.this.finish();
			}
		});
		
		operateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button opens login only when its label equals this text. With the "退出" label
				// that every failure branch sets, it just closes the screen.
				if (operateButton.getText().toString().equals("开始使用")) {
					startActivity(new Intent(DetectActivity.this, LoginActivity.class));
				}
				DetectActivity.this.finish();
			}
		});
		
		// The checks run synchronously here, before any animation starts, and the delays below
		// only pace how the results appear.
		rooted = PhoneUtil.isRoot(); // 检查是否root
		hasGps = PhoneUtil.hasGPS(this);// 检查是否有gps
		hasOrientationSensor = PhoneUtil.hasOrientationSensor(this);// 检查是否有方向传感器

		startRootAnimation();
		startGpsAnimation();
		startOrientationAnimation();
	}
	
	
	private void startRootAnimation() {
		rootAnimation = new RotateAnimation(0f, 360f,  
				Animation.RELATIVE_TO_SELF, 0.5f,  
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator(); 
		rootAnimation.setInterpolator(lin);
		rootAnimation.setDuration(1500);
		// A 1500 ms duration with one repeat gives two full turns, 3 s in all, so each result
		// message (at 0.5, 1 or 1.5 s) cancels its spinner midway.
		rootAnimation.setRepeatCount(1);
		rootAnimation.setFillAfter(true);
	 	rootImage.setAnimation(rootAnimation);
	 	
	 	// 0.5s后显示是否root
	 	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 500);
	}
	
	private void startGpsAnimation() {
		gpsAnimation = new RotateAnimation(0f, 360f,  
				Animation.RELATIVE_TO_SELF, 0.5f,  
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator(); 
		gpsAnimation.setInterpolator(lin);
		gpsAnimation.setDuration(1500);
		gpsAnimation.setRepeatCount(1);
		gpsAnimation.setFillAfter(true);
		// This 10 ms offset starts this spinner just after the root one.
		gpsAnimation.setStartOffset(10);
		gpsImage.setAnimation(gpsAnimation);
		
		// 1s后显示是否有gps
	 	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		}, 1000);
	}
	
	private void startOrientationAnimation() {
		orientationAnimation = new RotateAnimation(0f, 360f,  
				Animation.RELATIVE_TO_SELF, 0.5f,  
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator(); 
		orientationAnimation.setInterpolator(lin);
		orientationAnimation.setDuration(1500);
		orientationAnimation.setRepeatCount(1);
		orientationAnimation.setFillAfter(true);
		orientationAnimation.setStartOffset(10);
		orientationImage.setAnimation(orientationAnimation);
		
		// 1.5s后显示是否有方向传感器
	 	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		}, 1500);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so the two calls stay paired for each instance.
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_detect);
		
		// 初始化控件
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
		// Dropping the delayed runnables and messages stops them from updating views or starting
		// LoginActivity after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
}
