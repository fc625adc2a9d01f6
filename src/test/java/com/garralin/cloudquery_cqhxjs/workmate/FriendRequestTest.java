/*
 * Tests friend requests and friend management through the server for the seeded users demo, lisi
 * and wangwu. Two helpers set the scene: personalPage builds the intent for a person's page in ADD
 * or CHAT mode, and hasFriend reads a user's friend list back from the server. A request is sent
 * as wangwu and accepted as lisi, and both sides are then checked; a request to an existing friend
 * must be refused with the server's reason. Other tests cover the friend card's 更多 page, a delete
 * the server refuses, and the person search by phone number or account.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickInDialog;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.lisi;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.post;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Jobs 2: a friend request sent from a person's page, accepted on the new-contacts page; its error path. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    /**
     * Builds the intent for a person's page: type selects the mode, such as ADD or CHAT,
     * GROUP_TYPE is always 2, and the name is always 李四 whatever id is passed.
     */
    private static Intent personalPage(SurveyApp app, String userId, int type) {
        Personal p = new Personal();
        p.setId(userId);
        p.setName("李四");
        Intent intent = new Intent(app, PersonalDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(PersonalDetailActivity.S_TYPE, type);
        bundle.putInt(PersonalDetailActivity.GROUP_TYPE, 2);
        bundle.putSerializable(PersonalDetailActivity.S_PER, p);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Checks a user's friends on the server: a row matches when its JSON holds the id as a quoted
     * string, so "1002" cannot match inside "10020"; missing rows give false.
     */
    private static boolean hasFriend(String user, String friendId) throws Exception {
        JSONArray rows = get(user, "/friends/getMyFriends.action").optJSONArray("rows");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).toString().contains("\"" + friendId + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void requestSentThenAcceptedMakesBothFriends() throws Exception {
        post("wangwu", "/friends/delete.action", "userid=1002"); // start from "not friends"
        SurveyApp app = login("wangwu");
        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class,
                personalPage(app, "1002", PersonalDetailActivity.ADD)).setup().get();
        // The add button sends the request; the success toast is the only sign the server took it.
        page.findViewById(R.id.btn_add).performClick();
        waitFor("the request's answer", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 60000);

        // Logging in as lisi switches the app to the receiving side of the request.
        app = login("lisi");
        final List<Personal> requests = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        // Reads lisi's pending requests straight from the server; on failure err carries the
        // reason, which becomes the assertion's message.
        assertTrue(err.toString(), app.getSurveyLogic().getWaitApplyFriendListFromServer(requests, err));
        int row = -1;
        for (int i = 0; i < requests.size(); i++) {
            // Status 0 marks a request not yet answered; if several match, the last one's index is
            // kept.
            if ("王五".equals(requests.get(i).getName()) && requests.get(i).getFriendApplyStatus() == 0) {
                row = i;
            }
        }
        assertTrue("wangwu's request is listed for lisi", row >= 0);
        Intent intent = new Intent(app, NewContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(NewContactsActivity.BUNDLE_LIST, (Serializable) requests);
        intent.putExtras(bundle);
        NewContactsActivity contacts = Robolectric.buildActivity(NewContactsActivity.class, intent).setup().visible().get();
        RecyclerView list = contacts.findViewById(R.id.recyclerview);
        // measure(0, 0) with unspecified specs, then a 1000 by 4000 layout, makes the rows exist
        // so the holder at that adapter position can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the layout above must come first.
        final View accept = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        final int accepted = row;
        // Waits until the accepted request's status in the requests list becomes 1.
        waitFor("the accept", () -> requests.get(accepted).getFriendApplyStatus() == 1, 60000);

        // Acceptance must show on both sides: wangwu's friends include 1002 and lisi's include
        // 1003.
        assertTrue("lisi is wangwu's friend on the server", hasFriend("wangwu", "1002"));
        assertTrue("wangwu is lisi's friend on the server", hasFriend("lisi", "1003"));
    }

    @Test
    public void requestToSomeoneAlreadyAFriendIsRefusedWithTheServersReason() throws Exception {
        SurveyApp app = login("demo"); // demo and lisi are friends in the seed
        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class,
                personalPage(app, "1002", PersonalDetailActivity.ADD)).setup().get();
        page.findViewById(R.id.btn_add).performClick();
        waitFor("the request's answer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("添加失败"), 60000);
        // The failure toast must carry the server's reason that the two are already friends.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("已经是您的好友"));
        // No pending request from 1001 may remain in lisi's waiting list after the refusal.
        assertFalse(get("lisi", "/friends/getToBeAgreedFriends.action").toString().contains("\"ownerid\":\"1001\""));
    }

    /** A friend's card: 更多 (a picture) opens the page with 把他推荐给朋友 and 删除好友. */
    @Test
    public void aFriendsCardLeadsThroughMoreToRecommendAndDelete() {
        SurveyApp app = login("demo");
        PersonalDetailActivity card = Robolectric.buildActivity(PersonalDetailActivity.class,
                personalPage(app, "1002", PersonalDetailActivity.CHAT)).setup().visible().get();
        // The main looper is idled so posted work runs before the image and sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView more = card.findViewById(R.id.iv_more);
        assertShown(more, R.drawable.interest_more_placeholder);
        more.performClick();
        // The intent that 更多 started is built into a second page, since Robolectric does not start
        // it by itself.
        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View recommend = page.findViewById(R.id.ly_recommend);
        // A height above zero shows the recommend row is laid out, not just present.
        assertTrue(recommend.getHeight() > 0 && RootTestUtil.findText(recommend, "把他推荐给朋友") != null);
        assertEquals("删除好友", ((TextView) page.findViewById(R.id.btn_delete)).getText().toString());
    }

    /** A delete that the server refuses (lisi had already removed him) keeps the chat with lisi. */
    @Test
    public void aDeleteTheServerRefusesKeepsTheChat() throws Exception {
        SurveyApp app = login("wangwu");
        // Opens the chat with lisi as wangwu: chatType 1, lisi's Personal, and from set to false.
        Intent toLisi = new Intent(app, ChatActivity.class).putExtra("chatType", 1).putExtra("personal", lisi()).putExtra("from", false);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toLisi).setup().get();
        ((EditText) chat.findViewById(R.id.et_send)).setText("明天一起去核查");
        chat.findViewById(R.id.bt_send).performClick();
        final List<ChatMessage> held = new ArrayList<>();
        final StringBuffer err = new StringBuffer();
        // Polls the local store until the sent text is held for the u1002 session, proving a chat
        // exists before the delete.
        waitFor("the sent text", () -> ChatDbManager.getInstance(app).getMessageListFromDb(held, "u1002", 0, err) && !held.isEmpty(), 60000);
        chat.finish();
        post("lisi", "/friends/delete.action", "userid=1003"); // lisi removes wangwu on her phone

        // The card is opened in CHAT mode for lisi, and its 更多 leads to the page that holds the
        // delete button.
        Intent card = new Intent(app, PersonalDetailActivity.class).putExtra(PersonalDetailActivity.S_TYPE, PersonalDetailActivity.CHAT)
                .putExtra(PersonalDetailActivity.GROUP_TYPE, 2).putExtra(PersonalDetailActivity.S_PER, lisi());
        Robolectric.buildActivity(PersonalDetailActivity.class, card).setup().visible().get().findViewById(R.id.iv_more).performClick();
        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        page.findViewById(R.id.btn_delete).performClick();
        // The delete asks for confirmation first; clickInDialog presses the confirm button.
        clickInDialog("确定");
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("删除失败"), 60000);
        Thread.sleep(300); // the delete's thread has ended
        // The same u1002 session is read again and must still hold messages after the refused
        // delete.
        assertTrue(err.toString(), ChatDbManager.getInstance(app).getMessageListFromDb(held, "u1002", 0, err));
        assertFalse("the chat with lisi is still there", held.isEmpty());
    }

    @Test
    public void personFoundByPhoneNumberOrAccountAndNobodyShownAsSuch() {
        final SurveyApp app = login("demo");
        SearchPersonalActivity search = Robolectric.buildActivity(SearchPersonalActivity.class).setup().visible().get();
        search.findViewById(R.id.ll_search_main_personal).performClick();
        // Both a phone number and an account name must lead to wangwu's page with id 1003.
        for (String typed : new String[] {"13800000003", "wangwu"}) {
            ((android.widget.EditText) search.findViewById(R.id.et_search)).setText(typed);
            search.findViewById(R.id.ll_search_edit_personal).performClick();
            final Intent[] page = new Intent[1];
            // The assignment inside the lambda stores the started intent so it can be read after
            // the wait.
            waitFor("wangwu's page for " + typed, () -> (page[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null, 60000);
            assertEquals("1003", ((Personal) page[0].getExtras().getSerializable(PersonalDetailActivity.S_PER)).getId());
        }
        ((android.widget.EditText) search.findViewById(R.id.et_search)).setText("139" + (System.nanoTime() % 100000000));
        search.findViewById(R.id.ll_search_edit_personal).performClick();
        waitFor("the answer", () -> search.findViewById(R.id.ll_search_edit_personal_no_name).getVisibility() == View.VISIBLE, 60000);
    }

    /** A volume key pressed on the search screen leaves it open; back closes it. */
    @Test
    public void theSearchScreenClosesOnBackOnly() {
        login("demo");
        SearchPersonalActivity search = Robolectric.buildActivity(SearchPersonalActivity.class).setup().visible().get();
        // A volume-up key must not finish the screen; only the back key below does.
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(search.isFinishing());
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
    }
}
