/*
 * Shows the app's about screen: its icon, its name, a version entry that opens VersionActivity,
 * and a web address that is copied to the clipboard on tap. A receiver registered in onCreate
 * listens for the "region.change" action and re-runs the coconstruction visibility check. The
 * resumed and pendingUpdate flags hold that update back until the activity is in the foreground.
 * onDestroy unregisters the receiver.
 */
package com.garralin.cloudquery_cqhxjs;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.util.AppInfoUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

public class AboutActivity extends BaseActivity {

	private ImageView appIconView;
	private TextView appNameView;
	private TextView copyrightView;
	private TextView coconstructionView;
	private View coconstructionDivider;
	private TextView supportView;
	private View versionView;
	private TextView webUrlView;
	
	private RegionChangeReceiver regionChangeReceiver;
	/**
	 * Set true in onResume and false in onPause; the receiver reads it to decide whether the
	 * screen can be updated at once.
	 */
	private boolean resumed = false;
	/**
	 * Set by each region broadcast and cleared once the visibility has been refreshed, either in
	 * the receiver or in the next onResume.
	 */
	private boolean pendingUpdate = false;
	private void initViews()
	{
	    appIconView = (ImageView) findViewById(R.id.activity_about_app_iv);
		appNameView = (TextView) findViewById(R.id.activity_about_app_name);
		copyrightView  = (TextView) findViewById(R.id.activity_about_copyright_tv);
		coconstructionView  = (TextView) findViewById(R.id.activity_about_coconstruction_tv);
		coconstructionDivider = findViewById(R.id.activity_about_coconstruction_divider);
		supportView  = (TextView) findViewById(R.id.activity_about_support_tv);
		versionView  = findViewById(R.id.activity_about_version);
		webUrlView  = (TextView) findViewById(R.id.activity_about_weburl_tv);
		// If reading the icon throws, the launcher drawable is shown instead, so the screen still
		// opens.
		try {
			appIconView.setImageDrawable(AppInfoUtil.getAppIcon(AboutActivity.this));
		} catch (Exception e) {
			appIconView.setImageResource(R.drawable.ic_launcher);
		}
		// A failed name lookup leaves the name blank rather than ending onCreate.
		try {
			appNameView.setText(AppInfoUtil.getAppName(AboutActivity.this));
		} catch (Exception e) {
			appNameView.setText("");
		}
		// Runs only after the views are bound, since it writes to coconstructionView and its
		// divider.
		updateCoconstructionVisibility();
		versionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, VersionActivity.class));
			}
		});
		webUrlView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				// Copies whatever text the view shows at click time, with no label.
				ClipData clipData = ClipData.newPlainText(null, webUrlView.getText());
				cmb.setPrimaryClip(clipData);
				ToastUtil.showMsg(mContext, "已将地址复制到粘贴板");
			}
		});
	}
	
	private void registerRegionReceiver() {
		regionChangeReceiver = new RegionChangeReceiver();
		IntentFilter filter = new IntentFilter("region.change");
		mContext.registerReceiver(regionChangeReceiver, filter);
	}

	private void updateCoconstructionVisibility() {
		// The text and its divider always switch together; GONE rather than INVISIBLE means the
		// hidden rows take no layout space.
		if (Common.isJilinUser(mContext)) {
			coconstructionView.setVisibility(View.VISIBLE);
			coconstructionDivider.setVisibility(View.VISIBLE);
		} else {
			coconstructionView.setVisibility(View.GONE);
			coconstructionDivider.setVisibility(View.GONE);
		}
	}

	private void unregisterRegionReceiver() {
		// The null check and the reset make a second call do nothing.
		if (regionChangeReceiver != null) {
			unregisterReceiver(regionChangeReceiver);
			regionChangeReceiver = null;
		}
	}

	// Updates right away when in the foreground, otherwise defers the update to onResume
	private class RegionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Marked pending first; if the activity is paused, for example behind VersionActivity,
			// onResume applies the change later.
			pendingUpdate = true;
			if (resumed) {
				updateCoconstructionVisibility();
				pendingUpdate = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		this.setTitle(getResources().getText(R.string.str_about));
		initViews();
		// Registered after initViews, so a broadcast can never reach
		// updateCoconstructionVisibility before the views exist.
		registerRegionReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRegionReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Applies a region change that arrived while the activity was paused.
		if (pendingUpdate) {
			updateCoconstructionVisibility();
			pendingUpdate = false;
		}
	}


}
