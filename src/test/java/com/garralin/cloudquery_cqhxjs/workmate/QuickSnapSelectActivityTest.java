/*
 * Tests the quick-snap share from a group chat. shareASnapIntoTheGroup saves a new snap, opens the
 * group chat and follows its quick-snap button to the picker. It then selects the snap, sends it,
 * and reads the resulting message back from the local chat store. The other tests build on that
 * message: one previews the share as wangwu through the server, and one takes it back from demo's
 * bubble and checks both the server and the stored message. A separate test checks how a picker
 * row looks once the snap has a local photo. Screens are built from the intents Robolectric
 * recorded, and asynchronous answers are awaited by polling.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.lastVisible;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.newSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.saveSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.seedGroup;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.snapRow;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ShareType;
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
 * Jobs 9 and 11: a quick snap chosen from the "+" panel of a group chat is registered on the server as a
 * share to the group (another member may open it) and sent into the chat as a share message; the sharer
 * can take it back from his bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSnapSelectActivityTest {

    /**
     * chatType 2 with a workGroup extra opens a group chat on the seeded group; the person chats
     * in ShareActivityTest use chatType 1 with a personal extra.
     */
    private static ChatActivity openGroupChat(SurveyApp app) {
        Intent open = new Intent(app, ChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("chatType", 2);
        b.putSerializable("workGroup", seedGroup());
        open.putExtras(b);
        return Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
    }

    /** demo picks a new snap from the group chat's "+" panel and sends it; answers his copy of the message. */
    private static ChatMessage shareASnapIntoTheGroup(SurveyApp app) throws Exception {
        // A fresh snap whose name carries nanoTime, so its row in the picker belongs to this run.
        Gallery snap = saveSnap(app, newSnap("青木关镇 坑塘水面 " + System.nanoTime(), 106.31, 29.67));

        ChatActivity chat = openGroupChat(app);
        chat.findViewById(R.id.iv_quick_snap).performClick();
        // Under Robolectric the chat only records the picker start. The intent is checked to
        // target QuickSnapSelectActivity, the chat is finished, and the picker is built from that
        // intent.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickSnapSelectActivity.class.getName(), pick.getComponent().getClassName());
        chat.finish();

        QuickSnapSelectActivity screen = Robolectric.buildActivity(QuickSnapSelectActivity.class, pick).setup().visible().get();
        // snapRow finds the snap's row in the picker's list by the snap's name.
        View row = snapRow(screen.findViewById(R.id.snap_recycler), snap.getName());
        assertTrue("the snap is offered", row != null);
        row.findViewById(R.id.list_item_layout).performClick();
        // Cleared before sending so that only the answer to this send is seen. The wait accepts
        // any toast starting with 分享, so a failure toast ends it too, and the exact text is
        // asserted afterwards.
        ShadowToast.reset();
        screen.findViewById(R.id.title_right_send_tv).performClick();
        waitFor("the share", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("分享"), 60000);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());

        List<ChatMessage> sent = new ArrayList<>();
        // getMessageListFromDb reports success through its return value and fills sent with the
        // group chat's messages.
        assertTrue(ChatDbManager.getInstance(app).getMessageListFromDb(sent, "t4001", 0, new StringBuffer()));
        ChatMessage mine = null;
        // The loop keeps the last message whose share JSON holds the snap's id. String.valueOf
        // makes a null share JSON read as null instead of throwing.
        for (ChatMessage m : sent) {
            mine = String.valueOf(m.getShareJson()).contains(snap.getId()) ? m : mine;
        }
        assertTrue("the share message is in the group's chat", mine != null);
        return mine;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    /** In the chat's 随手拍 picker at 360x640 a snap's row shows its photo, and its pick mark looks picked once tapped. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void pickerRowShowsTheSnapsPhotoAndAPickedMark() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = saveSnap(app, newSnap("照片 " + System.nanoTime(), 106.45, 29.56));
        // The file name comes from nanoTime, which keeps it apart from other runs' files.
        java.io.File jpg = new java.io.File(SurveyApp.GALLERY_DIR_PATH, System.nanoTime() + ".jpg");
        jpg.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
            // A 64 by 48 blank bitmap compressed to JPEG at quality 90 gives a small file that
            // decodes.
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.garralin.cloudquery_cqhxjs.gallery.bean.Media photo = new com.garralin.cloudquery_cqhxjs.gallery.bean.Media();
        photo.setId(java.util.UUID.randomUUID().toString());
        photo.setType(com.garralin.cloudquery_cqhxjs.gallery.bean.Media.TYPE_PHOTO);
        photo.setTime(String.valueOf(System.currentTimeMillis()));
        photo.setLocalPath(jpg.getAbsolutePath());
        // The photo record points at that file and is saved under the snap, so the picker row has
        // a local photo to load.
        assertTrue(com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao.getInstance(app).saveMedia(photo, snap, true, new StringBuffer()));

        ChatActivity chat = openGroupChat(app);
        chat.findViewById(R.id.iv_quick_snap).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        chat.finish();
        org.robolectric.android.controller.ActivityController<QuickSnapSelectActivity> screen = Robolectric.buildActivity(QuickSnapSelectActivity.class, pick).setup().visible();
        android.support.v7.widget.RecyclerView list = screen.get().findViewById(R.id.snap_recycler);
        // The row's image loads asynchronously. A BitmapDrawable with no resource id was decoded
        // from the file rather than inflated from a drawable resource.
        waitFor("the photo", () -> {
            View row = snapRow(list, snap.getName());
            android.graphics.drawable.Drawable d = row == null ? null : ((android.widget.ImageView) row.findViewById(R.id.img)).getDrawable();
            return d instanceof android.graphics.drawable.BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1; // from the file, not 加载失败
        }, 60000);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        View mark = snapRow(list, snap.getName()).findViewById(R.id.select_iv_left);
        // The mark shows icon_select_no before the tap and icon_select_yes after it.
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(mark, R.drawable.icon_select_no);
        mark.performClick();
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(mark, R.drawable.icon_select_yes);
        // The picker is paused, stopped and destroyed, and Glide is torn down, so image loads
        // started by this screen do not carry into the next test.
        screen.pause().stop().destroy();
        com.bumptech.glide.Glide.tearDown();
    }

    @Test
    public void snapChosenInAGroupChatIsSharedWithTheGroup() throws Exception {
        ChatMessage mine = shareASnapIntoTheGroup(login("demo"));
        assertEquals(ShareType.GALLERY_SHARE, mine.getShareType());
        // wangwu, another member, previews the share through the server by the message's share id.
        // The answer must be OK and must mention the id taken from the message's share JSON.
        JSONObject held = get("wangwu", "/share/previewShareNew.action?shareId=" + mine.getShareId());
        assertEquals(held.toString(), "OK", held.getString("status"));
        assertTrue(held.toString(), held.toString().contains(new JSONObject(mine.getShareJson()).getString("id")));
    }

    @Test
    public void theSharerTakesTheShareBackFromHisBubble() throws Exception {
        final SurveyApp app = login("demo");
        final ChatMessage mine = shareASnapIntoTheGroup(app);
        ChatActivity chat = openGroupChat(app);
        ListView history = chat.findViewById(R.id.chatting_history_lv);
        // Exact 1080 by 4000 specs followed by a layout give the history fixed bounds, so its rows
        // exist before the cancel button is searched for.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        View cancel = lastVisible(history, R.id.bt_share_to_cancel);
        assertTrue("the bubble offers to take it back", cancel != null);
        ShadowToast.reset();
        cancel.performClick();
        // The toast record was cleared just before the click, so the first toast after it is the
        // cancel's answer.
        waitFor("the cancel", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());

        JSONObject held = get("wangwu", "/share/previewShareNew.action?shareId=" + mine.getShareId());
        // After the share is taken back, the same preview by wangwu must no longer answer OK.
        assertFalse(held.toString(), "OK".equals(held.getString("status")));
        List<ChatMessage> sent = new ArrayList<>();
        assertTrue(ChatDbManager.getInstance(app).getMessageListFromDb(sent, "t4001", 0, new StringBuffer()));
        // The stored copy of the message with the same id is read back from the group's chat.
        for (ChatMessage m : sent) {
            if (m.getId().equals(mine.getId())) {
                assertEquals("marked as taken back", 2, m.getIsSaveShare());
            }
        }
    }
}
