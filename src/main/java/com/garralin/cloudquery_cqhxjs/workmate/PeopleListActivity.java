/*
 * Lists the members of a work group passed in by the launching intent, showing each member's
 * avatar, name and role tag. A tap on a member opens their detail screen.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

public class PeopleListActivity extends BaseActivity {
	public final static String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";
	private WorkGroup workGroup;
	private CommonAdapter commonAdapter;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_list);
		// The work group must be present and non-null, since initUI reads its name right away.
		workGroup = (WorkGroup) getIntent().getSerializableExtra(BUNDLE_LIST_KEY);
		initUI();
	}

	private void initUI() {
		setTitle(workGroup.getName());
		recyclerView = findViewById(R.id.recycler_people_all);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		commonAdapter=new CommonAdapter(mContext, Personal.class,R.layout.item_contacts_child) {
			protected void bind(ViewHolder holder, final Personal item, int position) {
				View v = holder.getConvertView();
				final ImageView iv = (ImageView) holder.getView(R.id.iv);
				// A remote avatar is loaded only when accid is non-empty and not the literal text
				// "null". Otherwise a fixed not-enabled icon is shown instead.
				if (!TextUtils.isEmpty(item.getAccid()) && !"null".equals(item.getAccid())) {
					// The same enabled-person icon fills in while loading and on error, and the
					// image is cropped to a circle.
					Glide.with(mContext).load(item.getIconUrl())
							.apply(new RequestOptions().transform(new CircleCropTransformation())
									.placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
							.into(iv);
				} else {
					Glide.with(mContext).load(R.mipmap.icon_person_not_enabled).into(iv);
				}
				TextView tvName = (TextView) holder.getView(R.id.tv_name);
				tvName.setText(item.getName());

				final TextView tvIsLiaison = (TextView) holder.getView(R.id.tv_is_liaison);
				// For a member who is both liaison and admin, the admin label is set last and
				// wins. For example, isLiaison true and isAdmin true shows "管理员".
				if (item.isLiaison() || item.isAdmin()) {
					tvIsLiaison.setVisibility(View.VISIBLE);
					if (item.isLiaison()) {
						tvIsLiaison.setText("联络员");
					}

					if (item.isAdmin()) {
						tvIsLiaison.setText("管理员");
					}
				} else {
					tvIsLiaison.setVisibility(View.GONE);
				}

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The member and the numbers 2 and 1 are passed unchanged to the detail
						// screen.
						PersonalDetailActivity.start(mContext, item, 2, 1);
					}
				});
			}

			@Override
			protected void convert(ViewHolder holder, Object item, int position) {
				bind(holder, (Personal) item, position);
			}
		};
		// Rows come straight from the group's member list; no fetch happens on this screen.
		commonAdapter.setItems(workGroup.getPersonals());
		recyclerView.setAdapter(commonAdapter);
	}

	public static void start(Context context, WorkGroup workGroup) {
		Intent intent = new Intent(context, PeopleListActivity.class);
		intent.putExtra(BUNDLE_LIST_KEY, workGroup);
		context.startActivity(intent);
	}
}
