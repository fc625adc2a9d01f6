/*
 * Shows a TaskXfjbPrj's basic fields (name, code, region, address and description) as a form,
 * keeps the loaded values as originals, and reports through checkChange whether the form now
 * differs from them. onCreateView runs initView, initData and initClick in that order, so views
 * exist before they are filled and wired. Editing controls and the region picker are wired only
 * for a project the user created, and the picker's result comes back in onActivityResult as
 * regionBeanSelect. save copies the form into a project and setOriginPrj resets the baseline. A
 * global layout listener reports keyboard visibility to the registered OnKeyBoardLister.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

public class XFJbxxFragment extends BaseJbxxFragment {
    private View rootView;
    private TaskXfjbPrj prj;
    private EditText etName;
    private EditText etAddress;
    private EditText etDesc;
    private ImageView iv_input_desc,iv_input_address,iv_input_name,iv_xzqdm;
    private TextView tvCode;
    private TextView tvXzqdm;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Request code used to start RegionSelectActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_REGION = 58;
    /**
     * Region currently chosen: built from the original code in initData and setOriginPrj, replaced
     * by the picker's result, and read by checkChange and save.
     */
    private RegionBean regionBeanSelect;
    /**
     * Receives error text from the RegionDatabase name lookups in initData and setOriginPrj.
     */
    StringBuffer strErr = new StringBuffer();

    private String originName;
    private String originCode;
    private String originXzqdm;
    private String originAddress;
    private String originDesc;

    private Context mContext;

    private boolean isChange;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public XFJbxxFragment() {
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Takes the project to show. A fragment made with the empty constructor has prj null, so
     * initData fills nothing and initClick takes its non-editing branch.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public XFJbxxFragment(TaskXfjbPrj prj) {
        this.prj = prj;
    }

    private void initClick() {
        // Each input icon opens the soft keyboard on its own field.
        if (prj != null && prj.isMyCreate()) {
            iv_input_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etName);
                }
            });

            iv_input_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etAddress);
                }
            });

            iv_input_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etDesc);
                }
            });

            tvXzqdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only with a network connection; otherwise a toast asks the
                    // user to turn networking on.
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    } else {
                        Intent intent = new Intent(mContext, RegionSelectActivity.class);
                        intent.putExtra("maxLevel", 3);
                        startActivityForResult(intent, REQUEST_REGION);
                    }

                }
            });

            iv_xzqdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the region icon runs the label's handler, network check included.
                    tvXzqdm.callOnClick();
                }
            });
        }else {
            // For a project the user did not create, address and description cannot take focus and
            // their input icons are hidden. No listeners are attached to the name icon or the
            // region views in this branch, so tapping them does nothing.
            etAddress.setFocusable(false);
            etAddress.setFocusableInTouchMode(false);
            iv_input_address.setVisibility(View.GONE);

            etDesc.setFocusable(false);
            etDesc.setFocusableInTouchMode(false);
            iv_input_desc.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (prj!=null){
            originName = StringUtil.getString(prj.getPrjName(), "null", "");
            originCode = StringUtil.getString(prj.getCode(), "null", "");
            originXzqdm = StringUtil.getString(prj.getXzqdm(), "null", "");
            originAddress = StringUtil.getString(prj.getAddress(), "null", "");
            originDesc = StringUtil.getString(prj.getDesc(), "null", "");

            etName.setText(originName);
            tvCode.setText(originCode);
            etAddress.setText(originAddress);
            etDesc.setText(originDesc);

            // The label shows the name found for the stored region code in the local
            // RegionDatabase. mContext must already be set, and onCreateView sets it before
            // calling this.
            String regionName = RegionDatabase.getInstance(mContext.getApplicationContext()).getRegionNameByCode(originXzqdm, strErr);

            // Seeding the selection with the original code makes checkChange see no region change
            // until the picker returns a different id.
            regionBeanSelect = new RegionBean();
            regionBeanSelect.setId(originXzqdm);
            regionBeanSelect.setName(regionName);

            tvXzqdm.setText(regionName);
        }
    }

    private void initView() {
        etName = (EditText) rootView.findViewById(R.id.etName);
        iv_input_name = (ImageView) rootView.findViewById(R.id.iv_input_name);
        tvCode = (TextView) rootView.findViewById(R.id.tvCode);
        tvXzqdm = (TextView) rootView.findViewById(R.id.tvXzqdm);
        iv_xzqdm = (ImageView) rootView.findViewById(R.id.iv_xzqdm);
        etAddress = (EditText) rootView.findViewById(R.id.etAddress);
        iv_input_address = (ImageView) rootView.findViewById(R.id.iv_input_address);
        etDesc = (EditText) rootView.findViewById(R.id.etDesc);
        iv_input_desc = (ImageView) rootView.findViewById(R.id.iv_input_desc);


        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Example: with a 1920 px root view and a visible frame ending at 1000, 920 px are
                // covered, more than 640, so the keyboard counts as showing. A frame ending at
                // 1800 leaves 120 px and counts as hidden.
                Rect r = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取当前界面可视部分
                int screenHeight = activity.getWindow().getDecorView().getRootView()
                        .getHeight();
                //若不可视区域高度大于屏幕高度的1/3，则说明可能唤起软键盘了
                boolean isKeyboardShowing = (screenHeight - r.bottom) > (screenHeight / 3);
                if (XFJbxxFragment.this.onKeyBoardLister != null) {
                    XFJbxxFragment.this.onKeyBoardLister.showBaord(isKeyboardShowing);
                }
            }
        };
        // Although added through etAddress, the listener is called for layout changes anywhere in
        // the view tree, so it may report the same state many times.
        etAddress.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public boolean checkChange() {

        // All four checks run, and any one difference makes the result true. The code is not
        // compared because this form cannot edit it. The region counts only while a selection
        // exists. Example: original name "A" and field now "B" gives true; picking the same region
        // again keeps the id equal and gives false.
        boolean b = false;

        if (etName.getText()!=null && !StringUtil.getString(etName.getText().toString(),"").equals(StringUtil.getString(originName,""))){
            b = true;
        }

        if (etAddress.getText()!=null && !StringUtil.getString(etAddress.getText().toString(),"").equals(StringUtil.getString(originAddress,""))){
            b = true;
        }

        if (etDesc.getText()!=null && !StringUtil.getString(etDesc.getText().toString(),"").equals(StringUtil.getString(originDesc,""))){
            b = true;
        }

        if (regionBeanSelect!=null && !StringUtil.getString(regionBeanSelect.getId(),"").equals(StringUtil.getString(originXzqdm,""))){
            b = true;
        }

        return b;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored, so the selection and label stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGION:
                    // A null bean clears the selection, so checkChange and save then ignore the
                    // region while the label keeps the old name.
                    regionBeanSelect = (RegionBean) data.getExtras().getSerializable("region");
                    if (regionBeanSelect != null)
                        tvXzqdm.setText(regionBeanSelect.getName());
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first because initData and the click handlers use it.
        mContext = this.getActivity();
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_xfjb, container, false);

        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (layoutListener != null) {
            // Taken off the window it was added to: the detail screen may have detached this view already.
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void save(TaskPrj prj) {
        // Only TaskXfjbPrj instances are written, and any other project type is left untouched.
        // The code is not written back, and without a selection the project's region code is kept.
        if (prj instanceof TaskXfjbPrj){
            TaskXfjbPrj xfJbPrj = (TaskXfjbPrj)prj;
            if (regionBeanSelect !=null )
                xfJbPrj.setXzqdm(regionBeanSelect.getId());

            if (etName.getText()!=null)
                xfJbPrj.setPrjName(etName.getText().toString());

            if (etAddress.getText()!=null)
                xfJbPrj.setAddress(etAddress.getText().toString());

            if (etDesc.getText()!=null)
                xfJbPrj.setDesc(etDesc.getText().toString());
        }
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {
        // Resets the baseline without touching the form fields, so after a save the current values
        // compare as unchanged. It reads mContext, which is only set in onCreateView.
        if (prj instanceof TaskXfjbPrj){
            TaskXfjbPrj xfJbPrj = (TaskXfjbPrj)prj;
            originName = StringUtil.getString(xfJbPrj.getPrjName(), "null", "");
            originCode = StringUtil.getString(xfJbPrj.getCode(), "null", "");
            originXzqdm = StringUtil.getString(xfJbPrj.getXzqdm(), "null", "");
            originAddress = StringUtil.getString(xfJbPrj.getAddress(), "null", "");
            originDesc = StringUtil.getString(xfJbPrj.getDesc(), "null", "");

            String regionName = RegionDatabase.getInstance(mContext.getApplicationContext()).getRegionNameByCode(originXzqdm, strErr);

            regionBeanSelect = new RegionBean();
            regionBeanSelect.setId(originXzqdm);
            regionBeanSelect.setName(regionName);
        }
    }
}
