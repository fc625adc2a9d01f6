package com.garralin.cloudquery_cqhxjs.cloud;

import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.view.chart.PieChartView;
import com.garralin.cloudquery_cqhxjs.view.chart.ScatterChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A4 a query result's charts (CloudServiceDetailChartMgr, from the detail's chart button): the land classes of the result and their areas as a pie and a list. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceDetailChartMgrTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void chartShowsTheLandClassesOfTheResult() {
        SurveyApp app = CloudTestUtil.login("lisi");
        String num = CloudTestUtil.uniqueNum();
        String id = CloudTestUtil.queryOnServer(app, num);
        MainActivity main = CloudTestUtil.startMain(app);
        CloudTestUtil.rowOf(CloudTestUtil.openListAndSync(main), num).findViewById(R.id.item_cloudservice_content).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudServiceDetail().isVisible(), 60000));

        // the first commit keeps this button hidden (mIsNeedVipQuery is fixed true); its listener is the way in
        main.findViewById(R.id.cloud_detail_oper_tochart_btn).performClick();
        RootTestUtil.idle(300);

        assertTrue(main.pageManager.getCloudServiceDetailChart().isVisible());
        assertEquals("土地分类", ((TextView) main.findViewById(R.id.title_cloud_detail_chart_name)).getText().toString());
        // the chart kinds name themselves and the chosen one (饼图 at first) is marked
        TextView pie = main.findViewById(R.id.activity_cloudservice_detail_pie), bar = main.findViewById(R.id.activity_cloudservice_detail_bar);
        assertTrue("饼图".equals(pie.getText().toString()) && pie.getWidth() > 0 && pie.isSelected() && "柱状图".equals(bar.getText().toString())
                && ((ColorDrawable) pie.getBackground().getCurrent()).getColor() != ((ColorDrawable) bar.getBackground().getCurrent()).getColor());
        List<List<String>> classes = rows("select dlmc, printf('%.2f', mj) from LandType_Analyze where cloudId = ?", id);
        assertTrue(classes.size() > 1);
        ListView detail = main.findViewById(R.id.activity_cloudservice_detail_lv);
        assertEquals(classes.size(), detail.getAdapter().getCount());
        List<String> shown = ConfigTaskTestUtil.texts(detail);
        for (List<String> c : classes) {
            assertTrue(shown + " lacks " + c, shown.contains(c.get(0)) && shown.contains(c.get(1)));
        }
        // the sum of the class areas next to the drawn area
        String total = ((TextView) main.findViewById(R.id.activity_cloudservice_detail_total_tv)).getText().toString();
        assertEquals(rows("select printf('%.2f', sum(mj)) from LandType_Analyze where cloudId = ?", id).get(0).get(0), total);
        // in 亩, as the drawn area the app sent (the classes cover all of it)
        assertEquals(Double.parseDouble(CloudTestUtil.QUERY_MU), Double.parseDouble(total), 5);
        assertTrue(((ViewGroup) main.findViewById(R.id.activity_cloudservice_detail_chart_rl)).getChildAt(0) instanceof PieChartView);
        // the legend's toggle names it (it read 开始) and closes it, its grid with it
        TextView legend = main.findViewById(R.id.cloudservice_detail_pic_legend_top);
        assertTrue("图例".equals(legend.getText().toString()) && legend.getWidth() > 0);
        legend.performClick();
        assertTrue(!main.findViewById(R.id.cloudservice_detail_pic_legend_gv).isShown());
        // 图层 and 影像, which switch the pictures, have pictures
        CloudTestUtil.assertPictured(main, R.id.activity_cloudservice_detail_layer_ib, R.id.activity_cloudservice_detail_image_ib);
    }

    @Test
    public void scatterTabDrawsTheScatterChart() {
        SurveyApp app = CloudTestUtil.login("lisi");
        String num = CloudTestUtil.uniqueNum();
        String id = CloudTestUtil.queryOnServer(app, num);
        MainActivity main = CloudTestUtil.startMain(app);
        CloudTestUtil.rowOf(CloudTestUtil.openListAndSync(main), num).findViewById(R.id.item_cloudservice_content).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudServiceDetail().isVisible(), 60000));
        main.findViewById(R.id.cloud_detail_oper_tochart_btn).performClick();
        RootTestUtil.idle(300);
        assertTrue(main.pageManager.getCloudServiceDetailChart().isVisible());

        // 散点图 replaces the pie with a scatter chart of the same classes, and is the one marked
        TextView scatter = main.findViewById(R.id.activity_cloudservice_detail_scatter);
        assertTrue("散点图".equals(scatter.getText().toString()) && scatter.getWidth() > 0);
        scatter.performClick();
        RootTestUtil.idle(300);
        assertTrue(scatter.isSelected());
        ViewGroup chart = main.findViewById(R.id.activity_cloudservice_detail_chart_rl);
        assertEquals(1, chart.getChildCount());
        assertTrue(chart.getChildAt(0) instanceof ScatterChartView);
        ListView detail = main.findViewById(R.id.activity_cloudservice_detail_lv);
        assertEquals(rows("select dlmc from LandType_Analyze where cloudId = ?", id).size(), detail.getAdapter().getCount());
    }
}
