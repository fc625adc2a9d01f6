/*
 * Robolectric tests of SignActivity. The activity is started with a broadcast action in the "sign"
 * extra, a request code and a field name. Confirming on an untouched pad must send nothing and
 * keep the screen open. A drawn stroke followed by the same button must send exactly one broadcast
 * on that action, carrying back the request code, the field name and a Base64 picture, and then
 * finish. The touch helper feeds single-pointer events straight to the pad, and broadcasts() reads
 * what the shadow application recorded.
 */
package com.garralin.cloudquery_cqhxjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Signature capture (from the daily-task forms): what the finger writes comes back to the form as a picture. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    /**
     * Down time and event time are both "now" with no meta state, and the event is recycled after
     * dispatch because MotionEvent.obtain draws from a shared pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Keeps only recorded broadcasts whose action equals the given one; equals is called on the
     * argument, so intents with a null action are dropped rather than throwing.
     */
    private static List<Intent> broadcasts(String action) {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        all.removeIf(i -> !action.equals(i.getAction()));
        return all;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void aWrittenSignatureIsSentBackAsAPicture() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class)
                .putExtra("sign", "form.sign").putExtra("REQUESTCODE", 7).putExtra("f_fieldName", "f_qz");
        SignActivity a = Robolectric.buildActivity(SignActivity.class, start).setup().visible().get();

        // nothing written yet: confirming sends nothing and stays
        a.findViewById(R.id.ok).performClick();
        // Broadcasts are read before and after drawing, so the later count of 1 shows that only
        // the click after the stroke sent anything.
        assertTrue(broadcasts("form.sign").isEmpty());
        assertFalse(a.isFinishing());

        View pad = a.findViewById(R.id.sign_view);
        // The size guard matters because the stroke below runs from x 20 to x 100 at half height,
        // so a smaller pad would not hold it.
        assertTrue(pad.getWidth() > 100 && pad.getHeight() > 100);
        float y = pad.getHeight() / 2f;
        // One down, eight moves at x = 30, 40, …, 100, and an up at 100: an 80-pixel horizontal
        // line across the pad.
        touch(pad, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 30; x <= 100; x += 10) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pad, MotionEvent.ACTION_UP, 100, y);
        a.findViewById(R.id.ok).performClick();

        List<Intent> sent = broadcasts("form.sign");
        assertEquals(1, sent.size());
        assertTrue(a.isFinishing());
        Intent result = sent.get(0);
        assertEquals(7, result.getIntExtra("REQUESTCODE", -1));
        assertEquals("f_qz", result.getStringExtra("f_fieldName"));
        assertNotNull("no picture", result.getStringExtra("sign"));
        // Base64.decode throws IllegalArgumentException on malformed input, so reaching the length
        // check also shows the extra is valid Base64; the bytes are not checked as a JPEG.
        byte[] jpeg = Base64.decode(result.getStringExtra("sign"), Base64.DEFAULT);
        assertTrue("an empty picture", jpeg.length > 0);
    }
}
