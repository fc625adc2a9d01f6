/*
 * Shows the mission media stored in Common as swipeable pages and lets the user confirm, delete or
 * save the current one. onCreate decodes each media's bytes into an ImageView page, either as one
 * page in single mode or as all pages rotated to start at the requested media index. Because pages
 * skip media without data, each PicPage carries its media's index, and delete and save find the
 * media by that index rather than by page position. Results go back through setResult, or on
 * Lollipop and older through a broadcast that carries the request code.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garralin.cloudquery_cqhxjs.adapter.PicPagerAdapter;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ImageUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PicViewActivity extends Activity implements ViewPager.OnPageChangeListener {
	private List<PicPage> pages = new ArrayList<>();
	private List<MissionMedia> medias;
	private ImageView deleteButton;
	private ImageView okButton;
	private ImageView saveButton;
	/**
	 * This is a page position, not a media index; it starts at 0, and only onPageSelected updates
	 * it.
	 */
	private int currentIndex; // 当前查看的图片是第几个
	private boolean isShowSingle = false; // 是否只显示单张图
	private StringBuffer buffer = new StringBuffer();
	private boolean pendingFlag = false;
	private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_view);
		ActivityCollector.addActivity(this);
		SurveyApp app = (SurveyApp) getApplication();
		app.setPreview(false);
		isShowSingle = getIntent().getBooleanExtra("isShowSingle", false);
		// showIndex是要先显示的图片的index
		int showIndex = getIntent().getIntExtra("index", -1);
		requestCode = getIntent().getIntExtra("request_code", -1);
		// Read once here; pages are built from its entries only during onCreate.
		medias = Common.getPrevMissionMedias();
		// Single mode needs exactly one media. With isShowSingle and any other count, no pages are
		// built. The single page gets the media's own index.
		if (isShowSingle && medias.size() == 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView image = new ImageView(this);
			image.setImageBitmap(ImageUtil.decodeByteArray(medias.get(0).data));
			pages.add(new PicPage(image, medias.get(0).index));
		} else if (!isShowSingle) {
			if (showIndex == 1) { // 如果是从1开始，则显示现有所有图片，但显示顺序就是他们在数组中的顺序
				for (int i = 0; i < medias.size(); i++) {
					// Entries with null data get no page, so page positions can fall behind media
					// positions.
					if (null != medias.get(i).data) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						ImageView image = new ImageView(this);
						image.setImageBitmap(ImageUtil
								.decodeByteArray(medias.get(i).data));
						pages.add(new PicPage(image, medias.get(i).index));
					}
				}
			} else { // 否则的话，显示顺序改变，先显示showIndex右边的图片，再循环～～
				// 先找到showindex对应的数组位置
				int position = 0;
				// If no media has index showIndex, position stays 0 and the natural order is kept.
				// For media indices 1, 2, 3, 4 and showIndex 3, position is 2 and the pages come
				// out as 3, 4, 1, 2.
				for (int i = 0; i < medias.size(); i++) {
					if (medias.get(i).index == showIndex) {
						position = i;
						break;
					}
				}
				// 从此开始显示到最后一张
				for (int i = position; i < medias.size(); i++) {
					if (null != medias.get(i).data) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						ImageView image = new ImageView(this);
						image.setImageBitmap(ImageUtil
								.decodeByteArray(medias.get(i).data));
						pages.add(new PicPage(image, medias.get(i).index));
					}
				}
				// 从第一张到当前位置
				for (int i = 0; i <= position - 1; i++) {
					if (null != medias.get(i).data) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						ImageView image = new ImageView(this);
						image.setImageBitmap(ImageUtil
								.decodeByteArray(medias.get(i).data));
						pages.add(new PicPage(image, medias.get(i).index));
					}
				}
			}
		}
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PicPagerAdapter(pages));
		// Only onPageSelected has an effect; it keeps currentIndex in step with the visible page,
		// and the other callbacks just log.
		viewpager.setOnPageChangeListener(this);
		okButton = (ImageView) findViewById(R.id.activity_picview_btn_ok);
		deleteButton = (ImageView) findViewById(R.id.activity_picview_btn_del);
		saveButton = (ImageView) findViewById(R.id.activity_picview_btn_save);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On API 21 and lower, the result is sent as a "com.leader.activity_for_result"
				// broadcast that carries the result and request codes; on newer versions it goes
				// through setResult.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = new Intent();
					intent.setAction("com.leader.activity_for_result");
					intent.putExtra("isDel", false);
					intent.putExtra("result_code", Activity.RESULT_OK);
					intent.putExtra("request_code", requestCode);
					sendBroadcast(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("isDel", false);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurrentPic();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	/**
	 * Asks for confirmation. On yes, it records the chosen media with Common.setDelMedia and
	 * returns isDel true by the same two paths as the ok button. In single mode, the media is
	 * recorded only when it is the only one.
	 */
	private void showDeleteDialog() {
		MessageDialog2 dialog = new MessageDialog2(this, null, "确定删除这张图片吗？",
				2);
		dialog.setListener(new MessageDialog2.OnMessageListener() {
			@Override
			public void onPositive(MessageDialog2 dialog) {
				dialog.dismiss();
				if (isShowSingle && medias.size() == 1) {
					Common.setDelMedia(medias.get(0));
				} else if (!isShowSingle) {
					for (int i = 0; i < medias.size(); i++) {
						// Matches by media index, because page positions and media positions can
						// differ.
						if (pages.get(currentIndex).index == medias.get(i).index) {
							Common.setDelMedia(medias.get(i));
							break;
						}
					}
				}
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = new Intent();
					intent.setAction("com.leader.activity_for_result");
					intent.putExtra("isDel", true);
					intent.putExtra("result_code", Activity.RESULT_OK);
					intent.putExtra("request_code", requestCode);
					sendBroadcast(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("isDel", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onNegative(MessageDialog2 dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setSize(Double.valueOf(0.85), Double.valueOf(0.22));
	}

	/**
	 * request_code goes both into the extra and to startActivityForResult, so the broadcast path
	 * on older versions can report it back.
	 */
	public static void start(Activity context, int index, Boolean isSingle,
			int request_code) {
		Intent intent = new Intent(context, PicViewActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("isShowSingle", isSingle);
		intent.putExtra("request_code", request_code);
		context.startActivityForResult(intent, request_code);
	}

	/**
	 * 保存当前图片
	 */
	private void saveCurrentPic() {
		// Finds the media shown on the current page by its index and writes that media's raw
		// bytes, not the decoded bitmap.
		for (int i = 0; i < medias.size(); i++) {
			if (pages.get(currentIndex).index == medias.get(i).index) {
				try {
					// Uses a millisecond timestamp as the name, so saves made at different moments
					// go to different files.
					String filename = System.currentTimeMillis() + ".jpg";
					ImageUtil.saveToSDCard(medias.get(i).data,
							SurveyApp.SAVE_PIC_PATH, filename);
					// Asks the media scanner to add the new file to the media database, so other
					// apps can list it.
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(
							Uri.fromFile(new File(SurveyApp.SAVE_PIC_PATH,
									filename)));
					sendBroadcast(intent);
					ToastUtil.showMsg(this, "保存至" + SurveyApp.SAVE_PIC_PATH
							+ File.separator + filename);
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtil.showMsg(this, "保存失败：" + e.getMessage());
				}
				// Stops at the first media whose index matches.
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtils.i("haha", "onPageScrollStateChanged: " + state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogUtils.i("haha", "onPageScrolled: " + position + ", " + positionOffset + ", "
				+ positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		LogUtils.i("haha", "onPageSelected: " + position);
		// Keeps the page position that delete and save read.
		currentIndex = position;
	}

	/**
	 * Pairs a decoded page view with the index field of the media it was built from.
	 */
	public static class PicPage {
		public ImageView image;
		public int index;

		public PicPage(ImageView image, int index) {
			this.image = image;
			this.index = index;
		}
	}
}
