package com.garralin.cloudquery_cqhxjs.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Messages (UserMgr "消息"): pulling down fetches the system notices, keeps them in user.db and lists them. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** The user pulls the list down. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    @Test
    public void pullingDownListsTheSystemNoticesAndKeepsThem() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Notice2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        String userId = app.getSharedPreferences("user", 0).getString("userId", "");
        // the app's files stay under a fixed root across runs, where an earlier run's user may have had this id:
        // start with no user.db for this user, as on a fresh install
        new File(PubDef.APP_PATH + File.separator + userId + File.separator + "user.db").delete();
        RootTestUtil.openUserData(app, userId);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_message_none).getVisibility());

        pullToRefresh(a.findViewById(R.id.activity_message_refresh));
        RootTestUtil.idle(200);
        ListView list = a.findViewById(R.id.activity_message_lv);
        assertNotNull(list.getAdapter());
        assertEquals(View.GONE, a.findViewById(R.id.activity_message_none).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(RootTestUtil.findText(row, "系统通知") != null);
        assertTrue(((TextView) row.findViewById(R.id.item_message_tv_time)).getText().toString().startsWith("2024-"));

        // opened again (no pull), the notice comes from user.db
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.activity_message_none).getVisibility());
    }
}
