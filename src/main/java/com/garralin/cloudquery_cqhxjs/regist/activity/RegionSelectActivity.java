/*
 * Lets the user drill down the region hierarchy from the fixed parent "500000" and pick one region
 * at level maxLevel. The result holds that region together with its breadcrumb ancestors.
 * loadRegions posts children to handler for the adapter, and addTitleLevel adds a breadcrumb row
 * per drill-down. titleViews orders those rows and titleRegions maps each to its region, and both
 * must hold the same views. A pick fills selectedRegion and selectedRegions, then an Rx timer
 * clicks the hidden confirm view, which packs both into the result and finishes.
 */
package com.garralin.cloudquery_cqhxjs.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.regist.RegionComparator;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RegionSelectActivity extends Activity {

    private View titleBack;
    private TextView titleTv;
    private TextView titleRightTv;
    private LinearLayout organizaNameParent;
    private RecyclerView recyclerView;
    private SurveyApp surveyApp;

    private int maxLevel;
    private BaseRecyclerAdapter adapter;

    private Map<View, RegionBean> titleRegions = new Hashtable<>();  //名称及视图
    private List<View> titleViews = new ArrayList<>();  //标题视图
    private StringBuffer errorMessage = new StringBuffer();

    private List<RegionBean> regionList = new ArrayList<>();
    /**
     * The breadcrumb regions sorted by RegionComparator, followed by the picked leaf. With
     * breadcrumbs A and B and leaf C this is [A, B, C] if the comparator orders A before B.
     */
    private List<RegionBean> selectedRegions = new ArrayList<>();
    /**
     * The last picked leaf. It is returned under "region" and is also the final entry of
     * selectedRegions.
     */
    private RegionBean selectedRegion;

    /**
     * Created with the activity, so fetched lists reach the adapter on that thread. Message 1
     * replaces regionList with the list under "list", and message 2 shows errorMessage, which this
     * class never clears.
     */
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    regionList = (List<RegionBean>) bundle.getSerializable("list");
                    adapter.setDataList(regionList);
                    break;
                case 2:
                    ToastUtil.showMsgInCenterLong(RegionSelectActivity.this, errorMessage.toString());
                    break;
            }
        }
    };

    private void initViews() {
        titleBack = findViewById(R.id.title_back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setVisibility(View.GONE);
        titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        // The confirm view is never shown. It serves as the single exit that both pick handlers
        // trigger with callOnClick after they have set selectedRegion and selectedRegions.
        titleRightTv.setVisibility(View.GONE);
        titleRightTv.setText("确定");
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("region", selectedRegion);
                bundle.putSerializable("regionList", (Serializable) selectedRegions);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        organizaNameParent = (LinearLayout) findViewById(R.id.organiza_name_parent);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_organiza);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new BaseRecyclerAdapter<RegionBean>() {
            @Override
            public int getLayoutId() {
                return R.layout.item_organiza_select_layout;
            }

            @Override
            public void convertItem(final RegionBean bean, BaseViewHolder holder, final int position) {
                final ImageView imgSelect = (ImageView) holder.getView(R.id.img_select);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                name.setText(bean.getName());
                // Every tap empties the shown list first, even at maxLevel, so a picked leaf's
                // list disappears while the confirm timer runs. A bean whose level exceeds
                // maxLevel matches neither branch and leaves the list empty.
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        regionList.clear();
                        adapter.setDataList(regionList);
                        if(bean.getLevel() < maxLevel) {
                            addTitleLevel(bean);
                            loadRegions(bean.getId());
                        } else if(bean.getLevel() == maxLevel) {
                            // Unlike the tick path, this appends to whatever selectedRegions
                            // already holds without clearing it first. Hashtable iteration order
                            // is unspecified, so the breadcrumb regions are sorted before the leaf
                            // is added last.
                            selectedRegion = bean;
                            for(RegionBean regionBean : titleRegions.values()) {
                                selectedRegions.add(regionBean);
                            }
                            if(selectedRegions.size() > 0) {
                                Collections.sort(selectedRegions, new RegionComparator());
                            }
                            selectedRegions.add(selectedRegion);
                            // The timer is set to 200 in TimeUnit.MICROSECONDS. Once it fires, the
                            // tick passes through RxJavaUtil.transformerToMain and clicks the
                            // confirm view, which ends the activity.
                            Observable.timer(200L, TimeUnit.MICROSECONDS)
                                    .compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<Long>(){
                                        @Override
                                        public void accept(Long tick) {
                                            titleRightTv.callOnClick();
                                        }
                                    });
                        }
                    }
                });

                if(bean.isSelected()) {
                    imgSelect.setSelected(true);
                } else {
                    imgSelect.setSelected(false);
                }
                // Only rows at maxLevel react, and ticking behaves as single-select within the
                // current list.
                imgSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bean.getLevel() == maxLevel) {
                            // The state is read from the view, not the bean, so turning the tick
                            // on works even though this handler never sets the bean's own flag.
                            imgSelect.setSelected(!imgSelect.isSelected());

                            if(imgSelect.isSelected()) {
                                selectedRegion = bean;
                                // Cleared first so repeated ticks rebuild the chain from scratch
                                // instead of stacking earlier picks.
                                selectedRegions.clear();
                                for(RegionBean regionBean : titleRegions.values()) {
                                    selectedRegions.add(regionBean);
                                }
                                if(selectedRegions.size() > 0) {
                                    Collections.sort(selectedRegions, new RegionComparator());
                                }
                                selectedRegions.add(selectedRegion);
                                // 单选，取消之前选中
                               for(int i = 0; i < regionList.size(); i++) {
                                   if(regionList.get(i).isSelected()) {
                                       regionList.get(i).setSelected(false);
                                   }
                               }
                            }
                            // Rebinds every row from its bean's flag, which is why the flags are
                            // reset beforehand. Unticking skips the rebuild and the confirm, so
                            // selectedRegion keeps the previous pick.
                            notifyDataSetChanged();
                            // Only turning a tick on confirms. This path builds
                            // selectedRegions the same way as a name tap.
                            if(imgSelect.isSelected()) {
                                Observable.timer(200L, TimeUnit.MICROSECONDS)
                                        .compose(RxJavaUtil.transformerToMain())
                                        .subscribe(new Consumer<Long>(){
                                            @Override
                                            public void accept(Long tick) {
                                                titleRightTv.callOnClick();
                                            }
                                        });
                            }
                        }
                    }
                });
            }
        };
        adapter.setDataList(regionList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call starts its own thread, and its result or failure reaches the list only through
     * handler. When offline it posts nothing and the list keeps what it held, which after a
     * drill-down is empty.
     */
    private void loadRegions(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!ConnectUtil.isNetworkConnected(RegionSelectActivity.this)) {
                    ToastUtil.showMsg(RegionSelectActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                ArrayList<RegionBean> result = new ArrayList<>();
                if(surveyApp.getSurveyLogic().getRegionByPid(id, result, errorMessage)) {
                    Bundle data = new Bundle();
                    data.putSerializable("list", (Serializable) result);
                    Message msg = new Message();
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    //添加标题布局
    public void addTitleLevel(final RegionBean organization) {
        // Builds one breadcrumb row 40dp tall. The newest row hides its bottom connector, and only
        // the first row hides its top one. Adding C to [A, B] shows A's bottom line, shows both of
        // B's lines, and shows only C's top line.
        if (organizaNameParent != null) {
            final View titleLayout = LayoutInflater.from(this).inflate(R.layout.item_organiza_title_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40.0F));
            titleLayout.setLayoutParams(params);
            View lineTop = titleLayout.findViewById(R.id.top_line);
            ImageView dotView = (ImageView) titleLayout.findViewById(R.id.circle_center);
            View lineBottom = titleLayout.findViewById(R.id.bottom_line);
            TextView textView = (TextView) titleLayout.findViewById(R.id.name_organi_title);
            textView.setText(organization.getName());
            lineBottom.setVisibility(View.INVISIBLE);
            if(titleRegions.size() == 0) {  // 第一个元素没有顶线
                lineTop.setVisibility(View.INVISIBLE);
            }

            if (titleViews.size() != 0) {
                for (int i = 0; i < titleViews.size(); i++) {
                    if(i == 0) {
                        titleViews.get(i).findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                    } else {
                        titleViews.get(i).findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        titleViews.get(i).findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                    }
                }
            }

            organizaNameParent.addView(titleLayout);
            titleRegions.put(titleLayout, organization);
            titleViews.add(titleLayout);

            titleLayout.setOnClickListener(new View.OnClickListener() {  //点击标题的事件
                @Override
                public void onClick(View v) {
                    RegionBean recoder = titleRegions.get(titleLayout);  //要加载的行政区
                    // Tapping entry k keeps entries 0..k. This loop removes the later views from
                    // the layout and the map but not from titleViews, so the indices stay stable;
                    // the loop after it trims the list. With [A, B, C, D] and B tapped, titleViews
                    // ends as [A, B].
                    for (int i = titleViews.indexOf(titleLayout) + 1; i < titleViews.size(); i++) {
                        if (i < titleViews.size()) {
                            organizaNameParent.removeView(titleViews.get(i));
                            titleRegions.remove(titleViews.get(i));
                        }
                    }
                    int keepCount = titleViews.indexOf(titleLayout) + 1;
                    while (titleViews.size() > keepCount) {
                        titleViews.remove(titleViews.size() - 1);
                    }
                    titleLayout.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);   //最后一个无底线
                    if (recoder != null) {
                        loadRegions(recoder.getId());
                    }
                }
            });

        }
    }
    @Override
    public void onBackPressed() {
        // An empty trail means the start list is showing, so back closes the activity.
        if (titleRegions.size() == 0 || titleViews.size() == 0) {
            super.onBackPressed();
        } else {
            // Pops the newest breadcrumb and reloads the children of the entry that is now last.
            View titleView = titleViews.get(titleViews.size() - 1);
            organizaNameParent.removeView(titleView);
            titleRegions.remove(titleView);
            titleViews.remove(titleView);
            if(titleViews.size() > 0) {
                View titleView_new = titleViews.get(titleViews.size() - 1);
                RegionBean RegionBean = titleRegions.get(titleView_new);
                titleView_new.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);   //最后一个无底线
                loadRegions(RegionBean.getId());
            } else {
                // With the trail empty, this reloads the same fixed parent onCreate uses, so the
                // next back press exits.
                loadRegions("500000");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_organiza_select);
        Intent intent = this.getIntent();
        // maxLevel defaults to 1, so without the extra only rows whose level equals 1 can be
        // picked.
        maxLevel = intent.getIntExtra("maxLevel", 1);
        surveyApp = (SurveyApp)this.getApplication();
        initViews();
        // The start list gets no breadcrumb. The first drill-down creates the first one, so the
        // chain in selectedRegions begins at the level of that tapped region.
        loadRegions("500000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the trail map and the picked chain and undoes the ActivityCollector registration
        // made in onCreate.
        titleRegions.clear();
        selectedRegions.clear();
        ActivityCollector.removeActivity(this);
    }
}
