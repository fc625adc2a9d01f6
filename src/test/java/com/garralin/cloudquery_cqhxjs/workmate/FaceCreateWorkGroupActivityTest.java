/*
 * Runs the face-to-face group flow end to end. It feeds the app three GPS fixes, reads the
 * position the app settled on, and has lisi join the server at that spot with a random four-digit
 * code. It then types the same digits on FaceCreateWorkGroupActivity, waits until two people
 * nearby are listed, and joins. The result is checked on the server, where the group holds both
 * users, and in chat.db, where the group is a session whose last message names the code. The
 * screen is always torn down in finally so its polling stops.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Job 5: two workmates at the same place who enter the same four digits end up in one new work group. */
@RunWith(RobolectricTestRunner.class)
public class FaceCreateWorkGroupActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void peopleNearbyWithTheSameCodeJoinOneGroup() throws Exception {
        final SurveyApp app = login("demo");
        // Location permissions are granted up front so location updates reach the app without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // MainActivity is built first; the coordinates are read later from the app's location
        // overlay, which is expected to have taken the simulated fixes.
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        long time = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) { // a few fixes 2 s apart, as the GPS gives them while one walks
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(106.45);
            // Each fix moves about two metres north (0.00002 degrees of latitude), with 10 m
            // accuracy, like a slow walk.
            fix.setLatitude(29.56 + i * 0.00002);
            fix.setAccuracy(10f);
            fix.setTime(time + i * 2000);
            // Elapsed realtime is given in nanoseconds: milliseconds times 1000000, e.g. 2000 ms
            // gives 2000000000 ns.
            fix.setElapsedRealtimeNanos((time + i * 2000) * 1000000L);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Idling the main looper delivers each fix before the next one is simulated.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The overlay stores degrees times 1e6 as integers, so dividing by 1e6 gives degrees back,
        // e.g. 106450000 / 1e6 = 106.45; lisi is registered at this exact point rather than at the
        // last fix.
        double lon = app.getMyLocationOverlay().getGeoPoint().getLongitudeE6() / 1e6;
        double lat = app.getMyLocationOverlay().getGeoPoint().getLatitudeE6() / 1e6;

        // 5000 plus a number below 5000 gives a code from 5000 to 9999, always four digits;
        // randomness keeps earlier runs' groups from matching.
        String code = String.valueOf(5000 + new Random().nextInt(5000));
        // lisi, standing there, has entered the same digits on his phone
        get("lisi", "/workGroup/face2face.action?lon=" + lon + "&lat=" + lat + "&code=" + code);

        // The controller is kept so the finally block can pause, stop and destroy the screen.
        ActivityController<FaceCreateWorkGroupActivity> controller = Robolectric.buildActivity(FaceCreateWorkGroupActivity.class).setup().visible();
        FaceCreateWorkGroupActivity screen = controller.get();
        try {
            for (char d : code.toCharArray()) {
                // Each digit button is found by its resource name, tv_num0 to tv_num9, so the code
                // is typed key by key as a user would.
                screen.findViewById(app.getResources().getIdentifier("tv_num" + d, "id", app.getPackageName())).performClick();
            }
            final RecyclerView people = screen.findViewById(R.id.recycler_view);
            // The wait ends once the join view is visible and the adapter lists two people, this
            // user and lisi.
            waitFor("the people nearby", () -> screen.findViewById(R.id.view_join_group).getVisibility() == View.VISIBLE
                    && people.getAdapter() != null && people.getAdapter().getItemCount() == 2, 60000);

            screen.findViewById(R.id.btn_join).performClick();
            final Intent[] chat = new Intent[1];
            waitFor("the group's chat", () -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                // Keeps the first ChatActivity intent and ignores any other started activity.
                chat[0] = next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName()) ? next : chat[0];
                return chat[0] != null;
            }, 60000);
            WorkGroup group = (WorkGroup) chat[0].getExtras().getSerializable("workGroup");
            // The group's members are read back from the server as lisi; the quoted ids must both
            // appear as JSON string values.
            String members = get("lisi", "/workGroup/getWorkGroupById.action?workGroupId=" + group.getWorkId()).toString();
            assertTrue(members, members.contains("\"1001\"") && members.contains("\"1002\""));

            List<ChatBasic> sessions = new ArrayList<>();
            // getBasicListFromDb returns true on success and fills the sessions list.
            assertTrue(ChatDbManager.getInstance(app).getBasicListFromDb(sessions, new StringBuffer()));
            ChatBasic session = null;
            for (ChatBasic b : sessions) {
                // The session whose id is the group's accid is kept; if several matched, the last
                // one would win.
                session = group.getAccid().equals(b.getId()) ? b : session;
            }
            assertTrue("the group is a chat session", session != null);
            assertEquals(group.getWorkId(), session.getChatid());
            // The group's opening message is expected to name the same code that others nearby can
            // enter to join.
            assertEquals("你发起了聊天，身边的人可通过数字" + code + "加入", session.getLastChatMessage().getContent());
        } finally {
            controller.pause().stop().destroy(); // ends the polling of the people nearby
        }
    }
}
