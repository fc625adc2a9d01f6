/*
 * Shows and edits the basic fields of a TaskXcJgPrj: name, number, zone, area, type and remark.
 * onCreateView inflates the layout, initView binds the views and registers a keyboard listener,
 * and initData then fills the fields, builds the type list and records each shown value as an
 * origin value. Tapping the type field opens a full-screen popup list, and the picked entry's name
 * is written back into that field. checkChange compares the current texts with the origin values,
 * and save writes the texts into a given task, with the area's unit suffix removed and the type
 * name turned back into its code.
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
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Type;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * With the no-argument constructor xcJgPrj stays null, so initData fills no field and leaves types
 * empty.
 */
public class XCJGJbxxFragment extends BaseJbxxFragment {
    /**
     * Set through setOnKeyBoardLister and read on every global layout pass; while it is null,
     * keyboard changes are reported to no one.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept so that onDestroyView can hand the same instance to removeOnGlobalLayoutListener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    private TextView tvXmmcXcjg, tvXmbhXcjg, tvSzqyXcjg,
            xmlxKeyTv, xmlxValueTv,
            tvXmmjKeyXcjg, tvXmmjValueXcjg,
            tvBzXcjg;

    private EditText etXmmcXcjg, etXmbhXcjg, etBzXcjg;
    private ImageView iv_input_name, iv_input_bh, iv_input_bz;

    private Context mContext;
    private ViewGroup rootView;
    private View popView, popBack;
    private RecyclerView popRecyclerView;
    private TextView popTitle;
    private CommonAdapter<Type> commonAdapter;
    private PopupWindow popupWindow;
    /**
     * Backing list of the popup adapter, handed over by reference in showBslxPopupView; initData
     * clears and refills it, and the item click handler resets the selection flags on it.
     */
    private List<Type> types = new ArrayList<>();


    private TaskXcJgPrj xcJgPrj;

    /**
     * Values as first shown, compared by checkChange; each stays null when its source was null or
     * empty. The area value keeps the unit suffix so it matches the displayed text.
     */
    private String originXmmc, originXmbh, originSzqy, originArea, originXmlx, originBz;
    /**
     * Holds the result of the last comparison in checkChange; because it is a field, a call in
     * which every field is empty returns the value left by the previous call.
     */
    private boolean isChange;

    public XCJGJbxxFragment() {

    }

    /**
     * Stores the task that initData, the popup title and both type-name lookups read.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public XCJGJbxxFragment(TaskXcJgPrj xcJgPrj) {
        this.xcJgPrj = xcJgPrj;
    }

    /**
     * Refills labels, fields and origin values from another task, so it needs the views and must
     * run after onCreateView. Arguments that are not TaskXcJgPrj are ignored, and a null or empty
     * value leaves the earlier text and origin in place. The types list is not rebuilt here.
     */
    @Override
    public void setOriginPrj(TaskPrj taskPrj) {
        if (taskPrj instanceof TaskXcJgPrj) {
            TaskXcJgPrj task = (TaskXcJgPrj) taskPrj;
            if (task != null) {
                //xcJgPrj  3矿   4土
                if (task.getBizId().equals("3")) {
                    tvXmmcXcjg.setText("巡查名称：");
                    tvXmbhXcjg.setText("巡查编号：");
                    xmlxKeyTv.setText("巡查类型：");
                    tvXmmjKeyXcjg.setText("地块面积：");
                } else if (task.getBizId().equals("4")) {
                    tvXmmcXcjg.setText("项目名称：");
                    tvXmbhXcjg.setText("项目编号：");
                    xmlxKeyTv.setText("项目类型：");
                    tvXmmjKeyXcjg.setText("项目面积：");
                }

                if (task.getPrjName() != null && !TextUtils.isEmpty(task.getPrjName())) {
                    etXmmcXcjg.setText(task.getPrjName());
                    originXmmc = task.getPrjName();
                }
                if (task.getPrjNum() != null && !TextUtils.isEmpty(task.getPrjNum())) {
                    etXmbhXcjg.setText(task.getPrjNum());
                    originXmbh = task.getPrjNum();
                }
                if (task.getZone() != null && !TextUtils.isEmpty(task.getZone())) {
                    tvSzqyXcjg.setText(task.getZone());
                    originSzqy = task.getZone();
                }
                if (task.getArea() != null && !TextUtils.isEmpty(task.getArea())) {
                    // The unit suffix is appended for display and stored the same way in the
                    // origin value, e.g. area "12.5" shows and records "12.5亩".
                    tvXmmjValueXcjg.setText(task.getArea() + "亩");
                    originArea = task.getArea() + "亩";
                }
                if (task.getXclx() != null && !TextUtils.isEmpty(task.getXclx())) {
                    // The code is turned into a display name through the constructor task's bizId,
                    // not the argument's; an unknown code is shown as is.
                    xmlxValueTv.setText(getXmlxByCode(task.getXclx()));
                    originXmlx = getXmlxByCode(task.getXclx());
                }
                if (task.getBz() != null && !TextUtils.isEmpty(task.getBz())) {
                    etBzXcjg.setText(task.getBz());
                    originBz = task.getBz();
                }
            }
        }
    }

