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

import org.junit.After;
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

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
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

        assertTrue(RootTestUtil.idleUntil(() -> rows("select id from CloudQuery where requestId = ?", requestId).isEmpty(), 60000));
        for (JSONObject q : CloudTestUtil.serverQueries(0)) {
            assertFalse(id.equals(q.getString("id")));
        }
    }

    /** The numbers among nums that the list shows, in its order. */
    private static List<String> shown(RecyclerView list, String... nums) {
        List<String> out = new java.util.ArrayList<>();
        for (String t : ConfigTaskTestUtil.texts(list)) {
            for (String n : nums) {
                if (t.equals(n) || t.equals("NO." + n)) {
                    out.add(n);
                }
            }
        }
        return out;
    }

    /**
     * 筛选, 重置, then for each (section heading, chip) pair the heading opens its folded section and the chip
     * is tapped and seen chosen, 确定. Returns the 共筛选出N条 tip, seen whole under the 筛选 row.
     */
    private String filter(int... headingAndChip) {
        main.findViewById(R.id.cloudservice_filter).performClick();
        main.findViewById(R.id.cloudservice_filter_reset).performClick();
        for (int i = 0; i < headingAndChip.length; i += 2) {
            View chip = main.findViewById(headingAndChip[i + 1]);
            if (!chip.isShown()) {
                main.findViewById(headingAndChip[i]).performClick();
                RootTestUtil.idle(50);
            }
            assertTrue(chip.isShown() && chip.getWidth() > 0 && chip.getHeight() > 0);
            chip.performClick();
            android.widget.ImageView check = main.findViewById(R.id.cloudservice_filter_favorite_check);
            assertTrue(chip.isSelected() || chip != check.getParent()
                    || org.robolectric.Shadows.shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.icon_check_rec_sel);
        }
        main.findViewById(R.id.cloudservice_filter_ok).performClick();
        RootTestUtil.idle(300);
        android.widget.TextView tip = main.findViewById(R.id.tv_filter_num);
        int[] at = new int[2], cell = new int[2];
        tip.getLocationOnScreen(at);
        main.findViewById(R.id.cloudservice_filter).getLocationOnScreen(cell);
        // with a chip chosen: on one line of its own, under the row with the 筛选 heading, not squeezed into its cell
        assertTrue(tip.getVisibility() == View.GONE || tip.isShown() && tip.getLineCount() == 1 && at[1] >= cell[1] + main.findViewById(R.id.cloudservice_filter).getHeight());
        return tip.getText().toString();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void eachFilterChipAloneListsTheQueriesItNames() throws Exception {
        // a new user, whose list holds only this test's two queries whatever other tests left on the server
        app = CloudTestUtil.login(RootTestUtil.newUser(RootTestUtil.SEED_PASSWORD)[0]);
        String shared = CloudTestUtil.uniqueNum();
        String sharedId = CloudTestUtil.queryOnServer(app, shared);
        String own = CloudTestUtil.uniqueNum();
        CloudTestUtil.queryOnServer(app, own);
        RecyclerView list = openListAndSync();
        // the own query made a favourite; the other one stands for an older query wangwu shared (its fromId, as a share opened from a chat keeps it)
        RootTestUtil.tap(CloudTestUtil.rowOf(list, own).findViewById(R.id.item_cloudservice_favorite));
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.CLOUD_DB_PATH, null, 0);
        db.execSQL("update CloudQuery set fromId = '1003', requestTime = '2024-01-01 09:00:00' where id = ?", new Object[] {sharedId});
        db.close();
        int type = R.id.cloudservice_filter_type, favourite = R.id.cloudservice_filter_favorite;

        assertEquals("共筛选出1条", filter(type, R.id.cloudservice_filter_type_my));
        assertEquals(java.util.Arrays.asList(own), shown(list, shared, own));
        assertEquals("共筛选出1条", filter(type, R.id.cloudservice_filter_type_share));
        assertEquals(java.util.Arrays.asList(shared), shown(list, shared, own));
        assertEquals("共筛选出1条", filter(favourite, R.id.cloudservice_filter_favorite_content));
        assertEquals(java.util.Arrays.asList(own), shown(list, shared, own));
        assertEquals("共筛选出0条", filter(type, R.id.cloudservice_filter_type_share, favourite, R.id.cloudservice_filter_favorite_content));
        assertEquals(java.util.Arrays.asList(), shown(list, shared, own));
        filter(R.id.cloudservice_filter_time, R.id.cloudservice_filter_time_asc); // oldest first
        assertEquals(java.util.Arrays.asList(shared, own), shown(list, shared, own));

        // the 分析 tab holds no analysis: 只看收藏 counts none there (it counted the favourite query)
        main.findViewById(R.id.type_analyse).performClick();
        assertEquals("共筛选出0条", filter(favourite, R.id.cloudservice_filter_favorite_content));
        assertEquals(0, list.getChildCount());
    }
}
