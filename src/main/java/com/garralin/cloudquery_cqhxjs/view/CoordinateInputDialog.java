/*
 * Full-screen dialog fragment that collects a coordinate string and hands it, trimmed, to an
 * OnInputListener when the title's right-hand control is tapped. onCreate sets the style,
 * onCreateView inflates and wires the layout, and onActivityCreated makes the window borderless
 * and full-screen. Each onResume opens the keyboard after a short delay, and dismiss closes the
 * keyboard before the dialog goes.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_cqhxjs.util.SoftInputUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

public class CoordinateInputDialog extends DialogFragment {
    private View backGroup;
    private View titleRightGroup;
    private EditTextWithScrollView coordinateInput;

    private Context context;

    public interface OnInputListener {
        void onInput(String coordinates);
    }

    /**
     * Receives the trimmed text; the dialog stays open after a valid entry, so the listener has to
     * dismiss it.
     */
    private OnInputListener listener;

    private void initViews(View view) {
        backGroup = view.findViewById(R.id.back_group);
        titleRightGroup = view.findViewById(R.id.title_right_group);
        coordinateInput = (EditTextWithScrollView) view.findViewById(R.id.et_group);
        coordinateInput.setFocusable(true);
        coordinateInput.setFocusableInTouchMode(true);
        // Focus is taken here so that this field holds it when the keyboard is shown from
        // onResume.
        coordinateInput.requestFocus();

        backGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleRightGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null, empty and whitespace-only input is refused with a toast; for example "  "
                // trims to "" and never reaches the listener.
                if (coordinateInput.getText() == null || coordinateInput.getText().toString().trim().equals("")) {
                    ToastUtil.showMsgInCenterShort(v.getContext(), "请输入坐标");
                    return ;
                }
                if (listener != null) {
                    listener.onInput(coordinateInput.getText().toString().trim());
                }
            }
        });
    }

    /**
     * This context is used to show the keyboard in onResume. Set it before
     * showing the dialog; a dialog that the system recreates has none and uses the input's own.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard(Context context) {
        //显示键盘,确保焦点在输入框中
        SoftInputUtil.showSoftInput(context, coordinateInput);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through whichever view has focus, and only when that view is a
        // text view; super.dismiss then closes the fragment.
        View v = getDialog().getCurrentFocus();
        if (v instanceof TextView) {
            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run before super, which puts the fragment's view into the dialog, because window
        // features can only be requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 充满全屏
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout_width and layout_height are not
        // applied here.
        View rootView = inflater.inflate(R.layout.layout_input_coordinate_group, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler binds to the main looper because onResume runs there; the 300 ms post
        // repeats on every resume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context != null ? context : coordinateInput.getContext());
            }
        }, 300);
    }
}