    /**
     * Maps codes "1" to "3" to display names, picking the table by the bizId of the constructor
     * task; e.g. bizId "4" with code "2" gives "批后监管项目". Any other code, or a bizId other than "3"
     * or "4", returns the code unchanged.
     */
    private String getXmlxByCode(String code) {
        String result = code;

        //xcJgPrj  3矿   4土
        if (xcJgPrj.getBizId().equals("3")) {
            if (code.equals("1")) {
                result = "矿山违法巡查";
            } else if (code.equals("2")) {
                result = "土地违法巡查";
            } else if (code.equals("3")) {
                result = "测量标志点巡查";
            }
        } else if (xcJgPrj.getBizId().equals("4")) {
            if (code.equals("1")) {
                result = "土地整治项目";
            } else if (code.equals("2")) {
                result = "批后监管项目";
            } else if (code.equals("3")) {
                result = "农民建房项目";
            }
        }

        return result;
    }

    /**
     * Inverse of getXmlxByCode, used by save; e.g. bizId "3" with "测量标志点巡查" gives "3". Text found
     * in neither table comes back unchanged, so a raw code that was shown as is is saved as the
     * same code.
     */
    private String getCodeByXmlx(String name) {
        String result = name;

        if (xcJgPrj.getBizId().equals("3")) {
            if (name.equals("矿山违法巡查")) {
                result = "1";
            } else if (name.equals("土地违法巡查")) {
                result = "2";
            } else if (name.equals("测量标志点巡查")) {
                result = "3";
            }
        } else if (xcJgPrj.getBizId().equals("4")) {
            if (name.equals("土地整治项目")) {
                result = "1";
            } else if (name.equals("批后监管项目")) {
                result = "2";
            } else if (name.equals("农民建房项目")) {
                result = "3";
            }
        }

        return result;
    }

