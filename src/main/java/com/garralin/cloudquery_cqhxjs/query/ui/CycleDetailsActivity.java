/*
 * Shows two tabbed views of one record: a project-range list with a picture, and a life-chart list
 * of groups that stay expanded. The record's name, type, request ID and item ID arrive as intent
 * extras. One background pass runs both queries and fetches the picture, then a UI-thread callback
 * fills each view on its own, so one section can show while the other reports an error. A layout
 * listener rebuilds a framed background bitmap whenever the frame view's height changes.
 */
package com.garralin.cloudquery_cqhxjs.query.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.query.adapter.SmtpzlAdapter;
import com.garralin.cloudquery_cqhxjs.query.bean.QueryGroup;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class CycleDetailsActivity extends BaseActivity {

    private LinearLayout loadingLayout;
    private LinearLayout projectLayout;
    private LinearLayout smtpLayout;
    private SurveyApp app;
    private CommonAdapter<String> projectAdapter;
    private SmtpzlAdapter groupAdapter;
    private Context context;
    private ImageView imageView;
    private StringBuffer errorMsg = new StringBuffer();
    private List<String> projectItems = new ArrayList<>();
    /**
     * Output parameter: getBoxResultByRequestId writes the image ID here, and an empty buffer
     * leads to the default picture.
     */
    private StringBuffer imageId = new StringBuffer();
    private List<QueryGroup> groups = new ArrayList<>();
    private String type;
    private String requestId;
    private String itemId;
    /**
     * Height the frame was last drawn for. Starting at 0 means the first layout with a nonzero
     * height triggers a draw, and a view that stays 0 high is never drawn.
     */
    private int frameHeight = 0;

    private View frameView;
    private ExpandableListView groupListView;

    private void initViews() {
        loadingLayout = findViewById(R.id.ll_assets_pb);
        projectLayout = findViewById(R.id.ll_xmfw);
        smtpLayout = findViewById(R.id.ll_smtpzl);
        TextView projectTab = findViewById(R.id.tv_xmfw);
        TextView groupTab = findViewById(R.id.tv_smtpzl);
        projectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tabs are exclusive: showing one layout hides the other and swaps the solid
                // and stroked styles between the two labels.
                projectLayout.setVisibility(View.VISIBLE);
                smtpLayout.setVisibility(View.GONE);
                projectTab.setTextColor(getResources().getColor(R.color.white));
                projectTab.setBackground(getResources().getDrawable(R.drawable.assets_solid));
                groupTab.setTextColor(getResources().getColor(R.color.color_black_ff666666));
                groupTab.setBackground(getResources().getDrawable(R.drawable.assets_stroke));
            }
        });
        groupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectLayout.setVisibility(View.GONE);
                smtpLayout.setVisibility(View.VISIBLE);
                groupTab.setTextColor(getResources().getColor(R.color.white));
                groupTab.setBackground(getResources().getDrawable(R.drawable.assets_solid));
                projectTab.setTextColor(getResources().getColor(R.color.color_black_ff666666));
                projectTab.setBackground(getResources().getDrawable(R.drawable.assets_stroke));
            }
        });

        imageView = findViewById(R.id.iv_xmfw_jt);
        frameView = findViewById(R.id.images_frame);
        frameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //在这里获取到该控件的高
                int height = frameView.getHeight();
                // The listener stays registered and fires on every layout pass, so comparing
                // heights avoids rebuilding the bitmap needlessly; for example, heights 0, 480,
                // 480 draw only once, at 480.
                if (height != frameHeight) {//高度变化时才重绘边框
                    frameHeight = height;
                    drawFrame();
                }
            }
        });


        RecyclerView projectList = findViewById(R.id.xmfw_list_rv);
        projectList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // This takes context, so onCreate must assign it before initViews runs; items are cast
        // from Object because the adapter is a raw CommonAdapter.
        projectAdapter = new CommonAdapter(context, String.class, R.layout.item_xmfw_layout) {
            protected void bindItem(ViewHolder vh, String item, int position) {
                TextView name = (TextView) vh.getView(R.id.tv_xmfw_name);
                name.setText(item);
            }

            @Override
            protected void convert(ViewHolder viewHolder, Object o, int position) {
                bindItem(viewHolder, (String) o, position);
            }
        };

        projectList.setAdapter(projectAdapter);
        projectAdapter.setItems(projectItems);

        groupListView = findViewById(R.id.smtpzl_elv);
        // loadData appends to this same groups list and then calls notifyDataSetChanged on this
        // adapter.
        groupAdapter = new SmtpzlAdapter(groups, context);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, long id) {//点击不闭合
                // Returning true consumes the click, so tapping cannot collapse a group; together
                // with expandGroup in loadData, every group stays open.
                return true;
            }
        });
        // Removes the default expand arrow, since the groups are kept expanded.
        groupListView.setGroupIndicator(null);
    }


    /**
     * requestId comes before itemId in the parameters; each value is stored under the key that
     * onCreate reads back.
     */
    public static void start(Context context, String name, String type, String requestId, String itemId) {
        Intent intent = new Intent(context, CycleDetailsActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("ID", itemId);
        intent.putExtra("requestid", requestId);
        context.startActivity(intent);
    }

    private void loadData() {
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                //项目范围
                List<String> newProjectItems = new ArrayList<>();
                // Fills newProjectItems and imageId. The local lists keep this thread off the
                // adapters' lists, which change only on the UI thread.
                boolean boxSuccess = app.getSurveyLogic().getBoxResultByRequestId(newProjectItems, requestId, type, itemId, imageId, errorMsg);
                //生命图谱
                List<QueryGroup> newGroups = new ArrayList<>();
                // Runs even if the project-range call failed. Both calls write to the same
                // errorMsg, so each toast shows whatever text the buffer holds by then.
                boolean listSuccess = app.getSurveyLogic().getListResultByRequestId(newGroups, requestId, itemId, type, errorMsg);
                PubDef.GwBytes fileBytes = new PubDef.GwBytes();
                // Short-circuits: the image is requested only when the project-range call
                // succeeded and returned an ID. URL and download errors go into throwaway buffers,
                // so a failed fetch shows only as the default picture.
                boolean res = boxSuccess && !TextUtils.isEmpty(imageId.toString())
                        && app.getSurveyLogic().getHttpsUrlImg(fileBytes, app.getSurveyLogic().getObsUrl(imageId.toString(), new StringBuffer()), new StringBuffer());
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        if (boxSuccess) {
                            projectItems.addAll(newProjectItems);
                            projectAdapter.notifyDataSetChanged();
                            // No image ID or a failed fetch shows the default picture, and a
                            // successful fetch with a null buffer leaves the view unchanged.
                            // Otherwise the bytes are decoded, and BitmapFactory returns null for
                            // bytes it cannot decode.
                            if (!TextUtils.isEmpty(imageId.toString())) {
                                if (res) {
                                    if (fileBytes.buf != null) {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes.buf, 0, fileBytes.buf.length);
                                        imageView.setImageBitmap(bitmap);
                                    }
                                } else {
                                    imageView.setImageResource(R.drawable.smtp_default_pic);
                                }
                            } else {
                                imageView.setImageResource(R.drawable.smtp_default_pic);
                            }
                        } else {
                            // On failure the project list and the picture are left untouched.
                            ToastUtil.showMsg(context, "项目范围数据获取失败！" + errorMsg.toString());
                        }
                        if (listSuccess) {
                            groups.addAll(newGroups);
                            groupAdapter.notifyDataSetChanged();
                            // Each group is expanded only after the adapter has been told about
                            // the new data.
                            for (int j = 0; j < groups.size(); j++) {
                                groupListView.expandGroup(j);
                            }
                        } else {
                            ToastUtil.showMsg(context, "生命图谱数据获取失败！" + errorMsg.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 左上角画线
     */
    private void drawFrame() {
        // The frame bitmap spans the full screen width rather than the view's own width, with the
        // view's measured height.
        int screenWidth = DensityUtil.getScreenWidth(mContext);
        int screenHeight = frameHeight;
        Bitmap bmpFrame = BitmapUtils.combinateFrame(mContext, screenWidth, screenHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        frameView.setBackground(new BitmapDrawable(bmpFrame));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_details);
        ActivityCollector.addActivity(this);
        context = this;
        app = (SurveyApp) getApplication();
        // Extras are read before loadData starts, because the background thread uses type,
        // requestId and itemId.
        type = getIntent().getStringExtra("type");
        requestId = getIntent().getStringExtra("requestid");
        itemId = getIntent().getStringExtra("ID");
        setTitle(getIntent().getStringExtra("name"));
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
