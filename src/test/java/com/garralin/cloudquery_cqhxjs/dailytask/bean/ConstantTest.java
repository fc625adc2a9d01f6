/*
 * Checks that Constant.checkTaskTbStateAfterInfoChange works out a dczf parcel's task state from
 * its shape, its project's address and its photo count, and that the state survives a save and
 * reload through GalleryDao. setUp gives each test a random user ID, a new project and a new
 * parcel under it, and inserts both. recheckAndSave does what the list does and is called after
 * each change.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * A6 editing a dczf parcel: after a change the parcel's state is worked out again (Constant.checkTaskTbStateAfterInfoChange
 * with the photo count from gallery.db, as the parcel list does) and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstantTest {
    private GalleryDao dao;
    /**
     * Collects error text from every dao call in a test and is never cleared, so the save
     * assertion's message shows everything gathered so far.
     */
    private final StringBuffer err = new StringBuffer();
    private TaskDczfPrj prj;
    private TaskDczfTb tb;

    @Before
    public void setUp() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        app.setUserID("dt-" + UUID.randomUUID());
        dao = GalleryDao.getInstance(app);
        prj = new TaskDczfPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("6");
        prj.setAddress("沙坪坝区");
        tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("6");
        tb.setShape("POLYGON((106.4 29.5,106.41 29.5,106.41 29.51,106.4 29.51,106.4 29.5))");
        assertTrue(dao.insertDczfPrj(prj, true, err));
        assertTrue(dao.saveDczfTb(tb, true, err));
    }

    @After
    public void tearDown() {
        dao.release();
    }

    /** What the list does after an edit: recompute with the stored photo count, save, read back. */
    private TaskDczfTb recheckAndSave() {
        // When changed is false nothing is saved, but the parcel is still read back, so each
        // assertion sees what the database holds rather than the in-memory tb.
        boolean changed = Constant.checkTaskTbStateAfterInfoChange(tb, prj, dao.getMediaSizeByGalleryIdFromDb(tb.getId(), err));
        if (changed) {
            assertTrue(err.toString(), dao.saveDczfTb(tb, false, err));
        }
        TaskDczfTb stored = new TaskDczfTb();
        assertTrue(dao.getDczfTbById(tb.getId(), stored, err));
        return stored;
    }

    @Test
    public void parcelIsDoneOnlyWithShapeAddressAndPhoto() {
        assertEquals("no photo yet", 0, recheckAndSave().getTaskState());

        Media m = new Media();
        m.setId(UUID.randomUUID().toString());
        m.setType(Media.TYPE_PHOTO);
        assertTrue(dao.saveMedia(m, tb, true, err));
        assertEquals(1, recheckAndSave().getTaskState());

        // prj is only changed in memory and is never saved again; the check reads the address from
        // the prj object it is given.
        prj.setAddress("");
        assertEquals("address cleared", 0, recheckAndSave().getTaskState());
    }

    @Test
    public void editingASubmittedParcelMakesItPendingAgain() {
        // The parcel is stored as submitted (tjState 2) with state 1 before any change, so the
        // recheck starts from a submitted parcel.
        tb.setTjState(2);
        tb.setTaskState(1);
        assertTrue(dao.saveDczfTb(tb, false, err));

        TaskDczfTb stored = recheckAndSave();
        assertEquals(0, stored.getTjState());
        assertEquals(4, stored.getTaskState());
        // a second change keeps the "to submit again" state
        assertFalse(Constant.checkTaskTbStateAfterInfoChange(tb, prj, 0));
        assertEquals(4, tb.getTaskState());
    }
}