    /**
     * mContext must be set before anything opens the popup, and initView must run before initData
     * because initData writes into the views that initView binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_xcjg, container, false);
        initView();
        initData();
        return rootView;
    }

    /**
     * Hands the stored keyboard listener to the decor view's observer for removal once the view is
     * torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void initView() {
        tvXmmcXcjg = rootView.findViewById(R.id.tv_xmmc_xcjg);
        etXmmcXcjg = rootView.findViewById(R.id.et_xmmc_xcjg);

        tvXmbhXcjg = rootView.findViewById(R.id.tv_xmbh_xcjg);
        etXmbhXcjg = rootView.findViewById(R.id.et_xmbh_xcjg);

        tvSzqyXcjg = rootView.findViewById(R.id.tv_szqy_xcjg);

        xmlxKeyTv = rootView.findViewById(R.id.xmlx_key_tv);
        xmlxValueTv = rootView.findViewById(R.id.xmlx_value_tv);
        tvXmmjKeyXcjg = rootView.findViewById(R.id.tv_xmmj_key_xcjg);
        tvXmmjValueXcjg = rootView.findViewById(R.id.tv_xmmj_value_xcjg);
        tvBzXcjg = rootView.findViewById(R.id.tv_bz_xcjg);
        etBzXcjg = rootView.findViewById(R.id.et_bz_xcjg);

        iv_input_name = rootView.findViewById(R.id.iv_input_name);
        iv_input_bh = rootView.findViewById(R.id.iv_input_bh);
        iv_input_bz = rootView.findViewById(R.id.iv_input_bz);

        //键盘状态监听listener
        etXmmcXcjg.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // r receives the visible part of the window; whatever lies between r.bottom and
                // the root view's height is counted as covered by the keyboard.
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //计算键盘所占的高度
                int heightDifference = screenHeight - r.bottom;
                // The keyboard counts as shown only when the covered strip exceeds a third of the
                // height: with a height of 1920 and r.bottom 1100 the gap is 820, above 640, so
                // true; a gap of 100 stays false. This runs on every layout pass, so the same
                // value can be reported many times.
                boolean isKeyboardShow = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardShow);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard first, then builds the popup on the first call and reuses it on
     * later calls. Both branches show it at the top-left corner.
     */
    private void showBslxPopupView(View view) {
        ((InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            // The title depends on bizId; a null task or any bizId other than "3" gets the
            // project-type title.
            if (xcJgPrj != null && xcJgPrj.getBizId().equals("3")) {
                popTitle.setText("选择巡查类型");
            } else {
                popTitle.setText("选择项目类型");
            }

            popRecyclerView = popView.findViewById(R.id.sttype_recycler);
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Each row shows one Type's number, name and selection flag.
            commonAdapter = new CommonAdapter(mContext, Type.class, R.layout.item_xmyt_single_select) {
                protected void bind(ViewHolder holder, Type type, int position) {
                    View llSelectLayout = holder.getView(R.id.item_layout);
                    TextView tvTypeNum = (TextView) holder.getView(R.id.tv_num);
                    TextView tvTypeName = (TextView) holder.getView(R.id.tv_name);
                    ImageView ivSelectImg = (ImageView) holder.getView(R.id.iv_select);

                    tvTypeNum.setText(type.num);
                    tvTypeName.setText(type.name);
                    ivSelectImg.setSelected(type.isSelect);

                    llSelectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Single selection: the flag is cleared on every entry of types before
                            // the clicked entry's flag is flipped. The list is then redrawn, the
                            // name is copied into the type field and the popup closes.
                            for (Type type1 : types) {
                                type1.isSelect = false;
                            }
                            type.isSelect = !type.isSelect;
                            notifyDataSetChanged();
                            xmlxValueTv.setText(type.name);
                            popupWindow.dismiss();
                        }
                    });
                }

                @Override
                protected void convert(ViewHolder holder, Object item, int position) {
                    bind(holder, (Type) item, position);
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            // The list is shared by reference, so entries that initData added are the ones shown.
            commonAdapter.setItems(types);
            // A width and height of -1 make the popup fill the window, and true makes it focusable
            // so that the back key and touches reach it.
            popupWindow = new PopupWindow(popView, -1, -1, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
            popupWindow.setFocusable(true); //设置pw可获取及操作Focus
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
    }


    /**
     * Clears types and rebuilds three entries for bizId "3" or "4". An entry is marked selected
     * when its code equals the task's xclx, so a null xclx selects none. With any other bizId the
     * list stays empty and the popup shows no rows.
     */
    private void initData() {
        //xcJgPrj  3矿   4土
        if (xcJgPrj != null) {
            types.clear();
            if (xcJgPrj.getBizId().equals("3")) {
                tvXmmcXcjg.setText("巡查名称：");
                tvXmbhXcjg.setText("巡查编号：");
                xmlxKeyTv.setText("巡查类型：");
                tvXmmjKeyXcjg.setText("地块面积：");

                // Arguments are the code, the display name and whether the entry starts out
                // selected.
                types.add(new Type("1", "矿山违法巡查", xcJgPrj.getXclx() == null ? false : xcJgPrj.getXclx().equals("1")));
                types.add(new Type("2", "土地违法巡查", xcJgPrj.getXclx() == null ? false : xcJgPrj.getXclx().equals("2")));
                types.add(new Type("3", "测量标志点巡查", xcJgPrj.getXclx() == null ? false : xcJgPrj.getXclx().equals("3")));
            } else if (xcJgPrj.getBizId().equals("4")) {
                tvXmmcXcjg.setText("项目名称：");
                tvXmbhXcjg.setText("项目编号：");
                xmlxKeyTv.setText("项目类型：");
                tvXmmjKeyXcjg.setText("项目面积：");

                types.add(new Type("1", "土地整治项目", xcJgPrj.getXclx() == null ? false : xcJgPrj.getXclx().equals("1")));
                types.add(new Type("2", "批后监管项目", xcJgPrj.getXclx() == null ? false : xcJgPrj.getXclx().equals("2")));
                types.add(new Type("3", "农民建房项目", xcJgPrj.getXclx() == null ? false : xcJgPrj.getXclx().equals("3")));
            }

            if (xcJgPrj.getPrjName() != null && !TextUtils.isEmpty(xcJgPrj.getPrjName())) {
                etXmmcXcjg.setText(xcJgPrj.getPrjName());
                originXmmc = xcJgPrj.getPrjName();
            }
            if (xcJgPrj.getPrjNum() != null && !TextUtils.isEmpty(xcJgPrj.getPrjNum())) {
                etXmbhXcjg.setText(xcJgPrj.getPrjNum());
                originXmbh = xcJgPrj.getPrjNum();
            }
            if (xcJgPrj.getZone() != null && !TextUtils.isEmpty(xcJgPrj.getZone())) {
                tvSzqyXcjg.setText(xcJgPrj.getZone());
                originSzqy = xcJgPrj.getZone();
            }
            if (xcJgPrj.getArea() != null && !TextUtils.isEmpty(xcJgPrj.getArea())) {
                tvXmmjValueXcjg.setText(xcJgPrj.getArea() + "亩");
                originArea = xcJgPrj.getArea() + "亩";
            }
            if (xcJgPrj.getXclx() != null && !TextUtils.isEmpty(xcJgPrj.getXclx())) {
                xmlxValueTv.setText(getXmlxByCode(xcJgPrj.getXclx()));
                originXmlx = getXmlxByCode(xcJgPrj.getXclx());
            }
            if (xcJgPrj.getBz() != null && !TextUtils.isEmpty(xcJgPrj.getBz())) {
                etBzXcjg.setText(xcJgPrj.getBz());
                originBz = xcJgPrj.getBz();
            }

        }

        // The click listeners are set even when xcJgPrj is null.
        xmlxValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBslxPopupView(v);
            }
        });

