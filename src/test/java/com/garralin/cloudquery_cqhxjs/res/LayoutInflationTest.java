/*
 * Inflates every XML file in src/main/res/layout under AppTheme and collects each failure with its
 * deepest cause. The test fails once at the end, listing all failures, not just the first.
 */
package com.garralin.cloudquery_cqhxjs.res;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garralin.cloudquery_cqhxjs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app (src/main/res/layout) must inflate, with the view classes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, so the test must run from the module
        // folder.
        for (File xml : new File("src/main/res/layout").listFiles()) {
            String name = xml.getName().replace(".xml", "");
            try {
                // The file name minus .xml is looked up by reflection as the R.layout constant of
                // the same name.
                int id = R.layout.class.getField(name).getInt(null);
                boolean merge = new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("<merge");
                // A merge layout has no root of its own, so it needs a fresh parent and
                // attachToRoot true. Other layouts share one parent without being attached, which
                // only supplies their layout params.
                inflater.inflate(id, merge ? new FrameLayout(activity) : parent, merge);
            } catch (RuntimeException e) {
                Throwable cause = e;
                // Inflation errors arrive wrapped, so the chain is followed to its last cause,
                // usually the missing view class or attribute.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
