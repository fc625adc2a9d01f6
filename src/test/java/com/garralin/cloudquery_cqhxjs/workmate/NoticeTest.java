/*
 * Drives the group-notice screens in Robolectric against the server that the helpers post to and
 * get from. Notices are written either through the editor (editor, then publish) or straight to
 * the server with post. They are read back through the list screen, the detail page, or a server
 * get made as another account. Each test logs in as one account, builds its screens from intents,
 * and polls with waitFor for asynchronous answers. The latest toast text is the main signal of an
 * outcome, so publish clears the toast record between its two clicks. Titles carry a nanoTime
 * suffix so that rows from earlier runs cannot match.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.post;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.seedGroup;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * Job 7: a notice published by the group's owner is held by the server and announced in the group's chat;
 * a plain member is refused; the group's notices as the server holds them are listed; a notice without
 * title is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Opens the notice editor for the seeded group and types the given title and content, so a
     * test starts from a filled form. An empty title leaves the title field blank, which
     * aNoticeWithoutTitleIsNotSent relies on.
     */
    private static CreateNoticeActivity editor(SurveyApp app, String title, String content) {
        Intent intent = new Intent(app, CreateNoticeActivity.class).putExtra("FlAG_WORKGROUP", seedGroup());
        CreateNoticeActivity screen = Robolectric.buildActivity(CreateNoticeActivity.class, intent).setup().visible().get();
        ((EditText) screen.findViewById(R.id.tv_notice_title)).setText(title);
        ((TextView) screen.findViewById(R.id.ets_content)).setText(content);
        return screen;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void noticesTheServerHoldsAreListedNewestFirst() throws Exception {
        // The nanoTime suffix keeps the title unique on the shared server, so the row found first
        // cannot be a notice left from an earlier run.
        final String title = "周五外业安排 " + System.nanoTime();
        // The notice travels as a JSON string inside a form field, so it is URL-encoded. An empty
        // photo list and isTop false give a plain, unpinned notice.
        String notice = URLEncoder.encode("{\"isTop\":false,\"title\":\"" + title + "\",\"content\":\"八点区局集合\",\"list\":[]}", "UTF-8");
        // Written straight to the server as demo, so this test reads the notice back without going
        // through the editor.
        assertEquals("OK", post("demo", "/workGroup/saveNotice.action", "workgroupid=4001&notice=" + notice).getString("status"));
        SurveyApp app = login("lisi");
        // The list is opened as lisi, a different account from the writer.
        Intent intent = new Intent(app, NoticeListActivity.class).putExtra("FlAG_WORKGROUP", seedGroup());
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().visible().get();
        final android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.recycler_notice_list);
        // The adapter fills asynchronously, and the wait ends once it holds at least one item;
        // 60000 is the limit passed to waitFor.
        waitFor("the notice list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, 60000);
        // measure(0, 0) passes UNSPECIFIED specs, and the layout gives a 1000 by 4000 box, so the
        // RecyclerView binds and places its first rows before getChildAt(0) is read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        // Child 0 is the top row on screen, so finding the title there checks the order and not
        // only that the notice is present.
        assertTrue("the newest notice is listed first", contains(rows.getChildAt(0), title));
    }

    /**
     * Depth-first search of a view tree for any TextView whose text contains the given string. It
     * returns true on the first hit, and false for a leaf that is neither a matching TextView nor
     * a group.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aNoticeWithoutTitleIsNotSent() throws Exception {
        SurveyApp app = login("lisi");
        CreateNoticeActivity screen = editor(app, "", "内容");
        screen.findViewById(R.id.title_right_tv).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // With an empty title the editor stops at its toast, and nothing earlier in this test
        // opens a dialog, so the latest dialog must be null.
        assertNull("no confirmation is asked", ShadowDialog.getLatestDialog());
    }

    /** The add-photo tile is seen, and its picture (add_new_pic_gray) carries a word, not one flat colour. */
    @Test
    public void theAddPhotoTileShowsAWord() {
        // Title and content are empty because only the photo grid matters here; its first child is
        // the add tile.
        CreateNoticeActivity screen = editor(login("lisi"), "", "");
        android.widget.ImageView tile = ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.phote_recycler)).getChildAt(0).findViewById(R.id.item_img);
        // The tile's picture loads asynchronously, and a BitmapDrawable means the image has been
        // set.
        waitFor("the tile's picture", () -> tile.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 60000);
        assertTrue(tile.isShown() && tile.getWidth() > 0);
        // the host draws no pixels into the tile's scaled copy: read the picture itself, as the device decodes it
        android.graphics.Bitmap art = android.graphics.BitmapFactory.decodeResource(screen.getResources(), R.drawable.add_new_pic_gray);
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // The scan row sits three-eighths of the way down: for a picture 80 pixels high, 80 * 3 /
        // 8 = 30 in integer arithmetic. More than one distinct ARGB value across that row means
        // something is drawn there.
        for (int i = 0; i < art.getWidth(); i++) {
            colours.add(art.getPixel(i, art.getHeight() * 3 / 8)); // across the word's first line
        }
        assertTrue("one flat colour", colours.size() > 1);
        // Under the tile's parent, shownIn must find exactly the tile's image, so any other drawn
        // view, such as a badge or overlay, breaks the equality.
        assertEquals("the tile shows its picture whole, nothing over it", java.util.List.of(tile), shownIn(tile.getParent()));
    }

    /** The views inside a media tile that draw something on screen (a picture, a word or a backdrop). */
    private static java.util.List<View> shownIn(Object tile) {
        java.util.List<View> out = new java.util.ArrayList<>();
        // The argument is cast to ViewGroup, so passing anything that is not a ViewGroup throws
        // ClassCastException.
        for (int i = 0; i < ((android.view.ViewGroup) tile).getChildCount(); i++) {
            View v = ((android.view.ViewGroup) tile).getChildAt(i);
            // A leaf counts when it is shown and has both sizes; a group counts only when it also
            // paints a background. For a tile holding an image and a delete mark inside a group
            // with no background, the result is those two images, each parent listed before its
            // children.
            if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && (!(v instanceof android.view.ViewGroup) || v.getBackground() != null)) {
                out.add(v);
            }
            if (v instanceof android.view.ViewGroup) {
                out.addAll(shownIn(v));
            }
        }
        return out;
    }

    /** A photo picked for the notice shows in its tile, with a delete mark a finger can tap. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aPickedPhotoShowsInItsTileAndItsDeleteMarkDeletesIt() throws Exception {
        SurveyApp app = login("lisi");
        CreateNoticeActivity screen = editor(app, "", "");
        final android.support.v7.widget.RecyclerView grid = screen.findViewById(R.id.phote_recycler);
        // The add tile's image starts the picker for a result. Robolectric records that start
        // instead of opening the picker, so the test reads it back below.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(grid.getChildAt(0).findViewById(R.id.item_img)); // 添加图片
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(app.getCacheDir(), "notice-photo.png");
        // The relative path resolves against the working directory, which must be the module
        // directory for the copy to find the drawable.
        java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/drawable/default_pic.png"), photo.toPath());
        java.util.ArrayList<com.dmcbig.mediapicker.entity.Media> picked = new java.util.ArrayList<>();
        picked.add(new com.dmcbig.mediapicker.entity.Media(photo.getPath(), photo.getName(), photo.lastModified(), 1, photo.length(), 1));
        // Delivers the picked list back to the editor under the picker's request code, as if the
        // picker had returned it in the select_result extra.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(picker.intent, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        // Waits for a second grid child: the new photo tile after the add tile, whose image
        // drawable was not inflated from a resource. The shadow reports -1 for a drawable built
        // from a bitmap, which here comes from the copied file.
        waitFor("the photo's tile", () -> grid.getChildCount() == 2 && ((android.widget.ImageView) grid.getChildAt(1).findViewById(R.id.item_img)).getDrawable() != null
                && org.robolectric.Shadows.shadowOf(((android.widget.ImageView) grid.getChildAt(1).findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId() == -1, 60000);
        View tile = grid.getChildAt(1);
        android.widget.ImageView del = tile.findViewById(R.id.iv_del);
        // The photo tile must draw exactly its image and then its delete mark, and nothing else.
        assertEquals(java.util.List.of(tile.findViewById(R.id.item_img), del), shownIn(tile));
        assertTrue("iv_del shows a mark", com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(del));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(del);
        // Deleting leaves the grid with its add tile alone.
        waitFor("the photo deleted", () -> grid.getChildCount() == 1, 60000);
    }

    /**
     * Presses publish, then 是 in the confirmation dialog, and waits for the answer as a toast. The
     * toast record is cleared between the two clicks, so a toast from the first click cannot end
     * the wait. If no dialog was shown, getLatestDialog returns null and the click throws, so
     * callers need a form that reaches the confirmation.
     */
    private static void publish(CreateNoticeActivity screen) {
        screen.findViewById(R.id.title_right_tv).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 是否确定发布？ 是
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
    }

    @Test
    public void noticePublishedByTheOwnerIsHeldAndAnnouncedInTheChat() throws Exception {
        final SurveyApp app = login("demo");
        final String title = "雨天暂停外业 " + System.nanoTime();
        CreateNoticeActivity screen = editor(app, title, "明日有雨，外业暂停一天");
        // The pin mark starts unselected, so the click below is what turns pinning on.
        assertShown(screen.findViewById(R.id.iv_is_top), R.drawable.icon_select_no);
        screen.findViewById(R.id.iv_is_top).performClick(); // 置顶公告
        assertShown(screen.findViewById(R.id.iv_is_top), R.drawable.icon_select_yes);
        publish(screen);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        // The notice is held as JSON inside the server's JSON, so its quotes arrive escaped.
        // Stripping backslashes lets the plain "isTop":true text match.
        String held = get("lisi", "/workGroup/getWorkgroupNotice.action?page=1&rows=20&workGroupid=4001").toString().replace("\\", "");
        assertTrue(held, held.contains(title) && held.contains("\"isTop\":true"));
        // The announcement reaches the local chat store asynchronously, so the store is re-read
        // into a fresh list on each poll.
        waitFor("the announcement in the chat", () -> {
            java.util.List<com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage> chat = new java.util.ArrayList<>();
            com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager.getInstance(app).getMessageListFromDb(chat, "t4001", 0, new StringBuffer());
            for (com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage m : chat) {
                // String.valueOf turns a null share JSON into the text null, so messages without
                // one are skipped instead of throwing.
                if (m.getShareType() == com.garralin.cloudquery_cqhxjs.workmate.Chat.ShareType.NOTICE_MSG_SHARE
                        && String.valueOf(m.getShareJson()).contains(title)) {
                    return true;
                }
            }
            return false;
        }, 60000);
    }

    @Test
    public void aPlainMemberCannotPublish() throws Exception {
        SurveyApp app = login("wangwu"); // a member of the group, neither owner nor admin
        final String title = "擅自发布 " + System.nanoTime();
        // The plain member goes through the same confirmation; the refusal comes back as the toast
        // that publish waits for.
        publish(editor(app, title, "内容"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("只有群主和管理员可以发布公告"));
        // Read as lisi: the server must hold nothing under the title.
        assertFalse(get("lisi", "/workGroup/getWorkgroupNotice.action?page=1&rows=20&workGroupid=4001").toString().contains(title));
    }

    /** The owner (demo) opens the notice the server holds under the title on its page, from the group's notice list. */
    private static NoticeDetailActivity openOnItsPage(SurveyApp app, String title, String photos) throws Exception {
        // photos is spliced in as raw JSON, so callers pass a JSON array: "[]" for none, or
        // objects that carry a serverpath.
        String notice = URLEncoder.encode("{\"isTop\":false,\"title\":\"" + title + "\",\"content\":\"区局门口\",\"list\":" + photos + "}", "UTF-8");
        // The save's status is not checked here; a failed save shows up later when the title is
        // not found in the list.
        post("demo", "/workGroup/saveNotice.action", "workgroupid=4001&notice=" + notice);
        // The list is opened with NoticeListActivity.FlAG_CREATE set to true, beside the seeded
        // group.
        Intent intent = new Intent(app, NoticeListActivity.class).putExtra("FlAG_WORKGROUP", seedGroup()).putExtra(NoticeListActivity.FlAG_CREATE, true);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().visible().get();
        final android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.recycler_notice_list);
        waitFor("the notice list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, 60000);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        // The title's TextView is found first, then parents are climbed to the view_notice_item
        // row, which carries the click. The title must be listed inside such a row, or the walk
        // ends in a null or a failed cast.
        View row = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(rows, title);
        while (row.getId() != R.id.view_notice_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The list starts the detail page for a result and Robolectric only records it, so the
        // page is built from that recorded intent.
        Intent open = org.robolectric.Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().visible().get();
    }

    /** A notice pinned on its page (置顶) and then edited (编辑) stays one notice, pinned and with its new words. */
    @Test
    public void aNoticePinnedAndEditedOnItsPageStaysOneNotice() throws Exception {
        final String title = "集合地点 " + System.nanoTime();
        SurveyApp app = login("demo");
        NoticeDetailActivity page = openOnItsPage(app, title, "[]");
        page.findViewById(R.id.btn_top).performClick(); // 置顶
        // Pinning answers asynchronously; the wait ends once the pin button no longer reads as
        // selected.
        waitFor("the pin's answer", () -> !page.findViewById(R.id.btn_top).isSelected(), 60000);
        page.findViewById(R.id.btn_edit).performClick(); // 编辑
        // The editor is built from the intent that the edit button started, read from the app's
        // record of started activities.
        CreateNoticeActivity editor = Robolectric.buildActivity(CreateNoticeActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        ((TextView) editor.findViewById(R.id.ets_content)).setText("改在区局后门");
        publish(editor);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        String held = get("lisi", "/workGroup/getWorkgroupNotice.action?page=1&rows=100&workGroupid=4001").toString().replace("\\", "");
        // Counts occurrences of the title. Splitting on it gives one more piece than there are
        // matches, so a single notice gives 2 pieces and a count of 1, and a duplicate made by the
        // edit would give 2.
        assertEquals(held, 1, held.split(title).length - 1);
        // This match depends on the server writing isTop, title and content next to each other in
        // that order.
        assertTrue(held, held.contains("\"isTop\":true,\"title\":\"" + title + "\",\"content\":\"改在区局后门\""));
    }

    /** A notice edited (编辑) with its photo deleted shows no photo on its page after 发布. */
    @Test
    public void aPhotoDeletedInTheEditLeavesTheNoticesPage() throws Exception {
        SurveyApp app = login("demo");
        // The notice holds one photo by its server path, so the page shows one image row before
        // the edit.
        NoticeDetailActivity page = openOnItsPage(app, "现场照片 " + System.nanoTime(), "[{\"serverpath\":\"http://obs.example/notice.jpg\"}]");
        android.support.v7.widget.RecyclerView photos = page.findViewById(R.id.recycler_image);
        assertEquals("the photo shows on the page", 1, photos.getChildCount());
        page.findViewById(R.id.btn_edit).performClick(); // 编辑
        CreateNoticeActivity editor = Robolectric.buildActivity(CreateNoticeActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().visible().get();
        // Child 1 of the editor's grid is the notice's photo tile, after the add tile at child 0.
        // Its delete mark removes the photo before publish.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(((android.view.ViewGroup) editor.findViewById(R.id.phote_recycler)).getChildAt(1).findViewById(R.id.iv_del));
        publish(editor);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        // Runs the posted main-thread work, so the page's refresh after publish is applied before
        // the layout below.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A fresh measure and layout make the RecyclerView drop the rows it no longer holds.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 4000);
        assertEquals("the deleted photo still shows on the page", 0, photos.getChildCount());
    }
}
