/*
 * A full-screen overlay that either creates a named interest-point group or names a new interest
 * point and files it in the default group, depending on the mode passed to open. open stores the
 * mode and point, builds or re-shows the view through showLayout and addLayout, then sets the
 * title and focuses the input. The OK button checks the input. In group mode it calls
 * createInterestGroup; in point mode it copies the name and chosen star into the point and calls
 * submitPoint. Each server reply is parsed with fastjson, saved through InterestDbManager and
 * followed by a "com.interest.data_change" broadcast, and every request is tracked in disposables,
 * which destroyLayout disposes.
 */
package com.garralin.cloudquery_cqhxjs.interestpoint.rename;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.AddGroupBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.AddNewInterestPointBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FilterUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle hooks here override BaseLayout, and the context, container, layout hub and app
 * come from its inherited fields mContext, mUiContainer, mUiMgr and mApp.
 */
public class AddInterestLayout extends BaseLayout {

    /**
     * Null until addLayout inflates it, and reset to null by destroyLayout, so each open after a
     * close inflates a fresh view with an empty input box.
     */
    private View rootView;
    private TextView titleView, cancelView, okView;
    private EditText inputEdit;
    private RecyclerView starRecycler;

    private StarAdapter starAdapter;

    /**
     * Passed to the InterestDbManager calls; its text is shown in a toast when an insert or the
     * group read fails.
     */
    private StringBuffer errorMsg = new StringBuffer();

    /**
     * Created on first use and reused; both request paths show it before the call and dismiss it
     * in their success and error handlers.
     */
    private ProgressDialog progressDialog;

    /**
     * Public and non-final; the OK handler and open compare mode against these two values, so any
     * other value makes OK do nothing and leaves the title unchanged.
     */
    public static int MODE_GROUP = 1;                   //新建分组
    public static int MODE_POINT = 2;                   //命名

    private int mode = MODE_GROUP;

    /**
     * Replaced with a new instance on every open because destroyLayout disposes the old one, and a
     * disposed CompositeDisposable disposes anything added to it at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Built once in the constructor and handed to the adapter as its data list, so selected flags
     * set by star clicks survive closing and reopening the layout.
     */
    private List<StarItem> stars = new ArrayList<>();

    /**
     * The point being named; set by open and mutated in place with name, star, id and city before
     * it is stored.
     */
    private InterestBean.InterestPointBean point;

    public AddInterestLayout(Context context, ViewGroup container, ManagerHub mgr) {
        super(context, container, mgr);
        initStars();
    }

    /**
     * Fills the four star choices with draw indexes 2001 to 2004, each with the selector drawable
     * that Common maps that index to, and none selected.
     */
    private void initStars() {
        stars.clear();
        stars.add(new StarItem(2001, Common.getDrawSelectorFromDrawIndex(2001), false));
        stars.add(new StarItem(2002, Common.getDrawSelectorFromDrawIndex(2002), false));
        stars.add(new StarItem(2003, Common.getDrawSelectorFromDrawIndex(2003), false));
        stars.add(new StarItem(2004, Common.getDrawSelectorFromDrawIndex(2004), false));
    }

