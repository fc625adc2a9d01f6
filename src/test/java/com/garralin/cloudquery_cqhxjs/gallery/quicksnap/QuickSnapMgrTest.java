package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Jobs 14 and 17: a saved quick snap is listed on the quick-snap page and opens in the snap detail. */
@RunWith(RobolectricTestRunner.class)
public class QuickSnapMgrTest {

    @Test
    public void savedSnapIsListedAndOpensInTheDetail() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = new Gallery();
        snap.setId(UUID.randomUUID().toString());
        snap.setName("歇马街道 占用耕地 " + System.nanoTime());
        snap.setLon(106.45);
        snap.setLat(29.56);
        snap.setCreatTime(String.valueOf(System.currentTimeMillis()));
        snap.setLastModifyTime(snap.getCreatTime());
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveOrUpdateGallery(snap, true, err));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.hideMapShowIntelligentSurvey(); // the map's quick-snap button
        final RecyclerView list = main.findViewById(R.id.snap_recycler);
        waitFor("the snap list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            row = name != null && snap.getName().equals(name.getText().toString()) ? list.getChildAt(i) : null;
        }
        assertTrue("the snap is listed", row != null);
        row.findViewById(R.id.list_item_layout).performClick();
        assertEquals(snap.getId(), main.pageManager.getSnapDetail().getGalleryId());
    }
}
