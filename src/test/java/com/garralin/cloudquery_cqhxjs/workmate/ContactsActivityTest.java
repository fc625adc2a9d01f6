/*
 * Exercises the workmate hub, ContactsActivity, under Robolectric against the server that the
 * login, post and get helpers reach. Each test logs in first, then builds the hub or a screen it
 * opens. It drives views with performClick or tap and checks what the click produced: rows in
 * chat.db, started intents, toasts, dialogs or view state. Anything the server answers is polled
 * with waitFor for up to 60000 ms rather than read right away. RecyclerViews get an explicit
 * measure and layout before their children are read. The @After step closes every screen a test
 * opened.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.post;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 1 and 3: the workmate hub lists the chat sessions (a message a workmate sent is there, unread) and
 * opens the chat from its row; the contacts searched for by name come from the friends the server holds;
 * the codes scanned from its "+" popup open a workmate's page or confirm a web login.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /**
     * Forces a measure and layout at a fixed 1080 by 8000 pixel size so the RecyclerView attaches
     * its rows and getChildAt can be searched; the tall height lets many rows be attached at once
     * instead of only those a small window would hold.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void aWorkmatesMessageIsListedUnreadAndOpensTheChat() throws Exception {
        // login returns the app object, which later gives the chat database and the shadow that
        // records started activities.
        final SurveyApp app = login("demo");
        // The nanoTime suffix makes the text unique per run, so a message left by an earlier run
        // cannot satisfy the wait below or be matched as the row.
        final String text = "请核实 5003 号图斑 " + System.nanoTime();
        // remoteExt carries the sender's profile as URL-encoded JSON; the row's name and the chat
        // intent's id 1002 are expected to come from it.
        String ext = URLEncoder.encode("{\"userId\":\"1002\",\"userName\":\"李四\",\"name\":\"李四\",\"userIconUrl\":\"\"}", "UTF-8");
        // Sends a P2P text message from account u1002 to u1001 through the server, as the
        // workmate's phone would.
        post(null, "/im/send", "from=u1002&to=u1001&sessionType=P2P&msgType=text&content="
                + URLEncoder.encode(text, "UTF-8") + "&remoteExt=" + ext);
        // Polls chat.db until a session with id u1002 holds this exact text as its last message;
        // the hub is built only afterwards, so its list reads a database that already has the
        // message.
        waitFor("the message in chat.db", () -> {
            List<ChatBasic> sessions = new ArrayList<>();
            ChatDbManager.getInstance(app).getBasicListFromDb(sessions, new StringBuffer());
            for (ChatBasic b : sessions) {
                if ("u1002".equals(b.getId()) && b.getLastChatMessage() != null && text.equals(b.getLastChatMessage().getContent())) {
                    return true;
                }
            }
            return false;
        }, 60000);

        // setup().visible() runs create, start and resume and attaches the window, so the hub's
        // views get real visibility and size.
        ContactsActivity hub = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ly_msg).getVisibility());
        RecyclerView sessions = hub.findViewById(R.id.recycler_instant_msg);
        layout(sessions);
        View row = null;
        // Stops at the first row whose content contains the text; the ternary sets row back to
        // null for rows that don't match, so row is non-null only when a match was found.
        for (int i = 0; i < sessions.getChildCount() && row == null; i++) {
            TextView content = sessions.getChildAt(i).findViewById(R.id.tv_msg_content);
            row = content != null && content.getText().toString().contains(text) ? sessions.getChildAt(i) : null;
        }
        assertTrue("the session is listed", row != null);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_msg_name)).getText().toString());
        // The row's own unread count is shown because the message was never opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_msg_num).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_msg_num).getVisibility()); // the tab's badge

        // Clicking the row is expected to start ChatActivity; getNextStartedActivity removes that
        // intent from the shadow's queue.
        row.findViewById(R.id.ly_item_workmate_msg).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat partner comes through as a Serializable "personal" extra: its id matches
        // remoteExt's userId and its accid matches the sender account.
        Personal with = (Personal) chat.getExtras().getSerializable("personal");
        assertEquals("1002", with.getId());
        assertEquals("u1002", with.getAccid());
    }

    @Test
    public void searchingByNameFindsAFriendTheServerHolds() {
        login("demo"); // demo and lisi are friends in the seed
        ContactsActivity hub = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        // Clicking the search entry opens the search bar whose EditText is used next.
        hub.findViewById(R.id.ll_search).performClick();
        final EditText search = hub.findViewById(R.id.searchtitle_et_search);
        // The text is typed again on each poll because the friends may not have arrived from the
        // server yet; retyping refilters each time, and the wait ends once the search results
        // panel is visible.
        waitFor("the friends", () -> {
            search.setText("李");
            return hub.findViewById(R.id.ly_search_contacts).getVisibility() == View.VISIBLE;
        }, 60000);
        RecyclerView found = hub.findViewById(R.id.recycler_search_contacts);
        layout(found);
        boolean lisi = false;
        // The |= collects a hit from any attached row, and findText looks through the row's view
        // tree for a view with that text.
        for (int i = 0; i < found.getChildCount(); i++) {
            lisi |= com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(found.getChildAt(i), "李四") != null;
        }
        assertTrue("李四 is found among the friends", lisi);
    }

    /** The "+" popup's scan entry, as a user opens the scanner, and the scanner's answer. */
    private static void scan(ContactsActivity hub, String content) {
        // Opens the "+" popup, then takes the latest PopupWindow from the app's shadow to click
        // its scan entry.
        hub.findViewById(R.id.iv_add).performClick();
        PopupWindow popup = shadowOf(hub.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ly_scan).performClick();
        // The scan entry starts the scanner for a result; its intent is needed so receiveResult
        // can answer that exact request.
        Intent scanner = shadowOf(hub).getNextStartedActivityForResult().intent;
        // Clears earlier toasts so waits after a scan see only the toast that scan produced.
        ShadowToast.reset();
        // Delivers RESULT_OK with the scanned text in "codedContent", which is how the hub
        // receives what the scanner read.
        shadowOf(hub).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
    }

    @Test
    public void scannedCodesOpenAWorkmatesPageOrConfirmAWebLogin() {
        final SurveyApp app = login("demo");
        ContactsActivity hub = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        // A plain user id as the scanned code; the hub is expected to look that user up and open
        // the person's page.
        scan(hub, "1003");
        final Intent[] page = new Intent[1];
        waitFor("wangwu's page", () -> {
            Intent next = shadowOf(app).getNextStartedActivity(); // after the scanner's own start
            // Keeps the first PersonalDetailActivity intent and skips any other started intent, so
            // the loop ends only on the page.
            page[0] = next != null && PersonalDetailActivity.class.getName().equals(next.getComponent().getClassName()) ? next : page[0];
            return page[0] != null;
        }, 60000);
        Personal found = (Personal) page[0].getExtras().getSerializable(PersonalDetailActivity.S_PER);
        assertEquals("1003", found.getId());
        assertEquals("王五", found.getName());

        // A "9" followed by nanoTime gives an id no seeded user has, so the lookup's answer is a
        // not-found toast.
        scan(hub, "9" + System.nanoTime());
        waitFor("the search's answer", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("用户不存在！"));

        // A code beginning with "login:web" brings up a confirm AlertDialog; clicking its positive
        // button confirms the web login, and the success toast follows.
        scan(hub, "login:web" + System.nanoTime());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the web login", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyBottomTabShowsAPanel() {
        login("demo");
        ContactsActivity hub = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        // Checking the tab's width also proves the hub was laid out, not only that it was
        // inflated.
        View msgTab = hub.findViewById(R.id.iv_msg_tab); // the hub opens on 消息, its tab drawn chosen
        assertTrue(hub.findViewById(R.id.ly_msg).isShown() && msgTab.getWidth() > 0 && msgTab.isSelected() && hub.findViewById(R.id.tv_msg_tab).isSelected());
        // Tabs that are hidden are skipped, so a tab the build hides fails nothing; each visible
        // tab must leave at least one of the three panels visible.
        for (int tab : new int[] {R.id.ly_msg_tab, R.id.ly_contacts_tab, R.id.ly_fri_req_tab, R.id.ly_my_tab}) {
            if (hub.findViewById(tab).getVisibility() == android.view.View.VISIBLE) {
                hub.findViewById(tab).performClick();
                boolean shown = false;
                for (int panel : new int[] {R.id.ly_msg, R.id.ly_contacts, R.id.ly_my}) {
                    shown |= hub.findViewById(panel).getVisibility() == android.view.View.VISIBLE;
                }
                assertTrue("a panel for tab " + hub.getResources().getResourceEntryName(tab), shown);
            }
        }
        // Back on the first tab its clear icon must be shown; after switching to contacts the main
        // looper is idled so posted work runs before the invite icon is checked.
        hub.findViewById(R.id.ly_msg_tab).performClick();
        assertShown(hub.findViewById(R.id.iv_clear), R.drawable.workmate_clear_icon);
        hub.findViewById(R.id.ly_contacts_tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertShown(hub.findViewById(R.id.iv_invite), R.drawable.workmate_invite_icon);
    }

    /** 我的 at 360x640: 应用二维码 shows the app's code (as 设置's row of that name), and 退出登录 stands whole above the tabs and takes a finger. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void myTabsRowsNameWhatTheyOpenAndLogOffStandsAboveTheTabs() {
        login("demo");
        ContactsActivity hub = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(hub.findViewById(R.id.ly_my_tab));
        TextView qr = hub.findViewById(R.id.user_QR), logoff = hub.findViewById(R.id.user_logoff_btn);
        android.graphics.Rect seen = new android.graphics.Rect();
        // getGlobalVisibleRect returns false for a view off screen, and a visible height equal to
        // the full height means no part is clipped.
        assertTrue("应用二维码 seen whole", qr.getGlobalVisibleRect(seen) && seen.height() == qr.getHeight());
        assertEquals("应用二维码", qr.getText().toString());
        assertEquals("任务数据加载", ((TextView) hub.findViewById(R.id.user_task_dataload)).getText().toString()); // the title of the screen it opens
        assertTrue("退出登录 seen whole", logoff.getGlobalVisibleRect(seen) && seen.height() == logoff.getHeight() && "退出登录".contentEquals(logoff.getText()));
        int[] at = new int[2], tabs = new int[2];
        logoff.getLocationInWindow(at);
        ((View) hub.findViewById(R.id.ly_my_tab).getParent()).getLocationInWindow(tabs);
        // Compares window positions: the bottom of the log-off button, its top y plus its height,
        // must not go below the top of the tab bar that holds the 我的 tab.
        assertTrue("退出登录 above the tab bar", at[1] + logoff.getHeight() <= tabs[1]);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(logoff);
        // Tapping log off only shows the confirm dialog; it is dismissed rather than confirmed so
        // the account stays logged in for the rest of the test.
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定退出当前账号吗？") != null);
        ShadowDialog.getLatestDialog().dismiss();

        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(qr); // fetches the app's code from the server, then shows it
        // Waits until a QrCodeDialog is shown, since the code arrives from the server.
        waitFor("the app's code", () -> com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(com.garralin.cloudquery_cqhxjs.view.QrCodeDialog.class) != null, 60000);
    }

    /** At 360x640 the hub's title names it as the map's button does, 工作圈, on each bottom tab (the code sets no title per tab). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void titleNamesTheWorkCircleOnEveryTab() {
        login("demo");
        ContactsActivity hub = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        TextView title = hub.findViewById(R.id.title_tv);
        android.graphics.Rect seen = new android.graphics.Rect();
        // Each of the three tabs is tapped in turn and the same title must stay, whole and laid
        // out, after each.
        for (int tab : new int[] {R.id.ly_msg_tab, R.id.ly_contacts_tab, R.id.ly_my_tab}) {
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(hub.findViewById(tab));
            // A visible width equal to the view's width means the title is not cut off at either
            // side.
            assertTrue(title.getGlobalVisibleRect(seen) && seen.width() == title.getWidth() && title.getHeight() > 0);
            assertEquals("工作圈", title.getText().toString());
        }
    }

    /** 邀请's screen (the hub opens it with the colleagues not yet enabled): each row and 全选 show whether chosen. */
    @Test
    public void inviteScreenMarksTheChosenColleagues() {
        login("demo");
        // Two colleagues with only a name set are enough for the screen to list two rows.
        ArrayList<Personal> list = new ArrayList<>();
        for (String name : new String[] {"赵六", "钱七"}) {
            Personal p = new Personal();
            p.setName(name);
            list.add(p);
        }
        // needWarn false is passed with the list; the screen is built directly rather than through
        // the hub.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InviteChooseActivity.class).putExtra("list", list).putExtra("needWarn", false);
        InviteChooseActivity screen = Robolectric.buildActivity(InviteChooseActivity.class, open).setup().visible().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // Idling the main looper lets the adapter bind its rows before they are read with
        // getChildAt.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertShown(screen.findViewById(R.id.iv_all_choose), R.drawable.icon_select_no);
        assertShown(rows.getChildAt(0).findViewById(R.id.iv_select), R.drawable.icon_select_no);
        // Choosing the first row flips only its mark; 全选 is then clicked, and after the redraw
        // both it and the second row must show as chosen.
        rows.getChildAt(0).findViewById(R.id.iv_select).performClick();
        assertShown(rows.getChildAt(0).findViewById(R.id.iv_select), R.drawable.icon_select_yes);
        screen.findViewById(R.id.iv_all_choose).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the rows drawn again
        assertShown(screen.findViewById(R.id.iv_all_choose), R.drawable.icon_select_yes);
        assertShown(rows.getChildAt(1).findViewById(R.id.iv_select), R.drawable.icon_select_yes);
    }
}
