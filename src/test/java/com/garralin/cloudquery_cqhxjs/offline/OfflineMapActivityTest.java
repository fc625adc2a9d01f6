package com.garralin.cloudquery_cqhxjs.offline;

import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A15 offline maps: the screen lists the cities of the offline map list (offline.xml) with their vector and image files. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    @Test
    public void cityListComesFromTheOfflineMapList() {
        CloudTestUtil.login("demo");
        OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().visible().get();
        String[] shown = new String[1];
        boolean listed = RootTestUtil.idleUntil(() -> {
            List<String> t = ConfigTaskTestUtil.texts(a.getWindow().getDecorView());
            shown[0] = t.toString();
            return t.contains("重庆市") && t.contains("矢量地图0M") && t.contains("影像地图0M"); // the city's two files
        }, 10000);
        assertTrue(shown[0], listed);
    }
}
