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
import org.robolectric.shadows.ShadowToast;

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

    /** A query the user made on another device (the app's request, nothing stored here): on the server only. Returns its id. */
    private String queryOnServer() throws Exception {
        app = CloudTestUtil.login(USER);
        JSONObject param = new JSONObject();
        param.put("range", "POLYGON ((106.425 29.575, 106.435 29.575, 106.435 29.585, 106.425 29.585, 106.425 29.575))");
        param.put("analyzetype", "土地利用现状");
        StringBuffer code = new StringBuffer(), name = new StringBuffer(), id = new StringBuffer(), err = new StringBuffer();
        assertTrue(err.toString(), app.getSurveyLogic().addNewCloudQuery(java.util.UUID.randomUUID().toString(), "N1",
                java.util.UUID.randomUUID().toString(), "重庆基础", 0, "5", param.toJSONString(), 106.43, 29.58,
                com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod.Normal, code, name, id, err));
        return id.toString();
    }

    private RecyclerView openListAndSync() {
        main = CloudTestUtil.startMain(app);
        main.pageManager.getCloudServices().showLayout();
        main.findViewById(R.id.type_query).performClick();
        RootTestUtil.idle(300);
        main.findViewById(R.id.cloudservices_right).performClick(); // 同步云盘
        assertTrue("sync did not end: " + ShadowToast.getTextOfLatestToast(),
                RootTestUtil.idleUntil(() -> "同步完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 30000));
        RootTestUtil.idle(800);
        RecyclerView list = main.findViewById(R.id.cloudservice_rv);
        ConfigTaskTestUtil.texts(list);
        return list;
    }

    @Test
    public void syncImportsTheServersQueriesWithTheirResults() throws Exception {
        String id = queryOnServer();

        RecyclerView list = openListAndSync();

        assertEquals("1", rows("select state from CloudQuery where id = ?", id).get(0).get(0));
        // its result package: 旱地 (106.42-106.43) and 天然牧草地 (106.42-106.43 x 29.57-29.58), 农村宅基地 (106.43-106.44)
        List<List<String>> classes = rows("select dlmc from LandType_Analyze where cloudId = ? order by dlmc", id);
        assertEquals(3, classes.size());
        assertTrue(list.getChildCount() >= 1);
        assertTrue(ConfigTaskTestUtil.texts(list).contains("完成"));
    }

    @Test
    public void favouriteIsKept() throws Exception {
        String id = queryOnServer();
        RecyclerView list = openListAndSync();
        String requestId = rows("select requestId from CloudQuery where id = ?", id).get(0).get(0);
        View row = list.getChildAt(0); // newest first

        row.findViewById(R.id.item_cloudservice_favorite).performClick();

        assertEquals("1", rows("select isFavorite from CloudQuery where requestId = ?", requestId).get(0).get(0));
    }

    @Test
    public void deletedQueryLeavesServerAndDevice() throws Exception {
        String id = queryOnServer();
        RecyclerView list = openListAndSync();
        String requestId = rows("select requestId from CloudQuery where id = ?", id).get(0).get(0);

        list.getChildAt(0).findViewById(R.id.item_cloudservice_delete).performClick();
        RootTestUtil.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");

        assertTrue(RootTestUtil.idleUntil(() -> rows("select id from CloudQuery where requestId = ?", requestId).isEmpty(), 10000));
        for (JSONObject q : CloudTestUtil.serverQueries(0)) {
            assertFalse(id.equals(q.getString("id")));
        }
    }
}
