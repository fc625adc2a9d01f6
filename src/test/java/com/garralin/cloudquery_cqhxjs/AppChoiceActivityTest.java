/*
 * Robolectric tests of the module-choice screen against the test server reached through
 * RootTestUtil. The first test logs the seeded demo user in, opens the screen and polls until the
 * server's grant list, read from a private field, contains GDBH. It then checks that a tile
 * outside the grants only shows a refusal toast, and that a granted tile opens MainActivity,
 * stores the module code and finishes the screen. The second test checks only the label text of
 * five tiles and needs no login.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Choosing the app module (home button of the map): only the modules the server grants the user open the map screen. */
@RunWith(RobolectricTestRunner.class)
public class AppChoiceActivityTest {

    /**
     * Reads the activity's private permissionList by reflection, since the test has no other view
     * of the grants; it returns the list object itself, so each call sees its current contents.
     */
    @SuppressWarnings("unchecked")
    private static List<String> granted(AppChoiceActivity a) throws Exception {
        Field f = AppChoiceActivity.class.getDeclaredField("permissionList");
        f.setAccessible(true);
        return (List<String>) f.get(a);
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aGrantedModuleOpensTheMapAndAnotherIsRefused() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        AppChoiceActivity a = Robolectric.buildActivity(AppChoiceActivity.class).setup().get();
        // Starts made during setup are forgotten, so the later getNextStartedActivity calls see
        // only what the clicks started.
        shadowOf(app).clearNextStartedActivities();
        // Polls for up to 60000 ms; the lambda cannot throw the checked reflection exceptions, so
        // any of them is rethrown as an AssertionError that fails the test at once.
        assertTrue("the server's grants never arrived", idleUntil(() -> {
            try {
                return granted(a).contains("GDBH");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 60000));

        // the server grants BYSXZ to role 10020 only, which demo (10001, 10022) lacks
        click(a, R.id.ll_bysxz);
        assertEquals("暂无权限，无法使用！", ShadowToast.getTextOfLatestToast());
        // A null next start shows the refused tile opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(a, R.id.ll_gbjc);
        Intent next = awaitStarted(app, 60000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The chosen module's code is kept in the "user" preferences under task_permission.
        assertEquals("GDBH", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theTilesOfNamedModulesReadTheirNames() {
        AppChoiceActivity a = Robolectric.buildActivity(AppChoiceActivity.class).setup().get();
        // Tiles and names pair up by index, so both arrays must keep the same length and order.
        int[] tiles = {R.id.ll_gbjc, R.id.ll_qsmjg, R.id.ll_zcqy, R.id.ll_phjg, R.id.ll_zngl};
        String[] names = {"耕地保护", "生命周期", "资产权益", "批后监管", "智能管理"};
        for (int i = 0; i < tiles.length; i++) {
            // The expected name doubles as the failure message, telling which tile lacks its
            // label.
            assertNotNull(names[i], RootTestUtil.findText(a.findViewById(tiles[i]), names[i]));
        }
    }
}
