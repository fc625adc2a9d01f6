/*
 * Shows the basic fields of a TaskDczfPrj (code, name, address, area, a result from
 * DczfInnerResultDef and a description) and writes them back into a project on save. onCreateView
 * runs initView, initData and initClick in that order. initData and setOriginPrj keep origin
 * snapshots of the values, and checkChange compares the views against them. A layout listener on
 * the window reports keyboard visibility to the lister passed to setOnKeyBoardLister, and
 * onDestroyView removes it.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfInnerResultDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

public class DCZFJbxxFragment extends BaseJbxxFragment {
    private View rootView;
    private Context mContext;
    private TextView tvArea, tvCode;
    private EditText etName, etAddress, etDesc;
    /**
     * A TextView despite its prefix: it shows the display value that DczfInnerResultDef maps from
     * the stored result code, not the code itself.
     */
    private TextView etNyjg;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
    private ImageView iv_input_address, iv_input_name, iv_input_nyjg, iv_input_desc;

    private StringBuffer strErr = new StringBuffer();

    /**
     * Set only by the constructor and read by initData, initClick and the address watcher; save
     * writes into its argument, not into this field.
     */
    private TaskDczfPrj prj;

    /**
     * Leaves prj null, so onCreateView builds no view for a fragment made this way.
     */
    public DCZFJbxxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public DCZFJbxxFragment(TaskDczfPrj _prj) {
        prj = _prj;
    }

    /**
     * Source type 1 keeps name, address and description editable, and their icons open the
     * keyboard on the matching field. Any other source type makes all four fields unfocusable and
     * hides their icons, so the page becomes read-only.
     */
    private void initClick() {
        if(prj.getSourceType() == 1){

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
        }else{
            etName.setFocusable(false);
            etName.setFocusableInTouchMode(false);
            etAddress.setFocusable(false);
            etAddress.setFocusableInTouchMode(false);
            iv_input_name.setVisibility(View.GONE);
            iv_input_address.setVisibility(View.GONE);

            etNyjg.setFocusable(false);
            etNyjg.setFocusableInTouchMode(false);
            iv_input_nyjg.setVisibility(View.GONE);
            etDesc.setFocusable(false);
            etDesc.setFocusableInTouchMode(false);
            iv_input_desc.setVisibility(View.GONE);
        }

    }

    private void initData() {
        if (prj != null) {
            // The origin values go through the same StringUtil call that checkChange later
            // compares against, so an untouched field does not count as changed.
            originName = StringUtil.getStringIgnoreCase(prj.getPrjName(), "null", "");
            originAddress = StringUtil.getStringIgnoreCase(prj.getAddress(), "null", "");
            originTbAddress = StringUtil.getStringIgnoreCase(prj.getTbAddress(), "null", "");
            originNyjg = StringUtil.getStringIgnoreCase(prj.getInnerresult(), "null", "");
            originDesc = StringUtil.getStringIgnoreCase(prj.getDesc(), "null", "");

            if(!TextUtils.isEmpty(prj.getCode()))
                tvCode.setText(prj.getCode());

            etName.setText(originName);
            etAddress.setText(originAddress);
            // The tb address is shown as the hint, so it is still visible when the address is
            // empty; save uses it as the address in that case.
            etAddress.setHint(originTbAddress);
            // An empty area or "0" shows as blank. Any other value gets the unit appended, so
            // "12.5" shows as "12.5亩", and save strips the unit again.
            if (TextUtils.isEmpty(prj.getArea()) || "0".equals(prj.getArea())) {
                tvArea.setText("");
                originArea = "";
            } else {
                tvArea.setText(StringUtil.getStringIgnoreCase(prj.getArea(), "null", "") + "亩");
                originArea = StringUtil.getStringIgnoreCase(prj.getArea(), "null", "") + "亩";
            }

            // originNyjg keeps the stored code while the view shows its mapped value; save maps
            // the text back with getInnderResultCode.
            etNyjg.setText(StringUtil.getString(DczfInnerResultDef.getInnderResultValue(originNyjg), ""));
            etDesc.setText(originDesc);

        }
    }

    private void initView() {
        tvCode = rootView.findViewById(R.id.tvCode);
        etName = rootView.findViewById(R.id.etName);
        etAddress = rootView.findViewById(R.id.etAddress);
        tvArea = rootView.findViewById(R.id.tvArea);
        etNyjg = rootView.findViewById(R.id.etNyjg);
        etDesc = rootView.findViewById(R.id.etDesc);
        iv_input_name = rootView.findViewById(R.id.iv_input_name);
        iv_input_address = rootView.findViewById(R.id.iv_input_address);
        iv_input_nyjg = rootView.findViewById(R.id.iv_input_nyjg);
        iv_input_desc = rootView.findViewById(R.id.iv_input_desc);

        // Runs on every layout pass, so showBaord can be called many times with the same value.
        // Example: a root height of 1920 and a visible bottom of 1100 leave a gap of 820, which is
        // more than 640 (a third), so the keyboard counts as shown. A small gap, such as one left
        // by a navigation bar, counts as hidden.
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - rect.bottom;
                boolean bShow = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(bShow);
                }
            }
        };
        // Registered through etAddress, but the listener watches the whole window. onDestroyView
        // removes it through the decor view's observer.
        etAddress.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);


        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This listener is added before initData and setOriginPrj call setText, so text that
                // matches the loaded address does not mark it as edited.
                if (!editable.toString().equals(originAddress)) {
                    // The flag is only ever set to true here; nothing in this class clears it.
                    prj.setAddrEdit(true);
                }
            }
        });
    }

    /**
     * initView must run first because initData and initClick use the views. initClick reads prj
     * without a null check, so the fragment needs the prj constructor. A copy the system restores
     * after the activity is recreated has no prj and no place on the detail screen, which adds new
     * fragments, so it builds no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (prj == null) {
            return null;
        }
        mContext = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_dczf, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed while getActivity still returns the host, before the base class
        // tears down the view.
        if (keyBoardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyBoardLayoutListener);
            keyBoardLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void save(TaskPrj prj1) {

        if (prj1 instanceof TaskDczfPrj) {
            TaskDczfPrj prj = (TaskDczfPrj)prj1;
            prj.setPrjName(etName.getText().toString());
            // An empty address field saves the original tb address as both the address and the tb
            // address.
            if(TextUtils.isEmpty(etAddress.getText().toString())){
                prj.setAddress(originTbAddress);
                prj.setTbAddress(originTbAddress);
            }else {
                prj.setAddress(etAddress.getText().toString());
            }

            // The user cannot edit tvArea, so it holds either blank or the text initData or
            // setOriginPrj built with the unit. Removing the unit gives back the bare number.
            if (tvArea.getText().toString().contains("亩")) {
                //面积 单位
                prj.setArea(tvArea.getText().toString().replace("亩", ""));
            } else {
                prj.setArea(tvArea.getText().toString());

            }
            // The trimmed display text is mapped back to a code. Text with no match falls back to
            // the empty default passed to StringUtil.getString.
            prj.setInnerresult(
                    StringUtil.getString(
                            DczfInnerResultDef.getInnderResultCode(etNyjg.getText().toString().trim()), ""));
            prj.setDesc(etDesc.getText().toString());


        }
    }

    /**
     * The baselines for checkChange. initData fills them first, and setOriginPrj can replace them
     * later.
     */
    private String originName,originAddress,originArea,originNyjg,originDesc,originTbAddress;
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public boolean checkChange() {
        return (etName.getText() != null && !StringUtil.getString(originName, "").equals(StringUtil.getString(etName.getText().toString(), "")))
                || (etAddress.getText() != null && (!StringUtil.getString(originAddress, "").equals(StringUtil.getString(etAddress.getText().toString(), ""))
                ||(!StringUtil.getString(originTbAddress, "").equals(StringUtil.getString(etAddress.getHint().toString(), "")))))
                || (tvArea.getText() != null && !StringUtil.getString(originArea, "").equals(StringUtil.getString(tvArea.getText().toString(), "")))
                || (etNyjg.getText() != null && !StringUtil.getString(DczfInnerResultDef.getInnderResultValue(originNyjg), "").equals(StringUtil.getString(etNyjg.getText().toString(), "")))
                || (etDesc.getText() != null && !StringUtil.getString(originDesc, "").equals(StringUtil.getString(etDesc.getText().toString(), "")));
    }

    @Override
    public void setOriginPrj(TaskPrj prj1) {
        if(prj1 instanceof TaskDczfPrj){
            TaskDczfPrj prj = (TaskDczfPrj)prj1;
            originName = StringUtil.getStringIgnoreCase(prj.getPrjName(), "null", "");
            originAddress = StringUtil.getStringIgnoreCase(prj.getAddress(), "null", "");
            originTbAddress = StringUtil.getStringIgnoreCase(prj.getTbAddress(), "null", "");
            originNyjg = StringUtil.getStringIgnoreCase(prj.getInnerresult(), "null", "");
            originDesc = StringUtil.getStringIgnoreCase(prj.getDesc(), "null", "");

            if (TextUtils.isEmpty(prj.getArea()) || "0".equals(prj.getArea())){
                originArea ="";
                tvArea.setText(originArea);
            }else{
                originArea = StringUtil.getStringIgnoreCase(prj.getArea(), "null", "")+"亩";
                tvArea.setText(originArea);
            }

            // originAddress is updated before this setText, so the address watcher sees matching
            // text and does not set the edit flag.
            etAddress.setText(originAddress);
            etAddress.setHint(originTbAddress);

        }
    }
}
