/*
 * Covers shares from demo to lisi or to the group. These are snaps from the share screen,
 * configured-task parcels and daily-task projects from a chat's task picker, a daily-task record
 * from its own list, and a cloud query from a group chat. Each test logs in as the sender and
 * shares through the screens until 分享成功！ appears. Most then log in as lisi, wait for the share
 * message in the local chat store, open the chat, and act on the newest bubble. Server state is
 * checked with get as another account, and the local result through GalleryDao or a database
 * query. Steps that several tests need sit in chatWith, demoWithHisDczfPackage, shareToLisi and
 * configTaskParcels.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickInDialog;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickPerson;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.lisi;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.lastVisible;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.newSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.saveSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ShareType;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 10 and 11: a quick snap shared to a workmate from the share screen is registered on the server and
 * arrives in his chat as a share bubble; accepting it there copies the snap into his gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Builds, but does not start, the intent for a one-to-one chat: chatType 1 with the other
     * person in the personal extra.
     */
    private static Intent chatWith(SurveyApp app, Personal p2p) {
        Intent open = new Intent(app, ChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("chatType", 1);
        b.putSerializable("personal", p2p);
        open.putExtras(b);
        return open;
    }

    /** demo logged in, his 调查执法 package synced on 任务下载. */
    private static SurveyApp demoWithHisDczfPackage() throws Exception {
        final SurveyApp app = login("demo");
        DailyTaskTestUtil.loadBizs(app);
        org.robolectric.android.controller.ActivityController<DailyTaskLoadActivity> load = Robolectric.buildActivity(DailyTaskLoadActivity.class).setup().visible();
        final RecyclerView bizs = load.get().findViewById(R.id.task_load_recyclerview); // 任务下载: demo syncs his 调查执法 package
        // The business list fills asynchronously; the 调查执法 row's button then starts that
        // business's sync.
        waitFor("the businesses", () -> DailyTaskTestUtil.row(bizs, R.id.item_taskload_bizName, "调查执法") != null, 60000);
        DailyTaskTestUtil.row(bizs, R.id.item_taskload_bizName, "调查执法").findViewById(R.id.item_taskload_btn).performClick();
        // The sync is taken as done once the latest toast reads 数据同步完成.
        waitFor("the sync", () -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()), 60000);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        load.pause().stop().destroy(); // its window goes: its list's late fetch lays out no window of a later test's setup
        return app;
    }

    /** 分享 of the snap to lisi on the workmates page, 确定, until 分享成功！. */
    private static void shareToLisi(SurveyApp app, Gallery snap) throws Exception {
        // The share type and the snap go into one bundle under ShareActivity's own keys.
        Intent intent = new Intent(app, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ShareActivity.BUNDLE_SHARE_TYPE, ShareType.GALLERY_SHARE);
        bundle.putSerializable(ShareActivity.BUNDLE_GALLERY, snap);
        intent.putExtras(bundle);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        final ExpandableListView people = share.findViewById(R.id.elv);
        // The workmates load asynchronously into the expandable list; the wait ends once it has a
        // first group.
        waitFor("the workmates", () -> people.getExpandableListAdapter() != null
                && people.getExpandableListAdapter().getGroupCount() > 0, 60000);
        // clickPerson picks the person with id 1002 and reports whether one was found.
        assertTrue("lisi is offered", clickPerson(people, "1002"));
        // 确定 in the dialog confirms the share, which the following wait expects to end in 分享成功！.
        clickInDialog("确定");
        waitFor("the share", () -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()), 60000);
    }

    /** The configured task 耕地保护核查 chosen in the picker's title, its parcels listed. */
    private static RecyclerView configTaskParcels(SurveyApp app, DailyTaskTbListSelectActivity picker) {
        picker.findViewById(R.id.title_tv).performClick(); // the task to share from: 耕地保护核查
        // The popup's content view must hold the task grid as its child at index 1, or this cast
        // fails.
        android.widget.GridView tasks = (android.widget.GridView) ((android.view.ViewGroup) org.robolectric.Shadows.shadowOf(app)
                .getLatestPopupWindow().getContentView()).getChildAt(1);
        // Every grid item whose data is a LownerConfigInfo is clicked, so configured tasks are
        // chosen and other entries in the same grid are passed over.
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            if (tasks.getAdapter().getItem(i) instanceof com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo) {
                tasks.performItemClick(null, i, i);
            }
        }
        final RecyclerView parcels = picker.findViewById(R.id.task_tb_recycler);
        // The wait requires more than one item before the list is returned; callers then tap a row
        // of it.
        waitFor("the parcels", () -> parcels.getAdapter() != null && parcels.getAdapter().getItemCount() > 1, 60000);
        return parcels;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void snapSharedToAWorkmateIsAcceptedFromHisChat() throws Exception {
        SurveyApp app = login("demo");
        final Gallery snap = saveSnap(app, newSnap("东岳村 违建核查 " + System.nanoTime(), 106.45, 29.56));
        StringBuffer err = new StringBuffer();
        shareToLisi(app, snap);

        app = login("lisi");
        final SurveyApp lisiApp = app;
        // lisiApp is a final copy because app is reassigned, and a lambda may only capture
        // effectively final locals.
        final List<ChatMessage> chat = new ArrayList<>();
        // The message reaches lisi's store for chat u1001 asynchronously. The && checks that the
        // list is not empty before get(0) is read.
        waitFor("the share message", () -> {
            ChatDbManager.getInstance(lisiApp).getMessageListFromDb(chat, "u1001", 0, new StringBuffer());
            return !chat.isEmpty() && String.valueOf(chat.get(0).getShareJson()).contains(snap.getId());
        }, 60000);
        assertEquals(ShareType.GALLERY_SHARE, chat.get(0).getShareType());
        List<ChatBasic> chats = new ArrayList<>();
        ChatDbManager.getInstance(app).getBasicListFromDb(chats, new StringBuffer());
        String chatName = null;
        // Keeps the name of the chat whose id is u1001; if there are several, the last match wins.
        for (ChatBasic c : chats) {
            chatName = "u1001".equals(c.getId()) ? c.getName() : chatName;
        }
        assertEquals("the chat is named by the sharer's name", "张三", chatName);
        String shareId = chat.get(0).getShareId();
        JSONObject held = get("lisi", "/share/previewShareNew.action?shareId=" + shareId);
        assertTrue(held.toString(), held.toString().contains(snap.getId()));
        // Before the accept, the snap must not be in lisi's gallery, so the copy found later comes
        // from the accept.
        assertFalse("not in lisi's gallery yet", GalleryDao.getInstance(app).hasGalleryInDb(snap.getId(), err));

        // The sharer is built by hand with the id, account and name that the chat intent carries,
        // matching the chat id and name read back above.
        Personal demo = new Personal();
        demo.setId("1001");
        demo.setAccid("u1001");
        demo.setName("张三");
        Intent open = new Intent(app, ChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("chatType", 1);
        b.putSerializable("personal", demo);
        open.putExtras(b);
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        // Fixed 1080 by 4000 bounds make the history lay out its rows before the bubble's buttons
        // are searched for.
        ListView history = chatScreen.findViewById(R.id.chatting_history_lv);
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        View receive = lastVisible(history, R.id.bt_share_from_receive);
        assertTrue("the bubble offers to receive", receive != null);
        assertShown(lastVisible(history, R.id.iv_share_from_state_save), R.drawable.media_download_icon); // 下载: saves it as 接收 does
        receive.performClick();
        waitFor("the accept", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 60000);

        Gallery copy = new Gallery();
        // loadGallery fills copy from lisi's gallery, and err carries any failure text into the
        // assert message.
        assertTrue(err.toString(), GalleryDao.getInstance(app).loadGallery(snap.getId(), copy, err));
        assertEquals(snap.getName(), copy.getName());
        assertEquals(907, copy.getGalleryType()); // kept as a snap shared to me
    }

    @Test
    public void snapSharedToAWorkmateIsOpenedFromTheSharersOwnBubble() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = saveSnap(app, newSnap("东岳村 分享查看 " + System.nanoTime(), 106.45, 29.56));
        shareToLisi(app, snap);

        Personal lisi = lisi();
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi)).setup().visible().get();
        ListView history = chatScreen.findViewById(R.id.chatting_history_lv);
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        // The sender's side of a bubble uses the bt_share_to_ ids, here its 查看 button.
        android.widget.TextView see = (android.widget.TextView) lastVisible(history, R.id.bt_share_to_see);
        assertEquals("查看", see.getText().toString());
        assertTrue("查看 has a size", see.getWidth() > 0 && see.getHeight() > 0);
        see.performClick();
        // The start is read from the chat's own record. Its gallery extra must be the shared snap,
        // matched by id and by name.
        Intent opened = org.robolectric.Shadows.shadowOf(chatScreen).getNextStartedActivity();
        assertTrue("查看 opens the snap, toast: " + ShadowToast.getTextOfLatestToast(), opened != null);
        assertEquals(snap.getId(), ((Gallery) opened.getSerializableExtra("gallery")).getId());
        assertEquals(snap.getName(), ((Gallery) opened.getSerializableExtra("gallery")).getName());
    }

    @Test
    public void configTaskParcelSharedFromAChatIsOpenedAcceptedAndTakenBack() throws Exception {
        SurveyApp app = login("demo");
        com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask(app, com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ);
        Personal lisi = lisi();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi)).setup().visible().get();
        // ly_task starts the task picker, which is built below from the recorded intent.
        chat.findViewById(R.id.ly_task).performClick();
        DailyTaskTbListSelectActivity picker = Robolectric.buildActivity(DailyTaskTbListSelectActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        final RecyclerView parcels = configTaskParcels(app, picker);
        parcels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        parcels.layout(0, 0, 1080, 4000);
        // The first parcel row is selected; configTaskParcels has already waited for more than one
        // row.
        parcels.getChildAt(0).performClick();
        ShadowToast.reset();
        picker.findViewById(R.id.title_right_send_tv).performClick();
        waitFor("the share", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        chat.finish();

        app = login("lisi");
        Personal demo = new Personal();
        demo.setId("1001");
        demo.setAccid("u1001");
        demo.setName("张三");
        final SurveyApp lisiApp = app;
        final List<ChatMessage> got = new ArrayList<>();
        // Each poll reloads lisi's store, and the wait ends once the first message is a
        // configured-task share.
        waitFor("the share message", () -> ChatDbManager.getInstance(lisiApp).getMessageListFromDb(got, "u1001", 0, new StringBuffer())
                && !got.isEmpty() && got.get(0).getShareType() == ShareType.CONFIG_TASK_SHARE, 60000);
        ListView history = Robolectric.buildActivity(ChatActivity.class, chatWith(app, demo)).setup().visible().get()
                .findViewById(R.id.chatting_history_lv);
        history.setSelection(history.getAdapter().getCount() - 1); // the newest bubble
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        // Earlier recorded starts are cleared, so the next one is the preview's.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();
        lastVisible(history, R.id.bt_share_from_read).performClick(); // 预览
        // peek leaves the start in place; getNextStartedActivity below consumes it, and it must
        // target MainActivity.
        waitFor("the preview", () -> org.robolectric.Shadows.shadowOf(lisiApp).peekNextStartedActivity() != null, 60000);
        assertEquals(com.garralin.cloudquery_cqhxjs.MainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName()); // the parcel shown
        ShadowToast.reset();
        // The accept goes through the receiving side's button and must answer 保存成功.
        lastVisible(history, R.id.bt_share_from_receive).performClick();
        waitFor("the accept", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        app = login("demo"); // the sharer takes it back from his bubble
        history = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi)).setup().visible().get()
                .findViewById(R.id.chatting_history_lv);
        history.setSelection(history.getAdapter().getCount() - 1); // the newest bubble
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        ShadowToast.reset();
        // The cancel button is on the sender's side of the newest bubble.
        lastVisible(history, R.id.bt_share_to_cancel).performClick();
        waitFor("the cancel", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
    }

    /** The chooser's 筛选 on a configured task: 我的 (a tab's mark, no condition here) with 未调查 lists the task's 未调查 parcels. */
    @Test
    public void configTaskParcelsFilteredByMineAndNotSurveyedAreListed() throws Exception {
        SurveyApp app = login("demo");
        String db = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask(app, com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ);
        // The expected count comes straight from the package database: the f_id values of tb_gdbh
        // rows with f_status 2.
        int notSurveyed = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(db, "select f_id from tb_gdbh where f_status = 2").size();
        assertTrue("the package holds 未调查 parcels", notSurveyed > 0);
        Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi())).setup().visible().get().findViewById(R.id.ly_task).performClick();
        DailyTaskTbListSelectActivity picker = Robolectric.buildActivity(DailyTaskTbListSelectActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        RecyclerView parcels = configTaskParcels(app, picker);
        picker.findViewById(R.id.task_tb_filter).performClick(); // 筛选
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        // Each chip, 我的 first and then 未调查, must be visible with a width before it is clicked.
        for (int chip : new int[] {R.id.tv_dczf_my, R.id.tv_dczf_wdc}) {
            android.widget.TextView shown = picker.findViewById(chip);
            assertTrue(shown.getText() + " is on the panel", shown.isShown() && shown.getWidth() > 0);
            shown.performClick();
        }
        // ok applies the filter, after which the list's count must equal the count from the
        // database.
        picker.findViewById(R.id.ok).performClick();
        assertEquals(notSurveyed, parcels.getAdapter().getItemCount());
    }

    /** The share chooser's arrow beside 发送 shows its down arrow at a finger's size and opens the businesses to choose from. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void shareChooserArrowShowsItsMarkAndOpensTheBusinesses() throws Exception {
        final SurveyApp app = login("demo");
        DailyTaskTestUtil.loadBizs(app);
        Personal lisi = lisi();
        Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi)).setup().visible().get().findViewById(R.id.ly_task).performClick();
        DailyTaskTbListSelectActivity picker = Robolectric.buildActivity(DailyTaskTbListSelectActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        android.widget.ImageView arrow = picker.findViewById(R.id.title_iv_arror);
        int[] at = new int[2];
        arrow.getLocationInWindow(at);
        // At mdpi one dp is one pixel, so w360dp gives a window 360 pixels wide. A 40-pixel arrow
        // placed at x must end within 360, and its y must not be negative.
        assertTrue("seen whole", arrow.getWidth() == 40 && at[0] + 40 <= 360 && at[1] >= 0);
        assertTrue(DailyTaskTestUtil.showsAWord(arrow));
        arrow.performClick();
        // The click must leave the latest popup showing.
        assertTrue("the businesses' popup", org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The share chooser's project rows show their 1-based number on the blue round mark, no grey square nor 数量 label. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void shareChooserRowShowsItsNumberOnTheRoundMark() throws Exception {
        // demo's 调查执法 package is synced first, so the picker has projects to list.
        final SurveyApp app = demoWithHisDczfPackage();
        Personal lisi = lisi();
        Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi)).setup().visible().get().findViewById(R.id.ly_task).performClick();
        DailyTaskTbListSelectActivity picker = Robolectric.buildActivity(DailyTaskTbListSelectActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        final RecyclerView prjs = picker.findViewById(R.id.task_tb_recycler);
        // Waits for laid-out children rather than adapter items, since the row's views are
        // measured below.
        waitFor("the projects", () -> prjs.getChildCount() > 0, 60000);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        View row = prjs.getChildAt(0);
        android.widget.ImageView mark = row.findViewById(R.id.item_task_num_iv);
        android.widget.TextView num = row.findViewById(R.id.item_task_num_tv);
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        assertTrue("the round mark seen whole", mark.getWidth() == 40 && mark.getDrawable() != null && at[0] + 40 <= 360 && at[1] >= 0);
        // The first row is numbered 1.
        assertEquals("1", num.getText().toString());
        // The number's width must fit within the 40-pixel mark.
        assertTrue("the number on the mark", num.getWidth() > 0 && num.getWidth() <= 40);
        // At mdpi, 48 pixels is a pick mark 48dp wide.
        assertEquals(48, row.findViewById(R.id.select_iv_left).getWidth());
    }

    /** A daily-task project without an address (demo's 7001), shared from a chat, is accepted by lisi. */
    @Test
    public void dailyTaskSharedFromAChatIsAcceptedByTheWorkmate() throws Exception {
        final SurveyApp app = demoWithHisDczfPackage();
        Personal lisi = lisi();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi)).setup().visible().get();
        chat.findViewById(R.id.ly_task).performClick();
        DailyTaskTbListSelectActivity picker = Robolectric.buildActivity(DailyTaskTbListSelectActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        final RecyclerView prjs = picker.findViewById(R.id.task_tb_recycler);
        waitFor("the projects", () -> prjs.getAdapter() != null && prjs.getAdapter().getItemCount() > 0, 60000);
        prjs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        prjs.layout(0, 0, 1080, 4000);
        // Selects the first project by its pick mark.
        prjs.getChildAt(0).findViewById(R.id.select_iv_left).performClick();
        ShadowToast.reset();
        picker.findViewById(R.id.title_right_send_tv).performClick();
        waitFor("the share", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        chat.finish();

        final SurveyApp lisiApp = login("lisi");
        DailyTaskTestUtil.loadBizs(lisiApp);
        // lisi's 我的任务 count for business 6 before the accept; later checks expect it plus one.
        int mine = GalleryDao.getInstance(lisiApp).getTaskBizById("6", new StringBuffer()).getNumMyTask();
        final List<ChatMessage> got = new ArrayList<>();
        // Each poll reloads lisi's store, and the wait ends once the first message is a daily-task
        // share.
        waitFor("the share message", () -> ChatDbManager.getInstance(lisiApp).getMessageListFromDb(got, "u1001", 0, new StringBuffer())
                && !got.isEmpty() && got.get(0).getShareType() == ShareType.TASK_DCZF_SHARE, 60000);
        Personal demo = new Personal();
        demo.setId("1001");
        demo.setAccid("u1001");
        ListView history = Robolectric.buildActivity(ChatActivity.class, chatWith(lisiApp, demo)).setup().visible().get()
                .findViewById(R.id.chatting_history_lv);
        history.setSelection(history.getAdapter().getCount() - 1); // the newest bubble
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        ShadowToast.reset();
        lastVisible(history, R.id.bt_share_from_receive).performClick(); // 接收
        waitFor("the accept", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 60000);
        // Exactly one toast since the reset, the 保存成功 answer, so no error toast appeared during
        // the accept.
        assertEquals("no error on the way", 1, ShadowToast.shownToastCount());
        TaskDczfPrj copy = new TaskDczfPrj();
        // The accepted copy is found by the id it came from, 7001, and loaded into copy for the
        // upload below.
        assertTrue(GalleryDao.getInstance(lisiApp).getDczfPrjByFromId("7001", copy, new StringBuffer()));
        DailyTaskTestUtil.loadBizs(lisiApp); // counted once accepted
        assertEquals(mine + 1, GalleryDao.getInstance(lisiApp).getTaskBizById("6", new StringBuffer()).getNumMyTask());
        ShadowToast.reset();
        DailyTaskTestUtil.uploadOnScreen(lisiApp, "6", copy.getId()); // lisi uploads the copy: still one task of his
        waitFor("the upload", () -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()), 60000);
        // The DAO is released before the new login below.
        GalleryDao.getInstance(lisiApp).release();

        // after a new login the 调查执法 card's 我的任务 counts it too, once
        DailyTaskTestUtil.loadBizs(DailyTaskTestUtil.login("lisi"));
        com.garralin.cloudquery_cqhxjs.MainActivity main = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.MainActivity.class).setup().visible().get();
        // The wait ends once the main screen has set pageManager.
        waitFor("the main screen", () -> main.pageManager != null, 60000);
        main.pageManager.getDailyTaskList().showLayout();
        waitFor("the dczf card", () -> main.findViewById(R.id.task_list_recyclerview) != null
                && DailyTaskTestUtil.row(main.findViewById(R.id.task_list_recyclerview), R.id.tv_title, "调查执法") != null, 60000);
        View card = DailyTaskTestUtil.row(main.findViewById(R.id.task_list_recyclerview), R.id.tv_title, "调查执法");
        // After the upload and the new login, the 调查执法 card shows the count from before the accept
        // plus one, so the copy is counted a single time.
        assertEquals(String.valueOf(mine + 1), ((android.widget.TextView) card.findViewById(R.id.tv_num_mytask)).getText().toString());
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        GalleryDao.getInstance(lisiApp).release();
    }

    /** A 调查执法 record made on the device, without photos, shared to lisi from its list's 分享给同事, then deleted there: lisi's share goes with it. */
    @Test
    public void dczfRecordWithoutPhotosSharedFromItsListIsWithdrawnWhenDeleted() throws Exception {
        final SurveyApp app = login("demo");
        DailyTaskTestUtil.loadBizs(app);
        final String name = "凤天路分享核查 " + System.nanoTime();
        TaskDczfPrj prj = new TaskDczfPrj();
        // newDczfRecord creates the record on the device, and its project is loaded into prj for
        // the list below.
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(DailyTaskTestUtil.newDczfRecord(app, name).getPrjid(), prj, new StringBuffer()));
        final com.garralin.cloudquery_cqhxjs.MainActivity main = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.MainActivity.class).setup().visible().get();
        waitFor("the main screen", () -> main.pageManager != null, 60000);
        main.pageManager.getDailyTaskTbList().showLayout(); // the 调查执法 list as its card's 我的任务 opens it
        com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean mine = new com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean();
        mine.setFilters(new ArrayList<>(java.util.Arrays.asList("我的")));
        // The list is given business 6, the record's project, and a filter that holds 我的 alone.
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById("6", new StringBuffer()), prj, mine);
        final RecyclerView list = main.findViewById(R.id.task_tb_recycler);
        waitFor("the record's row", () -> DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, name) != null, 60000);
        // The row's share button opens a popup. Its ly_share_gallery entry starts the share
        // screen, which is built from the recorded intent.
        DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, name).findViewById(R.id.ly_share).performClick();
        org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ly_share_gallery).performClick(); // 分享给同事
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        final ExpandableListView people = share.findViewById(R.id.elv);
        waitFor("the workmates", () -> people.getExpandableListAdapter() != null && people.getExpandableListAdapter().getGroupCount() > 0, 60000);
        assertTrue("lisi is offered", clickPerson(people, "1002"));
        clickInDialog("确定");
        waitFor("the share", () -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()), 60000);
        List<ChatMessage> sent = new ArrayList<>();
        // demo's chat with u1002 holds the share message, and its share id addresses the share on
        // the server.
        assertTrue(ChatDbManager.getInstance(app).getMessageListFromDb(sent, "u1002", 0, new StringBuffer()));
        String shareTask = "/share/previewShareTask.action?shareId=" + sent.get(0).getShareId();
        assertEquals("OK", get("lisi", shareTask).getString("status")); // lisi holds it

        DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, name).findViewById(R.id.btnDelete).performClick(); // 删除, 确定
        // The ok button in the confirmation dialog confirms the delete.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        waitFor("the row gone", () -> DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, name) == null, 60000);
        // After the delete, the same preview as lisi must no longer answer OK.
        assertFalse("the share went with the record", "OK".equals(get("lisi", shareTask).getString("status")));
    }

    /** The same record sent to lisi from his chat's 任务 picker, then deleted from its list: lisi's share goes with it. */
    @Test
    public void dczfRecordWithoutPhotosSentFromTheChatIsWithdrawnWhenDeleted() throws Exception {
        final SurveyApp app = login("demo");
        DailyTaskTestUtil.loadBizs(app);
        final String name = "凤天路聊天分享 " + System.nanoTime();
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(DailyTaskTestUtil.newDczfRecord(app, name).getPrjid(), prj, new StringBuffer()));
        Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi())).setup().visible().get().findViewById(R.id.ly_task).performClick();
        DailyTaskTbListSelectActivity picker = Robolectric.buildActivity(DailyTaskTbListSelectActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        picker.findViewById(R.id.task_tb_dczf_my).performClick(); // 调查执法's 我的
        final RecyclerView prjs = picker.findViewById(R.id.task_tb_recycler);
        waitFor("the record's row", () -> DailyTaskTestUtil.row(prjs, R.id.item_task_prj_name_tv, name) != null, 60000);
        // The record's pick mark selects it for sending.
        DailyTaskTestUtil.row(prjs, R.id.item_task_prj_name_tv, name).findViewById(R.id.select_iv_left).performClick();
        ShadowToast.reset();
        picker.findViewById(R.id.title_right_send_tv).performClick();
        waitFor("the share", () -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()), 60000);
        List<ChatMessage> sent = new ArrayList<>();
        assertTrue(ChatDbManager.getInstance(app).getMessageListFromDb(sent, "u1002", 0, new StringBuffer()));
        String shareTask = "/share/previewShareTask.action?shareId=" + sent.get(0).getShareId();
        // lisi must be able to preview the share before the record is deleted.
        assertEquals("OK", get("lisi", shareTask).getString("status"));

        final com.garralin.cloudquery_cqhxjs.MainActivity main = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.MainActivity.class).setup().visible().get();
        waitFor("the main screen", () -> main.pageManager != null, 60000);
        main.pageManager.getDailyTaskTbList().showLayout(); // the 调查执法 list, 我的
        com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean mine = new com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean();
        mine.setFilters(new ArrayList<>(java.util.Arrays.asList("我的")));
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById("6", new StringBuffer()), prj, mine);
        final RecyclerView list = main.findViewById(R.id.task_tb_recycler);
        waitFor("the record's row", () -> DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, name) != null, 60000);
        // Deleting from the list must also withdraw the share sent from the chat, which the
        // preview below checks.
        DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, name).findViewById(R.id.btnDelete).performClick(); // 删除, 确定
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        waitFor("the row gone", () -> DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, name) == null, 60000);
        assertFalse("the share went with the record", "OK".equals(get("lisi", shareTask).getString("status")));
    }

    /** Job 9 (cloud query): a query chosen in the group chat's 云查询 picker, its mark showing it chosen, is saved by a member from the bubble. */
    @Test
    public void cloudQueryChosenInTheGroupChatIsSavedByAMember() throws Exception {
        // Cloud queries go through the CloudTestUtil login, and the chat side needs the workmate
        // login that follows.
        SurveyApp app = com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.login("demo");
        login("demo"); // with the IM login
        // A unique number identifies this run's query, both on the server and afterwards in lisi's
        // database.
        String num = com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.uniqueNum();
        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.queryOnServer(app, num);
        // The list on the main screen is opened and synced with the server, where the query was
        // just made, before the picker is used.
        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.openListAndSync(com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.startMain(app));
        // The same group intent is reused later to open the chat as lisi.
        Intent group = new Intent(app, ChatActivity.class).putExtra("chatType", 2).putExtra("workGroup", com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.seedGroup());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, group).setup().visible().get();
        chat.findViewById(R.id.iv_add).performClick();
        chat.findViewById(R.id.iv_cloud_query).performClick(); // 云查询
        CloudServiceSelectActivity picker = Robolectric.buildActivity(CloudServiceSelectActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = picker.findViewById(R.id.activity_cloud_service_select_rv);
        // Tapping the row's content selects it; the row is found by the query's number.
        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rowOf(rows, num).findViewById(R.id.item_cloudservice_content).performClick();
        android.widget.ImageView mark = com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rowOf(rows, num).findViewById(R.id.item_cloudservice_selected);
        assertTrue(mark.isSelected());
        // the chosen mark carries its tick (the host draws no pixels into the view: read the picture it shows)
        android.graphics.Bitmap art = android.graphics.BitmapFactory.decodeResource(picker.getResources(),
                org.robolectric.Shadows.shadowOf(mark.getDrawable().getCurrent()).getCreatedFromResId());
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < art.getWidth(); x++) {
            // The scan runs across the middle row: a height of 40 gives row 20. More than one
            // colour there means a mark is drawn.
            colours.add(art.getPixel(x, art.getHeight() / 2));
        }
        assertTrue("the chosen mark is one flat colour", colours.size() > 1);
        ShadowToast.reset();
        picker.findViewById(R.id.title_right_send_tv).performClick(); // 发送
        waitFor("the share", () -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()), 60000);

        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.login("lisi");
        login("lisi");
        ListView history = Robolectric.buildActivity(ChatActivity.class, group).setup().visible().get().findViewById(R.id.chatting_history_lv);
        // The history fills asynchronously. The newest bubble is then selected so that it is among
        // the rows the layout creates.
        waitFor("the bubble", () -> history.getAdapter().getCount() > 0, 60000);
        history.setSelection(history.getAdapter().getCount() - 1);
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        ShadowToast.reset();
        lastVisible(history, R.id.bt_share_from_receive).performClick(); // 接收
        waitFor("the accept", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 60000);
        // lisi's CloudQuery table must now hold a row whose bh is the query's number.
        assertFalse("in lisi's cloud queries", com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows("select id from CloudQuery where bh = ?", num).isEmpty());
    }
}
