/*
 * Shows a vertical list of land-use images, one row for each string from the launching intent,
 * each of the form year#path. Binding a row sets its caption from the year, sizes the image area
 * and gives it a framed background, then starts loadImage. loadImage fetches the image on a
 * background thread and sets it on the row's ImageView back on the UI thread.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class XzImgListActivity extends BaseActivity {
    private Context context;
    private SurveyApp surveyApp;
    private StringBuffer errorMsg = new StringBuffer();
    private CommonAdapter<String> itemAdapter;
    public List<String> imagePaths = new ArrayList<>();
    private void initList(){
        RecyclerView infoRecyclerView = (RecyclerView)findViewById(R.id.xz_img_list_rv);
        infoRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        itemAdapter = new CommonAdapter(mContext,
                String.class, R.layout.item_xz_imgs_layout) {
            protected void bindItem(ViewHolder holder, String item, int position) {
                TextView nameText = (TextView) holder.getView(R.id.tv_xz_year);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_xz_tbjt);

                // 条目格式：年份#图片地址
                if (!TextUtils.isEmpty(item)){
                    String[] strs = item.split("#");
                    // Items without a non-empty part after '#' leave the caption and image
                    // untouched; for example, "2019#" splits into one part.
                    if (strs.length > 1){
                        String nameStr = strs[0] + "年土地利用现状";
                        nameText.setText(nameStr);

                        loadImage(imageView,strs[1]);
                    }
                }
                
                final View imagesFrame = holder.getView(R.id.images_frame);
                int pixelWidth = DensityUtil.getScreenWidth(context);
                int pixelHeight = context.getResources().getDimensionPixelSize(R.dimen.cycle_image_height);
                ViewGroup.LayoutParams layoutParams = imagesFrame.getLayoutParams();
                // The frame height is scaled from the screen width and the configured image
                // height. The int product is divided by 1080 with integer division, then
                // multiplied by 3 over the display density. For example, a 720 pixel wide screen,
                // a 400 pixel dimension and density 2 give 400*720/1080 = 266, then 1.5 * 266 =
                // 399.
                layoutParams.height = (int) (3.0F
                        / imagesFrame.getContext().getResources()
                        .getDisplayMetrics().density * (pixelHeight
                        * pixelWidth / 1080));

                imagesFrame.setLayoutParams(layoutParams);

                // The background bitmap is built at the full screen width and the dimension
                // height, not at the computed frame height.
                Bitmap bitmap = BitmapUtils.combinateFrame(context, pixelWidth, pixelHeight,
                        R.drawable.bg_album_left_top, R.drawable.bg_album_left);

                imagesFrame.setBackground(new BitmapDrawable(bitmap));
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (String)item, position);
            }
        };
        infoRecyclerView.setAdapter(itemAdapter);
        itemAdapter.setItems(imagePaths);
    }

    public static void start(Context context, ArrayList<String> xzList) {
        Intent intent = new Intent(context, XzImgListActivity.class);
        // The list travels as a string array extra under XZ_LIST, which onCreate reads back.
        intent.putStringArrayListExtra("XZ_LIST", xzList);
        context.startActivity(intent);
    }
    /**
     * Each call downloads into its own new buffer and keeps nothing, so binding a row again
     * fetches its image again. An empty url or a failed fetch leaves the ImageView unchanged.
     */
    public void loadImage(final ImageView imageView, final String url) {
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final PubDef.GwBytes imageBytes = new PubDef.GwBytes();
                boolean loaded = false;
                if (!TextUtils.isEmpty(url)) {
                    String urlStr = surveyApp.getSurveyLogic().getObsUrl(url,new StringBuffer());
                    loaded = surveyApp.getSurveyLogic().getHttpsUrlImg(imageBytes,urlStr,new StringBuffer());
                }
                final boolean imageLoaded = loaded;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageLoaded){
                            if (imageBytes.buf != null){
                                Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes.buf, 0,
                                        imageBytes.buf.length);
                                imageView.setImageBitmap(bmp);
                            }
                        }
                    }
                });
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xz_img_list);
        ActivityCollector.addActivity(this);
        // The list from the intent replaces the empty default before initList hands it to the
        // adapter.
        imagePaths = getIntent().getStringArrayListExtra("XZ_LIST");
        setTitle("时序查询结果");
        context = this;
        surveyApp = (SurveyApp) getApplication();

        // context and surveyApp are set before initList, because binding uses context and
        // loadImage uses surveyApp.
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
