/*
 * Drives the work-group screens under Robolectric after logging in as a named user, then checks
 * each outcome in the UI (toasts, selected views, texts) and on the server through get and post
 * calls that take a user and a path. Group pages are reached the way a user reaches them:
 * groupPage creates a group through the create action, opens its chat, taps the title button and
 * rebuilds the started WorkGroupDetailActivity from a parceled copy of that intent. The class has
 * no fields, so the helpers share state only through Robolectric's shadows. pickLisiFromTile and
 * renameScreen drain the queue of started-for-result screens before tapping, so the next read
 * returns the screen that tap opened. ShadowToast is reset before each action whose toast a wait
 * keys on, so an older toast cannot satisfy it.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickInDialog;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickPerson;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.post;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.seedGroup;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4 and 6: create a work group with a chosen colleague, join one by its QR code, invite and remove a
 * member from the group's page, make a member an admin, mute a group, dissolve it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupTest {

    /**
     * Null when no toast has been shown since the last reset, which is why the waits below
     * null-check it before calling startsWith.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void groupCreatedWithAChosenFriendExistsOnServerAndInTheImRelay() throws Exception {
        // The returned app is the one whose shadow later yields the chat screen started after
        // creation.
        SurveyApp app = login("demo");
        final CreateWorkGroupActivity screen = Robolectric.buildActivity(CreateWorkGroupActivity.class).setup().visible().get();
        chooseLisi(screen);
        ExpandableListView people = screen.findViewById(R.id.elv);
        // An adapter view only creates its row views during layout, so the list is measured and
        // laid out at a size tall enough for every row before findText searches it.
        people.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        people.layout(0, 0, 1080, 20000);
        // A null from findText means no row shows that text at all.
        assertEquals("no person row reads 上级", null, RootTestUtil.findText(people, "上级"));
        // The chosen mark sits on the row, which is the parent of the name's text view, not on the
        // text view itself.
        assertTrue("lisi's row is marked chosen", ((View) RootTestUtil.findText(people, "李四").getParent()).isSelected());
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor("the new group", () -> "创建成功".equals(toast()), 60000);

        // Creation ends by starting the chat screen, which carries the new group as the
        // Serializable extra "workGroup".
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        WorkGroup group = (WorkGroup) chat.getExtras().getSerializable("workGroup");
        assertTrue(group.getName(), group.getName().startsWith("demo的工作组")); // the login name, as LoginActivity keeps it
        // Read as lisi, the chosen member: the server's copy must hold the same IM account (accid)
        // as the group handed to the chat.
        JSONObject held = get("lisi", "/workGroup/getWorkGroupById.action?workGroupId=" + group.getWorkId());
        assertEquals(held.toString(), group.getAccid(), held.getJSONObject("data").getString("accid"));
        String members = get("lisi", "/im/team/members?teamId=" + group.getAccid()).toString();
        // u1001 is demo, the creator, and u1002 is lisi, so both must sit in the relay's team.
        assertTrue(members, members.contains("u1001") && members.contains("u1002"));
    }

    @Test
    public void scanningAGroupsQrCodeJoinsItAndAMemberCannotJoinTwice() throws Exception {
        // Creates the group as demo with only member 1001 and a URL-encoded name; the id in the
        // response's data becomes the QR text "workGroup:<id>".
        JSONObject made = post("demo", "/workGroup/create.action", "groupName=%E6%89%AB%E7%A0%81%E7%BB%84&ids=1001");
        String groupId = made.getJSONObject("data").getString("id");
        login("wangwu");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        Intent scanned = new Intent().putExtra("codedContent", "workGroup:" + groupId);
        // Delivers a RESULT_OK answer carrying codedContent to the contacts screen, using the
        // request intent from scan so that the result matches the request.
        shadowOf(contacts).receiveResult(scan(contacts), Activity.RESULT_OK, scanned);
        confirm();
        waitFor("the join", () -> toast() != null && toast().startsWith("加入"), 60000);
        assertEquals("加入成功!", toast());
        // The relay's team id is the group id prefixed with "t"; once wangwu has joined, u1003
        // must be among its members.
        assertTrue(get("wangwu", "/im/team/members?teamId=t" + groupId).toString().contains("u1003"));

        // Scanning the same code a second time must end in a "加入失败" toast that contains "已在该群组中".
        shadowOf(contacts).receiveResult(scan(contacts), Activity.RESULT_OK, scanned);
        confirm();
        waitFor("the second join", () -> toast() != null && toast().startsWith("加入失败"), 60000);
        assertTrue(toast(), toast().contains("已在该群组中"));
    }

    /** The "+" popup's scan entry, as a user opens the scanner; answers the scanner's intent. */
    private static Intent scan(ContactsActivity contacts) {
        contacts.findViewById(R.id.iv_add).performClick();
        // The popup is not a child of the activity's views, so it is taken from the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(contacts.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ly_scan).performClick();
        // The scanner is started for a result; its request intent is returned so the test can
        // answer it.
        return shadowOf(contacts).getNextStartedActivityForResult().intent;
    }

    private static void confirm() {
        // Reset before the dialog's "确定" is clicked, so a toast from the previous join cannot end
        // the next wait.
        ShadowToast.reset();
        clickInDialog("确定");
    }

    @Test
    public void muteSwitchTellsTheImServerAndRemembersTheChoice() throws Exception {
        SurveyApp app = login("lisi");
        // seedGroup supplies the page's group; the queries below treat its team as t4001 and
        // lisi's account as u1002.
        Intent intent = new Intent(app, WorkGroupDetailActivity.class).putExtra(WorkGroupDetailActivity.FlAG_WORKGROUP, seedGroup());
        WorkGroupDetailActivity detail = Robolectric.buildActivity(WorkGroupDetailActivity.class, intent).setup().get();
        StringBuffer err = new StringBuffer();
        // before holds the stored notify state ahead of the tap; the test reads a value of 2 as
        // muted, and err collects any database error.
        int before = ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err);
        detail.findViewById(R.id.iv_msg_is_notify).performClick();
        // Waits until the stored value leaves before, which shows that the server's answer has
        // been handled.
        waitFor("the mute answer", () -> ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err) != before, 60000);
        boolean muted = ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err) == 2;
        // The icon's selected state must mirror the stored state.
        assertEquals(muted, detail.findViewById(R.id.iv_msg_is_notify).isSelected());
        String server = get("lisi", "/im/team/mute?teamId=t4001&accid=u1002").toString();
        assertTrue(server, server.contains("\"mute\":" + muted));

        // A second tap toggles the setting back; the wait ends when the stored value equals before
        // again.
        detail.findViewById(R.id.iv_msg_is_notify).performClick();
        waitFor("the unmute answer", () -> ChatDbManager.getInstance(app).isIgnoreNotifyFromDb("t4001", err) == before, 60000);
        server = get("lisi", "/im/team/mute?teamId=t4001&accid=u1002").toString();
        assertTrue(server, server.contains("\"mute\":" + !muted));
        // The icon must no longer show the state that the first tap produced.
        assertFalse(detail.findViewById(R.id.iv_msg_is_notify).isSelected() == muted);
    }

    /** A new group of demo's alone, opened as its chat's title button does; answers the group's page. */
    private static WorkGroupDetailActivity groupPage(SurveyApp app) throws Exception {
        return groupPage(app, "1001");
    }

    private static WorkGroupDetailActivity groupPage(SurveyApp app, String members) throws Exception {
        // members is a comma-separated id list; the URL-encoded name matches the "外业组" set on the
        // local copy below.
        JSONObject made = post("demo", "/workGroup/create.action", "groupName=%E5%A4%96%E4%B8%9A%E7%BB%84&ids=" + members);
        WorkGroup group = new WorkGroup();
        group.setWorkId(made.getJSONObject("data").getString("id"));
        group.setAccid(made.getJSONObject("data").getString("accid"));
        group.setName("外业组");
        // chatType 2 and the "workGroup" extra open the chat as a group chat, which shows the
        // group icon in its title.
        Intent open = new Intent(app, ChatActivity.class).putExtra("chatType", 2).putExtra("workGroup", group);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        assertShown(chat.findViewById(R.id.title_group_iv), R.drawable.chat_group_icon);
        chat.findViewById(R.id.title_group_iv).performClick();
        final Intent[] page = new Intent[1];
        // Other screens may be started first, so the queue is read until a WorkGroupDetailActivity
        // intent appears; once found, page[0] keeps it. A one-slot array is used because the
        // lambda can only capture effectively final locals.
        waitFor("the group's page", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            page[0] = next != null && WorkGroupDetailActivity.class.getName().equals(next.getComponent().getClassName()) ? next : page[0];
            return page[0] != null;
        }, 60000);
        android.os.Parcel parcel = android.os.Parcel.obtain(); // handed over as the system does: the page holds its own copy of the group
        page[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WorkGroupDetailActivity detail = Robolectric.buildActivity(WorkGroupDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().visible().get();
        // The parcel is recycled only after createFromParcel has read the intent back out of it.
        parcel.recycle();
        assertShown(detail.findViewById(R.id.iv_edit), R.drawable.workgroup_edit_icon); // 修改 the group's name
        return detail;
    }

    /** Picks lisi (1002) among the people the group screen offers, once they are loaded. */
    private static void chooseLisi(CreateWorkGroupActivity screen) {
        final ExpandableListView list = screen.findViewById(R.id.elv);
        // The adapter is filled asynchronously; the wait needs at least one group before
        // clickPerson can find a person.
        waitFor("the people offered", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() > 0, 60000);
        // clickPerson answers whether it found and clicked the row for id 1002.
        assertTrue("lisi is offered", clickPerson(list, "1002"));
    }

    /** The group page's member grid, laid out on a phone-sized area. */
    private static android.support.v7.widget.RecyclerView memberGrid(WorkGroupDetailActivity detail) {
        android.support.v7.widget.RecyclerView grid = detail.findViewById(R.id.recycler_view);
        // A RecyclerView has no tile views until it has been laid out, and getChildAt below reads
        // the tiles by position.
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        return grid;
    }

    /** Taps a tile of the member grid (0: invite, 1: remove), picks lisi on the screen it opens and confirms. */
    private static void pickLisiFromTile(WorkGroupDetailActivity detail, int tile, String done) {
        android.support.v7.widget.RecyclerView grid = memberGrid(detail);
        // Checks the tile's label first, so a change in tile order fails here rather than starting
        // the wrong screen.
        assertEquals(tile == 0 ? "邀请" : "移除",
                ((android.widget.TextView) grid.getChildAt(tile).findViewById(R.id.tv_name)).getText().toString());
        // Drains earlier started screens, so the read after the click returns the one this tile
        // opened.
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
            // screens started before
        }
        grid.getChildAt(tile).findViewById(R.id.ly_item_parent).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The picker's mode is the tile index plus one: 1 for the invite tile 0 and 2 for the
        // remove tile 1.
        assertEquals(tile + 1, pick.getIntExtra(CreateWorkGroupActivity.FLAG_ACTIVITY_TYPE, -1));
        CreateWorkGroupActivity screen = Robolectric.buildActivity(CreateWorkGroupActivity.class, pick).setup().visible().get();
        chooseLisi(screen);
        // Reset so that only this confirm's toast can equal done.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor(done, () -> done.equals(toast()), 60000);
        // Hands RESULT_OK back to the group page with the original request intent, as the system
        // would when the picker finishes, so the page can refresh.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void memberInvitedFromTheGroupsPageIsThenRemoved() throws Exception {
        SurveyApp app = login("demo");
        final WorkGroupDetailActivity detail = groupPage(app);
        // The id is read from the page's own intent, which holds the parceled copy of the group.
        String id = ((WorkGroup) detail.getIntent().getSerializableExtra(WorkGroupDetailActivity.FlAG_WORKGROUP)).getWorkId();

        pickLisiFromTile(detail, 0, "邀请成功");
        // After the invite, the server's group JSON must contain "1002" as a quoted value.
        assertTrue(get("demo", "/workGroup/getWorkGroupById.action?workGroupId=" + id).toString().contains("\"1002\""));
        final android.widget.TextView count = detail.findViewById(R.id.tv_person_num);
        // The wait also ends on a failed-details toast, so a failed refresh shows as that toast in
        // the assertion message rather than as a timeout.
        waitFor("the page's count", () -> !"共1人".equals(count.getText().toString()) || toast().startsWith("获取工作组详情失败"), 60000);
        assertEquals(toast(), "共2人", count.getText().toString());

        pickLisiFromTile(detail, 1, "移除成功");
        // After the removal, "1002" must no longer appear in the server's group.
        assertFalse(get("demo", "/workGroup/getWorkGroupById.action?workGroupId=" + id).toString().contains("\"1002\""));
        waitFor("the page's count", () -> "共1人".equals(count.getText().toString()), 60000);
    }

    @Test
    public void renamedGroupsNameIsPrefilledByEditAndHeadsTheRemoveList() throws Exception {
        SurveyApp app = login("demo");
        WorkGroupDetailActivity detail = groupPage(app, "1001,1002");
        // nanoTime modulo 100000 adds a suffix from 0 to 99999, so repeated runs give names that
        // differ from earlier ones.
        String name = "复核组" + System.nanoTime() % 100000;
        com.garralin.cloudquery_cqhxjs.ModifyPersonInfoActivity rename = renameScreen(detail);
        ((android.widget.EditText) rename.findViewById(R.id.activity_modify_personinfo_et)).setText(name);
        rename.findViewById(R.id.activity_modify_personinfo_btn).performClick();
        // The rename screen finishing is taken as the point at which the server accepted the name.
        waitFor("the rename", rename::isFinishing, 60000);
        // Passes the rename screen's own result intent back to the page, which is how the new name
        // reaches its title.
        shadowOf(detail).receiveResult(rename.getIntent(), Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals(name, ((android.widget.TextView) detail.findViewById(R.id.tv_workgroup_name)).getText().toString());

        // Opening 修改 again must prefill the new name, which shows the page kept the renamed group.
        assertEquals("修改 prefilled", name, ((android.widget.EditText) renameScreen(detail).findViewById(R.id.activity_modify_personinfo_et)).getText().toString());
        // Tile 1 is the remove tile, the same position that pickLisiFromTile checks.
        memberGrid(detail).getChildAt(1).findViewById(R.id.ly_item_parent).performClick(); // 移除
        CreateWorkGroupActivity remove = Robolectric.buildActivity(CreateWorkGroupActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().visible().get();
        ExpandableListView list = remove.findViewById(R.id.elv);
        // The remove list's header must show the new name, not the name the group was created
        // with.
        assertTrue("its list's header", com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(list).contains(name));
    }

    /** The group page's 修改 (its name): the screen it opens. */
    private static com.garralin.cloudquery_cqhxjs.ModifyPersonInfoActivity renameScreen(WorkGroupDetailActivity detail) {
        // Drains earlier screens so the read after the tap returns the rename screen.
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
            // screens started before
        }
        detail.findViewById(R.id.iv_edit).performClick();
        return Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.ModifyPersonInfoActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().visible().get();
    }

    @Test
    public void ownerDissolvesTheGroup() throws Exception {
        SurveyApp app = login("demo");
        WorkGroupDetailActivity detail = groupPage(app);
        String id = ((WorkGroup) detail.getIntent().getSerializableExtra(WorkGroupDetailActivity.FlAG_WORKGROUP)).getWorkId();
        detail.findViewById(R.id.btn_dismiss).performClick();
        // Reset after the dismiss tap and before the dialog's OK, so only the dissolution can
        // produce the awaited toast.
        ShadowToast.reset();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // Any toast ends the wait; the assertion that follows then requires the success text.
        waitFor("the dissolution", () -> toast() != null, 60000);
        assertEquals("解散工作组成功", toast());
        assertTrue(detail.isFinishing());
        JSONObject held = get("demo", "/workGroup/getWorkGroupById.action?workGroupId=" + id);
        // A dissolved group can no longer be fetched with status "OK".
        assertFalse(held.toString(), "OK".equals(held.getString("status")));
    }

    @Test
    public void ownerMakesAMemberAnAdmin() throws Exception {
        SurveyApp app = login("demo");
        WorkGroupDetailActivity detail = groupPage(app, "1001,1002");
        String id = ((WorkGroup) detail.getIntent().getSerializableExtra(WorkGroupDetailActivity.FlAG_WORKGROUP)).getWorkId();
        android.support.v7.widget.RecyclerView grid = memberGrid(detail);
        android.view.View lisi = null;
        // The scan stops at the first tile named "李四"; other tiles set lisi back to null so that
        // the loop goes on.
        for (int i = 0; i < grid.getChildCount() && lisi == null; i++) {
            android.widget.TextView name = grid.getChildAt(i).findViewById(R.id.tv_name);
            lisi = "李四".equals(name.getText().toString()) ? grid.getChildAt(i) : null;
        }
        assertTrue("lisi is in the grid", lisi != null);
        lisi.findViewById(R.id.ly_item_parent).performClick();
        final Intent[] page = new Intent[1];
        // Same queue scan as in groupPage, but on the group page's shadow, waiting for the
        // member's page.
        waitFor("lisi's page", () -> {
            Intent next = shadowOf(detail).getNextStartedActivity();
            page[0] = next != null && WorkGroupPersonDetailActivity.class.getName().equals(next.getComponent().getClassName()) ? next : page[0];
            return page[0] != null;
        }, 60000);
        WorkGroupPersonDetailActivity person = Robolectric.buildActivity(WorkGroupPersonDetailActivity.class, page[0]).setup().visible().get();
        person.findViewById(R.id.iv_is_admin).performClick();
        final android.widget.TextView role = person.findViewById(R.id.tv_person_role);
        // The role text turning to "管理员" shows the promotion was answered.
        waitFor("the promotion", () -> "管理员".equals(role.getText().toString()), 60000);
        // The response is parsed again with fastjson so that its members array can be walked as
        // objects.
        com.alibaba.fastjson.JSONObject held = com.alibaba.fastjson.JSON.parseObject(
                get("demo", "/workGroup/getWorkGroupById.action?workGroupId=" + id).toString());
        int lisiRole = -1;
        for (Object o : held.getJSONObject("data").getJSONArray("members")) {
            com.alibaba.fastjson.JSONObject m = (com.alibaba.fastjson.JSONObject) o;
            // Keeps the role of the member with id "1002"; it stays -1 if there is none, and 1 is
            // the role the test reads as admin.
            lisiRole = "1002".equals(m.getString("id")) ? m.getIntValue("workGroupRole") : lisiRole;
        }
        assertEquals("lisi is an admin on the server", 1, lisiRole);
    }
}