        iv_input_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(etXmmcXcjg);
            }
        });
        iv_input_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(etXmbhXcjg);
            }
        });
        iv_input_bz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(etBzXcjg);
            }
        });
    }


    /**
     * Checks name, number, zone, type, area and remark in that order and returns true at the first
     * non-empty field whose text differs from its origin. An emptied field is skipped, so clearing
     * a field on its own is not reported as a change. If a compared field matches its origin, the
     * result is false.
     */
    @Override
    public boolean checkChange() {
        //判断用户是否进行了修改
        if (etXmmcXcjg.getText() != null
                && !etXmmcXcjg.getText().toString().equals("")) {
            isChange = !etXmmcXcjg.getText().toString().equals(originXmmc);
            if (isChange) {
                return isChange;
            }
        }
        if (etXmbhXcjg.getText() != null
                && !etXmbhXcjg.getText().toString().equals("")) {
            isChange = !etXmbhXcjg.getText().toString().equals(originXmbh);
            if (isChange) {
                return isChange;
            }
        }

        if (tvSzqyXcjg.getText() != null
                && !tvSzqyXcjg.getText().toString().equals("")) {
            isChange = !tvSzqyXcjg.getText().toString().equals(originSzqy);
            if (isChange) {
                return isChange;
            }
        }

        if (xmlxValueTv.getText() != null
                && !xmlxValueTv.getText().toString().equals("")) {
            // The type is compared by display name, because its origin value is stored as the name
            // rather than the code.
            isChange = !xmlxValueTv.getText().toString().equals(originXmlx);
            if (isChange) {
                return isChange;
            }
        }

        if (tvXmmjValueXcjg.getText() != null
                && !tvXmmjValueXcjg.getText().toString().equals("")) {
            // The area text still carries the unit suffix here, which matches how originArea was
            // recorded.
            isChange = !tvXmmjValueXcjg.getText().toString().equals(originArea);
            if (isChange) {
                return isChange;
            }
        }

        if (etBzXcjg.getText() != null
                && !etBzXcjg.getText().toString().equals("")) {
            isChange = !etBzXcjg.getText().toString().equals(originBz);
            if (isChange) {
                return isChange;
            }
        }
        return isChange;
    }

    /**
     * Writes into the given task, which is the stored one only if the caller passes that same
     * object; the local xcJgPrj hides the field. Empty fields are saved as empty strings.
     */
    @Override
    public void save(TaskPrj taskPrj) {
        if (taskPrj != null && taskPrj instanceof TaskXcJgPrj) {
            TaskXcJgPrj xcJgPrj = (TaskXcJgPrj) taskPrj;
            xcJgPrj.setPrjName(etXmmcXcjg.getText().toString());
            xcJgPrj.setPrjNum(etXmbhXcjg.getText().toString());
            xcJgPrj.setZone(tvSzqyXcjg.getText().toString());
            // Every occurrence of the unit suffix is removed, e.g. "12.5亩" is saved as "12.5";
            // text without it is saved unchanged.
            if (tvXmmjValueXcjg.getText().toString().contains("亩")) {
                xcJgPrj.setArea(tvXmmjValueXcjg.getText().toString().replace("亩", ""));
            } else {
                xcJgPrj.setArea(tvXmmjValueXcjg.getText().toString());
            }
            // The display name is turned back into its code using the stored task's bizId.
            xcJgPrj.setXclx(getCodeByXmlx(xmlxValueTv.getText().toString()));
            xcJgPrj.setBz(etBzXcjg.getText().toString());
        }

    }

    /**
     * The keyboard listener reads this field on each callback, so it may be set before or after
     * the view is created.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

}
