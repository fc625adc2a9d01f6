/*
 * Robolectric tests of the message screens, run against the local server. Notices are pulled to
 * refresh and read back from user.db. Task-assign messages offer 立即加载 or 去更新, which load or fetch
 * a package. A push broadcast makes the main screen fetch messages. Each user's files sit under
 * PubDef.APP_PATH in a folder named by user id, so tests delete user.db to start empty. Background
 * work is awaited with RootTestUtil.idleUntil and a timeout, and @After closes what each test
 * opened so no screen runs into the next test.
 */
package com.garralin.cloudquery_cqhxjs.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages (UserMgr "消息"): pulling down fetches the system notices, keeps them in user.db and lists them; a task
 * message that assigns a task offers 立即加载, which loads its package; a push makes the main screen pull them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** The user pulls the list down. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is private to SwipeRefreshLayout; reading it by reflection calls onRefresh
        // without a touch gesture, and getDeclaredField throws NoSuchFieldException if the field
        // is absent.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** A new user logged in, with no user.db yet: the app's files stay under a fixed root across runs, where an
     *  earlier run's user may have had this id, so start as on a fresh install. */
    private static SurveyApp newUserOnAFreshInstall() throws Exception {
        // The cast only holds while the manifest names SurveyApp as the application class.
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Notice2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        String userId = app.getSharedPreferences("user", 0).getString("userId", "");
        // Deleting a file that does not exist just returns false, so a first run and a rerun both
        // end with no user.db.
        new File(PubDef.APP_PATH + File.separator + userId + File.separator + "user.db").delete();
        // Opened after the delete, so the user's data starts from an empty database rather than an
        // earlier run's file.
        RootTestUtil.openUserData(app, userId);
        return app;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void pullingDownListsTheSystemNoticesAndKeepsThem() throws Exception {
        SurveyApp app = newUserOnAFreshInstall();
        String userId = app.getSharedPreferences("user", 0).getString("userId", "");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        // no message yet: the page says so (暂无消息), not a bare coloured square
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(a.findViewById(R.id.activity_message_none), R.drawable.icon_message_none);

        pullToRefresh(a.findViewById(R.id.activity_message_refresh));
        // onRefresh only starts the fetch, so straight after it the empty view is still shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_message_none).getVisibility()); // the pull returns at once
        // Polls up to 60000 ms; the assertion at 256 then confirms the empty view went away rather
        // than the wait timing out.
        RootTestUtil.idleUntil(() -> a.findViewById(R.id.activity_message_none).getVisibility() == View.GONE, 60000); // the server answers off the UI thread
        ListView list = a.findViewById(R.id.activity_message_lv);
        assertNotNull(list.getAdapter());
        assertEquals(View.GONE, a.findViewById(R.id.activity_message_none).getVisibility());
        // The row is built straight from the adapter with no convertView, so no layout pass is
        // needed to inspect it.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(RootTestUtil.findText(row, "系统通知") != null);
        assertTrue(((TextView) row.findViewById(R.id.item_message_tv_time)).getText().toString().startsWith("2024-"));

        // opened again (no pull), the notice comes from user.db
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Built without a refresh, so the hidden empty view can only come from notices already
        // stored.
        assertEquals(View.GONE, again.findViewById(R.id.activity_message_none).getVisibility());

        // the notice opened (its mark goes), then the list pulled again: it stays read
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_message_iv_isnew).getVisibility());
        // Runs the list's item click listener, which starts MessageDetailActivity; Robolectric
        // does not start it, so the next line builds it from the recorded intent.
        list.performItemClick(row, 0, 0);
        Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        ArrayList<PubDef.GwMessage> kept = new ArrayList<>();
        // Waits until the stored first message is no longer new, which shows that opening the
        // detail marked it read.
        assertTrue(RootTestUtil.idleUntil(() -> UserDbManager.getInstance(app).getMessageList(1, kept, new StringBuffer()) && !kept.get(0).isNew, 60000));
        pullToRefresh(a.findViewById(R.id.activity_message_refresh));
        // A short idle lets the second pull run before a fresh screen reads the stored flag back.
        RootTestUtil.idle(200);
        ListView reopened = Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.activity_message_lv);
        // A read row hides its mark with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, reopened.getAdapter().getView(0, null, reopened).findViewById(R.id.item_message_iv_isnew).getVisibility());
    }

    @Test
    public void anAssignMessageLoadsItsTaskPackage() {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        RootTestUtil.openUserData(app, app.getUserID());
        List<PubDef.GwMessage> messages = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        // err's text is the assertion message, so a failed fetch reports the error the server
        // returned.
        assertTrue(err.toString(), app.getSurveyLogic().getTaskMessageByBizIdAndTime("9001", 0, messages, err)); // as MainActivity pulls them
        PubDef.GwMessage assign = messages.get(0); // the seed's 耕地保护核查任务下发 (type 2, action 1)
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // start3 starts the detail from the list screen, so the intent is recorded on that
        // screen's shadow.
        MessageDetailActivity.start3(list, assign);
        MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Button oper = a.findViewById(R.id.activity_message_detail_oper);
        assertEquals(View.VISIBLE, oper.getVisibility());
        assertEquals("立即加载", oper.getText().toString());

        oper.performClick();
        // Waits up to 30 s for any toast; the next line then checks it is the success text.
        RootTestUtil.idleUntil(() -> ShadowToast.shownToastCount() > 0, 30000);
        assertEquals("数据加载成功！", ShadowToast.getTextOfLatestToast());
    }

    /** The 调查执法 message handing out parcels, its 去更新 (全部, as a first update takes it): the package is fetched and its parcels imported. */
    @Test
    public void aDczfAssignMessageFetchesItsPackage() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        List<PubDef.GwMessage> messages = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        // Fetches business 6's messages for times from 0 to now.
        assertTrue(err.toString(), app.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), messages, err)); // as the map and the list fetch them
        assertEquals("the seed's 调查执法任务下发", "N9101", messages.get(0).id);
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        MessageDetailActivity.start3(list, messages.get(0));
        MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        Button oper = a.findViewById(R.id.activity_message_detail_oper);
        assertEquals("去更新", oper.getText().toString());
        oper.performClick();
        // 去更新 starts the time chooser for a result; that intent is reused at 318 to send the
        // chooser's result back to the detail screen.
        android.content.Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
        com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskChooseTimeActivity times = Robolectric.buildActivity(
                com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskChooseTimeActivity.class, choose).setup().visible().get();
        assertTrue("全部, as a first update takes it", times.findViewById(R.id.activity_task_choosetime_all_tv).isSelected());
        RootTestUtil.tap(times.findViewById(R.id.activity_task_choosetime_btn));
        // Delivering the result is what starts the package fetch and import.
        shadowOf(a).receiveResult(choose, android.app.Activity.RESULT_OK, shadowOf(times).getResultIntent());

        // Both parcels, 8001 and 8002, must be present before the wait ends.
        assertTrue("the issued parcels imported", RootTestUtil.idleUntil(() -> GalleryDao.getInstance(app).getDczfTbById("8001", new TaskDczfTb(), new StringBuffer())
                && GalleryDao.getInstance(app).getDczfTbById("8002", new TaskDczfTb(), new StringBuffer()), 60000));
    }

    /** The 调查执法 package arrives damaged: 去更新 closes its dialog and says the update failed, keeping no range as loaded. */
    @Test
    public void aDczfPackageThatFailsToImportClosesTheDialogAndSaysSo() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        List<PubDef.GwMessage> messages = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), app.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), messages, err));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord before = GalleryDao.getInstance(app).getBizLastLoadRecord("6", new StringBuffer());
        // The package's file on the server is found from the server.state property and the path of
        // the message's data URI.
        java.nio.file.Path pkg = new File(System.getProperty("server.state"), "objects" + java.net.URI.create(messages.get(0).data).getPath()).toPath();
        byte[] good = java.nio.file.Files.readAllBytes(pkg);
        // The file is overwritten in place, and the finally at 354 writes the saved bytes back so
        // later tests get a good package.
        java.nio.file.Files.write(pkg, "not a task package".getBytes());
        try {
            MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
            MessageDetailActivity.start3(list, messages.get(0));
            MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
            a.findViewById(R.id.activity_message_detail_oper).performClick();
            android.content.Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
            com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskChooseTimeActivity times = Robolectric.buildActivity(
                    com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskChooseTimeActivity.class, choose).setup().visible().get();
            RootTestUtil.tap(times.findViewById(R.id.activity_task_choosetime_btn));
            shadowOf(a).receiveResult(choose, android.app.Activity.RESULT_OK, shadowOf(times).getResultIntent());

            // String.valueOf turns a missing toast text into "null", so startsWith cannot throw
            // while polling.
            assertTrue("the failure is told", RootTestUtil.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据更新失败"), 30000));
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                // Other dialog types pass, and a DataExportDialog passes only if it is no longer
                // showing.
                assertTrue("the update's dialog is closed", !(d instanceof com.garralin.cloudquery_cqhxjs.view.DataExportDialog) || !d.isShowing());
            }
            com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord after = GalleryDao.getInstance(app).getBizLastLoadRecord("6", new StringBuffer());
            assertEquals("no range kept as loaded", before == null ? 0 : before.getTime(), after == null ? 0 : after.getTime());
        } finally {
            java.nio.file.Files.write(pkg, good);
        }
    }

    /** The main map (its 任务 dot) and the 调查执法 list (the dot on 成果提交) each fetch the 调查执法 notice
     *  where they show; 消息 then lists it, and it offers 去更新. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void dczfNoticeReachesMessagesFromTheMainMapAndTheList() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        // Removed before reopening, so the notice can only reach 消息 through the fetches made
        // below.
        new File(PubDef.APP_PATH + File.separator + app.getUserID() + File.separator + "user.db").delete();
        RootTestUtil.openUserData(app, app.getUserID());
        com.garralin.cloudquery_cqhxjs.MainActivity main = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.MainActivity.class).setup().visible().get();
        View mapDot = main.findViewById(R.id.bottom_task_tv_num);
        // Waits until the dot is both shown and laid out with a width.
        assertTrue("the main map's 任务 dot", RootTestUtil.idleUntil(() -> mapDot.isShown() && mapDot.getWidth() > 0, 60000));
        main.pageManager.getDailyTaskTbList().showLayout(); // 任务 → 调查执法, as its card opens it
        // Gives the list the business with id 6 and an empty filter, which makes the list fetch
        // its notice.
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById("6", new StringBuffer()), null, new com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean());
        View listDot = main.findViewById(R.id.task_tb_list_new_msg_tv);
        assertTrue("the list's dot", RootTestUtil.idleUntil(() -> listDot.isShown() && listDot.getWidth() > 0, 60000));
        // Lets the pending work finish before the messages screen reads the store.
        RootTestUtil.settle();

        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        // The row is found by its title and tapped, which starts the detail screen.
        RootTestUtil.tap(RootTestUtil.findText(list.findViewById(R.id.activity_message_lv), "调查执法任务下发"));
        MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        assertEquals("去更新", ((Button) a.findViewById(R.id.activity_message_detail_oper)).getText().toString());
    }

    private static List<PubDef.GwMessage> kept(SurveyApp app) {
        // A new list on each call, so polls never see results left from an earlier call.
        List<PubDef.GwMessage> list = new ArrayList<>();
        UserDbManager.getInstance(app).getTextMessage(list, new StringBuffer());
        return list;
    }

    @Test
    public void aPushMakesTheMainScreenPullTheMessages() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Notice2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        String userId = app.getSharedPreferences("user", 0).getString("userId", "");
        new File(PubDef.APP_PATH + File.separator + userId + File.separator + "user.db").delete();
        CloudTestUtil.startMain(app);
        RootTestUtil.idle(1000);
        // Nothing is stored before the push, so any message found at 402 came after the broadcast.
        assertTrue(kept(app).isEmpty());

        // a pass-through message as the push SDK delivers it
        app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", "{\"type\":1}".getBytes()));
        // Waits up to 60 s for the push to lead to at least one stored text message.
        assertTrue(RootTestUtil.idleUntil(() -> !kept(app).isEmpty(), 60000));
    }

    /** 工作任务消息 with none kept (as the task list opens it for an issued task not yet loaded): the page says so. */
    @Test
    public void taskMessagesPageWithNoneSaysSo() throws Exception {
        SurveyApp app = newUserOnAFreshInstall();
        // msg_type 3 picks the task-message view of TaskAssignActivity.
        TaskAssignActivity page = Robolectric.buildActivity(TaskAssignActivity.class,
                new Intent(app, TaskAssignActivity.class).putExtra("msg_type", 3)).setup().visible().get();
        // With no messages kept, the page must show the empty-state picture.
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(page.findViewById(R.id.activity_task_assign_none), R.drawable.icon_message_none);
    }
}
