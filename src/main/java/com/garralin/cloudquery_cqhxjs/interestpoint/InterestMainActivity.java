/*
 * Hosts the favorites screen. onCreate inflates the layout and registers the activity with
 * ActivityCollector, which onDestroy undoes. It then looks up the views before wiring the
 * listeners, because initListeners uses the fields that initViews assigns. A single
 * InterestGroupFragment is added to the frame and kept in currentFragment. The "my" tab only
 * re-shows that fragment, and the "other" tab just shows a toast.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.interestpoint.fragment.InterestGroupFragment;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;

public class InterestMainActivity extends FragmentActivity implements View.OnClickListener {

	private FrameLayout mainFrame;
	private LinearLayout backLayout;
	private TextView titleTv, myInterestTv, otherInterestTv;
	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_main);
		// Paired with removeActivity in onDestroy, so the collector stops tracking this activity
		// once it is destroyed.
		ActivityCollector.addActivity(this);
		fragmentManager = getSupportFragmentManager();
		initViews();
		initListeners();
	}
	
	private void initListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myInterestTv.setOnClickListener(this);
		otherInterestTv.setOnClickListener(this);

		// The fragment is created once here, and the my-interest tab later shows this same
		// instance instead of adding a new one.
		currentFragment = new InterestGroupFragment();
		fragmentManager.beginTransaction().add(R.id.interest_main_frame, currentFragment)
				.show(currentFragment).commit();
		// Marks the first tab as selected, matching the fragment just added.
		myInterestTv.setSelected(true);
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.title_back);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("收藏点");
		myInterestTv = (TextView) findViewById(R.id.my_interest);
		otherInterestTv = (TextView) findViewById(R.id.other_interest);
		mainFrame = (FrameLayout) findViewById(R.id.interest_main_frame);
	}
	
	@Override
	public void onClick(View view) {
		// Views other than the two tabs fall through the switch; the back area has its own
		// listener.
		switch (view.getId()) {
		case R.id.my_interest:
			fragmentManager.beginTransaction().show(currentFragment).commit();
			break;
		case R.id.other_interest:
			Toast.makeText(this, "外部收藏点功能暂无开放", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
