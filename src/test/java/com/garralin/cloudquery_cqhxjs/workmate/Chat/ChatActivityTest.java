/*
 * Drives ChatActivity and related screens under Robolectric against a relay server reached through
 * WorkmateTestUtil. login signs the one app in as an account, the chat screen sends text, pictures
 * or voice, and the test polls a session's rows in the current account's chat.db through
 * ChatDbManager until the sent or relayed copy appears. Logging in as the receiver afterwards lets
 * both sides of a conversation run in one process. Other tests cover the chat camera, the media
 * viewer, the video-call service and back navigation, and the After hook closes what each test
 * opened.
 */
package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.holdToTalk;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.lastVisible;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.lisi;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.post;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.seedGroup;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.LoginActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.workmate.MediaSlideActivity;
import com.garralin.cloudquery_cqhxjs.workmate.WxCameraActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 8: a text typed in one user's chat screen goes through the IM SDK (stand-in) and the server's relay
 * to the other user's observeReceiveMessage (or to every other member of a work group), and the app keeps
 * it in the receiver's chat.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Builds the extras ChatActivity reads: chatType 1 for a one-to-one chat when p2p is given,
     * otherwise 2 for a work group. Both Serializable extras are put even when one is null, and
     * from is false.
     */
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

    /**
     * Fails the test with the manager's error text if the read fails. Session ids here are the
     * peer's IM account, such as u1002, or t plus the group id, such as t4001. The tests treat
     * index 0 as the newest message.
     */
    private static List<ChatMessage> messages(SurveyApp app, String session) {
        List<ChatMessage> list = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), ChatDbManager.getInstance(app).getMessageListFromDb(list, session, 0, err));
        return list;
    }

    /** Demo's chat with lisi, with the text sent from it. */
    private static ChatActivity sendToLisi(SurveyApp app, String text) {
        // setup() runs create, start and resume, so the screen is live before the text is typed
        // and sent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi(), null)).setup().get();
        ((EditText) chat.findViewById(R.id.et_send)).setText(text);
        chat.findViewById(R.id.bt_send).performClick();
        return chat;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void textSentToAWorkmateReachesHisReceiveObserverAndChatDb() {
        // The nanoTime suffix makes the text unique in the run, because chat.db and the relay keep
        // earlier tests' messages and the waits compare against the newest one.
        final String text = "图斑 5003 已核实 " + System.nanoTime();
        final SurveyApp app = login("demo");
        ChatActivity chat = sendToLisi(app, text);
        // Sending goes over the network, so this polls for up to 60 seconds; the sender's copy is
        // stored under the peer's session u1002.
        waitFor("the sent bubble", () -> !messages(app, "u1002").isEmpty()
                && text.equals(messages(app, "u1002").get(0).getContent()), 60000);
        // userType 1 marks the sender's own bubble; the receiver's copy has 0.
        assertEquals(1, messages(app, "u1002").get(0).getUserType()); // the sender's own bubble
        chat.finish();

        // The observer is registered before lisi logs in, so it sees the message the relay
        // delivers at login. The finally removes it so it does not go on collecting in later
        // tests.
        final List<IMMessage> received = new ArrayList<>();
        Observer<List<IMMessage>> observer = received::addAll;
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, true);
        try {
            login("lisi"); // the relay kept the message while lisi was away
            // After the login the same app object reads lisi's chat.db, where the session is named
            // after the sender's account, u1001.
            waitFor("lisi's copy in chat.db", () -> !messages(app, "u1001").isEmpty()
                    && text.equals(messages(app, "u1001").get(0).getContent()), 60000);
        } finally {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, false);
        }
        // Keeps the last received message with this text, since the observer may also collect
        // other messages.
        IMMessage relayed = null;
        for (IMMessage m : received) {
            relayed = text.equals(m.getContent()) ? m : relayed;
        }
        assertEquals("u1001", relayed.getFromAccount());
        // The sender's user id travels in the remote extension, apart from the IM account u1001,
        // and the receiver stores it as the message's userid.
        assertEquals("1001", String.valueOf(relayed.getRemoteExtension().get("userId")));
        ChatMessage got = messages(app, "u1001").get(0);
        assertEquals(text, got.getContent());
        assertEquals(0, got.getUserType()); // someone else's bubble
        assertEquals("1001", got.getUserid());
    }

    /** A draft typed while the last text is on its way stays in the box; the bubble and chat.db keep what was sent. */
    @Test
    public void draftTypedWhileATextIsSentStaysInTheBox() {
        final String text = "已到现场 " + System.nanoTime();
        final String draft = "下一条 " + System.nanoTime();
        final SurveyApp app = login("demo");
        ChatActivity chat = sendToLisi(app, text);
        EditText box = chat.findViewById(R.id.et_send);
        // The draft goes in right after the click, while the send is still in progress. The wait
        // accepts either text, so the asserts below, not a timeout, show which one the bubble got.
        box.setText(draft);
        waitFor("the sent bubble", () -> !messages(app, "u1002").isEmpty()
                && java.util.Arrays.asList(text, draft).contains(messages(app, "u1002").get(0).getContent()), 60000);
        assertEquals(text, messages(app, "u1002").get(0).getContent());
        assertEquals(draft, box.getText().toString());
    }

    @Test
    public void textSentToAWorkGroupReachesAnotherMemberUnderTheGroupsSession() {
        final String text = "明早八点出发 " + System.nanoTime();
        final SurveyApp app = login("demo");
        // With no Personal the intent gets chatType 2, and seedGroup supplies the group whose
        // session is t4001.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, null, seedGroup())).setup().get();
        ((EditText) chat.findViewById(R.id.et_send)).setText(text);
        chat.findViewById(R.id.bt_send).performClick();
        waitFor("the sent bubble", () -> !messages(app, "t4001").isEmpty()
                && text.equals(messages(app, "t4001").get(0).getContent()), 60000);
        chat.finish();

        // wangwu, another member of the group, gets the message under the group's session,
        // carrying the sender's user id 1001.
        login("wangwu");
        waitFor("wangwu's copy", () -> !messages(app, "t4001").isEmpty()
                && text.equals(messages(app, "t4001").get(0).getContent()), 60000);
        ChatMessage got = messages(app, "t4001").get(0);
        assertEquals("1001", got.getUserid());
        // The session row must carry the group's name and chat id, not the sender's, so the
        // conversation is listed as the group.
        List<ChatBasic> sessions = new ArrayList<>();
        assertTrue(ChatDbManager.getInstance(app).getBasicListFromDb(sessions, new StringBuffer()));
        boolean named = false;
        for (ChatBasic b : sessions) {
            // The |= keeps the flag true once any row matches.
            named |= "t4001".equals(b.getId()) && "沙坪坝外业组".equals(b.getName()) && "4001".equals(b.getChatid());
        }
        assertTrue("the session is the group's", named);
    }

    @Test
    public void pictureFromThePickerReachesAWorkmateWhoLoggedInEarlier() throws Exception {
        // lisi logs in first and is then signed out while demo sends, so the picture has to wait
        // on the relay for lisi.
        SurveyApp app = login("lisi"); // lisi logged in earlier in the run, then away while the picture is sent
        app = login("demo");
        // a picture unique to this run: a PNG with a trailing tag
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ct_tag_on.png"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(png);
        // The trailing tag makes these bytes, and so the server's copy fetched at the end, unique
        // to this run.
        bytes.write(("run " + System.nanoTime()).getBytes("UTF-8"));
        final byte[] picture = bytes.toByteArray();
        File file = new File(app.getCacheDir(), "picked.png");
        Files.write(file.toPath(), picture);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi(), null)).setup().get();
        // ly_album starts the media picker for a result. The test checks which activity was asked
        // for and answers it itself.
        chat.findViewById(R.id.ly_album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<Media> picked = new ArrayList<>();
        // Built from the file just written, so its path and size match the bytes compared at the
        // end.
        picked.add(new Media(file.getPath(), file.getName(), file.lastModified(), 1, picture.length, 1));
        // The chosen media come back in the result under select_result, as answered to the
        // picker's own request intent.
        shadowOf(chat).receiveResult(picker.intent, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        final SurveyApp demo = app;
        // The upload is done once the stored image URL is an http address rather than the local
        // file path.
        waitFor("the sent picture", () -> !messages(demo, "u1002").isEmpty()
                && messages(demo, "u1002").get(0).getImageUrl() != null
                && messages(demo, "u1002").get(0).getImageUrl().startsWith("http"), 60000);
        final String url = messages(app, "u1002").get(0).getImageUrl();
        chat.finish();

        final SurveyApp receiver = login("lisi");
        waitFor("lisi's picture message", () -> {
            for (ChatMessage m : messages(receiver, "u1001")) {
                if (url.equals(m.getImageUrl())) {
                    return true;
                }
            }
            return false;
        }, 60000);
        // Keeps the last message with the uploaded URL.
        ChatMessage got = null;
        for (ChatMessage m : messages(receiver, "u1001")) {
            got = url.equals(m.getImageUrl()) ? m : got;
        }
        assertNotNull(got);
        // Content type 1 is a picture (the voice test expects 2), and its text is the fixed label
        // [图片].
        assertEquals(1, got.getMsgContentType()); // image
        assertEquals("[图片]", got.getContent());
        assertEquals(0, got.getUserType());
        assertEquals("1001", got.getUserid());
        ByteArrayOutputStream fetched = new ByteArrayOutputStream();
        // Fetching the URL and comparing bytes shows the server stored the upload unchanged,
        // trailing tag included.
        try (InputStream in = new URL(url).openStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                fetched.write(b, 0, n);
            }
        }
        assertArrayEquals("the picture is in the server's store", picture, fetched.toByteArray());
    }

    /** The chat's camera fills the screen, and so does the photo it takes. */
    @Test
    public void chatCameraAndItsPhotoFillTheScreen() {
        SurveyApp app = login("demo");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi(), null)).setup().get();
        chat.findViewById(R.id.ly_take_photo).performClick();
        // Permissions are granted after the click, as a user answering the prompt would. The
        // camera is then built from the intent the chat started for a result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA); // the user allows them
        WxCameraActivity camera = Robolectric.buildActivity(WxCameraActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().visible().get();
        // Idling the main looper runs the layout queued by visible(), so heights are measured
        // before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> shutter = new ArrayList<>();
        // The shutter is found by its label 拍照, not by an id.
        camera.getWindow().getDecorView().findViewsWithText(shutter, "拍照", View.FIND_VIEWS_WITH_TEXT);
        shutter.get(0).performClick();
        Bitmap photo = BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getStringExtra(WxCameraActivity.CODE_RESULT_PATH));
        // The content view's height is the usable screen height, and both the preview and the
        // saved photo must match it.
        int screen = camera.findViewById(android.R.id.content).getHeight();
        assertEquals(screen, camera.findViewById(R.id.jcameraview).getHeight());
        assertEquals(screen, photo.getHeight());
    }

    /** The chat's screen and bubbles take their backgrounds from resources, none looked up by id 0. */
    @Test
    public void chatBackgroundsAreResources() {
        SurveyApp app = login("demo");
        ChatActivity chat = sendToLisi(app, "背景 " + System.nanoTime());
        waitFor("the sent bubble", () -> !messages(app, "u1002").isEmpty(), 60000);
        android.widget.ListView history = chat.findViewById(R.id.chatting_history_lv);
        // The screen was never made visible, so the list is measured and laid out at 1080 by 4000
        // pixels; otherwise it would have no children to inspect.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 4000);
        assertTrue("the bubble is drawn", history.getChildCount() > 0);
        // byId0 walks the whole decor view, so every view with a background counts, not only the
        // bubbles.
        assertEquals(0, byId0(chat.getWindow().getDecorView()));
    }

    /** The views under v whose background was looked up by resource id 0. */
    private static int byId0(View v) {
        // A view counts 1 when it has a background recorded as created from resource id 0, and 0
        // otherwise, including when it has no background.
        int n = v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == 0 ? 1 : 0;
        // Recurses into each child of a ViewGroup; for other views the loop condition fails at
        // once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += byId0(((android.view.ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    public void aWorkmateWithoutAnImAccountIsNotWrittenTo() {
        SurveyApp app = login("demo");
        Personal old = new Personal();
        old.setId("1003");
        // The accid is the four-letter string "null", not a null reference; this workmate has no
        // IM account.
        old.setAccid("null");
        old.setName("王五");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, old, null)).setup().get();
        ((EditText) chat.findViewById(R.id.et_send)).setText("你好");
        chat.findViewById(R.id.bt_send).performClick();
        // The send is refused with a toast, and nothing is stored under the session named "null".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("对方版本过低"));
        assertTrue(messages(app, "null").isEmpty());
    }

    @Test
    public void workmateLoggingInAfterAnotherUserGetsHerMessagesInHerOwnChatDb() {
        final String text = "换人登录 " + System.nanoTime();
        final SurveyApp app = login("demo");
        ChatActivity chat = sendToLisi(app, text);
        waitFor("the sent bubble", () -> !messages(app, "u1002").isEmpty(), 60000);
        chat.finish();
        // CHAT_DB_PATH is a static that follows the logged-in user, so it is read while demo is
        // still logged in.
        String demoChatDb = SurveyApp.CHAT_DB_PATH;
        // Both the app's database managers and the IM session are closed, as logging out does.
        app.clearDbManager(); // logout, as 我的 → 退出登录 does
        NIMClient.getService(AuthService.class).logout();

        // Logs in through the real login form rather than the helper, the path a user takes after
        // logging out.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.activity_login_et_username)).setText("lisi");
        ((EditText) form.findViewById(R.id.activity_login_et_pwd)).setText("Survey@2024");
        form.findViewById(R.id.activity_login_btn).performClick();
        waitFor("lisi's copy", () -> !messages(app, "u1001").isEmpty()
                && text.equals(messages(app, "u1001").get(0).getContent()), 60000);
        // After lisi's login the chat database sits under a directory named after lisi's user id,
        // 1002.
        assertTrue(SurveyApp.CHAT_DB_PATH, SurveyApp.CHAT_DB_PATH.contains(File.separator + "1002" + File.separator));
        // demo's database is opened read-only at the path saved earlier, to show that lisi's
        // incoming session u1001 was not written into it.
        try (android.database.Cursor c = android.database.sqlite.SQLiteDatabase.openDatabase(demoChatDb, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY).rawQuery("select id from basic where id = 'u1001'", null)) {
            assertEquals("nothing of lisi's in demo's chat.db", 0, c.getCount());
        }
    }

    @Test
    public void voiceMessageHeldAndSentShowsItsRow() throws Exception {
        SurveyApp app = login("demo");
        // visible() and idling lay the screen out, so the icons have a non-zero width only if they
        // are shown.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi(), null)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView voice = chat.findViewById(R.id.iv_audio_switch);
        ImageView more = chat.findViewById(R.id.iv_add);
        assertTrue(voice.getWidth() > 0 && more.getWidth() > 0);
        // getCurrent gives the drawable actually drawn, which the click below switches from the
        // voice icon to the keyboard icon.
        assertEquals(R.drawable.chat_voice_icon, shadowOf(voice.getDrawable().getCurrent()).getCreatedFromResId());
        assertEquals(R.drawable.workmate_add_icon, shadowOf(more.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals("back to the keyboard", R.drawable.chat_keyboard_icon, shadowOf(voice.getDrawable().getCurrent()).getCreatedFromResId());
        // Pressing and holding the record button sends a voice message, stored with content type
        // 2.
        holdToTalk(chat.findViewById(R.id.audioRecord_bt));
        waitFor("the voice message in chat.db", () -> !messages(app, "u1002").isEmpty()
                && messages(app, "u1002").get(0).getMsgContentType() == 2, 60000);
        // The row shows only after the database write, so it is waited for on its own.
        waitFor("the voice row", () -> lastVisible(chat.getWindow().getDecorView(), R.id.iv_audio_to_img) != null, 60000);
        ImageView anim = (ImageView) lastVisible(chat.getWindow().getDecorView(), R.id.iv_audio_to_img);
        assertTrue(anim.getDrawable() instanceof AnimationDrawable);
    }

    /** A chat picture's viewer: 下载 is a picture, a fling up over the page hides the bar's background, one down shows it. */
    @Test
    public void theMediaViewerTakesFlingsOverThePage() {
        ChatMessage picture = new ChatMessage();
        picture.setMsgContentType(1);
        // The page only needs a picture entry; whether the image loads plays no part in the
        // asserts.
        picture.setImageUrl("http://127.0.0.1:9/p.jpg");
        ArrayList<ChatMessage> media = new ArrayList<>();
        media.add(picture);
        Intent open = new Intent(login("demo"), MediaSlideActivity.class).putExtra(MediaSlideActivity.BUNDLE_LIST_KEY, media);
        MediaSlideActivity viewer = Robolectric.buildActivity(MediaSlideActivity.class, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView download = viewer.findViewById(R.id.iv_download);
        assertShown(download, R.drawable.media_download_icon);
        View bar = viewer.findViewById(R.id.ly_bg_transparent);
        // -1 strokes up the screen, which hides the bar's background; 1 strokes down and shows it
        // again.
        fling(viewer.findViewById(R.id.media_viewpager), -1);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        fling(viewer.findViewById(R.id.media_viewpager), 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    /** A quick finger stroke over the middle of v, down the screen (1) or up it (-1). */
    private static void fling(View v, int down) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events go to the root view, as a real touch would. With down = 1 the points run y,
            // y+60, y+120, y+120 at t, t+10, t+20 and t+30 ms: down, two moves, then up where the
            // last move ended.
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, actions[i], x, y + down * 60 * Math.min(i, 2), 0));
        }
    }

    @Test
    public void videoCallFromAWorkmateStartsTheCallOnceTheOverlayIsAllowed() throws Exception {
        SurveyApp app = login("lisi");
        // The overlay counts as allowed only if the manifest requests SYSTEM_ALERT_WINDOW, so a
        // manifest without it makes the wait below time out.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        // the person allows, in the system settings, the overlay the app asks for
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(java.util.Arrays.asList(asked).contains("android.permission.SYSTEM_ALERT_WINDOW"));
        // The server's notify endpoint pushes a call from u1001 to lisi's account u1002; the
        // content is URL-encoded JSON with a room field.
        post(null, "/im/notify", "from=u1001&to=u1002&sessionType=P2P&content=%7B%22room%22%3A%22r1%22%7D");
        final Intent[] started = new Intent[1];
        // The lambda stores the started service's intent in a one-element array, because it cannot
        // assign a local variable.
        waitFor("the call's service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null, 60000);
        // The first service the app starts must be the video-call service.
        assertEquals(com.garralin.cloudquery_cqhxjs.video.online.team.VideoService.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void aVideoCallWhileNoScreenOfTheAppIsOpenEndsItsServiceWithoutACrash() throws Exception {
        SurveyApp app = login("lisi"); // the app runs in the background: none of its screens is open
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        post(null, "/im/notify", "from=u1001&to=u1002&sessionType=P2P&content=%7B%22room%22%3A%22r2%22%7D");
        final Intent[] started = new Intent[1];
        waitFor("the call's service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null, 60000);
        // The service is created and started from the captured intent while none of the app's
        // screens is open.
        org.robolectric.android.controller.ServiceController<com.garralin.cloudquery_cqhxjs.video.online.team.VideoService> call =
                Robolectric.buildService(com.garralin.cloudquery_cqhxjs.video.online.team.VideoService.class, started[0]).create().startCommand(0, 1);
        assertTrue("the service goes on", shadowOf(call.get()).isStoppedBySelf());
        // destroy ends the service's lifecycle so it does not run on into later tests.
        call.destroy();
    }

    @Test
    public void aVideoCallEndsWhenTheCallerLeavesTheRoom() throws Exception {
        SurveyApp app = login("lisi");
        // Camera and microphone are granted and the overlay allowed, so the call can open and be
        // answered without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // Registers the ring tone with the shadow MediaPlayer as a 3000 ms item with no
        // preparation delay, so playing the ring works under Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.avchat_ring), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        Personal demo = new Personal();
        demo.setId("1001");
        demo.setAccid("u1001");
        demo.setName("张三");
        // A chat with demo (account u1001) is opened, so a screen of the app is showing when the
        // call arrives.
        Robolectric.buildActivity(ChatActivity.class, chatWith(app, demo, null)).setup().visible();
        String room = "video" + System.nanoTime();
        // The caller joins first, so the room already has someone in it when lisi answers.
        post(null, "/im/avchat/join", "accid=u1001&room=" + room); // the caller waits in the room
        post(null, "/im/notify", "from=u1001&to=u1002&sessionType=P2P&content=" + room);
        final Intent[] started = new Intent[1];
        waitFor("the call's service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null, 60000);
        com.garralin.cloudquery_cqhxjs.video.online.team.VideoService call = Robolectric.buildService(
                com.garralin.cloudquery_cqhxjs.video.online.team.VideoService.class, started[0]).create().startCommand(0, 1).get();
        final View[] receive = new View[1];
        // The incoming call shows in a window of its own, not in an activity, so every window's
        // views are searched for the receive button, keeping the first found.
        waitFor("the ringing call", () -> {
            for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                receive[0] = receive[0] != null ? receive[0] : v.findViewById(R.id.receive);
            }
            return receive[0] != null;
        }, 60000);
        receive[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The call's buttons are checked in the window that holds the receive button.
        View window = receive[0].getRootView(); // the call's controls show their pictures, 静音 and 扬声器 their state
        assertShown(window.findViewById(R.id.iv_video_narrow), R.drawable.avchat_narrow_icon);
        assertShown(window.findViewById(R.id.video_switch_camera), R.drawable.ic_switch_camera);
        assertShown(window.findViewById(R.id.avchat_video_mute), R.drawable.video_no_sound_normal);
        assertShown(window.findViewById(R.id.avchat_video_record), R.drawable.video_speaker_normal);
        // Polls the join endpoint as the caller until its reply mentions u1002. The exceptions
        // post can throw become assertion errors, because the lambda cannot throw checked ones.
        waitFor("lisi in the room", () -> {
            try {
                return post(null, "/im/avchat/join", "accid=u1001&room=" + room).toString().contains("u1002");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 60000);

        // The caller leaving the room must make the service stop itself.
        post(null, "/im/avchat/leave", "accid=u1001&room=" + room);
        waitFor("the call to end", () -> shadowOf(call).isStoppedBySelf(), 60000);
    }

    @Test
    public void backFromAChatBringsBackTheContactsScreenOfTheTask() throws Exception {
        SurveyApp app = login("demo");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi(), null)).setup().visible().get();
        // The title's back button starts the contacts screen rather than only finishing the chat.
        chat.findViewById(R.id.title_back).performClick();
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity.class.getName(), back.getComponent().getClassName());
        // the task's one contacts screen comes to the front (clearing what stands above it), no other is made
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The chat is finishing, so it is not left on the back stack under the contacts screen.
        assertTrue(chat.isFinishing());
    }

    /** A chat opens on its newest message, seen whole above the input bar (the list's header takes its first position). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aChatOpensOnItsNewestMessage() {
        SurveyApp app = login("demo");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi(), null)).setup().get();
        for (int i = 1; i <= 3; i++) { // long texts: the newest two are taller than the list
            final String text = "第" + i + "条" + "\n现场核查记录".repeat(13);
            ((EditText) chat.findViewById(R.id.et_send)).setText(text);
            chat.findViewById(R.id.bt_send).performClick();
            // Each send is awaited before the next one, so the three are stored in order and index
            // 0 ends up as the third.
            waitFor(text + " in chat.db", () -> !messages(app, "u1002").isEmpty() && text.equals(messages(app, "u1002").get(0).getContent()), 60000);
        }
        chat.finish();

        // The reopened screen loads the history from chat.db; visible() and idling lay the list
        // out.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chatWith(app, lisi(), null)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = again.findViewById(R.id.chatting_history_lv);
        View newest = list.getChildAt(list.getChildCount() - 1);
        // getCount includes the header row, so its last index is the newest message.
        assertEquals("the newest row is laid out", list.getCount() - 1, list.getLastVisiblePosition());
        // A bottom within the list's height means the row is not cut off under the input bar.
        assertTrue("and seen whole above the input bar", newest.getBottom() <= list.getHeight());
    }
}
