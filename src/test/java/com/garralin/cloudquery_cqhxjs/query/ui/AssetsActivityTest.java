package com.garralin.cloudquery_cqhxjs.query.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A12 natural-resource assets: the region grid lists the regions the server holds. */
@RunWith(RobolectricTestRunner.class)
public class AssetsActivityTest {

    @Test
    public void regionGridListsTheServersRegions() {
        CloudTestUtil.login("demo");
        AssetsActivity a = Robolectric.buildActivity(AssetsActivity.class).setup().visible().get();
        RootTestUtil.idle(300);
        View grid = a.findViewById(R.id.area_list_rv);

        List<String> shown = ConfigTaskTestUtil.texts(grid);

        assertTrue(shown.toString(), shown.contains("沙坪坝区") && shown.contains("渝中区"));
    }
}
