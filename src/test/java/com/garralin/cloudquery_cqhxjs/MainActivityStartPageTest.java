/*
 * Checks how MainActivity starts after a login. It covers which page the page manager puts on top,
 * the task list filled from the server, the floating customer-service button opening a chat with
 * the user's details, and the images on the map's side buttons. The first test sets the start page
 * through the real screens, SettingActivity then SyncActivity; the second writes the same
 * preference directly. Each test builds the screen visible before checking it.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskListMgr;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.model.Information;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map screen at its start: the page chosen under 登录后进入, the floating 客服 button, the side buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartPageTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void choosingTheTaskPageOpensItAtTheNextStart() {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Cleared so the next started activity read below is the one the settings row opens.
        shadowOf(app).clearNextStartedActivities();
        click(settings, R.id.activity_setting_login);
        Intent open = shadowOf(app).getNextStartedActivity();
        // SyncActivity is built from the started intent so it reads the same extras as it would in
        // the app.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, open).setup().get();
        click(sync, R.id.ly_to_task);
        click(sync, R.id.btn_confirm);
        // A second SyncActivity built from the same intent and confirmed untouched must keep the
        // saved choice rather than reset it; the map check below depends on that.
        click(Robolectric.buildActivity(SyncActivity.class, open).setup().get(), R.id.btn_confirm); // opened again, 确定 without a tap (45.4)

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The manager's entries go in the failure message so a wrong start page shows; the top
        // entry must be the task list.
        assertTrue(String.valueOf(main.pageManager.getEntries()), main.pageManager.getTopEntry() instanceof DailyTaskListMgr);
    }

    @Test
    public void theTaskPageListsTheBusinessesAtAUsersFirstLogin() throws Exception {
        // A brand-new user, so this is the user's first login to the app.
        SurveyApp app = DailyTaskTestUtil.login(RootTestUtil.newUser(DailyTaskTestUtil.PASSWORD, "500106")[0]);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SharedPrefrencesUtil.saveData(app, "user", "SP_LOGIN", 4); // 登录后进入 = 任务, as SyncActivity saves it

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The list is looked up right after the build, before any idling, and must exist.
        RecyclerView list = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_list_recyclerview);
        assertNotNull(list);
        for (String biz : new String[] {"调查执法", "项目监管"}) { // loadServerConfigs starts 500 ms after onCreate, then fetches the businesses
            // Each name is awaited for up to 60000 ms until its row exists and its title is
            // actually on screen, not just bound.
            DailyTaskTestUtil.waitFor(biz, 60000, () -> {
                View row = DailyTaskTestUtil.row(list, R.id.tv_title, biz);
                return row != null && row.findViewById(R.id.tv_title).isShown();
            });
        }
    }

    @Test
    public void customerServiceOpensAChatForTheUser() {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so the chat started by the tap is the next activity awaited.
        shadowOf(app).clearNextStartedActivities();

        click(main, R.id.iv_sobot);
        Intent chat = RootTestUtil.awaitStarted(app, 60000);
        assertNotNull(chat);
        assertEquals(SobotChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives an Information object under "info"; its uid and real name must
        // be the demo user's.
        Information info = (Information) chat.getSerializableExtra("info");
        assertEquals("1001", info.getUid());
        assertEquals("张三", info.getRealname());
    }

    @Test
    public void theMapsSideButtonsShowAnImage() {
        DailyTaskTestUtil.login("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Each id's resource entry name labels its failure, so a blank button is named.
        for (int id : new int[] {R.id.map_iv_platform, R.id.map_iv_locate_myarea, R.id.map_iv_locate}) {
            assertNotNull(main.getResources().getResourceEntryName(id), ((ImageView) main.findViewById(id)).getDrawable());
        }
    }
}
