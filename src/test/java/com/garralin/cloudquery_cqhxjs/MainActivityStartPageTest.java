package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskListMgr;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.model.Information;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map screen at its start: the page chosen under 登录后进入, the floating 客服 button, the side buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartPageTest {

    @Test
    public void choosingTheTaskPageOpensItAtTheNextStart() {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        click(settings, R.id.activity_setting_login);
        Intent open = shadowOf(app).getNextStartedActivity();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, open).setup().get();
        click(sync, R.id.ly_to_task);
        click(sync, R.id.btn_confirm);
        click(Robolectric.buildActivity(SyncActivity.class, open).setup().get(), R.id.btn_confirm); // opened again, 确定 without a tap (45.4)

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(main.pageManager.getEntries()), main.pageManager.getTopEntry() instanceof DailyTaskListMgr);
    }

    @Test
    public void customerServiceOpensAChatForTheUser() {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        click(main, R.id.iv_sobot);
        Intent chat = RootTestUtil.awaitStarted(app, 5000);
        assertNotNull(chat);
        assertEquals(SobotChatActivity.class.getName(), chat.getComponent().getClassName());
        Information info = (Information) chat.getSerializableExtra("info");
        assertEquals("1001", info.getUid());
        assertEquals("张三", info.getRealname());
    }

    @Test
    public void theMapsSideButtonsShowAnImage() {
        DailyTaskTestUtil.login("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        for (int id : new int[] {R.id.map_iv_platform, R.id.map_iv_locate_myarea, R.id.map_iv_locate}) {
            assertNotNull(main.getResources().getResourceEntryName(id), ((ImageView) main.findViewById(id)).getDrawable());
        }
    }
}
