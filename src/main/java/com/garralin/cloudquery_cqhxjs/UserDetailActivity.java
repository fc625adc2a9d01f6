/*
 * Displays the profile of a user passed in as a serializable "user" extra. onCreate reads the
 * extra, initViews looks up every view and wires the back button, and bindUser then fills them in,
 * so bindUser must run after initViews. The user's tags and role names decide which optional rows
 * appear and which head image is loaded. The activity stays registered with ActivityCollector for
 * its lifetime.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.entity.UserDetail;
import com.garralin.cloudquery_cqhxjs.regist.PinyinUtil;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

/**
 * 用户资料
 */

public class UserDetailActivity extends Activity {
	private View backButton;
	private ImageView headImage;
	private TextView usernameText;
	private TextView personUsernameText;
	private TextView userTypeText;
	private TextView roleText;
	private TextView provinceText;
	private TextView institutionText;
	private TextView businessTypeText;

	private LinearLayout provinceLayout;
	private LinearLayout businessTypeLayout;

	private LinearLayout provinceDivider;
	private LinearLayout businessTypeDivider;
	private View roleLayout;
	private View roleDivider;

	/**
	 * Null when the extra is missing, in which case bindUser leaves every view at its layout
	 * default.
	 */
	private UserDetail userDetail;

	private void bindUser() {
		if (userDetail != null) {
			personUsernameText.setText(userDetail.getName());
			usernameText.setText(userDetail.getName());
			institutionText.setText(userDetail.getGzdw());
			// The user's provinces are joined into one comma-separated string, which is shown only
			// in the branches that make the province row visible.
			String provinceNames = PinyinUtil.join(userDetail.getSjsf(), ",");
			String problemTypeNames = StringUtil.getString(userDetail.getProblemTypeNames(),"null", "");
			String tags = StringUtil.getString(userDetail.getTags(), "null", "");
			String roleNames = StringUtil.getString(userDetail.getRoleNames(), "null", "");
			// With neither tags nor role names the user is labelled a web administrator and the
			// role row is hidden; otherwise the tags become the type label and the role names fill
			// the role row.
			if(TextUtils.isEmpty(tags) && TextUtils.isEmpty(roleNames)) {
				userTypeText.setText("web端管理员");
				roleLayout.setVisibility(View.GONE);
				roleDivider.setVisibility(View.GONE);
			} else {
				userTypeText.setText(tags);
				roleText.setText(roleNames);
				roleLayout.setVisibility(View.VISIBLE);
				roleDivider.setVisibility(View.VISIBLE);
			}
			// The tags string is matched against user type codes 1 and 2: type 1 shows provinces
			// and hides business types, while type 2 always shows business types.
			if(tags.equals(PubDef.UserType.getStrFromCode(1))) {
				Glide.with(this).load(R.drawable.user_pic).into(headImage);
				provinceLayout.setVisibility(View.VISIBLE);
				provinceDivider.setVisibility(View.VISIBLE);
				businessTypeLayout.setVisibility(View.GONE);
				businessTypeDivider.setVisibility(View.GONE);
				provinceText.setText(provinceNames);
			} else if(tags.equals(PubDef.UserType.getStrFromCode(2))) {
				Glide.with(this).load(R.drawable.expert_head_img).into(headImage);
				businessTypeLayout.setVisibility(View.VISIBLE);
				businessTypeDivider.setVisibility(View.VISIBLE);
				businessTypeText.setText(problemTypeNames);
				// For type 2, role names containing "国家" hide the province row; otherwise the row
				// is shown with the joined provinces.
				if(roleNames.contains("国家")) {
					provinceLayout.setVisibility(View.GONE);
					provinceDivider.setVisibility(View.GONE);
				} else {
					provinceLayout.setVisibility(View.VISIBLE);
					provinceDivider.setVisibility(View.VISIBLE);
					provinceText.setText(provinceNames);
				}
			} else {
				// Any other tags hide both optional rows, and the head image keeps whatever the
				// layout sets.
				provinceLayout.setVisibility(View.GONE);
				provinceDivider.setVisibility(View.GONE);
				businessTypeLayout.setVisibility(View.GONE);
				businessTypeDivider.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		backButton = findViewById(R.id.user_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserDetailActivity.this.finish();
			}
		});
		headImage = findViewById(R.id.user_head_img);
		usernameText = findViewById(R.id.user_username);
		personUsernameText = findViewById(R.id.activity_personinfo_username);
		userTypeText = findViewById(R.id.activity_personinfo_usertype);
		roleText = findViewById(R.id.activity_personinfo_yhlb);
		roleLayout = findViewById(R.id.activity_user_detail_yhlb);
		roleDivider = findViewById(R.id.activity_user_detail_yhlb_divider);
		//专家显示个属地省份
		provinceLayout = findViewById(R.id.activity_personinfo_province);
		provinceText = findViewById(R.id.activity_personinfo_province_tv);
		provinceDivider = findViewById(R.id.activity_personinfo_province_divider);
		//显示业务类型
		businessTypeLayout = findViewById(R.id.activity_personinfo_ywlx);
		businessTypeText = findViewById(R.id.activity_personinfo_ywlx_tv);
		businessTypeDivider = findViewById(R.id.activity_personinfo_ywlx_divider);
		institutionText = findViewById(R.id.activity_personinfo_institution);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_user_detail);
		// Read before initViews and bindUser, because bindUser reads this field.
		userDetail = (UserDetail) getIntent().getSerializableExtra("user");
		initViews();
		bindUser();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
