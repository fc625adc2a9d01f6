/*
 * Lets the user drill down a region hierarchy and tick several regions at level maxLevel, which
 * are returned as the activity result. loadRegions fetches a parent's children on a worker thread
 * and posts them to handler, which swaps regionList into the adapter. Each drill-down adds a
 * breadcrumb row through addTitleLevel. titleViews keeps the rows in order and titleRegions maps
 * each row to its region, so both must hold the same views. Tapping a breadcrumb or pressing back
 * trims the trail and reloads the children of the new last entry, or of rootRegion when the trail
 * is empty.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RegionMultiSelectActivity extends Activity {

    private View titleBack;
    private TextView titleTv;
    private TextView titleRightTv;
    private LinearLayout organizaNameParent;
    private RecyclerView recyclerView;
    private SurveyApp surveyApp;

    private int maxLevel;
    private BaseRecyclerAdapter adapter;

    /**
     * Lets a tapped breadcrumb find the region whose children it reloads. A Hashtable has no
     * order, so titleViews supplies it, and entries are removed from both together.
     */
    private Map<View, RegionBean> titleRegions = new Hashtable<>();  //名称及视图
    private List<View> titleViews = new ArrayList<>();  //标题视图
    /**
     * Passed to getRegionByPid to receive failure text, and shown as-is by message 2. This class
     * never clears it.
     */
    private StringBuffer errorMessage = new StringBuffer();

    private List<RegionBean> regionList = new ArrayList<>();

    private RegionBean rootRegion; //顶级行政区

    /**
     * Created with the activity, so it runs on the thread that built the activity, and the worker
     * thread in loadRegions reaches the adapter only through it. Message 1 carries the fetched
     * children under "list" and replaces regionList, so the list object read by the tick and
     * confirm handlers changes on every load. Message 2 reports a failed fetch.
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
                    ToastUtil.showMsgInCenterLong(RegionMultiSelectActivity.this, errorMessage.toString());
                    break;
            }
        }
    };

    private void initViews() {
        titleBack = findViewById(R.id.title_back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setVisibility(View.GONE);
        titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only beans in the list shown now are gathered. Ticks made in a list that a
                // drill-down or reload has since replaced are not included.
                List<RegionBean> regions = new ArrayList<>();
                for (RegionBean regionBean : regionList) {
                    if(regionBean.isSelected()) {
                        regions.add(regionBean);
                    }
                }
                // With nothing ticked, the activity stays open and shows a prompt instead of
                // returning RESULT_OK with an empty list.
                if(regions.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("regionList", (Serializable) regions);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showMsgInCenterLong(RegionMultiSelectActivity.this, "请选择完毕后确定");
                }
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
                if(bean.getLevel() == maxLevel) {
                    imgSelect.setVisibility(View.VISIBLE);
                } else {
                    imgSelect.setVisibility(View.GONE);
                }
                TextView name = (TextView) holder.getView(R.id.tv_name);
                name.setText(bean.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below maxLevel the tap drills in: the list is emptied at once so old
                        // rows vanish while the fetch runs, the bean becomes the newest
                        // breadcrumb, and its children are requested. At maxLevel the tap is
                        // routed to the tick so both targets toggle the same way. A bean above
                        // maxLevel matches neither branch.
                        if(bean.getLevel() < maxLevel) {
                            regionList.clear();
                            adapter.setDataList(regionList);
                            addTitleLevel(bean);
                            loadRegions(bean.getId());
                        } else if(bean.getLevel() == maxLevel) {
                            imgSelect.callOnClick();
                        }
                    }
                });

                // Rows are recycled, so the tick state is reset from the bean on every bind rather
                // than kept in the view.
                if(bean.isSelected()) {
                    imgSelect.setSelected(true);
                } else {
                    imgSelect.setSelected(false);
                }
                imgSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is stored on the bean so it survives rebinding.
                        // notifyItemChanged uses the position captured at bind time to redraw just
                        // this row.
                        if(bean.getLevel() == maxLevel) {
                            bean.setSelected(!bean.isSelected());
                            imgSelect.setSelected(bean.isSelected());
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        };
        adapter.setDataList(regionList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call starts its own thread and delivers its result only through handler. When offline
     * it posts nothing, so the list keeps what it held, which after a drill-down is empty.
     */
    private void loadRegions(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!ConnectUtil.isNetworkConnected(RegionMultiSelectActivity.this)) {
                    ToastUtil.showMsg(RegionMultiSelectActivity.this, "当前网络连接不可用，请打开网络后再重试！");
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
        // the first row (empty map) hides its top one. Adding C to [A, B]: A shows its bottom
        // line, B shows its top and bottom lines, and C shows its top line only.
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
                    // Tapping entry k keeps entries 0..k. This loop detaches the later views from
                    // the layout and the map but leaves titleViews alone, so its indices stay
                    // valid; the loop after it trims the list. With [A, B, C, D] and B tapped, C
                    // and D are removed, keepCount is 2, and titleViews becomes [A, B].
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
        // An empty trail leaves no level to step back to, so back closes the activity as usual.
        if (titleRegions.size() == 0 || titleViews.size() == 0) {
            super.onBackPressed();
        } else {
            // Pops the newest breadcrumb and reloads the children of the entry that is now last.
            // When rootRegion came from the intent it is the first breadcrumb, so popping it
            // empties the trail and reloads the root's children, the same list shown at start. The
            // next back press then exits.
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
                if (rootRegion != null && !TextUtils.isEmpty(rootRegion.getId())) {
                    loadRegions(rootRegion.getId());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_organiza_select);
        Intent intent = this.getIntent();
        // maxLevel defaults to 5 when the caller passes none, and rootRegion may be absent.
        maxLevel = intent.getIntExtra("maxLevel", 5);
        rootRegion = (RegionBean) intent.getSerializableExtra("rootRegion");
        surveyApp = (SurveyApp)this.getApplication();
        initViews();
        // A supplied root with an id becomes the first breadcrumb and its children are listed.
        // Otherwise a root is built holding only an id: Common.AREACODE, or "-1" when AREACODE
        // equals "000001". No breadcrumb is added for it, so going back from the first drilled
        // level reloads that root.
        if (rootRegion != null && !TextUtils.isEmpty(rootRegion.getId())) {
            addTitleLevel(rootRegion);
            loadRegions(rootRegion.getId());
        } else {
            if (!Common.AREACODE.equals("000001")) {  // 默认加载配置的行政区划
                rootRegion = new RegionBean();
                rootRegion.setId(Common.AREACODE);
                loadRegions(Common.AREACODE);
            } else {
                rootRegion = new RegionBean();
                rootRegion.setId("-1");
                loadRegions("-1");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared collections and undoes the ActivityCollector registration made in
        // onCreate.
        titleRegions.clear();
        regionList.clear();
        ActivityCollector.removeActivity(this);
    }
}