    /**
     * Sends the named point to createInterestPoint. On a reply carrying data, it stores the point
     * in the default group and closes this layout and the choose-group layout, plus the
     * new-interest layout when close_remark is true. The point must already carry its name and
     * draw index, which the OK handler sets before calling.
     */
    private void submitPoint(final boolean close_remark) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // The name is URI-encoded, while the coordinates and draw index are appended as they are;
        // groupId is the literal default.
        String url = "/interestPoint/createInterestPoint.action?name=" + Uri.encode(point.getName()) + "&groupId=default&lat="
                + point.getLon() + "&lon=" + point.getLat() + "&drawIndex=" + point.getDrawbleIndex();
        // transformerToMain brings the callbacks onto the main thread, where the dialog, toasts
        // and views are touched.
        Disposable disposable = HttpApiClient.getInstance()
                .getText(mApp.getSurveyLogic().getUrlPrefix(), url)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null bean or null data falls through silently, leaving this layout
                        // open with no message.
                        AddNewInterestPointBean bean = JSONObject.parseObject(s, AddNewInterestPointBean.class);
                        if (bean != null) {
                            AddNewInterestPointBean.DataBean dataBean = bean.getData();
                            if (dataBean != null) {                                                             //新增到默认分组
                                // The server-assigned id and city fields are copied into the point
                                // before the local insert; an empty group name marks it as
                                // belonging to the default group.
                                point.setPointId(dataBean.getId());
                                point.setCity(dataBean.getCity());
                                point.setCityName(dataBean.getCityName());
                                point.setGroupName("");
                                // On a failed insert the new-interest layout is closed and the
                                // method returns, so this layout and the choose-group layout stay
                                // open and no change broadcast is sent.
                                if (!InterestDbManager.getInstance(mContext).insertDefaultPoint(point, errorMsg)) {
                                    Toast.makeText(mContext, errorMsg.toString(), Toast.LENGTH_SHORT).show();      //提示错误信息并return
                                    mUiMgr.getNewInterest().backBtnClick();
                                    return;
                                } else {
                                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                                }
                                if (close_remark) {
                                    mUiMgr.getNewInterest().backBtnClick();
                                }
                                // Closing this layout also disposes disposables, including this
                                // request's own subscription, before the choose-group layout
                                // closes and listeners are told to reload.
                                backBtnClick();
                                mUiMgr.getChooseGroup().backBtnClick();
                                mContext.sendBroadcast(new Intent("com.interest.data_change"));
                            }
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // String.valueOf turns a null message into "null", which never contains
                        // "Bad Request", so a null message goes to the else branch and shows
                        // throwable.toString().
                        if (String.valueOf(throwable.getMessage()).contains("Bad Request")) {
                            Toast.makeText(mContext, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Tracked so that destroyLayout can cancel the request if the layout closes before the
        // reply arrives.
        disposables.add(disposable);
    }

    /**
     * Inflates the dialog layout, finds its views, attaches the star adapter to the shared stars
     * list and wires the click handlers; addLayout calls it only while rootView is null.
     */
    private void createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.add_new_group_layout, null);
        cancelView = rootView.findViewById(R.id.cancel);
        starRecycler = rootView.findViewById(R.id.star_chose_recycler);
        titleView = rootView.findViewById(R.id.title_name);
        okView = rootView.findViewById(R.id.ok);
        inputEdit = rootView.findViewById(R.id.edit_et);
        inputEdit.setFilters(new InputFilter[]{FilterUtil.getInputFilter(mContext, "输入了非法字符", "[A-Za-z0-9_\\-\\u4e00-\\u9fa5\\p{P}]+")});

        starRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        starAdapter = new StarAdapter();
        starRecycler.setAdapter(starAdapter);
        starAdapter.setDataList(stars);

        bindListeners();
    }

