/*
 * Shows and edits the basic details of a TaskWjbsPrj project: name, number and location in
 * editable fields, area as read-only text with a 亩 suffix, and a set of zone-type codes chosen in
 * a full-screen popup. onCreateView inflates the layout and then runs initView, initData and
 * initClick in that order, because filling data and attaching listeners both need the looked-up
 * views. The chosen zone types live in two places: the selected flags of the shared types list,
 * which popup rows toggle, and the comma-joined code string nowStqlx, which the popup's confirm
 * button commits. The origin fields hold baseline values that checkChange compares against, save
 * writes the current values into a project, and setOriginPrj moves the baseline. A global layout
 * listener reports keyboard visibility to a registered OnKeyBoardLister.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WjbsJbxxFragment extends BaseJbxxFragment {

    /**
     * Project passed to the constructor; only initData reads it, so its values fill the views each
     * time the view is created.
     */
    private TaskWjbsPrj taskWjbsPrj;
    private View rootView;
    private EditText et_wjbs_xmmc;
    private EditText et_wjbs_xmbh;
    private EditText et_wjbs_xmzl;
    private TextView tv_wjbs_xmmj;
    private TextView tv_wjbs_stqlx;
    private ImageView iv_input_xmmc;
    private ImageView iv_input_xmbh;
    private ImageView iv_input_zl;
    private ScrollLayout scrollLayout;
    private Context mContext;
    /**
     * Comma-joined codes currently committed, such as "GJGY,SDGY". initData, the confirm button
     * and setOriginPrj write it; save, checkChange and the back button read it, the last to
     * rebuild the selection flags.
     */
    private String nowStqlx;
    /**
     * Baselines for checkChange. originArea keeps the 亩 suffix so it matches the area text exactly
     * as displayed.
     */
    private String originName;
    private String originNum;
    private String originZl;
    private String originArea;
    private String originStqlx;
    private boolean isChange;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * One entry per zone type. The popup adapter gets this same list, so flipping an item's
     * selected flag changes the list directly.
     */
    private List<SttypeItem> types = new ArrayList<>();
    private PopupWindow popupWindow;
    private View popView;
    private View popBack;
    private TextView popTitle;
    private View ly_st_type_bottom;
    private CommonAdapter<SttypeItem> commonAdapter;
    private RecyclerView popRecyclerView;
    private View ly_cancel;
    private View ly_confirm;
    private TextView popRighttv;

    public WjbsJbxxFragment() {
    }

    /**
     * Keeps references rather than arguments in a Bundle. mContext must be an Activity, because
     * showPopupView casts it to reach the window token. scrollLayout is the anchor used to show
     * the popup.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public WjbsJbxxFragment(ScrollLayout scrollLayout, Context context, TaskWjbsPrj taskWjbsPrj) {
        this.scrollLayout = scrollLayout;
        this.mContext = context;
        this.taskWjbsPrj = taskWjbsPrj;
    }

    /**
     * Each icon gives focus to its matching field and opens the keyboard; tapping the zone-type
     * text opens the popup anchored on scrollLayout.
     */
    private void initClick() {
        tv_wjbs_stqlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(scrollLayout);
            }
        });
        iv_input_xmmc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(et_wjbs_xmmc);
            }
        });
        iv_input_xmbh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(et_wjbs_xmbh);
            }
        });
        iv_input_zl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(et_wjbs_xmzl);
            }
        });
    }

    /**
     * Needs initView to have run first. Only non-empty values are written to a field and recorded
     * as its baseline; a null or empty value leaves both the field and its baseline untouched.
     */
    private void initData() {
        if (taskWjbsPrj.getPrjName() != null && !TextUtils.isEmpty(taskWjbsPrj.getPrjName())) {
            et_wjbs_xmmc.setText(taskWjbsPrj.getPrjName());
            originName = taskWjbsPrj.getPrjName();
        }

        if (taskWjbsPrj.getPrjNum() != null && !TextUtils.isEmpty(taskWjbsPrj.getPrjNum())) {
            et_wjbs_xmbh.setText(taskWjbsPrj.getPrjNum());
            originNum = taskWjbsPrj.getPrjNum();
        }

        if (taskWjbsPrj.getZl() != null && !TextUtils.isEmpty(taskWjbsPrj.getZl())) {
            et_wjbs_xmzl.setText(taskWjbsPrj.getZl());
            originZl = taskWjbsPrj.getZl();
        }

        if (taskWjbsPrj.getArea() != null && !TextUtils.isEmpty(taskWjbsPrj.getArea())) {
            tv_wjbs_xmmj.setText(taskWjbsPrj.getArea() + "亩");
            originArea = taskWjbsPrj.getArea() + "亩";
        }

        // Clearing first keeps a second onCreateView from duplicating entries. Each flag comes
        // from a substring test on the raw comma string.
        types.clear();
        types.add(new SttypeItem("GJGY", "国家公园", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("GJGY")));
        types.add(new SttypeItem("ZRBHQ", "自然保护区", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("ZRBHQ")));
        types.add(new SttypeItem("FJMS", "风景名胜区", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("FJMS")));
        types.add(new SttypeItem("SLGY", "森林公园", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("SLGY")));
        types.add(new SttypeItem("DZGY", "地质公园", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("DZGY")));
        types.add(new SttypeItem("SDGY", "湿地公园", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("SDGY")));
        types.add(new SttypeItem("HYGY", "海洋公园等各类自然公园", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("HYGY")));
        types.add(new SttypeItem("HDHP", "重要河道、湖泊管理范围", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("HDHP")));
        types.add(new SttypeItem("YYSY", "饮用水水源保护区", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("YYSY")));
        types.add(new SttypeItem("QT", "其他生态功能区", taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("QT")));

        originStqlx = StringUtil.getString(taskWjbsPrj.getStqlx(), "");
        nowStqlx = StringUtil.getString(originStqlx, "");

        // Turns the stored codes into labels in stored order and skips unknown codes. For example,
        // "ZRBHQ,QT" gives "自然保护区,其他生态功能区" once the trailing comma is removed.
        if (taskWjbsPrj.getStqlx() != null && !TextUtils.isEmpty(taskWjbsPrj.getStqlx())) {
            String[] stqlxs = taskWjbsPrj.getStqlx().split(",");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < stqlxs.length; i++) {
                for (SttypeItem item : types) {
                    if (item.code.equals(stqlxs[i])) {
                        stringBuilder.append(item.label).append(",");
                    }
                }
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            tv_wjbs_stqlx.setText(stringBuilder.toString());
        }
    }

    /**
     * Looks views up in rootView, so it must run after inflation.
     */
    private void initView() {
        et_wjbs_xmmc = (EditText) rootView.findViewById(R.id.et_wjbs_xmmc);
        et_wjbs_xmbh = (EditText) rootView.findViewById(R.id.et_wjbs_xmbh);
        et_wjbs_xmzl = (EditText) rootView.findViewById(R.id.et_wjbs_xmzl);
        tv_wjbs_xmmj = (TextView) rootView.findViewById(R.id.tv_wjbs_xmmj);
        tv_wjbs_stqlx = (TextView) rootView.findViewById(R.id.tv_wjbs_stqlx);
        iv_input_xmmc = (ImageView) rootView.findViewById(R.id.iv_input_xmmc);
        iv_input_xmbh = (ImageView) rootView.findViewById(R.id.iv_input_xmbh);
        iv_input_zl = (ImageView) rootView.findViewById(R.id.iv_input_zl);

        // Compares the visible window frame with the root view height. With a height of 1920 and a
        // visible bottom of 1000, the difference is 920, which is more than 1920 / 3 = 640, so the
        // keyboard counts as showing. The result is reported on every layout pass, even when the
        // state has not changed.
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null) {
                    return;
                }
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight = getActivity().getWindow().getDecorView().getRootView()
                        .getHeight();
                int heightDifference = screenHeight - r.bottom;
                boolean isKeyboardShowing = heightDifference > screenHeight / 3;

                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardShowing);
                }
            }
        };
        et_wjbs_xmmc.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Hides the keyboard first. The popup, its adapter and its listeners are built on the first
     * call and reused on every later call. Both branches show it at the top-left of the anchor's
     * window at full-screen size.
     */
    private void showPopupView(View view) {
        ((InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                ((Activity) mContext).getWindow().getDecorView()
                        .getWindowToken(), 0);
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("选择生态区类型");
            ly_st_type_bottom = popView.findViewById(R.id.ly_st_type_bottom);
            ly_st_type_bottom.setVisibility(View.VISIBLE);
            ly_cancel = popView.findViewById(R.id.ly_cancel);
            ly_confirm = popView.findViewById(R.id.ly_confirm);

            popRighttv = (TextView) popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.GONE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");

            popRecyclerView = (RecyclerView) popView.findViewById(R.id.sttype_recycler);

            // Back discards toggles that were not confirmed. It clears every flag and then sets
            // again each one whose code appears in nowStqlx, so reopening shows the last committed
            // choice.
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (nowStqlx == null || nowStqlx.equals("")) {
                        for (SttypeItem item : types) {
                            item.selected = false;
                        }
                    } else {
                        String nowstqlxs[] = nowStqlx.split(",");
                        for (SttypeItem item : types) {
                            item.selected = false;
                        }
                        for (String nowstqlx : nowstqlxs) {
                            for (SttypeItem item : types) {
                                if (item.code.equals(nowstqlx)) {
                                    item.selected = true;
                                }
                            }
                        }
                    }
                    commonAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Binds each row to one SttypeItem. A tap flips that item's flag and redraws the list;
            // nowStqlx does not change until confirm.
            commonAdapter = new CommonAdapter<SttypeItem>(mContext, SttypeItem.class, R.layout.item_st_type_select) {
                @Override
                protected void convert(ViewHolder holder, final SttypeItem item, int position) {
                    View itemLayout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    tv_num.setText(item.code);
                    tv_name.setText(item.label);
                    iv_select.setSelected(item.selected);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.selected = !item.selected;
                            notifyDataSetChanged();
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            // Hands over the same types list, so flags restored by the back button show up after
            // notifyDataSetChanged.
            commonAdapter.setItems(types);


            // Cancel behaves exactly like back because it invokes back's listener.
            ly_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBack.callOnClick();
                }
            });
            // Commits the flags in list order. With GJGY and SDGY selected, the labels become
            // "国家公园,湿地公园" and the codes "GJGY,SDGY" once the trailing commas are dropped. With
            // nothing selected, both buffers stay empty, so the text is cleared and nowStqlx is
            // built from an empty string.
            ly_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuffer stringBuffer = new StringBuffer();
                    StringBuffer codeBuffer = new StringBuffer();
                    for (SttypeItem item : types) {
                        if (item.selected) {
                            stringBuffer.append(item.label).append(",");
                            codeBuffer.append(item.code).append(",");
                        }
                    }

                    if (stringBuffer.length() == 0) {
                        stringBuffer.append("");
                        codeBuffer.append("");
                    } else {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        codeBuffer.deleteCharAt(codeBuffer.length() - 1);
                    }

                    tv_wjbs_stqlx.setText(stringBuffer.toString());

                    nowStqlx = StringUtil.getString(codeBuffer.toString(), "");

                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
        } else {
            popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
        }

    }

    /**
     * Makes the field focusable, requests focus and asks the input method to show the keyboard for
     * it. It is static so each click listener can pass its own EditText.
     */
    public static void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /**
     * Checks each field against its baseline. For zone types it compares the committed codes in
     * nowStqlx, not the label text on screen, so unconfirmed popup toggles never count as a
     * change.
     */
    @Override
    public boolean checkChange() {
        if (et_wjbs_xmmc.getText() != null && !StringUtil.getString(et_wjbs_xmmc.getText().toString(), "").equals(StringUtil.getString(originName, ""))) {
            isChange = true;
        }
        if (et_wjbs_xmbh.getText() != null && !StringUtil.getString(et_wjbs_xmbh.getText().toString(), "").equals(StringUtil.getString(originNum, ""))) {
            isChange = true;
        }
        if (et_wjbs_xmzl.getText() != null && !StringUtil.getString(et_wjbs_xmzl.getText().toString(), "").equals(StringUtil.getString(originZl, ""))) {
            isChange = true;
        }

        if (tv_wjbs_xmmj.getText() != null && !StringUtil.getString(tv_wjbs_xmmj.getText().toString(), "").equals(StringUtil.getString(originArea, ""))) {
            isChange = true;
        }

        if (tv_wjbs_stqlx.getText() != null && !StringUtil.getString(nowStqlx, "").equals(StringUtil.getString(originStqlx, ""))) {
            isChange = true;
        }

        // isChange is only ever set to true here and never reset, so once any difference is found,
        // every later call returns true even if the fields match again.
        return isChange;
    }

    /**
     * 选择生态区类型
     */
    static class SttypeItem {
        String code;
        String label;
        /**
         * Flipped by row taps, cleared and rebuilt by the back button, and read by confirm.
         */
        boolean selected;

        public SttypeItem(String code, String label, boolean selected) {
            this.code = code;
            this.label = label;
            this.selected = selected;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A copy the system restores after the activity is recreated has no project and no place
        // on the detail screen, which adds new fragments, so it builds no view.
        if (taskWjbsPrj == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_wjbs_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (keyboardLayoutListener != null) {
            // Taken off the window it was added to: the detail screen may have detached this view already.
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Copies the current values into the given project only when it is a TaskWjbsPrj, and needs
     * the views from onCreateView. The area drops its 亩 suffix, so "12.5亩" is saved as "12.5".
     * Zone types come from nowStqlx, so only confirmed choices are saved.
     */
    @Override
    public void save(TaskPrj taskPrj) {
        if (taskPrj instanceof TaskWjbsPrj) {
            TaskWjbsPrj prj = (TaskWjbsPrj) taskPrj;
            if (et_wjbs_xmmc.getText() != null)
                prj.setPrjName(et_wjbs_xmmc.getText().toString());
            if (et_wjbs_xmbh.getText() != null)
                prj.setPrjNum(et_wjbs_xmbh.getText().toString());
            if (et_wjbs_xmzl.getText() != null)
                prj.setZl(et_wjbs_xmzl.getText().toString());
            if (tv_wjbs_xmmj.getText().toString().contains("亩"))
                prj.setArea(tv_wjbs_xmmj.getText().toString().replace("亩", ""));
            else
                prj.setArea(tv_wjbs_xmmj.getText().toString());
            if (nowStqlx != null)
                prj.setStqlx(nowStqlx);
        }
    }

    /**
     * The listener is read on each layout pass, so it can be set before or after the view exists.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Resets the baselines and nowStqlx from the given project, so the next checkChange compares
     * against these values. It also writes the area text, so the views must already exist. A null
     * area leaves both the text and originArea unchanged; an empty one clears the text and stores
     * the empty value as the baseline.
     */
    @Override
    public void setOriginPrj(TaskPrj taskPrj) {
        if (taskPrj instanceof TaskWjbsPrj) {
            TaskWjbsPrj prj = (TaskWjbsPrj) taskPrj;
            originName = prj.getPrjName();
            originNum = prj.getPrjNum();
            originZl = prj.getZl();
            if (prj.getArea() != null) {
                if (!TextUtils.isEmpty(prj.getArea())) {
                    tv_wjbs_xmmj.setText(prj.getArea() + "亩");
                    originArea = prj.getArea() + "亩";
                } else {
                    tv_wjbs_xmmj.setText("");
                    originArea = prj.getArea();
                }
            }
            originStqlx = StringUtil.getString(prj.getStqlx(), "");
            nowStqlx = StringUtil.getString(prj.getStqlx(), "");

        }
    }
}
