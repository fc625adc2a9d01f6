package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 8: a text typed in one user's chat screen goes through the IM SDK (stand-in) and the server's relay
 * to the other user's observeReceiveMessage (or to every other member of a work group), and the app keeps
 * it in the receiver's chat.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static Intent chatWith(SurveyApp app, Personal p2p, WorkGroup team) {
        Intent intent = new Intent(app, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", p2p != null ? 1 : 2);
        bundle.putSerializable("personal", p2p);
        bundle.putSerializable("workGroup", team);
        intent.putExtras(bundle);
        intent.putExtra("from", false);
        return intent;
    }

    private static List<ChatMessage> messages(SurveyApp app, String session) {
        List<ChatMessage> list = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), ChatDbManager.getInstance(app).getMessageListFromDb(list, session, 0, err));
        return list;
    }

    @Test
    public void textSentToAWorkmateReachesHisReceiveObserverAndChatDb() {
        final String text = "图斑 5003 已核实 " + System.nanoTime();
        final SurveyApp app = login("demo");
        Personal lisi = new Personal();
        lisi.setId("1002");
        lisi.setAccid("u1002");
        lisi.setName("李四");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi, null)).setup().get();
        ((EditText) chat.findViewById(R.id.et_send)).setText(text);
        chat.findViewById(R.id.bt_send).performClick();
        waitFor("the sent bubble", () -> !messages(app, "u1002").isEmpty()
                && text.equals(messages(app, "u1002").get(0).getContent()), 10000);
        assertEquals(1, messages(app, "u1002").get(0).getUserType()); // the sender's own bubble
        chat.finish();

        final List<IMMessage> received = new ArrayList<>();
        Observer<List<IMMessage>> observer = received::addAll;
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, true);
        try {
            login("lisi"); // the relay kept the message while lisi was away
            waitFor("lisi's copy in chat.db", () -> !messages(app, "u1001").isEmpty()
                    && text.equals(messages(app, "u1001").get(0).getContent()), 15000);
        } finally {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, false);
        }
        IMMessage relayed = null;
        for (IMMessage m : received) {
            relayed = text.equals(m.getContent()) ? m : relayed;
        }
        assertEquals("u1001", relayed.getFromAccount());
        assertEquals("1001", String.valueOf(relayed.getRemoteExtension().get("userId")));
        ChatMessage got = messages(app, "u1001").get(0);
        assertEquals(text, got.getContent());
        assertEquals(0, got.getUserType()); // someone else's bubble
        assertEquals("1001", got.getUserid());
    }

    @Test
    public void textSentToAWorkGroupReachesAnotherMemberUnderTheGroupsSession() {
        final String text = "明早八点出发 " + System.nanoTime();
        final SurveyApp app = login("demo");
        WorkGroup group = new WorkGroup();
        group.setWorkId("4001");
        group.setAccid("t4001");
        group.setName("沙坪坝外业组");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, null, group)).setup().get();
        ((EditText) chat.findViewById(R.id.et_send)).setText(text);
        chat.findViewById(R.id.bt_send).performClick();
        waitFor("the sent bubble", () -> !messages(app, "t4001").isEmpty()
                && text.equals(messages(app, "t4001").get(0).getContent()), 10000);
        chat.finish();

        login("wangwu");
        waitFor("wangwu's copy", () -> !messages(app, "t4001").isEmpty()
                && text.equals(messages(app, "t4001").get(0).getContent()), 15000);
        ChatMessage got = messages(app, "t4001").get(0);
        assertEquals("1001", got.getUserid());
        List<ChatBasic> sessions = new ArrayList<>();
        assertTrue(ChatDbManager.getInstance(app).getBasicListFromDb(sessions, new StringBuffer()));
        boolean named = false;
        for (ChatBasic b : sessions) {
            named |= "t4001".equals(b.getId()) && "沙坪坝外业组".equals(b.getName()) && "4001".equals(b.getChatid());
        }
        assertTrue("the session is the group's", named);
    }

    @Test
    public void aWorkmateWithoutAnImAccountIsNotWrittenTo() {
        SurveyApp app = login("demo");
        Personal old = new Personal();
        old.setId("1003");
        old.setAccid("null");
        old.setName("王五");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, old, null)).setup().get();
        ((EditText) chat.findViewById(R.id.et_send)).setText("你好");
        chat.findViewById(R.id.bt_send).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("对方版本过低"));
        assertTrue(messages(app, "null").isEmpty());
    }
}
