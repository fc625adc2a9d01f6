package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickInDialog;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.post;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 6: create a work group with a chosen colleague, join one by its QR code, mute a group. */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupTest {

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void groupCreatedWithAChosenFriendExistsOnServerAndInTheImRelay() throws Exception {
        SurveyApp app = login("demo");
        final CreateWorkGroupActivity screen = Robolectric.buildActivity(CreateWorkGroupActivity.class).setup().visible().get();
        final ExpandableListView list = screen.findViewById(R.id.elv);
        waitFor("the colleagues and friends", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() > 0, 10000);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        boolean chosen = false;
        for (int g = 0; g < adapter.getGroupCount() && !chosen; g++) {
            for (int c = 0; c < adapter.getChildrenCount(g) && !chosen; c++) {
                if ("1002".equals(((Personal) adapter.getChild(g, c)).getId())) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, 0);
                    chosen = true;
                }
            }
        }
        assertTrue("lisi is offered", chosen);
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor("the new group", () -> "创建成功".equals(toast()), 10000);

        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        WorkGroup group = (WorkGroup) chat.getExtras().getSerializable("workGroup");
        assertTrue(group.getName(), group.getName().startsWith("demo的工作组")); // the login name, as LoginActivity keeps it
        JSONObject held = get("lisi", "/workGroup/getWorkGroupById.action?workGroupId=" + group.getWorkId());
        assertEquals(held.toString(), group.getAccid(), held.getJSONObject("data").getString("accid"));
        String members = get("lisi", "/im/team/members?teamId=" + group.getAccid()).toString();
        assertTrue(members, members.contains("u1001") && members.contains("u1002"));
    }

    @Test
    public void scanningAGroupsQrCodeJoinsItAndAMemberCannotJoinTwice() throws Exception {
        JSONObject made = post("demo", "/workGroup/create.action", "groupName=%E6%89%AB%E7%A0%81%E7%BB%84&ids=1001");
        String groupId = made.getJSONObject("data").getString("id");
        login("wangwu");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        Intent scanned = new Intent().putExtra("codedContent", "workGroup:" + groupId);
        shadowOf(contacts).receiveResult(scan(contacts), Activity.RESULT_OK, scanned);
        confirm();
        waitFor("the join", () -> toast() != null && toast().startsWith("加入"), 10000);
        assertEquals("加入成功!", toast());
        assertTrue(get("wangwu", "/im/team/members?teamId=t" + groupId).toString().contains("u1003"));

        shadowOf(contacts).receiveResult(scan(contacts), Activity.RESULT_OK, scanned);
        confirm();
        waitFor("the second join", () -> toast() != null && toast().startsWith("加入失败"), 10000);
        assertTrue(toast(), toast().contains("已在该群组中"));
    }

    /** The "+" popup's scan entry, as a user opens the scanner; answers the scanner's intent. */
    private static Intent scan(ContactsActivity contacts) {
        contacts.findViewById(R.id.iv_add).performClick();
        PopupWindow popup = shadowOf(contacts.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ly_scan).performClick();
        return shadowOf(contacts).getNextStartedActivityForResult().intent;
    }

    private static void confirm() {
        ShadowToast.reset();
        clickInDialog("确定");
    }

    @Test
    public void muteSwitchTellsTheImServerAndRemembersTheChoice() throws Exception {
        SurveyApp app = login("lisi");
        WorkGroup group = new WorkGroup();
        group.setWorkId("4001");
        group.setAccid("t4001");
        group.setName("沙坪坝外业组");
        Intent intent = new Intent(app, WorkGroupDetailActivity.class).putExtra(WorkGroupDetailActivity.FlAG_WORKGROUP, group);
        WorkGroupDetailActivity detail = Robolectric.buildActivity(WorkGroupDetailActivity.class, intent).setup().get();
        StringBuffer err = new StringBuffer();
        int before = ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err);
        detail.findViewById(R.id.iv_msg_is_notify).performClick();
        waitFor("the mute answer", () -> ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err) != before, 10000);
        boolean muted = ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err) == 2;
        assertEquals(muted, detail.findViewById(R.id.iv_msg_is_notify).isSelected());
        String server = get("lisi", "/im/team/mute?teamId=t4001&accid=u1002").toString();
        assertTrue(server, server.contains("\"mute\":" + muted));

        detail.findViewById(R.id.iv_msg_is_notify).performClick();
        waitFor("the unmute answer", () -> ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err) == before, 10000);
        server = get("lisi", "/im/team/mute?teamId=t4001&accid=u1002").toString();
        assertTrue(server, server.contains("\"mute\":" + !muted));
        assertFalse(detail.findViewById(R.id.iv_msg_is_notify).isSelected() == muted);
    }
}
