/*
 * Robolectric test that sends two explicit broadcasts to GeTuiReceiver and runs the main looper
 * after each, so the receiver handles it. It then reads the stored client id from
 * SharedPreferences and the relayed intents that the shadow application recorded.
 */
package com.ixrarel.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 28: the push service's broadcasts (as the manifest's receiver gets them) become the app's own
 * "jingoalreceiver" broadcasts, and the client id is kept for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GeTuiReceiverTest {
    private static final String RELAY = "com.ixrarel.push.receiver.jingoalreceiver";

    /**
     * Walks the recorded broadcasts from the newest back, so after the second send it returns the
     * payload relay rather than the registration one; null when no relay was sent.
     */
    private static Intent lastRelayed(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (RELAY.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void clientIdIsKeptAndAPayloadIsRelayedToTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setClassName(app, GeTuiReceiver.class.getName())
                .putExtra("action", 10002).putExtra("clientid", "cid-7f3a"));
        // Delivery is queued on the paused main looper; without idling, the receiver would not
        // have run and the asserts would see nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cid-7f3a", app.getSharedPreferences("IxrarelPushSP", Context.MODE_PRIVATE).getString("SPKeyGeTuiClientID", null));
        Intent registered = lastRelayed(app);
        assertEquals("command_register", registered.getStringExtra("command_type"));
        assertTrue(registered.getBooleanExtra("command_result", false));
        // The relay is limited to the app's own package.
        assertEquals(app.getPackageName(), registered.getPackage());

        app.sendBroadcast(new Intent().setClassName(app, GeTuiReceiver.class.getName())
                .putExtra("action", 10001).putExtra("payload", "{\"type\":7}".getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent message = lastRelayed(app);
        assertEquals("message", message.getStringExtra("message_type"));
        // The payload bytes arrive as a string extra holding the same JSON text.
        assertEquals("{\"type\":7}", message.getStringExtra("msg_content"));
        assertEquals(4, message.getIntExtra("push_client_type", 0));
    }
}