    /**
     * The back background and the cancel button both close the layout through backBtnClick.
     */
    private void bindListeners() {
        rootView.findViewById(R.id.back_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;                                            //防止穿透操作图层
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Branches on mode. Group mode requires a non-empty name and creates the group on the
        // server, then locally; point mode requires a name and a selected star and hands off to
        // submitPoint.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_GROUP) {                       //分组
                    // Only an empty string is rejected; a name made of spaces passes through to
                    // the server.
                    if (inputEdit.getText() == null || inputEdit.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请输入分组名称", Toast.LENGTH_SHORT).show();
                    } else {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(mContext);
                        }
                        progressDialog.setMessage("请稍后...");
                        progressDialog.show();
                        // Only the group name is sent; the new group's id and creation time come
                        // back in the reply.
                        String url = "/interestPoint/createInterestGroup.action?groupName=" + Uri.encode(inputEdit.getText().toString());
                        Disposable disposable = HttpApiClient.getInstance()
                                .getText(mApp.getSurveyLogic().getUrlPrefix(), url)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        AddGroupBean bean = JSONObject.parseObject(s, AddGroupBean.class);
                                        if (bean != null) {
                                            AddGroupBean.DataBean dataBean = bean.getData();
                                            if (dataBean != null) {
                                                // The local row uses the server id, the text still
                                                // in the input box and the creation time turned into
                                                // a string by "" +.
                                                boolean insert_result = InterestDbManager.getInstance(mContext)
                                                        .insertGroup(dataBean.getId(), inputEdit.getText().toString(), "" + dataBean.getCreateTime(), errorMsg);
                                                if (!insert_result) {
                                                    Toast.makeText(mContext, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(mContext, "新建成功！", Toast.LENGTH_SHORT).show();
                                                    // On success this layout closes before the
                                                    // broadcast; on a failed insert it stays open with
                                                    // the typed name, so the user can try again.
                                                    backBtnClick();                      //返回上一层
                                                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                                }
                                            }
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Same error mapping as submitPoint: a message containing
                                        // "Bad Request" is shown as an illegal-character warning,
                                        // and any other as the raw message.
                                        if (String.valueOf(throwable.getMessage()).contains("Bad Request")) {
                                            Toast.makeText(mContext, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        disposables.add(disposable);
                    }
                } else if (mode == MODE_POINT) {         //命名
                    if (inputEdit.getText() == null || inputEdit.getText().toString().equals("")) {
                        Toast.makeText(mContext, "收藏点名称", Toast.LENGTH_SHORT).show();
                    } else {
                        // Picks the first item whose selected flag is set; the star click handler
                        // keeps at most one set, so this is the single chosen star.
                        StarItem selectedItem = null;
                        //查找选中的星星类型
                        if (starAdapter != null) {
                            for (StarItem item : starAdapter.getDataList()) {
                                if (item.selected) {
                                    selectedItem = item;
                                    break;
                                }
                            }
                            // Returns without any request when no star is chosen.
                            if (selectedItem == null) {
                                Toast.makeText(mContext, "请选择星星类型！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // A null point passed to open shows a toast here and sends nothing.
                        if (point != null) {
                            point.setName(inputEdit.getText().toString());
                            point.setDrawbleIndex(selectedItem.drawIndex);

                            //测试数据库读取
                            List<InterestBean> groupTestList = InterestDbManager.getInstance(mContext).getAllGroups(errorMsg);
                            // Reads all groups only to check the database; a null result shows
                            // errorMsg but does not stop the submit.
                            if (null == groupTestList) {
                                Toast.makeText(mContext, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                            }

                            // Hides the keyboard before the request; the cast requires mContext to
                            // be an Activity.
                            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);               //隐藏键盘
                            inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                            // false keeps the new-interest layout open on success; only the
                            // failed-insert path inside submitPoint closes it.
                            submitPoint(false);
                        } else {
                            Toast.makeText(mContext, "无收藏点信息", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
    }

    /**
     * Callers pass MODE_GROUP, or MODE_POINT with the point to name. mode and point are stored
     * before showLayout so that the view built there and the title set after it match this call.
     */
    public void open(int mode, InterestBean.InterestPointBean point) {
        this.mode = mode;
        this.point = point;
        showLayout();

        if (this.mode == MODE_GROUP) {
            titleView.setText("新建收藏点分组");
        } else if (this.mode == MODE_POINT) {
            titleView.setText("收藏点命名");
        }

        // Must follow the disposal done by destroyLayout; without a fresh set, every new request
        // would be disposed as soon as it was added.
        disposables = new CompositeDisposable();
        // Focus is requested and the soft keyboard shown so the user can type at once.
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.showSoftInput(inputEdit, 0);
    }

    /**
     * Inflates the view when it is null and adds it so it fills the container; if the view is
     * already in the container, it is only made visible again.
     */
    @Override
    protected void addLayout() {
        boolean isExist = ViewUtil.checkViewAdded(mUiContainer, rootView);
        if (!isExist) {
            if (rootView == null) {
                createView();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears the view down before letting BaseLayout handle the back navigation.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Removes and drops the view, cancels pending requests and hides the keyboard; the next show
     * inflates everything again.
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));                //移除键盘
        manager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * False both before the first inflate and after destroyLayout, since rootView is null then.
     */
    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * BaseLayout.showLayout runs first, then the view is built or re-shown.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Returns the layout to the screen through addLayout without calling BaseLayout.showLayout.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * One star choice: drawIndex is saved on the point as its draw index, imageRes is the drawable
     * shown, and selected marks the chosen star.
     */
    public static class StarItem {
        public int drawIndex;
        public int imageRes;
        public boolean selected;

        public StarItem(int drawIndex, int imageRes, boolean selected) {
            this.drawIndex = drawIndex;
            this.imageRes = imageRes;
            this.selected = selected;
        }
    }

    class StarAdapter extends BaseRecyclerAdapter<StarItem> {


        @Override
        public int getLayoutId() {
            return R.layout.item_star_layout;
        }

        @Override
        public void convertItem(final StarItem item, BaseViewHolder viewHolder, final int position) {
            ImageView starIv = (ImageView) viewHolder.getView(R.id.star_img);
            starIv.setImageResource(item.imageRes);
            RelativeLayout.LayoutParams params;
            // A selected star is drawn 24dp square and the others 20dp, each with 5dp side margins
            // that DensityUtil converts to pixels.
            if (item.selected) {
                params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 24),
                        DensityUtil.dip2px(mContext, 24));
            } else {
                params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 20),
                        DensityUtil.dip2px(mContext, 20));
            }
            params.setMargins(DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5), 0);
            starIv.setLayoutParams(params);
            starIv.setSelected(item.selected);

            // Toggles the tapped star, clears every other one, then redraws all rows. Example:
            // with 2001 selected, tapping 2003 leaves only 2003 selected; tapping 2003 again
            // leaves none selected.
            starIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<StarItem> dataList = getDataList();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (i == position) {
                            item.selected = !item.selected;
                        } else {
                            dataList.get(i).selected = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
