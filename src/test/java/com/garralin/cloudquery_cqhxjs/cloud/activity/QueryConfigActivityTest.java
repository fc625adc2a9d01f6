package com.garralin.cloudquery_cqhxjs.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A9 the query config (查询配置 on the user page): the four analysis types the server's cloud items offer are
 * listed, all chosen by default; one is dropped and the choice is saved as the types new queries use.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryConfigActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void droppedAnalysisTypeIsLeftOutOfTheSavedConfig() {
        SurveyApp app = CloudTestUtil.login("wangwu");
        Common.CLOUD_TAG = ""; // as after a fresh start: no query detail opened yet
        MainActivity main = CloudTestUtil.startMain(app);
        app.setAnalyzeTypes(""); // nothing configured yet
        main.findViewById(R.id.map_user_iv).performClick();
        RootTestUtil.idle(100);
        main.findViewById(R.id.user_config).performClick();
        Intent started = RootTestUtil.awaitStarted(app, 2000);
        assertEquals(QueryConfigActivity.class.getName(), started.getComponent().getClassName());
        QueryConfigActivity config = Robolectric.buildActivity(QueryConfigActivity.class, started).setup().visible().get();
        View list = config.findViewById(R.id.activity_queryconfig_recyclerview);
        assertEquals(Arrays.asList("土地分类", "土地权属", "基本农田", "土地规划"), ConfigTaskTestUtil.texts(list));

        RootTestUtil.clickText(list, "土地权属"); // unticks 权属分析
        config.findViewById(R.id.activity_queryconfig_ok).performClick();

        assertEquals("查询配置修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("地类分析、基本农田分析、规划分析", app.getAnalyzeTypes());
        assertTrue(app.getSharedPreferences("user", 0).getBoolean("isZrbhqConfigModify", false));
        assertTrue(config.isFinishing());
    }
}
