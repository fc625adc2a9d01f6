package com.garralin.cloudquery_cqhxjs.cloud;

import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_cqhxjs.popup.TypeSelectDialog;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A5a the multi-year (VIP) result page, CloudVipDetailNewMgr, as it opens from a query's 高级查询结果 (the cloud list of
 * the main map's 云查询, its detail, 高级查询 with one year of 多年地类分析 and one of 多年遥感).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudVipDetailNewMgrTest {

    @org.junit.After
    public void picturesLoaded() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        com.bumptech.glide.Glide.tearDown(); // picture loads end here, not in the next test's setup
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Seen whole in the window at 360x640. */
    private static boolean seenWhole(View v) {
        Rect r = new Rect();
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    /** The main map with the multi-year result page of a new query open (one year of each multi-year analysis). */
    private static MainActivity openVipDetail() {
        SurveyApp app = CloudTestUtil.login("wangwu");
        String num = CloudTestUtil.uniqueNum();
        String baseId = CloudTestUtil.queryOnServer(app, num);
        MainActivity main = CloudTestUtil.startMain(app);
        CloudTestUtil.rowOf(CloudTestUtil.openListAndSync(main), num).findViewById(R.id.item_cloudservice_content).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudServiceDetail().isVisible(), 60000));
        main.findViewById(R.id.cloud_vip_query_queryother).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudAdvQuery().isVisible(), 60000));
        main.findViewById(R.id.ll_query_adv_multiyear_land).performClick(); // one year of 多年地类分析
        TypeSelectDialog versions = (TypeSelectDialog) ShadowDialog.getLatestDialog();
        ListView list = versions.findViewById(R.id.dlg_typesel_content);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        versions.findViewById(R.id.dlg_typesel_finish).performClick();
        main.findViewById(R.id.ll_query_adv_multiyear_remote).performClick(); // and one of 多年遥感
        versions = (TypeSelectDialog) ShadowDialog.getLatestDialog();
        list = versions.findViewById(R.id.dlg_typesel_content);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        versions.findViewById(R.id.dlg_typesel_finish).performClick();
        main.findViewById(R.id.cloud_query_adv_send).performClick();
        String sql = "select state from CloudQuery where parentId = ? and id <> ?";
        assertTrue(RootTestUtil.idleUntil(() -> !rows(sql, baseId, baseId).isEmpty() && "1".equals(rows(sql, baseId, baseId).get(0).get(0)), 60000));
        TextView state = main.findViewById(R.id.tv_cloud_detail_query_high_state);
        assertTrue(RootTestUtil.idleUntil(() -> state.isShown() && "高级查询结果".equals(state.getText().toString()), 60000));
        main.findViewById(R.id.cloud_vip_query_querystate).performClick();
        RootTestUtil.idle(500);
        assertTrue(main.pageManager.getCloudVipDetail().isVisible());
        return main;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aYearsCardNamesItsTotalAndTheQueryButtonStaysOnScreen() {
        MainActivity main = openVipDetail();

        // 查询 (another temporal query) stands whole on the screen, and no empty picture frame under the year's card
        TextView query = main.findViewById(R.id.vipcloud_detail_query_btn);
        assertTrue(seenWhole(query) && "查询".equals(query.getText().toString()));
        assertTrue(!main.findViewById(R.id.cloudservice_detail_photo_frame).isShown());
        // the card's table: its total row names what it holds, its number under 面积(亩)
        android.support.v7.widget.RecyclerView years = main.findViewById(R.id.vipcloud_detail_images_recyclerview);
        View card = years.getChildAt(0);
        card.findViewById(R.id.item_cloud_vip_images_show_data_ll).performClick();
        RootTestUtil.idle(300);
        android.widget.ScrollView pictures = main.findViewById(R.id.vipcloud_detail_images_layout);
        pictures.scrollTo(0, pictures.getChildAt(0).getHeight()); // a finger scrolls to the card's end
        RootTestUtil.idle(100);
        View total = card.findViewById(R.id.ll_cloud_vip_table_total);
        TextView area = card.findViewById(R.id.cloud_vip_table_areas);
        assertTrue(seenWhole(total) && seenWhole(area));
        TextView label = (TextView) ((android.view.ViewGroup) total).getChildAt(0);
        assertTrue(seenWhole(label) && "总面积".equals(label.getText().toString()));
        assertEquals(String.format("%.2f", Double.parseDouble(CloudTestUtil.QUERY_MU)), area.getText().toString()); // the query's area as the app sent it
        int[] at = new int[2], column = new int[2];
        area.getLocationInWindow(at);
        card.findViewById(R.id.cloud_vip_table_top_right).getLocationInWindow(column);
        assertEquals(column[0], at[0]);
        // 展开's kinds: the one shown is marked, the other not
        main.findViewById(R.id.vipcloud_detail_type_open).performClick();
        RootTestUtil.idle(200);
        android.widget.PopupWindow kindsPopup = RootTestUtil.shownPopup(R.id.tv_cloud_type);
        android.widget.GridView kinds = (android.widget.GridView) ((android.view.ViewGroup) kindsPopup.getContentView()).getChildAt(1);
        View shown = kinds.getChildAt(0).findViewById(R.id.tv_cloud_type), other = kinds.getChildAt(1).findViewById(R.id.tv_cloud_type);
        assertTrue(shown.isSelected() && !other.isSelected() && shown.getWidth() > 0 && other.getWidth() > 0);
        assertTrue(shown.getBackground() != null && other.getBackground() != null && shown.getBackground().getCurrent() != other.getBackground().getCurrent());
        kindsPopup.dismiss();
        query.performClick(); // fetches the layer versions, then the advanced-query page
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudAdvQuery().isVisible(), 60000));
    }

    /** A year's table whose last column holds whole numbers (int), one of them left empty: its total counts that row as 0, as the row shows it. */
    @Test
    public void anIntColumnsTotalCountsAnEmptyValueAsZero() {
        CloudQueryItem item = JSON.parseObject("{\"tableContentApp\":{\"vectorTable\":{\"summery\":true,\"fields\":"
                + "[{\"display\":\"名称\",\"type\":\"varchar\"},{\"display\":\"数量\",\"type\":\"int\"}]}}}", CloudQueryItem.class);
        MultiLandTypeDataEntity year = new MultiLandTypeDataEntity();
        year.cloudQueryItem = item;
        year.imageEntity = new ImageEntity();
        for (String count : new String[] {"12", "", "3"}) { // the rows as the result table holds them
            CommonValue row = new CommonValue(2);
            row.setFieldValue1(JSON.parseObject("{\"type\":\"varchar\",\"value\":\"水田\"}", FieldsBean.class));
            row.setFieldValue2(JSON.parseObject("{\"type\":\"int\",\"value\":\"" + count + "\"}", FieldsBean.class));
            year.commonValueList.add(row);
        }
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
        android.support.v7.widget.RecyclerView years = new android.support.v7.widget.RecyclerView(screen);
        years.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(screen));
        years.setAdapter(new CloudVipMultiLandAdapter(new ArrayList<>(Collections.singletonList(year)), 0, "地类", false));
        screen.setContentView(years);
        RootTestUtil.idle(100);
        assertEquals("15", ((TextView) years.getChildAt(0).findViewById(R.id.cloud_vip_table_areas)).getText().toString());
    }

    /** 分享's popup: each choice whole on screen, named for what it does; the second sends the query to workmates. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theSharePopupsChoicesNameWhatTheyDo() {
        MainActivity main = openVipDetail();
        RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.title_cloud_detail_pic_share));
        View popup = RootTestUtil.shownPopup(R.id.ly_share_gallery).getContentView(); // 分享's popup, not the main screen's guide shown after it
        TextView archive = popup.findViewById(R.id.tv_share_archive_name);
        View toWorkmates = popup.findViewById(R.id.ly_share_gallery);
        TextView word = (TextView) ((android.view.ViewGroup) toWorkmates).getChildAt(1);
        assertTrue(seenWhole(archive) && seenWhole(popup.findViewById(R.id.iv_share_archive)) && seenWhole(word) && seenWhole(popup.findViewById(R.id.iv_share_gallery)));
        assertEquals("档案分享", archive.getText().toString());
        assertEquals("分享给同事", word.getText().toString());
        RootTestUtil.tap(toWorkmates);
        android.content.Intent share = org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(com.garralin.cloudquery_cqhxjs.workmate.ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra(com.garralin.cloudquery_cqhxjs.workmate.ShareActivity.BUNDLE_SHARE_TYPE, 0)); // a cloud query
        assertTrue(!android.text.TextUtils.isEmpty(share.getStringExtra(com.garralin.cloudquery_cqhxjs.workmate.ShareActivity.BUNDLE_CLOUD_REQUESTID)));
    }
}
