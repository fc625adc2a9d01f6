/*
 * Fills a read-only details view for one Gallery, putting its area, name and creation time into
 * three TextViews. onCreateView inflates the layout, binds the views in initView, then runs
 * initData. setOriginGallery swaps the Gallery and calls initData directly, so it relies on
 * onCreateView having already bound the views.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.DecimalFormat;

public class GalleryJbxxFragment extends BaseFragment
{
	private TextView tvArea;
	private TextView tvAddress;
	private TextView tvCreateTime;

	private OnKeyBoardLister onKeyBoardLister;
	private StringBuffer strErr = new StringBuffer();
	private Gallery gallery;

	private View rootView;

	public GalleryJbxxFragment()
	{
	}

	/**
	 * Takes the Gallery to show. With the no-argument constructor it stays null, and initData
	 * writes nothing until setOriginGallery supplies one.
	 */
	@SuppressLint({"NewApi", "ValidFragment"})
	public GalleryJbxxFragment(Gallery gallery)
	{
		this.gallery = gallery;
	}

	private void initData()
	{
		if(null != gallery)
		{
			// When no area is stored but a shape is, the area is derived from the shape and
			// written back into the Gallery, so later calls reuse it. Example: 1333.32 divided by
			// 666.66 is 2.0, formatted as "2.0".
			if(TextUtils.isEmpty(gallery.getMj()) && !TextUtils.isEmpty(gallery.getShape()))
			{
				DecimalFormat df = new DecimalFormat("##0.0");//格式化面积
				double mj = MapUtil.getArea(gallery.getShape());
				gallery.setMj(String.valueOf(df.format(mj / (666.66))));
			}

			// Only the exact string "0" counts as zero here, so a formatted "0.0" takes the else
			// branch and is shown with the unit.
			if(TextUtils.isEmpty(gallery.getMj()) || "0".equals(gallery.getMj()))
			{
				tvArea.setText("");
			}
			else
			{
				tvArea.setText(StringUtil.getStringIgnoreCase(gallery.getMj(),"null","") + "亩");
			}

			tvAddress.setText(StringUtil.getStringIgnoreCase(gallery.getName(),"null",""));
			String time = StringUtil.getStringIgnoreCase(gallery.getCreatTime(),"null","");
			// A blank or "null" time clears the view.
			if(!TextUtils.isEmpty(time))
			{
				tvCreateTime.setText(TimeUtil.stampToDate(time));
			}
			else
			{
				tvCreateTime.setText("");
			}
		}
	}

	private void initView()
	{
		tvAddress = (TextView)rootView.findViewById(R.id.tvAddress);
		tvArea = (TextView)rootView.findViewById(R.id.tvArea);
		tvCreateTime = (TextView)rootView.findViewById(R.id.tvCreateTime);
	}

	/**
	 * Always returns false; the fragment only displays text.
	 */
	@Override
	public boolean checkChange()
	{
		return false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_jbxx_gallery, container,false);
		initView();
		initData();
		return rootView;
	}

	@Override
	public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister)
	{
		this.onKeyBoardLister = onKeyBoardLister;
	}

	public void setOriginGallery(Gallery gallery)
	{
		this.gallery = gallery;
		initData();
	}
}
