package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzSmokeTest {
    @Test
    public void main() throws Exception {
        ConfigTaskTestUtil.login("demo");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MAIN UP " + a.pageManager + " " + a.getMapView());
    }
}
