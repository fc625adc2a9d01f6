/*
 * Tests for the homestead survey tab of one parcel, checking that a tab the user never edits
 * reports no change and that showing its rows again does not stack input listeners. Each test
 * follows the same order: downloadTask logs in and fetches the task database, taskOf reads the
 * task and its field list, the data manager selects parcel 8004, and a visible FragmentActivity
 * hosts the tab. commitNow attaches the tab at once, and idle lets its binding run before any
 * check. The second and third tests then call setZs the way the parcel detail does and compare
 * state before and after.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The homestead survey tab (ConfigZjdWy3Fragment) of a parcel, shown as the parcel's detail shows it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigZjdWy3FragmentTest {

    @Test
    public void parcelWithoutIdNumberOpenedAndLeftAsItWasHasNoChange() throws Exception {
        // The returned path names the downloaded database; every later read in the test goes
        // through it.
        String db = downloadTask(login("demo"), BIZ);
        // The entry pairs the task record, passed to the tab, with its field definitions, passed
        // to the data manager.
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = ConfigTaskTestUtil.taskOf(db);
        // The select is keyed on f_id 8004 and get(0) takes the first row, so the test fails with
        // an index error if that parcel is absent from the download.
        ConfigTaskTuban tuban = ConfigTaskDataManagerFactory.getConfigTaskDataManager(ConfigTaskTestUtil.app(), db, TABLE, task.getValue())
                .selectDatas("select * from " + TABLE + " where f_id = '8004'", new StringBuffer()).get(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        ConfigZjdWy3Fragment tab = new ConfigZjdWy3Fragment(task.getKey(), tuban, false);
        // commitNow adds the tab synchronously into the activity's content view, so its views
        // exist before idle runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle(300);

        // False means the tab sees no edit on a parcel that was only opened.
        assertFalse(tab.checkChangeWithoutAudio());
    }

    @Test
    public void parcelWithEmptySurveyFieldsShownAgainAndLeftAsItWasHasNoChange() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = ConfigTaskTestUtil.taskOf(db);
        ConfigTaskTuban tuban = ConfigTaskDataManagerFactory.getConfigTaskDataManager(ConfigTaskTestUtil.app(), db, TABLE, task.getValue())
                .selectDatas("select * from " + TABLE + " where f_id = '8004'", new StringBuffer()).get(0);
        // The flag is OR-ed over every field, so a single survey field (f_isoutwork 1) with a null
        // value is enough to set it.
        boolean empty = false;
        for (TaskField field : tuban.getTaskFields()) {
            empty |= field.f_isoutwork == 1 && field.getValue() == null;
        }
        // This guards the test's premise: without an empty survey field the later checks would not
        // cover the empty-value case.
        assertTrue("the parcel has a survey field without a value", empty);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        ConfigZjdWy3Fragment tab = new ConfigZjdWy3Fragment(task.getKey(), tuban, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle(300);
        // the detail shows the rows again when the basic tab reports the parcel has no certificate
        tab.setZs(false);
        idle(300);

        // Both checks must stay false after the rows are bound again: an empty value redrawn as an
        // empty input must not count as an edit.
        assertFalse(tab.checkChangeWithoutAudio());
        assertFalse(tab.checkChange());
    }

    @Test
    public void surveyFieldShownAgainKeepsOneWatcherOnItsInput() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = ConfigTaskTestUtil.taskOf(db);
        ConfigTaskTuban tuban = ConfigTaskDataManagerFactory.getConfigTaskDataManager(ConfigTaskTestUtil.app(), db, TABLE, task.getValue())
                .selectDatas("select * from " + TABLE + " where f_id = '8004'", new StringBuffer()).get(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        ConfigZjdWy3Fragment tab = new ConfigZjdWy3Fragment(task.getKey(), tuban, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle(300);
        // findViewById returns the first matching view, which is the input of the first bound row.
        android.widget.EditText input = (android.widget.EditText) activity.findViewById(com.garralin.cloudquery_cqhxjs.R.id.et_task_fieldvalue);
        // TextView keeps its TextWatchers in the private mListeners list; reflection reads its
        // size, and a missing field throws NoSuchFieldException and fails the test.
        java.lang.reflect.Field listeners = android.widget.TextView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        int watchers = ((List<?>) listeners.get(input)).size();
        // the detail shows the rows again each time the basic tab reports whether the parcel has a certificate
        tab.setZs(false);
        idle(300);
        tab.setZs(true);
        idle(300);

        // The same EditText instance must still be on screen, so the watcher count below is
        // compared on one object across both rebinds.
        assertTrue("the row is bound again", input == activity.findViewById(com.garralin.cloudquery_cqhxjs.R.id.et_task_fieldvalue));
        // An equal count after two setZs calls means rebinding leaves the input with the watchers
        // it had when first shown.
        assertEquals(watchers, ((List<?>) listeners.get(input)).size());
    }
}
