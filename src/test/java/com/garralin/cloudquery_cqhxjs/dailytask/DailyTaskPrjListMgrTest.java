package com.garralin.cloudquery_cqhxjs.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * A3 a business's project list, reached by tapping the business on the daily-task home: the projects that
 * hold parcels, each opening its parcel list (A4).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskPrjListMgrTest {
    private static final String DCZF = "调查执法";
    private SurveyApp app;
    private MainActivity main;

    @After
    public void tearDown() {
        if (app != null) {
            GalleryDao.getInstance(app).release();
        }
    }

    /** The home list as MainActivity shows it, then a tap on the dczf business. */
    private RecyclerView openProjects() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 3000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskList().showLayout();
        DailyTaskTestUtil.waitFor("the dczf row", 5000, () -> main.findViewById(R.id.task_list_recyclerview) != null
                && DailyTaskTestUtil.row(main.findViewById(R.id.task_list_recyclerview), R.id.tv_title, DCZF) != null);
        DailyTaskTestUtil.row(main.findViewById(R.id.task_list_recyclerview), R.id.tv_title, DCZF).performClick();
        DailyTaskTestUtil.waitFor("the project list", 5000, () -> DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_prj_recycler) != null);
        return DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_prj_recycler);
    }

    private View shown(int id) {
        return DailyTaskTestUtil.shown(main.getWindow().getDecorView(), id);
    }

    @Test
    public void projectsWithParcelsAreListedAndOpenTheirParcels() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        DailyTaskTestUtil.newDczfRecord(app, "凤天路核查");
        TaskDczfPrj bare = new TaskDczfPrj();
        bare.setId(UUID.randomUUID().toString());
        bare.setBizId("6");
        bare.setPrjName("无图斑项目");
        assertTrue(GalleryDao.getInstance(app).insertDczfPrj(bare, true, new StringBuffer()));

        RecyclerView projects = openProjects();
        View row = DailyTaskTestUtil.row(projects, R.id.item_task_prj_name_tv, "凤天路核查");
        assertNotNull("the project with a parcel is listed", row);
        assertNull("a project without parcels is left out", DailyTaskTestUtil.row(projects, R.id.item_task_prj_name_tv, "无图斑项目"));

        row.performClick();
        DailyTaskTestUtil.waitFor("the parcel list", 10000, () -> shown(R.id.task_tb_recycler) != null
                && DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "凤天路核查") != null);
        assertEquals("凤天路核查", ((TextView) shown(R.id.title_tv)).getText().toString());
    }
}
