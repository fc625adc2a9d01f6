/*
 * A full-screen, transparent dialog holds one scrolling edit field, prefilled with the text passed
 * to setCoot. Confirm accepts non-blank text, trims it, and hands it to OnDrawClickListener
 * without closing the dialog. Back hides the keyboard and then dismisses. setCoot must run before
 * the view is created, because only initView reads mCoor. onResume raises the keyboard after a
 * short delay.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_cqhxjs.util.SoftInputUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

/**
 * Full-screen dialog for typing coordinate text. dismiss and onResume take the context from the
 * views, so a fragment that the system recreates without setContext does not crash on them.
 */
public class InputJzdzbFragment extends DialogFragment {
    private View backGroup;
    private View confirmGroup;
    private EditTextWithScrollView et_group;
    private Context mContext;
    /**
     * This is the initial text. It is copied into the field once, in initView, so later changes do
     * not show until the view is rebuilt.
     */
    private String mCoor;
    private OnDrawClickListener mOnDrawClickListener;

    private void initView(View view) {
        this.backGroup = view.findViewById(R.id.back_group);
        this.confirmGroup = view.findViewById(R.id.title_right_group);
        this.et_group = (EditTextWithScrollView) view.findViewById(R.id.et_group);
        // The field takes focus here so the keyboard request in onResume has a target.
        this.et_group.setFocusable(true);
        this.et_group.setFocusableInTouchMode(true);
        this.et_group.requestFocus();
        // If this is null or empty, the layout's own text stays.
        if (!TextUtils.isEmpty(this.mCoor)) {
            this.et_group.setText(this.mCoor);
        }
        this.backGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputJzdzbFragment.this.dismiss();
            }
        });
        this.confirmGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or whitespace-only input, for example "  " trimming to "", shows a centred
                // toast and never reaches the listener.
                if (InputJzdzbFragment.this.et_group.getText() == null || InputJzdzbFragment.this.et_group.getText().toString().trim().equals("")) {
                    ToastUtil.showMsgInCenterShort(v.getContext(), "请输入坐标");
                } else if (InputJzdzbFragment.this.mOnDrawClickListener != null) {
                    InputJzdzbFragment.this.mOnDrawClickListener.onDrawClicked(InputJzdzbFragment.this.et_group.getText().toString().trim());
                }
            }
        });
    }

    public void setOnDrawClickListener(OnDrawClickListener onDrawClickListener) {
        this.mOnDrawClickListener = onDrawClickListener;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before dismissing so it does not stay on screen after the window
        // goes. This happens only when the focused view is a TextView.
        View focusView = getDialog().getCurrentFocus();
        if (focusView instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        super.dismiss();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, and the theme drops the action bar.
        setStyle(0, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_input_coordinate_jzdzb, null);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 300 ms delay lets the dialog window show before the keyboard is requested against
        // the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputJzdzbFragment.this.showSoftInput(InputJzdzbFragment.this.et_group.getContext());
            }
        }, 300);
    }

    public void showSoftInput(Context context) {
        SoftInputUtil.showSoftInput(context, this.et_group);
    }

    public void hideSoftInput(Context context) {
        SoftInputUtil.hideSoftInput(context, this.et_group);
    }

    /**
     * This only takes effect if called before onCreateView.
     */
    public void setCoot(String coot) {
        this.mCoor = coot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before
        // super.onActivityCreated, which sets the dialog's content view; requesting a feature
        // after content is added throws.
        getDialog().getWindow().requestFeature(1);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // -1 is MATCH_PARENT in both directions, so the window fills the screen.
        getDialog().getWindow().setLayout(-1, -1);
    }

    /**
     * The listener receives the trimmed, non-empty text.
     */
    public interface OnDrawClickListener {
        void onDrawClicked(String str);
    }
}
