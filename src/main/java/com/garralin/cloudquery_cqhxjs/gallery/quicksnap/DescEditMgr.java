/*
 * Shows a full-screen editor for a description and hands the typed text back to an
 * ExternalSituationFragment. showLayout(fragment, desc) stores the fragment, inflates or re-shows
 * the layout through addLayout, then pre-fills the text. The right title button passes the text to
 * fragment.setDesc and closes, while the back button closes without saving. Closing goes through
 * backBtnClick, which removes the view and drops it, so the next show inflates a fresh layout.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

public class DescEditMgr extends BaseLayout implements View.OnClickListener{

    private ViewGroup descEditLayout;
    private LinearLayout titleBack;
    private TextView titleTv;
    private TextView titleRightTv;
    private EditText edit;

    /**
     * Receives the edited text; set by the two-argument showLayout, which must run before the
     * right title button is clicked.
     */
    private ExternalSituationFragment fragment;
    public DescEditMgr(Context context, ViewGroup uiContainer, ManagerHub managerHub) {
        super(context, uiContainer, managerHub);
    }

    private void initUI() {
        if (descEditLayout == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without a parent so addLayout can attach it to the container with
            // match-parent params.
            descEditLayout = (ViewGroup) inflater.inflate( R.layout.wy_desc_edit_layout,  null);
        }
        titleBack = descEditLayout.findViewById(R.id.title_back);
        titleTv = descEditLayout.findViewById(R.id.title_tv);
        titleRightTv = descEditLayout.findViewById(R.id.title_right_tv);
        edit = descEditLayout.findViewById(R.id.edit);
        titleTv.setText("外业情况描述");
        titleBack.setOnClickListener(this);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("完成");
        titleRightTv.setOnClickListener(this);
    }

    @Override
    public void destroyLayout() {
        if (descEditLayout != null){
            mUiContainer.removeView(descEditLayout);
            // Dropping the reference makes the next addLayout run initUI again, so unsaved text is
            // discarded.
            descEditLayout = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (descEditLayout != null){
            descEditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return descEditLayout != null && descEditLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void addLayout() {
        // When ViewUtil.checkViewAdded returns false the layout is inflated if needed and added;
        // otherwise it is only made visible again, as after hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, descEditLayout)){
            if (descEditLayout == null){
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(descEditLayout, layoutParams);
        } else {
            descEditLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    public void showLayout(ExternalSituationFragment fragment, String desc){
        this.fragment = fragment;
        showLayout();
        // Runs after showLayout because edit is assigned only once initUI has inflated the layout;
        // a null or empty desc leaves the EditText unchanged, so a layout kept after hiddenLayout
        // keeps its old text.
        if (desc != null && !desc.equals("")) {
            edit.setText(desc);
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                backBtnClick();
                break;
            case R.id.title_right_tv:
                // Saves before closing, because backBtnClick destroys the layout holding the
                // EditText.
                fragment.setDesc(edit.getText().toString());
                backBtnClick();
                break;
            default:
                break;
        }
    }
}
