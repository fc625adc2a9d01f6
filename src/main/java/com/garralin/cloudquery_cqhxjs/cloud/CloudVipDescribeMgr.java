/*
 * Shows a full-screen "describe query" form with name, image, year and description fields and a
 * send button, titled in code. The layout is inflated on the first show or after destroyLayout and
 * attached to the shared container. hiddenLayout only hides it, while back runs the base handling
 * and then removes and drops it. showLayout also hides the map overlay, but showLayoutFromStack
 * does not.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

public class CloudVipDescribeMgr  extends BaseLayout{

    private ViewGroup queryVipDescribeLayout;
    private View backView;
    private TextView tvTittle;
    private EditText etQueryName,etQueryImage,etQueryYearInfo,etQueryDescribeInfo;
    private Button btnSend;

    public CloudVipDescribeMgr(Context context, ViewGroup uiContainer, ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    private void initUI() {
        queryVipDescribeLayout= (ViewGroup) mInflater.inflate(R.layout.cloud_query_describe, null);
        backView=queryVipDescribeLayout.findViewById(R.id.title_back);
        tvTittle=queryVipDescribeLayout.findViewById(R.id.title_tv);
        // The title is set in code after inflation.
        tvTittle.setText("描述查询");
        etQueryName=queryVipDescribeLayout.findViewById(R.id.et_query_name);
        etQueryImage=queryVipDescribeLayout.findViewById(R.id.et_query_image);
        etQueryYearInfo=queryVipDescribeLayout.findViewById(R.id.et_query_year_info);
        etQueryDescribeInfo=queryVipDescribeLayout.findViewById(R.id.et_query_describe_info);
        btnSend=queryVipDescribeLayout.findViewById(R.id.btn_query_describe);
        initClick();
    }

    @Override
    protected void addLayout(){
        if (!ViewUtil.checkViewAdded(mUiContainer, queryVipDescribeLayout)) {
            if (queryVipDescribeLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(queryVipDescribeLayout, params);
        } else {
            queryVipDescribeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        return (queryVipDescribeLayout!= null && queryVipDescribeLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    public boolean isLayoutInStack() {
        return super.isLayoutInStack();
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
    }

    @Override
    public void backBtnClick() {
        // Base back handling runs before the layout is removed and dropped.
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        if(queryVipDescribeLayout!= null) {
            mUiContainer.removeView(queryVipDescribeLayout);
            queryVipDescribeLayout= null;
        }
    }

    @Override
    public void hiddenLayout() {
        if(queryVipDescribeLayout!= null) {
            queryVipDescribeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideOverlay();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
