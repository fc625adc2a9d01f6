package com.garralin.cloudquery_cqhxjs.cloud;

import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.popup.TypeSelectDialog;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A5b advanced and multi-year (temporal) queries of a result (CloudAdvQueryMgr, from the detail's 高级查询
 * entry): the chosen analyses, and for the multi-year land and image analyses the chosen layer versions of the server,
 * are sent as a query under the result, kept on the device as its sub-query, and its result opens from the
 * result's 高级查询结果 (the multi-year one in CloudVipDetailNewMgr), also on a second device after 同步云盘.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAdvQueryMgrTest {
    private MainActivity main;
    private String baseId;
    private String num;

    @org.junit.After
    public void picturesLoaded() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the loads of pictures laid out last start
        com.bumptech.glide.Glide.tearDown(); // picture loads end here, not in the next test's setup
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A query of wangwu's, synced, its detail opened and its advanced-query page opened from there. */
    private void openAdvancedQuery() {
        SurveyApp app = CloudTestUtil.login("wangwu");
        num = CloudTestUtil.uniqueNum();
        baseId = CloudTestUtil.queryOnServer(app, num);
        main = CloudTestUtil.startMain(app);
        openBaseQuery();
        main.findViewById(R.id.cloud_vip_query_queryother).performClick(); // fetches the layer versions first
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudAdvQuery().isVisible(), 60000));
    }

    /** 同步云盘 and the base query's detail from its list row. */
    private void openBaseQuery() {
        CloudTestUtil.rowOf(CloudTestUtil.openListAndSync(main), num).findViewById(R.id.item_cloudservice_content).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudServiceDetail().isVisible(), 60000));
        RootTestUtil.idle(300);
    }

    /** The query sent under the base query, as the server holds it, once it is there. */
    private JSONObject sentUnderBase() throws Exception {
        JSONObject[] found = new JSONObject[1];
        assertTrue("no query under " + baseId + " on the server", RootTestUtil.idleUntil(() -> {
            try {
                for (JSONObject q : CloudTestUtil.serverQueries(0)) {
                    if (baseId.equals(q.getString("relId")) && !baseId.equals(q.getString("id"))) {
                        found[0] = q;
                        return true;
                    }
                }
            } catch (Exception e) {
                // not yet
            }
            return false;
        }, 60000));
        return found[0];
    }

    /** Once the sub-query's result is in, the base query's 高级查询结果 opens it. */
    private void openResult() {
        TextView state = main.findViewById(R.id.tv_cloud_detail_query_high_state);
        assertTrue(RootTestUtil.idleUntil(() -> state.isShown() && "高级查询结果".equals(state.getText().toString()), 60000));
        View result = main.findViewById(R.id.cloud_vip_query_querystate);
        assertTrue("高级查询结果 is off the screen", result.getGlobalVisibleRect(new android.graphics.Rect()));
        result.performClick();
        RootTestUtil.idle(500);
    }

    private static List<String> analyses(JSONObject query) {
        return Arrays.asList(JSON.parseObject(query.getString("param")).getString("analyzetype").split("、"));
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void advancedQueryOfTheChosenAnalysesIsSent() throws Exception {
        openAdvancedQuery();

        RootTestUtil.tap(main.findViewById(R.id.query_adv_spba_check_iv)); // a finger on 审批备案's mark
        RootTestUtil.tap(main.findViewById(R.id.ll_query_adv_remote)); // and on 最新影像
        // each mark stands on the screen at the end of its option's row, level with the option's word; the chosen ones marked
        int[][] options = {{R.id.ll_query_adv_approval, R.id.query_adv_spba_check_iv}, {R.id.ll_query_adv_natural, R.id.query_adv_zrbhq_check_iv},
                {R.id.ll_query_adv_remote, R.id.query_adv_remote_check_iv}, {R.id.ll_query_adv_year, R.id.query_adv_year_check_iv},
                {R.id.ll_query_adv_proof, R.id.query_adv_proof_check_iv}, {R.id.ll_query_adv_multiyear_remote, R.id.query_adv_multiyear_remote_check_iv},
                {R.id.ll_query_adv_multiyear_land, R.id.query_adv_multiyear_land_check_iv},
                {R.id.ll_query_adv_tdzfjc, R.id.query_adv_tdzfjc_check_iv}, {R.id.ll_query_adv_multiple_jbntbh, R.id.query_adv_jbntbh_check_iv}};
        for (int[] o : options) {
            android.graphics.Rect row = new android.graphics.Rect(), mark = new android.graphics.Rect(), word = new android.graphics.Rect();
            View rowView = main.findViewById(o[0]), markView = main.findViewById(o[1]);
            TextView wordView = (TextView) (rowView instanceof TextView ? rowView : ((android.view.ViewGroup) rowView).getChildAt(0));
            assertTrue(rowView.getGlobalVisibleRect(row) && markView.getGlobalVisibleRect(mark) && wordView.getGlobalVisibleRect(word));
            assertTrue(wordView.getText().length() > 0 && mark.width() == markView.getWidth() && mark.width() > 0 && row.contains(mark)
                    && mark.left >= word.right && mark.top < word.centerY() && word.centerY() < mark.bottom);
            android.graphics.drawable.Drawable shown = ((android.widget.ImageView) markView).getDrawable();
            boolean chosen = o[0] == R.id.ll_query_adv_approval || o[0] == R.id.ll_query_adv_remote;
            assertEquals(chosen, shown != null && org.robolectric.Shadows.shadowOf(shown).getCreatedFromResId() == R.drawable.icon_vip_check_selected);
            // a mark not chosen is an open box, told apart from the solid grey of one that can't be chosen
            assertTrue(chosen || centreAlpha(org.robolectric.Shadows.shadowOf(shown).getCreatedFromResId()) == 0 && centreAlpha(R.drawable.circle_gray) == 255);
        }
        main.findViewById(R.id.cloud_query_adv_send).performClick();

        assertEquals(Arrays.asList("审批备案分析", "遥感影像分析"), analyses(sentUnderBase()));
        assertTrue(RootTestUtil.idleUntil(() -> !rows("select id from CloudQuery where parentId = ?", baseId).isEmpty(), 60000));
        assertEquals("审批备案分析、遥感影像分析",
                rows("select analyzeType_exchange from CloudQuery where parentId = ?", baseId).get(0).get(0));
        openResult();
        assertTrue(main.pageManager.getCloudServiceDetail().isVisible());
        assertEquals("高级查询", ((TextView) main.findViewById(R.id.title_cloud_detail_pic_type)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void analysesSentOnceAreGreyedOnceTheirResultIsIn() throws Exception {
        openAdvancedQuery();
        RootTestUtil.tap(main.findViewById(R.id.ll_query_adv_approval)); // 审批备案
        RootTestUtil.tap(main.findViewById(R.id.ll_query_adv_multiyear_land)); // and one year of 多年地类分析
        TypeSelectDialog versions = (TypeSelectDialog) ShadowDialog.getLatestDialog();
        ListView list = versions.findViewById(R.id.dlg_typesel_content);
        String year = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_temporal_tv)).getText().toString();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        versions.findViewById(R.id.dlg_typesel_finish).performClick();
        main.findViewById(R.id.cloud_query_adv_send).performClick();
        String sql = "select state from CloudQuery where parentId = ? and id <> ?"; // its result package is in
        assertTrue(RootTestUtil.idleUntil(() -> !rows(sql, baseId, baseId).isEmpty() && "1".equals(rows(sql, baseId, baseId).get(0).get(0)), 60000));

        main.findViewById(R.id.cloud_vip_query_queryother).performClick(); // 高级查询 again
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudAdvQuery().isVisible(), 60000));
        android.widget.ImageView spba = main.findViewById(R.id.query_adv_spba_check_iv);
        RootTestUtil.tap(main.findViewById(R.id.ll_query_adv_approval)); // a finger on it does not choose it
        assertEquals(R.drawable.circle_gray, org.robolectric.Shadows.shadowOf(spba.getDrawable()).getCreatedFromResId());
        assertTrue(spba.isShown() && spba.getWidth() > 0);
        RootTestUtil.tap(main.findViewById(R.id.ll_query_adv_multiyear_land)); // the sent year is greyed, the other one not
        list = ((TypeSelectDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dlg_typesel_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView word = list.getAdapter().getView(i, null, list).findViewById(R.id.item_temporal_tv);
            assertEquals(word.getText().toString(), word.getText().toString().equals(year) ? main.getResources().getColor(R.color.color_gray_999999) : main.getResources().getColor(R.color.normal_text_color), word.getCurrentTextColor());
        }
    }

    /** How opaque the middle of a picture of the app is. */
    private int centreAlpha(int resId) throws java.io.IOException {
        java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(new java.io.File("src/main/res/drawable/" + main.getResources().getResourceEntryName(resId) + ".png"));
        return png.getRGB(png.getWidth() / 2, png.getHeight() / 2) >>> 24;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void combinedQueryExplainedFromItsHeading() throws Exception {
        openAdvancedQuery();

        TextView explain = main.findViewById(R.id.query_adv_multiple_explain_iv); // 说明 on 条件组合查询's row, not a second 查询 beside 发送
        android.graphics.Rect at = new android.graphics.Rect(), row = new android.graphics.Rect();
        assertTrue(explain.getGlobalVisibleRect(at) && main.findViewById(R.id.ll_query_adv_multiple).getGlobalVisibleRect(row));
        assertTrue("说明".equals(explain.getText().toString()) && at.width() == explain.getWidth() && row.contains(at));
        RootTestUtil.tap(explain);
        android.widget.PopupWindow note = RootTestUtil.shownPopup(android.widget.ImageView.class); // the 说明 picture, not the main screen's guide shown after it
        assertTrue(note.isShowing() && com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord((android.widget.ImageView) note.getContentView()));
        View dim = main.findViewById(R.id.bg_tran_black); // the page dims under it
        assertTrue(dim.isShown() && dim.getHeight() == ((View) dim.getParent()).getHeight() && dim.getHeight() > 0);
        note.dismiss();
        assertTrue(!dim.isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void multiYearQueryOfTheChosenVersionsIsSent() throws Exception {
        openAdvancedQuery();

        main.findViewById(R.id.ll_query_adv_multiyear_land).performClick(); // 多年地类分析: the versions to choose from
        assertTrue(ShadowDialog.getLatestDialog() instanceof TypeSelectDialog);
        TypeSelectDialog versions = (TypeSelectDialog) ShadowDialog.getLatestDialog();
        RootTestUtil.idle(100);
        ListView list = versions.findViewById(R.id.dlg_typesel_content); // a bottom sheet across the screen, no strip of the page beside it
        assertTrue(list.getWidth() == 360 && RootTestUtil.findText(versions.getWindow().getDecorView(), "取消").getWidth() == 360);
        assertEquals(2, list.getAdapter().getCount()); // the server's two versions of the land layer
        View first = list.getAdapter().getView(0, null, list); // the versions by year
        assertTrue(RootTestUtil.findText(first, "2019年") != null || RootTestUtil.findText(first, "2020年") != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        versions.findViewById(R.id.dlg_typesel_finish).performClick();
        main.findViewById(R.id.ll_query_adv_multiyear_remote).performClick(); // 多年遥感: the server's two image versions
        versions = (TypeSelectDialog) ShadowDialog.getLatestDialog();
        ListView images = versions.findViewById(R.id.dlg_typesel_content);
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 1);
        versions.findViewById(R.id.dlg_typesel_finish).performClick();
        main.findViewById(R.id.cloud_query_adv_send).performClick();

        assertEquals(new HashSet<>(Arrays.asList("地类分析_20191231", "地类分析_20201231", "遥感影像分析_20191231", "遥感影像分析_20201231")),
                new HashSet<>(analyses(sentUnderBase())));
        // kept as the result's sub-query; MainActivity's loop fetches its result package
        String sql = "select state from CloudQuery where parentId = ? and id <> ?";
        assertTrue(RootTestUtil.idleUntil(() -> !rows(sql, baseId, baseId).isEmpty() && "1".equals(rows(sql, baseId, baseId).get(0).get(0)), 60000));
        openResult();
        assertTrue(main.pageManager.getCloudVipDetail().isVisible());
        assertYearsListed();
        // 展开 lists the result's kinds; 多年影像 shows its years' pictures
        android.widget.ImageView open = main.findViewById(R.id.vipcloud_detail_type_open);
        int[] at = new int[2];
        open.getLocationInWindow(at); // seen whole below the years' pictures, not pushed off the screen by them
        assertTrue(open.isShown() && open.getWidth() > 0 && open.getDrawable() != null && at[1] + open.getHeight() <= main.getWindow().getDecorView().getHeight());
        CloudTestUtil.assertPictured(main, R.id.vipcloud_detail_iv_focus, R.id.vipcloud_detail_iv_locate);
        open.performClick();
        android.widget.GridView kinds = (android.widget.GridView) ((android.view.ViewGroup) org.robolectric.Shadows.shadowOf(main.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(1);
        assertEquals(Arrays.asList("多年现状", "多年影像"), ConfigTaskTestUtil.texts(kinds));
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        RootTestUtil.idle(500);
        android.support.v7.widget.RecyclerView years = main.findViewById(R.id.vipcloud_detail_images_recyclerview);
        List<String> shown = ConfigTaskTestUtil.texts(years);
        assertTrue(shown.toString(), shown.indexOf("拍摄时间：2020 ") >= 0 && shown.indexOf("拍摄时间：2020 ") < shown.indexOf("拍摄时间：2019 "));
        assertTrue(years.getChildAt(0).findViewById(R.id.item_cloud_vip_images_iv).getHeight() > 100);

        // a second device: no cloud data here, the sub-query comes with its tag and request from the sync
        CloudTestUtil.login("wangwu");
        openBaseQuery();
        openResult();
        assertTrue(main.pageManager.getCloudVipDetail().isVisible());
        assertYearsListed();
    }

    /** 多年现状 lists both chosen years, each with its picture and its land table (not 暂无影像). */
    private void assertYearsListed() throws Exception {
        android.support.v7.widget.RecyclerView years = main.findViewById(R.id.vipcloud_detail_images_recyclerview);
        assertTrue(years.isShown());
        int[] at = new int[2];
        View area = main.findViewById(R.id.vipcloud_detail_images_layout); // the image area holding them scrolls on the first screen
        area.getLocationOnScreen(at);
        assertTrue(years.getHeight() > 0 && area.getHeight() > 0 && at[1] + area.getHeight() <= main.getWindow().getDecorView().getHeight());
        assertEquals(View.GONE, main.findViewById(R.id.cloud_vip_image_none).getVisibility());
        List<String> shown = ConfigTaskTestUtil.texts(years);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2019年土地现状", "2020年土地现状")));
        assertTrue(shown.toString(), shown.indexOf("2020年土地现状") < shown.indexOf("2019年土地现状")); // newest first
        View picture = years.getChildAt(0).findViewById(R.id.item_cloud_vip_images_iv); // the year's picture, full width
        assertTrue(picture.isShown() && picture.getWidth() == years.getWidth() // in its frame, as high as the adapter makes it
                && picture.getHeight() == ((View) picture.getParent()).getHeight() && picture.getHeight() > 100);
        android.widget.ImageView toggle = years.getChildAt(0).findViewById(R.id.item_cloud_vip_images_show_data_iv);
        Object closed = toggle.getDrawable();
        years.getChildAt(0).findViewById(R.id.item_cloud_vip_images_show_data_ll).performClick(); // its land table
        RootTestUtil.idle(100);
        // 展开列表/收起列表's picture carries its mark, another one once the table is open
        assertTrue(com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(toggle) && toggle.getDrawable() != closed);
        ListView classes = years.getChildAt(0).findViewById(R.id.cloud_vip_table_content_lv); // every class of the year shown
        assertTrue(classes.getAdapter().getCount() > 1 && classes.getChildCount() == classes.getAdapter().getCount());
        assertTrue(ConfigTaskTestUtil.texts(years).contains("天然牧草地"));
        // the header names its two columns, each area stands under 面积(亩), and the mark sorts by area
        TextView name = years.getChildAt(0).findViewById(R.id.cloud_detail_table_top_mid);
        View sort = years.getChildAt(0).findViewById(R.id.cloud_vip_table_top_right);
        assertTrue(name.isShown() && name.getWidth() > 0 && "地类名称".equals(name.getText().toString()));
        List<Double> sorted = new java.util.ArrayList<>(areas(classes, sort));
        sorted.sort(java.util.Collections.reverseOrder());
        assertEquals(sorted, areas(classes, sort)); // largest first as it opens
        sort.performClick();
        RootTestUtil.idle(100);
        java.util.Collections.reverse(sorted);
        assertEquals(sorted, areas(classes, sort)); // smallest first
    }

    /** The areas a year's class rows show, each seen under the header's 面积(亩). */
    private static List<Double> areas(ListView classes, View header) {
        List<Double> areas = new java.util.ArrayList<>();
        int[] at = new int[2], top = new int[2];
        header.getLocationInWindow(top);
        for (int i = 0; i < classes.getChildCount(); i++) {
            TextView area = classes.getChildAt(i).findViewById(R.id.item_cloud_detail_table_right);
            area.getLocationInWindow(at);
            assertTrue(area.isShown() && Math.abs(at[0] - top[0]) <= 1);
            areas.add(Double.valueOf(area.getText().toString()));
        }
        return areas;
    }
}
