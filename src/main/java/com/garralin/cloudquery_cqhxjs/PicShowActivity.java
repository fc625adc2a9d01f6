/*
 * Shows full-screen, zoomable pictures in a ViewPager, taking its list and mode from the launching
 * intent and the application object. onCreate reads the "tag" mode and the start position, fetches
 * the picture list from SurveyApp for modes 1 to 4, wires the buttons and then attaches
 * PicPagerAdapter, which sizes itself and loads each page by the same mode. The delete button
 * removes the current picture from that list, announces the change with a "pic.xx" broadcast and
 * closes the screen. Modes 0, 2 and 4 hide both the delete and ok buttons, leaving a view-only
 * screen.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.entity.AttchBean;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示大图
 */
public class PicShowActivity extends Activity {
	private Dialog progressDialog;
	private ImageView okButton;
	private ImageView deleteButton;
	private View backButton;
	private ViewPager picViewPager;
	private PicPagerAdapter adapter;
	/**
	 * Filled from SurveyApp.getPics() for modes 1 to 4; stays null in mode 0, where getCount never
	 * reads it.
	 */
	private List<QuestionAnswerPic> pics;
	private SurveyApp application;
	/**
	 * Only the mode 0 branch of instantiateItem reads these two lists.
	 */
	private List<byte[]> picBytes = new ArrayList<byte[]>();
	private List<AttchBean> attachments = new ArrayList<AttchBean>();
	/**
	 * Read from the "tag" extra, -1 when absent; it picks the list source, the button visibility,
	 * the page count and the way each page is loaded.
	 */
	private int mode = -1;
	private int position; // 跳转到图片的position
	private String landType;
	private boolean isContain; // 为true时不显示最后一张

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_pic_show);
		application = (SurveyApp) getApplication();
		mode = getIntent().getIntExtra("tag", -1);
		position = getIntent().getIntExtra("pos", 0);
		SurveyApp app = (SurveyApp) getApplication();
		// Modes 1 to 4 all take the same list; mode 3 also reads isContain, which hides the last
		// entry.
		if (mode != 0) {
			if (mode == 1) {
				pics = app.getPics();
			} else if (mode == 2) {
				pics = app.getPics();
			} else if (mode == 3) {
				pics = app.getPics();
				isContain = getIntent().getBooleanExtra("isContain", false);
			} else if (mode == 4) {
				pics = app.getPics();
			}
		}
		picViewPager = (ViewPager) findViewById(R.id.pic_vp);
		backButton = findViewById(R.id.bluetitle_back);
		progressDialog = ProgressDilogUtil.getProgressDialog(this);
		progressDialog.setTitle("请稍后...");
		deleteButton = (ImageView) findViewById(R.id.activity_picview_btn_del);
		okButton = (ImageView) findViewById(R.id.activity_picview_btn_ok);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index comes from the pager's current item, so the entry removed is the one
				// on screen; getItemPosition returns POSITION_NONE, so the notify call rebuilds
				// every page.
				pics.remove(picViewPager.getCurrentItem());
				adapter.notifyDataSetChanged();
				// Lets receivers of the "pic.xx" action react to the removal before this screen
				// finishes.
				sendBroadcast(new Intent("pic.xx"));
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 只查看，不可删除
		if (mode == 0 || mode == 2 || mode == 4) {
			deleteButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
		}
		// landType is read from the intent only in mode 4.
		if (mode == 4) {
			landType = getIntent().getStringExtra("landtype");
		}
		findViewById(R.id.bluetitle_tv).setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new PicPagerAdapter();
		picViewPager.setAdapter(adapter);
		// Called after the adapter is attached; ViewPager clamps the index to the range of
		// getCount.
		picViewPager.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/**
	 * Builds each page on demand; the inflated page view is itself the key object, which
	 * isViewFromObject compares by identity.
	 */
	class PicPagerAdapter extends PagerAdapter {
		private List<PhotoView> photoViews = new ArrayList<PhotoView>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Returns 0 for mode 0 and for any unknown mode, so the pager stays empty. In mode 3
			// with isContain, 5 pictures give 4 pages and the last is not shown; an empty list
			// gives 0 rather than -1.
			if (mode != 0) {
				if (mode == 1) {
					return pics.size() == 0 ? 0 : pics.size();
				} else if (mode == 3) {
					// 如果包含最后一个
					if (isContain) {
						return pics.size() == 0 ? 0 : pics.size() - 1;

					} else {
						return pics.size() == 0 ? 0 : pics.size();
					}

				} else if (mode == 2) {
					return pics.size();
				} else if (mode == 4) {
					return pics.size();
				}
			}
			return 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so no page
			// keeps the image of a removed entry.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(
					R.layout.item_pic_viewpager, null);

			PhotoView imageview = (PhotoView) v.findViewById(R.id.img_photo);
			RelativeLayout addSample_p = (RelativeLayout) v
					.findViewById(R.id.addsample_p);
			TextView addSample = (TextView) v
					.findViewById(R.id.activity_picview_addsample);
			TextView sample_name = (TextView) v.findViewById(R.id.sample_name);
			TextView tv_sample_name = (TextView) v
					.findViewById(R.id.tv_sample_name);
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Mode 0 loads from the byte list when it has entries, otherwise from the attachment
			// URL at the same position.
			if (mode == 0) {
				if (picBytes == null || picBytes.size() == 0) {
					Glide.with(PicShowActivity.this)
							.load(attachments.get(position).getUrl())
							.into(imageview);
				} else {
					Glide.with(PicShowActivity.this).asBitmap()
							.load(picBytes.get(position)).into(imageview);
				}
			} else if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
				// Source order for a picture is its URL, then its in-memory bytes, then its local
				// path, then the default icon; each load also shows the default icon on error.
				if (!TextUtils.isEmpty(pics.get(position).getUrl())) {
					Glide.with(PicShowActivity.this)
							.load(pics.get(position).getUrl())
							.apply(new RequestOptions()
									.error(R.mipmap.icon_default))
							.into(imageview);
				} else if (pics.get(position).getPicData() != null
						&& pics.get(position).getPicData().length > 0) {
					Glide.with(PicShowActivity.this).asBitmap()
							.load(pics.get(position).getPicData())
							.apply(new RequestOptions()
									.error(R.mipmap.icon_default))
							.into(imageview);
				} else if (!TextUtils.isEmpty(pics.get(position).getPath())) {
					Glide.with(PicShowActivity.this)
							.load(pics.get(position).getPath())
							.apply(new RequestOptions()
									.error(R.mipmap.icon_default))
							.into(imageview);
				} else {
					Glide.with(PicShowActivity.this)
							.load(R.mipmap.icon_default)
							.apply(new RequestOptions()
									.error(R.mipmap.icon_default))
							.into(imageview);
				}
			}
			// The view must be added here, because destroyItem later removes this same object from
			// the container.
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
