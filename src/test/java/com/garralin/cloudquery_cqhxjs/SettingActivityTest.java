/*
 * Tests SettingActivity in several ways. Unregistering the account goes through the logout popup
 * and a confirm dialog. The exit button closes the screen but keeps the login. The snap-sync
 * choice is saved under "SP_SNAP" and shown again when SyncActivity reopens. Row titles match the
 * titles of the screens they open. The cell-location toggle is kept in Common.IS_LOCATE_BY_CELL
 * and in the "isLocByCell" preference, and the QR row opens a QrCodeDialog. Layout-dependent tests
 * run at w360dp-h640dp-mdpi and check visible rectangles. The art helper reads which drawable
 * resource an ImageView currently shows.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: leaving the app, and closing (unregistering) the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void unregisteringRemovesTheAccountAndForgetsTheCredentials() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Leave2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Cleared so the next started activity is the one unregistering opens.
        shadowOf(app).clearNextStartedActivities();

        click(a, R.id.tv_logout);
        // The logout row shows a popup; its unregister button then asks for confirmation in a
        // dialog.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_unregister).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dlg_logoff_btn_ok).performClick();

        // Unregistering is complete once the login screen starts.
        Intent next = awaitStarted(app, 60000);
        assertNotNull("not unregistered: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // The "x" defaults make missing keys fail: the login name and password must both be stored
        // empty.
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginname", "x"));
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "x"));
        // A login to the removed account gets message "1" from the server.
        assertEquals("1", RootTestUtil.serverLogin(u[0], u[1]).getString("message"));
    }

    /** The button names what it does: it closes the app (确定退出吗？) and keeps the login (the logout is 我的's). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void exitClosesTheScreensButKeepsTheAccount() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        android.widget.Button exit = a.findViewById(R.id.user_logoff);
        // The button's grandparent is cast to ScrollView, so the layout must keep the button
        // exactly two levels inside the page's scroll view.
        android.widget.ScrollView page = (android.widget.ScrollView) exit.getParent().getParent();
        page.scrollTo(0, page.getChildAt(0).getHeight()); // a finger scrolls the page to its end
        android.graphics.Rect seen = new android.graphics.Rect();
        // The visible rectangle must match the button's full size, so the button is wholly on
        // screen and not cut off by the scroll view or the window.
        assertTrue(exit.getGlobalVisibleRect(seen) && seen.height() == exit.getHeight() && seen.width() == exit.getWidth());
        assertEquals("退出应用", exit.getText().toString());

        RootTestUtil.tap(exit);
        // The confirm dialog must contain the question text.
        assertNotNull(RootTestUtil.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定退出吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // Confirming finishes the settings screen.
        assertTrue(a.isFinishing());
        // The login name is still stored, so the account is kept.
        assertEquals("demo", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginname", ""));
    }

    @Test
    public void theSnapSyncChoiceIsSavedAndShownNextTime() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        click(a, R.id.activity_setting_gallery_sync);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), open.getComponent().getClassName());
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, open).setup().get();
        // With nothing chosen yet, the list-only option is selected.
        assertTrue("list only is the default", sync.findViewById(R.id.iv_sync_snap_list).isSelected());
        click(sync, R.id.ly_sync_snap_all);
        click(sync, R.id.btn_confirm);
        assertTrue(sync.isFinishing());
        // Choosing all stores 2 under "SP_SNAP"; the 0 default makes a missing key fail.
        assertEquals(2, app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("SP_SNAP", 0));

        // A second screen built from the same intent must read the stored choice back.
        SyncActivity again = Robolectric.buildActivity(SyncActivity.class, open).setup().get();
        assertTrue(again.findViewById(R.id.iv_sync_snap_all).isSelected());
        assertTrue(!again.findViewById(R.id.iv_sync_snap_list).isSelected());
        // Besides the selected state, the drawn image is checked through art.
        assertEquals("the choice is drawn", R.drawable.icon_select_yes, art(again, R.id.iv_sync_snap_all));
        assertEquals(R.drawable.icon_select_no, art(again, R.id.iv_sync_snap_list));
        click(again, R.id.btn_confirm); // 确定 without a tap keeps the stored choice
        assertEquals(2, app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("SP_SNAP", 0));
    }

    /** At 360x640 the row that opens 随手拍同步设置 reads the title its screen shows, whole; so does 任务数据加载's. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theSnapSyncRowReadsTheTitleOfTheScreenItOpens() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        android.view.ViewGroup row = a.findViewById(R.id.activity_setting_gallery_sync);
        android.widget.TextView word = (android.widget.TextView) row.getChildAt(0);
        android.graphics.Rect seen = new android.graphics.Rect();
        // The row's first child is its title text, which must be wholly visible at 360x640, with
        // no width or height cut off.
        assertTrue(word.getGlobalVisibleRect(seen) && seen.width() == word.getWidth() && seen.height() == word.getHeight());
        // Cleared so the intent read after the tap is the one the row started.
        shadowOf(app).clearNextStartedActivities();
        RootTestUtil.tap(row);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The row's text must equal the title_tv of the screen it opened.
        assertEquals(((android.widget.TextView) sync.findViewById(R.id.title_tv)).getText().toString(), word.getText().toString());
        // so does the row that opens the task data screen (任务数据加载, as 我的's row of that name)
        android.view.ViewGroup load = a.findViewById(R.id.user_data_load);
        // The tap starts DailyTaskLoadActivity, whose intent is read at once to build it.
        RootTestUtil.tap(load);
        com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity tasks = Robolectric.buildActivity(
                com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(((android.widget.TextView) tasks.findViewById(R.id.title_tv)).getText().toString(), ((android.widget.TextView) load.getChildAt(0)).getText().toString());
    }

    /**
     * Returns the resource id the drawable was created from. getCurrent makes a state-list
     * drawable give the image for its current state rather than the list itself.
     */
    private static int art(android.app.Activity a, int id) {
        return shadowOf(((android.widget.ImageView) a.findViewById(id)).getDrawable().getCurrent()).getCreatedFromResId();
    }

    /** The toggle reads 室内定位, the mode the map's 暂未定位到您的位置 dialog names and turns on (开启室内定位). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theCellLocationToggleIsKept() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // The flag is read before the tap so the test holds for either starting state.
        boolean before = com.garralin.cloudquery_cqhxjs.app.Common.IS_LOCATE_BY_CELL;
        android.view.View toggle = a.findViewById(R.id.user_indoorloc_toggle);
        assertEquals("室内定位", ((android.widget.TextView) ((android.view.ViewGroup) toggle.getParent()).getChildAt(0)).getText().toString());

        toggle.requestRectangleOnScreen(new android.graphics.Rect(0, 0, toggle.getWidth(), toggle.getHeight()), true); // scrolled to
        // The short idle lets the scroll settle before the tap.
        RootTestUtil.idle(100);
        RootTestUtil.tap(toggle);
        // One tap flips the shared flag and stores the new value; using before as the preference
        // default makes a missing key fail.
        assertEquals(!before, com.garralin.cloudquery_cqhxjs.app.Common.IS_LOCATE_BY_CELL);
        assertEquals(!before, app.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isLocByCell", before));
    }

    /** The QR row names what it shows: the app's download code (as 我的's 应用二维码), not the user's card. */
    @Test
    public void theQrRowShowsTheAppsCodeItNames() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        // getAppQRCode must return true before the screen opens; the StringBuffer is passed along
        // and not read by the test.
        assertTrue(app.getSurveyLogic().getAppQRCode(app.getRQCode(), new StringBuffer())); // as 我的's 应用二维码 fetched it
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        android.view.ViewGroup row = a.findViewById(R.id.user_QR);
        assertEquals("应用二维码", ((android.widget.TextView) row.getChildAt(0)).getText().toString());

        click(a, R.id.user_QR);
        // The tap shows a QrCodeDialog, not the user's card screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.garralin.cloudquery_cqhxjs.view.QrCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
