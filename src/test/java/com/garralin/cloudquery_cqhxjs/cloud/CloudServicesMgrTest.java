package com.garralin.cloudquery_cqhxjs.cloud;

import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A1 the cloud query list (CloudServicesMgr): "同步云盘" fetches the user's queries from the server and
 * imports their result packages, a row can be made a favourite, and deleted (on the server, then locally).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesMgrTest {
    private static final String USER = "lisi";
    private SurveyApp app;
    private MainActivity main;

    private String num;

    /** A query lisi made on another device: on the server only. Returns its id. */
    private String queryOnServer() {
        app = CloudTestUtil.login(USER);
        num = CloudTestUtil.uniqueNum();
        return CloudTestUtil.queryOnServer(app, num);
    }

    private RecyclerView openListAndSync() {
        main = CloudTestUtil.startMain(app);
        return CloudTestUtil.openListAndSync(main);
    }

    @Test
    public void syncImportsTheServersQueriesWithTheirResults() throws Exception {
        String id = queryOnServer();

        RecyclerView list = openListAndSync();

        assertTrue("the list shows no rows", list.getHeight() > 0 && list.getChildCount() > 0);
        CloudTestUtil.assertNoPlaceholderWords((View) main.findViewById(R.id.cloudservice_filter_frame).getParent());
        assertEquals("1", rows("select state from CloudQuery where id = ?", id).get(0).get(0));
        // its result package: 旱地 (106.42-106.43) and 天然牧草地 (106.42-106.43 x 29.57-29.58), 农村宅基地 (106.43-106.44)
        List<List<String>> classes = rows("select dlmc from LandType_Analyze where cloudId = ? order by dlmc", id);
        assertEquals(3, classes.size());
        View row = CloudTestUtil.rowOf(list, num);
        assertTrue(row != null);
        assertTrue(ConfigTaskTestUtil.texts(row).contains("完成"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void favouriteIsKept() throws Exception {
        String id = queryOnServer();
        RecyclerView list = openListAndSync();
        String requestId = rows("select requestId from CloudQuery where id = ?", id).get(0).get(0);
        View row = CloudTestUtil.rowOf(list, num);

        android.widget.ImageView favourite = row.findViewById(R.id.item_cloudservice_favorite); // seen whole with its word
        assertTrue(favourite.getGlobalVisibleRect(new android.graphics.Rect()) && com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(favourite));
        int before = org.robolectric.Shadows.shadowOf(favourite.getDrawable()).getCreatedFromResId();
        RootTestUtil.tap(favourite);

        assertEquals("1", rows("select isFavorite from CloudQuery where requestId = ?", requestId).get(0).get(0));
        RootTestUtil.idle(100); // the row shows it kept
        favourite = CloudTestUtil.rowOf(list, num).findViewById(R.id.item_cloudservice_favorite);
        assertTrue(com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(favourite)
                && org.robolectric.Shadows.shadowOf(favourite.getDrawable()).getCreatedFromResId() != before);
    }

    @Test
    public void deletedQueryLeavesServerAndDevice() throws Exception {
        String id = queryOnServer();
        RecyclerView list = openListAndSync();
        String requestId = rows("select requestId from CloudQuery where id = ?", id).get(0).get(0);

        CloudTestUtil.rowOf(list, num).findViewById(R.id.item_cloudservice_delete).performClick();
        RootTestUtil.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");

        assertTrue(RootTestUtil.idleUntil(() -> rows("select id from CloudQuery where requestId = ?", requestId).isEmpty(), 20000));
        for (JSONObject q : CloudTestUtil.serverQueries(0)) {
            assertFalse(id.equals(q.getString("id")));
        }
    }
}
