/*
 * Shows a query form with three text fields and a send button inside the shared UI container, as
 * one screen in the BaseLayout system. The form view is inflated lazily by addLayout on first
 * show, or again after destroyLayout has dropped it. Later calls to addLayout just make it visible
 * again if it is still attached. hiddenLayout only hides the view with GONE, while destroyLayout
 * removes it and clears the field, so any typed text is lost. All three fields share one focus
 * listener, which uses each field's view tag to park its hint while the field is being edited.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

public class CloudVipMultipleMgr extends BaseLayout {
	private View backView;
	private TextView tvTittle;
	private EditText etQueryName, etQueryLayer, etQueryInfo;
	private Button btnSend;
	private ViewGroup queryVipMultipleLayout;

	private View.OnFocusChangeListener onFocusChangeListener;

	public CloudVipMultipleMgr(Context context, ViewGroup p_UiContainer,
			ManagerHub p_Hub) {
		super(context, p_UiContainer, p_Hub);
	}

	private void initClick() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});

		// Hide the hint while the field has focus, restore it afterwards
		onFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				if (hasFocus) {
					// The current hint is saved in the tag before it is cleared, so each focus
					// gain stores whatever hint the field shows at that moment.
					editText.setTag(editText.getHint().toString());
					editText.setHint("");
				} else {
					// This depends on the tag written when focus was gained, since focus loss
					// always follows a gain.
					editText.setHint(editText.getTag().toString());
				}
			}
		};
	}

	private void initUI() {
		queryVipMultipleLayout = (ViewGroup) mInflater.inflate(
				R.layout.cloud_query_multiple, null);
		backView = queryVipMultipleLayout.findViewById(R.id.title_back);
		// Must run before the listener is attached below, because initClick is what creates
		// onFocusChangeListener; attaching it earlier would attach null.
		initClick();
		tvTittle = (TextView) queryVipMultipleLayout.findViewById(R.id.title_tv);
		tvTittle.setText("描述查询");
		etQueryName = (EditText) queryVipMultipleLayout
				.findViewById(R.id.et_multiple_query_name);
		etQueryName.setOnFocusChangeListener(onFocusChangeListener);
		etQueryLayer = (EditText) queryVipMultipleLayout
				.findViewById(R.id.et_multiple_query_layer);
		etQueryLayer.setOnFocusChangeListener(onFocusChangeListener);
		etQueryInfo = (EditText) queryVipMultipleLayout
				.findViewById(R.id.et_multiple_query_info);
		etQueryInfo.setOnFocusChangeListener(onFocusChangeListener);
		btnSend = (Button) queryVipMultipleLayout
				.findViewById(R.id.btn_query_multiple);
	}

	@Override
	protected void addLayout() {
		// A view that is already in the container is only made visible again, so it is never added
		// twice.
		if (!ViewUtil.checkViewAdded(mUiContainer, queryVipMultipleLayout)) {
			// The field is null on first show and after destroyLayout, and in both cases a fresh
			// form is inflated.
			if (queryVipMultipleLayout == null) {
				initUI();
			}

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(queryVipMultipleLayout, lp);
		} else {
			queryVipMultipleLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		super.backBtnClick();
		destroyLayout();
	}

	@Override
	public void destroyLayout() {
		if (queryVipMultipleLayout != null) {
			mUiContainer.removeView(queryVipMultipleLayout);
			// Clearing the reference makes the next addLayout inflate a new form, and it makes
			// isVisible report false.
			queryVipMultipleLayout = null;
		}
	}

	@Override
	public void hiddenLayout() {
		if (queryVipMultipleLayout != null) {
			queryVipMultipleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isLayoutInStack() {
		return super.isLayoutInStack();
	}

	@Override
	protected boolean isVisible() {
		// Reports false both when the form was never built or was destroyed, and when it is hidden
		// with GONE.
		return queryVipMultipleLayout != null
				&& queryVipMultipleLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void removeLayout() {
		super.removeLayout();
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
		((MainActivity)mContext).hideOverlay();
	}

	@Override
	public void showLayoutFromStack() {
		// Restoring from the stack only re-attaches or re-shows the form, without the super call
		// or hiding the overlay.
		addLayout();
	}
}
