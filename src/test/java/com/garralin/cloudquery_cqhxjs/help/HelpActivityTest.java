/*
 * Robolectric tests drive HelpActivity and HelpAnswerActivity against the server that RootTestUtil
 * reaches. Most tests log in a fresh user or "demo", switch the 问题反馈 and 反馈记录 segments by their
 * visible text, and then check either the server, through postAs, or the rows on screen. Server
 * results arrive asynchronously, so each check waits with idleUntil, for up to 60 s, on a toast or
 * a row text. ask fills and sends the question form, demosFeedbackRecords opens demo's record
 * list, and ticked reads which option of the latest popup filter list is ticked.
 */
package com.garralin.cloudquery_cqhxjs.help;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.clickText;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Help & feedback: a question typed in HelpActivity reaches the server as the user's feedback. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * The form is filled and sent without waiting, so each caller waits on the toast itself. The
     * activity is set up but not made visible.
     */
    private HelpActivity ask(String text) {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        type(a, R.id.et_problem_content, text);
        type(a, R.id.tv_problem_severity, "严重");
        click(a, R.id.bt_problem_send);
        return a;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aQuestionIsSentAsFeedback() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // The two returned strings are what postAs needs to act as this new user on the server.
        String[] u = RootTestUtil.newUserLoggedIn(app, "Help2024x");
        ask("拍照后图斑不显示");

        assertTrue("not sent: " + ShadowToast.getTextOfLatestToast(),
                idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 60000));
        JSONArray mine = RootTestUtil.postAs(u[0], u[1], "/feedback/getByCondition", "index", "0").getJSONArray("data");
        // A fresh user has no earlier feedback, so exactly one record must come back.
        assertEquals(1, mine.size());
        JSONObject f = mine.getJSONObject(0);
        assertEquals("拍照后图斑不显示", f.getString("content"));
        // Severity typed as "严重" must be stored with level 2.
        assertEquals(2, f.getIntValue("level"));
    }

    @Test
    public void aServerRecordOpensWithItsTimeQuestionAndLevel() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUserLoggedIn(app, "Help2024x");
        // The record is made directly on the server with level 1, so that the screen only has to
        // read it.
        RootTestUtil.postAs(u[0], u[1], "/feedback/addFeedback", "content", "图层加载很慢", "level", "1");
        // The server's createtime is kept for comparison with the detail screen.
        String created = RootTestUtil.postAs(u[0], u[1], "/feedback/getByCondition", "index", "0")
                .getJSONArray("data").getJSONObject(0).getString("createtime");

        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        clickText(a.findViewById(R.id.activity_help_segcontrol), "反馈记录");
        assertTrue(idleUntil(() -> findText(a.findViewById(R.id.problem_recyclerview), "图层加载很慢") != null, 60000));
        clickText(a.findViewById(R.id.problem_recyclerview), "图层加载很慢");
        // Robolectric does not launch started activities, so the Intent returned by awaitStarted
        // is used to build the detail screen by hand.
        HelpAnswerActivity detail = Robolectric.buildActivity(HelpAnswerActivity.class, awaitStarted(app, 60000)).setup().get();
        // Double spaces in the shown time are collapsed before it is compared with the server's
        // string.
        assertEquals(created, ((TextView) detail.findViewById(R.id.question_detail_ask_time)).getText().toString().replace("  ", " "));
        assertEquals("图层加载很慢", ((TextView) detail.findViewById(R.id.question_detail_ask_desc)).getText().toString());
        // Level 1 must be shown as "中等".
        assertEquals("中等", ((TextView) detail.findViewById(R.id.serious)).getText().toString());
    }

    @Test
    public void withoutASessionTheUploadFails() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.pointAtServer();
        // With the sessions cleared, the send goes out with none, and it must end in a toast that
        // starts with "上传失败".
        app.getSurveyLogic().clearSessions();
        ask("离线时提交");

        // String.valueOf turns a missing toast into "null", so startsWith never sees a null.
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"), 60000));
    }

    @Test
    public void theSegmentOpensTheRecordPage() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RootTestUtil.clickText(a.findViewById(R.id.activity_help_segcontrol), "反馈记录");
        // Switching segments shows the record page and hides the question form.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ll_problem_record).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ll_problem).getVisibility());
    }

    /** 反馈记录 filtered by 严重程度 alone lists that level's records; the filter's list ticks the chosen level only. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void recordsFilteredByLevelAloneShowThatLevel() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUserLoggedIn(app, "Help2024x");
        RootTestUtil.postAs(u[0], u[1], "/feedback/addFeedback", "content", "图层加载很慢", "level", "1");
        RootTestUtil.postAs(u[0], u[1], "/feedback/addFeedback", "content", "拍照后闪退", "level", "2");
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        clickText(a.findViewById(R.id.activity_help_segcontrol), "反馈记录");
        android.view.View records = a.findViewById(R.id.problem_recyclerview);
        assertTrue(idleUntil(() -> findText(records, "图层加载很慢") != null && findText(records, "拍照后闪退") != null, 60000));

        click(a, R.id.ll_degree);
        // Before any level is picked, no option of the filter list is ticked.
        assertEquals("no level chosen yet, none ticked", "", ticked());
        // The filter list is the content view of the latest popup window that was opened.
        android.widget.ListView levels = (android.widget.ListView) org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        // Position 2 of the list is picked, with id 2.
        levels.performItemClick(null, 2, 2); // 中等
        // The filter has taken effect once the other level's record has left the list.
        assertTrue(idleUntil(() -> findText(records, "拍照后闪退") == null, 60000));
        assertTrue(findText(records, "图层加载很慢") != null);
        assertEquals("中等", ((TextView) a.findViewById(R.id.tv_degree)).getText().toString());
        // The list is opened again, so that ticked reads the popup that is now current.
        click(a, R.id.ll_degree);
        assertEquals("中等", ticked());
    }

    /** A question sent while 反馈记录 is filtered by its level is listed there. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aQuestionSentUnderALevelFilterIsListed() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.newUserLoggedIn(app, "Help2024x");
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        clickText(a.findViewById(R.id.activity_help_segcontrol), "反馈记录");
        click(a, R.id.ll_degree);
        ((android.widget.ListView) org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2); // 中等
        // The wait ends once the filter label shows the chosen level.
        assertTrue(idleUntil(() -> "中等".equals(((TextView) a.findViewById(R.id.tv_degree)).getText().toString()), 60000));

        clickText(a.findViewById(R.id.activity_help_segcontrol), "问题反馈");
        type(a, R.id.et_problem_content, "图斑属性无法保存");
        type(a, R.id.tv_problem_severity, "中等");
        // The question is sent under the same level that the record list is filtered by.
        click(a, R.id.bt_problem_send);
        assertTrue(idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 60000));
        clickText(a.findViewById(R.id.activity_help_segcontrol), "反馈记录");
        // 200 ms of idling lets the record list reload after the switch back.
        RootTestUtil.idle(200);
        assertTrue(findText(a.findViewById(R.id.problem_recyclerview), "图斑属性无法保存") != null);
    }

    /** 反馈记录's 严重程度 list is drawn on a background of its own: the records under it do not show through its rows. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theLevelListCoversTheRecordsUnderIt() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        HelpActivity a = demosFeedbackRecords(app);

        // The tap opens the level popup that the rows below are checked in.
        RootTestUtil.tap(a.findViewById(R.id.ll_degree));
        android.widget.ListView levels = (android.widget.ListView) org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(levels.isShown() && findText(levels, "所有") != null && findText(levels, "一般") != null);
        for (int i = 0; i < levels.getChildCount(); i++) {
            android.graphics.drawable.Drawable under = levels.getChildAt(i).getBackground();
            // Each row needs a background that reports OPAQUE, so nothing under the popup shows
            // through.
            assertTrue("row " + i, under != null && under.getOpacity() == android.graphics.PixelFormat.OPAQUE);
        }
    }

    /** An answered record's detail shows the support's answer with no 回复 link (the app offers no reply to support). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void anAnsweredRecordShowsTheAnswerWithoutADeadReply() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        HelpActivity a = demosFeedbackRecords(app);
        clickText(a.findViewById(R.id.problem_recyclerview), "离线地图如何下载？");
        HelpAnswerActivity detail = Robolectric.buildActivity(HelpAnswerActivity.class, awaitStarted(app, 60000)).setup().visible().get();
        // 200 ms of idling lets the answer list bind its rows.
        RootTestUtil.idle(200);

        android.view.ViewGroup answers = detail.findViewById(R.id.question_detail_answers_recyclerview);
        android.view.View answer = answers.getChildAt(0);
        assertTrue(answer.findViewById(R.id.item_question_detail_answer_content).isShown());
        // The reply link must not be shown in the answer row.
        assertTrue(!answer.findViewById(R.id.send_reply_to_asker).isShown());
    }

    /** demo's 帮助 page on its 反馈记录 tab, the records listed. */
    private static HelpActivity demosFeedbackRecords(SurveyApp app) {
        // demo logs in with the seeded password, and its data under "1001" is opened before the
        // screen is built.
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        RootTestUtil.openUserData(app, "1001");
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        clickText(a.findViewById(R.id.activity_help_segcontrol), "反馈记录");
        // The seeded question "离线地图如何下载？" appearing shows that the record list has loaded.
        assertTrue(idleUntil(() -> findText(a.findViewById(R.id.problem_recyclerview), "离线地图如何下载？") != null, 60000));
        return a;
    }

    /** The options of the open filter list whose tick is shown. */
    private static String ticked() {
        // The latest popup window is read, so ticked is only meaningful right after a filter list
        // was opened.
        android.widget.ListView list = (android.widget.ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        StringBuilder on = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each option, so every option is
            // checked, including any that are off screen.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.iv_choice).getVisibility() == android.view.View.VISIBLE) {
                on.append(((TextView) row.findViewById(R.id.tv_name)).getText());
            }
        }
        // The names of the ticked options are joined with no separator, and the result is empty
        // when none is ticked.
        return on.toString();
    }
}
